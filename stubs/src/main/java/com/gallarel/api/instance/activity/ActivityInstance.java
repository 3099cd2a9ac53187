/* Stand-in for the workflow engine (not in this repository): ActivityInstance, written from its callers. */
package com.gallarel.api.instance.activity;

import java.sql.Timestamp;
import com.gallarel.api.data.ExAttributes;
import com.gallarel.api.instance.InstanceStatus;
import com.gallarel.api.instance.activity.AutomationMode;
import com.gallarel.template.object.activity.ActivityType;

public interface ActivityInstance {
	String getAiid();
	String getPiid();
	String getAdid();
	String getAtid();
	String getPtid();
	String getPdid();
	String getBiid();
	String getBlockName();
	String getActivityName();
	String getProcessName();
	ActivityType getActivityType();
	InstanceStatus getStatus();
	int getPriority();
	AutomationMode getStartMode();
	AutomationMode getFinishMode();
	String getStarter();
	String getFromActInsId();
	String getFromTransitionId();
	String getDesc();
	String getErrorReason();
	Timestamp getStartedDate();
	Timestamp getCompletedDate();
	Timestamp getExpiredDate();
	Timestamp getLastModifiedDate();
	ExAttributes getExAttributes();
}
