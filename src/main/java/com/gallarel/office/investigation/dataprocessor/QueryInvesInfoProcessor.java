/*
 * Loads survey records into a QueryForm, limited to the survey plates the current user holds a
 * grant for. loadData accepts only a QueryForm and raises the app-wide query-cached flag when the
 * form asks for it. It then fetches either one page through DataService.queryPage or the whole
 * list through queryList. Both queries share the permission subquery built by generateCriteria2
 * from the user, department-chain, group, role and position grants. On the paged path, records
 * that are past their end time or have isOverInves set to 1 are shown with status 3, and a failed
 * query leaves an empty list with a total of 0.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QueryInvesInfoProcessor implements DataProcessor {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.gallarel.form.model.component.data.DataProcessor#loadData(java.lang.Object
	 * )
	 */
	public void loadData(Object dataProvider) {
		loadData(dataProvider, null);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.gallarel.form.model.component.data.DataProcessor#loadData(java.lang.
	 * Object, java.lang.String)
	 */
	public void loadData(Object dataProvider, String condition) {
		// The instanceof test is false for null, so any provider that is not a QueryForm is
		// ignored and the form data is left untouched.
		if (dataProvider != null && dataProvider instanceof QueryForm) {
			QueryForm qf = (QueryForm) dataProvider;
			if (qf.isQueryCached()) {
				AppContext.setQueryCachedFlag(true);
			}
			loadDataForQueryForm(qf, condition);
		}

	}

	private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {

		List<DataObject> listData = null;

		// Paging applies only when the form paginates and "query all" is off; every other
		// combination loads the full list in one call.
		if (qf.getPagination() && !qf.isQueryAll()) {
			Page page = queryTemplatePage(qf);
			listData =   page == null ? new ArrayList<DataObject>() : page.getDataList();
			DataService ds = (DataService) MFormContext.getService("DataService");
			// Formatting and re-parsing the current time drops the milliseconds, so 12:00:00.750
			// becomes 12:00:00.000 before it is compared with each end time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			Date nowTime = null;
			try {
				String now = sdf.format(new Date()); 
				nowTime = sdf.parse(now); 
			} catch (ParseException e) {
				e.printStackTrace(); 
			}  
			
			for(DataObject dataObject:listData){
				int status=dataObject.getInt("status");
				int isOverInves=dataObject.getInt("isOverInves"); 
				Date endTime = dataObject.getDate("endTime");
				// Records with no end time, or with status 0, keep their stored status.
				if(null != endTime && status != 0){
					// A record counts as ended when its isOverInves flag is 1 or the
					// second-truncated current time is later than its endTime; an end time equal
					// to now does not yet count.
					if(isOverInves == 1 || nowTime.compareTo(endTime) > 0){
						// The object is detached through DataService first, and only then is
						// status overwritten with 3 in the list handed to the form.
						ds.detach(dataObject);
						
						dataObject.set("status", 3);//结束
					}
				}
			} 
			qf.setData(listData);
			// The page total is turned into an int by way of its string form, so a total beyond
			// Integer.MAX_VALUE would throw NumberFormatException.
			qf.setTotalCount(page == null ? 0 : Integer.parseInt("" + page.getTotalSize()));
		} else {
			// This path reads the request parameter mBizId, while the paged path reads
			// invesPlateId.
			listData =  queryComments(qf);
			if (null != listData) {
				qf.setTotalCount(listData.size());
				// For "query all", the page size is set to the row count and the page to 1, so 37
				// rows show as a single page of 37.
				if (qf.isQueryAll()) {
					// 全部查询
					qf.setPerPageCount(listData.size());
					qf.setCurrentPageNumber(1);
				}

			} else {
				qf.setTotalCount(0);
			}
		}
		// A null list can only come from a failed full query; it becomes an empty list so the form
		// never receives null.
		if (listData == null) {
			listData = new ArrayList<DataObject>();
		}
		// The rows are copied into a fresh ArrayList, which replaces the data set on the paged
		// path.
		ArrayList result = new ArrayList();
		result.addAll(listData);
		qf.setData(result);

	}

	@SuppressWarnings("rawtypes")
	private Page queryTemplatePage(QueryForm qf) {

		StringBuffer hql = new StringBuffer();
		/* 从context中获取当前用户的id和所属部门或班组 */
		MFUser curUser = MFormContext.getUser();
		curUser.getUserId();
		curUser.getTotalDepIds();
		curUser.getRoleIds();
		curUser.getPositions();
		// The invesPlateId parameter narrows the result to one plate. Its single quotes are
		// doubled before it is embedded, and a blank value falls back to plate id '1'.
		String mBizId = MFormContext.getParameter("invesPlateId");
		String sql=generateCriteria2(curUser);
		hql.append("from comprehensive.survery.surverymodule.SurveryInfoBo ");
		// Keeps only survey records whose plate id appears as mBizId in an AuthorityBO row that
		// matches the user's permission criteria.
		hql.append("where invesPlateId in (select mBizId from comprehensive.officesupplies.suppliesmodule.AuthorityBO where " +sql + ")");
		if(mBizId != null &&  mBizId.trim().length() > 0) {
			hql.append(" and invesPlateId='" + mBizId.replace("'", "''") + "'");
		} else {
			hql.append(" and invesPlateId='1'");
		}
		hql.append(" order by cOrder desc");
		try {
			int startRow = qf.getStartRowNumber();
			int rowCount = qf.getPerPageCount();

			DataService ds = (DataService) MFormContext.getService("DataService");

			Page resultObj = ds.queryPage(hql.toString(), null, startRow, rowCount);
			resultObj.getDataList();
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
		curUser.getUserId();
		curUser.getDepIds();
		curUser.getRoleIds();
		curUser.getPositions();
		String mBizId = MFormContext.getParameter("mBizId");
		String sql=generateCriteria2(curUser);
		hql.append("from comprehensive.survery.surverymodule.SurveryInfoBo ");
		hql.append("where invesPlateId in (select mBizId from comprehensive.officesupplies.suppliesmodule.AuthorityBO where " +sql + ")");
		if(mBizId != null &&  mBizId.trim().length() > 0) {
			hql.append(" and invesPlateId='" + mBizId.replace("'", "''") + "'");
		} else {
			// A blank mBizId adds a condition that is always false, so the list comes back empty
			// rather than unfiltered.
			hql.append(" and 1=2");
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
	// 递归追加本部门及各级上级部门的条件
	private static String getAllParentOrgId(String orgId,StringBuffer criteria){
		// Looks up the department whose sequenceId equals orgId. When none is found, nothing is
		// appended and the recursion stops.
		String hql = "from foundation.org.Department where sequenceId='"+orgId+"'";
		DataService dataService=(DataService)MFormContext.getService("DataService");
		DataObject department =(DataObject)dataService.queryObject(hql, null);
		if(department !=null){
			criteria.append(" OR (depId='"+orgId+"') ");
			String parentId=department.getString("parentId");
			// The recursion climbs one parent per call until the parent id is null or "org". For A
			// with parent B, whose parent is "org", it appends " OR (depId='A') " and then " OR
			// (depId='B') ".
			if(parentId != null && !parentId.equals("org") ) {
				getAllParentOrgId(parentId, criteria);
			}
		}
			return criteria.toString();
	}
	// 按用户、部门、角色、岗位生成权限查询条件
	public static String generateCriteria2(MFUser curUser) throws MFFoundationException{

		String userId = curUser.getUserId();
		List<String> depId = curUser.getTotalDepIds();
		List<String> roleId = curUser.getTotalRoleIds();
		List position = curUser.getPositions();

		List totalRoleIds = new ArrayList();
		String orgId = curUser.getOrgId();

		totalRoleIds.addAll(roleId);

		StringBuffer sql=new StringBuffer();
		// The result is one parenthesised OR-chain that always starts with the user's own type-1
		// grant. It then adds the organisation chain, type-2 department grants, type-3 role grants
		// and type-4 position grants, in that order.
		sql.append(" ( ( userId ='"+userId+"' AND type =1");
		sql.append(" ) ");


		StringBuffer groupCriteria = new StringBuffer();
		for(int i=0; i<depId.size(); i++){
			String depid = depId.get(i);
			if(groupCriteria.length() > 0){
				groupCriteria.append(" OR ");
			}
			groupCriteria.append(" ( depId ='"+depid+"' AND type =2");
			groupCriteria.append(" ) ");
		}

		StringBuffer titleCriteria = new StringBuffer();
		for(int i=0; i<totalRoleIds.size(); i++){			
			String roleId1 = (String)totalRoleIds.get(i);
			if(titleCriteria.length() > 0) {
				titleCriteria.append(" OR ");
			}
			titleCriteria.append(" ( roleId ='"+roleId1+"' AND type=3");
			titleCriteria.append(" ) ");
		}


		if(orgId!=null && orgId.trim().length()>0){
			StringBuffer orgCriteria = new StringBuffer();
			// The organisation chain has no type condition, and each of its terms starts with OR,
			// so it is appended directly after the user clause.
			sql.append(getAllParentOrgId(orgId,orgCriteria));
		}

		StringBuffer positionCriteria = new StringBuffer();
		for(int i=0; i<position.size(); i++){
			MFRole postion1 = (MFRole) position.get(i);
			if(positionCriteria.length() > 0){
				positionCriteria.append(" OR ");
			}
			// A position matches only when both its limited department and its role equal the
			// grant's, with type 4.
			positionCriteria.append(" ( depId ='"+postion1.getLimitDepId()+"' AND roleId='"+postion1.getRoleId()+"' AND type =4 ");
			positionCriteria.append(" ) ");
		}

		// Each group is added with a leading OR only when it is non-empty, so no OR is ever left
		// dangling. A user u1 with departments d1 and d2 and nothing else gives " ( ( userId ='u1'
		// AND type =1 )  OR  ( depId ='d1' AND type =2 )  OR  ( depId ='d2' AND type =2 )  ) ".
		if(depId.size() >= 1){
			sql.append(" OR ");
			sql.append(groupCriteria.toString());
		}

		if(totalRoleIds.size() >= 1){  
			sql.append(" OR ");
			sql.append(titleCriteria.toString());
		}

		if(positionCriteria.length() > 0) {    
			sql.append(" OR ");
			sql.append(positionCriteria.toString());
		}
		sql.append(" ) ");
		return sql.toString();
	}
}
