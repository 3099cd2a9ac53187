/*
 * Defines storage for form security scopes, each tied to a form uuid and a name. SecFileInfo
 * carries the ids that locate a scope, and modulePath is what the file-based implementation uses
 * to find a form's XML file.
 */
package com.gallarel.form.admin.security.foundation;

import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.info.SecFileInfo;

import java.util.List;

public interface FormSecScopeDao {

	/**
	 * 根据scopeName和表单定义id查出结果
	 * @return int
	 */
	public int getSeScopeNumsByName(FormSecurityScope formSecurityScope, String
			modulePath, boolean isUpdate);

	/**
	 * 添加
	 */
	public void save(FormSecurityScope formSecurityScope, SecFileInfo secFileInfo);

	/**
	 * 更新
	 */
	public void update(FormSecurityScope formSecurityScope, String modulePath);

	/**
	 * 删除
	 */
	public void delete(SecFileInfo secFileInfo);

	/**
	 * 根据uuid获取总域
	 */
	public FormSecurityScope getSecurityScope(FormSecurityScope fss, SecFileInfo secFileInfo);

	/**
	 * 根据ftid获取所有的属于此表单的总域
	 * @param secFileInfo
	 * @return
	 */
	public List<FormSecurityScope> getSecScopeListByFid(SecFileInfo secFileInfo);

}
