/*
 * Reports a security incident to a web service and returns the service's reply as text. The
 * consumer token and service name come from OrgSistemasSecurityProperties, and the incident fields
 * go into an OrgSistemasWebServiceClient as named parameters. Any failure along the way is logged
 * and turned into the fixed text "Error conectando el servicio web" instead of being thrown.
 */
package co.edu.udea.registroIncidente;

import co.edu.udea.exception.OrgSistemasSecurityException;
import co.edu.udea.wsClient.OrgSistemasWebServiceClient;

import org.apache.log4j.Logger;

public class Incidente {
	public enum Tipos {
		TOKEN("TOKEN"), REFERENCIA("REFERENCIA"), SUPLANTACION("SUPLANTACION"), SINPERMISO(
				"SINPERMISO");

		private String tipo;

		Tipos(String tipo) {
			this.tipo = tipo;
		}

		public String getTipo() {
			return this.tipo;
		}
	}

	private Logger logger = Logger.getLogger(getClass());
	public static String PARAM_TOKEN = "TOKEN";
	public static String PARAM_URL = "url";
	public static String PARAM_APP = "aplicacion";
	public static String PARAM_MODULO = "modulo";
	public static String PARAM_PARAMETROS = "parametros";
	public static String PARAM_USUARIO = "usuario";
	public static String PARAM_IP = "ip";

	public String registrarIncidente(String app, String modulo, String url,
			String parametros, String usuario, String ip, Tipos tipo,
			String razon) {
		try {
			OrgSistemasSecurityProperties prop = new OrgSistemasSecurityProperties();
			String consumerToken = prop.getConsumerToken();

			OrgSistemasWebServiceClient wsClient = new OrgSistemasWebServiceClient();
			wsClient.addParam("tipo", tipo.getTipo());
			wsClient.addParam("url", url);
			wsClient.addParam("aplicacion", app);
			wsClient.addParam("modulo", modulo);
			// The type and reason are appended with no separator before tipo. For example,
			// parametros "id=5", TOKEN and razon "x" give "id=5tipo:TOKEN x".
			wsClient.addParam("parametros", parametros + "tipo:"
					+ tipo.getTipo() + " " + razon);
			wsClient.addParam("usuario", usuario);
			wsClient.addParam("ip", ip);

			return wsClient.obtenerString(prop.getWsIncidente(), consumerToken);
		} catch (OrgSistemasSecurityException e) {
			logger.error(e);
			e.printStackTrace();
			return "Error conectando el servicio web";
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			return "Error conectando el servicio web";

		}
	}

}
