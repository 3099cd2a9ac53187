/*
 * Runs office jobs against the running program and checks their results. Each test seeds records,
 * either with the data service's save command or with raw SQL through TestDatabase. It then drives
 * a module's actions and servlets with RunningProgram.request, and checks the answers or reads
 * stored values back with queryValue. The class-level logOn must run first, because every
 * data-service call carries the token it fetches. JUnit 4 builds a new instance for each test
 * method, so every test gets its own id suffix and finds only its own rows.
 */
package com.gallarel.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.form.api.MFormContext;
import com.gallarel.servlet.RunningProgram;
import com.gallarel.servlet.TestDatabase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import net.sf.json.JSONObject;

import org.eclipse.jetty.server.ServerConnector;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The office modules' jobs on the entities that the program loads at its start (office.*, comprehensive.*):
 * records made through the program's data service and read back through the office requests.
 */
public class OfficeJobsTest {

	/**
	 * Admin token, set once by logOn and sent by data() with every data-service command; it stays
	 * null until logOn has run.
	 */
	private static String token;
	/**
	 * The first eight characters of a random UUID, appended to every key and name a test writes,
	 * so the rows of each test and each run stay apart.
	 */
	private final String id = UUID.randomUUID().toString().substring(0, 8);

	@BeforeClass
	public static void logOn() throws Exception {
		// Runs before the token request, which also goes through RunningProgram.request.
		RunningProgram.logOn();
		// getToken takes URL-encoded JSON credentials and answers JSON whose data field is the
		// token; an answer without that field makes getString throw, and the whole class fails.
		token = JSONObject.fromObject(RunningProgram.request("/flowService", "command=getToken&data="
				+ enc("{\"logonName\":\"admin\",\"password\":\"admin\"}"))).getString("data");
	}

	private static String enc(String s) throws Exception {
		// UTF-8 form encoding keeps the braces, quotes, commas and spaces of JSON or HQL intact in
		// the query string; a space becomes '+'.
		return URLEncoder.encode(s, "UTF-8");
	}

	/** A command of the data service (DataServiceServlet): save, load, executeUpdate, queryValue. */
	private static String data(String command, String json) throws Exception {
		// Only the data part is encoded; the command and the token go in as they are.
		return RunningProgram.request("/dataService", "command=" + command + "&token=" + token + "&data=" + enc(json));
	}

	private static String save(String entity, String fields) throws Exception {
		// fields is spliced in unescaped as the body of the data object, so callers pass
		// ready-quoted JSON pairs; the raw answer is returned unchecked.
		return data("save", "{\"entity\":\"" + entity + "\",\"data\":{" + fields + "}}");
	}

	private static String value(String hql) throws Exception {
		// The HQL is placed inside a JSON string without escaping, so it must hold no double
		// quote; the result comes back as the string in data, which is why counts are compared
		// with "2" and not 2.
		return JSONObject.fromObject(data("queryValue", "{\"hql\":\"" + hql + "\"}")).getString("data");
	}

	@Test
	public void anArchiveDocumentIsSharedAndCollectedOnce() throws Exception {
		save("office.archive.document.ArchiveInsInfo", "\"uuid\":\"a" + id + "\",\"archiveName\":\"Doc " + id + "\"");
		// Shares archive a+id with two authority entries, one of type 1 and one of type 2; the
		// count below expects one ShareAuthBO row per entry.
		String share = RunningProgram.request("/archive/archiveShare_shareArchive.action", "archiveUuid=a" + id
				+ "&archiveTypeUuid=l" + id + "&auth=" + enc("[{authName:'A',authId:'admin',authType:'1'},{authName:'B',authId:'b',authType:'2'}]"));
		// The action answers single-quoted pseudo-JSON, so it is compared as a literal string.
		assertEquals("{'result':true}", share);
		assertEquals("2", value("select count(*) from office.archive.document.ShareAuthBO where relativeUuid='a" + id + "'"));
		// The parameters travel in the URL, and the request is sent with a null body.
		String collect = "/archive/archive_collect.action?uuid=a" + id + "&name=Doc";
		assertEquals("{'collectFlag':'true'}", RunningProgram.request(collect, null));
		// The same collect on the same archive answers false the second time, and collectTimes
		// stays at 1 below, so a repeated collect is not counted again.
		assertEquals("{'collectFlag':'false'}", RunningProgram.request(collect, null));
		assertEquals("1", value("select collectTimes from office.archive.document.ArchiveInsInfo where uuid='a" + id + "'"));
	}

