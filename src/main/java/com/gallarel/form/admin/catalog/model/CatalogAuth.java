/*
 * Serializable bean for one authorisation row on a catalog node: catalogUuid names the node, and
 * the user, role and department ids and names say who is granted it, with type and index as plain
 * ints. It has no logic of its own, so unset strings read null and unset ints read 0.
 */
package com.gallarel.form.admin.catalog.model;

/**
 * Authorisation of one user, role or department on a catalog node.
 */
public class CatalogAuth implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String catalogUuid;
	private String uuid;
	private String userName;
	private String userId;
	/**
	 * Written to catalog XML as decimal text and parsed back with Integer.valueOf on import, so
	 * the value round-trips only as an integer.
	 */
	private int type;
	private String roleName;
	private String roleId;
	private int index;
	private String depName;
	private String depId;

	public String getCatalogUuid() {
		return catalogUuid;
	}

	public void setCatalogUuid(String catalogUuid) {
		this.catalogUuid = catalogUuid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getDepName() {
		return depName;
	}

	public void setDepName(String depName) {
		this.depName = depName;
	}

	public String getDepId() {
		return depId;
	}

	public void setDepId(String depId) {
		this.depId = depId;
	}
}
