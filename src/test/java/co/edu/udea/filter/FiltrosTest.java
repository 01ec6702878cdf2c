/*
 * Runs CSRFFilter and RefererFilter inside an embedded Jetty server, set up once for the class. A
 * first filter stores an Integer request attribute, and a servlet at the end prints the session's
 * "token" attribute, so each response body is the token the next request must send.
 * ServidorOrgSistemas is started first, because the tests count the incidents the filters are
 * expected to record by querying its "totalincidentes" service through
 * OrgSistemasWebServiceClient. sesion opens inicio.jsp to get a session cookie and the first
 * token, and protegida then asks for protegida.jsp with that cookie, a token and a Referer. The
 * last test calls init directly with proxy configurations that lack one context parameter.
 */
package co.edu.udea.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import co.edu.udea.registroIncidente.OrgSistemasSecurityProperties;
import co.edu.udea.stubs.ServidorOrgSistemas;
import co.edu.udea.wsClient.OrgSistemasWebServiceClient;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.EnumSet;
import java.util.Scanner;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Los filtros en Jetty configurados como en ejemplo/WEB-INF/web.xml
 */
public class FiltrosTest {

	private static Server jetty;
	private static String base;

	@BeforeClass
	public static void iniciar() throws Exception {
		ServidorOrgSistemas.iniciar();
		// Port 0 lets the system choose a free port; the real port is read back from the first
		// connector after start to build base.
		jetty = new Server(0);
		// SESSIONS turns on HTTP sessions, which the servlet reads the token from.
		ServletContextHandler contexto = new ServletContextHandler(ServletContextHandler.SESSIONS);
		contexto.setContextPath("/ejemplo");
		contexto.setInitParameter("app-name", "ejemplo");
		contexto.setInitParameter("module-name", "filtros");
		contexto.setInitParameter("registrar_incidente", "S");
		// La aplicación deja en la petición un atributo que no es texto
		contexto.addFilter(new FilterHolder(new Filter() {
			public void init(FilterConfig config) {
			}
			public void doFilter(ServletRequest req, ServletResponse resp, FilterChain cadena) throws IOException, ServletException {
				req.setAttribute("intentos", 1);
				cadena.doFilter(req, resp);
			}
			public void destroy() {
			}
		}), "/*", EnumSet.of(DispatcherType.REQUEST));
		// The referer filter guards only protegida.jsp. urls-permited names one host accepted
		// besides the application's own, as refererDelMismoHostODePermitido checks.
		FilterHolder referer = new FilterHolder(RefererFilter.class);
		referer.setInitParameter("urls-permited", "portal.ejemplo.org");
		contexto.addFilter(referer, "/protegida.jsp", EnumSet.of(DispatcherType.REQUEST));
		// The CSRF filter covers every path. The tests expect error.jsp to need no token,
		// inicio.jsp to be served without validation while still getting a token, and a wrong
		// token to redirect to error-page.
		FilterHolder csrf = new FilterHolder(CSRFFilter.class);
		csrf.setInitParameter("exclude-resources", "error.jsp");
		csrf.setInitParameter("exclude-validation", "inicio.jsp");
		csrf.setInitParameter("error-page", "error.jsp");
		contexto.addFilter(csrf, "/*", EnumSet.of(DispatcherType.REQUEST));
		// Cada página muestra el token de la sesión
		contexto.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
				// A falla parameter makes the page throw, so errorDeLaPaginaLlegaAlServidor can
				// check that the exception passes through the filters as a 500.
				if (req.getParameter("falla") != null) {
					throw new ServletException("Falla de la página");
				}
				// Prints the text "null" when the session has no token, which is what the
				// error.jsp check expects.
				resp.getWriter().print(req.getSession().getAttribute("token"));
			}
		}), "/*");
		jetty.setHandler(contexto);
		jetty.start();
		base = "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/ejemplo/";
	}

	@AfterClass
	public static void detener() throws Exception {
		// Jetty is stopped before the web service server, the reverse of the start order.
		jetty.stop();
		ServidorOrgSistemas.detener();
	}

	/**
	 * Redirects are not followed, so the tests can assert the 302 and its Location header. The
	 * Cookie header is always set, even when it is empty.
	 */
	private static HttpURLConnection pedir(String pagina, String cookie, String referer) throws IOException {
		HttpURLConnection conexion = (HttpURLConnection) new URL(base + pagina).openConnection();
		conexion.setInstanceFollowRedirects(false);
		conexion.setRequestProperty("Cookie", cookie);
		if (referer != null) {
			conexion.setRequestProperty("Referer", referer);
		}
		return conexion;
	}

	private static String leer(HttpURLConnection conexion) throws IOException {
		assertEquals(200, conexion.getResponseCode());
		// leer fails unless the status is 200. The "\\A" delimiter makes next() return the whole
		// body as one token.
		return new Scanner(conexion.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	private static HttpURLConnection protegida(String cookie, String token, String referer) throws IOException {
		// A null token leaves tokenRequest out entirely; any other token is URL-encoded.
		return pedir("protegida.jsp" + (token == null ? "" : "?tokenRequest=" + URLEncoder.encode(token, "UTF-8")), cookie, referer);
	}

	/** Abre la página de inicio y deja en la cookie la sesión y el usuario */
	private static String[] sesion(String usuario) throws IOException {
		// The userName cookie is sent before any session exists. The first name=value pair of the
		// server's Set-Cookie, the text before ';', is then joined with it for later requests.
		HttpURLConnection inicio = pedir("inicio.jsp", "userName=" + usuario, null);
		String token = leer(inicio);
		String cookie = inicio.getHeaderField("Set-Cookie").split(";")[0] + "; userName=" + usuario;
		return new String[] { cookie, token };
	}

	/**
	 * Filters totalincidentes by usuario and tipo. Each test uses its own user name, so counts do
	 * not mix in the server that all tests share.
	 */
	private static long incidentes(String usuario, String tipo) throws Throwable {
		OrgSistemasWebServiceClient cliente = new OrgSistemasWebServiceClient();
		cliente.addParam("usuario", usuario);
		cliente.addParam("tipo", tipo);
		return cliente.obtenerLong("totalincidentes", new OrgSistemasSecurityProperties().getConsumerToken());
	}

	@Test
	public void csrfPideElTokenDeLaSesion() throws Throwable {
		String[] sesion = sesion("csrf");
		// A length over 13 rules out a bare millisecond timestamp, the value GenerateTokenTest
		// shows a token starts with.
		assertTrue(sesion[1].length() > 13);
		String mismoHost = base + "inicio.jsp";
		String nuevo = leer(protegida(sesion[0], sesion[1], mismoHost));
		// A request that passes validation is expected to replace the session token, so the old
		// token is not reused.
		assertNotEquals(sesion[1], nuevo);

		HttpURLConnection errado = protegida(sesion[0], "otro", mismoHost);
		assertEquals(302, errado.getResponseCode());
		assertEquals(base + "error.jsp", errado.getHeaderField("Location"));
		// The wrong token and the missing token both redirect, which gives the two TOKEN incidents
		// counted next.
		assertEquals(302, protegida(sesion[0], null, mismoHost).getResponseCode());
		assertEquals(2, incidentes("csrf", "TOKEN"));

		assertEquals("null", leer(pedir("error.jsp", "", null)));
	}

	@Test
	public void refererDelMismoHostODePermitido() throws Throwable {
		String[] sesion = sesion("referer");
		// A Referer on the same host as base is accepted. Each returned token is passed to the
		// next request because every valid request replaces it.
		String token = leer(protegida(sesion[0], sesion[1], base + "inicio.jsp"));
		token = leer(protegida(sesion[0], token, "https://portal.ejemplo.org/menu"));

		String paginaError = new OrgSistemasSecurityProperties().getErrorPage();
		// A foreign host and a missing Referer are both expected to redirect to the library's
		// configured error page, not to the CSRF error-page, and to record two REFERENCIA
		// incidents.
		HttpURLConnection otroHost = protegida(sesion[0], token, "http://otro.ejemplo.net/");
		assertEquals(302, otroHost.getResponseCode());
		assertEquals(paginaError, otroHost.getHeaderField("Location"));
		assertEquals(paginaError, protegida(sesion[0], token, null).getHeaderField("Location"));
		assertEquals(2, incidentes("referer", "REFERENCIA"));
	}

	@Test
	public void errorDeLaPaginaLlegaAlServidor() throws IOException {
		String[] sesion = sesion("falla");
		// With base as Referer and a valid token, the request passes both filters, so the 500
		// comes from the servlet's exception.
		assertEquals(500, pedir("protegida.jsp?falla=1&tokenRequest=" + URLEncoder.encode(sesion[1], "UTF-8"), sesion[0], base).getResponseCode());
		assertEquals(500, pedir("inicio.jsp?falla=1", sesion[0], null).getResponseCode());
	}

	private static FilterConfig configuracion(final String app, final String modulo) {
		// The ServletContext proxy answers any call by its first argument: app for "app-name",
		// modulo for "module-name" and null otherwise. The FilterConfig proxy returns that context
		// from getServletContext and null from every other method.
		final ServletContext contexto = (ServletContext) Proxy.newProxyInstance(FiltrosTest.class.getClassLoader(),
				new Class[] { ServletContext.class },
				(proxy, metodo, args) -> "app-name".equals(args[0]) ? app : "module-name".equals(args[0]) ? modulo : null);
		return (FilterConfig) Proxy.newProxyInstance(FiltrosTest.class.getClassLoader(), new Class[] { FilterConfig.class },
				(proxy, metodo, args) -> metodo.getName().equals("getServletContext") ? contexto : null);
	}

	@Test
	public void initSinAppNameOSinModuleName() {
		for (Filter filtro : new Filter[] { new CSRFFilter(), new RefererFilter() }) {
			// Each row holds the app value, the module value and the parameter name the exception
			// message must contain.
			for (String[] faltante : new String[][] { { null, "filtros", "app-name" }, { "ejemplo", null, "module-name" } }) {
				try {
					filtro.init(configuracion(faltante[0], faltante[1]));
					// fail() throws AssertionError, not ServletException, so the catch below does
					// not hide a missing exception.
					fail();
				} catch (ServletException e) {
					assertTrue(e.getMessage().contains(faltante[2]));
				}
			}
		}
	}
}
