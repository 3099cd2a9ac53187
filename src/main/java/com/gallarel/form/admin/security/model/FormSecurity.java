/*
 * Serializable bean for one component's security setting on a form within a sub-scope. It stores
 * display, edit, required and business-operation state as int flags, plus a free-form controlSet
 * string. It only holds values; the boolean-typed FormSecurityMessage carries the same attributes
 * together with the component's name and type.
 */
package com.gallarel.form.admin.security.model;

import java.io.Serializable;

public class FormSecurity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String uuid;// ID
	private String formUuid;// 表单ID
	private String componentId;// 节点组件ID
	private String scopeUuid;// 当前子范围ID
	/**
	 * The four flags are ints rather than booleans, and nothing here limits them to 0 and 1.
	 */
	private int isDisplay;// 是否可显
	private int isEdit;// 是否可编辑
	private int isRequired;// 是否必填
	private int isBusOper;// 是否业务操作
	/**
	 * Kept as an opaque string; nothing in this class parses it.
	 */
	private String controlSet;
	
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getFormUuid() {
		return formUuid;
	}
	public void setFormUuid(String formUuid) {
		this.formUuid = formUuid;
	}
	public String getComponentId() {
		return componentId;
	}
	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}
	public String getScopeUuid() {
		return scopeUuid;
	}
	public void setScopeUuid(String scopeUuid) {
		this.scopeUuid = scopeUuid;
	}
	public int getIsDisplay() {
		return isDisplay;
	}
	public void setIsDisplay(int isDisplay) {
		this.isDisplay = isDisplay;
	}
	public int getIsEdit() {
		return isEdit;
	}
	public void setIsEdit(int isEdit) {
		this.isEdit = isEdit;
	}
	public int getIsBusOper() {
		return isBusOper;
	}
	public void setIsBusOper(int isBusOper) {
		this.isBusOper = isBusOper;
	}
	public int getIsRequired() {
		return isRequired;
	}
	public void setIsRequired(int isRequired) {
		this.isRequired = isRequired;
	}
	public String getControlSet() {
		return controlSet;
	}
	public void setControlSet(String controlSet) {
		this.controlSet = controlSet;
	}
	
	
}
