/*
 * Holds the target class, short name, foreign key name and column list of a many-to-many link.
 */
package com.gallarel.form.entity.models.serialize;

import java.io.Serializable;

public class Many2Many implements Serializable {
	/**
	 * Unlike in Many2One and KeyMany2One, this starts null, so callers must set a list before
	 * adding columns.
	 */
	private java.util.List<Column> columns;

	private String many2ManyClass;

	private String shortName;

	private String fkname;

	public java.util.List<Column> getColumns() {
		return columns;
	}

	public void setColumns(java.util.List<Column> columns) {
		this.columns = columns;
	}

	public String getMany2ManyClass() {
		return many2ManyClass;
	}

	public void setMany2ManyClass(String many2ManyClass) {
		this.many2ManyClass = many2ManyClass;
	}

	public String getFkname() {
		return fkname;
	}

	public void setFkname(String fkname) {
		this.fkname = fkname;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

}
