/*
 * Backs a form-design admin screen with actions that list the fields of a form so users can pick
 * them when building conditions and date expressions. Each action first resolves the newest
 * template id for the requested form id through getLatestFTIDByFDID, then parses that template's
 * XML into a FormModel. It then walks the form variables of type DataObject together with their
 * entity properties. The results go back either as request attributes for a named view or as text
 * written straight to the response. queryStringValue supplies per-property display format and
 * options, and filtField or filtField2 prune properties in place before listing.
 */
package com.gallarel.form.admin.custom.utilization.action;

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

/**
 * Prototype scope makes Spring create a new instance for each lookup, so one instance is not
 * shared between lookups.
 */
@Controller
@Scope("prototype")
public class UtiliFormDataAction extends BaseAction{

	/**
	 * Used only by hasPublishForm.
	 */
	@Resource
	QueryService queryService;
	
	/**
	 * 获取表单字段列表
	 * 
	 * @throws Exception
	 */
	public String queryFormlist() throws Exception {
		// Builds a single-quoted, JSON-like array with one object per listed property, holding its
		// label, variable path, types, display style, options and code id.
		String formId = request.getParameter("formId");
		String flag = request.getParameter("flag");
		FormStore formStore = (FormStore) MFormContext
				.getService("matrixFormStore");
		// Null when the form has no template row, in which case the list stays "[]" and formFlag
		// stays empty.
		String toFid = this.getLatestFTIDByFDID(formId);

		StringBuilder sb = new StringBuilder();
		// The four audit properties are collected here instead of in sb, so that they come after
		// all ordinary fields in the final list.
		StringBuffer sysBuffer = new StringBuffer();
		String formFlag = "";
		
		sb.append("[");
		if(toFid!=null){
			
			FormContentHelper helper = new FormContentHelper();
			// 将XML转成FormModel
			FormModel model = helper.parseDocument(
					formStore.getFormModelByFTID(toFid), true);
			// 用FormModel的id作为实体名称
			formFlag=model.getId()+"EntityVar";
			List<String> entval = new ArrayList<String>();
			List<String> colval = new ArrayList<String>();
	
			List<FormVariable> formVars = model.getFormVariables();
	
			for (FormVariable formVar : formVars) {
				List<PropertyBasicInfo> properties = formStore
						.getEntityPropsByName(formVar.getEntity());
				
	
				// filtField2 renames the audit properties and removes hidden ones from the list
				// the store returned.
				List<PropertyBasicInfo> requiredPros = this.filtField2(properties);
	
				if (formVar.getType().equals("DataObject")) {
					Iterator iter = requiredPros.iterator();
					while (iter.hasNext()) {
						PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
						
						entval.add("[主表]" + basicInfo.getName());
						
						colval.add("[主表]" + basicInfo.getMid());
						// The four record-audit mids are routed to sysBuffer and every other
						// property to sb, but both branches emit the same object shape.
						if (basicInfo.getMid().equals("createUser") || basicInfo.getMid().equals("createDate") || basicInfo.getMid().equals("lastModifyUser") || basicInfo.getMid().equals("lastModifyDate")) {
							sysBuffer.append("{'name':'{[主表]" + basicInfo.getName());
							sysBuffer.append("}',");
							if (23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() || 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()) {
								sysBuffer.append("'formId':'" + formVar.getId()+ "." + basicInfo.getMid());
							} else {
								sysBuffer.append("'formId':'" + formVar.getId()+ "." + basicInfo.getMid());
							}
	
							sysBuffer.append("',");
							sysBuffer.append("'enType':'" + basicInfo.getType());
							sysBuffer.append("',");
							sysBuffer.append("'edType':'" + basicInfo.getUiType());
							String entityId = formVar.getEntity();
							// Three separate queries run per property: the entity uuid, then the
							// display format and options of this mid under that uuid; if the uuid
							// is null no row can match in SQL, so both later values come back
							// null.
							String uuid = queryStringValue(
									"select M_UUID from mf_tmpl_entity where M_ENTITY=?",
									entityId);
							String displayStyle = queryStringValue(
									"select M_DISPLAYFORMAT from mf_tmpl_entity_property where M_MID=? and M_ENTITY_UUID=?",
									basicInfo.getMid(), uuid);
							String option = queryStringValue(
									"select M_OPTIONS from mf_tmpl_entity_property where M_MID=? and M_ENTITY_UUID=?",
									basicInfo.getMid(), uuid);
							sysBuffer.append("',");
							if (displayStyle == null) {
								sysBuffer.append("'style':'");
							} else {
								sysBuffer.append("'style':'" + displayStyle);
							}
							sysBuffer.append("',");
							// A null or blank options value still writes the options, dataType and
							// codeId keys, each with an empty value, so every object has the same
							// keys.
							if (option == null || option.trim().length() == 0) {
								sysBuffer.append("'options':'");
								sysBuffer.append("',");
								sysBuffer.append("'dataType':'"+"");
								sysBuffer.append("',");
								sysBuffer.append("'codeId'"+":'"+"");
								sysBuffer.append("'},");
							} else {
								// codeId is the text between the first "(" and the first ")", e.g.
								// options "X(42)" give codeId "42".
								String codeId = "";
								if (option.indexOf("(") != -1
										&& option.indexOf(")") != -1) {
									codeId = option.substring(option.indexOf("(") + 1,
											option.indexOf(")"));
								}
								sysBuffer.append("'options':'" + option);
								sysBuffer.append("',");
								// The dataType is chosen by which of the two code markers, each
								// followed by "(", appears in the options, and it is empty when
								// neither appears.
								if (option.indexOf("基本代码(") != -1) {
									sysBuffer.append("'dataType':'code'");
								} else if (option.indexOf("自定义代码(") != -1) {
									sysBuffer.append("'dataType':'custom'");
								} else {
									sysBuffer.append("'dataType':''");
								}
								sysBuffer.append(",");
								sysBuffer.append("'codeId'" + ":'" + codeId);
								sysBuffer.append("'},");
							}
						}
						else{
							sb.append("{'name':'{[主表]" + basicInfo.getName());
							sb.append("}',");
							if (23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() || 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()) {
								sb.append("'formId':'" + formVar.getId()+ "." + basicInfo.getMid());
							} else {
								sb.append("'formId':'" + formVar.getId()+ "." + basicInfo.getMid());
							}
	
							sb.append("',");
							sb.append("'enType':'" + basicInfo.getType());
							sb.append("',");
							sb.append("'edType':'" + basicInfo.getUiType());
							String entityId = formVar.getEntity();
							String uuid = queryStringValue(
									"select M_UUID from mf_tmpl_entity where M_ENTITY=?",
									entityId);
							String displayStyle = queryStringValue(
									"select M_DISPLAYFORMAT from mf_tmpl_entity_property where M_MID=? and M_ENTITY_UUID=?",
									basicInfo.getMid(), uuid);
							String option = queryStringValue(
									"select M_OPTIONS from mf_tmpl_entity_property where M_MID=? and M_ENTITY_UUID=?",
									basicInfo.getMid(), uuid);
							sb.append("',");
							if (displayStyle == null || displayStyle.trim().length() == 0) {
								sb.append("'style':'"+"");
							} else {
								sb.append("'style':'" + displayStyle);
							}
							sb.append("',");
							if (option == null || option.trim().length() == 0) {
								sb.append("'options':'"+"");
								sb.append("',");
								sb.append("'dataType':'"+"");
								sb.append("',");
								sb.append("'codeId'"+":'"+"");
								sb.append("'},");
							} else {
								String codeId = "";
								if (option.indexOf("(") != -1
										&& option.indexOf(")") != -1) {
									codeId = option.substring(option.indexOf("(") + 1,
											option.indexOf(")"));
								}
								sb.append("'options':'" + option);
								sb.append("',");
								if (option.indexOf("基本代码(") != -1) {
									sb.append("'dataType':'code'");
								} else if (option.indexOf("自定义代码(") != -1) {
									sb.append("'dataType':'custom'");
								} else {
									sb.append("'dataType':''");
								}
								sb.append(",");
								sb.append("'codeId'" + ":'" + codeId);
								sb.append("'},");
							}
	
						}
	
					}
				}
			}
		
		}
		// Every entry ends with "'},", so the last comma is the trailing one; for example
		// "[{a},{b}," becomes "[{a},{b}]", while with no entries there is no comma and the result
		// is "[]".
		sb.append(sysBuffer);
		if(sb.lastIndexOf(",")!=-1){
			sb.deleteCharAt(sb.lastIndexOf(","));
		}
		sb.append("]");
		// The StringBuilder itself is stored, not its String form.
		request.setAttribute("list", sb);
		request.setAttribute("formFlag", formFlag);
		return "Success";
	}
	
	
	/**
	 * 组装可选变量列表的JSON数据
	 * 
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public String condition() throws UnsupportedEncodingException {
		String formId = request.getParameter("formId");
		FormStore formStore = (FormStore) MFormContext
				.getService("matrixFormStore");
		// Condition data is only loaded when a template exists, so with none the view gets no
		// field attributes.
		String toFid = this.getLatestFTIDByFDID(formId);

		String flag  = request.getParameter("flag");
		if(toFid!=null){
			this.loadConditionSetData(toFid, flag);
		}
		String firstCondition  =  ChineseUtill.toChinese(request.getParameter("firstCondition"));

		// A client that sends the literal text "undefined" gets an empty first condition.
		if(firstCondition.equals("undefined")){
			firstCondition = "";
		}
		request.setAttribute("firstCondition", firstCondition);
		return "condition";
	}
	
	/**
	 * Publishes entVal, which lists field labels, together with two single-quoted maps keyed by
	 * those labels: typeJsonStr maps each label to its uiType and optionJsonStr maps each label to
	 * its options text.
	 */
	private void loadConditionSetData(String toFid,String flag){

		FormContentHelper helper = new FormContentHelper();
		FormStore formStore = (FormStore) MFormContext
		.getService("matrixFormStore");
		// 将XML转成FormModel
		 FormModel model = null;
		try {
			model = helper.parseDocument(
					formStore.getFormModelByFTID(toFid), true);
		} catch (Exception e) {
			log.fatal("Unable to parse form template#" + toFid, e);
			// The parse failure is logged with its cause, but the thrown exception carries only
			// the message.
			throw new MFFoundationException("Unable to parse form template#" + toFid);
		}
		List<String> mainFieldsTemp = new ArrayList<String>();
		List<String> subFieldsTemp = new ArrayList<String>();
		List<String> entVal = new ArrayList<String>();

		List<FormVariable> formVars = model.getFormVariables();
		
		StringBuffer strBuffer = new StringBuffer();//字段的控件类型
		StringBuffer strBuffertwo = new StringBuffer();//字段的选项属性
		strBuffer.append("{");
		strBuffertwo.append("{");
		for (FormVariable formVar : formVars) {
			List<PropertyBasicInfo> properties = formStore
					.getEntityPropsByName(formVar.getEntity());
			List<PropertyBasicInfo> requiredPros = this.filtField2(properties);
			if (formVar.getType().equals("DataObject")) {
				Iterator iter = requiredPros.iterator();
				while (iter.hasNext()) {
					PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter
							.next();
					String optText = "[主表]" + entityProperty.getName();
					String type = entityProperty.getUiType().toString();
					String entityId = formVar.getEntity();
					//多选下拉框28只是一个属性，不能进行选择
					if(entityProperty.getUiType()==27 || entityProperty.getUiType()==28 ||entityProperty.getUiType()==29 ){
						continue;
					}
					mainFieldsTemp.add(optText);
					strBuffer.append("'");
					strBuffer.append(optText);
					strBuffer.append("'");
					strBuffer.append(":");
					strBuffer.append("'");
					strBuffer.append(type);
					strBuffer.append("'");
					strBuffer.append(",");
					strBuffertwo.append("'");
					strBuffertwo.append(optText);
					strBuffertwo.append("'");
					strBuffertwo.append(":");
					strBuffertwo.append("'");
					// Both queries rerun for every property, including the uuid lookup that
					// depends only on the entity.
					String uuid = queryStringValue(
							"select M_UUID from mf_tmpl_entity where M_ENTITY=?",
							entityId);
					String option = queryStringValue(
							"select M_OPTIONS from mf_tmpl_entity_property where M_MID=? and M_ENTITY_UUID=?",
							entityProperty.getMid(), uuid);
					// A missing options row makes StringBuffer append the text "null" as the
					// value.
					strBuffertwo.append(option);
					strBuffertwo.append("'");
					strBuffertwo.append(",");
					

				}
			}
		}
		// Drops the trailing comma, and an empty map stays "{" before closing, giving "{}".
		if (strBuffer.charAt(strBuffer.length()-1) == ',') {
			strBuffer.deleteCharAt(strBuffer.length()-1);
		}
		strBuffer.append("}");
		
		if (strBuffertwo.charAt(strBuffertwo.length()-1) == ',') {
			strBuffertwo.deleteCharAt(strBuffertwo.length()-1);
		}
		strBuffertwo.append("}");
		
		
		 
			// entVal receives the main fields first and then the sub fields, which preserves their
			// order.
			for (String str : mainFieldsTemp) {
				entVal.add(str);
			}
		
		
		
		 
			for (String str : subFieldsTemp) {
				entVal.add(str);
			}
		
		// Static lists from QueryModel, independent of the form.
		List<String> orgVars = QueryModel.getOrgVarsList();
		List<String> dateVars = QueryModel.getDateVarsList();
		// 可选变量列表的JSON数据
		request.setAttribute("entVal", entVal);
		request.setAttribute("orgVars", orgVars);
		request.setAttribute("typeJsonStr", strBuffer.toString());
		request.setAttribute("optionJsonStr", strBuffertwo.toString());
		request.setAttribute("dateVars", dateVars);
	}
	
