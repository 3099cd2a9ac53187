/*
 * Builds per-user statistics pages from SQL results: online sessions taken from audit login and
 * logout records, monthly counts of archive records, and per-day counts of tasks and meetings.
 * Most actions read request parameters and turn a "type" selector into a two-element time range.
 * They run parameterised SQL through the DataService looked up from MFormContext and assemble
 * JavaScript-style array text. That text is stored as request attributes, and the action returns a
 * view name. The helpers support this: dateSplit gives the list of days, escapeJsString guards
 * user names placed in quoted literals, and getTimesub formats session lengths.
 */
package com.gallarel.office.performance.action;

import com.gallarel.client.common.action.BaseAction;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope makes the container create a new instance for each lookup instead of sharing one
 * instance across requests.
 */
@Controller
@Scope("prototype")
public class CountCharacterAction extends BaseAction
{
    public String h5CountOnline()
    {
        // The parameter is echoed back unchanged as the "rows" value of a one-key JSON object, so
        // the response body is a JSON object whose "rows" entry holds whatever text the client
        // sent.
        String str = request.getParameter("str");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("rows", str);
        try
        {
            // The content type and charset are set before getWriter is called, because a charset
            // set after the writer is obtained does not change the writer's encoding.
            response.setContentType("application/json;charset=UTF-8");
            PrintWriter out = response.getWriter();
            out.write(jsonObject.toString());
            out.close();
        }
        catch (IOException e)
        {
            // A write failure is only printed; the method still returns null like the success
            // path, so no view name is returned either way.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 在线情况列表
     */
    public String countOnline() throws ParseException
    {
        // Pairs each logoff record with the latest earlier logon for one user inside the chosen
        // time range. Each pair becomes one object literal with the user name, both times cut to
        // minutes, and the session length.
        DataService dataService = (DataService) MFormContext
                .getService("DataService");
        String userId = request.getParameter("userId");
        String type = request.getParameter("type");
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Collects a bracketed list of single-quoted object literals; when userId is absent
        // nothing is queried and the view receives just "[]".
        StringBuffer str = new StringBuffer();
        str.append("[");
        if (userId != null && !userId.isEmpty())
        {
            Object[] params = new Object[2];
            // For type "0" the range covers today from 00:00:00 to 23:59:59 in the default time
            // zone.
            if ("0".equals(type))
            {
                // 当天
                Calendar c1 = new GregorianCalendar();
                c1.set(GregorianCalendar.HOUR_OF_DAY, 0);// 时
                c1.set(GregorianCalendar.MINUTE, 0);// 分
                c1.set(GregorianCalendar.SECOND, 0);// 秒
                // Formatting with sdf and reparsing with Timestamp.valueOf drops the milliseconds
                // left in the calendar from the current time, so the bound is exactly on the
                // second.
                Timestamp theDayStart = Timestamp.valueOf(sdf.format(c1
                        .getTime()));// 当天开始的日期
                Calendar c2 = new GregorianCalendar();
                c2.set(GregorianCalendar.HOUR_OF_DAY, 23);// 时
                c2.set(GregorianCalendar.MINUTE, 59);// 分
                c2.set(GregorianCalendar.SECOND, 59);// 秒
                Timestamp theDayEnd = Timestamp.valueOf(sdf.format(c2.getTime()));// 当天结束的日期
                params[0] = theDayStart;
                params[1] = theDayEnd;
            }
            else if ("1".equals(type))
            {
                // 本周
                Calendar cal = Calendar.getInstance();
                // With Monday as the first day, setting DAY_OF_WEEK to MONDAY moves to the Monday
                // of the current week, so on a Sunday it goes back six days rather than forward
                // one.
                cal.setFirstDayOfWeek(Calendar.MONDAY);
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);// 设置为本周星期一
                cal.set(Calendar.HOUR_OF_DAY, 0);// 时
                cal.set(Calendar.MINUTE, 0);// 分
                cal.set(Calendar.SECOND, 0);// 秒
                Timestamp theWeekStart = Timestamp
                .valueOf(sdf.format(cal.getTime()));// 本周开始的日期
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                // Adding one week gives next Monday at 00:00:00, so the range runs from this
                // Monday midnight up to, but not including, next Monday midnight.
                cal.add(Calendar.WEEK_OF_YEAR, 1);
                Timestamp theWeekEnd = Timestamp
                .valueOf(sdf.format(cal.getTime()));// 本周结束的日期
                params[0] = theWeekStart;
                params[1] = theWeekEnd;
            }
            else if ("2".equals(type))
            {
                // 本月
                // 获取本月第一天
                Calendar calendar = Calendar.getInstance();
                // The first day of the month at 00:00:00 and, below, the last day at 23:59:59;
                // getActualMaximum gives 28 to 31 depending on the month and year.
                calendar.set(Calendar.DAY_OF_MONTH,
                calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                calendar.set(Calendar.HOUR_OF_DAY, 0);// 时
                calendar.set(Calendar.MINUTE, 0);// 分
                calendar.set(Calendar.SECOND, 0);// 秒
                Timestamp theMonthStart = Timestamp
                .valueOf(sdf.format(calendar.getTime()));// 本月开始的日期
                // 获取本月最后一天
                calendar.set(Calendar.DAY_OF_MONTH,
                calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                calendar.set(Calendar.HOUR_OF_DAY, 23);// 时
                calendar.set(Calendar.MINUTE, 59);// 分
                calendar.set(Calendar.SECOND, 59);// 秒
                Timestamp theMonthEnd = Timestamp
                .valueOf(sdf.format(calendar.getTime()));// 本月结束的日期
                params[0] = theMonthStart;
                params[1] = theMonthEnd;
            }
            else
            {
                //日期选择
                String start = request.getParameter("startTime");
                String end = request.getParameter("endTime");
                start = start + " 00:00:00";
                end = end + " 00:00:00";
                Timestamp startTime = Timestamp.valueOf(start);
                Timestamp endTime = Timestamp.valueOf(end);
                params[0] = startTime;
                params[1] = endTime;
            }
            StringBuffer sql_1 = new StringBuffer();
            StringBuffer sql_2 = new StringBuffer();
            // Only Oracle and MySQL get statements; for any other database type both builders stay
            // empty. In both dialects sql_1 selects the rows used as logon times and sql_2 the
            // rows used as logoff times. The results are sorted ascending, which the merge below
            // depends on.
            if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties()
            .getDbType()))
            {
                // On Oracle the time comes back as text "yyyy-MM-dd HH24:mi:ss", which sdf parses
                // directly.
                sql_1.append("select "
                        + "to_char(C_OPERATION_TIME,'yyyy-MM-dd HH24:mi:ss') "
                        + "from mo_audi_info " + "where C_OPERATING_ID=?"
                        + " AND  to_char(C_DESC) ='登陆成功' "
                        + "AND C_OPERATION_TIME > ?" + " AND C_OPERATION_TIME < ?"
                        + " ORDER BY C_OPERATION_TIME asc");
                sql_2.append("select "
                        + "to_char(C_OPERATION_TIME,'yyyy-MM-dd HH24:mi:ss') "
                        + "from mo_audi_info " + "where C_OPERATING_ID=?"
                        + " AND  to_char(C_DESC) ='注销成功' "
                        + "AND C_OPERATION_TIME > ? AND C_OPERATION_TIME < ?"
                        + "  ORDER BY C_OPERATION_TIME asc");
            }
            else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties()
            .getDbType()))
            {
                // On MySQL the column is returned as is, and its toString text is parsed and
                // trimmed further down.
                sql_1.append("select C_OPERATION_TIME " + "from mo_audi_info "
                        + "where C_OPERATING_ID=?"
                        + " AND C_DESC ='登陆成功'" + " AND C_OPERATION_TIME > ?"
                        + " AND C_OPERATION_TIME < ?"
                        + " ORDER BY C_OPERATION_TIME asc");
                sql_2.append("select C_OPERATION_TIME " + "from mo_audi_info "
                        + "where C_OPERATING_ID=?"
                        + " AND C_DESC ='注销成功'" + " AND C_OPERATION_TIME > ?"
                        + " AND C_OPERATION_TIME < ?"
                        + "  ORDER BY C_OPERATION_TIME asc");
            }
            // 用户ID作为绑定参数，其后为时间范围
            Object[] queryParams = new Object[] { userId, params[0], params[1] };
            // The user name is looked up once and repeated in every row of the result.
            String userName = dataService
            .querySqlValue(
                    "select USER_NAME FROM MF_ORG_USER where USER_ID=?",
                    new Object[] { userId }, null).toString();// 获取用户名
            // Both queries bind the same three values, user id then range start then range end,
            // matching the placeholder order in each statement.
            List list_1 = dataService.querySqlList(sql_1.toString(), queryParams,
            null);
            List list_2 = dataService.querySqlList(sql_2.toString(), queryParams,
            null);
            // j is a cursor into the logon list that is never reset between logoffs, so each logon
            // is examined at most once overall.
            int j = 0;
            // For each logoff, the inner loop consumes every remaining logon at or before it and
            // keeps the last as k. Example: logons 09:00 and 09:30 with logoffs 10:00 and 11:00
            // give one row, 09:30 to 10:00. The 09:00 logon is skipped, and the 11:00 logoff finds
            // no logon left, so k stays -1.
            for (int i = 0; i < list_2.size(); i++)
            {
                Object logoffTime = list_2.get(i);
                // DateFormat.parse reads from the start of the text and ignores anything after the
                // seconds, so a fractional part such as ".0" does not cause an error.
                long logoffMillis = sdf.parse(logoffTime.toString()).getTime();
                int k = -1;
                while (j < list_1.size()
                        && sdf.parse(list_1.get(j).toString()).getTime() <= logoffMillis)
                {
                    k = j;
                    j++;
                }
                // No logon between the previous logoff and this one means this logoff produces no
                // row.
                if (k < 0)
                {
                    continue;
                }
                Object logonTime = list_1.get(k);
                String logonTimeStr = logonTime.toString();
                String logoffTimeStr = logoffTime.toString();
                String newLogonTime = "";
                String newLogoffTime = "";
                // Both branches cut the text to minutes. For a MySQL value whose text ends like
                // "09:30:00.0", removing five characters leaves "09:30". For the Oracle text
                // ending "09:30:00", removing three leaves "09:30". Any other database type leaves
                // both strings empty.
                if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties()
                .getDbType()))
                {
                    newLogonTime = logonTimeStr.substring(0,
                    logonTimeStr.length() - 5);
                    newLogoffTime = logoffTimeStr.substring(0,
                    logoffTimeStr.length() - 5);
                }
                else if ("Oracle".equalsIgnoreCase(MFormContext
                        .getFormProperties().getDbType()))
                {
                    newLogonTime = logonTimeStr.substring(0,
                    logonTimeStr.length() - 3);
                    newLogoffTime = logoffTimeStr.substring(0,
                    logoffTimeStr.length() - 3);
                }
                // str starts as "[" with length 1, so a comma is added only before the second and
                // later objects.
                if (str.length() > 1)
                {
                    str.append(",");
                }
                // The name comes from the database and is escaped because it sits inside single
                // quotes. The times contain only digits, dashes, spaces and colons.
                str.append("{'name':'");
                str.append(escapeJsString(userName));
                str.append("',");
                str.append("'logonTime':'");
                str.append(newLogonTime);
                str.append("',");
                str.append("'logoffTime':'");
                str.append(newLogoffTime);
                str.append("',");
                // The session length is logoff minus logon in milliseconds, both parsed to whole
                // seconds. Its closing quote is supplied together with the closing brace on the
                // next line.
                str
                .append("'time':'"
                        + getTimesub(sdf.parse(logoffTime.toString())
                        .getTime()
                        - sdf.parse(logonTime.toString()).getTime()));
                str.append("'}");
            }
        }
        str.append("]");
        // The buffer itself is stored, and the h5OnlineList view reads the accumulated text from
        // it.
        request.setAttribute("str", str);
        return "h5OnlineList";
    }

    /**
     * 在线图标绘图
     */
    public String chartOnline()
    {
        // Counts archive records per calendar month within the chosen range and exposes them as
        // parallel label and value arrays for a chart. The type values and their ranges follow the
        // same scheme as countOnline.
        DataService dataService = (DataService) MFormContext
                .getService("DataService");
        String start = request.getParameter("startTime");
        String end = request.getParameter("endTime");
        String type = request.getParameter("type");
        Timestamp startTime = null;
        Timestamp endTime = null;
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder legend = new StringBuilder();
        StringBuilder xAxis = new StringBuilder();
        StringBuilder series = new StringBuilder();
        Object[] params = new Object[2];
        if ("0".equals(type))
        {
            // 当天
            Calendar c1 = new GregorianCalendar();
            c1.set(GregorianCalendar.HOUR_OF_DAY, 0);// 时
            c1.set(GregorianCalendar.MINUTE, 0);// 分
            c1.set(GregorianCalendar.SECOND, 0);// 秒
            Timestamp theDayStart = Timestamp.valueOf(sdf.format(c1.getTime()));// 当天开始的日期
            Calendar c2 = new GregorianCalendar();
            c2.set(GregorianCalendar.HOUR_OF_DAY, 23);// 时
            c2.set(GregorianCalendar.MINUTE, 59);// 分
            c2.set(GregorianCalendar.SECOND, 59);// 秒
            Timestamp theDayEnd = Timestamp.valueOf(sdf.format(c2.getTime()));// 当天结束的日期
            params[0] = theDayStart;
            params[1] = theDayEnd;
        }
        else if ("1".equals(type))
        {
            // 本周
            Calendar cal = Calendar.getInstance();
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);// 设置为本周星期一
            cal.set(Calendar.HOUR_OF_DAY, 0);// 时
            cal.set(Calendar.MINUTE, 0);// 分
            cal.set(Calendar.SECOND, 0);// 秒
            Timestamp theWeekStart = Timestamp.valueOf(sdf.format(cal.getTime()));// 本周开始的日期
            // Here DAY_OF_WEEK is not set again before adding the week, so the end is still next
            // Monday at 00:00:00.
            cal.add(Calendar.WEEK_OF_YEAR, 1);
            Timestamp theWeekEnd = Timestamp.valueOf(sdf.format(cal.getTime()));// 本周结束的日期
            params[0] = theWeekStart;
            params[1] = theWeekEnd;
        }
        else if ("2".equals(type))
        {
            // 本月
            // 获取本月第一天
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH,
            calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            calendar.set(Calendar.HOUR_OF_DAY, 0);// 时
            calendar.set(Calendar.MINUTE, 0);// 分
            calendar.set(Calendar.SECOND, 0);// 秒
            Timestamp theMonthStart = Timestamp.valueOf(sdf.format(calendar
                    .getTime()));// 本月开始的日期
            // 获取本月最后一天
            calendar.set(Calendar.DAY_OF_MONTH,
            calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            calendar.set(Calendar.HOUR_OF_DAY, 23);// 时
            calendar.set(Calendar.MINUTE, 59);// 分
            calendar.set(Calendar.SECOND, 59);// 秒
            Timestamp theMonthEnd = Timestamp.valueOf(sdf.format(calendar
                    .getTime()));// 本月结束的日期
            params[0] = theMonthStart;
            params[1] = theMonthEnd;
        }
        else
        {
            // In the custom range a blank or missing bound stays null and is bound as a SQL NULL.
            // Under SQL rules a comparison with NULL is never true, so such a request returns no
            // rows.
            if (!(start == null || start.equals("")))
            {
                start = start + " 00:00:00";
                startTime = Timestamp.valueOf(start);
            }
            if (!(end == null || end.equals("")))
            {
                end = end + " 00:00:00";
                endTime = Timestamp.valueOf(end);
            }
            params[0] = startTime;
            params[1] = endTime;
        }
        StringBuffer sql = new StringBuffer();
        // Each row holds year, month and record count, grouped by month number.
        sql.append("select year(C_CREATE_DATE),month(C_CREATE_DATE),count(C_UUID) "
                + "from mo_archive_ins_info where C_CREATE_DATE > ? and C_CREATE_DATE < ? "
                + "group by month(C_CREATE_DATE)");
        // Rows come back as Object arrays indexed as year, month and count, with no ORDER BY, so
        // labels follow whatever order the database returns.
        List list = dataService.querySqlList(sql.toString(), params, null);
        xAxis.append("[");
        series.append("[");
        for (int i = 0; i < list.size(); i++)
        {
            Object[] o = (Object[]) list.get(i);
            xAxis.append("\"");
            // Months below 10 are zero-padded so labels read "Y-03" rather than "Y-3"; month 11
            // gives "Y-11".
            if (Integer.parseInt(o[1].toString()) < 10)
            {
                xAxis.append(o[0].toString().concat(
                        "-0" + o[1].toString() + ""));
            }
            else
            {
                xAxis.append(o[0].toString().concat("-" + o[1].toString() + ""));
            }
            series.append(o[2].toString());
            // Each label is opened with a quote above and closed here, followed by a comma unless
            // it is last. Two rows for months 3 and 4 with counts 5 and 7 give ["Y-03","Y-04"] and
            // [5,7].
            if (i != list.size() - 1)
            {
                xAxis.append("\",");
                series.append(",");
            }
            else
            {
                xAxis.append("\"");
            }
        }
        xAxis.append("]");
        series.append("]");
        legend.append("['知识增长趋势统计']");
        // With no rows both arrays are "[]" while the one-entry legend is still set.
        request.setAttribute("legend", legend);
        request.setAttribute("xAxis", xAxis);
        request.setAttribute("series", series);
        return "onlineChart";
    }

    /**
     * 业务列表
     */
    public String countMatter() throws Exception
    {
        // Builds one object per day of the range with that day's task count, meeting count and
        // their sum. It queries grouped daily counts and matches them to the days produced by
        // dateSplit.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        DataService dataService = (DataService) MFormContext
                .getService("DataService");
        String userId = request.getParameter("userId");
        // Unlike countOnline, the displayed name comes from the request rather than the user
        // table.
        String userName = request.getParameter("userName");
        String type = request.getParameter("type");
        StringBuilder sql_1 = new StringBuilder();
        StringBuilder sql_2 = new StringBuilder();
        StringBuilder legend = new StringBuilder();
        StringBuilder xAxis = new StringBuilder();
        StringBuilder series_1 = new StringBuilder();
        StringBuilder series_2 = new StringBuilder();
        StringBuilder str = new StringBuilder();
        str.append("[");
        if (userId != null && !userId.isEmpty())
        {
            // Task rows are counted per calendar day on STARTED_DATE. The grouping yields at most
            // one row per day, with year, month, day and count at indexes 0 to 3.
            sql_1
            .append("select year(STARTED_DATE),month(STARTED_DATE),day(STARTED_DATE),count(TASK_IID) from wf_ins_task where USER_ID = ?"
                    + " and STARTED_DATE > ? and STARTED_DATE < ?"
                    + " group by year(STARTED_DATE),month(STARTED_DATE),day(STARTED_DATE)");
            // Meetings are counted per start day through the join on M_BIZ_ID. A meeting counts
            // only if it starts after the range start and ends before the range end.
            sql_2
            .append("SELECT year(C_START_TIME),month(C_START_TIME),day(C_START_TIME),COUNT(mo_meeting_app_bo.C_UUID) FROM mo_meeting_app_bo,mo_meeting_security "
                    + "WHERE mo_meeting_security.M_BIZ_ID=mo_meeting_app_bo.C_UUID AND mo_meeting_app_bo.C_USER_ID = ?"
                    + " AND C_START_TIME > ? AND C_END_TIME < ? "
                    + "GROUP BY year(C_START_TIME),month(C_START_TIME),day(C_START_TIME)");
            Object[] params = new Object[2];
            // Type "0" is the week and type "1" the month here, unlike the numbering in
            // countOnline.
            if ("0".equals(type))
            {
                // 本周
                Calendar cal = Calendar.getInstance();
                // No first day of week is set, so the Monday chosen depends on the default
                // locale's week definition.
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);// 设置为本周星期一
                cal.set(Calendar.HOUR_OF_DAY, 0);// 时
                cal.set(Calendar.MINUTE, 0);// 分
                cal.set(Calendar.SECOND, 0);// 秒
                Timestamp theWeekStart = Timestamp
                .valueOf(sdf.format(cal.getTime()));// 本周开始的日期
                // The end is the Sunday (DAY_OF_WEEK 1) of that same locale week plus one week, at
                // 00:00:00. With a Sunday-first locale that is six days after the Monday; with a
                // Monday-first locale it is thirteen days after.
                cal.set(Calendar.DAY_OF_WEEK, 1);
                cal.add(Calendar.WEEK_OF_YEAR, 1);
                Timestamp theWeekEnd = Timestamp
                .valueOf(sdf.format(cal.getTime()));// 本周结束的日期
                params[0] = theWeekStart;
                params[1] = theWeekEnd;
            }
            else if ("1".equals(type))
            {
                // 本月
                // 获取本月第一天
                Calendar calendar = Calendar.getInstance();
                // The clock time is not reset here, so the range runs from the first day at the
                // current time of day to the last day at that same time.
                calendar.set(Calendar.DAY_OF_MONTH,
                calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                Timestamp theMonthStart = Timestamp
                .valueOf(sdf.format(calendar.getTime()));// 本月开始的日期
                // 获取本月最后一天
                calendar.set(Calendar.DAY_OF_MONTH,
                calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                Timestamp theMonthEnd = Timestamp
                .valueOf(sdf.format(calendar.getTime()));// 本月结束的日期
                params[0] = theMonthStart;
                params[1] = theMonthEnd;
            }
            else
            {
                // Custom bounds are parsed by the deprecated Date(String) constructor and then cut
                // to whole seconds; text that constructor cannot parse throws
                // IllegalArgumentException.
                String start = request.getParameter("startTime");
                String end = request.getParameter("endTime");
                Timestamp startTime = Timestamp.valueOf(sdf.format(new Date(
                        start)));
                Timestamp endTime = Timestamp.valueOf(sdf.format(new Date(end)));
                params[0] = startTime;
                params[1] = endTime;
            }
            // 用户ID作为绑定参数，其后为时间范围
            Object[] queryParams = new Object[] { userId, params[0], params[1] };
            List list_1 = dataService.querySqlList(sql_1.toString(), queryParams,
            null);
            List list_2 = dataService.querySqlList(sql_2.toString(), queryParams,
            null);
            // Timestamp is a Date subclass, so the bounds pass straight to dateSplit. It throws
            // when the start is not before the end and otherwise lists the days newest first.
            List<Date> lists = dateSplit((Date) params[0], (Date) params[1]);
            if (!lists.isEmpty())
            {
                // Example: a day with a task row counting 3 and no meeting row yields
                // {'name':'…','time':'…','task':'3','meet':'0','count':'3'}.
                for (int n = 0; n < lists.size(); n++)
                {
                    Date date = lists.get(n);
                    int flag_1 = 0;
                    int flag_2 = 0;
                    int task = 0;
                    int meet = 0;
                    // tempDate is reset only once per day, so a row with a null year or month
                    // leaves the text from the previous row in place.
                    String tempDate = "";
                    str.append("{");
                    str.append("'name':'");
                    str.append(escapeJsString(userName));
                    str.append("',");
                    str.append("'time':'");
                    str.append(sd.format(date));
                    str.append("',");
                    for (int i = 0; i < list_1.size(); i++)
                    {
                        Object[] o = (Object[]) list_1.get(i);
                        // 处理当查询的月份中无数据存在時
                        if (o[0] == null || o[1] == null || o[0] == null)
                        {
                        }
                        else
                        {
                            tempDate = o[0].toString();
                            // Month and day are zero-padded to match sd's "yyyy-MM-dd" output;
                            // year Y, month 3, day 7 gives "Y-03-07".
                            if (Integer.parseInt(o[1].toString()) < 10)
                            {
                                tempDate += "-0" + o[1].toString();
                            }
                            else
                            {
                                tempDate += "-" + o[1].toString();
                            }
                            if (Integer.parseInt(o[2].toString()) < 10)
                            {
                                tempDate += "-0" + o[2].toString();
                            }
                            else
                            {
                                tempDate += "-" + o[2].toString();
                            }
                        }
                        // Because of the daily grouping at most one row matches, so at most one
                        // 'task' entry is appended and task holds its count.
                        if (tempDate.equals(sd.format(date)))
                        {
                            flag_1++;
                            str.append("'task':'");
                            str.append(o[3].toString());
                            str.append("',");
                            task = Integer.parseInt(o[3].toString());
                        }
                    }
                    // Days without a matching row still get an explicit zero, so every object
                    // carries both keys.
                    if (flag_1 == 0)
                    {
                        str.append("'task':'0',");
                    }
                    for (int i = 0; i < list_2.size(); i++)
                    {
                        Object[] o = (Object[]) list_2.get(i);
                        // 处理当查询的月份中无数据存在時
                        if (o[0] == null || o[1] == null || o[0] == null)
                        {
                        }
                        else
                        {
                            tempDate = o[0].toString();
                            if (Integer.parseInt(o[1].toString()) < 10)
                            {
                                tempDate += "-0" + o[1].toString();
                            }
                            else
                            {
                                tempDate += "-" + o[1].toString();
                            }
                            if (Integer.parseInt(o[2].toString()) < 10)
                            {
                                tempDate += "-0" + o[2].toString();
                            }
                            else
                            {
                                tempDate += "-" + o[2].toString();
                            }
                        }
                        if (tempDate.equals(sd.format(date)))
                        {
                            flag_2++;
                            str.append("'meet':'");
                            str.append(o[3].toString());
                            str.append("',");
                            meet = Integer.parseInt(o[3].toString());
                        }
                    }
                    if (flag_2 == 0)
                    {
                        str.append("'meet':'0',");
                    }
                    // count is the sum of the parsed task and meeting counts, written as quoted
                    // text like the other values.
                    str.append("'count':'" + (task + meet) + "'");
                    // Objects are comma-separated and appear newest day first, following the order
                    // of dateSplit.
                    if (n != lists.size() - 1)
                    {
                        str.append("},");
                    }
                    else
                    {
                        str.append("}");
                    }
                }
            }
        }
        str.append("]");
        request.setAttribute("str", str);
        return "matterList";
    }

    /**
     * 业务图像
     */
    public String chartMatter() throws Exception
    {
        // Produces the same per-day task and meeting counts as countMatter, but as three parallel
        // arrays of day labels, task counts and meeting counts for a two-series chart.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        DataService dataService = (DataService) MFormContext
                .getService("DataService");
        String userId = request.getParameter("userId");
        String userName = request.getParameter("userName");
        String type = request.getParameter("type");
        StringBuilder sql_1 = new StringBuilder();
        StringBuilder sql_2 = new StringBuilder();
        StringBuilder legend = new StringBuilder();
        StringBuilder xAxis = new StringBuilder();
        StringBuilder series_1 = new StringBuilder();
        StringBuilder series_2 = new StringBuilder();
        xAxis.append("[");
        series_1.append("[");
        series_2.append("[");
        if (userId != null && !userId.isEmpty())
        {
            sql_1
            .append("select year(STARTED_DATE),month(STARTED_DATE),day(STARTED_DATE),count(TASK_IID) from wf_ins_task where USER_ID = ?"
                    + " and STARTED_DATE > ? and STARTED_DATE < ?"
                    + " group by year(STARTED_DATE),month(STARTED_DATE),day(STARTED_DATE)");
            sql_2
            .append("SELECT year(C_START_TIME),month(C_START_TIME),day(C_START_TIME),COUNT(mo_meeting_app_bo.C_UUID) FROM mo_meeting_app_bo,mo_meeting_security "
                    + "WHERE mo_meeting_security.M_BIZ_ID=mo_meeting_app_bo.C_UUID AND mo_meeting_app_bo.C_USER_ID = ?"
                    + " AND C_START_TIME > ? AND C_END_TIME < ? "
                    + "GROUP BY year(C_START_TIME),month(C_START_TIME),day(C_START_TIME)");
            Object[] params = new Object[2];
            if ("0".equals(type))
            {
                // 本周
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);// 设置为本周星期一
                cal.set(Calendar.HOUR_OF_DAY, 0);// 时
                cal.set(Calendar.MINUTE, 0);// 分
                cal.set(Calendar.SECOND, 0);// 秒
                Timestamp theWeekStart = Timestamp
                .valueOf(sdf.format(cal.getTime()));// 本周开始的日期
                cal.set(Calendar.DAY_OF_WEEK, 1);
                cal.add(Calendar.WEEK_OF_YEAR, 1);
                Timestamp theWeekEnd = Timestamp
                .valueOf(sdf.format(cal.getTime()));// 本周结束的日期
                params[0] = theWeekStart;
                params[1] = theWeekEnd;
            }
            else if ("1".equals(type))
            {
                // 本月
                // 获取本月第一天
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH,
                calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                Timestamp theMonthStart = Timestamp
                .valueOf(sdf.format(calendar.getTime()));// 本月开始的日期
                // 获取本月最后一天
                calendar.set(Calendar.DAY_OF_MONTH,
                calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                Timestamp theMonthEnd = Timestamp
                .valueOf(sdf.format(calendar.getTime()));// 本月结束的日期
                params[0] = theMonthStart;
                params[1] = theMonthEnd;
            }
            else
            {
                String start = request.getParameter("startTime");
                String end = request.getParameter("endTime");
                Timestamp startTime = Timestamp.valueOf(sdf.format(new Date(
                        start)));
                Timestamp endTime = Timestamp.valueOf(sdf.format(new Date(end)));
                params[0] = startTime;
                params[1] = endTime;
            }
            // 用户ID作为绑定参数，其后为时间范围
            Object[] queryParams = new Object[] { userId, params[0], params[1] };
            List list_1 = dataService.querySqlList(sql_1.toString(), queryParams,
            null);
            List list_2 = dataService.querySqlList(sql_2.toString(), queryParams,
            null);
            List<Date> lists = dateSplit((Date) params[0], (Date) params[1]);
            if (!lists.isEmpty())
            {
                for (int n = 0; n < lists.size(); n++)
                {
                    Date date = lists.get(n);
                    int flag_1 = 0;
                    int flag_2 = 0;
                    int task = 0;
                    int meet = 0;
                    String tempDate = "";
                    // Each day's label opens its quote here; the closing quote and separator are
                    // added at the end of the day's loop.
                    xAxis.append("'");
                    xAxis.append(sd.format(date));
                    for (int i = 0; i < list_1.size(); i++)
                    {
                        Object[] o = (Object[]) list_1.get(i);
                        // 处理当查询的月份中无数据存在時
                        if (o[0] == null || o[1] == null || o[0] == null)
                        {
                        }
                        else
                        {
                            tempDate = o[0].toString();
                            if (Integer.parseInt(o[1].toString()) < 10)
                            {
                                tempDate += "-0" + o[1].toString();
                            }
                            else
                            {
                                tempDate += "-" + o[1].toString();
                            }
                            if (Integer.parseInt(o[2].toString()) < 10)
                            {
                                tempDate += "-0" + o[2].toString();
                            }
                            else
                            {
                                tempDate += "-" + o[2].toString();
                            }
                        }
                        if (tempDate.equals(sd.format(date)))
                        {
                            flag_1++;
                            // Counts are written as quoted strings, so a day with 3 tasks
                            // contributes '3' to series_1.
                            series_1.append("'");
                            series_1.append(o[3].toString());
                            task = Integer.parseInt(o[3].toString());
                        }
                    }
                    // A day without a task row gets '0', keeping series_1 the same length as
                    // xAxis.
                    if (flag_1 == 0)
                    {
                        series_1.append("'0");
                    }
                    for (int i = 0; i < list_2.size(); i++)
                    {
                        Object[] o = (Object[]) list_2.get(i);
                        // 处理当查询的月份中无数据存在時
                        if (o[0] == null || o[1] == null || o[0] == null)
                        {
                        }
                        else
                        {
                            tempDate = o[0].toString();
                            if (Integer.parseInt(o[1].toString()) < 10)
                            {
                                tempDate += "-0" + o[1].toString();
                            }
                            else
                            {
                                tempDate += "-" + o[1].toString();
                            }
                            if (Integer.parseInt(o[2].toString()) < 10)
                            {
                                tempDate += "-0" + o[2].toString();
                            }
                            else
                            {
                                tempDate += "-" + o[2].toString();
                            }
                        }
                        if (tempDate.equals(sd.format(date)))
                        {
                            flag_2++;
                            series_2.append("'");
                            series_2.append(o[3].toString());
                            meet = Integer.parseInt(o[3].toString());
                        }
                    }
                    if (flag_2 == 0)
                    {
                        series_2.append("'0");
                    }
                    // Closing quotes and commas are added to all three arrays together. Three days
                    // therefore give ['d3','d2','d1'] with values in the same newest-first order.
                    if (n != lists.size() - 1)
                    {
                        xAxis.append("',");
                        series_1.append("',");
                        series_2.append("',");
                    }
                    else
                    {
                        xAxis.append("'");
                        series_1.append("'");
                        series_2.append("'");
                    }
                }
            }
        }
        xAxis.append("]");
        series_1.append("]");
        series_2.append("]");
        // The legend lists the two series in the order series_1 then series_2.
        legend.append("['任务','会议']");
        request.setAttribute("legend", legend);
        request.setAttribute("xAxis", xAxis);
        request.setAttribute("series_1", series_1);
        request.setAttribute("series_2", series_2);
        return "matterChart";
    }

    /**
     * 转义字符串，使其可放入JavaScript单引号或双引号字符串中
     */
    private static String escapeJsString(String value)
    {
        // A null input is returned as null, and StringBuilder.append writes it as the four letters
        // "null".
        if (value == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char ch = value.charAt(i);
            // Each character is handled on its own, so escaping one never affects the next. Both
            // quote kinds are escaped, so the result fits inside either delimiter.
            switch (ch)
            {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '<':
                case '>':
                case '&':
                case '/':
                case '\u2028':
                case '\u2029':
                    sb.append(String.format("\\u%04x", (int) ch));
                    break;
                default:
                    if (ch < 0x20)
                    {
                        sb.append(String.format("\\u%04x", (int) ch));
                    }
                    else
                    {
                        sb.append(ch);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * 通过两个日期获得日期列表并由大到小排列
     */
    private static List<Date> dateSplit(Date startDate, Date endDate)
    throws Exception
    {
        // The start must be strictly before the end; equal or reversed bounds throw.
        if (!startDate.before(endDate))
        {
            throw new Exception("开始时间应该在结束时间之后");
        }
        Long spi = endDate.getTime() - startDate.getTime();
        // step is the number of whole 24-hour spans in the range, rounded down.
        Long step = spi / (24 * 60 * 60 * 1000);
        List<Date> dateList = new ArrayList<Date>();
        // The list begins with the end date and steps back 24 hours at a time. A 6-day range gives
        // step 6 and seven dates, the last equal to the start. A 6.5-day range gives seven dates,
        // the last half a day after the start. Fixed 24-hour steps shift the clock time across
        // daylight-saving changes.
        dateList.add(endDate);
        for (int i = 1; i <= step; i++)
        {
            dateList.add(new Date(dateList.get(i - 1).getTime() - (24 * 60 * 60
                    * 1000)));
        }
        return dateList;
    }

    /**
     * 日期相减算天、小时、分钟和秒
     */
    public String getTimesub(double between)
    {
        String str = "";
        // Each unit is what remains after subtracting the larger units, truncated toward zero. For
        // 90,061,000 ms: day = 1, hour = 25.02 - 24 → 1, min = 1501.02 - 1440 - 60 → 1, and s = 1.
        // The result is "1天1小时1分", because seconds are shown only when there are no whole days.
        long day = new Double(between / (24 * 3600 * 1000)).longValue();
        long hour = new Double((between / (3600 * 1000)) - day * 24L).longValue();
        long min = new Double(((between / (60 * 1000.0)) - day * 24L * 60L)
                - hour * 60L).longValue();
        long s = new Double(((between / 1000.0) - day * 24L * 60L * 60L)
                - hour * 60L * 60L - min * 60L).longValue();
        // Zero units are left out, so an interval of zero or under one second gives an empty
        // string.
        if (day > 0)
        {
            str += day + "天";
        }
        if (hour > 0)
        {
            str += hour + "小时";
        }
        if (min > 0)
        {
            str += min + "分";
        }
        if (s > 0 && day == 0)
        {
            str += s + "秒";
        }
        return str;
    }
}
