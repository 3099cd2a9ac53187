/*
 * Each test drives console actions in one logged-on session and checks a fragment of the answer
 * page or a row count. Setup builds a catalog, a module under it, an entity with three properties
 * and a form with its first version. It adds two variables of that entity to the form, then
 * updates the designer and saves the version. open() loads the saved version back into the
 * session; the condition and trigger tests call it first. exchange goes to the server's first
 * connector directly, to send multipart bytes and read binary answers.
 */
package com.gallarel.form.admin;

import static com.gallarel.servlet.TestDatabase.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarel.form.admin.custom.formula.helper.FormulaParser;
import com.gallarel.form.admin.custom.formula.helper.FormulaSerializer;
import com.gallarel.form.admin.custom.formula.model.FormulaItems;
import com.gallarel.form.admin.custom.formula.model.FormulaModel;
import com.gallarel.form.admin.custom.formula.model.IfModel;
import com.gallarel.servlet.RunningProgram;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Console jobs that failed when they were run through their pages: a form whose two variables hold the same
 * entity, an advanced formula without an else result, a trigger's date terms, the items and ids of the query set
 * catalog, the list of a node's query sets, uploads over the memory threshold and the export of a module's latest published forms;
 * and a normal formula that keeps conditions, as a form's content stores and reads it.
 */
public class ConsoleFaultsTest {
	/**
	 * Taking the time modulo 100000000 keeps the base-36 part at most six characters, since 36^6
	 * is above 10^8; ids such as RUN+"c" stay short.
	 */
	private static final String RUN = "cf" + Long.toString(System.currentTimeMillis() % 100000000L, 36);
	private static String form;

	/** A module with an entity (a key, a text and a date property) and a form whose two variables hold that entity. */
	@BeforeClass
	public static void formWithTwoVariablesOfOneEntity() throws Exception {
		RunningProgram.logOn();
		// Catalog RUN+"c" (type 1) under root, then module RUN+"m" (type 2) under it; the entity's
		// full name joins these with the entity mid, as shown below.
		String module = catalog(catalog("root", 1, RUN + "c"), 2, RUN + "m");
		request("/catalog/catalog_addComponent.action", "type=16&comType=1&isPublic=1&parentId=" + module + "&mid=Task" + RUN
				+ "&name=Task&tableName=CF_TASK_" + RUN + "&keyStrategy=uuid.hex&cacheType=none");
		String entity = RUN + "c." + RUN + "m.Task" + RUN;
		// A 32-character text key, a text title and a property of type 7 shown with uiType 2.
		String rows = "{\"mid\":\"taskId\",\"name\":\"Id\",\"colName\":\"C_ID\",\"type\":1,\"length\":32,\"isKey\":true,\"isCol\":true,\"uiType\":1},"
				+ "{\"mid\":\"title\",\"name\":\"Title\",\"colName\":\"C_TITLE\",\"type\":1,\"length\":50,\"isCol\":true,\"uiType\":1},"
				+ "{\"mid\":\"due\",\"name\":\"Due\",\"colName\":\"C_DUE\",\"type\":7,\"isCol\":true,\"uiType\":2}";
		request("/entity/entityProperty_synPropsContent.action", "entityType=1&isSynTable=false&entity=" + entity + "&mid0=Task" + RUN
				+ "&entityUuid=" + value("select M_UUID from mf_tmpl_entity where M_ENTITY='" + entity + "'") + "&MDataGrid0_data_rows=" + encode(rows));
		form = form(module, RUN + "f");
		open();
		// Two variables holding the same entity, the case these tests check; each add must answer
		// {'message':true}.
		for (String variable : new String[] { "first", "second" }) {
			assertEquals("{'message':true}", request("/designer/formDesign_saveFormVariables.action", "actionType=add&data=" + encode("{\"id\":\""
					+ variable + "\",\"name\":\"" + variable + "\",\"type\":\"DataObject\",\"entity\":\"" + entity + "\",\"initType\":\"autoLoad\"}")));
		}
		request("/formDesignerServlet?componentType=form&command=update", null);
		// Updates the designer's form, then saves the version, which must answer "true".
		assertEquals("true", request("/form/formInfo_saveFormVersion.action", "").trim());
	}

