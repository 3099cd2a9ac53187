/*
 * A serializable bean for one utilization catalog node, with the same fields as the query set's
 * Catalog. Values go in and out of the accessors unchanged, and nothing here checks them.
 */
package com.gallarel.form.admin.custom.utilization.model;

/**
 * Node of the utilization catalog.
 */
public class UtilizationTree implements java.io.Serializable {

	private String uuid;
	private int type;
	private String tenantId;
	/**
	 * Only an id string. The node holds no child list or parent reference, so the shape of the
	 * tree exists only through these ids.
	 */
	private String parentId;
	/**
	 * index, type and isEnable are ints, so a new node reads 0 for each until it is set, while the
	 * String fields read null.
	 */
	private int index;
	private String id;
	private String name;
	private String formId;
	private int isEnable;
	private String desc;
	private String formValue;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public int getIsEnable() {
		return isEnable;
	}

	public void setIsEnable(int isEnable) {
		this.isEnable = isEnable;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getFormValue() {
		return formValue;
	}

	public void setFormValue(String formValue) {
		this.formValue = formValue;
	}
}
