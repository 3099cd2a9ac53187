package com.gallarel.form.model.form;

import java.io.Serializable;

/**
 * A variable of a form: id, name, type (DataObject, List, String...), entity, how it is initialised, the phase, test data, and whether it comes from a parent form template.
 */
public class FormVariable implements Serializable {
	private String id;
	private String name;
	private String desc;
	private String type;
	private String entity;
	private String initType;
	private String initValue;
	private String phase;
	private String testData;
	private boolean parent;
	private java.util.List initPropInfos;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** The entity of a DataObject or List variable; a variable of a simple type (String ...) has none: "". */
	public String getEntity() {
		return entity == null ? "" : entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getInitType() {
		return initType;
	}

	public void setInitType(String initType) {
		this.initType = initType;
	}

	public String getInitValue() {
		return initValue;
	}

	public void setInitValue(String initValue) {
		this.initValue = initValue;
	}

	public String getPhase() {
		return phase;
	}

	public void setPhase(String phase) {
		this.phase = phase;
	}

	public String getTestData() {
		return testData;
	}

	public void setTestData(String testData) {
		this.testData = testData;
	}

	public boolean isParent() {
		return parent;
	}

	public void setParent(boolean parent) {
		this.parent = parent;
	}

	public java.util.List getInitPropInfos() {
		return initPropInfos;
	}

	public void setInitPropInfos(java.util.List initPropInfos) {
		this.initPropInfos = initPropInfos;
	}

}
