/* Stand-in for the workflow engine (not in this repository): SubstituteItem, written from its callers. */
package com.gallarel.api.substitute;

import java.sql.Timestamp;

public class SubstituteItem implements java.io.Serializable {
	private String id;
	private String userId;
	private String userName;
	private String substitutorId;
	private String substitutorName;
	private String pdid;
	private String processName;
	private String adid;
	private String activityName;
	private Timestamp validFromDate;
	private Timestamp validToDate;
	private SubstituteType substituteType;
	private ScopeType scopeType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getSubstitutorId() {
		return substitutorId;
	}

	public void setSubstitutorId(String substitutorId) {
		this.substitutorId = substitutorId;
	}

	public String getSubstitutorName() {
		return substitutorName;
	}

	public void setSubstitutorName(String substitutorName) {
		this.substitutorName = substitutorName;
	}

	public String getPdid() {
		return pdid;
	}

	public void setPdid(String pdid) {
		this.pdid = pdid;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public Timestamp getValidFromDate() {
		return validFromDate;
	}

	public void setValidFromDate(Timestamp validFromDate) {
		this.validFromDate = validFromDate;
	}

	public Timestamp getValidToDate() {
		return validToDate;
	}

	public void setValidToDate(Timestamp validToDate) {
		this.validToDate = validToDate;
	}

	public SubstituteType getSubstituteType() {
		return substituteType;
	}

	public void setSubstituteType(SubstituteType substituteType) {
		this.substituteType = substituteType;
	}

	public ScopeType getScopeType() {
		return scopeType;
	}

	public void setScopeType(ScopeType scopeType) {
		this.scopeType = scopeType;
	}
}
