/* Stand-in for the workflow engine (not in this repository): HolidayRange, written from its callers. */
package com.gallarel.api.calendar;

public class HolidayRange implements java.io.Serializable {
	private String id;
	private String calendarId;
	private String fromDate;
	private String toDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(String calendarId) {
		this.calendarId = calendarId;
	}

	public String getFromDate() {
		return fromDate;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public String getToDate() {
		return toDate;
	}

	public void setToDate(String toDate) {
		this.toDate = toDate;
	}
}
