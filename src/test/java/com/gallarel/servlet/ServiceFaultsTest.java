/*
 * Drives the running web application through its HTTP and SOAP interfaces and reads the database
 * to confirm effects on flows, data services, discussions, the debugger and phone messages. Before
 * each test a new administrator session is opened and a fresh flow-service token is fetched. The
 * field run, a clock-based suffix, goes into the ids and names each test creates. Flow tests first
 * build a process with RunningProgram.processDesigner, start documents by fetching a form frame
 * and posting its hidden inputs back, and then read the task lists. Records are seeded through the
 * dataService save command or with plain SQL.
 */
package com.gallarel.servlet;

import static com.gallarel.servlet.TestDatabase.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.engine.foundation.MFormPropertiesImpl;
import com.gallarel.mobile.WXMessageHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.eclipse.jetty.server.ServerConnector;
import org.junit.Before;
import org.junit.Test;

/**
 * Faults found by use: the debugger logs as the settings say, the SOAP flow service lists a task with a link to the
 * program's page, also one of a document started without a template, and a reply on the mobile discussion page leads back to the mobile page;
 * the flow service's refusal to complete a task along no transition leaves the task, the flow services find the tasks of documents by a
 * word of their titles, the SOAP data service answers a query that is no HQL, only a system administrator reads, changes or deletes
 * by a statement of his own through the data services, the flow services start a flow with the objects of its template's form
 * alone, a discussion attachment is deleted by the user who added it alone, and a news message for the phone reaches its server as its
 * JSON text.
 */
public class ServiceFaultsTest {
	/**
	 * JUnit 4 builds a new instance for each test method, so every test gets its own base-36
	 * millisecond suffix.
	 */
	private final String run = "sv" + Long.toString(System.currentTimeMillis(), 36);
	/**
	 * Holds the current user's flow-service token. One test replaces it with a clerk's token, and
	 * soap reads this field, so SOAP calls follow that change.
	 */
	private String token;

	@Before
	public void logOn() throws Exception {
		// logOn installs a new default cookie jar, so each test runs in a new session. The token
		// below is separate from that session and travels as a form field.
		RunningProgram.logOn();
		token = JSONObject.fromObject(request("/flowService", "command=getToken&data=" + enc("{\"logonName\":\"admin\",\"password\":\"admin\"}")))
				.getString("data");
	}

	@Test
	public void theDebuggerLogsAFormOpenedWhenTheSettingsSayAndNothingWhenNot() throws Exception {
		// These settings belong to the whole running program, so the value read here is put back
		// in finally. Without that, later tests would run with whichever value was set last in the
		// loop.
		MFormPropertiesImpl settings = (MFormPropertiesImpl) MFormContext.getFormProperties();
		boolean shipped = settings.isUserDebugEnable();
		String form = "/ViewForm.rform?formId=CkeditorList&matrix_view_flag=true&mFlowBizId=" + run;
		try {
			// true runs first, then false. The log is cleared before each opening, so the second
			// pass sees only what was logged with debugging off.
			for (boolean on : new boolean[] { true, false }) {
				settings.setUserDebugEnable(on);
				request("/foundation/mDebuger_clearLogInfo.action", null);
				request(form, null);
				String log = request("/foundation/mDebuger_refreshLogInfo.action", null);
				assertEquals(log, on, log.contains("DEBUG"));
			}
		} finally {
			settings.setUserDebugEnable(shipped);
		}
	}

