package com.gallarel.admin.common.util;

/**
 * Builds the HTML title of a node in the user, department and role selection trees.
 */
public class TextUtils {

	/**
	 * An icon followed by the text; with a type ("01" when the tree allows several picks) a
	 * checkbox named name carrying value comes first.
	 */
	public static String formateImgTitle(String imgSrc, String text, String type, String name, String value) {
		StringBuilder sb = new StringBuilder();
		if (type != null) {
			sb.append("<input type=\"checkbox\" name=\"").append(escape(name)).append("\" value=\"")
					.append(escape(value)).append("\"/>");
		}
		sb.append("<img src=\"").append(escape(imgSrc)).append("\" border=\"0\" align=\"absmiddle\"/>")
				.append(escape(text));
		return sb.toString();
	}

	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
