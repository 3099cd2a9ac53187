/*
 * Builds forms in a designer module at run time and checks the lists that their query forms fill
 * through named data processors. logOn seeds one module, one department, one role and two users,
 * all keyed by RUN, so repeated runs do not collide. form() creates, models and publishes a form.
 * list() wraps form() with a QueryList over a processor, an entity and columns. start() starts a
 * document from a template by replaying the requests of its start pages. Tests seed rows by SQL,
 * request the form's .rform page and check the grid's rows for presence or order. Tests that log
 * on as another user restore admin in a finally block.
 */
package com.gallarel.office;

import static com.gallarel.servlet.RunningProgram.request;
import static com.gallarel.servlet.TestDatabase.execute;
import static com.gallarel.servlet.TestDatabase.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The office's lists that a form made in the designer names by its query form's data processor, on data of their kind:
 * a user's document tasks and documents (the view V_PROCESS_DOC_INFO), a board's discussions newest first, a plate's
 * notices (the old ones put on top), the users of a role (the platform's query object foundation.org.UserHasRoleQuery),
 * the users of a survey's department who have not answered it, counted; and a document whose form has a document number,
 * numbered at its start by the serial number whose code it is given.
 */
public class OfficeQueryListsTest {
	/**
	 * "ql" plus the current milliseconds in base 36; for example, 1000 ms gives 27·36+28, which is
	 * "rs", so RUN would be "qlrs".
	 */
	private static final String RUN = "ql" + Long.toString(System.currentTimeMillis(), 36);
	/**
	 * The id of the module that addModule creates for this run; every form is added under it.
	 */
	private static String module;
	/**
	 * A counter shared by all test methods, so forms are named f1+RUN, f2+RUN and so on in the
	 * order they are built.
	 */
	private static int forms;

	@BeforeClass
	public static void logOn() throws Exception {
		RunningProgram.logOn();
		module = RunningProgram.addModule(RUN, "");
		// two users of a department, the first of a role (README: users, departments and roles)
		execute("INSERT INTO MF_ORG_DEP (SEQUENCE_ID, DEP_ID, DEP_NAME, PARENT_ID, DEP_INDEX, IS_DELETED) VALUES ('d" + RUN + "', 'd" + RUN
				+ "', 'Dep', 'root', 1, 0)");
		// The role sits under rolemgr; only user a is given it below.
		execute("INSERT INTO MF_ORG_ROLE (ROLE_ID, ROLE_NAME, PARENT_ID, ROLE_TYPE, ROLE_INDEX) VALUES ('r" + RUN + "', 'Role', 'rolemgr', 1, 0)");
		for (String user : new String[] { "a", "b" }) {
			// Both users log on with the password pw and belong to organisation root.
			execute("INSERT INTO MF_ORG_USER (USER_ID, USER_NAME, LOGON_NAME, PASSWORD, ORG_ID) VALUES ('" + user + RUN + "', 'User " + user + RUN
					+ "', '" + user + RUN + "', 'pw', 'root')");
			// Both users are put in department d+RUN, which the survey tests publish to.
			execute("INSERT INTO MF_USER_IN_ORG (USER_ID, DEP_ID) VALUES ('" + user + RUN + "', 'd" + RUN + "')");
		}
		// User a gets the test role and SubSysAdmin, while user b gets no role, so a list by role
		// must leave b out.
		execute("INSERT INTO MF_USER_HAS_ROLE (USER_ID, ROLE_ID) VALUES ('a" + RUN + "', 'r" + RUN + "'), ('a" + RUN + "', 'SubSysAdmin')");
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** A form of the module with these variables and components, published; its id. */
	private static String form(String variables, String components) throws Exception {
		// Increments the shared counter before use, so the first form of a run is f1+RUN.
		String mid = "f" + (++forms) + RUN;
		// A type 14 catalog node named mid, made public under the module.
		request("/catalog/html5Catalog_addComponentH5.action", "type=14&mid=" + mid + "&name=" + mid + "&parentId=" + module + "&isPublic=1");
		// The action's answer is not parsed; the node's uuid is read back by its mid instead.
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + mid + "'");
		request("/form/formInfo_addFormVersion.action", "nodeUuid=" + node + "&mid=" + mid + "&name=" + mid + "&type=14");
		// The form's uuid is read back by node, which expects one form per node.
		String form = value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		// The variables go into formVariables and the components into form0 of the view; both are
		// spliced into the XML unescaped.
		request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + form + "&modelXmlContent=" + enc("<mform id='" + mid + "' name='"
				+ mid + "'><formVariables>" + variables + "</formVariables><view><form id='form0'>" + components + "</form></view></mform>"));
		// State 1 publishes the form, so its .rform page can be opened.
		request("/form/formInfo_updateFormState.action", "uuid=" + form + "&state=1");
		// The returned mid names the page /mid.rform.
		return mid;
	}

	/** A form of the module whose query form names the processor over the entity; its grid shows the columns. */
	private static String list(String processor, String entity, String pagination, String... columns) throws Exception {
		// The grid reads from the query form, which runs the processor over the entity, 20 rows to
		// a page when pagination is on.
		StringBuilder content = new StringBuilder("<QueryList id='list'><QueryForm id='listQueryForm' entity='" + entity + "' dataProcessor='"
				+ processor + "' pagination='" + pagination + "' perPageCount='20'/><DataGrid id='grid' dataProvider='listQueryForm' entity='"
				+ entity + "'><DataRow id='row'>");
		for (String column : columns) {
			// Each column becomes a property cell titled by its property name.
			content.append("<DataCell id='" + column + "Cell' title='" + column + "' isProperty='true' propertyName='" + column + "'/>");
		}
		return "/" + form("", content + "</DataRow></DataGrid></QueryList>") + ".rform";
	}

	/** A document of the template started as its start link opens the start frame and its send posts it with its hidden fields and these; its id. */
	private static String start(String template, String fields) throws Exception {
		// The start link answers JSON, and every key and value of it is passed on as a query
		// parameter.
		JSONObject start = JSONObject.fromObject(request("/document/flowTempList_startProcessByTemplate.action?mBizId=" + template, null));
		StringBuilder query = new StringBuilder();
		for (Object key : start.keySet()) {
			// Only the values are encoded; the keys go in as they are.
			query.append("&" + key + "=" + enc(start.getString((String) key)));
		}
		// substring(1) drops the leading '&'.
		String page = request("/document/createSynProcess_createProcess.action?" + query.substring(1), null);
		// The greedy leading .* picks the src of the last iframe on the page, and &amp; is turned
		// back into &.
		String frame = page.replaceAll("(?s).*<iframe src=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
		// Posts as button001 of form0 with that button's label; fields must start with '&'.
		StringBuilder send = new StringBuilder("form0=form0&matrix_form_tid=office.form.CreateSynProcess&matrix_command_id=button001"
				+ "&button001=" + enc("发送") + fields);
		// Copies each hidden input whose attributes come in exactly this order: id, type, name,
		// value.
		Matcher hidden = Pattern.compile("<input id=\"([^\"]*)\" type=\"hidden\" name=\"[^\"]*\" value=\"([^\"]*)\"").matcher(request(frame, null));
		while (hidden.find()) {
			send.append("&" + hidden.group(1) + "=" + enc(hidden.group(2)));
		}
		// The send goes to the frame's path without its query string.
		request(frame.replaceAll("\\?.*", ""), send.toString());
		// The document id is the frame's mFlowBizId; if the frame has none, the whole frame URL is
		// returned.
		return frame.replaceAll(".*mFlowBizId=([^&]*).*", "$1");
	}

	@Test
	public void aUsersDocumentTasksAndDocumentsAreListedWithTheirNumbers() throws Exception {
		String pdid = "p" + RUN;
		// Creates process p+RUN, which the template below names in popupSelectDialog001Val.
		RunningProgram.processDesigner(pdid);
		// a document template (class 1) of the process, of no form of its own, in the folder of regular templates
		request("/template/compositeTemplate_saveOrUpdate.action", "mBizId=t" + RUN + "&isFormTemplate=2&input001=T" + RUN + "&tempType=1"
				+ "&radioGroup002=1&radioGroup101=1&tempId=402881e64f866d3e014f86f959b3004f&tempCls=1&radioGroup006=1&radioGroup001=1"
				+ "&popupSelectDialog001Val=" + pdid + "&popupSelectDialog002Val=");
		// Both lists run over office.flow.DocTask: the task list with its task users, the document
		// list with title and number only.
		String tasks = list("com.gallarel.office.flow.DocBizTaskProcessor", "office.flow.DocTask", "true", "title", "docNumber", "taskUsers");
		String docs = list("com.gallarel.office.dataprocessor.DocDocumentDataProcessor", "office.flow.DocTask", "true", "title", "docNumber");
		try {
			// Acts as user a; the finally block logs admin back on, so later tests are not run as
			// a.
			request("/logon/logon_logon.action?logonName=a" + RUN + "&password=pw", null);
			String doc = start("t" + RUN, "&p_title=Doc+" + RUN + "&title=Doc+" + RUN);
			// The document number is set by SQL on the started instance, and both lists must show
			// it.
			execute("UPDATE mo_doc_instance SET C_DOC_NUMBER = 'N" + RUN + "' WHERE C_UUID = '" + doc + "'");
			// A row as it appears in the grid's data on the page.
			String row = "title:'Doc " + RUN + "',docNumber:'N" + RUN + "'";
			// the starter's task, done, of a flow that has ended
			String page1 = request(tasks, null);
			assertTrue(page1, page1.contains(row + ",taskUsers:'已结束'"));
			// The document list is checked bare and again with option=2 and an always-true filter,
			// 1=1 encoded as %3D.
			for (String documents : new String[] { docs, docs + "?option=2&filter=1%3D1" }) {
				String page2 = request(documents, null);
				assertTrue(page2, page2.contains(row));
			}
		} finally {
			RunningProgram.logOn();
		}
	}

	@Test
	public void aBoardsDiscussionsAreListedNewestFirst() throws Exception {
		// Discussion 1 is the older one and discussion 2 the newer.
		for (String[] discussion : new String[][] { { "1", "2026-01-01" }, { "2", "2026-02-01" } }) {
			execute("INSERT INTO mo_discuss_info_bo (C_UUID, C_COLUMN, C_TITLE, C_CREATE_DATE) VALUES ('i" + discussion[0] + RUN + "', 'b" + RUN
					+ "', 'Talk" + discussion[0] + " " + RUN + "', '" + discussion[1] + "')");
			// An authority row of type 1 for admin makes each discussion visible to the user.
			execute("INSERT INTO mo_authority_bo (C_UUID, M_BIZ_ID, C_TYPE, C_USER_ID) VALUES ('g" + discussion[0] + RUN + "', 'i" + discussion[0]
					+ RUN + "', 1, 'admin')");
		}
		String page = request(list("com.gallarel.office.discuss.dataprocessor.MoreDiscussInfoProcessor",
				"comprehensive.discuss.discussmodule.DiscussInfoBO", "true", "title") + "?column=b" + RUN, null);
		int newer = page.indexOf("title:'Talk2 " + RUN + "'");
		// newer > 0 fails when Talk2 is missing (-1); Talk1 must appear after it.
		assertTrue(page, newer > 0 && page.indexOf("title:'Talk1 " + RUN + "'") > newer);
	}

	@Test
	public void aPlatesNoticesAreListedTheOldOnesPutOnTop() throws Exception {
		execute("INSERT INTO mo_column (C_UUID, C_NAME, C_STATUS, C_IS_DEP_PLATE) VALUES ('c" + RUN + "', 'Plate', 1, 0)");
		// Notice 1 is timed now and notice 2 thirty days earlier.
		for (String[] notice : new String[][] { { "1", "NOW()" }, { "2", "NOW() - INTERVAL 30 DAY" } }) {
			execute("INSERT INTO mo_notice (C_UUID, C_M_BIZID, C_NAME, C_STATUS, C_TOP, C_TIME, C_IS_FILE_POSITION) VALUES ('n" + notice[0] + RUN
					+ "', 'c" + RUN + "', 'Notice" + notice[0] + " " + RUN + "', 1, 0, " + notice[1] + ", 0)");
			// A security row for admin on each notice.
			execute("INSERT INTO mo_archive_security (C_UUID, C_M_BIZ_ID, C_TYPE, C_USER_CODE) VALUES ('s" + notice[0] + RUN + "', 'n" + notice[0]
					+ RUN + "', 1, 'admin')");
		}
		String page = request(list("com.gallarel.office.notice.dataprocessor.AllNoticeInPlateProcessor", "office.info.notice.noticeQueryInfo",
				"true", "name") + "?uuid=c" + RUN, null);
		int recent = page.indexOf("name:'Notice1 " + RUN + "'");
		// The notice of now must appear before the thirty-day-old one.
		assertTrue(page, recent > 0 && page.indexOf("name:'Notice2 " + RUN + "'") > recent);
	}

	@Test
	public void aPlatesNoticesListedByPagesAreThoseOpenToAll() throws Exception {
		String plate = "g7c" + RUN;
		execute("INSERT INTO mo_column (C_UUID, C_NAME, C_STATUS, C_IS_DEP_PLATE) VALUES ('" + plate + "', 'Plate', 1, 0)");
		// Two notices on the same plate, both with status 1 and timed now.
		execute("INSERT INTO mo_notice (C_UUID, C_M_BIZID, C_NAME, C_STATUS, C_TOP, C_TIME, C_IS_FILE_POSITION) VALUES ('g7n1" + RUN + "', '" + plate
				+ "', 'Open " + RUN + "', 1, 0, NOW(), 0), ('g7n2" + RUN + "', '" + plate + "', 'Kept " + RUN + "', 1, 0, NOW(), 0)");
		// the first open to all (root), the second to one user
		execute("INSERT INTO mo_archive_security (C_UUID, C_M_BIZ_ID, C_TYPE, C_USER_CODE) VALUES ('g7s1" + RUN + "', 'g7n1" + RUN
				+ "', 1, 'root'), ('g7s2" + RUN + "', 'g7n2" + RUN + "', 1, 'b" + RUN + "')");
		// This processor is given the plate by parentId.
		String page = request(list("com.gallarel.office.noticeProcessor", "office.info.notice.noticeQueryInfo", "true", "name") + "?parentId="
				+ plate, null);
		// Only the notice opened to root is listed; the one opened to user b is not.
		assertTrue(page, page.contains("name:'Open " + RUN + "'") && !page.contains("Kept " + RUN));
	}

	@Test
	public void aNoticeNameWithACommaStaysOneValueInTheListsCsvExport() throws Exception {
		String plate = "g1c" + RUN;
		execute("INSERT INTO mo_column (C_UUID, C_NAME, C_STATUS, C_IS_DEP_PLATE) VALUES ('" + plate + "', 'Plate', 1, 0)");
		execute("INSERT INTO mo_notice (C_UUID, C_M_BIZID, C_NAME, C_STATUS, C_TOP, C_TIME, C_IS_FILE_POSITION) VALUES ('g1n" + RUN + "', '" + plate
				+ "', 'Open, " + RUN + "', 1, 0, NOW(), 0)");
		execute("INSERT INTO mo_archive_security (C_UUID, C_M_BIZ_ID, C_TYPE, C_USER_CODE) VALUES ('g1s" + RUN + "', 'g1n" + RUN + "', 1, 'root')");
		String page = list("com.gallarel.office.noticeProcessor", "office.info.notice.noticeQueryInfo", "true", "name");
		// The export needs the form's tid, looked up by its id, which is cut from the path; for
		// example, "/f5qlrs.rform" gives f5qlrs.
		String csv = request(page + "?parentId=" + plate + "&export_data_grid_id=grid&export_data_grid_type=csv&matrix_form_tid=" + value(
				"select M_FTID from MF_TMPL_FORM where M_ID = '" + page.substring(1, page.indexOf('.')) + "'"), null);
		// The exported name must be wrapped in double quotes, so its comma does not split it into
		// two columns.
		assertTrue(csv, csv.contains("\"Open, " + RUN + "\""));
	}

	@Test
	public void theUsersOfARoleAreListed() throws Exception {
		String page = request(list("com.gallarel.office.archive.processor.RoleHasUserlProcessor", "foundation.org.UserHasRoleQuery", "true",
				"userName") + "?roleId=r" + RUN, null);
		// Only user a holds role r+RUN, so it must be the first row and user b must not appear.
		assertTrue(page, page.contains("grid_DS=[{userName:'User a" + RUN + "',") && !page.contains("User b" + RUN));
	}

	@Test
	public void theUsersOfASurveysDepartmentWhoHaveNotAnsweredItAreListed() throws Exception {
		// published to the department, as a survey's publication writes it (type 2 a department)
		execute("INSERT INTO MO_SURVERY_INFO_BO (C_MBIZ_ID, C_PUBLIC_DEP_ID) VALUES ('v" + RUN + "', 'd" + RUN + ":2')");
		// answered by the first user and by one of no department
		execute("INSERT INTO MO_INVESTIGATION_RESULT_BO (C_UUID, C_INVES_INFO_ID, C_USER_ID) VALUES ('r" + RUN + "', 'v" + RUN + "', 'a" + RUN + "'), ('x"
				+ RUN + "', 'v" + RUN + "', 'x" + RUN + "')");
		// its query form loads the answers to that survey (README)
		String page = request("/" + form("", "<QueryList id='list'><QueryForm id='listQueryForm' entity='comprehensive.survery.surverymodule."
				+ "InvestigationResultBO' dataProcessor='com.gallarel.office.discuss.dataprocessor.QueryUserUndoDiscussProcessor'><QueryItem"
				+ " id='bySurvey' key='invesInfoId' operator='equal' value='#{param.surveyId}'/></QueryForm><DataGrid id='grid' dataProvider="
				+ "'listQueryForm' entity='comprehensive.survery.surverymodule.InvestigationResultBO'><DataRow id='row'><DataCell"
				+ " id='userNameCell' isProperty='true' propertyName='userName'/><DataCell"
				+ " id='userDepNameCell' isProperty='true' propertyName='userDepName'/></DataRow></DataGrid></QueryList>") + ".rform?surveyId=v" + RUN, null);
		// User b is the only department user with no answer, so b is listed with the department
		// name and the grid's count is 1; the answer by x, who has no department, adds no row.
		assertTrue(page, page.contains("grid_DS=[{userName:'User b" + RUN + "',userDepName:'Dep',") && !page.contains("User a" + RUN)
				&& page.contains(",'grid',1)"));
	}

	@Test
	public void theUsersWhoHaveNotAnsweredASurveyThatIsNotThereAreNone() throws Exception {
		// This query form has no query item, and the survey g3+RUN does not exist.
		String page = request("/" + form("", "<QueryList id='list'><QueryForm id='listQueryForm' entity='comprehensive.survery.surverymodule."
				+ "InvestigationResultBO' dataProcessor='com.gallarel.office.discuss.dataprocessor.QueryUserUndoDiscussProcessor'/><DataGrid id='grid'"
				+ " dataProvider='listQueryForm' entity='comprehensive.survery.surverymodule.InvestigationResultBO'><DataRow id='row'><DataCell"
				+ " id='userNameCell' isProperty='true' propertyName='userName'/></DataRow></DataGrid></QueryList>") + ".rform?surveyId=g3" + RUN, null);
		// An absent survey yields an empty grid, not an error.
		assertTrue(page, page.contains("grid_DS=[]"));
	}

	@Test
	public void theSurveysOfAPlateThatTheUserMayReadAreListedUnpagedToo() throws Exception {
		// the plate given to the user (type 1), and a survey of it
		execute("INSERT INTO mo_authority_bo (C_UUID, M_BIZ_ID, C_TYPE, C_USER_ID) VALUES ('g5a" + RUN + "', 'g5p" + RUN + "', 1, 'admin')");
		// A survey of plate g5p+RUN with status 1 and order 1; the plate was given to admin just
		// before.
		execute("INSERT INTO MO_SURVERY_INFO_BO (C_MBIZ_ID, C_INVES_PLATE_ID, C_TITLE, C_STATUS, C_ORDER) VALUES ('g5i" + RUN + "', 'g5p" + RUN
				+ "', 'Survey g5" + RUN + "', 1, 1)");
		String entity = "comprehensive.survery.surverymodule.SurveryInfoBo";
		// pageEnable='false' lists without pages, and the processor reads the plate from mBizId.
		String page = request("/" + form("", "<QueryList id='list' pageEnable='false'><QueryForm id='listQueryForm' entity='" + entity + "' dataProcessor="
				+ "'com.gallarel.office.investigation.dataprocessor.QueryInvesInfoProcessor'/><DataGrid id='grid' dataProvider='listQueryForm' entity='"
				+ entity + "'><DataRow id='row'><DataCell id='titleCell' isProperty='true' propertyName='title'/></DataRow></DataGrid></QueryList>")
				+ ".rform?mBizId=g5p" + RUN, null);
		// The plate's survey must be the first row.
		assertTrue(page, page.contains("grid_DS=[{title:'Survey g5" + RUN + "'"));
	}

	@Test
	public void aDocumentStartedWithASerialNumbersCodeIsNumberedByIt() throws Exception {
		// v is the id of the form variable that holds the document.
		String pdid = "n" + RUN, v = "docREFEntityVar";
		RunningProgram.processDesigner(pdid);
		// A serial number of code s+RUN with prefix NO, starting at 1 and stepping by 1.
		execute("INSERT INTO MF_NUMBER_DEF (M_UUID, M_ID, M_NAME, M_PREFIX, M_RULE, M_START_NUMBER, M_STEP, M_LENGTH, M_STATE, M_TYPE,"
				+ " IS_STATIC_LENGTH, M_TENANTID) VALUES ('s" + RUN + "', 's" + RUN + "', 'No', 'NO', 'N', 1, 1, 0, 1, 0, 0, 'default')");
		// The variable loads the DocInstanceBO named by mFlowBizId, and the inputs title and
		// docNumber are bound to it.
		String form = form("<formVariable id='" + v + "' name='" + v + "' type='DataObject' entity='office.document.common.DocInstanceBO'"
				+ " initType='autoLoad' initValue='#{param.mFlowBizId}'/>", "<inputHidden id='instanceId' value='#{" + v + ".uuid}'"
				+ " defaultValue='#{param.mFlowBizId}'/><input id='title' value='#{" + v + ".title}'/><input id='docNumber' value='#{" + v
				+ ".docNumber}'/>");
		// a business template of that form whose flow record is a document (type 1)
		request("/template/compositeTemplate_saveOrUpdate.action", "mBizId=n" + RUN + "&isFormTemplate=1&input001=N" + RUN + "&tempType=1"
				+ "&radioGroup002=1&radioGroup101=1&tempId=402881e64f866d3e014f86f959b3004f&tempCls=2&radioGroup006=1&radioGroup001=1"
				+ "&popupSelectDialog001Val=" + pdid + "&popupSelectDialog002Val=" + form);
		// The docNumber field carries the serial number's code, not a number.
		String doc = start("n" + RUN, "&p_title=N&title=N&docNumber=s" + RUN);
		// The number is the prefix plus the start value, NO1, and the type column keeps the code;
		// concat_ws joins the two with a space.
		assertEquals("NO1 s" + RUN, value("select concat_ws(' ', C_DOC_NUMBER, C_DOC_NUMBER_Type) from mo_doc_instance where C_UUID = '"
				+ doc + "'"));
	}
}
