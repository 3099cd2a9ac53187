/*
 * Builds meeting statistics for one user over one time window and hands them to views as
 * JavaScript-style literal text stored in request attributes. Each public action reads userId and
 * type from the request and turns type into a start and end Timestamp. It then runs counting
 * queries through DataService with the id and those bounds, appends the results to StringBuilders,
 * and returns a result name. Two actions give table data and two give chart data, for meeting
 * roles and for attendance receipts. When userId is missing or empty, no query runs and the array
 * text stays "[]".
 */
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

/**
 * 
 * 描述：会议绩效统计
 */
@Controller
@Scope("prototype")
public class CoutMeetingAction extends BaseAction {

	/**
	 * 
	 * 功能描述：会议角色表格统计
	 */
	public String countMeetRole(){
		
		// The formatters are made per call because SimpleDateFormat keeps mutable state.
		// Formatting a Date and reading it back with Timestamp.valueOf drops the milliseconds, so
		// every bound below falls on a whole second.
		SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat df =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		
			// Any type other than "0", "1" or "2", null included, falls through to the custom
			// range branch.
			String userId = request.getParameter("userId");
			String type = request.getParameter("type");
			StringBuilder str = new StringBuilder();//拼字符串
			str.append("[");
			// With no userId nothing is queried, and the attribute holds just "[]".
			if(!(userId==null ||userId.isEmpty())){
				//根据userId查询出userName,前台需要用到
				String userName = dataService.querySqlValue("select USER_NAME FROM MF_ORG_USER where USER_ID=?", new Object[]{userId}, null).toString();
				str.append("{");
				// The name sits inside a single-quoted literal, so it goes through escapeJs; the
				// other values appended below are counts or fixed labels.
				str.append("'name':'"+escapeJs(userName)+"',");
				//type为"0"时统计本周
				Object[] params = new Object[2];//给详细sql_语句动态参数赋值 此处为两个参数
				// Every branch fills both params slots, start first and end second, so the queries
				// below always get two bounds.
				if("0".equals(type)){
					// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (d+5)%7 is the number of
					// days since Monday. Wednesday 4 gives 9%7=2, two days back; Monday 2 gives 0;
					// Sunday 1 gives 6, back to the Monday before.
					Calendar cal = Calendar.getInstance();
			        //设置为一周的第一天
			        cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
			        
			        //设置时分秒
			        cal.set(Calendar.HOUR_OF_DAY,0);
			        cal.set(Calendar.MINUTE,0);
			        cal.set(Calendar.SECOND,0);
			        // The hour, minute and second were zeroed above, so the start is Monday
			        // 00:00:00.
			        Timestamp theWeekStart = Timestamp.valueOf(sdf.format(cal.getTime()));
			        
			        // The week starts on Monday whatever the default locale's first day is.
			        // The end is 00:00:00 of the following Monday, so Sunday is included.
			        //结束时间为下周一零点
			        cal.add(Calendar.DAY_OF_MONTH, 7);
			        Timestamp theWeekEnd = Timestamp.valueOf(sdf.format(cal.getTime()));
			        params[0] = theWeekStart;
			        params[1] = theWeekEnd;
					str.append("'time':'本周',");
				}else if("1".equals(type)){
					
			        // A call on the 15th gives the 1st of the month at 00:00:00 as the start and,
			        // after adding one month, the 1st of the next month at 00:00:00 as the end.
			        Calendar calendar = Calendar.getInstance();
					
			        //设置日历中月份的第一天
			        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
			        calendar.set(Calendar.HOUR_OF_DAY,0);
			        calendar.set(Calendar.MINUTE,0);
			        calendar.set(Calendar.SECOND,0);
			        Timestamp theMonthStart = Timestamp.valueOf(sdf.format(calendar.getTime()));
			        //设置为下月第一天零点
			        calendar.add(Calendar.MONTH, 1);
			        Timestamp theMonthEnd = Timestamp.valueOf(sdf.format(calendar.getTime()));
			        params[0] = theMonthStart;
			        params[1] = theMonthEnd;
					 str.append("'time':'本月',");
				}else if("2".equals(type)){
					// 某年的第一天
			        Calendar cal = Calendar.getInstance();
			        // clear() wipes the time fields as well, so setting only the year puts the
			        // calendar at 1 January 00:00:00 of the current year.
			        int year = cal.get(Calendar.YEAR);
			         
			        // 设置年份
			        cal.clear();
			        cal.set(Calendar.YEAR, year);
			        Timestamp theYearStart = Timestamp.valueOf((sdf.format(cal.getTime())));
			        // 某年最后一天
			        cal.clear();
			        cal.set(Calendar.YEAR, year);
			        // After clear() the calendar sits on day 1 of the year. Adding one year gives
			        // 00:00:00 on day 1 of the next year, so the whole last day is included.
			        cal.add(Calendar.YEAR, 1);
			        Timestamp theYearEnd = Timestamp.valueOf(sdf.format(cal.getTime()));
			        params[0] = theYearStart;
			        params[1] = theYearEnd;
					 str.append("'time':'本年',");
				}else{
					String start = request.getParameter("startTime");
					String end = request.getParameter("endTime");
					// The custom bounds are parsed with the Date(String) constructor, which
					// follows Date.parse; a missing or unparseable parameter makes it throw, and
					// the request then ends with an exception instead of data.
					Timestamp startTime = Timestamp.valueOf(sdf.format(new Date(start)));
					Timestamp endTime = Timestamp.valueOf(sdf.format(new Date(end)));
					params[0] = startTime;
					params[1] = endTime;
					// The label is "start至end", built with df, which uses the same full date-time
					// pattern as sdf here.
					str.append("'time':'"+df.format(new Date(start))+"至"+df.format(new Date(end))+"',");
				}
				
				//用户条件与时间条件一起作为sql参数传入
				Object[] userParams = new Object[]{userId, params[0], params[1]};
				// C_JOIN_PEOPLE_ID is matched by substring with LIKE, so any value whose text
				// contains the id counts, including a value listing several ids.
				Object[] likeParams = new Object[]{"%"+userId+"%", params[0], params[1]};
				
				StringBuffer sql_1= new StringBuffer();
				StringBuffer sql_2= new StringBuffer();
				StringBuffer sql_3= new StringBuffer();
				StringBuffer sql_4= new StringBuffer();
				
				// Only meetings lying strictly inside the window count: a meeting starting exactly
				// at the start bound, or ending at or after the end bound, is left out. The first
				// query reads mo_meet_app_bo by C_APPLICANT_ID; the other three read
				// mo_meeting_app_bo.
				sql_1.append("SELECT COUNT(M_BIZ_ID) FROM mo_meet_app_bo WHERE C_APPLICANT_ID = ? AND C_START_TIME > ? AND C_END_TIME < ? ");
				 sql_2.append("SELECT COUNT(C_UUID) FROM mo_meeting_app_bo WHERE C_COMPERE_ID = ? AND C_START_TIME > ? AND C_END_TIME < ?");
				 sql_3.append("SELECT COUNT(C_UUID) FROM mo_meeting_app_bo WHERE C_RECORDOR_ID = ? AND C_START_TIME > ? AND C_END_TIME < ?");
				 sql_4.append("SELECT COUNT(C_UUID) FROM mo_meeting_app_bo WHERE C_JOIN_PEOPLE_ID LIKE ? AND C_START_TIME > ? AND C_END_TIME < ?");
				 

				// Each count is written as a quoted string, giving for example
				// [{'name':'…','time':'本周','applicant':'3','compere':'1','recordor':'0','joiner':'5'}].
				str.append("'applicant':'");
				str.append(dataService.querySqlValue(sql_1.toString(), userParams, null).toString());
				str.append("',");
				str.append("'compere':'");
				str.append(dataService.querySqlValue(sql_2.toString(), userParams, null).toString());
				str.append("',");
				str.append("'recordor':'");
				str.append(dataService.querySqlValue(sql_3.toString(), userParams, null).toString());
				str.append("',");
				str.append("'joiner':'");
				str.append(dataService.querySqlValue(sql_4.toString(), likeParams, null).toString());

				str.append("'");
				str.append("}");
			}
			str.append("]");
			
			// The builder itself is stored as the attribute, so the view sees its toString text;
			// the returned string names the result.
			request.setAttribute("str", str);
			return "meetingRole";
	}
	/**
	 * 功能描述：会议角色统计图表
	 */
	public String chartMeetRole(){
		
		// The window logic matches countMeetRole; only the output shape differs. legend holds the
		// one period label, xAxis the four fixed role labels, and series the four counts in that
		// same order.
		SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat df =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String userId = request.getParameter("userId");
		String type = request.getParameter("type");
		StringBuilder legend = new StringBuilder();//拼字符串
		StringBuilder xAxis = new StringBuilder();//拼字符串
		StringBuilder series = new StringBuilder();//拼字符串
		series.append("[");
		
		// With no userId, legend stays empty and series becomes "[]", while xAxis is still filled
		// at the end.
		if(!(userId==null ||userId.isEmpty())){
			String userName = dataService.querySqlValue("select USER_NAME FROM MF_ORG_USER where USER_ID=?", new Object[]{userId}, null).toString();
			//type为"0"时统计本周
			Object[] params = new Object[2];//给详细sql_语句动态参数赋值 此处为两个参数
			if("0".equals(type)){
				// The same (DAY_OF_WEEK+5)%7 step as in countMeetRole moves back to Monday; for
				// example, Friday 6 gives 11%7=4 days back.
				Calendar cal = Calendar.getInstance();
		        //设置为一周的第一天
		        cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		        
		        //设置时分秒
		        cal.set(Calendar.HOUR_OF_DAY,0);
		        cal.set(Calendar.MINUTE,0);
		        cal.set(Calendar.SECOND,0);
		        Timestamp theWeekStart = Timestamp.valueOf(sdf.format(cal.getTime()));
		        
		        //结束时间为下周一零点
		        cal.add(Calendar.DAY_OF_MONTH, 7);
		        Timestamp theWeekEnd = Timestamp.valueOf(sdf.format(cal.getTime()));
		        params[0] = theWeekStart;
		        params[1] = theWeekEnd;
		        legend.append("['本周']");
			}else if("1".equals(type)){
				
		        // For a call on the 15th, the bounds are the 1st at 00:00:00 and the 1st of the
		        // next month at 00:00:00.
		        Calendar calendar = Calendar.getInstance();
				
		        //设置日历中月份的第一天
		        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		        calendar.set(Calendar.HOUR_OF_DAY,0);
		        calendar.set(Calendar.MINUTE,0);
		        calendar.set(Calendar.SECOND,0);
		        Timestamp theMonthStart = Timestamp.valueOf(sdf.format(calendar.getTime()));
		        //设置为下月第一天零点
		        calendar.add(Calendar.MONTH, 1);
		        Timestamp theMonthEnd = Timestamp.valueOf(sdf.format(calendar.getTime()));
		        params[0] = theMonthStart;
		        params[1] = theMonthEnd;
		         legend.append("['本月']");
			}else if("2".equals(type)){
				// 某年的第一天
		        Calendar cal = Calendar.getInstance();
		        int year = cal.get(Calendar.YEAR);
		         
		        // 设置年份
		        cal.clear();
		        cal.set(Calendar.YEAR, year);
		        Timestamp theYearStart = Timestamp.valueOf((sdf.format(cal.getTime())));
		        // 某年最后一天
		        cal.clear();
		        cal.set(Calendar.YEAR, year);
		        // Adding one year to 1 January 00:00:00 gives 1 January of the next year, so all
		        // of the last day of the year lies inside the window.
		        cal.add(Calendar.YEAR, 1);
		        Timestamp theYearEnd = Timestamp.valueOf(sdf.format(cal.getTime()));
		        params[0] = theYearStart;
		        params[1] = theYearEnd;
		         legend.append("['本年']");
			}else{
				String start = request.getParameter("startTime");
				String end = request.getParameter("endTime");
				// The custom bounds follow the same Date(String) parsing as countMeetRole and
				// throw on a missing or unreadable value.
				Timestamp startTime = Timestamp.valueOf(sdf.format(new Date(start)));
				Timestamp endTime = Timestamp.valueOf(sdf.format(new Date(end)));
				params[0] = startTime;
				params[1] = endTime;
				legend.append("['"+df.format(new Date(start))+"至"+df.format(new Date(end))+"']");
			}
			
			//用户条件与时间条件一起作为sql参数传入
			Object[] userParams = new Object[]{userId, params[0], params[1]};
			Object[] likeParams = new Object[]{"%"+userId+"%", params[0], params[1]};
			
			StringBuffer sql_1= new StringBuffer();
			StringBuffer sql_2= new StringBuffer();
			StringBuffer sql_3= new StringBuffer();
			StringBuffer sql_4= new StringBuffer();
			
			 sql_1.append("SELECT COUNT(M_BIZ_ID) FROM mo_meet_app_bo WHERE C_APPLICANT_ID = ? AND C_START_TIME > ? AND C_END_TIME < ? ");
			 sql_2.append("SELECT COUNT(C_UUID) FROM mo_meeting_app_bo WHERE C_COMPERE_ID = ? AND C_START_TIME > ? AND C_END_TIME < ?");
			 sql_3.append("SELECT COUNT(C_UUID) FROM mo_meeting_app_bo WHERE C_RECORDOR_ID = ? AND C_START_TIME > ? AND C_END_TIME < ?");
			 sql_4.append("SELECT COUNT(C_UUID) FROM mo_meeting_app_bo WHERE C_JOIN_PEOPLE_ID LIKE ? AND C_START_TIME > ? AND C_END_TIME < ?");
			 

			// The positions must follow the xAxis order: C_APPLICANT_ID count, C_COMPERE_ID count,
			// C_RECORDOR_ID count, then the LIKE count, giving for example ['3','1','0','5'].
			series.append("'");
			series.append(dataService.querySqlValue(sql_1.toString(), userParams, null).toString());
			series.append("',");
			series.append("'");
			series.append(dataService.querySqlValue(sql_2.toString(), userParams, null).toString());
			series.append("',");
			series.append("'");
			series.append(dataService.querySqlValue(sql_3.toString(), userParams, null).toString());
			series.append("',");
			series.append("'");
			series.append(dataService.querySqlValue(sql_4.toString(), likeParams, null).toString());

			series.append("'");
		}
		series.append("]");
		xAxis.append("['发起','主持','记录','与会']");
		
		// The builders are stored as they are, so the chart page reads their text.
		request.setAttribute("legend", legend);
		request.setAttribute("xAxis", xAxis);
		request.setAttribute("series", series);
		return "meetingRoleChart";
	}
	
