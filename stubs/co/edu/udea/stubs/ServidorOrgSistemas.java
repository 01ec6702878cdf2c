/*
 * Servidor de pruebas que reemplaza los servicios web de la organización, que
 * no se pueden usar desde este equipo: el directorio de servicios, el registro
 * de incidentes y los servicios sobre los incidentes registrados, en claro y
 * cifrados con RSAUdeA. No hace parte de la librería.
 */
package co.edu.udea.stubs;

import co.edu.udea.registroIncidente.OrgSistemasSecurityProperties;
import co.edu.udea.util.RSAUdeA;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TimeZone;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ServidorOrgSistemas {

	/** Campos que envía el cliente para cada incidente */
	private static final String[] CAMPOS = { "tipo", "url", "aplicacion", "modulo", "parametros", "usuario", "ip" };

	/** Servicios: clave en el directorio y ruta */
	private static final String[][] SERVICIOS = { { "wsincidente", "/incidente" }, { "incidentes", "/incidentes" },
			{ "registroincidente", "/incidentes/registro" }, { "totalincidentes", "/incidentes/total" },
			{ "promedioincidentes", "/incidentes/promedio" }, { "existeincidente", "/incidentes/existe" } };

	private static HttpServer servidor;
	private static String base;
	private static String tokenAutorizado;
	private static String clave;
	private static int siguienteId = 1;

	/** Incidentes por tipo de conexión: Produccion y Desarrollo */
	private static Map<String, List<Map<String, Object>>> datos = new HashMap<String, List<Map<String, Object>>>();

	public static void main(String[] args) throws IOException {
		iniciar();
		System.out.println("Servicios web de prueba en " + base + ", directorio en " + base + "/directorio.properties");
	}

	/**
	 * Inicia el servidor en el puerto de la URL wsURL de la configuración de la
	 * librería
	 */
	public static synchronized void iniciar() throws IOException {
		ResourceBundle bundle = ResourceBundle.getBundle(OrgSistemasSecurityProperties.PROPERTIES_ORGSISTEMAS);
		final URL directorio = new URL(bundle.getString(OrgSistemasSecurityProperties.URL_WS));
		tokenAutorizado = bundle.getString(OrgSistemasSecurityProperties.WS_TOKEN);
		Properties config = new Properties();
		config.load(ServidorOrgSistemas.class.getResourceAsStream("ServidorOrgSistemas.properties"));
		clave = config.getProperty("claveServidor");
		base = directorio.getProtocol() + "://" + directorio.getHost() + ":" + directorio.getPort();
		datos.put("Produccion", new ArrayList<Map<String, Object>>());
		datos.put("Desarrollo", new ArrayList<Map<String, Object>>());

		servidor = HttpServer.create(new InetSocketAddress(directorio.getHost(), directorio.getPort()), 0);
		servidor.createContext(directorio.getPath(), ex -> responder(ex, 200, "text/plain", directorio()));
		servidor.createContext("/", ServidorOrgSistemas::atender);
		servidor.start();
	}

	public static synchronized void detener() {
		servidor.stop(0);
	}

	/** Directorio de servicios: clave=url, cada servicio JSON también cifrado */
	private static String directorio() {
		StringBuilder sb = new StringBuilder();
		for (String[] servicio : SERVICIOS) {
			sb.append(servicio[0]).append('=').append(base).append(servicio[1]).append('\n');
			sb.append(servicio[0]).append("cifrado=").append(base).append("/cifrado").append(servicio[1]).append('\n');
		}
		sb.append("incidentesxml=").append(base).append("/incidentes.xml\n");
		return sb.toString();
	}

	private static void atender(HttpExchange ex) throws IOException {
		String ruta = ex.getRequestURI().getPath();
		boolean cifrado = ruta.startsWith("/cifrado/");
		if (cifrado) {
			ruta = ruta.substring("/cifrado".length());
		}
		Map<String, String> params = parametros(ex.getRequestURI().getRawQuery(), cifrado);
		String token = ex.getRequestHeaders().getFirst("OAuth_Token");
		if (token == null) {
			token = params.get("OAuth_Token");
		}
		String conexion = "Desarrollo".equals(ex.getRequestHeaders().getFirst("Tipo_Conexion")) ? "Desarrollo" : "Produccion";
		String servicio = ex.getRequestMethod() + " " + ruta;
		try {
			if (!tokenAutorizado.equals(token)) {
				throw new IllegalArgumentException("Token no autorizado");
			}
			synchronized (ServidorOrgSistemas.class) {
				List<Map<String, Object>> lista = datos.get(conexion);
				if (servicio.equals("GET /incidentes.xml")) {
					responder(ex, 200, "application/xml", xml(filtrar(lista, params)));
				} else if (servicio.equals("GET /incidente") || servicio.equals("GET /incidentes/total")) {
					// Servicios de un solo texto: cifrados, se cifra solo el valor de "object"
					Object valor = servicio.equals("GET /incidente") ? registrar(lista, params, conexion) : filtrar(lista, params).size();
					responder(ex, 200, "application/json", valor(cifrado ? RSAUdeA.encripta(String.valueOf(valor), clave) : valor).toString());
				} else {
					String cuerpo = json(servicio, lista, params).toString();
					responder(ex, 200, "application/json", cifrado ? RSAUdeA.encripta(cuerpo, clave) : cuerpo);
				}
			}
		} catch (IllegalArgumentException e) {
			responder(ex, 200, "application/json", valor("Error: " + e.getMessage()).toString());
		} catch (UnsupportedOperationException e) {
			responder(ex, 404, "text/plain", "Servicio no encontrado: " + servicio);
		}
	}

	/** Respuesta de los servicios que se cifran completos */
	private static JSONObject json(String servicio, List<Map<String, Object>> lista, Map<String, String> params) {
		if (servicio.equals("GET /incidentes")) {
			return lista(filtrar(lista, params));
		} else if (servicio.equals("PUT /incidentes")) {
			return valor(String.valueOf(agregar(lista, params).get("id")));
		} else if (servicio.equals("PUT /incidentes/registro")) {
			List<Map<String, Object>> registro = new ArrayList<Map<String, Object>>();
			registro.add(agregar(lista, params));
			return lista(registro);
		} else if (servicio.equals("POST /incidentes")) {
			Map<String, Object> incidente = existente(lista, params.get("id"));
			for (String campo : CAMPOS) {
				if (params.containsKey(campo)) {
					incidente.put(campo, params.get(campo));
				}
			}
			return valor("Incidente " + incidente.get("id") + " actualizado");
		} else if (servicio.equals("DELETE /incidentes")) {
			lista.remove(existente(lista, params.get("id")));
			return valor("Incidente " + params.get("id") + " eliminado");
		} else if (servicio.equals("GET /incidentes/existe")) {
			return valor(buscar(lista, params.get("id")) != null);
		} else if (servicio.equals("GET /incidentes/promedio")) {
			// Incidentes por aplicación
			List<Map<String, Object>> filtrada = filtrar(lista, params);
			HashSet<Object> aplicaciones = new HashSet<Object>();
			for (Map<String, Object> incidente : filtrada) {
				aplicaciones.add(incidente.get("aplicacion"));
			}
			return valor(aplicaciones.isEmpty() ? 0.0 : (double) filtrada.size() / aplicaciones.size());
		}
		throw new UnsupportedOperationException(servicio);
	}

	private static Map<String, String> parametros(String query, boolean cifrado) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String par : query.split("&")) {
				int igual = par.indexOf('=');
				String nombre = URLDecoder.decode(igual < 0 ? par : par.substring(0, igual), "UTF-8");
				String valor = igual < 0 ? "" : URLDecoder.decode(par.substring(igual + 1), "UTF-8");
				// RSAUdeA rellena con espacios hasta un múltiplo de 3 caracteres
				params.put(nombre, cifrado && !valor.isEmpty() ? RSAUdeA.descifra(valor, clave).trim() : valor);
			}
		}
		return params;
	}

	private static List<Map<String, Object>> filtrar(List<Map<String, Object>> lista, Map<String, String> params) {
		List<Map<String, Object>> filtrada = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> incidente : lista) {
			boolean incluir = true;
			for (String campo : CAMPOS) {
				incluir = incluir && (!params.containsKey(campo) || params.get(campo).equals(incidente.get(campo)));
			}
			if (incluir) {
				filtrada.add(incidente);
			}
		}
		return filtrada;
	}

	private static Map<String, Object> buscar(List<Map<String, Object>> lista, String id) {
		for (Map<String, Object> incidente : lista) {
			if (String.valueOf(incidente.get("id")).equals(id)) {
				return incidente;
			}
		}
		return null;
	}

	private static Map<String, Object> existente(List<Map<String, Object>> lista, String id) {
		Map<String, Object> incidente = buscar(lista, id);
		if (incidente == null) {
			throw new IllegalArgumentException("No existe el incidente " + id);
		}
		return incidente;
	}

	private static Map<String, Object> agregar(List<Map<String, Object>> lista, Map<String, String> params) {
		Map<String, Object> incidente = new LinkedHashMap<String, Object>();
		incidente.put("id", siguienteId++);
		for (String campo : CAMPOS) {
			incidente.put(campo, params.containsKey(campo) ? params.get(campo) : "");
		}
		incidente.put("fecha", new Date());
		lista.add(incidente);
		return incidente;
	}

	private static String registrar(List<Map<String, Object>> lista, Map<String, String> params, String conexion) {
		Map<String, Object> incidente = agregar(lista, params);
		System.out.println("Incidente " + incidente.get("id") + " (" + conexion + ") " + incidente.get("tipo") + " en "
				+ incidente.get("aplicacion") + "/" + incidente.get("modulo") + " url=" + incidente.get("url") + " usuario="
				+ incidente.get("usuario") + " ip=" + incidente.get("ip") + " parametros=" + incidente.get("parametros"));
		return "Incidente " + incidente.get("id") + " registrado";
	}

	private static JSONObject valor(Object valor) {
		return new JSONObject().element("object", valor);
	}

	/** Lista con los tipos de sus atributos, como la leen OrgSistemasWSRequest.parse */
	private static JSONObject lista(List<Map<String, Object>> incidentes) {
		JSONArray atributos = new JSONArray();
		JSONArray objetos = new JSONArray();
		for (String campo : new String[] { "id", "fecha" }) {
			atributos.add(new JSONObject().element("attributeName", campo).element("attributeType",
					campo.equals("id") ? "java.lang.Integer" : "java.util.Date"));
		}
		for (String campo : CAMPOS) {
			atributos.add(new JSONObject().element("attributeName", campo).element("attributeType", "java.util.String"));
		}
		for (Map<String, Object> incidente : incidentes) {
			JSONObject objeto = new JSONObject();
			for (Map.Entry<String, Object> campo : incidente.entrySet()) {
				objeto.element(campo.getKey(), texto(campo.getValue(), "d MMM yyyy HH:mm:ss 'GMT'"));
			}
			objetos.add(objeto);
		}
		return new JSONObject().element("attributes", atributos).element("object", objetos);
	}

	private static String xml(List<Map<String, Object>> incidentes) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><incidentes>");
		for (Map<String, Object> incidente : incidentes) {
			sb.append("<incidente>");
			for (Map.Entry<String, Object> campo : incidente.entrySet()) {
				String valor = String.valueOf(texto(campo.getValue(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
				sb.append('<').append(campo.getKey()).append('>')
						.append(valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
						.append("</").append(campo.getKey()).append('>');
			}
			sb.append("</incidente>");
		}
		return sb.append("</incidentes>").toString();
	}

	/** Las fechas van como texto en UTC con el formato dado */
	private static Object texto(Object valor, String formato) {
		if (valor instanceof Date) {
			SimpleDateFormat sdf = new SimpleDateFormat(formato, Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			return sdf.format((Date) valor);
		}
		return valor;
	}

	private static void responder(HttpExchange ex, int estado, String tipo, String cuerpo) throws IOException {
		byte[] bytes = cuerpo.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", tipo + "; charset=UTF-8");
		ex.sendResponseHeaders(estado, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}
}
