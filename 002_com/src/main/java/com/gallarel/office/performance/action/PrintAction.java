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

/**
 * Builds issued and overdue flow statistics for the print and chart pages.
 */
@Controller
@Scope("prototype")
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
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");

		StringBuilder jsonString = new StringBuilder();
		jsonString.append("[");
		// 参数校验
		if (status != null && start != null && !start.isEmpty() && end != null && !end.isEmpty()) {
			List<Object[]> sentList = null;// 已发查询结果
			List<Object[]> receivedList = null;// 已办查询结果
			List<Object[]> listData = new ArrayList<Object[]>();// 封装结果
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
			if (end != null && !end.trim().equals("")) {
				end = end + " 00:00:00";
			}

			Timestamp startTime = Timestamp.valueOf(start);
			Timestamp endTime = Timestamp.valueOf(end);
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

			// 往JSONARRAY中添加数据（已发和已办）
			if ("0".equals(status)) {
				sentList = dataService.querySqlList(sentSql.toString(), new Object[] { startTime, endTime }, null);
				receivedList = dataService.querySqlList(receivedSql.toString(), new Object[] { startTime, endTime },
						null);
				// 整合合并已发和已办查询结果
				for (int i = 0; i < sentList.size(); i++) {
					for (int j = 0; j < receivedList.size(); j++) {
						Object[] sentObject = sentList.get(i);
						Object[] receivedObject = receivedList.get(j);
						// Rows pair up on year and month only. The matching received row's counts
						// are added into the sent row in place, which alters the arrays the query
						// returned.
						if (sentObject[0].equals(receivedObject[0]) && sentObject[1].equals(receivedObject[1])) {
							sentObject[2] = Integer.parseInt(sentObject[2].toString())
									+ Integer.parseInt(receivedObject[2].toString());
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
					listData.add(sentList.get(i));
				}
				// listData holds every sent month first and then the received-only months after
				// them.
				if (receivedList != null && receivedList.size() > 0) {
					for (int j = 0; j < receivedList.size(); j++) {
						listData.add(receivedList.get(j));
					}
				}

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
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");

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

			Calendar calender = Calendar.getInstance();
			calender.setTime(sdfp.parse(end.concat("01000000")));

			// One month forward and then one minute back lands on 23:59:00 of the last day of the
			// chosen end month, whatever its length.
			calender.add(Calendar.MONTH,1);

			calender.add(Calendar.MINUTE, -1);
			end = sdf.format(calender.getTime());

		} catch (ParseException e) {
			// On a parse failure the strings stay as given, and Timestamp.valueOf below rejects
			// them unless they already match its format.
			e.printStackTrace();
		}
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
				Object receivedObject = dataService.querySqlValue(receivedSql.toString(),
						new Object[] { startTime, endTime }, null);

				jsonString.append("'over':'");
				jsonString.append(sentObject.toString());
				jsonString.append("',");
				jsonString.append("'in':'");
				jsonString.append(receivedObject.toString());
				jsonString.append("'}");

			}

			//当前查询的方式
			// 已办超期
			else if ("1".equals(status)) {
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
}
