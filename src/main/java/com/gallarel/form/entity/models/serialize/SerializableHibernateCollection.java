/*
 * Base description of a mapped collection, shared by Bag and List: its name, tables, collection
 * type, lazy, cascade and inverse settings, foreign key, parent and child property names and
 * descriptions, key and relation targets, and where clauses. The collection type defaults to the
 * bag type class name, and lazy and cascade get their defaults the first time they are read.
 */
package com.gallarel.form.entity.models.serialize;

import java.io.Serializable;

public class SerializableHibernateCollection implements Serializable {

	/**
	 * Class names of the collection types; List's constructor switches collection_type to the
	 * second. Being static, these constants are not part of an instance's serialized state.
	 */
	public static final transient String COLLECTION_TYPE_BAG = "com.gallarel.dataservice.hibernate.MatrixBagCollectionType";
	public static final transient String COLLECTION_TYPE_LIST = "com.gallarel.dataservice.hibernate.MatrixListCollectionType";

	protected String name;
	protected String table;
	protected String relatedTable;
	protected String collection_type = COLLECTION_TYPE_BAG;
	protected String lazy;
	protected String cascade;
	/**
	 * Boxed, so it can also be set to null, unlike hasParentId, which is a primitive that defaults
	 * to true.
	 */
	protected Boolean inverse=true;
	protected boolean hasParentId = true;

	protected String fkname;// foreign key name
	private String parentPropertyName;
	private String parentPropertyDesc;
	private String subPropertyDesc;
	private String subPropertyName;

	/**
	 * List redeclares these three fields, so for a List its own getters and setters do not use
	 * these base copies.
	 */
	protected Key key;
	protected Many2Many many2Many;
	protected One2Many one2Many;

	protected String where;
	protected String childWhere;
	protected String parentWhere;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getLazy() {
		// The getter stores the default, so after any read lazy is non-null, and an object that
		// has been read differs from one that never was.
		if (lazy == null) {
			lazy = "true";
		}
		return lazy;
	}

	public void setLazy(String lazy) {
		this.lazy = lazy;
	}

	public String getCollection_type() {
		return collection_type;
	}

	public void setCollection_type(String collection_type) {
		this.collection_type = collection_type;
	}

	public Key getKey() {
		return key;
	}

	public void setKey(Key key) {
		this.key = key;
	}

	public One2Many getOne2Many() {
		return one2Many;
	}

	public void setOne2Many(One2Many one2Many) {
		this.one2Many = one2Many;
	}

	public String getRelatedTable() {
		return relatedTable;
	}

	public void setRelatedTable(String relatedTable) {
		this.relatedTable = relatedTable;
	}

	public Many2Many getMany2Many() {
		return many2Many;
	}

	public void setMany2Many(Many2Many many2Many) {
		this.many2Many = many2Many;
	}

	public String getFkname() {
		return fkname;
	}

	public void setFkname(String fkName) {
		this.fkname = fkName;
	}

	public String getCascade() {
		// As in getLazy, the first read writes save-update into the field when it was unset.
		if (cascade == null) {
			cascade = "save-update";
		}
		return cascade;
	}

	public void setCascade(String cascade) {
		this.cascade = cascade;
	}

	public Boolean getInverse() {
		return inverse;
	}

	public void setInverse(Boolean inverse) {
		this.inverse = inverse;
	}

	public String getParentPropertyName() {
		return parentPropertyName;
	}

	public void setParentPropertyName(String parentPropertyName) {
		this.parentPropertyName = parentPropertyName;
	}

	public String getParentPropertyDesc() {
		return parentPropertyDesc;
	}

	public void setParentPropertyDesc(String parentPropertyDesc) {
		this.parentPropertyDesc = parentPropertyDesc;
	}

	public String getSubPropertyDesc() {
		return subPropertyDesc;
	}

	public void setSubPropertyDesc(String subPropertyDesc) {
		this.subPropertyDesc = subPropertyDesc;
	}

	public boolean isHasParentId() {
		return hasParentId;
	}

	public void setHasParentId(boolean hasParentId) {
		this.hasParentId = hasParentId;
	}

	public String getSubPropertyName() {
		return subPropertyName;
	}

	public void setSubPropertyName(String subPropertyName) {
		this.subPropertyName = subPropertyName;
	}

	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		this.where = where;
	}

	public String getChildWhere() {
		return childWhere;
	}

	public void setChildWhere(String childWhere) {
		this.childWhere = childWhere;
	}

	public String getParentWhere() {
		return parentWhere;
	}

	public void setParentWhere(String parentWhere) {
		this.parentWhere = parentWhere;
	}
}
