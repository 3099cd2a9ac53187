/*
 * Loads the rows shown by a QueryForm, choosing by the request parameter "option" between the
 * current user's workflow tasks ("2" or "3") and flow business records (any other value), each
 * either paged or in full. Every path builds its query text by hand in the same order: an optional
 * group from the security rows of the template named by "mFlowBizId", a visibility clause over the
 * user's own id, roles and departments, then the form's conditions and a fixed newest-first order.
 * Task results come from the execution service and pass through convertTask into
 * office.flow.CoordinationTask data objects. Failures are printed and yield an empty page or null,
 * which loadData turns into an empty list.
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
import com.gallarel.office.flow.BizTaskVO;
import com.gallarel.office.flow.QueryBizHelper;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.context.MFacesContext;

/**
 * 协同文档数据处理类，用于实现协同文档的查询
 * @clazz CoorDocumentDataProcessor
 */
public class CoorDocumentDataProcessor implements DataProcessor{
	
	/**
	 * 加载数据，默认采用数据源查询
	 * @param dataProvider QueryForm对象
	 */
	public void loadData(Object dataProvider) {
		// Passes a null condition; the two-argument form never reads its condition, so both
		// overloads behave the same.
		loadData(dataProvider,null);
	}
	
	/**
	 * 加载数据
	 * @param dataProvider QueryForm对象
	 * @param condition String 查询条件
	 */
	public void loadData(Object dataProvider,String condition) {
		// "2" or "3" selects task queries; any other value, including a missing parameter, selects
		// business records.
		String option = MFormContext.getParameter("option");
		// When non-empty, this id restricts results to the starters allowed by that template's
		// security rows.
		String templateId = MFormContext.getParameter("mFlowBizId");
		// A provider of any other type is ignored and nothing is set on it.
		if (dataProvider != null && dataProvider instanceof QueryForm) {
			QueryForm queryForm = (QueryForm) dataProvider;
			if (queryForm.isQueryCached()) {
				AppContext.setQueryCachedFlag(true);
			}
			
			List listData = null;
			// Paging is used only when the form paginates and is not set to show all rows;
			// otherwise the whole list is loaded and the form's counters are derived from its
			// size.
			if (queryForm.getPagination() && !queryForm.isQueryAll()) {
				//使用分页查询
				ArrayList result = new ArrayList();				
				if("2".equals(option)||"3".equals(option)){
					//查询任务
					Page page = queryTasksPage(queryForm,templateId);//获取任务
					listData = page.getDataList();
					// The total is carried through its text form into an int, so a total outside
					// int range would make parseInt throw here.
					queryForm.setTotalCount(Integer.parseInt(String.valueOf(page.getTotalSize())));
					result.addAll(listData);
				}else{
					//查询数据对象
					Page page = queryCoorPage(queryForm,templateId);
					listData = page.getDataList();
					queryForm.setTotalCount(Integer.parseInt(String.valueOf(page.getTotalSize())));			
					result.addAll(listData);
				}
				// This data is replaced further down by a fresh copy of listData, which holds the
				// same rows.
				queryForm.setData(result);
			}else{
				//非分页查询
				if("2".equals(option)||"3".equals(option)){//查询任务				
					listData = queryTasks(queryForm,templateId);
				}else{//查询数据对象
					listData = queryCoor(queryForm,templateId);
				}
				if(listData != null){
					// Example: a show-all form with 37 rows gets total 37, 37 rows per page and
					// page 1, so a single page holds everything.
					queryForm.setTotalCount(listData.size());
					if(queryForm.isQueryAll()){
						queryForm.setPerPageCount(listData.size());
						queryForm.setCurrentPageNumber(1);
					}
				}else{
					// queryCoor and queryTasks return null after an error, which is reported as
					// zero rows.
					queryForm.setTotalCount(0);
				}				
			}
			// Ensures the form always receives a list, never null.
			if (listData == null) {
				listData = new ArrayList();
			}
			// A new ArrayList is handed to the form so it does not hold the list object returned
			// by the query methods.
			ArrayList result = new ArrayList();
			result.addAll(listData);	
			queryForm.setData(result);
		}
	
	}
	
