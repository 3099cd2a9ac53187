/*
 * Finds the form fields that feed data-in mappings or formulas, and attaches browser script so
 * that changing or leaving such a field asks the server to recompute the values that depend on it.
 * getDataMappingFormula2 reads the form model from the request and sorts mapped fields and
 * formula-referenced fields into main-table and sub-table lists. Fields that appear in both a
 * mapping and a formula move into shared lists. It then appends one JavaScript function for each
 * non-empty list to the model's jsSrc and hooks each field's component in the current faces view
 * root to call it. getFormular builds a fixed sample formula item and works apart from the rest.
 */
package com.gallarel.form.engine.datamapping;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.custom.datainmapping.model.DataInMapping;
import com.gallarel.form.admin.custom.formula.model.FormulaItems;
import com.gallarel.form.admin.custom.formula.model.FormulaModel;
import com.gallarel.form.admin.custom.formula.model.IfModel;
import com.gallarel.form.admin.custom.trigger.model.DataMapping;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.engine.foundation.FormStoreImpl;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.component.basic.ComboBox;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;

/**
 * Has no fields, so all state lives in the request's form model and in the view components that
 * the method changes.
 */
public class DataMappingAndFormula {

	
	//getForm of test
	public  FormulaItems getFormular(){
		
		// Builds one formula item for MyAppTestEntityVar.mfield0 out of one IfModel condition and
		// result plus an else result. It uses both token forms that the scanner in
		// getDataMappingFormula2 matches: #{var.field} for a single field and ([var.field]) inside
		// an aggregate call. Nothing in this class calls it.
		FormulaItems item = new FormulaItems();
		item.setId("MyAppTestEntityVar.mfield0");
		
		FormulaModel fmodel = new FormulaModel();
		fmodel.setElseResult("sum([MyAppTest0AllListVar.field0])");
		fmodel.setSetType("1");
		List ifList= new ArrayList();
		
		IfModel ifmodel = new IfModel();
		ifmodel.setIfCondition("#{MyAppTestEntityVar.mfield2}==#{MyAppTestEntityVar.mfield1}");
		ifmodel.setIfResult("#{MyAppTestEntityVar.mfield2}");
		ifList.add(ifmodel);
		
		fmodel.setIfList(ifList);
		
		item.setFormulaModel(fmodel);
		return item;
	}
	
	
	
