package com.gallarel.form.admin.security.service;

import com.gallarel.form.admin.security.model.FormSecurityMessage;
import com.gallarel.form.admin.security.model.info.SecFileInfo;

import java.util.List;

/**
 * Reads and saves a form's permission grants. saveSecurityList takes storeType 1 for the database
 * and 2 for the file store.
 */
public interface FormSecurityService {
	/**
	 * 根据表单信息得到“权限”的集合
	 * @param secFileInfo 信息
	 * @return 
	 */
	public List getSecurityList(SecFileInfo secFileInfo);
	
	/**
	 * 保存表单权限
	 * @param formSecurityMessages 权限集合
	 * @param secFileInfo 信息
	 * @param storeType 存储数据， 1---DB 2---File
	 */
	public void saveSecurityList(List<FormSecurityMessage> formSecurityMessages,SecFileInfo secFileInfo, Integer storeType);
	
	/**
	 * 根据document的名字，得到表单UUID
	 * @param name document的名字
	 * @return
	 */
	public String getFormUuid(String name);
	
	/**
	 * 根据document的名字，得到表单的templateId
	 * @param name document的名字
	 * @return
	 */
	public String getFtid(String name);
}
