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

/**
 * Has no fields; each method works only from its arguments and from services looked up through
 * MFormContext and other static helpers.
 */
public class ListFormModelUtil {
	/**
	 * 在数据库中查询模板定义,解析为FormModel.
	 */
	public FormModel getFormModel(String formId,String configUUID,String mIsQueryMode) {
		FormModel fm = null;
		// A null or blank configUUID returns null without any lookup; otherwise the same id is
		// passed on as both the template id and the catalog id.
		if (configUUID != null && configUUID.trim().length() > 0) {
			fm = getInnerFormModel(formId,configUUID,configUUID,mIsQueryMode); //第二个为TID
		}
		return fm;
	}

	/**
	 * Returns the built model, or null when the configuration row, the latest form model or the
	 * template stream cannot be found. The catalogId parameter is used further down only as a
	 * scratch variable, where each column's code id overwrites it before it is ever read.
	 */
	private FormModel getInnerFormModel(String formId,String templateId,String catalogId,String mIsQueryMode) {
		FormModel fm = null;
		Date timestamp = null;
		Date cachedDate = null;
		boolean cached = false;
		// A null or blank templateId skips everything, and the final return hands back fm, which
		// is still null.
		if (templateId != null && templateId.trim().length() > 0) {
			// cached is never set to true, so this block runs on every call and nothing is reused
			// between calls.
			if (!cached) {
				InputStream is_init = null;
				try {
					//构件FormModel
					FormModel fmFormModel = null;
					MUIViewRoot vrFormViewRoot = null;
					// Any mIsQueryMode other than the exact string "false", including null or
					// blank, keeps the query-set template.
					String initFileName = "template/querylist-queryset-template.xml";
					if(mIsQueryMode!=null && mIsQueryMode.trim().length() > 0 && "false".equals(mIsQueryMode)){
						initFileName="template/querylist-application-template.xml";
					}

					FormContentHelper fch = new FormContentHelper();

					// The context class loader resolves the name from the classpath root; the
					// fallback Class.getResourceAsStream resolves a name without a leading slash
					// relative to this class's package, so it searches a different place. If both
					// return null, is_init stays null and both branches below return without
					// parsing.
					ClassLoader loader = Thread.currentThread().getContextClassLoader();
					is_init = loader.getResourceAsStream(initFileName);
					if (is_init == null) {
						is_init = this.getClass().getResourceAsStream(initFileName);
					}
					//应用调用页面
					if(mIsQueryMode!=null && mIsQueryMode.trim().length() > 0 && "false".equals(mIsQueryMode)){
						Utilization utilization=queryListUtilizationObject(templateId);
						if(utilization==null){
							return null;
						}
						//查询自定义主表的字段配置
						if(is_init!=null && templateId!=null && templateId.trim().length() > 0){
							// Column rows are the UtiliOptions whose mBizId equals templateId;
							// hasSubTable becomes true as soon as any of them has a formId without
							// "EntityVar".
							List<UtiliOptions> utiliOptionList = queryDataFields(templateId,mIsQueryMode);
							//判断是否有子表
							Boolean hasSubTable = false;
							if(utiliOptionList!=null && utiliOptionList.size()>0){
								hasSubTable = checkHasSubTable(utiliOptionList,mIsQueryMode);
							}
							String entity = "";
							String entityVar = "";
							List<FormVariable> refVariables = null;
							String fdid = "";
							// With a sub-table the model id becomes the "MQ" name from
							// getSubTableId. entity starts as that name's catalog subItems and is
							// then replaced by the entity of the first DataObject variable ending
							// in "EntityVar" in the latest model of the utilization's form, whose
							// variables are also kept in refVariables for the parsed template.
							if(hasSubTable){
								String qmFormId=getSubTableId(utiliOptionList,mIsQueryMode);
								entity= getEntityPath(qmFormId);
								entityVar=qmFormId;
								fdid=utilization.getFormId();
								FormModel curFormModel = MFormContext.getExecutionService().getLatestFormModelByFDID(fdid);
								//表单变量在模板解析后赋给新表单
								refVariables = curFormModel.getFormVariables();
								List<FormVariable> fvList = curFormModel.getFormVariables();
								for (FormVariable fv : fvList) {
									String mid = fv.getId();
									if (mid.endsWith("EntityVar") && "DataObject".equals(fv.getType())) {
										entity = fv.getEntity();
										break;
									}
								}
							}else{
								// "EntityVar" is removed before the id is used, so
								// "OrderEntityVar" becomes "Order"; String.replace removes every
								// occurrence, not just the trailing one.
								fdid=utilization.getFormId();
								if(fdid.endsWith("EntityVar")){
									fdid=fdid.replace("EntityVar", "");
								}
								entity= getEntityPath(fdid);
								entityVar=fdid;
								FormModel curFm = MFormContext.getExecutionService().getLatestFormModelByFDID(fdid);
								// Without a latest model for the stripped id, fm, still null, is
								// returned before the template is parsed.
								if(curFm==null){
									return fm;
								}
								List<FormVariable> fvList = curFm.getFormVariables();
								Iterator it = fvList.iterator();
								while (it.hasNext()) {
									FormVariable fv = (FormVariable) it.next();
									String mid = fv.getId();
									if (mid.endsWith("EntityVar") && "DataObject".equals(fv.getType())) {
										entity = fv.getEntity();
										break;
									}
								}
							}
							// Every exception in this block is printed and swallowed, so the
							// method still returns fmFormModel: null if parsing itself failed, or
							// a partly configured model if a later step threw.
							try {
								fmFormModel = fch.parseDocument(is_init, false);
								if (refVariables != null) {
									fmFormModel.setFormVariables(refVariables);
								}

								// entityVar is the sub-table "MQ" id or the stripped form id,
								// depending on the branch taken above.
								fmFormModel.setId(entityVar);
								fmFormModel.setName(entityVar);
								vrFormViewRoot = fmFormModel.getViewRoot();
								QueryList queryList = getQueryList(vrFormViewRoot);

								// setQueryListProperty runs after these two calls; it sets
								// canSelectAll to "true" again, leaves perPageCount at 20, and
								// also fixes the id, paging settings and a "toolbar" container.
								queryList.setCanSelectAllStr("true");
								queryList.setPerPageCount(20);
								setQueryListProperty(queryList,false);
								QueryForm queryForm = queryList.getQueryForm();
								queryForm.setPerPageCount(20);
								// Multiple row selection is set on the grid here; the query-set
								// branch instead uses simple selection with a checkbox appearance.
								queryList.getDataGrid().setSelectionType("multiple");
								setQueryFormProperty(queryForm, entity); // 主要是该EntityBFM路径
								// The data processor is given by class name; the query-set branch
								// sets the same one.
								queryForm.setDataProcessor("com.gallarel.office.dataprocessor.QuerySetDataProcessor");
								//增加动态DataGrid列, 并获得该EntityBFM的所有字段
								List<EntityProperty> eProps = new ArrayList<EntityProperty>();
								// A blank entity skips the property lookup, and the column builder
								// receives an empty property list.
								if(entity!=null && entity.trim().length() > 0 ){
									eProps = getMainEntityProperty(entity);
								}

								DataGridComponentUtil.setDataGrid(queryList, queryForm, entity, utiliOptionList, false,eProps);
								// Only a trimmed value longer than four characters is used, and
								// leading commas are removed from it first: ",,o.a,o.b" becomes
								// "o.a,o.b".
								if(utilization.getSysSeniorConditionVal()!=null && utilization.getSysSeniorConditionVal().trim().length() > 4){
									String advanceFields=utilization.getSysSeniorConditionVal().trim();
									while(advanceFields.startsWith(",")){
										advanceFields=advanceFields.substring(1);
									}
									if(advanceFields!=null && advanceFields.trim().length() > 0) {
										queryList.getDataGrid().setAdQueryFields(advanceFields);
									}
								}
							}
							catch (Exception e) {
								System.out.println("Error parse document for create QueryList , init file is:#" + initFileName);
								e.printStackTrace();
							}
						}
						// Set whenever this branch built a view root; the query-set branch applies
						// the same view id before returning.
						if (vrFormViewRoot != null) {
							vrFormViewRoot.setViewId("/matrix.rform");
						}
						return fmFormModel;
					}
					// Reached only when mIsQueryMode is not "false", so queryListObject takes its
					// QuerySetInfo branch and the cast holds.
					QuerySetInfo querySetInfo=(QuerySetInfo) queryListObject(templateId,mIsQueryMode);
					// vrFormViewRoot and fmFormModel are both still null at this point, so this
					// exit returns null.
					if(querySetInfo==null || is_init==null || templateId==null || templateId.trim().length() ==0){
						if(vrFormViewRoot!=null){
							vrFormViewRoot.setViewId("/matrix.rform");
						}
						return fmFormModel;
					}
					//查询自定义主表的字段配置
					List<Options> optionList = null;
					List<UtiliOptions> utiliOptionList = null;
					// On this path the test is false, so optionList is the list that gets filled
					// and utiliOptionList stays null.
					if(mIsQueryMode!=null && mIsQueryMode.trim().length() > 0 && "false".equals(mIsQueryMode)){
						utiliOptionList = queryDataFields(templateId,mIsQueryMode);
					}else{
						optionList = queryDataFields(templateId,mIsQueryMode);
					}
					String entityVar="";
					Boolean hasSubTable=false;
					// entityVar is the part before the first "." of the first option whose formId
					// lacks "EntityVar", e.g. "ItemAllListVar" from "ItemAllListVar.title"; it is
					// matched against form variable ids below.
					if(optionList!=null && optionList.size()>0){
						hasSubTable=checkHasSubTable(optionList,mIsQueryMode);
						entityVar = getSubEntity(optionList,mIsQueryMode);
					}
					String entity = "";
					String tId="";
					try {
						fmFormModel = fch.parseDocument(is_init, false);
						// 主表单的EntityBFM列表,以便设置字段serverType等属性
						String fdid = querySetInfo.getFormId();
						FormModel curFormModel = MFormContext.getExecutionService().getLatestFormModelByFDID(fdid);
						if(curFormModel==null){
							return null;
						}
						// The template takes its form variables from a clone made by
						// FormContentHelper, and that clone, refFormModel, is searched again later
						// for date patterns and select items of the columns.
						FormModel refFormModel = fch.cloneFormModel(curFormModel);
						fmFormModel.setFormVariables(refFormModel.getFormVariables());
						List<FormVariable> fvList = fmFormModel.getFormVariables();
						if(hasSubTable){
							String qmFormId=getSubTableId(optionList,mIsQueryMode);
							// tId becomes "MQ" plus the sub-table prefix, e.g. "MQItem" for an
							// option formId "ItemAllListVar.title".
							tId=qmFormId;
							if(fvList!=null && fvList.size()>0){
								Iterator it = fvList.iterator();
								while (it.hasNext()) {
									FormVariable fv = (FormVariable) it.next();
									String mid = fv.getId();
									// The matched AllListVar variable's entity gets "MQ" put
									// before its last segment, so "a.b.Item" becomes "a.b.MQItem",
									// in line with the "MQ" tid from getSubTableId. An entity
									// without "." throws here, and the inner catch returns
									// null.
									if (mid.equals(entityVar) && mid.endsWith("AllListVar")) {
										entity = fv.getEntity();
										int endLastIndex = entity.lastIndexOf(".");
										String subStr = entity.substring(0,endLastIndex);
										String lastStr = entity.substring(endLastIndex+1);
										entity=subStr+".MQ"+lastStr;
										break;
									}
								}
							}
						}else{
							// There is no break here, so the last variable whose id ends in
							// "EntityVar" decides entity; if none matches, entity and tId both
							// stay empty.
							if(fvList!=null && fvList.size()>0) {
								for (FormVariable fv : fvList) {
									String mid = fv.getId();
									if (mid.endsWith("EntityVar")) {
										entity = fv.getEntity();
										tId=fdid;
									}
								}
							}
						}
						// tId names the model; an empty tId gives an empty id and name.
						fmFormModel.setId(tId);
						fmFormModel.setName(tId);
						// Registers the getReadFormArgs, lock and unLock events; the generated
						// page script sends getReadFormArgs as its user command.
						addFormOperateEvent(fmFormModel);
						vrFormViewRoot = fmFormModel.getViewRoot();
						QueryList queryList = getQueryList(vrFormViewRoot);
						queryList.setQueryFlowForm(true);
						queryList.setColNumber(4);
						queryList.setPerPageCount(20);
						queryList.setQueryContainerType("table"); //panel:普通容器,默认;toolbar:工具容器,隐藏;table:表格容器;以下属性仅对toolbar容器有效
						// setQueryListProperty resets the container type to "toolbar" and
						// colNumber to 4, which is why "table" is set again after the query
						// conditions have been added.
						setQueryListProperty(queryList,false);

						QueryForm queryForm = queryList.getQueryForm();
						queryForm.setPerPageCount(20);
						setQueryFormProperty(queryForm, entity); // 主要是该EntityBFM路径
						queryForm.setDataProcessor("com.gallarel.office.dataprocessor.QuerySetDataProcessor");
						//设置排序字段值
						String sortValue=querySetInfo.getSortContent();
						String sortFiled=querySetInfo.getSortName();
						if(sortFiled!=null && sortFiled.trim().length() > 0 && sortValue!=null && sortValue.trim().length() > 0){
							addOrderCondition(queryForm,sortFiled,sortValue);
						}else{
							queryForm.getDataSortTypeList().clear();
						}
						//从流程中获取
						FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
						String _ftid =QueryAction.getLatestFTIDByFDID(formId);
						FormModel fm2=null;
						if(_ftid!=null && _ftid.trim().length() > 0){
							fm2 = fch.parseDocument(formStore.getFormModelByFTID(_ftid), true);
						}
						Map<String,List> _mapDataSourcePro  =CommonHelper.getFormDataSource(fm2);
						String userInputCondition="";

						//考虑loger_orgname等等情况
						String convertStr=QueryModel.convertValue(querySetInfo.getUserInputCondition(),fm2,_mapDataSourcePro);
						if(convertStr!=null && convertStr.trim().length() > 0){
							if(convertStr.trim().endsWith(",")){
								userInputCondition=convertStr.substring(0,convertStr.length()-1);
							}
						}
						// The value list falls back to the raw field list when no separate value
						// list is stored.
						String userInputConditionVal=querySetInfo.getUserInputConditionVal();
						if(userInputConditionVal==null || userInputConditionVal.trim().length()==0){
							userInputConditionVal=querySetInfo.getUserInputCondition();
						}
						if(userInputCondition==null || userInputCondition.trim().length()==0){
							userInputCondition=convertStr;
						}
						List<EntityProperty> eProps = new ArrayList<EntityProperty>();
						String hql2="select c.formId from catalog c where c.uuid = (select q.catalogId from QuerySetInfo q where q.uuid="+hqlLiteral(templateId)+")";
						// optionList may be null here; getSubTableId then returns an empty string.
						String formId2 =getSubTableId(optionList,mIsQueryMode);
						// eProps stays empty when no entity was found, so every user input field
						// maps to the "input" editor and the system condition below is skipped,
						// since it also needs an entity.
						if(entity!=null && entity.trim().length() > 0){
							String hql1="from EntityProperty ep where ep.entityUuid=(select ei.uuid from EntityInfo ei where ei.entity="+hqlLiteral(entity)+")";
							DataService dataService = (DataService) MFormContext.getService("DataService");
							eProps=dataService.queryList(hql1, null);
						}

						// Template filters are dropped, and the user input fields are appended to
						// the query form's children with ids numbered from the current child
						// count.
						queryForm.getQueryFormFilters().clear();
						addUserInputCondition(refFormModel,queryForm, userInputCondition, userInputConditionVal,eProps);
						if(userInputConditionVal!=null){
							String[] fields = userInputConditionVal.split(",");
						}
						queryList.setQueryContainerType("table"); //panel:普通容器,默认;toolbar:工具容器,隐藏;table:表格容器;以下属性仅对toolbar容器有效
						//系统查询条件
						String sysQueryCondition=querySetInfo.getSysQuerCondition();
						String sysQueryConditionVal=querySetInfo.getSysQuerConditionVal();
						// The stored system condition value is rewritten by ConditionHelper
						// against the entity properties, and a system query field is added only
						// when both that value and the entity are non-blank.
						if(sysQueryConditionVal!=null && sysQueryConditionVal.trim().length() > 0){
							sysQueryConditionVal=ConditionHelper.convertCondition(sysQueryConditionVal,eProps);
						}
						if(sysQueryConditionVal!=null && sysQueryConditionVal.trim().length() > 0
								&& entity!=null && entity.trim().length() > 0){
							DataGridComponentUtil.addSysQueryField(queryForm,fmFormModel.getId(),sysQueryCondition,sysQueryConditionVal,formId2,eProps,mIsQueryMode);
						}
						// The fixed ids DataGrid001 and DataRow001 matter: the generated script
						// and the toolbar buttons address the grid by this name, and the grid
						// reads its data from the query form's id.
						DataGrid dataGrid = queryList.getDataGrid();
						dataGrid.setEntity(entity);
						dataGrid.setStartLineNumber(1);
						dataGrid.setDataProvider(queryForm.getId());
						dataGrid.setInitData(true);
						dataGrid.setCanCustomFilter(true);
						dataGrid.setAllowRowSpanning(false); //跨行合并
						dataGrid.setCanExpandMultipleRecords(false);
						dataGrid.setCanAutoFitFields(false);     //自动调整列宽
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

						// Ten rows per grid page, while the query list and query form above were
						// set to twenty.
						dataGrid.setPerPageCount(10);
						dataGrid.setCanResizeLinerNumber(false);
						// isH5 is fixed to true, so simple selection with a checkbox appearance
						// always applies.
						boolean isH5=true;
						if(isH5==true){
							dataGrid.setSelectionTypeStr("simple");
							dataGrid.setSelectionAppearance("checkbox");
						}
						querySetInfo.getPower();
						dataGrid.setCanSort(true);

						// Unlike the application branch, the advanced query field list is passed
						// exactly as stored, without stripping leading commas.
						dataGrid.setAdQueryFields(querySetInfo.getSysSeniorConditionVal());
						DataRow dataRow = dataGrid.getDataRow();
						dataRow.setId("DataRow001");
						dataRow.setName("DataRow001");
						// Template columns are removed so the grid shows exactly one column per
						// Options row, in the stored order.
						dataRow.getChildren().clear();
						//将当前数据字段在表单中对应的数据显示类型赋值到新表单中
						if(optionList!=null && optionList.size() > 0){
							// Display names lose every brace and everything up to the first "]":
							// "{Item]Title}" becomes "Title". Column id and property name are the
							// text after the last "." of formId, e.g. "title" from
							// "ItemAllListVar.title".
							for(Options o:optionList){
								DataCell dataCell = new DataCell();
								String name=o.getName();
								if(name!=null && name.trim().length() > 0){
									if(name.startsWith("{")){
										name=name.replace("{", "");
									}
									if(name.endsWith("}")){
										name=name.replace("}", "");
									}
									if(name.contains("]")){
										int index=name.indexOf("]");
										name=name.substring(index+1);
									}
								}
								dataCell.setName(name);
								dataCell.setId(o.getFormId().substring(o.getFormId().lastIndexOf(".")+1));
								dataCell.setPropertyName(o.getFormId().substring(o.getFormId().lastIndexOf(".")+1));
								dataCell.setPropertyType(o.getEdType());
								dataCell.setTitle(name);
								dataCell.setType(o.getEdType());
								dataCell.setCanSort(true);
								dataCell.setIsProperty(true);
								dataCell.setCanEdit(false);
								dataCell.setRowspan(0);
								dataCell.setColspan(0);
								dataCell.setAddEmptyItem(false);
								dataCell.setDisabled(false);
								// getEdType() must hold an integer. A non-numeric value throws,
								// and the build ends in the catch below, which returns null.
								int uiType =Integer.valueOf(o.getEdType());
								dataCell.setEditor(DataType.getEditorType(uiType));
								dataCell.setDisplayType("text_type");
								// A stored width is used as given; without one, a fixed 120px
								// applies only when there are more than fifteen columns, otherwise
								// the cell has no width style.
								String wName=o.getWidth();
								if(wName!=null && wName.trim().length() > 0){
									dataCell.setStyle("width:"+wName);
								}else{
									if(optionList.size()>15){
										dataCell.setStyle("width:120px;");
									}
								}
								// The createDate column always uses a date-time pattern; any other
								// stored pattern is applied as given, and edType "2" additionally
								// marks the cell as a date.
								String formatPattern=o.getStyle();
								if ("createDate".equals(dataCell.getId())) {
									formatPattern = "yyyy-MM-dd HH:mm:ss";
								}
								if(formatPattern!=null && formatPattern.trim().length() > 0){
									dataCell.setFormatPattern(formatPattern);
									if("2".equals(o.getEdType())){
										dataCell.setFormatStyle("date");
									}
								}else{
									// With no stored pattern, a type-2 column borrows the pattern
									// of the component with the same id in refFormModel and drops
									// ":ss", so "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd HH:mm".
									// A blank pattern falls back to the full pattern with seconds,
									// and a component of another class leaves the cell without a
									// pattern.
									if(uiType==2){ //日期时间类型，从数据表单中找日期格式
										MUIComponent com = FacesUtils.findComponentById(refFormModel.getViewRoot(),dataCell.getId());
										if (com instanceof DataCell) {
											DataCell _dataCell = (DataCell) com;
											String pattern =_dataCell.getFormatPattern();
											if(pattern!=null && pattern.indexOf(":ss")>0){
												pattern=pattern.replace(":ss","");
											}
											if(pattern==null || pattern.trim().length()==0){
												pattern="yyyy-MM-dd HH:mm:ss";
											}
											dataCell.setFormatPattern(pattern);
											//将string的数据转换成时间数据格式
											dataCell.setFormatStyle("date");
										}else if(com instanceof DateTextBox){
											DateTextBox dateTextBox=(DateTextBox)com;
											String pattern =dateTextBox.getDatePattern();
											if(pattern!=null && pattern.indexOf(":ss")>0){
												pattern=pattern.replace(":ss","");
											}
											if(pattern==null || pattern.trim().length()==0){
												pattern="yyyy-MM-dd HH:mm:ss";
											}
											dataCell.setFormatPattern(pattern);
											//将string的数据转换成时间数据格式
											dataCell.setFormatStyle("date");
										}
									}

								}
								// 下拉框、单选按钮等需要设定选择列表,如果是SelectOnce或SelectMany选取EntityBFM字段
								//, 需要设定SelectItems，将自定义数据表中的字段映射属性赋值给下拉框
								catalogId=o.getCodeId();
								String dataType =o.getDataType();
								// For uiType 5, 8 or 9 without a code id, the entity property with
								// the same mid supplies one from its options text: the characters
								// after the first "(" up to but excluding the last character, so
								// "dict(c1)" gives "c1". Options text that starts with "(" is not
								// used.
								if(uiType==5 || uiType==8 || uiType==9 ){
									if(catalogId==null || catalogId.trim().length()==0){
										for(Iterator it=eProps.iterator();it.hasNext();){
											EntityProperty ep=(EntityProperty)it.next();
											if(ep.getMid().equals(dataCell.getId())){
												String options=ep.getOptions();
												if(options!=null && options.trim().length() > 0){
													options=options.trim();
													int bracketIndex=options.indexOf("(");
													if(bracketIndex >0){
														if(options.trim().endsWith("")){
															int templateLastIndex=options.length()-1;
															catalogId=options.substring(bracketIndex+1,templateLastIndex);
															break;
														}
													}
												}
											}
										}
									}
								}
								// Any code id turns the cell into a dictionary display with a
								// single SelectItems child. Its id uses the text after the first
								// ".", whereas the cell id uses the last: "A.b.c" gives
								// "SelectItemsb.c" but cell id "c".
								if(catalogId!=null && catalogId.trim().length() > 0){
									dataCell.getChildren().clear();
									dataCell.setDisplayType("digital_dict");  //设置枚举类型
									SelectItems selectItems = new SelectItems();
									selectItems.setReGetData(false);
									selectItems.setId("SelectItems"+o.getFormId().substring(o.getFormId().indexOf(".")+1));
									selectItems.setName("SelectItems"+o.getFormId().substring(o.getFormId().indexOf(".")+1));
									selectItems.setIsQueryCached(false);
									selectItems.setDataType(dataType);
									selectItems.setCatalogId(catalogId);
									dataCell.getChildren().add(selectItems);
								}
								dataCell.setAllowRowSpanning(false); //不需要跨行合并
								dataRow.getChildren().add(dataCell);
							}
						}

						// Hidden cells are rebuilt from scratch; lockUser comes first under the
						// fixed id HiddenCell003, because the page script reads record.lockUser to
						// draw the lock icon and to stop delete, lock, unlock and update.
						HiddenCells hiddenCells = queryList.getHiddenCells();
						hiddenCells.getChildren().clear();
						//锁定用户列
						{
							HiddenCell hiddenCell = new HiddenCell();
							hiddenCell.setName("HiddenCell003");
							hiddenCell.setId("HiddenCell003");
							hiddenCell.setPropertyName("lockUser");
							hiddenCells.getChildren().add(hiddenCell);
						}
						{
							//其余未显示的字段隐藏
							DataObject dataObject = DataObjectHelper.getDataObjectOfEntity(entity); //NS.BusinessFormModel
							if(dataObject!=null){
								List<Property> dataObjectPropertyList = dataObject.getType().getProperties();
								Iterator it = dataObjectPropertyList.iterator();
								while (it.hasNext()) {
									Property property = (Property) it.next();
									boolean isExist=false;
									if(optionList!=null && optionList.size() > 0){
										for(Options o:optionList){
											String name=o.getFormId().substring(o.getFormId().lastIndexOf(".")+1);
											if(name.equals(property.getName())){
												isExist=true;
											}
										}
									}
									if(!isExist){
										if("lockUser".equals(property.getName())){
											continue;
										}
										HiddenCell hiddenCell = new HiddenCell();
										hiddenCell.setName("HiddenCell"+property.getName());
										hiddenCell.setId("HiddenCell"+property.getName());
										hiddenCell.setPropertyName(property.getName());
										hiddenCells.getChildren().add(hiddenCell);
									}
								}

							}
						}
						queryList.getMergeHeaders();
						List<MUIComponent> list= dataRow.getChildren();
					}
					catch (Exception e) {
						System.out.println("Error parse document for create QueryList , init file is:#" + initFileName);
						e.printStackTrace();
						return null;
					}
					if (vrFormViewRoot != null) {
						vrFormViewRoot.setViewId("/matrix.rform");
					}
					return fmFormModel;
				}
				catch (Exception ex) {
					ex.printStackTrace();
					if (MDebugger.isLogEnable()) {
						MDebugger.debug("can not get form model from did or tid");
					}
					return null;
				}
				finally {
					if (is_init != null) {
						try {
							is_init.close();
						} catch (IOException e) {}
					}
				}
			}
		}
		return fm;
	}


