/*
 * Drives the console over HTTP against the running program and checks each answer's text and the
 * rows left in the MariaDB test schema. Helpers build each test's records: catalog adds a catalog
 * or module and reads back its uuid, and form and formVersion add a form and its first version on
 * top. value, update and statement run SQL on a fresh connection. Pages come through
 * RunningProgram.request, while export and import files use HttpURLConnection on the port of the
 * server's first connector.
 */
package com.gallarel.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.eclipse.jetty.server.ServerConnector;
import org.junit.Before;
import org.junit.Test;

/**
 * The console's jobs as a user runs them: each action and the page it answers with, in the running
 * program (RunningProgram), logged on as the administrator. Records carry this run's own codes.
 */
public class ConsolePagesTest {
	/**
	 * A base-36 suffix from the clock modulo 100,000,000 ms (about 27.8 hours), at most six
	 * characters. For example, 12345678 gives 7clzi, so a code such as pcc7clzi. JUnit makes a new
	 * instance for each test, so each test reads the clock again.
	 */
	private final String run = Long.toString(System.currentTimeMillis() % 100000000L, 36);

	@Before
	public void logOn() throws Exception {
		// Each test starts with an administrator session; the error page test ends that session
		// itself.
		RunningProgram.logOn();
	}

	@Test
	public void logOnOpensTheConsoleAWrongPasswordTheLogOnPageAndLogOffItsPage() throws Exception {
		contains(RunningProgram.logOn(), "Logged on as Administrator");
		contains(request("/logon/logon_logon.action", "logonName=admin&password=wrong"), "Wrong user name or password");
		contains(request("/logon/logon_logoff.action", null), "Logged off");
	}

	@Test
	public void catalogsAndAModuleAreAddedAndACatalogRenamed() throws Exception {
		String first = catalog("root", 1, "pcc" + run);
		// Adding a second catalog with the same code under root is expected to be refused.
		contains(request("/catalog/catalog_addSubCatalog.action", "type=1&parentId=root&mid=pcc" + run + "&name=Other")
				, "编码重复");
		// The update resends every field of the catalog with only the name changed, and the new
		// name is then read back from MF_TMPL_CATALOG.
		contains(request("/catalog/catalog_updateCatalogNode.action", "type=1&uuid=" + first + "&mid=pcc" + run
				+ "&parentUuid=root&phase=3&tenantId=default&createdUser=admin&isPublic=1&desc=&name=Renamed" + run), "更新目录");
		assertEquals("Renamed" + run, value("select M_NAME from MF_TMPL_CATALOG where M_UUID=?", first));
		String module = catalog(first, 2, "pcm" + run);
		// catalog() names a module Module+mid, and + decodes to a space in a form body, so the
		// page shows Module pcm plus the suffix.
		contains(request("/catalog/catalog_getCatalogById.action?entityId=" + module, null), "Module pcm" + run);
	}

	@Test
	public void anEntityWithTwoPropertiesSyncsItsTableAndTheTableIsImportedAsAnEntity() throws Exception {
		String module = catalog(catalog("root", 1, "pce" + run), 2, "pcm" + run);
		String entityPage = request("/catalog/catalog_addComponent.action", "type=16&comType=1&parentId=" + module + "&mid=Book"
				+ run + "&name=Book&tableName=PC_BOOK_" + run + "&keyStrategy=uuid.hex&cacheType=none&isPublic=1");
		// An entity's code joins the catalog, module and entity codes with dots.
		String entity = "pce" + run + ".pcm" + run + ".Book" + run;
		contains(entityPage, "Business object Book (" + entity + ")");
		String entityUuid = value("select M_UUID from mf_tmpl_entity where M_ENTITY=?", entity);
		// Two properties for the grid: C_ID, the key, of length 32, and C_TITLE of length 100.
		// Both are columns, so syncing builds a table of two columns.
		String rows = "{\"mid\":\"bookId\",\"name\":\"Id\",\"colName\":\"C_ID\",\"type\":1,\"length\":32,\"isKey\":true,\"isCol\":true,\"uiType\":1},"
				+ "{\"mid\":\"title\",\"name\":\"Title\",\"colName\":\"C_TITLE\",\"type\":1,\"length\":100,\"isCol\":true,\"uiType\":1}";
		contains(request("/entity/entityProperty_synPropsContent.action", "entityType=1&isSynTable=true&entityUuid=" + entityUuid
				+ "&mid0=Book" + run + "&entity=" + entity + "&MDataGrid0_data_rows=" + URLEncoder.encode(rows, "UTF-8")), "同步表成功");
		// Counted in information_schema for the test schema; value reads the count back as the
		// string 2.
		assertEquals("2", value("select count(*) from information_schema.columns where table_schema='test' and table_name=?", "PC_BOOK_" + run));

		String into = catalog(catalog("root", 1, "pci" + run), 2, "pcj" + run);
		// The selection names the table in lower case and imports it into a second module, into.
		String tables = "selectedTableData=" + URLEncoder.encode("[{\"tableName\":\"pc_book_" + run + "\"}]", "UTF-8")
				+ "&dsName=default&schemaName=test&parentUuid=" + into;
		contains(request("/entity/importEntityInfo_saveSelectedtables.action", tables), "Imported");
		// The imported entity's code ends with the table name with its first letter upper-cased
		// (Pc_book_), and the entity keeps both properties.
		assertEquals("2", value("select count(*) from mf_tmpl_entity_property p join mf_tmpl_entity e on p.M_ENTITY_UUID=e.M_UUID"
				+ " where e.M_ENTITY=?", "pci" + run + ".pcj" + run + ".Pc_book_" + run));
		// Importing the same table a second time is answered with Not imported.
		contains(request("/entity/importEntityInfo_saveSelectedtables.action", tables), "Not imported");
	}

