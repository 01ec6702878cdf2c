/*
 * Guards each request with a per-session token. init reads the excluded prefixes, the error page
 * and the incident settings. doFilter strips the context path from the URI, skips excluded
 * prefixes and compares the request token with the session attribute "token"; on a mismatch it
 * records an incident and redirects to the error page. Every request that reaches the token stage,
 * whether validated or not, gets a fresh token in the session before the chain continues, so the
 * next page must send that new value back. The application and module names are shared statics set
 * by init.
 */
package co.edu.udea.filter;

import co.edu.udea.registroIncidente.Incidente;
import co.edu.udea.registroIncidente.OrgSistemasIncidenteException;
import co.edu.udea.registroIncidente.OrgSistemasSecurityProperties;
import co.edu.udea.util.GenerateToken;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Filtro para la validacion de los tokens enviados entre las paginas de forma
 * que se pueda validar si la página fue llamada de forma correcta
 */
public class CSRFFilter implements Filter {
    /**
     * Comma-separated URI prefixes from "exclude-resources" that bypass the filter completely, so
     * the session token is neither checked nor replaced.
     */
    private String[] resourceExcludes;
    /**
     * Prefixes from "exclude-validation" that skip the token comparison but still receive a new
     * token.
     */
    private String[] resourceExcludesValidation;
    private String errorPage = new String("");
    /**
     * Static, so every instance of this class shares these names; each init call overwrites them
     * with the context parameters app-name and module-name.
     */
    private static String nombre_App = "";
    private static String nombre_modulo = "";
    /**
     * Stays true unless the context parameter registrar_incidente is present with any value other
     * than "S".
     */
    private boolean registraIncidente = true;
    /**
     * True when the error page came from the security properties; it is then passed to
     * sendRedirect as given instead of being prefixed with the context path.
     */
    private boolean externalPage = false;
    private Logger logger = Logger.getLogger(this.getClass());

    public CSRFFilter() {
        super();
    }

    public void destroy() {
    }

    public void doFilter(ServletRequest p_request, ServletResponse p_response,
        FilterChain p_chain)
        throws IOException, ServletException {
        boolean exclude = false;
        boolean validate = true;
        String tokenRequest, tokenSession;
        String newToken = new String("");
        String uri = null;
        String user = "No usuario";
        HttpServletRequest request = (HttpServletRequest) p_request;
        HttpServletResponse response = (HttpServletResponse) p_response;
        HttpSession sesion = request.getSession(false);

        // Creating a missing session lets a token be stored for this request; a new session has no
        // token yet, so a validated URI fails with the expired-session reason.
        if (sesion == null) {
            sesion = request.getSession(true);
        }

        try {
            // The user for incident records is the value of the last cookie named userName, or "No
            // usuario" when there is none.
            Cookie[] cookie = request.getCookies();

            if (cookie != null) {
                for (int i = 0; i < cookie.length; i++) {
                    if (cookie[i].getName().equals("userName")) {
                        user = cookie[i].getValue();
                    }
                }
            }

            // Drops the context path and the slash after it, e.g. "/ctx/admin/list.jsp" with
            // context "/ctx" gives "admin/list.jsp", which is what the prefixes are matched
            // against.
            uri = request.getRequestURI().substring(request.getContextPath().length() +
                    1);

            // Paginas que no pasan por el filtro
            for (int i = 0; i < resourceExcludes.length; i++) {
                // Empty entries are skipped because every URI starts with the empty string. This
                // includes the single "" used when no parameter was given.
                if (!"".equals(resourceExcludes[i]) &&
                        uri.startsWith(resourceExcludes[i])) {
                    exclude = true;

                    break;
                }
            }

            // An empty relative URI, the context root with a trailing slash, passes through like
            // an excluded one and gets no new token.
            if (!exclude && !uri.equals("")) {
                // Paginas que no pasan por la validacion de token
                for (int i = 0; i < resourceExcludesValidation.length; i++) {
                    if (!"".equals(resourceExcludesValidation[i]) &&
                            uri.startsWith(resourceExcludesValidation[i])) {
                        validate = false;

                        break;
                    }
                }

                if (validate) {
                    tokenRequest = null;
                    String razon = "Tokens no coinciden";

                    // A token set as a request attribute, for example before a forward, takes
                    // precedence over the tokenRequest parameter.
                    if (request.getAttribute("tokenRequest") != null) {
                        tokenRequest = (String) request.getAttribute(
                                "tokenRequest");
                    } else {
                        tokenRequest = request.getParameter("tokenRequest");
                    }

                    tokenSession = (String) sesion.getAttribute("token");

                    if (tokenSession == null) {
                        razon = "Sesión caducada";
                    }

                    // Checked after the session check, so when both tokens are missing the
                    // recorded reason is the missing parameter.
                    if (tokenRequest == null) {
                        razon = "Parámetro tokenRequest no presente";
                    }

                    // Only the request token is trimmed; a null session token never equals a
                    // string, so an expired session always fails here.
                    if ((tokenRequest != null) &&
                            tokenRequest.trim().equals(tokenSession)) {
                    } else {
                        guardarIncidente(request, user, razon);

                        if (externalPage) {
                            response.sendRedirect(errorPage);
                        } else {
                            // A relative error page is resolved under the context path, e.g.
                            // "error.jsp" becomes "/ctx/error.jsp".
                            response.sendRedirect(request.getContextPath() +
                                "/" + errorPage);
                        }

                        // Returning without calling the chain ends the request here and leaves the
                        // session token unchanged.
                        return;
                    }
                }

                // Replacing the token on every request that gets this far means an earlier token
                // no longer matches afterwards; the 5 is passed to GenerateToken as is.
                newToken = GenerateToken.generateCSRFToken(sesion.getId(), 5);
                sesion.setAttribute("token", newToken);
                p_chain.doFilter(request, response);
            } else {
                p_chain.doFilter(request, response);
            }
        } catch (Exception e) {
            // Any failure, including one from sendRedirect, is logged and rethrown wrapped in a
            // ServletException.
            logger.error(e);
            e.printStackTrace();
            throw new ServletException(e);
        }
    }

