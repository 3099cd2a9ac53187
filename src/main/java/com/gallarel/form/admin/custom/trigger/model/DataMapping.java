/*
 * A serializable value holding the source id, target id and condition of one mapping, plus a
 * separate text field for the source id.
 */
package com.gallarel.form.admin.custom.trigger.model;

/**
 * One field mapping (from, to, condition) of a trigger or data-in mapping.
 */
public class DataMapping implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String fromId;
	private String toId;
	private String condition;

	/**
	 * Declaring the two-argument constructor removes Java's default one, so this empty constructor
	 * keeps creation by reflection working.
	 */
	public DataMapping() {
	}

	/**
	 * Sets both ends only; condition and fromIdText stay null until their setters run.
	 */
	public DataMapping(String fromId, String toId) {
		this.fromId = fromId;
		this.toId = toId;
	}
	private String fromIdText;

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getFromIdText() {
		return fromIdText;
	}

	public void setFromIdText(String fromIdText) {
		this.fromIdText = fromIdText;
	}
}
