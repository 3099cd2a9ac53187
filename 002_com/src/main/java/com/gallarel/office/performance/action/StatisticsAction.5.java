package com.gallarel.office.performance.action;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class StatisticsAction extends BaseAction{
	/**
	 * 流程耗时比对
	 */
	public String countImprove() throws UnsupportedEncodingException{
		// Compares run times of one process definition across two start-date intervals. The result
		// is put on the request as "str" for the h5ImproveList view.
		Timestamp startTime=null;
		Timestamp endTime=null;
		Timestamp startTime_2=null;
		Timestamp endTime_2=null;
		String templet= request.getParameter("templetId");
		String start= request.getParameter("startTime");
		String end= request.getParameter("endTime");
		String start_2= request.getParameter("startTime_2");
		String end_2= request.getParameter("endTime_2");
		// Dates must arrive as yyyy-MM-dd. Midnight is appended so Timestamp.valueOf accepts them;
		// any other shape throws IllegalArgumentException. A blank or missing date leaves the
		// bound null.
		if(start!=null&&!start.equals("")){
			start=start+" 00:00:00";
			startTime=Timestamp.valueOf(start);
		}
		if(start_2!=null&&!start_2.equals("")){
			start_2=start_2+" 00:00:00";
			startTime_2=Timestamp.valueOf(start_2);
		}
		// The end bound is also midnight, and the query compares strictly. Processes started on
		// the end day itself therefore fall outside the interval.
		if(end!=null&&!end.equals("")){
			end=end+" 00:00:00";
			endTime=Timestamp.valueOf(end);
		}
		if(end_2!=null&&!end_2.equals("")){
			end_2=end_2+" 00:00:00";
			endTime_2=Timestamp.valueOf(end_2);
		}
		// Parses the database date strings. Run times depend on o[1] and o[3] printing in this
		// pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder str=new StringBuilder();
		str.append("[");
		if(templet!=null && !templet.isEmpty()){
		   List list=null;
		   List list_2=null;
		   DataService dataService = (DataService)MFormContext.getService("DataService");
		   StringBuffer sql_1 = new StringBuffer();
		   StringBuffer sql_2 = new StringBuffer();
		   sql_1.append("select PROCESS_INS_ID,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from  wf_ins_process where ");
		   sql_1.append("PROCESS_DEF_ID=?  AND COMPLETED_DATE IS NOT NULL AND STARTED_DATE> ? AND STARTED_DATE < ? ");
		   sql_2.append("select PROCESS_INS_ID,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from  wf_ins_process where ");
		   sql_2.append("PROCESS_DEF_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
		   Object[]  params=new Object[]{templet,startTime,endTime};
		   double min_1=Double.MAX_VALUE;
		   double max_1=Double.MIN_VALUE;
		   double sum_1=0;
		   double min_2=Double.MAX_VALUE;
		   double max_2=Double.MIN_VALUE;
		   double sum_2=0;
		   list=dataService.querySqlList(sql_1.toString(), params, null);//区间一
		   for(int i=0;i<list.size();i++){
			   Object[] o = (Object[]) list.get(i);
			   Date begin_2 = null;
			   Date ended_2 = null;
			   try {
				   begin_2 = sdf.parse(o[1].toString());
				   ended_2= sdf.parse(o[3].toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			   // Run time is in milliseconds; a two-hour run gives 7200000.
			   double runTime=ended_2.getTime()-begin_2.getTime();
			   if(min_1>runTime){
				   min_1=runTime;
			   }
			   if(max_1<runTime){
				   max_1=runTime;
			   } 
			   sum_1+=runTime;
		   }
		   Object[]  params_2=new Object[]{templet,startTime_2,endTime_2};
		   // Interval two also runs sql_1, so both intervals count only instances with a
		   // COMPLETED_DATE.
		   list_2=dataService.querySqlList(sql_1.toString(), params_2, null);//区间二
		   for(int i=0;i<list_2.size();i++){
			   Object[] o = (Object[]) list_2.get(i);
			   Date begin_2 = null;
			   Date ended_2 = null;
			   double runTime=0;
			   // A row missing either date counts as a zero run time. It still adds one to the
			   // divisor and can set min_2 to 0.
			   if(o[1]!= null && o[3]!=null){
				   try {
					   begin_2 = sdf.parse(o[1].toString());
					   ended_2= sdf.parse(o[3].toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
				   runTime=ended_2.getTime()-begin_2.getTime();
			   }else{
				   runTime=0;
			   }
			 
			   if(min_2>runTime){
				   min_2=runTime;
			   }
		       if(max_2<runTime){
				   max_2=runTime;
			   }
			   sum_2+=runTime;
		   }  
		   // An interval with no rows is written with avg '0' and '-' for max and min.
		   if(list.size()>0){
			   str.append("{'name':'区间一',");
			   str.append("'avg':'");
			   if(list.size()>0){
			     str.append(getTimesub(sum_1/list.size()));
			   }else{
				   str.append("0");
			   }
			   str.append("','max':'");
			   str.append(getTimesub(max_1));
			   str.append("','min':'");
			   str.append(getTimesub(min_1));
			   str.append("'},");
		   }else{
			   str.append("{'name':'区间一',");
			   str.append("'avg':'");
			   if(list.size()>0){
			     str.append(getTimesub(sum_2/list.size()));
			   }else{
				   str.append("0");
			   }
			   str.append("','max':'");
			   str.append("-");
			   str.append("','min':'");
			   str.append("-");
			   str.append("'},");
		   }
		   // No comma follows this object, since it is always the last of exactly two entries.
		   if(list_2.size()>0){
			   str.append("{'name':'区间二',");
			   str.append("'avg':'");
			   if(list_2.size()>0){
			     str.append(getTimesub(sum_2/list_2.size()));
			   }else{
				   str.append("0");
			   }
			   str.append("','max':'");
			   str.append(getTimesub(max_2));
			   str.append("','min':'");
			   str.append(getTimesub(min_2));
			   str.append("'}");
		   }else{
			   str.append("{'name':'区间二',");
			   str.append("'avg':'");
			   if(list_2.size()>0){
			     str.append(getTimesub(sum_2/list_2.size()));
			   }else{
				   str.append("0");
			   }
			   str.append("','max':'");
			   str.append("-");
			   str.append("','min':'");
			   str.append("-");
			   str.append("'}");
		   }
		}  
		// Without a templetId the result is just "[]". Otherwise it is a two-element array quoted
		// with single quotes, for example
		// [{'name':'区间一','avg':..,'max':..,'min':..},{'name':'区间二',..}].
		str.append("]");
		request.setAttribute("str", str);
		return "h5ImproveList";
	}
	/**
	 * 结果对比图形
	 */
	public String chartImprove() throws UnsupportedEncodingException{
		// Builds chart data from the same two intervals, but only the averages reach the series.
		Timestamp startTime=null;
		Timestamp endTime=null;
		Timestamp startTime_2=null;
		Timestamp endTime_2=null;
		String templet= request.getParameter("templetId");
		String start= request.getParameter("startTime");
		String end= request.getParameter("endTime");
		String start_2= request.getParameter("startTime_2");
		String end_2= request.getParameter("endTime_2");
		if(start!=null&&!start.equals("")){
			start=start+" 00:00:00";
			startTime=Timestamp.valueOf(start);
		}
		
		if(start_2!=null&&!start_2.equals("")){
			start_2=start_2+" 00:00:00";
			startTime_2=Timestamp.valueOf(start_2);
		}
		if(end!=null&&!end.equals("")){
			end=end+" 00:00:00";
			endTime=Timestamp.valueOf(end);
		}
		if(end_2!=null&&!end_2.equals("")){
			end_2=end_2+" 00:00:00";
			endTime_2=Timestamp.valueOf(end_2);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder legend=new StringBuilder();
		StringBuilder xAxis=new StringBuilder();
		StringBuilder series=new StringBuilder();
		series.append("[");
		if(templet!=null && !templet.isEmpty()){
	       List list=null;
		   List list_2=null;
		   DataService dataService = (DataService)MFormContext.getService("DataService");
		   StringBuffer sql_1 = new StringBuffer();
		   StringBuffer sql_2 = new StringBuffer();
		   sql_1.append("select PROCESS_INS_ID,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from  wf_ins_process where ");
		   sql_1.append("PROCESS_DEF_ID=?  AND COMPLETED_DATE IS NOT NULL AND STARTED_DATE> ? AND STARTED_DATE < ? ");
		   sql_2.append("select PROCESS_INS_ID,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from  wf_ins_process where ");
		   sql_2.append("PROCESS_DEF_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
		   Object[]  params=new Object[]{templet,startTime,endTime};
		   double min_1=Double.MAX_VALUE;
		   double max_1=Double.MIN_VALUE;
		   double sum_1=0;
		   double min_2=Double.MAX_VALUE;
		   double max_2=Double.MIN_VALUE;
		   double sum_2=0;
		   list=dataService.querySqlList(sql_1.toString(), params, null);
		   for(int i=0;i<list.size();i++){
			   Object[] o = (Object[]) list.get(i);
			   Date begin_2 = null;
			   Date ended_2 = null;
			   try {
				   begin_2 = sdf.parse(o[1].toString());
				   ended_2= sdf.parse(o[3].toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			   double runTime=ended_2.getTime()-begin_2.getTime();
			   if(min_1>runTime){
				   min_1=runTime;
			   }
			   if(min_1>runTime){
				   min_1=runTime;
			   } 
			   sum_1+=runTime;
		   }
		   Object[]  params_2=new Object[]{templet,startTime_2,endTime_2};
		   list_2=dataService.querySqlList(sql_1.toString(), params_2, null);
		   for(int i=0;i<list_2.size();i++){
			   Object[] o = (Object[]) list_2.get(i);
			   Date begin_2 = null;
			   Date ended_2 = null;
			   try {
				   begin_2 = sdf.parse(o[1].toString());
				   ended_2= sdf.parse(o[3].toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			   double runTime=ended_2.getTime()-begin_2.getTime();
			   if(min_2>runTime){
				   min_2=runTime;
			   }
		       if(max_2<runTime){
				   max_2=runTime;
			   }
			   sum_2+=runTime;
		   }
		   // The x-axis labels and series values must stay in the same order: interval one first,
		   // interval two second.
		   xAxis.append("['区间一','区间二',");
		   series.append("'");
		   // average run time in hours
		   if(list.size()>0){
		     // Converts average milliseconds to hours, 3600000 ms per hour; an average of 5400000
		     // gives 1.5.
		     series.append(sum_1/list.size()/3600000);
		   }else{
			 series.append("0");
		   }
		   series.append("','");
		   if(list_2.size()>0){
			   series.append(sum_2/list_2.size()/3600000);
		   }else{
			 series.append("0");
		   }
		   series.append("'");
		}
		xAxis.append("]");
		series.append("]");
		legend.append("['运行时长']");
		request.setAttribute("legend", legend);
		request.setAttribute("xAxis", xAxis);
		request.setAttribute("series", series);
		return "improveChart";
	}
	/**
	 * Echoes the "str" parameter back unchanged as {"rows": str} on the response writer. Returning
	 * null means no view name is handed back.
	 */
	public String h5Comprehensive(){
		String str = request.getParameter("str");
		try {
			PrintWriter out = this.response.getWriter();
			JSONObject object = new JSONObject();
			object.put("rows", str);
			out.write(object.toString());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
		
}
