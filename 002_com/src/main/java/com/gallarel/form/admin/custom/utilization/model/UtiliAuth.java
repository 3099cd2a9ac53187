package com.gallarel.form.admin.custom.utilization.model;

/**
 * Authorisation of a user, role or department on a utilization.
 */
public class UtiliAuth implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String roleId;
	private String depId;
	private String utiliId;
	private String userId;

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

	public String getUtiliId() {
		return utiliId;
	}

	public void setUtiliId(String utiliId) {
		this.utiliId = utiliId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
