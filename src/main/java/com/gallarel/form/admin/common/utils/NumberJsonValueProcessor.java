package com.gallarel.form.admin.common.utils;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

/**
 * Writes numbers into JSON as they are, and a null number as an empty string instead of 0.
 */
public class NumberJsonValueProcessor implements JsonValueProcessor {
	public Object processArrayValue(Object value, JsonConfig jsonConfig) {
		return value == null ? "" : value;
	}

	public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
		return value == null ? "" : value;
	}
}
