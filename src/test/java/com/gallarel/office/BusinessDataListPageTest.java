package com.gallarel.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;
import com.gallarel.servlet.TestDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.jetty.server.ServerConnector;

import org.junit.Test;

/**
 * The page of a business data list in a browser: the functions of the program's own scripts that it calls
 * (its paginator's, and the window that opens a record) are in the scripts that it loads.
 */
public class BusinessDataListPageTest {

	@Test
	public void theListLoadsTheScriptsOfTheFunctionsItCalls() throws Exception {
		RunningProgram.logOn();
		// the list of OfficeFaultsTest: form l<id> and its query set in the template catalog t<id>
		new OfficeFaultsTest().aBusinessDataListShowsTheRecordsOfRunningAndFinishedFlowsInBothModes();
		String form = TestDatabase.value("select max(M_FORM_ID) from mf_tmpl_query where M_CATALOG_ID = concat('t', substring(M_FORM_ID, 2))");
		String list = RunningProgram.request("/BizDataListServlet/matrix.rform?formId=" + form + "&mIsQueryMode=true", null);
		assertTrue(list, list.contains("Matrix.fillDataPaginator(") && list.contains("openCtpWindow("));
		assertTrue(list.contains("/resource/html5/js/matrix_runtime.js") && list.contains("/resource/js/office.js"));
		assertTrue(RunningProgram.request("/resource/html5/js/matrix_runtime.js", null).contains("Matrix.fillDataPaginator = function"));
		assertTrue(RunningProgram.request("/resource/js/office.js", null).contains("function openCtpWindow("));
	}

	/**
	 * A business data list of a base table (a template of type 3 in a category under yewudibiao) in application mode:
	 * its add and edit buttons open the dialogs of its record form, the edit one with the chosen record, through the
	 * functions of the runtime's script; the list's own post (a page of its grid, as after a dialog has stored a
	 * record) answers its records, its application found by the templateId that the page holds.
	 */
	@Test
	public void anApplicationListsButtonsOpenItsDialogsAndItsOwnPostAnswersItsRecords() throws Exception {
		String run = "bl" + Long.toString(System.currentTimeMillis(), 36), tree = list(run);
		TestDatabase.execute("insert into " + run + " (C_MBIZID, C_PNAME) values ('m" + run + "', 'Ada')");

		String list = RunningProgram.request("/BizDataListServlet/matrix.rform?formId=l" + run + "&mIsQueryMode=false&configUUID=" + tree, null);
		assertTrue(list, list.contains("eval(\"Matrix.showWindow('AddDialog');\")") && list.contains("eval(\"Matrix.showWindow('UpdateDialog');\")")
				&& list.contains("Matrix.validateDataGridSelection('DataGrid001');") && list.contains("getParamsFun:getParamsForUpdateDialog")
				&& list.contains("Matrix.getDataGridSelectionRecordProperty(\\'DataGrid001\\',\\'mBizId\\')"));
		String script = RunningProgram.request("/resource/html5/js/matrix_runtime.js", null);
		for (String function : new String[] { "showWindow", "validateDataGridSelection", "getDataGridSelectionRecordProperty", "refreshDataGridData" }) {
			assertTrue(function, script.contains("Matrix." + function + " = function"));
		}
		String answer = RunningProgram.request("/matrix.rform", "form0=form0&formId=l" + run + "&templateId=a" + run + "&configUUID=" + tree
				+ "&mIsQueryMode=false&matrix_form_tid=" + list.replaceAll("(?s).*name=\"matrix_form_tid\" value=\"([^\"]*)\".*", "$1")
				+ "&OP_GRID_ID=DataGrid001&brpageDataGrid001_page=1&X-Requested-With=XMLHttpRequest");
		assertTrue(answer, answer.contains("pname:'Ada'"));
	}

