package co.edu.udea.wsClient;

import co.edu.udea.exception.OrgSistemasSecurityException;
import co.edu.udea.ppt.OrgSistemasWSProperties;
import co.edu.udea.wsClient.dto.OrgSistemasWSRequest;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import javax.ws.rs.core.MediaType;

import org.apache.log4j.Logger;

/**
 * Clase para conectarse a un web service.
 * Utilizar el metodo addParam para agregar los parametros que se envian al web service
 * y luego en conectar se envia la URL y el mensaje
 */
public class WebServiceClient {

    /** Debugger */
    private Logger logger = Logger.getLogger(getClass());

    /** Cliente Jersey */
    private Client client = null;

    /** Lista de parametros que se envian al web service */
    private HashMap<String, String> listaParametros = null;

    /** Nombre del header que lleva el token */
    private String TOKEN_NAME = "OAuth_Token";

    /**
     * Constructor.
     * Crea el cliente de tipo Jersey; en ambos casos se usa el mismo cliente
     * @param https Indica si se solicita conexion HTTPS
     */
    public WebServiceClient(boolean https) throws OrgSistemasSecurityException {

        // Both branches build the same default Jersey client, so the https flag has no effect on
        // the connection that is created.
        try {
            if (https) {
                client = Client.create();
            } else {
                client = Client.create();
            }

            // The parameter map is created only here, so addParam returns false only if this
            // constructor did not finish.
            listaParametros = new HashMap<String, String>() ;

        } catch (Exception e) {
            throw new OrgSistemasSecurityException("Ha ocurrido un error configurando la conexión con el servicio web");
        }

    }

    /**
     * Agrega un parametro al envio del mensaje para el WS
     * @param key Nombre del parametro
     * @param value Valor del parametro
     * @return true si se agrego , false si no pudo agregar el parametro
     */
    public boolean addParam(String key, String value) {

        if (listaParametros == null) {
            return false;
        }

        // A repeated key overwrites the earlier value, and a null value is stored and later sent
        // as an empty string.
        listaParametros.put(key, value);
        return true;

    }

    /**
     * Se conecta al web service y devuelve un objeto con el resultado
     * @param wsUrl URL del web service
     * @param token Token de autenticacion
     * @param clase Nombre de la clase que va a recibir el resultado
     * @return <Objeto>
     */
    public <T> T conectar(String wsUrl, String token, Class<T> clase) throws OrgSistemasSecurityException {

        T obj = null;

        try {

            // The URL is used as given; parameters added with addParam are not appended by this
            // overload.
            WebResource webResource = client.resource(wsUrl);
            ClientResponse response =  webResource
                    .type(MediaType.APPLICATION_JSON)
                    .header(TOKEN_NAME, token)
                    .get(ClientResponse.class);


            // Only 200 and 201 count as success; any other status, including 204, is turned into
            // an exception.
            if (response.getStatus() != 200 && response.getStatus() != 201) {
                OrgSistemasSecurityException e = new OrgSistemasSecurityException("Servicio web no disponible");
                throw e;
            }

            obj = response.getEntity(clase);




        } catch (Exception e) {
            // Every failure, including the status exception thrown just above, is replaced by one
            // generic message, so callers cannot tell a bad status from a parse or network error.
            System.out.println("Error aqui");
            e.printStackTrace();
            throw new OrgSistemasSecurityException("Error en la comunicación con el servicio web");

        }

        return obj;


    }