	/**
	 * 功能描述：会议参加统计表格
	 */
	public String countMeetJoin(){
		// Unlike the role actions, df here is date-only, so the custom label shows days without a
		// clock time.
		SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat df =new SimpleDateFormat("yyyy-MM-dd");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		
			String userId = request.getParameter("userId");
			String type = request.getParameter("type");
			StringBuilder str = new StringBuilder();//拼字符串
			str.append("[");
			if(!(userId==null ||userId.isEmpty())){
				//根据userId查询出userName,前台需要用到
				String userName = dataService.querySqlValue("select USER_NAME FROM MF_ORG_USER where USER_ID=?", new Object[]{userId}, null).toString();
				str.append("{");
				str.append("'name':'"+escapeJs(userName)+"',");
				//type为"0"时统计本日
				Object[] params = new Object[2];//给详细sql_语句动态参数赋值 此处为两个参数
				// day is the number of days in the window and the divisor of the rate; each branch
				// sets it.
				long day = 0;
				// Here type "0" is today, "1" this week, "2" this month, and anything else is a
				// custom range; there is no year branch.
				if("0".equals(type)){
					//设置时分秒
			       Calendar c1 = new GregorianCalendar();
			       c1.set(Calendar.HOUR_OF_DAY, 0);
			       c1.set(Calendar.MINUTE, 0);  
			       c1.set(Calendar.SECOND, 0); 
			       Timestamp theDayStart = Timestamp.valueOf(sdf.format(c1.getTime()));
			         
			       Calendar c2 = new GregorianCalendar();
			       c2.set(Calendar.HOUR_OF_DAY, 23);
			       c2.set(Calendar.MINUTE, 59);
			       c2.set(Calendar.SECOND, 59);
			       Timestamp theDayEnd = Timestamp.valueOf(sdf.format(c2.getTime()));
			        
			       params[0] = theDayStart;
			       params[1] = theDayEnd;
			       day = 1;
			       str.append("'time':'本日',");
				}else if("1".equals(type)){
			        // set(DAY_OF_WEEK, MONDAY) picks the Monday inside the calendar's current
			        // week, whose first day comes from the default locale, so this window depends
			        // on that locale.
			        Calendar cal = Calendar.getInstance();
			        
			        //设置为一周的第一天
			        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			        
			        //设置时分秒
			        cal.set(Calendar.HOUR_OF_DAY,0);
			        cal.set(Calendar.MINUTE,0);
			        cal.set(Calendar.SECOND,0);
			        Timestamp theWeekStart = Timestamp.valueOf(sdf.format(cal.getTime()));
			        
			        // In a Sunday-first week, setting SUNDAY goes back to the day before that
			        // Monday, and adding one week lands on the Sunday after it at 00:00:00. The
			        // window is then Monday 00:00:00 to Sunday 00:00:00. In a Monday-first week
			        // the same steps land one week later.
			        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			        //周日为一周的第一天，所以加上一周
			        cal.add(Calendar.WEEK_OF_YEAR, 1);
			        Timestamp theWeekEnd = Timestamp.valueOf(sdf.format(cal.getTime()));
			        params[0] = theWeekStart;
			        params[1] = theWeekEnd;
			        // day is fixed at 7 whatever span the bounds cover.
			        day = 7;
					str.append("'time':'本周',");
				}
				
				else if("2".equals(type)){
					
			        // The hour, minute and second are not reset in this branch, so both month
			        // bounds carry the clock time of the call.
			        Calendar calendar = Calendar.getInstance();
					
			        //设置日历中月份的第一天
			        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
			        Timestamp theMonthStart = Timestamp.valueOf(sdf.format(calendar.getTime()));
			        //设置日历中月份的最后一天
			        calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			        Timestamp theMonthEnd = Timestamp.valueOf(sdf.format(calendar.getTime()));
			        params[0] = theMonthStart;
			        params[1] = theMonthEnd;
			        // The difference is divided by 86400000 with truncation. In a 30-day month
			        // with no clock change, the 1st to the 30th is 29 days, so day is 29.
			        day = (theMonthEnd.getTime()-theMonthStart.getTime())/(86400000);
					 str.append("'time':'本月',");
				}else{
					String start = request.getParameter("startTime");
					String end = request.getParameter("endTime");
					Timestamp startTime = Timestamp.valueOf(sdf.format(new Date(start)));
					Timestamp endTime = Timestamp.valueOf(sdf.format(new Date(end)));
					params[0] = startTime;
					params[1] = endTime;
					str.append("'time':'"+df.format(new Date(start))+"至"+df.format(new Date(end))+"',");
					 // Truncation makes 36 hours give 1, and any span under 24 hours gives 0,
					 // which the rate later raises to 1.
					 day = (endTime.getTime()-startTime.getTime())/(86400000);
				}
				
				//用户条件与时间条件一起作为sql参数传入
				Object[] userParams = new Object[]{userId, params[0], params[1]};
				Object[] likeParams = new Object[]{"%"+userId+"%", params[0], params[1]};
				// These five values fill sql_1's placeholders in order: id for C_USER_ID, id for
				// C_RECORDOR_ID, the LIKE pattern, start, end.
				Object[] sumParams = new Object[]{userId, userId, "%"+userId+"%", params[0], params[1]};
				
				StringBuffer sql_1= new StringBuffer();
				StringBuffer sql_2= new StringBuffer();
				StringBuffer sql_3= new StringBuffer();
				StringBuffer sql_4= new StringBuffer();
				
				// The join with mo_meeting_security counts one row per matching security row,
				// where the user appears in C_USER_ID, in C_RECORDOR_ID or in the participant
				// text.
				sql_1.append("SELECT COUNT(mo_meeting_app_bo.C_UUID) FROM mo_meeting_app_bo,mo_meeting_security WHERE mo_meeting_security.M_BIZ_ID=mo_meeting_app_bo.C_UUID AND (mo_meeting_app_bo.C_USER_ID = ? OR mo_meeting_app_bo.C_RECORDOR_ID = ? OR mo_meeting_app_bo.C_JOIN_PEOPLE_ID LIKE ?) AND C_START_TIME > ? AND C_END_TIME < ? ");
				// This returns one row of four values: the user's receipt count, then the counts
				// for C_ATTITUDE '1', '2' and '3'. SUM over no rows yields NULL while COUNT yields
				// 0, which is why each value is checked for null below.
				sql_2.append("select count(mo_meeting_app_bo.C_UUID),sum(case when C_ATTITUDE='1' then 1 else 0 end),sum(case when C_ATTITUDE='2' then 1 else 0  end),sum(case when C_ATTITUDE='3' then 1 else 0 end) from m_meet_receipt_bo,mo_meeting_app_bo WHERE m_meet_receipt_bo.M_BIZ_ID=mo_meeting_app_bo.C_UUID AND m_meet_receipt_bo.C_USER_ID = ? AND C_START_TIME > ? AND C_END_TIME < ?");
				 sql_3.append("SELECT C_START_TIME,C_END_TIME FROM mo_meeting_app_bo WHERE C_RECORDOR_ID = ? AND C_START_TIME > ? AND C_END_TIME < ?");
				 sql_4.append("SELECT COUNT(C_UUID) FROM mo_meeting_app_bo WHERE C_JOIN_PEOPLE_ID LIKE ? AND C_START_TIME > ? AND C_END_TIME < ?");
				 // The cast relies on querySqlValue giving the whole row as Object[] for a
				 // multi-column select; index 0 is the count and 1 to 3 are the sums.
				 Object[] o =(Object[]) dataService.querySqlValue(sql_2.toString(), userParams, null);
				 // Each list element is read as an Object[] holding C_START_TIME and C_END_TIME of
				 // a meeting where the user is in C_RECORDOR_ID.
				 List list = dataService.querySqlList(sql_3.toString(), userParams, null);
				 double sum = 0;
				 // The loop adds up the durations in milliseconds of those meetings into sum.
				 for (int i = 0; i < list.size(); i++) {
					 Date begin_2 = null;
					 Date ended_2 = null;
					try {
						// DateFormat.parse(String) reads from the start of the text and ignores
						// what follows, such as a fraction of a second. If the first parse throws,
						// the second is never tried, and both nulls lead to the skip below.
						begin_2 = sdf.parse(((Object[]) list.get(i))[0].toString());
						ended_2 = sdf.parse(((Object[]) list.get(i))[1].toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					 //解析失败时跳过
					 if(begin_2==null || ended_2==null){
						 continue;
					 }
					 double runTime = ended_2.getTime() - begin_2.getTime();
					 sum += runTime;
				}
				 str.append("'sum':'");
				 str.append(dataService.querySqlValue(sql_1.toString(), sumParams, null).toString());
				 str.append("',");
				 str.append("'join':'");
				 //参加
				 if(o[1]!=null){
					 str.append(o[1].toString());
				 }else{
					 str.append("-");
				 }
				 str.append("',");
				 str.append("'notjoin':'");
				 //不参加
				 if(o[2]!=null){
					 str.append(o[2].toString());
				 }else{
					 str.append("-");
				 }
				 str.append("',");
				 str.append("'noReceopt':'");
				 //未回执
				 if(o[0]!=null&&o[1]!=null&&o[2]!=null&&o[3]!=null){
					 str.append(Integer.parseInt(o[0].toString())-Integer.parseInt(o[1].toString())-Integer.parseInt(o[2].toString())-Integer.parseInt(o[3].toString()));
				 }else{
					 str.append("-");
				 }
				 str.append("',");
				 str.append("'indeterminate':'");
				 //待定
				 if(o[3]!=null){
					 str.append(o[3].toString());
				 }else{
					 str.append("-");
				 }
				 str.append("',");
				 str.append("'rate':'");
				 // The rate is receipts per day of the period. For example, 14 receipts in a week
				 // gives 14/7 = 2.0. The division is in double, and a custom range under 24
				 // hours counts as one day.
				 str.append(Double.parseDouble(o[0].toString())/Math.max(day, 1));
				str.append("'");
				str.append("}");
			}
			str.append("]");
						
			// The resulting text has the form
			// [{'name':…,'time':…,'sum':…,'join':…,'notjoin':…,'noReceopt':…,'indeterminate':…,'rate':…}],
			// or "[]" without a userId.
			request.setAttribute("str", str);
			return "meetingJoin";
	}
	
	
	/**
	 * 功能描述：会议参加统计图表
	 */
	public String chartMeetJoin(){
		// The window and day rules match countMeetJoin, but no period label is built; legend is a
		// fixed list of the four receipt states.
		SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat df =new SimpleDateFormat("yyyy-MM-dd");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		
		String userId = request.getParameter("userId");
		String type = request.getParameter("type");
		StringBuilder legend = new StringBuilder();//拼字符串
		StringBuilder series = new StringBuilder();//拼字符串
		series.append("[");
		// With no userId, series becomes "[]" while legend is still filled at the end.
		if(!(userId==null ||userId.isEmpty())){
			String userName = dataService.querySqlValue("select USER_NAME FROM MF_ORG_USER where USER_ID=?", new Object[]{userId}, null).toString();
			//type为"0"时统计本日
			Object[] params = new Object[2];//给详细sql_语句动态参数赋值 此处为两个参数
			long day = 0;
			if("0".equals(type)){
				//设置时分秒
		       Calendar c1 = new GregorianCalendar();
		       c1.set(Calendar.HOUR_OF_DAY, 0);
		       c1.set(Calendar.MINUTE, 0);  
		       c1.set(Calendar.SECOND, 0); 
		       Timestamp theDayStart = Timestamp.valueOf(sdf.format(c1.getTime()));
		         
		       Calendar c2 = new GregorianCalendar();
		       c2.set(Calendar.HOUR_OF_DAY, 23);
		       c2.set(Calendar.MINUTE, 59);
		       c2.set(Calendar.SECOND, 59);
		       Timestamp theDayEnd = Timestamp.valueOf(sdf.format(c2.getTime()));
		        
		       params[0] = theDayStart;
		       params[1] = theDayEnd;
		       day = 1;
			}else if("1".equals(type)){
		        Calendar cal = Calendar.getInstance();
		        
		        //设置为一周的第一天
		        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		        
		        //设置时分秒
		        cal.set(Calendar.HOUR_OF_DAY,0);
		        cal.set(Calendar.MINUTE,0);
		        cal.set(Calendar.SECOND,0);
		        Timestamp theWeekStart = Timestamp.valueOf(sdf.format(cal.getTime()));
		        
		        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		        //周日为一周的第一天，所以加上一周
		        cal.add(Calendar.WEEK_OF_YEAR, 1);
		        Timestamp theWeekEnd = Timestamp.valueOf(sdf.format(cal.getTime()));
		        params[0] = theWeekStart;
		        params[1] = theWeekEnd;
		        day = 7;
			}
			
			else if("2".equals(type)){
				
		        Calendar calendar = Calendar.getInstance();
				
		        //设置日历中月份的第一天
		        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		        Timestamp theMonthStart = Timestamp.valueOf(sdf.format(calendar.getTime()));
		        //设置日历中月份的最后一天
		        calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		        Timestamp theMonthEnd = Timestamp.valueOf(sdf.format(calendar.getTime()));
		        params[0] = theMonthStart;
		        params[1] = theMonthEnd;
		        day = (theMonthEnd.getTime()-theMonthStart.getTime())/(86400000);
			}else{
				String start = request.getParameter("startTime");
				String end = request.getParameter("endTime");
				Timestamp startTime = Timestamp.valueOf(sdf.format(new Date(start)));
				Timestamp endTime = Timestamp.valueOf(sdf.format(new Date(end)));
				params[0] = startTime;
				params[1] = endTime;
				 day = (endTime.getTime()-startTime.getTime())/(86400000);
			}
			
			//用户条件与时间条件一起作为sql参数传入
			Object[] userParams = new Object[]{userId, params[0], params[1]};
			
			StringBuffer sql_1= new StringBuffer();
			StringBuffer sql_2= new StringBuffer();
			StringBuffer sql_3= new StringBuffer();
			StringBuffer sql_4= new StringBuffer();
			
			sql_1.append("SELECT COUNT(mo_meeting_app_bo.C_UUID) FROM mo_meeting_app_bo,mo_meeting_security WHERE mo_meeting_security.M_BIZ_ID=mo_meeting_app_bo.C_UUID AND mo_meeting_app_bo.C_USER_ID = ? AND C_START_TIME > ? AND C_END_TIME < ? ");
			sql_2.append("select count(mo_meeting_app_bo.C_UUID),sum(case when C_ATTITUDE='1' then 1 else 0 end),sum(case when C_ATTITUDE='2' then 1 else 0  end),sum(case when C_ATTITUDE='3' then 1 else 0 end) from m_meet_receipt_bo,mo_meeting_app_bo WHERE m_meet_receipt_bo.M_BIZ_ID=mo_meeting_app_bo.C_UUID AND m_meet_receipt_bo.C_USER_ID = ? AND C_START_TIME > ? AND C_END_TIME < ?");
			 sql_3.append("SELECT C_START_TIME,C_END_TIME FROM mo_meeting_app_bo WHERE C_RECORDOR_ID = ? AND C_START_TIME > ? AND C_END_TIME < ?");
			 sql_4.append("SELECT COUNT(C_UUID) FROM mo_meeting_app_bo WHERE C_JOIN_PEOPLE_ID LIKE ? AND C_START_TIME > ? AND C_END_TIME < ?");
			 // As in countMeetJoin, the row is read as Object[] with the count at 0 and the three
			 // C_ATTITUDE sums at 1 to 3.
			 Object[] o =(Object[]) dataService.querySqlValue(sql_2.toString(), userParams, null);
			 List list = dataService.querySqlList(sql_3.toString(), userParams, null);
			 double sum = 0;
			 for (int i = 0; i < list.size(); i++) {
				 Date begin_2 = null;
				 Date ended_2 = null;
				try {
					begin_2 = sdf.parse(((Object[]) list.get(i))[0].toString());
					ended_2 = sdf.parse(((Object[]) list.get(i))[1].toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				 //解析失败时跳过
				 if(begin_2==null || ended_2==null){
					 continue;
				 }
				 double runTime = ended_2.getTime() - begin_2.getTime();
				 sum += runTime;
			}
			// series becomes a list of {value,name} objects. Null sums turn into 0 rather than
			// "-", so with no receipts every value is 0, for example [{value:0,name:'参加'},…].
			series.append("{value:");
			//参加
			if(o[1]!=null){
			 series.append(o[1].toString());
			 }else{
				 series.append("0");
			 }
			series.append(",");
			series.append("name:'参加'},");
			series.append("{value:");
			//不参加
			if(o[2]!=null){
			 series.append(o[2].toString());
			 }else{
				 series.append("0");
			 }				 
			series.append(",name:'不参加'},");
			series.append("{value:");
			//未回执
			if(o[0]!=null&&o[1]!=null&&o[2]!=null&&o[3]!=null){
			  series.append(Integer.parseInt(o[0].toString())-Integer.parseInt(o[1].toString())-Integer.parseInt(o[2].toString())-Integer.parseInt(o[3].toString()));
			  }else{
				  series.append("0");
			  }
			series.append(",name:'未回执'},");
			series.append("{value:");
			 //待定
			if(o[3]!=null){
			  series.append(o[3].toString());
			 }else{
				 series.append("0");
			 }
			
			series.append(",name:'待定'");
				 
			series.append("}");
		}
		series.append("]");
		// The legend names are in the same order as the names written into series.
		legend.append("['参加','不参加','未回执','待定']");
				
		request.setAttribute("legend", legend);
		request.setAttribute("series", series);
		return "meetingJoinChart";
		
		
	}
	
	
	//转义为JS字符串字面量内容
	private static String escapeJs(String value) {
		// value must not be null, since its length is read first. The result is meant to sit
		// between single quotes in a script literal.
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			// Backslash and both quote marks get a backslash in front, so O'Brien becomes
			// O\'Brien.
			if (c == '\\' || c == '\'' || c == '"') {
				sb.append('\\').append(c);
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c == '\r') {
				sb.append("\\r");
			} else if (c == '<' || c == '>' || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04X", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	//计算时间差
	public String getTimesub(double between){
     	   
     	   String str = "";
     	    // The span is split by truncation into days, hours, minutes and seconds, each leftover
     	    // taken after the larger units. For example, 90061000 ms gives 1 day, 1 hour, 1 minute
     	    // and 1 second.
     	    long day = new Double(between / (24 * 60 * 60 * 1000)).longValue();
     	    long hour = new Double((between / (60 * 60 * 1000) - day * 24)).longValue();
     	    long min = new Double(((between / (60 * 1000)) - day * 24 * 60 - hour * 60)).longValue();
     	    long s = new Double((between / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60))
     	        .longValue();
     	    // Only positive parts are written, so zero or negative input gives an empty string.
     	    if(day>0){
     	    	str += day+"天";
     	    }
     	    if(hour>0){
     	    	str += hour+"小时";
     	    }
     	    if(min>0){
     	    	str += min+"分";
     	    }
     	    // Seconds are shown only for spans under a day, so 90061000 ms becomes "1天1小时1分".
     	    if(s>0&&day==0){
     	    	str += s+"秒";
     	    }
     	   return str;
     }
}
