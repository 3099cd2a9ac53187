/* Stand-in for the workflow engine (not in this repository): BasicMFRole, written from its callers. */
package com.gallarel.api.identity;

public class BasicMFRole implements MFRole, java.io.Serializable {
	private String roleId;
	private String roleName;
	private String limitDepId;
	private boolean unLimitedFlag;

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getLimitDepId() {
		return limitDepId;
	}

	public void setLimitDepId(String limitDepId) {
		this.limitDepId = limitDepId;
	}

	public boolean isUnLimitedFlag() {
		return unLimitedFlag;
	}

	public void setUnLimitedFlag(boolean unLimitedFlag) {
		this.unLimitedFlag = unLimitedFlag;
	}
}
