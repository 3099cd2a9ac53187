/*
 * Feeds the form-designer pages that build trigger conditions, messages and date formulas. Each
 * public action loads a form model from CommonHelper, the session or the template tables, walks
 * its form variables and their entity properties, and puts display labels and hand-built JSON-like
 * strings into request attributes before returning a view name. Variables of type "DataObject" are
 * labelled "[主表]"; other variables are labelled "[重复表]" when the id ends in "AllListVar" but not
 * "RAllListVar", and "[重复节]" otherwise. loadConditionSetData(FormModel) is the shared worker for
 * the condition, model-load and message pages, and getFormDataSource builds the property map it
 * hands to CommonHelper.getEntityProps.
 */
package com.gallarel.form.admin.custom.trigger.action;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.custom.trigger.model.Formula;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.entreflow.action.ConvertDisplayStr;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.office.chinese.util.ChineseUtill;
import com.gallarel.servlet.FormPathContent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope makes Spring create a new instance on each lookup, so one instance of this
 * action is not shared between lookups.
 */
@Controller
@Scope("prototype")
public class FormDataAction extends BaseAction {
	/**
	 * Injected by name; it resolves catalog node uuids to form uuids and loads form models,
	 * catalog info and entity metadata for getFormDataSource and the model-loading actions.
	 */
	@Resource
	FormInfoService formInfoService;
	
	/**
	 * Builds a JSON-like array of {'name': label, 'formId': variableId.mid} for every field and
	 * stores it as "list". For example, variable "mainVar" with property mid "title" and name "标题"
	 * yields {'name':'[主表]标题','formId':'mainVar.title'},. Every element, including the last, ends
	 * in a comma.
	 */
	public String queryFormlist() throws Exception{
		FormModel model=CommonHelper.getFormModel();
		FormStore formStore=(FormStore)MFormContext.getService("matrixFormStore");
		List<String> entval=new ArrayList<String>();
		List<String> colval=new ArrayList<String>();
		CommonHelper comHelper=new CommonHelper();		
		List<FormVariable> formVars=model.getFormVariables();
		List properties=null;			
		StringBuilder str=new StringBuilder();
		str.append("[");
		for(FormVariable formVar:formVars){
			properties=CommonHelper.getEntityProps(formVar.getId());
			// The filtered list is used only by the DataObject branch; the other branch iterates
			// the raw properties, so repeat-table and repeat-section fields are not filtered here.
			List<PropertyBasicInfo> requiredPros=comHelper.filtField(properties);
			if(formVar.getType().equals("DataObject")){
				Iterator iter=requiredPros.iterator();
				while(iter.hasNext()){			
					PropertyBasicInfo basicInfo=(PropertyBasicInfo)iter.next();			
					entval.add("[主表]" + basicInfo.getName());
					colval.add("[主表]" + basicInfo.getMid());				
					str.append("{'name':'[主表]" + basicInfo.getName());
					str.append("',");								
					str.append("'formId':'" + formVar.getId() + "." + basicInfo.getMid());
					str.append("'},");														
				}			
			}else{
				Iterator iter=properties.iterator();
				while(iter.hasNext()){		
					PropertyBasicInfo basicInfo=(PropertyBasicInfo)iter.next();
					// Both suffixes are tested because "RAllListVar" also ends in "AllListVar":
					// "itemAllListVar" gets "[重复表]", while "itemRAllListVar" falls through to
					// "[重复节]".
					if(formVar.getId().endsWith("AllListVar")&&!formVar.getId().endsWith("RAllListVar")){
						entval.add("[重复表]" + basicInfo.getName());
						colval.add("[重复表]" + basicInfo.getMid());
						str.append("{'name':'[重复表]" + basicInfo.getName());	
					} else{
					entval.add("[重复节]" + basicInfo.getName());
					colval.add("[重复节]" + basicInfo.getMid());
					str.append("{'name':'[重复节]" + basicInfo.getName());	
					}			
					
					str.append("',");								
					str.append("'formId':'" + formVar.getId() + "." + basicInfo.getMid());
					str.append("'},");														
				}
		}
	}
		str.append("]");
		request.setAttribute("list",str);
		return "Success";

	}
	//得到表单字段
	public String modelLoadData() throws UnsupportedEncodingException {
		String catalogUuid = request.getParameter("formUuid");
		// With no node uuid the page still renders, but only an empty firstCondition is set and
		// none of the field attributes are loaded.
		if (catalogUuid == null || catalogUuid.trim().length() == 0) {
			request.setAttribute("firstCondition", "");
			return "conditionTemp";
		}
		String formUuid = formInfoService.getFormInfoUuidByNodeUuid(catalogUuid);
		String entity = FormPathContent.getInstance().getEntityFromPath(formUuid);
		FormModel model = formInfoService.getFormModelByFormTmplId(formUuid, entity);
		// Fills entVal, orgVars, typeJsonStr, optionJsonStr and dateVars for the loaded model; the
		// returned data-source map is not kept here.
		loadConditionSetData(model);
		/* 回显最近一个条件 */
		String firstCondition = "";
		// The last condition is decoded and reformatted for display; unlike condition(), this
		// action does not turn the literal "undefined" into an empty string.
		firstCondition = ChineseUtill.toChinese(request.getParameter("firstCondition"));
		firstCondition = ConvertDisplayStr.displayStr(firstCondition);
		request.setAttribute("firstCondition", firstCondition);
		return "conditionTemp";
	}

