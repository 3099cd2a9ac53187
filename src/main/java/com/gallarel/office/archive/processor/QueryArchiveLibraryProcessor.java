/*
 * Lists the active, top-level, non-system ArciveType records that the current user holds grants
 * for, and loads them into a QueryForm. loadDataForQueryForm picks a paged query
 * (queryAuthArchTypeByPage) or an unpaged one (queryAllAuthArchTypes) based on the form's
 * pagination and query-all flags. Both queries restrict ids using getAuthCondition. That method
 * collects the mBizId values of documentDetail rows matching the user id or any of the user's role
 * or department ids, and returns them as a quoted, parenthesized list. generateCriteria2 is a
 * separate static helper that builds an OR condition by grant type (1 to 4).
 */
package com.gallarel.office.archive.processor;

import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.app.api.AppContext;
import com.gallarel.app.api.Page;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

public class QueryArchiveLibraryProcessor  implements DataProcessor{
	
	public void loadData(Object dataProvider) {
		
		this.loadData(dataProvider, null);
	}

	public void loadData(Object dataProvider, String condition) {

		if (dataProvider != null && dataProvider instanceof QueryForm) {

			QueryForm qf = (QueryForm)dataProvider;

			if (qf.isQueryCached()) {

				AppContext.setQueryCachedFlag(true);
			}

			this.loadDataForQueryForm(qf, condition);
		}
	}

