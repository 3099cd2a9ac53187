/*
 * Four scheduled jobs share one pattern: each asks getStartDate whether today is a working day,
 * and if not, writes a fixed success row with a reason into its own log table and into mb_log,
 * then stops. On a working day it builds a yyyy-MM-dd date window, looks up the template id for
 * its pdid through getPorcessMBizIdByCode, calls the matching RsspService method and logs the
 * array it returns. That String[9] is the shared row format: entry 0 is the pdid, entries 1 to 8
 * are ready-made SQL literal text, and entries 7 and 8 also feed mb_log.
 */
package com.quaralin.oa.quartz;

import com.quaralin.oa.service.RsspService;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 定时器调用(接口调用系统，使用此service)
 */
public class RsspTask {

    /**
     * Resolved once when the class is initialised, then shared by every instance and call.
     */
    private static RsspService rsspService = (RsspService) MFormContext.getService("rsspService");

    public void rsspContRenewal() throws Exception {
        String pdid = "ldhetxqyx";
        String roleId = "4028849f5a873af2015a8763a56d006e";
        String[] param;
        // A null start date means today is a holiday, or a weekend day not listed as a special
        // working day; the real window start is computed further down.
        String startDate = getStartDate(new Date());
        String endDate = null;
        if (startDate == null) {//当前为节假日或者普通周末
            // Entries 1 to 6 hold the SQL keyword null, and entries 7 and 8 carry their own single
            // quotes, because the insert methods append them unquoted.
            param = new String[9];
            param[0] = pdid;
            param[1] = "null";
            param[2] = "null";
            param[3] = "null";
            param[4] = "null";
            param[5] = "null";
            param[6] = "null";
            param[7] = "'成功'";
            param[8] = "'当前为节假日、特殊工作日或者普通周末'";
            // Entry 8 carries the reason text into the detail column.
            insertXqyxbLog(param);
            insertMbLog("rsspContRenewal", param);
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(new Date()); //当前日期
        // The window is one day wide and two months ahead: for today D, startDate is D+60 and
        // endDate is D+61, with no working-day adjustment.
        c.add(Calendar.DATE, 60);
        startDate = sdf.format(c.getTime());
        c.add(Calendar.DATE, 1);
        endDate = sdf.format(c.getTime());
        // The service returns the row to log, or null, in which case nothing is written.
        param = rsspService.rsspContRenewal(pdid, getPorcessMBizIdByCode(pdid), roleId, startDate, endDate);
        if (param != null) {
            // Entry 0 becomes the pdid and entries 2 to 6 become SQL null; entries 1, 7 and 8 keep
            // the service's values, so they must already be valid SQL literals.
            param[0] = pdid;
            param[2] = "null";
            param[3] = "null";
            param[4] = "null";
            param[5] = "null";
            param[6] = "null";
            insertXqyxbLog(param);
            insertMbLog("rsspContRenewal", param);
        }
    }

    public void rsspThird() throws Exception {
        String pdid = "syqkhdsc";
        String roleId = "4028849f5a873af2015a8763a56d006e";
        String[] param;
        String startDate = getStartDate(new Date());
        String endDate = null;
        if (startDate == null) {//当前为节假日或者普通周末
            // Same non-working-day row as in rsspContRenewal, written to mb_syqkhgzblog instead.
            param = new String[9];
            param[0] = pdid;
            param[1] = "null";
            param[2] = "null";
            param[3] = "null";
            param[4] = "null";
            param[5] = "null";
            param[6] = "null";
            param[7] = "'成功'";
            param[8] = "'当前为节假日、特殊工作日或者普通周末'";
            insertSyqkhgzbLog(param);
            insertMbLog("rsspThird", param);
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(new Date()); //当前日期
        c.add(Calendar.DATE, 1);
        startDate = sdf.format(c.getTime());
        c.add(Calendar.DATE, 6);
        endDate = getEndDate(c.getTime());//当前 + 7
        c.add(Calendar.DATE, 1);
        // The window passed to the service runs from D+1 to D+8 for today D, a plain calendar day
        // count.
        endDate = sdf.format(c.getTime());//当前 + 8
        param = rsspService.rsspThird(pdid, getPorcessMBizIdByCode(pdid), roleId, startDate, endDate);
        if (param != null) {
            // Entries are handled as in rsspContRenewal, and the row goes to mb_syqkhgzblog.
            param[0] = pdid;
            param[2] = "null";
            param[3] = "null";
            param[4] = "null";
            param[5] = "null";
            param[6] = "null";
            insertSyqkhgzbLog(param);
            insertMbLog("rsspThird", param);
        }
    }

    public void rsspSecond() throws Exception {
        String pdid = "syqkhdec";
        String roleId = "4028849f5a873af2015a8763a56d006e";
        String[] param;
        String startDate = getStartDate(new Date());
        String endDate = null;
        if (startDate == null) {//当前为节假日或者普通周末
            // Non-working-day row, logged to mb_syqkhblog.
            param = new String[9];
            param[0] = pdid;
            param[1] = "null";
            param[2] = "null";
            param[3] = "null";
            param[4] = "null";
            param[5] = "null";
            param[6] = "null";
            param[7] = "'成功'";
            param[8] = "'当前为节假日、特殊工作日或者普通周末'";
            insertSyqkhbLog(param);
            insertMbLog("rsspSecond", param);
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(new Date()); //当前日期
        c.add(Calendar.DATE, 1);
        startDate = sdf.format(c.getTime());
        // Example: if today is a Friday and the weekend holds no holiday or special working day,
        // startDate is Saturday, getEndDate moves on to Monday, and endDate becomes Tuesday.
        endDate = getEndDate(c.getTime());//当前 + 1 起的第一个工作日
        // Parsing the string back sets the calendar to midnight of that working day before one day
        // is added.
        c.setTime(sdf.parse(endDate));
        c.add(Calendar.DATE, 1);
        endDate = sdf.format(c.getTime());//该工作日的下一天
        param = rsspService.rsspSecond(pdid, getPorcessMBizIdByCode(pdid), roleId, startDate, endDate);
        if (param != null) {
            param[0] = pdid;
            param[2] = "null";
            param[3] = "null";
            param[4] = "null";
            param[5] = "null";
            param[6] = "null";
            insertSyqkhbLog(param);
            insertMbLog("rsspSecond", param);
        }
    }

    public void rsspFirst() throws Exception {
        String pdid = "sykhdyc";
        String roleId = "4028849f5a873af2015a8763a56d006e";
        String[] param;
        String startDate = getStartDate(new Date());
        String endDate = null;
        if (startDate == null) {//当前为节假日或者普通周末
            // Non-working-day row, logged to mb_syqgzblog.
            param = new String[9];
            param[0] = pdid;
            param[1] = "null";
            param[2] = "null";
            param[3] = "null";
            param[4] = "null";
            param[5] = "null";
            param[6] = "null";
            param[7] = "'成功'";
            param[8] = "'当前为节假日、特殊工作日或者普通周末'";
            insertSyqgzbLog(param);
            insertMbLog("rsspFirst", param);
            return;
        }
        // Same window rule as rsspSecond: from tomorrow up to the day after the first working day
        // from tomorrow on.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(new Date()); //当前日期
        c.add(Calendar.DATE, 1);
        startDate = sdf.format(c.getTime());
        endDate = getEndDate(c.getTime());//当前 + 1 起的第一个工作日
        c.setTime(sdf.parse(endDate));
        c.add(Calendar.DATE, 1);
        endDate = sdf.format(c.getTime());//该工作日的下一天

        param = rsspService.rsspFirst(pdid, getPorcessMBizIdByCode(pdid), roleId, startDate, endDate);
        if (param != null) {
            param[0] = pdid;
            param[2] = "null";
            param[3] = "null";
            param[4] = "null";
            param[5] = "null";
            param[6] = "null";
            insertSyqgzbLog(param);
            insertMbLog("rsspFirst", param);
        }
    }

    public void insertSyqgzbLog(String[] param) {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        Timestamp nowTime = new Timestamp(System.currentTimeMillis());
        StringBuffer sql = new StringBuffer();
        // No column list is given, so the eleven values must match the table's column order:
        // generated id, pdid, entries 1 to 8, then the current timestamp.
        sql.append("insert into mb_syqgzblog values(");
        sql.append("'" + UUID.randomUUID().toString() + "',");
        sql.append("'" + param[0] + "',");//pdid
        // Entries 1 to 8 are concatenated without quotes, so each must already be a SQL literal
        // such as null or a quoted string.
        sql.append("" + param[1] + ",");
        sql.append("" + param[2] + ",");
        sql.append("" + param[3] + ",");
        sql.append("" + param[4] + ",");
        sql.append("" + param[5] + ",");
        sql.append("" + param[6] + ",");
        sql.append("" + param[7] + ",");
        sql.append("" + param[8] + ",");
        sql.append("'" + nowTime + "'");
        sql.append(")");
        dataService.executeSql(sql.toString(), null, null);
    }

    public void insertSyqkhbLog(String[] param) {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        Timestamp nowTime = new Timestamp(System.currentTimeMillis());
        StringBuffer sql = new StringBuffer();
        // Same eleven-value row as insertSyqgzbLog, inserted into mb_syqkhblog.
        sql.append("insert into mb_syqkhblog values(");
        sql.append("'" + UUID.randomUUID().toString() + "',");
        sql.append("'" + param[0] + "',");//pdid
        sql.append("" + param[1] + ",");
        sql.append("" + param[2] + ",");
        sql.append("" + param[3] + ",");
        sql.append("" + param[4] + ",");
        sql.append("" + param[5] + ",");
        sql.append("" + param[6] + ",");
        sql.append("" + param[7] + ",");
        sql.append("" + param[8] + ",");
        sql.append("'" + nowTime + "'");
        sql.append(")");
        dataService.executeSql(sql.toString(), null, null);
    }

    public void insertSyqkhgzbLog(String[] param) {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        Timestamp nowTime = new Timestamp(System.currentTimeMillis());
        StringBuffer sql = new StringBuffer();
        // Same eleven-value row as insertSyqgzbLog, inserted into mb_syqkhgzblog.
        sql.append("insert into mb_syqkhgzblog values(");
        sql.append("'" + UUID.randomUUID().toString() + "',");
        sql.append("'" + param[0] + "',");//pdid
        sql.append("" + param[1] + ",");
        sql.append("" + param[2] + ",");
        sql.append("" + param[3] + ",");
        sql.append("" + param[4] + ",");
        sql.append("" + param[5] + ",");
        sql.append("" + param[6] + ",");
        sql.append("" + param[7] + ",");
        sql.append("" + param[8] + ",");
        sql.append("'" + nowTime + "'");
        sql.append(")");
        dataService.executeSql(sql.toString(), null, null);
    }

    public void insertXqyxbLog(String[] param) {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        Timestamp nowTime = new Timestamp(System.currentTimeMillis());
        StringBuffer sql = new StringBuffer();
        // Same eleven-value row as insertSyqgzbLog, inserted into mb_xqyxblog.
        sql.append("insert into mb_xqyxblog values(");
        sql.append("'" + UUID.randomUUID().toString() + "',");
        sql.append("'" + param[0] + "',");//pdid
        sql.append("" + param[1] + ",");
        sql.append("" + param[2] + ",");
        sql.append("" + param[3] + ",");
        sql.append("" + param[4] + ",");
        sql.append("" + param[5] + ",");
        sql.append("" + param[6] + ",");
        sql.append("" + param[7] + ",");
        sql.append("" + param[8] + ",");
        sql.append("'" + nowTime + "'");
        sql.append(")");
        dataService.executeSql(sql.toString(), null, null);
    }

    /**
     * Writes the summary row for all four jobs; each job writes the same param array to its own
     * table first.
     */
    public void insertMbLog(String method, String[] param) {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        Timestamp nowTime = new Timestamp(System.currentTimeMillis());
        StringBuffer sql = new StringBuffer();
        // Six values in table column order: generated id, job method name, a fixed service label,
        // then entries 7 and 8 unquoted as the status and detail literals.
        sql.append("insert into mb_log values(");
        sql.append("'" + UUID.randomUUID().toString() + "',");
        sql.append("'" + method + "',");
        sql.append("'RsspServiceImpl',");
        sql.append("" + param[7] + ",");
        sql.append("" + param[8] + ",");
        sql.append("'" + nowTime + "'");
        sql.append(")");
        dataService.executeSql(sql.toString(), null, null);
    }


    /**
     * @param today
     * @return 返回开始日期,若当前为节假日或者普通周末,返回null
     */
    public String getStartDate(Date today) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The date becomes the int of its yyyyMMdd digits and is compared as quoted text with
        // from_date, to_date and busydate, which suits values kept in that same eight-digit form.
        int todayToInt = Integer.valueOf(sdf.format(today).replace("-", ""));
        DataService dataService = (DataService) MFormContext.getService("DataService");
        //节假日
        String sql = "select from_date,to_date from wf_holiday_range where '" + todayToInt + "' <= to_date and '"
                + todayToInt + "' >= from_date order by from_date";
        List list = dataService.querySqlList(sql, null, null);
        // Holiday ranges are checked first, so a date inside a range is non-working even if it is
        // also listed as a special working day.
        if (list != null && list.size() > 0) {//在节假日内
            return null;
        }
        //特殊工作日内
        String sql1 = "select busydate from wf_busycalendardate where '" + todayToInt + "' = busydate";
        List list1 = dataService.querySqlList(sql1, null, null);
        // A special working day wins over the weekend test, so a listed Saturday or Sunday returns
        // its date.
        if (list1 != null && list1.size() > 0) {//在特殊工作日内
            return sdf.format(today);
        }
        //普通周末
        Calendar c = Calendar.getInstance();
        c.setTime(today);
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return null;
        }
        return sdf.format(today);
    }

    /**
     * @param date
     * @return 从date起(含date)的第一个工作日
     */
    public String getEndDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Classifies days the same way as getStartDate, but moves on to the next day instead of
        // returning null.
        int todayToInt = Integer.valueOf(sdf.format(date).replace("-", ""));
        DataService dataService = (DataService) MFormContext.getService("DataService");
        //节假日
        String sql = "select from_date,to_date from wf_holiday_range where '" + todayToInt + "' <= to_date and '"
                + todayToInt + "' >= from_date order by from_date";
        List list = dataService.querySqlList(sql, null, null);
        // On a holiday it recurses with the next day, so each skipped day adds one level of
        // recursion.
        if (list != null && list.size() > 0) {//在节假日内
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.DATE, 1);
            return this.getEndDate(c.getTime());
        }
        //特殊工作日内
        String sql1 = "select busydate from wf_busycalendardate where '" + todayToInt + "' = busydate";
        List list1 = dataService.querySqlList(sql1, null, null);
        if (list1 != null && list1.size() > 0) {//在特殊工作日内
            return sdf.format(date);
        }
        //普通周末
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Unlisted weekend days are skipped the same way; for example, a Saturday with no entries
        // returns the following Monday unless that Monday is a holiday.
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            c.add(Calendar.DATE, 1);
            return this.getEndDate(c.getTime());
        }
        return sdf.format(date);
    }

    /**
     * Returns c_uuid of the first mo_doc_template row whose C_flow_UUID equals the pdid; with no
     * match, get(0) throws, and the calling job stops before it calls the service or writes a log.
     */
    public String getPorcessMBizIdByCode(String pdid) {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        String sql = "select c_uuid from mo_doc_template where C_flow_UUID='" + pdid + "'";
        List list = dataService.querySqlList(sql, null, null);
        return (String) list.get(0);
    }
}
