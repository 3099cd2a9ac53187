/*
 * Fills a QueryForm with news rows filtered by a plate id. loadData passes QueryForm providers to
 * loadDataForQueryForm. When pagination is on and query-all is off, it asks queryTemplatePage for
 * one page; otherwise it asks queryComments for every published row. It then sets the total count
 * and the data on the form. Both queries read the plate id from the parentId request parameter and
 * fall back to getFirstNewsPlateUuid. That method lists the plates the current user may see
 * through the clause built by generateCriteria2 and picks the one with the lowest order.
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

public class NewsQueryProcessor implements DataProcessor {
	
	public void NewsQueryProcessor() {
	}

	@Override
	public void loadData(Object dataProvider) {
		loadData(dataProvider, null);
	}

	
	/**
	 * Only a QueryForm provider is handled; null or any other provider type returns without
	 * touching anything.
	 */
	@Override
	public void loadData(Object dataProvider, String condition) {
		if (dataProvider != null) {
			if (dataProvider instanceof QueryForm) {
				QueryForm qf = (QueryForm) dataProvider;
				/**
				 * 分页查询是否使用缓存
				 */
				if (qf.isQueryCached()) {
					// The cache flag is set on the shared AppContext before the query runs, so the
					// data service can see it for this request.
					AppContext.setQueryCachedFlag(true);
				}		
				loadDataForQueryForm(qf, condition);
			}
		}
	}

	/**
	 * Always ends by giving the form a fresh ArrayList, which is empty when the query returned
	 * nothing, and by setting a total count on every path.
	 */
	private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {
		List listData = null;
		
		if (qf.getPagination() && !qf.isQueryAll()) {
			Page page = queryTemplatePage(qf);
			if (page != null) {
				listData = page.getDataList();
				// The page's total size is turned into text and parsed back to an int, so the
				// total must fit in an int or parseInt throws.
				qf.setTotalCount(Integer.parseInt(page.getTotalSize() + ""));
			} else {
				qf.setTotalCount(0);
			}
		} else {
			listData = queryComments(qf);
			
			if (listData != null) {
				qf.setTotalCount(listData.size());
				// In query-all mode the page size becomes the row count and the page is reset to
				// 1, so one page shows every row; for example, 37 rows give perPageCount 37 and
				// page 1.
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

		// The rows are copied into a new ArrayList, so the form never holds the list object
		// returned by the data service.
		ArrayList result = new ArrayList();
		result.addAll(listData);
		// 加入数据
		qf.setData(result);
	}

	// 分页查询新闻
	private Page queryTemplatePage(QueryForm qf) {
		StringBuffer hql = new StringBuffer();
		hql.append("from office.info.news.NewsQueryInfo");
		// An empty or whitespace-only parentId counts as missing, and the first plate the user may
		// see is used instead.
		String uuid = MFormContext.getParameter("parentId");
		if (uuid == null || uuid.trim().length() == 0) {
			uuid = getFirstNewsPlateUuid();
		}
		
		MFUser curUser = MFormContext.getUser();
		curUser.getUserId();
		curUser.getDepIds();
		curUser.getRoleIds();
		curUser.getPositions();
		CommonHelper.generateCriteria2(curUser);
		hql.append(" where ");

		if (uuid != null) {
			// Single quotes in the id are doubled before it is placed inside the quoted HQL
			// literal, so a value like a'b becomes a''b.
			hql.append(" o.C_MBIZ_ID='" + uuid.replace("'", "''") + "' ");
		}
		hql.append(" order by o.C_ORDER desc");
		Page resultObj = null;
		int startRow=0;
		int rowCount=0;
		
		try {
			// The start row and row count come from the form's current paging state, so the form
			// must already hold its page number and page size.
			startRow = qf.getStartRowNumber();
			rowCount = qf.getPerPageCount();
			DataService ds = (DataService) MFormContext.getService("DataService");
			resultObj = ds.queryPage(hql.toString(), null, startRow,
					rowCount);
			return resultObj;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is printed and rethrown unchecked, so callers of loadData get a
			// RuntimeException rather than an empty page.
			throw new RuntimeException(e);
		} 
	}

	// 查询全部已发布新闻
	private List queryComments(QueryForm qf) {
		StringBuffer hql = new StringBuffer();
		String uuid = MFormContext.getParameter("parentId");
		if (uuid == null || uuid.trim().length() == 0 ) {
			uuid = getFirstNewsPlateUuid();
		}
		MFUser curUser = MFormContext.getUser();
		curUser.getUserId();
		curUser.getDepIds();
		curUser.getRoleIds();
		curUser.getPositions();
		CommonHelper.generateCriteria2(curUser);
		hql.append("from office.info.news.NewsQueryInfo ");
		hql.append(" where o.C_STATUS=1 ");

		if (uuid != null) {
			hql.append(" and o.C_MBIZ_ID='" + uuid.replace("'", "''") + "' ");
		}
		hql.append(" order by o.C_ORDER desc");
		try {
			DataService ds = (DataService) MFormContext.getService("DataService");
			return ds.queryList(hql.toString(), null);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 生成文件查看范围的sql
	 * @param userId
	 * @param depIds
	 * @param roleIds
	 * @param positions
	 * @return
	 */
	public static String generateCriteria2(String userId, List depIds,List roleIds,List positions)throws MFFoundationException {
		List<String> totalRoleIds=new ArrayList<String>();
		totalRoleIds.addAll(roleIds);
	    StringBuffer sql=new StringBuffer();
		sql.append(" ( ( c_user_code ='"+userId+"'"+" AND c_type =1");
		sql.append(" ) ");
		StringBuffer groupCriteria=new StringBuffer();
		for(int i=0;i<depIds.size();i++){
			String depItemId=(String)depIds.get(i);
			if(groupCriteria.length()>0){
				groupCriteria.append(" OR ");
			}
			groupCriteria.append(" ( c_dept_code ='"+depItemId+"'"+" AND c_type =2");      //部门查询使用
			groupCriteria.append(" ) ");
		}
		
		StringBuffer titleCriteria=new StringBuffer();
		for(int i=0;i<totalRoleIds.size();i++){
			String roleItemId=totalRoleIds.get(i);
			if(titleCriteria.length()>0){
				titleCriteria.append(" OR ");
			}
			titleCriteria.append(" ( c_role_code ='"+roleItemId+"' AND c_type=3"); 	//角色范围查询使用
			titleCriteria.append(" ) ");
		}	
		StringBuffer positionCriteria=new StringBuffer();
		for(int i=0;i<positions.size();i++){
			MFRole mfRole=(MFRole)positions.get(i);
			if(positionCriteria.length()>0){
				positionCriteria.append(" OR ");
			}
			String depItemId=mfRole.getLimitDepId();
			String roleItemId=mfRole.getRoleId();
			positionCriteria.append(" ( c_dept_code ='"+depItemId+"' AND c_role_code='"+roleItemId+"' AND c_type =4 ");
			positionCriteria.append(" ) ");
		}	
		// Each group is appended only when it has at least one entry, so an empty list adds no
		// empty parentheses to the clause.
		if(depIds.size()>=1){
			sql.append(" OR ( ");
			sql.append(groupCriteria.toString());
			sql.append(" ) ");
		}

		if(totalRoleIds.size()>=1){
			sql.append(" OR ( ");
			sql.append(titleCriteria.toString());
			sql.append(" ) ");
		}					
		if(positionCriteria.length()>0){
			sql.append(" OR ( ");
			sql.append(positionCriteria.toString());
			sql.append(" ) ");
		}
		sql.append(" ) ");
		return sql.toString();
	}
	/**
	 * Takes the mBizId of each documentDetail row that the user's visibility clause matches, loads
	 * the newsTemplate rows with those uuids, and returns the uuid of the first one.
	 */
	private String getFirstNewsPlateUuid() {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		MFUser curUser = MFormContext.getUser();
		String userId = curUser.getUserId();
		List<String> depId = curUser.getDepIds();
		List<String> roleId = curUser.getRoleIds();
		List<String> position = curUser.getPositions();
		new StringBuffer();
		String auth = generateCriteria2(userId, depId, roleId, position);
		String authHql = "from office.archive.document.documentDetail where "
				+ auth;
		List<DataObject> dataList = dataService.queryList(authHql, null);
		List<DataObject> authDatas=null;
		if(dataList!=null&&dataList.size()>0){
			String idsStr=getIdsStr(dataList);
			
			if(idsStr!=null&&idsStr.length()>0){
				// The results are sorted by ascending cOrder, so the plate with the smallest order
				// value is the one returned.
				String allAuthHql = "from office.info.news.newsTemplate where uuid in "
						+ idsStr+" Order By cOrder asc";
				authDatas = dataService.queryList(allAuthHql, null);
				
			}
		}
		if(authDatas!=null&&authDatas.size()>0){
			DataObject data=authDatas.get(0);
			return data.getString("uuid");
		}else{
			// The literal "1" is returned whenever the user matches no visibility rows or no
			// matching template exists.
			return "1";
		}
	}
	/**
	 * Wraps each mBizId in quotes inside parentheses for an HQL in-list, for example ('a','b'). A
	 * comma is written after every element that does not equal the list's last element. Returns
	 * null for a null or empty list.
	 */
	private String getIdsStr(List<DataObject> dataList){
		if (dataList != null && dataList.size() > 0) {
			StringBuffer str = new StringBuffer();
			str.append("(");
			for (DataObject data : dataList) {
				String mBizId = data.getString("mBizId");
				str.append("'");
				str.append(mBizId);
				str.append("'");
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
