/*
 * Serializable bean describing one form version: its identity, creator and tenant, dates and users
 * of creation, publishing and last change, and several numeric codes. Every method is a plain
 * getter or setter that stores or returns its field as given, with no validation, defaults or
 * links between fields. Nothing here keeps the dates in order or ties state to the published
 * fields. The class declares no serialVersionUID, so Java derives one from the class structure,
 * and adding, removing or retyping a field changes it.
 */
package com.gallarel.form.admin.form.model;

import java.sql.Timestamp;

/**
 * A version of a form and its state.
 */
public class FormInfo implements java.io.Serializable {

	private String uuid;
	private String mid;
	private String createdUser;
	private Timestamp createdDate;
	/**
	 * Integer wrapper, so an unset state is null, and unboxing it into an int throws
	 * NullPointerException.
	 */
	private Integer state;
	private String name;
	/**
	 * Also a wrapper and null until set, unlike the int fields below.
	 */
	private Integer version;
	private String operator;
	private String nodeUuid;
	private String tenantId;
	private String publishedUser;
	private String ftid;
	private String desc;
	/**
	 * The primitive ints type, phase and storeType read 0 when never set, so 0 cannot be told
	 * apart from unset.
	 */
	private int type;
	private int phase;
	/**
	 * java.sql.Timestamp, like createdDate and lastModifiedDate; the setters keep the caller's
	 * mutable instance itself, so changing it later changes this bean.
	 */
	private Timestamp publishedDate;
	private String operatorName;
	private int storeType;
	private String lastModifiedUser;
	private Timestamp lastModifiedDate;
	/**
	 * resourceType and businessEable are wrappers too and stay null until set.
	 */
	private Integer resourceType;
	private String fileLocation;
	private Integer businessEable;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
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

	/**
	 * Accepts null, which getCreatedDate then returns as is.
	 */
	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getNodeUuid() {
		return nodeUuid;
	}

	public void setNodeUuid(String nodeUuid) {
		this.nodeUuid = nodeUuid;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getPublishedUser() {
		return publishedUser;
	}

	public void setPublishedUser(String publishedUser) {
		this.publishedUser = publishedUser;
	}

	public String getFtid() {
		return ftid;
	}

	public void setFtid(String ftid) {
		this.ftid = ftid;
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

	public int getPhase() {
		return phase;
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	public Timestamp getPublishedDate() {
		return publishedDate;
	}

	public void setPublishedDate(Timestamp publishedDate) {
		this.publishedDate = publishedDate;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public int getStoreType() {
		return storeType;
	}

	public void setStoreType(int storeType) {
		this.storeType = storeType;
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

	public Integer getResourceType() {
		return resourceType;
	}

	public void setResourceType(Integer resourceType) {
		this.resourceType = resourceType;
	}

	public String getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}

	public Integer getBusinessEable() {
		return businessEable;
	}

	public void setBusinessEable(Integer businessEable) {
		this.businessEable = businessEable;
	}
}
