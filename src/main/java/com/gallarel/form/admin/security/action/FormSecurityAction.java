/*
 * Serves the admin pages that edit per-form field security: showing the security index and list
 * for a form and scope, saving posted security entries, and preparing data for the condition,
 * advanced, control and date dialogs. The form template uuid comes from a bound property, a
 * request parameter or, in phase 4, a catalog lookup or the session FormModel. Saving first
 * republishes a published form, then stores the entries, then drops cached security data for the
 * desktop and mobile forms. The dialog methods turn a form uuid into a catalog path with
 * formInfoUuidToEntity, load the FormModel, and use ConditionTrans to convert stored rule values
 * into text and back.
 */
package com.gallarel.form.admin.security.action;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.common.utils.FormSecurityHelper;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.custom.trigger.model.Formula;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.model.FormContent;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.form.service.FormContentService;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.admin.security.model.FormSecurityMessage;
import com.gallarel.form.admin.security.model.FormSecurityOperateSet;
import com.gallarel.form.admin.security.model.info.SecFileInfo;
import com.gallarel.form.admin.security.service.FormSecurityService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.FormContainer;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.office.chinese.util.ChineseUtill;
import com.gallarel.servlet.FormPathContent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope gives every bean lookup its own instance, so the bound fields below are held per
 * instance rather than shared across instances.
 */
@Controller
@Scope("prototype")
public class FormSecurityAction extends BaseAction {

	@Resource
	FormSecurityService formSecurityService;
	@Resource
	FormInfoService formInfoService;
	@Resource
	CatalogService catalogService;
	@Resource
	FormContentService formContentService;

	private String formUuid;// 表单模板UUID
	private String scopeUuid;// 应用范围UUID
	/**
	 * Used as the SecFileInfo module path, passed to SecurityUtil.restPublish as its entity
	 * argument, and replaced with an absolute temp path by loadSecurityIndex.
	 */
	private String modulePath;
	/**
	 * Filled by getSecurityList from the decoded scopeName parameter; the list query itself uses
	 * scopeUuid.
	 */
	private String scopeName;
	private String pageXml;// 显示xml数据（或阶段）

	/**
	 * In phase 4 the form uuid is taken from a non-blank catalogId parameter through the service,
	 * otherwise from the template id of the session FormModel, and is then exposed as a request
	 * attribute; in other phases formUuid keeps its bound value.
	 */
	public String loadSecurityIndex() {
		int phase = CommonUtil.getCurPhase();
		if (phase == 4) {
			String catalogId = request.getParameter("catalogId");
			if (catalogId != null && catalogId.trim().length() > 0) {
				formUuid = formSecurityService.getFormUuid(catalogId);
			} else {
				// Requires a FormModel under ActionConstants.FORM_MODEL in the session; without
				// one getFormTId throws NullPointerException.
				FormModel formModel = (FormModel) SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
				formUuid = formModel.getFormTId();
			}
			request.setAttribute("formUuid", formUuid);
		}
		modulePath = FormSecurityHelper.getTempAbsPath(modulePath);
		return "loadSecurityIndex";
	}

	/**
	 * The local scopeName shadows the field, so only the decoded value reaches this.scopeName.
	 */
	public String getSecurityList() {
		String scopeName = request.getParameter("scopeName");
		formUuid = request.getParameter("formUuid");
		try {
			if (scopeName != null) {
				this.scopeName = ChineseUtill.toChinese(scopeName);
			}
			if (scopeUuid != null) {
				scopeUuid = ChineseUtill.toChinese(scopeUuid);
			}
			// Same phase 4 resolution as loadSecurityIndex, so a catalogId or the session model
			// overrides the formUuid parameter read above.
			int phase = CommonUtil.getCurPhase();
			if (phase == 4) {
				String catalogId = request.getParameter("catalogId");
				if (catalogId != null && catalogId.trim().length() > 0) {
					formUuid = formSecurityService.getFormUuid(catalogId);
				} else {
					FormModel formModel = (FormModel) SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
					formUuid = formModel.getFormTId();
				}
			}
			// The query object, the resulting list and the phase all go to the view; any exception
			// is printed and the "error" view is returned instead.
			List securityList = null;
			SecFileInfo secInfo = new SecFileInfo();
			secInfo.setFormId(formUuid);
			secInfo.setScopeName(scopeUuid);
			secInfo.setModulePath(modulePath);
			securityList = this.formSecurityService.getSecurityList(secInfo);
			request.setAttribute("data", securityList);
			request.setAttribute("securityScope", secInfo);
			request.setAttribute("phase", phase);
			pageXml = "securityEmpower-list";
			return "getSecurityList";
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		}
	}

