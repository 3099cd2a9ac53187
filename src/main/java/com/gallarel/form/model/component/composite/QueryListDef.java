/*
 * Holds the definition of a query list: the form id, service type and related service item
 * settings, the main table's name, key and select information, and its child and parent tables
 * kept as JSON arrays. Each member is a plain field with a getter and setter except
 * getSelectInfos, which creates an empty map on first read.
 */
package com.gallarel.form.model.component.composite;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;

public class QueryListDef {
	private String formId;
	private Boolean isRelatedServiceItem;
	private String serviceType;
	private Map<String, String> selectInfos;//主表select信息
	private String mainTableName;//主表名
	private String pk;//主表id
	private String alias;
	private String tableName;
	private JSONArray mainTables;//子表
	private JSONArray parentTables;//父表
	/**
	 * Primitive int, so a definition whose status was never set reports 0.
	 */
	private int status;
	private String relServiceItemAssociation;
	private String relServiceItemType;

    public String getPk() {
		return pk;
	}
	public void setPk(String pk) {
		this.pk = pk;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getFormId() {
		return formId;
	}
	public void setFormId(String formId) {
		this.formId = formId;
	}
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	public String getMainTableName() {
		return mainTableName;
	}
	public void setMainTableName(String mainTableName) {
		this.mainTableName = mainTableName;
	}
	public JSONArray getMainTables() {
		return mainTables;
	}
	public void setMainTables(JSONArray mainTables) {
		this.mainTables = mainTables;
	}
	public JSONArray getParentTables() {
		return parentTables;
	}
	public void setParentTables(JSONArray parentTables) {
		this.parentTables = parentTables;
	}
    /**
     * Returns the wrapper as stored, so it is null until setRelatedServiceItem is called, unlike
     * status.
     */
    public Boolean getRelatedServiceItem(){
    	return isRelatedServiceItem;
    }
    
    public void setRelatedServiceItem(Boolean relatedServiceItem){
    	this.isRelatedServiceItem = relatedServiceItem;
    }
	/**
	 * Never returns null: an empty HashMap is created on demand and kept, so callers may put
	 * entries straight into the returned map, and after setSelectInfos(null) the next read starts
	 * a new empty map.
	 */
	public Map<String, String> getSelectInfos() {
		if(selectInfos == null){
			selectInfos = new HashMap<String, String>();
		}
		return selectInfos;
	}
	public void setSelectInfos(Map<String, String> selectInfos) {
		this.selectInfos = selectInfos;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getRelServiceItemAssociation() {
		return relServiceItemAssociation;
	}
	public void setRelServiceItemAssociation(String relServiceItemAssociation) {
		this.relServiceItemAssociation = relServiceItemAssociation;
	}
	public String getRelServiceItemType() {
		return relServiceItemType;
	}
	public void setRelServiceItemType(String relServiceItemType) {
		this.relServiceItemType = relServiceItemType;
	}

	
}
