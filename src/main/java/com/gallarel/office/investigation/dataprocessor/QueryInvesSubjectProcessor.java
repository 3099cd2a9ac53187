/*
 * Loads the subjects (questions) of one survey into a QueryForm. The survey is chosen by the
 * request parameter uuid, matched against invesInfoId, and the rows are sorted by cOrder
 * descending. loadData accepts only QueryForm providers, raises the cached-query flag for cached
 * forms, then runs either a paged query or a full list query through DataService. Both queries
 * drop results when uuid is blank, and a failed query leaves an empty list with a total of 0. No
 * permission filter is applied here.
 */
package com.gallarel.office.investigation.dataprocessor;

import com.gallarel.app.api.AppContext;
import com.gallarel.app.api.Page;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * 调查题目 结果处理
 */
public class QueryInvesSubjectProcessor implements DataProcessor{

	public void loadData(Object dataProvider) {
		loadData(dataProvider, null);
		
	}

	public void loadData(Object dataProvider, String otherQueryCondition) {
		// Providers that are null or not QueryForm instances are ignored.
		if (dataProvider != null && dataProvider instanceof QueryForm) {
			QueryForm qf = (QueryForm) dataProvider;
			if (qf.isQueryCached()) {
				AppContext.setQueryCachedFlag(true);
			}
			loadDataForQueryForm(qf, otherQueryCondition);
		}
		
	}
	private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {

		List listData = null;
		// 如果分页并且非“全部查询”
		if (qf.getPagination() && !qf.isQueryAll()) {
			Page page = queryTemplatePage(qf);
			if (page != null) {
				listData = page.getDataList();
				// The page total is parsed through its string form, so a value beyond the int
				// range would throw NumberFormatException.
				qf.setTotalCount(Integer.parseInt("" + page.getTotalSize()));
			} else {
				qf.setTotalCount(0);
			}

		} else {
			listData = queryComments(qf);
			if (null != listData ) {
				qf.setTotalCount(listData.size());
				// With "query all", the page size becomes the row count and the current page
				// becomes 1.
				if (qf.isQueryAll()) {
					// 全部查询
					qf.setPerPageCount(listData.size());
					qf.setCurrentPageNumber(1);
				}

			} else {
				qf.setTotalCount(0);
			}
		}
		if (listData == null) {
			listData = new ArrayList();
		}
		// The form gets a fresh list, empty when the query failed.
		ArrayList result = new ArrayList();
		result.addAll(listData);
		qf.setData(result);

	}

	@SuppressWarnings("rawtypes")
	private Page queryTemplatePage(QueryForm qf) {

		StringBuffer hql = new StringBuffer();
		String uuid = MFormContext.getParameter("uuid");
		hql.append("from comprehensive.survery.surverymodule.SueverySubjectInfoBo ");
		// Single quotes in uuid are doubled before it is embedded. A blank uuid adds an
		// always-false condition, so the result is empty rather than every subject.
		if(uuid != null && uuid.trim().length() > 0) {
			hql.append("where invesInfoId ='" + uuid.replace("'", "''") + "'");
		} else {
			hql.append("where 1=2");
		}
		
		hql.append(" order by cOrder desc");
		try {
			int startRow = qf.getStartRowNumber();
			int rowCount = qf.getPerPageCount();

			DataService ds = (DataService) MFormContext.getService("DataService");

			return ds.queryPage(hql.toString(), null, startRow, rowCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
	
	@SuppressWarnings("rawtypes")
	private List queryComments(QueryForm qf) {
		StringBuffer hql = new StringBuffer();

		String uuid = MFormContext.getParameter("uuid");
		hql.append("from comprehensive.survery.surverymodule.SueverySubjectInfoBo ");
		// Same filter as the paged query; a blank uuid again yields no rows.
		if(uuid != null && uuid.trim().length() > 0) {
			hql.append("where invesInfoId ='" + uuid.replace("'", "''") + "'");
		} else {
			hql.append("where 1=2");
		}
		hql.append(" order by cOrder desc");
		try {
			DataService ds = (DataService) MFormContext.getService("DataService");

			return ds.queryList(hql.toString(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
