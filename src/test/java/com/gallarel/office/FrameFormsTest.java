/*
 * Builds a module with a Doc entity, two forms, operation rows, three users, an authorization
 * group, two processes (one linear, one where the sender chooses), a folder and three templates.
 * The tests then start documents, open their tasks from the flow service's links, post the frames
 * and check the database and the pages. fields scrapes a page's hidden inputs in page order. post
 * lays the extra fields over them, replacing any of the same name, and posts to the link's path.
 * send adds the send button to that, and start returns the new document's mFlowBizId. The ids that
 * setup stores in static fields (module, folder, token, a2, a3, choice, chosen) are read by the
 * helpers and the tests.
 */
package com.gallarel.office;

import static com.gallarel.servlet.TestDatabase.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;
import com.gallarel.servlet.TestDatabase;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The frames that the office code opens by name, as the jobs open them through the running program: documents
 * started from their templates through CreateSynProcess, their tasks opened from the links of getReadyTasks in
 * FlowFrame, offering the operations of their activity's authorization group, and sent on or back, viewed through
 * ViewForm, a business data list's dialog (AppSetCommonPage) and a survey's task in InvesFlowFrame.
 */
public class FrameFormsTest {
	/**
	 * Suffix on every name and key of this run, the current millisecond count in base 36.
	 */
	private static final String RUN = "fm" + Long.toString(System.currentTimeMillis(), 36);
	/**
	 * Designer ids of the starter's activity, of its outgoing transition and of the end, as the
	 * designer commands and the saved diagram take them.
	 */
	private static final String STARTER_ACTIVITY = "432375828421", TO_END = "432375828432", END = "432375828411";
	/**
	 * module must be set before entity and publish attach things to it, and folder before template
	 * files templates under it.
	 */
	private static String module, folder, token;
	/** The activities after the starter's: a2, a3 of the linear process, a2 and a3 of the one with a choice. */
	private static String a2, a3, choice, chosen;
	/** The three users of a3 of the process with a choice, among whom the sender picks. */
	private static final String[] OWNERS = { "o1" + RUN, "o2" + RUN, "o3" + RUN };

	/**
	 * Order matters: the group row must exist before process assigns it to a2, and the processes
	 * and the folder must exist before the templates name them.
	 */
	@BeforeClass
	public static void templates() throws Exception {
		RunningProgram.logOn();
		module = RunningProgram.addModule(RUN, "");
		// Doc gets subject (type 1) and mStatus (type 2); its table is Doc_RUN.
		String doc = entity("Doc", "subject", 1, "mStatus", 2);
		// Form d loads Doc by mFlowBizId and shows the request attribute operationStr in a label,
		// which the operations test reads.
		publish("d" + RUN, "<formVariable id='docEntityVar' name='docEntityVar' type='DataObject' entity='" + doc + "' initType='autoLoad'"
				+ " initValue='#{param.mFlowBizId}'/>", "<input id='subject' value='#{docEntityVar.subject}'/><label id='operations'"
				+ " value='#{requestScope.operationStr}'/>");
		// Form s also loads the flow record; its hidden subType defaults to 4.
		publish("s" + RUN, "<formVariable id='moFlowBizInfo' name='moFlowBizInfo' type='DataObject' entity='office.flow.MoFlowBizInfo'"
				+ " initType='autoLoad' initValue='#{param.mFlowBizId}'/><formVariable id='docEntityVar' name='docEntityVar' type='DataObject'"
				+ " entity='" + doc + "' initType='autoLoad' initValue='#{param.mFlowBizId}'/>", "<inputHidden id='subType'"
				+ " value='#{moFlowBizInfo.subType}' defaultValue='4'/><input id='subject' value='#{docEntityVar.subject}'/>");
		// the operations that an authorization group's codes name, and a group of the linear process's a2: 01 is none that a task offers
		TestDatabase.execute("insert ignore into mo_process_operation (C_UUID, C_CODE, C_NAME, C_IMAGE) values ('fm27', '27', 'Archive', 'a.png'),"
				+ " ('fm05', '05', 'Attach', 'f.png')");
		// Each owner's id is also the owner's logon name, with password p, as token(owner, "p")
		// expects.
		for (String owner : OWNERS) {
			TestDatabase.execute("insert into MF_ORG_USER (USER_ID, USER_NO, USER_NAME, LOGON_NAME, PASSWORD, ORG_ID) values ('" + owner + "', '"
					+ owner + "', 'N" + owner + "', '" + owner + "', 'p', 'root')");
		}
		// The group's codes in the order a task should offer them.
		TestDatabase.execute("insert into mo_process_auth_group (C_UUID, C_GROUP_NAME, C_BASE_CODE) values ('g" + RUN + "', 'G', '27,05,01')");
		// Only the linear process gets the group; the one with a choice gets null.
		String[] linear = process("l" + RUN, false, "g" + RUN), withChoice = process("c" + RUN, true, null);
		a2 = linear[0];
		a3 = linear[1];
		choice = withChoice[0];
		chosen = withChoice[1];
		RunningProgram.request("/document/flowTempList_h5AddData.action", "name=F" + RUN + "&desc=d&templateType=2&parentId=flowRoot&color=red");
		folder = value("select C_TEMPLATE_ID from mo_flow_type where C_TEMPLATE_NAME = 'F" + RUN + "'");
		// Arguments: the template id prefix, the flow record type, the process prefix and the form
		// prefix. t1 and t2 share form d, and t3 uses form s with type 3.
		template("t1", 2, "l", "d");
		template("t2", 2, "c", "d");
		template("t3", 3, "l", "s");
		token = token("admin", "admin");
	}