	/**
	 * 查询工作数据(例如：协同文档/公文等)，支持分页
	 * @param queryForm QueryForm
	 */
	private Page queryCoorPage(QueryForm queryForm,String tempId) {		
		// Builds one HQL query over office.flow.MoFlowBizInfo and fetches a single page. Its final
		// shape is, for example: base where-clause, then " and ( starterId='u1' or
		// starterDepId='d2')", then " and (starterId = 'me' or plateId in ( select templateId ...
		// where userId = 'me' or roleId in ('r1','r2')) )", then the form's conditions and " order
		// by startTime desc".
		MFacesContext.getCurrentInstance().getExternalContext();
		// Both values are also used in the error return, so an empty page still reports the
		// requested position.
		int startRow = queryForm.getStartRowNumber();
		int rowCount = queryForm.getPerPageCount();
		try {
			DataService dataService = (DataService)MFormContext.getService("DataService");
			MFExecutionService mfExecutionService = (MFExecutionService)MFormContext.getSessionAttribute("ExecutionService");
			// The base clause excludes records whose flowStatus is 1 and those with an empty piid.
			StringBuffer hql = new StringBuffer("from office.flow.MoFlowBizInfo as o where flowStatus<>1 and piid <> ''");
			List<Object[]> queryList = new ArrayList<Object[]>();
			// Single quotes in the id are doubled before it is placed inside a quoted literal, so
			// the id stays one string value.
			if(tempId!=null && !"".equals(tempId)){
				StringBuffer secSql = new StringBuffer();
				secSql.append(" select type,userId,roleId,depId from office.document.common.RelateFormSec where templateId = '" + tempId.replace("'", "''") + "'");
				queryList = dataService.queryList(secSql.toString(),null);
			}
			
			// Each security row adds one alternative to a single parenthesised OR group. Type 1
			// matches the starter, types 2 and 4 both match the starter's department, and any
			// other type adds "1=0", a false alternative that keeps the OR syntax valid. With no
			// rows, including when no template id is given, no group is added and the template
			// imposes no limit.
			if(queryList.size()>0){
				//拼写user的HQL
				for(int i = 0; i < queryList.size(); i++){
					if(i==0){
						hql.append(" and (");
					}else{
						hql.append(" or ");
					}
					Object[] objects = queryList.get(i);
					// The first column must be an Integer; a null type fails when the switch
					// unboxes it and ends in the catch with an empty page.
					Integer type = (Integer) objects[0];
					switch(type){
						case 1://1.个人
							hql.append(" starterId='" + objects[1].toString() + "'");
							break;
						case 2://2.部门
							hql.append(" starterDepId='" + objects[3].toString() + "'");
							break;	
						case 4://4.部门负责人
							//查询的是负责部门，所以和部门负责人是同一个。
							hql.append(" starterDepId='" + objects[3].toString() + "'");
							break;
						default:
							hql.append(" 1=0");
							break;
					}
					// The group is closed only after the last row, so the closing parenthesis is
					// added exactly once.
					if(i == queryList.size() - 1){
						hql.append(")");
					}
				}
				
			}
			//拼写user的HQL
			hql.append(" and (starterId = '" + mfExecutionService.getMFUser().getUserId() + "'");
			StringBuffer secSql = new StringBuffer();
			secSql.append(" select templateId from office.document.common.RelateFormSec where userId = '" + mfExecutionService.getMFUser().getUserId() + "'");
			StringBuffer roleIdStr = new StringBuffer();
			StringBuffer depIdStr = new StringBuffer();
			List<String> roleIds = mfExecutionService.getMFUser().getTotalRoleIds();
			List<String> depIds = mfExecutionService.getMFUser().getDepIds();
			// Builds a quoted, comma-separated list, for example roles r1 and r2 give
			// "('r1','r2')"; the comma is left out after the element equal to the last one. A null
			// or empty list adds no role clause.
			if(roleIds!=null && roleIds.size()>0){
				roleIdStr.append("(");
				for(String roleId:roleIds){
					roleIdStr.append("'");
					roleIdStr.append(roleId);
					roleIdStr.append("'");
					if(roleId.equals(roleIds.get(roleIds.size() - 1))){					
					}else{
						roleIdStr.append(",");
					}
				}
				roleIdStr.append(")");
				secSql.append(" or roleId in " + roleIdStr.toString());
			}
			// Same list building for the user's departments, appended as a depId clause.
			if(depIds!=null && depIds.size()>0){
				depIdStr.append("(");
				for(String depId:depIds){
					depIdStr.append("'");
					depIdStr.append(depId);
					depIdStr.append("'");
					if(depId.equals(depIds.get(depIds.size() - 1))){
					}else{
						depIdStr.append(",");
					}
				}
				depIdStr.append(")");
				secSql.append(" or depId in " + depIdStr.toString());
			}
			hql.append(" or plateId in ("+secSql.toString()+") ");
			
			// Property-name form of the conditions, matching this HQL's use of o's properties; the
			// task paths use getQueryString, which rewrites them to column names.
			String queryStr = getQueryString2(queryForm);
			String orderStr = " order by startTime desc";
			// Closes the visibility group before the form's conditions are joined with " and ".
			hql.append(")");
			//拼写查询条件
			if (queryStr != null && !"".equals(queryStr) && queryStr.trim().length() > 0) {
				hql.append(" and " + queryStr);
			}
			//拼写排序串
			if (orderStr != null && !"".equals(orderStr) && orderStr.trim().length() > 0) {
				hql.append(" " + orderStr);
			}
			// The form's start row and page size choose which slice of the matches is returned.
			Page coorPage = dataService.queryPage(hql.toString(),null,startRow,rowCount);
			List<DataObject> dataList = coorPage.getDataList();
			List newList = new ArrayList();
			// Starter ids of the whole page are gathered so their names are resolved in one call
			// instead of one per row.
			List userIds = new ArrayList();
			for(DataObject bizInfo:dataList){
				String userId = bizInfo.getString("starterId");
				userIds.add(userId);
			}
			MFExecutionService service = (MFExecutionService)SessionContextHolder.getSession().getAttribute("ExecutionService");
			Map mapping = service.getIdentityService().getUserIdAndNameMap(userIds);
			for(DataObject bizInfo:dataList){
				String userId = bizInfo.getString("starterId");
				String userName = (String)mapping.get(userId);
				// The starter id is overwritten in place with the display name; an id missing from
				// the map gets whatever get returns, null for a standard Map.
				bizInfo.setString("starterId", userName);
				newList.add(bizInfo);
			}
			
			return new PageVO(newList,startRow,rowCount,Integer.valueOf(String.valueOf(coorPage.getTotalSize())));
		} catch (Exception ex) {
			// Any failure is printed and becomes an empty page with total 0, so the caller shows
			// no rows instead of an error.
			ex.printStackTrace();
			return new PageVO(new ArrayList(),startRow,rowCount,Integer.valueOf(0));
		}
	}
	
	