	/**
	 * Writes its reply straight to the response and returns null, so no view is rendered; the
	 * reply is the single-quoted text {'message':'true'} or {'message':'false'}, not strict JSON.
	 * formUuid, scopeUuid and modulePath come from the bound fields, not from request parameters.
	 */
	public String saveSecurityList() {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		PrintWriter out = null;
		FormModel model = null;
		String data = request.getParameter("data");
		try {
			CommonUtil.getCurPhase();
			SecFileInfo secInfo = new SecFileInfo();
			secInfo.setFormId(formUuid);
			secInfo.setScopeName(scopeUuid);
			secInfo.setModulePath(modulePath);
			out = response.getWriter();
			if (data != null) {
				List<FormSecurityMessage> fsmList = null;
				// Republishing runs before the posted entries are parsed and saved, so a published
				// form gets a new ftid even if the later save fails.
				SecurityUtil.restPublish(formInfoService, formUuid, modulePath);
				fsmList = CommonUtil.jsonListToObj(data, FormSecurityMessage.class);
				// The store type of the form decides how saveSecurityList stores the entries.
				Integer storeType = formInfoService.getStoreTypeByUuid(formUuid);
				formSecurityService.saveSecurityList(fsmList, secInfo, storeType);
				out.print("{'message':'true'}");
				// Cache clearing runs only after a successful save and only when a form uuid was
				// bound.
				if (formUuid != null) {// 重设formcontainer
					String ftid = formSecurityService.getFtid(formUuid);
					if (ftid != null && ftid.trim().length() > 0) {
						// Removes the security info FormContainer keeps under this ftid; a blank
						// ftid skips this.
						FormContainer.getInstance().removeFormSecurityInfo(ftid);
					}
					// 清除移动端缓存
					FormInfo formInfo = formInfoService.getFormInfoByUuid(formUuid);
					// With no FormInfo the id becomes the text "null_mobile"; otherwise a mid of
					// "leave" gives "leave_mobile".
					String formId = formInfo != null ? formInfo.getMid() : null;
					String mobileFormId = formId + "_mobile";
					// The subquery restricts the match to the highest version of the mobile form,
					// so only its latest row is touched.
					String mUuid = (String) dataService.queryValue("select uuid from FormInfo where mid='" + mobileFormId + "' and version= (select max(version) from FormInfo where mid='" + mobileFormId + "')", null);
					if (mUuid != null && mUuid.trim().length() > 0) {
						// Writing a fresh random id to M_FTID gives the mobile form a new template
						// id; nothing happens if no mobile form exists.
						String newMobileFTid = UUID.randomUUID().toString();
						dataService.executeSql("update mf_tmpl_form set M_FTID = '" + newMobileFTid + "' where M_UUID = '" + mUuid + "'", null, null);
					}
				}
			} else {
				out.print("{'message':'false'}");
			}
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			// Only an IOException from getWriter is wrapped as unchecked; failures in parsing or
			// saving propagate unchanged.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 加载条件设置对话框所需数据，跳转页面
	 */
	public String loadConditionSet() throws Exception {
		// This parameter is only used in the parse error message; the content is loaded through
		// the bound formUuid field.
		String ftid = request.getParameter("formUuid");
		String firstCondition = ChineseUtill.toChinese(request.getParameter("condition"));
		// The literal text "undefined" counts as no initial condition.
		if (firstCondition.equals("undefined")) {
			firstCondition = "";
		}
		request.setAttribute("firstCondition", firstCondition);
		List<String> entVal = new ArrayList<String>();
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		FormContentHelper helper = new FormContentHelper();
		// getFormContentByFormUuid must return content for formUuid, otherwise getContent throws
		// NullPointerException.
		FormContent formContent = formContentService.getFormContentByFormUuid(formUuid);
		byte[] contentBytes = formContent.getContent();
		ByteArrayInputStream bis = new ByteArrayInputStream(contentBytes);
		FormModel model = null;
		try {
			// A parse failure is logged and leaves model null, and initFormDataSource then reads
			// model.getId() and throws on it.
			model = helper.parseDocument(bis, true);
		} catch (Exception e) {
			System.out.println("Error parse document for FormModel ,ftid is#" + ftid);
			e.printStackTrace();
		}
		initFormDataSource(model);
		// 从formModel中取出主表，重复表，重复节名称
		List<String> mainFieldsTemp = new ArrayList<String>();
		List<String> subFieldsTemp = new ArrayList<String>();
		List<FormVariable> formVars = new ArrayList<FormVariable>();
		if (model != null) {
			formVars = model.getFormVariables();
		}
		CommonHelper comHelper = new CommonHelper();
		StringBuffer strBuffer = new StringBuffer();
		StringBuffer strBuffertwo = new StringBuffer();
		strBuffer.append("{");
		strBuffertwo.append("{");
		// For each variable the filtered properties produce a label, an entry label to UI type in
		// strBuffer and an entry label to stored options in strBuffertwo; DataObject variables are
		// labelled as main table, the rest as repeat table or repeat section.
		for (FormVariable formVar : formVars) {
			List properties = CommonHelper.getEntityProps(formVar.getId());
			List<PropertyBasicInfo> requiredPros = comHelper.filtField(properties);
			if (formVar.getType().equals("DataObject")) {
				Iterator iter = requiredPros.iterator();
				while (iter.hasNext()) {
					PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
					String id = formVar.getId() + "." + entityProperty.getMid();
					String optText = "[主表]" + entityProperty.getName();
					// The property named mBizId is shown under a fixed business key label instead
					// of its own name.
					if ("mBizId".equals(entityProperty.getName())) {
						optText = "[主表]业务主键";
					}
					String type = entityProperty.getUiType().toString();
					String entityId = formVar.getEntity();

					mainFieldsTemp.add(optText);

					strBuffer.append("'");
					strBuffer.append(optText);
					strBuffer.append("':'");
					strBuffer.append(type);
					strBuffer.append("',");

					strBuffertwo.append("'");
					strBuffertwo.append(optText);
					strBuffertwo.append("':'");
					DataService dataService = (DataService) SpringAdapter.getBean("DataService");
					// Two queries per property: the entity uuid by entity name, then the options
					// of that property within that entity; a null option is appended as the text
					// "null".
					String uuid = (String) dataService.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='" + entityId + "'", null, null);
					String option = (String) dataService.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='" + entityProperty.getMid() + "' and M_ENTITY_UUID='" + uuid + "'", null, null);
					strBuffertwo.append(option);
					strBuffertwo.append("',");
				}

			} else {
				Iterator iter = requiredPros.iterator();
				while (iter.hasNext()) {
					PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
					String id = formVar.getId() + "." + entityProperty.getMid();
					String optText;
					// An id ending in AllListVar but not RAllListVar is a repeat table, e.g.
					// "itemAllListVar"; "itemRAllListVar" or any other id falls to repeat section.
					if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")) {
						optText = "[重复表]" + entityProperty.getName();
					} else {
						optText = "[重复节]" + entityProperty.getName();
					}
					String type = entityProperty.getUiType().toString();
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
					DataService dataService = (DataService) SpringAdapter.getBean("DataService");
					String uuid = (String) dataService.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='" + entityId + "'", null, null);
					String option = (String) dataService.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='" + entityProperty.getMid() + "' and M_ENTITY_UUID='" + uuid + "'", null, null);
					strBuffertwo.append(option);
					strBuffertwo.append("',");
				}
			}
		}
		// 去掉最后一个“，”添加上“｝”
		if (strBuffer.length() > 1) {
			strBuffer.deleteCharAt(strBuffer.length() - 1);
		}
		strBuffer.append("}");
		if (strBuffertwo.length() > 1) {
			strBuffertwo.deleteCharAt(strBuffertwo.length() - 1);
		}
		strBuffertwo.append("}");

		// 先写主表，再写重复表和重复节
		for (String field : mainFieldsTemp) {
			entVal.add(field);
		}
		for (String field : subFieldsTemp) {
			entVal.add(field);
		}

		// 获取梳理后的常用公式数据
		List<String> orgVars = Formula.getOrgVarsList();// 组织类型常用公式
		List<String> dateVars = Formula.getDateVarsList();// 自动获取当前日期、时间
		request.setAttribute("entVal", entVal);
		request.setAttribute("orgVars", orgVars);
		request.setAttribute("typeJsonStr", strBuffer.toString());
		request.setAttribute("optionJsonStr", strBuffertwo.toString());
		request.setAttribute("dateVars", dateVars);
		return "conditionSetPage";
	}

	/**
	 * 规则转换 Text=>Value 传原始表达式，返回转换后的字符串
	 * 
	 * @throws Exception
	 */
	public void outToIn2() throws Exception {
		// Loads the model through the catalog path of the form uuid and converts the
		// human-readable condition into its stored value form.
		String condition = request.getParameter("condition");
		String ftid = request.getParameter("formUuid");
		String entity = formInfoUuidToEntity(ftid);
		FormModel model = formInfoService.getFormModelByFormTmplId(ftid, entity);
		String conditionVal = ConditionTrans.convertTextToValue(condition, model);
		StringBuffer strBuffer = new StringBuffer();
		// Both values are inserted as they are, so the body is valid JSON only when condition and
		// conditionVal are already JSON literals such as quoted strings.
		strBuffer.append("{\"conditionText\":");
		strBuffer.append(condition);
		strBuffer.append(",\"conditionVal\":");
		strBuffer.append(conditionVal);
		strBuffer.append("}");
		response.setContentType("text/plain;charset=UTF-8");
		response.getWriter().write(strBuffer.toString());
	}

	/**
	 * 加载高级设置对话框所需数据，跳转页面
	 */
	public String loadAdvancedSet() {
		// Builds the rule list only when formulaSetId is non-empty; otherwise the page gets an
		// empty list and num 0.
		String formulaSetId = request.getParameter("formulaSetId");
		String ftid = request.getParameter("formUuid");
		List<FormSecurityOperateSet> fsoList = new ArrayList<FormSecurityOperateSet>();
		// 节点有高级设置，从节点获取数据，转换为只读的表达式
		if (formulaSetId != null && !formulaSetId.isEmpty()) {
			String entity = formInfoUuidToEntity(ftid);
			FormModel model = formInfoService.getFormModelByFormTmplId(ftid, entity);
			String formulaSet = ConditionTrans.convertValueToText(formulaSetId, model);
			JSONObject jsonObj = JSONObject.fromObject(formulaSet);
			// Each rule is stored as three keys, ifCondition_i, genre_i and isRequired_i, so the
			// rule count is size / 3; six keys give rules 0 and 1.
			for (int i = 0; i < jsonObj.size() / 3; i++) {
				String ifCondition = jsonObj.getString("ifCondition_" + i);
				String genre = jsonObj.getString("genre_" + i);
				boolean isRequired = jsonObj.getBoolean("isRequired_" + i);
				FormSecurityOperateSet fso = new FormSecurityOperateSet();
				fso.setCondition(ifCondition);
				// genre must be an integer string, otherwise Integer.parseInt throws
				// NumberFormatException.
				fso.setConditionSecurity(Integer.parseInt(genre));
				fso.setRequired(isRequired);
				fsoList.add(fso);
			}
		}
		// num is the index of the last rule, so both one rule and no rules give 0.
		if (fsoList.size() > 0) {
			request.setAttribute("num", fsoList.size() - 1);
		} else {
			request.setAttribute("num", fsoList.size());
		}
		request.setAttribute("ifList", fsoList);
		return "advancedSetPage";
	}

	/**
	 * 加载控制设置对话框所需数据，跳转页面
	 */
	public String loadControlSet() {
		// Unlike loadAdvancedSet, this also ignores the text "undefined", decodes the id first,
		// and takes the model from the session when no form uuid is given.
		DataService dataService = (DataService) MFormContext.getService("DataService");// dataService类
		String formulaSetId = request.getParameter("formulaSetId");
		List<FormSecurityOperateSet> fsoList = new ArrayList<FormSecurityOperateSet>();
		if (formulaSetId != null && formulaSetId.trim().length() > 0 && !formulaSetId.equals("undefined")) {
			formulaSetId = ChineseUtill.toChinese(formulaSetId);
			String formUuid = request.getParameter("formUuid");
			FormModel model = null;
			if (formUuid != null && formUuid.trim().length() > 0) {
				// Here the entity comes from FormPathContent rather than the catalog lookup in
				// formInfoUuidToEntity.
				String entity = FormPathContent.getInstance().getEntityFromPath(formUuid);
				model = formInfoService.getFormModelByFormTmplId(formUuid, entity);
			} else {
				model = (FormModel) SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
			}
			String formulaSet = ConditionTrans.convertValueToText(formulaSetId, model);
			JSONObject jsonObj = JSONObject.fromObject(formulaSet);
			// Same three-keys-per-rule layout and num rule as loadAdvancedSet.
			for (int i = 0; i < jsonObj.size() / 3; i++) {
				String ifCondition = jsonObj.getString("ifCondition_" + i);
				String genre = jsonObj.getString("genre_" + i);
				boolean isRequired = jsonObj.getBoolean("isRequired_" + i);
				FormSecurityOperateSet fso = new FormSecurityOperateSet();
				fso.setCondition(ifCondition);
				fso.setConditionSecurity(Integer.parseInt(genre));
				fso.setRequired(isRequired);
				fsoList.add(fso);
			}
		}
		if (fsoList.size() > 0) {
			request.setAttribute("num", fsoList.size() - 1);
		} else {
			request.setAttribute("num", fsoList.size());
		}
		request.setAttribute("ifList", fsoList);
		return "controlSet";
	}

	/**
	 * 加载条件设置对话框所需的系统时间变量
	 */
	public String getSysData() throws Exception {
		// Collects labels of properties whose getType() is 7, main table first, using the same
		// labelling as loadConditionSet, and picks the view from isYMDW.
		String ftid = request.getParameter("formUuid");
		String isYMDW = request.getParameter("isYMDW");
		List<String> sysDataVars = Formula.getSysDataVarsList();
		request.setAttribute("sysDataVars", sysDataVars);
		List<String> dateVars = Formula.getDateVarsList();
		request.setAttribute("dateVars", dateVars);
		// 从表单中获取类型为7的字段
		List<String> mainFieldTemp = new ArrayList<String>();
		List<String> subFieldTemp = new ArrayList<String>();
		List<String> entVal = new ArrayList<String>();
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		String entity = formInfoUuidToEntity(ftid);
		FormModel model = formInfoService.getFormModelByFormTmplId(ftid, entity);
		// The model must exist for this form uuid, since getFormVariables is called on it without
		// a check.
		List<FormVariable> formVars = model.getFormVariables();
		CommonHelper comHelper = new CommonHelper();
		for (FormVariable formVar : formVars) {
			List properties = CommonHelper.getEntityProps(formVar.getId());
			List<PropertyBasicInfo> requiredPros = comHelper.filtField(properties);
			if (formVar.getType().equals("DataObject")) {
				Iterator iter = requiredPros.iterator();
				while (iter.hasNext()) {
					PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
					String optText = "[主表]" + entityProperty.getName();
					int type = entityProperty.getType();
					if (type == 7) {
						mainFieldTemp.add(optText);
					}
				}
			} else {
				Iterator iter = requiredPros.iterator();
				while (iter.hasNext()) {
					PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
					String optText;
					if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")) {
						optText = "[重复表]" + entityProperty.getName();
					} else {
						optText = "[重复节]" + entityProperty.getName();
					}
					int type = entityProperty.getType();
					if (type == 7) {
						subFieldTemp.add(optText);
					}
				}
			}
		}
		// 先写主表，再写重复表和重复节
		for (String str : mainFieldTemp) {
			entVal.add(str);
		}
		for (String str : subFieldTemp) {
			entVal.add(str);
		}
		request.setAttribute("entVal", entVal);
		// Only the exact text "1" selects getYMDW; anything else, null included, gives daySub.
		if ("1".equals(isYMDW)) {
			return "getYMDW";
		} else {
			return "daySub";
		}
	}

