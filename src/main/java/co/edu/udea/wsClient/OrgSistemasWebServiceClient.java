/*
 * Calls REST services through a Jersey client: the caller names a service by key,
 * OrgSistemasWSProperties maps the key to a URL, the parameters queued with addParam are appended
 * as a query string, and the request goes out with a token header and a connection-type header. A
 * response counts as success only with status 200 or 201. The body is then checked for an "Error:
 * " reply, decrypted with RSAUdeA when the instance was built with a key, and converted by
 * OrgSistemasWSRequest into an object, a list, a scalar or text. The parameter map and the
 * encryption flag are instance state shared by every call, so addParam must run before the request
 * method, and parameters stay in place for later calls on the same instance. Failures reach the
 * caller as OrgSistemasSecurityException.
 */
package co.edu.udea.wsClient;

import co.edu.udea.exception.OrgSistemasSecurityException;
import co.edu.udea.ppt.OrgSistemasWSProperties;
import co.edu.udea.util.RSAUdeA;
import co.edu.udea.wsClient.dto.OrgSistemasWSRequest;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriBuilder;

import net.sf.json.JSONArray;

import org.apache.log4j.Logger;

/**
 * 
 * Clase para conexión con servicios web
 * 
 */
public class OrgSistemasWebServiceClient {

	private Logger logger = Logger.getLogger(getClass());	
	/**
	 * The single Jersey client built by every constructor and reused for each request this
	 * instance sends.
	 */
	private Client client = null;
	/**
	 * Query parameters for the next request, keyed by name. addParam overwrites a repeated key,
	 * and nothing in this class removes entries.
	 */
	private HashMap <String, String> listaParametros = null;
	/**
	 * Name of the HTTP header that carries the token passed to each request method.
	 */
	private String TOKEN_NAME = "OAuth_Token";
	/**
	 * Name of the header that selects production or development data; its value is one of the two
	 * constants below, held in headerTipoConexion.
	 */
	public static String TIPO_CONEXION = "Tipo_Conexion";
	public static String TIPO_CONEXION_PRODUCCION = "Produccion";
	public static String TIPO_CONEXION_DESARROLLO = "Desarrollo";
	/**
	 * Key handed to RSAUdeA to encrypt parameter values and decrypt responses; it is only set, and
	 * only used, when encripta is true.
	 */
	private String claveEncripcion = "";
	/**
	 * When true, addParam encrypts values and the response methods decrypt the body; only the
	 * constructors that take a key turn it on.
	 */
	private boolean encripta = false;	
	/**
	 * Sent as the connection-type header on every request; defaults to production.
	 */
	private String headerTipoConexion = OrgSistemasWebServiceClient.TIPO_CONEXION_PRODUCCION;
	
	/**
	 * Builds a client with encryption off that sends the production header. Any setup failure is
	 * rethrown as OrgSistemasSecurityException with a generic message.
	 */
	public OrgSistemasWebServiceClient() throws OrgSistemasSecurityException{
		try{
			client = Client.create(configureClient());		
			listaParametros = new HashMap <String, String>();
			encripta = false;
			headerTipoConexion = OrgSistemasWebServiceClient.TIPO_CONEXION_PRODUCCION;
		}catch (Exception e) {
			throw new OrgSistemasSecurityException("Ha ocurrido un error configurando la conexión con el servicio web");
		}
	}
	
	/**
	 * Same as the default constructor, except that datosPruebas true switches the connection-type
	 * header to development; the chosen value is logged.
	 */
	public OrgSistemasWebServiceClient(boolean datosPruebas) throws OrgSistemasSecurityException{
		try{
			client = Client.create(configureClient());		
			listaParametros = new HashMap <String, String>();
			encripta = false;
			headerTipoConexion = OrgSistemasWebServiceClient.TIPO_CONEXION_PRODUCCION;
			if(!datosPruebas){
				headerTipoConexion = OrgSistemasWebServiceClient.TIPO_CONEXION_PRODUCCION;
			}else{
				headerTipoConexion = OrgSistemasWebServiceClient.TIPO_CONEXION_DESARROLLO;
			}
			logger.info("TIPO CONEXIÓN: " + headerTipoConexion);
		}catch (Exception e) {
			throw new OrgSistemasSecurityException("Ha ocurrido un error configurando la conexión con el servicio web");
		}		
	}
	