	/**
	 * 取出查询条件 (转换为数据库列名形式)
	 */
	private String getQueryString(QueryForm qf) {
		// Combines the builder's condition with the form's advanced filter. Example: "o.title like
		// '%a%' " and "o.status=1" give "(o.title like '%a%' ) AND ( o.status=1 ) ", which
		// convertDO2Col turns into "(C_TITLE like '%a%' ) AND ( o.status=1 ) " because only "o.key
		// " and "o.key," are rewritten.
		QueryFormPrepareBuilder builder = new QueryFormPrepareBuilder(qf);
		builder.createPrepareQueryCondition(MFacesContext.getCurrentInstance());
		String queryStr = builder.assembleQueryConditionForQueryObject();
		String advancedFilter = qf.getAdvancedFilter();
		if (!CommonUtil.isNullOrEmpty(advancedFilter)) {
			if(!CommonUtil.isNullOrEmpty(queryStr)){
				queryStr = "(" + queryStr + ") AND ( " + advancedFilter + " ) "; 
			}else{
				queryStr = advancedFilter;
			}
		}
		// convertDO2Col calls replaceAll on its argument, so this step needs a non-null condition.
		queryStr = this.convertDO2Col(queryStr);
		return queryStr;
	}

	/**
	 * 取排序串 (转换为数据库列名形式)
	 */
	private String getOrderString(QueryForm qf) {
		// Returns an " ORDER BY " clause with property names mapped to column names, or null when
		// the form has no order.
		String orderStr = qf.getOrderString();
		if (orderStr != null && orderStr.trim().length() != 0) {
			orderStr = this.convertDO2Col(orderStr);
			orderStr = " ORDER BY " + orderStr;
			return orderStr;
		}
		return null;
	}
	/**
	 * 取出查询条件 (数据对象属性形式)
	 */
	private String getQueryString2(QueryForm qf) {
		// Same combination as getQueryString without any name mapping, so names like o.title stay
		// valid for HQL over the alias o.
		QueryFormPrepareBuilder builder = new QueryFormPrepareBuilder(qf);
		builder.createPrepareQueryCondition(MFacesContext.getCurrentInstance());
		String queryStr = builder.assembleQueryConditionForQueryObject();
		String advancedFilter = qf.getAdvancedFilter();
		if (!CommonUtil.isNullOrEmpty(advancedFilter)) {
			if(!CommonUtil.isNullOrEmpty(queryStr)){
				queryStr = "(" + queryStr + ") AND ( " + advancedFilter + " ) "; 
			}else{
				queryStr = advancedFilter;
			}
		}
		return queryStr;
	}
	/**
	 * 取排序串 (数据对象属性形式)
	 */
	private String getOrderString2(QueryForm qf) {
		// Prefixes the form's order string unchanged, or returns null when it is blank.
		String orderStr = qf.getOrderString();
		if (orderStr != null && orderStr.trim().length() != 0) {
			orderStr = " ORDER BY " + orderStr;
			return orderStr;
		}
		return null;
	}

