/*
 * Serves the designer screens that edit a form model's list of data-in mappings, each naming
 * another form, a mapping type, optional match conditions and source-to-target field pairs. Two
 * parallel sets of handlers exist: the H5 ones read the form model from a session attribute and
 * treat an empty string as a blank selection, while the others reach the model through
 * CommonHelper and treat the placeholder value empty_emp as blank. Every list edit works in place
 * on the model's own list and addresses entries by their current position, which the grid loaders
 * send to the client as uuid. Field pickers are filled by walking form variables and their
 * non-hidden properties: for the source form from the current model, and for the target form from
 * its latest template, found with a direct SQL query.
 */
package com.gallarel.form.admin.custom.datainmapping.action;

import com.gallarel.client.common.action.BaseAction;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.extention.DBHelper;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.custom.datainmapping.helper.AutomaticHelper;
import com.gallarel.form.admin.custom.datainmapping.model.Automatic;
import com.gallarel.form.admin.custom.datainmapping.model.DataInMapping;
import com.gallarel.form.admin.custom.datainmapping.service.DataInMappingService;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.custom.trigger.action.DataCopySetAction;
import com.gallarel.form.admin.custom.trigger.model.DataMapping;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormProperties;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope makes the container hand out a new instance each time the bean is looked up; the
 * request and response used by every handler are inherited from BaseAction, not declared here.
 */
@Controller
@Scope(value = "prototype")
public class DataInMappingAction extends BaseAction {
	/**
	 * Injected by the container; in this class it only supplies the display name of the target
	 * form in the two handlers that load an entry for editing.
	 */
	@Resource
	DataInMappingService dimService;

