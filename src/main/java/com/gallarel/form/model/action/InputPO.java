package com.gallarel.form.model.action;

import java.io.Serializable;

/**
 * An input part of an operation: name, title, type of the value, type it is converted to, and the value (an expression or literal).
 */
public class InputPO implements Serializable {
	private String name;
	private String title;
	private String type;
	private String toType;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getToType() {
		return toType;
	}

	public void setToType(String toType) {
		this.toType = toType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
