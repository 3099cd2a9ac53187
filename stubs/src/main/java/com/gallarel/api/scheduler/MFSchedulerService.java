/* Stand-in for the workflow engine (not in this repository): MFSchedulerService, written from its callers. */
package com.gallarel.api.scheduler;

public interface MFSchedulerService {
}
