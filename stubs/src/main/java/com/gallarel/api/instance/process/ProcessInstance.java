/* Stand-in for the workflow engine (not in this repository): ProcessInstance, written from its callers. */
package com.gallarel.api.instance.process;

import java.sql.Timestamp;
import com.gallarel.api.data.ExAttributes;
import com.gallarel.api.instance.InstanceStatus;

public interface ProcessInstance {
	String getPiid();
	String getPtid();
	String getPdid();
	String getPackageTid();
	String getProcessName();
	InstanceStatus getStatus();
	int getPriority();
	String getStarter();
	String getCreator();
	String getParentPiid();
	String getParentPName();
	String getParentAiid();
	String getDesc();
	Timestamp getCreatedDate();
	Timestamp getStartedDate();
	Timestamp getCompletedDate();
	Timestamp getExpiredDate();
	Timestamp getLastModifiedDate();
	ExAttributes getExAttributes();
}
