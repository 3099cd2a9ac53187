/*
 * Extends DataGrid with tile layout settings: tile width and height, an image URL prefix and a
 * tile property. Each getter returns the set field, else evaluates the value expression of the
 * same name, else returns null, and it wraps an ELException in MFacesException. saveState nests
 * the DataGrid state in slot 0 of a five-slot array and adds the four strings. restoreState reads
 * the same slots back in the same order.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ELException;
import javax.el.ValueExpression;
import javax.matrix.faces.MFacesException;
import javax.matrix.faces.context.MFacesContext;

public class DataView extends DataGrid {
	public static String RENDER_TYPE = "MatrixTileGrid";

	@Override
	public String getFamily() {
		return "matrix.faces.DataView";
	}

	/**
	 * The superclass constructor runs first, so this call replaces any renderer type DataGrid set
	 * there.
	 */
	public DataView() {
		setRendererType("matrix.faces.DataView");
	}

	@Override
	public String getTagName() {
		return "DataView";
	}

	@MatrixUIAttribute
	private String tileWidth;

	@MatrixUIAttribute
	private String tileHeight;

	@MatrixUIAttribute
	private String imageURLPrefix;

	@MatrixUIAttribute
	private String tileProperty;

	/**
	 * Example: with no field set and an expression evaluating to 120px, returns that string; with
	 * neither set, returns null.
	 */
	public String getTileWidth() {
		if (tileWidth != null) {
			return tileWidth;
		}
		ValueExpression ve = getValueExpression("tileWidth");
		if (ve != null) {
			try {
				return (String) ve.getValue(getFacesContext().getELContext());
			} catch (ELException e) {
				throw new MFacesException(e);
			}
		} else {
			return tileWidth;
		}
	}

	public void setTileWidth(String tileWidth) {
		this.tileWidth = tileWidth;
	}

	public String getTileHeight() {
		if (tileHeight != null) {
			return tileHeight;
		}
		ValueExpression ve = getValueExpression("tileHeight");
		if (ve != null) {
			try {
				return (String) ve.getValue(getFacesContext().getELContext());
			} catch (ELException e) {
				throw new MFacesException(e);
			}
		} else {
			return tileHeight;
		}
	}

	public void setTileHeight(String tileHeight) {
		this.tileHeight = tileHeight;
	}

	public String getImageURLPrefix() {
		if (imageURLPrefix != null) {
			return imageURLPrefix;
		}
		ValueExpression ve = getValueExpression("imageURLPrefix");
		if (ve != null) {
			try {
				return (String) ve.getValue(getFacesContext().getELContext());
			} catch (ELException e) {
				throw new MFacesException(e);
			}
		} else {
			return imageURLPrefix;
		}
	}

	public void setImageURLPrefix(String imageURLPrefix) {
		this.imageURLPrefix = imageURLPrefix;
	}

	public String getTileProperty() {
		if (tileProperty != null) {
			return tileProperty;
		}
		ValueExpression ve = getValueExpression("tileProperty");
		if (ve != null) {
			try {
				return (String) ve.getValue(getFacesContext().getELContext());
			} catch (ELException e) {
				throw new MFacesException(e);
			}
		} else {
			return tileProperty;
		}
	}

	public void setTileProperty(String tileProperty) {
		this.tileProperty = tileProperty;
	}

	/**
	 * A private field of this class; it does not share storage with any field declared in
	 * DataGrid.
	 */
	private Object[] _values;

	public void restoreState(MFacesContext _context, Object _state) {
		_values = (Object[]) _state;
		// Slot 0 carries the whole DataGrid state, so the superclass restores its own fields
		// before the four tile strings are read.
		super.restoreState(_context, _values[0]);
		tileWidth = (String) _values[1];
		tileHeight = (String) _values[2];
		imageURLPrefix = (String) _values[3];
		tileProperty = (String) _values[4];
	}

	/**
	 * Fills a new array each save, so each call returns its own instance.
	 */
	public Object saveState(MFacesContext _context) {
		_values = new Object[5];
		// Slot order must match restoreState: 1 width, 2 height, 3 prefix, 4 property.
		_values[0] = super.saveState(_context);
		_values[1] = tileWidth;
		_values[2] = tileHeight;
		_values[3] = imageURLPrefix;
		_values[4] = tileProperty;
		return _values;
	}
}
