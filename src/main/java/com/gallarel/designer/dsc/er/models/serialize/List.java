/*
 * Collection description for list mappings: the constructor switches the inherited type to the
 * list type, and getListIndex creates its index on first read, so it never returns null, even
 * after setListIndex(null).
 */
package com.gallarel.designer.dsc.er.models.serialize;

import java.io.Serializable;

public class List extends SerializableHibernateCollection implements
		Serializable {

	/**
	 * These fields hide the superclass fields of the same names, so the accessors below read and
	 * write only this class's copies.
	 */
	protected Key key;
	ListIndex list_index;
	protected Many2Many many2Many;

	protected One2Many one2Many;

	public List() {
		super();
		collection_type = SerializableHibernateCollection.COLLECTION_TYPE_LIST;
	}

	public ListIndex getListIndex() {
		if (list_index == null) {
			list_index = new ListIndex();
		}
		return list_index;
	}

	public void setListIndex(ListIndex list) {
		this.list_index = list;
	}

	public Key getKey() {
		return key;
	}

	public void setKey(Key key) {
		this.key = key;
	}

	public Many2Many getMany2Many() {
		return many2Many;
	}

	public void setMany2Many(Many2Many many2Many) {
		this.many2Many = many2Many;
	}

	public One2Many getOne2Many() {
		return one2Many;
	}

	public void setOne2Many(One2Many one2Many) {
		this.one2Many = one2Many;
	}

	public String getCollection_type() {
		return collection_type;
	}

	public void setCollection_type(String collection_type) {
		super.setCollection_type(collection_type);
		this.collection_type = collection_type;
	}

}
