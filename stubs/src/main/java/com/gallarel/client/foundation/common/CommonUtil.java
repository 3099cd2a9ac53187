// Stand-in for the platform client's common helper: the same thing as the program's
// com.gallarel.form.admin.common.utils.CommonUtil, which it extends, with the few helpers that one lacks.
package com.gallarel.client.foundation.common;

import com.gallarel.api.identity.MFUser;
import com.gallarel.form.api.MFormContext;

import java.math.BigDecimal;

public class CommonUtil extends com.gallarel.form.admin.common.utils.CommonUtil {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** The authorization id of the organization root: the current user's organization. */
	public static String getOrgRootAuthId() {
		MFUser user = MFormContext.getUser();
		return user == null || user.getOrgId() == null ? "" : user.getOrgId();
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
