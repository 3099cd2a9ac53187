/* Stand-in for the workflow engine (not in this repository): CommonUtil, written from its callers. */
package com.gallarel.engine.util;

public class CommonUtil {
	public static boolean isNullOrEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean notNullOrEmpty(String value) {
		return !isNullOrEmpty(value);
	}
}
