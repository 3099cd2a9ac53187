/* Stand-in for the workflow engine (not in this repository): AbstractCalendarStore, business calendars in
   WF_CALENDAR, WF_BUSINESS_DAY_OF_WEEK, WF_BUSYCALENDARDATE and WF_HOLIDAY_RANGE. */
package com.gallarel.engine.foundation.calendar.db;

import com.gallarel.api.calendar.BusinessCalendarDate;
import com.gallarel.api.calendar.BusinessDayOfWeek;
import com.gallarel.api.calendar.HolidayRange;
import com.gallarel.engine.foundation.JdbcSupport;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.foundation.processinstance.ProcessInstanceStore;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AbstractCalendarStore implements CalendarStore {
	public List getBusinessCalendarDatesByTime(String calendarId, String fromDate, String toDate, Connection conn) throws MFFoundationException {
		List result = new ArrayList();
		for (Map<String, Object> row : JdbcSupport.query(conn, "SELECT * FROM WF_BUSYCALENDARDATE WHERE CALENDAR_ID = ? AND BUSYDATE >= ?"
				+ " AND BUSYDATE <= ? ORDER BY BUSYDATE, FROM_TIME", calendarId, fromDate, toDate)) {
			result.add(toDate(row));
		}
		return result;
	}

	public List getHolidayRangesByTime(String calendarId, String fromDate, String toDate, Connection conn) throws MFFoundationException {
		List result = new ArrayList();
		for (Map<String, Object> row : JdbcSupport.query(conn, "SELECT * FROM WF_HOLIDAY_RANGE WHERE CALENDAR_ID = ? AND TO_DATE >= ?"
				+ " AND FROM_DATE <= ? ORDER BY FROM_DATE", calendarId, fromDate, toDate)) {
			result.add(toHoliday(row));
		}
		return result;
	}

	public List getBusinessDayOfWeeks(String calendarId, Connection conn) throws MFFoundationException {
		List result = new ArrayList();
		for (Map<String, Object> row : JdbcSupport.query(conn, "SELECT * FROM WF_BUSINESS_DAY_OF_WEEK WHERE CALENDAR_ID = ?"
				+ " ORDER BY DAY_OF_WEEK, FROM_TIME", calendarId)) {
			result.add(toDay(row));
		}
		return result;
	}

	public static BusinessCalendarDate toDate(Map<String, Object> row) {
		BusinessCalendarDate d = new BusinessCalendarDate();
		d.setId((String) row.get("ID"));
		d.setCalendarId((String) row.get("CALENDAR_ID"));
		d.setDate((String) row.get("BUSYDATE"));
		d.setFromTime((String) row.get("FROM_TIME"));
		d.setToTime((String) row.get("TO_TIME"));
		return d;
	}

	public static HolidayRange toHoliday(Map<String, Object> row) {
		HolidayRange h = new HolidayRange();
		h.setId((String) row.get("ID"));
		h.setCalendarId((String) row.get("CALENDAR_ID"));
		h.setFromDate((String) row.get("FROM_DATE"));
		h.setToDate((String) row.get("TO_DATE"));
		return h;
	}

	public static BusinessDayOfWeek toDay(Map<String, Object> row) {
		BusinessDayOfWeek d = new BusinessDayOfWeek();
		d.setId((String) row.get("ID"));
		d.setCalendarId((String) row.get("CALENDAR_ID"));
		d.setDayOfWeek(ProcessInstanceStore.intValue(row.get("DAY_OF_WEEK")));
		d.setFromTime((String) row.get("FROM_TIME"));
		d.setToTime((String) row.get("TO_TIME"));
		return d;
	}
}
