/*
 * Fills a QueryForm with published news whose C_MBIZ_ID falls within a set of plates chosen from
 * request parameters. loadData(Object) builds that set with getCondition from isDep, depId, mBizId
 * and typeId, then hands it to loadData(Object, String), which acts only on a QueryForm.
 * loadDataForQueryForm then runs either a paged query (queryTemplatePage) or a full list query
 * (queryComments) and stores the total count and the rows on the form. The condition is placed
 * inside an IN (...) clause, so it must be either a subquery that returns uuids or a quoted
 * literal. The static generateCriteria2 builds OR-joined permission criteria, which
 * getFirstNewsPlateUuid uses to pick the first permitted news template.
 */
package com.gallarel.office;

import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.app.api.AppContext;
import com.gallarel.app.api.Page;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;
import com.gallarel.office.common.CommonHelper;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the news of the plates (templates) selected by the request parameters
 * into a QueryForm.
 */
public class AllNewsInPlateProcessor implements DataProcessor {

	public void loadData(Object dataProvider) {
		// Any isDep value other than exactly "true", including null, selects a non-department
		// branch in getCondition.
		String isDep = MFormContext.getParameter("isDep");
		String condition = getCondition(isDep);
		loadData(dataProvider, condition);
	}

	public void loadData(Object dataProvider, String condition) {

		// Null and non-QueryForm providers are ignored without changing any state; for a cached
		// query, the app-wide cached flag is set before loading.
		if (dataProvider != null && dataProvider instanceof QueryForm) {
			QueryForm qf = (QueryForm) dataProvider;
			if (qf.isQueryCached()) {
				AppContext.setQueryCachedFlag(true);
			}
			loadDataForQueryForm(qf, condition);
		}
	}

