/* Stand-in for the workflow engine (not in this repository): Scheduler, written from its callers. */
package com.gallarel.engine.service.event;

import java.util.Date;

public interface Scheduler {
	Date scheduleJob(JobDetail jobDetail, SimpleTrigger trigger) throws SchedulerException;
}
