/* Stand-in for the workflow engine (not in this repository): ActivityInstanceVO, written from its callers. */
package com.gallarel.engine.foundation.domain;

import java.sql.Timestamp;
import com.gallarel.api.data.ExAttributes;
import com.gallarel.api.instance.InstanceStatus;
import com.gallarel.api.instance.activity.AutomationMode;
import com.gallarel.template.object.activity.ActivityType;
import com.gallarel.api.instance.activity.ActivityInstance;

public class ActivityInstanceVO implements ActivityInstance, java.io.Serializable {
	private String aiid;
	private String piid;
	private String adid;
	private String atid;
	private String ptid;
	private String pdid;
	private String biid;
	private String blockName;
	private String activityName;
	private String processName;
	private ActivityType activityType;
	private InstanceStatus status;
	private int priority;
	private AutomationMode startMode;
	private AutomationMode finishMode;
	private String starter;
	private String fromActInsId;
	private String fromTransitionId;
	private String desc;
	private String errorReason;
	private Timestamp startedDate;
	private Timestamp completedDate;
	private Timestamp expiredDate;
	private Timestamp lastModifiedDate;
	private ExAttributes exAttributes;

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

	public String getBiid() {
		return biid;
	}

	public void setBiid(String biid) {
		this.biid = biid;
	}

	public String getBlockName() {
		return blockName;
	}

	public void setBlockName(String blockName) {
		this.blockName = blockName;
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

	public ActivityType getActivityType() {
		return activityType;
	}

	public void setActivityType(ActivityType activityType) {
		this.activityType = activityType;
	}

	public InstanceStatus getStatus() {
		return status;
	}

	public void setStatus(InstanceStatus status) {
		this.status = status;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public AutomationMode getStartMode() {
		return startMode;
	}

	public void setStartMode(AutomationMode startMode) {
		this.startMode = startMode;
	}

	public AutomationMode getFinishMode() {
		return finishMode;
	}

	public void setFinishMode(AutomationMode finishMode) {
		this.finishMode = finishMode;
	}

	public String getStarter() {
		return starter;
	}

	public void setStarter(String starter) {
		this.starter = starter;
	}

	public String getFromActInsId() {
		return fromActInsId;
	}

	public void setFromActInsId(String fromActInsId) {
		this.fromActInsId = fromActInsId;
	}

	public String getFromTransitionId() {
		return fromTransitionId;
	}

	public void setFromTransitionId(String fromTransitionId) {
		this.fromTransitionId = fromTransitionId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getErrorReason() {
		return errorReason;
	}

	public void setErrorReason(String errorReason) {
		this.errorReason = errorReason;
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
}
