/*
 * Sends mail through CorreoAdmin's singleton to an in-memory GreenMail SMTP server on its test
 * port, started once for the class. The tests then read the received messages back to check the
 * recipient, the HTML body, the attachment and the login.
 */
package co.edu.udea.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.AddressException;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

public class CorreoAdminTest {

	private static GreenMail servidor;

	@BeforeClass
	public static void iniciar() {
		servidor = new GreenMail(ServerSetupTest.SMTP);
		servidor.start();
	}

	@AfterClass
	public static void detener() {
		servidor.stop();
	}

	/**
	 * Messages pile up in the shared server across tests, so recibido finds them by subject rather
	 * than by position. It throws an AssertionError when no message matches.
	 */
	private static MimeMessage recibido(String asunto) throws Exception {
		for (MimeMessage mensaje : servidor.getReceivedMessages()) {
			if (asunto.equals(mensaje.getSubject())) {
				return mensaje;
			}
		}
		throw new AssertionError("No llegó el mensaje " + asunto);
	}

	@Test
	public void enviarEntregaElMensajeConSuAdjunto() throws Exception {
		File adjunto = File.createTempFile("informe", ".txt");
		Files.write(adjunto.toPath(), "contenido del informe".getBytes("UTF-8"));
		assertTrue(CorreoAdmin.getInstance().enviar("destino@localhost", "Informe", "<p>Cuerpo del correo</p>",
				"backend@localhost", Arrays.asList(adjunto)));
		MimeMessage mensaje = recibido("Informe");
		assertEquals("destino@localhost", mensaje.getRecipients(Message.RecipientType.TO)[0].toString());
		Multipart partes = (Multipart) mensaje.getContent();
		// The HTML body is the first part and the attachment the second, named after the temporary
		// file.
		assertEquals("<p>Cuerpo del correo</p>", GreenMailUtil.getBody(partes.getBodyPart(0)));
		assertTrue(partes.getBodyPart(0).isMimeType("text/html"));
		assertEquals(adjunto.getName(), partes.getBodyPart(1).getFileName());
		assertEquals("contenido del informe", partes.getBodyPart(1).getContent());
	}

	@Test
	public void enviarAutenticadoIniciaSesionConLaClaveDeLaConfiguracion() throws Exception {
		// The password set here differs from the one the library sends, so the first send must
		// fail. Setting it back to "clave-correo" must make the second send succeed.
		servidor.setUser("backend@localhost", "backend", "otra-clave");
		assertFalse(CorreoAdmin.getInstance().enviarAutenticado("destino@localhost", "Rechazado", "Cuerpo",
				"backend@localhost", null));
		servidor.setUser("backend@localhost", "backend", "clave-correo");
		assertTrue(CorreoAdmin.getInstance().enviarAutenticado("destino@localhost", "Autenticado", "Cuerpo",
				"backend@localhost", null));
		assertTrue(((Multipart) recibido("Autenticado").getContent()).getBodyPart(0).isMimeType("text/html"));
	}

	@Test
	public void destinoInvalido() {
		assertFalse(CorreoAdmin.getInstance().enviar("no es@una direccion@", "Asunto", "Cuerpo", "backend@localhost", null));
		// A failed send returns false and keeps its cause, available through getException.
		assertTrue(CorreoAdmin.getInstance().getException() instanceof AddressException);
	}
}
