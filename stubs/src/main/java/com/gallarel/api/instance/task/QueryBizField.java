/* Stand-in for the workflow engine (not in this repository): QueryBizField, written from its callers. */
package com.gallarel.api.instance.task;

public class QueryBizField implements java.io.Serializable {
	private String colName;
	private String propertyName;
	private int type;

	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public QueryBizField() {
	}

	/** type: 1 string, 3 integer, 5 time. */
	public QueryBizField(String colName, String propertyName, int type) {
		this.colName = colName;
		this.propertyName = propertyName;
		this.type = type;
	}
}