	/**
	 * Turns encryption on with the given key and keeps the production header.
	 */
	public OrgSistemasWebServiceClient(String clave) throws OrgSistemasSecurityException{
		try{
			// The null and empty checks throw inside the try, so the surrounding catch replaces
			// their specific messages with the generic configuration message.
			if(clave == null){
				throw new OrgSistemasSecurityException("La clave de encripción de los datos no puede ser nula");
			}
			if(clave.equals("")){
				throw new OrgSistemasSecurityException("La clave de encripción de los datos no puede ser vacía");
			}
			this.claveEncripcion = clave;
			this.encripta = true;			
			headerTipoConexion = OrgSistemasWebServiceClient.TIPO_CONEXION_PRODUCCION;			
			client = Client.create(configureClient());		
			listaParametros = new HashMap <String, String>();			
		}catch (Exception e) {
			throw new OrgSistemasSecurityException("Ha ocurrido un error configurando la conexión con el servicio web");
		}
	}
	
	/**
	 * Combines both options: encryption with the given key, and the development header when
	 * datosPruebas is true.
	 */
	public OrgSistemasWebServiceClient(String clave, boolean datosPruebas) throws OrgSistemasSecurityException{
		try{
			if(clave == null){
				throw new OrgSistemasSecurityException("La clave de encripción de los datos no puede ser nula");
			}
			if(clave.equals("")){
				throw new OrgSistemasSecurityException("La clave de encripción de los datos no puede ser vacía");
			}
			this.claveEncripcion = clave;
			this.encripta = true;			
			if(!datosPruebas){
				headerTipoConexion = OrgSistemasWebServiceClient.TIPO_CONEXION_PRODUCCION;
			}else{
				headerTipoConexion = OrgSistemasWebServiceClient.TIPO_CONEXION_DESARROLLO;
			}
			client = Client.create(configureClient());		
			listaParametros = new HashMap <String, String>();			
		}catch (Exception e) {
			throw new OrgSistemasSecurityException("Ha ocurrido un error configurando la conexión con el servicio web");
		}
	}	
	
	/**
	 * Agrega un parámetro nuevo, este método será último atributo dell servicio web
	 *  @param key: Clave del parámetro
	 *  @param value : Valor del parámetro, si se indica igual a null toma el valor vacío
	 * 	@return true, si se logró agregar el parámetro false, si no se pudo agregar el parámetro
	 */
	public boolean addParam(String key, String value){
		if(listaParametros == null){
			return false;
		}		
		// A null value becomes an empty string before encryption, so the map holds the encryption
		// of an empty string rather than null.
		if(this.encripta){
			value = RSAUdeA.encripta((value == null ? "":value), this.claveEncripcion);
		}		
		// In the unencrypted case this maps null to an empty string; put replaces any earlier
		// value under the same key.
		listaParametros.put(key, ( value == null ? "":value) );
		return true;
	}
	
	/**
	 * Agrega un parámetro nuevo, este método será último atributo dell servicio web
	 *  @param key: Clave del parámetro
	 *  @param value : Valor del parámetro, si se indica igual a null toma el valor vacío
	 * 	@return true, si se logró agregar el parámetro false, si no se pudo agregar el parámetro
	 */
	public boolean addParam(String key, Date value){		
		if(listaParametros == null){
			return false;
		}
		// SimpleDateFormat keeps mutable state, so a new one per call avoids sharing it between
		// threads. The pattern gives a two-digit day and month, a four-digit year and 24-hour
		// time.
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String valor = "";
		// A null date is sent as an empty string, or as the encryption of one when encripta is on.
		if(value != null){
			valor = df.format(value);
		}
		if(this.encripta){
			valor = RSAUdeA.encripta(valor, this.claveEncripcion);
		}		
		listaParametros.put(key, valor);
		return true;		
	}
	
	/**
	 * Agrega un parámetro nuevo, este método será último atributo dell servicio web
	 *  @param key: Clave del parámetro
	 *  @param lista : Valor del parámetro
	 * 	@return true, si se logró agregar el parámetro false, si no se pudo agregar el parámetro
	 */
	public boolean addParam(String key, @SuppressWarnings("rawtypes") List lista){		
		if(listaParametros == null){
			return false;
		}
		// The list is serialized as JSON array text, e.g. a list holding 1 and 2 becomes [1,2],
		// and that whole text is the parameter value.
		String valor = JSONArray.fromObject(lista).toString();
		if(this.encripta){
			valor = RSAUdeA.encripta(valor, this.claveEncripcion);
		}
		listaParametros.put(key, valor);
		return true;
	}	
	
