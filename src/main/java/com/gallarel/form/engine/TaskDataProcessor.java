/*
 * Fills a query form with human tasks from the task service. loadData accepts only a QueryForm and
 * stores its extra condition in a field. loadDataForQueryForm then runs a paged query when the
 * form paginates and is not set to query all, and a full-list query otherwise. Both paths build
 * the WHERE condition from the form's prepared condition, its advanced filter and that extra
 * condition, map "o.attr" references to columns through columnMapping, and add an ORDER BY from
 * the form's order string. The result sets the form's total count and data; a failed query leaves
 * zero and an empty list.
 */
package com.gallarel.form.engine;

import com.gallarel.app.api.AppContext;
import com.gallarel.app.api.Page;
import com.gallarel.commonservice.process.humantask.HumanTaskMgr;
import com.gallarel.engine.util.CommonUtil;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;
import com.gallarel.form.render.util.QueryFormPrepareBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.context.MFacesContext;

public class TaskDataProcessor implements DataProcessor {
    
    public void TaskDataProcessor(){
        
    }

	/**
	 * Load data for a form widget
	 * 
	 * @param dataProvider
	 *            a widget that can provide data Note: for sub forms in some
	 *            form, only query forms need to load data
	 */
	@Override
	public void loadData(Object dataProvider) {
		loadData(dataProvider, null);
	}

	/**
	 * Load data for a form
	 * 
	 * @param dataProvider
	 * @param condition
	 */
	@Override
	public void loadData(Object dataProvider, String condition) {
		// A null or non-QueryForm provider is ignored without error, and the cached flag is raised
		// before loading.
		if (dataProvider != null && dataProvider instanceof QueryForm) {
			QueryForm qf = (QueryForm) dataProvider;
			if (qf.isQueryCached()) {
				AppContext.setQueryCachedFlag(true);
			}
			loadDataForQueryForm(qf, condition);

		}
	}

	/**
	 * Carries the condition from loadData to getQueryString, which reads it instead of taking a
	 * parameter. It keeps the latest load's value, so it must be set before either query method
	 * runs.
	 */
	private String otherQueryCondition;

	private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {
		this.otherQueryCondition = otherQueryCondition;
		List listData = null;
		// Paged mode asks the service for one page and takes the total from it. Otherwise every
		// matching task is fetched and the total is the list size.
		if (qf.getPagination() && !qf.isQueryAll()) {
			Page page = queryTasksPage(qf);
			if (page != null) {
				listData = page.getDataList();
				// Going through the string form of the total means a value outside int range
				// throws NumberFormatException.
				qf.setTotalCount(Integer.parseInt(page.getTotalSize() + ""));
			} else {
				qf.setTotalCount(0);
			}
		} else {
			listData = queryTasks(qf);
			if (listData != null) {
				qf.setTotalCount(listData.size());
				// Query-all shows every row on one page, so 37 tasks set 37 rows per page and page
				// 1.
				if (qf.isQueryAll()) {
					qf.setPerPageCount(listData.size());
					qf.setCurrentPageNumber(1);
				}
			} else {
				qf.setTotalCount(0);
			}
		}
		// The form always gets a fresh non-null list, which is empty when the query failed.
		ArrayList result = new ArrayList();
		if (listData != null) {
			result.addAll(listData);
		}
		qf.setData(result);
	}

