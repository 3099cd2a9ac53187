/* Stand-in for the workflow engine (not in this repository): BasicAvailableTransition, written from its callers. */
package com.gallarel.engine.foundation.domain;

import com.gallarel.api.template.activity.AvailableTransition;

public class BasicAvailableTransition implements AvailableTransition, java.io.Serializable {
	private String tdid;
	private String name;
	private String toActDID;
	private String toActTID;
	private boolean multiPotentialOwners;
	private boolean selectPotentialOwners;
	private boolean originalExecutor;
	private boolean isAssignedToAll;
	private int routeType;
	private int forceType;
	private boolean conditionFlag;
	private String desc;
	private boolean multiSequence;

	public String getTdid() {
		return tdid;
	}

	public void setTdid(String tdid) {
		this.tdid = tdid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToActDID() {
		return toActDID;
	}

	public void setToActDID(String toActDID) {
		this.toActDID = toActDID;
	}

	public String getToActTID() {
		return toActTID;
	}

	public void setToActTID(String toActTID) {
		this.toActTID = toActTID;
	}

	public boolean isMultiPotentialOwners() {
		return multiPotentialOwners;
	}

	public void setMultiPotentialOwners(boolean multiPotentialOwners) {
		this.multiPotentialOwners = multiPotentialOwners;
	}

	public boolean isSelectPotentialOwners() {
		return selectPotentialOwners;
	}

	public void setSelectPotentialOwners(boolean selectPotentialOwners) {
		this.selectPotentialOwners = selectPotentialOwners;
	}

	public boolean isOriginalExecutor() {
		return originalExecutor;
	}

	public void setOriginalExecutor(boolean originalExecutor) {
		this.originalExecutor = originalExecutor;
	}

	public boolean getIsAssignedToAll() {
		return isAssignedToAll;
	}

	public void setAssignedToAll(boolean isAssignedToAll) {
		this.isAssignedToAll = isAssignedToAll;
	}

	public int getRouteType() {
		return routeType;
	}

	public void setRouteType(int routeType) {
		this.routeType = routeType;
	}

	public int getForceType() {
		return forceType;
	}

	public void setForceType(int forceType) {
		this.forceType = forceType;
	}

	public boolean isConditionFlag() {
		return conditionFlag;
	}

	public void setConditionFlag(boolean conditionFlag) {
		this.conditionFlag = conditionFlag;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean isMultiSequence() {
		return multiSequence;
	}

	public void setMultiSequence(boolean multiSequence) {
		this.multiSequence = multiSequence;
	}
}
