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
import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class StatisticsAction extends BaseAction {

    public String h5CountNode() {
        String str = request.getParameter("str");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("rows", str);
        try {
            PrintWriter out = response.getWriter();
            out.write(jsonObject.toString());
            out.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return null;
    }


    public String countNode() throws IOException {
        Timestamp startTime = null;
        Timestamp endTime = null;
        int curPageNum = 1;
        int totalPageNum = 0;
        int pageSize = 10;
        Long totalSize = null;
        int start = 1;
        response.setContentType("text/html;charset=utf-8");
        // 设定接收的字符编码
        try {
            request.setCharacterEncoding("utf-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        String dataGridId = request.getParameter("dataGridId");
        String curPageNumStr = request.getParameter("brpageDataGrid001_page");
        request.getParameter("QueryField002");
        String pageSizeStr = request.getParameter(dataGridId + "_" + "brpageDataGrid001" + "_dynamic_perpage_count");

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
        String start1 = request.getParameter("startTime");
        String end = request.getParameter("endTime");
        if (start1 != null && !start1.equals("")) {
            start1 = start1 + " 00:00:00";
        } else {
            start1 = "1800-01-01 00:00:00";
        }
        startTime = Timestamp.valueOf(start1);

        if (end != null && !end.equals("")) {
            end = end + " 00:00:00";
        } else {
            end = "4000-01-01 00:00:00";
        }
        endTime = Timestamp.valueOf(end);
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder str1 = new StringBuilder();
        str1.append("[");

        if (templet != null && !templet.isEmpty()) {
            List<?> list = null;
            DataService dataService = (DataService) MFormContext.getService("DataService");
            StringBuffer sqlPage = new StringBuffer();
            StringBuffer sqlAll = new StringBuffer();
            sqlPage.append("select ACTIVITY_NAME,WORK_DURATION,mo_flow_biz_info.C_TITLE "
                    + " from  wf_ins_activity,mo_flow_biz_info where wf_ins_activity.PROCESS_INS_ID=C_PIID AND ");
            sqlPage.append("C_PLATE_ID=? "
                    + " AND  C_START_TIME > ? AND C_START_TIME < ? ");
            sqlAll.append("select ACTIVITY_NAME,WORK_DURATION,mo_flow_biz_info.C_TITLE "
                    + " from  wf_ins_activity,mo_flow_biz_info where wf_ins_activity.PROCESS_INS_ID=C_PIID AND ");
            sqlAll.append("C_PLATE_ID=? "
                    + " AND  C_START_TIME > ? AND C_START_TIME < ?");
            Object[] params = new Object[3];
            params[0] = templet;
            params[1] = startTime;
            params[2] = endTime;

            list = dataService.querySqlList(sqlPage.toString(), params, null);

            //用于获取分页所需size
            List allData = dataService.querySqlList(sqlAll.toString(), params, null);

            Page page = new PageVO(list, start, pageSize, allData.size());
            request.getParameter("DataGrid001_brpageDataGrid001_dynamic_perpage_count");

            curPageNum = page.getCurrentPageNumber();

            //设置此处的totalPageNum为新的分页对象返回的totalPageNum
            if (list != null) {
                totalPageNum = page.getTotalPageNumber();
            } else {
                totalPageNum = 1;
            }
            pageSize = page.getPageSize();
            totalSize = page.getTotalSize();


            List lists = page.getDataList();
            for (int i = 0; i < lists.size(); i++) {
                Object[] o = (Object[]) lists.get(i);
                str1.append("{'name':'");
                str1.append(o[0].toString());
                str1.append("',");
                str1.append("'title':'");
                str1.append(o[2].toString());
                str1.append("',");
                str1.append("'time':'");
                if (o[1] != null) {
                    str1.append(dateSub(o[1].toString()));
                } else {
                    str1.append("-");
                }
                if (i != list.size() - 1) {
                    str1.append("'},");
                } else {
                    str1.append("'}");
                }
            }
        }
        str1.append("]");

        StringBuffer resultSB = null;
        if (isAjaxRequest()) {
            PrintWriter out = response.getWriter();
            resultSB = new StringBuffer();
            resultSB.append(writeAjaxStart());
            resultSB.append("Matrix.getMatrixComponentById(" + "'" + escapeJs(dataGridId) + "')" + ".setData("); //设置表格数据
            resultSB.append(str1);
            resultSB.append(");");
            resultSB.append("Matrix.fillDataPaginator('" + "brpageDataGrid001" + "',"
                    + curPageNum + "," + totalPageNum + "," + pageSize + ","
                    + "'DataGrid001'," + totalSize + ");");
            resultSB.append("Matrix.fillDataPaginator('" + "blpageDataGrid001" + "',"
                    + curPageNum + "," + totalPageNum + "," + pageSize + ","
                    + "'DataGrid001'," + totalSize + ");");
            resultSB.append(writeAjaxEnd());
            out.write(resultSB.toString());
            request.setAttribute("curPageNum", curPageNum);
            request.setAttribute("totalPageNum", totalPageNum);
            request.setAttribute("pageSize", pageSize);
            request.setAttribute("totalSize", totalSize);

        } else {
            request.setAttribute("str", str1);
            request.setAttribute("curPageNum", curPageNum);
            request.setAttribute("totalPageNum", totalPageNum);
            request.setAttribute("pageSize", pageSize);
            request.setAttribute("totalSize", totalSize);
            return "h5NodeList";
        }

        return null;
    }

    /**
     * 环节耗时统计->图表模块
     */
    public String chartNode() throws UnsupportedEncodingException, ParseException {
        Timestamp startTime = null;
        Timestamp endTime = null;

        String templet = request.getParameter("templetId");
        String start = request.getParameter("startTime");
        String end = request.getParameter("endTime");


        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        if (start != null && !start.equals("")) {
            start = start + " 00:00:00";
            startTime = Timestamp.valueOf(start);
        }
        if (end != null && !end.equals("")) {
            end = end + " 00:00:00";
            endTime = Timestamp.valueOf(end);
        }


        StringBuilder legend = new StringBuilder();
        StringBuilder xAxis = new StringBuilder();
        StringBuilder series = new StringBuilder();
        series.append("[");
        xAxis.append("[");
        legend.append("[");

        //设置图例
        legend.append("'平均处理时间'");


        if (templet != null && !templet.isEmpty()) {
            List<?> list = null;

            DataService dataService = (DataService) MFormContext.getService("DataService");
            StringBuffer sqlPage = new StringBuffer();
            sqlPage.append("select ACTIVITY_NAME, WORK_DURATION from "
                    + " wf_ins_activity,mo_flow_biz_info where wf_ins_activity.PROCESS_INS_ID=C_PIID AND ");
            sqlPage.append("C_PLATE_ID=? "
                    + " AND  RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
            Object[] params = new Object[3];
            params[0] = templet;
            params[1] = startTime;
            params[2] = endTime;

            list = dataService.querySqlList(sqlPage.toString(), params, null);
            //设置X轴和对应数据
            for (int i = 0; i < list.size(); i++) {
                Object[] o = (Object[]) list.get(i);
                if (o != null) {
                    if (i != list.size() - 1) {
                        xAxis.append("'");
                        xAxis.append(o[0].toString());
                        xAxis.append("',");
                        if (o[1] != null) {
                            series.append("'");
                            series.append(o[1].toString());
                            series.append("',");
                        } else {
                            series.append("'");
                            series.append("0");
                            series.append("',");
                        }
                    } else {
                        xAxis.append("'");
                        xAxis.append(o[0].toString());
                        xAxis.append("'");
                        if (o[1] != null) {
                            series.append("'");
                            series.append(o[1].toString());
                            series.append("'");
                        } else {
                            series.append("'");
                            series.append("0");
                            series.append("'");
                        }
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
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    public String countOverTime() throws UnsupportedEncodingException {

        Timestamp startTime = null;
        Timestamp endTime = null;
        int curPageNum = 1;
        int totalPageNum = 0;
        int pageSize = 10;
        Long totalSize = Long.parseLong("0");
        int startPage = 1;

        response.setContentType("text/html;charset=utf-8");
        // 设定接收的字符编码
        try {
            request.setCharacterEncoding("utf-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        String dataGridId = request.getParameter("dataGridId");
        String curPageNumStr = request.getParameter("brpageDataGrid001_page");
        request.getParameter("QueryField002");
        String pageSizeStr = request.getParameter(dataGridId + "_" + "brpageDataGrid001" + "_dynamic_perpage_count");

        if ("0".equals(pageSizeStr)) {
            pageSizeStr = null;
        }
        if (curPageNumStr != null && curPageNumStr.length() > 0) {
            curPageNum = Integer.parseInt(curPageNumStr.trim());

        }
        if (pageSizeStr != null && pageSizeStr.trim().length() > 0) {
            pageSize = Integer.parseInt(pageSizeStr.trim());

        }

        startPage = (curPageNum - 1) * pageSize;


        String templet = request.getParameter("templetId");
        String start = request.getParameter("startTime");
        String end = request.getParameter("endTime");
        String complete = request.getParameter("complete");
        String notFinish = request.getParameter("notFinish");
        String cutout = request.getParameter("cutout");


        if (start != null && !start.equals("")) {
            start = start + " 00:00:00";
            startTime = Timestamp.valueOf(start);
        }
        if (end != null && !end.equals("")) {
            end = end + " 00:00:00";
            endTime = Timestamp.valueOf(end);
        }
        String sql_in = "(";
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder str = new StringBuilder();
        str.append("[");

        if (templet != null && !templet.isEmpty()) {
            List<?> list = null;
            DataService dataService = (DataService) MFormContext.getService("DataService");
            StringBuffer sqlPage = new StringBuffer();
            sqlPage.append("select C_TITLE,STARTED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,C_WORK_DURATION,C_OVER_DURATION,C_PIID,C_PLATE_ID "
                    + " from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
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
                sqlPage.append(sql_in);
            } else {
                sql_in = "";
            }
            if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
                sqlPage.append("C_PLATE_ID=? "
                        + " AND  STARTED_DATE> ? AND STARTED_DATE < ? group by C_TITLE,STARTED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,C_WORK_DURATION,C_OVER_DURATION,C_PIID,C_PLATE_ID "
                        + "order by STARTED_DATE desc  ");
            } else {
                sqlPage.append("C_PLATE_ID=? "
                        + " AND  STARTED_DATE> ? AND STARTED_DATE < ? group by C_PLATE_ID "
                        + "order by STARTED_DATE desc  ");
            }
            StringBuffer sqlSize = new StringBuffer();
            sqlSize.append("select C_TITLE,STARTED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,C_WORK_DURATION,C_OVER_DURATION,C_PIID "
                    + " from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
            sqlSize.append(sql_in);
            if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
                sqlSize.append("C_PLATE_ID=? "
                        + " AND  STARTED_DATE> ? AND STARTED_DATE < ? group by C_TITLE,STARTED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,C_WORK_DURATION,C_OVER_DURATION,C_PIID,C_PLATE_ID  "
                        + "order by STARTED_DATE desc ");
            } else {
                sqlSize.append("C_PLATE_ID=? "
                        + " AND  STARTED_DATE> ? AND STARTED_DATE < ? group by C_PLATE_ID  "
                        + "order by STARTED_DATE desc ");
            }


            Object[] params = new Object[3];
            params[0] = templet;
            params[1] = startTime;
            params[2] = endTime;

            list = dataService.querySqlList(sqlPage.toString(), params, null);
            //用于获取分页所需size
            List allData = dataService.querySqlList(sqlSize.toString(), params, null);

            Page page = new PageVO(list, startPage, pageSize, allData.size());

            curPageNum = page.getCurrentPageNumber();
            //设置此处的totalPageNum为新的分页对象返回的totalPageNum
            totalPageNum = page.getTotalPageNumber();
            pageSize = page.getPageSize();
            totalSize = page.getTotalSize();

            for (int i = 0; i < list.size(); i++) {
                Object[] o = (Object[]) list.get(i);
                str.append("{'title':'");
                str.append(o[0].toString());
                str.append("',");
                str.append("'runTime':'");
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
                str.append(o[6]);
                if (i != list.size() - 1) {
                    str.append("'},");
                } else {
                    str.append("'}");
                }

            }
        }
        str.append("]");
        StringBuffer resultSB = null;
        try {
            if (isAjaxRequest()) {
                PrintWriter out = response.getWriter();
                resultSB = new StringBuffer();
                resultSB.append(writeAjaxStart());
                resultSB.append("Matrix.getMatrixComponentById(" + "'" + escapeJs(dataGridId) + "')" + ".setData("); //设置表格数据
                resultSB.append(str);
                resultSB.append(");");
                resultSB.append("Matrix.fillDataPaginator('" + "brpageDataGrid001" + "',"
                        + curPageNum + "," + totalPageNum + "," + pageSize + ","
                        + "'DataGrid001'," + totalSize + ");");
                resultSB.append("Matrix.fillDataPaginator('" + "blpageDataGrid001" + "',"
                        + curPageNum + "," + totalPageNum + "," + pageSize + ","
                        + "'DataGrid001'," + totalSize + ");");
                resultSB.append(writeAjaxEnd());
                out.write(resultSB.toString());
                request.setAttribute("curPageNum", curPageNum);
                request.setAttribute("totalPageNum", totalPageNum);
                request.setAttribute("pageSize", pageSize);
                request.setAttribute("totalSize", totalSize);
                return null;
            } else {
                request.setAttribute("str", str);
                request.setAttribute("curPageNum", curPageNum);
                request.setAttribute("totalPageNum", totalPageNum);
                request.setAttribute("pageSize", pageSize);
                request.setAttribute("totalSize", totalSize);

                request.setAttribute("templetId", templet);
                request.setAttribute("startTime", start);
                request.setAttribute("endTime", end);
                request.setAttribute("complete", complete);
                request.setAttribute("notFinish", notFinish);
                request.setAttribute("cutout", cutout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "h5OverTimeList";
    }

    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

}
