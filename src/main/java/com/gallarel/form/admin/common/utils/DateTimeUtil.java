package com.gallarel.form.admin.common.utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers of the business calendar console. Dates as text are "yyyy-MM-dd"; months given as
 * numbers run from 1 to 12.
 */
public class DateTimeUtil {
	private static final String SHORT_FORMAT = "yyyy-MM-dd";

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/** Formats with the pattern given, or with "yyyy-MM-dd" when it is null or empty. */
	public static String shortFmt(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		String fmt = (pattern == null || pattern.length() == 0) ? SHORT_FORMAT : pattern;
		return new SimpleDateFormat(fmt).format(date);
	}

	/** Parses "yyyy-MM-dd" text ("2000-2-29" too). */
	public static Date parse(String text) throws ParseException {
		return new SimpleDateFormat(SHORT_FORMAT).parse(text.trim());
	}

	/** Parses "yyyy-MM-dd HH:mm:ss[.f]" text, or a plain date; empty text gives null. */
	public static Timestamp parseTimestamp(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		String value = text.trim();
		if (value.length() <= 10) {
			return Timestamp.valueOf(value + " 00:00:00");
		}
		return Timestamp.valueOf(value);
	}

	public static Date getCurrentDayBegin(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public static Date getFirstDayOfMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(getCurrentDayBegin(date));
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTime();
	}

	public static Date getFirstDayOfNextMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(getFirstDayOfMonth(date));
		c.add(Calendar.MONTH, 1);
		return c.getTime();
	}

	/** Whole days from the first date to the second (the second minus the first). */
	public static int minusTwoDate(Date from, Date to) {
		long diff = getCurrentDayBegin(to).getTime() - getCurrentDayBegin(from).getTime();
		return (int) Math.round((double) diff / DAY_MILLIS);
	}

	public static int getDaysOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Day of the week of the month's first day: 1 for Sunday to 7 for Saturday. */
	public static int getWeekOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.get(Calendar.DAY_OF_WEEK);
	}
}
