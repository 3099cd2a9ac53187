/* Stand-in for the workflow engine (not in this repository): StatisticsIndicator, written from its callers. */
package com.gallarel.engine.statistics.model;

import java.util.List;

public class StatisticsIndicator implements java.io.Serializable {
	private String id;
	private String name;
	private List dynamicCondition;
	private List variables;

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

	public List getDynamicCondition() {
		return dynamicCondition;
	}

	public void setDynamicCondition(List dynamicCondition) {
		this.dynamicCondition = dynamicCondition;
	}

	public List getVariables() {
		return variables;
	}

	public void setVariables(List variables) {
		this.variables = variables;
	}
}
