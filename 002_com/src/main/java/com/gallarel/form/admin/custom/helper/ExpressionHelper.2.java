package com.gallarel.form.admin.custom.helper;
import com.gallarel.form.admin.custom.trigger.model.Formula;

import commonj.sdo.DataObject;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Rewrites differDate(a, b) and differTime(a, b) calls inside formula text into literal results,
 * resolving each argument as a sub-form field, a named date keyword or a date literal.
 */
public class ExpressionHelper {

	/**
	 * Replaces each differDate(a, b) with the whole days from b to a (a minus b); a call whose
	 * arguments do not both resolve stays in the text unchanged.
	 */
	private String getDifferDate(String strp, String keyName, DataObject subFormObj) throws FormulaConvertException {
		String methodName = "differDate";
		int beginIndex = strp.indexOf(methodName + "(");
		int number = 0;
		int count = 0;
		// An unresolved call is found again by the next indexOf, so the loop must be bounded; the
		// number check stops it after six passes, before count reaches 15.
		while (beginIndex >= 0 && count < 15) {
			count++;
			if (number > 5) {
				break;
			}

			Long day1 = null;
			Long day2 = null;

			// Measured from just after "(", so the first argument ends at the first comma and
			// cannot itself contain one.
			int commaIndex = strp.substring(beginIndex + methodName.length() + 1).indexOf(",");
			if (commaIndex >= 0) {
				String strDate = strp.substring(beginIndex + methodName.length() + 1,
						beginIndex + methodName.length() + commaIndex + 1);
				strDate = strDate.trim();
				// Measured from the comma, so the first ")" closes the call and arguments cannot
				// contain parentheses. For "differDate(a,b)" at 0: commaIndex 1, lastIndex 2,
				// strDate "a", strInterval "b".
				int lastIndex = strp.substring(beginIndex + methodName.length() + 1 + commaIndex).indexOf(")");
				if (lastIndex >= 0) {
					String strInterval = strp.substring(beginIndex + methodName.length() + 1 + commaIndex + 1,
							beginIndex + methodName.length() + 1 + commaIndex + lastIndex);
					strInterval = strInterval.trim();
					// "[key.field]" reads a date from subFormObj only when key equals keyName; any
					// other key leaves day1 null.
					if (keyName != null && subFormObj != null && strDate.indexOf("[") == 0 && strDate.endsWith("]")
							&& strDate.contains(".")) {

						strDate = strDate.substring(1, strDate.length() - 1);

						String[] dateStr = strDate.split("\\.");
						if (dateStr.length == 2) {
							// 判断是否本折算表的字段
							if (keyName.equals(dateStr[0])) {
								// 读取数据
								Date date = subFormObj.getDate(dateStr[1]);
								if (date != null) {
									Calendar cal = Calendar.getInstance();
									cal.setTime(date);
									// Hour, minute and second are cleared so that whole days are
									// compared, but milliseconds stay as they were in the source
									// date.
									cal.set(Calendar.HOUR_OF_DAY, 0);
									cal.set(Calendar.MINUTE, 0);
									cal.set(Calendar.SECOND, 0);
									day1 = cal.getTime().getTime();
								}
							}
						}
					} else if (strDate.indexOf("[") == 0 && strDate.endsWith("]")) {

						strDate = strDate.substring(1, strDate.length() - 1);

						boolean flag = false;
						// Only names in this list are resolved; any other bracketed name leaves
						// day1 null. A listed name that matches no branch below keeps the current
						// time.
						List<String> dateList = Formula.getDateValList();
						for (String s : dateList) {
							if (strDate.equals(s)) {
								flag = true;
								break;
							}
						}

						if (flag) {
							Calendar cal = Calendar.getInstance();
							if (strDate.indexOf("system_date") == 0) {
								cal.setTime(new Date());
							} else if (strDate.indexOf("系统日期") == 0) {
								cal.setTime(new Date());
							} else if ("currentMonth_begin_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.DATE, 1);
							} else if ("currentMonth_end_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.DATE, 0);
							} else if ("currentYear_begin_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, 0);
								cal.set(Calendar.DATE, 1);
							} else if ("currentYear_end_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, 11);
								cal.set(Calendar.DATE, 0);
							} else if ("lastMonth_begin_date".equals(strDate)) {
								cal.setTime(new Date());
								// In January this sets month -1, which the lenient calendar rolls
								// to December of the prior year; DATE is set before any further
								// get, so a day 31 cannot spill into the following month.
								cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
								cal.set(Calendar.DATE, 1);
							} else if ("lastMonth_end_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
								cal.set(Calendar.DATE, 0);
							} else if ("lastYear_begin_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
								cal.set(Calendar.MONTH, 0);
								cal.set(Calendar.DATE, 1);
							} else if ("lastYear_end_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
								cal.set(Calendar.MONTH, 11);
								cal.set(Calendar.DATE, 0);
							} else if ("currentYear".equals(strDate)) {
								cal.setTime(new Date());
							} else if ("currentMonth".equals(strDate)) {
								cal.setTime(new Date());
							} else if ("currentDay".equals(strDate)) {
								cal.setTime(new Date());
							}
							// Clearing the time of day makes every keyword date fall on a
							// midnight, like the field dates above.
							cal.set(Calendar.HOUR_OF_DAY, 0);
							cal.set(Calendar.MINUTE, 0);
							cal.set(Calendar.SECOND, 0);
							day1 = cal.getTime().getTime();
						}
					} else if (strDate.length() > 0) {
						strDate = strDate.trim();
						if (strDate.startsWith("'") && strDate.endsWith("'")) {
							strDate = strDate.substring(1, strDate.length() - 1);
						}
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// The format is chosen before a lone leading or trailing quote is removed,
						// so a value only 10 long after that removal still gets the full pattern.
						if (strDate.trim().length() == 10) {
							sdf = new SimpleDateFormat("yyyy-MM-dd");
						}
						strDate = strDate.trim();
						if (strDate.startsWith("'")) {
							strDate = strDate.substring(1);
						}
						if (strDate.endsWith("'")) {
							strDate = strDate.substring(0, strDate.length() - 1);
						}
						// 日期长度10位数时，补全时间
						if (strDate.length() == 10) {
							strDate += " 00:00:00";
						}

						// An unparseable literal leaves day1 null, so the call is not replaced.
						try {
							Date date = sdf.parse(strDate);
							day1 = date.getTime();
						} catch (ParseException e) {
						}
					}

					// 第二个时间值
					if (keyName != null && subFormObj != null && strInterval.indexOf("[") == 0
							&& strInterval.endsWith("]") && strInterval.contains(".")) {

						strInterval = strInterval.substring(1, strInterval.length() - 1);

						String[] dateStr = strInterval.split("\\.");
						if (dateStr.length == 2) {
							// 判断是否本折算表的字段
							if (keyName.equals(dateStr[0])) {
								// 读取数据
								Date date = subFormObj.getDate(dateStr[1]);
								if (date != null) {
									Calendar cal = Calendar.getInstance();
									cal.setTime(date);
									cal.set(Calendar.HOUR_OF_DAY, 0);
									cal.set(Calendar.MINUTE, 0);
									cal.set(Calendar.SECOND, 0);
									day2 = cal.getTime().getTime();
								}
							}
						}
					} else if (strInterval.indexOf("[") == 0 && strInterval.endsWith("]")) {

						strInterval = strInterval.substring(1, strInterval.length() - 1);

						boolean flag = false;
						List<String> dateList = Formula.getDateValList();
						for (String s : dateList) {
							if (strInterval.equals(s)) {
								flag = true;
								break;
							}
						}

						if (flag) {
							Calendar cal = Calendar.getInstance();
							// Unlike the first argument, any name starting with "system" is taken
							// as the current date here.
							if (strInterval.indexOf("system") == 0) {
								cal.setTime(new Date());
							} else if ("currentMonth_begin_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.DATE, 1);
							} else if ("currentMonth_end_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.DATE, 0);
							} else if ("currentYear_begin_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, 0);
								cal.set(Calendar.DATE, 1);
							} else if ("currentYear_end_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, 11);
								cal.set(Calendar.DATE, 0);
							} else if ("lastMonth_begin_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
								cal.set(Calendar.DATE, 1);
							} else if ("lastMonth_end_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
								cal.set(Calendar.DATE, 0);
							} else if ("lastYear_begin_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
								cal.set(Calendar.MONTH, 0);
								cal.set(Calendar.DATE, 1);
							} else if ("lastYear_end_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
								cal.set(Calendar.MONTH, 11);
								cal.set(Calendar.DATE, 0);
							} else if ("currentYear".equals(strInterval)) {
								cal.setTime(new Date());
							} else if ("currentMonth".equals(strInterval)) {
								cal.setTime(new Date());
							} else if ("currentDay".equals(strInterval)) {
								cal.setTime(new Date());
							}
							cal.set(Calendar.HOUR_OF_DAY, 0);
							cal.set(Calendar.MINUTE, 0);
							cal.set(Calendar.SECOND, 0);
							day2 = cal.getTime().getTime();
						}
					} else if (strInterval.length() > 0) {
						strInterval = strInterval.trim();
						if (strInterval.startsWith("'") && strInterval.endsWith("'")) {
							strInterval = strInterval.substring(1, strInterval.length() - 1);
						}
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						if (strInterval.trim().length() == 10) {
							sdf = new SimpleDateFormat("yyyy-MM-dd");
						}
						strInterval = strInterval.trim();
						if (strInterval.startsWith("'")) {
							strInterval = strInterval.substring(1);
						}
						if (strInterval.endsWith("'")) {
							strInterval = strInterval.substring(0, strInterval.length() - 1);
						}
						// 日期长度10位数时，补全时间
						if (strInterval.length() == 10) {
							strInterval += " 00:00:00";
						}
						try {
							Date date = sdf.parse(strInterval);
							day2 = date.getTime();
						} catch (ParseException e) {
						}
					}
					ValueValidator.validateValue(day1, day2);
					if (day1 != null && day2 != null) {
						// Seconds are divided down and truncated toward zero. 2024-03-10 minus
						// 2024-03-01 is 777600 s, which gives 9; a span that crosses a
						// daylight-saving shift in the default zone can fall an hour short and
						// lose a day.
						int differDay = (int) (((day1 / 1000) - (day2 / 1000)) / 3600 / 24);
						// The text is cut just after the closing ")", at beginIndex + name length
						// + commaIndex + lastIndex + 2.
						strp = strp.substring(0, beginIndex) + differDay
								+ strp.substring(beginIndex + methodName.length() + commaIndex + lastIndex + 2);
					}
				}
			}
			ValueValidator.validateValue(day1, day2);
			beginIndex = strp.indexOf(methodName + "(");
			number++;
		}
		return strp;
	}

