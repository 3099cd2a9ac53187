/*
 * Checks, against the running program, that each data processor named in a designed form's query
 * list fills in the columns it adds to its entity's rows. Each test inserts rows straight into the
 * database, keyed by the per-run suffix RUN, then calls list. That method builds the form's XML,
 * adds it as a component under the module made once in logOn, saves and publishes it, and fetches
 * its run-time page. The assertions look for the property:'value' pairs of the page's grid data.
 * logOn must run before any test, since list reads the module field it sets.
 */
package com.gallarel.office;

import static com.gallarel.servlet.TestDatabase.execute;
import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;
import com.gallarel.servlet.TestDatabase;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The office's lists that a designed form builds by naming a data processor in its query form: each lists the rows
 * of its entity with the columns that the processor sets on them, which the entity declares.
 */
public class OfficeEntityListsTest {
	/**
	 * The current time in base 36, appended to every id, title and condition a test writes, so
	 * that runs against one database do not collide and each condition picks out only this run's
	 * rows.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	/**
	 * Catalog uuid of the module that every form of the run is added under; set once in logOn and
	 * read by list.
	 */
	private static String module;

	@BeforeClass
	public static void logOn() throws Exception {
		// Logs on once for the whole class; every request that list makes comes after it.
		RunningProgram.logOn();
		// Adds a module named el plus RUN; the uuid it returns becomes the parent of every form
		// that list publishes.
		module = RunningProgram.addModule("el" + RUN, "");
	}

