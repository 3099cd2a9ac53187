package com.gallarel.form.admin.custom.queryset.model;

/**
 * Authorisation of a user, role or department on a query set.
 */
public class Auth implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String roleId;
	private String depId;
	private String userId;
	private int type;
	private String queryId;
	// row identity; Hibernate fills it on save
	private String uuid;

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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getQueryId() {
		return queryId;
	}

	public void setQueryId(String queryId) {
		this.queryId = queryId;
	}
}
