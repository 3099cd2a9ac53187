/*
 * Carries a named security scope bound to one form through formUuid, with plain accessors and no
 * checks.
 */
package com.gallarel.form.admin.security.model;

/**
 * A named security scope of a form.
 */
public class FormSecurityScope implements java.io.Serializable {

	/**
	 * No serialVersionUID is declared, so Java computes one from the class shape, and adding or
	 * removing members changes it.
	 */
	private String uuid;
	private String name;
	private String formUuid;
	private String desc;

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

	public String getFormUuid() {
		return formUuid;
	}

	public void setFormUuid(String formUuid) {
		this.formUuid = formUuid;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