	@Test
	public void theSoapFlowServiceListsACompletedTaskWithTheLinkOfItsView() throws Exception {
		// processDesigner creates process template pdid and opens it in the designer. Only that
		// side effect is used here.
		String pdid = "p" + run;
		RunningProgram.processDesigner(pdid);
		// The document template F+run is added first, so that its generated id can be read back
		// from mo_flow_type by name and passed below as tempId.
		request("/document/flowTempList_h5AddData.action", "name=F" + run + "&desc=d&templateType=2&parentId=flowRoot&color=red");
		// popupSelectDialog001Val carries pdid, and mBizId t+run is the value the completed task's
		// link must show later.
		request("/template/compositeTemplate_saveOrUpdate.action", "mBizId=t" + run + "&isFormTemplate=2&input001=t" + run
				+ "&tempType=1&radioGroup002=1&radioGroup101=1&radioGroup007=2&tempCls=2&radioGroup006=1&radioGroup001=2&radioGroup005=3&wordType=3"
				+ "&popupSelectDialog002Val=&popupSelectDialog001Val=" + pdid + "&tempId="
				+ value("select C_TEMPLATE_ID from mo_flow_type where C_TEMPLATE_NAME = 'F" + run + "'"));
		// a document started from the template: its frame's form sent with its hidden fields and a title
		JSONObject start = JSONObject.fromObject(request("/document/flowTempList_startProcessByTemplate.action?mBizId=t" + run, null));
		// Starting the query with x= lets every key be appended with a leading & and no special
		// case for the first; each value is URL-encoded.
		StringBuilder query = new StringBuilder("x=");
		for (Object key : start.keySet()) {
			query.append("&" + key + "=" + enc(start.getString((String) key)));
		}
		// The create page answers with HTML. The (?s) regex keeps only the iframe's src and drops
		// everything around it, and &amp; becomes & again so the address works as a URL for send.
		send(request("/document/createSynProcess_createProcess.action?" + query, null).replaceAll("(?s).*<iframe src=\"([^\"]*)\".*", "$1")
				.replace("&amp;", "&"));
		// After send, the test expects the new document's task among the completed tasks of the
		// token's user.
		String answer = soap("getCompletedTasks");
		// The pattern skips the scheme and host and captures path and query, which must hold
		// mBizId=t+run followed by another parameter, so the link can be fetched through
		// RunningProgram.request.
		Matcher link = Pattern.compile("\"url\":\"http://[^/\"]*(/ViewForm\\.rform\\?mFlowBizId=[^\"]*&mBizId=t" + run + "&[^\"]*)\"").matcher(answer);
		assertTrue(answer, link.find());
		// The view must show the body text that send posted, "Body " plus run.
		assertTrue(request(link.group(1), null).contains("Body " + run));
	}

	@Test
	public void theSoapFlowServiceListsATaskOfADocumentStartedWithoutATemplate() throws Exception {
		String pdid = "q" + run;
		RunningProgram.processDesigner(pdid);
		// mBizId is empty, so the document is started with no template, straight from the
		// CreateSynProcess form.
		send("/CreateSynProcess.rform?mFlowBizId=n" + run + "&formId=CkeditorList&mBizId=&pdid=" + pdid + "&sysType=2");
		// The trailing & stops n+run from matching a longer id that begins with it.
		assertTrue(soap("getCompletedTasks").contains("mFlowBizId=n" + run + "&"));
	}

	@Test
	public void theFlowServicesListATaskWhoseTitleHoldsAQuote() throws Exception {
		String pdid = "g3d" + run;
		RunningProgram.processDesigner(pdid);
		// The title holds double quotes, which the JSON of both answers has to carry escaped.
		send("/CreateSynProcess.rform?mFlowBizId=g3d" + run + "&formId=CkeditorList&mBizId=&pdid=" + pdid + "&sysType=2", "Say \"hi\" " + run);
		String data = "{\"num\":\"500\",\"startNum\":\"0\",\"type\":\"pc\"}";
		String json = request("/flowService", "command=getCompletedTasks&token=" + token + "&data=" + enc(data));
		// In the HTTP answer the quotes must appear backslash-escaped inside the title value. The
		// SOAP answer is checked only for success and for the record's id.
		assertTrue(json, json.startsWith("{\"result\":\"success\"") && json.contains("\"title\":\"Say \\\"hi\\\" " + run + "\""));
		String soap = soap("getCompletedTasks");
		assertTrue(soap, soap.contains("\"result\":\"success\"") && soap.contains("mFlowBizId=g3d" + run + "&"));
	}

	/** A document's frame sent with its hidden fields, a title and a body. */
	private void send(String frame) throws Exception {
		send(frame, "Title " + run);
	}

