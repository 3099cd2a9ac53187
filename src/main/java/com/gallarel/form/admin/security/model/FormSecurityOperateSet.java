/*
 * Serializable bean for one conditional operation setting, made of a condition string, an int
 * conditionSecurity value and a required flag. It is identified by its own uuid and also carries a
 * securityUuid reference. Every member is a plain accessor with no checks.
 */
package com.gallarel.form.admin.security.model;

import java.io.Serializable;

public class FormSecurityOperateSet implements Serializable{
	private String uuid;
	private String condition;
	private int conditionSecurity;
	private boolean required;
	private String securityUuid;
	
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public int getConditionSecurity() {
		return conditionSecurity;
	}
	public void setConditionSecurity(int conditionSecurity) {
		this.conditionSecurity = conditionSecurity;
	}
	public boolean isRequired() {
		return required;
	}
	public void setRequired(boolean required) {
		this.required = required;
	}
	public String getSecurityUuid() {
		return securityUuid;
	}
	public void setSecurityUuid(String securityUuid) {
		this.securityUuid = securityUuid;
	}
	
}
