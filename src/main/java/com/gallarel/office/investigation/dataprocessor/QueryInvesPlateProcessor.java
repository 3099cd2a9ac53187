/*
 * Lists the survey columns (plates) the current user may see and loads them into a QueryForm.
 * loadData accepts only QueryForm providers, sets the app-wide cached-query flag when the form is
 * cached, and picks a paged or a full query. Both queries select SurveryColumnBo rows whose uuid
 * appears as mBizId in an AuthorityBO row matching generateCriteria2, and sort them by cOrder
 * ascending. generateCriteria2 builds the same kind of user, organisation-chain, department, role
 * and position disjunction as the info processor, but uses the C_USER_ID, C_DEP_ID, C_ROLE_ID and
 * c_type column names. Failed queries leave the form with an empty list and a total of 0.
 */
package com.gallarel.office.investigation.dataprocessor;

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

public class QueryInvesPlateProcessor implements DataProcessor{
	public void QueryInvesPlateProcessor() {
	}

	/* (non-Javadoc)
	 * @see com.gallarel.form.model.component.data.DataProcessor#loadData(java.lang.Object)
	 */
	public void loadData(Object dataProvider) {
		loadData(dataProvider, null);
		
	}

	/* (non-Javadoc)
	 * @see com.gallarel.form.model.component.data.DataProcessor#loadData(java.lang.Object, java.lang.String)
	 */
	public void loadData(Object dataProvider, String condition) {
		// Null or non-QueryForm providers are ignored.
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

		// A paged query runs only when pagination is on and "query all" is off.
		if (qf.getPagination() && !qf.isQueryAll()) {
			Page page = queryTemplatePage(qf);
			// A null page means the query failed. The total becomes 0, and the null list is
			// replaced by an empty one further down.
			if (null != page) {
				listData = page.getDataList();
				// The total is converted to int through its string form, so a total above
				// Integer.MAX_VALUE would throw NumberFormatException.
				qf.setTotalCount(Integer.parseInt("" + page.getTotalSize()));
			} else {
				qf.setTotalCount(0);
			}
		} else {
			listData = queryComments(qf);
			if (null != listData) {
				qf.setTotalCount(listData.size());
				// "Query all" makes the whole result one page: 12 rows give a page size of 12 on
				// page 1.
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
		// The form always receives a freshly built ArrayList, even when the query returned
		// nothing.
		ArrayList result = new ArrayList();
		result.addAll(listData);
		qf.setData(result);

	}

	@SuppressWarnings("rawtypes")
	private Page queryTemplatePage(QueryForm qf) {

		StringBuffer hql = new StringBuffer();
		
		/* 从context中获取当前用户的id和所属部门或班组 */
		MFUser curUser = MFormContext.getUser();
		String sql=generateCriteria2(curUser);
		hql.append("from comprehensive.survery.surverymodule.SurveryColumnBo ");
		// No request parameter narrows this query, so every plate the permission subquery admits
		// is returned, in ascending cOrder.
		hql.append("where uuid in (select mBizId from comprehensive.officesupplies.suppliesmodule.AuthorityBO where " +sql + ") order by cOrder asc");
		try {
			int startRow = qf.getStartRowNumber();
			int rowCount = qf.getPerPageCount();

			DataService ds = (DataService) MFormContext.getService("DataService");

			Page resultObj = ds.queryPage(hql.toString(), null, startRow, rowCount);

			return resultObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	private List queryComments(QueryForm qf) {
		StringBuffer hql = new StringBuffer();
		/* 从context中获取当前用户的id和所属部门或班组 */
		MFUser curUser = MFormContext.getUser();
		String sql=generateCriteria2(curUser);
		hql.append("from comprehensive.survery.surverymodule.SurveryColumnBo ");
		// Same HQL as the paged query, but all matching rows are returned at once.
		hql.append(" where uuid in (select mBizId from comprehensive.officesupplies.suppliesmodule.AuthorityBO where " +sql + ") order by cOrder asc");
		try {


			DataService ds = (DataService) MFormContext.getService("DataService");

			return ds.queryList(hql.toString(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	// 按用户、部门、角色、岗位生成权限查询条件
	public static String generateCriteria2(MFUser curUser) throws MFFoundationException{

		String userId = curUser.getUserId();
		List<String> depIds = curUser.getTotalDepIds();
		List<String> roleIds = curUser.getTotalRoleIds();
		List positions = curUser.getPositions();
		String orgId = curUser.getOrgId();

		List totalRoleIds = new ArrayList();



		totalRoleIds.addAll(roleIds);

		StringBuffer sql=new StringBuffer();
		// The user's own grant (c_type 1) always opens the OR-chain, so the clause is never empty
		// even when the user has no departments, roles or positions.
		sql.append(" ( ( C_USER_ID ='"+userId+"' AND c_type =1");
		sql.append(" ) ");


		StringBuffer groupCriteria = new StringBuffer();
		for(int i=0; i<depIds.size(); i++){
			String depItemId = depIds.get(i);
			if(groupCriteria.length() > 0){
				groupCriteria.append(" OR ");
			}
			groupCriteria.append(" ( C_DEP_ID ='"+depItemId+"' AND c_type =2");
			groupCriteria.append(" ) ");
		}

		StringBuffer titleCriteria = new StringBuffer();
		for(int i=0; i<totalRoleIds.size(); i++){			
			String roleItemId = (String)totalRoleIds.get(i);
			if(titleCriteria.length() > 0) {
				titleCriteria.append(" OR ");
			}
			titleCriteria.append(" ( C_ROLE_ID ='"+roleItemId+"' AND c_type=3");
			titleCriteria.append(" ) ");
		}


		if(orgId!=null && orgId.trim().length()>0){
			StringBuffer orgCriteria = new StringBuffer();
			// Adds an OR term for the user's organisation and for each ancestor department. These
			// terms carry no c_type condition.
			sql.append(getAllParentOrgId(orgId,orgCriteria));
		}

		StringBuffer positionCriteria = new StringBuffer();
		for(int i=0; i<positions.size(); i++){
			MFRole mfRole = (MFRole) positions.get(i);
			if(positionCriteria.length() > 0){
				positionCriteria.append(" OR ");
			}

			String depItemId = mfRole.getLimitDepId();
			String roleItemId = mfRole.getRoleId();

			// A position grant needs both the limited department and the role to match, with
			// c_type 4.
			positionCriteria.append(" ( c_dep_id ='"+depItemId+"' AND c_role_id='"+roleItemId+"' AND c_type =4 ");
			positionCriteria.append(" ) ");
		}

		if(depIds.size() >= 1){

			// Unlike the info processor, each group of terms is wrapped in its own parentheses
			// before it is joined. Empty groups are skipped, so no OR is left dangling.
			sql.append(" OR ( ");
			sql.append(groupCriteria.toString());
			sql.append(" ) ");
		}

		if(totalRoleIds.size() >= 1){  

			sql.append(" OR ( ");
			sql.append(titleCriteria.toString());
			sql.append(" ) ");
		}

		if(positionCriteria.length() > 0) {    

			sql.append(" OR ( ");
			sql.append(positionCriteria.toString());
			sql.append(" ) ");
		}
		sql.append(" ) ");
		return sql.toString();
	}
	// 递归追加本部门及各级上级部门的条件
	private static String getAllParentOrgId(String orgId,StringBuffer criteria){
		// Finds the department by sequenceId. A missing department ends the walk without adding a
		// term.
		String hql = "from foundation.org.Department where sequenceId='"+orgId+"'";
		DataService dataService=(DataService)MFormContext.getService("DataService");
		DataObject department =(DataObject)dataService.queryObject(hql, null);
		if(department !=null){
			criteria.append(" OR (c_dep_id='"+orgId+"') ");
			String parentId=department.getString("parentId");
			// The walk stops at a null parent or at the root id "org". Each step appends " OR
			// (c_dep_id='<id>') ", so A under B under "org" yields terms for A and then B.
			if(parentId != null && !parentId.equals("org") ) {
				getAllParentOrgId(parentId, criteria);
			}
		}
			return criteria.toString();
	}
}