	/**
	 * Fetches the frame, copies every hidden input into a form together with the send button,
	 * title and body, and posts that form to the frame's path.
	 */
	private void send(String frame, String title) throws Exception {
		// button001 is both the command id and the submitted button, with its label URL-encoded.
		// In the body, + decodes to a space, so the body reads "Body " plus run.
		StringBuilder form = new StringBuilder("form0=form0&matrix_command_id=button001&button001=" + enc("发送") + "&p_title=" + enc(title) + "&ckeditorContent=Body+" + run);
		// The pattern accepts hidden inputs written with id before type or type before id. Group 1
		// or group 2 holds the id, and the id rather than the name becomes the field name. Group 3
		// holds the value.
		Matcher hidden = Pattern.compile("<input (?:id=\"([^\"]*)\" type=\"hidden\"|type=\"hidden\" id=\"([^\"]*)\") name=\"[^\"]*\" value=\"([^\"]*)\"")
				.matcher(request(frame, null));
		while (hidden.find()) {
			// &amp; in the HTML value is undone before URL-encoding, so the server receives the
			// raw value.
			form.append("&" + (hidden.group(1) != null ? hidden.group(1) : hidden.group(2)) + "=" + enc(hidden.group(3).replace("&amp;", "&")));
		}
		// The query is stripped off, so for example /CreateSynProcess.rform?mFlowBizId=n... is
		// posted to /CreateSynProcess.rform.
		request(frame.replaceAll("\\?.*", ""), form.toString());
	}

	/** The answer of the SOAP flow service to the command for the token's user. */
	private String soap(String command) throws Exception {
		return soap("/flowService/wsFlowService", "getFlowInfo", command, "{\"num\":\"500\",\"startNum\":\"0\",\"type\":\"pc\"}");
	}

	/** The answer of the SOAP service at that path (its operation) to the command with that data for the token's user. */
	private String soap(String path, String operation, String command, String data) throws Exception {
		// The prefix ws is bound to urn: plus the last path segment, so /flowService/wsFlowService
		// gives urn:wsFlowService. The command, token and data go as one JSON text inside arg0,
		// and data is spliced in raw, so callers must pass JSON.
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ws=\"urn:" + path.replaceAll(".*/", "")
				+ "\"><soapenv:Body><ws:" + operation + "><arg0>{\"command\":\"" + command + "\",\"token\":\"" + token + "\",\"data\":" + data
				+ "}</arg0></ws:" + operation + "></soapenv:Body></soapenv:Envelope>";
		// connection leaves redirects unfollowed and sets no User-Agent. The default cookie jar
		// still applies to it.
		HttpURLConnection soap = connection(path, null);
		soap.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		// The answer is XML, so &amp; inside task links is turned back to & before callers match
		// those links.
		return body(soap, envelope).replace("&amp;", "&");
	}

	@Test
	public void theFlowServiceRefusesToCompleteATaskAlongNoTransitionAndLeavesIt() throws Exception {
		String pdid = "c" + run;
		// secondActivity adds an activity after the first one and saves the diagram before any
		// document is started.
		secondActivity(pdid, RunningProgram.processDesigner(pdid));
		send("/CreateSynProcess.rform?mFlowBizId=c" + run + "&formId=CkeditorList&mBizId=&pdid=" + pdid + "&sysType=2");
		// After send, the administrator has a ready task for c+run, and its link carries the
		// taskId used below.
		String link = RunningProgram.task(token, "getReadyTasks", "c" + run);
		// The regex cuts taskId out of the link, and selectedTdid is sent empty, which is the case
		// the service must refuse.
		String answer = request("/flowService", "command=completeTask&token=" + token + "&data="
				+ enc("{\"taskId\":\"" + link.replaceAll(".*taskId=([^&]*).*", "$1") + "\",\"selectedTdid\":\"\",\"potentialOwners\":\"admin\"}"));
		// The error answer must match exactly, message included.
		assertEquals("{\"result\":\"error\",\"message\":\"selectedTdid为空，请检查传输数据！\"}", answer);
		// The same link listed as ready again shows that the task was neither completed nor
		// replaced.
		assertEquals(link, RunningProgram.task(token, "getReadyTasks", "c" + run));
	}

