package com.gallarel.form.entity.models.serialize;

import java.io.Serializable;

/**
 * The list-index element of a list collection: the column holding the position.
 */
public class ListIndex implements Serializable {
	private String column;

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}
}
