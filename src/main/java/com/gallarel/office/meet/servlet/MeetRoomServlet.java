/*
 * Builds the meeting-room scheduling page by forwarding to /SelectMeetRoom.jsp with two array
 * strings as request attributes. "meets" lists each room with meetRoomStatus 1: its uuid as key,
 * and an HTML label with a checkbox, a link showing the escaped name and, when the room needs
 * audit, a clock icon. "meeting" lists the applications starting on today's date, or on the
 * year-month-day in timepams. Each entry carries its time state and its relation to the current
 * user. POST is handled the same as GET.
 */
package com.gallarel.office.meet.servlet;

import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import net.sf.json.util.JSONUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MeetRoomServlet extends HttpServlet {

	
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType("text/html");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String hql = "from office.meeting.meetingmodule.MeetRoomInfoBo where meetRoomStatus=1";
		List list = dataService.queryList(hql, null);
		StringBuffer meets = new StringBuffer();
		meets.append("[");
		boolean isFirst = true;
		for (int i = 0; i < list.size(); i++) {
		DataObject obj = (DataObject) list.get(i);
		String uuid = obj.getString("uuid");
		String meetRoomName = obj.getString("meetRoomName");
		boolean useNeedAudit= obj.getBoolean("useNeedAudit");
		StringBuffer str = new StringBuffer();
		// isFirst puts a comma before every element except the first, so the array has no leading
		// or trailing comma.
		if(!isFirst) str.append(",");
		str.append("{");
		str.append("\"key\":\"" + uuid);
		// The label is written in double quotes and uses single quotes inside. escapeHtml turns
		// quotes, backslashes and line breaks in the name into entities, so the name does not
		// close the label or the single-quoted title.
		str.append("\",label:\"<div class='dhx_matrix_scell_title' style='height:44px;'><div style=' display: inline; margin-top: 2px; '>");
		str.append("<input id='room_"+uuid+"' name='autoSelectRoom' type='checkbox' onclick='selectMtRoom(this);'/></div>");
		str.append("<a href='#' style='text-align: left;' title='"+escapeHtml(meetRoomName)+"' onclick=showMTInfo('"+uuid+"')>");
		str.append(escapeHtml(meetRoomName));
		str.append("</a>");
		if(useNeedAudit){
			str.append("<img src='codebase/imgs/clock_small.gif' title='此会议室需要审核'/>");
		}
		str.append("</div>\"");
		str.append("}");
		meets.append(str);
		 isFirst = false;
		}
		meets.append("]");
		request.setAttribute("meets", meets);
		String timepams = request.getParameter("timepams");
		// By default, applications are selected whose start date matches the database's current
		// year, month and day.
		String hql2 = "from office.meeting.meetingmodule.MeetingRoomAppBO where year(startTime)=year(now()) and month(startTime)=month(now()) and day(startTime)=day(now())";
		if(timepams!=null&&timepams.trim().length()>0){
			// Quotes are doubled before timepams is split on '-' into year, month and day. A value
			// with fewer than three parts throws ArrayIndexOutOfBoundsException.
			String[] time = timepams.replace("'", "''").split("-");
			String yearpams = time[0];
			String monthpams = time[1];		 
			String daypams = time[2];
			hql2 = "from office.meeting.meetingmodule.MeetingRoomAppBO where year(startTime)='"+yearpams+"' and month(startTime)='"+monthpams+"' and day(startTime)='"+daypams+"'";
		}
        List meetingList = dataService.queryList(hql2, null);
		boolean isFirst2 = true;
		StringBuffer meeting = new StringBuffer();
		meeting.append("[");
		for (int j = 0; j < meetingList.size(); j++) {
		DataObject obj = (DataObject) meetingList.get(j);
		String createUserName = obj.getString("applicantName");
		String start_date = obj.getString("startTime");
		String end_date = obj.getString("endTime");
		String id = obj.getString("mBizId");
		MFUser user =  MFormContext.getUser();
		String applicantId = obj.getString("applicantId");
		String meetingId = obj.getString("meetingId");
		//status 与当前用户的关系 status=1：他人创建的申请记录 status=2 自己创建的申请记录 status=3 未登陆用户 
		int status = 1;
		int timeout = 1;
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		// timeout stays 1 for a meeting that has not started. It becomes 3 once the end is before
		// now, and 2 while now lies strictly between start and end. Date.compareTo returns -1, 0
		// or 1, so "== -1" means "earlier". For example, start 9:00, end 10:00 and now 9:30 give
		// 1, -1 and -1, so timeout is 2. A parse failure keeps 1.
		try {
			Date date0= new Date();//现在时间
			Date date1= formatter.parse(start_date);//开始时间
			Date date2 = formatter.parse(end_date);//结束时间
			int number1=date2.compareTo(date0);
			  if(number1==-1)
			    {
			      timeout=3;//已过时
			    }
			  int number2=date1.compareTo(date0);
			  int number3=date0.compareTo(date2);
			   if(number2==-1&&number3==-1)
			    {
				   timeout=2;//进行中
			    }
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// state is the stored application status and is passed through unchanged.
		int state = obj.getInt("status");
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
		if(!isFirst2) str.append(",");
		str.append("{");
		str.append("\"color\":\"\"");
		// JSONUtils.quote adds its own surrounding quotes, so no quote is written before this
		// value as it is for the other fields.
		str.append(",\"createUserName\":" + JSONUtils.quote(createUserName));
		str.append(",\"start_date\":\"" + start_date);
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
		isFirst2 = false;
		}
		meeting.append("]");
		request.setAttribute("meeting", meeting.toString());
		
		ServletContext sc = getServletContext();
		RequestDispatcher rd = null;

		// Forwarding keeps the same request, so the JSP can read both attributes set above.
		rd = sc.getRequestDispatcher("/SelectMeetRoom.jsp");

		rd.forward(request, response);};
	
	/**
	 * Replaces &, <, >, both quote kinds, backslash, CR, LF and the Unicode line and paragraph
	 * separators with entities. For example, a&"b becomes a&amp;&quot;b. null gives an empty
	 * string.
	 */
	private static String escapeHtml(String s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			case '\\': sb.append("&#92;"); break;
			case '\n': sb.append("&#10;"); break;
			case '\r': sb.append("&#13;"); break;
			case '\u2028': sb.append("&#8232;"); break;
			case '\u2029': sb.append("&#8233;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * POST requests are answered exactly as GET.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doGet(request, response);
		
			};

	}