	/**
	 * 取日期类型字段及系统变量、日期变量
	 * 
	 * @return
	 * @throws Exception
	 */

	public String getYMDW() throws Exception {
		String isYMDW = request.getParameter("isYMDW");
		String formId = request.getParameter("formId");
		FormStore formStore = (FormStore) MFormContext
				.getService("matrixFormStore");
		// May be null; the system and date variable attributes are still set in that case.
		String toFid = this.getLatestFTIDByFDID(formId);

		

		

		// 系统变量集合
		List<String> sysDataVars = QueryModel.getSysDataVarsList();
		request.setAttribute("sysDataVars", sysDataVars);
		// 日期变量集合
		List<String> dateVars = QueryModel.getDateVarsList();
		request.setAttribute("dateVars", dateVars);
		List<String> mainFieldTemp = new ArrayList<String>();
		List<String> subFieldTemp = new ArrayList<String>();
		List<String> entVal = new ArrayList<String>();

		FormContentHelper helper = new FormContentHelper();
		// 将XML转成FormModel
		 FormModel model = null;
	// The template is parsed only when one exists, and any parse failure is logged and rethrown
	// unchanged.
	try {
		if (toFid != null) {
			model = helper.parseDocument(
					formStore.getFormModelByFTID(toFid), true);
		}
	} catch (Exception e) {
		log.fatal("Unable to parse form template#" + toFid, e);
		throw e;
	}

		// A null model yields no variables, so entVal ends up empty.
		List<FormVariable> formVars = model != null ? model.getFormVariables()
				: new ArrayList<FormVariable>();

		for (FormVariable formVar : formVars) {
			List<PropertyBasicInfo> properties = formStore
					.getEntityPropsByName(formVar.getEntity());

			// Uses filtField rather than filtField2, so audit properties keep their stored names
			// here.
			List<PropertyBasicInfo> requiredPros = this.filtField(properties);
			if (formVar.getType().equals("DataObject")) {
				Iterator iter = requiredPros.iterator();
				while (iter.hasNext()) {
					PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter
							.next();
					String optText = "[主表]" + entityProperty.getName();
					
					int type = entityProperty.getType();
					// Only properties whose type code is 7 are offered.
					if (type == 7) {
							mainFieldTemp.add(optText);
						}
				}
			}
		}
			for (String str : mainFieldTemp) {
				entVal.add(str);
			}
			for (String str : subFieldTemp) {
				entVal.add(str);
			}
		request.setAttribute("entVal", entVal);
		// "1" selects the "getYMDW" view, and any other value, including null, selects "daySub".
		if("1".equals(isYMDW)){
			return "getYMDW";
		}
		return "daySub";
	}

	
	/**
	 * TEXT2VAL
	 * 
	 * @throws Exception
	 */
	public void outToIn() throws Exception {
		// Writes a double-quoted JSON object with the raw condition text and its converted value,
		// rather than forwarding to a view.
		String condition = request.getParameter("condition");
		String formId = request.getParameter("formId");
		FormStore formStore = (FormStore) MFormContext
				.getService("matrixFormStore");
		String toFid = this.getLatestFTIDByFDID(formId);
		FormContentHelper helper = new FormContentHelper();
		// 将XML转成FormModel
		FormModel model = null;
		// The model stays null for a null or blank template id and is passed on in that state.
		if(toFid!=null&& toFid.trim().length()>0){
			model = helper.parseDocument(
					formStore.getFormModelByFTID(toFid), true);
		}
		Map<String, List> datasources = CommonHelper.getFormDataSource(model);
		// Converts the condition text into its value form using the parsed model and the data
		// sources gathered from it.
		String conditionVal = QueryModel.convertTextToValue(condition, model,
				datasources);
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("{\"conditionText\":\"");
		// A null condition makes toJsonText return null, which StringBuffer appends as the text
		// null inside the quotes.
		strBuffer.append(toJsonText(condition));
		strBuffer.append("\",\"conditionVal\":\"");
		strBuffer.append(toJsonText(conditionVal));
		strBuffer.append("\"}");
		
		System.out.println(strBuffer.toString());
		response.getWriter().write(strBuffer.toString());
	}
	
