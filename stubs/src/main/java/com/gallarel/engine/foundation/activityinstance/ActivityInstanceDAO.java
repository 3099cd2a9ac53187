/* Stand-in for the workflow engine (not in this repository): ActivityInstanceDAO, written from its callers. */
package com.gallarel.engine.foundation.activityinstance;

public class ActivityInstanceDAO {
	private static final ActivityInstanceStore store = new ActivityInstanceStore();

	public static ActivityInstanceStore getActivityInstanceStore() {
		return store;
	}
}