	@Test
	public void theFlowServicesFindTheTasksOfTwoDocumentsByAWordOfTheirTitles() throws Exception {
		// Locals are initialized left to right, so the designer exists before secondActivity adds
		// a2 to it.
		String pdid = "s" + run, designer = RunningProgram.processDesigner(pdid), a2 = secondActivity(pdid, designer);
		// both activities are given the description expression ${mTitle} in the designer
		for (String activity : new String[] { "432375828421", a2 }) {
			// The same fields name the activity, its process and its type for all three calls,
			// which run in this order: load, update basic info, update property.
			String fields = "activityId=" + activity + "&containerId=" + pdid + "&processdid=" + pdid + "&type=HumanTask";
			request("/entreflow/editEntreFlowPro_autoLoadActBasicInfo.action", fields);
			// inputTextArea002 carries ${mTitle}, URL-encoded because of the $ and braces.
			// integrateId repeats the componentId that secondActivity used to create a2.
			request("/entreflow/editEntreFlowPro_updateBasicInfo.action", fields + "&input001=" + activity + "&input002=a&integrateId=432375828420"
					+ "&inputTextArea002=" + enc("${mTitle}"));
			request("/entreflow/editEntreFlowPro_updateActivityProperty.action", fields);
		}
		// The diagram is saved again after the activity edits, with the same layout secondActivity
		// saved.
		saveDiagram(pdid, designer, a2);
		for (String document : new String[] { "s1", "s2" }) {
			// Two documents, s1+run and s2+run, both titled "Title " plus run by send, so the run
			// suffix is a word of both titles.
			send("/CreateSynProcess.rform?mFlowBizId=" + document + run + "&formId=CkeditorList&mBizId=&pdid=" + pdid + "&sysType=2");
		}
		// searchKey is the run suffix, which both titles hold.
		String search = "{\"searchKey\":\"" + run + "\",\"num\":\"500\",\"startNum\":\"0\",\"type\":\"pc\"}";
		String ready = request("/flowService", "command=getReadyTasks&token=" + token + "&data=" + enc(search));
		// A count of 2 means the search found exactly these two documents. Each id is checked with
		// a trailing & so that it cannot match a longer id.
		assertTrue(ready, ready.contains("\"count\":\"2\"") && ready.contains("mFlowBizId=s1" + run + "&") && ready.contains("mFlowBizId=s2" + run + "&"));
		String completed = soap("/flowService/wsFlowService", "getFlowInfo", "getCompletedTasks", search);
		assertTrue(completed, completed.contains("\"count\":\"2\"") && completed.contains("mFlowBizId=s2" + run + "&"));
	}

	/** a2 put between the starter's activity and the end in the designer, and the diagram saved; a2's id. */
	private String secondActivity(String pdid, String designer) throws Exception {
		// The create command answers with the new activity's id as text, and trim drops any
		// whitespace around it.
		String a2 = request(designer + "&componentType=HumanTask&command=create&componentId=432375828420", null).trim();
		// Transition 432375828432 is retargeted to a2. Then transition t+pdid is created from a2
		// to 432375828411, so a2 sits between them.
		request(designer + "&componentType=transition&command=changeTarget&componentId=432375828432&toActId=" + a2, null);
		request(designer + "&componentType=transition&command=create&componentId=t" + pdid + "&fromDID=" + a2 + "&toDID=432375828411", null);
		saveDiagram(pdid, designer, a2);
		return a2;
	}

	private void saveDiagram(String pdid, String designer, String a2) throws Exception {
		// flowContent lists every activity and transition of the diagram, each at x 1 and y 1. It
		// names a2 and t+pdid, so it can be sent only after secondActivity created them.
		request(designer + "&componentType=flow&command=saveDiagram", "flowContent=" + enc("{\"activities\":[{\"id\":\"432375828410\",\"x\":1,"
				+ "\"y\":1},{\"id\":\"432375828421\",\"x\":1,\"y\":1},{\"id\":\"" + a2 + "\",\"x\":1,\"y\":1},{\"id\":\"432375828411\",\"x\":1,"
				+ "\"y\":1}],\"transitions\":[{\"id\":\"432375828431\",\"points\":[]},{\"id\":\"432375828432\",\"points\":[]},{\"id\":\"t" + pdid
				+ "\",\"points\":[]}],\"swimlines\":[]}"));
	}

	@Test
	public void theSoapDataServiceAnswersAQueryThatIsNoHqlWithItsMessage() throws Exception {
		// The query misspells where, so the SOAP return element must carry the service's error
		// answer.
		String answer = soap("/services/wsDataService", "getDataInfo", "queryList", "{\"hql\":\"from Nowhere wher x\"}");
		assertTrue(answer, answer.contains("<return>{\"result\":\"error\",\"message\":\"hql语法不符合标准或对象不存在！\"}</return>"));
	}

