/*
 * Answers a request about one changed component (comId) on a form page, in two separate passes.
 * The first pass finds data-in mappings with a condition that reads that component and builds an
 * HQL query from current field values. It turns the first matching record into panel and grid
 * values, and it also re-evaluates formulas that reference the component. The second pass,
 * getSecurityById, works out a security type and required flag for each editable component from
 * condition sets that mention comId. All inputs come from MFormContext request parameters and from
 * the FormModel and variable values in the faces request map, and results leave as single-quoted
 * JSON-like text through ToolMgr. getFormular, getDataInMapping and getauth return model objects
 * filled with constant values.
 */
package com.gallarel.form.engine.datamapping.service;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.tool.ToolMgr;
import com.gallarel.form.admin.custom.datainmapping.model.DataInMapping;
import com.gallarel.form.admin.custom.formula.model.FormulaItems;
import com.gallarel.form.admin.custom.formula.model.FormulaModel;
import com.gallarel.form.admin.custom.formula.model.IfModel;
import com.gallarel.form.admin.custom.helper.ExpressionHelper;
import com.gallarel.form.admin.custom.trigger.model.DataMapping;
import com.gallarel.form.admin.security.model.FormSecurityOperateSet;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.FormContainer;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.model.form.security.AuthorizationInfo;
import com.gallarel.form.model.form.security.FormSecurityInfo;
import com.gallarel.form.render.util.FormSecurityHelper;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Type;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;

import net.sf.json.JSONArray;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlSandbox;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Keeps no instance fields; the only shared state is the static JEXL engine, and each entry method
 * reads its inputs from the current MFacesContext and MFormContext.
 */
public class DataMappingConvertService {

	// Field values are put into the formulas as literals; the engine, sandboxed with no permitted
	// classes as in FormFormulaHelper, evaluates only operators and literals.
	private static final JexlEngine JEXL = new JexlBuilder().sandbox(new JexlSandbox(false)).create();

	//新建数据映射时获取公式的格式
	public FormulaItems getFormular(){
		// Returns a FormulaItems built from constants: a target id, setType "1" (the if-branch
		// mode of getDataMappingAndFormula), one if branch comparing two entity fields, and an
		// else result summing a list column, showing the "#{Var.prop}" and "([Var.prop])"
		// reference forms the trigger search looks for.
		FormulaItems item = new FormulaItems();
		item.setId("MyAppTestEntityVar.mfield0");
		
		FormulaModel fmodel = new FormulaModel();
		// With comId "field0", the List-variable search string is
		// "([MyAppTest0AllListVar.field0])", which this else result contains, so the formula would
		// be selected when that column changes.
		fmodel.setElseResult("sum([MyAppTest0AllListVar.field0])");
		fmodel.setSetType("1");
		
		List ifList = new ArrayList();
		IfModel ifmodel = new IfModel();
		ifmodel.setIfCondition("#{MyAppTestEntityVar.mfield2}==#{MyAppTestEntityVar.mfield1}");
		ifmodel.setIfResult("#{MyAppTestEntityVar.mfield2}");
		ifList.add(ifmodel);
		fmodel.setIfList(ifList);
		item.setFormulaModel(fmodel);
		return item;
	}
	
	//保存数据映射时保存的数据映射对象
	public DataInMapping getDataInMapping(){
		// Returns a DataInMapping built from constants for form "TestForm123": each condition
		// pairs a source field (fromId) with a target field (toId), and each property mapping
		// names which target value fills which source field; every id is "Variable.property",
		// split on the dot by the handlers.
		DataInMapping datainmapping = new DataInMapping();
		datainmapping.setName("ii");
		datainmapping.setFormId("TestForm123");
		datainmapping.setMappingType("1");
		
		List<DataMapping> propetyList = new ArrayList<DataMapping>();
		List<DataMapping> conditionList = new ArrayList<DataMapping>();
		DataMapping conmap = new DataMapping();
		conmap.setFromId("MyAppTestEntityVar.mfield0");
		conmap.setToId("TestForm1230AllListVar.field0");
		conditionList.add(conmap);
		DataMapping conmap2 = new DataMapping();
		conmap2.setFromId("MyAppTest0AllListVar.field0");
		conmap2.setToId("TestForm1230AllListVar.field0");
		conditionList.add(conmap2);
		
		DataMapping map = new DataMapping();
		map.setFromId("MyAppTest0AllListVar.field0");
		map.setToId("TestForm123EntityVar.mfield0");
		
		datainmapping.setPropetyList(propetyList);
		
		propetyList.add(map);
		datainmapping.setPropetyList(propetyList);
		datainmapping.setConditionList(conditionList);
		return datainmapping;
		
	}
	
