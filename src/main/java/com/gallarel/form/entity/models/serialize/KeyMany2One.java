/*
 * Holds the settings of a key-level many-to-one link: its name, target class and entity name, lazy
 * and foreign-key values as strings, and the columns it maps.
 */
package com.gallarel.form.entity.models.serialize;

import java.io.Serializable;
import java.util.ArrayList;

public class KeyMany2One implements Serializable {
	/**
	 * No field here has a default, so any value that is never set stays null.
	 */
	private String name;
	private String classOfKeyMany2One;
	private String entityNameOfKeyMany2One;
	private String lazyOfKeyMany2One;
	private String foreignKeyOfOfKeyMany2One;
	/**
	 * Starts as an empty list so columns can be added at once; setColumns may replace it with any
	 * list, null included.
	 */
	private java.util.List<Column> columns = new ArrayList<Column>();

	public String getClassOfKeyMany2One() {
		return classOfKeyMany2One;
	}

	public void setClassOfKeyMany2One(String classOfKeyMany2One) {
		this.classOfKeyMany2One = classOfKeyMany2One;
	}

	public String getEntityNameOfKeyMany2One() {
		return entityNameOfKeyMany2One;
	}

	public void setEntityNameOfKeyMany2One(String entityNameOfKeyMany2One) {
		this.entityNameOfKeyMany2One = entityNameOfKeyMany2One;
	}

	public String getLazyOfKeyMany2One() {
		return lazyOfKeyMany2One;
	}

	public void setLazyOfKeyMany2One(String lazyOfKeyMany2One) {
		this.lazyOfKeyMany2One = lazyOfKeyMany2One;
	}

	public String getForeignKeyOfOfKeyMany2One() {
		return foreignKeyOfOfKeyMany2One;
	}

	public void setForeignKeyOfOfKeyMany2One(String foreignKeyOfOfKeyMany2One) {
		this.foreignKeyOfOfKeyMany2One = foreignKeyOfOfKeyMany2One;
	}

	public java.util.List<Column> getColumns() {
		return columns;
	}

	public void setColumns(java.util.List<Column> columns) {
		this.columns = columns;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
