/*
 * Loads User records into a QueryForm and resolves preset user ids into user objects. loadData
 * acts only on a QueryForm, sets the query-cached flag when the form asks for it, and then fills
 * the form's data and counts. Pagination on with query-all off fetches one page through queryPage
 * and takes the total from it. Otherwise all matches are fetched and the counts are set from the
 * list size. Both query paths build the same optional HQL filter from the request parameters
 * conditionValue and conditionType. initListData works separately: it reads initItemUserIds and
 * returns fresh User objects holding only the name and id.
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
import java.util.Iterator;
import java.util.List;

public class UserQueryProcessor implements DataProcessor {

    public void UserQueryProcessor() {
        
    }

    public void loadData(Object dataProvider) {
        loadData(dataProvider, null);
    }
    

    

    /**
     * A null provider or one that is not a QueryForm leaves everything unchanged.
     */
    public void loadData(Object dataProvider, String condition) {
        if(dataProvider != null && dataProvider instanceof QueryForm) {
            QueryForm qf = (QueryForm)dataProvider;
            
            if(qf.isQueryCached())
            	AppContext.setQueryCachedFlag(true);
            
            loadDataForQueryForm(qf, condition);
        }
    }
    
    private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {
        List listData = null;
        // Only pagination on with query-all off pages; every other combination loads all matching
        // rows.
        if(qf.getPagination() && !qf.isQueryAll()) {
            // 进行分页查询
            Page page = null;
            
            page = queryUsersPage(qf);
            
            listData = page.getDataList();
            // The total is parsed from its string form, so a value outside int range throws
            // NumberFormatException.
            qf.setTotalCount(Integer.parseInt(String.valueOf(page.getTotalSize())));
        }else{
            // 进行查询
            listData = queryUsers(qf);
            
            if(listData != null) {
                qf.setTotalCount(listData.size());
                
                // Query-all shows everything on page 1, e.g. 12 users give perPageCount 12.
                if(qf.isQueryAll()) {
                    qf.setPerPageCount(listData.size());
                    qf.setCurrentPageNumber(1);
                }
                
            }else{
                qf.setTotalCount(0);
            }
        }
        
        // A null result is normalised to empty, and the copy below gives the form its own list.
        if(listData == null)
            listData = new ArrayList();
        
        ArrayList result = new ArrayList();
        
        result.addAll(listData);

        qf.setData(result);
    }
    
    /**
     * Returns perPageCount rows from the form's start row; failures are wrapped in a
     * RuntimeException.
     */
    private Page queryUsersPage(QueryForm qf) {
        Page resultObj = null;
        StringBuffer hql = new StringBuffer();
        hql.append("from foundation.org.User ");
        String conditionValue=MFormContext.getParameter("conditionValue");
        String conditionType=MFormContext.getParameter("conditionType");
        // the condition field must be a plain property name
        if(conditionValue != null && conditionValue.trim().length()>0 && conditionType != null && conditionType.trim().length()>0
                && conditionType.trim().matches("[A-Za-z_][A-Za-z0-9_.]*")){
            // The filter is applied only when both parameters are non-blank and the field matches
            // the pattern; otherwise all users are returned, e.g. userName with value li gives
            // where userName like '%li%'.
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
     * Uses the same filter as queryUsersPage, unpaged through queryList; a null result is handled
     * by the caller.
     */
    private List queryUsers(QueryForm qf) {
        List resultObj = null;
        StringBuffer hql = new StringBuffer();
        hql.append("from foundation.org.User ");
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
	 * Returns an empty list when initItemUserIds is missing or blank.
	 */
	public List initListData() {
		List result = new ArrayList();
	    String initUsersData = MFormContext.getParameter("initItemUserIds");
	    // Semicolons are turned into commas so either separator works, e.g. u1;u2,u3 becomes
	    // u1,u2,u3.
	    if(initUsersData != null && initUsersData.contains(";")){
	    	initUsersData = initUsersData.replaceAll(";",",");
	    }
		if((initUsersData != null) && initUsersData.trim().length() > 0) {
			String[] userIds = initUsersData.split(",");

			DataService ds = (DataService)MFormContext.getService("DataService");
			StringBuffer sql = new StringBuffer();
			sql.append("from foundation.org.User where userId in(");
			// Each id is quoted with its quotes doubled, and commas go only between ids, giving
			// in('u1','u2','u3').
			for (int i = 0; i < userIds.length; i++) {
				sql.append("'");
				sql.append(userIds[i].replace("'", "''"));
				sql.append("'");
				if(i != userIds.length-1)
					sql.append(",");
			}
			sql.append(")");
			List usersList = ds.queryList(sql.toString(), null);
			// Null rows are skipped, and each remaining row is copied into a new User with only
			// userName and userId set, in the order queryList returns them.
			Iterator it = usersList.iterator();
			while(it.hasNext()) {
				DataObject userObj = (DataObject)it.next();
				if(userObj != null) {
					DataObject user = DataObjectHelper.getDataObjectOfEntity("foundation.org.User");
					user.setString("userName", userObj.getString("userName"));
					user.setString("userId", userObj.getString("userId"));
					result.add(user);
				}
			}
		}
		return result;
	}

}
