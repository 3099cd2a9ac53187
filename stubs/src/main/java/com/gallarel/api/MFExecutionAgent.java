/* Stand-in for the workflow engine (not in this repository): MFExecutionAgent, hands out execution services. */
package com.gallarel.api;

import com.gallarel.engine.service.BasicMFExecutionService;

public class MFExecutionAgent {
	/** A new execution service, not yet logged on. */
	public static MFExecutionService getExecutionService() {
		return new BasicMFExecutionService();
	}
}