	/** Opens the form's saved version for its settings, as the designer's pages do. */
	private static void open() throws Exception {
		// Must answer {'result':true} before the designer's edit command loads the form for
		// editing.
		assertEquals("{'result':true}", request("/form/formInfo_updateH5FormVersion.action?formUuid=" + form, null));
		request("/formDesignerServlet?componentType=form&command=edit", null);
	}

	@Test
	public void theFieldsOfTwoVariablesOfOneEntityAreOfferedToConditions() throws Exception {
		open();
		String page = request("/condition/condition_getYMDW.action?isYMDW=0", null);
		// The Due field is listed once for each of the two variables.
		assertTrue(page, page.contains("<code>{[主表]Due}</code> <code>{[主表]Due}</code>"));
	}

	@Test
	public void anAdvancedFormulaWithoutAnElseResultShowsItsLastCondition() throws Exception {
		open();
		// The formula set holds one condition and result, ifCondition_0 and ifResult_0, with no
		// else key.
		String page = request("/condition/condition_loadConditionSet.action?entrance=AdvancedFormula&formulaSetId="
				+ encode("{'ifCondition_0':'1>0','ifResult_0':'Overdue'}"), null);
		// The condition's ">" comes back escaped as &gt; in the table row.
		assertTrue(page, page.contains("<tr><td>1&gt;0</td><td>Overdue</td></tr>"));
	}

	/** The form's formulas as its content stores and reads them: a normal one that keeps conditions. */
	@Test
	public void aNormalFormulaThatKeepsConditionsIsReadBackWithItsResult() throws Exception {
		FormulaItems item = new FormulaItems();
		item.setId("first.title");
		// setType "0", one condition with its result, and "Open" as the else result; the
		// serializer writes it into a formulas element, and the parser reads it back.
		item.setFormulaModel(new FormulaModel("0", Arrays.asList(new IfModel("1>0", "Overdue")), "Open"));
		Element formulas = DocumentHelper.createElement("formulas");
		new FormulaSerializer().writeFormulas(Arrays.asList(item), formulas);
		FormulaModel read = new FormulaParser().parseItems(formulas).get(0).getFormulaModel();
		assertEquals("0 Open", read.getSetType() + " " + read.getElseResult());
	}

	@Test
	public void theDateTermsOfATriggerOpenForAFormWithFields() throws Exception {
		open();
		String page = request("/trigger/formData_loadData.action", null);
		assertTrue(page, page.contains("<h1>Days between two dates</h1>"));
	}

	@Test
	public void theFieldsOfTwoVariablesOfOneEntityAreOfferedToATriggersCondition() throws Exception {
		open();
		String page = request("/trigger/formData_condition.action?firstCondition=", null);
		assertTrue(page, page.contains("<code>{[主表]Title}</code>"));
	}

	@Test
	public void theItemsOfAQuerySetFolderAreListed() throws Exception {
		request("/queryset/catalogList_addCode.action", "parentUUID=root&type=1&id=" + RUN + "q&name=Folder");
		String folder = value("select M_UUID from mf_tmpl_query_catalog where M_ID='" + RUN + "q'");
		request("/queryset/catalogList_addBasicItem.action", "data=" + encode("{\"parentId\":\"" + folder + "\",\"id\":\"" + RUN
				+ "i\",\"name\":\"Item\",\"isEnable\":1}"));
		String page = request("/queryset/catalogList_getCodeBasicItem.action?parentUUID=" + folder, null);
		// The item's id and name appear as adjacent table cells.
		assertTrue(page, page.contains("<td>" + RUN + "i</td><td>Item</td>"));
	}

	@Test
	public void aTakenQuerySetCatalogIdIsRefused() throws Exception {
		String add = "/queryset/catalogList_addCode.action";
		assertTrue(request(add, "parentUUID=root&type=1&id=" + RUN + "t&name=One").contains("添加子目录成功"));
		// A second add with the same id is refused, and the count below stays at one row.
		assertTrue(request(add, "parentUUID=root&type=1&id=" + RUN + "t&name=Two").contains("名称重复"));
		assertEquals("1", value("select count(*) from mf_tmpl_query_catalog where M_ID='" + RUN + "t'"));
	}

