/*
 * Prepares the request data behind a condition and formula editor page. The entrance parameter
 * picks where a form model comes from: the session, or the newest template version for the
 * session's composite form id or for a given form id. The model's variables and entity properties
 * become field labels plus two brace-wrapped maps, one from label to type and one from label to
 * stored options. The loaders share one pattern: fill two StringBuffers, drop the last comma,
 * close the brace, then set entVal, typeJsonStr, optionJsonStr, orgVars and dateVars.
 * getFormDataSource builds a lookup map that process entrances store in the session as
 * DataSourceModel and that form entrances read back.
 */
package com.gallarel.form.admin.custom.condition.action;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.extention.DBHelper;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.custom.formula.model.IfModel;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.custom.queryset.model.QueryModel;
import com.gallarel.form.admin.custom.trigger.action.DataCopySetAction;
import com.gallarel.form.admin.custom.trigger.model.Formula;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.entreflow.action.ConvertDisplayStr;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormProperties;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.office.chinese.util.ChineseUtill;
import com.gallarel.servlet.FormPathContent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope makes Spring create a new instance each time this bean is retrieved. This
 * matters because every method reads and writes the request field inherited from BaseAction.
 */
@Controller
@Scope("prototype")
public class ConditionAction extends BaseAction{
	
	@Resource
	FormInfoService formInfoService;


