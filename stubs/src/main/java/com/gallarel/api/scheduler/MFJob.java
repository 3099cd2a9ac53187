/* Stand-in for the workflow engine (not in this repository): MFJob, written from its callers. */
package com.gallarel.api.scheduler;

import com.gallarel.engine.service.event.JobExecutionContext;
import com.gallarel.engine.service.event.JobExecutionException;

public interface MFJob {
	void execute(JobExecutionContext context) throws JobExecutionException;
}
