package com.gallarel.form.model.validator;

import java.io.Serializable;

/**
 * One finding of the form model check: the component it concerns, its level ("警告" or "错误") and the message.
 */
public class ValidateInfo implements Serializable {
	private String component;
	private String level;
	private String message;

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ValidateInfo() {
	}

	public ValidateInfo(String component, String level, String message) {
		this.component = component;
		this.level = level;
		this.message = message;
	}

	@Override
	public String toString() {
		return level + ": " + component + " " + message;
	}

}
