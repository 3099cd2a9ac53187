/*
 * Builds query condition fragments that match rows by the current user's identity and
 * organisation. generateCriteria2 joins user, department, role, organisation and position clauses
 * with OR. The getAllParentOrgId pair walk a department's ancestor chain and append one OR clause
 * per level. getCurUserDepIds renders the user's department ids as a parenthesised, quoted list.
 * Values are escaped with quote before being placed inside single quotes, and every result is a
 * plain string for the caller to splice into a larger query.
 */
package com.gallarel.office.common;

import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

public class CommonHelper {
	/**
	 * 方法说明：返回SQL
	 */
	public static String generateCriteria2(MFUser curUser)
			throws MFFoundationException {

		// Example: user u1, departments [d1], no roles, no positions and a blank orgId produce " (
		// ( c_user_code ='u1' AND c_type =1 )  OR (  ( c_dept_code ='d1' AND c_type =2 )  )  ) ".
		String userId = curUser.getUserId();
		List<String> depIds = curUser.getTotalDepIds();
		List<String> roleIds = curUser.getTotalRoleIds();
		List positions = curUser.getPositions();
		String orgId = curUser.getOrgId();
		List totalRoleIds = new ArrayList();
		totalRoleIds.addAll(roleIds);

		StringBuffer sql = new StringBuffer();
		sql.append(" ( ( c_user_code ='" + quote(userId) + "' AND c_type =1");
		sql.append(" ) ");

		StringBuffer groupCriteria = new StringBuffer();

		for (int i = 0; i < depIds.size(); i++) {
			String depItemId = depIds.get(i);
			if (groupCriteria.length() > 0) {
				groupCriteria.append(" OR ");
			}
			groupCriteria.append(" ( c_dept_code ='" + quote(depItemId)
					+ "' AND c_type =2");
			groupCriteria.append(" ) ");
		}
		StringBuffer titleCriteria = new StringBuffer();

		for (int i = 0; i < totalRoleIds.size(); i++) {
			String roleItemId = (String) totalRoleIds.get(i);
			if (titleCriteria.length() > 0) {
				titleCriteria.append(" OR ");
			}
			titleCriteria.append(" ( c_role_code ='" + quote(roleItemId)
					+ "' AND c_type=3");
			titleCriteria.append(" ) ");
		}
		
        // The organisation clause has no c_type condition. Although it is built after the
        // department and role clauses, it is appended to sql directly, so it appears right after
        // the user clause; the other groups are held in their own buffers until below.
        if (orgId!=null&&orgId.trim().length()>0)
        {
        	 sql.append(" OR (c_dept_code='"+quote(orgId)+"') ");	
        }

		StringBuffer positionCriteria = new StringBuffer();

		for (int i = 0; i < positions.size(); i++) {
			MFRole mfRole = (MFRole) positions.get(i);
			if (positionCriteria.length() > 0) {
				positionCriteria.append(" OR ");
			}
			String depItemId = mfRole.getLimitDepId();
			String roleItemId = mfRole.getRoleId();
			positionCriteria.append(" ( c_dept_code ='" + quote(depItemId)
					+ "' AND c_role_code='" + quote(roleItemId) + "' AND c_type =4 ");
			positionCriteria.append(" ) ");
		}

		// A group with no entries is left out entirely, so a user with no departments, roles or
		// positions matches only the user clause, plus the organisation clause if one was added.
		if (depIds.size() >= 1) {
			sql.append(" OR ( ");
			sql.append(groupCriteria.toString());
			sql.append(" ) ");
		}
		if (totalRoleIds.size() >= 1) {
			sql.append(" OR ( ");
			sql.append(titleCriteria.toString());
			sql.append(" ) ");
		}

		if (positionCriteria.length() > 0) {
			sql.append(" OR ( ");
			sql.append(positionCriteria.toString());
			sql.append(" ) ");
		}
		sql.append(" ) ");
		return sql.toString();
	}

	/**
	 * Appends " OR (c_dept_code='id') " for the Department whose sequenceId equals orgId, then
	 * recurses on its parentId, accumulating into the caller's buffer. Example: for d3 with parent
	 * d1, whose parentId is "org", the result is both clauses, d3 first. Each clause starts with
	 * OR, so the result must follow an existing condition.
	 */
	public static String  getAllParentOrgId(String orgId,StringBuffer str )
	{

		String hql = "from foundation.org.Department where sequenceId='"+quote(orgId)+"'";
		DataService dataService = (DataService)MFormContext.getService("DataService");
	    DataObject department = (DataObject) dataService.queryObject(hql, null);
	    if (department!= null)
        {
            str.append(" OR (c_dept_code='"+quote(orgId)+"') ");
            String parentId = department.getString("parentId");
            // Recursion stops at a null parentId, at "org", or at the first id with no matching
            // Department.
            if (parentId != null && !parentId.equals("org"))
            {
                getAllParentOrgId(parentId,str);
            }
        }
		return str.toString();
	}
	
	/**
	 * Same ancestor walk as getAllParentOrgId, but the clauses test the depId column.
	 */
	public static String  getAllParentOrgId1(String orgId,StringBuffer str )
	{

		String hql = "from foundation.org.Department where sequenceId='"+quote(orgId)+"'";
		DataService dataService = (DataService)MFormContext.getService("DataService");
	    DataObject department = (DataObject) dataService.queryObject(hql, null);
	    if (department!= null)
        {
            str.append(" OR (depId='"+quote(orgId)+"') ");
            String parentId = department.getString("parentId");
            if (parentId != null && !parentId.equals("org"))
            {
                getAllParentOrgId1(parentId,str);
            }
        }
		return str.toString();
	}
	/**
	 * Renders the user's direct department ids as an SQL IN list; for example, ["d1","d2"] becomes
	 * ('d1','d2'). A null user or an empty or null list yields "()".
	 */
	public static String getCurUserDepIds(MFUser user)
	{
		 StringBuffer str = new StringBuffer();
	     str.append("(");
	     if (user!=null)
	     {
			List<String> depIds = user.getDepIds();
			if (depIds != null && depIds.size() > 0)
			{
               for (String depId : depIds)
               {
			     str.append("'");
			     str.append(quote(depId));
			     str.append("'");
			     if (!depId.equals(depIds.get(depIds.size()-1)))
			     {
			     	str.append(",");
			     }
		       }
			}
	     }
	     str.append(")");
	     return str.toString();
	}

	private static String quote(String value) {
		return String.valueOf(value).replace("'", "''");
	}
}
