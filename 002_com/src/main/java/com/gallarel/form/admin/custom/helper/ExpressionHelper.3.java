package com.gallarel.form.admin.custom.helper;
import com.gallarel.form.admin.custom.trigger.model.Formula;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Rewrites a formula string by replacing calls to date(), time(), year(), month(), day() and
 * season() with their evaluated value. The argument is read from a [key.field] on subFormObj, a
 * named date variable, or a quoted or bare date literal.
 */
public class ExpressionHelper {

    /**
     * Each date(...) call becomes a "yyyy-MM-dd" string. There is no named-variable form here, so
     * a bracketed argument that is not a field reference yields null.
     */
    private String getDate(String str, String keyName, DataObject subFormObj) throws FormulaConvertException {
        String methodName = "date";
        int beginIndex = str.indexOf(methodName + "(");
        int count = 0;
        // 防止输入特殊字符导致卡死
        while (beginIndex >= 0 && count < 15) {
            count++;
            String value = null;
            // endIndex counts from beginIndex and points at the first ")" after the name, so an
            // argument cannot itself contain ")". In "date(f(x))" the argument is "f(x". When no
            // ")" follows, endIndex is -1 and no argument is read.
            int endIndex = str.substring(beginIndex).indexOf(")");
            if (endIndex >= 0) {
                String param = str.substring(beginIndex + methodName.length() + 1, beginIndex + endIndex);
                // 去多余空格
                param = param.trim();
                // The field form is tried only when keyName and subFormObj are both set. Without
                // them a bracketed argument falls to the literal branch below, fails to parse and
                // yields null.
                if (keyName != null && subFormObj != null && param.indexOf("[") == 0 && param.endsWith("]")
                        && param.contains(".")) {
                    // [mainData.time] 格式
                    param = param.substring(1, param.length() - 1);
                    String[] strs = param.split("\\.");
                    // Only "key.field" with exactly one dot and key equal to keyName is resolved.
                    // With keyName "mainData", [mainData.time] reads property "time". Any other
                    // key leaves value null, and no other branch is tried.
                    if (strs.length == 2 && keyName.equals(strs[0])) {
                        // The property must exist on the object's type before getDate is read. A
                        // missing property or an unset date leaves value null.
                        Property pro = subFormObj.getType().getProperty(strs[1]);
                        if (pro != null) {
                            Date date = subFormObj.getDate(strs[1]);
                            if (date != null) {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                value = sdf.format(date);
                            }
                        }
                    }
                } else if (param.length() > 0) {
                    // 去多余空格
                    param = param.trim();
                    // date('2018-04-28')
                    if (param.startsWith("'") && param.endsWith("'")) {
                        // Quotes are removed only when both ends have one, so "'2018-04-28" keeps
                        // its quote and fails to parse.
                        param = param.substring(1, param.length() - 1);
                    }
                    // 去除无效时间不影响
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The pattern is chosen by length after the quotes are removed. "2018-04-28"
                    // is 10 characters and uses the date-only pattern; any other length must begin
                    // with a full "yyyy-MM-dd HH:mm:ss" value or parsing fails.
                    if (param.trim().length() == 10) {
                        df = new SimpleDateFormat("yyyy-MM-dd");
                    }
                    try {
                        // parse reads from the start and may ignore trailing text. The default
                        // lenient mode rolls out-of-range fields, so "2018-13-01" gives
                        // 2019-01-01. A parse failure is swallowed and value stays null.
                        Date date = df.parse(param);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        value = sdf.format(date);
                    } catch (Exception e) {
                    }
                }
            }
            ValueValidator.validateValue(value);
            // With endIndex -1 the splice resumes at beginIndex, so the same "date(" stays in the
            // string and is found again. Only the limit of 15 ends the loop then. If validateValue
            // returns for a null value, the text "null" is spliced in.
            str = str.substring(0, beginIndex) + value + str.substring(beginIndex + endIndex + 1);
            beginIndex = str.indexOf(methodName + "(");
        }
        return str;
    }

