/*
 * Writes meeting data as JSON to the response, choosing the action by the method parameter.
 * "create" writes an array of the applications starting on the year-month-day in timepams. Each
 * entry has its status, forced to 1 once the meeting has ended, and its relation to the current
 * user. "getMeetingRoomById" writes one room's id, name and audit flag, or nothing if no room
 * matches. Any other method writes nothing, and POST is handled like GET.
 */
package com.gallarel.office.meet.servlet;

import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MeetingServlet extends HttpServlet {
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String method = request.getParameter("method");
		if("create".equals(method)){
		String timepams = request.getParameter("timepams");
		// timepams is required for "create". A null value, or one with fewer than three '-' parts,
		// throws before any output.
		String[] time = timepams.replace("'", "''").split("-");
		String yearpams = time[0];
		String monthpams = time[1];
		String daypams = time[2];
		String hql = "from office.meeting.meetingmodule.MeetingRoomAppBO where year(startTime)='"+yearpams+"' and month(startTime)='"+monthpams+"' and day(startTime)='"+daypams+"'";
		List meetingList = dataService.queryList(hql, null);
		boolean isFirst = true;
		StringBuffer meeting = new StringBuffer();
		meeting.append("[");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (int j = 0; j < meetingList.size(); j++) {
		DataObject obj = (DataObject) meetingList.get(j);
		String createUserName = obj.getString("applicantName");
		String start_date = obj.getString("startTime");
		String end_date = obj.getString("endTime");
		String id = obj.getString("mBizId");
		MFUser user =  MFormContext.getUser();
		String applicantId = obj.getString("applicantId");
		String meetingId = obj.getString("meetingId");
		int status = 1;
		int timeout = 1;
		
		// Once a meeting's end time has passed, it reports state 1 whatever its stored status. An
		// unparsable end time keeps the stored value.
		int state = obj.getInt("status");
		try {
			Date endDate = formatter.parse(end_date);
			if (endDate.before(new Date())) {
				state = 1;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String section_id = obj.getString("meetRoomId");
		
		if(user!=null){
			if(user.getUserId().equals(applicantId)){
				status = 2;
			}else{

				status = 1;
			}
		}else{
			status = 3;
		}
		
		StringBuffer str = new StringBuffer();
		if(!isFirst) str.append(",");
		str.append("{");
		str.append("\"color\":\"\"");
		// A null applicant name comes back from jsonEscape as null, so the output holds the text
		// "null" in quotes.
		str.append(",\"createUserName\":\"" + jsonEscape(createUserName));
		str.append("\",\"start_date\":\"" + start_date);
		str.append("\",\"id\":\"" + id);
		str.append("\",\"meetingid\":\"" + meetingId + "\"");
		str.append(",\"mtappid\":\"" + id);
		str.append("\",\"section_id\":\""+section_id);
		str.append("\",\"end_date\":\""+end_date);
		str.append("\",\"state\":" + state);
		str.append(",\"status\":" + status);
		str.append(",\"text\":\"\"");
		str.append(",\"textColor\":\"#ffffff\"");
		str.append(",\"text_hid\":\"\"");
		str.append(",\"timeout\":" + timeout);
		str.append(",\"upmtid\":\"\"");
		str.append("}");
		meeting.append(str);
		isFirst = false;
		}
		meeting.append("]");
		response.getWriter().write(meeting.toString());	
		}
		
		if("getMeetingRoomById".equals(method)){
			String roomId = request.getParameter("roomId");
			// Quotes in roomId are doubled for the query. A null roomId turns into the text null,
			// so the condition reads uuid='null'.
			String meetHql = "from office.meeting.meetingmodule.MeetRoomInfoBo where uuid='"+(roomId == null ? null : roomId.replace("'", "''"))+"'";
			DataObject obj = (DataObject) dataService.queryObject(meetHql, null);
			if(obj!=null){
				String meetRoomName = obj.getString("meetRoomName");
				boolean useNeedAudit= obj.getBoolean("useNeedAudit");
				// useNeedAudit is written as the quoted string "true" or "false", not as a JSON
				// boolean.
				String result = "{\"meetRoomId\":\"" + roomId+"\","+
						 "\"meetRoomName\":\"" + jsonEscape(meetRoomName)+"\","+
						"\"useNeedAudit\":\"" + useNeedAudit+"\"}";
				response.getWriter().write(result);	
			}
		}
		
	}

	/**
	 * POST requests go through the same method dispatch as GET.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doGet(request, response);
		
			}

	private static String jsonEscape(String s) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
		}
		return sb.toString();
	}

}
