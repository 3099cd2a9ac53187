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

/**
 * Prototype scope makes Spring create a new instance for each lookup. Because of this, the
 * initializer below reads the session attribute once per instance, from the session current at
 * construction.
 */
@Controller
@Scope("prototype")
public class PenetrationQueryAction extends BaseAction {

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
				Object[] params = new Object[2];
				params[0] = startTime;
				params[1] = endTime;
				list = dataService.querySqlList(sql_1.toString(), params, null);
				list_2 = dataService.querySqlList(sql_2.toString(), params, null);
				// Rows are paired by month number alone. A matching sql_2 row adds its task count
				// and department count into the sql_1 row. It is then removed so it is not
				// appended again below.
				for(int i=0; i<list.size(); i++){
					for(int j=0; j<list_2.size(); j++){
						Object[] o_1 = (Object[]) list.get(i);
						Object[] o_2 = (Object[]) list_2.get(j);
						if(o_1[1].equals(o_2[1])){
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
		StringBuilder legend  = new StringBuilder();
		StringBuilder xAxis  = new StringBuilder();
		StringBuilder series = new StringBuilder();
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
			// Same month-only merge as in countIssued; the combined rows feed a single series.
			for(int i=0; i<list.size(); i++){
				for(int j=0; j<list_2.size(); j++){
					Object[] o_1 = (Object[]) list.get(i);
					Object[] o_2 = (Object[]) list_2.get(j);
					if(o_1[1].equals(o_2[1])){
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
			StringBuffer sql_1 = new StringBuffer();
			StringBuffer sql_2 = new StringBuffer();
			//已办和当前待办
			if("0".equals(status)){	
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
		str.append("]");
		request.setAttribute("str", str);
		return "overdueList";
	}

}
