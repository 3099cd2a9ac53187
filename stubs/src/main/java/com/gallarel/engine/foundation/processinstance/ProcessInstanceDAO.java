/* Stand-in for the workflow engine (not in this repository): ProcessInstanceDAO, written from its callers. */
package com.gallarel.engine.foundation.processinstance;

public class ProcessInstanceDAO {
	private static final ProcessInstanceStore store = new ProcessInstanceStore();

	public static ProcessInstanceStore getProcessInstanceStore() {
		return store;
	}
}
