/*
 * Builds one process, one template folder and five templates through the running program's HTTP
 * actions, then starts documents from those templates and follows each one through its task and
 * its view. The checks are made on the pages and on the rows the database holds. start reads the
 * template's start JSON, opens the CreateSynProcess page, takes the iframe link from it and sends
 * the document through send. send scrapes the hidden inputs of a frame's page and posts them back
 * with the send button. task asks the flow service for a task link using the token that the
 * @BeforeClass method sets, so tests can only run after that setup. Three tests insert rows
 * directly and query the statistics and archive pages without starting a flow.
 */
package com.gallarel.office;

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
 * The forms of a document that its frame includes by the template's wordType (WordPage for an Office body,
 * CkeditorList for a body written in the page, DispatchList for a document template's), as the jobs open them: a
 * document started from its template through CreateSynProcess (CreateProcess for a document template of the 发文
 * folder), its task opened from the link of getReadyTasks in FlowFrame and sent on, and viewed through ViewForm.
 */
public class DocumentFormsTest {
	/**
	 * Suffix on every name, key and title the class creates, so that rows from earlier runs left
	 * in the database never match the lookups by name; it is the current millisecond count written
	 * in base 36.
	 */
	private static final String RUN = "df" + Long.toString(System.currentTimeMillis(), 36);
	/**
	 * Designer ids of the transition that leaves the starter's activity (TO_END) and of the end
	 * activity, as the designer commands and the saved diagram take them.
	 */
	private static final String TO_END = "432375828432", END = "432375828411";
	/**
	 * Set once by templates and read by task; a test calling task before setup would pass null.
	 */
	private static String token;

	/**
	 * Order matters here: the process must exist before the templates name it by pdid, and the
	 * folder id must be read before the templates are filed under it.
	 */
	@BeforeClass
	public static void templates() throws Exception {
		RunningProgram.logOn();
		String pdid = "p" + RUN;
		// the new process (start, the starter's activity, end) with a2 between the starter's activity and the end
		String designer = RunningProgram.processDesigner(pdid);
		// The trimmed answer to the create command is the new human task's id, which is used as a2
		// in every later call.
		String a2 = RunningProgram.request(designer + "&componentType=HumanTask&command=create&componentId=432375828420", null).trim();
		// Re-targets the starter's outgoing transition from the end to a2, so the path becomes
		// start, starter, a2.
		RunningProgram.request(designer + "&componentType=transition&command=changeTarget&componentId=" + TO_END + "&toActId=" + a2, null);
		// Adds transition t+pdid from a2 to the end, which closes the path again.
		RunningProgram.request(designer + "&componentType=transition&command=create&componentId=t" + pdid + "&fromDID=" + a2 + "&toDID=" + END, null);
		// Each transition's basic info is loaded and then posted back with comboBox004=1, the
		// setting FrameFormsTest's linear process also gets; the load comes before the update for
		// each one.
		for (String transition : new String[] { "432375828431", TO_END, "t" + pdid }) {
			String query = "processdid=" + pdid + "&containerId=" + pdid;
			RunningProgram.request("/entreflow/editEntreFlowPro_loadActivityLineBasicInfo.action?type=transition&transitionId=" + transition + "&" + query, null);
			RunningProgram.request("/entreflow/editEntreFlowPro_updateActivityLineInfo.action", "input001=" + transition + "&comboBox004=1&" + query);
		}
		// The diagram lists the four activities and the three transitions with fixed coordinates
		// and no bend points.
		RunningProgram.request(designer + "&componentType=flow&command=saveDiagram", "flowContent=" + enc("{\"activities\":[{\"id\":\"432375828410\","
				+ "\"x\":1,\"y\":1},{\"id\":\"432375828421\",\"x\":1,\"y\":1},{\"id\":\"" + a2 + "\",\"x\":1,\"y\":1},{\"id\":\"" + END + "\",\"x\":1,"
				+ "\"y\":1}],\"transitions\":[{\"id\":\"432375828431\",\"points\":[]},{\"id\":\"" + TO_END + "\",\"points\":[]},{\"id\":\"t" + pdid
				+ "\",\"points\":[]}],\"swimlines\":[]}"));
		RunningProgram.request("/document/flowTempList_h5AddData.action", "name=F" + RUN + "&desc=d&templateType=2&parentId=flowRoot&color=red");
		// The folder is found again by its name, which carries RUN and so matches only this run's
		// folder.
		String folder = value("select C_TEMPLATE_ID from mo_flow_type where C_TEMPLATE_NAME = 'F" + RUN + "'");
		// templates of no form of their own: online ones (class 2) of a Word body, of a body written in the page and of none, document
		// templates (class 1), one in the 发文 folder
		for (String[] template : new String[][] { { "w1", "2", "1", folder }, { "w3", "2", "3", folder }, { "w0", "2", "0", folder },
				{ "d", "1", "0", folder }, { "c", "1", "0", "fawen" } }) {
			// Template columns: [0] id prefix, [1] class (sent as tempCls and radioGroup001), [2]
			// wordType (sent as radioGroup005 and wordType), [3] folder id (tempId).
			// popupSelectDialog002Val is left empty, so none of the templates has a form of its
			// own.
			RunningProgram.request("/template/compositeTemplate_saveOrUpdate.action", "mBizId=" + template[0] + RUN + "&isFormTemplate=2&input001="
					+ template[0] + RUN + "&tempType=1&radioGroup002=1&radioGroup101=1&radioGroup007=2&tempId=" + template[3] + "&tempCls=" + template[1]
					+ "&radioGroup006=1&radioGroup001=" + template[1] + "&radioGroup005=" + template[2] + "&wordType=" + template[2]
					+ "&popupSelectDialog001Val=" + pdid + "&popupSelectDialog002Val=");
		}
		// getToken returns JSON whose data field is the token; getString throws if the answer has
		// no data field.
		token = JSONObject.fromObject(RunningProgram.request("/flowService", "command=getToken&data="
				+ enc("{\"logonName\":\"admin\",\"password\":\"admin\"}"))).getString("data");
	}

