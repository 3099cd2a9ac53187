/*
 * Carries a scope name, form id and module path; FormSecScopeItemServiceImpl reads the scope name
 * and module path to locate a scope inside the form's _sec.xml file.
 */
package com.gallarel.form.admin.security.model.info;

public class SecFileInfo {
	private String scopeName;
	private String formId;
	private String modulePath;
	
	public String getScopeName(){
		return scopeName;
	}
	public void setScopeName(String scopeName){
		this.scopeName = scopeName;
	}
	public String getFormId(){
		return formId;
	}
	public void setFormId(String formId){
		this.formId = formId;
	}
	public String getModulePath(){
		return modulePath;
	}
	public void setModulePath(String modulePath){
		this.modulePath = modulePath;
	}
	
}