	/**
	 * Handles the isMainTrigger "1" case: selects mappings with a condition sourced from comId,
	 * then for each one queries the target form's entity and appends one result string per matched
	 * record to resultList. If a condition source is a List variable of the main form, a query
	 * runs for each row of that list, so one change can yield several results; otherwise a single
	 * query uses only the main DataObject's values. The caller passes releInMappingList empty.
	 */
	private void handleMainPro(String comId,List<DataInMapping> dataInMappingList,List<DataInMapping> releInMappingList,List resultList){
		//取出所有数据映射中包含此单元格的关联的映射
				MFacesContext context = MFacesContext.getCurrentInstance();
				FormModel mainModel = (FormModel)context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
				List<FormVariable> mainFormVars = mainModel.getFormVariables();
				// A mapping is taken once, at its first condition whose source property equals
				// comId; the variable part of the id is not compared, so the same property name
				// under different variables matches.
				for(int i=0;i<dataInMappingList.size();i++){
					DataInMapping mapping = dataInMappingList.get(i);
					List<DataMapping> conditionList = mapping.getConditionList();
					for(int j=0;j<conditionList.size();j++){
						DataMapping condition = conditionList.get(j);
						String fromId = condition.getFromId();
						String[] fromIdArr = fromId.split("\\.");
						String fromVarName = fromIdArr[0];
						String fromPropName = fromIdArr[1];
						if(fromPropName.equals(comId)){
							releInMappingList.add(mapping);
							break;
						}
					}
				}
				for(int i=0;i<releInMappingList.size();i++){
					DataInMapping mapping = releInMappingList.get(i);
					List<DataMapping> conditionList = mapping.getConditionList();
					List<DataMapping> propertyList = mapping.getPropetyList();
					String formId = mapping.getFormId();
					DataService dataService = (DataService)MFormContext.getService("DataService");
					//如果源编辑列表或者对象编辑列表，发现有数据映射关系，就查询此数据映射的数据，然后显示在对象编辑面板上或者列表中
					String ftid = getFtidByFdid(formId);
					FormModel model = null;
					try {
						model = FormContainer.getInstance().getFormModel(ftid);
					} catch (Exception e) {
						e.printStackTrace();
					}
					List<FormVariable> formVars = model.getFormVariables();
					if(conditionList!=null&&conditionList.size()>0){
						String mainFormVarId="";
						String conFormVarId="";
						String entityName = "";
						String subconEntity="";
						String mainconEntity = "";
						boolean isOnlyCondMain = true;
						boolean isOnlyCondMainCur = true;
						String mainEntity = "";
						// Classifies each condition: the target side decides the entity to query
						// (a List target sets subconEntity and clears isOnlyCondMain), the source
						// side records which main-form variable supplies values; if several
						// conditions hit the same kind of variable, the last one wins.
						for(int j=0;j<conditionList.size();j++){
							DataMapping conditionmap = conditionList.get(j);
							String fromIdcon = conditionmap.getFromId();
							String toIdcon = conditionmap.getToId();
							String[] fromcon = fromIdcon.split("\\.");
							String fromVarId = fromcon[0];
							String[] tocon = toIdcon.split("\\.");
							String toVarId = tocon[0];
							for(FormVariable variable : formVars){
								if(toVarId.equals(variable.getId())&&"List".equals(variable.getType())){
									subconEntity = variable.getEntity();
									isOnlyCondMain = false;
								}
								if(toVarId.equals(variable.getId())&&"DataObject".equals(variable.getType())){
									mainconEntity = variable.getEntity();
								}
							}
							
							for(FormVariable variable : mainFormVars){
								if(fromVarId.equals(variable.getId()) && "List".equals(variable.getType())){
									conFormVarId = fromVarId;
									isOnlyCondMainCur = false;
								}
								if(fromVarId.equals(variable.getId()) && "DataObject".equals(variable.getType())){
									mainFormVarId = fromVarId;
									mainEntity = variable.getEntity();
								}
							}
						}
						// A DataObject-only target queries its own entity; a List target queries
						// the entity with "MQ" inserted after the last dot, so "a.b.Item" becomes
						// "a.b.MQItem", and with no dot lastIndexOf gives -1 and "Item" becomes
						// "MQItem".
						if(isOnlyCondMain){
							entityName = mainconEntity;
						}else{
							int index = subconEntity.lastIndexOf(".");
							String pre = subconEntity.substring(0, index+1);
							String post = subconEntity.substring(index+1,subconEntity.length());
							entityName = pre+"MQ"+post;
						}
						Object conData = null;
						DataObject queryData = null;
						// mainType is the type of the main DataObject variable's entity; it later
						// decides which mapped values go to formdata and which to griddata.
						Type mainType = DataObjectHelper.getDataObjectOfEntity(mainEntity).getType();
						//首先根据条件查询出数据
						//如果主对象编辑面板有源编辑列表的列中有数据映射
						if(!isOnlyCondMainCur){
							// Row k of this list supplies values for List-sourced conditions,
							// while conditions on the main variable read the single DataObject.
							conData = context.getExternalContext().getRequestMap().get(conFormVarId);
							if(conData instanceof List){
								List dataList = (List)conData;
								for(int k=0;k<dataList.size();k++){
									StringBuffer hql = new StringBuffer();
									hql.append("from "+entityName);
									hql.append(" where ");
									StringBuffer hqlCondition = new StringBuffer();
									for(DataMapping conditionmap : conditionList){
										String fromIdcon = conditionmap.getFromId();
										String toIdcon = conditionmap.getToId();
										String[] fromcon = fromIdcon.split("\\.");
										String[] tocon = toIdcon.split("\\.");
										String fromVarId = fromcon[0];
										String fromProp = fromcon[1];
										String toProp = tocon[1];
										Object formVarObj = null;
										if(fromVarId.equals(mainFormVarId)){
											formVarObj = context.getExternalContext().getRequestMap().get(fromVarId);
										}else{
											formVarObj = dataList.get(k);
										}
										if(formVarObj!=null && formVarObj instanceof DataObject){
											DataObject infoObj = (DataObject)formVarObj;
											Object fromconvalue = infoObj.get(fromProp);
											// " and " is placed only between clauses, so two
											// conditions give "from E where  a='1' and  b='2'".
											if((new String(hqlCondition))!=null &&(new String(hqlCondition)).trim().length()>0){
												hqlCondition.append(" and ");
											}
											// Single quotes are doubled, so O'Neil is written as
											// 'O''Neil'; a null field value is written as the text
											// 'null'.
											hqlCondition.append(" "+toProp+"='"+String.valueOf(fromconvalue).replace("'", "''")+"'");
										}
									}
									hql.append(hqlCondition);
									// Only the first returned record is used; an empty or null
									// result adds nothing for this row.
									List queryResult = dataService.queryList(hql.toString(), null);
									if(queryResult!=null&&queryResult.size()>0){
										queryData = (DataObject)queryResult.get(0);
										if(propertyList!=null&&propertyList.size()>0){
											String gridId = "";
											// gridId is the id of the DataGrid holding a
											// List-sourced property's cell, reached as the cell's
											// grandparent; with several such properties the last
											// one found is kept, and with none it stays empty.
											for(int h=0;h<propertyList.size();h++){
												DataMapping mappro = propertyList.get(h);
												String frompro =  mappro.getFromId();
												String [] fromproArr = frompro.split("\\.");
												String proPropId = fromproArr[1];
												String proVarId = fromproArr[0];
												for(FormVariable variable : mainFormVars){
													if(("List").equals(variable.getType())&&proVarId.equals(variable.getId())){
														MUIComponent component = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), proPropId);
														DataCell cell = (DataCell)component;
														DataGrid grid = (DataGrid)cell.getParent().getParent();
														gridId = grid.getId();
													}
												}
											}
											StringBuffer formData = new StringBuffer();
											formData.append("[");
											StringBuffer gridData = new StringBuffer();
											gridData.append("[");
											for(int h=0;h<propertyList.size();h++){
												DataMapping dataMapping =  propertyList.get(h);
												String fromId = dataMapping.getFromId();
												String toId = dataMapping.getToId();
												String [] fromIdArr = fromId.split("\\.");
												String [] toIdArr = toId.split("\\.");
												String fromProName = fromIdArr[1];
												String toProName = toIdArr[1];
												// A property that exists on the main entity type
												// goes to formdata, any other to griddata; values
												// are JavaScript-escaped, and a missing one appears
												// as the text null.
												if(mainType.getProperty(fromProName)!=null){
													if(formData.length()>1){
														formData.append(",");
													}
													formData.append("{'property':'"+fromProName+"',");
													formData.append("'value':'"+StringEscapeUtils.escapeJavaScript(String.valueOf(queryData.get(toProName)))+"'}");
												}else{
													if(gridData.length()>1){
														gridData.append(",");
													}
													gridData.append("{'property':'"+fromProName+"',");
													gridData.append("'value':'"+StringEscapeUtils.escapeJavaScript(String.valueOf(queryData.get(toProName)))+"'}");
												}
											}
											formData.append("]");
											gridData.append("]");
											// Result shape, e.g.
											// {'gridId':'g1','griddata':[{'property':'p','value':'v'}],'formdata':[]},
											// as single-quoted JSON-like text.
											String result = "{'gridId':'"+gridId+"','griddata':"+gridData.toString()+",'formdata':"+formData.toString()+"}";
											resultList.add(result);
										}
									}
								}
								
						}
						//如果主对象编辑面板有对象编辑面板的映射
						}else{
						// Without a List source only conditions on the main DataObject add
						// clauses; conditions on other variables are skipped.
						StringBuffer hql = new StringBuffer();
						hql.append("from "+entityName);
						hql.append(" where ");
						StringBuffer hqlCondition = new StringBuffer();
						for(DataMapping conditionmap : conditionList){
							String fromIdcon = conditionmap.getFromId();
							String toIdcon = conditionmap.getToId();
							String[] fromcon = fromIdcon.split("\\.");
							String[] tocon = toIdcon.split("\\.");
							String fromVarId = fromcon[0];
							String fromProp = fromcon[1];
							String toProp = tocon[1];
							Object formVarObj = null;
							if(fromVarId.equals(mainFormVarId)){
								formVarObj = context.getExternalContext().getRequestMap().get(fromVarId);
								if(formVarObj!=null && formVarObj instanceof DataObject){
									DataObject infoObj = (DataObject)formVarObj;
									Object fromconvalue = infoObj.get(fromProp);
									if((new String(hqlCondition))!=null &&(new String(hqlCondition)).trim().length()>0){
										hqlCondition.append(" and ");
									}
									hqlCondition.append(" "+toProp+"='"+String.valueOf(fromconvalue).replace("'", "''")+"'");
								}
							}
							
							
						}
						hql.append(hqlCondition);
						List queryResult = dataService.queryList(hql.toString(), null);
						// Same result building as the per-row branch, done once for the single
						// query.
						if(queryResult!=null&&queryResult.size()>0){
							queryData = (DataObject)queryResult.get(0);
							if(propertyList!=null&&propertyList.size()>0){
								String gridId = "";
								for(int h=0;h<propertyList.size();h++){
									DataMapping mappro = propertyList.get(h);
									String frompro =  mappro.getFromId();
									String [] fromproArr = frompro.split("\\.");
									String proPropId = fromproArr[1];
									String proVarId = fromproArr[0];
									for(FormVariable variable : mainFormVars){
										if(("List").equals(variable.getType())&&proVarId.equals(variable.getId())){
											MUIComponent component = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), proPropId);
											DataCell cell = (DataCell)component;
											DataGrid grid = (DataGrid)cell.getParent().getParent();
											gridId = grid.getId();
										}
									}
								}
								StringBuffer formData = new StringBuffer();
								formData.append("[");
								StringBuffer gridData = new StringBuffer();
								gridData.append("[");
								for(int h=0;h<propertyList.size();h++){
									DataMapping dataMapping =  propertyList.get(h);
									String fromId = dataMapping.getFromId();
									String toId = dataMapping.getToId();
									String [] fromIdArr = fromId.split("\\.");
									String [] toIdArr = toId.split("\\.");
									String fromProName = fromIdArr[1];
									String toProName = toIdArr[1];
									if(mainType.getProperty(fromProName)!=null){
										if(formData.length()>1){
											formData.append(",");
										}
										formData.append("{'property':'"+fromProName+"',");
										formData.append("'value':'"+StringEscapeUtils.escapeJavaScript(String.valueOf(queryData.get(toProName)))+"'}");
									}else{
										if(gridData.length()>1){
											gridData.append(",");
										}
										gridData.append("{'property':'"+fromProName+"',");
										gridData.append("'value':'"+StringEscapeUtils.escapeJavaScript(String.valueOf(queryData.get(toProName)))+"'}");
									}
								}
								formData.append("]");
								gridData.append("]");
								String result = "{'gridId':'"+gridId+"','griddata':"+gridData.toString()+",'formdata':"+formData.toString()+"}";
								resultList.add(result);
							}
						}
						}
						
					}
				}
	}
	//根据数据映射中的数据映射关系填充面板数据
	public void getDataMappingAndFormula() throws Exception{
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		DataService dataService = (DataService)MFormContext.getService("DataService");
		// isMainTrigger selects handleMainPro, comId is the changed component's id, formId
		// optionally names a sub form, and editRecordNum is the row being edited.
		String isMainTrigger = MFormContext.getParameter("isMainTrigger");
		
		String comId =MFormContext.getParameter("comId");
		List<DataInMapping> dataInMappingList = new ArrayList<DataInMapping>();
		MFacesContext context = MFacesContext.getCurrentInstance();
		FormModel mainModel = (FormModel)context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		List<FormVariable> mainFormVars = mainModel.getFormVariables();
		// Formulas and in-mappings of the main model come first; a sub form named by formId adds
		// its own to the same lists, so both sets are searched for references to comId.
		List<FormulaItems> formulaList = mainModel.getFormulas();
		dataInMappingList = mainModel.getInMappings();
		
		List<FormulaItems> subFormulas = new ArrayList<FormulaItems>();
		String formId = MFormContext.getParameter("formId");
		if(formId!=null&&formId.trim().length()>0){
			// If no model is found for formId, only the main form's formulas and mappings are
			// used.
			FormModel subModel = MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
			if(subModel!=null){
				subFormulas = subModel.getFormulas();
				List subInMappings = subModel.getInMappings();
				dataInMappingList.addAll(subInMappings);
			}
		}
		formulaList.addAll(subFormulas);
		
		List<DataInMapping> releInMappingList =  new ArrayList<DataInMapping>();
		FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
		List resultList = new ArrayList();
		// Any value other than "1", including an absent parameter, takes the inline branch; "1"
		// delegates to handleMainPro.
		if(!("1".equals(isMainTrigger))){
		//取出所有数据映射中包含此单元格的关联的映射
		for(int i=0;i<dataInMappingList.size();i++){
			DataInMapping mapping = dataInMappingList.get(i);
			List<DataMapping> conditionList = mapping.getConditionList();
			for(int j=0;j<conditionList.size();j++){
				DataMapping condition = conditionList.get(j);
				String fromId = condition.getFromId();
				String[] fromIdArr = fromId.split("\\.");
				String fromVarName = fromIdArr[0];
				String fromPropName = fromIdArr[1];
				if(fromPropName.equals(comId)){
					releInMappingList.add(mapping);
					break;
				}
			}
		}
		String editRecordNumStr = MFormContext.getParameter("editRecordNum");
		if(editRecordNumStr!=null){
			editRecordNumStr.trim().length();
		}
		int editRecordNum = 0;
		// Blank or absent leaves 0; a non-numeric value makes Integer.parseInt throw, ending the
		// request with that exception.
		if(editRecordNumStr != null && editRecordNumStr.trim().length() > 0){
			editRecordNum = Integer.parseInt(editRecordNumStr);
		}
		// Unlike handleMainPro, this branch runs one query per mapping, using only the edited row
		// rather than every row.
		for(int i=0;i<releInMappingList.size();i++){
			DataInMapping mapping = releInMappingList.get(i);
			List<DataMapping> conditionList = mapping.getConditionList();
			List<DataMapping> propertyList = mapping.getPropetyList();
			String formId2 = mapping.getFormId();
			//如果源编辑列表或者对象编辑列表，发现有数据映射关系，就查询此数据映射的数据，然后显示在对象编辑面板上或者列表中
			String ftid = getFtidByFdid(formId2);
			FormModel model = FormContainer.getInstance().getFormModel(ftid);
			List<FormVariable> formVars = model.getFormVariables();
			if(conditionList!=null&&conditionList.size()>0){
				String mainFormVarId="";
				String conFormVarId="";
				String entityName = "";
				String subconEntity="";
				String mainconEntity = "";
				boolean isOnlyCondMain = true;
				String mainEntity = "";
				for(int j=0;j<conditionList.size();j++){
					DataMapping conditionmap = conditionList.get(j);
					String fromIdcon = conditionmap.getFromId();
					String toIdcon = conditionmap.getToId();
					String[] fromcon = fromIdcon.split("\\.");
					String fromVarId = fromcon[0];
					String[] tocon = toIdcon.split("\\.");
					String toVarId = tocon[0];
					for(FormVariable variable : formVars){
						if(toVarId.equals(variable.getId())&&"List".equals(variable.getType())){
							subconEntity = variable.getEntity();
							isOnlyCondMain = false;
						}
						if(toVarId.equals(variable.getId())&&"DataObject".equals(variable.getType())){
							mainconEntity = variable.getEntity();
						}
					}
					
					for(FormVariable variable : mainFormVars){
						if(fromVarId.equals(variable.getId()) && "List".equals(variable.getType())){
							conFormVarId = fromVarId;
						}
						if(fromVarId.equals(variable.getId()) && "DataObject".equals(variable.getType())){
							mainFormVarId = fromVarId;
							mainEntity = variable.getEntity();
						}
					}
				}
				if(isOnlyCondMain){
					entityName = mainconEntity;
				}else{
					int index = subconEntity.lastIndexOf(".");
					String pre = subconEntity.substring(0, index+1);
					String post = subconEntity.substring(index+1,subconEntity.length());
					entityName = pre+"MQ"+post;
				}
				Object conData = null;
				//首先根据条件查询出数据
				//如果主对象编辑面板有源编辑列表的列中有数据映射
				Type mainType = DataObjectHelper.getDataObjectOfEntity(mainEntity).getType();
				// Nothing is queried for a mapping unless the request map holds a List under
				// conFormVarId, which stays "" when no condition reads a List variable.
				conData = context.getExternalContext().getRequestMap().get(conFormVarId);
				if(conData instanceof List){
					List dataList = (List)conData;
					StringBuffer hql = new StringBuffer();
					hql.append("from "+entityName);
					hql.append(" where ");
					StringBuffer hqlCondition = new StringBuffer();
					for(DataMapping conditionmap : conditionList){
						String fromIdcon = conditionmap.getFromId();
						String toIdcon = conditionmap.getToId();
						String[] fromcon = fromIdcon.split("\\.");
						String[] tocon = toIdcon.split("\\.");
						String fromVarId = fromcon[0];
						String fromProp = fromcon[1];
						String toProp = tocon[1];
						Object formVarObj = null;
						if(fromVarId.equals(mainFormVarId)){
							formVarObj = context.getExternalContext().getRequestMap().get(fromVarId);
						}else{
							// Without editRecordNum a List-sourced condition adds no clause
							// instead of defaulting to row 0.
							if(editRecordNumStr == null || editRecordNumStr.trim().length() == 0){
								continue;
							}
							// editRecordNum must be a valid index into the list, or get throws.
							formVarObj = dataList.get(editRecordNum);
						}
						if(formVarObj!=null && formVarObj instanceof DataObject){
							DataObject infoObj = (DataObject)formVarObj;
							Object fromconvalue = infoObj.get(fromProp);
							if((new String(hqlCondition))!=null &&(new String(hqlCondition)).trim().length()>0){
								hqlCondition.append(" and ");
							}
							hqlCondition.append(" "+toProp+"='"+String.valueOf(fromconvalue).replace("'", "''")+"'");
						}
						
						
					}
					hql.append(hqlCondition);
					List queryResult = dataService.queryList(hql.toString(), null);
					DataObject queryData= null;
					if(queryResult!=null&&queryResult.size()>0){
						queryData = (DataObject)queryResult.get(0);
						if(propertyList!=null&&propertyList.size()>0){
							String gridId = "";
							for(int h=0;h<propertyList.size();h++){
								DataMapping mappro = propertyList.get(h);
								String frompro =  mappro.getFromId();
								String [] fromproArr = frompro.split("\\.");
								String proVarId = fromproArr[0];
								String proPropId = fromproArr[1];
								for(FormVariable variable : mainFormVars){
									if(("List").equals(variable.getType())&&proVarId.equals(variable.getId())){
										MUIComponent component = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), proPropId);
										DataCell cell = (DataCell)component;
										DataGrid grid = (DataGrid)cell.getParent().getParent();
										gridId = grid.getId();
									}
								}
							}
							StringBuffer formData = new StringBuffer();
							formData.append("[");
							StringBuffer gridData = new StringBuffer();
							gridData.append("[");
							for(int h=0;h<propertyList.size();h++){
								DataMapping dataMapping =  propertyList.get(h);
								String fromId = dataMapping.getFromId();
								String toId = dataMapping.getToId();
								String [] fromIdArr = fromId.split("\\.");
								String [] toIdArr = toId.split("\\.");
								String fromProName = fromIdArr[1];
								String toProName = toIdArr[1];
								if(mainType.getProperty(fromProName)!=null){
									if(formData.length()>1){
										formData.append(",");
									}
									formData.append("{'property':'"+fromProName+"',");
									formData.append("'value':'"+StringEscapeUtils.escapeJavaScript(String.valueOf(queryData.get(toProName)))+"'}");
								}else{
									if(gridData.length()>1){
										gridData.append(",");
									}
									gridData.append("{'property':'"+fromProName+"',");
									gridData.append("'value':'"+StringEscapeUtils.escapeJavaScript(String.valueOf(queryData.get(toProName)))+"'}");
								}
							}
							formData.append("]");
							gridData.append("]");
							String result = "{'gridId':'"+gridId+"','griddata':"+gridData.toString()+",'formdata':"+formData.toString()+"}";
							resultList.add(result);
						}
					}
				}
				
			}
		}
		}else{
			this.handleMainPro(comId, dataInMappingList, releInMappingList, resultList);
		}
		
		// Read again because the earlier variables exist only inside the non-main branch; here the
		// value picks the row of a List variable a formula writes to.
		String editRecordNumStr = MFormContext.getParameter("editRecordNum");
		if(editRecordNumStr!=null){
			editRecordNumStr.trim().length();
		}
		int editRecordNum = 0;
		if(editRecordNumStr != null && editRecordNumStr.trim().length() > 0){
			editRecordNum = Integer.parseInt(editRecordNumStr);
		}
		//根据公式返回结果
		List idList = new ArrayList();
		HashMap maps = new HashMap();
		// Collects ids of formulas that read comId: "#{Var.comId}" is searched for DataObject
		// variables and "([Var.comId])" for the others, in every if condition, if result and the
		// else result.
		for(int i=0;i<formulaList.size();i++){
			FormulaItems formula = formulaList.get(i);
			String id = formula.getId();
			FormulaModel fmodel = formula.getFormulaModel();
			String result = fmodel.getElseResult();
			
			boolean flag = false;
			List ifList = fmodel.getIfList();
			if(ifList!=null){
				for(int k=0;k<ifList.size();k++){
					IfModel ifmodel = (IfModel)ifList.get(k);
					String ifcondition = ifmodel.getIfCondition();
					String ifresult = ifmodel.getIfResult();
					for(FormVariable formInfo:mainFormVars){
						// The break leaves only the variable loop; later if branches are still
						// scanned, but nothing resets flag to false.
						if(formInfo.getType().equals("DataObject")&&formInfo!=null){
							String optValue =formInfo.getId()+"."+comId;
							String replaceStr ="#{"+optValue+"}";
							if(ifcondition.contains(replaceStr)||ifresult.contains(replaceStr)){
								flag = true;
								break;
							}
						}else{
							String optValue =formInfo.getId()+"."+comId;
							String replaceStr ="([" +optValue+"])";
							if(ifcondition.contains(replaceStr)||ifresult.contains(replaceStr)){
								flag = true;
								break;
							}
						}
						
					}
				}
			}
			for(FormVariable formInfo:mainFormVars){
				
				formStore.getEntityPropsByName(formInfo.getEntity());
				if(formInfo.getType().equals("DataObject")&&formInfo!=null){
					String optValue =formInfo.getId()+"."+comId;
					String replaceStr ="#{"+optValue+"}";
					if(result.contains(replaceStr)){
						flag = true;
						break;
					}
				}else{
					String optValue =formInfo.getId()+"."+comId;
					String replaceStr ="([" +optValue+"])";
					if(result.contains(replaceStr)){
						flag = true;
						break;
					}
				}
				
			}
			if(flag){
				idList.add(id);
			}
		}
		List expressionList = new ArrayList();
		// Removes later duplicates, keeping first occurrences in order: [a,b,a,c,b] becomes
		// [a,b,c]; j runs downward so a removal does not shift indices still to be checked.
		for(int m = 0;m< idList.size()-1;m++){
			for(int j= idList.size()-1;j>m;j--){
				if((idList.get(j)).equals(idList.get(m))){
					idList.remove(j);
				}
			}
		}
		
		// Each remaining id is compared with every formula, so main-form and sub-form formulas
		// sharing an id are both evaluated and both emitted.
		for(int k=0;k<idList.size();k++){
			Object id = idList.get(k);
			for(int i=0;i<formulaList.size();i++){
				FormulaItems formula = formulaList.get(i);
				String id2 = formula.getId();
				if(id.equals(id2)){
					String instanceclass= "";
					// The property part of "Variable.property" is both the component id looked up
					// in the view and the field whose type is reported.
					String[] idArr = id2.split("\\.");
					String varId = idArr[0];
					String fromProp = idArr[1];
					FormulaModel fmodel = formula.getFormulaModel();
					String result = fmodel.getElseResult();
					String setType = fmodel.getSetType();
					Object subObj = null;
					// For a List target, the row at editRecordNum is the object ExpressionHelper
					// resolves the formula against; for a DataObject target subObj stays null.
					for(FormVariable formInfo:mainFormVars){
						if(("List").equals(formInfo.getType())&& varId.equals(formInfo.getId())){
							List list = (List)context.getExternalContext().getRequestMap().get(varId);
							subObj = list.get(editRecordNum);
							break;
						}
					}
					MUIComponent component = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), fromProp);
					int componentType = 0;
					int precision = 2;//默认为2
					String gridId = "";
					// A DataCell target carries the id of its grid (the cell's grandparent) in the
					// result; other targets send an empty gridId.
					if(component instanceof DataCell){
						componentType = 1;
						DataCell dataCell = (DataCell)component;
						DataGrid grid = (DataGrid)dataCell.getParent().getParent();
						gridId = grid.getId();
					}
					if(componentType!=1&&component instanceof MUIInput){
						componentType = 2;
					}
					for(FormVariable formInfo:mainFormVars){
						if(formInfo.getType().equals("DataObject")&&varId.equals(formInfo.getId())){ 
							 //对象编辑面板
							 DataObject formObj = (DataObject)context.getExternalContext().getRequestMap().get(varId);
							 // instanceclass is the Java class name of the target property's type,
							 // read from the live DataObject; for a List target it comes from the
							 // first row and stays empty when the list is empty.
							 instanceclass = formObj.getType().getProperty(fromProp).getType().getInstanceClass().getName();
							 StringBuffer sql = new StringBuffer();
							 // Precision is looked up in the template entity-property table by
							 // entity name and property id, with quotes doubled; the query value
							 // is cast to Integer.
							 sql.append("select M_PRECISION from mf_tmpl_entity_property where ");
							 sql.append("m_entity_uuid=(select m_uuid from mf_tmpl_entity where m_entity='"+String.valueOf(formInfo.getEntity()).replace("'", "''")+"') and m_mid='"+fromProp.replace("'", "''")+"'");
							 precision = ((Integer)dataService.querySqlValue(sql.toString(), null, null)).intValue();
							 break;
						 }else if(formInfo.getType().equals("List")&& varId.equals(formInfo.getId())){
							// 源编辑列表
							 Object obj = context.getExternalContext().getRequestMap().get(varId);
							 if(obj instanceof List){
								 List datalist = (List)obj;
								 Iterator iter = datalist.iterator();
								 if(iter.hasNext()){
									   DataObject formObj = (DataObject)iter.next();
									   instanceclass = formObj.getType().getProperty(fromProp).getType().getInstanceClass().getName();
								 }
							 }
								 
						 }
					 }
					// setType "0" assigns the else result directly: ExpressionHelper produces the
					// formula text for subObj, then getCaculateResult computes it.
					if("0".equals(setType)){
						//直接赋值
						ExpressionHelper helper = new ExpressionHelper();
						String formulaValue = helper.getFormulaResult(result,"",(DataObject)subObj);
						//返回一个对象
						Object resultValue = getCaculateResult(formulaValue);
						String resultdata = "{'id':'"+fromProp+"','setType':'0','gridId':'"+gridId+"','result':'"+resultValue+"','instanceclass':'"+instanceclass+"'}";
						expressionList.add(resultdata);
					}else{
						//if支持
						StringBuffer s = new StringBuffer();
						List<IfModel> iflist = fmodel.getIfList();
						ExpressionHelper helper = new ExpressionHelper();
						String formulaValue = helper.getFormulaResult(result,"",(DataObject)subObj);
						List conditionList = new ArrayList();
						List resultsList = new ArrayList();
						if(iflist!=null&&iflist.size()>0){
							for(IfModel ifmodel : iflist){
								String ifcondition = ifmodel.getIfCondition();
								String ifresult = ifmodel.getIfResult();
								String ifconditionValue = helper.getConditionResult(ifcondition);
								String ifresultValue = helper.getFormulaResult(ifresult, "",(DataObject)subObj);
								conditionList.add(ifconditionValue);
								Object ifValue = getCaculateResult(ifresultValue);
								resultsList.add(ifValue);
							}
						}
						// Resolves to the overload taking a String third argument, because
						// formulaValue is a String.
						String result3 = getFlag(conditionList, resultsList, formulaValue);
						String resultdata = "{'id':'"+fromProp+"','setType':'1','gridId':'"+gridId+"','result':'"+result3+"','instanceclass':'"+instanceclass+"'}";
						expressionList.add(resultdata);
					}
					 
				 }
				
			}
		}
		// The reply holds 'datamapping' with the mapping results and 'expression' with the formula
		// results; either list may be empty.
		JSONArray jsonArray = JSONArray.fromObject(resultList);
		JSONArray jsonExpressions = JSONArray.fromObject(expressionList);
		ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
		toolMgr.outputData("{'datamapping':"+jsonArray+",'expression':"+jsonExpressions+"}");
	}
	/**
	 * Evaluates with the sandboxed engine and an empty context, so only literals and operators
	 * produce values: "2*3" gives 6. A null result becomes "". On a parse or evaluation failure,
	 * text containing +, -, * or / gives "", so an unfinished sum such as "1+" yields "". Any
	 * other text is returned unchanged, so plain values pass through.
	 */
	public Object getCaculateResult(String formula){
		try {
			Object result = JEXL.createExpression(formula).evaluate(new MapContext());
			if(result == null){
				return "";
			}
			return result;
		} catch (Exception e) {
			if(formula!=null&&(formula.indexOf("+")>=0||formula.indexOf("-")>=0||formula.indexOf("*")>=0||formula.indexOf("/")>=0)){
				return "";
			}else{
				return formula;
			}
		}
	}
	/**
	 * Returns the result at the index of the first condition evaluateCondition accepts, else
	 * resultStr; an empty condition list gives resultStr, and resultList must reach that index.
	 */
	public String getFlag(List conditionList,List resultList,String resultStr){
		Boolean flag = false;
		String result = "";
		for(int i=0;i<conditionList.size();i++){
			Object conditionVal = conditionList.get(i);
			flag = this.evaluateCondition(conditionVal);
			if(flag && flag!=null){
				result = resultList.get(i).toString();
				break;
			}
		}
		if(!(flag)){
			result = resultStr;
		}
		return result;
	}
	
	/**
	 * Maps a form id to the template id of its latest published version, meaning the newest
	 * m_published_date among rows with m_state 1; quotes in the id are doubled, and the query
	 * value is cast to String as returned.
	 */
	private String getFtidByFdid(String formId){
		DataService dataService = (DataService)MFormContext.getService("DataService");
		String formIdLiteral = String.valueOf(formId).replace("'", "''");
		String sql = "select m_ftid from mf_tmpl_form where m_id='"+formIdLiteral+"' and  m_published_date = (select max(m_published_date) from mf_tmpl_form where m_id='"+formIdLiteral+"' and m_state = 1)";
		String ftid = (String)dataService.querySqlValue(sql, null,null);
		return ftid;
	}
	//获取选项中编辑框和源编辑列表
	public List getEditItems(){
		// Collects every input component and every EditList from the view root of the FormModel in
		// the request map, in depth-first order, for the security pass.
		MFacesContext context = MFacesContext.getCurrentInstance();
		FormModel model = (FormModel)context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		List mis = new ArrayList();
		List list = new ArrayList();
		this.handleSubComponent(model.getViewRoot(), list);
		return list;
	}
	
	/**
	 * Depth-first walk: an MUIInput is added and its children are not visited; an EditList is
	 * added and its children are still searched, so inputs inside it follow it in the list; any
	 * other component is only descended into.
	 */
	private void handleSubComponent(MUIComponent component,List list){
		List children = component.getChildren();
		Iterator iter = children.iterator();
		while(iter.hasNext()){
			MUIComponent subCom = (MUIComponent)iter.next();
			if(subCom instanceof MUIInput){
				 list.add(subCom);
				 continue;
			}
			if(subCom instanceof EditList){
				list.add(subCom);
			}
			if(subCom.getChildCount()>0){
				this.handleSubComponent(subCom,list);
			}
		}
	}
	//返回一个安全对象
	public AuthorizationInfo getauth(){
		// Returns an AuthorizationInfo built from constants for component "mfield0": equal fields
		// give security type 0, differing fields give 2, and neither set is required.
		AuthorizationInfo auth = new AuthorizationInfo();
		auth.setComponentId("mfield0");
		List cond = new ArrayList();
		
		FormSecurityOperateSet conditionSet1 = new FormSecurityOperateSet();
		conditionSet1.setCondition("#{TestForm123EntityVar.mfield0}==#{TestForm123EntityVar.mfield1}");
		conditionSet1.setRequired(false);
		conditionSet1.setConditionSecurity(0);
		cond.add(conditionSet1);
		
		FormSecurityOperateSet conditionSet2 = new FormSecurityOperateSet();
		conditionSet2.setCondition("#{TestForm123EntityVar.mfield0}<>#{TestForm123EntityVar.mfield1}");
		conditionSet2.setRequired(false);
		conditionSet2.setConditionSecurity(2);
		cond.add(conditionSet2);
		
		auth.setConditionSet(cond);
		return auth;
	}
	
	//根据安全性中的值设置面板中的每个组件的安全权限
	public void getSecurityById() throws Exception{
		// For each editable component, finds its authorization under the first valid scope and
		// keeps the condition sets that reference comId through a DataObject variable. It emits
		// the security type and required flag of the first condition that evaluates true;
		// components without such a condition are left out of the reply.
		String comId =MFormContext.getParameter("comId");
		List<MUIComponent> comList = this.getEditItems();
		MFacesContext context = MFacesContext.getCurrentInstance();
		String formTid = MFormContext.getParameter("matrix_form_tid");
		FormSecurityInfo securityInfo = FormSecurityHelper.getFormSecurityInfo(formTid);
		FormModel mainModel = (FormModel)context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		List<FormVariable> mainFormVars = mainModel.getFormVariables();
		List resultList = new ArrayList();
		for(int i = 0;i<comList.size();i++){
			MUIComponent com1 = comList.get(i);
			String componentId = com1.getId();
			HashMap maps = new HashMap();
			
			List conList = new ArrayList();
			List secTypelist = new ArrayList();
			List isrequiredlist = new ArrayList();
			// With no security info for the form, the loop ends at the first component and an
			// empty array is sent.
			if(securityInfo==null){
				break;
			}
			Set validScopeIds = FormSecurityHelper.getValidScopeIds(context, securityInfo, formTid);
			if(validScopeIds!=null&&validScopeIds.size()>0){
				// Only the first scope id the set yields is used; the lookup key joins scope and
				// component, e.g. "s1_mfield0".
				String scopeId = (String)validScopeIds.iterator().next();
			    String fullId = scopeId +"_"+componentId;
			    AuthorizationInfo auInfo = securityInfo.getAuthorizationInfo(fullId);
			    boolean isAuthorized = true;
			    if(auInfo!=null){
			    	String componentauthId = auInfo.getComponentId();
			    	// The stored component id must equal the view component's id, or the
			    	// authorization is ignored.
			    	if(componentId.equals(componentauthId)){
			    		List conditionSets = auInfo.getConditionSet();
			    		if(conditionSets != null && conditionSets.size() > 0){
			    			Iterator iter2 = conditionSets.iterator();
							while(iter2.hasNext()){
								FormSecurityOperateSet conditionSet = (FormSecurityOperateSet)iter2.next();
								String condition = conditionSet.getCondition();
								boolean containsId = false;
								for(FormVariable formInfo:mainFormVars){
									if(formInfo.getType().equals("DataObject")&&formInfo!=null){
										// A condition counts only when it names comId as
										// "#{Var.comId}" for some DataObject variable; the first
										// such variable is enough.
										String condId = "#{"+formInfo.getId()+"."+comId+"}";
										if(condition.contains(condId)){
											int secType = conditionSet.getConditionSecurity();
											boolean isRequired = conditionSet.isRequired();
											ExpressionHelper helper = new ExpressionHelper();
											String conditionValue = helper.getConditionResult(condition);
											
											conList.add(conditionValue);
											secTypelist.add(secType);
											isrequiredlist.add(isRequired);
											containsId = true;
											break;
										}
									}
								}
							}
			    		}
			    		
			    	}
			    }
			    // Resolves to the three-List overload, which yields "secType,isRequired" for the
			    // first true condition, or null when there is none or conList is empty.
			    Object value = getFlag(conList, secTypelist, isrequiredlist);
			    if(value!=null){
			    	String valuestr = (String)value;
			    	// The pair is split back on the comma: "2,false" gives secType 2 and required
			    	// false.
			    	Object[] valuearr = valuestr.split(",");
			    	Object sectype = valuearr[0];
			    	Object required = valuearr[1];
			    	MUIComponent component = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(),componentId);
			    	boolean isDate = false;
			    	if(component instanceof DateTextBox){
			    		isDate = true;
			    	}
			    	String resultStr = "{'id':'"+componentId+"','isDate':'"+isDate+"','secType':'"+sectype+"','isRequired':'"+required+"'}";
			    	
			    	resultList.add(resultStr);
			    }
			}
			
		}
		
		JSONArray jsonArray = JSONArray.fromObject(resultList);
		ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
		toolMgr.outputData(jsonArray);
	}
	/**
	 * Decides whether a condition text holds. null counts as true; "true" and "false" in any case
	 * map directly; text equal to "true==true" or "false==false" after removing spaces is true.
	 * Otherwise the boolean words become 1 and 0, so "1 == true" becomes "1 == 1 ", before
	 * ExpressionHelper and the sandboxed engine run it. Only a Boolean true result counts, and any
	 * exception, including a non-String argument, gives false.
	 */
	private static boolean evaluateCondition(Object conditionstr){
		try{
			if(conditionstr==null){
				return true;
			}
			String condition = (String)conditionstr;
			if("true".equalsIgnoreCase(condition)){
				return true;
			}
			if("false".equalsIgnoreCase(condition)){
				return false;
			}
			String conditionCopy = condition.toLowerCase();
			if(conditionCopy.indexOf("true")>=0||conditionCopy.indexOf("false")>=0){
				conditionCopy = conditionCopy.replaceAll(" ", "");
				if(conditionCopy.equals("true==true")||conditionCopy.equals("false==false")){
					return true;
				}
			}
			// Only " true", "==true", " false" and "==false" are rewritten, so a boolean word at
			// the very start of a longer text is left as it is.
			condition = StringUtils.replace(condition, " true", " 1 ");
			condition = StringUtils.replace(condition, "==true", "==1 ");
			condition = StringUtils.replace(condition, " false", " 0 ");
			condition = StringUtils.replace(condition, "==false", "==0 ");
			ExpressionHelper helper = new ExpressionHelper();
			condition = helper.getConditionResult(condition);
			Object result = JEXL.createExpression(condition).evaluate(new MapContext());
			return Boolean.TRUE.equals(result);
		}catch(Exception ex){
			return false;
		}
	}
	
	/**
	 * Pairs the first condition evaluateCondition accepts with the security type and required flag
	 * at the same index, returned as "secType,isRequired", such as "0,false"; null when none
	 * matches or the list is empty.
	 */
	public Object getFlag(List conditionList,List secTypelist,List isrequiredlist){
		Boolean flag = false;
		Object secType = 0;
		Object isRequired = false;
		Object result = "";
		for(int i=0;i<conditionList.size();i++){
			Object condition = conditionList.get(i);
			flag = this.evaluateCondition(condition);
			if(flag && flag!=null){
				secType = secTypelist.get(i);
				isRequired = isrequiredlist.get(i);
				result = secType+","+isRequired;
				break;
			}
		}
		if(!flag){
			result = null;
		}
		return result;
	}
		
}
