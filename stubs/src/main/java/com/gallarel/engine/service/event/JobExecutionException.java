/* Stand-in for the workflow engine (not in this repository): JobExecutionException, written from its callers. */
package com.gallarel.engine.service.event;

public class JobExecutionException extends Exception {
	public JobExecutionException(String message) {
		super(message);
	}

	public JobExecutionException(Throwable cause) {
		super(cause);
	}
}
