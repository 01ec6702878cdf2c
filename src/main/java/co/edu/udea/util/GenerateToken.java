/*
 * Builds a token from the current time in milliseconds, the given text, and sizeSufijo random
 * bytes from SHA1PRNG encoded in Base64.
 */
package co.edu.udea.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;

public class GenerateToken {
	public static String generateCSRFToken(String texto,int sizeSufijo) throws NoSuchAlgorithmException{
		SecureRandom sr = null;
		String token = new String("");
		String textDate = new String("");
		byte[] random = new byte[sizeSufijo];
		Base64.Encoder encoder = Base64.getEncoder();
		sr = SecureRandom.getInstance("SHA1PRNG");
		sr.nextBytes(random);
		textDate = String.valueOf(new Date().getTime());
		// For example, sizeSufijo 3 gives a four-character Base64 suffix, and 0 gives none.
		token = textDate + texto + encoder.encodeToString(random);
		return token;
	}
	
}
