package com.gallarel.form.model.component.data;

import java.io.Serializable;

/**
 * A filter of a query form: the key (property), the operator and the value to compare with.
 */
public class QueryFilter implements Serializable {
	private String key;
	private String operator;
	private Object value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
