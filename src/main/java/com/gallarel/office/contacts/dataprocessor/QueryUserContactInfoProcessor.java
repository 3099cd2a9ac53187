/*
 * Fills a contacts query form with person records for the requested department scope and search
 * text. loadData acts only on a QueryForm. It then picks one of two queries. queryTemplatePage
 * runs a paged query when pagination is on and query-all is off. Otherwise queryComments loads the
 * full list. After either query it sets the total count and the form's data. Both query methods
 * build HQL from the request parameters sequenceId, hasSubCatalog, condKey and condName. They
 * widen the scope through getSubCatalogDep when sub-departments are wanted, and rewrite each
 * record's depName as a slash-joined path through getDepName. A failed query is printed and ends
 * as an empty list with a count of zero.
 */
package com.gallarel.office.contacts.dataprocessor;

import com.gallarel.app.api.AppContext;
import com.gallarel.app.api.Page;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

/**
 *@类名	: 查询所有人员数据处理器
 *@功能描述	: 该类是人员查询页面数据处理器，调用loadData方法，更新查询页面内的数据。
 **/
public class QueryUserContactInfoProcessor implements DataProcessor {

	@SuppressWarnings("unchecked")
	@Override
	public void loadData(Object dataProvider) {
		// Delegates with no extra condition, so the one-argument form behaves like the
		// two-argument form called with null.
		loadData(dataProvider, null);
	}

