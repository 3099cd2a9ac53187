/* Stand-in for the workflow engine (not in this repository): BasicMFUser, written from its callers. */
package com.gallarel.api.identity;

import java.util.List;

public class BasicMFUser implements MFUser, java.io.Serializable {
	private String userId;
	private String userName;
	private String logonName;
	private String password;
	private String orgId;
	private String email;
	private String mobileNumber;
	private String RTXNumber;
	private List depIds;
	private List totalDepIds;
	private List roleIds;
	private List totalRoleIds;
	private List positions;
	private List securityGroups;
	private List orgIds;
	private List roles;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLogonName() {
		return logonName;
	}

	public void setLogonName(String logonName) {
		this.logonName = logonName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getRTXNumber() {
		return RTXNumber;
	}

	public void setRTXNumber(String RTXNumber) {
		this.RTXNumber = RTXNumber;
	}

	public List getDepIds() {
		return depIds;
	}

	public void setDepIds(List depIds) {
		this.depIds = depIds;
	}

	public List getTotalDepIds() {
		return totalDepIds;
	}

	public void setTotalDepIds(List totalDepIds) {
		this.totalDepIds = totalDepIds;
	}

	public List getRoleIds() {
		return roleIds;
	}

	public void setRoleIds(List roleIds) {
		this.roleIds = roleIds;
	}

	public List getTotalRoleIds() {
		return totalRoleIds;
	}

	public void setTotalRoleIds(List totalRoleIds) {
		this.totalRoleIds = totalRoleIds;
	}

	public List getPositions() {
		return positions;
	}

	public void setPositions(List positions) {
		this.positions = positions;
	}

	public List getSecurityGroups() {
		return securityGroups;
	}

	public void setSecurityGroups(List securityGroups) {
		this.securityGroups = securityGroups;
	}

	public List getOrgIds() {
		return orgIds;
	}

	public void setOrgIds(List orgIds) {
		this.orgIds = orgIds;
	}

	public List getRoles() {
		return roles;
	}

	public void setRoles(List roles) {
		this.roles = roles;
	}
}
