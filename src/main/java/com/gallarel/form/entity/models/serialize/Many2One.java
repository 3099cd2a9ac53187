/*
 * Holds a many-to-one link to a parent class, with its columns, foreign key name, cascade setting
 * and flags; update and insert default to true, not_found to ignore and lazy to no-proxy.
 */
package com.gallarel.form.entity.models.serialize;

import java.io.Serializable;
import java.util.ArrayList;

public class Many2One implements Serializable {
	private String name;
	/**
	 * parentClassFullName and parentClass are set independently, and nothing in this class keeps
	 * them in step.
	 */
	private String parentClassFullName;
	private String parentClass;
	private java.util.List<Column> columns = new ArrayList<Column>();
	private String fkname;
	private String cascade;
	private boolean update = true;
	private boolean insert = true;
	private String not_found="ignore";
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

	public java.util.List<String> getColumnNames() {
		// Returns null only after setColumns(null); otherwise it returns the column names in list
		// order, so columns ID and ORG_ID give [ID, ORG_ID] and an empty list gives an empty
		// result.
		if(getColumns()==null){
			return null;
		}
		java.util.List<String> result = new ArrayList<String>();
		for (Column c : getColumns()) {
			result.add(c.getName());
		}
		return result;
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
