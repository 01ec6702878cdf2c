/*
 * Encrypts and decrypts text with RSAUdeA using generated keys, in both directions. A second test
 * checks that keys built from two generated primes multiply to 1 modulo (p-1)(q-1).
 */
package co.edu.udea.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;

import org.junit.Test;

public class RSAUdeATest {

	@Test
	public void cifraYDescifraEnAmbosSentidos() {
		String[] claves = RSAUdeA.generaClaves().split(",");
		// generaClaves returns two comma-separated entries, each with a three-character prefix
		// that is cut off here. The entries from generaPrimos have two-character prefixes.
		String publica = claves[0].substring(3);
		String privada = claves[1].substring(3);
		String texto = "Señal: 4210";
		String cifrado = RSAUdeA.encripta(texto, publica);
		assertNotEquals(texto, cifrado);
		// Decryption returns the text with spaces added. "Señal: 4210" has 11 characters and is
		// padded to 12, a multiple of 3, which adds one trailing space.
		assertEquals(texto + " ", RSAUdeA.descifra(cifrado, privada));
		assertEquals(texto + " ", RSAUdeA.descifra(RSAUdeA.encripta(texto, privada), publica));
	}

	@Test
	public void clavesConPrimosGenerados() {
		String[] primos = RSAUdeA.generaPrimos().split(",");
		BigInteger p = new BigInteger(primos[0].substring(2));
		BigInteger q = new BigInteger(primos[1].substring(2));
		assertNotEquals(p, q);
		assertTrue(p.isProbablePrime(20) && q.isProbablePrime(20));
		String[] claves = RSAUdeA.generaClaves(p.toString(), q.toString()).split(",");
		BigInteger totient = p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE));
		assertEquals(BigInteger.ONE, new BigInteger(claves[0].substring(3)).multiply(new BigInteger(claves[1].substring(3))).mod(totient));
	}
}
