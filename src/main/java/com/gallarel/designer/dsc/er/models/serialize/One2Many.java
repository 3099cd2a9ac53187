/*
 * Plain data for a one-to-many target: its full class name and short name, stored and returned
 * unchanged; setShortName's parameter fills shortName.
 */
package com.gallarel.designer.dsc.er.models.serialize;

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
