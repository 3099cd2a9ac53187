/*
 * Serializable bean that carries one code record's values through plain getters and setters, with
 * no validation and no derived state.
 */
package com.gallarel.form.admin.code.action.form;

/**
 * Code table entry or code folder edited by the code console.
 */
public class CodeBean implements java.io.Serializable {
	/**
	 * A fixed version id keeps already serialized beans readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * This is static, so it is not written during serialization, and every instance sees the same
	 * value.
	 */
	public static String ENTITY_NAME = "com.gallarel.form.model.MCode";

	/**
	 * The int fields type, isEnable and order read as 0 until set, while every String field starts
	 * as null.
	 */
	private int type;
	private String tenantId;
	private String name;
	private String id;
	private String parentUUID;
	private String uuid;
	private int isEnable;
	private int order;
	private String desc;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentUUID() {
		return parentUUID;
	}

	public void setParentUUID(String parentUUID) {
		this.parentUUID = parentUUID;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getIsEnable() {
		return isEnable;
	}

	public void setIsEnable(int isEnable) {
		this.isEnable = isEnable;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