	@Test
	public void theSoapDataServiceAnswersAPagedQueryWithItsResult() throws Exception {
		// No board with uuid g3+run is saved, so the page must succeed with totalSize 0.
		String answer = soap("/services/wsDataService", "getDataInfo", "queryPage", "{\"hql\":\"from comprehensive.discuss.discussmodule.DiscussBoardBO"
				+ " where uuid = 'g3" + run + "'\",\"startIndex\":0,\"maxResults\":5}");
		assertTrue(answer, answer.contains("<return>{\"result\":\"success\",\"data\":{") && answer.contains("\"totalSize\":0"));
	}

	@Test
	public void theDataServiceDeletesABatchGivenAsAString() throws Exception {
		String entity = "comprehensive.discuss.discussmodule.DiscussBoardBO", id = "g3x" + run;
		save(entity, "{\"uuid\":\"" + id + "\",\"descType\":0}");
		// The batch goes as a JSON string inside data, written with single quotes, not as a JSON
		// array.
		String answer = request("/dataService", "command=deleteBatch&token=" + token + "&data="
				+ enc("{\"data\":\"[{'entity':'" + entity + "','id':'" + id + "'}]\"}"));
		assertEquals("{\"result\":\"success\"}", answer);
		// value gives null when no row matches, so null shows that the row is gone.
		assertEquals(null, value("select C_UUID from mo_discuss_board_bo where C_UUID = '" + id + "'"));
	}

	@Test
	public void onlyASystemAdministratorReadsChangesOrDeletesByAStatementOfHisOwn() throws Exception {
		// The clerk is inserted straight into MF_ORG_USER under org root, with the logon name
		// c+run and password pw.
		TestDatabase.execute("insert into MF_ORG_USER (USER_ID, USER_NAME, LOGON_NAME, PASSWORD, ORG_ID) values ('c" + run + "', 'Clerk', 'c" + run
				+ "', 'pw', 'root')");
		// The administrator's token is kept in admin because token is replaced below.
		String admin = token, news = "office.info.news.News where uuid='" + run + "'";
		save("office.info.news.News", "{\"uuid\":\"" + run + "\",\"name\":\"News " + run + "\"}");
		// From here on, both the HTTP calls that pass token and the SOAP calls made through soap
		// run as the clerk.
		token = JSONObject.fromObject(request("/flowService", "command=getToken&data=" + enc("{\"logonName\":\"c" + run + "\",\"password\":\"pw\"}")))
				.getString("data");
		String read = "&data=" + enc("{\"hql\":\"select name from " + news + "\"}"), refused = "无权执行！只有系统管理员可以执行hql查询、修改或删除！";
		assertEquals("{\"result\":\"error\",\"message\":\"" + refused + "\"}", request("/dataService", "command=queryValue&token=" + token + read));
		String list = soap("/services/wsDataService", "getDataInfo", "queryList", "{\"hql\":\"from " + news + "\"}");
		// The refused SOAP list must not show the news name either.
		assertTrue(list, list.contains(refused) && !list.contains("News " + run));
		// The clerk's update and deletes, over HTTP and SOAP, go without checks on their answers.
		// The unchanged name read below shows that none of them took effect.
		request("/dataService", "command=executeUpdate&token=" + token + "&data=" + enc("{\"hql\":\"update " + news.replace("where", "set name='x' where") + "\"}"));
		request("/dataService", "command=executeDelete&token=" + token + "&data=" + enc("{\"hql\":\"delete from " + news + "\"}"));
		String answer = soap("/services/wsDataService", "getDataInfo", "executeDelete", "{\"hql\":\"delete from " + news + "\"}");
		assertEquals(answer, "News " + run, value("select C_NAME from mo_news where C_UUID = '" + run + "'"));
		// The same read with the administrator's token succeeds, and the administrator's delete
		// then removes the row.
		assertEquals("{\"result\":\"success\",\"data\":\"News " + run + "\"}", request("/dataService", "command=queryValue&token=" + admin + read));
		request("/dataService", "command=executeDelete&token=" + admin + "&data=" + enc("{\"hql\":\"delete from " + news + "\"}"));
		assertEquals(null, value("select C_NAME from mo_news where C_UUID = '" + run + "'"));
	}

