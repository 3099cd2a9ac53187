/* Stand-in for the workflow engine (not in this repository): MFIdentityService, written from its callers. */
package com.gallarel.api.identity;

import com.gallarel.api.MFException;
import com.gallarel.api.util.Page;
import java.util.List;
import java.util.Map;

public interface MFIdentityService {
	Map getUserIdAndNameMap(List userIds) throws MFException;
	Map getDepIdAndNameMap(List depIds) throws MFException;
	Map getRoleIdAndNameMap(List roleIds) throws MFException;
	String getParentDepIdOfDep(String depId) throws MFException;
	List getSubDepInfosOfDep(String depId) throws MFException;
	List getSubUserInfosOfDep(String depId) throws MFException;
	List getSubRoleInfosOfRoleCatalog(String roleCatalogId) throws MFException;
	List getSubRoleCatalogInfosOfRoleCatalog(String roleCatalogId) throws MFException;
	Page queryRoleInfos(String roleId, String roleName, String orderFilter, int start, int count) throws MFException;
}
