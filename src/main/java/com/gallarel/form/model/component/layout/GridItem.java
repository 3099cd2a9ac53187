/*
 * A layout component for one grid column, rendered by "matrix.faces.GridItem"; colClass is its
 * span, and layout and width set its placement and size. Each getter prefers the local value, then
 * the same-named bound expression, then null.
 */
package com.gallarel.form.model.component.layout;

import com.gallarel.form.model.config.MatrixUIAttribute;
import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponentBase;

/**
 * A column of a grid layout: its span in grid columns (colClass), its position (layout) and width.
 */
public class GridItem extends MUIComponentBase {
	@MatrixUIAttribute
	private Integer colClass;

	@MatrixUIAttribute
	private String layout;

	@MatrixUIAttribute
	private String width;

	/**
	 * Setting the renderer type in the constructor gives every new instance the grid item renderer
	 * without per-tag setup.
	 */
	public GridItem() {
		setRendererType("matrix.faces.GridItem");
	}

	@Override
	public String getFamily() {
		return "matrix.faces.Layout";
	}

	@Override
	public String getTagName() {
		return "GridItem";
	}

	public Integer getColClass() {
		if (colClass != null)
			return colClass;
		ValueExpression ve = getValueExpression("colClass");
		// The expression result is cast to Integer, so a binding that yields the String "4"
		// instead of the Integer 4 throws ClassCastException.
		return ve == null ? null : (Integer) ve.getValue(getFacesContext().getELContext());
	}

	public void setColClass(Integer colClass) {
		this.colClass = colClass;
	}

	public String getLayout() {
		if (layout != null)
			return layout;
		ValueExpression ve = getValueExpression("layout");
		return ve == null ? null : (String) ve.getValue(getFacesContext().getELContext());
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public String getWidth() {
		if (width != null)
			return width;
		ValueExpression ve = getValueExpression("width");
		return ve == null ? null : (String) ve.getValue(getFacesContext().getELContext());
	}

	public void setWidth(String width) {
		this.width = width;
	}

}