	/** The flow service's token of the user. */
	private static String token(String logonName, String password) throws Exception {
		// The answer's data field is the token; getString throws if it is missing.
		return JSONObject.fromObject(RunningProgram.request("/flowService", "command=getToken&data="
				+ enc("{\"logonName\":\"" + logonName + "\",\"password\":\"" + password + "\"}"))).getString("data");
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** An entity of the module keyed by mBizId, with the properties and types given; its name. */
	private static String entity(String name, Object... properties) throws Exception {
		// The table is Name_RUN, which is why the queries read Doc_RUN and Rec_RUN.
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=16&comType=1&mid=" + name + "&name=" + name + "&parentId="
				+ module + "&isPublic=1&state=1&tableName=" + name + "_" + RUN + "&keyStrategy=uuid.hex&cacheType=none");
		// The mBizId key is the first row. Each further pair adds a column C_ plus the upper-cased
		// name, so ("createDate", 7) gives C_CREATEDATE of type 7; an odd count throws.
		StringBuilder rows = new StringBuilder("{\"mid\":\"mBizId\",\"colName\":\"C_MBIZID\",\"type\":1,\"length\":64,\"isKey\":true,\"isCol\":true}");
		for (int i = 0; i < properties.length; i += 2) {
			rows.append(",{\"mid\":\"" + properties[i] + "\",\"colName\":\"C_" + properties[i].toString().toUpperCase() + "\",\"type\":"
					+ properties[i + 1] + ",\"length\":100,\"isCol\":true}");
		}
		String entity = RUN + "." + name;
		RunningProgram.request("/entity/entityProperty_synPropsContent.action", "gridListId=g&entityType=1&isSynTable=true&entity=" + entity
				+ "&entityUuid=" + value("select M_UUID from MF_TMPL_ENTITY where M_ENTITY = '" + entity + "'") + "&g_data_rows=" + enc(rows.toString()));
		return entity;
	}