	/**
	 * Loads the properties of the entity whose path equals entity, through a subquery on
	 * EntityInfo.
	 */
	private List<EntityProperty> getMainEntityProperty(String entity) {
		String hql="from EntityProperty ep where ep.entityUuid=(select ei.uuid from EntityInfo ei where ei.entity="+hqlLiteral(entity)+")";
		DataService dataService = (DataService) MFormContext.getService("DataService");
		return dataService.queryList(hql, null);
	}

	/**
	 * Wraps a value as an HQL string literal: single quotes are doubled and, on MySQL, backslashes
	 * are doubled first, so O'Brien becomes 'O''Brien' and a\b becomes 'a\\b'. A null value
	 * becomes the quoted text 'null', not an HQL null.
	 */
	private static String hqlLiteral(String value) {
		String escaped = String.valueOf(value);
		if ("mysql".equals(MFormContext.getFormProperties().getDbType())) {
			escaped = escaped.replace("\\", "\\\\");
		}
		escaped = escaped.replace("'", "''");
		return "'" + escaped + "'";
	}

	/**
	 * Builds one modal dialog with id DetailDialog and attaches it, inside a Dialogs container,
	 * under the component with id "form0"; when that component is missing nothing is added.
	 */
	private void addLookDetailDialog(FormModel fmFormModel) {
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
		detailDialog.setStyle("width:60%;height:95%;");

		dialogs.getChildren().add(detailDialog);
		// add all dialogs,
		if (dialogs.getChildren() != null && dialogs.getChildren().size() > 0) {
			Form form = (Form) FacesUtils.findComponentById(fmFormModel.getViewRoot(), "form0");
			if (form != null)
				form.getChildren().add(dialogs);
		}
	}

