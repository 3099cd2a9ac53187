/*
 * Copies values from the form being submitted into the stored records of another form when a
 * trigger fires. messageExcute inserts new main and sub rows, addRepeatData appends sub rows under
 * a main row found through the trigger's condition mappings, and updateMessageExcute finds an
 * existing row the same way and overwrites mapped fields. In each of them, a mapping's fromId is
 * evaluated with ExpressionConvertHelper, and the result is turned into a number with JEXL
 * (getCaculateResult) unless the target property is a String. The mapping's own condition
 * (getFlag) decides whether the value is written, and setObjValue/setValueByType write it, copying
 * attachments and companion "Id"/"Url" fields too. Formulas of the target form that depend on the
 * changed fields are then recomputed (getFormularList or an inline loop), and saved rows are
 * recorded through auditLog.
 */
package com.gallarel.form.engine.trigger;

import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.client.foundation.message.MessageHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.custom.formula.model.FormulaItems;
import com.gallarel.form.admin.custom.formula.model.FormulaModel;
import com.gallarel.form.admin.custom.formula.model.IfModel;
import com.gallarel.form.admin.custom.helper.ExpressionHelper;
import com.gallarel.form.admin.custom.trigger.model.DataMapping;
import com.gallarel.form.admin.custom.trigger.model.FormTrigger;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormException;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.office.FlowService;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.io.FileUtils;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlSandbox;
import org.apache.commons.lang.StringUtils;

/**
 * Holds no state of its own; the instance methods read the current request through
 * MFacesContext/MFormContext, and most of them expect the request map to hold the current
 * FormModel under ActionConstants.FORM_MODEL.
 */
public class DataTriggerHelper {
	
	/**
	 * A new engine is built on every call, and a JexlSandbox is created with false with no
	 * permissions registered on it; the expressions given to it here are evaluated against an
	 * empty MapContext, so they can only combine literals.
	 */
	private static JexlEngine createJexlEngine(){
		return new JexlBuilder().sandbox(new JexlSandbox(false)).create();
	}
	
	/**
	 * Decides one if-condition for the list form of getFlag: null counts as true, the literal
	 * words true/false are answered directly, and anything else is rewritten and evaluated; any
	 * exception or a non-Boolean result gives false.
	 */
	private static boolean evaluateCondition(Object conditionstr){
		try{
			if(conditionstr ==null){
				return true;
			}
			String condition = (String)conditionstr;
			if("true".equalsIgnoreCase(condition)){
				return true;
			}
			if("false".equalsIgnoreCase(condition)){
				return false;
			}
			
			// Boolean words are turned into 1/0 before ExpressionHelper sees the text, e.g. "a ==
			// true" becomes "a == 1 "; " true" is replaced first, so "==true" without a space is
			// caught by the second rule.
			condition = StringUtils.replace(condition, " true", " 1 ");
			condition = StringUtils.replace(condition, "==true", "==1 ");
			condition = StringUtils.replace(condition, " false", " 0 ");
			condition = StringUtils.replace(condition, "==false", "==0 ");
			ExpressionHelper helper=new ExpressionHelper();
			condition=helper.getConditionResult(condition);
			
			JexlExpression expression = createJexlEngine().createExpression(condition);
			Object result = expression.evaluate(new MapContext());
			// A numeric or string result, such as when the condition reduces to "1", is not
			// treated as true.
			return result instanceof Boolean && (Boolean) result;
		}
		catch(Exception e){
			return false;
		}
	}	
	
	/**
	 * Picks the result whose condition is the first to evaluate true, in list order, and returns
	 * resultStr when none does or conditionList is empty; resultList must have an entry at every
	 * index of conditionList. Example: conditions "1>2","3>2", results "a","b", else "c" give "b".
	 */
	public String getFlag(List conditionList,List resultList,String resultStr){
		Boolean flag=false;
		String result="";
		for(int i=0;i<conditionList.size();i++){
			Object conditionVal=conditionList.get(i);
			flag=evaluateCondition(conditionVal);
			if(flag&&flag!=null){
				result=resultList.get(i).toString();
				break;
			}
		}
		// flag is still false only when the loop ended without a match, because a match breaks out
		// with flag true.
		if(!flag)
			result=resultStr;
		return result;
	}
	
