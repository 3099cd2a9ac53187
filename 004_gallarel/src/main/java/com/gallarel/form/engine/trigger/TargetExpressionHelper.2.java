package com.gallarel.form.engine.trigger;
import com.gallarel.form.admin.custom.helper.FormulaConvertException;
import com.gallarel.form.admin.custom.helper.ValueValidator;
import com.gallarel.form.admin.custom.trigger.model.Formula;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import javax.servlet.Servlet;

/**
 * Expands date functions inside a formula string by replacing each call with its computed value as
 * text. Arguments are either a form field written as [formId.field], a keyword in brackets that
 * must be listed in Formula.getDateValList(), or a literal date string.
 */
public class TargetExpressionHelper implements Servlet {

	// 计算 differDate(a, b) 相差的天数
	private String getDifferDate(String formula, String formId, DataObject formData) throws FormulaConvertException {
		String target = formula;
		String keyEqual = "differDate(";
		int beginIndex = target.indexOf(keyEqual);
		String paramStartFlag = "[";
		String paramEndFlag = "]";
		String spe = ".";
		String splitSpe = "\\.";// split("\\.")
		while (beginIndex >= 0) {
			Long parma1 = null;
			Long parma2 = null;
			// indexFirst is relative to the text just after "differDate(", so it must be added to
			// beginIndex + keyEqual.length() to get an absolute position.
			int indexFirst = target.substring(beginIndex + keyEqual.length()).indexOf(",");
			if (indexFirst >= 0) {
				String first = target.substring(beginIndex + keyEqual.length(),
						(beginIndex + keyEqual.length()) + indexFirst);
				first = first.trim();
				// This search starts at the comma, so indexSenond is the distance from the comma
				// to the first ")". The second argument is therefore the text between them, and a
				// nested call with its own ")" would be cut short.
				int indexSenond = target.substring((beginIndex + keyEqual.length()) + indexFirst).indexOf(")");
				if (indexSenond >= 0) {
					String senond = target.substring((beginIndex + keyEqual.length()) + indexFirst + 1,
							(beginIndex + keyEqual.length()) + indexFirst + indexSenond);
					senond = senond.trim();
					String[] splits;
					Date date;
					// A field reference counts only when formId and formData are both present, the
					// argument is wrapped in brackets and it contains a dot. A bracketed name
					// without a dot falls through to the keyword branch below.
					if (formId != null && formData != null && first.indexOf(paramStartFlag) == 0
							&& first.endsWith(paramEndFlag) && first.contains(spe)) {
						first = first.substring(1, first.length() - 1);
						splits = first.split(splitSpe);
						// Exactly one dot is required, and the prefix must equal this form's id. A
						// reference to another form leaves parma1 null.
						if ((splits.length == 2) && (formId.equals(splits[0]))) {
							date = formData.getDate(splits[1]);
							if (date != null) {
								Calendar c = Calendar.getInstance();
								c.setTime(date);
								// Hour, minute and second are cleared so that the difference
								// counts calendar days rather than elapsed 24-hour spans.
								c.set(Calendar.HOUR_OF_DAY, 0);
								c.set(Calendar.MINUTE, 0);
								c.set(Calendar.SECOND, 0);
								parma1 = c.getTime().getTime();
							}
						}

					} else if (first.indexOf(paramStartFlag) == 0 && first.endsWith(paramEndFlag)) {
						first = first.substring(1, first.length() - 1);
						boolean check = false;
						// Only names in this list are evaluated. An unknown bracketed name leaves
						// parma1 null.
						List<String> dateValList = Formula.getDateValList();
						for (String k : dateValList) {
							if (first.equals(k)) {
								check = true;
								break;
							}
						}

						if (check) {
							Calendar c = Calendar.getInstance();
							if (first.indexOf("system") == 0) {
								// 当前时间
								c.setTime(new Date());
							}
							if ("currentMonth_begin_date".equals(first)) {
								// 本月开始时间
								c.setTime(new Date());
								c.set(Calendar.DATE, 1);
							}
							if ("currentMonth_end_date".equals(first)) {
								// 本月结束时间
								c.setTime(new Date());
								c.set(Calendar.DATE, 0);
							}
							// 本年开始结束时间
							if ("currentYear_begin_date".equals(first)) {
								// 本年开始时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, 0);
								c.set(Calendar.DATE, 1);
							}
							if ("currentYear_end_date".equals(first)) {
								// 本年结束时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, 11);
								c.set(Calendar.DATE, 0);
							}
							// 上个月开始结束时间
							if ("lastMonth_begin_date".equals(first)) {
								// 上个月开始时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
								c.set(Calendar.DATE, 1);
							}
							if ("lastMonth_end_date".equals(first)) {
								// 上个月结束时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
								c.set(Calendar.DATE, 0);
							}
							/// 获取上一年的开始时间和结束时间
							if ("lastYear_begin_date".equals(first)) {
								// 上一年开始时间
								c.setTime(new Date());
								c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 1);
								c.set(Calendar.MONTH, 0);
								c.set(Calendar.DATE, 1);
							}
							if ("lastYear_end_date".equals(first)) {
								// 上一年结束时间
								c.setTime(new Date());
								c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 1);
								c.set(Calendar.MONTH, 11);
								c.set(Calendar.DATE, 0);
							}
							if ("currentYear".equals(first)) {
								// 当前年
								c.setTime(new Date());
							}
							if ("currentMonth".equals(first)) {
								// 当前月
								c.setTime(new Date());
							}
							if ("currentDay".equals(first)) {
								// 当前日
								c.setTime(new Date());
							}
							// The same midnight truncation as for field values, so keyword and
							// field arguments compare on equal terms.
							c.set(Calendar.HOUR_OF_DAY, 0);
							c.set(Calendar.MINUTE, 0);
							c.set(Calendar.SECOND, 0);
							parma1 = c.getTime().getTime();
						}
					} else if (first.length() > 0) {
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						first = first.trim();
						// Optional single quotes around a literal are removed before parsing.
						if (first.startsWith("'")) {
							first = first.substring(1);
						}
						if (first.endsWith("'")) {
							first = first.substring(0, first.length() - 1);
						}
						// A date-only literal such as 2024-03-05 (10 characters) is padded to
						// 2024-03-05 00:00:00 so it matches the pattern.
						if (first.length() == 10) {
							first = first + " 00:00:00";
						}
						// A literal that does not parse leaves parma1 null for ValueValidator to
						// handle.
						try {
							date = df.parse(first);
							parma1 = date.getTime();
						} catch (ParseException e) {
						}
					}
					if (formId != null && formData != null && senond.indexOf(paramStartFlag) == 0
							&& senond.endsWith(paramEndFlag) && senond.contains(spe)) {
						senond = senond.substring(1, senond.length() - 1);
						splits = senond.split(splitSpe);
						if ((splits.length == 2) && (formId.equals(splits[0]))) {
							date = formData.getDate(splits[1]);
							if (date != null) {
								Calendar c = Calendar.getInstance();
								c.setTime(date);
								c.set(Calendar.HOUR_OF_DAY, 0);
								c.set(Calendar.MINUTE, 0);
								c.set(Calendar.SECOND, 0);
								parma2 = c.getTime().getTime();
							}
						}

					} else if (senond.indexOf(paramStartFlag) == 0 && senond.endsWith(paramEndFlag)) {
						senond = senond.substring(1, senond.length() - 1);
						boolean check = false;
						List<String> dateValList = Formula.getDateValList();
						for (String k : dateValList) {
							if (senond.equals(k)) {
								check = true;
								break;
							}
						}

						if (check) {
							Calendar c = Calendar.getInstance();
							if (senond.indexOf("system") == 0) {
								// 当前时间
								c.setTime(new Date());
							}
							if ("currentMonth_begin_date".equals(senond)) {
								// 本月开始时间
								c.setTime(new Date());
								c.set(Calendar.DATE, 1);
							}
							if ("currentMonth_end_date".equals(senond)) {
								// 本月结束时间
								c.setTime(new Date());
								c.set(Calendar.DATE, 0);
							}
							// 本年开始结束时间
							if ("currentYear_begin_date".equals(senond)) {
								// 本年开始时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, 0);
								c.set(Calendar.DATE, 1);
							}
							if ("currentYear_end_date".equals(senond)) {
								// 本年结束时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, 11);
								c.set(Calendar.DATE, 0);
							}
							// 上个月开始结束时间
							if ("lastMonth_begin_date".equals(senond)) {
								// 上个月开始时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
								c.set(Calendar.DATE, 1);
							}
							if ("lastMonth_end_date".equals(senond)) {
								// 上个月结束时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
								c.set(Calendar.DATE, 0);
							}
							/// 获取上一年的开始时间和结束时间
							if ("lastYear_begin_date".equals(senond)) {
								// 上一年开始时间
								c.setTime(new Date());
								c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 1);
								c.set(Calendar.MONTH, 0);
								c.set(Calendar.DATE, 1);
							}
							if ("lastYear_end_date".equals(senond)) {
								// 上一年结束时间
								c.setTime(new Date());
								c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 1);
								c.set(Calendar.MONTH, 11);
								c.set(Calendar.DATE, 0);
							}
							if ("currentYear".equals(senond)) {
								// 当前年
								c.setTime(new Date());
							}
							if ("currentMonth".equals(senond)) {
								// 当前月
								c.setTime(new Date());
							}
							if ("currentDay".equals(senond)) {
								// 当前日
								c.setTime(new Date());
							}
							c.set(Calendar.HOUR_OF_DAY, 0);
							c.set(Calendar.MINUTE, 0);
							c.set(Calendar.SECOND, 0);
							parma2 = c.getTime().getTime();
						}
					} else if (senond.length() > 0) {
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						senond = senond.trim();
						if (senond.startsWith("'")) {
							senond = senond.substring(1);
						}
						if (senond.endsWith("'")) {
							senond = senond.substring(0, senond.length() - 1);
						}
						if (senond.length() == 10) {
							senond = senond + " 00:00:00";
						}
						try {
							date = df.parse(senond);
							parma2 = date.getTime();
						} catch (ParseException e) {
						}
					}

