/*
 * Loads one page of business-flow tasks into a QueryForm, as rows of
 * "office.flow.CoordinationTask" data objects. loadData accepts only a QueryForm. queryTasksPage
 * builds the SQL condition: getQueryString merges the form's condition with its advanced filter,
 * and convertDO2Col rewrites "o.property" names to column names through columnMapping. It then
 * asks the session's execution service for the page. loadDataForQueryForm adds auth item ids per
 * activity template and, for handled tasks, the users still working on each process instance, then
 * passes each task to convertTask. One JDBC connection is shared by every convertTask call on a
 * page and is closed before the result list is set on the form.
 */
package com.gallarel.office.flow;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.instance.task.Task;
import com.gallarel.api.util.Page;
import com.gallarel.app.api.AppContext;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.template.TemplateDAO;
import com.gallarel.engine.foundation.template.memory.TemplateMemoryStore;
import com.gallarel.engine.util.CommonUtil;
import com.gallarel.extention.DBHelper;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;
import com.gallarel.form.render.util.QueryFormPrepareBuilder;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.resource.DeadLineInfo;

import commonj.sdo.DataObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.matrix.faces.context.MFacesContext;

public class BizTaskProcessor implements DataProcessor {
	/**
	 * Supplies the biz task model passed with every queryBizTasks call.
	 */
	QueryBizHelper helper = new QueryBizHelper();

	/**
	 * 此方法根据查询条件，从流程平台或BizFlow中获取BizTask并设置到相应的表单对象中
	 * 并对表单对象中的各种参数进行预处理,包括qp,表单组件的查询条件等
	 * 
	 * 要持久化的表单对象可以是任何从Form、MFSubForm扩展来的对象
	 */
	public void loadData(Object dataProvider) {
		// Same as the two-argument form with no extra condition.
		this.loadData(dataProvider, null);
	}

	/**
	 * loadData 适用于queryForm
	 * 
	 * @param dataProvider
	 * @param condition
	 *            其他查询条件，暂未使用
	 */
	public void loadData(Object dataProvider, String condition) {
		// Any provider that is not a QueryForm, including null, is ignored, and nothing on it
		// changes.
		if (dataProvider != null && dataProvider instanceof QueryForm) {
			QueryForm qf = (QueryForm) dataProvider;
			if (qf.isQueryCached()) {
				// The cached flag is raised before the query runs, so it is already set while the
				// page is fetched.
				AppContext.setQueryCachedFlag(true);
			}
			this.loadDataForQueryForm(qf, condition);
		}
	}

