/*
 * Holds the HTML table-cell attributes of a layout column (spans, sizes, colours, alignment and
 * header links) and carries them across requests through saveState and restoreState. Each getter
 * returns its local field when that field is non-null, and otherwise returns getComponentValue's
 * result for the property of the same name, so a value set in code always wins over a binding. The
 * state array gives each field a fixed index, and restoreState must read exactly the layout that
 * saveState wrote.
 */
package com.gallarel.form.model.component.layout;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.matrix.faces.context.MFacesContext;

/**
 * Table-cell style column whose attributes prefer a locally set value and fall back to the bound
 * expression.
 */
public abstract class AbstractUIColumn extends AbstractCssComponent {

	/**
	 * Holds the array last built by saveState or received by restoreState; no getter reads it, so
	 * it matters only inside those two calls.
	 */
	private Object[] values;
	@MatrixUIAttribute
	Integer colspan;

	@MatrixUIAttribute
	Integer rowspan;
	@MatrixUIAttribute
	String height;

	@MatrixUIAttribute
	String bgcolor;

	@MatrixUIAttribute
	String nowrap;

	@MatrixUIAttribute
	String scope;

	@MatrixUIAttribute
	String align;

	@MatrixUIAttribute
	String valign;
	@MatrixUIAttribute
	String width;

	@MatrixUIAttribute
	String headers;

	@MatrixUIAttribute
	String bordercolor;

	@MatrixUIAttribute
	String background;

	@MatrixUIAttribute
	String abbr;

	@MatrixUIAttribute
	String axis;

	@MatrixUIAttribute
	String ch;

	@MatrixUIAttribute
	String charoff;

	@MatrixUIAttribute
	String onhelp;

	/**
	 * Slot 0 holds the superclass state; slots 1 to 17 must match restoreState index for index, so
	 * reordering either method breaks restored views.
	 */
	@Override
	public Object saveState(MFacesContext context) {
		// A new array each save, so a state already handed out or restored is not written over.
		values = new Object[18];
		values[0] = super.saveState(context);
		// Slots follow this listing rather than declaration order: height sits at 2 before rowspan
		// at 3, and align comes last at 17, so restoreState must use the same indices.
		values[1] = this.colspan;
		values[2] = this.height;
		values[3] = this.rowspan;
		values[4] = this.bgcolor;
		values[5] = this.nowrap;
		values[6] = this.scope;
		values[7] = this.valign;
		values[8] = this.width;
		values[9] = this.headers;
		values[10] = this.bordercolor;
		values[11] = this.background;
		values[12] = this.abbr;
		values[13] = this.axis;
		values[14] = this.ch;
		values[15] = this.charoff;
		values[16] = this.onhelp;
		values[17] = this.align;

		return (Object) values;
	}

	@Override
	public void restoreState(MFacesContext context, Object state) {
		values = (Object[]) state;
		// Slot 0 is handed back to the superclass, which is where saveState put the superclass
		// state.
		super.restoreState(context, values[0]);

		// colspan and rowspan go through toString and parseInt, so a stored "3" or 3 both restore
		// as Integer 3; a non-numeric value throws NumberFormatException.
		this.colspan = values[1] == null ? null : Integer.parseInt(values[1].toString());
		// String slots are cast directly, so a saved non-String throws ClassCastException; a null
		// slot restores as null, and the getter then falls back to the expression again.
		this.height = (String) values[2];
		this.rowspan = values[3] == null ? null : Integer.parseInt(values[3].toString());
		this.bgcolor = (String) values[4];
		this.nowrap = (String) values[5];
		this.scope = (String) values[6];
		this.valign = (String) values[7];
		this.width = (String) values[8];
		this.headers = (String) values[9];
		this.bordercolor = (String) values[10];
		this.background = (String) values[11];
		this.abbr = (String) values[12];
		this.axis = (String) values[13];
		this.ch = (String) values[14];
		this.charoff = (String) values[15];
		this.onhelp = (String) values[16];
		this.align = (String) values[17];

	}

