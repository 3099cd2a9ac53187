/*
 * Persistent row recording that the current form (curfdid) refers to field releprop of another
 * form (relefdid). ReleFormDao saves one such row per referenced field.
 */
package com.gallarel.form.admin.custom.form;

public class ReleForm {
	String uuid;
	//当前表单id
	String curfdid;
	//引用表单id
	String relefdid;
	//引用字段
	String releprop;
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getCurfdid() {
		return curfdid;
	}
	public void setCurfdid(String curfdid) {
		this.curfdid = curfdid;
	}
	public String getRelefdid() {
		return relefdid;
	}
	public void setRelefdid(String relefdid) {
		this.relefdid = relefdid;
	}
	public String getReleprop() {
		return releprop;
	}
	public void setReleprop(String releprop) {
		this.releprop = releprop;
	}
}
