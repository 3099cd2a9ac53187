/*
 * Collection description that adds only an order-by string to everything
 * SerializableHibernateCollection holds and defaults.
 */
package com.gallarel.designer.dsc.er.models.serialize;

import java.io.Serializable;

public class Bag extends SerializableHibernateCollection implements Serializable {
	String orderBy;

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}
}
