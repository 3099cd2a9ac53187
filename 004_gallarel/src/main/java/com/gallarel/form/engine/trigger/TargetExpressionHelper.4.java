package com.gallarel.form.engine.trigger;

import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.custom.helper.FormulaConvertException;
import com.gallarel.form.admin.custom.helper.ValueValidator;
import com.gallarel.form.admin.custom.trigger.model.Formula;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import javax.servlet.Servlet;

/**
 * Rewrites formula text by substituting function calls, sub-form field references and system
 * variables with literal values; each method returns the new string and leaves the input
 * untouched.
 */
public class TargetExpressionHelper implements Servlet {

	// 将 getInt(x) 替换为 x 的整数部分
	private String getInt(String expr, String boName, DataObject subFormObj) throws FormulaConvertException {
		String methodName = "getInt";
		int index = expr.indexOf(methodName + "(");
		while (index >= 0) {
			String value = null;
			// The closing parenthesis is the first ")" after the call start, so nested calls such
			// as getInt(getMod(a,b)) are split at the inner ")"; arguments must not contain
			// parentheses.
			int index1 = expr.substring(index).indexOf(")");
			if (index1 >= 0) {
				String param = expr.substring(index + methodName.length() + 1, index + index1);
				param = param.trim();
				if (boName != null && subFormObj != null && param.indexOf("[") == 0 && param.endsWith("]")
						&& param.contains(".")) {
					param = param.substring(1, param.length() - 1);
					String[] strs = param.split("\\.");
					if (strs.length == 2 && boName.equals(strs[0])) {
						Property pro = subFormObj.getType().getProperty(strs[1]);
						if (pro != null) {
							if ("IntObject".equals(pro.getType().getName())) {
								value = String.valueOf(subFormObj.getInt(strs[1]));
							} else if ("LongObject".equals(pro.getType().getName())) {
								value = String.valueOf((int) subFormObj.getLong(strs[1]));
							} else if ("Decimal".equals(pro.getType().getName())) {
								// Casting to int truncates toward zero, e.g. 3.9 gives 3 and -3.9
								// gives -3; values beyond the int range are clamped by the cast.
								value = String.valueOf((int) subFormObj.getDouble(strs[1]));
							} else if ("FloatObject".equals(pro.getType().getName())) {
								value = String.valueOf((int) subFormObj.getFloat(strs[1]));
							} else {
								value = String.valueOf((int) subFormObj.getDouble(strs[1]));
							}
						}
					}
				} else {
					try {
						// A literal argument is parsed as a double and truncated, so "7.8" yields
						// "7"; a non-numeric argument leaves value null.
						value = String.valueOf((int) Double.parseDouble(param));
					} catch (Exception e) {
						// 非数字参数, value 保持为 null
					}
				}
			}
			ValueValidator.validateValue(value);
			// If no ")" is found, index1 is -1 and validateValue receives null; the substring
			// arithmetic relies on that check throwing before the replacement, or the loop would
			// never advance.
			expr = expr.substring(0, index) + value + expr.substring(index + index1 + 1);
			index = expr.indexOf(methodName + "(");
		}
		return expr;
	}

