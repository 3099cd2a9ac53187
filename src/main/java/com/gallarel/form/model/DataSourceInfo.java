/*
 * Plain bean holding two strings, dsName and sfName, each read and written through its own getter
 * and setter with no checks.
 */
package com.gallarel.form.model;

public class DataSourceInfo {
	/**
	 * 数据源名称
	 */
	private String dsName;
	private String sfName;
	
	public String getDsName() {
		return dsName;
	}
	public void setDsName(String dsName) {
		this.dsName = dsName;
	}
	public String getSfName() {
		return sfName;
	}
	public void setSfName(String sfName) {
		this.sfName = sfName;
	}
}
