/*
 * Fills a query form with one page of process instances. loadData accepts only a QueryForm and
 * passes it to loadDataForQueryForm, which then calls queryProcessInses. That method builds a
 * WHERE condition from the form's prepared query condition and an ORDER BY clause from its order
 * string, converts "o.attr" references to column names through columnMapping, and asks the process
 * instance service for rows at the form's start row and per-page count. The page that comes back
 * sets the form's total count and data; a failed query leaves a zero total and an empty list.
 */
package com.gallarel.form.engine;

import com.gallarel.app.api.AppContext;
import com.gallarel.app.api.Page;
import com.gallarel.commonservice.process.processinstance.ProcessInstanceMgr;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;
import com.gallarel.form.render.util.QueryFormPrepareBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.context.MFacesContext;

public class ProcessInsDataProcessor implements DataProcessor {

	public void TaskDataProcessor() {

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
		// in AppContext before any query runs.
		if (dataProvider != null && dataProvider instanceof QueryForm) {
			QueryForm qf = (QueryForm) dataProvider;
			if (qf.isQueryCached()) {
				AppContext.setQueryCachedFlag(true);
			}
			loadDataForQueryForm(qf, condition);

		}
	}

	private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {
		List listData = null;
		Page page = queryProcessInses(qf);
		if (page != null) {
			listData = page.getDataList();
			// The total is turned into an int through its string form, so a total outside int
			// range throws NumberFormatException here.
			qf.setTotalCount(Integer.parseInt(page.getTotalSize() + ""));
		} else {
			qf.setTotalCount(0);
		}
		// Copying into a fresh ArrayList means the form always receives a non-null list, which is
		// empty when the query failed or found no rows.
		ArrayList result = new ArrayList();
		if (listData != null) {
			result.addAll(listData);
		}
		qf.setData(result);
	}

	/**
	 * Return a page of process instances from the process instance service
	 * 
	 * @return
	 */
	private Page queryProcessInses(QueryForm qf) {
		MFacesContext.getCurrentInstance().getExternalContext();
		ProcessInstanceMgr processInsMgr = null;
		processInsMgr = (ProcessInstanceMgr) MFormContext
				.getService("ProcessInsMgr");
		int startRow = qf.getStartRowNumber();
		int rowCount = qf.getPerPageCount();
		try {
			String queryStr = getQueryString(qf);
			String orderStr = getOrderString(qf);

			// Start row and count come straight from the form's paging state, so start row 20 with
			// 10 per page passes 20 and 10.
			Page resultObj = processInsMgr.queryProcessInstancesPage(queryStr,
					orderStr, startRow, rowCount);
			return resultObj;

		} catch (Exception e) {
			// Any failure while building the strings or querying ends here, including a null
			// service lookup. It yields null, which the caller turns into a zero total.
			e.printStackTrace();
		}

		return null;

	}

	private String getQueryString(QueryForm qf) {
		QueryFormPrepareBuilder builder = new QueryFormPrepareBuilder(qf);
		builder.createPrepareQueryCondition(MFacesContext.getCurrentInstance());

		String queryStr = builder.assembleQueryConditionForQueryObject();
		// To Do
		// consider advancedFilter

		queryStr = convertDO2Col(queryStr);
		return queryStr;
	}

	private String getOrderString(QueryForm qf) {
		String orderStr = qf.getOrderString();
		// A null or blank order string means no ORDER BY at all, so the service receives null.
		if (orderStr == null || orderStr.trim().length() == 0) {
			return null;
		}
		orderStr = convertDO2Col(orderStr);
		// For example, "o.createdDate desc" becomes " ORDER BY CREATED_DATE desc".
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
		// A key is replaced only where "o.key" is followed by a space, a comma or the end of the
		// string, so "o.piid,o.status" becomes "PROCESS_INS_ID,STATUS". A reference followed by
		// some other character, such as ")", keeps its attribute name.
		while (iter.hasNext()) {
			String key = (String) iter.next();
			String colName = (String) columnMapping.get(key);
			str = str.replaceAll("o." + key + " ", colName + " ");
			str = str.replaceAll("o." + key + ",", colName + ",");
			str = str.replaceAll("o." + key + "$", colName);
		}

		return str;
	}

	/**
	 * Maps data-object attribute names to the column names the query strings must use. It is
	 * filled once when the class loads and only read afterwards.
	 */
	@SuppressWarnings("unchecked")
	private static HashMap columnMapping = new HashMap();
	static {
		columnMapping.put("piid", "PROCESS_INS_ID");
		columnMapping.put("ptid", "PROCESS_TMPL_ID");
		columnMapping.put("pdid", "PROCESS_DEF_ID");
		columnMapping.put("processName", "PROCESS_NAME");
		columnMapping.put("desc", "DESCRIPTION");
		columnMapping.put("creator", "CREATOR");
		columnMapping.put("status", "STATUS");
		columnMapping.put("createdDate", "CREATED_DATE");
		columnMapping.put("completedDate", "COMPLETED_DATE");
		columnMapping.put("exAttributeA", "EXATTRIBUTEA");
		columnMapping.put("exAttributeB", "EXATTRIBUTEB");
		columnMapping.put("exAttributeC", "EXATTRIBUTEC");
		columnMapping.put("exAttributeD", "EXATTRIBUTED");
		columnMapping.put("exAttributeE", "EXATTRIBUTEE");
		columnMapping.put("exAttributeH", "EXATTRIBUTEH");

	}

}