	@Test
	public void twoCodeTablesGetTheirItems() throws Exception {
		for (String table : new String[] { "pca" + run, "pcb" + run }) {
			contains(request("/code/code_addCode.action", "type=2&parentNodeId=root&isEnable=1&id=" + table + "&name=" + table)
					, "添加基本代码成功");
			String uuid = value("select M_UUID from m_code where M_ID=?", table);
			for (String item : new String[] { "one", "two" }) {
				// Item codes start with the table code, e.g. pca7clzione, so the items of the two
				// tables never share a code.
				contains(request("/code/code_addBasicItem.action", "isEnable=1&parentUUID=" + uuid + "&id=" + table + item
						+ "&name=" + item), "'message':true");
			}
			String items = request("/code/code_h5GetCodeBasicItem.action?uuid=" + uuid, null);
			assertTrue(items, items.contains(table + "one") && items.contains(table + "two"));
			contains(request("/code/code_loadUpdateCodePage.action?type=2&uuid=" + uuid, null), "Code table " + table);
		}
		// Validating the first table's code again is expected to answer 'message':false.
		contains(request("/code/code_validateCodeId.action", "type=2&parentUUID=root&id=pca" + run + "&name=x"), "'message':false");
	}

	@Test
	public void aCodeTableIsNotSavedWithTheCodeOfAnother() throws Exception {
		for (String table : new String[] { "pcd" + run, "pct" + run }) {
			request("/code/code_addCode.action", "type=2&parentNodeId=root&isEnable=1&id=" + table + "&name=" + table);
		}
		String uuid = value("select M_UUID from m_code where M_ID=?", "pct" + run);
		// Giving pct the code of pcd is refused, and the row still carries its own code.
		contains(request("/code/code_updateCode.action", "type=2&isEnable=1&uuid=" + uuid + "&id=pcd" + run + "&name=pct" + run), "repeat");
		assertEquals("pct" + run, value("select M_ID from m_code where M_UUID=?", uuid));
	}

	@Test
	public void twoSerialNumbersAreListedAndATakenCodeRefused() throws Exception {
		// Fields shared by both serial numbers; each code is appended after serId=.
		String number = "rule=YM&startNum=0&step=1&length=4&state=1&resetRule=0&opType=add&serId=";
		// The add action answers with a bare true or false, trimmed before comparing.
		assertEquals("true", request("/number/serialNumber_addSerialNum.action", number + "pcn" + run + "&prefix=N&name2=one").trim());
		assertEquals("true", request("/number/serialNumber_addSerialNum.action", number + "pco" + run + "&prefix=O&name2=two").trim());
		// Reusing the first code, even with no prefix and another name, answers false.
		assertEquals("false", request("/number/serialNumber_addSerialNum.action", number + "pcn" + run + "&name2=again").trim());
		String list = request("/number/serialNumber_getSerialNumbers.action", null);
		assertTrue(list.contains("pcn" + run) && list.contains("pco" + run));
	}

