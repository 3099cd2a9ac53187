package com.gallarel.form.model;

import java.io.Serializable;

/**
 * Basic information of an entity property as the form runtime reads it: mid, name, column, data type, UI type, editor type, length, column flag and default value.
 */
public class PropertyBasicInfo implements Serializable {
	private String mid;
	private String name;
	private String colName;
	private Integer type;
	private Integer uiType;
	private String editorType;
	private Integer length;
	private int isCol;
	private String defaultValue;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getUiType() {
		return uiType;
	}

	public void setUiType(Integer uiType) {
		this.uiType = uiType;
	}

	/** The editor name of the UI type (DataType.getEditorType), unless one was set. */
	public String getEditorType() {
		return editorType != null || uiType == null ? editorType : DataType.getEditorType(uiType);
	}

	public void setEditorType(String editorType) {
		this.editorType = editorType;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public int getIsCol() {
		return isCol;
	}

	public void setIsCol(int isCol) {
		this.isCol = isCol;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

}
