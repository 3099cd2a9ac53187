/*
 * Supplies QueryForm components with foundation.org.Department rows through the DataProcessor
 * loadData entry points. When the form paginates and is not set to query all, one page is fetched
 * with an optional LIKE filter taken from the conditionValue and conditionType request parameters;
 * otherwise the whole unfiltered table is loaded. Either way, the form's total count and data are
 * set, along with the page settings for query-all. Query failures are logged and treated as no
 * data.
 */
package com.gallarel.office.common;

import com.gallarel.app.api.AppContext;
import com.gallarel.app.api.Page;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;

import java.util.ArrayList;
import java.util.List;

public class DepQueryProcessor implements DataProcessor {
    
    
    public void NoticePlateProcessor() {
        
    }
    
    public void loadData(Object dataProvider) {
        loadData(dataProvider, null);
    }

    /**
     * Providers that are null or not a QueryForm are ignored. A form that caches queries also sets
     * the AppContext query-cached flag before loading.
     */
    public void loadData(Object dataProvider, String condition){
        if(dataProvider != null && dataProvider instanceof QueryForm) {
            QueryForm qf = (QueryForm)dataProvider;
            if (qf.isQueryCached()){
            	AppContext.setQueryCachedFlag(true);
			}
			loadDataForQueryForm(qf, condition);
		}
	}
    
    private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {
        List listData = null;
        
        if(qf.getPagination() && !qf.isQueryAll()){
        	Page page = queryTemplatePage(qf); 
        	if (page != null) {
        		listData = page.getDataList();
        		// The page's total size is converted to an int through string concatenation and
        		// parseInt.
        		qf.setTotalCount(Integer.parseInt("" + page.getTotalSize()));
        	} else {
        		qf.setTotalCount(0);
        	}
        }else{
        	listData = queryComments(qf);
            
            if (listData != null) {
                qf.setTotalCount(listData.size());
                
                // Query-all shows everything on a single page: the per-page count equals the
                // result size and the page number is 1.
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
        // The form receives a fresh ArrayList copy, which is empty when the query returned null.
        ArrayList result = new ArrayList();
        result.addAll(listData);
        qf.setData(result);
        
    }
    
    /**
     * Example: conditionType "name" with conditionValue "Sales" yields "from
     * foundation.org.Department  where name like '%Sales%'". A blank value, a blank type or a type
     * that fails the pattern leaves the query unfiltered.
     */
    @SuppressWarnings("unchecked")
    private Page queryTemplatePage ( QueryForm qf) {
    	StringBuffer hql = new StringBuffer();
    	hql.append("from foundation.org.Department ");
    	String conditionValue = MFormContext.getParameter("conditionValue");
    	String conditionType = MFormContext.getParameter("conditionType"); 
    	// conditionType is used as a property name, so only plain identifiers are accepted
    	if( conditionValue != null && conditionValue.trim().length() > 0 &&
    		conditionType != null && conditionType.trim().length() > 0 &&
    		conditionType.matches("[A-Za-z_][A-Za-z0-9_.]*") ) {
			  hql.append(" where ");
			  hql.append(conditionType);
			  hql.append(" like ");
			  hql.append("'%");
			  hql.append(conditionValue.replace("'", "''"));
			  hql.append("%'");
		  }
    	try {
    		// Start row and row count come from the form's current paging state.
    		int startRow = qf.getStartRowNumber();
    		int rowCount = qf.getPerPageCount();
    		DataService ds = (DataService)MFormContext.getService("DataService");
    		return ds.queryPage(hql.toString(), null , startRow ,  rowCount) ;
    	} catch ( Exception e ) { 
    		e.printStackTrace();
    		return null;
    	}
	}
    /**
     * Loads every Department with no filter or paging, returning null if the query throws.
     */
    @SuppressWarnings("unchecked")
    private List queryComments(QueryForm qf) {
    	StringBuffer hql = new StringBuffer();
    	hql.append("from foundation.org.Department");
    	 
    	try {
    		DataService ds = (DataService)MFormContext.getService("DataService");
    		return ds.queryList(hql.toString(), null);
    	} catch ( Exception e ) { 
    		e.printStackTrace();
    		return null;
    	}
    
    }
}
