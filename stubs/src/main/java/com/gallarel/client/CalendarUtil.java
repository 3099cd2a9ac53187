// Stand-in for the platform client's calendar helper: the parts of "yyyy-MM-dd" dates and "HH:mm" times.
package com.gallarel.client;

public class CalendarUtil {

	private static String part(String value, String separator, int index) {
		if (value == null) {
			return null;
		}
		String[] parts = value.trim().split(separator);
		return index < parts.length ? parts[index].trim() : null;
	}

	public static String getYearOfDate(String date) {
		return part(date, "-", 0);
	}

	public static String getMonthOfDate(String date) {
		return part(date, "-", 1);
	}

	public static String getDayOfDate(String date) {
		String day = part(date, "-", 2);
		return day == null ? null : day.split(" ")[0];
	}

	public static String getHoursOfTime(String time) {
		return part(time, ":", 0);
	}

	public static String getMinutesOfTime(String time) {
		return part(time, ":", 1);
	}
}
