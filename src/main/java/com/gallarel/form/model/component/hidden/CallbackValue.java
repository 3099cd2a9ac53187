package com.gallarel.form.model.component.hidden;

import com.gallarel.form.model.config.MatrixUIAttribute;
import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponentBase;

/**
 * A value a dialog hands back when it closes: taken from the field "from" of the dialog and written to the field "to" of the opener.
 */
public class CallbackValue extends MUIComponentBase {
	@MatrixUIAttribute
	private String from;

	@MatrixUIAttribute
	private String to;

	@Override
	public String getFamily() {
		return null;
	}

	@Override
	public String getTagName() {
		return "callbackValue";
	}

	public String getFrom() {
		if (from != null)
			return from;
		ValueExpression ve = getValueExpression("from");
		return ve == null ? null : (String) ve.getValue(getFacesContext().getELContext());
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		if (to != null)
			return to;
		ValueExpression ve = getValueExpression("to");
		return ve == null ? null : (String) ve.getValue(getFacesContext().getELContext());
	}

	public void setTo(String to) {
		this.to = to;
	}

}