	// 将 getMod(a, b) 替换为 a % b 的结果
	private String getMod(String expr, String boName, DataObject subFormObj) throws FormulaConvertException {
		String methodName = "getMod";
		int index = expr.indexOf(methodName + "(");
		while (index >= 0) {
			Double firstNum = null;
			Double secondNum = null;
			// The comma is the first one after "getMod(", so the first argument must not contain a
			// comma.
			int sepIndex = expr.substring(index + methodName.length() + 1).indexOf(",");
			if (sepIndex >= 0) {
				String firstParam = expr.substring(index + methodName.length() + 1,
						index + methodName.length() + 1 + sepIndex);
				firstParam = firstParam.trim();
				int index1 = expr.substring(index + methodName.length() + 1 + sepIndex + 1).indexOf(")");
				if (index1 >= 0) {
					String secondParam = expr.substring(index + methodName.length() + 1 + sepIndex + 1,
							index + methodName.length() + 1 + sepIndex + index1 + 1);
					secondParam = secondParam.trim();
					if (boName != null && subFormObj != null && firstParam.indexOf("[") == 0
							&& firstParam.endsWith("]") && firstParam.contains(".")) {
						firstParam = firstParam.substring(1, firstParam.length() - 1);
						String[] strs = firstParam.split("\\.");
						if (strs.length == 2 && boName.equals(strs[0])) {
							Property pro = subFormObj.getType().getProperty(strs[1]);
							if (pro != null) {
								if ("IntObject".equals(pro.getType().getName())) {
									firstNum = (double) subFormObj.getInt(strs[1]);
								} else if ("DoubleObject".equals(pro.getType().getName())) {
									firstNum = subFormObj.getDouble(strs[1]);
								} else if ("FloatObject".equals(pro.getType().getName())) {
									firstNum = subFormObj.getDouble(strs[1]);
								} else if ("LongObject".equals(pro.getType().getName())) {
									firstNum = (double) subFormObj.getLong(strs[1]);
								} else if ("Decimal".equals(pro.getType().getName())) {
									firstNum = subFormObj.getDouble(strs[1]);
								}
							}
						}
					} else {
						try {
							firstNum = Double.parseDouble(firstParam);
						} catch (Exception e) {
							// 非数字参数, firstNum 保持为 null
						}
					}
					if (boName != null && subFormObj != null && secondParam.indexOf("[") == 0
							&& secondParam.endsWith("]") && secondParam.contains(".")) {
						secondParam = secondParam.substring(1, secondParam.length() - 1);
						String[] strs = secondParam.split("\\.");
						if (strs.length == 2 && boName.equals(strs[0])) {
							Property pro = subFormObj.getType().getProperty(strs[1]);
							if (pro != null) {
								if ("IntObject".equals(pro.getType().getName())) {
									secondNum = (double) subFormObj.getInt(strs[1]);
								}
								// The second-argument type checks are separate ifs, unlike the
								// first argument, so a type matching none of them leaves secondNum
								// null and validation rejects it.
								if ("DoubleObject".equals(pro.getType().getName())) {
									secondNum = subFormObj.getDouble(strs[1]);
								}
								if ("FloatObject".equals(pro.getType().getName())) {
									secondNum = subFormObj.getDouble(strs[1]);
								} else if ("LongObject".equals(pro.getType().getName())) {
									secondNum = (double) subFormObj.getLong(strs[1]);
								} else if ("Decimal".equals(pro.getType().getName())) {
									secondNum = subFormObj.getDouble(strs[1]);
								}
							}
						}
					} else {
						try {
							secondNum = Double.parseDouble(secondParam);
						} catch (Exception e) {
							// 非数字参数, secondNum 保持为 null
						}
					}
					ValueValidator.validateValue(firstNum, secondNum);
					// This is floating-point remainder: 7.5 % 2 gives 1.5, and a zero divisor
					// yields NaN rather than an exception; the result is inserted as a double such
					// as "1.0".
					double value = firstNum % secondNum;
					expr = expr.substring(0, index) + value
							+ expr.substring(index + methodName.length() + 1 + sepIndex + index1 + 1 + 1);
				}
			}
			// Reached also when no comma or ")" was found; with firstNum and secondNum still null
			// this check must throw, otherwise the loop would repeat on the same unchanged call.
			ValueValidator.validateValue(firstNum, secondNum);
			index = expr.indexOf(methodName + "(");
		}
		return expr;
	}

	private String getVarValue(String expr, String boName, DataObject subFormObj) throws FormulaConvertException {
		int index = expr.indexOf("[");
		while (index >= 0) {
			String value = null;
			// 寻找变量结束处
			int index1 = expr.substring(index).indexOf("]");
			if (index1 >= 0) {
				String param = expr.substring(index + 1, index + index1);
				param = param.trim();

				if (boName != null && subFormObj != null && param.contains(".")) {
					String[] strs = param.split("\\.");
					if (strs.length == 2 && boName.equals(strs[0])) {
						Property p = subFormObj.getType().getProperty(strs[1]);
						if (p != null) {
							if (subFormObj.get(strs[1]) != null) {
								value = String.valueOf(subFormObj.get(strs[1]));
								String instanceClass = p.getType().getInstanceClass().getName();
								if ("java.lang.Long".equals(instanceClass) || "java.lang.Integer".equals(instanceClass)
										|| "java.lang.Float".equals(instanceClass)
										|| "java.lang.Double".equals(instanceClass)
										|| "java.math.BigDecimal".equals(instanceClass)) {
									if (value != null && value.toString().trim().length() > 0) {
										// Numeric values get a trailing "b" marker, e.g. 12.5
										// becomes "12.5b", while strings are wrapped in single
										// quotes, so later evaluation can tell the two apart.
										value = value.toString().trim() + "b";
									}
								} else if ("java.lang.String".equals(instanceClass)) {
									if (value != null && value.toString().trim().length() > 0) {
										value = "'" + value.toString().trim() + "'";
									}
								}
							}
						}
					}
				}
			}

			// Every bracketed token is replaced, even an unresolved one, in which case the literal
			// text "null" is inserted; without this the loop would find the same bracket forever.
			expr = expr.substring(0, index) + value + expr.substring(index + index1 + 1);
			index = expr.indexOf("[");
		}
		return expr;
	}


