package com.gallarel.servlet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

/**
 * The program's start: the web application of src/main/webapp in Jetty, against the database of
 * the settings file. FormStartUpServlet.init must run to its end (it starts the notify thread
 * last), and the running program must log a user on and answer an action of the console.
 */
public class StartUpTest {

	@Test
	public void programStartsLogsOnAndAnswers() throws Exception {
		Server server = new Server(0);
		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		context.setParentLoaderPriority(true);
		context.setThrowUnavailableOnStartupException(true);
		server.setHandler(context);
		server.start();
		CookieHandler before = CookieHandler.getDefault();
		CookieHandler.setDefault(new CookieManager());
		try {
			Servlet startUp = context.getServletHandler().getServlet("FormStartUpServlet").getServlet();
			while (startUp instanceof ServletHolder.Wrapper) {
				startUp = ((ServletHolder.Wrapper) startUp).getWrapped();
			}
			assertNotNull("FormStartUpServlet.init did not run to its end", ((FormStartUpServlet) startUp).thread);

			String base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			// the log-on forwards to a page that is not in the repository; the session is what counts
			get(base + "/logon/logon_logon.action?logonName=admin&password=admin");
			String calendars = get(base + "/calendar/calendar_h5GetBusinessCalendars.action");
			assertTrue(calendars, calendars.startsWith("{\"rows\":["));
		} finally {
			CookieHandler.setDefault(before);
			server.stop();
		}
	}

	private static String get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; in != null && (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
