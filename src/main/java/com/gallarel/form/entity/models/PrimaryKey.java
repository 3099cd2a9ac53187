package com.gallarel.form.entity.models;

import java.io.Serializable;

/**
 * The id of an entity with a single key column (the id element of the mapping): name, column,
 * type, length, the key generator and the unsaved value.
 */
public class PrimaryKey implements Serializable {

	protected String name;

	protected String column;

	protected PropertyType type;

	protected Integer length;

	protected boolean autoIncrement;

	protected PrimaryKeyGenerator generator;

	protected String unsaved_value_id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColumnName() {
		return column;
	}

	public void setColumnName(String columnName) {
		this.column = columnName;
	}

	public PropertyType getType() {
		return type;
	}

	public void setType(PropertyType type) {
		this.type = type;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

	public PrimaryKeyGenerator getGenerator() {
		return generator;
	}

	public void setGenerator(PrimaryKeyGenerator generator) {
		this.generator = generator;
	}

	public String getUnsaved_value_id() {
		return unsaved_value_id;
	}

	public void setUnsaved_value_id(String unsaved_value_id) {
		this.unsaved_value_id = unsaved_value_id;
	}
}
