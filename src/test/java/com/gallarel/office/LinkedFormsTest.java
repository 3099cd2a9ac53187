/*
 * Drives a running office application over HTTP and a test database, checking that forms opened
 * from generated links and messages render and act on records inserted directly with SQL. Each
 * test inserts rows keyed by the per-run suffix and requests a form page. Some tests then press a
 * button, which posts the page's hidden fields back. Each ends by checking page text or database
 * columns. Some tests first build platform artefacts through console actions with publishForm and
 * startedInstance: a module, a logic service, a published form, a process with one manual
 * activity, or an entity with its list.
 */
package com.gallarel.office;

import static com.gallarel.servlet.TestDatabase.execute;
import static com.gallarel.servlet.TestDatabase.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The forms that links and messages open (schema.sql, office/form/), each from the link that the office code
 * makes, on records made as that code makes them: a room booking approved and another refused, a meeting's
 * notice, an archive read from the document it is related to and commented, a document made a notice, a
 * survey's audit task sent on, and an Excel upload into a business data list.
 */
public class LinkedFormsTest {
	/**
	 * System.nanoTime in base 36 (36 gives "10"), appended to every key, name and table the tests
	 * create, so the rows of one run are picked out by it in the checks.
	 */
	private static final String RUN = Long.toString(System.nanoTime(), 36);
	/** The manual activity of a new process template (template/InitFlow.xml). */
	private static final String MANUAL = "432375828421";

	/**
	 * JUnit runs this once, before the first test, so logging on comes ahead of every request
	 * below.
	 */
	@BeforeClass
	public static void logOn() throws Exception {
		RunningProgram.logOn();
	}

	/**
	 * Shorthand for RunningProgram.request with a null body, used to open each page from its link.
	 */
	private static String request(String path) throws Exception {
		return RunningProgram.request(path, null);
	}

	/** The press of a button of a form's page: its hidden fields sent back with the fields given. */
	private static String press(String form, String page, String button, String fields) throws Exception {
		// fields is appended as it stands, so it must start with '&' when not empty; e.g. button
		// "approve" with fields "" gives "form0=form0&matrix_command_id=approve&approve=approve".
		StringBuilder post = new StringBuilder("form0=form0&matrix_command_id=" + button + "&" + button + "=" + button + fields);
		// Matches inputs whose id comes before name and value, with type="hidden" either before
		// the id or between id and name; other attribute orders are not picked up. The id, not the
		// name, becomes the posted parameter, and the value is taken raw, entities included.
		Matcher hidden = Pattern.compile("<input (?:type=\"hidden\" )?id=\"(\\w+)\" (?:type=\"hidden\" )?name=\"\\w+\" value=\"([^\"]*)\"").matcher(page);
		while (hidden.find()) {
			// Values are URL-encoded in UTF-8 so spaces, '&' and non-ASCII text survive; ids match
			// \w+ and need no encoding.
			post.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8"));
		}
		return RunningProgram.request("/" + form + ".rform", post.toString());
	}

	@Test
	public void aBookingApprovedSendsItsMeetingsNoticeAndOneRefusedFreesItsRoom() throws Exception {
		// A meeting with the single participant 'admin:1'; both bookings point at it through
		// C_MEETING_ID.
		execute("insert into mo_meeting_app_bo (C_UUID, C_MEETING_NAME, C_USER_NAME, C_JOIN_PEOPLE_ID, C_START_TIME, C_END_TIME)"
				+ " values ('m" + RUN + "', 'Budget', 'admin', 'admin:1', '2031-05-06 09:00', '2031-05-06 10:00')");
		// Two bookings of one room for the same meeting, both at status 0: "a"+RUN is approved and
		// "r"+RUN refused.
		for (String booking : new String[] { "a", "r" }) {
			execute("insert into mo_meet_room_app_bo (M_BIZ_ID, C_MEET_ROOM_NAME, C_MEETING_ID, C_STATUS) values ('" + booking + RUN
					+ "', 'Room " + RUN + "', 'm" + RUN + "', 0)");
		}
		// The page must show the room name with its space rendered as &nbsp;.
		String page = request("/AuditRoomForm.rform?flag=false&mBizId=a" + RUN);
		assertTrue(page, page.contains("会议室：Room&nbsp;" + RUN));
		press("AuditRoomForm", page, "approve", "");
		// Approving moves the booking from status 0 to 1.
		assertEquals("1", value("select C_STATUS from mo_meet_room_app_bo where M_BIZ_ID = 'a" + RUN + "'"));
		// The participant's message links to LookMeeting with the meeting's uuid, which is also
		// the message's M_PIID.
		assertEquals("LookMeeting.rform?modelType=1&mBizId=m" + RUN + "&matrix_view_flag=true",
				value("select M_URL from MF_MESSAGE where M_PIID = 'm" + RUN + "' and M_USER_ID = 'admin'"));
		// The refused booking is pressed from its own freshly loaded page, so its hidden fields
		// carry its own id.
		press("AuditRoomForm", request("/AuditRoomForm.rform?flag=false&mBizId=r" + RUN), "refuse", "");
		assertEquals("2", value("select C_STATUS from mo_meet_room_app_bo where M_BIZ_ID = 'r" + RUN + "'"));
	}