	/*retorna <code>OrgSistemasWSRequest</code>
	 * @param webService clave del servicio web
	 * @return Java object Contiene lo retornado por el proveedor del servicio web
	 */
	public OrgSistemasWSRequest obtener(String webService , String token) throws OrgSistemasSecurityException {
		String wsUrl = "";
		try {
			// A null URL is not rejected here; agregarParametros turns it into an empty string
			// before the request is built.
			OrgSistemasWSProperties prop = new OrgSistemasWSProperties();
			wsUrl = prop.getClave(webService);
			logger.info("URL: " + wsUrl);
			WebResource webResource = client.resource(agregarParametros(wsUrl));
			// Sends a GET with no body. The token and connection-type headers go on every request,
			// and the parameters travel only in the query string.
			ClientResponse response = webResource.type(MediaType.APPLICATION_JSON).
					header(TOKEN_NAME, token).header(TIPO_CONEXION, headerTipoConexion).get(ClientResponse.class);
			// Only 200 and 201 count as success. Any other status, 204 included, throws the
			// exception below, which the outer catch rewraps.
			if (response.getStatus() != 200 && response.getStatus() != 201) {
				throw new OrgSistemasSecurityException("Servicio web no disponible");
			}			
			String respuesta = response.getEntity(String.class);
			// The error check runs on the raw body, before decryption.
			respondeError(respuesta);
			
			if(encripta){
				respuesta = RSAUdeA.descifra(respuesta, this.claveEncripcion);
			}	
			// parse turns the decrypted JSON text into the request object that is returned to the
			// caller.
			OrgSistemasWSRequest request = OrgSistemasWSRequest.parse(respuesta);
			return request;
		} catch (Exception e) {
			logger.error("Error en la comunicación con el servicio web" , e);			
			throw new OrgSistemasSecurityException("Error en la comunicación con el servicio web");
		}
	}	
	
	public <T> List<T> obtenerBean(String webService , String token, Class <T> clase) throws OrgSistemasSecurityException{
		try {
			OrgSistemasWSProperties prop = new OrgSistemasWSProperties();
			String wsUrl = prop.getClave(webService);
			logger.info("Clave: " + webService + " - URL ws: " + wsUrl);
			// An unknown key gives a null or empty URL and is rejected before any request is sent.
			if(wsUrl == null || "".equals(wsUrl)){
				throw new OrgSistemasSecurityException("La clave del servicio web solicitado no existe en el archivo de propiedades: " + webService);
			}
			WebResource webResource = client.resource(agregarParametros(wsUrl));
			ClientResponse response = webResource.type(MediaType.APPLICATION_JSON).
					header(TOKEN_NAME, token).header(TIPO_CONEXION, headerTipoConexion).get(ClientResponse.class);
			if (response.getStatus() != 200 && response.getStatus() != 201) {
				throw new OrgSistemasSecurityException("Servicio web (" + webService + ")no disponible: Status = " + response.getStatus() + response.toString());
			}			
			String respuesta = response.getEntity(String.class);
			// The raw body is printed to standard output before any check or decryption.
			System.out.println("Respuesta: " + respuesta);
			respondeError(respuesta);
			
			if(encripta){
				respuesta = RSAUdeA.descifra(respuesta, this.claveEncripcion);
			}	
			// The body is parsed into a list of instances of the given class, and the whole list
			// is returned.
			List<T> request = OrgSistemasWSRequest.parse(respuesta , clase);
			return request;
		} catch (Exception e) {
			// The specific message thrown above survives only in this printed stack trace; the
			// caller gets the generic one.
			e.printStackTrace();
			throw new OrgSistemasSecurityException("Error en la comunicación con el servicio web");
		}
	}
	
	public <T> T obtenerXML(String webService , String token, Class <T> clase) throws OrgSistemasSecurityException{
		try {
			OrgSistemasWSProperties prop = new OrgSistemasWSProperties();
			String wsUrl = prop.getClave(webService);
			logger.info("URL: " + wsUrl);
			WebResource webResource = client.resource(agregarParametros(wsUrl));
			ClientResponse response = webResource.type(MediaType.APPLICATION_JSON).
					header(TOKEN_NAME, token).header(TIPO_CONEXION, headerTipoConexion).get(ClientResponse.class);
			if (response.getStatus() != 200 && response.getStatus() != 201) {
				throw new OrgSistemasSecurityException("Servicio web no disponible: Status = " + response.getStatus());
			}
			
			// The body is neither checked for an "Error: " prefix nor decrypted. Jersey converts
			// it directly into the requested class using its registered message readers.
			T respuesta = response.getEntity(clase);
			return respuesta;
		} catch (Exception e) {
			e.printStackTrace();
			throw new OrgSistemasSecurityException("Error en la comunicación con el servicio web");
		}
	}	
	
