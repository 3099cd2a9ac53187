/*
 * Loads into a QueryForm the status-1 notice plates (noticeColumn rows) that have a documentDetail
 * entry matching the current user's criteria from CommonHelper, ordered by cOrder. loadData passes
 * the form to loadDataForQueryForm. That method picks a single page or the full list from the
 * form's pagination and query-all flags, then writes the rows and counts back. Both query methods
 * build the same query text; one calls queryPage and the other queryList.
 */
package com.gallarel.office.notice.dataprocessor;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 当前用户可见的通知版面数据查询
 */

public class NoticePlateProcessor implements DataProcessor {
	
	public void NoticePlateProcessor(){ 
		
	}
	
	public void loadData(Object dataProvider) {
		
		// Passes null as the extra condition, so the plates shown depend on the current user.
		this.loadData(dataProvider, null);
	}
	
	public void loadData(Object dataProvider, String condition) {
		
		// Any provider that is not a QueryForm is ignored without error.
		if ((dataProvider == null) || (!(dataProvider instanceof QueryForm))) {
			return;
		}
		
		QueryForm qf = (QueryForm) dataProvider;
		if (qf.isQueryCached()) {
			AppContext.setQueryCachedFlag(true);
		}	
		this.loadDataForQueryForm(qf, condition);
	}
	
	
	/**
	 * Load data for query form
	 * 
	 * @param qf
	 */
	private void loadDataForQueryForm(QueryForm qf,String otherQueryCondition) {
		
		// A paged form that is not query-all fetches one page and takes its total from the page.
		// Every other case fetches all rows and counts them; query-all also sets the page size to
		// that count and the page to 1. A null result becomes a count of 0 and empty data.
		List listData = null;
		//分页查询
		if (qf.getPagination()) {
			if (!qf.isQueryAll()) {
				Page page = queryTemplatePage(qf);
				if (page != null) {
					listData = page.getDataList();
					// The total is parsed from text, so a value above Integer.MAX_VALUE throws
					// NumberFormatException.
					qf.setTotalCount(Integer.parseInt((page.getTotalSize() + "")));
				}
				else {
					qf.setTotalCount(0);
				}
			}
			else {
				listData = queryComments(qf);
				if (listData != null) {
					qf.setTotalCount(listData.size());
					qf.setPerPageCount(listData.size());
					qf.setCurrentPageNumber(1);
				}
				else {
					qf.setTotalCount(0);
				}
			}
		}
		else {
			listData = queryComments(qf);
			if (listData != null) {
				qf.setTotalCount(listData.size());
				if (qf.isQueryAll()) {
					qf.setPerPageCount(listData.size());
					qf.setCurrentPageNumber(1);
				}
			}
			else {
				qf.setTotalCount(0);
			}
		}
		if (listData == null) {
			listData = new ArrayList();
		}
		
		List result = new ArrayList();
		result.addAll(listData);
		qf.setData(result);
	}
	
	
	private Page queryTemplatePage(QueryForm qf) {
		
		StringBuffer hql = new StringBuffer();
		
		MFUser curUser = MFormContext.getUser();
		String userId = curUser.getUserId();
		List depId = curUser.getDepIds();
		List roleId = curUser.getRoleIds();
		List position = curUser.getPositions();
		
		String sql = CommonHelper.generateCriteria2(curUser);
		
		hql.append("from office.info.notice.noticeColumn ");
		// The subquery keeps plates whose uuid has a documentDetail row matching the user, group,
		// role or position criteria. Ordering by cOrder makes page boundaries follow plate order.
		hql.append("where status=1 and uuid in (select mBizId from office.archive.document.documentDetail where " + sql + ") order by cOrder");

		try {
			int startRow = qf.getStartRowNumber();
			int rowCount = qf.getPerPageCount();
			DataService ds = (DataService) MFormContext.getService("DataService");
			return ds.queryPage(hql.toString(), null, startRow, rowCount);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Query comments by query form
	 * 
	 * @param qf
	 */
	private List queryComments(QueryForm qf) {
		
		StringBuffer hql = new StringBuffer();
		
		MFUser curUser = MFormContext.getUser();
		String userId = curUser.getUserId();
		List depId = curUser.getDepIds();
		List roleId = curUser.getRoleIds();
		List position = curUser.getPositions();
		
		String sql = CommonHelper.generateCriteria2(curUser);
		
		hql.append("from office.info.notice.noticeColumn ");
		hql.append("where status=1 and uuid in (select mBizId from office.archive.document.documentDetail where " + sql + ") order by cOrder");
		
		try {
			DataService ds = (DataService) MFormContext.getService("DataService");
			return ds.queryList(hql.toString(), null);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Builds an OR group of user (type 1), department (type 2), role (type 3) and position (type
	 * 4) clauses. The first three use properties userId, depId, roleId and type, while position
	 * clauses use c_dept_code, c_role_code and c_type. Example: userId "u1", depIds ["d1"], no
	 * roles or positions gives " ( ( userId ='u1' AND type =1 )  OR (  ( depId ='d1' AND type =2 )
	 * )  ) ". Lists must be non-null.
	 */
	public static String generateCriteria2(String userId,List depIds,List roleIds,List positions) 
			throws MFFoundationException
	{
		List totalRoleIds = new ArrayList();
		totalRoleIds.addAll(roleIds);
		StringBuffer sql = new StringBuffer();
		sql.append(" ( ( userId ='"+userId+"' AND type =1");
		sql.append(" ) ");
		StringBuffer groupCriteria = new StringBuffer();
		
		for(int i=0; i < depIds.size(); i++)
		{
			String depItemId = (String)depIds.get(i);
			if(groupCriteria.length() > 0){
				groupCriteria.append(" OR ");
			}
			groupCriteria.append(" ( depId ='"+depItemId+"' AND type =2");
			groupCriteria.append(" ) ");
			
		}
		StringBuffer titleCriteria = new StringBuffer(); 
		for (int i = 0; i < totalRoleIds.size(); i++) {
			String roleItemId = (String) totalRoleIds.get(i);
			if (titleCriteria.length() > 0) {
				titleCriteria.append(" OR ");
			}
			titleCriteria.append(" ( roleId ='" + roleItemId + "' AND type=3");
			titleCriteria.append(" ) ");
		}
	
		StringBuffer positionCriteria = new StringBuffer();
		for (int i = 0; i < positions.size(); i++) {
			MFRole mfRole = (MFRole) positions.get(i);
			if (positionCriteria.length() > 0) {
				positionCriteria.append(" OR ");
			}
			String depItemId = mfRole.getLimitDepId();
			String roleItemId = mfRole.getRoleId();
			positionCriteria.append(" ( c_dept_code ='" + depItemId + "' AND c_role_code='" + roleItemId + "' AND c_type =4 ");
			positionCriteria.append(" ) ");
		}
		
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
}
