package com.gallarel.form.model.form.security;

import java.io.Serializable;

/**
 * A security scope of a form template: uuid, name, form template id and its items.
 */
public class AuthorizationScope implements Serializable {
	private String uuid;
	private String name;
	private String formTid;
	private java.util.List items;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFormTid() {
		return formTid;
	}

	public void setFormTid(String formTid) {
		this.formTid = formTid;
	}

	public java.util.List getItems() {
		return items;
	}

	public void setItems(java.util.List items) {
		this.items = items;
	}

}
