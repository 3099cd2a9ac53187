/*
 * Wraps a type name such as "xsd:string" together with an optional owning Property, a size-support
 * flag and a description. It classifies the name by the text around its colons. XStream writes
 * only the name; the other three fields are marked to be omitted.
 */
package com.gallarel.form.entity.models;

import com.thoughtworks.xstream.annotations.XStreamOmitField;

public class PropertyType extends AbstractBaseModel {

	String name;

	@XStreamOmitField
	private Property property;

	@XStreamOmitField
	private boolean supportSize;
	
	@XStreamOmitField
	private String desc = "";

	public PropertyType() {

	}

	public PropertyType(String name) {
		super();
		this.name = name;
	}

	public PropertyType(String name, Property property) {
		super();
		this.name = name;
		this.property = property;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Requires a non-null name; true only when the name starts with the exact prefix "xsd:".
	 */
	public boolean isSimpleType() {
		if (this.name.startsWith("xsd:")) {
			return true;
		}
		return false;
	}

	/**
	 * Matches "datetime" anywhere, ignoring case, or a name ending exactly in "Date"; e.g.
	 * "xsd:dateTime" and "OrderDate" match, but "xsd:date" does not.
	 */
	public boolean isDateType() {
		if ((this.name.toLowerCase().indexOf("datetime") != -1)
				|| (name.endsWith("Date")))
			return true;
		return false;
	}

	/**
	 * Compares the text before the first colon with "Q", so a name without a colon never counts.
	 */
	public boolean isSystemType() {
		if ("Q".equals(this.getPrefix())) {
			return true;
		}
		return false;
	}

	/**
	 * Text before the first colon, or empty when there is none; e.g. "a:b:c" gives "a".
	 */
	public String getPrefix() {
		int index = name.indexOf(":");
		if (index == -1)
			return "";
		return name.substring(0, index);
	}

	/**
	 * Text after the last colon, the whole name when there is no colon, and empty for a null name;
	 * e.g. "a:b:c" gives "c".
	 */
	public String getTypeName() {
		if (name == null)
			return "";
		int index = name.lastIndexOf(":");
		return name.substring(index + 1, name.length());
	}

	public Property getProperty() {
		return property;
	}

	public void setProperty(Property property) {
		this.property = property;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public String toString() {
		return name;
	}

	public boolean isSupportSize() {
		return supportSize;
	}

	public void setSupportSize(boolean supportSize) {
		this.supportSize = supportSize;
	}
	
	
}
