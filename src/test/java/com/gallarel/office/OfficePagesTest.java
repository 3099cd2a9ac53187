/*
 * Drives office jobs through their actions and servlets and checks the pages these render. Records
 * are saved through the data service, then a page is requested and searched for the saved names.
 * The class-level logOn must run first, because save sends the token it stores.
 */
package com.gallarel.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Office jobs through their actions or servlets and the pages these forward to, in the running program.
 */
public class OfficePagesTest {

	/**
	 * Admin token from getToken, used by save; it stays null until logOn has run.
	 */
	private static String token;

	@BeforeClass
	public static void logOn() throws Exception {
		RunningProgram.logOn();
		token = JSONObject.fromObject(RunningProgram.request("/flowService", "command=getToken&data="
				+ URLEncoder.encode("{\"logonName\":\"admin\",\"password\":\"admin\"}", "UTF-8"))).getString("data");
	}

	/** Saves a record through the program's data service. */
	private static void save(String entity, String data) throws Exception {
		String answer = RunningProgram.request("/dataService", "command=save&token=" + token + "&data="
				+ URLEncoder.encode("{\"entity\":\"" + entity + "\",\"data\":" + data + "}", "UTF-8"));
		// The answer's result field must be "success", and a failure message shows the whole
		// answer.
		assertEquals(answer, "success", JSONObject.fromObject(answer).getString("result"));
	}

	@Test
	public void departmentDialogListsTheDepartmentsFound() throws Exception {
		String page = RunningProgram.request("/select/dept_queryDeptInfoList.action?comboBox001=0&QueryField002=root", null);
		// The dialog's query for root must list that department by its depUUID.
		assertTrue(page, page.contains("'depUUID':'root'"));
	}

	@Test
	public void knowledgeGrowthHasItsListChartAndPrint() throws Exception {
		save("office.archive.document.ArchiveInsInfo", "{\"archiveName\":\"growth one\",\"createDate\":\"2031-03-05 10:00:00\"}");
		save("office.archive.document.ArchiveInsInfo", "{\"archiveName\":\"growth two\",\"createDate\":\"2031-04-05 10:00:00\"}");
		// The range is given as yyyyMM months, and each page must show both of them as yyyy-MM.
		String range = "startTime=203103&endTime=203104";
		// The list, the chart and the print views all receive the same range.
		for (String action : new String[] { "countDocument_countIncrease", "countDocument_chartIncrease", "print_countIncrease" }) {
			String page = RunningProgram.request("/performance/" + action + ".action?" + range, null);
			assertTrue(action + ": " + page, page.contains("2031-03") && page.contains("2031-04"));
		}
	}

	@Test
	public void meetingRoomsShowTheDaysBookings() throws Exception {
		// nanoTime gives each run a room name of its own, so the page check cannot match an older
		// room.
		String room = "room " + System.nanoTime();
		save("office.meeting.meetingmodule.MeetRoomInfoBo", "{\"meetRoomName\":\"" + room + "\",\"meetRoomStatus\":\"1\"}");
		// Today's date, because MeetRoomServlet is asked for the bookings of that day.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		save("office.meeting.meetingmodule.MeetingRoomAppBO", "{\"meetRoomName\":\"" + room + "\",\"applicantName\":\""
				+ room + " booker\",\"startTime\":\"" + day + " 09:00\",\"endTime\":\"" + day + " 10:00\",\"status\":\"1\"}");
		String page = RunningProgram.request("/MeetRoomServlet?timepams=" + day, null);
		assertTrue(page, page.contains(room) && page.contains(room + " booker"));
	}
}
