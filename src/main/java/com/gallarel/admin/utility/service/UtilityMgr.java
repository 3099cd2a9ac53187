/*
 * Declares the tree-building and role-query operations that the selection actions delegate to,
 * each taking the identity service the caller got from the session. The actions write the returned
 * tree strings to the response as they are; mulSelectFlag comes from the action's field and
 * contextPath from the request.
 */
package com.gallarel.admin.utility.service;

import com.gallarel.api.identity.MFIdentityService;
import com.gallarel.api.util.Page;
import com.gallarel.engine.foundation.rule.RuleException;

import java.util.List;

public interface UtilityMgr {
    public String getRoleTreeJsonStr(String roleCatalogId,boolean mulSelectFlag, String contextPath, MFIdentityService identityService);
    
    /**
     * start is the 1-based first row and count the page size, as computed by the role list action;
     * sortFilter is either empty or a full ORDER BY fragment.
     */
    public Page queryRoles(String queryId, String queryName , String sortFilter, int start, int count, MFIdentityService identityService) throws RuleException;
	
	public String getUserTreeJsonStr(String depId,boolean mulSelectFlag, String contextPath, MFIdentityService identityService);
	
	public String getDepTreeJsonStr(String depId,boolean mulSelectFlag, String contextPath, MFIdentityService identityService);

	public String getDepAndOrg(boolean mulSelectFlag,String contextPath,MFIdentityService identityService,int level);
	
	public String getSubDepAndOrg(String depId, boolean mulSelectFlag ,String contextPath,MFIdentityService identityService , int level);

	public String getUsersAndDepsInDep(String depId,boolean mulSelectFlag,String contextPath,MFIdentityService identityService,int level);
	
	public String getRolesInCatalog(boolean mulSelectFlag,String contextPath,MFIdentityService identityService,String catalogId);
	
	public String getSubRolesInCatalog(String catalogId,boolean mulSelectFlag,String contextPath,MFIdentityService identityService,String roleId);
	
	public String getProcessTreeConstructData(List processes, boolean isDefaultQueryVersion);
}
