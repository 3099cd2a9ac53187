/*
 * Passes each FormContentService call to the injected formContentDao, with class-level
 * @Transactional covering every public method; updateFCInSourceView does its read and its write in
 * that one transaction.
 */
package com.gallarel.form.admin.form.service;

import com.gallarel.form.admin.form.foundation.FormContentDao;
import com.gallarel.form.admin.form.model.FormContent;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class FormContentServiceImpl implements FormContentService {
    @Resource(name = "formContentDao")
	FormContentDao formContentDao;
	
    /**
     * Precondition: a FormContent must already exist for formUuid; only its content bytes are
     * replaced, and every other field is written back as loaded.
     */
    public void updateFCInSourceView(byte[] contentBytes,String formUuid) {
    	FormContent mformContent = null;
    	
    	mformContent = formContentDao.getFormContentByFormUuid(formUuid);
    	
    	mformContent.setContent(contentBytes);
    	formContentDao.updateFormContent(mformContent);
    }
	/**
	 * 根据表单UUID 获取FormContent
	 * @param formUuid
	 * @return
	 */
	public FormContent getFormContentByFormUuid(String formUuid) {
		return formContentDao.getFormContentByFormUuid(formUuid);
	}
	public void updateFormContent(FormContent formContent) {
		formContentDao.updateFormContent(formContent);
	}
	public FormContentDao getFormContentDao() {
		return formContentDao;
	}
	public void setFormContentDao(FormContentDao formContentDao) {
		this.formContentDao = formContentDao;
	}
}
