/*
 * Contract for a form's security scopes: copying one, validating a scope name, listing a form's
 * scopes, saving basic data, fetching, deleting and updating. The store is chosen per call in
 * different ways. Copy, list and save take an Integer storeType, update takes a String
 * storageType, and fetch, delete and name validation take no storage argument at all.
 */
package com.gallarel.form.admin.security.service;

import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.info.SecFileInfo;

import java.util.List;

public interface FormSecScopeService {

	/* --------------------- Copy SecurityScope --------------------- */
	public FormSecurityScope copySecurityScope(FormSecurityScope fss, SecFileInfo secFileInfo, Integer storeType);
	
	/* --------------------- Validate ScopeName --------------------- */
	public boolean validateScopeName(FormSecurityScope fss, String scopeName);
	
	/* --------------------- GetSecScopeList By Form ID --------------------- */
	public List getSecScopeListByFid(SecFileInfo secFileInfo, Integer storeType);
	
	/* --------------------- 保存安全范围基本信息 --------------------- */
	public String saveSecScopeBasic(FormSecurityScope fss, SecFileInfo secFileInfo, Integer storeType) ;
	
	/* --------------------- 获取安全范围 --------------------- */
	public FormSecurityScope getSecScopeByUuid(FormSecurityScope fss, SecFileInfo secFileInfo);
	
	/* --------------------- 删除安全范围 --------------------- */
	public void deleteSecScopeByUuid(SecFileInfo secFileInfo);
	
	/* --------------------- Update SecurityScope --------------------- */
	public void updateSecScope(FormSecurityScope fss, String storageType);
}
