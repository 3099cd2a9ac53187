/*
 * Describes one database table column: its name, code, type, size, a description and the not-null,
 * primary-key and auto-increment flags. TableModel finds columns by name but orders and moves them
 * by code, so the code acts as the column's identity there.
 */
package com.gallarel.form.entity.table;

import com.gallarel.form.entity.models.AbstractBaseModel;

/**
 * 数据库表的列
 */
public class ColumnModel extends AbstractBaseModel {
	/**
	 * Name, code and description start as empty strings rather than null, so the equals calls
	 * TableModel makes on them do not fail for a column whose values were never set.
	 */
	private String columnName = "";
	private String columnCode = "";
	private IColumnType columnType;
	/**
	 * Starts at 0 and is not checked against the column type or for negative values.
	 */
	private int size;
	private boolean notNull;
	private boolean primaryKey;
	private boolean autoIncrement;
	private String description = "";

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnCode() {
		return columnCode;
	}

	public void setColumnCode(String columnCode) {
		this.columnCode = columnCode;
	}

	public IColumnType getColumnType() {
		return columnType;
	}

	public void setColumnType(IColumnType columnType) {
		this.columnType = columnType;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public boolean isNotNull() {
		return notNull;
	}

	public void setNotNull(boolean notNull) {
		this.notNull = notNull;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
