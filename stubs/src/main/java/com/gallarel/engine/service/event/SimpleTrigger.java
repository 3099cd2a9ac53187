/* Stand-in for the workflow engine (not in this repository): SimpleTrigger, written from its callers. */
package com.gallarel.engine.service.event;

import java.util.Date;

/** Fires at startTime, then repeatCount more times every repeatInterval milliseconds. */
public class SimpleTrigger {
	private final String name;
	private final String group;
	private final Date startTime;
	private final Date endTime;
	private final int repeatCount;
	private final long repeatInterval;

	public SimpleTrigger(String name, String group, Date startTime, Date endTime, int repeatCount, long repeatInterval) {
		this.name = name;
		this.group = group;
		this.startTime = startTime;
		this.endTime = endTime;
		this.repeatCount = repeatCount;
		this.repeatInterval = repeatInterval;
	}

	public String getName() {
		return name;
	}

	public String getGroup() {
		return group;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	public long getRepeatInterval() {
		return repeatInterval;
	}
}
