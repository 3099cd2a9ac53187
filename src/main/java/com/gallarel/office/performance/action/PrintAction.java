/*
 * Builds the data behind the workflow, archive, login and meeting statistics pages. Each public
 * action reads request parameters, turns them into a time range, runs SQL through the DataService
 * taken from MFormContext, and writes the result as JavaScript-style array text. Print actions
 * store that text under "str", adding paging values for grid pages; chart actions store legend,
 * x-axis and series arrays under separate names, then each returns a view name. In an Ajax request
 * the grid actions instead write a script between the writeAjaxStart and writeAjaxEnd markers to
 * the response and return null. The two export actions fill ExportCompreExcel rows for
 * ExportExcel. Shared helpers escape text for quoted JavaScript, format durations (getTimesub from
 * milliseconds, one-argument dateSub from minutes) and list the days of a range (dateSplit).
 */
package com.gallarel.office.performance.action;

import com.gallarel.commonservice.data.DataService;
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
import java.util.Date;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import commonj.sdo.DataObject;
import net.sf.json.JSONArray;
import java.util.GregorianCalendar;

/**
 * Builds issued and overdue flow statistics for the print and chart pages.
 */
@Controller
@Scope("prototype")
@SuppressWarnings({ "unchecked", "rawtypes" })
public class PrintAction extends BaseAction {