	private static String toJsonText(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\'') {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
	
	
	/**
	 * 去掉不需要展示的字段
	 */
	public List<PropertyBasicInfo> filtField(List<PropertyBasicInfo> properties) {
		// Removes InputHidden properties from the caller's own list; i-- re-checks the element
		// that shifted into slot i, e.g. [H, H, x] becomes [H, x] and then [x].
		for (int i = 0; i < properties.size(); i++) {
			PropertyBasicInfo basicInfo = properties.get(i);
			
			if ("InputHidden".equals(basicInfo.getEditorType())) {
				properties.remove(i);
				i--;
			}
		}

		return properties;
	}

	/**
	 * 去掉不需要展示的字段
	 */
	public List<PropertyBasicInfo> filtField2(List<PropertyBasicInfo> properties) {
		for (int i = 0; i < properties.size(); i++) {
			PropertyBasicInfo basicInfo = properties.get(i);
			// Because renaming comes first in the else-if chain, an audit property is kept and
			// renamed even if its editor type is InputHidden.
			if ("createUser".equals(basicInfo.getMid())) {
				basicInfo.setName("记录创建人");
			} else if ("createDate".equals(basicInfo.getMid())) {
				basicInfo.setName("记录创建时间");
			} else if ("lastModifyUser".equals(basicInfo.getMid())) {
				basicInfo.setName("记录最后修改人");
			} else if ("lastModifyDate".equals(basicInfo.getMid())) {
				basicInfo.setName("记录最后修改时间");
			} else if ("InputHidden".equals(basicInfo.getEditorType())) {
				properties.remove(i);
				i--;
			} 
		}

		return properties;
	}
	
	/**
	 * Writes {'result':true} only for a non-blank formId that the query service reports as
	 * published, and writes {'result':false} otherwise; it returns null, so no view is rendered.
	 */
	public String hasPublishForm() {
		try {
			PrintWriter out = response.getWriter();
			String formId = request.getParameter("formId");
			ToolMgr toolMgr = (ToolMgr)MFormContext.getService("ToolMgr");
			if(formId!=null && formId.trim().length()>0){
				boolean hasPublishVersion = queryService.queryHasPublshVersion(formId);
				if(hasPublishVersion){
					out.write("{'result':true}");
					return null;
				}
			}
			out.write("{'result':false}");
		} catch (Exception e) {
			// On an exception the trace is printed and the response may contain nothing.
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the template id of the highest M_VERSION for this tenant and form id, or null when
	 * none exists; a null fdid throws.
	 */
	public String getLatestFTIDByFDID(String fdid) {
		if (log.isDebugEnabled()) {
			log.debug("get form tid for fdid#" + fdid);
		}
		if (fdid == null)
			throw new MFFoundationException(
					"fdid must not be null when get form tid");

		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			StringBuffer sql = new StringBuffer();
			//version默认取最大版本
			sql.append("SELECT M_FTID FROM " + this.getSchema()
					+ "MF_TMPL_FORM WHERE " );
			// The tenant and form id are bound twice, once for the outer query and once for the
			// MAX subquery.
			sql.append(" M_TENANT_ID=? AND M_ID = ? ");
			sql.append(" AND M_VERSION = (SELECT MAX(M_VERSION) FROM "+this.getSchema()
					+ "MF_TMPL_FORM WHERE M_TENANT_ID=? AND M_ID = ? )");
			stmt = conn.prepareStatement(sql.toString());
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}
			stmt.setString(1, MFormContext.getTenantId());
			stmt.setString(2, fdid);
			stmt.setString(3, MFormContext.getTenantId());
			stmt.setString(4, fdid);
			rset = stmt.executeQuery();
			String ftid = null;
			// If several rows share the top version, the last one read wins.
			while (rset.next()) {
				ftid = rset.getString(1);

			}

			return ftid;
		} catch (SQLException e) {
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
			log.fatal("Unable to get form tid for fdid#" + fdid, e);
			// SQL failures are logged with their cause and rethrown as MFFoundationException.
			throw new MFFoundationException("Unable to get form tid for fdid#"
					+ fdid);
		}

		finally {

			// The result set and statement are closed here; a failure while closing is only
			// printed.
			try {
				if (rset != null) {
					rset.close();
				}
				if (stmt != null) {
					stmt.close();
				}

			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Binds each parameter as a string in order, starting at index 1, and returns the first column
	 * of the first row, or null when there is no row.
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
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the configured schema with a dot, e.g. "FORMDB" gives "FORMDB.", so the table reads
	 * "FORMDB.MF_TMPL_FORM"; a missing or blank schema gives "".
	 */
	protected String getSchema() {
		MFormProperties formProperties = MFormContext.getFormProperties();
		String schema = formProperties.getSchema();
		if (schema != null && schema.trim().length() > 0) {
			return schema + ".";
		}
		return "";
	}
	/**
	 * log carries action failures, while sqlLog carries SQL text and only at debug level.
	 */
	private static final Log log = LogFactory.getLog("MatrixLogic");
	private static final Log sqlLog = LogFactory.getLog("MatrixSQL");
	
	

}
