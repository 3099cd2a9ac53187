/*
 * Finds which form fields the current form's formulas refer to and attaches a client-side
 * recalculation script to each of them. formulaExcute reads the form model from the request map,
 * adds the formula built by getFormular, and scans each formula's expressions against every
 * property of every form variable. Matches are collected into two lists of property mids, one for
 * main-form fields and one for detail-table fields, and each list is deduplicated. Main-form
 * inputs then get the script in their onblur handler, and detail cells get it inside an editorExit
 * entry of their extension attribute. It must run inside a faces request whose request map holds
 * the form model and whose view root already contains the components.
 */
package com.gallarel.form.engine.formula;

import com.gallarel.form.admin.custom.formula.model.FormulaItems;
import com.gallarel.form.admin.custom.formula.model.FormulaModel;
import com.gallarel.form.admin.custom.formula.model.IfModel;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.engine.foundation.FormStoreImpl;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;

/**
 * Has no fields, so each call to formulaExcute starts from the current faces context and the
 * request-scoped form model alone.
 */
public class FormulaTrigger {
	 
	/**
	 * Builds one formula in code: an else result, and one if branch whose condition compares two
	 * main-form fields. Its else result holds both reference styles. For example, a detail
	 * variable with id MyAppTest0AllListVar and a property with mid field0 gives the pattern
	 * "([MyAppTest0AllListVar.field0])", which is a substring of
	 * "sum([MyAppTest0AllListVar.field0])", so that variable and property would match.
	 */
	public FormulaItems getFormular(){
		FormulaItems item = new FormulaItems();
		item.setId("MyAppTestEntityVar.mfield0");
		FormulaModel fmodel = new FormulaModel();
		fmodel.setElseResult("#{MyAppTestEntityVar.mfield1}sum([MyAppTest0AllListVar.field0])");
		fmodel.setSetType("1");
		List ifList = new ArrayList();
		IfModel ifmodel = new IfModel();
		ifmodel.setIfCondition("#{MyAppTestEntityVar.mfield0}==#{MyAppTestEntityVar.mfield1}");
		ifmodel.setIfResult("#{MyAppTestEntityVar.mfield2}");
		ifList.add(ifmodel);
		fmodel.setIfList(ifList);
		item.setFormulaModel(fmodel);
		return item;
	}
	
