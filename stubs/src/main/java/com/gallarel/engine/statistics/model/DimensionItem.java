/* Stand-in for the workflow engine (not in this repository): DimensionItem, written from its callers. */
package com.gallarel.engine.statistics.model;

public class DimensionItem implements java.io.Serializable {
	private String id;
	private String name;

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
}