	public String getAbbr() {
		if (abbr != null) {
			return abbr;
		}
		// Only null triggers the fallback: a locally set empty string "" is non-null and hides any
		// bound abbr expression; every String getter here works the same way.
		return (String) getComponentValue("abbr");
	}

	public void setAbbr(String abbr) {
		this.abbr = abbr;
	}

	public String getAxis() {
		if (axis != null) {
			return axis;
		}
		return (String) getComponentValue("axis");
	}

	public void setAxis(String axis) {
		this.axis = axis;
	}

	public String getCh() {
		if (ch != null) {
			return ch;
		}
		return (String) getComponentValue("ch");
	}

	public void setCh(String ch) {
		this.ch = ch;
	}

	public String getCharoff() {
		if (charoff != null) {
			return charoff;
		}
		return (String) getComponentValue("charoff");
	}

	public void setCharoff(String charoff) {
		this.charoff = charoff;
	}

	public String getOnhelp() {
		if (onhelp != null) {
			return onhelp;
		}
		return (String) getComponentValue("onhelp");
	}

	public void setOnhelp(String onhelp) {
		this.onhelp = onhelp;
	}

	public String getBgcolor() {
		if (bgcolor != null) {
			return bgcolor;
		}
		return (String) getComponentValue("bgcolor");
	}

	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}

	public String getNowrap() {
		if (nowrap != null) {
			return nowrap;
		}
		return (String) getComponentValue("nowrap");
	}

	public void setNowrap(String nowrap) {
		this.nowrap = nowrap;
	}

	public Integer getColspan() {
		if (colspan != null) {
			return colspan;
		}
		// A bound expression that yields a non-Integer value throws ClassCastException here rather
		// than being converted.
		Object object = getComponentValue("colspan");
		return object == null ? null : (Integer) object;
	}

	/**
	 * Taking a primitive int means the local colspan can never be set back to null to fall back to
	 * the expression again.
	 */
	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public String getHeight() {
		if (height != null) {
			return height;
		}
		return (String) getComponentValue("height");
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public Integer getRowspan() {
		if (rowspan != null) {
			return rowspan;
		}
		Object object = getComponentValue("rowspan");
		// Example: with rowspan unset and an expression yielding 2, this returns 2; with no
		// expression bound it returns null, and a non-Integer result throws ClassCastException.
		return object == null ? null : (Integer) object;
	}

	public void setRowspan(int rowspan) {
		// Autoboxing stores an Integer here, so after this call getRowspan never reaches the
		// expression.
		this.rowspan = rowspan;
	}

	public String getScope() {
		if (scope != null) {
			return scope;
		}
		return (String) getComponentValue("scope");
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getValign() {
		if (valign != null) {
			return valign;
		}
		return (String) getComponentValue("valign");
	}

	public void setValign(String valign) {
		this.valign = valign;
	}

	public String getAlign() {
		if (align != null) {
			return align;
		}
		return (String) getComponentValue("align");
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public String getWidth() {
		if (width != null) {
			return width;
		}
		return (String) getComponentValue("width");
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeaders() {
		if (headers != null) {
			return headers;
		}
		return (String) getComponentValue("headers");
	}

	public void setHeaders(String headers) {
		this.headers = headers;
	}

	public String getBordercolor() {
		if (bordercolor != null) {
			return bordercolor;
		}
		return (String) getComponentValue("bordercolor");
	}

	public void setBordercolor(String bordercolor) {
		this.bordercolor = bordercolor;
	}

	public String getBackground() {
		if (background != null) {
			return background;
		}
		return (String) getComponentValue("background");
	}

	public void setBackground(String background) {
		this.background = background;
	}

	/**
	 * Sets nothing, so every attribute starts null and each getter initially defers to its bound
	 * expression.
	 */
	public AbstractUIColumn() {

	}

	@Override
	public String getFamily() {
		// Matches the family string returned by the other layout components.
		return "matrix.faces.Layout";
	}
}
