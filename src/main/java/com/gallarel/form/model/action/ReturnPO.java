package com.gallarel.form.model.action;

import java.io.Serializable;

/**
 * The return part of an operation: name, type and the expression that receives the result.
 */
public class ReturnPO implements Serializable {
	private String name;
	private String type;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