	/**
	 * Returns client script source as one string. In "false" mode it emits either the checkbox
	 * detail method or the full set of list functions; in any other mode only the checkbox detail
	 * method, and only when isRenderCheckBox is true. doubleClick2ReadDetail is appended in every
	 * case.
	 */
	private String getJSFuncStr(MFacesContext context,String mIsQueryMode,boolean isRenderCheckBox) {
		StringBuffer str = new StringBuffer();
		//放置到表单上的JS，每种跳转Button肯定不一样，只好采用这样的方式
		if("false".equals(mIsQueryMode)){
			if(isRenderCheckBox){
				str.append(addExtrMethod(context));
			}else{
				// downLoadTemplate and exportExcel send templateId, and for export also
				// configUUID, to ApplicationSetServlet; importExcel opens UpLoadDialog, whose
				// close handler reports success only when data.stateMsg is 'success'.
				str.append(" function downLoadTemplate(){var templateId = Matrix.getFormItemValue('templateId');window.location.href=webContextPath+'/ApplicationSetServlet?type=template&templateId='+templateId;}");
				str.append(" function exportExcel(){var templateId = Matrix.getFormItemValue('templateId');window.location.href=webContextPath+'/ApplicationSetServlet?type=export&templateId='+templateId+'&configUUID='+document.getElementById('configUUID').value;}");
				str.append(" function importExcel(){Matrix.showWindow('UpLoadDialog')}");
				str.append(" function onUpLoadDialogClose(data){if(data.stateMsg=='success'){Matrix.say('导入成功');}else{Matrix.warn('导入数据有问题!')}}");
				// printInfo requires exactly one selected row and opens the print page with that
				// row's mBizId as mFlowBizId; any other selection count shows a warning.
				str.append(" function printInfo(){var select = MDataGrid001.getSelection();if(select!=null && select.length==1){var mFlowBizId = select[0].mBizId;var piid='#{param.piid}';var formId = '#{param.formId}';window.open('print/print.jsp?fdid='+formId+'.rform&mFlowBizId='+mFlowBizId+'&matrix_view_flag=true&printCss=true&piid='+piid+'_blank');}else{Matrix.warn('请选择一条数据！');return false;}}");
				// deleteSelect collects the mBizId of every selected row into a comma list and
				// writes it to the uuids form item, which the delete button's event reads as
				// #{param.uuids}; any row with a lockUser stops it with a warning.
				str.append(" function deleteSelect(){var curUserId = Matrix.getFormItemValue('userId');var items = MDataGrid001.getSelection();var uuids = '';if(items!=null && items.length>0){for(var i = 0;i<items.length;i++){var data = items[i];if(data.lockUser!=null && data.lockUser!=''){Matrix.warn('该数据已被锁定，不能执行删除!');return false;}uuids+=data.mBizId;if(i!=items.length-1){uuids+=',';}}}if(uuids!=''){Matrix.setFormItemValue('uuids',uuids);}}");
				// lock and unLock build the same comma list but stop at the first row locked by
				// another user; lock also stops on a row the current user already holds, and
				// unLock on a row with no lock at all.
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
				// Column renderer that returns a lock image for a record whose lockUser is set,
				// treating the strings 'null' and 'undefined' as unset.
				str.append(" function checkHasLock(value,record,colNum,rowNum,grid){");
				str.append("var lockUser = record.lockUser;");
				str.append("if(lockUser!=null && lockUser!='null'&&lockUser!='undefined'&& lockUser!=''){");
				str.append("return '<img src='+webContextPath+'/resource/images/lock.png />';");
				str.append("}else{");
				str.append("return '';");
				str.append("}");
				str.append("}");
				// Opens UpdateDialog only when the first selected row has no lockUser; otherwise
				// it warns and returns.
				str.append(" function checkHasAuth2Update(){");

				str.append("var curUserId = Matrix.getFormItemValue('userId');");
				str.append("var select = MDataGrid001.getSelection();");
				str.append("if(select[0].lockUser!='' && select[0].lockUser!='null'){");
				str.append("Matrix.warn('该数据已被锁定，不能执行该操作!');return;");
				str.append("}else{");
				str.append("Matrix.showWindow('UpdateDialog');");
				str.append("}");

				str.append("}");

				// Double-click handler that delegates to doubleClick2ReadDetail, defined after the
				// script break below.
				str.append(" function doubleClick2Update(viewer, record, recordNum, field, fieldNum, value, rawValue){");
				str.append("doubleClick2ReadDetail(viewer, record, recordNum, field, fieldNum, value, rawValue);");
				str.append("}");
				// Closing the update or add dialog reloads DataGrid001 so changed rows appear.
				str.append(" function onUpdateDialogClose(){Matrix.refreshDataGridData('DataGrid001');}");
				str.append(" function onAddDialogClose(){Matrix.refreshDataGridData('DataGrid001');}");
			}
		}else{
			if(isRenderCheckBox){
				str.append(addExtrMethod(context));
			}
		}

		boolean isH5 = RenderKitUtils.isHtml5(context);
		// The literal "</script><script>" ends the surrounding script element and opens a new one,
		// so the returned text only works when written inside a script tag.
		str.append("</script><script>");
		// Posts the user command getReadFormArgs, the event added by addFormOperateEvent, with the
		// row's mBizId. A reply with hasFlow 'false' opens the form itself in view mode; otherwise
		// result 'false' shows a warning and anything else opens ViewForm with the flow ids from
		// the reply. A truthy power adds mAuthScopeId, and isH5 is written into the URL as a
		// literal true or false.
		str.append("  function doubleClick2ReadDetail(viewer, record, recordNum, field, fieldNum, value, rawValue,power){");
		str.append(" var formId = Matrix.getFormItemValue('formId');");
		str.append("var templateId = Matrix.getFormItemValue('templateId');");
		str.append("var mIsQueryMode = Matrix.getFormItemValue('mIsQueryMode');");
		str.append("if(record!=null){");
		str.append("var flowBizId = record.mBizId;");
		str.append("if(flowBizId!=null && flowBizId!='' && flowBizId!='null' && flowBizId!='undefined'){");
		str.append("var newData = \"{'flowBizId':'\"+flowBizId+\"','formId':'\"+formId+\"','templateId':'\"+templateId+\"','mIsQueryMode':'\"+mIsQueryMode+\"','matrix_user_command':'getReadFormArgs'}\";");
		str.append("var synJson = isc.JSON.decode(newData);");
		str.append("var url = webContextPath+'/matrix.rform?configUUID='+document.getElementById('configUUID').value+'&matrix_send_request=true&matrix_form_tid='+document.getElementById('matrix_form_tid').value;");
		str.append("Matrix.sendRequest(url,synJson,function(data){");
		str.append("if(data!=null && data.data!=''){");
		str.append("var result = isc.JSON.decode(data.data);");
		str.append("var hasFlow = result.hasFlow;");
		str.append("if(hasFlow!=null && hasFlow!='' && hasFlow=='false'){");
		str.append("var form = Matrix.getFormItemValue('formId');");
		str.append("var src = webContextPath+'/'+form+'.rform?configUUID='+document.getElementById('configUUID').value+'&mFlowBizId='+flowBizId+'&matrix_view_flag=true&mode=runmode&mHtml5Flag="+isH5+"';");
		str.append("if(power){");
		str.append(" src = webContextPath+'/'+form+'.rform?configUUID='+document.getElementById('configUUID').value+'&mAuthScopeId='+power+'&mFlowBizId='+flowBizId+'&matrix_view_flag=true&mode=runmode&mHtml5Flag="+isH5+"';");
		str.append("}");
		str.append(" openCtpWindow({'url':src,'title':'查看详细页面'});");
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
		str.append("var src = webContextPath+'/ViewForm.rform?configUUID='+document.getElementById('configUUID').value+'&mHtml5Flag="+isH5+"&mFlowBizId='+flowBizId+'&matrix_view_flag=true&isInitLoad=1&formId='+formId+'&pdid='+pdid+'&mBizId='+plateId+'&piid='+piid+'&authId='+authId;");
		str.append("if(power){");
		str.append(" src = webContextPath+'/ViewForm.rform?configUUID='+document.getElementById('configUUID').value+'&mHtml5Flag="+isH5+"&mAuthScopeId='+power+'&mFlowBizId='+flowBizId+'&matrix_view_flag=true&isInitLoad=1&formId='+formId+'&pdid='+pdid+'&mBizId='+plateId+'&piid='+piid+'&authId='+authId;");
		str.append("}");
		str.append("openCtpWindow({'url':src,'title':'查看流程详细页面'});");
		str.append("}");
		str.append("}");
		str.append("}");
		str.append("});");
		str.append("}");
		str.append("}");
		str.append("}");
		return str.toString();
	}

