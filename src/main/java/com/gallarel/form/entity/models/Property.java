/*
 * Holds one property of an entity model as mutable state: name, description, type, column mapping
 * and column settings, key flags, the owning XsdClass and the ER connections it takes part in.
 * EntityHelper.convertXsdClass fills the name, column name and type, and sets the length only when
 * the type code is in its length list. For a single key it also sets the key flag and links the
 * PrimaryKey through setPkProperty; the flag and the link are stored separately and nothing here
 * keeps them in step.
 */
package com.gallarel.form.entity.models;

import com.gallarel.designer.dsc.er.models.AbstractERConnection;
import com.gallarel.form.entity.models.utils.IListMatchByName;

import java.util.ArrayList;
import java.util.List;

/**
 * A property of an entity (XsdClass): its name, type, column and column settings, and whether
 * it is (part of) the primary key.
 */
public class Property extends AbstractBaseModel implements IListMatchByName {

	protected String name;

	protected String desc;

	protected PropertyType type;

	protected String columnName;

	protected Integer length;

	protected Integer precision;

	protected Integer scale;

	protected boolean notNull;

	protected boolean autoIncrement;

	protected String minOccurs;

	protected String maxOccurs;

	/**
	 * Set to true by convertXsdClass for the single key property; every other property it builds
	 * keeps the default false.
	 */
	protected boolean isPrimaryKey;

	/** The id definition of a single key property. */
	protected PrimaryKey simplePkProperty;

	/**
	 * Back reference to the owning class; convertXsdClass does not set it, so it stays null unless
	 * a caller assigns it.
	 */
	protected XsdClass parentClass;

	protected String relColumn;

	/**
	 * Both connection lists are created with the object and have no setters, so callers change
	 * them through the returned list; they start empty rather than null.
	 */
	protected List<AbstractERConnection> sourceConnections = new ArrayList<AbstractERConnection>();

	protected List<AbstractERConnection> targetConnections = new ArrayList<AbstractERConnection>();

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

	public PropertyType getType() {
		return type;
	}

	public void setType(PropertyType type) {
		this.type = type;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * A property stands for a database column when it has a column name.
	 */
	public boolean isDbColumn() {
		// Trimming makes a blank name count as no column: "  " gives false, "ID" gives true, and
		// null gives false.
		return columnName != null && columnName.trim().length() > 0;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public Integer getPrecision() {
		return precision;
	}

	public void setPrecision(Integer precision) {
		this.precision = precision;
	}

	public Integer getScale() {
		return scale;
	}

	public void setScale(Integer scale) {
		this.scale = scale;
	}

	public boolean isNotNull() {
		return notNull;
	}

	public void setNotNull(boolean notNull) {
		this.notNull = notNull;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

	public String getMinOccurs() {
		return minOccurs;
	}

	public void setMinOccurs(String minOccurs) {
		this.minOccurs = minOccurs;
	}

	public String getMaxOccurs() {
		return maxOccurs;
	}

	public void setMaxOccurs(String maxOccurs) {
		this.maxOccurs = maxOccurs;
	}

	public boolean isPrimaryKey() {
		return isPrimaryKey;
	}

	public void setPrimaryKey(boolean isPrimaryKey) {
		this.isPrimaryKey = isPrimaryKey;
	}

	public PrimaryKey getSimplePkProperty() {
		return simplePkProperty;
	}

	/**
	 * Writes simplePkProperty under a different name from its getter; convertXsdClass passes the
	 * single key's PrimaryKey here.
	 */
	public void setPkProperty(PrimaryKey pkProperty) {
		this.simplePkProperty = pkProperty;
	}

	public XsdClass getParentClass() {
		return parentClass;
	}

	public void setParentClass(XsdClass parentClass) {
		this.parentClass = parentClass;
	}

	public String getRelColumn() {
		return relColumn;
	}

	public void setRelColumn(String relColumn) {
		this.relColumn = relColumn;
	}

	public List<AbstractERConnection> getSourceConnections() {
		return sourceConnections;
	}

	public List<AbstractERConnection> getTargetConnections() {
		return targetConnections;
	}

	@Override
	public String toString() {
		// Returns the bare name, so a property with no name set gives null here.
		return name;
	}
}
