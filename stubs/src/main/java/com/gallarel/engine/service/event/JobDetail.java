/* Stand-in for the workflow engine (not in this repository): JobDetail, written from its callers. */
package com.gallarel.engine.service.event;

import java.util.HashMap;

public class JobDetail {
	private final String name;
	private final String group;
	private final Class jobClass;
	private final DataMap jobDataMap = new DataMap();

	public JobDetail(String name, String group, Class jobClass) {
		this.name = name;
		this.group = group;
		this.jobClass = jobClass;
	}

	public String getName() {
		return name;
	}

	public String getGroup() {
		return group;
	}

	public Class getJobClass() {
		return jobClass;
	}

	public DataMap getJobDataMap() {
		return jobDataMap;
	}

	/** The job's data by key. */
	public static class DataMap extends HashMap {
		public String getString(String key) {
			Object value = get(key);
			return value == null ? null : value.toString();
		}
	}
}