	/**
	 * Returns a map keyed three ways: "RootTreeNode" maps to a one-element list holding the form's
	 * catalog info, the form id maps to its variable list, and each variable id maps to the
	 * EntityProperty list of that variable's entity. CommonHelper.getEntityProps(id, map) receives
	 * this map in loadConditionSetData and getYMDW.
	 */
	private Map getFormDataSource(FormModel model) {
		String fdid = model.getId();
		Map<String,List> map = new HashMap<String, List>();
		CatalogInfo formCata = formInfoService.getFormCatalogInfoByFdid(fdid);
		List rootList =  new ArrayList();
		rootList.add(formCata);
		map.put("RootTreeNode", rootList);
		List<FormVariable> formVars = model.getFormVariables();
		// With no variables, the map holds only the root entry, and no entity queries are issued.
		if(formVars!=null&&formVars.size()>0){
			map.put(fdid, formVars);
		}else{
			//如果表单变量为空  则直接返回只含根信息的表
			return map;
		}
		List<String> entityList = new ArrayList<String>();
		for(FormVariable formVar: formVars){
			entityList.add(formVar.getEntity());
		}
		// Builds a quoted IN-list body for the entity lookups. For example, entities a.Main and
		// a.Sub give ('a.Main','a.Sub'). Each name passes through escapeSql first.
		StringBuffer condition = new StringBuffer();
		if(entityList != null && entityList.size() > 0){
			condition.append("(");
			for (int i = 0; i < entityList.size(); i++) {
				String entity = entityList.get(i);
				condition.append("'");
				condition.append(escapeSql(entity));
				condition.append("'");
				if(i < entityList.size() - 1){
					condition.append(",");
				}
			}
			condition.append(")");
		}
		// Both lookups take the same condition, so properties and entity infos cover the same set
		// of entities.
		List<EntityProperty> proList = formInfoService.getEntityPropertys(condition);
		List<EntityInfo> entityInfoList = formInfoService.getEntityInfos(condition);
		Map<String, List<EntityProperty>> propertyMap = new HashMap<String, List<EntityProperty>>();
		//处理数据源中的节点信息
		if (entityInfoList != null && entityInfoList.size() > 0) {
			for (EntityInfo entity : entityInfoList) {
				List<EntityProperty> list = new ArrayList<EntityProperty>();
				String entityPath = entity.getEntity();
				String uuid = entity.getUuid();
				if (proList != null && proList.size() > 0) {
					boolean isMachProperty = false;
					for (EntityProperty property : proList) {
						// A property belongs to an entity when its entity uuid equals the entity's
						// uuid. An entity with no matching property gets no propertyMap entry, so
						// its variables get no key in the returned map.
						if (uuid.equals(property.getEntityUuid())) {
							String pid = property.getMid();
							list.add(property);
							isMachProperty = true;
						}
					}
					if (isMachProperty) {
						propertyMap.put(entityPath, list);
					}
				}
			}
			// Variables that share an entity path receive the same list instance; a variable whose
			// entity has no properties is left out of the map.
			for (FormVariable formVar : formVars) {
				String entityPath = formVar.getEntity();
				String mid = formVar.getId();
				List<EntityProperty> propertyList = propertyMap.get(entityPath);
				if (propertyList != null && propertyList.size() > 0) {
					map.put(mid, propertyList);
				}
			}
		} else {
			return map;
		}
		return map;
	}