	/**
	 * 针对QueryForm,执行查询
	 * 
	 * @param qf
	 * @param otherQueryCondition
	 */
	@SuppressWarnings("unchecked")
	private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {
		Timestamp operationStart = new Timestamp(System.currentTimeMillis());
		List<BizTaskVO> listData = null;

		Page page = this.queryTasksPage(qf);
		// A null page means the query threw, and in that case the form's total count and data keep
		// their previous values.
		if (page == null) {
			return;
		}
		listData = page.getDataList();

		// The long total is turned into an int through its text, so a count above
		// Integer.MAX_VALUE would throw NumberFormatException here.
		qf.setTotalCount(Integer
				.parseInt(new StringBuilder(page.getTotalSize() + "").toString()));
		StringBuffer filter = new StringBuffer();
		int isAttach = 0;
		if (listData != null && listData.size() > 0) {
			for (int i = 0; i < listData.size(); i++) {
				filter.append("M_FLOW_BIZ_ID ='");
				BizTaskVO t = listData.get(i);
				filter.append(t.getUuid());
				filter.append("'");
				if (i < listData.size() - 1) {
					filter.append(" or ");
				}
			}
		}

		DataService ds = (DataService) MFormContext
				.getService("DataService");

		ArrayList result = new ArrayList();
		// Taken from the HTTP session and used only for the identity lookup of user names.
		MFExecutionService service = (MFExecutionService) SessionContextHolder
				.getSession().getAttribute("ExecutionService");

		// 根据流程模板id过滤出流程流转动作的权限
		StringBuffer authBuffer = new StringBuffer();
		// Builds an OR chain over the page's activity template ids; for atids A1 and A2 it yields
		// " activity_tid='A1' or  activity_tid='A2'", and a repeated atid simply repeats its term.
		int count = 0;
		for (int i = 0; i < listData.size(); i++) {
			BizTaskVO t = listData.get(i);
			String aTid = t.getAtid();
			if (count > 0) {
				authBuffer.append(" or ");
			}
			authBuffer.append(" activity_tid='"
					+ aTid + "'");
			count++;
		}
		Map authMap = new HashMap();

		// An empty page leaves the buffer empty, so no query runs and authMap stays empty.
		if (authBuffer.length() > 0) {
			List authIds = ds
					.querySqlList("select activity_tid,auth_item_id from wf_tmpl_activity where "
							+ authBuffer.toString(), null,
							null);
			for (int j = 0; j < authIds.size(); j++) {
				Object[] object = (Object[]) authIds.get(j);
				String atid = String.valueOf(object[0]);
				String authId = String.valueOf(object[1]);
				// Maps activity template id to auth item id, and if two rows share an atid the
				// later one wins.
				authMap.put(atid, authId);
			}
		}
		// 根据pid生成流程ID集
		Set piids = new HashSet();
		// The set keeps each process instance id once, even when several tasks on the page share
		// it.
		for (int i = 0; i < listData.size(); i++) {
			BizTaskVO t = listData.get(i);
			piids.add(t.getPiid());
		}

		StringBuffer strBuffer = new StringBuffer();
		// Statuses 1 and 2 are the unfinished ones; if the page is empty only this clause remains,
		// but that text is used only when the page is non-empty.
		strBuffer.append(" ( status=1 or status=2) ");
		if (piids != null && piids.size() > 0) {
			count = 0;
			strBuffer.append(" and (");
			for (Iterator it = piids.iterator(); it.hasNext();) {
				String piId = (String) it.next();
				if (count > 0) {
					strBuffer.append(" or ");
				}
				strBuffer
						.append(" process_ins_id='"
								+ piId + "'");
				count++;
			}
			strBuffer.append(" ) ");
		}

		//截至时间显示
		if (listData != null && listData.size() > 0) {
			Connection conn = null;
			try {
				// This connection is passed to every convertTask call for template lookups and is
				// closed in the finally block even if a step throws.
				conn = DBHelper.getConnection();
				Task task = listData.get(0);

				// The branch is picked from the first task's status alone, and every row on the
				// page then goes through that branch.
				if (task.getStatus().getValue() == 3) {
					// 经办
					Set<String> usersSet = new HashSet<String>();
					// 生成该业务下所有未完成任务
					List undoTasks = ds
							.querySqlList(
									"select process_ins_id,user_id from wf_ins_task where "
											+ strBuffer.toString(), null, null);
					// Distinct user ids of all unfinished tasks are gathered so their names can be
					// resolved in one identity call.
					for (int j = 0; j < undoTasks.size(); j++) {
						Object[] object = (Object[]) undoTasks.get(j);
						String userId = object[1].toString();
						usersSet.add(userId);
					}
					List usersList = new ArrayList();
					usersList.addAll(usersSet);
					Map map = service.getIdentityService()
							.getUserIdAndNameMap(usersList);

					int status = 1;
					for (int i = 0; i < listData.size(); i++) {
						BizTaskVO t = listData.get(i);
						Set receivers = new HashSet();
						status = 1;
						String displayNames = "";
						// Each task scans every unfinished row for its own piid and joins the
						// found names with "、", so users named A and B give "A、B"; ids without a
						// non-blank name are skipped.
						for (int j = 0; j < undoTasks.size(); j++) {
							Object[] object = (Object[]) undoTasks.get(j);
							if (t.getPiid() != null
									&& t.getPiid().equals(object[0])) {
								String userId = object[1].toString();
								String userName = (String) map.get(userId);
								if (userName != null
										&& userName.trim().length() > 0) {
									if (displayNames.length() > 0) {
										displayNames = displayNames
												+ "、";
									}
									displayNames = displayNames
											+ userName;
								}
								status = 2;
							}
						}
						// No named user still working on the instance shows as "已结束".
						if (displayNames.trim().length() == 0) {
							displayNames = "已结束";
						}
						String uuid = t.getUuid();
						try {
							DataObject taskObj = this.convertTask(t,
									authMap,conn);
							taskObj.setString("taskUsers", displayNames);
							taskObj.setInt("isAttach", isAttach);
							result.add(taskObj);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					for (int i = 0; i < listData.size(); i++) {
						try {
							BizTaskVO t = listData.get(i);
							DataObject taskObj = this.convertTask(t, authMap,conn);
							// Rows whose completeType is 1 have their assignType replaced by 8.
							if (taskObj.getInt("completeType") == 1) {
								taskObj.setInt("assignType", 8);
							}
							taskObj.setInt("isAttach", isAttach);
							result.add(taskObj);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			} finally {
				if (conn != null) {
					try {
						conn.close();
					} catch (SQLException e) {
					}
				}
			}
			
		}
		
		// Replaces the form data; a page with no rows yields an empty list.
		qf.setData(result);

		Timestamp operationEnd = new Timestamp(System.currentTimeMillis());
	}

	/**
	 * 从OSPE获取task列表并分页，利用了OSPE现成提供的分页能力, 它的分页接口是page，利用page.getDataList()就会得到分页后的List，
	 * page.getTotalSize()是记录总数
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private Page queryTasksPage(QueryForm qf) {
		MFExecutionService service = (MFExecutionService) MFormContext
				.getSessionAttribute("ExecutionService");

		// Start row and page size come from the form's paging state.
		int startRow = qf.getStartRowNumber();
		int rowCount = qf.getPerPageCount();

		Page resultObj;
		try {
			String queryStr = this.getQueryString(qf);
			// 处理特殊属性 'starter',不在表中体现
			if (queryStr.indexOf("(  STARTER ") >= 0) { // starter表示发起人
				int index = queryStr.indexOf("(  STARTER ");
				String lastStr = queryStr.substring(index);
				int endIndex = lastStr.indexOf(" )");
				String str = lastStr.substring(0, endIndex + 2);
				int docIndex = str.indexOf("'");
				String funcName = str.substring(10, docIndex);
				String valueStr = str.substring(docIndex, str.length() - 1);
				String subQuery = "( PROCESS_INS_ID IN ( SELECT C_PIID FROM MO_FLOW_BIZ_INFO A, MF_ORG_USER B WHERE A.C_STARTER_ID=B.USER_ID AND USER_NAME "
						+ funcName + " " + valueStr +
								") ";
				queryStr = new StringBuilder(queryStr.substring(0, index))
						.append(subQuery).append(
								queryStr.substring(index + endIndex)).toString();
			}
			// 已办事项，增加当前用户过滤
			if (queryStr != null && queryStr.trim().length() > 0
					&& queryStr.indexOf("status=3") >= 0) {
				// A condition containing the literal text "status=3" is wrapped so that only rows
				// owned by the current user match, e.g. " OWNER='u1' and (status=3) ".
				queryStr = " OWNER='" +
						MFormContext.getUser().getUserId() + "' and ("
						+ queryStr + ") ";
			}
			String orderStr = this.getOrderString(qf);
			// Asks for rowCount rows from startRow, ordered by orderStr, which may be null.
			resultObj = service.queryBizTasks(helper
					.getBizTaskModel(), queryStr, orderStr, startRow, rowCount);

			return resultObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 从OSPE获取task列表为List
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List queryTasks(QueryForm qf) {
		MFExecutionService service = (MFExecutionService) MFormContext
				.getSessionAttribute("ExecutionService");

		int startRow = qf.getStartRowNumber();
		int rowCount = qf.getPerPageCount();

		List resultObj;
		try {
			String queryStr = this.getQueryString(qf);
			String orderStr = this.getOrderString(qf);
			resultObj = service.queryBizTasks(
					helper.getBizTaskModel(), queryStr, orderStr);

			return resultObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 从QueryForm获取查询条件
	 * 
	 * @param qf
	 * @return
	 */
	private String getQueryString(QueryForm qf) {
		QueryFormPrepareBuilder builder = new QueryFormPrepareBuilder(qf);
		// The prepared condition is built against the current faces context before it is
		// assembled.
		builder.createPrepareQueryCondition(MFacesContext.getCurrentInstance());
		String queryStr = builder.assembleQueryConditionForQueryObject();
		String advancedFilter = qf.getAdvancedFilter();
		if (!CommonUtil.isNullOrEmpty(advancedFilter)) {
			if (!CommonUtil.isNullOrEmpty(queryStr)) {
				// When both parts are present they are ANDed, so "a=1" and "b=2" give "(a=1) AND (
				// b=2 ) ".
				queryStr = "(" + queryStr +
						") AND ( " + advancedFilter + " ) ";
			} else {
				queryStr = advancedFilter;
			}
		}
		// Property names in both parts are rewritten to column names only after they are merged.
		queryStr = this.convertDO2Col(queryStr);
		return queryStr;
	}

	/**
	 * 从QueryForm取排序条件
	 * 
	 * @param qf
	 * @return
	 */
	private String getOrderString(QueryForm qf) {

		String orderStr = qf.getOrderString();
		// A blank order string gives null rather than a bare " ORDER BY ".
		if (orderStr == null || orderStr.trim().length() == 0) {
			return null;
		} else {
			orderStr = this.convertDO2Col(orderStr);
			orderStr = " ORDER BY " + orderStr;
		}
		return orderStr;
	}

	/**
	 * 将条件中的 o.属性名 替换为对应的数据库列名
	 * 
	 * @param str
	 * @return
	 */
	private String convertDO2Col(String str) {
		// Every key in columnMapping is tried against the string.
		Iterator iter = this.columnMapping.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			String colName = (String) this.columnMapping.get(key);
			// The \b stops a key from matching a longer name, so "o.type" is not replaced inside
			// "o.typeX"; for example "o.status = 1" becomes "STATUS = 1".
			str = str.replaceAll("o\\." + key
					+ "\\b", colName);
		}
		return str;
	}

	/**
	 * Shared by every instance. Keys are put twice for starterId and piid, and the later put
	 * replaces the earlier one, so they map to C_STARTER_ID and C_PIID.
	 */
	private static HashMap columnMapping;
	static {
		columnMapping = new HashMap();
		columnMapping.put("taskId", "TASK_IID");
		columnMapping.put("piid", "PROCESS_INS_ID");
		columnMapping.put("ptid", "PROCESS_TMPL_ID");
		columnMapping.put("pdid", "PROCESS_DEF_ID");
		columnMapping.put("aiid", "ACTIVITY_INS_ID");
		columnMapping.put("adid", "ACTIVITY_DEF_ID");
		columnMapping.put("processName", "PROCESS_NAME");
		columnMapping.put("desc", "DESCRIPTION");
		columnMapping.put("activityName", "ACTIVITY_NAME");
		columnMapping.put("status", "STATUS");
		columnMapping.put("priority", "PRIORITY");
		columnMapping.put("starterId", "STARTER");
		columnMapping.put("targetUserId", "TARGET_USER_ID");
		columnMapping.put("receivedDate", "RECEIVED_DATE");
		columnMapping.put("expiredDate", "EXPIRED_DATE");
		columnMapping.put("lastModifiedDate", "LAST_MODIFIED_DATE");
		columnMapping.put("starterName", "STARTER");
		columnMapping.put("exAttributeA", "EXATTRIBUTEA");
		columnMapping.put("exAttributeB", "EXATTRIBUTEB");
		columnMapping.put("exAttributeC", "EXATTRIBUTEC");
		columnMapping.put("exAttributeD", "EXATTRIBUTED");
		columnMapping.put("exAttributeE", "EXATTRIBUTEE");
		columnMapping.put("exAttributeF", "EXATTRIBUTEF");
		columnMapping.put("exAttributeG", "EXATTRIBUTEG");
		columnMapping.put("exAttributeH", "EXATTRIBUTEH");
		columnMapping.put("completeType", "COMPLETE_TYPE");
		columnMapping.put("targetUserName", "TARGET_USER_ID");

		columnMapping.put("owner", "OWNER");
		columnMapping.put("uuid", "C_UUID");
		columnMapping.put("plateId", "C_PLATE_ID");
		columnMapping.put("emergencyDegree", "C_EMERGENCY_DEGREE");
		columnMapping.put("assignType", "ASSIGN_TYPE");
		columnMapping.put("title", "C_TITLE");
		columnMapping.put("starterId", "C_STARTER_ID");
		columnMapping.put("startTime", "C_START_TIME");
		columnMapping.put("flowStatus", "C_STATUS");
		columnMapping.put("type", "C_TYPE");
		columnMapping.put("subType", "C_SUB_TYPE");
		columnMapping.put("piid", "C_PIID");
		columnMapping.put("isTrack", "C_IS_TRACK");

		columnMapping.put("completeFlag", "C_COMPLETE_FLAG");
		columnMapping.put("deadlineType", "C_DEADLINE_TYPE");
		columnMapping.put("deadlineValue", "C_DEADLINE_VALUE");
		columnMapping.put("expiredTime", "C_EXPIRED_TIME");
		columnMapping.put("completedTime", "C_COMPLETED_TIME");
		columnMapping.put("starterDepId", "C_STARTER_DEP_ID");
		columnMapping.put("processExpiredTime", "PROCESS_EXPIRE_TIME");
		columnMapping.put("redTime", "C_RED_TIME");

	}

	/**
	 * 取出与CoordinationTask对应的DataObject
	 * 
	 * @param task
	 * @return
	 */
	private DataObject convertTask(BizTaskVO task, Map authMap, Connection conn) {
		DataService ds = (DataService) MFormContext
				.getService("DataService");
		DataObject taskDO = null;
		try {
			// If creating the data object fails, taskDO stays null and the next set call throws;
			// loadDataForQueryForm catches that and drops the row.
			taskDO = DataObjectHelper
					.getDataObjectOfEntity("office.flow.CoordinationTask");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Timestamp expriedDate = task.getExpiredDate();

		// 自动生成时间时间戳
		Timestamp curTime = new Timestamp(System.currentTimeMillis());

		// 查询未生成处理的任务
		if ((task.getStatusInt() == 1 || task.getStatusInt() == 2)
				&& expriedDate != null && expriedDate.before(curTime)) {
			taskDO.setInt("isExpired", 1);
		} else if (task.getStatusInt() == 3 && expriedDate != null && expriedDate.before(task.getLastModifiedDate())) {
			// 查询已处理的任务
			taskDO.setInt("isExpired", 1);
		} else if(task.getStatusInt() == 3 && (expriedDate == null || expriedDate.after(task.getLastModifiedDate()))){// 查询已处理并且未超时的任务
			taskDO.setInt("isExpired", 2);
		}else{
			taskDO.setInt("isExpired", 0);
		}


		String aTid = task.getAtid();
		taskDO.setString("taskId", task.getTaskId());
		taskDO.setString("aiid", task.getAiid());
		taskDO.setString("adid", task.getAdid());
		taskDO.setString("atid", aTid);
		taskDO.setString("pdid", task.getPdid());
		taskDO.setString("ptid", task.getPtid());
		taskDO.setString("exeURL", task.getExeURL());

		taskDO.setString("owner", task.getOwner());
		taskDO.setString("uuid", task.getUuid());
		taskDO.setString("plateId", task.getPlateId());
		taskDO.setString("emergencyDegree", task.getEmergencyDegree());
		taskDO.setInt("assignType", task.getAssignType().getValue());
		// Null when the activity template has no entry in authMap.
		String authId = (String) authMap.get(aTid);
		taskDO.setString("authId", authId);

		// For assign type 3 the title gets the name of the user the task came from, looked up by
		// userId, e.g. "T(由N原发)".
		if (task.getAssignType().getValue() == 3) {
			String fromUser = task.getFromUserId();
			String fromUserName = (String) ds.queryValue(
					"select userName from foundation.org.User where userId='"
							+ fromUser + "'", null);

			taskDO.setString("title", task.getTitle() + "(由" + fromUserName + "原发)");
		} else {
			taskDO.setString("title", task.getTitle());
		}
		taskDO.setString("starterId", task.getStarterId());
		taskDO.setInt("status", task.getStatus().getValue());
		if (task.getStartTime() != null) {
			java.util.Date startTime = new java.util.Date(task.getStartTime()
					.getTime());
			taskDO.setDate("startTime", startTime);
		}
		if (task.getReceivedDate() != null) {
			java.util.Date receivedDate = new java.util.Date(task
					.getReceivedDate().getTime());
			taskDO.setDate("receivedDate", receivedDate);
		}

		taskDO.setInt("flowStatus", task.getFlowStatus());
		taskDO.setInt("type", task.getType());
		taskDO.setInt("subType", task.getSubType());
		taskDO.setString("piid", task.getPiid());
		taskDO.setString("completeFlag", task.getCompleteFlag());
		taskDO.setInt("deadlineType", task.getDeadlineType());
		taskDO.setString("deadlineValue", task.getDeadlineValue());
		taskDO.setInt("isTrack", task.getIsTrack());

		// 拟定时限
		String deadline = "无";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		if (task.getStatus().getValue() == 3) {
			// For handled tasks, deadline type 4 shows the process expiry time as yyyy-MM-dd
			// HH:mm. Types 1, 2 and 3 append hours, days or months, so value "3" with type 2 gives
			// "3天". Any other type shows the bare value.
			if (task.getDeadlineType() == 4) {
				if (task.getProcessExpiredTime() != null) {
					java.util.Date expiredTime = new java.util.Date(task.getProcessExpiredTime()
									.getTime());
					deadline = sdf.format(expiredTime);
				}
			} else if (task.getDeadlineValue() != null
						&& task.getDeadlineValue() != ""
						&& task.getDeadlineValue().trim().length() != 0) {
				String deadlineType = "";
				if (task.getDeadlineType() == 1) {
					deadlineType = "小时";
				} else if (task.getDeadlineType() == 2) {
					deadlineType = "天";
				}else if (task.getDeadlineType() == 3) {
					deadlineType = "个月";
				}
				deadline = task.getDeadlineValue() + deadlineType;
			}
		} else if(!"432375828421".equals(task.getAdid())){
			TemplateMemoryStore templateQueryStore = TemplateDAO.getTemplateQueryStore();
			try {
				// For open tasks the deadline comes from the activity template, read through the
				// shared connection.
				Activity activity = templateQueryStore.getActivityTempl(task.getPtid(), task.getAdid(), conn);
				DeadLineInfo deadLineInfo = activity.getDeadLineInfo();
				
				if(deadLineInfo != null){
					String value = deadLineInfo.getDurationValue();
					
					// The text "null" counts as no value.
					if("null".equals(value)){
						value = null;
					}
					String deadlineType = "";
					// Template unit codes run 1 day, 2 hour, 3 minute, which is a different order
					// from the task's own deadlineType codes above; value "5" with unit 2 gives
					// "5小时".
					if(deadLineInfo.getUnitType().getValue() == 1){ // 天
						deadlineType = "天";
					}else if(deadLineInfo.getUnitType().getValue() == 2){ // 小时
						deadlineType = "小时";
					}else if(deadLineInfo.getUnitType().getValue() == 3){ // 分钟
						deadlineType = "分钟";
					}
					
					if(value != null && value.trim().length() >0){
						deadline = value + deadlineType;
					}
				}else{
					deadline = "无";
				}
			} catch (Exception e) {
				// A failed template lookup is printed and the deadline stays "无".
				e.printStackTrace();
			}
		}

		taskDO.setString("exAttributeA", task.getExAttributes()
				.getExAttributeA());
		taskDO.setString("exAttributeB", task.getExAttributes()
				.getExAttributeB());
		taskDO.setString("deadline", deadline);
		taskDO.setString("starterName", task.getStarterName());

		if (task.getLastModifiedDate() != null) {
			java.util.Date lastModifiedDate = new java.util.Date(task
					.getLastModifiedDate().getTime());
			taskDO.setDate("lastModifiedDate", lastModifiedDate);
		}

		// completeType is set only when the task has one; the caller reads this field to decide
		// the assignType override.
		if (task != null && task.getCompleteType() != null) {
			taskDO.setInt("completeType", task.getCompleteType().getValue());
		}
		
		taskDO.setDate("processExpiredTime", task.getProcessExpiredTime());
		taskDO.setDate("redTime", task.getRedTime());
		taskDO.setDate("completedTime", task.getCompletedTime());
		
		// The boolean go-back flag is stored as 1 or 0.
		taskDO.setInt("isGoback",task.isGoBack()?1:0) ;
		return taskDO;
	}

}
