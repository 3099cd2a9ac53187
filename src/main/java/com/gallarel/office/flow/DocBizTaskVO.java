/*
 * Extends the engine's TaskVO with the document fields a flow task carries, each kept in a field
 * with a plain getter and setter and no checks: title, numbers, secrecy and urgency, starter, flow
 * status and type, deadline settings and several timestamps. DocBizTaskProcessor casts the rows
 * returned by queryBizTasks to this type and copies them one field at a time into DocTask data
 * objects.
 */
package com.gallarel.office.flow;

import com.gallarel.engine.foundation.domain.TaskVO;

import java.sql.Timestamp;

/**
 * 任务信息
 */
public class DocBizTaskVO extends TaskVO {
	
  private String uuid;
  private String plateId;
  private String secretDegree;
  private String emergencyDegree;
  private String title;
  private String docNumber;
  private String internalNumber;
  private String starterId;
  /**
   * DocBizTaskProcessor copies this into a java.util.Date only when it is not null.
   */
  private java.sql.Timestamp startTime;
  private int flowStatus;
  private int type;
  private int subType;
  /**
   * Matched against process_ins_id rows from wf_ins_task to list the users still holding open
   * tasks in the same process.
   */
  private String piid;
  private String completeFlag;
  /**
   * DocBizTaskProcessor reads this for completed tasks: 4 means the deadline is the fixed
   * expiredTime, while 1, 2 and 3 choose the hour, day or month unit shown after deadlineValue.
   */
  private int deadlineType;
  /**
   * Kept as text and shown as given before the unit; null or blank means no deadline is shown.
   */
  private String deadlineValue;
  private Timestamp expiredTime;
  private String starterDepId;
  /**
   * Unlike the other fields this one and textNumber are public, so they can be set directly as
   * well as through their accessors.
   */
  public int isTrack;
  public String textNumber;
  private java.sql.Timestamp processExpiredTime;
  private java.sql.Timestamp redTime;
  private java.sql.Timestamp completedTime;
  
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
public String getSecretDegree() {
	return secretDegree;
}
public void setSecretDegree(String secretDegree) {
	this.secretDegree = secretDegree;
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
public String getDocNumber() {
	return docNumber;
}
public void setDocNumber(String docNumber) {
	this.docNumber = docNumber;
}
public String getInternalNumber() {
	return internalNumber;
}
public void setInternalNumber(String internalNumber) {
	this.internalNumber = internalNumber;
}
public String getStarterId() {
	return starterId;
}
public void setStarterId(String starterId) {
	this.starterId = starterId;
}
public java.sql.Timestamp getStartTime() {
	return startTime;
}
public void setStartTime(java.sql.Timestamp startTime) {
	this.startTime = startTime;
}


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

public int getDeadlineType() { return deadlineType; }
public void setDeadlineType(int deadlineType) { this.deadlineType = deadlineType; }

public String getDeadlineValue() { return deadlineValue; }
public void setDeadlineValue(String deadlineValue) { this.deadlineValue = deadlineValue; }

public Timestamp getExpiredTime() { return expiredTime; }
public void setExpiredTime(Timestamp expiredTime) { this.expiredTime = expiredTime; }

public String getStarterDepId() { return starterDepId; }
public void setStarterDepId(String starterDepId) { this.starterDepId = starterDepId; }
public int getIsTrack() {
	return isTrack;
}
public void setIsTrack(int isTrack) {
	this.isTrack = isTrack;
}
public String getTextNumber() {
	return textNumber;
}
public void setTextNumber(String textNumber) {
	this.textNumber = textNumber;
}
public java.sql.Timestamp getProcessExpiredTime() {
	return processExpiredTime;
}
public void setProcessExpiredTime(java.sql.Timestamp processExpiredTime) {
	this.processExpiredTime = processExpiredTime;
}
public java.sql.Timestamp getRedTime() {
	return redTime;
}
public void setRedTime(java.sql.Timestamp redTime) {
	this.redTime = redTime;
}
public java.sql.Timestamp getCompletedTime() {
	return completedTime;
}
public void setCompletedTime(java.sql.Timestamp completedTime) {
	this.completedTime = completedTime;
}  
  
}
