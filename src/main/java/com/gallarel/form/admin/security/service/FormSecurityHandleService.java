package com.gallarel.form.admin.security.service;

import java.io.InputStream;

/**
 * 
 * 权限管理（导入导出）
 * 
 */
public interface FormSecurityHandleService {
	/**
	 * 将xml文件转换为表单模型
	 */
	void importDocumentToModel(String formUuid,String formName, InputStream inputStream);

	/**
	 * 将表单模型转换为xml文件
	 */
	byte[] exportModelToDocument(String formUuid);
}
