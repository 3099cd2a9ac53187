/* Stand-in for the workflow engine (not in this repository): ActivityTmplVO, written from its callers. */
package com.gallarel.engine.foundation.domain;

import com.gallarel.api.template.activity.ActivityTemplate;
import com.gallarel.template.object.activity.ActivityType;

public class ActivityTmplVO implements ActivityTemplate, java.io.Serializable {
	private String atid;
	private String adid;
	private String ptid;
	private String name;
	private ActivityType activityType;
	private String authItemId;

	public String getAtid() {
		return atid;
	}

	public void setAtid(String atid) {
		this.atid = atid;
	}

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public String getPtid() {
		return ptid;
	}

	public void setPtid(String ptid) {
		this.ptid = ptid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ActivityType getActivityType() {
		return activityType;
	}

	public void setActivityType(ActivityType activityType) {
		this.activityType = activityType;
	}

	public String getAuthItemId() {
		return authItemId;
	}

	public void setAuthItemId(String authItemId) {
		this.authItemId = authItemId;
	}

	/** The activity's name (the process migration page leaves out the start, end, split and join activities by it). */
	public String toString() {
		return name;
	}
}
