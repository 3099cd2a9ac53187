/*
 * Prototype-scoped controller actions that find the latest template version of a form, parse its
 * model and expose its fields to views as request attributes, or write a JSON reply directly.
 * queryFormlist, condition (through loadConditionSetData) and getYMDW all start from
 * getLatestFTIDByFDID, parse the model with FormContentHelper, then walk each form variable's
 * entity properties. They treat the "DataObject" variable as the main table and every other
 * variable as a repeating table or section. Per-property display format and options come from the
 * template entity tables through queryStringValue. filtField and filtField2 change the lists they
 * are given in place.
 */
package com.gallarel.form.admin.custom.queryset.action;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.tool.ToolMgr;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.custom.queryset.model.QueryModel;
import com.gallarel.form.admin.custom.queryset.service.QueryService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormProperties;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.office.chinese.util.ChineseUtill;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope(value = "prototype")
public class QueryFormDataAction extends BaseAction {
	
	@Resource
	QueryService queryService;
	
	/**
	 * Builds a single-quoted, JSON-like array of field descriptors into request attribute "list",
	 * plus "formFlag", and returns "Success". Main-table fields come first, then repeating fields
	 * chosen by the flag parameter, then the four record fields last.
	 */
	public String queryFormlist() throws Exception{
		String formId = request.getParameter("formId");
		String flag = request.getParameter("flag");
		request.getParameter("operation");
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		// Throws MFFoundationException when formId is null. Returns null when no template row
		// exists; then the list is just "[]" and formFlag stays empty.
		String toFid = this.getLatestFTIDByFDID(formId);
		StringBuilder str = new StringBuilder();
		// Holds the createUser, createDate, lastModifyUser and lastModifyDate entries so they can
		// be appended after all other entries at the end.
		StringBuffer sysBuffer = new StringBuffer();
		String formFlag = "";
		str.append("[");
		if(toFid!=null){
			FormContentHelper helper = new FormContentHelper();
			FormModel model = helper.parseDocument(formStore.getFormModelByFTID(toFid), true);
			// A flag ending in "EntityVar", such as this value, makes the second pass list every
			// repeating variable.
			formFlag = model.getId() + "EntityVar";
			List<String> entval  = new ArrayList<String>();
			List<String> colval  = new ArrayList<String>();
			List<FormVariable> formVars = model.getFormVariables();
			for(FormVariable formVar:formVars){
				List properties = formStore.getEntityPropsByName(formVar.getEntity());
				// filtField2 must run before the mid check below, because it renames the four
				// record fields and sets their UI type. It also removes InputHidden properties,
				// except the record fields.
				properties = filtField2(properties);

				// Only the DataObject variable is handled in this first pass, so main-table
				// entries always come before repeating ones, whatever the order of formVars.
				if(formVar.getType().equals("DataObject")){
					Iterator iter = properties.iterator();
					while(iter.hasNext()){

						PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
						entval.add("[主表]"+basicInfo.getName());
						colval.add("[主表]"+basicInfo.getMid());
						// system record fields are collected separately and appended at the end
						if(basicInfo.getMid().equals("createUser")||basicInfo.getMid().equals("createDate")
								||basicInfo.getMid().equals("lastModifyUser")||basicInfo.getMid().equals("lastModifyDate")){
							// Each entry carries name, formId (variable id, a dot, then property
							// mid), enType, edType, style, options, dataType and codeId, and ends
							// with its own comma.
							sysBuffer.append("{'name':'{[主表]"+basicInfo.getName());
							sysBuffer.append("}',");
							if(23 == basicInfo.getUiType()||24 == basicInfo.getUiType()||
									25 == basicInfo.getUiType()||26 == basicInfo.getUiType()){
								sysBuffer.append("'formId':'"+formVar.getId()+"."+basicInfo.getMid());
							}else{
								sysBuffer.append("'formId':'"+formVar.getId()+"."+basicInfo.getMid());
							}
							sysBuffer.append("',");
							sysBuffer.append("'enType':'"+basicInfo.getType());
							sysBuffer.append("',");
							sysBuffer.append("'edType':'"+basicInfo.getUiType());
							String entityId = formVar.getEntity();
							// Three lookups per property: the entity uuid by entity name, then the
							// display format and options by mid and that uuid. Each returns the
							// first row's value or null.
							String uuid = queryStringValue("select M_UUID from mf_tmpl_entity where M_ENTITY=?", entityId);
							String displayStyle = queryStringValue("select M_DISPLAYFORMAT from mf_tmpl_entity_property where M_MID=? and M_ENTITY_UUID=?", basicInfo.getMid(), uuid);
							String option = queryStringValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID=? and M_ENTITY_UUID=?", basicInfo.getMid(), uuid);
							sysBuffer.append("',");
							// A missing display format is written as an empty style value,
							// 'style':''.
							if(displayStyle==null){
								sysBuffer.append("'style':");
								sysBuffer.append("'");
							}else{
								sysBuffer.append("'style':'"+displayStyle);
							}
							sysBuffer.append("',");
							if (option != null && option.trim().length() != 0) {
								String codeId = "";
								// codeId is the text between the first "(" and the first ")". For
								// example, options "基本代码(12)" give codeId "12" and dataType
								// 'code'.
								if(option.indexOf("(")!=-1&&option.indexOf(")")!=-1){
									codeId = option.substring(option.indexOf("(")+1,option.indexOf(")"));
								}
								sysBuffer.append("'options':'"+option);
								sysBuffer.append("',");
								// dataType is 'code' when the options contain "基本代码(", 'custom'
								// when they contain "自定义代码(", and empty otherwise.
								if(option.indexOf("基本代码(")!=-1){
									sysBuffer.append("'dataType':'code'");
								}else if(option.indexOf("自定义代码(")!=-1){
									sysBuffer.append("'dataType':'custom'");
								}else{
									sysBuffer.append("'dataType':''");
								}
								sysBuffer.append(",");
								sysBuffer.append("'codeId':'"+codeId);
								sysBuffer.append("'},");
							} else {
								sysBuffer.append("'options':'");
								sysBuffer.append("',");
								sysBuffer.append("'dataType':''");
								sysBuffer.append(",");
								sysBuffer.append("'codeId':''");
								sysBuffer.append("},");
							}
							// Skips the regular append, so each record field appears once, in
							// sysBuffer only.
							continue;
						}
						str.append("{'name':'{[主表]"+basicInfo.getName());
						str.append("}',");
						if (23 == basicInfo.getUiType()||24 == basicInfo.getUiType()||
								25 == basicInfo.getUiType()||26 == basicInfo.getUiType()) {
							str.append("'formId':'"+formVar.getId()+"."+basicInfo.getMid());
						} else {
							str.append("'formId':'"+formVar.getId()+"."+basicInfo.getMid());
						}
						str.append("',");
						str.append("'enType':'"+basicInfo.getType());
						str.append("',");
						str.append("'edType':'"+basicInfo.getUiType());
						String entityId = formVar.getEntity();
						String uuid = queryStringValue("select M_UUID from mf_tmpl_entity where M_ENTITY=?", entityId);
						String displayStyle = queryStringValue("select M_DISPLAYFORMAT from mf_tmpl_entity_property where M_MID=? and M_ENTITY_UUID=?", basicInfo.getMid(), uuid);
						String option = queryStringValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID=? and M_ENTITY_UUID=?", basicInfo.getMid(), uuid);
						str.append("',");
						if(displayStyle==null){
							str.append("'style':");
							str.append("'");
						}else{
							str.append("'style':'"+displayStyle);
						}
						str.append("',");
						if (option != null && option.trim().length() != 0) {
							String codeId = "";
							if(option.indexOf("(")!=-1&&option.indexOf(")")!=-1){
								codeId = option.substring(option.indexOf("(")+1,option.indexOf(")"));
							}
							str.append("'options':'"+option);
							str.append("',");
							if(option.indexOf("基本代码(")!=-1){
								str.append("'dataType':'code'");
							}else if(option.indexOf("自定义代码(")!=-1){
								str.append("'dataType':'custom'");
							}else{
								str.append("'dataType':''");
							}
							str.append(",");
							str.append("'codeId':'"+codeId);
							str.append("'},");
						} else {
							str.append("'options':'");
							str.append("',");
							str.append("'dataType':''");
							str.append(",");
							str.append("'codeId':''");
							str.append("},");
						}
					}

				}
			}
			// Second pass over non-DataObject variables. It uses filtField, which only removes
			// InputHidden properties and renames nothing.
			for(FormVariable formVar:formVars){
				List properties = formStore.getEntityPropsByName(formVar.getEntity());
				properties = filtField(properties);
				if(!formVar.getType().equals("DataObject")){
					Iterator iter = properties.iterator();
					while(iter.hasNext()){
						PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
						// With an empty flag, or one ending in "EntityVar", every repeating
						// variable is listed. These entries stop after edType, with no style,
						// options or code lookups.
						if(flag == null||flag.trim().length() == 0||flag.endsWith("EntityVar")){
							// An id ending in "AllListVar" but not "RAllListVar" gets the "[重复表]"
							// prefix; any other gets "[重复节]". For example, "aAllListVar" is a
							// table and "aRAllListVar" is a section.
							if(formVar.getId().endsWith("AllListVar")&&!formVar.getId().endsWith("RAllListVar")){
								entval.add("[重复表]"+basicInfo.getName());
								colval.add("[重复表]"+basicInfo.getMid());
								str.append("{'name':'{[重复表]"+basicInfo.getName());
							} else {
								entval.add("[重复节]"+basicInfo.getName());
								colval.add("[重复节]"+basicInfo.getMid());
								str.append("{'name':'{[重复节]"+basicInfo.getName());
							}
							str.append("}',");
							if (23 == basicInfo.getUiType()||24 == basicInfo.getUiType()||
									25 == basicInfo.getUiType()||26 == basicInfo.getUiType()) {
								str.append("'formId':'"+formVar.getId()+"."+basicInfo.getMid());
							} else {
								str.append("'formId':'"+formVar.getId()+"."+basicInfo.getMid());
							}
							str.append("',");
							str.append("'enType':'"+basicInfo.getType());
							str.append("',");
							str.append("'edType':'"+basicInfo.getUiType());
							str.append("'},");
						}
						// When the flag equals this variable's id, its fields get the full
						// descriptor, including the style, options and code lookups.
						if(flag != null && flag.equals(formVar.getId())){
							if(formVar.getId().endsWith("AllListVar")&&!formVar.getId().endsWith("RAllListVar")){
								entval.add("[重复表]"+basicInfo.getName());
								colval.add("[重复表]"+basicInfo.getMid());
								str.append("{'name':'{[重复表]"+basicInfo.getName());
							} else {
								entval.add("[重复节]"+basicInfo.getName());
								colval.add("[重复节]"+basicInfo.getMid());
								str.append("{'name':'{[重复节]"+basicInfo.getName());
							}
							str.append("}',");
							if (23 == basicInfo.getUiType()||24 == basicInfo.getUiType()||
									25 == basicInfo.getUiType()||26 == basicInfo.getUiType()) {
								str.append("'formId':'"+formVar.getId()+"."+basicInfo.getMid());
							} else {
								str.append("'formId':'"+formVar.getId()+"."+basicInfo.getMid());
							}
							str.append("',");
							str.append("'enType':'"+basicInfo.getType());
							str.append("',");
							str.append("'edType':'"+basicInfo.getUiType());
							String entityId = formVar.getEntity();
							String uuid = queryStringValue("select M_UUID from mf_tmpl_entity where M_ENTITY=?", entityId);
							String displayStyle = queryStringValue("select M_DISPLAYFORMAT from mf_tmpl_entity_property where M_MID=? and M_ENTITY_UUID=?", basicInfo.getMid(), uuid);
							String option = queryStringValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID=? and M_ENTITY_UUID=?", basicInfo.getMid(), uuid);
							str.append("',");
							if(displayStyle==null){
								str.append("'style':");
								str.append("'");
							}else{
								str.append("'style':'"+displayStyle);
							}
							str.append("',");
							if (option != null && option.trim().length() != 0) {
								String codeId = "";
								if(option.indexOf("(")!=-1&&option.indexOf(")")!=-1){
									codeId = option.substring(option.indexOf("(")+1,option.indexOf(")"));
								}
								str.append("'options':'"+option);
								str.append("',");
								if(option.indexOf("基本代码(")!=-1){
									str.append("'dataType':'code'");
								}else if(option.indexOf("自定义代码(")!=-1){
									str.append("'dataType':'custom'");
								}else{
									str.append("'dataType':''");
								}
								str.append(",");
								str.append("'codeId':'"+codeId);
								str.append("'},");
							} else {
								str.append("'options':'");
								str.append("',");
								str.append("'dataType':''");
								str.append(",");
								str.append("'codeId':''");
								str.append("},");
							}
						}
					}
				}
			}
		}
		// Record-field entries go last, just before the closing bracket.
		str.append(sysBuffer);
		str.append("]");
		// The attribute holds the StringBuilder itself, not a String.
		request.setAttribute("list", str);
		request.setAttribute("formFlag", formFlag);
		return "Success";
	}
	