	/**
	 * 数据回写添加表单
	 * @throws Exception 
	 */
	public void messageExcute(FormTrigger trigger,String title) throws Exception{
		// Id of the form whose records receive the copied values; its latest model gives the
		// target variables and entities.
		String formId = trigger.getTargetFormId();
		List<DataMapping> mapping = trigger.getCopyList();
		
		// A trigger with no copy mappings writes nothing and does not touch the request.
		if(mapping==null||mapping.size()==0)
			return;
		
		DataService dataService = (DataService) MFormContext.getService("DataService");
		
		FormContentHelper contentHelper=new FormContentHelper();
		FormModel model = null;
		
		MFacesContext context = MFacesContext.getCurrentInstance();

		// The "formId" request parameter names the form being submitted; its model is loaded below
		// to see which of its variables the mappings read.
		Map paramMap = context.getExternalContext().getRequestParameterMap();

		try {
			// Looking up the model by form id returns its latest version, so mappings are matched
			// against the current definition of the target form.
			model = MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
			
			String targetFormName = model.getName();
			//判断是否复制子表       copySub是否复制子表    subEntitys目标子表集合    
			boolean copySub = false;
			// Target sub-table entities named by any mapping; being a Set, two mappings into the
			// same list variable yield one entry, and each entry later produces its own group of
			// rows.
			Set subEntitys = new HashSet();
			
			//主表entity定义            //主实体的变量名
			String mainEntity = "";
			String curmainEntity = "";
			
			String cursubVar = "";
			boolean isCurSub = false;
			
			List<FormVariable> formVars = model.getFormVariables();
			String targetMainEntity = "";
			// When the target form has several DataObject variables, the last one wins; it is used
			// only when a bare main row must be created because no mapping targets a main
			// variable.
			for(FormVariable variable : formVars){
				if("DataObject".equals(variable.getType())){
					targetMainEntity = variable.getEntity();
				}
			}
			
			//获取当前表单
			FormModel model0 = (FormModel)context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
			//遍历所有key,value  将曾加表单所有映射  和变量集合
			//遍历添加目标表单变量集合 subEntitys
			FormModel subModel = null;
			// subModel stays null when the parameter is missing or blank, and its variables are
			// required just below.
			String formDid2 = (String) paramMap.get("formId");
			if (formDid2 != null && formDid2.trim().length() > 0) {
				subModel = MFormContext.getExecutionService()
						.getLatestFormModelByFDID(formDid2);
			}
			List<FormVariable> variables = subModel.getFormVariables();
			// First pass over the mappings only classifies them; values are computed in the
			// branches further down. Every toId must have the form "variable.property", because
			// element 1 of the split is read.
			for(DataMapping dataMapping : mapping){
				String condition = dataMapping.getCondition();
				String fromId = dataMapping.getFromId();
				String toId = dataMapping.getToId();
				condition = dataMapping.getCondition();
				String[] toIdArray = toId.split("\\.");
				String toId0 = toIdArray[0];
				String toId1 = toIdArray[1];
																									
				// A mapping into a List variable of the target form means sub rows must be created
				// (copySub); one into a DataObject variable fixes the main entity. These flags
				// stay set once any mapping sets them.
				for(FormVariable variable : formVars){
					if(toId0.equals(variable.getId()) && "List".equals(variable.getType())){

						String subEntity = variable.getEntity();
						subEntitys.add(subEntity);
						copySub = true;
					}
					if(toId0.equals(variable.getId()) && "DataObject".equals(variable.getType())){
						mainEntity = variable.getEntity();
					}
				}
				// 增加对当前表单子表变量的判断。
				for(FormVariable variable : variables){
					// The entity type is loaded again for every mapping and variable, so cost
					// grows with mappings times variables.
					List properties = DataObjectHelper.getDataObjectOfEntity(variable.getEntity()).getType().getProperties();
					String variableId = variable.getId(); 
					if(variable.getType().equals("List") ) {
						Iterator iter = properties.iterator();
						while (iter.hasNext()) {
							Property basicInfo = (Property) iter.next();
							String propertyId = basicInfo.getName(); 
							String optValue = variableId + "." + propertyId;
							String optStr = "[" + optValue + "]";
							String optStr2 = "sum([" + optValue + "])";
							String optStr3 = "avg([" + optValue + "])";
							String optStr4 = "max([" + optValue + "])";
							String optStr5 = "min([" + optValue + "])";
							
							if(fromId.contains(optStr) && !fromId.contains(optStr2) && !fromId.contains(optStr3) && !fromId.contains(optStr4)&& !fromId.contains(optStr5)) {
								isCurSub = true;
								cursubVar = variableId;
								break;
							}
						}
					}else {
						Iterator iter = properties.iterator();
						while (iter.hasNext()) {
							Property basicInfo = (Property) iter.next();
							String propertyId = basicInfo.getName(); 
							String optValue = variableId + "." + propertyId;
							String optStr = "{" + optValue + "}";
							if(fromId.contains(optStr)) {
								curmainEntity = variable.getEntity();
								break;
							}
						}
					}	
				}
			}
			// mainType stays null when no mapping targets a DataObject variable; later branches
			// use that to decide whether a main row is built from mappings or created bare.
			Type mainType =null;
			if(!mainEntity.isEmpty()){
				mainType = DataObjectHelper.getDataObjectOfEntity(mainEntity).getType();
			}
			
			
			// Four cases follow: per source row or once per submit (isCurSub), combined with
			// whether sub rows of the target must be created (copySub).
			if(isCurSub){
				Object data2 = null;
					// Per-row copy into main rows only: every row of the submitted list becomes
					// one new main-entity row.
					if(!copySub){
						data2 = context.getExternalContext().getRequestMap().get(cursubVar);
						if (data2 instanceof List) {
							List dataList = (List) data2;
							Iterator iter = dataList.iterator();
							while(iter.hasNext()){
								DataObject subcurObj = (DataObject) iter.next();
									DataObject obj =DataObjectHelper.getDataObjectOfEntity(mainEntity);
									
										// Each new row gets its own mBizId before the mappings
										// run, since setObjValue files copied attachments under
										// this id.
										String uuid = UUID.randomUUID().toString();
										obj.set("mBizId", uuid);
										
										// All mappings are applied to each row, evaluated against
										// that source row (subcurObj); every mapped property must
										// exist on the main entity here, as its type is read
										// without a null check.
										for(DataMapping dataCopy : mapping){
											String conditionStr = dataCopy.getCondition();
											String from = dataCopy.getFromId();
											String to = dataCopy.getToId();
											String[] toArray = to.split("\\.");
											String to0 = toArray[0];
											String to1 = toArray[1];
											
											ExpressionConvertHelper helper2 =new ExpressionConvertHelper();
											String fromValue=helper2.getFormulaResult(from, "", null, subcurObj, "",null);
											String typeName = obj.getType().getProperty(to1).getType().getName();
											Object calculateValue = fromValue;
											if(!"String".equals(typeName)){
												calculateValue = getCaculateResult(fromValue);
											}
											//执行条件判断
											String conditionVal=helper2.getConditionResult(conditionStr);
											boolean flag = getFlag(conditionVal);
											if(!flag)
												continue;
										
											setObjValue(formId, from, to1, title, obj,calculateValue,subcurObj,uuid);
											FormModel targetModel = model;
											// Called without a changed-property list, so
											// getFormularList collects no dependent formulas for
											// this row.
											getFormularList(formId, targetModel, null, null, null,obj,null);
											
										}
										// One save and one audit entry per source row, after all
										// of its mappings.
										dataService.save(obj);
										auditLog("add", title, mainEntity, obj);
									
								}
						}
					}else{
			           // Per-row copy into a main row plus sub rows: for each target sub entity,
			           // one main row is filled from the mappings with no source row, then one sub
			           // row per source list row is linked to it.
			           Iterator iter1 = subEntitys.iterator();
			           while(iter1.hasNext()){
			        	   
			        	 //获取目标子表
			        	 String subEntity = (String)iter1.next();//子表实体,目标子表实体
						 
						 data2 = context.getExternalContext().getRequestMap().get(cursubVar);
						 if (data2 instanceof List) {
							List dataList = (List) data2;
							DataObject obj =DataObjectHelper.getDataObjectOfEntity(mainEntity);
							for(DataMapping dataCopy : mapping){
								// subcurObj is null here, so row references in fromId are
								// evaluated without a current source row for the main record.
								DataObject subcurObj = null;
								String conditionStr = dataCopy.getCondition();
								//标识        前者  是当前表单可以理解为当前选中这条记录
								String from = dataCopy.getFromId();
								//标识目标表单
								String to = dataCopy.getToId();
								String[] toArray = to.split("\\.");
								String to0 = toArray[0];
								String to1 = toArray[1];
								
								ExpressionConvertHelper helper2 =new ExpressionConvertHelper();
								String fromValue=helper2.getFormulaResult(from, "", null, subcurObj, "",null);
								// Mappings whose target property is not on the main entity, i.e.
								// sub-table columns, are skipped for the main row and handled in
								// the row loop below.
								if(obj.getType().getProperty(to1)==null)
									continue;
								String typeName = obj.getType().getProperty(to1).getType().getName();
								Object calculateValue = fromValue;
								if(!"String".equals(typeName)){
									calculateValue = getCaculateResult(fromValue);
								}
								//执行条件判断
								String conditionVal=helper2.getConditionResult(conditionStr);
								boolean flag = getFlag(conditionVal);
								
								if(!flag)
									continue;
								
								// With no mapping aimed at a main variable any property is
								// attempted; otherwise only properties present on the main type
								// are written, which setValueByType also checks.
								if(mainType==null){
									setValueByType(to1, calculateValue, obj);
								}else{
									//当表中存在对应的字段的时候再设值
									if(mainType.getProperty(to1)!=null){
										setValueByType(to1, calculateValue, obj);
									}
								}
								
								// Companion fields: when fromId is a plain "#{var.prop}" or
								// "[var.prop]", the source also has "propId"/"propUrl" and the
								// target form has "to1Id"/"to1Url", that value is copied as well.
								// Example: from "#{main.dept}" to "x.owner" copies main.deptId
								// into ownerId.
								String fromproperty = getProperty(from);
								
								if(fromproperty!=null&&fromproperty.trim().length()>0){
									//取fromproperty，判断property中是否含有fromid属性，如果有将其值赋值给toid对应的id属性
									String frompropertyId = fromproperty+"Id";
									String fromvar="";
									if(from.startsWith("#{")){
										fromvar="#{"+frompropertyId+"}";
									}
									else if(from.startsWith("[")){
										fromvar="["+frompropertyId+"]";
									}
									boolean isExist = isExistProperty(frompropertyId);
									boolean istoExist = istoExistProperty(formId,to1+"Id");
									if(isExist&&istoExist){
										//取fromvar值复制给toproperty中
										String fromValue2=helper2.getFormulaResult(fromvar, "", null, null, "",null);
										Object calculateValue2 = getCaculateResult(fromValue2);
										obj.set(to1+"Id", calculateValue2);
									}
									
									frompropertyId = fromproperty+"Url";
									if(from.startsWith("#{")){
										fromvar="#{"+frompropertyId+"}";
									}
									else if(from.startsWith("[")){
										fromvar="["+frompropertyId+"]";
									}
									isExist = isExistProperty(frompropertyId);
									istoExist = istoExistProperty(formId,to1+"Url");
									if(isExist&&istoExist){
										//取fromvar值复制给toproperty中
										String fromValue2=helper2.getFormulaResult(fromvar, "", null, null, "",null);
										Object calculateValue2 = getCaculateResult(fromValue2);
										obj.set(to1+"Url", calculateValue2);
									}
								}
							}
							// The main row gets its mBizId only after mapping, and the sub rows
							// below reuse it as their rBizId.
							String uuid = UUID.randomUUID().toString();
							
							if(obj!=null){
								obj.set("mBizId", uuid);
								dataService.save(obj);
								auditLog("add", title, mainEntity, obj);
							}
							
							List newSubList = new ArrayList();
							
							// Every target property written in any row is appended, duplicates
							// included; the list tells getFormularList which fields changed.
							List targetPropList = new ArrayList();
							List targetSubVarIds = new ArrayList();
							
							for(int k=0;k<dataList.size();k++){
								DataObject subcurObj = (DataObject) dataList.get(k);
								DataObject obj2 =DataObjectHelper.getDataObjectOfEntity(subEntity);
								
								String targetSubVar = "";
								for(DataMapping dataCopy : mapping){
									String conditionStr = dataCopy.getCondition();
									String from = dataCopy.getFromId();
									String to = dataCopy.getToId();
									String[] toArray = to.split("\\.");
									String to0 = toArray[0];
									String to1 = toArray[1];
									
									targetPropList.add(to1);
									
									ExpressionConvertHelper helper2 =new ExpressionConvertHelper();
									String fromValue=helper2.getFormulaResult(from, "", null, subcurObj, "",null);
									if(obj2.getType().getProperty(to1)==null)
										continue;
									String typeName = obj2.getType().getProperty(to1).getType().getName();
									Object calculateValue = fromValue;
									if(!"String".equals(typeName)){
										calculateValue = getCaculateResult(fromValue);
									}
									//执行条件判断
									String conditionVal=helper2.getConditionResult(conditionStr);
									boolean flag = getFlag(conditionVal);
									if(!flag)
										continue;
									
									setObjValue(formId, from, to1, title, obj2,calculateValue,subcurObj,uuid);
									targetSubVar = to0;
									
								}
								
								targetSubVarIds.add(targetSubVar);
								
								// Each sub row gets a fresh uuid, the parent link rBizId = main
								// mBizId, and cOrder equal to its source index starting at 0.
								String subUUID = UUID.randomUUID().toString();
								
								obj2.setString("uuid", subUUID);
								//写入外键值
								obj2.set("rBizId", uuid);
								
								obj2.set("cOrder", k);
								newSubList.add(obj2);
								
							}
								
							//运算公式
							for(int k=0;k<newSubList.size();k++){
								DataObject subcurObj = (DataObject) newSubList.get(k);
								FormModel targetModel = model;
								getFormularList(formId, targetModel, subEntity, subcurObj, targetPropList,obj, newSubList);
								
								dataService.save(subcurObj);
								auditLog("add", title, subEntity, subcurObj);
							}
						  }
						
				        }
					}
				}
		    else{
					// Form-level copy into a single new main row; values come from the submitted
					// form, not from a row.
					if(!copySub){
						DataObject obj =DataObjectHelper.getDataObjectOfEntity(mainEntity);
						String uuid = UUID.randomUUID().toString();
						obj.set("mBizId", uuid);
						
						for(DataMapping dataCopy : mapping){
							//(to)目标属性-值（from）
							String conditionStr = dataCopy.getCondition();
							String from = dataCopy.getFromId();
							String to = dataCopy.getToId();
							String[] toArray = to.split("\\.");
							String to0 = toArray[0];
							String to1 = toArray[1];
							
							ExpressionConvertHelper helper2 =new ExpressionConvertHelper();
							String fromValue=helper2.getFormulaResult(from, "", null, null, "",null);
							//前后简单判断  目标数据类型前台值得类型和测试什么类型是否一致
							String typeName = obj.getType().getProperty(to1).getType().getName();
							
							Object calculateValue = fromValue;
							if(!"String".equals(typeName)){
								calculateValue = getCaculateResult(fromValue);
							}
							//执行条件判断
							String conditionVal=helper2.getConditionResult(conditionStr);
							boolean flag = getFlag(conditionVal);
							
							if(!flag)
								continue;
							
							setObjValue(formId, from, to1, title, obj,calculateValue,null,uuid);
						}
						
					
						dataService.save(obj);
						auditLog("add", title, mainEntity, obj);
					}else{
						//添加数据
						int cOrder = 0;
						Iterator iter1 = subEntitys.iterator();
						//获取主表id号                      目标主表实体变量
						String rbizId=null;
						while(iter1.hasNext()){
							
							//获取目标子表
							String subEntity = (String)iter1.next();
							// A filled main row is created for every sub entity, so two target
							// lists give two main rows, each with its own mBizId.
							if(mainType!=null){
								DataObject obj =DataObjectHelper.getDataObjectOfEntity(mainEntity);
								String uuid = UUID.randomUUID().toString();
								obj.set("mBizId", uuid);
								rbizId = uuid;
								for(DataMapping dataCopy : mapping){
									//(to)目标属性-值（from）
									String conditionStr = dataCopy.getCondition();
									String from = dataCopy.getFromId();
									String to = dataCopy.getToId();
									String[] toArray = to.split("\\.");
									String to0 = toArray[0];
									String to1 = toArray[1];
									
									ExpressionConvertHelper helper2 =new ExpressionConvertHelper();
									
									String fromValue=helper2.getFormulaResult(from, "", null, null, "",null);
									//前后简单判断  目标数据类型前台值得类型和测试什么类型是否一致
									if(obj.getType().getProperty(to1)==null)
										continue;
									String typeName = obj.getType().getProperty(to1).getType().getName();
									
									Object calculateValue = fromValue;
									if(!"String".equals(typeName)){
										calculateValue = getCaculateResult(fromValue);
									}
									//执行条件判断
									String conditionVal=helper2.getConditionResult(conditionStr);
									boolean flag = getFlag(conditionVal);
									
									if(!flag)
										continue;
									
									
									setObjValue(formId, from, to1, title, obj,calculateValue,null,uuid);
								
								}
							
								if(obj!=null){
							
								dataService.save(obj);
								auditLog("add", title, mainEntity, obj);
							
							   }
							}
							// The sub row's setObjValue calls receive the main row's id, so
							// attachments copied for the sub row are filed under that id.
							String uuid = rbizId;
							// No mapping targets a main variable, so a bare row of the target
							// form's DataObject entity is saved, carrying only a new mBizId, to
							// act as parent.
							if(mainType==null){
								DataObject obj2 =DataObjectHelper.getDataObjectOfEntity(targetMainEntity);
								uuid = UUID.randomUUID().toString();
								obj2.set("mBizId", uuid);
								dataService.save(obj2);
								auditLog("add", title, targetMainEntity, obj2);
								
								rbizId = obj2.getString("mBizId");
							}
							
							
							DataObject obj3 =DataObjectHelper.getDataObjectOfEntity(subEntity);
							for(DataMapping dataCopy : mapping){
								//(to)目标属性-值（from）
								String conditionStr = dataCopy.getCondition();
								String from = dataCopy.getFromId();
								String to = dataCopy.getToId();
								String[] toArray = to.split("\\.");
								String to0 = toArray[0];
								String to1 = toArray[1];
								
								ExpressionConvertHelper helper2 =new ExpressionConvertHelper();
								
								String fromValue=helper2.getFormulaResult(from, "", null, null, "",null);
								//前后简单判断  目标数据类型前台值得类型和测试什么类型是否一致
								if(obj3.getType().getProperty(to1)==null)
									continue;
								String typeName = obj3.getType().getProperty(to1).getType().getName();
								
								Object calculateValue = fromValue;
								if(!"String".equals(typeName)){
									calculateValue = getCaculateResult(fromValue);
								}
								//执行条件判断
								String conditionVal=helper2.getConditionResult(conditionStr);
								boolean flag = getFlag(conditionVal);
								
								if(!flag)
									continue;
								
								
								setObjValue(formId, from, to1, title, obj3,calculateValue,null,uuid);
								
							}
							
							// The sub row gets its own uuid, points at the chosen parent through
							// rBizId, and takes the next cOrder (1, 2, ... per sub entity).
							String subUUID = UUID.randomUUID().toString();
								
							obj3.setString("uuid", subUUID);
							obj3.set("rBizId", rbizId);
							
							cOrder = cOrder + 1;
							obj3.set("cOrder",cOrder);
							
							dataService.save(obj3);
							auditLog("add", title, subEntity, obj3);
							
							
						}
					}
				}
				
				
				
		} catch (Exception e) {
			// Any failure is printed and reported to the current user as a warning; it is not
			// rethrown, and rows saved before the failure are not removed here.
			e.printStackTrace();
			
			MessageHelper msgHelper = new MessageHelper();
			msgHelper.sendWarnMsgToSelf(title+" 执行触发器数据回写添加失败 请与管理员联系!");

			
		 }
	}
	/**
	 * Writes one mapped value into obj and returns nothing. Three cases by fromId: an attachment
	 * field copies file records and files and returns early; the process-relative placeholder
	 * writes the title and flow URL; anything else goes through setValueByType. Afterwards
	 * companion "Id"/"Url" fields are copied. uuid is the mBizId under which copied attachments
	 * are filed.
	 */
	private void setObjValue(String formId, String from, String to1,
			String title, DataObject obj, Object calculateValue,
			DataObject subcurObj,String uuid) throws Exception {
		ExpressionConvertHelper helper2 =new ExpressionConvertHelper();
		
		DataService dataService = (DataService) MFormContext.getService("DataService");
		//检查from是不是文件字段，如果是，并取文件标识，并拷贝到特定目录下
		int fileFlag = isFileProperty(from);
		if(fileFlag==1||fileFlag==2){
			
			from = from.trim();
			int index = from.indexOf(".");
			// The component id is the text between the first dot and the closing character, e.g.
			// "[items.files]" gives "files" and "#{main.attach}" gives "attach".
			String componentId = from.substring(index+1,from.trim().length()-1);
			//判断附件上一层实体属性
			String mBizId = MFormContext.getParameter("mBizId");
			// Base-table attachments (1) are looked up by the request's mBizId, form-row
			// attachments (2) by the source row's uuid, so type 2 needs a non-null subcurObj.
			if(fileFlag==1)
			mBizId = MFormContext.getParameter("mBizId");
			else if(fileFlag==2)
				mBizId = subcurObj.getString("uuid");
			
			//查看源文件是否存在
			String fileHql = "from office.common.filemanage.FileManageBo where componentId='"+escapeHql(componentId)+"' and mBizId='"+escapeHql(mBizId)+"'";
			List fileList = dataService.queryList(fileHql,null);
			// Target attachments for this field are cleared only when the source has files, so an
			// empty source leaves existing target files in place.
			if(fileList!=null&&fileList.size()>0){
				//清除目标附件
				String delHql = "delete from office.common.filemanage.FileManageBo where componentId='"+escapeHql(to1)+"' and mBizId='"+escapeHql(uuid)+"'";
				dataService.executeDelete(delHql, null);
			}
			int maxOrder = 0;
			for(Iterator it = fileList.iterator();it.hasNext();){
				DataObject targetFile = (DataObject)it.next();
				//备用清理文件名称
				String oldUuid = targetFile.getString("uuid");
				
				DataObject o = CommonServiceHelper.createDataObject("office.common.filemanage.FileManageBo");
				// The max order is queried again for each file, after the previous one was saved,
				// so copied files get orders 1, 2, 3 on an empty target; when the query returns
				// null, maxOrder keeps its last value.
				String orderHql = "select max(cOrder) as maxOrder from office.common.filemanage.FileManageBo where componentId='"+escapeHql(to1)+"' and mBizId='"+escapeHql(uuid)+"' ";
				Object orderObj = dataService.queryObject(orderHql, null);
				if(orderObj!=null)
					maxOrder = Integer.parseInt(String.valueOf(orderObj));
				
				o.set("fileName", targetFile.getString("fileName"));
				o.set("fileType", targetFile.get("fileType"));
				o.set("fileSize", targetFile.get("fileSize"));
				o.set("mBizId", uuid);
				o.set("componentId", to1);
				o.setInt("cOrder", maxOrder + 1);
				o.set("createdDate", new Timestamp(System.currentTimeMillis()));
			
				o.setInt("mainType", 1);
				o.set("creator", MFormContext.getUser().getUserId());
				
				// The new record's uuid is read after save to name the copied file on disk.
				dataService.save(o);
				
				//拷贝文件
				String filePath = getFilePath(from);
				String fileName = filePath + o.getString("uuid");
				String oldFileName = filePath + oldUuid;
				
				String fileType = targetFile.getString("fileType");
				if(fileType!=null&&fileType.trim().length()>0){
					fileName = fileName + "." + fileType;
					oldFileName = oldFileName + "." +  fileType;
					
					FileUtils.copyFile(new File(oldFileName), new File(fileName));
				}
				
			}
			
			// Returning here skips the companion Id/Url copy for attachment fields.
			return;
		}
		else if(PROCESS_INS_RELATIVE.equals(from)){
			//获取流程运行相关url
			FlowService flowService=new FlowService();
			String url = flowService.getProcInsRelaURL();
			
			setValueByType(to1, title, obj);
			
			if(obj!=null&&obj.getType().getProperty(to1+"Url") != null){
				setValueByType(to1+"Url", url, obj);
			}
			
		}
		else{
		
			setValueByType(to1, calculateValue, obj);
		}
		
		// Companion copy follows the same naming rule as in messageExcute: "prop"+"Id" in the
		// submitted form and to1+"Id" in the target form.
		String fromproperty = getProperty(from);
		
		if(fromproperty!=null&&fromproperty.trim().length()>0){
			//取fromproperty，判断property中是否含有fromid属性，如果有将其值赋值给toid对应的id属性
			String frompropertyId = fromproperty+"Id";
			String fromvar="";
			if(from.startsWith("#{")){
				fromvar="#{"+frompropertyId+"}";
			}
			else if(from.startsWith("[")){
				fromvar="["+frompropertyId+"]";
			}
			boolean isExist = isExistProperty(frompropertyId);
			
			if(isExist){
			boolean istoExist = istoExistProperty(formId,to1+"Id");
				if(isExist&&istoExist){
					//如果subcurObj不为空，取对应的值；否则按公式取值
					try{
						Object idValue = null;
						// With a source row the id is read straight from it, using the name after
						// the dot, e.g. "items.deptId" reads "deptId"; otherwise the expression is
						// converted and the EL_START_IN_VALUE marker is turned back into "#{".
						if(subcurObj!=null){
							String id = frompropertyId;
							int index = frompropertyId.indexOf(".");
							if(index>0)
								id = frompropertyId.substring(index+1);
							idValue = subcurObj.get(id);
							
						}else{
							idValue = StringUtils.replace(helper2.convertFormulaDateAndStr(fromvar), ExpressionConvertHelper.EL_START_IN_VALUE, "#{");
						}
						
						// Any failure while reading or setting the id is swallowed, leaving the Id
						// field unchanged.
						obj.set(to1+"Id", idValue);
					}catch(Exception e){
						//异常忽略，不作处理
					}
				}
				
				
			}
			
			frompropertyId = fromproperty+"Url";
			if(from.startsWith("#{")){
				fromvar="#{"+frompropertyId+"}";
			}
			else if(from.startsWith("[")){
				fromvar="["+frompropertyId+"]";
			}
			isExist = isExistProperty(frompropertyId);
			if(isExist){
				boolean istoExist = istoExistProperty(formId,to1+"Url");
				if(isExist&&istoExist){
					// The Url companion is evaluated with the same source row and stored as the
					// returned string, without type conversion.
					obj.set(to1+"Url", helper2.getFormulaResult(fromvar, "", null, subcurObj, "",null));
				}
			}
		}
	}	
	/**
	 * 子表添加数据
	 * @throws Exception 
	 */
	public void addRepeatData(FormTrigger trigger,String title) throws Exception{
		// mBizId of the target main row that the new sub rows will hang under; stays null until a
		// condition query finds a row.
		String targetUUID = null;
		FormContentHelper contentHelper=new FormContentHelper();
		FormModel model = null;
		MFacesContext context = MFacesContext.getCurrentInstance();
	    FormModel model0 = (FormModel)context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		
	    List<FormVariable> formVars1 = model0.getFormVariables();
	    String formId = trigger.getTargetFormId();
		//////数据映射关系	
		List<DataMapping> copyList = trigger.getCopyList();
		// Without copy mappings nothing is looked up or written.
		if(copyList==null||copyList.size()==0)
			return;

		
		DataService dataService = (DataService) MFormContext.getService("DataService");
		
		try {
		
			// Condition mappings are required; the exception thrown here is caught below, reported
			// to the user and rethrown.
			List<DataMapping> conditionList = trigger.getConditionCopyList();
			if(conditionList==null||conditionList.size()==0){
				//不配置表单条件
				throw new Exception("触发器条件配置不正常，添加重复表条件必须配置关联主表的条件！");
			}
			else{
				model = MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
				String targetFormName = model.getName();
				
				List<FormVariable> formVars = model.getFormVariables();
				String entityName = "";
				String subconEntity = "";
				String mainconEntity = "";
				
				
				String conFormVarId = "";
				String mainFormVarId = "";
				boolean iscurSub = false;
				
				boolean targetMain = false;
				boolean targetSub = false;
				boolean targetboth = false;
				
				// Condition targets decide where matching happens: a List target sets
				// subconEntity, a DataObject target sets mainconEntity; condition sources decide
				// whether the match is done per row of a submitted list (iscurSub) or once.
				for(int j=0;j<conditionList.size();j++){
					DataMapping conditionmap = conditionList.get(j);
					String fromIdcon = conditionmap.getFromId();
					String toIdcon = conditionmap.getToId();
					
					String[] fromcon = fromIdcon.split("\\.");
					String fromcon0 = fromcon[0];
					String[] tocon = toIdcon.split("\\.");
					String tocon0 = tocon[0];
					String targetVar = "";
					for(FormVariable variable : formVars){
						if(tocon0.equals(variable.getId()) && "List".equals(variable.getType())){
							subconEntity = variable.getEntity();
							targetSub = true;
						}
						if(tocon0.equals(variable.getId()) && "DataObject".equals(variable.getType())){
							mainconEntity = variable.getEntity();
							targetVar = tocon0;
							targetMain = true;
						}
					}
					for(FormVariable variable : formVars1){
						if(fromcon0.equals(variable.getId()) && "List".equals(variable.getType())){
							conFormVarId = fromcon0;
							iscurSub = true;
						}
						if(fromcon0.equals(variable.getId()) && "DataObject".equals(variable.getType())){
							mainFormVarId = fromcon0;
						}
					}
				}
				// With both main and sub targets the query runs on a derived entity whose last
				// name segment is prefixed "MQ", e.g. "a.b.Order" becomes "a.b.MQOrder".
				if(targetSub&&targetMain){
					int index = subconEntity.lastIndexOf(".");
					String pre = subconEntity.substring(0,index+1);
					String post = subconEntity.substring(index+1,subconEntity.length());
					entityName = pre + "MQ" + post;
				}
				else if(!targetSub&&targetMain)
					entityName = mainconEntity;
				else if(targetSub&&!targetMain){
					entityName = subconEntity;
					throw new Exception("添加重复表条件必须配置关联主表的条件");
				}
				
				Object data2 = null;
				DataObject querydata = null;
				//强制在一行获取数据
				if(!iscurSub){
					StringBuffer hql = new StringBuffer();
					
					hql.append("from " + entityName);
					//entity 名称用mQ开始的还是 空值　为拼多条件语句
					hql.append(" where " );
					
					StringBuffer hql2 = new StringBuffer();
					for(DataMapping conditionmap : conditionList){
						String fromIdcon = conditionmap.getFromId();
						String toIdcon = conditionmap.getToId();
						
						String[] fromcon = fromIdcon.split("\\.");
						String fromcon0 = fromcon[0];
						String fromcon1 = fromcon[1];
						String[] tocon = toIdcon.split("\\.");
						String tocon1 = tocon[1];
						
						Object formVarObj = context.getExternalContext().getRequestMap().get(fromcon0);
						if (formVarObj != null
								&& formVarObj instanceof DataObject) {
							DataObject infoObj = (DataObject) formVarObj;
							Object fromconvalue = infoObj.get(fromcon1);
							// The null test on a new String is always true; only the length test
							// decides whether " and " is prepended, so it appears before every
							// clause except the first.
							if(new String(hql2)!=null&&new String(hql2).trim().length()>0){
								hql2.append(" and " );
							}
							if(infoObj.getType().getProperty(fromcon1+"Id")!=null){
								Object fromconIdvalue = infoObj.get(fromcon1+"Id");
								hql2.append(hqlEquals(tocon1+"Id", fromconIdvalue));
							}else
								hql2.append(hqlEquals(tocon1, fromconvalue));
							
						}
					}
					hql.append(hql2);
					List queryResult = dataService.queryList(hql.toString(), null);
					// Only the first matching row is used; its mBizId becomes the parent id.
					if(queryResult!=null&&queryResult.size()>0){
						querydata = (DataObject)queryResult.get(0);
						targetUUID = querydata.getString("mBizId");
					}
				}
				else{
					// Per-row match: a separate query runs for each submitted row, and a later row
					// that matches overwrites targetUUID, so the last matching row decides the
					// parent.
					data2 = context.getExternalContext().getRequestMap().get(conFormVarId);
					if (data2 instanceof List) {
						List dataList = (List) data2;
						for(int k=0;k<dataList.size();k++){
							StringBuffer hql = new StringBuffer();
							DataObject subcurObj = null;
							
							hql.append("from " + entityName);
							//entity 名称用mQ开始的还是 空值　为拼多条件语句
							hql.append(" where " );
							
							StringBuffer hql2 = new StringBuffer();
							for(DataMapping conditionmap : conditionList){
								String fromIdcon = conditionmap.getFromId();
								String toIdcon = conditionmap.getToId();
								
								String[] fromcon = fromIdcon.split("\\.");
								String fromcon0 = fromcon[0];
								String fromcon1 = fromcon[1];
								String[] tocon = toIdcon.split("\\.");
								String tocon1 = tocon[1];
								
								Object formVarObj = null;
								// Condition sources on the main form variable come from the
								// request map; any other source is taken from the current row k.
								if(fromcon0.equals(mainFormVarId)){
									formVarObj = context.getExternalContext().getRequestMap().get(fromcon0);
								}
								else{
									formVarObj = dataList.get(k);
									subcurObj = (DataObject) dataList.get(k);
								}
								if (formVarObj != null
										&& formVarObj instanceof DataObject) {
									DataObject infoObj = (DataObject) formVarObj;
									Object fromconvalue = infoObj.get(fromcon1);
									if(new String(hql2)!=null&&new String(hql2).trim().length()>0){
										hql2.append(" and " );
									}
									if(infoObj.getType().getProperty(fromcon1+"Id")!=null){
										Object fromconIdvalue = infoObj.get(fromcon1+"Id");
										hql2.append(hqlEquals(tocon1+"Id", fromconIdvalue));
									}else{
										hql2.append(hqlEquals(tocon1, fromconvalue));
									}
								}
							}
							hql.append(hql2);
							List queryResult = dataService.queryList(hql.toString(), null);
							if(queryResult!=null&&queryResult.size()>0){
								querydata = (DataObject)queryResult.get(0);
								targetUUID = querydata.getString("mBizId");
							}
						}
					}
				}	
				
				// No parent found: an errorInfo request attribute is set and the method returns
				// normally without writing or reporting.
				if(targetUUID==null||targetUUID.trim().length()==0){
					context.getExternalContext().getRequestMap().put("errorInfo", "执行触发器数据回写添加失败，添加重复表条件不满足！");
					return ;
				}
				//////数据映射关系	
				List<DataMapping> mapping = trigger.getCopyList();
				if(mapping==null||mapping.size()==0)
					return;		
				
				//获取url中的参数
				Map paramMap = context.getExternalContext().getRequestParameterMap();
				
				//判断是否复制子表       copySub是否复制子表    subEntity目标子表
				boolean copySub = false;
				String subEntity = "";
				
				
				String cursubVar = "";
				boolean isCurSub = false;
				
				
				//遍历添加目标表单变量集合
				FormModel subModel = null;
				// Same source-form lookup as messageExcute; a missing "formId" parameter leaves
				// subModel null.
				String formDid2 = (String) paramMap.get("formId");
				if (formDid2 != null && formDid2.trim().length() > 0) {
					subModel = MFormContext.getExecutionService()
							.getLatestFormModelByFDID(formDid2);
				}
				List<FormVariable> variables = subModel.getFormVariables();
				
				// Only List targets and per-row source references are detected here; if several
				// mappings target lists, the last one's entity is used.
				for(DataMapping dataMapping : mapping){
					String condition = dataMapping.getCondition();
					String fromId = dataMapping.getFromId();
					String toId = dataMapping.getToId();
					condition = dataMapping.getCondition();
					String[] toIdArray = toId.split("\\.");
					String toId0 = toIdArray[0];
					
					String toId1 = toIdArray[1];
																										
					for(FormVariable variable : formVars){
						if(toId0.equals(variable.getId()) && "List".equals(variable.getType())){
						
							subEntity =variable.getEntity();
							copySub = true;
						}
					}
					// 增加对当前表单子表变量的判断。
					for(FormVariable variable : variables){
						List properties = DataObjectHelper.getDataObjectOfEntity(variable.getEntity()).getType().getProperties();
						String variableId = variable.getId();
						if(variable.getType().equals("List") ) {
							Iterator iter = properties.iterator();
							while (iter.hasNext()) {
								Property basicInfo = (Property) iter.next();
								String propertyId = basicInfo.getName(); 
								String optValue = variableId + "." + propertyId;
								String optStr = "[" + optValue + "]";
								String optStr2 = "sum([" + optValue + "])";
								String optStr3 = "avg([" + optValue + "])";
								String optStr4 = "max([" + optValue + "])";
								String optStr5 = "min([" + optValue + "])";
								
								if(fromId.contains(optStr) && !fromId.contains(optStr2) && !fromId.contains(optStr3) && !fromId.contains(optStr4)&& !fromId.contains(optStr5)) {
									isCurSub = true;
									cursubVar = variableId;
									break;
								}
							}
						}	
					}
				}
				if(isCurSub){
					Object data = context.getExternalContext().getRequestMap().get(cursubVar);
					// The maximum cOrder is taken over the whole sub entity, not per parent, so
					// new rows continue after it. Example: max 5 and three source rows give 6, 7,
					// 8; no rows at all gives null, treated as 0.
					Integer maxValue = (Integer)dataService.queryValue(" select max(cOrder) from " + subEntity, null);	
					if(maxValue == null){
						maxValue = 0;
					}
					if(data instanceof List){
						List newSubList = new ArrayList();
						String targetSubVar = "";
						
						List targetPropList = new ArrayList();
						
						List dataList = (List)data;
						for(int k=0;k<dataList.size();k++){
							DataObject subcurObj = (DataObject) dataList.get(k);
							DataObject obj2 =DataObjectHelper.getDataObjectOfEntity(subEntity);
							
							// uuid is set before the mappings so attachments copied by setObjValue
							// land under this new sub row.
							String uuid = UUID.randomUUID().toString();
							obj2.set("uuid", uuid);
							
							for(DataMapping dataCopy : mapping){
								String conditionStr = dataCopy.getCondition();
								String from = dataCopy.getFromId();
								String to = dataCopy.getToId();
								String[] toArray = to.split("\\.");
								String to0 = toArray[0];
								String to1 = toArray[1];
								
								ExpressionConvertHelper helper2 =new ExpressionConvertHelper();
								// Unlike messageExcute, the target form id and the new row are
								// passed to the formula evaluation; every mapped property must
								// exist on the sub entity.
								String fromValue=helper2.getFormulaResult(from, formId, obj2, subcurObj, "",null);
								String typeName = obj2.getType().getProperty(to1).getType().getName();
								Object calculateValue = fromValue;
								if(!"String".equals(typeName)){
									calculateValue = getCaculateResult(fromValue);
								}
																
								//执行条件判断
								String conditionVal=helper2.getConditionResult(conditionStr);
								boolean flag = getFlag(conditionVal);
								
								if(!flag)
									continue;
								
								setObjValue(formId, from, to1, title, obj2,calculateValue,subcurObj,uuid);
								
								isFileProperty(from);
								targetSubVar = to0;
								
								targetPropList.add(to1);
								
							}
							
							// Each new row is linked to the matched parent and saved right away,
							// before formulas run; these saves write no audit entry.
							obj2.set("rBizId", targetUUID);	
							//子表数据建议顺序和数据库排序字段为cOrder
							
							maxValue = maxValue + 1;
							obj2.set("cOrder", maxValue);
							
							dataService.save(obj2);
							newSubList.add(obj2);	
						}
						 
						// After inserting, all sub rows of the parent, old and new, are reloaded,
						// and formulas are rerun on each one with the full sibling list and the
						// parent row loaded from entityName, then each sub row is saved again.
						String rBizId = targetUUID;
						List targetSubInfos = new ArrayList();
						
						if(subEntity!=null&&subEntity.trim().length()>0){
							targetSubInfos = dataService.queryList("from "+ subEntity +" where rBizId='" + rBizId + "'", null);
						}
						 
						//获取目标运算    
						for(int k=0;k<targetSubInfos.size();k++){
							StringBuffer hql = new StringBuffer();
							hql.append("from " + entityName);
							hql.append(" where mBizId='" + rBizId + "'");
							DataObject mainObj = (DataObject) dataService.queryObject(hql.toString(), null);
							DataObject subcurObj = (DataObject) targetSubInfos.get(k);
							
							FormModel targetModel = model;
							
							getFormularList(formId, targetModel, subEntity, subcurObj, targetPropList,mainObj,targetSubInfos);
						 
							dataService.save(subcurObj);
						} 
	       			}
				}
				else{
					// Form-level append: exactly one sub row is built from submitted form values
					// and linked to the matched parent.
					DataObject mainData = null;
					for(FormVariable variable : variables){
						String variableId = variable.getId(); 
						if(variable.getType().equals("DataObject") ) {
							mainData = (DataObject)MFormContext.getRequestAttribute(variableId);
						}
					}
					Integer maxValue = (Integer)dataService.queryValue(" select max(cOrder) from " + subEntity, null);	
					if(maxValue == null){
						maxValue = 0;
					}
					DataObject obj2 =DataObjectHelper.getDataObjectOfEntity(subEntity);
						
					String uuid = UUID.randomUUID().toString();
					obj2.set("uuid", uuid);
						
					for(DataMapping dataCopy : mapping){
						//(to)目标属性-值（from）
						String conditionStr = dataCopy.getCondition();
						String from = dataCopy.getFromId();
						String to = dataCopy.getToId();
						String[] toArray = to.split("\\.");
						String to0 = toArray[0];
						String to1 = toArray[1];
						
						ExpressionConvertHelper helper2 =new ExpressionConvertHelper();
						// The process-relative placeholder bypasses the mapping's condition and is
						// written with the title and flow URL directly.
						if(PROCESS_INS_RELATIVE.equals(from)){
							//获取流程运行相关url
							FlowService flowService=new FlowService();
							String url = flowService.getProcInsRelaURL();
							
							setValueByType(to1, title, obj2);
							if(obj2.getType().getProperty(to1+"Url") != null){
								setValueByType(to1+"Url", url, obj2);
							}
						}
						else{
						
							String fromValue=helper2.getFormulaResult(from, formId, null, null, "",null);
							String typeName = obj2.getType().getProperty(to1).getType().getName();
							Object calculateValue = fromValue;
							if(!"String".equals(typeName)){
								calculateValue = getCaculateResult(fromValue);
							}
										
							//执行条件判断
							String conditionVal=helper2.getConditionResult(conditionStr);
							boolean flag = getFlag(conditionVal);
							
							
							if(!flag)
								continue;
							
							
							MFormContext.getParameter("mBizId");
							setObjValue(formId, from, to1, title, obj2,calculateValue,null,uuid);
							
							
							// Companion copy here converts the Id value according to the type of
							// to1 itself, and the Url value is always passed through
							// getCaculateResult.
							String fromproperty = getProperty(from);
							
							if(fromproperty!=null&&fromproperty.trim().length()>0){
								//取fromproperty，判断property中是否含有fromid属性，如果有将其值赋值给toid对应的id属性
								String frompropertyId = fromproperty+"Id";
								String fromvar="";
								if(from.startsWith("#{")){
									fromvar="#{"+frompropertyId+"}";
								}
								else if(from.startsWith("[")){
									fromvar="["+frompropertyId+"]";
								}
								boolean isExist = isExistProperty(frompropertyId);
								boolean istoExist = false;
								if(isExist){
									istoExist = istoExistProperty(formId,to1+"Id");
									if(isExist&&istoExist){
										//取fromvar值复制给toproperty中
										String fromValue2=helper2.getFormulaResult(fromvar, "", null, null, "",null);
										
										typeName = obj2.getType().getProperty(to1).getType().getName();
										Object calculateValue2 = fromValue2;
										if(!"String".equals(typeName)){
											calculateValue2 = getCaculateResult(fromValue2);
										}
										obj2.set(to1+"Id", calculateValue2);
									}
								}
								
								frompropertyId = fromproperty+"Url";
								if(from.startsWith("#{")){
									fromvar="#{"+frompropertyId+"}";
								}
								else if(from.startsWith("[")){
									fromvar="["+frompropertyId+"]";
								}
								isExist = isExistProperty(frompropertyId);
								if(isExist){
									istoExist = istoExistProperty(formId,to1+"Url");
									if(isExist&&istoExist){
										//取fromvar值复制给toproperty中
										String fromValue2=helper2.getFormulaResult(fromvar, "", null, null, "",null);
										Object calculateValue2 = getCaculateResult(fromValue2);
										obj2.set(to1+"Url", calculateValue2);
									}
								}
							}
						}	
					}
					
					// Same ordering rule as the per-row case: the parent link and the next cOrder
					// after the entity-wide maximum.
					obj2.set("rBizId", targetUUID);
					///子表数据建议顺序和数据库排序字段为cOrder
					maxValue = maxValue + 1;
					obj2.set("cOrder", maxValue);
					
					dataService.save(obj2);
					auditLog("add", title, subEntity, obj2);
			
					
					FormModel targetModel = model;
					
					// Formulas are run with the sub row passed as mainObj and no changed-property
					// list, after the row is saved.
					getFormularList(formId, targetModel, null, null, null,obj2,null);					
				}	
			}
					
		} catch (Exception e) {
			
			e.printStackTrace();
			
			MessageHelper msgHelper = new MessageHelper();
			msgHelper.sendWarnMsgToSelf(title+" 执行触发器添加重复表数据失败 请与管理员联系!");

			// Unlike the other two write-back methods, failures here reach the caller after the
			// warning is sent.
			throw e;
			
		 }
	}
	