	/**
	 * showDetailInfo needs exactly one selected row and loads that row's form, in view mode, into
	 * the parent page's panel MBorderPanel001Panel2 when it exists. The onload handler hides the
	 * element two levels above QueryForm001_tb_div, whose id begins with the QueryForm001 id set
	 * in setQueryFormProperty.
	 */
	private String addExtrMethod(MFacesContext context){
		StringBuffer str = new StringBuffer();
		str.append(" function showDetailInfo(power){");
		str.append("var select = MDataGrid001.getSelection();");
		str.append("if(select!=null && select.length==1){");
		str.append("var record = select[0];");
		str.append("var mBizId = record.mBizId;");
		str.append("var formId = Matrix.getFormItemValue('formId');");
		str.append("if(formId!=null && mBizId!=null && formId!='' && mBizId!=''){");
		str.append("var url = webContextPath+'/'+formId+'.rform?mFlowBizId='+mBizId+'&mshowSelectDetail=true&mode=runmode&isRenderCheckBox=true&matrix_view_flag=true&mode=runmode';");
		str.append("if(power){");
		str.append(" url = webContextPath+'/'+formId+'.rform?mFlowBizId='+mBizId+'&mAuthScopeId='+power+'&mshowSelectDetail=true&mode=runmode&isRenderCheckBox=true&matrix_view_flag=true&mode=runmode';");
		str.append("}");
		boolean isH5 = RenderKitUtils.isHtml5(context);
		str.append("var node = parent.MBorderPanel001Panel2;");

		str.append("if(node!=null){");
		str.append("node.setContentsURL(url);");
		str.append("}");
		str.append("}");
		str.append("}}");
		str.append("window.onload=function(){var queryForm = document.getElementById('QueryForm001_tb_div');if(queryForm!=null){queryForm.parentElement.parentElement.style.display='none';}}");
		return str.toString();
	}

	/**
	 * Sets the model's init event to a single javabean call of hasAuth on ApplicationSetService,
	 * passing the templateId and mIsQueryMode request parameters and storing the String result in
	 * #{hasAuth}.
	 */
	private void addInitEvent(FormModel fmFormModel) {

		// 主表单越权访问初始化事件操作
		FormEvent initEvent = new FormEvent();
		Operation operaiton = new Operation();
		operaiton.setName("hasAuth");
		operaiton.setService("ApplicationSetService");
		operaiton.setMethodName("hasAuth");
		operaiton.setMethodTitle("hasAuth");
		operaiton.setType("javabean");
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
		operaiton.setInputs(inputs);
		ReturnPO po = new ReturnPO();
		po.setType("String");
		po.setValue("#{hasAuth}");
		operaiton.setReturnPO(po);
		initEvent.addOperation(operaiton);

		fmFormModel.setInitEvent(initEvent);
	}

	/**
	 * The add and update dialogs are created only for non-blank sources, the upload dialog always.
	 * Each given source is sent as the formId parameter of an OpenDialog while the dialog itself
	 * loads AppSetCommonPage.rform, so the target form reaches that page only as a parameter; the
	 * dialog ids are the ones the toolbar buttons and page script open.
	 */
	private void addDialogs(FormModel fmFormModel,String addDialogSrc,String updateDialogSrc) {
		Dialogs dialogs = new Dialogs();

		if(addDialogSrc!=null && addDialogSrc.trim().length() > 0){
			OpenDialog oDialog=new OpenDialog();
			OpenParam param1=new OpenParam();
			param1.setParam("mFlowBizId");
			param1.setValue("");
			OpenParam param2=new OpenParam();
			param2.setParam("formId");
			param2.setValue(addDialogSrc);
			OpenParam param4=new OpenParam();
			param4.setParam("iframewindowid");
			param4.setValue("Matrix.getFormItemValue('iframewindowid')");
			addDialogSrc="AppSetCommonPage.rform";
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
			addDialog.setTitle("添加");
			addDialog.setShowMaximizeButton(true);
			addDialog.setSrc(addDialogSrc);
			addDialog.setIsModal(true);
			addDialog.setShowMaximizeButton(true);
			addDialog.setShowCloseButton(false);
			addDialog.setAutoCenter(true);
			addDialog.setShowHeaderIcon(true);
			addDialog.setShowHeader(true);
			addDialog.setLayoutRightMargin(0);
			addDialog.setStyle("width:95%;height:100%;");
			oDialog.getChildren().add(param1);
			oDialog.getChildren().add(param2);
			oDialog.getChildren().add(param4);
			addDialog.getChildren().add(oDialog);
			dialogs.getChildren().add(addDialog);
		}

		if(updateDialogSrc!=null && updateDialogSrc.trim().length() > 0){
			OpenDialog oDialog=new OpenDialog();
			OpenParam param1=new OpenParam();
			param1.setParam("mFlowBizId");
			// The update dialog's mFlowBizId is an expression that reads the selected DataGrid001
			// row's mBizId, whereas the add dialog sends an empty one.
			param1.setValue("Matrix.getDataGridSelectionRecordProperty('DataGrid001','mBizId');");
			OpenParam param2=new OpenParam();
			param2.setParam("formId");
			param2.setValue(updateDialogSrc);
			OpenParam param4=new OpenParam();
			param4.setParam("iframewindowid");
			param4.setValue("Matrix.getFormItemValue('iframewindowid')");
			updateDialogSrc="AppSetCommonPage.rform";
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
			updateDialog.setTitle("修改");
			updateDialog.setSrc(updateDialogSrc);
			updateDialog.setIsModal(true);
			updateDialog.setShowMaximizeButton(true);
			updateDialog.setAutoCenter(true);
			updateDialog.setShowHeaderIcon(true);
			updateDialog.setShowHeader(true);
			updateDialog.setLayoutRightMargin(0);
			updateDialog.setShowCloseButton(false);
			updateDialog.setStyle("width:90%;height:95%;");

			oDialog.getChildren().add(param1);
			oDialog.getChildren().add(param2);
			oDialog.getChildren().add(param4);
			updateDialog.getChildren().add(oDialog);
			dialogs.getChildren().add(updateDialog);
		}

		// 上传Excel的对话框
		OpenDialog oDialog=new OpenDialog();
		OpenParam param2=new OpenParam();
		param2.setParam("iframewindowid");
		param2.setValue("Matrix.getFormItemValue('iframewindowid')");
		OpenParam param3=new OpenParam();
		param3.setParam("templateId");
		param3.setValue("Matrix.getFormItemValue('templateId')");
		updateDialogSrc="AppSetCommonPage.rform";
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
		upLoadDialog.setSrc("form/admin/custom/application/UpLoadExcel.jsp");
		upLoadDialog.setIsModal(true);
		upLoadDialog.setShowMaximizeButton(false);
		upLoadDialog.setAutoCenter(true);
		upLoadDialog.setShowHeaderIcon(true);
		upLoadDialog.setShowHeader(true);
		upLoadDialog.setLayoutRightMargin(0);
		upLoadDialog.setStyle("width:60%;height:50%;");
		oDialog.getChildren().add(param2);
		oDialog.getChildren().add(param3);
		upLoadDialog.getChildren().add(oDialog);
		dialogs.getChildren().add(upLoadDialog);
		// add all dialogs,
		if (dialogs.getChildren() != null && dialogs.getChildren().size() > 0) {
			Form form = (Form) FacesUtils.findComponentById(fmFormModel.getViewRoot(), "form0");
			if (form != null)
				form.getChildren().add(dialogs);
		}
	}