	/** A form of the module with these variables and components, published. */
	private static void publish(String mid, String variables, String components) throws Exception {
		// Catalog node, then version, then model, then state 1; each uuid is read back by name for
		// the next step.
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=14&mid=" + mid + "&name=" + mid + "&parentId=" + module + "&isPublic=1");
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + mid + "' and M_PARENT_UUID = '" + module + "'");
		RunningProgram.request("/form/formInfo_addFormVersion.action", "nodeUuid=" + node + "&mid=" + mid + "&name=" + mid + "&type=14");
		String form = value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		// The components are placed inside form0, which post names as form0.
		RunningProgram.request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + form + "&modelXmlContent=" + enc("<mform id='" + mid
				+ "' name='" + mid + "'><formVariables>" + variables + "</formVariables><view><form id='form0'>" + components + "</form></view></mform>"));
		RunningProgram.request("/form/formInfo_updateFormState.action", "uuid=" + form + "&state=1");
	}

	/**
	 * A business process (start, the starter's activity, a2, a3, end) made in the flow designer: its transitions
	 * routed by the engine, or, with a choice, a2 also leading to the end and the sender choosing, also among the
	 * OWNERS of a3 (任务分派: 允许用户选择执行人, 指定人员); a2 of the authorization group given; a2 and a3.
	 */
	private static String[] process(String pdid, boolean withChoice, String group) throws Exception {
		String designer = RunningProgram.processDesigner(pdid);
		String[] created = new String[2];
		for (int i = 0; i < created.length; i++) {
			// Both activities are created from the same component id; each trimmed answer is the
			// new activity's id.
			created[i] = RunningProgram.request(designer + "&componentType=HumanTask&command=create&componentId=432375828420", null).trim();
		}
		String a2 = created[0], a3 = created[1];
		// The starter's activity now leads to a2 instead of the end.
		RunningProgram.request(designer + "&componentType=transition&command=changeTarget&componentId=" + TO_END + "&toActId=" + a2, null);
		// Added transitions are named t+index+pdid, so in process c+RUN t0 runs from a2 to a3 and
		// t2 from a2 to the end; the chooser test relies on both names.
		String[][] added = withChoice ? new String[][] { { a2, a3 }, { a3, END }, { a2, END } } : new String[][] { { a2, a3 }, { a3, END } };
		// The two transitions the designer already had are kept in the saved diagram.
		StringBuilder transitions = new StringBuilder("{\"id\":\"432375828431\",\"points\":[]},{\"id\":\"" + TO_END + "\",\"points\":[]}");
		for (int i = 0; i < added.length; i++) {
			RunningProgram.request(designer + "&componentType=transition&command=create&componentId=t" + i + pdid + "&fromDID=" + added[i][0]
					+ "&toDID=" + added[i][1], null);
			transitions.append(",{\"id\":\"t" + i + pdid + "\",\"points\":[]}");
		}
		// Only the linear process's four transitions are loaded and posted back with
		// comboBox004=1; the process with a choice keeps its defaults.
		for (String transition : withChoice ? new String[0] : new String[] { "432375828431", TO_END, "t0" + pdid, "t1" + pdid }) {
			String query = "processdid=" + pdid + "&containerId=" + pdid;
			RunningProgram.request("/entreflow/editEntreFlowPro_loadActivityLineBasicInfo.action?type=transition&transitionId=" + transition + "&" + query, null);
			RunningProgram.request("/entreflow/editEntreFlowPro_updateActivityLineInfo.action", "input001=" + transition + "&comboBox004=1&" + query);
		}
		// Load, update, then updateActivityProperty, in that order; authId sets the group on a2.
		if (group != null) {
			String activity = "activityId=" + a2 + "&type=HumanTask&containerId=" + pdid + "&processdid=" + pdid;
			RunningProgram.request("/entreflow/editEntreFlowPro_autoLoadActBasicInfo.action", activity);
			RunningProgram.request("/entreflow/editEntreFlowPro_updateBasicInfo.action", activity + "&input001=" + a2 + "&input002=a2"
					+ "&integrateId=432375828420&authId=" + group);
			RunningProgram.request("/entreflow/editEntreFlowPro_updateActivityProperty.action", activity);
		}
		if (withChoice) {
			// Task assignment settings on a3, then its executors, the three OWNERS joined by
			// commas, then the activity's properties.
			String activity = "activityId=" + a3 + "&type=HumanTask&containerId=" + pdid + "&processdid=" + pdid;
			RunningProgram.request("/entreflow/editEntreFlowPro_autoLoadActBasicInfo.action", activity);
			RunningProgram.request("/entreflow/editEntreFlowPro_updateTaskAssignInfo.action", activity + "&executeWay=1&radioGroup001=1&checkBox001=1");
			RunningProgram.request("/entreflow/editEntreFlowPro_updateExecutorInfo.action", activity + "&index=0&include=true&executor=4&selectedUserId="
					+ String.join(",", OWNERS) + "&popupSelectDialog004=" + String.join(",", OWNERS));
			RunningProgram.request("/entreflow/editEntreFlowPro_updateActivityProperty.action", activity);
		}
		StringBuilder activities = new StringBuilder();
		// The start, the starter's activity, a2, a3 and the end, with a comma before every entry
		// but the first.
		for (String activity : new String[] { "432375828410", STARTER_ACTIVITY, a2, a3, END }) {
			activities.append(activities.length() == 0 ? "" : ",").append("{\"id\":\"" + activity + "\",\"x\":1,\"y\":1}");
		}
		RunningProgram.request(designer + "&componentType=flow&command=saveDiagram", "flowContent=" + enc("{\"activities\":[" + activities
				+ "],\"transitions\":[" + transitions + "],\"swimlines\":[]}"));
		return new String[] { a2, a3 };
	}

	/** A business template of the folder (its flow record's type, process and form), started from the template list. */
	private static void template(String id, int type, String process, String form) throws Exception {
		// tempCls is 2 for every template, while type goes in radioGroup001; the process and form
		// ids are the prefixes plus RUN.
		RunningProgram.request("/template/compositeTemplate_saveOrUpdate.action", "mBizId=" + id + RUN + "&isFormTemplate=2&input001=" + id + RUN
				+ "&tempType=1&radioGroup002=1&radioGroup101=1&radioGroup007=2&tempId=" + folder + "&tempCls=2&radioGroup006=1&radioGroup001=" + type
				+ "&popupSelectDialog001Val=" + process + RUN + "&popupSelectDialog002Val=" + form + RUN);
	}

	/** The hidden fields of a frame's page, as its form posts them. */
	private static Map<String, String> fields(String page) {
		// LinkedHashMap keeps page order; a later input with the same id replaces the value but
		// keeps the first position.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		Matcher hidden = Pattern.compile("<input (?:id=\"([^\"]*)\" type=\"hidden\"|type=\"hidden\" id=\"([^\"]*)\") name=\"[^\"]*\" value=\"([^\"]*)\"").matcher(page);
		while (hidden.find()) {
			fields.put(hidden.group(1) != null ? hidden.group(1) : hidden.group(2), hidden.group(3).replace("&amp;", "&"));
		}
		return fields;
	}

	/** The page of the frame at that link posted with its hidden fields and these ones. */
	private static String post(String link, String page, String... more) throws Exception {
		// An extra field whose name is also a hidden field replaces the hidden one's value rather
		// than being posted twice.
		StringBuilder form = new StringBuilder("form0=form0");
		Map<String, String> fields = fields(page);
		for (int i = 0; i < more.length; i += 2) {
			fields.put(more[i], more[i + 1]);
		}
		for (Map.Entry<String, String> field : fields.entrySet()) {
			form.append("&" + field.getKey() + "=" + enc(field.getValue()));
		}
		// Posted to the link's path only; everything from the first '?' on is removed.
		return RunningProgram.request(link.replaceAll("\\?.*", ""), form.toString());
	}

	/** A document of the template started as its start link opens CreateSynProcess and its send button posts it; its mFlowBizId. */
	private static String start(String template, String title, String subject) throws Exception {
		String answer = RunningProgram.request("/document/flowTempList_startProcessByTemplate.action?mBizId=" + template + RUN, null);
		StringBuilder query = new StringBuilder();
		JSONObject start = JSONObject.fromObject(answer);
		for (Object key : start.keySet()) {
			query.append("&" + key + "=" + enc(start.getString((String) key)));
		}
		// Same start path as the templates' start link: the JSON's pairs become CreateSynProcess's
		// query.
		String page = RunningProgram.request("/document/createSynProcess_createProcess.action?" + query.substring(1), null);
		// The greedy match keeps the last iframe's src; a page with no iframe comes back whole.
		String frame = page.replaceAll("(?s).*<iframe src=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
		// The page is fetched fresh so its hidden fields are current, and the answer is ignored.
		post(frame, RunningProgram.request(frame, null), "p_title", title, "subject", subject, "matrix_command_id", "button001", "button001", "发送");
		// "...&mFlowBizId=abc&x=1" gives "abc".
		return frame.replaceAll(".*mFlowBizId=([^&]*).*", "$1");
	}

	/** The link of a task of that document that the command of the flow service lists. */
	private static String task(String command, String mFlowBizId) throws Exception {
		return RunningProgram.task(token, command, mFlowBizId);
	}

	/**
	 * Appends the send button's four entries after the caller's pairs, so ("radioGroup001", "2")
	 * becomes six entries.
	 */
	private static String send(String link, String... fields) throws Exception {
		String[] more = new String[fields.length + 4];
		System.arraycopy(fields, 0, more, 0, fields.length);
		System.arraycopy(new String[] { "matrix_command_id", "button001", "button001", "发送" }, 0, more, fields.length, 4);
		return post(link, RunningProgram.request(link, null), more);
	}

	/**
	 * column may be an expression, as with the concat_ws calls below.
	 */
	private static String flow(String column, String mFlowBizId) throws Exception {
		return value("select " + column + " from mo_flow_biz_info where C_UUID = '" + mFlowBizId + "'");
	}

	@Test
	public void documentsStartedFromTheirTemplatesGoIntoTheirFlows() throws Exception {
		String one = start("t1", "Order " + RUN, "Paper"), two = start("t2", "Trip " + RUN, "Train");
		// Template id, type 2 from template t1, starter admin and status 2.
		assertEquals("t1" + RUN + " 2 admin 2", flow("concat_ws(' ', C_PLATE_ID, C_TYPE, C_STARTER_ID, C_STATUS)", one));
		// The form's data is stored in Doc_RUN under the flow record's id.
		assertEquals("Train", value("select C_SUBJECT from Doc_" + RUN + " where C_MBIZID = '" + two + "'"));
		// The first task sits at a2 of each process: a2 for the linear one, choice for the one
		// with a choice.
		assertTrue(task("getReadyTasks", one).contains("adid=" + a2));
		assertTrue(task("getReadyTasks", two).contains("adid=" + choice));
	}

	@Test
	public void aTaskOpenedFromItsLinkIsSentOnWithItsCommentUntilTheFlowEnds() throws Exception {
		String doc = start("t1", "Memo " + RUN, "Budget"), link = task("getReadyTasks", doc);
		String page = RunningProgram.request(link, null);
		// The task page must show the subject and the send button with its onclick.
		assertTrue(page, page.contains("value:\"Budget\"") && page.contains("onclick=\"button001onclick();\" >"));
		// radioGroup001 2 sends the task on; the comment goes in right_inputTextArea001 and the
		// subject is changed at the same time.
		send(link, "radioGroup001", "2", "right_inputTextArea001", "Agreed " + RUN, "subject", "Budget 2");
		assertTrue(task("getReadyTasks", doc).contains("adid=" + a3));
		// The comment row records choice 2, and the entity holds the new subject.
		assertEquals("2 Budget 2", value("select concat_ws(' ', c.SUBJECT_VALUE, d.C_SUBJECT) from MF_FLOW_COMMENT c, Doc_" + RUN + " d where"
				+ " c.CONTENT_VALUE = 'Agreed " + RUN + "' and d.C_MBIZID = '" + doc + "'"));
		// From a3 the flow reaches the end, and the record's status becomes 3.
		send(task("getReadyTasks", doc), "radioGroup001", "2");
		assertEquals("3", flow("C_STATUS", doc));
	}

	@Test
	public void aDocumentStartedFromItsFormWithoutATemplateIsListedWithTheReadyTasks() throws Exception {
		// The frame is opened directly with an id the test picks (n+RUN), an empty mBizId, process
		// l+RUN and sysType 2.
		String frame = "/CreateSynProcess.rform?mFlowBizId=n" + RUN + "&formId=d" + RUN + "&mBizId=&pdid=l" + RUN + "&sysType=2";
		post(frame, RunningProgram.request(frame, null), "p_title", "Free", "subject", "-", "matrix_command_id", "button001", "button001", "发送");
		assertTrue(task("getReadyTasks", "n" + RUN).contains("adid=" + a2));
	}

	@Test
	public void aTaskOffersTheOperationsOfItsActivitysAuthorizationGroup() throws Exception {
		String page = RunningProgram.request(task("getReadyTasks", start("t1", "Offer " + RUN, "-")), null);
		// Each operation is written as code:name;image, in the group's order, joined by commas.
		assertTrue(page, page.contains("27:Archive;a.png,05:Attach;f.png"));
	}

	@Test
	public void aTaskIsSentBackToItsStarter() throws Exception {
		String doc = start("t2", "Leave " + RUN, "Monday");
		// radioGroup001 3 sends the task back with a comment.
		send(task("getReadyTasks", doc), "radioGroup001", "3", "right_inputTextArea001", "Not now " + RUN);
		assertTrue(task("getReadyTasks", doc).contains("adid=" + STARTER_ACTIVITY));
		// The comment row records choice 4, and the subject stays as it was started.
		assertEquals("4", value("select SUBJECT_VALUE from MF_FLOW_COMMENT where CONTENT_VALUE = 'Not now " + RUN + "'"));
		assertEquals("Monday", value("select C_SUBJECT from Doc_" + RUN + " where C_MBIZID = '" + doc + "'"));
	}

	@Test
	public void aTaskSentWithNoTransitionChosenIsCheckedWhereItsProcessOffersAChoice() throws Exception {
		// Pairs of template and expected answer: true for the process with a choice and false for
		// the linear one; the template id is the assertion message.
		for (String[] expected : new String[][] { { "t2", "true" }, { "t1", "false" } }) {
			String link = task("getReadyTasks", start(expected[0], "Check " + RUN, "-"));
			String answer = post(link, RunningProgram.request(link, null), "matrix_send_request", "true", "matrix_user_command", "isSelectTransition");
			assertEquals(expected[0], expected[1], answer.trim());
		}
	}

	@Test
	public void aTaskWhoseNextStepIsChosenGoesAlongTheChosenTransitionToTheOwnersTicked() throws Exception {
		// The page is fetched once and reused for both posts below.
		String doc = start("t2", "Pick " + RUN, "-"), link = task("getReadyTasks", doc), page = RunningProgram.request(link, null);
		assertEquals("true", post(link, page, "matrix_send_request", "true", "matrix_user_command", "isSelectTransition").trim());
		// the chooser that the send opens offers both transitions, and a3's owners to tick
		String chooser = RunningProgram.request("/flow/selectTransition_turn2TransitionPage.action?pdid=c" + RUN, null);
		// The chooser must offer t2 (a2 to the end) and show OWNERS[2] already ticked.
		assertTrue(chooser, chooser.contains("value=\"t2c" + RUN + "\"") && chooser.contains("value=\"" + OWNERS[2] + "\" checked>"));
		// transitionAndOwner maps t0 (a2 to a3) to the first two owners, joined by commas.
		post(link, page, "radioGroup001", "2", "transitionAndOwner", "{\"t0c" + RUN + "\":\"" + OWNERS[0] + "," + OWNERS[1] + "\"}",
				"matrix_command_id", "button001", "button001", "发送");
		// piid is taken from the link: "...&piid=P1&x" gives "P1". Task rows at a3 of that
		// instance must belong to exactly the two owners chosen.
		assertEquals(OWNERS[0] + "," + OWNERS[1], value("select group_concat(USER_ID order by USER_ID) from WF_INS_TASK where ACTIVITY_DEF_ID = '"
				+ chosen + "' and PROCESS_INS_ID = '" + link.replaceAll(".*[?&]piid=([^&]*).*", "$1") + "'"));
		// each user's ready tasks are the user's own: the task is listed to an owner ticked, not to the one left out
		assertTrue(RunningProgram.task(token(OWNERS[0], "p"), "getReadyTasks", doc) != null);
		// The owner left out is listed no task, so task returns null.
		assertEquals(null, RunningProgram.task(token(OWNERS[2], "p"), "getReadyTasks", doc));
	}

	@Test
	public void aDocumentOpensReadOnlyFromItsViewLink() throws Exception {
		String doc = start("t1", "View " + RUN, "Shown " + RUN);
		send(task("getReadyTasks", doc), "radioGroup001", "2", "subject", "Shown " + RUN);
		String link = task("getCompletedTasks", doc);
		// A completed task's link opens ViewForm rather than the frame.
		assertTrue(link, link.startsWith("/ViewForm.rform?"));
		assertTrue(RunningProgram.request(link, null).contains("Shown " + RUN));
	}

	@Test
	public void aBusinessDataListsDialogStoresTwoRecordsAndChangesOne() throws Exception {
		// Rec gets pname and audit columns; createDate and lastModifyDate are of type 7.
		String record = entity("Rec", "pname", 1, "createDate", 7, "createUser", 1, "lastModifyDate", 7, "lastModifyUser", 1);
		publish("r" + RUN, "<formVariable id='recEntityVar' name='recEntityVar' type='DataObject' entity='" + record + "' initType='autoLoad'"
				+ " initValue='#{param.mFlowBizId}'/>", "<inputHidden id='mBizId' value='#{recEntityVar.mBizId}'/><input id='pname' value='#{recEntityVar.pname}'/>");
		for (String name : new String[] { "Ada", "Bob" }) {
			// Each AddDialog post with an empty mFlowBizId stores a new record.
			send("/AppSetCommonPage.rform?mFlowBizId=&formId=r" + RUN + "&iframewindowid=AddDialog", "pname", name);
		}
		// The create date is read as text, to be compared after the update.
		String bob = value("select C_MBIZID from Rec_" + RUN + " where C_PNAME = 'Bob'"), created = value("select concat('', C_CREATEDATE) from Rec_" + RUN
				+ " where C_MBIZID = '" + bob + "'");
		// Makes the update fall at a later second than the insert, so a create date overwritten by
		// the update would differ from the one read.
		Thread.sleep(1000);
		String answer = send("/AppSetCommonPage.rform?mFlowBizId=" + bob + "&formId=r" + RUN + "&iframewindowid=UpdateDialog", "pname", "Bobby");
		assertTrue(answer, answer.contains("<title>AppSetSuccess</title>"));
		assertEquals("Ada,Bobby", value("select group_concat(C_PNAME order by C_PNAME) from Rec_" + RUN));
		// The create date is kept and admin is recorded as the last modifier.
		assertEquals("Bobby " + created + " admin", value("select concat_ws(' ', C_PNAME, C_CREATEDATE, C_LASTMODIFYUSER) from Rec_" + RUN
				+ " where C_MBIZID = '" + bob + "'"));
	}

	@Test
	public void aSurveysTaskIsEditedAndSentOnInItsFrame() throws Exception {
		String doc = start("t3", "Survey " + RUN, "Lunch");
		// Stores the survey record through the data service under the document's id, with a title
		// the frame must show.
		RunningProgram.request("/dataService", "command=save&token=" + token + "&data=" + enc("{\"entity\":\"comprehensive.survery.surverymodule"
				+ ".SurveryInfoBo\",\"data\":{\"mBizId\":\"" + doc + "\",\"title\":\"Where\",\"areaId\":\"admin:1\"}}"));
		// The message's URL starts with InvesFlowFrame and the document's id; a leading slash
		// turns it into a path.
		String link = "/" + value("select M_URL from MF_MESSAGE where M_URL like 'InvesFlowFrame.rform?mFlowBizId=" + doc + "%'");
		String page = RunningProgram.request(link, null);
		assertTrue(page, page.contains("value:\"Where\"") && page.contains("name:\"subjectTitle\""));
		// subjectButton adds a question, and the answer must be the same frame still holding the
		// title.
		String again = post(link, page, "subjectTitle", "Which day?", "matrix_command_id", "subjectButton", "subjectButton", "添加题目");
		assertTrue(again, again.contains("<title>InvesFlowFrame</title>") && again.contains("value:\"Where\""));
		// The send carries a changed title, which the survey row must then hold.
		send(link, "radioGroup001", "2", "title", "Where to eat");
		assertEquals("Where to eat", value("select C_TITLE from MO_SURVERY_INFO_BO where C_MBIZ_ID = '" + doc + "'"));
		assertEquals("Which day?", value("select C_TITLE from mo_suevery_subject_info_bo where C_INVES_INFO_ID = '" + doc + "'"));
		// As a document of the linear process, the survey's next task is at a3.
		assertTrue(task("getReadyTasks", doc).contains("adid=" + a3));
	}

	@Test
	public void aSurveyStartedFromItsFormLeavesItsAuditMessageToItsTasksUser() throws Exception {
		// Form v loads the survey by invesInfoId and falls back to it as the key.
		publish("v" + RUN, "<formVariable id='surveryInfoBoEntityVar' name='surveryInfoBoEntityVar' type='DataObject' entity='comprehensive.survery"
				+ ".surverymodule.SurveryInfoBo' initType='autoLoad' initValue='#{param.invesInfoId}'/>", "<inputHidden id='surveryMBizId'"
				+ " value='#{surveryInfoBoEntityVar.mBizId}' defaultValue='#{param.invesInfoId}'/><input id='title' value='#{surveryInfoBoEntityVar.title}'/>"
				+ "<input id='publicDepId' value='#{surveryInfoBoEntityVar.publicDepId}'/>");
		// started under the business template t3, as a survey is from its plate
		String frame = "/CreateSynProcess.rform?mFlowBizId=v" + RUN + "&invesInfoId=v" + RUN + "&formId=v" + RUN + "&mBizId=&pdid=l" + RUN + "&sysType=4&parentId=t3" + RUN;
		// The post must leave a FlowSurveyAuditPage message carrying the survey's id.
		post(frame, RunningProgram.request(frame, null), "p_title", "Poll", "title", "Poll", "publicDepId", "root", "matrix_command_id", "button001",
				"button001", "发送");
		assertTrue(value("select M_URL from MF_MESSAGE where M_URL like 'FlowSurveyAuditPage.rform?invesInfoId=v" + RUN + "&%'") != null);
	}
}
