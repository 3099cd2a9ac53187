/* Stand-in for the workflow engine (not in this repository): StatisticsResultModel, written from its callers. */
package com.gallarel.engine.statistics;

public class StatisticsResultModel implements java.io.Serializable {
	private String name;
	private String result;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
