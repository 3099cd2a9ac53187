// Stand-in for the web engine's common helper.
package com.gallarel.web.engine.util;

public class CommonUtil {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
