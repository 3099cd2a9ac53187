/* Stand-in for the workflow engine (not in this repository): MFCalendarService, written from its callers. */
package com.gallarel.api.calendar;

import com.gallarel.api.MFException;
import java.sql.Timestamp;
import java.util.List;

public interface MFCalendarService {
	Timestamp getTimeByCalendarAndLength(String calendarId, Timestamp startTime, long length) throws MFException;
	long getWorkDayDuration(String calendarId, Timestamp fromTime, Timestamp toTime) throws MFException;
	long getWorkTimeDuration(String calendarId, Timestamp fromTime, Timestamp toTime) throws MFException;
	BusinessCalendar getBusinessCalendar(String calendarId) throws MFException;
	List getBusinessCalendars() throws MFException;
	void createBusinessCalendar(String calendarId, String calendarName, String description) throws MFException;
	void updateBusinessCalendar(String calendarId, String calendarName, String description) throws MFException;
	void deleteBusinessCalendar(String calendarId) throws MFException;
	void refreshCalendar(String calendarId, Timestamp fromTime, Timestamp toTime) throws MFException;
	HolidayRange getHolidayRange(String id) throws MFException;
	void createHolidayRange(HolidayRange range) throws MFException;
	void updateHolidayRange(HolidayRange range) throws MFException;
	void deleteHolidayRange(String id) throws MFException;
	BusinessDayOfWeek getBusinessDayOfWeek(String id) throws MFException;
	void createBusinessDayOfWeek(BusinessDayOfWeek day) throws MFException;
	void updateBusinessDayOfWeek(BusinessDayOfWeek day) throws MFException;
	void deleteBusinessDayOfWeek(String id) throws MFException;
	BusinessCalendarDate getBusinessCalendarDate(String id) throws MFException;
	void createBusinessCalendarDate(BusinessCalendarDate date) throws MFException;
	void updateBusinessCalendarDate(BusinessCalendarDate date) throws MFException;
	void deleteBusinessCalendarDate(String id) throws MFException;
}
