package com.gallarel.flow.action;

import net.sf.json.JSONObject;

/**
 * One problem found by ProcessValidationHelper: what is wrong and where in the process it is.
 */
public class ValidationInfo {

	private String desc;
	private String location;

	public ValidationInfo(String desc, String location) {
		this.desc = desc;
		this.location = location;
	}

	public String getDesc() {
		return desc;
	}

	public String getLocation() {
		return location;
	}

	/** The info as a JSON object, one element of the validations array of ProcessValidationHelper.validate. */
	public String getIsonStr() {
		JSONObject json = new JSONObject();
		json.put("desc", desc);
		json.put("location", location);
		return json.toString();
	}
}
