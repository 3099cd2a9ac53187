/*
 * Checks, against the one web application that RunningProgram starts for the whole test run, that
 * startup finishes, that calendar data needs a logged-on session, that the HTTP flow service hands
 * out a token and accepts it, and that the SOAP flow service publishes its WSDL. Every request
 * goes through RunningProgram.request, so all tests share its server and its default cookie jar.
 */
package com.gallarel.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URLEncoder;

import javax.servlet.Servlet;

import net.sf.json.JSONObject;

import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

/**
 * The program as its start joins it (RunningProgram): one request a job through web.xml and struts.xml.
 */
public class ProgramTest {

	@Test
	public void startUpRunsToItsEnd() throws Exception {
		Servlet startUp = RunningProgram.context().getServletHandler().getServlet("FormStartUpServlet").getServlet();
		// Jetty may hand back the servlet inside one or more ServletHolder.Wrapper layers, so it
		// is unwrapped down to the innermost one before the cast to FormStartUpServlet, which
		// would otherwise throw a ClassCastException.
		while (startUp instanceof ServletHolder.Wrapper) {
			startUp = ((ServletHolder.Wrapper) startUp).getWrapped();
		}
		// init starts the notify thread as its last step
		assertNotNull("FormStartUpServlet.init did not run to its end", ((FormStartUpServlet) startUp).thread);
	}

	@Test
	public void logOnGivesTheSessionItsExecutionService() throws Exception {
		RunningProgram.context();
		// A fresh CookieManager drops any session an earlier test left, so this first request goes
		// without a log-on and must answer with an empty body.
		CookieHandler.setDefault(new CookieManager());
		assertEquals("", request("/calendar/calendar_h5GetBusinessCalendars.action", null).trim());
		RunningProgram.logOn();
		String calendars = request("/calendar/calendar_h5GetBusinessCalendars.action", null);
		assertTrue(calendars, calendars.startsWith("{\"rows\":["));
	}

	@Test
	public void flowServiceHandsOutATokenAndAnswersWithIt() throws Exception {
		JSONObject token = JSONObject.fromObject(request("/flowService", "command=getToken&data="
				+ URLEncoder.encode("{\"logonName\":\"admin\",\"password\":\"admin\"}", "UTF-8")));
		assertEquals("success", token.getString("result"));
		// The token is the data field of the getToken answer, and the count command takes it as a
		// plain form field.
		JSONObject count = JSONObject.fromObject(request("/flowService", "command=getReadyTaskCount&data={}&token="
				+ token.getString("data")));
		assertEquals(count.toString(), "success", count.getString("result"));
		assertTrue(count.getString("data").matches("\\d+"));
	}

	@Test
	public void soapFlowServiceIsPublished() throws Exception {
		String wsdl = request("/flowService/wsFlowService?wsdl", null);
		assertTrue(wsdl, wsdl.contains("getFlowInfo") && wsdl.contains("urn:wsFlowService"));
	}

	private static String request(String path, String form) throws Exception {
		return RunningProgram.request(path, form);
	}
}
