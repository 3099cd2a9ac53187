package com.gallarel.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.servlet.Servlet;

import net.sf.json.JSONObject;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program as its start joins it: the web application of src/main/webapp in Jetty, against the
 * database of the settings file, and one request a job through web.xml and struts.xml.
 */
public class ProgramTest {
	private static Server server;
	private static WebAppContext context;
	private static String base;
	private static CookieHandler cookiesBefore;

	@BeforeClass
	public static void start() throws Exception {
		server = new Server(0);
		context = new WebAppContext("src/main/webapp", "/");
		context.setParentLoaderPriority(true);
		context.setThrowUnavailableOnStartupException(true);
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		cookiesBefore = CookieHandler.getDefault();
		CookieHandler.setDefault(new CookieManager());
	}

	@AfterClass
	public static void stop() throws Exception {
		CookieHandler.setDefault(cookiesBefore);
		server.stop();
	}

	@Test
	public void startUpRunsToItsEnd() throws Exception {
		Servlet startUp = context.getServletHandler().getServlet("FormStartUpServlet").getServlet();
		while (startUp instanceof ServletHolder.Wrapper) {
			startUp = ((ServletHolder.Wrapper) startUp).getWrapped();
		}
		// init starts the notify thread as its last step
		assertNotNull("FormStartUpServlet.init did not run to its end", ((FormStartUpServlet) startUp).thread);
	}

	@Test
	public void logOnGivesTheSessionItsExecutionService() throws Exception {
		CookieHandler.setDefault(new CookieManager());
		assertEquals("", request("/calendar/calendar_h5GetBusinessCalendars.action", null).trim());
		// the log-on forwards to a page that is not in the repository; the session is what counts
		request("/logon/logon_logon.action?logonName=admin&password=admin", null);
		String calendars = request("/calendar/calendar_h5GetBusinessCalendars.action", null);
		assertTrue(calendars, calendars.startsWith("{\"rows\":["));
	}

	@Test
	public void flowServiceHandsOutATokenAndAnswersWithIt() throws Exception {
		JSONObject token = JSONObject.fromObject(request("/flowService", "command=getToken&data="
				+ URLEncoder.encode("{\"logonName\":\"admin\",\"password\":\"admin\"}", "UTF-8")));
		assertEquals("success", token.getString("result"));
		JSONObject count = JSONObject.fromObject(request("/flowService", "command=getReadyTaskCount&data={}&token="
				+ token.getString("data")));
		assertEquals(count.toString(), "success", count.getString("result"));
		assertTrue(count.getString("data").matches("\\d+"));
	}

	@Test
	public void soapFlowServiceIsPublished() throws Exception {
		String wsdl = request("/services/wsFlowService?wsdl", null);
		assertTrue(wsdl, wsdl.contains("getFlowInfo") && wsdl.contains("urn:wsFlowService"));
	}

	private static String request(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; in != null && (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		return body.toString("UTF-8");
	}
}