	@Test
	public void aBookingApprovedNoticesEachParticipantOnceThoughItsMeetingHasNoStartTime() throws Exception {
		// No C_START_TIME is set, and the participant list holds two ';'-separated entries, one of
		// them admin.
		execute("insert into mo_meeting_app_bo (C_UUID, C_MEETING_NAME, C_USER_NAME, C_JOIN_PEOPLE_ID, C_END_TIME)"
				+ " values ('g6m" + RUN + "', 'Review', 'admin', 'admin:1;SysAdmin:3', '2031-05-06 10:00')");
		execute("insert into mo_meet_room_app_bo (M_BIZ_ID, C_MEET_ROOM_NAME, C_MEETING_ID, C_STATUS) values ('g6a" + RUN
				+ "', 'Room " + RUN + "', 'g6m" + RUN + "', 0)");
		press("AuditRoomForm", request("/AuditRoomForm.rform?flag=false&mBizId=g6a" + RUN), "approve", "");
		// A count of exactly 1 means admin got one notice, not one per entry or per attempt.
		assertEquals("1", value("select count(*) from MF_MESSAGE where M_PIID = 'g6m" + RUN + "' and M_USER_ID = 'admin'"));
	}

	@Test
	public void aMeetingsNoticeShowsItsRoomItsContentAndTheReceipts() throws Exception {
		// The meeting names this room only by uuid in C_MEET_ROOM_ID, so the page must look up the
		// name 'Hall'.
		execute("insert into mo_meet_room_info_bo (C_UUID, C_MEET_ROOM_NAME) values ('o" + RUN + "', 'Hall')");
		execute("insert into mo_meeting_app_bo (C_UUID, C_MEETING_NAME, C_MEET_ROOM_ID, C_MEET_CONTENT) values ('n" + RUN
				+ "', 'Plan', 'o" + RUN + "', '<p>Agenda</p>')");
		// The receipt belongs to the meeting through M_BIZ_ID and appears in the page's script
		// data as opinion:'Coming'.
		execute("insert into m_meet_receipt_bo (C_UUID, M_BIZ_ID, C_USER_NAME, C_OPINION) values ('e" + RUN + "', 'n" + RUN + "', 'Bob', 'Coming')");
		String page = request("/LookMeeting.rform?modelType=1&mBizId=n" + RUN + "&matrix_view_flag=true");
		// The content's markup must appear unescaped in the page.
		assertTrue(page, page.contains("会议室：Hall") && page.contains("<p>Agenda</p>") && page.contains("opinion:'Coming'"));
	}

