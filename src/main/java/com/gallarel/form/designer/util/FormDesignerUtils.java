/*
 * Builds the text fragments that a browser-side script reads back after an Ajax call: a result
 * object such as {result:false,messge:"..."} wrapped in "=====" markers on both sides, and the
 * "=====[" and "]=====" markers that open and close a list. Failure messages are escaped before
 * they are placed inside double quotes.
 */
package com.gallarel.form.designer.util;

/**
 * @ClassName:FormDesignerUtils
 * @Description: 造数器工具类
 *
 */
public class FormDesignerUtils {

	/**
	 * @Title:getAjaxHandleResult
	 * @Description:返回操作结果到浏览器端JS
	 * @param result
	 *            ：执行结果
	 * @param messge
	 *            ：执行失败信息
	 * @return String
	 */
	public static String getAjaxHandleResult(boolean result, String messge) {
		StringBuffer rs = new StringBuffer();
		rs.append("=====");
		rs.append("{");
		rs.append("result:");
		if (result) {
			rs.append("true");
		} else {
			rs.append("false");
			// A null or whitespace-only message leaves out the messge key entirely, so
			// getAjaxHandleResult(false, " ") returns "=====" + "{result:false}" + "=====".
			if (messge != null && messge.trim().length() > 0) {
				// The message is escaped so that quotes, backslashes and line breaks stay inside
				// the quoted text.
				rs.append(",messge:\"" + escapeJsString(messge) + "\"");
			}
		}
		rs.append("}");
		rs.append("=====");
		return rs.toString();
	}

	/**
	 * Success needs no message, so this always returns "=====" + "{result:true}" + "=====".
	 */
	public static String getAjaxHandleResult() {
		return getAjaxHandleResult(true, null);

	}

	public static String getAjaxEnd() {
		return "]=====";
	}

	public static String getAjaxStart() {
		return "=====[";
	}

	/**
	 * Each character is copied in one pass, so a backslash already in the input is doubled and is
	 * never confused with the escapes this method adds.
	 */
	private static String escapeJsString(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