	/**
	 * move up data_in_mapping List
	 * @return
	 */
	public String moveUpDataInMapping(){

		DataInMapping dataInMapping = new DataInMapping();
		// The uuid is the entry's current index in the list, as sent by loadH5DataGrid, not a
		// stable identifier; a non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		String uuid = request.getParameter("uuid");
		
			if(uuid != null && uuid.trim().length() >0){
				// Changes are made in place on the list held by the session form model. When that
				// model has no list yet, it is given a new one.
				List<DataInMapping> list = getH5DataInMappingList();
				int id = Integer.parseInt(uuid);
				//判断选中的行是第一行时，不做“上移”操作
				if(id != 0){
					// Removing the entry and reinserting it one slot earlier swaps it with its
					// predecessor: for [A, B, C] and uuid 2, removing C gives [A, B] and adding it
					// at index 1 gives [A, C, B].
					dataInMapping = list.get(id);
					list.remove(id);
					list.add(id-1,dataInMapping);
					try {
						// The fixed single-quoted success body is written only when a move
						// happened, so for the first row the client receives an empty body.
						response.getWriter().write("{'result':true}");
						response.getWriter().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			return null;
	}
	
	/**
	 * move down data_in_mapping List
	 * @return
	 */
	public String moveDownDataInMapping(){
		
		DataInMapping dataInMapping = new DataInMapping();
		String uuid = request.getParameter("uuid");
		
			if(uuid != null && uuid.trim().length() >0){
				List<DataInMapping> list = getH5DataInMappingList();
				int id = Integer.parseInt(uuid);
				//判断选中的行是最后一行时，不做“下移”操作
				if(id != list.size() -1){
					// Any index other than the last one trades places with its successor: [A, B,
					// C] with uuid 0 loses A to become [B, C], and reinserting A at 1 gives [B, A,
					// C].
					dataInMapping = list.get(id);
					list.remove(id);
					list.add(id + 1 ,dataInMapping);
					
					try {
						response.getWriter().write("{'result':true}");
						response.getWriter().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			return null;
	}
	
	/**
	 *  gets the DataInMappingList and displays it in h5-page
	 * @return
	 */
	public String loadH5DataGrid(){
		// The body is built by hand in a datagrid shape with double-quoted keys. Total is always
		// an empty string and each row's uuid is its list index, so after any move or delete the
		// client must reload to keep the indices in step. For one entry named A of type 0 the text
		// is {"total":"","rows":[{"mappingName":"A","mappingType":"0","uuid":"0"}]}.
		StringBuilder str = new StringBuilder();
		str.append("{");
		str.append("\"total\":");
		str.append("\"\"");
		str.append(",");
		str.append("\"rows\":[");
		
		List<DataInMapping> list = getH5DataInMappingList();
		
		for(int i = 0;i < list.size();i++){
			DataInMapping dim = list.get(i);
			// Only the name goes through escapeScriptString; a null name comes back null, which
			// StringBuilder appends as the four letters null.
			str.append("{\"mappingName\":\"").append(escapeScriptString(dim.getName())).append("\",");
			str.append("\"mappingType\":\"").append(dim.getMappingType()).append("\",");
			str.append("\"uuid\":\"");
			str.append(i);
			// The comma is written after every row except the last, so an empty list yields an
			// empty rows array.
			if(i != list.size() - 1){
				str.append("\"},");
			}else{
				str.append("\"}");
			}
		}
		str.append("]}");
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(str.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * delete selected data in mappingList
	 * @return
	 */
	public String delDataInMapping(){
		
		String uuid = request.getParameter("uuid");
		
			if(uuid != null && uuid.trim().length() >0){
				List<DataInMapping> list = getH5DataInMappingList();
				int id = Integer.parseInt(uuid);
				// Deletion is by position, so the entries after the removed one shift down and
				// their uuids from the last grid load no longer match until the grid is reloaded;
				// an index outside the list makes List.remove throw IndexOutOfBoundsException.
				list.remove(id);
				try {
					response.getWriter().write("{'result':true}");
					response.getWriter().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
		return null;
	}
	
	/**
	 * loads the selected data in mapping for editing
	 * @return
	 */
	public String getH5ListById(){
		// Read only to hand to getOptionsJson as the source form whose fields fill the pickers.
		FormModel formModel = (FormModel) SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
		String uuid = request.getParameter("uuid");
		DataInMapping dimData = new DataInMapping();
		
			// With no uuid the fresh DataInMapping is used, and its form id then goes to
			// getLatestFTIDByFDID, which throws MFFoundationException when that id is null.
			if(uuid != null && uuid != ""){
				List<DataInMapping> list = getH5DataInMappingList();
				int id = Integer.parseInt(uuid);
				// This is the object held in the model's list, so the setFormName and
				// setPopupCondition calls below change the stored entry itself; after this handler
				// the entry holds the condition in its text form, and the update handlers convert
				// submitted text back to values.
				dimData = list.get(id);
			}
			String formId = dimData.getFormId();
			//get latest publish form schema
			String ftId = getLatestFTIDByFDID(formId);
			// Fills the request attributes for the dataMappingSet view: source options from the
			// session model, and target options from the template found above, or none when no
			// template id came back.
			getOptionsJson(formModel,ftId);
			dimData.setFormName(dimService.getFormName(formId));
			//converting the  query condition to textList
			String popupCondition = dimData.getPopupCondition();
			// Turns the stored value form of the condition into the text shown to the user,
			// resolved against the target form's latest template; the save and update handlers run
			// the reverse conversion.
			String condition = DataCopySetAction.convertValueToText(popupCondition, ftId);
			dimData.setPopupCondition(condition);
			
			request.setAttribute("dimData",dimData);
		return "dataMappingSet";
	}
	
	/**
	 * incarnates options from source form,to fill in options of target form
	 * @return
	 */
	public String loadH5CopySet(){
		// Builds only the source side: the automatic and target lists are published empty and no
		// tocheck attribute is set, unlike getOptionsJson.
		FormModel formModel = (FormModel) SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
		
		List<String> fromEntVal = new ArrayList<String>();
		List<String> fromColVal = new ArrayList<String>();
		List<String> fromEnAmVal = new ArrayList<String>();
		List<String> fromColAmVal = new ArrayList<String>();
		List<String> toEntVal = new ArrayList<String>();
		List<String> toColVal = new ArrayList<String>();
		
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		
		StringBuilder str = new StringBuilder();
		StringBuilder sb=new StringBuilder();
		StringBuilder check = new StringBuilder();
		
		// One pass builds four outputs: parallel text and value lists for every non-hidden
		// property, a value-to-text map in str and a value array in sb limited to ui types 1 and
		// 21, and a check map from every value to its ui type.
		str.append("{");
		sb.append("[");
		check.append("{");
		try {
			// get the fieldId and fieldName in Json stripping ','
			List<FormVariable> formVars = formModel.getFormVariables();
			for(FormVariable formVar : formVars){
				List<PropertyBasicInfo> properties = getProperty(formVar,formStore);
				//the copy target deault value
				if(formVar.getType().equals("DataObject")){
					// The counter restarts at zero for each DataObject variable, so its options
					// are inserted at the front of the lists instead of appended. If a repeating
					// variable first added X and Y, a DataObject variable with A and B yields [A,
					// B, X, Y]; a second DataObject with C then gives [C, A, B, X, Y]. Using the
					// same index in both lists keeps text and value aligned.
					int i = 0;
					for(Iterator iter = properties.iterator(); iter.hasNext(); ){
						PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
						// An option value is the variable id and the property's mid joined by a
						// dot, such as v1.name; the check maps and the target pickers use the same
						// form, so values line up across them.
						String optValue = formVar.getId()+"."+ basicInfo.getMid();
						String optText = "[主表]"+basicInfo.getName();
						basicInfo.getUiType().toString();
						fromEntVal.add(i, optText);
						fromColVal.add(i, optValue);
						i++;
						//the input select value for source form
						if(basicInfo.getUiType().intValue()==1 || basicInfo.getUiType().intValue()==21){
							// Only ui types 1 and 21 feed the trigger property map and value
							// array; every property still reaches the check map below.
							str.append("'"+optValue+"':'"+optText+"',");
							sb.append("'"+optValue+"',");
						}
						check.append("'"+formVar.getId()+"."+basicInfo.getMid()+"':'"+basicInfo.getUiType());
						check.append("',");
					}
				}else{
					for(Iterator iter = properties.iterator(); iter.hasNext(); ){
						PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
						String optValue = formVar.getId()+"."+ basicInfo.getMid();
						String optText;
						basicInfo.getUiType().toString();
						// Variable ids ending in AllListVar, except those ending in RAllListVar,
						// get the [重复表] label; every other non-DataObject variable gets [重复节].
						if(formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
							optText = "[重复表]"+basicInfo.getName();
						}else{
							optText = "[重复节]"+basicInfo.getName();
						}
						fromEntVal.add(optText);
						fromColVal.add(optValue);
						if(basicInfo.getUiType().intValue()==1 || basicInfo.getUiType().intValue()==21){
							str.append("'"+optValue+"':'"+optText+"',");
							sb.append("'"+optValue+"',");
						}
						check.append("'"+formVar.getId()+"."+basicInfo.getMid()+"':'"+basicInfo.getUiType());
						check.append("',");
					}
				}
				
			}
		} catch (Exception e) {
			// Any failure in the walk is printed and swallowed, so the attributes below still
			// carry whatever was collected before it.
			e.printStackTrace();
		}
	
		// A length above one means at least one entry followed the opening bracket, so the last
		// character is a trailing comma to cut; with nothing collected the results are {} and [].
		// For example {'v.a':'[主表]A', becomes {'v.a':'[主表]A'}.
		if(str.length() > 1){
			str.setLength(str.length()-1);
		}
		if(sb.length()>1){
			sb.setLength(sb.length()-1);
		}
		if(check.length()>1){
			check.setLength(check.length()-1);
		}
		str.append("}");
		check.append("}");
		sb.append("]");

		request.setAttribute("fromEntVal", fromEntVal);
		request.setAttribute("fromColVal", fromColVal);
		request.setAttribute("fromEnAmVal", fromEnAmVal);
		request.setAttribute("fromColAmVal", fromColAmVal);
		request.setAttribute("toEntVal", toEntVal);
		request.setAttribute("toColVal", toColVal);
		request.setAttribute("triggerProName", str);
		request.setAttribute("valmap", sb);
		request.setAttribute("check", check);
		return "dataMappingSet";
	}
	
	/**
	 * save the modified information to the selected data in mapping
	 * @return
	 */
	public String updateDataInMapping(){
		// Applies the posted JSON to the entry at the uuid index in place; nothing is added or
		// reordered. Without a uuid the values land on a fresh object that is not put in the list,
		// and the success reply is still written.
		DataInMapping dataInMapping = new DataInMapping();
		List<DataMapping> conditionList = new ArrayList<DataMapping>();
		List<DataMapping> propertyList = new ArrayList<DataMapping>();
		
		String data = request.getParameter("data");
		 
			if(data != null && data != ""){
				JSONObject jsonobject = new JSONObject();
				// In json-lib, getString and getBoolean throw JSONException for an absent key, so
				// each payload must carry name, mappingType, formId, popupCondition,
				// isViewReleForm and isShowDetails.
				jsonobject = JSONObject.fromObject(data);
				 
				// The index comes as its own request parameter, not inside the data JSON.
				String uuid = request.getParameter("uuid");
				if(uuid != null && uuid != ""){
					List<DataInMapping> list = getH5DataInMappingList();
					int id = Integer.parseInt(uuid);
					dataInMapping = list.get(id);
				}
				dataInMapping.setName(jsonobject.getString("name"));
				dataInMapping.setMappingType(jsonobject.getString("mappingType"));
				dataInMapping.setFormId(jsonobject.getString("formId"));
				//converting textList to value
				if(jsonobject.getString("popupCondition") != null&& jsonobject.getString("popupCondition") != ""){
					String popupCondition = jsonobject.getString("popupCondition");
					FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
					// The target form's latest template id is needed because conditions are stored
					// as field values of that template while the client posts their display text.
					String targetFormFtid = getLatestFTIDByFDID(dataInMapping.getFormId());
					String condition = DataCopySetAction.convertTextToValue(popupCondition, targetFormFtid);
					dataInMapping.setPopupCondition(condition);
				}
				
				dataInMapping.setViewReleForm(jsonobject.getBoolean("isViewReleForm"));
				dataInMapping.setShowDetails(jsonobject.getBoolean("isShowDetails"));
				int size = 1;
				// Type 0 keeps only copy pairs plus the trigger property name; any other type
				// clears the trigger name and also reads match conditions.
				if("0".equals(jsonobject.getString("mappingType"))){
					dataInMapping.setTriggerProName(jsonobject.getString("triggerProName"));
					
					JSONArray copyArray = new JSONArray();
					copyArray = JSONArray.fromObject(jsonobject.getString("copyData"));
					
					for(int i=0;i<copyArray.size();i++){
						JSONObject jsonCopyData = copyArray.getJSONObject(i);
						// Keys carry the row's index, so row i must hold fromData_i and toData_i;
						// an object numbered differently makes getString throw.
						String fromId = jsonCopyData.getString("fromData_"+i);
						String toId = jsonCopyData.getString("toData_"+i);
						// A copy pair is kept when either side is non-empty, so
						// [{fromData_0:'a',toData_0:''},{fromData_1:'',toData_1:''}] stores one
						// pair and drops the fully blank row.
						if(!"".equals(fromId) || !"".equals(toId)){
							DataMapping dataMapping = new DataMapping(fromId,toId);
							propertyList.add(dataMapping);
						}
					}
					
				}else{
					dataInMapping.setTriggerProName(null);
					JSONArray conditionArray = new JSONArray();
					conditionArray = JSONArray.fromObject(jsonobject.getString("condition"));
					
					for(int i=0;i<conditionArray.size();i++){
						JSONObject jsonCondition = conditionArray.getJSONObject(i);
						String fromId = jsonCondition.getString("fromCondition"+"_"+i);
						String toId = jsonCondition.getString("toCondition"+"_"+i);
						// A fully blank condition row is still kept when its object has two or
						// three keys, because size()/2 uses integer division and gives 1; with
						// four keys it gives 2 and the blank row is dropped. Rows with any
						// non-empty side are always kept.
						if("".equals(fromId) && "".equals(toId) && jsonCondition.size()/2 == 1){
							DataMapping dataMapping = new DataMapping(fromId,toId);
							conditionList.add(dataMapping);
						}else if(!"".equals(fromId) || !"".equals(toId)){
							DataMapping dataMapping = new DataMapping(fromId,toId);
							conditionList.add(dataMapping);
						}
					}
					
					JSONArray copyArray = new JSONArray();
					copyArray = JSONArray.fromObject(jsonobject.getString("copyData"));
					
					for(int i=0;i<copyArray.size();i++){
						JSONObject jsonCopyData = copyArray.getJSONObject(i);
						String fromId = jsonCopyData.getString("fromData_"+i);
						String toId = jsonCopyData.getString("toData_"+i);
						
						if(!"".equals(fromId) || !"".equals(toId)){
							DataMapping dataMapping = new DataMapping(fromId,toId);
							propertyList.add(dataMapping);
						}
					}
				}
				// Both lists are replaced outright, so pairs removed in the page disappear from
				// the entry.
				dataInMapping.setConditionList(conditionList);
				dataInMapping.setPropetyList(propertyList);
				
				try {
					response.getWriter().write("{'result':true}");
					response.getWriter().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}		
		return null;
	}
	
	/**
	 * adds a new data in mapping built from the submitted data
	 * @return
	 */
	public String saveDataInMapping(){
		DataInMapping dataInMapping = new DataInMapping();
		int cOrder = 0;
		// Fetched before the data check, so the model gains an empty list even when nothing is
		// posted.
		List<DataInMapping> mappingList = getH5DataInMappingList();
		List<DataMapping> conditionList = new ArrayList<DataMapping>();
		List<DataMapping> propertyList = new ArrayList<DataMapping>();
		
		String data = request.getParameter("data");
			if(data != null && data != ""){
				JSONObject jsonobject = new JSONObject();
				jsonobject = JSONObject.fromObject(data);
				
				dataInMapping.setName(jsonobject.getString("name"));
				dataInMapping.setMappingType(jsonobject.getString("mappingType"));
				dataInMapping.setFormId(jsonobject.getString("formId"));
				//converting textList to value
				if(jsonobject.getString("popupCondition") != null&& jsonobject.getString("popupCondition") != ""){
					String popupCondition = jsonobject.getString("popupCondition");
					FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
					String targetFormFtid = getLatestFTIDByFDID(dataInMapping.getFormId());
					String condition = DataCopySetAction.convertTextToValue(popupCondition, targetFormFtid);
					dataInMapping.setPopupCondition(condition);
				}
				
				dataInMapping.setViewReleForm(jsonobject.getBoolean("isViewReleForm"));
				dataInMapping.setShowDetails(jsonobject.getBoolean("isShowDetails"));
				if("0".equals(jsonobject.getString("mappingType"))){
					dataInMapping.setTriggerProName(jsonobject.getString("triggerProName"));
					
					JSONArray copyArray = new JSONArray();
					copyArray = JSONArray.fromObject(jsonobject.getString("copyData"));
					
					for(int i=0;i<copyArray.size();i++){
						JSONObject jsonCopyData = copyArray.getJSONObject(i);
						String fromId = jsonCopyData.getString("fromData_"+i);
						String toId = jsonCopyData.getString("toData_"+i);
						if(!"".equals(fromId) || !"".equals(toId)){
							DataMapping dataMapping = new DataMapping(fromId,toId);
							propertyList.add(dataMapping);
						}
					}
					// For type 0 the new entry stores a null condition list, whereas
					// updateDataInMapping stores an empty one, so readers of the conditions can
					// meet either.
					conditionList = null;
					
				}else{
					JSONArray conditionArray = new JSONArray();
					conditionArray = JSONArray.fromObject(jsonobject.getString("condition"));
					
					for(int i=0;i<conditionArray.size();i++){
						JSONObject jsonCondition = conditionArray.getJSONObject(i);
						String fromId = jsonCondition.getString("fromCondition"+"_"+i);
						String toId = jsonCondition.getString("toCondition"+"_"+i);
						if("".equals(fromId) && "".equals(toId) && jsonCondition.size()/2 == 1){
							DataMapping dataMapping = new DataMapping(fromId,toId);
							conditionList.add(dataMapping);
						}else if(!"".equals(fromId) || !"".equals(toId)){
							DataMapping dataMapping = new DataMapping(fromId,toId);
							conditionList.add(dataMapping);
						}
					}
					
					JSONArray copyArray = new JSONArray();
					copyArray = JSONArray.fromObject(jsonobject.getString("copyData"));
					
					for(int i=0;i<copyArray.size();i++){
						JSONObject jsonCopyData = copyArray.getJSONObject(i);
						String fromId = jsonCopyData.getString("fromData_"+i);
						String toId = jsonCopyData.getString("toData_"+i);
						
						if(!"".equals(fromId) || !"".equals(toId)){
							DataMapping dataMapping = new DataMapping(fromId,toId);
							propertyList.add(dataMapping);
						}
					}
				}
				dataInMapping.setConditionList(conditionList);
				dataInMapping.setPropetyList(propertyList);
				
				// Appended at the end, so the new entry's uuid in the next grid load equals the
				// list size before this call.
				mappingList.add(dataInMapping);
				try {
					response.getWriter().write("{'result':true}");
					response.getWriter().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		return null;
	}
	
	/**
	 * return automatic options json
	 * @return
	 */
	public String  setH5Automatic(){
		// Lists the automatic values read by AutomaticHelper as option objects, each key as
		// optValue and each value as optText.
		StringBuilder str = new StringBuilder();
		str.append("[");
		AutomaticHelper amHelper = new AutomaticHelper();
		List<Automatic> list = new ArrayList<Automatic>();
		try {
			// A parse failure is printed and leaves the list empty, which yields an empty option
			// array instead of an error reply.
			list = amHelper.parse();
		} catch (MFFoundationException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		for(int i = 0;i < list.size();i++){
			Automatic am = list.get(i);
			str.append("{'optValue':'").append(am.getKey()).append("','optText':'");
			str.append(am.getValue()).append("'},");
		}
		// With no entries the last character is the opening bracket, so nothing is removed.
		if(str.charAt(str.length()-1) == ','){
			str = str.deleteCharAt(str.length()-1);
		}
		// The extra brace closes the outer object begun in the write below, giving
		// {'result':true,'option':[...]}.
		str.append("]}");
		try {
			response.getWriter().write("{'result':true,'option':"+str);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 根据选择的表单设置目标表单字段值
	 * @return
	 */
	public String setH5TargetOption(){
		// get the data form publish form automatical option  in json 
		String data = request.getParameter("data");
		if(data != null && data.length()>0){
			JSONObject jsonObj = JSONObject.fromObject( data );
			String formId = jsonObj.getString("formId");
			FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
			// Resolves the chosen form to its latest template id; a form with no template row
			// gives null here.
			String ftId = getLatestFTIDByFDID(formId);
			
			FormContentHelper helper = new FormContentHelper();
			FormModel model = null;
			StringBuilder str = new StringBuilder();
			str.append("[");
			StringBuilder tocheck = new StringBuilder();
			tocheck.append("{");
			try {
				// Target fields come from the parsed template and from the form store via
				// getFormDBProperty, not from CommonHelper as for the source form, and no ui type
				// filter applies to them.
				model = helper.parseDocument(formStore.getFormModelByFTID(ftId), true);
				// get the fieldId and fieldName in Json
				List<FormVariable> formVars = model.getFormVariables();
				formVars = model.getFormVariables();
				for(FormVariable formVar : formVars){
					List<PropertyBasicInfo> properties = getFormDBProperty(formVar,formStore);
					//the copy target deault value
					if(formVar.getType().equals("DataObject")){
						
						for(Iterator iter = properties.iterator(); iter.hasNext(); ){
							PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
							str.append("{'optValue':'").append(formVar.getId()+"."+basicInfo.getMid()).append("'");
							str.append(",'optText':'").append("[主表]"+basicInfo.getName()).append("'},");
							tocheck.append("'"+formVar.getId()+"."+basicInfo.getMid()+"':'"+basicInfo.getUiType());
							tocheck.append("',");
						}
					} else {
						for(Iterator iter = properties.iterator(); iter.hasNext(); ){
							PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
							str.append("{'optValue':'").append(formVar.getId()+"."+basicInfo.getMid()).append("'");
							str.append(",'optText':'");
							if(formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
								str.append("[重复表]"+basicInfo.getName()).append("'},");
							}else{
								str.append("[重复节]"+basicInfo.getName()).append("'},");
							}
							tocheck.append("'"+formVar.getId()+"."+basicInfo.getMid()+"':'"+basicInfo.getUiType());
							tocheck.append("',");
						}
					}
				}
			} catch (Exception e) {
				// A failure is printed and swallowed, and the reply still reports result true with
				// whatever options were gathered.
				e.printStackTrace();
			}
			// Because str starts with [ and tocheck with {, an empty walk leaves those characters
			// last and nothing is cut.
			if(str.charAt(str.length()-1) == ','){
				str = str.deleteCharAt(str.length()-1);
			}
			if(tocheck.charAt(tocheck.length()-1) == ','){
				tocheck = tocheck.deleteCharAt(tocheck.length()-1);
			}
			try {
				str.append("]");
				tocheck.append("}");
				// For one DataObject property the reply reads
				// {'result':true,'option':[{'optValue':'v.a','optText':'[主表]A'}],'tocheck':{'v.a':'1'}}.
				response.getWriter().write("{'result':true" + ",'option':" + str+",'tocheck':"+tocheck+"}");
				response.getWriter().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * gets options from source form and target form for the h5-page
	 * @param model : source form
	 * @param toFid : target form
	 */
	private void getOptionsJson(FormModel model,String toFid){
		// Publishes ten request attributes for the view: source text and value lists, automatic
		// keys and values, target text and value lists, the triggerProName map, the valmap array,
		// and the check and tocheck maps.
		List<String> fromEntVal = new ArrayList<String>();
		List<String> fromColVal = new ArrayList<String>();
		List<String> fromEnAmVal = new ArrayList<String>();
		List<String> fromColAmVal = new ArrayList<String>();
		List<String> toEntVal = new ArrayList<String>();
		List<String> toColVal = new ArrayList<String>();
		
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		FormContentHelper helper = new FormContentHelper();
		AutomaticHelper amHelper = new AutomaticHelper();
		List<Automatic> list = new ArrayList<Automatic>();
		try {
			// Automatic values are loaded first but copied into fromEnAmVal and fromColAmVal only
			// at the end, keys and values at matching positions.
			list = amHelper.parse();
		} catch (MFFoundationException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		FormModel formModel = null;
		StringBuilder str = new StringBuilder();
		StringBuilder sb=new StringBuilder();
		StringBuilder check = new StringBuilder();
		StringBuilder tocheck = new StringBuilder();
		str.append("{");
		sb.append("[");
		check.append("{");
		tocheck.append("{");
		try {
			// get the fieldId and fieldName in Json stripping ','
			List<FormVariable> formVars = model.getFormVariables();
			for(FormVariable formVar : formVars){
				List<PropertyBasicInfo> properties = getProperty(formVar,formStore);
				if(formVar.getType().equals("DataObject")){
					int i = 0;
					for(Iterator iter = properties.iterator(); iter.hasNext(); ){
						PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
						String optValue = formVar.getId()+"."+ basicInfo.getMid();
						String optText = "[主表]"+basicInfo.getName();
						basicInfo.getUiType().toString();
						fromEntVal.add(i, optText);
						fromColVal.add(i, optValue);
						i++;
						//the input select value for source form
						if(basicInfo.getUiType().intValue()==1 || basicInfo.getUiType().intValue()==21){
							str.append("'"+optValue+"':'"+optText+"',");
							sb.append("'"+optValue+"',");
						}
						check.append("'"+formVar.getId()+"."+basicInfo.getMid()+"':'"+basicInfo.getUiType());
						check.append("',");
					}
				}else{
					for(Iterator iter = properties.iterator(); iter.hasNext(); ){
						PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
						String optValue = formVar.getId()+"."+ basicInfo.getMid();
						basicInfo.getUiType().toString();
						String optText;
						if(formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
							optText = "[重复表]"+basicInfo.getName();
						}else{
							optText = "[重复节]"+basicInfo.getName();
						}
						fromEntVal.add(optText);
						fromColVal.add(optValue);
						if(basicInfo.getUiType().intValue()==1 || basicInfo.getUiType().intValue()==21){
							str.append("'"+optValue+"':'"+optText+"',");
							sb.append("'"+optValue+"',");
						}
						check.append("'"+formVar.getId()+"."+basicInfo.getMid()+"':'"+basicInfo.getUiType());
						check.append("',");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//***add target form option***, only when the target form is published
		if(toFid != null && toFid.trim().length() > 0){
			try {
				// The target template is parsed from the store on each call, and its options
				// follow the same ordering as the source ones, with DataObject properties inserted
				// at the front.
				formModel = helper.parseDocument(formStore.getFormModelByFTID(toFid), true);
				List<FormVariable> formVar = formModel.getFormVariables();

				for(FormVariable formInfos : formVar){
					List<PropertyBasicInfo> properties = getFormDBProperty(formInfos,formStore);
					if(formInfos.getType().equals("DataObject")){
						int i = 0;
						for(Iterator iter = properties.iterator(); iter.hasNext(); ){
							PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
							String optValue = formInfos.getId()+"."+ basicInfo.getMid();
							basicInfo.getUiType().toString();
							String optText = "[主表]"+basicInfo.getName();
							toEntVal.add(i, optText);
							toColVal.add(i, optValue);
							i++;
							tocheck.append("'"+formInfos.getId()+"."+basicInfo.getMid()+"':'"+basicInfo.getUiType());
							tocheck.append("',");
						}
					}else{
						for(Iterator iter = properties.iterator(); iter.hasNext(); ){
							PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
							String optValue = formInfos.getId()+"."+ basicInfo.getMid();
							basicInfo.getEditorType();
							String optText;
							if(formInfos.getId().endsWith("AllListVar") && !formInfos.getId().endsWith("RAllListVar")){
								optText = "[重复表]"+basicInfo.getName();
							}else{
								optText = "[重复节]"+basicInfo.getName();
							}
							toEntVal.add(optText);
							toColVal.add(optValue);
							tocheck.append("'"+formInfos.getId()+"."+basicInfo.getMid()+"':'"+basicInfo.getUiType());
							tocheck.append("',");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Each builder is trimmed only when it holds more than its opening character, so an empty
		// one ends as {} or [].
		if(str.length() > 1){
			str.setLength(str.length()-1);
		}
		if(sb.length()>1){
			sb.setLength(sb.length()-1);
		}
		if(check.length()>1){
			check.setLength(check.length()-1);
		}
		if(tocheck.length()>1){
			tocheck.setLength(tocheck.length()-1);
		}
		str.append("}");
		sb.append("]");
		check.append("}");
		tocheck.append("}");
		for(int i = 0;i < list.size();i++){
			Automatic am = list.get(i);
			fromEnAmVal.add(am.getKey());
			fromColAmVal.add(am.getValue());
		}
		
		request.setAttribute("fromEntVal", fromEntVal);
		request.setAttribute("fromColVal", fromColVal);
		request.setAttribute("fromEnAmVal", fromEnAmVal);
		request.setAttribute("fromColAmVal", fromColAmVal);
		request.setAttribute("toEntVal", toEntVal);
		request.setAttribute("toColVal", toColVal);
		request.setAttribute("triggerProName", str);
		request.setAttribute("valmap", sb);
		request.setAttribute("check", check);
		request.setAttribute("tocheck", tocheck);
	}
		
	/**
	 * Gives the non-H5 handlers the model's mapping list through CommonHelper.getFormModel,
	 * installing a new empty list when the model has none so callers can add and remove directly.
	 * The model is fetched again after setInMappings so the list returned is the one the model now
	 * holds.
	 */
	public List<DataInMapping> getDataInMappingList(){
		
		List<DataInMapping> valueList = CommonHelper.getFormModel().getInMappings(); 	
		if(valueList== null){
			CommonHelper.getFormModel().setInMappings(new ArrayList<DataInMapping>());
			return CommonHelper.getFormModel().getInMappings();
		}else{
			return valueList;
		}
	}
	
	/**
	 * Reads the model stored in the session under ActionConstants.FORM_MODEL. The H5 handlers use
	 * this method and the others use getDataInMappingList. It returns the model's own list, so
	 * edits to it are edits to the model. A null value is replaced by a fresh list that is stored
	 * in the model.
	 */
	public List<DataInMapping> getH5DataInMappingList(){
		// If the session has no form model under this key, formModel is null and the getInMappings
		// call throws NullPointerException.
		FormModel formModel = (FormModel) SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
		List<DataInMapping> valueList = formModel.getInMappings(); 	
		if(valueList== null){
			formModel.setInMappings(new ArrayList<DataInMapping>());
			return formModel.getInMappings();
		}else{
			return valueList;
		}
	}
	
	/**
	 * move up data_in_mapping List
	 * @return
	 */
	public String moveUp(){
		DataInMapping dataInMapping = new DataInMapping();
		DataInMapping t=new DataInMapping();
		
			String data = request.getParameter("data");
			if(data != null && data.length()>0){
				// The index arrives as the uuid field of the data JSON rather than as its own
				// parameter; for {"uuid":"1"} on [A, B, C] the list becomes [B, A, C].
				JSONObject jsonObj = JSONObject.fromObject(data);
			
				String uuid = jsonObj.getString("uuid");
				List<DataInMapping> list = getDataInMappingList();
				int id = Integer.parseInt(uuid);
				//判断选中的行是第一行时，不做“上移”操作
				if(id != 0){
					dataInMapping = list.get(id);
					list.remove(id);
					list.add(id-1,dataInMapping);
					try {
						response.getWriter().write("{'result':true}");
						response.getWriter().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			return null;
	}
	/**
	 * move down data_in_mapping List
	 * @return
	 */
	public String moveDown(){
		DataInMapping dataInMapping = new DataInMapping();
		DataInMapping t=new DataInMapping();
		String data = request.getParameter("data");
			if(data != null && data.length()>0){
				JSONObject jsonObj = JSONObject.fromObject(data);
				// For {"uuid":"1"} on [A, B, C], B is removed to give [A, C] and reinserted at 2,
				// giving [A, C, B].
				String uuid = jsonObj.getString("uuid");
				List<DataInMapping> list = getDataInMappingList();
				int id = Integer.parseInt(uuid);
				//判断选中的行是最后一行时，不做“下移”操作
				if(id != list.size() -1){
					dataInMapping = list.get(id);
					list.remove(id);
					list.add(id + 1 ,dataInMapping);
					
					try {
						response.getWriter().write("{'result':true}");
						response.getWriter().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			return null;
	}
	
	/**
	 *  gets the DataInMappingList and displays it in the data grid
	 * @return
	 */
	public String loadDataGrid(){
		// Builds the same rows as loadH5DataGrid but as a bare single-quoted array with no total,
		// such as [{'mappingName':'A','mappingType':'0','uuid':'0'}].
		StringBuilder str = new StringBuilder();
		List<DataInMapping> list = getDataInMappingList();

		str.append("[");
		for(int i = 0;i < list.size();i++){
			DataInMapping dim = list.get(i);
			str.append("{'mappingName':'").append(escapeScriptString(dim.getName())).append("',");
			str.append("'mappingType':'").append(dim.getMappingType()).append("',");
			
			str.append("'uuid':'");
			str.append(i);
			if(i != list.size() - 1){
				str.append("'},");
			}else{
				str.append("'}");
			}
		}
		str.append("]");
		try {
			StringBuffer resultSB = null;
			
			// An Ajax request gets a script that hands the array to the DataGrid001 component and
			// ends with no view; a normal request gets the array as the list attribute and the
			// DataInMappingList view.
			if (this.isAjaxRequest()) {
				PrintWriter out = response.getWriter();
				resultSB = new StringBuffer();
				resultSB.append(writeAjaxStart());
				resultSB.append("Matrix.getMatrixComponentById('DataGrid001').setData(");
				resultSB.append(str);
				resultSB.append(");");
				resultSB.append(writeAjaxEnd());
				out.write(resultSB.toString());
				return null;
			} else {
				request.setAttribute("list", str);
			}
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		return "DataInMappingList";
	}
	/**
	 * delete selected data in mappingList
	 * @return
	 */
	public String delete(){
		
		String data = request.getParameter("data");
		if(data != null && data.length()>0){
			//parse data form string format to json format 
			
			JSONObject jsonObj = JSONObject.fromObject( data );

			// The index is read from the data JSON; later entries shift down after the removal, so
			// the grid must be reloaded before the next indexed call.
			String uuid = jsonObj.getString("uuid");
			List<DataInMapping> list = getDataInMappingList();
			int id = Integer.parseInt(uuid);
			list.remove(id);
			
			try {
				response.getWriter().write("{'result':true}");
				response.getWriter().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		return null;
	}
	
	/**
	 * loads the selected data in mapping for editing
	 * @return
	 */
	public String getListById(){
		// If CommonHelper cannot supply the model, formModel stays null and getOptionsList catches
		// the resulting exception, leaving the source lists empty.
		FormModel formModel = null;
		try {
			formModel = CommonHelper.getFormModel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String uuid = request.getParameter("uuid");
		DataInMapping dimData = new DataInMapping();
		
			if(uuid != null && uuid != ""){
				List<DataInMapping> list = getDataInMappingList();
				int id = Integer.parseInt(uuid);
				dimData = list.get(id);
			}
			String formId = dimData.getFormId();
			FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
			//get latest publish form schema
			String ftId = getLatestFTIDByFDID(formId);
			getOptionsList(formModel,ftId);
			// A missing template id only adds an echoMessage attribute; the handler still goes on
			// to the getList view.
			if(ftId == null || ftId.isEmpty()){
				String echoMessage = "目标表单未发布!";
				request.setAttribute("echoMessage", echoMessage);
				echoMessage = "";
			}
		
			// As in getH5ListById, these setters change the stored list entry itself.
			dimData.setFormName(dimService.getFormName(formId));
			//converting the  query condition to textList
			String popupCondition = dimData.getPopupCondition();
			String condition = DataCopySetAction.convertValueToText(popupCondition, ftId);
			dimData.setPopupCondition(condition);
			
			request.setAttribute("dimData",dimData);
		return "getList";
	}

	/**
	 * incarnates options from source form,to fill in options of target form
	 * @return
	 */
	public String loadCopySet(){
		// Non-H5 counterpart of loadH5CopySet; it differs in where the model comes from, the
		// leading empty_emp placeholder and the getDataCopyList view.
		FormModel formModel = null; 
		 
		try {
		 formModel = CommonHelper.getFormModel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<String> fromEntVal = new ArrayList<String>();
		List<String> fromColVal = new ArrayList<String>();
		List<String> fromEnAmVal = new ArrayList<String>();
		List<String> fromColAmVal = new ArrayList<String>();
		List<String> toEntVal = new ArrayList<String>();
		List<String> toColVal = new ArrayList<String>();
		
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		
		StringBuilder str = new StringBuilder();
		StringBuilder sb=new StringBuilder();
		StringBuilder check = new StringBuilder();
		// Every source picker starts with the placeholder key empty_emp, which update and save
		// treat as a blank choice; because of it str and sb always end with a comma and are always
		// trimmed.
		str.append("{'empty_emp':'请选择',");
		sb.append("['empty_emp',");
		check.append("{");
		try {
			// get the fieldId and fieldName in Json stripping ','
			List<FormVariable> formVars = formModel.getFormVariables();
			for(FormVariable formVar : formVars){
				List<PropertyBasicInfo> properties = getProperty(formVar,formStore);
				//the copy target deault value
				if(formVar.getType().equals("DataObject")){
					int i = 0;
					for(Iterator iter = properties.iterator(); iter.hasNext(); ){
						PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
						String optValue = formVar.getId()+"."+ basicInfo.getMid();
						String optText = "[主表]"+basicInfo.getName();
						basicInfo.getUiType().toString();
						fromEntVal.add(i, optText);
						fromColVal.add(i, optValue);
						i++;
						// the input select value for source form
						if(basicInfo.getUiType().intValue()==1 || basicInfo.getUiType().intValue()==21){
							str.append("'"+optValue+"':'"+optText+"',");
							sb.append("'"+optValue+"',");
						}
						check.append("'"+formVar.getId()+"."+basicInfo.getMid()+"':'"+basicInfo.getUiType());
						check.append("',");
					}
				} else {
					for(Iterator iter = properties.iterator(); iter.hasNext(); ){
						PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
						String optValue = formVar.getId()+"."+ basicInfo.getMid();
						basicInfo.getUiType().toString();
						String optText;
						if(formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
							optText = "[重复表]"+basicInfo.getName();
						}else{
							optText = "[重复节]"+basicInfo.getName();
						}
						fromEntVal.add(optText);
						fromColVal.add(optValue);
						if(basicInfo.getUiType().intValue()==1 || basicInfo.getUiType().intValue()==21){
							str.append("'"+optValue+"':'"+optText+"',");
							sb.append("'"+optValue+"',");
						}
						check.append("'"+formVar.getId()+"."+basicInfo.getMid()+"':'"+basicInfo.getUiType());
						check.append("',");
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		if(str.length() > 1){
			str.setLength(str.length()-1);
		}
		if(sb.length()>1){
			sb.setLength(sb.length()-1);
		}
		if(check.length()>1){
			check.setLength(check.length()-1);
		}
		str.append("}");
		check.append("}");
		sb.append("]");

		request.setAttribute("fromEntVal", fromEntVal);
		request.setAttribute("fromColVal", fromColVal);
		request.setAttribute("fromEnAmVal", fromEnAmVal);
		request.setAttribute("fromColAmVal", fromColAmVal);
		request.setAttribute("toEntVal", toEntVal);
		request.setAttribute("toColVal", toColVal);
		request.setAttribute("triggerProName", str);
		request.setAttribute("valmap", sb);
		request.setAttribute("check", check);
		return "getDataCopyList";
	}
	
	/**
	 * save the modified information to the selected data in mapping
	 * @return
	 */
	public String update(){
		// Mirrors updateDataInMapping, but uses empty_emp as the blank marker, swaps double quotes
		// in the condition text before conversion and reads no isShowDetails field.
		DataInMapping dataInMapping = new DataInMapping();
		List<DataInMapping> valueList = getDataInMappingList();
		List<DataMapping> conditionList = new ArrayList<DataMapping>();
		List<DataMapping> propertyList = new ArrayList<DataMapping>();
		
		String data = request.getParameter("data");
		// get the form the web with JSON format 
			if(data != null && data != ""){
				JSONObject jsonobject = new JSONObject();
				jsonobject = JSONObject.fromObject(data );
				String uuid = request.getParameter("uuid");

				if(uuid != null && uuid != ""){
					List<DataInMapping> list = getDataInMappingList();
					int id = Integer.parseInt(uuid);
					dataInMapping = list.get(id);
				}
				dataInMapping.setName(jsonobject.getString("name"));
				dataInMapping.setMappingType(jsonobject.getString("mappingType"));
				dataInMapping.setFormId(jsonobject.getString("formId"));
				//converting textList to value
				if(jsonobject.getString("popupCondition") != null&& jsonobject.getString("popupCondition") != ""){
					String popupCondition = jsonobject.getString("popupCondition");
					// Double quotes become single quotes before
					// DataCopySetAction.convertTextToValue sees the text; the H5 handlers pass it
					// unchanged.
					popupCondition = popupCondition.replace("\"", "'");
					FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
					String targetFormFtid = getLatestFTIDByFDID(dataInMapping.getFormId());
					String condition = DataCopySetAction.convertTextToValue(popupCondition, targetFormFtid);
					dataInMapping.setPopupCondition(condition);
				}
				
				dataInMapping.setViewReleForm(jsonobject.getBoolean("isViewReleForm"));
				int size = 1;
				if("0".equals(jsonobject.getString("mappingType"))){
					dataInMapping.setTriggerProName(jsonobject.getString("triggerProName"));
					
					JSONArray copyArray = new JSONArray();
					copyArray = JSONArray.fromObject(jsonobject.getString("copyData"));
					
					for(int i=0;i<copyArray.size();i++){
						JSONObject jsonCopyData = copyArray.getJSONObject(i);
						String fromId = jsonCopyData.getString("fromData_"+i);
						String toId = jsonCopyData.getString("toData_"+i);
						// A copy pair survives unless both sides are empty_emp, so an empty string
						// counts as a real value here.
						if(!"empty_emp".equals(fromId) || !"empty_emp".equals(toId)){
							DataMapping dataMapping = new DataMapping(fromId,toId);
							propertyList.add(dataMapping);
						}
					}
					
				}else{
					dataInMapping.setTriggerProName(null);
					JSONArray conditionArray = new JSONArray();
					conditionArray = JSONArray.fromObject(jsonobject.getString("condition"));
					
					for(int i=0;i<conditionArray.size();i++){
						JSONObject jsonCondition = conditionArray.getJSONObject(i);
						String fromId = jsonCondition.getString("fromCondition"+"_"+i);
						String toId = jsonCondition.getString("toCondition"+"_"+i);
						// The same two-or-three-key rule as in updateDataInMapping keeps a fully
						// unselected condition row; otherwise a row is kept when either side is
						// set.
						if("empty_emp".equals(fromId) && "empty_emp".equals(toId) && jsonCondition.size()/2 == 1){
							DataMapping dataMapping = new DataMapping(fromId,toId);
							conditionList.add(dataMapping);
						}else if(!"empty_emp".equals(fromId) || !"empty_emp".equals(toId)){
							DataMapping dataMapping = new DataMapping(fromId,toId);
							conditionList.add(dataMapping);
						}
					}
					
					JSONArray copyArray = new JSONArray();
					copyArray = JSONArray.fromObject(jsonobject.getString("copyData"));
					
					for(int i=0;i<copyArray.size();i++){
						JSONObject jsonCopyData = copyArray.getJSONObject(i);
						String fromId = jsonCopyData.getString("fromData_"+i);
						String toId = jsonCopyData.getString("toData_"+i);
						
						if(!"empty_emp".equals(fromId) || !"empty_emp".equals(toId)){
							DataMapping dataMapping = new DataMapping(fromId,toId);
							propertyList.add(dataMapping);
						}
					}
				}
				dataInMapping.setConditionList(conditionList);
				dataInMapping.setPropetyList(propertyList);
				
				try {
					response.getWriter().write("{'result':true}");
					response.getWriter().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}		
		return null;
	}
	
	/**
	 * adds a new data in mapping built from the submitted data
	 * @return
	 */
	public String save(){
		// Mirrors saveDataInMapping with the empty_emp blank marker and the double-quote swap, and
		// without reading isShowDetails.
		DataInMapping dataInMapping = new DataInMapping();
		int cOrder = 0;
		List<DataInMapping> mappingList = getDataInMappingList();
		List<DataMapping> conditionList = new ArrayList<DataMapping>();
		List<DataMapping> propertyList = new ArrayList<DataMapping>();
		
		String data = request.getParameter("data");
			if(data != null && data != ""){
				//parse the data form
				JSONObject jsonobject = new JSONObject();
				jsonobject = JSONObject.fromObject(data);
				
				dataInMapping.setName(jsonobject.getString("name"));
				dataInMapping.setMappingType(jsonobject.getString("mappingType"));
				dataInMapping.setFormId(jsonobject.getString("formId"));
				//converting textList to value
				if(jsonobject.getString("popupCondition") != null&& jsonobject.getString("popupCondition") != ""){
					String popupCondition = jsonobject.getString("popupCondition");
					popupCondition = popupCondition.replace("\"", "'");
					FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
					String targetFormFtid = getLatestFTIDByFDID(dataInMapping.getFormId());
					String condition = DataCopySetAction.convertTextToValue(popupCondition, targetFormFtid);
					dataInMapping.setPopupCondition(condition);
				}
				
				dataInMapping.setViewReleForm(jsonobject.getBoolean("isViewReleForm"));
				if("0".equals(jsonobject.getString("mappingType"))){
					dataInMapping.setTriggerProName(jsonobject.getString("triggerProName"));
					
					JSONArray copyArray = new JSONArray();
					copyArray = JSONArray.fromObject(jsonobject.getString("copyData"));
					
					for(int i=0;i<copyArray.size();i++){
						JSONObject jsonCopyData = copyArray.getJSONObject(i);
						String fromId = jsonCopyData.getString("fromData_"+i);
						String toId = jsonCopyData.getString("toData_"+i);
						if(!"empty_emp".equals(fromId) || !"empty_emp".equals(toId)){
							DataMapping dataMapping = new DataMapping(fromId,toId);
							propertyList.add(dataMapping);
						}
					}
					// As in saveDataInMapping, type 0 stores a null condition list.
					conditionList = null;
					
				}else{
					JSONArray conditionArray = new JSONArray();
					conditionArray = JSONArray.fromObject(jsonobject.getString("condition"));
					
					for(int i=0;i<conditionArray.size();i++){
						JSONObject jsonCondition = conditionArray.getJSONObject(i);
						String fromId = jsonCondition.getString("fromCondition"+"_"+i);
						String toId = jsonCondition.getString("toCondition"+"_"+i);
						if("empty_emp".equals(fromId) && "empty_emp".equals(toId) && jsonCondition.size()/2 == 1){
							DataMapping dataMapping = new DataMapping(fromId,toId);
							conditionList.add(dataMapping);
						}else if(!"empty_emp".equals(fromId) || !"empty_emp".equals(toId)){
							DataMapping dataMapping = new DataMapping(fromId,toId);
							conditionList.add(dataMapping);
						}
					}
					
					JSONArray copyArray = new JSONArray();
					copyArray = JSONArray.fromObject(jsonobject.getString("copyData"));
					
					for(int i=0;i<copyArray.size();i++){
						JSONObject jsonCopyData = copyArray.getJSONObject(i);
						String fromId = jsonCopyData.getString("fromData_"+i);
						String toId = jsonCopyData.getString("toData_"+i);
						
						if(!"empty_emp".equals(fromId) || !"empty_emp".equals(toId)){
							DataMapping dataMapping = new DataMapping(fromId,toId);
							propertyList.add(dataMapping);
						}
					}
				}
				dataInMapping.setConditionList(conditionList);
				dataInMapping.setPropetyList(propertyList);
				
				// Reached only when data was posted; the entry is appended, so its index is the
				// list size before this call.
				mappingList.add(dataInMapping);
				try {
					response.getWriter().write("{'result':true}");
					response.getWriter().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		return null;
	}
	
	/**
	 * gets options from source form and permits to the user to setting the value of target form
	 * @param model : source form
	 * @param toFid : target form
	 */
	private void getOptionsList(FormModel model,String toFid){
		// Non-H5 counterpart of getOptionsJson: the source pickers start with the empty_emp
		// placeholder, and the target template is looked up for any toFid, with any failure
		// swallowed so the target lists stay empty and tocheck stays {}.
		List<String> fromEntVal = new ArrayList<String>();
		List<String> fromColVal = new ArrayList<String>();
		List<String> fromEnAmVal = new ArrayList<String>();
		List<String> fromColAmVal = new ArrayList<String>();
		List<String> toEntVal = new ArrayList<String>();
		List<String> toColVal = new ArrayList<String>();
		
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		FormContentHelper helper = new FormContentHelper();
		AutomaticHelper amHelper = new AutomaticHelper();
		List<Automatic> list = new ArrayList<Automatic>();
		try {
			list = amHelper.parse();
		} catch (MFFoundationException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		FormModel formModel = null;
		StringBuilder str = new StringBuilder();
		StringBuilder sb=new StringBuilder();
		StringBuilder check = new StringBuilder();
		StringBuilder tocheck = new StringBuilder();
		str.append("{'empty_emp':'请选择',");
		sb.append("['empty_emp',");
		check.append("{");
		tocheck.append("{");
		try {
			// get the fieldId and fieldName in Json stripping ','
			List<FormVariable> formVars = model.getFormVariables();
			for(FormVariable formVar : formVars){
				List<PropertyBasicInfo> properties = getProperty(formVar,formStore);
				//the copy target deault value
				if(formVar.getType().equals("DataObject")){
					int i = 0;
					for(Iterator iter = properties.iterator(); iter.hasNext(); ){
						PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
						String optValue = formVar.getId()+"."+ basicInfo.getMid();
						String optText = "[主表]"+basicInfo.getName();
						basicInfo.getUiType().toString();
						fromEntVal.add(i, optText);
						fromColVal.add(i, optValue);
						i++;
						//the input select value for source form
						if(basicInfo.getUiType().intValue()==1 || basicInfo.getUiType().intValue()==21){
							str.append("'"+optValue+"':'"+optText+"',");
							sb.append("'"+optValue+"',");
						}
						check.append("'"+formVar.getId()+"."+basicInfo.getMid()+"':'"+basicInfo.getUiType());
						check.append("',");
					}
				}else{
					for(Iterator iter = properties.iterator(); iter.hasNext(); ){
						PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
						String optValue = formVar.getId()+"."+ basicInfo.getMid();
						basicInfo.getUiType().toString();
						String optText;
						if(formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
							optText = "[重复表]"+basicInfo.getName();
						}else{
							optText = "[重复节]"+basicInfo.getName();
						}
						fromEntVal.add(optText);
						fromColVal.add(optValue);
						if(basicInfo.getUiType().intValue()==1 || basicInfo.getUiType().intValue()==21){
							str.append("'"+optValue+"':'"+optText+"',");
							sb.append("'"+optValue+"',");
						}
						check.append("'"+formVar.getId()+"."+basicInfo.getMid()+"':'"+basicInfo.getUiType());
						check.append("',");
					}
				}
				
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//***add target form option*** 
		try {
			// Runs with whatever toFid holds, and getListById may pass null here; an exception
			// from the store or the parser is caught below.
			formModel = helper.parseDocument(formStore.getFormModelByFTID(toFid), true);
			List<FormVariable> formVar = formModel.getFormVariables();

			for(FormVariable formInfos : formVar){
				List<PropertyBasicInfo> properties = getFormDBProperty(formInfos,formStore);
				//the copy target deault value
				if(formInfos.getType().equals("DataObject")){
					int i = 0;
					for(Iterator iter = properties.iterator(); iter.hasNext(); ){
						PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
						String optValue = formInfos.getId()+"."+ basicInfo.getMid();
						basicInfo.getUiType().toString();
						String optText = "[主表]"+basicInfo.getName();
						toEntVal.add(i, optText);
						toColVal.add(i, optValue);
						i++;
						tocheck.append("'"+formInfos.getId()+"."+basicInfo.getMid()+"':'"+basicInfo.getUiType());
						tocheck.append("',");
					}
				}else{
					
					for(Iterator iter = properties.iterator(); iter.hasNext(); ){
						PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
						String optValue = formInfos.getId()+"."+ basicInfo.getMid();
						basicInfo.getEditorType();
						String optText;
						if(formInfos.getId().endsWith("AllListVar") && !formInfos.getId().endsWith("RAllListVar")){
							optText = "[重复表]"+basicInfo.getName();
						}else{
							optText = "[重复节]"+basicInfo.getName();
						}
						toEntVal.add(optText);
						toColVal.add(optValue);
						tocheck.append("'"+formInfos.getId()+"."+basicInfo.getMid()+"':'"+basicInfo.getUiType());
						tocheck.append("',");
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(str.length() > 1){
			str.setLength(str.length()-1);
		}
		if(sb.length()>1){
			sb.setLength(sb.length()-1);
		}
		if(check.length()>1){
			check.setLength(check.length()-1);
		}
		str.append("}");
		check.append("}");
		sb.append("]");
		// tocheck follows the same trim rule as the other three builders, so with no target fields
		// it stays {}.
		if(tocheck.length()>1){
			tocheck.setLength(tocheck.length()-1);
		}
		tocheck.append("}");
		// Automatic keys and values are added in parser order, so fromEnAmVal.get(i) and
		// fromColAmVal.get(i) belong together.
		for(int i = 0;i < list.size();i++){
			Automatic am = list.get(i);
			fromEnAmVal.add(am.getKey());
			fromColAmVal.add(am.getValue());
		}
		
		request.setAttribute("fromEntVal", fromEntVal);
		request.setAttribute("fromColVal", fromColVal);
		request.setAttribute("fromEnAmVal", fromEnAmVal);
		request.setAttribute("fromColAmVal", fromColAmVal);
		request.setAttribute("toEntVal", toEntVal);
		request.setAttribute("toColVal", toColVal);
		request.setAttribute("triggerProName", str);
		request.setAttribute("valmap", sb);
		request.setAttribute("check", check);
		request.setAttribute("tocheck", tocheck);

	}
	
	/**
	 * return automatic options json
	 * @return
	 */
	public String  setAutomatic(){
		// Gives the same reply as setH5Automatic, {'result':true,'option':[...]}, with each
		// automatic entry as an optValue and optText object.
		StringBuilder str = new StringBuilder();
		str.append("[");
		AutomaticHelper amHelper = new AutomaticHelper();
		List<Automatic> list = new ArrayList<Automatic>();
		try {
			list = amHelper.parse();
		} catch (MFFoundationException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		for(int i = 0;i < list.size();i++){
			Automatic am = list.get(i);
			str.append("{'optValue':'").append(am.getKey()).append("','optText':'");
			str.append(am.getValue()).append("'},");
		}
		if(str.charAt(str.length()-1) == ','){
			str = str.deleteCharAt(str.length()-1);
		}
		str.append("]}");
		try {
			response.getWriter().write("{'result':true,'option':"+str);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 根据选择的表单设置目标表单字段值
	 * @return
	 */
	public String setTargetOption(){
		// get the data form publish form automatical option  in json 
		String data = request.getParameter("data");
		if(data != null && data.length()>0){
			// Same lookup and reply as setH5TargetOption; the chosen form's latest template
			// supplies both option and tocheck.
			JSONObject jsonObj = JSONObject.fromObject( data );
			String formId = jsonObj.getString("formId");
			FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
			String ftId = getLatestFTIDByFDID(formId);
			
			FormContentHelper helper = new FormContentHelper();
			FormModel model = null;
			StringBuilder str = new StringBuilder();
			str.append("[");
			StringBuilder tocheck = new StringBuilder();
			tocheck.append("{");
			try {
				model = helper.parseDocument(formStore.getFormModelByFTID(ftId), true);
				// get the fieldId and fieldName in Json
				List<FormVariable> formVars = model.getFormVariables();
				formVars = model.getFormVariables();
				for(FormVariable formVar : formVars){
					List<PropertyBasicInfo> properties = getFormDBProperty(formVar,formStore);
					//the copy target deault value
					if(formVar.getType().equals("DataObject")){
						
						for(Iterator iter = properties.iterator(); iter.hasNext(); ){
							PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
							str.append("{'optValue':'").append(formVar.getId()+"."+basicInfo.getMid()).append("'");
							
							
							str.append(",'optText':'").append("[主表]"+basicInfo.getName()).append("'},");
							tocheck.append("'"+formVar.getId()+"."+basicInfo.getMid()+"':'"+basicInfo.getUiType());
							tocheck.append("',");
						}
					} else {
						for(Iterator iter = properties.iterator(); iter.hasNext(); ){
							PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
							str.append("{'optValue':'").append(formVar.getId()+"."+basicInfo.getMid()).append("'");
							
							
							str.append(",'optText':'");
							if(formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
								str.append("[重复表]"+basicInfo.getName()).append("'},");
							}else{
								str.append("[重复节]"+basicInfo.getName()).append("'},");
							}
							tocheck.append("'"+formVar.getId()+"."+basicInfo.getMid()+"':'"+basicInfo.getUiType());
							tocheck.append("',");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(str.charAt(str.length()-1) == ','){
				str = str.deleteCharAt(str.length()-1);
			}
			if(tocheck.charAt(tocheck.length()-1) == ','){
				tocheck = tocheck.deleteCharAt(tocheck.length()-1);
			}
			try {
				str.append("]");
				tocheck.append("}");
				response.getWriter().write("{'result':true" + ",'option':" + str+",'tocheck':"+tocheck+"}");
				response.getWriter().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}	
	
	
	/**
	 * get attribute of property
	 * @param formVar
	 * @return
	 */
	public List<PropertyBasicInfo> getProperty(FormVariable formVar,FormStore formStore){
		// The list returned by CommonHelper.getEntityProps for this variable id is filtered
		// directly, with no copy made here.
		List<PropertyBasicInfo> properties = CommonHelper.getEntityProps(formVar.getId());
		// delete the property when editor is InputHidden.
		for(int i = 0; i < properties.size(); i++){
			
			PropertyBasicInfo basicInfo = properties.get(i);
			if("InputHidden".equals(basicInfo.getEditorType())){
				properties.remove(i);
				// Stepping i back after a removal rechecks the slot the next element shifted into:
				// for [Hidden, Hidden, Text] both hidden entries go and Text stays, where skipping
				// the step would keep the second Hidden.
				i--;
			}
		}
	 
		return properties;
	}
	
	/**
	 * get attribute of property
	 * @param formVar
	 * @return
	 */
	public List<PropertyBasicInfo> getFormDBProperty(FormVariable formVar,FormStore formStore){
		
		// Target-side counterpart of getProperty: properties are looked up by the variable's
		// entity name in the form store and filtered the same way, directly in the returned list.
		List<PropertyBasicInfo> properties = formStore.getEntityPropsByName(formVar.getEntity());
		// delete the property when editor is InputHidden.
		for(int i = 0; i < properties.size(); i++){
			
			PropertyBasicInfo basicInfo = properties.get(i);
			if("InputHidden".equals(basicInfo.getEditorType())){
				properties.remove(i);
				i--;
			}
		}
	 
		return properties;
	}
	
	/**
	 * 根据FormDefinition主键获取最新的FormTemplate主键 
	 * @param fdid
	 * @return
	 */
	public  String getLatestFTIDByFDID(String fdid){
		if(log.isDebugEnabled()){
			log.debug("get form tid for fdid#" + fdid);
		}
		// A null id is rejected before any connection is taken, with MFFoundationException instead
		// of a null result.
		if(fdid == null){
			throw new MFFoundationException("fdid must not be null when get form tid");
		}
		
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try{
			StringBuffer sql = new StringBuffer();
			// The schema prefix is concatenated because table names cannot be bound as parameters,
			// while tenant and form id are bound, each twice: once for the outer query and once
			// for the MAX(M_VERSION) subquery. With schema APP the table reads APP.MF_TMPL_FORM.
			sql.append("SELECT M_FTID FROM " + this.getSchema() + "MF_TMPL_FORM WHERE ");
			sql.append(" M_TENANT_ID=? AND M_ID = ? ");
			sql.append(" AND M_VERSION = (SELECT MAX(M_VERSION) FROM " + this.getSchema() + "MF_TMPL_FORM WHERE M_TENANT_ID=? AND M_ID = ? )");
			stmt = conn.prepareStatement(sql.toString());
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			stmt.setString(1, MFormContext.getTenantId());
			stmt.setString(2, fdid);
			stmt.setString(3, MFormContext.getTenantId());
			stmt.setString(4, fdid);
			rset = stmt.executeQuery();
			String ftid = null;
			// Only rows at the highest version match; if several do, the last one read wins, and
			// no row leaves the result null, which getOptionsJson and getListById treat as a form
			// with no published template.
			while(rset.next()){
				ftid = rset.getString(1);
			}
			return ftid;
		}catch(SQLException e){
			
			if ( log.isDebugEnabled() ) {
				e.printStackTrace();
			}
			
			// SQL errors are logged at fatal level with their cause and rethrown as
			// MFFoundationException built from the message alone.
			log.fatal("Unable to get form tid for fdid#" + fdid, e);
			throw new MFFoundationException("Unable to get form tid for fdid#" + fdid);
		}finally{
			try{
				if(rset != null){
					rset.close();
				}
				if(stmt != null){
					stmt.close();
				}
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 根据系统配置参数设置返回带schema的表名称
	 * return schema+"."; if schema is empty, return "";
	 * */
	protected String getSchema(){
		// A blank or whitespace-only schema gives an empty prefix, so table names go out
		// unqualified.
		MFormProperties formProperties = MFormContext.getFormProperties();
		String schema = formProperties.getSchema();
		
		if(schema != null && schema.trim().length() >0){
			return schema+".";
		}else{
			return "";
		}
	}
	
	/**
	 * Escapes a value for use inside a quoted JSON or script string literal.
	 */
	private static String escapeScriptString(String value){
		if(value == null){
			return null;
		}
		StringBuilder out = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			if(c == '\\' || c == '"'){
				out.append('\\').append(c);
			}else if(c == '\'' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029'){
				out.append(String.format("\\u%04x", (int) c));
			}else{
				out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * Used by getLatestFTIDByFDID for its debug trace and its fatal error entry; sqlLog receives
	 * only the SQL text, at debug level.
	 */
	private static final Log log = LogFactory.getLog("MatrixLogic");
	private static final Log sqlLog = LogFactory.getLog("MatrixSQL");
}
