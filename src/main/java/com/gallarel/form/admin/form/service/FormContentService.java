/*
 * Declares reading a form's FormContent by form UUID and writing it back, either whole or by
 * replacing only its content bytes.
 */
package com.gallarel.form.admin.form.service;

import com.gallarel.form.admin.form.model.FormContent;

public interface FormContentService {
	public void updateFCInSourceView(byte[] contentBytes,String formUuid);
	/**
	 * 根据表单UUID 获取FormContent
	 * @param formUuid
	 * @return
	 */
	public FormContent getFormContentByFormUuid(String formUuid);
	public void updateFormContent(FormContent formContent);
}
