/*
 * Turns the name of a page-defined JavaScript function into a client-side rule:
 * renderValidateScript emits an object whose condition is a wrapper that forwards its four
 * arguments to that function and returns the result. Server-side validate is empty, so checking
 * happens only in the browser, and getDesc shows the function name for display.
 */
package com.gallarel.form.model.validator;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.model.config.MatrixValidator;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.validator.MValidatorException;

@MatrixValidator(id = "jsFunctionValidator", description = "js function validator", displayName = "js function validator")
public class JSFunctionValidator extends BaseValidator {
	private final String JSFUNCTION_VALIDATOR_TYPE = "custom";
	@MatrixUIAttribute
	private String functionName;

	/**
	 * Accepts every value on the server.
	 */
	@Override
	public void validate(MFacesContext context, MUIComponent component, Object value) throws MValidatorException {
	}

	@Override
	public String renderValidateScript(MFacesContext context, MUIComponent component) {
		// Uses the user-defined rule's message key for its error text.
		String errorMessage = getFaceMessage(context, component, "matrix.faces.validator.USERDEFINED").getSummary();

		StringBuilder sb = new StringBuilder("{");
		sb.append("type:\"" + this.JSFUNCTION_VALIDATOR_TYPE + "\"");
		// The function name is emitted as code, so it must name a function defined on the page
		// that takes (item, validator, value, record).
		sb.append(",condition:function(item, validator, value, record){return " + this.functionName
				+ "(item, validator, value, record);}");
		// An empty message leaves the errorMessage key out of the object entirely.
		if (!FacesUtils.isEmpty(errorMessage)) {
			sb.append(",errorMessage:\"" + errorMessage + "\"");
		}
		sb.append("}");

		return sb.toString();
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public String getFunctionName() {
		return this.functionName;
	}

	@Override
	public String getName() {
		return "JS验证";
	}

	/**
	 * With no function name set, the text reads JS方法:null.
	 */
	@Override
	public String getDesc() {
		return "JS方法:" + this.functionName;
	}
}
