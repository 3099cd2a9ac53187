package com.gallarel.servlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The program as its start joins it, for the tests: the web application of src/main/webapp (its JSPs
 * included) in one Jetty for the whole test run, against the database of the settings file, and
 * requests to it with one cookie jar (the session of the last log-on).
 */
public final class RunningProgram {
	private static WebAppContext context;
	private static String base;

	private RunningProgram() {
	}

	/** The running web application; started on first use and kept for the rest of the run. */
	public static synchronized WebAppContext context() throws Exception {
		if (context == null) {
			Server server = new Server(0);
			final WebAppContext webApp = new WebAppContext("src/main/webapp", "/");
			webApp.setParentLoaderPriority(true);
			webApp.setThrowUnavailableOnStartupException(true);
			// the tag libraries of the pages come from the jars of the test class path
			webApp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
					".*/jstl-[^/]*\\.jar$|.*/struts2-core-[^/]*\\.jar$");
			webApp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
			webApp.addBean(new AbstractLifeCycle() {
				@Override
				protected void doStart() throws Exception {
					new JettyJasperInitializer().onStartup(null, webApp.getServletContext());
				}
			}, true);
			server.setHandler(webApp);
			server.start();
			base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			CookieHandler.setDefault(new CookieManager());
			context = webApp;
		}
		return context;
	}

	/** Logs on as the seeded administrator in a new session. */
	public static String logOn() throws Exception {
		context();
		CookieHandler.setDefault(new CookieManager());
		return request("/logon/logon_logon.action?logonName=admin&password=admin", null);
	}

	/** A module of that code under the catalog root, added through the Html5 console; its uuid. */
	public static String addModule(String mid, String fields) throws Exception {
		request("/catalog/html5Catalog_addSubCatalogH5.action", "type=2&mid=" + mid + "&name=" + mid
				+ "&parentId=root&isPublic=1" + fields);
		return TestDatabase.value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + mid + "'");
	}

	/** A catalog of the root (name + "c") with a module in it (name + "m", its own fields), phase 3: the uuids of both. */
	public static String[] addCatalogAndModule(String name, String moduleFields) throws Exception {
		request("/catalog/html5Catalog_addSubCatalogH5.action",
				"type=1&mid=" + name + "c&name=" + name + "c&parentId=root&isPublic=1&phase=3&tenantId=default");
		String catalog = TestDatabase.value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + name + "c'");
		request("/catalog/html5Catalog_addSubCatalogH5.action", "type=2&mid=" + name + "m&name=" + name + "m"
				+ moduleFields + "&parentId=" + catalog + "&isPublic=1&phase=3&tenantId=default");
		return new String[] { catalog, TestDatabase.value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + name + "m'") };
	}

	/** GET of the path, or POST of the url-encoded form when one is given; the body of the answer. */
	/** A new business process template of the customize phase, opened in the flow designer of the implement phase: the designer's address. */
	public static String processDesigner(String pdid) throws Exception {
		for (String command : new String[] { "customize", "new", "implement" }) {
			request(command.equals("new") ? "/process/process_createProcessTmpl.action?processId=" + pdid : "/foundation/menu_forward.action?command="
					+ command, null);
		}
		String designer = "/FlowDesignerActionServlet?containerType=process&containerId=" + pdid + "&pdid=" + pdid + "&mode=flow&ptid="
				+ TestDatabase.value("select PACKAGE_TID from WF_TMPL_PACKAGE where PACKAGE_DID = '" + pdid + "'");
		request(designer + "&componentType=flow&command=loadDiagram&fromDB=true", null);
		return designer;
	}

	/** The link of a task of that flow record that the command (getReadyTasks, getCompletedTasks) of the flow service lists to the token's user. */
	public static String task(String token, String command, String mFlowBizId) throws Exception {
		JSONArray tasks = JSONObject.fromObject(request("/flowService", "command=" + command + "&token=" + token + "&data="
				+ URLEncoder.encode("{\"type\":\"pc\",\"num\":\"500\",\"startNum\":\"0\"}", "UTF-8"))).getJSONObject("data").getJSONArray("flowData");
		for (int i = 0; i < tasks.size(); i++) {
			String url = tasks.getJSONObject(i).getString("url");
			if (url.contains("mFlowBizId=" + mFlowBizId + "&")) {
				return url.replaceAll("^http://[^/]*", "");
			}
		}
		return null;
	}

	public static String request(String path, String form) throws Exception {
		context();
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		return body(connection).toString("UTF-8");
	}

	/** GET of the path, or the upload of a zip file as the multipart field "file" when one is given; the answer's bytes. */
	public static byte[] upload(String path, byte[] zip) throws Exception {
		context();
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		if (zip != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=zipboundary");
			OutputStream out = connection.getOutputStream();
			out.write(("--zipboundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"module.zip\"\r\n"
					+ "Content-Type: application/zip\r\n\r\n").getBytes("UTF-8"));
			out.write(zip);
			out.write("\r\n--zipboundary--\r\n".getBytes("UTF-8"));
			out.close();
		}
		return body(connection).toByteArray();
	}

	private static ByteArrayOutputStream body(HttpURLConnection connection) throws Exception {
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; in != null && (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		return body;
	}
}
