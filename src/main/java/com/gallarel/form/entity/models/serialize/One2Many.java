/*
 * Names the child class of a one-to-many link by its full class name and its short name, both
 * stored as given.
 */
package com.gallarel.form.entity.models.serialize;

import java.io.Serializable;

public class One2Many implements Serializable {

	private String classFullName;
	private String shortName;

	public String getClassFullName() {
		return classFullName;
	}

	public void setClassFullName(String classFullName) {
		this.classFullName = classFullName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String xsdClassName) {
		this.shortName = xsdClassName;
	}
}
