/*
 * Checks whether a meeting room is free for a time range and writes "Y" or "N" as the whole
 * response body. validateTimeOccupy parses the start and end parameters as "yyyy-MM-dd HH:mm". It
 * narrows the range by one minute at each end, then looks for applications for the room, other
 * than status 2, that overlap the range.
 */
package com.gallarel.office.meet.action;

import com.gallarel.client.common.action.BaseAction;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller("MeetRoomAction")
@Scope("prototype")
public class MeetRoomAction extends BaseAction{
	public void validateTimeOccupy(){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		try {
			Date date2 = df.parse(startDate);
			// The one-minute shrink lets the strict comparisons below catch bookings that share an
			// endpoint with the range. A booking identical to a requested 10:00–11:00 matches the
			// checked 10:01–10:59, while one ending exactly at 10:00 still does not.
			date2.setTime(date2.getTime() + 1 * 60 * 1000 );
			startDate = df.format(date2);

			Date date3 = df.parse(endDate);
			date3.setTime(date3.getTime() - 1 * 60 * 1000 );
			endDate = df.format(date3);
		} catch (ParseException e1) {
			e1.printStackTrace();
			return;
		}
		
		String roomId = request.getParameter("roomId");
		String date = request.getParameter("date");
		
		startDate = escapeQuote(startDate);
		endDate = escapeQuote(endDate);
		roomId = escapeQuote(roomId);
		// The four clauses cover a booking that spans the whole range, lies inside it, overlaps
		// its start, or overlaps its end. Times are compared as strings in the same format.
		String hql = "from office.meeting.meetingmodule.MeetingRoomAppBO where (( startTime<'"+startDate+"' and endTime>'"+endDate+"')" +
				" or (startTime>'"+startDate+"' and endTime<'"+endDate+"')" +
				" or (startTime<'"+startDate+"' and endTime>'"+startDate+"' and endTime<'"+endDate+"')" +
				" or (startTime>'"+startDate+"' and startTime<'"+endDate+"' and endTime>'"+endDate+"')) and meetRoomId='"+roomId+"' and status<>2";
		DataService dataService = (DataService) MFormContext.getService("DataService");
		List list = dataService.queryList(hql, null);
		String available = "Y";
		// A single matching application is enough to mark the room as taken.
		if(list!=null&&list.size()>0)
			available = "N";
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(available);
		} catch (IOException e) {
			e.printStackTrace();
		}
		out.close();
	}

	//单引号转义，防止破坏查询语句
	private static String escapeQuote(String value){
		return value == null ? null : value.replace("'", "''");
	}
}
