/*
 * A checked exception that logs its message, or its cause with stack trace, through log4j as soon
 * as it is built.
 */
package co.edu.udea.registroIncidente;

import org.apache.log4j.Logger;

public class OrgSistemasIncidenteException extends Exception {
	private Logger			logger	= Logger.getLogger(getClass());

	public OrgSistemasIncidenteException(String mensaje) {
		super(mensaje);
		logger.error(mensaje);
	}

	public OrgSistemasIncidenteException(Throwable causa) {
		super(causa);
		logger.error(causa, causa);
	}
}