	/**
	 * Replaces each differTime(a, b) with getTimeFormat of the minutes from b to a, keeping the
	 * time of day; unlike differDate every matched call is replaced.
	 */
	private String getDifferTime(String strp, String keyName, DataObject subFormObj) throws FormulaConvertException {
		String methodName = "differTime";
		int beginIndex = strp.indexOf(methodName + "(");
		int count = 0;
		// Each pass rewrites the call it found, so the loop advances; count still caps it at 15
		// passes.
		while (beginIndex >= 0 && count < 15) {
			count++;
			Long day1 = null;
			Long day2 = null;

			int commaIndex = strp.substring(beginIndex + methodName.length() + 1).indexOf(",");
			if (commaIndex >= 0) {
				String strDate = strp.substring(beginIndex + methodName.length() + 1,
						beginIndex + methodName.length() + commaIndex + 1);
				strDate = strDate.trim();
				int lastIndex = strp.substring(beginIndex + methodName.length() + 1 + commaIndex).indexOf(")");
				if (lastIndex >= 0) {
					String strInterval = strp.substring(beginIndex + methodName.length() + 1 + commaIndex + 1,
							beginIndex + methodName.length() + 1 + commaIndex + lastIndex);
					strInterval = strInterval.trim();
					if (keyName != null && subFormObj != null && strDate.indexOf("[") == 0 && strDate.endsWith("]")
							&& strDate.contains(".")) {

						strDate = strDate.substring(1, strDate.length() - 1);

						String[] dateStr = strDate.split("\\.");
						if (dateStr.length == 2) {
							// 判断是否本折算表的字段
							if (keyName.equals(dateStr[0])) {
								// 读取数据
								Date date = subFormObj.getDate(dateStr[1]);
								if (date != null) {
									Calendar cal = Calendar.getInstance();
									cal.setTime(date);
									// No truncation here, so the full timestamp down to the
									// millisecond takes part.
									day1 = cal.getTime().getTime();
								}
							}
						}
					} else if (strDate.indexOf("[") == 0 && strDate.endsWith("]")) {
						strDate = strDate.substring(1, strDate.length() - 1);
						boolean flag = false;
						List<String> dateList = Formula.getDateValList();
						for (String s : dateList) {
							if (strDate.equals(s)) {
								flag = true;
								break;
							}
						}

						if (flag) {
							Calendar cal = Calendar.getInstance();
							// Any listed name beginning with "system" is taken as the current
							// moment.
							if (strDate.indexOf("system") == 0) {
								cal.setTime(new Date());
							} else if ("currentMonth_begin_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.DATE, 1);
							} else if ("currentMonth_end_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.DATE, 0);
							} else if ("currentYear_begin_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, 0);
								cal.set(Calendar.DATE, 1);
							} else if ("currentYear_end_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, 11);
								cal.set(Calendar.DATE, 0);
							} else if ("lastMonth_begin_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
								cal.set(Calendar.DATE, 1);
							} else if ("lastMonth_end_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
								cal.set(Calendar.DATE, 0);
							} else if ("lastYear_begin_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
								cal.set(Calendar.MONTH, 0);
								cal.set(Calendar.DATE, 1);
							} else if ("lastYear_end_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
								cal.set(Calendar.MONTH, 11);
								cal.set(Calendar.DATE, 0);
							} else if ("currentYear".equals(strDate)) {
								cal.setTime(new Date());
							} else if ("currentMonth".equals(strDate)) {
								cal.setTime(new Date());
							} else if ("currentDay".equals(strDate)) {
								cal.setTime(new Date());
							}
							day1 = cal.getTime().getTime();
						}
					} else if (strDate.length() > 0) {
						// The first argument is parsed as written, in the full yyyy-MM-dd HH:mm:ss
						// form only; quotes are not removed from it.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							Date date = sdf.parse(strDate);
							day1 = date.getTime();
						} catch (ParseException e) {
						}
					}

					// 第二个时间值
					if (keyName != null && subFormObj != null && strInterval.indexOf("[") == 0
							&& strInterval.endsWith("]") && strInterval.contains(".")) {

						strInterval = strInterval.substring(1, strInterval.length() - 1);

						String[] dateStr = strInterval.split("\\.");
						if (dateStr.length == 2) {
							// 判断是否本折算表的字段
							if (keyName.equals(dateStr[0])) {
								// 读取数据
								Date date = subFormObj.getDate(dateStr[1]);
								if (date != null) {
									Calendar cal = Calendar.getInstance();
									cal.setTime(date);
									day2 = cal.getTime().getTime();
								}
							}
						}
					} else if (strInterval.indexOf("[") == 0 && strInterval.endsWith("]")) {
						strInterval = strInterval.substring(1, strInterval.length() - 1);

						boolean flag = false;
						List<String> dateList = Formula.getDateValList();
						for (String s : dateList) {
							if (strInterval.equals(s)) {
								flag = true;
								break;
							}
						}

						if (flag) {
							Calendar cal = Calendar.getInstance();
							if (strInterval.indexOf("system") == 0) {
								cal.setTime(new Date());
							} else if ("currentMonth_begin_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.DATE, 1);
							} else if ("currentMonth_end_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.DATE, 0);
							} else if ("currentYear_begin_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, 0);
								cal.set(Calendar.DATE, 1);
							} else if ("currentYear_end_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, 11);
								cal.set(Calendar.DATE, 0);
							} else if ("lastMonth_begin_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
								cal.set(Calendar.DATE, 1);
							} else if ("lastMonth_end_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
								cal.set(Calendar.DATE, 0);
							} else if ("lastYear_begin_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
								cal.set(Calendar.MONTH, 0);
								cal.set(Calendar.DATE, 1);
							} else if ("lastYear_end_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
								cal.set(Calendar.MONTH, 11);
								cal.set(Calendar.DATE, 0);
							} else if ("currentYear".equals(strInterval)) {
								cal.setTime(new Date());
							} else if ("currentMonth".equals(strInterval)) {
								cal.setTime(new Date());
							} else if ("currentDay".equals(strInterval)) {
								cal.setTime(new Date());
							}
							day2 = cal.getTime().getTime();
						}
					} else if (strInterval.length() > 0) {
						// Quotes are stripped and a 10-character date is parsed as midnight of
						// that day.
						strInterval = strInterval.trim();
						if (strInterval.startsWith("'") && strInterval.endsWith("'")) {
							strInterval = strInterval.substring(1, strInterval.length() - 1);
						}
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						if (strInterval.trim().length() == 10) {
							sdf = new SimpleDateFormat("yyyy-MM-dd");
						}
						try {
							Date date = sdf.parse(strInterval);
							day2 = date.getTime();
						} catch (ParseException e) {
						}
					}
					ValueValidator.validateValue(day1, day2);
					String interestTimeStr = "";
					// When a is not later than b the call is replaced by an empty string.
					if (day1 > day2) {
						// Whole minutes, truncated: a 90-second span gives 1.
						int interestTime = (int) (((day1 / 1000) - (day2 / 1000)) / 60);
						interestTimeStr = getTimeFormat(interestTime);
					}
					strp = strp.substring(0, beginIndex) + interestTimeStr
							+ strp.substring(beginIndex + methodName.length() + commaIndex + lastIndex + 2);
				}
			}
			ValueValidator.validateValue(day1, day2);
			beginIndex = strp.indexOf(methodName + "(");
		}
		return strp;
	}
}