	/**
	 * Returns the entity of the first variable whose id equals entityVar, or an empty string when
	 * none does.
	 */
	private String getEntityName(List<FormVariable> variables,String entityVar){
		String entityName = "";
		for(FormVariable variable : variables){
			if(entityVar.equals(variable.getId())){
				entityName = variable.getEntity();
				break;
			}
		}
		return entityName;
	}
	
	/**
	 * 数据回写修改表单
	 * @throws Exception 
	 */
	public void updateMessageExcute(FormTrigger trigger,String title) throws Exception{
		FormContentHelper contentHelper=new FormContentHelper();
		FormModel model = null;
		MFacesContext context = MFacesContext.getCurrentInstance();
		
		
		// Model of the form being submitted; its variables tell which condition sources are main
		// or list variables.
		FormModel model0 = (FormModel)context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		
	    List<FormVariable> formVars1 = model0.getFormVariables();
	    
	    String formId = trigger.getTargetFormId();

		//////数据映射关系	
		List<DataMapping> copyList = trigger.getCopyList();
		if(copyList==null||copyList.size()==0)
			return;

		DataService dataService = (DataService) MFormContext.getService("DataService");
		//////查询映射关系	
		List<DataMapping> conditionList = trigger.getConditionCopyList();	
		try {
			model = MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
			
			String targetFormName = model.getName();
			
			List<FormVariable> formVars = model.getFormVariables();
			String entityName = "";
			String subconEntity = "";
			String subEntityDesc = "";
			String mainconEntity = "";
			
			
			String conFormVarId = "";
			String mainFormVarId = "";
			boolean iscurSub = false;
			
			boolean targetMain = false;
			boolean targetSub = false;
			boolean targetboth = false;
			String targetVar = "";
			
			// Same classification as addRepeatData, also keeping the list variable's display name
			// for the per-row failure message; targetVar is the target main variable id.
			for(int j=0;j<conditionList.size();j++){
				DataMapping conditionmap = conditionList.get(j);
				String fromIdcon = conditionmap.getFromId();
				String toIdcon = conditionmap.getToId();
				
				String[] fromcon = fromIdcon.split("\\.");
				String fromcon0 = fromcon[0];
				String[] tocon = toIdcon.split("\\.");
				String tocon0 = tocon[0];
				for(FormVariable variable : formVars){
					if(tocon0.equals(variable.getId()) && "List".equals(variable.getType())){
						subconEntity = variable.getEntity();
						subEntityDesc = variable.getName();
						targetSub = true;
					}
					if(tocon0.equals(variable.getId()) && "DataObject".equals(variable.getType())){
						mainconEntity = variable.getEntity();
						targetVar = tocon0;
						targetMain = true;
					}
				}
				for(FormVariable variable : formVars1){
					if(fromcon0.equals(variable.getId()) && "List".equals(variable.getType())){
						if(fromcon0.equals(fromcon0)){
							conFormVarId = fromcon0;
							iscurSub = true;
						}
					}
					if(fromcon0.equals(variable.getId()) && "DataObject".equals(variable.getType())){
						mainFormVarId = fromcon0;
					}
				}
			}
			// Same "MQ" entity naming as addRepeatData; with conditions only on a sub table the
			// sub entity itself is queried.
			if(targetSub&&targetMain){
				int index = subconEntity.lastIndexOf(".");
				String pre = subconEntity.substring(0,index+1);
				String post = subconEntity.substring(index+1,subconEntity.length());
				entityName = pre + "MQ" + post;
			}
			else if(!targetSub&&targetMain)
				entityName = mainconEntity;
			else if(targetSub&&!targetMain)
				entityName = subconEntity;
			
			// Main type is resolved once and decides, per mapping, whether a property is written
			// to the main row or the sub row.
			Type mainType = DataObjectHelper.getDataObjectOfEntity(mainconEntity).getType();
			Object data2 = null;
			DataObject querydata = null;
			// Per-row update: every row of the submitted list runs its own query and, when
			// matched, its own update.
			if(iscurSub){
				data2 = context.getExternalContext().getRequestMap().get(conFormVarId);
				if (data2 instanceof List) {
					List dataList = (List) data2;
					for(int k=0;k<dataList.size();k++){
						StringBuffer hql = new StringBuffer();
						DataObject subcurObj = null;
						
						hql.append("from " + entityName);
						//entity 名称用mQ开始的还是 空值　为拼多条件语句
						hql.append(" where " );
						
						StringBuffer hql2 = new StringBuffer();
						// Properties written for this row only, passed to formula recalculation
						// for the matched records.
						List targetPropList = new ArrayList();
						
						for(DataMapping conditionmap : conditionList){
							String fromIdcon = conditionmap.getFromId();
							String toIdcon = conditionmap.getToId();
							
							String[] fromcon = fromIdcon.split("\\.");
							String fromcon0 = fromcon[0];
							String fromcon1 = fromcon[1];
							String[] tocon = toIdcon.split("\\.");
							String tocon1 = tocon[1];
							
							Object formVarObj = null;
							if(fromcon0.equals(mainFormVarId)){
								formVarObj = context.getExternalContext().getRequestMap().get(fromcon0);
							}
							else{
								formVarObj = dataList.get(k);
								subcurObj = (DataObject) dataList.get(k);
							}
							if (formVarObj != null
									&& formVarObj instanceof DataObject) {
								DataObject infoObj = (DataObject) formVarObj;
								Object fromconvalue = infoObj.get(fromcon1);
								if(new String(hql2)!=null&&new String(hql2).trim().length()>0){
									hql2.append(" and " );
								}
								//针对日期处理 
								String propType = infoObj.getType().getProperty(fromcon1).getType().getName();
								// Date conditions match the whole day: the value is formatted as
								// yyyy-MM-dd and compared between "00:00:00" and "23:59:59" of
								// that day; a null or "null" value becomes an is-null test.
								if("Date".equals(propType)){
									if(fromconvalue==null || "null".equals(fromconvalue)){
										hql2.append(" "+tocon1+" is null ");
									}else{
										SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
										String dateStr = df.format(fromconvalue);
										dateStr = dateStr + " 00:00:00";
										String endStr = df.format(fromconvalue);
										endStr = endStr + " 23:59:59";
										hql2.append(" ("+tocon1+">='"+ dateStr +"' and "+tocon1+"<='"+ endStr +"')");
									}
								}
								else {
									if(infoObj.getType().getProperty(fromcon1+"Id")!=null){
										Object fromconIdvalue = infoObj.get(fromcon1+"Id");
										hql2.append(hqlEquals(tocon1+"Id", fromconIdvalue));
									}else{
										if(fromconvalue==null || "null".equals(fromconvalue)){
											hql2.append(" "+tocon1+" is null ");
										}else
											hql2.append(" "+tocon1+"='"+ escapeHql(fromconvalue) +"'");
									}
								}
							}
						}
						hql.append(hql2);
						List queryResult = dataService.queryList(hql.toString(), null);
						// Only the first match is updated. Its mBizId loads the main row, which is
						// also published under the target variable id so later formula evaluation
						// finds it; its uuid loads the sub row.
						if(queryResult!=null&&queryResult.size()>0){
							querydata = (DataObject)queryResult.get(0);
							//根据表单  主子表数据
							
							DataObject mainObj = null;
							DataObject subObj = null;
							
							String mainUUID = MFormContext.getParameter("mBizId");
							String mainUUID2 = null;
							if(querydata.getType().getProperty("mBizId")!=null){
								mainUUID2 = querydata.getString("mBizId");
								mainObj = dataService.load(mainconEntity, mainUUID2);
								MFormContext.setRequestAttribute(targetVar, mainObj);
							}
							
							if(querydata.getType().getProperty("uuid")!=null){
								String uuid = querydata.getString("uuid");
								subObj = dataService.load(subconEntity, uuid);
							}
							
							boolean isExistSetItem = false;
							for(DataMapping dataCopy : copyList){
								//(to)目标属性-值（from）
								String from = dataCopy.getFromId();
								String to = dataCopy.getToId();
								String conditionStr = dataCopy.getCondition();
								
								ExpressionConvertHelper helper2 =new ExpressionConvertHelper();
								
								//执行条件判断
								String curFormId = MFacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("formId");
								// Conditions here are evaluated against the submitted form and the
								// current source row, so they can refer to row fields.
								String conditionVal=helper2.getSubConditionResult(conditionStr,curFormId,subcurObj);
								boolean flag = getFlag(conditionVal);
								
								if(!flag)
									continue;
								// Set once any mapping passes its condition; with none, nothing is
								// saved for this row.
								isExistSetItem = true;
								String[] toAttributes = to.split("\\.");
								String toAttributes1 = toAttributes[1];
								
								targetPropList.add(toAttributes1);
								
								//简单表达式转换
								from = helper2.convertFormulaNumber(from, targetVar, mainObj);
								
								String fromValue=helper2.getFormulaResult(from, formId,subObj,subcurObj,"",null);
								// A property present on the main type is written to the main row;
								// any other property is assumed to be on the sub row.
								if(mainType.getProperty(toAttributes1)!=null){											
									String typeName = mainObj.getType().getProperty(toAttributes1).getType().getName();
									Object calculateValue = fromValue;
									if(!"String".equals(typeName)){
										calculateValue = getCaculateResult(fromValue);
									}
									setObjValue(formId, from, toAttributes1, title, mainObj,calculateValue,null,mainUUID2);
								}
								else{
									String typeName = subObj.getType().getProperty(toAttributes1).getType().getName();
									Object calculateValue = fromValue;
									if(!"String".equals(typeName)){
										calculateValue = getCaculateResult(fromValue);
									}
									String uuid=subObj.getString("uuid");
									setObjValue(formId,from, toAttributes1, title, subObj,calculateValue,subcurObj,uuid);
								}
							}
							// Both records are saved, formulas rerun on them (sub row with all its
							// siblings under the same rBizId), then saved again so values computed
							// by the formulas are persisted.
							if(isExistSetItem){
								if(mainObj!=null){
									dataService.saveOrUpdate(mainObj);
									FormModel targetModel = model;
									getFormularList(formId, targetModel, null, null, targetPropList,mainObj,null);	
									auditLog("update", title, mainconEntity, mainObj);
								}
								if(subObj!=null){
									dataService.saveOrUpdate(subObj);
									FormModel targetModel = model;
									
									String rBizId = subObj.getString("rBizId");
									List targetSubInfos = new ArrayList();
									if(subconEntity!=null&&subconEntity.trim().length()>0){
										targetSubInfos = dataService.queryList("from "+ subconEntity +" where rBizId='" + rBizId + "'", null);
									}
									getFormularList(formId, targetModel, subconEntity, subObj, targetPropList,mainObj,targetSubInfos);							
									auditLog("update", title, subconEntity, subObj);
								}
								
								
								
								if(mainObj!=null){
									dataService.saveOrUpdate(mainObj);
									auditLog("update", title, mainconEntity, mainObj);
								}
								if(subObj!=null){
									dataService.saveOrUpdate(subObj);
									auditLog("update", title, subconEntity, subObj);
								}
								
							}
						}
						else{
							MessageHelper msgHelper = new MessageHelper();
							msgHelper.sendWarnMsgToSelf(title+" 执行触发器<"+trigger.getName()+">数据回写 重复表"+subEntityDesc+"第"+(k+1)+"条记录没有匹配数据 修改失败 " +" 请与管理员联系!");
							
						}
					}	
				}
			}
			else{
				// Form-level update: one query built from the submitted form's DataObject
				// variables, using the same date, Id and null rules as the per-row case.
				StringBuffer hql = new StringBuffer();
				
				hql.append("from " + entityName);
				//entity 名称用mQ开始的还是 空值　为拼多条件语句
				hql.append(" where " );
				
				StringBuffer hql2 = new StringBuffer();
				for(DataMapping conditionmap : conditionList){
					String fromIdcon = conditionmap.getFromId();
					String toIdcon = conditionmap.getToId();
					
					String[] fromcon = fromIdcon.split("\\.");
					String fromcon0 = fromcon[0];
					String fromcon1 = fromcon[1];
					String[] tocon = toIdcon.split("\\.");
					String tocon1 = tocon[1];
					
					Object formVarObj = context.getExternalContext().getRequestMap().get(fromcon0);
					if (formVarObj != null
							&& formVarObj instanceof DataObject) {
						DataObject infoObj = (DataObject) formVarObj;
						Object fromconvalue = infoObj.get(fromcon1);
						if(new String(hql2)!=null&&new String(hql2).trim().length()>0){
							hql2.append(" and " );
						}
						//针对日期处理
						String propType = infoObj.getType().getProperty(fromcon1).getType().getName();
						if("Date".equals(propType)){
							if(fromconvalue==null || "null".equals(fromconvalue)){
								hql2.append(" "+tocon1+" is null ");
							}else{
								SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
								String dateStr = df.format(fromconvalue);
								dateStr = dateStr + " 00:00:00";
								String endStr = df.format(fromconvalue);
								endStr = endStr + " 23:59:59";
								hql2.append(" ("+tocon1+">='"+ dateStr +"' and "+tocon1+"<='"+ endStr +"')");
							}
						}
						else{	
							if(infoObj.getType().getProperty(fromcon1+"Id")!=null){
								Object fromconIdvalue = infoObj.get(fromcon1+"Id");
								hql2.append(hqlEquals(tocon1+"Id", fromconIdvalue));
							}else{
								if(fromconvalue==null || "null".equals(fromconvalue)){
									hql2.append(" "+tocon1+" is null ");
								}else
									hql2.append(" "+tocon1+"='"+ escapeHql(fromconvalue) +"'");
							}
						}
					}
				}
				hql.append(hql2);
				List queryResult = dataService.queryList(hql.toString(), null);
				// Only the first matching row is updated; its mBizId is kept for formula
				// evaluation and its uuid loads the sub row.
				if(queryResult!=null&&queryResult.size()>0){
					querydata = (DataObject)queryResult.get(0);
					//根据表单  主子表数据
					
					DataObject mainObj = null;
					DataObject subObj = null;
					
					String mainUUID = MFormContext.getParameter("mBizId");
					String mainUUID2 = null;
					String mBizId = null;
					if(querydata.getType().getProperty("mBizId")!=null){
						mBizId = querydata.getString("mBizId");
						mainUUID2 = querydata.getString("mBizId");
						mainObj = dataService.load(mainconEntity, mainUUID2);
						MFormContext.setRequestAttribute(targetVar, mainObj);
					}
					
					if(querydata.getType().getProperty("uuid")!=null){
						String uuid = querydata.getString("uuid");
						subObj = dataService.load(subconEntity, uuid);
					}	
					
					boolean isExistSetItem = false;
					for(DataMapping dataCopy : copyList){
						//(to)目标属性-值（from）
						String from = dataCopy.getFromId();
						String to = dataCopy.getToId();
						
						String conditionStr = dataCopy.getCondition();
						
						ExpressionConvertHelper helper2 =new ExpressionConvertHelper();
						
						//执行条件判断
						String conditionVal=helper2.getConditionResult(conditionStr);
						boolean flag = getFlag(conditionVal);
						
						if(!flag)
							continue;
						isExistSetItem = true;
						String[] toAttributes = to.split("\\.");
						String toAttributes1 = toAttributes[1];
						//防止修改信息的时候将初始值替换
						boolean setValue = true;
						// Sequence-number formulas do not overwrite an existing value: the current
						// value is read from the sub row when there is no main row or the main
						// type lacks the property, otherwise from the main row, and only a null or
						// blank value is regenerated.
						if(from.indexOf("getNextSeqNo")>=0){
							Object oldValue = null;
							if(mainObj==null||mainType.getProperty(toAttributes1)==null){
								if(subObj!=null)
									oldValue = subObj.get(toAttributes1);
							}
							else
								oldValue = mainObj.get(toAttributes1);
							if(oldValue!=null&&(oldValue+"").trim().length()>0){
								setValue = false;
							}
						}
						if(setValue){
							String fromValue=helper2.getFormulaResult(from, formId,subObj,null,"",mBizId,null);
							Object calculateValue = null;
							if(mainType.getProperty(toAttributes1)!=null){											
								String typeName = mainObj.getType().getProperty(toAttributes1).getType().getName();
								calculateValue = fromValue;
								if(!"String".equals(typeName)){
									calculateValue = getCaculateResult(fromValue);
								}
								setObjValue(formId, from, toAttributes1, title, mainObj,calculateValue,null,mainUUID2);
							}
							else{
								String typeName = subObj.getType().getProperty(toAttributes1).getType().getName();
								calculateValue = fromValue;
								if(!"String".equals(typeName)){
									calculateValue = getCaculateResult(fromValue);
								}
								String uuid = null;
								if(subObj!=null){
									uuid=subObj.getString("uuid");
								}
								setObjValue(formId, from, toAttributes1, title, subObj,calculateValue,null,uuid);
							}
						}
					}
					// Recalculation here is inline rather than through getFormularList: every
					// target formula not marked preDeduction is evaluated once, in list order,
					// with the loaded sub row and an empty sibling list; mainObj must be non-null.
					if(isExistSetItem){
						String mId = mainObj.getString("mBizId");
						List targetSubInfos = new ArrayList();
						//获取所有公式
						List<FormulaItems> formulaList = model.getFormulas();
						for(int i=0;i<formulaList.size();i++){
							FormulaItems items = formulaList.get(i);
							boolean preDeduction = items.isPreDeduction();
							if(!preDeduction){
								FormulaModel fmodel = items.getFormulaModel();
								if(fmodel!=null){
									String itemsId = items.getId();
									String type = fmodel.getSetType();
									String elseresult = fmodel.getElseResult();
									
									String[] idArr = itemsId.split("\\.");
									String variable0 = idArr[0];
									String fromId1 = idArr[1];
									// isMain is fixed to true, so each result is written to
									// mainObj under the property name after the dot in the formula
									// id.
									boolean isMain = true;
									boolean isExit = true;
									if(isExit){
										// Any set type other than "0" is evaluated as an if-list:
										// each condition and result is evaluated, results are
										// converted, and getFlag takes the first true condition or
										// the else value.
										if(!"0".equals(type)){
											List ifconditionList = new ArrayList();
											List resultsList = new ArrayList();
											List<IfModel> ifmodelList = fmodel.getIfList();
											for(int j=0;j<ifmodelList.size();j++){
												IfModel ifmodel = ifmodelList.get(j);
												
												String ifcondition = ifmodel.getIfCondition();
												
												String ifresult = ifmodel.getIfResult();
												
												ExpressionConvertHelper convertHelper=new ExpressionConvertHelper();
												String ifconditionValue =convertHelper.getFormulaResult(ifcondition, formId, subObj, null, "", targetSubInfos);
												String ifresultValue =convertHelper.getFormulaResult(ifresult, formId, subObj, null, "", targetSubInfos);
												ifconditionList.add(ifconditionValue);
												Object ifValue = getCaculateResult(ifresultValue);
												resultsList.add(ifValue);
											}
											Object elseValue = getCaculateResult(new ExpressionConvertHelper().getFormulaResult(elseresult, formId, subObj, null, "", targetSubInfos));
											String result3 = getFlag(ifconditionList,resultsList,elseValue==null?null:elseValue.toString());
											if(isMain)
												setValueByType(fromId1, result3,mainObj);
											else
												setValueByType(fromId1, result3,subObj);
										}
										else{
											// A plain expression is skipped only when there is no
											// sub row and its text contains "AllListVar" after the
											// first character, e.g. "sum([xAllListVar.f])" with
											// subObj null is not evaluated.
											if(subObj!=null||elseresult==null||(elseresult!=null&&elseresult.indexOf("AllListVar")<=0)){
												
												ExpressionConvertHelper convertHelper=new ExpressionConvertHelper();
												String result2 = convertHelper.getFormulaResult(elseresult, formId, subObj, null, "", targetSubInfos);
												
												Object result2Value = getCaculateResult(result2);
												if(isMain)
													setValueByType(fromId1, result2Value,mainObj);
												else
													setValueByType(fromId1, result2Value,subObj);
											}
										}
									}
								}
							}
						}
						// Saved only after the inline formulas run, so computed values are stored
						// together with the mapped ones.
						if(mainObj!=null){
							dataService.saveOrUpdate(mainObj);
							auditLog("update", title, mainconEntity, mainObj);
						}
						if(subObj!=null){
							dataService.saveOrUpdate(subObj);
							auditLog("update", title, subconEntity, subObj);
						}
					}
				}
			}
			
		} catch (Exception ex) {
			// Failures are printed and reported to the user but not rethrown; records saved before
			// the failure stay saved here.
			ex.printStackTrace();

			MessageHelper msgHelper = new MessageHelper();

			msgHelper.sendWarnMsgToSelf(title+" 执行触发器修改底表数据失败 请与管理员联系!");
		 }
	}
	
