/*
 * Attaches client-side triggers to the current form's components for fields that act as sources in
 * data-in mapping conditions. inputDataMappingConvert reads the current FormModel from the request
 * map and loads the latest published target form for each mapping. It then matches each
 * condition's source field name against the entity properties of the current form's variables:
 * matches under DataObject variables go to a main list, others to a sub list. After duplicates are
 * removed, main fields found as MUIInput components get an onblur script, and sub fields found as
 * DataCell components get an editorExit handler appended to their extension attribute; both
 * scripts post the form and write the returned values back.
 */
package com.gallarel.form.engine.datamapping;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.custom.datainmapping.model.DataInMapping;
import com.gallarel.form.admin.custom.trigger.model.DataMapping;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.engine.foundation.FormStoreImpl;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;

/**
 * @Title: InputDataMappingExcuter.java 
 * @Package com.gallarel.form.engine.datamapping 
 * @Description: 输入映射处理
 */
public class InputDataMappingExcuter {
	
	
	
	
	
	/**
	 * Returns a fixed mapping with one property mapping and two conditions, each given as
	 * entity.field pairs, e.g. MyAppTestEntityVar.mfield0 to TestForm1230AllListVar.field0.
	 */
	public DataInMapping getDataInMapping(){
		DataInMapping datainmapping = new DataInMapping();
		datainmapping.setName("ii");
		datainmapping.setFormId("TestForm123");
		datainmapping.setMappingType("1");
		List<DataMapping>propetyLists = new ArrayList<DataMapping>();
		List<DataMapping>conditionList = new ArrayList<DataMapping>();
		DataMapping firstConmap = new DataMapping();
		firstConmap.setFromId("MyAppTestEntityVar.mfield0");
		firstConmap.setToId("TestForm1230AllListVar.field0");
		conditionList.add(firstConmap);
		DataMapping secondConmap = new DataMapping();
		secondConmap.setFromId("MyAppTest0AllListVar.field0");
		secondConmap.setToId("TestForm1230AllListVar.field0");
		conditionList.add(secondConmap);

		DataMapping map = new DataMapping();
		map.setFromId("MyAppTest0AllListVar.field0");
		map.setToId("TestForm123EntityVar.mfield0");
		datainmapping.setPropetyList(propetyLists);
		propetyLists.add(map);
		datainmapping.setPropetyList(propetyLists);
		datainmapping.setConditionList(conditionList);
		return datainmapping;
	}
	
