package co.edu.udea.exception;

import org.apache.log4j.Logger;

/**
 * Clase de exception que registra el mensaje y su fallo en un Log que se este usando
 */
public class OrgSistemasSecurityException extends Throwable {
    private Logger logger;

    public OrgSistemasSecurityException(String msj) {
        super(msj);
        logger = Logger.getLogger(getClass());
        logger.error(msj);
    }

    public OrgSistemasSecurityException(Throwable causa) {
        super(causa);
        logger = Logger.getLogger(getClass());
        logger.error(causa, causa);
    }

    public OrgSistemasSecurityException(String msj, Exception e) {
        super(msj, e);
        logger = Logger.getLogger(getClass());
        logger.error(msj, e);
    }
}
