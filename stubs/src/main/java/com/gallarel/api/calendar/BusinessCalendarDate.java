/* Stand-in for the workflow engine (not in this repository): BusinessCalendarDate, written from its callers. */
package com.gallarel.api.calendar;

public class BusinessCalendarDate implements java.io.Serializable {
	private String id;
	private String calendarId;
	private String date;
	private String fromTime;
	private String toTime;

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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFromTime() {
		return fromTime;
	}

	public void setFromTime(String fromTime) {
		this.fromTime = fromTime;
	}

	public String getToTime() {
		return toTime;
	}

	public void setToTime(String toTime) {
		this.toTime = toTime;
	}
}