	/**
	 * Each element of list needs a formId and a non-null condition list; property lists of the
	 * mappings are not read here.
	 */
	public void inputDataMappingConvert(List<DataInMapping> list) throws Exception {
		
		MFacesContext context = MFacesContext.getCurrentInstance();
		// The FormModel must already be in the request map under ActionConstants.FORM_MODEL;
		// without it the next line throws NullPointerException.
		FormModel requestFormModel = (FormModel) context.getExternalContext()
				.getRequestMap().get(ActionConstants.FORM_MODEL);
		List<FormVariable> formVars = requestFormModel.getFormVariables();
		
		
		DataInMapping newMapping = getDataInMapping();
		
		
		// Shared across all mappings, so a field matched by several conditions or variables
		// appears more than once until the removal loops below.
		List mainList  = new ArrayList();
		List subList  = new ArrayList();
		// Caches each entity's property list by entity name, so its DataObject is built once
		// rather than once per condition.
		HashMap propertiesMap = new HashMap();
		for(int i=0;i<list.size();i++){
			DataInMapping mapping = list.get(i);
			
			List<DataMapping>conditionList = mapping.getConditionList();
			String formId = mapping.getFormId();
			
			DataService dataService=(DataService)MFormContext.getService("DataService");
			// Picks the template id of the row with the newest published date among the state-1
			// rows for the mapping's form.
			String toFid = "";
			String sql = "select m_ftid from mf_tmpl_form where m_id='" + formId + "'" +
					" and  m_published_date = (select max(m_published_date) from mf_tmpl_form where m_id='" + formId + "' and m_state = 1)";
			//取出FTID
			toFid = (String) dataService.querySqlValue(sql,null,null);
			FormContentHelper helper=new FormContentHelper();
			FormStore formStore=new FormStoreImpl();
			FormModel formModel = null;
			formModel = helper.parseDocument(formStore.getFormModelByFTID(toFid),true);
			List<FormVariable> formVariables = formModel.getFormVariables();
			
			
			boolean isOnlyMain = true;
			boolean isOnlyMain2 = true;
			//循环数据映射多组映射关系   与 数据跟踪的从属性算出    某个变量的某个字段被哪些具体内容变化 会  影响   或  会被   影响到
			for(int j=0;j<conditionList.size();j++){
				DataMapping condition = conditionList.get(j);
				String fromId = condition.getFromId();
				String toId = condition.getToId();
				// The dot is escaped because split takes a regex; MyAppTestEntityVar.mfield0 gives
				// entity MyAppTestEntityVar and field mfield0, and an id without a dot makes the
				// index-1 access throw ArrayIndexOutOfBoundsException.
				String[] fromIdArr = fromId.split("\\.");
				String fromEntityName = fromIdArr[0];
				String[] toIdArr = toId.split("\\.");
				String toEntityName = toIdArr[0];
				String fromFieldName = fromIdArr[1];
				
				
				//一旦可以跟formVarId 对应上  表示   当前点击的字段   会触发   值输入映射  里面所配置的内容
				for(FormVariable formInfo:formVars){
					// Every variable of the current form is checked against the source field,
					// using the cached property list of its entity.
					List properties = (List) propertiesMap.get(formInfo.getEntity());
					if(properties==null){
						DataObject dataObject = DataObjectHelper
								.getDataObjectOfEntity(formInfo.getEntity());
						properties = dataObject.getType().getProperties();
						
						if (properties != null)
							propertiesMap.put(formInfo.getEntity(), properties);
					}
					

					
					// Type DataObject sends a match to mainList and any other type to subList; in
					// both branches a match means the field name equals a property name of the
					// variable's entity.
					if(formInfo.getType().equals("DataObject")&&formInfo!=null){
						Iterator iter = properties.iterator();
						while (iter.hasNext()) {
							Property property = (Property) iter.next();
							String mid = property.getName();
							
							if(fromFieldName.equals(mid)){
								mainList.add(mid);
							}
						}
					}else{
						Iterator iter = properties.iterator();
						while (iter.hasNext()) {
							Property basicInfo = (Property) iter.next();
							String mid = basicInfo.getName();
							
							if(fromFieldName.equals(mid)){
								subList.add(mid);
							}
							
						}
					}
				}
				
				
			}
			
			
			
		}
		//去除主表中重复元素
		for(int m=0;m<mainList.size()-1;m++){ 
	        // Removes later duplicates of element m, walking j from the end so a removal never
	        // shifts an index still to be visited; e.g. [a, b, a, b] becomes [a, b], keeping first
	        // occurrences in order.
	        for(int j=mainList.size()-1;j>m;j--){ 
	            if(mainList.get(j).equals(mainList.get(m))){ 
	            	mainList.remove(j); 
	            } 
	        } 
	    } 
		//去除从表中重复元素
		for(int m=0;m<subList.size()-1;m++){ 
	        // Same duplicate removal for the sub list.
	        for(int j=subList.size()-1;j>m;j--){ 
	            if(subList.get(j).equals(subList.get(m))){ 
	            	subList.remove(j); 
	            } 
	        } 
	    } 
		
		
		for(int i=0;i<mainList.size();i++){
			String mainId = mainList.get(i).toString();
			
			//找到onblur事件绑定  然后增加对应的JS逻辑   就是点击时候会触发   某个组件
		/**
			此处处理不是 查找component那么简单  查询不出来，   获取不到事件等，如何查找呢
		  **/ 
			MUIComponent componentclick = FacesUtils.findComponentById(MFacesContext
					.getCurrentInstance().getViewRoot(), mainId);
			// The field name is used as a component id; a missing component gives null, which
			// fails instanceof and is skipped like any non-input.
			if(!(componentclick instanceof MUIInput)) continue;
			MUIInput inputComponent = (MUIInput)componentclick;
			//增加js逻辑
			//点击某字段时间
			StringBuffer blurJS = new StringBuffer();
			// Reads the form template id from the page and targets the dataMappingMainAndSub
			// command with isMainTrigger=1, marking a main-table trigger.
			blurJS.append("var ftid = document.getElementById(\"matrix_form_tid\").value;");
			blurJS.append("  var url = webContextPath+'/matrix.rform?isMainTrigger=1&matrix_send_request=true&matrix_user_command=dataMappingMainAndSub&matrix_form_tid='+ftid;");
			// If grid data conversion returns false, the mask is hidden and the handler stops
			// before sending anything.
			blurJS.append("var _mgr=Matrix.convertDataGridDataOfForm('form0');");
			blurJS.append("if(_mgr!=null&&_mgr==false){");
			blurJS.append("Matrix.hideMask();");
			blurJS.append("return false;}");
			blurJS.append("var formdata = Matrix.formToObject('form0');");
			blurJS.append(" Matrix.sendRequest(url,formdata, function(data){");
			blurJS.append("if(data!=null&&data.data!=null){");
			// The response's data field is evaluated into an array; each entry names a grid and
			// carries formdata pairs for form items and griddata pairs for that grid.
			blurJS.append("var resultarr = eval(data.data);");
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
			// Griddata values go into every row currently being edited, and those edits are saved
			// before the whole grid is rewritten below.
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
			//更新列表中所有行的数据
			blurJS.append("var gdata = grid.getData();");//获取当前列表中所有的数据
			blurJS.append("var items = [];");
			blurJS.append("for(var j = 0;j<gdata.length;j++){");
			blurJS.append("for(var p =0;p<result2.length;p++){");
			blurJS.append("gdata[j][result2[p].property]=result2[p].value;");
			blurJS.append("}");
			blurJS.append("items.push(gdata[j]);");
			blurJS.append("}");
			blurJS.append("grid.setData(items);");//设置列表中的所有数据，达到数据动态加载
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append(" }); ");
			//再设置onblur 
			inputComponent.setOnblur(blurJS.toString());
		}	
		//从表那里  按需获取
		for(int i=0;i<subList.size();i++){
			String subId = subList.get(i).toString();
			
			//找到onblur事件绑定  然后增加对应的JS逻辑   就是点击时候会触发   某个组件
		/**
			此处处理不是 查找component那么简单  查询不出来，   获取不到事件等，如何查找呢
		  **/ 
			MUIComponent componentclick = FacesUtils.findComponentById(MFacesContext
					.getCurrentInstance().getViewRoot(), subId);
			// Sub fields are handled only when the component is a DataCell; their script goes into
			// the cell's editor configuration instead of onblur.
			if(!(componentclick instanceof DataCell)) continue;
			DataCell cellComponent = (DataCell)componentclick;
			String extentionAttribute = cellComponent.getExtentionAttribute();
			//增加js逻辑
			//点击某字段时间
			StringBuffer blurJS = new StringBuffer();
			blurJS.append("var ftid = document.getElementById(\"matrix_form_tid\").value;");
			// isMainTrigger=2 marks the request as coming from a sub-table cell.
			blurJS.append("  var url = webContextPath+'/matrix.rform?isMainTrigger=2&matrix_send_request=true&matrix_user_command=dataMappingMainAndSub&matrix_form_tid='+ftid;");
			blurJS.append("var _mgr=Matrix.convertDataGridDataOfForm('form0');");
			blurJS.append("if(_mgr!=null&&_mgr==false){");
			blurJS.append("Matrix.hideMask();");
			blurJS.append("return false;}");
			blurJS.append("var formdata = Matrix.formToObject('form0');");
			blurJS.append(" Matrix.sendRequest(url,formdata, function(data){");
			blurJS.append("if(data!=null&&data.data!=null){");
			blurJS.append("var resultarr = eval(data.data);");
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
			// rowNum is not declared in this script; it is the parameter of the editorExit
			// function the script is wrapped in below, so only the edited row is updated.
			blurJS.append("var editNum = rowNum;");
			blurJS.append("for(var p in result2){");
			blurJS.append("grid.setEditValue(editNum,result2[p].property,result2[p].value);");
			blurJS.append("}");
			blurJS.append("grid.saveAllEdits();");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append("}");
			blurJS.append(" }); ");
			// The handler acts only when editing ends with enter; other completion events run
			// nothing.
			String editorEvent = "editorExit:function(editCompletionEvent, record, newValue, rowNum, colNum, grid){" +
					"if(editCompletionEvent == 'enter'){"+blurJS.toString()+"}}";
			// A null attribute counts as empty, and the handler is appended after any existing
			// text with no separator.
			extentionAttribute = new StringBuilder(extentionAttribute == null ? "" : extentionAttribute).append(editorEvent).toString();
			cellComponent.setExtentionAttribute(extentionAttribute);
		}	
			
	
	}
}
