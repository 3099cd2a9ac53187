package com.gallarel.office.performance.action;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PenetrationQueryAction extends BaseAction {
	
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
				StringBuffer str1 = new StringBuffer();			
				// The parameter order (unit or user id, start, end) matches the placeholder order
				// in every query below.
				Object[] para = new Object[3];
				para[0]=unionId;
				para[1]=startTime;
				para[2]=endTime;
				str1.append("select PROCESS_NAME,COUNT(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info ");
				str1.append("where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					str1.append("C_TYPE='3' ");
				}else{
					str1.append("C_TYPE='1' ");
				}
				str1.append("AND (C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5') AND ");
				if("0".equals(statisType)){
					str1.append("C_STARTER_DEP_ID=? ");
				}else{
					str1.append("C_STARTER_ID=? ");
				}
				str1.append("AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				str1.append("group by PROCESS_DEF_ID");
				List listData = dataService.querySqlList(str1.toString(),para, null);
				
				StringBuffer str2 = new StringBuffer();				
				str2.append("select SUM(case when(C_STATUS='3')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info ");
				str2.append("where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					str2.append("C_TYPE='3' ");
				}else{
					str2.append("C_TYPE='1' ");
				}
				str2.append("AND ");
				if("0".equals(statisType)){
					str2.append("C_STARTER_DEP_ID=? ");
				}else{
					str2.append("C_STARTER_ID=? ");
				}
				str2.append("AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				str2.append("group by PROCESS_DEF_ID");
				List issused = dataService.querySqlList(str2.toString(),para, null);
				
				StringBuffer str3 = new StringBuffer();				
				// Rows are joined per task, so one process counts once for each task whose expiry
				// is before its last change or before now.
				str3.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now())) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task ");
				str3.append("where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					str3.append("C_TYPE='3' ");
				}else{
					str3.append("C_TYPE='1' ");
				}
				str3.append("AND  (C_STATUS='2' OR C_STATUS='1' OR C_STATUS='3') AND ");
				if("0".equals(statisType)){
					str3.append("C_STARTER_DEP_ID=? ");
				}else{
					str3.append("C_STARTER_ID=? ");
				}
				str3.append("AND wf_ins_process.STARTED_DATE> ? AND wf_ins_process.STARTED_DATE < ? ");
				str3.append("group by wf_ins_process.PROCESS_DEF_ID");
				List overdue = dataService.querySqlList(str3.toString(),para, null);
				
				StringBuffer str4 = new StringBuffer();				
				str4.append("select COUNT(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info ");
				str4.append("where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					str4.append("C_TYPE='3' ");
				}else{
					str4.append("C_TYPE='1' ");
				}
				str4.append("AND (C_STATUS='2' OR C_STATUS='1') AND ");
				if("0".equals(statisType)){
					str4.append("C_STARTER_DEP_ID=? ");
				}else{
					str4.append("C_STARTER_ID=? ");
				}
				str4.append("AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				str4.append("group by PROCESS_DEF_ID");
				List backlog = dataService.querySqlList(str4.toString(),para, null);
				
				// The four lists are paired by row index, so all four queries must keep the same
				// filters on starter and date, the same parameter order and the same GROUP BY
				// PROCESS_DEF_ID.
				for (int i = 0; i < listData.size(); i++) {
					Object[] Origin = (Object[]) listData.get(i);
					Object o = issused.get(i);
					Object p = overdue.get(i);
					Object q = backlog.get(i);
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
						series_2.append(o);
						series_2.append("',");					
						series_3.append("'");
						series_3.append(p);
						series_3.append("',");					
						series_4.append("'");
						// A group with no matching rows sums to null, which is charted as 0 here.
						if(q!=null){
							series_4.append(q);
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
						series_2.append(o);
						series_2.append("'");					
						series_3.append("'");
						series_3.append(p);
						series_3.append("'");					
						series_4.append("'");
						if(q!=null){
							series_4.append(q);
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
				StringBuffer str1 = new StringBuffer();				
				str1.append("select PROCESS_NAME,COUNT(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info ");
				str1.append("where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					str1.append("C_TYPE='3' ");
				}else{
					str1.append("C_TYPE='1' ");
				}
				str1.append("AND (C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5') AND ");
				if("0".equals(statisType)){
					str1.append("C_STARTER_DEP_ID=? ");
				}else{
					str1.append("C_STARTER_ID=? ");
				}
				str1.append("AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				str1.append("AND PROCESS_DEF_ID=?");
				// The row holds the process name at index 0 and the count at index 1.
				Object[] Origin = (Object[]) dataService.querySqlValue(str1.toString(),para, null);
				
				StringBuffer str2 = new StringBuffer();				
				str2.append("select PROCESS_NAME,COUNT(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info ");
				str2.append("where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					str2.append("C_TYPE='3' ");
				}else{
					str2.append("C_TYPE='1' ");
				}
				str2.append("AND  C_STATUS='3' AND ");
				if("0".equals(statisType)){
					str2.append("C_STARTER_DEP_ID=? ");
				}else{
					str2.append("C_STARTER_ID=? ");
				}
				str2.append("AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				str2.append("AND PROCESS_DEF_ID=?");
				Object o = dataService.querySqlValue(str2.toString(),para, null);
				
				StringBuffer str3 = new StringBuffer();				
				str3.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now())) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task ");
				str3.append("where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					str3.append("C_TYPE='3' ");
				}else{
					str3.append("C_TYPE='1' ");
				}
				str3.append("AND  (C_STATUS='2' OR C_STATUS='1' OR C_STATUS='3') AND ");
				if("0".equals(statisType)){
					str3.append("C_STARTER_DEP_ID=? ");
				}else{
					str3.append("C_STARTER_ID=? ");
				}
				str3.append("AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				str3.append("AND PROCESS_DEF_ID=?");
				Object p = dataService.querySqlValue(str3.toString(),para, null);
				
				StringBuffer str4 = new StringBuffer();				
				str4.append("select PROCESS_NAME,COUNT(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info ");
				str4.append("where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					str4.append("C_TYPE='3' ");
				}else{
					str4.append("C_TYPE='1' ");
				}
				str4.append("AND (C_STATUS='2' OR C_STATUS='1') AND ");
				if("0".equals(statisType)){
					str4.append("C_STARTER_DEP_ID=? ");
				}else{
					str4.append("C_STARTER_ID=? ");
				}
				str4.append("AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				str4.append("AND PROCESS_DEF_ID=?");
				Object q = dataService.querySqlValue(str4.toString(),para, null);				
				
				xAxis.append("'");
				xAxis.append(Origin[0]);
				xAxis.append("'");					
				series_1.append("'");
				series_1.append(Origin[1]);
				series_1.append("',");					
				series_2.append("'");
				series_2.append(o);
				series_2.append("',");					
				series_3.append("'");
				series_3.append(p);
				series_3.append("',");					
				series_4.append("'");
				series_4.append(q);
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
	
	protected String writeAjaxStart(){
		return "====[";
	}
	
	protected String writeAjaxEnd(){
		return "]====";
	}

}
