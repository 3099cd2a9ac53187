/*
 * Holds one trigger definition as a Serializable bean. It carries a name and int status, an event
 * point with before-control, checkpoint and first-condition settings, and an event type and start
 * type with user, flow and activity ids. It also holds a message receiver and content, and a
 * target form with an operation type and two lists of DataMapping entries. Values are only stored
 * and returned, with no checks or derived values. Each field name equals one of the constant
 * strings in TriggerConstants.
 */
package com.gallarel.form.admin.custom.trigger.model;

import java.io.Serializable;
import java.util.List;

public class FormTrigger implements Serializable{
	
	private String name;
	/**
	 * Status, event point, event type and start type are int codes set by callers; nothing here
	 * limits their range.
	 */
	private int status;
	private int eventPoint;
	private String beforeControl;
	private String checkPointFlowId;
	private String checkPointId;
	private String firstCondition;
	
	private int eventType;
	private int startType;
	private String eventUserId;
	private String eventFlowId;
	private String eventAdid;
	private String eventPdid;
	
	/**
	 * Receiver id and name are separate strings; nothing here keeps them consistent with each
	 * other.
	 */
	private String receiverId;
	private String receiverName;
	private String msgContent;
	
	private String targetFormId;
	private String operateType;
	/**
	 * Both mapping lists are stored and returned by reference, so changing a list after setting it
	 * changes this trigger too.
	 */
	private List<DataMapping> conditionCopyList;
	private List<DataMapping> copyList ;
	
	/**
	 * Leaves every int at 0 and every reference at null, so readers must accept null strings and
	 * lists until setters fill them.
	 */
	public FormTrigger() {
	}
	
	/**
	 * Assigns all twenty fields from parameters given in declaration order; the lists are kept as
	 * passed, including null.
	 */
	public FormTrigger(String name, int status, int eventPoint, String beforeControl,
			String checkPointFlowId, String checkPointId, String firstCondition,
			int eventType, int startType, String eventUserId,
			String eventFlowId, String eventAdid, String eventPdid,
			String receiverId, String receiverName, String msgContent,
			String targetFormId, String operateType,
			List<DataMapping> conditionCopyList, List<DataMapping> copyList) {
		super();
		this.name = name;
		this.status = status;
		this.eventPoint = eventPoint;
		this.beforeControl = beforeControl;
		this.checkPointFlowId = checkPointFlowId;
		this.checkPointId = checkPointId;
		this.firstCondition = firstCondition;
		this.eventType = eventType;
		this.startType = startType;
		this.eventUserId = eventUserId;
		this.eventFlowId = eventFlowId;
		this.eventAdid = eventAdid;
		this.eventPdid = eventPdid;
		this.receiverId = receiverId;
		this.receiverName = receiverName;
		this.msgContent = msgContent;
		this.targetFormId = targetFormId;
		this.operateType = operateType;
		this.conditionCopyList = conditionCopyList;
		this.copyList = copyList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getEventPoint() {
		return eventPoint;
	}

	public void setEventPoint(int eventPoint) {
		this.eventPoint = eventPoint;
	}

	public String getBeforeControl() {
		return beforeControl;
	}

	public void setBeforeControl(String beforeControl) {
		this.beforeControl = beforeControl;
	}

	public String getCheckPointFlowId() {
		return checkPointFlowId;
	}

	public void setCheckPointFlowId(String checkPointFlowId) {
		this.checkPointFlowId = checkPointFlowId;
	}

	public String getCheckPointId() {
		return checkPointId;
	}

	public void setCheckPointId(String checkPointId) {
		this.checkPointId = checkPointId;
	}

	public String getFirstCondition() {
		return firstCondition;
	}

	public void setFirstCondition(String firstCondition) {
		this.firstCondition = firstCondition;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public int getStartType() {
		return startType;
	}

	public void setStartType(int startType) {
		this.startType = startType;
	}

	public String getEventUserId() {
		return eventUserId;
	}

	public void setEventUserId(String eventUserId) {
		this.eventUserId = eventUserId;
	}

	public String getEventFlowId() {
		return eventFlowId;
	}

	public void setEventFlowId(String eventFlowId) {
		this.eventFlowId = eventFlowId;
	}

	public String getEventAdid() {
		return eventAdid;
	}

	public void setEventAdid(String eventAdid) {
		this.eventAdid = eventAdid;
	}

	public String getEventPdid() {
		return eventPdid;
	}

	public void setEventPdid(String eventPdid) {
		this.eventPdid = eventPdid;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getTargetFormId() {
		return targetFormId;
	}

	public void setTargetFormId(String targetFormId) {
		this.targetFormId = targetFormId;
	}

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}

	/**
	 * Returns the same list object the trigger holds, or null if none was set.
	 */
	public List<DataMapping> getConditionCopyList() {
		return conditionCopyList;
	}

	public void setConditionCopyList(List<DataMapping> conditionCopyList) {
		this.conditionCopyList = conditionCopyList;
	}

	public List<DataMapping> getCopyList() {
		return copyList;
	}

	public void setCopyList(List<DataMapping> copyList) {
		this.copyList = copyList;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	/**
	 * Lists every field by name in alphabetical order; null strings and lists appear as the word
	 * null, other lists through their own toString.
	 */
	@Override
	public String toString() {
		return "FormTrigger [beforeControl=" + beforeControl + ", checkPointFlowId=" + checkPointFlowId + ", checkPointId=" + checkPointId
				+ ", conditionCopyList=" + conditionCopyList + ", copyList=" + copyList + ", eventAdid=" + eventAdid + ", eventFlowId=" + eventFlowId
				+ ", eventPdid=" + eventPdid + ", eventPoint=" + eventPoint + ", eventType=" + eventType + ", eventUserId=" + eventUserId
				+ ", firstCondition=" + firstCondition + ", msgContent=" + msgContent + ", name=" + name + ", operateType=" + operateType
				+ ", receiverId=" + receiverId + ", receiverName=" + receiverName + ",startType=" + startType + ", status=" + status
				+ ", targetFormId=" + targetFormId + "]";
	}
	
}
