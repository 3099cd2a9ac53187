/*
 * Plain data for one many-to-one reference: a name, the parent class in short and full form,
 * cascade and foreign-key names, the columns, and flags with preset defaults. getColumnNames
 * derives a list of column names from the columns; every other accessor returns its field as
 * stored.
 */
package com.gallarel.designer.dsc.er.models.serialize;

import java.io.Serializable;
import java.util.ArrayList;

public class Many2One implements Serializable {

	// for element many to one's attribute name
	private String name;

	private String parentClass;
	private java.util.List<Column> columns = new ArrayList<Column>();;
	private String fkname;

	private String cascade;

	private String parentClassFullName;
	/**
	 * New instances allow both update and insert, use not_found "ignore" and lazy "no-proxy"; the
	 * setters can override each, including with null for the strings.
	 */
	private boolean update = true;
	private boolean insert = true;
	private String not_found = "ignore";
	private String lazy = "no-proxy";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLazy() {
		return lazy;
	}

	public void setLazy(String lazy) {
		this.lazy = lazy;
	}

	public String getParentClass() {
		return parentClass;
	}

	public void setParentClass(String parentClass) {
		this.parentClass = parentClass;
	}

	public java.util.List<Column> getColumns() {
		return columns;
	}

	/**
	 * Returns null only after setColumns(null); otherwise builds a new list on each call in column
	 * order, e.g. columns named ID and CODE give [ID, CODE], and no columns give an empty list.
	 */
	public java.util.List<String> getColumnNames() {
		if (getColumns() == null) {
			return null;
		} else {
			java.util.List<String> result = new ArrayList<String>();

			for (Column c : getColumns()) {
				result.add(c.getName());
			}

			return result;
		}
	}

	public void setColumns(java.util.List<Column> columns) {
		this.columns = columns;
	}

	public String getFkname() {
		return fkname;
	}

	public void setFkname(String fkname) {
		this.fkname = fkname;
	}

	public String getCascade() {
		return cascade;
	}

	public void setCascade(String cascade) {
		this.cascade = cascade;
	}

	public String getParentClassFullName() {
		return parentClassFullName;
	}

	public void setParentClassFullName(String parentClassFullName) {
		this.parentClassFullName = parentClassFullName;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	public boolean isInsert() {
		return insert;
	}

	public void setInsert(boolean insert) {
		this.insert = insert;
	}

	public String getNot_found() {
		return not_found;
	}

	public void setNot_found(String not_found) {
		this.not_found = not_found;
	}
}