    /**
     * Builds the incident from the Host header plus request URI, the remote address, and a
     * "key:value," list of all parameters followed by all attributes. The record goes to Incidente
     * with type TOKEN; any error is logged and swallowed so the redirect still happens.
     */
    public void guardarIncidente(HttpServletRequest request, String user,
        String razon) {
        try {
            String params = "";
            String url = "";
            String ip = "";
            String valor;

            System.out.println("Antes del if");

            if (registraIncidente) {
                url = request.getHeader("host") + request.getRequestURI();
                ip = request.getRemoteAddr();

                Enumeration e = request.getParameterNames();

                while (e.hasMoreElements()) {
                    String clave = e.nextElement().toString();
                    valor = request.getParameter(clave);
                    params = params + clave + ":" + valor + ",";
                }

                e = request.getAttributeNames();

                while (e.hasMoreElements()) {
                    String clave = e.nextElement().toString();
                    // String.valueOf turns a null attribute value into "null" instead of failing.
                    valor = String.valueOf(request.getAttribute(clave));
                    params = params + clave + ":" + valor + ",";
                }

                Incidente inc = new Incidente();
                inc.registrarIncidente(nombre_App, nombre_modulo, url, params,
                    user, ip, Incidente.Tipos.TOKEN, razon);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    /**
     * Must run before doFilter, which relies on the arrays and errorPage set here.
     */
    public void init(FilterConfig p_config) throws ServletException {
        String excludes = p_config.getInitParameter("exclude-resources");

        if (excludes != null) {
            resourceExcludes = excludes.split(",");
        } else {
            resourceExcludes = new String[] { "" };
        }

        excludes = p_config.getInitParameter("exclude-validation");

        if (excludes != null) {
            resourceExcludesValidation = excludes.split(",");
        } else {
            resourceExcludesValidation = new String[] { "" };
        }

        // A value given here is taken as relative to the context path. When it is absent, the page
        // from OrgSistemasSecurityProperties is used as an external URL, and failing to load it
        // stops the filter from starting.
        errorPage = p_config.getInitParameter("error-page");

        if (errorPage == null) {
            try {
                OrgSistemasSecurityProperties prop = new OrgSistemasSecurityProperties();
                errorPage = prop.getErrorPage();
                externalPage = true;
            } catch (OrgSistemasIncidenteException e) {
                throw new ServletException(
                    "Debe existir el parametro app-name en el web.xml de la aplicación");
            }
        }

        ServletContext sc = p_config.getServletContext();
        nombre_App = sc.getInitParameter("app-name");

        // A missing app-name or module-name aborts initialization, so the filter never runs
        // without incident metadata.
        if (nombre_App == null) {
            throw new ServletException(
                "Debe existir el parametro app-name en el web.xml de la aplicación");
        } else {
            nombre_modulo = sc.getInitParameter("module-name");

            if (nombre_modulo == null) {
                throw new ServletException(
                    "Debe existir el parametro module-name en el web.xml de la aplicación");
            }

            String regIncidente = sc.getInitParameter("registrar_incidente");

            if (regIncidente != null) {
                registraIncidente = "S".equals(regIncidente);
            }
        }
    }
}
