/*
 * Exercises OrgSistemasWebServiceClient and the older WebServiceClient against
 * ServidorOrgSistemas, started once for the class, using the consumer token from
 * OrgSistemasSecurityProperties. Each test builds its own clients, adds parameters with addParam
 * and calls a service by its directory key. Incidents are saved under a user name unique to each
 * test, so results stay independent although all tests share the server's data. Reads cover values
 * typed by the attributes list, beans, XML, single values, the encrypted services and the split
 * between test and production data.
 */
package co.edu.udea.wsClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import co.edu.udea.exception.OrgSistemasSecurityException;
import co.edu.udea.ppt.OrgSistemasWSProperties;
import co.edu.udea.registroIncidente.OrgSistemasSecurityProperties;
import co.edu.udea.stubs.ServidorOrgSistemas;
import co.edu.udea.wsClient.dto.OrgSistemasWSRequest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.xml.bind.annotation.XmlRootElement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class OrgSistemasWebServiceClientTest {

	private static String token;

	/**
	 * Bean read by obtenerBean. It has no fields for url, aplicacion and the other incident keys,
	 * so the tests expect parsing to skip keys the bean lacks.
	 */
	public static class IncidenteWS {
		private Integer id;
		private String tipo;
		private String usuario;
		private Date fecha;
		public Integer getId() { return id; }
		public void setId(Integer id) { this.id = id; }
		public String getTipo() { return tipo; }
		public void setTipo(String tipo) { this.tipo = tipo; }
		public String getUsuario() { return usuario; }
		public void setUsuario(String usuario) { this.usuario = usuario; }
		public Date getFecha() { return fecha; }
		public void setFecha(Date fecha) { this.fecha = fecha; }
	}

	/**
	 * JAXB root for the incidentes.xml service; each <incidente> element becomes one IncidenteWS
	 * in the list.
	 */
	@XmlRootElement(name = "incidentes")
	public static class Incidentes {
		private List<IncidenteWS> incidente;
		public List<IncidenteWS> getIncidente() { return incidente; }
		public void setIncidente(List<IncidenteWS> incidente) { this.incidente = incidente; }
	}

	@BeforeClass
	public static void iniciar() throws Exception {
		ServidorOrgSistemas.iniciar();
		token = new OrgSistemasSecurityProperties().getConsumerToken();
	}

	@AfterClass
	public static void detener() {
		ServidorOrgSistemas.detener();
	}

	/** Guarda un incidente del usuario dado y devuelve su id */
	private static String guardar(OrgSistemasWebServiceClient cliente, String usuario, String aplicacion) throws OrgSistemasSecurityException {
		cliente.addParam("tipo", "TOKEN");
		cliente.addParam("usuario", usuario);
		cliente.addParam("aplicacion", aplicacion);
		// On PUT /incidentes ServidorOrgSistemas stores the incident and answers with its new id
		// as text in "object".
		return cliente.guardar("incidentes", token);
	}

	@Test
	public void obtenerLeeLosIncidentesConSusTipos() throws OrgSistemasSecurityException {
		// Rounded down to whole seconds because the server writes dates with second precision, so
		// the parsed date can be up to 999 ms before the real time.
		long antes = System.currentTimeMillis() / 1000 * 1000;
		String id = guardar(new OrgSistemasWebServiceClient(), "lectura", "app");
		OrgSistemasWebServiceClient lector = new OrgSistemasWebServiceClient();
		lector.addParam("usuario", "lectura");
		OrgSistemasWSRequest respuesta = lector.obtener("incidentes", token);
		// The server's attributes list declares id as java.lang.Integer and fecha as
		// java.util.Date, so the values come back as those types.
		assertEquals(Integer.valueOf(id), respuesta.getValues().get(0).get("id"));
		assertTrue(((Date) respuesta.getValues().get(0).get("fecha")).getTime() >= antes);
		IncidenteWS bean = lector.obtenerBean("incidentes", token, IncidenteWS.class).get(0);
		assertEquals(Integer.valueOf(id), bean.getId());
		assertEquals("TOKEN", bean.getTipo());
		assertTrue(bean.getFecha().getTime() >= antes);
	}

	@Test
	public void valoresSimples() throws OrgSistemasSecurityException {
		guardar(new OrgSistemasWebServiceClient(), "valores", "app1");
		guardar(new OrgSistemasWebServiceClient(), "valores", "app1");
		String id = guardar(new OrgSistemasWebServiceClient(), "valores", "app2");
		OrgSistemasWebServiceClient cliente = new OrgSistemasWebServiceClient();
		cliente.addParam("usuario", "valores");
		// Three incidents for "valores" in app1 and app2: the total is 3 through each typed
		// getter, and promedioincidentes is 3 incidents / 2 applications = 1.5.
		assertEquals("3", cliente.obtenerString("totalincidentes", token));
		assertEquals(Long.valueOf(3), cliente.obtenerLong("totalincidentes", token));
		assertEquals(Integer.valueOf(3), cliente.obtenerGenerico("totalincidentes", token));
		assertEquals(new BigDecimal("1.5"), cliente.obtenerBigDecimal("promedioincidentes", token));
		// existeincidente looks up only id; the server ignores the usuario parameter that is still
		// set.
		cliente.addParam("id", id);
		assertTrue(cliente.obtenerBoolean("existeincidente", token));
	}

	@Test
	public void guardarActualizarYEliminar() throws OrgSistemasSecurityException {
		OrgSistemasWebServiceClient nuevo = new OrgSistemasWebServiceClient();
		String id = guardar(nuevo, "ciclo", "app");
		// The same client still carries tipo, usuario and aplicacion, so registroincidente stores
		// a second incident and returns it as a one-item list, read here as a bean.
		assertEquals("ciclo", nuevo.guardar("registroincidente", token, IncidenteWS.class).getUsuario());

		OrgSistemasWebServiceClient cliente = new OrgSistemasWebServiceClient();
		cliente.addParam("id", id);
		cliente.addParam("tipo", "REFERENCIA");
		// The update changes only the fields sent, here tipo; the incident keeps its usuario, so
		// the reader below finds it by user and new type.
		assertEquals("Incidente " + id + " actualizado", cliente.actualizar("incidentes", token));
		OrgSistemasWebServiceClient lector = new OrgSistemasWebServiceClient();
		lector.addParam("usuario", "ciclo");
		lector.addParam("tipo", "REFERENCIA");
		assertEquals(Integer.valueOf(id), lector.obtenerBean("incidentes", token, IncidenteWS.class).get(0).getId());

		assertEquals("Incidente " + id + " eliminado", cliente.eliminar("incidentes", token));
		assertFalse(cliente.obtenerBoolean("existeincidente", token));
		try {
			cliente.eliminar("incidentes", token);
			fail();
		} catch (OrgSistemasSecurityException e) {
			// The server answers a missing id with "Error: " and the text in "object"; the client
			// is expected to throw OrgSistemasSecurityException with the text alone.
			assertEquals("No existe el incidente " + id, e.getMessage());
		}
	}

	@Test
	public void clienteCifradoLeeYEscribe() throws Exception, OrgSistemasSecurityException {
		Properties claves = new Properties();
		// The client key comes from the same properties file where the server reads its own key.
		// The *cifrado services decrypt the parameters and encrypt the responses with RSAUdeA.
		claves.load(ServidorOrgSistemas.class.getResourceAsStream("ServidorOrgSistemas.properties"));
		OrgSistemasWebServiceClient cliente = new OrgSistemasWebServiceClient(claves.getProperty("claveCliente"));
		cliente.addParam("usuario", "cifrado");
		String id = cliente.guardar("incidentescifrado", token);
		// totalincidentescifrado is a single-value service, where only the value of "object" is
		// encrypted.
		assertEquals(Long.valueOf(1), cliente.obtenerLong("totalincidentescifrado", token));
		IncidenteWS bean = cliente.obtenerBean("incidentescifrado", token, IncidenteWS.class).get(0);
		assertEquals(Integer.valueOf(id), bean.getId());
		assertEquals("cifrado", bean.getUsuario());
	}

	@Test
	public void datosDePruebasYProduccionSeparados() throws OrgSistemasSecurityException {
		// The server keeps separate lists chosen only by the Tipo_Conexion header, Desarrollo or
		// Produccion, so the two clients are expected to differ in that header.
		OrgSistemasWebServiceClient pruebas = new OrgSistemasWebServiceClient(true);
		guardar(pruebas, "conexion", "app");
		OrgSistemasWebServiceClient produccion = new OrgSistemasWebServiceClient(false);
		produccion.addParam("usuario", "conexion");
		assertEquals(Long.valueOf(0), produccion.obtenerLong("totalincidentes", token));
		assertEquals(Long.valueOf(1), pruebas.obtenerLong("totalincidentes", token));
	}

	@Test
	public void respuestaXmlEnUnaClase() throws OrgSistemasSecurityException {
		OrgSistemasWebServiceClient cliente = new OrgSistemasWebServiceClient();
		String id = guardar(cliente, "xml", "app");
		assertEquals(Integer.valueOf(id), cliente.obtenerXML("incidentesxml", token, Incidentes.class).getIncidente().get(0).getId());

		// The older client takes a full URL, read here from the directory properties, with the
		// query string added by hand.
		String url = new OrgSistemasWSProperties().getClave("incidentesxml") + "?usuario=xml";
		WebServiceClient anterior = new WebServiceClient(false);
		assertEquals("xml", anterior.conectar(url, token, Incidentes.class).getIncidente().get(0).getUsuario());
		PrintStream salida = System.out;
		ByteArrayOutputStream impreso = new ByteArrayOutputStream();
		// Standard output is captured to check that a token sent in the URL query is not printed.
		System.setOut(new PrintStream(impreso));
		try {
			assertEquals("xml", anterior.conectar(url + "&OAuth_Token=" + token, Incidentes.class).getIncidente().get(0).getUsuario());
		} finally {
			System.setOut(salida);
		}
		assertFalse(impreso.toString().contains(token));
	}

	@Test
	public void webServiceClientCodificaLosParametros() throws OrgSistemasSecurityException {
		// A space and an accented letter in the user name test that WebServiceClient URL-encodes
		// parameters. The server decodes with URLDecoder and matches usuario exactly, so a single
		// match shows the encoding.
		String id = guardar(new OrgSistemasWebServiceClient(), "Ana María", "app");
		WebServiceClient anterior = new WebServiceClient(false);
		anterior.addParam("usuario", "Ana María");
		List<IncidenteWS> lista = anterior.conectarBean("incidentes", token, IncidenteWS.class);
		assertEquals(1, lista.size());
		assertEquals(Integer.valueOf(id), lista.get(0).getId());
		assertEquals("Ana María", anterior.conectar("incidentes", token).getValues().get(0).get("usuario"));
	}

	@Test
	public void servicioDesconocido() {
		try {
			// "noexiste" is not a key in the directory ServidorOrgSistemas serves.
			new OrgSistemasWebServiceClient().obtenerString("noexiste", token);
			fail();
		} catch (OrgSistemasSecurityException e) {
			assertEquals("El servicio web solicitado no existe: noexiste", e.getMessage());
		}
	}
}
