/*
 * Runs the pre-deduction control for form triggers: it finds target-form rows that match a
 * trigger's condition mappings, evaluates the copy formulas, and adds or subtracts the result on
 * an occupied-amount property. When the flow passes, it also writes the mapped values, then saves
 * and audit-logs the rows. beforeControlExcute, passBeforeControl and unpassBeforeControl scan the
 * target form's formulas for pre-deduction entries, call updateMessageExcute with different
 * isPass/isStart flags, and then recalculate the other formulas on the returned objects.
 * unpassListBeforeControl does the same through cancelData, which reloads source data by business
 * id instead of reading the current request. Results pass between methods as lists of maps keyed
 * "mainObj" and "subObj". Formulas are rewritten by text substitution of #{var.prop}, [list.prop]
 * and sum(...) before the JEXL engine evaluates them.
 */
package com.gallarel.form.engine.trigger;

import com.gallarel.client.foundation.message.MessageHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.custom.formula.model.FormulaItems;
import com.gallarel.form.admin.custom.formula.model.FormulaModel;
import com.gallarel.form.admin.custom.formula.model.IfModel;
import com.gallarel.form.admin.custom.helper.ExpressionHelper;
import com.gallarel.form.admin.custom.helper.FormulaConvertException;
import com.gallarel.form.admin.custom.helper.ValueValidator;
import com.gallarel.form.admin.custom.trigger.model.DataMapping;
import com.gallarel.form.admin.custom.trigger.model.FormTrigger;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormException;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.FormContainer;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlSandbox;
import org.apache.commons.lang.StringUtils;

/**
 * 预控制处理
 */
public class BeforeControlHelper {

	// Field values are put into the formulas as text; the engine, sandboxed with no permitted
	// classes as in DataTriggerHelper, evaluates only operators and literals.
	private static final JexlEngine JEXL = new JexlBuilder().sandbox(new JexlSandbox(false)).create();

	/**
	 * 将主表单属性的值设置为零
	 * @param model    目标表单模型
	 * @param mainType 目标实体类型
	 * @param formVar  当前表单主实体符号
	 * @param str      字符串
	 * @return   替换后的字符串
	 */
	private String clearMainObjectProValue(FormModel model, Type mainType,
			String formVar, String str) {
		// Acts only when both mainType and formVar are non-null; otherwise str comes back
		// unchanged. The incoming formVar matters only as that gate, because the loop below
		// replaces it.
		if(mainType !=null&&formVar!=null){
			List<FormVariable> variables = model.getFormVariables();
			// formVar ends up as the id of the last variable of type "DataObject" in the model.
			// For example, variables [s (List), m (DataObject)] give formVar "m".
			for(FormVariable variable:variables){
				if("DataObject".equals(variable.getType())){
					formVar = variable.getId();
				}
			}
			
			// Every property of mainType is tried in turn, and each "#{formVar.prop}" occurrence
			// is replaced by "0.00". For example, "#{m.budget}-[s.amt]" with a property budget
			// becomes "0.00-[s.amt]", so main-table terms contribute nothing to the evaluated
			// value.
			List props = mainType.getProperties();
			Iterator iter = props.iterator();
			while(iter.hasNext()){
				Property property = (Property)iter.next();
				StringBuffer fullName = new StringBuffer();
				fullName.append("#{");
				fullName.append(formVar);
				fullName.append(".");
				fullName.append(property.getName());
				fullName.append("}");
				if(str.indexOf(fullName.toString())>=0){
					str = str.replace(fullName.toString(), "0.00");
				}
			}
			return str;
		}else{
			return str;
		}
	}

