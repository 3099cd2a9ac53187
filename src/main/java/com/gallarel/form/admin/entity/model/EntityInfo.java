/*
 * A serializable bean carrying the fields of one entity definition, from the table, key strategy
 * and data source name to the creation and last-change audit data. Every accessor stores or
 * returns its value unchanged, and nothing checks that the fields agree with one another.
 */
package com.gallarel.form.admin.entity.model;

import java.sql.Timestamp;

/**
 * Definition of an entity: name, table, key strategy and data source.
 */
public class EntityInfo implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String uuid;
	private String entity;
	/**
	 * type and state are Integer objects and may be null, unlike phase and storeType, which are
	 * ints and read 0 when unset. Code that unboxes getType or getState into an int throws
	 * NullPointerException on an unset value.
	 */
	private Integer type;
	private String mid;
	private String tableName;
	private String keyStrategy;
	private String cacheType;
	private String name;
	private String desc;
	private String tenantId;
	private Integer state;
	private String createdUser;
	/**
	 * A mutable java.sql.Timestamp kept by reference. The getter returns the very object passed to
	 * the setter, so a caller that changes it alters this entity's value too; lastModifiedDate
	 * works the same way.
	 */
	private Timestamp createdDate;
	private int phase;
	private String dsName;
	private int storeType;
	/**
	 * Kept apart from keyStrategy. The class does not link the two, so setting one leaves the
	 * other as it was.
	 */
	private String sequenceName;
	private Timestamp lastModifiedDate;
	private String lastModifiedUser;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getKeyStrategy() {
		return keyStrategy;
	}

	public void setKeyStrategy(String keyStrategy) {
		this.keyStrategy = keyStrategy;
	}

	public String getCacheType() {
		return cacheType;
	}

	public void setCacheType(String cacheType) {
		this.cacheType = cacheType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getCreatedUser() {
		return createdUser;
	}

	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}

	public Timestamp getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}

	public int getPhase() {
		return phase;
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public int getStoreType() {
		return storeType;
	}

	public void setStoreType(int storeType) {
		this.storeType = storeType;
	}

	public String getSequenceName() {
		return sequenceName;
	}

	public void setSequenceName(String sequenceName) {
		this.sequenceName = sequenceName;
	}

	public Timestamp getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Timestamp lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public String getLastModifiedUser() {
		return lastModifiedUser;
	}

	public void setLastModifiedUser(String lastModifiedUser) {
		this.lastModifiedUser = lastModifiedUser;
	}
}
