/*
 * Static builders for test identity data: a user with fixed department and role lists, plus
 * separate role and department lists. Every call creates new objects.
 */
package com.gallarel.form.test;

import com.gallarel.api.identity.BasicMFDep;
import com.gallarel.api.identity.BasicMFRole;
import com.gallarel.api.identity.BasicMFUser;
import com.gallarel.api.identity.MFUser;
import com.gallarel.engine.foundation.config.MFSystemProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化测试数据
 */
@SuppressWarnings("unchecked")
public class InitTestData {
	
	/**
	 * 获取用户对象信息
	 * @return MFUSER
	 * */
	public static MFUser getAdminUser(){
		 List  depIds = null;
		
		 // The user's department ids come from getDepIds and its roles from getRoleList, so any
		 // change there carries over to the user.
		 BasicMFUser  user = new BasicMFUser();
		 user.setUserId("userId");
		 user.setDepIds(getDepIds());
		 user.setRoles(getRoleList());
		 
		 return user;
	}
	
	/**
	 * 获取角色列表
	 * @return List
	 * */
	public static List getRoleList(){
		// Only the first role's id is read from the system-admin property, so it follows
		// configuration. The other two ids are fixed.
		String  roleAdminId = MFSystemProperties.getInstance().getSystemAdmin();
		 List roles = new ArrayList();
		 
		 BasicMFRole  role1 = new BasicMFRole();
		 role1.setRoleId(roleAdminId );
		 role1.setRoleName("roleName1");
		 
		 BasicMFRole  role2 = new BasicMFRole();
		 role2.setRoleId("roleId2");
		 role2.setRoleName("roleName2");
		 
		 BasicMFRole  role3 = new BasicMFRole();
		 role3.setRoleId("roleId3");
		 role3.setRoleName("roleName3");
		 
		 roles.add(role1);
		 roles.add(role2);
		 roles.add(role3);
		 return roles;
	}
	
	/**
	 * 获取角色列表（与role列表是同一级别，群组）
	 * @return List
	 * */
	public static List getRoleCatalogList(){
		 // These three roles are not given to the user built by getAdminUser.
		 List roles = new ArrayList();
		 
		 BasicMFRole  role4 = new BasicMFRole();
		 role4.setRoleId("roleId4");
		 role4.setRoleName("roleName4");
		 
		 BasicMFRole  role5 = new BasicMFRole();
		 role5.setRoleId("roleId5");
		 role5.setRoleName("roleName5");
		 
		 BasicMFRole  role6 = new BasicMFRole();
		 role6.setRoleId("roleId6");
		 role6.setRoleName("roleName6");
		 
		 roles.add(role4);
		 roles.add(role5);
		 roles.add(role6);
		 return roles;
	}
	
	public static List getDep(){
		 BasicMFDep dep1 = new BasicMFDep();
		 dep1.setDepId("manageDep");
		 dep1.setDepName("管理部门");
		 
		 BasicMFDep dep2 = new BasicMFDep();
		 dep2.setDepId("developDep");
		 dep2.setDepName("开发部门");
		 
		 List deps = new ArrayList();
		 deps.add(dep1);
		 deps.add(dep2);
		 return deps;
	}
	
	public static List getDepIds(){
		 // Maps getDep in order, giving [manageDep, developDep]. The cast holds because getDep
		 // adds only BasicMFDep objects.
		 List depIds = new ArrayList();
		 List deps = getDep();
		 for(Object dep:deps){
			 BasicMFDep bDep = (BasicMFDep)dep;
			 depIds.add(bDep.getDepId());
		 }
        return depIds;
		
	}
	 
}
