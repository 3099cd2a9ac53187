/*
 * Request handlers for process statistics and drill-down views. Each public method reads filters
 * from request parameters, builds SQL against the workflow tables, runs it through the DataService
 * from MFormContext and renders the rows as single-quoted array text. Most handlers store that
 * text in the "str" attribute and return a view name. Ajax-paged ones write a script between
 * writeAjaxStart and writeAjaxEnd and return null, the h5 methods echo a parameter back as JSON,
 * and the export methods fill row beans for ExportExcel. dateSub and getTimesub format durations,
 * and the template helpers read activity deadlines through executionService.
 */
package com.gallarel.office.performance.action;

import com.gallarel.api.MFExecutionService;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import com.gallarel.app.api.Page;
import com.gallarel.app.api.model.PageVO;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import net.sf.json.JSONObject;
import java.util.LinkedHashMap;
import java.util.Map;
import java.text.DecimalFormat;
import java.util.Date;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.process.WorkflowProcess;
import java.util.GregorianCalendar;

/**
 * Prototype scope makes Spring create a new instance for each lookup. Because of this, the
 * initializer below reads the session attribute once per instance, from the session current at
 * construction.
 */
@Controller
@Scope("prototype")
@SuppressWarnings("rawtypes")
public class PenetrationQueryAction extends BaseAction {

	/**
	 * Supplies template lookups (getTemplateService) and working-time calendar math
	 * (getCalendarService) to pencountFlow, getDurationValue, getExpiredValue2,
	 * getDurationValueExcel, exportFlow and exportSynergetic; no other handler reads it.
	 */
	MFExecutionService executionService = null;
	
	{
		{
			executionService = (MFExecutionService) SessionContextHolder.getSession().getAttribute("ExecutionService");
		}
	}

	/**
	 * 已发办结，已办，已发统计信息
	 */
	public String countIssued() {
		// Builds the "str" attribute as a single-quoted array of {'time','count','avg'} objects,
		// one per month. status "0" merges the sql_1 and sql_2 counts, "1" uses only sql_1, and
		// any other value uses only sql_2.
		String flowType = request.getParameter("flowType");
		String status = request.getParameter("status");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		StringBuilder str = new StringBuilder();
		str.append("[");
		// If status is missing, or start or end is missing or empty, no query runs and the page
		// receives "[]".
		if (null != status && null != start && !start.isEmpty() && (null != end) && !end.isEmpty()) {
			// Each row of both lists is an Object[] in select order: year, month, count and
			// distinct starter-department count.
			List list = null;
			List list_2 = null;
			List listData = new ArrayList();
			DataService dataService = (DataService) MFormContext.getService("DataService");
			SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				// startTime and endTime carry only a year and month, e.g. "201903". Appending day
				// 01 and a zero time gives the first instant of that month, "2019-03-01 00:00:00".
				start = sdf.format(sdfp.parse(start.concat("01000000")));
				Calendar calender = Calendar.getInstance();
				// The end month is widened to its last minute. "201905" becomes May 1; adding one
				// month gives June 1, and subtracting one minute gives "2019-05-31 23:59:00". Both
				// bounds are used with strict comparisons in the queries below.
				calender.setTime(sdfp.parse(end.concat("01000000")));
				calender.add(Calendar.MONTH, 1);
				calender.add(Calendar.MINUTE, -1);
				end = sdf.format(calender.getTime());
			} catch (ParseException e) {
				// If parsing fails, start and end keep their raw form. Timestamp.valueOf below
				// then throws IllegalArgumentException, since it accepts only the yyyy-mm-dd
				// hh:mm:ss form.
				e.printStackTrace();
			}
			Timestamp startTime = Timestamp.valueOf(start);
			Timestamp endTime = Timestamp.valueOf(end);
			
			StringBuffer sql_1 = new StringBuffer();
			StringBuffer sql_2 = new StringBuffer();
			sql_1.append("select year(C_START_TIME), month(C_START_TIME),count(C_UUID),count(distinct C_STARTER_DEP_ID)" +
					" from  mo_flow_biz_info where ");
			// flowType "0" selects C_TYPE '3'. Any other value, including a missing parameter,
			// selects C_TYPE '1'.
			if("0".equals(flowType)){
				sql_1.append("C_TYPE='3' ");
			}else{
				sql_1.append("C_TYPE='1' ");
			}
			sql_1.append("AND (C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5') " +
					"AND  C_START_TIME> ? AND C_START_TIME < ? GROUP BY year(C_START_TIME), month(C_START_TIME) ");
			
			sql_2.append("select year(RECEIVED_DATE), month(RECEIVED_DATE),count(TASK_IID),count(distinct C_STARTER_DEP_ID)" +
					" from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
			
			if("0".equals(flowType)){
				sql_2.append("mo_flow_biz_info.C_TYPE='3' ");
			}else{
				sql_2.append("mo_flow_biz_info.C_TYPE='1' ");
			}
			sql_2.append("AND STATUS='3' AND  RECEIVED_DATE> ? AND RECEIVED_DATE < ? GROUP BY year(RECEIVED_DATE), month(RECEIVED_DATE) ");
			//已办和已发办结
			if("0".equals(status)){	
				// One two-element array binds the lower and then the upper bound to the two '?'
				// placeholders of whichever query runs.
				Object[] params = new Object[2];
				params[0] = startTime;
				params[1] = endTime;
				list = dataService.querySqlList(sql_1.toString(), params, null);
				// Both queries use the same bounds on different columns: sql_1 on the record's
				// C_START_TIME, sql_2 on the task's RECEIVED_DATE.
				list_2 = dataService.querySqlList(sql_2.toString(), params, null);
				// Rows are paired by year and month. A matching sql_2 row adds its task count
				// and department count into the sql_1 row. It is then removed so it is not
				// appended again below.
				for(int i=0; i<list.size(); i++){
					for(int j=0; j<list_2.size(); j++){
						Object[] o_1 = (Object[]) list.get(i);
						Object[] o_2 = (Object[]) list_2.get(j);
						// Year and month are compared with equals on the objects the driver
						// returned, so rows match only when both queries yield the same numeric
						// type for year() and month().
						if(o_1[0].equals(o_2[0]) && o_1[1].equals(o_2[1])){
							// The sums are stored back as Integer, so later toString and parseInt
							// calls on the merged row keep working.
							o_1[2] = Integer.parseInt(o_1[2].toString())+Integer.parseInt(o_2[2].toString());
							// o_1[3] becomes the sum of the two distinct-department counts, and
							// this sum feeds the avg value below.
							o_1[3] = Integer.parseInt(o_1[3].toString())+Integer.parseInt(o_2[3].toString());
							list_2.remove(j);
						}
					}
				}
				for(int i=0; i<list.size(); i++){
					listData.add(list.get(i));
				}
				// sql_2 months with no sql_1 counterpart come after all sql_1 rows, so listData is
				// not in a single chronological order.
				if(list_2!=null&&list_2.size()>0){
					for(int j=0; j<list_2.size(); j++){
						listData.add(list_2.get(j));
					}
				}
				for(int i=0; i<listData.size(); i++){
					Object[] o = (Object[]) listData.get(i);
					str.append("{'time':'");
					// Months below 10 get a leading zero so the label is always yyyy-MM. For
					// example, 2019 and 3 give "2019-03".
					if(Integer.parseInt(o[1].toString())<10){
						str.append(o[0].toString().concat("-0").concat(o[1].toString()));
					}else{
						str.append(o[0].toString().concat("-").concat(o[1].toString()));
					}
					str.append("',");
					str.append("'count':'");
					str.append(o[2].toString());
					str.append("',");
					str.append("'avg':'");
					// avg is tasks per department using integer division: 7 tasks from 3
					// departments gives 2. A department count of 0 throws ArithmeticException.
					str.append(Integer.parseInt(o[2].toString())/Integer.parseInt(o[3].toString()));
					// The separator is left off after the last object so the array has no trailing
					// comma. An empty result yields "[]".
					if(i!=(listData.size()-1)){
						str.append("'},");
					}else{
						str.append("'}");
					}
				}
			//已发办结	
			}else if("1".equals(status)){
				Object[] params = new Object[2];
				params[0] = startTime;
				params[1] = endTime;
				// Only sql_1 runs in this branch, so every count and department count comes from
				// the business records grouped by start month.
				list = dataService.querySqlList(sql_1.toString(), params, null);
				for(int i=0; i<list.size(); i++){
					Object[] o = (Object[]) list.get(i);
					str.append("{'time':'");
					if(Integer.parseInt(o[1].toString())<10){
						str.append(o[0].toString().concat("-0").concat(o[1].toString()));
					}else{
						str.append(o[0].toString().concat("-").concat(o[1].toString()));
					}
					str.append("',");
					str.append("'count':'");
					str.append(o[2].toString());
					str.append("',");
					str.append("'avg':'");
					str.append(Integer.parseInt(o[2].toString())/Integer.parseInt(o[3].toString()));
					if(i!=(list.size()-1)){
						str.append("'},");
					}else{
						str.append("'}");
					}
				}
			//已办	
			}else{
				Object[] params = new Object[2];
				params[0] = startTime;
				params[1] = endTime;
				// Only sql_2 runs here, so the counts are task receipts grouped by the month of
				// RECEIVED_DATE.
				list = dataService.querySqlList(sql_2.toString(), params, null);
				for(int i=0; i<list.size(); i++){
					Object[] o = (Object[]) list.get(i);
					str.append("{'time':'");
					if(Integer.parseInt(o[1].toString())<10){
						str.append(o[0].toString().concat("-0").concat(o[1].toString()));
					}else{
						str.append(o[0].toString().concat("-").concat(o[1].toString()));
					}
					str.append("',");
					str.append("'count':'");
					str.append(o[2].toString());
					str.append("',");
					str.append("'avg':'");
					str.append(Integer.parseInt(o[2].toString())/Integer.parseInt(o[3].toString()));
					if(i!=(list.size()-1)){
						str.append("'},");
					}else{
						str.append("'}");
					}
				}
			}
		}
		str.append("]");
		// The builder itself is stored as the attribute; the view reads its text, which is "[]"
		// for an empty result.
		request.setAttribute("str", str);
		return "issuedList";
	}
	
