/* Stand-in for the workflow engine (not in this repository): Task, written from its callers. */
package com.gallarel.api.instance.task;

import java.sql.Timestamp;
import com.gallarel.api.data.ExAttributes;
import com.gallarel.api.instance.InstanceStatus;
import com.gallarel.api.instance.task.TaskAssignType;

public interface Task {
	String getTaskId();
	String getAiid();
	String getPiid();
	String getAdid();
	String getAtid();
	String getPtid();
	String getPdid();
	String getActivityName();
	String getProcessName();
	String getUserId();
	String getOwner();
	String getRoleId();
	String getDepId();
	InstanceStatus getStatus();
	TaskAssignType getAssignType();
	int getPriority();
	String getDesc();
	Timestamp getReceivedDate();
	Timestamp getStartedDate();
	Timestamp getCompletedDate();
	Timestamp getExpiredDate();
	Timestamp getLastModifiedDate();
	ExAttributes getExAttributes();
	String getStarterId();
	String getStarterName();
	int getStatusInt();
	int getAssignTypeInt();
	CompleteType getCompleteType();
}
