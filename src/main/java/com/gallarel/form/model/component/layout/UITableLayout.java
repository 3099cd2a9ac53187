/*
 * Holds the attributes of a table layout component that renders as "table" in the
 * "matrix.faces.Layout" family. saveState packs the superclass state and eleven attribute fields
 * into the shared values array, and restoreState unpacks them in the same order, so the two
 * methods must change together. Each getter except getAlign returns the field when it is non-null
 * and otherwise asks getComponentValue for the property with the same name.
 */
package com.gallarel.form.model.component.layout;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.matrix.faces.context.MFacesContext;

/**
 * Table layout; getters use the local field first and then a same-named value expression, with no
 * fixed default.
 */
public class UITableLayout extends AbstractCssComponent {

	public UITableLayout() {
		// Chooses the renderer by its type string, so the table markup is produced by whichever
		// renderer is registered under "matrix.faces.Table".
		setRendererType("matrix.faces.Table");
	}

	/**
	 * Twelve slots: superclass state at 0, then the eleven attributes in the order restoreState reads
	 * them.
	 */
	public Object saveState(MFacesContext context) {
		// A new array is built on every save, so a state object returned earlier is not
		// overwritten by a later save.
		values = new Object[12];
		// Slot 0 holds the superclass state, which restoreState hands back to super before it
		// reads any attribute slot.
		values[0] = super.saveState(context);

		values[1] = bgcolor;
		values[2] = border;
		values[3] = cellpadding;
		values[4] = cellspacing;
		values[5] = width;
		values[6] = background;
		values[7] = bordercolor;
		values[8] = height;
		// realLine is stored as a Boolean that may be null, so an unset flag stays unset after a
		// restore.
		values[9] = realLine;
		values[10] = linecolor;
		values[11] = align;
		return values;
	}

	/**
	 * Casts rely on the saveState slot order; reordering either method corrupts restored
	 * attributes.
	 */
	public void restoreState(MFacesContext context, Object _state) {
		// A null state fails at values[0]; an array shorter than twelve throws partway through,
		// after the earlier fields are already restored.
		values = (Object[]) _state;
		super.restoreState(context, values[0]);
		bgcolor = (String) values[1];
		border = (String) values[2];
		cellpadding = (String) values[3];
		cellspacing = (String) values[4];
		width = (String) values[5];
		background = (String) values[6];
		bordercolor = (String) values[7];
		height = (String) values[8];
		// Casting to Boolean rather than boolean keeps a null slot null, so isRealLine still falls
		// back to the expression.
		realLine = (Boolean) values[9];
		linecolor = (String) values[10];
		align = (String) values[11];
	}

	@MatrixUIAttribute
	String bgcolor;

	/**
	 * The cast to String means an expression that yields a non-String value throws
	 * ClassCastException instead of being converted.
	 */
	public String getLinecolor() {
		if (this.linecolor != null) {
			return linecolor;
		} else
			return (String) getComponentValue("linecolor");
	}

	public void setLinecolor(String linecolor) {
		this.linecolor = linecolor;
	}

	public String getBgcolor() {
		if (this.bgcolor != null) {
			return bgcolor;
		} else
			return (String) getComponentValue("bgcolor");
	}

	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}

	public String getBorder() {
		if (this.border != null) {
			return border;
		} else
			return (String) getComponentValue("border");
	}

	public void setBorder(String border) {
		this.border = border;
	}

	public String getCellpadding() {
		if (this.cellpadding != null) {
			return cellpadding;
		} else
			return (String) getComponentValue("cellpadding");
	}

	public void setCellpadding(String cellpadding) {
		this.cellpadding = cellpadding;
	}

	public String getCellspacing() {
		if (this.cellspacing != null) {
			return cellspacing;
		} else
			return (String) getComponentValue("cellspacing");
	}

	public void setCellspacing(String cellspacing) {
		this.cellspacing = cellspacing;
	}

	public String getWidth() {
		if (this.width != null) {
			return width;
		} else
			return (String) getComponentValue("width");
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getBackground() {
		if (this.background != null) {
			return background;
		} else
			return (String) getComponentValue("background");
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getBordercolor() {
		if (this.bordercolor != null) {
			return bordercolor;
		} else
			return (String) getComponentValue("bordercolor");
	}

	public void setBordercolor(String bordercolor) {
		this.bordercolor = bordercolor;
	}

	public String getHeight() {
		if (null != height) {
			return height;
		} else
			return (String) getComponentValue("height");
	}

	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * Missing or null expression value means false; the expression is evaluated twice when
	 * non-null.
	 */
	public boolean isRealLine() {
		// Example: with the field null and the expression yielding Boolean.TRUE, the null check
		// fails and the second evaluation returns true.
		if (null != realLine) {
			return this.realLine;
		} else
			return (Boolean) getComponentValue("realLine") == null ? false
					: ((Boolean) getComponentValue("realLine"));
	}

	/**
	 * Setting through this primitive setter makes the field non-null, so the "realLine" expression
	 * is no longer read.
	 */
	public void setRealLine(boolean realLine) {
		this.realLine = realLine;
	}

	@MatrixUIAttribute
	String border;
	@MatrixUIAttribute
	String cellpadding;
	@MatrixUIAttribute
	String cellspacing;
	@MatrixUIAttribute
	String width;
	@MatrixUIAttribute
	String background;
	@MatrixUIAttribute
	String bordercolor;
	@MatrixUIAttribute
	String height;
	@MatrixUIAttribute
	Boolean realLine;
	@MatrixUIAttribute
	String linecolor;
	/**
	 * Scratch array shared by saveState and restoreState; each call replaces it.
	 */
	Object[] values;

	@Override
	public String getFamily() {
		return "matrix.faces.Layout";
	}

	@MatrixUIAttribute
	String align;

	/**
	 * No EL fallback, unlike the other table attributes.
	 */
	public String getAlign() {
		// Returns null when unset, because no default applies.
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	@Override
	public String getTagName() {
		return "table";
	}

}
