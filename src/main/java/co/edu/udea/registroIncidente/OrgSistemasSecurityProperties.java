/*
 * Reads settings from the bundle co.edu.udea.registroIncidente.OrgSistemasSecurity, which the
 * constructor loads once. Each getter returns one fixed key and turns any lookup failure, such as
 * an absent key, into an OrgSistemasIncidenteException that names that key.
 */
package co.edu.udea.registroIncidente;

import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class OrgSistemasSecurityProperties {
	private Logger			logger		    = Logger.getLogger(getClass());
	ResourceBundle bundle = null;
	public static String	PROPERTIES_ORGSISTEMAS	= "co.edu.udea.registroIncidente.OrgSistemasSecurity";
	public static String	URL_WS	= "wsURL";
	public static String	ERROR_PAGE	= "error_page";
	/**
	 * This is the key of the token that Incidente sends with every incident request.
	 */
	public static String	WS_TOKEN	= "wsAutorizedToken";
	public static String	WS_INCIDENTE	= "nombreWsIncidente";	
	
	public OrgSistemasSecurityProperties() throws OrgSistemasIncidenteException {
		try {
			// ResourceBundle caches loaded bundles, so building this object on every call, as
			// Incidente does, normally reuses the same bundle instead of rereading it.
			bundle = ResourceBundle.getBundle(PROPERTIES_ORGSISTEMAS);			
		} catch (Exception e) {
			throw new OrgSistemasIncidenteException("No se puede encontrar el archivo de propiedades: "
							+ PROPERTIES_ORGSISTEMAS);
		} 
	}

	public String getUrlWs() throws OrgSistemasIncidenteException {
		try {
			return bundle.getString(URL_WS);
		} catch (Exception e) {
			throw new OrgSistemasIncidenteException("No se puede encontrar la clave: " + URL_WS);
		}
	}
	public String getErrorPage() throws OrgSistemasIncidenteException {
		try {
			return bundle.getString(ERROR_PAGE);
		} catch (Exception e) {
			throw new OrgSistemasIncidenteException("No se puede encontrar la clave: " + ERROR_PAGE);
		}
	}	
	
	public String getConsumerToken() throws OrgSistemasIncidenteException {
		try {
			return bundle.getString(WS_TOKEN);
		} catch (Exception e) {
			throw new OrgSistemasIncidenteException("No se puede encontrar la clave: " + WS_TOKEN);
		}
	}
	
	public String getWsIncidente() throws OrgSistemasIncidenteException {
		try {
			return bundle.getString(WS_INCIDENTE);
		} catch (Exception e) {
			throw new OrgSistemasIncidenteException("No se puede encontrar la clave: " + WS_INCIDENTE);
		}
	}	
	
}
