/*
 * Base for time input fields with the toText and defaultValue attributes. Each getter returns the
 * field when it is non-null, otherwise evaluates the same-named value expression, and gives null
 * when there is no expression.
 */
package com.gallarel.form.model.component.abstracts;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ValueExpression;
import javax.matrix.faces.component.html.MHtmlInputText;

/**
 * Base component
 */
public abstract class AbstractTimeField extends MHtmlInputText{

	@MatrixUIAttribute
	public Boolean toText;

	@MatrixUIAttribute(elType = "Value")
	public String defaultValue;

    private Object values[];
	
	@Override
    public abstract String getFamily();
	

    public Boolean getToText() {
        if (this.toText != null) {
            return this.toText;
        }
        ValueExpression ve = getValueExpression("toText");
        if (ve != null) {

            return (Boolean) ve.getValue(getFacesContext().getELContext());
        }
        return null;
    }

    public void setToText(Boolean toText) {
        this.toText = toText;
    }

    public String getDefaultValue() {
        if (this.defaultValue != null) {
            return this.defaultValue;
        }
        ValueExpression ve = getValueExpression("defaultValue");
        if (ve != null) {
            // Unlike getToText, this getter returns null for a non-String result instead of
            // failing on a cast; for example, a Date bound to defaultValue gives null.
            Object value = ve.getValue(getFacesContext().getELContext());
            if ((value instanceof String) ) {
                return (String) value;
            }
            return null;
        }
        return null;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

}
