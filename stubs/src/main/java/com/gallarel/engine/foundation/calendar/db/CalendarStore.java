/* Stand-in for the workflow engine (not in this repository): CalendarStore, written from its callers. */
package com.gallarel.engine.foundation.calendar.db;

import com.gallarel.engine.foundation.MFFoundationException;

import java.sql.Connection;
import java.util.List;

public interface CalendarStore {
	/** Special working dates (yyyyMMdd) of a calendar between two dates, both included. */
	List getBusinessCalendarDatesByTime(String calendarId, String fromDate, String toDate, Connection conn) throws MFFoundationException;

	/** Holiday ranges of a calendar that overlap the two dates (yyyyMMdd). */
	List getHolidayRangesByTime(String calendarId, String fromDate, String toDate, Connection conn) throws MFFoundationException;

	List getBusinessDayOfWeeks(String calendarId, Connection conn) throws MFFoundationException;
}
