/* Stand-in for the workflow engine (not in this repository): ActivityTemplate, written from its callers. */
package com.gallarel.api.template.activity;

import com.gallarel.template.object.activity.ActivityType;

public interface ActivityTemplate {
	String getAtid();
	String getAdid();
	String getPtid();
	String getName();
	String getAuthItemId();
	ActivityType getActivityType();
}
