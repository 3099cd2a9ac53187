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
import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PenetrationQueryAction extends BaseAction {

    /**
     * 
     * @Method: chartOverdue
     * @Description: 流程超期统计
     */
    public String chartOverdue() {
        String flowType = request.getParameter("flowType");
        String status = request.getParameter("status");
        String start = request.getParameter("startTime");
        String end = request.getParameter("endTime");
        StringBuilder legend = new StringBuilder();
        StringBuilder name = new StringBuilder();
        StringBuilder series = new StringBuilder();
        series.append("[");
        legend.append("[");
        legend.append("'超期','未超期'");
        if (status != null && start != null && !start.isEmpty() && end != null && !end.isEmpty()) {
            DataService dataService = (DataService) MFormContext.getService("DataService");
            SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                start = sdf.format(sdfp.parse(start.concat("01000000")));
                Calendar calender = Calendar.getInstance();
                calender.setTime(sdfp.parse(end.concat("01000000")));
                // 日期加1月
                calender.add(Calendar.MONTH, 1);
                calender.add(Calendar.MINUTE, -1);
                end = sdf.format(calender.getTime());
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
            Timestamp startTime = Timestamp.valueOf(start);
            Timestamp endTime = Timestamp.valueOf(end);
            StringBuffer sqlOverdue = new StringBuffer();
            StringBuffer sqlNotOverdue = new StringBuffer();
            if ("0".equals(status)) {

                sqlOverdue.append("select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
                if ("0".equals(flowType)) {
                    sqlOverdue.append("C_TYPE='3' ");
                }
                else {
                    sqlOverdue.append("C_TYPE='1' ");
                }
                sqlOverdue.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ((EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < LAST_MODIFIED_DATE) OR (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < now())) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                sqlNotOverdue.append("select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
                if ("0".equals(flowType)) {
                    sqlNotOverdue.append("C_TYPE='3' ");
                }
                else {
                    sqlNotOverdue.append("C_TYPE='1' ");
                }
                sqlNotOverdue.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ((EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE > LAST_MODIFIED_DATE) OR (EXPIRED_DATE IS NULL OR EXPIRED_DATE > now())) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");

                Object[] params = { startTime, endTime };
                Object overdueValue = dataService.querySqlValue(sqlOverdue.toString(), params, null);
                Object notOverdueValue = dataService.querySqlValue(sqlNotOverdue.toString(), params, null);
                series.append("{'value':");
                series.append(overdueValue.toString());
                series.append(",name:'超期'},");
                series.append("{'value':");
                series.append(notOverdueValue.toString());
                series.append(",name:'未超期'}");
            }
            else if ("1".equals(status)) {
                sqlOverdue.append("select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
                if ("0".equals(flowType)) {
                    sqlOverdue.append("C_TYPE='3' ");
                }
                else {
                    sqlOverdue.append("C_TYPE='1' ");
                }
                sqlOverdue.append("AND STATUS='3' AND (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < LAST_MODIFIED_DATE) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                sqlNotOverdue.append("select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
                if ("0".equals(flowType)) {
                    sqlNotOverdue.append("C_TYPE='3' ");
                }
                else {
                    sqlNotOverdue.append("C_TYPE='1' ");
                }
                sqlNotOverdue.append("AND STATUS='3' AND (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE > LAST_MODIFIED_DATE) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                Object[] params = { startTime, endTime };
                Object overdueValue = dataService.querySqlValue(sqlOverdue.toString(), params, null);
                Object notOverdueValue = dataService.querySqlValue(sqlNotOverdue.toString(), params, null);
                series.append("{'value':");
                series.append(overdueValue.toString());
                series.append(",name:'超期'},");
                series.append("{'value':");
                series.append(notOverdueValue.toString());
                series.append(",name:'未超期'}");
            }
            else {
                sqlOverdue.append("select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
                if ("0".equals(flowType)) {
                    sqlOverdue.append("C_TYPE='3' ");
                }
                else {
                    sqlOverdue.append("C_TYPE='1' ");
                }
                sqlOverdue.append("AND (STATUS='2' OR STATUS='1') AND (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < now()) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                sqlNotOverdue.append("select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
                if ("0".equals(flowType)) {
                    sqlNotOverdue.append("C_TYPE='3' ");
                }
                else {
                    sqlNotOverdue.append("C_TYPE='1' ");
                }
                sqlNotOverdue.append("AND (STATUS='2' OR STATUS='1') AND (EXPIRED_DATE IS NULL OR EXPIRED_DATE > now()) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                Object[] params = { startTime, endTime };
                Object overdueValue = dataService.querySqlValue(sqlOverdue.toString(), params, null);
                Object notOverdueValue = dataService.querySqlValue(sqlNotOverdue.toString(), params, null);
                series.append("{'value':");
                series.append(overdueValue.toString());
                series.append(",name:'超期'},");
                series.append("{'value':");
                series.append(notOverdueValue.toString());
                series.append(",name:'未超期'}");
            }

        }
        series.append("]");
        legend.append("]");
        request.setAttribute("legend", legend);
        request.setAttribute("series", series);
        return "overdueChart";
    }

    /***
     * 
     * @Method: countNode
     * @Description: 流程节点时长明细表
     */
    public String countNode() throws IOException {
        int curPageNum = 1;
        int totalPageNum = 0;
        int pageSize = 10;
        Long totalSize = null;
        int start = 1;
        response.setContentType("text/html;charset=utf-8");
        try {
            request.setCharacterEncoding("utf-8");
        }
        catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String dataGridId = request.getParameter("dataGridId");
        String curPageNumStr = request.getParameter("brpageDataGrid001_page");
        String export01 = request.getParameter("QueryField002");
        String pageSizeStr = request.getParameter(dataGridId + "_brpageDataGrid001_dynamic_perpage_count");
        if ("0".equals(pageSizeStr)) {
            pageSizeStr = null;
        }
        if (curPageNumStr != null && curPageNumStr.length() > 0) {
            curPageNum = Integer.parseInt(curPageNumStr.trim());
        }
        if (pageSizeStr != null && pageSizeStr.trim().length() > 0) {
            pageSize = Integer.parseInt(pageSizeStr.trim());
        }
        start = (curPageNum - 1) * pageSize;
        String templet = request.getParameter("templetId");
        String startText = request.getParameter("startTime");
        String end = request.getParameter("endTime");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder str = new StringBuilder();
        str.append("[");
        if (templet != null && !templet.isEmpty()) {
            List list = null;
            DataService dataService = (DataService) MFormContext.getService("DataService");
            Timestamp startTime = Timestamp.valueOf(startText);
            Timestamp endTime = Timestamp.valueOf(end);
            StringBuffer sql = new StringBuffer();
            sql.append("select ACTIVITY_NAME, wf_ins_activity.RECEIVED_DATE, wf_ins_activity.COMPLETED_DATE,mo_flow_biz_info.C_TITLE  from  wf_ins_activity,wf_ins_process,mo_flow_biz_info where wf_ins_activity.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
            sql.append("wf_ins_process.PROCESS_DEF_ID=?  AND  STARTED_DATE > ? AND " +
                    "STARTED_DATE < ? ");
            Object[] params = { templet, startTime, endTime };
            list = dataService.querySqlList(sql.toString(), params, null);
            Page nodePage = new PageVO(list, 0, list.size(), list.size());
            
            String str3 = request.getParameter("DataGrid001_brpageDataGrid001_dynamic_perpage_count");
            curPageNum = nodePage.getCurrentPageNumber();
            totalPageNum = nodePage.getTotalPageNumber();
            pageSize = nodePage.getPageSize();
            totalSize = nodePage.getTotalSize();
            List lists = nodePage.getDataList();
            for (int i = 0; i < lists.size(); i++) {
                Object[] o = (Object[]) lists.get(i);
                str.append("{'name':'");
                str.append(o[0].toString());
                str.append("',");
                str.append("'title':'");
                str.append(o[3].toString());
                str.append("',");
                str.append("'time':'");
                if (o[1] != null && o[2] != null) {
                    str.append(dateSub(o[2].toString(), o[1].toString()));
                }
                else {
                    str.append("-");
                }
                if (i != list.size() - 1) {
                    str.append("'},");
                }
                else {
                    str.append("'}");
                }
            }
        }
        str.append("]");
        StringBuffer resultSB = null;
        if (isAjaxRequest()) { // 点击翻页
            // 写数据
            PrintWriter out = response.getWriter();
            resultSB = new StringBuffer();
            resultSB.append(writeAjaxStart());
            // 写表格
            resultSB.append("Matrix.getMatrixComponentById('").append(escapeJsString(dataGridId)).append("').setData(");
            resultSB.append(str);
            resultSB.append(");");

            // 写头页脚
            resultSB.append("Matrix.fillDataPaginator('brpageDataGrid001',").append(curPageNum).append(",").append(
                    totalPageNum).append(",").append(pageSize).append(",'DataGrid001',").append(totalSize).append(
                    ");");
            resultSB.append("Matrix.fillDataPaginator('blpageDataGrid001',").append(curPageNum).append(",").append(
                    totalPageNum).append(",").append(pageSize).append(",'DataGrid001',").append(totalSize).append(
                    ");");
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
        return "nodeList";
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-') {
                sb.append(c);
            }
            else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * 
     * @Method: chartNode
     * @Description: 流程节点时长统计
     */
    public String chartNode() throws UnsupportedEncodingException, ParseException {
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
            DataService dataService = (DataService) MFormContext.getService("DataService");
            Timestamp startTime = Timestamp.valueOf(start);
            Timestamp endTime = Timestamp.valueOf(end);
            StringBuffer sql = new StringBuffer();
            sql.append("select ACTIVITY_NAME, RECEIVED_DATE, COMPLETED_DATE  from  wf_ins_activity where ");
            sql.append("PROCESS_DEF_ID=?  AND  RECEIVED_DATE> ? AND " +
                    "RECEIVED_DATE < ? ");
            Object[] params = { templet, startTime, endTime };
            list = dataService.querySqlList(sql.toString(), params, null);
            for (int i = 0; i < list.size(); i++) {
                Object[] o = (Object[]) list.get(i);
                if (i != list.size() - 1) {
                    xAxis.append("'");
                    xAxis.append(o[0].toString());
                    xAxis.append("',");
                    if (o[1] != null && o[2] != null) {
                        series.append("'");
                        // processing time in hours
                        series.append((sdf.parse(o[2].toString()).getTime() - sdf.parse(
                                o[1].toString()).getTime()) / 3600000);
                        series.append("',");
                    }
                    else {
                        series.append("'");
                        series.append("0");
                        series.append("',");
                    }
                }
                else {
                    xAxis.append("'");
                    xAxis.append(o[0].toString());
                    xAxis.append("'");
                    if (o[1] != null && o[2] != null) {
                        series.append("'");
                        series.append((sdf.parse(o[2].toString()).getTime() - sdf.parse(
                                o[1].toString()).getTime()) / 3600000);
                        series.append("'");
                    }
                    else {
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

    public String h5CountOverTime() {
        String str = request.getParameter("str");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("rows", str);
        try {
            PrintWriter out = response.getWriter();
            out.write(jsonObject.toString());
            out.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String countOverTime() throws UnsupportedEncodingException {
        String piid = request.getParameter("piid");
        String start = request.getParameter("startTime");
        String end = request.getParameter("endTime");
        String complete = request.getParameter("complete");
        String notFinish = request.getParameter("notFinish");
        String cutout = request.getParameter("cutout");
        String sql_in = "(";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        start = start + " 00:00:00";
        end = end + " 00:00:00";
        StringBuilder str = new StringBuilder();
        str.append("[");
        if (piid != null && !piid.isEmpty()) {
            List list = null;
            DataService dataService = (DataService) MFormContext.getService("DataService");
            Timestamp startTime = Timestamp.valueOf(start);
            Timestamp endTime = Timestamp.valueOf(end);
            StringBuffer sql = new StringBuffer();
            sql.append("select EXECUTOR,ACTIVITY_NAME,STATUS,RECEIVED_DATE,COMPLETED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,WORK_DURATION,EXATTRIBUTEH  from  wf_ins_activity,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
            if ("1".equals(complete)) {
                sql_in += "STATUS='3'";
            }
            if ("1".equals(notFinish)) {
                if ("1".equals(complete)) {
                    sql_in += " OR ";
                }
                sql_in += "STATUS='2'";
            }
            if ("1".equals(cutout)) {
                if ("1".equals(complete) || "1".equals(notFinish)) {
                    sql_in += " OR ";
                }
                sql_in += "STATUS='4'";
            }
            if (!sql_in.endsWith("(")) {
                sql_in += ") AND ";
                sql.append(sql_in);
            }
            sql.append("PROCESS_INS_ID=?  AND  C_START_TIME> ? AND C_START_TIME < ? ");
            Object[] params = { piid, startTime, endTime };
            list = dataService.querySqlList(sql.toString(), params, null);
            String user = "Select USER_NAME from MF_ORG_USER where USER_ID=?";
            for (int i = 0; i < list.size(); i++) {
                Object[] o = (Object[]) list.get(i);
                Object[] id = new Object[1];
                id[0] = o[0].toString();
                String name = (String) dataService.querySqlValue(user, id, null);
                str.append("{'starter':'");
                if (name != null && !name.isEmpty()) {
                    str.append(name);
                }
                str.append("',");

                str.append("'title':'");
                str.append(o[1].toString());
                str.append("',");
                str.append("'stauts':'");
                if ("3".equals(o[2].toString())) {
                    str.append("已办");
                }
                else {
                    str.append("待办");
                }
                str.append("',");
                str.append("'receive':'");
                if (o[3] != null) {
                    String receiveTime = o[3].toString();
                    str.append(receiveTime.substring(0, receiveTime.length() - 5));
                }
                else {
                    str.append("-");
                }
                str.append("',");
                str.append("'complete':'");
                if (o[4] != null) {
                    String completeTime = o[4].toString();
                    str.append(completeTime.substring(0, completeTime.length() - 5));
                }
                else {
                    str.append("-");
                }
                str.append("',");
                str.append("'runTime':'");
                if (o[7] != null) {
                    str.append(dateSub(String.valueOf(Math.round(Double
                            .parseDouble(o[7].toString())))));
                }
                else {
                    str.append("-");
                }
                str.append("',");
                str.append("'term':'");
                if (o[5] != null) {
                    if (Integer.parseInt(o[5].toString()) == 1) {
                        if (o[6] != null) {
                            str.append(o[6] + "小时");
                        }
                    }
                    else if (Integer.parseInt(o[5].toString()) == 2) {
                        if (o[6] != null) {
                            str.append(o[6] + "天");
                        }
                    }
                    else if (Integer.parseInt(o[5].toString()) == 3) {
                        if (o[6] != null) {
                            str.append(o[6] + "月");
                        }
                    }
                }
                str.append("',");
                str.append("'overTime':'");
                if (o[8] != null && !o[8].toString().isEmpty()) {
                    str.append(dateSub(String.valueOf(Math.round(Double
                            .parseDouble(o[8].toString())))));
                }
                else {
                    str.append("-");
                }
                if (i != list.size() - 1) {
                    str.append("'},");
                }
                else {
                    str.append("'}");
                }
            }
        }
        str.append("]");
        request.setAttribute("str", str);
        request.setAttribute("piid", piid);
        request.setAttribute("startTime", start);
        request.setAttribute("endTime", end);
        request.setAttribute("complete", complete);
        request.setAttribute("notFinish", notFinish);
        request.setAttribute("cutout", cutout);
        return "h5PenOverTime";
    }
}