	/**
	 * Builds an object string mapping each labelled property mid to its UI type for the
	 * date-subtraction page ("daySub"). It also collects the names and mids of properties whose
	 * editor type is "Date". The flag attribute becomes 1 as soon as one such field exists, and
	 * stays 0 otherwise.
	 */
	public String loadData() throws Exception {
		String value = ChineseUtill.toChinese(request.getParameter("value"));
		int flag = 0;//判断是否含有日期控件
		FormModel model=CommonHelper.getFormModel();
		FormStore formStore=(FormStore)MFormContext.getService("matrixFormStore");
		List<String> entval=new ArrayList<String>();//日期控件的中文名
		List<String> colval=new ArrayList<String>();//日期控件的英文name
		FormContentHelper helper = new FormContentHelper();
		List<FormVariable> formVars=model.getFormVariables();		
		List properties=null;			
		StringBuilder str=new StringBuilder();
		str.append("{");
		// Properties are not passed through filtField here, so every property of every variable is
		// included.
		for(FormVariable formVar:formVars){
			properties=CommonHelper.getEntityProps(formVar.getId());
			if(formVar.getType().equals("DataObject")){
				Iterator iter=properties.iterator();
				while(iter.hasNext()){			
					PropertyBasicInfo basicInfo=(PropertyBasicInfo)iter.next();
					// Keys use the mid, not the display name. For example, a mid "startDate" on
					// the main table gives '[主表]startDate':'<uiType>',.
					str.append("'[主表]" + basicInfo.getMid() + "':'" + basicInfo.getUiType());
					str.append("',");
					
					if(basicInfo.getEditorType().equals("Date")){							
						flag=1;
						entval.add("[主表]" + basicInfo.getName());
						colval.add("[主表]" + basicInfo.getMid());
					}														
				}			
			}else{
				Iterator iter=properties.iterator();
				while(iter.hasNext()){				
					PropertyBasicInfo basicInfo=(PropertyBasicInfo)iter.next();
					if(formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
					str.append("'[重复表]" + basicInfo.getMid() + "':'" + basicInfo.getUiType());
					} else
							str.append("'[重复节]" + basicInfo.getMid() + "':'" + basicInfo.getUiType());
					str.append("',");
					
					// Date fields of repeat variables get the same 重复表/重复节 split as their keys
					// above, so entval and colval stay index-aligned.
					if(basicInfo.getEditorType().equals("Date")){
						
						flag=1;
						if(formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){							
							entval.add("[重复表]" + basicInfo.getName());
							colval.add("[重复表]" + basicInfo.getMid());
							
					} else{
							entval.add("[重复节]" + basicInfo.getName());
							colval.add("[重复节]" + basicInfo.getMid());
					}
								
					}																		
				}
		}
	}
		str.append("}");
		request.setAttribute("data",str);
		request.setAttribute("entval", entval);
		request.setAttribute("colval", colval);
		request.setAttribute("flag", flag);
		return "daySub";
		   
	}
	