	// 转义HQL字符串常量中的单引号
	private String escapeHql(Object value){
		// Example: it's becomes it''s, so the value stays inside one quoted HQL literal; null is
		// turned into the text "null".
		return String.valueOf(value).replace("'", "''");
	}
	
	// 条件值为空时按 is null 比较
	private String hqlEquals(String column, Object value){
		// Both a real null and the string "null" compare as is null; otherwise e.g. ("deptId", 7)
		// gives " deptId='7'".
		if(value==null || "null".equals(value))
			return " "+column+" is null ";
		return " "+column+"='"+ escapeHql(value) +"'";
	}
	
	/**
	 * Records one write for auditing; operate is "add" or "update" in this file, and entity and
	 * the saved object identify the row.
	 */
	private void auditLog(String operate,String title,String entity,DataObject dataObj){
		DataAuditInfo info = new DataAuditInfo();
		
		info.setOperate(operate);
		info.setTitle(title);
		info.setEntity(entity);
		info.setDataObj(dataObj);
		
		DataAuditHelper.addAuditInfo(info);
	}
	
	/**
	 * Builds a fixed sample trigger in memory, with one copy mapping (an aggregate sum into a
	 * target field) and one condition mapping; nothing here is loaded or saved.
	 */
	public  FormTrigger getFormTrigger(){
		FormTrigger trigger = new FormTrigger();
		trigger.setStatus(0);
		trigger.setEventPoint(0);
		trigger.setCheckPointFlowId("LeaveFlow");
		trigger.setEventType(3);
		trigger.setStartType(1);
		trigger.setEventPdid("4028818956786786015678c80c4c0017");
		
		
		trigger.setTargetFormId("TestForm123");
		List<DataMapping> list = new ArrayList<DataMapping>();
		
		DataMapping map =  new DataMapping();
		map.setFromId("leaveEntityVar.leaveDays");
		map.setToId("leaveEntityVar.userName");
		
		DataMapping map3 = new DataMapping();
		map3.setFromId("sum([MyAppTest0AllListVar.field0])");
		map3.setToId("TestForm123EntityVar.mfield0");  
		
		DataMapping map5 = new DataMapping();
		map5.setFromId("leaveEntityVar.mfield0Id");
		map5.setToId("leaveEntityVar.mfield0Id");  
		
		list.add(map3);
		trigger.setCopyList(list);
		
		List<DataMapping> list2 = new ArrayList<DataMapping>();
		DataMapping map2 = new DataMapping();
		map2.setFromId("MyAppTestEntityVar.mfield0");
		map2.setToId("TestForm123EntityVar.mfield1");  
		
		DataMapping map4 = new DataMapping();
		map4.setFromId("leaveEntityVar.mfield0Id");
		map4.setToId("leaveEntityVar.mfield0Id");  

		list2.add(map2);
		
		trigger.setConditionCopyList(list2);
		return trigger;
	}
	
