package com.gallarel.office.performance.action;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope makes Spring create a new instance for each lookup instead of sharing one.
 */
@Controller
@Scope("prototype")
public class StatisticsAction extends BaseAction {	

	/**
	 * 流程办理情况统计图，各流程总和已发、已办、超期、待办数，个数
	 */
	@SuppressWarnings("unchecked")
	public String chartFlow(){
		response.setContentType("text/html;charset=utf-8");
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
		
		String unionId = "";
		String flowType = request.getParameter("flowType"); //流程类型(0:C_TYPE为3；非0:C_TYPE为1)
		String type = request.getParameter("type"); //流程分类或流程(0:按分类；非0:按流程)
		String statisType = request.getParameter("statisType"); //统计类型(0:部门；非0:个人)
		String start = request.getParameter("startTime");//开始时间
		String end = request.getParameter("endTime");//结束时间
		
		StringBuilder flowId = new StringBuilder();
		// Timestamp.valueOf needs a time part, so a date-only parameter of form yyyy-MM-dd gets
		// midnight appended. Other formats make valueOf throw IllegalArgumentException.
		if(start!=null && !start.equals("")){			
			start += " 00:00:00";
		}
		if(end!=null && !end.equals("")){
			end += " 00:00:00";
		}
		
		flowId.append("[");
		// If either bound is missing, no query runs and the page still gets the legend with empty
		// arrays "[]".
		if(start==null||start.isEmpty()||end==null || end.isEmpty()){
			
		}else{
			//查询部门或个人
			if("0".equals(statisType)){
				// statisType "0" reads depId; any other value reads userId.
				unionId = request.getParameter("depId");	
			}else{
				unionId = request.getParameter("userId");
			}	
			DataService ds = (DataService) MFormContext.getService("DataService");
			SimpleDateFormat temp = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat temp1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// startTime has midnight of the start day. The strict STARTED_DATE > ? bound leaves
			// out a process started exactly at that instant.
			Timestamp startTime = Timestamp.valueOf(start);//设置开始时间
			Calendar cl = new GregorianCalendar(); //结束时间加一天
			try {
				cl.setTime(temp1.parse(end));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// Adding one day makes the whole end date count under the strict STARTED_DATE < ?
			// bound. For example, end day D is sent as day D+1 at 00:00:00.
			cl.add(Calendar.DATE, 1);
			Timestamp endTime = Timestamp.valueOf(temp1.format(cl.getTime()));//设置结束时间
			
			if("0".equals(type)){ //按流程分类	
				
				StringBuffer countSQL = new StringBuffer();
				//按部门或个人过滤时，unionId作为第一个参数
				List<Object> parmList = new ArrayList<Object>();
				// Parameter order must match the placeholders: unionId comes first only when a
				// C_STARTER_DEP_ID=? or C_STARTER_ID=? clause is appended, which is when
				// statisType is not "0" or depId is present and not "root". Then come startTime
				// and endTime.
				if(!"0".equals(statisType) || (unionId!=null && !"root".equals(unionId))){
					parmList.add(unionId);
				}
				parmList.add(startTime);
				parmList.add(endTime);
				Object[] parms = parmList.toArray();
				
				countSQL.append("select PROCESS_NAME,COUNT(PROCESS_INS_ID),PROCESS_DEF_ID from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				
				if("0".equals(flowType)){
					countSQL.append("C_TYPE='3' ");
				}else{
					countSQL.append("C_TYPE='1' ");
				}
				countSQL.append("AND (C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5') ");					
				
				if("0".equals(statisType)){//按部门查询
					// A missing depId or "root" means no department filter.
					if(unionId!=null && !"root".equals(unionId)){
						countSQL.append("AND C_STARTER_DEP_ID=? ");						
					}					
				}else{
					countSQL.append("AND C_STARTER_ID=? ");
				}
				
				// The category branch groups by PROCESS_DEF_ID and PROCESS_NAME, so xAxis receives
				// one label per returned row.
				countSQL.append("AND STARTED_DATE> ? AND STARTED_DATE < ? group by PROCESS_DEF_ID,PROCESS_NAME,PROCESS_INS_ID ");		
				
				List countList = ds.querySqlList(countSQL.toString(), parms, null);
				
				StringBuffer issused = new StringBuffer();
				issused.append("select SUM(case when(C_STATUS='3')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID  AND ");
				
				if("0".equals(flowType)){
					issused.append("C_TYPE='3' ");
				}else{
					issused.append("C_TYPE='1' ");
				}
				if("0".equals(statisType)){//按部门查询
					if(unionId!=null && !"root".equals(unionId)){
						issused.append("AND  C_STARTER_DEP_ID=? ");						
					}					
				}else{
					issused.append("AND  C_STARTER_ID=? ");
				}
				
				
				issused.append("AND STARTED_DATE> ? AND STARTED_DATE < ? group by PROCESS_NAME,C_PUB_DEP_ID ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				List issuedList = ds.querySqlList(issused.toString(), parms, null);
				
				StringBuffer overTime = new StringBuffer();
				// A task counts as overdue when its expiry is before its last modification or
				// before the current time. Only Oracle and Mysql get a select prefix, and they
				// differ only in sysdate versus now().
				if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					overTime.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < sysdate )) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID  AND ");
				}else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					overTime.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now())) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID  AND ");
				}
				