	/**
	 * Loads the field data of the current form (table a) and of the associated form (table b)
	 * named by the associatedFormId parameter, then echoes the last condition.
	 */
	public String conditionAssociated() throws UnsupportedEncodingException{
		String associatedFormId = ChineseUtill.toChinese(request.getParameter("associatedFormId"));

		this.loadConditionAssociated(associatedFormId);
		String firstCondition = ChineseUtill.toChinese(request.getParameter("firstCondition"));
		/* 回显最近一个条件 */
		if(firstCondition.equals("undefined")){
			firstCondition ="";
		}
		firstCondition = ConvertDisplayStr.displayStr(firstCondition);
		request.setAttribute("firstCondition", firstCondition);
		
		return "conditionAssociated";
	}
	
	
	/**
	 * Fills the request with two parallel sets of attributes. For table a these are entVal,
	 * typeJsonStr, optionJsonStr and forName_a. For table b they are entValB, typeJsonStrTwo,
	 * optionJsonStrTwo and formName_b. Labels carry an "a" or "b" inside the bracket so fields of
	 * both forms can sit in one list.
	 */
	public void loadConditionAssociated(String associatedFormId){
		FormModel model = null;
		try {
			// The model comes from CommonHelper first and from the session's FORM_MODEL when that
			// gives null. An exception is printed and swallowed, leaving model null.
			model = CommonHelper.getFormModel();
			if(model == null){
				model = (FormModel) request.getSession().getAttribute(ActionConstants.FORM_MODEL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		/* 表a字段 */
		List<String> mainFieldsTemp = new ArrayList<String>();
		List<String> subFieldsTemp =  new ArrayList<String>();
		
		FormStore formStore=(FormStore)MFormContext.getService("matrixFormStore");
		List<String> entVal = new ArrayList<String>();
		List<FormVariable> formVars = model.getFormVariables();
		CommonHelper comHelper=new CommonHelper();
		StringBuffer strBuffer=new StringBuffer();
		StringBuffer strBuffertwo=new StringBuffer();
		strBuffer.append("{");
		strBuffertwo.append("{");
		//单独的为表a命名
		String formName_a = model.getName();
		for (FormVariable formVar: formVars){
			List properties = CommonHelper.getEntityProps(formVar.getId());
			List<PropertyBasicInfo> requiredPros=comHelper.filtField(properties);
			if(formVar.getType().equals("DataObject")){
				Iterator iter=requiredPros.iterator();
				while(iter.hasNext()){	
					PropertyBasicInfo entityProperty = (PropertyBasicInfo)iter.next();
					String k = formVar.getId()+"."+entityProperty.getMid();
					String optText = "[a"+"主表]" + entityProperty.getName();
					// The business-key property, whose name is "mBizId", is shown under a readable
					// label instead of its raw name.
					if("mBizId".equals(entityProperty.getName())){
						optText = "[a"+"主表]"+"业务主键";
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
					// Each property costs two queries. The first finds the entity uuid by entity
					// name, and the second finds M_OPTIONS by property mid and that uuid. A
					// missing row gives a null option, which StringBuffer appends as the text
					// "null".
					String uuid = (String)dataService.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='"+escapeSql(entityId)+"'", null, null);
					String option = (String)dataService.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='"+escapeSql(entityProperty.getMid())+"' and M_ENTITY_UUID='"+escapeSql(uuid)+"'", null, null);
					
					strBuffertwo.append(option);
					strBuffertwo.append("',");
				}
			}else{
				Iterator iter=requiredPros.iterator();
				while(iter.hasNext()){		
					PropertyBasicInfo entityProperty = (PropertyBasicInfo)iter.next();
					String k = formVar.getId()+"."+entityProperty.getMid();
					String optText=null;
					if(formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
						 optText = "[a重复表]" + entityProperty.getName();
					} else{
						 optText = "[a重复节]" + entityProperty.getName();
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
					String uuid = (String)dataService.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='"+escapeSql(entityId)+"'", null, null);
					String option = (String)dataService.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='"+escapeSql(entityProperty.getMid())+"' and M_ENTITY_UUID='"+escapeSql(uuid)+"'", null, null);
					strBuffertwo.append(option);
					strBuffertwo.append("',");
				}
			}
		}
		// Strips the trailing comma left by the last entry before closing the object. With no
		// fields the buffer is just "{", the check sees '{', and the result is "{}". One field
		// gives {'[a主表]标题':'<uiType>'}.
		if (strBuffer.charAt(strBuffer.length() - 1) == ',') {
			strBuffer.deleteCharAt(strBuffer.length()-1);
		}
		strBuffer.append("}");
		if (strBuffertwo.charAt(strBuffertwo.length() - 1) == ',') {
			strBuffertwo.deleteCharAt(strBuffertwo.length()-1);
		}
		strBuffertwo.append("}");
		// In entVal, all main-table labels come before all repeat labels, whatever the order of
		// the variables.
		for (String field : mainFieldsTemp) {
			entVal.add(field);
		}
		for (String field : subFieldsTemp) {
			entVal.add(field);
		}
		List<String> orgVars = Formula.getOrgVarsList();//机构变量列表
		List<String> dateVars = Formula.getDateVarsList();//日期变量列表
		request.setAttribute("entVal", entVal);//字段显示列表
		request.setAttribute("orgVars",orgVars);//机构变量名
		request.setAttribute("typeJsonStr", strBuffer.toString());//表a字段类型
		request.setAttribute("optionJsonStr", strBuffertwo.toString());//表a字段选项
		request.setAttribute("dateVars",dateVars);//日期变量名
		request.setAttribute("forName_a", formName_a);//表a名
		
		/*
		 * 对关联表b的源数据进行处理并上传到页面
		 */
		FormContentHelper helper = new FormContentHelper();
		FormModel model_b = null;
		String formName_b = "";
		DataService dataService2 = (DataService) MFormContext.getService("DataService");
		// 单引号转义，防止请求参数拼入SQL
		String safeFormId = associatedFormId == null ? null : associatedFormId.replace("'", "''");
		// Picks the m_ftid of the row whose creation date equals the latest creation date among
		// rows with that m_id and m_state = 1. The outer query does not itself check m_state.
		String sql = "select m_ftid from mf_tmpl_form where m_id='"+safeFormId+"' and  m_created_date = (select max(m_created_date) from mf_tmpl_form" +
				" where m_id='"+safeFormId+"' and m_state = 1)";//根据关联表单的ID得到其最新版本的存储ID
		String fTid = (String) dataService2.querySqlValue(sql, null, null);
		if(fTid!=null&&!fTid.isEmpty()){
			try {
				// The stored document for that ftid is parsed into a FormModel. A parse failure is
				// printed and leaves model_b null.
				model_b = helper.parseDocument(formStore.getFormModelByFTID(fTid),true);
			} catch (Exception e) {e.printStackTrace();}
		}
		List<String> entValB = new ArrayList<String>();
		List<String> mainFieldsTempTwo = new ArrayList<String>();
		List<String> subFieldsTempTwo =  new ArrayList<String>();
		
		DataService ds = (DataService) SpringAdapter.getBean("DataService");
		// The b-side attributes are set only when the associated model loaded, so the page sees no
		// entValB, typeJsonStrTwo, optionJsonStrTwo or formName_b otherwise.
		if(model_b != null){
			formName_b = model_b.getName();
			StringBuffer strBufferthree = new StringBuffer();
			StringBuffer strBufferfour = new StringBuffer();
			strBufferthree.append("{");
			strBufferfour.append("{");
			
			List<FormVariable> formVarsTwo = model_b.getFormVariables();
			for (FormVariable formVar: formVarsTwo){
				// Table b's properties come from the form store by entity name, not from
				// CommonHelper, because CommonHelper resolves against the current form.
				List<PropertyBasicInfo> properties=formStore.getEntityPropsByName(formVar.getEntity());
				List<PropertyBasicInfo> requiredPros=comHelper.filtField(properties);
				Iterator iter=requiredPros.iterator();
				while(iter.hasNext()){	
					String optText = null;
					
					PropertyBasicInfo entityProperty = (PropertyBasicInfo)iter.next();
					String k = formVar.getId()+"."+entityProperty.getMid();
					
					// The DataObject test sits inside the property loop here, but the result
					// matches table a: main-table entries go to mainFieldsTempTwo, and the rest go
					// to subFieldsTempTwo with the repeat-table or repeat-section prefix.
					if(formVar.getType().equals("DataObject")){
						optText = "[b"+"主表]" + entityProperty.getName();
						if("mBizId".equals(entityProperty.getName())){
							optText = "[b"+"主表]业务主键";
						}
						String type = entityProperty.getUiType().toString();
						String entityId = formVar.getEntity();
						
						mainFieldsTempTwo.add(optText);
						strBufferthree.append("'");
						strBufferthree.append(optText);
						strBufferthree.append("':'");
						strBufferthree.append(type);
						strBufferthree.append("',");
						
						strBufferfour.append("'");
						strBufferfour.append(optText);
						strBufferfour.append("':'");
						String uuid = (String)ds.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='"+escapeSql(entityId)+"'", null, null);
						String option = (String)ds.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='"+escapeSql(entityProperty.getMid())+"' and M_ENTITY_UUID='"+escapeSql(uuid)+"'", null, null);
						strBufferfour.append(option);
						strBufferfour.append("',");
					}else{
						if(formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
							optText = "[b重复表]" + entityProperty.getName();
						} else{
							optText = "[b重复节]" + entityProperty.getName();
						}
						String type = entityProperty.getUiType().toString();
						String entityId = formVar.getEntity();
						
						subFieldsTempTwo.add(optText);
						strBufferthree.append("'");
						strBufferthree.append(optText);
						strBufferthree.append("':'");
						strBufferthree.append(type);
						strBufferthree.append("',");
						
						strBufferfour.append("'");
						strBufferfour.append(optText);
						strBufferfour.append("':'");
						String uuid = (String)ds.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='"+escapeSql(entityId)+"'", null, null);
						String option = (String)ds.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='"+escapeSql(entityProperty.getMid())+"' and M_ENTITY_UUID='"+escapeSql(uuid)+"'", null, null);
						strBufferfour.append(option);
						strBufferfour.append("',");
					}
				}
			}

			// Same comma trimming as for table a; an associated form with no fields yields "{}".
			if (strBufferthree.charAt(strBufferthree.length() - 1) == ',') {
				strBufferthree.deleteCharAt(strBufferthree.length()-1);
			}
			strBufferthree.append("}");
			if (strBufferfour.charAt(strBufferfour.length() - 1) == ',') {
				strBufferfour.deleteCharAt(strBufferfour.length()-1);
			}
			strBufferfour.append("}");
			for (String str: mainFieldsTempTwo) {
				entValB.add(str);
			}
			for (String str: subFieldsTempTwo) {
				entValB.add(str);
			}
			request.setAttribute("entValB", entValB);//表b字段显示列表
			request.setAttribute("typeJsonStrTwo", strBufferthree);//表b字段类型
			request.setAttribute("optionJsonStrTwo", strBufferfour);//表b字段选项
			request.setAttribute("formName_b", formName_b);//表b名
		}
	}
	/**
	 * 条件设置
	 * @throws UnsupportedEncodingException 
	 */
	public String condition() throws UnsupportedEncodingException {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String flag =  request.getParameter("flag");
		String mid = (String) request.getSession().getAttribute("COMPOSITE_TEMPLATE_FORM_MID");
		if(mid!=null&&flag!=null){
			// The subquery picks the highest m_version for the id, and the outer query returns the
			// uuid of that version.
			String sql = "select m_uuid from mf_tmpl_form where m_id = '"+escapeSql(mid)+"' and m_version =" +
						"(select max(m_version) from mf_tmpl_form where  m_id = '"+escapeSql(mid)+"' ) ";
			String mUuid = (String)dataService.querySqlValue(sql, null, null);
			//得到实体名字
			String entity = FormPathContent.getInstance().getEntityFromPath(mUuid);
			//通过唯一标识和实体名得到formModel
			FormModel model = formInfoService.getFormModelByFormTmplId(mUuid, entity);
			Map formDataSource = loadConditionSetData(model);
			
			// The session is seeded only when it has no FORM_MODEL yet, so an existing model and
			// data source are never replaced here.
			FormModel model2 = (FormModel)request.getSession().getAttribute(ActionConstants.FORM_MODEL);
			if(model2==null){
				request.getSession().setAttribute(ActionConstants.FORM_MODEL, model);
				request.getSession().setAttribute("DataSourceModel", formDataSource);
			}
			
		}
		// This path passes the model on even if both sources gave null; the loader then publishes
		// empty lists and "{}" strings.
		if(flag == null){
			FormModel model = null;
			try {
				model = CommonHelper.getFormModel();
				if(model == null){
					model = (FormModel) request.getSession().getAttribute(ActionConstants.FORM_MODEL);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadConditionSetData(model);
		}
		String firstCondition = ChineseUtill.toChinese(request.getParameter("firstCondition"));
		/* 回显最近一个条件 */
		if(firstCondition.equals("undefined")){
			firstCondition ="";
		}
		firstCondition = ConvertDisplayStr.displayStr(firstCondition);
		request.setAttribute("firstCondition", firstCondition);
		// The raw flag value is echoed back so the page can tell which path was taken.
		request.setAttribute("flag", flag);
		return "condition";
	}
	
	/**
	 * 消息设置
	 * @throws UnsupportedEncodingException 
	 */
	public String loadMsgContent() throws UnsupportedEncodingException{
		// Uses the no-argument loader, which also falls back to FORM_MODEL_COPY.
		loadConditionSetData();
		String msgContent = ChineseUtill.toChinese(request.getParameter("msgContent"));
		request.setAttribute("msgContent", msgContent);
		return "msgContent";
	}
	
	/**
	 * Tries three sources in order, stopping at the first non-null model: CommonHelper, the
	 * session's FORM_MODEL, then FORM_MODEL_COPY. An exception is printed and stops the chain, and
	 * whatever model was found so far is passed on.
	 */
	private void loadConditionSetData(){
		FormModel model = null;
		try {
			model = CommonHelper.getFormModel();
			if(model == null){
				model = (FormModel) request.getSession().getAttribute(ActionConstants.FORM_MODEL);
			}
			if(model == null){
				model = (FormModel) request.getSession().getAttribute(ActionConstants.FORM_MODEL_COPY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadConditionSetData(model);
	}

	/**
	 * Shared loader for the condition pages. It publishes entVal, orgVars, typeJsonStr,
	 * optionJsonStr and dateVars, and returns the data-source map, or null when the model is null.
	 * A null model leaves formVars empty, so entVal is empty and both strings are "{}".
	 */
	private Map loadConditionSetData(FormModel model) {
		List<String> mainFieldsTemp = new ArrayList<String>();
		List<String> subFieldsTemp = new ArrayList<String>();
		FormStore formStore = (FormStore) MFormContext
				.getService("matrixFormStore");
		List<String> entVal = new ArrayList<String>();
		List<FormVariable> formVars = new ArrayList<FormVariable>();
		Map formDataSource = null;
		if (model != null) {
			formDataSource = getFormDataSource(model);
			formVars = model.getFormVariables();
		}
		CommonHelper comHelper = new CommonHelper();

		StringBuffer strBuffer = new StringBuffer();
		StringBuffer strBuffertwo = new StringBuffer();
		//创建者  创建日期  修改者 修改日期 放在最后
		List<String> mainSysFieldsTemp = new ArrayList<String>();
		StringBuffer strBufferthree = new StringBuffer();
		StringBuffer strBufferfour = new StringBuffer();
		strBuffer.append("{");
		strBuffertwo.append("{");
		for (FormVariable formVar : formVars) {
			// Properties are read through the data-source map built above, and are filtered with
			// filtField2 rather than filtField.
			List properties = CommonHelper.getEntityProps(formVar.getId(),formDataSource);
			List<PropertyBasicInfo> requiredPros=comHelper.filtField2(properties);
			if (formVar.getType().equals("DataObject")) {
				Iterator iter = requiredPros.iterator();
				while (iter.hasNext()) {
					PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter
							.next();
					String k = formVar.getId() + "." + entityProperty.getMid();
					String optText = "[主表]" +
							entityProperty.getName();
					if ("mBizId".equals(entityProperty.getName())) {
						optText = "[主表]业务主键";
					}
					String type = entityProperty.getUiType().toString();
					String entityId = formVar.getEntity();
					
					// These four system fields are held in separate buffers so they end up last.
					// For example, main properties title, createUser and amount plus a repeat
					// property qty give entVal [主表]title, [主表]amount, [主表]createUser, [重复节]qty. In
					// the two JSON strings, createUser comes after the qty entry.
					if(entityProperty.getMid().equals("createUser")
					||entityProperty.getMid().equals("createDate")
					||entityProperty.getMid().equals("lastModifyUser")
					||entityProperty.getMid().equals("lastModifyDate")){
						mainSysFieldsTemp.add(optText);
						strBufferthree.append("'");
						strBufferthree.append(optText);
						strBufferthree.append("':'");
						strBufferthree.append(type);
						strBufferthree.append("',");
						strBufferfour.append("'");
						strBufferfour.append(optText);
						strBufferfour.append("':'");
						DataService dataService = (DataService) SpringAdapter.getBean("DataService");
						String uuid = (String)dataService.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='"+escapeSql(entityId)+"'", null, null);
						String option = (String)dataService.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='"+escapeSql(entityProperty.getMid())+"' and M_ENTITY_UUID='"+escapeSql(uuid)+"'", null, null);
						strBufferfour.append(option);
						strBufferfour.append("',");
					}else{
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
						String uuid = (String)dataService.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='"+escapeSql(entityId)+"'", null, null);
						String option = (String)dataService.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='"+escapeSql(entityProperty.getMid())+"' and M_ENTITY_UUID='"+escapeSql(uuid)+"'", null, null);
						strBuffertwo.append(option);
						strBuffertwo.append("',");
					}
				}
			} else {
				Iterator iter = requiredPros.iterator();
				while (iter.hasNext()) {
					PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
					String k = formVar.getId() + "." + entityProperty.getMid();
					String optText;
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
					String uuid = (String)dataService.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='"+escapeSql(entityId)+"'", null, null);
					String option = (String)dataService.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='"+escapeSql(entityProperty.getMid())+"' and M_ENTITY_UUID='"+escapeSql(uuid)+"'", null, null);
					strBuffertwo.append(option);
					strBuffertwo.append("',");
				}
			}
		}
		
		// System fields join the end of the main-field list but stay ahead of the repeat fields in
		// entVal.
		for (String field : mainSysFieldsTemp) {
			mainFieldsTemp.add(field);
		}
		// The system entries are appended after all other entries, so only one trailing comma
		// remains for the trim below.
		strBuffer.append(strBufferthree);
		strBuffertwo.append(strBufferfour);
		if (strBuffer.charAt(strBuffer.length() - 1) == ',') {
			strBuffer.deleteCharAt(strBuffer.length() - 1);
		}
		strBuffer.append("}");
		if (strBuffertwo.charAt(strBuffertwo.length() - 1) == ',') {
			strBuffertwo.deleteCharAt(strBuffertwo.length() - 1);
		}
		strBuffertwo.append("}");

		for (String field : mainFieldsTemp) {
			entVal.add(field);
		}
		for (String field : subFieldsTemp) {
			entVal.add(field);
		}
		List<String> orgVars = Formula.getOrgVarsList();// 机构变量列表
		List<String> dateVars = Formula.getDateVarsList();// 日期变量列表
		request.setAttribute("entVal", entVal);// 字段显示列表
		request.setAttribute("orgVars", orgVars);// 机构变量名
		request.setAttribute("typeJsonStr", strBuffer.toString());// 字段类型
		request.setAttribute("optionJsonStr", strBuffertwo.toString()); // 字段选项
		request.setAttribute("dateVars", dateVars);// 日期变量名
		return formDataSource;
	}
	
	/**
	 * 取得表单中的日期类型字段
	 * @throws Exception
	 */
	public String getYMDW() throws Exception {
		String isYMDW = request.getParameter("isYMDW");
		String flag = request.getParameter("flag");
		List<String> sysDataVars = Formula.getSysDataVarsList();// 系统变量列表
		request.setAttribute("sysDataVars", sysDataVars);
		List<String> dateVars = Formula.getDateVarsList();// 日期变量列表
		request.setAttribute("dateVars", dateVars);

		List<String> mainFieldTemp = new ArrayList<String>();
		List<String> subFieldTemp = new ArrayList<String>();
		List<String> entVal = new ArrayList<String>();
		DataService dataService = (DataService) SpringAdapter.getBean("DataService");
		FormModel model =null;   //根据mid从session中读取流程建模FormModel，通过此模型进行流程控件的处理
		List<FormVariable> formVars = new ArrayList<FormVariable>();
		Map formDataSource = null;
		// When flag is "true" but the session has no template mid, formVars stays empty and entVal
		// is published empty.
		if(flag!=null&&flag.equals("true")){
			String mid = (String) request.getSession().getAttribute("COMPOSITE_TEMPLATE_FORM_MID");
			if(mid != null){
				String sql = "select m_uuid from mf_tmpl_form where m_id = '"+escapeSql(mid)+"' and m_version =" +
							"(select max(m_version) from mf_tmpl_form where  m_id = '"+escapeSql(mid)+"' ) ";
				String mUuid = (String)dataService.querySqlValue(sql, null, null);
				//得到实体名字
				String entity = FormPathContent.getInstance().getEntityFromPath(mUuid);
				//通过唯一标识和实体名得到formModel
				model = formInfoService.getFormModelByFormTmplId(mUuid, entity);
				formVars = new ArrayList<FormVariable>();
				if (model != null) {
					formDataSource = getFormDataSource(model);
					formVars = model.getFormVariables();
				}
			}
		}else{
			model = CommonHelper.getFormModel();
			formVars = model.getFormVariables();
		}	
		
		CommonHelper comHelper = new CommonHelper();

		List properties = null;
		for (FormVariable formVar : formVars) {
			if(flag!=null&&flag.equals("true")){
				properties = CommonHelper.getEntityProps(formVar.getId(),formDataSource);
			}else{
				properties = CommonHelper.getEntityProps(formVar.getId());
			}
			//取得所有display的字段
			List<PropertyBasicInfo> requiredPros=comHelper.filtField(properties);
			if (formVar.getType().equals("DataObject")) {
				Iterator iter = requiredPros.iterator();
				while (iter.hasNext()) {
					PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter
							.next();
					String optText = "[主表]" +
							entityProperty.getName();
					int type = entityProperty.getType();
					// Only the numeric type code decides inclusion; UI and editor types are not
					// consulted here.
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
		// Main-table labels are listed before repeat labels.
		for (String str : mainFieldTemp) {
			entVal.add(str);
		}
		for (String str : subFieldTemp) {
			entVal.add(str);
		}
		request.setAttribute("entVal", entVal);
		// An isYMDW value of "1" selects the "getYMDW" view; any other value, including absent,
		// selects "daySub".
		if ("1".equals(isYMDW)) {
			return "getYMDW";
		}
		return "daySub";
	}

	/**
	 * Doubles each single quote so the value can sit inside a single-quoted SQL literal; for
	 * example, it's becomes it''s. A null input returns null, and concatenation then writes
	 * "null".
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
