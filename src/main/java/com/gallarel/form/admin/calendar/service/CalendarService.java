/*
 * Declares the calendar administration operations: creating, reading, updating and deleting
 * calendars and their weekly working hours, single-date exceptions and holiday ranges, plus a
 * refresh, a month preview and duplicate checks. Every engine-backed operation receives the
 * MFCalendarService on each call rather than holding one, so the caller chooses which engine
 * instance does the work. Deletes take lists of ids and act on each id in turn.
 */
package com.gallarel.form.admin.calendar.service;

import com.gallarel.api.calendar.BusinessCalendar;
import com.gallarel.api.calendar.BusinessCalendarDate;
import com.gallarel.api.calendar.BusinessDayOfWeek;
import com.gallarel.api.calendar.HolidayRange;
import com.gallarel.api.calendar.MFCalendarService;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The two existence checks take no engine argument and are answered from the local calendar table,
 * so a caller can check an id or name before asking the engine to create or rename.
 * isExistCalendarName takes an optional calendar id whose own row is left out of the count, which
 * lets an edit keep its current name. queryPreviewOfBusinessCalendar returns a map; in the
 * implementation here its previewList entry holds 42 grid cells and its calendars entry holds the
 * chosen calendar, or nothing when no id is given.
 */
public interface CalendarService {

	/**
	 * create calendar
	 */
	void createBusinessCalendar(MFCalendarService calendarService, String calendarId,String calendarName,String calendarDesc) throws Exception;

	/**
	 * get all calendars
	 */
	List getBusinessCalendars(MFCalendarService calendarService) throws Exception;

	/**
	 * get calendar by id
	 */
	BusinessCalendar getBusinessCalendar(MFCalendarService calendarService, String calendarId) throws Exception;
	
	/**
	 * update calendar
	 */
	void updateBusinessCalendar(MFCalendarService calendarService, String calendarId, String calendarName, String calendarDesc) throws Exception;

	/**
	 * delete calendar
	 */
	void deleteBusinessCalendar(MFCalendarService calendarService, List calendarIds) throws Exception;
	
	
	/** ----------------------------根据日历生成week---------------------------------------------------------------**/
	/**
	 * create businessDayOfWeek
	 */
	void createBusinessDayOfWeek(MFCalendarService calendarService, BusinessDayOfWeek businessDayOfWeek) throws Exception;

	/**
	 * get businessDayOfWeek by id
	 */
	BusinessDayOfWeek getBusinessDayOfWeek(MFCalendarService calendarService, String businessDayOfWeekId) throws Exception;

	/**
	 * update businessDayOfWeek
	 */
	void updateBusinessDayOfWeek(MFCalendarService calendarService, BusinessDayOfWeek businessDayOfWeek) throws Exception;

	/**
	 * delete businessDayOfWeek
	 */
	void deleteBusinessDayOfWeek(MFCalendarService calendarService, List businessDayOfWeekIds) throws Exception;
	
	
	/** ----------------------------根据日历生成BusinessCalendarDate---------------------------------------------------------------**/
	/**
	 * create businessCalendarDate
	 */
	void createBusinessCalendarDate(MFCalendarService calendarService, BusinessCalendarDate businessCalendarDate) throws Exception;

	/**
	 * get businessCalendarDate by id
	 */
	BusinessCalendarDate getBusinessCalendarDate(MFCalendarService calendarService, String businessCalendarDateId) throws Exception;

	/**
	 * update businessCalendarDate
	 */
	void updateBusinessCalendarDate(MFCalendarService calendarService, BusinessCalendarDate businessCalendarDate) throws Exception;

	/**
	 * delete businessCalendarDate
	 */
	void deleteBusinessCalendarDate(MFCalendarService calendarService, List businessCalendarDateIds) throws Exception;

	
	/** ----------------------------根据日历生成holidayRange---------------------------------------------------------------**/
	/**
	 * create holidayRange
	 */
	void createHolidayRange(MFCalendarService calendarService, HolidayRange holidayRange) throws Exception;

	/**
	 * get holidayRange by id
	 */
	HolidayRange getHolidayRange(MFCalendarService calendarService, String holidayRanageId) throws Exception;

	/**
	 * update holidayRange
	 */
	void updateHolidayRange(MFCalendarService calendarService, HolidayRange holidayRange) throws Exception;

	/**
	 * delete holidayRange
	 */
	void deleteHolidayRange(MFCalendarService calendarService, List holidayRangeIds) throws Exception;

	
	/** ----------------------------refresh calendar---------------------------------------------------------------**/
	/**
	 *  刷新业务日历(可指定刷新的时间范围)
	 */
	void refreshCalendar(MFCalendarService calendarService, String calendarId,Timestamp fromTime, Timestamp toTime) throws Exception;

	/** 
	 * query calendar preview
	 */
	Map queryPreviewOfBusinessCalendar(MFCalendarService calendarService,String calendarId,Date fromDate, Date toDate) throws Exception;
	/**
	 * 判断日历id是否存在
	 */
	public boolean isExistCalendarId(String calendarId) throws Exception ;
	
	/**
	 * 判断日历名称是否存在
	 */
	public boolean isExistCalendarName(String calendarId, String calendarName) throws Exception ;
}