				if("0".equals(flowType)){
					overTime.append("C_TYPE='3' ");
				}else{
					overTime.append("C_TYPE='1' ");
				}
				if("0".equals(statisType)){//按部门查询
					if(unionId!=null && !"root".equals(unionId)){
						overTime.append("AND C_STARTER_DEP_ID=? ");						
					}					
				}else{
					overTime.append("AND C_STARTER_ID=? ");
				}
				
				
				overTime.append("AND wf_ins_process.STARTED_DATE > ? AND wf_ins_process.STARTED_DATE < ? group by wf_ins_process.PROCESS_DEF_ID,wf_ins_process.PROCESS_NAME");				
				List overTimeList = ds.querySqlList(overTime.toString(), parms, null);
				
				StringBuffer waitsql = new StringBuffer();
				waitsql.append("select SUM(case when(C_STATUS='2' )then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				
				if("0".equals(flowType)){
					waitsql.append("C_TYPE='3' ");
				}else{
					waitsql.append("C_TYPE='1' ");
				}
				
				if("0".equals(statisType)){//按部门查询
					if(unionId!=null && !"root".equals(unionId)){
						waitsql.append("AND C_STARTER_DEP_ID=? ");						
					}					
				}else{
					waitsql.append("AND C_STARTER_ID=? ");
				}
				
				waitsql.append("AND wf_ins_process.STARTED_DATE > ? AND wf_ins_process.STARTED_DATE < ? group by PROCESS_NAME,C_PUB_DEP_ID ORDER BY PROCESS_NAME,C_PUB_DEP_ID");		
				
				List waitList = ds.querySqlList(waitsql.toString(), parms, null);
                
				// Side-query rows are paired with countList rows by position only. Where a side
				// list has fewer rows than countList, 0 is shown for that entry.
				for (int i = 0; i < countList.size(); i++) {
					Object[] tis = (Object[]) countList.get(i);
					Object isuss = 0;
					if (issuedList.size()>i) {
						isuss = issuedList.get(i);
					}
					Object oTime = 0;
					if (overTimeList.size()>i) {
						oTime = overTimeList.get(i);
					}
					Object wait = 0;
					if (waitList.size()>i) {
						wait = waitList.get(i);
					}

					// The last entry gets no trailing comma, so each buffer closes as a literal
					// such as ['A','B']. All values, counts included, are written as quoted
					// strings.
					if (i != countList.size() - 1) {
						xAxis.append("'");
						xAxis.append(tis[0]);
						xAxis.append("',");
						series_1.append("'");
						series_1.append(tis[1]);
						series_1.append("',");
						series_2.append("'");
						series_2.append(isuss);
						series_2.append("',");
						series_3.append("'");
						series_3.append(oTime);
						series_3.append("',");
						series_4.append("'");
						if (wait != null) {
							series_4.append(wait);
						} else {
							series_4.append("0");
						}
						series_4.append("',");
					} else {
						xAxis.append("'");
						xAxis.append(tis[0]);
						xAxis.append("'");
						series_1.append("'");
						series_1.append(tis[1]);
						series_1.append("'");
						series_2.append("'");
						series_2.append(isuss);
						series_2.append("'");
						series_3.append("'");
						series_3.append(oTime);
						series_3.append("'");
						series_4.append("'");
						if (wait != null) {
							series_4.append(wait);
						} else {
							series_4.append("0");
						}
						series_4.append("'");
					}
				}				
			}else{ //按流程
				String templetId = request.getParameter("templetId");
				//按部门或个人过滤时，unionId作为第一个参数
				List<Object> parmList = new ArrayList<Object>();
				// Same rule as the category branch, with templetId added last for the trailing
				// PROCESS_DEF_ID=?. All four queries here share this one array, so each must use
				// the same placeholder order.
				if(!"0".equals(statisType) || (unionId!=null && !"root".equals(unionId))){
					parmList.add(unionId);
				}
				parmList.add(startTime);
				parmList.add(endTime);
				parmList.add(templetId);
				Object[] parms = parmList.toArray();
				
				StringBuffer sql = new StringBuffer();
				sql.append("select PROCESS_NAME,COUNT(PROCESS_INS_ID),DEP_NAME from  wf_ins_process,mo_flow_biz_info,mf_org_dep where C_PIID=PROCESS_INS_ID AND C_STARTER_DEP_ID=SEQUENCE_ID AND ");

				if("0".equals(flowType)){
					sql.append("C_TYPE='3' ");
				}else{
					sql.append("C_TYPE='1' ");
				}
				
				sql.append("AND (C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5')  ");
				
				if("0".equals(statisType)){//按部门查询
					if(unionId!=null && !"root".equals(unionId)){
						sql.append("AND C_STARTER_DEP_ID=? ");						
					}					
				}else{
					sql.append("AND C_STARTER_ID=? ");
				}
				
				sql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=?");
				
				List listtis = ds.querySqlList(sql.toString(), parms, null);
				
				StringBuffer issused = new StringBuffer();
				issused.append("select SUM(case when(C_STATUS='3')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				
				if("0".equals(flowType)){
					issused.append("C_TYPE='3' ");
				}else{
					issused.append("C_TYPE='1' ");
				}
				if("0".equals(statisType)){//按部门查询
					if(unionId!=null && !"root".equals(unionId)){
						issused.append("AND C_STARTER_DEP_ID=? ");						
					}					
				}else{
					issused.append("AND C_STARTER_ID=? ");
				}
				
				issused.append("AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=? group by PROCESS_NAME,C_PUB_DEP_ID ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				
				List issusList = ds.querySqlList(issused.toString(), parms, null);
				
				StringBuffer overTime = new StringBuffer();
				
				if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					overTime.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < sysdate )) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
				}else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					overTime.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now())) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
				}
				
				if("0".equals(flowType)){
					overTime.append("C_TYPE='3'  ");
				}else{
					overTime.append("C_TYPE='1' ");
				}
				if("0".equals(statisType)){//按部门查询
					if(unionId!=null && !"root".equals(unionId)){
						overTime.append(" AND C_STARTER_DEP_ID=? ");						
					}					
				}else{
					overTime.append(" AND C_STARTER_ID=? ");
				}				
				overTime.append("AND wf_ins_process.STARTED_DATE > ? AND wf_ins_process.STARTED_DATE < ? AND wf_ins_process.PROCESS_DEF_ID=?");
				
				List listold = ds.querySqlList(overTime.toString(), parms, null);
				
				StringBuffer waitsql = new StringBuffer();
				waitsql.append("select SUM(case when(C_STATUS='2' )then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				
				if("0".equals(flowType)){
					waitsql.append("C_TYPE='3' ");
				}else{
					waitsql.append("C_TYPE='1' ");
				}
				waitsql.append("AND (C_STATUS='2' ) ");
				if("0".equals(statisType)){//按部门查询
					if(unionId!=null && !"root".equals(unionId)){
						waitsql.append("AND  C_STARTER_DEP_ID=? ");						
					}					
				}else{
					waitsql.append("AND C_STARTER_ID=? ");
				}
				
				waitsql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=? group by PROCESS_NAME,C_PUB_DEP_ID ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				List waitList = ds.querySqlList(waitsql.toString(), parms, null);
                
				// Unlike the category branch, the side lists are read here without a size check.
				// Each one must return at least as many rows as listtis.
				for (int i = 0; i < listtis.size(); i++) {
					Object[] tis = (Object[]) listtis.get(i);
					Object isuss = issusList.get(i);
					Object old = listold.get(i);
					Object wait = waitList.get(i);					

					if (i != listtis.size() - 1) {
						xAxis.append("'");
						xAxis.append(tis[0]);
						xAxis.append("',");
						series_1.append("'");
						series_1.append(tis[1]);
						series_1.append("',");
						series_2.append("'");
						series_2.append(isuss);
						series_2.append("',");
						series_3.append("'");
						series_3.append(old);
						series_3.append("',");
						series_4.append("'");
						if (wait != null) {
							series_4.append(wait);
						} else {
							series_4.append("0");
						}
						series_4.append("',");
					} else {
						xAxis.append("'");
						xAxis.append(tis[0]);
						xAxis.append("'");
						series_1.append("'");
						series_1.append(tis[1]);
						series_1.append("'");
						series_2.append("'");
						series_2.append(isuss);
						series_2.append("'");
						series_3.append("'");
						series_3.append(old);
						series_3.append("'");
						series_4.append("'");
						if (wait != null) {
							series_4.append(wait);
						} else {
							series_4.append("0");
						}
						series_4.append("'");
					}
				}					
			}		
		}
		
		// The legend order matches series_1 to series_4. These are the count of statuses 2 to 5,
		// the sum of status 3, overdue tasks, and the sum of status 2.
		legend.append("['已发','已办','超期','待办']");
		xAxis.append("]");
		series_1.append("]");
		series_2.append("]");
		series_3.append("]");
		series_4.append("]");

		request.setAttribute("legend", legend);
		request.setAttribute("xAxis", xAxis);
		request.setAttribute("series_1", series_1);
		request.setAttribute("series_2", series_2);
		request.setAttribute("series_3", series_3);
		request.setAttribute("series_4", series_4);

		return "flowChart";
	}

    //返回时间差  
    public String getTimesub(double between){
    	String str="";
        // between is in milliseconds. For example, 90061000 gives day 1, hour 1, min 1 and s 1.
        // Seconds are shown only when day is 0, so the result is 1天1小时1分.
        long day=new Double((double)between/(24*60*60*1000)).longValue(); 
        long hour=new Double((double)between/(60*60*1000)-day*24).longValue(); 
        long min=new Double((double)between/(60*1000)-day*24*60-hour*60).longValue(); 
        long s=new Double((double)between/(1000)-day*24*60*60-hour*60*60-min*60).longValue(); 
        
        if(day>0){
        	str=str+day+"天";
        }        
        if(hour>0){
        	str=str+hour+"小时";
        }
        if(min>0){
        	str=str+min+"分";
        }
        if(s>0 && day==0){
        	str=str+s+"秒";
        }
        // str still refers to the initial literal only when nothing was appended. This happens for
        // spans under one second or negative spans, which then return "-".
        if(str!= ""){
        	return str;
        }else{
        	return "-";
        }
    }
    
    //返回时间差  
    public String dateSub(String time){
    	String str="";
    	long between=0;
        // time is a whole number of minutes and must not be null. An empty string counts as 0, and
        // non-digits make parseLong throw NumberFormatException.
        if(!time.isEmpty()){
        	between = Long.parseLong(time); 
        }
        // For example, "1501" gives day 1, hour 1, min 1, which is 1天1小时1分. Zero or negative input
        // returns an empty string.
        long day=between/(60*24); 
        long hour=between/60-day*24; 
        long min=between-day*24*60-hour*60;
        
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

    //返回时间差 
    public String dateSub(String endTime,String beginTime){
    	String str="";
        // Both arguments must include milliseconds in this format. If parsing fails, between stays
        // 0 and the result is an empty string.
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        long between=0;

        try { 
            Date begin=dfs.parse(beginTime); 
            Date end = dfs.parse(endTime); 
            between=(end.getTime()-begin.getTime());
        } catch (Exception ex) { 
            ex.printStackTrace(); 
        } 
        
        // Seconds are shown only for spans under one day. An end before begin leaves every part
        // non-positive, so the result is empty.
        long day=between/(24*60*60*1000); 
        long hour=(between/(60*60*1000)-day*24); 
        long min=((between/(60*1000))-day*24*60-hour*60); 
        long s=(between/1000-day*24*60*60-hour*60*60-min*60);
        
        if(day>0){
        	str=str+day+"天";
        }        
        if(hour>0){
        	str=str+hour+"小时";
        }
        if(min>0){
        	str=str+min+"分";
        }
        if(s>0 && day==0){
        	str=str+s+"秒";
        }
        return str;
    }
	
	/**
	 * ajax返回结束标志
	 */
	protected String writeAjaxEnd(){
		// This marker pairs with writeAjaxStart and closes the bracketed payload that begins with
		// "====[".
		return "]====";
	}
	
	/**
	 * ajax返回开始标志
	 */
	protected String writeAjaxStart(){
		return "====[";
	}
}