	/**
	 * @param webService clave del servicio web
	 * @return Java object - String Contiene lo retornado por el proveedor del servicio web
	 */
	public String obtenerString(String webService , String token)throws OrgSistemasSecurityException {		
		try {
			OrgSistemasWSProperties prop = new OrgSistemasWSProperties();
			String wsUrl = prop.getClave(webService);
			logger.info("URL1: " + wsUrl);
			if(wsUrl == null || "".equals(wsUrl)){
				throw new OrgSistemasSecurityException("El servicio web solicitado no existe: " + webService);
			}
			WebResource webResource = client.resource(agregarParametros(wsUrl));
			ClientResponse response = webResource.type(MediaType.APPLICATION_JSON).
					header(TOKEN_NAME, token).header(TIPO_CONEXION, headerTipoConexion).get(ClientResponse.class);
			if (response.getStatus() != 200 && response.getStatus() != 201) {
				throw new OrgSistemasSecurityException("Servicio web no disponible: Status = " + response.getStatus());
			}
			logger.debug(response);
			String respuesta = response.getEntity(String.class);
			respondeError(respuesta);
			String res = "";
			try {
				// parseData extracts the data value first. String.valueOf on a null result gives
				// the text "null", and a parse failure leaves an empty string.
				res = String.valueOf((Object) OrgSistemasWSRequest.parseData(respuesta));	
			} catch (Exception e) {
				e.printStackTrace();
				res = "";
			}			
			// Decryption here applies to the extracted value, whereas obtenerGenerico decrypts the
			// whole body before parsing.
			if(encripta){
				res = RSAUdeA.descifra(res, this.claveEncripcion);
			}			
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			// Of all the methods here, only this one passes the cause along on the rethrown
			// exception.
			throw new OrgSistemasSecurityException("Error en la comunicación con el servicio web", e);
		}
	}
	/**
	 * @param webService clave del servicio web
	 * @return Java object - Long Contiene lo retornado por el proveedor del servicio web
	 */
	public Long obtenerLong(String webService , String token)throws OrgSistemasSecurityException {		
		try {
			OrgSistemasWSProperties prop = new OrgSistemasWSProperties();
			String wsUrl = prop.getClave(webService);
			logger.info("URL: " + wsUrl);
			if(wsUrl == null || "".equals(wsUrl)){
				throw new OrgSistemasSecurityException("El servicio web solicitado no existe: " + webService);
			}
			WebResource webResource = client.resource(agregarParametros(wsUrl));
			ClientResponse response = webResource.type(MediaType.APPLICATION_JSON).
					header(TOKEN_NAME, token).header(TIPO_CONEXION, headerTipoConexion).get(ClientResponse.class);
			if (response.getStatus() != 200 && response.getStatus() != 201) {
				throw new OrgSistemasSecurityException("Servicio web no disponible: Status = " + response.getStatus());
			}
			String respuesta = response.getEntity(String.class);
			respondeError(respuesta);
			String res = "";
			try {
				res = String.valueOf((Object) OrgSistemasWSRequest.parseData(respuesta));	
			} catch (Exception e) {
				res = "";
			}			
			if(this.encripta){
				res = RSAUdeA.descifra(res, this.claveEncripcion);				
			}
			Long lngRes = null;
			// Empty text and the text "null" (what String.valueOf gives for a null data value)
			// both return null instead of failing; e.g. " 42 " parses to 42.
			if(res != null && !"".equals(res) && !"null".equals(res)){
				try {
					// descifra deja los espacios con que RSAUdeA rellena el texto
					lngRes = Long.parseLong(res.trim());
				} catch (NumberFormatException e) {
					// This exception is itself caught by the outer catch, so callers see the
					// generic communication message.
					throw new OrgSistemasSecurityException("El valor obtenido no es un número válido");
				}
			}
			return lngRes;
		} catch (Exception e) {
			e.printStackTrace();
			throw new OrgSistemasSecurityException("Error en la comunicación con el servicio web");
		}
	}
	
	
	public BigDecimal obtenerBigDecimal(String webService , String token)throws OrgSistemasSecurityException {
		// json-lib lee los decimales como Double y los enteros como Integer o Long
		Object valor = obtenerGenerico(webService, token);
		// Going through toString keeps the decimal text: a Double 0.1 becomes BigDecimal 0.1,
		// where new BigDecimal(double) would carry the binary approximation. A Long 7 becomes 7.
		BigDecimal res = (valor == null ? null : new BigDecimal(valor.toString()));
		return res;
	}
	