	@Test
	public void theFlowServicesStartAFlowWithTheObjectsOfItsTemplatesFormAlone() throws Exception {
		String pdid = "m" + run;
		RunningProgram.processDesigner(pdid);
		request("/document/flowTempList_h5AddData.action", "name=M" + run + "&desc=d&templateType=2&parentId=flowRoot&color=red");
		// a document template without a form of its own: its documents open DispatchList, whose object is a DocInstanceBO
		request("/template/compositeTemplate_saveOrUpdate.action", "mBizId=t" + pdid + "&isFormTemplate=2&input001=t" + pdid + "&tempType=1"
				+ "&radioGroup002=1&radioGroup101=1&radioGroup007=2&tempCls=1&radioGroup006=1&radioGroup001=2&radioGroup005=3&popupSelectDialog002Val="
				+ "&popupSelectDialog001Val=" + pdid + "&tempId=" + value("select C_TEMPLATE_ID from mo_flow_type where C_TEMPLATE_NAME = 'M" + run + "'"));
		// This row links pdid to template t+pdid and to f+pdid directly in the database.
		TestDatabase.execute("insert into MO_FLOW_BIZ_INFO (C_UUID, C_PLATE_ID, C_FTID) values ('" + pdid + "', 't" + pdid + "', 'f" + pdid + "')");
		// start holds the shared JSON prefix up to the entity's package. Each call appends the
		// rest of the entity name and its data, then closes three braces.
		String start = "{\"pdid\":\"" + pdid + "\",\"title\":\"T\",\"plateId\":\"t" + pdid + "\",\"mainObject\":{\"entity\":\"office.";
		// A SOAP start and an HTTP start each try to save a News object. Their two answers are
		// joined only to serve as the failure message.
		String answer = soap("/flowService/wsFlowService", "getFlowInfo", "createAndStartProcessInstance", start + "info.news.News\",\"data\":{\"uuid\":\"s"
				+ run + "\",\"name\":\"N\"}}}") + request("/flowService", "command=createAndStartProcessInstance&token=" + token + "&data="
				+ enc(start + "info.news.News\",\"data\":{\"uuid\":\"j" + run + "\",\"name\":\"N\"}}}"));
		// The in list covers both uuids, so null means neither News row was saved.
		assertEquals(answer, null, value("select C_UUID from mo_news where C_UUID in ('s" + run + "', 'j" + run + "')"));
		// A DocInstanceBO start must store the object with its title D.
		answer = soap("/flowService/wsFlowService", "getFlowInfo", "createAndStartProcessInstance", start + "document.common.DocInstanceBO\",\"data\":"
				+ "{\"uuid\":\"" + run + "\",\"title\":\"D\"}}}");
		assertEquals(answer, "D", value("select C_TITLE from mo_doc_instance where C_UUID = '" + run + "'"));
	}

	@Test
	public void aDiscussionAttachmentIsDeletedOrCancelledOnlyByTheUserWhoAddedIt() throws Exception {
		// Two attachments on item r+run: one created by someone and one by admin, who is the
		// logged-on user.
		for (String creator : new String[] { "someone", "admin" }) {
			save("comprehensive.discuss.discussmodule.DiscussFileBO", "{\"uuid\":\"" + creator + run + "\",\"mBizId\":\"r" + run
					+ "\",\"fileName\":\"" + creator + ".txt\",\"fileType\":\"txt\",\"fileSize\":3,\"creator\":\"" + creator + "\"}");
		}
		// The request to delete someone's attachment must leave it in place. The next request
		// deletes admin's attachment and answers with what is left.
		request("/DeleteFileServlet?uuid=someone" + run + "&mBizId=r" + run, null);
		String left = request("/DeleteFileServlet?uuid=admin" + run + "&mBizId=r" + run, null);
		// The list of what is left uses single quotes and gives fileSize as a string.
		assertEquals("[{'uuid':'someone" + run + "','fileName':'someone.txt','fileSize':'3','fileType':'txt'}]", left);
		// cancelling the uploads of the item drops the user's own attachments alone
		save("comprehensive.discuss.discussmodule.DiscussFileBO", "{\"uuid\":\"again" + run + "\",\"mBizId\":\"r" + run
				+ "\",\"fileName\":\"again.txt\",\"fileType\":\"txt\",\"fileSize\":3,\"creator\":\"admin\"}");
		// Cancelling must drop again+run, which admin created. A DeleteFileServlet request with an
		// empty uuid then reads the list back, and it must still hold only someone's attachment.
		request("/CancelFileServlet?mBizId=r" + run, null);
		assertEquals(left, request("/DeleteFileServlet?uuid=&mBizId=r" + run, null));
	}

