/*
 * Checks Incidente.registrarIncidente against ServidorOrgSistemas. An incident read back through
 * the client must match the returned message and the fields sent, and with no server running the
 * method must return an error text instead of throwing.
 */
package co.edu.udea.registroIncidente;

import static org.junit.Assert.assertEquals;

import co.edu.udea.stubs.ServidorOrgSistemas;
import co.edu.udea.wsClient.OrgSistemasWebServiceClient;
import co.edu.udea.wsClient.dto.OrgSistemasWSRequestObject;

import org.junit.Test;

public class IncidenteTest {

	@Test
	public void registraUnIncidenteQueLaListaMuestra() throws Throwable {
		ServidorOrgSistemas.iniciar();
		try {
			String respuesta = new Incidente().registrarIncidente("app", "modulo", "localhost/app/pagina", "a:1,",
					"usuarioIncidente", "127.0.0.1", Incidente.Tipos.SUPLANTACION, "razón");
			OrgSistemasWebServiceClient cliente = new OrgSistemasWebServiceClient();
			cliente.addParam("usuario", "usuarioIncidente");
			OrgSistemasWSRequestObject incidente = cliente.obtener("incidentes", new OrgSistemasSecurityProperties().getConsumerToken())
					.getValues().get(0);
			assertEquals("Incidente " + incidente.get("id") + " registrado", respuesta);
			assertEquals("SUPLANTACION", incidente.get("tipo"));
			// The expected text shows the given parameters followed by "tipo:" with the type name,
			// then a space and the reason.
			assertEquals("a:1,tipo:SUPLANTACION razón", incidente.get("parametros"));
			assertEquals("127.0.0.1", incidente.get("ip"));
		} finally {
			ServidorOrgSistemas.detener();
		}
	}

	@Test
	public void sinServidorDevuelveError() {
		// ServidorOrgSistemas is not started in this test, so the connection fails.
		assertEquals("Error conectando el servicio web", new Incidente().registrarIncidente("app", "modulo", "url", "",
				"usuario", "127.0.0.1", Incidente.Tipos.TOKEN, "razón"));
	}
}
