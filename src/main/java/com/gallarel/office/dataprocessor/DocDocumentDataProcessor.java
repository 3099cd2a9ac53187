/*
 * Loads the rows for a document list form into a QueryForm, choosing one of four query paths. The
 * request parameter "option" picks document rows from the VProcessDocInfo view through
 * DataService, or business tasks through the session's execution service. The form's pagination
 * flags pick a paged or a full variant of either. Each path builds a visibility condition in the
 * same order: template view-range rows, then "started by the current user or the plate is one of
 * the templates granted to the user, their roles or departments", then the form's own conditions.
 * Every row ends up as an office.flow.DocTask data object. The services come from MFormContext and
 * the session attribute "ExecutionService", so calls need a live request and session.
 */
package com.gallarel.office.dataprocessor;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.template.activity.ActivityTemplate;
import com.gallarel.app.api.AppContext;
import com.gallarel.app.api.Page;
import com.gallarel.app.api.model.PageVO;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.util.CommonUtil;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;
import com.gallarel.form.render.util.QueryFormPrepareBuilder;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.office.flow.DocBizTaskVO;
import com.gallarel.office.flow.DocQueryBizHelper;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.context.MFacesContext;

/**
 * Holds no instance state; the only field is the static columnMapping table, and each call rereads
 * the request parameters.
 */
public class DocDocumentDataProcessor implements DataProcessor{

	@Override
	public void loadData(Object dataProvider) {
		// Delegates to the two-argument overload with a null condition.
		loadData(dataProvider,null);
	}

	@SuppressWarnings({ "unchecked" })
	public void loadData(Object dataProvider, String condition) {
		// Only "2" or "3" send the call to the task queries; any other value, including an absent
		// parameter, sends it to the document queries.
		String option = MFormContext.getParameter("option");
		//获取param参数，mFlowBizId 表示模板id
		String templateId = MFormContext.getParameter("mFlowBizId");
		
		// Any provider that is not a QueryForm, including null, is ignored and nothing on it is
		// changed.
		if (dataProvider!=null&&dataProvider instanceof QueryForm) {
			QueryForm qf = (QueryForm)dataProvider;

			if(qf.isQueryCached()){
				//如果设置QueryForm使用缓存,则设置session值为true,标记查询使用缓存机制
				AppContext.setQueryCachedFlag(true);
			}

			List result = new ArrayList();
			List  listData = null;
			// The paged branch runs only when pagination is on and query-all is off; otherwise the
			// whole result is loaded and the totals are taken from the list size.
			if (qf.getPagination() && !qf.isQueryAll()) {
				// The task page query and the document page query share the same fallback and
				// total handling.
				if ("2".equals(option)||"3".equals(option)) {
					Page page = queryTasksPage(qf, templateId);
					// The page query returns null when anything inside it throws, so an empty page
					// with a total of 0 stands in to keep the form consistent.
					if (page == null) page = new PageVO(new ArrayList(), qf.getStartRowNumber(), qf.getPerPageCount(), Integer.valueOf(0));
					listData = page.getDataList();
					// The total goes through its decimal text before being parsed back, e.g. a
					// page total of 42 becomes "42" and then 42.
					qf.setTotalCount(Integer.parseInt(String.valueOf(
						page.getTotalSize())));
					result.addAll(listData);
				}
				else {
					Page page = queryDocPage(qf, templateId);
					if (page == null) page = new PageVO(new ArrayList(), qf.getStartRowNumber(), qf.getPerPageCount(), Integer.valueOf(0));
					listData = page.getDataList();
					qf.setTotalCount(Integer.parseInt(String.valueOf(
						page.getTotalSize())));
					result.addAll(listData);
				}
				// This data is replaced at the end of the method by a copy of listData holding the
				// same rows, so the last setData is what the form keeps.
				qf.setData(result);
			}else{

				// The full-list queries also return null on any failure, which is handled just
				// below.
				if ("2".equals(option)||"3".equals(option)) {
					listData = queryTasks(qf,  templateId);
				}
				else {
					
					listData= queryDoc(qf,  templateId);
				}

				// A null list means the query failed, so the total becomes 0 and the page settings
				// are left as they were.
				if (listData != null) {
					qf.setTotalCount(listData.size());
					// With query-all the form shows one page holding everything, e.g. 37 rows give
					// perPageCount 37 and current page 1.
					if(qf.isQueryAll()){
						qf.setPerPageCount(listData.size());
						qf.setCurrentPageNumber(1);
					}
				}
				else {
					qf.setTotalCount(0);
				}
			}

			// Replacing a null list with an empty one ensures the form always receives a non-null
			// list, whichever branch ran.
			if (listData == null) {
				listData = new ArrayList();
			}
			ArrayList arrayList = new ArrayList();
			arrayList.addAll(listData);//拷贝一份数据，避免对缓存数据的操作，如排序等。
			qf.setData(arrayList);
		}
	}

