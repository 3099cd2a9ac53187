/* Stand-in for the workflow engine (not in this repository): StdSchedulerFactory, written from its callers. */
package com.gallarel.engine.service.event.impl;

import com.gallarel.api.scheduler.MFJob;
import com.gallarel.engine.service.event.JobDetail;
import com.gallarel.engine.service.event.JobExecutionContext;
import com.gallarel.engine.service.event.Scheduler;
import com.gallarel.engine.service.event.SchedulerException;
import com.gallarel.engine.service.event.SchedulerFactory;
import com.gallarel.engine.service.event.SimpleTrigger;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** A scheduler on one daemon timer: each job runs as an MFJob at its trigger's times. */
public class StdSchedulerFactory implements SchedulerFactory {
	private static final Log log = LogFactory.getLog(StdSchedulerFactory.class);
	private static final Timer timer = new Timer("MFScheduler", true);

	private static final Scheduler scheduler = new Scheduler() {
		public Date scheduleJob(final JobDetail jobDetail, final SimpleTrigger trigger) throws SchedulerException {
			if (!MFJob.class.isAssignableFrom(jobDetail.getJobClass())) {
				throw new SchedulerException("not a job class: " + jobDetail.getJobClass());
			}
			Date start = trigger.getStartTime() == null ? new Date() : trigger.getStartTime();
			TimerTask task = new TimerTask() {
				private int runs;

				public void run() {
					if (trigger.getEndTime() != null && trigger.getEndTime().before(new Date())) {
						cancel();
						return;
					}
					try {
						MFJob job = (MFJob) jobDetail.getJobClass().newInstance();
						job.execute(new JobExecutionContext(jobDetail));
					} catch (Exception e) {
						log.error("job " + jobDetail.getName() + " failed", e);
					}
					if (++runs > trigger.getRepeatCount()) {
						cancel();
					}
				}
			};
			if (trigger.getRepeatCount() > 0 && trigger.getRepeatInterval() > 0) {
				timer.schedule(task, start, trigger.getRepeatInterval());
			} else {
				timer.schedule(task, start);
			}
			return start;
		}
	};

	public Scheduler getScheduler() throws SchedulerException {
		return scheduler;
	}
}
