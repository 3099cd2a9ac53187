package com.gallarel.office.performance.action;

import com.gallarel.api.MFExecutionService;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.process.WorkflowProcess;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PenetrationQueryAction extends BaseAction {
	/**
	 * Read once when the instance is built, so the session must already hold "ExecutionService" at
	 * that moment. Prototype scope means each new instance reads it again.
	 */
	MFExecutionService executionService = (MFExecutionService) SessionContextHolder
			.getSession().getAttribute("ExecutionService"); // 执行引擎

	/**
	 * 取环节期限
	 * @param flow 导出行
	 * @param ptid 流程模板id
	 * @param adid 环节id
	 * @param pdid 流程id
	 */
	private void getDurationValueExcel(ExportFlow flow, String ptid,
			String adid, String pdid) {
		WorkflowPackage pkg = null;
		try{
			
			DataService dataService = (DataService) MFormContext
					.getService("DataService");
			String sql = "select count(*) from wf_tmpl_process where process_tid=?";
			Object[] countParams = { ptid };
			String countStr = dataService.querySqlValue(sql,countParams,null)+"";
			int  count = Integer.valueOf(countStr);
			// The template is loaded only if wf_tmpl_process has a row for ptid. With no row, or
			// on any lookup error, the term is "-".
			if(count != 0){
				pkg = executionService.getTemplateService().getPkgTemplate(ptid);// 工作流模板
			}else{
				flow.setTerm("-");
				return;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			flow.setTerm("-");
			return;
		}

		WorkflowProcess process = (WorkflowProcess) pkg.getWorkflowProcesses()
				.get(pdid);// 流程
		Activity activity = process.getActivity(adid);// 选择环节id
		if (activity.getDeadLineInfo() != null) {
			String durationValue = activity.getDeadLineInfo().getDurationValue();// 获取值
			// Unit type 1 is days, 2 is hours and 3 is minutes. Any other value gives "-". For
			// example, a value of "2" with type 2 gives "2小时".
			int unitType = activity.getDeadLineInfo().getUnitType().getValue();// 获取时间单位类型
			// A literal "null" string is treated the same as a missing value.
			if (durationValue == null || "".equals(durationValue)	|| "null".equals(durationValue)) {
				flow.setTerm("-");
			} else {
				if (unitType == 1) {
					flow.setTerm(durationValue + "天");
				} else if (unitType == 2) {
					flow.setTerm(durationValue + "小时");
				} else if (unitType == 3) {
					flow.setTerm(durationValue + "分");
				}else{
					flow.setTerm("-");
				}
			}
		} else {
			flow.setTerm("-");
		}
	}

	/**
	 * 导出excel
	 */
	public void exportFlow() {
		// Exports the overdue tasks of one process definition (piid) in one department as an Excel
		// sheet. If startTime or endTime is missing, the sheet has only the header row.
		String flowType = request.getParameter("flowType");// 流程类别
		request.getParameter("type");// 类型
		String start = request.getParameter("startTime");// 开始时间
		String end = request.getParameter("endTime");// 结束时间
		String piid = request.getParameter("piid");// 流程标识
		String depId = request.getParameter("depId");// 部门
		StringBuilder result = new StringBuilder();
		List<ExportFlow> export = new ArrayList<ExportFlow>();
		result.append("[");
		if (start == null || start.isEmpty() || end == null || end.isEmpty()) {

		} else {
			List listData = new ArrayList();
			DataService dataService = (DataService) MFormContext
					.getService("DataService");
			new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Timestamp.valueOf needs the form yyyy-mm-dd hh:mm:ss. Other input throws
			// IllegalArgumentException.
			Timestamp startTime = Timestamp.valueOf(start);
			Calendar calendar = new GregorianCalendar();
			try {
				calendar.setTime(sdf.parse(end));
			} catch (ParseException e) {
				
				e.printStackTrace();
			}
			// C_START_TIME is compared with a strict "<" against this bound. Moving it one day
			// later means an end of "X 00:00:00" becomes the next day at 00:00:00, so tasks
			// started on day X are included.
			calendar.add(calendar.DATE, 1);// 把日期往后增加一天.整数往后推
			Timestamp endTime = Timestamp.valueOf(sdf.format(calendar.getTime()));
			// The order must match the placeholders: PROCESS_DEF_ID, lower start bound, upper
			// start bound, C_PUB_DEP_ID.
			Object[] params = { piid, startTime, endTime, depId };
			StringBuilder sql = new StringBuilder();
			sql.append("select C_TITLE,C_PIID,C_PLATE_ID,C_WORK_DURATION,C_OVER_DURATION,C_DEADLINE_TYPE,C_DEADLINE_VALUE,USER_ID,RECEIVED_DATE,LAST_MODIFIED_DATE,EXPIRED_DATE,PROCESS_TMPL_ID,ACTIVITY_DEF_ID,C_STARTER_ID,C_STATUS from  wf_ins_task,mo_flow_biz_info where  C_PIID=PROCESS_INS_ID  AND ");

			// Only "0" selects C_TYPE '3'. Every other value, null included, selects '1'.
			if("0".equals(flowType)){
				sql.append("C_TYPE='3' ");
			}else{
				sql.append("C_TYPE='1' ");
			}
			sql.append("AND PROCESS_DEF_ID=? AND C_START_TIME> ? AND C_START_TIME < ? AND C_PUB_DEP_ID=?");
			listData = dataService.querySqlList(sql.toString(), params, null);

			String user = "Select USER_NAME from MF_ORG_USER where USER_ID=?";

			// The row indexes below follow the select list: 0 title, 1 C_PIID, 2 C_PLATE_ID, 3
			// work duration, 7 handler id, 8 received, 9 last modified, 10 expired, 11 template
			// id, 12 activity id, 13 starter id, 14 status. Reordering the columns breaks every
			// index.
			for (int i = 0; i < listData.size(); i++) {
				Object[] row = (Object[]) listData.get(i);
				// Rows without EXPIRED_DATE are never exported.
				if (row[10] != null) {
					try {
						Long expireMillis = sdf.parse(row[10].toString()).getTime(); // 过期时间
						// A row is kept only if it is overdue. A finished task counts when it
						// completed at or after expiry. An open task counts when now is at or
						// after expiry. Equal times are kept. A parse failure keeps the row.
						if (row[9] != null) {
							Long completeMillis = sdf.parse(row[9].toString()).getTime(); // 实际完成时间
							if (completeMillis < expireMillis) { // 实际 小于预期
								continue;
							}
						}else{
							long nowTime = new Date().getTime();
							if(nowTime < expireMillis) {
								continue;
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					ExportFlow flow = new ExportFlow();
					result.append("{'title':'");
					flow.setTitle(row[0].toString());
					result.append("',");
					result.append("'templateId':'");
					result.append(row[2]);
					result.append("',");
					//调用方法，取出对应数据
					result.append("'term':'");
					String ptid = row[11].toString();
					String adid = row[12].toString();
					// The request's piid is the PROCESS_DEF_ID used in the query. Here it selects
					// the process inside the template package.
					String pdid = piid;
					getDurationValueExcel(flow,ptid, adid, pdid);
					result.append("',");
					result.append("'runTime':'");
					if (row[3] != null) {
						result.append(dateSub(""
								+ Math.round(Double.parseDouble(row[3]
										.toString()))));
					}
					result.append("',");
					Object[] userIdParam = { row[7] };
					String userName = (String) dataService.querySqlValue(user,
							userIdParam, null);
					result.append("'username':'");
					flow.setUsername(userName);
					result.append("',");
					Object[] starterIdParam = { row[13] };
					String starterName = (String) dataService.querySqlValue(
							user, starterIdParam, null);
					result.append("'starter':'");
					flow.setStarter(starterName);
					result.append("',");
					result.append("'startDate':'");
					if (row[8] != null) {
						flow.setStartDate(row[8].toString());
					}
					result.append("',");
					result.append("'completeDate':'");
					if (row[9] != null) {
						flow.setCompleteDate(row[9].toString());
					}
					result.append("',");
					result.append("'isover':'");
					if (row[14] != null) {
						// Status "3" shows 是 and any other status shows 否. A null status leaves
						// the field unset.
						flow.setIsover("3".equals(row[14].toString()) ? "是"
								: "否");
					}
					
					result.append("',");
					
					result.append("'overTime':'");
					if (row[10] != null) {
						try {
							Long outTime = null;
							Long expireMillis = sdf.parse(row[10].toString()).getTime(); // 过期时间
							if (row[9] != null) {
								Long completeMillis = sdf.parse(row[9].toString()).getTime(); // 实际完成时间
								if (completeMillis > expireMillis) { // 实际 大于预期
									// Overtime is measured in working time from the "calendar"
									// calendar, running from expiry to completion, or to now if
									// the task is still open.
									outTime = executionService.getCalendarService().getWorkTimeDuration(
											"calendar", new Timestamp(
													expireMillis),
											new Timestamp(completeMillis));
								}
							}else{
								long nowTime = new Date().getTime();
								if(nowTime > expireMillis) {
									outTime = executionService.getCalendarService().getWorkTimeDuration(
											"calendar", new Timestamp(
													expireMillis),
											new Timestamp(nowTime));
								}
							}
							// Overtime is shown only when it is positive. A null or zero duration
							// gives "-". A ParseException above leaves overTime unset.
							if(outTime!=null && outTime > 0){
								flow.setOverTime(dateSub(outTime + ""));
							}else{
								flow.setOverTime("-");
							}
							
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}else{
						flow.setOverTime("-");
					}
					
					result.append("',");
					result.append("'piid':'");
					result.append(row[1]);
					if (i != listData.size() - 1) {
						result.append("'},");
					} else {
						result.append("'}");
					}
					export.add(flow);
				}
			}
		}
		// LinkedHashMap keeps insertion order, so the entries are passed to ExportExcel in the
		// order listed here. The keys use the names of the ExportFlow setters called above.
		Map<String, String> titleMap = new LinkedHashMap<String, String>(); // 用于保存标题
		titleMap.put("title", " 标题");
		titleMap.put("starter", "发起人");
		titleMap.put("username", "处理人");
		titleMap.put("startDate", "收到时间");
		titleMap.put("completeDate", "处理时间");
		titleMap.put("overTime", "超时时长");
		titleMap.put("term", "处理期限");
		titleMap.put("isover", "是否结束");
		String sheetName = "穿透查询";

		ExportExcel ex = new ExportExcel();
		ex.excelExport(export, titleMap, sheetName, response);		
		return;
	}
	
	/**
	 * 导出文件并输出文件标识
	 */
	public void exportSynergetic() {
		// Applies the same filtering and row building as exportFlow. The difference is that the
		// workbook goes through ExportExcel.exportSynergetic, and only the returned file id is
		// written to the response.
		String flowType = request.getParameter("flowType");// 流程类别
		request.getParameter("type");// 类型
		String start = request.getParameter("startTime");// 开始时间
		String end = request.getParameter("endTime");// 结束时间
		String piid = request.getParameter("piid");// 流程标识
		String depId = request.getParameter("depId");// 部门
		StringBuilder result = new StringBuilder();
		List<ExportFlow> export = new ArrayList<ExportFlow>();
		result.append("[");
		if (start == null || start.isEmpty() || end == null || end.isEmpty()) {

		} else {
			List listData = new ArrayList();
			DataService dataService = (DataService) MFormContext
					.getService("DataService");
			new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Timestamp startTime = Timestamp.valueOf(start);
			Calendar calendar = new GregorianCalendar();
			try {
				calendar.setTime(sdf.parse(end));
			} catch (ParseException e) {
				
				e.printStackTrace();
			}
			calendar.add(calendar.DATE, 1);// 把日期往后增加一天.整数往后推
			Timestamp endTime = Timestamp.valueOf(sdf.format(calendar.getTime()));
			Object[] params = { piid, startTime, endTime, depId };
			StringBuilder sql = new StringBuilder();
			sql.append("select C_TITLE,C_PIID,C_PLATE_ID,C_WORK_DURATION,C_OVER_DURATION,C_DEADLINE_TYPE,C_DEADLINE_VALUE,USER_ID,RECEIVED_DATE,LAST_MODIFIED_DATE,EXPIRED_DATE,PROCESS_TMPL_ID,ACTIVITY_DEF_ID,C_STARTER_ID,C_STATUS from  wf_ins_task,mo_flow_biz_info where  C_PIID=PROCESS_INS_ID  AND ");

			if("0".equals(flowType)){
				sql.append("C_TYPE='3' ");
			}else{
				sql.append("C_TYPE='1' ");
			}
			sql.append("AND PROCESS_DEF_ID=? AND C_START_TIME> ? AND C_START_TIME < ? AND C_PUB_DEP_ID=?");
			listData = dataService.querySqlList(sql.toString(), params, null);

			String user = "Select USER_NAME from MF_ORG_USER where USER_ID=?";

			for (int i = 0; i < listData.size(); i++) {
				Object[] row = (Object[]) listData.get(i);
				if (row[10] != null) {
					try {
						Long expireMillis = sdf.parse(row[10].toString()).getTime(); // 过期时间
						if (row[9] != null) {
							Long completeMillis = sdf.parse(row[9].toString()).getTime(); // 实际完成时间
							if (completeMillis < expireMillis) { // 实际 小于预期
								continue;
							}
						}else{
							long nowTime = new Date().getTime();
							if(nowTime < expireMillis) {
								continue;
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					ExportFlow flow = new ExportFlow();
					result.append("{'title':'");
					flow.setTitle(row[0].toString());
					result.append("',");
					result.append("'templateId':'");
					result.append(row[2]);
					result.append("',");
					//调用方法，取出对应数据
					result.append("'term':'");
					String ptid = row[11].toString();
					String adid = row[12].toString();
					String pdid = piid;
					getDurationValueExcel(flow,ptid, adid, pdid);
					result.append("',");
					result.append("'runTime':'");
					if (row[3] != null) {
						result.append(dateSub(""
								+ Math.round(Double.parseDouble(row[3]
										.toString()))));
					}
					result.append("',");
					Object[] userIdParam = { row[7] };
					String userName = (String) dataService.querySqlValue(user,
							userIdParam, null);
					result.append("'username':'");
					flow.setUsername(userName);
					result.append("',");
					Object[] starterIdParam = { row[13] };
					String starterName = (String) dataService.querySqlValue(
							user, starterIdParam, null);
					result.append("'starter':'");
					flow.setStarter(starterName);
					result.append("',");
					result.append("'startDate':'");
					if (row[8] != null) {
						flow.setStartDate(row[8].toString());
					}
					result.append("',");
					result.append("'completeDate':'");
					if (row[9] != null) {
						flow.setCompleteDate(row[9].toString());
					}
					result.append("',");
					result.append("'isover':'");
					if (row[14] != null) {
						flow.setIsover("3".equals(row[14].toString()) ? "是"
								: "否");
					}
					
					result.append("',");
					
					result.append("'overTime':'");
					if (row[10] != null) {
						try {
							Long outTime = null;
							Long expireMillis = sdf.parse(row[10].toString()).getTime(); // 过期时间
							if (row[9] != null) {
								Long completeMillis = sdf.parse(row[9].toString()).getTime(); // 实际完成时间
								if (completeMillis > expireMillis) { // 实际 大于预期
									outTime = executionService.getCalendarService().getWorkTimeDuration(
											"calendar", new Timestamp(
													expireMillis),
											new Timestamp(completeMillis));
								}
							}else{
								long nowTime = new Date().getTime();
								if(nowTime > expireMillis) {
									outTime = executionService.getCalendarService().getWorkTimeDuration(
											"calendar", new Timestamp(
													expireMillis),
											new Timestamp(nowTime));
								}
							}
							if(outTime!=null && outTime > 0){
								flow.setOverTime(dateSub(outTime + ""));
							}else{
								flow.setOverTime("-");
							}
							
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}else{
						flow.setOverTime("-");
					}
					
					result.append("',");
					result.append("'piid':'");
					result.append(row[1]);
					if (i != listData.size() - 1) {
						result.append("'},");
					} else {
						result.append("'}");
					}
					export.add(flow);
				}
			}
		}
		Map<String, String> titleMap = new LinkedHashMap<String, String>(); // 用于保存标题
		titleMap.put("title", " 标题");
		titleMap.put("starter", "发起人");
		titleMap.put("username", "处理人");
		titleMap.put("startDate", "收到时间");
		titleMap.put("completeDate", "处理时间");
		titleMap.put("overTime", "超时时长");
		titleMap.put("term", "处理期限");
		titleMap.put("isover", "是否结束");
		String sheetName = "穿透查询";

		ExportExcel ex = new ExportExcel();
		String fileUuid = ex.exportSynergetic(export, titleMap, sheetName, response);

		
		try {
			PrintWriter  out = response.getWriter();
			// Concatenation turns a null id into the text "null" instead of throwing.
			out.write(fileUuid + "");
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		return;
	}

}
