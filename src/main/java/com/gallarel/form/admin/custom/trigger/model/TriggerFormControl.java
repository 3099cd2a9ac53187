/*
 * Carries one selectable entry as id, display name and type string. TriggerMixProcessor fills it
 * with variableId.mid ids and UI type codes for form fields, or with placeholder ids and type "0"
 * for person variables.
 */
package com.gallarel.form.admin.custom.trigger.model;

public class TriggerFormControl {
	private String formControlId;//字段ID
	private String formControlName;//字段名
	private String type;//字段类型
	
	public String getFormControlId() {
		return formControlId;
	}
	public void setFormControlId(String formControlId) {
		this.formControlId = formControlId;
	}
	public String getFormControlName() {
		return formControlName;
	}
	public void setFormControlName(String formControlName) {
		this.formControlName = formControlName;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
}
