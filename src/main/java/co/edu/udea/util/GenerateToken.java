package co.edu.udea.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;

import sun.misc.BASE64Encoder;

public class GenerateToken {
	public static String generateCSRFToken(String texto,int sizeSufijo) throws NoSuchAlgorithmException{
		SecureRandom sr = null;
		String token = new String("");
		String textDate = new String("");
		byte[] random = new byte[sizeSufijo];
		BASE64Encoder encoder = new BASE64Encoder();
		sr = SecureRandom.getInstance("SHA1PRNG");
		sr.nextBytes(random);
		textDate = String.valueOf(new Date().getTime());
		token = textDate + texto + encoder.encode(random);
		return token;
	}
	
}