	/**
	 * 查询当前用户的任务，支持分页
	 * @return Page
	 */
	private Page queryTasksPage(QueryForm queryForm,String tempId) {
		// Fetches one page of tasks from the execution service with an SQL-style filter over the
		// aliases bo and t, then converts each BizTaskVO with convertTask. Every clause added
		// after the request filter begins with " and ", so the request filter must be present
		// first.
		MFExecutionService service = (MFExecutionService)MFormContext.getSessionAttribute("ExecutionService");
		QueryBizHelper helper = new QueryBizHelper();
		int startRow = queryForm.getStartRowNumber();
		int rowCount = queryForm.getPerPageCount();
		try {
			// A missing "filter" parameter makes plainFilter return null, and the StringBuffer
			// constructor then throws NullPointerException, which ends in the catch with an empty
			// page.
			StringBuffer filter = new StringBuffer(plainFilter(MFormContext.getParameter("filter")));
			if(tempId!=null && !"".equals(tempId)){
				
				StringBuffer secSql = new StringBuffer();
				DataService dataService = (DataService)MFormContext.getService("DataService");
				// Same template security group as the business-record path, but on the columns
				// bo.C_STARTER_ID and bo.C_STARTER_DEP_ID; it is only built when a template id is
				// given.
				secSql.append(" select type,userId,roleId,depId from office.document.common.RelateFormSec where templateId = '" + tempId.replace("'", "''") + "'");
				List<Object[]> queryList = dataService.queryList(secSql.toString(),null);
				//拼写user的HQL
				for(int i = 0; i < queryList.size(); i++){
					if(i==0){
						filter.append(" and (");
					}else{
						filter.append(" or ");
					}
					Object[] objects = queryList.get(i);
					Integer type = (Integer) objects[0];
					switch(type){
						case 1://1.个人
							filter.append(" bo.C_STARTER_ID='" + objects[1].toString() + "'");
							break;
						case 2://2.部门
							filter.append(" bo.C_STARTER_DEP_ID='" + objects[3].toString() + "'");
							break;	
						case 4://4.部门负责人					
							//查询的是负责部门，所以和部门负责人是同一个。
							filter.append(" bo.C_STARTER_DEP_ID='" + objects[3].toString() + "'");
							break;
						default:
							filter.append(" 1=0");
							break;
					}
					if(i == queryList.size() - 1){
						filter.append(")");
					}
				}

			}
			//拼写user的HQL
			StringBuffer secSql = new StringBuffer();
			// Because this filter is SQL rather than HQL, the subquery names the table and columns
			// directly instead of the entity properties used by queryCoorPage.
			secSql.append(" select R_TEMPLATE_UUID from MO_RELATEFORM_SECURITY where R_USER_ID = '" + service.getMFUser().getUserId() + "'");
			StringBuffer roleIdStr = new StringBuffer();
			StringBuffer depIdStr = new StringBuffer();
			List<String> roleIds = service.getMFUser().getTotalRoleIds();
			List<String> depIds = service.getMFUser().getDepIds();
			if(roleIds!=null && roleIds.size()>0){
				roleIdStr.append("(");
				for(String roleId:roleIds){
					roleIdStr.append("'");
					roleIdStr.append(roleId);
					roleIdStr.append("'");
					if(roleId.equals(roleIds.get(roleIds.size() - 1))){					
					}else{
						roleIdStr.append(",");
					}
				}
				roleIdStr.append(")");
				secSql.append(" or R_ROLE_ID in " + roleIdStr.toString());
			}
			if(depIds!=null && depIds.size()>0){
				depIdStr.append("(");
				for(String depId:depIds){
					depIdStr.append("'");
					depIdStr.append(depId);
					depIdStr.append("'");
					if(depId.equals(depIds.get(depIds.size() - 1))){
					}else{
						depIdStr.append(",");
					}
				}
				depIdStr.append(")");
				secSql.append(" or R_DEP_ID in " + depIdStr.toString());
			}
			// Example: " and ( t.user_Id = 'me'  or bo.c_plate_id in ( select R_TEMPLATE_UUID ...
			// where R_USER_ID = 'me' or R_ROLE_ID in ('r1')) ) ". Here a task matches on the
			// task's user id rather than on the starter.
			filter.append(" and ( t.user_Id = '" + service.getMFUser().getUserId() + "'  or bo.c_plate_id in ("+secSql.toString()+") ) ");
			
			
			// Column-name form of the form's conditions, matching the column-based filter built
			// above.
			String queryStr = getQueryString(queryForm);
			// A fixed newest-first order; the form's own ordering is not passed on.
			String orderStr = " order BY B_C_START_TIME desc";
			//拼写查询条件
			if (queryStr != null && !"".equals(queryStr) && queryStr.trim().length() > 0) {
				filter.append(" and " + queryStr);
			}
			String queryFilter = filter.toString();
			com.gallarel.api.util.Page page = null;
			page = service.queryBizTasks(helper.getBizTaskModel(),queryFilter,orderStr,startRow,rowCount,true);
			
			
			List tasks = page.getDataList();
			List taskDOs = new ArrayList();
			Iterator iter = tasks.iterator();
			while(iter.hasNext()){
				// Every element must be a BizTaskVO; anything else throws ClassCastException and
				// the method returns an empty page.
				BizTaskVO task = (BizTaskVO)iter.next();	
				DataObject actInsDO = this.convertTask(task);
				taskDOs.add(actInsDO);
			}
			return new PageVO(taskDOs,startRow,rowCount,Integer.valueOf(String.valueOf(page.getTotalSize())));
		} catch (Exception e) {
			e.printStackTrace();
			return new PageVO(new ArrayList(),startRow,rowCount,Integer.valueOf(0));
		}

	}
	/**
	 * The request's task filter in parentheses, where it is comparisons of columns with numbers, quoted texts or columns joined
	 * by and/or; else a filter that matches no task. Null stays null.
	 */
	static String plainFilter(String filter){
		// Example: "title like 'a%' and bo.C_TYPE = 2" matches and becomes "(title like 'a%' and
		// bo.C_TYPE = 2)". "(a=1)" fails because parentheses are not accepted, and "name =
		// 'O''Brien'" fails because a quoted text may not contain a quote or backslash; both give
		// "1=0". The added parentheses keep an or-list together: without them "a=1 or b=2"
		// followed by " and ..." would bind the and to b=2 alone.
		String comparison = "\\s*[\\w.]+\\s*(?:(?:=|<>|!=|<=|>=|<|>|(?:not\\s+)?like)\\s*(?:-?[\\d.]+|'[^'\\\\]*'|[\\w.]+)|is\\s+(?:not\\s+)?null)\\s*";
		if(filter == null){
			return null;
		}
		return filter.matches("(?i)" + comparison + "(?:(?:and|or)" + comparison + ")*") ? "(" + filter + ")" : "1=0";
	}
	/**
	 * For each mapping entry, "o.key " and "o.key," become the column name plus the same
	 * delimiter, so a property followed by "=" or ending the string is left as is. The patterns
	 * are regular expressions, so the dot after o matches any character. Example: "o.startTime
	 * desc" becomes "C_START_TIME desc".
	 */
	private String convertDO2Col(String str){
		Iterator iter = columnMapping.keySet().iterator();
		while(iter.hasNext()){
			String key = (String)iter.next();
			String colName = (String)columnMapping.get(key);
			str = str.replaceAll("o." + key + " ",colName + " ");
			str = str.replaceAll("o." + key + ",",colName + ",");
		}
		return str;
	}
	
