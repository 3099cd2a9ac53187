/* Stand-in for the workflow engine (not in this repository): StatisticsDiagram, written from its callers. */
package com.gallarel.engine.statistics.model;

import java.util.List;

public class StatisticsDiagram implements java.io.Serializable {
	private String id;
	private String name;
	private StatisticsIndicator indicator;
	private List dimensions;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public StatisticsIndicator getIndicator() {
		return indicator;
	}

	public void setIndicator(StatisticsIndicator indicator) {
		this.indicator = indicator;
	}

	public List getDimensions() {
		return dimensions;
	}

	public void setDimensions(List dimensions) {
		this.dimensions = dimensions;
	}
}
