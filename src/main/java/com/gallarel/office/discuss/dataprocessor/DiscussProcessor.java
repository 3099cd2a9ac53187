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
    public void loadData(Object dataProvider) {
        String otherCondition = generateCriteria();
        loadData(dataProvider , otherCondition);
    }

    public static String generateCriteria2(String userId, List depId,
                                            List roleId, List position
    ) throws MFFoundationException {
        List totalRoleIds = new ArrayList();
        totalRoleIds.addAll(roleId);
        StringBuffer sql = new StringBuffer();
        sql.append(new StringBuilder(" ( ( userId ='").append(userId).
                   append("' AND type =1").toString());
        sql.append(" ) ");

        //群组字符串连接
        StringBuffer groupCriteria = new StringBuffer();
        for (int i = 0; i < depId.size(); i++ ) {
            String depid = (String) depId.get(i);
            if (groupCriteria.length() > 0) {
                groupCriteria.append(" OR ");
            }
            groupCriteria.append(new StringBuilder(" ( depId ='").append(depid).
                                 append("' AND type =2").
                                 toString());
            groupCriteria.append(" ) ");
        }

        //角色字符串连接
        StringBuffer titleCriteria = new StringBuffer();
        for (int i = 0; i < totalRoleIds.size(); i++ ) {
            String roleIdValue = (String) totalRoleIds.get(i);
            if (titleCriteria.length() > 0) {
                titleCriteria.append(" OR ");
            }
            titleCriteria.append(new StringBuilder(" ( roleId ='").append(roleIdValue).
                                 append("' AND type=3").
                                 toString());
            titleCriteria.append(" ) ");
        }

        //岗位字符串连接
        StringBuffer positionCriteria = new StringBuffer();
        for (int i = 0; i < position.size(); i++ ) {
            MFRole position1 = (MFRole) position.get(i);
            if (positionCriteria.length() > 0) {
                positionCriteria.append(" OR ");
            }
            positionCriteria.append(new StringBuilder(" ( depId ='").append(position1.
                    getLimitDepId()).
                                    append("' AND roleId='").append(position1.getRoleId()).
                                    append("' AND type =4 ").
                                    toString());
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

    private static String generateCriteria() throws MFFoundationException {
        StringBuffer hql = new StringBuffer();
        String column = MFormContext.getParameter("column");
        if (column != null && column.length() > 0) {
            hql.append(new StringBuilder(" column='").append(column.replace("'", "''")).
                       append("'").toString());
        }
        else{
            hql.append(" column='1'");
        }
        return hql.toString();
    }

}
