/* Stand-in for the workflow engine (not in this repository): TaskVO, written from its callers. */
package com.gallarel.engine.foundation.domain;

import java.sql.Timestamp;
import com.gallarel.api.data.ExAttributes;
import com.gallarel.api.instance.InstanceStatus;
import com.gallarel.api.instance.task.TaskAssignType;
import com.gallarel.api.instance.task.CompleteType;
import com.gallarel.api.instance.task.Task;
import java.text.SimpleDateFormat;

public class TaskVO implements Task, java.io.Serializable {
	private String taskId;
	private String aiid;
	private String piid;
	private String adid;
	private String atid;
	private String ptid;
	private String pdid;
	private String activityName;
	private String processName;
	private String userId;
	private String owner;
	private String roleId;
	private String depId;
	private String starterId;
	private String starterName;
	private InstanceStatus status;
	private TaskAssignType assignType;
	private int priority;
	private String desc;
	private Timestamp receivedDate;
	private Timestamp startedDate;
	private Timestamp completedDate;
	private Timestamp expiredDate;
	private Timestamp lastModifiedDate;
	private ExAttributes exAttributes;
	private String fromUserId;
	private String exeURL;
	private String authItemId;
	private boolean goBack;

	/** The user who handed this task on (set when it is transferred). */
	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getExeURL() {
		return exeURL;
	}

	public void setExeURL(String exeURL) {
		this.exeURL = exeURL;
	}

	/** The form authorisation item of the task's activity. */
	public String getAuthItemId() {
		return authItemId;
	}

	public void setAuthItemId(String authItemId) {
		this.authItemId = authItemId;
	}

	/** True for a task that a go-back created. */
	public boolean isGoBack() {
		return goBack;
	}

	public void setGoBack(boolean goBack) {
		this.goBack = goBack;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getAiid() {
		return aiid;
	}

	public void setAiid(String aiid) {
		this.aiid = aiid;
	}

	public String getPiid() {
		return piid;
	}

	public void setPiid(String piid) {
		this.piid = piid;
	}

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public String getAtid() {
		return atid;
	}

	public void setAtid(String atid) {
		this.atid = atid;
	}

	public String getPtid() {
		return ptid;
	}

	public void setPtid(String ptid) {
		this.ptid = ptid;
	}

	public String getPdid() {
		return pdid;
	}

	public void setPdid(String pdid) {
		this.pdid = pdid;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getDepId() {
		return depId;
	}

	public void setDepId(String depId) {
		this.depId = depId;
	}

	public String getStarterId() {
		return starterId;
	}

	public void setStarterId(String starterId) {
		this.starterId = starterId;
	}

	public InstanceStatus getStatus() {
		return status;
	}

	public void setStatus(InstanceStatus status) {
		this.status = status;
	}

	public TaskAssignType getAssignType() {
		return assignType;
	}

	public void setAssignType(TaskAssignType assignType) {
		this.assignType = assignType;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Timestamp getReceivedDate() {
		return receivedDate;
	}

	public void setReceivedDate(Timestamp receivedDate) {
		this.receivedDate = receivedDate;
	}

	public Timestamp getStartedDate() {
		return startedDate;
	}

	public void setStartedDate(Timestamp startedDate) {
		this.startedDate = startedDate;
	}

	public Timestamp getCompletedDate() {
		return completedDate;
	}

	public void setCompletedDate(Timestamp completedDate) {
		this.completedDate = completedDate;
	}

	public Timestamp getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(Timestamp expiredDate) {
		this.expiredDate = expiredDate;
	}

	public Timestamp getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Timestamp lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public ExAttributes getExAttributes() {
		return exAttributes;
	}

	public void setExAttributes(ExAttributes exAttributes) {
		this.exAttributes = exAttributes;
	}

	public int getStatusInt() {
		return status == null ? 0 : status.getValue();
	}

	public int getAssignTypeInt() {
		return assignType == null ? 0 : assignType.getValue();
	}

	/** How the task came to its user: transferred and substituted tasks are taken back differently. */
	public CompleteType getCompleteType() {
		if (assignType == TaskAssignType.TRANSFERED) {
			return CompleteType.TRANSFERED;
		}
		return assignType == TaskAssignType.SUBSTITUTED ? CompleteType.SUBSTITUTED : CompleteType.NORMAL;
	}

	public String getStarterName() {
		return starterName;
	}

	public void setStarterName(String starterName) {
		this.starterName = starterName;
	}

	public int getTaskTypeInt() {
		return assignType == null ? 0 : assignType.getValue();
	}

	public String getReceivedDateString() {
		return receivedDate == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(receivedDate);
	}

	public String getExpiredDateString() {
		return expiredDate == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(expiredDate);
	}
}
