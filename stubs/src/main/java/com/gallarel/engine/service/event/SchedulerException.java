/* Stand-in for the workflow engine (not in this repository): SchedulerException, written from its callers. */
package com.gallarel.engine.service.event;

public class SchedulerException extends Exception {
	public SchedulerException(String message) {
		super(message);
	}

	public SchedulerException(String message, Throwable cause) {
		super(message, cause);
	}
}
