/*
 * Holds one member of a security scope as a mutable bean, tied to its scope through scopeUuid. The
 * int type holds one of the six codes declared at the end, and the string id fields beside it name
 * the member that code refers to. The class only stores these values and checks nothing between
 * them.
 */
package com.gallarel.form.model.form.security;

import java.io.Serializable;

/**
 * Who a security scope applies to: a user, department, role, position (department and role), flow activity or security group, by type.
 */
public class AuthorizationScopeItem implements Serializable {
	private String uuid;
	private String scopeUuid;
	/**
	 * Stays 0 until setType is called, and 0 matches none of the type codes.
	 */
	private int type;
	private String userId;
	private String depId;
	private String roleId;
	private String pdid;
	private String adid;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDepId() {
		return depId;
	}

	public void setDepId(String depId) {
		this.depId = depId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getPdid() {
		return pdid;
	}

	public void setPdid(String pdid) {
		this.pdid = pdid;
	}

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	/**
	 * Codes 1 to 6 are the values meant for type; nothing here forces type into this range.
	 */
	public static final int USER_TYPE = 1;
	public static final int DEP_TYPE = 2;
	public static final int ROLE_TYPE = 3;
	public static final int POSITION_TYPE = 4;
	public static final int FLOWACT_TYPE = 5;
	public static final int GROUP_TYPE = 6;

}
