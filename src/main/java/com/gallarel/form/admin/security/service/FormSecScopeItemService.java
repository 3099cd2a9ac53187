/*
 * Contract for creating, reading, listing, updating and deleting security scope items. Each call
 * is located by a SecFileInfo, and every call except isRepeated also takes a storeType that
 * selects the storage.
 */
package com.gallarel.form.admin.security.service;

import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.form.admin.security.model.info.SecFileInfo;

import java.util.List;

public interface FormSecScopeItemService {
	
	public void updateScopeItem(FormSecurityScopeItem fssi,SecFileInfo secFileInfo,Integer storeType);

	public FormSecurityScopeItem getSecScopeItemByUuid(String uuid, SecFileInfo secFileInfo, Integer storeType);

	public String addSecScopeItem(FormSecurityScopeItem fssi,SecFileInfo secFileInfo,Integer storeType);
	
	public List getSecScopeItemsBySUuid(SecFileInfo secFileInfo,Integer storeType);
	
	public void deleteSecScopeItemByUuid(String uuid,SecFileInfo secFileInfo,Integer storeType);

	/**
	 * Takes no storeType, so the implementation picks its store from the work phase alone.
	 */
	public boolean isRepeated(FormSecurityScopeItem formSecurityScopeItem,
			SecFileInfo secFileInfo);
	
	
}
