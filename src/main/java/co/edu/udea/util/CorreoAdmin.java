/*
 * Sends HTML mail with optional file attachments through JavaMail. The constructor reads the SMTP
 * host, port, TLS flag, user, password and auth flag from the bundle co.edu.udea.util.util, copies
 * the non-empty ones into mail.smtp properties and builds the session from them. enviar sends
 * through that session as configured, while enviarAutenticado opens an smtp transport and logs in
 * with host, usuario and clave. Both return false on failure and keep the exception for
 * getException.
 */
package co.edu.udea.util;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

public class CorreoAdmin {
	private static String PROPIEDAD_HOST = "mail.host";
	private static String PROPIEDAD_TLS = "mail.tsl";
	private static String PROPIEDAD_PUERTO = "mail.puerto";
	private static String PROPIEDAD_USUARIO = "mail.usuario";
	private static String PROPIEDAD_CLAVE = "mail.clave";
	private static String PROPIEDAD_AUTENTICACION = "mail.autenticacion";
	private Logger     logger = Logger.getLogger(getClass());
	private String host = null;
	String tls = null;
	String puerto = null;
	String usuario = null;
	String clave = null;
	String autenticacion = null;
	private Properties props;
	private Session session;
	/**
	 * Holds the last failure of either send method. A later successful send does not clear it.
	 */
	private Exception exception;
	private static CorreoAdmin instance = null;
	
	/**
	 * The method is synchronized on the class, so concurrent first calls create only one shared
	 * instance. The constructor is still public, so other instances can exist.
	 */
	public static synchronized CorreoAdmin getInstance() {
		if (CorreoAdmin.instance == null) {
			CorreoAdmin.instance = new CorreoAdmin();
		}
		return CorreoAdmin.instance;
	}
	public CorreoAdmin(){
		// getString throws MissingResourceException if any of these six keys is absent, so all of
		// them must exist in the bundle. A key with an empty value only skips its mail.smtp
		// setting below.
		ResourceBundle bundle = ResourceBundle.getBundle("co.edu.udea.util.util");
		this.host = bundle.getString(PROPIEDAD_HOST);
		this.autenticacion = bundle.getString(PROPIEDAD_AUTENTICACION);
		this.puerto = bundle.getString(PROPIEDAD_PUERTO);
		this.tls = bundle.getString(PROPIEDAD_TLS);
		this.usuario = bundle.getString(PROPIEDAD_USUARIO);
		this.clave = bundle.getString(PROPIEDAD_CLAVE);
		
		// These are the live JVM system properties, so the settings below become visible to the
		// whole process.
		props = System.getProperties();
		if(!this.empty(host))props.put("mail.smtp.host",host);
		if(!this.empty(tls))props.setProperty("mail.smtp.starttls.enable",tls);
		if(!this.empty(puerto))props.setProperty("mail.smtp.port",puerto);
		logger.info(puerto);	
		if(!this.empty(usuario))props.setProperty("mail.smtp.user",usuario);
		if(!this.empty(autenticacion))props.setProperty("mail.smtp.auth",autenticacion);
		// getDefaultInstance returns the JVM-wide default session, so if one was created earlier,
		// that session and its properties are reused.
		session = Session.getDefaultInstance(props, null);
	}
	public synchronized boolean enviar(String destino, String asunto, String cuerpoHTML, String remitente, List<File> adjuntos) {
		boolean blnRetorno = true;
		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(remitente));
			message.setRecipients(Message.RecipientType.TO, destino);
			message.setSubject(asunto);
			MimeBodyPart texto = new MimeBodyPart();
			texto.setText(cuerpoHTML, null, "html");
			List<BodyPart> bp = new LinkedList<BodyPart>();
			// Attachment parts are built separately and added after the text part, so the HTML
			// body is always the first part. A null list sends the body alone.
			if (adjuntos != null) {
				for (int i = 0; i < adjuntos.size(); i++) {
					BodyPart adjunto = new MimeBodyPart();
					adjunto.setDataHandler(new DataHandler(new FileDataSource(adjuntos.get(i))));
					adjunto.setFileName(adjuntos.get(i).getName());
					bp.add(adjunto);
				}
			}
			MimeMultipart multiParte = new MimeMultipart();
			multiParte.addBodyPart(texto);
			for (Iterator<BodyPart> it = bp.iterator(); it.hasNext();) {
				BodyPart attach = it.next();
				multiParte.addBodyPart(attach);
			}
			message.setContent(multiParte);
		    // This connects using only the session's mail.smtp settings; the stored password is
		    // not passed on this path.
		    Transport.send(message, message.getAllRecipients());
		    System.out.println("Envio el correo");
			
		} catch (Exception e) {
			logger.error(e,e);
			exception = e;
			blnRetorno = false;
		}
		return blnRetorno;
	}
	public synchronized boolean enviarAutenticado(String destino, String asunto, String cuerpoHTML, String remitente, List<File> adjuntos) {
		boolean blnRetorno = true;
		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(remitente));
			message.setRecipients(Message.RecipientType.TO, destino);
			message.setSubject(asunto);
			MimeBodyPart texto = new MimeBodyPart();
			texto.setText(cuerpoHTML, null, "html");
			List<BodyPart> bp = new LinkedList<BodyPart>();
			if (adjuntos != null) {
				for (int i = 0; i < adjuntos.size(); i++) {
					BodyPart adjunto = new MimeBodyPart();
					adjunto.setDataHandler(new DataHandler(new FileDataSource(adjuntos.get(i))));
					adjunto.setFileName(adjuntos.get(i).getName());
					bp.add(adjunto);
				}
			}
			MimeMultipart multiParte = new MimeMultipart();
			multiParte.addBodyPart(texto);
			for (Iterator<BodyPart> it = bp.iterator(); it.hasNext();) {
				BodyPart attach = it.next();
				multiParte.addBodyPart(attach);
			}
			message.setContent(multiParte);
			
			Transport t = session.getTransport("smtp");
		    try {
		    	t.connect(host, usuario, clave);
		    	t.sendMessage(message, message.getAllRecipients());
		    } finally {
		    	t.close();
		    }
		} catch (Exception e) {
			logger.error(e,e);
			this.setException(e);
			blnRetorno = false;
		}
		return blnRetorno;
	}
	
	public synchronized Exception getException() {
		return this.exception;
	}
	public synchronized void setException(final Exception exception) {
		this.exception = exception;
	}
	/**
	 * Only null and the empty string count as empty, so a value of a single space would still be
	 * set.
	 */
	private boolean empty(Object objeto){
		if(objeto==null)return true;
		if(objeto instanceof String){
			return objeto.equals("");
		}
		return false;
	}
	
}