	@Test
	public void aRoomIsBookedOnceForOverlappingTimes() throws Exception {
		String meet = "office.meeting.meetingmodule.";
		save(meet + "MeetRoomInfoBo", "\"uuid\":\"r" + id + "\",\"meetRoomName\":\"Room " + id + "\"");
		// Books room r+id from 09:00 to 10:00 on one day; both checks below are measured against
		// this hour.
		save(meet + "MeetingRoomAppBO", "\"mBizId\":\"b" + id + "\",\"meetRoomId\":\"r" + id
				+ "\",\"startTime\":\"2031-05-06 09:00\",\"endTime\":\"2031-05-06 10:00\"");
		// The lookup is by the room's uuid, and the answer must carry the name that was saved with
		// it.
		String room = RunningProgram.request("/MeetingServlet?method=getMeetingRoomById&roomId=r" + id, null);
		assertTrue(room, room.contains("Room " + id));
		String occupy = "/meet/meetRoom_validateTimeOccupy.action";
		// 09:30–10:30 overlaps the booked 09:00–10:00, so the check answers N.
		assertEquals("N", RunningProgram.request(occupy, "roomId=r" + id + "&startDate=2031-05-06 09:30&endDate=2031-05-06 10:30"));
		// 10:00–11:00 only touches the end of the booking, so it answers Y: a booking's end time
		// does not block a slot that starts at that time.
		assertEquals("Y", RunningProgram.request(occupy, "roomId=r" + id + "&startDate=2031-05-06 10:00&endDate=2031-05-06 11:00"));
	}

	@Test
	public void aCarsBookingOnTheLastDayOfAWeekThatEndsInTheNextMonthIsShown() throws Exception {
		// Written straight into the table with status 2; the booking falls on the last day of the
		// week that holds the selected day, and that week ends in the following month.
		TestDatabase.execute("insert into mo_car_app_bo (C_UUID, C_CAR_UUID, C_CAR_USER_NAME, C_STATUS, C_CAR_USE_START_TIME, C_CAR_USE_END_TIME)"
				+ " values ('c" + id + "', 'car" + id + "', 'Ann" + id + "', 2, '2031-10-04 14:00', '2031-10-04 16:00')");
		// The week shown for selectedDate runs into the next month, and the booking on its last
		// day must still be listed with its user.
		String week = RunningProgram.request("/CarOccupyServlet?carNo=car" + id + "&selectedDate=2031-09-28", null);
		assertTrue(week, week.contains("'applyUser':'Ann" + id + "'"));
	}

	@Test
	public void templatesAreSavedUnderAFolderListedAndExported() throws Exception {
		// The folder id serves both as tempId when saving and as root or nodeId when listing and
		// exporting.
		String folder = "root";
		String save = "/template/compositeTemplate_saveOrUpdate.action";
		// The template name is input001 (T+id); the other fields are the form's own controls and
		// are sent as they are.
		String form = "isFormTemplate=1&input001=T" + id + "&tempType=1&radioGroup002=1&radioGroup101=1&tempId=" + folder
				+ "&tempCls=1&radioGroup006=1&popupSelectDialog002Val=f" + id;
		// The first save, with business id t+id, answers true.
		assertEquals("true", RunningProgram.request(save, "mBizId=t" + id + "&" + form));
		// A second template that differs only in its business id keeps the same name, so the save
		// is refused with nameRepeat.
		assertEquals("nameRepeat", RunningProgram.request(save, "mBizId=u" + id + "&" + form));
		// The list answers JSON in which each template appears as an "id" field.
		String list = RunningProgram.request("/document/flowTempList_h5LoadData.action?templateType=1&root=" + folder, null);
		assertTrue(list, list.contains("\"id\":\"t" + id + "\""));
		String zip = RunningProgram.request("/ImpAndExpTempServlet?flag=export&templateId=t" + id + "&nodeId=" + folder, null);
		// The export is a zip archive, whose bytes begin with the PK signature of a zip local file
		// header.
		assertTrue(zip.startsWith("PK"));
	}

