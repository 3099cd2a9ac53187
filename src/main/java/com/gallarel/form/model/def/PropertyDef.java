/*
 * Holds one property definition of a component as a mutable bean, with name, title, type and
 * default value kept as strings and the allowed options kept as an ordered list of select items
 * that grows through addItem or is replaced whole through setItems.
 */
package com.gallarel.form.model.def;

import java.io.Serializable;

/**
 * The definition of a component property: name, title, type, default value and the options it may take.
 */
public class PropertyDef implements Serializable {
	private String name;
	private String title;
	private String type;
	private String defaultValue;
	/**
	 * Starts as an empty list so addItem works at once; addItem needs this list to be non-null, so
	 * setItems should not be given null.
	 */
	private java.util.List<SelectItem> items = new java.util.ArrayList<SelectItem>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Returns the held list itself, so changes made by a caller show in this definition.
	 */
	public java.util.List<SelectItem> getItems() {
		return items;
	}

	public void setItems(java.util.List<SelectItem> items) {
		this.items = items;
	}

	public void addItem(SelectItem item) {
		items.add(item);
	}

}
