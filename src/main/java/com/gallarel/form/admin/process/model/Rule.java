/*
 * Carries one rule of a process, tied to it by processId, as a serializable bean whose getters
 * return exactly what the setters stored.
 */
package com.gallarel.form.admin.process.model;

/**
 * A rule of a process definition.
 */
public class Rule implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Values meant for type; setType stores any int without checking, so a type other than 1 or 2
	 * passes through unchanged.
	 */
	public static final int EXPRESSION = 1;
	public static final int GETVALUE = 2;

	private String id;
	private String processId;
	private String name;
	private String desc;
	private int type;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
