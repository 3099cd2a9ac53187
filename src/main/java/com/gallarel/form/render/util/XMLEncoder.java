package com.gallarel.form.render.util;

/**
 * Escapes text for XML attribute values in form and component definitions, and reverses it when
 * the definitions are read. null stays null; text without entities reads back unchanged.
 */
public class XMLEncoder {

	private static final String[][] ENTITIES = { { "&", "&amp;" }, { "<", "&lt;" }, { ">", "&gt;" },
			{ "\"", "&quot;" }, { "'", "&apos;" } };

	public static String encode(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			String entity = null;
			for (String[] e : ENTITIES) {
				if (e[0].charAt(0) == c) {
					entity = e[1];
					break;
				}
			}
			if (entity != null) {
				sb.append(entity);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String decode(String value) {
		if (value == null || value.indexOf('&') < 0) {
			return value;
		}
		StringBuilder sb = new StringBuilder(value.length());
		int i = 0;
		while (i < value.length()) {
			String entity = null;
			if (value.charAt(i) == '&') {
				for (String[] e : ENTITIES) {
					if (value.startsWith(e[1], i)) {
						entity = e[1];
						sb.append(e[0]);
						break;
					}
				}
			}
			if (entity != null) {
				i += entity.length();
			} else {
				sb.append(value.charAt(i));
				i++;
			}
		}
		return sb.toString();
	}
}