	/**
	 * 设计一个页面，去编辑“触发的条件”设置的公式
	 */
	public String loadConditionSet() throws Exception{

		// Dispatches on the entrance parameter, and each branch fills request attributes for the
		// condition page. A null or blank entrance runs no branch, so only the closing
		// firstCondition step happens and the method returns "condition". The one other view is
		// "advancedSetPage", returned by AdvancedFormula when its stored formula converts to
		// non-blank text.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String entrance = request.getParameter("entrance"); //RepeatTableClassify,IfFormula 分单行数据 和多行数据计算两种情况
		// 如果是公式设置的直接入口进来的,需要将几个组件等的数据取出来
		if(entrance != null && entrance.trim().length() > 0 ){
			// The subquery picks the row with the highest m_version for the composite id, so the
			// newest template uuid is used. escapeSql doubles any single quote in the id so it
			// stays inside the string literal. loadConditionSetData is called with "process" so
			// its data source is built from this model rather than read from the session.
			if("ProcessConnection".equals(entrance)){
				String mid = (String)request.getSession().getAttribute("COMPOSITE_TEMPLATE_FORM_MID");
				if(mid != null && mid.trim().length() > 0){
					String mUuid = (String) dataService.querySqlValue("select m_uuid from mf_tmpl_form where m_id = '"
							+ escapeSql(mid) + "' and m_version =(select max(m_version) from mf_tmpl_form where m_id = '"
							+ escapeSql(mid) + "' ) ", null, null);
					String entity = FormPathContent.getInstance().getEntityFromPath(mUuid);
					FormModel model = formInfoService.getFormModelByFormTmplId(mUuid, entity);
					Map formDataSource = loadConditionSetData(model,"process");
					FormModel model2 = (FormModel) request.getSession().getAttribute(ActionConstants.FORM_MODEL);
					// Both attributes are written only when the session holds no form model yet.
					// This keeps a model that is already there, and gives later "form" entrances a
					// DataSourceModel to read that matches the model just stored.
					if(model2 == null){
						request.getSession().setAttribute(ActionConstants.FORM_MODEL, model);
						request.getSession().setAttribute("DataSourceModel", formDataSource);
					}
				}
			}else if("FormProcessTitle".equals(entrance)){//processTitile 按照“ProcessConnection”方式获取主表信息
				String mid = (String)request.getSession().getAttribute("COMPOSITE_TEMPLATE_FORM_MID");
				if(mid != null && mid.trim().length() > 0){
					String mUuid = (String) dataService.querySqlValue("select m_uuid from mf_tmpl_form where m_id = '"
							+ escapeSql(mid) + "' and m_version =(select max(m_version) from mf_tmpl_form where m_id = '"
							+ escapeSql(mid) + "' ) ", null, null);
					String entity = FormPathContent.getInstance().getEntityFromPath(mUuid);
					FormModel model = formInfoService.getFormModelByFormTmplId(mUuid, entity);
					Map formDataSource = loadConditionSetData(model,"process");
					FormModel model2 = (FormModel) request.getSession().getAttribute(ActionConstants.FORM_MODEL);
					if(model2 == null){
						request.getSession().setAttribute(ActionConstants.FORM_MODEL, model);
						request.getSession().setAttribute("DataSourceModel", formDataSource);
					}
				}
			}else if("TaskAssign".equals(entrance) || "TaskRemind".equals(entrance)){//按照“ProcessConnection”方式获取主表信息
				String mid = (String)request.getSession().getAttribute("COMPOSITE_TEMPLATE_FORM_MID");
				if(mid != null && mid.trim().length() > 0){
					String mUuid = (String) dataService.querySqlValue("select m_uuid from mf_tmpl_form where m_id = '"
							+ escapeSql(mid) + "' and m_version =(select max(m_version) from mf_tmpl_form where m_id = '"
							+ escapeSql(mid) + "' ) ", null, null);
					String entity = FormPathContent.getInstance().getEntityFromPath(mUuid);
					FormModel model = formInfoService.getFormModelByFormTmplId(mUuid, entity);
					Map formDataSource = loadConditionSetData(model,"process");
					FormModel model2 = (FormModel) request.getSession().getAttribute(ActionConstants.FORM_MODEL);
					if(model2 == null){
						request.getSession().setAttribute(ActionConstants.FORM_MODEL, model);
						request.getSession().setAttribute("DataSourceModel", formDataSource);
					}
				}
			}else if("FormJointValidation".equals(entrance) || "FirstSatisfaction".equals(entrance) || "MessageTemplate".equals(entrance)){
				FormModel model = null;
				try {
					model = (FormModel) SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadConditionSetData(model,"form");
			}else if("OperationSet".equals(entrance)){
				String mid = (String)request.getSession().getAttribute("COMPOSITE_TEMPLATE_FORM_MID");
				if(mid != null && mid.trim().length() > 0){
					String mUuid = (String) dataService.querySqlValue("select m_uuid from mf_tmpl_form where m_id = '"
							+ escapeSql(mid) + "' and m_version =(select max(m_version) from mf_tmpl_form where m_id = '"
							+ escapeSql(mid) + "' ) ", null, null);
					String entity = FormPathContent.getInstance().getEntityFromPath(mUuid);
					FormModel model = formInfoService.getFormModelByFormTmplId(mUuid, entity);
					loadConditionSetData(model,"process");
				}else{
					FormModel model = null;
					try {
						model = (FormModel) SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
					} catch (Exception e) {
						e.printStackTrace();
					}
					loadConditionSetData(model,"form");
				}
			}else if("RepeatTableClassify".equals(entrance) || "IfFormula".equals(entrance)){
				// 分单行数据计算 和多行数据计算 走的是当前表单（“子表”、“主表”）
				String formType = request.getParameter("formType"); 	// 表单类型，主表还是重复表
				// flag is passed only to getMainFormData. The subForm call does not take it.
				String flag = request.getParameter("flag");				// 用于标识（子表、主表）
				List<String> entVal = new ArrayList<String>();
				String typeJsonStr = null;
				if("subForm".equals(formType)){
					StringBuffer strBuffertwo=new StringBuffer();
					// 获取 子表。（该单行数据，多行数据计算组件可用在子表，也可用在主表。）
					typeJsonStr = Formula.getSubFormData(entVal,strBuffertwo);
					
					// 获取系统变量
					List<String> orgVars= Formula.getOrgVarsList();
					List<String> dateVars= Formula.getDateVarsList();
					// 获取系统变量：组织变量，日期变量
					request.setAttribute("orgVars",orgVars);
					request.setAttribute("dateVars",dateVars);
					
					request.setAttribute("optionJsonStr",strBuffertwo.toString());
				}
				if("mainForm".equals(formType)){
					StringBuffer strBuffertwo=new StringBuffer();
					// 获取 主表。
					typeJsonStr = Formula.getMainFormData(entVal, flag, strBuffertwo);
					// 获取系统变量
					List<String> orgVars= Formula.getOrgVarsList();
					List<String> dateVars= Formula.getDateVarsList();
					// 获取系统变量：组织变量，日期变量
					request.setAttribute("orgVars",orgVars);
					request.setAttribute("dateVars",dateVars);
					
					request.setAttribute("optionJsonStr",strBuffertwo.toString());
				}
					
				request.setAttribute("entVal",entVal);
				request.setAttribute("typeJsonStr",typeJsonStr);
			}else if("DataFilter".equals(entrance)){
				// 过滤器获取组件数据（数据验证，排序）
				String associatedFormId = ChineseUtill.toChinese(request.getParameter("associatedFormId"));
				loadConditionAssociated(associatedFormId);
			}else if("DataCopyTextBox".equals(entrance)){
				// 获取关联表单的组件数据
				String associatedFormId = ChineseUtill.toChinese(request.getParameter("associatedFormId"));
				loadConditionAssociated(associatedFormId);
				// This lookup takes the row with the latest m_created_date for the id whatever its
				// state, while loadConditionAssociated also requires m_state = 1. If no ftid is
				// found, firstCondition is never set, because the closing step skips this
				// entrance.
				String sql="select m_ftid from mf_tmpl_form where m_id='"+escapeSql(associatedFormId)+"'"+" and m_created_date = (select max(m_created_date) from mf_tmpl_form where m_id='"+escapeSql(associatedFormId)+"')";
				String targetFormFtid=(String)dataService.querySqlValue(sql,null,null);
				if(targetFormFtid!=null && !targetFormFtid.isEmpty()){

					String content = request.getParameter("conditionalId");
					// A blank value and the literal text "undefined" are both treated as no stored
					// condition. Only real content is decoded.
					if(content != null && content.trim().length() > 0 && !content.equals("undefined")){
						content = ChineseUtill.toChinese(content);
					}else{
						content = "";
					}
					 
					String text = "";
					// 判断是否包含公式信息		
					if(content !=null && content.length()>0){
						
						// 转化formula信息
						text = DataCopySetAction.convertValueToText(content,targetFormFtid);
						// Both branches set firstCondition, so the page always gets the attribute
						// here: converted text against the target form's ftid, or "" when there is
						// no content.
						request.setAttribute("firstCondition", text);
					}else{
						request.setAttribute("firstCondition", text);
					}
				}
			}else if("DataCopyButton".equals(entrance)){
				// Uses the session model with the "form" data source, as the validation entrances
				// do. Its condition is converted by convertValueToText_2, which takes no target
				// form id.
				FormModel model = null;
				try {
					model = (FormModel) SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadConditionSetData(model,"form");
			
				String content = request.getParameter("conditionalId");
				if(content != null && content.trim().length() > 0 && !content.equals("undefined")){
					content = ChineseUtill.toChinese(content);
				}else{
					content = "";
				}
				 
				String text = "";
				// 判断是否包含公式信息		
				if(content !=null && content.length()>0){
					
					// 转化formula信息
					text = DataCopySetAction.convertValueToText_2(content);
					request.setAttribute("firstCondition", text);
				}else{
					request.setAttribute("firstCondition", text);
				}
				
			}else if("GeneralFormula".equals(entrance) || "ResultFormula".equals(entrance)){
				// These two entrances build their own field lists and set firstCondition
				// themselves, which is why the closing step excludes them.
				String flag = request.getParameter("flag"); //flag用于标识子表和主表
				String num = request.getParameter("num"); 	// 为true时取子表和主表数据
				
				List<String> entVal = new ArrayList<String>();
				String content = request.getParameter("formulaSetId");
				if(content != null && content.trim().length() > 0 && !content.equals("undefined")){
					content = ChineseUtill.toChinese(content);
				}else{
					content = "";
				}
				
				String text = "";
				// 判断是否包含公式信息		
				String typeJsonStr = null;
				String isResult = request.getParameter("isResult");
				// When isResult is "1", firstCondition is not set at all, rather than being set to
				// "".
				if(!"1".equals(isResult)){
					if(content !=null && content.length()>0){
						// 转化formula信息
						text = Formula.convertValueToText(content);
						request.setAttribute("firstCondition", text);
					}else{
						request.setAttribute("firstCondition", text);
					}
				}
				
				// num equal to "true" uses this class's getFormData, which can take repeat tables
				// as well as the main table depending on flag. Any other value uses
				// Formula.getMainFormData. Both fill entVal and the option buffer and return the
				// type map.
				if("true".equals(num)){
					StringBuffer strBuffertwo=new StringBuffer();
					// 得到 子表和主表。
					typeJsonStr = getFormData(entVal, flag, strBuffertwo);
					request.setAttribute("optionJsonStr",strBuffertwo.toString());
				}else{
					StringBuffer strBuffertwo=new StringBuffer();
					// 得到 主表。
					typeJsonStr = Formula.getMainFormData(entVal, flag, strBuffertwo);
					request.setAttribute("optionJsonStr",strBuffertwo.toString());
				}

				// 获取系统变量
				List<String> orgVars= Formula.getOrgVarsList();
				List<String> dateVars= Formula.getDateVarsList();
				request.setAttribute("orgVars",orgVars);
				request.setAttribute("dateVars",dateVars);
				request.setAttribute("entVal",entVal);
				request.setAttribute("typeJsonStr",typeJsonStr);

			}
			else if("AdvancedFormula".equals(entrance)){
				// formulaSetId is used as received, without the ChineseUtill decoding that the
				// other entrances apply. If the converted text is blank, the method falls through
				// and returns "condition" with none of this entrance's attributes set.
				String formulaSetId = request.getParameter("formulaSetId");
				
				List<IfModel> ifList = new ArrayList<IfModel>();
				
				String formulaSet = Formula.convertValueToText(formulaSetId);
				if(formulaSet != null && formulaSet.trim().length() > 0){
					JSONObject jsonObj = JSONObject.fromObject( formulaSet );
					
					// The loop count assumes the object holds ifCondition_i/ifResult_i pairs plus
					// at most one more key. For example, two pairs plus elseResult give size 5,
					// and 5 / 2 = 2 iterations.
					for(int i = 0; i < jsonObj.size()/2; i++){
						String ifCondition = jsonObj.getString("ifCondition_" + i);
						// "__s__" stands for a single quote inside the stored formula and is
						// turned back into one before display. The result is handled the same way.
						ifCondition = ifCondition.replace("__s__", "'");
						String ifResult = jsonObj.getString("ifResult_"+i);
						ifResult = ifResult.replace("__s__", "'");
						
						IfModel ifModel = new IfModel(ifCondition,ifResult);
						ifList.add(ifModel);
					}
					request.setAttribute("ifList", ifList);
					
					// json-lib's getString fails when the key is missing. The catch turns a
					// formula without an else part into an empty elseResult.
					try {
						String elseResult = jsonObj.getString("elseResult");
						elseResult = elseResult.replace("__s__", "'");
						request.setAttribute("elseResult", elseResult);
					} catch (Exception e) {
						request.setAttribute("elseResult", "");
					}
					
					return "advancedSetPage";
				}
			}else if("ManageSysCondition".equals(entrance)){
				// The newest template id is found through the tenant-scoped getLatestFTIDByFDID.
				// Only main-table fields are loaded here, the same as for Stastistic, while
				// QuerySysCondition below also loads repeat tables. A form id with no template row
				// yields null and loads nothing.
				String formId = request.getParameter("formId");
				if(formId != null && formId.trim().length() > 0){
					String toFid = getLatestFTIDByFDID(formId);
					if(toFid != null){
						loadMainFormData(toFid);
					}
				}
			}else if("QuerySysCondition".equals(entrance)){
				String formId = request.getParameter("formId");
				if(formId != null && formId.trim().length() > 0){
					String toFid = getLatestFTIDByFDID(formId);
					if(toFid != null){
						loadMainAndSonFormData(toFid);
					}
				}
			}else if("Stastistic".equals(entrance)){
				String formId = request.getParameter("formId");
				if(formId != null && formId.trim().length() > 0){
					String toFid = getLatestFTIDByFDID(formId);
					if(toFid != null){
						loadMainFormData(toFid);
					}
				}
			}
		}
		
		// The closing step runs for every entrance not named here, including a null entrance. A
		// blank value or the text "undefined" becomes "", and anything else is decoded. The result
		// is then passed through ConvertDisplayStr.displayStr before being stored.
		if(!"GeneralFormula".equals(entrance) && !"AdvancedFormula".equals(entrance)
				&& !"DataCopyTextBox".equals(entrance)&& !"DataCopyButton".equals(entrance)){
			String firstCondition = request.getParameter("firstCondition");
			if(firstCondition != null && firstCondition.trim().length() > 0 && !firstCondition.equals("undefined")){
				firstCondition = ChineseUtill.toChinese(firstCondition);
			}else{
				firstCondition = "";
			}
			
			firstCondition = ConvertDisplayStr.displayStr(firstCondition);
			
			request.setAttribute("firstCondition", firstCondition);
		}
		
		//如果要显示的是年月日周，请走getYMDW方法。
		return "condition";
	}

	/**
	 * 获取年月日周公式的数据方法
	 */
	public String getYMDW() throws Exception{
		// Publishes the system data variables, the date variables, and a list of number-type
		// fields for a year, month, day and week formula or a day-difference formula. isYMDW equal
		// to "1" selects the "getYMDW" view and anything else selects "daySub".
		String isYMDW = request.getParameter("isYMDW"); //是否是获取年月日周。1为是，null为否。
		String entrance = request.getParameter("entrance"); //RepeatTableClassify,IfFormula 分单行数据 和多行数据计算两种情况
		
		List<String> sysDataVars = Formula.getSysDataVarsList();
		request.setAttribute("sysDataVars",sysDataVars);
		List<String> dateVars = Formula.getDateVarsList();
		request.setAttribute("dateVars",dateVars);
		
		List<String> mainFieldTemp = new ArrayList<String>();
		List<String> subFieldTemp = new ArrayList<String>();
		List<String> entVal = new ArrayList<String>();

		// The DataService is taken from SpringAdapter here, where loadConditionSet takes it from
		// MFormContext.
		DataService dataService = (DataService)SpringAdapter.getBean("DataService");
		FormModel model = null;
		List<FormVariable> formVars = new ArrayList<FormVariable>();
		Map formDataSource = null;
		if(entrance != null && entrance.trim().length() > 0 ){
			if("ProcessConnection".equals(entrance)
					|| "OperationSet".equals(entrance)){
				String mid = (String)request.getSession().getAttribute("COMPOSITE_TEMPLATE_FORM_MID");
				// Only a null id is rejected here. A blank composite id still runs the
				// newest-version lookup, unlike loadConditionSet, which checks for blanks.
				if(mid != null){
					String mUuid = (String) dataService.querySqlValue("select m_uuid from mf_tmpl_form where m_id = '"
							+ escapeSql(mid) + "' and m_version =(select max(m_version) from mf_tmpl_form where m_id = '"
							+ escapeSql(mid) + "' ) ", null, null);
					String entity = FormPathContent.getInstance().getEntityFromPath(mUuid);
					model = formInfoService.getFormModelByFormTmplId(mUuid, entity);
					formVars = new ArrayList<FormVariable>();
					// 获取filterCondition使用的组件数据
					formDataSource = model != null ? this.getFormDataSource(model) : null;
					if(model != null){
						formVars =model.getFormVariables();
					}
				}
			}
		}
		// 如果model值还没有，则到session中再取一遍
		if(model == null){
			model = (FormModel) SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
			if(model != null){
				formVars =model.getFormVariables();
			}
		}
		
		CommonHelper comHelper = new CommonHelper();
		// 获取（主表，重复表）的数字类型
		List properties =null;
		// properties is reset for each variable. For the process entrances it comes from the data
		// source first, and a null from that lookup falls back to the plain getEntityProps(id)
		// used by every other entrance.
		for(FormVariable formVar : formVars){
			properties = null;
			if(entrance != null && entrance.trim().length() > 0 ){
				if("ProcessConnection".equals(entrance)
						|| "OperationSet".equals(entrance)){
					// 获取filterCondition使用的主表数据
					properties = CommonHelper.getEntityProps(formVar.getId(),formDataSource);
				}
			}
			if ( properties == null){
				// 获取主表（动态表单）的数字类型
				properties = CommonHelper.getEntityProps(formVar.getId());
			}
			// 过滤首选项的 RecordGridVar和SimpleGridVar
			List<PropertyBasicInfo> requiredPros = comHelper.filtField(properties);

			if(formVar.getType().equals("DataObject")){
				Iterator iter = requiredPros.iterator();
				while(iter.hasNext()){
					PropertyBasicInfo entityProperty=(PropertyBasicInfo)iter.next();
					String optText ="[主表]" + entityProperty.getName();
					int type = entityProperty.getType();
					// Only properties whose type equals 7 are listed. The main-table labels are
					// gathered separately so they come before the repeat labels in entVal.
					if(type == 7){
						mainFieldTemp.add(optText);
					}
				}
			}else{  //重复表跟重复节
				Iterator iter = requiredPros.iterator();
				while(iter.hasNext()){
					PropertyBasicInfo entityProperty=(PropertyBasicInfo)iter.next();
					String optText;
					// "RAllListVar" also ends with "AllListVar", so both tests are needed. For
					// example, an id "itemsAllListVar" is labelled as a repeat table and
					// "itemsRAllListVar" as a repeat section.
					if(formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
						optText ="[重复表]" + entityProperty.getName();
					}else{
						optText ="[重复节]" + entityProperty.getName();
					}
					int type = entityProperty.getType();
					if(type == 7){
						subFieldTemp.add(optText);// 用于输出（数字字段用于汇总）
					}
				}
			}
		}
		
		for(String fieldName:mainFieldTemp){
			entVal.add(fieldName);
		}
		for(String fieldName:subFieldTemp){
			entVal.add(fieldName);
		}
		request.setAttribute("entVal",entVal);
		
		if("1".equals(isYMDW)){
			return "getYMDW";
		}
		
		return "daySub";
	}
	
	/**
	 * 加载条件设置所需的组件数据并放入请求中，返回所用的数据源
	 */
	private Map loadConditionSetData(FormModel model,String position){
		// Publishes the field lists for the editor and returns the data source it used. "process"
		// with a non-null model builds the source from the model. "form" reads DataSourceModel
		// from the session. Any other position, or "process" with a null model, leaves it null.
		StringBuffer strBuffer=new StringBuffer();
		StringBuffer strBuffertwo=new StringBuffer();

		List<String> mainFieldsTemp = new ArrayList<String>();
		List<String> subFieldsTemp = new ArrayList<String>();
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		List<String> entVal = new ArrayList<String>();
		
		List<FormVariable> formVars = new ArrayList<FormVariable>();
		// 获取filterCondition使用的组件数据
		Map formDataSource = null;
		// 当组件为流程绑定组件时，数据源选择流程绑定组件的数据
		if("process".equals(position) && model != null){
			formDataSource = this.getFormDataSource(model);
		}else if("form".equals(position)){
			formDataSource = (Map) request.getSession().getAttribute("DataSourceModel");
		}
		if(model != null){
			formVars =model.getFormVariables();
		}
				
		CommonHelper comHelper = new CommonHelper();
		StringBuffer strBufferthree=new StringBuffer();
		StringBuffer strBufferfour=new StringBuffer();
		List<String> mainSysFieldsTemp = new ArrayList<String>();
		
		// Two parallel maps are built as text. strBuffer maps each label to the property's UI
		// type, and strBuffertwo maps the same label to the M_OPTIONS column. For example, a main
		// property named amount with UI type 3 adds '[主表]amount':'3', to strBuffer.
		strBuffer.append("{");
		strBuffertwo.append("{");
	
		for(FormVariable formVar : formVars){
			// 获取主表（动态表单）的数据
			List properties = CommonHelper.getEntityProps(formVar.getId(),formDataSource);
			
			// 过滤首选项的 RecordGridVar和SimpleGridVar
			List<PropertyBasicInfo> requiredPros = comHelper.filtField2(properties);

			if(formVar.getType().equals("DataObject")){
				Iterator iter = requiredPros.iterator();
				while(iter.hasNext()){
					PropertyBasicInfo entityProperty=(PropertyBasicInfo)iter.next();
					String optValue = formVar.getId() + "." + entityProperty.getMid();
					String optText ="[主表]" + entityProperty.getName();
					// mBizId 字段显示为"[主表]业务主键"
					if("mBizId".equals(entityProperty.getName())){
						optText ="[主表]业务主键";
					}
					String type = entityProperty.getUiType().toString();
					String entityId = formVar.getEntity();
					// The four audit fields go to separate buffers. This puts them after all other
					// fields in both maps, and after the other main fields in entVal.
					if(entityProperty.getMid().equals("createUser") ||entityProperty.getMid().equals("createDate")||entityProperty.getMid().equals("lastModifyUser")||entityProperty.getMid().equals("lastModifyDate")){
						mainSysFieldsTemp.add(optText);
						strBufferthree.append("'");
						strBufferthree.append(optText);
						strBufferthree.append("':'");
						strBufferthree.append(type);
						strBufferthree.append("',");
						
						
						strBufferfour.append("'");
						strBufferfour.append(optText);
						strBufferfour.append("':'");
						
						// Each property costs two queries: the entity's uuid, then the options row
						// for that uuid and property mid. When no row is found, the null String is
						// appended by StringBuffer as the text null.
						DataService ds=(DataService) SpringAdapter.getBean("DataService");
						String uuid=(String) ds.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='"+escapeSql(entityId)+"'",null,null);
						String option=(String) ds.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='"+escapeSql(entityProperty.getMid())+"'"+" and M_ENTITY_UUID='"+escapeSql(uuid)+"'",null,null);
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
							
							DataService ds=(DataService) SpringAdapter.getBean("DataService");
							String uuid=(String) ds.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='"+escapeSql(entityId)+"'",null,null);
							String option=(String) ds.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='"+escapeSql(entityProperty.getMid())+"'"+" and M_ENTITY_UUID='"+escapeSql(uuid)+"'",null,null);
							strBuffertwo.append(option);
							
							
							strBuffertwo.append("',");
					}
					
				}
			}else{  //重复表跟重复节
				Iterator iter = requiredPros.iterator();
				while(iter.hasNext()){
					PropertyBasicInfo entityProperty=(PropertyBasicInfo)iter.next();
					String optValue = formVar.getId() + "." + entityProperty.getMid();
					String optText;
					if(formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
						optText ="[重复表]" + entityProperty.getName();
					}else{
						optText ="[重复节]" + entityProperty.getName();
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
					
					DataService ds=(DataService) SpringAdapter.getBean("DataService");
					String uuid=(String) ds.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='"+escapeSql(entityId)+"'",null,null);
					String option=(String) ds.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='"+escapeSql(entityProperty.getMid())+"'"+" and M_ENTITY_UUID='"+escapeSql(uuid)+"'",null,null);
					strBuffertwo.append(option);
					
					strBuffertwo.append("',");
				}
			}
		}
		
		// The audit labels join the main list here, so entVal lists ordinary main fields, then
		// audit fields, then repeat fields. The maps, by contrast, follow variable order with the
		// audit entries at the end.
		for(String fieldName:mainSysFieldsTemp){
			mainFieldsTemp.add(fieldName);
		}
		strBuffer.append(strBufferthree);
		strBuffertwo.append(strBufferfour);
	
		// Every entry ends with a comma, so the last one is dropped before closing. For example,
		// "{'a':'1','b':'2'," becomes "{'a':'1','b':'2'}". With no entries the buffer is just "{"
		// and becomes "{}".
		if(strBuffer.toString().endsWith(","))strBuffer.deleteCharAt(strBuffer.length()-1);
		strBuffer.append("}");
		if(strBuffertwo.toString().endsWith(","))strBuffertwo.deleteCharAt(strBuffertwo.length()-1);
		strBuffertwo.append("}");
		
		
		for(String field:mainFieldsTemp){
			entVal.add(field);
		}
		for(String field:subFieldsTemp){
			entVal.add(field);
		}
		
		
		List<String> orgVars= Formula.getOrgVarsList();
		List<String> dateVars= Formula.getDateVarsList();
		
		request.setAttribute("entVal",entVal);
		request.setAttribute("orgVars",orgVars);
		request.setAttribute("typeJsonStr",strBuffer.toString());
		request.setAttribute("optionJsonStr",strBuffertwo.toString());
		request.setAttribute("dateVars",dateVars);
		
		// The caller in loadConditionSet stores this in the session as DataSourceModel when it
		// seeds the form model.
		return formDataSource;
	}
	
	
	/**
	 * 加载关联表单的组件
	 */
	public void loadConditionAssociated(String associatedFormId){
			// Publishes two field sets. The session form is labelled with "a" prefixes and sets
			// entVal, typeJsonStr, optionJsonStr and formName_a. The associated form is labelled
			// with "b" prefixes and sets entValB, typeJsonStrTwo, optionJsonStrTwo and formName_b,
			// but only when its model could be loaded.
			FormModel model = null;
			try {
				model = (FormModel) SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			List<String> mainFieldsTemp = new ArrayList<String>();
			List<String> subFieldsTemp = new ArrayList<String>();
			FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
			List<String> entVal = new ArrayList<String>();
			
			// A missing session model gives an empty variable list, so the "a" attributes are
			// still set, with empty lists and "{}" maps, and formName_a is "".
			List<FormVariable> formVars = model != null ? model.getFormVariables() : new ArrayList<FormVariable>();
			CommonHelper comHelper = new CommonHelper();
			StringBuffer strBuffer=new StringBuffer();
			StringBuffer strBuffertwo=new StringBuffer();
			
			strBuffer.append("{");
			strBuffertwo.append("{");
		
			String formName_a = model != null ? model.getName() : "";  //关联表单名称
			
			for(FormVariable formVar : formVars){
				// 获取主表（动态表单）的数据
				List properties = CommonHelper.getEntityProps(formVar.getId());
				// 过滤首选项的 RecordGridVar和SimpleGridVar,
				List<PropertyBasicInfo> requiredPros = comHelper.filtField(properties);
				if(formVar.getType().equals("DataObject")){
					Iterator iter = requiredPros.iterator();
					while(iter.hasNext()){
						PropertyBasicInfo entityProperty=(PropertyBasicInfo)iter.next();
						String optValue = formVar.getId() + "." + entityProperty.getMid();
						String optText ="[a主表]" + entityProperty.getName();
						// mBizId 字段显示为"[a主表]业务主键"
						if("mBizId".equals(entityProperty.getName())){
							optText ="[a主表]业务主键";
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
							
							DataService ds=(DataService) SpringAdapter.getBean("DataService");
							String uuid=(String) ds.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='"+escapeSql(entityId)+"'",null,null);
							String option=(String) ds.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='"+escapeSql(entityProperty.getMid())+"'"+" and M_ENTITY_UUID='"+escapeSql(uuid)+"'",null,null);
							strBuffertwo.append(option);
							
							strBuffertwo.append("',");
						
					}
				}else{  //重复表跟重复节
					Iterator iter = requiredPros.iterator();
					while(iter.hasNext()){
						PropertyBasicInfo entityProperty=(PropertyBasicInfo)iter.next();
						String optValue = formVar.getId() + "." + entityProperty.getMid();
						String optText;
						if(formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
							optText ="[a重复表]" + entityProperty.getName();
						}else{
							optText ="[a重复节]" + entityProperty.getName();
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
						
						DataService ds=(DataService) SpringAdapter.getBean("DataService");
						String uuid=(String) ds.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='"+escapeSql(entityId)+"'",null,null);
						String option=(String) ds.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='"+escapeSql(entityProperty.getMid())+"'"+" and M_ENTITY_UUID='"+escapeSql(uuid)+"'",null,null);
						strBuffertwo.append(option);
						
						strBuffertwo.append("',");
						
					}
				}
			}
			
			if(strBuffer.toString().endsWith(","))strBuffer.deleteCharAt(strBuffer.length()-1);
			strBuffer.append("}");
			if(strBuffertwo.toString().endsWith(","))strBuffertwo.deleteCharAt(strBuffertwo.length()-1);
			strBuffertwo.append("}");
			
			for(String field:mainFieldsTemp){
				entVal.add(field);
			}
			for(String field:subFieldsTemp){
				entVal.add(field);
			}
			
			List<String> orgVars= Formula.getOrgVarsList();
			List<String> dateVars= Formula.getDateVarsList();
			
			request.setAttribute("entVal",entVal);
			request.setAttribute("orgVars",orgVars);
			request.setAttribute("typeJsonStr",strBuffer.toString());
			request.setAttribute("optionJsonStr",strBuffertwo.toString());
			request.setAttribute("dateVars",dateVars);
			request.setAttribute("formName_a",formName_a);        //关联表单名称
			
			//以下为查询目标表单的组件（属性）
			FormContentHelper helper = new FormContentHelper();
			FormModel model_b = null;
			
			String formName_b = "";
			DataService dataService2 = (DataService)MFormContext.getService("DataService");
			// The associated template is the one with the latest m_created_date among rows for the
			// id that have m_state = 1.
			String sql="select m_ftid from mf_tmpl_form where m_id='"+escapeSql(associatedFormId)+"'"+" and  m_created_date = (select max(m_created_date) from mf_tmpl_form where m_id='"+escapeSql(associatedFormId)+"'"+" and m_state = 1)";
			String fTid=(String)dataService2.querySqlValue(sql,null,null);
			if(fTid!=null && !fTid.isEmpty()){
				try {
					
					// The stored form document for that ftid is parsed into a FormModel. A parse
					// error is printed and leaves model_b null, so none of the "b" attributes are
					// set.
					model_b = helper.parseDocument(formStore.getFormModelByFTID(fTid), true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			List<String> entValB = new ArrayList<String>();
			List<String> mainFieldsTempTwo = new ArrayList<String>();
			List<String> subFieldsTempTwo = new ArrayList<String>();
			StringBuffer strBufferthree=new StringBuffer();
			StringBuffer strBufferfour=new StringBuffer();
			
			strBufferthree.append("{");
			strBufferfour.append("{");
			DataService  ds=(DataService) SpringAdapter.getBean("DataService");
			
			if(model_b != null){
				formName_b = model_b.getName();//目标表单名称
				List<FormVariable> formVarsTwo =model_b.getFormVariables();
				for(FormVariable formVar : formVarsTwo){
					// 获取主表（动态表单）的数据
					List<PropertyBasicInfo> properties = formStore.getEntityPropsByName(formVar.getEntity());
					// 过滤首选项的 RecordGridVar和SimpleGridVar
					List<PropertyBasicInfo> requiredPros = comHelper.filtField(properties);
					Iterator iter = requiredPros.iterator();
					while(iter.hasNext()){
						PropertyBasicInfo entityProperty=(PropertyBasicInfo)iter.next();
						String optText = null;
						String optValue2 = formVar.getId() + "." + entityProperty.getMid();
						if(formVar.getType().equals("DataObject")){
							optText ="[b主表]" + entityProperty.getName();
							// mBizId 字段显示为"[b主表]业务主键"
							if("mBizId".equals(entityProperty.getName())){
								optText ="[b主表]业务主键";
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
							
							String uuid=(String) ds.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='"+escapeSql(entityId)+"'",null,null);
							String option=(String) ds.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='"+escapeSql(entityProperty.getMid())+"'"+" and M_ENTITY_UUID='"+escapeSql(uuid)+"'",null,null);
							strBufferfour.append(option);
							
							strBufferfour.append("',");
						}else{  //重复表跟重复节
							if(formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
								optText ="[b重复表]" + entityProperty.getName();
							}else{
								optText ="[b重复节]" + entityProperty.getName();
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
							
							String uuid=(String) ds.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='"+escapeSql(entityId)+"'",null,null);
							String option=(String) ds.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='"+escapeSql(entityProperty.getMid())+"'"+" and M_ENTITY_UUID='"+escapeSql(uuid)+"'",null,null);
							strBufferfour.append(option);
							
							strBufferfour.append("',");
						}
					}
				}
				
				if(strBufferthree.toString().endsWith(","))strBufferthree.deleteCharAt(strBufferthree.length()-1);
				strBufferthree.append("}");
				if(strBufferfour.toString().endsWith(","))strBufferfour.deleteCharAt(strBufferfour.length()-1);
				strBufferfour.append("}");
				
				for(String fieldName:mainFieldsTempTwo){
					entValB.add(fieldName);
				}
				for(String fieldName:subFieldsTempTwo){
					entValB.add(fieldName);
				}
				
				request.setAttribute("entValB",entValB);
				// These two attributes hold the StringBuffer objects themselves, while the
				// matching "a" attributes hold Strings.
				request.setAttribute("typeJsonStrTwo", strBufferthree);
				request.setAttribute("optionJsonStrTwo", strBufferfour);
				request.setAttribute("formName_b",formName_b);          //返回目标表单名称
				
			}
	}
	
	/**
	 * Builds the type map (returned) and the option map (written into strBuffertwo) for the
	 * session form, adding labels to entVal in variable order. Only properties with type 1, 2, 3,
	 * 4, 5 or 9 are kept. The type map uses the editor type rather than the UI type.
	 */
	public static String getFormData (List<String> entVal,String flag,StringBuffer strBuffertwo) throws Exception{
		FormModel model = (FormModel) SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		
		List<FormVariable> formVars =model.getFormVariables();
				CommonHelper comHelper = new CommonHelper();
				StringBuffer strBuffer=new StringBuffer();
				strBuffer.append("{");
				strBuffertwo.append("{");
				for(FormVariable formVar : formVars){
					// 获取主表（动态表单）的数据
					List properties =CommonHelper.getEntityProps(formVar.getId());
					// 过滤首选项的 RecordGridVar和SimpleGridVar
					List<PropertyBasicInfo> requiredPros = comHelper.filtField2(properties);
					// A flag ending in "EntityVar" takes the fields of every variable. Any other
					// flag takes only the main-table variables plus the one variable whose id
					// equals flag. For example, flag "itemsAllListVar" yields the main fields and
					// that one repeat table's fields.
					if(flag.endsWith("EntityVar")){
						Iterator iter = requiredPros.iterator();
						while(iter.hasNext()){
							PropertyBasicInfo entityProperty=(PropertyBasicInfo)iter.next();
							String optText = null;
							String optValue2 = formVar.getId() + "." + entityProperty.getMid();
							if(formVar.getType().equals("DataObject")){
								optText ="[主表]" + entityProperty.getName();
								// mBizId 字段显示为"[主表]业务主键"
								if("mBizId".equals(entityProperty.getName())){
									optText ="[主表]业务主键";
								}
							}else{  //重复表跟重复节
								if(formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
									optText ="[重复表]" + entityProperty.getName();
								}else{
									optText ="[重复节]" + entityProperty.getName();
								}
							}
							String type = entityProperty.getEditorType();
							int varType=entityProperty.getType();
							
							if(varType == 1 || varType == 2 || varType == 3 || varType == 4 || varType == 5 || varType == 9){
								entVal.add(optText);
								strBuffer.append("'");
								strBuffer.append(optText);
								strBuffer.append("':'");
								strBuffer.append(type);
								strBuffer.append("',");
								
								String entityId = formVar.getEntity();
								strBuffertwo.append("'");
								strBuffertwo.append(optText);
								strBuffertwo.append("':'");
								
								DataService ds=(DataService) SpringAdapter.getBean("DataService");
								String uuid=(String) ds.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='"+escapeSql(entityId)+"'",null,null);
								String option=(String) ds.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='"+escapeSql(entityProperty.getMid())+"'"+" and M_ENTITY_UUID='"+escapeSql(uuid)+"'",null,null);
								strBuffertwo.append(option);
								
								strBuffertwo.append("',");
								
							}
							
						}
					}else if(formVar.getType().equals("DataObject") || flag.equals(formVar.getId())){
						Iterator iter = requiredPros.iterator();
						while(iter.hasNext()){
							PropertyBasicInfo entityProperty=(PropertyBasicInfo)iter.next();
							String optText = null;
							String optValue2 = formVar.getId() + "." + entityProperty.getMid();
							if(formVar.getType().equals("DataObject")){
								optText ="[主表]" + entityProperty.getName();
							}else{  //重复表跟重复节
								if(formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
									optText ="[重复表]" + entityProperty.getName();
								}else{
									optText ="[重复节]" + entityProperty.getName();
								}
							}
							String type = entityProperty.getEditorType();
							int varType=entityProperty.getType();
							if(varType == 1 || varType == 2 || varType == 3 || varType == 4 || varType == 5 || varType == 9){
								entVal.add(optText);
								strBuffer.append("'");
								strBuffer.append(optText);
								strBuffer.append("':'");
								strBuffer.append(type);
								strBuffer.append("',");
								
								String entityId = formVar.getEntity();
								strBuffertwo.append("'");
								strBuffertwo.append(optText);
								strBuffertwo.append("':'");
								
								DataService ds=(DataService) SpringAdapter.getBean("DataService");
								String uuid=(String) ds.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='"+escapeSql(entityId)+"'",null,null);
								String option=(String) ds.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='"+escapeSql(entityProperty.getMid())+"'"+" and M_ENTITY_UUID='"+escapeSql(uuid)+"'",null,null);
								strBuffertwo.append(option);
								
								strBuffertwo.append("',");
								
							}
							
						}
					}
				}
				
				if(strBuffer.toString().endsWith(","))strBuffer.deleteCharAt(strBuffer.length()-1);
				strBuffer.append("}");
				if(strBuffertwo.toString().endsWith(","))strBuffertwo.deleteCharAt(strBuffertwo.length()-1);
				strBuffertwo.append("}");
				return strBuffer.toString();
	}
	
	/**
	 * 组装表单的数据源：根目录节点、表单变量及各实体的属性
	 * @param model
	 * @return
	 */
	private Map getFormDataSource(FormModel model){
		// The returned map has three kinds of key. "RootTreeNode" holds a one-element list with
		// the form's catalog entry. The form id holds its variables. Each variable id holds the
		// property list of that variable's entity. A form with no variables yields only
		// RootTreeNode.
		String fdid = model.getId();//表单ID
		Map<String,List> map = new HashMap<String,List>();
		
		//拼装左树的key value.
		CatalogInfo formCata = formInfoService.getFormCatalogInfoByFdid(fdid);
		List rootList = new ArrayList();
		rootList.add(formCata);
		map.put("RootTreeNode", rootList);
		
		List<FormVariable> formVars= model.getFormVariables();
		if(formVars != null && formVars.size() > 0){//表单的主表和子表入口
		
			map.put(fdid, formVars);
			
			List<String> entityList = new ArrayList<String>();
			for(FormVariable formVar : formVars){
				entityList.add(formVar.getEntity());
			}
			
			// Builds the text of an SQL IN list from the entity names, with quotes doubled. For
			// example, entities a and b'c give ('a','b''c'). A repeated entity appears twice.
			StringBuffer condition = new StringBuffer();
			if(entityList != null && entityList.size() > 0){
				condition.append("(");
				for(int k = 0; k < entityList.size(); k++){
					String entity = entityList.get(k);
					condition.append("'");
					condition.append(escapeSql(entity));
					condition.append("'");
					
					if(k < entityList.size()-1){
						condition.append(",");
					}
					
				}
				condition.append(")");
			}
			
			List<EntityProperty> proList = formInfoService.getEntityPropertys(condition);
			List<EntityInfo> entityInfoList = formInfoService.getEntityInfos(condition);
			
			Map<String,List<EntityProperty>> propertyMap = new HashMap<String,List<EntityProperty>>();
			if(entityInfoList != null && entityInfoList.size() > 0){
				// Properties are grouped by matching their entity uuid. An entity with no matching
				// property gets no entry, so variables bound to it get no key in the map either.
				for(EntityInfo entity : entityInfoList){
					List<EntityProperty> list = new ArrayList<EntityProperty>();
					String entityPath = entity.getEntity();
					String uuid = entity.getUuid();
					boolean isMachProperty = false;
					
					if(proList != null && proList.size() > 0){
						for(EntityProperty property : proList){
							if(uuid.equals(property.getEntityUuid())){
								String mid = property.getMid();
								list.add(property);
								isMachProperty = true;
							}
						}
						if(isMachProperty){
							propertyMap.put(entityPath, list);
						}
					}
				}
			
				// Variables that share an entity point at the same property list.
				for(FormVariable formVar : formVars){
					String entityPath = formVar.getEntity();
					String mid = formVar.getId();
					List<EntityProperty> propertyList = propertyMap.get(entityPath);
					if(propertyList != null && propertyList.size() > 0){
						map.put(mid, propertyList);
					}
				}
			}
			
		}
		return map;
	}
	
	/**
	 * Lists only main-table fields of the template with this ftid, so subFieldsTemp stays empty.
	 * Properties whose UI type is 27, 28 or 29 are skipped. The organisation and date variables
	 * come from QueryModel rather than Formula.
	 */
	private void loadMainFormData (String toFid){
		FormContentHelper helper = new FormContentHelper();
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		FormModel model = null;
		
		try {
			model = helper.parseDocument(formStore.getFormModelByFTID(toFid), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		List<String> mainFieldsTemp = new ArrayList<String>();
		List<String> subFieldsTemp = new ArrayList<String>();
		List<String> entVal =new ArrayList<String>();
		
		List<FormVariable> formVars = model.getFormVariables();
		StringBuffer strBuffer=new StringBuffer();
		StringBuffer strBuffertwo=new StringBuffer();
		
		strBuffer.append("{");
		strBuffertwo.append("{");
	
		for(FormVariable formVar : formVars){
			// 获取主表（动态表单）的数据
			List<PropertyBasicInfo> properties = formStore.getEntityPropsByName(formVar.getEntity());
			// 过滤隐藏字段
			List<PropertyBasicInfo> requiredPros = filtField2(properties,"false");
			if(formVar.getType().equals("DataObject")){
				Iterator iter = requiredPros.iterator();
				while(iter.hasNext()){
					PropertyBasicInfo entityProperty=(PropertyBasicInfo)iter.next();
					String optValue = formVar.getId() + "." + entityProperty.getMid();
					String optText ="[主表]" + entityProperty.getName();
					// mBizId 字段显示为"[主表]业务主键"
					if("mBizId".equals(entityProperty.getName())){
						optText ="[主表]业务主键";
					}
					String type = entityProperty.getUiType().toString();
					String entityId = formVar.getEntity();
					if(entityProperty.getUiType().intValue()==27
							|| entityProperty.getUiType().intValue()==28
							|| entityProperty.getUiType().intValue()==29){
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
							
							DataService ds=(DataService) SpringAdapter.getBean("DataService");
							String uuid=(String) ds.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='"+escapeSql(entityId)+"'",null,null);
							String option=(String) ds.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='"+escapeSql(entityProperty.getMid())+"'"+" and M_ENTITY_UUID='"+escapeSql(uuid)+"'",null,null);
							strBuffertwo.append(option);
							
							strBuffertwo.append("',");
					
				}
			}
		}
		
			if(strBuffer.toString().endsWith(","))strBuffer.deleteCharAt(strBuffer.length()-1);
			strBuffer.append("}");
			if(strBuffertwo.toString().endsWith(","))strBuffertwo.deleteCharAt(strBuffertwo.length()-1);
			strBuffertwo.append("}");
		
		for(String field:mainFieldsTemp){
			entVal.add(field);
		}
		for(String field:subFieldsTemp){
			entVal.add(field);
		}
		
		 List<String> orgVars= QueryModel.getOrgVarsList();
		 List<String> dateVars= QueryModel.getDateVarsList();
		
		request.setAttribute("entVal",entVal);
		request.setAttribute("orgVars",orgVars);
		request.setAttribute("typeJsonStr",strBuffer.toString());
		request.setAttribute("optionJsonStr",strBuffertwo.toString());
		request.setAttribute("dateVars",dateVars);
	}
	
	/**
	 * Follows the same steps as loadMainFormData but also lists repeat tables and sections. The
	 * 27, 28 and 29 UI-type skip applies only to main-table properties.
	 */
	private void loadMainAndSonFormData(String toFid){
		FormContentHelper helper = new FormContentHelper();
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		FormModel model = null;
		
		try {
			model = helper.parseDocument(formStore.getFormModelByFTID(toFid), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		List<String> mainFieldsTemp = new ArrayList<String>();
		List<String> subFieldsTemp = new ArrayList<String>();
		List<String> entVal =new ArrayList<String>();
		
		List<FormVariable> formVars = model.getFormVariables();
		StringBuffer strBuffer=new StringBuffer();
		StringBuffer strBuffertwo=new StringBuffer();
		
		strBuffer.append("{");
		strBuffertwo.append("{");
	
		for(FormVariable formVar : formVars){
			// 获取主表（动态表单）的数据
			List<PropertyBasicInfo> properties = formStore.getEntityPropsByName(formVar.getEntity());
			
			List<PropertyBasicInfo> requiredPros = filtField2(properties,"false");
			if(formVar.getType().equals("DataObject")){
				Iterator iter = requiredPros.iterator();
				while(iter.hasNext()){
					PropertyBasicInfo entityProperty=(PropertyBasicInfo)iter.next();
					String optValue = formVar.getId() + "." + entityProperty.getMid();
					String optText ="[主表]" + entityProperty.getName();
					// mBizId 字段显示为"[主表]业务主键"
					if("mBizId".equals(entityProperty.getName())){
						optText ="[主表]业务主键";
					}
					String type = entityProperty.getUiType().toString();
					String entityId = formVar.getEntity();
					if(entityProperty.getUiType().intValue()==27
							|| entityProperty.getUiType().intValue()==28
							|| entityProperty.getUiType().intValue()==29){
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
							
							DataService ds=(DataService) SpringAdapter.getBean("DataService");
							String uuid=(String) ds.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='"+escapeSql(entityId)+"'",null,null);
							String option=(String) ds.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='"+escapeSql(entityProperty.getMid())+"'"+" and M_ENTITY_UUID='"+escapeSql(uuid)+"'",null,null);
							strBuffertwo.append(option);
							
							strBuffertwo.append("',");
					
				}
			}else{  // 重复表，重复表节
				Iterator iter = requiredPros.iterator();
				while(iter.hasNext()){
					PropertyBasicInfo entityProperty=(PropertyBasicInfo)iter.next();
					String optValue = formVar.getId() + "." + entityProperty.getMid();
					String optText;
					if(formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
						optText ="[重复表]" + entityProperty.getName();
					}else{
						optText ="[重复节]" + entityProperty.getName();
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
					
					DataService ds=(DataService) SpringAdapter.getBean("DataService");
					String uuid=(String) ds.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='"+escapeSql(entityId)+"'",null,null);
					String option=(String) ds.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='"+escapeSql(entityProperty.getMid())+"'"+" and M_ENTITY_UUID='"+escapeSql(uuid)+"'",null,null);
					strBuffertwo.append(option);
					
					strBuffertwo.append("',");
				}
				
			}
		}
		
			if(strBuffer.toString().endsWith(","))strBuffer.deleteCharAt(strBuffer.length()-1);
			strBuffer.append("}");
			if(strBuffertwo.toString().endsWith(","))strBuffertwo.deleteCharAt(strBuffertwo.length()-1);
			strBuffertwo.append("}");
		
		for(String field:mainFieldsTemp){
			entVal.add(field);
		}
		for(String field:subFieldsTemp){
			entVal.add(field);
		}
		
		List<String> orgVars= QueryModel.getOrgVarsList();
		List<String> dateVars= QueryModel.getDateVarsList();
		
		request.setAttribute("entVal",entVal);
		request.setAttribute("orgVars",orgVars);
		request.setAttribute("typeJsonStr",strBuffer.toString());
		request.setAttribute("optionJsonStr",strBuffertwo.toString());
		request.setAttribute("dateVars",dateVars);
	}
	
	/**
	 * Changes the given list in place and returns it. The four audit properties get fixed display
	 * names. InputHidden properties are removed, except mStatus, which is renamed when
	 * isOutmStatus is "false". Audit fields are tested first, so a hidden audit field is renamed
	 * rather than removed.
	 */
	public List<PropertyBasicInfo> filtField2(List<PropertyBasicInfo> properties,String isOutmStatus) {
		for(int i=0;i<properties.size();i++){
			PropertyBasicInfo basicInfo = properties.get(i);
			if("createUser".equals(basicInfo.getMid())){
				basicInfo.setName("\u8BB0\u5F55\u521B\u5EFA\u4EBA");
			}else if("createDate".equals(basicInfo.getMid())){
				basicInfo.setName("\u8BB0\u5F55\u521B\u5EFA\u65F6\u95F4");
			}else if("lastModifyUser".equals(basicInfo.getMid())){
				basicInfo.setName("\u8BB0\u5F55\u6700\u540E\u4FEE\u6539\u4EBA");
			}else if("lastModifyDate".equals(basicInfo.getMid())){
				basicInfo.setName("\u8BB0\u5F55\u6700\u540E\u4FEE\u6539\u65F6\u95F4");
			}else if("InputHidden".equals(basicInfo.getEditorType())){    //排除隐藏字段
				if(isOutmStatus.equals("false") && "mStatus".equals(basicInfo.getMid())){
					basicInfo.setName("\u6D41\u7A0B\u72B6\u6001");
				}else{
					// After a removal the next element shifts into index i, and the decrement
					// makes the loop test it. For example, with [hidden A, B], A is removed at
					// i=0, i becomes -1, the loop moves back to 0, and B is checked.
					properties.remove(i);
					i--;
				}
			}
		}
		return properties;
	}
	
	 /**
	 * 获取form tid
	 */
	public String getLatestFTIDByFDID(String fdid) {
		// Returns the ftid of the highest M_VERSION row for this tenant and form id, or null when
		// there is no row. If several rows share that version, the last one read wins. A null id,
		// or an SQLException, ends in an MFFoundationException, and the SQL error is logged as
		// fatal first.
		if(log.isDebugEnabled()){
			log.debug("get form tid for fdid#" + fdid);
		}
		if(fdid == null){
			throw new MFFoundationException("fdid must not be null when get form tid");
		}

		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT M_FTID FROM " + getSchema() + "MF_TMPL_FORM WHERE ");
			sql.append(" M_TENANT_ID=? AND M_ID = ? ");
			sql.append(" AND M_VERSION = (SELECT MAX(M_VERSION) FROM " + getSchema() + "MF_TMPL_FORM WHERE M_TENANT_ID=? AND M_ID = ? )");

			stmt = conn.prepareStatement(sql.toString());
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			// The tenant id is bound twice because both the outer query and the version subquery
			// filter on it.
			stmt.setString(1, MFormContext.getTenantId());
			stmt.setString(2, fdid);
			stmt.setString(3, MFormContext.getTenantId());
			stmt.setString(4, fdid);

			rset = stmt.executeQuery();
			String ftid = null;
			while (rset.next()) {
				ftid = rset.getString(1);
			}

			return ftid;
		} catch (SQLException e) {
			if(log.isDebugEnabled()){
				e.printStackTrace();
			}
			log.fatal("Unable to get form tid for fdid#" + fdid, e);
			throw new MFFoundationException("Unable to get form tid for fdid#" + fdid);
		}finally{
			try {
				if(rset!=null) rset.close();
				if(stmt!=null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Returns the schema name with a trailing dot to prefix table names, or "" for the default
	 * schema. For example, schema FORMDB makes the query read FORMDB.MF_TMPL_FORM.
	 */
	protected String getSchema(){
		MFormProperties formProperties = MFormContext.getFormProperties();
		String schema = formProperties.getSchema();
		if(schema != null && schema.trim().length() > 0){
			return new StringBuilder(schema).append(".").toString();
		}
		return "";
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value){
		// Doubles each single quote so the value stays inside a quoted SQL literal. For example,
		// O'Neil becomes O''Neil. Null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	 
	/**
	 * Two named loggers are used: MatrixLogic for general messages and MatrixSQL for the SQL text
	 * sent by getLatestFTIDByFDID.
	 */
	private static final Log log = LogFactory.getLog("MatrixLogic");
	private static final Log sqlLog = LogFactory.getLog("MatrixSQL");
}
