/*
 * Declares storage for FormSecurity records grouped under a scope. They are read by the scope
 * carried in SecFileInfo, and can be removed either one by one by uuid or all together by scope
 * uuid.
 */
package com.gallarel.form.admin.security.foundation;

import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityOperateSet;
import com.gallarel.form.admin.security.model.info.SecFileInfo;

import java.util.List;

public interface FormSecurityDao {

	/**
	 * 根据总域查出开放权限设置的实体列表
	 * 
	 * @param secFileInfo
	 * 
	 */
	public List<FormSecurity> getFormSecurityByScopeUuid(SecFileInfo secFileInfo);

	/**
	 * 保存
	 * 
	 */
	public void save(FormSecurity formSecurity);

	/**
	 * 更新
	 * 
	 */
	public void update(FormSecurity formSecurity);

	/**
	 * 根据总域删除..
	 * 
	 */
	public void deleteByScopeUuid(String scopeUuid);

	/**
	 * 根据Uuid删除
	 * 
	 */
	public void delete(String uuid);

	/**
	 * SecFileInfo is the same locator the file-based DAOs use to resolve a form's XML file.
	 */
	public void saveFormSecList2File(List<FormSecurity> formSecurityList,
			SecFileInfo secFileInfo);

	public String getFormUuid(String fSec);

	public void saveOpterate(FormSecurityOperateSet operateSet);

	public String getFtid(String uuid);

}
