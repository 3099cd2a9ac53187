// Stand-in for the web engine's Base64 helper, handed on to commons-codec (strings as UTF-8).
package com.gallarel.web.engine.util;

import java.nio.charset.StandardCharsets;

public class Base64 {

	public static String encodeString(String s) {
		return s == null ? null : org.apache.commons.codec.binary.Base64.encodeBase64String(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String decodeToString(String s) {
		return s == null ? null : new String(org.apache.commons.codec.binary.Base64.decodeBase64(s), StandardCharsets.UTF_8);
	}
}
