// Stand-in for the platform client's common helper: the same thing as the program's
// com.gallarel.form.admin.common.utils.CommonUtil, which it extends, with the few helpers that one lacks.
package com.gallarel.client.foundation.common;

import java.math.BigDecimal;

public class CommonUtil extends com.gallarel.form.admin.common.utils.CommonUtil {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** The authorization of the organization root as its readers split it (id:type, 2 a department), as the program's own helper gives it. */
	public static String getOrgRootAuthId() {
		return com.gallarel.form.util.CommonUtil.getOrgRootAuthId();
	}

	/** A number read from the database (BigDecimal, Long ...) as an int; null gives 0. */
	public static int bigDecimalToInt(Object value) {
		if (value == null) {
			return 0;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return new BigDecimal(value.toString().trim()).intValue();
	}
}