	/**
	 * T is inferred from the caller's assignment and is not checked here, so a mismatched type
	 * shows up as a ClassCastException where the result is used.
	 */
	public <T> T obtenerGenerico(String webService , String token)throws OrgSistemasSecurityException{
		T res = null;
		try {
			OrgSistemasWSProperties prop = new OrgSistemasWSProperties();
			String wsUrl = prop.getClave(webService);
			logger.info("URL: " + wsUrl);
			if(wsUrl == null || "".equals(wsUrl)){
				throw new OrgSistemasSecurityException("El servicio web solicitado no existe: " + webService);
			}
			WebResource webResource = client.resource(agregarParametros(wsUrl));
			ClientResponse response = webResource.type(MediaType.APPLICATION_JSON).
					header(TOKEN_NAME, token).header(TIPO_CONEXION, headerTipoConexion).get(ClientResponse.class);
			if (response.getStatus() != 200 && response.getStatus() != 201) {
				throw new OrgSistemasSecurityException("Servicio web no disponible: Status = " + response.getStatus());
			}
			String respuesta = response.getEntity(String.class);
			respondeError(respuesta);
			if(this.encripta){
				respuesta = RSAUdeA.descifra(respuesta, this.claveEncripcion);				
			}
			// The whole decrypted body goes to parseData, which yields the data value with
			// whatever type json-lib produced.
			res = OrgSistemasWSRequest.parseData(respuesta);
			if(res == null){
				return null;
			}
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			throw new OrgSistemasSecurityException("Error en la comunicación con el servicio web");
		}
	}
	
	/**
	 * @param webService clave del servicio web
	 * @return Java object - Boolean Contiene lo retornado por el proveedor del servicio web
	 */
	public Boolean obtenerBoolean(String webService , String token)throws OrgSistemasSecurityException {		
		Boolean res = null;		
		try {
			OrgSistemasWSProperties prop = new OrgSistemasWSProperties();
			String wsUrl = prop.getClave(webService);
			logger.info("URL: " + wsUrl);
			if(wsUrl == null || "".equals(wsUrl)){
				throw new OrgSistemasSecurityException("El servicio web solicitado no existe: " + webService);
			}
			WebResource webResource = client.resource(agregarParametros(wsUrl));
			ClientResponse response = webResource.type(MediaType.APPLICATION_JSON).
					header(TOKEN_NAME, token).header(TIPO_CONEXION, headerTipoConexion).get(ClientResponse.class);
			if (response.getStatus() != 200 && response.getStatus() != 201) {
				throw new OrgSistemasSecurityException("Servicio web no disponible: Status = " + response.getStatus());
			}
			String respuesta = response.getEntity(String.class);
			respondeError(respuesta);
			if(encripta){
				respuesta = RSAUdeA.descifra(respuesta, this.claveEncripcion);				
			}
			// Assigning the parsed value to Boolean casts it here. A non-Boolean value throws
			// ClassCastException, which the catch turns into the generic error.
			res = OrgSistemasWSRequest.parseData(respuesta);
			if(res == null){
				return null;
			}
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			throw new OrgSistemasSecurityException("Error en la comunicación con el servicio web");
		}
	}	
	
