/*
 * Handles the administration screens for workflow activity instances and their tasks, mapping each
 * public method to one request and returning a result name. View-only methods just copy request
 * parameters into request attributes and name a page. Action methods fetch the session's
 * MFExecutionService, delegate to ActivityInstanceService, and then fall through to
 * queryActivityInses or queryTasks so the user lands back on a list. Ajax methods write JSON
 * straight to the response and return null so no view is rendered. Every service call shares one
 * error shape: a null service or an MFException with code 403 gives "logon", and other failures
 * are stored on the request and give "error".
 */
package com.gallarel.form.admin.instance.action;

import com.gallarel.api.MFException;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.data.ExAttributes;
import com.gallarel.api.instance.activity.ActivityInstance;
import com.gallarel.api.util.Page;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.instance.service.ActivityInstanceService;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 
 * 活动实例Action
 * 
 */
@Controller
@Scope("prototype")
public class ActivityInstanceAction extends BaseAction {

	/** 活动实例服务 */
	@Resource
	ActivityInstanceService activityInsService;

	/** 流程模板ID */
	private String processDID;

	/**
	 * Serves one page of running activity instances as JSON for the list grid. It reads the search
	 * fields and the offset/limit paging parameters, builds a SQL WHERE fragment and an ORDER BY
	 * clause, and asks the service for that slice. It then writes {total, page, rows} to the
	 * response. The process definition filter comes from the bound processDID field, not from a
	 * request parameter.
	 */
	public String h5QueryActivityInses() {
		StringBuffer filter = new StringBuffer();
		int start = 0;
		int curPageNum = 1;
		int totalPageNum = 1;
		int pageSize = 15;
		// Default ordering is newest received first. A non-blank sort from the data grid replaces
		// it below.
		String sortStr = " ORDER BY RECEIVED_DATE DESC ";
		String filterStr = "";
		String sortFilter = "";
		List actInsList = null;

		String queryActName = request.getParameter("queryActName");
		String queryActDesc = request.getParameter("queryActDesc");
		String queryActPIID = request.getParameter("queryActPIID");
		String queryActAIID = request.getParameter("queryActAIID");

		// This value is overwritten later by the page number the service reports. A non-numeric
		// value throws NumberFormatException here, before the try block, so it is not turned into
		// the "error" result.
		String curPageNumStr = request.getParameter("DataPaginator1_page");
		if (curPageNumStr != null && curPageNumStr.length() > 0) {
			curPageNum = Integer.parseInt(curPageNumStr.trim());
		}

		// limit = pageSize
		String pageSizeStr = request.getParameter("limit");
		if (pageSizeStr != null && pageSizeStr.trim().length() > 0) {
			pageSize = Integer.parseInt(pageSizeStr.trim());
		}
		
		String offset = request.getParameter("offset");
		if (offset != null && !"".equals(offset)) {
			// "offset" is the zero-based row index where the requested page starts.
			start = Integer.parseInt(offset);
		}
      
		// Derives the 1-based page number from the offset. For example, offset 30 with limit 15
		// gives 30/15+1 = 3, and offset 20 gives 20/15+1 = 2 because integer division truncates.
		// It is computed before the Oracle adjustment below, so that adjustment never shifts the
		// reported page.
		int page = start / pageSize + 1;
		
		MFExecutionService service = getMFExecutionService();

		// 过滤掉 子流程活动实例
		filter.append(" ( ACTIVITY_TYPE=4 OR  ACTIVITY_TYPE=6) ");

		// 查询条件中的单引号转义，防止SQL注入
		if (StringUtils.isNotEmpty(processDID)) {
			appendAndStr(filter);
			// The process definition must match exactly, while the id, name and description fields
			// below use substring LIKE matches. Doubling single quotes keeps the value inside its
			// literal: for example, a'b becomes PROCESS_DEF_ID='a''b'.
			filter.append(" PROCESS_DEF_ID='").append(StringUtils.replace(processDID, "'", "''")).append("' ");
		}

		if (StringUtils.isNotEmpty(queryActPIID)) {
			appendAndStr(filter);
			filter.append(" PROCESS_INS_ID LIKE '%").append(StringUtils.replace(queryActPIID.trim(), "'", "''")).append("%' ");
		}

		if (StringUtils.isNotEmpty(queryActAIID)) {
			appendAndStr(filter);
			filter.append(" ACTIVITY_INS_ID LIKE '%").append(StringUtils.replace(queryActAIID.trim(), "'", "''")).append("%' ");
		}

		if (StringUtils.isNotEmpty(queryActName)) {
			appendAndStr(filter);
			filter.append(" ACTIVITY_NAME LIKE '%").append(StringUtils.replace(queryActName.trim(), "'", "''")).append("%' ");
		}

		if (StringUtils.isNotEmpty(queryActDesc)) {
			appendAndStr(filter);
			// Unlike the other search fields, the description is not trimmed, so any leading or
			// trailing spaces become part of the LIKE pattern.
			filter.append(" DESCRIPTION LIKE '%").append(StringUtils.replace(queryActDesc, "'", "''")).append("%' ");
		}

		if (filter.length() > 0) {
			// The whole fragment is wrapped in parentheses before it is handed to the service.
			// Because of the type condition, this branch is always taken.
			filterStr = " ( " + filter.toString() + " ) ";
		}
		
		// The grid's sort expression, if any, is looked up by the bound dataGridId and used
		// instead of the default ORDER BY.
		sortFilter = getDataGridSortFilter(dataGridId);
		if (sortFilter != null && sortFilter.trim().length() > 0) {
			sortStr = " order by " + sortFilter + " ";
		}

		try {
			// The service check happens only after the filter has been built. A null service means
			// there is no logged-in session, so the user is sent to logon.
			if (service == null) {
				// session过期重新登录
				return "logon";
			}
			
			//对于ORACLE，从第1条数开始
			if("ORACLE".equalsIgnoreCase(MFSystemProperties.getInstance().
				getRDBMSType().toString())){
				// On Oracle, a first-page offset of 0 is raised to 1, and every other offset is
				// passed as is. For example, offset 0 becomes 1 and offset 15 stays 15.
				if(start == 0){
					start = 1;
				}
			}

			// The service receives the raw row offset and the page size, not a page number.
			Page actInsPage = activityInsService.queryActivityInses(
					service, filterStr, sortStr, start, pageSize);
			// These values are read back from the page, but only totalSize and the data list go
			// into the response.
			curPageNum = actInsPage.getCurrentPageNumber();
			totalPageNum = actInsPage.getTotalPageNumber();
			pageSize = actInsPage.getPageSize();
			long totalSize = actInsPage.getTotalSize();
			
			actInsList = actInsPage.getDataList();

			String actInsListJson = convertActInsListToJson(actInsList);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("total", totalSize);
			jsonObject.put("page", page);
			// "rows" holds the hand-built array text produced by convertActInsListToJson.
			jsonObject.put("rows", actInsListJson);
			PrintWriter out = response.getWriter();
			out.write(jsonObject.toString());
			out.close();

			return null;
		} catch (MFException wfe) {
			// Error code 403 is treated like an expired session. Any other MFException is stored
			// under ExceptionInfo and the method falls through to "error".
			if (wfe.getErrorCode() == 403) {
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
		} catch (Exception e) {
			// Any other exception is printed, and its message is put in a one-element list under
			// ActionError for the error page.
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
		}
		return "error";
	}

	/**
	 * Only names the running-instance list view and loads no data. The instance actions below end
	 * by calling it so they return to that view.
	 */
	public String queryActivityInses() {	
		
		return "h5ActInsList";
	}

	/**
	 * 函数功能说明：暂停活动实例
	 */
	public String suspendActIns() {
		// Suspends one activity instance, identified by the "aiid" request parameter, and then
		// shows the list view.
		MFExecutionService service = getMFExecutionService();
		String aiid = request.getParameter("aiid");
		
		try {
			if (service == null) {
				// session过期重新登录
				return "logon";
			}

			// The aiid goes to the service unchecked, so a missing or empty id is left to the
			// service to reject.
			activityInsService.suspendActIns(service, aiid);
			return queryActivityInses();

		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
		}
		return "error";
	}

	/**
	 * 函数功能说明：恢复活动实例
	 */
	public String resumeActIns() {
		// Resumes one activity instance, identified by "aiid", using the same session and error
		// handling as suspendActIns.
		MFExecutionService service = getMFExecutionService();
		String aiid = request.getParameter("aiid");
		try {
			if (service == null) {
				// session过期重新登录
				return "logon";
			}

			activityInsService.resumeActIns(service, aiid);
			return queryActivityInses();

		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
		}
		return "error";
	}

	/**
	 * 函数功能说明：强制中止活动实例
	 */
	public String terminateActIns() {
		// Forcibly terminates the activity instance named by "aiid", then returns the list view.
		MFExecutionService service = getMFExecutionService();
		String aiid = request.getParameter("aiid");

		try {
			if (service == null) {
				// session过期重新登录
				return "logon";
			}

			activityInsService.terminateActIns(service, aiid);
			return queryActivityInses();

		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
		}
		return "error";
	}
	
	/**
	 * 
	 * 函数功能说明：删除活动实例
	 */
	public String deleteActIns() {
		// Deletes the activity instance named by "aiid", then returns the list view.
		MFExecutionService service = getMFExecutionService();
		String aiid = request.getParameter("aiid");

		try {
			if (service == null) {
				// session过期重新登录
				return "logon";
			}

			// 删除活动实例及其相关的任务
			activityInsService.deleteActIns(service, aiid);
			return queryActivityInses();

		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
		}
		return "error";
	}

	/**
	 * 函数功能说明：强制完成活动实例
	 */
	public String forceFinishActIns() {
		// Force-finishes an activity instance, taking as targets the transition and activity
		// definition ids chosen on the force-finish form.
		MFExecutionService service = getMFExecutionService();
		String aiid = request.getParameter("aiid");
		String transType=request.getParameter("transType");
		String actDid=request.getParameter("actDid");
		String transDid=request.getParameter("transDid");
		
		try {
			if (service == null) {
				return "logon";
			}
			
			// Passes the target transition id and the target activity definition id, with null as
			// the last argument.
			activityInsService.forceFinishActIns(service, aiid,transDid,actDid,null);
			return queryActivityInses();

		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
		}
		return "error";
	}
	
	/**
	 * 
	 * 函数功能说明：获取强制完成所需的相关信息
	 */
	public String getForceFinishInfo() {
		
		// Prepares the force-finish form. It loads the transitions of activity definition adid
		// within process instance piid, plus every activity template of process template ptid. It
		// then puts both lists on the request, with aiid and adid, for the h5ForceFinish view.
		MFExecutionService service = getMFExecutionService();
		String aiid = request.getParameter("aiid");
		String piid = request.getParameter("piid");
		String ptid = request.getParameter("ptid");
		String adid = request.getParameter("adid");
		
		try {
			if (service == null) {
				return "logon";
			}
			
			List transitions=activityInsService.getAllTransitionsOfAct(service, piid,ptid,adid);
			List actTmpls=activityInsService.getActivityTmplsByPTID(service, ptid);
			
			request.setAttribute("transitions", transitions);
			request.setAttribute("actTmpls", actTmpls);
			request.setAttribute("aiid", aiid);
			request.setAttribute("adid", adid);
			
			return "h5ForceFinish";

		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
		}
		return "error";
	}
	

	/**
	 * 函数功能说明：重启活动实例
	 */
	public String forceRestartActIns() {
		// Restarts the activity instance named by "aiid", then returns the list view.
		MFExecutionService service = getMFExecutionService();
		String aiid = request.getParameter("aiid");

		try {
			if (service == null) {
				// session过期重新登录
				return "logon";
			}

			activityInsService.forceRestartActIns(service, aiid);
			return queryActivityInses();

		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
		}
		return "error";
	}
	
	/**
	 * 函数功能说明：根据活动实例ID ，提升活动优先级，
	 * 参数说明：priority -优先级
	 */
	public String updateActInsPriority() {
		// Sets the priority of one activity instance from the "priority" request parameter.
		MFExecutionService service = getMFExecutionService();
		String aiid = request.getParameter("aiid");
		String priorityStr = request.getParameter("priority");
		int priority = 0;

		try {
			// Parsing happens inside the try block, so a non-numeric priority is caught by the
			// generic handler and yields "error". A missing or blank value keeps 0, which the
			// detail view shows as 普通.
			if (priorityStr != null && priorityStr.trim().length() > 0) {
				priority = Integer.parseInt(priorityStr);
			}
			
			if (service == null) {
				// session过期重新登录
				return "logon";
			}
			
			activityInsService.updateActInsPriority(service, aiid, priority);
			return queryActivityInses();

		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
		}
		return "error";
	}

	/**
	 * 函数功能说明：根据活动实例ID，查询任务列表
	 * 返回数据格式：{rows:[{},{},{}]}
	 */
	public String h5QueryTasks() {
		// Writes the tasks of one activity instance as {rows: ...}. The service already returns
		// the task list as JSON text.
		String aiid = request.getParameter("aiid");
		String tasksJson = "[]";

		MFExecutionService service = getMFExecutionService();

		try {
			if (service == null) {
				// session过期重新登录
				return "logon";
			}

			// With a blank aiid nothing is written, and the method still returns null, so the
			// caller gets an empty body.
			if (aiid != null && aiid.trim().length() > 0) {

				tasksJson = activityInsService.queryTasks(service, aiid);
				PrintWriter out = response.getWriter();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("rows", tasksJson);
				out.write(jsonObject.toString());
				out.close();
			}

			return null;
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
		}
		return "error";
	}
	
	/**
	 * 
	 * 函数功能说明：打开活动实例任务列表页面
	 */
	public String queryTasks() {
		// Names the task list view and passes "aiid" on to it. Every task action below returns
		// through here, so that parameter must be present on those requests too.
		String aiid = request.getParameter("aiid");
		request.setAttribute("aiid", aiid);
		
		return "h5TaskList";
		
	}
	
	/**
	 * 
	 * 函数功能说明：移交任务
	 */
	public String transferTask() {
		
		//被移交的Task的ID
		String taskId = request.getParameter("taskId");
		
		//目标AssignId  userId
		String targetUserId = request.getParameter("targetUserId");
		
		String aiid = request.getParameter("aiid");
		
		MFExecutionService service = getMFExecutionService();

		try {
			if (service == null) {
				// session过期重新登录
				return "logon";
			}
			
			//检查该用户是否已经分配了该任务
			boolean isExist = activityInsService.isExistOwnerOfActIns(service, aiid, targetUserId);
			// If the target user already owns work on this activity instance, no transfer happens
			// and a fixed message goes back on the error page.
			if (isExist) {
				List errors = new ArrayList();
				errors.add("新设置人员已经分配该任务");
				request.setAttribute("ActionError", errors);
				return "error";
			} else {
				// The transfer itself is keyed by taskId, while the ownership check above uses
				// aiid.
				activityInsService.transferTask(service, taskId, targetUserId);
				return queryTasks();
			}

		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
		}
		return "error";
		
	}
	
	/**
	 * 
	 * 函数功能说明：重新分配任务
	 */
	public String reassignTask() {

		String taskId = request.getParameter("taskId");// Actually, not used !

		String newOwner = request.getParameter("newOwner");
		String aiid = request.getParameter("aiid");
		MFExecutionService service = getMFExecutionService();
		
		try {
			if (service == null) {
				// session过期重新登录
				return "logon";
			}
			
			//检查该用户是否已经分配了该任务
			boolean isExist = activityInsService.isExistOwnerOfActIns(service, aiid, newOwner);
			if (isExist) {
				List errors = new ArrayList();
				errors.add("新设置人员已经分配该任务");
				request.setAttribute("ActionError", errors);
				return "error";
			} else {
				// Unlike transferTask, the reassignment is keyed by the activity instance id and
				// the new owner, so it applies to the instance rather than to a single task.
				activityInsService.reassignTask(service, aiid, newOwner);
				return queryTasks();
			}

		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
		}
		return "error";
		
	}

	/**
	 * 
	 * 函数功能说明：删除任务
	 */
	public String deleteTask() {
		
		String taskId  = request.getParameter("taskId");
		// A blank taskId returns straight to the task list, before the session check and without
		// calling the service.
		if(taskId == null || taskId.trim().length() == 0) {
			return queryTasks();
		}
		
		MFExecutionService service = getMFExecutionService();
		try {
			if (service == null) {
				// session过期重新登录
				return "logon";
			}

			if (taskId != null && taskId.trim().length() > 0) {
				activityInsService.deleteTask(service, taskId);
			}
			return queryTasks();

		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
		}
		return "error";
		
	}
	
	/**
	 * 
	 * 函数功能说明：释放任务
	 */
	public String releaseTask() {
		
		String taskId  = request.getParameter("taskId");
		if(taskId == null || taskId.trim().length() == 0) {
			return queryTasks();
		}
		
		MFExecutionService service = getMFExecutionService();
		try {
			if (service == null) {
				// session过期重新登录
				return "logon";
			}
			
			// The release service takes a list of task ids, so the single id is wrapped in a
			// one-element list.
			List taskIds = new ArrayList();
			taskIds.add(taskId);
			if (taskIds.size() > 0) {
				activityInsService.releaseTask(service, taskIds);
			}
			return queryTasks();

		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
		}
		return "error";
		
	}
	
	/**
	 * 
	 * 函数功能说明：加载活动实例详细信息
	 */
	public String loadActInsDetailMain() {
		
		// Only forwards "aiid" and "detailType" to the h5ViewDetail page. The details themselves
		// are loaded by getActivityInsDetailMsg.
		String aiid=request.getParameter("aiid");
		String detailType=request.getParameter("detailType");
		request.setAttribute("aiid", aiid);
		request.setAttribute("detailType", detailType);
		return "h5ViewDetail";
		
	}
	
	/**
	 * 
	 * 函数功能说明：ajax获取活动实例详细信息
	 */
	public String getActivityInsDetailMsg() {
		
		// Loads one activity instance and turns its fields into display strings on the request for
		// the h5GetActivityInsDetailMsg view. "detailType" chooses whether the instance comes from
		// history or from the running instances.
		MFExecutionService service = getMFExecutionService();
		
		
		String detailType=request.getParameter("detailType");
		
		String aiid=request.getParameter("aiid");
		
		try {
			if(service == null){
				return "logon";
			}
			
			ActivityInstance activityIns = null;
			// Any detailType other than "history" or "activityIns" leaves activityIns null. Every
			// display attribute then keeps its empty default, and the view is still returned.
			if ("history".equals(detailType)) {
				activityIns = activityInsService.getHistoryActivityInsById(service, aiid);
			} else if ("activityIns".equals(detailType)) {
				activityIns = activityInsService.getActivityInsById(service, aiid);
			}
			
			// Dates are shown to the minute, for example 2020-01-02 13:45, with no seconds.
			SimpleDateFormat df = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			
			String stringType="String";
			
			
			//活动实例信息
			String actInsId="";
			String actInsName="";
			String actInsDesc="";
			String actInsPiid="";
			String processName="";
			// actBiid starts as null rather than "", so the view gets null for it when no instance
			// is found.
			String actBiid=null;
			String actBlockName="";
			
			String actStartMode="";
			String actFinishMode="";
			String actStatus="";
			String errorReason="";
			
			String actPriority="";
			String actStarter="";
			
			String actStartedDate="";
			String actLastModifiedDate="";
			String actCompletedDate="";
			
			String actTypeStr="";
			
			if(activityIns!=null){
				actInsId=activityIns.getAiid();
				actInsName=activityIns.getActivityName();
				actInsDesc=activityIns.getDesc();
				actInsPiid=activityIns.getPiid();
				processName=activityIns.getProcessName();
				actBiid=activityIns.getBiid();
				actBlockName=activityIns.getBlockName();
				
				// Only a mode whose text is exactly "Automatic" shows as 自动; every other mode
				// shows as 手动.
				actStartMode="Automatic".equals(activityIns.getStartMode().toString())?"自动":"手动";
				actFinishMode="Automatic".equals(activityIns.getFinishMode().toString())?"自动":"手动";;
				actStatus=activityIns.getStatus().toCNStr();
				errorReason=activityIns.getErrorReason();
				
				int priority=activityIns.getPriority();
				// Maps priorities 0 to 3 to labels. Any other value leaves actPriority as the
				// empty string.
				switch(priority)
					  {
					    case 0:
					    	actPriority="普通";
					    	break;
					    case 1:
					    	actPriority="中级";
					    	break;
					    case 2:
					    	actPriority="高级";
					    	break;
					    case 3:
					    	actPriority="特级";
					    	break;
					  }
				
				// A null starter becomes "" so the view gets a string.
				actStarter=activityIns.getStarter()!=null?activityIns.getStarter():""; //处理Starter为null的情况
				
				// Each date attribute is set only when the date exists. A missing date therefore
				// leaves the request attribute unset rather than empty.
				if(activityIns.getStartedDate()!=null){
					actStartedDate=df.format(activityIns
							.getStartedDate());
				request.setAttribute("actStartedDate",actStartedDate);
				}
							
				if(activityIns.getLastModifiedDate()!=null){
					actLastModifiedDate=df.format(activityIns
							.getLastModifiedDate());
					request.setAttribute("actLastModifiedDate",actLastModifiedDate);
				}
				if(activityIns.getCompletedDate()!=null){
					actCompletedDate=df.format(activityIns
							.getCompletedDate());
					request.setAttribute("actCompletedDate",actCompletedDate);
				}
				
				// Maps the activity type value to a label. Values 1, 2, 3, 4 and 6 have labels;
				// any other value, such as 5, leaves actTypeStr empty.
				int actType=activityIns.getActivityType().getValue();
				switch(actType)
				  {
				    case 1:
				    	actTypeStr="逻辑活动";
				    	break;
				    case 2:
				    	actTypeStr="活动集";
				    	break;
				    case 3:
				    	actTypeStr="子流程";
				    	break;
				    case 4:
				    	actTypeStr="人工活动";
				    	break;
				    case 6:
				    	actTypeStr="自动活动";
				  }
			}
			
			
			// The raw instance object is also exposed, and it is null when nothing was found.
			request.setAttribute("activityIns", activityIns);
			request.setAttribute("actStartMode", actStartMode);
			request.setAttribute("actFinishMode", actFinishMode);
			request.setAttribute("actStarter", actStarter);
			request.setAttribute("actTypeStr", actTypeStr);
			request.setAttribute("actPriority", actPriority);
			request.setAttribute("actStatus",actStatus);
			
			
			
			request.setAttribute("actInsId", actInsId);
			request.setAttribute("actInsName", actInsName);
			request.setAttribute("actInsDesc", actInsDesc);
			request.setAttribute("actInsPiid", actInsPiid);
			request.setAttribute("processName", processName);
			request.setAttribute("actBiid", actBiid);
			request.setAttribute("actBlockName", actBlockName);
			
			
			return "h5GetActivityInsDetailMsg";

		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
		}
		return "error";
		
	}
	
	/**
	 * 
	 * 函数功能说明：ajax获取活动实例变量
	 */
	public String h5GetActivityInsDetailVar() {
		
		// Loads the activity instance the same way as getActivityInsDetailMsg and writes its eight
		// extended attributes as {rows: ...}. The service check runs inside the try block, with
		// logon returned from the else branch.
		MFExecutionService service = getMFExecutionService();
		
		String aiid=request.getParameter("aiid");
		String detailType=request.getParameter("detailType");
		
		
		try {
			if(service != null) {
				
				ActivityInstance activityIns = null;
				if ("history".equals(detailType)) {
					activityIns = activityInsService.getHistoryActivityInsById(service, aiid);
				} else if ("activityIns".equals(detailType)) {
					activityIns = activityInsService.getActivityInsById(service, aiid);
				}
				
				// There is no null check on activityIns here. An unknown detailType or a missing
				// instance throws NullPointerException, which the generic handler turns into
				// "error".
				ExAttributes extas = activityIns.getExAttributes();
				
				String actInsVarList =  convertExAttributesToJson(extas);
				
				JSONObject object = new JSONObject();
				object.put("rows", actInsVarList);
				PrintWriter out = response.getWriter();
				out.write(object.toString());
				out.close();
				
			} else {
				// session过期重新登录
				return "logon";
			}
			
			return null;

		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
		}
		return "error";
		
	}
	
	/**
	 * Only forwards "aiid" and "detailType" to the view that then requests the data from
	 * h5GetActivityInsDetailVar.
	 */
	public String getActivityInsDetailVar() {
		
		String aiid=request.getParameter("aiid");
		String detailType=request.getParameter("detailType");
		
		request.setAttribute("aiid", aiid);
		request.setAttribute("detailType", detailType);
		
		return "h5GetActivityInsDetailVar";
		
	}
	
	/**
	 * History counterpart of h5QueryActivityInses. It uses a default page size of 10 and filters
	 * only activity type 4. processDID is read from the request here, and this local variable
	 * hides the bound field.
	 */
	public String h5QueryHistoryActivityInses() {
		
		String processDID = request.getParameter("processDID");

		int start = 0;
		int curPageNum = 1;
		int totalPageNum = 1;
		int pageSize = 10;
		
		String sortStr = " ORDER BY RECEIVED_DATE DESC ";
		String filterStr = "";
		List actInsList = null;
		
		String queryHisActName = request.getParameter("queryHisActName");
		String queryHisActDesc = request.getParameter("queryHisActDesc");
		String queryHisActPIID = request.getParameter("queryHisActPIID");
		String queryHisActAIID = request.getParameter("queryHisActAIID");
		
		String curPageNumStr = request
				.getParameter("DataPaginator1_page");
		if (curPageNumStr != null && curPageNumStr.length() > 0) {
			curPageNum = Integer.parseInt(curPageNumStr.trim());
		}

		StringBuffer filter = new StringBuffer();
		String sortFilter = "";

		String pageSizeStr = request.getParameter("limit");
		if (pageSizeStr != null && pageSizeStr.trim().length() > 0) {
			pageSize = Integer.parseInt(pageSizeStr.trim());
		}
		
		String offset = request.getParameter("offset");
		if (offset != null && !"".equals(offset)) {
			start = Integer.parseInt(offset);
		}

		int page = start / pageSize + 1;
		
		MFExecutionService service = getMFExecutionService();

		// History rows are limited to type 4, labelled 人工活动 in the detail view.
		filter.append(" ACTIVITY_TYPE=4");

		// 查询条件中的单引号转义，防止SQL注入
		if (StringUtils.isNotEmpty(processDID)) {
			appendAndStr(filter);
			filter.append(" PROCESS_DEF_ID='").append(StringUtils.replace(processDID, "'", "''")).append("' ");
		}
		
		if (StringUtils.isNotEmpty(queryHisActPIID)) {
			appendAndStr(filter);
			filter.append(" PROCESS_INS_ID LIKE '%").append(StringUtils.replace(queryHisActPIID.trim(), "'", "''"))
					.append("%' ");
		}
		
		if (StringUtils.isNotEmpty(queryHisActAIID)) {
			appendAndStr(filter);
			filter.append(" ACTIVITY_INS_ID LIKE '%").append(StringUtils.replace(queryHisActAIID.trim(), "'", "''"))
					.append("%' ");
		}

		if (StringUtils.isNotEmpty(queryHisActName)) {
			appendAndStr(filter);
			filter.append(" ACTIVITY_NAME LIKE '%").append(StringUtils.replace(queryHisActName.trim(), "'", "''"))
					.append("%' ");
		}

		if (StringUtils.isNotEmpty(queryHisActDesc)) {
			appendAndStr(filter);
			filter.append(" DESCRIPTION LIKE '%").append(StringUtils.replace(queryHisActDesc.trim(), "'", "''"))
					.append("%' ");
		}
		
		if (filter.length() > 0) {
			filterStr = " ( " + filter.toString() + " ) ";
		}

		sortFilter = getDataGridSortFilter(dataGridId);
		if (sortFilter != null && sortFilter.trim().length() > 0) {
			sortStr = " order by " + sortFilter + " ";
		}

		try {
			if (service == null) {
				// session过期重新登录
				return "logon";
			}
			
			//对于ORACLE，从第1条数开始
			if("ORACLE".equalsIgnoreCase(MFSystemProperties.getInstance().
				getRDBMSType().toString())){
				// Same Oracle adjustment as the running-instance query: an offset of 0 becomes 1.
				if(start == 0){
					start = 1;
				}
			}
			
			// Uses the history query of the service with the same filter, sort, offset and size
			// arguments.
			Page actInsPage = activityInsService.queryHistoryActivityInses(
					service, filterStr, sortStr, start, pageSize);
			curPageNum = actInsPage.getCurrentPageNumber();
			totalPageNum = actInsPage.getTotalPageNumber();
			pageSize = actInsPage.getPageSize();
			long totalSize = actInsPage.getTotalSize();
			actInsList = actInsPage.getDataList();
			
			String actInsListJson = convertActInsListToJson(actInsList);
			
			// The history response carries total and rows, and the output stream is not closed
			// here, unlike in the running-instance query.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("rows", actInsListJson);
			jsonObject.put("total", totalSize);
			jsonObject.put("rows", actInsListJson);
			PrintWriter out = response.getWriter();
			out.write(jsonObject.toString());

			return null;
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
		}
		return "error";
	}
	
	/**
	 * Names the history list view and passes "processDID" on so that view can send it back to
	 * h5QueryHistoryActivityInses.
	 */
	public String queryHistoryActivityInses() {

		String processDID = request.getParameter("processDID");
		request.setAttribute("processDID", processDID);

		return "h5HisActInsList";

	}
	
	/**
	 * Builds a JavaScript-style array literal by hand, with unquoted keys, one object per
	 * ActivityInstance. A null or empty list gives "[]". Every element must be an
	 * ActivityInstance, or the cast throws ClassCastException.
	 */
	private String convertActInsListToJson(List actInsList) {
		
		StringBuffer dataStr = new StringBuffer();
		dataStr.append("[");
		
		if(actInsList != null && actInsList.size() > 0) {
			ActivityInstance activityIns = null;
			
			for(int i = 0; i < actInsList.size(); i++){
				activityIns = (ActivityInstance) actInsList.get(i);
				
				// A comma goes before every element except the first, so three instances give
				// [{...},{...},{...}].
				if (i != 0) {
					dataStr.append(",");
				}
				dataStr.append("{ACTIVITY_INS_ID:\"").append(activityIns.getAiid())
						.append("\",");
				// Names and descriptions go through escapeJavaScript so quotes or newlines inside
				// them stay within the double-quoted value. Ids and dates are appended without
				// escaping.
				dataStr.append("ACTIVITY_NAME:\"").append(StringEscapeUtils.escapeJavaScript(activityIns.getActivityName()))
						.append("\",");
				dataStr.append("DESCRIPTION:\"").append(StringEscapeUtils.escapeJavaScript(activityIns.getDesc()))
						.append("\",");
				// All three dates are formatted by CommonUtil.getFormatTimeStr; how it handles a
				// null date depends on that helper.
				dataStr.append("RECEIVED_DATE:\"")
						.append(CommonUtil.getFormatTimeStr(activityIns.getStartedDate()))
						.append("\",");
				dataStr.append("EXPIRED_DATE:\"")
						.append(CommonUtil.getFormatTimeStr(activityIns.getExpiredDate()))
						.append("\",");
				dataStr.append("COMPLETED_DATE:\"")
						.append(CommonUtil.getFormatTimeStr(activityIns.getCompletedDate()))
						.append("\",");
				dataStr.append("PRIORITY:\"")
						.append(activityIns.getPriority())
						.append("\",");
				// ACTIVITY_TYPE is written as a bare number, while every other value is quoted.
				dataStr.append("ACTIVITY_TYPE:")
						.append(activityIns.getActivityType().getValue())
						.append(",");
				dataStr.append("ACTIVITY_DEF_ID:\"")
						.append(activityIns.getAdid()).append("\",");
				dataStr.append("PROCESS_INS_ID:\"")
						.append(activityIns.getPiid()).append("\",");
				dataStr.append("PROCESS_TMPL_ID:\"")
						.append(activityIns.getPtid()).append("\",");
				dataStr.append("STATUS:\"")
						.append(activityIns.getStatus())
						.append("\",");	
				
				// EXEURL is taken from extended attribute H and BIZID from extended attribute A.
				// An instance without ExAttributes would throw NullPointerException here.
				dataStr.append("EXEURL:\"")
						.append(activityIns.getExAttributes().getExAttributeH())
						.append("\",");
				
				dataStr.append("BIZID:\"")
						.append(activityIns.getExAttributes().getExAttributeA())
						.append("\"}");
				
			}
		}
		dataStr.append("]");
		
		return dataStr.toString().trim();
	}
	
	/**
	 * Renders the eight extended attributes as rows with a name, type and value for the variable
	 * grid. A null ExAttributes gives "" rather than "[]".
	 */
	private String convertExAttributesToJson(ExAttributes extas) {
		
		if(extas == null) {
			return "";
		}
		
		StringBuffer insVarJson = new StringBuffer();
		String stringType="String";
		
		// Chinese numerals used to label attributes A to H, for example index 2 gives 扩展属性三.
		String[] exAttriNames = {"一","二","三","四","五","六","七","八"};
		
		insVarJson.append("[");
		// Always exactly eight rows. Index i selects getter A to H, so i=0 yields
		// {varName:'扩展属性一',varType:'String',varValue:'<escaped A>'}.
		for(int i=0;i<8;i++){
			
			if (i != 0) {
				insVarJson.append(",");
			}
			
			insVarJson.append("{varName:'扩展属性").append(exAttriNames[i]).append("',");
			insVarJson.append("varType:'").append(stringType).append("',");
			
			// Values are single-quoted, so escapeJavaScript is needed to keep an embedded
			// apostrophe from ending the literal.
			switch(i)
			  {
			    case 0:
			    	insVarJson.append("varValue:'").append(StringEscapeUtils.escapeJavaScript(extas.getExAttributeA())).append("'");;
			    	break;
			    case 1:
			    	insVarJson.append("varValue:'").append(StringEscapeUtils.escapeJavaScript(extas.getExAttributeB())).append("'");;
			    	break;
			    case 2:
			    	insVarJson.append("varValue:'").append(StringEscapeUtils.escapeJavaScript(extas.getExAttributeC())).append("'");;
			    	break;
			    case 3:
			    	insVarJson.append("varValue:'").append(StringEscapeUtils.escapeJavaScript(extas.getExAttributeD())).append("'");;
			    	break;
			    case 4:
			    	insVarJson.append("varValue:'").append(StringEscapeUtils.escapeJavaScript(extas.getExAttributeE())).append("'");;
			    	break;
			    case 5:
			    	insVarJson.append("varValue:'").append(StringEscapeUtils.escapeJavaScript(extas.getExAttributeF())).append("'");;
			    	break;
			    case 6:
			    	insVarJson.append("varValue:'").append(StringEscapeUtils.escapeJavaScript(extas.getExAttributeG())).append("'");;
			    	break;
			    case 7:
			    	insVarJson.append("varValue:'").append(StringEscapeUtils.escapeJavaScript(extas.getExAttributeH())).append("'");;
			    	break;
			    default:
			     
			  }
			insVarJson.append("}");
		}
		insVarJson.append("]");
		
		return insVarJson.toString();
	}

	public ActivityInstanceService getActivityInsService() {
		return activityInsService;
	}

	public void setActivityInsService(
			ActivityInstanceService activityInsService) {
		this.activityInsService = activityInsService;
	}

	public String getProcessDID() {
		return processDID;
	}

	/**
	 * Bound field read by h5QueryActivityInses as an exact process definition filter;
	 * h5QueryHistoryActivityInses uses a request parameter instead.
	 */
	public void setProcessDID(String processDID) {
		this.processDID = processDID;
	}

	/** 列表ID */
	private String dataGridId;
	/** 详细信息类型 */
	private String detailType;

	public String getDataGridId() {
		return dataGridId;
	}

	/**
	 * Key passed to getDataGridSortFilter by both list queries to look up the grid's current sort.
	 */
	public void setDataGridId(String dataGridId) {
		this.dataGridId = dataGridId;
	}

	public String getDetailType() {
		return detailType;
	}

	/**
	 * The detail methods read detailType from the request parameter rather than from this field.
	 */
	public void setDetailType(String detailType) {
		this.detailType = detailType;
	}


}
