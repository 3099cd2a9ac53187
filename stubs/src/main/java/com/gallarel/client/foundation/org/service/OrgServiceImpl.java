// Stand-in for the platform client's organization service: a role changes place with its neighbour
// under the same parent, by their "roleIndex", in entity foundation.org.Role.
package com.gallarel.client.foundation.org.service;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.SpringContextHolder;

import commonj.sdo.DataObject;

import java.util.List;

public class OrgServiceImpl implements OrgService {

	public boolean moveRoleUp(String roleId) {
		return move(roleId, true);
	}

	public boolean moveRoleDown(String roleId) {
		return move(roleId, false);
	}

	private boolean move(String roleId, boolean up) {
		DataService ds = (DataService) SpringContextHolder.getBean("DataService");
		DataObject role = (DataObject) ds.queryObject("from foundation.org.Role where roleId = ?", new Object[] { roleId });
		if (role == null) {
			return false;
		}
		int index = role.getInt("roleIndex");
		String parentId = role.getString("parentId");
		List next = ds.queryList2("from foundation.org.Role where " + (parentId == null ? "parentId is null" : "parentId = ?")
				+ " and roleIndex " + (up ? "< ? order by roleIndex desc" : "> ? order by roleIndex asc"),
				parentId == null ? new Object[] { Integer.valueOf(index) } : new Object[] { parentId, Integer.valueOf(index) }, 0, 1);
		if (next.isEmpty()) {
			return false;
		}
		DataObject other = (DataObject) next.get(0);
		role.setInt("roleIndex", other.getInt("roleIndex"));
		other.setInt("roleIndex", index);
		ds.updateDataList(java.util.Arrays.asList(new Object[] { role, other }), null);
		return true;
	}
}
