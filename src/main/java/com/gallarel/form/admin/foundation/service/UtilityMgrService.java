/*
 * Builds tree JSON for role, user and department pickers, each rooted at a catalog or department
 * id.
 */
package com.gallarel.form.admin.foundation.service;

import com.gallarel.api.identity.MFIdentityService;

public interface UtilityMgrService  {
	
	public String getRoleTreeJsonStr(String roleCatalogId,boolean mulSelectFlag,
			MFIdentityService identityService);
	
	public String getUserTreeJsonStr(String depId,boolean mulSelectFlag,
			MFIdentityService identityService);
	
	public String getDepTreeJsonStr(String depId,boolean mulSelectFlag,
			MFIdentityService identityService);

}