	/**
	 * Builds a column equality clause whose form depends on the configured database type: oracle
	 * wraps Date columns in to_date with a 24-hour pattern, db2 compares date(column), and every
	 * other case is a plain quoted equality.
	 */
	private String getToString(DataObject infoObj, String fromAttribute,Object value,String toAttribute){
		Type dataTy = infoObj.getType().getProperty(fromAttribute).getType();
		
		String dataClass = dataTy.getInstanceClass().getName();
		String dbType = MFormContext.getFormProperties().getDbType();
		if (dbType.equals("oracle")) {
			if(dataClass.equals("java.util.Date")){
				return " "+toAttribute+" = to_date('"+ value +"','yyyy-mm-dd hh24:mi:ss')";
			}
			else{
				return " "+toAttribute+" = '"+ value +"'";
			}
		}
		else if (dbType.equals("db2")) {
			if(dataClass.equals("java.util.Date")){
				return " date("+toAttribute+") = '"+ value +"'" ;
			}
			else{
				return " "+toAttribute+" = '"+ value +"'";
			}
		}
		return " "+toAttribute+" = '"+ value +"'";
	}
	
	
    /**
	 * 用Jexl计算公式结果，计算失败时返回原公式
	 * @param formula
	 * @return
     */
	public Object getCaculateResult(String formula){
    	// Returns the evaluated number when the text is a JEXL expression and the text itself
    	// otherwise, so callers can pass the result to setValueByType either way. Example: "2*3.5"
    	// gives 7.0, while text JEXL cannot evaluate comes back unchanged.
    	try{
			// 日期值不作算术求值
			if(formula.trim().matches("\\d+([-/])\\d+\\1\\d+"))
				return formula;
			// Each "null" becomes the BigDecimal literal 0.0b, so "null+3" evaluates to 3.0; the
			// replacement also hits "null" inside longer words.
			if(formula.indexOf("null")>=0){
				formula = formula.replaceAll("null", "0.0b");
			}
			JexlContext jc = new MapContext();
			JexlEngine jexl = createJexlEngine();
			JexlExpression e = jexl.createExpression(formula);
			Object result = e.evaluate(jc);
			return result;
		}catch(Exception e){
			return formula;
		}
	}	
	