    /**
     * Each time(...) call becomes a 24-hour "HH:mm" string, taken from the same argument forms as
     * date().
     */
    private String getTime(String str, String keyName, DataObject subFormObj) throws FormulaConvertException {
        String methodName = "time";
        int beginIndex = str.indexOf(methodName + "(");
        int count = 0;
        // 防止输入特殊字符导致卡死
        while (beginIndex >= 0 && count < 15) {
            count++;
            String value = null;
            int endIndex = str.substring(beginIndex).indexOf(")");
            if (endIndex >= 0) {
                String param = str.substring(beginIndex + methodName.length() + 1, beginIndex + endIndex);
                // 去多余空格
                param = param.trim();
                if (keyName != null && subFormObj != null && param.indexOf("[") == 0 && param.endsWith("]")
                        && param.contains(".")) {
                    // [mainData.time] 格式
                    param = param.substring(1, param.length() - 1);
                    String[] strs = param.split("\\.");
                    if (strs.length == 2 && keyName.equals(strs[0])) {
                        Property pro = subFormObj.getType().getProperty(strs[1]);
                        if (pro != null) {
                            Date date = subFormObj.getDate(strs[1]);
                            if (date != null) {
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                                value = sdf.format(date);
                            }
                        }
                    }
                } else if (param.length() > 0) {
                    // 去多余空格
                    param = param.trim();
                    // time('2018-04-28')
                    if (param.startsWith("'") && param.endsWith("'")) {
                        param = param.substring(1, param.length() - 1);
                    }
                    // 去除无效时间不影响
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    // A 10-character argument carries no time of day, so time('2018-04-28') yields
                    // "00:00".
                    if (param.trim().length() == 10) {
                        df = new SimpleDateFormat("yyyy-MM-dd");
                    }

                    try {
                        Date date = df.parse(param);
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                        value = sdf.format(date);
                    } catch (Exception e) {
                    }
                }
            }
            ValueValidator.validateValue(value);
            str = str.substring(0, beginIndex) + value + str.substring(beginIndex + endIndex + 1);
            beginIndex = str.indexOf(methodName + "(");
        }
        return str;
    }

