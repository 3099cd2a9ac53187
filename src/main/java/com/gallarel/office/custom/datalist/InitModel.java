/*
 * Builds the form model for a query-list page from a bundled XML template, in one of two shapes:
 * an application view when mIsQueryMode is "false", backed by a Utilization record and
 * UtiliOptions columns, or a query-set view otherwise, backed by a QuerySetInfo record and Options
 * columns. getFormModel parses the template with FormContentHelper and resolves the entity path
 * from the referenced form's variables or a catalog lookup. It then fills the QueryList,
 * QueryForm, DataGrid, hidden cells, dialogs, server events and generated browser JavaScript.
 * Records and entity properties come from HQL built by concatenation, and each value placed into
 * HQL in this file first goes through escapeHqlLiteral. One shared instance keeps two maps keyed
 * by templateId concatenated with catalogId, written under a lock on the instance after a build
 * when isRenderCheckBox is false.
 */
package com.gallarel.office.custom.datalist;

import com.gallarel.api.identity.IdentityStore;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.organization.OrganizationDAO;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.custom.queryset.action.QueryAction;
import com.gallarel.form.admin.custom.queryset.model.Options;
import com.gallarel.form.admin.custom.queryset.model.QueryModel;
import com.gallarel.form.admin.custom.queryset.model.QuerySetInfo;
import com.gallarel.form.admin.custom.utilization.model.UtiliOptions;
import com.gallarel.form.admin.custom.utilization.model.Utilization;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.api.MDebugger;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.engine.IFormActionExecutor;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.faces.application.DeepCopy;
import com.gallarel.form.faces.application.FastByteArrayOutputStream;
import com.gallarel.form.model.DataType;
import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.action.InputPO;
import com.gallarel.form.model.action.Operation;
import com.gallarel.form.model.action.ReturnPO;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.component.basic.Form;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.model.component.basic.ToolBarItem;
import com.gallarel.form.model.component.basic.ToolBarMenu;
import com.gallarel.form.model.component.composite.ActionButtons;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.model.component.composite.DataSortItem;
import com.gallarel.form.model.component.composite.HiddenCell;
import com.gallarel.form.model.component.composite.HiddenCells;
import com.gallarel.form.model.component.composite.QueryCondition;
import com.gallarel.form.model.component.composite.QueryField;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.model.component.hidden.Dialog;
import com.gallarel.form.model.component.hidden.Dialogs;
import com.gallarel.form.model.component.hidden.OpenDialog;
import com.gallarel.form.model.component.hidden.OpenParam;
import com.gallarel.form.model.config.ComponentUtil;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Singleton holder; the two cache maps are instance fields, so every caller that goes through
 * getInstance reads and writes the same pair of maps.
 */