	private String getSystemValue(String expr) throws FormulaConvertException {
		int pos = 0;
		int index = expr.indexOf("[");
		while (index >= pos) {
			String value = null;
			// 寻找变量结束处
			int index1 = expr.substring(index).indexOf("]");
			if (index1 >= 0) {
				String param = expr.substring(index + 1, index + index1);
				param = param.trim();
				// Variables starting with "loger" take values from the current user; only names
				// listed by Formula.getOrgValList are resolved, any other stays in the text.
				if (param.indexOf("loger") == 0) {
					// 处理loger变元值
					List<String> list = Formula.getOrgValList();
					boolean isOrgVal = false;
					for (String s : list) {
						if (param.equals(s)) {
							isOrgVal = true;
							break;
						}
					}
					if (isOrgVal) {
						MFUser user = MFormContext.getUser();
						if ("loger_id".equals(param)) {
							value = user.getUserId();
						} else if ("loger_name".equals(param)) {
							value = user.getUserName();
						} else if ("loger_deptId".equals(param)) {
							if (user.getDepIds() != null && user.getDepIds().size() > 0) {
								// Only the first department of the user is used when the user
								// belongs to several.
								value = (String) user.getDepIds().get(0);
							} else {
								// An empty department list yields an empty string, which still
								// counts as resolved and is inserted as-is without quotes.
								value = "";
							}
						} else if ("loger_deptName".equals(param)) {
							if (user.getDepIds() != null && user.getDepIds().size() > 0) {
								String deptId = (String) user.getDepIds().get(0);
								String sql = "select dep_name from mf_org_dep where dep_id='" + deptId
										+ "';";
								DataService ds = (DataService) MFormContext.getService("DataService");
								value = (String) ds.querySqlValue(sql, null, null);
							} else {
								value = "";
							}
						} else if ("loger_orgId".equals(param)) {
							if (user.getOrgId() != null) {
								value = user.getOrgId();
							} else {
								value = "";
							}
						} else {
							String orgId = user.getOrgId();
							if (orgId != null) {
								String sql = "select dep_name from mf_org_dep where dep_id='"
										+ orgId + "';";
								DataService ds = (DataService) MFormContext.getService("DataService");
								value = (String) ds.querySqlValue(sql, null, null);
							} else {
								value = "";
							}
						}

					}
				} else {// 处理系统预定义变量的值
					boolean isDateVal = false;
					List<String> dateVarList = Formula.getDateValList();
					for (String s : dateVarList) {
						if (s.equals(param)) {
							isDateVal = true;
							break;
						}
					}
					if (isDateVal) {
						Date date = new Date();
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(date);
						DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
						if ("system_date".equals(param)) {
							value = dateFormat.format(date);
						} else if ("system_date_time".equals(param)) {
							// The pattern "hh" is the 12-hour clock without an AM/PM marker, so
							// 14:05 and 02:05 render the same hour.
							dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
							value = dateFormat.format(date);
						} else if ("system_time".equals(param)) {
							// Calendar.HOUR is also 12-hour, and fields are not zero-padded, e.g.
							// 9:5:3.
							value = calendar.get(Calendar.HOUR) + ":"
									+ calendar.get(Calendar.MINUTE) + ":"
									+ calendar.get(Calendar.SECOND);
						} else if ("currentMonth_begin_date".equals(param)) {
							// 本月第一天
							calendar.set(Calendar.DAY_OF_MONTH, 1);
							value = dateFormat.format(calendar.getTime());
						} else if ("currentMonth_end_date".equals(param)) {
							// 本月最后一天
							calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
							value = dateFormat.format(calendar.getTime());
						} else if ("currentYear_begin_date".equals(param)) {
							// 本年第一天
							calendar.set(Calendar.MONTH, 0);
							calendar.set(Calendar.DAY_OF_MONTH, 1);
							value = dateFormat.format(calendar.getTime());
						} else if ("currentYear_end_date".equals(param)) {
							// 本年最后一天
							calendar.set(Calendar.MONTH, 11);
							calendar.set(Calendar.DAY_OF_MONTH, 31);
							value = dateFormat.format(calendar.getTime());
						} else if ("lastMonth_begin_date".equals(param)) {
							// 上月第一天
							calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
							calendar.set(Calendar.DAY_OF_MONTH, 1);
							value = dateFormat.format(calendar.getTime());
						} else if ("lastMonth_end_date".equals(param)) {
							// 上月最后一天 (本月第0天)
							calendar.set(Calendar.DAY_OF_MONTH, 0);
							value = dateFormat.format(calendar.getTime());
						} else if ("lastYear_begin_date".equals(param)) {
							// 上年第一天
							calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
							calendar.set(Calendar.MONTH, 0);
							calendar.set(Calendar.DAY_OF_MONTH, 1);
							value = dateFormat.format(calendar.getTime());
						} else if ("lastYear_end_date".equals(param)) {
							// 上年最后一天
							calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
							calendar.set(Calendar.MONTH, 11);
							calendar.set(Calendar.DAY_OF_MONTH, 31);
							value = dateFormat.format(calendar.getTime());
						} else if ("currentWeek_begin_date".equals(param)) {
							value = convertDate2String(getTimesWeekmorning());
						} else if ("currentWeek_end_date".equals(param)) {
							value = convertDate2String(getTimesWeeknight());
						} else if ("currentQuarter_begin_date".equals(param)) {
							value = convertDate2String(getCurrentQuarterStartTime());
						} else if ("currentQuarter_end_date".equals(param)) {  //本季度结束日期
							value = convertDate2String(getCurrentQuarterEndTime());
						}else if ("lastWeek_begin_date".equals(param)) {
							value = convertDate2String(getlastMonday());
						} else if ("lastWeek_end_date".equals(param)) {
							value = convertDate2String(getlastSunday());
						} else if ("lastQuarter_begin_date".equals(param)) {
							value = convertDate2String(getLastQuarterStartTime());
						} else if ("lastQuarter_end_date".equals(param)) {
							value = convertDate2String(getLastQuarterEndTime());
						} else if ("currentYear".equals(param)) {
							SimpleDateFormat dateFormat4 = new SimpleDateFormat("yyyy");
							value = dateFormat4.format(calendar.getTime());
						} else if ("currentMonth".equals(param)) {
							SimpleDateFormat dateFormat5 = new SimpleDateFormat("MM");
							value = dateFormat5.format(calendar.getTime());
						} else if ("currentDay".equals(param)) {
							SimpleDateFormat dateFormat6 = new SimpleDateFormat("dd");
							value = dateFormat6.format(calendar.getTime());
						}
					}
					if (value != null) {
						// Only system date values are quoted here; user values from the loger
						// branch are inserted without quotes.
						value = "'" + value + "'";
					}
				}
			}
			if (value != null) {
				pos = index;
				expr = expr.substring(0, index) + value + expr.substring(index + index1 + 1);
			} else {
				// Unresolved variables are kept in the text unchanged, so a later pass such as
				// getVarValue can still resolve them.
				pos = index + index1 + 1;
			}
			// The search restarts from pos, so a bracket left unreplaced (an unknown variable) is
			// skipped rather than found again forever; after a replacement pos stays at index so
			// the inserted text is rescanned.
			index = expr.substring(pos).indexOf("[");
			if (index >= 0) {
				index = pos + index;
			} else {
				// Setting index to pos - 1 makes the loop condition index >= pos false, which ends
				// the scan when no further bracket exists.
				index = pos - 1;
			}
		}

		return expr;
	}