	/**
	 * Agrega los parámetros al servicio web
	 *  @param url url del servicio web
	 * 	@return retorna la url del servicio web con los parámetros agregados
	 */
	private String agregarParametros(String url) throws OrgSistemasSecurityException{
		// A null URL becomes an empty string, which parses as an empty relative URI rather than
		// failing.
		url = (url == null ? "": url.trim());
		String urlParametros = url;
		try {
			URI uri = new URI(url.trim());			
			UriBuilder uriBuilder = UriBuilder.fromUri(uri);								
			// HashMap gives no fixed order, so with a=1 and b=2 the query may read ?a=1&b=2 or
			// ?b=2&a=1. UriBuilder encodes characters that are not allowed in a query value.
			for (String clave : listaParametros.keySet()) {
				uriBuilder = uriBuilder.queryParam(clave, listaParametros.get(clave));
				// Each value is logged at info level, after encryption when encripta is on.
				logger.info("PARAMETRO: " + clave + ": " +  listaParametros.get(clave));
			}
			urlParametros = uriBuilder.build().toString();
		} catch (URISyntaxException e) {
			throw new OrgSistemasSecurityException("La url del servicio web no es válida");
		}		
		return urlParametros;
	}
	
	/**
	 * @param webService clave del servicio web
	 * @return Java object - String Contiene lo retornado por el proveedor del servicio web
	 */
	public String guardar(String webService , String token)throws OrgSistemasSecurityException {		
		try {
			OrgSistemasWSProperties prop = new OrgSistemasWSProperties();
			String wsUrl = prop.getClave(webService);
			logger.info("URL: " + wsUrl);
			if(wsUrl == null || "".equals(wsUrl)){
				throw new OrgSistemasSecurityException("El servicio web solicitado no existe: " + webService);
			}
			WebResource webResource = client.resource(agregarParametros(wsUrl));
			// Sends a PUT with no entity; all data goes in the query string built from addParam.
			ClientResponse response = webResource.type(MediaType.APPLICATION_JSON).
					header(TOKEN_NAME, token).header(TIPO_CONEXION, headerTipoConexion).put(ClientResponse.class);
			if (response.getStatus() != 200 && response.getStatus() != 201) {
				throw new OrgSistemasSecurityException("Servicio web no disponible: Status = " + response.getStatus());
			}
			String respuesta = response.getEntity(String.class);
			respondeError(respuesta);
			if(encripta){
				respuesta = RSAUdeA.descifra(respuesta, this.claveEncripcion);
			}
			// parseString reduces the decrypted body to its text result.
			respuesta = OrgSistemasWSRequest.parseString(respuesta);			
			return respuesta;
		} catch (Exception e) {
			e.printStackTrace();
			throw new OrgSistemasSecurityException("Error en la comunicación con el servicio web");
		}
	}
	
	/**
	 * @param webService clave del servicio web
	 * @return Java object - del tipo indicado, con lo retornado por el proveedor del servicio web
	 */
	public <T> T guardar(String webService , String token, Class<T> clase)throws OrgSistemasSecurityException {		
		T responde = null;
		try {
			OrgSistemasWSProperties prop = new OrgSistemasWSProperties();
			String wsUrl = prop.getClave(webService);
			logger.info("URL: " + wsUrl);
			if(wsUrl == null || "".equals(wsUrl)){
				throw new OrgSistemasSecurityException("El servicio web solicitado no existe: " + webService);
			}
			WebResource webResource = client.resource(agregarParametros(wsUrl));
			ClientResponse response = webResource.type(MediaType.APPLICATION_JSON).
					header(TOKEN_NAME, token).header(TIPO_CONEXION, headerTipoConexion).put(ClientResponse.class);
			if (response.getStatus() != 200 && response.getStatus() != 201) {
				throw new OrgSistemasSecurityException("Servicio web no disponible: Status = " + response.getStatus());
			}			
			String respuesta = response.getEntity(String.class);
			respondeError(respuesta);
			if(encripta){
				respuesta = RSAUdeA.descifra(respuesta, this.claveEncripcion);
			}
			// Class names are compared, so the scalar path covers exactly String, Integer, Long
			// and Boolean; every other class goes through list parsing.
			if(clase.getName().equals(String.class.getName()) 
					|| clase.getName().equals(Integer.class.getName()) 
					|| clase.getName().equals(Long.class.getName())
					|| clase.getName().equals(Boolean.class.getName())){
				responde = OrgSistemasWSRequest.parseData(respuesta);
			}else{
				List<T> request = OrgSistemasWSRequest.parse(respuesta , clase);	
				// An empty list gives null. Otherwise the first element is returned and any others
				// are dropped.
				if(request != null && request.size() == 0){
					responde = null;
				}else{
					responde = request.get(0);
				}				
			}			
			return responde;
		} catch (Exception e) {
			e.printStackTrace();
			throw new OrgSistemasSecurityException("Error en la comunicación con el servicio web");
		}
	}
	
	
	/**
	 * @param webService clave del servicio web
	 * @return Java object - String Contiene lo retornado por el proveedor del servicio web
	 */
	public String actualizar(String webService , String token)throws OrgSistemasSecurityException {		
		try {
			OrgSistemasWSProperties prop = new OrgSistemasWSProperties();
			String wsUrl = prop.getClave(webService);
			logger.info("URL: " + wsUrl);
			if(wsUrl == null || "".equals(wsUrl)){
				throw new OrgSistemasSecurityException("El servicio web solicitado no existe: " + webService);
			}
			WebResource webResource = client.resource(agregarParametros(wsUrl));
			// Uses POST with no entity; the response is handled as in guardar.
			ClientResponse response = webResource.type(MediaType.APPLICATION_JSON).
					header(TOKEN_NAME, token).header(TIPO_CONEXION, headerTipoConexion).post(ClientResponse.class);
			if (response.getStatus() != 200 && response.getStatus() != 201) {
				throw new OrgSistemasSecurityException("Servicio web no disponible: Status = " + response.getStatus());
			}
			String respuesta = response.getEntity(String.class);
			respondeError(respuesta);
			if(encripta){
				respuesta = RSAUdeA.descifra(respuesta, this.claveEncripcion);
			}
			respuesta = OrgSistemasWSRequest.parseString(respuesta);			
			return respuesta;
		} catch (Exception e) {
			e.printStackTrace();
			throw new OrgSistemasSecurityException("Error en la comunicación con el servicio web");
		}
	}
	