	/**
	 * Escapes single quotes so that a value can be placed inside a quoted
	 * query literal.
	 */
	private static String escapeQuote(String value) {
		// Null is returned as null, not as an empty string; for example, O'Neil becomes O''Neil.
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	private String getCondition(String isDep) {
		// Chooses the text placed in C_MBIZ_ID in (...): with isDep=true, a subquery over
		// department plates limited by the depId parameter; otherwise, a non-blank mBizId used as
		// a single quoted literal; otherwise, a subquery over shared plates (non-department
		// plates, or department plates also flagged as co-plates).
		MFUser user = MFormContext.getUser();
		List<String> depIds = user.getTotalDepIds();
		String typeId = MFormContext.getParameter("typeId");
		String mBizId = MFormContext.getParameter("mBizId");
		String hql = "";
		if (isDep != null && "true".equals(isDep)) {
			String str = getCurFirstDepAndChildrenDepIds(depIds);
			// A blank department clause gives an empty condition at once, and the typeId filter is
			// skipped.
			if (str == null || str.trim().length() == 0) {
				return "";
			}
			hql = "select distinct c_uuid from mo_news_template where c_is_dep_plate=1 and "
					+ str;
		} else if (mBizId != null && mBizId.trim().length() > 0) {
			// Example: mBizId=ab'c gives 'ab''c', so the outer clause reads C_MBIZ_ID in
			// ('ab''c').
			hql = "'" + escapeQuote(mBizId) + "'";
		} else {
			hql = "select distinct c_uuid from mo_news_template where (c_is_dep_plate=0 or (c_is_dep_plate=1 and C_IS_CO_PLATE=1))";
		}
		// typeId narrows only a subquery; it is ignored when mBizId is set, because appending to a
		// quoted literal would not form a valid list. Example: typeId=T1 with mBizId blank appends
		// and c_uuid= 'T1' to the subquery.
		if (typeId != null && typeId.trim().length() > 0
				&& (mBizId == null || mBizId.trim().length() <= 0)) {
			hql += " and c_uuid= '" + escapeQuote(typeId) + "' ";
		}
		StringBuffer s = new StringBuffer();
		return hql;
	}

	/**
	 * 根据请求参数depId生成部门版面的查询条件
	 */
	private String getCurFirstDepAndChildrenDepIds(List<String> depIds) {
		// The depIds argument is not read; depId=D1 yields the clause c_dep_id='D1' inside two
		// pairs of parentheses, and a null depId is appended by StringBuffer as the text null.
		String depId = MFormContext.getParameter("depId");
		StringBuffer str = new StringBuffer();
		str.append(" ( ");
		str.append(" c_dep_id='");
		str.append(escapeQuote(depId));
		str.append("' ");
		str.append(" ) ");
		return " (" + str.toString() + " )";
	}

	private String getCurFirstDepAndChildrenDepIds2(List<String> depIds) {
		// Walks up from each department with getCurDepFirstDepId; each non-blank chunk ends in a
		// comma, which is stripped, and a separating comma is added unless the chunk equals the
		// list's last element. Example: chunks 'A','B', and 'C', give ('A','B','C'). A null or
		// empty list gives "", and all-blank chunks give "()".
		List<String> allDepIds = new ArrayList<String>();
		if (depIds != null && depIds.size() > 0) {
			for (String depId : depIds) {
				String tempStr = getCurDepFirstDepId(depId);
				allDepIds.add(tempStr);
			}
		}
		StringBuffer str = new StringBuffer();
		if (allDepIds != null && allDepIds.size() > 0) {
			str.append("(");
			for (String allDepId : allDepIds) {
				if (allDepId == null || allDepId.trim().length() == 0) {
					continue;
				}
				String lastChar = allDepId.substring(allDepId.length() - 1);
				if (",".equals(lastChar)) {
					String trimmedDepId = allDepId.substring(0, allDepId.length() - 1);
					str.append(trimmedDepId);
					if (!allDepId.equals(allDepIds
							.get(allDepIds.size() - 1))) {
						str.append(",");
					}
				}
			}
			str.append(")");
			return str.toString();
		} else {
			return "";
		}
	}

	/**
	 * 从当前部门开始逐级向上，收集部门类型为2的部门的sequenceId，
	 * 每个ID带引号并以逗号结尾
	 */
	private String getCurDepFirstDepId(String depId) {
		// A null or blank id gives "" without any query.
		if (depId == null || depId.trim().length() <= 0) {
			return "";
		}
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		String hql = "from foundation.org.Department where sequenceId='"
				+ depId + "'";
		DataObject department = (DataObject) dataService
				.queryObject(hql, null);
		StringBuffer str = new StringBuffer();
		String lastSequenceId = null;
		if (department != null) {
			String depType = department.getString("depType");
			// Appends 'id', for each department of depType "2", then loads its parent by parentId;
			// the first ancestor of any other type ends the walk. Example: D3 (type 2) to D2 (type
			// 2) to D1 (type 1) gives 'D3','D2',; a start department of another type gives "".
			while("2".equals(depType)){
				String parentId = department.getString("parentId");
				lastSequenceId = department.getString("sequenceId");
				str.append("'");
				str.append(lastSequenceId);
				str.append("'");
				str.append(",");
				
				hql = "from foundation.org.Department where sequenceId='"
					+ parentId + "'";
				department = (DataObject) dataService
						.queryObject(hql, null);
				depType = department.getString("depType");
			}
			return str.toString();
		} else {
			return "";
		}
	}

	private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {
		List listData = null;
		// Paging is used only when the form paginates and is not set to show all; otherwise every
		// matching row is loaded.
		if (qf.getPagination() && !qf.isQueryAll()) {
			Page page = queryTemplatePage(qf, otherQueryCondition);
			if (page != null) {
				listData = page.getDataList();
				// The total size goes through string concatenation before being parsed, so any
				// numeric type becomes an int.
				qf.setTotalCount(Integer.parseInt(""
						+ page.getTotalSize()));
			} else {
				// A failed paged query (null page) leaves a count of 0 and, below, an empty list.
				qf.setTotalCount(0);
			}
		} else {
			listData = queryComments(qf, otherQueryCondition);
			if (listData != null) {
				qf.setTotalCount(listData.size());

				// If the current QueryForm is allowed to show all data, we
				// should reset
				// its perPageCount and currentPageNumber to show all data in
				// the same page
				if (qf.isQueryAll()) {
					// In show-all mode, the page size becomes the row count and the page becomes
					// 1, so every row appears on one page.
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

		// Fill data into the result list
		ArrayList result = new ArrayList();
		// The form receives a new list rather than the one returned by the data service.
		result.addAll(listData);

		qf.setData(result);
	}

	/**
	 * Queries one page of published news of the given plates, filtered by the
	 * query fields of the request. Returns null if the query fails.
	 */
	private Page queryTemplatePage(QueryForm qf, String otherQueryCondition) {
		// Excludes rows with c_is_file_position 1 and keeps those with C_STATUS=1; each non-blank
		// QueryField001–003 adds a LIKE on the news name, publisher or publishing department, with
		// quotes doubled. Rows are ordered by focus ascending, then newest audit date. Any
		// exception is printed and gives a null page.
		StringBuffer hql = new StringBuffer();
		hql.append("from office.info.news.NewsQueryInfo");
		String mBizId = MFormContext.getParameter("mBizId");
		String newsName = MFormContext.getParameter("QueryField001");
		String pubName = MFormContext.getParameter("QueryField002");
		String pubDepName = MFormContext.getParameter("QueryField003");
		MFUser curUser = MFormContext.getUser();
		String userId = curUser.getUserId();
		List deptIdList = curUser.getTotalDepIds();
		List roleIdList = curUser.getTotalRoleIds();
		List positionList = curUser.getPositions();

		CommonHelper.generateCriteria2(curUser);

		hql.append(" where  ");
		hql.append(" o.c_is_file_position<>1 and C_STATUS=1 ");
		if (newsName != null && newsName.trim().length() > 0) {
			hql.append(" and o.c_name like '%" + escapeQuote(newsName) + "%' ");
		}
		if (pubName != null && pubName.trim().length() > 0) {
			hql.append(" and o.c_pub_name like '%" + escapeQuote(pubName) + "%' ");
		}
		if (pubDepName != null && pubDepName.trim().length() > 0) {
			hql.append(" and o.C_PUB_DEP_NAME like '%" + escapeQuote(pubDepName) + "%' ");
		}
		// The condition is inserted as-is, so it must already be a subquery or a quoted list as
		// built by getCondition.
		hql.append(" and o.C_MBIZ_ID in (" + otherQueryCondition + ") ");
		hql.append(" Order By o.c_focus asc,o.C_AUDIT_DATE desc ");

		try {
			// do query stuff
			int startRow = qf.getStartRowNumber();
			// The start row and page size both come from the form's current paging state.
			int rowCount = qf.getPerPageCount();
			DataService ds = (DataService) MFormContext
					.getService("DataService");

			Page resultObj = ds.queryPage(hql.toString(), null,
					startRow, rowCount);
			return resultObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private List queryComments(QueryForm qf, String otherQueryCondition) {
		// Uses the same WHERE clause as queryTemplatePage, but returns every matching row ordered
		// by C_ORDER descending; any exception is printed and gives null.
		StringBuffer hql = new StringBuffer();
		hql.append("from office.info.news.NewsQueryInfo");
		String mBizId = MFormContext.getParameter("mBizId");
		String newsName = MFormContext.getParameter("QueryField001");
		String pubName = MFormContext.getParameter("QueryField002");
		String pubDepName = MFormContext.getParameter("QueryField003");
		MFUser curUser = MFormContext.getUser();
		String userId = curUser.getUserId();
		List deptIdList = curUser.getDepIds();
		List roleIdList = curUser.getRoleIds();
		List positionList = curUser.getPositions();

		CommonHelper.generateCriteria2(curUser);

		hql.append(" where  ");
		hql.append(" o.c_is_file_position<>1 and C_STATUS=1 ");
		if (newsName != null && newsName.trim().length() > 0) {
			hql.append(" and o.c_name like '%" + escapeQuote(newsName) + "%' ");
		}
		if (pubName != null && pubName.trim().length() > 0) {
			hql.append(" and o.c_pub_name like '%" + escapeQuote(pubName) + "%' ");
		}
		if (pubDepName != null && pubDepName.trim().length() > 0) {
			hql.append(" and o.C_PUB_DEP_NAME like '%" + escapeQuote(pubDepName) + "%' ");
		}
		hql.append(" and o.C_MBIZ_ID in (" + otherQueryCondition + ") ");
		hql.append(" order by o.C_ORDER desc");

		try {
			// do query stuff
			DataService ds = (DataService) MFormContext
					.getService("DataService");

			return ds.queryList(hql.toString(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void NewsQueryProcessor() {

	}

	/**
	 * Builds the permission criteria for a user, his departments, roles and
	 * positions.
	 * 
	 * @param userId
	 *            String
	 * @param depIds
	 *            List
	 * @param principalRoleIds
	 *            List
	 * @param positions
	 *            List
	 * @return String
	 */
	public static String generateCriteria2(String userId, List depIds,
			List principalRoleIds, List positions) throws MFFoundationException {
		// Produces ( user clause OR ( department clauses ) OR ( role clauses ) OR ( position
		// clauses ) ), with c_type 1 to 4 marking user, department, role and position grants.
		// Example: U1, [D1], no roles or positions gives ( ( c_user_code ='U1' AND c_type =1 ) OR
		// ( ( c_dept_code ='D1' AND c_type =2 ) ) ). All three lists must be non-null, since their
		// sizes are read directly.
		List roleIds = principalRoleIds;
		List totalRoleIds = new ArrayList();
		// The roles are copied into a new list, so principalRoleIds itself is never modified.
		totalRoleIds.addAll(roleIds);

		StringBuffer sql = new StringBuffer();
		sql.append(" ( ( c_user_code ='").append(userId).append(
				"' AND c_type =1");
		sql.append(" ) ");

		/**
		 * Create part of criteria for the user's departments. The criteria
		 * will be like ( c_dept_code ='dept001' AND c_type =2 ) OR
		 * ( c_dept_code ='dept002' AND c_type =2 )
		 */
		StringBuffer groupCriteria = new StringBuffer();
		for (int i = 0; i < depIds.size(); i++) {
			String depItemId = (String) depIds.get(i);
			if (groupCriteria.length() > 0) {
				groupCriteria.append(" OR ");
			}
			groupCriteria.append(" ( c_dept_code ='").append(depItemId)
					.append("' AND c_type =2");
			groupCriteria.append(" ) ");
		}

		/**
		 * Create part of criteria for the user's roles. The criteria will be
		 * like ( c_role_code ='role001' AND c_type=3 ) OR
		 * ( c_role_code ='role002' AND c_type=3 )
		 */
		StringBuffer titleCriteria = new StringBuffer();
		for (int i = 0; i < totalRoleIds.size(); i++) {
			String roleItemId = (String) totalRoleIds.get(i);
			if (titleCriteria.length() > 0) {
				titleCriteria.append(" OR ");
			}
			titleCriteria.append(" ( c_role_code ='").append(roleItemId)
					.append("' AND c_type=3");
			titleCriteria.append(" ) ");

		}

		/**
		 * Create part of criteria for positions. The criteria will be like C_DEPT_CODE='dept001'
		 * AND C_ROLE_CODE='role001'
		 */
		StringBuffer positionCriteria = new StringBuffer();
		for (int i = 0; i < positions.size(); i++) {
			// Each position must be an MFRole; its limit department and its role together form one
			// c_type 4 clause.
			MFRole mfRole = (MFRole) positions.get(i);
			if (positionCriteria.length() > 0) {
				positionCriteria.append(" OR ");
			}
			String depItemId = mfRole.getLimitDepId();
			String roleItemId = mfRole.getRoleId();
			positionCriteria.append(" ( c_dept_code ='").append(depItemId)
					.append("' AND c_role_code='").append(roleItemId).append(
							"' AND c_type =4 ");
			positionCriteria.append(" ) ");
		}

		// An empty list drops its whole OR group, so an empty group never produces "OR ( )".
		if (depIds.size() >= 1) {
			sql.append(" OR ( ");
			sql.append(groupCriteria.toString());
			sql.append(" ) ");
		}

		if (totalRoleIds.size() >= 1) {
			sql.append(" OR ( ");
			sql.append(titleCriteria.toString());
			sql.append(" ) ");
		}
		if (positionCriteria.length() > 0) {
			sql.append(" OR ( ");
			sql.append(positionCriteria.toString());
			sql.append(" ) ");
		}

		sql.append(" ) ");
		return sql.toString();
	}

	private String getFirstNewsPlateUuid() {
		// Finds documentDetail grants matching generateCriteria2 for the current user, collects
		// their mBizId values, and loads the news templates with those uuids ordered by cOrder. It
		// returns the first template's uuid, or "1" when no grant or template is found.
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		MFUser curUser = MFormContext.getUser();
		String userId = curUser.getUserId();
		List depId = curUser.getDepIds();
		List roleId = curUser.getRoleIds();
		List position = curUser.getPositions();
		StringBuffer sql0 = new StringBuffer();
		String auth = generateCriteria2(userId, depId, roleId, position);

		String authHql = "from office.archive.document.documentDetail where "
				+ auth;
		List<DataObject> dataList = dataService.queryList(authHql, null);
		List<DataObject> authDatas = null;
		if (dataList != null && dataList.size() > 0) {
			String str = getIdsStr(dataList);
			if (str != null && str.length() > 0) {

				String allAuthHql = "from office.info.news.newsTemplate where uuid in "
						+ str + " Order By cOrder asc";
				authDatas = dataService.queryList(allAuthHql, null);
			}
		}

		if (authDatas != null && authDatas.size() > 0) {
			DataObject data = authDatas.get(0);
			return data.getString("uuid");
		}
		return "1";
	}

	private String getIdsStr(List<DataObject> dataList) {
		// Builds ('a','b') from each row's mBizId; a null or empty list gives null.
		if (dataList != null && dataList.size() > 0) {
			StringBuffer str = new StringBuffer();
			str.append("(");
			for (DataObject data : dataList) {
				String mBizId = data.getString("mBizId");
				str.append("'");
				str.append(mBizId);
				str.append("'");
				// Any row equal to the last row gets no trailing comma.
				if (!data.equals(dataList.get(dataList.size() - 1))) {
					str.append(",");
				}
			}
			str.append(")");
			return str.toString();
		} else {
			return null;
		}
	}
}
