/*
 * Describes a bag collection: it inherits the base collection fields and the default bag type, and
 * adds an order-by value.
 */
package com.gallarel.form.entity.models.serialize;

import java.io.Serializable;

public class Bag extends SerializableHibernateCollection implements
		Serializable {
	String orderBy;
	
	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}
}
