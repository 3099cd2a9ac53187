package com.gallarel.designer.sca.xsd.models;

import com.alnerex.designer.sca.assemble.model.BaseModel;

/**
 * The type of a property as written in the XSD, such as "xsd:string" or "tns:Order".
 */
public class PropertyType extends BaseModel {
	public static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

	String name;
	Property property;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Property getProperty() {
		return property;
	}

	public void setProperty(Property property) {
		this.property = property;
	}

	public boolean isSimpleType() {
		return name != null && name.startsWith("xsd:");
	}

	/**
	 * Text before the first colon; empty when there is none.
	 */
	public String getPrefix() {
		if (name == null || name.indexOf(":") == -1)
			return "";
		return name.substring(0, name.indexOf(":"));
	}

	/**
	 * Text after the last colon; the whole name when there is none.
	 */
	public String getTypeName() {
		if (name == null)
			return "";
		return name.substring(name.lastIndexOf(":") + 1);
	}

	/**
	 * The namespace the prefix stands for in the schema of the property's class; the XML Schema
	 * namespace for simple types. Null when the prefix is not bound.
	 */
	public String getNamespace() {
		if (isSimpleType())
			return XSD_NAMESPACE;
		if (property == null || property.getParentClass() == null
				|| property.getParentClass().getSchema() == null)
			return null;
		return property.getParentClass().getSchema().getNamspaces().get(getPrefix());
	}
}