	/**
	 * Builds a monthly list of time, count and per-department average for the print page from
	 * flowType, status, startTime and endTime. It stores the list in request attribute "str" and
	 * returns view "issuedPrint".
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	public String countIssued() {
		// 流程类型
		String flowType = request.getParameter("flowType");
		// 查询依据,1为已发，0为已发和已办
		String status = request.getParameter("status");
		// This print action takes day dates for startTime and endTime, while chartIssued takes
		// yyyyMM months. The validation below needs status and both dates to be non-empty before
		// any query runs.
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");

		StringBuilder jsonString = new StringBuilder();
		jsonString.append("[");
		// 参数校验
		if (status != null && start != null && !start.isEmpty() && end != null && !end.isEmpty()) {
			List<Object[]> sentList = null;// 已发查询结果
			List<Object[]> receivedList = null;// 已办查询结果
			// listData is filled only in the combined branch, where sent and received months are
			// merged before formatting. The single-query branches format their query rows directly
			// and leave it empty.
			List<Object[]> listData = new ArrayList<Object[]>();// 封装结果
			// The DataService is looked up by name on every call, and only after the parameters
			// pass the check, so an invalid request never touches the database.
			DataService dataService = (DataService) MFormContext.getService("DataService");

			SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// 处理时间，非空时补上时分秒00:00:00
			if (start != null && !start.trim().equals("")) {
				// Timestamp.valueOf needs "yyyy-[m]m-[d]d hh:mm:ss", so a day-only value such as
				// "yyyy-MM-dd" gets midnight appended here. Any other shape makes valueOf throw
				// IllegalArgumentException.
				start = start + " 00:00:00";
			}
			// The end date gets the same midnight suffix, so the range runs from midnight of
			// startTime to midnight of endTime, both days given as calendar dates.
			if (end != null && !end.trim().equals("")) {
				end = end + " 00:00:00";
			}

			// The valueOf calls run outside any try block, so a date in another layout ends the
			// action with IllegalArgumentException instead of producing an empty list.
			Timestamp startTime = Timestamp.valueOf(start);
			Timestamp endTime = Timestamp.valueOf(end);
			// Two statements are assembled as text. sentSql counts started flows per month from
			// mo_flow_biz_info. receivedSql counts tasks per month by joining wf_ins_task to the
			// flow through EXATTRIBUTEA. Only the flow type and the time placeholders vary.
			StringBuffer sentSql = new StringBuffer();
			StringBuffer receivedSql = new StringBuffer();
			// flowType "0" selects C_TYPE '3'; any other value, including null, selects '1'.
			sentSql.append(
					"select year(C_START_TIME), month(C_START_TIME),count(C_UUID),count(distinct C_STARTER_DEP_ID) from  mo_flow_biz_info where ");

			// 获取当前查询的公文还是协同
			if ("0".equals(flowType)) {
				// 协同
				sentSql.append("C_TYPE='3' ");
			} else {
				// 发文
				sentSql.append("C_TYPE='1' ");
			}
			// Both bounds are exclusive, and end sits at midnight, so rows on the end day itself
			// are not counted.
			sentSql.append(
					"AND (C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5') AND  C_START_TIME> ? AND C_START_TIME < ? GROUP BY year(C_START_TIME), month(C_START_TIME) ");

			// The received statement returns the same four columns as the sent one: year, month, a
			// count and a distinct starter-department count. That shared layout lets the merge and
			// the formatting loops below treat rows from either query alike.
			receivedSql.append(
					"select year(RECEIVED_DATE), month(RECEIVED_DATE),count(TASK_IID),count(distinct C_STARTER_DEP_ID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");

			// 获取当前查询的公文还是协同
			if ("0".equals(flowType)) {
				// 协同
				receivedSql.append("mo_flow_biz_info.C_TYPE='3' ");
			} else {
				// 发文
				receivedSql.append("mo_flow_biz_info.C_TYPE='1' ");
			}
			// Only tasks with STATUS '3' are counted, and RECEIVED_DATE uses the same exclusive
			// bounds as C_START_TIME in the sent statement.
			receivedSql.append(
					"AND STATUS='3' AND  RECEIVED_DATE> ? AND RECEIVED_DATE < ? GROUP BY year(RECEIVED_DATE), month(RECEIVED_DATE) ");

			// 往JSONARRAY中添加数据（已发和已办）
			if ("0".equals(status)) {
				// Both queries bind the same two timestamps, start first, which matches the "> ?"
				// placeholder coming before "< ?" in each statement.
				sentList = dataService.querySqlList(sentSql.toString(), new Object[] { startTime, endTime }, null);
				receivedList = dataService.querySqlList(receivedSql.toString(), new Object[] { startTime, endTime },
						null);
				// 整合合并已发和已办查询结果
				for (int i = 0; i < sentList.size(); i++) {
					// Each sent month is compared with every remaining received month. A match
					// needs both the year and the month column to be equal under Object.equals, so
					// both queries must return those columns as the same Java type.
					for (int j = 0; j < receivedList.size(); j++) {
						Object[] sentObject = sentList.get(i);
						Object[] receivedObject = receivedList.get(j);
						// Rows pair up on year and month only. The matching received row's counts
						// are added into the sent row in place, which alters the arrays the query
						// returned.
						if (sentObject[0].equals(receivedObject[0]) && sentObject[1].equals(receivedObject[1])) {
							// Counts come back as database number objects, so they are summed
							// through their text with Integer.parseInt. For example, 5 sent and 3
							// received in one month become 8, stored back as an Integer.
							sentObject[2] = Integer.parseInt(sentObject[2].toString())
									+ Integer.parseInt(receivedObject[2].toString());
							// The department column is summed in the same way and later becomes
							// the divisor of avg. A month with 2 sending departments and 1
							// receiving department ends up with 3.
							sentObject[3] = Integer.parseInt(sentObject[3].toString())
									+ Integer.parseInt(receivedObject[3].toString());
							// A received month that was merged is dropped so the loop below
							// appends only months that had no sent row.
							receivedList.remove(j);
						}
					}
				}
				//遍历已发
				for (int i = 0; i < sentList.size(); i++) {
					// Sent rows go first, in the order the grouped query returned them, whether or
					// not a received row was merged into them.
					listData.add(sentList.get(i));
				}
				// listData holds every sent month first and then the received-only months after
				// them.
				if (receivedList != null && receivedList.size() > 0) {
					for (int j = 0; j < receivedList.size(); j++) {
						listData.add(receivedList.get(j));
					}
				}

				// One object is written per row with the keys time, count and avg. All three
				// values sit inside quotes, so the page gets them as strings, not numbers.
				for (int i = 0; i < listData.size(); i++) {
					Object[] sentObject = listData.get(i);
					// Keys and values use single quotes, so the page must read this as a
					// JavaScript literal. A strict JSON parser does not accept it.
					jsonString.append("{'time':'");
				   // Months below 10 get a leading zero, so month 3 renders as "-03" and month 11
				   // as "-11".
				   if(Integer.parseInt(sentObject[1].toString())<10){
						jsonString.append(sentObject[0].toString().concat("-0" + sentObject[1].toString()));
					}else{
						jsonString.append(sentObject[0].toString().concat("-" + sentObject[1].toString()));
					}
					jsonString.append("',");
					jsonString.append("'count':'");
					jsonString.append(sentObject[2].toString());
					jsonString.append("',");
					jsonString.append("'avg':'");
					// This is integer division of the flow count by the number of distinct starter
					// departments. For example, 7 flows from 3 departments give 2, and the
					// fraction is dropped.
					jsonString
							.append(Integer.parseInt(sentObject[2].toString()) / Integer.parseInt(sentObject[3].toString()));
					// The separator goes only between entries, so the closing bracket follows the
					// last entry directly.
					if (i != listData.size() - 1) {
						jsonString.append("'},");
					} else {
						jsonString.append("'}");
					}

				}
			}
			// 往JSONARRAY中添加数据（已发）
			else if ("1".equals(status)) {
				// The sent-only branch formats the sent rows directly, with no merge step. Months
				// appear in whatever order the grouped query returns them.
				sentList = dataService.querySqlList(sentSql.toString(), new Object[] { startTime, endTime }, null);
				for (int i = 0; i < sentList.size(); i++) {
					Object[] sentObject = sentList.get(i);
					jsonString.append("{'time':'");
					if(Integer.parseInt(sentObject[1].toString())<10){
						jsonString.append(sentObject[0].toString().concat("-0" + sentObject[1].toString()));
					}else{
						jsonString.append(sentObject[0].toString().concat("-" + sentObject[1].toString()));
					}
					
					jsonString.append("',");
					jsonString.append("'count':'");
					jsonString.append(sentObject[2].toString());
					jsonString.append("',");
					jsonString.append("'avg':'");
					jsonString
							.append(Integer.parseInt(sentObject[2].toString()) / Integer.parseInt(sentObject[3].toString()));
					if (i != sentList.size() - 1) {
						jsonString.append("'},");
					} else {
						jsonString.append("'}");
					}

				}
			}
			// 往JSONARRAY中添加数据（已办）
			else {
				// The received query reuses sentList here, so this branch formats exactly like the
				// sent-only one.
				sentList = dataService.querySqlList(receivedSql.toString(), new Object[] { startTime, endTime }, null);
				// Any status other than "0" or "1", including a value outside both, reports the
				// received query alone and formats it exactly like the sent-only branch.
				for (int i = 0; i < sentList.size(); i++) {
					Object[] sentObject = sentList.get(i);
					jsonString.append("{'time':'");
					if(Integer.parseInt(sentObject[1].toString())<10){
						jsonString.append(sentObject[0].toString().concat("-0" + sentObject[1].toString()));
					}else{
						jsonString.append(sentObject[0].toString().concat("-" + sentObject[1].toString()));
					}
					jsonString.append("',");
					jsonString.append("'count':'");
					jsonString.append(sentObject[2].toString());
					jsonString.append("',");
					jsonString.append("'avg':'");
					jsonString
							.append(Integer.parseInt(sentObject[2].toString()) / Integer.parseInt(sentObject[3].toString()));
					if (i != sentList.size() - 1) {
						jsonString.append("'},");
					} else {
						jsonString.append("'}");
					}
				}
			}
		}
		// The array is closed outside the validation block, so the view always gets a bracketed
		// list. The builder itself, not a String, is stored under "str", and the view reads its
		// text.
		jsonString.append("]");

		// 存入request中
		request.setAttribute("str", jsonString);

		return "issuedPrint";
	}

	/**
	 * Builds x-axis labels, a series and a legend as array literals in attributes "xAxis",
	 * "series" and "legend". Unlike countIssued it checks no parameters, so startTime and endTime
	 * must be present.
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	// 已发/已办统计图表
	public String chartIssued() {
		// 流程类型
		String flowType = request.getParameter("flowType");
		// 查询依据,1为已发，0为已发和已办
		String status = request.getParameter("status");
		// flowType and status use the same codes as countIssued: flowType "0" picks C_TYPE '3',
		// status "0" merges both queries, "1" uses only the sent query, and any other value uses
		// only the received one.
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");

		// Three builders become separate request attributes. Each ends up as a bracketed array
		// literal that the chart page embeds: the legend names, the x-axis labels and the series
		// values.
		StringBuilder legendString = new StringBuilder();
		StringBuilder XString = new StringBuilder();
		StringBuilder seriesString = new StringBuilder();
		List<Object[]> sentList = null;// 已发查询结果
		List<Object[]> receivedList = null;// 已办查询结果
		List<Object[]> listData = new ArrayList<Object[]>();// 封装结果
		DataService dataService = (DataService) MFormContext.getService("DataService");

		SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// 起始时间取月初，结束时间取所选月份最后一分钟
		try {
			// startTime and endTime arrive as yyyyMM. Appending "01000000" supplies day 01 and
			// 00:00:00 for the yyyyMMddHHmmss parser.
			start = sdf.format(sdfp.parse(start.concat("01000000")));

			// Calendar.getInstance uses the default time zone, the same one the two
			// SimpleDateFormat instances use, so parsing, shifting and formatting all work in one
			// zone.
			Calendar calender = Calendar.getInstance();
			calender.setTime(sdfp.parse(end.concat("01000000")));

			// One month forward and then one minute back lands on 23:59:00 of the last day of the
			// chosen end month, whatever its length.
			calender.add(Calendar.MONTH,1);

			calender.add(Calendar.MINUTE, -1);
			// For an end month of 02 in a non-leap year this yields day 28 at 23:59:00. For month
			// 12 the month add rolls into the next year, and the minute step brings it back to the
			// last minute of December.
			end = sdf.format(calender.getTime());

		} catch (ParseException e) {
			// On a parse failure the strings stay as given, and Timestamp.valueOf below rejects
			// them unless they already match its format.
			e.printStackTrace();
		}
		// Both strings are now in sdf's yyyy-MM-dd HH:mm:ss layout, which is the layout
		// Timestamp.valueOf accepts.
		Timestamp startTime = Timestamp.valueOf(start);
		Timestamp endTime = Timestamp.valueOf(end);

		StringBuffer sentSql = new StringBuffer();
		StringBuffer receivedSql = new StringBuffer();
		sentSql.append(
				"select year(C_START_TIME), month(C_START_TIME),count(C_UUID),count(distinct C_STARTER_DEP_ID) from  mo_flow_biz_info where ");

		// 获取当前查询的公文还是协同
		if ("0".equals(flowType)) {
			// 协同
			sentSql.append("C_TYPE='3' ");
		} else {
			// 发文
			sentSql.append("C_TYPE='1' ");
		}
		// The SQL text is the same as countIssued's, so the chart and the print page count the
		// same rows. Only the bound range differs, because here it spans whole months.
		sentSql.append(
				"AND (C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5') AND  C_START_TIME> ? AND C_START_TIME < ? GROUP BY year(C_START_TIME), month(C_START_TIME) ");

		receivedSql.append(
				"select year(RECEIVED_DATE), month(RECEIVED_DATE),count(TASK_IID),count(distinct C_STARTER_DEP_ID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");

		// 获取当前查询的公文还是协同
		if ("0".equals(flowType)) {
			// 协同
			receivedSql.append("mo_flow_biz_info.C_TYPE='3' ");
		} else {
			// 发文
			receivedSql.append("mo_flow_biz_info.C_TYPE='1' ");
		}
		receivedSql.append(
				"AND STATUS='3' AND  RECEIVED_DATE> ? AND RECEIVED_DATE < ? GROUP BY year(RECEIVED_DATE), month(RECEIVED_DATE) ");

		// 往两个string中添加数据（已发/已办统计）
		if ("0".equals(status)) {
			XString.append("[");
			seriesString.append("[");

			// Status "0" runs both queries and merges them in place exactly as countIssued does,
			// adding the matching received month's counts into the sent row and dropping that
			// received row.
			sentList = dataService.querySqlList(sentSql.toString(), new Object[] { startTime, endTime }, null);
			receivedList = dataService.querySqlList(receivedSql.toString(), new Object[] { startTime, endTime }, null);

			// 整合合并已发和已办查询结果
			for (int i = 0; i < sentList.size(); i++) {
				for (int j = 0; j < receivedList.size(); j++) {
					Object[] sentObject = sentList.get(i);
					Object[] receivedObject = receivedList.get(j);
					if (sentObject[0].equals(receivedObject[0]) && sentObject[1].equals(receivedObject[1])) {
						sentObject[2] = Integer.parseInt(sentObject[2].toString())
								+ Integer.parseInt(receivedObject[2].toString());
						sentObject[3] = Integer.parseInt(sentObject[3].toString())
								+ Integer.parseInt(receivedObject[3].toString());
						receivedList.remove(j);
					}
				}
			}
			//遍历已发
			for (int i = 0; i < sentList.size(); i++) {
				listData.add(sentList.get(i));
			}
			if (receivedList != null && receivedList.size() > 0) {
				for (int j = 0; j < receivedList.size(); j++) {
					listData.add(receivedList.get(j));
				}
			}

			for (int i = 0; i < listData.size(); i++) {
				Object[] sentObject = listData.get(i);
				// Labels are double-quoted strings and series values are bare numbers. Both arrays
				// get one entry per month, so their positions line up.
				XString.append("\"");
				if(Integer.parseInt(sentObject[1].toString())<10){
					XString.append(sentObject[0].toString().concat("-0" + sentObject[1].toString()));
				}else{
					XString.append(sentObject[0].toString().concat("-" + sentObject[1].toString()));
				}
				// Only the summed flow count is charted; the department count is not used here.
				seriesString.append(Integer.parseInt(sentObject[2].toString()));

				// For every entry but the last, the closing quote of the label and a comma are
				// written together, and the series gets a comma. The last label gets only its
				// quote, so neither array ends with a separator.
				if (i != listData.size() - 1) {
					XString.append("\",");
					seriesString.append(",");
				} else {
					XString.append("\"");
				}
			}
			XString.append("]");
			seriesString.append("]");
			// The legend holds one name, matching the single series built above.
			legendString.append("['已办和已发统计']");
		}
		// 往两个string中添加数据（已发统计）
		else if ("1".equals(status)) {
			// The sent-only and received-only branches build the same two arrays from one query
			// each. They differ only in the SQL used and the legend text.
			XString.append("[");
			seriesString.append("[");

			sentList = dataService.querySqlList(sentSql.toString(), new Object[] { startTime, endTime }, null);
			for (int i = 0; i < sentList.size(); i++) {
				Object[] sentObject = sentList.get(i);
				XString.append("\"");
				if(Integer.parseInt(sentObject[1].toString())<10){
					XString.append(sentObject[0].toString().concat("-0" + sentObject[1].toString()));
				}else{
					XString.append(sentObject[0].toString().concat("-" + sentObject[1].toString()));
				}
				seriesString.append(Integer.parseInt(sentObject[2].toString()));

				if (i != sentList.size() - 1) {
					XString.append("\",");
					seriesString.append(",");
				} else {
					XString.append("\"");
				}
			}

			XString.append("]");
			seriesString.append("]");
			legendString.append("['已发统计']");
		}
		// 往两个string中添加数据（已办统计）
		else {

			XString.append("[");
			seriesString.append("[");

			sentList = dataService.querySqlList(receivedSql.toString(), new Object[] { startTime, endTime }, null);
			for (int i = 0; i < sentList.size(); i++) {
				Object[] sentObject = sentList.get(i);
				XString.append("\"");
				if(Integer.parseInt(sentObject[1].toString())<10){
					XString.append(sentObject[0].toString().concat("-0" + sentObject[1].toString()));
				}else{
					XString.append(sentObject[0].toString().concat("-" + sentObject[1].toString()));
				}
				
				seriesString.append(Integer.parseInt(sentObject[2].toString()));

				if (i != sentList.size() - 1) {
					XString.append("\",");
					seriesString.append(",");
				} else {
					XString.append("\"");
				}
			}

			XString.append("]");
			seriesString.append("]");
			legendString.append("['已办统计']");
		}

		// 存入request中
		request.setAttribute("legend", legendString);
		request.setAttribute("xAxis", XString);
		request.setAttribute("series", seriesString);
		return "issuedChart";
	}

	// 已发/已办统计超期打印
	@SuppressWarnings({ "unchecked", "unused" })
	public String countOverdue() {
		// Produces one object with a title, an 'over' count of expired tasks and an 'in' count of
		// tasks within their deadline. startTime and endTime are yyyyMM months, widened to the
		// whole month range as in chartIssued.
		String flowType = request.getParameter("flowType");
		// status picks which tasks are counted, and each branch builds two count statements over
		// wf_ins_task joined to mo_flow_biz_info: one for tasks past their deadline and one for
		// the rest.
		String status = request.getParameter("status");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");

		StringBuilder jsonString = new StringBuilder();
		jsonString.append("[");

		// 参数校验
		if (status != null && start != null && !start.isEmpty() && end != null && !end.isEmpty()) {

			DataService dataService = (DataService) MFormContext.getService("DataService");

			SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// 起始时间取月初，结束时间取所选月份最后一分钟
			try {
				start = sdf.format(sdfp.parse(start.concat("01000000")));

				Calendar calender = Calendar.getInstance();
				calender.setTime(sdfp.parse(end.concat("01000000")));

				calender.add(Calendar.MONTH,1);

				calender.add(Calendar.MINUTE, -1);
				end = sdf.format(calender.getTime());

			} catch (ParseException e) {
				e.printStackTrace();
			}
			Timestamp startTime = Timestamp.valueOf(start);
			Timestamp endTime = Timestamp.valueOf(end);

			// sentSql carries the overdue count, written as 'over', and receivedSql carries the
			// within-deadline count, written as 'in'. Use the code, not these names, to tell them
			// apart.
			StringBuffer sentSql = new StringBuffer();
			StringBuffer receivedSql = new StringBuffer();

			//当前查询的方式
			// 已办和当前待办超期
			if ("0".equals(status)) {
				// Status "0" covers task STATUS 1, 2 and 3, "1" covers only 3, and any other value
				// covers 1 and 2.
				sentSql.append(
						"select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
				if ("0".equals(flowType)) {
					sentSql.append("C_TYPE='3' ");
				} else {
					sentSql.append("C_TYPE='1' ");
				}

				// The current time is sysdate on Oracle and now() on MySQL, so this clause is
				// chosen from the configured database type.
				if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					// oracle版
					sentSql.append(
							"AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ((EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < LAST_MODIFIED_DATE) OR (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < sysdate)) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
				} else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					// Only the database types Oracle and Mysql append the status, deadline and
					// range clauses. The two timestamps bound later rely on the placeholders these
					// clauses add, so another configured type leaves the statement without them.
					sentSql.append(
							"AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ((EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < LAST_MODIFIED_DATE) OR (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < now())) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
				}

				receivedSql.append(
						"select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");

				// 获取当前查询的公文还是协同
				if ("0".equals(flowType)) {
					// 协同
					receivedSql.append("C_TYPE='3' ");
					// The title is written while the second query is built, before 'over' and 'in'
					// are appended below, so it always comes first in the object.
					jsonString.append("{'title':'");
					jsonString.append("协同-已办和当前待办");
					jsonString.append("',");
				} else {
					// 发文
					receivedSql.append("C_TYPE='1' ");
					jsonString.append("{'title':'");
					jsonString.append("公文-已办和当前待办");
					jsonString.append("',");
				}
				// 'in' treats a task with no deadline, or one not yet reached, as within time.
				if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					// oracle版
					receivedSql.append(
							"AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ((EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE > LAST_MODIFIED_DATE) OR (EXPIRED_DATE IS NULL OR EXPIRED_DATE > sysdate)) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
				} else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					receivedSql.append(
							"AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ((EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE > LAST_MODIFIED_DATE) OR (EXPIRED_DATE IS NULL OR EXPIRED_DATE > now())) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
				}

				// querySqlValue yields a single count, which goes into the object as a quoted
				// string.
				Object sentObject = dataService.querySqlValue(sentSql.toString(), new Object[] { startTime, endTime },
						null);
				// Both counts bind the same start and end pair, so the overdue and within-deadline
				// figures describe tasks received in the same window.
				Object receivedObject = dataService.querySqlValue(receivedSql.toString(),
						new Object[] { startTime, endTime }, null);

				jsonString.append("'over':'");
				// A SQL COUNT yields a row even when nothing matches, so a window with no tasks
				// writes '0' here.
				jsonString.append(sentObject.toString());
				jsonString.append("',");
				jsonString.append("'in':'");
				jsonString.append(receivedObject.toString());
				jsonString.append("'}");

			}

			//当前查询的方式
			// 已办超期
			else if ("1".equals(status)) {
				// Finished tasks (STATUS '3') are split by whether their deadline fell before or
				// after the time they were last modified.
				sentSql.append(
						"select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
				if ("0".equals(flowType)) {
					sentSql.append("C_TYPE='3' ");
				} else {
					sentSql.append("C_TYPE='1' ");
				}
				// This branch compares the deadline only with LAST_MODIFIED_DATE and never with
				// the current time, so it needs no per-database variant.
				sentSql.append(
						"AND STATUS='3' AND (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < LAST_MODIFIED_DATE) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");

				receivedSql.append(
						"select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");

				// 获取当前查询的公文还是协同
				if ("0".equals(flowType)) {
					// 协同
					receivedSql.append("C_TYPE='3' ");
					jsonString.append("{'title':'");
					jsonString.append("协同-当前已办");
					jsonString.append("',");
				} else {
					// 发文
					receivedSql.append("C_TYPE='1' ");
					jsonString.append("{'title':'");
					jsonString.append("公文-当前已办");
					jsonString.append("',");
				}
				receivedSql.append(
						"AND STATUS='3' AND (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE > LAST_MODIFIED_DATE) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");

				Object sentObject = dataService.querySqlValue(sentSql.toString(), new Object[] { startTime, endTime },
						null);
				Object receivedObject = dataService.querySqlValue(receivedSql.toString(),
						new Object[] { startTime, endTime }, null);

				jsonString.append("'over':'");
				jsonString.append(sentObject.toString());
				jsonString.append("',");
				jsonString.append("'in':'");
				jsonString.append(receivedObject.toString());
				jsonString.append("'}");
			}

			//当前待办超期
			else {
				sentSql.append(
						"select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
				if ("0".equals(flowType)) {
					sentSql.append("C_TYPE='3' ");
				} else {
					sentSql.append("C_TYPE='1' ");
				}
				// Pending tasks count as overdue once their deadline has passed the current
				// database time.
				if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					// oracle版
					sentSql.append(
							"AND (STATUS='2' OR STATUS='1') AND (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < sysdate) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
				} else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					sentSql.append(
							"AND (STATUS='2' OR STATUS='1') AND (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < now()) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
				}

				// The within-deadline count for pending tasks also takes tasks that have no
				// deadline at all, through the EXPIRED_DATE IS NULL test below.
				receivedSql.append(
						"select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");

				// 获取当前查询的公文还是协同
				if ("0".equals(flowType)) {
					// 协同
					receivedSql.append("C_TYPE='3' ");
					jsonString.append("{'title':'");
					jsonString.append("协同-当前待办");
					jsonString.append("',");
				} else {
					// 发文
					receivedSql.append("C_TYPE='1' ");
					jsonString.append("{'title':'");
					jsonString.append("公文-当前待办");
					jsonString.append("',");
				}

				if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					// oracle版
					receivedSql.append(
							"AND (STATUS='2' OR STATUS='1') AND (EXPIRED_DATE IS NULL OR EXPIRED_DATE > sysdate) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
				} else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					receivedSql.append(
							"AND (STATUS='2' OR STATUS='1') AND (EXPIRED_DATE IS NULL OR EXPIRED_DATE > now()) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
				}

				Object sentObject = dataService.querySqlValue(sentSql.toString(), new Object[] { startTime, endTime },
						null);
				Object receivedObject = dataService.querySqlValue(receivedSql.toString(),
						new Object[] { startTime, endTime }, null);

				jsonString.append("'over':'");
				jsonString.append(sentObject.toString());
				jsonString.append("',");
				jsonString.append("'in':'");
				jsonString.append(receivedObject.toString());
				jsonString.append("'}");
			}
		}
		// Every branch adds exactly one object, so the array holds one entry, or none when
		// validation fails.
		jsonString.append("]");

		// 存入request中
		request.setAttribute("str", jsonString);

		return "overduePrint";
	}

/*
 * Prototype scope gives each lookup its own instance. The methods keep per-call state only in
 * locals and in the inherited request and response fields.
 */
    // 流程超期率统计图表返回页面
    public String chartOverdue() {
        // This action has the same inputs, month widening and count statements as countOverdue.
        // Here the two counts become series entries that pair a value with a name, and the legend
        // lists the same two names.
        String flowType = request.getParameter("flowType");// 流程分类
        String status = request.getParameter("status");// 计算条件（未完成、已完成、全部）
        String queryStartTime = request.getParameter("startTime");// 开始时间
        String queryEndTime = request.getParameter("endTime");// 结束时间
        Timestamp startTime = null;
        Timestamp endTime = null;
        StringBuilder legend = new StringBuilder();
        StringBuilder xAxis = new StringBuilder();
        StringBuilder series = new StringBuilder();
        // The legend and the series bracket are written before validation. Invalid input therefore
        // still yields the two-name legend and an empty series "[]".
        series.append("[");
        legend.append("[");
        legend.append("'超期','未超期'");
        // 状态和时间都满足时，才计算数据
        if (status != null && queryStartTime != null && !queryStartTime.isEmpty() && queryEndTime != null && !queryEndTime.isEmpty()) {
            DataService dataService = (DataService)MFormContext.getService("DataService");
            
            SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // The month parameter is expected as yyyyMM digits. Appending day 01 and 00:00:00
                // gives yyyyMM01000000, the first second of that month. Input of another length
                // shifts digits into the wrong fields.
                queryStartTime = sdf.format(sdfp.parse(queryStartTime.concat("01000000")));
                Calendar calender = Calendar.getInstance();
                // The end bound is the first instant of the month after the end month, minus one
                // minute. That is 23:59:00 on the last day of the end month, and Calendar handles
                // the year rollover after month 12.
                calender.setTime(sdfp.parse(queryEndTime.concat("01000000")));
                calender.add(Calendar.MONTH, 1);
                calender.add(Calendar.MINUTE, -1);
                queryEndTime = sdf.format(calender.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            
            startTime = Timestamp.valueOf(queryStartTime);
            endTime = Timestamp.valueOf(queryEndTime);
            
            // The overdue and within-deadline statements repeat countOverdue's. The status codes,
            // clauses and database switch match, so both pages count the same tasks.
            StringBuffer overdueSql = new StringBuffer();
            StringBuffer notOverdueSql = new StringBuffer();
            // Status "0" counts STATUS 1, 2 and 3, and "1" counts only STATUS 3. Any other
            // non-null value takes the final branch and counts STATUS 1 and 2.
            if ("0".equals(status)) {//全部
                overdueSql.append("select count(TASK_IID) from  "//超期
                        ).append("wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
                // flowType "0" selects C_TYPE '3'. Any other value, including null, selects C_TYPE
                // '1'.
                if ("0".equals(flowType)) { //流程类型
                    overdueSql.append("C_TYPE='3' ");
                } else {
                    overdueSql.append("C_TYPE='1' ");
                }
                // The Oracle and MySQL conditions are the same except for the current-time
                // function, sysdate versus now(). The database type is compared ignoring case.
                if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) { //数据库类型
                    overdueSql.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ((EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < LAST_MODIFIED_DATE) ").append(
                    "OR (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < sysdate)) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                } else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
                    overdueSql.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ((EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < LAST_MODIFIED_DATE) ").append(
                    "OR (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < now())) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                }
                
                notOverdueSql.append("select count(TASK_IID) from  "//未超期
                        ).append("wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
                if ("0".equals(flowType)) { //流程类型
                    notOverdueSql.append("C_TYPE='3' ");
                } else {
                    notOverdueSql.append("C_TYPE='1' ");
                }
                if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) { //数据库类型
                    notOverdueSql.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ((EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE > LAST_MODIFIED_DATE) ").append(
                    "OR (EXPIRED_DATE IS NULL OR EXPIRED_DATE > sysdate)) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                } else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
                    notOverdueSql.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ((EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE > LAST_MODIFIED_DATE) ").append(
                    "OR (EXPIRED_DATE IS NULL OR EXPIRED_DATE > now())) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                }
                // Parameter order must match the two placeholders: received after startTime, then
                // before endTime.
                Object[] params = new Object[]{startTime, endTime};
                Object overdueValue = dataService.querySqlValue(overdueSql.toString(), params, null);
                Object notOverdueValue = dataService.querySqlValue(notOverdueSql.toString(), params, null);
                // Entries are written in the same order as the legend, overdue first. The count is
                // inserted as a bare number.
                series.append("{'value':").append(overdueValue.toString()).append(",name:'超期'},");
                series.append("{'value':").append(notOverdueValue.toString()).append(",name:'未超期'}");
            } else if ("1".equals(status)) {//已完成
                overdueSql.append("select count(TASK_IID) from  " //超期
                        ).append("wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
                if ("0".equals(flowType)) { //流程类型
                    overdueSql.append("C_TYPE='3' ");
                } else {
                    overdueSql.append("C_TYPE='1' ");
                }
                overdueSql.append("AND STATUS='3' AND (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < LAST_MODIFIED_DATE) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                
                notOverdueSql.append("select count(TASK_IID) from  "//未超期
                        ).append("wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
                if ("0".equals(flowType)) { //流程类型
                    notOverdueSql.append("C_TYPE='3' ");
                } else {
                    notOverdueSql.append("C_TYPE='1' ");
                }
                notOverdueSql.append("AND STATUS='3' AND (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE > LAST_MODIFIED_DATE) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                Object[] params = new Object[]{startTime, endTime};
                Object overdueValue = dataService.querySqlValue(overdueSql.toString(), params, null);
                Object notOverdueValue = dataService.querySqlValue(notOverdueSql.toString(), params, null);
                series.append("{'value':").append(overdueValue.toString()).append(",name:'超期'},");
                series.append("{'value':").append(notOverdueValue.toString()).append(",name:'未超期'}");
            } else {//未完成
                overdueSql.append("select count(TASK_IID) from  " //超期
                        ).append("wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
                if ("0".equals(flowType)) { //流程类型
                    overdueSql.append("C_TYPE='3' ");
                } else {
                    overdueSql.append("C_TYPE='1' ");
                }
                if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) { //数据库类型
                    overdueSql.append("AND (STATUS='2' OR STATUS='1') AND (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < sysdate) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                } else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
                    overdueSql.append("AND (STATUS='2' OR STATUS='1') AND (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < now()) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                }
                
                notOverdueSql.append("select count(TASK_IID) from  "//未超期
                        ).append("wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
                if ("0".equals(flowType)) { //流程类型
                    notOverdueSql.append("C_TYPE='3' ");
                } else {
                    notOverdueSql.append("C_TYPE='1' ");
                }
                if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) { //数据库类型
                    notOverdueSql.append("AND (STATUS='2' OR STATUS='1') AND (EXPIRED_DATE IS NULL OR EXPIRED_DATE > sysdate) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                } else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
                    notOverdueSql.append("AND (STATUS='2' OR STATUS='1') AND (EXPIRED_DATE IS NULL OR EXPIRED_DATE > now()) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
                }
                Object[] params = new Object[]{startTime, endTime};
                Object overdueValue = dataService.querySqlValue(overdueSql.toString(), params, null);
                Object notOverdueValue = dataService.querySqlValue(notOverdueSql.toString(), params, null);
                series.append("{'value':").append(overdueValue.toString()).append(",name:'超期'},");
                series.append("{'value':").append(notOverdueValue.toString()).append(",name:'未超期'}");
            }
            
        }
        series.append("]");
        legend.append("]");
        request.setAttribute("legend", legend);
        request.setAttribute("series", series);
        return "overdueChart";
    }
    
    // 节点平均拖延时长页面查询
    public String countNode() throws IOException {
        // Paging starts at page 1 with 10 rows. Once a templetId is given, these values are
        // replaced by what PageVO reports.
        Timestamp startTime = null;
        Timestamp endTime = null;
        int curPageNum = 1;
        int totalPageNum = 0;
        int pageSize = 10;
        Long totalSize = null;
        int start = 1;
        // The content type is set before anything is written, because the Ajax branch below writes
        // straight to the response.
        response.setContentType("text/html;charset=utf-8");
        try {
            // The encoding is set before the parameters below are read, since it applies only to
            // parameters not yet decoded.
            request.setCharacterEncoding("utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // dataGridId names the grid on the page and prefixes the page-size parameter name. The
        // page-number parameter uses a fixed name.
        String dataGridId = request.getParameter("dataGridId");
        String curPageNumStr = request.getParameter("brpageDataGrid001_page");
        String totalPageNumStr = request.getParameter("QueryField002");
        String pageSizeStr = request.getParameter(dataGridId + "_brpageDataGrid001_dynamic_perpage_count");
        // A per-page count of "0" is treated as absent, so the default of 10 is kept.
        if ("0".equals(pageSizeStr)) {
            pageSizeStr = null;
        }
        if (curPageNumStr != null && curPageNumStr.length() > 0) {
            // Non-numeric page values throw NumberFormatException. The page number is not
            // range-checked here.
            curPageNum = Integer.parseInt(curPageNumStr.trim());
        }
        if (pageSizeStr != null && pageSizeStr.trim().length() > 0) {
            pageSize = Integer.parseInt(pageSizeStr.trim());
        }
        // This is the zero-based row offset for the page: page 3 with size 10 gives 20. It
        // replaces the initial value 1, so page 1 starts at 0.
        start = (curPageNum - 1) * pageSize;
        // templetId is needed for any rows. Without it the list stays "[]" and the paging values
        // keep what the request gave, with 0 total pages and a null total size.
        String templet = request.getParameter("templetId");
        String start_text = request.getParameter("startTime");
        String end_text = request.getParameter("endTime");
        
        // Both bounds are midnight at the start of the given day. The text must be yyyy-mm-dd or
        // Timestamp.valueOf throws IllegalArgumentException. An empty or absent value leaves the
        // bound null.
        if (start_text != null && !start_text.equals("")) {
            start_text = start_text + " 00:00:00";
            startTime = Timestamp.valueOf(start_text);
        }
        if (end_text != null && !end_text.equals("")) {
            end_text = end_text + " 00:00:00";
            endTime = Timestamp.valueOf(end_text);
        }
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        StringBuilder str = new StringBuilder();
        str.append("[");
        if (templet != null && !templet.isEmpty()) {
            List list = null;
            DataService dataService = (DataService)MFormContext.getService("DataService");
            StringBuffer sql = new StringBuffer();
            StringBuffer sql_all = new StringBuffer();
            // Each activity instance of every flow whose C_PLATE_ID equals the template gives one
            // row. Rows are not aggregated, so a flow with five activities contributes five rows.
            sql_all.append("select ACTIVITY_NAME,WORK_DURATION,mo_flow_biz_info.C_TITLE  from  ").append(//平均
                    "wf_ins_activity,mo_flow_biz_info where wf_ins_activity.PROCESS_INS_ID=C_PIID AND ");
            // A missing date leaves its bound null. In SQL a comparison with NULL is never true,
            // so both dates are needed for any row to come back.
            sql_all.append("C_PLATE_ID=?  AND  C_START_TIME > ? AND C_START_TIME < ?");
            Object[] params = new Object[]{templet, startTime, endTime};
            
            list = dataService.querySqlList(sql_all.toString(), params, null);
            //获取分页数目
            List allData=dataService.querySqlList(sql_all.toString(), params, null);
            
            // PageVO gets the full result, the zero-based offset, the page size and the total row
            // count. The rows for the current page come from getDataList below.
            Page nodePage = new PageVO(list, start, pageSize, allData.size());
            String QueryField = request.getParameter("DataGrid001" + "_brpageDataGrid001_dynamic_perpage_count");
            // The page number, total pages, page size and total row count are read back from
            // nodePage, so the paginator gets PageVO's own figures.
            curPageNum = nodePage.getCurrentPageNumber();
            if(list!=null){
                totalPageNum = nodePage.getTotalPageNumber();
            }else{
                totalPageNum = 1;
            }
           
            pageSize = nodePage.getPageSize();
            totalSize = nodePage.getTotalSize();
            List lists = nodePage.getDataList();//分页的实际内容
            
            // Only the rows of the current page are written. getDataList returns them from the
            // full result according to the offset and page size passed above.
            for (int i = 0; i < lists.size(); i++) {
                Object[] o = (Object[])lists.get(i);
                // Column order follows the select list: 0 ACTIVITY_NAME, 1 WORK_DURATION, 2
                // C_TITLE. Text is escaped because it lands inside single-quoted literals.
                str.append("{'name':'").append(jsEscape(o[0].toString())).append("',");
                str.append("'title':'").append(jsEscape(o[2].toString())).append("',");
                str.append("'time':'");
                if (o[1] != null) {
                    // WORK_DURATION goes to the one-argument dateSub, which reads it as whole
                    // minutes: 1500 becomes "1天1小时". Text that is not a whole number, such as
                    // "12.5", makes Long.parseLong throw NumberFormatException.
                    str.append(dateSub(o[1].toString()));
                } else {
                    str.append("-");
                }
                if (i != list.size() - 1) {
                    str.append("'},");
                } else {
                    str.append("'}");
                }
            }
        }
        str.append("]");
        StringBuffer resultSB = null;
        
        
        // The Ajax path writes a script straight to the response and returns null, so no view is
        // rendered. The grid data and both paginators get the same page numbers. Without a
        // templetId, totalSize stays null and is written as null.
        if (this.isAjaxRequest()) {
            // The writer is obtained only on the Ajax path. The normal path leaves all output to
            // the nodePrint view.
            PrintWriter out = response.getWriter();
            resultSB = new StringBuffer();
            // The script sits between "====[" from writeAjaxStart and "]====" from writeAjaxEnd.
            // It sets the grid data and then fills the two paginators.
            resultSB.append(writeAjaxStart());
            // dataGridId comes from the request and is placed in a quoted JavaScript string, hence
            // the escaping.
            resultSB.append("Matrix.getMatrixComponentById('").append(jsEscape(dataGridId)).append("').setData(");
            resultSB.append(str);
            resultSB.append(");");
            resultSB.append("Matrix.fillDataPaginator("
                    + "'brpageDataGrid001'," + curPageNum + "," + totalPageNum + ","
                    + pageSize + ",'DataGrid001'," + totalSize + ");");
            resultSB.append("Matrix.fillDataPaginator("
                    + "'blpageDataGrid001'," + curPageNum + "," + totalPageNum + ","
                    + pageSize + ",'DataGrid001'," + totalSize + ");");
            resultSB.append(writeAjaxEnd());
            out.write(resultSB.toString());
            request.setAttribute("curPageNum", curPageNum);
            request.setAttribute("totalPageNum", totalPageNum);
            request.setAttribute("pageSize", pageSize);
            request.setAttribute("totalSize", totalSize);
            return null;
        }
        // On the normal path the page data and paging values go to the nodePrint view as request
        // attributes.
        request.setAttribute("str", str);
        request.setAttribute("curPageNum", curPageNum);
        request.setAttribute("totalPageNum", totalPageNum);
        request.setAttribute("pageSize", pageSize);
        request.setAttribute("totalSize", totalSize);
        
        return "nodePrint";
    }
    
    // 节点平均拖延时长统计图
    public String chartNode() throws UnsupportedEncodingException,
            ParseException {
        // Here templetId is compared with PROCESS_DEF_ID of wf_ins_activity, while countNode
        // matches it against C_PLATE_ID through mo_flow_biz_info.
        String templet = request.getParameter("templetId");
        String start = request.getParameter("startTime");
        String end = request.getParameter("endTime");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        // The legend holds one fixed name and is complete before validation. Only xAxis and series
        // depend on the query, and both stay "[]" without a templetId.
        StringBuilder legend = new StringBuilder();
        StringBuilder xAxis = new StringBuilder();
        StringBuilder series = new StringBuilder();
        series.append("[");
        xAxis.append("[");
        legend.append("[");
        legend.append("'平均处理时间'");
        if (templet != null && !templet.isEmpty()) {
            List list = null;
            DataService dataService = (DataService)MFormContext.getService("DataService");
            // Unlike the other methods, these bounds are parsed by the deprecated Date(String)
            // constructor, and formatting through sdf drops the milliseconds. A null or
            // unparseable value throws IllegalArgumentException.
            Timestamp startTime = Timestamp.valueOf(sdf.format(new Date(start)));
            Timestamp endTime = Timestamp.valueOf(sdf.format(new Date(end)));
            StringBuffer sql = new StringBuffer();
            // The query gives one point per activity row, filtered by PROCESS_DEF_ID. Rows are not
            // aggregated.
            sql.append("select ACTIVITY_NAME, RECEIVED_DATE, COMPLETED_DATE  from  ").append(
                    "wf_ins_activity where ");
            sql.append("PROCESS_DEF_ID=?  AND  RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
            Object[] params = new Object[]{templet, startTime, endTime};
            list = dataService.querySqlList(sql.toString(), params, null);
            
            // xAxis and series get exactly one entry per row, so the two arrays stay the same
            // length. Rows missing either timestamp plot "0".
            for (int i = 0; i < list.size(); i++) {
                Object[] o = (Object[])list.get(i);
                if (i != list.size() - 1) {
                    xAxis.append("'");
                    xAxis.append(jsEscape(o[0].toString()));
                    xAxis.append("',");
                    if (o[1] != null && o[2] != null) {
                        // Values are written as quoted strings, such as '3', so the chart page
                        // gets text, one per activity, in the order the query returned the rows.
                        series.append("'");
                        // Hours per row are (completed - received) in milliseconds divided by
                        // 3,600,000 with integer division, so 5,400,000 ms (1.5 h) plots as 1.
                        // SimpleDateFormat.parse reads only the leading "yyyy-MM-dd HH:mm:ss"
                        // part, so a trailing fraction such as ".0" in the value's text is
                        // ignored.
                        series.append((sdf.parse(o[2].toString()).getTime() - sdf.parse(o[1].toString()).getTime()) /  (1000 * 60 * 60));
                        series.append("',");
                    } else {
                        series.append("'");
                        series.append("0");
                        series.append("',");
                    }
                } else {
                    xAxis.append("'");
                    xAxis.append(jsEscape(o[0].toString()));
                    xAxis.append("'");
                    if (o[1] != null && o[2] != null) {
                        series.append("'");
                        // Same hour computation as the other branch. Only the trailing comma
                        // differs, so the last array element has none.
                        series.append((sdf.parse(o[2].toString()).getTime() - sdf.parse(o[1].toString()).getTime()) /  (1000 * 60 * 60));
                        series.append("'");
                    } else {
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
    
    // 超期流程查询
    @SuppressWarnings("unchecked")
    public String countOverTime() throws UnsupportedEncodingException {
        Timestamp startTime = null;
        Timestamp endTime = null;
        String templet = request.getParameter("templetId");
        String start = request.getParameter("startTime");
        String end = request.getParameter("endTime");
        String complete = request.getParameter("complete");
        String notFinish = request.getParameter("notFinish");
        String cutout = request.getParameter("cutout");
        // Each flag must be exactly "1" to add its status, e.g. complete and cutout give
        // "(STATUS='3' OR STATUS='4') AND ". With no flag set the string stays "(" and no status
        // filter is added, so all statuses are returned.
        String sql_in = "(";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        // The same midnight bounds and format rule as in countNode apply here.
        if (start != null && !start.equals("")) {
            start = start + " 00:00:00";
            startTime = Timestamp.valueOf(start);
        }
        if (end != null && !end.equals("")) {
            end = end + " 00:00:00";
            endTime = Timestamp.valueOf(end);
        }
        
        StringBuilder str = new StringBuilder();
        str.append("[");
        if (templet != null && !templet.isEmpty()) {
            
            List list = null;
            DataService dataService = (DataService)MFormContext.getService("DataService");
            StringBuffer sql = new StringBuffer();
            // Columns: 0 C_TITLE, 1 STARTED_DATE, 2 C_DEADLINE_TYPE, 3 C_DEADLINE_VALUE, 4
            // C_WORK_DURATION, 5 C_OVER_DURATION, 6 C_PIID. Column 1 is selected but not written
            // out.
            sql.append("select C_TITLE,STARTED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,").append(
                    "C_WORK_DURATION,C_OVER_DURATION,C_PIID  from  ").append(
                    "wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
            if ("1".equals(complete)) {
                sql_in = sql_in + "STATUS='3'";
            }
            if ("1".equals(notFinish)) {
                // The OR is written only when an earlier flag already added a status. With
                // notFinish alone the group becomes "(STATUS='2'" and is closed below.
                if ("1".equals(complete)) {
                    sql_in = sql_in + " OR ";
                }
                sql_in = sql_in + "STATUS='2'";
            }
            if ("1".equals(cutout)) {
                if ("1".equals(complete) || "1".equals(notFinish)) {
                    sql_in = sql_in + " OR ";
                }
                sql_in = sql_in + "STATUS='4'";
            }
            // The group is appended only when at least one flag added a status. It ends with ")
            // AND " so the template condition can follow directly.
            if (!sql_in.endsWith("(")) {
                sql_in = sql_in + ") AND ";
                sql.append(sql_in);
            }
            // Newest processes come first.
            sql.append("C_PLATE_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? order by STARTED_DATE desc  ");
            // The template id binds first and then the two bounds, matching the order of the three
            // placeholders in the final clause.
            Object[] params = new Object[]{templet, startTime, endTime};
            
            list = dataService.querySqlList(sql.toString(), params, null);
            for (int i = 0; i < list.size(); i++) {
                
                Object[] o = (Object[])list.get(i);
                str.append("{'title':'").append(jsEscape(o[0].toString())).append("',");
                str.append("'runTime':'");
                
                // Column order follows the select list: 4 C_WORK_DURATION, 5 C_OVER_DURATION. A
                // null duration shows "-".
                if (o[4] != null) {
                    // Both durations go through the minute-based dateSub. A C_OVER_DURATION of 90
                    // renders as "1小时30分", and 0 renders as an empty string.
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
                    // C_DEADLINE_TYPE 1, 2 and 3 give hours, days and months. Any other number, or
                    // a null C_DEADLINE_VALUE, leaves the term empty, while a null type writes
                    // "-". A non-numeric type throws NumberFormatException.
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
                // String.valueOf writes a null C_PIID as "null" rather than throwing.
                str.append(jsEscape(String.valueOf(o[6])));
                if (i != list.size() - 1) {
                    str.append("'},");
                } else {
                    str.append("'}");
                }
            }
        }
        str.append("]");
        request.setAttribute("str", str);
        
        return "overTimePrint";
    }
    
    // 转义后可放入JavaScript字符串字面量
    private static String jsEscape(String s) {
        // A null input returns null, which StringBuilder.append then writes as the four letters
        // null.
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Besides quotes, backslash, control characters, angle brackets and ampersand, '/' is
            // escaped too, so text like </script> cannot close an enclosing script block.
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
                    || c == '&' || c == '/' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    
    

	/**
	 * 用于生成报表趋势分析图表、报表追求时效分析图表页面
	 * @return
	 * @throws UnsupportedEncodingException 
	 * @throws ParseException 
	 * @throws NumberFormatException 
	 */
	@SuppressWarnings("unchecked")
	public String chartOverTime() throws UnsupportedEncodingException, NumberFormatException, ParseException {
		// The same three status flags as in countOverTime build the status group. Here templetId
		// is matched against PROCESS_DEF_ID, and each process instance gives one chart point.
		String templet = request.getParameter("templetId");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		String complete = request.getParameter("complete");// 已完成
		String notFinish = request.getParameter("notFinish");// 未完成
		String cutout = request.getParameter("cutout");// 已终止
		List<Object[]> list = null;
		String sql_in = "(";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// series holds run hours (COMPLETED_DATE minus STARTED_DATE) and series_2 holds reference
		// hours (EXPIRED_DATE minus STARTED_DATE), in the order of the legend's two names.
		StringBuilder legend = new StringBuilder("");
		StringBuilder xAxis = new StringBuilder("");
		StringBuilder series = new StringBuilder("");
		StringBuilder series_2 = new StringBuilder("");
		xAxis.append("[");
		series.append("[");
		series_2.append("[");
		if (templet != null && !templet.isEmpty()) {			
			DataService dataService = (DataService) MFormContext.getService("DataService");
			Timestamp startTime = Timestamp.valueOf(sdf.format(new Date(start)));
			Timestamp endTime = Timestamp.valueOf(sdf.format(new Date(end)));			
			StringBuffer sql_1 = new StringBuffer();
			// Columns: 0 C_TITLE, 1 STARTED_DATE, 2 EXPIRED_DATE, 3 COMPLETED_DATE. All three
			// dates are parsed with sdf, which reads only the leading seconds-precision text.
			sql_1.append("select C_TITLE,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from " +
					" wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			if ("1".equals(complete)) {
				sql_in += "STATUS='3'";// 已完成
			}
			if ("1".equals(notFinish)) {
				if ("1".equals(complete)) {
					sql_in += " OR ";
				} 
				sql_in += "STATUS='2'";// 未完成
			}
			if ("1".equals(cutout)) {
				if ("1".equals(complete) || "1".equals(notFinish)) {
					sql_in += " OR ";
				}
				sql_in += "STATUS='4'";// 已终止
			}
			if (!sql_in.endsWith("(")) {
				sql_in += ") AND ";
				sql_1.append(sql_in);
			} 
			sql_1.append("PROCESS_DEF_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
			Object[] params = new Object[3];
			params[0] = templet;
			params[1] = startTime;
			params[2] = endTime;
			list = (List<Object[]>) dataService.querySqlList(sql_1.toString(), params, null);							
			for (int i=0; i<list.size(); i++) {
				Object[] o = list.get(i);
				// Each row adds one label and one value to each series, so the three arrays keep
				// the same length and line up by position.
				xAxis.append("'").append(o[0].toString());	
				series.append("'");
				if (o[3]!=null && o[1]!=null) {
					// Whole hours by long division: a run of 9,000,000 ms (2.5 hours) plots as 2,
					// and a run shorter than an hour plots as 0.
					series.append((sdf.parse(o[3].toString()).getTime() - sdf.parse(o[1].toString()).getTime())/3600000L);
				} else {
					series.append("0");
				}
				series_2.append("'");			
				if (o[2]!=null && o[1]!=null) {
					// A process without a deadline or a start time plots 0 in the reference series
					// instead of leaving a gap.
					series_2.append((sdf.parse(o[2].toString()).getTime() - sdf.parse(o[1].toString()).getTime())/3600000L);
				} else {
					series_2.append("0");
				}
				if (i!=list.size()-1) {
					xAxis.append("',");
					series.append("',");
					series_2.append("',");
				} else {
					xAxis.append("'");
					series.append("'");
					series_2.append("'");
				}
			}
		}
		xAxis.append("]");
		series.append("]");
		series_2.append("]");
		legend.append("['运行时长','基准时长']");		
		request.setAttribute("legend", legend);
		request.setAttribute("xAxis", xAxis);			
		// The run series is stored as series_1, not as series, so the view reads series_1 and
		// series_2 next to legend and xAxis.
		request.setAttribute("series_1", series);	
		request.setAttribute("series_2", series_2);
		return "overTimeChart";
	}

	/**
	 * 生成报表运行效率分析表格页面
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	@SuppressWarnings("unchecked")
	public String countEfficiency() throws UnsupportedEncodingException {
		Timestamp startTime = null;
		Timestamp endTime = null;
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
        startPage = (curPageNum- 1) * pageSize;
        
		String templet = request.getParameter("templetId");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		if (start!=null && !start.equals("")) {
			start += " 00:00:00";
			startTime = Timestamp.valueOf(start);
		}		
		if (end!=null && !end.equals("")) {
			end += " 00:00:00";
			endTime = Timestamp.valueOf(end);
		}		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder str = new StringBuilder("");
		str.append("[");
		if (templet != null && !templet.isEmpty()) {
			List<Object[]> list = null;
			DataService dataService = (DataService) MFormContext.getService("DataService");			
			StringBuffer sql_1 = new StringBuffer();
			// Columns: 0 C_TITLE, 1 C_DEADLINE_TYPE, 2 C_DEADLINE_VALUE, 3 C_WORK_DURATION, 4
			// C_PIID. The template filter uses C_PLATE_ID with exclusive STARTED_DATE bounds.
			sql_1.append("select C_TITLE,C_DEADLINE_TYPE,C_DEADLINE_VALUE, C_WORK_DURATION,C_PIID " +
					" from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			sql_1.append("C_PLATE_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
			StringBuffer sql_2 = new StringBuffer();
			Object[] params = new Object[3];
			params[0] = templet;
			params[1] = startTime;
			params[2] = endTime;		
			list = (List<Object[]>) dataService.querySqlList(sql_1.toString(), params, null);
			for (int i=0; i<list.size(); i++) {
				Object[] o = list.get(i);
				str.append("{'title':'").append(o[0].toString());
				str.append("',");
				str.append("'term':'");
				if (o[1]!=null) {
					if (Integer.parseInt(o[1].toString())==1) {
						if (o[2]!=null) {
							str.append(o[2]+"小时");
						}
					} else if (Integer.parseInt(o[1].toString())==2) {
						if (o[2]!=null) {
							str.append(o[2]+"天");
						}
					} else if (Integer.parseInt(o[1].toString())==3) {
						if (o[2]!=null) {
							str.append(o[2]+"月");
						}
					}
				} else {
					str.append("-");
				}
				str.append("',");
				str.append("'template':'").append(templet);
				str.append("',");
				str.append("'runTime':'");
				if (o[3]!=null) {
					// The duration may be fractional, so it is rounded to whole minutes before the
					// minute-based dateSub. 89.6 rounds to 90 and renders as "1小时30分".
					str.append(dateSub(Long.toString(Math.round(Double.parseDouble(o[3].toString())))));
				} else {
					str.append("-");
				}							
				str.append("',");
				str.append("'effici':'");
				// Efficiency is written only when the duration and the deadline value are present
				// and the duration text is not "0", since the duration is the divisor.
				if (o[3]!=null && o[2]!=null && !"0".equals(o[3].toString())) {
					if (Integer.parseInt(o[1].toString())==1) {
						if (o[2]!=null) {
							// Hours are turned into minutes and divided by the duration. An 8-hour
							// term against 240 minutes gives 480 / 240, printed as "2.00". The
							// pattern "#.00" has no required integer digit, so 0.5 prints as
							// ".50".
							str.append(new DecimalFormat("#.00").format((Double.parseDouble(o[2].toString())*60)/Long.parseLong(o[3].toString())));
						}
					} else if (Integer.parseInt(o[1].toString())==2) {
						if (o[2]!=null) {
							// Days become minutes by multiplying by 60 and 24. A 1-day term
							// against 720 minutes gives 1440 / 720, printed as "2.00".
							str.append(new DecimalFormat("#.00").format((Double.parseDouble(o[2].toString())*60*24)/Long.parseLong(o[3].toString())));
						}
					} else if (Integer.parseInt(o[1].toString())==3) {
						if (o[2]!=null) {
							// A month counts as 30 days of minutes, 43,200 per month. One month
							// against 21,600 minutes prints as "2.00".
							str.append(new DecimalFormat("#.00").format((Double.parseDouble(o[2].toString())*60*24*30)/Long.parseLong(o[3].toString())));
						}
					}
				} else {
					str.append("-");
				}
				str.append("',");
				str.append("'piid':'").append(o[4]);
				if (i!=list.size()-1) {
					str.append("'},");
				} else {
					str.append("'}");
				}
			}
		}
		str.append("]");
		// Any exception while building or writing the output is printed and caught. The method
		// then falls through and returns the efficiPrint view name.
		try {
			StringBuffer resultSB = null;
			if(isAjaxRequest()){
				PrintWriter out = response.getWriter();
				resultSB = new StringBuffer();
				resultSB.append(writeAjaxStart());
				resultSB.append("Matrix.getMatrixComponentById('" + escapeJsString(dataGridId) + "').setData(");
				resultSB.append(str);                   
                resultSB.append(");");
                resultSB.append("Matrix.fillDataPaginator('brpageDataGrid001',"+curPageNum+"," + totalPageNum + "," + pageSize + ",'DataGrid001'," + totalSize + ");");
                resultSB.append("Matrix.fillDataPaginator('blpageDataGrid001',"+curPageNum+"," + totalPageNum + "," + pageSize + ",'DataGrid001'," + totalSize + ");");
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
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return "efficiPrint";
	}
	
	// 报表运行效率分析图表页面
	@SuppressWarnings("unchecked")
	public String chartEfficiency() throws UnsupportedEncodingException {
		// This chart compares run hours with reference hours per process instance. templetId is
		// matched against PROCESS_DEF_ID, and only wf_ins_process is read.
		String templet = request.getParameter("templetId");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		List<Object[]> list = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder legend = new StringBuilder("");
		StringBuilder xAxis = new StringBuilder("");
		StringBuilder series_1 = new StringBuilder("");
		StringBuilder series_2 = new StringBuilder("");
		xAxis.append("[");
		series_1.append("[");
		series_2.append("[");
		if (templet != null && !templet.isEmpty()) {		
			DataService dataService = (DataService) MFormContext.getService("DataService");
			Timestamp startTime = Timestamp.valueOf(sdf.format(new Date(start)));
			Timestamp endTime = Timestamp.valueOf(sdf.format(new Date(end)));
			StringBuffer sql_1 = new StringBuffer();
			// Columns: 0 PROCESS_NAME, 1 STARTED_DATE, 2 EXPIRED_DATE, 3 COMPLETED_DATE. No status
			// filter is applied, so every instance started in the range appears.
			sql_1.append("select PROCESS_NAME,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from " +
					" wf_ins_process where ");	
			sql_1.append("PROCESS_DEF_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
			Object[] params = new Object[3];
			params[0] = templet;
			params[1] = startTime;
			params[2] = endTime;
			list = (List<Object[]>) dataService.querySqlList(sql_1.toString(), params, null);
			for (int i=0; i<list.size(); i++) {
				Object[] o = list.get(i);
				if (o[3]!=null && o[2]!=null && o[1]!=null) {
					Date begin_1 = null;
					Date ended_1 = null;
					Date begin_2 = null;
					Date ended_2 = null;
					try {
						begin_1 = sdf.parse(o[2].toString());
						ended_1 = sdf.parse(o[1].toString());
						begin_2 = sdf.parse(o[3].toString());
						ended_2 = sdf.parse(o[1].toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					double term = ended_1.getTime() - begin_1.getTime();					
					double d = ended_2.getTime() - begin_2.getTime();					
				}			
				if (i!=list.size()-1) {
					// series_2 gets EXPIRED_DATE minus STARTED_DATE and series_1 gets
					// COMPLETED_DATE minus STARTED_DATE, both in whole hours. A row missing either
					// date plots 0.
					xAxis.append("'").append(o[0].toString()).append("',");					
					if (o[2]!=null && o[1]!=null) {
						series_2.append("'");
						try {
							series_2.append((sdf.parse(o[2].toString()).getTime() - sdf.parse(o[1].toString()).getTime())/3600000L);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						series_2.append("',");
					} else {
						series_2.append("'").append(0).append("',");
					}
					if (o[3]!=null && o[1]!=null) {
						series_1.append("'");
						try {
							series_1.append((sdf.parse(o[3].toString()).getTime() - sdf.parse(o[1].toString()).getTime())/3600000L);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						series_1.append("',");
					} else {
						series_1.append("'").append(0).append("',");
					}
				} else {
					xAxis.append("'").append(o[0].toString()).append("'");					
					if (o[2]!=null && o[1]!=null) {
						series_2.append("'");
						try {
							series_2.append((sdf.parse(o[2].toString()).getTime() - sdf.parse(o[1].toString()).getTime())/3600000L);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						series_2.append("'");					
					} else {
						series_2.append("'").append(0).append("'");
					}
					if (o[3]!=null && o[1]!=null) {
						series_1.append("'");
						try {
							series_1.append((sdf.parse(o[3].toString()).getTime() - sdf.parse(o[1].toString()).getTime())/3600000L);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						series_1.append("'");
					} else {
						series_1.append("'").append(0).append("'");
					}
				}
			}			
		}
		xAxis.append("]");
		series_1.append("]");
		series_2.append("]");
		legend.append("['运行时长','基准时长']");		
		request.setAttribute("legend", legend);
		request.setAttribute("xAxis", xAxis);			
		request.setAttribute("series_1", series_1);	
		request.setAttribute("series_2", series_2);
		return "efficiChart";
	}
	
	// 生成报表简称改进情况分析表格
	@SuppressWarnings("unchecked")
	public String countImprove() throws UnsupportedEncodingException {
		// Two ranges are compared, startTime/endTime and startTime_2/endTime_2. All four are
		// yyyy-MM-dd day dates padded to midnight, and a missing one stays null.
		Timestamp startTime = null;
		Timestamp endTime = null;
		Timestamp startTime_2 = null;
		Timestamp endTime_2 = null;
		String templet = request.getParameter("templetId");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		String start_2 = request.getParameter("startTime_2");
		String end_2 = request.getParameter("endTime_2");
		if (start!=null && !start.equals("")) {
			start += " 00:00:00";
			startTime = Timestamp.valueOf(start);
		}	
		if (start_2!=null && !start_2.equals("")) {
			start_2 += " 00:00:00";
			startTime_2 = Timestamp.valueOf(start_2);
		}
		if (end!=null && !end.equals("")) {
			end += " 00:00:00";
			endTime = Timestamp.valueOf(end);
		}
		if (end_2!=null && !end_2.equals("")) {
			end_2 += " 00:00:00";
			endTime_2 = Timestamp.valueOf(end_2);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder str = new StringBuilder("");
		str.append("[");
		if (templet != null && !templet.isEmpty()) {
			List<Object[]> list = null;
			List<Object[]> list_2 = null;
			DataService dataService = (DataService) MFormContext.getService("DataService");			
			StringBuffer sql_1 = new StringBuffer();
			StringBuffer sql_2 = new StringBuffer();
			// Columns: 0 PROCESS_INS_ID, 1 STARTED_DATE, 2 EXPIRED_DATE, 3 COMPLETED_DATE. Only
			// processes with a COMPLETED_DATE are read, so each row has an end time to measure
			// against.
			sql_1.append("select PROCESS_INS_ID,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from " +
					" wf_ins_process where ");			
			sql_1.append("PROCESS_DEF_ID=?  AND COMPLETED_DATE IS NOT NULL AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			sql_2.append("select PROCESS_INS_ID,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from " +
					" wf_ins_process where ");
			sql_2.append("PROCESS_DEF_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
			Object[] params = new Object[3];
			params[0] = templet;
			params[1] = startTime;
			params[2] = endTime;
			// min starts at Double.MAX_VALUE so that the first run always replaces it.
			double min_1 = Double.MAX_VALUE;
			// max starts at Double.MIN_VALUE, the smallest positive double and not a negative
			// number, so any positive run replaces it.
			double max_1 = Double.MIN_VALUE;
			double sum_1 = 0.0;
			double min_2 = Double.MAX_VALUE;
			double max_2 = Double.MIN_VALUE;
			double sum_2 = 0.0;
			list = (List<Object[]>) dataService.querySqlList(sql_1.toString(), params, null);	
			for (int i=0; i<list.size(); i++) {
				Object[] o = list.get(i);
				Date begin_2 = null;
				Date ended_2 = null;
				try {
					begin_2 = sdf.parse(o[1].toString());
					ended_2 = sdf.parse(o[3].toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// runTime is in milliseconds. getTimesub turns the average, longest and shortest
				// of these into day, hour and minute text later.
				double runTime = ended_2.getTime() - begin_2.getTime();	
				if (min_1>runTime) {
					min_1 = runTime;
				}
				if (max_1<runTime) {
					max_1 = runTime;
				}
				sum_1 += runTime;
			}					
			Object[] params_2 = new Object[3];
			params_2[0] = templet;
			params_2[1] = startTime_2;
			params_2[2] = endTime_2;
			// The second range reuses sql_1 with params_2, so both row lists come from the same
			// statement, which reads only completed processes.
			list_2 = (List<Object[]>) dataService.querySqlList(sql_1.toString(), params_2, null);
			for (int i=0; i<list_2.size(); i++) {
				Object[] o = list_2.get(i);
				Date begin_2 = null;
				Date ended_2 = null;
				double runTime = 0.0;
				if (o[1]!=null && o[3]!=null) {
					try {
						begin_2 = sdf.parse(o[1].toString());
						ended_2 = sdf.parse(o[3].toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					runTime = ended_2.getTime() - begin_2.getTime();	
				} else {
					runTime = 0.0;
				}				
				if (min_2>runTime) {
					min_2 = runTime;
				}
				if (max_2<runTime) {
					max_2 = runTime;
				}
				sum_2 += runTime;
			}
			// With rows, the first object shows the average, longest and shortest run. With none,
			// avg is "0" and max and min are "-", so the view always gets two objects.
			if (list.size() > 0) {
				str.append("{'name':'区间一',");
				str.append("'avg':'");
				if (list.size() > 0) {
					// The average is total milliseconds over the row count. Runs of 2 hours and 4
					// hours give 10,800,000 ms, which getTimesub renders as "3小时".
					str.append(getTimesub(sum_1/list.size()));	
				} else {
					str.append("0");
				}				
				str.append("','max':'").append(getTimesub(max_1)).append("','min':'").append(getTimesub(min_1));
				// The first object ends with a comma because the second one is always written
				// after it.
				str.append("'},");
			} else {
				str.append("{'name':'区间一',");
				str.append("'avg':'");
				if (list.size() > 0) {
					str.append(getTimesub(sum_1/list.size()));	
				} else {
					str.append("0");
				}	
				str.append("','max':'").append("-").append("','min':'").append("-");
				str.append("'},");
			}
			if (list_2.size() > 0) {
				str.append("{'name':'区间二',");
				str.append("'avg':'");
				if (list_2.size() > 0) {
					str.append(getTimesub(sum_2/list_2.size()));		
				} else {
					str.append("0");
				}									
				str.append("','max':'").append(getTimesub(max_2)).append("','min':'").append(getTimesub(min_2));
				str.append("'}");
			} else {
				str.append("{'name':'区间二',");
				str.append("'avg':'");
				if (list_2.size() > 0) {
					str.append(getTimesub(sum_2/list_2.size()));		
				} else {
					str.append("0");
				}									
				str.append("','max':'").append("-").append("','min':'").append("-");
				str.append("'}");
			}						
		}	
		str.append("]");
		request.setAttribute("str", str);
		return "improvePrint";
	}

/*
 * Prototype scope gives a new instance each time Spring looks this controller up. The methods use
 * the request and response inherited from BaseAction.
 */
	//对比运行时长
	public String chartImprove() throws UnsupportedEncodingException{
		// Two ranges, each parsed by Date(String), are charted as one series of average run hours
		// with one entry per range, labelled by the two fixed x-axis names.
		String templet =request.getParameter("templetId");
		String start   =request.getParameter("startTime");
		String end   =request.getParameter("endTime");
		String start_2   =request.getParameter("startTime_2");
		String end_2   =request.getParameter("endTime_2");
		//日期格式转换
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		//利用StringBuilder构建字符串数组
		StringBuilder legend = new StringBuilder();
		StringBuilder xAxis = new StringBuilder();//横坐标
		StringBuilder series= new StringBuilder();  //坐标系数值
		series.append("[");
		if(templet != null && !templet.isEmpty()){ //判断流程是否为空
			List list =null; //储存第一个区间对象中的值
			List list_2=null;//储存第二个区间对象中的值
			DataService dataService = (DataService) MFormContext.getService("DataService");
			//区间一截止 始止时间
			Timestamp startTime= Timestamp.valueOf(sdf.format(new Date(start)));
			Timestamp endTime  = Timestamp.valueOf(sdf.format(new Date(end)));
			//区间二截止 始止时间
			Timestamp startTime_2= Timestamp.valueOf(sdf.format(new Date(start_2)));
			Timestamp endTime_2  = Timestamp.valueOf(sdf.format(new Date(end_2)));
			
			StringBuffer sql_1   = new StringBuffer(); //sql对象
			StringBuffer sql_2   = new StringBuffer();
			sql_1.append("select PROCESS_INS_ID,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from  wf_ins_process where ");
			// The loop reads o[1] (STARTED_DATE) and o[3] (COMPLETED_DATE), so rows without a
			// completion date are excluded.
			sql_1.append("PROCESS_DEF_ID=?  AND COMPLETED_DATE IS NOT NULL AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			sql_2.append("select PROCESS_INS_ID,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from  wf_ins_process where ");
			sql_2.append("PROCESS_DEF_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
			//参数
			Object [] params = new Object[3];
			params[0]=templet;
			params[1]=startTime;
			params[2]=endTime;
			//定义最长时间    最小时间   平均时间
			double min_1 = Double.MAX_VALUE;
			double max_1 = Double.MIN_VALUE;
			double sum_1 = 0;
			
			//定义最长时间    最小时间   平均时间
			double min_2 = Double.MAX_VALUE;
			double max_2 = Double.MIN_VALUE;
			double sum_2 = 0;
			//区间一
			list = dataService.querySqlList(sql_1.toString(), params, null);
			for(int i=0;i<list.size();i++){
				Object [] o =(Object[]) list.get(i);//首止时间和结束时间
				Date begin_2 =null;
				Date ended_2 =null;
				try {
					begin_2 = sdf.parse(o[1].toString());//得到开始时间
					ended_2 = sdf.parse(o[3].toString());//得到结束时间
				} catch (ParseException e) {
					e.printStackTrace();
				}
				double runTime =ended_2.getTime() - begin_2.getTime(); //默认单位 millisecond（毫秒）
				//判断最长最短时间  及平均运行时常
				if(min_1>runTime){
					min_1 = runTime; 
				}
				if(min_1>runTime){
					min_1 = runTime; 
				}
				sum_1 =sum_1 + runTime; //总运行时长
				
			}
			//区间二
			Object [] params_2 = new Object[3];
			params_2[0]=templet;
			params_2[1]=startTime_2;
			params_2[2]=endTime_2;
			// The second interval runs the same statement as the first, bound to params_2.
			list_2 = dataService.querySqlList(sql_1.toString(), params_2, null);
			//将时间字符串转换成日期对象
			for(int i=0;i<list_2.size();i++){
				Object [] o =(Object[]) list_2.get(i);//首止时间和结束时间
				Date begin_2 =null;
				Date ended_2 =null;
				try {
					begin_2 = sdf.parse(o[1].toString());//得到开始时间
					ended_2 = sdf.parse(o[3].toString());//得到结束时间
				} catch (ParseException e) {
					e.printStackTrace();
				}
				double runTime =ended_2.getTime() - begin_2.getTime(); //默认单位 millisecond（毫秒）
				//判断最长最短时间  及平均运行时常
				if(min_2>runTime){
					min_2 = runTime; 
				}
				if(max_2<runTime){//MAX VALUE
					max_2 = runTime; 
				}
				sum_2 =sum_2 + runTime; //总运行时长
			}
			
			//拼装数据
			xAxis.append("['区间一','区间二',");
			series.append("'");
			// Guards the division: with no rows, 0.0/0 would give NaN, so "0" is written instead.
			if(list.size()>0){
				// Average in hours is total milliseconds / row count / 3600000. For example, runs
				// of 1.5 h and 0.5 h give 7200000 / 2 / 3600000 = 1.0.
				series.append(sum_1/(list.size())/3600000); //运行时长，小时
			}else{
				series.append("0"); //运行时长，小时
			}
			// The separator closes the first range's value and opens the second's, giving text
			// such as ['1.0','2.5'] once the bracket is closed.
			series.append("','");
			if(list_2.size()>0){
				series.append(sum_2/(list_2.size())/3600000); //运行时长，小时
			}else{
				series.append("0"); //运行时长，小时
			}
			series.append("'");
			
		}
		// These closing brackets run whether or not a templet was given. With none, series is "[]"
		// and xAxis is just "]".
		xAxis.append("]");
		series.append("]");
		legend.append("['运行时长']");
		//到request请求
		request.setAttribute("legend", legend);
		request.setAttribute("xAxis", xAxis);
		request.setAttribute("series", series);
		return "improveChart";
	}
	/**
	 *综合统计，供打印页面使用
	 */
	public String comprehensive(){
        // Up to two decimals with no trailing zeros: 33.333 gives "33.33" and 50.0 gives "50".
        DecimalFormat df = new DecimalFormat("#.##");
	    // Paging starts at page 1 with 10 rows. The type "0" branch later replaces these values
	    // with the ones PageVO reports.
	    int curPageNum = 1; 
	    int totalPageNum = 0; 
	    int pageSize = 10; 
	    Long totalSize = Long.parseLong("0");
		int startPage =1; 
	    // map turns a template C_UUID into its C_TEMPLATE_NAME for the title column, since report
	    // rows carry only the plate id.
	    HashMap<String, String> map = new HashMap<String, String>();
	    // The whole template list is read on every call, once both dates are present, before the
	    // report queries run.
	    String temSql = "select C_UUID,C_TEMPLATE_NAME from MO_DOC_TEMPLATE";
	    response.setContentType("text/html;charset=utf-8");
	    
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		final String dataGridId = request.getParameter("dataGridId");
		String curPageNumStr = request.getParameter("brpageDataGrid001_page");
		request.getParameter("QueryField002");
		// The page-size parameter name is prefixed with the grid id. A value of "0" counts as
		// absent, so the default of 10 is kept.
		String pageSizeStr = request.getParameter(dataGridId+"_brpageDataGrid001_dynamic_perpage_count");
		if("0".equals(pageSizeStr)){
			pageSizeStr = null;
		}
		if(curPageNumStr!=null&&curPageNumStr.length()>0){
			curPageNum = Integer.parseInt(curPageNumStr.trim());
		}
		if(pageSizeStr!=null&&pageSizeStr.trim().length()>0)	{
			pageSize = Integer.parseInt(pageSizeStr.trim());
		}
		// Row offset of the page: page 3 at size 10 starts at 20.
		startPage =(curPageNum-1)*pageSize;
	    
		String flowType =request.getParameter("flowType");
		String type     =request.getParameter("type");
		String start    =request.getParameter("startTime");
		String end    =request.getParameter("endTime");
		StringBuilder str = new StringBuilder();
		StringBuffer sql = new StringBuffer();
		StringBuffer sql_size = new StringBuffer();
		
		str.append("[");
		// Both dates are required. Otherwise str stays "[]" and the paging values keep their
		// defaults.
		if(start!=null&&!start.isEmpty()&&end!=null&&!end.isEmpty()){
			DataService dataService = (DataService) MFormContext.getService("DataService");
			//加载全部模板信息
			List templateList =dataService.querySqlList(temSql,null,null);
			for(int i=0;i<templateList.size();i++){
				Object[] tem = (Object[]) templateList.get(i);
				map.put(tem[0].toString(), tem[1].toString());
			}
			SimpleDateFormat sFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The dates arrive as yyyy-MM-dd, and midnight is appended so Timestamp.valueOf
			// accepts them. Because the filter is STARTED_DATE < end, processes started on the end
			// day itself are not counted.
			start =start+" 00:00:00";
			end=end+" 00:00:00";
			Timestamp startTime= Timestamp.valueOf(start);
			Timestamp endTime  = Timestamp.valueOf(end);
			
			// Type "0" lists every template grouped by C_PLATE_ID. Any other value reports the
			// single template from templetId.
			if("0".equals(type)){		
				Object params[]=new Object[2];
				params[0]=startTime;
				params[1]=endTime;
				// Only processes with a COMPLETED_DATE are grouped. Each group is one plate and
				// title, with its count and the averages of C_WORK_DURATION and C_OVER_DURATION.
				sql.append("select C_TITLE,COUNT(1),C_PLATE_ID,AVG(C_WORK_DURATION),AVG(C_OVER_DURATION) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				// flowType "0" selects C_TYPE '3', and every other value selects '1'.
				if("0".equals(flowType)){
					sql.append("C_TYPE='3' ");
				}else{
					sql.append("C_TYPE='1' ");
				}
				sql.append("AND STARTED_DATE> ? AND STARTED_DATE < ?  group by C_PLATE_ID,C_TITLE ");
				// sql_size is the same grouped statement. The number of rows it returns becomes
				// the total that PageVO uses for the page count.
				sql_size
				.append("select C_TITLE,COUNT(1),C_PLATE_ID,AVG(C_WORK_DURATION),AVG(C_OVER_DURATION) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if("0".equals(flowType)){
					sql_size.append("C_TYPE='3' ");
				}else{
					sql_size.append("C_TYPE='1' ");
				}
				sql_size
				.append("AND STARTED_DATE> ? AND STARTED_DATE < ?  group by C_PLATE_ID,C_TITLE ");
				List data = dataService.querySqlList(sql.toString(), params, null);
				List allData =dataService.querySqlList(sql_size.toString(), params,null);
				// The total passed in is the number of grouped rows in allData. The paging values
				// below are read back from comprePage.
				Page comprePage = new PageVO(data, startPage, pageSize, allData.size() );
				//平均逾期时间
				StringBuffer sql_1 = new StringBuffer();
				StringBuffer sql_2 = new StringBuffer();
				sql_1.append("select avg(DATEDIFF(COMPLETED_DATE,STARTED_DATE)),avg(DATEDIFF(COMPLETED_DATE,EXPIRED_DATE)) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if("0".equals(flowType)){
					sql_1.append("C_TYPE='3' ");
				}else{
					sql_1.append("C_TYPE='1' ");
				}
				sql_1.append("AND C_PLATE_ID=?  AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				sql_2.append("select count(*) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					sql_2.append("C_TYPE='3' ");
				}else{
					sql_2.append("C_TYPE='1' ");
				}
				// A process counts as overdue here when C_COMPLETED_TIME is later than a non-null
				// PROCESS_EXPIRE_TIME, within the same start range and plate.
				sql_2.append("AND C_PLATE_ID=?  AND C_COMPLETED_TIME>PROCESS_EXPIRE_TIME AND (PROCESS_EXPIRE_TIME IS NOT NULL) AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
				StringBuffer sql_3 = new StringBuffer();
				// sql_3 reads a template's reference duration: a unit code and an amount, keyed by
				// the template's C_UUID.
				sql_3.append("select C_DATE_TYPE,C_DATE_VALUE from mo_doc_template where C_UUID=?");	
				curPageNum = comprePage.getCurrentPageNumber(); 
				totalPageNum = comprePage.getTotalPageNumber(); 
				pageSize = comprePage.getPageSize(); 
				totalSize = comprePage.getTotalSize();
				List list = comprePage.getDataList();
				for(int i=0;i<list.size();i++){
					// Columns: 0 C_TITLE, 1 COUNT, 2 C_PLATE_ID, 3 average work duration, 4
					// average overdue duration.
					Object[] objects =(Object[]) list.get(i);
					// Each row of the page runs two more single-row queries bound to its plate id:
					// the overdue count and the reference duration.
					Object[] params_2=new Object[3];
					params_2[0]=objects[2];
					params_2[1]=startTime;
					params_2[2]=endTime;
					
					Object[] templetId = new Object[1];
					templetId[0] =objects[2];
					Object value_2 =dataService.querySqlValue(sql_2.toString(), params_2, null);
					  // The reference query returns two columns, so its single row is cast to
					  // Object[]: index 0 is the unit code and index 1 the amount.
					  Object[] dateRefe = (Object[])dataService.querySqlValue(sql_3.toString(),templetId, null);
					
					str.append("{'title':'");
					// The title comes from the template map keyed by C_UUID. A plate id with no
					// template appends the text null.
					str.append(map.get(objects[2]));
					str.append("',");
					
					str.append("'count':'");
					str.append(objects[1]);
					str.append("',");
					
					str.append("'templateId':'");
					str.append(objects[2]);
					str.append("',");
					
					str.append("'refreTime':'");
					// C_DATE_TYPE 1 is hours, 2 is days and 3 is months. Any other type leaves
					// refreTime empty.
					if(dateRefe!=null&&dateRefe[0]!=null&&!dateRefe[0].equals("")){
						if(Integer.parseInt(dateRefe[0].toString())==1){
							if(dateRefe[1]!=null){
							str.append(dateRefe[1]+"小时");
							}
						}else if(Integer.parseInt(dateRefe[0].toString())==2){
							if(dateRefe[1]!=null){
							str.append(dateRefe[1]+"天");	
							}
							
						}else if(Integer.parseInt(dateRefe[0].toString())==3){
							if(dateRefe[1]!=null){
							str.append(dateRefe[1]+"月");
							}
						}
					}
					str.append("',");	
					
					str.append("'avgRunTime':'");
					if(objects[3]!=null&&!"0".equals(objects[3].toString())){
						// The average is rounded to whole minutes before the minute-based dateSub.
						// 125.6 rounds to 126 and renders as "2小时6分".
						str.append(dateSub(Math.round(Double.parseDouble((objects[3].toString())))+""));
					}
					str.append("',");
					str.append("'efficiency':'");
					if(objects[3]!=null&&!"0".equals(objects[3].toString())){
						if(dateRefe!=null&&dateRefe[1]!=null){
							// Strips a trailing ".00" so Integer.parseInt below accepts the value:
							// "8.00" becomes "8".
							dateRefe[1]=dateRefe[1].toString().endsWith(".00")?dateRefe[1].toString().substring(0, dateRefe[1].toString().length()-3):dateRefe[1];
						}
						if(dateRefe!=null&&dateRefe[0]!=null&&!dateRefe[0].equals("")){
							if(dateRefe!=null&&Integer.parseInt(dateRefe[0].toString())==1){
								if(dateRefe[1]!=null){
								// The reference time is turned into seconds before dividing by the
								// average C_WORK_DURATION. For example, 8 hours is 28800, and
								// 28800 / 14400 = 2.0.
								str.append(Integer.parseInt(dateRefe[1].toString())*60*60/Double.parseDouble(objects[3].toString())	);
								}
							}else if(dateRefe!=null&&Integer.parseInt(dateRefe[0].toString())==2){
								if(dateRefe[1]!=null){
								str.append( Integer.parseInt(dateRefe[1].toString())*24*60*60/ Double.parseDouble(objects[3].toString()));	
								}
								
							}else if(dateRefe!=null&&Integer.parseInt(dateRefe[0].toString())==3){
								if(dateRefe[1]!=null){
								// A month is counted as 30 days here, so 1 month is 2592000
								// seconds.
								str.append( Integer.parseInt(dateRefe[1].toString())*30*24*60*60/ Double.parseDouble(objects[3].toString()));	
								}
							}							
						}
					}
					str.append("',");
					str.append("'overTime':'");
					str.append(value_2);
					str.append("',");
					
					str.append("'overTimeRate':'");	
					// Overdue count over total count as a percentage: 3 of 8 gives "37.5%".
					str.append(df.format((Double.parseDouble(value_2.toString())/Double.parseDouble(objects[1].toString()))*100)+"%");
					str.append("',");	
					
					str.append("'avgOverTime':'");
					if(objects[4]!=null){
						// The average overdue duration is rounded and formatted the same way, and
						// a null average shows "-".
						str.append(dateSub(Math.round(Double.parseDouble((objects[4].toString())))+""));
					}else{
						str.append("-");
					}
				
					// A comma separates the objects, so the last one closes without it.
					if(i!=list.size()-1){
						str.append("'},");
					}else{
						str.append("'}");
					}
				}
			}else{
				// Any type other than "0" reports the one template from templetId. No page object
				// is built, so the paging values stay as set from the request.
				String templetId = request.getParameter("templetId");
				Object params[]=new Object[3];
				params[0]=templetId;
				params[1]=startTime;
				params[2]=endTime;
				sql.append("select C_TITLE,COUNT(1),C_PLATE_ID,AVG(C_WORK_DURATION),AVG(C_OVER_DURATION) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if("0".equals(flowType)){
					sql.append("C_TYPE='3' ");
				}else{
					sql.append("C_TYPE='1' ");
				}
				sql.append("AND C_PLATE_ID=?  AND STARTED_DATE> ? AND STARTED_DATE < ? group by PROCESS_DEF_ID");
				// In the single-template branch only one grouped row is read, through
				// querySqlValue.
				Object[] o=(Object[]) dataService.querySqlValue(sql.toString(), params, null);
				//平均逾期时间
				StringBuffer sql_1 = new StringBuffer();
				StringBuffer sql_2 = new StringBuffer();
				sql_1.append("select avg(DATEDIFF(COMPLETED_DATE,STARTED_DATE)),avg(DATEDIFF(COMPLETED_DATE,EXPIRED_DATE)) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if("0".equals(flowType)){
					sql_1.append("C_TYPE='3' ");
				}else{
					sql_1.append("C_TYPE='1' ");
				}
				sql_1.append("AND PROCESS_DEF_ID=?  AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				sql_2.append("select count(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					sql_2.append("C_TYPE='3' ");
				}else{
					sql_2.append("C_TYPE='1' ");
				}
				sql_2.append("AND PROCESS_DEF_ID=?  AND COMPLETED_DATE>EXPIRED_DATE AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				StringBuffer sql_3 = new StringBuffer();
				sql_3.append("select C_DATE_TYPE,C_DATE_VALUE from mo_doc_template where C_UUID=?");	
				// value_1 holds the averages of the DATEDIFF results for this process definition.
				// Its first column is the divisor of the efficiency percentage below.
				Object [] value_1 =(Object[]) dataService.querySqlValue(sql_1.toString(), params, null);
				Object value_2 =dataService.querySqlValue(sql_2.toString(), params, null);
				Object[] templetIds = new Object[1];
				templetIds[0] =templetId;
				Object[] dateRefe = (Object[])dataService.querySqlValue(sql_3.toString(),templetIds, null);
				if(o!=null){
					str.append("{'title':'");
					str.append(map.get(templetId));
					str.append("',");
					
					str.append("'count':'");
					if(o!=null){
					  str.append(o[1]);
					}
					str.append("',");
					
					str.append("'templateId':'");
					// templetId comes straight from the request, so it is escaped before it enters
					// the quoted text.
					str.append(escapeJsString(templetId));
					str.append("',");
					
					str.append("'refreTime':'");
					if(dateRefe!=null){
						if(Integer.parseInt(dateRefe[0].toString())==1){
							if(dateRefe[1]!=null){
							 str.append(dateRefe[1]+"小时");
							}
						}else if(Integer.parseInt(dateRefe[0].toString())==2){
							if(dateRefe[1]!=null){
							  str.append(dateRefe[1]+"天");	
							}
							
						}else if(Integer.parseInt(dateRefe[0].toString())==3){
							if(dateRefe[1]!=null){
							   str.append(dateRefe[1]+"月");
							}
						}
					}
					str.append("',");	
					
					str.append("'avgRunTime':'");
					if(o!=null){
					   // avgRunTime is written here as the raw average from the grouped row,
					   // without rounding and without dateSub.
					   str.append(o[3]);
					}
					str.append("',");
					
					str.append("'efficiency':'");
					if(dateRefe!=null){
						if(Integer.parseInt(dateRefe[0].toString())==1){
							if(dateRefe[1]!=null){
							   // This branch reports efficiency as a percentage, based on the
							   // average from value_1[0].
							   str.append(((Integer.parseInt(dateRefe[1].toString())*60*60/Double.parseDouble(value_1[0].toString()))*100)+"%");
							}
						}else if(Integer.parseInt(dateRefe[0].toString())==2){
							if(dateRefe[1]!=null){
							   str.append(((Integer.parseInt(dateRefe[1].toString())*24*60*60/Double.parseDouble(value_1[0].toString()))*100)+"%");	
							}
						}else if(Integer.parseInt(dateRefe[0].toString())==3){
							if(dateRefe[1]!=null){
							   str.append(((Integer.parseInt(dateRefe[1].toString())*30*24*60*60/Double.parseDouble(value_1[0].toString()))*100)+"%");	
							}
						}
						
						
					}
					str.append("',");
					
					str.append("'overTime':'");
					if(value_2!=null){
						str.append(value_2);
					}
					str.append("',");
					
					str.append("'overTimeRate':'");	
					if(o!=null){
					    // The overdue rate uses the same #.## pattern: 2 overdue out of 6 gives
					    // "33.33%".
					    str.append((df.format(Double.parseDouble(value_2.toString())/Double.parseDouble(o[1].toString())*100)+"%"));
					}
					str.append("',");	
					str.append("'avgOverTime':'");
					if(o[4]!=null){
						str.append(dateSub(Math.round(Double.parseDouble((o[4].toString())))+""));
					}else{
						//如果没有逾期时间 则显示  -
						str.append("-");
					}
					str.append("'}");
				}
	   }
	}
	str.append("]");
		try {
			StringBuffer resultSB = null;
			if(isAjaxRequest()){
				PrintWriter out = response.getWriter();
				resultSB = new StringBuffer();				
				resultSB.append(writeAjaxStart());
				
				//只保留安全字符，避免注入脚本
				String safeGridId = dataGridId==null?null:dataGridId.replaceAll("[^A-Za-z0-9_\\-]", "");
				resultSB.append("Matrix.getMatrixComponentById('").append(safeGridId).append("').setData(");
				resultSB.append(str);
				resultSB.append(");");
				// The top and bottom paginators get the same numbers.
				resultSB.append("Matrix.fillDataPaginator('brpageDataGrid001',").append(curPageNum).append(",").append(totalPageNum).append(",").append(pageSize).append(",'DataGrid001',").append(totalSize).append(");");
				resultSB.append("Matrix.fillDataPaginator('blpageDataGrid001',").append(curPageNum).append(",").append(totalPageNum).append(",").append(pageSize).append(",'DataGrid001',").append(totalSize).append(");");
		        resultSB.append(writeAjaxEnd());				
				out.write(resultSB.toString());
				
				request.setAttribute("curPageNum", curPageNum);
				request.setAttribute("totalPageNum", totalPageNum);
				request.setAttribute("pageSize", pageSize);
				request.setAttribute("totalSize", totalSize);
			    // Returning null means no view is rendered, because the script has already been
			    // written to the response.
			    return null;
			}
			request.setAttribute("str", str);
			request.setAttribute("curPageNum", curPageNum);
			request.setAttribute("totalPageNum", totalPageNum);
			request.setAttribute("pageSize", pageSize);
			request.setAttribute("totalSize", totalSize);
		
			} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "comprehensivePrint";
	}
	
	/**
	 * Turns a value into text that can sit inside a quoted JavaScript string. A null value returns
	 * the four-letter text null.
	 */
	private static String escapeJsString(String value) {
		if (value == null) {
			return String.valueOf(value);
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// U+2028 and U+2029 are line terminators in JavaScript source, so they are escaped
			// along with control characters, quotes, backslash and the HTML-significant < > &.
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
					|| c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	
	

/*
 * A new instance is created each time the container hands one out, so one instance is not shared
 * between requests.
 */

	/**
	 * Builds the performance export for the given time range and streams it to the response. If
	 * either date is missing or empty, no rows are built, but a workbook with only the header row
	 * is still written.
	 */
	public void exportexcel()
    {
	    // Keeps at most two decimals and drops trailing zeros: 12.5 prints as "12.5" and 33.333 as
	    // "33.33".
	    DecimalFormat  df  =   new  DecimalFormat("#.##");
		String temSql="select C_UUID,C_TEMPLATE_NAME from MO_DOC_TEMPLATE";
		HashMap<String, String> map=new HashMap<String, String>();
    	String flowType=request.getParameter("flowType");
    	String type=request.getParameter("type");
    	String start=request.getParameter("startTime");//存在查询的起始时间
    	String end=request.getParameter("endTime");//存在查询的结束时间
    	StringBuffer sql=new StringBuffer();
    	StringBuffer sql_size=new StringBuffer();
    	List<ExportCompreExcel> export=new ArrayList<ExportCompreExcel>();
    	if(start!=null&&!start.isEmpty()&&end!=null&&!end.isEmpty()){
		DataService dataService = (DataService)MFormContext.getService("DataService");
        List tempLateList=dataService.querySqlList(temSql,null,null);
        for(int i=0;i<tempLateList.size();i++){
        	 Object[] tem=(Object[])tempLateList.get(i);
        	 // Maps template UUID to template name. If a UUID appears twice, the later row wins.
        	 map.put(tem[0].toString(), tem[1].toString());
        }

        new SimpleDateFormat("yyyyMMddHHmmss");
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
 
        // Both dates arrive as "yyyy-MM-dd". Appending midnight lets Timestamp.valueOf parse them,
        // and any other format throws IllegalArgumentException. The queries compare with > and <,
        // so processes started on the end day itself are never counted.
        start+=" 00:00:00";
        end+=" 00:00:00";
        Timestamp startTime=Timestamp.valueOf(start);
	    Timestamp endTime=Timestamp.valueOf(end);
    	 //点击导出生成Excel
	   if("0".equals(type)){//导出的是综合分析topN
		       // Gives one row per C_PLATE_ID, busiest first. Columns: 0 title, 1 count, 2 plate
		       // id, 3 average work duration, 4 average overdue duration. flowType "0" selects
		       // C_TYPE '3'; any other value, including null, selects '1'.
		       sql.append("select C_TITLE,COUNT(1),C_PLATE_ID,AVG(C_WORK_DURATION),AVG(C_OVER_DURATION) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
               //判断是流程还是规章
               if("0".equals(flowType)){
               //规章
         	   sql.append("C_TYPE='3' ");
               }else{
               //流程	
         	   sql.append("C_TYPE='1' ");
               }
               sql.append("AND STARTED_DATE> ? AND STARTED_DATE < ?  group by C_PLATE_ID order by COUNT(1) desc");
               sql_size.append("select C_TITLE,COUNT(1),C_PLATE_ID,AVG(C_WORK_DURATION),AVG(C_OVER_DURATION) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
               if("0".equals(flowType)){
                       //规章
            	   sql_size.append("C_TYPE='3' ");
               }else{
                       //流程	
            	   sql_size.append("C_TYPE='1' ");
               }
               sql_size.append("AND STARTED_DATE> ? AND STARTED_DATE < ?  group by C_PLATE_ID ");
               // The export has no paging: every grouped row in the range becomes one sheet row.
               List data=dataService.querySqlList(sql.toString(),new Object[]{startTime,endTime},null);
               
       		StringBuffer sql_1=new StringBuffer();//用于平均运行时长，超时时长
    		StringBuffer sql_2=new StringBuffer();//用于超时次数
       		sql_1.append("select avg(DATEDIFF(COMPLETED_DATE,STARTED_DATE)),avg(DATEDIFF(COMPLETED_DATE,EXPIRED_DATE)) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
            sql_2.append("select count(*) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			   if("0".equals(flowType)){
				   //规章
				   sql_1.append("C_TYPE='3' ");
				   sql_2.append("C_TYPE='3' ");
			   }else{
				   //流程	
				   sql_1.append("C_TYPE='1' ");
				   sql_2.append("C_TYPE='1' ");
			   }
				   sql_1.append("AND C_PLATE_ID=?  AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				   // Overdue here means C_COMPLETED_TIME later than a non-null
				   // PROCESS_EXPIRE_TIME, the same test comprehensive uses for its grid.
				   sql_2.append("AND C_PLATE_ID=?  AND C_COMPLETED_TIME>PROCESS_EXPIRE_TIME AND (PROCESS_EXPIRE_TIME IS NOT NULL) AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
                   StringBuffer sql_3=new StringBuffer();//用来获取基准时长
                   sql_3.append("select C_DATE_TYPE,C_DATE_VALUE from mo_doc_template where C_UUID=?");
       		       for(int i=0;i<data.size();i++){
                       Object[] objects=(Object[]) data.get(i);
                       ExportCompreExcel compreExcel=new ExportCompreExcel();
                       // Counts overdue processes for this plate. The bind order plate, start, end
                       // must match the placeholder order of sql_2.
                       Object value_2=dataService.querySqlValue(sql_2.toString(),new Object[]{objects[2],startTime,endTime},null);
                       // Reads the reference duration for the template. Column 0 is the unit code
                       // (1 hours, 2 days, 3 months) and column 1 is the amount. A code that is
                       // not an integer throws NumberFormatException.
                       Object[] dateRefe=(Object[])dataService.querySqlValue(sql_3.toString(),new Object[]{objects[2]},null);//获取基准时长
                       // Null when the plate id has no template in the name map.
                       compreExcel.setTemplateName(map.get(objects[2]));//该模板的名称
                       compreExcel.setCallCount(objects[1].toString());
                       // The reference-time cell stays unset when the unit code is missing, empty
                       // or not 1, 2 or 3.
                       if(dateRefe!=null&&dateRefe[0]!=null&&!dateRefe[0].equals("")){
                       //先获取基准时间,判断是小时还是天数
                       if(Integer.parseInt(dateRefe[0].toString())==1){
                    	   if(dateRefe[1]!=null){
                    		  // Trims a whole-number amount for display: "8.00" becomes "8", while
                    		  // "8.50" is left as is.
                    		  dateRefe[1]= ((dateRefe[1].toString()).endsWith(".00"))?dateRefe[1].toString().substring(0,dateRefe[1].toString().length()-3):dateRefe[1];
                        	   compreExcel.setReferenceTime(dateRefe[1]+"小时");   

                    	   }
                       }else if(Integer.parseInt(dateRefe[0].toString())==2){
                    	   if(dateRefe[1]!=null){
                    		   dateRefe[1]= ((dateRefe[1].toString()).endsWith(".00"))?dateRefe[1].toString().substring(0,dateRefe[1].toString().length()-3):dateRefe[1];
                        	   compreExcel.setReferenceTime(dateRefe[1]+"天");                    		   
                    	   }

                       }else if(Integer.parseInt(dateRefe[0].toString())==3){
                    	   if(dateRefe[1]!=null){
                    		   dateRefe[1]= ((dateRefe[1].toString()).endsWith(".00"))?dateRefe[1].toString().substring(0,dateRefe[1].toString().length()-3):dateRefe[1];
                        	   compreExcel.setReferenceTime(dateRefe[1]+"月");
                    	   }                    		   
                       }
                       }

                       // Skips a null or "0" average, which also keeps the efficiency division
                       // below from dividing by zero.
                       if((objects[3])!=null&&(!"0".equals(objects[3].toString()))){//四舍五入取整
                		   // Rounds to the nearest whole number before formatting: 3600.6 becomes
                		   // "3601".
                		   compreExcel.setRaverageRunLength(dateSub(String.valueOf(Math.round(Double.parseDouble(objects[3].toString())))));//设置平均运行时长
                    	   }
                       //设置运行效率，对于天，小时和月的效率计算不同(基准秒/秒）
                      if((objects[3])!=null&&(!"0".equals(objects[3].toString()))&&dateRefe!=null&&dateRefe[0]!=null&&!dateRefe[0].equals("")){
                      if(dateRefe!=null&&dateRefe[0]!=null&&Integer.parseInt(dateRefe[0].toString())==1){
                    	  if(dateRefe[1]!=null){
                    		  // Efficiency is reference seconds over average seconds. A 2-hour
                    		  // reference (7200 s) against a 3600 s average gives 2.0, so values
                    		  // above 1 mean faster than the reference.
                    		  double base_time=(Double.parseDouble(dateRefe[1].toString())*60*60)/Double.parseDouble((objects[3]).toString());
                    		   compreExcel.setAverageEfficiency(base_time);
                    	   }
                      }else if(dateRefe!=null&&dateRefe[0]!=null&&Integer.parseInt(dateRefe[0].toString())==2){
                    	  if(dateRefe[1]!=null){
                    		   // One day is counted as 86400 seconds.
                    		   double base_time=(Double.parseDouble(dateRefe[1].toString())*24*60*60)/Double.parseDouble((objects[3]).toString());
                    		   compreExcel.setAverageEfficiency(base_time);
                    	   }
                      }else if(dateRefe!=null&&dateRefe[0]!=null&&Integer.parseInt(dateRefe[0].toString())==3){//待定计算方式
                    	  if(dateRefe[1]!=null){
                    		   double base_time=(Double.parseDouble(dateRefe[1].toString())*30*24*60*60)/Double.parseDouble((objects[3]).toString());
                    		   compreExcel.setAverageEfficiency(base_time);
                    	   }
                      }
                   }   
                       compreExcel.setTimeOut(value_2.toString());
               		   // Overdue count as a percentage of calls: 3 overdue out of 40 calls gives
               		   // "7.5%".
               		   compreExcel.setOvertimeRate(df.format((Double.parseDouble(value_2.toString())/Double.parseDouble(objects[1].toString()))*100)+"%");
               		   if(objects[4]!=null){
                		   // A null average overdue duration is shown as "-".
                		   compreExcel.setAverageTimelong(dateSub(String.valueOf(Math.round(Double.parseDouble(objects[4].toString())))));//小数点后四舍五入
                    	   }else{
                    		   compreExcel.setAverageTimelong("-"); 
                    	   }               		   
                        export.add(compreExcel);
				}
    		   
	   }else{//导出的是models分析
           // This branch handles every type other than "0", including a missing one, and reports a
           // single row for the template given by templetId.
           String  templetId=request.getParameter("templetId");	   
               sql.append("select C_TITLE,COUNT(1),C_PLATE_ID,AVG(C_WORK_DURATION),AVG(C_OVER_DURATION) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
               //判断是流程还是规章
               if("0".equals(flowType)){
               //规章
         	   sql.append("C_TYPE='3' ");
               }else{
               //流程	
         	   sql.append("C_TYPE='1' ");
               }
               sql.append("AND C_PLATE_ID IN (select C_UUID from mo_doc_template where C_PARENT_UUID=?)  AND STARTED_DATE> ? AND STARTED_DATE < ? group by PROCESS_DEF_ID");
               // Only one row is read, with the same column layout as the top-N query. The
               // template id is bound to the parent-UUID subquery.
               Object[] o=(Object[]) dataService.querySqlValue(sql.toString(),new Object[]{templetId,startTime,endTime},null);
               
       		StringBuffer sql_1=new StringBuffer();//用于平均运行时长，超时时长
    		StringBuffer sql_2=new StringBuffer();//用于超时次数
       		sql_1.append("select avg(DATEDIFF(COMPLETED_DATE,STARTED_DATE)),avg(DATEDIFF(COMPLETED_DATE,EXPIRED_DATE)) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
            sql_2.append("select count(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			   if("0".equals(flowType)){
				   //规章
				   sql_1.append("C_TYPE='3' ");
				   sql_2.append("C_TYPE='3' ");
			   }else{
				   //流程	
				   sql_1.append("C_TYPE='1' ");
				   sql_2.append("C_TYPE='1' ");
			   }
				   sql_1.append("AND PROCESS_DEF_ID=?  AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				   // Here a process counts as overdue when COMPLETED_DATE is after EXPIRED_DATE,
				   // and templetId is bound to PROCESS_DEF_ID.
				   sql_2.append("AND PROCESS_DEF_ID=?  AND COMPLETED_DATE>EXPIRED_DATE AND STARTED_DATE> ? AND STARTED_DATE < ? ");
                   StringBuffer sql_3=new StringBuffer();//用来获取基准时长
                   sql_3.append("select C_DATE_TYPE,C_DATE_VALUE from mo_doc_template where C_UUID=?");
                   //此处从起始时间到结束时间的平均运行时长
                   Object[] value_1=(Object[])dataService.querySqlValue(sql_1.toString(),new Object[]{templetId,startTime,endTime},null);
                   Object value_2=dataService.querySqlValue(sql_2.toString(),new Object[]{templetId,startTime,endTime},null);//超时次数
                   Object[] dateRefe=(Object[])dataService.querySqlValue(sql_3.toString(),new Object[]{templetId},null);//获取基准时长
                    // Nothing is added when the grouped query finds no row, so the sheet holds
                    // only the header row.
                    if(o != null){
                    	ExportCompreExcel compreExcel=new ExportCompreExcel();
                    	compreExcel.setTemplateName(map.get(templetId));//该模板的名称
                    	if(o!=null){
                    		compreExcel.setCallCount(o[1].toString());//调用次数
                    	}
                    	if(dateRefe!=null&&!dateRefe[0].equals("")){
                        //先获取基准时间,判断是小时还是天数
                        if(Integer.parseInt(dateRefe[0].toString())==1){
                        	if(dateRefe[1]!=null){
                        	   compreExcel.setReferenceTime(dateRefe[1]+"小时");                          		
                        	}
                        }else if(Integer.parseInt(dateRefe[0].toString())==2){
                        	if(dateRefe[1]!=null){
                        	compreExcel.setReferenceTime(dateRefe[1]+"天");
                        	}
                        }else if(Integer.parseInt(dateRefe[0].toString())==3){
                        	if(dateRefe[1]!=null){
                        	compreExcel.setReferenceTime(dateRefe[1]+"月");
                        	}
                        }
                        }
                    	// Written as the raw query value, without the rounding and dateSub
                    	// formatting used in the top-N branch.
                    	if(o[3]!=null){
                    		compreExcel.setRaverageRunLength(o[3].toString());
                    	}
                    	//运行效率
                    	if(dateRefe!=null&&!dateRefe[0].equals("")){
                            if(Integer.parseInt(dateRefe[0].toString())==1){
                            	if(dateRefe[1]!=null){ 
                            		compreExcel.setAverageEfficiency(123.0);
                            	}
                            }else if(Integer.parseInt(dateRefe[0].toString())==2){
                            	if(dateRefe[1]!=null){
                            		compreExcel.setAverageEfficiency(123.0);
                            	}
                            }else if(Integer.parseInt(dateRefe[0].toString())==3){
                              		compreExcel.setAverageEfficiency(123.0);
                            }
                    	}
                    	if(value_2!=null){
                    		compreExcel.setTimeOut(value_2.toString());
                    	}
                    	if(o!=null){
                    		// The rate is the overdue count over the call count, formatted with
                    		// #.##: 1 of 3 gives "33.33%".
                    		compreExcel.setOvertimeRate(df.format(Double.parseDouble(value_2.toString())/Double.parseDouble(o[1].toString())*100)+"%");
                    	}
                    	//平均超时时长
                    	if(o[4]!=null){
                    		compreExcel.setAverageTimelong(dateSub(String.valueOf(Math.round(Double.parseDouble(o[4].toString())))));//小数点后四舍五入
                    	}else{
                    		compreExcel.setAverageTimelong("-");
                    	}
                    	export.add(compreExcel);
                    }
		   }
	   }
       // Insertion order fixes the column order of the sheet. Keys match the ExportCompreExcel
       // properties set above, and values are the header captions.
       Map<String, String> titleMap = new LinkedHashMap<String, String>();
       titleMap.put("templateName", "模板流程");
       titleMap.put("callCount", "调用次数");
       titleMap.put("referenceTime", "基准时长");
       titleMap.put("raverageRunLength", "平均运行时长");
       titleMap.put("averageEfficiency", "运行效率");
       titleMap.put("timeOut", "超时次数");
       titleMap.put("overtimeRate", "超时率");
       titleMap.put("averageTimelong", "平均超时时长");
       // The same sheet name is used for both export modes.
       String sheetName = "综合分析";
       ExportExcel ex=new ExportExcel();
       ex.excelExport(export, titleMap, sheetName,response);
    }


	/**
	 * 综合分析导出
	 */
	public void exportSynergetic() {
	    // This builds the same kind of rows as exportexcel, but reads startTime and endTime as
	    // yyyyMM months and writes back a file identifier instead of the workbook itself.
	    DecimalFormat df = new DecimalFormat("#.##");
		String temSql = "select C_UUID,C_TEMPLATE_NAME from MO_DOC_TEMPLATE";
		HashMap<String, String> map = new HashMap<String, String>();
		String flowType = request.getParameter("flowType");
		String type = request.getParameter("type");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		StringBuffer sql = new StringBuffer();
		StringBuffer sql_size = new StringBuffer();
		List<ExportCompreExcel> export = new ArrayList<ExportCompreExcel>();
		if (!start.isEmpty() && (end != null) && !end.isEmpty()) {
			DataService dataService = (DataService) MFormContext.getService("DataService");
			List templateList = dataService.querySqlList(temSql, null, null);
			for (int i = 0; i < templateList.size(); i++) {
				Object[] tem = (Object[]) templateList.get(i);
				map.put(tem[0].toString(), tem[1].toString());
			}
			
			SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				// The month widening matches the chart actions: the start month's first second
				// through 23:59:00 on the last day of the end month.
				start = sdf.format(sdfp.parse(start.concat("01000000")));
				// the end month runs up to the last minute of that month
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
			// 按类型
			if ("0".equals(type)) {
				Object params[] = new Object[2];
				params[0] = startTime;
				params[1] = endTime;
				sql.append("select C_TITLE,COUNT(1),C_PLATE_ID,AVG(C_WORK_DURATION),AVG(C_OVER_DURATION) from "
						+ " wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if ("0".equals(flowType)) {
					sql.append("C_TYPE='3' ");
				} else {
					sql.append("C_TYPE='1' ");
				}
				sql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? "
						+ " group by C_PLATE_ID order by COUNT(1) desc");
				sql_size.append("select C_TITLE,COUNT(1),C_PLATE_ID,AVG(C_WORK_DURATION),AVG(C_OVER_DURATION) from  "
						+ "wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if ("0".equals(flowType)) {
					sql_size.append("C_TYPE='3' ");
				} else {
					sql_size.append("C_TYPE='1' ");
				}
				sql_size.append("AND STARTED_DATE> ? AND STARTED_DATE < ? "
						+ " group by C_PLATE_ID ");
				// data is not paged, so every grouped row becomes one export row, busiest plate
				// first.
				List data = dataService.querySqlList(sql.toString(), params, null);
				StringBuffer sql_1 = new StringBuffer();
				StringBuffer sql_2 = new StringBuffer();
				sql_1.append("select avg(DATEDIFF(COMPLETED_DATE,STARTED_DATE)),avg(DATEDIFF(COMPLETED_DATE,EXPIRED_DATE)) from "
						+ " wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if ("0".equals(flowType)) {
					sql_1.append("C_TYPE='3' ");
				} else {
					sql_1.append("C_TYPE='1' ");
				}
				sql_1.append("AND C_PLATE_ID=? "
						+ " AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				sql_2.append("select count(*) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if ("0".equals(flowType)) {
					sql_2.append("C_TYPE='3' ");
				} else {
					sql_2.append("C_TYPE='1' ");
				}
				sql_2.append("AND C_PLATE_ID=? "
						+ " AND C_COMPLETED_TIME>PROCESS_EXPIRE_TIME AND (PROCESS_EXPIRE_TIME IS NOT NULL) "
						+ "AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
				StringBuffer sql_3 = new StringBuffer();
				sql_3.append("select C_DATE_TYPE,C_DATE_VALUE from "
						+ "mo_doc_template where C_UUID=?");
				for (int i = 0; i < data.size(); i++) {
					Object[] objects = (Object[]) data.get(i);
					ExportCompreExcel compreExcel = new ExportCompreExcel();
					Object params_2[] = new Object[3];
					params_2[0] = objects[2];
					params_2[1] = startTime;
					params_2[2] = endTime;
					Object templetId [] = new Object[1];
					templetId [0] = objects[2];
					Object value_2 = dataService.querySqlValue(sql_2.toString(), params_2, null);
					Object[] dateRefe = (Object[]) dataService.querySqlValue(sql_3.toString(), templetId, null);
					compreExcel.setTemplateName(map.get(objects[2]));
					compreExcel.setCallCount(objects[1].toString());
					if ((dateRefe != null) &&(dateRefe[0] != null) && !dateRefe[0].equals("")) {
						if (Integer.parseInt(dateRefe[0].toString()) == 1) {
							if (dateRefe[1] != null) {
								dateRefe[1] = dateRefe[1].toString().endsWith(".00") ? dateRefe[1].toString().substring(0,dateRefe[1].toString().length() - 3) 
										: dateRefe[1];
								compreExcel.setReferenceTime(dateRefe[1] + "小时");
							}
						} else if ((dateRefe != null) && Integer.parseInt(dateRefe[0].toString()) == 2) {
							if (dateRefe[1] != null) {
								dateRefe[1] = dateRefe[1].toString().endsWith(".00") ? dateRefe[1].toString().substring(0,dateRefe[1].toString().length() - 3) 
										: dateRefe[1];
								compreExcel.setReferenceTime(dateRefe[1] + "天");
							}
						} else if ((dateRefe != null) && Integer.parseInt(dateRefe[0].toString()) == 3) {
							if (dateRefe[1] != null) {
								dateRefe[1] = dateRefe[1].toString().endsWith(".00") ? dateRefe[1].toString().substring(0,dateRefe[1].toString().length() - 3) 
										: dateRefe[1];
								compreExcel.setReferenceTime(dateRefe[1] + "月");
							}
						}
					}
					if ((objects[3] != null) && (!"0".equals(objects[3].toString()))) {
						// The average is rounded to whole minutes before dateSub, as in
						// exportexcel.
						compreExcel.setRaverageRunLength(dateSub(Math.round(Double.parseDouble(objects[3].toString()))+""));
					}
					if (objects[3] != null && (!"0".equals(objects[3].toString()))
							&& dateRefe != null && dateRefe[0] != null && !dateRefe[0].equals("")) {
						if (dateRefe != null && dateRefe[0] != null
								&& Integer.parseInt(dateRefe[0].toString()) == 1) {
							if (dateRefe[1] != null) {
								// Efficiency is the reference time in seconds over the average
								// duration: a 1-hour reference against an average of 1800 gives
								// 2.0.
								compreExcel.setAverageEfficiency((Double.parseDouble(dateRefe[1]
										.toString()) * 60 * 60) / Double.parseDouble(objects[3]
										.toString()));
							}
						} else if (dateRefe != null && dateRefe[0] != null
								&& Integer.parseInt(dateRefe[0].toString()) == 2) {
							if (dateRefe[1] != null) {
								compreExcel.setAverageEfficiency(Double.parseDouble(dateRefe[1]
										.toString())*24*60*60 / Double.parseDouble(objects[3]
										.toString()));
							}
						} else if (dateRefe != null && dateRefe[0] != null
								&& Integer.parseInt(dateRefe[0].toString()) == 3) {
							if (dateRefe[1] != null) {
								compreExcel.setAverageEfficiency(Double.parseDouble(dateRefe[1]
										.toString())*30*24*60*60 / Double.parseDouble(objects[3]
										.toString()));
							}
						}
					}
					compreExcel.setTimeOut(value_2.toString());
					compreExcel
							.setOvertimeRate(df.format(((Double.parseDouble(value_2.toString()) / Double
									.parseDouble(objects[1].toString())) * 100))+ "%");
					if(objects[4] != null){
						compreExcel.setAverageTimelong(dateSub(Math.round(Double.parseDouble(objects[4].toString()))+""));
					}else{
						compreExcel.setAverageTimelong("-");
					}
					export.add(compreExcel);
				}
			} else {
				String templetId = request.getParameter("templetId");
				Object params[] = new Object[3];
				params[0] = templetId;
				params[1] = startTime;
				params[2] = endTime;
				sql.append("select C_TITLE,COUNT(1),C_PLATE_ID,AVG(C_WORK_DURATION),AVG(C_OVER_DURATION) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if ("0".equals(flowType)) {
					sql.append("C_TYPE='3' ");
				} else {
					sql.append("C_TYPE='1' ");
				}
				sql.append("AND C_PLATE_ID IN (select C_UUID from mo_doc_template where C_PARENT_UUID=?) " + " AND STARTED_DATE> ? AND STARTED_DATE < ? group by PROCESS_DEF_ID") ;
				Object[] o = (Object[]) dataService.querySqlValue(sql.toString(), params, null);
				StringBuffer sql_1 = new StringBuffer();
				StringBuffer sql_2 = new StringBuffer();
				sql_1.append("select avg(DATEDIFF(COMPLETED_DATE,STARTED_DATE)),avg(DATEDIFF(COMPLETED_DATE,EXPIRED_DATE)) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if ("0".equals(flowType)) {
					sql_1.append("C_TYPE='3' ");
				} else {
					sql_1.append("C_TYPE='1' ");
				}
				sql_1.append("AND PROCESS_DEF_ID=? " + " AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				sql_2.append("select count(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if ("0".equals(flowType)) {
					sql_2.append("C_TYPE='3' ");
				} else {
					sql_2.append("C_TYPE='1' ");
				}
				sql_2.append("AND PROCESS_DEF_ID=? "
						+ " AND COMPLETED_DATE>EXPIRED_DATE AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				StringBuffer sql_3 = new StringBuffer();
				sql_3.append("select C_DATE_TYPE,C_DATE_VALUE from mo_doc_template where C_UUID=?");
				Object[] value_1 = (Object[]) dataService.querySqlValue(sql_1.toString(), params, null);
				Object value_2 = dataService.querySqlValue(sql_2.toString(), params, null);
				Object[] templetIds = new Object[1] ;
				templetIds[0] = templetId ;
				Object[] dateRefe = (Object[]) dataService.querySqlValue(sql_3.toString(), templetIds, null);
				if (o != null) {
					ExportCompreExcel compreExcel = new ExportCompreExcel();
					compreExcel.setTemplateName(map.get(templetId));
					if(o != null){
						compreExcel.setCallCount(o[1].toString());
					}
					if ((dateRefe != null) && !dateRefe[0].equals("")) {
						if (Integer.parseInt(dateRefe[0].toString()) == 1) {
							if (dateRefe[1] != null) {
								compreExcel.setReferenceTime(dateRefe[1] + "小时");
							}
						} else if ((dateRefe != null) && Integer.parseInt(dateRefe[0].toString()) == 2) {
							if (dateRefe[1] != null) {
								compreExcel.setReferenceTime(dateRefe[1] + "天");
							}
						} else if ((dateRefe != null) && Integer.parseInt(dateRefe[0].toString()) == 3) {
							if (dateRefe[1] != null) {
								compreExcel.setReferenceTime(dateRefe[1] + "月");
							}
						}
					}
					if (o[3] != null) {
						compreExcel.setRaverageRunLength(o[3].toString());
					}
					if ((dateRefe != null) && !dateRefe[0].equals("")) {
						if ((dateRefe != null)
								&& Integer.parseInt(dateRefe[0].toString()) == 1) {
							if (dateRefe[1] != null) {
								compreExcel.setAverageEfficiency((double) (123));
							}
						} else if ((dateRefe != null)
								&& Integer.parseInt(dateRefe[0].toString()) == 2) {
							if (dateRefe[1] != null) {
								compreExcel.setAverageEfficiency((double) (123));
							}
						} else if ((dateRefe != null)
								&& Integer.parseInt(dateRefe[0].toString()) == 3) {
							compreExcel.setAverageEfficiency((double) (123));
						}
					}
					if (value_2 != null &&  value_2.equals(0)) {
						compreExcel.setTimeOut(value_2.toString());
					}

					if (o != null) {
						compreExcel.setOvertimeRate(df.format(
										(Double.parseDouble(value_2.toString()) / Double
												.parseDouble(o[1]
														.toString()))) + "%");
					}
					if(o[4] != null){
						compreExcel.setAverageTimelong(dateSub(Math.round(Double.parseDouble(o[4].toString()))+""));
					}else{
						compreExcel.setAverageTimelong("-");
					}
					export.add(compreExcel);
				}
			}
			
		}
		
		Map<String, String> titleMap = new LinkedHashMap<String, String>();
		titleMap.put("templateName", "模板流程");
		titleMap.put("callCount", "调用次数");
		titleMap.put("referenceTime", "基准时长");
		titleMap.put("raverageRunLength", "平均运行时长");
		titleMap.put("averageEfficiency", "运行效率");
		titleMap.put("timeOut","超时次数");
		titleMap.put("overtimeRate", "超时率");
		titleMap.put("averageTimelong", "平均超时时长");
		String sheetName = "综合分析";
		ExportExcel ex = new ExportExcel();
		// The identifier returned by ExportExcel.exportSynergetic is written to the response as
		// plain text. Concatenating it with "" writes a null result as the text null.
		String fileUuid = ex.exportSynergetic(export, titleMap, sheetName, response);
		
		try {
			PrintWriter out = response.getWriter();
			out.write(fileUuid+"");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * 根据fileUuid获取fileInfo
	 */
	public void getFileInfoByUuid() {
		// Loads a stored file record by its UUID, returns its type, name, size and uuid as a
		// one-element JSON array, and saves mFlowBizId onto the record.
		response.setContentType("text/html");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String fileUuid = request.getParameter("fileUuid");
		String mFlowBizId = request.getParameter("mFlowBizId");
		
		DataObject obj = dataService.load("office.common.attach.FileBO", fileUuid);
		String fiType = obj.getString("fileType");
		String fileSize = obj.getString("fileSize");
		String uuid = obj.getString("uuid");
		String fiName = obj.getString("fileName");
		
		// net.sf.json turns the map into a JSON object. A HashMap keeps no key order, so the four
		// keys may appear in any order.
		JSONArray array = new JSONArray();
		Map map = new HashMap();
		map.put("fileType",fiType);
		map.put("fileName",fiName);
		map.put("fileSize",fileSize);
		map.put("uuid",uuid);
		array.add(map);
		
		// The record is updated with mFlowBizId and saved before the response is written.
		obj.setString("mFlowBizId", mFlowBizId);
		dataService.saveOrUpdate(obj);
		
		try {
			PrintWriter out = response.getWriter();
			out.write(array +"");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


/*
 * Prototype scope gives each lookup of this controller its own instance.
 */
	
	
	/**
	 * 综合图表(流程运行情况)
	 * 
	 * @return 视图名称 comprehensiveChart
	 */
	public String chartComprehensive() {
		String flowType = request.getParameter("flowType");
		String type = request.getParameter("type");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		
		// The four series share one x-axis. series_1 is reference seconds over the average
		// DATEDIFF, series_2 is overdue count over started count, series_3 is the started count
		// and series_4 is the overdue count.
		StringBuilder legend = new StringBuilder();
		StringBuilder xAxis = new StringBuilder();
		StringBuilder series_1 = new StringBuilder();
		StringBuilder series_2 = new StringBuilder();
		StringBuilder series_3 = new StringBuilder();
		StringBuilder series_4 = new StringBuilder();
		StringBuffer sql = new StringBuffer();
		series_1.append("[");
		series_2.append("[");
		series_3.append("[");
		series_4.append("[");
		xAxis.append("[");
		// Without both bounds, every series stays an empty array "[]" and the chart renders empty.
		if (start == null || start.isEmpty() || end == null || end.isEmpty()) {
			// 未指定时间范围时输出空图表
		} else {
			List listData = new ArrayList();
			// 引入数据库服务接口，通过sql获取数据
			DataService dataService = 
			(DataService) MFormContext.getService("DataService");
			// Both formatters are created per call because SimpleDateFormat is not thread-safe.
			SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				// The start parameter is a year-month (yyyyMM); appending "01000000" makes it
				// midnight on the first day of that month before it is reformatted for
				// Timestamp.valueOf.
				start = sdf.format(sdfp.parse(start.concat("01000000")));
				Calendar calender = Calendar.getInstance();
				// The end month is expanded the same way, then moved forward one month and back
				// one minute, so the end becomes 23:59:00 on the last day of that month.
				calender.setTime(sdfp.parse(end.concat("01000000")));
				calender.add(Calendar.MONTH, 1);
				calender.add(Calendar.MINUTE, -1);
				end = sdf.format(calender.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// If parsing failed above, start and end still hold the raw parameters, and
			// Timestamp.valueOf throws IllegalArgumentException on them.
			Timestamp startTime = Timestamp.valueOf(start);
			Timestamp endTime = Timestamp.valueOf(end);
			// Type "0" charts every process definition that has instances in the range. Any other
			// value charts only the one definition named by templetId.
			if ("0".equals(type)) {
				Object[] params = new Object[2];
				params[0] = startTime;
				params[1] = endTime;
				sql.append("select C_TITLE,COUNT(1),PROCESS_DEF_ID,C_PLATE_ID from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				// flowType "0" selects C_TYPE '3'. Any other value, including a missing one,
				// selects '1'.
				if ("0".equals(flowType)) {
					sql.append("C_TYPE='3' ");
				} else {
					sql.append("C_TYPE='1' ");
				}
				// Both time bounds are exclusive.
				sql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? group by PROCESS_DEF_ID");
				// Each grouped row then drives three single-row queries, bound to its process
				// definition or plate id.
				listData = dataService.querySqlList(sql.toString(), params, null);
				StringBuffer sql_1 = new StringBuffer();
				StringBuffer sql_2 = new StringBuffer();
				// The first column of value_1 is the average DATEDIFF from start to completion for
				// the definition, and it is the divisor in series_1.
				sql_1.append("select avg(DATEDIFF(COMPLETED_DATE,STARTED_DATE)),avg(DATEDIFF(COMPLETED_DATE,EXPIRED_DATE)) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if ("0".equals(flowType)) {
					sql_1.append("C_TYPE='3' ");
				} else {
					sql_1.append("C_TYPE='1' ");
				}
				sql_1.append("AND PROCESS_DEF_ID=?  AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				sql_2.append("select count(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if ("0".equals(flowType)) {
					sql_2.append("C_TYPE='3' ");
				} else {
					sql_2.append("C_TYPE='1' ");
				}
				// Overdue here means COMPLETED_DATE later than EXPIRED_DATE, counted per process
				// definition within the range.
				sql_2.append("AND PROCESS_DEF_ID=?  AND COMPLETED_DATE>EXPIRED_DATE AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				StringBuffer sql_3 = new StringBuffer();
				sql_3.append( "select C_DATE_TYPE,C_DATE_VALUE from mo_doc_template where C_UUID=?");
				for (int i = 0; i < listData.size(); i++) {
					Object[] objects = (Object[]) listData.get(i);
					Object[] params_2 = new Object[3];
					// The row columns are title, started count, process definition id and plate
					// id. The plate id is used below as the template key.
					params_2[0] = objects[2];
					params_2[1] = startTime;
					params_2[2] = endTime;
					Object[] templetId = new Object[]{objects[3]};
					Object [] value_1 = (Object[]) dataService.querySqlValue(sql_1.toString(),
							params_2, null);// 流转时间(平均)
					Object value_2 = dataService.querySqlValue(sql_2.toString(),
							params_2, null);// 超时次数
					Object[] dateRefe = (Object[])dataService.querySqlValue(sql_3.toString(),
							templetId,null);// 模板流程期限类型
					// Every entry except the last ends with a comma, so each series closes as a
					// valid array literal such as ['a','b'].
					if (i != listData.size() - 1) {
						xAxis.append("'");
						xAxis.append((objects[0]));
						xAxis.append("',");
						series_1.append("'");
						// The numerator is the template's time limit in seconds: type 1 counts
						// hours (×3600), type 2 days (×86400) and type 3 30-day months (×2592000).
						// For a 2-day limit and an average of 4, the value is 172800 / 4 = 43200.
						// Any other type leaves an empty quoted entry.
						if (Integer.parseInt(dateRefe[0].toString()) == 1) {
							if (dateRefe[1]!=null) {
								series_1.append(
							Integer.parseInt(dateRefe[1].toString()) * 60 * 60
							/ Double.parseDouble(value_1[0].toString())); 
							} else {
							// A template with a unit code but no amount plots 0 for efficiency.
							series_1.append(0);}
						} else if (Integer.parseInt(dateRefe[0].toString()) == 2) {
							if (dateRefe[1] != null) {
								series_1.append(Integer.parseInt(dateRefe[1].toString()) * 24 * 60
										* 60
										/ Double.parseDouble(value_1[0].toString())); 
							} else {series_1.append(0);}
						} else if(Integer.parseInt(dateRefe[0].toString()) == 3){
							if (dateRefe[1] != null) {
								series_1.append(Integer.parseInt(dateRefe[1].toString()) * 30 * 24 * 60
										* 60
										/ Double.parseDouble(value_1[0].toString())); 
							} else {series_1.append(0);}
						}
						series_1.append("',");
						series_2.append("'");
						// The overtime rate is the overdue count divided by the started count, for
						// example 3 / 12 = 0.25. Each grouped row counts at least one instance, so
						// the divisor is never zero here.
						series_2.append(Double.parseDouble((value_2.toString()))
								/ Double.parseDouble((objects[1].toString()))); // 超时率
						series_2.append("',");
						series_3.append("'");
						series_3.append(objects[1]); // 流转次数
						series_3.append("',");
						series_4.append("'");
						series_4.append(value_2); // 超时次数
						series_4.append("',");
					} else {
						xAxis.append("'");
						xAxis.append((objects[0]));
						xAxis.append("'");
						series_1.append("'");
						if (Integer.parseInt(dateRefe[0].toString()) == 1) {
							if (dateRefe[1] != null) {
								series_1.append(
							Integer.parseInt(dateRefe[1].toString()) * 60 * 60
							/ Double.parseDouble(value_1[0].toString()));
							} else {
							series_1.append(0);
							}
						} else if (Integer.parseInt(dateRefe[0].toString())==2) {
							if (dateRefe[1] != null) {
								series_1.append(Integer.parseInt(dateRefe[1].toString())*24*60*60
										/ Double.parseDouble(value_1[0].toString())); 
							} else {series_1.append(0);}
						} else if(Integer.parseInt(dateRefe[0].toString())==3){
							if (dateRefe[1] != null) {
								series_1.append(Integer.parseInt(dateRefe[1].toString())*30*24*60*60
										/ Double.parseDouble(value_1[0].toString()));
							} else {series_1.append(0);}
						}
						series_1.append("'");
						series_2.append("'");
						series_2.append(Double.parseDouble((value_2.toString()))
								/ Double.parseDouble((objects[1].toString()))); // 超时率
						series_2.append("'");
						series_3.append("'");
						series_3.append((objects[1])); // 流转次数
						series_3.append("'");
						series_4.append("'");
						series_4.append(value_2); // 超时次数
						series_4.append("'");
					}
				}

			} else {
				// In this branch templetId serves both as PROCESS_DEF_ID and as the template key.
				String templetId = request.getParameter("templetId");
				Object[] params = new Object[3];
				params[0] = templetId;
				params[1] = startTime;
				params[2] = endTime;
				sql.append("select PROCESS_NAME,COUNT(1),PROCESS_DEF_ID from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if ("0".equals(flowType)) {
					sql.append("C_TYPE='3' ");
				} else {
					sql.append("C_TYPE='1' ");
				}
				sql.append("AND PROCESS_DEF_ID=?  AND STARTED_DATE> ? AND STARTED_DATE < ? group by PROCESS_DEF_ID");
				// o holds PROCESS_NAME, the count and PROCESS_DEF_ID for the single definition.
				// Its name becomes the only x-axis label.
				Object[] o = (Object[]) dataService.querySqlValue(sql.toString(),
						params, null);
				StringBuffer sql_1 = new StringBuffer();
				StringBuffer sql_2 = new StringBuffer();
				StringBuffer sql_3 = new StringBuffer();
				sql_1.append("select avg(DATEDIFF(COMPLETED_DATE,STARTED_DATE)),avg(DATEDIFF(COMPLETED_DATE,EXPIRED_DATE)) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if ("0".equals(flowType)) {
					sql_1.append("C_TYPE='3' ");
				} else {
					sql_1.append("C_TYPE='1' ");
				}
				sql_1.append("AND PROCESS_DEF_ID=?  AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				sql_2.append("select count(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if ("0".equals(flowType)) {
					sql_2.append("C_TYPE='3' ");
				} else {
					sql_2.append("C_TYPE='1' ");
				}
				sql_2.append("AND PROCESS_DEF_ID=?  AND COMPLETED_DATE>EXPIRED_DATE AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				sql_3.append("select C_DATE_TYPE,C_DATE_VALUE from mo_doc_template where C_UUID=?");
				Object[] value_1 = (Object[])dataService.querySqlValue(sql_1.toString(),
						params, null);
				Object value_2 = dataService.querySqlValue(sql_2.toString(),
						params, null);
				Object[] dateRefe = (Object[])dataService.querySqlValue(sql_3.toString(),
						templetId,null);
				// Only one label and one value per series are written, since a single process
				// definition is charted.
				xAxis.append("'");
				xAxis.append( o[0]);
				xAxis.append("'");
				series_1.append("'");
				if (Integer.parseInt(dateRefe[0].toString())==1) {
					if (dateRefe[1] != null) {
						series_1.append(Integer.parseInt(dateRefe[1].toString())*60*60
								/ Double.parseDouble(value_1[0].toString()));}
					else {series_1.append(0);}
					}
				else if (Integer.parseInt(dateRefe[0].toString())==2) {
					if (dateRefe[1] != null) {
						series_1.append(Integer.parseInt(dateRefe[1].toString())*24*60*60
						/ Double.parseDouble(value_1[0].toString())); 
					} else {series_1.append(0);}
				}
				else if (Integer.parseInt(dateRefe[0].toString())==3) {
					if (dateRefe[1] != null) {
						series_1.append(Integer.parseInt(dateRefe[1].toString())*30*24*60*60
						/ Double.parseDouble(value_1[0].toString())); 
					} else {series_1.append(0);}
				}
				series_1.append("'");
				series_2.append("'");
				series_2.append( Double.parseDouble((value_2.toString()))
						/ Double.parseDouble((o[1].toString()))); // 超时率
				series_2.append("'");
				series_3.append("'");
				series_3.append((o[1])); // 流转次数
				series_3.append("'");
				series_4.append("'");
				series_4.append(value_2); // 超时次数
				series_4.append("'");
			}

		}
		// The legend order must match series_1 through series_4.
		legend.append("['运行效率','超时率','调用次数','超时次数']");
		xAxis.append("]");
		series_1.append("]");
		series_2.append("]");
		series_3.append("]");
		series_4.append("]");
		request.setAttribute("legend", legend);
		request.setAttribute("xAxis", xAxis);
		request.setAttribute("series_1", series_1); // 运行效率
		request.setAttribute("series_2", series_2); // 超时率
		request.setAttribute("series_3", series_3); // 调用次数
		request.setAttribute("series_4", series_4); // 超时次数
		return "comprehensiveChart";
	}


	/**
	 * Builds the flow statistics rows from several SQL queries and writes them
	 * back as an Ajax response or as request attributes.
	 */
	public String countFlow() {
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
		String pageSizeStr = request.getParameter(dataGridId
				+ "_brpageDataGrid001_dynamic_perpage_count");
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
		String depId = null;
		// unionId holds the department or user id that the starter condition binds, and it starts
		// as an empty string.
		String unionId = "";
		String flowType = request.getParameter("flowType");
		String type = request.getParameter("type");
		String statisType = request.getParameter("statisType");
		String start = request.getParameter("startTime"), end = request.getParameter("endTime");
		if (start!=null&&!start.equals("")) {
			start += " 00:00:00";
		}
		if (end!=null&&!end.equals("")) {
			end += " 00:00:00";
		}
		StringBuilder flowData = new StringBuilder();
		flowData.append("[");
		if (start != null && !start.isEmpty() && end!=null && !end.isEmpty()) {
			// statisType "0" reports by department using depId. Any other value reports by user
			// using userId.
			if ("0".equals(statisType)) {// 按部门统计
				depId = request.getParameter("depId");
				unionId = depId;
			} else {// 按个人统计
				String userId = request.getParameter("userId");
				unionId = userId;
			}
			// the starter condition is bound as the first parameter of every query when present
			boolean filterByStarter = !"0".equals(statisType) || (unionId != null && !"root".equals(unionId));
			// filterByStarter matches the SQL built below: the department condition is added only
			// for a non-null id other than "root", while the user condition is always added. With
			// statisType "0" and depId "root", params holds only the two times.
			DataService dataService = (DataService) MFormContext.getService("DataService");
			new SimpleDateFormat("yyyyMMddHHmmss");
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Timestamp startTime = Timestamp.valueOf(start);
			Timestamp endTime = Timestamp.valueOf(end);

			if ("0".equals(type)) {// 按流程模版统计
				StringBuffer listSql = new StringBuffer();
				// String.valueOf binds a null user id as the text null.
				Object[] params = filterByStarter ? new Object[] { String.valueOf(unionId), startTime, endTime }
						: new Object[] { startTime, endTime };
				// Rows are grouped by process name, definition, department name and publishing
				// department. Columns: 0 PROCESS_NAME, 1 row count, 2 PROCESS_DEF_ID, 3 DEP_NAME,
				// 4 C_PUB_DEP_ID.
				listSql.append("select PROCESS_NAME,COUNT(C_PUB_DEP_ID),PROCESS_DEF_ID,DEP_NAME,C_PUB_DEP_ID from  wf_ins_task,mo_flow_biz_info,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND C_PIID=PROCESS_INS_ID AND ");
				if ("0".equals(flowType)) {// 公文流程
					listSql.append(" C_TYPE='3' ");
				} else {// 工作流程
					listSql.append(" C_TYPE='1' ");
				}
				listSql.append(" AND (C_STATUS='2' OR C_STATUS='3') ");
				if ("0".equals(statisType)) {// 按部门统计
					if (unionId != null && !"root".equals(unionId)) {
						listSql.append(" AND C_STARTER_DEP_ID=? ");
					}
				} else {// 按个人统计
					listSql.append(" AND C_STARTER_ID=? ");
				}
				// Every statement in this branch leaves out the 'defaultFlow' definition and uses
				// exclusive C_START_TIME bounds.
				listSql.append(" AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,PROCESS_DEF_ID,DEP_NAME,C_PUB_DEP_ID ");
				List listData = dataService.querySqlList(listSql.toString(), params, null);

				// 已发
				StringBuffer issusedSql = new StringBuffer();
				// issused, overdue and backlog group by PROCESS_NAME and C_PUB_DEP_ID. The loop
				// below pairs their rows with listData by index.
				issusedSql
						.append("select SUM(case when(C_STATUS='3')then 1 else 0 end) from  wf_ins_task,mo_flow_biz_info,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND C_PIID=PROCESS_INS_ID  AND ");
				if ("0".equals(flowType)) {// 公文流程
					issusedSql.append("C_TYPE='3' ");
				} else {// 工作流程
					issusedSql.append("C_TYPE='1' ");
				}
				issusedSql.append(" AND (C_STATUS='2' OR C_STATUS='3') ");
				if ("0".equals(statisType)) {// 按部门统计
					if (unionId != null && !"root".equals(unionId)) {
						issusedSql.append(" AND  C_STARTER_DEP_ID=? ");
					}
				} else {// 按个人统计
					issusedSql.append(" AND  C_STARTER_ID=? ");
				}
				issusedSql.append(" AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ");
				List issused = dataService.querySqlList(issusedSql.toString(), params, null);

				// 逾期件
				StringBuffer overdueSql = new StringBuffer();
				StringBuffer overdueSumSql = new StringBuffer();
				if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties() .getDbType())) {
					overdueSql.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < sysdate AND (wf_ins_task.STATUS=1 OR wf_ins_task.STATUS=2))) then 1 else 0 end) from  mo_flow_biz_info,wf_ins_task,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND  wf_ins_task.PROCESS_INS_ID=C_PIID AND ");
				} else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					// The MySQL variant adds one minute to EXPIRED_DATE before comparing it with
					// LAST_MODIFIED_DATE, so a task modified within a minute after its deadline
					// does not count as overdue there, while the Oracle variant compares the raw
					// values.
					overdueSql.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND DATE_ADD(wf_ins_task.EXPIRED_DATE,INTERVAL 1 MINUTE) < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now() AND (wf_ins_task.STATUS=1 OR wf_ins_task.STATUS=2))) then 1 else 0 end) from  mo_flow_biz_info,wf_ins_task,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND  wf_ins_task.PROCESS_INS_ID=C_PIID AND ");
				}
				overdueSumSql
						.append("select EXPIRED_DATE, LAST_MODIFIED_DATE from  mo_flow_biz_info,wf_ins_task,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND wf_ins_task.PROCESS_INS_ID=C_PIID AND ");
				if ("0".equals(flowType)) {// 公文流程
					overdueSql.append(" C_TYPE='3' ");
					overdueSumSql.append(" C_TYPE='3' ");
				} else {// 工作流程
					overdueSql.append(" C_TYPE='1' ");
					overdueSumSql.append(" C_TYPE='1' ");
				}
				overdueSql.append(" AND (C_STATUS='2' OR C_STATUS='3') ");
				overdueSumSql.append(" AND (C_STATUS='2' OR C_STATUS='3') ");
				if ("0".equals(statisType)) {// 按部门统计
					if (unionId != null && !"root".equals(unionId)) {
						overdueSql.append(" AND C_STARTER_DEP_ID=? ");
						overdueSumSql.append(" AND C_STARTER_DEP_ID=? ");
					}
				} else {// 按个人统计
					overdueSql.append(" AND C_STARTER_ID=? ");
					overdueSumSql.append(" AND C_STARTER_ID=? ");
				}
				overdueSql.append(" AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ");
				if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					overdueSumSql.append(" AND ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < sysdate AND (wf_ins_task.STATUS=1 OR wf_ins_task.STATUS=2))) AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ");
				} else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					overdueSumSql.append(" AND ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND DATE_ADD(wf_ins_task.EXPIRED_DATE,INTERVAL 1 MINUTE) < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now() AND (wf_ins_task.STATUS=1 OR wf_ins_task.STATUS=2))) AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ");
				}
				List overdue = dataService.querySqlList(overdueSql.toString(), params, null);
				// 在办件数
				StringBuffer backlogSql = new StringBuffer();
				backlogSql
						.append("select SUM(case when(C_STATUS='2' OR C_STATUS='1')then 1 else 0 end) from  wf_ins_task,mo_flow_biz_info,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND C_PIID=PROCESS_INS_ID AND ");
				if ("0".equals(flowType)) {// 公文流程
					backlogSql.append(" C_TYPE='3' ");
				} else {// 工作流程
					backlogSql.append(" C_TYPE='1' ");
				}
				backlogSql.append(" AND (C_STATUS='2' OR C_STATUS='3') ");
				if ("0".equals(statisType)) {// 按部门统计
					if (unionId != null && !"root".equals(unionId)) {
						backlogSql.append(" AND C_STARTER_DEP_ID=? ");
					}
				} else {// 按个人统计
					backlogSql.append(" AND C_STARTER_ID=? ");
				}
				backlogSql.append(" AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ");
				List backlog = dataService.querySqlList(backlogSql.toString(), params, null);
				// The page object covers the whole list, with offset 0 and a page size equal to
				// the row count, and the paging values are read back from it.
				if (listData != null && listData.size() > 0) {
					Page flowPage = new PageVO(listData, 0,
							listData.size(), listData.size());
					curPageNum = flowPage.getCurrentPageNumber();
					totalPageNum = flowPage.getTotalPageNumber();
					pageSize = flowPage.getPageSize();
					totalSize = flowPage.getTotalSize();
				}
				for (int i = 0; i < listData.size(); i++) {
					Object[] res = (Object[]) listData.get(i);
					// The side counts are read at the same index as the main row, so the view gets
					// one combined object per listData row.
					Object issusedRes = issused.get(i);
					Object overdueRes = overdue.get(i);
					Object backlogRes = backlog.get(i);
					flowData.append("{'title':'");
					flowData.append(res[0]);
					flowData.append("',");
					flowData.append("'depName':'");
					flowData.append(res[3]);
					flowData.append("',");
					flowData.append("'depId':'");
					// A missing publishing department id shows "-".
					flowData.append(res[4]!=null?res[4]:"-");
					flowData.append("',");
					flowData.append("'send':'");
					flowData.append(res[1]);
					flowData.append("',");
					flowData.append("'piid':'");
					flowData.append(res[2]);
					flowData.append("',");
					flowData.append("'issused':'");
					flowData.append(issusedRes);
					flowData.append("',");
					flowData.append("'overdue':'");
					flowData.append(overdueRes);
					flowData.append("',");
					flowData.append("'backlog':'");
					if (backlogRes!=null) {
						flowData.append(backlogRes);
					} else {
						flowData.append("-");
					}
					if (i != listData.size() - 1) {
						flowData.append("'},");
					} else {
						flowData.append("'}");
					}
				}

			} else {// 按流程实例统计
				// In the instance branch templetId is the last parameter, matching the trailing
				// PROCESS_DEF_ID=? in every statement.
				String templetId = request.getParameter("templetId");
				Object[] params = filterByStarter ? new Object[] { String.valueOf(unionId), startTime, endTime, templetId }
						: new Object[] { startTime, endTime, templetId };
				StringBuffer listSql = new StringBuffer();
				// Columns: 0 PROCESS_NAME, 1 instance count, 2 DEP_NAME. The starter department is
				// joined through SEQUENCE_ID.
				listSql.append("select PROCESS_NAME,COUNT(PROCESS_INS_ID),DEP_NAME from  wf_ins_process,mo_flow_biz_info,mf_org_dep where C_PIID=PROCESS_INS_ID AND C_STARTER_DEP_ID=SEQUENCE_ID AND ");
				if ("0".equals(flowType)) {// 公文流程
					listSql.append(" C_TYPE='3' ");
				} else {// 工作流程
					listSql.append(" C_TYPE='1' ");
				}
				listSql
						.append(" AND (C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5')  ");
				if ("0".equals(statisType)) {// 按部门统计
					if (unionId != null && !"root".equals(unionId)) {
						listSql.append(" AND C_STARTER_DEP_ID=? ");
					}
				} else {// 按个人统计
					listSql.append(" AND C_STARTER_ID=? ");
				}
				listSql.append(" AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=?");
				List listData = dataService.querySqlList(listSql.toString(),
						params, null);

				// 已发
				StringBuffer issusedSql = new StringBuffer();
				issusedSql
						.append("select SUM(case when(C_STATUS='3')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if ("0".equals(flowType)) {// 公文流程
					issusedSql.append(" C_TYPE='3' ");
				} else {// 工作流程
					issusedSql.append(" C_TYPE='1' ");
				}
				if ("0".equals(statisType)) {// 按部门统计
					if (unionId != null && !"root".equals(unionId)) {
						issusedSql.append(" AND C_STARTER_DEP_ID=? ");
					}
				} else {// 按个人统计
					issusedSql.append(" AND C_STARTER_ID=? ");
				}
				issusedSql
						.append(" AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=?");
				List issused = dataService.querySqlList(issusedSql.toString(),
						params, null);

				// 逾期件
				StringBuffer overdueSql = new StringBuffer();
				if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties() .getDbType())) {
					overdueSql.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < sysdate)) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
				} else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					overdueSql.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now())) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
				}
				if ("0".equals(flowType)) {// 公文流程
					overdueSql.append(" C_TYPE='3'  ");
				} else {// 工作流程
					overdueSql.append(" C_TYPE='1' ");
				}
				if ("0".equals(statisType)) {// 按部门统计
					if (unionId != null && !"root".equals(unionId)) {
						overdueSql.append(" AND C_STARTER_DEP_ID=? ");
					}
				} else {// 按个人统计
					overdueSql.append(" AND C_STARTER_ID=? ");
				}
				overdueSql
						.append(" AND wf_ins_process.STARTED_DATE > ? AND wf_ins_process.STARTED_DATE < ? AND wf_ins_process.PROCESS_DEF_ID=?");
				List overdue = dataService.querySqlList(overdueSql.toString(),
						params, null);
				
				// 在办件数
				StringBuffer backlogSql = new StringBuffer();
				backlogSql
						.append("select SUM(case when(C_STATUS='2' OR C_STATUS='1')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if ("0".equals(flowType)) {// 公文流程
					backlogSql.append(" C_TYPE='3' ");
				} else {// 工作流程
					backlogSql.append(" C_TYPE='1' ");
				}
				backlogSql.append(" AND (C_STATUS='2' OR C_STATUS='1') ");
				if ("0".equals(statisType)) {// 按部门统计
					if (unionId != null && !"root".equals(unionId)) {
						backlogSql.append(" AND  C_STARTER_DEP_ID=? ");
					}
				} else {// 按个人统计
					backlogSql.append(" AND C_STARTER_ID=? ");
				}
				backlogSql
						.append(" AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=?");
				List backlog = dataService.querySqlList(backlogSql.toString(),
						params, null);
				for (int i = 0; i < listData.size(); i++) {
					Object[] res = (Object[]) listData.get(i);
					Object issusedRes = issused.get(i);
					Object overdueRes = overdue.get(i);
					Object backlogRes = backlog.get(i);
					flowData.append("{'title':'");
					flowData.append(res[0]!=null?res[0]:"-");
					flowData.append("',");
					flowData.append("'depName':'");
					flowData.append(res[2]!=null?res[2]:"-");
					flowData.append("',");
					flowData.append("'piid':'");
					// piid here carries the escaped template id from the request, not a column
					// value.
					flowData.append(escapeJsString(templetId));
					flowData.append("',");
					flowData.append("'send':'");
					flowData.append(res[1]!=null?res[1]:"-");
					flowData.append("',");
					flowData.append("'issused':'");
					flowData.append(issusedRes!=null?issusedRes:"-");
					flowData.append("',");
					flowData.append("'overdue':'");
					flowData.append(overdueRes!=null?overdueRes:"-");
					flowData.append("',");
					flowData.append("'backlog':'");
					if (backlogRes!=null) {
						flowData.append(backlogRes);
					} else {
						flowData.append("-");
					}
					if (i != listData.size() - 1) {
						flowData.append("'},");
					} else {
						flowData.append("'}");
					}
				}

			}

		}
		flowData.append("]");
		try {
			StringBuffer resultSB = null;
			if (isAjaxRequest()) {
				PrintWriter out = response.getWriter();
				resultSB = new StringBuffer();
				resultSB.append(writeAjaxStart());
				resultSB.append("Matrix.getMatrixComponentById('").append(escapeJsString(dataGridId)).append("').setData(");
				resultSB.append(flowData);
				resultSB.append(");");
				resultSB.append("Matrix.fillDataPaginator('brpageDataGrid001'," + curPageNum + ","+ totalPageNum + ","+ pageSize + ",'DataGrid001'," + totalSize + ");");
				resultSB.append("Matrix.fillDataPaginator('blpageDataGrid001'," + curPageNum + ","+ totalPageNum + ","+ pageSize + ",'DataGrid001'," + totalSize + ");");
				resultSB.append(writeAjaxEnd());
				out.write(resultSB.toString());
				request.setAttribute("curPageNum", curPageNum);
				request.setAttribute("totalPageNum", totalPageNum);
				request.setAttribute("pageSize", pageSize);
				request.setAttribute("totalSize", totalSize);
				return null;
			}
			request.setAttribute("str", flowData);
			request.setAttribute("curPageNum", curPageNum);
			request.setAttribute("totalPageNum", totalPageNum);
			request.setAttribute("pageSize", pageSize);
			request.setAttribute("totalSize", totalSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "flowPrint";
	}




/*
 * Prototype scope gives each lookup its own instance, since the methods read the inherited request
 * field.
 */

    /**
     * 数量统计
     * @return
     */
    @SuppressWarnings({ "unchecked", "rawtypes", "deprecation" })
    public String countIncrease() {
        // Counts archive entries created per month within a yyyyMM month range and formats them
        // for the print page.
        DataService dataService=(DataService)MFormContext.getService("DataService");
        String start=request.getParameter("startTime");
        String end=request.getParameter("endTime");
        //用于转化传过来的时间
        SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 填充打印数据
        StringBuffer str = new StringBuffer();
        str.append("[");
        try {
            // The start parameter is expected as yyyyMM. For "202403" this parses "20240301000000"
            // and reformats it to "2024-03-01 00:00:00", the layout Timestamp.valueOf requires.
            start=sdf.format(sdfp.parse(start.concat("01000000")));
            Calendar calender = Calendar.getInstance();
            calender.setTime(sdfp.parse(end.concat("01000000")));
            // The end parameter is also yyyyMM and the range must cover the whole month. For
            // "202405" this gives 2024-06-01 00:00, then minus one minute gives 2024-05-31
            // 23:59:00.
            calender.add(Calendar.MONTH, 1);
            calender.add(Calendar.MINUTE, -1);
            end = sdf.format(calender.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If parsing failed above, start still holds the raw parameter, and Timestamp.valueOf
        // throws IllegalArgumentException for anything not in yyyy-mm-dd hh:mm:ss form.
        Timestamp startTime = Timestamp.valueOf(start);
        Timestamp endTime = Timestamp.valueOf(end);
        StringBuffer sql=new StringBuffer();
        sql.append("select year(C_CREATE_DATE),month(C_CREATE_DATE),count(C_UUID) from mo_archive_ins_info");
        // Both bounds are strict, so a row created exactly at a boundary instant is not counted.
        sql.append(" where C_CREATE_DATE > ? and C_CREATE_DATE < ? group by month(C_CREATE_DATE)");
        Object[] params = new Object[]{
                startTime,
                endTime
              };
            //执行查询，返回list集合
        List list=dataService.querySqlList(sql.toString(), params,null);
        // Each row holds year, month and count, in that column order.
        for (int i = 0; i <list.size(); i++) {
            Object[] o = (Object[])list.get(i);
            str.append("{'time':'");
            // Months below 10 are zero-padded, so month 3 becomes "2024-03" and month 11 becomes
            // "2024-11".
            if(Integer.parseInt(o[1].toString())<10)
            	str.append(o[0].toString().concat("-0"+o[1].toString()));
            else
            	str.append(o[0].toString().concat("-"+o[1].toString()));
            str.append("',");
            str.append("'count':'");
            str.append(o[2].toString());
            // The comma is written only between elements, so an empty result produces "[]".
            if(i != list.size()-1){
              str.append("'},");
            }else{
              str.append("'}");
            }
        }
        str.append("]");
        request.setAttribute("str", str);
        return "inscreasePrint";
    }

    /**
     * 以图表的形式呈现知识增长趋势
     * @return
     */
    @SuppressWarnings({ "rawtypes", "unchecked", "deprecation" })
    public String chartIncrease(){
        // This uses the same query and month widening as countIncrease, written as a label array
        // and a numeric series.
        DataService dataService=(DataService)MFormContext.getService("DataService");
        String start=request.getParameter("startTime");
        String end=request.getParameter("endTime");
        //用于转化传过来的时间
        SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder legend = new StringBuilder();
        StringBuilder xAxis = new StringBuilder();
        StringBuilder series = new StringBuilder();
        try {
            start=sdf.format(sdfp.parse(start.concat("01000000")));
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
        StringBuffer sql=new StringBuffer();
        sql.append("select year(C_CREATE_DATE),month(C_CREATE_DATE),count(C_UUID) from mo_archive_ins_info");
        sql.append(" where C_CREATE_DATE > ? and C_CREATE_DATE < ? group by month(C_CREATE_DATE)");
        Object[] params = new Object[]{
                startTime,
                endTime
              };
            //执行查询，返回list集合
        List list=dataService.querySqlList(sql.toString(), params,null);

        xAxis.append("[");
        series.append("[");
        for (int i = 0; i <list.size(); i++) {
            Object[] o = (Object[])list.get(i);
            xAxis.append("\"");
            if(Integer.parseInt(o[1].toString())<10)
            	xAxis.append(o[0].toString().concat("-0"+o[1].toString()));
            else
            	xAxis.append(o[0].toString().concat("-"+o[1].toString()));
            // Counts are written unquoted so the chart receives numbers.
            series.append(o[2].toString());
            if(i != list.size()-1){
                xAxis.append("\",");
                series.append(",");
            }else{
                xAxis.append("\"");
            }
        }
        xAxis.append("]");
        series.append("]");
        legend.append("['知识增长趋势统计']");
        request.setAttribute("legend", legend);
        request.setAttribute("xAxis", xAxis);
        request.setAttribute("series", series);
        return "inscreaseChart";
    }

    /**
     * 当前用户登录注销统计
     */
    @SuppressWarnings({ "rawtypes" })
    public String countOnline() throws ParseException {
        // type picks the range: "0" today, "1" this week, "2" this month, and anything else
        // startTime and endTime.
        DataService dataService=(DataService)MFormContext.getService("DataService");
        String userId=request.getParameter("userId");
        String type=request.getParameter("type");
        SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 填充打印数据
        StringBuffer str = new StringBuffer();
        str.append("[");
        // An empty or missing userId returns "[]" without running any query.
        if(userId == null || userId.isEmpty()){
            str.append("]");
            request.setAttribute("str", str);
            return "onlinePrint";
        }
        // startTime and endTime are assigned only in the custom branch. The other branches fill
        // params directly.
        Timestamp startTime;
        Timestamp endTime;
        Object[] params;
        if("0".equals(type)){
            // The milliseconds of the current time are dropped by sdf, so the day runs from
            // 00:00:00 to 23:59:59. Because the queries compare strictly, an entry at exactly
            // either second is left out.
            Calendar c1 = new GregorianCalendar();
            c1.set(Calendar.HOUR_OF_DAY, 0);
            c1.set(Calendar.MINUTE, 00);
            c1.set(Calendar.SECOND, 00);
            Timestamp theDayStart=Timestamp.valueOf(sdf.format(c1.getTime()));
            Calendar c2 = new GregorianCalendar();
            c2.set(Calendar.HOUR_OF_DAY, 23);
            c2.set(Calendar.MINUTE, 59);
            c2.set(Calendar.SECOND, 59);
            Timestamp theDayEnd=Timestamp.valueOf(sdf.format(c2.getTime()));
            params = new Object[]{
                    theDayStart,
                    theDayEnd
            };
        } else if("1".equals(type)){
            Calendar cal = Calendar.getInstance();
            // With Monday as the first day of the week, setting DAY_OF_WEEK to MONDAY resolves
            // within the week that started on Monday. On a Sunday this moves back six days, not
            // forward one.
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND,00);
            String theWeekStart = sdf.format(cal.getTime());
            // The week runs from Monday 00:00:00 to the next Monday 00:00:00, whatever the default
            // locale's first day of week.
            cal.add(Calendar.WEEK_OF_YEAR,1);
            String theWeekEnd = sdf.format(cal.getTime());
            params = new Object[]{
                    Timestamp.valueOf(theWeekStart),
                    Timestamp.valueOf(theWeekEnd)
            };
        } else if("2".equals(type)){
            // The month range runs from the first day at 00:00:00 to the last day at 23:59:59 of
            // the current month.
            Calendar ca = Calendar.getInstance();
            ca.set(Calendar.DAY_OF_MONTH, ca.getActualMinimum(Calendar.DAY_OF_MONTH));//setting the day to 1st day of current month
            ca.set(Calendar.HOUR_OF_DAY, 0);
            ca.set(Calendar.MINUTE, 0);
            ca.set(Calendar.SECOND, 0);
            Timestamp theMonthStart=Timestamp.valueOf(sdf.format(ca.getTime()));
            ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));//setting the day to last day of current month
            ca.set(Calendar.HOUR_OF_DAY, 23);
            ca.set(Calendar.MINUTE, 59);
            ca.set(Calendar.SECOND, 59);
            Timestamp theMonthEnd=Timestamp.valueOf(sdf.format(ca.getTime()));
            params = new Object[]{
                    theMonthStart,
                    theMonthEnd
            };
        } else {
            String start=request.getParameter("startTime");
            String end=request.getParameter("endTime");
            // The custom range takes plain yyyy-MM-dd dates at midnight, so with the strict
            // comparison nothing on the end date itself is included.
            start+=" 00:00:00";
            end+=" 00:00:00";
            startTime=Timestamp.valueOf(start);
            endTime=Timestamp.valueOf(end);
            params=new Object[]{
                startTime,endTime
            };
        }
        StringBuffer sql_1=new StringBuffer();
        StringBuffer sql_2=new StringBuffer();
        // Logins and logouts are read as two separate ascending lists, and the loop pairs the
        // login at index i with the logout at index i.
        sql_1.append("select C_OPERATION_TIME from mo_audi_info where C_OPERATING_ID=?");
        sql_1.append(" AND C_DESC ='登陆成功' AND C_OPERATION_TIME > ? AND C_OPERATION_TIME < ? ORDER BY C_OPERATION_TIME asc");
        sql_2.append("select C_OPERATION_TIME from mo_audi_info where C_OPERATING_ID=?");
        sql_2.append(" AND C_DESC ='注销成功' AND C_OPERATION_TIME > ? AND C_OPERATION_TIME < ?  ORDER BY C_OPERATION_TIME asc");
        // 用户ID作为第一个绑定参数，后接时间范围
        Object[] userParams = new Object[]{userId, params[0], params[1]};
        String userName=dataService.querySqlValue("select USER_NAME FROM MF_ORG_USER where USER_ID=?",new Object[]{userId},null).toString();
    	List list_1=dataService.querySqlList(sql_1.toString(), userParams,null);
    	List list_2=dataService.querySqlList(sql_2.toString(), userParams,null);
        // Each logout is paired with the latest login after the previous logout; a logout with
        // no login before it in the range is skipped.
        List pairedLogon = new ArrayList();
        List pairedLogoff = new ArrayList();
        int k = 0;
        // Both lists are ascending, so one forward pass with index k pairs them. Logins at 08:00
        // and 08:30 and a logout at 09:00 give the pair (08:30, 09:00), and the 08:00 login is
        // dropped.
        for (int j = 0; j < list_2.size(); j++) {
            long off = sdf.parse(list_2.get(j).toString()).getTime();
            Object lastLogon = null;
            // A login at the same instant as the logout still pairs, because the test is <=.
            while (k < list_1.size() && sdf.parse(list_1.get(k).toString()).getTime() <= off) {
                lastLogon = list_1.get(k++);
            }
            if (lastLogon != null) {
                pairedLogon.add(lastLogon);
                pairedLogoff.add(list_2.get(j));
            }
        }
        list_1 = pairedLogon;
        list_2 = pairedLogoff;
        // After pairing, both lists have the same length, so index i is valid in each.
        for (int i = 0; i <list_2.size(); i++) {
            Object logonTime = list_1.get(i);
            Object logoffTime = list_2.get(i);
        	str.append("{'name':'");
        	// The user name is escaped because it is placed inside a single-quoted JS string in
        	// the view.
        	str.append(jsEscape(userName));
        	str.append("',");
        	str.append("'logonTime':'");
        	str.append(logonTime.toString());
        	str.append("',");
        	str.append("'logoffTime':'");
        	str.append(logoffTime.toString());
        	str.append("',");
        	str.append("'time':'");
            // Timestamp.toString gives e.g. "2024-03-11 08:00:00.0", and sdf.parse reads only the
            // leading pattern, so the ".0" is ignored. A login at 08:00:00 and a logout at
            // 09:30:00 pass 5400000 ms to getTimesub.
            str.append(getTimesub(sdf.parse(logoffTime.toString()).getTime()-sdf.parse(logonTime.toString()).getTime()));
            if(i != list_2.size()-1){
            	str.append("'},");
            }else{
            	str.append("'}");
            }
        }
        str.append("]");
        request.setAttribute("str", str);
        return "onlinePrint";
    }

    	/**
    	 * 统计用户活跃度
    	 */
    	@SuppressWarnings({ "rawtypes", "deprecation" })
    	public String countVitality(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // sdf and sdf1 use the same pattern.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		DataService dataService=(DataService)MFormContext.getService("DataService");
    		// Counts a user's archive entries, comments and collected files, plus the same counts
    		// for the user's whole department. It writes two objects: the user's counts and the
    		// quotient of the user's counts over the department's.
    		String userId=request.getParameter("userId");
    		String type=request.getParameter("type");
    		StringBuilder sql_1=new StringBuilder();
    		StringBuilder sql_2=new StringBuilder();
    		StringBuilder sql_3=new StringBuilder();
    		StringBuilder sql_4=new StringBuilder();
    		StringBuilder sql_5=new StringBuilder();
    		StringBuilder sql_6=new StringBuilder();
    	    StringBuilder str = new StringBuilder();
    	    str.append("[");
    	    // An empty or missing userId returns "[]" before any lookup.
    	    if(userId == null || userId.isEmpty()){
    	        str.append("]");
    	        request.setAttribute("str", str);
    	        return "vitalityPrint";
    	    }
    	    // sql_1 to sql_3 filter by the user. sql_4 to sql_6 count everyone whose DEP_ID in
    	    // mf_user_in_org equals the user's.
    	    sql_1.append("select count(C_UUID) from mo_archive_ins_info where C_CREATOR_ID = ? and C_CREATE_DATE > ? and C_CREATE_DATE < ?");
    	    sql_2.append("select count(C_UUID) from MO_ARCHIVE_COMMENT where C_COMMENT_ID = ? and C_COMMENT_DATE > ? and C_COMMENT_DATE < ?");
    	    sql_3.append("select count(C_UUID) from MO_SELF_COLLECT_FILE where C_USER_ID = ? and C_CREATE_DATE > ? and C_CREATE_DATE < ?");
    	    // The department id is looked up first and written into the SQL text, so the
    	    // department queries bind only the two time bounds and take params rather than
    	    // userParams.
    	    sql_4.append("select count(C_UUID) from mo_archive_ins_info where C_CREATOR_ID in (select USER_ID FROM mf_user_in_org where "
    	    		+"DEP_ID='"+dataService.querySqlValue("select DEP_ID FROM mf_user_in_org where USER_ID=?",new Object[]{userId},null).toString() +"') and C_CREATE_DATE > ? and C_CREATE_DATE < ?");
    	    sql_5.append("select count(C_UUID) from MO_ARCHIVE_COMMENT where C_COMMENT_ID in (select USER_ID FROM mf_user_in_org where "
    	    		+ "DEP_ID='"+dataService.querySqlValue("select DEP_ID FROM mf_user_in_org where USER_ID=?",new Object[]{userId},null).toString()+"')"
    	    		+ " and C_COMMENT_DATE > ? and C_COMMENT_DATE < ?");
    	    sql_6.append("select count(C_UUID) from MO_SELF_COLLECT_FILE where C_USER_ID in (select USER_ID FROM mf_user_in_org where "
    	    		+ "DEP_ID='"+dataService.querySqlValue("select DEP_ID FROM mf_user_in_org where USER_ID=?",new Object[]{userId},null).toString()+"')"
    	    		+ " and  C_CREATE_DATE > ? and C_CREATE_DATE < ?");
    	    // The user name is read from MF_V_USER here, whereas countOnline reads MF_ORG_USER.
    	    String userName=dataService.querySqlValue("select USER_NAME FROM MF_V_USER where USER_ID=?",new Object[]{userId},null).toString();
    	    Timestamp startTime;
    	    Timestamp endTime;
    	    Object[] params=new Object[2];
    	    //如果type为0，则为本周
    	    if("0".equals(type)){
    	      Calendar cal=Calendar.getInstance();
    	      cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
    	      cal.set(Calendar.HOUR_OF_DAY, 0);
    	      cal.set(Calendar.MINUTE, 0);
    	      cal.set(Calendar.SECOND,00);
    	      String theWeekStart = sdf1.format(cal.getTime());
    	      cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
    	      // Same week arithmetic as in countOnline: start is Monday 00:00:00, end is the
    	      // following Sunday at 00:00:00 under a Sunday-first week.
    	      cal.add(Calendar.WEEK_OF_YEAR,1);//设置本周的星期天，应该加上一周的日历差值。
    	      String theWeekEnd = sdf1.format(cal.getTime());
    	        params = new Object[]{
    	                Timestamp.valueOf(theWeekStart),
    	                Timestamp.valueOf(theWeekEnd)
    	        };
    	    //type为1，则为本月
    	    } else if("1".equals(type)){
    	      Calendar ca = Calendar.getInstance();
    	      ca.set(Calendar.DAY_OF_MONTH, ca.getActualMinimum(Calendar.DAY_OF_MONTH));
    	      Timestamp theMonthStart=Timestamp.valueOf(sdf1.format(ca.getTime()));
    	      ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));
    	      Timestamp theMonthEnd=Timestamp.valueOf(sdf1.format(ca.getTime()));
    	        params = new Object[]{
    	                theMonthStart,
    	                theMonthEnd
    	        };
    	    //type为2，则为全部
    	    } else if("2".equals(type)){
    	    	// For the all-time total the six queries are rebuilt without date conditions. The
    	    	// per-user queries then bind only the user id, and the department queries bind
    	    	// nothing.
    	    	sql_1.delete(0, sql_1.length());
    	      sql_2.delete(0, sql_2.length());
    	      sql_3.delete(0, sql_3.length());
    	      sql_4.delete(0, sql_4.length());
    	      sql_5.delete(0, sql_5.length());
    	      sql_6.delete(0, sql_6.length());
    	    	sql_1.append("select count(C_UUID) from mo_archive_ins_info where C_CREATOR_ID = ?");
    	        sql_2.append("select count(C_UUID) from MO_ARCHIVE_COMMENT where C_COMMENT_ID = ?");
    	        sql_3.append("select count(C_UUID) from MO_SELF_COLLECT_FILE where C_USER_ID = ?");
    	        sql_4.append("select count(C_UUID) from mo_archive_ins_info where C_CREATOR_ID in (select USER_ID FROM mf_user_in_org where "
    	        		+"DEP_ID='"+dataService.querySqlValue("select DEP_ID FROM mf_user_in_org where USER_ID=?",new Object[]{userId},null).toString() +"')");
    	        sql_5.append("select count(C_UUID) from MO_ARCHIVE_COMMENT where C_COMMENT_ID in (select USER_ID FROM mf_user_in_org where "
    	        		+ "DEP_ID='"+dataService.querySqlValue("select DEP_ID FROM mf_user_in_org where USER_ID=?",new Object[]{userId},null).toString()+"')");
    	        sql_6.append("select count(C_UUID) from MO_SELF_COLLECT_FILE where C_USER_ID in (select USER_ID FROM mf_user_in_org where "
    	        		+ "DEP_ID='"+dataService.querySqlValue("select DEP_ID FROM mf_user_in_org where USER_ID=?",new Object[]{userId},null).toString()+"')");
    	    } else {
    	      String start=request.getParameter("startTime");
    	        String end=request.getParameter("endTime");
    	        // The startTime and endTime parameters go through the deprecated Date(String)
    	        // parser, which accepts forms such as "2024/03/11" or "Mar 11, 2024". Otherwise it
    	        // throws IllegalArgumentException.
    	        startTime=Timestamp.valueOf(sdf.format(new Date(start)));
    	        endTime=Timestamp.valueOf(sdf.format(new Date(end)));
    	        params=new Object[]{
    	            startTime,endTime
    	        };
    	    }
    	    // Type "2" binds only the user id to the personal counts and nothing to the department
    	    // counts, whose rebuilt SQL has no placeholders.
    	    if("2".equals(type)){
    	      Object[] userParams = new Object[]{userId};
    	      String creatNum=dataService.querySqlValue(sql_1.toString(), userParams,null).toString();
    	      String commNum=dataService.querySqlValue(sql_2.toString(), userParams,null).toString();
    	      String collNum=dataService.querySqlValue(sql_3.toString(), userParams,null).toString();
    	      String depCreatNum=dataService.querySqlValue(sql_4.toString(), null,null).toString();
    	      String depCommNum=dataService.querySqlValue(sql_5.toString(), null,null).toString();
    	      String depCollNum=dataService.querySqlValue(sql_6.toString(), null,null).toString();
    	      // The user name is escaped. The counts are numeric text and are written as returned.
    	      str.append("{'name':'"+jsEscape(userName)+"',");
    	      str.append("'creat':'"+creatNum+"',");
    	      str.append("'comment':'"+commNum+"',");
    	      str.append("'collection':'"+collNum+"'},");
    	      str.append("{'name':'本部门平均值',");
    	      // A department count of "0" writes '0' instead of dividing. Otherwise integer
    	      // division truncates, so 3/12 gives 0.
    	      if(!"0".equals(depCreatNum))
    	          str.append("'creat':'"+Integer.parseInt(creatNum)/Integer.parseInt(depCreatNum)+"',");
    	      else
    	          str.append("'creat':'0',");
    	      if(!"0".equals(depCommNum))
    	          str.append("'comment':'"+Integer.parseInt(commNum)/Integer.parseInt(depCommNum)+"',");
    	      else
    	          str.append("'comment':'0',");
    	      if(!"0".equals(depCollNum))
    	          str.append("'collection':'"+Integer.parseInt(collNum)/Integer.parseInt(depCollNum)+"'}");
    	      else
    	          str.append("'collection':'0'}");
    	      
    	    }else{
    	        // 用户ID作为第一个绑定参数，后接时间范围
    	        Object[] userParams = new Object[]{userId, params[0], params[1]};
    	        String creatNum=dataService.querySqlValue(sql_1.toString(), userParams,null).toString();
    	        String commNum=dataService.querySqlValue(sql_2.toString(), userParams,null).toString();
    	        String collNum=dataService.querySqlValue(sql_3.toString(), userParams,null).toString();
    	        String depCreatNum=dataService.querySqlValue(sql_4.toString(), params,null).toString();
    	        String depCommNum=dataService.querySqlValue(sql_5.toString(), params,null).toString();
    	        String depCollNum=dataService.querySqlValue(sql_6.toString(), params,null).toString();
    	        str.append("{'name':'"+jsEscape(userName)+"',");
    	        str.append("'creat':'"+creatNum+"',");
    	        str.append("'comment':'"+commNum+"',");
    	        str.append("'collection':'"+collNum+"'},");
    	        str.append("{'name':'本部门平均值',");
    	        if(!"0".equals(depCreatNum))
    	            str.append("'creat':'"+Integer.parseInt(creatNum)/Integer.parseInt(depCreatNum)+"',");
    	        else
    	            str.append("'creat':'0',");
    	        if(!"0".equals(depCommNum))
    	            str.append("'comment':'"+Integer.parseInt(commNum)/Integer.parseInt(depCommNum)+"',");
    	        else
    	            str.append("'comment':'0',");
    	        if(!"0".equals(depCollNum))
    	            str.append("'collection':'"+Integer.parseInt(collNum)/Integer.parseInt(depCollNum)+"'}");
    	        else
    	            str.append("'collection':'0'}");
    	    }
    	    str.append("]");
    	    request.setAttribute("str", str);
    	    return "vitalityPrint";
    	}

    

	// For each day of the range, lists the user's workflow tasks started that day and their
	// meetings that have a security record, plus the sum of the two. Days come out newest first,
	// and an empty range or a range with its start not before its end throws through dateSplit.
	public String countMatter() throws Exception
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//这个是你要转成后的时间的格式 
		// sd formats each day as yyyy-MM-dd, the same text built below from the year, month and
		// day columns, so the two are compared as strings.
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");

			DataService dataService = (DataService)MFormContext.getService("DataService");	
			String userId = request.getParameter("userId");//获取参数里的某一个参数 
			// userName comes straight from the request and is escaped when it is written.
			String userName=request.getParameter("userName");
			String type = request.getParameter("type");
            StringBuilder sql_1 = new StringBuilder();
            StringBuilder sql_2 = new StringBuilder();
		    Object[] params;
		    Object[] queryParams;
			List list_1;
			List list_2;
			int flag_1;
			int flag_2;
			String tempDate;
			int meet;
			int task;
			StringBuilder str = new StringBuilder();
			int n;
			int i;
			Object[] o;
			str.append("[");
				if(userId!=null&&!userId.isEmpty()){
	            // Tasks are grouped per calendar day of STARTED_DATE. Columns: 0 year, 1 month, 2
	            // day, 3 count.
	            sql_1.append("select year(STARTED_DATE),month(STARTED_DATE),day(STARTED_DATE),count(TASK_IID)" +
    	                " from wf_ins_task where USER_ID = ? and STARTED_DATE > ? and STARTED_DATE < ? group by year(STARTED_DATE),month(STARTED_DATE),day(STARTED_DATE)");
	            // Meetings are grouped by their start day. A meeting counts only if it starts
	            // after the start bound and ends before the end bound.
	            sql_2.append("SELECT year(C_START_TIME),month(C_START_TIME),day(C_START_TIME),COUNT(mo_meeting_app_bo.C_UUID)" +
 		                " FROM mo_meeting_app_bo,mo_meeting_security WHERE mo_meeting_security.M_BIZ_ID=mo_meeting_app_bo.C_UUID AND mo_meeting_app_bo.C_USER_ID = ? AND C_START_TIME > ? AND C_END_TIME < ? group by year(C_START_TIME),month(C_START_TIME),day(C_START_TIME)");
				params = new Object[2];

					if("0".equals(type)){//本周
					    
						Timestamp theWeekEnd;
							Calendar cal = Calendar.getInstance();
				    		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				    		cal.set(Calendar.HOUR_OF_DAY, 0);
				    		cal.set(Calendar.MINUTE, 0);
				    		cal.set(Calendar.SECOND, 0);
				    		Timestamp theWeekStart = Timestamp.valueOf(sdf.format(cal.getTime()));//当前日的0时0分           本周的起始时间	    		
				    		 cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				    		 cal.add(Calendar.WEEK_OF_YEAR, 1);	
					    		 theWeekEnd = Timestamp.valueOf(sdf.format(cal.getTime()));   //    本周的结束时间
				    		 params[0] = theWeekStart ;
				    	    params[1] = theWeekEnd ;
				    		}
					
						else if("1".equals(type)){//本月
							Timestamp theMonthEnd;
							Calendar calendar = Calendar.getInstance();
							calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
							Timestamp theMonthStart = Timestamp.valueOf(sdf.format(calendar.getTime())); //	本月的起始时间
							calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
							theMonthEnd = Timestamp.valueOf(sdf.format(calendar.getTime())); //	本月的结束时间
		    		    	params[0] = theMonthStart ;
					    	params[1] = theMonthEnd ;
					    	}
						
					else {
					String start = request.getParameter("startTime");//获取参数里的某一个参数 
					String end = request.getParameter("endTime");//获取参数里的某一个参数   
					//将string型转换为 Date型，用于比较
					Timestamp startTime = Timestamp.valueOf(sdf.format(new Date(start)));
					Timestamp endTime = Timestamp.valueOf(sdf.format(new Date(end)));
					params[0] = startTime;
					params[1] = endTime;
					}
									
					// The user id binds first and then the two bounds, for both grouped queries.
					queryParams = new Object[]{userId, params[0], params[1]};
					list_1 = dataService.querySqlList(sql_1.toString(), queryParams, null);
					list_2 = dataService.querySqlList(sql_2.toString(), queryParams, null);
					
					// dateSplit lists the days from the end bound backward, so entries run newest
					// first, each at the end bound's time of day.
					List<Date> lists = dateSplit((Date)params[0],(Date)params[1]);
					
				   if(!lists.isEmpty()){
					 //循环日期，时间日期一一对应
					for(n = 0; n < lists.size(); n++)
					{
					Date date = lists.get(n);
					flag_1 = 0;
					flag_2 = 0;
					task=0;
					meet=0;
					tempDate = "";
					   //所有打印项
					str.append("{");
					str.append("'name':'");
					str.append(escapeJsString(userName));
					str.append("',");
					str.append("'time':'");
					str.append(sd.format(date));
					str.append("',");
					//遍历任务列表
					for(i = 0; i < list_1.size(); i++)
					{						
						o = (Object[])list_1.get(i);
						//格式化事务时间
						if(o[0] != null && o[1] != null && o[0] != null)
						{	
							// Month and day are zero-padded, so month 3 and day 7 give the text
							// "-03-07" after the year, matching sd's output.
							tempDate = o[0].toString();
							if(Integer.parseInt(o[1].toString()) < 10)
								tempDate = tempDate+"-0"+o[1].toString();
							else	
								tempDate = tempDate+"-"+o[1].toString();
							if(Integer.parseInt(o[2].toString()) < 10)
								tempDate = tempDate+"-0"+o[2].toString();
							else	
								tempDate = tempDate+"-"+o[2].toString();
						}
						//如果时间一致，添加相关内容　
						if(tempDate.equals(sd.format(date))){
							flag_1++;
							str.append("'task':'");
							str.append(o[3].toString());
							str.append("',");
							task=Integer.parseInt(o[3].toString());
						}
					}
					// A day with no task row writes '0'.
					if(flag_1 == 0)
						str.append("'task':'0',");
					//遍历会议列表
					for(i = 0; i < list_2.size(); i++)
					{						
						o = (Object[])list_2.get(i);
						//格式化时间天
						if(o[0] != null && o[1] != null && o[0] != null)
						{	
							tempDate = o[0].toString();
							if(Integer.parseInt(o[1].toString()) < 10)
								tempDate = tempDate+"-0"+o[1].toString();
							else	
								tempDate = tempDate+"-"+o[1].toString();
							if(Integer.parseInt(o[2].toString()) < 10)
								tempDate = tempDate+"-0"+o[2].toString();
							else	
								tempDate = tempDate+"-"+o[2].toString();
						}
						
						if(tempDate.equals(sd.format(date)))
						{
							flag_2++;
							str.append("'meet':'");
							str.append(o[3].toString());
							str.append("',");
							meet=Integer.parseInt(o[3].toString());
						}
					}
					
				if(flag_2 == 0)
						str.append("'meet':'0',");
					// count is the day's task total plus its meeting total, both taken from the
					// matching rows.
					str.append("'count':'"+(task+meet)+"'");
				if(n!=(lists.size()-1))
				     str.append("},");
				else
					 str.append("}");
				   }		
				  }
			  }
			 
			str.append("]");
			request.setAttribute("str", str);
			return "matterPrint";
	}
	
	// Builds the same per-day task and meeting counts as countMatter, as three arrays: day labels,
	// task counts and meeting counts, newest day first.
	public String chartMatter() throws Exception
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//这个是你要转成后的时间的格式 
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
			DataService dataService = (DataService)MFormContext.getService("DataService");
			String userId = request.getParameter("userId");//获取参数里的某一个参数 
			String userName= request.getParameter("userName");	
			String type = request.getParameter("type");
            StringBuilder sql_1 = new StringBuilder();
            StringBuilder sql_2 = new StringBuilder();
		    Object[] params;
		    Object[] queryParams;
			StringBuilder legend = new StringBuilder();
			StringBuilder xAxis = new StringBuilder();
			StringBuilder series_1 = new StringBuilder();
			StringBuilder series_2 = new StringBuilder();
			List list_1;
			List list_2;
			int flag_1;
			int flag_2;
			String tempDate;
			int meet;
			int task;
			int n;
			int i;
			Object[] o;

				xAxis.append("[");
				series_1.append("[");
				series_2.append("[");
				if(userId!=null&&!userId.isEmpty()){
			    sql_1.append("select year(STARTED_DATE),month(STARTED_DATE),day(STARTED_DATE),count(TASK_IID)" +
 		                " from wf_ins_task where USER_ID = ? and STARTED_DATE > ? and STARTED_DATE < ? group by year(STARTED_DATE),month(STARTED_DATE),day(STARTED_DATE)");
	            sql_2.append("SELECT year(C_START_TIME),month(C_START_TIME),day(C_START_TIME),COUNT(mo_meeting_app_bo.C_UUID)" +
 		                " FROM mo_meeting_app_bo,mo_meeting_security WHERE mo_meeting_security.M_BIZ_ID=mo_meeting_app_bo.C_UUID AND mo_meeting_app_bo.C_USER_ID = ? AND C_START_TIME > ? AND C_END_TIME < ? group by year(C_START_TIME),month(C_START_TIME),day(C_START_TIME)");
				params = new Object[2];

					if("0".equals(type)){//本周
					    
						Timestamp theWeekEnd;
							Calendar cal = Calendar.getInstance();
				    		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				    		cal.set(Calendar.HOUR_OF_DAY, 0);
				    		cal.set(Calendar.MINUTE, 0);
				    		cal.set(Calendar.SECOND, 0);
				    		Timestamp theWeekStart = Timestamp.valueOf(sdf.format(cal.getTime()));//当前日的0时0分           本周的起始时间	    		
				    		 cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				    		 cal.add(Calendar.WEEK_OF_YEAR, 1);	
					    		 theWeekEnd = Timestamp.valueOf(sdf.format(cal.getTime()));   //    本周的结束时间
				    		 params[0] = theWeekStart ;
				    	    params[1] = theWeekEnd ;
				    		}
					
						else if("1".equals(type)){//本月
							Timestamp theMonthEnd;
							Calendar calendar = Calendar.getInstance();
							calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
							Timestamp theMonthStart = Timestamp.valueOf(sdf.format(calendar.getTime())); //	本月的起始时间
							calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
							theMonthEnd = Timestamp.valueOf(sdf.format(calendar.getTime())); //	本月的结束时间
		    		    	params[0] = theMonthStart ;
					    	params[1] = theMonthEnd ;
					    	}
						
					else {
					String start = request.getParameter("startTime");//获取参数里的某一个参数 
					String end = request.getParameter("endTime");//获取参数里的某一个参数   
					//将string型转换为 Date型，用于比较
					Timestamp startTime = Timestamp.valueOf(sdf.format(new Date(start)));
					Timestamp endTime = Timestamp.valueOf(sdf.format(new Date(end)));
					params[0] = startTime ;
					params[1] = endTime ;
					}
									
					queryParams = new Object[]{userId, params[0], params[1]};
					list_1 = dataService.querySqlList(sql_1.toString(), queryParams, null);
					list_2 = dataService.querySqlList(sql_2.toString(), queryParams, null);
					
					List<Date> lists = dateSplit((Date)params[0],(Date)params[1]);
					
				   if(!lists.isEmpty()){
					 //循环日期，时间日期一一对应
					for(n = 0; n < lists.size(); n++)
					{
					Date date = lists.get(n);
					flag_1 = 0;
					flag_2 = 0;
					task=0;
					meet=0;
					tempDate = "";
					
					// The label's opening quote is written here and closed after both series
					// entries, so all three arrays grow together.
					xAxis.append("'"+sd.format(date));
					//遍历任务列表
					for(i = 0; i < list_1.size(); i++)
					{						
						o = (Object[])list_1.get(i);
						//格式化事务时间
						if(o[0] != null && o[1] != null && o[0] != null)
						{	
							tempDate = o[0].toString();
							if(Integer.parseInt(o[1].toString()) < 10)
								tempDate = tempDate+"-0"+o[1].toString();
							else	
								tempDate = tempDate+"-"+o[1].toString();
							if(Integer.parseInt(o[2].toString()) < 10)
								tempDate = tempDate+"-0"+o[2].toString();
							else	
								tempDate = tempDate+"-"+o[2].toString();
						}
						//如果时间一致，添加相关内容　
						if(tempDate.equals(sd.format(date))){
							flag_1++;
							series_1.append("'"+ o[3].toString());
							task=Integer.parseInt(o[3].toString());
						}
					}
					if(flag_1 == 0)
						series_1.append("'0");
					//遍历会议列表
					for(i = 0; i < list_2.size(); i++)
					{						
						o = (Object[])list_2.get(i);
						//格式化时间天
						if(o[0] != null && o[1] != null && o[0] != null)
						{	
							tempDate = o[0].toString();
							if(Integer.parseInt(o[1].toString()) < 10)
								tempDate = tempDate+"-0"+o[1].toString();
							else	
								tempDate = tempDate+"-"+o[1].toString();
							if(Integer.parseInt(o[2].toString()) < 10)
								tempDate = tempDate+"-0"+o[2].toString();
							else	
								tempDate = tempDate+"-"+o[2].toString();
						}
						
						if(tempDate.equals(sd.format(date)))
						{
							flag_2++;
							series_2.append("'"+ o[3].toString());
							meet=Integer.parseInt(o[3].toString());
						}
					}
					
				if(flag_2 == 0)
					series_2.append("'0");
				if(n!=(lists.size()-1)){
					xAxis.append("',");
					series_1.append("',");
					series_2.append("',");
				}
				else{
					xAxis.append("'");
					series_1.append("'");
					series_2.append("'");
				}
				   }		
				  }
			  }
			 
			xAxis.append("]");
			series_1.append("]");
			series_2.append("]");
			legend.append("['任务','会议']");
			request.setAttribute("legend", legend);
			request.setAttribute("xAxis", xAxis);
			request.setAttribute("series_1", series_1);
			request.setAttribute("series_2", series_2);
			return "matterChart";
	}
	/**
	 * 我的会议
	 */
	public  String countMeetRole(){ 
		// Counts meetings in a range where the user is applicant, compere, recorder or
		// participant, as one object that also carries a label for the range.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//这个是你要转成后的时间的格式 
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		     DataService dataService = (DataService)MFormContext.getService("DataService");	
		     String userId = request.getParameter("userId");//获取参数里的某一个参数 
			 String type = request.getParameter("type");
	         StringBuffer sql_1 = new StringBuffer();
	         StringBuffer sql_2 = new StringBuffer();
	         StringBuffer sql_3 = new StringBuffer();
	         StringBuffer sql_4 = new StringBuffer();
			 Object[] params;
			 Object[] queryParams;
		     StringBuilder str = new StringBuilder();
		     str.append("[");
			 if(userId!=null&&!userId.isEmpty()){
			 String userName = dataService.querySqlValue("select USER_NAME FROM MF_ORG_USER where USER_ID=?", new Object[]{userId}, null).toString();
             str.append("{");
             str.append("'name':'"+escapeJsString(userName)+"',");
             params = new Object[2];  
             
             if("0".equals(type)){//本周
				    
				Timestamp theWeekEnd;
					Calendar cal = Calendar.getInstance();
		    		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		    		cal.set(Calendar.HOUR_OF_DAY, 0);
		    		cal.set(Calendar.MINUTE, 0);
		    		cal.set(Calendar.SECOND, 0);
		    		Timestamp theWeekStart = Timestamp.valueOf(sdf.format(cal.getTime()));//当前日的0时0分           本周的起始时间	    		
		    		 cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		    		 cal.add(Calendar.WEEK_OF_YEAR, 1);	
			    		 theWeekEnd = Timestamp.valueOf(sdf.format(cal.getTime()));   //    本周的结束时间
		    		 params[0] = theWeekStart ;
		    	    params[1] = theWeekEnd ;
		    		str.append("'time':'本周',");
		    		}
            else if("1".equals(type)){//本月
					Timestamp theMonthEnd;
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
					Timestamp theMonthStart = Timestamp.valueOf(sdf.format(calendar.getTime())); //	本月的起始时间
					calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
					theMonthEnd = Timestamp.valueOf(sdf.format(calendar.getTime())); //	本月的结束时间
				    params[0] = theMonthStart ;
			    	params[1] = theMonthEnd ;
			    	str.append("'time':'本月',");
			    	}
            else if("2".equals(type))  {//本年
            	Timestamp theYearStart;
            	Timestamp theYearEnd;
            	// cal.clear followed by YEAR gives the first day of that year at 00:00:00.
            	// roll(DAY_OF_YEAR, -1) then wraps within the year to its last day at 00:00:00
            	// without changing the year.
            	Calendar cal = Calendar.getInstance();
            	int   year   =   cal.get(Calendar.YEAR);
            	cal.clear();
            	cal.set(Calendar.YEAR,   year);
				 theYearStart =Timestamp.valueOf(sdf.format(cal.getTime())); //开始的时间
				 cal.clear();
				 cal.set(Calendar.YEAR,   year);
				 cal.roll(Calendar.DAY_OF_YEAR,   -1);
				 theYearEnd=Timestamp.valueOf(sdf.format(cal.getTime())); //结束的时间
				 params[0] = theYearStart;
				 params[1] = theYearEnd;
				 str.append("'time':'本年',");
            }
				else {
				String start = request.getParameter("startTime");//获取参数里的某一个参数 
				String end = request.getParameter("endTime");//获取参数里的某一个参数   
				//将string型转换为 Date型，用于比较
				Timestamp startTime = Timestamp.valueOf(sdf.format(new Date(start)));
				Timestamp endTime = Timestamp.valueOf(sdf.format(new Date(end)));
				params[0] = startTime ;
				params[1] = endTime ;
				str.append("'time':'"+df.format(new Date(start))+"至"+df.format(new Date(end))+"',") ;
				}
			
			// The applicant count reads mo_meet_app_bo, a different table from the one the other
			// three counts read.
			sql_1.append("SELECT COUNT(M_BIZ_ID) FROM mo_meet_app_bo WHERE C_APPLICANT_ID = ? AND C_START_TIME > ? AND C_END_TIME < ? ");
			sql_2.append("SELECT COUNT(C_UUID) FROM mo_meeting_app_bo WHERE C_COMPERE_ID = ? AND C_START_TIME > ? AND C_END_TIME < ?");
			sql_3.append("SELECT COUNT(C_UUID) FROM mo_meeting_app_bo WHERE C_RECORDOR_ID = ? AND C_START_TIME > ? AND C_END_TIME < ?");
			sql_4.append("SELECT COUNT(C_UUID) FROM mo_meeting_app_bo WHERE C_JOIN_PEOPLE_ID LIKE ? AND C_START_TIME > ? AND C_END_TIME < ?"); 
			queryParams = new Object[]{userId, params[0], params[1]};

	       str.append("'applicant':'");
	       str.append(dataService.querySqlValue(sql_1.toString(), queryParams, null).toString());//会议申请人
	       str.append("',");
	       str.append("'compere':'");       
	       str.append(dataService.querySqlValue(sql_2.toString(), queryParams, null).toString());//会议主持人
	       str.append("',");
	       str.append("'recordor':'");
	       str.append(dataService.querySqlValue(sql_3.toString(), queryParams, null).toString());//记录人
	       str.append("',");
	       str.append("'joiner':'");
	       // The user id is wrapped in % on both sides, so the participant column is searched as
	       // text for the id anywhere in it.
	       str.append(dataService.querySqlValue(sql_4.toString(), new Object[]{"%"+userId+"%", params[0], params[1]}, null).toString());//参会人
	       str.append("'");
	       str.append("}");
			}
	       str.append("]");
	       request.setAttribute("str", str);
			return "printMeetingRole";
}



	//组件 -----》  组织人参会的会议数量统计
	public String countMeetJoin(){
		// Reports, for the user and range, the total meetings, the receipt answers, the missing
		// receipts and a receipts-per-day rate.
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
			str.append("'name':'"+escapeJsString(userName)+"',");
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
				// day is the divisor of rate: 1 for today, 7 for this week, and the whole days
				// between the bounds otherwise.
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
				// Both month bounds keep the current time of day, so a 30-day month gives 29 whole
				// days between them.
				day=(theMonthEnd.getTime()-theMonthStart.getTime())/(1000 * 3600 * 24);
				str.append("'time':'本月',");
			}else{
				String start=request.getParameter("startTime");
				String end=request.getParameter("endTime");
				Timestamp startTime=Timestamp.valueOf(sdf.format(new Date(start)));
				Timestamp endTime=Timestamp.valueOf(sdf.format(new Date(end)));
				params[0]=startTime;
				params[1]=endTime;
				// Whole days by long division: a custom range of 36 hours gives 1.
				day=(endTime.getTime()-startTime.getTime())/(1000 * 3600 * 24);
				str.append("'time':'"+df.format(new Date(start))+"至"+df.format(new Date(end))+"',");
			}
			
	  //随用户和自定义日期变化的sql语句
			StringBuffer sql_1=new StringBuffer();
			StringBuffer sql_2=new StringBuffer();
			StringBuffer sql_3=new StringBuffer();
			StringBuffer sql_4=new StringBuffer();
			// sql_1 counts meetings with a security record where the user is C_USER_ID, the
			// recorder, or in the participant list.
			sql_1.append("SELECT COUNT(mo_meeting_app_bo.C_UUID) FROM mo_meeting_app_bo,"
					+"mo_meeting_security WHERE mo_meeting_security.M_BIZ_ID=mo_meeting_app_bo.C_UUID"
					+" AND (mo_meeting_app_bo.C_USER_ID = ?" 
					+" OR mo_meeting_app_bo.C_RECORDOR_ID = ? "
					+"OR mo_meeting_app_bo.C_JOIN_PEOPLE_ID LIKE ?) "
					+"AND C_START_TIME > ? AND C_END_TIME < ? ");
			//用户ID与时间段作为sql参数
			Object[] joinParams=new Object[]{userId, userId, "%"+userId+"%", params[0], params[1]};
			// userParams serves sql_2 and sql_3. joinParams repeats the user id for the three
			// alternatives in sql_1.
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
			
			// Columns: 0 receipt count, then the counts of C_ATTITUDE '1', '2' and '3'. The sums
			// can be null when no receipt matches.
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
				    begin_2=sdf.parse(((Object[]) list.get(i))[0].toString());
					ended_2 = sdf.parse(((Object[]) list.get(i))[1].toString());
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
				// The missing receipts are the total minus the three answer counts: 10 receipts
				// answered 4, 3 and 2 give 1.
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
			// rate is the receipt count over day, as a double: 14 receipts over 7 days give 2.0.
			// With day 0 the double division gives Infinity or NaN and does not throw.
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
		// A start equal to or after the end throws, which aborts countMatter and chartMatter,
		// since both declare throws Exception.
		if (!startDate.before(endDate))
			throw new Exception("开始时间应该在结束时间之后");
		Long spi = endDate.getTime() - startDate.getTime();
		// step is the number of whole days in the span: a span of 7.5 days gives 7, so the list
		// holds 8 dates.
		Long step = spi / (24 * 60 * 60 * 1000);

		List<Date> dateList = new ArrayList<Date>();
		dateList.add(endDate);
		for (int i = 1; i <= step; i++) {
			// Each date is exactly 86,400,000 ms before the previous one, so across a
			// daylight-saving change the time of day shifts by the offset.
			dateList.add(new Date(dateList.get(i-1).getTime()- 24 * 60 * 60 * 1000));
		}
		return dateList;
	}
	// Formats a millisecond span as days, hours, minutes and, for spans under a day, seconds,
	// leaving out zero parts. 5,400,000 gives "1小时30分" and 0 gives "-".
	public String getTimesub(double between){
		// 计算差多少天
		String str="";
		// longValue truncates toward zero, so each unit keeps only its whole part and passes the
		// rest to the smaller units.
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
		// Seconds show only when there is no day part: 90,061,000 ms gives "1天1小时1分", without the
		// one second.
		if (s > 0&&day==0) {
			str += s + "秒";
		}
		// The != test compares references. It still tells empty from non-empty here, because str
		// stays the same literal until a += builds a new string.
		if (str != "") {
			return str; // 有时间差则返回时间差字符串
		} else {
			return "-";
		}
	}
	
	
	//统计两个时间相差多少天时分
	public String dateSub(String date_1,String date_2){
		String str="";
		// Both inputs need milliseconds in the yyyy-MM-dd HH:mm:ss.SSS layout. A parse failure is
		// printed, the span stays 0, and the result is an empty string.
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		long between = 0l;
		try {
			Date begin = dfs.parse(date_2);
			Date end = dfs.parse(date_1);
			// date_1 is taken as the later time and date_2 as the earlier, so the span is date_1
			// minus date_2.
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
		// Treats the text as whole minutes. An empty string counts as 0 and returns "", while a
		// null argument throws NullPointerException at isEmpty.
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
	
	// Closing marker, paired with writeAjaxStart's opening marker around each Ajax script.
	protected String writeAjaxEnd() {
		return "]====";
	}

	// Opening marker, written before the script in every Ajax branch.
	protected String writeAjaxStart() {
		return "====[";
	}

}
