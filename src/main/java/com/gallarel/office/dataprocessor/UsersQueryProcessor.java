/*
 * Fills a QueryForm with foundation.org.User records, filtered by conditionType like
 * %conditionValue% when both request parameters are usable. With pagination on and not query-all,
 * one page is fetched from the form's start row and page size and the page's total is reported.
 * Otherwise the full list is fetched and its size becomes the total. The form data is always a
 * non-null list. initListData separately turns the initItemUserIds parameter into new User objects
 * carrying only userName and userId.
 */
package com.gallarel.office.dataprocessor;

import com.gallarel.app.api.AppContext;
import com.gallarel.app.api.Page;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UsersQueryProcessor implements DataProcessor {

	public void UserQueryProcessor() {

	}

	@Override
	public void loadData(Object dataProvider) {

		loadData(dataProvider,null);
	}

	@Override
	public void loadData(Object dataProvider, String condition) {
		if (dataProvider != null && dataProvider instanceof QueryForm) {
			QueryForm qf = (QueryForm) dataProvider;
			// Copies the form's cached-query setting into the AppContext flag before loading.
			if (qf.isQueryCached()) {
				AppContext.setQueryCachedFlag(true);
			}
			loadDataForQueryForm(qf,condition);
		}
	}

	private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {
		List listData = null;

		// Example: pagination on, query-all off, start row 20 and 10 per page fetch rows 20
		// onward, at most 10.
		if ((qf.getPagination()) && (!qf.isQueryAll())) {
			Page page = queryUsersPage(qf);
			if (page != null) {
				listData = page.getDataList();
				// The total goes through its string form into an int; a value beyond int range
				// makes parseInt throw NumberFormatException.
				qf.setTotalCount(Integer.parseInt(String.valueOf(page.getTotalSize())));
			} else {
				// A null page, as returned after a query failure, means total 0 and an empty list.
				qf.setTotalCount(0);
			}
		} else {
			listData = queryUsers(qf);
			if (listData != null) {
				qf.setTotalCount(listData.size());
				// Query-all puts everything on page 1, with the page size equal to the row count.
				if (qf.isQueryAll()) {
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
		// The data is copied into a new ArrayList, so the form never receives null.
		ArrayList result = new ArrayList();
		result.addAll(listData);

		qf.setData(result);
	}

	private Page queryUsersPage(QueryForm qf) {
		StringBuffer hql = new StringBuffer();
		hql.append("from foundation.org.User ");

		String conditionValue = MFormContext.getParameter("conditionValue");
		String conditionType = MFormContext.getParameter("conditionType");
		// the property name is put into the query as is, so only plain identifiers are accepted
		if ((conditionValue != null) && (conditionValue.trim().length() > 0) && (conditionType != null)
				&& (conditionType.trim().length() > 0) && conditionType.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
			hql.append(" where ");
			hql.append(conditionType);
			hql.append(" like ");
			hql.append("'%");
			hql.append(conditionValue.replace("'", "''"));
			hql.append("%'");
		}
		try {
			int startRow = qf.getStartRowNumber();
			int rowCount = qf.getPerPageCount();
			DataService ds = (DataService) MFormContext.getService("DataService");

			return ds.queryPage(hql.toString(),null,	startRow, rowCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds the same filter as queryUsersPage but fetches every matching user without paging.
	 */
	private List queryUsers(QueryForm qf) {
		StringBuffer hql = new StringBuffer();
		hql.append("from foundation.org.User ");

		String conditionValue = MFormContext.getParameter("conditionValue");
		String conditionType = MFormContext.getParameter("conditionType");
		// the property name is put into the query as is, so only plain identifiers are accepted
		if ((conditionValue != null) && (conditionValue.trim().length() > 0) && (conditionType != null)
				&& (conditionType.trim().length() > 0) && conditionType.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
			hql.append(" where ");
			hql.append(conditionType);
			hql.append(" like ");
			hql.append("'%");
			hql.append(conditionValue.replace("'", "''"));
			hql.append("%'");
		}
		try {
			DataService ds = (DataService) MFormContext.getService("DataService");
			return ds.queryList(hql.toString(),null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Semicolons count as separators like commas: "u1;u2" becomes "u1,u2" and gives the query
	 * "where userId in('u1','u2')". A null or blank parameter returns an empty list.
	 */
	public List initListData(){
		List result = new ArrayList();
		String initUsersData = MFormContext.getParameter("initItemUserIds");
		if(initUsersData != null && initUsersData.contains(";")){
			initUsersData = initUsersData.replaceAll(";",",");
		}

		if(initUsersData != null && initUsersData.trim().length() > 0){
			String[] userIds = initUsersData.split(",");
			DataService ds = (DataService) MFormContext.getService("DataService");
			StringBuffer sql = new StringBuffer();
			sql.append("from foundation.org.User where userId in(");
			for(int i =0;i < userIds.length;i++){
				sql.append("'");
				sql.append(userIds[i].replace("'", "''"));
				sql.append("'");
				if(i != userIds.length -1){
					sql.append(",");
				}
			}
			sql.append(")");
			List usersList = ds.queryList(sql.toString(),null);
			// Null results are skipped; each user becomes a fresh entity object with only userName
			// and userId, in query order.
			for(Iterator it = usersList.iterator();it.hasNext();){
				DataObject userObj = (DataObject)it.next();
				if(userObj != null){
					DataObject user = DataObjectHelper.getDataObjectOfEntity("foundation.org.User");
					user.setString("userName",userObj.getString("userName"));
					user.setString("userId",userObj.getString("userId"));
					result.add(user);
				}
			}
			return result;
		}
		return result;
	}
}
