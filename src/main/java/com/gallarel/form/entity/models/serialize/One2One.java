/*
 * Carries the attributes of a one-to-one link as a serialisable bean: the property name, the
 * target class's full name, the cascade and constrained settings and the referenced property. All
 * of them are strings and stay null until set.
 */
package com.gallarel.form.entity.models.serialize;

import java.io.Serializable;

/**
 * One-to-one link of a class to another class (the one-to-one element of the mapping).
 */
public class One2One implements Serializable {
	private String name;
	private String cascade;
	/**
	 * Kept as text rather than a boolean, so whatever value is set passes through unchanged.
	 */
	private String constrained;
	private String classFullName;
	private String propertyRef;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCascade() {
		return cascade;
	}

	public void setCascade(String cascade) {
		this.cascade = cascade;
	}

	public String getConstrained() {
		return constrained;
	}

	public void setConstrained(String constrained) {
		this.constrained = constrained;
	}

	public String getClassFullName() {
		return classFullName;
	}

	public void setClassFullName(String classFullName) {
		this.classFullName = classFullName;
	}

	public String getPropertyRef() {
		return propertyRef;
	}

	public void setPropertyRef(String propertyRef) {
		this.propertyRef = propertyRef;
	}
}
