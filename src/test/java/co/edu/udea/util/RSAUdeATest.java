package co.edu.udea.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class RSAUdeATest {

	@Test
	public void cifraYDescifraEnAmbosSentidos() {
		String[] claves = RSAUdeA.generaClaves().split(",");
		String publica = claves[0].substring(3);
		String privada = claves[1].substring(3);
		String texto = "Señal: 4210";
		String cifrado = RSAUdeA.encripta(texto, publica);
		assertNotEquals(texto, cifrado);
		assertEquals(texto + " ", RSAUdeA.descifra(cifrado, privada));
		assertEquals(texto + " ", RSAUdeA.descifra(RSAUdeA.encripta(texto, privada), publica));
	}
}
