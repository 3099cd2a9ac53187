/* Stand-in for the workflow engine (not in this repository): SchedulerFactory, written from its callers. */
package com.gallarel.engine.service.event;

public interface SchedulerFactory {
	Scheduler getScheduler() throws SchedulerException;
}