	/**
	 * Prepares the condition editor for the form's latest template, decodes firstCondition with
	 * ChineseUtill.toChinese, stores it, and returns the "condition" view.
	 */
	public String condition() throws UnsupportedEncodingException{
		String formId = request.getParameter("formId");
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		String toFid = this.getLatestFTIDByFDID(formId);
		
		String flag = request.getParameter("flag");
		// Without a template id the field attributes are never set; only firstCondition reaches
		// the view.
		if (toFid!=null) {
			this.loadConditionSetData(toFid, flag);
		}
		String firstCondition = request.getParameter("firstCondition");
		
		firstCondition = ChineseUtill.toChinese(firstCondition);
		request.setAttribute("firstCondition", firstCondition);
		return "condition";
	}
	/**
	 * Produces entVal (labels, main table first), typeJsonStr (an object mapping each label to its
	 * UI type) and optionJsonStr (label to options text from the database). If loading or parsing
	 * fails, the error is printed, the variable list is empty, and both strings are "{}".
	 */
	private void loadConditionSetData(String toFid, String flag) {
		FormContentHelper helper = new FormContentHelper();
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		FormModel model = null;
		try {
			model = helper.parseDocument(formStore.getFormModelByFTID(toFid), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<String> mainFieldsTemp  = new ArrayList<String>();
		List<String> subFieldsTemp  = new ArrayList<String>();
		List<String> entVal  = new ArrayList<String>();
		List<FormVariable> formVars = model == null ? new ArrayList<FormVariable>() : model.getFormVariables();
		StringBuffer strBuffer = new StringBuffer();
		StringBuffer strBuffertwo = new StringBuffer();
		strBuffer.append("{");
		strBuffertwo.append("{");
		// Declared outside the loop and reassigned for each property.
		String optText ="";
		String type ="";
		for(FormVariable formVar:formVars){
			List<PropertyBasicInfo> properties = formStore.getEntityPropsByName(formVar.getEntity());
			List<PropertyBasicInfo> requiredPros = filtField2(properties);

			if(formVar.getType().equals("DataObject")){
				Iterator iter = requiredPros.iterator();
				while(iter.hasNext()){
					PropertyBasicInfo entityProperty = (PropertyBasicInfo)iter.next();
					optText = "[主表]" + entityProperty.getName();
					// A property named "mBizId" gets a fixed main-table label instead of its own
					// name.
					if("mBizId".equals(entityProperty.getName())) {
						optText = "[主表]业务主键";
					}
					type =  entityProperty.getUiType().toString();
					String entityId = formVar.getEntity();
					// Properties with UI type 27, 28 or 29 are left out of all three outputs.
					if (entityProperty.getUiType()==27
							|| entityProperty.getUiType()==28|| entityProperty.getUiType()==29) {
						continue;
					}
					mainFieldsTemp.add(optText);
					strBuffer.append("'");
					strBuffer.append(optText);
					strBuffer.append("':'");
					strBuffer.append(type);
					strBuffer.append("',");

					strBuffertwo.append("'");
					strBuffertwo.append(optText);
					strBuffertwo.append("':'");
					String uuid = queryStringValue("select M_UUID from mf_tmpl_entity where M_ENTITY=?", entityId);
					String option = queryStringValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID=? and M_ENTITY_UUID=?", entityProperty.getMid(), uuid);
					// When no options row exists, option is null and StringBuffer writes the text
					// "null" as the value.
					strBuffertwo.append(option);
					strBuffertwo.append("',");
				}
			}else{
				Iterator iter = requiredPros.iterator();
				while(iter.hasNext()){
					PropertyBasicInfo entityProperty = (PropertyBasicInfo)iter.next();
					// With no flag, every repeating variable goes into typeJsonStr and entVal but
					// not optionJsonStr. Unlike queryFormlist, a flag ending in "EntityVar" does
					// not select every variable here.
					if(flag == null||flag.length() == 0){
						if(formVar.getId().endsWith("AllListVar")&&!formVar.getId().endsWith("RAllListVar")){
							optText = "[重复表]" + entityProperty.getName();
						} else {
							optText = "[重复节]" + entityProperty.getName();
						}
						type =  entityProperty.getUiType().toString();
						subFieldsTemp.add(optText);
						strBuffer.append("'");
						strBuffer.append(optText);
						strBuffer.append("':'");
						strBuffer.append(type);
						strBuffer.append("',");
					}
					// A flag equal to this variable's id adds its fields to both strings, with
					// options looked up as for the main table.
					if(flag != null && flag.equals(formVar.getId())){
						if(formVar.getId().endsWith("AllListVar")&&!formVar.getId().endsWith("RAllListVar")){
							optText = "[重复表]" + entityProperty.getName();
						} else {
							optText = "[重复节]" + entityProperty.getName();
						}
						type =  entityProperty.getUiType().toString();
						String entityId = formVar.getEntity();
						subFieldsTemp.add(optText);
						strBuffer.append("'");
						strBuffer.append(optText);
						strBuffer.append("':'");
						strBuffer.append(type);
						strBuffer.append("',");

						strBuffertwo.append("'");
						strBuffertwo.append(optText);
						strBuffertwo.append("':'");
						String uuid = queryStringValue("select M_UUID from mf_tmpl_entity where M_ENTITY=?", entityId);
						String option = queryStringValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID=? and M_ENTITY_UUID=?", entityProperty.getMid(), uuid);
						strBuffertwo.append(option);
						strBuffertwo.append("',");
					}
				}
			}
		}
		// drop the trailing comma left by the last entry
		if (strBuffer.charAt(strBuffer.length() - 1) == ',') {
			strBuffer.deleteCharAt(strBuffer.length()-1);
		}
		strBuffer.append("}");
		// When nothing was added, the last character is "{", so nothing is removed and the result
		// is "{}".
		if (strBuffertwo.charAt(strBuffertwo.length() - 1) == ',') {
			strBuffertwo.deleteCharAt(strBuffertwo.length()-1);
		}
		strBuffertwo.append("}");
		// Main-table labels are copied before repeating ones, whatever order the variables were
		// visited in.
		for(String field:mainFieldsTemp) {
			entVal.add(field);
		}
		for(String field:subFieldsTemp) {
			entVal.add(field);
		}
		// Organisation and date variable lists come from QueryModel's static lists, not from this
		// form.
		List<String> orgVars = QueryModel.getOrgVarsList();
		List<String> dateVars = QueryModel.getDateVarsList();
		request.setAttribute("entVal", entVal);
		request.setAttribute("orgVars",orgVars);
		request.setAttribute("typeJsonStr",strBuffer.toString());
		request.setAttribute("optionJsonStr",strBuffertwo.toString());
		request.setAttribute("dateVars", dateVars);
	}
	
	/**
	 * Lists the labels of main and repeating fields whose entity type is 7. Returns the "getYMDW"
	 * view when isYMDW is "1", and "daySub" for any other value, including null.
	 */
	public String getYMDW() throws Exception {
		String isYMDW = request.getParameter("isYMDW");
		String formId = request.getParameter("formId");
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		String toFid = this.getLatestFTIDByFDID(formId);
		
		// Set before the model is loaded, so these attributes exist even when loading or parsing
		// fails.
		List<String> sysDataVars = QueryModel.getSysDataVarsList();
		request.setAttribute("sysDataVars",sysDataVars);
		List<String> dateVars = QueryModel.getDateVarsList();
		request.setAttribute("dateVars", dateVars);
		List<String> mainFieldTemp  = new ArrayList<String>();
		List<String> subFieldTemp  = new ArrayList<String>();
		List<String> entVal  = new ArrayList<String>();
		
		FormContentHelper helper = new FormContentHelper();
		FormModel model = null;
		try {
			// Any exception from loading or parsing is printed, leaving model null and the label
			// list empty.
			model = helper.parseDocument(formStore.getFormModelByFTID(toFid), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<FormVariable> formVars = model == null ? new ArrayList<FormVariable>() : model.getFormVariables();
		for(FormVariable formVar:formVars){
			List<PropertyBasicInfo> properties = formStore.getEntityPropsByName(formVar.getEntity());
			// Uses filtField, so the record fields keep their stored names in this view.
			List<PropertyBasicInfo> requiredPros = filtField(properties);

			if(formVar.getType().equals("DataObject")){
				Iterator iter = requiredPros.iterator();
				while(iter.hasNext()){
					PropertyBasicInfo entityProperty = (PropertyBasicInfo)iter.next();
					String optText = "[主表]" + entityProperty.getName();
					int type = entityProperty.getType();
					if (type == 7){
						mainFieldTemp.add(optText);
					}
				}
			}else{
				Iterator iter = requiredPros.iterator();
				while(iter.hasNext()){
					PropertyBasicInfo entityProperty = (PropertyBasicInfo)iter.next();
					String optText="";
					if(formVar.getId().endsWith("AllListVar")&&!formVar.getId().endsWith("RAllListVar")){
						optText = "[重复表]" + entityProperty.getName();
					} else {
						optText = "[重复节]" + entityProperty.getName();
					}
					int type = entityProperty.getType();
					if (type == 7){
						subFieldTemp.add(optText);
					}
				}
			}
		}
		for(String str:mainFieldTemp) {
			entVal.add(str);
		}
		for(String str:subFieldTemp) {
			entVal.add(str);
		}
		request.setAttribute("entVal", entVal);
		
		if ("1".equals(isYMDW)) {
			return "getYMDW";
		} else {
			return "daySub";
		}
	}
	
	/**
	 * Turns the condition text into its value form using the model and its data sources, then
	 * writes {"conditionText":...,"conditionVal":...} to the response. A missing or blank template
	 * id passes a null model on.
	 */
	public void outToIn() throws Exception{
		String condition = request.getParameter("condition");
		String formId = request.getParameter("formId");
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		String toFid = this.getLatestFTIDByFDID(formId);
		FormContentHelper helper = new FormContentHelper();
		FormModel model = null;
		if(toFid!=null&&toFid.trim().length()>0) {
			model = helper.parseDocument(formStore.getFormModelByFTID(toFid), true);
		}
		Map<String, List> datasources = CommonHelper.getFormDataSource(model);
		String conditionVal = QueryModel.convertTextToValue(condition , model , datasources);
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("{\"conditionText\":\"");
		// escapeJson returns null for null input, and StringBuffer then writes "null" between the
		// quotes.
		strBuffer.append(escapeJson(condition));
		strBuffer.append("\",\"conditionVal\":\"");
		strBuffer.append(escapeJson(conditionVal));
		strBuffer.append("\"}");
		response.getWriter().write(strBuffer.toString());
	}
	
	/**
	 * Removes InputHidden properties from the given list in place and returns that same list.
	 * Stepping i back after each removal keeps the next element from being skipped. For example,
	 * with [hidden A, hidden B, C]: A is removed at i=0, i goes back to 0, B is removed, then C is
	 * kept.
	 */
	public List<PropertyBasicInfo> filtField(List<PropertyBasicInfo> properties){
		for (int i = 0; i < properties.size(); i++) {
			PropertyBasicInfo basicInfo = properties.get(i);
			if("InputHidden".equals(basicInfo.getEditorType())) {
				properties.remove(i);
				i--;
			}
		}
		return properties;
	}
	
	/**
	 * Same in-place removal, but the four record mids are renamed and set to UI type 23 (users) or
	 * 2 (dates). Because the InputHidden test is the last else branch, those four are kept even
	 * when hidden.
	 */
	public List<PropertyBasicInfo> filtField2(List<PropertyBasicInfo> properties){
		for (int i = 0; i < properties.size(); i++) {
			PropertyBasicInfo basicInfo = properties.get(i);
			if("createUser".equals(basicInfo.getMid())) {
				basicInfo.setName("记录创建人");
				basicInfo.setUiType(23);
			}else if("createDate".equals(basicInfo.getMid())){
				basicInfo.setName("记录创建时间");
				basicInfo.setUiType(2);
			}else if("lastModifyUser".equals(basicInfo.getMid())){
				basicInfo.setName("记录最后修改人");
				basicInfo.setUiType(23);
			}else if("lastModifyDate".equals(basicInfo.getMid())){
				basicInfo.setName("记录最后修改时间");
				basicInfo.setUiType(2);
			}else
			if("InputHidden".equals(basicInfo.getEditorType())) {
				properties.remove(i);
				i--;
			}
		}
		return properties;
	}
	
	
	/**
	 * Writes {'result':true} only when formId is non-blank and queryService reports a published
	 * version, and {'result':false} otherwise. Any exception is printed, and nothing is written if
	 * getWriter itself fails. It always returns null.
	 */
	public String hasPublishForm(){
		try {
			PrintWriter out = response.getWriter();
			String formId = request.getParameter("formId");
			ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
			if(formId != null && formId.trim().length() > 0) {
				boolean hasPublishVersion = queryService.queryHasPublshVersion(formId);
				if (hasPublishVersion) {
					out.write("{'result':true}");
					return null;
				}
			}
			out.write("{'result':false}");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Selects M_FTID for the current tenant and form id at the highest M_VERSION. When several
	 * rows share that version, the loop keeps the last one; when there are none, it returns null.
	 * Throws MFFoundationException for a null fdid or a SQL failure.
	 */
	public String getLatestFTIDByFDID(String fdid) {
		if (log.isDebugEnabled()) {
			log.debug("get form tid for fdid#" + fdid);
		}
		if (fdid == null) {
			throw new MFFoundationException("fdid must not be null when get form tid");
		}
		
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			StringBuffer sql = new StringBuffer();
			// getSchema adds an optional prefix: schema "S" gives "S.MF_TMPL_FORM", and a blank
			// schema gives the bare table name.
			sql.append("SELECT M_FTID FROM " + getSchema() + "MF_TMPL_FORM WHERE ");
			sql.append(" M_TENANT_ID=? AND M_ID = ? ");
			sql.append(" AND M_VERSION = (SELECT MAX(M_VERSION) FROM " + getSchema() + "MF_TMPL_FORM WHERE M_TENANT_ID=? AND M_ID = ? )");
			stmt = conn.prepareStatement(sql.toString());
			
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}

			// Tenant and id are bound twice, in placeholder order: first for the outer query, then
			// for the MAX subquery.
			stmt.setString(1, MFormContext.getTenantId());
			stmt.setString(2, fdid);
			stmt.setString(3, MFormContext.getTenantId());
			stmt.setString(4, fdid);
			rset = stmt.executeQuery();
			String ftid = null;
			while(rset.next()) {
				ftid = rset.getString(1);
			}
			return ftid;
		} catch (SQLException e) {
			if (log.isDebugEnabled()) {
				// The stack trace is printed only at debug level, while the fatal log entry always
				// records the failure.
				e.printStackTrace();
			}
			log.fatal("Unable to get form tid for fdid#" + fdid, e);
			throw new MFFoundationException("Unable to get form tid for fdid#" + fdid);
		} finally {
			try {
				if (rset != null) {
					rset.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取schema
	 * @return
	 */
	protected String getSchema() {
		MFormProperties formProperties = MFormContext.getFormProperties();
		String schema = formProperties.getSchema();
		// A null or blank schema gives an empty prefix; otherwise the schema is returned with a
		// trailing dot.
		if (schema != null && schema.trim().length() > 0) {
			return schema + ".";
		} else {
			return "";
		}
	}
	
	/**
	 * Binds each parameter as a string to placeholders 1 to n in order and returns the first
	 * column of the first row, or null when there are no rows. A SQL failure is logged and
	 * rethrown as MFFoundationException carrying the SQL text. Queries run through here are not
	 * schema-qualified.
	 */
	private String queryStringValue(String sql, String... params) {
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			stmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setString(i + 1, params[i]);
			}
			rset = stmt.executeQuery();
			return rset.next() ? rset.getString(1) : null;
		} catch (SQLException e) {
			log.fatal("Unable to execute query: " + sql, e);
			throw new MFFoundationException("Unable to execute query: " + sql);
		} finally {
			try {
				if (rset != null) {
					rset.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static String escapeJson(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '<': sb.append("\\u003c"); break;
			case '>': sb.append("\\u003e"); break;
			case '&': sb.append("\\u0026"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Logs debug and fatal messages for the lookup methods.
	 */
	private static final Log log = LogFactory.getLog("MatrixLogic");
	
	/**
	 * Logs the template-form SQL text, and only at debug level.
	 */
	private static final Log sqlLog = LogFactory.getLog("MatrixSQL");
}