	@Test
	public void aScriptLogicServiceKeepsItsScript() throws Exception {
		String module = catalog(catalog("root", 1, "pcl" + run), 2, "pcm" + run);
		contains(request("/catalog/catalog_addComponent.action", "type=15&comType=3&isPublic=1&parentId=" + module + "&mid=pcLogic" + run
				+ "&name=Script"), "添加逻辑服务");
		String logic = value("select M_UUID from mf_tmpl_logic where M_ID=?", "pcLogic" + run);
		// contentStr is form-encoded, so return+1; is stored as return 1;, which is the text the
		// label page must then show.
		contains(request("/logic/logicContent_updateLogicContent.action", "logicUuid=" + logic + "&contentStr=return+1;")
				, "更新成功");
		contains(request("/logic/logicContent_loadLogicContentLabel.action?logicUuid=" + logic, null), "return 1;");
	}

	@Test
	public void aSceneGoesFromItsBusinessObjectToItsPublishing() throws Exception {
		String module = catalog(catalog("root", 1, "pcs" + run), 2, "pcm" + run);
		// Type 18 adds a scene, and the first answer names the business object made for it by its
		// full dotted code.
		String entityStep = request("/catalog/catalog_addComponent.action", "type=18&isPublic=1&parentId=" + module + "&mid=pcScene" + run
				+ "&name=Scene");
		contains(entityStep, "its business object pcs" + run + ".pcm" + run + ".pcScene" + run);
		String scene = "sceneId=pcScene" + run + "&parentId=" + module;
		contains(request("/scene/scene_loadSceneFormDesigner.action?" + scene, null), "its form");
		contains(request("/scene/scene_loadSceneAuthorize.action?" + scene, null), "its security");
		contains(request("/scene/scene_publishScene.action?" + scene, null), "场景导航完成");
	}

	@Test
	public void aFormVersionGetsTwoSecurityScopesAndATakenNameIsRefused() throws Exception {
		String formUuid = formVersion("pcf" + run);
		for (String scope : new String[] { "Readers", "Editors" }) {
			contains(request("/security/formSecScope_addSecScopeBasic.action", "formUuid=" + formUuid + "&name=" + scope)
					, "'message':'true'");
		}
		String scopes = request("/security/formSecScope_getSecScopeList.action?formUuid=" + formUuid, null);
		assertTrue(scopes, scopes.contains("Readers") && scopes.contains("Editors"));
		// The check takes its arguments as URL-encoded JSON in the data field; Readers is already
		// in use on this form version.
		contains(request("/security/formSecScope_validateScopeName.action", "data="
				+ URLEncoder.encode("{\"name\":\"Readers\",\"formUuid\":\"" + formUuid + "\"}", "UTF-8")), "repeat");
	}

	@Test
	public void aScopeWithNoPermissionsIsCopied() throws Exception {
		String formUuid = formVersion("pcu" + run);
		String added = request("/security/formSecScope_addSecScopeBasic.action", "formUuid=" + formUuid + "&name=Readers");
		// Pulls the scopeUuid value out of the single-quoted answer, with (?s) letting .* span
		// line breaks. If nothing matches, replaceAll returns the whole answer unchanged.
		String scope = added.replaceAll("(?s).*'scopeUuid':'([^']*)'.*", "$1");
		contains(request("/security/formSecScope_copySecurityScope.action", "formUuid=" + formUuid + "&uuid=" + scope + "&scopeName=Readers")
				, "'message':true");
	}

	@Test
	public void aFormCodeIsRenamedAndATakenCodeRefused() throws Exception {
		formVersion("pcg" + run);
		formVersion("pch" + run);
		// form() gives the form node the code passed in, so it is found by M_MID.
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID=?", "pcg" + run);
		// newCompId is appended on each call: first the code of the other form, then a free code.
		String rename = "/refactor/refactor_reNameComponentId.action?cType=14&srcCompId=pcg" + run + "&uuid=" + node + "&newCompId=";
		contains(request(rename + "pch" + run, null), "编码重复");
		contains(request(rename + "pck" + run, null), "Renamed");
		assertEquals("pck" + run, value("select M_MID from MF_TMPL_CATALOG where M_UUID=?", node));
	}

