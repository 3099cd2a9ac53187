package com.gallarel.form.model.def;

import java.io.Serializable;

/**
 * An option of a property definition: its id and value.
 */
public class SelectItem implements Serializable {
	private String id;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
