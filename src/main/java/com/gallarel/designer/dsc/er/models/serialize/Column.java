/*
 * Serialisable bean for one column of a mapping element. Every field has a plain getter and setter
 * that store and return values without checks, and every field but not_null starts as null.
 */
package com.gallarel.designer.dsc.er.models.serialize;

import java.io.Serializable;

/**
 * A column of a mapping element (key, many-to-one, many-to-many): name, length, not-null, type,
 * description and the property it stands for.
 */
public class Column implements Serializable {
	private String name;
	/**
	 * Integer rather than int, so an unset length stays null, and unboxing it into an int throws
	 * NullPointerException.
	 */
	private Integer length;
	/**
	 * A primitive, so a new column reads false until it is set.
	 */
	private boolean not_null;
	private String othercolumnname;
	private String columnType;
	private String desc;
	private String propertyName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public boolean isNot_null() {
		return not_null;
	}

	public void setNot_null(boolean not_null) {
		this.not_null = not_null;
	}

	public String getOthercolumnname() {
		return othercolumnname;
	}

	public void setOthercolumnname(String othercolumnname) {
		this.othercolumnname = othercolumnname;
	}

	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
}
