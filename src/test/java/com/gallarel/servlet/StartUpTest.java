package com.gallarel.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

/**
 * The program's start: the web application of src/main/webapp in Jetty, against the database of
 * the settings file. FormStartUpServlet.init must run to its end (it starts the notify thread last)
 * and the running program must answer a request.
 */
public class StartUpTest {

	@Test
	public void programStartsAndAnswers() throws Exception {
		Server server = new Server(0);
		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		context.setParentLoaderPriority(true);
		context.setThrowUnavailableOnStartupException(true);
		server.setHandler(context);
		server.start();
		try {
			FormStartUpServlet startUp = (FormStartUpServlet) context.getServletHandler()
					.getServlet("FormStartUpServlet").getServlet();
			assertNotNull("FormStartUpServlet.init did not run to its end", startUp.thread);

			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port
					+ "/FormStartUpServlet").openConnection();
			assertEquals(404, connection.getResponseCode());
		} finally {
			server.stop();
		}
	}
}
