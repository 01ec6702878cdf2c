/*
 * Feeds literal JSON to OrgSistemasWSRequest's static parsers. The attributes-plus-object form
 * becomes typed values, and an object list becomes beans with nested lists and dates. Single
 * "object" values are read as String, Integer, Long, boolean text and data, and a body that is not
 * JSON must raise OrgSistemasSecurityException.
 */
package co.edu.udea.wsClient.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import co.edu.udea.exception.OrgSistemasSecurityException;

import java.util.Date;
import java.util.List;

import org.junit.Test;

public class OrgSistemasWSRequestTest {

	public static class Hijo {
		private String nombre;
		public String getNombre() { return nombre; }
		public void setNombre(String nombre) { this.nombre = nombre; }
	}

	public static class Persona {
		private String nombre;
		private Date fecha;
		private List<Hijo> hijos;
		public String getNombre() { return nombre; }
		public void setNombre(String nombre) { this.nombre = nombre; }
		public Date getFecha() { return fecha; }
		public void setFecha(Date fecha) { this.fecha = fecha; }
		public List<Hijo> getHijos() { return hijos; }
		public void setHijos(List<Hijo> hijos) { this.hijos = hijos; }
	}

	@Test
	public void parseConAtributosTipados() throws OrgSistemasSecurityException {
		// The test expects an attribute type that names no class, java.util.String, to still give
		// the plain text value.
		OrgSistemasWSRequest r = OrgSistemasWSRequest.parse("{\"attributes\":["
				+ "{\"attributeName\":\"id\",\"attributeType\":\"java.lang.Integer\"},"
				+ "{\"attributeName\":\"nombre\",\"attributeType\":\"java.util.String\"}],"
				+ "\"object\":[{\"id\":3,\"nombre\":\"Ana\"},{\"id\":4,\"nombre\":\"Luis\"}]}");
		assertEquals("nombre", r.getAttributesName()[1].getAttributeName());
		assertEquals(2, r.getValues().size());
		assertEquals(Integer.valueOf(4), r.getValues().get(1).get("id"));
		assertEquals("Ana", r.getValues().get(0).get("nombre"));
	}

	@Test
	public void parseSinAtributosGuardaCadaEntradaEnValor() throws OrgSistemasSecurityException {
		// With an empty attributes list, each entry of "object" is kept whole, as JSON text, under
		// the key "valor".
		OrgSistemasWSRequest r = OrgSistemasWSRequest.parse("{\"attributes\":[],\"object\":[{\"a\":1}]}");
		assertEquals("{\"a\":1}", r.getValues().get(0).get("valor"));
	}

	@Test
	public void parseABeanConListaFechaYClaveDesconocida() throws OrgSistemasSecurityException {
		// "otro" has no property in Persona and must be skipped. fecha arrives as epoch
		// milliseconds, and hijos as nested objects typed through the generic List<Hijo>.
		List<Persona> lista = OrgSistemasWSRequest.parse("{\"object\":[{\"nombre\":\"Ana\",\"otro\":5,"
				+ "\"fecha\":1500000000000,\"hijos\":[{\"nombre\":\"Luis\"},{\"nombre\":\"Eva\"}]}]}", Persona.class);
		Persona p = lista.get(0);
		assertEquals("Ana", p.getNombre());
		assertEquals(new Date(1500000000000L), p.getFecha());
		assertEquals("Eva", p.getHijos().get(1).getNombre());
	}

	@SuppressWarnings("deprecation")
	@Test
	public void parseABeanConFechaEnTexto() throws OrgSistemasSecurityException {
		String fecha = "Sat, 12 Aug 1995 13:30:00 GMT";
		// Dates can also arrive as text in a form the Date(String) constructor reads, and that
		// deprecated constructor gives the expected value.
		List<Persona> lista = OrgSistemasWSRequest.parse("{\"object\":[{\"fecha\":\"" + fecha + "\"}]}", Persona.class);
		assertEquals(new Date(fecha), lista.get(0).getFecha());
	}

	@Test
	public void valoresSimples() throws OrgSistemasSecurityException {
		// parseString gives "" for an object that is not text, and parseLong gives -1 for text
		// that is not a number. parseBoolean returns the text "true", and a JSON null gives null
		// from parseData.
		assertEquals("x", OrgSistemasWSRequest.parseString("{\"object\":\"x\"}"));
		assertEquals("", OrgSistemasWSRequest.parseString("{\"object\":5}"));
		assertEquals(Integer.valueOf(5), OrgSistemasWSRequest.parseInteger("{\"object\":5}"));
		assertEquals(Long.valueOf(7), OrgSistemasWSRequest.parseLong("{\"object\":7}"));
		assertEquals(Long.valueOf(-1), OrgSistemasWSRequest.parseLong("{\"object\":\"siete\"}"));
		assertEquals("true", OrgSistemasWSRequest.parseBoolean("{\"object\":true}"));
		assertNull(OrgSistemasWSRequest.parseData("{\"object\":null}"));
	}

	@Test(expected = OrgSistemasSecurityException.class)
	public void respuestaQueNoEsJson() throws OrgSistemasSecurityException {
		OrgSistemasWSRequest.parse("no es json");
	}
}