	/**
	 * @param webService clave del servicio web
	 * @return Java object - String Contiene lo retornado por el proveedor del servicio web
	 */
	public String eliminar(String webService , String token)throws OrgSistemasSecurityException {		
		try {
			OrgSistemasWSProperties prop = new OrgSistemasWSProperties();
			String wsUrl = prop.getClave(webService);
			logger.info("URL: " + wsUrl);
			if(wsUrl == null || "".equals(wsUrl)){
				throw new OrgSistemasSecurityException("El servicio web solicitado no existe: " + webService);
			}
			WebResource webResource = client.resource(agregarParametros(wsUrl));
			// Uses DELETE; the reply is read and checked the same way as for PUT and POST.
			ClientResponse response = webResource.type(MediaType.APPLICATION_JSON).
					header(TOKEN_NAME, token).header(TIPO_CONEXION, headerTipoConexion).delete(ClientResponse.class);
			if (response.getStatus() != 200 && response.getStatus() != 201) {
				throw new OrgSistemasSecurityException("Servicio web no disponible: Status = " + response.getStatus());
			}
			String respuesta = response.getEntity(String.class);
			respondeError(respuesta);
			if(encripta){
				respuesta = RSAUdeA.descifra(respuesta, this.claveEncripcion);
			}
			respuesta = OrgSistemasWSRequest.parseString(respuesta);			
			return respuesta;
		} catch (Exception e) {
			e.printStackTrace();
			throw new OrgSistemasSecurityException("Error en la comunicación con el servicio web");
		}
	}
	
	/**
	 * Returns a default configuration with no added providers or properties, so Client.create uses
	 * Jersey's stock readers and writers.
	 */
	private static ClientConfig configureClient() 
	{
		// Usa la validación estándar de certificados y de nombre de host
		ClientConfig config = new DefaultClientConfig();
		return config;
	}
	
	/**
	 * Shared by the response methods to turn a service-level error reply into an exception before
	 * the body is parsed further.
	 */
	private void respondeError(String respuesta)throws OrgSistemasSecurityException{
		//Trae el String para verificar si hubo un error
		String textoRespuesta = "";		
		try {			
			// A body that cannot be parsed, or that parses to null, counts as no error, and the
			// caller goes on with its own parsing.
			textoRespuesta = OrgSistemasWSRequest.parseString(respuesta);
			if(textoRespuesta == null){
				textoRespuesta = "";
			}
		} catch (Exception | OrgSistemasSecurityException e) {
			textoRespuesta = "";
		}
		//Si la respuesta empieza por Error: respode una excepción con el mensaje de respuesta
		if(textoRespuesta.startsWith("Error: ")){
			// substring(7) drops the seven-character prefix "Error: ", e.g. "Error: Sin permiso"
			// yields "Sin permiso".
			throw new OrgSistemasSecurityException(textoRespuesta.substring(7));
		}
	}
	
}
