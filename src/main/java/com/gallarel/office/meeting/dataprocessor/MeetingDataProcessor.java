/*
 * Limits the meeting rows a form loads to those the current user may see. loadData builds an HQL
 * condition from the user's id, organization, departments, roles and positions, then passes it to
 * the inherited two-argument loadData. A row is kept only when its uuid appears as mBizId in a
 * MeetingSecurityBO record matching the user under one of four type codes: 1 for the user, 2 for a
 * department, 3 for a role, 4 for a department-and-role position.
 */
package com.gallarel.office.meeting.dataprocessor;

import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.data.AbstractDataProcessor;

import java.util.List;

public class MeetingDataProcessor extends AbstractDataProcessor {

    @Override
    public void loadData(Object dataProvider) 
    {
        // The criterion depends only on the signed-in user and is rebuilt on each call.
        String otherCondition = generateCriteria();
        this.loadData(dataProvider, otherCondition);
    }

    /**
     * Example, spacing simplified: user u in organization o with one department d and no roles or
     * positions gives uuid in ( select mBizId from ... where ( ( userId ='u' AND type =1 ) or
     * (depId='o' and type=2) OR ( ( depId ='d' AND type =2 ) ) ) ).
     */
    private static String generateCriteria() throws MFFoundationException 
    {
        MFUser user = MFormContext.getUser();
        String userId = user.getUserId();
        // The three lists must be non-null, since their sizes are read below; an empty list adds
        // no OR block.
        List depIds = user.getDepIds();
        List roleIds = user.getRoleIds();
        List positions = user.getPositions();
        String orgId = user.getOrgId();

        StringBuffer sql = new StringBuffer();

        sql.append(" uuid in ( select mBizId from office.meeting.meetingmodule.MeetingSecurityBO where ");

        //用户权限
        sql.append(" ( ( userId ='" + userId + "'" + " AND type =1");

        //组织机构权限
        sql.append(" ) or (depId='" + orgId + "' and type=2) ");

        StringBuffer groupCriteria = new StringBuffer();
        for (int i = 0; i < depIds.size(); i++) {
            String depItemId = (String) depIds.get(i);
            // OR is added only before the second and later items, so the group never starts with
            // OR.
            if (groupCriteria.length() > 0)groupCriteria.append(" OR ");
            groupCriteria.append(" ( depId ='" + depItemId + "'" + " AND type =2");
            groupCriteria.append(" ) ");
        }

        StringBuffer titleCriteria = new StringBuffer();
        for (int i = 0; i < roleIds.size(); i++) {
            String roleItemId = (String) roleIds.get(i);
            if (titleCriteria.length() > 0)titleCriteria.append(" OR ");
            titleCriteria.append(" ( roleId ='" + roleItemId + "'" + " AND type=3");
            titleCriteria.append(" ) ");
        }

        StringBuffer positionCriteria = new StringBuffer();
        for (int i = 0; i < positions.size(); i++) {
            // Each position contributes its limit department and its role together, so a type 4
            // record matches only that pair.
            MFRole mfRole = (MFRole)positions.get(i);
            if (positionCriteria.length() > 0) positionCriteria.append(" OR ");
            String depItemId = mfRole.getLimitDepId();
            String roleItemId = mfRole.getRoleId();
            positionCriteria.append(" ( depId ='" + depItemId + "'" + " AND roleId='"+ roleItemId +"' AND type =4 ");
            positionCriteria.append(" ) ");
        }

        if (depIds.size() >= 1) {
            sql.append(" OR ( ");
            sql.append(groupCriteria.toString());
            sql.append(" ) ");

        }
        if (roleIds.size() >= 1) {
            sql.append(" OR ( ");
            sql.append(titleCriteria.toString());
            sql.append(" ) ");

        }
        if(positionCriteria.length() > 0){
            sql.append(" OR ( ");
            sql.append(positionCriteria.toString());
            sql.append(" ) ");
        }
        // The first parenthesis closes the group opened before the user clause, and the second
        // closes the subquery after uuid in.
        sql.append(" ) ");
        sql.append(" ) ");

        return sql.toString();
    }

	
}