    /**
     * Devuelve un objeto del tipo OrgSistemasWSRequest con el resultado
     * como un objeto y una lista de objetos
     * @param webService Clave del web service en el archivo de propiedades
     * @param token Token de autenticacion
     * @return Objeto de tipo OrgSistemasWSRequest
     * @throws OrgSistemasSecurityException
     */
    public OrgSistemasWSRequest conectar(String webService, String token) throws OrgSistemasSecurityException {

        String params = "";
        String url = "";

        try {

            OrgSistemasWSProperties prop = new OrgSistemasWSProperties();
            // The URL comes from the properties file under the given key, not from the caller.
            url = prop.getClave(webService);

            //Armar la cadena de parametros de la URL
            for (String clave : listaParametros.keySet()) {

                if (!params.equals("")) {
                    params += "&";
                }

                // Cada valor se codifica para la URL (UTF-8); las claves van tal cual. El orden
                // es el de iteración del HashMap, no el de inserción. Ejemplo: {a=1, b=null}
                // da "a=1&b=".
                String param = listaParametros.get(clave) == null ? "" : URLEncoder.encode(listaParametros.get(clave), "UTF-8");
                params += clave + "=" + param;
            }

            if (!params.equals("")) {
                // The question mark is added only when at least one parameter exists, which
                // assumes the configured URL has no query string of its own.
                url +="?" + params;
            }

            // The parameter map is never cleared, so later calls on the same instance send the
            // same parameters again.
            WebResource webResource = client.resource(url);

            ClientResponse response =  webResource
                    .type(MediaType.APPLICATION_JSON)
                    .header(TOKEN_NAME, token)
                    .get(ClientResponse.class);


            if (response.getStatus() != 200 && response.getStatus() != 201) {
                OrgSistemasSecurityException e = new OrgSistemasSecurityException("Servicio web no disponible");
                throw e;
            }

            // The body is read as a raw string and parsed by OrgSistemasWSRequest, not by Jersey.
            String respuesta = response.getEntity(String.class);

            //Parsear la respuesta
            OrgSistemasWSRequest request = OrgSistemasWSRequest.parse(respuesta);

            return request;

        } catch (Exception e) {
            System.out.println("Error aqui");
            e.printStackTrace();
            throw new OrgSistemasSecurityException("Error en la comunicación con el servicio web");

        }


    }


    /**
     * Devuelve una lista de objetos del tipo indicado con el resultado
     * @param webService Clave del web service en el archivo de propiedades
     * @param token Token de autenticacion
     * @param clase Nombre de la clase que va a recibir el resultado
     * @return Lista de objetos de tipo <T>
     * @throws OrgSistemasSecurityException
     */
    public <T>List<T> conectarBean(String webService, String token, Class<T> clase) throws OrgSistemasSecurityException {

        String params = "";

        try {

            OrgSistemasWSProperties prop = new OrgSistemasWSProperties();
            // This builds the query string in the same way as conectar(String, String); a change
            // to one should be copied to the other.
            String wsUrl = prop.getClave(webService);

            //Armar la cadena de parametros de la URL
            for (String clave : listaParametros.keySet()) {

                if (!params.equals("")) {
                    params += "&";
                }

                String param = listaParametros.get(clave) == null ? "" : URLEncoder.encode(listaParametros.get(clave), "UTF-8");
                params += clave + "=" + param;
            }

            if (!params.equals("")) {
                wsUrl +="?" + params;
            }


            WebResource webResource = client.resource(wsUrl);
            ClientResponse response =  webResource
                    .type(MediaType.APPLICATION_JSON)
                    .header(TOKEN_NAME, token)
                    .get(ClientResponse.class);


            if (response.getStatus() != 200 && response.getStatus() != 201) {
                // Only this method puts the HTTP status in the message, but the catch below
                // replaces that message with the generic one.
                OrgSistemasSecurityException e = new OrgSistemasSecurityException("Servicio web no disponible: Status = " + response.getStatus());
                throw e;
            }

            String respuesta = response.getEntity(String.class);

            //Parsear la respuesta
            List<T> request = OrgSistemasWSRequest.parse(respuesta, clase);

            return request;

        } catch (Exception e) {
            System.out.println("Error aqui");
            e.printStackTrace();
            throw new OrgSistemasSecurityException("Error en la comunicación con el servicio web");

        }


    }

    /**
     * Se conecta al web service y devuelve un objeto con el resultado
     * @param wsUrl URL del web service incluida la autorizacion
     * @param clase Nombre de la clase que va a recibir el resultado
     * @return <Objeto>
     */
    public <T> T conectar(String wsUrl, Class<T> clase) throws OrgSistemasSecurityException {

        T obj = null;
        try {

            // No token header is sent here, so any authorization has to be part of the URL itself.
            WebResource webResource = client.resource(wsUrl);
            ClientResponse response =  webResource
                    .type(MediaType.TEXT_XML).get(ClientResponse.class);
            System.out.println("Estatus: " + response.getStatus());

            if (response.getStatus() != 200 && response.getStatus() != 201) {
                OrgSistemasSecurityException e = new OrgSistemasSecurityException("Servicio web no disponible");
                throw e;
            }

            obj = response.getEntity(clase);


        } catch (Exception e) {
            e.printStackTrace();
            throw new OrgSistemasSecurityException("Error en la comunicación con el servicio web");

        }

        return obj;

    }

}
