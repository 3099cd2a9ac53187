/*
 * Loads the discussion boards the current user is granted into a QueryForm, either one page at a
 * time or as one full list. loadData accepts only a QueryForm, raises the cached-query flag when
 * the form asks for it, and hands off to loadDataForQueryForm. That method picks the paged query
 * or the full-list query, then sets the form's total count and paging from the result. Both
 * queries select DiscussBoardBO rows whose uuid appears as mBizId in AuthorityBO rows matching the
 * criteria from generateCriteria2. That criteria is built from the user's id, department ids, role
 * ids and positions. When a query fails or returns nothing, the form gets an empty list and a
 * count of zero.
 */
package com.gallarel.office.discuss.dataprocessor;

import com.gallarel.api.identity.BasicMFRole;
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
 * 查询讨论版块
 * 
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class QueryDiscussPlateProcessor implements DataProcessor {

    @Override
    public void loadData(Object dataProvider) {
        // Delegates to the two-argument form with no extra condition.
        loadData(dataProvider, null);
    }

    @Override
    public void loadData(Object dataProvider, String condition) {
        // A provider of any other type is ignored, and the form's data is left as it was.
        if (dataProvider != null && dataProvider instanceof QueryForm) {
            QueryForm qf = (QueryForm) dataProvider;
            // The cached-query flag is set in AppContext before loading, so it is already in place
            // while the queries run.
            if (qf.isQueryCached()) {
                AppContext.setQueryCachedFlag(true);
            }
            this.loadDataForQueryForm(qf, condition);
        }
    }

    /**
     * 加载快速查询表单的数据
     * 
     * @param qf
     * @param otherQueryCondition
     */
    @SuppressWarnings("unused")
    private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {
        List listData = null;
        // The paged query runs only when pagination is on and query-all is off; query-all always
        // takes the full-list branch, even on a paginated form.
        if (qf.getPagination() && !qf.isQueryAll()) {
            Page page = queryTemplatePage(qf);
            if (page != null) {
                listData = page.getDataList();
                // The total size is turned into text and parsed back to an int, e.g. 57 becomes
                // "57" and then 57; a total beyond int range would throw NumberFormatException
                // here.
                qf.setTotalCount(Integer.parseInt(page.getTotalSize() + ""));
            } else {
                qf.setTotalCount(0);
            }
        } else {
            listData = queryComments(qf);
            if (listData != null) {
                qf.setTotalCount(listData.size());
                // In query-all mode the whole result becomes a single page: 23 rows give
                // perPageCount 23 and current page 1.
                if (qf.isQueryAll()) {
                    qf.setPerPageCount(listData.size());
                    qf.setCurrentPageNumber(1);
                }
            } else {
                qf.setTotalCount(0);
            }
        }
        // Either query returns null after an error, and this turns that into an empty list so the
        // form never receives null data.
        if (listData == null) {
            listData = new ArrayList();
        }

        // The rows are copied into a fresh list before being handed to the form.
        List result = new ArrayList();
        result.addAll(listData);
        qf.setData(result);
    }

    /**
     * 分页查询评论版块
     * 
     * @param qf
     * @return
     */
    private Page queryTemplatePage(QueryForm qf) {
        StringBuffer hql = new StringBuffer();
        MFUser curUser = MFormContext.getUser();
        String userId = curUser.getUserId();
        List<String> depId = curUser.getTotalDepIds();
        List<String> roleId = curUser.getTotalRoleIds();
        List<String> position = curUser.getPositions();
        // The criteria depend entirely on the logged-in user, so two users see different boards
        // from the same form.
        String sql = this.generateCriteria2(userId, depId, roleId, position);
        hql.append("from comprehensive.discuss.discussmodule.DiscussBoardBO ");
        // The IN subquery lists a board once even when several of the user's grants match it.
        hql.append("where uuid in (select mBizId from comprehensive.officesupplies.suppliesmodule.AuthorityBO where " + sql + ")");
        try {
            // The window of rows comes from the form's own start row and page size.
            int startRow = qf.getStartRowNumber();
            int rowCount = qf.getPerPageCount();
            DataService ds = (DataService) MFormContext.getService("DataService");
            return ds.queryPage(hql.toString(), null, startRow, rowCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询全部评论版块
     * 
     * @param qf
     * @return
     */
    @SuppressWarnings("unchecked")
    private List queryComments(QueryForm qf) {
        StringBuffer hql = new StringBuffer();
        MFUser curUser = MFormContext.getUser();
        String userId = curUser.getUserId();
        List<String> depId = curUser.getTotalDepIds();
        List<String> roleId = curUser.getTotalRoleIds();
        List<String> position = curUser.getPositions();
        String sql = this.generateCriteria2(userId, depId, roleId, position);
        hql.append("from comprehensive.discuss.discussmodule.DiscussBoardBO ");
        hql.append("where uuid in (select mBizId from comprehensive.officesupplies.suppliesmodule.AuthorityBO where " + sql + ")");
        hql.append(" ");
        // Only the full list is ordered by cOrder; the paged query carries no ORDER BY.
        hql.append("order by cOrder asc ");
        try {
            DataService ds = (DataService) MFormContext.getService("DataService");
            return ds.queryList(hql.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 拼装hql语句到执行模板页面授权列表检索对比
     * 
     * @param userId
     * @param depId
     * @param roleId
     * @param position
     * @return
     * @throws MFFoundationException
     */
    public static String generateCriteria2(String userId,List depId, List roleId, List position) throws MFFoundationException {
        // Builds one parenthesised OR over four kinds of grant: personal (type 1, userId),
        // department (type 2, depId), role (type 3, roleId) and position (type 4, depId and
        // roleId). For example, user u1 with department d1 and no roles or positions yields
        // roughly ( (userId='u1' AND type=1) OR (depId='d1' AND type=2) ). Role ids are read from
        // a copy of the list passed in.
        List totalRoleIds = new ArrayList();
        totalRoleIds.addAll(roleId);
        
        StringBuffer sql = new StringBuffer();
        
        // 个人
        sql.append(" ( ( userId ='" + userId + "' AND type =1");
        sql.append(" ) ");
  
        // 处室
        StringBuffer groupCriteria = new StringBuffer();
        for (int i = 0; i < depId.size(); i++) {
            String depid = (String) depId.get(i);
            // Within a group, " OR " goes only between entries, never before the first one.
            if (groupCriteria.length() > 0) {
                groupCriteria.append(" OR ");
            }
            groupCriteria.append(" ( depId ='" + depid + "' AND type =2");
            groupCriteria.append(" ) ");
        }
  
        // 角色
        StringBuffer titleCriteria = new StringBuffer();
        for (int i = 0; i < totalRoleIds.size(); i++) {
            String roleId1 = (String) totalRoleIds.get(i);
            if (titleCriteria.length() > 0) {
                titleCriteria.append(" OR ");
            }
            titleCriteria.append(" ( roleId ='" + roleId1 + "' AND type=3");
            titleCriteria.append(" ) ");
        }
        
        // 岗位授权
        StringBuffer positionCriteria = new StringBuffer();
        for (int i = 0; i < position.size(); i++) {
            // Each position contributes its limiting department and its role, and both must match
            // in a type 4 grant.
            BasicMFRole postion1 = (BasicMFRole) position.get(i);
            if (positionCriteria.length() > 0) {
                positionCriteria.append(" OR ");
            }
            positionCriteria.append(" ( depId ='" + postion1.getLimitDepId() + "' AND roleId='" + postion1.getRoleId() + "' AND type =4 ");
            positionCriteria.append(" ) ");  
        }
        
        // A group is appended only when it has entries, so a user with no departments, roles or
        // positions is matched by the personal clause alone.
        if (depId.size() >= 1) {
            sql.append(" OR ");
            sql.append(groupCriteria.toString());
        }
        
        if (totalRoleIds.size() >= 1) {
            sql.append(" OR ");
            sql.append(titleCriteria.toString());
        }
        
        if(positionCriteria.length() > 0){
            sql.append(" OR ");
            sql.append(positionCriteria.toString());
        }
        
        // This closes the parenthesis opened before the personal clause, so the whole string acts
        // as a single condition after WHERE.
        sql.append(" ) ");
  
        return sql.toString();
    }
}