	/**
	 * Adds a delete button when utilization.isDel() is true and an advanced query button when
	 * isSelect() is true, both bound to #{FormAction.doAction}.
	 */
	private void addOtherButtons(FormModel fmFormModel, MFacesContext context, ActionButtons actionButtons, Utilization utilization) {
		ValueExpression ve = context.getApplication().getExpressionFactory().createValueExpression(context.getELContext(), "#{FormAction.doAction}", Object.class);
		//删除
		boolean isDelete=utilization.isDel();
		// Clicking runs deleteSelect() in the page to fill uuids, asks for confirmation, submits
		// partially and runs the deleteSelect javabean with #{param.uuids}; DataGrid001 is
		// reloaded after the post.
		if(isDelete){
			ToolBarMenu tm = new ToolBarMenu();
			ToolBarItem bt = new ToolBarItem();
			bt.setIconClass("EditorIconRemove");
			bt.setButtonType("submit");
			bt.setCustomIcon("/resource/images/delete.png");
			String expStr = ve.getExpressionString();
			bt.setValueExpression("action", ve);
			bt.setActionStr("#{FormAction.doAction}");
			bt.setConfirm(true);
			bt.setValue("删除");
			bt.setPartialSubmit(true);
			bt.setValidateForm(true);
			bt.setConfirmMessage("确认删除?");
			bt.setOnpostclick("Matrix.refreshDataGridData('DataGrid001')");
			bt.setImmediate(false);
			bt.setOnclick("deleteSelect();");

			bt.setId("toolBarItemDel");
			bt.setName("toolBarItemDel");
			FormEvent formEvent = new FormEvent();
			Operation operation1=new Operation();
			InputPO inputPO = new InputPO();
			List<InputPO> inputs = new ArrayList<InputPO>();
			inputPO.setName("uuids");
			inputPO.setType("String");
			inputPO.setToType("String");
			inputPO.setValue("#{param.uuids}");
			inputs.add(inputPO);
			operation1.setInputs(inputs);
			operation1.setMethodName("deleteSelect");
			operation1.setService("ApplicationSetService");
			operation1.setServiceName("ApplicationSetService");
			operation1.setMethodTitle("deleteSelect");
			operation1.setName("deleteSelect");
			operation1.setType("javabean");

			formEvent.addOperation(operation1);
			bt.getChildren().add(formEvent);
			actionButtons.getChildren().add(bt);
		}
		//高级查询
		boolean isQuery=utilization.isSelect();
		// The advanced query button opens DataGrid001's custom filter on the client, which relies
		// on the grid allowing custom filters.
		if(isQuery){
			ToolBarItem bt = new ToolBarItem();
			bt.setId("MtoolBarItemQuery");
			bt.setButtonType("button");
			bt.setValue("高级查询");
			bt.setPartialSubmit(true);
			bt.setValidateForm(true);
			bt.setName("高级查询");
			bt.setIconClass("EditorIconQuery");
			bt.setImmediate(false);
			bt.setValueExpression("action", ve);
			bt.setActionStr("#{FormAction.doAction}");
			bt.setOnclick("Matrix.showDataGridCustomFilter('DataGrid001');");
			bt.setConfirm(false);
			actionButtons.getChildren().add(bt);
		}

		//导出
		boolean isExport=utilization.isExport();
		//打印
		boolean isPrint=utilization.isPrint();
		//统计
		boolean isCount=utilization.isCount();
		//锁定、解锁
		boolean isLock=utilization.isLock();
		//日志
		boolean isLog=utilization.isLog();
	}

	/**
	 * Empties actionButtons before adding the new button, so it has to run before addEditButton
	 * and addOtherButtons or their buttons are lost. The button opens AddDialog on the client.
	 */
	private void addAddButton(MFacesContext context, ActionButtons actionButtons,String addForm) {
		actionButtons.getChildren().clear();
		//新增按钮
		ToolBarItem bt = new ToolBarItem();
		bt.setIconClass("EditorIconAdd");
		bt.setButtonType("button");
		bt.setCustomIcon("/resource/images/new.png");
		ValueExpression ve = null;
		ve = context.getApplication().getExpressionFactory().createValueExpression(context.getELContext(), "#{FormAction.doAction}", Object.class);
		String expStr = ve.getExpressionString();
		bt.setValueExpression("action", ve);
		bt.setActionStr("#{FormAction.doAction}");
		bt.setConfirm(false);
		bt.setValue("新增");
		bt.setPartialSubmit(false);
		bt.setValidateForm(true);
		bt.setImmediate(false);
		bt.setOnclick("Matrix.showWindow('AddDialog')");
		bt.setId("toolBarItemAdd");
		bt.setName("toolBarItemAdd");
		actionButtons.getChildren().add(bt);
	}

	/**
	 * Adds an edit button only for a non-blank editForm; before it opens UpdateDialog, the
	 * pre-click handler validates the DataGrid001 selection.
	 */
	private void addEditButton(MFacesContext context, ActionButtons actionButtons,String editForm) {
		//设置一个编辑Button
		if(editForm!=null && editForm.trim().length() > 0){
			ToolBarItem bt = new ToolBarItem();
			bt.setIconClass("EditorIconEdit");
			bt.setButtonType("button");
			bt.setCustomIcon("/resource/images/edit.png");
			ValueExpression ve = null;
			ve = context.getApplication().getExpressionFactory().createValueExpression(context.getELContext(), "#{FormAction.doAction}", Object.class);
			String expStr = ve.getExpressionString();
			bt.setValueExpression("action", ve);
			bt.setActionStr("#{FormAction.doAction}");
			bt.setConfirm(false);
			bt.setValue("修改");
			bt.setPartialSubmit(false);
			bt.setValidateForm(true);
			bt.setImmediate(false);
			bt.setOnclick("Matrix.showWindow('UpdateDialog')");
			bt.setOnpreclick("Matrix.validateDataGridSelection('DataGrid001');");
			bt.setId("toolBarItemEdit");
			bt.setName("toolBarItemEdit");
			actionButtons.getChildren().add(bt);
		}
	}

	/**
	 * Looks up one Utilization by uuid; getInnerFormModel treats a null result as missing
	 * configuration.
	 */
	private Utilization queryListUtilizationObject(String id) {
		String hql = "from Utilization where uuid="+hqlLiteral(id);
		DataService dataService = (DataService) MFormContext.getService("DataService");
		Utilization queryListObject=(Utilization) dataService.queryObject(hql,null);  //查询动态表单
		return queryListObject;
	}
	/**
	 * Appends one QueryCondition when both name and value are non-blank. The value first goes
	 * through getLastCondition for placeholders and brackets, then converOrgCondition for
	 * organisation tokens. Ids count existing children: with three children the new one is
	 * "QueryCondition004", with ten it is "QueryCondition0011".
	 */
	private void addSysQueryField(QueryForm queryForm, String name, String value, String query,List list,String mIsQueryMode) {
		List<EntityProperty> eps = getQueryEntityProperty(query);
		Map<String,Integer> epersMap = getEntityProsMap(eps);
		if(name!=null && name.trim().length() > 0  && value!=null && value.trim().length()>0 ){
			value=getLastCondition(value,list,mIsQueryMode);
			value=converOrgCondition(value);
			QueryCondition qc = new QueryCondition();
			qc.setValue(value);
			qc.setId("QueryCondition00"+(queryForm.getChildren().size()+1));
			qc.setName("组合查询项00"+(queryForm.getChildren().size()+1));
			queryForm.getChildren().add(qc);
		}

	}
	//convert organiztion
	public String converOrgCondition(String value){
		Connection conn = null;
		try{
			//replace id to real id
			value=getId(value,"{currentDep");
			value=getTotalDepId(value,conn);
			value=getId(value,"{role");
			return value;
		}catch(Exception e){

		}finally{
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {}
		}
		return value;
}

/**
 * Replaces each flag followed by "(id)" and one more character with the trimmed id in single
 * quotes: for flag "{role", "x in {role( r1 )}" becomes "x in 'r1'". The id ends at the first ")"
 * after "(", and the character after ")" is dropped too; a flag with no later ")" gives invalid
 * substring bounds and throws.
 */
private String getId(String value,String flag){
    int index = value.indexOf(flag+"(");
    String id=null;
    while(index>=0){
        int nextIndex = value.substring(index+flag.length()+1).indexOf(")");
        String id1=value.substring(index+flag.length()+1,index+flag.length()+nextIndex+1);
        id1=id1.trim();
        id="'"+id1+"'";
        value=value.substring(0,index)+id+value.substring(index+flag.length()+1+nextIndex+2);
        index = value.indexOf(flag+"(");
    }
    return value;
}

private String getTotalDepId(String value,Connection conn){
    String flag="{dep";
    int index = value.indexOf(flag+"(");
    String id=null;
    // "{dep(id)}" expands to every id that getTotalDepIds returns for that department within the
    // current user's organization, each single-quoted and comma-joined. For example, "{dep(d1)}"
    // becomes "'d1','d2'" when two ids come back. An empty result leaves nothing in its place, and
    // leading and trailing quotes on the id are removed before the lookup.
    while(index>=0){
        int nextIndex = value.substring(index+flag.length()+1).indexOf(")");
        String id1=value.substring(index+flag.length()+1,index+flag.length()+nextIndex+1);
        id1=id1.trim();
        if(id1.startsWith("'")){
            id1=id1.substring(1);
        }
        if(id1.endsWith("'")){
            id1=id1.substring(0,id1.length()-1);
        }
        String deptId=id1;
        //all deptId
        List deptList = new ArrayList();
        deptList.add(deptId);
        IdentityStore orgStore = OrganizationDAO.getOrganizationStore();
        // The organization store gets a one-element list and the current user's org id, together
        // with the connection converOrgCondition passes in.
        List totalDepIds = orgStore.getTotalDepIds(deptList, MFormContext.getUser().getOrgId(), conn);
        StringBuffer stb = new StringBuffer();
        boolean first = true;
        Iterator curDepts = totalDepIds.iterator();
        while(curDepts.hasNext()){
            if(!first){
                stb.append(",");
            }
            id1=(String) curDepts.next();
            stb.append("'");
            stb.append(id1);
            stb.append("'");
            first=false;
        }
        value=value.substring(0,index)+stb.toString()+value.substring(index+flag.length()+1+nextIndex+2);
        index = value.indexOf(flag+"(");
    }
    return value;
}


