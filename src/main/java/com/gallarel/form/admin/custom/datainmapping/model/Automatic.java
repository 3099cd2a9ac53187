package com.gallarel.form.admin.custom.datainmapping.model;

/**
 * Key and value pair of an automatic data-in mapping.
 */
public class Automatic implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String value;
	private String key;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
