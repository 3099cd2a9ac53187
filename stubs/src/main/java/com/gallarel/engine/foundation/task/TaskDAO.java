/* Stand-in for the workflow engine (not in this repository): TaskDAO, written from its callers. */
package com.gallarel.engine.foundation.task;

public class TaskDAO {
	private static final TaskStore store = new TaskStore();

	public static TaskStore getTaskStore() {
		return store;
	}
}
