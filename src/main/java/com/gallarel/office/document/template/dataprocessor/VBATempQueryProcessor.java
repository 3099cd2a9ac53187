/*
 * Loads template records of type 2 into a QueryForm, optionally filtered by a name substring taken
 * from the "conditionValue" parameter. A paginated form that is not in query-all mode gets one
 * page through DataService.queryPage, and the total comes from the page. Otherwise the full list
 * is fetched and its size becomes the total. A failed query is printed and treated as an empty
 * result with a total of 0.
 */
package com.gallarel.office.document.template.dataprocessor;

import com.gallarel.app.api.AppContext;
import com.gallarel.app.api.Page;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 类型说明：<li>查询数据</li><br>
 * 
 */
public class VBATempQueryProcessor implements DataProcessor {

	/**
	 * 接口方法，不用管
	 */
	public void loadData(Object dataProvider) {
		this.loadData(dataProvider, null);
	}

	public void loadData(Object dataProvider, String condition) {
		if (dataProvider != null) {
			// The cast throws ClassCastException when a non-null provider is not a QueryForm.
			QueryForm qf = (QueryForm) dataProvider;
			if(qf.isQueryCached())AppContext.setQueryCachedFlag(true);
			loadDataForQueryForm(qf,condition);
		}

	}
	@SuppressWarnings("unchecked")
	private void loadDataForQueryForm(QueryForm qf,String otherQueryCondition){
		List listData = null;
		// Pagination on with query-all off takes the page branch. Every other combination loads
		// the full list.
		if(qf.getPagination() && !qf.isQueryAll()){
			Page page = queryDepsPage(qf);  //queryDepsPage的实现在底下
			if(page!=null){
				listData = page.getDataList();
				// The total is converted through a string, so 42 becomes "42" and then 42. A total
				// beyond int range would make parseInt throw NumberFormatException.
				qf.setTotalCount(Integer.parseInt(page.getTotalSize() + ""));  //根据从数据库读取存放到page的条数，把queryForm的总数设定为该值
			}
			else
				qf.setTotalCount(0);
		}else{
			listData = queryDeps(qf);  //queryDeps的实现在底下
			if(listData!=null){
				qf.setTotalCount(listData.size());
				// Query-all mode shows the whole list as page 1, with a page size equal to the
				// list size.
				if(qf.isQueryAll()){
					qf.setPerPageCount(listData.size());
					qf.setCurrentPageNumber(1);
				}
			}
			else
				qf.setTotalCount(0);
		}		
		// A null result, from a failed query or a missing page, still leaves the form with an
		// empty list instead of null.
		if(listData==null)
			listData = new ArrayList();
		ArrayList result = new ArrayList();
		result.addAll(listData);		
		qf.setData(result);	
	}
	
	private Page queryDepsPage(QueryForm qf){
		StringBuffer hql = new StringBuffer();
		hql
				.append("from office.document.support.template ");
		String conditionValue = MFormContext.getParameter("conditionValue");
		// A whitespace-only value counts as no filter, so only the type condition applies.
		if(conditionValue!=null&&conditionValue.trim().length()>0){
			hql.append(" where name ");
			hql.append(" like ");
			hql.append("'%");
			// Quotes are doubled, so O'Brien gives name like '%O''Brien%' and type=2. The % and _
			// characters in the input still act as LIKE wildcards.
			hql.append(conditionValue.replace("'", "''"));
			hql.append("%'");
			hql.append(" and type=2");
		}else{
			hql.append(" where type=2");
		}
		try {
			// The start row and row count come from the form's current paging state.
			int startRow = qf.getStartRowNumber();
			int rowCount = qf.getPerPageCount();
			DataService ds = (DataService) MFormContext.getService("DataService");
			return ds.queryPage(hql.toString(), null, startRow, rowCount);
		}catch (Exception e) {
			// Returning null here makes loadDataForQueryForm set a total of 0.
			e.printStackTrace();
			return null;

		}
	}
	
	private List queryDeps(QueryForm qf){
		StringBuffer hql = new StringBuffer();
		hql
				.append("from office.document.support.template ");
		String conditionValue = MFormContext.getParameter("conditionValue");
		if(conditionValue!=null&&conditionValue.trim().length()>0){
			hql.append(" where name ");
			hql.append(" like ");
			hql.append("'%");
			hql.append(conditionValue.replace("'", "''"));
			hql.append("%'");
			hql.append(" and type=2");
		}else{
			hql.append(" where type=2");
		}
		try {
			DataService ds = (DataService) MFormContext.getService("DataService");
			return ds.queryList(hql.toString(), null);
		}catch (Exception e) {
			e.printStackTrace();
			return null;

		}
	}
	/**
	 * With a non-blank "initDepIds" parameter this returns five template objects named name0 to
	 * name4. A missing or blank parameter gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	public List initDepListData() {
		/*
		 * 此处用户可以编写自己的代码逻辑，然后生成初始需要显示的DataObject列表
		 */
		List result = new ArrayList();
		String initDepsData=MFormContext.getParameter("initDepIds");
		if(initDepsData!=null&&initDepsData.trim().length()>0){
			//解析传过来的部门Ids，假定用','号分隔,此处用户可以定义自己的分隔符
			String[] depIds=initDepsData.split(",");
			DataObject dep;
			List depList = new ArrayList();
			for(int i=0;i<5;i++)
			{
				dep = DataObjectHelper.getDataObjectOfEntity("office.document.support.template");
				dep.setString("name", "name"+i);
				result.add(dep);
			}
			return result;
		}
		return result;
	}

}
