/* Stand-in for the workflow engine (not in this repository): ComponentContext, written from its callers. */
package com.gallarel.api.integration;

import com.gallarel.api.identity.MFUser;
import com.gallarel.api.instance.activity.ActivityInstance;
import com.gallarel.api.instance.process.ProcessInstance;

public interface ComponentContext {
	ProcessInstance getProcessIns();
	ActivityInstance getActivityIns();
	MFUser getUser();
}
