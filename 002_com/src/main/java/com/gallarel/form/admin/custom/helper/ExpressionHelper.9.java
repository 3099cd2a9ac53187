package com.gallarel.form.admin.custom.helper;

import com.gallarel.api.MFExecutionService;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.custom.trigger.model.Formula;

import commonj.sdo.DataObject;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExpressionHelper {

	/** Replaces each differTimeBiz(a, b) call with the working time between the two dates (at most 15 calls). */
	private String getDifferTimeBiz(String expression, String keyName, DataObject subFormObj) throws FormulaConvertException {
		String methodName = "differTimeBiz";
		int beginIndex = expression.indexOf(methodName+"(");
        int count = 0;
        while( beginIndex >= 0 ){
        	// The search restarts from the beginning of the expression on every pass. A call with
        	// no comma or no closing parenthesis is left in place and is found again, so this cap
        	// of 15 passes is what ends the loop in that case.
        	if(count>=15){
        		break;
        	}
        	count++;
            Long day1 = null;
            Long day2 = null;
            // Offsets are relative to the text just after "(". The first comma ends the first
            // argument, so an argument that holds a comma or a nested call is split in the wrong
            // place.
            int i = expression.substring(beginIndex + methodName.length() + 1).indexOf(",");
            if (i >= 0){
            	String firstParam = expression.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + i + 1);
            	firstParam= firstParam.trim();
            	int j = expression.substring(beginIndex + methodName.length() + 1 + i).indexOf(")");
            	if (j >= 0){
            		// For "differTimeBiz(a,b)" at index 0, the name is 13 characters long, i is 1
            		// and j is 2, so this takes index 16 to 17, which is "b".
            		String secondParam = expression.substring(beginIndex + methodName.length() + 1 + i + 1, beginIndex + methodName.length() + 1 + i + j);
					secondParam = secondParam.trim();
					// A "[key.field]" argument reads a date field of the sub-form row. This only
					// happens when there are exactly two parts and the first equals keyName;
					// otherwise day1 stays null. Without keyName or subFormObj, such an argument
					// falls through to the named-date branch below.
					if (keyName != null && subFormObj != null && firstParam.indexOf("[") == 0 && firstParam.endsWith("]") && firstParam.contains(".")) {
						firstParam = firstParam.substring(1, firstParam.length() - 1);
						String[] strs = firstParam.split("\\.");
						if (strs.length == 2 && keyName.equals(strs[0])) {
							Date date = subFormObj.getDate(strs[1]);
							if (date != null) {
								Calendar calendar = Calendar.getInstance();
								calendar.setTime(date);
								day1 = calendar.getTime().getTime();
							}
						}
					} else if (firstParam.indexOf("[") == 0 && firstParam.endsWith("]")) {
						firstParam = firstParam.substring(1, firstParam.length() - 1);
						boolean flag = false;
						// Only names listed by Formula.getDateValList are resolved; any other
						// bracketed name leaves day1 null.
						List<String> dateVars = Formula.getDateValList();
						for (String dateVal : dateVars) {
							if (firstParam.equals(dateVal)) {
								flag = true;
								break;
							}
						}
						if (flag) {
							Calendar calendar = Calendar.getInstance();
							// Names starting with "system", as well as currentYear, currentMonth
							// and currentDay, all resolve to the present moment, including its
							// time of day.
							if (firstParam.indexOf("system") == 0) {
								calendar.setTime(new Date());
							}
							if ("currentMonth_begin_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("currentMonth_end_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.DAY_OF_MONTH, 0);
							}
							if ("currentYear_begin_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, 0);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("currentYear_end_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, 11);
								calendar.set(Calendar.DAY_OF_MONTH, 0);
							}
							if ("lastMonth_begin_date".equals(firstParam)) {
								calendar.setTime(new Date());
								// In January this sets month -1, which the lenient Calendar rolls
								// back to December of the previous year.
								calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("lastMonth_end_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
								calendar.set(Calendar.DAY_OF_MONTH, 0);
							}
							if ("lastYear_begin_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
								calendar.set(Calendar.MONTH, 0);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("lastYear_end_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
								calendar.set(Calendar.MONTH, 11);
								calendar.set(Calendar.DAY_OF_MONTH, 0);
							}
							if ("currentYear".equals(firstParam)) {
								calendar.setTime(new Date());
							}
							if ("currentMonth".equals(firstParam)) {
								calendar.setTime(new Date());
							}
							if ("currentDay".equals(firstParam)) {
								calendar.setTime(new Date());
							}
							day1 = calendar.getTime().getTime();
						}
					} else if (firstParam.length() > 0) {
						// Only the full "yyyy-MM-dd HH:mm:ss" form is accepted here, and quotes
						// are not stripped. A parse failure leaves day1 null without raising an
						// error.
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							java.util.Date date = df.parse(firstParam);
							day1 = date.getTime();
						} catch (ParseException e) {
						}
					}
					
					if (keyName != null && subFormObj != null && secondParam.indexOf("[") == 0 && secondParam.endsWith("]") && secondParam.contains(".")) {
						secondParam = secondParam.substring(1, secondParam.length() - 1);
						String[] strs = secondParam.split("\\.");
						if (strs.length == 2 && keyName.equals(strs[0])) {
							Date date = subFormObj.getDate(strs[1]);
							if (date != null) {
								Calendar calendar = Calendar.getInstance();
								calendar.setTime(date);
								day2 = calendar.getTime().getTime();
							}
						}
					} else if (secondParam.indexOf("[") == 0 && secondParam.endsWith("]")) {
						secondParam = secondParam.substring(1, secondParam.length() - 1);
						boolean flag = false;
						List<String> dateVars = Formula.getDateValList();
						for (String dateVal : dateVars) {
							if (secondParam.equals(dateVal)) {
								flag = true;
								break;
							}
						}
						if (flag) {
							Calendar calendar = Calendar.getInstance();
							if (secondParam.indexOf("system") == 0) {
								calendar.setTime(new Date());
							}
							if ("currentMonth_begin_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("currentMonth_end_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.DAY_OF_MONTH, 0);
							}
							if ("currentYear_begin_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, 0);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("currentYear_end_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, 11);
								calendar.set(Calendar.DAY_OF_MONTH, 0);
							}
							if ("lastMonth_begin_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("lastMonth_end_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
								calendar.set(Calendar.DAY_OF_MONTH, 0);
							}
							if ("lastYear_begin_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
								calendar.set(Calendar.MONTH, 0);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("lastYear_end_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
								calendar.set(Calendar.MONTH, 11);
								calendar.set(Calendar.DAY_OF_MONTH, 0);
							}
							if ("currentYear".equals(secondParam)) {
								calendar.setTime(new Date());
							}
							if ("currentMonth".equals(secondParam)) {
								calendar.setTime(new Date());
							}
							if ("currentDay".equals(secondParam)) {
								calendar.setTime(new Date());
							}
							day2 = calendar.getTime().getTime();
						}
					} else if (secondParam.length() > 0) {
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							java.util.Date date = df.parse(secondParam);
							day2 = date.getTime();
						} catch (ParseException e) {
						}
					}
					
					ValueValidator.validateValue(day1,day2);
					
					String str = "";
					// The sign follows the order of the arguments. A later first date gives a
					// positive duration; an earlier one gives the same duration prefixed with "-".
					// The calendar service is always given the earlier timestamp first.
					if (day1 != null && day2 != null) {
						if (day1 > day2) {
							// The session must carry an MFExecutionService under
							// "ExecutionService". Working time is taken from the calendar with id
							// "calendar".
							MFExecutionService service = (MFExecutionService) SessionContextHolder.getSession().getAttribute("ExecutionService");
							String calendarId = "calendar";
							long d = service.getCalendarService().getWorkTimeDuration(calendarId, new java.sql.Timestamp(day2), new java.sql.Timestamp(day1));
							str = getTimeFormatBiz((int)d);
						} else if (day1 < day2) {
							MFExecutionService service = (MFExecutionService) SessionContextHolder.getSession().getAttribute("ExecutionService");
							String calendarId = "calendar";
							long d = service.getCalendarService().getWorkTimeDuration(calendarId, new Timestamp(day1), new java.sql.Timestamp(day2));
							str = "-"+getTimeFormatBiz((int)d);
						} else if (day2.longValue() == day1.longValue()) {
							long d = 0;
							str = getTimeFormatBiz((int)d);
						}
					}
					// The cut drops the name, "(", both arguments and ")". In the example above it
					// resumes at index 18, just past the ")". If either date did not resolve, the
					// call is replaced by an empty string.
					expression = expression.substring(0, beginIndex) + str + expression.substring(beginIndex + methodName.length() + i + j + 1 + 1);
			}
          }
          ValueValidator.validateValue(day1,day2);
          // Searching again from index 0 finds the next call, because the one just handled has
          // already been replaced.
          beginIndex = expression.indexOf(methodName+"(");
        }
        return expression;
	}
	
	/** Replaces each differDateBiz(a, b) call with the number of working days between the two dates (at most 15 calls). */
	private String getDifferDateBiz(String expression, String keyName, DataObject subFormObj) throws FormulaConvertException {
		String methodName = "differDateBiz";
		int beginIndex = expression.indexOf(methodName+"(");
        int count = 0;
        while( beginIndex >= 0 ){
        	if(count>=15){
        		break;
        	}
        	count++;
            Long day1 = null;
            Long day2 = null;
            int i = expression.substring(beginIndex + methodName.length() + 1).indexOf(",");
            if (i >= 0){
            	String firstParam = expression.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + i + 1);
            	firstParam= firstParam.trim();
            	int j = expression.substring(beginIndex + methodName.length() + 1 + i).indexOf(")");
            	if (j >= 0){
            		String secondParam = expression.substring(beginIndex + methodName.length() + 1 + i + 1, beginIndex + methodName.length() + 1 + i + j);
					secondParam = secondParam.trim();
					if (keyName != null && subFormObj != null && firstParam.indexOf("[") == 0 && firstParam.endsWith("]") && firstParam.contains(".")) {
						firstParam = firstParam.substring(1, firstParam.length() - 1);
						String[] strs = firstParam.split("\\.");
						if (strs.length == 2 && keyName.equals(strs[0])) {
							Date date = subFormObj.getDate(strs[1]);
							if (date != null) {
								Calendar calendar = Calendar.getInstance();
								calendar.setTime(date);
								calendar.set(Calendar.HOUR_OF_DAY, 23);
								calendar.set(Calendar.MINUTE, 0);
								calendar.set(Calendar.SECOND, 0);
								day1 = calendar.getTime().getTime();
							}
						}
					} else if (firstParam.indexOf("[") == 0 && firstParam.endsWith("]")) {
						firstParam = firstParam.substring(1, firstParam.length() - 1);
						boolean flag = false;
						List<String> dateVars = Formula.getDateValList();
						for (String dateVal : dateVars) {
							if (firstParam.equals(dateVal)) {
								flag = true;
								break;
							}
						}
						if (flag) {
							Calendar calendar = Calendar.getInstance();
							if (firstParam.indexOf("system") == 0) {
								calendar.setTime(new Date());
							}
							if ("currentMonth_begin_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("currentMonth_end_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.DAY_OF_MONTH, 0);
							}
							if ("currentYear_begin_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, 0);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("currentYear_end_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, 11);
								calendar.set(Calendar.DAY_OF_MONTH, 0);
							}
							if ("lastMonth_begin_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("lastMonth_end_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
								calendar.set(Calendar.DAY_OF_MONTH, 0);
							}
							if ("lastYear_begin_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
								calendar.set(Calendar.MONTH, 0);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("lastYear_end_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
								calendar.set(Calendar.MONTH, 11);
								calendar.set(Calendar.DAY_OF_MONTH, 0);
							}
							if ("currentYear".equals(firstParam)) {
								calendar.setTime(new Date());
							}
							if ("currentMonth".equals(firstParam)) {
								calendar.setTime(new Date());
							}
							if ("currentDay".equals(firstParam)) {
								calendar.setTime(new Date());
							}
							// Fixing the hour, minute and second makes the result depend on the
							// date rather than on the clock time when the formula runs.
							calendar.set(Calendar.HOUR_OF_DAY, 10);
							calendar.set(Calendar.MINUTE, 0);
							calendar.set(Calendar.SECOND, 0);
							
							day1 = calendar.getTime().getTime();
						}
					} else if (firstParam.length() > 0) {
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						firstParam = firstParam.trim();
						// Literals here may be wrapped in single quotes. A bare 10-character
						// "yyyy-MM-dd" value is read as midnight of that day.
						if (firstParam.startsWith("'")) {
							firstParam = firstParam.substring(1);
						}
						if (firstParam.endsWith("'")) {
							firstParam = firstParam.substring(0, firstParam.length() - 1);
						}
						if (firstParam.length() == 10) {
							firstParam += " 00:00:00";
						}
						try {
							java.util.Date date = df.parse(firstParam);
							day1 = date.getTime();
						} catch (ParseException e) {
						}
					}
					
					if (keyName != null && subFormObj != null && secondParam.indexOf("[") == 0 && secondParam.endsWith("]") && secondParam.contains(".")) {
						secondParam = secondParam.substring(1, secondParam.length() - 1);
						String[] strs = secondParam.split("\\.");
						if (strs.length == 2 && keyName.equals(strs[0])) {
							java.util.Date date = subFormObj.getDate(strs[1]);
							if (date != null) {
								Calendar calendar = Calendar.getInstance();
								calendar.setTime(date);
								calendar.set(Calendar.HOUR_OF_DAY, 10);
								calendar.set(Calendar.MINUTE, 0);
								calendar.set(Calendar.SECOND, 0);
								
								day2 = calendar.getTime().getTime();
							}
						}
					} else if (secondParam.indexOf("[") == 0 && secondParam.endsWith("]")) {
						secondParam = secondParam.substring(1, secondParam.length() - 1);
						boolean flag = false;
						List<String> dateVars = Formula.getDateValList();
						for (String dateVal : dateVars) {
							if (secondParam.equals(dateVal)) {
								flag = true;
								break;
							}
						}
						if (flag) {
							Calendar calendar = Calendar.getInstance();
							if (secondParam.indexOf("system") == 0) {
								calendar.setTime(new Date());
							}
							if ("currentMonth_begin_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("currentMonth_end_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.DAY_OF_MONTH, 0);
							}
							if ("currentYear_begin_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, 0);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("currentYear_end_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, 11);
								calendar.set(Calendar.DAY_OF_MONTH, 0);
							}
							if ("lastMonth_begin_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("lastMonth_end_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
								calendar.set(Calendar.DAY_OF_MONTH, 0);
							}
							if ("lastYear_begin_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
								calendar.set(Calendar.MONTH, 0);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("lastYear_end_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
								calendar.set(Calendar.MONTH, 11);
								calendar.set(Calendar.DAY_OF_MONTH, 0);
							}
							if ("currentYear".equals(secondParam)) {
								calendar.setTime(new Date());
							}
							if ("currentMonth".equals(secondParam)) {
								calendar.setTime(new Date());
							}
							if ("currentDay".equals(secondParam)) {
								calendar.setTime(new Date());
							}
							calendar.set(Calendar.HOUR_OF_DAY, 10);
							calendar.set(Calendar.MINUTE, 0);
							calendar.set(Calendar.SECOND, 0);
							
							day2 = calendar.getTime().getTime();
						}
					} else if (secondParam.length() > 0) {
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						secondParam = secondParam.trim();
						if (secondParam.startsWith("'")) {
							secondParam = secondParam.substring(1);
						}
						if (secondParam.endsWith("'")) {
							secondParam = secondParam.substring(0, secondParam.length() - 1);
						}
						if (secondParam.length() == 10) {
							secondParam += " 00:00:00";
						}
						try {
							java.util.Date date = df.parse(secondParam);
							day2 = date.getTime();
						} catch (ParseException e) {
						}
					}
					ValueValidator.validateValue(day1,day2);
					
					// The service is looked up even when a date is missing, so the session
					// attribute must be present for every call that gets this far.
					MFExecutionService service = (MFExecutionService) SessionContextHolder.getSession().getAttribute("ExecutionService");
					String calendarId = "calendar";
					// If either date is missing, d stays 0 and the call is replaced by "0.0".
					double d = 0;
					if(day2!=null&&day1!=null){
						// Unlike differTimeBiz, no sign is applied here. The second argument is
						// passed as the start and the first as the end, and the double result is
						// concatenated into the expression, so 2 working days appear as "2.0".
						d = service.getCalendarService().getWorkDayDuration(calendarId, new Timestamp(day2), new Timestamp(day1));
					}
					if (day1 != null && day2 != null) {
						day1 = new Date(day1).getTime();
						day2 = new Date(day2).getTime();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Calendar c1 = Calendar.getInstance();
						c1.setTime(new Date(day1));
					}
					// The cut spans the same text as in differTimeBiz, from the method name
					// through the closing ")".
					expression = expression.substring(0, beginIndex) + d + expression.substring(beginIndex + methodName.length() + i + j + 1 + 1);
				}
            }
            ValueValidator.validateValue(day1,day2);
            beginIndex = expression.indexOf(methodName+"(");
        }
		return expression;
	}
}
