/*
 * Fills a QueryForm with active notice columns (status=1) that the current user may see. A column
 * qualifies when its uuid appears as mBizId in a documentDetail row matching the user's id,
 * departments, roles or department-role positions, using the type codes 1 to 4 that
 * Dispatch2NoticeService writes. loadData hands the form to loadDataForQueryForm, which runs
 * either a paged query or a full list query, then sets the total count and data. Both queries
 * share the condition built by generateCriteria2, and query errors are logged and yield an empty
 * result.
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

import java.util.ArrayList;
import java.util.List;

public class DocQueryProcessor implements DataProcessor {

	public void DocQueryProcessor() {

	}

	public void loadData(Object dataProvider) {
		loadData(dataProvider, null);
	}

	public void loadData(Object dataProvider, String condition) {
		// Providers that are not a QueryForm are ignored; a cached form also sets AppContext's
		// query-cached flag before loading.
		if (dataProvider != null && dataProvider instanceof QueryForm) {
			QueryForm qf = (QueryForm) dataProvider;
			if (qf.isQueryCached())
				AppContext.setQueryCachedFlag(true);

			loadDataForQueryForm(qf, condition);
		}
	}

	private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {
		List listData = null;
		// 分页查询
		if (qf.getPagination() == true && !qf.isQueryAll()) {
			// Paging applies only when pagination is on and query-all is off; a null page from a
			// failed query leaves count 0 and an empty list.
			Page page = queryTemplatePage(qf);
			if (page != null) {
				listData = page.getDataList();
				qf.setTotalCount(Integer.parseInt(page.getTotalSize() + ""));
			} else {
				qf.setTotalCount(0);
			}

		} else {
			// 不分页查询
			listData = queryComments(qf);

			if (listData != null) {
				// get the totalCount
				qf.setTotalCount(listData.size());

				// if query all, set perPageCount = totalCount
				if (qf.isQueryAll()) {
					qf.setPerPageCount(listData.size());
					qf.setCurrentPageNumber(1);
				}
			} else {
				// Set the queryForm for default
				qf.setTotalCount(0);
			}
		}
		if (listData == null) {
			listData = new ArrayList();
		}
		// 装入结果
		ArrayList result = new ArrayList();
		// The rows are copied into a new list, so the form receives an empty list rather than null
		// when nothing was found.
		result.addAll(listData);
		qf.setData(result);
	}

	private Page queryTemplatePage(QueryForm qf) {
		StringBuffer hql = new StringBuffer();
		MFUser curUser = MFormContext.getUser();
		String sql = generateCriteria2(curUser.getUserId(), curUser.getDepIds(), curUser.getRoleIds(), curUser.getPositions());
		hql.append("from office.info.notice.noticeColumn ");
		hql.append("where status=1 and uuid in (select mBizId from office.archive.document.documentDetail where "+sql+") order by cOrder");
		// 执行查询
		try {
			// Start row and page size come straight from the form's current paging state.
			int startRow = qf.getStartRowNumber();
			int rowCount = qf.getPerPageCount();
			DataService ds = (DataService) MFormContext.getService("DataService");
			return ds.queryPage(hql.toString(), null, startRow, rowCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private List queryComments(QueryForm qf) {
		StringBuffer hql = new StringBuffer();
		MFUser curUser = MFormContext.getUser();
		String userId = curUser.getUserId();
		List<String> depId = curUser.getDepIds();
		List<String> roleId = curUser.getRoleIds();
		List<String> position = curUser.getPositions();
		String sql = generateCriteria2(userId,depId,roleId,position);
		hql.append("from office.info.notice.noticeColumn ");
		hql.append("where status=1 and uuid in (select mBizId from office.archive.document.documentDetail where "+sql+") order by cOrder");
		// 执行查询
		try {
			DataService ds = (DataService) MFormContext.getService("DataService");
			return ds.queryList(hql.toString(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds an OR of the user clause (type 1) with one clause per department (type 2), per role
	 * (type 3) and per position as depId plus roleId (type 4), leaving out empty groups. E.g. user
	 * u1 with department d1 and no roles or positions gives ( ( userId ='u1' AND type =1 ) OR ( (
	 * depId ='d1' AND type =2 ) ) ). All three lists must be non-null, and position entries must
	 * be MFRole objects.
	 */
	public static String generateCriteria2(String userId,List depId,List roleId,List position) throws MFFoundationException {
		List totalRoleIds = new ArrayList();
		totalRoleIds.addAll(roleId);
		StringBuffer sql = new StringBuffer();
		sql.append(" ( ( userId ='").append(userId).append("' AND type =1");
		sql.append(" ) ");
		StringBuffer groupCriteria = new StringBuffer();
		for (int i = 0; i < depId.size(); i++) {
			if (groupCriteria.length() > 0) {
				groupCriteria.append(" OR ");
			}
			groupCriteria.append(" ( depId ='").append(depId.get(i)).append("' AND type =2");
			groupCriteria.append(" ) ");
		}
		StringBuffer titleCriteria = new StringBuffer();
		for (int i = 0; i < totalRoleIds.size(); i++) {
			if (titleCriteria.length() > 0) {
				titleCriteria.append(" OR ");
			}
			titleCriteria.append(" ( roleId ='").append(totalRoleIds.get(i)).append("' AND type=3");
			titleCriteria.append(" ) ");
		}
		StringBuffer positionCriteria = new StringBuffer();
		for (int i = 0; i < position.size(); i++) {
			if (positionCriteria.length() > 0) {
				positionCriteria.append(" OR ");
			}
			MFRole mfRole = (MFRole) position.get(i);
			positionCriteria.append(" ( depId ='").append(mfRole.getLimitDepId()).append("' AND roleId='").append(mfRole.getRoleId()).append("' AND type =4 ");
			positionCriteria.append(" ) ");
		}
		if (depId.size() >= 1) {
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

}