	/**
	 * Takes the data-in mappings configured for this form and throws whatever the data service,
	 * form store or parser throw. All of its output goes into the FormModel found in the request
	 * map, whose jsSrc is rewritten, and into handler attributes of components in the current view
	 * root.
	 */
	public void getDataMappingFormula2(List<DataInMapping> list )throws Exception {
		MFacesContext context = MFacesContext.getCurrentInstance();
		// The model must already be in the request map under FORM_MODEL, because a missing entry
		// makes getFormVariables throw a NullPointerException.
		FormModel formModel = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		
		List<FormVariable> formVars = formModel.getFormVariables();
		List<FormulaItems> formulas = formModel.getFormulas();
		List <FormulaItems>subFormulas = new ArrayList<FormulaItems>();
		// When the request has a non-blank formId, the formulas of the latest model for that id
		// are appended to the main form's list, so their field references are scanned as well.
		// Otherwise an empty list is added and nothing changes.
		String subFormId = MFormContext.getParameter("formId");
		if(subFormId!=null&&subFormId.trim().length()>0){
			FormModel subModel = MFormContext.getExecutionService().getLatestFormModelByFDID(subFormId);
			if(subModel!=null){
				subFormulas = subModel.getFormulas();
		    }
		}
	    formulas.addAll(subFormulas);
		
		List<String> mainList = new ArrayList<String>();//记录trigger 中主表的字段
		List<String> subList = new ArrayList<String>();//记录trigger 中子表的字段
		
		// Each mapping resolves its target form to the template id of its latest published copy,
		// loads and parses that template, and then classifies the source field of every condition.
		for ( int i=0; i<list.size();i++) {
			
			DataInMapping mapping = list.get(i);
			List<DataMapping> conditionList  =mapping.getConditionList(); 
			String formId= mapping.getFormId();
			DataService dataService = (DataService) MFormContext.getService("DataService");
			String toFid ="";
			// Single quotes are doubled so that a quote inside formId stays inside the SQL string
			// literal. A null formId is concatenated as the text null.
			String safeFormId = formId == null ? null : formId.replace("'", "''");
			// The inner query takes the newest published date among rows in state 1 for this m_id,
			// and the outer query returns the m_ftid of the row with that date.
			String sql = "select m_ftid from mf_tmpl_form where m_id='"+safeFormId+"' and  m_published_date = " +
					"(select max(m_published_date) from mf_tmpl_form where m_id='"+safeFormId+"' and m_state = 1)";
			toFid = (String) dataService.querySqlValue(sql, null, null);
			FormContentHelper helper = new FormContentHelper();
			FormStore formStore = new FormStoreImpl();
			FormModel model = null;
			InputStream in = formStore.getFormModelByFTID(toFid);
			// A null stream ends the whole method, not just this mapping. The mappings after it,
			// the formula scan and all script generation are then skipped, and jsSrc stays
			// unchanged.
			if(in==null){
				return ;
			}
			model = helper.parseDocument(in, true);
			List<FormVariable> subFormVars = model.getFormVariables();
			boolean isOnlyMain=true;
			boolean isOnlyMain2=true;
			// Each condition links fromId to toId, both written as var.field. Only the field part
			// of fromId decides the classification, so fromId must contain a dot or fromIdArr[1]
			// throws.
			for(int j=0;j<conditionList.size();j++){
				DataMapping condition = conditionList.get(j);
				String fromId = condition.getFromId();
				String toId = condition.getToId();
				String[] fromIdArr = fromId.split("\\.");
				String fromId0 = fromIdArr[0];
				String[] toIdArr = toId.split("\\.");	
				String toId0 = toIdArr[0];
				String fromId1 = fromIdArr[1];
				// Every variable of the main form is tried. A field name that matches a property
				// mid of a DataObject variable goes to mainList, and one that matches a property
				// of any other variable type goes to subList. A name that exists in both kinds of
				// variable lands in both lists.
				for(FormVariable formInfo:formVars){
					List types = formStore.getEntityPropsByName(formInfo.getEntity());
					if(formInfo.getType().equals("DataObject")&&formInfo!=null){
						Iterator iter2 = types.iterator();
						while(iter2.hasNext()){
							PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter2.next();
							String mid = basicInfo.getMid();
							if(fromId1.equals(mid)) {
								mainList.add(mid);
							}
						}
					}else{
						Iterator iter2 = types.iterator();
						while(iter2.hasNext()){
							PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter2.next();
							String mid = basicInfo.getMid();
							if(fromId1.equals(mid)) {
								subList.add(mid);
							}
						}
					}
				}
				
			}
		}
		//去除重复的字段
		for(int m=0;m<mainList.size()-1;m++){
			// For each kept index m, j walks back from the end and removes later copies equal to
			// entry m, so first occurrences keep their order. Walking backwards stops removals
			// from shifting indices that are still to be visited. Example: [a,b,a,c,b] becomes
			// [a,b,c,b] at m=0 and [a,b,c] at m=1, and the loop stops there.
			for(int j=mainList.size()-1;j>m;j--){
				if(mainList.get(j).equals(mainList.get(m))){
					mainList.remove(j);
				}
			}
		}
		// Same first-occurrence deduplication as above, applied to subList.
		for(int m=0;m<subList.size()-1;m++){
			for(int j=subList.size()-1;j>m;j--){
				if(subList.get(j).equals(subList.get(m))){
					subList.remove(j);
				}
			}
		}
		List<String> formulaMainList = new ArrayList<String>();//记录公式中主表的字段
		List<String> formulaSubList = new ArrayList<String>();//记录公式中子表的字段
		
        // A field counts as referenced by a formula when its token appears in the else result, or
        // in any if condition or if result. DataObject fields are matched as #{var.field}. Fields
        // of other variables are matched only as ([var.field]), the shape an aggregate argument
        // takes, so a bare #{...} reference to such a field adds nothing.
        for (int i = 0; i < formulas.size(); i++) {
        	FormStore formStore = new FormStoreImpl();
            //选择公式项目
            FormulaItems formula = formulas.get(i);
            String dependencyPros = formula.getDependencyPro();
            //公式
            FormulaModel fmodel = formula.getFormulaModel();
        	// contains is called on this value for every property, so every formula must have a
        	// non-null else result.
        	String result = fmodel.getElseResult();
        	IfModel ifModel = null;
        	for(FormVariable formInfo:formVars){
				List types = formStore.getEntityPropsByName(formInfo.getEntity());
				if(formInfo.getType().equals("DataObject")&&formInfo!=null){
					Iterator iter2 = types.iterator();
					while(iter2.hasNext()){
						PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter2.next();
						String optValue = formInfo.getId()+"."+basicInfo.getMid();
						String replaceStr = "#{"+optValue+"}";
						if(result.contains(replaceStr)){
							formulaMainList.add(basicInfo.getMid());
						}
					}
				}else{
					Iterator iter2 = types.iterator();
					while(iter2.hasNext()){
						PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter2.next();
						String optValue = formInfo.getId()+"."+basicInfo.getMid();
						// Example with getFormular's else result
						// sum([MyAppTest0AllListVar.field0]): a non-DataObject variable with id
						// MyAppTest0AllListVar and a property field0 builds the token
						// ([MyAppTest0AllListVar.field0]). That token is found in the result, so
						// field0 goes into formulaSubList.
						String replaceStr = "(["+optValue+"])";
						if(result.contains(replaceStr)){
							formulaSubList.add(basicInfo.getMid());
						}
					}
				}
			}
			// A null if list skips this part. Otherwise every IfModel needs a non-null condition
			// and result, because both are searched for each property.
			List ifList = fmodel.getIfList();
			if(ifList!=null){
				for(int k=0;k<ifList.size();k++){
		        	ifModel = (IfModel) ifList.get(k);
		        	String ifcondition =  ifModel.getIfCondition();
		        	String ifresult =  ifModel.getIfResult();
		        	for(FormVariable formInfo:formVars){
						List types = formStore.getEntityPropsByName(formInfo.getEntity());
						if(formInfo.getType().equals("DataObject")&&formInfo!=null){
							Iterator iter2 = types.iterator();
							while(iter2.hasNext()){
								PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter2.next();
								String optValue = formInfo.getId()+"."+basicInfo.getMid();
								String replaceStr = "#{"+optValue+"}";
								if(ifcondition.contains(replaceStr)||ifresult.contains(replaceStr)){
									formulaMainList.add(basicInfo.getMid());
								}
							}
						}else{
							Iterator iter2 = types.iterator();
							while(iter2.hasNext()){
								PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter2.next();
								String optValue = formInfo.getId()+"."+basicInfo.getMid();
								String replaceStr = "(["+optValue+"])";
								if(ifcondition.contains(replaceStr)||ifresult.contains(replaceStr)){
									formulaSubList.add(basicInfo.getMid());
								}
							}
						}
					}
				}
	        }
        }
        //去除重复的字段
        for(int m=0;m<formulaMainList.size()-1;m++){
			// Same deduplication as for the trigger lists, so each list holds one copy of each
			// field before the intersection below.
			for(int j=formulaMainList.size()-1;j>m;j--){
				if(formulaMainList.get(j).equals(formulaMainList.get(m))){
					formulaMainList.remove(j);
				}
			}
		}
		for(int m=0;m<formulaSubList.size()-1;m++){
			for(int j=formulaSubList.size()-1;j>m;j--){
				if(formulaSubList.get(j).equals(formulaSubList.get(m))){
					formulaSubList.remove(j);
				}
			}
		}
        List<String> both = new ArrayList<String>();//记录同时出现在trigger和公式中的主表字段
		List<String> subBoth = new ArrayList<String>();//记录同时出现在trigger和公式中的子表字段
        // Moves each field found in both mainList and formulaMainList into both and removes it
        // from the other two lists. The i-- step re-reads the index that the next entry just
        // shifted into, and break is enough because deduplication left one copy in each list.
        // Example: mainList [a,b] and formulaMainList [b,c] end as [a], [c] and both [b]. No main
        // field is then hooked to more than one of blurJSmain, blurJSmain2 and blurJSboth.
        for(int i = 0;i<mainList.size();i++){
        	String temp = mainList.get(i);
        	for(int j=0;j<formulaMainList.size();j++){
        		if(temp.equals(formulaMainList.get(j))){
        			both.add(temp);
        			mainList.remove(i);
        			formulaMainList.remove(j);
        			i--;
        			break;
        		}
        	}
        }
        // Same split for the sub-table lists, moving shared fields into subBoth.
        for(int i = 0;i<subList.size();i++){
        	String temp = subList.get(i);
        	for(int j=0;j<formulaSubList.size();j++){
        		if(temp.equals(formulaSubList.get(j))){
        			subBoth.add(temp);
        			subList.remove(i);
        			formulaSubList.remove(j);
        			i--;
        			break;
        		}
        	}
        }
        
		// jssrc is a local copy that is written back after each function is appended. Every later
		// block therefore sees the earlier script and puts "; " in front of its own function to
		// separate the two.
		String jssrc = formModel.getJsSrc();
		if(jssrc==null){
			jssrc = "";
		}
		// blurJSmain is emitted once, and only when at least one main field is a mapping trigger
		// and not used in any formula.
		if(mainList!=null&&mainList.size()>0){
			StringBuffer blurJS = new StringBuffer();
			if(jssrc!=null&&jssrc.trim().length()>0){
				blurJS.append("; ");
			}
			blurJS.append("function blurJSmain(mainId){");
			blurJS.append("var ftid = document.getElementById(\"matrix_form_tid\").value;");
			// The generated script reads the form template id from the page element
			// matrix_form_tid and posts to matrix.rform with the command getDataMappingAndFormula.
			// isMainTrigger=1 and comId tell the server which main field fired.
			blurJS.append("  var url = webContextPath+'/matrix.rform?isMainTrigger=1&comId='+mainId+'&matrix_send_request=true&matrix_user_command=getDataMappingAndFormula&matrix_form_tid='+ftid;");
			// If converting the grid data of form0 returns false, the function hides the mask and
			// returns before any request is sent.
			blurJS.append("var _mgr=Matrix.convertDataGridDataOfForm('form0');");
			blurJS.append("if(_mgr!=null&&_mgr==false){");
			blurJS.append("Matrix.hideMask();");
			blurJS.append("return false;}");
			blurJS.append("var formdata = Matrix.formToObject('form0');");
			// sendRequest takes a callback, so the updates below run when the response arrives.
			// data.data is decoded as JSON, and its datamapping member is evaluated into an array
			// of results.
			blurJS.append(" Matrix.sendRequest(url,formdata, function(data){");
			blurJS.append("if(data!=null&&data.data!=null){");
			blurJS.append("var getResult = isc.JSON.decode(data.data);");
			blurJS.append("var datamapping = getResult.datamapping;");
			blurJS.append("var resultarr = eval(datamapping);");
			blurJS.append("if(resultarr!=null&&resultarr.length>0){");
			blurJS.append("for(var k=0;k<resultarr.length;k++){");
			blurJS.append("var result = resultarr[k];");
			// Each result can carry formdata, a list of property/value pairs written to form
			// items, and griddata for the grid named by gridId.
			blurJS.append("var gridId = result.gridId;");
			blurJS.append("var result1 = result.formdata;");
		    blurJS.append(" if(result1!=null&&result1.length>0){");
			blurJS.append("for(var p in result1){");
			blurJS.append("Matrix.setFormItemValue(result1[p].property,result1[p].value);");
			blurJS.append("}");
			blurJS.append("}");
		    blurJS.append("var result2 = result.griddata;");
		    blurJS.append(" if(result2!=null&&result2.length>0){");
			// Grid values are first written into every row currently being edited and those edits
			// are saved. Each property is then also set on every row of the grid's data, which is
			// reloaded with setData, so mapped grid values reach all rows and not only the edited
			// ones.
			blurJS.append("var grid = Matrix.getMatrixComponentById(gridId);");
			blurJS.append("var editRowNums = grid.getAllEditRows();");
			blurJS.append("if(editRowNums!=null&&editRowNums.length>0){");
			blurJS.append("for(var j = 0;j<editRowNums.length;j++){");
			blurJS.append("var editRowNum = editRowNums[j];");
			blurJS.append("if(editRowNum!=null){");
			blurJS.append("for(var p =0;p<result2.length;p++){");
			blurJS.append("grid.setEditValue(editRowNum,result2[p].property,result2[p].value);");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("grid.saveAllEdits();");
			blurJS.append("var gdata = grid.getData();");
			blurJS.append("var items = [];");
			blurJS.append("for(var j = 0;j<gdata.length;j++){");
			blurJS.append("for(var p =0;p<result2.length;p++){");
			blurJS.append("gdata[j][result2[p].property]=result2[p].value;");
			blurJS.append("}");
			blurJS.append("items.add(gdata[j]);");
			blurJS.append("}");
			blurJS.append("grid.setData(items);");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append(" }); ");
			blurJS.append("}");
			jssrc = jssrc+blurJS.toString();
			formModel.setJsSrc(jssrc);
		}
		// Hooks each main field that is only a mapping trigger, which requires the component id to
		// equal the property name. Combo boxes get the call appended to onchange and other inputs
		// get it appended to onblur. Any existing handler text is kept in front of the call, and
		// components that are not MUIInput are left alone.
		for(int i=0;i<mainList.size();i++){
			String mainId = mainList.get(i).toString();
			MUIComponent componentclick =FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), mainId);
			if(componentclick instanceof MUIInput){
				MUIInput com1 = (MUIInput) componentclick;
				if(com1 instanceof ComboBox){
					String change = com1.getOnchange();
					if(change!=null&&change.trim().length()>0){
						// Example: for mainId amount and an existing onchange of check();, the
						// handler becomes check();blurJSmain('amount');.
						change = change+"blurJSmain('"+mainId+"');"; 
					}else{
						change = "blurJSmain('"+mainId+"');";
					}
					com1.setOnchange(change);
				}else{
					String blur = com1.getOnblur();
					if(blur!=null&&blur.trim().length()>0){
						blur = blur+"blurJSmain('"+mainId+"');"; 
					}else{
						blur = "blurJSmain('"+mainId+"');";
					}
					com1.setOnblur(blur);
					StringBuffer blurJS = new StringBuffer();
				}
			}
		}
		// blurJSsub differs from blurJSmain in three ways: it sends isMainTrigger=2, it sends the
		// grid's current edit row as editRecordNum, and it writes grid values only into that row.
		if(subList!=null&&subList.size()>0){
			StringBuffer blurJS = new StringBuffer();
			if(jssrc!=null&&jssrc.trim().length()>0){
				blurJS.append("; ");
			}
			blurJS.append("function blurJSsub(subId,gridId){");
			blurJS.append("var ftid = document.getElementById(\"matrix_form_tid\").value;");
			blurJS.append("var editgrid = Matrix.getMatrixComponentById(gridId);");
			// The edit row is read before the request is sent and is held in a variable, so the
			// server and the callback refer to the same row even if the grid's edit row changes
			// while the request is pending.
			blurJS.append("var editRecordNum = editgrid.getEditRow();");
			blurJS.append("  var url = webContextPath+'/matrix.rform?isMainTrigger=2&comId='+subId+'&editRecordNum='+editRecordNum+'&matrix_send_request=true&matrix_user_command=getDataMappingAndFormula&matrix_form_tid='+ftid;");
			blurJS.append("var _mgr=Matrix.convertDataGridDataOfForm('form0');");
			blurJS.append("if(_mgr!=null&&_mgr==false){");
			blurJS.append("Matrix.hideMask();");
			blurJS.append("return false;}");
			blurJS.append("var formdata = Matrix.formToObject('form0');");
			blurJS.append(" Matrix.sendRequest(url,formdata, function(data){");
			blurJS.append("if(data!=null&&data.data!=null){");
			blurJS.append("var getResult = isc.JSON.decode(data.data);");
			blurJS.append("var datamapping = getResult.datamapping;");
			blurJS.append("var resultarr = eval(datamapping);");
			blurJS.append("if(resultarr!=null&&resultarr.length>0){");
			blurJS.append("for(var k=0;k<resultarr.length;k++){");
			blurJS.append("var result = resultarr[k];");
			blurJS.append("var gridId = result.gridId;");
			blurJS.append("var result1 = result.formdata;");
		    blurJS.append(" if(result1!=null&&result1.length>0){");
			blurJS.append("for(var p in result1){");
			blurJS.append("Matrix.setFormItemValue(result1[p].property,result1[p].value);");
			blurJS.append("}");
			blurJS.append("}");
		    blurJS.append("var result2 = result.griddata;");
		    blurJS.append(" if(result2!=null&&result2.length>0){");
			blurJS.append("var grid = Matrix.getMatrixComponentById(gridId);");
			// The values go into the row that was being edited when the function started.
			blurJS.append("var editNum = editRecordNum;");
			blurJS.append("for(var p in result2){");
			blurJS.append("grid.setEditValue(editNum,result2[p].property,result2[p].value);");
			blurJS.append("}");
			blurJS.append("grid.saveAllEdits();");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append(" }); ");
			blurJS.append("}");
			jssrc = jssrc+blurJS.toString();
			formModel.setJsSrc(jssrc);
		}
		// Each sub field must resolve to a DataCell or to nothing, because the cast throws for any
		// other component type. The cell's parent's parent is taken as its DataGrid, and that
		// grid's id is written into the handler call.
		for(int i=0;i<subList.size();i++){
			String subId = subList.get(i).toString();
			MUIComponent componentclick =FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), subId);
			DataCell com1 = (DataCell)componentclick;
			if(com1!=null){
				DataGrid datagrid = (DataGrid)com1.getParent().getParent();
				String gridId = datagrid.getId();
				String extentionAttribute = com1.getExtentionAttribute();
				// The handler text is appended to the cell's extension attribute. It calls
				// blurJSsub only when editCompletionEvent is 'enter', so an edit that ends any
				// other way sends nothing.
				String  editorEvent = "editorExit:function(editCompletionEvent, record, newValue, rowNum, colNum, grid){if(editCompletionEvent == 'enter'){"
            		  +"blurJSsub('"+subId+"','"+gridId+"');}}";
				if(extentionAttribute!=null&&extentionAttribute.trim().length()>0){
					extentionAttribute = extentionAttribute+editorEvent;
				}else{
					extentionAttribute = editorEvent;
				}
				com1.setExtentionAttribute(extentionAttribute);
			}
		}
		// blurJSmain2 serves main fields used only in formulas. It shows the mask before the
		// request and hides it when the callback runs, and it skips an empty data.data. The
		// expression member is evaluated into entries that give the target id, the result, its
		// Java class name and a gridId.
		if(formulaMainList!=null&&formulaMainList.size()>0){
			StringBuffer blurJS = new StringBuffer();
			if(jssrc!=null&&jssrc.trim().length()>0){
				blurJS.append("; ");
			}
			blurJS.append("function blurJSmain2(mainId){");
			blurJS.append("Matrix.showMask();");
			blurJS.append("var ftid = document.getElementById(\"matrix_form_tid\").value;");
			blurJS.append("  var url = webContextPath+'/matrix.rform?comId='+mainId+'&matrix_send_request=true&matrix_user_command=getDataMappingAndFormula&matrix_form_tid='+ftid;");
			blurJS.append("var _mgr=Matrix.convertDataGridDataOfForm('form0');");
			blurJS.append("if(_mgr!=null&&_mgr==false){");
			blurJS.append("Matrix.hideMask();");
			blurJS.append("return false;}");
			blurJS.append("var formdata = Matrix.formToObject('form0');");
			blurJS.append(" Matrix.sendRequest(url,formdata, function(data){");
			blurJS.append("if(data!=null&&data.data!=null&&data.data!=''){");
			blurJS.append("var getResult = isc.JSON.decode(data.data);");
			blurJS.append("var expression = getResult.expression;");
			blurJS.append("var resultarr = eval(expression);");
			blurJS.append("if(resultarr!=null&&resultarr.length>0){");
			blurJS.append("for(var k=0;k<resultarr.length;k++){");
			blurJS.append("var resultdata = resultarr[k];");
			blurJS.append("var result = resultdata.result;");
			blurJS.append("var instanceclass = resultdata.instanceclass;");
			blurJS.append("var gridId= resultdata.gridId;");
			blurJS.append("var setType = resultdata.setType;");
			blurJS.append("var fromId1 = resultdata.id;");
			// Only for Integer, Double and Float results is result evaluated as script into
			// result2 and then converted, with parseInt for Integer and parseFloat for the other
			// two. Any other class is assigned as the raw result. Example: a result of 3*2.5
			// becomes 7.5 for Double and 7 for Integer.
			blurJS.append("if(\"java.lang.Integer\"==instanceclass||\"java.lang.Double\"==instanceclass||\"java.lang.Float\"==instanceclass)");
			blurJS.append("var result2 = eval(result);");
			// An empty gridId sends the value to a form item. Any other value names a grid, and
			// the value goes into every edit row and then into every row of the grid data, as in
			// blurJSmain.
			blurJS.append("if(gridId==\"\"){");
		    blurJS.append("if(\"java.lang.Integer\"==instanceclass)");
			blurJS.append("Matrix.setFormItemValue(fromId1,parseInt(result2));");
			blurJS.append("else if(\"java.lang.Double\"==instanceclass)");
			blurJS.append("Matrix.setFormItemValue(fromId1,parseFloat(result2));");
			blurJS.append("else if(\"java.lang.Float\"==instanceclass)");
			blurJS.append("Matrix.setFormItemValue(fromId1,parseFloat(result2));");
			blurJS.append("else ");
			blurJS.append(" Matrix.setFormItemValue(fromId1,result);");
			blurJS.append("}");
			blurJS.append("if(gridId!=\"\"){");
			blurJS.append("var grid = Matrix.getMatrixComponentById(gridId);");
			blurJS.append("var editRowNums = grid.getAllEditRows();");
			blurJS.append("if(editRowNums!=null&&editRowNums.length>0){");
			blurJS.append("for(var j = 0;j<editRowNums.length;j++){");
			blurJS.append("var editRowNum = editRowNums[j];");
			blurJS.append("if(editRowNum!=null){");
		    blurJS.append("if(\"java.lang.Integer\"==instanceclass)");
			blurJS.append("grid.setEditValue(editRowNum,fromId1,parseInt(result2));");
			blurJS.append("else if(\"java.lang.Double\"==instanceclass)");
			blurJS.append("grid.setEditValue(editRowNum,fromId1,parseFloat(result2));");
			blurJS.append("else if(\"java.lang.Float\"==instanceclass)");
			blurJS.append("grid.setEditValue(editRowNum,fromId1,parseFloat(result2));");
			blurJS.append("else ");
			blurJS.append("grid.setEditValue(editRowNum,fromId1,result);");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("grid.saveAllEdits();");
			blurJS.append("var gdata = grid.getData();");
			blurJS.append("var items = [];");
			blurJS.append("for(var j = 0;j<gdata.length;j++){");
			blurJS.append("if(\"java.lang.Integer\"==instanceclass)");
			blurJS.append("gdata[j][fromId1]=parseInt(result2);");
			blurJS.append("else if(\"java.lang.Double\"==instanceclass)");
			blurJS.append("gdata[j][fromId1]=parseFloat(result2);");
			blurJS.append("else if(\"java.lang.Float\"==instanceclass)");
			blurJS.append("gdata[j][fromId1]=parseFloat(result2);");
			blurJS.append("else ");
			blurJS.append("gdata[j][fromId1]=result;");
			blurJS.append("items.add(gdata[j]);");
			blurJS.append("}");
			blurJS.append("grid.setData(items);");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("Matrix.hideMask();");
			blurJS.append(" }); ");
			blurJS.append("}");
			jssrc = jssrc+blurJS.toString();
			formModel.setJsSrc(jssrc);
		}
		// Hooks fields used only in formulas to blurJSmain2, following the same onchange/onblur
		// rules as the mapping hooks.
		for(int j=0;j<formulaMainList.size();j++){
			String mainId = formulaMainList.get(j).toString();
			MUIComponent componentclick =FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), mainId);
			MUIInput com1 = componentclick instanceof MUIInput ? (MUIInput) componentclick : null;
			if(com1!=null&&com1 instanceof MUIInput){
				if(com1 instanceof ComboBox){
					String change = com1.getOnchange();
					if(change!=null&&change.trim().length()>0){
						change = change+"blurJSmain2('"+mainId+"');"; 
					}else{
						change = "blurJSmain2('"+mainId+"');";
					}
					com1.setOnchange(change);
				}else{
					String blur = com1.getOnblur();
					if(blur!=null&&blur.trim().length()>0){
						blur = blur+"blurJSmain2('"+mainId+"');"; 
					}else{
						blur = "blurJSmain2('"+mainId+"');";
					}
					com1.setOnblur(blur);
				}
			}
		}
		// blurJSsub2 follows blurJSmain2 but calls Matrix.sendSyncRequest and neither shows nor
		// hides the mask. It takes only the field id, so no edit row or grid id is sent with the
		// request.
		if(formulaSubList!=null&&formulaSubList.size()>0){
			StringBuffer blurJS = new StringBuffer();
			if(jssrc!=null&&jssrc.trim().length()>0){
				blurJS.append("; ");
			}
			blurJS.append("function blurJSsub2(subId){");
			blurJS.append("var oldGridId = gridId;var ftid = document.getElementById(\"matrix_form_tid\").value;");
			blurJS.append("  var url = webContextPath+'/matrix.rform?comId='+subId+'&matrix_send_request=true&matrix_user_command=getDataMappingAndFormula&matrix_form_tid='+ftid;");
			blurJS.append("var _mgr=Matrix.convertDataGridDataOfForm('form0');");
			blurJS.append("if(_mgr!=null&&_mgr==false){");
			blurJS.append("return false;}");
			blurJS.append("var formdata = Matrix.formToObject('form0');");
			blurJS.append(" Matrix.sendSyncRequest(url,formdata, function(data){");
			blurJS.append("if(data!=null&&data.data!=null&&data.data!=''){");
			blurJS.append("var getResult = isc.JSON.decode(data.data);");
			blurJS.append("var expression = getResult.expression;");
			blurJS.append("var resultarr = eval(expression);");
			blurJS.append("if(resultarr!=null&&resultarr.length>0){");
			blurJS.append("for(var k=0;k<resultarr.length;k++){");
			blurJS.append("var resultdata = resultarr[k];");
			blurJS.append("var result = resultdata.result;");
			blurJS.append("var instanceclass = resultdata.instanceclass;");
			blurJS.append("var gridId= resultdata.gridId;");
			blurJS.append("var setType = resultdata.setType;");
			blurJS.append("var fromId1 = resultdata.id;");
			blurJS.append("if(\"java.lang.Integer\"==instanceclass||\"java.lang.Double\"==instanceclass||\"java.lang.Float\"==instanceclass)");
			blurJS.append("var result2 = eval(result);");
			blurJS.append(" if(gridId==\"\"){");
		    blurJS.append("if(\"java.lang.Integer\"==instanceclass)");
			blurJS.append("Matrix.setFormItemValue(fromId1,parseInt(result2));");
			blurJS.append("else if(\"java.lang.Double\"==instanceclass)");
			blurJS.append("Matrix.setFormItemValue(fromId1,parseFloat(result2));");
			blurJS.append("else if(\"java.lang.Float\"==instanceclass)");
			blurJS.append("Matrix.setFormItemValue(fromId1,parseFloat(result2));");
			blurJS.append("else ");
			blurJS.append("Matrix.setFormItemValue(fromId1,result);");
			blurJS.append("  }");
			blurJS.append("if(gridId!=\"\"){");
			blurJS.append("var grid = Matrix.getMatrixComponentById(gridId);");
			blurJS.append("var editRowNums = grid.getAllEditRows();");
			blurJS.append("if(editRowNums!=null&&editRowNums.length>0){");
			blurJS.append("for(var j = 0;j<editRowNums.length;j++){");
			blurJS.append("var editRowNum = editRowNums[j];");
			blurJS.append("if(editRowNum!=null){");
		    blurJS.append("if(\"java.lang.Integer\"==instanceclass)");
			blurJS.append("grid.setEditValue(editRowNum,fromId1,parseInt(result2));");
			blurJS.append("else if(\"java.lang.Double\"==instanceclass)");
			blurJS.append("grid.setEditValue(editRowNum,fromId1,parseFloat(result2));");
			blurJS.append("else if(\"java.lang.Float\"==instanceclass)");
			blurJS.append("grid.setEditValue(editRowNum,fromId1,parseFloat(result2));");
			blurJS.append("else ");
			blurJS.append("grid.setEditValue(editRowNum,fromId1,result);");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("grid.saveAllEdits();");
			blurJS.append("var gdata = grid.getData();");
			blurJS.append("var items = [];");
			blurJS.append("for(var j = 0;j<gdata.length;j++){");
			blurJS.append("if(\"java.lang.Integer\"==instanceclass)");
			blurJS.append("gdata[j][fromId1]=parseInt(result2);");
			blurJS.append("else if(\"java.lang.Double\"==instanceclass)");
			blurJS.append("gdata[j][fromId1]=parseFloat(result2);");
			blurJS.append("else if(\"java.lang.Float\"==instanceclass)");
			blurJS.append("gdata[j][fromId1]=parseFloat(result2);");
			blurJS.append("else ");
			blurJS.append("gdata[j][fromId1]=result;");
			blurJS.append("items.add(gdata[j]);");
			blurJS.append("}");
			blurJS.append("grid.setData(items);");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append(" }); ");
			blurJS.append("}");
			jssrc = jssrc+blurJS.toString();
			formModel.setJsSrc(jssrc);
		}
		// Formula-only sub cells get an editorExit handler that calls blurJSsub2 on 'enter'.
		// Because no grid id is passed, the cell's parents are not looked up here.
		for(int k=0;k<formulaSubList.size();k++){
			String subId = formulaSubList.get(k).toString();
			MUIComponent componentclick =FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), subId);
			DataCell com1 = (DataCell)componentclick;
			if(com1!=null){
				String extentionAttribute = com1.getExtentionAttribute();
				String  editorEvent = "editorExit:function(editCompletionEvent, record, newValue, rowNum, colNum, grid){if(editCompletionEvent == 'enter'){"
            		  +"blurJSsub2('"+subId+"');}}";
				if(extentionAttribute!=null&&extentionAttribute.trim().length()>0){
					extentionAttribute = extentionAttribute+editorEvent;
				}else{
					extentionAttribute = editorEvent;
				}
				com1.setExtentionAttribute(extentionAttribute);
			}
		}
		// blurJSboth serves main fields used by both a mapping and a formula. It sends
		// isMainTrigger=1, applies the datamapping results as blurJSmain does, and then applies
		// the expression results as blurJSmain2 does. Where both set the same property, the
		// formula value is written last.
		if(both!=null&&both.size()>0){
			StringBuffer blurJS = new StringBuffer();
			if(jssrc!=null&&jssrc.trim().length()>0){
				blurJS.append("; ");
			}
			blurJS.append("function blurJSboth(mainId){");
			blurJS.append("var ftid = document.getElementById(\"matrix_form_tid\").value;");
			blurJS.append("  var url = webContextPath+'/matrix.rform?isMainTrigger=1&comId='+mainId+'&matrix_send_request=true&matrix_user_command=getDataMappingAndFormula&matrix_form_tid='+ftid;");
			blurJS.append("var _mgr=Matrix.convertDataGridDataOfForm('form0');");
			blurJS.append("if(_mgr!=null&&_mgr==false){");
			blurJS.append("Matrix.hideMask();");
			blurJS.append("return false;}");
			blurJS.append("var formdata = Matrix.formToObject('form0');");
			blurJS.append(" Matrix.sendRequest(url,formdata, function(data){");
			blurJS.append("if(data!=null&&data.data!=null){");
			blurJS.append("var getResult = isc.JSON.decode(data.data);");
			blurJS.append("var datamapping = getResult.datamapping;");
			blurJS.append("var expression = getResult.expression;");
			blurJS.append("var resultarr = eval(datamapping);");
			blurJS.append("if(resultarr!=null&&resultarr.length>0){");
			blurJS.append("for(var k=0;k<resultarr.length;k++){");
			blurJS.append("var result = resultarr[k];");
			blurJS.append("var gridId = result.gridId;");
			blurJS.append("var result1 = result.formdata;");
		    blurJS.append(" if(result1!=null&&result1.length>0){");
			blurJS.append("for(var p in result1){");
			blurJS.append("Matrix.setFormItemValue(result1[p].property,result1[p].value);");
			blurJS.append("}");
			blurJS.append("}");
		    blurJS.append("var result2 = result.griddata;");
		    blurJS.append(" if(result2!=null&&result2.length>0){");
			blurJS.append("var grid = Matrix.getMatrixComponentById(gridId);");
			blurJS.append("var editRowNums = grid.getAllEditRows();");
			blurJS.append("if(editRowNums!=null&&editRowNums.length>0){");
			blurJS.append("for(var j = 0;j<editRowNums.length;j++){");
			blurJS.append("var editRowNum = editRowNums[j];");
			blurJS.append("if(editRowNum!=null){");
			blurJS.append("for(var p =0;p<result2.length;p++){");
			blurJS.append("grid.setEditValue(editRowNum,result2[p].property,result2[p].value);");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("grid.saveAllEdits();");
			blurJS.append("var gdata = grid.getData();");
			blurJS.append("var items = [];");
			blurJS.append("for(var j = 0;j<gdata.length;j++){");
			blurJS.append("for(var p =0;p<result2.length;p++){");
			blurJS.append("gdata[j][result2[p].property]=result2[p].value;");
			blurJS.append("}");
			blurJS.append("items.add(gdata[j]);");
			blurJS.append("}");
			blurJS.append("grid.setData(items);");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			// The expression array is evaluated only after every mapping result has been applied
			// to the form and the grids.
			blurJS.append("var resultarr2 = eval(expression);");
			blurJS.append("if(resultarr2!=null&&resultarr2.length>0){");
			blurJS.append("for(var k=0;k<resultarr2.length;k++){");
			blurJS.append("var resultdata = resultarr2[k];");
			blurJS.append("var result = resultdata.result;");
			blurJS.append("var instanceclass = resultdata.instanceclass;");
			blurJS.append("var gridId= resultdata.gridId;");
			blurJS.append("var setType = resultdata.setType;");
			blurJS.append("var fromId1 = resultdata.id;");
			blurJS.append("if(\"java.lang.Integer\"==instanceclass||\"java.lang.Double\"==instanceclass||\"java.lang.Float\"==instanceclass)");
			blurJS.append("var result2 = eval(result);");
			blurJS.append("if(gridId==\"\"){");
		    blurJS.append("if(\"java.lang.Integer\"==instanceclass)");
			blurJS.append("Matrix.setFormItemValue(fromId1,parseInt(result2));");
			blurJS.append("else if(\"java.lang.Double\"==instanceclass)");
			blurJS.append("Matrix.setFormItemValue(fromId1,parseFloat(result2));");
			blurJS.append("else if(\"java.lang.Float\"==instanceclass)");
			blurJS.append("Matrix.setFormItemValue(fromId1,parseFloat(result2));");
			blurJS.append("else ");
			blurJS.append(" Matrix.setFormItemValue(fromId1,result);");
			blurJS.append("}");
			blurJS.append("if(gridId!=\"\"){");
			blurJS.append("var grid = Matrix.getMatrixComponentById(gridId);");
			blurJS.append("var editRowNums = grid.getAllEditRows();");
			blurJS.append("if(editRowNums!=null&&editRowNums.length>0){");
			blurJS.append("for(var j = 0;j<editRowNums.length;j++){");
			blurJS.append("var editRowNum = editRowNums[j];");
			blurJS.append("if(editRowNum!=null){");
		    blurJS.append("if(\"java.lang.Integer\"==instanceclass)");
			blurJS.append("grid.setEditValue(editRowNum,fromId1,parseInt(result2));");
			blurJS.append("else if(\"java.lang.Double\"==instanceclass)");
			blurJS.append("grid.setEditValue(editRowNum,fromId1,parseFloat(result2));");
			blurJS.append("else if(\"java.lang.Float\"==instanceclass)");
			blurJS.append("grid.setEditValue(editRowNum,fromId1,parseFloat(result2));");
			blurJS.append("else ");
			blurJS.append("grid.setEditValue(editRowNum,fromId1,result);");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("grid.saveAllEdits();");
			blurJS.append("var gdata = grid.getData();");
			blurJS.append("var items = [];");
			blurJS.append("for(var j = 0;j<gdata.length;j++){");
			blurJS.append("if(\"java.lang.Integer\"==instanceclass)");
			blurJS.append("gdata[j][fromId1]=parseInt(result2);");
			blurJS.append("else if(\"java.lang.Double\"==instanceclass)");
			blurJS.append("gdata[j][fromId1]=parseFloat(result2);");
			blurJS.append("else if(\"java.lang.Float\"==instanceclass)");
			blurJS.append("gdata[j][fromId1]=parseFloat(result2);");
			blurJS.append("else ");
			blurJS.append("gdata[j][fromId1]=result;");
			blurJS.append("items.add(gdata[j]);");
			blurJS.append("}");
			blurJS.append("grid.setData(items);");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append(" }); ");
			blurJS.append("}");
			jssrc = jssrc+blurJS.toString();
			formModel.setJsSrc(jssrc);
		}
		// Fields in the both list are hooked to blurJSboth through onchange or onblur, under the
		// same rules as the other main-field hooks.
		for(int i=0;i<both.size();i++){
				String mainId = both.get(i);
				MUIComponent componentclick =FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), mainId);
				MUIInput com1 = componentclick instanceof MUIInput ? (MUIInput) componentclick : null;
				if(com1!=null&&com1 instanceof MUIInput){
					if(com1 instanceof ComboBox){
						String change = com1.getOnchange();
						if(change!=null&&change.trim().length()>0){
							change = change+"blurJSboth('"+mainId+"');"; 
						}else{
							change = "blurJSboth('"+mainId+"');";
						}
						com1.setOnchange(change);
					}else{
						String blur = com1.getOnblur();
						if(blur!=null&&blur.trim().length()>0){
							blur = blur+"blurJSboth('"+mainId+"');"; 
						}else{
							blur = "blurJSboth('"+mainId+"');";
						}
						com1.setOnblur(blur);
					}
				}
		}
		// Sub-table counterpart of blurJSboth. It sends no isMainTrigger and no edit row, and
		// takes the edit row as its rowNum argument for the mapped grid values.
		if(subBoth!=null&&subBoth.size()>0){
			StringBuffer blurJS = new StringBuffer();
			if(jssrc!=null&&jssrc.trim().length()>0){
				blurJS.append("; ");
			}
			blurJS.append("function blurJSsubboth(subId,rowNum){");
			blurJS.append("var ftid = document.getElementById(\"matrix_form_tid\").value;");
			blurJS.append("  var url = webContextPath+'/matrix.rform?comId='+subId+'&matrix_send_request=true&matrix_user_command=getDataMappingAndFormula&matrix_form_tid='+ftid;");
			blurJS.append("var _mgr=Matrix.convertDataGridDataOfForm('form0');");
			blurJS.append("if(_mgr!=null&&_mgr==false){");
			blurJS.append("Matrix.hideMask();");
			blurJS.append("return false;}");
			blurJS.append("var formdata = Matrix.formToObject('form0');");
			blurJS.append(" Matrix.sendRequest(url,formdata, function(data){");
			blurJS.append("if(data!=null&&data.data!=null&&data.data!=''){");
			blurJS.append("var getResult = isc.JSON.decode(data.data);");
			blurJS.append("var datamapping = getResult.datamapping;");
			blurJS.append("var expression = getResult.expression;");
			blurJS.append("var resultarr = eval(datamapping);");
			blurJS.append("if(resultarr!=null&&resultarr.length>0){");
			blurJS.append("for(var k=0;k<resultarr.length;k++){");
			blurJS.append("var result = resultarr[k];");
			blurJS.append("var gridId = result.gridId;");
			blurJS.append("var result1 = result.formdata;");
		    blurJS.append(" if(result1!=null&&result1.length>0){");
			blurJS.append("for(var p in result1){");
			blurJS.append("Matrix.setFormItemValue(result1[p].property,result1[p].value);");
			blurJS.append("}");
			blurJS.append("}");
		    blurJS.append("var result2 = result.griddata;");
		    blurJS.append(" if(result2!=null&&result2.length>0){");
			blurJS.append("var grid = Matrix.getMatrixComponentById(gridId);");
			blurJS.append("var editNum = rowNum;");
			blurJS.append("for(var p in result2){");
			blurJS.append("grid.setEditValue(editNum,result2[p].property,result2[p].value);");
			blurJS.append("}");
			blurJS.append("grid.saveAllEdits();");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("var resultarr2 = eval(expression);");
			blurJS.append("if(resultarr2!=null&&resultarr2.length>0){");
			blurJS.append("for(var k=0;k<resultarr2.length;k++){");
			blurJS.append("var resultdata = resultarr2[k];");
			blurJS.append("var result = resultdata.result;");
			blurJS.append("var instanceclass = resultdata.instanceclass;");
			blurJS.append("var gridId= resultdata.gridId;");
			blurJS.append("var setType = resultdata.setType;");
			blurJS.append("var fromId1 = resultdata.id;");
			blurJS.append("if(\"java.lang.Integer\"==instanceclass||\"java.lang.Double\"==instanceclass||\"java.lang.Float\"==instanceclass)");
			blurJS.append("var result2 = eval(result);");
			blurJS.append(" if(gridId==\"\"){");
		    blurJS.append("if(\"java.lang.Integer\"==instanceclass)");
			blurJS.append("Matrix.setFormItemValue(fromId1,parseInt(result2));");
			blurJS.append("else if(\"java.lang.Double\"==instanceclass)");
			blurJS.append("Matrix.setFormItemValue(fromId1,parseFloat(result2));");
			blurJS.append("else if(\"java.lang.Float\"==instanceclass)");
			blurJS.append("Matrix.setFormItemValue(fromId1,parseFloat(result2));");
			blurJS.append("else ");
			blurJS.append("Matrix.setFormItemValue(fromId1,result);");
			blurJS.append("  }");
			blurJS.append("if(gridId!=\"\"){");
			blurJS.append("var grid = Matrix.getMatrixComponentById(gridId);");
			blurJS.append("var editRowNums = grid.getAllEditRows();");
			blurJS.append("if(editRowNums!=null&&editRowNums.length>0){");
			blurJS.append("for(var j = 0;j<editRowNums.length;j++){");
			blurJS.append("var editRowNum = editRowNums[j];");
			blurJS.append("if(editRowNum!=null){");
		    blurJS.append("if(\"java.lang.Integer\"==instanceclass)");
			blurJS.append("grid.setEditValue(editRowNum,fromId1,parseInt(result2));");
			blurJS.append("else if(\"java.lang.Double\"==instanceclass)");
			blurJS.append("grid.setEditValue(editRowNum,fromId1,parseFloat(result2));");
			blurJS.append("else if(\"java.lang.Float\"==instanceclass)");
			blurJS.append("grid.setEditValue(editRowNum,fromId1,parseFloat(result2));");
			blurJS.append("else ");
			blurJS.append("grid.setEditValue(editRowNum,fromId1,result);");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("grid.saveAllEdits();");
			blurJS.append("var gdata = grid.getData();");
			blurJS.append("var items = [];");
			blurJS.append("for(var j = 0;j<gdata.length;j++){");
			blurJS.append("if(\"java.lang.Integer\"==instanceclass)");
			blurJS.append("gdata[j][fromId1]=parseInt(result2);");
			blurJS.append("else if(\"java.lang.Double\"==instanceclass)");
			blurJS.append("gdata[j][fromId1]=parseFloat(result2);");
			blurJS.append("else if(\"java.lang.Float\"==instanceclass)");
			blurJS.append("gdata[j][fromId1]=parseFloat(result2);");
			blurJS.append("else ");
			blurJS.append("gdata[j][fromId1]=result;");
			blurJS.append("items.add(gdata[j]);");
			blurJS.append("}");
			blurJS.append("grid.setData(items);");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append(" }); ");
			blurJS.append("}");
			jssrc = jssrc+blurJS.toString();
			formModel.setJsSrc(jssrc);
		}
		// Cells in subBoth get a handler that passes editorExit's rowNum argument on to
		// blurJSsubboth. Mapped grid values therefore go into the row whose edit just ended.
		for(int i=0;i<subBoth.size();i++){
			String subId = subBoth.get(i);
			MUIComponent componentclick =FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), subId);
			DataCell com1 = (DataCell)componentclick;
			if(com1!=null){
				String extentionAttribute = com1.getExtentionAttribute();
				// Example: for subId qty, the appended text is the editorExit function with the
				// body if(editCompletionEvent == 'enter'){blurJSsubboth('qty',rowNum);}.
				String  editorEvent = "editorExit:function(editCompletionEvent, record, newValue, rowNum, colNum, grid){if(editCompletionEvent == 'enter'){"
            		  +"blurJSsubboth('"+subId+"',rowNum);}}";
				if(extentionAttribute!=null&&extentionAttribute.trim().length()>0){
					extentionAttribute = extentionAttribute+editorEvent;
				}else{
					extentionAttribute = editorEvent;
				}
				com1.setExtentionAttribute(extentionAttribute);
			}
		}
	
	}
}
