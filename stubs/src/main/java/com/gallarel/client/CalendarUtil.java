// Stand-in for the platform client's calendar helper: the parts of "yyyy-MM-dd" or "yyyyMMdd" dates
// and "HH:mm" or "HHmm" times.
package com.gallarel.client;

public class CalendarUtil {

	private static String part(String value, String separator, int index) {
		if (value == null) {
			return null;
		}
		String plain = value.trim();
		if (plain.indexOf(separator) < 0 && plain.matches("\\d{4}(\\d{4})?")) {
			// without separators: yyyyMMdd (4, 2, 2 digits) or HHmm (2, 2 digits)
			int[] bounds = plain.length() == 8 ? new int[] { 0, 4, 6, 8 } : new int[] { 0, 2, 4 };
			return index + 1 < bounds.length ? plain.substring(bounds[index], bounds[index + 1]) : null;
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