	@Test
	public void aReplyOnThePhoneLeadsToTheMobilePageAndOnTheDesktopToTheOfficePage() throws Exception {
		String entities = "comprehensive.discuss.discussmodule.";
		save(entities + "DiscussBoardBO", "{\"uuid\":\"b" + run + "\",\"descType\":0}");
		save(entities + "DiscussInfoBO", "{\"uuid\":\"" + run + "\",\"column\":\"b" + run + "\",\"title\":\"T\",\"replyCounts\":0}");
		// The phone agent contains iPhone and Mobile, and the desktop agent contains neither.
		String phone = "Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X) Mobile/15E148", desktop = "Mozilla/5.0 (X11; Linux x86_64)";
		for (String agent : new String[] { phone, desktop }) {
			// Redirects are not followed, so the Location header of each reply can be read.
			HttpURLConnection reply = connection("/DiscussReplyServlet", agent);
			reply.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// replyId ends with the agent's length, which gives each pass its own reply id.
			body(reply, "type=1&isAnonymous1=0&title=Re&topicContent=text&uuid=" + run + "&replyId=r" + run + agent.length());
			// agent == phone compares references, which works because the loop's array holds these
			// very locals.
			assertEquals(agent == phone, reply.getHeaderField("Location").contains("/mobile/discuss-detailInfo.jsp?uuid=" + run));
		}
		// a change is forwarded to the page
		assertTrue(body(connection("/DiscussReplyServlet?type=2&content=changed&uuid=" + run + "&replyId=r" + run + phone.length(), phone), null)
				.contains("name=\"viewport\""));
	}

	@Test
	public void aNewsMessageForThePhoneReachesItsServerAsItsJsonText() throws Exception {
		// received is final so that the anonymous handler can write the request body into it.
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		// Port 0 binds any free local port, and the URL below reads the chosen port back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] buffer = new byte[4096];
				for (int n; (n = exchange.getRequestBody().read(buffer)) > 0;) {
					received.write(buffer, 0, n);
				}
				// A length of -1 sends the 200 status with no body.
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		server.start();
		try {
			// The recipient set is empty, and the title contains é, so the check below also shows
			// the body arrived in UTF-8.
			new WXMessageHelper().sendMsg(new HashSet<String>(), "http://127.0.0.1:" + server.getAddress().getPort() + "/send", "R\u00e9union", "d", "p");
			String body = received.toString("UTF-8");
			assertTrue(body, body.startsWith("{") && body.contains("\"title\":\"R\u00e9union\""));
		} finally {
			// stop(0) closes the server at once, even when the assertion fails.
			server.stop(0);
		}
	}

	/**
	 * Wraps entity and data in the dataService save JSON. data is spliced in raw, so callers pass
	 * JSON text.
	 */
	private void save(String entity, String data) throws Exception {
		request("/dataService", "command=save&token=" + token + "&data=" + enc("{\"entity\":\"" + entity + "\",\"data\":" + data + "}"));
	}

	private static HttpURLConnection connection(String path, String agent) throws Exception {
		// The port comes from the first connector of the same server RunningProgram.request uses.
		// The default cookie jar sends the current session along.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
				+ ((ServerConnector) RunningProgram.context().getServer().getConnectors()[0]).getLocalPort() + path).openConnection();
		connection.setInstanceFollowRedirects(false);
		if (agent != null) {
			connection.setRequestProperty("User-Agent", agent);
		}
		return connection;
	}

	/** The answer's text, after the request's body where one is given. */
	private static String body(HttpURLConnection connection, String form) throws Exception {
		// Without a form this is a GET, and with one, setDoOutput turns it into a POST.
		if (form != null) {
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		// Status 400 and above is read from the error stream, so error pages come back as text and
		// no exception is thrown. A null stream gives an empty text.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; in != null && (n = in.read(buffer)) > 0;) {
			text.write(buffer, 0, n);
		}
		return text.toString("UTF-8");
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static String request(String path, String form) throws Exception {
		return RunningProgram.request(path, form);
	}
}
