/* Stand-in for the workflow engine (not in this repository): Dimension, written from its callers. */
package com.gallarel.engine.statistics.model;

import java.util.LinkedHashSet;
import java.util.Set;

public class Dimension implements java.io.Serializable {
	private String id;
	private String name;
	private String description;
	private String diagramId;
	private int isRestrainCondition;
	private LinkedHashSet dimensionItems;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDiagramId() {
		return diagramId;
	}

	public void setDiagramId(String diagramId) {
		this.diagramId = diagramId;
	}

	public int getIsRestrainCondition() {
		return isRestrainCondition;
	}

	public void setIsRestrainCondition(int isRestrainCondition) {
		this.isRestrainCondition = isRestrainCondition;
	}

	public LinkedHashSet getDimensionItems() {
		return dimensionItems;
	}

	public void setDimensionItems(LinkedHashSet dimensionItems) {
		this.dimensionItems = dimensionItems;
	}

	/** The dimension's items, in their order. */
	public Set getItems() {
		return dimensionItems;
	}
}
