/* Stand-in for the workflow engine (not in this repository): BusinessCalendar, written from its callers. */
package com.gallarel.api.calendar;

import java.util.List;

public class BusinessCalendar implements java.io.Serializable {
	private String calendarId;
	private String calendarName;
	private String description;
	private List businessDayOfWeekList;
	private List holidayRangeList;
	private List businessCalendarDateList;

	public String getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(String calendarId) {
		this.calendarId = calendarId;
	}

	public String getCalendarName() {
		return calendarName;
	}

	public void setCalendarName(String calendarName) {
		this.calendarName = calendarName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List getBusinessDayOfWeekList() {
		return businessDayOfWeekList;
	}

	public void setBusinessDayOfWeekList(List businessDayOfWeekList) {
		this.businessDayOfWeekList = businessDayOfWeekList;
	}

	public List getHolidayRangeList() {
		return holidayRangeList;
	}

	public void setHolidayRangeList(List holidayRangeList) {
		this.holidayRangeList = holidayRangeList;
	}

	public List getBusinessCalendarDateList() {
		return businessCalendarDateList;
	}

	public void setBusinessCalendarDateList(List businessCalendarDateList) {
		this.businessCalendarDateList = businessCalendarDateList;
	}
}