	/**
	 * 已发办结，已办，已发统计信息
	 */
	public String chartIssued() {
		// Uses the same queries as countIssued but renders them as chart arrays for legend, xAxis
		// and series. The parameters are not checked here: a missing startTime or endTime throws
		// NullPointerException at concat, and a missing status falls through to the last branch.
		String flowType = request.getParameter("flowType");
		String status = request.getParameter("status");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		// Three separate bracketed strings. xAxis and series get their opening bracket inside the
		// chosen branch, and each branch sets its own legend text.
		StringBuilder legend  = new StringBuilder();
		StringBuilder xAxis  = new StringBuilder();
		StringBuilder series = new StringBuilder();
		// Rows have the same year, month, count and department-count layout as in countIssued.
		List list = null;
		List list_2 = null;
		List listData = new ArrayList();
		DataService dataService = (DataService) MFormContext.getService("DataService");
		SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			start = sdf.format(sdfp.parse(start.concat("01000000")));
			Calendar calender = Calendar.getInstance();
			calender.setTime(sdfp.parse(end.concat("01000000")));
			calender.add(Calendar.MONTH, 1);
			calender.add(Calendar.MINUTE, -1);
			end = sdf.format(calender.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Timestamp startTime = Timestamp.valueOf(start);
		Timestamp endTime = Timestamp.valueOf(end);
		
		StringBuffer sql_1 = new StringBuffer();
		StringBuffer sql_2 = new StringBuffer();
		sql_1.append("select year(C_START_TIME), month(C_START_TIME),count(C_UUID),count(distinct C_STARTER_DEP_ID)" +
				" from  mo_flow_biz_info where ");
		if("0".equals(flowType)){
			sql_1.append("C_TYPE='3' ");
		}else{
			sql_1.append("C_TYPE='1' ");
		}
		sql_1.append("AND (C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5') " +
				"AND  C_START_TIME> ? AND C_START_TIME < ? GROUP BY year(C_START_TIME), month(C_START_TIME) ");
		
		sql_2.append("select year(RECEIVED_DATE), month(RECEIVED_DATE),count(TASK_IID),count(distinct C_STARTER_DEP_ID)" +
				" from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
		
		if("0".equals(flowType)){
			sql_2.append("mo_flow_biz_info.C_TYPE='3' ");
		}else{
			sql_2.append("mo_flow_biz_info.C_TYPE='1' ");
		}
		sql_2.append("AND STATUS='3' AND  RECEIVED_DATE> ? AND RECEIVED_DATE < ? GROUP BY year(RECEIVED_DATE), month(RECEIVED_DATE) ");
		//已办和已发办结
		if("0".equals(status)){	
			xAxis.append("[");
			series.append("[");
			Object[] params = new Object[2];
			params[0] = startTime;
			params[1] = endTime;
			list = dataService.querySqlList(sql_1.toString(), params, null);
			list_2 = dataService.querySqlList(sql_2.toString(), params, null);
			// Same year-and-month merge as in countIssued; the combined rows feed a single series.
			for(int i=0; i<list.size(); i++){
				for(int j=0; j<list_2.size(); j++){
					Object[] o_1 = (Object[]) list.get(i);
					Object[] o_2 = (Object[]) list_2.get(j);
					if(o_1[0].equals(o_2[0]) && o_1[1].equals(o_2[1])){
						o_1[2] = Integer.parseInt(o_1[2].toString())+Integer.parseInt(o_2[2].toString());
						o_1[3] = Integer.parseInt(o_1[3].toString())+Integer.parseInt(o_2[3].toString());
						list_2.remove(j);
					}
				}
			}
			for(int i=0; i<list.size(); i++){
				listData.add(list.get(i));
			}
			if(list_2!=null&&list_2.size()>0){
				for(int j=0; j<list_2.size(); j++){
					listData.add(list_2.get(j));
				}
			}
			for(int i=0; i<listData.size(); i++){
				Object[] o = (Object[]) listData.get(i);
				// Labels are double-quoted and series values are bare integers, so two months give
				// ["2019-03","2019-04"] and [12,7].
				xAxis.append("\"");
				if(Integer.parseInt(o[1].toString())<10){
					xAxis.append(o[0].toString().concat("-0").concat(o[1].toString()));
				}else{
					xAxis.append(o[0].toString().concat("-").concat(o[1].toString()));
				}
				// series holds only the task count per month, at the same position as its xAxis
				// label.
				series.append(Integer.parseInt(o[2].toString()));
				// Each label's closing quote is written together with its separator, so only the
				// last label gets its quote from the else branch.
				if(i!=(listData.size()-1)){
					xAxis.append("\",");
					series.append(",");
				}else{
					xAxis.append("\"");
				}
			}
			xAxis.append("]");
			series.append("]");
			// A one-element legend naming the single series this status shows.
			legend.append("['已办和已发统计']");
			
		//已发办结	
		}else if("1".equals(status)){
			xAxis.append("[");
			series.append("[");
			Object[] params = new Object[2];
			params[0] = startTime;
			params[1] = endTime;
			list = dataService.querySqlList(sql_1.toString(), params, null);
			for(int i=0; i<list.size(); i++){
				Object[] o = (Object[]) list.get(i);
				xAxis.append("\"");
				if(Integer.parseInt(o[1].toString())<10){
					xAxis.append(o[0].toString().concat("-0").concat(o[1].toString()));
				}else{
					xAxis.append(o[0].toString().concat("-").concat(o[1].toString()));
				}
				// Only the count column is charted; the department count that countIssued uses for
				// avg is not read here.
				series.append(Integer.parseInt(o[2].toString()));
				if(i!=(list.size()-1)){
					xAxis.append("\",");
					series.append(",");
				}else{
					xAxis.append("\"");
				}
			}
			xAxis.append("]");
			series.append("]");
			// Each branch writes a different legend text, so the legend always names the series
			// that was queried.
			legend.append("['已发统计']");
			
		//已办	
		}else{
			xAxis.append("[");
			series.append("[");
			Object[] params = new Object[2];
			params[0] = startTime;
			params[1] = endTime;
			list = dataService.querySqlList(sql_2.toString(), params, null);
			for(int i=0; i<list.size(); i++){
				Object[] o = (Object[]) list.get(i);
				xAxis.append("\"");
				if(Integer.parseInt(o[1].toString())<10){
					xAxis.append(o[0].toString().concat("-0").concat(o[1].toString()));
				}else{
					xAxis.append(o[0].toString().concat("-").concat(o[1].toString()));
				}
				series.append(Integer.parseInt(o[2].toString()));
				if(i!=(list.size()-1)){
					xAxis.append("\",");
					series.append(",");
				}else{
					xAxis.append("\"");
				}
			}
			xAxis.append("]");
			series.append("]");
			legend.append("['已办统计']");
		}
		// All three attributes are set on every path that reaches here.
		request.setAttribute("legend", legend);
		request.setAttribute("xAxis", xAxis);
		request.setAttribute("series", series);
		return "issuedChart";
	}
	
	/**
	 * 超期统计，进度超期统计
	 */
	public String countOverdue() {
		// Builds an array with one {'title','over','in'} object. 'over' is the count from sql_1
		// and 'in' the count from sql_2, both over tasks received in the chosen months. A missing
		// status or an empty start or end leaves "[]".
		String flowType = request.getParameter("flowType");
		String status = request.getParameter("status");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		StringBuilder str = new StringBuilder();
		str.append("[");
		if (null != status && null != start && !start.isEmpty() && (null != end) && !end.isEmpty()) {
			DataService dataService = (DataService) MFormContext.getService("DataService");
			SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				start = sdf.format(sdfp.parse(start.concat("01000000")));
				Calendar calender = Calendar.getInstance();
				calender.setTime(sdfp.parse(end.concat("01000000")));
				calender.add(Calendar.MONTH, 1);
				calender.add(Calendar.MINUTE, -1);
				end = sdf.format(calender.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Timestamp startTime = Timestamp.valueOf(start);
			Timestamp endTime = Timestamp.valueOf(end);
			// In each status branch, sql_1 gets the overdue condition and sql_2 the in-time
			// condition. Both filter by C_TYPE and by RECEIVED_DATE inside the widened month
			// range.
			StringBuffer sql_1 = new StringBuffer();
			StringBuffer sql_2 = new StringBuffer();
			//已办和当前待办
			if("0".equals(status)){	
				// The join links each task to its business record by EXATTRIBUTEA = C_UUID, so
				// C_TYPE filters tasks by the type of their record.
				sql_1.append("select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
				if("0".equals(flowType)){
					sql_1.append("C_TYPE='3' ");
				}else{
					sql_1.append("C_TYPE='1' ");
				}
				
				// A task counts as overdue here when its expiry date lies before its last
				// modification or before the current time. Tasks without an expiry date never
				// count as overdue.
				sql_1.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ((EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < LAST_MODIFIED_DATE) OR " +
						"(EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < now())) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
				sql_2.append("select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
				if("0".equals(flowType)){
					sql_2.append("C_TYPE='3' ");
					// The title is appended while sql_2 is built, so it comes before the 'over'
					// and 'in' fields written after the queries.
					str.append("{'title':'");
					str.append("协同-已办和当前待办");
					str.append("',");
				}else{
					sql_2.append("C_TYPE='1' ");
					str.append("{'title':'");
					str.append("公文-已办和当前待办");
					str.append("',");
				}
				// Tasks with no expiry date count as in time.
				sql_2.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ((EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE > LAST_MODIFIED_DATE) OR " +
						"(EXPIRED_DATE IS NULL OR EXPIRED_DATE > now())) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
				// Both counts share this array, so each query's two '?' must stay in
				// start-then-end order.
				Object[] params = new Object[2];
				params[0] = startTime;
				params[1] = endTime;
				Object value_1 = dataService.querySqlValue(sql_1.toString(), params, null);
				Object value_2 = dataService.querySqlValue(sql_2.toString(), params, null);
				str.append("'over':'");
				// Both counts are written with toString, giving text such as
				// [{'title':'公文-当前已办','over':'3','in':'5'}]; a null result would throw
				// NullPointerException here.
				str.append(value_1.toString());
				str.append("',");
				str.append("'in':'");
				str.append(value_2.toString());
				str.append("'}");
				
			//当前已办	
			}else if("1".equals(status)){
				sql_1.append("select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
				if("0".equals(flowType)){
					sql_1.append("C_TYPE='3' ");
				}else{
					sql_1.append("C_TYPE='1' ");
				}
				// For handled tasks (STATUS '3') the deadline is compared with the last
				// modification. A task whose dates are equal falls in neither count.
				sql_1.append("AND STATUS='3' AND (EXPIRED_DATE IS NOT NULL AND " +
						"EXPIRED_DATE < LAST_MODIFIED_DATE) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
				
				sql_2.append("select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
				if("0".equals(flowType)){
					sql_2.append("C_TYPE='3' ");
					str.append("{'title':'");
					str.append("协同-当前已办");
					str.append("',");
				}else{
					sql_2.append("C_TYPE='1' ");
					str.append("{'title':'");
					str.append("公文-当前已办");
					str.append("',");
				}
				sql_2.append("AND STATUS='3' AND (EXPIRED_DATE IS NOT NULL AND " +
						"EXPIRED_DATE > LAST_MODIFIED_DATE) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
				Object[] params = new Object[2];
				params[0] = startTime;
				params[1] = endTime;
				Object value_1 = dataService.querySqlValue(sql_1.toString(), params, null);
				Object value_2 = dataService.querySqlValue(sql_2.toString(), params, null);
				str.append("'over':'");
				str.append(value_1.toString());
				str.append("',");
				str.append("'in':'");
				str.append(value_2.toString());
				str.append("'}");
				
			//当前待办	
			}else{
				sql_1.append("select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
				if("0".equals(flowType)){
					sql_1.append("C_TYPE='3' ");
				}else{
					sql_1.append("C_TYPE='1' ");
				}
				// Pending tasks (STATUS '1' or '2') are compared with now(), so the result depends
				// on the time of the request. Tasks without an expiry date count as in time.
				sql_1.append("AND (STATUS='2' OR STATUS='1') AND (EXPIRED_DATE IS NOT NULL AND " +
						"EXPIRED_DATE < now()) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
				
				sql_2.append("select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
				if("0".equals(flowType)){
					sql_2.append("C_TYPE='3' ");
					str.append("{'title':'");
					str.append("协同-当前待办");
					str.append("',");
				}else{
					sql_2.append("C_TYPE='1' ");
					str.append("{'title':'");
					str.append("公文-当前待办");
					str.append("',");
				}
				sql_2.append("AND (STATUS='2' OR STATUS='1') AND (EXPIRED_DATE IS NULL OR " +
						"EXPIRED_DATE > now()) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
				Object[] params = new Object[2];
				params[0] = startTime;
				params[1] = endTime;
				Object value_1 = dataService.querySqlValue(sql_1.toString(), params, null);
				Object value_2 = dataService.querySqlValue(sql_2.toString(), params, null);
				str.append("'over':'");
				str.append(value_1.toString());
				str.append("',");
				str.append("'in':'");
				str.append(value_2.toString());
				str.append("'}");
			}
		}
		// At most one object is written, so the array holds zero or one element.
		str.append("]");
		request.setAttribute("str", str);
		return "overdueList";
	}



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
        // The legend entries are fixed before the parameter check, so even an empty request yields
        // ['超期','未超期'] with an empty series.
        series.append("[");
        legend.append("[");
        legend.append("'超期','未超期'");
        // Missing or empty status, start or end skips all queries and leaves the series as "[]".
        if (status != null && start != null && !start.isEmpty() && end != null && !end.isEmpty()) {
            DataService dataService = (DataService) MFormContext.getService("DataService");
            SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // As in the list views, startTime and endTime are yyyyMM values widened to the
                // first and last minute of their months.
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
            // A ParseException above leaves the raw text in start or end. Timestamp.valueOf then
            // throws IllegalArgumentException, which this method does not catch.
            Timestamp startTime = Timestamp.valueOf(start);
            Timestamp endTime = Timestamp.valueOf(end);
            StringBuffer sqlOverdue = new StringBuffer();
            StringBuffer sqlNotOverdue = new StringBuffer();
            // The three status branches use the same overdue and in-time conditions as
            // countOverdue, so the chart and the list agree for the same inputs.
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

                // The array literal fixes the bind order: start bound first, end bound second,
                // matching the two RECEIVED_DATE placeholders.
                Object[] params = { startTime, endTime };
                Object overdueValue = dataService.querySqlValue(sqlOverdue.toString(), params, null);
                Object notOverdueValue = dataService.querySqlValue(sqlNotOverdue.toString(), params, null);
                // Each slice is written as {'value':count,name:label} with an unquoted number,
                // giving [{'value':3,name:'超期'},{'value':5,name:'未超期'}].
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
                // Only STATUS '3' rows count in this branch, so both slices show finished tasks
                // alone, split by expiry against last modification.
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
                // Pending rows compare the expiry with now(), so asking again later can move tasks
                // from the in-time slice to the overdue one.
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
        // The closing brackets are added outside the guard, so both attributes are always closed
        // arrays.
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
        // Paging defaults are page 1 with 10 rows. totalSize stays null unless a template is
        // given, and the paginator script then prints null.
        int curPageNum = 1;
        int totalPageNum = 0;
        int pageSize = 10;
        Long totalSize = null;
        int start = 1;
        response.setContentType("text/html;charset=utf-8");
        try {
            // The encoding is set before any parameter is read, so parameters decode as UTF-8. An
            // unsupported encoding is only logged.
            request.setCharacterEncoding("utf-8");
        }
        catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String dataGridId = request.getParameter("dataGridId");
        String curPageNumStr = request.getParameter("brpageDataGrid001_page");
        String export01 = request.getParameter("QueryField002");
        // The page-size parameter name is built from dataGridId. A missing dataGridId gives the
        // name "null_brpageDataGrid001_dynamic_perpage_count", which finds nothing, so the default
        // of 10 stays.
        String pageSizeStr = request.getParameter(dataGridId + "_brpageDataGrid001_dynamic_perpage_count");
        // A size of "0" counts as not given, so the default of 10 stays.
        if ("0".equals(pageSizeStr)) {
            pageSizeStr = null;
        }
        // Non-numeric page text throws NumberFormatException here, before any query runs.
        if (curPageNumStr != null && curPageNumStr.length() > 0) {
            curPageNum = Integer.parseInt(curPageNumStr.trim());
        }
        if (pageSizeStr != null && pageSizeStr.trim().length() > 0) {
            pageSize = Integer.parseInt(pageSizeStr.trim());
        }
        // Zero-based row offset of the requested page: page 3 with 20 rows gives (3-1)*20 = 40.
        start = (curPageNum - 1) * pageSize;
        String templet = request.getParameter("templetId");
        String startText = request.getParameter("startTime");
        String end = request.getParameter("endTime");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder str = new StringBuilder();
        str.append("[");
        // Without templetId nothing is queried, and the grid receives "[]".
        if (templet != null && !templet.isEmpty()) {
            List list = null;
            DataService dataService = (DataService) MFormContext.getService("DataService");
            // startTime and endTime must already be full yyyy-mm-dd hh:mm:ss values; no month
            // widening is applied here.
            Timestamp startTime = Timestamp.valueOf(startText);
            Timestamp endTime = Timestamp.valueOf(end);
            StringBuffer sql = new StringBuffer();
            // The three-table join ties each activity to its process instance and to the business
            // record through C_PIID. It keeps only instances of the given definition whose
            // STARTED_DATE lies inside the range.
            sql.append("select ACTIVITY_NAME, wf_ins_activity.RECEIVED_DATE, wf_ins_activity.COMPLETED_DATE,mo_flow_biz_info.C_TITLE  from  wf_ins_activity,wf_ins_process,mo_flow_biz_info where wf_ins_activity.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
            sql.append("wf_ins_process.PROCESS_DEF_ID=?  AND  STARTED_DATE > ? AND " +
                    "STARTED_DATE < ? ");
            Object[] params = { templet, startTime, endTime };
            list = dataService.querySqlList(sql.toString(), params, null);
            // The page is built over the whole result: offset 0, with page size and total both
            // list.size(). The paging numbers sent back below are read from it.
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
                str.append(escapeJs(o[0].toString()));
                str.append("',");
                str.append("'title':'");
                str.append(escapeJs(o[3].toString()));
                str.append("',");
                str.append("'time':'");
                if (o[1] != null && o[2] != null) {
                    // COMPLETED_DATE minus RECEIVED_DATE as text from dateSub. For example,
                    // 10:00:00 to 11:30:15 gives "1小时30分15秒"; if either date is null, "-" is
                    // shown.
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
        // Ajax requests get a script instead of a view: setData with the rows, then two paginator
        // updates, all between the "====[" and "]====" markers.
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
            // Returning null after writing the script means no view is rendered for ajax calls;
            // the attributes are still set on the request.
            return null;
        }
        // Non-ajax calls render "nodeList" with the rows and paging numbers as attributes.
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
        // templetId binds to PROCESS_DEF_ID. startTime and endTime go straight to
        // Timestamp.valueOf, so they must be full timestamps.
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
        // An empty templetId leaves xAxis and series as "[]" beside the fixed legend.
        if (templet != null && !templet.isEmpty()) {
            List list = null;
            DataService dataService = (DataService) MFormContext.getService("DataService");
            Timestamp startTime = Timestamp.valueOf(start);
            Timestamp endTime = Timestamp.valueOf(end);
            StringBuffer sql = new StringBuffer();
            // This query reads wf_ins_activity alone and filters on the activity's RECEIVED_DATE;
            // countNode filters on the process start instead.
            sql.append("select ACTIVITY_NAME, RECEIVED_DATE, COMPLETED_DATE  from  wf_ins_activity where ");
            sql.append("PROCESS_DEF_ID=?  AND  RECEIVED_DATE> ? AND " +
                    "RECEIVED_DATE < ? ");
            Object[] params = { templet, startTime, endTime };
            list = dataService.querySqlList(sql.toString(), params, null);
            // Each activity row becomes its own point, so an activity that ran several times
            // appears several times on the axis.
            for (int i = 0; i < list.size(); i++) {
                Object[] o = (Object[]) list.get(i);
                // Rows before the last end each element with a comma and the last row ends without
                // one, so neither array has a trailing comma.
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
                        // Activities missing either date are charted as '0'.
                        series.append("'");
                        series.append("0");
                        series.append("',");
                    }
                }
                else {
                    xAxis.append("'");
                    // Activity names are written raw here, without escapeJs.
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

    /**
     * Wraps the raw "str" parameter in a JSON object under "rows" and writes it to the response.
     * Returning null means no view follows.
     */
    public String h5CountOverTime() {
        String str = request.getParameter("str");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("rows", str);
        try {
            PrintWriter out = response.getWriter();
            out.write(jsonObject.toString());
            // Closing the writer ends the response body once the JSON is written.
            out.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lists the activity records of one process instance, with handler name, status, times,
     * deadline and overtime, for the h5PenOverTime view.
     */
    public String countOverTime() throws UnsupportedEncodingException {
        String piid = request.getParameter("piid");
        String start = request.getParameter("startTime");
        String end = request.getParameter("endTime");
        String complete = request.getParameter("complete");
        String notFinish = request.getParameter("notFinish");
        String cutout = request.getParameter("cutout");
        String sql_in = "(";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // startTime and endTime are plain dates here, so appending " 00:00:00" gives "2019-03-01
        // 00:00:00". This runs before the piid check, so a missing date becomes "null 00:00:00"
        // and is still echoed as an attribute.
        start = start + " 00:00:00";
        end = end + " 00:00:00";
        StringBuilder str = new StringBuilder();
        str.append("[");
        // Without piid nothing is queried and str stays "[]"; Timestamp.valueOf is reached only
        // inside this branch.
        if (piid != null && !piid.isEmpty()) {
            List list = null;
            DataService dataService = (DataService) MFormContext.getService("DataService");
            Timestamp startTime = Timestamp.valueOf(start);
            Timestamp endTime = Timestamp.valueOf(end);
            StringBuffer sql = new StringBuffer();
            sql.append("select EXECUTOR,ACTIVITY_NAME,STATUS,RECEIVED_DATE,COMPLETED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,WORK_DURATION,EXATTRIBUTEH  from  wf_ins_activity,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
            // Each flag equal to "1" adds one STATUS test, joined by OR only when an earlier flag
            // was set. complete and cutout together give "(STATUS='3' OR STATUS='4') AND ".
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
            // If no flag is set, the text is still "(" and no status filter is added, so every
            // status is listed.
            if (!sql_in.endsWith("(")) {
                sql_in += ") AND ";
                sql.append(sql_in);
            }
            // piid binds to PROCESS_INS_ID and the two bounds to C_START_TIME, in the same order
            // as params.
            sql.append("PROCESS_INS_ID=?  AND  C_START_TIME> ? AND C_START_TIME < ? ");
            Object[] params = { piid, startTime, endTime };
            list = dataService.querySqlList(sql.toString(), params, null);
            String user = "Select USER_NAME from MF_ORG_USER where USER_ID=?";
            for (int i = 0; i < list.size(); i++) {
                Object[] o = (Object[]) list.get(i);
                Object[] id = new Object[1];
                id[0] = o[0].toString();
                // One extra query per row looks up the user name for EXECUTOR. A null or empty
                // name leaves 'starter' empty.
                String name = (String) dataService.querySqlValue(user, id, null);
                str.append("{'starter':'");
                if (name != null && !name.isEmpty()) {
                    str.append(escapeJs(name));
                }
                str.append("',");

                str.append("'title':'");
                str.append(escapeJs(o[1].toString()));
                str.append("',");
                // The key is spelled 'stauts' in every builder and title map in this class, so
                // renaming it means changing all of them together.
                str.append("'stauts':'");
                // Only status "3" reads 已办; every other value, including '2' and '4', reads 待办.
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
                    // Dropping the last five characters trims the timestamp text to minutes:
                    // "2019-03-01 10:00:00.0" becomes "2019-03-01 10:00". A value shorter than
                    // five characters would throw StringIndexOutOfBoundsException.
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
                    // WORK_DURATION is rounded to a whole number and formatted by dateSub as
                    // minutes: 90.6 becomes 91, then "1小时31分".
                    str.append(dateSub(String.valueOf(Math.round(Double
                            .parseDouble(o[7].toString())))));
                }
                else {
                    str.append("-");
                }
                str.append("',");
                str.append("'term':'");
                if (o[5] != null) {
                    // C_DEADLINE_TYPE 1, 2 and 3 append the value with 小时, 天 and 月. Another type
                    // or a null value leaves 'term' empty. getDurationValue uses a different
                    // numbering for template deadlines.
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
                // EXATTRIBUTEH is parsed as a number, rounded and formatted as minutes by dateSub.
                // A null or empty value shows "-".
                if (o[8] != null && !o[8].toString().isEmpty()) {
                    str.append(dateSub(String.valueOf(Math.round(Double
                            .parseDouble(o[8].toString())))));
                }
                else {
                    str.append("-");
                }
                // The last object gets no comma after it, so the array ends cleanly.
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
        // The attributes echo the filters so the view can repeat the query; start and end now
        // carry the appended time.
        request.setAttribute("startTime", start);
        request.setAttribute("endTime", end);
        request.setAttribute("complete", complete);
        request.setAttribute("notFinish", notFinish);
        request.setAttribute("cutout", cutout);
        return "h5PenOverTime";
    }

	
	/**
	 * 	查询出的流程超时穿透列表。（导出Excel）
	 * @throws UnsupportedEncodingException
	 */
	public  void exportOverTime () throws UnsupportedEncodingException{
		// Uses the same query and status flags as countOverTime, but fills ExportModel beans that
		// ExportExcel sends as an .xls download. When piid is empty, nothing is written to the
		// response.
		String piid = request.getParameter("piid");
		String start = request.getParameter("startTime");	// 开始时间
		String end = request.getParameter("endTime");	// 结束时间
		String complete = request.getParameter("complete"); //是否办结
		String notFinish = request.getParameter("notFinish"); //是否未办结
		String cutout = request.getParameter("cutout");
		
		String sqlIn ="(";
		
		start = start + " 00:00:00";
		end = end + " 00:00:00";
		
		SimpleDateFormat mtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		StringBuilder str = new StringBuilder();
		
		str.append("[");
		
		if (piid != null && !piid.isEmpty()) {
		
			List list = null;
			DataService dataService = (DataService) MFormContext.getService("DataService");
			
			Timestamp startTime = Timestamp.valueOf(start); //开始日期
			Timestamp endTime = Timestamp.valueOf(end);  // 结束日期
			
			StringBuffer sql = new StringBuffer();
			sql.append("select EXECUTOR,ACTIVITY_NAME,STATUS,RECEIVED_DATE,COMPLETED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,WORK_DURATION,EXATTRIBUTEH "
					+ " from  wf_ins_activity,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			
			//是否办结
			if("1".equals(complete)){
				sqlIn+="STATUS='3'";
			}
			//是否未办结
			if("1".equals(notFinish)){
				if("1".equals(complete)){
					sqlIn+=" OR ";
				}
				sqlIn+="STATUS='2'";
			}
			if("1".equals(cutout)){
				if("1".equals(complete) || "1".equals(notFinish)){
					sqlIn+=" OR ";
				}
				sqlIn+="STATUS='4'";
			}
			
			if(!sqlIn.endsWith("(")){
				sqlIn+=") AND ";
				sql.append(sqlIn);
			}
			
			sql.append("PROCESS_INS_ID=?  AND  C_START_TIME> ? AND C_START_TIME < ? ");

			list = dataService.querySqlList(sql.toString(), new Object[]{piid, startTime, endTime}, null);
			
			String user = "Select USER_NAME from MF_ORG_USER where USER_ID=?";
			
			List<ExportModel> export = new ArrayList<ExportModel>();
			for(int i = 0; i < list.size(); i ++){
				ExportModel mo = new ExportModel();
				
				Object[] o = (Object[]) list.get(i);
				
				// The name lookup runs once per row; a missing name becomes "-" in the sheet, not
				// an empty cell.
				String name = (String) dataService.querySqlValue(user, new Object[]{o[0].toString()}, null);
				str.append("{'starter':'");
				if(name != null && !name.isEmpty()){
					str.append(name); 
					mo.setStarter(name);
				}else{
					mo.setStarter("-");
				}
				str.append("',");
				
				str.append("'title':'");
				mo.setTitle(o[1].toString());
				str.append("',");
				
				str.append("'stauts':'");
				if("3".equals(o[2].toString())){
					mo.setStauts("已办");
				}else{
					mo.setStauts("待办");
				}
				str.append("',");
				
				str.append("'receive':'");
				if(o[3] != null){					
					// Received and completed times are stored as the full value text, without the
					// minute trimming countOverTime uses.
					mo.setReceive(o[3].toString());
				}else{
					mo.setReceive("-");
				}
				str.append("',");
				
				str.append("'complete':'");
				if(o[4] != null){
					mo.setComplete(o[4].toString());
				}else{
					mo.setComplete("-");
				}
				str.append("',");
				
				str.append("'runTime':'");
				if(o[7] != null){					
					mo.setRunTime(dateSub(Math.round(Double.parseDouble(o[7].toString()))+""));
				}else{
					mo.setRunTime("-");
				}
				str.append("',");
				
				str.append("'term':'");
				// An unknown deadline type or a null value leaves term unset.
				if(o[5] != null){//小时
					if(Integer.parseInt(o[5].toString())==1){
						if(o[6] != null)
						mo.setTerm(o[6]+"小时");
					}else if(Integer.parseInt(o[5].toString())==2){//天
						if(o[6] != null)
						mo.setTerm(o[6]+"天");
					}else if(Integer.parseInt(o[5].toString())==3){//月
						if(o[6] != null)
						mo.setTerm(o[6]+"月");
					}
				}
				str.append("',");
				
				str.append("'overTime':'");
				if(o[8] != null && !o[8].toString().isEmpty()){
					mo.setOverTime(dateSub(Math.round(Double.parseDouble(o[8].toString()))+""));
				}else{
					mo.setOverTime("-");
				}
				
				export.add(mo);
			}
			
			// Keys must match ExportModel property names, since ExportExcel reads them through
			// PropertyUtils; a key with no readable property gives an empty column, not an error.
			Map<String, String> titleMap = new LinkedHashMap<String, String>();
			titleMap.put("starter", "处理人");
			titleMap.put("title", "节点权限");
			titleMap.put("stauts", "处理状态");
			titleMap.put("receive", "发起/接收时间");
			titleMap.put("complete", "处理时间");
			titleMap.put("runTime", "处理时长");
			titleMap.put("term", "处理期限");
			titleMap.put("overTime", "超时时长");
			
			String sheetName = "超时穿透查询";
			ExportExcel ex = new ExportExcel();
			// The workbook goes straight to the response. IOExceptions inside excelExport are only
			// logged, so this method returns normally.
			ex.excelExport(export, titleMap, sheetName, response);
       }
	}		

	/**
	 * 	查询出的流程超时穿透列表。（直接查看）
	 * @throws UnsupportedEncodingException
	 */
	public  String priOverTime () throws UnsupportedEncodingException{

		// Uses the same filters as countOverTime for the "priOverTime" view; only "str" is set as
		// an attribute.
		String piid = request.getParameter("piid");
		String start = request.getParameter("startTime");	// 开始时间
		String end = request.getParameter("endTime");	// 结束时间
		String complete = request.getParameter("complete"); //是否办结
		String notFinish = request.getParameter("notFinish"); //是否未办结
		String cutout = request.getParameter("cutout");
		
		String sqlIn ="(";
		
		start = start + " 00:00:00";
		end = end + " 00:00:00";
		
		SimpleDateFormat mtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		StringBuilder str = new StringBuilder();
		
		str.append("[");
		
		if (piid != null && !piid.isEmpty()) {
		
			List list = null;
			DataService dataService = (DataService) MFormContext.getService("DataService");
			
			Timestamp startTime = Timestamp.valueOf(start); //开始日期
			Timestamp endTime = Timestamp.valueOf(end);  // 结束日期
			
			
			StringBuffer sql = new StringBuffer();
			sql.append("select EXECUTOR,ACTIVITY_NAME,STATUS,RECEIVED_DATE,COMPLETED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,WORK_DURATION,EXATTRIBUTEH "
					+ " from  wf_ins_activity,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			
			//是否办结
			if("1".equals(complete)){
				sqlIn+="STATUS='3'";
			}
			//是否未办结
			if("1".equals(notFinish)){
				if("1".equals(complete)){
					sqlIn+=" OR ";
				}
				sqlIn+="STATUS='2'";
			}
			if("1".equals(cutout)){
				if("1".equals(complete) || "1".equals(notFinish)){
					sqlIn+=" OR ";
				}
				sqlIn+="STATUS='4'";
			}
			
			if(!sqlIn.endsWith("(")){
				sqlIn+=") AND ";
				sql.append(sqlIn);
			}
			
			sql.append("PROCESS_INS_ID=?  AND  C_START_TIME> ? AND C_START_TIME < ? ");
			
			String user = "Select USER_NAME from MF_ORG_USER where USER_ID=?";

			list = dataService.querySqlList(sql.toString(), new Object[]{piid, startTime, endTime}, null);
			for(int i = 0; i < list.size(); i ++){
				
				Object[] o = (Object[]) list.get(i);
				
				String name = (String) dataService.querySqlValue(user, new Object[]{o[0].toString()}, null);
				str.append("{'starter':'");
				if(name != null && !name.isEmpty()){
					str.append(escapeJs(name));
				}

				str.append("',");
				
				str.append("'title':'");
				str.append(escapeJs(o[1].toString()));
				str.append("',");
				
				str.append("'stauts':'");
				if("3".equals(o[2].toString())){
					str.append("已办");
				}else{
					str.append("待办");
				}
				str.append("',");
				
				str.append("'receive':'");
				if(o[3] != null){					
					// The value is appended through its toString, e.g. "2019-03-01 10:00:00.0",
					// with no minute trimming or escaping.
					str.append(o[3]);
				}else{
					str.append("-");
				}
				str.append("',");
				
				str.append("'complete':'");
				if(o[4] != null){
					str.append(o[4]);
				}else{
					str.append("-");
				}
				str.append("',");
				
				str.append("'runTime':'");
				if(o[7] != null){					
					str.append(dateSub(Math.round(Double.parseDouble(o[7].toString()))+""));
				}else{
					str.append("-");
				}
				str.append("',");
				
				str.append("'term':'");
				if(o[5] != null){//小时
					if(Integer.parseInt(o[5].toString())==1){
						if(o[6] != null)
						str.append(o[6]+"小时");
					}else if(Integer.parseInt(o[5].toString())==2){//天
						if(o[6] != null)
						str.append(o[6]+"天");
					}else if(Integer.parseInt(o[5].toString())==3){//月
						if(o[6] != null)
						str.append(o[6]+"月");
					}
				}
				str.append("',");
				
				str.append("'overTime':'");
				if(o[8] != null && !o[8].toString().isEmpty()){
					str.append(dateSub(Math.round(Double.parseDouble(o[8].toString()))+""));
				}else{
					str.append("-");
				}

				if(i != list.size()-1){
					str.append("'},");
				}else{
					str.append("'}");
				}
			}
        }
		
		str.append("]");
		
		request.setAttribute("str", str);
		
		return "priOverTime";
	}
	
	/**
	 * Same JSON echo as h5CountOverTime: the "str" parameter goes back under the key "rows".
	 */
	public String h5CountEfficiency(){
		String str = request.getParameter("str");
		PrintWriter out = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("rows", str);
			
			out = response.getWriter();
			out.write(jsonObject.toString());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		 return null;
	}
	/**
	 * 	查询出的流程效率列表。（分页）
	 * @throws UnsupportedEncodingException
	 */
	public  String countEfficiency () throws UnsupportedEncodingException{
		//查询分页所需参数
		int curPageNum = 1; //当前页码
		int totalPageNum = 0; //总页码
		int pageSize = 10; //每页显示的数据量
		Long totalSize = Long.parseLong("0");
		int startPage = 1;
		
		// 设置分页查询页面的编码格式
		response.setContentType("text/html;charset=utf-8");
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// 获取分页查询的，每一个dataGrid ID
		String dataGridId = request.getParameter("dataGridId");
		String curPageNumStr = request.getParameter("brpageDataGrid001_page");// 当前请求页码
		String queryField = request.getParameter("QueryField002");// 查询字段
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
		// Row offset for the LIMIT clause below: page 2 with size 10 gives 10.
		startPage = (curPageNum - 1) * pageSize;
		
		String piid = request.getParameter("piid");
		String start = request.getParameter("startTime");	// 开始时间
		String end = request.getParameter("endTime");	// 结束时间
		
		start = start + " 00:00:00";
		end = end + " 00:00:00";
		// Slashes become dashes, so "2019/03/01" and "2019-03-01" both work. The time suffix is
		// already present, so the result reads "2019-03-01 00:00:00".
		start = start.replace("/", "-");
		end = end.replace("/", "-");
		SimpleDateFormat mtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		StringBuilder str = new StringBuilder();
		
		str.append("[");
		
		if (piid != null && !piid.isEmpty()) {
		
			List list = null;
			DataService dataService = (DataService) MFormContext.getService("DataService");
			
			Timestamp startTime = Timestamp.valueOf(start); //开始日期
			Timestamp endTime = Timestamp.valueOf(end);  // 结束日期
			
			StringBuffer sql = new StringBuffer();
			sql.append("select EXECUTOR,ACTIVITY_NAME,STATUS,RECEIVED_DATE,COMPLETED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,WORK_DURATION,EXATTRIBUTEH "
					+ " from  wf_ins_activity,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			sql.append(" PROCESS_INS_ID=? AND C_START_TIME> ? AND C_START_TIME < ? ");
			//分页所需参数
			sql.append("" + " limit "+startPage+","+pageSize);

			list = dataService.querySqlList(sql.toString(), new Object[]{piid, startTime, endTime}, null);
			
			Page comprePage = null;
			comprePage = new PageVO(list, 0, list.size(), list.size());
			curPageNum = comprePage.getCurrentPageNumber();
			totalPageNum = comprePage.getTotalPageNumber();
			pageSize = comprePage.getPageSize();
			totalSize = comprePage.getTotalSize();
			
			String user = "Select USER_NAME from MF_ORG_USER where USER_ID=?";

			for(int i = 0; i < list.size(); i ++){

				Object[] o = (Object[]) list.get(i);
				
				String name = (String) dataService.querySqlValue(user, new Object[]{o[0].toString()}, null);
				str.append("{'starter':'");
				if(name != null && !name.isEmpty()){
					str.append(escapeJs(name));
				}

				str.append("',");
				
				str.append("'title':'");
				str.append(escapeJs(o[1].toString()));
				str.append("',");
				
				str.append("'stauts':'");
				if("3".equals(o[2].toString())){
					str.append("已办");
				}else{
					str.append("待办");
				}
				str.append("',");
				
				str.append("'receive':'");
				if(o[3] != null){
					String receivedDate =o[3].toString();
					// Trimmed to minutes, as in countOverTime: the last five characters, such as
					// ":00.0", are dropped.
					str.append(receivedDate.substring(0, receivedDate.length()-5));
				}else{
					str.append("-");
				}
				str.append("',");
				
				str.append("'complete':'");
				if(o[4] != null){
					String completedDate =o[4].toString();
					str.append(completedDate.substring(0, completedDate.length()-5));
				}else{
					str.append("-");
				}
				str.append("',");
				
				str.append("'runTime':'");
				if(o[7] != null){					
					str.append(dateSub(Math.round(Double.parseDouble(o[7].toString()))+""));
				}else{
					str.append("-");
				}
				str.append("',");
				
				str.append("'term':'");
				if(o[5] != null){//小时
					if(Integer.parseInt(o[5].toString())==1){
						if(o[6] != null)
						str.append(o[6]+"小时");
					}else if(Integer.parseInt(o[5].toString())==2){//天
						if(o[6] != null)
						str.append(o[6]+"天");
					}else if(Integer.parseInt(o[5].toString())==3){//月
						if(o[6] != null)
						str.append(o[6]+"月");
					}
				}
				str.append("',");
				
				str.append("'overTime':'");
				if(o[8] != null && !o[8].toString().isEmpty()){
					str.append(dateSub(Math.round(Double.parseDouble(o[8].toString()))+""));
				}else{
					str.append("-");
				}

				if(i != list.size()-1){
					str.append("'},");
				}else{
					str.append("'}");
				}
			}
        }
		
		str.append("]");
		
		request.setAttribute("str", str);
		// Only "str" is set as an attribute for the "h5Efficiencynode" view.
		return "h5Efficiencynode";
	}
	/**
	 * 	查询出的流程效率列表。
	 * @throws UnsupportedEncodingException
	 */
	public  String priEfficiency () throws UnsupportedEncodingException{
		//查询分页所需参数
		int curPageNum = 1; //当前页码
		// Works like countEfficiency but without the LIMIT and without slash replacement, so all
		// matching rows come back and dates must use dashes.
		int totalPageNum = 0; //总页码
		int pageSize = 10; //每页显示的数据量
		Long totalSize = Long.parseLong("0");
		int startPage = 1;
		
		// 设置分页查询页面的编码格式
		response.setContentType("text/html;charset=utf-8");
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// 获取分页查询的，每一个dataGrid ID
		String dataGridId = request.getParameter("dataGridId");
		String curPageNumStr = request.getParameter("brpageDataGrid001_page");// 当前请求页码
		String queryField = request.getParameter("QueryField002");// 查询字段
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
		startPage = (curPageNum - 1) * pageSize;
		
		String piid = request.getParameter("piid");
		String start = request.getParameter("startTime");	// 开始时间
		String end = request.getParameter("endTime");	// 结束时间

		start = start + " 00:00:00";
		end = end + " 00:00:00";
		
		SimpleDateFormat mtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		StringBuilder str = new StringBuilder();
		
		str.append("[");
		
		if (piid != null && !piid.isEmpty()) {
		
			List list = null;
			DataService dataService = (DataService) MFormContext.getService("DataService");
			
			Timestamp startTime = Timestamp.valueOf(start); //开始日期
			Timestamp endTime = Timestamp.valueOf(end);  // 结束日期
			
			StringBuffer sql = new StringBuffer();
			sql.append("select EXECUTOR,ACTIVITY_NAME,STATUS,RECEIVED_DATE,COMPLETED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,WORK_DURATION,EXATTRIBUTEH "
					+ " from  wf_ins_activity,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			sql.append(" PROCESS_INS_ID=? AND C_START_TIME> ? AND C_START_TIME < ?  ");

			// The whole result is fetched in one query and rendered in full.
			list = dataService.querySqlList(sql.toString(), new Object[]{piid, startTime, endTime}, null);
			
			Page comprePage = null;
			comprePage = new PageVO(list, 0, list.size(), list.size());
			curPageNum = comprePage.getCurrentPageNumber();
			totalPageNum = comprePage.getTotalPageNumber();
			pageSize = comprePage.getPageSize();
			totalSize = comprePage.getTotalSize();
			
			String user = "Select USER_NAME from MF_ORG_USER where USER_ID=?";
			for(int i = 0; i < list.size(); i ++){

				Object[] o = (Object[]) list.get(i);
				
				String name = (String) dataService.querySqlValue(user, new Object[]{o[0].toString()}, null);
				str.append("{'starter':'");
				if(name != null && !name.isEmpty()){
					str.append(escapeJs(name));
				}

				str.append("',");
				
				str.append("'title':'");
				str.append(escapeJs(o[1].toString()));
				str.append("',");
				
				str.append("'stauts':'");
				if("3".equals(o[2].toString())){
					str.append("已办");
				}else{
					str.append("待办");
				}
				str.append("',");
				
				str.append("'receive':'");
				if(o[3] != null){
					// Times are appended untrimmed, as priOverTime does.
					str.append(o[3]);
				}else{
					str.append("-");
				}
				str.append("',");
				
				str.append("'complete':'");
				if(o[4] != null){
					str.append(o[4]);
				}else{
					str.append("-");
				}
				str.append("',");
				
				str.append("'runTime':'");
				if(o[7] != null){					
					str.append(dateSub(Math.round(Double.parseDouble(o[7].toString()))+""));
				}else{
					str.append("-");
				}
				str.append("',");
				
				str.append("'term':'");
				if(o[5] != null){//小时
					if(Integer.parseInt(o[5].toString())==1){
						if(o[6] != null)
						str.append(o[6]+"小时");
					}else if(Integer.parseInt(o[5].toString())==2){//天
						if(o[6] != null)
						str.append(o[6]+"天");
					}else if(Integer.parseInt(o[5].toString())==3){//月
						if(o[6] != null)
						str.append(o[6]+"月");
					}
				}
				str.append("',");
				
				str.append("'overTime':'");
				if(o[8] != null && !o[8].toString().isEmpty()){
					str.append(dateSub(Math.round(Double.parseDouble(o[8].toString()))+""));
				}else{
					str.append("-");
				}

				if(i != list.size()-1){
					str.append("'},");
				}else{
					str.append("'}");
				}
			}
        }
		
		str.append("]");
		
		request.setAttribute("str", str);
		return "priEfficiency";
	}

	private static String escapeJs(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&'
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

    /**
     * 提高运转效率-列表
     * @throws UnsupportedEncodingException
     */
    public String countImprove() throws UnsupportedEncodingException{
        // Compares run times of completed process instances of one definition across two date
        // ranges, giving avg, max and min for each range.
        String templet=request.getParameter("templetId");//模板id
        String start=request.getParameter("startTime");//区间一开始时间
        String end=request.getParameter("endTime");//区间一结束时间
        String start_2=request.getParameter("startTime_2");//区间二开始时间
        String end_2=request.getParameter("endTime_2");//区间二结束时间
        // min, max and sum are kept separately for each range, all in milliseconds.
        double min_1,max_1,sum_1,min_2,max_2,sum_2;
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder str=new StringBuilder();
        str.append("[");
        if(templet!=null && !templet.isEmpty()){
            List list=null;
            List list_2=null;
            DataService dataService=(DataService)MFormContext.getService("DataService");
            // All four bounds go straight to Timestamp.valueOf, so they must be full yyyy-mm-dd
            // hh:mm:ss values.
            Timestamp startTime=Timestamp.valueOf(start);
            Timestamp endTime=Timestamp.valueOf(end);
            Timestamp startTime_2=Timestamp.valueOf(start_2);
            Timestamp endTime_2=Timestamp.valueOf(end_2);
            StringBuffer sql_1=new StringBuffer();
            StringBuffer sql_2=new StringBuffer();
            sql_1.append("select PROCESS_INS_ID,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from  wf_ins_process where ");
            // Only instances with a COMPLETED_DATE count, since a run time is completion minus
            // start.
            sql_1.append("PROCESS_DEF_ID=?  AND COMPLETED_DATE IS NOT NULL AND STARTED_DATE> ? AND STARTED_DATE < ? ");
            sql_2.append("select PROCESS_INS_ID,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from  wf_ins_process where ");
            sql_2.append("PROCESS_DEF_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
            Object[] params=new Object[3];
            params[0]=templet;
            params[1]=startTime;
            params[2]=endTime;
            // min starts at Double.MAX_VALUE, so the first run replaces it. max starts at
            // Double.MIN_VALUE, the smallest positive double, so any run longer than zero replaces
            // it.
            min_1=Double.MAX_VALUE;
            max_1=Double.MIN_VALUE;
            sum_1=0;
            min_2=Double.MAX_VALUE;
            max_2=Double.MIN_VALUE;
            sum_2=0;

            list=dataService.querySqlList(sql_1.toString(), params, null);
            for(int i=0;i<list.size();i++){
                Object[] o=(Object[])list.get(i);

                Date begin_2=null;
                Date ended_2=null;
                try {
                    // A ParseException leaves begin_2 or ended_2 null, and the next getTime call
                    // then throws NullPointerException out of the method.
                    begin_2 = sdf.parse(o[1].toString());
                    ended_2=sdf.parse(o[3].toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Run time in milliseconds: started at 08:00 and completed at 10:00 on the same
                // day gives 7,200,000.
                double runTime1=ended_2.getTime()-begin_2.getTime();
                if(min_1>runTime1)
                    min_1=runTime1;
                if(max_1<runTime1)
                    max_1=runTime1;
                    sum_1+=runTime1;
            }

            Object[] params_2=new Object[3];
            params_2[0]=templet;
            params_2[1]=startTime_2;
            params_2[2]=endTime_2;
            // The second range runs sql_1 with its own bounds, so it also covers only completed
            // instances.
            list_2=dataService.querySqlList(sql_1.toString(),params_2,null );
            for(int i=0;i<list_2.size();i++){
                Object[] o=(Object[])list_2.get(i);
                Date begin_2=null;
                Date ended_2=null;
                double runTime1 = 0;
                // Rows missing either date count as 0 ms. That still sets min to 0 and adds to the
                // row count the average divides by.
                if(o[1] != null && o[3] != null){
                    try {
                        begin_2 = sdf.parse(o[1].toString());
                        ended_2=sdf.parse(o[3].toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    runTime1=ended_2.getTime()-begin_2.getTime();

                }
                else{
                    runTime1 = 0;
                }
                if(min_2>runTime1)
                    min_2=runTime1;
                if(max_2<runTime1)
                    max_2=runTime1;
                    sum_2+=runTime1;
            }

            // A range with rows gets avg, max and min through getTimesub; runs of 2 and 4 hours
            // give avg "3小时", max "4小时" and min "2小时".
            if(list.size()>0) {
                str.append("{'name':'区间一',");
                str.append("'avg':'");
                if (list.size() > 0)
                    str.append(getTimesub(sum_1 / list.size()));
                else
                    str.append("0");
                str.append("','max':'");
                str.append(getTimesub(max_1));
                str.append("','min':'");
                str.append(getTimesub(min_1));
                str.append("'},");
            }else{
                str.append("{'name':'区间一',");
                str.append("'avg':'");
                if (list.size() > 0)
                    str.append(getTimesub(sum_1 / list.size()));
                else
                    str.append("0");
                str.append("','max':'");
                str.append("-");
                str.append("','min':'");
                str.append("-");
                str.append("'},");
            }
            // The second object has no trailing comma and closes the two-element array.
            if(list_2.size()>0) {
                str.append("{'name':'区间二',");
                str.append("'avg':'");
                if (list_2.size() > 0)
                    str.append(getTimesub(sum_2/ list_2.size()));
                else
                    str.append("0");
                str.append("','max':'");
                str.append(getTimesub(max_2));
                str.append("','min':'");
                str.append(getTimesub(min_2));
                str.append("'}");
            }else{
                str.append("{'name':'区间二',");
                str.append("'avg':'");
                if (list_2.size() > 0)
                    str.append(getTimesub(sum_2/ list_2.size()));
                else
                    str.append("0");
                str.append("','max':'");
                str.append("-");
                str.append("','min':'");
                str.append("-");
                str.append("'}");
            }
        }
        str.append("]");
        request.setAttribute("str",str);
        return "improveList";
    }

    /**
     * 提高运转效率-图表
     * @throws UnsupportedEncodingException
     */
    public String chartImprove() throws UnsupportedEncodingException{
        // Runs the same two-range query as countImprove and charts the average run time of each
        // range in hours.
        String templet=request.getParameter("templetId");
        String start=request.getParameter("startTime");
        String end=request.getParameter("endTime");
        String start_2=request.getParameter("startTime_2");
        String end_2=request.getParameter("endTime_2");
        double min_1,max_1,sum_1,min_2,max_2,sum_2;
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder legend=new StringBuilder();
        StringBuilder xAxis=new StringBuilder();
        StringBuilder series=new StringBuilder();
        series.append("[");
        if(templet!=null && !templet.isEmpty()){
            List list=null;
            List list_2=null;
            DataService dataService=(DataService)MFormContext.getService("DataService");
            Timestamp startTime=Timestamp.valueOf(start);
            Timestamp endTime=Timestamp.valueOf(end);
            Timestamp startTime_2=Timestamp.valueOf(start_2);
            Timestamp endTime_2=Timestamp.valueOf(end_2);
            StringBuffer sql_1=new StringBuffer();
            StringBuffer sql_2=new StringBuffer();
            sql_1.append("select PROCESS_INS_ID,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from  wf_ins_process where ");
            sql_1.append("PROCESS_DEF_ID=?  AND COMPLETED_DATE IS NOT NULL AND STARTED_DATE> ? AND STARTED_DATE < ? ");
            sql_2.append("select PROCESS_INS_ID,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from  wf_ins_process where ");
            sql_2.append("PROCESS_DEF_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
            Object[] params=new Object[3];
            params[0]=templet;
            params[1]=startTime;
            params[2]=endTime;
            min_1=Double.MAX_VALUE;
            max_1=Double.MIN_VALUE;
            sum_1=0;
            min_2=Double.MAX_VALUE;
            max_2=Double.MIN_VALUE;
            sum_2=0;

            list=dataService.querySqlList(sql_1.toString(), params, null);
            for(int i=0;i<list.size();i++){
                Object[] o=(Object[])list.get(i);

                Date begin_2=null;
                Date ended_2=null;
                try {
                    begin_2 = sdf.parse(o[1].toString());
                    ended_2=sdf.parse(o[3].toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                double runTime=ended_2.getTime()-begin_2.getTime();
                if(min_1>runTime)
                    min_1=runTime;
                if(min_1>runTime)
                    min_1=runTime;
                    sum_1+=runTime;
            }

            Object[] params_2=new Object[3];
            params_2[0]=templet;
            params_2[1]=startTime_2;
            params_2[2]=endTime_2;
            list_2=dataService.querySqlList(sql_1.toString(),params_2,null );
            for(int i=0;i<list_2.size();i++){
                Object[] o=(Object[])list_2.get(i);
                Date begin_2=null;
                Date ended_2=null;
                try {
                    begin_2 = sdf.parse(o[1].toString());
                    ended_2=sdf.parse(o[3].toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                double runTime=ended_2.getTime()-begin_2.getTime();
                if(min_2>runTime)
                    min_2=runTime;
                if(max_2<runTime)
                    max_2=runTime;
                    sum_2+=runTime;
            }

            xAxis.append("['区间一','区间二',");
            series.append("'");
            // 平均运行时长, 毫秒换算为小时
            if(list.size()>0)
                series.append(sum_1/list.size()/3600000.0);
            else
                series.append("0");
            series.append("','");
            if(list_2.size()>0)
                series.append(sum_2/list_2.size()/3600000.0);
            else
                series.append("0");
            series.append("'");
        }
        xAxis.append("]");
        series.append("]");
        // A single fixed legend entry covers the range points.
        legend.append("['运行时长']");
        request.setAttribute("legend",legend);
        request.setAttribute("xAxis",xAxis);
        request.setAttribute("series",series);
        return "improveChart";
    }
    /**
     * 提高运转效率-h5综合列表
     */
    public String h5Comprehensive(){
    // Same JSON echo as the other h5 methods: "str" is written back under "rows" and no view is
    // returned.
    String str=request.getParameter("str");
    try {
        PrintWriter out=response.getWriter();
        JSONObject object=new JSONObject();
        object.put("rows",str);
        out.write(object.toString());
        out.close();
    } catch (IOException e) {
        e.printStackTrace();
    }
    return null;
    }
    
    /**
     * 提高运转效率-综合列表
     */
    public String comprehensive()
	{
		// "#.##" keeps at most two decimals and drops trailing zeros, so 2.5 prints "2.5" and 2.0
		// prints "2".
		DecimalFormat df=new DecimalFormat("#.##");
		int curPageNum = 1;
		int totalPageNum = 0;
		int pageSize = 10;
		Long totalSize = Long.parseLong("0");
		int startPage = 1;
		
		response.setContentType("text/html;charset=utf-8");
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String dataGridId = request.getParameter("dataGridId");
		String curPageNumStr = request.getParameter("brpageDataGrid001_page");
		request.getParameter("QueryField002");
		
		String pageSizeStr = request.getParameter(dataGridId + "_brpageDataGrid001_dynamic_perpage_count");
		if("0".equals(pageSizeStr)){
			pageSizeStr = null;
		}
		if(curPageNumStr != null && curPageNumStr.length() > 0){
			curPageNum = Integer.parseInt(curPageNumStr.trim());
		}
		if(pageSizeStr != null && pageSizeStr.trim().length() > 0){
			pageSize = Integer.parseInt(pageSizeStr.trim());
		}
		// Row offset computed the same way as in countNode.
		startPage = ((curPageNum - 1) * pageSize);
		String flowType=request.getParameter("flowType");
		String type=request.getParameter("type");
		String start=request.getParameter("startTime");
		String end=request.getParameter("endTime");
		String templetId=request.getParameter("templetId");
		StringBuilder str=new StringBuilder();
		StringBuffer sql = new StringBuffer();
		str.append("[");
		// Start and end are plain days that get " 00:00:00" inside this branch; missing or empty
		// dates skip the query and leave "[]".
		if(start!=null&&!start.isEmpty()&&end!=null&&!end.isEmpty()){
			List listData=new ArrayList();
			DataService dataService=(DataService)MFormContext.getService("DataService");
			start = start + " 00:00:00";
			end = end + " 00:00:00";
			Timestamp startTime=Timestamp.valueOf(start);
			Timestamp endTime=Timestamp.valueOf(end);
			Object [] params=new Object[3];
			// The bind order matches C_PLATE_ID and then the lower and upper STARTED_DATE bounds
			// in the SQL below.
			params[0]=templetId;
			params[1]=startTime;
			params[2]=endTime;
			
			sql.append("select C_TITLE,C_PIID,C_PLATE_ID,C_WORK_DURATION,C_OVER_DURATION,C_DEADLINE_TYPE,C_DEADLINE_VALUE ");
			// Only instances with a COMPLETED_DATE and the given C_PLATE_ID are listed, with their
			// business fields from mo_flow_biz_info.
			sql.append("from  wf_ins_process,mo_flow_biz_info where  C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) ");
			sql.append("AND ");
			if("0".equals(flowType))
				sql.append("C_TYPE='3' ");
			else
				sql.append("C_TYPE='1' ");
			sql.append("AND C_PLATE_ID=? AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			listData = dataService.querySqlList(sql.toString(), params, null);
		    // The page spans the whole result, and the paging numbers for the grid are read from
		    // it.
		    Page comprePage = new PageVO(listData, 0,listData.size(),listData.size());
		    curPageNum = comprePage.getCurrentPageNumber();
			totalPageNum = comprePage.getTotalPageNumber();
			pageSize = comprePage.getPageSize();
			totalSize = comprePage.getTotalSize();
			for(int i=0;i<listData.size();i++){
				
				Object[] objects=(Object[])listData.get(i);
				str.append("{'title':'");
				// String.valueOf turns a null title into "null" before escaping, so escapeJs never
				// receives null.
				str.append(escapeJs(String.valueOf(objects[0])));
				str.append("',");
				str.append("'templateId':'");
				// templateId and piid are written without escaping.
				str.append(objects[2]);
				str.append("',");
				str.append("'term':'");
				// A null or empty deadline type leaves 'term' empty; types 1, 2 and 3 use the same
				// 小时, 天 and 月 labels as countOverTime.
				if(objects[5]!=null&&!objects[5].equals("")){
					if(Integer.parseInt(objects[5].toString())==1){
						if(objects[6]!=null){
							str.append(objects[6]+"小时");
						}
					}else if(Integer.parseInt(objects[5].toString())==2){
						if(objects[6]!=null){
							str.append(objects[6]+"天");
						}
					}else if(Integer.parseInt(objects[5].toString())==3){
						if(objects[6]!=null){
							str.append(objects[6]+"月");
						}
					}
				}
				str.append("',");
				str.append("'runTime':'");
				if(objects[3]!=null){
					str.append(dateSub(Math.round(Double.parseDouble(objects[3].toString()))+""));
				}
				str.append("',");
				str.append("'efficiency':'");
				// Efficiency needs a deadline type and a work duration that is not null and not
				// exactly "0".
				if(objects[5]!=null&&objects[3]!=null&&!"0".equals(objects[3].toString())){
					if(objects[6]!=null){
						// A value such as "2.00" is cut to "2" so that Integer.parseInt accepts
						// it; "2.50" would still throw NumberFormatException.
						objects[6]=objects[6].toString().endsWith(".00")?objects[6].toString().substring(0,objects[6].toString().length()-3):objects[6];
					}
					if(Integer.parseInt(objects[5].toString())==1){
						if(objects[6]!=null){
							// The deadline is turned into minutes (hours times 60, days times
							// 24*60, months times 30*24*60) and divided by C_WORK_DURATION. Two
							// days is 2880, and over 1440 that gives "2%".
							str.append(df.format((Integer.parseInt(objects[6].toString())*60)/Double.parseDouble(objects[3].toString()))+"%");
						}
					}else if(Integer.parseInt(objects[5].toString())==2){
						if(objects[6]!=null){
							str.append(df.format((Integer.parseInt(objects[6].toString())*24*60)/Double.parseDouble(objects[3].toString()))+"%");
						}
					}else if(Integer.parseInt(objects[5].toString())==3){
						if(objects[6]!=null){
							str.append(df.format((Integer.parseInt(objects[6].toString())*30*24*60)/Double.parseDouble(objects[3].toString()))+"%");
						}
					}
				}
				str.append("',");
				str.append("'overTime':'");
				if(objects[4]!=null){
					// C_OVER_DURATION is rounded and shown as minutes by dateSub, or as "-" when
					// null.
					str.append(dateSub(Math.round(Double.parseDouble(objects[4].toString()))+""));
				}else{
					str.append("-");
				}
				str.append("',");
				str.append("'piid':'");
				str.append(objects[1]);
				if(i!=listData.size()-1){
					str.append("'},");
				}else{
					str.append("'}");
				}
			} 
		}
			str.append("]");
			StringBuffer resultSB = null;
			try {
				// The response branch runs inside a try that catches Exception; any failure is
				// logged and the method falls through to return "h5List".
				if (isAjaxRequest()) {
				PrintWriter out = response.getWriter();
				resultSB = new StringBuffer();
				resultSB.append(writeAjaxStart());
				// Builds the same script as countNode by string concatenation, with the grid id
				// escaped by escapeJsString.
				resultSB.append("Matrix.getMatrixComponentById('" + escapeJsString(dataGridId) + "').setData(");
				resultSB.append(str);
				resultSB.append(");");
				resultSB.append("Matrix.fillDataPaginator('brpageDataGrid001'," + curPageNum + "," + totalPageNum + "," + pageSize + ",'DataGrid001'," + totalSize + ");");
				resultSB.append("Matrix.fillDataPaginator('blpageDataGrid001'," + curPageNum + "," + totalPageNum + "," + pageSize + ",'DataGrid001'," + totalSize + ");");
				
				resultSB.append(writeAjaxEnd());
				out.write(resultSB.toString());
				request.setAttribute("curPageNum",curPageNum);
				request.setAttribute("totalPageNum",totalPageNum);
				request.setAttribute("pageSize",pageSize);
				request.setAttribute("totalSize",totalSize);
				return null;
			} else {
				request.setAttribute("str",str);
				request.setAttribute("curPageNum",curPageNum);
				request.setAttribute("totalPageNum",totalPageNum);
				request.setAttribute("pageSize",pageSize);
				// Non-ajax calls also echo the filters; totalSize is not set as an attribute in
				// this branch.
				request.setAttribute("flowType",flowType);
				request.setAttribute("type",type);
				request.setAttribute("startTime",start);
				request.setAttribute("endTime",end);
				request.setAttribute("templetId",templetId);
			} } catch (Exception e) {
				e.printStackTrace();
			}
		return "h5List";
	}


/*
 * <p>超时穿透查询action</p>
 * 
 */
	/**
	 * 导出综合超时流程报表
	 */
	@SuppressWarnings("unchecked")
	public void exportComprehensive(){
		// Runs the same query as comprehensive, paged with LIMIT, and sends the rows as an .xls of
		// ExportModelofCompre beans.
		DecimalFormat df = new DecimalFormat("#.##"); 
		//设置默认页面相关信息
		int curPageNum = 1,totalPageNum = 0,pageSize = 10 , startPage = 1; 
		Long totalSize = Long.parseLong("0");
		response.setContentType("text/html;charset=utf-8"); 
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String dataGridId = request.getParameter("dataGridId");
		String curPageNumber = request.getParameter("brpageDataGrid001_page");
		String queryParam = request.getParameter("QueryField002");
		String perpageCount = request.getParameter(dataGridId+"_brpageDataGrid001_dynamic_perpage_count");
		if ("0".equals(perpageCount)) {
			perpageCount = null;
		}
		if(curPageNumber != null && curPageNumber.length() > 0){
			curPageNum = Integer.parseInt(curPageNumber.trim());
		} 
		if(perpageCount != null && !perpageCount.trim().equals("")){
			pageSize = Integer.parseInt(perpageCount.trim());
		}
		// Row offset for the LIMIT clause: page 3 with 10 rows starts at 20.
		startPage = (curPageNum-1)*pageSize;
		String flowType = request.getParameter("flowType");
		String type = request.getParameter("type");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		String templetId = request.getParameter("templetId");
		StringBuilder str = new StringBuilder();
		StringBuffer sql = new StringBuffer();
		str.append("[");
		// With a missing or empty date, the method returns without writing anything to the
		// response.
		if(start==null||start.isEmpty()||(end==null||end.isEmpty())){
			
		}
		else {
			List listData = new ArrayList();
			DataService dataService=(DataService)MFormContext.getService("DataService");
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss"); 
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			start=start+" 00:00:00";
			end=end+" 00:00:00";
			Timestamp startTime = Timestamp.valueOf(start);
			Timestamp endTime = Timestamp.valueOf(end);
			try {	
				Object[] params=new Object[3];
				params[0]=templetId;
				params[1]=startTime;
				params[2]=endTime;
				sql.append("select C_TITLE,C_PIID,C_PLATE_ID,C_WORK_DURATION,C_OVER_DURATION,C_DEADLINE_TYPE,C_DEADLINE_VALUE from  wf_ins_process,mo_flow_biz_info where  C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if("0".equals(flowType)){
					sql.append("C_TYPE='3' ");
				}else{
					sql.append("C_TYPE='1' ");
				}
				// Only the requested page is fetched, so the sheet holds at most pageSize rows,
				// e.g. " limit 20,10" for page 3.
				sql.append("AND C_PLATE_ID=? AND STARTED_DATE> ? AND STARTED_DATE < ?   limit "+startPage+","+pageSize
				);
				listData=dataService.querySqlList(sql.toString(), params, null);
				StringBuffer txt = new StringBuffer();		
				StringBuffer str2 = new StringBuffer();	
				Page comprePage = new PageVO(listData, 0, listData.size(), listData.size());
				curPageNum = comprePage.getCurrentPageNumber();
				totalPageNum = comprePage.getTotalPageNumber();
				pageSize = comprePage.getPageSize();
				totalSize = comprePage.getTotalSize();

				//存放export对象
				List<ExportModelofCompre> export = new ArrayList<ExportModelofCompre>();
				
				for (int i = 0; i < listData.size(); i++) {
					Object[] objects = (Object[]) listData.get(i);

					ExportModelofCompre mo = new ExportModelofCompre();
		
					str.append("{'title':'");
					// A null title throws NullPointerException here; the surrounding catch logs it
					// and no sheet is sent.
					mo.setTitle( objects[0].toString());
					
					str.append("'refreTime':'");
					// The deadline label goes into refreTime, using the same type numbering as the
					// list views.
					if(objects[5]==null||objects[5].equals("")){
					}
						else if(Integer.parseInt(objects[5].toString())==1){
							if(objects[6]!=null){
								mo.setRefreTime(objects[6]+"小时");
							}
						}
						else if(Integer.parseInt(objects[5].toString())==2){
							if(objects[6]!=null){
								mo.setRefreTime(objects[6]+"天");
							}
						}
						else if(Integer.parseInt(objects[5].toString())==3){
							if(objects[6]!=null){
								mo.setRefreTime(objects[6]+"月");
							}
						}		
					str.append("',");
					
					str.append("'runTime':'");
					if(objects[3]!=null){
						// Work duration is rounded and formatted as minutes by dateSub; a null
						// value leaves runTime unset.
						mo.setRunTime(dateSub(""+Math.round(Double.parseDouble(objects[3].toString()))));
					}
					str.append("',");
					
					str.append("'efficiency':'");
					if (objects[5]==null||objects[3]==null||"0".equals(objects[3].toString())) {
						
					}else if(Integer.parseInt(objects[5].toString())==1){
						if(objects[6]!=null){
							str.append(df.format(Integer.parseInt(objects[6].toString())*60/Double.parseDouble(objects[3].toString()))+"%");
						}
					}
					else if(Integer.parseInt(objects[5].toString())==2){
						if(objects[6]!=null){
							str.append(df.format(Integer.parseInt(objects[6].toString())*24*60/Double.parseDouble(objects[3].toString()))+"%");
						}
					}
					else if(Integer.parseInt(objects[5].toString())==3){
						if(objects[6]!=null){
							str.append(df.format(Integer.parseInt(objects[6].toString())*30*24*60/Double.parseDouble(objects[3].toString()))+"%");
						}
					}		
					str.append("',");
					str.append("'overTime':'");
					if(objects[4]!=null){
						mo.setOverTime(dateSub(""+Math.round(Double.parseDouble(objects[4].toString()))));
					}else{
						mo.setOverTime("-");
					}
					
					export.add(mo);
				}
				// The column order is title, runTime, efficiency, refreTime, overTime; each key
				// must name an ExportModelofCompre property for PropertyUtils to read.
				Map<String,String> titleMap=new LinkedHashMap<String,String>();
				titleMap.put("title", "流程标题");
				titleMap.put("runTime", "运行时长");
				titleMap.put("efficiency", "运行效率");
				titleMap.put("refreTime", "流程期限");
				titleMap.put("overTime", "超时时长");
				String sheetName = "超时穿透查询";
				ExportExcel ex= new ExportExcel();
				ex.excelExport(export, titleMap, sheetName, response);
				// Returning right after the export skips the catch. Any exception before it is
				// logged and nothing is sent.
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Variant of comprehensive for the "priList" view. Only type "0" runs the query, and the
	 * result is not limited to one page.
	 */
	@SuppressWarnings("unchecked")
	public String pricomprehensive(){
		DecimalFormat df = new DecimalFormat("#.##"); 
		int curPageNum = 1,totalPageNum = 0,pageSize = 10 , startPage = 1; 
		Long totalSize = Long.parseLong("0");
		response.setContentType("text/html;charset=utf-8"); 
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String dataGridId = request.getParameter("dataGridId");
		String curPageNumber = request.getParameter("brpageDataGrid001_page");
		String queryParam = request.getParameter("QueryField002");
		String perpageCount = request.getParameter(dataGridId+"_brpageDataGrid001_dynamic_perpage_count");
		if ("0".equals(perpageCount)) {
			perpageCount = null;
		}
		if(curPageNumber != null && curPageNumber.length() > 0){
			curPageNum = Integer.parseInt(curPageNumber.trim());
		} 
		if(perpageCount != null && !perpageCount.trim().equals("")){
			pageSize = Integer.parseInt(perpageCount.trim());
		}
		startPage = (curPageNum-1)*pageSize;
		String flowType = request.getParameter("flowType");
		String type = request.getParameter("type");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		String templetId = request.getParameter("templetId");
		StringBuilder str = new StringBuilder();
		StringBuffer sql = new StringBuffer();
		str.append("[");
		if(start==null||start.isEmpty()||(end==null||end.isEmpty())){
			
		}
		else {
			List listData = new ArrayList();
			DataService dataService=(DataService)MFormContext.getService("DataService");
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss"); 
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			start=start+" 00:00:00";
			end=end + " 00:00:00";
			Timestamp startTime = Timestamp.valueOf(start);
			Timestamp endTime = Timestamp.valueOf(end);
			// Any type other than "0" leaves "[]" and the default paging numbers.
			if("0".equals(type)){
				Object[] params=new Object[3];
				params[0]=templetId;
				params[1]=startTime;
				params[2]=endTime;
				sql.append("select C_TITLE,C_PIID,C_PLATE_ID,C_WORK_DURATION,C_OVER_DURATION,C_DEADLINE_TYPE,C_DEADLINE_VALUE from  wf_ins_process,mo_flow_biz_info where  C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if("0".equals(flowType)){
					sql.append("C_TYPE='3' ");
				}else{
					sql.append("C_TYPE='1' ");
				}
				sql.append("AND C_PLATE_ID=? AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				listData=dataService.querySqlList(sql.toString(), params, null);
				StringBuffer txt = new StringBuffer();		
				StringBuffer str2 = new StringBuffer();	
				Page comprePage = new PageVO(listData, 0, listData.size(), listData.size());
				curPageNum = comprePage.getCurrentPageNumber();
				totalPageNum = comprePage.getTotalPageNumber();
				pageSize = comprePage.getPageSize();
				totalSize = comprePage.getTotalSize();
				for (int i = 0; i < listData.size(); i++) {
					Object[] objects = (Object[]) listData.get(i);
		
					str.append("{'title':'");
					// Titles are written raw here, without escapeJs.
					str.append(objects[0]);
					str.append("',");
					
					str.append("'templateId':'");
					str.append(objects[2]);
					str.append("',");	
					
					str.append("'refreTime':'");
					if(objects[5]==null||objects[5].equals("")){
					}
						else if(Integer.parseInt(objects[5].toString())==1){
							if(objects[6]!=null){
								str.append(objects[6]+"小时");
							}
						}
						else if(Integer.parseInt(objects[5].toString())==2){
							if(objects[6]!=null){
								str.append(objects[6]+"天");
							}
						}
						else if(Integer.parseInt(objects[5].toString())==3){
							if(objects[6]!=null){
								str.append(objects[6]+"月");
							}
						}		
					str.append("',");
					
					str.append("'runTime':'");
					if(objects[3]!=null){
						str.append(dateSub(""+Math.round(Double.parseDouble(objects[3].toString()))));
					}
					str.append("',");
					
					str.append("'efficiency':'");
					if (objects[5]==null||objects[3]==null||"0".equals(objects[3].toString())) {
						
					}else if(Integer.parseInt(objects[5].toString())==1){
						if(objects[6]!=null){
							str.append(df.format(Integer.parseInt(objects[6].toString())*60/Double.parseDouble(objects[3].toString()))+"%");
						}
					}
					else if(Integer.parseInt(objects[5].toString())==2){
						if(objects[6]!=null){
							str.append(df.format(Integer.parseInt(objects[6].toString())*24*60/Double.parseDouble(objects[3].toString()))+"%");
						}
					}
					else if(Integer.parseInt(objects[5].toString())==3){
						if(objects[6]!=null){
							str.append(df.format(Integer.parseInt(objects[6].toString())*30*24*60/Double.parseDouble(objects[3].toString()))+"%");
						}
					}		
					str.append("',");
					str.append("'overTime':'");
					if(objects[4]!=null){
						str.append(dateSub(""+Math.round(Double.parseDouble(objects[4].toString()))));
					}else{
						str.append("-");
					}
	
					str.append("',");
					str.append("'piid':'");
					str.append(objects[1]);
					if(i!=listData.size()-1){
						str.append("'},");
					}else{
						str.append("'}");

					}			
				}
			}
		}
		str.append("]");
		
		/*判断不同请求进行不同响应*/
		try{
			StringBuffer resultSB = null;
			if(isAjaxRequest()){
				PrintWriter out = response.getWriter();
				resultSB = new StringBuffer();
				resultSB.append(writeAjaxStart());
				// escapeJavaScript lets letters of any script, digits, '_', '-', '.' and space
				// through, so a dotted grid id reaches the script unchanged.
				resultSB.append("Matrix.getMatrixComponentById('"+escapeJavaScript(dataGridId)+"').setData(");
				resultSB.append(str);
				resultSB.append(");");
			    resultSB.append("Matrix.fillDataPaginator('brpageDataGrid001'," +curPageNum+","+totalPageNum+","+pageSize+",'DataGrid001',"+totalSize+");");
				resultSB.append("Matrix.fillDataPaginator('blpageDataGrid001'," +curPageNum+","+totalPageNum+","+pageSize+",'DataGrid001',"+totalSize+");");
				resultSB.append(writeAjaxEnd());
				out.write(resultSB.toString());
				
				request.setAttribute("curPageNum", curPageNum);
				request.setAttribute("totalPageNum", totalPageNum);
				request.setAttribute("pageSize", pageSize);
				request.setAttribute("totalSize", totalSize);
				return null;
			}else{
				request.setAttribute("str", str);
				request.setAttribute("curPageNum", curPageNum);
				request.setAttribute("totalPageNum", totalPageNum);
				request.setAttribute("pageSize", pageSize);
				request.setAttribute("totalSize", totalSize);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Non-ajax requests render "priList" with the rows and paging attributes.
		return "priList";
	}
	/**
	 * Same JSON echo: the "str" parameter goes back under "rows" and no view follows.
	 */
	public String h5PenComprehensive() {
		String str=request.getParameter("str");
		try {
			PrintWriter out=response.getWriter();
			JSONObject object=new JSONObject();
			object.put("rows", str);
			out.write(object.toString());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 综合查询超时流程
	 */
	public String penComprehensive(){
		// Lists the activity rows of one process instance, with C_TYPE chosen by flowType, for the
		// "h5PenList" view.
		String flowType = request.getParameter("flowType");
		String type = request.getParameter("type");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		String piid = request.getParameter("piid");
		String templetId = request.getParameter("templetId");
		StringBuilder str = new StringBuilder();
		str.append("[");
		if(start==null||start.isEmpty()||(end==null||end.isEmpty())){
			
		}
		else {
			List listData = new ArrayList();
			DataService dataService=(DataService)MFormContext.getService("DataService");
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss"); 
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			// Start and end are plain dates, completed to midnight here; only the business
			// record's C_START_TIME is compared.
			start=start+" 00:00:00";
			end=end+" 00:00:00";
			Timestamp startTime = Timestamp.valueOf(start);
			Timestamp endTime = Timestamp.valueOf(end);
			StringBuilder sql=new StringBuilder();
			sql.append("select EXECUTOR,ACTIVITY_NAME,STATUS,RECEIVED_DATE,COMPLETED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,WORK_DURATION,EXATTRIBUTEH  from  wf_ins_activity,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			if("0".equals(flowType)){
				sql.append("C_TYPE='3' ");
			}else{
				sql.append("C_TYPE='1' ");
			}
			// piid binds to PROCESS_INS_ID, followed by the two C_START_TIME bounds, in the order
			// params fills below.
			sql.append("AND PROCESS_INS_ID=? AND C_START_TIME> ? AND C_START_TIME < ? ");
			Object[] params=new Object[3];
			params[0]=piid;
			params[1]=startTime;
			params[2]=endTime;
			List list=dataService.querySqlList(sql.toString(), params, null);
			String user="Select USER_NAME from MF_ORG_USER where USER_ID=?";
			for (int i = 0; i < list.size(); i++) {
				Object[] o=(Object[])list.get(i);
				Object[] id=new Object[1];
				id[0]=o[0].toString();
				// Looks up the name for EXECUTOR; a null or empty name leaves 'starter' empty.
				String name=(String)dataService.querySqlValue(user, id, null);
				str.append("{'starter':'");
				if(name==null||name.isEmpty()){
					
				}else{
					str.append(escapeJs(name));
				}str.append("',");
				
				str.append("'title':'");
				str.append(escapeJs(o[1].toString()));
				str.append("',");
				
				str.append("'stauts':'");
				if("3".equals(o[2].toString())){
					str.append("已办");
				}else{
					str.append("待办");
				}
				str.append("',");
				
				str.append("'receive':'");
				if(o[3]!=null){
					String receiveTime=o[3].toString();
					// Receipt and completion times are trimmed to minutes, as in countOverTime.
					str.append(receiveTime.substring(0, receiveTime.length()-5));
				}else{
					str.append("-");
				}
				str.append("',");
				
				str.append("'complete':'");
				if(o[4]!=null){
					String completeTime=o[4].toString();
					str.append(completeTime.substring(0, completeTime.length()-5));
				}else{
					str.append("-");
				}
				str.append("',");
				
				str.append("'runTime':'");
				if(o[7]!=null){
					str.append(dateSub(""+Math.round(Double.parseDouble(o[7].toString()))));
				}else{
					str.append("-");
				}
				str.append("',");
				
				str.append("'term':'");
				// Same deadline labelling as countOverTime: 1 hours, 2 days, 3 months.
				if(o[5]!=null){
					if(Integer.parseInt(o[5].toString())==1){
						if(o[6]!=null){
							str.append(o[6]+"小时");
						}
					}
					else if(Integer.parseInt(o[5].toString())==2){
						if(o[6]!=null){
							str.append(o[6]+"天");
						}
					}
					else if(Integer.parseInt(o[5].toString())==3){
						if(o[6]!=null){
							str.append(o[6]+"月");
						}
					}
				}
				
				str.append("',");
				str.append("'overTime':'");
				if(o[8]!=null&&!o[8].toString().isEmpty()){
					str.append(dateSub(""+Math.round(Double.parseDouble(o[8].toString()))));
				}else{
					str.append("-");
				}
				if(i!=list.size()-1){
					str.append("'},");
				}else{
					str.append("'}");
				}
			}
		}
		str.append("]");
		// The filters are echoed so the view can rebuild the request; start and end carry the
		// appended time.
		request.setAttribute("flowType", flowType);
		request.setAttribute("type", type);
		request.setAttribute("startTime", start);
		request.setAttribute("endTime", end);
		request.setAttribute("piid", piid);
		request.setAttribute("str", str);
		return "h5PenList";
	}
	
	private static String escapeJavaScript(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ' ') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	


  
	/* 
	 * 分页导出流程实例各节点的处理情况
	 * */
	
	public void exportEfficiency(){
		
		// Exports one page of a process instance's activity rows, with the same LIMIT paging as
		// countEfficiency but no status flags and no slash handling.
		int curPageNum = 1;
		int totalPageNum = 0;
		/* pageSize表示每页显示记录的个数 */
		int pageSize = 10;
		Long allSize = Long.valueOf(Long.parseLong("0"));
		int startPage = 1;
		response.setContentType("text/html;charset=utf-8");
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String dataGridId = request.getParameter("dataGridId");
		String curPageNumStr = request.getParameter("brpageDataGrid001_page");
		String pagedPara =request.getParameter("QueryField002");
		String pageSizeStr = request.getParameter(dataGridId+"_brpageDataGrid001_dynamic_perpage_count");
		
		if("0".equals(pageSizeStr)){
			pageSizeStr = null;
		}
		
		if (curPageNumStr != null && curPageNumStr.length() > 0) {
			curPageNum = Integer.parseInt(curPageNumStr.trim());
		}
		if (pageSizeStr != null && pageSizeStr.trim().length() > 0) {
			pageSize = Integer.parseInt(pageSizeStr.trim());
		}
		// Row offset for the LIMIT below, worked out as in the other paged handlers.
		startPage = ((curPageNum - 1)) * pageSize;
		String piid = request.getParameter("piid");		
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		start = start+" 00:00:00";
		end = end+" 00:00:00";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder str = new StringBuilder();
		str.append("[");
		if(piid!=null && !piid.isEmpty()){
			List list = null;
		    DataService dataService = (DataService) MFormContext.getService("DataService");
			Timestamp startTime = Timestamp.valueOf(start);
			Timestamp endTime = Timestamp.valueOf(end);
			StringBuffer sql_1 = new StringBuffer();
			sql_1.append("select EXECUTOR,ACTIVITY_NAME,STATUS,RECEIVED_DATE,COMPLETED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,WORK_DURATION,EXATTRIBUTEH  from  wf_ins_activity,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			// Only the requested page of rows goes into the sheet.
			sql_1.append( " PROCESS_INS_ID=? AND C_START_TIME> ? AND C_START_TIME < ?  limit " + startPage+","+pageSize);
			Object[] params_1 = new Object[3];
			params_1[0] = piid;
			params_1[1] = startTime;
			params_1[2] = endTime;
			list = dataService.querySqlList(sql_1.toString(), params_1,null);
			List<ExportModel> export = new ArrayList<ExportModel>();
			String user = "Select USER_NAME from MF_ORG_USER where USER_ID=?";
			for (int i = 0; i < list.size(); i++) {
				ExportModel mo = new ExportModel();
				Object[] o = (Object[]) list.get(i);
				Object[] id = new Object[1];
				id[0]=o[0].toString();
				// A missing user name is written as "-" in the sheet.
				String name = (String) dataService.querySqlValue(user, id, null);
				str.append("{'starter':'");
				if(name!=null && !name.isEmpty()){
					mo.setStarter(name);
				}else{
					mo.setStarter("-");
				}
				str.append("',");
				str.append("'title':'");
				mo.setTitle(o[1].toString());
				str.append("',");
				str.append("'stauts':'");
				if("3".equals(o[2].toString())){
					mo.setStauts("已办");
				}else{
					mo.setStauts("待办");
				}
				str.append("',");
				str.append("'receive':'");
				if(o[3]!=null) {
					mo.setReceive(o[3].toString());
				}else{
					mo.setReceive("-");
				}
				str.append("',");
				str.append("'complete':'");
				if(o[4]!=null){
					mo.setComplete(o[4].toString());
				}else{
					mo.setComplete("-");
				}
				str.append("',");
				str.append("'runTime':'");
				if(o[7]!=null){
					mo.setRunTime(dateSub(Math.round(Double.parseDouble(o[7].toString()))+""));
				}else{
					mo.setRunTime("-");
				}
				str.append("',");
				str.append("'term':'");
				if(o[5]!=null){
					if(Integer.parseInt(o[5].toString())==1){
						if(o[6]!=null){
							mo.setTerm(o[6]+"小时");
						}
					}else if(Integer.parseInt(o[5].toString())==2){
						if(o[6]!=null){
							mo.setTerm(o[6]+"天");
						}
					}else if(Integer.parseInt(o[5].toString())==3){
						if(o[6]!=null){
							mo.setTerm(o[6]+"月");
						}
					}
				}	
				str.append("',");
				str.append("'overTime':'");
				// A null or empty EXATTRIBUTEH shows "-"; otherwise it is rounded and formatted as
				// minutes.
				if(o[8]==null || o[8].toString().isEmpty()){
					mo.setOverTime("-");
				}else{
					mo.setOverTime(dateSub(Math.round(Double.parseDouble(o[8].toString()))+""));
				}
				export.add(mo);
			}
			Map<String, String> titleMap = new LinkedHashMap<String, String>();
			titleMap.put("starter","处理人");
			titleMap.put("title", "节点权限");
			titleMap.put("stauts", "处理状态");
			titleMap.put("receive", "发起/接收时间");
			titleMap.put("complete", "处理时间");
			titleMap.put("runTime", "处理时长");
			titleMap.put("term", "处理期限");
			titleMap.put("overTime", "超时时长");
			String sheetName="超时穿透查询";
			ExportExcel ex = new ExportExcel();
			// The same eight-column title map as exportOverTime, so both downloads share one
			// layout.
			ex.excelExport(export, titleMap, sheetName, this.response);
			
		}
		
		
		
	}
	
	
	/*
	 * 查询流程实例各节点的处理情况，拼成JSON字符串放入request
	 */
	public String priPenComprehensive(){
		// Works like penComprehensive for the "priPenComprehensive" view, but writes names, titles
		// and times raw.
		String flowType = request.getParameter("flowType");
		String type = request.getParameter("type");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		String piid = request.getParameter("piid");
		String depId = request.getParameter("depId");

		StringBuilder str = new StringBuilder();
		str.append("[");
		// Missing or empty dates skip the query and leave "[]".
		if(start!=null && !start.isEmpty() && end!=null && !end.isEmpty()){
			List list = new ArrayList();
		    DataService dataService = (DataService) MFormContext.getService("DataService");
			SimpleDateFormat sdfOld = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			start = start+" 00:00:00";
			end = end+" 00:00:00";
			Timestamp startTime = Timestamp.valueOf(start);
			Timestamp endTime = Timestamp.valueOf(end);
			StringBuilder sql = new StringBuilder();
			sql.append("select EXECUTOR,ACTIVITY_NAME,STATUS,RECEIVED_DATE,COMPLETED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,WORK_DURATION,EXATTRIBUTEH  from  wf_ins_activity,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			if("0".equals(flowType)){
				sql.append("C_TYPE='3' ");
			}else{
				sql.append("C_TYPE='1' ");
			}
			sql.append("AND PROCESS_INS_ID=? AND C_START_TIME> ? AND C_START_TIME < ? ");
			Object[] params = new Object[3];		
			params[0] = piid;
			params[1] = startTime;
			params[2] = endTime;
			list = dataService.querySqlList(sql.toString(), params,null);
			String user = "Select USER_NAME from MF_ORG_USER where USER_ID=?";
			for (int i = 0; i < list.size(); i++) {
				Object[] o = (Object[]) list.get(i);
				Object[] id = new Object[1];
				id[0]=o[0].toString();
				String name = (String) dataService.querySqlValue(user, id, null);
				str.append("{'starter':'");
				if(name!=null && !name.isEmpty()){
					// Names and titles are appended without escapeJs, so any quote in them reaches
					// the view unchanged.
					str.append(name);
				}
				str.append("',");
				str.append("'title':'");
				str.append(o[1].toString());
				str.append("',");
				str.append("'stauts':'");
				if("3".equals(o[2].toString())){
					str.append("已办");
				}else{
					str.append("待办");
				}
				str.append("',");
				str.append("'receive':'");
				if(o[3]!=null) {
					// Times are appended untrimmed through toString.
					str.append(o[3]);
				}else{
					str.append("-");
				}
				str.append("',");
				str.append("'complete':'");
				if(o[4]!=null){
					str.append(o[4]);
				}else{
					str.append("-");
				}
				str.append("',");
				str.append("'runTime':'");
				if(o[7]!=null){
					str.append(dateSub(Math.round(Double.parseDouble(o[7].toString()))+""));
				}else{
					str.append("-");
				}
				str.append("',");
				str.append("'term':'");
				if(o[5]!=null){
					if(Integer.parseInt(o[5].toString())==1){
						if(o[6]!=null){
							str.append(o[6]+"小时");
						}
					}else if(Integer.parseInt(o[5].toString())==2){
						if(o[6]!=null){
							str.append(o[6]+"天");
						}
					}else if(Integer.parseInt(o[5].toString())==3){
						if(o[6]!=null){
							str.append(o[6]+"月");
						}
					}
				}	
				str.append("',");
				str.append("'overTime':'");
				if(o[8]==null || o[8].toString().isEmpty()){
					str.append("-");
				}else{
					str.append(dateSub(Math.round(Double.parseDouble(o[8].toString()))+""));
				}
				if(i!=list.size()-1){
					str.append("'},");	
				}else{
					str.append("'}");
				}
			}
		}
		str.append("]");
		request.setAttribute("str", str);
		return "priPenComprehensive";
	}
	
	/*
	 * 导出流程实例各节点的处理情况
	 */
	public void exportComprehensiveNode(){
		// Runs the same query as priPenComprehensive and exports the rows as ExportModel beans.
		// With missing dates, nothing is sent.
		String flowType = request.getParameter("flowType");
		String type = request.getParameter("type");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		String piid = request.getParameter("piid");

		StringBuilder str = new StringBuilder();
		str.append("[");
		if(start!=null && !start.isEmpty() && end!=null && !end.isEmpty()){
			List list = new ArrayList();
		    DataService dataService = (DataService) MFormContext.getService("DataService");
			SimpleDateFormat sdfOld = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			start = start+" 00:00:00";
			end = end+" 00:00:00";
			Timestamp startTime = Timestamp.valueOf(start);
			Timestamp endTime = Timestamp.valueOf(end);
			StringBuilder sql = new StringBuilder();
			sql.append("select EXECUTOR,ACTIVITY_NAME,STATUS,RECEIVED_DATE,COMPLETED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,WORK_DURATION,EXATTRIBUTEH  from  wf_ins_activity,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			if("0".equals(flowType)){
				sql.append("C_TYPE='3' ");
			}else{
				sql.append("C_TYPE='1' ");
			}
			sql.append("AND PROCESS_INS_ID=? AND C_START_TIME> ? AND C_START_TIME < ? ");
			Object[] params = new Object[3];		
			params[0] = piid;
			params[1] = startTime;
			params[2] = endTime;
			list = dataService.querySqlList(sql.toString(), params,null);
			List<ExportModel> export = new ArrayList<ExportModel>();
			String user = "Select USER_NAME from MF_ORG_USER where USER_ID=?";
			for (int i = 0; i < list.size(); i++) {
				ExportModel mo = new ExportModel();
				Object[] o = (Object[]) list.get(i);
				Object[] id = new Object[1];
				id[0]=o[0].toString();
				// Each row makes one extra name query; a missing name becomes "-".
				String name = (String) dataService.querySqlValue(user, id, null);
				str.append("{'starter':'");
				if(name!=null && !name.isEmpty()){
					mo.setStarter(name);
				}else{
					mo.setStarter("-");
				}
				str.append("',");
				str.append("'title':'");
				mo.setTitle(o[1].toString());
				str.append("',");
				str.append("'stauts':'");
				if("3".equals(o[2].toString())){
					mo.setStauts("已办");
				}else{
					mo.setStauts("待办");
				}
				str.append("',");
				str.append("'receive':'");
				if(o[3]!=null) {
					mo.setReceive(o[3].toString());
				}else{
					mo.setReceive("-");
				}
				str.append("',");
				str.append("'complete':'");
				if(o[4]!=null){
					mo.setComplete(o[4].toString());
				}else{
					mo.setComplete("-");
				}
				str.append("',");
				str.append("'runTime':'");
				if(o[7]!=null){
					mo.setRunTime(dateSub(Math.round(Double.parseDouble(o[7].toString()))+""));
				}else{
					mo.setRunTime("-");
				}
				str.append("',");
				str.append("'term':'");
				if(o[5]!=null){
					if(Integer.parseInt(o[5].toString())==1){
						if(o[6]!=null){
							mo.setTerm(o[6]+"小时");
						}
					}else if(Integer.parseInt(o[5].toString())==2){
						if(o[6]!=null){
							mo.setTerm(o[6]+"天");
						}
					}else if(Integer.parseInt(o[5].toString())==3){
						if(o[6]!=null){
							mo.setTerm(o[6]+"月");
						}
					}
				}	
				str.append("',");
				str.append("'overTime':'");
				if(o[8]==null || o[8].toString().isEmpty()){
					mo.setOverTime("-");
				}else{
					mo.setOverTime(dateSub(Math.round(Double.parseDouble(o[8].toString()))+""));
				}
				export.add(mo);
			}
			Map<String, String> titleMap = new LinkedHashMap<String, String>();
			titleMap.put("starter","处理人");
			titleMap.put("title", "节点权限");
			titleMap.put("stauts", "处理状态");
			titleMap.put("receive", "发起/接收时间");
			titleMap.put("complete", "处理时间");
			titleMap.put("runTime", "处理时长");
			titleMap.put("term", "处理期限");
			titleMap.put("overTime", "超时时长");
			String sheetName="超时穿透查询";
			ExportExcel ex = new ExportExcel();
			// Same column layout as the other activity-row exports.
			ex.excelExport(export, titleMap, sheetName, this.response);
		}
	}
	
	/**
	 * 将请求参数str包装成JSON写回响应
	 */
	public String h5CountFlow(){
		String str = request.getParameter("str");
		try {
			PrintWriter out = response.getWriter();
			JSONObject object =new JSONObject();
			object.put("rows", str);
			out.write(object.toString());
			// Closing the writer ends the response body after the JSON is written.
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds a grid of per-definition counts (processes sent, done, overdue, pending) for one
	 * department or user. It runs the same four queries as chartFlow's type "0" branch but renders
	 * them as grid rows.
	 */
	public String countFlow(){
    	
    	int curPageNum = 1;
		int totalPageNum = 0;
		int pageSize = 10;
		Long totalSize = Long.parseLong("0");
		java.util.List listData = null;
		int startPage = 1;
		response.setContentType("text/html;charset=utf-8");
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		/*从请求中获取参数*/
		String dataGridId = request.getParameter("dataGridId");
		String curPageNumStr = request.getParameter("brpageDataGrid001_page");
		request.getParameter("QueryField002");
		String pageSizeStr = request
				.getParameter(dataGridId + "_brpageDataGrid001_dynamic_perpage_count");// 初始化的时候pageSizeStr=0，此时默认为10
		if ("0".equals(pageSizeStr)) {
			pageSizeStr = null;
		}
		/*当前页码*/
		if (curPageNumStr != null && curPageNumStr.length() > 0) {
			curPageNum = Integer.parseInt(curPageNumStr.trim());
		}
		/*页面大小输入时，页面大小*/
		if (pageSizeStr != null && pageSizeStr.trim().length() > 0) {
			pageSize = Integer.parseInt(pageSizeStr.trim());
		}
		// Row offset, computed the same way as in countNode.
		startPage = (curPageNum - 1) * pageSize;
		// Becomes the department id when statisType is "0", and the user id otherwise.
		String unionId = "";
		String flowType = request.getParameter("flowType");
		String type = request.getParameter("type");
		String statisType = request.getParameter("statisType");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		StringBuilder str = new StringBuilder();
		str.append("[");
		if(start!=null && !start.isEmpty() && end!=null && !end.isEmpty()){
			if("0".equals(statisType)){
				unionId = request.getParameter("depId");
			}else{
				unionId = request.getParameter("userId");
			}
			DataService dataService = (DataService) MFormContext
    				.getService("DataService");
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	// startTime must already be a full timestamp. endTime is parsed and moved one day
	    	// later, so "2019-03-31 00:00:00" becomes "2019-04-01 00:00:00".
	    	Timestamp startTime = Timestamp.valueOf(start);
	    	Calendar calendar = new GregorianCalendar();  
	    	try {
				// A ParseException is only logged. The calendar then keeps its current time, so
				// the bound becomes now plus one day.
				calendar.setTime(sdf.parse(end));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			calendar.add(calendar.DATE,1);//把日期往后增加一天,整数  往后推,负数往前移动 
			Timestamp endTime = Timestamp.valueOf(sdf.format(calendar.getTime()));
			// Only type "0" runs queries; any other type leaves "[]".
			if("0".equals(type)){
				StringBuffer sql = new StringBuffer();
				// One array binds the unit or user id, then the two STARTED_DATE bounds, for all
				// four queries.
				Object[] params = new Object[3];
				params[0] = unionId;
				params[1] = startTime;
				params[2] = endTime;
				sql.append("select PROCESS_NAME,COUNT(PROCESS_INS_ID),PROCESS_DEF_ID from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					sql.append("C_TYPE='3' ");
				}else{
					sql.append("C_TYPE='1' ");
				}
				sql.append("AND (C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5')"
						+ " AND ");
				if("0".equals(statisType)){
					sql.append("C_STARTER_DEP_ID=? ");
				}else{
					sql.append("C_STARTER_ID=? ");
				}
				sql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? group by PROCESS_DEF_ID");
				// Each query groups by PROCESS_DEF_ID. The other three lists are matched to
				// listData rows through findByDefId on o[2].
				listData = dataService.querySqlList(sql.toString(),params,null);
				StringBuffer sql2 = new StringBuffer();
				// Counts, per definition, the instances whose C_STATUS is '3'.
				sql2.append("select PROCESS_DEF_ID,SUM(case when(C_STATUS='3')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					sql2.append("C_TYPE='3' ");
				}else{
					sql2.append("C_TYPE='1' ");
				}
				sql2.append("AND ");
				if("0".equals(statisType)){
					sql2.append("C_STARTER_DEP_ID=? ");
				}else{
					sql2.append("C_STARTER_ID=? ");
				}
				sql2.append("AND STARTED_DATE> ? AND STARTED_DATE < ? group by PROCESS_DEF_ID");
				List issused = dataService.querySqlList(sql2.toString(),params,null);
				StringBuffer sql3 = new StringBuffer();
				sql3.append("select wf_ins_process.PROCESS_DEF_ID,sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE)"
						+ " OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now())) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task where "
						+ "wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					sql3.append("C_TYPE='3' ");
				}else{
					sql3.append("C_TYPE='1' ");
				}
				sql3.append("AND  (C_STATUS='2' OR C_STATUS='1' OR C_STATUS='3') AND ");
				if("0".equals(statisType)){
					sql3.append("C_STARTER_DEP_ID=? ");
				}else{
					sql3.append("C_STARTER_ID=? ");
				}
				sql3.append("AND wf_ins_process.STARTED_DATE> ? AND wf_ins_process.STARTED_DATE < ? group by wf_ins_process.PROCESS_DEF_ID");
				List overdue = dataService.querySqlList(sql3.toString(),params,null);
				StringBuffer sql4 = new StringBuffer();
				sql4.append("select PROCESS_DEF_ID,COUNT(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					sql4.append("C_TYPE='3' ");
				}else{
					sql4.append("C_TYPE='1' ");
				}
				sql4.append("AND (C_STATUS='2' OR C_STATUS='1') AND ");
				if("0".equals(statisType)){
					sql4.append("C_STARTER_DEP_ID=? ");
				}else{
					sql4.append("C_STARTER_ID=? ");
				}
				sql4.append("AND STARTED_DATE> ? AND STARTED_DATE < ? group by PROCESS_DEF_ID");
				List backlog = dataService.querySqlList(sql4.toString(),params,null);
				
				// Paging numbers come from a Page over the full result only when there are rows;
				// otherwise the defaults stay.
				if (listData != null && listData.size() > 0) {

					Page flowPage = new PageVO(listData, 0,
							listData.size(), listData.size());

					curPageNum = flowPage.getCurrentPageNumber();

					totalPageNum = flowPage.getTotalPageNumber();

					pageSize = flowPage.getPageSize();

					totalSize = flowPage.getTotalSize();

				}
				for(int i=0;i<listData.size();i++){
					Object[] o = (Object[])listData.get(i);
					// A definition missing from a secondary list gives null, which StringBuilder
					// writes as "null" for issued and overdue; backlog shows "-" instead.
					Object issuedCount = findByDefId(issused, o[2]);
					Object overdueCount = findByDefId(overdue, o[2]);
					Object backlogCount = findByDefId(backlog, o[2]);
					str.append("{'title':'");
					// Process names are written raw, without escaping.
					str.append(o[0]);
					str.append("',");
					str.append("'send':'");
					str.append(o[1]);
					str.append("',");
					str.append("'issused':'");
					str.append(issuedCount);
					str.append("',");
					str.append("'overdue':'");
					str.append(overdueCount);
					str.append("',");
					str.append("'backlog':'");
					if(backlogCount!=null){
						str.append(backlogCount);
					}else{
						str.append("-");
					}
					if(i!=listData.size()-1){
						str.append("'},");
					}else{
						str.append("'}");
					}
				}
			}

		}
		str.append("]");
		try {
			StringBuffer resultSB = null;
			// Same ajax script layout as countNode, with the grid id escaped by escapeJsString.
			if (isAjaxRequest()) {// 异步请求处理

				PrintWriter out = response.getWriter();
				resultSB = new StringBuffer();
				resultSB.append(writeAjaxStart());
				resultSB.append("Matrix.getMatrixComponentById('")
						.append(escapeJsString(dataGridId)).append("').setData(");
				resultSB.append(str);
				resultSB.append(");");
				resultSB.append("Matrix.fillDataPaginator('brpageDataGrid001',")
				.append(curPageNum).append(",").append(totalPageNum)
				.append(",").append(pageSize)
				.append(",'DataGrid001',").append(totalSize)
				.append(");");
				resultSB.append("Matrix.fillDataPaginator('blpageDataGrid001',")
				.append(curPageNum).append(",").append(totalPageNum)
				.append(",").append(pageSize)
				.append(",'DataGrid001',").append(totalSize)
				.append(");");
				resultSB.append(writeAjaxEnd());
				out.write(resultSB.toString());
				request.setAttribute("curPageNum", curPageNum);
				request.setAttribute("totalPageNum", totalPageNum);
				request.setAttribute("pageSize", pageSize);
				request.setAttribute("totalSize", totalSize);
				return null;
			} else {
				// 初始化
				request.setAttribute("str", str);
				request.setAttribute("curPageNum", curPageNum);
				request.setAttribute("totalPageNum", totalPageNum);
				request.setAttribute("pageSize", pageSize);
				request.setAttribute("totalSize", totalSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Non-ajax calls render "flowList" with the rows and paging attributes.
		return "flowList";
    }
 
    /**
     * Lists tasks of one definition (piid) in one publishing department that ended up past their
     * deadline. Overtime is measured as working time on executionService's calendar.
     */
    public String pencountFlow(){
    	String flowType = request.getParameter("flowType");
		request.getParameter("type");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		String piid = request.getParameter("piid");
		String depId = request.getParameter("depId");
		StringBuilder fullStr = new StringBuilder();
		// " 00:00:00" is appended only to non-empty values, so empty ones still fail the check
		// below.
		if(start!=null&&!start.equals("")){
    		start += " 00:00:00";
    	}
    	if(end!=null&&!end.equals("")){
    		end += " 00:00:00";
    	}
    	fullStr.append("[");
		if(start!=null && !start.isEmpty() && end!=null && !end.isEmpty()){
			List listData = new ArrayList();
			DataService dataService = (DataService) MFormContext
    				.getService("DataService");
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    	Timestamp startTime = Timestamp.valueOf(start);
	    	Calendar calendar = new GregorianCalendar();
	    	try {
				calendar.setTime(sdf.parse(end));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The end bound moves one day later, so the strict C_START_TIME comparison still takes
			// in the end day.
			calendar.add(calendar.DATE,1);//把日期往后增加一天,整数  往后推,负数往前移动 
			Timestamp endTime = Timestamp.valueOf(sdf.format(calendar.getTime()));
			// The bind order is piid, start, end, depId, matching PROCESS_DEF_ID, the two
			// C_START_TIME bounds and C_PUB_DEP_ID.
			Object[] params = new Object[4];
			params[0] = piid;
			params[1] = startTime;
			params[2] = endTime;
			params[3] = depId;
			StringBuilder sql = new StringBuilder();
			sql.append("select C_TITLE,C_PIID,C_PLATE_ID,C_WORK_DURATION,C_OVER_DURATION,C_DEADLINE_TYPE,C_DEADLINE_VALUE,"
					+ "USER_ID,RECEIVED_DATE,LAST_MODIFIED_DATE,EXPIRED_DATE,PROCESS_TMPL_ID,ACTIVITY_DEF_ID,C_STARTER_ID,"
					+ "C_STATUS from  wf_ins_task,mo_flow_biz_info where  C_PIID=PROCESS_INS_ID  AND ");
			if("0".equals(flowType)){
				sql.append("C_TYPE='3' ");
			}else{
				sql.append("C_TYPE='1' ");
			}
			sql.append("AND PROCESS_DEF_ID=? AND C_START_TIME> ? AND C_START_TIME < ? AND C_PUB_DEP_ID=? ");
			listData = dataService.querySqlList(sql.toString(),params,null);
	    	StringBuffer str = new StringBuffer();
			StringBuffer term = new StringBuffer();
			Page flowPage = new PageVO(listData, 0,listData.size(), listData.size());
			String user = "Select USER_NAME from MF_ORG_USER where USER_ID=?";
			for(int i=0;i<listData.size();i++){
				// strb holds one row and is added to fullStr only at the end of the iteration, so
				// a continue anywhere drops the whole row.
				StringBuilder strb = new StringBuilder();
				Object[] objects = (Object[])listData.get(i);
				long redTime = 0;
				// only tasks that are past their expiry date are listed
				if(objects[10]!=null){
					try{
						Long exT=null;
						Long expiredTime=sdf.parse(objects[10].toString()).getTime();
						if(objects[9]!=null){
							Long lastTime=sdf.parse(objects[9].toString()).getTime();
							// With a last change, the row is kept only if that change came after
							// expiry and the working time between them on the "calendar" calendar
							// is at least 1. With no last change, it is kept only if now is past
							// expiry.
							if(lastTime>expiredTime){
								exT=executionService.getCalendarService()
										.getWorkTimeDuration("calendar",new Timestamp(expiredTime), new Timestamp(lastTime));
							}else{
								continue;
							}
							if (exT < 1) {
								continue;
							}
						}else{
							long currT=new Date().getTime();
							if(currT>expiredTime){
							}else{
								continue;
							}
						}
					}catch(ParseException e){
						e.printStackTrace();
					}
				}else{
					continue;
				}
				// Template id and activity id drive the deadline lookups below; a null in either
				// column throws NullPointerException.
				String ptid = objects[11].toString();
				String adid = objects[12].toString();
				try{
					Long expiredTime=sdf.parse(objects[10].toString()).getTime();
					Long rTime=sdf.parse(objects[8].toString()).getTime();
					if(objects[10]!=null){
						long expTime=expiredTime;
						redTime=expiredTime-rTime;
					}
				}catch(Exception e){}
				strb.append("{'title':'");
				strb.append(escapeJs(String.valueOf(objects[0])));
				strb.append("',");
				strb.append("'templateId':'");
				strb.append(objects[2]);
				strb.append("',");
				strb.append("'term':'");
				// The request's piid is the definition id, and it is passed as pdid to pick the
				// process inside the template.
				getDurationValue(strb,ptid,adid,piid);
				strb.append("',");
				strb.append("'runTime':'");
				if(objects[3]==null){
				}else{
					strb.append(dateSub(Math.round(Double.parseDouble(objects[3].toString()))+""));
				}
				strb.append("',");
				Object[] id = new Object[1];
				id[0] = objects[7];
				// A user id with no name appends the text "null".
				String name = (String) dataService.querySqlValue(user,id,null);
				strb.append("'username':'");
				strb.append(name);
				strb.append("',");
				Object[] id1 = new Object[1];
				id1[0] = objects[13];
				String name1 = (String) dataService.querySqlValue(user,id1,null);
				strb.append("'starter':'");
				strb.append(name1);

				strb.append("',");
				strb.append("'startDate':'");
				if(objects[8]!=null){
					// df writes the dates to the minute as "yyyy-MM-dd HH:mm".
					strb.append(df.format(objects[8]));
				}
				strb.append("',");
				strb.append("'completeDate':'");
				if(objects[9]!=null){
					strb.append(df.format(objects[9]));
				}
				strb.append("',");
				strb.append("'isover':'");
				if(objects[14]!=null){
					// C_STATUS "3" shows 是 and any other status shows 否.
					strb.append(("3".equals(objects[14].toString())?"是":"否"));
				}
				strb.append("',");
				strb.append("'overTime':'");
				try{
					Long expiredTime=sdf.parse(objects[10].toString()).getTime();
					Long rTime=sdf.parse(objects[8].toString()).getTime();
					if(objects[10]!=null){
						try{
							Long exT=null;
							// If the task was received after its recorded expiry, the deadline is
							// recomputed from the received time through getExpiredValue2. When
							// that new deadline is at or after the last change, the row is
							// dropped.
							if(rTime>expiredTime){
								Timestamp ts = getExpiredValue2(strb,ptid,adid,piid,new Timestamp(rTime));
								if(ts!=null){
									if(objects[9]!=null){
										if(ts.getTime()>=sdf.parse(objects[9].toString()).getTime()){
											continue;
										}
									}
								}
								// If getExpiredValue2 returned null, ts.getTime() throws and the
								// outer catch logs it. overTime then stays empty or holds the "-"
								// that getExpiredValue2 appended, and the row is kept.
								expiredTime = ts.getTime();
							}
							if(objects[9]!=null){
								Long lastTime=sdf.parse(objects[9].toString()).getTime();
								if(lastTime>expiredTime){
									exT=executionService.getCalendarService()
											.getWorkTimeDuration("calendar",new Timestamp(expiredTime), new Timestamp(lastTime));
								}
							}else{
								long currT=new Date().getTime();
								if(currT>expiredTime){
									 exT=executionService.getCalendarService()
											.getWorkTimeDuration("calendar",new Timestamp(expiredTime), new Timestamp(currT));
								}
							}
							// A null or non-positive overtime shows "-"; a positive value is
							// formatted by dateSub.
							if(exT==null||exT<=0){
								strb.append("-");
							}else {
								strb.append(dateSub(exT + ""));
							}
						}catch(ParseException e){
							e.printStackTrace();
						}
					}else{
						strb.append("-");
					}
				}catch(Exception e1){
					e1.printStackTrace();
				}
				strb.append("',");
				strb.append("'piid':'");
				strb.append(objects[1]);
				if(i!=listData.size()-1){
					strb.append("'},");
				}else{
					strb.append("'}");
				}
				// The row enters the output only here, after every check has passed.
				fullStr.append(strb.toString());
			}
			
		}
		fullStr.append("]");
		request.setAttribute("str", fullStr);
		return "h5PenFlow";
    }
    	/**
    	 * Appends an activity's template deadline to str. It appends "-" when the template id has
    	 * no wf_tmpl_process row, loading fails, the activity has no deadline or the value is
    	 * empty. Unit 1 appends 天, 2 appends 小时, 3 appends 分, and any other unit appends the bare
    	 * value, so "2" with unit 2 gives "2小时".
    	 */
    	private void getDurationValue(StringBuilder str,String ptid, String adid ,String pdid){
    		WorkflowPackage pkg = null;
    		try{
    			DataService dataService = (DataService) MFormContext
        				.getService("DataService");
    			String sql = "select count(*) from wf_tmpl_process where process_tid=?";
    			// The count is read through its text form, so any numeric type parses. A null
    			// result becomes "null", Integer.valueOf throws, and the catch turns that into
    			// "-".
    			String countStr = dataService.querySqlValue(sql, new Object[] { ptid }, null)+"";
    			int count = Integer.valueOf(countStr);
    			if (count == 0) {// 模板不存在
    				str.append("-");
    				return;
    			}
    			pkg = executionService.getTemplateService().getPkgTemplate(ptid);
    		}catch(Exception e){
    			e.printStackTrace();
    			str.append("-");
    			return;
    		}
    		WorkflowProcess process =(WorkflowProcess)pkg.getWorkflowProcesses().get(pdid);
    		Activity activity= process.getActivity(adid);
    		if(activity.getDeadLineInfo()!=null){
    			String durationValue = activity.getDeadLineInfo().getDurationValue();
    			int unitType =activity.getDeadLineInfo().getUnitType().getValue();
    			if(durationValue!=null && !"".equals(durationValue) && !"null".equals(durationValue)){
    				if(unitType==1){
    					str.append(durationValue+"天");
    				}else if(unitType==2){
    					str.append(durationValue+"小时");
    				}else if(unitType==3){
    					str.append(durationValue+"分");
    				}else{
    					str.append(durationValue);
    				}
    			}else{
    				str.append("-");
    			}
    		}else{
    			str.append("-");
    		}
    	}
    	/**
    	 * Returns the deadline reached by adding the activity's template duration to startTime on
    	 * the "calendar" working calendar. It appends "-" and returns null when the template is
    	 * absent, fails to load or has an empty duration. It returns null without appending when
    	 * the activity has no deadline or the unit is unknown.
    	 */
    	private Timestamp getExpiredValue2(StringBuilder str,String ptid, String adid ,String pdid,Timestamp startTime){
    		WorkflowPackage pkg = null;
    		try{
    			DataService dataService = (DataService) MFormContext
        				.getService("DataService");
    			String sql = "select count(*) from wf_tmpl_process where process_tid=?";
    			String countStr = dataService.querySqlValue(sql, new Object[] { ptid }, null)+"";
    			int count = Integer.valueOf(countStr);
    			if (count == 0) {// 模板不存在
    				str.append("-");
    				return null;
    			}
    			pkg = executionService.getTemplateService().getPkgTemplate(ptid);
    		}catch(Exception e){
    			e.printStackTrace();
    			str.append("-");
    			return null;
    		}
    		WorkflowProcess process =(WorkflowProcess)pkg.getWorkflowProcesses().get(pdid);
    		Activity activity= process.getActivity(adid);
    		if(activity.getDeadLineInfo()!=null){
    			String durationValue = activity.getDeadLineInfo().getDurationValue();
    			int unitType =activity.getDeadLineInfo().getUnitType().getValue();
    			if(durationValue!=null && !"".equals(durationValue) && !"null".equals(durationValue)){
    				// durations are converted to minutes; a day counts as 8 working hours
    				if(unitType==1){
    					// 1.5 days becomes 1.5 * 8 * 60 = 720 minutes and 2 hours becomes 120;
    					// minute values are passed on truncated to whole minutes.
    					long dayduration = new Double(new Double(durationValue) * 8 * 60)
								.longValue();
    					return executionService.getCalendarService()
								.getTimeByCalendarAndLength("calendar", startTime, dayduration);
    				}else if(unitType==2){
    					long hourduration = new Double(new Double(durationValue) * 60)
								.longValue();
						return executionService.getCalendarService()
								.getTimeByCalendarAndLength("calendar", startTime, hourduration);
    				}else if(unitType==3){
    					long minuteduration = new Double(new Double(durationValue))
								.longValue();

						return executionService.getCalendarService()
								.getTimeByCalendarAndLength("calendar", startTime, minuteduration);
    				}else{
    					return null;
    				}
    			}else{
    				str.append("-");
    			}
    		}
    		return null;
		}

	/**
	 * Read once when the instance is built, so the session must already hold "ExecutionService" at
	 * that moment. Prototype scope means each new instance reads it again.
	 */
	// 执行引擎

	/**
	 * 取环节期限
	 * @param flow 导出行
	 * @param ptid 流程模板id
	 * @param adid 环节id
	 * @param pdid 流程id
	 */
	private void getDurationValueExcel(ExportFlow flow, String ptid,
			String adid, String pdid) {
		WorkflowPackage pkg = null;
		try{
			
			DataService dataService = (DataService) MFormContext
					.getService("DataService");
			String sql = "select count(*) from wf_tmpl_process where process_tid=?";
			Object[] countParams = { ptid };
			String countStr = dataService.querySqlValue(sql,countParams,null)+"";
			int  count = Integer.valueOf(countStr);
			// The template is loaded only if wf_tmpl_process has a row for ptid. With no row, or
			// on any lookup error, the term is "-".
			if(count != 0){
				pkg = executionService.getTemplateService().getPkgTemplate(ptid);// 工作流模板
			}else{
				flow.setTerm("-");
				return;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			flow.setTerm("-");
			return;
		}

		// pdid selects the process inside the loaded package, and adid selects the activity whose
		// deadline is read.
		WorkflowProcess process = (WorkflowProcess) pkg.getWorkflowProcesses()
				.get(pdid);// 流程
		Activity activity = process.getActivity(adid);// 选择环节id
		if (activity.getDeadLineInfo() != null) {
			String durationValue = activity.getDeadLineInfo().getDurationValue();// 获取值
			// Unit type 1 is days, 2 is hours and 3 is minutes. Any other value gives "-". For
			// example, a value of "2" with type 2 gives "2小时".
			int unitType = activity.getDeadLineInfo().getUnitType().getValue();// 获取时间单位类型
			// A literal "null" string is treated the same as a missing value.
			if (durationValue == null || "".equals(durationValue)	|| "null".equals(durationValue)) {
				flow.setTerm("-");
			} else {
				if (unitType == 1) {
					flow.setTerm(durationValue + "天");
				} else if (unitType == 2) {
					flow.setTerm(durationValue + "小时");
				} else if (unitType == 3) {
					flow.setTerm(durationValue + "分");
				}else{
					flow.setTerm("-");
				}
			}
		} else {
			flow.setTerm("-");
		}
	}

	/**
	 * 导出excel
	 */
	public void exportFlow() {
		// Exports the overdue tasks of one process definition (piid) in one department as an Excel
		// sheet. If startTime or endTime is missing, the sheet has only the header row.
		String flowType = request.getParameter("flowType");// 流程类别
		request.getParameter("type");// 类型
		String start = request.getParameter("startTime");// 开始时间
		String end = request.getParameter("endTime");// 结束时间
		String piid = request.getParameter("piid");// 流程标识
		String depId = request.getParameter("depId");// 部门
		StringBuilder result = new StringBuilder();
		List<ExportFlow> export = new ArrayList<ExportFlow>();
		result.append("[");
		if (start == null || start.isEmpty() || end == null || end.isEmpty()) {

		} else {
			List listData = new ArrayList();
			DataService dataService = (DataService) MFormContext
					.getService("DataService");
			new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Timestamp.valueOf needs the form yyyy-mm-dd hh:mm:ss. Other input throws
			// IllegalArgumentException.
			Timestamp startTime = Timestamp.valueOf(start);
			Calendar calendar = new GregorianCalendar();
			try {
				calendar.setTime(sdf.parse(end));
			} catch (ParseException e) {
				
				e.printStackTrace();
			}
			// C_START_TIME is compared with a strict "<" against this bound. Moving it one day
			// later means an end of "X 00:00:00" becomes the next day at 00:00:00, so tasks
			// started on day X are included.
			calendar.add(calendar.DATE, 1);// 把日期往后增加一天.整数往后推
			Timestamp endTime = Timestamp.valueOf(sdf.format(calendar.getTime()));
			// The order must match the placeholders: PROCESS_DEF_ID, lower start bound, upper
			// start bound, C_PUB_DEP_ID.
			Object[] params = { piid, startTime, endTime, depId };
			StringBuilder sql = new StringBuilder();
			sql.append("select C_TITLE,C_PIID,C_PLATE_ID,C_WORK_DURATION,C_OVER_DURATION,C_DEADLINE_TYPE,C_DEADLINE_VALUE,USER_ID,RECEIVED_DATE,LAST_MODIFIED_DATE,EXPIRED_DATE,PROCESS_TMPL_ID,ACTIVITY_DEF_ID,C_STARTER_ID,C_STATUS from  wf_ins_task,mo_flow_biz_info where  C_PIID=PROCESS_INS_ID  AND ");

			// Only "0" selects C_TYPE '3'. Every other value, null included, selects '1'.
			if("0".equals(flowType)){
				sql.append("C_TYPE='3' ");
			}else{
				sql.append("C_TYPE='1' ");
			}
			sql.append("AND PROCESS_DEF_ID=? AND C_START_TIME> ? AND C_START_TIME < ? AND C_PUB_DEP_ID=?");
			listData = dataService.querySqlList(sql.toString(), params, null);

			String user = "Select USER_NAME from MF_ORG_USER where USER_ID=?";

			// The row indexes below follow the select list: 0 title, 1 C_PIID, 2 C_PLATE_ID, 3
			// work duration, 7 handler id, 8 received, 9 last modified, 10 expired, 11 template
			// id, 12 activity id, 13 starter id, 14 status. Reordering the columns breaks every
			// index.
			for (int i = 0; i < listData.size(); i++) {
				Object[] row = (Object[]) listData.get(i);
				// Rows without EXPIRED_DATE are never exported.
				if (row[10] != null) {
					try {
						Long expireMillis = sdf.parse(row[10].toString()).getTime(); // 过期时间
						// A row is kept only if it is overdue. A finished task counts when it
						// completed at or after expiry. An open task counts when now is at or
						// after expiry. Equal times are kept. A parse failure keeps the row.
						if (row[9] != null) {
							Long completeMillis = sdf.parse(row[9].toString()).getTime(); // 实际完成时间
							if (completeMillis < expireMillis) { // 实际 小于预期
								continue;
							}
						}else{
							long nowTime = new Date().getTime();
							if(nowTime < expireMillis) {
								continue;
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					ExportFlow flow = new ExportFlow();
					result.append("{'title':'");
					// A null C_TITLE throws NullPointerException here, which this method does not
					// catch.
					flow.setTitle(row[0].toString());
					result.append("',");
					result.append("'templateId':'");
					result.append(row[2]);
					result.append("',");
					//调用方法，取出对应数据
					result.append("'term':'");
					String ptid = row[11].toString();
					String adid = row[12].toString();
					// The request's piid is the PROCESS_DEF_ID used in the query. Here it selects
					// the process inside the template package.
					String pdid = piid;
					getDurationValueExcel(flow,ptid, adid, pdid);
					result.append("',");
					result.append("'runTime':'");
					if (row[3] != null) {
						result.append(dateSub(""
								+ Math.round(Double.parseDouble(row[3]
										.toString()))));
					}
					result.append("',");
					Object[] userIdParam = { row[7] };
					// A user id without a name leaves username null, which ExportExcel writes as
					// an empty cell.
					String userName = (String) dataService.querySqlValue(user,
							userIdParam, null);
					result.append("'username':'");
					flow.setUsername(userName);
					result.append("',");
					Object[] starterIdParam = { row[13] };
					String starterName = (String) dataService.querySqlValue(
							user, starterIdParam, null);
					result.append("'starter':'");
					flow.setStarter(starterName);
					result.append("',");
					result.append("'startDate':'");
					if (row[8] != null) {
						// Dates are kept in the driver's text form, e.g. "2019-03-01 10:00:00.0";
						// pencountFlow formats them to the minute instead.
						flow.setStartDate(row[8].toString());
					}
					result.append("',");
					result.append("'completeDate':'");
					if (row[9] != null) {
						flow.setCompleteDate(row[9].toString());
					}
					result.append("',");
					result.append("'isover':'");
					if (row[14] != null) {
						// Status "3" shows 是 and any other status shows 否. A null status leaves
						// the field unset.
						flow.setIsover("3".equals(row[14].toString()) ? "是"
								: "否");
					}
					
					result.append("',");
					
					result.append("'overTime':'");
					if (row[10] != null) {
						try {
							Long outTime = null;
							Long expireMillis = sdf.parse(row[10].toString()).getTime(); // 过期时间
							if (row[9] != null) {
								Long completeMillis = sdf.parse(row[9].toString()).getTime(); // 实际完成时间
								if (completeMillis > expireMillis) { // 实际 大于预期
									// Overtime is measured in working time from the "calendar"
									// calendar, running from expiry to completion, or to now if
									// the task is still open.
									outTime = executionService.getCalendarService().getWorkTimeDuration(
											"calendar", new Timestamp(
													expireMillis),
											new Timestamp(completeMillis));
								}
							}else{
								long nowTime = new Date().getTime();
								if(nowTime > expireMillis) {
									outTime = executionService.getCalendarService().getWorkTimeDuration(
											"calendar", new Timestamp(
													expireMillis),
											new Timestamp(nowTime));
								}
							}
							// Overtime is shown only when it is positive. A null or zero duration
							// gives "-". A ParseException above leaves overTime unset.
							if(outTime!=null && outTime > 0){
								flow.setOverTime(dateSub(outTime + ""));
							}else{
								flow.setOverTime("-");
							}
							
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}else{
						flow.setOverTime("-");
					}
					
					result.append("',");
					result.append("'piid':'");
					result.append(row[1]);
					if (i != listData.size() - 1) {
						result.append("'},");
					} else {
						result.append("'}");
					}
					export.add(flow);
				}
			}
		}
		// LinkedHashMap keeps insertion order, so the entries are passed to ExportExcel in the
		// order listed here. The keys use the names of the ExportFlow setters called above.
		Map<String, String> titleMap = new LinkedHashMap<String, String>(); // 用于保存标题
		titleMap.put("title", " 标题");
		titleMap.put("starter", "发起人");
		titleMap.put("username", "处理人");
		titleMap.put("startDate", "收到时间");
		titleMap.put("completeDate", "处理时间");
		titleMap.put("overTime", "超时时长");
		titleMap.put("term", "处理期限");
		titleMap.put("isover", "是否结束");
		String sheetName = "穿透查询";

		ExportExcel ex = new ExportExcel();
		// The sheet is always sent, with only the heading row when no row passed the filter.
		ex.excelExport(export, titleMap, sheetName, response);		
		return;
	}
	
	/**
	 * 导出文件并输出文件标识
	 */
	public void exportSynergetic() {
		// Applies the same filtering and row building as exportFlow. The difference is that the
		// workbook goes through ExportExcel.exportSynergetic, and only the returned file id is
		// written to the response.
		String flowType = request.getParameter("flowType");// 流程类别
		request.getParameter("type");// 类型
		String start = request.getParameter("startTime");// 开始时间
		String end = request.getParameter("endTime");// 结束时间
		String piid = request.getParameter("piid");// 流程标识
		String depId = request.getParameter("depId");// 部门
		StringBuilder result = new StringBuilder();
		List<ExportFlow> export = new ArrayList<ExportFlow>();
		result.append("[");
		if (start == null || start.isEmpty() || end == null || end.isEmpty()) {

		} else {
			List listData = new ArrayList();
			DataService dataService = (DataService) MFormContext
					.getService("DataService");
			new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// As in exportFlow, startTime must be a full timestamp, and endTime is parsed and
			// moved one day later.
			Timestamp startTime = Timestamp.valueOf(start);
			Calendar calendar = new GregorianCalendar();
			try {
				calendar.setTime(sdf.parse(end));
			} catch (ParseException e) {
				
				e.printStackTrace();
			}
			calendar.add(calendar.DATE, 1);// 把日期往后增加一天.整数往后推
			Timestamp endTime = Timestamp.valueOf(sdf.format(calendar.getTime()));
			Object[] params = { piid, startTime, endTime, depId };
			StringBuilder sql = new StringBuilder();
			sql.append("select C_TITLE,C_PIID,C_PLATE_ID,C_WORK_DURATION,C_OVER_DURATION,C_DEADLINE_TYPE,C_DEADLINE_VALUE,USER_ID,RECEIVED_DATE,LAST_MODIFIED_DATE,EXPIRED_DATE,PROCESS_TMPL_ID,ACTIVITY_DEF_ID,C_STARTER_ID,C_STATUS from  wf_ins_task,mo_flow_biz_info where  C_PIID=PROCESS_INS_ID  AND ");

			if("0".equals(flowType)){
				sql.append("C_TYPE='3' ");
			}else{
				sql.append("C_TYPE='1' ");
			}
			sql.append("AND PROCESS_DEF_ID=? AND C_START_TIME> ? AND C_START_TIME < ? AND C_PUB_DEP_ID=?");
			listData = dataService.querySqlList(sql.toString(), params, null);

			String user = "Select USER_NAME from MF_ORG_USER where USER_ID=?";

			for (int i = 0; i < listData.size(); i++) {
				Object[] row = (Object[]) listData.get(i);
				// Same overdue filter as exportFlow: rows with no expiry, finished before expiry,
				// or still open and not yet due are skipped.
				if (row[10] != null) {
					try {
						Long expireMillis = sdf.parse(row[10].toString()).getTime(); // 过期时间
						if (row[9] != null) {
							Long completeMillis = sdf.parse(row[9].toString()).getTime(); // 实际完成时间
							if (completeMillis < expireMillis) { // 实际 小于预期
								continue;
							}
						}else{
							long nowTime = new Date().getTime();
							if(nowTime < expireMillis) {
								continue;
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					ExportFlow flow = new ExportFlow();
					result.append("{'title':'");
					flow.setTitle(row[0].toString());
					result.append("',");
					result.append("'templateId':'");
					result.append(row[2]);
					result.append("',");
					//调用方法，取出对应数据
					result.append("'term':'");
					String ptid = row[11].toString();
					String adid = row[12].toString();
					String pdid = piid;
					// The deadline comes from the activity template, with piid again selecting the
					// process.
					getDurationValueExcel(flow,ptid, adid, pdid);
					result.append("',");
					result.append("'runTime':'");
					if (row[3] != null) {
						result.append(dateSub(""
								+ Math.round(Double.parseDouble(row[3]
										.toString()))));
					}
					result.append("',");
					Object[] userIdParam = { row[7] };
					String userName = (String) dataService.querySqlValue(user,
							userIdParam, null);
					result.append("'username':'");
					flow.setUsername(userName);
					result.append("',");
					Object[] starterIdParam = { row[13] };
					String starterName = (String) dataService.querySqlValue(
							user, starterIdParam, null);
					result.append("'starter':'");
					flow.setStarter(starterName);
					// Names are looked up once per row for the handler and once for the starter.
					result.append("',");
					result.append("'startDate':'");
					if (row[8] != null) {
						flow.setStartDate(row[8].toString());
					}
					result.append("',");
					result.append("'completeDate':'");
					if (row[9] != null) {
						flow.setCompleteDate(row[9].toString());
					}
					result.append("',");
					result.append("'isover':'");
					if (row[14] != null) {
						flow.setIsover("3".equals(row[14].toString()) ? "是"
								: "否");
					}
					
					result.append("',");
					
					result.append("'overTime':'");
					if (row[10] != null) {
						try {
							Long outTime = null;
							Long expireMillis = sdf.parse(row[10].toString()).getTime(); // 过期时间
							if (row[9] != null) {
								Long completeMillis = sdf.parse(row[9].toString()).getTime(); // 实际完成时间
								if (completeMillis > expireMillis) { // 实际 大于预期
									outTime = executionService.getCalendarService().getWorkTimeDuration(
											"calendar", new Timestamp(
													expireMillis),
											new Timestamp(completeMillis));
								}
							}else{
								long nowTime = new Date().getTime();
								if(nowTime > expireMillis) {
									outTime = executionService.getCalendarService().getWorkTimeDuration(
											"calendar", new Timestamp(
													expireMillis),
											new Timestamp(nowTime));
								}
							}
							if(outTime!=null && outTime > 0){
								flow.setOverTime(dateSub(outTime + ""));
							}else{
								flow.setOverTime("-");
							}
							
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}else{
						flow.setOverTime("-");
					}
					
					result.append("',");
					result.append("'piid':'");
					result.append(row[1]);
					if (i != listData.size() - 1) {
						result.append("'},");
					} else {
						result.append("'}");
					}
					export.add(flow);
				}
			}
		}
		Map<String, String> titleMap = new LinkedHashMap<String, String>(); // 用于保存标题
		titleMap.put("title", " 标题");
		titleMap.put("starter", "发起人");
		titleMap.put("username", "处理人");
		titleMap.put("startDate", "收到时间");
		titleMap.put("completeDate", "处理时间");
		titleMap.put("overTime", "超时时长");
		titleMap.put("term", "处理期限");
		titleMap.put("isover", "是否结束");
		String sheetName = "穿透查询";

		ExportExcel ex = new ExportExcel();
		// ExportExcel.exportSynergetic stores the workbook as a file with an attachment record and
		// returns its uuid, or null if writing or saving failed.
		String fileUuid = ex.exportSynergetic(export, titleMap, sheetName, response);

		
		try {
			PrintWriter  out = response.getWriter();
			// Concatenation turns a null id into the text "null" instead of throwing.
			out.write(fileUuid + "");
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		return;
	}


	
	/**
	 * Builds five bracketed arrays for the flowChart view. If the start or end time is missing or
	 * empty, they stay "[]". statisType "0" filters by department id, any other value by user id.
	 * type "0" gives one point per process definition, any other value gives one point for
	 * templetId.
	 */
	public String chartFlow(){
		this.response.setContentType("text/html;charset=utf-8");
		StringBuilder legend = new StringBuilder();
		StringBuilder xAxis = new StringBuilder();
		StringBuilder series_1 = new StringBuilder();
		StringBuilder series_2 = new StringBuilder();
		StringBuilder series_3 = new StringBuilder();
		StringBuilder series_4 = new StringBuilder();
		
		series_1.append("[");
		series_2.append("[");
		series_3.append("[");
		series_4.append("[");
		xAxis.append("[");
		String unionId ="";
		String flowType = request.getParameter("flowType");
		String type = request.getParameter("type");
		String statisType = request.getParameter("statisType");		
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		StringBuilder str = new StringBuilder();
		str.append("[");
		if(start == null || start.isEmpty() || end == null || end.isEmpty()){
			
		}
		else{
			if("0".equals(statisType)){
				unionId=request.getParameter("depId");
			}else{
				unionId=request.getParameter("userId");
			}
			DataService dataService = (DataService) MFormContext.getService("DataService");
			SimpleDateFormat sTmt = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Timestamp.valueOf needs the form yyyy-mm-dd hh:mm:ss and throws
			// IllegalArgumentException on anything else.
			Timestamp startTime = Timestamp.valueOf(start);
			Calendar ca = new GregorianCalendar();
			try {
				ca.setTime(sdf.parse(end)); // 需要将date数据转移到Calenader对象中操作
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// Moves the upper bound one day later so the strict "<" below still takes in the end
			// day itself. An end of midnight becomes the next midnight. If parsing failed, the
			// calendar still holds the current time, so the bound becomes now plus one day.
			ca.add(Calendar.DATE, 1);// 把日期往后增加1天,整数往后推1,负数往前移,改变日期数据,不进位
			Timestamp endTime = Timestamp.valueOf(sdf.format(ca.getTime()));// 这个时间就是日期往后推一天的结果
			
			
			
			if("0".equals(type)){//所有
				StringBuffer processSql = new StringBuffer();			
				// The parameter order (unit or user id, start, end) matches the placeholder order
				// in every query below.
				Object[] para = new Object[3];
				para[0]=unionId;
				para[1]=startTime;
				para[2]=endTime;
				processSql.append("select PROCESS_NAME,COUNT(PROCESS_INS_ID),PROCESS_DEF_ID from  wf_ins_process,mo_flow_biz_info ");
				processSql.append("where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					processSql.append("C_TYPE='3' ");
				}else{
					processSql.append("C_TYPE='1' ");
				}
				processSql.append("AND (C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5') AND ");
				if("0".equals(statisType)){
					processSql.append("C_STARTER_DEP_ID=? ");
				}else{
					processSql.append("C_STARTER_ID=? ");
				}
				processSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				processSql.append("group by PROCESS_DEF_ID");
				List listData = dataService.querySqlList(processSql.toString(),para, null);
				
				StringBuffer issuedSql = new StringBuffer();				
				issuedSql.append("select PROCESS_DEF_ID,SUM(case when(C_STATUS='3')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info ");
				issuedSql.append("where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					issuedSql.append("C_TYPE='3' ");
				}else{
					issuedSql.append("C_TYPE='1' ");
				}
				issuedSql.append("AND ");
				if("0".equals(statisType)){
					issuedSql.append("C_STARTER_DEP_ID=? ");
				}else{
					issuedSql.append("C_STARTER_ID=? ");
				}
				issuedSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				issuedSql.append("group by PROCESS_DEF_ID");
				List issused = dataService.querySqlList(issuedSql.toString(),para, null);
				
				StringBuffer overdueSql = new StringBuffer();				
				// Rows are joined per task, so one process counts once for each task whose expiry
				// is before its last change or before now.
				overdueSql.append("select wf_ins_process.PROCESS_DEF_ID,sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now())) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task ");
				overdueSql.append("where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					overdueSql.append("C_TYPE='3' ");
				}else{
					overdueSql.append("C_TYPE='1' ");
				}
				overdueSql.append("AND  (C_STATUS='2' OR C_STATUS='1' OR C_STATUS='3') AND ");
				if("0".equals(statisType)){
					overdueSql.append("C_STARTER_DEP_ID=? ");
				}else{
					overdueSql.append("C_STARTER_ID=? ");
				}
				overdueSql.append("AND wf_ins_process.STARTED_DATE> ? AND wf_ins_process.STARTED_DATE < ? ");
				overdueSql.append("group by wf_ins_process.PROCESS_DEF_ID");
				List overdue = dataService.querySqlList(overdueSql.toString(),para, null);
				
				StringBuffer backlogSql = new StringBuffer();				
				backlogSql.append("select PROCESS_DEF_ID,COUNT(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info ");
				backlogSql.append("where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					backlogSql.append("C_TYPE='3' ");
				}else{
					backlogSql.append("C_TYPE='1' ");
				}
				backlogSql.append("AND (C_STATUS='2' OR C_STATUS='1') AND ");
				if("0".equals(statisType)){
					backlogSql.append("C_STARTER_DEP_ID=? ");
				}else{
					backlogSql.append("C_STARTER_ID=? ");
				}
				backlogSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				backlogSql.append("group by PROCESS_DEF_ID");
				List backlog = dataService.querySqlList(backlogSql.toString(),para, null);
				
				// The four lists are matched by PROCESS_DEF_ID, so all four queries must keep the same
				// filters on starter and date, the same parameter order and the same GROUP BY
				// PROCESS_DEF_ID.
				for (int i = 0; i < listData.size(); i++) {
					Object[] Origin = (Object[]) listData.get(i);
					Object issuedCount = findByDefId(issused, Origin[2]);
					Object overdueCount = findByDefId(overdue, Origin[2]);
					Object backlogCount = findByDefId(backlog, Origin[2]);
					// The last element gets no trailing comma so each bracketed array stays a
					// valid literal; every value is written inside single quotes.
					if(i!=listData.size()-1){					
						xAxis.append("'");
						xAxis.append(Origin[0]);
						xAxis.append("',");					
						series_1.append("'");
						series_1.append(Origin[1]);
						series_1.append("',");					
						series_2.append("'");
						series_2.append(issuedCount);
						series_2.append("',");					
						series_3.append("'");
						series_3.append(overdueCount);
						series_3.append("',");					
						series_4.append("'");
						// A group with no matching rows sums to null, which is charted as 0 here.
						if(backlogCount!=null){
							series_4.append(backlogCount);
						}else{
							series_4.append("0");
						}
						series_4.append("',");	
					}else{
						xAxis.append("'");
						xAxis.append(Origin[0]);
						xAxis.append("'");					
						series_1.append("'");
						series_1.append(Origin[1]);
						series_1.append("'");					
						series_2.append("'");
						series_2.append(issuedCount);
						series_2.append("'");					
						series_3.append("'");
						series_3.append(overdueCount);
						series_3.append("'");					
						series_4.append("'");
						if(backlogCount!=null){
							series_4.append(backlogCount);
						}else{
							series_4.append("0");
						}
						series_4.append("'");	
					}					
				}
			}else{	
				
				String templetId = request.getParameter("templetId");
				// templetId is bound last because PROCESS_DEF_ID=? is the final placeholder in
				// each query.
				Object[] para = new Object[4];
				para[0]=unionId;
				para[1]=startTime;
				para[2]=endTime;
				para[3]=templetId;
				StringBuffer processSql = new StringBuffer();				
				processSql.append("select PROCESS_NAME,COUNT(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info ");
				processSql.append("where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					processSql.append("C_TYPE='3' ");
				}else{
					processSql.append("C_TYPE='1' ");
				}
				processSql.append("AND (C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5') AND ");
				if("0".equals(statisType)){
					processSql.append("C_STARTER_DEP_ID=? ");
				}else{
					processSql.append("C_STARTER_ID=? ");
				}
				processSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				processSql.append("AND PROCESS_DEF_ID=?");
				// The row holds the process name at index 0 and the count at index 1.
				Object[] Origin = (Object[]) dataService.querySqlValue(processSql.toString(),para, null);
				
				StringBuffer issuedSql = new StringBuffer();				
				issuedSql.append("select COUNT(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info ");
				issuedSql.append("where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					issuedSql.append("C_TYPE='3' ");
				}else{
					issuedSql.append("C_TYPE='1' ");
				}
				issuedSql.append("AND  C_STATUS='3' AND ");
				if("0".equals(statisType)){
					issuedSql.append("C_STARTER_DEP_ID=? ");
				}else{
					issuedSql.append("C_STARTER_ID=? ");
				}
				issuedSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				issuedSql.append("AND PROCESS_DEF_ID=?");
				// In this branch each count is a single value from querySqlValue, bound with the
				// same four parameters.
				Object issuedCount = dataService.querySqlValue(issuedSql.toString(),para, null);
				
				StringBuffer overdueSql = new StringBuffer();				
				overdueSql.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now())) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task ");
				overdueSql.append("where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					overdueSql.append("C_TYPE='3' ");
				}else{
					overdueSql.append("C_TYPE='1' ");
				}
				overdueSql.append("AND  (C_STATUS='2' OR C_STATUS='1' OR C_STATUS='3') AND ");
				if("0".equals(statisType)){
					overdueSql.append("C_STARTER_DEP_ID=? ");
				}else{
					overdueSql.append("C_STARTER_ID=? ");
				}
				overdueSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				overdueSql.append("AND PROCESS_DEF_ID=?");
				Object overdueCount = dataService.querySqlValue(overdueSql.toString(),para, null);
				
				StringBuffer backlogSql = new StringBuffer();				
				backlogSql.append("select COUNT(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info ");
				backlogSql.append("where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					backlogSql.append("C_TYPE='3' ");
				}else{
					backlogSql.append("C_TYPE='1' ");
				}
				backlogSql.append("AND (C_STATUS='2' OR C_STATUS='1') AND ");
				if("0".equals(statisType)){
					backlogSql.append("C_STARTER_DEP_ID=? ");
				}else{
					backlogSql.append("C_STARTER_ID=? ");
				}
				backlogSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				backlogSql.append("AND PROCESS_DEF_ID=?");
				Object backlogCount = dataService.querySqlValue(backlogSql.toString(),para, null);				
				
				// Only one element goes into each array here, for the process chosen by templetId.
				xAxis.append("'");
				xAxis.append(Origin[0]);
				xAxis.append("'");					
				series_1.append("'");
				series_1.append(Origin[1]);
				series_1.append("',");					
				series_2.append("'");
				series_2.append(issuedCount);
				series_2.append("',");					
				series_3.append("'");
				series_3.append(overdueCount);
				series_3.append("',");					
				series_4.append("'");
				series_4.append(backlogCount);
				series_4.append("'");	
			}
		}
		// Legend order must follow series_1 to series_4: sent, done, overdue, pending.
		legend.append("['已发','已办','超期','待办']");
		xAxis.append("]");
		series_1.append("]");
		series_2.append("]");
		series_3.append("]");
		series_4.append("]");
		// Every attribute is set even when no query ran, leaving the arrays as "[]" beside the
		// fixed legend.
		request.setAttribute("legend",legend);
		request.setAttribute("xAxis",xAxis);//列名		
		request.setAttribute("series_1",series_1);
		request.setAttribute("series_2",series_2);
		request.setAttribute("series_3",series_3);
		request.setAttribute("series_4",series_4);
		return "flowChart";
	}
		/**
	 * 将毫秒转换为时间格式
	 * @param between 毫秒
	 * @return
	 */
	public String getTimesub(double between){
		// Splits milliseconds into days, hours, minutes and seconds; seconds are shown only when
		// there are no whole days. 90,061,000 ms gives "1天1小时1分", and 0 gives "-".
		String str = "";
		long day = new Double(between/(24*60*60*1000)).longValue();//天
		long hour = new Double(between/(60*60*1000)-day*24).longValue();//小时
		long min = new Double(between/(60*1000)-day*24*60-hour*60).longValue();//分钟
		long s = new Double(between/1000-day*24*60*60-hour*60*60-min*60).longValue();//秒
		if(day>0){
			str=str+day+"天";
		}
		if(hour>0){
			str=str+hour+"小时";
		}
		if(min>0){
			str=str+min+"分";
		}
		if(s>0&&day==0){
			str=str+s+"秒";
		}
		// str is only replaced when a part is appended, so comparing the reference to the literal
		// shows whether anything was added.
		if(str!="") return str;
		else return "-";
	}
	
	/**
	 * 将分钟数转换为时间格式
	 * @param time 分钟数
	 * @return String
	 */
	public String dateSub(String time){		
		// Converts a minute count to text: "1501" gives day 1, hour 25-24 = 1 and minute
		// 1501-1440-60 = 1, so "1天1小时1分". null, empty or "0" give "", negative counts also give
		// "", and non-numeric text throws NumberFormatException.
		String str = "";		
		long between = 0;
		if(time!=null&&!time.isEmpty()){
			between=Long.parseLong(time);
		}
		long day = between/1440;//天
		long hour = between/60-day*24;//小时
		long min = between-day*24*60-hour*60;//分钟
		if(day>0){
			str=str+day+"天";
		}
		if(hour>0){
			str=str+hour+"小时";
		}
		if(min>0){
			str=str+min+"分";
		}
		return str;
	}
	
	/**
	 * 得到两个日期的间隔时间
	 * @param date_1 结束时间
	 * @param date_2 开始时间
	 * @return String
	 */
	public String dateSub(String date_1,String date_2){
		// Both values need the yyyy-MM-dd HH:mm:ss.SSS shape of a Timestamp's text. A parse
		// failure is logged and leaves 0, which gives "".
		String str = "";
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		long between = 0;
		try {
			Date begin=df.parse(date_2);
			Date end = df.parse(date_1);
			between = (end.getTime() - begin.getTime() );// 得到两者的毫秒数
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// date_1 minus date_2 is split into parts: 10:00:00.0 to 11:30:15.0 is 5,415,000 ms, which
		// gives "1小时30分15秒".
		long day = between/(24*60*60*1000);//天
		long hour = between/(60*60*1000)-day*24;//小时
		long min = between/(60*1000)-day*24*60-hour*60;//分钟
		long s = between/1000-day*24*60*60-hour*60*60-min*60;//秒
		if(day>0){
			str=str+day+"天";
		}
		if(hour>0){
			str=str+hour+"小时";
		}
		if(min>0){
			str=str+min+"分";
		}
		if(s>0&&day==0){
			str=str+s+"秒";
		}
		return str;
	}
	
	/**
	 * Scans the rows in order and returns column 1 of the first row whose column 0 equals defId,
	 * or null when none does.
	 */
	private static Object findByDefId(List rows, Object defId) {
		for (int i = 0; i < rows.size(); i++) {
			Object[] row = (Object[]) rows.get(i);
			if (row[0] != null && row[0].equals(defId)) {
				return row[1];
			}
		}
		return null;
	}
	
	/**
	 * Opens the marker pair around an ajax script; writeAjaxEnd closes it, and the paged handlers
	 * always write both around their script.
	 */
	protected String writeAjaxStart(){
		return "====[";
	}
	
	protected String writeAjaxEnd(){
		return "]====";
	}

}