	/* (non-Javadoc)
	 * @see com.gallarel.form.model.component.data.DataProcessor#loadData(java.lang.Object, java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void loadData(Object dataProvider, String condition) {
		// A null provider, or one that is not a QueryForm, leaves everything untouched.
		if(dataProvider==null){
			return;
		}
		if(dataProvider instanceof QueryForm){
			QueryForm qf = (QueryForm) dataProvider;
			// Only ever sets the shared AppContext cache flag to true; nothing in this class
			// clears it.
			if(qf.isQueryCached()){
				AppContext.setQueryCachedFlag(true);
			}
			loadDataForQueryForm(qf, condition);
		}
	}

	@SuppressWarnings("unchecked")
	private void loadDataForQueryForm(QueryForm qf,String otherQueryCondition){
		List listData = null;
		// Paged branch, taken only when the form paginates and is not asked for everything; here
		// the total comes from the page, not from the size of the returned list.
		if(qf.getPagination()&&!qf.isQueryAll()){
			//处理查询条件
			Page page = queryTemplatePage(qf);
			if(page!=null){
				listData = page.getDataList();
				// Going through a string turns the page's total, whatever numeric type it has,
				// into an int.
				qf.setTotalCount(Integer.parseInt(page.getTotalSize()+""));
			}else{
				qf.setTotalCount(0);
			}
		}else{
			listData = queryComments(qf);
			if(listData!=null){
				qf.setTotalCount(listData.size());
				// Query-all shows every row on one page, e.g. 37 rows gives 37 per page and page
				// number 1.
				if(qf.isQueryAll()){
					qf.setPerPageCount(listData.size());
					qf.setCurrentPageNumber(1);
				}
			}else{
				qf.setTotalCount(0);
			}
		}
		// A failed query leaves the form with an empty list instead of null.
		if(listData==null){
			listData = new ArrayList();
		}
		// The form receives a new ArrayList holding the rows.
		ArrayList result = new ArrayList();
		result.addAll(listData);
		qf.setData(result);
		
	}

	@SuppressWarnings({ "unchecked"})
	private Page queryTemplatePage(QueryForm qf) {
		StringBuffer hql = new StringBuffer();
		// Scope rule: a non-blank sequenceId other than root limits rows to that department, or to
		// it and all its descendants when hasSubCatalog is exactly true.
		String hasSubCatalog = MFormContext.getParameter("hasSubCatalog");
		String sequenceId = MFormContext.getParameter("sequenceId");
		String condName = MFormContext.getParameter("condName");
		String condKey = MFormContext.getParameter("condKey");
		hql.append("from comprehensive.contactsmodule.QueryUserInfo ");
		//处理范围查询
		if(sequenceId!=null&&sequenceId.trim().length()>0&&!"root".equals(sequenceId)){
			//查子部门人员
			if(hasSubCatalog!=null&&"true".equals(hasSubCatalog)){
				StringBuffer str = new StringBuffer();
				//获取符合条件的部门sequence id
				getSubCatalogDep(str,sequenceId);
				// getSubCatalogDep leaves a trailing comma, e.g. 'A','B','C', so the text from the
				// last comma on is cut to form the IN list.
				String condition = str.toString().substring(0, str.toString().lastIndexOf(","));
				if(str!=null&&str.toString().length()>0){
					hql.append(" where o.SEQUENCE_ID in ("+condition+") AND o.IS_DELETED=0 ORDER BY o.USER_INDEX");
				}
			}else{//查本部门人员
				hql.append(" where o.SEQUENCE_ID='"+escapeHql(sequenceId)+"' AND o.IS_DELETED=0 ORDER BY o.USER_INDEX");
			}
		}
		// The search filter needs both condKey and condName non-blank, and condName must not be
		// the literal text undefined.
		if(condKey!=null&&condKey.trim().length()>0&&condName!=null&&condName.trim().length()>0&&!"undefined".equals(condName)){
			String colName = getColName(condKey);
			if(hql.toString().contains("where")){
				String filter = " and o."+colName+" like '%"+escapeHql(condName)+"%'";
				// When a where clause already exists, the filter is spliced in before ORDER BY so
				// it stays inside the condition, e.g. where o.SEQUENCE_ID='A' and o.USER_NAME like
				// '%x%' ORDER BY o.USER_INDEX.
				int orderIdx = hql.lastIndexOf(" ORDER BY o.USER_INDEX");
				if(orderIdx>=0){
					hql.insert(orderIdx, filter);
				}else{
					hql.append(filter);
				}
			}else{
				hql.append(" where o."+colName+" like '%"+escapeHql(condName)+"%'");
			}
		}
		try {
			// The paging window comes from the form's current start row and page size.
			int startRow = qf.getStartRowNumber();
			int rowCount = qf.getPerPageCount();
			DataService ds =  (DataService) MFormContext.getService("DataService");
			Page resultObj = ds.queryPage(hql.toString(), null, startRow, rowCount);
			if(resultObj!=null){
				//返回经过处理的
				List<DataObject> newResultList = new ArrayList<DataObject>();
				List<DataObject> resultList = resultObj.getDataList();
				if(resultList!=null&&resultList.size() > 0 ){
					// Each record's depName becomes its full department path; records whose
					// parentId is root keep their own name.
					for(DataObject result : resultList){
						String parentId = result.getString("parentId");
						String curDepName = result.getString("depName");
						StringBuffer nameStr = new StringBuffer();
						nameStr.append(curDepName);
						getDepName(parentId,nameStr);
						if(!"root".equals(parentId)){
							result.set("depName", nameStr.toString());
						}
						newResultList.add(result);
					}
				}
				// Replaces the page's list contents with the processed records, which are the same
				// objects updated in place.
				List<DataObject> dataList = resultObj.getDataList();
				if(dataList!=null&&dataList.size()>0){
					resultObj.getDataList().clear();
					resultObj.getDataList().addAll(newResultList);
				}
			}
			return resultObj;
		} catch (Exception e) {
			// Any failure yields null, which the caller turns into a total count of zero.
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Maps search keys 1 to 4 onto columns; any other key searches USER_NAME.
	 */
	private String getColName(String condKey) {
		if("1".equals(condKey)){
			return "USER_NAME";
		}else if("2".equals(condKey)){
			return "EMAIL";
		}else if("3".equals(condKey)){
			return "MOBILE_NUMBER";
		}else if("4".equals(condKey)){
			return "OFFICE_NUMBER";
		}
		return "USER_NAME";
	}

	// 转义HQL字符串常量中的单引号
	private static String escapeHql(String value) {
		// Doubling each quote keeps a value such as a'b a single literal, a''b, inside the quoted
		// HQL.
		return value.replace("'", "''");
	}

