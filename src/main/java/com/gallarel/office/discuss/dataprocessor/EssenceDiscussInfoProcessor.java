/*
 * Loads discussions marked essence=1 that the current user is authorised to see into a QueryForm.
 * loadData checks the provider and its cache setting. loadDataForQueryForm then chooses a paged
 * query (queryTemplatePage) or a full list (queryComments), and writes the total count, page
 * settings and data back to the form. Both query paths read the current user from MFormContext and
 * build an authority subquery with generateCriteria2, which matches uuid against mBizId in
 * AuthorityBO. If the data service throws, the error is printed and the form ends up with a total
 * of 0 and an empty list.
 */
package com.gallarel.office.discuss.dataprocessor;

import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.app.api.AppContext;
import com.gallarel.app.api.Page;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title:EssenceDiscussInfoProcessor </p>
 *
 * <p>Description:精华讨论>DiscussInfo对应的Procesor类</p>
 *
 */

public class EssenceDiscussInfoProcessor implements DataProcessor {
    /**
     * Delegates with a null condition.
     */
    public void loadData(Object dataProvider) {
        loadData(dataProvider, null);
    }

    public void loadData(Object dataProvider, String condition) {
        // A null provider, or one that is not a QueryForm, is ignored and nothing is set on it.
        if (dataProvider == null) {
            return;
        }

        if (dataProvider instanceof QueryForm) {
            QueryForm qf = (QueryForm) dataProvider;
            // Passes the form's cached-query setting to AppContext before any query runs.
            if (qf.isQueryCached()) {
                AppContext.setQueryCachedFlag(true);
            }
            loadDataForQueryForm(qf, condition);
        }
    }

    private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {
        List listData = null;

        // Paging is used only when pagination is on and query-all is off. Every other combination
        // fetches the full list.
        if (qf.getPagination() && !qf.isQueryAll()) {
            Page page = queryTemplatePage(qf);
            if (page != null) {
                listData = page.getDataList();
                // The total size goes through its string form into an int, so it must fit in int
                // range or parseInt throws.
                qf.setTotalCount(Integer.parseInt(String.valueOf(page.getTotalSize())));
            } else {
                qf.setTotalCount(0);
            }
        } else {
            listData = queryComments(qf);
            if (listData != null) {
                qf.setTotalCount(listData.size());
                // In query-all mode the whole result becomes one page. For example, 37 rows give
                // perPageCount 37 and current page 1.
                if (qf.isQueryAll()) {
                    qf.setPerPageCount(listData.size());
                    qf.setCurrentPageNumber(1);
                }
            } else {
                qf.setTotalCount(0);
            }
        }
        // A failed or empty query still hands the form a list, never null.
        if (listData == null) {
            listData = new ArrayList();
        }

        // The rows are copied into a new ArrayList, so the form gets its own list rather than the
        // list object the service returned.
        ArrayList result = new ArrayList();
        result.addAll(listData);
        qf.setData(result);
    }

    /**
     * Returns one page of authorised essence discussions, newest cOrder first. The start row and
     * page size come from the form. Any exception is printed and null is returned, which the
     * caller turns into a total count of 0.
     */
    private Page queryTemplatePage(QueryForm qf) {
        StringBuffer hql = new StringBuffer();

        // 取得当前人员 对应的权限信息
        MFUser curUser = MFormContext.getUser();
        String userId = curUser.getUserId();
        List<String> depId = curUser.getTotalDepIds();
        List<String> roleId = curUser.getTotalRoleIds();
        List<MFRole> position = curUser.getPositions();
        // Uses total department and role ids plus positions, so membership of any of these grants
        // access.
        String sql = generateCriteria2(userId, depId, roleId, position);

        hql.append("from comprehensive.discuss.discussmodule.DiscussInfoBO ");
        hql.append("where essence=1 and uuid in (select mBizId from comprehensive.officesupplies.suppliesmodule.AuthorityBO where "
                   + sql + ") " + "order by cOrder desc");

        try {
        	int startRow = qf.getStartRowNumber();
        	int rowCount = qf.getPerPageCount();
        	DataService ds = (DataService)MFormContext.getService("DataService");
        	Page resultObj = ds.queryPage(hql.toString(), null, startRow, rowCount);
        	return resultObj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same filter as the paged query but with no ordering, and it returns every matching row, or
     * null if the query fails.
     */
    private List queryComments(QueryForm qf) {
        StringBuffer hql = new StringBuffer();

        MFUser curUser = MFormContext.getUser();
        String userId = curUser.getUserId();
        List<String> depId = curUser.getTotalDepIds();
        List<String> roleId = curUser.getTotalRoleIds();
        List<MFRole> position = curUser.getPositions();
        String sql = generateCriteria2(userId, depId, roleId, position);
        hql.append("from comprehensive.discuss.discussmodule.DiscussInfoBO ");
        hql.append("where essence=1 and uuid in (select mBizId from comprehensive.officesupplies.suppliesmodule.AuthorityBO where "
                   + sql + ")");

        try {
        	DataService ds = (DataService)MFormContext.getService("DataService");
        	return ds.queryList(hql.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the same clause as DiscussProcessor.generateCriteria2: the user first, then
     * departments (type 2), roles (type 3) and positions (type 4), all joined by OR inside one
     * outer pair of parentheses. The lists must be non-null.
     */
    public static String generateCriteria2(String userId, List depId,
                                           List roleId, List position
            ) throws MFFoundationException {
        List totalRoleIds = new ArrayList();
        totalRoleIds.addAll(roleId);
        StringBuffer sql = new StringBuffer();
        sql.append(" ( ( userId ='" + userId +
                "' AND type =1");
        sql.append(" ) ");

        //群组字符串连接
        StringBuffer groupCriteria = new StringBuffer();
        for (int i = 0; i < depId.size(); i++) {
            String depid = (String) depId.get(i);
            if (groupCriteria.length() > 0) {
                groupCriteria.append(" OR ");
            }
            groupCriteria.append(" ( depId ='" + depid
                                 + "' AND type =2");
            groupCriteria.append(" ) ");
        }

        //角色字符串连接
        StringBuffer titleCriteria = new StringBuffer();
        for (int i = 0; i < totalRoleIds.size(); i++) {
            String roleIdValue = (String) totalRoleIds.get(i);
            if (titleCriteria.length() > 0) {
                titleCriteria.append(" OR ");
            }
            titleCriteria.append(" ( roleId ='" +
                    roleIdValue
                                 + "' AND type=3");
            titleCriteria.append(" ) ");
        }

        //岗位字符串连接
        StringBuffer positionCriteria = new StringBuffer();
        for (int i = 0; i < position.size(); i++) {
            MFRole position1 = (MFRole) position.get(i);
            if (positionCriteria.length() > 0) {
                positionCriteria.append(" OR ");
            }
            positionCriteria.append(" ( depId ='" +
                    position1.
                    getLimitDepId()
                                    + "' AND roleId='" + position1.
                    getRoleId()
                                    + "' AND type =4 ");
            positionCriteria.append(" ) ");
        }

        if (depId.size() >= 1) {
            sql.append(" OR ");
            sql.append(groupCriteria.toString());
        }
        if (totalRoleIds.size() >= 1) {
            sql.append(" OR ");
            sql.append(titleCriteria.toString());
        }
        if (positionCriteria.length() > 0) {
            sql.append(" OR ");
            sql.append(positionCriteria.toString());
        }
        sql.append(" ) ");
        return sql.toString();
    }
}
