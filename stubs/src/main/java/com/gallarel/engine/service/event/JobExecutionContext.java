/* Stand-in for the workflow engine (not in this repository): JobExecutionContext, written from its callers. */
package com.gallarel.engine.service.event;

public class JobExecutionContext {
	private final JobDetail jobDetail;

	public JobExecutionContext(JobDetail jobDetail) {
		this.jobDetail = jobDetail;
	}

	public JobDetail getJobDetail() {
		return jobDetail;
	}
}