	/**
	 * Decides a mapping's condition after ExpressionConvertHelper has substituted values: null or
	 * blank means unconditional (true), "<>" is accepted as "!=", and only a Boolean true result
	 * passes. Example: "3<>4" becomes "3!=4" and gives true; "5" gives false.
	 */
	public static boolean getFlag(String conditionstr){
		try{
			if(conditionstr ==null||conditionstr.trim().length()==0){
				return true;
			}
			String condition = conditionstr;
			if("true".equalsIgnoreCase(condition)){
				return true;
			}
			if("false".equalsIgnoreCase(condition)){
				return false;
			}
			condition = StringUtils.replace(condition, "<>", "!=");
			JexlContext jc = new MapContext();
			JexlEngine jexl = createJexlEngine();
			JexlExpression e = jexl.createExpression(condition);
			Object result = e.evaluate(jc);
			
			if(result==null || !(result instanceof Boolean)){
				return false;
			}
			return (Boolean)result;
		}
		catch(Exception e){
			return false;
		}
	}	
	
	/**
	 * Returns "var.prop" only when the whole attribute is a single "#{var.prop}" or "[var.prop]"
	 * reference, and null for expressions, nested brackets or names without a dot. Example:
	 * "#{a.b}" gives "a.b", "#{a.b}+1" gives null.
	 */
	public String getProperty(String attribute){
		if(attribute.startsWith("#{")&&attribute.endsWith("}")){
			attribute = attribute.substring(2, attribute.length()-1);
			if(attribute.contains("{")||attribute.contains("}")||attribute.contains("[")||attribute.contains("]")||!attribute.contains(".")){
				return null;
			}
			return attribute;
		}
		else if(attribute.startsWith("[")&&attribute.endsWith("]")){
			attribute = attribute.substring(1, attribute.length()-1);
			if(attribute.contains("{")||attribute.contains("}")||attribute.contains("[")||attribute.contains("]")||!attribute.contains(".")){
				return null;
			}
			return attribute;
		}
		else{
			return null;
		}
	}
	