	/**
	 * formInfoUuid转换为对应表单的entity
	 * 
	 * @param ftid
	 * @return 表单的entity
	 */
	private String formInfoUuidToEntity(String ftid) {
		// Follows uuid to FormInfo, its mid to catalog info, then asks the catalog service for the
		// full node path under the parent; a missing FormInfo or catalog entry throws
		// NullPointerException.
		FormInfo formInfoByUuid = this.formInfoService.getFormInfoByUuid(ftid);
		String mid = formInfoByUuid.getMid();
		CatalogInfo catalogInfo = this.formInfoService.getFormCatalogInfoByFdid(mid);
		String parentId = catalogInfo.getParentUuid();
		return catalogService.getNodeFullPath(parentId, mid);
	}

	/**
	 * 加载DataSourceModel，用于加载右侧列表
	 */
	private void initFormDataSource(FormModel model) {
		// Builds the session map "DataSourceModel": "RootTreeNode" holds the form's catalog info,
		// the form id holds its variables, and each variable id holds the properties of its
		// entity.
		String fdid = model.getId();
		@SuppressWarnings("rawtypes") Map<String, List> map = new HashMap<String, List>();
		CatalogInfo formCata = formInfoService.getFormCatalogInfoByFdid(fdid);
		List rootList = new ArrayList();
		rootList.add(formCata);
		map.put("RootTreeNode", rootList);
		List<FormVariable> formVars = model.getFormVariables();
		if (formVars != null && formVars.size() > 0) {
			map.put(fdid, formVars);
			List<String> entityList = new ArrayList<String>();
			for (FormVariable formVar : formVars) {
				entityList.add(formVar.getEntity());
			}
			// The entities become an SQL IN list, e.g. entities e1 and e2 give ('e1','e2').
			StringBuffer condition = new StringBuffer();
			if (entityList != null && entityList.size() > 0) {
				condition.append("(");
				for (int i = 0; i < entityList.size(); i++) {
					String entity = entityList.get(i);
					condition.append("'");
					condition.append(entity);
					condition.append("'");
					if (i < entityList.size() - 1) {
						condition.append(",");
					}
				}
				condition.append(")");
			}
			List<EntityProperty> proList = formInfoService.getEntityPropertys(condition);
			List<EntityInfo> entityInfoList = formInfoService.getEntityInfos(condition);
			Map<String, List<EntityProperty>> propertyMap = new HashMap<String, List<EntityProperty>>();
			if (entityInfoList != null && entityInfoList.size() > 0) {
				// Properties are grouped by matching entity uuid; an entity with no matching
				// property gets no group.
				for (EntityInfo entity : entityInfoList) {
					List<EntityProperty> list = new ArrayList<EntityProperty>();
					String entityPath = entity.getEntity();
					String uuid = entity.getUuid();
					if (proList != null && proList.size() > 0) {
						boolean isMachProperty = false;
						for (EntityProperty property : proList) {
							String entityUuid = uuid;
							if (entityUuid.equals(property.getEntityUuid())) {
								property.getMid();
								list.add(property);
								isMachProperty = true;
							}
						}
						if (isMachProperty) {
							propertyMap.put(entityPath, list);
						}
					}
				}
				// 上面取出了符合entity的EntityPropertyy，下面开始组织相关视图
				for (FormVariable formVar : formVars) {
					String entityPath = formVar.getEntity();
					String mid = formVar.getId();
					List<EntityProperty> propertyList = propertyMap.get(entityPath);
					// A variable whose entity has no properties gets no entry of its own in the
					// map.
					if (propertyList != null && propertyList.size() > 0) {
						// 构建视图map
						map.put(mid, propertyList);
					}
				}
			}
		}
		// Replaces any earlier DataSourceModel in the session, even when only the root entry was
		// set.
		request.getSession().setAttribute("DataSourceModel", map);
	}

	public FormSecurityService getFormSecurityService() {
		return formSecurityService;
	}

	public void setFormSecurityService(FormSecurityService formSecurityService) {
		this.formSecurityService = formSecurityService;
	}

	public String getFormUuid() {
		return formUuid;
	}

	/**
	 * saveSecurityList and loadConditionSet read formUuid from this field rather than the request,
	 * so it must be set before they run.
	 */
	public void setFormUuid(String formUuid) {
		this.formUuid = formUuid;
	}

	public String getScopeUuid() {
		return scopeUuid;
	}

	public void setScopeUuid(String scopeUuid) {
		this.scopeUuid = scopeUuid;
	}

	public String getModulePath() {
		return modulePath;
	}

	public void setModulePath(String modulePath) {
		this.modulePath = modulePath;
	}

	public String getScopeName() {
		return scopeName;
	}

	public void setScopeName(String scopeName) {
		this.scopeName = scopeName;
	}

	public String getPageXml() {
		return pageXml;
	}

	public void setPageXml(String pageXml) {
		this.pageXml = pageXml;
	}

}