	/**
	 * Strips #, braces and square brackets, then, if the value contains any property's mid and a
	 * ".", replaces everything before the first "." with "o" and "==" with "=":
	 * "[Item.title]=='x'" becomes "o.title='x'". Only the first matching property counts. Each
	 * login or date token is then replaced by its value from QueryModel.getRelValueFromId in
	 * single quotes.
	 */
	private String getLastCondition(String value,List list,String mIsQueryMode){
		//过滤掉#　把loger_orgName等都转换成真实的值
		value=value.replace("#", "");
		value=value.replace("{", "");
		value=value.replace("}", "");
		value=value.replace("[", "");
		value=value.replace("]", "");
		for(EntityProperty ep:(List<EntityProperty>)list){
			String mid =ep.getMid();
			if(value.indexOf(mid)!=-1 && value.indexOf(".")!=-1){
				value="o"+value.substring(value.indexOf("."));
				if(value.contains("==")){
					value=value.replace("==", "=");
				}
				break;
			}
		}
		if(value.contains("loger_id")){
			String curUserId=QueryModel.getRelValueFromId("loger_id");
			value=value.replace("loger_id", "'"+curUserId+"'");
		}
		if(value.contains("loger_name")){
			String curFullName=QueryModel.getRelValueFromId("loger_name");
			value=value.replace("loger_name", "'"+curFullName+"'");
		}
		if(value.contains("loger_deptName")){
			String deptName=QueryModel.getRelValueFromId("loger_deptName");
			value=value.replace("loger_deptName", "'"+deptName+"'");
		}
		if(value.contains("loger_deptId")){
			String deptId=QueryModel.getRelValueFromId("loger_deptId");
			value=value.replace("loger_deptId", "'"+deptId+"'");
		}
		if(value.contains("loger_orgName")){
			String orgName=QueryModel.getRelValueFromId("loger_orgName");
			value=value.replace("loger_orgName", "'"+orgName+"'");
		}
		if(value.contains("loger_orgId")){
			String orgId=QueryModel.getRelValueFromId("loger_orgId");
			value=value.replace("loger_orgId", "'"+orgId+"'");
		}
		// system_date_time is replaced before system_date because the shorter token is part of the
		// longer one and would otherwise split it.
		if(value.contains("system_date_time")){
			String system_date_time=QueryModel.getRelValueFromId("system_date_time");
			value=value.replace("system_date_time", "'"+system_date_time+"'");
		}
		if(value.contains("system_date")){
			String system_date=QueryModel.getRelValueFromId("system_date");
			value=value.replace("system_date", "'"+system_date+"'");
		}
		if(value.contains("system_time")){
			String system_time=QueryModel.getRelValueFromId("system_time");
			value=value.replace("system_time", "'"+system_time+"'");
		}
		//currentWeek_begin_date、currentWeek_end_date、currentMonth_begin_date等等
		if(value.contains("currentWeek_begin_date")){
			String currentWeek_begin_date=QueryModel.getRelValueFromId("currentWeek_begin_date");
			value=value.replace("currentWeek_begin_date", "'"+currentWeek_begin_date+"'");
		}
		if(value.contains("currentWeek_end_date")){
			String currentWeek_end_date=QueryModel.getRelValueFromId("currentWeek_end_date");
			value=value.replace("currentWeek_end_date", "'"+currentWeek_end_date+"'");
		}
		if(value.contains("currentMonth_begin_date")){
			String currentMonth_begin_date=QueryModel.getRelValueFromId("currentMonth_begin_date");
			value=value.replace("currentMonth_begin_date", "'"+currentMonth_begin_date+"'");
		}
		if(value.contains("currentMonth_end_date")){
			String currentMonth_end_date=QueryModel.getRelValueFromId("currentMonth_end_date");
			value=value.replace("currentMonth_end_date", "'"+currentMonth_end_date+"'");
		}
		if(value.contains("currentQuarter_begin_date")){
			String currentQuarter_begin_date=QueryModel.getRelValueFromId("currentQuarter_begin_date");
			value=value.replace("currentQuarter_begin_date", "'"+currentQuarter_begin_date+"'");
		}
		if(value.contains("currentQuarter_end_date")){
			String currentQuarter_end_date=QueryModel.getRelValueFromId("currentQuarter_end_date");
			value=value.replace("currentQuarter_end_date", "'"+currentQuarter_end_date+"'");
		}
		if(value.contains("currentYear_begin_date")){
			String currentYear_begin_date=QueryModel.getRelValueFromId("currentYear_begin_date");
			value=value.replace("currentYear_begin_date", "'"+currentYear_begin_date+"'");
		}
		if(value.contains("currentYear_end_date")){
			String currentYear_end_date=QueryModel.getRelValueFromId("currentYear_end_date");
			value=value.replace("currentYear_end_date", "'"+currentYear_end_date+"'");
		}
		//上一周
		if(value.contains("lastWeek_begin_date")){
			String lastWeek_begin_date=QueryModel.getRelValueFromId("lastWeek_begin_date");
			value=value.replace("lastWeek_begin_date", "'"+lastWeek_begin_date+"'");
		}
		if(value.contains("lastWeek_end_date")){
			String lastWeek_end_date=QueryModel.getRelValueFromId("lastWeek_end_date");
			value=value.replace("lastWeek_end_date", "'"+lastWeek_end_date+"'");
		}
		//上一月
		if(value.contains("lastMonth_begin_date")){
			String lastMonth_begin_date=QueryModel.getRelValueFromId("lastMonth_begin_date");
			value=value.replace("lastMonth_begin_date", "'"+lastMonth_begin_date+"'");
		}
		if(value.contains("lastMonth_end_date")){
			String lastMonth_end_date=QueryModel.getRelValueFromId("lastMonth_end_date");
			value=value.replace("lastMonth_end_date", "'"+lastMonth_end_date+"'");
		}
		//上一季度
		if(value.contains("lastQuarter_begin_date")){
			String lastQuarter_begin_date=QueryModel.getRelValueFromId("lastQuarter_begin_date");
			value=value.replace("lastQuarter_begin_date", "'"+lastQuarter_begin_date+"'");
		}
		if(value.contains("lastQuarter_end_date")){
			String lastQuarter_end_date=QueryModel.getRelValueFromId("lastQuarter_end_date");
			value=value.replace("lastQuarter_end_date", "'"+lastQuarter_end_date+"'");
		}
		//上一年
		if(value.contains("lastYear_begin_date")){
			String lastYear_begin_date=QueryModel.getRelValueFromId("lastYear_begin_date");
			value=value.replace("lastYear_begin_date", "'"+lastYear_begin_date+"'");
		}
		if(value.contains("lastYear_end_date")){
			String lastYear_end_date=QueryModel.getRelValueFromId("lastYear_end_date");
			value=value.replace("lastYear_end_date", "'"+lastYear_end_date+"'");
		}
		// currentYear, currentMonth and currentDay come after the begin and end date tokens for
		// the same reason: "currentYear" is the start of "currentYear_begin_date".
		if(value.contains("currentYear")){
			String currentYear=QueryModel.getRelValueFromId("currentYear");
			value=value.replace("currentYear", "'"+currentYear+"'");
		}
		if(value.contains("currentMonth")){
			String currentMonth=QueryModel.getRelValueFromId("currentMonth");
			value=value.replace("currentMonth", "'"+currentMonth+"'");
		}
		if(value.contains("currentDay")){
			String currentDay=QueryModel.getRelValueFromId("currentDay");
			value=value.replace("currentDay", "'"+currentDay+"'");
		}
		// replaceAll takes a regex, but "==" contains no special characters, so this acts as a
		// plain replacement and also covers values where no property matched.
		value=value.replaceAll("==", "=");
		return value;
	}

	/**
	 * type is read from mapVlaue by key and unboxed, so key must be present in the map. A null or
	 * blank str returns an empty string.
	 */
	private String getLastRelValue(String key,String str,Map<String,Integer> mapVlaue){
		int type =mapVlaue.get(key);
		if(str!=null && str.trim().length() > 0){
			if(str.contains("(") && str.contains(")")){
				str=str.replace("(", "");
				str=str.replace(")", "");
				String[] vals = str.split(",");
				List<String> list =new ArrayList<String>();
				if(vals!=null && vals.length > 0){
					for(String _v:vals){
						if(_v.contains("[") && _v.contains("]")){
							String realValue=QueryModel.getRelValueFromId(_v);
						}
					}
				}
				StringBuffer sb = new StringBuffer();
				if(list!=null && list.size() > 0){
					sb.append("(");
					for(String _v:list){
						switch (type) {
						case 1:
							sb.append("'").append(_v).append("'");
							break;
						case 2:
							sb.append(Integer.valueOf(_v));
							break;
						case 4:
							sb.append(Float.valueOf(_v));
							break;
						case 7:
							String dbType = MFormContext.getFormProperties().getDbType();
							if("oracle".equals(dbType)){
								sb.append(_v);
							}else if("mysql".equals(dbType)){
								sb.append(_v);
							}else{
								sb.append(_v);
							}
							break;
						case 3:
							sb.append(Long.valueOf(_v));
							break;
						case 5:
							sb.append(Double.valueOf(_v));
							break;
						case 6:
							sb.append(Boolean.valueOf(_v));
							break;
						default:
							break;
						}
						if(!_v.equals(list.get(list.size()-1)))
							sb.append(",");
					}
					sb.append(")");
				}
				return sb.toString();
			}else{
				// A single value in square brackets is first resolved through
				// QueryModel.getRelValueFromId, then formatted by type: 2 as Integer, 3 as Long, 4
				// as Float, 5 as Double, 6 as Boolean, 1 and 7 unchanged, any other type as "".
				// For type 4, "3" becomes "3.0"; type 6 gives false for anything but "true" in any
				// case, and a non-numeric value for a numeric type throws NumberFormatException.
				if(str.contains("[") && str.contains("]")){
					String realValue=QueryModel.getRelValueFromId(str);
					str=realValue;
				}
				StringBuffer sb = new StringBuffer();
				switch (type) {
				case 1:
					sb.append(str);
					break;
				case 2:
					sb.append(Integer.valueOf(str));
					break;
				case 4:
					sb.append(Float.valueOf(str));
					break;
				case 7:
					sb.append(str);
					break;
				case 3:
					sb.append(Long.valueOf(str));
					break;
				case 5:
					sb.append(Double.valueOf(str));
					break;
				case 6:
					sb.append(Boolean.valueOf(str));
					break;
				default:
					break;
				}
				return sb.toString();
			}
		}else{
			return "";
		}
	}

	/**
	 * Maps each property's mid to its type; for duplicate mids the later entry wins, and a null or
	 * empty list gives an empty map.
	 */
	private Map<String,Integer> getEntityProsMap(List<EntityProperty> eps) {
		Map<String,Integer> result = new HashMap<String,Integer>();
		if(eps!=null && eps.size() > 0){
			for(EntityProperty ep:eps){
				String mid =ep.getMid();
				int type =ep.getType();
				result.put(mid, type);
			}
			return result;
		}
		return result;
	}

