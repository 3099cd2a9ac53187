/*
 * Describes one member of a security scope, linked to it by scopeUuid and also carrying a scope
 * name. Each member kind has an id field paired with a name field, and type is a plain int.
 * Nothing here ties type to which id is filled or keeps a name in step with its id, so callers
 * must set both together.
 */
package com.gallarel.form.admin.security.model;

/**
 * One member (user, role, department, process or activity) of a security scope.
 */
public class FormSecurityScopeItem implements java.io.Serializable {

	/**
	 * As in the scope class, no serialVersionUID is declared, so the computed one changes whenever
	 * members change.
	 */
	private String scopeUuid;
	/**
	 * type reads 0 until set, and any int is accepted.
	 */
	private int type;
	private String roleId;
	private String depId;
	private String pdId;
	private String adId;
	private String userId;
	private String roleName;
	private String depName;
	private String userName;
	private String adName;
	private String pdName;
	private String uuid;
	private String desc;
	/**
	 * scopeName is stored apart from scopeUuid; setting either leaves the other unchanged.
	 */
	private String scopeName;

	public String getScopeUuid() {
		return scopeUuid;
	}

	public void setScopeUuid(String scopeUuid) {
		this.scopeUuid = scopeUuid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getDepId() {
		return depId;
	}

	public void setDepId(String depId) {
		this.depId = depId;
	}

	public String getPdId() {
		return pdId;
	}

	public void setPdId(String pdId) {
		this.pdId = pdId;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getDepName() {
		return depName;
	}

	public void setDepName(String depName) {
		this.depName = depName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAdName() {
		return adName;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public String getPdName() {
		return pdName;
	}

	public void setPdName(String pdName) {
		this.pdName = pdName;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getScopeName() {
		return scopeName;
	}

	public void setScopeName(String scopeName) {
		this.scopeName = scopeName;
	}
}
