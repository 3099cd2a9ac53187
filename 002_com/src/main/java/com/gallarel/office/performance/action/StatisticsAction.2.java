package com.gallarel.office.performance.action;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Spring creates a new instance of this prototype-scoped controller on every lookup. Both actions
 * read request parameters, run count queries, and leave the result as a request attribute for the
 * named view.
 */
@Controller
@Scope("prototype")
public class StatisticsAction extends BaseAction{
	
	/**
	 * Counts processes in the overdue and not-overdue groups. Both groups share the same flowType,
	 * status and STARTED_DATE window. Returns the view name; the result is the request attribute
	 * "str", a StringBuilder rather than a String.
	 */
	public String countOverdue(){
		StringBuilder sb =new StringBuilder();
		String type = request.getParameter("flowType");
		
		String status = request.getParameter("status");
		String startTime = request.getParameter("startTime");
		String endTime = request.getParameter("endTime");
		
		// A 10-character value is taken as yyyy-MM-dd and padded to midnight, so it can be parsed
		// with the full pattern below. Because STARTED_DATE < end is strict, an end date padded
		// this way leaves that whole day out of the window.
		if(startTime!=null && startTime.trim().length()==10){
			startTime+=" 00:00:00";
		}
		if(endTime!=null && endTime.trim().length()==10){
			endTime+=" 00:00:00";
		}

		sb.append("[");
		
		// A missing status or a missing or empty time yields "[]", and no query is run. A missing
		// flowType is not checked here; it falls into the C_TYPE='1' case.
		if(status==null || startTime==null || startTime.isEmpty()  || endTime==null || endTime.isEmpty() ) {
			sb.append("]");
			
			request.setAttribute("str", sb);
			
			return "h5OverdueList";
		}
		
		DataService ds = (DataService)MFormContext.getService("DataService");  
		StringBuffer overSql = null;
		StringBuffer inSql = null;
		// Status "0" counts STATUS 1, 2 and 3, "1" counts only STATUS 3, and any other value
		// counts STATUS 1 and 2.
		if("0".equals(status)){
			SimpleDateFormat _f=new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date sdate = null;
			try {
				sdate = f.parse(startTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A time that does not match yyyy-MM-dd HH:mm:ss leaves sdate null, so this line
			// throws NullPointerException.
			Timestamp start=new Timestamp(sdate.getTime());
			Date _today=null;
			try {
				_today = f.parse(endTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Timestamp today=new Timestamp(_today.getTime());
			
			overSql = new StringBuffer();
			overSql.append("select count(PROCESS_INS_ID) from  wf_ins_PROCESS,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_PROCESS.EXATTRIBUTEA AND ");
			// flowType "0" selects C_TYPE '3'. Every other value, null included, selects C_TYPE
			// '1'.
			if("0".equals(type)) overSql.append("C_TYPE='3' ");
			else overSql.append("C_TYPE='1' ");
			//获取超期的
			if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				// The status, expiry and date clauses, with the two placeholders bound below, are
				// appended only for the Oracle and Mysql db types, compared case-insensitively.
				overSql.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ( (mo_flow_biz_info.PROCESS_EXPIRE_TIME IS NOT NULL " 
						+"AND mo_flow_biz_info.PROCESS_EXPIRE_TIME < wf_ins_process.COMPLETED_DATE AND wf_ins_process.STATUS=3) OR " 
						+"(PROCESS_EXPIRE_TIME IS NOT NULL AND PROCESS_EXPIRE_TIME < sysdate)) AND  STARTED_DATE> ? AND STARTED_DATE < ? ");			}
			else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				// Unlike the Oracle text, Mysql gives the expiry a one-minute margin before a
				// completed process counts as late. A process completed 30 seconds after its
				// expiry is therefore overdue on Oracle and not overdue here.
				overSql.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ( (mo_flow_biz_info.PROCESS_EXPIRE_TIME IS NOT NULL " 
						+"AND DATE_ADD(mo_flow_biz_info.PROCESS_EXPIRE_TIME,INTERVAL 1 MINUTE) < wf_ins_process.COMPLETED_DATE AND wf_ins_process.STATUS=3) OR" 
						+"(PROCESS_EXPIRE_TIME IS NOT NULL AND PROCESS_EXPIRE_TIME < now())) AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			}
			
			inSql = new StringBuffer();
			inSql.append("select count(PROCESS_INS_ID) from  wf_ins_PROCESS,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_PROCESS.EXATTRIBUTEA AND ");
			if("0".equals(type)) {
				inSql.append("C_TYPE='3' ");
				sb.append("{'title':'");
				sb.append("协同-已办和当前待办");
				sb.append("',");
			}
			else {
				inSql.append("C_TYPE='1' ");
				sb.append("{'title':'");
				sb.append("公文-已办和当前待办");
				sb.append("',");
			}
			//获取未超期的
			if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				inSql.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ( (mo_flow_biz_info.PROCESS_EXPIRE_TIME IS NOT NULL " 
						+"AND mo_flow_biz_info.PROCESS_EXPIRE_TIME > wf_ins_process.COMPLETED_DATE AND wf_ins_process.STATUS=3) OR " 
						+"(PROCESS_EXPIRE_TIME IS NULL OR PROCESS_EXPIRE_TIME > sysdate)) AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			}
			else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				// The comparisons are strict, so a COMPLETED_DATE exactly equal to the adjusted
				// expiry counts in neither the completed-late nor the completed-on-time test.
				inSql.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ( (mo_flow_biz_info.PROCESS_EXPIRE_TIME IS NOT NULL " 
						+"AND DATE_ADD(mo_flow_biz_info.PROCESS_EXPIRE_TIME,INTERVAL 1 MINUTE) > wf_ins_process.COMPLETED_DATE AND wf_ins_process.STATUS=3) OR " 
						+"(PROCESS_EXPIRE_TIME IS NULL OR PROCESS_EXPIRE_TIME > now())) AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			}
			
			
			// The parameters bind in order to STARTED_DATE > ? and STARTED_DATE < ?. Both bounds
			// are exclusive.
			Object over = ds.querySqlValue(overSql.toString(), new Object[]{start,today}, null);
			Object in = ds.querySqlValue(inSql.toString(), new Object[]{start,today}, null);
			
			// Each value is written as a quoted string in a single-quoted, JavaScript-style
			// literal, not strict JSON. Example: [{'title':'…','over':'4','in':'9'}].
			sb.append("'over':'");
			sb.append(over.toString());				
			sb.append("',");
			
			sb.append("'in':'");
			sb.append(in.toString());				
			sb.append("'}");
		}
		//已结束
		else if("1".equals(status)){
			SimpleDateFormat _f=new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date sdate = null;
			try {
				sdate = f.parse(startTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Timestamp start=new Timestamp(sdate.getTime());
			Date _today=null;
			try {
				_today = f.parse(endTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Timestamp today=new Timestamp(_today.getTime());
			
			overSql = new StringBuffer();
			overSql.append("select count(PROCESS_INS_ID) from  wf_ins_PROCESS,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_PROCESS.EXATTRIBUTEA AND ");
			if("0".equals(type)) overSql.append("C_TYPE='3' ");
			else overSql.append("C_TYPE='1' ");
			//获取超期的
			if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				overSql.append("AND ( STATUS='3') AND ( (PROCESS_EXPIRE_TIME IS NOT NULL AND PROCESS_EXPIRE_TIME < sysdate)) AND  STARTED_DATE> ? AND STARTED_DATE < ? ");			}
			else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				overSql.append("AND ( STATUS='3') AND ( (PROCESS_EXPIRE_TIME IS NOT NULL AND PROCESS_EXPIRE_TIME < now())) AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			}
			
			inSql = new StringBuffer();
			inSql.append("select count(PROCESS_INS_ID) from  wf_ins_PROCESS,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_PROCESS.EXATTRIBUTEA AND ");
			if("0".equals(type)) {
				inSql.append("C_TYPE='3' ");
				sb.append("{'title':'");
				sb.append("协同-已办和当前待办");
				sb.append("',");
			}
			else {
				inSql.append("C_TYPE='1' ");
				sb.append("{'title':'");
				sb.append("公文-已办和当前待办");
				sb.append("',");
			}
			//获取未超期的
			if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				inSql.append("AND ( STATUS='3') AND (  (PROCESS_EXPIRE_TIME IS NULL OR PROCESS_EXPIRE_TIME > sysdate)) AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			}
			else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				inSql.append("AND ( STATUS='3') AND (  (PROCESS_EXPIRE_TIME IS NULL OR PROCESS_EXPIRE_TIME > now())) AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			}
			
			
			Object over = ds.querySqlValue(overSql.toString(), new Object[]{start,today}, null);
			Object in = ds.querySqlValue(inSql.toString(), new Object[]{start,today}, null);
			
			sb.append("'over':'");
			sb.append(over.toString());				
			sb.append("',");
			
			sb.append("'in':'");
			sb.append(in.toString());				
			sb.append("'}");
		}else{
			SimpleDateFormat _f=new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date sdate = null;
			try {
				sdate = f.parse(startTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Timestamp start=new Timestamp(sdate.getTime());
			Date _today=null;
			try {
				_today = f.parse(endTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Timestamp today=new Timestamp(_today.getTime());
			
			overSql = new StringBuffer();
			overSql.append("select count(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_process.EXATTRIBUTEA AND ");
			if("0".equals(type)) overSql.append("C_TYPE='3' ");
			else overSql.append("C_TYPE='1' ");
			//获取超期的
			if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				overSql.append("AND (STATUS='2' OR STATUS='1') AND (PROCESS_EXPIRE_TIME IS NOT NULL AND PROCESS_EXPIRE_TIME < sysdate) AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			}
			else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				overSql.append("AND (STATUS='2' OR STATUS='1') AND (PROCESS_EXPIRE_TIME IS NOT NULL AND PROCESS_EXPIRE_TIME < now()) AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			}
			
			inSql = new StringBuffer();
			inSql.append("select count(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_PROCESS.EXATTRIBUTEA AND ");
			if("0".equals(type)) {
				inSql.append("C_TYPE='3' ");
				sb.append("{'title':'");
				sb.append("协同-当前待办");
				sb.append("',");
			}
			else {
				inSql.append("C_TYPE='1' ");
				sb.append("{'title':'");
				sb.append("公文-当前待办");
				sb.append("',");
			}
			//获取未超期的
			if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				inSql.append("AND (STATUS='2' OR STATUS='1') AND ( (PROCESS_EXPIRE_TIME IS NULL OR PROCESS_EXPIRE_TIME > sysdate) ) AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			}
			else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				inSql.append("AND (STATUS='2' OR STATUS='1') AND ( (PROCESS_EXPIRE_TIME IS NULL OR PROCESS_EXPIRE_TIME > now())) AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			}
			Object over = ds.querySqlValue(overSql.toString(), new Object[]{start,today}, null);
			Object in = ds.querySqlValue(inSql.toString(), new Object[]{start,today}, null);
			
			sb.append("'over':'");
			sb.append(over.toString());				
			sb.append("',");
			
			sb.append("'in':'");
			sb.append(in.toString());				
			sb.append("'}");
		}
		sb.append("]");
		
		request.setAttribute("str", sb);
		
		return "h5OverdueList";
	}

	/**
	 * Same grouping as countOverdue, but it counts wf_ins_task rows by RECEIVED_DATE. startTime
	 * and endTime are expected as yyyyMM months, and the output goes to the "legend" and "series"
	 * attributes for the chart view.
	 */
	public String chartOverdue(){
		String type = request.getParameter("flowType");
		String status = request.getParameter("status");
		
		String startTime = request.getParameter("startTime");
		String endTime = request.getParameter("endTime");
		
		StringBuilder legend = new StringBuilder();
		StringBuilder over = new StringBuilder();
		StringBuilder series = new StringBuilder();
		series.append("[");
		legend.append("[");
		// The legend always lists both labels, even when the series is left empty.
		legend.append("'超期'"+","+"'未超期'");
		
		// With any required parameter missing, the series is "[]" and the legend still holds both
		// labels.
		if(status==null || startTime==null || startTime.isEmpty()  || endTime==null || endTime.isEmpty() ) {
			series.append("]");
			legend.append("]");
						
			request.setAttribute("legend", legend);
			request.setAttribute("series", series);
			
			return "overdueChart";
		}
		
		DataService ds = (DataService)MFormContext.getService("DataService");  

		SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// Appending "01000000" turns a 6-character yyyyMM into a 14-character yyyyMMddHHmmss
			// value for the first day of that month at 00:00:00. The lenient default parser rolls
			// an out-of-range month into the following year instead of failing.
			startTime=sdf.format(sdfp.parse(startTime.concat("01000000")));
			Calendar calender=Calendar.getInstance();
			calender.setTime(sdfp.parse(endTime.concat("01000000")));
			// Adding one month and subtracting one minute moves the end to 23:59:00 on the last
			// day of the end month, whatever that month's length. Since RECEIVED_DATE < ? is
			// strict, the final minute of the month is outside the window.
			calender.add(Calendar.MONTH, 1);
			calender.add(Calendar.MINUTE, -1);
			endTime=sdf.format(calender.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// If parsing failed above, the raw parameter reaches Timestamp.valueOf. That method
		// requires yyyy-[m]m-[d]d hh:mm:ss and throws IllegalArgumentException otherwise.
		Timestamp start=Timestamp.valueOf(startTime);
		Timestamp today=Timestamp.valueOf(endTime);
		
		StringBuffer overSql = null;
		StringBuffer inSql = null;
		if("0".equals(status)){
			overSql = new StringBuffer();
			overSql.append("select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
			if("0".equals(type)) overSql.append("C_TYPE='3' ");
			else overSql.append("C_TYPE='1' ");
			//获取超期的
			if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				// A task is overdue here if it was last modified after its expiry or its expiry is
				// already past. This holds for open and finished tasks alike.
				overSql.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ((EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < LAST_MODIFIED_DATE) OR (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < sysdate)) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
			}
			else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				overSql.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ((EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < LAST_MODIFIED_DATE) OR (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < now())) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
			}
			
			inSql = new StringBuffer();
			inSql.append("select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
			if("0".equals(type)) {
				inSql.append("C_TYPE='3' ");
			}
			else {
				inSql.append("C_TYPE='1' ");
			}
			//获取未超期的
			if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				inSql.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ((EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE > LAST_MODIFIED_DATE) OR (EXPIRED_DATE IS NULL OR EXPIRED_DATE > sysdate)) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
			}
			else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				inSql.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ((EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE > LAST_MODIFIED_DATE) OR (EXPIRED_DATE IS NULL OR EXPIRED_DATE > now())) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
			}
			
			Object o = ds.querySqlValue(overSql.toString(), new Object[]{start,today}, null);
			Object i = ds.querySqlValue(inSql.toString(), new Object[]{start,today}, null);
			
			// The value is a bare number and the name key is unquoted. The overdue item always
			// comes first, matching the legend order.
			series.append("{'value':");
			series.append(o.toString());
			series.append(",name:'超期'},");
			
			series.append("{'value':");
			series.append(i.toString());
			series.append(",name:'未超期'}");
		}
		//已结束
		else if("1".equals(status)){
			// This branch compares only stored columns and never the current time, so it needs no
			// separate Oracle and Mysql text.
			overSql = new StringBuffer();
			overSql.append("select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
			if("0".equals(type)) overSql.append("C_TYPE='3' ");
			else overSql.append("C_TYPE='1' ");
			//获取超期的
			overSql.append("AND STATUS='3' AND (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < LAST_MODIFIED_DATE) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
			
			inSql = new StringBuffer();
			inSql.append("select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
			if("0".equals(type)) {
				inSql.append("C_TYPE='3' ");
			}
			else {
				inSql.append("C_TYPE='1' ");
			}
			//获取未超期的
			inSql.append("AND STATUS='3' AND (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE > LAST_MODIFIED_DATE) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");

			Object o = ds.querySqlValue(overSql.toString(), new Object[]{start,today}, null);
			Object i = ds.querySqlValue(inSql.toString(), new Object[]{start,today}, null);
			
			series.append("{'value':");
			series.append(o.toString());
			series.append(",name:'超期'},");
			
			series.append("{'value':");
			series.append(i.toString());
			series.append(",name:'未超期'}");
		}
		else{
			overSql = new StringBuffer();
			overSql.append("select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
			if("0".equals(type)) overSql.append("C_TYPE='3' ");
			else overSql.append("C_TYPE='1' ");
			//获取超期的
			if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				overSql.append("AND (STATUS='2' OR STATUS='1') AND (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < sysdate) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
			}
			else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				overSql.append("AND (STATUS='2' OR STATUS='1') AND (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < now()) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
			}
			
			inSql = new StringBuffer();
			inSql.append("select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
			if("0".equals(type)) {
				inSql.append("C_TYPE='3' ");
			}
			else {
				inSql.append("C_TYPE='1' ");
			}
			//获取未超期的
			if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				inSql.append("AND (STATUS='2' OR STATUS='1') AND (EXPIRED_DATE IS NULL OR EXPIRED_DATE >sysdate) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
			}
			else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				inSql.append("AND (STATUS='2' OR STATUS='1') AND (EXPIRED_DATE IS NULL OR EXPIRED_DATE > now()) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
			}

			Object o = ds.querySqlValue(overSql.toString(), new Object[]{start,today}, null);
			Object i = ds.querySqlValue(inSql.toString(), new Object[]{start,today}, null);
			
			series.append("{'value':");
			series.append(o.toString());
			series.append(",name:'超期'},");
			
			series.append("{'value':");
			series.append(i.toString());
			series.append(",name:'未超期'}");
		}

		series.append("]");
		legend.append("]");
					
		request.setAttribute("legend", legend);
		request.setAttribute("series", series);
		
		return "overdueChart";
	}
}
