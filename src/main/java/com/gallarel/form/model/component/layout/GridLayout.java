/*
 * A layout component rendered by "matrix.faces.GridLayout", holding a height and a style class.
 * Each is read from the local value first, then from the same-named bound expression, then null.
 */
package com.gallarel.form.model.component.layout;

import com.gallarel.form.model.config.MatrixUIAttribute;
import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponentBase;

/**
 * A grid layout of GridItem columns, with a height and a style class.
 */
public class GridLayout extends MUIComponentBase {
	@MatrixUIAttribute
	private Integer height;

	@MatrixUIAttribute
	private String styleClass;

	public GridLayout() {
		setRendererType("matrix.faces.GridLayout");
	}

	@Override
	public String getFamily() {
		return "matrix.faces.Layout";
	}

	@Override
	public String getTagName() {
		return "GridLayout";
	}

	public Integer getHeight() {
		if (height != null)
			return height;
		ValueExpression ve = getValueExpression("height");
		// The result is cast to Integer; an expression yielding a Long or a String fails with
		// ClassCastException.
		return ve == null ? null : (Integer) ve.getValue(getFacesContext().getELContext());
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public String getStyleClass() {
		if (styleClass != null)
			return styleClass;
		ValueExpression ve = getValueExpression("styleClass");
		return ve == null ? null : (String) ve.getValue(getFacesContext().getELContext());
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

}