	/**
	 * Builds the path by loading each ancestor and prepending its name until parentId is blank or
	 * root. For example, Sales with parent P1, where P1 is East and its parent is root, becomes
	 * East/Sales. The buffer is cleared first and refilled at each level, so it holds the full
	 * path on return.
	 */
	private void getDepName(String parentId,StringBuffer nameStr){
		String tempName = nameStr.toString();
		nameStr.delete(0, nameStr.length());
		DataService ds =  (DataService) MFormContext.getService("DataService");
		if(parentId!=null&&parentId.trim().length()>0){
			if(!"root".equals(parentId)){
				DataObject parent = ds.load("foundation.org.Department", parentId);
				String name = parent.getString("depName");
				tempName = name+"/"+tempName;
				nameStr.append(tempName);
				String relativeId = parent.getString("parentId");
				getDepName(relativeId,nameStr);
			}else{
				nameStr.append(tempName);
			}
		}else{
			nameStr.append(tempName);
		}
	}
	
	/**
	 * Appends this department's quoted id and a comma, then recurses depth-first into each child
	 * found by parentId, so A with children B and C yields 'A','B','C',.
	 */
	private void getSubCatalogDep(StringBuffer str,String sequenceId){
		DataService ds =  (DataService) MFormContext.getService("DataService");
		if(sequenceId!=null&&sequenceId.trim().length()>0){
			str.append("'");
			str.append(escapeHql(sequenceId));
			str.append("'");
			str.append(",");
			List<DataObject> subCatalogList = ds.queryList("from foundation.org.Department where parentId='"+escapeHql(sequenceId)+"'", null);
			if(subCatalogList != null && subCatalogList.size() > 0 ){
				for(DataObject subCatalog : subCatalogList){
					String subCatalogId = subCatalog.getString("sequenceId");
					
					//递归查询子目录
					getSubCatalogDep(str,subCatalogId);
				}
			}
		}
	}
	
	/**
	 * Unpaged variant of queryTemplatePage with the same scope and search rules, but without ORDER
	 * BY and without the undefined check on condName; it loads the whole matching list.
	 */
	private List queryComments(QueryForm qf){
		String hasSubCatalog = MFormContext.getParameter("hasSubCatalog");
		String sequenceId = MFormContext.getParameter("sequenceId");
		String condName = MFormContext.getParameter("condName");
		StringBuffer hql = new StringBuffer();
		String condKey = MFormContext.getParameter("condKey");
		hql.append("from comprehensive.contactsmodule.QueryUserInfo ");
		//处理范围查询
		if(sequenceId!=null&&sequenceId.trim().length()>0&&!"root".equals(sequenceId)){
			//查子部门人员
			if(hasSubCatalog!=null&&"true".equals(hasSubCatalog)){
				StringBuffer str = new StringBuffer();
				//获取符合条件的部门sequence id
				getSubCatalogDep(str,sequenceId);
				if(str!=null&&str.toString().length()>0){
					hql.append(" where o.SEQUENCE_ID in ("+str.toString().substring(0, str.toString().lastIndexOf(","))+")");
				}
			}else{//查本部门人员
				hql.append(" where o.SEQUENCE_ID='"+escapeHql(sequenceId)+"'");
			}
		}
		if(condKey!=null&&condKey.trim().length()>0&&condName!=null&&condName.trim().length()>0){
			String colName = getColName(condKey);
			if(hql.toString().contains("where")){
				hql.append(" and o."+colName+" like '%"+escapeHql(condName)+"%'");
			}else{
				hql.append(" where o."+colName+" like '%"+escapeHql(condName)+"%'");
			}
		}
		try {
			//返回经过处理的
			List<DataObject> newResultList = new ArrayList<DataObject>();
			DataService ds =  (DataService) MFormContext.getService("DataService");
			List<DataObject> resultObj = ds.queryList(hql.toString(), null);
			if(resultObj!=null&&resultObj.size()>0){
				for(DataObject result : resultObj){
					String parentId = result.getString("parentId");
					String curDepName = result.getString("depName");
					StringBuffer nameStr = new StringBuffer();
					nameStr.append(curDepName);
					getDepName(parentId,nameStr);
					if(!"root".equals(parentId)){
						result.set("depName", nameStr.toString());
					}
					newResultList.add(result);
				}
			}
			// Swaps the list contents for the processed records and returns that same list.
			resultObj.clear();
			resultObj.addAll(newResultList);
			return resultObj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