	/**
	 * True when "var.prop" names a property of an entity bound to a variable of the form being
	 * submitted; the entity of every variable is loaded until a match is found.
	 */
	public boolean isExistProperty(String attribute){
		MFacesContext context = MFacesContext.getCurrentInstance();
		
		
		FormModel model0 = (FormModel)context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		
	    List<FormVariable> formVars1 = model0.getFormVariables();
		for(FormVariable formInfo : formVars1){
			String formVarId = formInfo.getId();
			DataObject dataObj2 = DataObjectHelper.getDataObjectOfEntity(formInfo.getEntity());
			List properties = dataObj2.getType().getProperties();
			Iterator iter = properties.iterator();
			while (iter.hasNext()) {
				Property basicInfo = (Property) iter.next();
				String mid = basicInfo.getName(); 
				String property = formVarId + "." + mid;
				if(attribute.equals(property)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * True when the bare property name exists on any entity of the target form, whichever variable
	 * it belongs to; the form model is loaded on every call.
	 */
	private boolean istoExistProperty(String formId,String attribute){
		DataService dataService = (DataService) MFormContext.getService("DataService");
		FormStore formStore =(FormStore) MFormContext.getService("matrixFormStore");
	    FormModel model = null;
		try {
			model = MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
		} catch (MFormException e) {
			e.printStackTrace();
		}
		List<FormVariable> formVars = model.getFormVariables();
		for(FormVariable formInfo : formVars){
			DataObject dataObj2 = DataObjectHelper.getDataObjectOfEntity(formInfo.getEntity());
			List properties = dataObj2.getType().getProperties();
			Iterator iter = properties.iterator();
			while (iter.hasNext()) {
				Property basicInfo = (Property) iter.next();
				String mid = basicInfo.getName(); 
				if(attribute.equals(mid)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Converts the value to text and then to the property's instance class before setting it; a
	 * null object or unknown property is ignored. Integer drops everything from the first "." and
	 * a leading "+" ("12.7" gives 12, "+5" gives 5); Long drops the fraction; BigDecimal goes
	 * through double; blank numbers become null.
	 */
	private void setValueByType(String key,Object strValue,DataObject dataObject){
		if(strValue!=null)
			strValue = strValue+"";
		try{
			if(dataObject==null||dataObject.getType().getProperty(key)==null)
				return;
			String instanceclass = dataObject.getType().getProperty(key).getType().getInstanceClass().getName();
			if ("java.lang.Float".equals(instanceclass)) {
				float value = Float.valueOf(strValue + "");
				dataObject.set(key, value);
			} else if ("java.lang.Double".equals(instanceclass)) {
				double value = Double.valueOf(strValue + "");
				dataObject.set(key, value);
			} else if ("java.lang.Integer".equals(instanceclass)) {
				
				String strValue2 = strValue+"";
				if(strValue2.trim().length()==0)
					dataObject.set(key, null);
				else{
					int index = strValue2.indexOf(".");
					if(index>0){
						strValue2 = strValue2.substring(0,index);
					}
					if(strValue2.trim().startsWith("+"))
						strValue2 = strValue2.trim().substring(1);
					
					int value = Integer.valueOf(strValue2);
					dataObject.set(key, value);
				}
				
				
			} 
			else if ("[B".equals(instanceclass)) {
				
				byte[] bytes = (strValue + "").getBytes();
				dataObject.set(key, bytes);
				
			}
			else if ("java.lang.Long".equals(instanceclass)) {
				String strValue2 = strValue+"";
				if(strValue2.trim().length()==0)
					dataObject.set(key, null);
				else{
					int index = strValue2.indexOf(".");
					if(index>0){
						strValue2 = strValue2.substring(0,index);
					}
					
					long value = Long.valueOf(strValue2);
					dataObject.set(key, value);
				}
			} else if ("java.math.BigDecimal".equals(instanceclass)) {
				String strValue2 = strValue+"";
				if(strValue2.trim().length()==0)
					dataObject.set(key, null);
				else{
					if(strValue2.trim().startsWith("+"))
						strValue2 = strValue2.trim().substring(1);
					double dValue = Double.valueOf(strValue2+"");
					BigDecimal value = BigDecimal.valueOf(dValue);
					dataObject.set(key, value);
				}
				
			}
			else if("java.util.Date".equals(instanceclass)){
				if(strValue!=null&&(strValue+"").trim().length()>0){
					// Texts of up to 10 characters are parsed as yyyy-MM-dd, longer ones as
					// yyyy-MM-dd HH:mm:ss; a blank value clears the field.
					DateFormat df = new SimpleDateFormat((strValue+"").trim().length()<=10 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss");
					Date date = df.parse((strValue+""));
	 					dataObject.set(key,date );
	 			}else{
	 				dataObject.set(key,null);
	 			}
			}else {
				dataObject.set(key, strValue);
			}

		}catch(Exception ex){
			ex.printStackTrace();
			// Conversion errors are rethrown only for non-blank values; a null or blank value that
			// fails to convert, e.g. for a Float property, leaves the field unchanged.
			if(strValue!=null&&(strValue+"").trim().length()>0)
				throw new IllegalArgumentException("Value cannot be set on " + key, ex);
		}
	}
	
	//返回1：来源为底表附件，2：来源为表单附件，3：非附件
	public int isFileProperty(String fromId){
		
		fromId = fromId.trim();
		MFacesContext context = MFacesContext.getCurrentInstance();
		int index = fromId.indexOf(".");
		// The field id is the text between the first dot and the last character, and it is looked
		// up as a component in the current form's view.
		String propId = fromId.substring(index+1,fromId.trim().length()-1);
		
		FormModel formModel = (FormModel)context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		if(propId==null||propId.trim().length()==0){

			return 3;
		}
		MUIComponent com1 = FacesUtils.findComponentById(formModel.getViewRoot(), propId);
		if(com1 instanceof CustomComponent){
			String type = ((CustomComponent)com1).getCustomType();
			// Only singleFile and multiFile custom components count as attachments; "EntityVar"
			// after the first character marks a base-table source. Example:
			// "#{leaveEntityVar.att}" gives 1, "[items.att]" gives 2.
			if("singleFile".equals(type)||"multiFile".equals(type)){
				//处理文件
				//如果属性包含EntityVar，标识来源为底表，否则是表单
				if(fromId.indexOf("EntityVar")>0)
					return 1;
				else
					return 2;
			}
		}
		return 3;
	}
	
	//获取文件路径，根据fromId.
	public String getFilePath(String fromId){
		
		fromId = fromId.trim();
		MFacesContext context = MFacesContext.getCurrentInstance();
		int index = fromId.indexOf(".");
		String propId = fromId.substring(index+1,fromId.trim().length()-1);
		
		FormModel formModel = (FormModel)context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		MUIComponent com1 = FacesUtils.findComponentById(formModel.getViewRoot(), propId);
		String fileType = "";
		if(com1 instanceof CustomComponent){
			fileType = ((CustomComponent)com1).getCustomType();
		}
		
		String path = MFormContext.getFormProperties().getFileUploadPath();
		if(path.startsWith("$")){
			if("singleFile".equals(fileType))
				path = path.substring(1)+"/file/";
			else
				path = path.substring(1)+"/flow/";
		}
		return path;
	}
		
	/**
	 * Recomputes the target form's formulas that depend, directly or through other formulas, on
	 * the properties in copyPropertyList, changing mainObj and subTargetObj in memory only;
	 * callers save afterwards. With a null or empty property list nothing is collected or
	 * recomputed. subList is the sibling list that list expressions and precision lookup use.
	 */
	public void getFormularList(String targetFormId,FormModel targetModel,String targetSubVar,DataObject subTargetObj,List copyPropertyList,DataObject mainObj,List subList) throws Exception{
		List<FormulaItems> targetFormulas = new ArrayList<FormulaItems>();
		if(targetFormId==null||targetFormId.trim().length()<=0)
			return;
		
		List list = copyPropertyList;
		
		List<FormVariable> formVars1 = targetModel.getFormVariables();
		targetFormulas = targetModel.getFormulas();
		String mainEntity = "";
		String mainVar = "";
		
		String subEntity = "";
		String subVar = "";
		// The last DataObject variable of the target form is the main one; the sub variable is the
		// List variable whose entity equals targetSubVar.
		for(FormVariable formInfo : formVars1){
			String type = formInfo.getType();
			if("DataObject".equals(type)){
				mainEntity = formInfo.getEntity();
				mainVar = formInfo.getId();
			}else if("List".equals(type)){
				if(formInfo.getEntity().equals(targetSubVar)){
					subVar = formInfo.getId();
				}
			}
		}
		if(subVar!=null&&subVar.trim().length()>0){
			// The sibling rows are published as a request attribute under the sub variable id so
			// expressions over the list can read them.
			SessionContextHolder.getRequest().setAttribute(subVar, subList);
		}
		
		Type mainType = DataObjectHelper.getDataObjectOfEntity(mainEntity).getType();
		//遍历所有公式，找到可以改变的属性，添加list中
		List<FormulaItems> allList = new ArrayList<FormulaItems>();
		// Collects formulas round by round: a formula joins when its else-result mentions
		// "#{mainVar.prop}" (for main properties) or "[subVar.prop]" (otherwise) of a property
		// changed in the previous round, and its own target property seeds the next round.
		// Example: x changed, A = #{m.x}*2 joins, then formulas using #{m.A} join next round.
		while(list!=null&&list.size()>0){
			List mList = new ArrayList();
				
			for(int j=0;j<targetFormulas.size();j++){
				FormulaItems formula = targetFormulas.get(j);
				//获取公式结果字段
				String id = formula.getId();
				String[] idArr = id.split("[.]");
				String id0 = idArr[1];
				
				FormulaModel fmodel = formula.getFormulaModel();
				String result = fmodel.getElseResult();
				// Formulas with a blank else-result are never collected, whatever their if-list
				// contains.
				if(result==null||result.trim().length()==0)
					continue;;
				
				boolean isCanFlag = false;
				for(int i=0;i<list.size();i++){
					String property = list.get(i).toString();
					String optValue = "";
					String replaceStr = "";
					if(mainType.getProperty(property)!=null){
						optValue = mainVar + "." + property;
						replaceStr = "#{" + optValue + "}";
					}
					else{
						optValue = subVar + "." + property;
						replaceStr = "[" + optValue + "]";
					}
					if(result.contains(replaceStr)){
						isCanFlag = true;
						break;
					}
				}
				if(isCanFlag){
					mList.add(id0);
					allList.add(formula);
				}
			}
			list = mList;
		}
		
		//执行重新运算
		while(allList!=null&&allList.size()>0){

			List allListCopy = new ArrayList();
			allListCopy.addAll(allList);
			
			for(int i=0;i<allListCopy.size();i++){
				FormulaItems formula = (FormulaItems)allListCopy.get(i);
				
				boolean isCalculate = true;
				
				FormulaModel fmodel = formula.getFormulaModel();
				if(fmodel!=null){
					//验证运算符 ，如if select
					String itemsId = formula.getId();
					String type = fmodel.getSetType();
					String elseresult = fmodel.getElseResult();
					//表达式处理
					if("1".equals(type)){
						List ifconditionList = new ArrayList();
						List resultsList = new ArrayList();
						List<IfModel> ifmodelList = fmodel.getIfList();
						for(int j=0;j<ifmodelList.size();j++){
							IfModel ifmodel = ifmodelList.get(j);
							String ifcondition = ifmodel.getIfCondition();
							
							String ifresult = ifmodel.getIfResult();
							
							String ifconditionValue ="";
							ifconditionList.add(ifconditionValue);
							resultsList.add(ifresult);
						}
						elseresult = getFlag(ifconditionList,resultsList,elseresult);
					}
					
					for(FormulaItems formula2 : allList){
						String id = formula2.getId();
						FormulaModel fmodel2 = formula2.getFormulaModel();
						
						if(fmodel2!=null){
							if(elseresult.contains(id)){
								isCalculate = false;
								break;
							}
						}
					}
					if(isCalculate){	
						String[] idArr = itemsId.split("\\.");
						String variable0 = idArr[0];
						String fromId1 = idArr[1];
						
						String instanceClass="";
						if(variable0.equals(mainVar)){
							if(mainObj!=null){
								Type dataTy = mainObj.getType().getProperty(fromId1).getType();
								instanceClass = dataTy.getInstanceClass().getName();
							}
							
						}
						else{
							if(subTargetObj!=null){
								Type dataTy = subTargetObj.getType().getProperty(fromId1).getType();
								instanceClass = dataTy.getInstanceClass().getName();
							}	
						}
						//针对属性是数字的处理，如果公式中返回非数字，则需要进行转化
						String gridId="";
						//如果为表达式
						if("0".equals(type)){
							TargetExpressionHelper helper =new TargetExpressionHelper();
							
							//执行条件结果获取
							String result=helper.getFormulaResult(elseresult, subVar, subTargetObj, mainVar, mainObj);
							Object result2Value = result; 
							
							if(variable0.equals(mainVar)){
								if(mainObj!=null){
									String typeName = mainObj.getType().getProperty(fromId1).getType().getName();
									if(!"String".equals(typeName)){
										result2Value = getCaculateResult(result);	
									}
								}	
							}
							else{
								if(subTargetObj!=null){
									String typeName = subTargetObj.getType().getProperty(fromId1).getType().getName();
									if(!"String".equals(typeName)){
										result2Value = getCaculateResult(result);	
									}
								}
							}
							
							
							// Decimal targets are rounded half-up to the precision stored for the
							// field; text that does not parse as a number becomes 0 at that
							// precision. Example: "3.14159" with precision 2 gives 3.14.
							if("java.lang.Float".equals(instanceClass)||"java.lang.Double".equals(instanceClass)||"java.math.BigDecimal".equals(instanceClass) ){
								int precision = 0;
								
								if(result2Value!=null&&result2Value.toString().trim().length()>0){
									
									
									if(variable0.equals(mainVar)){
										precision = getPrecision(formVars1, mainObj, subList, fromId1, instanceClass, variable0);
									}
									else{
										precision = getPrecision(formVars1, null, subList, fromId1, instanceClass, variable0);
									}
									
									Double f = 0.0;
									try{
										f = Double.valueOf(result2Value.toString());
									}
									catch(Exception ex){
										//不处理
									}
									BigDecimal b = BigDecimal.valueOf(f.doubleValue());
									result2Value = b.setScale(precision, BigDecimal.ROUND_HALF_UP);
								}
							}
							else if("java.lang.Integer".equals(instanceClass)){
								// Integer and Long targets are rounded to the nearest whole
								// number, e.g. "2.5" gives 3.
								Double f = Double.valueOf(result2Value.toString());
								result2Value = Integer.valueOf(Math.round(f)+"");
							}
							else if("java.lang.Long".equals(instanceClass)){
								Double f = Double.valueOf(result2Value.toString());
								result2Value = Math.round(f);
							}
							if(variable0.equals(mainVar)){
								if(mainObj!=null){
									mainObj.set(fromId1,result2Value);
								}	
							}
							else{
								if(subTargetObj!=null){
									subTargetObj.set(fromId1,result2Value);		
								}	
							}	
						}
						else{
							//表达式重新编译
							TargetExpressionHelper helper =new TargetExpressionHelper();
							//执行条件结果获取
							String result2=helper.getFormulaResult(elseresult, subVar, subTargetObj, mainVar, mainObj);
							// If-list formulas: each condition and result is evaluated, results
							// converted, and the first true condition picks the value, falling
							// back to the evaluated else-result; with an empty if-list no value is
							// set.
							List ifconditionList = new ArrayList();
							List resultsList = new ArrayList();
							List<IfModel> iflist = fmodel.getIfList();
							if(iflist!=null&&iflist.size()>0){
								for(IfModel ifmodel : iflist){
									String ifcondition = ifmodel.getIfCondition();
									
									String ifresult = ifmodel.getIfResult();
									
									String ifconditionValue =helper.getConditionResult(ifcondition, subVar, subTargetObj, mainVar, mainObj);
									String ifresultValue =helper.getFormulaResult(ifresult, subVar, subTargetObj, mainVar, mainObj);
									ifconditionList.add(ifconditionValue);
									Object ifValue = getCaculateResult(ifresultValue);
									resultsList.add(ifValue);
								}
								
								
								Object result3 = getFlag(ifconditionList,resultsList,result2);;
								if("java.lang.Float".equals(instanceClass)||"java.lang.Double".equals(instanceClass)||"java.math.BigDecimal".equals(instanceClass) ){
								
									if(result3!=null&&result3.toString().trim().length()>0){
										int precision = getPrecision(formVars1, mainObj, subList, fromId1, instanceClass, variable0);
										Double f = Double.valueOf(result3+"");
										BigDecimal b = BigDecimal.valueOf(f.doubleValue());
										// Decimal results are rounded to the field precision and
										// stored as text here, unlike the plain-expression case.
										result3 = b.setScale(precision, BigDecimal.ROUND_HALF_UP)+"";
									}
									
								}
								if(variable0.equals(mainVar)){
									if(mainObj!=null){
										mainObj.set(fromId1,result3);
									}	
								}
								else{
									if(subTargetObj!=null){
										subTargetObj.set(fromId1,result3);
									}
								}
							}
						}
						// Removing the formula lets those that referred to it run on a later pass.
						allList.remove(formula);
					}
				}
			}
		}

	}
	
	/**
	 * Finds the entity behind variable0, from the main variable when mainObj is given or from the
	 * list variable (whether or not subList has rows), and reads the field's M_PRECISION from the
	 * template metadata tables by entity name and property id; an unknown variable gives 0.
	 */
	private int getPrecision(List<FormVariable> formVars1,DataObject mainObj,List subList,String fromId1,String instanceClass,String variable0){
		int precision = 0;
		String targetEntity = null;
		for(FormVariable formInfo : formVars1){
			
			if(formInfo.getType().equals("DataObject")){
				if(variable0.equals(formInfo.getId())){
					if(mainObj!=null){
						DataObject formObj = mainObj;
						instanceClass = formObj.getType().getProperty(fromId1).getType().getInstanceClass().getName();
						targetEntity = formInfo.getEntity();
					}
					break;
				}
			}else if(formInfo.getType().equals("List")){ 
				if(variable0.equals(formInfo.getId())){
					if(subList!=null&&subList.size()>0){
						List datalist = subList;
						Iterator iter = datalist.iterator();
			        	if (iter.hasNext()) {
			        		DataObject formObj = (DataObject)iter.next();
							instanceClass = formObj.getType().getProperty(fromId1).getType().getInstanceClass().getName();
							targetEntity = formInfo.getEntity();
						}
					}else{
						targetEntity = formInfo.getEntity();
						break;
					}
				}
			}
		}
		if(targetEntity!=null){
			StringBuffer sql = new StringBuffer();
			sql.append("select M_PRECISION from mf_tmpl_entity_property where ");
			sql.append("m_entity_uuid=(select m_uuid from mf_tmpl_entity where m_entity='"+targetEntity+"') and m_mid='"+fromId1+"'");
			DataService dataService = (DataService) MFormContext.getService("DataService");
			precision = (Integer)dataService.querySqlValue(sql.toString(), null, null);
		}
		return precision;
	}
	
	/**
	 * fromId value that stands for the link to the running process instance: setObjValue and
	 * addRepeatData write the trigger title into the field and the flow's URL into its "Url"
	 * companion.
	 */
	private static String PROCESS_INS_RELATIVE = "[m_pRelaDoc]";

}
