/*
 * Abstract base for one XSD complex type, holding its name, namespace, texts, owning schema and
 * property list behind plain getters and setters. The fields are package-private, so classes of
 * this package can also read and set them directly.
 */
package com.gallarel.designer.sca.xsd.models;

import com.alnerex.designer.sca.assemble.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A complex type of an XSD schema: name, namespace, description, comment, the schema it stands in
 * and its properties.
 */
public abstract class BaseClass extends BaseModel {
	String name;
	String namespace;
	String desc;
	String comment;
	Schema schema;
	/**
	 * Starts empty. getProperties returns this live list, so a caller's edits change the class,
	 * and setProperties replaces the list object.
	 */
	List<Property> properties = new ArrayList<Property>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}

	public List<Property> getProperties() {
		return properties;
	}

	public void setProperties(List<Property> properties) {
		this.properties = properties;
	}
}