	/**
	 * Filled once when the class loads and only read afterwards. A HashMap keeps one value per
	 * key, so a key put twice keeps its later value.
	 */
	private static HashMap columnMapping = new HashMap();
	
	static{
		columnMapping.put("taskId","TASK_IID");
		
		columnMapping.put("piid","PROCESS_INS_ID");
		columnMapping.put("ptid","PROCESS_TMPL_ID");
		columnMapping.put("pdid","PROCESS_DEF_ID");
		columnMapping.put("aiid","ACTIVITY_INS_ID");
		columnMapping.put("adid","ACTIVITY_DEF_ID");
		columnMapping.put("processName","PROCESS_NAME");
		columnMapping.put("desc","DESCRIPTION");
		columnMapping.put("activityName","ACTIVITY_NAME");
		columnMapping.put("status","STATUS");
		columnMapping.put("priority","PRIORITY");
		// Overwritten further down, so starterId ends up mapped to C_STARTER_ID; starterName still
		// maps to STARTER.
		columnMapping.put("starterId","STARTER");
		columnMapping.put("targetUserId","TARGET_USER_ID");
		columnMapping.put("receivedDate","RECEIVED_DATE");
		columnMapping.put("expiredDate","EXPIRED_DATE");
		columnMapping.put("lastModifiedDate","LAST_MODIFIED_DATE");
		columnMapping.put("starterName","STARTER");
		columnMapping.put("exAttributeA","EXATTRIBUTEA");
		columnMapping.put("exAttributeB","EXATTRIBUTEB");
		columnMapping.put("exAttributeC","EXATTRIBUTEC");
		columnMapping.put("exAttributeD","EXATTRIBUTED");
		columnMapping.put("exAttributeE","EXATTRIBUTEE");
		columnMapping.put("exAttributeF","EXATTRIBUTEF");
		columnMapping.put("exAttributeG","EXATTRIBUTEG");
		columnMapping.put("exAttributeH","EXATTRIBUTEH");
		columnMapping.put("completeType","COMPLETE_TYPE");
		columnMapping.put("targetUserName","TARGET_USER_ID");
		
		columnMapping.put("owner","OWNER");
		columnMapping.put("uuid","C_UUID");
		columnMapping.put("plateId","C_PLATE_ID");
		columnMapping.put("emergencyDegree","C_EMERGENCY_DEGREE");
		columnMapping.put("assignType","ASSIGN_TYPE");
		columnMapping.put("title","C_TITLE");
		
		// Replaces the earlier starterId entry, and the piid put below likewise replaces
		// PROCESS_INS_ID with C_PIID.
		columnMapping.put("starterId","C_STARTER_ID");
		columnMapping.put("startTime","C_START_TIME");
		columnMapping.put("flowStatus","C_STATUS");
		columnMapping.put("type","C_TYPE");
		columnMapping.put("subType","C_SUB_TYPE");
		columnMapping.put("piid","C_PIID");
		columnMapping.put("isTrack","C_IS_TRACK");
		columnMapping.put("completeFlag","C_COMPLETE_FLAG");
		columnMapping.put("deadlineType","C_DEADLINE_TYPE");
		columnMapping.put("deadlineValue","C_DEADLINE_VALUE");
		columnMapping.put("expiredTime","C_EXPIRED_TIME");
		columnMapping.put("starterDepId","C_STARTER_DEP_ID");
	}
	
