package com.gallarel.form.model.component.composite;

import com.gallarel.form.model.config.MatrixUIAttribute;
import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponentBase;

/**
 * A fixed condition of a query form: its value is a condition expression, used while valid is not false.
 */
public class QueryCondition extends MUIComponentBase {
	@MatrixUIAttribute
	private String value;

	@Override
	public String getFamily() {
		return "matrix.faces.QueryItem";
	}

	@Override
	public String getTagName() {
		return "QueryCondition";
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

	private Boolean valid;

	@MatrixUIAttribute(attrName = "valid", elType = "Value")
	private String validStr;

	/**
	 * The local flag, else a literal validStr ("true"/"false"), else the "valid" expression; null
	 * when none is set.
	 */
	public Boolean getValid() {
		if (valid != null)
			return valid;
		if (validStr != null && validStr.trim().length() > 0 && !validStr.startsWith("#{"))
			return Boolean.valueOf(validStr.trim());
		ValueExpression ve = getValueExpression("valid");
		if (ve == null)
			return null;
		Object v = ve.getValue(getFacesContext().getELContext());
		return v == null ? null : Boolean.valueOf(v.toString());
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getValidStr() {
		return validStr;
	}

	public void setValidStr(String validStr) {
		this.validStr = validStr;
	}

}
