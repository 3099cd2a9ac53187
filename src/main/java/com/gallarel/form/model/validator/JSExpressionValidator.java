/*
 * Turns a configured JavaScript expression into a client-side rule: renderValidateScript emits an
 * object literal with type "custom", the expression as an escaped string condition, and the
 * message when present. Server-side validate is empty, so values are checked only in the browser.
 */
package com.gallarel.form.model.validator;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.model.config.MatrixValidator;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.validator.MValidatorException;

@MatrixValidator(id = "jsExpressionValidator", description = "js expression validator", displayName = "js expression validator")
public class JSExpressionValidator extends BaseValidator {
	private final String JSEXPRESSION_VALIDATOR_TYPE = "custom";
	@MatrixUIAttribute
	private String expression;

	/**
	 * Accepts every value; nothing is checked on the server.
	 */
	@Override
	public void validate(MFacesContext context, MUIComponent component, Object value) throws MValidatorException {
	}

	@Override
	public String renderValidateScript(MFacesContext context, MUIComponent component) {
		// A null message would throw here, since getSummary is called without a check.
		String errorMessage = getFaceMessage(context, component, "matrix.faces.validator.USERDEFINED").getSummary();

		StringBuilder sb = new StringBuilder("{");
		sb.append("type:\"" + this.JSEXPRESSION_VALIDATOR_TYPE + "\"");
		// The message is inserted between quotes unescaped, so a double quote in
		// it ends the string early.
		sb.append(",condition:\"" + escapeScript(this.expression) + "\"");
		if (!FacesUtils.isEmpty(errorMessage)) {
			sb.append(",errorMessage:\"" + errorMessage + "\"");
		}
		sb.append("}");

		return sb.toString();
	}

	/**
	 * Makes text fit inside a double-quoted script string; null passes through and is then
	 * concatenated as the text null.
	 */
	private static String escapeScript(String text) {
		if (text == null) {
			return null;
		}
		// Backslashes are doubled first so those added for quotes and line breaks are not doubled
		// again: a"b becomes a\"b.
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getExpression() {
		return this.expression;
	}

	@Override
	public String getName() {
		return "JS表达式";
	}
}