	@Test
	public void anArchiveIsReadFromTheLinkOfADocumentItIsRelatedToAndCommented() throws Exception {
		// The archive's type row, referenced by the archive's C_BIZ_ID, with comments and download
		// both set to 1.
		execute("insert into mo_arcive_type (C_M_BIZ_ID, C_OPEN_COMMENT, C_DOWN_LOAD) values ('f" + RUN + "', 1, 1)");
		execute("insert into mo_archive_ins_info (C_UUID, C_ARCHIVE_NAME, C_ARCHIVE_TYPE, C_TYPE, C_MAIN_TYPE, C_BIZ_ID) values ('a" + RUN
				+ "', 'Rules', 3, 1, 1, 'f" + RUN + "')");
		// MO_FILE relates the archive (C_M_BIZ_ID) to document n+RUN (M_FLOW_BIZ_ID); this row is
		// what the related list finds.
		execute("insert into MO_FILE (C_UUID, M_FLOW_BIZ_ID, C_M_BIZ_ID, C_FILE_NAME, C_MAIN_TYPE, C_SUB_TYPE) values ('l" + RUN
				+ "', 'n" + RUN + "', 'a" + RUN + "', 'Rules', 2, 2)");
		// Lists the files related to document n+RUN, one of which must be the archive.
		String related = request("/QueryShowArchiFileServlet?matrix_view_flag=true&relativeId=n" + RUN);
		// Group 1 is the read link inside the quotes of the lookDoc call.
		Matcher link = Pattern.compile("lookDoc\\('(/ReadArchivePage.rform[^']*)'\\)").matcher(related);
		assertTrue(related, link.find());
		// The link is HTML-escaped in the page; turning &amp; back into & lets its query
		// parameters split.
		String page = request(link.group(1).replace("&amp;", "&"));
		// The first open counts one read, and the page links to the content servlet by the
		// archive's uuid.
		assertTrue(page, page.contains("阅读次数：1") && page.contains("href=\"/ShowArchiveContentServlet?uuid=a" + RUN + "\""));
		// a comment sent is no further read
		assertTrue(press("ReadArchivePage", page, "saveComment", "&comment=Clear").contains("阅读次数：1"));
		// The comment is stored against the archive's uuid.
		assertEquals("Clear", value("select C_CONTENT from mo_archive_comment where C_M_BIZ_ID = 'a" + RUN + "'"));
	}

	@Test
	public void anArchivedGifIsShownAsTheImageItIs() throws Exception {
		// An archive of type 4 whose content is the file row below, tied to it by C_RELATIVE.
		execute("insert into mo_archive_ins_info (C_UUID, C_ARCHIVE_NAME, C_ARCHIVE_TYPE, C_TYPE, C_MAIN_TYPE) values ('g" + RUN + "', 'Logo', 4, 1, 1)");
		execute("insert into mo_archive_file (C_UUID, C_RELATIVE, C_FILE_NAME, C_FILE_TYPE, C_FILE_CONTENT) values ('h" + RUN + "', 'g" + RUN
				+ "', 'logo.gif', 'gif', 'GIF89a')");
		// The content servlet is asked for by the archive's uuid, not the file's.
		String content = request("/ShowArchiveContentServlet?uuid=g" + RUN);
		// The body must equal the stored content exactly.
		assertEquals("GIF89a", content);
	}