	/**
	 * URL-encodes as UTF-8 for both query strings and form bodies; a space becomes '+'.
	 */
	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** The frame's page at that link posted with its hidden fields, these ones and its send button. */
	private static String send(String link, String... fields) throws Exception {
		// Fetches the page first, because its hidden inputs carry the ids that the post must send
		// back.
		String page = RunningProgram.request(link, null);
		// Names button001 as the command, with the send button's label as its value, the same way
		// the frame's send button posts.
		StringBuilder form = new StringBuilder("form0=form0&matrix_command_id=button001&button001=" + enc("发送"));
		// Matches both attribute orders, id before type and type before id; group 1 or group 2 is
		// the id, which becomes the field name, and group 3 is the value. An input with other
		// attributes in between is not matched.
		Matcher hidden = Pattern.compile("<input (?:id=\"([^\"]*)\" type=\"hidden\"|type=\"hidden\" id=\"([^\"]*)\") name=\"[^\"]*\" value=\"([^\"]*)\"").matcher(page);
		while (hidden.find()) {
			// Turns &amp; back into & before encoding; otherwise a value containing & would be
			// posted with the entity still in it.
			form.append("&" + (hidden.group(1) != null ? hidden.group(1) : hidden.group(2)) + "=" + enc(hidden.group(3).replace("&amp;", "&")));
		}
		// fields come in name/value pairs, and an odd count throws ArrayIndexOutOfBoundsException.
		// A name that is also a hidden field is posted twice, because nothing here removes
		// duplicates.
		for (int i = 0; i < fields.length; i += 2) {
			form.append("&" + fields[i] + "=" + enc(fields[i + 1]));
		}
		// Posts to the link without its query: everything from the first '?' on is removed, so
		// "/FlowFrame.rform?a=1" becomes "/FlowFrame.rform". The query's values travel in the
		// hidden fields instead.
		return RunningProgram.request(link.replaceAll("\\?.*", ""), form.toString());
	}

