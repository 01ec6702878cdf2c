/*
 * Loads a remote properties file in the constructor: the bundle
 * co.edu.udea.registroIncidente.OrgSistemasSecurity supplies the wsURL entry, then that URL is
 * opened and its contents are read into prop. getClave answers lookups from prop, so it only works
 * on a fully built object. Every constructor failure, Errors included, is printed and rethrown as
 * OrgSistemasSecurityException, with a message chosen by the cause.
 */
package co.edu.udea.ppt;

import co.edu.udea.exception.OrgSistemasSecurityException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class OrgSistemasWSProperties {
	private Logger			logger				= Logger.getLogger(getClass());
	Properties				prop				= null;
	public static String	PROPERTIES_ORGSISTEMAS = "co.edu.udea.registroIncidente.OrgSistemasSecurity";
	String strUrl = "";
	
	public OrgSistemasWSProperties() throws OrgSistemasSecurityException {
		
		try {
					
			ResourceBundle bundle = ResourceBundle.getBundle(PROPERTIES_ORGSISTEMAS);	
			
			strUrl = bundle.getString("wsURL");	
								
			logger.info("URL del properties: "+strUrl);
			
			URL resourceURL = new URL(strUrl);

			prop = new Properties();
			// The stream is closed even when load fails, and that IOException lands in the
			// IOException branch below.
			try (InputStream entrada = resourceURL.openStream()) {
				prop.load(entrada);
			}
		} catch (MissingResourceException e) {
			e.printStackTrace();
			throw new OrgSistemasSecurityException("No se puede encontrar el archivo de propiedades: " + PROPERTIES_ORGSISTEMAS);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new OrgSistemasSecurityException(strUrl+" No es una url bien formada");
		} catch (IOException e) {
			e.printStackTrace();
			throw new OrgSistemasSecurityException("No se puede encontrar el archivo de propiedades: " + strUrl);
		} catch (Exception e){
			e.printStackTrace();
			throw new OrgSistemasSecurityException("Ha ocurrido un error inesperado consultando los archivos de propiedades");
		} catch (Throwable r){
			r.printStackTrace();
			throw new OrgSistemasSecurityException("Ha ocurrido un error inesperado consultando los archivos de propiedades");
		}
	}	
	
	public String getClave(String clave) throws OrgSistemasSecurityException {
		try {
			// A null key is caught just below and reaches the caller as
			// OrgSistemasSecurityException.
			if (clave == null) {
				throw new NullPointerException("La clave no puede ser nula");
			} else {
				// Keys are lowercased first, so getClave("WsX") finds an entry stored as wsx. An
				// absent key returns null rather than throwing.
				return prop.getProperty(clave.toLowerCase());
			}
		} catch (Exception e) {
			throw new OrgSistemasSecurityException("No se puede encontrar el servicio web " + clave);
		}
	}
}