	/** The run-time page of a form published with a list of the entity through the processor under the condition, its grid
	 * showing the properties. */
	private static String list(String id, String entity, String processor, String condition, String query, String... properties) throws Exception {
		// One grid cell per property, with id c plus the name, bound to the property of that name;
		// the asserts then match the rendered name:'value' pairs.
		StringBuilder cells = new StringBuilder();
		for (String p : properties) {
			cells.append("<DataCell id='c").append(p).append("' title='").append(p).append("' isProperty='true' propertyName='").append(p).append("'/>");
		}
		// A query list whose query form names the entity, the processor and the condition and
		// pages ten rows, with a grid fed by that query form (dataProvider='lq') over the same
		// entity. The condition sits in double quotes so the single quotes inside the tests'
		// conditions stay intact.
		String form = "<mform id='" + id + "' name='" + id + "'><view><form id='form0'><QueryList id='l'><QueryForm id='lq' entity='" + entity
				+ "' dataProcessor='" + processor + "' pagination='true' perPageCount='10'><QueryCondition id='qc'"
				+ " value=\"" + condition + "\"/></QueryForm><DataGrid id='lg'"
				+ " dataProvider='lq' entity='" + entity + "'><DataRow id='row'>" + cells + "</DataRow></DataGrid></QueryList></form></view></mform>";
		// Adds the form as a public component of type 14 under the module; the response is not
		// read, so the catalog node is found afterwards by mid and parent.
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=14&mid=" + id + "&name=" + id + "&parentId=" + module + "&isPublic=1");
		String node = TestDatabase.value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + id + "' and M_PARENT_UUID = '" + module + "'");
		// Adds a form version to that node; its uuid, read back by node uuid, keys both the save
		// of the XML and the state change.
		RunningProgram.request("/form/formInfo_addFormVersion.action", "nodeUuid=" + node + "&mid=" + id + "&name=" + id + "&type=14");
		String uuid = TestDatabase.value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		// The XML goes as a URL-encoded form field, since it is full of quotes, angle brackets and
		// spaces.
		RunningProgram.request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + uuid + "&modelXmlContent=" + URLEncoder.encode(form, "UTF-8"));
		// The state is set to 1 only after the model is saved, so the published form is the one
		// just written.
		RunningProgram.request("/form/formInfo_updateFormState.action", "uuid=" + uuid + "&state=1");
		// The test's query string is appended as is, so it must start with ? or be empty.
		return RunningProgram.request("/" + id + ".rform" + query, null);
	}

	@Test
	public void theCompletedTasksListShowsEachTaskWithItsFlowsUsers() throws Exception {
		// A flow record of status 3 and a task of the same process id with status 3, held by
		// admin; the task's EXATTRIBUTEA carries the record's uuid.
		execute("insert into MO_FLOW_BIZ_INFO (C_UUID, C_TITLE, C_STATUS, C_PIID, C_START_TIME) values ('bt" + RUN + "', 'Task " + RUN + "', 3, 'bp" + RUN
				+ "', now())");
		execute("insert into WF_INS_TASK (TASK_IID, PROCESS_INS_ID, USER_ID, OWNER, STATUS, EXATTRIBUTEA, LAST_MODIFIED_DATE) values ('bt" + RUN
				+ "', 'bp" + RUN + "', 'admin', 'admin', 3, 'bt" + RUN + "', now())");
		String page = list("elb" + RUN, "office.flow.CoordinationTask", "com.gallarel.office.flow.BizTaskProcessor", "status=3 and C_UUID='bt" + RUN + "'", "",
				"title", "taskUsers");
		// taskUsers is expected to be a fixed text rather than the user admin, for this record of
		// status 3.
		assertTrue(page, page.contains("title:'Task " + RUN + "'") && page.contains("taskUsers:'已结束'"));
	}

	@Test
	public void theDocumentsListShowsTheDeadlineOfEachFlowRecord() throws Exception {
		// Deadline type 4 with an expiry time of 2026-12-20 10:30:00; processDeadline is expected
		// cut to minutes, 2026-12-20 10:30.
		execute("insert into MO_FLOW_BIZ_INFO (C_UUID, C_TITLE, C_STATUS, C_DEADLINE_TYPE, C_EXPIRED_TIME) values ('bd" + RUN + "', 'Doc " + RUN
				+ "', 2, 4, '2026-12-20 10:30:00')");
		String page = list("eld" + RUN, "office.flow.MoFlowBizInfo", "com.gallarel.office.dataprocessor.DocumentDataProcessor", "o.uuid='bd" + RUN + "'", "",
				"title", "processDeadline");
		assertTrue(page, page.contains("title:'Doc " + RUN + "'") && page.contains("processDeadline:'2026-12-20 10:30'"));
	}

	@Test
	public void theCoordinatedDocumentsOfATemplateGrantedToTwoUsersAreListed() throws Exception {
		// The record's uuid and process id both equal the form id g3o plus RUN; the record is
		// started by admin.
		execute("insert into MO_FLOW_BIZ_INFO (C_UUID, C_TITLE, C_STATUS, C_PIID, C_STARTER_ID, C_START_TIME) values ('g3o" + RUN + "', 'Coor " + RUN
				+ "', 2, 'g3o" + RUN + "', 'admin', now())");
		// Two grants of one template g3t plus RUN, of type 1, one for admin and one for another
		// user; the template id reaches the processor only through mFlowBizId in the query string.
		execute("insert into mo_relateform_security (R_UUID, R_TEMPLATE_UUID, R_TYPE, R_USER_ID) values ('g3a" + RUN + "', 'g3t" + RUN + "', 1, 'admin'), ('g3b"
				+ RUN + "', 'g3t" + RUN + "', 1, 'g3b" + RUN + "')");
		String page = list("g3o" + RUN, "office.flow.MoFlowBizInfo", "com.gallarel.office.dataprocessor.CoorDocumentDataProcessor", "o.uuid='g3o" + RUN + "'",
				"?mFlowBizId=g3t" + RUN, "title");
		assertTrue(page, page.contains("title:'Coor " + RUN + "'"));
	}

	@Test
	public void theDocumentTasksListedByTheFilterOfTheirLinkAreTheUsersOwn() throws Exception {
		// One activity template that both tasks below point to.
		execute("insert into wf_tmpl_activity (ACTIVITY_TID, ACTIVITY_NAME) values ('g4a" + RUN + "', 'Act')");
		// One record and one done task per user, admin and a second user, each with its own
		// process id built from the user's name.
		for (String user : new String[] { "admin", "g4u" + RUN }) {
			String id = "g4" + user + RUN;
			execute("insert into MO_FLOW_BIZ_INFO (C_UUID, C_TITLE, C_STATUS, C_PIID, C_STARTER_ID, C_START_TIME) values ('" + id + "', 'Task of " + id
					+ "', 3, '" + id + "', '" + user + "', now())");
			execute("insert into WF_INS_TASK (TASK_IID, PROCESS_INS_ID, ACTIVITY_TMPL_ID, USER_ID, OWNER, STATUS, ASSIGN_TYPE, EXATTRIBUTEA) values ('" + id
					+ "', '" + id + "', 'g4a" + RUN + "', '" + user + "', '" + user + "', 3, 1, '" + id + "')");
		}
		// the tasks done or to do, as a link names them
		String query = "?option=2&filter=" + URLEncoder.encode("t.status=3 or t.status=1", "UTF-8");
		// The same condition and filter go to two entities, each with its own processor:
		// coordination tasks and document tasks.
		for (String[] list : new String[][] { { "g4c", "office.flow.CoordinationTask", "CoorDocumentDataProcessor" },
				{ "g4d", "office.flow.DocTask", "DocDocumentDataProcessor" } }) {
			// The condition, starting with a space, matches both users' records by the g4 prefix,
			// so only the processor's limit to the logged-on user's tasks can keep the second
			// user's record out.
			String page = list(list[0] + RUN, list[1], "com.gallarel.office.dataprocessor." + list[2], " bo.C_UUID like 'g4%" + RUN + "'", query, "title");
			assertTrue(page, page.contains("title:'Task of g4admin" + RUN + "'") && !page.contains("g4u" + RUN));
		}
	}

	@Test
	public void theTrackedFlowsListShowsTheirDeadlineAndTheUsersOfTheirTasks() throws Exception {
		// Deadline type 2 with value 5 on a running record (status 2), and one task of status 1
		// for admin on the same process.
		execute("insert into MO_FLOW_BIZ_INFO (C_UUID, C_TITLE, C_STATUS, C_PIID, C_DEADLINE_TYPE, C_DEADLINE_VALUE, C_START_TIME) values ('bk" + RUN
				+ "', 'Flow " + RUN + "', 2, 'bk" + RUN + "', 2, '5', now())");
		execute("insert into WF_INS_TASK (TASK_IID, PROCESS_INS_ID, USER_ID, STATUS, EXATTRIBUTEA, RECEIVED_DATE) values ('bk" + RUN + "', 'bk" + RUN
				+ "', 'admin', 1, 'bk" + RUN + "', now())");
		String page = list("elk" + RUN, "office.flow.MoFlowBizInfo", "com.gallarel.office.dataprocessor.TrackDataProcessor", "o.uuid='bk" + RUN + "'", "",
				"title", "deadline", "taskUsers");
		// deadline is expected as 5 followed by a unit text, and taskUsers as Administrator, the
		// name shown for the user admin.
		assertTrue(page, page.contains("deadline:'5天'") && page.contains("taskUsers:'Administrator'"));
	}

	@Test
	public void theDataAuditListShowsEachChangeAsText() throws Exception {
		// The change is stored as plain text, arrow included, and contentStr is expected to carry
		// it unchanged.
		execute("insert into mo_data_audit_info (C_UUID, C_M_BIZ_ID, C_CONTENT) values ('ba" + RUN + "', 'ba" + RUN + "', 'name: Ann → Bob')");
		String page = list("ela" + RUN, "office.common.oplog.DataAuditInfo", "com.gallarel.office.dataprocessor.DataAuditInfoDataProcessor",
				"o.mBizId='ba" + RUN + "'", "", "contentStr");
		assertTrue(page, page.contains("contentStr:'name: Ann → Bob'"));
	}

	@Test
	public void aQueryListTakesNoConditionThatTheRequestWrites() throws Exception {
		// One flow record with two audit rows, one by Ann and one by Bob.
		execute("insert into MO_FLOW_BIZ_INFO (C_UUID, C_TITLE, C_STATUS, C_PIID, C_START_TIME) values ('g5f" + RUN + "', 'Flow " + RUN + "', 3, 'g5f" + RUN
				+ "', now())");
		execute("insert into mo_data_audit_info (C_UUID, C_M_BIZ_ID, C_USER_NAME) values ('g5a" + RUN + "', 'g5f" + RUN + "', 'Ann " + RUN + "'), ('g5b" + RUN
				+ "', 'g5f" + RUN + "', 'Bob " + RUN + "')");
		// A condition on Ann's name, in braces and Base64-encoded, then URL-encoded below since
		// Base64 text may hold +, / and =.
		String written = Base64.getEncoder().encodeToString(("{o.userName='Ann " + RUN + "'}").getBytes("UTF-8"));
		String page = list("g5l" + RUN, "office.common.oplog.DataAuditInfo", "com.gallarel.office.dataprocessor.QuerySetDataProcessor", "o.mBizId='g5f"
				+ RUN + "'", "?mQuerySetConditions=" + URLEncoder.encode(written, "UTF-8"), "userName");
		// Both rows still showing proves the list ignores a condition that comes from the request.
		assertTrue(page, page.contains("userName:'Ann " + RUN + "'") && page.contains("userName:'Bob " + RUN + "'"));
	}

	@Test
	public void theRoomStatisticsShowTheHoursEachRoomIsBookedThisWeek() throws Exception {
		// A room and a booking from 2000 to 2100, which covers every hour of any week.
		execute("insert into mo_meet_room_info_bo (C_UUID, C_MEET_ROOM_NAME) values ('bm" + RUN + "', 'Room " + RUN + "')");
		execute("insert into mo_meet_room_app_bo (M_BIZ_ID, C_MEET_ROOM_ID, C_MEET_ROOM_NAME, C_START_TIME, C_END_TIME) values ('bm" + RUN + "', 'bm" + RUN
				+ "', 'Room " + RUN + "', '2000-01-01 00:00', '2100-01-01 00:00')");
		String page = list("elm" + RUN, "office.meeting.meetingmodule.MeetRoomInfoBo",
				"com.gallarel.office.meeting.dataprocessor.MeetRoomStatisticsDataProcessor", "o.uuid='bm" + RUN + "'", "", "meetRoomName", "fromto");
		// fromto, with no range given, is expected as a whole week: 7 × 24 = 168 hours.
		assertTrue(page, page.contains("meetRoomName:'Room " + RUN + "'") && page.contains("fromto:'168.0'"));
	}

	@Test
	public void theRoomStatisticsCountTheBookingsOfTheMonthsLastDay() throws Exception {
		// The current month's last day, e.g. 2024-02- plus 29 in a leap February; getActualMaximum
		// gives 28 to 31, so the day never needs zero padding.
		String day = new SimpleDateFormat("yyyy-MM-").format(new Date()) + Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
		execute("insert into mo_meet_room_info_bo (C_UUID, C_MEET_ROOM_NAME) values ('g6m" + RUN + "', 'g6 Room " + RUN + "')");
		execute("insert into mo_meet_room_app_bo (M_BIZ_ID, C_MEET_ROOM_ID, C_MEET_ROOM_NAME, C_START_TIME, C_END_TIME) values ('g6m" + RUN + "', 'g6m" + RUN
				+ "', 'g6 Room " + RUN + "', '" + day + " 10:00', '" + day + " 12:00')");
		String page = list("g6elm" + RUN, "office.meeting.meetingmodule.MeetRoomInfoBo",
				"com.gallarel.office.meeting.dataprocessor.MeetRoomStatisticsDataProcessor", "o.uuid='g6m" + RUN + "'", "", "meetRoomName", "benyue");
		// The booking from 10:00 to 12:00 on that day is expected to count as 2.0 in benyue.
		assertTrue(page, page.contains("meetRoomName:'g6 Room " + RUN + "'") && page.contains("benyue:'2.0'"));
	}

	@Test
	public void theRoomStatisticsOfAGivenRangeCountTheBookingsOfItsEndDate() throws Exception {
		// A room with one booking on 2030-03-04 from 10:00 to 12:00.
		execute("insert into mo_meet_room_info_bo (C_UUID, C_MEET_ROOM_NAME) values ('h6m" + RUN + "', 'h6 Room " + RUN + "')");
		execute("insert into mo_meet_room_app_bo (M_BIZ_ID, C_MEET_ROOM_ID, C_MEET_ROOM_NAME, C_START_TIME, C_END_TIME) values ('h6m" + RUN + "', 'h6m" + RUN
				+ "', 'h6 Room " + RUN + "', '2030-03-04 10:00', '2030-03-04 12:00')");
		// The range runs from 2030-03-02 to 2030-03-04 and the booking lies on its end date, so
		// the 2.0 hours expected show that the range takes in that whole last day.
		String page = list("h6elm" + RUN, "office.meeting.meetingmodule.MeetRoomInfoBo", "com.gallarel.office.meeting.dataprocessor.MeetRoomStatisticsDataProcessor",
				"o.uuid='h6m" + RUN + "'", "?inputDate001=2030-03-02&inputDate002=2030-03-04", "meetRoomName", "fromto");
		assertTrue(page, page.contains("meetRoomName:'h6 Room " + RUN + "'") && page.contains("fromto:'2.0'"));
	}

	@Test
	public void theCarApplicationsShowTheirTimeOfUse() throws Exception {
		// The use dates go in the start and end time columns and the clock times in the start and
		// end point columns.
		execute("insert into mo_car_app_bo (C_UUID, C_CAR_NO, C_CAR_USE_START_TIME, C_CAR_USE_END_TIME, C_START_POINT, C_END_POINT) values ('bc" + RUN
				+ "', 'bc" + RUN + "', '2026-12-20', '2026-12-21', '08:30:00', '17:00:00')");
		String page = list("elc" + RUN, "comprehensive.carmanage.carmodule.CarAppBO", "com.gallarel.office.car.dataprocessor.CarBasicInfoDataProcessor",
				"o.carNo='bc" + RUN + "'", "", "carNo", "carUseTime");
		// carUseTime joins each date with its time cut to minutes: 2026-12-20 and 08:30:00 give
		// 2026-12-20 08:30, then a joining word, then 2026-12-21 17:00.
		assertTrue(page, page.contains("carUseTime:'2026-12-20 08:30 至 2026-12-21 17:00'"));
	}

	@Test
	public void theCarsListShowsWhetherEachCarIsFreeWithItsDriversTelephone() throws Exception {
		// Car bv has a driver whose telephone the note column is expected to show, and an
		// application of status 2 on 2026-12-20 from 09:00 to 12:00.
		execute("insert into mo_driver_info_bo (C_UUID, C_TELEPHONE) values ('bv" + RUN + "', '555-0101')");
		execute("insert into mo_car_info_bo (C_UUID, C_CAR_NO, C_DRIVER_ID) values ('bv" + RUN + "', 'bv" + RUN + "', 'bv" + RUN + "')");
		execute("insert into mo_car_app_bo (C_UUID, C_CAR_NO, C_STATUS, C_CAR_USE_START_TIME, C_CAR_USE_END_TIME, C_START_POINT, C_END_POINT) values ('bv"
				+ RUN + "', 'bv" + RUN + "', 2, '2026-12-20', '2026-12-20', '09:00', '12:00')");
		// a car taken to repair within the time asked, not yet fetched back
		execute("insert into mo_car_info_bo (C_UUID, C_CAR_NO) values ('br" + RUN + "', 'br" + RUN + "')");
		// Car br has a repair starting 2026-12-20 10:30 with no time it was fetched back.
		execute("insert into mo_car_maintain_bo (C_UUID, C_CAR_NO, C_REPAIR_TIME) values ('br" + RUN + "', 'br" + RUN + "', '2026-12-20 10:30')");
		// The time asked, 10:00 to 11:00 on 2026-12-20, given as date;time, overlaps both the
		// application and the repair; the asserts expect carAssistStatus 2 and 3 but do not check
		// which car has which.
		String page = list("elv" + RUN, "comprehensive.carmanage.carmodule.CarInfoBO", "com.gallarel.office.car.dataprocessor.CarDataProcessor",
				"o.carNo in ('bv" + RUN + "', 'br" + RUN + "')", "?startTime=2026-12-20;10:00&endTime=2026-12-20;11:00", "carNo", "note", "carAssistStatus");
		assertTrue(page, page.contains("note:'555-0101'") && page.contains("carAssistStatus:2") && page.contains("carAssistStatus:3"));
	}
}
