/*
 * Serves knowledge-growth and document-activity statistics to views. Each public method reads
 * request parameters, runs counting SQL through the DataService obtained from MFormContext,
 * hand-builds bracketed array text and stores it on the request before returning a view name.
 * countIncrease and chartIncrease share one monthly-count query over a yyyyMM range and differ
 * only in output shape: row objects versus axis and series arrays. countVitality and chartVitality
 * count a user's created documents, comments and collected files, plus the same totals for the
 * user's department, over a period chosen by the type parameter. h5CountVitality echoes a
 * caller-supplied string back as a JSON body, and no method keeps state between calls.
 */
package com.gallarel.office.performance.action;

import com.gallarel.client.common.action.BaseAction;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class CountDoucumentAction extends BaseAction{
	/**
	* @Description 知识增长统计表格
	*/
	public String countIncrease(){
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// startTime and endTime are expected as yyyyMM; a null parameter throws
		// NullPointerException at the concat below.
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		StringBuffer str = new StringBuffer();
		str.append("[");
		try{
			// Appending 01000000 turns yyyyMM into the first day of that month at midnight, e.g.
			// 202301 becomes 20230101000000 and then 2023-01-01 00:00:00.
			start = sdf.format(sdfp.parse(start.concat("01000000")));
			Calendar calender = Calendar.getInstance();
			// The end month is moved forward one month so the exclusive upper bound covers the
			// whole end month, e.g. 202303 yields 2023-04-01 00:00:00.
			calender.setTime(sdfp.parse(end.concat("01000000")));
			calender.add(Calendar.MONTH, 1);
			end = sdf.format(calender.getTime());
		}catch(ParseException e){
			// On a parse failure the raw parameter is left in place, and Timestamp.valueOf below
			// throws IllegalArgumentException because it only accepts yyyy-mm-dd hh:mm:ss text.
			e.printStackTrace();
		}
		Timestamp startTime = Timestamp.valueOf(start);
		Timestamp endTime = Timestamp.valueOf(end);
		StringBuffer sql = new StringBuffer();
		// Counts records per calendar year and month inside the open interval; months with no
		// records produce no row, and with no ORDER BY the row order is whatever the database
		// returns.
		sql.append("select year(C_CREATE_DATE),month(C_CREATE_DATE),count(C_UUID) from mo_archive_ins_info " + 
				"where C_CREATE_DATE > ? and C_CREATE_DATE < ? group by year(C_CREATE_DATE),month(C_CREATE_DATE)");
		Object objs[] = new Object[2];
		objs[0] = startTime;
		objs[1] = endTime;
		// Each element is an Object[] of year, month and count in select order; an empty result
		// leaves str as [].
		List list = dataService.querySqlList(sql.toString(), objs, null);
		for (int i = 0; i < list.size(); i++) {
			Object[] o = (Object[]) list.get(i);
			str.append("{'time':'");
			// Months below 10 get a leading zero so labels read 2023-03 rather than 2023-3.
			if(Integer.parseInt(o[1].toString())<10){
				str.append(o[0].toString().concat("-0"+o[1].toString()));
			}else{
				str.append(o[0].toString().concat("-"+o[1].toString()));
			}
			str.append("',");
			str.append("'count':'");
			str.append(o[2].toString());
			// The comma is left off after the last row, so two rows give
			// [{'time':'2023-01','count':'5'},{'time':'2023-02','count':'3'}].
			if(i != list.size()-1){
				str.append("'},");
			}else{
				str.append("'}");
			}
		}
		// Keys and values are single-quoted, so the view must read this as script literal text
		// rather than strict JSON.
		str.append("]");
		request.setAttribute("str",str);
		return "inscreaseList";		
	}
	
	/**
	* @Description 知识增长统计图表
	*/
	public String chartIncrease(){
		// Range handling and query are the same as in countIncrease; only the output arrays
		// differ.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder legend = new StringBuilder(); 
		StringBuilder xAxis = new StringBuilder(); 
		StringBuilder series = new StringBuilder(); 
		try{
			start = sdf.format(sdfp.parse(start.concat("01000000")));
			Calendar calender = Calendar.getInstance();
			calender.setTime(sdfp.parse(end.concat("01000000")));
			calender.add(Calendar.MONTH, 1);
			end = sdf.format(calender.getTime());
		}catch(ParseException e){
			e.printStackTrace();
		}
		Timestamp startTime = Timestamp.valueOf(start);
		Timestamp endTime = Timestamp.valueOf(end);
		StringBuffer sql = new StringBuffer();
		sql.append("select year(C_CREATE_DATE),month(C_CREATE_DATE),count(C_UUID) from mo_archive_ins_info " + 
				"where C_CREATE_DATE > ? and C_CREATE_DATE < ? group by year(C_CREATE_DATE),month(C_CREATE_DATE)");
		Object objs[] = new Object[2];
		objs[0] = startTime;
		objs[1] = endTime;
		List list = dataService.querySqlList(sql.toString(), objs, null);
		// xAxis and series are filled in step, so the nth label and the nth count come from the
		// same row.
		xAxis.append("[");
		series.append("[");
		for (int i = 0; i < list.size(); i++) {
			Object[] o = (Object[]) list.get(i);
			xAxis.append("\"");
			if (Integer.parseInt(o[1].toString()) < 10) {
				xAxis.append(o[0].toString().concat("-0" + o[1].toString()));
			} else {
				xAxis.append(o[0].toString().concat("-" + o[1].toString()));
			}
			// Counts go in unquoted, so series is a numeric array such as [5,3] while xAxis holds
			// double-quoted labels such as ["2023-01","2023-02"].
			series.append(o[2].toString());
			if (i != list.size() - 1) {
				xAxis.append("\",");
				series.append(",");
			} else {
				// The last label gets only its closing quote, with no trailing comma.
				xAxis.append("\"");
			}
		}
		xAxis.append("]");
		series.append("]");
		// legend is a fixed one-entry list naming the single series.
		legend.append("['知识增长趋势统计']");
		request.setAttribute("legend", legend); 
		request.setAttribute("xAxis", xAxis);
		request.setAttribute("series", series);
		return "inscreaseChart";		
	}
	
	/**
	* @Description H5端将传入的统计数据以JSON返回
	*/
	public String h5CountVitality(){
		// str is passed through as given under the rows key; nothing here builds or checks it.
		String str = request.getParameter("str");
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("rows", str);
		try {
			// The method writes and closes the response body itself, then returns null instead of
			// a view name.
			PrintWriter out = response.getWriter();
			out.write(jsonObject.toString());
			out.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	* @Description 文档活性统计表格
	*/
	public String countVitality(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// With no userId the whole counting branch is skipped and the view receives the empty list
		// [].
		String userId = request.getParameter("userId");
		String type = request.getParameter("type");
		StringBuilder sql_1 = new StringBuilder();//statusCount知识,评论,收藏
		StringBuilder sql_2 = new StringBuilder();
		StringBuilder sql_3 = new StringBuilder();
		StringBuilder sql_4 = new StringBuilder();//depStatusCount知识,评论,收藏
		StringBuilder sql_5 = new StringBuilder();
		StringBuilder sql_6 = new StringBuilder();
		StringBuilder str = new StringBuilder(); 
		str.append("[");
		if(userId==null||userId.isEmpty()){
		}else{
			// sql_1 to sql_3 count one user's created documents, comments and collected files;
			// each binds the user id, then the start and end of an open time interval.
			sql_1.append("select count(C_UUID) from mo_archive_ins_info where C_CREATOR_ID = ?"
					+" and C_CREATE_DATE > ? and C_CREATE_DATE < ?");
			sql_2.append("select count(C_UUID) from MO_ARCHIVE_COMMENT where C_COMMENT_ID = ?"
					+" and C_COMMENT_DATE > ? and C_COMMENT_DATE < ?");
			sql_3.append("select count(C_UUID) from MO_SELF_COLLECT_FILE where C_USER_ID = ?"
					+" and C_CREATE_DATE > ? and C_CREATE_DATE < ?");
			// The department comes from the user's org row; depUserNum is the number of distinct
			// users in that department and is the divisor for the department averages.
			String depId = dataService.querySqlValue("select DEP_ID FROM mf_user_in_org where USER_ID=?", 
					new Object[]{userId}, null).toString();
			String depUserNum = dataService.querySqlValue("select count(distinct USER_ID) FROM mf_user_in_org where DEP_ID=?", new Object[]{depId}, null).toString();
			// sql_4 to sql_6 repeat the three counts for every user in the department through a
			// subquery, binding the department id, then the time range.
			sql_4.append("select count(C_UUID) from mo_archive_ins_info where C_CREATOR_ID in " 
					+ "(select USER_ID FROM mf_user_in_org where DEP_ID=?)" + " and C_CREATE_DATE > ? and C_CREATE_DATE < ?");
			sql_5.append("select count(C_UUID) from MO_ARCHIVE_COMMENT where C_COMMENT_ID in "
					+ "(select USER_ID FROM mf_user_in_org where DEP_ID=?)" + " and C_COMMENT_DATE > ? and C_COMMENT_DATE < ?");
			sql_6.append("select count(C_UUID) from MO_SELF_COLLECT_FILE where C_USER_ID in "
					+ "(select USER_ID FROM mf_user_in_org where DEP_ID=?)" + " and  C_CREATE_DATE > ? and C_CREATE_DATE < ?");
			
			// userName labels the first output object.
			String userName = dataService.querySqlValue("select USER_NAME FROM MF_V_USER where USER_ID=?", new Object[]{userId}, null).toString();
			Object objs[] = new Object[2];
			// type selects the period: 0 is the current week, 1 the current month, 2 all time, and
			// any other value uses the startTime and endTime parameters.
			if("0".equals(type)){
				Calendar cal = Calendar.getInstance();
				// Setting Monday as the first day before DAY_OF_WEEK makes the start the Monday of
				// a Monday-to-Sunday week at 00:00:00; milliseconds are not cleared, but
				// formatting through sdf drops them.
				cal.setFirstDayOfWeek(Calendar.MONDAY);
		        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		        cal.set(Calendar.HOUR_OF_DAY, 0);
		        cal.set(Calendar.MINUTE, 0);
		        cal.set(Calendar.SECOND, 0);
		        Timestamp theWeekStart = Timestamp.valueOf(sdf.format(cal.getTime()));
		        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		        // One week on gives the next Monday at midnight as the exclusive end.
		        cal.add(Calendar.WEEK_OF_YEAR, 1);
		        Timestamp theWeekEnd = Timestamp.valueOf(sdf.format(cal.getTime()));
		        objs[0] = theWeekStart;
		        objs[1] = theWeekEnd;
			}else if("1".equals(type)){
				Calendar calendar = Calendar.getInstance();
				// getActualMinimum for DAY_OF_MONTH is 1, so this is the first of the current
				// month at midnight, and adding a month gives the first of the next month as the
				// end.
				calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				Timestamp theMonthStart = Timestamp.valueOf(sdf.format(calendar.getTime()));
				calendar.add(Calendar.MONTH, 1);
				Timestamp theMonthEnd = Timestamp.valueOf(sdf.format(calendar.getTime()));
				objs[0] = theMonthStart;
				objs[1] = theMonthEnd;
			}else if("2".equals(type)){
				// The all-time case clears all six builders and rebuilds the queries without date
				// conditions, so each binds only its id and objs stays unused.
				sql_1.delete(0,sql_1.length());
				sql_2.delete(0,sql_2.length());
				sql_3.delete(0,sql_3.length());
				sql_4.delete(0,sql_4.length());
				sql_5.delete(0,sql_5.length());
				sql_6.delete(0,sql_6.length());
				sql_1.append("select count(C_UUID) from mo_archive_ins_info where C_CREATOR_ID = ?");
				sql_2.append("select count(C_UUID) from MO_ARCHIVE_COMMENT where C_COMMENT_ID = ?");
				sql_3.append("select count(C_UUID) from MO_SELF_COLLECT_FILE where C_USER_ID = ?");
				sql_4.append("select count(C_UUID) from mo_archive_ins_info where C_CREATOR_ID in " 
						+ "(select USER_ID FROM mf_user_in_org where DEP_ID=?)");
				sql_5.append("select count(C_UUID) from MO_ARCHIVE_COMMENT where C_COMMENT_ID in "
						+ "(select USER_ID FROM mf_user_in_org where DEP_ID=?)");
				sql_6.append("select count(C_UUID) from MO_SELF_COLLECT_FILE where C_USER_ID in "
						+ "(select USER_ID FROM mf_user_in_org where DEP_ID=?)");
			}else{
				String start = request.getParameter("startTime");
				String end = request.getParameter("endTime");
				// new Date(String) follows the deprecated Date.parse rules, so the parameters must
				// be in a form it accepts; anything it cannot parse throws
				// IllegalArgumentException.
				Timestamp startTime = Timestamp.valueOf(sdf.format(new Date(start)));
				Timestamp endTime = Timestamp.valueOf(sdf.format(new Date(end)));
		        objs[0] = startTime;
		        objs[1] = endTime;
			}
			// The two branches differ only in the parameters bound; both emit the same two-object
			// layout.
			if("2".equals(type)){
				String creatNum = dataService.querySqlValue(sql_1.toString(), new Object[]{userId}, null).toString();
				String commNum = dataService.querySqlValue(sql_2.toString(), new Object[]{userId}, null).toString();
				String collNum = dataService.querySqlValue(sql_3.toString(), new Object[]{userId}, null).toString();
				String depCreatNum = dataService.querySqlValue(sql_4.toString(), new Object[]{depId}, null).toString();
				String depCommNum = dataService.querySqlValue(sql_5.toString(), new Object[]{depId}, null).toString();
				String depCollNum = dataService.querySqlValue(sql_6.toString(), new Object[]{depId}, null).toString();
				// Output is two single-quoted objects: the user's own counts, then the department
				// average row.
				str.append("{'name':'" + userName + "',");
				str.append("'creat':'" + creatNum + "',");
				str.append("'comment':'" + commNum + "',");
				str.append("'collection':'" + collNum + "'},");
				str.append("{'name':'本部门平均值',");
				// Each average is the department count divided by depUserNum as a double, e.g. 7
				// comments across 4 members gives 1.75; a count of exactly "0" is written as '0'
				// rather than 0.0.
				if(!"0".equals(depCreatNum)){
					str.append("'creat':'" + Integer.parseInt(depCreatNum)/Double.parseDouble(depUserNum) + "',");
				}else{
					str.append("'creat':'0',");
				}
				if(!"0".equals(depCommNum)){
					str.append("'comment':'" + Integer.parseInt(depCommNum)/Double.parseDouble(depUserNum) + "',");
				}else{
					str.append("'comment':'0',");
				}
				if(!"0".equals(depCollNum)){
					str.append("'collection':'" + Integer.parseInt(depCollNum)/Double.parseDouble(depUserNum) + "'}");
				}else{
					str.append("'collection':'0'}");
				}
			}else{
				// user queries take the user id before the time range
				Object userObjs[] = new Object[]{userId, objs[0], objs[1]};
				String creatNum = dataService.querySqlValue(sql_1.toString(), userObjs, null).toString();
				String commNum = dataService.querySqlValue(sql_2.toString(), userObjs, null).toString();
				String collNum = dataService.querySqlValue(sql_3.toString(), userObjs, null).toString();
				Object depObjs[] = new Object[]{depId, objs[0], objs[1]};
				String depCreatNum = dataService.querySqlValue(sql_4.toString(), depObjs, null).toString();
				String depCommNum = dataService.querySqlValue(sql_5.toString(), depObjs, null).toString();
				String depCollNum = dataService.querySqlValue(sql_6.toString(), depObjs, null).toString();
				// Same layout as the all-time case, now with counts limited to the chosen period.
				str.append("{'name':'" + userName + "',");
				str.append("'creat':'" + creatNum + "',");
				str.append("'comment':'" + commNum + "',");
				str.append("'collection':'" + collNum + "'},");
				str.append("{'name':'本部门平均值',");
				if(!"0".equals(depCreatNum)){
					str.append("'creat':'" + Integer.parseInt(depCreatNum)/Double.parseDouble(depUserNum) + "',");
				}else{
					str.append("'creat':'0',");
				}
				if(!"0".equals(depCommNum)){
					str.append("'comment':'" + Integer.parseInt(depCommNum)/Double.parseDouble(depUserNum) + "',");
				}else{
					str.append("'comment':'0',");
				}
				if(!"0".equals(depCollNum)){
					str.append("'collection':'" + Integer.parseInt(depCollNum)/Double.parseDouble(depUserNum) + "'}");
				}else{
					str.append("'collection':'0'}");
				}
			}
		}
		str.append("]");
		request.setAttribute("str", str);
		return "vitalityList";
	}
	
	/**
	* @Description 文档活性统计图表
	*/
	public String chartVitality(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// Period selection and queries match countVitality, but the output is chart arrays: legend
		// names, a fixed three-category xAxis and one series per legend entry.
		String userId = request.getParameter("userId");
		String type = request.getParameter("type");
		StringBuilder sql_1 = new StringBuilder();//statusCount知识,评论,收藏
		StringBuilder sql_2 = new StringBuilder();
		StringBuilder sql_3 = new StringBuilder();
		StringBuilder sql_4 = new StringBuilder();//depStatusCount知识,评论,收藏
		StringBuilder sql_5 = new StringBuilder();
		StringBuilder sql_6 = new StringBuilder();
		StringBuilder legend = new StringBuilder();
		StringBuilder xAxis = new StringBuilder();
		StringBuilder series_1 = new StringBuilder();
		StringBuilder series_2 = new StringBuilder();
		xAxis.append("[");
		legend.append("[");
		series_1.append("[");
		series_2.append("[");
		// With no userId, legend and both series stay [] while xAxis still gets its three
		// categories.
		if(userId==null||userId.isEmpty()){
		}else{
			sql_1.append("select count(C_UUID) from mo_archive_ins_info where C_CREATOR_ID = ?"
					+" and C_CREATE_DATE > ? and C_CREATE_DATE < ?");
			sql_2.append("select count(C_UUID) from MO_ARCHIVE_COMMENT where C_COMMENT_ID = ?"
					+" and C_COMMENT_DATE > ? and C_COMMENT_DATE < ?");
			sql_3.append("select count(C_UUID) from MO_SELF_COLLECT_FILE where C_USER_ID = ?"
					+" and C_CREATE_DATE > ? and C_CREATE_DATE < ?");
			String depId = dataService.querySqlValue("select DEP_ID FROM mf_user_in_org where USER_ID=?", 
					new Object[]{userId}, null).toString();
			String depUserNum = dataService.querySqlValue("select count(distinct USER_ID) FROM mf_user_in_org where DEP_ID=?", new Object[]{depId}, null).toString();
			sql_4.append("select count(C_UUID) from mo_archive_ins_info where C_CREATOR_ID in " 
					+ "(select USER_ID FROM mf_user_in_org where DEP_ID=?)" + " and C_CREATE_DATE > ? and C_CREATE_DATE < ?");
			sql_5.append("select count(C_UUID) from MO_ARCHIVE_COMMENT where C_COMMENT_ID in "
					+ "(select USER_ID FROM mf_user_in_org where DEP_ID=?)" + " and C_COMMENT_DATE > ? and C_COMMENT_DATE < ?");
			sql_6.append("select count(C_UUID) from MO_SELF_COLLECT_FILE where C_USER_ID in "
					+ "(select USER_ID FROM mf_user_in_org where DEP_ID=?)" + " and  C_CREATE_DATE > ? and C_CREATE_DATE < ?");
			
			String userName = dataService.querySqlValue("select USER_NAME FROM MF_V_USER where USER_ID=?", new Object[]{userId}, null).toString();
			Object objs[] = new Object[2];
			if("0".equals(type)){
				Calendar cal = Calendar.getInstance();
				cal.setFirstDayOfWeek(Calendar.MONDAY);
		        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		        cal.set(Calendar.HOUR_OF_DAY, 0);
		        cal.set(Calendar.MINUTE, 0);
		        cal.set(Calendar.SECOND, 0);
		        Timestamp theWeekStart = Timestamp.valueOf(sdf.format(cal.getTime()));
		        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		        cal.add(Calendar.WEEK_OF_YEAR, 1);
		        Timestamp theWeekEnd = Timestamp.valueOf(sdf.format(cal.getTime()));
		        objs[0] = theWeekStart;
		        objs[1] = theWeekEnd;
			}else if("1".equals(type)){
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				Timestamp theMonthStart = Timestamp.valueOf(sdf.format(calendar.getTime()));
				calendar.add(Calendar.MONTH, 1);
				Timestamp theMonthEnd = Timestamp.valueOf(sdf.format(calendar.getTime()));
				objs[0] = theMonthStart;
				objs[1] = theMonthEnd;
			}else if("2".equals(type)){
				sql_1.delete(0,sql_1.length());
				sql_2.delete(0,sql_2.length());
				sql_3.delete(0,sql_3.length());
				sql_4.delete(0,sql_4.length());
				sql_5.delete(0,sql_5.length());
				sql_6.delete(0,sql_6.length());
				sql_1.append("select count(C_UUID) from mo_archive_ins_info where C_CREATOR_ID = ?");
				sql_2.append("select count(C_UUID) from MO_ARCHIVE_COMMENT where C_COMMENT_ID = ?");
				sql_3.append("select count(C_UUID) from MO_SELF_COLLECT_FILE where C_USER_ID = ?");
				sql_4.append("select count(C_UUID) from mo_archive_ins_info where C_CREATOR_ID in " 
						+ "(select USER_ID FROM mf_user_in_org where DEP_ID=?)");
				sql_5.append("select count(C_UUID) from MO_ARCHIVE_COMMENT where C_COMMENT_ID in "
						+ "(select USER_ID FROM mf_user_in_org where DEP_ID=?)");
				sql_6.append("select count(C_UUID) from MO_SELF_COLLECT_FILE where C_USER_ID in "
						+ "(select USER_ID FROM mf_user_in_org where DEP_ID=?)");
			}else{
				String start = request.getParameter("startTime");
				String end = request.getParameter("endTime");
				Timestamp startTime = Timestamp.valueOf(sdf.format(new Date(start)));
				Timestamp endTime = Timestamp.valueOf(sdf.format(new Date(end)));
		        objs[0] = startTime;
		        objs[1] = endTime;
			}
			if("2".equals(type)){
				String creatNum = dataService.querySqlValue(sql_1.toString(), new Object[]{userId}, null).toString();
				String commNum = dataService.querySqlValue(sql_2.toString(), new Object[]{userId}, null).toString();
				String collNum = dataService.querySqlValue(sql_3.toString(), new Object[]{userId}, null).toString();
				String depCreatNum = dataService.querySqlValue(sql_4.toString(), new Object[]{depId}, null).toString();
				String depCommNum = dataService.querySqlValue(sql_5.toString(), new Object[]{depId}, null).toString();
				String depCollNum = dataService.querySqlValue(sql_6.toString(), new Object[]{depId}, null).toString();
				// legend order matches the series order: series_1 holds the user's three counts
				// and series_2 the department figures, each in create, comment, collect order to
				// line up with xAxis.
				legend.append("'" + userName + "',");
				series_1.append("'" + creatNum + "',");
				series_1.append("'" + commNum + "',");
				series_1.append("'" + collNum + "'");
				
				legend.append("'本部门平均值'");
				// In the all-time case series_2 is the user's count integer-divided by the
				// department count, e.g. 3 of 10 gives 0 and 10 of 10 gives 1; a department count
				// of "0" writes '0', so no division by zero occurs.
				if(!"0".equals(depCreatNum)){
					series_2.append("'" + Integer.parseInt(creatNum)/Integer.parseInt(depCreatNum) + "',");
				}else{
					series_2.append("'0',");
				}
				if(!"0".equals(depCommNum)){
					series_2.append("'" + Integer.parseInt(commNum)/Integer.parseInt(depCommNum) + "',");
				}else{
					series_2.append("'0',");
				}
				if(!"0".equals(depCollNum)){
					series_2.append("'" + Integer.parseInt(collNum)/Integer.parseInt(depCollNum) + "'");
				}else{
					series_2.append("'0'");
				}
			}else{
				// user queries take the user id before the time range
				Object userObjs[] = new Object[]{userId, objs[0], objs[1]};
				String creatNum = dataService.querySqlValue(sql_1.toString(), userObjs, null).toString();
				String commNum = dataService.querySqlValue(sql_2.toString(), userObjs, null).toString();
				String collNum = dataService.querySqlValue(sql_3.toString(), userObjs, null).toString();
				Object depObjs[] = new Object[]{depId, objs[0], objs[1]};
				String depCreatNum = dataService.querySqlValue(sql_4.toString(), depObjs, null).toString();
				String depCommNum = dataService.querySqlValue(sql_5.toString(), depObjs, null).toString();
				String depCollNum = dataService.querySqlValue(sql_6.toString(), depObjs, null).toString();
				legend.append("'" + userName + "',");
				series_1.append("'" + creatNum + "',");
				series_1.append("'" + commNum + "',");
				series_1.append("'" + collNum + "'");
				
				legend.append("'本部门平均值'");
				if(!"0".equals(depCreatNum)){
					// In the period cases series_2 is the per-member department average, the
					// department count over depUserNum as a double, e.g. 9 over 4 gives 2.25.
					series_2.append("'" + Integer.parseInt(depCreatNum)/Double.parseDouble(depUserNum) + "',");
				}else{
					series_2.append("'0',");
				}
				if(!"0".equals(depCommNum)){
					series_2.append("'" + Integer.parseInt(depCommNum)/Double.parseDouble(depUserNum) + "',");
				}else{
					series_2.append("'0',");
				}
				if(!"0".equals(depCollNum)){
					series_2.append("'" + Integer.parseInt(depCollNum)/Double.parseDouble(depUserNum) + "'");
				}else{
					series_2.append("'0'");
				}
			}
		}
		// xAxis is completed last and without condition, so it always lists the create, comment
		// and collect categories, even when the series are empty.
		xAxis.append("'创建','评论','收藏']");
		series_1.append("]");
		series_2.append("]");
		legend.append("]");
		request.setAttribute("legend",legend);
		request.setAttribute("xAxis",xAxis);
		request.setAttribute("series_1",series_1);
		request.setAttribute("series_2",series_2);
		return "vitalityChart";
	}
	
}
