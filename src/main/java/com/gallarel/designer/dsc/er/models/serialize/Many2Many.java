/*
 * Plain data for a many-to-many side: the columns, the target class, a short name and a
 * foreign-key name, each returned exactly as set.
 */
package com.gallarel.designer.dsc.er.models.serialize;

import java.io.Serializable;

public class Many2Many implements Serializable {

	/**
	 * Unlike Many2One and KeyMany2One, this list starts null, so call setColumns before adding
	 * through getColumns().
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