    /**
     * Each year(...) call becomes the calendar year as digits. Besides fields and literals, this
     * also accepts [name] variables relative to today.
     */
    private String getYear(String str, String keyName, DataObject subFormObj) throws FormulaConvertException {
        String methodName = "year";
        int beginIndex = str.indexOf(methodName + "(");
        int count = 0;
        // 防止输入特殊字符导致卡死
        while (beginIndex >= 0 && count < 15) {
            count++;
            String value = null;
            int endIndex = str.substring(beginIndex).indexOf(")");
            if (endIndex >= 0) {
                String param = str.substring(beginIndex + methodName.length() + 1, beginIndex + endIndex);
                // 去多余空格
                param = param.trim();
                // Without keyName or subFormObj, a bracketed "[a.b]" argument is handled by the
                // variable branch below instead.
                if (keyName != null && subFormObj != null && param.indexOf("[") == 0 && param.endsWith("]")
                        && param.contains(".")) {
                    // [mainData.date] 格式
                    param = param.substring(1, param.length() - 1);
                    String[] strs = param.split("\\.");
                    if (strs.length == 2 && keyName.equals(strs[0])) {
                        Property pro = subFormObj.getType().getProperty(strs[1]);
                        if (pro != null) {
                            Date date = subFormObj.getDate(strs[1]);
                            if (date != null) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);
                                value = calendar.get(Calendar.YEAR) + "";
                            }
                        }
                    }
                } else if (param.indexOf("[") == 0 && param.endsWith("]")) {
                    param = param.substring(1, param.length() - 1);

                    /**
                     * 验证取值变量
                     */
                    boolean flag = false;
                    // Only names listed exactly in Formula.getDateValList() are evaluated. The
                    // prefix tests below then pick the computation, and a listed name that matches
                    // none of them leaves value null.
                    List<String> dateVars = Formula.getDateValList();
                    for (String val : dateVars) {
                        if (val.equals(param)) {
                            flag = true;
                            break;
                        }
                    }

                    Calendar calendar = Calendar.getInstance();
                    if (flag) {
                        // These prefixes do not overlap, so at most one of the separate ifs sets
                        // value.
                        if (param.indexOf("system") == 0 || param.indexOf("currentMonth") == 0 || param.indexOf("currentYear") == 0) {
                            calendar.setTime(new Date());
                            value = calendar.get(Calendar.YEAR) + "";
                        }
                        if (param.indexOf("lastMonth") == 0) {
                            calendar.setTime(new Date());
                            // In January this sets month -1, which the lenient calendar rolls to
                            // December of the previous year. For example, in January 2024 this
                            // yields "2023".
                            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
                            value = calendar.get(Calendar.YEAR) + "";
                        }
                        if (param.indexOf("lastYear") == 0) {
                            calendar.setTime(new Date());
                            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
                            value = calendar.get(Calendar.YEAR) + "";
                        }
                    }
                } else if (param.length() > 0) {
                    // 去多余空格
                    param = param.trim();
                    // year('2018-04-28')
                    if (param.startsWith("'") && param.endsWith("'")) {
                        param = param.substring(1, param.length() - 1);
                    }
                    // 去除无效时间不影响
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (param.trim().length() == 10) {
                        df = new SimpleDateFormat("yyyy-MM-dd");
                    }
                    try {
                        Date date = df.parse(param);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        value = calendar.get(Calendar.YEAR) + "";
                    } catch (Exception e) {
                    }
                }
            }
            ValueValidator.validateValue(value);
            str = str.substring(0, beginIndex) + value + str.substring(beginIndex + endIndex + 1);
            beginIndex = str.indexOf(methodName + "(");
        }
        return str;
    }

    /**
     * Each month(...) call becomes the month number 1 to 12, taken from a field, a [name] variable
     * or a literal.
     */
    private String getMonth(String str, String keyName, DataObject subFormObj) throws FormulaConvertException {
        String methodName = "month";
        int beginIndex = str.indexOf(methodName + "(");
        int count = 0;
        // 防止输入特殊字符导致卡死
        while (beginIndex >= 0 && count < 15) {
            count++;
            String value = null;
            int endIndex = str.substring(beginIndex).indexOf(")");
            if (endIndex >= 0) {
                String param = str.substring(beginIndex + methodName.length() + 1, beginIndex + endIndex);
                // 去多余空格
                param = param.trim();
                if (keyName != null && subFormObj != null && param.indexOf("[") == 0 && param.endsWith("]")
                        && param.contains(".")) {
                    // [mainData.date] 格式
                    param = param.substring(1, param.length() - 1);
                    String[] strs = param.split("\\.");
                    if (strs.length == 2 && keyName.equals(strs[0])) {
                        Property pro = subFormObj.getType().getProperty(strs[1]);
                        if (pro != null) {
                            Date date = subFormObj.getDate(strs[1]);
                            if (date != null) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);
                                // Calendar.MONTH is zero-based: April gives 3, written as "4".
                                value = calendar.get(Calendar.MONTH) + 1 + "";
                            }
                        }
                    }
                } else if (param.indexOf("[") == 0 && param.endsWith("]")) {
                    param = param.substring(1, param.length() - 1);

                    /**
                     * 验证取值变量
                     */
                    boolean flag = false;
                    List<String> dateVars = Formula.getDateValList();
                    for (String val : dateVars) {
                        if (val.equals(param)) {
                            flag = true;
                            break;
                        }
                    }

                    Calendar calendar = Calendar.getInstance();
                    if (flag) {
                        if (param.indexOf("system") == 0 || param.indexOf("currentMonth") == 0) {
                            calendar.setTime(new Date());
                            value = calendar.get(Calendar.MONTH) + 1 + "";
                        }
                        // In January the month wraps back to 12.
                        if (param.indexOf("lastMonth") == 0) {
                            calendar.setTime(new Date());
                            // add clamps the day so a 31st does not roll into the current month
                            calendar.add(Calendar.MONTH, -1);
                            value = calendar.get(Calendar.MONTH) + 1 + "";
                        }
                        // The year bounds are fixed: a year always begins in month 1 and ends in
                        // month 12.
                        if ("currentYear_begin_date".equals(param)) {
                            value = 1 + "";
                        }
                        if ("currentYear_end_date".equals(param)) {
                            value = 12 + "";
                        }
                        if ("lastYear_begin_date".equals(param)) {
                            value = 1 + "";
                        }
                        if ("lastYear_end_date".equals(param)) {
                            value = 12 + "";
                        }
                    }
                } else if (param.length() > 0) {
                    // 去多余空格
                    param = param.trim();
                    // month('2018-04-28')
                    if (param.startsWith("'") && param.endsWith("'")) {
                        param = param.substring(1, param.length() - 1);
                    }
                    // 去除无效时间不影响
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (param.trim().length() == 10) {
                        df = new SimpleDateFormat("yyyy-MM-dd");
                    }
                    try {
                        Date date = df.parse(param);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        value = calendar.get(Calendar.MONTH) + 1 + "";
                    } catch (Exception e) {
                    }
                }
            }
            ValueValidator.validateValue(value);
            str = str.substring(0, beginIndex) + value + str.substring(beginIndex + endIndex + 1);
            beginIndex = str.indexOf(methodName + "(");
        }
        return str;
    }

    /**
     * Each day(...) call becomes the day of the month, taken from a field, a [name] variable or a
     * literal.
     */
    private String getDay(String str, String keyName, DataObject subFormObj) throws FormulaConvertException {
        String methodName = "day";
        int beginIndex = str.indexOf(methodName + "(");
        // Unlike the other helpers, value is declared outside the loop. A call that resolves
        // nothing reuses the day found by the previous call, and only the first call can reach
        // validateValue with null.
        String value = null;

        int count = 0;
        // 防止输入特殊字符导致卡死
        while (beginIndex >= 0 && count < 15) {
            count++;
            int endIndex = str.substring(beginIndex).indexOf(")");
            if (endIndex >= 0) {
                String param = str.substring(beginIndex + methodName.length() + 1, beginIndex + endIndex);
                // 去多余空格
                param = param.trim();
                if (keyName != null && subFormObj != null && param.indexOf("[") == 0 && param.endsWith("]")
                        && param.contains(".")) {
                    // [mainData.date] 格式
                    param = param.substring(1, param.length() - 1);
                    String[] strs = param.split("\\.");
                    if (strs.length == 2 && keyName.equals(strs[0])) {
                        Property pro = subFormObj.getType().getProperty(strs[1]);
                        if (pro != null) {
                            Date date = subFormObj.getDate(strs[1]);
                            if (date != null) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);
                                value = calendar.get(Calendar.DATE) + "";
                            }
                        }
                    }
                } else if (param.indexOf("[") == 0 && param.endsWith("]")) {
                    // 去[]
                    param = param.substring(1, param.length() - 1);

                    /**
                     * 验证取值变量
                     */
                    boolean flag = false;
                    List<String> dateVars = Formula.getDateValList();
                    for (String val : dateVars) {
                        if (val.equals(param)) {
                            flag = true;
                            break;
                        }
                    }

                    if (flag) {
                        Calendar calendar = Calendar.getInstance();
                        // "system" and "currentDay" are prefix tests; every case below needs the
                        // exact name.
                        if (param.indexOf("system") == 0 || param.indexOf("currentDay") == 0) {
                            calendar.setTime(new Date());
                            value = calendar.get(Calendar.DATE) + "";
                        }
                        if ("currentMonth_begin_date".equals(param)) {
                            value = 1 + "";
                        }
                        if ("currentMonth_end_date".equals(param)) {
                            // This moves to next month, then day 0, which is the last day of the
                            // month before. On 2024-02-10 it goes to 2024-03-10, then 2024-02-29,
                            // giving "29". add clamps a 31st first, so 2024-01-31 becomes
                            // 2024-02-29 and then 2024-01-31, giving "31".
                            calendar.setTime(new Date());
                            calendar.add(Calendar.MONTH, 1);
                            calendar.set(Calendar.DATE, 0);// 本月的最后一天
                            value = calendar.get(Calendar.DATE) + "";
                        }
                        if ("currentYear_begin_date".equals(param)) {
                            value = 1 + "";
                        }
                        if ("currentYear_end_date".equals(param)) {
                            // A year always ends on 31 December, so the day is fixed.
                            value = 31 + "";
                        }
                        if ("lastMonth_begin_date".equals(param)) {
                            value = 1 + "";
                        }
                        if ("lastMonth_end_date".equals(param)) {
                            // Day 0 of the current month is the last day of the previous month, so
                            // any day in March 2024 gives "29".
                            calendar.setTime(new Date());
                            calendar.set(Calendar.DATE, 0);// 上月的最后一天
                            value = calendar.get(Calendar.DATE) + "";
                        }
                        if ("lastYear_begin_date".equals(param)) {
                            value = 1 + "";
                        }
                        if ("lastYear_end_date".equals(param)) {
                            value = 31 + "";
                        }
                        // Exact "currentYear" gives the first day of the year. Exact
                        // "currentMonth" gives today's day of month, the same as "system".
                        if ("currentYear".equals(param)) {
                            value = 1 + "";
                        }
                        if ("currentMonth".equals(param)) {
                            calendar.setTime(new Date());
                            value = calendar.get(Calendar.DATE) + "";
                        }
                    }


                } else if (param.length() > 0) {
                    // 去多余空格
                    param = param.trim();
                    // day('2018-04-28')
                    if (param.startsWith("'") && param.endsWith("'")) {
                        param = param.substring(1, param.length() - 1);
                    }
                    // 去除无效时间不影响
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (param.trim().length() == 10) {
                        df = new SimpleDateFormat("yyyy-MM-dd");
                    }
                    try {
                        Date date = df.parse(param);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        value = calendar.get(Calendar.DATE) + "";
                    } catch (Exception e) {
                    }
                }
            }
            ValueValidator.validateValue(value);
            str = str.substring(0, beginIndex) + value + str.substring(beginIndex + endIndex + 1);
            beginIndex = str.indexOf(methodName + "(");
        }
        return str;
    }

    /**
     * Each season(...) call becomes the value getCurrentQuarter gives for the resolved date. For
     * the year-bound names, fixed values are used instead.
     */
    private String getSeason(String str, String keyName, DataObject subFormObj) throws FormulaConvertException {
        String methodName = "season";
        int beginIndex = str.indexOf(methodName + "(");
        int count = 0;
        // 防止输入特殊字符导致卡死
        while (beginIndex >= 0 && count < 15) {
            count++;
            String value = null;
            int endIndex = str.substring(beginIndex).indexOf(")");
            if (endIndex >= 0) {
                String param = str.substring(beginIndex + methodName.length() + 1, beginIndex + endIndex);
                // 去多余空格
                param = param.trim();
                if (keyName != null && subFormObj != null && param.indexOf("[") == 0 && param.endsWith("]")
                        && param.contains(".")) {
                    // [mainData.date] 格式
                    param = param.substring(1, param.length() - 1);
                    String[] strs = param.split("\\.");
                    if (strs.length == 2 && keyName.equals(strs[0])) {
                        Property pro = subFormObj.getType().getProperty(strs[1]);
                        if (pro != null) {
                            Date date = subFormObj.getDate(strs[1]);
                            if (date != null) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);
                                value = getCurrentQuarter(calendar);
                            }
                        }
                    }
                } else if (param.indexOf("[") == 0 && param.endsWith("]")) {
                    param = param.substring(1, param.length() - 1);

                    /**
                     * 验证取值变量
                     */
                    boolean flag = false;
                    List<String> dateVars = Formula.getDateValList();
                    for (String val : dateVars) {
                        if (val.equals(param)) {
                            flag = true;
                            break;
                        }
                    }

                    Calendar calendar = Calendar.getInstance();
                    if (flag) {
                        // The calendar is set to today. For lastMonth below, January first moves
                        // to December of the previous year, so the quarter is taken from that
                        // date.
                        if (param.indexOf("system") == 0 || param.indexOf("currentMonth") == 0) {
                            calendar.setTime(new Date());
                            value = getCurrentQuarter(calendar);
                        }
                        if (param.indexOf("lastMonth") == 0) {
                            calendar.setTime(new Date());
                            calendar.add(Calendar.MONTH, -1);
                            value = getCurrentQuarter(calendar);
                        }
                        // These names give fixed values instead of one taken from a date.
                        if ("currentYear_begin_date".equals(param)) {
                            value = 1 + "";
                        }
                        if ("currentYear_end_date".equals(param)) {
                            value = 12 + "";
                        }
                        if ("lastYear_begin_date".equals(param)) {
                            value = 1 + "";
                        }
                        if ("lastYear_end_date".equals(param)) {
                            value = 12 + "";
                        }
                    }
                } else if (param.length() > 0) {
                    // 去多余空格
                    param = param.trim();
                    // season('2018-04-28')
                    if (param.startsWith("'") && param.endsWith("'")) {
                        param = param.substring(1, param.length() - 1);
                    }
                    // 去除无效时间不影响
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (param.trim().length() == 10) {
                        df = new SimpleDateFormat("yyyy-MM-dd");
                    }
                    try {
                        Date date = df.parse(param);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        value = getCurrentQuarter(calendar);
                    } catch (Exception e) {
                    }
                }
            }
            ValueValidator.validateValue(value);
            str = str.substring(0, beginIndex) + value + str.substring(beginIndex + endIndex + 1);
            beginIndex = str.indexOf(methodName + "(");
        }
        return str;
    }


}
