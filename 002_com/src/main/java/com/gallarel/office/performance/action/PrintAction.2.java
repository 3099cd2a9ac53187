package com.gallarel.office.performance.action;

import com.gallarel.app.api.Page;
import com.gallarel.app.api.model.PageVO;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope gives each lookup its own instance. The methods keep per-call state only in
 * locals and in the inherited request and response fields.
 */
@Controller
@Scope("prototype")
public class PrintAction extends BaseAction {
    // 流程超期率统计图表返回页面
    public String chartOverdue() {
        String flowType = request.getParameter("flowType");// 流程分类
        String status = request.getParameter("status");// 计算条件（未完成、已完成、全部）
        String queryStartTime = request.getParameter("startTime");// 开始时间
        String queryEndTime = request.getParameter("endTime");// 结束时间
        Timestamp startTime = null;
        Timestamp endTime = null;
        StringBuilder legend = new StringBuilder();
        StringBuilder xAxis = new StringBuilder();
        StringBuilder series = new StringBuilder();
        series.append("[");
        legend.append("[");
        legend.append("'超期','未超期'");
        // 状态和时间都满足时，才计算数据
        if (status != null && queryStartTime != null && !queryStartTime.isEmpty() && queryEndTime != null && !queryEndTime.isEmpty()) {
            DataService dataService = (DataService)MFormContext.getService("DataService");
            
            SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // The month parameter is expected as yyyyMM digits. Appending day 01 and 00:00:00
                // gives yyyyMM01000000, the first second of that month. Input of another length
                // shifts digits into the wrong fields.
                queryStartTime = sdf.format(sdfp.parse(queryStartTime.concat("01000000")));
                Calendar calender = Calendar.getInstance();
                // The end bound is the first instant of the month after the end month, minus one
                // minute. That is 23:59:00 on the last day of the end month, and Calendar handles
                // the year rollover after month 12.
                calender.setTime(sdfp.parse(queryEndTime.concat("01000000")));
                calender.add(Calendar.MONTH, 1);
                calender.add(Calendar.MINUTE, -1);
                queryEndTime = sdf.format(calender.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            
            startTime = Timestamp.valueOf(queryStartTime);
            endTime = Timestamp.valueOf(queryEndTime);
            
            StringBuffer overdueSql = new StringBuffer();
            StringBuffer notOverdueSql = new StringBuffer();
            // Status "0" counts STATUS 1, 2 and 3, and "1" counts only STATUS 3. Any other
            // non-null value takes the final branch and counts STATUS 1 and 2.
            if ("0".equals(status)) {//全部
                overdueSql.append("select count(TASK_IID) from  "//超期
                        ).append("wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
                // flowType "0" selects C_TYPE '3'. Any other value, including null, selects C_TYPE
                // '1'.
                if ("0".equals(flowType)) { //流程类型
                    overdueSql.append("C_TYPE='3' ");
                } else {
                    overdueSql.append("C_TYPE='1' ");
                }
                // The Oracle and MySQL conditions are the same except for the current-time
                // function, sysdate versus now(). The database type is compared ignoring case.
                if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) { //数据库类型
                    overdueSql.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ((EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < LAST_MODIFIED_DATE) ").append(
                    "OR (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < sysdate)) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                } else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
                    overdueSql.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ((EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < LAST_MODIFIED_DATE) ").append(
                    "OR (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < now())) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                }
                
                notOverdueSql.append("select count(TASK_IID) from  "//未超期
                        ).append("wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
                if ("0".equals(flowType)) { //流程类型
                    notOverdueSql.append("C_TYPE='3' ");
                } else {
                    notOverdueSql.append("C_TYPE='1' ");
                }
                if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) { //数据库类型
                    notOverdueSql.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ((EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE > LAST_MODIFIED_DATE) ").append(
                    "OR (EXPIRED_DATE IS NULL OR EXPIRED_DATE > sysdate)) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                } else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
                    notOverdueSql.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ((EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE > LAST_MODIFIED_DATE) ").append(
                    "OR (EXPIRED_DATE IS NULL OR EXPIRED_DATE > now())) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                }
                // Parameter order must match the two placeholders: received after startTime, then
                // before endTime.
                Object[] params = new Object[]{startTime, endTime};
                Object overdueValue = dataService.querySqlValue(overdueSql.toString(), params, null);
                Object notOverdueValue = dataService.querySqlValue(notOverdueSql.toString(), params, null);
                // Entries are written in the same order as the legend, overdue first. The count is
                // inserted as a bare number.
                series.append("{'value':").append(overdueValue.toString()).append(",name:'超期'},");
                series.append("{'value':").append(notOverdueValue.toString()).append(",name:'未超期'}");
            } else if ("1".equals(status)) {//已完成
                overdueSql.append("select count(TASK_IID) from  " //超期
                        ).append("wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
                if ("0".equals(flowType)) { //流程类型
                    overdueSql.append("C_TYPE='3' ");
                } else {
                    overdueSql.append("C_TYPE='1' ");
                }
                overdueSql.append("AND STATUS='3' AND (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < LAST_MODIFIED_DATE) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                
                notOverdueSql.append("select count(TASK_IID) from  "//未超期
                        ).append("wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
                if ("0".equals(flowType)) { //流程类型
                    notOverdueSql.append("C_TYPE='3' ");
                } else {
                    notOverdueSql.append("C_TYPE='1' ");
                }
                notOverdueSql.append("AND STATUS='3' AND (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE > LAST_MODIFIED_DATE) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                Object[] params = new Object[]{startTime, endTime};
                Object overdueValue = dataService.querySqlValue(overdueSql.toString(), params, null);
                Object notOverdueValue = dataService.querySqlValue(notOverdueSql.toString(), params, null);
                series.append("{'value':").append(overdueValue.toString()).append(",name:'超期'},");
                series.append("{'value':").append(notOverdueValue.toString()).append(",name:'未超期'}");
            } else {//未完成
                overdueSql.append("select count(TASK_IID) from  " //超期
                        ).append("wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
                if ("0".equals(flowType)) { //流程类型
                    overdueSql.append("C_TYPE='3' ");
                } else {
                    overdueSql.append("C_TYPE='1' ");
                }
                if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) { //数据库类型
                    overdueSql.append("AND (STATUS='2' OR STATUS='1') AND (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < sysdate) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                } else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
                    overdueSql.append("AND (STATUS='2' OR STATUS='1') AND (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < now()) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                }
                
                notOverdueSql.append("select count(TASK_IID) from  "//未超期
                        ).append("wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
                if ("0".equals(flowType)) { //流程类型
                    notOverdueSql.append("C_TYPE='3' ");
                } else {
                    notOverdueSql.append("C_TYPE='1' ");
                }
                if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) { //数据库类型
                    notOverdueSql.append("AND (STATUS='2' OR STATUS='1') AND (EXPIRED_DATE IS NULL OR EXPIRED_DATE > sysdate) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                } else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
                    notOverdueSql.append("AND (STATUS='2' OR STATUS='1') AND (EXPIRED_DATE IS NULL OR EXPIRED_DATE > now()) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                }
                Object[] params = new Object[]{startTime, endTime};
                Object overdueValue = dataService.querySqlValue(overdueSql.toString(), params, null);
                Object notOverdueValue = dataService.querySqlValue(notOverdueSql.toString(), params, null);
                series.append("{'value':").append(overdueValue.toString()).append(",name:'超期'},");
                series.append("{'value':").append(notOverdueValue.toString()).append(",name:'未超期'}");
            }
            
        }
        series.append("]");
        legend.append("]");
        request.setAttribute("legend", legend);
        request.setAttribute("series", series);
        return "overdueChart";
    }
    
    // 节点平均拖延时长页面查询
    public String countNode() throws IOException {
        Timestamp startTime = null;
        Timestamp endTime = null;
        int curPageNum = 1;
        int totalPageNum = 0;
        int pageSize = 10;
        Long totalSize = null;
        int start = 1;
        response.setContentType("text/html;charset=utf-8");
        try {
            // The encoding is set before the parameters below are read, since it applies only to
            // parameters not yet decoded.
            request.setCharacterEncoding("utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String dataGridId = request.getParameter("dataGridId");
        String curPageNumStr = request.getParameter("brpageDataGrid001_page");
        String totalPageNumStr = request.getParameter("QueryField002");
        String pageSizeStr = request.getParameter(dataGridId + "_brpageDataGrid001_dynamic_perpage_count");
        // A per-page count of "0" is treated as absent, so the default of 10 is kept.
        if ("0".equals(pageSizeStr)) {
            pageSizeStr = null;
        }
        if (curPageNumStr != null && curPageNumStr.length() > 0) {
            // Non-numeric page values throw NumberFormatException. The page number is not
            // range-checked here.
            curPageNum = Integer.parseInt(curPageNumStr.trim());
        }
        if (pageSizeStr != null && pageSizeStr.trim().length() > 0) {
            pageSize = Integer.parseInt(pageSizeStr.trim());
        }
        // This is the zero-based row offset for the page: page 3 with size 10 gives 20. It
        // replaces the initial value 1, so page 1 starts at 0.
        start = (curPageNum - 1) * pageSize;
        String templet = request.getParameter("templetId");
        String start_text = request.getParameter("startTime");
        String end_text = request.getParameter("endTime");
        
        // Both bounds are midnight at the start of the given day. The text must be yyyy-mm-dd or
        // Timestamp.valueOf throws IllegalArgumentException. An empty or absent value leaves the
        // bound null.
        if (start_text != null && !start_text.equals("")) {
            start_text = start_text + " 00:00:00";
            startTime = Timestamp.valueOf(start_text);
        }
        if (end_text != null && !end_text.equals("")) {
            end_text = end_text + " 00:00:00";
            endTime = Timestamp.valueOf(end_text);
        }
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        StringBuilder str = new StringBuilder();
        str.append("[");
        if (templet != null && !templet.isEmpty()) {
            List list = null;
            DataService dataService = (DataService)MFormContext.getService("DataService");
            StringBuffer sql = new StringBuffer();
            StringBuffer sql_all = new StringBuffer();
            sql_all.append("select ACTIVITY_NAME,WORK_DURATION,mo_flow_biz_info.C_TITLE  from  ").append(//平均
                    "wf_ins_activity,mo_flow_biz_info where wf_ins_activity.PROCESS_INS_ID=C_PIID AND ");
            sql_all.append("C_PLATE_ID=?  AND  C_START_TIME > ? AND C_START_TIME < ?");
            Object[] params = new Object[]{templet, startTime, endTime};
            
            list = dataService.querySqlList(sql_all.toString(), params, null);
            //获取分页数目
            List allData=dataService.querySqlList(sql_all.toString(), params, null);
            
            // PageVO gets the full result, the zero-based offset, the page size and the total row
            // count. The rows for the current page come from getDataList below.
            Page nodePage = new PageVO(list, start, pageSize, allData.size());
            String QueryField = request.getParameter("DataGrid001" + "_brpageDataGrid001_dynamic_perpage_count");
            curPageNum = nodePage.getCurrentPageNumber();
            if(list!=null){
                totalPageNum = nodePage.getTotalPageNumber();
            }else{
                totalPageNum = 1;
            }
           
            pageSize = nodePage.getPageSize();
            totalSize = nodePage.getTotalSize();
            List lists = nodePage.getDataList();//分页的实际内容
            
            for (int i = 0; i < lists.size(); i++) {
                Object[] o = (Object[])lists.get(i);
                // Column order follows the select list: 0 ACTIVITY_NAME, 1 WORK_DURATION, 2
                // C_TITLE. Text is escaped because it lands inside single-quoted literals.
                str.append("{'name':'").append(jsEscape(o[0].toString())).append("',");
                str.append("'title':'").append(jsEscape(o[2].toString())).append("',");
                str.append("'time':'");
                if (o[1] != null) {
                    str.append(dateSub(o[1].toString()));
                } else {
                    str.append("-");
                }
                if (i != list.size() - 1) {
                    str.append("'},");
                } else {
                    str.append("'}");
                }
            }
        }
        str.append("]");
        StringBuffer resultSB = null;
        
        
        // The Ajax path writes a script straight to the response and returns null, so no view is
        // rendered. The grid data and both paginators get the same page numbers. Without a
        // templetId, totalSize stays null and is written as null.
        if (this.isAjaxRequest()) {
            PrintWriter out = response.getWriter();
            resultSB = new StringBuffer();
            resultSB.append(writeAjaxStart());
            // dataGridId comes from the request and is placed in a quoted JavaScript string, hence
            // the escaping.
            resultSB.append("Matrix.getMatrixComponentById('").append(jsEscape(dataGridId)).append("').setData(");
            resultSB.append(str);
            resultSB.append(");");
            resultSB.append("Matrix.fillDataPaginator("
                    + "'brpageDataGrid001'," + curPageNum + "," + totalPageNum + ","
                    + pageSize + ",'DataGrid001'," + totalSize + ");");
            resultSB.append("Matrix.fillDataPaginator("
                    + "'blpageDataGrid001'," + curPageNum + "," + totalPageNum + ","
                    + pageSize + ",'DataGrid001'," + totalSize + ");");
            resultSB.append(writeAjaxEnd());
            out.write(resultSB.toString());
            request.setAttribute("curPageNum", curPageNum);
            request.setAttribute("totalPageNum", totalPageNum);
            request.setAttribute("pageSize", pageSize);
            request.setAttribute("totalSize", totalSize);
            return null;
        }
        request.setAttribute("str", str);
        request.setAttribute("curPageNum", curPageNum);
        request.setAttribute("totalPageNum", totalPageNum);
        request.setAttribute("pageSize", pageSize);
        request.setAttribute("totalSize", totalSize);
        
        return "nodePrint";
    }
    
    // 节点平均拖延时长统计图
    public String chartNode() throws UnsupportedEncodingException,
            ParseException {
        String templet = request.getParameter("templetId");
        String start = request.getParameter("startTime");
        String end = request.getParameter("endTime");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        StringBuilder legend = new StringBuilder();
        StringBuilder xAxis = new StringBuilder();
        StringBuilder series = new StringBuilder();
        series.append("[");
        xAxis.append("[");
        legend.append("[");
        legend.append("'平均处理时间'");
        if (templet != null && !templet.isEmpty()) {
            List list = null;
            DataService dataService = (DataService)MFormContext.getService("DataService");
            // Unlike the other methods, these bounds are parsed by the deprecated Date(String)
            // constructor, and formatting through sdf drops the milliseconds. A null or
            // unparseable value throws IllegalArgumentException.
            Timestamp startTime = Timestamp.valueOf(sdf.format(new Date(start)));
            Timestamp endTime = Timestamp.valueOf(sdf.format(new Date(end)));
            StringBuffer sql = new StringBuffer();
            // The query gives one point per activity row, filtered by PROCESS_DEF_ID. Rows are not
            // aggregated.
            sql.append("select ACTIVITY_NAME, RECEIVED_DATE, COMPLETED_DATE  from  ").append(
                    "wf_ins_activity where ");
            sql.append("PROCESS_DEF_ID=?  AND  RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
            Object[] params = new Object[]{templet, startTime, endTime};
            list = dataService.querySqlList(sql.toString(), params, null);
            
            // xAxis and series get exactly one entry per row, so the two arrays stay the same
            // length. Rows missing either timestamp plot "0".
            for (int i = 0; i < list.size(); i++) {
                Object[] o = (Object[])list.get(i);
                if (i != list.size() - 1) {
                    xAxis.append("'");
                    xAxis.append(jsEscape(o[0].toString()));
                    xAxis.append("',");
                    if (o[1] != null && o[2] != null) {
                        series.append("'");
                        // Hours per row are (completed - received) in milliseconds divided by
                        // 3,600,000 with integer division, so 5,400,000 ms (1.5 h) plots as 1.
                        // SimpleDateFormat.parse reads only the leading "yyyy-MM-dd HH:mm:ss"
                        // part, so a trailing fraction such as ".0" in the value's text is
                        // ignored.
                        series.append((sdf.parse(o[2].toString()).getTime() - sdf.parse(o[1].toString()).getTime()) /  (1000 * 60 * 60));
                        series.append("',");
                    } else {
                        series.append("'");
                        series.append("0");
                        series.append("',");
                    }
                } else {
                    xAxis.append("'");
                    xAxis.append(jsEscape(o[0].toString()));
                    xAxis.append("'");
                    if (o[1] != null && o[2] != null) {
                        series.append("'");
                        // Same hour computation as the other branch. Only the trailing comma
                        // differs, so the last array element has none.
                        series.append((sdf.parse(o[2].toString()).getTime() - sdf.parse(o[1].toString()).getTime()) /  (1000 * 60 * 60));
                        series.append("'");
                    } else {
                        series.append("'");
                        series.append("0");
                        series.append("'");
                    }
                }
            }
        }
        series.append("]");
        xAxis.append("]");
        legend.append("]");
        request.setAttribute("legend", legend);
        request.setAttribute("xAxis", xAxis);
        request.setAttribute("series", series);
        return "nodeChart";
    }
    
    // 超期流程查询
    @SuppressWarnings("unchecked")
    public String countOverTime() throws UnsupportedEncodingException {
        Timestamp startTime = null;
        Timestamp endTime = null;
        String templet = request.getParameter("templetId");
        String start = request.getParameter("startTime");
        String end = request.getParameter("endTime");
        String complete = request.getParameter("complete");
        String notFinish = request.getParameter("notFinish");
        String cutout = request.getParameter("cutout");
        // Each flag must be exactly "1" to add its status, e.g. complete and cutout give
        // "(STATUS='3' OR STATUS='4') AND ". With no flag set the string stays "(" and no status
        // filter is added, so all statuses are returned.
        String sql_in = "(";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        // The same midnight bounds and format rule as in countNode apply here.
        if (start != null && !start.equals("")) {
            start = start + " 00:00:00";
            startTime = Timestamp.valueOf(start);
        }
        if (end != null && !end.equals("")) {
            end = end + " 00:00:00";
            endTime = Timestamp.valueOf(end);
        }
        
        StringBuilder str = new StringBuilder();
        str.append("[");
        if (templet != null && !templet.isEmpty()) {
            
            List list = null;
            DataService dataService = (DataService)MFormContext.getService("DataService");
            StringBuffer sql = new StringBuffer();
            sql.append("select C_TITLE,STARTED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,").append(
                    "C_WORK_DURATION,C_OVER_DURATION,C_PIID  from  ").append(
                    "wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
            if ("1".equals(complete)) {
                sql_in = sql_in + "STATUS='3'";
            }
            if ("1".equals(notFinish)) {
                if ("1".equals(complete)) {
                    sql_in = sql_in + " OR ";
                }
                sql_in = sql_in + "STATUS='2'";
            }
            if ("1".equals(cutout)) {
                if ("1".equals(complete) || "1".equals(notFinish)) {
                    sql_in = sql_in + " OR ";
                }
                sql_in = sql_in + "STATUS='4'";
            }
            if (!sql_in.endsWith("(")) {
                sql_in = sql_in + ") AND ";
                sql.append(sql_in);
            }
            // Newest processes come first.
            sql.append("C_PLATE_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? order by STARTED_DATE desc  ");
            Object[] params = new Object[]{templet, startTime, endTime};
            
            list = dataService.querySqlList(sql.toString(), params, null);
            for (int i = 0; i < list.size(); i++) {
                
                Object[] o = (Object[])list.get(i);
                str.append("{'title':'").append(jsEscape(o[0].toString())).append("',");
                str.append("'runTime':'");
                
                // Column order follows the select list: 4 C_WORK_DURATION, 5 C_OVER_DURATION. A
                // null duration shows "-".
                if (o[4] != null) {
                    str.append(dateSub(o[4].toString()));
                } else {
                    str.append("-");
                }
                str.append("',");
                str.append("'overTime':'");
                if (o[5] != null) {
                    str.append(dateSub(o[5].toString()));
                } else {
                    str.append("-");
                }
                str.append("',");
                str.append("'term':'");
                
                if (o[2] != null) {
                    // C_DEADLINE_TYPE 1, 2 and 3 give hours, days and months. Any other number, or
                    // a null C_DEADLINE_VALUE, leaves the term empty, while a null type writes
                    // "-". A non-numeric type throws NumberFormatException.
                    if (Integer.parseInt(o[2].toString()) == 1) {
                        if (o[3] != null) {
                            str.append(o[3] + "小时");
                        }
                    } else if (Integer.parseInt(o[2].toString()) == 2) {
                        if (o[3] != null) {
                            str.append(o[3] + "天");
                        }
                    } else if (Integer.parseInt(o[2].toString()) == 3) {
                        if (o[3] != null) {
                            str.append(o[3] + "月");
                        }
                    }
                } else {
                    str.append("-");
                }
                str.append("',");
                str.append("'piid':'");
                // String.valueOf writes a null C_PIID as "null" rather than throwing.
                str.append(jsEscape(String.valueOf(o[6])));
                if (i != list.size() - 1) {
                    str.append("'},");
                } else {
                    str.append("'}");
                }
            }
        }
        str.append("]");
        request.setAttribute("str", str);
        
        return "overTimePrint";
    }
    
    // 转义后可放入JavaScript字符串字面量
    private static String jsEscape(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
                    || c == '&' || c == '/' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    
    
}
