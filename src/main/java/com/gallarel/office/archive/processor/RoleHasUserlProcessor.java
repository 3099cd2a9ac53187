/*
 * Fills a query form with the users who hold the role named by the roleId request parameter,
 * optionally narrowed by a substring match on the QueryField002 parameter, and sets the total
 * count to the number of rows returned.
 */
package com.gallarel.office.archive.processor;

import com.gallarel.app.api.AppContext;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;

import java.util.ArrayList;
import java.util.List;

public class RoleHasUserlProcessor implements DataProcessor {

	@Override
	public void loadData(Object dataProvider) {
		this.loadData(dataProvider, null);		
	}

	@Override
	public void loadData(Object dataProvider, String condition) {
		if(dataProvider != null 
				&& dataProvider instanceof QueryForm) {
			QueryForm qf = (QueryForm) dataProvider;
			if(qf.isQueryCached()) {
				AppContext.setQueryCachedFlag(true);							
			}
			loadDataForQueryForm(qf, condition);
		} 
	}

	private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {
		List listData = null;
		listData = selectRoleHasUser(qf);
		// The total count is set only when a list comes back; otherwise the form keeps its earlier
		// count and receives an empty list.
		if (listData != null){			
			qf.setTotalCount(listData.size());			
		} 
		if(listData == null) {
			listData = new ArrayList();
		}
		ArrayList result = new ArrayList();
		result.addAll(listData);
		qf.setData(result);
	}
	
	//查询拥有指定角色的用户，可按用户名过滤
    private List selectRoleHasUser(QueryForm qf) {
    	String roleId = MFormContext.getParameter("roleId");
    	// 转义单引号，防止HQL注入
    	if(roleId != null) {
    		// When roleId is absent, string concatenation puts the text null inside the quotes of
    		// the ROLE_ID comparison.
    		roleId = roleId.replace("'", "''");
    	}
        StringBuffer hql = new StringBuffer();
        hql.append("from foundation.org.UserHasRoleQuery where o.ROLE_ID = '" + roleId + "'");
        
        String userName = MFormContext.getParameter("QueryField002");
        if(userName != null && userName.trim().length() > 0) {
        	// Doubling quotes keeps a name that contains a quote inside the like pattern, which
        	// matches the text anywhere in USER_NAME.
        	hql.append(" and o.USER_NAME like '%"+userName.replace("'", "''") + "%' ");
        }
        try {
            DataService ds = (DataService)MFormContext.getService("DataService");
            return ds.queryList(hql.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure here is rethrown unchecked instead of being returned as null, so the
            // form's data is not replaced.
            throw new RuntimeException(e);
        }
    }

}