	/**
	 * Same as getMainEntityProperty, except the EntityInfo is selected by its mid rather than by
	 * its entity path.
	 */
	private List<EntityProperty> getQueryEntityProperty(String query) {
		String hql = "from EntityProperty ep where ep.entityUuid = (select ei.uuid from EntityInfo ei where ei.mid="+hqlLiteral(query)+")";
		DataService dataService = (DataService) MFormContext.getService("DataService");
		return dataService.queryList(hql, null);
	}
	/**
	 * True when the value holds any comparison character or the words like or in as substrings.
	 * The "=", ">" and "<" tests already cover ">=", "<=" and "<>", and "in" also matches inside
	 * other words, so "o.min" returns true.
	 */
	private boolean containsFlg(String value){
		if(value.contains("=")) return true;
		if(value.contains(">")) return true;
		if(value.contains("<")) return true;
		if(value.contains(">=")) return true;
		if(value.contains("<=")) return true;
		if(value.contains("<>")) return true;
		if(value.contains("like")) return true;
		if(value.contains("not_like")) return true;
		if(value.contains("in")){
			return true;
		}
		return false;

	}


	/**
	 * Fixed layout for the query list: id QueryList001, four columns, a "toolbar" container,
	 * paginator count 5 and dynamic paging starting at 10 in steps of 10. A null list is ignored,
	 * and values set earlier for these properties are overwritten.
	 */
	private static void setQueryListProperty(QueryList queryList,boolean isRenderCheckBox) {
		if(queryList!=null){
			queryList.setId("QueryList001");
			queryList.setName("QueryList001");
			queryList.setBottomLocation(true);
			queryList.setTableClass("query_form_content");
			queryList.setDynamicPagingStep(10);
			queryList.setColNumber(4);
			queryList.setDynamicPagingLevel(5);
			queryList.setShowNumberPaging(true);
			queryList.setValueClass("query_form_input4");
			queryList.setPageEnable(true);
			queryList.setCanSelectAllStr("true");
			queryList.setShowDynamicPaging(true);
			queryList.setQueryContainerType("toolbar"); //panel:普通容器,默认;toolbar:工具容器,隐藏;table:表格容器;以下属性仅对toolbar容器有效
			queryList.setDynamicPagingStartNum(10);
			queryList.setShowAllData(true);
			queryList.setShowPaging(true);
			queryList.setPaginatorPerPageCount(5);
			queryList.setLabelClass("query_form_label4");
			queryList.setIsUnit(true);
			queryList.setActionClass("query_form_toolbar");
			queryList.setTopLocation(false);
			queryList.setShowTotalStatus(true);
			queryList.setShowGoText(true);
		}
	}
	/**
	 * Names the query form QueryForm001, the id DataGrid001 takes as its data provider and the
	 * page script's onload handler builds on; also binds the entity, turns off counting and
	 * pagination and sets 20 per page. A null form is ignored.
	 */
	private static void setQueryFormProperty(QueryForm queryForm, String entity) {
		if (queryForm != null) {
			queryForm.setId("QueryForm001");
			queryForm.setName("QueryForm001");
			queryForm.setEntity(entity);
			queryForm.setCount(false); // 不需要显示总数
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

	/**
	 * name and value are parallel comma lists matched by index: name holds labels such as
	 * "{Item]Title}", value holds "Item.title" or "Item.title:like". name needs at least as many
	 * entries as value, or indexing fields throws; blank value entries are skipped, and nothing
	 * happens if either list is blank.
	 */
	private static void addUserInputCondition(FormModel _fmFormModel, QueryForm queryForm, String name, String value,List<EntityProperty> eProps) {
		if (name != null && name.trim().length() > 0 && value != null && value.trim().length() > 0) {
			String[] fields = name.split(",");
			String[] vals = value.split(",");
			for (int i = 0; i < vals.length; i++) {
				String field = fields[i];
				String val = vals[i];
				if (val == null || val.trim().length() == 0)
					continue;
				// Only an entry with exactly one colon supplies an operator; with none or with
				// several, the operator is left to the editor-type default.
				String[] values = val.split(":");
				if (values.length >= 1) {
					String field_name = values[0];
					String operator = null;
					if (values.length == 2)
						operator = values[1];

					QueryField queryField = new QueryField();
					//设置显示名字
					if(field.indexOf("]")>0){
						if(!field.endsWith("}")){
							field=field+"}";
						}
						queryField.setDisplayLabel(field.substring(field.indexOf("]")+1,field.indexOf("}")));
					}else{
						queryField.setDisplayLabel("有问题");
					}
					// The property name is the text after the first ".", so "Item.title" gives
					// "title"; a name without "." is kept whole.
					queryField.setPropertyName(field_name.substring(field_name.indexOf(".")+1));
					String editorType = getEditorType(queryField.getPropertyName(),eProps);
					// Without an operator, input fields default to like and date or number fields
					// to equal; other editor types keep a null operator unless it is set below.
					if (operator == null || operator.trim().length() == 0) {
						// 根据字段的数据类型, 设定缺省的操作符
						if ("input".equals(editorType))
							operator = "like";
						else if ("date".equals(editorType) || "number".equals(editorType))
							operator = "equal";
					}
					queryField.setOperator(operator); //如果是String型,缺省使用模糊匹配
					queryField.setEditorType(editorType);

					queryField.setIsInterval(false); //不使用区间方式
					queryField.setStyle("width:100%;");
					if("like".equals(operator))
						queryField.setIsLike(false); //不加上like附加条件

					{
						// Ids continue from the form's child count, so they follow conditions or
						// sort items already present: with two children this becomes
						// "QueryField003".
						int size = queryForm.getChildren().size();
						queryField.setId("QueryField00" + (size + 1));
						queryField.setName("QueryField00" + (size + 1));
					}
					queryForm.getChildren().add(queryField);
					// User and department pickers get "Id" appended to the property name, except
					// createUser and lastModifyUser; single pickers compare with equal, multiple
					// pickers keep the operator chosen earlier.
					if("userSelect".equals(editorType) || "depSelect".equals(editorType)
							|| "usersSelect".equals(editorType) || "depsSelect".equals(editorType) ){
						//设置属性
						if(!"createUser".equals(queryField.getPropertyName()) && !"lastModifyUser".equals(queryField.getPropertyName())){
							queryField.setPropertyName(queryField.getPropertyName()+"Id");
						}
						if("userSelect".equals(editorType) || "depSelect".equals(editorType)){
							queryField.setOperator("equal");
						}
					}
					//另外下拉框Select也需要下处理
					if("select".equals(editorType)){
						queryField.setOperator("equal");
						MUIComponent com =ComponentUtil.findComponentById(_fmFormModel.getViewRoot(),queryField.getPropertyName());
						MUIComponent selectItems =null;
						if(com != null ){
							List children = com.getChildren();
							Iterator it = children.iterator();
							while(it.hasNext()){
								MUIComponent subCom = (MUIComponent)it.next();
								if(subCom instanceof SelectItems){
									selectItems=subCom;
									break;
								}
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

	/**
	 * Linear search returning the first property whose mid equals pName, or null when none does.
	 */
	private static EntityProperty getEntityProperty(String pName, List<EntityProperty> ents) {
		for (Iterator iterator = ents.iterator(); iterator.hasNext();) {
			EntityProperty entityProperty = (EntityProperty) iterator.next();
			if (entityProperty.getMid().equals(pName))
				return entityProperty;
		}
		return null;
	}

	/**
	 * Fixed names win first: createUser and lastModifyUser map to userSelect, createDate and
	 * lastModifyDate to date. Otherwise uiType decides: 1 input, 2 date, 4 number, 5 select, 23
	 * userSelect, 24 usersSelect, 25 depSelect, 26 depsSelect. Any other uiType, or no property
	 * with that mid, gives input.
	 */
	private static String getEditorType(String pName, List<EntityProperty> ents) {
		for (Iterator iterator = ents.iterator(); iterator.hasNext();) {
			EntityProperty entityProperty = (EntityProperty) iterator.next();
			if (entityProperty.getMid().equals(pName)) {
				if(entityProperty.getMid().equals("createUser") || entityProperty.getMid().equals("lastModifyUser")){
					return "userSelect";
				}else if(entityProperty.getMid().equals("createDate") || entityProperty.getMid().equals("lastModifyDate")){
					return "date";
				}else if(entityProperty.getUiType().intValue()==1){
					return "input";
				}else if(entityProperty.getUiType().intValue()==2){
					return "date";
				}
				//增加number类的情况
				else if(entityProperty.getUiType().intValue()==4){
					return "number";
				}else if(entityProperty.getUiType().intValue()==5){
					return "select";
				}else if(entityProperty.getUiType().intValue()==23){
					return "userSelect";
				}else if(entityProperty.getUiType().intValue()==25){
					return "depSelect";
				}else if(entityProperty.getUiType().intValue()==24){
					return "usersSelect";
				}else if(entityProperty.getUiType().intValue()==26){
					return "depsSelect";
				}
			}
		}

		return "input";
	}

	/**
	 * Empties the sort list, then adds one DataSortItem per comma-separated entry as a child of
	 * the query form; the item number comes from the sort list's size.
	 */
	private static void addOrderCondition(QueryForm queryForm, String name, String value) {
		queryForm.getDataSortTypeList().clear();
		if (value != null && value.trim().length() > 0) {
			String[] fields = value.split(",");
			if (fields != null && fields.length > 0) {
				for (String field : fields) {
					// field like Org.createDate desc
					String field_name = field.split(" ")[0];
					String orderType = field.split(" ")[1];
					DataSortItem dsi = new DataSortItem();
					dsi.setOrderFieldName(field_name);
					dsi.setOrderDirection(orderType);
					int size = queryForm.getDataSortTypeList().size();
					dsi.setId("DataSortItem00" + (size + 1));
					dsi.setName("DataSortItem00" + (size + 1));
					queryForm.getChildren().add(dsi);
				}
			}
		}
	}


	/**
	 * 初始化列表表单的事件
	 */
	private void addFormOperateEvent(FormModel fm) {
		//查看详细信息
		{
			// Appends three events, getReadFormArgs, lock and unLock, each with one javabean
			// operation of the same method name on ApplicationSetService; calling this twice adds
			// every event twice.
			FormEvent save = new FormEvent();
			save.setName("getReadFormArgs");
			save.setId("getReadFormArgs");
			Operation op = new Operation();
			op.setName("getReadFormArgs");
			op.setType("javabean");
			op.setMethodName("getReadFormArgs");
			op.setMethodTitle("getReadFormArgs");
			op.setService("ApplicationSetService");
			save.addOperation(op);
			fm.getActions().add(save);
		}
		//锁定
		{
			FormEvent save = new FormEvent();
			save.setName("lock");
			save.setId("lock");
			Operation op = new Operation();
			op.setName("lock");
			op.setType("javabean");
			op.setMethodName("lock");
			op.setMethodTitle("lock");
			op.setServiceName("lock");
			op.setService("ApplicationSetService");
			save.addOperation(op);
			fm.getActions().add(save);
		}
		//解锁
		{
			FormEvent save = new FormEvent();
			save.setName("unLock");
			save.setId("unLock");
			Operation op = new Operation();
			op.setName("unLock");
			op.setType("javabean");
			op.setMethodName("unLock");
			op.setMethodTitle("unLock");
			op.setService("ApplicationSetService");
			save.addOperation(op);
			fm.getActions().add(save);
		}
	}

	/**
	 * Returns the subItems of the CatalogInfo whose mid matches and whose type is 16, or an empty
	 * string when the lookup gives null; getInnerFormModel uses the result as an entity path.
	 */
	private String getEntityPath(String mid){
		String hql = "from CatalogInfo where mid = "+hqlLiteral(mid)+" and type = 16";
		DataService dataService = (DataService) MFormContext.getService("DataService");

		CatalogInfo catalogInfo = (CatalogInfo) dataService.queryObject(hql, null);
		String subItems = "";

		if(catalogInfo!=null)
			subItems = catalogInfo.getSubItems();

		return subItems;
	}
	/**
	 * 从列表中获得子表的mid
	 */
	private String getSubTableId(List list, String mIsQueryMode) {
		// Both branches do the same work on UtiliOptions in "false" mode or on Options otherwise:
		// the first formId without "EntityVar" yields its text before the first ".", with
		// "RAllListVar", or else "AllListVar", removed and "MQ" put in front.
		// "ItemAllListVar.title" and "ItemRAllListVar.title" both give "MQItem". A prefix left
		// empty is skipped, "" is returned when nothing matches, each such formId needs a ".", and
		// only the Options branch accepts a null list.
		String formId2="";
		if(mIsQueryMode!=null && mIsQueryMode.trim().length() > 0 && "false".equals(mIsQueryMode) ){
			for(Iterator it=list.iterator();it.hasNext();){
				UtiliOptions o=(UtiliOptions)it.next();
				if(!o.getFormId().contains("EntityVar")){
					String formId =o.getFormId();
					String str = formId.substring(0,formId.indexOf("."));
					if(str.endsWith("RAllListVar")){
						str=str.replace("RAllListVar", "");
					}
					else if(str.endsWith("AllListVar") && !str.endsWith("RAllListVar")){
						str=str.replace("AllListVar", "");
					}
					//得到子表
					if(str!=null && str.trim().length() > 0){
						//tid 应该用子表的MQ+str
						formId2="MQ"+str;
						return formId2;
					}
				}
			}
		}else{
			if(list!=null && list.size()>0){
				for(Iterator it=list.iterator();it.hasNext();){
					Options o=(Options)it.next();
					if(!o.getFormId().contains("EntityVar")){
						String formId =o.getFormId();
						String str = formId.substring(0,formId.indexOf("."));
						if(str.endsWith("RAllListVar")){
							str=str.replace("RAllListVar", "");
						}
						else if(str.endsWith("AllListVar") && !str.endsWith("RAllListVar")){
							str=str.replace("AllListVar", "");
						}
						//得到子表
						if(str!=null && str.trim().length() > 0){
							//tid 应该用子表的MQ+str
							formId2="MQ"+str;
							return formId2;
						}
					}
				}
			}
		}
		return formId2;
	}

	/**
	 * 判断表中是否有子表关联
	 */
	private static Boolean checkHasSubTable(List list,String mIsQueryMode) {
		// True as soon as one formId lacks "EntityVar"; an empty list gives false, and the list
		// must not be null.
		if(mIsQueryMode!=null && mIsQueryMode.trim().length() > 0 && "false".equals(mIsQueryMode) ){
			for(Iterator it=list.iterator();it.hasNext();){
				UtiliOptions o=(UtiliOptions)it.next();
				String formId =o.getFormId();
				if(!formId.contains("EntityVar")){
					return true;
				}
			}
		}else{
			for(Iterator it=list.iterator();it.hasNext();){
				Options o=(Options)it.next();
				String formId =o.getFormId();
				if(!formId.contains("EntityVar")){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 从列表中获得子表的实体变量
	 */
	private static String getSubEntity(List list,String mIsQueryMode) {
		// In "false" mode the result is always "". Otherwise it is the text before the first "."
		// of the first formId without "EntityVar", suffix kept: "ItemAllListVar.title" gives
		// "ItemAllListVar", which getInnerFormModel compares with form variable ids.
		if(mIsQueryMode!=null && mIsQueryMode.trim().length() > 0 && "false".equals(mIsQueryMode) ){
			return "";
		}
		for(Iterator it=list.iterator();it.hasNext();){
			Options o=(Options)it.next();
			String formId =o.getFormId();
			if(!formId.contains("EntityVar")){
				return formId.substring(0,formId.indexOf("."));
			}
		}
		return "";
	}

	/**
	 * 查询自定义表单的字段
	 */
	private List queryDataFields(String uuid,String mIsQueryMode) {
		// Returns a raw list of UtiliOptions in "false" mode and of Options otherwise, both
		// selected by mBizId; callers must read it with the element type that matches the mode
		// they passed.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		if(mIsQueryMode!=null && mIsQueryMode.trim().length() > 0 && "false".equals(mIsQueryMode) ){
			String hql="from UtiliOptions where mBizId="+hqlLiteral(uuid);
			List<UtiliOptions> list=dataService.queryList(hql, null);
			return list;
		}else{
			String hql="from Options where mBizId="+hqlLiteral(uuid);
			List<Options> list=dataService.queryList(hql, null);
			return list;
		}
	}

	/**
	 * 查询自定义的信息
	 */
	private Object queryListObject(String uuid,String isQueryMode) {
		// Returns a Utilization for "false" and a QuerySetInfo for any other value, null included,
		// so the caller's cast must match the mode it passes.
		String hql="";
		DataService dataService = (DataService) MFormContext.getService("DataService");
		if("false".equals(isQueryMode) ){
			//这里是自定义表单
			hql = "from Utilization where uuid="+hqlLiteral(uuid);
			Utilization utilization=(Utilization) dataService.queryObject(hql,null);
			return utilization;
		}else{
			hql = "from QuerySetInfo where uuid="+hqlLiteral(uuid);
			QuerySetInfo queryListObject=(QuerySetInfo) dataService.queryObject(hql,null);
			return queryListObject;
		}
	}

	/**
	 * Deep copy through Java serialization. Any failure, including a component that cannot be
	 * serialized, returns null. Descriptor maps and attribute values, which the copy does not carry,
	 * are then copied from old onto the clone, position by position.
	 */
	private MUIViewRoot cloneViewRoot(MUIViewRoot old) {
		try {
			FastByteArrayOutputStream buf = new FastByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(buf);
			oos.writeObject(old);
			oos.flush();
			// DeepCopy.getFromCopy reads the object back from the buffer written above, which is
			// why the stream is flushed first.
			MUIViewRoot clone = (MUIViewRoot) DeepCopy.getFromCopy(buf);
			copyAttributes(old, clone);
			return clone;
		}
		catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Does nothing if either root is null; otherwise the clone gets the original's attribute
	 * values and descriptor map, and the children are then paired by position.
	 */
	private void copyAttributes(MUIViewRoot from, MUIViewRoot to) {
		if (to == null || from == null)
			return;
		to.setAttributesValue(from.getAttributesValue());
		to.setDescriptorMap(from.getDescriptorMap());
		if (to.getChildCount() > 0) {
			copyChildAttributes(from.getChildren(), to.getChildren());
		}
	}

	/**
	 * Walks both trees in step by index. It expects to have at least as many children as from at
	 * each level and every child to extend MUIComponentBase; otherwise it throws, and
	 * cloneViewRoot turns that into a null result.
	 */
	private void copyChildAttributes(List<MUIComponent> from, List<MUIComponent> to) {
		for (int i = 0; i < from.size(); i++) {
			MUIComponent fromChild = from.get(i);
			MUIComponent toChild = to.get(i);
			((MUIComponentBase) toChild).setDescriptorMap(((MUIComponentBase) fromChild).getDescriptorMap());
			((MUIComponentBase) toChild).setAttributesValue(((MUIComponentBase) fromChild).getAttributesValue());
			if (toChild.getChildCount() > 0) {
				copyChildAttributes(fromChild.getChildren(), toChild.getChildren());
			}
		}
	}

	/**
	 * 执行表单中指定id的事件
	 */
	private void exeFormEvent(FormModel formModel, String eventId) {
		// Runs every action whose id equals eventId, not only the first. Each execution failure,
		// including an Error, is printed and the loop moves on to later matches; eventId must not
		// be null.
		List events = formModel.getActions();
		for (Iterator iterator = events.iterator(); iterator.hasNext();) {
			FormEvent formEvent = (FormEvent) iterator.next();
			if (!eventId.equals(formEvent.getId()))
				continue;
			IFormActionExecutor executor = (IFormActionExecutor) MFormContext.getService("formActionExecutor");
			try {
				try {
					executor.execute(formEvent);
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Depth-first search in child order that returns the first QueryList, or null if the tree has
	 * none. getInnerFormModel uses the result directly, so the template must contain one.
	 */
	private static QueryList getQueryList(MUIComponent component) {
		List list = component.getChildren();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			MUIComponent comp = (MUIComponent) iter.next();
			if (comp instanceof QueryList) {
				return (QueryList) comp;
			}
			else if (comp.getChildCount() > 0) {
				QueryList queryList = getQueryList(comp);
				if (queryList instanceof QueryList)
					return queryList;
			}
		}
		return null;
	}

	/**
	 * Maps the operator characters in condition to a query operator name, testing the combinations
	 * in order: "a=1" gives equal, "a>=1" greaterOrEqual, "a<=1" smallerOrEqual and "a<>1"
	 * notEqual. A condition that fits none of the listed patterns falls back to equal.
	 */
	private static String getQueryFieldOperator( String condition) {
		if(condition.contains("=") && !condition.contains(">") && !condition.contains("<"))
			return "equal";
		else if(condition.contains(">") && !condition.contains("<") && !condition.contains("="))
			return "greater";
		else if(condition.contains("<") && !condition.contains(">") && !condition.contains("="))
			return "smaller";
		else if(condition.contains(">") && !condition.contains("<") && condition.contains("="))
			return "greaterOrEqual";
		else if(condition.contains("<") && condition.contains("=") && !condition.contains(">"))
			return "smallerOrEqual";
		else if(condition.contains("<") && condition.contains(">") && !condition.contains("="))
			return "notEqual";
		else if(condition.contains("like") && !condition.contains("not_like"))
			return "like";
		else if(condition.contains("not_like") && !condition.contains("like"))
			return "not like";
		else if(condition.contains("in"))
			return "in";
		return "equal";
	}

	private static FormModel hasRenderCheckBoxAuth2RenderFormModel(FormModel fmFormModel,List<UtiliOptions> list) {
		return null;
	}
}
