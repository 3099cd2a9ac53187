package com.gallarel.flow.action;

/**
 * An activity to add to a custom flow: the participant's id and name, and the participant type
 * ("1" for a user when the request names none).
 */
public class NewActInfo {

	private String actId;
	private String actName;
	private String type;

	public String getActId() {
		return actId;
	}

	public void setActId(String actId) {
		this.actId = actId;
	}

	public String getActName() {
		return actName;
	}

	public void setActName(String actName) {
		this.actName = actName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