	/** An event of the list that its submit runs and that fails (a lock of records whose entity holds no lock column) answers a server error, not an empty answer. */
	@Test
	public void aListsSubmittedEventThatFailsAnswersAServerError() throws Exception {
		String run = "be" + Long.toString(System.currentTimeMillis(), 36), tree = list(run);
		HttpURLConnection submit = (HttpURLConnection) new URL("http://127.0.0.1:" + ((ServerConnector) RunningProgram.context().getServer()
				.getConnectors()[0]).getLocalPort() + "/BizDataListServlet/matrix.rform?formId=l" + run + "&mIsQueryMode=false&configUUID=" + tree
				+ "&matrix_send_request=true&matrix_user_command=lock&templateId=a" + run + "&uuids=m" + run).openConnection();
		assertEquals(500, submit.getResponseCode());
	}

	/** The list's own post that names, as its templateId, an application of the node that the user is not granted answers none of its records. */
	@Test
	public void aListsPostWithAnApplicationNotGrantedAnswersNoRecords() throws Exception {
		String run = "g2" + Long.toString(System.currentTimeMillis(), 36), tree = list(run);
		TestDatabase.execute("insert into " + run + " (C_MBIZID, C_PNAME) values ('m" + run + "', 'Ada')");
		RunningProgram.request("/utilization/utili_addUtilization.action", "uuid=b" + run + "&catalogId=" + tree + "&formId=l" + run
				+ "&name=B&authority=other&authId=other:1&desc=&addForm=r" + run + "&editForm=r" + run + "&isAdd=1&isEdit=1&displayItems="
				+ URLEncoder.encode("{[主表]pname}", "UTF-8"));
		String list = RunningProgram.request("/BizDataListServlet/matrix.rform?formId=l" + run + "&mIsQueryMode=false&configUUID=" + tree, null);
		String answer = RunningProgram.request("/matrix.rform", "form0=form0&formId=l" + run + "&templateId=b" + run + "&configUUID=" + tree
				+ "&mIsQueryMode=false&matrix_form_tid=" + list.replaceAll("(?s).*name=\"matrix_form_tid\" value=\"([^\"]*)\".*", "$1")
				+ "&OP_GRID_ID=DataGrid001&brpageDataGrid001_page=1&X-Requested-With=XMLHttpRequest");
		assertFalse(answer, answer.contains("pname:'Ada'"));
	}

	/** Opened by its form's own entry with the utilization tree's node, the list holds its application as the templateId of its posts. */
	@Test
	public void aListOpenedByItsFormsEntryHoldsItsApplication() throws Exception {
		String run = "bo" + Long.toString(System.currentTimeMillis(), 36), tree = list(run);
		String page = RunningProgram.request("/l" + run + ".rform?formId=l" + run + "&mIsQueryMode=false&configUUID=" + tree, null);
		assertTrue(page, page.contains("name=\"templateId\" value=\"a" + run + "\""));
	}

	/**
	 * The list's import stores the rows of its own template, filled, in the record's table, which holds no flow status, a date
	 * typed in a cell with them; a date it cannot read is its row's error; a file that is no .xls sheet is answered by the import's message.
	 */
	@Test
	public void anImportStoresTheRowsOfTheListsTemplateAndRefusesAnotherFile() throws Exception {
		String run = "bi" + Long.toString(System.currentTimeMillis(), 36);
		list(run);
		String servlet = "/ApplicationSetServlet?templateId=a" + run + "&type=";
		HSSFWorkbook sheet = new HSSFWorkbook(new ByteArrayInputStream(RunningProgram.upload(servlet + "template", null)));
		for (int row = 2; row < 4; row++) {
			sheet.getSheetAt(0).createRow(row).createCell(0).setCellValue("P" + row);
		}
		sheet.getSheetAt(0).getRow(2).createCell(1).setCellValue("2025-05-03");
		ByteArrayOutputStream filled = new ByteArrayOutputStream();
		sheet.write(filled);
		String answer = new String(RunningProgram.upload(servlet + "import&importType=1", filled.toByteArray()), "UTF-8");
		assertTrue(answer, answer.contains("<title>AppSetSuccess</title>"));
		assertEquals("P2 2025-05-03,P3", TestDatabase.value("select group_concat(concat_ws(' ', C_PNAME, date(C_BORN)) order by C_PNAME) from " + run));
		sheet.getSheetAt(0).getRow(3).createCell(1).setCellValue("not a date");
		filled.reset();
		sheet.write(filled);
		answer = new String(RunningProgram.upload(servlet + "import&importType=1", filled.toByteArray()), "UTF-8");
		assertTrue(answer, answer.contains("日期格式：not a date"));
		answer = new String(RunningProgram.upload(servlet + "import&importType=1", "pname\nP4\n".getBytes("UTF-8")), "UTF-8");
		assertTrue(answer, answer.contains("暂仅支持xls格式文件"));
	}