	public static Date getTimesWeekmorning() {
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
		// Which Monday this lands on depends on the locale's first day of the week; with Sunday
		// first, on a Sunday it moves forward to the next day.
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); // 当前周一
		return cal.getTime();
	}

	// 获得本周星期日的日期
	public static Date getTimesWeeknight() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(getTimesWeekmorning());
		cal.add(Calendar.DATE, 6); // 当前周日
		return cal.getTime();
	}

	// 获得上周星期一的日期
	public static Date getlastMonday() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -7);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); // 上周周一
		return cal.getTime();
	}

	// 获得上周星期日的日期
	public static Date getlastSunday() {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY); // 设置星期一为第一天
		// The first day of the week is set to Monday first, so setting SUNDAY picks the Sunday
		// that ends the week before this one.
		cal.add(Calendar.WEEK_OF_MONTH, -1); // 当前周数后退一周
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); // 上周周日
		return cal.getTime();
	}

	/**
	 * 获取本季度开始时间
	 */
	public static Date getCurrentQuarterStartTime() {
		Calendar c = Calendar.getInstance();
		int currentMonth = c.get(Calendar.MONTH) + 1;
		SimpleDateFormat longSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");
		Date now = null;
		try {
			if (currentMonth >= 1 && currentMonth <= 3) {
				c.set(Calendar.MONTH, 0);
			} else if (currentMonth >= 4 && currentMonth <= 6) {
				c.set(Calendar.MONTH, 3);
			} else if (currentMonth >= 7 && currentMonth <= 9) {
				c.set(Calendar.MONTH, 6);
			} else if (currentMonth >= 10 && currentMonth <= 12) {
				c.set(Calendar.MONTH, 9);
			}
			c.set(Calendar.DATE, 1);
			// Formatting to the date only and parsing back with a zero time clears the hours,
			// minutes and seconds; on a parse failure null is returned and later formatted as an
			// empty string.
			now = longSdf.parse(shortSdf.format(c.getTime()) + " 00:00:00");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return now;
	}

	/**
	 * 获取上季度开始时间
	 */
	public static Date getLastQuarterStartTime(){
		Calendar cal = Calendar.getInstance();
		cal.setTime(getCurrentQuarterStartTime());
		cal.add(Calendar.MONTH, - 3);
		return cal.getTime();
	}

	/**
	 * 获取本季度结束时间
	 */
	public static Date getCurrentQuarterEndTime() {
		Calendar c = Calendar.getInstance();
		int currentMonth = c.get(Calendar.MONTH) + 1;
		SimpleDateFormat longSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");
		Date now = null;
		try {
			if (currentMonth >= 1 && currentMonth <= 3) {
				// Quarter end days are fixed per quarter: 31 March, 30 June, 30 September, 31
				// December.
				c.set(Calendar.MONTH, 2);
				c.set(Calendar.DATE, 31);
			} else if (currentMonth >= 4 && currentMonth <= 6) {
				c.set(Calendar.MONTH, 5);
				c.set(Calendar.DATE, 30);
			} else if (currentMonth >= 7 && currentMonth <= 9) {
				c.set(Calendar.MONTH, 8);
				c.set(Calendar.DATE, 30);
			} else if (currentMonth >= 10 && currentMonth <= 12) {
				c.set(Calendar.MONTH, 11);
				c.set(Calendar.DATE, 31);
			}
			now = longSdf.parse(shortSdf.format(c.getTime()) + " 00:00:00");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return now;
	}

	/**
	 * 获取上季度结束时间
	 */
	public static Date getLastQuarterEndTime() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(getCurrentQuarterEndTime());
		// Going back three months from a quarter end can land on a day that month lacks or a
		// shorter one, e.g. 30 June gives 30 March, so the day is reset below to the month's true
		// last day.
		cal.add(Calendar.MONTH, - 3);
		boolean leap = false;
		int lastMonth = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
		if (lastMonth == 1 || lastMonth == 3  || lastMonth == 5 || lastMonth == 7 || lastMonth == 8 || lastMonth == 10 || lastMonth == 12) {
			cal.set(Calendar.DATE, 31);
		}
		if (lastMonth == 4 || lastMonth == 6 || lastMonth == 9 || lastMonth == 11) {
			cal.set(Calendar.DATE, 30);
		}
		if (lastMonth == 2) {
			leap = leapYear(year);
			if (leap) {
				cal.set(Calendar.DATE, 29);
			} else {
				cal.set(Calendar.DATE, 28);
			}
		}
		return cal.getTime();
	}

	/**
	 * 确定某年是否为闰年
	 */
	public static boolean leapYear(int year) {
		boolean leap;
		// Gregorian rule: divisible by 4, except centuries not divisible by 400, e.g. 2000 is leap
		// and 1900 is not.
		if(year%4 == 0) {
			if(year%100 == 0) {
				if(year%400 == 0) {
					leap = true;
				} else {
					leap = false;
				}
			} else {
				leap = true;
			}
		} else {
			leap = false;
		}
		return leap;
	}
	public static String  convertDate2String(Date  date){
		if (date != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			return sdf.format(date);
		}
		// A null date becomes an empty string rather than an exception.
		return "";
	}
}
