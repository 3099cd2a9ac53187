package com.gallarel.form.model.def;

import java.io.Serializable;

/**
 * The definition of a component: its id and its property definitions in order.
 */
public class ComponentDef implements Serializable {
	private String id;
	private java.util.List<PropertyDef> properties = new java.util.ArrayList<PropertyDef>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public java.util.List<PropertyDef> getProperties() {
		return properties;
	}

	public void setProperties(java.util.List<PropertyDef> properties) {
		this.properties = properties;
	}

	public void addProperty(PropertyDef property) {
		properties.add(property);
	}

}