	private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {

		List listData = null;

		// In paged mode the total comes from the Page; it is parsed from its string form, so a
		// value above Integer.MAX_VALUE throws NumberFormatException.
		if (qf.getPagination() && !qf.isQueryAll()) {
			Page page = queryAuthArchTypeByPage(qf);
			// A null Page, which is returned when the query fails, leaves listData null and the
			// total count unset.
			if(page!=null){
				listData=page.getDataList();
				qf.setTotalCount(Integer.parseInt(page.getTotalSize()+""));
			}
		}
		else {
			listData = queryAllAuthArchTypes(qf);
			if (listData != null) {
				qf.setTotalCount(listData.size());
				// Query-all shows every row on page 1 with a page size equal to the row count.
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
	private Page queryAuthArchTypeByPage(QueryForm qf) {


		StringBuffer hql = new StringBuffer();
		hql.append("from office.archive.document.ArciveType");
		hql.append(" where status=1 and parent = 'root' ");
		hql.append(" and isSystemDef = 0 ");

		String authCondition = getAuthCondition();
		// An empty grant list becomes "1=0", so a user with no grants gets no rows instead of an
		// "in" clause with no list.
		hql.append(authCondition.length() > 0 ? " and id in " + authCondition : " and 1=0 ");

		hql.append(" order by cOrder asc");
		try {

			String sql = hql.toString();

			final String nSql = sql;
			// The offset and page size are taken from the form's current paging state.
			final int startRow = qf.getStartRowNumber();
			final int rowCount = qf.getPerPageCount();
			DataService ds = (DataService) MFormContext.getService("DataService");

			Page resultObj = ds.queryPage(nSql, null, startRow, rowCount);

			return resultObj;
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
	private List queryAllAuthArchTypes(QueryForm qf) {

		StringBuffer hql = new StringBuffer();

		hql.append("from office.archive.document.ArciveType ");

		hql.append("where status=1 " + "and parent = 'root' ");
		
		String authCondition = getAuthCondition();
		// The same grant filter as the paged query, placed before isSystemDef; the order of the
		// AND clauses does not change the result.
		hql.append(authCondition.length() > 0 ? " and id in " + authCondition : " and 1=0 ");
		
		hql.append(" and isSystemDef = 0 ");

		hql.append(" order by cOrder asc");

		try {

			DataService ds = (DataService) MFormContext.getService("DataService");
			List resultObj = ds.queryList(hql.toString(), null);

			return resultObj;

		} catch (Exception e) {

			e.printStackTrace();

			return null;
		}

	}
	/**
	 * 找出用户拥有权限的主业务id队列
	 * @return String
	 */
	public  String getAuthCondition() {
		MFUser user = MFormContext.getUser();
		String userId = user.getUserId();
		List<String> roleIds = user.getTotalRoleIds();
		List<String> depIds = user.getTotalDepIds();
		// The base condition matches grants to the user id, and role and department clauses are
		// ORed on; e.g. user u1 with roles r1 and r2 and no departments gives "where userId = 'u1'
		// or roleId in ('r1','r2')".
		String hql = "from office.archive.document.documentDetail where userId = '"+userId+"'";
		StringBuffer roleIdStr = new StringBuffer();
		StringBuffer depIdStr = new StringBuffer();
		if(roleIds!=null && roleIds.size()>0){
			roleIdStr.append("(");
			for(String roleId : roleIds){
				roleIdStr.append("'");
				roleIdStr.append(roleId);
				roleIdStr.append("'");
				// The comma is skipped only when the current id equals the list's last element.
				if(!roleId.equals(roleIds.get(roleIds.size()-1))){
					roleIdStr.append(",");
				}
			}
			roleIdStr.append(")");
			hql =hql+" or roleId in "+roleIdStr.toString();
		}
		if(depIds!=null && depIds.size()>0){
			depIdStr.append("(");
			for(String depId : depIds){
				depIdStr.append("'");
				depIdStr.append(depId);
				depIdStr.append("'");
				if(!depId.equals(depIds.get(depIds.size()-1))){
					depIdStr.append(",");
				}
			}
			depIdStr.append(")");
			hql =hql+" or depId in "+depIdStr.toString();
		}
		DataService dataService = (DataService) MFormContext.getService("DataService");
		List<DataObject> authList = dataService.queryList(hql, null);
		StringBuffer str = new StringBuffer();
		// The result looks like "('b1','b2')"; when there are no grants it is an empty string,
		// which the callers replace with 1=0.
		if(authList!=null && authList.size()>0){
			str.append("(");
			for(DataObject authObj : authList){
				str.append("'");
				str.append(authObj.getString("mBizId"));
				str.append("'");			
				if(!authObj.equals(authList.get(authList.size()-1))){
					str.append(",");
				}
			}
			str.append(")");
		}
		return str.toString();
	}
	
	/**
	 * 根据用户所属部门队列、角色队列、岗位队列拼装成查询权限时的SQL条件（个人、部门、角色、岗位）
	 * @param userId
	 * @param depId
	 * @param roleId
	 * @param position
	 */
	public static String generateCriteria2(String userId,List depId,List roleId, List position) throws MFFoundationException{
		// depId, roleId and position must all be non-null, since addAll and size() dereference
		// them.
		List totalRoleIds = new ArrayList(); 
		totalRoleIds.addAll(roleId);
		
		StringBuffer sql = new StringBuffer();
		
		// 处理 匹配  个人权限
		sql.append(" ( ( userId ='"+userId+"' AND type =1");
		sql.append(" ) ");
		
		// 处理 匹配 部门权限
		StringBuffer groupCriteria = new StringBuffer();
		// Each department becomes its own type 2 clause, and the clauses are joined by OR.
		for (int i = 0; i < depId.size(); i++) {
			if (groupCriteria.length() > 0)
				groupCriteria.append(" OR ");
			groupCriteria.append(" ( depId ='"+depId.get(i)+"' AND type =2");
			groupCriteria.append(" ) ");
		}		
		
		// 处理 匹配 角色权限(不包分支)
		StringBuffer titleCriteria = new StringBuffer();
		for (int i = 0; i < totalRoleIds.size(); i++) {
			if (titleCriteria.length() > 0)
				titleCriteria.append(" OR ");
			titleCriteria.append(" ( roleId ='"+totalRoleIds.get(i)+"' AND type=3");
			titleCriteria.append(" ) ");
		}
		
		// 处理 匹配 岗位级授权，任意岗位匹配
		StringBuffer positionCriteria = new StringBuffer();
		for (int i = 0; i < position.size(); i++) {
			if (positionCriteria.length() > 0)
				positionCriteria.append(" OR ");
			// Each position element must be an MFRole, or the cast throws ClassCastException; each
			// one yields a type 4 clause that requires both its limit department and its role id.
			MFRole mfRole = (MFRole) position.get(i);
			positionCriteria.append(" ( depId ='"+mfRole.getLimitDepId()+"' AND roleId='"+mfRole.getRoleId()+"' AND type =4 ");
			positionCriteria.append(" ) ");
		}
		
		// A group is added only when it has entries; e.g. user u1 with department d1 and no roles
		// or positions yields the personal clause OR the single department clause.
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
		
		// 匹配岗位队列
		if (positionCriteria.length() > 0) {
			sql.append(" OR ( ");
			sql.append(positionCriteria.toString());
			sql.append(" ) ");
		}
		
		// The closing parenthesis makes the whole OR chain a single parenthesized group.
		sql.append(" ) ");
		
		return sql.toString();
	}
}