public class InitModel {
	/**
	 * Created lazily by getInstance; nothing else in this class assigns it.
	 */
	private static InitModel initModel;
	private InitModel(){
		
	}
	/**
	 * Synchronized on the class, so two threads asking first cannot each create an instance and
	 * end up with separate caches.
	 */
	public static synchronized InitModel getInstance(){
		if(initModel==null){
			initModel = new InitModel();
		}
		return initModel;
	}
	/*
	 * key is templateId+catalogId,value is the lastEdit Date
	 */
	private HashMap dateMap = new HashMap();
	/*
	 * key is templateId+catalogId,value is formModel
	 */
	private HashMap modelMap = new HashMap();
	//查询组管理视图
	public FormModel getFormModel(String formId, String templateId,String catalogId ,String mIsQueryMode,MFacesContext context,boolean isRenderCheckBox) {
		// A null or blank templateId ends the call before any lookup, because the cache key and
		// every query below are built from it.
		if (templateId == null || templateId.trim().length() <= 0) {
			//uuid为空
			return null;
		}
		//是否使用缓存中的formModel
		boolean hasModel = false;
		// model and date hold the cached entry for this key; newDate is reloaded from the current
		// record so the two timestamps can be compared.
		FormModel model = null;
		Date date = null;
		Date newDate = null;
		// Render-checkbox requests neither read the caches here nor write them after the build, so
		// their models, which lose the action buttons, never take the place of the normal ones.
		if(!isRenderCheckBox){
			synchronized(this){
				if(this.modelMap!=null&&this.modelMap.size()>0){
					// The key is a plain concatenation, e.g. template "T1" with catalog "C9" gives
					// "T1C9", and a null catalogId is written as the text "null", giving "T1null".
					model = (FormModel)this.modelMap.get(templateId+""+catalogId);
				}
				if(this.dateMap!=null){
					date = (Date)this.dateMap.get(templateId+""+catalogId);
				}
			}
			// The record is reloaded only when both a model and its date were cached;
			// queryListObject returns a Utilization for "false" and a QuerySetInfo otherwise,
			// which is what each cast below expects.
			if(model!=null&&date!=null){
				Object obj = queryListObject(templateId,mIsQueryMode);
				if("false".equals(mIsQueryMode)){
					newDate= ((Utilization)obj).getLastEdit();
				}else{
					newDate = ((QuerySetInfo)obj).getLastEdit();
				}
				// Timestamps are compared in milliseconds, so any change to the record's lastEdit
				// since the entry was cached counts as stale and hasModel stays false.
				if(date.getTime() != newDate.getTime()){
					hasModel = false;
				}
			}
		}
		
		//不存在缓存formModel
		if(!hasModel){
			// The template stream is opened inside this try and closed in its finally, so every
			// return path below, including the early null returns, releases it.
			InputStream in = null;
			try{
				/**
				 * 移动端使用-mobile模板
				 */
				boolean isMobile = RenderKitUtils.isMobile();
				FormModel formModel = null;
				MUIViewRoot root = null;
				// The query-set template is the default; the application template is used only
				// when mIsQueryMode is exactly "false", so null, blank, "true" or any other text
				// keeps the query-set file.
				String fileName = "template/querylist-queryset-template.xml";
				if(isMobile){
					fileName = "template/querylist-queryset-template-mobile.xml";
				}
				if(mIsQueryMode != null && mIsQueryMode.trim().length() > 0){
					if("false".equals(mIsQueryMode)){
						//申请视图
						fileName = "template/querylist-application-template.xml";
						if(isMobile){
							fileName = "template/querylist-application-template-mobile.xml";
						}
					}
				}
				FormContentHelper helper = new FormContentHelper();
				// The thread's context class loader is tried first; the fallback uses this class's
				// own resource lookup, where a name without a leading slash is resolved relative
				// to this class's package.
				ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
				in = classLoader.getResourceAsStream(fileName);
				if(in == null){
					in = getClass().getResourceAsStream(fileName);
				}
				// entity receives the data-object entity path and formName becomes the model's id
				// and name; both stay empty strings when no branch below assigns them.
				String entity = "";
				String formName = "";
				if(mIsQueryMode != null && mIsQueryMode.trim().length() > 0){
					//申请视图获取查询组
					if("false".equals(mIsQueryMode)){
						// Application view: the Utilization record supplies the columns, buttons,
						// dialog sources and advanced condition, and a missing record returns null
						// before the template is parsed.
						Utilization utilization = queryListUtilizationObject(templateId);
						if (utilization == null) {
							return null;
						}
						if (in != null && templateId != null && templateId.trim().length() > 0) {
							// Columns are the UtiliOptions rows for this template, device-specific
							// rows first with a desktop fallback on mobile; see queryDataFields.
							List<UtiliOptions> utiliOptionList = queryDataFields(templateId,mIsQueryMode);
							List subFormVariables = null;
							Boolean hasSubTable = false;
							if(utiliOptionList!=null&&utiliOptionList.size()>0){
								// A single column whose formId lacks "EntityVar" is enough to
								// treat the view as showing a sub-table.
								hasSubTable = checkHasSubTable(utiliOptionList,mIsQueryMode);
							}
							if(hasSubTable){
								//申请视图包含子表
								String qmFormId = getSubTableId(utiliOptionList,mIsQueryMode);
								//获取实体路径
								entity = getEntityPath(qmFormId);
								// In the sub-table case the model id and name become "MQ" plus the
								// sub-table prefix, and the entity path from the catalog is later
								// replaced by the main form's DataObject variable when one exists.
								formName = qmFormId;
								String mainFormId = utilization.getFormId();
								// A main form that cannot be found makes the next line throw, and
								// the outer catch turns that into a null result.
								FormModel refFormModel = MFormContext.getExecutionService().getLatestFormModelByFDID(mainFormId);
								// These variables are set on the template model after parsing, so
								// the sub-table view evaluates against the main form's variables.
								subFormVariables = refFormModel.getFormVariables();
								List variables = refFormModel.getFormVariables();
								Iterator iter = variables.iterator();
								// The loop stops at the first variable ending in "EntityVar" with
								// type "DataObject"; with no such variable the catalog path found
								// above is kept.
								while(iter.hasNext()){
									FormVariable formVariable = (FormVariable)iter.next();
									String variableId = formVariable.getId();
									if(variableId.endsWith("EntityVar")){
										if("DataObject".equals(formVariable.getType())){
											entity = formVariable.getEntity();
											break;
										}
									}
								}
							}else{
								//申请视图不包含子表
								String mainFormId = utilization.getFormId();
								// Every occurrence of "EntityVar" is removed, e.g.
								// "OrderEntityVar" becomes "Order", before the id is used as the
								// catalog mid, the model name and the form lookup key.
								if(mainFormId.endsWith("EntityVar")){
									mainFormId = mainFormId.replace("EntityVar", "");
								}
								entity = getEntityPath(mainFormId);
								formName = mainFormId;
								FormModel refFormModel = MFormContext.getExecutionService().getLatestFormModelByFDID(mainFormId);
								// Without the referenced form this returns model, the entry read
								// from the cache earlier, which is null for render-checkbox
								// requests and when nothing was cached.
								if(refFormModel == null){
									return model;
								}
								List variables = refFormModel.getFormVariables();
								Iterator iter = variables.iterator();
								while(iter.hasNext()){
									FormVariable formVariable = (FormVariable)iter.next();
									String variableId = formVariable.getId();
									if(variableId.endsWith("EntityVar")){
										if("DataObject".equals(formVariable.getType())){
											entity = formVariable.getEntity();
											break;
										}
									}
								}
							}
							try {
								// parseDocument consumes the template stream and yields a fresh
								// model for this call; this is the object that is configured below
								// and then cached.
								formModel = helper.parseDocument(in,false);
								// Only the sub-table branch fills subFormVariables, so the plain
								// branch keeps the variables that came with the template.
								if(subFormVariables!=null){
									formModel.setFormVariables(subFormVariables);
								}
								formModel.setId(formName);
								formModel.setName(formName);
								HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
								String contextPath = request.getContextPath();
								// The script tag uses the request's context path, e.g. context
								// path "/app" gives "<script
								// src='/app/resource/js/office.js'></script>".
								String refResource = "<script src='" + contextPath + "/resource/js/office.js'></script>";
								formModel.setRefResources(refResource);
								/** 动作事件**/
								addFormOperateEvent(formModel);
								// 注册基础控件
								BizDataListUtil.addInputHiddens(formModel, formId, templateId, mIsQueryMode);
								// Every step below edits components reached from this root, so the
								// template must contain a QueryList; getQueryList returns the
								// first one found depth first.
								root = formModel.getViewRoot();
								QueryList queryList = getQueryList(root);
								queryList.setCanSelectAllStr("true");
								queryList.setPerPageCount(20);
								// setQueryListProperty rewrites id, paging and layout fields, so
								// settings made before this call that it also touches, such as
								// canSelectAll, end up with its values.
								setQueryListProperty(queryList, isRenderCheckBox);
								QueryForm queryForm = queryList.getQueryForm();
								queryForm.setPerPageCount(20);
								
								//针对H5DataGrid, 设置selectionType = "multiple"
								if(RenderKitUtils.isHtml5(context)){
									queryList.getDataGrid().setSelectionType("multiple");
								}
								// The query form id is fixed to "QueryForm001", the id the
								// generated page script builds its element id from.
								setQueryFormProperty(queryForm, entity);
								queryForm.setDataProcessor("com.gallarel.office.dataprocessor.QuerySetDataProcessor");
								List<EntityProperty> entityProperties = new ArrayList<EntityProperty>();
								// Entity properties are read only for a non-blank entity;
								// otherwise an empty list is passed on and no query conditions are
								// added to the form.
								if(entity!=null&&entity.trim().length()>0){
									entityProperties = getMainEntityProperty(entity);
									// The conditions built here use the same entityProperties list
									// that the grid setup on the next line receives.
									DataGridComponentUtil.setQueryListCondition(utilization,formModel,queryForm,utiliOptionList,entityProperties,mIsQueryMode,templateId);
								}
								DataGridComponentUtil.setDataGrid(queryList,queryForm,entity,utiliOptionList,isRenderCheckBox,entityProperties);
								// The advanced condition is used only when its trimmed text is
								// longer than four characters, and leading commas are removed,
								// e.g. ",,a=1,b=2" becomes "a=1,b=2".
								if(utilization.getSysSeniorConditionVal()!=null&&utilization.getSysSeniorConditionVal().trim().length()>4){
									String condition = utilization.getSysSeniorConditionVal().trim();
									while(condition.startsWith(",")){
										condition = condition.substring(1);
									}
									if(condition!=null&&condition.trim().length()>0){
										queryList.getDataGrid().setAdQueryFields(condition);
									}
								}
								// Normal views get buttons from DataGridComponentUtil; check-box
								// views drop every ActionButtons child, removing through the
								// iterator so the walk does not raise
								// ConcurrentModificationException.
								if (!isRenderCheckBox) {
									DataGridComponentUtil.setQueryListButtons(formModel, context, utilization,queryForm,queryList,mIsQueryMode);
								} else {
									List list = queryList.getChildren();
									if(list!=null&&list.size()>0){
										Iterator iter = list.iterator();
										while(iter.hasNext()){
											Object data = iter.next();
											if(data instanceof ActionButtons){
												iter.remove();
											}
										}
									}
								}
								if(mIsQueryMode != null && mIsQueryMode.trim().length() > 0){
									//申请视图
									if("false".equals(mIsQueryMode)){
										//添加弹出框
										String addSrc = utilization.getAdd()+"&mAuthScopeId="+utilization.getAddPower();
										String editSrc = utilization.getEdit()+"&mAuthScopeId="+utilization.getEditPower();
										addDialogs(formModel,addSrc,editSrc);
										String jsStr = getJSFuncStr(context,mIsQueryMode,isRenderCheckBox);
										// Unlike the query-set path, which appends to the
										// template's script, this path sets the generated script
										// directly.
										formModel.setJsSrc(jsStr);
									}
								}
							} catch (Exception e) {
								// Any failure while configuring the application view returns null
								// here, before the cache is touched.
								System.out.println("Error parse document for create QueryList , init file is:#" + fileName);
								e.printStackTrace();
								return null;
							}
						}
						// Each built root gets the view id "/matrix.rform", the same path the
						// generated detail script posts its requests to.
						if (root != null) {
							root.setViewId("/matrix.rform");
						}
						if(!isRenderCheckBox){
							synchronized(this){
								// The stored date is the record's lastEdit, the value the
								// freshness check compares against; both puts sit under one lock
								// so readers see the model and its date together.
								this.dateMap.put(templateId+""+catalogId, utilization.getLastEdit());
								this.modelMap.put(templateId+""+catalogId, formModel);
							}
						}
						// When no template stream was found, formModel is still null, and that
						// null is what gets cached and returned.
						return formModel;
					}
				}
				// On mobile the query-set view is always built as if isRenderCheckBox were false,
				// which also means its result is cached.
				if(isMobile)isRenderCheckBox = false;//移动端都是不可编辑的
				// Only a mode other than "false" reaches this point, so queryListObject returns a
				// QuerySetInfo here; a missing record returns null.
				QuerySetInfo obj = (QuerySetInfo)queryListObject(templateId,mIsQueryMode);
				if (obj == null) {
					return null;
				}
				if (in != null && templateId != null && templateId.trim().length() > 0) {
					// Since mode "false" returned earlier, only optionList is filled on this path
					// and utiliOptionList stays null.
					List<Options> optionList = null;
					List<UtiliOptions> utiliOptionList = null;
					if(mIsQueryMode != null && mIsQueryMode.trim().length() > 0){
						if("false".equals(mIsQueryMode)){
							utiliOptionList = queryDataFields(templateId,mIsQueryMode);
						}else{
							optionList = queryDataFields(templateId,mIsQueryMode);
						}
					}else{
						optionList = queryDataFields(templateId,mIsQueryMode);
					}
					Boolean hasSubTable = false;
					String subEntityVar = "";
					// An empty column list leaves hasSubTable false and subEntityVar empty, so the
					// entity comes from the main form's "EntityVar" variable below.
					if(optionList!=null&&optionList.size()>0){
						hasSubTable = checkHasSubTable(optionList,mIsQueryMode);
						subEntityVar = getSubEntity(optionList,mIsQueryMode);
					}
					
					try {
						formModel = helper.parseDocument(in,false);
						String mainFormId = obj.getFormId();
						// A missing main form returns null; otherwise the helper's cloneFormModel
						// result supplies both the form variables and, later, the view root
						// searched for date patterns.
						FormModel originalModel = MFormContext.getExecutionService().getLatestFormModelByFDID(mainFormId);
						if(originalModel == null){
							return null;
						}
						FormModel refFormModel = helper.cloneFormModel(originalModel);
						formModel.setFormVariables(refFormModel.getFormVariables());
						// formVars is the list just set on the template model, so the loops below
						// read the main form's variables.
						List<FormVariable> formVars = formModel.getFormVariables();
						if(hasSubTable){
							//包含子表和架构对象
							String qmFormId = getSubTableId(optionList,mIsQueryMode);
							formName = qmFormId;
							if(formVars!=null&&formVars.size()>0){
								Iterator iterator = formVars.iterator();
								while(iterator.hasNext()){
									FormVariable formVar = (FormVariable)iterator.next();
									String formVarId = formVar.getId();
									// The sub-table entity comes from the variable whose id equals
									// the first sub-table column's prefix and ends with
									// "AllListVar"; its last dotted segment gets an "MQ" prefix,
									// e.g. "a.b.Order" becomes "a.b.MQOrder".
									if(formVarId.equals(subEntityVar)){
										if(formVarId.endsWith("AllListVar")){
											String subEntity = formVar.getEntity();
											entity = subEntity.substring(0, subEntity.lastIndexOf("."))+".MQ"+subEntity.substring(subEntity.lastIndexOf(".")+1);
											break;
										}
									}
								}
							}
						}else{
							//不包含子表，只有架构对象
							if(formVars!=null&&formVars.size()>0){
								Iterator iterator = formVars.iterator();
								while(iterator.hasNext()){
									FormVariable formVar = (FormVariable)iterator.next();
									String formVarId = formVar.getId();
									// This loop has no break, so the last variable ending in
									// "EntityVar" sets the entity; formName is assigned only when
									// such a variable exists and otherwise stays empty.
									if(formVarId.endsWith("EntityVar")){
										entity = formVar.getEntity();
										formName = mainFormId;
									}
								}
							}
						}
						// formName may still be empty here, for example in the sub-table case when
						// no column gives a prefix, and the model then gets an empty id and name.
						formModel.setId(formName);
						formModel.setName(formName);
						HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
						String contextPath = request.getContextPath();
						String refResource = "<script src='" + contextPath + "/resource/js/office.js'></script>";
						formModel.setRefResources(refResource);
						/** 动作事件**/
						addFormOperateEvent(formModel);
						// 注册基础控件
						BizDataListUtil.addInputHiddens(formModel, formId, templateId, mIsQueryMode);
						root = formModel.getViewRoot();
						QueryList queryList = getQueryList(root);
						// Desktop views use the flow query form; mobile views keep whatever the
						// template sets.
						if(!isMobile){
							queryList.setQueryFlowForm(true);
						}
						queryList.setColNumber(2);
						queryList.setPerPageCount(20);
						setQueryListProperty(queryList, isRenderCheckBox);
						QueryForm queryForm = queryList.getQueryForm();
						queryForm.setPerPageCount(20);
						setQueryFormProperty(queryForm, entity);
						queryForm.setDataProcessor("com.gallarel.office.dataprocessor.QuerySetDataProcessor");
						// Sorting applies only when both the sort name and the sort content are
						// non-blank; otherwise the template's sort types are cleared so no default
						// order remains.
						String sortValue = obj.getSortContent();
						String sortName = obj.getSortName();
						if(sortName!=null&&sortName.trim().length()>0&&sortValue!=null&&sortValue.trim().length()>0){
							addOrderCondition(queryForm,sortName,sortValue);
						}else{
							queryForm.getDataSortTypeList().clear();
						}
						FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
						// The current form's latest template id leads to a second parse, used only
						// to collect data sources for converting the user input condition; with no
						// template id newModel stays null.
						String toFid = QueryAction.getLatestFTIDByFDID(formId);
						FormModel newModel = null;
						if(toFid!=null&&toFid.trim().length()>0){
							newModel = helper.parseDocument(formStore.getFormModelByFTID(toFid),true);
						}
						Map<String,List> datasources = CommonHelper.getFormDataSource(newModel);
						String userInputCondition = "";
						// A converted condition ending in a comma loses that comma, e.g. "a,b,"
						// becomes "a,b"; a result without a trailing comma leaves
						// userInputCondition empty, and the check below then uses convertStr as
						// is.
						String convertStr = QueryModel.convertValue(obj.getUserInputCondition(),newModel,datasources);
						if(convertStr!=null&&convertStr.trim().length()>0){
							if(convertStr.trim().endsWith(",")){
								userInputCondition = convertStr.substring(0,convertStr.length()-1);
							}
						}
						// An empty stored value list falls back to the raw condition text; names
						// and values are later split by comma and paired by position in
						// addUserInputCondition.
						String userInputConditionVal = obj.getUserInputConditionVal();
						if(userInputConditionVal==null||userInputConditionVal.trim().length()==0){
							userInputConditionVal = obj.getUserInputCondition();
						}
						if(userInputCondition==null||userInputCondition.trim().length()==0){
							userInputCondition = convertStr;
						}
						
						List<EntityProperty> entityProperties = new ArrayList<EntityProperty>();
				        String catHql = "select c.formId from catalog c where c.uuid = (select q.catalogId from QuerySetInfo q where q.uuid='"+escapeHqlLiteral(templateId)+"')";
				        // qmFormId is "MQ" plus the first sub-table prefix, or empty; it is only
				        // passed on to addSysQueryField.
				        String qmFormId = getSubTableId(optionList,mIsQueryMode);
				        if(entity!=null&&entity.trim().length()>0){
				        	// Same lookup as getMainEntityProperty, with quotes in the entity path
				        	// doubled before it goes into the literal.
				        	String hql1 = "from EntityProperty ep where ep.entityUuid=(select ei.uuid from EntityInfo ei where ei.entity='"+escapeHqlLiteral(entity)+"')";
							DataService dataService = (DataService) MFormContext.getService("DataService");
							entityProperties = dataService.queryList(hql1, null);
				        }
				        // Filters that came with the template are dropped before the user input
				        // fields are added, so the form reflects only this record's conditions.
				        queryForm.getQueryFormFilters().clear();
						if(!isMobile){
							// Mobile views get no user input fields and keep the "toolbar"
							// container type set by setQueryListProperty.
							addUserInputCondition(refFormModel,queryForm,userInputCondition,userInputConditionVal,entityProperties);
							queryList.setQueryContainerType("table");
						}
						
						if(userInputConditionVal!=null){
							String condVals[] = userInputConditionVal.split(",");
						}
						String sysQueryCondition = obj.getSysQuerCondition();
						String sysQueryConditionVal = obj.getSysQuerConditionVal();
						
						// The stored system condition value is converted against the entity
						// properties first; a system field is added only when the result and the
						// entity are both non-blank.
						if(sysQueryConditionVal != null&&sysQueryConditionVal.trim().length()>0){
							sysQueryConditionVal = ConditionHelper.convertCondition(sysQueryConditionVal,entityProperties);	
						}
						
						if(sysQueryConditionVal!=null && sysQueryConditionVal.trim().length()>0&&entity!=null&&entity.trim().length()>0){
							DataGridComponentUtil.addSysQueryField(queryForm,formModel.getId(),sysQueryCondition,sysQueryConditionVal,qmFormId,entityProperties,mIsQueryMode);
						}
						
						// The grid is configured from scratch: "DataGrid001" is the id the
						// generated script, the dialog parameters and the button handlers all
						// address, and its data provider is the query form set up above.
						DataGrid dataGrid = queryList.getDataGrid();
						dataGrid.setEntity(entity);
						dataGrid.setStartLineNumber(1);
						// Binding the provider by the query form's id ties the grid's data to
						// "QueryForm001", so renaming either id must keep them in step.
						dataGrid.setDataProvider(queryForm.getId());
						dataGrid.setInitData(true);
						dataGrid.setCanCustomFilter(true);
						dataGrid.setAllowRowSpanning(false);
						dataGrid.setCanExpandMultipleRecords(false);
						dataGrid.setCanAutoFitFields(false);
						dataGrid.setAutoFetchData(true);
						dataGrid.setShowLineNumber(true);
						dataGrid.setType("sdo");
						dataGrid.setCanExpandRecords(false);
						dataGrid.setExportHeader(true);
						dataGrid.setCanEdit(false);
						dataGrid.setId("DataGrid001");
						dataGrid.setStyle("width:100%;height:100%;");
						dataGrid.setName("DataGrid001");
						dataGrid.setShowRollOver(true);
						dataGrid.setPerPageCount(20);
						dataGrid.setCanResizeLinerNumber(false);
						
						//针对H5DataGrid, 设置selectionType = "simple"
						boolean isH5 = RenderKitUtils.isHtml5(context);
						if(isH5){
							dataGrid.setSelectionTypeStr("simple");
							dataGrid.setSelectionAppearance("checkbox");
						}
						String viewSecScope = obj.getPower();
						String isShowDetails = MFormContext.getParameter("isShowDetails");
						isShowDetails = "true";
						if(isShowDetails!=null&&"true".equalsIgnoreCase(isShowDetails)){
							// With a view scope the handler passes it as the power argument, which
							// the script turns into mAuthScopeId; mobile and check-box views open
							// details on cell click, other views on record double click.
							if(viewSecScope!=null&&viewSecScope.trim().length()>0){
								if(isMobile){
									dataGrid.setCellClick("showDetailInfo('"+viewSecScope+"')");
								}else if(!isRenderCheckBox){
									dataGrid.setRecordDoubleClick("doubleClick2ReadDetail(viewer, record, recordNum, field, fieldNum, value, rawValue,'"+viewSecScope+"')");
								}else if(isRenderCheckBox){
									dataGrid.setCellClick("showDetailInfo('"+viewSecScope+"')");
								}
							}
							else{
								if(isMobile){
									dataGrid.setCellClick("showDetailInfo()");
								}else if(!isRenderCheckBox){
									dataGrid.setRecordDoubleClick("doubleClick2ReadDetail(viewer, record, recordNum, field, fieldNum, value, rawValue)");
								}else if(isRenderCheckBox){
									dataGrid.setCellClick("showDetailInfo()");
								}
							}
						}
						dataGrid.setCanSort(true);
						dataGrid.setAdQueryFields(obj.getSysSeniorConditionVal());
						//DataGrid添加数据项
						DataRow dataRow = dataGrid.getDataRow();
						dataRow.setId("DataRow001");
						dataRow.setName("DataRow001");
						// The template's cells are removed, and each option then becomes one
						// sortable, read-only cell, in the order the options were returned.
						dataRow.getChildren().clear();
						if(optionList!=null&&optionList.size()>0){
							for(Options option:optionList){
								DataCell dataCell = new DataCell();
								String name = option.getName();
								// Display names lose their braces and everything through the first
								// "]", e.g. "{[Main]Amount}" becomes "Amount".
								if(name!=null &&name.trim().length()>0){
									if(name.startsWith("{")){
										name = name.replace("{", "");
									}
									if(name.endsWith("}")){
										name = name.replace("}", "");
									}
									if(name.contains("]")){
										name = name.substring(name.indexOf("]")+1);
									}
								}
								dataCell.setName(name);
								// Cell id and property name are the text after the last dot of the
								// option's formId, e.g. "OrderEntityVar.amount" gives "amount";
								// hidden cells below use the same rule.
								dataCell.setId(option.getFormId().substring(option.getFormId().lastIndexOf(".")+1));
								dataCell.setPropertyName(option.getFormId().substring(option.getFormId().lastIndexOf(".")+1));
								dataCell.setPropertyType(option.getEdType());
								dataCell.setTitle(name);
								dataCell.setType(option.getEdType());
								dataCell.setCanSort(true);
								dataCell.setIsProperty(true);
								dataCell.setCanEdit(false);
								dataCell.setRowspan(0);
								dataCell.setColspan(0);
								dataCell.setAddEmptyItem(false);
								dataCell.setDisabled(false);
								// edType must be numeric text. Otherwise NumberFormatException
								// jumps to the catch below, which returns null.
								int uiType = Integer.valueOf(option.getEdType());
								dataCell.setEditor(DataType.getEditorType(uiType));
								dataCell.setDisplayType("text_type");
								String width = option.getWidth();
								// A stored width is used as given; without one, a fixed 120px is
								// applied only when there are more than 15 columns, e.g. 16
								// columns without widths all get 120px.
								if(width!=null&&width.trim().length()>0){
									dataCell.setStyle("width:"+width);
								}else{
									if(optionList.size()>15){
										dataCell.setStyle("width:120px;");
									}
								}
								String formatPattern = option.getStyle();
								// createDate always uses "yyyy-MM-dd HH:mm:ss", even when the
								// option carries its own style.
								if("createDate".equals(dataCell.getId())){
									formatPattern = "yyyy-MM-dd HH:mm:ss";
								}
								if(formatPattern!=null&&formatPattern.trim().length()>0){
									dataCell.setFormatPattern(formatPattern);
									// A stored or forced pattern gets the date format style only
									// when edType is exactly "2".
									if("2".equals(option.getEdType())){
										dataCell.setFormatStyle("date");
									}
								}else if(uiType==2){
									//form component
									MUIComponent component = FacesUtils.findComponentById(refFormModel.getViewRoot(), dataCell.getId());
									if(component instanceof DataCell){
										String pattern = ((DataCell)component).getFormatPattern();
										// For date columns without a style, the pattern comes from
										// the matching DataCell or DateTextBox of the source form
										// with seconds removed. For example, "yyyy-MM-dd HH:mm:ss"
										// becomes "yyyy-MM-dd HH:mm". An empty pattern falls back
										// to "yyyy-MM-dd HH:mm:ss", and components of other kinds
										// leave the cell without a pattern.
										if(pattern!=null&&pattern.indexOf(":ss")>0){
											pattern = pattern.replace(":ss", "");
										}
										if(pattern==null||pattern.trim().length()==0){
											pattern = "yyyy-MM-dd HH:mm:ss";
										}
										dataCell.setFormatPattern(pattern);
										dataCell.setFormatStyle("date");
									}else if(component instanceof DateTextBox){
										String pattern = ((DateTextBox)component).getDatePattern();
										if(pattern!=null&&pattern.indexOf(":ss")>0){
											pattern = pattern.replace(":ss", "");
										}
										if(pattern==null||pattern.trim().length()==0){
											pattern = "yyyy-MM-dd HH:mm:ss";
										}
										dataCell.setFormatPattern(pattern);
										dataCell.setFormatStyle("date");
									}
								}
								String code = option.getCodeId();
								String  dataType = option.getDataType();
								// For edTypes 5, 8 and 9 without a code id, the code is read from
								// the matching entity property's options, between the first "("
								// and the last character, e.g. "dict(C01)" gives "C01"; the first
								// property that yields a code ends the search.
								if((uiType == 5||uiType==8||uiType==9)){
									if(code==null||code.trim().length()==0){
										Iterator iter = entityProperties.iterator();
										while(iter.hasNext()){
											EntityProperty entityPro = (EntityProperty)iter.next();
											if(entityPro.getMid().equals(dataCell.getId())){
												String options = entityPro.getOptions();
												if(options!=null&&options.trim().length()>0){
													options = options.trim();
													int startIndex = options.indexOf("(");
													if(startIndex>0&&options.trim().endsWith("")){
														code = options.substring(startIndex+1,options.length()-1);
														break;
													}
												}
											}
										}
									}
								}
								// A code turns the cell into a dictionary display with a single
								// SelectItems child whose id uses the formId after its first dot,
								// e.g. "OrderEntityVar.status" gives "SelectItemsstatus".
								if(code != null&&code.trim().length()>0){
									dataCell.getChildren().clear();
									dataCell.setDisplayType("digital_dict");
									SelectItems item = new SelectItems();
									item.setReGetData(false);
									item.setId("SelectItems"+option.getFormId().substring(option.getFormId().indexOf(".")+1));
									item.setName("SelectItems"+option.getFormId().substring(option.getFormId().indexOf(".")+1));
									item.setIsQueryCached(false);
									item.setDataType(dataType);
									item.setCatalogId(code);
									dataCell.getChildren().add(item);
								}
								dataCell.setAllowRowSpanning(false);
								dataRow.getChildren().add(dataCell);
							}
						}
						// Hidden cells carry the entity properties that are not shown as columns,
						// so grid records still hold them; the script reads record.lockUser, which
						// is added first with the fixed id "HiddenCell003" and skipped in the
						// loop.
						HiddenCells hiddenCells = queryList.getHiddenCells();
						hiddenCells.getChildren().clear();
						HiddenCell lockUser = new HiddenCell();
						lockUser.setName("HiddenCell003");
						lockUser.setId("HiddenCell003");
						lockUser.setPropertyName("lockUser");
						hiddenCells.getChildren().add(lockUser);
						// When no data object exists for the entity, the lockUser cell is the only
						// hidden cell.
						DataObject data = DataObjectHelper.getDataObjectOfEntity(entity);
						if(data!=null){
							List props = data.getType().getProperties();
							Iterator iter = props.iterator();
							while(iter.hasNext()){
								Property property = (Property)iter.next();
								boolean isExist = false;
								if(optionList!=null&&optionList.size()>0){
									for(Options option:optionList){									
										String id = option.getFormId().substring(option.getFormId().lastIndexOf(".")+1);
										// Matching uses the same after-last-dot id as the data
										// cells, so a property shown as a column is never
										// duplicated as a hidden cell.
										if(id.equals(property.getName())){
											isExist = true;
										}
									}
								}
								if(!isExist&&!"lockUser".equals(property.getName())){
									HiddenCell hiddenCell = new HiddenCell();
									hiddenCell.setName("HiddenCell"+property.getName());
									hiddenCell.setId("HiddenCell"+property.getName());
									hiddenCell.setPropertyName(property.getName());
									hiddenCells.getChildren().add(hiddenCell);
								}
							}
						}
						MUIComponent component4 = FacesUtils.findComponentById(formModel.getViewRoot(), "toolBarItem4");
						MUIComponent component5 = FacesUtils.findComponentById(formModel.getViewRoot(), "toolBarItem5");
						MUIComponent component7 = FacesUtils.findComponentById(formModel.getViewRoot(), "toolBarItem7");
						// Toolbar items 4, 5 and 7 are shown only for a non-Ajax request without
						// check boxes and hidden otherwise; an item missing from the template is
						// skipped.
						if(!isRenderCheckBox&&(!AjaxUtils.isAjaxRequest(context))){
							if(component4!=null){
								component4.setRendered(true);
							}
							if(component5!=null){
								component5.setRendered(true);
							}
							if(component7!=null){
								component7.setRendered(true);
							}
						}else{
							if(component4!=null){
								component4.setRendered(false);
							}
							if(component5!=null){
								component5.setRendered(false);
							}
							if(component7!=null){
								component7.setRendered(false);
							}
						}
						queryList.getMergeHeaders();
						dataRow.getChildren();
						//查询视图,添加查看明细窗口
						if(mIsQueryMode != null && mIsQueryMode.trim().length() > 0){
							// Only mode "true" adds the detail dialog and appends the generated
							// script to the template's own; any other mode reaching here gets
							// neither.
							if("true".equals(mIsQueryMode)){
								addLookDetailDialog(formModel);
								String jsStr = getJSFuncStr(context,mIsQueryMode,isRenderCheckBox);
								formModel.setJsSrc(formModel.getJsSrc()+jsStr);
							}
						}
					} catch (Exception e) {
						System.out.println("Error parse document for create QueryList , init file is:#" + fileName);
						e.printStackTrace();
						return null;
					}
				}
				if (root != null) {
					root.setViewId("/matrix.rform");
				}
				// The query-set result is cached only for non-check-box requests; obj was already
				// checked for null before the build.
				if(!isRenderCheckBox){
					if(obj!=null){
						synchronized(this){
							this.dateMap.put(templateId+""+catalogId, obj.getLastEdit());
							this.modelMap.put(templateId+""+catalogId, formModel);
						}
					}
				}
				return formModel;
			} catch(Exception e) {
				e.printStackTrace();
				if (MDebugger.isLogEnable()) {
					MDebugger.debug("can not get form model from did or tid");
				}
				return null;
			} finally {
				// A failure while closing the stream is ignored so it cannot replace the value
				// already being returned.
				if(in != null){
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}else{
			return null;
		}
	}
	/**
	 * 查询主表信息
	 * @param entity
	 * @return
	 */
	private List<EntityProperty>getMainEntityProperty(String entity){
		// Finds the properties of the entity whose path equals entity through a subquery on
		// EntityInfo; quotes are doubled first, e.g. "a'b" goes in as "a''b".
		String hql = "from EntityProperty ep where ep.entityUuid=(select ei.uuid from EntityInfo ei where ei.entity='"+escapeHqlLiteral(entity)+"')";
		DataService dataService = (DataService) MFormContext.getService("DataService");
		List<EntityProperty> entityProperties = dataService.queryList(hql, null);
		return entityProperties;
	}
	/**
	 * 添加查看详细信息弹出框
	 * @param formModel
	 */
	private void addLookDetailDialog(FormModel formModel) {
		// Adds one modal dialog with id "DetailDialog" and an empty src, sized to the full width
		// on mobile and 60% on desktop.
		Dialogs dialogs = new Dialogs();
		Dialog detailDialog = new Dialog();
		detailDialog.setShowFooter(false);
		detailDialog.setAutoSize(false);
		detailDialog.setShowModalMask(false);
		detailDialog.setLayoutTopMargin(0);
		detailDialog.setCanDragReposition(false);
		detailDialog.setModalMaskOpacity(0);
		detailDialog.setShowTitle(true);
		detailDialog.setAnimateMinimize(true);
		detailDialog.setCanDragResize(false);
		detailDialog.setLayoutBottomMargin(0);
		detailDialog.setShowBody(false);
		detailDialog.setLayoutLeftMargin(0);
		detailDialog.setShowMinimizeButton(false);
		detailDialog.setLayoutMargin(0);
		detailDialog.setId("DetailDialog");
		detailDialog.setTitle("查看详细信息");
		detailDialog.setSrc("");
		detailDialog.setIsModal(true);
		detailDialog.setShowMaximizeButton(false);
		detailDialog.setAutoCenter(true);
		detailDialog.setShowHeaderIcon(true);
		detailDialog.setShowHeader(true);
		detailDialog.setLayoutRightMargin(0);
		if(RenderKitUtils.isMobile()){
			detailDialog.setStyle("width:100%;height:95%;");
		}else{
			detailDialog.setStyle("width:60%;height:95%;");
		}
		dialogs.getChildren().add(detailDialog);
		if(dialogs.getChildren()!=null&&dialogs.getChildren().size()>0){
			// Dialogs are attached under the component with id "form0"; a template without that id
			// gets no dialog.
			Form form = (Form)FacesUtils.findComponentById(formModel.getViewRoot(), "form0");
			if(form!=null){
				form.getChildren().add(dialogs);
			}
		}
	}
	//获取js方法脚本
	private String getJSFuncStr(MFacesContext context, String mIsQueryMode,
			boolean isRenderCheckBox) {
		// Builds browser JavaScript as one string: mode "false" without check boxes gets the
		// template, export, import, print, delete, lock and dialog-close functions, every other
		// combination gets addExtrMethod's showDetailInfo, and all get doubleClick2ReadDetail.
		StringBuffer str = new StringBuffer();
		if("false".equals(mIsQueryMode)){
			if(isRenderCheckBox){
				str.append(addExtrMethod(context));
			}else{
				// webContextPath and the Matrix helpers are page globals, and templateId and
				// configUUID are read from the page when the function runs, not when the script is
				// built.
				str.append(" function downLoadTemplate(){var templateId = Matrix.getFormItemValue('templateId');window.location.href=webContextPath+'/ApplicationSetServlet?type=template&templateId='+templateId;}");
				str.append(" function exportExcel(){var templateId = Matrix.getFormItemValue('templateId');window.location.href=webContextPath+'/ApplicationSetServlet?type=export&templateId='+templateId+'&configUUID='+document.getElementById('configUUID').value;}");
				str.append(" function importExcel(){Matrix.showWindow('UpLoadDialog')}");
				// a dialog closed by its close button hands no data; an import's success shows its rows in the grid
				str.append(" function onUpLoadDialogClose(data){data=data||{stateMsg:'close'};if(data.stateMsg=='success'){Matrix.say('导入成功');Matrix.refreshDataGridData('DataGrid001');}else if(data.stateMsg=='close'){}else{Matrix.warn('导入数据有问题!')}}");
				// Printing needs exactly one selected row; the #{param.piid} and #{param.formId}
				// texts are written into the script literally.
				str.append(" function printInfo(){var select = MDataGrid001.getSelection();if(select!=null && select.length==1){var mFlowBizId = select[0].mBizId;var piid='#{param.piid}';var formId = '#{param.formId}';window.open('print/print.jsp?fdid='+formId+'.rform&mFlowBizId='+mFlowBizId+'&matrix_view_flag=true&printCss=true&piid='+piid,'_blank');}else{Matrix.warn('请选择一条数据！');return false;}}");
				// The mobile delete collects ids without the lock check that the desktop version
				// makes before adding each row.
				if(RenderKitUtils.isMobile()){
					str.append(" function deleteSelect(){var curUserId = Matrix.getFormItemValue('userId');var items = MDataGrid001.getSelection();var uuids = '';if(items!=null && items.length>0){for(var i = 0;i<items.length;i++){var data = items[i];uuids+=data.mBizId;if(i!=items.length-1){uuids+=',';}}}if(uuids!=''){Matrix.setFormItemValue('uuids',uuids);}}");
				}else{
					str.append(" function deleteSelect(){var curUserId = Matrix.getFormItemValue('userId');var items = MDataGrid001.getSelection();var uuids = '';if(items!=null && items.length>0){for(var i = 0;i<items.length;i++){var data = items[i];if(data.lockUser!=null && data.lockUser!=''){Matrix.warn('该数据已被锁定，不能执行删除!');return false;}uuids+=data.mBizId;if(i!=items.length-1){uuids+=',';}}}if(uuids!=''){Matrix.setFormItemValue('uuids',uuids);}}");
				}
				// lock() joins the selected rows' mBizId values with commas into the uuids item,
				// and stops with a warning, leaving uuids unchanged, at the first row locked by
				// someone else or already locked by the current user.
				str.append(" function lock(){");
				str.append("var curUserId = Matrix.getFormItemValue('userId');");
				str.append("var select = MDataGrid001.getSelection();");
				str.append("if(select!=null && select.length>0){");
				str.append("var uuids = '';");
				str.append("for(var i = 0 ;i<select.length;i++){");
				str.append("var item = select[i];");
				str.append("var lockUser = item.lockUser;");
				str.append("var mBizId = item.mBizId;");
				str.append("if(lockUser!=null&&lockUser!=''&&lockUser!=curUserId){");
				str.append("Matrix.warn('该数据已被其他用户锁定，您没有操作权限!');return;");
				str.append("}else {");
				str.append("if(lockUser==curUserId){Matrix.warn('您已经锁定该数据!');return;}");
				str.append("uuids+=mBizId;}");
				str.append("if(i!=select.length-1){");
				str.append("uuids+=',';");
				str.append("}");
				str.append("}");
				str.append("Matrix.setFormItemValue('uuids',uuids);");
				str.append("}");
				str.append("}");
				// unLock() mirrors lock(), but stops at a row locked by someone else or at a row
				// that is not locked at all.
				str.append(" function unLock(){");
				str.append("var curUserId = Matrix.getFormItemValue('userId');");
				str.append("var select = MDataGrid001.getSelection();");
				str.append("if(select!=null && select.length>0){");
				str.append("var uuids = '';");
				str.append("for(var i = 0 ;i<select.length;i++){");
				str.append("var item = select[i];");
				str.append("var lockUser = item.lockUser;");
				str.append("var mBizId = item.mBizId;");
				str.append("if(lockUser!=null&&lockUser!=''&&lockUser!=curUserId){");
				str.append("Matrix.warn('该数据已被其他用户锁定，您没有操作权限!');return;");
				str.append("}else {");
				str.append("if(lockUser==null ||lockUser==''){Matrix.warn('该数据没有锁定!');return;}");
				str.append("uuids+=mBizId;}");
				str.append("if(i!=select.length-1){");
				str.append("uuids+=',';");
				str.append("}");
				str.append("}");
				str.append("Matrix.setFormItemValue('uuids',uuids);");
				str.append("}");
				str.append("}");
				str.append(" function checkHasLock(value,record,colNum,rowNum,grid){");
				if(RenderKitUtils.isMobile()){
					str.append("return '';");
				}else{
					str.append("var lockUser = record.lockUser;");
					str.append("if(lockUser!=null && lockUser!='null'&&lockUser!='undefined'&& lockUser!=''){");
					str.append("return '<img src='+webContextPath+'/resource/images/lock.png />';");
					str.append("}else{");
					str.append("return '';");
					str.append("}");
				}
				str.append("}");
				// The desktop edit check looks only at the first selected row before opening
				// UpdateDialog.
				str.append(" function checkHasAuth2Update(){");
				str.append("var curUserId = Matrix.getFormItemValue('userId');");
				str.append("var select = MDataGrid001.getSelection();");
				if(RenderKitUtils.isMobile()){
					str.append("Matrix.showWindow('UpdateDialog');");
				}else{
					str.append("if(select[0].lockUser!='' && select[0].lockUser!='null'){");
					str.append("Matrix.warn('该数据已被锁定，不能执行该操作!');return;");
					str.append("}else{");
					str.append("Matrix.showWindow('UpdateDialog');");
					str.append("}");
				}
				str.append("}");
				str.append(" function doubleClick2Update(viewer, record, recordNum, field, fieldNum, value, rawValue){");
				str.append("doubleClick2ReadDetail(viewer, record, recordNum, field, fieldNum, value, rawValue);");
				str.append("}");
				str.append(" function onUpdateDialogClose(){Matrix.refreshDataGridData('DataGrid001');}");
				str.append(" function onAddDialogClose(){Matrix.refreshDataGridData('DataGrid001');}");
			}
		}else{
			str.append(addExtrMethod(context));
		}
		//查看表单详情
		boolean isH5 = RenderKitUtils.isHtml5(context);
		// The text opens with "</script><script>", so when it is written inside a script element
		// doubleClick2ReadDetail starts in a fresh one.
		str.append("</script><script>  function doubleClick2ReadDetail(viewer, record, recordNum, field, fieldNum, value, rawValue,power){");
		str.append(" var formId = Matrix.getFormItemValue('formId');");
		str.append("var templateId = Matrix.getFormItemValue('templateId');");
		str.append("var mIsQueryMode = Matrix.getFormItemValue('mIsQueryMode');");
		str.append("if(record!=null){");
		str.append("var flowBizId = record.mBizId;");
		str.append("if(flowBizId!=null && flowBizId!='' && flowBizId!='null' && flowBizId!='undefined'){");
		// The request names the server event getReadFormArgs, which addFormOperateEvent registers,
		// and sends the row's mBizId with formId, templateId and mode; the JSON is assembled as
		// text and then decoded.
		str.append("var newData = \"{'flowBizId':'\"+flowBizId+\"','formId':'\"+formId+\"','templateId':'\"+templateId+\"','mIsQueryMode':'\"+mIsQueryMode+\"','matrix_user_command':'getReadFormArgs'}\";");
		str.append("var synJson = isc.JSON.decode(newData);");
		str.append("var url = webContextPath+'/matrix.rform?configUUID='+document.getElementById('configUUID').value+'&matrix_send_request=true&matrix_form_tid='+document.getElementById('matrix_form_tid').value;");
		str.append("Matrix.sendRequest(url,synJson,function(data){");
		str.append("if(data!=null && data.data!=''){");
		str.append("var result = isc.JSON.decode(data.data);");
		str.append("var hasFlow = result.hasFlow;");
		// hasFlow "false" opens the record's own form with mFlowBizId; otherwise result "false"
		// warns that the flow is unavailable, and any other result opens ViewForm.rform with the
		// returned formId, pdid, plateId, piid and authId.
		str.append("if(hasFlow!=null && hasFlow!='' && hasFlow=='false'){");
		str.append("var form = Matrix.getFormItemValue('formId');");
		// isH5 is fixed when the script is generated, so the mHtml5Flag value reflects the request
		// that built the page.
		str.append("var src = webContextPath+'/'+form+'.rform?configUUID='+document.getElementById('configUUID').value+'&mFlowBizId='+flowBizId+'&matrix_view_flag=true&mode=runmode" +
				"&mHtml5Flag="+isH5+"';");
		str.append("if(power){");
		str.append(" src = webContextPath+'/'+form+'.rform?configUUID='+document.getElementById('configUUID').value+'&mAuthScopeId='+power+'&mFlowBizId='+flowBizId+'&matrix_view_flag=true&mode=runmode" +
				"&mHtml5Flag="+isH5+"';");
		str.append("}");
		// Mobile opens a layer window sized 100% by 95%; desktop calls openCtpWindow with the same
		// URL.
		if(RenderKitUtils.isMobile()){
			str.append("layer.open({");
			str.append("id:'detailInfo',");
			str.append("type : 2,");
			str.append("title : ['查看详细页面'],");
			str.append("shadeClose: false, ");
			str.append("area : [ '100%', '95%' ],");
			str.append("content :src");
			str.append("});");
		}else{
			str.append(" openCtpWindow({'url':src,'title':'查看详细页面'});");
		}
		str.append("}else{");
		str.append("var flag = result.result;");
		str.append("if(flag!=null && flag!='' && flag=='false'){");
		str.append("Matrix.warn('流程未发布或者不存在，请联系管理员!');");
		str.append("return;");
		str.append("}else{");
		str.append("var formId = result.formId;");
		str.append("var pdid = result.pdid;");
		str.append("var plateId = result.plateId;");
		str.append("var piid = result.piid;");
		str.append("var authId=result.authId;");
		str.append("var src = webContextPath+'/ViewForm.rform?configUUID='+document.getElementById('configUUID').value+'&mHtml5Flag="+isH5
				+"&mFlowBizId='+flowBizId+'&matrix_view_flag=true&isInitLoad=1&formId='+formId+'&pdid='+pdid+'&mBizId='+plateId+'&piid='+piid+'&authId='+authId;");
		str.append("if(power){");
		str.append(" src = webContextPath+'/ViewForm.rform?configUUID='+document.getElementById('configUUID').value+'&mHtml5Flag="+isH5
				+"&mAuthScopeId='+power+'&mFlowBizId='+flowBizId+'&matrix_view_flag=true&isInitLoad=1&formId='+formId+'&pdid='+pdid+'&mBizId='+plateId+'&piid='+piid+'&authId='+authId;");
		str.append("}");
		if(RenderKitUtils.isMobile()){
			//mobile
			str.append("layer.open({");
			str.append("id:'detailInfo',");
			str.append("type : 2,");
			str.append("title : ['查看详细页面'],");
			str.append("shadeClose: false,");
			str.append("area : [ '100%', '95%' ],");
			str.append("content :src");
			str.append("});");
		}else{
			str.append("openCtpWindow({'url':src,'title':'查看流程详细页面'});");
		}
		str.append("}");
		str.append("}");
		str.append("}");
		str.append("});");
		str.append("}");
		str.append("}");
		str.append("}");
		return str.toString();
	}
	private String addExtrMethod(MFacesContext context) {
		StringBuffer str = new StringBuffer();
		// showDetailInfo needs exactly one selected row and non-blank formId and mBizId; a power
		// argument adds mAuthScopeId to the URL.
		str.append(" function showDetailInfo(power){");
		str.append("var select = MDataGrid001.getSelection();");
		str.append("if(select!=null && select.length==1){");
		str.append("var record = select[0];");
		str.append("var mBizId = record.mBizId;");
		str.append("var formId = Matrix.getFormItemValue('formId');");
		str.append("if(formId!=null && mBizId!=null && formId!='' && mBizId!=''){");
		str.append("var url = webContextPath+'/'+formId+'.rform?mFlowBizId='+mBizId+'&mshowSelectDetail=true&mode=runmode&isRenderCheckBox=true&matrix_view_flag=true&mode=runmode&mHtml5Flag=true'");
		str.append(";");
		str.append("if(power){");
		str.append(" url = webContextPath+'/'+formId+'.rform?mFlowBizId='+mBizId+'&mAuthScopeId='+power+'&mshowSelectDetail=true&mode=runmode&isRenderCheckBox=true&matrix_view_flag=true&mode=runmode&mHtml5Flag=true'");
		str.append(";");
		str.append("}");
		if(RenderKitUtils.isMobile()){
			str.append("layer.open({");
			str.append("id:'detailInfo',");
			str.append("type : 2,");
			str.append("title : ['查看详细页面'],");
			str.append("shadeClose: false, ");
			str.append("area : [ '100%', '95%' ],");
			str.append("content :url");
			str.append("});");
		}else{
			// On desktop the detail page loads into the parent page's "detail_iframe" element, and
			// nothing happens when that element is absent.
			str.append("var detail_iframe = parent.document.getElementById('detail_iframe');");
			str.append("if(detail_iframe){");
			str.append("detail_iframe.src = url");
			str.append("}");
		}
		boolean isH5 = RenderKitUtils.isHtml5(context);
		str.append("}}}");
		//查询组件首次加载时，不显示
		str.append("window.onload=function(){var queryForm = document.getElementById('QueryForm001_tb_div');if(queryForm!=null){queryForm.parentElement.parentElement.style.display='none';}}");
		return str.toString();
	}
	//检查当前人是否有按钮的权限
	private void addInitEvent(FormModel formModel){
		// Builds an init event calling ApplicationSetService.hasAuth with templateId and
		// mIsQueryMode from request parameters, storing the String result in #{hasAuth}, and sets
		// it as the model's init event.
		FormEvent initEvent = new FormEvent();
		Operation operation = new Operation();
		operation.setName("hasAuth");
		operation.setService("ApplicationSetService");
		operation.setMethodName("hasAuth");
		operation.setMethodTitle("hasAuth");
		operation.setType("javabean");
		InputPO input = new InputPO();
		input.setType("String");
		input.setToType("String");
		input.setName("templateId");
		input.setValue("#{param.templateId}");
		InputPO input1 = new InputPO();
		input1.setType("String");
		input1.setToType("String");
		input1.setName("mIsQueryMode");
		input1.setValue("#{param.mIsQueryMode}");
		List<InputPO> inputs = new ArrayList<InputPO>();
		inputs.add(input);
		inputs.add(input1);
		operation.setInputs(inputs);
		ReturnPO returnPo = new ReturnPO();
		returnPo.setType("String");
		returnPo.setValue("#{hasAuth}");
		operation.setReturnPO(returnPo);
		initEvent.addOperation(operation);
		formModel.setInitEvent(initEvent);
	}
	private void addDialogs(FormModel formModel,String addDialogSrc, String updateDialogSrc) {
		// The add and edit dialogs both load "AppSetCommonPage.rform" and pass their source as the
		// formId parameter; a blank source skips that dialog, while the upload dialog is always
		// added.
		Dialogs dialogs = new Dialogs();
		if(addDialogSrc!=null&&addDialogSrc.trim().length()>0){
			OpenDialog openDialog = new OpenDialog();
			OpenParam openParam1 = new OpenParam();
			// A new record starts with an empty mFlowBizId; the edit dialog instead passes the
			// selected grid row's mBizId.
			openParam1.setParam("mFlowBizId");
			openParam1.setValue("");
			OpenParam openParam2 = new OpenParam();
			openParam2.setParam("formId");
			openParam2.setValue(addDialogSrc);
			OpenParam openParam4= new OpenParam();
			openParam4.setParam("iframewindowid");
			// Parameter values such as this one are script text to be evaluated on the page, not
			// literal values.
			openParam4.setValue("Matrix.getFormItemValue('iframewindowid')");
			addDialogSrc = "AppSetCommonPage.rform";
			Dialog addDialog = new Dialog();
			addDialog.setShowFooter(false);
			addDialog.setAutoSize(false);
			addDialog.setShowModalMask(false);
			addDialog.setLayoutTopMargin(0);
			addDialog.setCanDragReposition(false);
			addDialog.setModalMaskOpacity(0);
			addDialog.setShowTitle(true);
			addDialog.setAnimateMinimize(true);
			addDialog.setCanDragResize(false);
			addDialog.setLayoutBottomMargin(0);
			addDialog.setShowBody(false);
			addDialog.setLayoutLeftMargin(0);
			addDialog.setShowMinimizeButton(false);
			addDialog.setLayoutMargin(0);
			addDialog.setId("AddDialog");
			addDialog.setTitle("添加信息");
			addDialog.setShowMaximizeButton(true);
			addDialog.setSrc(addDialogSrc);
			addDialog.setIsModal(true);
			addDialog.setShowMaximizeButton(true);
			addDialog.setShowCloseButton(true);
			addDialog.setAutoCenter(true);
			addDialog.setShowHeaderIcon(true);
			addDialog.setShowHeader(true);
			addDialog.setLayoutRightMargin(0);
			// On mobile the dialog fills the width and hides its header and close button.
			if(RenderKitUtils.isMobile()){
				addDialog.setStyle("width:100%;height:95%;");
				addDialog.setShowHeader(false);
				addDialog.setShowCloseButton(false);
			}else{
				addDialog.setStyle("width:95%;height:95%;");
			}
			openDialog.getChildren().add(openParam1);
			openDialog.getChildren().add(openParam2);
			openDialog.getChildren().add(openParam4);
			addDialog.getChildren().add(openDialog);
			dialogs.getChildren().add(addDialog);
		}
		if(updateDialogSrc!=null&&updateDialogSrc.trim().length()>0){
			OpenDialog openDialog = new OpenDialog();
			OpenParam openParam1 = new OpenParam();
			openParam1.setParam("mFlowBizId");
			// The edit dialog reads mBizId from the selection of "DataGrid001", so the grid id set
			// in getFormModel must match.
			openParam1.setValue("Matrix.getDataGridSelectionRecordProperty('DataGrid001','mBizId');");
			OpenParam openParam2 = new OpenParam();
			openParam2.setParam("formId");
			openParam2.setValue(updateDialogSrc);
			OpenParam openParam4= new OpenParam();
			openParam4.setParam("iframewindowid");
			openParam4.setValue("Matrix.getFormItemValue('iframewindowid')");
			updateDialogSrc = "AppSetCommonPage.rform";
			Dialog updateDialog = new Dialog();
			updateDialog.setShowFooter(false);
			updateDialog.setAutoSize(false);
			updateDialog.setShowModalMask(false);
			updateDialog.setLayoutTopMargin(0);
			updateDialog.setCanDragReposition(false);
			updateDialog.setModalMaskOpacity(0);
			updateDialog.setShowTitle(true);
			updateDialog.setAnimateMinimize(true);
			updateDialog.setShowMaximizeButton(true);
			updateDialog.setCanDragResize(false);
			updateDialog.setLayoutBottomMargin(0);
			updateDialog.setShowBody(false);
			updateDialog.setLayoutLeftMargin(0);
			updateDialog.setShowMinimizeButton(false);
			updateDialog.setLayoutMargin(0);
			updateDialog.setId("UpdateDialog");
			updateDialog.setTitle("编辑信息");
			updateDialog.setSrc(updateDialogSrc);
			updateDialog.setIsModal(true);
			updateDialog.setShowMaximizeButton(true);
			updateDialog.setAutoCenter(true);
			updateDialog.setShowHeaderIcon(true);
			updateDialog.setShowHeader(true);
			updateDialog.setLayoutRightMargin(0);
			updateDialog.setShowCloseButton(true);
			if(RenderKitUtils.isMobile()){
				updateDialog.setStyle("width:100%;height:95%;");
				updateDialog.setShowHeader(false);
				updateDialog.setShowCloseButton(false);
			}else{
				updateDialog.setStyle("width:90%;height:95%;");
			}
			openDialog.getChildren().add(openParam1);
			openDialog.getChildren().add(openParam2);
			openDialog.getChildren().add(openParam4);
			updateDialog.getChildren().add(openDialog);
			dialogs.getChildren().add(updateDialog);
		}
		//导入
		OpenDialog openDialog = new OpenDialog();
		OpenParam openParam = new OpenParam();
		openParam.setParam("iframewindowid");
		openParam.setValue("Matrix.getFormItemValue('iframewindowid')");
		OpenParam openParam1 = new OpenParam();
		openParam1.setParam("templateId");
		openParam1.setValue("Matrix.getFormItemValue('templateId')");
		updateDialogSrc = "AppSetCommonPage.rform";
		Dialog upLoadDialog = new Dialog();
		upLoadDialog.setShowFooter(false);
		upLoadDialog.setAutoSize(false);
		upLoadDialog.setShowModalMask(false);
		upLoadDialog.setLayoutTopMargin(0);
		upLoadDialog.setCanDragReposition(false);
		upLoadDialog.setModalMaskOpacity(0);
		upLoadDialog.setShowTitle(true);
		upLoadDialog.setAnimateMinimize(true);
		upLoadDialog.setCanDragResize(false);
		upLoadDialog.setLayoutBottomMargin(0);
		upLoadDialog.setShowBody(false);
		upLoadDialog.setLayoutLeftMargin(0);
		upLoadDialog.setShowMinimizeButton(false);
		upLoadDialog.setLayoutMargin(0);
		upLoadDialog.setId("UpLoadDialog");
		upLoadDialog.setTitle("上传Excel");
		// The upload dialog loads the Excel upload page with iframewindowid and templateId;
		// importExcel in the generated script opens it and onUpLoadDialogClose handles its result.
		upLoadDialog.setSrc("form/admin/custom/application/UpLoadExcel.jsp");
		upLoadDialog.setIsModal(true);
		upLoadDialog.setShowMaximizeButton(false);
		upLoadDialog.setAutoCenter(true);
		upLoadDialog.setShowHeaderIcon(true);
		upLoadDialog.setShowHeader(true);
		upLoadDialog.setLayoutRightMargin(0);
		upLoadDialog.setStyle("width:60%;height:50%;");
		openDialog.getChildren().add(openParam);
		openDialog.getChildren().add(openParam1);
		upLoadDialog.getChildren().add(openDialog);
		dialogs.getChildren().add(upLoadDialog);
		// The upload dialog is always present, so the dialogs container is always attached when
		// "form0" exists.
		if(dialogs.getChildren()!=null&&dialogs.getChildren().size()>0){
			Form form = (Form)FacesUtils.findComponentById(formModel.getViewRoot(), "form0");
			if(form!=null){
				form.getChildren().add(dialogs);
			}
		}
	}
	private void addOtherButtons(FormModel formModel,MFacesContext context,ActionButtons actionBtns,Utilization utilization) {
		// One action expression is shared by the delete and advanced-query buttons.
		ValueExpression ve = context.getApplication().getExpressionFactory().createValueExpression(
				context.getELContext(), "#{FormAction.doAction}", Object.class);
		//删除
		boolean isDelete = utilization.isDel();
		// A delete button is added only when the Utilization allows deletion, and an
		// advanced-query button only when it allows selection.
		if(isDelete){
			ToolBarMenu menu = new ToolBarMenu();
			ToolBarItem delBtn = new ToolBarItem();
			delBtn.setIconClass("EditorIconRemove");
			delBtn.setButtonType("submit");
			delBtn.setCustomIcon("/resource/images/delete.png");
			ve.getExpressionString();
			delBtn.setValueExpression("action", ve);
			delBtn.setActionStr("#{FormAction.doAction}");
			delBtn.setConfirm(true);
			delBtn.setValue("删除");
			delBtn.setPartialSubmit(true);
			delBtn.setValidateForm(true);
			delBtn.setConfirmMessage("确认删除?");
			delBtn.setOnpostclick("Matrix.refreshDataGridData('DataGrid001')");
			delBtn.setImmediate(false);
			// The click handler deleteSelect() fills the uuids item first; the form event then
			// calls ApplicationSetService.deleteSelect with #{param.uuids}, and the grid is
			// refreshed after the post.
			delBtn.setOnclick("deleteSelect();");
			delBtn.setId("toolBarItemDel");
			delBtn.setName("toolBarItemDel");
			FormEvent formEvent = new FormEvent();
			Operation operation = new Operation();
			InputPO inputPO = new InputPO();
			List<InputPO>inputPos = new ArrayList();
			inputPO.setName("uuids");
			inputPO.setType("String");
			inputPO.setToType("String");
			inputPO.setValue("#{param.uuids}");
			inputPos.add(inputPO);
			operation.setInputs(inputPos);
			operation.setMethodName("deleteSelect");
			operation.setService("ApplicationSetService");
			operation.setServiceName("ApplicationSetService");
			operation.setMethodTitle("deleteSelect");
			operation.setName("deleteSelect");
			operation.setType("javabean");
			formEvent.addOperation(operation);
			delBtn.getChildren().add(formEvent);
			actionBtns.getChildren().add(delBtn);
		}
		//查询
		boolean isQuery = utilization.isSelect();
		if(isQuery){
			ToolBarItem item = new ToolBarItem();
			item.setId("MtoolBarItemQuery");
			item.setButtonType("button");
			item.setValue("高级查询");
			item.setPartialSubmit(true);
			item.setValidateForm(true);
			item.setName("高级查询");
			item.setIconClass("EditorIconQuery");
			item.setImmediate(false);
			item.setValueExpression("action", ve);
			item.setActionStr("#{FormAction.doAction}");
			// This button opens the custom filter of "DataGrid001" on the page.
			item.setOnclick("Matrix.showDataGridCustomFilter('DataGrid001');");
			item.setConfirm(false);
			actionBtns.getChildren().add(item);
		}
		utilization.isExport();
		utilization.isPrint();
		utilization.isCount();
		utilization.isLock();
		utilization.isLog();
	}
	/**
	 * 添加新增按钮
	 */
	private void addAddButton(MFacesContext context,
			ActionButtons actionBtns, String add) {
		// Every existing action button is removed first, so this must run before any other button
		// is added to the same container; the new button only opens AddDialog.
		actionBtns.getChildren().clear();
		ToolBarItem addBtn = new ToolBarItem();
		addBtn.setIconClass("EditorIconAdd");
		addBtn.setButtonType("button");
		addBtn.setCustomIcon("/resource/images/new.png");
		ValueExpression ve = null;
		ve = context.getApplication().getExpressionFactory().createValueExpression(
				context.getELContext(), "#{FormAction.doAction}", Object.class);
		ve.getExpressionString();
		addBtn.setValueExpression("action", ve);
		addBtn.setActionStr("#{FormAction.doAction}");
		addBtn.setConfirm(false);
		addBtn.setValue("新增");
		addBtn.setPartialSubmit(false);
		addBtn.setValidateForm(true);
		addBtn.setImmediate(false);
		addBtn.setOnclick("Matrix.showWindow('AddDialog')");
		addBtn.setId("toolBarItemAdd");
		addBtn.setName("toolBarItemAdd");
		actionBtns.getChildren().add(addBtn);
	}
	/**
	 * 设置编辑按钮
	 * @param context
	 * @param actionBtns
	 * @param editForm
	 */
	private void addEditButton(MFacesContext context,
			ActionButtons actionBtns, String editForm) {
		// A null or blank editForm adds nothing; the pre-click check validates the grid selection
		// before UpdateDialog opens.
		if (editForm != null && editForm.trim().length() > 0) {
			ToolBarItem editBtn = new ToolBarItem();
			editBtn.setIconClass("EditorIconEdit");
			editBtn.setButtonType("button");
			editBtn.setCustomIcon("/resource/images/edit.png");
			ValueExpression ve = null;
			ve = context.getApplication().getExpressionFactory().createValueExpression(
					context.getELContext(), "#{FormAction.doAction}", Object.class);
			ve.getExpressionString();
			editBtn.setValueExpression("action", ve);
			editBtn.setActionStr("#{FormAction.doAction}");
			editBtn.setConfirm(false);
			editBtn.setValue("修改");
			editBtn.setPartialSubmit(false);
			editBtn.setValidateForm(true);
			editBtn.setImmediate(false);
			editBtn.setOnclick("Matrix.showWindow('UpdateDialog')");
			editBtn.setOnpreclick("Matrix.validateDataGridSelection('DataGrid001');");
			editBtn.setId("toolBarItemEdit");
			editBtn.setName("toolBarItemEdit");
			actionBtns.getChildren().add(editBtn);
		}
	}
	/**
	 * 初始化申请视图对象
	 * @param templateId
	 * @return
	 */
	private Utilization queryListUtilizationObject(String templateId){
		// Returns the Utilization whose uuid equals templateId, or what queryObject gives when
		// none matches.
		String hql = "from Utilization where uuid='"+escapeHqlLiteral(templateId)+"'";
		DataService dataService = (DataService) MFormContext.getService("DataService");
		return (Utilization) dataService.queryObject(hql, null);
	}
	//转义HQL字符串常量中的单引号
	private static String escapeHqlLiteral(String value){
		// Null passes through unchanged, so concatenating it into HQL writes the text "null".
		if(value == null){
			return null;
		}
		// Doubling each single quote keeps the value inside its quoted HQL literal, e.g. "it's"
		// becomes "it''s".
		return value.replace("'", "''");
	}
	
	private void addSysQueryField(
			QueryForm queryForm, 
			String sysQueryCondition, 
			String sysQueryConditionVal, 
			String queryEntityMid, 
			List entityProperties,
			String mIsQueryMode) {
		// The properties and type map are read but only the condition text below is used to build
		// the query condition.
		List<EntityProperty> properties = getQueryEntityProperty(queryEntityMid);
		Map<String,Integer> map = getEntityProsMap(properties);
		if (sysQueryCondition != null&& sysQueryCondition.trim().length() > 0&& sysQueryConditionVal != null&&sysQueryConditionVal.trim().length() > 0) {
			// The condition is rewritten by getLastCondition and then converOrgCondition before it
			// is stored in a new QueryCondition.
			String condition = getLastCondition(sysQueryConditionVal,entityProperties,mIsQueryMode);
			condition = converOrgCondition(condition);
			QueryCondition queryCondition = new QueryCondition();
			queryCondition.setValue(condition);
			// Ids number from the form's current child count, e.g. three existing children give
			// "QueryCondition004".
			queryCondition.setId("QueryCondition00"+(queryForm.getChildren().size()+1));
			queryCondition.setName("组合查询项00"+(queryForm.getChildren().size()+1));
			queryForm.getChildren().add(queryCondition);
		}
	}
	//转换组织架构相关条件为具体值
	public String converOrgCondition(String condition) {
		// conn is never opened here, so getTotalDepId receives null; an exception is swallowed and
		// the condition as rewritten so far is returned.
		Connection conn= null;
		try{
			// {currentDep(x)} and {role(x)} become quoted literals, while {dep(x)} becomes a list
			// of department ids from the identity store.
			condition =getId(condition,"{currentDep");
			//当前部门及下级部门
			condition =getTotalDepId(condition,conn);
			condition =getId(condition,"{role");
		}catch(Exception e){
			
		}finally{
			try {
				if(conn!=null){
					conn.close();
				}
			} catch (SQLException e) {
				
			}
		}
		return condition;
	}
	private String getId(String str,String methodName){
		// Each methodName(arg) call is replaced by 'arg', dropping the two characters after the
		// argument, e.g. "x={role( R1 )}" with "{role" becomes "x='R1'".
		int beginIndex = str.indexOf(methodName+"(");
		String value = null;
		while(beginIndex>=0){
			int endIndex = str.substring(beginIndex+methodName.length()+1).indexOf(")");
			String param = str.substring(beginIndex+methodName.length()+1,beginIndex+methodName.length()+1+endIndex);
			param = param.trim(); 
			value = "'"+param+"'";
			str =str.substring(0, beginIndex)+value+str.substring(beginIndex+methodName.length()+1+endIndex+2);
			// The search restarts on the rewritten text, so every occurrence is replaced; an
			// argument with no closing parenthesis makes the substring throw.
			beginIndex = str.indexOf(methodName+"(");
		}
		return str;
	}
	private String getTotalDepId(String str,Connection conn){
		String methodName = "{dep";
		int beginIndex = str.indexOf(methodName+"(");
		String  value=null;
		while(beginIndex>=0){
			int endIndex = str.substring(beginIndex+methodName.length()+1).indexOf(")");
			String param = str.substring(beginIndex+methodName.length()+1,beginIndex+methodName.length()+1+endIndex);
			param = param.trim(); 
			if(param.startsWith("'")){param = param.substring(1);}
			if(param.endsWith("'")){param = param.substring(0, param.length()-1);}
			String depId = param;
			List depIds = new ArrayList();
			depIds.add(depId);
			IdentityStore store = OrganizationDAO.getOrganizationStore();
			// The lookup uses the current user's org id together with the connection passed in.
			List totalDepIds = store.getTotalDepIds(depIds, MFormContext.getUser().getOrgId(),conn);
			StringBuffer depIdsStr = new StringBuffer();
			boolean isFirst = true;
			for(Iterator iter = totalDepIds.iterator();iter.hasNext();){
				// isFirst places a comma before every id except the first; an empty result
				// replaces the call with nothing.
				if(!isFirst){depIdsStr.append(",");}
				String id = (String)iter.next();
				depIdsStr.append("'");
				depIdsStr.append(id);
				depIdsStr.append("'");
				isFirst = false;
			}
			// Each "{dep(id)}" becomes the quoted, comma-separated ids returned by getTotalDepIds.
			// For example, "d in ({dep('D1')})" becomes "d in ('D1','D2')" when the store returns
			// D1 and D2. Leading and trailing single quotes on the argument are removed before the lookup.
			str =str.substring(0, beginIndex)+depIdsStr.toString()+str.substring(beginIndex+methodName.length()+1+endIndex+2);
			beginIndex = str.indexOf(methodName+"(");
		}
		return str;
	}
	
	//对转换后的查询条件进行最后的转换
	private String getLastCondition(String conditionVal,List optionList,String mIsQueryMode) {
		//替换#,{,},[,]并加上o.
		conditionVal = conditionVal.replace("#", "");
		conditionVal = conditionVal.replace("{", "");
		conditionVal = conditionVal.replace("}", "");
		conditionVal = conditionVal.replace("[", "");
		conditionVal = conditionVal.replace("]", "");
		// When the text contains a property mid and a dot, everything before the first dot becomes
		// "o", e.g. "Order.amount==5" becomes "o.amount=5"; the first matching property ends the
		// loop.
		for(Iterator iter = optionList.iterator();iter.hasNext();){
			EntityProperty option = (EntityProperty)iter.next();
			String mid =option.getMid();
			if(conditionVal.indexOf(mid)!=-1){
				if(conditionVal.indexOf(".")!=-1){
					conditionVal = "o"+conditionVal.substring(conditionVal.indexOf("."));
					if(conditionVal.contains("==")){
						conditionVal = conditionVal.replace("==", "=");
					}
					break;
				}
			}
		}
		// Placeholders become quoted values from QueryModel.getRelValueFromId; longer names come
		// before the shorter names they contain, e.g. system_date_time before system_date and
		// currentYear_begin_date before currentYear, so a shorter replacement cannot split a
		// longer name.
		if(conditionVal.contains("loger_id")){
			conditionVal = conditionVal.replace("loger_id", "'"+QueryModel.getRelValueFromId("loger_id")+"'");
		}
		if(conditionVal.contains("loger_name")){
			conditionVal = conditionVal.replace("loger_name", "'"+QueryModel.getRelValueFromId("loger_name")+"'");
		}
		if(conditionVal.contains("loger_deptName")){
			conditionVal = conditionVal.replace("loger_deptName", "'"+QueryModel.getRelValueFromId("loger_deptName")+"'");
		}
		if(conditionVal.contains("loger_deptId")){
			conditionVal = conditionVal.replace("loger_deptId", "'"+QueryModel.getRelValueFromId("loger_deptId")+"'");
		}
		if(conditionVal.contains("loger_orgName")){
			conditionVal = conditionVal.replace("loger_orgName", "'"+QueryModel.getRelValueFromId("loger_orgName")+"'");
		}
		if(conditionVal.contains("loger_orgId")){
			conditionVal = conditionVal.replace("loger_orgId", "'"+QueryModel.getRelValueFromId("loger_orgId")+"'");
		}
		if(conditionVal.contains("system_date_time")){
			conditionVal = conditionVal.replace("system_date_time", "'"+QueryModel.getRelValueFromId("system_date_time")+"'");
		}
		if(conditionVal.contains("system_date")){
			conditionVal = conditionVal.replace("system_date", "'"+QueryModel.getRelValueFromId("system_date")+"'");
		}
		if(conditionVal.contains("system_time")){
			conditionVal = conditionVal.replace("system_time", "'"+QueryModel.getRelValueFromId("system_time")+"'");
		}
		if(conditionVal.contains("currentWeek_begin_date")){
			conditionVal = conditionVal.replace("currentWeek_begin_date", "'"+QueryModel.getRelValueFromId("currentWeek_begin_date")+"'");
		}
		if(conditionVal.contains("currentWeek_end_date")){
			conditionVal = conditionVal.replace("currentWeek_end_date", "'"+QueryModel.getRelValueFromId("currentWeek_end_date")+"'");
		}
		if(conditionVal.contains("currentMonth_begin_date")){
			conditionVal = conditionVal.replace("currentMonth_begin_date", "'"+QueryModel.getRelValueFromId("currentMonth_begin_date")+"'");
		}
		if(conditionVal.contains("currentMonth_end_date")){
			conditionVal = conditionVal.replace("currentMonth_end_date", "'"+QueryModel.getRelValueFromId("currentMonth_end_date")+"'");
		}
		if(conditionVal.contains("currentQuarter_begin_date")){
			conditionVal = conditionVal.replace("currentQuarter_begin_date", "'"+QueryModel.getRelValueFromId("currentQuarter_begin_date")+"'");
		}
		if(conditionVal.contains("currentQuarter_end_date")){
			conditionVal = conditionVal.replace("currentQuarter_end_date", "'"+QueryModel.getRelValueFromId("currentQuarter_end_date")+"'");
		}
		if(conditionVal.contains("currentYear_begin_date")){
			conditionVal = conditionVal.replace("currentYear_begin_date", "'"+QueryModel.getRelValueFromId("currentYear_begin_date")+"'");
		}
		if(conditionVal.contains("currentYear_end_date")){
			conditionVal = conditionVal.replace("currentYear_end_date", "'"+QueryModel.getRelValueFromId("currentYear_end_date")+"'");
		}
		if(conditionVal.contains("lastWeek_begin_date")){
			conditionVal = conditionVal.replace("lastWeek_begin_date", "'"+QueryModel.getRelValueFromId("lastWeek_begin_date")+"'");
		}
		if(conditionVal.contains("lastWeek_end_date")){
			conditionVal = conditionVal.replace("lastWeek_end_date", "'"+QueryModel.getRelValueFromId("lastWeek_end_date")+"'");
		}
		if(conditionVal.contains("lastMonth_begin_date")){
			conditionVal = conditionVal.replace("lastMonth_begin_date", "'"+QueryModel.getRelValueFromId("lastMonth_begin_date")+"'");
		}
		if(conditionVal.contains("lastMonth_end_date")){
			conditionVal = conditionVal.replace("lastMonth_end_date", "'"+QueryModel.getRelValueFromId("lastMonth_end_date")+"'");
		}
		if(conditionVal.contains("lastQuarter_begin_date")){
			conditionVal = conditionVal.replace("lastQuarter_begin_date", "'"+QueryModel.getRelValueFromId("lastQuarter_begin_date")+"'");
		}
		if(conditionVal.contains("lastQuarter_end_date")){
			conditionVal = conditionVal.replace("lastQuarter_end_date", "'"+QueryModel.getRelValueFromId("lastQuarter_end_date")+"'");
		}
		if(conditionVal.contains("lastYear_begin_date")){
			conditionVal = conditionVal.replace("lastYear_begin_date", "'"+QueryModel.getRelValueFromId("lastYear_begin_date")+"'");
		}
		if(conditionVal.contains("lastYear_end_date")){
			conditionVal = conditionVal.replace("lastYear_end_date", "'"+QueryModel.getRelValueFromId("lastYear_end_date")+"'");
		}
		if(conditionVal.contains("currentYear")){
			conditionVal = conditionVal.replace("currentYear", "'"+QueryModel.getRelValueFromId("currentYear")+"'");
		}
		if(conditionVal.contains("currentMonth")){
			conditionVal = conditionVal.replace("currentMonth", "'"+QueryModel.getRelValueFromId("currentMonth")+"'");
		}
		if(conditionVal.contains("currentDay")){
			conditionVal = conditionVal.replace("currentDay", "'"+QueryModel.getRelValueFromId("currentDay")+"'");
		}
		// "==" contains no regex metacharacters, so replaceAll replaces the literal text, catching
		// any "==" the mid branch left.
		return conditionVal.replaceAll("==","=");
	}
	//根据类型替换值
	private String getLastRelValue(String key,String valueStr, Map<String, Integer> map) {
		// Unboxing to int means a key missing from the map throws NullPointerException.
		int type = map.get(key);
		if(valueStr!=null&&valueStr.trim().length()>0){
			if(valueStr.contains("(")&&valueStr.contains(")")){
				valueStr = valueStr.replace("(", "");
				valueStr = valueStr.replace(")", "");
				String[] valueArr = valueStr.split(",");
				List<String> valueList = new ArrayList<String>();
				if(valueArr!=null&&valueArr.length>0){
					for(String value:valueArr){
						if(value.contains("[")&&value.contains("]")){
							value = QueryModel.getRelValueFromId(value);
						}
					}
				}
				StringBuffer str = new StringBuffer();
				if(valueList!=null&&valueList.size()>0){
					str.append("(");
					for(String value:valueList){
						switch (type) {
						case 7: //字符串类型的变量
							String dbType = MFormContext.getFormProperties().getDbType();
							str.append(value);
							break;
						case 2: // 整型
							str.append(Integer.valueOf(value));
							break;
						case 3: // 长整型
							str.append(Long.valueOf(value));
							break;
						case 4: // 浮点型
							str.append(Float.valueOf(value));
							break;
						case 5: // 双精度浮点型
							str.append(Double.valueOf(value));
							break;
						case 6: // 布尔型
							str.append(Boolean.valueOf(value));
							break;
						case 1: // 字符串
							str.append("'");
							str.append(value);
							str.append("'");
							break;
						default:
							break;
						}
						if(!value.equals(valueList.get(valueList.size()-1))){
							str.append(",");
						}
					}
					str.append(")");
				}
				return str.toString();
			}else{
				// A single value containing brackets is resolved through
				// QueryModel.getRelValueFromId, then formatted by type: 2 to 6 parse it as int,
				// long, float, double and boolean, 1 and 7 append it unchanged, other types give
				// an empty string, and unparsable text throws NumberFormatException.
				if(valueStr.contains("[")&&valueStr.contains("]")){
					valueStr = QueryModel.getRelValueFromId(valueStr);
				}
				StringBuffer str = new StringBuffer();
				switch (type) {
				case 7: //字符串类型的变量
					str.append(valueStr);
					break;
				case 2: // 整型
					str.append(Integer.valueOf(valueStr));
					break;
				case 3: // 长整型
					str.append(Long.valueOf(valueStr));
					break;
				case 4: // 浮点型
					str.append(Float.valueOf(valueStr));
					break;
				case 5: // 双精度浮点型
					str.append(Double.valueOf(valueStr));
					break;
				case 6: // 布尔型
					str.append(Boolean.valueOf(valueStr));
					break;
				case 1: // 字符串
					str.append(valueStr);
					break;
				default:
					break;
				}
				return str.toString();
			}
		}
		return "";
	}
	//实体属性ID，类型
	private Map<String,Integer> getEntityProsMap(List<EntityProperty> properties) {
		// Maps each property's mid to its type; a later property with the same mid overwrites an
		// earlier one, and null or empty input gives an empty map.
		Map map = new HashMap<String, Integer>();
		if(properties!=null&&properties.size()>0){
			for(EntityProperty pro:properties){
				String mid = pro.getMid();
				int type = pro.getType();
				map.put(mid, type);
			}
			return map;
		}
		return map;
	}
	//查询实体属性信息
	private List<EntityProperty> getQueryEntityProperty(String queryEntityMid) {
		// Unlike getMainEntityProperty, the entity is matched by its mid rather than by its entity
		// path.
		String hql = "from EntityProperty ep where ep.entityUuid = (select ei.uuid from EntityInfo ei where ei.mid='"+escapeHqlLiteral(queryEntityMid)+"')";
		DataService dataService = (DataService) MFormContext.getService("DataService");
		return dataService.queryList(hql, null);
	}
	private boolean containsFlg(String condition){
		// Returns true as soon as any listed operator text appears anywhere, e.g. "a>=1" matches
		// at "=" and "join" matches "in".
		if(condition.contains("=")){
			return true;
		}else if(condition.contains(">")){
			return true;
		}
		else if(condition.contains("<")){
			return true;
		}
		else if(condition.contains(">=")){
			return true;
		}
		else if(condition.contains("<=")){
			return true;
		}
		else if(condition.contains("<>")){
			return true;
		}
		else if(condition.contains("like")){
			return true;
		}
		else if(condition.contains("not_like")){
			return true;
		}
		else if(condition.contains("in")){
			return true;
		}
		return false;
	}
	//设置QueryList的属性
	private static void setQueryListProperty(QueryList queryList,
			boolean isRenderCheckBox) {
		// A null list is ignored; callers set perPageCount around this call and may override
		// colNumber and queryContainerType afterwards, as the query-set path does.
		if(queryList!=null){
			queryList.setId("QueryList001");
			queryList.setName("QueryList001");
			queryList.setBottomLocation(true);
			queryList.setTableClass("query_form_content");
			queryList.setDynamicPagingStep(10);
			queryList.setColNumber(2);
			queryList.setDynamicPagingLevel(5);
			queryList.setShowNumberPaging(true);
			queryList.setValueClass("query_form_input2");
			queryList.setPageEnable(true);
			queryList.setCanSelectAllStr("true");
			queryList.setShowDynamicPaging(true);
			queryList.setQueryContainerType("toolbar");
			queryList.setDynamicPagingStartNum(10);
			queryList.setShowAllData(true);
			queryList.setShowPaging(true);
			queryList.setPaginatorPerPageCount(5);
			queryList.setLabelClass("query_form_label2");
			queryList.setIsUnit(true);
			queryList.setActionClass("query_form_toolbar");
			queryList.setTopLocation(false);
			queryList.setShowTotalStatus(true);
			queryList.setShowGoText(true);
		}
	}
	//设置QueryForm的属性
	private static void setQueryFormProperty(QueryForm queryForm,String entity) {
		// A null form is ignored; the grid's data provider and the page script both use the id
		// "QueryForm001" set here, and the page size of 20 matches the grid.
		if(queryForm!=null){
			queryForm.setId("QueryForm001");
			queryForm.setName("QueryForm001");
			queryForm.setEntity(entity);
			queryForm.setCount(false);
			queryForm.setCurrentPageNumber(1);
			queryForm.setNoDuplicationResult(false);
			queryForm.setType("sdo");
			queryForm.setHiddenItem(false);
			queryForm.setAutoLoadData(true);
			queryForm.setIsQueryCached(false);
			queryForm.setPerPageCount(20);
			queryForm.setPagination(false);
		}
	}
	//添加过滤器,需要考虑到ID，名称展示解析问题
	private static void addUserInputCondition(FormModel refFormModel, QueryForm queryForm ,String condName, String condValue, List<EntityProperty> properties) {
		// Names and values are split by comma and paired by index; a value list longer than the
		// name list throws ArrayIndexOutOfBoundsException, while extra names are ignored.
		if(condName!=null&&condName.trim().length()>0){
			if(condValue!=null&&condValue.trim().length()>0){
				String[] nameArr = condName.split(",");
				String[] valueArr = condValue.split(",");
				for(int i=0;i<valueArr.length;i++){
					String name = nameArr[i];
					String value = valueArr[i];
					if(value!=null&&value.trim().length()!=0){
						// Each value is "key" or "key:operator", and the property is the key after
						// its first dot, e.g. "Order.amount:equal" gives property "amount" and
						// operator "equal"; a value with more than one colon keeps a null
						// operator.
						String[] values = value.split(":");
						if(values!=null){
							if(values.length>=1){
								String condKey = values[0];
								String operator = null;
								if(values.length==2){
									operator = values[1];
								}
								QueryField queryField = new QueryField();
								// The label is the text between the first "]" and the first "}",
								// adding "}" when missing, e.g. "{[Main]Amount}" gives "Amount"; a
								// name without "]" past its first character gets a fixed
								// placeholder label.
								if(name.indexOf("]")>0){
									if(!name.endsWith("}")){
										name +="}";
									}
									queryField.setDisplayLabel(name.substring(name.indexOf("]")+1,name.indexOf("}")));
								}else{
									queryField.setDisplayLabel("有问题");
								}
								queryField.setPropertyName(condKey.substring(condKey.indexOf(".")+1));
								String editorType = getEditorType(queryField.getPropertyName(),properties);
								// Without an operator, input fields default to "like" and date and
								// number fields to "equal"; other editor types keep null unless a
								// rule below sets one.
								if(operator==null||operator.trim().length()==0){
									if("input".equals(editorType)){
										operator = "like";
									}else if("date".equals(editorType)||"number".equals(editorType)){
										operator = "equal";      
									}
								}
								queryField.setOperator(operator);
								queryField.setEditorType(editorType);
								queryField.setIsInterval(false);
								queryField.setStyle("width:100%;");
								if("like".equals(operator)){
									queryField.setIsLike(false);
								}
								// Ids number from the form's child count, e.g. two existing
								// children give "QueryField003".
								int size = queryForm.getChildren().size();
								queryField.setId("QueryField00"+(size+1));
								queryField.setName("QueryField00"+(size+1));
								queryForm.getChildren().add(queryField);
								// User and department pickers query the property plus "Id", except
								// createUser and lastModifyUser, and single pickers always use
								// "equal"; the field is already in the form, so these changes
								// still apply.
								if("userSelect".equals(editorType)||"depSelect".equals(editorType)||"usersSelect".equals(editorType)||"depsSelect".equals(editorType)){
									if(!"createUser".equals(queryField.getPropertyName())&&!"lastModifyUser".equals(queryField.getPropertyName())){
										queryField.setPropertyName(queryField.getPropertyName()+"Id");
									}
									if("userSelect".equals(editorType)||"depSelect".equals(editorType)){
										queryField.setOperator("equal");
									}
								}
								// Select fields reuse the first SelectItems child of the
								// same-named component in the referenced form; without that
								// component or child the field has no items.
								if("select".equals(editorType)){
									queryField.setOperator("equal");
									MUIComponent component = ComponentUtil.findComponentById(refFormModel.getViewRoot(), queryField.getPropertyName());
									MUIComponent selectItems = null;
									if(component!=null){
										List list = component.getChildren();
										for(Iterator iter = list.iterator();iter.hasNext();){
											MUIComponent subComponent = (MUIComponent)iter.next();
											if(subComponent instanceof SelectItems){
												selectItems = subComponent;
												break;
											}
										}
										if(selectItems!=null){
											queryField.getChildren().add(selectItems);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	private static EntityProperty getEntityProperty(String pName,
			List<EntityProperty>properties) {
		// Linear search by mid; returns null when no property matches.
		for(Iterator iter = properties.iterator();iter.hasNext();){
			EntityProperty property = (EntityProperty)iter.next();
			if(property.getMid().equals(pName)){
				return property;
			}
		}
		return null;
	}
	private static String getEditorType(String pName,List<EntityProperty>properties){
		// The first property whose mid equals pName decides: createUser and lastModifyUser give
		// userSelect, createDate and lastModifyDate give date, and uiType maps 1 input, 2 date, 4
		// number, 5 select, 23 userSelect, 25 depSelect, 24 usersSelect, 26 depsSelect; anything
		// else gives "input".
		for(Iterator iter = properties.iterator();iter.hasNext();){
			EntityProperty property = (EntityProperty)iter.next();
			if(property.getMid().equals(pName)){
				if(property.getMid().equals("createUser")||property.getMid().equals("lastModifyUser")){
					return "userSelect";
				}else if(property.getMid().equals("createDate")||property.getMid().equals("lastModifyDate")){
					return "date";
				}else{
					if(property.getUiType()==1){
						return "input";
					}else if(property.getUiType()==2){
						return "date";
					}else if(property.getUiType()==4){ //float
						return "number";
					}else if(property.getUiType()==5){
						return "select";
					}else if(property.getUiType()==23){
						return "userSelect";
					}else if(property.getUiType()==25){
						return "depSelect";
					}else if(property.getUiType()==24){
						return "usersSelect";
					}else if(property.getUiType()==26){
						return "depsSelect";
					}
				}
			}
		}
		return "input";
	}
	//添加排序逻辑
	private static void addOrderCondition(QueryForm queryForm, String sortName,
			String sortValue) {
		// sortValue is a comma list of "field direction" pairs, e.g. "createDate desc,name asc"
		// gives two items; an entry without a space throws ArrayIndexOutOfBoundsException, which
		// the caller's catch turns into a null model.
		queryForm.getDataSortTypeList().clear();
		if(sortValue!=null&&sortValue.trim().length()>0){
			String[] sortArr = sortValue.split(",");
			if(sortArr!=null&&sortArr.length>0){
				for(String sort:sortArr){
					String sortKey = sort.split(" ")[0];
					String sortType = sort.split(" ")[1];
					DataSortItem sortItem = new DataSortItem();
					sortItem.setOrderFieldName(sortKey);
					sortItem.setOrderDirection(sortType);
					int orderNum = queryForm.getDataSortTypeList().size();
					sortItem.setId("DataSortItem00"+(orderNum+1));
					sortItem.setName("DataSortItem00"+(orderNum+1));
					queryForm.getChildren().add(sortItem);
				}
			}
		}
	}
	private void addFormOperateEvent(FormModel formModel) {
		//获取查看列表的参数
		FormEvent event = new FormEvent();
		// Registers three server events on ApplicationSetService by id: getReadFormArgs, which
		// doubleClick2ReadDetail requests by name, and lock and unLock.
		event.setName("getReadFormArgs");
		event.setId("getReadFormArgs");
		Operation op = new Operation();
		op.setName("getReadFormArgs");
		op.setType("javabean");
		op.setMethodName("getReadFormArgs");
		op.setMethodTitle("getReadFormArgs");
		op.setService("ApplicationSetService");
		event.addOperation(op);
		formModel.getActions().add(event);
		//锁定数据
		FormEvent event1 = new FormEvent();
		event1.setName("lock");
		event1.setId("lock");
		Operation op1 = new Operation();
		op1.setName("lock");
		op1.setType("javabean");
		op1.setMethodName("lock");
		op1.setMethodTitle("lock");
		op1.setServiceName("lock");
		op1.setService("ApplicationSetService");
		event1.addOperation(op1);
		formModel.getActions().add(event1);
		//解锁数据
		FormEvent event2 = new FormEvent();
		event2.setName("unLock");
		event2.setId("unLock");
		Operation op2 = new Operation();
		op2.setName("unLock");
		op2.setType("javabean");
		op2.setMethodName("unLock");
		op2.setMethodTitle("unLock");
		op2.setService("ApplicationSetService");
		event2.addOperation(op2);
		formModel.getActions().add(event2);
	}
	//根据formId获取entity路径
	private String getEntityPath(String formId){
		// Returns the subItems of the catalog entry with this mid and type 16 as the entity path;
		// no entry gives an empty string.
		String hql = "from CatalogInfo where mid = '"+escapeHqlLiteral(formId)+"' and type = 16";
		DataService dataService = (DataService) MFormContext.getService("DataService");
		CatalogInfo obj = (CatalogInfo) dataService.queryObject(hql, null);
		String entity = "";
		if(obj != null){
			entity = obj.getSubItems();
		}
		return entity;
	}
	//获取字表formId
	private String getSubTableId(List optionList,String mIsQueryMode){
		// Takes the first column whose formId lacks "EntityVar", keeps the text before its first
		// dot, strips an "RAllListVar" or "AllListVar" suffix and prefixes "MQ", e.g.
		// "ItemAllListVar.qty" gives "MQItem"; no such column gives an empty string.
		String formId = "";
		if(mIsQueryMode != null && mIsQueryMode.trim().length() > 0){
			// In mode "false" the list must not be null, while the branch below accepts null; a
			// formId without a dot makes substring throw.
			if("false".equals(mIsQueryMode)){
				for(Iterator iter = optionList.iterator();iter.hasNext();){
					UtiliOptions option = (UtiliOptions)iter.next();
					if(!option.getFormId().contains("EntityVar")){
						String str = option.getFormId();
						str = str.substring(0,str.indexOf("."));
						if(str.endsWith("RAllListVar")){
							str = str.replace("RAllListVar", "");
						}else if(str.endsWith("AllListVar")&&!str.endsWith("RAllListVar")){
							str = str.replace("AllListVar", "");
						}
						if(str!=null&&str.trim().length()>0){
							formId = "MQ"+str;
							break;
						}
					}
				}
				return formId;
			}
		}
		if(optionList!=null&&optionList.size()>0){
			for(Iterator iter = optionList.iterator();iter.hasNext();){
				Options option = (Options)iter.next();
				if(!option.getFormId().contains("EntityVar")){
					String str = option.getFormId();
					str = str.substring(0,str.indexOf("."));
					if(str.endsWith("RAllListVar")){
						str = str.replace("RAllListVar", "");
					}else if(str.endsWith("AllListVar")&&!str.endsWith("RAllListVar")){
						str = str.replace("AllListVar", "");
					}
					if(str!=null&&str.trim().length()>0){
						formId = "MQ"+str;
						break;
					}
				}
			}
		}
		return formId;
	}
	//判断字段中是否包含字表数据项
	private static Boolean checkHasSubTable(List optionList,String mIsQueryMode){
		// True as soon as any formId lacks "EntityVar"; the mode only decides whether items are
		// cast to UtiliOptions or Options, and an empty list gives false.
		if(mIsQueryMode != null && mIsQueryMode.trim().length() > 0){
			if("false".equals(mIsQueryMode)){
				for(Iterator iter = optionList.iterator();iter.hasNext();){
					UtiliOptions option = (UtiliOptions)iter.next();
					String formId = option.getFormId();
					if(!formId.contains("EntityVar")){
						return true;
					}
				}
				return false;
			}
		}
		for(Iterator iter = optionList.iterator();iter.hasNext();){
			Options option = (Options)iter.next();
			String formId = option.getFormId();
			if(!formId.contains("EntityVar")){
				return true;
			}
		}
		return false;
	}
	//获取字表对应的AllListVar架构对象
	private static String getSubEntity(List optionList,String mIsQueryMode){
		// Mode "false" always gives an empty string; otherwise the text before the first dot of
		// the first sub-table column, e.g. "ItemAllListVar.qty" gives "ItemAllListVar", which the
		// caller compares with variable ids.
		if(mIsQueryMode != null && mIsQueryMode.trim().length() > 0){
			if("false".equals(mIsQueryMode)){
				return "";
			}
		}
		for(Iterator iter = optionList.iterator();iter.hasNext();){
			Options option = (Options)iter.next();
			String formId = option.getFormId();
			if(!formId.contains("EntityVar")){
				//切割子表名称
				formId = formId.substring(0,formId.indexOf("."));
				return formId;
			}
		}
		return "";
	}
	//获取申请视图数据项
	private List queryDataFields(String uuid,String mIsQueryMode){
		// Column rows are matched by mBizId equal to the template uuid, taking type 2 rows on
		// mobile and type 1 rows on desktop.
		boolean isMobile = RenderKitUtils.isMobile();
		String typeStr = " and type = 1 ";
		if(isMobile){
			typeStr = " and type = 2 ";
		}
		List options = new ArrayList<Options>();
		// Escaped once here and reused in every query below, including the desktop fallback on
		// mobile.
		uuid = escapeHqlLiteral(uuid);
		DataService dataService = (DataService) MFormContext.getService("DataService");
		if(mIsQueryMode != null && mIsQueryMode.trim().length() > 0){
			if("false".equals(mIsQueryMode)){
				String dataFieldHql = "from UtiliOptions where mBizId='"+uuid+"'"+typeStr;
				List<UtiliOptions> optionList = dataService.queryList(dataFieldHql, null);
				options = optionList;
			}else{
				String dataFieldHql = "from Options where mBizId='"+uuid+"'"+typeStr;
				List<Options> optionList = dataService.queryList(dataFieldHql, null);
				options = optionList;
			}
		}else{
			String dataFieldHql = "from Options where mBizId='"+uuid+"'"+typeStr;
			List<Options> optionList = dataService.queryList(dataFieldHql, null);
			options = optionList;
		}
		//默认使用mobile的列，如果为null查询PC端的列
		if(isMobile&&(options==null||options.size()==0)){
			typeStr = " and type = 1 ";
			if(mIsQueryMode != null && mIsQueryMode.trim().length() > 0){
				if("false".equals(mIsQueryMode)){
					String dataFieldHql = "from UtiliOptions where mBizId='"+uuid+"'"+typeStr;
					List<UtiliOptions> optionList = dataService.queryList(dataFieldHql, null);
					options = optionList;
				}else{
					String dataFieldHql = "from Options where mBizId='"+uuid+"'"+typeStr;
					List<Options> optionList = dataService.queryList(dataFieldHql, null);
					options = optionList;
				}
			}else{
				String dataFieldHql = "from Options where mBizId='"+uuid+"'"+typeStr;
				List<Options> optionList = dataService.queryList(dataFieldHql, null);
				options = optionList;
			}
		}
		return options;
	}
	
	private Object queryListObject(String uuid,String isQueryMode){
		String hql = "";
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// Only the exact text "false" selects Utilization; null and any other value select
		// QuerySetInfo.
		if("false".equals(isQueryMode)){
			hql = "from Utilization where uuid='"+escapeHqlLiteral(uuid)+"'";
			Utilization utilization = (Utilization) dataService.queryObject(hql, null);
			return utilization;
		}else{
			hql = "from QuerySetInfo where uuid='"+escapeHqlLiteral(uuid)+"'";
			QuerySetInfo queryListObject = (QuerySetInfo) dataService.queryObject(hql, null);
			return queryListObject;
		}
		
	}
	
	private MUIViewRoot cloneViewRoot(MUIViewRoot viewRoot) {
		// Serializes the root and reads it back through DeepCopy, then copies attribute values and
		// descriptor maps from the old tree onto the copy; any failure returns null.
		try {
			FastByteArrayOutputStream fbos = new FastByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(fbos);
			out.writeObject(viewRoot);
			out.flush();
			MUIViewRoot copy = (MUIViewRoot) DeepCopy.getFromCopy(fbos);
			copyAttributes(viewRoot, copy);
			return copy;
		} catch (Exception e) {

		}
		return null;
	}
	/**
	 * 拷贝对象的属性
	 * 
	 * @param oldOne
	 * @param newOne
	 */
	private void copyAttributes(MUIViewRoot oldOne, MUIViewRoot newOne) {
		// Does nothing when either root is null; children are copied only when the new root has
		// any.
		if (newOne == null || oldOne == null) {
			return;
		}
		newOne.setAttributesValue(oldOne.getAttributesValue());
		newOne.setDescriptorMap(oldOne.getDescriptorMap());
		if (newOne.getChildCount() > 0) {
			copyChildAttributes(oldOne.getChildren(), newOne.getChildren());
		}
	}
	@SuppressWarnings("unchecked")
	private void copyChildAttributes(List<MUIComponent> olds, List<MUIComponent> news) {
		// Walks both trees in parallel by index, so the copy must have the same shape, and every
		// component must be an MUIComponentBase for the casts to succeed.
		for (int i = 0; i < olds.size(); i++) {
			MUIComponent oldCmp = olds.get(i);
			MUIComponent newCmp = news.get(i);
			((MUIComponentBase) newCmp).setDescriptorMap(((MUIComponentBase) oldCmp).getDescriptorMap());
			((MUIComponentBase) newCmp).setAttributesValue(((MUIComponentBase) oldCmp).getAttributesValue());
			if (newCmp.getChildCount() > 0) {
				copyChildAttributes(oldCmp.getChildren(), newCmp.getChildren());
			}
		}
	}
	private void exeFormEvent(FormModel model,String eventId){
		// Runs every event whose id equals eventId, not only the first, through the
		// formActionExecutor service; a failure is printed and the loop continues.
		List actions = model.getActions();
		for(Iterator iter = actions.iterator();iter.hasNext();){
			FormEvent event = (FormEvent)iter.next();
			if(eventId.equals(event.getId())){
				IFormActionExecutor actionExecutor = (IFormActionExecutor) MFormContext.getService("formActionExecutor");
				try {
					actionExecutor.execute(event);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
	private static QueryList getQueryList(MUIComponent component){
		// Depth first in child order: each child is checked before its descendants, the first
		// QueryList found is returned, and null means the tree has none.
		List list = component.getChildren();
		for(Iterator iter = list.iterator();iter.hasNext();){
			MUIComponent subCom = (MUIComponent)iter.next();
			if(subCom instanceof QueryList){
				return (QueryList)subCom;
			}
			if(subCom.getChildCount()>0){
				QueryList queryList = getQueryList(subCom);
				if(queryList instanceof QueryList){
					return queryList;
				}
			}
		}
		return null;
	}
	private static String getQueryFieldOperator(String condition){
		// Classifies by which of "=", "<" and ">" occur, e.g. ">=" gives greaterOrEqual and "<>"
		// gives notEqual; text without those characters falls to like, in or, by default, equal.
		if(condition.contains("=")&&!condition.contains(">")&&!condition.contains("<")){
			return "equal";
		}else if(condition.contains(">")&&!condition.contains("<")&&!condition.contains("=")){
			return "greater";
		}else if(condition.contains("<")&&!condition.contains(">")&&!condition.contains("=")){
			return "smaller";
		}else if(condition.contains(">")&&!condition.contains("<")&&condition.contains("=")){
			return "greaterOrEqual";
		}else if(condition.contains("<")&&condition.contains("=")&&!condition.contains(">")){
			return "smallerOrEqual";
		}else if(condition.contains("<")&&condition.contains(">")&&!condition.contains("=")){
			return "notEqual";
		}else if(condition.contains("like")&&!condition.contains("not_like")){
			return "like";
		}else if(condition.contains("not_like")&&!condition.contains("like")){
			return "not like";
		}else if(condition.contains("in")){
			return "in";
		}
		return "equal";
	}
	
	private static FormModel hasRenderCheckBoxAuth2RenderFormModel(FormModel formModel,List<UtiliOptions> utiliOptionList){
		return null;
	}
}
