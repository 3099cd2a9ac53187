/*
 * Turns a list of data-mapping definitions into select-and-fill behaviour on the form being
 * rendered, and on a later request rebuilds sub-table records from the rows the user picked.
 * dataMappingConvert takes the FormModel from the request map and appends a CSS rule and a callJS
 * helper script to it. For each mapping it then finds the trigger component named by the second
 * part of triggerProName and can wrap it with a look-up image. It then attaches either a
 * configured PopupSelectDialog or a new Dialog, whose callback script copies the selected data
 * into main fields or grid rows. appendSubs writes the script that posts the selected sub data
 * back to the server and inserts the returned rows, and getCurSubDataList reads the parameters
 * that script sends (gridproperty, subData, targetVar, rBizId, mainEntityId) and converts the
 * matching records.
 */
package com.gallarel.form.engine.datamapping;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.custom.datainmapping.model.DataInMapping;
import com.gallarel.form.admin.custom.trigger.model.DataMapping;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormException;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.basic.ComboBox;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.component.basic.Form;
import com.gallarel.form.model.component.basic.Image;
import com.gallarel.form.model.component.basic.InputText;
import com.gallarel.form.model.component.basic.NumberSpinner;
import com.gallarel.form.model.component.basic.PopupSelectDialog;
import com.gallarel.form.model.component.basic.RadioGroup;
import com.gallarel.form.model.component.hidden.CallbackDialog;
import com.gallarel.form.model.component.hidden.Dialog;
import com.gallarel.form.model.component.hidden.Dialogs;
import com.gallarel.form.model.component.hidden.OpenDialog;
import com.gallarel.form.model.component.hidden.OpenParam;
import com.gallarel.form.model.component.layout.UITableLayout;
import com.gallarel.form.model.component.layout.UITd;
import com.gallarel.form.model.component.layout.UITr;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Has no fields; every method reads the current request through MFacesContext or MFormContext, so
 * the class only works while a request is being processed.
 */
public class SelectDataMapping {

	//构造示例数据映射
	public DataInMapping getDataInMapping() {
		// Builds a fixed sample mapping by hand: one property pair, a trigger of the form
		// "variable.property" and mapping type "0"; nothing else in the class calls it.
		DataInMapping datainmapping = new DataInMapping();
		datainmapping.setName("ii");
		datainmapping.setFormId("TestForm123");
		datainmapping.setMappingType("0");
		List<DataMapping> propetyList = new ArrayList<DataMapping>();
		DataMapping map = new DataMapping();
		// Both ends of a mapping use the form "variableId.propertyId"; the rest of the class
		// splits them on the dot and indexes parts [0] and [1], so a value with no dot fails with
		// an index error.
		map.setFromId("MyAppTestEntityVar.mfield3");
		map.setToId("TestForm1230AllListVar.field0");
		datainmapping.setPropetyList(propetyList);
		datainmapping.setTriggerProName("MyAppTest0AllListVar.field1");
		// The same list object was handed to the setter above, and it is set again on the next
		// line after the entry has been added.
		propetyList.add(map);
		datainmapping.setPropetyList(propetyList);
		return datainmapping;
	}
	