	/** A document of the template started as its start link opens its frame (CreateSynProcess, CreateProcess) and its send button posts it; the frame's link. */
	private static String start(String template, String... fields) throws Exception {
		// The start action answers with a JSON object, and each key/value of it becomes a query
		// parameter of the CreateSynProcess action.
		JSONObject start = JSONObject.fromObject(RunningProgram.request("/document/flowTempList_startProcessByTemplate.action?mBizId=" + template, null));
		StringBuilder query = new StringBuilder();
		// Each pair is written as "&key=value", and substring(1) later drops the first '&'. An
		// empty JSON object would make substring throw.
		for (Object key : start.keySet()) {
			query.append("&" + key + "=" + enc(start.getString((String) key)));
		}
		String page = RunningProgram.request("/document/createSynProcess_createProcess.action?" + query.substring(1), null);
		// (?s) lets .* span lines. The greedy leading .* takes the src of the last iframe on the
		// page, and a page with no iframe comes back whole.
		String frame = page.replaceAll("(?s).*<iframe src=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
		// The answer to the send is discarded; callers get the frame link and take mFlowBizId out
		// of it.
		send(frame, fields);
		return frame;
	}

	/** The link of the task of that document that the command of the flow service lists. */
	private static String task(String command, String mFlowBizId) throws Exception {
		return RunningProgram.task(token, command, mFlowBizId);
	}

	private static String body(String mFlowBizId) throws Exception {
		// Casts C_CONTENT to char so the body compares as text.
		return value("select cast(C_CONTENT as char) from mo_doc where C_UUID = '" + mFlowBizId + "'");
	}

	@Test
	public void aDocumentWrittenInThePageKeepsItsBodyThroughItsTaskAndView() throws Exception {
		// Template w3 has wordType 3, so its frame opens in CkeditorList.
		String frame = start("w3" + RUN, "p_title", "Note " + RUN, "ckeditorContent", "<p>First</p>");
		assertTrue(frame, frame.contains("formId=CkeditorList"));
		// Takes mFlowBizId out of the link: "...?formId=X&mFlowBizId=abc&y=1" gives "abc". A link
		// without that parameter comes back unchanged.
		String doc = frame.replaceAll(".*mFlowBizId=([^&]*).*", "$1");
		assertEquals("<p>First</p>", body(doc));
		String link = task("getReadyTasks", doc);
		assertTrue(link, link.contains("formId=CkeditorList"));
		// The task page holds the body HTML-escaped, while the view below shows it unescaped
		// inside a span.
		assertTrue(RunningProgram.request(link, null).contains("&lt;p&gt;First&lt;/p&gt;"));
		// radioGroup001 2 is the value FrameFormsTest uses to send a task on; 3 sends it back to
		// the starter.
		send(link, "radioGroup001", "2", "ckeditorContent", "<p>Second</p>");
		assertEquals("<p>Second</p>", body(doc));
		// A completed task's link opens the read-only view, and that view must hold the body sent
		// from the task, not the first one.
		String view = RunningProgram.request(task("getCompletedTasks", doc), null);
		assertTrue(view, view.contains("<span id=\"ckeditorContent_display\"><p>Second</p></span>"));
	}

	@Test
	public void aDocumentOfAnOfficeBodyLinksItsBodyInItsTaskAndView() throws Exception {
		// Template w1 has wordType 1 and is started without a body field.
		String frame = start("w1" + RUN, "p_title", "Letter " + RUN);
		String doc = frame.replaceAll(".*mFlowBizId=([^&]*).*", "$1"), link = task("getReadyTasks", doc);
		assertTrue(link, link.contains("formId=WordPage"));
		// The body's download link as it appears in the page's HTML, with & written as &amp;.
		String body = "DownLoadFileServlet?mFlowBizId=" + doc + "&amp;isDispatchDoc=true";
		assertTrue(RunningProgram.request(link, null).contains(body));
		send(link, "radioGroup001", "2");
		// a view shows its components as text, the body's link too
		assertTrue(RunningProgram.request(task("getCompletedTasks", doc), null).contains("<span id=\"wordLink\" name=\"wordLink\">"));
	}

	@Test
	public void aDocumentOfADocumentTemplateKeepsItsInstanceUnderItsFlowRecord() throws Exception {
		// Template d is of class 1; its title field is what fills the instance row checked below.
		String frame = start("d" + RUN, "p_title", "Dispatch " + RUN, "title", "District " + RUN);
		assertTrue(frame, frame.contains("formId=DispatchList"));
		String doc = frame.replaceAll(".*mFlowBizId=([^&]*).*", "$1");
		// the instance under the flow record's id, as a notice made of the document loads it
		assertEquals("District " + RUN + " 2", value("select concat_ws(' ', C_TITLE, C_M_STATUS) from mo_doc_instance where C_UUID = '" + doc + "'"));
		// Opens the view directly by mFlowBizId and form id, with matrix_view_flag set, instead of
		// going through a task link.
		String view = RunningProgram.request("/ViewForm.rform?mFlowBizId=" + doc + "&formId=DispatchList&matrix_view_flag=true", null);
		assertTrue(view, view.contains("District " + RUN));
	}

	@Test
	public void aDocumentOfTheDispatchFolderStartsThroughCreateProcessAndOpensItsFormInItsTaskAndView() throws Exception {
		// Template c is filed under fawen, and its start page's iframe points to CreateProcess
		// rather than CreateSynProcess.
		String frame = start("c" + RUN, "p_title", "Circular " + RUN, "title", "County " + RUN);
		assertTrue(frame, frame.contains("/CreateProcess.rform?"));
		String doc = frame.replaceAll(".*mFlowBizId=([^&]*).*", "$1");
		// a document (type 1) of the 发文 folder (subType 1)
		assertEquals("1 1", value("select concat_ws(' ', C_TYPE, C_SUB_TYPE) from MO_FLOW_BIZ_INFO where C_UUID = '" + doc + "'"));
		String link = task("getReadyTasks", doc);
		assertTrue(link, link.contains("formId=DispatchList"));
		assertTrue(RunningProgram.request(link, null).contains("County " + RUN));
		send(link, "radioGroup001", "2", "title", "County " + RUN);
		assertTrue(RunningProgram.request(task("getCompletedTasks", doc), null).contains("County " + RUN));
	}

	@Test
	public void aDocumentStartedByAUserOfADepartmentIsCountedInTheIssuedStatisticsOfItsMonth() throws Exception {
		// a user in a department, kept as README says
		execute("INSERT INTO MF_ORG_DEP (SEQUENCE_ID, DEP_ID, DEP_NAME, PARENT_ID, DEP_INDEX, IS_DELETED) VALUES ('d" + RUN + "', 'd" + RUN
				+ "', 'Dep " + RUN + "', 'root', 1, 0)");
		// The user belongs to org root, is placed in the department through MF_USER_IN_ORG and
		// gets the SubSysAdmin role.
		execute("INSERT INTO MF_ORG_USER (USER_ID, USER_NAME, LOGON_NAME, PASSWORD, ORG_ID) VALUES ('u" + RUN + "', 'Clerk', 'u" + RUN + "', 'pw', 'root')");
		execute("INSERT INTO MF_USER_IN_ORG (USER_ID, DEP_ID) VALUES ('u" + RUN + "', 'd" + RUN + "')");
		execute("INSERT INTO MF_USER_HAS_ROLE (USER_ID, ROLE_ID) VALUES ('u" + RUN + "', 'SubSysAdmin')");
		// The finally logs on again as logOn does, so later tests get back their usual session
		// even when an assertion here fails.
		try {
			RunningProgram.request("/logon/logon_logon.action?logonName=u" + RUN + "&password=pw", null);
			String doc = start("c" + RUN, "p_title", "Issued " + RUN, "title", "Issued " + RUN).replaceAll(".*mFlowBizId=([^&]*).*", "$1");
			// The starter's department stored on the flow record must be the department the user
			// was put in.
			assertEquals("d" + RUN, value("select C_STARTER_DEP_ID from MO_FLOW_BIZ_INFO where C_UUID = '" + doc + "'"));
			String month = "from MO_FLOW_BIZ_INFO where C_UUID = '" + doc + "'";
			// The range runs from the first day of the start month to the first day of the next
			// month, both worked out by MySQL from the record's own start time.
			String stats = RunningProgram.request("/performance/statistics_countIssued.action?flowType=1&status=1&startTime="
					+ value("select date_format(C_START_TIME, '%Y-%m-01') " + month) + "&endTime="
					+ value("select date_format(C_START_TIME + interval 1 month, '%Y-%m-01') " + month), null);
			// Only checks that the month's entry appears with some count, not what the count is.
			assertTrue(stats, stats.contains("{'time':'" + value("select date_format(C_START_TIME, '%Y-%m') " + month) + "','count':'"));
		} finally {
			RunningProgram.logOn();
		}
	}

	@Test
	public void theEfficiencyListRatesAProcessByItsDeadlineOverItsWorkDuration() throws Exception {
		// A process instance and a flow record are inserted by hand, with deadline type 2,
		// deadline value '1' and 720 minutes of work, under template g1t+RUN; the request's date
		// range covers STARTED_DATE.
		execute("INSERT INTO WF_INS_PROCESS (PROCESS_INS_ID, STARTED_DATE) VALUES ('g1p" + RUN + "', '2031-03-05 09:00:00')");
		execute("INSERT INTO MO_FLOW_BIZ_INFO (C_UUID, C_PIID, C_PLATE_ID, C_TITLE, C_DEADLINE_TYPE, C_DEADLINE_VALUE, C_WORK_DURATION)"
				+ " VALUES ('g1b" + RUN + "', 'g1p" + RUN + "', 'g1t" + RUN + "', 'Rated', 2, '1', 720)");
		String list = RunningProgram.request("/performance/statistics_countEfficiency.action?templetId=g1t" + RUN
				+ "&startTime=2031-03-01&endTime=2031-04-01", null);
		// a deadline of one day (1440 minutes) over 720 minutes of work
		assertTrue(list, list.contains("'effici':'2.00'"));
	}

	@Test
	public void theImprovementChartWithNoTemplateHasAnEmptyAxis() throws Exception {
		// No templetId is passed, so the chart has no template to draw.
		String chart = RunningProgram.request("/performance/statistics_chartImprove.action", null);
		assertTrue(chart, chart.contains("x = [], legend"));
	}

	@Test
	public void aTemplateOfNoFormOpensItsTaskInTheFormItStartedIn() throws Exception {
		// Template w0 has wordType 0, yet a body is posted in ckeditorContent, and the task must
		// open in CkeditorList, the form the document started in.
		String doc = start("w0" + RUN, "p_title", "Memo " + RUN, "ckeditorContent", "<p>Plain</p>").replaceAll(".*mFlowBizId=([^&]*).*", "$1");
		String link = task("getReadyTasks", doc);
		assertTrue(link, link.contains("formId=CkeditorList"));
		assertTrue(RunningProgram.request(link, null).contains("&lt;p&gt;Plain&lt;/p&gt;"));
	}

	@Test
	public void anArchivedDocumentOpensWithItsBodyFromTheLinkOfWhatItIsRelatedTo() throws Exception {
		String doc = start("w3" + RUN, "p_title", "Minutes " + RUN, "ckeditorContent", "<p>Kept</p>").replaceAll(".*mFlowBizId=([^&]*).*", "$1");
		// The archive row points at the document through C_FLOW_BIZ_ID.
		execute("insert into mo_archive_ins_info (C_UUID, C_ARCHIVE_NAME, C_ARCHIVE_TYPE, C_TYPE, C_MAIN_TYPE, C_FLOW_BIZ_ID) values ('a" + RUN
				+ "', 'Minutes', 3, 1, 1, '" + doc + "')");
		// The file row ties relativeId n+RUN (its M_FLOW_BIZ_ID) to archive a+RUN (its
		// C_M_BIZ_ID), which is how the servlet below finds the archive.
		execute("insert into MO_FILE (C_UUID, M_FLOW_BIZ_ID, C_M_BIZ_ID, C_FILE_NAME, C_MAIN_TYPE, C_SUB_TYPE) values ('l" + RUN + "', 'n" + RUN
				+ "', 'a" + RUN + "', 'Minutes', 2, 2)");
		String related = RunningProgram.request("/QueryShowArchiFileServlet?matrix_view_flag=true&relativeId=n" + RUN, null);
		// The related list holds a lookDoc call for each document; the first ViewForm link is
		// taken from it.
		Matcher link = Pattern.compile("lookDoc\\('(/ViewForm.rform[^']*)'\\)").matcher(related);
		assertTrue(related, link.find());
		// The link is read out of HTML, so &amp; is turned back into & before the request.
		String view = RunningProgram.request(link.group(1).replace("&amp;", "&"), null);
		assertTrue(view, view.contains("<p>Kept</p>"));
	}
}