	@Test
	public void aSurveyIsStartedAnsweredAndEnded() throws Exception {
		String survey = "comprehensive.survery.surverymodule.";
		save(survey + "SurveryInfoBo", "\"mBizId\":\"s" + id + "\",\"title\":\"Survey " + id + "\"");
		// The question q+id belongs to survey s+id through invesInfoId.
		save(survey + "SueverySubjectInfoBo", "\"uuid\":\"q" + id + "\",\"invesInfoId\":\"s" + id + "\",\"selectionType\":\"0\"");
		String action = "/investigation/investigation_";
		assertEquals("{'result':true}", RunningProgram.request(action + "startInvestigation.action", "invesInfoId=s" + id));
		// The answer parameter is named after the question's uuid plus "_s"; the action's answer
		// is not checked, only the stored result below.
		RunningProgram.request(action + "saveInvestigationQuestion.action", "invesInfoId=s" + id + "&q" + id + "_s=first");
		assertEquals("1", value("select count(*) from " + survey + "InvestigationResultBO where invesInfoId='s" + id + "'"));
		// The survey is ended through the uuid parameter, which carries the survey's mBizId.
		assertEquals("{'result':true}", RunningProgram.request(action + "overInvestigation.action", "uuid=s" + id));
		// Ending the survey sets its isOverInves flag to 1.
		assertEquals("1", value("select isOverInves from " + survey + "SurveryInfoBo where mBizId='s" + id + "'"));
	}

	@Test
	public void aReplyIsPostedAndTakenBack() throws Exception {
		String discuss = "comprehensive.discuss.discussmodule.";
		save(discuss + "DiscussBoardBO", "\"uuid\":\"d" + id + "\"");
		save(discuss + "DiscussInfoBO", "\"uuid\":\"i" + id + "\",\"column\":\"d" + id + "\"");
		// type=1 posts reply p+id to discussion i+id.
		RunningProgram.request("/DiscussReplyServlet", "uuid=i" + id + "&type=1&replyId=p" + id
				+ "&isAnonymous1=0&title=Re&topicContent=reply");
		// Posting the reply raises the discussion's replyCounts from nothing to 1.
		assertEquals("1", value("select replyCounts from " + discuss + "DiscussInfoBO where uuid='i" + id + "'"));
		// type=3 with the same replyId takes the reply back.
		RunningProgram.request("/DiscussReplyServlet", "uuid=i" + id + "&type=3&replyId=p" + id);
		// The reply row is kept and only marked with isDelete=1, while the count drops back to 0.
		assertEquals("1", value("select isDelete from " + discuss + "ReplyDiscussBO where uuid='p" + id + "'"));
		assertEquals("0", value("select replyCounts from " + discuss + "DiscussInfoBO where uuid='i" + id + "'"));
	}

	@Test
	public void aReplyDeletedTwiceIsTakenFromTheCountOnce() throws Exception {
		String discuss = "comprehensive.discuss.discussmodule.";
		save(discuss + "DiscussBoardBO", "\"uuid\":\"g2d" + id + "\"");
		save(discuss + "DiscussInfoBO", "\"uuid\":\"g2i" + id + "\",\"column\":\"g2d" + id + "\"");
		RunningProgram.request("/DiscussReplyServlet", "uuid=g2i" + id + "&type=1&replyId=g2p" + id + "&isAnonymous1=0&title=Re&topicContent=reply");
		// a second delete of the same reply, as from a page that was opened before the first
		for (int i = 0; i < 2; i++) {
			// Two deletes of the same reply; replyCounts must end at 0, not below it.
			RunningProgram.request("/DiscussReplyServlet", "uuid=g2i" + id + "&type=3&replyId=g2p" + id);
		}
		assertEquals("0", value("select replyCounts from " + discuss + "DiscussInfoBO where uuid='g2i" + id + "'"));
	}

	@Test
	public void newsIsShownAndCollectedOnce() throws Exception {
		save("office.info.news.News", "\"uuid\":\"n" + id + "\",\"name\":\"News " + id + "\"");
		// The publication time is set by an HQL update after the save, and the page must show it
		// to the minute.
		data("executeUpdate", "{\"hql\":\"update office.info.news.News set time='2031-05-06 09:00:00' where uuid='n" + id + "'\"}");
		String page = RunningProgram.request("/NewsVelocityServlet?uuid=n" + id, null);
		assertTrue(page, page.contains("News " + id) && page.contains("2031-05-06 09:00"));
		String collected = "select count(*) from office.archive.document.SelfCollectFile where mBizId='n" + id + "'";
		// The first request collects the news, giving one SelfCollectFile row for it.
		RunningProgram.request("/CollectNewsServlet?mBizId=n" + id, null);
		assertEquals("1", value(collected));
		// The same request again removes the collection, so the count returns to 0.
		RunningProgram.request("/CollectNewsServlet?mBizId=n" + id, null);
		assertEquals("0", value(collected));
	}