	/**
	 * 将BizTaskVO对象转换为CoordinationTask实体对象
	 * @param task BizTaskVO
	 * @return DataObject
	 */
	private DataObject convertTask(BizTaskVO task){
		// Builds one office.flow.CoordinationTask data object from a task, copying ids, business
		// fields and dates. The authId lookup runs in its own try, so a failed template lookup, or
		// a null template, is printed and leaves authId unset while every other field is still
		// filled.
		DataService ds = (DataService) MFormContext.getService("DataService");
		DataObject taskDO = DataObjectHelper.getDataObjectOfEntity("office.flow.CoordinationTask");
		//设置TACKID
		String aTid = task.getAtid();
		MFExecutionService service = (MFExecutionService)SessionContextHolder.getSession().getAttribute("ExecutionService");
		ActivityTemplate actIns  = null;
		try {
			actIns = service.getTemplateService().getActivityTemplateByATID(aTid);

			String authId = actIns.getAuthItemId();
			taskDO.setString("authId", authId);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		taskDO.setString("taskId",task.getTaskId());		
		taskDO.setString("aiid",task.getAiid());
		taskDO.setString("adid",task.getAdid());
		taskDO.setString("atid",aTid);	
		
		taskDO.setString("pdid",task.getPdid());
		taskDO.setString("ptid",task.getPtid());

		taskDO.setString("exeURL",task.getExeURL());
		taskDO.setString("owner",task.getOwner());
		taskDO.setString("uuid",task.getUuid());
		taskDO.setString("plateId",task.getPlateId());
		taskDO.setString("emergencyDegree",task.getEmergencyDegree());
		// The assign type and status are read without a null check, so a task lacking them throws
		// out of convertTask, ending the caller's query in its catch.
		taskDO.setInt("assignType",task.getAssignType().getValue());
		// For assign type 3 the sending user's name is looked up through DataService and appended
		// to the title in a parenthesised note; other types keep the title unchanged.
		if(task.getAssignType().getValue()==3){
			String fromUser = task.getFromUserId();
			String fromUserName = (String)ds.queryValue("select userName from foundation.org.User where userId='" + fromUser + "'",null);
			taskDO.setString("title",task.getTitle() + "(由" + fromUserName + "原发)");
		}else{
			taskDO.setString("title",task.getTitle());
		}

		// starterId holds the starter's display name, as in the paged business-record results
		// where the id is replaced by the name.
		taskDO.setString("starterId",task.getStarterName());
		taskDO.setInt("status",task.getStatus().getValue());
		if(task.getStartTime()!=null){
			// Copies the millisecond value into a plain java.util.Date, whatever date type the
			// task returns; absent dates leave the field unset.
			Date startTime = new Date(task.getStartTime().getTime());
			taskDO.setDate("startTime",startTime);
		}
		if(task.getReceivedDate()!=null){
			Date receivedDate = new Date(task.getReceivedDate().getTime());
			taskDO.setDate("receivedDate",receivedDate);
		}
		
		taskDO.setInt("flowStatus",task.getFlowStatus());
		taskDO.setInt("type",task.getType());
		taskDO.setInt("subType",task.getSubType());
		taskDO.setString("piid",task.getPiid());
		taskDO.setString("completeFlag",task.getCompleteFlag());
		taskDO.setInt("deadlineType",task.getDeadlineType());
		taskDO.setString("deadlineValue",task.getDeadlineValue());
		taskDO.setInt("isTrack",task.getIsTrack());
		if(task.getLastModifiedDate()!=null){
			Date lastModifiedDate = new Date(task.getLastModifiedDate().getTime());
			taskDO.setDate("lastModifiedDate",lastModifiedDate);
		}
		return taskDO;
	}
	
		
	/**
	 * 查询单位工作，不分页
	 * @return List
	 */
	private List queryCoor(QueryForm queryForm,String tempId) {
		// Same HQL as queryCoorPage, but all matches are returned as one list, and starterId keeps
		// the user id because no names are resolved here. Returns null on any failure.
		MFacesContext.getCurrentInstance().getExternalContext();
		try {
			DataService dataService = (DataService)MFormContext.getService("DataService");
			MFExecutionService mfExecutionService = (MFExecutionService)MFormContext.getSessionAttribute("ExecutionService");
			StringBuffer hql = new StringBuffer("from office.flow.MoFlowBizInfo as o where flowStatus<>1 and piid <> ''");
			List<Object[]> queryList = new ArrayList<Object[]>();
			if(tempId!=null && !"".equals(tempId)){
				StringBuffer secSql = new StringBuffer();
				secSql.append(" select type,userId,roleId,depId from office.document.common.RelateFormSec where templateId = '" + tempId.replace("'", "''") + "'");
				queryList = dataService.queryList(secSql.toString(),null);
			}
			if(queryList.size()>0){
				//拼写user的HQL
				for(int i = 0; i < queryList.size(); i++){
					if(i==0){
						hql.append(" and (");
					}else{
						hql.append(" or ");
					}
					Object[] objects = queryList.get(i);
					Integer type = (Integer) objects[0];
					switch(type){
						case 1://1.个人
							hql.append(" starterId='" + objects[1].toString() + "'");
							break;
						case 2://2.部门
							hql.append(" starterDepId='" + objects[3].toString() + "'");
							break;
						case 4://4.部门负责人
							//查询的是负责部门，所以和部门负责人是同一个。
							hql.append(" starterDepId='" + objects[3].toString() + "'");
							break;
						default:
							hql.append(" 1=0");
							break;
					}
					if(i == queryList.size() - 1){
						hql.append(")");
					}
				}
			}
			//拼写user的HQL
			hql.append(" and (starterId = '" + mfExecutionService.getMFUser().getUserId() + "'");
			StringBuffer secSql = new StringBuffer();
			secSql.append(" select templateId from office.document.common.RelateFormSec where userId = '" + mfExecutionService.getMFUser().getUserId() + "'");
			StringBuffer roleIdStr = new StringBuffer();
			StringBuffer depIdStr = new StringBuffer();
			List<String> roleIds = mfExecutionService.getMFUser().getTotalRoleIds();
			List<String> depIds = mfExecutionService.getMFUser().getDepIds();
			if(roleIds!=null && roleIds.size()>0){
				roleIdStr.append("(");
				for(String roleId:roleIds){
					roleIdStr.append("'");
					roleIdStr.append(roleId);
					roleIdStr.append("'");
					if(roleId.equals(roleIds.get(roleIds.size() - 1))){					
					}else{
						roleIdStr.append(",");
					}
				}
				roleIdStr.append(")");
				secSql.append(" or roleId in " + roleIdStr.toString());
			}
			if(depIds!=null && depIds.size()>0){
				depIdStr.append("(");
				for(String depId:depIds){
					depIdStr.append("'");
					depIdStr.append(depId);
					depIdStr.append("'");
					if(depId.equals(depIds.get(depIds.size() - 1))){
					}else{
						depIdStr.append(",");
					}
				}
				depIdStr.append(")");
				secSql.append(" or depId in " + depIdStr.toString());
			}
			hql.append(" or plateId in ("+secSql.toString()+") ");
			
			String queryStr = getQueryString2(queryForm);
			String orderStr = " order by startTime desc";
			hql.append(")");
			//拼写查询条件
			if (queryStr != null && !"".equals(queryStr) && queryStr.trim().length() > 0) {
				hql.append(" and " + queryStr);
			}
			//拼写排序串
			if (orderStr != null && !"".equals(orderStr) && orderStr.trim().length() > 0) {
				hql.append(" " + orderStr);
			}
			// Looks up the same "DataService" service again and runs the full query with no
			// paging.
			DataService ds = (DataService)MFormContext.getService("DataService");
			return ds.queryList(hql.toString(),null);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 查询所有任务，不分页
	 * @return List<DataObject>
	 */	
	private List queryTasks(QueryForm queryForm,String tempId) {
		// Same filter construction as queryTasksPage, including the need for a "filter" request
		// parameter, but fetches every matching task. Returns the converted tasks, or null on any
		// failure.
		MFExecutionService service = (MFExecutionService)MFormContext.getSessionAttribute("ExecutionService");
		QueryBizHelper helper = new QueryBizHelper();
		try {
			StringBuffer filter = new StringBuffer(plainFilter(MFormContext.getParameter("filter")));
			if(tempId!=null && !"".equals(tempId)){
				StringBuffer secSql = new StringBuffer();
				DataService dataService = (DataService)MFormContext.getService("DataService");
				secSql.append(" select type,userId,roleId,depId from office.document.common.RelateFormSec where templateId = '" + tempId.replace("'", "''") + "'");
				List<Object[]> queryList = dataService.queryList(secSql.toString(),null);
				//拼写user的HQL
				for(int i = 0; i < queryList.size(); i++){
					if(i==0){
						filter.append(" and (");
					}else{
						filter.append(" or ");
					}
					Object[] objects = queryList.get(i);
					Integer type = (Integer) objects[0];
					switch(type){
						case 1://1.个人
							filter.append(" bo.C_STARTER_ID='" + objects[1].toString() + "'");
							break;
						case 2://2.部门
							filter.append(" bo.C_STARTER_DEP_ID='" + objects[3].toString() + "'");
							break;
						case 4://4.部门负责人
							//查询的是负责部门，所以和部门负责人是同一个。
							filter.append(" bo.C_STARTER_DEP_ID='" + objects[3].toString() + "'");
							break;
						default:
							filter.append(" 1=0");
							break;
					}
					if(i == queryList.size() - 1){
						filter.append(")");
					}
				}
			
			}
			//拼写user的HQL
			StringBuffer secSql = new StringBuffer();
			secSql.append(" select R_TEMPLATE_UUID from MO_RELATEFORM_SECURITY where R_USER_ID = '" + service.getMFUser().getUserId() + "'");
			StringBuffer roleIdStr = new StringBuffer();
			StringBuffer depIdStr = new StringBuffer();
			List<String> roleIds = service.getMFUser().getTotalRoleIds();
			List<String> depIds = service.getMFUser().getDepIds();
			if(roleIds!=null && roleIds.size()>0){
				roleIdStr.append("(");
				for(String roleId:roleIds){
					roleIdStr.append("'");
					roleIdStr.append(roleId);
					roleIdStr.append("'");
					if(roleId.equals(roleIds.get(roleIds.size() - 1))){					
					}else{
						roleIdStr.append(",");
					}
				}
				roleIdStr.append(")");
				secSql.append(" or R_ROLE_ID in " + roleIdStr.toString());
			}
			if(depIds!=null && depIds.size()>0){
				depIdStr.append("(");
				for(String depId:depIds){
					depIdStr.append("'");
					depIdStr.append(depId);
					depIdStr.append("'");
					if(depId.equals(depIds.get(depIds.size() - 1))){
					}else{
						depIdStr.append(",");
					}
				}
				depIdStr.append(")");
				secSql.append(" or R_DEP_ID in " + depIdStr.toString());
			}
			filter.append(" and ( t.user_Id = '" + service.getMFUser().getUserId() + "'  or bo.c_plate_id in ("+secSql.toString()+") ) ");
			
			
			String queryStr = getQueryString(queryForm);
			String orderStr = " order BY B_C_START_TIME desc";
			//拼写查询条件
			if (queryStr != null && !"".equals(queryStr) && queryStr.trim().length() > 0) {
				filter.append(" and " + queryStr);
			}
			String queryFilter = filter.toString();

			com.gallarel.api.util.Page page = null;
			// This overload takes no start row or page size and returns a plain List rather than a
			// Page.
			List tasks = service.queryBizTasks(helper.getBizTaskModel(),queryFilter,orderStr,true);
			List taskDOs = new ArrayList();
			Iterator iter = tasks.iterator();
			while(iter.hasNext()){
				BizTaskVO task = (BizTaskVO)iter.next();
				DataObject actInsDO = this.convertTask(task);
				taskDOs.add(actInsDO);
			}
			return taskDOs;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
	

}
