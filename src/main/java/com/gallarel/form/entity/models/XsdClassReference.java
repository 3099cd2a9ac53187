/*
 * Describes a reference from a model to an entity, by entity name and data-component path, with a
 * Rectangle constraint and its own bag and list collection descriptions; the resolved XsdClass is
 * kept beside them but left out of XStream output.
 */
package com.gallarel.form.entity.models;

import com.gallarel.form.entity.models.serialize.Bag;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XsdClassReference implements Serializable {

	private String entityName;
	private String dataComponentPath;

	private Rectangle constraint;

	/**
	 * XStream neither writes nor reads this field, so after XML is read back it stays null until
	 * setReferedClass is called.
	 */
	@XStreamOmitField
	private XsdClass referedClass;

	protected List<Bag> bags = new ArrayList<Bag>();
	/**
	 * Holds the project's serialize.List collection type, written out in full because the short
	 * name List already means java.util.List here.
	 */
	protected List<com.gallarel.form.entity.models.serialize.List> lists = new ArrayList<com.gallarel.form.entity.models.serialize.List>();

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getDataComponentPath() {
		return dataComponentPath;
	}

	public void setDataComponentPath(String dataComponentPath) {
		this.dataComponentPath = dataComponentPath;
	}

	public XsdClass getReferedClass() {
		return referedClass;
	}

	public void setReferedClass(XsdClass referedClass) {
		this.referedClass = referedClass;
	}

	public List<Bag> getBags() {
		// Replaces a null left by setBags(null) with a new empty list, so callers can add to the
		// result directly; getLists does the same.
		if (bags == null) {
			bags = new ArrayList<Bag>();
		}
		return bags;
	}

	public void setBags(List<Bag> bags) {
		this.bags = bags;
	}

	public List<com.gallarel.form.entity.models.serialize.List> getLists() {
		if (lists == null) {
			lists = new ArrayList<com.gallarel.form.entity.models.serialize.List>();
		}
		return lists;
	}

	public void setLists(List<com.gallarel.form.entity.models.serialize.List> lists) {
		this.lists = lists;
	}

	public Rectangle getConstraint() {
		return constraint;
	}

	public void setConstraint(Rectangle constraint) {
		getConstraint();
		this.constraint = constraint;
	}

}
