/*
 * Declares storage for the items inside a security scope. In the DB version items are addressed by
 * real uuids, while the file version uses an item's position in its scope as the uuid string.
 */
package com.gallarel.form.admin.security.foundation;

import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.form.admin.security.model.info.SecFileInfo;

import java.util.List;

public interface FormSecScopeItemDao {

	/**
	 * 根据fssi.type  根据查出的实体的不同,判断是否与数据库中已存在的有重复
	 * @param formSecurityScopeItem
	 */
	public FormSecurityScopeItem getRepeatedScopeItem(FormSecurityScopeItem formSecurityScopeItem
			, SecFileInfo secFileInfo);
	
	public FormSecurityScopeItem getSecScopeItemByUuid(String uuid, SecFileInfo secFileInfo);

	/**
	 * 添加
	 */
	public void add(FormSecurityScopeItem fssi, SecFileInfo secFileInfo);
	public void update(FormSecurityScopeItem fssi, SecFileInfo secFileInfo);
	
	/**
	 * 根据sutuid删除
	 * @param saUUid
	 */
	public void deleteByScopeUuid(String saUUid);//by sUUid
	public void delete(String uuid, SecFileInfo secFileInfo);//by uuid

	@SuppressWarnings("unchecked")
	public List getScopeItemsBySUuid(SecFileInfo secFileInfo);
	
}
