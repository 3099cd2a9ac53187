/*
 * Turns a default-value expression into the current user's, department's or organization's id. For
 * the name expressions it returns the name, a space, then the id. A null or empty expression gives
 * an empty string, and any other unrecognized expression gives null.
 */
package com.gallarel.office.custom.component;

import com.gallarel.form.engine.FormValue;

/**
 * @项目名称: Comprehensive
 * @功能描述 : 将默认值表达式转为实际的ID或名称
 **/
public class ConvertDefaultValueHelper {
	/**
	 * 如果是人员，就返回人员编号（#{FormValue.userId}、
	 * #{FormValue.userName}） 如果是部门，就返回部门编号（#{FormValue.depId}、
	 * #{FormValue.depName}） 如果是组织，就返回组织编号（#{FormValue.orgId}、
	 * #{FormValue.orgName}）
	 * 
	 * @param express
	 * @return
	 */
	public static String getDefaultValueId(String express) {
		FormValue formValue = new FormValue();
		if (express != null && !"".equals(express)) {
			if ("#{FormValue.userId}".equals(express)) {
				return formValue.getUserId();
			} else if ("#{FormValue.userName}".equals(express)) {
				return formValue.getUserName() + " " + formValue.getUserId();
			} else if ("#{FormValue.depId}".equals(express)) {
				return formValue.getDepId();
			} else if ("#{FormValue.depName}".equals(express)) {
				// For example, a department named Sales with id D7 yields Sales D7.
				return formValue.getDepName() + " " + formValue.getDepId();
			} else if ("#{FormValue.orgId}".equals(express)) {
				return formValue.getOrgId();
			} else if ("#{FormValue.orgName}".equals(express)) {
				return formValue.getOrgName() + " " + formValue.getOrgId();
			} else {
				return null;
			}
		} else {
			return "";
		}
	}
}
