/*
 * Non-serializable view of one component's security setting. It pairs the component's id, name and
 * type with boolean display, edit, required and business-operation flags, a controlSet string and
 * an isNewItem marker. The flags mirror the int fields of FormSecurity, and every member is a
 * plain accessor.
 */
package com.gallarel.form.admin.security.model;

public class FormSecurityMessage {
	private String componentId;
	private String componentName;
	private String componentType;
	private String formUuid;
	private String scopeUuid;
	private String uuid;
	private String controlSet;
	private boolean isDisplay;
	private boolean isEdit;
	private boolean isRequired;
	private boolean isBusOper;
	private boolean isNewItem;
	
	public String getComponentId() {
		return componentId;
	}
	
	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}
	
	public String getComponentName() {
		return componentName;
	}
	
	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}
	
	public String getComponentType() {
		return componentType;
	}
	
	public void setComponentType(String componentType) {
		this.componentType = componentType;
	}

	public String getFormUuid() {
		return formUuid;
	}

	public void setFormUuid(String formUuid) {
		this.formUuid = formUuid;
	}
	
	public String getScopeUuid() {
		return scopeUuid;
	}
	
	public void setScopeUuid(String scopeUuid) {
		this.scopeUuid = scopeUuid;
	}

	/**
	 * Boolean getters use the getIsX form, so bean introspection exposes properties named
	 * isDisplay, isRequired, isEdit and isBusOper rather than display and so on.
	 */
	public boolean getIsDisplay() {
		return isDisplay;
	}
	
	public void setIsDisplay(boolean isDisplay) {
		this.isDisplay = isDisplay;
	}
	
	public boolean getIsRequired() {
		return isRequired;
	}
	
	public void setIsRequired(boolean isRequired) {
		this.isRequired = isRequired;
	}
	
	public boolean getIsEdit() {
		return isEdit;
	}
	
	public void setIsEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	
	public boolean getIsBusOper() {
		return isBusOper;
	}
	
	public void setIsBusOper(boolean isBusOper) {
		this.isBusOper = isBusOper;
	}
	
	public String getUuid() {
		return uuid;
	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public String getControlSet() {
		return this.controlSet;
	}
	
	public void setControlSet(String controlSet) {
		this.controlSet = controlSet;
	}
	
	public boolean isNewItem() {
		return isNewItem;
	}
	
	/**
	 * This setter and setIsNewItem write the same field. Under bean rules this one pairs with
	 * isNewItem() as the property newItem, while setIsNewItem forms a separate write-only property
	 * named isNewItem.
	 */
	public void setNewItem(boolean isNewItem) {
		this.isNewItem = isNewItem;
	}

	public void setIsNewItem(boolean isNewItem) {
		this.isNewItem = isNewItem;
	}
}