	@Test
	public void aModuleAndACatalogAreExportedAndImported() throws Exception {
		String catalog = catalog("root", 1, "pcx" + run);
		String module = catalog(catalog, 2, "pcy" + run);
		// a module is exported with its published forms, a flow and a script logic service
		contains(request("/form/formInfo_updateFormState.action", "state=1&uuid=" + form(module, "pcz" + run)), "'message':true");
		contains(request("/catalog/catalog_addComponent.action", "type=17&comType=1&isPublic=1&parentId=" + module + "&mid=pcw" + run
				+ "&name=Flow&subItems=pcz" + run), "added");
		contains(request("/catalog/catalog_addComponent.action", "type=15&comType=3&isPublic=1&parentId=" + module + "&mid=pcv" + run
				+ "&name=Script"), "done");
		// The module export is downloaded as raw bytes, and its status must be 200.
		byte[] moduleZip = download("/OperatorModuleHelper?flag=export&exportType=new&uuid=" + module);
		contains(upload("/OperatorModuleHelper?flag=import&importType=cover&uuid=" + catalog, moduleZip), "Imported");
		// The same file imported under root, which does not hold the module, is expected to be
		// refused.
		contains(upload("/OperatorModuleHelper?flag=import&importType=cover&uuid=root", moduleZip), "不是该目录下的模块");
		byte[] catalogZip = download("/OperatorContentsHelper?flag=export&exportType=new&uuid=" + catalog);
		contains(upload("/OperatorContentsHelper?flag=import&importType=cover&uuid=root", catalogZip), "Imported");
	}

	@Test
	public void theColumnsOfAQueryListAreSavedInTheirOrder() throws Exception {
		String formUuid = formVersion("pcq" + run);
		// the model that the designer makes for a query list: a grid of three columns, published
		update("update mf_tmpl_form_content set M_CONTENT=? where M_FORM_UUID=?", "<mform id=\"pcq" + run + "\"><view><form id=\"form0\">"
				+ "<DataGrid id=\"g\"><DataRow id=\"r\"><DataCell id=\"c1\" title=\"One\"/><DataCell id=\"c2\" title=\"Two\"/>"
				+ "<DataCell id=\"c3\" title=\"Three\"/></DataRow></DataGrid></form></view></mform>", formUuid);
		// Marks the form published (state 1) with M_FTID set to its own uuid before the servlet is
		// asked.
		update("update mf_tmpl_form set M_STATE=1, M_FTID=? where M_UUID=?", formUuid, formUuid);
		// Saves c3 then c1 as the chosen columns; this answer isn't checked, only the page read
		// after it.
		request("/QueryListSetttingServlet", "command=save&formId=pcq" + run + "&setedCols=c3,c1");
		String page = request("/QueryListSetttingServlet?formId=pcq" + run, null);
		// The chosen columns come back in the saved order c3, c1 under returntwojson, and the
		// remaining c2 comes back under returnjson.
		assertTrue(page, page.contains("{\"returntwojson\":[{\"c3\":\"Three\",\"c1\":\"One\"}]}")
				&& page.contains("{\"returnjson\":[{\"c2\":\"Two\"}]}"));
	}

	@Test
	public void theSkinIsSaved() throws Exception {
		// The skin is kept from the shared row mbpm and written back in finally, even if an
		// assertion fails.
		String before = value("select M_SKIN from MF_SYS_INFO where M_UUID='mbpm'");
		try {
			contains(request("/sysinfo/skinInfo_saveSkinInfo.action", "skin=pc" + run), "success");
			contains(request("/sysinfo/skinInfo_loadSkinInfo.action", null), "\"skin\":\"pc" + run + "\"");
		} finally {
			update("update MF_SYS_INFO set M_SKIN=? where M_UUID='mbpm'", before);
		}
	}

	@Test
	public void anActionFailureShowsTheErrorPage() throws Exception {
		// Without a session the catalog action fails and the error page is expected; the next
		// test's @Before logs on again.
		request("/logon/logon_logoff.action", null);
		contains(request("/catalog/catalog_getCatalogById.action?entityId=root", null), "<h1>Error</h1>");
	}

	/** Adds a catalog (type 1) or a module (type 2) under parent; its uuid. */
	private static String catalog(String parent, int type, String mid) throws Exception {
		// The fixed fields give a public catalog in phase 3 with subItems 1 to 3. The name is
		// Catalog or Module, then a form-encoded space, then the code.
		String answer = request("/catalog/catalog_addSubCatalog.action", "phase=3&isPublic=1&desc=&subItems_1=1&subItems_2=2&subItems_3=3&type="
				+ type + "&parentId=" + parent + "&mid=" + mid + "&name=" + (type == 2 ? "Module+" : "Catalog+") + mid);
		contains(answer, type == 2 ? "添加模块" : "添加目录");
		// Looked up by code and parent, so the same code may exist under other parents. value
		// fails unless exactly one row matches.
		return value("select M_UUID from MF_TMPL_CATALOG where M_MID=? and M_PARENT_UUID=?", mid, parent);
	}

