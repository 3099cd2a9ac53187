/* Stand-in for the workflow engine (not in this repository): BusinessCalendarViewModel, written from its callers. */
package com.gallarel.engine.foundation.domain;

import java.util.List;

public class BusinessCalendarViewModel implements java.io.Serializable {
	private int year;
	private int month;
	private int day;
	private String dayType;
	private List<String> dayTimeRangeList;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getDayType() {
		return dayType;
	}

	public void setDayType(String dayType) {
		this.dayType = dayType;
	}

	public List<String> getDayTimeRangeList() {
		return dayTimeRangeList;
	}

	public void setDayTimeRangeList(List<String> dayTimeRangeList) {
		this.dayTimeRangeList = dayTimeRangeList;
	}
}
