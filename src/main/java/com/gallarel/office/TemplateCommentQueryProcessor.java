/*
 * Feeds a QueryForm with DocTemplateBO records through the platform DataService, acting as a
 * DataProcessor. loadData accepts only QueryForm providers, sets the app query-cache flag when the
 * form asks for it, and hands off to loadDataForQueryForm. That method picks either a paged query
 * over all templates or a filtered list built from the uuid and parentId request parameters, then
 * sets the form's counts and data. generateCriteria2 is a static helper that builds an OR'd
 * permission clause from a user id, departments, roles and positions.
 */
package com.gallarel.office;

import com.gallarel.api.identity.MFRole;
import com.gallarel.app.api.AppContext;
import com.gallarel.app.api.Page;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;

import java.util.ArrayList;
import java.util.List;

public class TemplateCommentQueryProcessor implements DataProcessor{
	public void TemplateCommentQueryProcessor(){
	
	}
	@Override
	public void loadData(Object dataProvider) {
		// Same as the two-argument form with no extra condition.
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
		// Paging applies only when pagination is on and query-all is off. Otherwise the whole
		// filtered list is loaded and counted here.
		if(qf.getPagination() && (!qf.isQueryAll())){
			Page page = queryTemplatePage(qf);
			listData = page.getDataList();
			// Going through the string form works whatever numeric type getTotalSize returns, but
			// a total above Integer.MAX_VALUE makes parseInt throw.
			qf.setTotalCount(Integer.parseInt(page.getTotalSize() + ""));
		}else{
			listData = queryComments(qf);
			if(listData != null){
				qf.setTotalCount(listData.size());
				if(qf.isQueryAll()){
					// With query-all, the page size becomes the list size and the form is set to
					// page 1, so every row shows on one page.
					qf.setPerPageCount(listData.size());
					qf.setCurrentPageNumber(1);
				}
			}else{
				qf.setTotalCount(0);
			}
		}
		if(listData == null)
			listData = new ArrayList(); 
		// The form always receives a new ArrayList, which is empty when the query returned null.
		ArrayList result = new ArrayList();
		result.addAll(listData);
		qf.setData(result);
	}
	
	private Page queryTemplatePage(QueryForm qf) {

		StringBuffer hql = new StringBuffer();

		// The paged path has no where clause: it pages through every DocTemplateBO row from the
		// form's start row, using its per-page count.
		hql.append("from office.document.common.DocTemplateBO");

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
			// Failures are printed and rethrown unchecked, so callers of loadData see the
			// exception.
			throw new RuntimeException(e);
		}
	}

	private List queryComments(QueryForm qf) {

		StringBuffer hql = new StringBuffer();
		String uuid = MFormContext.getParameter("uuid");
		String parentId = MFormContext.getParameter("parentId");
		// escape quotes of request values before embedding them in the query
		if(uuid != null) uuid = uuid.replace("'", "''");
		if(parentId != null) parentId = parentId.replace("'", "''");
		hql.append("from office.document.common.DocTemplateBO ");
		// Returns only templates with templateStatus 1 whose parentId and mBizId both match the
		// escaped parameters, ordered by cOrder.
		hql.append("where templateStatus=1 and parentId='"+parentId+"' and mBizId='"+uuid+"' order by cOrder");
		try {

			DataService ds = (DataService) MFormContext
					.getService("DataService");
			List resultObj = ds.queryList(hql.toString(), null);

			return resultObj;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds ( user clause OR (departments) OR (roles) OR (department-role pairs) OR (positions)
	 * ), adding each group only when its input is non-empty. None of the lists may be null.
	 * Example: user u1, depId [d1], roleId [r1] and no positions give userId ='u1' type 1, depId
	 * ='d1' type 2, roleId ='r1' type 3, and (depId='d1') AND (roleId='r1') type 4, all joined
	 * with OR.
	 */
	public static String generateCriteria2(String userId, List depId, List roleId, List position) throws MFFoundationException {
		
		List totalRoleIds = new ArrayList();
		totalRoleIds.addAll(roleId);
		
		StringBuffer sql = new StringBuffer();
		sql.append(" ( ( userId ='"+userId+"' AND type =1");
		sql.append(" ) ");

		//group criteria
		StringBuffer groupCriteria = new StringBuffer();
		for ( int i = 0; i < depId.size(); ++i)
		{
			
			if(groupCriteria.length() > 0)
				groupCriteria.append(" OR ");
			groupCriteria.append(" ( depId ='"+depId.get(i) +"' AND type =2");
			groupCriteria.append(" ) ");
		}

		//title criteria
		StringBuffer titleCriteria = new StringBuffer();
		for ( int  i = 0; i < totalRoleIds.size(); ++i)
		{
			
			if(titleCriteria.length() > 0)
				titleCriteria.append(" OR ");
			titleCriteria.append(" ( roleId ='"+totalRoleIds.get(i)+"' AND type=3");
			titleCriteria.append(" ) ");
		}
	    //join criteria
		StringBuffer jointCriteria = new StringBuffer();
		// The joint group matches any listed department together with any listed role under type
		// 4, so it exists only when both lists are non-empty.
		if ((depId.size() >= 1) && (roleId.size() >= 1))
		{

			StringBuffer depIdsStr = new StringBuffer();
			for (int i = 0; i < depId.size(); i++)
			{

				if(i > 0){
					depIdsStr.append(" OR ");
					}
				depIdsStr.append(" depId='"+depId.get(i)+"'");

			}
			StringBuffer roleIdsStr = new StringBuffer();
			for (int i = 0; i < roleId.size(); i++)
			{

				if(i > 0){
					roleIdsStr.append(" OR ");
					}
				roleIdsStr.append(" roleId='"+roleId.get(i)+"'");
			}
			jointCriteria.append(" ( (");
			jointCriteria.append(depIdsStr);
			jointCriteria.append(" ) AND ( ");
			jointCriteria.append(roleIdsStr);
			jointCriteria.append(" ) AND type =4");
	        jointCriteria.append(" ) ");

		}
		
		
		//position criteria
		StringBuffer positionCriteria = new StringBuffer();
		for ( int  i = 0; i < position.size(); ++i)
		{
			
			if(positionCriteria.length() > 0)
				positionCriteria.append(" OR ");
			// Each position element must be an MFRole. Its limit department and role form one type
			// 4 pair.
			MFRole mfRole = (MFRole) position.get(i);
			positionCriteria.append(" ( depId ='"+mfRole.getLimitDepId()+"' AND roleId='"+mfRole.getRoleId()+"' AND type =4 ");
			positionCriteria.append(" ) ");
		}
		if (depId.size() >= 1)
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
		if (jointCriteria.length() > 0)
		{
		 sql.append(" OR ( ");
		 sql.append(jointCriteria.toString());
		 sql.append(" ) ");
		}
		if (positionCriteria.length() > 0)
		{

		 sql.append(" OR ( ");
		 sql.append(positionCriteria.toString());
		 sql.append(" ) ");
		}
		// Closes the outer parenthesis opened with the user clause, so the whole result can be
		// ANDed into a larger query.
		sql.append(" ) ");
		
		return sql.toString();
	}
}
