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

@Controller
@Scope("prototype")
public class PrintAction extends BaseAction{

	//组件 -----》  组织人参会的会议数量统计
	public String countMeetJoin(){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String userId=request.getParameter("userId");
	    //用户ID
		String type=request.getParameter("type");
		//0:今日  1：本周  2：本月  其他：自定义
		//如果userId为空，则给前台返回空数组
		StringBuilder str=new StringBuilder();
		str.append("[");
		if(userId==null||userId.isEmpty()){
			
		}else{
			String userName=dataService.querySqlValue("select USER_NAME FROM MF_ORG_USER where USER_ID=?", new Object[]{userId}, null).toString();
			str.append("{");
			str.append("'name':'"+userName+"',");
			Object[] params=new Object[2];
			//定义一个Object类型数组，存放sql查询的开始时间和结束时间
			long day=0;
	    //sql查询的开始时间与结束之间相差的天数
			if("0".equals(type)){
			//得到当天的日期
				Calendar c1=new GregorianCalendar();
				c1.set(Calendar.HOUR_OF_DAY, 0);
				c1.set(Calendar.MINUTE, 0);
				c1.set(Calendar.SECOND, 0);
				Timestamp theDayStart=Timestamp.valueOf(sdf.format(c1.getTime()));
				Calendar c2=new GregorianCalendar();
				c2.set(Calendar.HOUR_OF_DAY, 23);
				c2.set(Calendar.MINUTE, 59);
				c2.set(Calendar.SECOND, 59);
				Timestamp theDayEnd=Timestamp.valueOf(sdf.format(c2.getTime()));
				params[0]=theDayStart;
				params[1]=theDayEnd;
				day=1;
				str.append("'time':'本日',");
			}else if("1".equals(type)){
			//本周的日期
				Calendar cal=Calendar.getInstance();
				cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				Timestamp theWeekStart=Timestamp.valueOf(sdf.format(cal.getTime()));
				cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				cal.add(Calendar.WEEK_OF_YEAR, 1);
				Timestamp theWeekEnd=Timestamp.valueOf(sdf.format(cal.getTime()));
				params[0]=theWeekStart;
				params[1]=theWeekEnd;
				day=7;
				str.append("'time':'本周',");
			}else if("2".equals(type)){
			//本月的日期
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
				Timestamp theMonthStart=Timestamp.valueOf(sdf.format(calendar.getTime()));
				calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				Timestamp theMonthEnd=Timestamp.valueOf(sdf.format(calendar.getTime()));
				params[0]=theMonthStart;
				params[1]=theMonthEnd;
				day=(theMonthEnd.getTime()-theMonthStart.getTime())/(1000 * 3600 * 24);
				str.append("'time':'本月',");
			}else{
				String start=request.getParameter("startTime");
				String end=request.getParameter("endTime");
				Timestamp startTime=Timestamp.valueOf(sdf.format(new Date(start)));
				Timestamp endTime=Timestamp.valueOf(sdf.format(new Date(end)));
				params[0]=startTime;
				params[1]=endTime;
				day=(endTime.getTime()-startTime.getTime())/(1000 * 3600 * 24);
				str.append("'time':'"+df.format(new Date(start))+"至"+df.format(new Date(end))+"',");
			}
			
	  //随用户和自定义日期变化的sql语句
			StringBuffer sql_1=new StringBuffer();
			StringBuffer sql_2=new StringBuffer();
			StringBuffer sql_3=new StringBuffer();
			StringBuffer sql_4=new StringBuffer();
			sql_1.append("SELECT COUNT(mo_meeting_app_bo.C_UUID) FROM mo_meeting_app_bo,"
					+"mo_meeting_security WHERE mo_meeting_security.M_BIZ_ID=mo_meeting_app_bo.C_UUID"
					+" AND (mo_meeting_app_bo.C_USER_ID = ?" 
					+" OR mo_meeting_app_bo.C_RECORDOR_ID = ? "
					+"OR mo_meeting_app_bo.C_JOIN_PEOPLE_ID LIKE ?) "
					+"AND C_START_TIME > ? AND C_END_TIME < ? ");
			//用户ID与时间段作为sql参数
			Object[] joinParams=new Object[]{userId, userId, "%"+userId+"%", params[0], params[1]};
			Object[] userParams=new Object[]{userId, params[0], params[1]};
			//查询用户会议回执统计
			sql_2.append("select count(mo_meeting_app_bo.C_UUID),sum(case when C_ATTITUDE='1' "
					+"then 1 else 0 end),sum(case when C_ATTITUDE='2' then 1"
					+" else 0  end),sum(case when C_ATTITUDE='3' then 1 else 0"
					+" end) from m_meet_receipt_bo,mo_meeting_app_bo WHERE m_meet_receipt_bo."
					+"M_BIZ_ID=mo_meeting_app_bo.C_UUID AND m_meet_receipt_bo.C_USER_ID = ?" 
					+" AND C_START_TIME > ? AND C_END_TIME < ?");
			
			sql_3.append("SELECT C_START_TIME,C_END_TIME FROM mo_meeting_app_bo WHERE C_RECORDOR_ID = ? AND C_START_TIME > ? AND C_END_TIME < ?");
			sql_4.append("SELECT COUNT(C_UUID) FROM mo_meeting_app_bo WHERE C_JOIN_PEOPLE_ID LIKE ? AND C_START_TIME > ? AND C_END_TIME < ?");
			
			Object[] o=(Object[]) dataService.querySqlValue(sql_2.toString(), userParams, null);
 //将符合用户sql语句的结果放到Object数组中
			/*查询自己作为记录人时会议的时间*/
			List list = dataService.querySqlList(sql_3.toString(), userParams, null);
			
   //将符合会议室的结果放到list中
			double sum = 0 ;
			for(int i = 0 ;i< list.size();i++){
				//得到开始时间和结束时间
				Date begin_2=null;
				Date ended_2=null;
				try {
				    begin_2=sdf.parse(o[0].toString());
					ended_2 = sdf.parse(o[1].toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				//得到时间差
				double runTime = ended_2.getTime()-begin_2.getTime();
				sum=sum+runTime;
			}
			//会议总数
			str.append("'sum':'");
			str.append(dataService.querySqlValue(sql_1.toString(), joinParams, null).toString());
			str.append("',");
			//参与人数
			str.append("'join':'");
			if(o[1]!=null){
				str.append(o[1].toString());
			}else{
				str.append("-");
			}
			str.append("',");
			//不参与人数
			str.append("'notjoin':'");
			if(o[2]!=null){
				str.append(o[2].toString());
			}else{
				str.append("-");
			}
			str.append("',");
			//未回执
			str.append("'noReceopt':'");
			if(o[0]==null||o[1]==null||o[2]==null||o[3]==null){
				str.append("-");
			}else{
				str.append(Integer.parseInt(o[0].toString())-Integer.parseInt(o[1].toString())-Integer.parseInt(o[2].toString())-Integer.parseInt(o[3].toString()));
			}
			str.append("',");
			//待定人数
			str.append("'indeterminate':'");
			if(o[3]!=null){
				str.append(o[3].toString());
			}else{
				str.append("-");
			}
			str.append("',");
			str.append("'rate':'");
			str.append(Double.parseDouble(o[0].toString())/day);
			str.append("'");
			
			str.append("}");
		}
		str.append("]");
		request.setAttribute("str", str);
		return "printMeetingJoin";

	}
	
	
	//根据传进来的日期返回一个含有日期的list
	private static List<Date> dateSplit(Date startDate, Date endDate)throws Exception {
		if (!startDate.before(endDate))
			throw new Exception("开始时间应该在结束时间之后");
		Long spi = endDate.getTime() - startDate.getTime();
		Long step = spi / (24 * 60 * 60 * 1000);

		List<Date> dateList = new ArrayList<Date>();
		dateList.add(endDate);
		for (int i = 1; i <= step; i++) {
			dateList.add(new Date(dateList.get(i-1).getTime()- 24 * 60 * 60 * 1000));
		}
		return dateList;
	}
	public String getTimesub(double between){
		// 计算差多少天
		String str="";
		long day = new Double(between / (60 * 60 * 24*1000)).longValue();
		// 计算差多少小时
		long hour = new Double(between / (60 * 60*1000) -day * 24).longValue() ;
		// 计算差多少分钟
		long min = new Double(between /60/1000-day*24*60 - hour*60).longValue();
		// 计算差多少秒//输出结果
		long s = new Double(between/1000 - day * 24*60*60 - hour*60*60 - min*60).longValue();
		if (day > 0) {
			str += day + "天";
		}
		if (hour > 0) {
			str += hour + "小时";
		}
		if (min > 0) {
			str += min + "分";
		}
		if (s > 0&&day==0) {
			str += s + "秒";
		}
		if (str != "") {
			return str; // 有时间差则返回时间差字符串
		} else {
			return "-";
		}
	}
	
	
	//统计两个时间相差多少天时分
	public String dateSub(String date_1,String date_2){
		String str="";
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		long between = 0l;
		try {
			Date begin = dfs.parse(date_2);
			Date end = dfs.parse(date_1);
			between = (end.getTime() - begin.getTime());// 得到两者的毫秒数

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// 计算差多少天
		long day = between / (24 * 60 * 60 * 1000);
		// 计算差多少小时
		long hour = (between / (60 * 60 * 1000) - day * 24);
		// 计算差多少分钟
		long min = ((between / (60 * 1000)) - day * 24 * 60 - hour * 60);
		// 计算差多少秒//输出结果
		long s = (between / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
		if (day > 0) {
			str += day + "天";
		}
		if (hour > 0) {
			str += hour + "小时";
		}
		if (min > 0) {
			str += min + "分";
		}
		if (s > 0&&day==0) {
			str += s + "秒";
		}
		return str;
	}
	
	
	//将分钟数转换为天、小时、分
	public String dateSub(String time){
		String str="";
		long between = 0l;
		if(!time.isEmpty())
			between=Long.parseLong(time);
		// 计算差多少天
		long day = between / (24*60);
		// 计算差多少小时
		long hour = (between / (60) - day * 24);
		// 计算差多少分钟
		long min = (between - day *24*60  - hour*60 );
		if (day > 0) {
			str += day + "天";
		}
		if (hour > 0) {
			str += hour + "小时";
		}
		if (min > 0) {
			str += min + "分";
		}
		return str;
	}
	
	protected String writeAjaxEnd() {
		return "]====";
	}

	protected String writeAjaxStart() {
		return "====[";
	}

}
