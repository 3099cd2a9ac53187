/*
 * Serializable bean pairing a name with a calendar id; each setter stores its value as given and
 * each getter returns it, so unset fields read null.
 */
package com.gallarel.form.admin.flow.model;

/**
 * Business calendar offered to flow settings.
 */
public class Calendar implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String calendarId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(String calendarId) {
		this.calendarId = calendarId;
	}
}