	/**
	 * 更新或者添加数据
	 * @param trigger 预提控制集合
	 * @param toIdcom 目标属性Id
	 * @param isPass      true:流程通过的时候    false： 流程拒绝  或者草稿
	 * @param occupyProperty  被占金属性Id
	 * @param isStart         true:流程刚刚启动   false : 不是刚刚启动
	 * @param title           标题
	 */
	public List updateMessageExcute(FormTrigger trigger, String toIdcom,boolean isPass,String occupyProperty,boolean isStart,String title) {		
		// formHelper and formStore are looked up here but play no part in the query or the write
		// steps below.
		FormContentHelper formHelper = new FormContentHelper();
		FormStore formStore = (FormStore) MFormContext
			.getService("matrixFormStore");
		FormModel model = null;
		MFacesContext context = MFacesContext.getCurrentInstance();
		// 获得表单模型
		FormModel model0 = (FormModel) context.getExternalContext()
				.getRequestMap().get(ActionConstants.FORM_MODEL);
		// The source side of each condition mapping is classified against the variables of the
		// form model stored in the request under ActionConstants.FORM_MODEL, so a request without
		// that model fails here, before the try block.
		List<FormVariable> formVars1 = model0.getFormVariables();
		//目标表单Id
		String formId = trigger.getTargetFormId();
		// 源和目标属性Id
		List<DataMapping> copyList = trigger.getCopyList();
		// With no copy mappings there is nothing to write, so the method returns null before any
		// lookup; every caller treats null like an empty result.
		if(copyList==null||copyList.size()==0){
			return null;
		}
		DataService dataService = (DataService) MFormContext
                .getService("DataService");
		//条件
		List<DataMapping> conditionList = trigger.getConditionCopyList();
		
		// Any exception inside this block, including the "no suitable result" exceptions thrown
		// below, is printed and reported to the current user as a warning, and the method returns
		// null. Rows saved before the failure stay saved.
		try {
			// The target form model is always the latest one for the trigger's target form id; its
			// variables decide whether each condition's target side is a sub-table (List) or a
			// main table (DataObject).
			model = MFormContext.getExecutionService()
					.getLatestFormModelByFDID(formId);
			//目标表单变量信息
			List<FormVariable> formVars = model.getFormVariables();
			String entityName = "";  //数据对象名称
			String subconEntity = ""; //子表单实体
			String mainconEntity = "";  //主表单实体
			String conFormVarId = "";//源子表单变量
			String mainFormVarId = "";
			String conFormVarName = "";//源子表单名称
			String mainFormVarName = "";
			boolean iscurSub = false; //是否为当前表单
			boolean targetMain = false; //目标是否有有主表
			boolean targetSub = false; //目标是否有从表
			String targetVar = ""; //目标主表单变量Id
			// Each condition mapping has ids of the form "variable.property". The target
			// variable's type fills the target sub/main entity fields, and the source variable's
			// type fills the source sub/main fields. When several mappings match, later ones
			// overwrite earlier values.
			for(int j=0;j<conditionList.size();j++){
				DataMapping conditionmap = conditionList.get(j);
				String fromIdcon = conditionmap.getFromId();
				String toIdcon = conditionmap.getToId();
				// The ids are split on dots; an id without a dot makes the later [1] access throw,
				// which the catch below turns into the failure warning.
				String[] fromcon = fromIdcon.split("\\.");
				String[] tocon = toIdcon.split("\\.");
				String fromcon0 = fromcon[0];
				String tocon0 = tocon[0];
				//获得子表单实体变量
				for(FormVariable variable:formVars){
					if(tocon0.equals(variable.getId())&&"List".equals(variable.getType())){
						subconEntity = variable.getEntity();
						targetSub = true; 
					}
					if(tocon0.equals(variable.getId())&&"DataObject".equals(variable.getType())){
						mainconEntity = variable.getEntity();
						targetVar = tocon0;
						targetMain = true; 
					}
				}
				//获得当前表单变量、名称信息
				for(FormVariable variable:formVars1){
					if(fromcon0.equals(variable.getId())&&"List".equals(variable.getType())){
						if(fromcon0.equals(variable.getId())){
							conFormVarId = fromcon0; //当前表单子表单变量
							conFormVarName = variable.getName();
							iscurSub = true; //是否为当前表单的子表单
						}
					}
					if(fromcon0.equals(variable.getId())&&"DataObject".equals(variable.getType())){
						mainFormVarId = fromcon0;
						mainFormVarName = variable.getName();
					}
				}
			}
			//目标实体类型
			Type mainType = null;
			// mainType is the SDO type of the target main entity, taken from a data object of that
			// entity. It stays null when no condition targets a DataObject variable, which later
			// routes every write to the sub object.
			if(mainconEntity!=null&&mainconEntity.trim().length()>0){
				mainType  = DataObjectHelper.getDataObjectOfEntity(mainconEntity).getType();
			}
			// 获得目标对象实体名称
			if(targetSub&&targetMain){
				// When the conditions reference both a target main and a target sub variable, the
				// query runs against an entity named by inserting "MQ" before the last dotted
				// segment of the sub entity. For example, "a.b.Item" gives "a.b.MQItem", and
				// "Item" (index -1) gives "MQItem".
				int index = subconEntity.lastIndexOf(".");
				String pre = subconEntity.substring(0,index+1);
				String post = subconEntity.substring(index+1,subconEntity.length());
				entityName = pre+"MQ"+post;
			}else if(!targetSub&&targetMain){
				// With only a main or only a sub target, that entity is queried directly; with
				// neither, entityName stays "" and the query text starts "from  where".
				entityName = mainconEntity;
			}else if(targetSub&&!targetMain){
				entityName = subconEntity;
			}
			Object data2 = null;
			DataObject querydata = null;
			//是否为List类型
			if(iscurSub){
				data2 = context.getExternalContext().getRequestMap().get(conFormVarId);	
				// If the request holds no List under that id, the method returns null without
				// querying or writing anything.
				if(data2 instanceof List){
					List objList = new ArrayList();
					List dataList=(List)data2;
					for(int k=0;k<dataList.size();k++){
						DataObject curSubObj = (DataObject)dataList.get(k);
						// The query for one source row has the form "from <entity> where c1 and c2
						// …", with one clause per condition mapping whose source object is
						// present.
						StringBuffer hql = new StringBuffer();
						DataObject subcurObj = null;
						hql.append("from "+entityName);
						hql.append(" where ");
						StringBuffer hql2 = new StringBuffer();
						for(DataMapping conditionmap:conditionList){
							String fromIdcon = conditionmap.getFromId();
							String toIdcon = conditionmap.getToId();
							String[] fromcon = fromIdcon.split("\\.");
							String[] tocon = toIdcon.split("\\.");
							String fromcon0 = fromcon[0];
							String fromcon1 = fromcon[1];
							String tocon1 = tocon[1];
							Object formVarObj = null;
							// Conditions on the source main variable read the main object from the
							// request. All other conditions read the current sub-row, which is
							// also kept as subcurObj so later formulas are evaluated against that
							// row.
							if(fromcon0.equals(mainFormVarId)){
								formVarObj = context.getExternalContext().getRequestMap().get(fromcon0);
							}else{
								formVarObj = dataList.get(k);
								subcurObj = (DataObject)dataList.get(k);
							}
							if(formVarObj!=null&&formVarObj instanceof DataObject){
								DataObject infoObj = (DataObject)formVarObj;
								Object fromconvalue = infoObj.get(fromcon1);
								// " and " is appended only when clause text already exists, so the
								// first condition has no leading connector.
								if(new String(hql2)!=null&&new String(hql2).trim().length()>0){
									hql2.append(" and ");
								}
								// If the source type has a sibling property named prop+"Id", the
								// clause compares the target's "<to>Id" with that id. For example,
								// source "m.dept" with deptId "D1" mapped to target "t.dept" gives
								// " deptId = 'D1'".
								if(infoObj.getType().getProperty(fromcon1+"Id")!=null){
									String fromconIdvalue = (String)infoObj.get(fromcon1+"Id");
									hql2.append(" "+tocon1+"Id = '"+escapeLiteral(fromconIdvalue)+"'");
								}else{
									// A null value or the text "null" becomes an "is null" test
									// instead of an equality. Any other value is quoted through
									// escapeLiteral, so embedded single quotes are doubled.
									if(fromconvalue!=null&&!"null".equals(fromconvalue)){
										hql2.append(" "+tocon1+"='"+escapeLiteral(fromconvalue)+"'");
									}else{
										hql2.append(" "+tocon1 + " is null ");
									}
								}
							}
						}
						hql.append(hql2); 
						List queryResult  =  dataService.queryList(hql.toString(), null);
						// Every matching target row is processed. Zero matches for any source row
						// throws, which ends the whole call with the warning and a null result.
						if(queryResult!=null&&queryResult.size()>0){
							for(int i=0;i<queryResult.size();i++){
								querydata = (DataObject)queryResult.get(i);
								DataObject mainObj = null ;
								DataObject subObj = null;
								// The target row's mBizId loads the target main object. When not
								// passing, the target main variable's request attribute is set to
								// null; when passing, it is set to the loaded main object if one
								// was found.
								if(querydata.getType().getProperty("mBizId")!=null){
									String mBizId = querydata.getString("mBizId");
									if(mainconEntity!=null){
										mainObj = dataService.load(mainconEntity, mBizId);
									}
									if(!isPass){  //回写时进行原值存储
										MFormContext.setRequestAttribute(targetVar, null);
									}else{
										if(mainObj!=null){
											MFormContext.setRequestAttribute(targetVar, mainObj);
										}
									}
								}
								// The target row's uuid loads the matching target sub object from
								// the sub entity.
								if(querydata.getType().getProperty("uuid")!=null){
									String uuid = querydata.getString("uuid");
									subObj = dataService.load(subconEntity, uuid);
								}
								// isExistSetItem records whether any copy mapping's condition
								// held. outoccupy is never changed, so the occupied-amount step
								// runs for every satisfied mapping.
								boolean isExistSetItem = false;
								boolean outoccupy = true;
								for(DataMapping dataCopy:copyList){
									String from = dataCopy.getFromId();
									String to = dataCopy.getToId();
									
									//获得数据条件是否满足
									String conditionStr = dataCopy.getCondition();
									ExpressionConvertHelper helper2 = new ExpressionConvertHelper();
							         //获得当前表单上下文信息		
									 String curFormId = MFacesContext.getCurrentInstance().getExternalContext()
					                              .getRequestParameterMap().get("formId");
									// Each copy mapping's condition is evaluated against the
									// current source sub-row, using the formId request parameter
									// as the current form id. ExpressionHelper.getFlag then turns
									// the resulting text into a boolean.
									String conditionVal = helper2.getSubConditionResult(conditionStr,curFormId,curSubObj);
									boolean flag = ExpressionHelper.getFlag(conditionVal);
									if(flag){
										//数据条件满足
										isExistSetItem = true;
										String fromValue = "";
										String fromValue2 = "";
										// The copy mapping's toId must also be "var.prop"; only
										// its property part is used as the field to write.
										String[] toAttributes = to.split("\\.");
									    String toAttributes1 = toAttributes[1];
									    // Two values are computed. fromValue uses the target sub
									    // object and the source row and becomes the copied value.
									    // fromValue2 is evaluated without a target sub object and
									    // drives the occupied-amount change. Except at the start
									    // of a rejected flow, main-table references in
									    // fromValue2's formula are first replaced by 0.00.
									    if(!isPass){  //流程不通过时
									    	fromValue = helper2.getFormulaResult(from, formId,subObj,subcurObj,"",null); // 字符串
									    	// 回写时不需要减被占金的属性 "#{tableGroupVar.pName}此处转换成0"
									    	if(!isStart){
									    		from = this.clearMainObjectProValue(model, mainType, conFormVarId, from);
									    	}
											fromValue2= helper2.getFormulaResult(from,formId,null,subcurObj,"",null); // 字符串
										}else{
											fromValue = helper2.getFormulaResult(from,formId,subObj,subcurObj,"",null); // 字符串
											from = this.clearMainObjectProValue(model, mainType, conFormVarId, from);
											fromValue2= helper2.getFormulaResult(from, formId, null,subcurObj,"",null); // 字符串
										}
									    // If the formula text cannot be evaluated, it is returned
									    // as is, and setValueByType's numeric parsing of it then
									    // fails and leaves the field unchanged.
									    Object calculateValue = getCaculateResult(fromValue);
									    if(isPass){
									    	//主从表分开 或者主表
									    	if(mainType!=null&&(mainType.getProperty(toAttributes1)!=null)){
									    		setValueByType(toAttributes1,calculateValue,mainObj);
									    	}else{
									    		setValueByType(toAttributes1,calculateValue,subObj);
									    	}
									    }
									    //占金、回写
									    if(outoccupy){
									    	// occupyProperty is the caller's formula id,
									    	// "var.prop". Its property part is adjusted on the
									    	// main object when the main type has it, otherwise on
									    	// the sub object. For example, with occupied 100 and
									    	// fromValue2 evaluating to -30, the absolute value 30
									    	// gives 130 at start and 70 otherwise.
									    	String[] occupyArr = occupyProperty.split("\\.");
									    	// 被占金属性
									    	String occupyPro = occupyArr[1];
									    	if(mainType!=null&&(mainType.getProperty(occupyPro)!=null)){
									    		mainObj.get(occupyArr[1]);
									    		caculateValueByType(occupyArr[1],mainObj,isStart,fromValue2);
									    	}else{
									    		caculateValueByType(occupyArr[1],subObj,isStart,fromValue2);
									    	}
									    }
									}
								}
								// If no copy mapping's condition held for this target row, the
								// whole call returns null at once, without saving this row. Rows
								// saved for earlier source rows stay saved.
								if(!isExistSetItem){
									//数据条件不存在
									return null;
								}
								// The main object is saved before the sub object, and each save
								// writes an update audit entry with the source variable's display
								// name and the given title.
								if(mainObj!=null){
									dataService.saveOrUpdate(mainObj);
									//写入审计日志
									DataAuditHelper.auditLog("update",mainFormVarName,title,mainconEntity,mainObj);
								}
								if(subObj!=null){
									dataService.saveOrUpdate(subObj);
									//写入审计日志
									DataAuditHelper.auditLog("update",conFormVarName,title,subconEntity,subObj);
								}
								// Each processed target row adds one map; a key is left out when
								// its object was not loaded.
								HashMap dataMap = new HashMap();
								if(mainObj!=null){
									dataMap.put("mainObj", mainObj);
								}
								if(subObj!=null){
									dataMap.put("subObj", subObj);
								}
								objList.add(dataMap);
							}
						}else{
							throw new Exception("invalid condtion, no suitable result");
						}
					}
					// The list collects every matched target row over all source sub-rows, in
					// query order.
					return objList;
				}else{
					return null;
				}
			}else{
				// Without a source sub-table, a single query is built from the request objects of
				// the condition variables.
				StringBuffer hql = new StringBuffer();
				hql.append("from "+entityName);
				hql.append(" where ");
				StringBuffer hql2 = new StringBuffer();
				for(DataMapping conditionmap:conditionList){
					String fromIdcon = conditionmap.getFromId();
					String toIdcon = conditionmap.getToId();
					String[] fromcon = fromIdcon.split("\\.");
					String[] tocon = toIdcon.split("\\.");
					String fromcon0 = fromcon[0];
					String fromcon1 = fromcon[1];
					String tocon1 = tocon[1];
					// A condition whose source variable is not a DataObject in the request adds no
					// clause. If no condition adds one, the query ends in "where " and fails,
					// which the catch reports.
					Object formVarObj = context.getExternalContext().getRequestMap().get(fromcon0);
					if(formVarObj!=null&&formVarObj instanceof DataObject){
						DataObject infoObj = (DataObject)formVarObj;
						Object fromconvalue = infoObj.get(fromcon1);
						if(new String(hql2)!=null&&new String(hql2).trim().length()>0){
							hql2.append(" and ");
						}
						if(infoObj.getType().getProperty(fromcon1+"Id")!=null){
							String fromconIdvalue = (String)infoObj.get(fromcon1+"Id");
							hql2.append(" "+tocon1+"Id = '"+escapeLiteral(fromconIdvalue)+"'");
						}else{
							if(fromconvalue!=null&&!"null".equals(fromconvalue)){
								hql2.append(" "+tocon1+"='"+escapeLiteral(fromconvalue)+"'");
							}else{
								hql2.append(" "+tocon1+" is null ");
							}
						}
					}
				}
				hql.append(hql2); 
				List queryResult  =  dataService.queryList(hql.toString(), null);
				if(queryResult!=null&&queryResult.size()>0){
					// Only the first matching target row is used in this branch, unlike the
					// per-row branch above, which processes every match.
					querydata = (DataObject)queryResult.get(0);
					DataObject mainObj = null ;
					DataObject subObj = null;
					if(querydata.getType().getProperty("mBizId")!=null){
						String mBizId = querydata.getString("mBizId");
						if(mainconEntity!=null){
							mainObj = dataService.load(mainconEntity, mBizId);
						}
						if(!isPass){  //回写时进行原值存储
							MFormContext.setRequestAttribute(targetVar, null);
						}else{
							// The attribute is set whenever the main entity name is non-null, even
							// when the load returned null.
							if(mainconEntity!=null){
								MFormContext.setRequestAttribute(targetVar, mainObj);
							}
						}
					}
					if(querydata.getType().getProperty("uuid")!=null){
						String uuid = querydata.getString("uuid");
						subObj = dataService.load(subconEntity, uuid);
					}
					boolean isExistSetItem = false;
					boolean outoccupy = true;
					for(DataMapping dataCopy:copyList){
						String from = dataCopy.getFromId();
						String to = dataCopy.getToId();
						//获得数据条件是否满足
						String conditionStr = dataCopy.getCondition();
						ExpressionConvertHelper helper2 = new ExpressionConvertHelper();
						// Conditions here are evaluated without a source row, since there is no
						// sub-table.
						String conditionVal = helper2.getConditionResult(conditionStr);
						boolean flag = ExpressionHelper.getFlag(conditionVal);
						if(flag){
							//数据条件满足
							isExistSetItem = true;
							String fromValue = "";
							String fromValue2 = "";
							String[] toAttributes = to.split("\\.");
						    String toAttributes1 = toAttributes[1];
						    if(!isPass){  //流程不通过时
						    	fromValue = helper2.getFormulaResult(from, formId,subObj,null,"",null); // 字符串
						    	// 回写时不需要减被占金的属性 "#{tableGroupVar.pName}此处转换成0"
						    	if(!isStart){
						    		from = this.clearMainObjectProValue(model, mainType, conFormVarId, from);
						    	}
								fromValue2= helper2.getFormulaResult(from,formId,null,null,"",null); // 字符串
								// In the non-passing case, both values come from the formula
								// evaluated without a target sub object; main-table references are
								// cleared unless the flow is just starting.
								fromValue = fromValue2;
							}else{
								fromValue = helper2.getFormulaResult(from,formId,subObj,null,"",null); // 字符串
								from = this.clearMainObjectProValue(model, mainType, conFormVarId, from);
								fromValue2= helper2.getFormulaResult(from, formId, null,null,"",null); // 字符串
							}
						    Object calculateValue = getCaculateResult(fromValue);
						    if(isPass){
						    	if(mainType!=null&&(mainType.getProperty(toAttributes1)!=null)){
						    		setValueByType(toAttributes1,calculateValue,mainObj);
						    	}else{
						    		setValueByType(toAttributes1,calculateValue,subObj);
						    	}
						    }
						    //占金、回写
						    if(outoccupy){
						    	String[] occupyArr = occupyProperty.split("\\.");
						    	// 被占金属性
						    	String occupyPro = occupyArr[1];
						    	if(mainType!=null&&(mainType.getProperty(occupyPro)!=null)){
						    		caculateValueByType(occupyArr[1],mainObj,isStart,fromValue2);
						    	}else{
						    		caculateValueByType(occupyArr[1],subObj,isStart,fromValue2);
						    	}
						    }		
						}
					}
					if(!isExistSetItem){
						//数据条件不存在
						return null;
					}
					if(mainObj!=null){
						dataService.saveOrUpdate(mainObj);
						//写入审计日志
						DataAuditHelper.auditLog("update",mainFormVarName,title,mainconEntity,mainObj);
					}
					if(subObj!=null){
						dataService.saveOrUpdate(subObj);
						//写入审计日志
						DataAuditHelper.auditLog("update",conFormVarName,title,subconEntity,subObj);
					}
					// The result always holds exactly one map in this branch.
					List objList = new ArrayList();
					HashMap dataMap = new HashMap();
					if(mainObj!=null){
						dataMap.put("mainObj", mainObj);
					}
					if(subObj!=null){
						dataMap.put("subObj", subObj);
					}
					objList.add(dataMap);
					
					return objList;
				}else{
					// No match throws, so the catch below reports the failure and the caller
					// receives null.
					throw new Exception("invalid condition, no suitable result");
				}
			}
		} catch (Exception ex) {
			// Failures never reach the caller as exceptions; the user gets a warning built from
			// the title, and null is returned.
			ex.printStackTrace();
			MessageHelper msgHelper = new MessageHelper();
			msgHelper.sendWarnMsgToSelf(title+" 数据回写失败 请与管理员联系!");
			return null;
		} 
		
	}
	
	
	/**
	 * 获得触发器对象
	 * @return 触发器
	 */
	public FormTrigger getFormTrigger(){
		// Builds a fixed sample trigger in memory: status 0, event point 0, event type 3, start
		// type 1, a copy list that sums a list field into a target main field, and a condition
		// list that joins a source main field to a target main field.
		FormTrigger trigger = new FormTrigger();
		trigger.setStatus(0);
		trigger.setEventPoint(0);
		trigger.setCheckPointFlowId("LeaveFlow");
		trigger.setEventType(3);
		trigger.setStartType(1);
		trigger.setEventPdid("4028818956786786015678c80c4c0017");
		trigger.setTargetFormId("TestForm123");
		List<DataMapping> list = new ArrayList<DataMapping>();
		DataMapping map = new DataMapping();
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
	 * 按字段类型转换条件sql
	 * 
	 * @param infoObj
	 *            源数据对象
	 * @param fromAttribute
	 *            源属性名
	 * @param value
	 *            值
	 * @param toAttribute
	 *            目标字段名
	 * @return 结果
	 */
	private String getToString(DataObject infoObj, String fromAttribute,
			 Object value,String toAttribute) {
		// 源属性
		Type dataTy = infoObj.getType().getProperty(fromAttribute)
				.getType();
		// The clause format depends on the source property's instance class and the configured
		// database type. Oracle wraps dates in to_date with the 'yyyy-mm-dd hh24:mi:ss' pattern,
		// so the value text must match it. DB2 compares date(column) with the quoted value. Every
		// other case is a plain quoted equality.
		String dataClass = dataTy.getInstanceClass().getName();
		String dbType = MFormContext.getFormProperties().getDbType();
		if (dbType.equals("oracle")) {
			if (dataClass.equals("java.util.Date")) {
				return " " + toAttribute + " = to_date('" + escapeLiteral(value)
						+ "','yyyy-mm-dd hh24:mi:ss')";
			} else {
				return " " + toAttribute + " = '" + escapeLiteral(value) + "'";
			}
		} else if (dbType.equals("db2")) {
			if (dataClass.equals("java.util.Date")) {
				return " date(" + toAttribute + ") = " + "'" + escapeLiteral(value) + "'";
			} else {
				return " " + toAttribute + " = " + "'" + escapeLiteral(value) + "'";
			}
		} else {
			return " " + toAttribute + " = '" + escapeLiteral(value) + "'";
		}
	}
	
	/**
	 * 将值转为字符串并转义其中的单引号，用于拼入查询语句的字符串常量
	 * @param value 值
	 * @return 转义后的字符串
	 */
	private static String escapeLiteral(Object value) {
		// String.valueOf turns null into "null", so a null value becomes the literal 'null'. Each
		// single quote is doubled, for example a'b becomes a''b.
		return StringUtils.replace(String.valueOf(value), "'", "''");
	}
	
	
	/**
	 * 对计算结果进行求值，将运算结果取出自后返回
	 * 
	 * @param formula
	 *            公式
	 */
	public Object getCaculateResult(String formula) {
		try {
			// A new, empty MapContext is used on every call, so the formula resolves no variables
			// and must already be fully substituted; for example, "2*3+1" gives 7. Any parse or
			// evaluation failure returns the formula text itself, so callers may receive a String.
			Object result = JEXL.createExpression(formula).evaluate(new MapContext());
			return result;
		} catch (Exception e) {
			// 无法求值时原样返回公式
			return formula;
		}
	}
	

	/**
	 * Returns the "var.prop" text inside "#{...}" or "[...]" when it contains a dot and no further
	 * braces or brackets, and null in every other case. Examples: "#{m.amount}" gives "m.amount",
	 * "[s.qty]" gives "s.qty", "#{amount}" gives null, and "sum([s.qty])" gives null.
	 */
	public String getProperty(String attribute) {
		// 公式类型
		if (attribute.startsWith("#{") && attribute.endsWith("}")) {
			attribute = attribute.substring(2, attribute.length() - 1);
			if (attribute.contains("{") || attribute.contains("}")
					|| attribute.contains("[") || attribute.contains("]")) {
				return null;
			} else {
				if (attribute.contains("."))
					return attribute;
				else
					return null;
			}
		} else if (attribute.startsWith("[") && attribute.endsWith("]")) {
			attribute = attribute.substring(1, attribute.length() - 1);
			if (attribute.contains("{") || attribute.contains("}")
					|| attribute.contains("[") || attribute.contains("]")) {
				return null;
			} else {
				if (attribute.contains("."))
					return attribute;
				else
					return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * 判断是否存在Property
	 * @param attribute  标识符
	 * @return  true 存在        false  不存在
	 */
	public boolean isExistProperty(String attribute){
		// Reads the current form model from the request and compares attribute with the bare mid
		// of every property of every variable's entity. The first match returns true; the variable
		// prefix is not part of the comparison.
		MFacesContext context = MFacesContext.getCurrentInstance();
		// 获得表单模型
		FormModel model0 = (FormModel) context.getExternalContext()
				.getRequestMap().get(ActionConstants.FORM_MODEL);
		List<FormVariable> formVars1 = model0.getFormVariables();
		FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
		for(FormVariable formInfo : formVars1){
			List properties = formStore.getEntityPropsByName(formInfo
					.getEntity());
			for(Iterator iter = properties.iterator(); iter.hasNext();){
				PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
				String mid = basicInfo.getMid();
				if(attribute.equals(mid)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 判断目标表单是否存在Property
	 * @param formId     表单Id
	 * @param attribute  标识符
	 * @return  true 存在        false  不存在
	 */
	private boolean istoExistProperty(String formId,String attribute){
		// Resolves the form's template id with a SQL lookup on mf_tmpl_form that picks the row
		// whose published date equals the latest date among state-1 rows for that id. It then
		// loads that model from FormContainer and matches attribute against property mids the same
		// way as isExistProperty.
		DataService dataService = (DataService) MFormContext
        .getService("DataService");
		FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
		String sql = "select m_ftid from mf_tmpl_form where " +
				"m_id='"+escapeLiteral(formId)+"' and " +
						" m_published_date = (select max(m_published_date) from mf_tmpl_form where m_id='"+
								escapeLiteral(formId) +"' and m_state = 1)";
		String ftid = (String) dataService.querySqlValue(sql, null, null);
		FormModel model = null;
		try {
			model = FormContainer.getInstance().getFormModel(ftid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<FormVariable> formVars = model.getFormVariables();
		for(FormVariable formInfo : formVars){
			List properties = formStore.getEntityPropsByName(formInfo
					.getEntity());
			for(Iterator iter = properties.iterator(); iter.hasNext();){
				PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
				String mid = basicInfo.getMid();
				if(attribute.equals(mid)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 预提控制执行
	 * @param trigger  触发器
	 * @param title    标题
	 */
	public void beforeControlExcute(FormTrigger trigger,String title) throws Exception{
		// Runs at flow start: updateMessageExcute is called with isPass false and isStart true, so
		// occupied amounts are increased and mapped values are not copied. The remaining formulas
		// are then recalculated on the returned rows.
		String targetFormId = trigger.getTargetFormId(); //目标表单
		String toIdcom = null;
		List<DataMapping> conditionList = trigger.getConditionCopyList(); //条件
		List<DataMapping>list  = trigger.getCopyList();
		DataService dataService = (DataService)MFormContext.getService("DataService");
		FormModel model = null;
		try {
			model = MFormContext.getExecutionService()
					.getLatestFormModelByFDID(targetFormId);
			List<FormulaItems> formulaList = model.getFormulas();
			String dependencyPro = "";
			List<FormVariable> formVars = model.getFormVariables();
			String subFormVar = "";
			String subTargetEntity = "";
			String subTargetEntityName = ""; //子表对应实体名称
			// A target form without formulas needs no recalculation, so nothing runs, not even the
			// occupation step.
			if(formulaList==null||formulaList.size()==0){
				return;
			}
			List objList = new ArrayList();
			List targetPropList = new ArrayList();// 公式中所有目标属性
			// For each pre-deduction formula, the copy list is scanned. The first target List
			// variable matching a mapping's toId is remembered as the sub-table, and a mapping
			// whose toId equals the formula's dependency property triggers the occupation with the
			// formula id as the occupied property. Each such call replaces objList, so only the
			// last one's rows are recalculated.
			for(FormulaItems formula:formulaList){
				String formulaId = formula.getId(); // 公式Id
				boolean preDeduction = formula.isPreDeduction();
				if(preDeduction){
					dependencyPro = formula.getDependencyPro(); //a.field1   b.amount1
					for(int i=0;i<list.size();i++){
						DataMapping map = list.get(i);
						String toId = map.getToId();
						String[] toIdArr = toId.split("\\.");
						String toId0 = toIdArr[0];
						String toId1 = toIdArr[1];
						//获得子表单实体变量
						for(FormVariable variable:formVars){
							if(toId0.equals(variable.getId())&&"List".equals(variable.getType())){
								subFormVar = variable.getId();
								subTargetEntity = variable.getEntity();
								subTargetEntityName = variable.getName();
								break; 
							}
						}
						targetPropList.add(toId1); // 找到当前公式中所有的目标属性，并添加到集合中。
						if(toId.equals(dependencyPro)){
							toIdcom = dependencyPro;//a.field1   b.amount1
							objList = this.updateMessageExcute(trigger, toIdcom,false,formulaId,true,title);
						}
					}
				}
			}
			if(objList==null||objList.size()==0){
				return ;
			}
			// For each returned row map, the target sub rows whose rBizId equals the main object's
			// mBizId are loaded. They feed sum(...) terms in direct formulas.
			for(int j=0;j<objList.size();j++){
				DataObject mainObj = null;
				DataObject subObj = null;
				HashMap map = (HashMap)objList.get(j);
				List targetSubInfos = new ArrayList();
				if(map.get("mainObj")!=null){
					mainObj = (DataObject)map.get("mainObj");
					String rBizId = mainObj.getString("mBizId");
					if(subTargetEntity!=null&&subTargetEntity.trim().length()>0){
						targetSubInfos = 
							dataService.queryList("from "+subTargetEntity+" where rBizId='"+escapeLiteral(rBizId)+"'", null);
					}
				}
				if(map.get("subObj")!=null){
					subObj = (DataObject)map.get("subObj");
				}
				// Only formulas that are not pre-deduction ones are recalculated here. Each
				// formula id is "var.prop", where prop is the field to set.
				for(int i=0;i<formulaList.size();i++){
					FormulaItems items = formulaList.get(i);
					boolean preDeduction = items.isPreDeduction();
					if(!preDeduction){ //不为预算控制重新计算公式
						FormulaModel fmodel = items.getFormulaModel();
						if(fmodel!=null){
							String itemsId = items.getId();
							String type = fmodel.getSetType();
							String elseresult = fmodel.getElseResult();
							String[] idArr = itemsId.split("\\.");
							String variable0 = idArr[0];
							String fromId1 = idArr[1];
							boolean isMain = true;
							boolean isExit = false;
							// A formula on a List variable other than the remembered sub-table
							// sets isExit. The break below then leaves the formula loop for this
							// row, so the remaining formulas are skipped for it.
							for(FormVariable variable:formVars){
								//判断是否为子表单或者工作子表
								if(variable0.equals(variable.getId())&&"List".equals(variable.getType())){
									if(variable0.equals(subFormVar)){
										isMain = false; //为从表
									}else{
										isExit = true;
										break;
									}
								}
							}
							if(isExit){
								break;
							}
							// A set type other than "0" is conditional. Each if-condition and
							// if-result has its references replaced with values from the row
							// objects (missing values become "0"), each result is evaluated, and
							// getFlag picks the first true condition's result, or else the
							// else-result text.
							if(!"0".equals(type)){
								List ifconditionList = new ArrayList();
								List resultsList = new ArrayList();
								//获得表达式的解析工具类
								ExpressionHelper helper = new ExpressionHelper();
								List<IfModel> ifmodelList = fmodel.getIfList();
								for(int k=0;k<ifmodelList.size();k++){
									IfModel ifmodel = ifmodelList.get(k);
									String ifcondition = ifmodel.getIfCondition();
									String ifresult = ifmodel.getIfResult();									
									//条件的取值：如果不为基本属性  则将列表Id转为sql语句集合中的值
									String ifconditionValue = getSubListConvert(ifcondition,targetFormId,mainObj,subObj);
									String ifresultValue =  getSubListConvert(ifresult,targetFormId,mainObj,subObj);
									ifconditionList.add(ifconditionValue);
									Object ifValue = getCaculateResult(ifresultValue);
									resultsList.add(ifValue);
								}
								// 按条件取值
								String result3 = getFlag(ifconditionList,resultsList,elseresult);
								//给工作子表的赋值
								if(isMain&&mainObj!=null){
									setValueByType(fromId1, result3, mainObj);
								}else{
									setValueByType(fromId1, result3, subObj);
								}
							}else{
								//预提的回写：对目标子表数据求和
								String result2 = this.getSumForTarget(elseresult,targetFormId,targetSubInfos);
								//条件的取值：如果不为基本属性  则将列表Id转为sql语句集合中的值
								result2 = getSubListConvert(result2,targetFormId,mainObj,subObj);
								// 求取表达式的值
								Object result2Value = getCaculateResult(result2);
								if(isMain&&mainObj!=null){
									setValueByType(fromId1, result2Value, mainObj);
								}else{
									setValueByType(fromId1, result2Value, subObj);
								}
							}
							// The rows are saved after every recalculated formula. The audit entry
							// uses the entity and name of the last DataObject variable in the
							// target form.
							String mainEntity = null;
							String mainEntityName = null;
							if(mainObj!=null){
								dataService.saveOrUpdate(mainObj);
								for(FormVariable variable:formVars){
									if("DataObject".equals(variable.getType())){
										mainEntity = variable.getEntity();
										mainEntityName = variable.getName();
									}
								}
								//写入审计日志
								DataAuditHelper.auditLog("update",mainEntityName,title,mainEntity,mainObj);
							}
							if(subObj!=null){
								dataService.saveOrUpdate(subObj);
								//写入审计日志
								DataAuditHelper.auditLog("update",subTargetEntityName,title,subTargetEntity,subObj);
							}
						}
					}
		        }
			}
		}
		catch(MFormException e){
			// Only MFormException is caught here; it sets the request's errorInfo attribute and is
			// rethrown. Other exceptions pass through unchanged.
			SessionContextHolder.getRequest().setAttribute("errorInfo", "预提控制执行失败!");
			e.printStackTrace();
			throw e;
		}
	}
	
	
	/**
	 * 流程通过预提控制执行
	 * @param trigger  触发器
	 * @param title    标题
	 */
	public void passBeforeControl(FormTrigger trigger,String title) throws Exception{
		// Runs when the flow passes: updateMessageExcute is called with isPass true and isStart
		// false, so mapped values are copied and occupied amounts are reduced. Target formulas are
		// then recomputed through DataTriggerHelper.
		String targetFormId = trigger.getTargetFormId(); //目标表单
		String toIdcom = null;
		List<DataMapping> conditionList = trigger.getConditionCopyList(); //条件
		List<DataMapping>list  = trigger.getCopyList();
		FormModel model = null;
		DataService dataService = (DataService)MFormContext.getService("DataService");
		try {
			model = MFormContext.getExecutionService()
					.getLatestFormModelByFDID(targetFormId);
			//单据中的公式信息
			List<FormulaItems> formulaList = model.getFormulas();
			String dependencyPro = "";
			//字表单中变量实体信息
			List<FormVariable> formVars = model.getFormVariables();
			String subFormVar = "";  //子表对应的公式变量
			String subTargetEntity = "";
			String subTargetEntityName = ""; //子表对应实体名称
			if(formulaList==null||formulaList.size()==0){
				return;
			}
			List objList = new ArrayList();
			List targetPropList = new ArrayList();// 公式中所有目标属性
			for(FormulaItems formula:formulaList){
				String formulaId = formula.getId(); // 公式Id
				boolean preDeduction = formula.isPreDeduction();
				if(preDeduction){
					dependencyPro = formula.getDependencyPro(); //a.field1   b.amount1
					// 获得公式Id中目标Property名称
					int index = formulaId.indexOf(".");
					String idProp = formulaId.substring(index+1);
					targetPropList.add(idProp);
					for(int i=0;i<list.size();i++){
						DataMapping map = list.get(i);
						String toId = map.getToId();
						String[] toIdArr = toId.split("\\.");
						String toId0 = toIdArr[0];
						String toId1 = toIdArr[1];
						// Each copy mapping's target property is added once per pre-deduction
						// formula, so the list can hold duplicates.
						targetPropList.add(toId1); // 找到当前公式中所有的目标属性，并添加到集合中。
						//获得子表单实体变量
						for(FormVariable variable:formVars){
							if(toId0.equals(variable.getId())&&"List".equals(variable.getType())){
								subFormVar = variable.getId();
								subTargetEntity = variable.getEntity();
								subTargetEntityName = variable.getName();
								break; 
							}
						}
						if(toId.equals(dependencyPro)){
							toIdcom = dependencyPro;//a.field1   b.amount1
							objList = this.updateMessageExcute(trigger, toIdcom,true,formulaId,false,title);
						}
					}
				}
			}
			if(objList==null||objList.size()==0){
				return ;
			}
			// The body does not use i, so the same recalculation over all rows is run once for
			// each formula in the list.
			for(int i=0;i<formulaList.size();i++){
				FormModel targetModel = model;
				DataTriggerHelper dataTriggerHelper = new DataTriggerHelper();
				List mainObjs = new ArrayList();
				for(int j=0;j<objList.size();j++){
					DataObject mainObj = null;
					DataObject subObj = null;
					HashMap map = (HashMap)objList.get(j);
					if(map.get("mainObj")!=null){
						mainObj = (DataObject)map.get("mainObj");
						mainObjs.add(mainObj);
					}
					// Each sub object is recalculated with an empty list of sibling rows. Each
					// main object is then recalculated with the target sub rows that carry its
					// mBizId as rBizId.
					if(map.get("subObj")!=null){
						subObj = (DataObject)map.get("subObj");
						//根据目标属性ID集合 目标表单的变量名称      目标表单对应的实体名称   回写的数据内容(主表和目标子表)
						dataTriggerHelper.getFormularList(model.getFormId(),targetModel,subTargetEntity,subObj,targetPropList, mainObj,new ArrayList());
					}
				}					
				Iterator iter = mainObjs.iterator();
				while(iter.hasNext()){
					DataObject mainObj = (DataObject)iter.next();
					String rBizId = mainObj.getString("mBizId");
					List targetSubInfos = new ArrayList();
					if(subTargetEntity!=null&&subTargetEntity.trim().length()>0){
						targetSubInfos = dataService.queryList("from "+subTargetEntity+" where rBizId='"+escapeLiteral(rBizId)+"'", null);
					}
					//根据目标属性ID集合 目标表单的变量名称      目标表单对应的实体名称   回写的数据内容(主表和目标子表)
					dataTriggerHelper.getFormularList(model.getFormId(),targetModel,subTargetEntity,null,targetPropList, mainObj,targetSubInfos);
				}
		    }
		}catch(MFormException e){
			// An MFormException is reported as a warning to the current user and not rethrown;
			// other exceptions reach the caller.
			e.printStackTrace();
			MessageHelper msgHelper = new MessageHelper();
			msgHelper.sendWarnMsgToSelf(title+" 流程通过时预提控制执行失败 请与管理员联系!");
		}
	}
	
	
	/**
	 * 流程拒绝预提控制执行（不通过）
	 * @param trigger  触发器
	 * @param title    标题
	 */
	public void unpassBeforeControl(FormTrigger trigger,String title) throws Exception{
		// Runs when the flow is rejected: updateMessageExcute is called with isPass and isStart
		// both false, so occupied amounts are reduced and nothing is copied. Recalculation then
		// follows as in passBeforeControl.
		String targetFormId = trigger.getTargetFormId(); //目标表单
		String toIdcom = null;
		List<DataMapping> conditionList = trigger.getConditionCopyList(); //条件
		List<DataMapping>list  = trigger.getCopyList();
		FormModel model = null;
		DataService dataService = (DataService)MFormContext.getService("DataService");
		try {
			model = MFormContext.getExecutionService()
					.getLatestFormModelByFDID(targetFormId);
			List<FormulaItems> formulaList = model.getFormulas();
			String dependencyPro = "";
			List<FormVariable> formVars = model.getFormVariables();
			String subFormVar = ""; 
			String subTargetEntity = "";
			String subTargetEntityName = ""; //子表对应实体名称
			if(formulaList==null||formulaList.size()==0){
				return;
			}
			List objList = new ArrayList();
			List targetPropList = new ArrayList();// 公式中所有目标属性
			for(FormulaItems formula:formulaList){
				String formulaId = formula.getId(); // 公式Id
				boolean preDeduction = formula.isPreDeduction();
				if(preDeduction){
					dependencyPro = formula.getDependencyPro(); //a.field1   b.amount1
					int index = formulaId.indexOf(".");
					String idProp = formulaId.substring(index+1);
					targetPropList.add(idProp);
					for(int i=0;i<list.size();i++){
						DataMapping map = list.get(i);
						String toId = map.getToId();
						String[] toIdArr = toId.split("\\.");
						String toId0 = toIdArr[0];
						String toId1 = toIdArr[1];
						targetPropList.add(toId1); 
						//获得子表单实体变量
						for(FormVariable variable:formVars){
							if(toId0.equals(variable.getId())&&"List".equals(variable.getType())){
								subFormVar = variable.getId();
								subTargetEntity = variable.getEntity();
								subTargetEntityName = variable.getName();
								break; 
							}
						}
						if(toId.equals(dependencyPro)){
							toIdcom = dependencyPro;//a.field1   b.amount1
							objList = this.updateMessageExcute(trigger, toIdcom,false,formulaId,false,title);
						}
					}
				}
			}
			if(objList==null||objList.size()==0){
				return ;
			}
			for(int i=0;i<formulaList.size();i++){
				FormModel targetModel = model;
				DataTriggerHelper dataTriggerHelper = new DataTriggerHelper();
				List mainObjs = new ArrayList();
				for(int j=0;j<objList.size();j++){
					DataObject mainObj = null;
					DataObject subObj = null;
					HashMap map = (HashMap)objList.get(j);
					if(map.get("mainObj")!=null){
						mainObj = (DataObject)map.get("mainObj");
						mainObjs.add(mainObj);
					}
					if(map.get("subObj")!=null){
						subObj = (DataObject)map.get("subObj");
						dataTriggerHelper.getFormularList(model.getFormId(),targetModel,subTargetEntity,subObj,targetPropList, mainObj,new ArrayList());
					}
				}					
				Iterator iter = mainObjs.iterator();
				while(iter.hasNext()){
					DataObject mainObj = (DataObject)iter.next();
					String rBizId = mainObj.getString("mBizId");
					// Main objects are recalculated only when a target sub-table entity was found;
					// otherwise only the sub objects are.
					if(subTargetEntity!=null&&subTargetEntity.trim().length()>0){
						List targetSubInfos = dataService.queryList("from "+subTargetEntity+" where rBizId='"+escapeLiteral(rBizId)+"'", null);
						dataTriggerHelper.getFormularList(model.getFormId(),targetModel,subTargetEntity,null,targetPropList, mainObj,targetSubInfos);
					}
				}
		    }
		}catch(MFormException e){
			e.printStackTrace();
			MessageHelper msgHelper = new MessageHelper();
			msgHelper.sendWarnMsgToSelf(title+" 流程通过时预提控制执行失败 请与管理员联系!");
		}
	}
	
	
	private static boolean evaluateCondition(Object conditionstr)
    {
        try
        {
        	// A null condition counts as true, and the exact words "true" and "false" (in any
        	// case) return directly.
        	if(conditionstr==null){
        		return true;
        	}
        	String condition = (String)conditionstr;
        	if ("true".equalsIgnoreCase(condition)) return true;
	        if ("false".equalsIgnoreCase(condition)) return false;

            // Boolean words are rewritten to 1 and 0 before further conversion. For example,
            // "a==true" becomes "a==1 ". Any text with a space before "true" is changed the same
            // way.
            condition = StringUtils.replace(condition, " true", " 1 ");
            condition = StringUtils.replace(condition, "==true", "==1 ");

            condition = StringUtils.replace(condition, " false", " 0 ");
            condition = StringUtils.replace(condition, "==false", "==0 ");
            
            ExpressionHelper helper = new ExpressionHelper();
			condition = helper.getConditionResult(condition);     
			
            // Only a Boolean true result counts as true; a number, a string or any exception gives
            // false.
            boolean flag = Boolean.TRUE.equals(JEXL.createExpression(condition).evaluate(new MapContext()));
            return flag;
        }
        catch (Exception e)
        {
            return false;
        }
    }
	
	/**
	 * 返回第一个满足条件的结果，都不满足时返回默认结果
	 */
	public String getFlag(List conditionList,List resultList,String resultStr){
		// Conditions are tried in order, and the first true one returns its result as text. For
		// example, conditions ["false","1>0"] with results ["5","7"] and default "0" give "7". An
		// empty list leaves flag false and returns the default.
		Boolean flag = false;
		String result = "";
		for(int i = 0;i<conditionList.size();i++){
			Object conditionVal = conditionList.get(i);
			flag = evaluateCondition(conditionVal);
		    if(flag&&flag!=null){
				result = resultList.get(i).toString();
				break;
			}
		}
		if(!flag){ 
			result =resultStr;
		}
		return result;
	}
	
	/**
	 * 目标表单数据行的Sum （表单属性进行预计算）
	 * @param str  表达式
	 * @param formId 对应表单Id
	 * @param targetSubInfos  目标子表数据
	 * @return 替换求和结果后的表达式
	 * @throws FormulaConvertException
	 */
	private String getSumForTarget(String str,String formId,List targetSubInfos) throws FormulaConvertException {
			String methodName = "sum";
			// Each "sum(" occurrence is handled in turn, and the search resumes one character
			// after its start. The argument is the text up to the first ")" after the occurrence,
			// so endIndex is relative to beginIndex.
			int beginIndex = str.indexOf(methodName + "(");
			DataService dataService = (DataService) MFormContext
	        .getService("DataService");
			while (beginIndex >= 0) {
				int endIndex = str.substring(beginIndex).indexOf(")");
				Double value = 0D;
				double sum = 0.000;
				boolean isInt = false;
				boolean isFloat = false;
				boolean isDouble = false;
				boolean isLong = false;
				boolean isBigDecimal = false;
				
				if(endIndex >= 0){
					
					String param = str.substring(beginIndex + methodName.length() + 1, beginIndex
							+ endIndex);
					param = param.trim();
					// 判断表达式是否合法
					if (param.indexOf("[") == 0 && param.endsWith("]")
							&& param.contains(".")) {
						param = param.substring(1, param.length() - 1);
						String[] strs = param.split("\\.");
						if (strs.length == 2) {
							MFacesContext context = MFacesContext
									.getCurrentInstance();
							// The loaded model is used only to decide whether to continue; if the
							// form id is blank or the load fails, the occurrence is skipped
							// unchanged.
							FormModel model0 = null;
							try {
								if(formId!=null&&formId.trim().length()>0){
									model0 = MFormContext.getExecutionService()
											.getLatestFormModelByFDID(formId);
								}
								 
							} catch (MFormException e) {
								e.printStackTrace();
							}
							if (model0 == null) 
							{
								beginIndex = str.indexOf(methodName + "(", beginIndex + 1);
								continue;
							}
							
							List<DataObject> subFormObjs = null;
							subFormObjs = targetSubInfos;
							// For a null row list nothing is replaced; an empty list replaces the
							// call with "0.0". For example, "sum([s.amt])*2" with rows of amt 10
							// and 5 becomes "15.0*2".
							if (subFormObjs != null) {						
								for (DataObject obj :subFormObjs) {
									Property pro = obj.getType().getProperty(
											strs[1]);
									// A row whose type lacks the property throws
									// FormulaConvertException, which ends the whole substitution.
									if (pro == null)
										throw new FormulaConvertException();

									String instanceclass = pro.getType()
											.getInstanceClass().getName();
									if ("java.lang.Float".equals(instanceclass)) {
										value = Double.valueOf(obj.getFloat(strs[1]));
										isFloat = true;
									} else if ("java.lang.Double"
											.equals(instanceclass)) {
										value = obj.getDouble(strs[1]);
										isDouble = true;
									} else if ("java.lang.Integer"
											.equals(instanceclass)) {
										value = Double.valueOf(obj.getInt(strs[1]));
										isInt = true;
									}else if("java.lang.Long".equals(instanceclass)){
										value = Double.valueOf(obj.getLong(strs[1]));
										isLong = true;
									}else if("java.math.BigDecimal".equals(instanceclass)){
										// A null BigDecimal counts as 0. Float, Double, Integer
										// and Long values are read with their typed getters and
										// widened to double.
										BigDecimal bValue = obj.getBigDecimal(strs[1]);
										if(bValue == null){
											value = Double.valueOf("0");
										} else {
											value = Double.valueOf(String.valueOf(bValue));
										}
										isBigDecimal = true;
									}
									// 数据合法性验证
									ValueValidator.validateValue(value);
									sum = sum + value;
								}
								str = str.substring(0, beginIndex) + sum
										+ str.substring(beginIndex + endIndex + 1);
							}
						}
					}
				}
				// 数据合法性验证
				ValueValidator.validateValue(value);
				beginIndex = str.indexOf(methodName + "(", beginIndex + 1);
			}
			return str;
	}
	
	/**
	 * 列表Id转换为实体值
	 * @param str  表达式
	 * @param targetFormId 目标表单Id
	 * @param mainObj  主表对象
	 * @param subObj  子表对象
	 * @return 转换后的表达式
	 */
	private String getSubListConvert(String str,String targetFormId,DataObject mainObj,DataObject subObj){
		// The latest target model is loaded on every call. All its variables' entity properties
		// are matched by mid against the reference syntax of their variable kind.
		FormModel model = null;
		try {
			model = MFormContext.getExecutionService()
					.getLatestFormModelByFDID(targetFormId);
		} catch (MFormException e) {
			e.printStackTrace();
		}
		FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
		List<FormVariable> formVars = model.getFormVariables();
		for(FormVariable formInfo : formVars){
			List properties = formStore.getEntityPropsByName(formInfo
					.getEntity());
			// For List variables, each "[var.mid]" is replaced with the sub object's value for
			// that mid, or "0" when the value or the sub object is null. Every List variable reads
			// from the same sub object.
			if(formInfo.getType().equals("List")){
				for(Iterator iter = properties.iterator(); iter.hasNext();){
					PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
					String optValue = formInfo.getId()+"."+basicInfo.getMid();
					String editType = basicInfo.getEditorType();
					String replaceStr = "[" + optValue + "]";
					if(subObj!=null){
						Object objdata = subObj.get(basicInfo.getMid());
						if(objdata!=null){
							str = str.replace(replaceStr, objdata.toString());
						}else{
							str = str.replace(replaceStr, "0");
						}
					}else{
						str = str.replace(replaceStr, "0");
					}
				}
			}else{
				for(Iterator iter = properties.iterator(); iter.hasNext();){
					PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
					String optValue = formInfo.getId()+"."+basicInfo.getMid();
					String editType = basicInfo.getEditorType();
					// For other variables, each "#{var.mid}" is replaced with the main object's
					// value or "0". For example, "[s.qty]*#{m.price}" with qty 3 and price null
					// becomes "3*0".
					String replaceStr = "#{" + optValue + "}";
					if(mainObj!=null){
						Object objdata = mainObj.get(basicInfo.getMid());
						if(objdata!=null){
							str = str.replace(replaceStr, objdata.toString());
						}else{
							str = str.replace(replaceStr, "0");
						}
					}else{
						str = str.replace(replaceStr, "0");
					}
				}
			}
			
		}
		return str;
	}
	
	/**
	 * 撤销时执行数据回写处理
	 * @param curFormId       当前表单Id
	 * @param mFlowBizId      当前业务Id
	 * @param trigger         触发器
	 * @param toIdcom         目标属性Id
	 * @param isPass          是否通过
	 * @param occupyProperty  被占金属性Id
	 * @param isStart         是否流程启动
	 */
	private List cancelData(String curFormId,String mFlowBizId,FormTrigger trigger,String toIdcom,boolean isPass,String occupyProperty,boolean isStart){
		// Works like updateMessageExcute for a cancelled item, but reads source data from storage.
		// The source form is the latest model of curFormId, and its main and sub rows are loaded
		// by the business id mFlowBizId. Main-table references are never cleared from the formulas
		// here.
		FormModel model0 = null;
		try {
			model0 = MFormContext.getExecutionService()
					.getLatestFormModelByFDID(curFormId);
		} catch (MFormException e) {
			e.printStackTrace();
		}
		FormContentHelper formHelper = new FormContentHelper();
		FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
		FormModel model = null;
		MFacesContext context = MFacesContext.getCurrentInstance();
		// 获得表单模型
		List<FormVariable> formVars1 = model0.getFormVariables();
		String formId = trigger.getTargetFormId();
		List<DataMapping> copyList = trigger.getCopyList();
		// With no copy mappings, the method returns null before any query.
		if(copyList==null||copyList.size()==0){
			return null;
		}
		DataService dataService = (DataService)MFormContext.getService("DataService");
		List<DataMapping> conditionList = trigger.getConditionCopyList();
		try {
			model = MFormContext.getExecutionService()
					.getLatestFormModelByFDID(formId);
			List<FormVariable> formVars = model.getFormVariables();
			String entityName = "";
			String subconEntity = "";
			String subconEntityName = "";
			String mainconEntity = "";
			String mainconEntityName = "";
			String curMainEntity = "";
			String curSubEntity = "";
			String conFormVarId = "";
			String mainFormVarId = "";
			boolean iscurSub = false;
			boolean targetMain = false;
			boolean targetSub = false;
			boolean targetboth = false;
			String targetVar = "";
			for(int j=0;j<conditionList.size();j++){
				DataMapping conditionmap = conditionList.get(j);
				String fromIdcon = conditionmap.getFromId();
				String toIdcon = conditionmap.getToId();
				String[] fromcon = fromIdcon.split("\\.");
				String[] tocon = toIdcon.split("\\.");
				String fromcon0 = fromcon[0];
				String tocon0 = tocon[0];
				for(FormVariable variable:formVars){
					if(tocon0.equals(variable.getId())&&"List".equals(variable.getType())){
						subconEntity = variable.getEntity();
						subconEntityName = variable.getName();
						targetSub = true; 
					}
					if(tocon0.equals(variable.getId())&&"DataObject".equals(variable.getType())){
						mainconEntity = variable.getEntity();
						mainconEntityName = variable.getName();
						targetVar = tocon0;
						targetMain = true; 
					}
				}
				for(FormVariable variable:formVars1){
					if(fromcon0.equals(variable.getId())&&"List".equals(variable.getType())){
						conFormVarId = fromcon0;
						iscurSub = true;
						curSubEntity = variable.getEntity();
					}
					if(fromcon0.equals(variable.getId())&&"DataObject".equals(variable.getType())){
						mainFormVarId = fromcon0;
						curMainEntity = variable.getEntity();
					}
				}
			}
			Type mainType = null;
			if(mainconEntity!=null&&mainconEntity.trim().length()>0){
				mainType  = DataObjectHelper.getDataObjectOfEntity(mainconEntity).getType();
			}
			// The target query entity is chosen the same way as in updateMessageExcute, with "MQ"
			// inserted for a main-plus-sub target.
			if(targetSub&&targetMain){
				int index = subconEntity.lastIndexOf(".");
				String pre = subconEntity.substring(0,index+1);
				String post = subconEntity.substring(index+1,subconEntity.length());
				entityName = pre+"MQ"+post;
			}else if(!targetSub&&targetMain){
				entityName = mainconEntity;
			}else if(targetSub&&!targetMain){
				entityName = subconEntity;
			}
			Object data2 = null;
			DataObject querydata = null;
			if(iscurSub){
				// Source sub rows are those whose rBizId equals the business id, because condition
				// values can come from the sub-table.
				String datahql = "from "+curSubEntity+" where rBizId='"+escapeLiteral(mFlowBizId)+"'"; //条件内有子表的值，所以查询当前业务的子表数据
				List dataList  =  dataService.queryList(datahql, null);
				DataObject curMainObj = null;
				if(curMainEntity!=null&&curMainEntity.trim().length()>0){
					curMainObj  = dataService.load(curMainEntity, mFlowBizId);
				}
				// The loaded source main object, or null, is set as the request attribute of the
				// source main variable before any formula runs.
				MFormContext.setRequestAttribute(mainFormVarId, curMainObj);
				List objList = new ArrayList();
				for(int k=0;k<dataList.size();k++){
					StringBuffer hql = new StringBuffer();
					DataObject subcurObj = null;
					DataObject mainObj = null;
					DataObject subObj = null;
					hql.append("from "+entityName);
					hql.append(" where ");
					StringBuffer hql2 = new StringBuffer();
					for(DataMapping conditionmap:conditionList){
						String fromIdcon = conditionmap.getFromId();
						String toIdcon = conditionmap.getToId();
						String[] fromcon = fromIdcon.split("\\.");
						String[] tocon = toIdcon.split("\\.");
						String fromcon0 = fromcon[0];
						String fromcon1 = fromcon[1];
						String tocon1 = tocon[1];
						Object formVarObj = null;
						if(fromcon0.equals(mainFormVarId)){
							formVarObj = curMainObj; //主表
						}else{
							formVarObj = dataList.get(k);
							subcurObj = (DataObject)dataList.get(k);
						}
						if(formVarObj!=null&&formVarObj instanceof DataObject){
							DataObject infoObj = (DataObject)formVarObj;
							Object fromconvalue = infoObj.get(fromcon1);
							if(new String(hql2)!=null&&new String(hql2).trim().length()>0){
								hql2.append(" and ");
							}
							if(infoObj.getType().getProperty(fromcon1+"Id")!=null){
								String fromconIdvalue = (String)infoObj.get(fromcon1+"Id");
								hql2.append(" "+tocon1+"Id = '"+escapeLiteral(fromconIdvalue)+"'");
							}else{
								hql2.append(fromconvalue!=null&&!"null".equals(fromconvalue) ? " "+tocon1+"='"+escapeLiteral(fromconvalue)+"'" : " "+tocon1+" is null ");
							}
						}
					}
					hql.append(hql2); 
					List queryResult  =  dataService.queryList(hql.toString(), null);
					if(queryResult!=null&&queryResult.size()>0){
						// Only the first matching target row is used for each source sub-row, and
						// a source row with no match throws.
						querydata = (DataObject)queryResult.get(0);
						if(querydata.getType().getProperty("mBizId")!=null){
							String mBizId = querydata.getString("mBizId");
							if(mainconEntity!=null&&mainconEntity.trim().length()>0){
								mainObj = dataService.load(mainconEntity, mBizId);
							}
							if(!isPass){  //回写时进行原值存储
								MFormContext.setRequestAttribute(targetVar, null);
							}else{
								MFormContext.setRequestAttribute(targetVar, mainObj);
							}
						}
						if(querydata.getType().getProperty("uuid")!=null){
							String uuid = querydata.getString("uuid");
							subObj = dataService.load(subconEntity, uuid);
						}
						boolean isExistSetItem = false;
						boolean outoccupy = true;
						for(DataMapping dataCopy:copyList){
							String from = dataCopy.getFromId();
							String to = dataCopy.getToId();
							String conditionStr = dataCopy.getCondition();
							ExpressionConvertHelper helper2 = new ExpressionConvertHelper();
							String conditionVal = helper2.getSubConditionResult(conditionStr,curFormId,subcurObj); //流程启动明细的条件
							boolean flag = ExpressionHelper.getFlag(conditionVal);
							if(flag){
								isExistSetItem = true;
								String fromValue = "";
								String fromValue2 = "";
								String[] toAttributes = to.split("\\.");
							    String toAttributes1 = toAttributes[1];
							    // When not passing, fromValue2 equals fromValue, both evaluated
							    // without the target sub object, so the same amount is used for
							    // the occupied-amount change.
							    if(!isPass){  //流程不通过时
							    	fromValue = helper2.getFormulaResult(from, formId,null,subcurObj,curFormId,null); // 字符串
									fromValue2= fromValue;
								}else{
									fromValue = helper2.getFormulaResult(from,formId,subObj,subcurObj,curFormId,null); // 字符串
									fromValue2= helper2.getFormulaResult(from, formId, null,subcurObj,curFormId,null); // 字符串
								}
							    Object calculateValue = getCaculateResult(fromValue);
							    if(isPass){
							    	if(mainType!=null&&(mainType.getProperty(toAttributes1)!=null)){
							    		setValueByType(toAttributes1,calculateValue,mainObj);
							    	}else{
							    		setValueByType(toAttributes1,calculateValue,subObj);
							    	}
							    }
							    //占金、回写
							    if(outoccupy){
							    	String[] occupyArr = occupyProperty.split("\\.");
							    	String occupyPro = occupyArr[1];
							    	if(mainType!=null&&(mainType.getProperty(occupyPro)!=null)){
							    		caculateValueByType(occupyArr[1],mainObj,isStart,fromValue2);
							    	}else{
							    		caculateValueByType(occupyArr[1],subObj,isStart,fromValue2);
							    	}
							    }
							}
						}
						if(!isExistSetItem){
							//数据条件不存在
							return null;
						}
						if(mainObj!=null){
							dataService.saveOrUpdate(mainObj);
							//写入审计日志
							DataAuditHelper.auditLog("update",mainconEntityName,"事项撤销,表单:"+model.getName(),mainconEntity,mainObj);
						}
						if(subObj!=null){
							dataService.saveOrUpdate(subObj);
							//写入审计日志
							DataAuditHelper.auditLog("update",subconEntityName,"事项撤销,表单:"+model.getName(),subconEntity,subObj);
						}
						HashMap dataMap = new HashMap();
						if(mainObj!=null){
							dataMap.put("mainObj", mainObj);
						}
						if(subObj!=null){
							dataMap.put("subObj", subObj);
						}
						objList.add(dataMap);
					}else{
						throw new Exception("invalid condtion, no suitable result");
					}
				}
				return objList;
			}else{
				StringBuffer hql = new StringBuffer();
				hql.append("from "+entityName);
				hql.append(" where ");
				StringBuffer hql2 = new StringBuffer();
				DataObject curMainObj = null;
				if(curMainEntity!=null&&curMainEntity.trim().length()>0){
					curMainObj  = dataService.load(curMainEntity, mFlowBizId);
				}
				MFormContext.setRequestAttribute(mainFormVarId, curMainObj);
				for(DataMapping conditionmap:conditionList){
					String fromIdcon = conditionmap.getFromId();
					String toIdcon = conditionmap.getToId();
					String[] fromcon = fromIdcon.split("\\.");
					String[] tocon = toIdcon.split("\\.");
					String fromcon0 = fromcon[0];
					String fromcon1 = fromcon[1];
					String tocon1 = tocon[1];
					// Every condition reads its value from the source main object, whatever its
					// source variable. Without a main object no clause is added and the query text
					// ends in "where ".
					if(curMainObj!=null){
						DataObject infoObj = curMainObj;
						Object fromconvalue = infoObj.get(fromcon1);
						if(new String(hql2)!=null&&new String(hql2).trim().length()>0){
							hql2.append(" and ");
						}
						if(infoObj.getType().getProperty(fromcon1+"Id")!=null){
							String fromconIdvalue = (String)infoObj.get(fromcon1+"Id");
							hql2.append(" "+tocon1+"Id = '"+escapeLiteral(fromconIdvalue)+"'");
						}else{
							// A null value here is quoted as 'null' by escapeLiteral instead of
							// becoming an "is null" test.
							hql2.append(" "+tocon1+"='"+escapeLiteral(fromconvalue)+"'");
						}
					}
				}
				hql.append(hql2); 
				List queryResult  =  dataService.queryList(hql.toString(), null);
				if(queryResult!=null&&queryResult.size()>0){
					querydata = (DataObject)queryResult.get(0);
					DataObject mainObj = null;
					DataObject subObj = null;
					if(querydata.getType().getProperty("mBizId")!=null){
						String mBizId = querydata.getString("mBizId");
						mainObj = dataService.load(mainconEntity, mBizId);
						if(!isPass){  //回写时进行原值存储
							MFormContext.setRequestAttribute(targetVar, null);
						}else{
							MFormContext.setRequestAttribute(targetVar, mainObj);
						}
					}
					if(querydata.getType().getProperty("uuid")!=null){
						String uuid = querydata.getString("uuid");
						subObj = dataService.load(subconEntity, uuid);
					}
					boolean isExistSetItem = false;
					boolean outoccupy = true;
					for(DataMapping dataCopy:copyList){
						String from = dataCopy.getFromId();
						String to = dataCopy.getToId();
						String conditionStr = dataCopy.getCondition();
						ExpressionConvertHelper helper2 = new ExpressionConvertHelper();
						String conditionVal = helper2.getConditionResult(conditionStr); //流程启动明细的条件
						boolean flag = ExpressionHelper.getFlag(conditionVal);
						if(flag){
							isExistSetItem = true;
							String fromValue = "";
							String fromValue2 = "";
							String[] toAttributes = to.split("\\.");
						    String toAttributes1 = toAttributes[1];
						    if(!isPass){
						    	fromValue = helper2.getFormulaResult(from, formId,null,null,curFormId,null); // 字符串
								fromValue2= fromValue;
							}else{
								fromValue = helper2.getFormulaResult(from,formId,subObj,null,curFormId,null); // 字符串
								fromValue2= helper2.getFormulaResult(from, formId, null,null,curFormId,null); // 字符串
							}
						    Object calculateValue = getCaculateResult(fromValue);
						    if(isPass){
						    	if(mainType!=null&&(mainType.getProperty(toAttributes1)!=null)){
						    		setValueByType(toAttributes1,calculateValue,mainObj);
						    	}else{
						    		setValueByType(toAttributes1,calculateValue,subObj);
						    	}
						    }
						    //占金、回写
						    if(outoccupy){
						    	String[] occupyArr = occupyProperty.split("\\.");
						    	String occupyPro = occupyArr[1];
						    	// In this branch the occupied amount is adjusted only when the
						    	// target main type has the property; there is no fallback to the
						    	// sub object.
						    	if(mainType!=null&&(mainType.getProperty(occupyPro)!=null)){
						    		caculateValueByType(occupyArr[1],mainObj,isStart,fromValue2);
						    	}
						    }
						}
					}
					if(!isExistSetItem){
						//数据条件不存在
						return null;
					}
					if(mainObj!=null){
						dataService.saveOrUpdate(mainObj);
						//写入审计日志
						DataAuditHelper.auditLog("update",mainconEntityName,"事项撤销,表单:"+model.getName(),mainconEntity,mainObj);
					}
					if(subObj!=null){
						dataService.saveOrUpdate(subObj);
						//写入审计日志
						DataAuditHelper.auditLog("update",subconEntityName,"事项撤销,表单:"+model.getName(),subconEntity,subObj);
					}
					List objList = new ArrayList();
					HashMap dataMap = new HashMap();
					if(mainObj!=null){
						dataMap.put("mainObj", mainObj);
					}
					if(subObj!=null){
						dataMap.put("subObj", subObj);
					}
					objList.add(dataMap);
					return objList;
				}else{
					throw new Exception("invalid condtion, no suitable result");
				}
			}
		} catch (Exception ex) {
			// Failures set the request's errorInfo attribute, are printed, and make the method
			// return null.
			SessionContextHolder.getRequest().setAttribute("errorInfo", "数据复制失败!");
			ex.printStackTrace();
		} 
		return null;
	}
	
	/**
	 * 流程被拒绝或被终止，并回写相关表数据
	 * @param curFormId   当前表单Id
	 * @param mFlowBizId  当前业务Id
	 * @param trigger     触发器
	 * @param title       标题
	 */
	public void unpassListBeforeControl(String curFormId,String mFlowBizId,FormTrigger trigger,String title) throws Exception {
		// Runs when a flow is rejected or terminated for a stored business record. cancelData
		// performs the subtraction (isPass and isStart false), and the non-pre-deduction formulas
		// are then recalculated on the returned rows. Any exception ends with a warning to the
		// current user.
		try {
			String targetFormId = trigger.getTargetFormId();
			String toIdcom = null;
			List<DataMapping> conditionList = trigger.getConditionCopyList();
			List<DataMapping>list  = trigger.getCopyList();
			DataService dataService = (DataService)MFormContext.getService("DataService");
			FormModel model = null;
			try {
				model = MFormContext.getExecutionService().getLatestFormModelByFDID(targetFormId);
			} catch (MFormException e) {
				e.printStackTrace();
			}
			List<FormulaItems> formulaList = model.getFormulas();
			String dependencyPro = "";
			List<FormVariable> formVars = model.getFormVariables();
			String subFormVar = "";
			String subTargetEntity = "";
			String subTargetEntityName = ""; //子表对应实体名称
			if(formulaList==null||formulaList.size()==0){
				return;
			}
			List objList = new ArrayList();
			for(FormulaItems formula:formulaList){
				String formulaId = formula.getId();
				boolean preDeduction = formula.isPreDeduction();
				if(preDeduction){
					dependencyPro = formula.getDependencyPro();
					for(int i=0;i<list.size();i++){
						DataMapping map = list.get(i);
						String toId = map.getToId();
						String[] toIdArr = toId.split("\\.");
						String toId0 = toIdArr[0];
						for(FormVariable variable:formVars){
							if(toId0.equals(variable.getId())&&"List".equals(variable.getType())){
								subFormVar = variable.getId();
								subTargetEntity = variable.getEntity();
								subTargetEntityName = variable.getName();
								break; 
							}
						}
						if(toId.equals(dependencyPro)){
							toIdcom = dependencyPro;
							// Each matching mapping replaces objList, so only the last cancelData
							// result is recalculated.
							objList = this.cancelData(curFormId, mFlowBizId, trigger, toIdcom,false,formulaId,false);
						}
					}
				}
			}
			if(objList==null||objList.size()==0){
				return ;
			}
			// The target sub rows are loaded once, from the first row map's main object, and
			// reused as sum input for every row map.
			HashMap map0 = (HashMap)objList.get(0);
			List targetSubInfos = new ArrayList();
			// 适用于源单据是主  目标表单是主从
			if(map0.get("mainObj")!=null){
				DataObject mainObj = (DataObject)map0.get("mainObj");
				String rBizId = mainObj.getString("mBizId");
				// 查询与主表rBizId关联的目标子表数据
				if(subTargetEntity!=null&&subTargetEntity.trim().length()>0){
					targetSubInfos = 
						dataService.queryList("from "+subTargetEntity+" where rBizId='"+escapeLiteral(rBizId)+"'", null);
				}
				
			}
				
			for(int i=0;i<formulaList.size();i++){
				for(int j=0;j<objList.size();j++){
					DataObject mainObj = null;
					DataObject subObj = null;
					HashMap map = (HashMap)objList.get(j);
					if(map.get("mainObj")!=null){
						mainObj = (DataObject)map.get("mainObj");
					}
					if(map.get("subObj")!=null){
						subObj = (DataObject)map.get("subObj");
					}
					FormulaItems items = formulaList.get(i);
					FormulaModel fmodel = items.getFormulaModel();
					String itemsId = items.getId();
					// The set type is read before the pre-deduction check, so every formula,
					// pre-deduction or not, needs a formula model here.
					String type = fmodel.getSetType();

					boolean preDeduction = items.isPreDeduction();
					if(!preDeduction){ //不为预算控制重新计算公式
						String elseresult = fmodel.getElseResult();
						String[] idArr = itemsId.split("\\.");
						String variable0 = idArr[0];
						String fromId1 = idArr[1];
						boolean isMain = true;
						boolean isExit = false;
						for(FormVariable variable:formVars){
							if(variable0.equals(variable.getId())&&"List".equals(variable.getType())){
								if(variable0.equals(subFormVar)){
									isMain = false;
								}else{
									isExit = true;
									break;
								}
							}
						}
						// For a formula on a List variable other than the sub-table, break leaves
						// the row loop, so that formula is skipped for all remaining rows and the
						// next formula is processed.
						if(isExit){
							break;
						}
						if(!"0".equals(type)){
							List ifconditionList = new ArrayList();
							List resultsList = new ArrayList();
							//表达式解析类
							ExpressionHelper helper = new ExpressionHelper();
							List<IfModel> ifmodelList = fmodel.getIfList();
							for(int k=0;k<ifmodelList.size();k++){
								IfModel ifmodel = ifmodelList.get(k);
								String ifcondition = ifmodel.getIfCondition();
								String ifresult = ifmodel.getIfResult();
								//获得数据条件是否满足
								String ifconditionValue = helper
										.getConditionResult(ifcondition);
								String ifresultValue = helper
										.getFormulaResult(ifresult, "", subObj);
								ifconditionList.add(ifconditionValue);
								Object ifValue = getCaculateResult(ifresultValue);
								resultsList.add(ifValue);
							}
							// 按条件取值
							String result3 = getFlag(ifconditionList,resultsList,elseresult);
							//给工作子表的赋值
							if(isMain){
								setValueByType(fromId1, result3, mainObj);
							}else{
								setValueByType(fromId1, result3, subObj);
							}
						}else{
							ExpressionHelper helper2 = new ExpressionHelper();
							//预提的回写 Sum
							String result2 = this.getSumForTarget(elseresult,targetFormId,targetSubInfos);
							//条件的取值
							result2 = getSubListConvert(result2,targetFormId,mainObj,subObj);
							Object result2Value = getCaculateResult(result2);
							if(isMain){
								setValueByType(fromId1, result2Value, mainObj);
							}else{
								setValueByType(fromId1, result2Value, subObj);
							}
						}
						if(mainObj!=null){
							dataService.saveOrUpdate(mainObj);
							String mainEntity = null;
							String mainEntityName = null;
							for(FormVariable variable:formVars){
								if("DataObject".equals(variable.getType())){
									mainEntity = variable.getEntity();
									mainEntityName = variable.getName();
								}
							}
							//写入审计日志
							DataAuditHelper.auditLog("update",mainEntityName,"事项撤销,表单:"+model.getName(),mainEntity,mainObj);
						}
						if(subObj!=null){
							dataService.saveOrUpdate(subObj);
							//写入审计日志
							DataAuditHelper.auditLog("update",subTargetEntityName,"事项撤销,表单:"+model.getName(),subTargetEntity,subObj);
						}
					
					}
		        }
			}
		}catch(Exception e){
			e.printStackTrace();
			MessageHelper msgHelper = new MessageHelper();
			msgHelper.sendWarnMsgToSelf(title+" 执行撤销动作数据处理失败 请与管理员联系!");
		}
	}
	
	/**
	 * 按字段类型给属性赋值
	 * @param key
	 * @param strValue
	 * @param dataObject
	 */
	private void setValueByType(String key,Object strValue,DataObject dataObject){
		try{
			// Writes nothing when the object is null or its type lacks the key.
			if(dataObject != null&&(dataObject.getType().getProperty(key)!=null)){
				String instanceclass = dataObject.getType().getProperty(key).getType().getInstanceClass().getName();
				// The value is converted through its text form for the property's class. For
				// example, "12.7" becomes 12.7f for Float and 12.7 for Double, 12 for Integer or
				// Long (truncated), and BigDecimal 12.7 through the double value.
				if ("java.lang.Float".equals(instanceclass)) {
					float value = Float.valueOf(String.valueOf(strValue));
					dataObject.set(key, Float.valueOf(value));
				}else if ("java.lang.Double".equals(instanceclass)) {
					double value = Double.valueOf(String.valueOf(strValue));
					dataObject.set(key, Double.valueOf(value));
				}else if("java.lang.Integer".equals(instanceclass)){
					double dvalue = Double.valueOf(String.valueOf(strValue));
					int value = new Double(dvalue).intValue();
					dataObject.set(key, Integer.valueOf(value));
				}else if ("java.lang.Long".equals(instanceclass)) {
					double dvalue = Double.valueOf(String.valueOf(strValue));
					long value = new Double(dvalue).longValue();
					dataObject.set(key, Long.valueOf(value));
				}else if("java.math.BigDecimal".equals(instanceclass)){
					// 转换为BigDecimal
					double dValue = Double.valueOf(String.valueOf(strValue));
					BigDecimal value = BigDecimal.valueOf(dValue);
					dataObject.set(key, value);
				}else{
					// Properties of other classes receive the value unchanged, whether a number, a
					// String or null.
					dataObject.set(key, strValue);
				}
				
			}
		}catch(Exception ex){
			// Parse failures, such as unevaluated formula text or "null", are printed and leave
			// the property unchanged.
			ex.printStackTrace();
		}
				
	}
	
	/**
	 * 数字类型按存取规则处理
	 * @param key
	 * @param dataObject
	 * @param isStart
	 * @param fromValue2
	 */
	private void caculateValueByType(String key, DataObject dataObject, boolean isStart,
			 String fromValue2) {
		// The property must exist on a non-null object, because its type is read without checks.
		// The absolute value of the evaluated amount is added when isStart is true and subtracted
		// otherwise; other property classes are left unchanged.
		String instanceClass = dataObject.getType().getProperty(key).getType().getInstanceClass().getName();
		Object calculateValue2 = getCaculateResult(fromValue2);
		if("java.lang.Integer".equals(instanceClass)){
			int occupy = dataObject.getInt(key);
			// Integer and Long amounts are truncated through BigDecimal. For example, "-12.7"
			// gives 12, so occupied 50 becomes 62 at start or 38 otherwise.
			int value = Math.abs(new BigDecimal(calculateValue2.toString()).intValue());
			if(isStart){
				dataObject.set(key, Integer.valueOf(occupy + value));
			}else{
				dataObject.set(key, Integer.valueOf(occupy - value));
			}
		}else if("java.lang.Long".equals(instanceClass)){
			long occupy = dataObject.getLong(key);
			long value = Math.abs(new BigDecimal(calculateValue2.toString()).longValue());
			if(isStart){
				dataObject.set(key, Long.valueOf(occupy + value));
			}else{
				dataObject.set(key, Long.valueOf(occupy - value));
			}
		}else if("java.math.BigDecimal".equals(instanceClass)){
			BigDecimal occupy = dataObject.getBigDecimal(key);
			double value = Math.abs(Double.parseDouble(calculateValue2.toString()));
		    // A null BigDecimal counts as zero. For example, occupied 100.00 and amount -25.5 give
		    // 125.50 at start or 74.50 otherwise.
		    if (occupy == null) {
		         occupy = new BigDecimal(0);
		    }
			if(isStart){
				dataObject.set(key,(occupy).add(BigDecimal.valueOf(value)));
			}else{
				dataObject.set(key,(occupy).subtract(BigDecimal.valueOf(value)));
			}
		}else if("java.lang.Double".equals(instanceClass)){
			double  occupy = dataObject.getDouble(key);
			double value = Math.abs(Double.parseDouble(calculateValue2.toString()));
			
			if(isStart){
				dataObject.set(key, Double.valueOf(occupy + value));
			}else{
				dataObject.set(key, Double.valueOf(occupy - value));
			}
		}else if("java.lang.Float".equals(instanceClass)){
			// The float amount is added to a double and the sum is cast back to float before it is
			// stored.
			double  occupy = dataObject.getFloat(key);
			float value = Math.abs(Float.parseFloat(calculateValue2.toString()));
			if(isStart){
				dataObject.set(key, Float.valueOf((float)(occupy + value)));
			}else{
				dataObject.set(key, Float.valueOf((float)(occupy - value)));
			}
		}
	}
	
	/**
	 *  示例公式：field4 = field2 - field0 - field3
	 */
	public FormulaItems getFormular(){
		// Builds a fixed sample formula in memory. Set type "0" sends it down the direct-formula
		// branch of the callers, where getSubListConvert replaces the bracketed list references
		// with the sub object's values, or "0" for missing values.
		FormulaItems item = new FormulaItems();
		item.setId("bumenyu0AllListVar.field4");
		FormulaModel fmodel = new FormulaModel();
		fmodel.setElseResult("[bumenyu0AllListVar.field2]-[bumenyu0AllListVar.field0]-[bumenyu0AllListVar.field3]");
		fmodel.setSetType("0");
		item.setFormulaModel(fmodel);
		return item;
	}
}
