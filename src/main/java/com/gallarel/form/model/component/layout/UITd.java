/*
 * A table cell component with tag name "td" in the layout family, rendered by "matrix.faces.Td".
 * It adds an onclick attribute to what AbstractUIColumn provides, read from the local value first
 * and then from a bound expression.
 */
package com.gallarel.form.model.component.layout;

import com.gallarel.form.model.config.MatrixUIAttribute;
import javax.el.ValueExpression;

/**
 * <p>UIComponent class for a Matrix table cell (<code>td</code>) component.</p>
 */
public class UITd extends AbstractUIColumn {
	@MatrixUIAttribute
	private String onclick;

	public UITd() {
		setRendererType("matrix.faces.Td");
	}

	@Override
	public String getFamily() {
		return "matrix.faces.Layout";
	}

	@Override
	public String getTagName() {
		return "td";
	}

	public String getOnclick() {
		if (onclick != null)
			return onclick;
		ValueExpression ve = getValueExpression("onclick");
		return ve == null ? null : (String) ve.getValue(getFacesContext().getELContext());
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

}