	@Test
	public void aDocumentMadeANoticeOpensOnWordEditPageFromItsMessageWithItsBodyAndFiles() throws Exception {
		// The document's flow record; its title carries RUN so the notice can be found by name.
		execute("insert into mo_flow_biz_info (C_UUID, C_TITLE, C_TYPE) values ('d" + RUN + "', 'Circular " + RUN + "', 1)");
		// the document form's own record, whose title the notice takes
		execute("insert into mo_doc_instance (C_UUID, C_TITLE) values ('d" + RUN + "', 'Circular " + RUN + "')");
		// An attachment whose stored file is named by its uuid plus its type, under flow/.
		execute("insert into MO_FILE (C_UUID, M_FLOW_BIZ_ID, C_FILE_NAME, C_FILE_TYPE, C_MAIN_TYPE) values ('g" + RUN + "', 'd" + RUN + "', 'annex.txt', 'txt', 1)");
		// Five bytes, the length checked on the notice's copy.
		write("flow/g" + RUN + ".txt", "annex");
		// The document's body, named by the document's uuid with .doc.
		write("doc_process/d" + RUN + ".doc", "body");
		// the button that makes a document a notice, in a form that an administrator publishes with the logic service
		String module = RunningProgram.addModule("lk" + RUN, "");
		// Registers the class as a public logic service under the name the form's operation uses.
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=15&comType=2&mid=Dispatch2NoticeService&name=Dispatch2NoticeService"
				+ "&isPublic=1&serviceLocation=com.gallarel.office.Dispatch2NoticeService&parentId=" + module);
		// A form whose single action calls dispatch2Notice on that service as a javabean.
		publishForm(module, "lkd" + RUN, "<actions><action id='toNotice'><operations><operation name='toNotice' service='Dispatch2NoticeService'"
				+ " method='dispatch2Notice' type='javabean'/></operations></action></actions><view><form id='form0'><label id='l'/></form></view>");
		// Runs the action by command, passing the document, plate and area; the response body must
		// be "true".
		assertEquals("true", RunningProgram.request("/lkd" + RUN + ".rform", "matrix_send_request=true&matrix_user_command=toNotice&mFlowBizId=d"
				+ RUN + "&plateId=p" + RUN + "&areaName=All&areaUuid=admin:1").trim());
		// The notice is found by its name, which is the document's title, then its file copy by
		// C_BIZ_ID.
		String copy = value("select f.C_UUID from mo_notice_file f join mo_notice n on f.C_BIZ_ID = n.C_UUID where n.C_NAME = 'Circular " + RUN + "'");
		// The copy keeps the .txt type, and a length of 5 means the "annex" bytes came across.
		assertTrue(new File("target/upload/notice/" + copy + ".txt").length() == 5);
		// Opens the link of admin's message about the document.
		String page = request(value("select M_URL from MF_MESSAGE where M_URL like '%flowBizId=d" + RUN + "%' and M_USER_ID = 'admin'"));
		assertTrue(page, page.contains("Circular&nbsp;" + RUN) && page.contains("fileName:'annex.txt'"));
		// The dispatch download serves the body written to doc_process.
		assertEquals("body", request("/DownLoadFileServlet?isDispatchDoc=true&mFlowBizId=d" + RUN));
		assertEquals("hadDoc", request("/DocServlet?mFlowBizId=d" + RUN));
	}

	@Test
	public void aSurveysAuditOpensFromItsTaskMessageAndSendsTheTaskOn() throws Exception {
		// task is a shared FROM clause, so each select below reads the one instance's task row.
		String piid = startedInstance("lkp" + RUN), task = "from WF_INS_TASK where PROCESS_INS_ID = '" + piid + "'";
		// A survey-type flow record (type 4) tied to the started instance through C_PIID.
		execute("insert into mo_flow_biz_info (C_UUID, C_PIID, C_TITLE, C_TYPE, C_SUB_TYPE, C_START_TIME, C_STARTER_ID) values ('s" + RUN + "', '"
				+ piid + "', 'Survey " + RUN + "', 4, 0, now(), 'admin')");
		execute("insert into MO_SURVERY_INFO_BO (C_MBIZ_ID, C_TITLE) values ('s" + RUN + "', 'Survey " + RUN + "')");
		// One subject of the survey, tied by C_INVES_INFO_ID.
		execute("insert into mo_suevery_subject_info_bo (C_UUID, C_INVES_INFO_ID, C_TITLE) values ('q" + RUN + "', 's" + RUN + "', 'Lunch?')");
		// the link of the message that FlowMessageHelper.sendInvestigationrMessage leaves to the task's user
		String page = request("/FlowSurveyAuditPage.rform?invesInfoId=s" + RUN + "&mFlowBizId=s" + RUN + "&isInitLoad=1&taskURL=CkeditorList&aiid="
				+ value("select ACTIVITY_INS_ID " + task) + "&ptid=" + value("select PROCESS_TMPL_ID " + task) + "&taskId=" + value("select TASK_IID "
				+ task) + "&mBizId=s" + RUN + "&pdid=lkp" + RUN + "&piid=" + piid + "&adid=" + MANUAL + "&assignType=1&type=4&authId=&processType=2");
		// The page shows the title, with &nbsp; for its space, and the subject in its script data.
		assertTrue(page, page.contains("Survey&nbsp;" + RUN) && page.contains("title:'Lunch?'"));
		// Answers the subject with radio value 2 and comments "Fine".
		press("FlowSurveyAuditPage", page, "submitTask", "&radioGroup001=2&right_inputTextArea001=Fine");
		// The task moves to status 3, and so does the flow record below.
		assertEquals("3", value("select STATUS " + task));
		assertEquals("3", value("select C_STATUS from mo_flow_biz_info where C_UUID = 's" + RUN + "'"));
		// The typed comment is stored against the instance's piid.
		assertEquals("Fine", value("select CONTENT_VALUE from MF_FLOW_COMMENT where PIID = '" + piid + "'"));
	}

	/** An instance of a process designed with the console's one manual activity, published, started: its piid. */
	private static String startedInstance(String pdid) throws Exception {
		// Creates the template; its JSON answer carries the ptid used by the designer.
		String ptid = JSONObject.fromObject(request("/process/process_h5CreateProcessTmpl.action?processId=" + pdid)).getString("ptid");
		// designer ends with "command=" so each step appends only its command. diagram places
		// three activities, the manual one between the others, and two transitions.
		String designer = "/FlowDesignerActionServlet?componentType=flow&containerType=process&mode=flow&containerId=" + pdid + "&pdid=" + pdid
				+ "&ptid=" + ptid + "&command=", diagram = "flowContent=" + URLEncoder.encode("{\"activities\":[{\"id\":\"432375828410\",\"x\":1,\"y\":1},"
				+ "{\"id\":\"" + MANUAL + "\",\"x\":2,\"y\":1},{\"id\":\"432375828411\",\"x\":3,\"y\":1}],\"transitions\":[{\"id\":\"432375828431\","
				+ "\"points\":[]},{\"id\":\"432375828432\",\"points\":[]}],\"swimlines\":[]}", "UTF-8");
		// Loads the stored diagram before any activity is edited.
		request(designer + "loadDiagram&fromDB=true");
		String activity = "activityId=" + MANUAL + "&type=HumanTask&containerId=" + pdid + "&processdid=" + pdid;
		RunningProgram.request("/entreflow/editEntreFlowPro_autoLoadActBasicInfo.action", activity);
		// its name, description and application, as publishing asks
		RunningProgram.request("/entreflow/editEntreFlowPro_updateBasicInfo.action", activity + "&input001=" + MANUAL
				+ "&input002=a&inputTextArea002=d&integrateId=432375828420");
		// Saves the activity's properties after its basic info.
		RunningProgram.request("/entreflow/editEntreFlowPro_updateActivityProperty.action", activity);
		// Saves the diagram before the process properties are filled in.
		RunningProgram.request(designer + "saveDiagram", diagram);
		// The process's current version is read from its page's field and sent back unchanged.
		Matcher version = Pattern.compile("name=\"version\" value=\"([^\"]*)\"")
				.matcher(request("/entreflow/editProcessPro_getCurProcessBasicPageInfo.action?processdid=" + pdid));
		assertTrue(version.find());
		// Steps ending in '?' still form a valid query, since "&processdid=" is appended to every
		// step.
		for (String step : new String[] { "updateCurProcessBasicPageInfo.action?name=p&author=admin&id=" + pdid + "&version=" + version.group(1),
				"saveTypeDeclarations.action?inputParamId=in&outParamId=out", "updateAdvancePropertyInfo.action?", "saveProcessPropertyAndClose.action?" }) {
			request("/entreflow/editProcessPro_" + step + "&processdid=" + pdid);
		}
		// Publishing makes the template startable.
		RunningProgram.request(designer + "publishDiagram", diagram);
		// Starting returns JSON whose piid names the new instance.
		return JSONObject.fromObject(request("/MonitorViewerControlServlet?step=start&pdid=" + pdid)).getString("piid");
	}

	@Test
	public void anExcelUploadIntoABusinessDataListEndsOnAppSetSuccessWithItsMessage() throws Exception {
		String module = RunningProgram.addModule("lkx" + RUN, ""), catalog = "/catalog/html5Catalog_addComponentH5.action";
		// An entity Person stored in table LK_ plus RUN, with uuid keys and no cache.
		RunningProgram.request(catalog, "type=16&comType=1&isPublic=1&state=1&mid=Person&name=Person&tableName=LK_" + RUN
				+ "&keyStrategy=uuid.hex&cacheType=none&parentId=" + module);
		// The key property, mapped to C_UUID.
		StringBuilder properties = new StringBuilder("{\"mid\":\"uuid\",\"colName\":\"C_UUID\",\"type\":1,\"length\":64,\"isKey\":true,\"isCol\":true}");
		// the name a user types, and what an upload sets on each record (a business table's own columns)
		for (String property : new String[] { "pname\",\"name\":\"Name\",\"type\":1", "mBizId\",\"type\":1", "createUser\",\"type\":1",
				"createDate\",\"type\":7", "mStatus\",\"type\":2" }) {
			// The column is C_ plus the upper-cased mid up to its first quote; e.g.
			// "pname\",\"name\":\"Name\",\"type\":1" gives C_PNAME and mid "pname", and "mBizId"
			// gives C_MBIZID.
			properties.append(",{\"isCol\":true,\"length\":64,\"colName\":\"C_").append(property.substring(0, property.indexOf('"')).toUpperCase())
					.append("\",\"mid\":\"").append(property).append('}');
		}
		// Saves the properties and, with isSynTable=true, the table; the entity's uuid is looked
		// up by its qualified name.
		RunningProgram.request("/entity/entityProperty_synPropsContent.action", "gridListId=g&entityType=1&isSynTable=true&entity=lkx" + RUN
				+ ".Person&entityUuid=" + value("select M_UUID from MF_TMPL_ENTITY where M_ENTITY = 'lkx" + RUN + ".Person'") + "&g_data_rows="
				+ URLEncoder.encode(properties.toString(), "UTF-8"));
		// A list form whose one input is bound to the entity's pname.
		String list = publishForm(module, "lkl" + RUN, "<formVariables><formVariable id='personEntityVar' name='personEntityVar' type='DataObject'"
				+ " entity='lkx" + RUN + ".Person'/></formVariables><view><form id='form0'><input id='pname' value='#{personEntityVar.pname}'/></form></view>");
		// A tree node of type 2 that opens the list form; its uuid is read back by its id.
		RunningProgram.request("/utilization/utilizationTree_addCode.action", "parentUUID=root&type=2&isEnable=1&id=lku" + RUN + "&name=u&formId=" + list);
		String tree = value("select M_UUID from MF_TMPL_UTILIZATION_TREE where M_ID = 'lku" + RUN + "'");
		// The application over that form shows pname and is placed in the tree node.
		RunningProgram.request("/utilization/utili_addUtilization.action", "uuid=lka" + RUN + "&name=A&authority=admin&authId=admin:1&desc=&addForm=&editForm="
				+ "&displayItems=" + URLEncoder.encode("#{personEntityVar.pname}", "UTF-8") + "&formId=" + list + "&catalogId=" + tree);
		// Ends in "type=" so "export" or "import" can be appended.
		String servlet = "/ApplicationSetServlet?configUUID=" + tree + "&templateId=" + value("select M_UUID from MF_TMPL_UTILIZATION where M_FORM_ID = '"
				+ list + "'") + "&type=";
		// the list page's import button opens the upload's dialog
		assertTrue(request("/BizDataListServlet/matrix.rform?formId=" + list + "&mIsQueryMode=false&configUUID=" + tree).contains("eval(\"importExcel();\")"));
		// the list's Excel template, a row typed into it and uploaded
		HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(RunningProgram.upload(servlet + "export", null)));
		// Row index 2 is the third row of the first sheet; its first cell takes the name "Ada".
		book.getSheetAt(0).createRow(2).createCell(0).setCellValue("Ada");
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		// Writes the workbook to memory as the bytes of the upload.
		book.write(xls);
		String page = new String(RunningProgram.upload(servlet + "import&importType=1", xls.toByteArray()), "UTF-8");
		// The result page is the AppSetSuccess page with its success label.
		assertTrue(page, page.contains("<title>AppSetSuccess</title>") && page.contains("success</label>"));
		// The upload sets the creating user to the logged-on admin.
		assertEquals("admin", value("select C_CREATEUSER from LK_" + RUN + " where C_PNAME = 'Ada'"));
	}

	/** A form of that id and model content (its variables and view), published in the module: its id. */
	private static String publishForm(String module, String id, String content) throws Exception {
		// A form node (type 14) in the module's catalog; its uuid is read back by the form's id.
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=14&isPublic=1&mid=" + id + "&name=" + id + "&parentId=" + module);
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + id + "'");
		// Adds a version to the node; its uuid is read back by the node's uuid.
		RunningProgram.request("/form/formInfo_addFormVersion.action", "type=14&nodeUuid=" + node + "&mid=" + id + "&name=" + id);
		String version = value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		// The content is wrapped in an mform element carrying the same id and name.
		RunningProgram.request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + version + "&modelXmlContent="
				+ URLEncoder.encode("<mform id='" + id + "' name='" + id + "'>" + content + "</mform>", "UTF-8"));
		// State 1 publishes the version.
		RunningProgram.request("/form/formInfo_updateFormState.action", "state=1&uuid=" + version);
		// The id is also the form's page path, "/" + id + ".rform".
		return id;
	}

	/** A file of that text under the upload path of the settings (target/upload). */
	private static void write(String path, String text) throws Exception {
		// The relative path resolves against the working directory, matching target/upload.
		File file = new File("target/upload/" + path);
		// Creates the missing parent directories, such as flow/ or doc_process/.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}
}
