/*
 * Builds query conditions for discussion data. The one-argument loadData reads the "column"
 * request parameter through generateCriteria and passes the resulting condition to the inherited
 * two-argument loadData. generateCriteria2 is a static builder that turns a user id, department
 * ids, role ids and positions into an OR-joined clause on userId, depId and roleId, each tagged
 * with a type code from 1 to 4. Neither builder keeps state between calls.
 */
package com.gallarel.office.discuss.dataprocessor;

import com.gallarel.api.identity.MFRole;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.data.AbstractDataProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title:DiscussProcessor </p>
 *
 */
public class DiscussProcessor extends AbstractDataProcessor {
    /**
     * Every load through this overload is filtered by the column condition. The query itself is
     * run by the superclass overload.
     */
    public void loadData(Object dataProvider) {
        String otherCondition = generateCriteria();
        loadData(dataProvider , otherCondition);
    }

    /**
     * The userId clause is always present. Each non-empty group is then added behind " OR ", and
     * the whole clause is wrapped in one outer pair of parentheses. Example: userId u1, depId
     * [d1], no roles and no positions gives roughly " ( ( userId ='u1' AND type =1 )  OR  ( depId
     * ='d1' AND type =2 )  ) ". All three lists must be non-null, and their elements must be
     * Strings or MFRole, or the casts fail.
     */
    public static String generateCriteria2(String userId, List depId,
                                            List roleId, List position
    ) throws MFFoundationException {
        List totalRoleIds = new ArrayList();
        totalRoleIds.addAll(roleId);
        StringBuffer sql = new StringBuffer();
        sql.append(" ( ( userId ='" + userId
                   + "' AND type =1");
        sql.append(" ) ");

        //群组字符串连接
        StringBuffer groupCriteria = new StringBuffer();
        for (int i = 0; i < depId.size(); i++ ) {
            String depid = (String) depId.get(i);
            // " OR " is written only between items, so an empty list leaves its buffer empty and
            // the group is skipped below.
            if (groupCriteria.length() > 0) {
                groupCriteria.append(" OR ");
            }
            groupCriteria.append(" ( depId ='" + depid
                                 + "' AND type =2");
            groupCriteria.append(" ) ");
        }

        //角色字符串连接
        StringBuffer titleCriteria = new StringBuffer();
        for (int i = 0; i < totalRoleIds.size(); i++ ) {
            String roleIdValue = (String) totalRoleIds.get(i);
            if (titleCriteria.length() > 0) {
                titleCriteria.append(" OR ");
            }
            titleCriteria.append(" ( roleId ='" + roleIdValue
                                 + "' AND type=3");
            titleCriteria.append(" ) ");
        }

        //岗位字符串连接
        StringBuffer positionCriteria = new StringBuffer();
        for (int i = 0; i < position.size(); i++ ) {
            MFRole position1 = (MFRole) position.get(i);
            if (positionCriteria.length() > 0) {
                positionCriteria.append(" OR ");
            }
            // A position matches only when both its limiting department and its role match, under
            // type 4.
            positionCriteria.append(" ( depId ='" + position1.
                    getLimitDepId()
                                    + "' AND roleId='" + position1.getRoleId()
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

    /**
     * Single quotes are doubled, so column a'b becomes " column='a''b'". A null or empty parameter
     * falls back to " column='1'".
     */
    private static String generateCriteria() throws MFFoundationException {
        StringBuffer hql = new StringBuffer();
        String column = MFormContext.getParameter("column");
        if (column != null && column.length() > 0) {
            hql.append(" column='" + column.replace("'", "''")
                       + "'");
        }
        else{
            hql.append(" column='1'");
        }
        return hql.toString();
    }

}