	/**
	 * Return a page of Tasks from the task service
	 * 
	 * @return
	 */
	private Page queryTasksPage(QueryForm qf) {
		MFacesContext.getCurrentInstance().getExternalContext();
		HumanTaskMgr humantaskMgr = null;
		humantaskMgr = (HumanTaskMgr) MFormContext.getService("HumanTaskMgr");
		int startRow = qf.getStartRowNumber();
		int rowCount = qf.getPerPageCount();
		try {
			String queryStr = getQueryString(qf);
			String orderStr = getOrderString(qf);

			// The form's start row is passed plus one, so start row 20 with 10 per page passes 21
			// and 10.
			Page resultObj = humantaskMgr.queryTasksPage(queryStr, orderStr,
					startRow + 1, rowCount);
			return resultObj;

		} catch (Exception e) {
			// Failures, including a null service lookup, are printed and give null, which the
			// caller turns into a zero total.
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Return the list of Tasks from the task service
	 * 
	 * @return
	 */
	private List queryTasks(QueryForm qf) {
		MFacesContext.getCurrentInstance().getExternalContext();
		HumanTaskMgr humantaskMgr = null;
		humantaskMgr = (HumanTaskMgr) MFormContext.getService("HumanTaskMgr");
		qf.getStartRowNumber();
		qf.getPerPageCount();
		try {
			String queryStr = getQueryString(qf);
			String orderStr = getOrderString(qf);
			
			List resultObj = humantaskMgr
					.queryTasks(queryStr, orderStr);
			return resultObj;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private String getQueryString(QueryForm qf) {
		QueryFormPrepareBuilder builder = new QueryFormPrepareBuilder(qf);
		builder.createPrepareQueryCondition(MFacesContext.getCurrentInstance());
		String queryStr = builder.assembleQueryConditionForQueryObject();
		// Non-empty pieces are joined with AND, each side in parentheses. For example, "o.status =
		// 1" with advanced filter "o.priority > 2" gives "(o.status = 1) AND ( o.priority > 2 ) ",
		// and the extra condition then wraps that whole string again.
		String advancedFilter = qf.getAdvancedFilter();
		if (!CommonUtil.isNullOrEmpty(advancedFilter)) {

			if (!CommonUtil.isNullOrEmpty(queryStr)) {
				queryStr = "(" + queryStr + ") AND ( "
						+ advancedFilter + " ) ";
			} else {
				queryStr = advancedFilter;
			}
		}
		// When the string built so far is empty, the extra condition is used alone, without
		// parentheses.
		if (!CommonUtil.isNullOrEmpty(otherQueryCondition)) {
			if (!CommonUtil.isNullOrEmpty(queryStr)) {
				queryStr = "(" + queryStr + ") AND ( "
						+ otherQueryCondition + " ) ";
			} else {
				queryStr = otherQueryCondition;
			}
		}
		// Mapping runs last so that references inside the advanced filter and the extra condition
		// are converted as well.
		queryStr = convertDO2Col(queryStr);

		return queryStr;
	}

	private String getOrderString(QueryForm qf) {
		String orderStr = qf.getOrderString();
		// A blank order string yields null; otherwise "o.priority desc" becomes " ORDER BY
		// PRIORITY desc".
		if (orderStr == null || orderStr.trim().length() == 0) {
			return null;
		}
		orderStr = convertDO2Col(orderStr);
		orderStr = " ORDER BY " + orderStr;
		return orderStr;
	}

	/**
	 * Replaces data object attribute references ("o.attr") with column names
	 * 
	 * @param str
	 * @return
	 */
	private String convertDO2Col(String str) {
		// need to figure out how to deal with other attributes
		Iterator iter = columnMapping.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			String colName = (String) columnMapping.get(key);
			// Word boundaries match "o.attr" before ")", "=", a space or the end, but not inside a
			// longer name. So "(o.taskId)" becomes "(TASK_IID)" while "o.taskIdX" is left alone.
			str = str.replaceAll("\\bo\\." + key + "\\b", colName);
		}

		return str;
	}

	/**
	 * Maps task attribute names to column names. It is filled once at class load and only read
	 * afterwards.
	 */
	@SuppressWarnings("unchecked")
	private static HashMap columnMapping = new HashMap();
	static {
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

		// Name attributes share the column of their id counterparts. So "o.starterName" and
		// "o.starterId" both become STARTER, and "o.targetUserName" becomes TARGET_USER_ID.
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

	}

}
