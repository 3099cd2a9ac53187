/* Stand-in for the workflow engine (not in this repository): ProcessInstanceVO, written from its callers. */
package com.gallarel.engine.foundation.domain;

import java.sql.Timestamp;
import com.gallarel.api.data.ExAttributes;
import com.gallarel.api.instance.InstanceStatus;
import com.gallarel.api.instance.process.ProcessInstance;

public class ProcessInstanceVO implements ProcessInstance, java.io.Serializable {
	private String piid;
	private String ptid;
	private String pdid;
	private String packageTid;
	private String processName;
	private InstanceStatus status;
	private int priority;
	private String starter;
	private String creator;
	private String parentPiid;
	private String parentPName;
	private String parentAiid;
	private String desc;
	private Timestamp createdDate;
	private Timestamp startedDate;
	private Timestamp completedDate;
	private Timestamp expiredDate;
	private Timestamp lastModifiedDate;
	private ExAttributes exAttributes;

	public String getPiid() {
		return piid;
	}

	public void setPiid(String piid) {
		this.piid = piid;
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

	public String getPackageTid() {
		return packageTid;
	}

	public void setPackageTid(String packageTid) {
		this.packageTid = packageTid;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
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

	public String getStarter() {
		return starter;
	}

	public void setStarter(String starter) {
		this.starter = starter;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getParentPiid() {
		return parentPiid;
	}

	public void setParentPiid(String parentPiid) {
		this.parentPiid = parentPiid;
	}

	public String getParentPName() {
		return parentPName;
	}

	public void setParentPName(String parentPName) {
		this.parentPName = parentPName;
	}

	public String getParentAiid() {
		return parentAiid;
	}

	public void setParentAiid(String parentAiid) {
		this.parentAiid = parentAiid;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Timestamp getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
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
