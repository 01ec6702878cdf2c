package co.edu.udea.util;

import java.math.BigInteger;
import java.security.SecureRandom;

public class RSAUdeA { 	
	static int tamPrimo = 40;
	static int tamCodificacion = 3;
    
    /**
     * Default primes used when generaClaves gets empty strings. encripta and descifra both use n =
     * p*q, so keys must be generated from these primes.
     */
    static BigInteger p = new BigInteger("1004717985049");
	static BigInteger q = new BigInteger("674199790939");
    
	public static String encripta(String message, String key){
		int i = 0;
		int fraCodificado = 0;

		BigInteger e = new BigInteger(key);
		StringBuffer sbfMensaje = new StringBuffer(message);

		// Pads with tamCodificacion - aumento spaces, so "ab" becomes "ab ". A length that is
		// already a multiple gets no padding.
		int aumento = sbfMensaje.length() % tamCodificacion;
		BigInteger n = p.multiply(q);

		// Rellena con espacios hasta un multiplo de tamCodificacion
		for(i = tamCodificacion; i> aumento && aumento!=0; i--){
			sbfMensaje.append(" ");
		}

		int canMensajes = sbfMensaje.length()/tamCodificacion;

		String[] mensaje = new String[canMensajes];
		for(i=0; i<canMensajes; i++){
			mensaje[i] = sbfMensaje.substring(tamCodificacion*i,tamCodificacion*(i+1));
		}

		BigInteger bigdigitos [] = new BigInteger[mensaje.length];

		for(i=0; i<bigdigitos.length; i++){
			fraCodificado=0;
			// Characters are base-256 digits with the first one lowest, so "ab " is 97 + 98*256 +
			// 32*65536 = 2122337. Each char must be below 256 to decode back unchanged.
			for(int j=0; j<mensaje[i].length(); j++){
				fraCodificado += mensaje[i].charAt(j)*Math.pow(256,j);			
			}
			bigdigitos [i] = BigInteger.valueOf(fraCodificado);
		}

		BigInteger encriptado[] = new BigInteger[bigdigitos.length];

		for(i=0; i<bigdigitos.length; i++){
			encriptado[i] = bigdigitos[i].modPow(e,n);
		}
		StringBuffer mensajeCifrado=new StringBuffer();
		for(i=0; i<encriptado.length; i++){
			mensajeCifrado.append(encriptado[i]+" ");
		}
		return mensajeCifrado.toString().trim();
	}
	
	
	public static String descifra(String message, String key){

		BigInteger d = new BigInteger(key);
		String[] puente = message.trim().split("\\ ");
		BigInteger encriptado[] = new BigInteger[puente.length];
		for(int j =0;j<puente.length;j++){
			encriptado[j] = new BigInteger(puente[j]);
		}
		BigInteger desencriptado[]=new BigInteger[encriptado.length];
		StringBuffer mensaje=new StringBuffer();
		BigInteger n = p.multiply(q);
		
		
		for(int i=0; i<desencriptado.length; i++){
			desencriptado[i]=encriptado[i].modPow(d,n);
			BigInteger fragmento=desencriptado[i];
			String strFragmento="";
			BigInteger divAndRem[]=null;
			// Takes digits from the highest weight down and prepends each one, which restores the
			// original order. Padding spaces stay in the result.
			for(int j=tamCodificacion; j>0; j-- ){
				divAndRem=fragmento.divideAndRemainder(BigInteger.valueOf((long)Math.pow(256,j-1)));
				fragmento=divAndRem[1];

				strFragmento=(char)(divAndRem[0].intValue())+strFragmento;
			}
										
			mensaje.append(strFragmento);
		}
		return mensaje.toString();
		}
			
			
	public static String  generaPrimos(){
		// Makes 40-bit probable primes with certainty 10. The loop only guarantees that the two
		// differ.
		BigInteger newp = new BigInteger(tamPrimo,10,new SecureRandom());
		BigInteger newq ;
		for(;;){
			newq = new BigInteger(tamPrimo,10,new SecureRandom());
			if (newq.compareTo(newp)!=0){
				break;
			}
		}
		return "p:"+newp.toString() + ",q:" + newq.toString();
	}
	
	public static String  generaClaves() {
		return generaClaves("","");
	}
	
	/**
	 * Metodo para la generacion de llaves
	 * 
	 * @param p_newp
	 *            Primer valor primo para la generacion de la llave. Ingresar
	 *            como String, en caso de dejar vacio se usa el valor por
	 *            defecto
	 * @param p_newq
	 *            Segundo valor primo para la generacion de la llave. Ingresar
	 *            como String, en caso de dejar vacio se usa el valor por
	 *            defecto
	 * @return Cadena con el valor de la llave publica y la llave
	 *         privada bajo el formato 'pb:"valor",pr:"valor"'
	 */
	public static String generaClaves(String p_newp, String p_newq) {

		BigInteger newp;
		if ("".equals(p_newp)) {
			newp = p;
		} else {
			newp = new BigInteger(p_newp);
		}
		BigInteger newq;
		if ("".equals(p_newq)) {
			newq = q;
		} else {
			newq = new BigInteger(p_newq);
		}
		BigInteger totient = newp.subtract(BigInteger.ONE);
		totient = totient.multiply(newq.subtract(BigInteger.ONE));

		BigInteger pbk;
		for (;;) {
			// Draws 80-bit candidates until one is below the totient and coprime with it, so
			// modInverse below always succeeds.
			pbk = new BigInteger(2 * tamPrimo, new SecureRandom());
			if (pbk.compareTo(totient) == -1
					&& pbk.gcd(totient).compareTo(BigInteger.ONE) == 0) {
				break;
			}
		}

		BigInteger prk = pbk.modInverse(totient);
		return "pb:" + pbk.toString() + ",pr:" + prk.toString();
	}
	
	
	
}