					// Both values must be checked before the subtraction, because unboxing a null
					// Long would throw.
					ValueValidator.validateValue(parma1, parma2);
					// Seconds are divided down to whole days, and the integer division truncates
					// toward zero. For example, 2024-03-05 minus 2024-03-01, both at midnight,
					// gives 345600 s / 3600 / 24 = 4. The order of the arguments gives the sign,
					// so the first argument minus the second.
					int day = (int) ((parma1 / 1000 - parma2 / 1000) / 3600 / 24);

					// The replaced span runs from "differDate(" through its closing ")". The
					// offset beginIndex + keyEqual.length() + indexFirst + indexSenond lands on
					// that ")", and +1 skips past it.
					target = target.substring(0, beginIndex) + day
							+ target.substring(beginIndex + keyEqual.length() + indexFirst + indexSenond + 1);
				}
			}
			// This also runs when no comma or ")" follows the keyword, with both values null.
			// Without that check, the unchanged target would be found again on every pass.
			ValueValidator.validateValue(parma1, parma2);
			// The search restarts from the beginning because the call just handled has been
			// replaced by a number. The next occurrence is then the first one left.
			beginIndex = target.indexOf(keyEqual);
		}
		return target;
	}

	// 计算 differTime(a, b) 相差的时间，结果按 getTimeFormat 格式化
	private String getDifferTime(String formula, String formId, DataObject formData) throws FormulaConvertException {
		String target = formula;
		String keyEqual = "differTime(";
		int beginIndex = target.indexOf(keyEqual);
		String paramStartFlag = "[";
		String paramEndFlag = "]";
		String spe = ".";
		String splitSpe = "\\.";// split("\\.")
		while (beginIndex >= 0) {
			Long parma1 = null;
			Long parma2 = null;
			int indexFirst = target.substring(beginIndex + keyEqual.length()).indexOf(",");
			if (indexFirst >= 0) {
				String first = target.substring(beginIndex + keyEqual.length(),
						(beginIndex + keyEqual.length()) + indexFirst);
				first = first.trim();
				int indexSenond = target.substring((beginIndex + keyEqual.length()) + indexFirst).indexOf(")");
				if (indexSenond >= 0) {
					String senond = target.substring((beginIndex + keyEqual.length()) + indexFirst + 1,
							(beginIndex + keyEqual.length()) + indexFirst + indexSenond);
					senond = senond.trim();
					String[] splits;
					Date date;
					if (formId != null && formData != null && first.indexOf(paramStartFlag) == 0
							&& first.endsWith(paramEndFlag) && first.contains(spe)) {
						first = first.substring(1, first.length() - 1);
						splits = first.split(splitSpe);
						if ((splits.length == 2) && (formId.equals(splits[0]))) {
							date = formData.getDate(splits[1]);
							if (date != null) {
								Calendar c = Calendar.getInstance();
								c.setTime(date);
								parma1 = c.getTime().getTime();
							}
						}

					} else if (first.indexOf(paramStartFlag) == 0 && first.endsWith(paramEndFlag)) {
						first = first.substring(1, first.length() - 1);
						boolean check = false;
						List<String> dateValList = Formula.getDateValList();
						for (String k : dateValList) {
							if (first.equals(k)) {
								check = true;
								break;
							}
						}

						if (check) {
							Calendar c = Calendar.getInstance();
							if (first.indexOf("system") == 0) {
								// 当前时间
								c.setTime(new Date());
							}
							if ("currentMonth_begin_date".equals(first)) {
								// 本月开始时间
								c.setTime(new Date());
								c.set(Calendar.DATE, 1);
							}
							if ("currentMonth_end_date".equals(first)) {
								// 本月结束时间
								c.setTime(new Date());
								c.set(Calendar.DATE, 0);
							}
							// 本年开始结束时间
							if ("currentYear_begin_date".equals(first)) {
								// 本年开始时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, 0);
								c.set(Calendar.DATE, 1);
							}
							if ("currentYear_end_date".equals(first)) {
								// 本年结束时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, 11);
								c.set(Calendar.DATE, 0);
							}
							// 上个月开始结束时间
							if ("lastMonth_begin_date".equals(first)) {
								// 上个月开始时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
								c.set(Calendar.DATE, 1);
							}
							if ("lastMonth_end_date".equals(first)) {
								// 上个月结束时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
								c.set(Calendar.DATE, 0);
							}
							/// 获取上一年的开始时间和结束时间
							if ("lastYear_begin_date".equals(first)) {
								// 上一年开始时间
								c.setTime(new Date());
								c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 1);
								c.set(Calendar.MONTH, 0);
								c.set(Calendar.DATE, 1);
							}
							if ("lastYear_end_date".equals(first)) {
								// 上一年结束时间
								c.setTime(new Date());
								c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 1);
								c.set(Calendar.MONTH, 11);
								c.set(Calendar.DATE, 0);
							}
							if ("currentYear".equals(first)) {
								// 当前年
								c.setTime(new Date());
							}
							if ("currentMonth".equals(first)) {
								// 当前月
								c.setTime(new Date());
							}
							if ("currentDay".equals(first)) {
								// 当前日
								c.setTime(new Date());
							}
							parma1 = c.getTime().getTime();
						}
					} else if (first.length() > 0) {
						// Literals are parsed as they stand. There is no quote stripping or
						// date-only padding here, so an argument must be a full "yyyy-MM-dd
						// HH:mm:ss" value.
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							date = df.parse(first);
							parma1 = date.getTime();
						} catch (ParseException e) {
						}
					}
					if (formId != null && formData != null && senond.indexOf(paramStartFlag) == 0
							&& senond.endsWith(paramEndFlag) && senond.contains(spe)) {
						senond = senond.substring(1, senond.length() - 1);
						splits = senond.split(splitSpe);
						if ((splits.length == 2) && (formId.equals(splits[0]))) {
							date = formData.getDate(splits[1]);
							if (date != null) {
								Calendar c = Calendar.getInstance();
								c.setTime(date);
								parma2 = c.getTime().getTime();
							}
						}

					} else if (senond.indexOf(paramStartFlag) == 0 && senond.endsWith(paramEndFlag)) {
						senond = senond.substring(1, senond.length() - 1);
						boolean check = false;
						List<String> dateValList = Formula.getDateValList();
						for (String k : dateValList) {
							if (senond.equals(k)) {
								check = true;
								break;
							}
						}

						if (check) {
							Calendar c = Calendar.getInstance();
							if (senond.indexOf("system") == 0) {
								// 当前时间
								c.setTime(new Date());
							}
							if ("currentMonth_begin_date".equals(senond)) {
								// 本月开始时间
								c.setTime(new Date());
								c.set(Calendar.DATE, 1);
							}
							if ("currentMonth_end_date".equals(senond)) {
								// 本月结束时间
								c.setTime(new Date());
								c.set(Calendar.DATE, 0);
							}
							// 本年开始结束时间
							if ("currentYear_begin_date".equals(senond)) {
								// 本年开始时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, 0);
								c.set(Calendar.DATE, 1);
							}
							if ("currentYear_end_date".equals(senond)) {
								// 本年结束时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, 11);
								c.set(Calendar.DATE, 0);
							}
							// 上个月开始结束时间
							if ("lastMonth_begin_date".equals(senond)) {
								// 上个月开始时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
								c.set(Calendar.DATE, 1);
							}
							if ("lastMonth_end_date".equals(senond)) {
								// 上个月结束时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
								c.set(Calendar.DATE, 0);
							}
							/// 获取上一年的开始时间和结束时间
							if ("lastYear_begin_date".equals(senond)) {
								// 上一年开始时间
								c.setTime(new Date());
								c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 1);
								c.set(Calendar.MONTH, 0);
								c.set(Calendar.DATE, 1);
							}
							if ("lastYear_end_date".equals(senond)) {
								// 上一年结束时间
								c.setTime(new Date());
								c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 1);
								c.set(Calendar.MONTH, 11);
								c.set(Calendar.DATE, 0);
							}
							if ("currentYear".equals(senond)) {
								// 当前年
								c.setTime(new Date());
							}
							if ("currentMonth".equals(senond)) {
								// 当前月
								c.setTime(new Date());
							}
							if ("currentDay".equals(senond)) {
								// 当前日
								c.setTime(new Date());
							}
							parma2 = c.getTime().getTime();
						}
					} else if (senond.length() > 0) {
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							date = df.parse(senond);
							parma2 = date.getTime();
						} catch (ParseException e) {
						}
					}
					// Both values must be non-null before the comparison below unboxes them.
					ValueValidator.validateValue(parma1, parma2);
					String timeFormat = "";
					// Only a positive difference (first later than second) is formatted. An equal
					// or earlier first argument is replaced by an empty string.
					if (parma1 > parma2) {
						// The difference is whole minutes, truncated. For example, 10:30:59 minus
						// 09:00:00 is 5459 s, which gives 90 minutes, passed to getTimeFormat.
						int minutesPassed = (int) ((parma1 / 1000 - parma2 / 1000) / 60);
						timeFormat = getTimeFormat(minutesPassed);
					}
					target = target.substring(0, beginIndex) + timeFormat
							+ target.substring(beginIndex + keyEqual.length() + indexFirst + indexSenond + 1);
				}
			}
			ValueValidator.validateValue(parma1, parma2);
			beginIndex = target.indexOf(keyEqual);
		}
		return target;
	}

	// 将 year(a) 替换为日期 a 的年份
	private String getYear(String formula, String formId, DataObject formData) throws FormulaConvertException {
		String target = formula;
		String keyEqual = "year(";
		String paramStartFlag = "[";
		String paramEndFlag = "]";
		String spe = ".";
		String splitSpe = "\\.";// split("\\.")
		int beginIndex = target.indexOf(keyEqual);
		while (beginIndex >= 0) {
			String param = null;
			String year = null;
			// index is measured from beginIndex itself, not from after "year(". So the argument
			// ends at beginIndex + index, and the replacement ends one past it.
			int index = target.substring(beginIndex).indexOf(")");
			if (index >= 0) {
				param = target.substring(beginIndex + keyEqual.length(), beginIndex + index);
				param = param.trim();
				String[] splits;
				Property pro;
				Date date;
				if (formId != null && formData != null && param.indexOf(paramStartFlag) == 0
						&& param.endsWith(paramEndFlag) && param.contains(spe)) {
					param = param.substring(1, param.length() - 1);
					splits = param.split(splitSpe);
					if ((splits.length == 2) && (formId.equals(splits[0]))) {
						// The property is looked up on the type first, so a field name the data
						// object does not define leaves year null.
						pro = formData.getType().getProperty(splits[1]);
						if (pro != null) {
							date = formData.getDate(splits[1]);
							if (date != null) {
								Calendar c = Calendar.getInstance();
								c.setTime(date);
								year = c.get(Calendar.YEAR) + "";
							}
						}
					}

				} else if (param.indexOf(paramStartFlag) == 0 && param.endsWith(paramEndFlag)) {
					param = param.substring(1, param.length() - 1);
					boolean check = false;
					List<String> dateValList = Formula.getDateValList();
					for (String k : dateValList) {
						if (k.equals(param)) {
							check = true;
							break;
						}
					}
					// The Calendar is created even when the keyword is unknown. In that case year
					// stays null.
					Calendar c = Calendar.getInstance();
					if (check) {
						if (param.indexOf("system") == 0) {
							// 当前年
							c.setTime(new Date());
							year = c.get(Calendar.YEAR) + "";
						}
						// These checks match by prefix, so begin/end variants such as
						// currentMonth_begin_date share one branch. Every current* and system*
						// keyword yields this year's number.
						if (param.indexOf("currentMonth") == 0) {
							c.setTime(new Date());
							year = c.get(Calendar.YEAR) + "";
						}
						if (param.indexOf("currentYear") == 0) {
							c.setTime(new Date());
							year = c.get(Calendar.YEAR) + "";
						}
						if (param.indexOf("lastMonth") == 0) {
							// 上个月
							c.setTime(new Date());
							// Stepping the month back from January rolls the year back, so
							// lastMonth in January gives the previous year.
							c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
							year = c.get(Calendar.YEAR) + "";
						}
						if (param.indexOf("lastYear") == 0) {
							// 上一年
							c.setTime(new Date());
							c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 1);
							year = c.get(Calendar.YEAR) + "";
						}
					}

				} else if (param.length() > 0) {
					// Only the full "yyyy-MM-dd HH:mm:ss" form parses here. Any exception is
					// swallowed and leaves year null.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						date = df.parse(param);
						Calendar c = Calendar.getInstance();
						c.setTime(date);
						year = c.get(Calendar.YEAR) + "";
					} catch (Exception e) {
					}
				}
			}

			// This runs even when no ")" was found, so a null year is always checked before it is
			// concatenated into the text as "null".
			ValueValidator.validateValue(year);
			// With index relative to beginIndex, beginIndex + index is the ")", and +1 resumes
			// after it. For example, "year([d])+1" becomes "2024+1".
			target = target.substring(0, beginIndex) + year + target.substring(beginIndex + index + 1);
			beginIndex = target.indexOf(keyEqual);
		}
		return target;
	}

}