  public void formulaExcute(){
	  MFacesContext context = MFacesContext.getCurrentInstance();
	  // The form model is looked up under ActionConstants.FORM_MODEL. Both its formula list and
	  // its variable list are read from this one object.
	  FormModel formModel = (FormModel)context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
	  List<FormulaItems> list = new ArrayList<FormulaItems>(formModel.getFormulas());
	  // The sample formula from getFormular() is appended to a copy of the form model's list, so it is
	  // processed together with every configured formula on each call.
	  list.add(getFormular());
	  List<FormVariable> formVars = formModel.getFormVariables();
	  // These raw lists hold bare property mids without the variable id. They are shared across
	  // all formulas, so the same mid reached through two variables or two formulas ends up as one
	  // entry once duplicates are removed.
	  List mainList = new ArrayList();
	  List subList = new ArrayList();
	  for(int i =0;i<list.size();i++){
		  // A fresh store is created for each formula and is used here only for
		  // getEntityPropsByName lookups.
		  FormStore formStore = new FormStoreImpl();
		  FormulaItems formula = list.get(i);
		  //TO DO 依赖属性
		  formula.getDependencyPro();
		  FormulaModel fmodel = formula.getFormulaModel();
		  // Only the else result is scanned in this first pass; the if branches are scanned in the
		  // loop further down.
		  String result = fmodel.getElseResult();
		  for (FormVariable formInfo : formVars) {
			  List properties  = formStore.getEntityPropsByName(formInfo.getEntity());
			  // A variable whose type is exactly "DataObject" is treated as the main form. Every
			  // other type is treated as a detail table and is matched with the bracket pattern
			  // instead.
			  if(formInfo.getType().equals("DataObject")){//表单
				  if (formInfo == null) {
						continue;
					}
				  Iterator it = properties.iterator();
				  while (it.hasNext()) {
					  PropertyBasicInfo basicInfo = (PropertyBasicInfo) it.next();
					  // Worked example: variable id MyAppTestEntityVar and mid mfield1 give
					  // "#{MyAppTestEntityVar.mfield1}". The else result from getFormular contains
					  // that text, so "mfield1" is added to mainList.
					  String optValue = formInfo.getId()+"."+basicInfo.getMid();
					  String replaceStr="#{"+optValue+"}";
					  // This is a plain substring test. The closing brace keeps mid mfield1 from
					  // matching "#{V.mfield10}".
					  if(result.contains(replaceStr)){
						     mainList.add(basicInfo.getMid());
				  }
			  }
			  }else{//表单明细
				  Iterator it = properties.iterator();
				  while(it.hasNext()){
					  PropertyBasicInfo basicInfo = (PropertyBasicInfo) it.next();
					  String optValue = formInfo.getId()+"."+basicInfo.getMid();
					  // A reference matches only when it sits alone inside parentheses.
					  // "sum([V.a])" matches mid a, but in "sum([V.a],[V.b])" neither a nor b
					  // matches, because "[V.a]" is followed by a comma and "[V.b]" is not
					  // preceded by "(".
					  String replaceStr="("+"["+optValue+"]"+")";
					  if(result.contains(replaceStr)){
						     subList.add(basicInfo.getMid());
					  }
				  }
			  }		
		  }
		  // The null check sits in the loop guard, so a formula with no if list simply skips this
		  // pass.
		  List ifList = fmodel.getIfList();	
		  for(int k = 0;ifList!=null&&k<ifList.size();k++){
			  IfModel ifmodel = (IfModel) ifList.get(k);
			  String ifcondition = ifmodel.getIfCondition();//if里的条件表达式
			  String ifresult = ifmodel.getIfResult();//if里的返回值表达式
			  for (FormVariable formInfo : formVars) {
				  List properties  = formStore.getEntityPropsByName(formInfo.getEntity());
				  if(formInfo.getType().equals("DataObject")){//表单
					  if (formInfo == null) {
							continue;
						}
					  Iterator it = properties.iterator();
					  while (it.hasNext()) {
						  PropertyBasicInfo basicInfo = (PropertyBasicInfo) it.next();
						  String optValue = formInfo.getId()+"."+basicInfo.getMid();
						  String replaceStr="#{"+optValue+"}";
						  // A property is recorded if it appears in either the condition or the
						  // branch result, so one branch can add the same mid twice across
						  // variables. The dedup loops below remove those copies.
						  if(ifcondition.contains(replaceStr) || ifresult.contains(replaceStr)){
							     mainList.add(basicInfo.getMid());
						  }
						  }
				  }else{//表单明细
					  Iterator it = properties.iterator();
					  while(it.hasNext()){
						  PropertyBasicInfo basicInfo = (PropertyBasicInfo) it.next();
						  String optValue = formInfo.getId()+"."+basicInfo.getMid();
						  String replaceStr="("+"["+optValue+"]"+")";
						  if(ifcondition.contains(replaceStr) || ifresult.contains(replaceStr)){
							     subList.add(basicInfo.getMid());
						  }
					  }
				  }		
			  }
		  }
	  }
	  //remove重复的
	  for (int i = 0; i < mainList.size() - 1; i++) {  
		  // For each i, the inner loop walks backward from the end down to i+1 and removes later
		  // copies of element i. Walking backward keeps the indices still to be visited valid
		  // after each remove, so the first occurrence stays and the original order is kept. The
		  // outer bound is re-read each pass, so the shrinking list is safe. Example: [a,b,a,c,b]
		  // becomes [a,b,c,b] after i=0 and [a,b,c] after i=1.
		  for (int j = mainList.size() - 1; j > i; j--) {  
		   if (mainList.get(j).equals(mainList.get(i))) {  
			    mainList.remove(j);  
		   }  
		  }  
		 }  
	  
	  // Same first-occurrence dedup as above, applied to the detail-field mids.
	  for(int m = 0;m<subList.size()-1;m++){
		  for(int n= subList.size()-1;n>m;n--){
			  if(subList.get(n).equals(subList.get(m))){
				  subList.remove(n);
			  }
		  }
	  }

		  for(int j =0;j<mainList.size();j++){//如果数据范围是表单，能取到表单中需要触发事件的组件集合
			  String mainId = mainList.get(j).toString();
			  // The id is resolved against the current view root; a matched field that the view does not
			  // hold gets no script, and the cast assumes every one it holds is rendered as an input component.
			  MUIComponent componentclick = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(),mainId);		 
		      MUIInput mainInput = (MUIInput) componentclick;
		      if(mainInput == null) continue;
			  StringBuffer clickJS = new StringBuffer();
						// The script reads the hidden matrix_form_tid field and builds a request
						// URL whose comId is this field's mid, so the server knows which field
						// triggered the recalculation.
						clickJS.append("var ftid = document.getElementById(\"matrix_form_tid\").value;");
			            clickJS.append("  var url = webContextPath+'/matrix.rform?comId="+mainId+"&matrix_send_request=true&matrix_user_command=convertTextToValue&matrix_form_tid='+ftid;");  					
			            // If grid conversion returns false, the script hides the mask and returns
			            // before any request is sent.
			            clickJS.append("var _mgr=Matrix.convertDataGridDataOfForm('form0');");
						// 将表单数据转换为option，再次AJAX请求，获取设置表单数据
						clickJS.append("if(_mgr!=null&&_mgr==false){");
					    clickJS.append("Matrix.hideMask();");
						clickJS.append("return false;}");
						clickJS.append("var formdata = Matrix.formToObject('form0');");
						clickJS.append(" Matrix.sendRequest(url,formdata, function(data){"); 
						clickJS.append("if(data!=null&&data.data!=null&&data.data!=''){"); 
						// The response's data string is evaluated into an array. Each entry
						// carries a result, its Java class name, an optional grid id and the id of
						// the field to set.
						clickJS.append("var resultarr = eval(data.data);");
						clickJS.append("if(resultarr!=null&&resultarr.length>0){");	
						clickJS.append("for(var k=0;k<resultarr.length;k++){");
						clickJS.append("var resultdata = resultarr[k];");
						clickJS.append("var result = resultdata.result;");
						clickJS.append("var instanceclass = resultdata.instanceclass;");
						clickJS.append("var gridId= resultdata.gridId;");
						clickJS.append("var setType = resultdata.setType;");
						clickJS.append("var fromId1 = resultdata.id;");	
						// Only for Integer, Double and Float results is the text evaluated into
						// result2, which is then parsed per type. Results of any other class are
						// written as the raw text.
						clickJS.append("if(\"java.lang.Integer\"==instanceclass||\"java.lang.Double\"==instanceclass||\"java.lang.Float\"==instanceclass)");
						clickJS.append("var result2 = eval(result);");
						//主表
						clickJS.append("if(gridId==\"\"){");
						clickJS.append("if(\"java.lang.Integer\"==instanceclass)");
						clickJS.append("Matrix.setFormItemValue(fromId1,parseInt(result2));");
						clickJS.append("else if(\"java.lang.Double\"==instanceclass)");
						clickJS.append("Matrix.setFormItemValue(fromId1,parseDouble(result2));");
						clickJS.append("else if(\"java.lang.Float\"==instanceclass)");
						clickJS.append("Matrix.setFormItemValue(fromId1,parseFloat(result2));");
						clickJS.append("else ");
						clickJS.append(" Matrix.setFormItemValue(fromId1,result);");	
						clickJS.append("}");							
						//明细表													
						clickJS.append("if(gridId!=\"\"){");
						clickJS.append("var grid = Matrix.getMatrixComponentById(gridId);");
						clickJS.append("var editRowNums = grid.getAllEditRows();");
						clickJS.append("if(editRowNums!=null&&editRowNums.length>0){");
						clickJS.append("for(var j = 0;j<editRowNums.length;j++){");
						clickJS.append("var editRowNum = editRowNums[j];");
						clickJS.append("if(editRowNum!=null){");
						clickJS.append("if(\"java.lang.Integer\"==instanceclass)");
						clickJS.append("grid.setEditValue(editRowNum,fromId1,parseInt(result2));");
						clickJS.append("else if(\"java.lang.Double\"==instanceclass)");
						clickJS.append("grid.setEditValue(editRowNum,fromId1,parseDouble(result2));");
						clickJS.append("else if(\"java.lang.Float\"==instanceclass)");
						clickJS.append("grid.setEditValue(editRowNum,fromId1,parseFloat(result2));");
						clickJS.append("else ");
						clickJS.append("grid.setEditValue(editRowNum,fromId1,result);");	
						clickJS.append("}");			
						clickJS.append("}");						
						clickJS.append("}");						
						clickJS.append("grid.saveAllEdits();");
						clickJS.append("var gdata = grid.getData();");
						clickJS.append("var items = [];");
						clickJS.append("for(var j = 0;j<gdata.length;j++){");
						clickJS.append("if(\"java.lang.Integer\"==instanceclass)");
						clickJS.append("gdata[j][fromId1]=parseInt(result2);");
						clickJS.append("else if(\"java.lang.Double\"==instanceclass)");
						clickJS.append("gdata[j][fromId1]=parseDouble(result2);");
						clickJS.append("else if(\"java.lang.Float\"==instanceclass)");
						clickJS.append("gdata[j][fromId1]=parseFloat(result2);");
						clickJS.append("else ");
						clickJS.append("gdata[j][fromId1]=result;");	
						clickJS.append("items.add(gdata[j]);");
						clickJS.append("}");
						clickJS.append("grid.setData(items);");
						clickJS.append("}");
						clickJS.append("}");
						clickJS.append("}");	
						clickJS.append("}");
						clickJS.append(" }); ");
						// The request script runs when the field loses focus, after any handler it already has;
						// one already installed is not appended again.
						String onblur = mainInput.getOnblur();
						if(null!=onblur && 0<onblur.trim().length()){
							if(onblur.indexOf(clickJS.toString()) < 0)
								onblur = onblur + clickJS.toString();
						}else{
							onblur = clickJS.toString();
						}
						mainInput.setOnblur(onblur);
		  }
		  for(int k = 0;k<subList.size();k++){//如果数据范围是明细表，能取到明细表中需要触发事件的组件集合
			  String subId = subList.get(k).toString();
			  // Detail mids are resolved in the same view root as the main ones and are taken to
			  // be DataCell components.
			  MUIComponent componentclick = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(),subId);		 
			  DataCell subCell = (DataCell) componentclick;
			  String extentionAttribute = subCell.getExtentionAttribute();
			  StringBuffer clickJS = new StringBuffer();
			  clickJS.append("var ftid = document.getElementById(\"matrix_form_tid\").value;");
	          clickJS.append("  var url = webContextPath+'/matrix.rform?comId="+subId+"&matrix_send_request=true&matrix_user_command=convertTextToValue&matrix_form_tid='+ftid;");  					
	          clickJS.append("var _mgr=Matrix.convertDataGridDataOfForm('form0');");
	          // From here on the detail script repeats the main-form script; it differs only in
	          // the comId it sends and in how it is installed.
	          clickJS.append("if(_mgr!=null&&_mgr==false){");
			  clickJS.append("Matrix.hideMask();");
		      clickJS.append("return false;}");                     		
		 		// 将表单数据转换为option，再次AJAX请求，获取设置表单数据
		 		clickJS.append("var formdata = Matrix.formToObject('form0');");
		 		clickJS.append(" Matrix.sendRequest(url,formdata, function(data){"); 
		 		clickJS.append("if(data!=null&&data.data!=null&&data.data!=''){"); 
		 		clickJS.append("var resultarr = eval(data.data);");
		 		clickJS.append("if(resultarr!=null&&resultarr.length>0){");	
		 		clickJS.append("for(var k=0;k<resultarr.length;k++){");
		 		clickJS.append("var resultdata = resultarr[k];");
		 		clickJS.append("var result = resultdata.result;");
		 		clickJS.append("var instanceclass = resultdata.instanceclass;");
		 		clickJS.append("var gridId= resultdata.gridId;");
		 		clickJS.append("var setType = resultdata.setType;");
		 		clickJS.append("var fromId1 = resultdata.id;");
		 		clickJS.append("if(\"java.lang.Integer\"==instanceclass||\"java.lang.Double\"==instanceclass||\"java.lang.Float\"==instanceclass)");
				clickJS.append("var result2 = eval(result);");
		 		//主表
		 		clickJS.append(" if(gridId==\"\"){");
		 		clickJS.append("if(\"java.lang.Integer\"==instanceclass)");
		 		clickJS.append("Matrix.setFormItemValue(fromId1,parseInt(result2));");
		 		clickJS.append("else if(\"java.lang.Double\"==instanceclass)");
		 		clickJS.append("Matrix.setFormItemValue(fromId1,parseDouble(result2));");
		 		clickJS.append("else if(\"java.lang.Float\"==instanceclass)");
		 		clickJS.append("Matrix.setFormItemValue(fromId1,parseFloat(result2));");
		 		clickJS.append("else ");
		 		clickJS.append("Matrix.setFormItemValue(fromId1,result);");							
		 		clickJS.append("  }");								
		 		//明细表										
		 		clickJS.append("if(gridId!=\"\"){");
		 		clickJS.append("var grid = Matrix.getMatrixComponentById(gridId);");
		 		clickJS.append("var editRowNums = grid.getAllEditRows();");
		 		clickJS.append("if(editRowNums!=null&&editRowNums.length>0){");
		 		clickJS.append("for(var j = 0;j<editRowNums.length;j++){");
		 		clickJS.append("var editRowNum = editRowNums[j];");
		 		clickJS.append("if(editRowNum!=null){");
		 		clickJS.append("if(\"java.lang.Integer\"==instanceclass)");
		 		clickJS.append("grid.setEditValue(editRowNum,fromId1,parseInt(result2));");
				clickJS.append("else if(\"java.lang.Double\"==instanceclass)");
				clickJS.append("grid.setEditValue(editRowNum,fromId1,parseDouble(result2));");
				clickJS.append("else if(\"java.lang.Float\"==instanceclass)");
				clickJS.append("grid.setEditValue(editRowNum,fromId1,parseFloat(result2));");
				clickJS.append("else ");
				clickJS.append("grid.setEditValue(editRowNum,fromId1,result);");		
				clickJS.append("}");							
				clickJS.append("}");							
				clickJS.append("}");	
				clickJS.append("grid.saveAllEdits();");
				clickJS.append("var gdata = grid.getData();");
				clickJS.append("var items = [];");
				clickJS.append("for(var j = 0;j<gdata.length;j++){");
				clickJS.append("if(\"java.lang.Integer\"==instanceclass)");
				clickJS.append("gdata[j][fromId1]=parseInt(result2);");
				clickJS.append("else if(\"java.lang.Double\"==instanceclass)");
				clickJS.append("gdata[j][fromId1]=parseDouble(result2);");
				clickJS.append("else if(\"java.lang.Float\"==instanceclass)");
				clickJS.append("gdata[j][fromId1]=parseFloat(result2);");
				clickJS.append("else ");
				clickJS.append("gdata[j][fromId1]=result;");		
				clickJS.append("items.add(gdata[j]);");
				clickJS.append("}");
				clickJS.append("grid.setData(items);");
				clickJS.append("}");
				clickJS.append("}");
		 	    clickJS.append("}");	
		 	    clickJS.append("}");
		 		clickJS.append(" }); ");
						// The script is wrapped as an editorExit function that runs only when
						// editCompletionEvent is 'enter', so leaving a cell any other way sends no
						// request. The result has the form
						// editorExit:function(editCompletionEvent, record, newValue, rowNum,
						// colNum, grid){if(editCompletionEvent == 'enter'){...}}.
						String onblurEvent =  "editorExit:"+"function(editCompletionEvent, record, newValue, rowNum, colNum, grid){if(editCompletionEvent == 'enter'){"+clickJS.toString()+"}}";
						
						// An existing non-blank extension attribute gets the handler appended; a
						// null or blank one is replaced by the handler alone.
						// The form model outlives the request, so a handler already installed is not
						// appended again.
						if(null!=extentionAttribute && 0<extentionAttribute.trim().length()){
							if(extentionAttribute.indexOf(onblurEvent) < 0)
								extentionAttribute = extentionAttribute + onblurEvent;
						}else{
							extentionAttribute = onblurEvent;
						}
						// The merged string is written back to the cell, so the handler is carried
						// in the cell's extension attribute rather than in a DOM event.
						subCell.setExtentionAttribute(extentionAttribute);
		  }	
  }
}