	//数据映射转换
	public void dataMappingConvert(List<DataInMapping> list) throws Exception {		
		// Precondition: a current MFacesContext with a view root, and a FormModel stored under
		// ActionConstants.FORM_MODEL in the request map. Every change is made in place on that
		// model and on components in the view tree; nothing is returned.
		MFacesContext context = MFacesContext.getCurrentInstance();			
		boolean isH5 = RenderKitUtils.isHtml5(context);
		// The model is changed in place (CSS, JS, dialogs), so the calls below only take effect if
		// this runs before the model is rendered.
		FormModel currentModel =  (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);			
		
		List<FormVariable>rootFormVars = currentModel.getFormVariables();		
		String cssrc = currentModel.getCssSrc();
		// The .lookimg rule styles the 16px look-up image that is added next to a field when a
		// mapping allows viewing related forms.
		StringBuffer imgsrc = new StringBuffer();
		//查找图标
		imgsrc.append(".lookimg {");
		imgsrc.append(" display: inline-block;");
		imgsrc.append(" vertical-align: middle;");
		imgsrc.append("height: 16px;");
		imgsrc.append("width: 16px;");
		imgsrc.append("line-height: 16px;");
		imgsrc.append(" cursor:pointer;");
		imgsrc.append("}");
		// The rule is appended to whatever CSS the model already has, so calling this method twice
		// adds it twice.
		cssrc = cssrc + imgsrc.toString();
		currentModel.setCssSrc(cssrc);
		String jssrc = currentModel.getJsSrc();					
		//添加多选弹出框的回填方法
		Type mainType = null;
		// callJS(gridId) is the client helper that every generated callback schedules after it
		// fills rows. It posts the whole form to the getDataMappingAndFormula command and applies
		// each returned {id, result, instanceclass, precision} entry to the form.
		StringBuffer callJsSrc = new StringBuffer();
		callJsSrc.append("function callJS(gridId){");
		callJsSrc.append("var formId = Matrix.getFormItemValue('formId');");
		callJsSrc.append("var ftid = document.getElementById(\"matrix_form_tid\").value;");	
		callJsSrc.append("var pdid = '';if(document.getElementById(\"pdid\")){");
		callJsSrc.append("pdid = document.getElementById(\"pdid\").value;}");	
		callJsSrc.append("var adid = '';if(document.getElementById(\"adid\")){");
		callJsSrc.append("adid = document.getElementById(\"adid\").value;}");		
		// The pdid and adid values are read only if those elements exist; otherwise they are sent
		// as empty strings.
		callJsSrc.append("  var url = webContextPath+'/matrix.rform?pdid='+pdid+'&adid='+adid+'&formId='+formId+'&matrix_send_request=true&matrix_user_command=getDataMappingAndFormula&gridId='+gridId+'&matrix_form_tid='+ftid;");
		callJsSrc.append("var _mgr=Matrix.convertDataGridDataOfForm('form0');");
		callJsSrc.append("if(_mgr!=null&&_mgr==false){");
		callJsSrc.append("Matrix.hideMask();");
		callJsSrc.append("return false;}");
		callJsSrc.append("var formdata = Matrix.formToObject('form0');");
		callJsSrc.append(" Matrix.sendRequest(url,formdata, function(data){");
		callJsSrc.append("if(data!=null&&data.data!=null&&data.data!=''){");
		callJsSrc.append("var getResult =  JSON.parse(data.data);");
		callJsSrc.append("var expression = getResult.expression;");
		// The server returns the list as an expression string that is evaluated into an array of
		// result objects.
		callJsSrc.append("var resultarr = eval(expression);");
		callJsSrc.append("if(resultarr!=null&&resultarr.length>0){");
		callJsSrc.append("for(var k=0;k<resultarr.length;k++){");
		callJsSrc.append("var resultdata = resultarr[k];");
		callJsSrc.append("var result = resultdata.result;");
		callJsSrc.append("var instanceclass = resultdata.instanceclass;");
		callJsSrc.append("var precision = resultdata.precision;");
		callJsSrc.append("var fromId1 = resultdata.id;");
		// Numeric classes are evaluated and then formatted. For example, instanceclass
		// "java.lang.Double", result "3.14159" and precision 2 set the field to "3.14"; an empty
		// result is written as is, and other classes are written unchanged.
		callJsSrc.append("if(\"java.lang.Integer\"==instanceclass||\"java.lang.Double\"==instanceclass||\"java.lang.Float\"==instanceclass||\"java.math.BigDecimal\"==instanceclass)");
		callJsSrc.append("var result2 = eval(result);");
		callJsSrc.append("if(result==\"\"){");
		callJsSrc.append(" Matrix.setFormItemValue(fromId1,result);");
		callJsSrc.append("}");
		callJsSrc.append("else{");
		callJsSrc.append("if(\"java.lang.Integer\"==instanceclass)");
		callJsSrc.append("Matrix.setFormItemValue(fromId1,parseInt(result2));");
		callJsSrc.append("else if(\"java.lang.Double\"==instanceclass&&result2!=null&&typeof(result2)!='undefined')");
		callJsSrc.append("Matrix.setFormItemValue(fromId1,parseFloat(result2).toFixed(precision));");
		callJsSrc.append("else if(\"java.lang.Float\"==instanceclass&&result2!=null&&typeof(result2)!='undefined')");
		callJsSrc.append("Matrix.setFormItemValue(fromId1,parseFloat(result2).toFixed(precision));");
		callJsSrc.append("else if(\"java.math.BigDecimal\"==instanceclass&&result2!=null&&typeof(result2)!='undefined')");
		callJsSrc.append("Matrix.setFormItemValue(fromId1,parseFloat(result2).toFixed(precision));");		
		callJsSrc.append("else ");
		callJsSrc.append(" Matrix.setFormItemValue(fromId1,result);");
		callJsSrc.append("}");
		callJsSrc.append("}");
		callJsSrc.append("}");	
		callJsSrc.append("}");
		callJsSrc.append(" }); ");
		callJsSrc.append("}");
		
		// callJS is appended once per call, before the loop. The callbacks built below refer to it
		// by name through setTimeout.
		jssrc =  jssrc + callJsSrc.toString();
		currentModel.setJsSrc(jssrc);
		// The position i of each mapping is later embedded in the showSelectWindow call, so the
		// client can tell which mapping opened a dialog.
		for(int i=0;i<list.size();i++){
			DataInMapping mapping = list.get(i);
			// Resolves the entity class path registered for the source form; an empty string comes
			// back when the form id is blank or no entity is found.
			String entity = getMainEntityPath(mapping.getFormId());			
			String triggerProName = mapping.getTriggerProName();
			// For example, "MyAppTest0AllListVar.field1" gives triggerVar "MyAppTest0AllListVar"
			// and component id "field1". A value with fewer than two parts skips the mapping at
			// the next check.
			String[] proName = triggerProName.split("\\.");
			String popupCondition = mapping.getPopupCondition();
			boolean hasPopupCondition = false;
			if(popupCondition != null && popupCondition.trim().length() == 0){
				hasPopupCondition = true;
			}
			Boolean isViewReleForm = mapping.isViewReleForm();
			Boolean isShowDetails = mapping.getIsShowDetails();
			// Only the first two dot-separated parts are used; anything after them is ignored.
			if(proName != null && proName.length>=2){	
				String triggerVar = proName[0];
				// The trigger is a main-table field when its variable is a root variable of type
				// DataObject. Otherwise the callback scripts write into row-suffixed fields
				// (propertyId + "_" + row number) of the clicked grid row.
				boolean isMainTrigger = false;				
				for (FormVariable variable : rootFormVars) {					
					if(triggerVar.equals(variable.getId())&&"DataObject".equals(variable.getType())){
						isMainTrigger = true;
						break;
					}
				}					
				String id = "";
				id = proName[1];
				// The lookup uses the bare property id. If no component has that id, the whole
				// mapping is skipped without any message.
				MUIComponent component = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), id);			
				if(component != null){
					//设置查找按钮的JS方法
					String jsSrc = currentModel.getJsSrc();		
					String formId = mapping.getFormId();
					StringBuffer lookjsSrc = new StringBuffer();
					if(jssrc != null && jssrc.trim().length()>0){
						lookjsSrc.append("; ");
					}
					// lookimgFun arguments: entity name, source variable, field id, target
					// property, the clicked element, 1 for a main field or 2 for a row field, and
					// the form id used to open the related form.
					lookjsSrc.append("function lookimgFun(entityName,subVarId,propertyId,targeId,obj,isSub,formID){");
					lookjsSrc.append("var lookRecordNum = 0;");
					lookjsSrc.append("if(obj.ID==null||obj.ID==\"\"||typeof(obj.ID)=='undefined')");
					lookjsSrc.append("var lookId = obj.id;");
					lookjsSrc.append("else ");
					lookjsSrc.append("var lookId = obj.ID;");					
					// For row fields the row number is the third underscore-separated part of the
					// clicked element's id. For example, "a_b_3" reads the field value from
					// propertyId + "_3".
					lookjsSrc.append("if(isSub==2){");
					lookjsSrc.append("var q = lookId.split('_');");
					lookjsSrc.append("var lookRecordNum = q[2];");
					lookjsSrc.append("var vvalue=Matrix.getFormItemValue(propertyId+'_'+lookRecordNum);");
					lookjsSrc.append("}");
					lookjsSrc.append("else{");
					lookjsSrc.append("var vvalue=Matrix.getFormItemValue(propertyId);");
					lookjsSrc.append("}");
					lookjsSrc.append("var ftid = document.getElementById(\"matrix_form_tid\").value;");
					// The field's current value and row number go to look_getRelateForm, which
					// answers with a result flag and the business id of the matching record.
					lookjsSrc.append("  var url = webContextPath+'/selectMapping/look_getRelateForm.action?targeId='+targeId+'&vvalue='+vvalue+'&subEntityId='+entityName+'&propertyId='+propertyId+'&subVarId='+subVarId+'&matrix_send_request=true&lookRecordNum='+lookRecordNum+'&editRecordNum='+lookRecordNum+'&matrix_form_tid='+ftid;");
					lookjsSrc.append("var _mgr=Matrix.convertDataGridDataOfForm('form0');");
					lookjsSrc.append("if(_mgr!=null&&_mgr==false){");
					lookjsSrc.append("return false;}");
					lookjsSrc.append("var formdata = Matrix.formToObject('form0');");
					lookjsSrc.append("var request = false;");
					lookjsSrc.append("try {");
					lookjsSrc.append("request = new XMLHttpRequest();");
					lookjsSrc.append("} catch (trymicrosoft) {");
					lookjsSrc.append("try {");
					lookjsSrc.append("request = new ActiveXObject(\"Msxml2.XMLHTTP\");");
					lookjsSrc.append("} catch (othermicrosoft) {");
					lookjsSrc.append("try {");
					lookjsSrc.append("request = new ActiveXObject(\"Microsoft.XMLHTTP\");");
					lookjsSrc.append("} catch (failed) {");
					lookjsSrc.append("request = false;");
					lookjsSrc.append("}  ");
					lookjsSrc.append("}");
					lookjsSrc.append("}");
					lookjsSrc.append("if (!request){");
					lookjsSrc.append("\talert(\"初始化XMLHttpRequest的错误!\");");
					lookjsSrc.append("}");
					lookjsSrc.append("var _result = false;");
					lookjsSrc.append("var html=webContextPath+'/'+formID+'.rform?mFlowBizId='+mBizId+'&mshowSelectDetail=true&mode=runmode&isRenderCheckBox=true&matrix_view_flag=true&mode=runmode';");
					// The request is opened synchronously (third argument false), so send() blocks
					// until the response handler has run. The function then returns _result, which
					// stays false.
					lookjsSrc.append("request.open(\"GET\", url, false);");
					lookjsSrc.append("request.onreadystatechange = function(){");
					lookjsSrc.append("if (request.readyState == 4) {");
					lookjsSrc.append("if (request.status == 200) {");
					lookjsSrc.append("var response = request.responseText;");
					lookjsSrc.append("response=response.trim();");
					lookjsSrc.append("var objJson = JSON.parse(response);");
					lookjsSrc.append("var result = objJson.result;");
					// Only result 'true' opens the related form, in a new window and in view mode
					// for that business id; any other answer shows an alert.
					lookjsSrc.append("if(result=='true'){");
					lookjsSrc.append("var mBizId=objJson.mFlowBizId;");
					lookjsSrc.append("var html=webContextPath+'/'+formID+'.rform?mFlowBizId='+mBizId+'&mshowSelectDetail=true&mode=runmode&isRenderCheckBox=true&matrix_view_flag=true&mode=runmode';");
					lookjsSrc.append("window.open(html);");
					lookjsSrc.append("}");
					lookjsSrc.append("else{");
					lookjsSrc.append("alert('无单据信息！');return false;");
					lookjsSrc.append("}");
					lookjsSrc.append("}else{");
					lookjsSrc.append("}");
					lookjsSrc.append("}else{");
					lookjsSrc.append("}");
					lookjsSrc.append("};");
					lookjsSrc.append("request.send(null);");
					lookjsSrc.append("return _result;");
					lookjsSrc.append("}");					
					jsSrc = jsSrc + lookjsSrc.toString();
					currentModel.setJsSrc(jsSrc);
					List<DataMapping> propetyList = mapping.getPropetyList();
					// When set, the trigger field gets a look-up image that opens the record it
					// was filled from.
					if(isViewReleForm){//弹出选择框是否能查找并查看相关单据															
						//获取关联表单模型
						FormModel model = null;
						
						try {
							// Loads the latest model of the source form. If this throws
							// MFormException, the trace is printed, model stays null and no image
							// is added.
							model = MFormContext.getExecutionService().getLatestFormModelByFDID(mapping.getFormId());
						} catch (MFormException e) {							
							e.printStackTrace();
						}
						// The model's name is read but not used; only its form variables matter
						// here.
						if(model != null){
							model.getName();
							List<FormVariable>formVars = model.getFormVariables();		
							String entityName = entity;		
							// For every mapping whose target variable is a List in the source
							// form, entityName is rebuilt from that variable's entity. The inner
							// loop breaks after the first match, but the outer loop goes on, so
							// the last such mapping decides.
							for(int j=0;j<propetyList.size();j++){
								DataMapping dataMap = propetyList.get(j);
								dataMap.getFromId();
								String toToId = dataMap.getToId();
								String[] toId = toToId.split("\\.");		
								String toId0 = toId[0];
								String toId1 = toId[1];
								for (FormVariable variable : formVars) {
									if(toId0.equals(variable.getId())&&"List".equals(variable.getType())){
										String subconEntity = variable.getEntity();
										int index = subconEntity.lastIndexOf(".");
										String pre = subconEntity.substring(0, index+1);
										String post = subconEntity.substring(index+1, subconEntity.length());
										// Inserts "MQ" after the last dot: "com.x.Order" becomes
										// "com.x.MQOrder". An entity with no dot gives lastIndexOf
										// -1, so the result is "MQ" plus the whole name.
										entityName = pre + "MQ" + post;
										break;
									}
								}	
							}					
							// Picks the first mapping whose source property equals the trigger id.
							// If none matches, fromId and toId1 stay empty and the onclick below
							// gets empty arguments.
							String fromId = "";
							String toId1 = "";
							for(int j=0;j<propetyList.size();j++){
								DataMapping dataMap = propetyList.get(j);
								String fromToId = dataMap.getFromId();
								String toToId = dataMap.getToId();
								String[] toId = toToId.split("\\.");	
								String[] from = fromToId.split("\\.");
								String fromId1 = from[1];
								// Only mappings whose source property is the trigger field decide
								// which target property the look-up image uses.
								if(fromId1.equals(id)){
									toId1 = toId[1];
									fromId = from[0];
									break;
								}
							}						
							//在赋值字段旁添加查找按钮，点击后弹出对应的单据
							Image imgButton = new Image();
							imgButton.setId(id + "_lookimg");
							imgButton.setStyleClass("lookimg");
							imgButton.setStyle("width:16px");
							imgButton.setSrc("matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/query.png");
							Object toIdValue = null;
							if(component instanceof MUIInput){
								toIdValue = ((MUIInput)component).getValue();
							}
							if(component instanceof PopupSelectDialog){
								toIdValue = ((PopupSelectDialog)component).getValue();
							}
							// Source variables whose id ends in "EntityVar" are treated as main
							// fields (isSub 1). Any other variable is treated as a grid row field
							// (isSub 2), whose row number lookimgFun takes from the element id.
							if(fromId.endsWith("EntityVar")){
								String onclick = "lookimgFun('"+ entityName + "','" + fromId + "','" + id + "','" + toId1 + "',this,1,'" + formId +"');";
								imgButton.setOnclick(onclick);
							}else{								
								String onclick = "lookimgFun('"+ entityName + "','" + fromId + "','" +  id + "','" + toId1 + "',this,2,'" + formId + "');";
								imgButton.setOnclick(onclick);								
							}
							// Clearing the parent's children removes any siblings of the trigger
							// as well. Only the table built below, which holds the trigger and the
							// image, is put back.
							MUIComponent parent = component.getParent();
							parent.getChildren().clear();
							// The one-row table keeps the field at full width in the first cell
							// and puts the image in a fixed 20px second cell.
							UITableLayout table = new UITableLayout();
							UITr tr = new UITr();
							StringBuffer tableStyle = new StringBuffer();
							tableStyle.append("width:100%;table-layout:fixed;border-collapse:collapse;");
							tableStyle.append("border-spacing:0;padding:0;margin:0;display:inline-block;vertical-align:middle;");							
							table.setStyle(tableStyle.toString());
							table.setId(id + "_table");
							UITd td1 = new UITd();
							td1.setStyle("padding:0;width:100%;");
							((MUIInput)component).setStyle("width:100%;");
							td1.getChildren().add(component);
							UITd td2 = new UITd();							
							td2.setStyle("width:20px;text-align:center;height:100%;padding:0;");	
							td2.getChildren().add(imgButton);
							// The cells are added at explicit positions 0 and 1, so the field
							// always comes before the image.
							tr.getChildren().add(0,td1);
							tr.getChildren().add(1,td2);
							table.getChildren().add(tr);
							// The table takes the place of the original children in the parent.
							parent.getChildren().add(table);
						}
					}
					
					//添加弹出选择框
					int isFlag = 0;
					if(component instanceof MUIInput){
						isFlag = 2;
					}
					if(component instanceof PopupSelectDialog){
						isFlag = 3;
					}

					// A PopupSelectDialog trigger is set up in place: it is made editable and
					// modal, gets the query condition as an open parameter, and receives a
					// callback built from the mappings.
					if(isFlag == 3){
						PopupSelectDialog dialog = (PopupSelectDialog)component;
						dialog.setCanEdit(true);
						dialog.setDisabled(false);
						dialog.setShowModalMask(false);
						dialog.setCanDragReposition(false);
						dialog.setRequired(false);
						dialog.setCanDragResize(false);
						dialog.setIsModal(true);
						dialog.setTitle("请选择");
						// The open parameter named "condition" holds a script expression. The
						// client evaluates it when the dialog opens, reading the current
						// mQuerySetConditions field.
						OpenDialog openDialog = new OpenDialog();
						OpenParam openParam = new OpenParam();
						openParam.setParam("condition");
						openParam.setValue("Matrix.getFormItemValue('mQuerySetConditions')");
						openDialog.getChildren().add(openParam);
						dialog.getChildren().add(openDialog);					

						FormModel model = null;
						//获取弹出表单的模型
						try {
							// The source form's model supplies the variables used to build entity
							// names. If it cannot be loaded, continue skips the rest of this
							// mapping, though the dialog changes made above stay.
							model = MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
						} catch (MFormException e) {							
							e.printStackTrace();
						}
						// A null model also leaves the dialog without a callback.
						if(model == null){
							continue;
						}
						model.getName();
						List<FormVariable>formVars = model.getFormVariables();	
						// Mobile clients get a full-width, fixed-height dialog; other clients get
						// 90% of the window in each direction.
						boolean isMobile = RenderKitUtils.isMobile();
						if(isMobile){
							dialog.setDialogStyle("width:100%;height:200px;");
						}else{
							dialog.setDialogStyle("width:90%;height:90%;");
						}		
						// The dialog lists records of the source form for selection, with check
						// boxes; isShowDetails and the resolved entity path are passed along.
						String src = "/utilization/utili_getQueryAppList.action?formId=" + formId + "&isRenderCheckBox=true&isShowDetails=" + isShowDetails + "&entity=" + entity;
						dialog.setSrc(src);

						// The callback body is built as a brace block that checks data for null.
						// It expects data.mainData, data.mBizId, data.subData and data.entityId,
						// and the two closing braces are appended once all branches are done.
						CallbackDialog callback = new CallbackDialog(); 
						StringBuffer callJS = new StringBuffer();
						callJS.append("{");
						callJS.append("if(data!=null){");
						callJS.append("var mainData = data.mainData;");
						callJS.append("var mBizId4select = data.mBizId;");
						
						// These collections are filled by the loop below. gridproperty holds one
						// map per row-field mapping, mainproperty holds the main-field source
						// properties, and subEntitys, gridIds and targetVars are keyed by sub
						// entity.
						boolean containSubform1 = false;
						List gridproperty = new ArrayList();
						List mainproperty = new ArrayList();
						String gridId = "";
						Set subEntitys = new HashSet();
						Map gridIds = new HashMap();
						Map targetVars = new HashMap();
						// Sorts each mapping by its source variable in the current form. A List
						// variable adds a gridproperty entry, for example {curEntityId: entity of
						// OrderAllListVar, gridId: "OrderAllListVar", propertyId: "qty",
						// selectProperty: "amount"} for "OrderAllListVar.qty" ← "X.amount". A
						// DataObject variable adds its property to mainproperty.
						for(int j=0;j<propetyList.size();j++){
							DataMapping dataMap = propetyList.get(j);
							String fromToId = dataMap.getFromId();
							String toToId = dataMap.getToId();
							String[] toId = toToId.split("\\.");	
							String toId0 = toId[0];
							String toId1 = toId[1];
							String[] from = fromToId.split("\\.");
							String fromId = from[0];
							String fromId1 = from[1];
							boolean isMain = false;
							String entityName = entity;
							for (FormVariable variable : formVars) {
								if(toId0.equals(variable.getId())&&"List".equals(variable.getType())){
									String subconEntity = variable.getEntity();
									int index = subconEntity.lastIndexOf(".");
									String pre = subconEntity.substring(0, index+1);
									String post = subconEntity.substring(index+1, subconEntity.length());
									entityName = pre + "MQ" + post;
									break;
								}
							}
							// Each variable is checked against both types, and a mapping whose
							// source variable is not a root variable is counted in neither list.
							for (FormVariable variable : rootFormVars) {					
								if(fromId.equals(variable.getId())&&"List".equals(variable.getType())){		
									containSubform1 = true;
									gridId = variable.getId();
									String subEntity = variable.getEntity();
									subEntitys.add(subEntity);
									gridIds.put(subEntity, gridId);	
									targetVars.put(subEntity, toId[0]);
										
									HashMap hashmap = new HashMap();
									hashmap.put("curEntityId", variable.getEntity());
									hashmap.put("gridId",gridId );
									hashmap.put("propertyId", fromId1);
									hashmap.put("selectProperty", toId1);
									gridproperty.add(hashmap);
								}	
								if(fromId.equals(variable.getId())&&"DataObject".equals(variable.getType())){
									mainproperty.add(fromId1);
								}
							}
						}
						
						// With no grid source, every mapping copies mainData[target property] into
						// the main field named by the source property, reformatting date fields.
						if(!containSubform1){
							for(int k=0;k<propetyList.size();k++){
								DataMapping dataMap = propetyList.get(k);
								String toPath = dataMap.getToId();
								String[] toParts = toPath.split("\\.");									
								String propertyId = toParts[1];
						
								String fromToId = dataMap.getFromId();
								String[] from = fromToId.split("\\.");
								String fromId1 = from[1];
								MUIComponent componentclick = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), fromId1); 
								//日期，设置日期格式
								String datePattern = "";
								// Date fields reformat the picked value with the field's own
								// pattern, or "yyyy-MM-dd" when it has none. Empty values are not
								// written.
								if(componentclick instanceof DateTextBox){
									DateTextBox dateText = (DateTextBox)componentclick;
									datePattern = dateText.getDatePattern();
									if(datePattern == null || datePattern.trim().length() == 0){
										datePattern = "yyyy-MM-dd";
									}
									callJS.append("var timeValue = mainData['" + propertyId + "'];");
									callJS.append("if(timeValue!=null&&timeValue!=\"\"){");
									callJS.append("var time = Date.parse(timeValue);");
									callJS.append("var date = new Date(time);");
									callJS.append("var formatValue = date.format(\"" + datePattern + "\");");
									callJS.append("Matrix.setFormItemValue('" + fromId1 + "',formatValue);");
									callJS.append("}");
								}else{
									// The companion "Id" field is filled only when the picked
									// record has one. For example, target "customer" and field
									// "cust" set cust from mainData['customer'] and custId from
									// mainData['customerId'].
									callJS.append("Matrix.setFormItemValue('" + fromId1 + "',mainData['" + propertyId + "']);");
									callJS.append("if(mainData['" + propertyId + "Id'])");
									callJS.append("Matrix.setFormItemValue('" + fromId1 + "Id',mainData['" + propertyId + "Id']);");
								}
							}
						}else{//存在从表的情况，将数据填写到从表中
							// One script block is written per distinct sub entity; subEntitys is a
							// HashSet, so the order of the blocks is not fixed.
							Iterator iter = subEntitys.iterator();
							while(iter.hasNext()){
								String subEntity = (String)iter.next();
								// For a grid trigger, the clicked row (clickRowIndex, 0 when
								// empty) is filled first. Then appendSubs handles any sub data,
								// and callJS is rescheduled when there is none.
								if(!isMainTrigger){
									callJS.append("if(mainData){");
									callJS.append("var num = Matrix.getFormItemValue('clickRowIndex');");
									callJS.append("if(num == '' || num == null)num = 0;");
									for(int h=0;h<gridproperty.size();h++){
										HashMap hashmap = (HashMap)gridproperty.get(h);
										Object propertyId = hashmap .get("propertyId");
										Object selectProperty = hashmap .get("selectProperty");
										MUIComponent componentclick = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), (String)propertyId); 
										String datePattern = "";
										//日期类型需要格式化
										if(componentclick instanceof DateTextBox){
											DateTextBox dateText = (DateTextBox)componentclick;
											datePattern = dateText.getDatePattern();
											if(datePattern == null || datePattern.trim().length() == 0){
												datePattern = "yyyy-MM-dd";
											}
											callJS.append("var timeValue = mainData['" + selectProperty + "'];");
											callJS.append("if(timeValue!=null&&timeValue!=\"\"){");
											callJS.append("var time = Date.parse(timeValue);");
											callJS.append("var date = new Date(time);");
											callJS.append("var formatValue = date.format(\"" + datePattern + "\");");
											callJS.append("Matrix.setFormItemValue('" + propertyId + "'+'_'+num,formatValue);");
											callJS.append("}");
										}else{
											callJS.append("Matrix.setFormItemValue('" + propertyId + "'+'_'+num,mainData['" + selectProperty + "']);");								    	
									    	callJS.append("if(mainData['" + selectProperty  + "Id'])");
									    	callJS.append("Matrix.setFormItemValue('" + propertyId + "Id" + "'+'_'+num,mainData['" + selectProperty  + "Id']);");	
										}
									}
									callJS.append("}");

									//主表有值映射，又有子表的赋值
									callJS.append("var subData = JSON.stringify(data.subData);");
									callJS.append("if(subData && subData.length>0){");							
									// gridIds and targetVars hold the last grid and target
									// variable recorded for this sub entity.
									gridId = (String)gridIds.get(subEntity);	
									String targetVar = (String)targetVars.get(subEntity);
									// Passing false makes appendSubs send isSubTrigger=true and
									// insert the new rows after the clicked row.
									appendSubs(false, callJS,mainproperty, propetyList,gridproperty,subEntity, gridId,targetVar);
									callJS.append("}else{");
									callJS.append("setTimeout('callJS(\"" + gridId + "\")',300);");
									callJS.append("}");
									// Main-field mappings are then copied into the main fields as
									// well.
									for(int j1=0;j1<mainproperty.size();j1++){
										Object mainId = mainproperty.get(j1);
										for(int k=0;k<propetyList.size();k++){
											DataMapping dataMap = propetyList.get(k);
											String toPath = dataMap.getToId();
											String[] toParts = toPath.split("\\.");
											String propertyId = toParts[1];
											String fromToId = dataMap.getFromId();
											String[] from = fromToId.split("\\.");
											String fromId1 = from[1];
											if(fromId1.equals(mainId)){
												MUIComponent componentclick = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), fromId1); 
												String datePattern = "";
												if(componentclick instanceof DateTextBox){
													DateTextBox dateText = (DateTextBox)componentclick;
													datePattern = dateText.getDatePattern();
													if(datePattern == null || datePattern.trim().length() == 0){
														datePattern = "yyyy-MM-dd";
													}
													callJS.append("var timeValue = mainData['" + propertyId + "'];");
													callJS.append("if(timeValue!=null&&timeValue!=\"\"){");
													callJS.append("var time = Date.parse(timeValue);");
													callJS.append("var date = new Date(time);");
													callJS.append("var formatValue = date.format(\"" + datePattern + "\");");
													callJS.append("Matrix.setFormItemValue('" + fromId1 + "',formatValue);");
													callJS.append("}");
												}else{
													callJS.append("Matrix.setFormItemValue('" + fromId1 + "',mainData['" + propertyId + "']);");
												}
											}
										}
									}
								}else{
									// For a main-table trigger with a grid source, main fields are
									// copied first. The sub data is then posted, and the returned
									// rows are appended at the end of the grid table.
									gridId = (String)gridIds.get(subEntity);
									for(int j1=0;j1<mainproperty.size();j1++){
										Object mainId = mainproperty.get(j1);
										for(int k=0;k<propetyList.size();k++){
											DataMapping dataMap = propetyList.get(k);
											String toPath = dataMap.getToId();
											String[] toParts = toPath.split("\\.");
											String propertyId = toParts[1];
											String fromToId = dataMap.getFromId();
											String[] from = fromToId.split("\\.");
											String fromId1 = from[1];
											if(fromId1.equals(mainId)){
												MUIComponent componentclick = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), fromId1); 
												String datePattern = "";
												if(componentclick instanceof DateTextBox){
													DateTextBox dateText = (DateTextBox)componentclick;
													datePattern = dateText.getDatePattern();
													if(datePattern == null || datePattern.trim().length() == 0){
														datePattern = "yyyy-MM-dd";
													}
													callJS.append("var timeValue = mainData['" + propertyId + "'];");
													callJS.append("var mBizId4select = data.mBizId;");
													callJS.append("if(timeValue!=null&&timeValue!=\"\"){");
													callJS.append("var time = Date.parse(timeValue);");
													callJS.append("var date = new Date(time);");
													callJS.append("var formatValue = date.format(\"" + datePattern + "\");");
													callJS.append("Matrix.setFormItemValue('" + fromId1 + "',formatValue);");
													callJS.append("}");
												}else{
													callJS.append("Matrix.setFormItemValue('" + fromId1 + "',mainData['" + propertyId + "']);");
												}
											}
										}
									}
									// entityId, subData and mainData['mBizId'] from the dialog
									// result go to the server, which builds the rows.
									callJS.append("var mainEntityId = data.entityId;");	
									callJS.append("var subData = JSON.stringify(data.subData);");
									JSONArray jsonArray = JSONArray.fromObject(gridproperty);
									callJS.append("var rBizId = mainData['mBizId']; ");
									// The table and row-list ids drop the last ten characters of
									// gridId and add fixed suffixes. For example, a 15-character
									// gridId keeps its first 5 characters.
									String tableId = gridId.substring(0,gridId.length()-10) + "EditList-table"; 
									String rowId = gridId.substring(0,gridId.length()-10) + "EditListD_rows"; 
									String delRowId = gridId.substring(0,gridId.length()-10) + "EditListD_delrows"; 
									callJS.append("var rowId = Matrix.getFormItemValue('" + rowId + "');"); 
									callJS.append("var delRowId = Matrix.getFormItemValue('" + delRowId + "');"); 
									callJS.append("var formId = Matrix.getFormItemValue('formId');");
									// m_selectMap=true together with subEntity tells the server
									// request which sub entity the posted rows belong to.
									callJS.append("var url = webContextPath+'/matrix.rform?mainEntityId='+mainEntityId+'&formId='+formId+'&delRowId='+delRowId+'&rowId='+rowId+'&rBizId='+rBizId+'&m_selectMap=true&subEntity=" + subEntity +  "&matrix_form_tid='+document.getElementById(\"matrix_form_tid\").value;");
									callJS.append("var senddata = Matrix.formToObject('form0');");
									callJS.append("if(!senddata)senddata={};");
									callJS.append("senddata['subData']=subData;");
									callJS.append("senddata['gridproperty']=JSON.stringify(" + jsonArray + ");");
									callJS.append("Matrix.sendRequest(url,senddata,function(data){");
									callJS.append("if(data!=null){");
									callJS.append("var getResult = isc.JSON.decode(data.data);");
									callJS.append("var maxIndex = getResult.maxIndex;");
									callJS.append("var arr = getResult.arr;");     
									// New row indexes continue from maxIndex. For example, rowsvar
									// "0,1", maxIndex 2 and two returned rows give "0,1,2,3"; an
									// empty row list is left as it is.
									callJS.append("var rowsvar = document.getElementById('" + rowId + "').value;");
									callJS.append("if(rowsvar!=null&&rowsvar!=\"\"){");
									callJS.append("for(var j=0;j<arr.length;j++){");
									callJS.append("var indexNum = parseInt(maxIndex)+j;");
									callJS.append("rowsvar+=\",\";");
									callJS.append("rowsvar+=indexNum;");
									callJS.append("}");
									callJS.append("Matrix.setFormItemValue('" + rowId + "',rowsvar);"); 
									callJS.append("}");		
									// Each returned row brings its HTML and the script that sets
									// it up; both are applied as rows are appended to the table.
									callJS.append("for(var i=0;i<arr.length;i++){");
									callJS.append("  var result =  arr[i]; ");
									callJS.append("  var htmlContent = result.htmlContent;");
									callJS.append("  var jsContent = result.jsContent;");
									callJS.append("  var table = document.getElementById('" + tableId + "');");
									callJS.append("  var row = table.insertRow();");
									// Typographic closing quotes in the row HTML are turned back
									// into plain double quotes before the HTML is inserted.
									callJS.append("  htmlContent = htmlContent.replaceAll(\"”\",\"\\\"\");");
									callJS.append("  row.innerHTML=htmlContent;");
									callJS.append("  if(jsContent!=null&&jsContent!=\"\"){");
									// Script tags are removed so the remaining text can be
									// evaluated directly.
									callJS.append("   jsContent = jsContent.replaceAll(\"<script>\",\"\");");
									callJS.append("   jsContent = jsContent.replaceAll(\"<\\/script>\",\"\");");
									callJS.append("   eval(jsContent);");
									callJS.append("    }");
									callJS.append("}");
									callJS.append("}");                		                  				                    				                    
									// callJS is scheduled 300 ms later so it runs after the
									// inserted rows exist.
									callJS.append("setTimeout(\"callJS('" +gridId + "')\",300);");                 
									callJS.append(" });");
								}
							}
						}
						callJS.append("}");
						callJS.append("}");
						// The block is wrapped as an immediately invoked function, so its var
						// declarations stay local to each run.
						callback.setMethod("(function()" + callJS.toString() + ")()");
						dialog.getChildren().add(callback);
						// The same script runs both as the dialog callback and after the dialog
						// closes.
						dialog.setOnPostClose("(function()" + callJS.toString() + ")()");
					}
					if(isFlag ==  2){
						MUIInput com1 = (MUIInput)component;
						boolean canEdit = false;
						canEdit = RenderKitUtils.canEditableCurrentComponent(context, component); 	
						canEdit = true;
						// Only InputText components get the new dialog; other MUIInput types are
						// left unchanged.
						if(com1 instanceof InputText && canEdit){
							InputText com2 = (InputText)com1;
							com2.setHint("请选择");
							com2.setShowHintInField(true);							
							//根据条件弹出对应的单据							
							Dialog dialog = new Dialog();
							dialog.setShowFooter(false);
							dialog.setAutoSize(false);
							dialog.setShowModalMask(false);
							dialog.setLayoutTopMargin(0);
							dialog.setCanDragReposition(false);
							dialog.setModalMaskOpacity(0);
							dialog.setShowTitle(true);
							dialog.setAnimateMinimize(true);
							dialog.setCanDragResize(false);
							dialog.setLayoutBottomMargin(0);
							dialog.setShowBody(false);
							dialog.setLayoutLeftMargin(0);
							dialog.setShowMinimizeButton(false);
							dialog.setLayoutMargin(0);
							dialog.setId(id + "Dialog");
							dialog.setTitle("请选择");
							dialog.setName(id + "Dialog");
							dialog.setIsModal(true);
							dialog.setShowMaximizeButton(false);
							dialog.setAutoCenter(true);
							dialog.setShowHeaderIcon(true);
							dialog.setShowHeader(true);
							dialog.setLayoutRightMargin(0);
							// Unlike the PopupSelectDialog branch, the open parameter is named
							// mQuerySetConditions.
							OpenDialog openDialog = new OpenDialog();
							OpenParam openParam = new OpenParam();
							openParam.setParam("mQuerySetConditions");
							openParam.setValue("Matrix.getFormItemValue('mQuerySetConditions')");
							openDialog.getChildren().add(openParam);
							dialog.getChildren().add(openDialog);					

							// On mobile the dialog is full width, 600px high, not centred and has
							// no close button.
							boolean isMobile = RenderKitUtils.isMobile();
							if(isMobile){
								dialog.setStyle("width:100%;height:600px;");
								dialog.setShowCloseButton(false);
								dialog.setAutoCenter(false);
							}else{
								dialog.setStyle("width:90%;height:90%;");
							}		
							// Same selection list as for PopupSelectDialog: source form records
							// with check boxes.
							String src = "/utilization/utili_getQueryAppList.action?formId=" + formId + "&isRenderCheckBox=true&isShowDetails=" + isShowDetails + "&entity=" + entity;
							dialog.setSrc(src);

							// The callback body follows the same brace layout as in the
							// PopupSelectDialog branch; the two closing braces are added after all
							// branches.
							CallbackDialog callback = new CallbackDialog(); 
							StringBuffer callJS = new StringBuffer();
							callJS.append("{");
							callJS.append("if(data!=null){");
							
							callJS.append("var mainData = data.mainData;");
							callJS.append("var mBizId4select = data.mBizId;");
							boolean containSubform1 = false;
							List gridproperty = new ArrayList();
							List mainproperty = new ArrayList();
							String gridId = "";
							String subEntity = "";
							Set subEntitys = new HashSet();
							Map gridIds = new HashMap();
							Map targetVars = new HashMap();
							// Sorts mappings as before, with two differences. A target variable is
							// kept for a sub entity only when it ends with "AllListVar", and
							// subEntity is left holding the last List entity matched.
							for(int j=0;j<propetyList.size();j++){
								DataMapping dataMap = propetyList.get(j);
								String fromToId = dataMap.getFromId();
								String toToId = dataMap.getToId();
								String[] toId = toToId.split("\\.");	
								String toId1 = toId[1];
										
								String[] from = fromToId.split("\\.");
								String fromId = from[0];
								String fromId1 = from[1];
								boolean isMain = false;										
								for (FormVariable variable : rootFormVars) {					
									if(fromId.equals(variable.getId())&&"List".equals(variable.getType())){		
										subEntity = variable.getEntity();
										subEntitys.add(subEntity);
										isMain = false;
										containSubform1 = true;
										gridId = variable.getId();						
										gridIds.put(subEntity, gridId);	
										// appendSubs sends the target variable to the server,
										// where getCurSubDataList uses it to pick one item out of
										// several in subData.
										if(toId[0].endsWith("AllListVar")){
											targetVars.put(subEntity, toId[0]);
										}
										
										HashMap hashmap = new HashMap();
										hashmap.put("curEntityId", variable.getEntity());
										hashmap.put("gridId",gridId );
										hashmap.put("propertyId", fromId1);
										hashmap.put("selectProperty", toId1);
										gridproperty.add(hashmap);
									}	
									if(fromId.equals(variable.getId())&&"DataObject".equals(variable.getType())){
										isMain = true;
										mainproperty.add(fromId1);
									}
								}
							}

							//如果不包含从表
							if(!containSubform1){
								// copyStr holds the field-copy statements so they can be placed
								// either directly or inside the server response handler.
								StringBuffer copyStr = new StringBuffer();							
								// The row number statements are added here and again before
								// copyStr is used.
								if(!isMainTrigger){
								    callJS.append("var num = Matrix.getFormItemValue('clickRowIndex');");
								    callJS.append("if(num == '' || num == null)num = 0;");
								}
								String comboRelationId = null;
								boolean isMainChanged = false;
								// Each mapping becomes one copy statement; the direction depends
								// on whether the trigger is a main or a grid field.
								for(int k=0;k<propetyList.size();k++){
									DataMapping dataMap = propetyList.get(k);
									String toPath = dataMap.getToId();
									String[] toParts = toPath.split("\\.");									
									String propertyId = toParts[1];
							
									String fromToId = dataMap.getFromId();
									String[] from = fromToId.split("\\.");
									String fromId1 = from[1];
									MUIComponent componentclick = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), fromId1); 
									//日期，设置日期格式
									String datePattern = "";
									// For a grid trigger, the copy reads mainData by the source
									// property and writes the row field named by the target
									// property. For example, source "price", target "cost" and num
									// 2 give setFormItemValue('cost_2', mainData['price']).
									if(!isMainTrigger){
										if(componentclick instanceof DateTextBox){
											DateTextBox dateText = (DateTextBox)componentclick;
											datePattern = dateText.getDatePattern();
											if(datePattern == null || datePattern.trim().length() == 0){
												datePattern = "yyyy-MM-dd";
											}
											copyStr.append("var timeValue = mainData['" + fromId1 + "'];");
											copyStr.append("if(timeValue!=null&&timeValue!=\"\"){");
											copyStr.append("var time = Date.parse(timeValue);");
											copyStr.append("var date = new Date(time);");
											copyStr.append("var formatValue = date.format(\"" + datePattern + "\");");
											copyStr.append("Matrix.setFormItemValue('" + propertyId + "'+'_'+num,formatValue);");
											copyStr.append("}"); 
										}else if(componentclick instanceof RadioGroup && !isH5){
											copyStr.append("Mform0.setValue('" + propertyId + "'+'_'+num,mainData['" + fromId1 + "']);Mform0.redraw();");
										}else{
											copyStr.append("Matrix.setFormItemValue('" + propertyId + "'+'_'+num,mainData['" + fromId1 + "']);");								    	
									    	copyStr.append("if(mainData['" + fromId1  + "Id'])");
									    	copyStr.append("Matrix.setFormItemValue('" + propertyId + "Id" + "'+'_'+num,mainData['" + fromId1  + "Id']);");								
										}
									}else{
										if(componentclick instanceof DateTextBox){
											DateTextBox dateText = (DateTextBox)componentclick;
											datePattern = dateText.getDatePattern();
											if(datePattern == null || datePattern.trim().length() == 0){
												datePattern = "yyyy-MM-dd";
											}
											copyStr.append("var timeValue = mainData['" + propertyId + "'];");
											copyStr.append("if(timeValue!=null&&timeValue!=\"\"){");
											copyStr.append("var time = Date.parse(timeValue);");
											copyStr.append("var date = new Date(time);");
											copyStr.append("var formatValue = date.format(\"" + datePattern + "\");");
											copyStr.append("Matrix.setFormItemValue('" + fromId1 + "',formatValue);");
											copyStr.append("}"); 
										}else if(componentclick instanceof RadioGroup && !isH5){
											copyStr.append("Mform0.setValue('"+fromId1+"',mainData['"+propertyId+"']);Mform0.redraw();");
										}else{
											copyStr.append("Matrix.setFormItemValue('" + fromId1 + "',mainData['" + propertyId + "']);");
											copyStr.append("if(mainData['" + propertyId + "Id'])");
											copyStr.append("Matrix.setFormItemValue('" + fromId1 + "Id',mainData['" + propertyId + "Id']);");
										}
									}
								}								
								// The grid-trigger copy runs on the clicked row index, which
								// defaults to 0.
								if(!isMainTrigger){
									callJS.append("var num = Matrix.getFormItemValue('clickRowIndex');");
								    callJS.append("if(num == '' || num == null)num = 0;");
								    callJS.append(copyStr.toString());
								}else{
									//主表触发时，先取子表数据再回填
									callJS.append("var mainData = data.mainData;");
									callJS.append("var mainEntityId = data.entityId;");
									callJS.append("var pdid = Matrix.getFormItemValue('pdid');");
									callJS.append("var adid = Matrix.getFormItemValue('adid');");
									callJS.append("var rBizId = mainData['mBizId'];");
									callJS.append("var formTid = document.getElementById('matrix_form_tid').value;");
									callJS.append("var subSendData = data.subData;");
									// When sub data was picked, it is posted with
									// isSubTrigger=false and mainData is replaced by the decoded
									// firstObj before copying; without sub data the copy runs
									// directly.
									callJS.append("if(subSendData){");
									callJS.append("var url = webContextPath+'/matrix.rform?isSubTrigger=false&pdid='+pdid+'&adid='+adid+'&mainEntityId='+mainEntityId+'&formId='+formId+'&rBizId='+rBizId+'&m_selectMap=true&matrix_form_tid='+formTid;");
									callJS.append("var senddata = Matrix.formToObject('form0');");
									callJS.append("if(!senddata)senddata={};");
									callJS.append("senddata['subData']=subSendData;");
									callJS.append("Matrix.sendRequest(url,senddata,function(data){");
									callJS.append("\tif(data!=null){");
									callJS.append("\t\tvar result = isc.JSON.decode(data.data);");
									// firstObj comes back as a JSON string inside the already
									// decoded result, so it is decoded a second time.
									callJS.append("\t\tmainData = isc.JSON.decode(result.firstObj);");
									callJS.append(copyStr.toString());
									if(isMainChanged){
										callJS.append("onMainchange();");
									}
									callJS.append("\t}");
									callJS.append("});");
									// This else belongs to the generated script's if(subSendData)
									// and runs the copy on the unchanged mainData.
									callJS.append("}else{");
									callJS.append(copyStr.toString());
									if(isMainChanged){
										callJS.append("onMainchange();");
									}
									callJS.append("\t}");
								}								
							}else if(!isMainTrigger){
								//存在从表的情况，将数据填写到从表中
								callJS.append("if(mainData){");
								// The grid branch writes into the clicked row; an empty or missing
								// clickRowIndex means row 0.
								callJS.append("var num = Matrix.getFormItemValue('clickRowIndex');");
								callJS.append("if(num == '' || num == null)num = 0;");
								// Each grid mapping writes mainData[selectProperty] into
								// propertyId + "_" + num, plus the "Id" companion when present.
								// Date fields are formatted as in the other branches.
								for(int h=0;h<gridproperty.size();h++){
									HashMap hashmap = (HashMap)gridproperty.get(h);
									Object propertyId = hashmap .get("propertyId");
									Object selectProperty = hashmap .get("selectProperty");
									MUIComponent componentclick = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), (String)propertyId); 
									String datePattern = "";
									//日期类型需要格式化
									if(componentclick instanceof DateTextBox){
										DateTextBox dateText = (DateTextBox)componentclick;
										datePattern = dateText.getDatePattern();
										if(datePattern == null || datePattern.trim().length() == 0){
											datePattern = "yyyy-MM-dd";
										}
										callJS.append("var timeValue = mainData['" + selectProperty + "'];");
										callJS.append("if(timeValue!=null&&timeValue!=\"\"){");
										callJS.append("var time = Date.parse(timeValue);");
										callJS.append("var date = new Date(time);");
										callJS.append("var formatValue = date.format(\"" + datePattern + "\");");
										callJS.append("Matrix.setFormItemValue('" + propertyId + "'+'_'+num,formatValue);");
										callJS.append("}");
									}else{
										callJS.append("Matrix.setFormItemValue('" + propertyId + "'+'_'+num,mainData['" + selectProperty + "']);");								    	
								    	callJS.append("if(mainData['" + selectProperty  + "Id'])");
								    	callJS.append("Matrix.setFormItemValue('" + propertyId + "Id" + "'+'_'+num,mainData['" + selectProperty  + "Id']);");	
									}
									
									// Combo boxes in the row send their relation request again, so
									// linked fields refresh after the value changes.
									if(componentclick instanceof ComboBox){
										callJS.append("Matrix.comboBoxRelationAjaxSend('" + componentclick.getClientId(context)+ "_'+num,false);");
									}
									// Number spinners in the row are focused and then blurred, and
									// focus goes back to the element that had it before.
									if(componentclick instanceof NumberSpinner){
										callJS.append("var ele = document.getElementsByName('"+propertyId+"'+'_'+num)[0];"
												+ " if(ele){ focusEle=document.activeElement; ele.focus();ele.blur(); if(focusEle){focusEle.focus()}}");														
									}
								}
								callJS.append("}");

								//主表有值映射，又有子表的赋值
								callJS.append("var subData = JSON.stringify(data.subData);");
								callJS.append("if(subData && subData.length>0){");							
								// When the target variable did not end with "AllListVar",
								// targetVars has no entry and null is passed on.
								gridId = (String)gridIds.get(subEntity);	
								String targetVar = (String)targetVars.get(subEntity);
								appendSubs(false, callJS,mainproperty, propetyList,gridproperty,subEntity, gridId,targetVar);
								callJS.append("}");
								// Main-field mappings are copied after the sub data request has
								// been sent; the request handler runs later.
								for(int j=0;j<mainproperty.size();j++){
									Object mainId = mainproperty.get(j);
									for(int k=0;k<propetyList.size();k++){
										DataMapping dataMap = propetyList.get(k);
										String toPath = dataMap.getToId();
										String[] toParts = toPath.split("\\.");
										String propertyId = toParts[1];
										String fromToId = dataMap.getFromId();
										String[] from = fromToId.split("\\.");
										String fromId1 = from[1];
										if(fromId1.equals(mainId)){
											MUIComponent componentclick = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), fromId1); 
											String datePattern = "";
											if(componentclick instanceof DateTextBox){
												DateTextBox dateText = (DateTextBox)componentclick;
												datePattern = dateText.getDatePattern();
												if(datePattern == null || datePattern.trim().length() == 0){
													datePattern = "yyyy-MM-dd";
												}
												callJS.append("var timeValue = mainData['" + propertyId + "'];");
												callJS.append("if(timeValue!=null&&timeValue!=\"\"){");
												callJS.append("var time = Date.parse(timeValue);");
												callJS.append("var date = new Date(time);");
												callJS.append("var formatValue = date.format(\"" + datePattern + "\");");
												callJS.append("Matrix.setFormItemValue('" + fromId1 + "',formatValue);");
												callJS.append("}");
											}else{
												callJS.append("Matrix.setFormItemValue('" + fromId1 + "',mainData['" + propertyId + "']);");
												callJS.append("if(mainData['" + propertyId + "Id'])");
												callJS.append("Matrix.setFormItemValue('" + fromId1 + "Id',mainData['" + propertyId + "Id']);");
											}
										}
									}
								}
							}else{
								//主表触发且存在从表，先回填主表字段再逐个从表追加行
								callJS.append("if(mainData){");
								// For a main trigger with grid sources, every mapping, grid
								// mappings included, is first copied by source property into a
								// main field.
								for(int k=0;k<propetyList.size();k++){
									DataMapping dataMap = propetyList.get(k);
									String toPath = dataMap.getToId();
									String[] toParts = toPath.split("\\.");
									String propertyId = toParts[1];
									String fromToId = dataMap.getFromId();
									String[] from = fromToId.split("\\.");
									String fromId1 = from[1];
									MUIComponent componentclick = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), fromId1); 
									String datePattern = "";
									if(componentclick instanceof DateTextBox){
										DateTextBox dateText = (DateTextBox)componentclick;
										datePattern = dateText.getDatePattern();
										if(datePattern == null || datePattern.trim().length() == 0){
											datePattern = "yyyy-MM-dd";
										}
										callJS.append("var timeValue = mainData['" + propertyId + "'];");
										callJS.append("if(timeValue!=null&&timeValue!=\"\"){");
										callJS.append("var time = Date.parse(timeValue);");
										callJS.append("var date = new Date(time);");
										callJS.append("var formatValue = date.format(\"" + datePattern + "\");");
										callJS.append("Matrix.setFormItemValue('" + fromId1 + "',formatValue);");
										callJS.append("}");
									}else{
										callJS.append("Matrix.setFormItemValue('" + fromId1 + "',mainData['" + propertyId + "']);");
										callJS.append("if(mainData['" + propertyId + "Id'])");
										callJS.append("Matrix.setFormItemValue('" + fromId1 + "Id',mainData['" + propertyId + "Id']);");
									}
								}
								callJS.append("}");
								// k is only counted up, and the blocks come out in HashSet order.
								int k = 0;
								// Each sub entity gets its own request and row insertion, with
								// rows appended at the end of its grid.
								Iterator iter = subEntitys.iterator();
								while(iter.hasNext()){
									subEntity = (String)iter.next();
									callJS.append(" ");
									gridId = (String)gridIds.get(subEntity);
									String targetVar = (String)targetVars.get(subEntity);
									// Passing true makes appendSubs send isSubTrigger=false and
									// append rows without using the clicked row.
									appendSubs(true, callJS,mainproperty, propetyList,gridproperty,subEntity, gridId,targetVar);
									k++;
								}
							}
							
							callJS.append("}");
							callJS.append("}");							
							// With no mappings the callback keeps no method, although it is still
							// added to the dialog below.
							if(propetyList != null && propetyList.size()>0){
								callback.setMethod("(function()" + callJS.toString() + ")()");
							}
							
							//注入多选弹出框对应弹出单据样式，callback事件	
							StringBuffer openJS = new StringBuffer();
							String dialogid = id + "Dialog";
							hasPopupCondition = true;
							// HTML5 rendering checks the input's readOnly flag; the other
							// rendering checks canEdit.
							if(RenderKitUtils.isHtml5(context)){
								if(hasPopupCondition){
									openJS.append("if(!this.readOnly){Matrix.showMask2();showSelectWindow('" + mapping.getFormId() + "','"+ dialogid + "'," + i + ");}");
								}
								else
									openJS.append("alert(this.readOnly);if(!this.readOnly){Matrix.showMask2();Matrix.showWindow('"+ dialogid + "');}");
							}else{
								// The branch without hasPopupCondition calls Matrix.showWindow
								// directly and skips showSelectWindow.
								if(hasPopupCondition){
									openJS.append("if(this.canEdit == true){Matrix.showMask2();showSelectWindow('" + mapping.getFormId() + "','"+ dialogid + "'," + i + ");}");
								}
								else
									openJS.append("if(this.canEdit == true){Matrix.showMask2();Matrix.showWindow('"+ dialogid + "');}");
							}
							// The callback must be a child of the dialog for the client to call it
							// when a selection comes back.
							dialog.getChildren().add(callback);
							
							// The new dialog goes into a Dialogs wrapper, which is added to the
							// model's dialog list and, if found, to the form0 component.
							List dialogsList = currentModel.getDialogs();
							Dialogs dialogs = new Dialogs();
							dialogs.getChildren().add(dialog);
							dialogsList.add(dialogs);
							// The form is looked up in the model's view root, which may differ
							// from the faces view root used for the field lookups.
							Form form = (Form)FacesUtils.findComponentById(currentModel.getViewRoot(), "form0");
							if(form != null){
								form.getChildren().add(dialogs);
							}
							
							currentModel.setDialogs(dialogsList);
							// Clicking the input opens the dialog; a second mapping on the same
							// input replaces this handler.
							com1.setOnclick(openJS.toString());
						}						
					}		
				}				
			}
		}
	}

	//生成将选中数据回填到从表的脚本
	private void appendSubs(boolean isMainTrigger, StringBuffer callJS,List mainproperty, List<DataMapping> propetyList, List gridproperty2,String subEntity, String gridId, String targetVar) {
		// Writes the script that copies main fields bound to this grid, posts the picked sub data
		// and inserts the rows the server returns. The copy of gridproperty2 keeps only entries
		// for this gridId, so rows from other grids are not touched.
		List gridproperty = new ArrayList();
		for(int k=0;k<gridproperty2.size();k++){
			Map map = (Map)gridproperty2.get(k);
			if(gridId.equals(map.get("gridId"))){
				gridproperty.add(map);
			}
		}

		// A main property is copied only when its mapping's target path starts with gridId plus a
		// dot, i.e. the target variable is this grid.
		for(int j=0;j<mainproperty.size();j++){
			Object mainId = mainproperty.get(j);
			for(int k=0;k<propetyList.size();k++){
				DataMapping dataMap = propetyList.get(k);
				String toPath = dataMap.getToId();
				// For example, gridId "OrderAllListVar" matches target "OrderAllListVar.amount"
				// but not "OrderAllListVarX.amount".
				if(toPath.startsWith(gridId + ".")){
					String[] toParts = toPath.split("\\.");									
					String propertyId = toParts[1];
	
					String fromToId = dataMap.getFromId();
					String[] from = fromToId.split("\\.");
					String fromId1 = from[1];
	
					if(fromId1.equals(mainId)){
						MUIComponent componentclick = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), fromId1); 
						String datePattern = "";
						if(componentclick instanceof DateTextBox){
							DateTextBox dateText = (DateTextBox)componentclick;
							datePattern = dateText.getDatePattern();
							if(datePattern == null || datePattern.trim().length() == 0){
								datePattern = "yyyy-MM-dd";
							}
							callJS.append("var timeValue = mainData['" + propertyId + "'];");
							callJS.append("if(timeValue!=null&&timeValue!=\"\"){");
							callJS.append("var time = Date.parse(timeValue);");
							callJS.append("var date = new Date(time);");
							callJS.append("var formatValue = date.format(\"" + datePattern + "\");");
							callJS.append("Matrix.setFormItemValue('"+fromId1+"',formatValue);");
							callJS.append("}");
						}else{
							callJS.append("Matrix.setFormItemValue('"+fromId1+"',mainData['" + propertyId + "']);");
						}
					}
				}
			}
		}

		// These values come from the dialog result and the form; the server side reads them as
		// request parameters.
		callJS.append("var mainEntityId = data.entityId;");	
		callJS.append("var subData = JSON.stringify(data.subData);");
		JSONArray jsonArray = JSONArray.fromObject(gridproperty);
		callJS.append("var rBizId = mainData['mBizId']; ");
		// Ids are built by dropping the last ten characters of gridId and adding fixed suffixes;
		// repeat-section grids replace the row-list ids just below.
		String tableId = gridId.substring(0,gridId.length()-10) + "EditList-table"; 
		String rowId = gridId.substring(0,gridId.length()-10) + "EditListD_rows"; 
		String delRowId = gridId.substring(0,gridId.length()-10) + "EditListD_delrows"; 
		// Grids whose id ends in "RAllListVar" keep their row lists under gridId + "_rows" and
		// gridId + "_delrows".
		if(gridId.endsWith("RAllListVar")){
			rowId = gridId + "_rows"; 
		  	delRowId = gridId + "_delrows"; 
		}
		callJS.append("var rowId = Matrix.getFormItemValue('" + rowId + "');"); 
		callJS.append("var delRowId = Matrix.getFormItemValue('" + delRowId + "');"); 
		callJS.append("var formId = Matrix.getFormItemValue('formId');");
		callJS.append("var pdid = Matrix.getFormItemValue('pdid');");
		callJS.append("var adid = Matrix.getFormItemValue('adid');");
		callJS.append("var datalistId = '" + gridId.substring(0,gridId.length()-10)+ "EditListD';");
   		// isSubTrigger is the negation of isMainTrigger and is passed to getCurSubDataList on the
   		// server.
   		callJS.append("var url = webContextPath+'/matrix.rform?isSubTrigger=" + !isMainTrigger + "&pdid='+pdid+'&adid='+adid+'&mainEntityId='+mainEntityId+'&formId='+formId+'&delRowId='+delRowId+'&rowId='+rowId+'&rBizId='+rBizId+'&m_selectMap=true&subEntity=" + subEntity +  "&matrix_form_tid='+document.getElementById(\"matrix_form_tid\").value;");
   		callJS.append("var senddata = Matrix.formToObject('form0');");
   		callJS.append("if(!senddata)senddata={};");
   		callJS.append("senddata['subData']=subData;");
   		// targetVar is sent as a plain string; when it is null the server receives 'null' as text.
   		callJS.append("senddata['targetVar']='"+targetVar+"';");
   		callJS.append("senddata['gridproperty']=JSON.stringify(" + jsonArray + ");");
   		callJS.append("Matrix.sendRequest(url,senddata,function(data){");
   		callJS.append("if(data!=null){");
   		// An empty response means no rows were built; callJS still runs 300 ms later, and the
   		// handler stops.
   		callJS.append("if(data.data == ''){");
		callJS.append("setTimeout('callJS(\"" + gridId + "\")',300);");
		callJS.append("return;}");
   		callJS.append("var getResult = isc.JSON.decode(data.data);");
        callJS.append("var maxIndex = getResult.maxIndex;");
        callJS.append("var arr = getResult.arr;");     
        // firstObj, when returned, holds the picked record. Its values are written into the
        // clicked row (clickRowIndex, default 0) before any rows are inserted.
        callJS.append("if(getResult.firstObj!= null){");
		callJS.append("var firstObj = isc.JSON.decode(getResult.firstObj);");
        callJS.append("var num = Matrix.getFormItemValue('clickRowIndex');");
		callJS.append("if(num == '' || num == null)num = 0;");
		// Each grid mapping writes firstObj[selectProperty] into propertyId + "_" + num,
		// formatting date fields as elsewhere.
		for(int h=0;h<gridproperty.size();h++){
			HashMap hashmap = (HashMap)gridproperty.get(h);
			Object propertyId = hashmap .get("propertyId");
			Object selectProperty = hashmap .get("selectProperty");
			MUIComponent componentclick = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), (String)propertyId); 
			String datePattern = "";
			//日期类型需要格式化
			if(componentclick instanceof DateTextBox){
				DateTextBox dateText = (DateTextBox)componentclick;
				datePattern = dateText.getDatePattern();
				if(datePattern == null || datePattern.trim().length() == 0){
					datePattern = "yyyy-MM-dd";
				}
				callJS.append("var timeValue = firstObj['" + selectProperty + "'];");
				callJS.append("if(timeValue!=null&&timeValue!=\"\"){");
				callJS.append("var time = Date.parse(timeValue);");
				callJS.append("var date = new Date(time);");
				callJS.append("var formatValue = date.format(\"" + datePattern + "\");");
				callJS.append("Matrix.setFormItemValue('" + propertyId + "'+'_'+num,formatValue);");
				callJS.append("}");
			}else{
				callJS.append("Matrix.setFormItemValue('" + propertyId + "'+'_'+num,firstObj['" + selectProperty + "']);");								    	

			}
			
			// Spinner fields are focused, then blurred, and focus goes back to the element that
			// had it.
			if(componentclick instanceof NumberSpinner){
				callJS.append("var ele = document.getElementsByName('"+propertyId+"'+'_'+num)[0];"
					+ " if(ele){ focusEle=document.activeElement; ele.focus();ele.blur(); if(focusEle){focusEle.focus()}}");														
			}
		}
		callJS.append("}");
		// When only firstObj comes back, the clicked row has been filled, callJS is scheduled and
		// the handler stops because arr is null.
		callJS.append("if(arr == null && getResult.firstObj!= null){");
		callJS.append("setTimeout('callJS(\"" + gridId + "\")',300);");
		callJS.append("}if(arr == null){return;\t}");


		// rowsvar is the comma-separated list of row indexes kept in the grid's hidden row field.
		callJS.append("var rowsvar = document.getElementById('" + rowId + "').value;");

		//将数据插入到当前行之后，当前行取行号列表中的最后一个
		callJS.append("var curRow = '';");
		// curRow starts empty, so it is always the last entry of the row list; for example "0,1,4"
		// gives curRow "4".
		callJS.append("if(curRow == ''){");
		callJS.append("var str= rowsvar.split(',');curRow = str[str.length-1]+'';");
		callJS.append("}");
		//增加一行
		
		callJS.append("for(var i=0;i<arr.length;i++){");
		// Repeat sections take arr in reverse order, with insert position curRow + i + 1, so
		// arr[0] ends up nearest curRow.
		if(gridId.endsWith("RAllListVar")){
			callJS.append("  var result = arr[arr.length-i-1];  ");
		}
		else callJS.append("  var result =  arr[i]; ");

		callJS.append("      var htmlContent = result.htmlContent;");
		callJS.append("    var jsContent = result.jsContent;");
		// Repeat sections are added through addRepeatSection into the section's first div, in
		// place of a table row.
		if(gridId.endsWith("RAllListVar")){
			callJS.append("  var addindex = parseInt(curRow)+i+1;");
			callJS.append("  var divId = '" + gridId + "_div_0';\t");
            callJS.append("  addRepeatSection(divId, datalistId, addindex, htmlContent,jsContent);");
		}
		else{		
			callJS.append("    var table = document.getElementById('" + tableId + "');");
			// A grid trigger inserts after the row found by getClickRowNumber2; a main trigger
			// appends at the end of the table.
			if(!isMainTrigger){
				// For example, clickIndex 3 puts the first new row at table position 5 and the
				// next one at 6.
				callJS.append("var clickIndex = getClickRowNumber2(datalistId, curRow);");
				callJS.append(" var newRow = parseInt(clickIndex)+parseInt(i)+parseInt(2);");				
				callJS.append("   var row = table.insertRow(newRow);");
			}else{
				callJS.append("   var row = table.insertRow();");
			}
			callJS.append("htmlContent = htmlContent.replaceAll(\"”\",\"\\\"\");");
			callJS.append("    row.innerHTML=htmlContent;");
			callJS.append("    if(jsContent!=null&&jsContent!=\"\"){");
			callJS.append("   jsContent = jsContent.replaceAll(\"<script>\",\"\");");
			callJS.append("   jsContent = jsContent.replaceAll(\"<\\/script>\",\"\");");
			callJS.append("   eval(jsContent);");
			callJS.append("    }");
		}
		callJS.append("}");
        // Rebuilds the row list and inserts maxIndex + j right after position curRow. For example,
        // "0,1,2" with curRow "2", maxIndex 3 and two rows gives "0,1,2,3,4". When curRow is not a
        // valid position, the list is rewritten unchanged.
        callJS.append("if(rowsvar!=null&&rowsvar!=''){");
        callJS.append("var newrowsvar='';");
        callJS.append("var rowsArr = rowsvar.split(',');");
        callJS.append("for (var i = 0; i < rowsArr.length; i++) {");
        callJS.append("if(newrowsvar!=''){");
        callJS.append("newrowsvar+=',';");
        callJS.append("}");
        callJS.append("newrowsvar+=rowsArr[i];");
        // curRow is a row value taken from the list, but here it is compared with the position i.
        callJS.append("if (i == parseInt(curRow) ){");
        callJS.append("for(var j=0;j<arr.length;j++){");
        callJS.append("newrowsvar+=',';");
        callJS.append("var indexNum = parseInt(maxIndex)+j;");
        callJS.append("newrowsvar+=indexNum;");
        callJS.append("}");
        callJS.append("}");
        callJS.append("}");
		callJS.append("Matrix.setFormItemValue('" + rowId + "',newrowsvar);");                		                  				                    				                    
        callJS.append("}");
	    // callJS runs 300 ms after every non-empty response, so its calculations see the new rows.
	    callJS.append("setTimeout('callJS(\"" + gridId + "\")',300);");
		callJS.append("}");
		callJS.append(" });");
	}

	//获得取值后要设置的子表对应的从表行的dataobject
	public DataObject getCurSubDataList(boolean isSubTrigger, List curSubList,String subEntity){
		// Server side of appendSubs. It reads the posted gridproperty, subData, targetVar,
		// mainEntityId and rBizId, loads the records of the picked sub table, and builds new
		// curEntityId objects for the picked rows into curSubList. It returns the first picked
		// record only for a grid trigger, otherwise null.
		DataObject firstObject = null;
		String gridId = "";
		JSONArray json = null;
		// gridproperty is the JSON array of {curEntityId, gridId, propertyId, selectProperty} maps
		// that appendSubs sends.
		String gridproperty = MFormContext.getParameter("gridproperty");
		String curEntityId = "";
		String repeatSecId = "";
		if(gridproperty != null && gridproperty.trim().length()>0){
			// A single JSON object is wrapped in brackets so it can be parsed as an array.
			if(gridproperty != null && gridproperty.trim().startsWith("{"))
			gridproperty = "[" + gridproperty + "]";
			json = JSONArray.fromObject(gridproperty);
			//只取第一对，其余暂时不取
			curEntityId = (String)json.getJSONObject(0).get("curEntityId");
			// Only the first entry's entity is checked. A call for a different sub entity returns
			// null without touching curSubList.
			if(subEntity != null && !subEntity.equals(curEntityId))
				return null;
			gridId = (String)json.getJSONObject(0).get("gridId");
			repeatSecId = gridId.substring(0,gridId.length()-10) + "EditList";
		}
		// subData is the picked sub data from the selection dialog; each item holds an entityId
		// and an "arr" of picked row numbers.
		String subData = MFormContext.getParameter("subData");
		String targetVar = MFormContext.getParameter("targetVar");
		MFormContext.getParameter("mainData");		
		String targetMainEntity = MFormContext.getParameter("mainEntityId");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String rBizId = MFormContext.getParameter("rBizId");
		// The main record that owns the picked rows is loaded by mainEntityId and rBizId. Its
		// properties take priority over the sub record's properties below.
		DataObject targetMainObj = dataService.load(targetMainEntity, rBizId); 
				
		// When the caller passes null, objects are added to a new local list, which the caller
		// never sees.
		if(curSubList == null)
			curSubList = new ArrayList();
		if(json == null || (json != null && gridproperty != null && gridproperty.trim().length()>0)){
		
		// A missing, blank or "undefined" subData means nothing was picked, so null is returned.
		if(subData == null || subData.trim().length() == 0 || "undefined".equals(subData))
			return null;
		// A single object is wrapped as an array; anything else that does not start with '['
		// returns null below.
		if(subData != null && subData.startsWith("{"))
			subData = "[" + subData + "]";			
		if(subData == null || subData.trim().length() == 0 || !subData.startsWith("["))
			return null;
		JSONArray subjson = JSONArray.fromObject(subData);
		JSONObject subOne = null;
		
		String targetEntity = null;
		// With a target variable, the chosen item is the first one whose entity's last name
		// segment is a prefix of targetVar; without it, the first item is used.
		if(targetVar!=null&&targetVar.trim().length()>0){
			for(int i=0;i<subjson.size();i++){
				JSONObject item = subjson.getJSONObject(i);
				String entity = (String)item.get("entityId");
				int index = entity.lastIndexOf(".");
				String targetId = entity.substring(index+1);
				// For example, entityId "com.a.Item" gives "Item", which matches targetVar
				// "ItemAllListVar"; when nothing matches, subOne stays null and firstObject (null)
				// is returned.
				if(targetVar!=null&&targetVar.trim().length()>0&&targetVar.startsWith(targetId)){
					subOne = item;
					break;
				}
			}
		}else{
			subOne = subjson.getJSONObject(0);
		}
		if(subOne != null){
			String entity = (String)subOne.get("entityId");
			int index = entity.lastIndexOf(".");
			// ".MQ" is put before the last name segment, so "com.a.Item" becomes "com.a.MQItem".
			targetEntity = entity.substring(0, index) + ".MQ" + entity.substring(index+1);
			// The entity name goes into the query text, so only dotted Java identifiers are let
			// through; anything else returns null.
			if(!isQualifiedName(targetEntity))
				return null;
			
			// arr holds the 1-based row numbers the user picked, comma-separated.
			String arr = (String)subOne.get("arr");
			String[] indexArr = arr.split(",");
			// For example, arr "3,5" gives curRow 2; a value that is not an integer throws
			// NumberFormatException.
			int curRow = Integer.valueOf(indexArr[0]) - 1;
			//查找子表实例
			StringBuffer hql = new StringBuffer();
			hql.append("from " + targetEntity );
			// Records are read in cOrder order, so list positions line up with the 1-based row
			// numbers sent by the client; single quotes in rBizId are doubled.
			hql.append(" where M_BIZ_ID='" + String.valueOf(rBizId).replace("'", "''") + "' order by cOrder asc ");
			List list = dataService.queryList(hql.toString(),null);
			
			// Without gridproperty no conversion happens; the record at the first picked position
			// is returned as is.
			if(json == null){
				if(list != null && list.size()>0){
					DataObject dObj = (DataObject)list.get(curRow);
					return dObj;
				}
				return null;
			}
			
			boolean isFirstFlag = false;
			if(list != null){
				// Every record position is compared with every picked row number, so each picked
				// position produces at most one target object.
				for(int j=0;j<list.size();j++){
					DataObject obj = (DataObject)list.get(j);
					for(int k=0;k<indexArr.length;k++){
						String rowIndex = indexArr[k];
						
							// For example, picked rows "3,5" match list positions 2 and 4.
							int rowNum = Integer.parseInt(rowIndex)-1;
							if(rowNum == j){
								DataObject targetObj = DataObjectHelper.getDataObjectOfEntity(curEntityId);
								
								//子表触发时，第一条选中记录作为返回结果
								if(isSubTrigger&&!isFirstFlag){
									// For a grid trigger, the first matched record is only
									// returned, not converted or added to curSubList; later
									// matches are converted as usual.
									isFirstFlag = true;
									firstObject = obj;
									break;
								}
								// Each gridproperty entry copies one value from selectProperty to
								// propertyId of the new object.
								for(int i=0;i<json.size();i++){
									JSONObject jsonOne = json.getJSONObject(i);
				
									// The value is taken as text: from the main record when its
									// type has selectProperty, otherwise from the sub record, with
									// null becoming an empty string.
									String propertyId = (String)jsonOne.get("propertyId");
									String selectProperty = (String)jsonOne.get("selectProperty");
									//优先取主记录中的字段
									String value = "";
									if(targetMainObj.getType().getProperty(selectProperty)!=null)
										value = targetMainObj.get(selectProperty) == null ? "" : targetMainObj.get(selectProperty) + "";
									else//取子表数据
										value = obj.get(selectProperty) == null ? "" : obj.get(selectProperty) + "";
									//获取属性类型（IntObject/DoubleObject等）
									Property pro=targetObj.getType().getProperty(propertyId);
									// Empty values and target properties missing from the target
									// type are skipped, so those properties stay unset.
									if(pro!=null&&value!=null&&value.trim().length()>0){								
										String name = pro.getType().getName();
										// Conversion goes by the SDO type name of the target
										// property; any other type gets the raw object, not the
										// text.
										if("IntObject".equals(name)){
											int trvalue = 0;
											//源字段为小数时取整
											if(value instanceof String && value.indexOf(".")>0){
												// Decimals are cut down to whole numbers through
												// BigDecimal, so "12.7" becomes 12 and "-3.9"
												// becomes -3.
												BigDecimal bValue = new BigDecimal(value);
												trvalue = bValue.intValue();
											}else{
												trvalue = Integer.parseInt(value);
											}	
											targetObj.set(propertyId, trvalue);
										}
										else if("DoubleObject".equals(name)){
											// Text that is not a number throws
											// NumberFormatException out of this method.
											double trvalue = Double.parseDouble(value+"");
											targetObj.set(propertyId, trvalue);
										}
										else if("LongObject".equals(name)){
											long trvalue = 0;
											// Long targets follow the same rule as int targets:
											// decimals are truncated, everything else is parsed
											// directly.
											if(value instanceof String && value.indexOf(".")>0){
												BigDecimal bValue = new BigDecimal(value);
												trvalue = bValue.longValue();
											}else{
												trvalue = Long.parseLong(value+"");
											}	
											targetObj.set(propertyId, trvalue);
										}
										else if("FloatObject".equals(name)){
											// Float values are parsed from the text without any
											// rounding to a precision.
											float trvalue = Float.parseFloat(value);
											targetObj.set(propertyId, trvalue);
										}
										else{
											// Other types keep the original object from whichever
											// record supplied the value.
											if(targetMainObj.getType().getProperty(selectProperty)!=null)
												targetObj.set(propertyId, targetMainObj.get(selectProperty));
											else
												targetObj.set(propertyId, obj.get(selectProperty));
										}
									}
								}
								// The new object is added for every matched position except the
								// one kept for a grid trigger.
								curSubList.add(targetObj);
							}
					}
				}
				// Once the record list exists, the result is firstObject: the first picked record
				// for a grid trigger, otherwise null.
				return firstObject;
			}
		}
			}
		// Reached when no sub record list was loaded or when the query returned null.
		return firstObject;
	}

	/**
	 * Returns true only for dot-separated Java identifiers: "com.a.MQItem" passes, while "a..b",
	 * "1a", "a b" and an empty string fail.
	 */
	private boolean isQualifiedName(String name){
		if(name == null || name.length() == 0)
			return false;
		// The limit -1 keeps trailing empty parts, so a name ending in a dot, such as "a.b.",
		// fails the check.
		String[] parts = name.split("\\.", -1);
		for(String part : parts){
			// Each part must start with a Java identifier start character and continue with
			// identifier part characters.
			if(part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0)))
				return false;
			for(int i=1;i<part.length();i++){
				if(!Character.isJavaIdentifierPart(part.charAt(i)))
					return false;
			}
		}
		return true;
	}

	/**
	 * Returns the entity path registered for a form id, or "" when the id is null, blank or not
	 * registered; the stored value is turned into text with toString.
	 */
	private String getMainEntityPath(String mid){
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// A blank id skips the query entirely.
		if(mid!=null&&mid.trim().length()>0){
			String hql = "select entity from EntityInfo where mid='"+mid+"'";
			Object obj = dataService.queryValue(hql,null);
			if(obj!=null)
				return obj.toString();
		}
		// An empty result is passed on unchanged into the dialog source URLs as "entity=".
		return "";
	}
}
