package com.gallarel.form.entity.models.serialize;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The key element of a collection or id: its columns.
 */
public class Key implements Serializable {
	private java.util.List<Column> columns = new ArrayList<Column>();

	public java.util.List<Column> getColumns() {
		return columns;
	}

	public void setColumns(java.util.List<Column> columns) {
		this.columns = columns;
	}
}