	@Test
	public void theListOfQuerySetsShowsANameWithAnApostrophe() throws Exception {
		request("/query/query_addQuery.action", "uuid=" + RUN + "a&catalogId=" + RUN + "n&formId=" + RUN + "f&name=" + encode("Ann's list")
				+ "&authId=admin:1&authValue=admin&desc=&showListName=&showListVal=&showMobileListName=&showMobileListVal=&sysSeniorCondition="
				+ "&customCondition=&customQueryValue=");
		String page = request("/query/query_loadDataGridData.action?catalogId=" + RUN + "n&formId=" + RUN + "f", null);
		// The apostrophe comes back escaped with a backslash inside the single-quoted value.
		assertTrue(page, page.contains("'queryName':'Ann\\'s list'"));
	}

	@Test
	public void anUploadOverTheMemoryThresholdIsRead() throws Exception {
		// 20000 zero bytes sent as the file; the answer must be the page saying it was not
		// imported, which shows the upload was read.
		String answer = new String(exchange("/OperatorModuleHelper?flag=import&importType=cover&uuid=root", new byte[20000]), "UTF-8");
		assertTrue(answer, answer.contains("<h1>Not imported</h1>"));
	}

	@Test
	public void theLatestPublishedFormsOfAModuleAreExportedAndImportedAgain() throws Exception {
		String parent = catalog("root", 1, RUN + "x");
		String module = catalog(parent, 2, RUN + "y");
		// Form RUN+"d" stays unpublished; only RUN+"p" gets state 1.
		form(module, RUN + "d");
		String published = form(module, RUN + "p");
		assertTrue(request("/form/formInfo_updateFormState.action", "state=1&uuid=" + published).contains("'message':true"));
		byte[] zip = exchange("/OperatorModuleHelper?flag=export&exportType=new&uuid=" + module, null);
		// The exported zip is uploaded straight back under the parent catalog and must be
		// imported.
		String answer = new String(exchange("/OperatorModuleHelper?flag=import&importType=cover&uuid=" + parent, zip), "UTF-8");
		assertTrue(answer, answer.contains("<h1>Imported</h1>"));
	}

	/** Adds a catalog (type 1) or a module (type 2) below the parent; its uuid. */
	private static String catalog(String parent, int type, String mid) throws Exception {
		request("/catalog/catalog_addSubCatalog.action", "phase=3&isPublic=1&desc=&subItems_1=1&subItems_2=2&subItems_3=3&type=" + type
				+ "&parentId=" + parent + "&mid=" + mid + "&name=" + mid);
		return value("select M_UUID from MF_TMPL_CATALOG where M_MID='" + mid + "' and M_PARENT_UUID='" + parent + "'");
	}

	/** A form of the module with its first version, open in the session; the version's uuid. */
	private static String form(String module, String mid) throws Exception {
		request("/catalog/catalog_addComponent.action", "type=14&comType=1&isPublic=1&desc=&parentId=" + module + "&mid=" + mid + "&name=" + mid);
		// Looked up by mid alone, which carries RUN.
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID='" + mid + "'");
		request("/form/formInfo_addFormVersion.action?type=1&nodeUuid=" + node + "&mid=" + mid + "&name=" + mid, null);
		return value("select M_UUID from mf_tmpl_form where M_NODE_UUID='" + node + "'");
	}

	/** GET of the path, or POST of the file as the one part of a multipart form; the bytes of the answer. */
	private static byte[] exchange(String path, byte[] file) throws Exception {
		// The test server's local port, taken from its first connector.
		int port = ((ServerConnector) RunningProgram.context().getServer().getConnectors()[0]).getLocalPort();
		HttpURLConnection connection = (HttpURLConnection) new URL("http", "127.0.0.1", port, path).openConnection();
		if (file != null) {
			// The body's boundary lines are "--" plus the boundary declared in the header, which
			// is RUN; the closing line adds a further "--".
			String boundary = "--" + RUN, head = boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"module.zip\"\r\n\r\n";
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + RUN);
			connection.getOutputStream().write(ArrayUtils.addAll(ArrayUtils.addAll(head.getBytes("UTF-8"), file), ("\r\n" + boundary + "--\r\n").getBytes("UTF-8")));
		}
		// For status 400 and above the error stream is read, so the error page's body is still
		// returned.
		return IOUtils.toByteArray(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream());
	}

	private static String encode(String text) throws Exception {
		return URLEncoder.encode(text, "UTF-8");
	}

	private static String request(String path, String form) throws Exception {
		return RunningProgram.request(path, form);
	}
}
