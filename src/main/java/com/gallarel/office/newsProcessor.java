/*
 * Feeds a QueryForm with the news template records the current user may see, acting as a
 * DataProcessor backed by the platform DataService. loadData forwards QueryForm providers to
 * loadDataForQueryForm, which either pages through or fully lists the same filtered query and then
 * sets the form's counts and data. Both query methods build the visibility filter with
 * CommonHelper.generateCriteria2 for the current user. Both also turn any failure into a null
 * result, which the caller treats as zero rows. The static generateCriteria2 here builds a similar
 * clause from explicit ids using c_-prefixed column names.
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

import java.util.ArrayList;
import java.util.List;

public class newsProcessor implements DataProcessor{
	public void newsProcessor(){
	
	}
	@Override
	public void loadData(Object dataProvider) {
		loadData(dataProvider, null);
	}

	@Override
	public void loadData(Object dataProvider, String otherQueryCondition) {
		if(dataProvider!=null && dataProvider instanceof QueryForm){
			QueryForm qf = (QueryForm) dataProvider;
			if(qf.isQueryCached()){
				AppContext.setQueryCachedFlag(true);
			}
			loadDataForQueryForm(qf, otherQueryCondition);
		}
	}
	
	private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {
		List listData = null;
		if(qf.getPagination() && (!qf.isQueryAll())){
			Page page = queryTemplatePage(qf);
			// A null page means the query failed, so the total becomes 0 and the form gets an
			// empty list.
			if(page != null){
				listData = page.getDataList();
				qf.setTotalCount(Integer.parseInt(page.getTotalSize() + ""));
			}else{
				qf.setTotalCount(0);
			}
		}else{
			listData = queryComments(qf);
			if(listData != null){
				qf.setTotalCount(listData.size());
				// Query-all puts every row on page 1 by making the page size equal the row count.
				if(qf.isQueryAll()){
					qf.setPerPageCount(listData.size());
					qf.setCurrentPageNumber(1);
				}
			}else{
				qf.setTotalCount(0);
			}
		}
		if(listData == null)
			listData = new ArrayList(); 
		// The form always receives a new list, which is empty when no rows came back.
		ArrayList result = new ArrayList();
		result.addAll(listData);
		qf.setData(result);
	}
	
	private Page queryTemplatePage(QueryForm qf) {

		StringBuffer hql = new StringBuffer();
		MFUser curUser = MFormContext.getUser();
		curUser.getUserId();
		curUser.getDepIds();
		curUser.getRoleIds();
		curUser.getPositions();
		// The clause is rebuilt on every call from the logged-in user, so the results depend on
		// who is asking.
		String sql = CommonHelper.generateCriteria2(curUser);
		// A news template is kept when its status is 1 and its uuid appears as mBizId in a
		// documentDetail row matching the user clause. Rows come back in ascending cOrder.
		hql.append("from office.info.news.newsTemplate ");
		hql.append("where status=1 and " +
				"uuid in (select mBizId from office.archive.document.documentDetail where "+sql+") order by cOrder asc");

		try {
			int startRow = qf.getStartRowNumber();
			int rowCount = qf.getPerPageCount();
			DataService ds = (DataService) MFormContext
					.getService("DataService");

			Page resultObj = ds.queryPage(hql.toString(), null, startRow,
					rowCount);
			return resultObj;
		} catch (Exception e) {
			e.printStackTrace();
			// Returning null instead of throwing lets the form show an empty result when the query
			// fails.
			return null;
		}
	}

	private List queryComments(QueryForm qf) {

		StringBuffer hql = new StringBuffer();
		MFUser curUser = MFormContext.getUser();
		curUser.getUserId();
		curUser.getDepIds();
		curUser.getRoleIds();
		curUser.getPositions();
		// Same HQL as the paged path, but fetched whole with queryList.
		String sql = CommonHelper.generateCriteria2(curUser);
		hql.append("from office.info.news.newsTemplate ");
		hql.append("where status=1 and " +
				"uuid in (select mBizId from office.archive.document.documentDetail where "+sql+") order by cOrder asc");

		try {

			DataService ds = (DataService) MFormContext
					.getService("DataService");
			List resultObj = ds.queryList(hql.toString(), null);

			return resultObj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Unlike TemplateCommentQueryProcessor.generateCriteria2, there is no cross department-role
	 * group here: type 4 comes only from positions. Department and role entries are cast to String
	 * and position entries to MFRole, so other element types throw ClassCastException. Example:
	 * user u1 with department d1 and nothing else gives ( ( c_user_code ='u1' AND c_type =1 ) OR (
	 * ( c_dept_code ='d1' AND c_type =2 ) ) ).
	 */
	public static String generateCriteria2(String userId, List depIds, List roleIds, List positions) throws MFFoundationException {

		List totalRoleIds = new ArrayList();
		totalRoleIds.addAll(roleIds);

		StringBuffer sql = new StringBuffer();
		sql.append(" ( ( c_user_code ='"+userId+"' AND c_type =1");
		sql.append(" ) ");

		//group criteria
		StringBuffer groupCriteria = new StringBuffer();
		for ( int i = 0; i < depIds.size(); ++i)
		{
			String str = (String)depIds.get(i);
			if(groupCriteria.length() > 0)
				groupCriteria.append(" OR ");
			groupCriteria.append(" ( c_dept_code ='"+str +"' AND c_type =2");
			groupCriteria.append(" ) ");
		}

		//title criteria
		StringBuffer titleCriteria = new StringBuffer();
		for ( int  i = 0; i < totalRoleIds.size(); ++i)
		{
			String str = (String)totalRoleIds.get(i);
			if(titleCriteria.length() > 0)
				titleCriteria.append(" OR ");
			titleCriteria.append(" ( c_role_code ='"+str+"' AND c_type=3");
			titleCriteria.append(" ) ");
		}

		StringBuffer positionCriteria = new StringBuffer();
		for ( int  i = 0; i < positions.size(); ++i)
		{
			MFRole mfRole = (MFRole)positions.get(i);
			if(positionCriteria.length() > 0)
				positionCriteria.append(" OR ");
			String dep_code = mfRole.getLimitDepId();
			String role_code = mfRole.getRoleId();
			positionCriteria.append(" ( c_dept_code ='"+dep_code+"' AND c_role_code='"+role_code+"' AND c_type =4 ");
			positionCriteria.append(" ) ");
		}
		// Each group is appended only if its input produced entries, so an empty list never adds
		// an empty OR ( ) term.
		if (depIds.size() >= 1)
		{

			sql.append(" OR ( ");
			sql.append(groupCriteria.toString());
			sql.append(" ) ");
		}
		if (totalRoleIds.size() >= 1)
		{

			sql.append(" OR ( ");
			sql.append(titleCriteria.toString());
			sql.append(" ) ");
		}
		if (positionCriteria.length() > 0)
		{

			sql.append(" OR ( ");
			sql.append(positionCriteria.toString());
			sql.append(" ) ");
		}
		sql.append(" ) ");

		return sql.toString();
	}

}
