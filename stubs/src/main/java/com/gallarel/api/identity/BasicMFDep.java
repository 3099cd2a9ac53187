/* Stand-in for the workflow engine (not in this repository): BasicMFDep, written from its callers. */
package com.gallarel.api.identity;

public class BasicMFDep implements MFDep, java.io.Serializable {
	private String depId;
	private String depName;
	private String parentId;

	public String getDepId() {
		return depId;
	}

	public void setDepId(String depId) {
		this.depId = depId;
	}

	public String getDepName() {
		return depName;
	}

	public void setDepName(String depName) {
		this.depName = depName;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
