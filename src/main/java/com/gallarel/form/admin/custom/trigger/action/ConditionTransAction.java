/*
 * Three request handlers each take one text parameter, pass it through Formula.convertTextToValue,
 * and write an object holding the original text and the converted value. They differ only in how
 * the two strings are placed, and escapeStringLiteral lets the quoted forms hold any input.
 */
package com.gallarel.form.admin.custom.trigger.action;

import com.gallarel.client.common.action.BaseAction;
import com.gallarel.form.admin.custom.trigger.model.Formula;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class ConditionTransAction extends BaseAction {

	
	/**
	 * Writes {"conditionText":"...","conditionVal":"..."} with both strings escaped, so quotes or
	 * line breaks in the condition keep the JSON well formed.
	 */
	public void outToIn() throws Exception{
		String condition = request.getParameter("condition");
		String conditionVal = Formula.convertTextToValue(condition);
		StringBuffer  strBuffer = new StringBuffer();
		strBuffer.append("{");
		strBuffer.append("\"conditionText\":");
		strBuffer.append("\"");
		strBuffer.append(escapeStringLiteral(condition));
		strBuffer.append("\"");
		strBuffer.append(",");
		strBuffer.append("\"conditionVal\":");
		strBuffer.append("\"");
		strBuffer.append(escapeStringLiteral(conditionVal));
		strBuffer.append("\"");
		strBuffer.append("}");
		response.getWriter().write(strBuffer.toString());
	}
	
	/**
	 * Inserts both strings unquoted and unescaped, so the body parses as JSON only when each
	 * already is a JSON value, such as a number or a quoted string. Only this handler sets a UTF-8
	 * plain-text content type.
	 */
	public void outToIn2() throws Exception{
		String condition = request.getParameter("condition");
		String conditionVal = Formula.convertTextToValue(condition);
		StringBuffer  strBuffer = new StringBuffer();
		strBuffer.append("{");
		strBuffer.append("\"conditionText\":");
		strBuffer.append(condition);
		strBuffer.append(",");
		strBuffer.append("\"conditionVal\":");
		strBuffer.append(conditionVal);
		strBuffer.append("}");
		String result = strBuffer.toString();
		response.setContentType("text/plain;charset=UTF-8");
		response.getWriter().write(result);
	}
	
	/**
	 * Builds a JavaScript object literal with single-quoted keys and values; a single quote in the
	 * text is escaped by the helper, so it cannot end a value early.
	 */
	public void textToValue() throws Exception{
		String msgContent = request.getParameter("msgContent");
		String msgContentVal = Formula.convertTextToValue(msgContent);
		StringBuffer  strBuffer = new StringBuffer();
		strBuffer.append("{");
		strBuffer.append("'msgContentText':");
		strBuffer.append("'");
		strBuffer.append(escapeStringLiteral(msgContent));
		strBuffer.append("'");
		strBuffer.append(",");
		strBuffer.append("'msgContentVal':");
		strBuffer.append("'");
		strBuffer.append(escapeStringLiteral(msgContentVal));
		strBuffer.append("'");
		strBuffer.append("}");
		response.getWriter().write(strBuffer.toString());
	}

	/**
	 * Uses named escapes for the double quote, the backslash and the common control characters. It
	 * writes a backslash-u escape with four hex digits for other characters below 0x20 and for ' <
	 * > & and U+2028/U+2029; e.g. '<' becomes backslash-u003c. Null yields the bare text null,
	 * which callers wrap in quotes.
	 */
	private static String escapeStringLiteral(String value) {
		if (value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			default:
				if (c < 0x20 || c == '\'' || c == '<' || c == '>' || c == '&'
						|| c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
}
