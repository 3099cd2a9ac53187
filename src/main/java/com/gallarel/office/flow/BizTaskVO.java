/*
 * Extends TaskVO with business-flow fields such as the business uuid, plate, title, starter, flow
 * status and type, deadline settings and the process expiry, deadline and completion times.
 * BizTaskProcessor reads these getters to fill each CoordinationTask data object, and its
 * columnMapping names the matching columns for query conditions.
 */
package com.gallarel.office.flow;

import com.gallarel.engine.foundation.domain.TaskVO;

import java.sql.Timestamp;

public class BizTaskVO extends TaskVO {
	/** 设定业务唯一的id */
	private String uuid;

	/** *公文所属板块的id* */
	private String plateId;

	/** *紧急程度* */
	private String emergencyDegree;

	/** *标题* */
	private String title;

	/** *发起人id* */
	private String starterId;

	/** *发起时间* */
	private Timestamp startTime;

	/** *流程状态(草稿、流转、结束)* */
	private int flowStatus;

	/** *流程类型* */
	private int type;
	
	/** *流程子类型* */
	private int subType;

	/** *流程定义流水ID* */
	private String piid;

	/**
	 * Copied as text to the completeFlag field of the task data object.
	 */
	private String completeFlag;

	/** 时限类型 */
	private int deadlineType;
	
	/** 时限范围 */
	private String deadlineValue;
	
	/**
	 * Not copied by BizTaskProcessor, but o.starterDepId in a condition maps to C_STARTER_DEP_ID.
	 */
	private String starterDepId;
	
	/**
	 * Copied as an int to isTrack.
	 */
	private int isTrack;
	
	/**
	 * Shown as the deadline of a handled task when its deadline type is 4.
	 */
	private Timestamp processExpiredTime;	// 流程截至时间
	
	/**
	 * Copied as a date to redTime.
	 */
	private Timestamp  redTime;		// 办结期限
	
	private Timestamp completedTime;	// 办结时间
	
	/**
	 * @return the completedTime
	 */
	public Timestamp getCompletedTime() {
		return completedTime;
	}

	/**
	 * @param completedTime the completedTime to set
	 */
	public void setCompletedTime(Timestamp completedTime) {
		this.completedTime = completedTime;
	}

	/**
	 * @return the redTime
	 */
	public Timestamp getRedTime() {
		return redTime;
	}

	/**
	 * @param redTime the redTime to set
	 */
	public void setRedTime(Timestamp redTime) {
		this.redTime = redTime;
	}

	/**
	 * @return the processExpiredTime
	 */
	public Timestamp getProcessExpiredTime() {
		return processExpiredTime;
	}

	/**
	 * @param processExpiredTime the processExpiredTime to set
	 */
	public void setProcessExpiredTime(Timestamp processExpiredTime) {
		this.processExpiredTime = processExpiredTime;
	}

	/**
	 * @return the isTrack
	 */
	public int getIsTrack() {
		return isTrack;
	}

	/**
	 * @param isTrack the isTrack to set
	 */
	public void setIsTrack(int isTrack) {
		this.isTrack = isTrack;
	}

	/**
	 * Identifies the business record and is copied to uuid; o.uuid maps to C_UUID.
	 */
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getPlateId() {
		return plateId;
	}

	public void setPlateId(String plateId) {
		this.plateId = plateId;
	}

	public String getEmergencyDegree() {
		return emergencyDegree;
	}


	public void setEmergencyDegree(String emergencyDegree) {
		this.emergencyDegree = emergencyDegree;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStarterId() {
		return starterId;
	}

	public void setStarterId(String starterId) {
		this.starterId = starterId;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	/**
	 * Copied to flowStatus and matched by o.flowStatus as C_STATUS.
	 */
	public int getFlowStatus() {
		return flowStatus;
	}

	public void setFlowStatus(int flowStatus) {
		this.flowStatus = flowStatus;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	/**
	 * BizTaskProcessor uses this to group the page by process instance and to match unfinished
	 * tasks of the same instance.
	 */
	public String getPiid() {
		return piid;
	}

	public void setPiid(String piid) {
		this.piid = piid;
	}

	public String getCompleteFlag() {
		return completeFlag;
	}

	public void setCompleteFlag(String completeFlag) {
		this.completeFlag = completeFlag;
	}
	
	/**
	 * BizTaskProcessor reads 1 as hours, 2 as days, 3 as months and 4 as showing the process
	 * expiry time instead.
	 */
	public int getDeadlineType() {
		return deadlineType;
	}

	public void setDeadlineType(int deadlineType) {
		this.deadlineType = deadlineType;
	}
	
	/**
	 * A null or blank value gives no deadline text for handled tasks with a deadline type other
	 * than 4.
	 */
	public String getDeadlineValue() {
		return deadlineValue;
	}

	public void setDeadlineValue(String deadlineValue) {
		this.deadlineValue = deadlineValue;
	}

	public String getStarterDepId() {
		return starterDepId;
	}

	public void setStarterDepId(String starterDepId) {
		this.starterDepId = starterDepId;
	}
}
