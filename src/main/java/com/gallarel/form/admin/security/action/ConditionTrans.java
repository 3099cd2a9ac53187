/*
 * Translates condition expressions between the label form shown to users and the stored value
 * form. It uses the variables of a FormModel and each variable's entity properties, looked up
 * through the "matrixFormStore" FormStore service. Variables of type DataObject map {[主表]name} to
 * #{varId.mid}, and all other variables map {[重复表]name} or {[重复节]name} to [varId.mid].
 * convertTextToValue and convertValueToText apply these mappings in opposite directions and then
 * pass the result to Formula for system variables. Static parallel arrays pair labels with value
 * keys, and getFormData builds an object-literal string of field paths to editor types.
 */
package com.gallarel.form.admin.security.action;

import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.custom.trigger.model.Formula;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ConditionTrans implements Serializable {

	/**
	 * Each label array pairs by index with its Val array, so orgVarArray[0] maps to
	 * orgVarArrayVal[0], and so on. The org, date and system-data pairs hold 8, 23 and 2 entries.
	 * An entry added to one array needs its match at the same index in the other.
	 */
	private static String[] orgVarArray = new String[]{
		"当前用户编码","当前用户名称","当前用户部门编码","当前用户部门名称","当前用户一级部门编码","当前用户一级部门名称","当前用户机构编码","当前用户机构名称"
	};
	private static String[] orgVarArrayVal = new String[]{
		"loger_id","loger_name","loger_deptId","loger_deptName","loger_topDeptId","loger_topDeptName","loger_orgId","loger_orgName"
	};
	private static String[] dateVarArray = new String[]{
		"系统日期","系统日期时间","系统时间","本周初日期","本周末日期","本月初日期","本月末日期","本季度初日期","本季度末日期",
		"本年初日期","本年末日期","上周初日期","上周末日期","上月初日期","上月末日期","上季度初日期","上季度末日期","上年初日期","上年末日期",
		"本年","本季","本月","本日"
	};
	private static String[] dateVarArrayVal = new String[]{
		"system_date","system_date_time","system_time","currentWeek_begin_date","currentWeek_end_date","currentMonth_begin_date","currentMonth_end_date","currentQuarter_begin_date","currentQuarter_end_date",
		"currentYear_begin_date","currentYear_end_date","lastWeek_begin_date","lastWeek_end_date","lastMonth_begin_date","lastMonth_end_date","lastQuarter_begin_date","lastQuarter_end_date","lastYear_begin_date","lastYear_end_date",
		"currentYear","currentQuarter","currentMonth","currentDay"
	};
	private static String[] sysDataVarArray = new String[]{
		"创建时间","修改时间"
	};
	private static String[] sysDataVarArrayVal = new String[]{
		"create_date","modify_date"
	};
	
	public static String convertTextToValue(String condition,FormModel model) {
		
		// A null condition skips all replacement and comes back as an empty string.
		if(condition != null){
			try {
				List<Object> formList = new ArrayList<Object>();
				FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
				
				FormContentHelper formContentHelper = new FormContentHelper();
				List<FormVariable> formVars = model.getFormVariables();
				for (FormVariable formVar : formVars) {
					List<PropertyBasicInfo> properties = formStore.getEntityPropsByName(formVar.getEntity());
					// Every variable whose type is not DataObject takes the repeating-field path.
					if(!formVar.getType().equals("DataObject")){ //从表
						for (Iterator iter = properties.iterator(); iter.hasNext();) {
							PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
							String optValue =  formVar.getId() + "." + entityProperty.getMid(); 
							String optText = "";
							String editorType = entityProperty.getEditorType();
							// Ids ending in "AllListVar" but not "RAllListVar" get the [重复表]
							// label, and all others get [重复节]. For example, "itemAllListVar" gives
							// [重复表], while "itemRAllListVar" gives [重复节].
							if((formVar.getId().endsWith("AllListVar")) && (!formVar.getId().endsWith("RAllListVar"))){
								optText = "[重复表]" + entityProperty.getName();
							}else{
								optText = "[重复节]" + entityProperty.getName();
							}
							String reg = "{" + optText + "}";
							String replaceStr = "[" + optValue + "]";
							// String.replace is literal and replaces every occurrence, so the
							// braces need no escaping. For variable "items" and mid "qty" named
							// Qty, {[重复节]Qty} becomes [items.qty].
							condition = condition.replace(reg, replaceStr);
						}
					}else{ //主表
						for (Iterator iter = properties.iterator(); iter.hasNext();) {
							PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
							String optValue =  formVar.getId() + "." + entityProperty.getMid(); 
							String optText = "[主表]" + entityProperty.getName();
							String reg = "{" + optText + "}";
							// For variable "main" and mid "amount" named Amount, "{[主表]Amount} >
							// 5" becomes "#{main.amount} > 5".
							String replaceStr = "#{" + optValue + "}";
							condition = condition.replace(reg, replaceStr);
						}
						// This runs for each DataObject variable, so when several exist, the first
						// one in the list claims every [创建时间] and [修改时间] token.
						condition = condition.replace("[创建时间]", "#{" + formVar.getId() + ".createDate}");
						condition = condition.replace("[修改时间]", "#{" + formVar.getId() + ".lastModifyDate}");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			condition = Formula.convertSysText2Value(condition);
		}
		if(condition == null){
			condition = "";
		}
		return condition;
	}
	
	public static String convertValueToText(String condition , FormModel model) {
		
		if(condition != null){
			// This lookup sits before the try, so an exception from it leaves the method instead
			// of being printed.
			FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
			try {
				List<Object> formList = new ArrayList<Object>();
				FormContentHelper formContentHelper = new FormContentHelper();
				List<FormVariable> formVars = model.getFormVariables();
				for (FormVariable formVar : formVars) {
					List<PropertyBasicInfo> properties = formStore.getEntityPropsByName(formVar.getEntity());
					if(!formVar.getType().equals("DataObject")){ //从表
						for (Iterator iter = properties.iterator(); iter.hasNext();) {
							PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
							// This is the exact inverse of the repeating-field replacement in
							// convertTextToValue, so both must build labels the same way for a
							// round trip to restore the text.
							String optValue =  "[" + formVar.getId() + "." + entityProperty.getMid() + "]"; 
							String optText = "";
							String editorType = entityProperty.getEditorType();
							if((formVar.getId().endsWith("AllListVar")) && (!formVar.getId().endsWith("RAllListVar"))){
								optText = "[重复表]" + entityProperty.getName();
							}else{
								optText = "[重复节]" + entityProperty.getName();
							}
							condition = condition.replace(optValue, "{" + optText + "}");
						}
					}else{ //主表
						for (Iterator iter = properties.iterator(); iter.hasNext();) {
							PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
							String optValue =  "#{" + formVar.getId() + "." + entityProperty.getMid() + "}"; 
							String optText = "[主表]" + entityProperty.getName();
							String editorType = entityProperty.getEditorType();
							condition = condition.replace(optValue, "{" + optText + "}");
						}
						// Inverse of the creation and modification date replacements, matched by
						// this variable's id.
						condition = condition.replace("#{" + formVar.getId() + ".createDate}", "[创建时间]");
						condition = condition.replace("#{" + formVar.getId() + ".lastModifyDate}", "[修改时间]");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			condition = Formula.convertSysValue2Text(condition);
		}
		if(condition == null){
			condition = "";
		}
		return condition;
	}

	/**
	 * The list is backed by the static array: set() changes it for every later caller, and add()
	 * throws UnsupportedOperationException.
	 */
	public static List<String> getOrgVarsList() {
		return Arrays.asList(orgVarArray);
	}

	public static List<String> getDateVarsList() {
		return Arrays.asList(dateVarArray);
	}
	
	public static List<String> getSysDataVarsList() {
		return Arrays.asList(sysDataVarArray);
	}
	
	public static List<String> getDateValList() {
		return Arrays.asList(dateVarArrayVal);
	}

	public static List<String> getOrgValList() {
		return Arrays.asList(orgVarArrayVal);
	}
	
	public static List<String> getSysDataValList() {
		return Arrays.asList(sysDataVarArrayVal);
	}
	
	/**
	 * Collects, for the current form model, each property that passes filtField and has type 2 to
	 * 5, and builds a string of the form {'varId.mid':'editorType',...}. It also appends the
	 * properties' labels to entVal, which must accept add(). Main-table labels are added before
	 * repeating-field labels, whatever the variable order.
	 */
	public static String getFormData(List<String> entVal) throws Exception {
		FormModel model = CommonHelper.getFormModel();
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		List<FormVariable> formVars = model.getFormVariables();
		CommonHelper comHelper = new CommonHelper();
		StringBuffer strBuffer = new StringBuffer();
		List<String> entValTemp_M = new ArrayList<String>();
		List<String> entValTemp_S = new ArrayList<String>();
		strBuffer.append("{");
		for (FormVariable formVar : formVars) {
			List<PropertyBasicInfo> properties = formStore.getEntityPropsByName(formVar.getEntity());
			List<PropertyBasicInfo> requiredPros = comHelper.filtField(properties);
			if(!formVar.getType().equals("DataObject")){ //从表
				for (Iterator iter = requiredPros.iterator(); iter.hasNext();) {
					PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
					String optValue =  formVar.getId() + "." + entityProperty.getMid(); 
					String optText = "";
					if((formVar.getId().endsWith("AllListVar")) && (!formVar.getId().endsWith("RAllListVar"))){
						optText = "[重复表]" + entityProperty.getName();
					}else{
						optText = "[重复节]" + entityProperty.getName();
					}
					String editorType = entityProperty.getEditorType();
					int propType = entityProperty.getType();

					if(propType == 2 || propType == 3 || propType == 4 ||propType == 5){ //只放类型为2、3、4、5的字段控件
						entValTemp_S.add(optText);
						strBuffer.append("'");
						strBuffer.append(optValue);
						strBuffer.append("':'");
						strBuffer.append(editorType);
						strBuffer.append("',");
					}
				}
			}else{ //主表
				for (Iterator iter = requiredPros.iterator(); iter.hasNext();) {
					PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
					String optValue =  formVar.getId() + "." + entityProperty.getMid(); 
					String optText = "[主表]" + entityProperty.getName();
					String editorType = entityProperty.getEditorType();
					int propType = entityProperty.getType();
					
					if(propType == 2 || propType == 3 || propType == 4 ||propType == 5){ //只放类型为2、3、4、5的字段控件
						entValTemp_M.add(optText);
						strBuffer.append("'");
						strBuffer.append(optValue);
						strBuffer.append("':'");
						strBuffer.append(editorType);
						strBuffer.append("',");
					}
					
				}
			}
		}
		// 去掉末尾多余的逗号
		if(strBuffer.charAt(strBuffer.length() -1) == ','){
			strBuffer.deleteCharAt(strBuffer.length() -1);
		}
		// With no matching fields the buffer holds only "{", nothing was deleted, and the result
		// is "{}".
		strBuffer.append("}");
		for(String val : entValTemp_M){
			entVal.add(val);
		}
		for(String val : entValTemp_S){
			entVal.add(val);
		}
		getOrgVarsList();
		getDateVarsList();
		return strBuffer.toString();
	}
}