	/** A form in a module of its own, with its first version; the version's uuid. */
	private static String formVersion(String mid) throws Exception {
		// For example, pcf7clzi gets catalog pcf7clzic under root and module pcf7clzim inside it.
		return form(catalog(catalog("root", 1, mid + "c"), 2, mid + "m"), mid);
	}

	/** A form in the module, with its first version; the version's uuid. */
	private static String form(String module, String mid) throws Exception {
		contains(request("/catalog/catalog_addComponent.action", "type=14&comType=1&isPublic=1&desc=&parentId=" + module + "&mid=" + mid
				+ "&name=" + mid), "Add a version in the designer");
		// Found by M_MID alone, so the form code must be unique in MF_TMPL_CATALOG; the run suffix
		// gives that.
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID=?", mid);
		contains(request("/form/formInfo_addFormVersion.action?type=1&nodeUuid=" + node + "&mid=" + mid + "&name=" + mid, null),
				"is open for design");
		// The reload page's answer is ignored, and the version row is then looked up by its node.
		request("/form/formInfo_reloadFormVersionsPage.action", null);
		return value("select M_UUID from mf_tmpl_form where M_NODE_UUID=?", node);
	}

	/** The answer, which must hold the text. */
	private static String contains(String answer, String text) {
		// The whole answer is the failure message, so a failing test shows the page.
		assertTrue(answer, answer.contains(text));
		return answer;
	}

	private static String request(String path, String form) throws Exception {
		return RunningProgram.request(path, form);
	}

	private static URL url(String path) throws Exception {
		// Uses the port Jetty bound for the running server's first connector, so no port is fixed
		// here.
		return new URL("http://127.0.0.1:" + ((ServerConnector) RunningProgram.context().getServer().getConnectors()[0]).getLocalPort() + path);
	}

	private static byte[] download(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) url(path).openConnection();
		assertEquals(200, connection.getResponseCode());
		return read(connection.getInputStream()).toByteArray();
	}

	/** A file sent as the multipart form of an import page. */
	private static String upload(String path, byte[] file) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) url(path).openConnection();
		connection.setDoOutput(true);
		// The body is written by hand: one part named file, sent as export.zip of type
		// application/zip and closed by the --pcboundary-- line.
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=pcboundary");
		OutputStream out = connection.getOutputStream();
		out.write("--pcboundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"export.zip\"\r\nContent-Type: application/zip\r\n\r\n"
				.getBytes("UTF-8"));
		out.write(file);
		out.write("\r\n--pcboundary--\r\n".getBytes("UTF-8"));
		out.close();
		// For status 400 and above getInputStream throws an IOException, so the error stream is
		// read instead and the page text can still be checked.
		return read(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()).toString("UTF-8");
	}

	private static ByteArrayOutputStream read(InputStream in) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies chunks of up to 4096 bytes until read returns -1.
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		return body;
	}

	private static Connection db() throws Exception {
		// Opens a new connection on each call; callers close it in finally.
		return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
	}

	private static String value(String sql, Object... values) throws Exception {
		Connection c = db();
		try {
			// Exactly one row is required: no row fails the first assertTrue, and a second row
			// fails assertFalse. Column 1 is read as text, so count(*) comes back as, for example,
			// 2.
			ResultSet r = statement(c, sql, values).executeQuery();
			assertTrue(sql, r.next());
			String value = r.getString(1);
			assertFalse(sql, r.next());
			return value;
		} finally {
			c.close();
		}
	}

	private static void update(String sql, Object... values) throws Exception {
		Connection c = db();
		try {
			// Closing the connection in finally also closes the statement.
			statement(c, sql, values).executeUpdate();
		} finally {
			c.close();
		}
	}

	private static PreparedStatement statement(Connection c, String sql, Object... values) throws Exception {
		PreparedStatement statement = c.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			// JDBC parameters are 1-based, so values[0] binds the first ?.
			statement.setObject(i + 1, values[i]);
		}
		return statement;
	}
}
