package com.gallarel.form.admin.refactor.model;

/**
 * A reference of a form to a component or entity, kept for refactoring.
 */
public class FormRefInfo implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	public static final int FORM_REF_TYPE = 1;
	public static final int ENTITY_REF_TYPE = 2;

	private String refValue;
	private String formUuid;
	private String formId;
	private int refType;
	// row identity; Hibernate fills it on save
	private String uuid;

	public String getRefValue() {
		return refValue;
	}

	public void setRefValue(String refValue) {
		this.refValue = refValue;
	}

	public String getFormUuid() {
		return formUuid;
	}

	public void setFormUuid(String formUuid) {
		this.formUuid = formUuid;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public int getRefType() {
		return refType;
	}

	public void setRefType(int refType) {
		this.refType = refType;
	}
}
