/*
 * Holds one logic item's descriptive, tenant, lifecycle and audit data as a serializable bean with
 * plain getters and setters. No method validates or derives anything, so each field reads back
 * exactly what was last set, or null or 0 before any set.
 */
package com.gallarel.form.admin.logic.model;

import java.sql.Timestamp;

/**
 * Definition of a logic item: its service name and location.
 */
public class LogicInfo implements java.io.Serializable {
	/**
	 * Fixed at 1, so instances serialized before a field change still deserialize; change it when
	 * a change must break that compatibility.
	 */
	private static final long serialVersionUID = 1L;

	private String location;
	private String name;
	private String mid;
	private String desc;
	/**
	 * The int fields type, phase and resourceType read 0 until set, and nothing here checks their
	 * range.
	 */
	private int type;
	private String tenantId;
	private String serviceName;
	private String createdUser;
	/**
	 * The Timestamp fields keep the object passed to their setter, and the getters return that
	 * same object, so a caller that mutates it also changes this bean.
	 */
	private Timestamp createdDate;
	private int phase;
	private String uuid;
	private int resourceType;
	private String lastModifiedUser;
	private Timestamp lastModifiedDate;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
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

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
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

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getLastModifiedUser() {
		return lastModifiedUser;
	}

	public void setLastModifiedUser(String lastModifiedUser) {
		this.lastModifiedUser = lastModifiedUser;
	}

	public Timestamp getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Timestamp lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}
}
