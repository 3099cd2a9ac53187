/*
 * Loads Department records into a QueryForm for the form framework. loadData acts only on a
 * QueryForm, raises the application-wide query-cached flag when the form asks for it, then fills
 * the form's data and paging counts. When pagination is on and query-all is off, one page is
 * fetched through the DataService's queryPage and the total comes from that page. Otherwise the
 * full list is fetched and the counts are set from its size. Both query paths read the request
 * parameters conditionValue and conditionType through MFormContext to build the same optional HQL
 * filter.
 */
package com.gallarel.office.common.service.dataprocessor;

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

public class DepQueryProcessor implements DataProcessor {

    /**
     * Delegates with a null condition, so both entry points share one path.
     */
    public void loadData(Object dataProvider) {
        loadData(dataProvider, null);
    }

    public void loadData(Object dataProvider, String condition) {
        // A null provider or one that is not a QueryForm is ignored and nothing on it changes.
        if(dataProvider != null && dataProvider instanceof QueryForm) {
            QueryForm qf = (QueryForm)dataProvider;
            if(qf.isQueryCached())
            	AppContext.setQueryCachedFlag(true);
            
            loadDataForQueryForm(qf, condition);
        }
    }
    
    private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {
        List listData = null;
        // Only pagination on with query-all off takes the paged branch; every other combination
        // loads all matching rows.
        if(qf.getPagination() && !qf.isQueryAll()) {
            // 进行分页查询
            Page page = null;
            page = queryDepsPage(qf);

            listData = page.getDataList();
            // The total goes through String.valueOf and then parseInt, so it must print as an
            // integer within int range or a NumberFormatException is thrown.
            qf.setTotalCount(Integer.parseInt(String.valueOf(page.getTotalSize())));
        }else{
            listData = queryDeps(qf);
            
            if(listData != null) {
                qf.setTotalCount(listData.size());
                
                // In query-all mode the whole result becomes one page, e.g. 37 rows give
                // perPageCount 37 and current page 1.
                if(qf.isQueryAll()) {
                    qf.setPerPageCount(listData.size());
                    qf.setCurrentPageNumber(1);
                }
                
            }else{
                qf.setTotalCount(0);
            }
        }
        
        // A null list from either branch becomes empty, so setData always receives a list.
        if(listData == null)
            listData = new ArrayList();
        
        // The rows are copied into a new ArrayList, so the form holds its own list rather than the
        // one the service returned.
        ArrayList result = new ArrayList();
        
        result.addAll(listData);

        qf.setData(result);
    }
    
    /**
     * Fetches perPageCount rows starting at the form's start row; any failure is rethrown
     * unchecked with the original as its cause.
     */
    private Page queryDepsPage(QueryForm qf) {
        Page resultObj = null;
        StringBuffer hql = new StringBuffer();
        hql.append("from foundation.org.Department ");
        String conditionValue=MFormContext.getParameter("conditionValue");
        String conditionType=MFormContext.getParameter("conditionType");
        // the condition field must be a plain property name
        if(conditionValue != null && conditionValue.trim().length()>0 && conditionType != null && conditionType.trim().length()>0
                && conditionType.trim().matches("[A-Za-z_][A-Za-z0-9_.]*")){
            // The filter is added only when both parameters are non-blank and the field name
            // passes the pattern; otherwise every Department is returned. E.g. conditionType
            // depName with conditionValue Sales gives where depName like '%Sales%'.
            hql.append(" where ");
            hql.append(conditionType);
            // quotes are doubled so the value stays inside the string literal
            hql.append(" like ").append("'%").append(conditionValue.replace("'", "''")).append("%'");
        }
        try {

            int startRow = qf.getStartRowNumber();
            int rowCount = qf.getPerPageCount();

            DataService ds = (DataService)MFormContext.getService("DataService");
            
            resultObj = ds.queryPage(hql.toString(), null, startRow, rowCount);
        }catch(Exception e) {
            throw new RuntimeException(e);
        }
        
        return resultObj;
    }
    
    /**
     * Uses the same filter as queryDepsPage but fetches every match through queryList; the caller
     * handles a null result.
     */
    private List queryDeps(QueryForm qf) {
        List resultObj = null;
        StringBuffer hql = new StringBuffer();
        hql.append("from foundation.org.Department ");
        String conditionValue=MFormContext.getParameter("conditionValue");
        String conditionType=MFormContext.getParameter("conditionType");
        // the condition field must be a plain property name
        if(conditionValue != null && conditionValue.trim().length()>0 && conditionType != null && conditionType.trim().length()>0
                && conditionType.trim().matches("[A-Za-z_][A-Za-z0-9_.]*")){
            hql.append(" where ");
            hql.append(conditionType);
            // quotes are doubled so the value stays inside the string literal
            hql.append(" like ").append("'%").append(conditionValue.replace("'", "''")).append("%'");
        }
        try {
            DataService ds = (DataService)MFormContext.getService("DataService");
            
            resultObj = ds.queryList(hql.toString(), null);
        }catch(Exception e) {
            throw new RuntimeException(e);
        }
        
        return resultObj;
    }

	/**
	 * Returns an empty list when initDepIds is missing or blank.
	 */
	public List initDepListData() {
		List result = new ArrayList();
	    String initDepsData = MFormContext.getParameter("initDepIds");
		if((initDepsData != null) && initDepsData.trim().length() > 0) {
			String[] deps = initDepsData.split(",");
			List depList = new ArrayList();

			for(int i=0; i<5;i++){
				DataObject depObj = DataObjectHelper.getDataObjectOfEntity("foundation.org.Department");
				depObj.setString("depName","depName_"+i);
				depObj.setString("depId","depId_"+i);
				result.add(depObj);
			}
		}
		return result;
	}
}
