/*
 * Describes an ordered collection whose type is set to the list collection type on construction
 * and whose list index is created on first access.
 */
package com.gallarel.form.entity.models.serialize;

import java.io.Serializable;

public class List extends SerializableHibernateCollection implements
		Serializable {
	/**
	 * These three fields hide the same-named ones in SerializableHibernateCollection; the
	 * overrides below read and write only these, so the inherited copies stay null.
	 */
	protected Key key;
	ListIndex list_index;
	protected Many2Many many2Many;
	protected One2Many one2Many;

	public List() {
		this.collection_type = SerializableHibernateCollection.COLLECTION_TYPE_LIST;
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

	@Override
	public Key getKey() {
		return key;
	}

	@Override
	public void setKey(Key key) {
		this.key = key;
	}

	@Override
	public Many2Many getMany2Many() {
		return many2Many;
	}

	@Override
	public void setMany2Many(Many2Many many2Many) {
		this.many2Many = many2Many;
	}

	@Override
	public One2Many getOne2Many() {
		return one2Many;
	}

	@Override
	public void setOne2Many(One2Many one2Many) {
		this.one2Many = one2Many;
	}

	@Override
	public String getCollection_type() {
		return collection_type;
	}

	@Override
	public void setCollection_type(String collection_type) {
		// collection_type is not redeclared here, so the super call and the next line set the same
		// inherited field.
		super.setCollection_type(collection_type);
		this.collection_type = collection_type;
	}

}