	@Test
	public void aNewsWithNoTimeOrCountIsShownAndCountsItsViews() throws Exception {
		// as a news published from a flow is stored: no count yet
		save("office.info.news.News", "\"uuid\":\"g2t" + id + "\",\"name\":\"News " + id + "\"");
		// The first view, of a news that has no time and no count yet.
		RunningProgram.request("/NewsVelocityServlet?uuid=g2t" + id, null);
		String page = RunningProgram.request("/NewsVelocityServlet?uuid=g2t" + id, null);
		// The second view's page shows (2), so the count it displays already includes the current
		// view.
		assertTrue(page, page.contains("News " + id) && page.contains("(2)"));
		assertEquals("2", value("select counts from office.info.news.News where uuid='g2t" + id + "'"));
	}

	@Test
	public void aNewsWhoseIdHoldsAQuoteCountsItsViews() throws Exception {
		save("office.info.news.News", "\"uuid\":\"g7'n" + id + "\",\"name\":\"News " + id + "\"");
		// Encoding sends the single quote in the uuid through to the servlet.
		String page = RunningProgram.request("/NewsVelocityServlet?uuid=" + enc("g7'n" + id), null);
		assertTrue(page, page.contains("News " + id) && page.contains("(1)"));
		// The HQL cannot carry the quote inside its own quoted literal, so like with _ matches it
		// as any single character.
		assertEquals("1", value("select counts from office.info.news.News where uuid like 'g7_n" + id + "'"));
	}

	@Test
	public void theMobileNewsPageListsEachImageWithItsOwnDownload() throws Exception {
		// Inserted by SQL: one news and two png images tied to it through C_MBIZ_ID.
		TestDatabase.execute("insert into mo_news (C_UUID, C_NAME) values ('g2n" + id + "', 'News " + id + "')");
		TestDatabase.execute("insert into mo_news_image (C_UUID, C_TYPE, C_MBIZ_ID) values ('g2a" + id + "', 'png', 'g2n" + id + "'), ('g2b" + id
				+ "', 'png', 'g2n" + id + "')");
		String page = RunningProgram.request("/ContentAndFileServlet?isNotice=0&uuid=g2n" + id, null);
		// Each image must get its own download call naming the newsImage entity; the second image
		// is checked here.
		assertTrue(page, page.contains("附件") && page.contains("downLoad('g2b" + id + "','office.info.news.newsImage')"));
		// both images stand in the block of the attachments, which is closed once
		assertEquals(page, page.split("<div").length, page.split("</div>").length);
	}

	@Test
	public void aFileKeptInTheDatabaseIsDownloadedUnderItsName() throws Exception {
		// The file's bytes are held in the C_CONTENT column of the row itself.
		TestDatabase.execute("insert into mo_notice_file (C_UUID, C_FILE_NAME, C_FILE_TYPE, C_CONTENT) values ('g2f" + id + "', 'plan.txt', 'txt', 'abc')");
		// A plain connection to the first connector's local port is used because the header has to
		// be read; it assumes that connector is a ServerConnector, and getHeaderField sends the
		// request.
		HttpURLConnection download = (HttpURLConnection) new URL("http://127.0.0.1:" + ((ServerConnector) RunningProgram.context().getServer()
				.getConnectors()[0]).getLocalPort() + "/DownLoadFileServlet?entityName=office.info.notice.NoticeFile&uuid=g2f" + id).openConnection();
		// The attachment filename comes from C_FILE_NAME.
		assertEquals("attachment;filename=plan.txt", download.getHeaderField("Content-Disposition"));
	}

	@Test
	public void scheduledTasksLogTheirRuns() throws Exception {
		// Called for its effect before the Spring beans are fetched; its result is not used.
		RunningProgram.context();
		String lines = "select count(*) from mb_log";
		// The log count is taken first because earlier tests may already have written lines to
		// mb_log.
		int before = Integer.parseInt(TestDatabase.value(lines));
		// as spring-tasks.xml calls them, after handing MFormContext the context (mFormContextSetup)
		MFormContext.setApplicationContext(SpringAdapter.getContext());
		((com.quaralin.oa.quartz.DeptBudgetTask) SpringAdapter.getBean("deptBudgetTask")).budget();
		((com.quaralin.oa.service.UpdatePlanEndTimeService) SpringAdapter.getBean("updatePlanEndTimeService")).updatePlanEndTime();
		// Each of the two task calls must add exactly one mb_log line.
		assertEquals(before + 2, Integer.parseInt(TestDatabase.value(lines)));
	}
}
