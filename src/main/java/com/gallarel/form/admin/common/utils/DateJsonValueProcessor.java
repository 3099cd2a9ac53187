/*
 * Both JsonValueProcessor callbacks, for array elements and object properties, pass the value to
 * format, so dates read alike wherever they appear.
 */
package com.gallarel.form.admin.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

/**
 * Writes dates into JSON as "yyyy-MM-dd HH:mm:ss" text, and null as an empty string.
 */
public class DateJsonValueProcessor implements JsonValueProcessor {
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	public Object processArrayValue(Object value, JsonConfig jsonConfig) {
		return format(value);
	}

	public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
		return format(value);
	}

	private Object format(Object value) {
		if (value instanceof Date) {
			// Built per call, so no SimpleDateFormat instance is shared between threads.
			return new SimpleDateFormat(FORMAT).format((Date) value);
		}
		// Other values become their toString text, e.g. the Long 5 gives "5".
		return value == null ? "" : value.toString();
	}
}
