package com.gallarel.form.engine.trigger;

import commonj.sdo.DataObject;

/**
 * One audited data change of a request: operation, title, entity, table and the data object, collected by DataAuditHelper and written as an operation log.
 */
public class DataAuditInfo {

	private String operate;
	private String title;
	private String entity;
	private String tableName;
	private String uuid;
	private DataObject dataObj;

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public DataObject getDataObj() {
		return dataObj;
	}

	public void setDataObj(DataObject dataObj) {
		this.dataObj = dataObj;
	}

}
