/*
 * Checks that generateCSRFToken starts with the current time in milliseconds followed by the given
 * text, and that two calls with the same arguments give different tokens.
 */
package co.edu.udea.util;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GenerateTokenTest {

	@Test
	public void tokenLlevaElTextoTrasLaHoraYCambiaEnCadaLlamada() throws Exception {
		long antes = System.currentTimeMillis();
		String token = GenerateToken.generateCSRFToken("sesion1", 5);
		String hora = token.substring(0, String.valueOf(antes).length());
		assertTrue(Long.parseLong(hora) >= antes);
		assertTrue(token.substring(hora.length()).startsWith("sesion1"));
		assertNotEquals(token, GenerateToken.generateCSRFToken("sesion1", 5));
	}
}
