/*
 * Allows a request only when its Referer header names the same host as its Host header, or a host
 * listed in the init parameter urls-permited. Otherwise, and whenever the Referer header is
 * absent, it records an incident and redirects to the error page. Both headers are reduced to a
 * bare host name before comparing, by dropping the scheme, any path and any port. init must run
 * first to load the permitted hosts, the error page and the incident settings; the application and
 * module names are shared statics.
 */
package co.edu.udea.filter;

import co.edu.udea.registroIncidente.Incidente;
import co.edu.udea.registroIncidente.OrgSistemasIncidenteException;
import co.edu.udea.registroIncidente.OrgSistemasSecurityProperties;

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

import org.apache.log4j.Logger;

/**
 * Filtro para la validacion de la referencia de la pagina llamada de forma que
 * sea posible conocer si fue llamada correctamente
 */
public class RefererFilter implements Filter {
    /**
     * Bare host names without scheme or port, since they are compared with the stripped referer by
     * exact equality.
     */
    private String[] urlsPermited;
    private String errorPage = new String("");
    /**
     * Static, so every instance of this class shares these names; each init call overwrites them
     * from the servlet context.
     */
    private static String nombre_App = "";
    private static String nombre_modulo = "";
    /**
     * False by default, so incidents are recorded only when the context parameter
     * registrar_incidente is "S".
     */
    boolean registraIncidente = false;
    /**
     * True when the error page came from the security properties; it is then redirected to as
     * given, without the context path.
     */
    private boolean externalPage = false;
    private Logger logger = Logger.getLogger(this.getClass());

    public RefererFilter() {
        super();
    }

    public void destroy() {
    }

    public void doFilter(ServletRequest p_request, ServletResponse p_response,
        FilterChain p_chain)
        throws IOException, ServletException {
        String referer = new String("");
        String host = new String("");
        boolean permited = true;
        String user = "No usuario";
        HttpServletRequest request = (HttpServletRequest) p_request;
        HttpServletResponse response = (HttpServletResponse) p_response;

        try {
            // URI relative to the context, without the leading slash, used only to recognise the
            // error page.
            String uri = request.getRequestURI().substring(request.getContextPath()
                                                                  .length() +
                    1);
            Cookie[] cookie = request.getCookies();

            if (cookie != null) {
                for (int i = 0; i < cookie.length; i++) {
                    if (cookie[i].getName().equals("userName")) {
                        user = cookie[i].getValue();
                    }
                }
            }

            referer = request.getHeader("referer");
            host = request.getHeader("host");

            // The error page is let through unchecked, so a redirect to it is not checked and
            // redirected again. The match only works for a relative error page, since the URI has
            // lost its context path.
            if (uri.equals(errorPage)) {
                p_chain.doFilter(request, response);

                return;
            }

            // Verifica si el referer es diferente a nulo
            if (referer != null) {
                // Elimina los indicadores http y https
                if (referer.startsWith("http://")) {
                    referer = referer.substring(7);
                } else if (referer.startsWith("https://")) {
                    referer = referer.substring(8);
                }

                // Elimina la ruta si tiene
                if (referer.indexOf("/") >= 0) {
                    referer = referer.substring(0, referer.indexOf("/"));
                }

                // Elimina el puerto si existe
                if (referer.indexOf(":") >= 0) {
                    referer = referer.substring(0, referer.indexOf(":"));
                }

                // Elimina el puerto si existe
                if (host.indexOf(":") >= 0) {
                    // Only the port is removed from the host, because the Host header carries no
                    // scheme or path.
                    host = host.substring(0, host.indexOf(":"));
                }

                // Compara el contenido del host con el contenido del referer
                if (!referer.equals(host)) {
                    // The same host always passes; a different host passes only if it equals one
                    // of the configured entries exactly, case included.
                    permited = false;

                    // En caso de no ser igual valida si es una página permitida
                    // para entrar
                    for (int i = 0; i < urlsPermited.length; i++) {
                        // With no urls-permited parameter the list holds one empty string, which
                        // no non-empty referer equals.
                        if (urlsPermited[i].equals(referer)) {
                            permited = true;

                            break;
                        }
                    }
                }

                // Si es invalida redirecciona a la página de error
                if (!permited) {
                    // The reason names both stripped hosts, so the incident shows exactly what was
                    // compared.
                    guardarIncidente(request, user,
                        "Página llamada desde una ubicación inválida: " +
                        referer + " el host actual es: " + host);

                    if (externalPage) {
                        response.sendRedirect(errorPage);
                    } else {
                        response.sendRedirect(request.getContextPath() + "/" +
                            errorPage);
                    }

                    // Returning without calling the chain ends the request after the redirect.
                    return;
                }

                // sino sigue el flujo normal
                p_chain.doFilter(request, response);
            } else {
                // A missing Referer header counts as invalid, so a page typed directly or opened
                // from a bookmark is redirected unless it is the error page.
                guardarIncidente(request, user,
                    "Página llamada con el referer nulo ");

                if (externalPage) {
                    response.sendRedirect(errorPage);
                } else {
                    response.sendRedirect(request.getContextPath() + "/" +
                        errorPage);
                }

                return;
            }
        } catch (Exception e) {
            // Any failure is logged and rethrown wrapped in a ServletException.
            logger.error(e);
            e.printStackTrace();
            throw new ServletException(e);
        }
    }

    /**
     * Same record layout as the token filter, with type REFERENCIA; errors are logged and
     * swallowed so the redirect still goes ahead.
     */
    public void guardarIncidente(HttpServletRequest request, String user,
        String razon) {
        try {
            String params = "";
            String url = "";
            String ip = "";
            String valor;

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
                    valor = String.valueOf(request.getAttribute(clave));
                    params = params + clave + ":" + valor + ",";
                }

                Incidente inc = new Incidente();
                inc.registrarIncidente(nombre_App, nombre_modulo, url, params,
                    user, ip, Incidente.Tipos.REFERENCIA, razon);
            }
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
        }
    }

    /**
     * Must run before doFilter, which relies on urlsPermited and errorPage set here.
     */
    public void init(FilterConfig p_config) throws ServletException {
        String urls = p_config.getInitParameter("urls-permited");

        if (urls != null) {
            // Split separa la cadena con el delimitador ","
            urlsPermited = urls.split(",");
        } else {
            // Agrega un elemento vacío en la variable
            urlsPermited = new String[] { "" };
        }

        // A value given here is relative to the context path. When it is absent, the page from
        // OrgSistemasSecurityProperties is used as an external URL, and failing to load it stops
        // the filter from starting.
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

        // A missing app-name or module-name aborts initialization, so incidents always carry both
        // names.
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

            // Any value other than "S" turns incident recording off; with no parameter the default
            // false stays.
            if (regIncidente != null) {
                registraIncidente = "S".equals(regIncidente);
            }
        }
    }
}