	/**
	 * Builds an HQL query over VProcessDocInfo for the rows between the form's start row and page
	 * size, converts each row into a DocTask with the starter's display name, and wraps them in a
	 * PageVO carrying the database total. It returns null after printing the stack trace if any
	 * step throws, which loadData turns into an empty page.
	 */
	private Page queryDocPage(QueryForm qf, String templateId) {
		int startRow = qf.getStartRowNumber();
		int rowCount = qf.getPerPageCount();

		try {
			DataService dataService = (DataService) MFormContext.getService("DataService");
			MFExecutionService mfExecutionService  = (MFExecutionService) MFormContext.getSessionAttribute("ExecutionService");
			// Every query starts by excluding flowStatus 1 and rows with an empty piid; all later
			// conditions are appended with "and".
			StringBuffer hql = new StringBuffer("from office.document.common.VProcessDocInfo as o where flowStatus<>1 and piid <> ''");
			List<Object[]> queryList = new ArrayList<Object[]>();
			if(templateId!=null&&!"".equals(templateId)){
				//流程发起过程中，按模板设置的查看范围，对流程监控的查询过程进行过滤
				StringBuffer secSql = new StringBuffer();
				//范围类型   人 部门 职务  角色
				secSql.append(" select type,userId,roleId,depId from office.document.common.RelateFormSec where templateId = '"+templateId.replace("'", "''")+"'");
				// Each returned row is an array of type, userId, roleId and depId, read by index
				// below.
				queryList = dataService.queryList(secSql.toString(), null);
			}
			
			// All range rows are OR-ed inside one parenthesised group. For example, a type 1 row
			// for user u1 and a type 2 row for department d1 give " and ( starterId='u1' or
			// starterDepId='d1')". With no template id, or no rows, no range condition is added.
			if(queryList.size()>0){
				for (int i = 0; i < queryList.size(); i++) {
					if(i==0){
						hql.append(" and (");
					}else{
						hql.append(" or ");
					}
					Object[] objects = queryList.get(i);
					// The type is cast to Integer and unboxed by the switch, so a null type throws
					// and the whole method returns null.
					Integer type = (Integer) objects[0];
					//按范围类型进行操作
					switch (type) {
					case 1:    //人
						hql.append(" starterId='"+objects[1].toString()+"'");
						break;
					case 2:     //部门
						hql.append(" starterDepId='"+objects[3].toString()+"'");
						break;
					case 4:    //角色--角色存储在部门字段里面
						hql.append(" starterDepId='"+objects[3].toString()+"'");
						break;
					// Unknown types add "1=0", which matches nothing but keeps the OR list well
					// formed between its neighbours.
					default:
						hql.append(" 1=0");
						break;
					}
				}
				hql.append(")");
				
			}
			// Opens the visibility group that is closed after the plate subquery; the form's own
			// conditions are appended only after it closes, so they are ANDed with the whole
			// group.
			hql.append(" and (starterId = '" + mfExecutionService.getMFUser().getUserId()+"'");

			StringBuffer secSql = new StringBuffer();
			// The subquery collects the template ids granted by user id, then widens with OR
			// clauses for the user's roles and departments when those lists are non-empty.
			secSql.append(" select templateId from office.document.common.RelateFormSec where userId = '" +mfExecutionService.getMFUser().getUserId()+"'");
			StringBuffer roleIdStr = new StringBuffer();
			StringBuffer depIdStr = new StringBuffer();
			List<String> roleIds = mfExecutionService.getMFUser().getTotalRoleIds();
			List<String> depIds = mfExecutionService.getMFUser().getDepIds();
			if(roleIds!=null&&roleIds.size()>0){
				roleIdStr.append("(");
				for (String roleId : roleIds) {
					roleIdStr.append("'");
					roleIdStr.append(roleId);
					roleIdStr.append("'");
					// A comma follows each id that differs from the list's last element, so roles
					// r1 and r2 produce ('r1','r2').
					if(!roleId.equals(roleIds.get(roleIds.size()-1))){
						roleIdStr.append(",");
					}
				}
				roleIdStr.append(")");
				secSql.append(" or roleId in " + roleIdStr.toString());
			}
			if(depIds!=null&&depIds.size()>0){
				depIdStr.append("(");
				for (String depId : depIds) {
					depIdStr.append("'");
					depIdStr.append(depId);
					depIdStr.append("'");
					if(!depId.equals(depIds.get(depIds.size()-1))){
						depIdStr.append(",");
					}
				}
				depIdStr.append(")");
				secSql.append(" or depId in " + depIdStr.toString());
			}
			// A document is visible here when its plateId is one of the template ids the subquery
			// returns.
			hql.append(" or plateId in ("+secSql.toString() + ") ");

			// The unmapped condition is used because this HQL names entity properties through the
			// alias o, not table columns.
			String queryStr = this.getQueryString2(qf);
			// The order is fixed to newest start time first; the form's own sort string is not
			// applied on this path.
			String orderStr = " order by startTime desc";

			hql.append(")");
			if (!"".equals(queryStr) && queryStr.trim().length() > 0)
				hql.append(" and "+queryStr);
			if ((orderStr != null) && (!"".equals(orderStr)) && (orderStr.trim().length() > 0)) {
				hql.append(" "+orderStr);
			}
			// The data service applies the row window and reports the total size before paging.
			Page docPage = dataService.queryPage(hql.toString(), null, startRow, rowCount);
			
			List<DataObject> dataList = docPage.getDataList();
			List newList = new ArrayList();

			List userIds = new ArrayList();//统一获取用户名称
			for (DataObject bizInfo : dataList) {
				String userId = bizInfo.getString("starterId");
				userIds.add(userId);
			}
			
			// All starter ids on the page are resolved in one identity-service call rather than
			// one call per row.
			MFExecutionService service = (MFExecutionService) SessionContextHolder.getSession().getAttribute("ExecutionService");
			Map mapping = service.getIdentityService().getUserIdAndNameMap(userIds);
			for (DataObject bizInfo : dataList) {
				DataObject docDO = DataObjectHelper.getDataObjectOfEntity("office.flow.DocTask");

				String userId = bizInfo.getString("starterId");
				// An id missing from the returned map gives a null name.
				String userName = (String)mapping.get(userId);

				// The DocTask starterId field receives the display name, not the id, so anything
				// reading it later sees names.
				docDO.setString("starterId", userName);
				docDO.setString("title", bizInfo.getString("title"));
				docDO.setString("docNumber", bizInfo.getString("docNumber"));
				docDO.setString("internalNumber", bizInfo.getString("internalNumber"));
				// The start time is copied as a string here, whereas convertTask sets it as a
				// Date.
				docDO.setString("startTime", bizInfo.getString("startTime"));
				docDO.setString("piid", bizInfo.getString("piid"));
				docDO.setString("uuid", bizInfo.getString("uuid"));
				docDO.setString("plateId", bizInfo.getString("plateId"));
				newList.add(docDO);
			}
			// The page reports the form's start row and page size together with the database total
			// passed through its decimal text.
			Page result = new PageVO(newList, startRow, rowCount, Integer.valueOf(new StringBuilder(
					String.valueOf(docPage.getTotalSize())).toString()));
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds a SQL filter for the execution service's business-task query and fetches one page of
	 * tasks. The filter starts from CoorDocumentDataProcessor.plainFilter applied to the request
	 * parameter "filter". It names task and business-object columns (bo.C_*, t.user_Id) instead of
	 * entity properties. Each task is converted by convertTask, and on any exception the stack
	 * trace is printed and null is returned.
	 */
	private Page queryTasksPage(QueryForm qf, String templateId) {
		MFExecutionService service = (MFExecutionService) MFormContext.getSessionAttribute("ExecutionService");
		DocQueryBizHelper helper = new DocQueryBizHelper();
		int startRow = qf.getStartRowNumber();
		int rowCount = qf.getPerPageCount();

		try {
			StringBuffer filter = new StringBuffer(CoorDocumentDataProcessor.plainFilter(MFormContext.getParameter("filter")));
			if(templateId!=null&&!"".equals(templateId)){
				//流程发起过程中，按模板设置的查看范围，对流程监控的查询过程进行过滤
				StringBuffer secSql = new StringBuffer();
				DataService dataService = (DataService) MFormContext.getService("DataService");
				//范围类型   人 部门 职务  角色
				secSql.append(" select type,userId,roleId,depId from office.document.common.RelateFormSec where templateId = '"+templateId.replace("'", "''")+"'");
				// Unlike the document path, the range clauses are appended inside the template-id
				// check, and the group is closed only when at least one row was found.
				List<Object[]> queryList = dataService.queryList(secSql.toString(), null);
				for (int i = 0; i < queryList.size(); i++) {
					if(i==0){
						filter.append(" and (");
					}else{
						filter.append(" or ");
					}
					Object[] objects = queryList.get(i);
					Integer type = (Integer) objects[0];
					//按范围类型进行操作
					switch (type) {
					case 1:    //人
						filter.append(" bo.C_STARTER_ID='"+objects[1].toString()+"'");
						break;
					case 2:     //部门
						filter.append(" bo.C_STARTER_DEP_ID='"+objects[3].toString()+"'");
						break;
					case 4:    //角色--角色存储在部门字段里面
						filter.append(" bo.C_STARTER_DEP_ID='"+objects[3].toString()+"'");
						break;
					default:
						filter.append(" 1=0");
						break;
					}
				}
				if(queryList.size()>0){
					filter.append(")");
				}
			}

			StringBuffer secSql = new StringBuffer();
			// The grant subquery here names the table and its columns directly, because the filter
			// is plain SQL over the task tables.
			secSql.append(" select R_TEMPLATE_UUID from MO_RELATEFORM_SECURITY where R_USER_ID = '" +service.getMFUser().getUserId()+"'");
			StringBuffer roleIdStr = new StringBuffer();
			StringBuffer depIdStr = new StringBuffer();
			List<String> roleIds = service.getMFUser().getTotalRoleIds();
			List<String> depIds = service.getMFUser().getDepIds();
			if(roleIds!=null&&roleIds.size()>0){
				roleIdStr.append("(");
				for (String roleId : roleIds) {
					roleIdStr.append("'");
					roleIdStr.append(roleId);
					roleIdStr.append("'");
					if(!roleId.equals(roleIds.get(roleIds.size()-1))){
						roleIdStr.append(",");
					}
				}
				roleIdStr.append(")");
				secSql.append(" or R_ROLE_ID in " + roleIdStr.toString());
			}
			if(depIds!=null&&depIds.size()>0){
				depIdStr.append("(");
				for (String depId : depIds) {
					depIdStr.append("'");
					depIdStr.append(depId);
					depIdStr.append("'");
					if(!depId.equals(depIds.get(depIds.size()-1))){
						depIdStr.append(",");
					}
				}
				depIdStr.append(")");
				secSql.append(" or R_DEP_ID in " + depIdStr.toString());
			}

			// The visibility group is ANDed as a unit: the task belongs to the current user, or
			// the document's plate is one of the granted templates.
			filter.append(" and ( t.user_Id = '" + service.getMFUser().getUserId()+"'  or bo.c_plate_id in ("+secSql.toString() + ") ) ");


			// getQueryString maps form property references to column names, which this SQL filter
			// needs.
			String queryStr = getQueryString(qf);
			String orderStr = " order BY B_C_START_TIME desc";

			if (!"".equals(queryStr) && queryStr.trim().length() > 0)
				filter.append(" and "+queryStr);
			String queryFilter = filter.toString();
			com.gallarel.api.util.Page page = null;
			// The paged overload receives the form's start row and page size.
			page = service.queryBizTasks(helper.getBizTaskModel(), queryFilter, orderStr, startRow, rowCount, true);

			
			List tasks = page.getDataList();


			List taskDOs = new ArrayList();
			Iterator iter = tasks.iterator();
			while (iter.hasNext()) {
				// Each element is cast to DocBizTaskVO; a failure in convertTask for any task
				// makes the whole page come back null.
				DocBizTaskVO task = (DocBizTaskVO) iter.next();
				DataObject actInsDO = convertTask(task);
				taskDOs.add(actInsDO);
			}

			Page resultObj = new PageVO(taskDOs, startRow, rowCount, Integer.valueOf(new StringBuilder(
					String.valueOf(page.getTotalSize())).toString()));
			
			return resultObj;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Joins the form's prepared condition and its advanced filter. When both are present the
	 * result is "(q) AND ( adv ) "; when only the advanced filter is present it is used alone. The
	 * result is then passed through convertDO2Col.
	 */
	private String getQueryString(QueryForm qf) {
		QueryFormPrepareBuilder builder = new QueryFormPrepareBuilder(qf);
		builder.createPrepareQueryCondition(MFacesContext.getCurrentInstance());
		
		String queryStr = builder.assembleQueryConditionForQueryObject();
		String advancedFilter = qf.getAdvancedFilter();
		if (!CommonUtil.isNullOrEmpty(advancedFilter)) {
			if (!CommonUtil.isNullOrEmpty(queryStr))
				queryStr = "(" + queryStr + ") AND ( " + advancedFilter + " ) ";
			else {
				queryStr = advancedFilter;
			}
		}

		queryStr = convertDO2Col(queryStr);

		return queryStr;
	}

	/**
	 * Joins the two conditions exactly like getQueryString but leaves property names such as
	 * o.title unmapped, for the HQL paths.
	 */
	private String getQueryString2(QueryForm qf) {
		QueryFormPrepareBuilder builder = new QueryFormPrepareBuilder(qf);
		builder.createPrepareQueryCondition(MFacesContext.getCurrentInstance());

		String queryStr = builder.assembleQueryConditionForQueryObject();
		String advancedFilter = qf.getAdvancedFilter();
		if (!CommonUtil.isNullOrEmpty(advancedFilter)) {
			if (!CommonUtil.isNullOrEmpty(queryStr))
				queryStr = "(" + queryStr + ") AND ( " + advancedFilter + " ) ";
			else {
				queryStr = advancedFilter;
			}
		}
		return queryStr;
	}

	/**
	 * Returns null for a missing or blank sort string; otherwise it maps property names to columns
	 * and prefixes " ORDER BY ".
	 */
	private String getOrderString(QueryForm qf) {
		String orderStr = qf.getOrderString();
		if ((orderStr == null) || (orderStr.trim().length() == 0)) {
			return null;
		}

		orderStr = convertDO2Col(orderStr);

		orderStr = " ORDER BY " + orderStr;

		return orderStr;
	}

	/**
	 * Same as getOrderString but without column mapping, so property names are kept as written.
	 */
	private String getOrderString2(QueryForm qf) {
		String orderStr = qf.getOrderString();
		if ((orderStr == null) || (orderStr.trim().length() == 0)) {
			return null;
		}
		orderStr = " ORDER BY " + orderStr;
		return orderStr;
	}

	/**
	 * Rewrites each "o.<property>" followed by a space or a comma to its column name and keeps the
	 * delimiter. For example, "o.startTime desc, o.title asc" becomes "C_START_TIME desc, C_TITLE
	 * asc". A reference at the very end of the string, or one followed by another character such
	 * as "=", is left unchanged.
	 */
	private String convertDO2Col(String str) {

		Iterator iter = columnMapping.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			String colName = (String) columnMapping.get(key);

			// The pattern goes to String.replaceAll, so it is read as a regular expression built
			// from the key.
			str = str.replaceAll("o." + key + " ", colName + " ");
			str = str.replaceAll("o." + key + ",", colName + ",");
		}

		return str;
	}

	/**
	 * A static table shared by all instances that maps DocTask property names to column names; it
	 * is filled once by the static block below.
	 */
	private static HashMap columnMapping = new HashMap();

	static
	{
		// Keys set twice keep their later value: piid ends as C_PIID and starterId ends as
		// C_STARTER_ID. starterName and targetUserName map to the same columns as other keys.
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
		columnMapping.put("starterDepId", "C_STARTER_DEP_ID");

		columnMapping.put("docNumber", "DOCNUMBER");
		columnMapping.put("internalNumber", "INTERNALNUMBER");
	}

	/**
	 * Copies a business task into a new DocTask data object. It looks up the activity template by
	 * the task's atid to fill authId, and a forwarded task gets its original sender's name added
	 * to the title. A missing template or a null assign type or extended-attribute holder throws,
	 * and the calling query then returns null.
	 */
	private DataObject convertTask(DocBizTaskVO task) {
		DataService ds = (DataService) MFormContext.getService("DataService");
		DataObject taskDO = DataObjectHelper.getDataObjectOfEntity("office.flow.DocTask");

		String aTid = task.getAtid();

		MFExecutionService service = (MFExecutionService) SessionContextHolder.getSession().getAttribute("ExecutionService");
		ActivityTemplate actIns = service.getTemplateService().getActivityTemplateByATID(aTid);
		String authId = actIns.getAuthItemId();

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
		taskDO.setString("secretDegree", task.getSecretDegree());
		taskDO.setString("emergencyDegree", task.getEmergencyDegree());
		taskDO.setInt("assignType", task.getAssignType().getValue());
		taskDO.setString("authId", authId);
		// Only an assign type value of 3 changes the title. For example, title "Report" with
		// sender name "A" becomes "Report(由A原发)". If the lookup finds no user, the name part reads
		// "null".
		if (task.getAssignType().getValue() == 3) {
			String fromUser = task.getFromUserId();
			// The sender's user name is fetched with its own query, so each such task costs one
			// extra database round trip.
			String fromUserName = (String)ds.queryValue("select userName from foundation.org.User where userId='" + fromUser + "'", null);
			taskDO.setString("title", task.getTitle() + "(由" + fromUserName + "原发)");
		}
		else {
			taskDO.setString("title", task.getTitle());
		}
		taskDO.setString("docNumber", task.getDocNumber());
		taskDO.setString("internalNumber", task.getInternalNumber());
		// starterId holds the starter's name, matching what the document paths store in that
		// field.
		taskDO.setString("starterId", task.getStarterName());
		// A null start time leaves the field unset; otherwise the timestamp is copied into a
		// java.util.Date.
		if (task.getStartTime() != null) {
			Date startTime = new Date(task.getStartTime().getTime());
			taskDO.setDate("startTime", startTime);
		}
		taskDO.setString("exAttributeA", task.getExAttributes().getExAttributeA());

		taskDO.setInt("flowStatus", task.getFlowStatus());
		taskDO.setInt("type", task.getType());
		taskDO.setInt("subType", task.getSubType());
		taskDO.setString("piid", task.getPiid());
		taskDO.setString("completeFlag", task.getCompleteFlag());
		taskDO.setInt("deadlineType", task.getDeadlineType());
		taskDO.setString("deadlineValue", task.getDeadlineValue());
		taskDO.setInt("isTrack", task.getIsTrack());
		taskDO.setString("textNumber", task.getTextNumber());
		taskDO.setString("starterName", task.getStarterName());
		return taskDO;
	}

	@SuppressWarnings("rawtypes")
	private List queryDoc(QueryForm qf, String templateId) {
		try {
			DataService dataService = (DataService) MFormContext.getService("DataService");
			MFExecutionService mfExecutionService  = (MFExecutionService) MFormContext.getSessionAttribute("ExecutionService");
			StringBuffer hql = new StringBuffer("from office.document.common.VProcessDocInfo as o where flowStatus<>1 and piid <> ''");
			List<Object[]> queryList = new ArrayList<Object[]>();
			if(templateId!=null&&!"".equals(templateId)){
				//流程发起过程中，按模板设置的查看范围，对流程监控的查询过程进行过滤
				StringBuffer secSql = new StringBuffer();
				//范围类型   人 部门 职务  角色
				secSql.append(" select type,userId,roleId,depId from office.document.common.RelateFormSec where templateId = '"+templateId.replace("'", "''")+"'");
				queryList = dataService.queryList(secSql.toString(), null);
			}
			
			// The range rows are combined exactly as in queryDocPage: OR-ed inside one group, with
			// "1=0" for unknown types.
			if(queryList.size()>0){
				for (int i = 0; i < queryList.size(); i++) {
					if(i==0){
						hql.append(" and (");
					}else{
						hql.append(" or ");
					}
					Object[] objects = queryList.get(i);
					Integer type = (Integer) objects[0];
					//按范围类型进行操作
					switch (type) {
					case 1:    //人
						hql.append(" starterId='"+objects[1].toString()+"'");
						break;
					case 2:     //部门
						hql.append(" starterDepId='"+objects[3].toString()+"'");
						break;
					case 4:    //角色--角色存储在部门字段里面
						hql.append(" starterDepId='"+objects[3].toString()+"'");
						break;
					default:
						hql.append(" 1=0");
						break;
					}
				}
				hql.append(")");
				
			}
			hql.append(" and (starterId = '" + mfExecutionService.getMFUser().getUserId()+"'");

			StringBuffer secSql = new StringBuffer();
			secSql.append(" select templateId from office.document.common.RelateFormSec where userId = '" +mfExecutionService.getMFUser().getUserId()+"'");
			StringBuffer roleIdStr = new StringBuffer();
			StringBuffer depIdStr = new StringBuffer();
			List<String> roleIds = mfExecutionService.getMFUser().getTotalRoleIds();
			List<String> depIds = mfExecutionService.getMFUser().getDepIds();
			if(roleIds!=null&&roleIds.size()>0){
				roleIdStr.append("(");
				for (String roleId : roleIds) {
					roleIdStr.append("'");
					roleIdStr.append(roleId);
					roleIdStr.append("'");
					if(!roleId.equals(roleIds.get(roleIds.size()-1))){
						roleIdStr.append(",");
					}
				}
				roleIdStr.append(")");
				secSql.append(" or roleId in " + roleIdStr.toString());
			}
			if(depIds!=null&&depIds.size()>0){
				depIdStr.append("(");
				for (String depId : depIds) {
					depIdStr.append("'");
					depIdStr.append(depId);
					depIdStr.append("'");
					if(!depId.equals(depIds.get(depIds.size()-1))){
						depIdStr.append(",");
					}
				}
				depIdStr.append(")");
				secSql.append(" or depId in " + depIdStr.toString());
			}
			// The form's conditions are appended only after this group is closed, so they restrict
			// the whole group.
			hql.append(" or plateId in ("+secSql.toString() + ") ");

			String queryStr = this.getQueryString2(qf);
			String orderStr = " order by startTime desc";

			hql.append(")");
			if (!"".equals(queryStr) && queryStr.trim().length() > 0)
				hql.append(" and "+queryStr);
			if ((orderStr != null) && (!"".equals(orderStr)) && (orderStr.trim().length() > 0)) {
				hql.append(" "+orderStr);
			}

			// This fetches the same "DataService" service a second time and runs the query without
			// a row window, so every matching document is loaded.
			DataService ds = (DataService) MFormContext.getService("DataService");
			List<DataObject> dataList = ds.queryList(hql.toString(), null);
			List newList = new ArrayList();

			List userIds = new ArrayList();//统一获取用户名称
			for (DataObject bizInfo : dataList) {
				String userId = bizInfo.getString("starterId");
				userIds.add(userId);
			}
			MFExecutionService service = (MFExecutionService) SessionContextHolder.getSession().getAttribute("ExecutionService");
			// Starter names are resolved in one identity-service call for the whole list.
			Map mapping = service.getIdentityService().getUserIdAndNameMap(userIds);
			for (DataObject bizInfo : dataList) {
				DataObject docDO = DataObjectHelper.getDataObjectOfEntity("office.flow.DocTask");

				String userId = bizInfo.getString("starterId");
				String userName = (String)mapping.get(userId);

				docDO.setString("starterId", userName);
				docDO.setString("title", bizInfo.getString("title"));
				docDO.setString("docNumber", bizInfo.getString("docNumber"));
				docDO.setString("internalNumber", bizInfo.getString("internalNumber"));
				docDO.setString("startTime", bizInfo.getString("startTime"));
				docDO.setString("piid", bizInfo.getString("piid"));
				docDO.setString("uuid", bizInfo.getString("uuid"));
				docDO.setString("plateId", bizInfo.getString("plateId"));
				newList.add(docDO);
			}
			return newList;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private List queryTasks(QueryForm qf, String templateId) {
		MFExecutionService service = (MFExecutionService) MFormContext.getSessionAttribute("ExecutionService");
		DocQueryBizHelper helper = new DocQueryBizHelper();

		// These results are discarded; the list overload used below takes no start row or page
		// size.
		qf.getStartRowNumber();
		qf.getPerPageCount();
		try {
			StringBuffer filter = new StringBuffer(CoorDocumentDataProcessor.plainFilter(MFormContext.getParameter("filter")));
			if(templateId!=null&&!"".equals(templateId)){
				//流程发起过程中，按模板设置的查看范围，对流程监控的查询过程进行过滤
				StringBuffer secSql = new StringBuffer();
				DataService dataService = (DataService) MFormContext.getService("DataService");
				//范围类型   人 部门 职务  角色
				secSql.append(" select type,userId,roleId,depId from office.document.common.RelateFormSec where templateId = '"+templateId.replace("'", "''")+"'");
				List<Object[]> queryList = dataService.queryList(secSql.toString(), null);
				for (int i = 0; i < queryList.size(); i++) {
					if(i==0){
						filter.append(" and (");
					}else{
						filter.append(" or ");
					}
					Object[] objects = queryList.get(i);
					Integer type = (Integer) objects[0];
					//按范围类型进行操作
					switch (type) {
					case 1:    //人
						filter.append(" bo.C_STARTER_ID='"+objects[1].toString()+"'");
						break;
					case 2:     //部门
						filter.append(" bo.C_STARTER_DEP_ID='"+objects[3].toString()+"'");
						break;
					case 4:    //角色--角色存储在部门字段里面
						filter.append(" bo.C_STARTER_DEP_ID='"+objects[3].toString()+"'");
						break;
					default:
						filter.append(" 1=0");
						break;
					}
				}
				// The range group is closed only when rows were found, so an empty range adds
				// nothing to the filter.
				if(queryList.size()>0){
					filter.append(")");
				}
			}

			StringBuffer secSql = new StringBuffer();
			secSql.append(" select R_TEMPLATE_UUID from MO_RELATEFORM_SECURITY where R_USER_ID = '" +service.getMFUser().getUserId()+"'");
			StringBuffer roleIdStr = new StringBuffer();
			StringBuffer depIdStr = new StringBuffer();
			List<String> roleIds = service.getMFUser().getTotalRoleIds();
			List<String> depIds = service.getMFUser().getDepIds();
			if(roleIds!=null&&roleIds.size()>0){
				roleIdStr.append("(");
				for (String roleId : roleIds) {
					roleIdStr.append("'");
					roleIdStr.append(roleId);
					roleIdStr.append("'");
					if(!roleId.equals(roleIds.get(roleIds.size()-1))){
						roleIdStr.append(",");
					}
				}
				roleIdStr.append(")");
				secSql.append(" or R_ROLE_ID in " + roleIdStr.toString());
			}
			if(depIds!=null&&depIds.size()>0){
				depIdStr.append("(");
				for (String depId : depIds) {
					depIdStr.append("'");
					depIdStr.append(depId);
					depIdStr.append("'");
					if(!depId.equals(depIds.get(depIds.size()-1))){
						depIdStr.append(",");
					}
				}
				depIdStr.append(")");
				secSql.append(" or R_DEP_ID in " + depIdStr.toString());
			}

			// The task's user or a granted plate makes a task visible, matching the paged task
			// query.
			filter.append(" and ( t.user_Id = '" + service.getMFUser().getUserId()+"'  or bo.c_plate_id in ("+secSql.toString() + ") ) ");


			String queryStr = this.getQueryString(qf);
			String orderStr = " order BY B_C_START_TIME desc";

			if (!"".equals(queryStr) && queryStr.trim().length() > 0)
				filter.append(" and "+queryStr);
			String queryFilter = filter.toString();


			// Without row bounds every matching task is returned and converted one by one through
			// convertTask.
			List tasks = service.queryBizTasks(helper.getBizTaskModel(), queryFilter, orderStr,
					true);

			List taskDOs = new ArrayList();
			Iterator iter = tasks.iterator();
			while (iter.hasNext()) {
				DocBizTaskVO task = (DocBizTaskVO) iter.next();
				DataObject actInsDO = convertTask(task);
				taskDOs.add(actInsDO);
			}

			return taskDOs;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
