/*
 * Holds one custom code record in plain fields so a page can read it, and keeps the stored entity
 * type name and the two isEnable values in static fields.
 */
package com.gallarel.form.admin.code.action.form;

public class CustomCodeBean {

	/**
	 * Entity type name of the stored record; CustomCodeDao uses the same name in its queries.
	 */
	public static String ENTITY_NAME = "com.gallarel.form.model.MCustomCode";

	/**
	 * Value of isEnable meaning enabled; UN_ENABLE holds the other state, 2, so 0, the default of
	 * a new bean, matches neither.
	 */
	public static int ENABLE=1;
	
	public static int UN_ENABLE=2; 
	
	/**
	 * Own key of the record; codeUUID is a separate column that CustomCodeDao can also search by.
	 */
	private String UUID;
	private String codeUUID;
	private String itemValue;
	private String itemLable;
	private String entity;
	private String filter;
	private int order;
	private int isEnable;

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String uUID) {
		UUID = uUID;
	}

	public String getCodeUUID() {
		return codeUUID;
	}

	public void setCodeUUID(String codeUUID) {
		this.codeUUID = codeUUID;
	}

	public String getItemValue() {
		return itemValue;
	}

	public void setItemValue(String itemValue) {
		this.itemValue = itemValue;
	}

	public String getItemLable() {
		return itemLable;
	}

	public void setItemLable(String itemLable) {
		this.itemLable = itemLable;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getIsEnable() {
		return isEnable;
	}

	public void setIsEnable(int isEnable) {
		this.isEnable = isEnable;
	}

}