	/**
	 * A business data list of a base table as the console's pages set it up: a record entity with its creation, forms r and l,
	 * a category under yewudibiao and its template on form l (its answer names it), a utilization tree node for l and its
	 * application a&lt;run&gt; with the add and edit form r and the column pname; the node's uuid.
	 */
	private static String list(String run) throws Exception {
		RunningProgram.logOn();
		String module = RunningProgram.addModule(run, "");
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=16&comType=1&mid=Rec&name=Rec&isPublic=1&state=1&parentId="
				+ module + "&tableName=" + run + "&keyStrategy=uuid.hex&cacheType=none");
		StringBuilder rows = new StringBuilder("{\"mid\":\"mBizId\",\"colName\":\"C_MBIZID\",\"type\":1,\"length\":64,\"isKey\":true,\"isCol\":true}");
		for (String[] property : new String[][] { { "pname", "1" }, { "born", "7" }, { "createDate", "7" }, { "createUser", "1" } }) {
			rows.append(",{\"mid\":\"" + property[0] + "\",\"colName\":\"C_" + property[0].toUpperCase() + "\",\"type\":" + property[1]
					+ ",\"length\":64,\"isCol\":true}");
		}
		RunningProgram.request("/entity/entityProperty_synPropsContent.action", "gridListId=g&entityType=1&isSynTable=true&entity=" + run
				+ ".Rec&entityUuid=" + TestDatabase.value("select M_UUID from MF_TMPL_ENTITY where M_ENTITY = '" + run + ".Rec'") + "&g_data_rows="
				+ URLEncoder.encode(rows.toString(), "UTF-8"));
		for (String form : new String[] { "r" + run, "l" + run }) {
			RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=14&mid=" + form + "&name=" + form + "&parentId=" + module + "&isPublic=1");
			String node = TestDatabase.value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + form + "'");
			RunningProgram.request("/form/formInfo_addFormVersion.action", "nodeUuid=" + node + "&mid=" + form + "&name=" + form + "&type=14");
			String version = TestDatabase.value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
			RunningProgram.request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + version + "&modelXmlContent=" + URLEncoder.encode("<mform id='"
					+ form + "' name='" + form + "'><formVariables><formVariable id='recEntityVar' name='recEntityVar' type='DataObject' entity='" + run
					+ ".Rec'/></formVariables><view><form id='form0'><input id='pname' value='#{recEntityVar.pname}'/></form></view></mform>", "UTF-8"));
			RunningProgram.request("/form/formInfo_updateFormState.action", "uuid=" + version + "&state=1");
		}
		RunningProgram.request("/document/flowTempList_h5AddData.action", "name=" + run + "&desc=&templateType=3&parentId=yewudibiao&color=");
		String template = RunningProgram.request("/document/flowTempList_h5AddTemplateData.action", "name=T" + run + "&desc=&type=3&tempCls=2&custom=1"
				+ "&customId=l" + run + "&parentId=" + TestDatabase.value("select C_TEMPLATE_ID from mo_flow_type where C_TEMPLATE_NAME = '" + run + "'"));
		assertTrue(template, template.contains("T" + run));
		RunningProgram.request("/utilization/utilizationTree_addCode.action", "parentUUID=root&type=2&isEnable=1&id=" + run + "&name=" + run + "&formId=l" + run);
		String tree = TestDatabase.value("select M_UUID from MF_TMPL_UTILIZATION_TREE where M_ID = '" + run + "'");
		RunningProgram.request("/utilization/utili_addUtilization.action", "uuid=a" + run + "&catalogId=" + tree + "&formId=l" + run
				+ "&name=A&authority=admin&authId=admin:1&desc=&addForm=r" + run + "&editForm=r" + run + "&isAdd=1&isEdit=1&displayItems="
				+ URLEncoder.encode("{[主表]pname}", "UTF-8"));
		return tree;
	}
}
