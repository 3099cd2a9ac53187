package com.gallarel.form.model.component.layout;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.context.MFacesContext;

/**
 * Base of the layout components that carry a CSS style and style class; each attribute prefers
 * the locally set value and falls back to the bound expression of the same name.
 */
public abstract class AbstractCssComponent extends MUIComponentBase {

	private Object[] values;

	@MatrixUIAttribute
	String style;

	@MatrixUIAttribute
	String styleClass;

	public String getStyle() {
		if (style != null)
			return style;
		return (String) getComponentValue("style");
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getStyleClass() {
		if (styleClass != null)
			return styleClass;
		return (String) getComponentValue("styleClass");
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	@Override
	public Object saveState(MFacesContext context) {
		values = new Object[3];
		values[0] = super.saveState(context);
		values[1] = style;
		values[2] = styleClass;
		return values;
	}

	@Override
	public void restoreState(MFacesContext context, Object state) {
		values = (Object[]) state;
		super.restoreState(context, values[0]);
		style = (String) values[1];
		styleClass = (String) values[2];
	}

	/**
	 * The value of the expression bound to the property, or null when none is bound.
	 */
	protected Object getComponentValue(String propertyName) {
		ValueExpression ve = getValueExpression(propertyName);
		if (ve != null)
			return ve.getValue(getFacesContext().getELContext());
		return null;
	}
}
