/*
 * A component naming one parameter a dialog is opened with, together with its value. Each getter
 * returns the locally set string first, otherwise evaluates the expression bound under the same
 * attribute name, and gives null when neither exists.
 */
package com.gallarel.form.model.component.hidden;

import com.gallarel.form.model.config.MatrixUIAttribute;
import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponentBase;

/**
 * A parameter a dialog is opened with: the parameter name and its value (an expression or literal).
 */
public class OpenParam extends MUIComponentBase {
	@MatrixUIAttribute
	private String param;

	@MatrixUIAttribute
	private String value;

	@Override
	public String getFamily() {
		// A null family places the component in no family.
		return null;
	}

	@Override
	public String getTagName() {
		return "openParam";
	}

	public String getParam() {
		if (param != null)
			return param;
		ValueExpression ve = getValueExpression("param");
		// Needs a faces context when an expression is bound; the result is cast to String.
		return ve == null ? null : (String) ve.getValue(getFacesContext().getELContext());
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getValue() {
		if (value != null)
			return value;
		ValueExpression ve = getValueExpression("value");
		return ve == null ? null : (String) ve.getValue(getFacesContext().getELContext());
	}

	public void setValue(String value) {
		this.value = value;
	}

}
