/*
 * Writes data from the current form into another form's stored records when a FormTrigger fires.
 * Each DataMapping pairs a source formula (fromId) with a target "variable.property" (toId) and an
 * optional condition. The formula and condition are resolved by ExpressionConvertHelper, reduced
 * by the JEXL engine, converted to the property's type and written into SDO DataObjects, which
 * DataService saves and auditLog records. messageExcute creates new target records, addRepeatData
 * appends repeat-table rows to a record found through the trigger's condition mappings, and
 * updateMessageExcute overwrites matched records. All three read the current request and then let
 * getFormularList recompute dependent target formulas.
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
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.model.form.security.AuthorizationItem;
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

import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.io.FileUtils;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlSandbox;
import org.apache.commons.lang.StringUtils;

/**
 * Only the two static fields hold state, so an instance can be created per call. Every method
 * reads what it needs from the current request, through MFacesContext or MFormContext, at the
 * moment it runs.
 */
@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
public class DataTriggerHelperCopy {

	// Field values are put into the formulas as text; the engine, sandboxed with no permitted
	// classes as in DataTriggerHelper, evaluates only operators and literals.
	private static final JexlEngine JEXL = new JexlBuilder().sandbox(new JexlSandbox(false)).create();

	// 触发器条件
	private static boolean evaluateCondition(Object conditionstr) {
		// A null condition returns true, so a branch without one always applies. Any other value
		// must be a String; otherwise the cast fails and the catch below yields false.
		try {
			if (conditionstr == null) {
				return true;
			}
			String condition = (String) conditionstr;

			if ("true".equalsIgnoreCase(condition))
				return true;
			if ("false".equalsIgnoreCase(condition))
				return false;
			// Boolean words become 1 and 0 before substitution so that comparisons are numeric,
			// e.g. "flag ==true" becomes "flag ==1 ". A word with neither a space nor "==" in
			// front of it is left unchanged.
			condition = StringUtils.replace(condition, " true", " 1 ");
			condition = StringUtils.replace(condition, "==true", "==1 ");
			condition = StringUtils.replace(condition, " false", " 0 ");
			condition = StringUtils.replace(condition, "==false", "==0 ");

			ExpressionHelper helper = new ExpressionHelper();
			condition = helper.getConditionResult(condition);

			// Only a Boolean TRUE result counts. A number, string or null from the expression is
			// treated as false, and so is any parse or evaluation error, which the catch below
			// handles.
			boolean flag = Boolean.TRUE.equals(JEXL.createExpression(condition).evaluate(new MapContext()));
			return flag;
		} catch (Exception e) {
			return false;
		}
	}

	// 判断if分支
	public String getFlag(List conditionList, List resultList, String resultStr) {
		// Walks the conditions in order and returns the result at the index of the first one that
		// evaluates true, so resultList needs at least as many entries as conditionList. Example:
		// conditions "1==2" and "2==2" with results "A" and "B" and else "C" give "B". A null
		// condition counts as true and picks its own result.
		Boolean flag = false;
		String result = "";
		for (int i = 0; i < conditionList.size(); i++) {
			Object conditionVal = conditionList.get(i);
			flag = evaluateCondition(conditionVal);
			if (flag != null && flag) {
				result = resultList.get(i).toString();
				break;
			}
		}
		// After a break, flag is true from the matching entry. Otherwise it holds the last entry's
		// false, or the initial false for an empty list, and that is what selects resultStr.
		if (!flag) {
			result = resultStr;
		}
		return result;
	}

	// 按映射生成目标表单数据
	public void messageExcute(FormTrigger trigger, String title)
			throws Exception {
		// Creates new records in the target form. First it classifies the targets (main DataObject
		// variable or List repeat tables) and the sources (single list rows or other references).
		// It then takes one of four paths: a list source into one main record; a list source into
		// a main record plus one repeat row per source row; and, for other sources, either one
		// main record or, per target repeat table, a main record plus a single repeat row.
		String formId = trigger.getTargetFormId();
		List<DataMapping> mapping = trigger.getCopyList();

		// An empty or missing copy list ends the call before any model is loaded.
		if (null == mapping || mapping.size() == 0) {
			return;
		}

		DataService dataService = (DataService) MFormContext
				.getService("DataService");

		new FormContentHelper();
		FormModel model = null;

		MFacesContext context = MFacesContext.getCurrentInstance();
		Map paramMap = context.getExternalContext().getRequestParameterMap();

		// Every failure inside is caught at the end: the stack trace is printed, a warning goes to
		// the current user, and the method returns normally, so callers see no exception.
		try {
			// 加载目标formModel
			model = MFormContext.getExecutionService()
					.getLatestFormModelByFDID(formId);
			String formName = model.getName();

			boolean copySub = false;// 目标是否为从表
			Set subEntitys = new HashSet();
			Set targetSubEntitys = new HashSet();

			String mainEntity = "";// 生成单据实体
			String curmainEntity = "";// 取数实体
			String cursubVar = "";// 取数从表
			boolean isCurSub = false;// 是否取自于从表

			// 构造目标entity跟变量
			List<FormVariable> formVars = model.getFormVariables();
			String targetMainEntity = "";// 生成单据实体
			// Keeps the entity of the last DataObject variable of the target form. The last path
			// below uses it for the separate parent record it creates.
			for (FormVariable variable : formVars) {
				if ("DataObject".equals(variable.getType())) {
					targetMainEntity = variable.getEntity();
				}
			}

			FormModel model0 = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);		
			FormModel subModel = null;
			// The source form is reloaded from the request parameter "formId". Its variables
			// decide below whether each source formula reads a repeat-table row, so the parameter
			// has to be present for the getFormVariables call that follows.
			String formDid2 = (String) paramMap.get("formId");
			if (formDid2 != null && formDid2.trim().length() > 0) {
				subModel = MFormContext.getExecutionService()
						.getLatestFormModelByFDID(formDid2);
			}
			List<FormVariable> variables = subModel.getFormVariables();

			//遍历触发器映射
			for (DataMapping dataMapping : mapping) {
				//触发器条件
				String condition = dataMapping.getCondition();
				//初始值ID
				String fromId = dataMapping.getFromId();
				//目标值ID
				String toId = dataMapping.getToId();
				//触发器执行条件
				String objecttype = dataMapping.getCondition();

				// toId must have the form "variable.property". Without a dot, toIdArray[1] throws
				// and the whole trigger ends in the catch below.
				String[] toIdArray = toId.split("\\.");
				String toId0 = toIdArray[0];
				String toId1 = toIdArray[1];

				// A target variable of type List adds its entity to subEntitys and switches on
				// copySub. A DataObject variable sets mainEntity, so when several mappings target
				// main variables the last one wins.
				for (FormVariable variable : formVars) {// 构造目标entity
					if (toId0.equals(variable.getId())&& "List".equals(variable.getType())) {
						String subEntity = variable.getEntity();
						subEntitys.add(subEntity);
						copySub = true;
					}

					if (toId0.equals(variable.getId())&& "DataObject".equals(variable.getType())) {
						mainEntity = variable.getEntity();
					}
				}

				// Decides whether fromId reads a single row of a source list: it must contain
				// "[list.prop]" outside sum, avg, max and min. Example: "[items.qty]*2" sets
				// isCurSub with cursubVar "items", while "sum([items.qty])" leaves it unset
				// because it aggregates the whole list. Main-variable references appear as
				// "{var.prop}" and only set curmainEntity.
				for (FormVariable variable : variables) {// 构造触发器entity跟变量
					List properties = DataObjectHelper.getDataObjectOfEntity(
							variable.getEntity()).getType().getProperties();
					String variableId = variable.getId();
					String optValue = "";
					String optStr = "";
					if (variable.getType().equals("List")) {
						for (Iterator iter = properties.iterator(); iter.hasNext();) {
							Property basicInfo = (Property) iter.next();
							String propertyId = basicInfo.getName();
							optValue = variableId + "." + propertyId;
							optStr = "[" + optValue + "]";
							String optStr2 = "sum([" + optValue + "])";
							String optStr3 = "avg([" + optValue + "])";
							String optStr4 = "max([" + optValue + "])";
							String optStr5 = "min([" + optValue + "])";
							// The aggregate exclusions test the whole fromId, so a formula holding
							// both "sum([items.qty])" and a bare "[items.qty]" is not treated as a
							// row read.
							if (fromId.contains(optStr)
									&& (!fromId.contains(optStr2))
									&& (!fromId.contains(optStr3))
									&& (!fromId.contains(optStr4))
									&& (!fromId.contains(optStr5))) {
								isCurSub = true;
								cursubVar = variableId;
								// The break leaves only the property loop. Later source variables
								// are still scanned and may overwrite cursubVar.
								break;
							}
						}
					} else {
						for (Iterator iter = properties.iterator(); iter.hasNext();) {
							Property basicInfo = (Property) iter.next();
							String propertyId = basicInfo.getName();
							optValue = variableId + "." + propertyId;
							optStr = "{" + optValue + "}";
							if (fromId.contains(optStr)) {
								curmainEntity = variable.getEntity();
								break;
							}
						}
					}
				}
			}

			// mainType stays null when no mapping targets a DataObject variable of the target
			// form.
			Type mainType = null;
			if (!mainEntity.isEmpty()) {
				mainType = DataObjectHelper.getDataObjectOfEntity(mainEntity)
						.getType();
			}
			// 取数来自从表
			if (isCurSub) {
				Object sourceData = null;
				// A list source with no repeat-table target collapses into one main record, which
				// each mapping fills in turn.
				if (!copySub) {
					sourceData = context.getExternalContext().getRequestMap().get(cursubVar);
					if (sourceData instanceof List) {
						List dataList = (List) sourceData;
						//相同数据只生成一笔主表记录
						DataObject subcurObj = null;
						DataObject obj = DataObjectHelper.getDataObjectOfEntity(mainEntity);
						// The new mBizId is also passed to setObjValue, which stores copied
						// attachments under this record.
						String uuid = UUID.randomUUID().toString();
						obj.set("mBizId", uuid);

						for (DataMapping dataCopy : mapping) {
							String conditionStr = dataCopy.getCondition();
							String fromId = dataCopy.getFromId();
							String toId = dataCopy.getToId();
							String[] toIdArray = toId.split("\\.");
							String toId0 = toIdArray[0];
							String toId1 = toIdArray[1];

							// 计算出fromValue
							ExpressionConvertHelper helper = new ExpressionConvertHelper();
							// subcurObj is null in this path, so the formula is resolved without a
							// current row. getCaculateResult then reduces the text with JEXL and
							// keeps the string itself when the text cannot be evaluated.
							String fromValue = helper.getFormulaResult(fromId,
									"",null,subcurObj,"", null);
							Object calculateValue = getCaculateResult(fromValue);
							// 计算出condition
							String conditionVal = helper
									.getConditionResult(conditionStr);

							// A blank condition counts as true, so mappings without a condition
							// are always applied.
							boolean flag = getFlag(conditionVal);
							if (!flag) {
								continue;
							}

							// 给obj设值
							setObjValue(formId, fromId, toId1,title,obj,
									calculateValue, subcurObj, uuid);

							// After each mapping, the target form formulas that depend on the
							// written property are recomputed on obj before the next mapping is
							// applied.
							FormModel targetModel = model;
							List<String> copyPropList = new ArrayList<String>();
							copyPropList.add(toId1);
							// 计算主表公式
							getFormularList(formId, targetModel,null,null, copyPropList,obj,null);
						}

						// The record is saved once, after every mapping and its formulas have been
						// applied.
						dataService.save(obj);
						auditLog("add", title, mainEntity, obj);
					}
				} else {
					// 遍历目标从表实体
					for (Iterator iter = subEntitys.iterator(); iter.hasNext();) {
						String subEntity = (String) iter.next();
						sourceData = context.getExternalContext()
								.getRequestMap().get(cursubVar);
						//生成同步到主表的数据
						if (sourceData instanceof List) {
							List dataList = (List) sourceData;
							//相同数据只生成一笔主表记录
							DataObject obj = DataObjectHelper.getDataObjectOfEntity(mainEntity);

							for (DataMapping dataCopy : mapping) {
								DataObject subcurObj = null;
								String conditionStr = dataCopy.getCondition();
								String fromId = dataCopy.getFromId();
								String toId = dataCopy.getToId();
								String[] toIdArray = toId.split("\\.");
								String toId0 = toIdArray[0];
								String toId1 = toIdArray[1];

								// 计算出fromValue
								ExpressionConvertHelper helper = new ExpressionConvertHelper();
								String fromValue = helper.getFormulaResult(
										fromId,"",null,subcurObj,"", null);
								Object calculateValue = getCaculateResult(fromValue);
								// 计算出condition
								String conditionVal = helper
										.getConditionResult(conditionStr);

								boolean flag = getFlag(conditionVal);
								if (!flag) {
									continue;
								}

								// 给obj设值
								if (mainType == null) {
									// Without a known main type, every mapped value is offered to
									// obj. setValueByType ignores properties that obj's type lacks
									// in either case.
									setValueByType(toId1, calculateValue, obj);
								} else {
									if (mainType.getProperty(toId1) != null) {
										setValueByType(toId1, calculateValue,obj);
									}
								}

								
								// When fromId is a single field reference, companion fields with
								// "Id" and "Url" suffixes are copied too, if the source form has
								// them and the target form has the matching names. Example:
								// "#{main.dept}" yields "main.dept". If "main.deptId" exists in
								// the source and "deptId" in the target, "#{main.deptId}" is
								// resolved and stored in obj.deptId.
								String fromproperty = getProperty(fromId);
								if (fromproperty != null && fromproperty.trim().length() > 0) {
									String frompropertyId = fromproperty+ "Id";
									String fromvar = "";
									// getProperty only succeeds for "#{...}" or "[...]"
									// references, so one of these two branches always sets
									// fromvar.
									if(fromId.startsWith("#{")){
										fromvar = "#{"+frompropertyId+"}";
									}else if(fromId.startsWith("[")){
										fromvar = "["+frompropertyId+"]";
									}
									boolean isExist = isExistProperty(frompropertyId);
									boolean istoExist = istoExistProperty(formId,toId1+ "Id");
									if (isExist && istoExist) {
										String propFromValue = helper.getFormulaResult(fromvar, "",null,null,"", null);
										Object propValue = getCaculateResult(propFromValue);	
										obj.set(toId1+ "Id", propValue);
									}

									frompropertyId = fromproperty + "Url";
									if(fromId.startsWith("#{")){
										fromvar = "#{"+frompropertyId+"}";
									}else if(fromId.startsWith("[")){
										fromvar = "["+frompropertyId+"]";
									}
									
									isExist = isExistProperty(frompropertyId);
									istoExist = istoExistProperty(formId,toId1+ "Url");
									if (isExist && istoExist) {
										String propFromValue = helper.getFormulaResult(fromvar, "",null,null,"", null);
										Object propValue = getCaculateResult(propFromValue);	
										obj.set(toId1+ "Url", propValue);
									}
								}
							}
							
							// The main record gets its mBizId only after the mapping loop. It is
							// saved before the rows, so their rBizId points to a stored record.
							String uuid = UUID.randomUUID().toString();
							if(obj!=null){
								obj.set("mBizId", uuid);
								dataService.save(obj);
								auditLog("add", title, mainEntity, obj);
							}
							
							// Three lists run side by side. newSubList[k] is the row built from
							// source row k and targetSubVarIds[k] is its target variable.
							// targetPropList collects every mapped property for every row,
							// duplicates included.
							List<DataObject> newSubList = new ArrayList<DataObject>();
							List<String> targetPropList = new ArrayList<String>();
							List<String> targetSubVarIds = new ArrayList<String>();
							for (int k=0;k<dataList.size();k++) {
								DataObject subcurObj = (DataObject) dataList.get(k);

								DataObject obj2 = DataObjectHelper.getDataObjectOfEntity(subEntity);

								String targetSubVar = "";
								for (DataMapping dataCopy : mapping) {

									String conditionStr = dataCopy.getCondition();
									String fromId = dataCopy.getFromId();
									String toId = dataCopy.getToId();
									String[] toIdArray = toId.split("\\.");
									String toId0 = toIdArray[0];
									String toId1 = toIdArray[1];
									// The property is recorded before the condition test, so
									// formulas depending on it are recomputed even when this row
									// skipped the mapping.
									targetPropList.add(toId1);

									// 计算出fromValue
									ExpressionConvertHelper helper = new ExpressionConvertHelper();
									String fromValue = helper
											.getFormulaResult(fromId,"",null,subcurObj,"", null);

									Object calculateValue = getCaculateResult(fromValue);

									// 计算出condition
									String conditionVal = helper
											.getConditionResult(conditionStr);

									boolean flag = getFlag(conditionVal);
									if (!flag) {
										continue;
									}

									setObjValue(formId, fromId, toId1,title,obj2,
													calculateValue,subcurObj, uuid);
									
									// Keeps the toId variable of the last mapping applied to this
									// row. It stays empty when every condition failed.
									targetSubVar = toId0;
								}
								targetSubVarIds.add(targetSubVar);
								
								// Each row gets its own uuid, an rBizId pointing at the main
								// record, and a cOrder equal to the source row index, starting at
								// 0.
								String subUUID = UUID.randomUUID().toString();
								obj2.setString("uuid", subUUID);
								obj2.set("rBizId", uuid);
								obj2.set("cOrder", k);

								newSubList.add(obj2);
							}

							// Formulas run only after all rows exist, because getFormularList puts
							// the whole newSubList into the request under the target variable,
							// where aggregate formulas can see every new row. Each row is saved
							// after its own pass.
							for (int k=0;k<newSubList.size();k++) {
								DataObject subcurObj = newSubList.get(k);
								FormModel targetModel = model;
								
								//计算子表公式
								getFormularList(formId, targetModel,targetSubVarIds.get(k),subcurObj, targetPropList,obj,newSubList);
								
								dataService.save(subcurObj);
								auditLog("add", title, subEntity, subcurObj);
							}
						}
					}
				}
			} else {
				//公式域生成主表或重复表
				if (!copySub) {

					DataObject obj = DataObjectHelper.getDataObjectOfEntity(mainEntity);
					String uuid = UUID.randomUUID().toString();
					obj.set("mBizId", uuid);
					for (DataMapping dataCopy : mapping) {

						String conditionStr = dataCopy.getCondition();
						String fromId = dataCopy.getFromId();
						String toId = dataCopy.getToId();
						String[] toIdArray = toId.split("\\.");
						String toId0 = toIdArray[0];
						String toId1 = toIdArray[1];

						// 计算出fromValue
						ExpressionConvertHelper helper = new ExpressionConvertHelper();
						// Both object arguments are null, so fromId resolves against request data
						// only.
						String fromValue = helper.getFormulaResult(fromId,"",null,null,"",null);
						Object calculateValue = getCaculateResult(fromValue);

						// 计算出condition
						String conditionVal = helper.getConditionResult(conditionStr);
						boolean flag = getFlag(conditionVal);
						if (!flag) {
							continue;
						}
						setObjValue(formId, fromId, toId1, title, obj,calculateValue, null, uuid);
					}
					
					dataService.save(obj);
					auditLog("add", title, mainEntity, obj);
				} else {
					// For each target repeat table, up to three records are saved: a main record
					// (only when some mapping targets a main variable), a separate empty parent
					// record of targetMainEntity, and a single repeat row linked to that parent.
					for (Iterator iter = subEntitys.iterator(); iter.hasNext();)
					{
						String subEntity = (String) iter.next();

						if (null != mainType) {
							// 写入值
							DataObject obj = DataObjectHelper.getDataObjectOfEntity(mainEntity);
							String uuid = UUID.randomUUID().toString();
							obj.set("mBizId", uuid);
							for (DataMapping dataCopy : mapping) {
								String conditionStr = dataCopy.getCondition();
								String fromId = dataCopy.getFromId();
								String toId = dataCopy.getToId();
								String[] toIdArray = toId.split("\\.");
								String toId0 = toIdArray[0];
								String toId1 = toIdArray[1];

								// 计算出fromValue
								ExpressionConvertHelper helper = new ExpressionConvertHelper();
								String fromValue = helper.getFormulaResult(fromId, "",null,null,"",null);
								Object calculateValue = getCaculateResult(fromValue);
								// 计算出condition
								String conditionVal = helper.getConditionResult(conditionStr);
								boolean flag = getFlag(conditionVal);
								if (!flag) {
									continue;
								}
								setObjValue(formId, fromId, toId1,title,obj,calculateValue, null, uuid);
							}
							if(obj!=null){
								dataService.save(obj);
								auditLog("add", title, mainEntity, obj);
							}
						}

						// The repeat row obj3 is linked to this empty parent through rbizId, not
						// to the obj filled above.
						DataObject obj2 = DataObjectHelper.getDataObjectOfEntity(targetMainEntity);
						String uuid = UUID.randomUUID().toString();
						obj2.set("mBizId", uuid);
						dataService.save(obj2);
						auditLog("add", title, targetMainEntity, obj2);
						String rbizId = obj2.getString("mBizId");

						DataObject obj3 = DataObjectHelper.getDataObjectOfEntity(subEntity);
						for (DataMapping dataCopy : mapping) {
							String conditionStr = dataCopy.getCondition();
							String fromId = dataCopy.getFromId();
							String toId = dataCopy.getToId();
							String[] toIdArray = toId.split("\\.");
							String toId0 = toIdArray[0];
							String toId1 = toIdArray[1];

							// 计算出fromValue
							ExpressionConvertHelper helper = new ExpressionConvertHelper();
							String fromValue = helper.getFormulaResult(fromId,"",null,null,"",null);
							Object calculateValue = getCaculateResult(fromValue);

							// 计算出condition
							String conditionVal = helper.getConditionResult(conditionStr);
							boolean flag = getFlag(conditionVal);
							if (!flag) {
								continue;
							}
							// uuid here equals the parent's mBizId, so attachments copied for obj3
							// are stored under the parent id.
							setObjValue(formId, fromId, toId1, title, obj3,calculateValue, null, uuid);
						}
						String subUUID = UUID.randomUUID().toString();
						obj3.setString("uuid", subUUID);
						obj3.set("rBizId", rbizId);
						dataService.save(obj3);
						auditLog("add", title, subEntity, obj3);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageHelper msgHelper = new MessageHelper();
			msgHelper.sendWarnMsgToSelf(title+" 执行触发器数据回写添加失败 请与管理员联系!");
		}
	}

	// 给dataobject赋值
	private void setObjValue(String formId, String fromId, String toId1,String pdInstancename,
			DataObject obj, Object calculateValue, DataObject subcurObj,String uuid)
			throws Exception {
		// Writes one mapped value into obj along one of three paths chosen by fromId. Upload
		// fields copy their attachment records and files. The process-link reference
		// "[m_pRelaDoc]" writes the title and the link URL. Anything else is converted by
		// setValueByType and followed by the Id/Url companion copy. uuid is the record that copied
		// attachments belong to.
		ExpressionConvertHelper helper = new ExpressionConvertHelper();
		DataService dataService = (DataService) MFormContext.getService("DataService");

		int fileFlag = isFileProperty(fromId);
		if (fileFlag == 1 || fileFlag == 2) {
			String componentId = fromId;
			// Attachments of a main field are looked up under the source record's mBizId request
			// parameter, and those of a repeat-table field under the current row's uuid. subcurObj
			// must therefore be set whenever isFileProperty returns 2.
			String mBizId = MFormContext.getParameter("mBizId");
			if (fileFlag == 1) {
				mBizId = MFormContext.getParameter("mBizId");
			} else if (fileFlag == 2) {
				mBizId = subcurObj.getString("uuid");
			}
			
			// Stored attachments are matched on componentId, which must equal the whole fromId
			// text, and on the owning record id. quoteLiteral doubles any quotes in both values.
			String fileHql = "from office.common.filemanage.FileManageBo where componentId='"+ quoteLiteral(componentId) + "' and mBizId='" + quoteLiteral(mBizId) + "'";
			List fileList = dataService.queryList(fileHql, null);
			int maxOrder = 0;
			for(Iterator it = fileList.iterator();it.hasNext();){
				DataObject targetFile = (DataObject)it.next();
				String oldUuid = targetFile.getString("uuid");
				DataObject o = CommonServiceHelper.createDataObject("office.common.filemanage.FileManageBo");
				// The highest cOrder already used for the target field under the new record is
				// read on every pass, so copies are appended in order. With an existing maximum of
				// 2, the first copy gets 3; the next query then sees 3 and the second copy gets 4.
				// A null result keeps the previous maxOrder, which starts at 0.
				String orderHql ="select max(cOrder) as maxOrder from office.common.filemanage.FileManageBo where componentId='"+ toId1 + "' and mBizId='" + uuid + "' ";
				Object orderObj = dataService.queryObject(orderHql,null);
				if(orderObj !=null){
					maxOrder =Integer.parseInt(String.valueOf(orderObj));
				}
				
				// Name, type and size are carried over. The copy belongs to the new record and
				// target field, with mainType 1, the current time, and the current user as
				// creator.
				o.set("fileName",targetFile.getString("fileName"));
				o.set("fileType",targetFile.get("fileType"));
				o.set("fileSize",targetFile.get("fileSize"));
				o.set("mBizId",uuid);
				o.set("componentId",toId1);
				o.setInt("cOrder",maxOrder+1);
				o.set("createdDate",new Timestamp(System.currentTimeMillis()));
				o.setInt("mainType", 1);
				o.set("creator", MFormContext.getUser().getUserId());
				
				// The record is saved before the file copy because the copied file is named after
				// the uuid read from the saved record.
				dataService.save(o);
				
				// getFilePath returns an empty string, so both file names are uuid plus extension,
				// resolved by java.io.File against the working directory. A file is copied only
				// when fileType is set; otherwise only the record is created.
				String filePath = getFilePath();
				String fileName = filePath+ o.getString("uuid");
				String oldFileName = filePath+ oldUuid;
				String fileType = targetFile.getString("fileType");
				if (fileType != null && fileType.trim().length() > 0) {
					fileName = fileName + "." + fileType;
					oldFileName = oldFileName + "." + fileType;
					FileUtils.copyFile(new File(oldFileName), new File(fileName));
				}
			}	        
		} else {
			//流程关联附件
			if(PROCESS_INS_RELATIVE.equals(fromId)){
				// The process-link reference writes pdInstancename, the title the trigger
				// received, into the target field. It also writes the URL from FlowService into
				// the field with the "Url" suffix when the target type has that field.
				FlowService flowService = new FlowService();
				String url = flowService.getProcInsRelaURL();	
				setValueByType(toId1, pdInstancename, obj);
			
				if(obj.getType().getProperty(toId1 + "Url") !=null){
					setValueByType(toId1 + "Url", url, obj);
				}
				
			}else{
				// 给obj设值
				setValueByType(toId1, calculateValue, obj);
			}

			// Same Id/Url companion copy as in messageExcute: the source "var.propId" or
			// "var.propUrl" must exist in the current form, and the suffixed target name must
			// exist in the target form.
			String fromproperty = getProperty(fromId);
			if (fromproperty != null && fromproperty.trim().length() > 0) {
				String frompropertyId = fromproperty + "Id";
				String fromvar = "";
				if(fromId.startsWith("#{")){
					fromvar = "#{"+frompropertyId+"}";
				}else if(fromId.startsWith("[")){
					fromvar = "["+frompropertyId+"]";
				}
				boolean isExist = isExistProperty(frompropertyId);
				if (isExist) {
					String toId2 = toId1 + "Id";
					boolean istoExist = istoExistProperty(formId, toId2);
					if (isExist && istoExist) {
						String propFromValue = helper.getFormulaResult(fromvar,"",null,null,"", null);
						Object propValue = getCaculateResult(propFromValue);	
						obj.set(toId2, propValue);
					}
				}

				frompropertyId = fromproperty + "Url";
				if(fromId.startsWith("#{")){
					fromvar = "#{"+frompropertyId+"}";
				}else if(fromId.startsWith("[")){
					fromvar = "["+frompropertyId+"]";
				}
				isExist = isExistProperty(frompropertyId);
				if (isExist) {
					String toId2 = toId1 + "Url";
					boolean istoExist = istoExistProperty(formId, toId2);
					if (isExist && istoExist) {
						String propFromValue = helper.getFormulaResult(fromvar,"",null,null,"", null);
						Object propValue = getCaculateResult(propFromValue);	
						obj.set(toId2, propValue);
					}
				}
			}		
		}
	}

	public void addRepeatData(FormTrigger trigger, String title)throws Exception {
		// Appends repeat-table rows to an existing record of the target form. The trigger's
		// condition list locates the parent record, whose mBizId becomes targetUUID, and the copy
		// list fills the new rows. Unlike messageExcute, a failure is reported to the user and
		// then rethrown.
		String targetUUID = null;
		new FormContentHelper();
		FormModel model = null;

		MFacesContext context = MFacesContext.getCurrentInstance();
		// The source form model comes from the request. Its variables tell whether a condition
		// reads from a source list.
		FormModel currentModel = (FormModel) context.getExternalContext()
				.getRequestMap().get(ActionConstants.FORM_MODEL);
		List<FormVariable> currentFormVars = currentModel.getFormVariables();

		// 触发器条件
		String formId = trigger.getTargetFormId();
		List<DataMapping> copyList = trigger.getCopyList();
		if (copyList == null || copyList.size() == 0) {
			return;
		}

		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		try {
			List<DataMapping> conditionList = trigger.getConditionCopyList();
			// The exception is thrown inside the try, so it is reported to the user before it
			// propagates.
			if (conditionList == null || conditionList.size() == 0) {
				throw new Exception("触发器条件配置不正常，添加重复表条件必须配置关联主表的条件！");
			} else {
				// 加载目标formModel
				model = MFormContext.getExecutionService()
						.getLatestFormModelByFDID(formId);

				String formName = model.getName();

				List<FormVariable> formVars = model.getFormVariables();
				String entityName = "";
				String subconEntity = "";
				String mainconEntity = "";
				String conFormVarId = "";
				String mainFormVarId = "";
				boolean iscurSub = false;// 是否取自从表
				boolean targetMain = false;// 目标主表
				boolean targetSub = false;// 目标从表
				boolean targetboth = false;// 目标主从表都有
				String targetVar = "";

				// Classifies each condition. A toId variable that is a List of the target form
				// sets targetSub; a DataObject sets targetMain, along with its entity and
				// variable. A fromId variable that is a List of the source form sets iscurSub.
				// Later conditions overwrite the entities found earlier.
				for (int j = 0; j < conditionList.size(); j++) {
					DataMapping conditionmap = conditionList.get(j);// 构造目标entity跟变量
					// 构造条件entity跟变量
					String fromIdcon = conditionmap.getFromId();
					String toIdcon = conditionmap.getToId();

					String[] fromcon = fromIdcon.split("\\.");
					String fromcon0 = fromcon[0];
					String[] tocon = toIdcon.split("\\.");
					String tocon0 = tocon[0];
					for (FormVariable variable : formVars) {
						if (tocon0.equals(variable.getId())
								&& "List".equals(variable.getType())) {
							subconEntity = variable.getEntity();

							targetSub = true;
						}
						if (tocon0.equals(variable.getId())
								&& "DataObject".equals(variable.getType())) {
							mainconEntity = variable.getEntity();

							targetVar = tocon0;
							targetMain = true;
						}
					}

					for (FormVariable variable : currentFormVars) {
						if (fromcon0.equals(variable.getId())
								&& "List".equals(variable.getType())) {
							conFormVarId = fromcon0;
							iscurSub = true;
						}
						if (fromcon0.equals(variable.getId())
								&& "DataObject".equals(variable.getType())) {
							mainFormVarId = fromcon0;
						}
					}
				}
				// With both main and repeat conditions, the query runs on an entity whose last
				// name segment gets an "MQ" prefix, e.g. "app.Order" becomes "app.MQOrder"; a name
				// without a dot is prefixed as a whole. Main-only conditions query the main
				// entity, and repeat-only conditions are rejected.
				if (targetSub && targetMain) {
					int index = subconEntity.lastIndexOf(".");
					String pre = subconEntity.substring(0, index + 1);
					String post = subconEntity.substring(index + 1, subconEntity.length());
					entityName = pre + "MQ" + post;
				} else if (!targetSub && targetMain) {
					entityName = mainconEntity;
				} else if (targetSub && !targetMain) {
					entityName = subconEntity;
					throw new Exception("添加重复表条件必须配置关联主表的条件");
				}
				
				// 查询匹配的目标记录
				Object sourceData = null;
				DataObject querydata = null;
				if (!iscurSub) {
					// Builds "from Entity where a='x' and b='y'", with one equality for each
					// condition whose source variable is a DataObject in the request. Other
					// conditions are left out.
					StringBuffer hql = new StringBuffer();
					hql.append("from " + entityName);
					hql.append(" where ");
					StringBuffer hql2 = new StringBuffer();

					for (DataMapping conditionmap : conditionList) {
						String fromIdcon = conditionmap.getFromId();
						String toIdcon = conditionmap.getToId();

						String[] fromcon = fromIdcon.split("\\.");
						String[] tocon = toIdcon.split("\\.");
						String fromcon0 = fromcon[0];
						String fromcon1 = fromcon[1];
						String tocon1 = tocon[1];

						Object formVarObj;
						formVarObj = context.getExternalContext()
								.getRequestMap().get(fromcon0);

						if (formVarObj != null
								&& formVarObj instanceof DataObject) {
							DataObject infoObj = (DataObject) formVarObj;
							Object fromconvalue = infoObj.get(fromcon1);
							// The String copy is never null. The test only adds " and " once hql2
							// already holds a clause.
							if (new String(hql2) != null
									&& new String(hql2).trim().length() > 0) {
								hql2.append(" and ");
							}
							// The source value is compared as a quoted string. A null value
							// becomes the text "null" through quoteLiteral.
							hql2.append(" " + tocon1 + "='" + quoteLiteral(fromconvalue)
									+ "'");
						}
					}
					hql.append(hql2);
					List queryResult = dataService.queryList(hql.toString(),
							null);
					// Only the first match is used. Its mBizId identifies the parent record for
					// the new rows.
					if (queryResult != null && queryResult.size() > 0) {
						querydata = (DataObject) queryResult.get(0);
						targetUUID = querydata.getString("mBizId");
					}
				}else {//按行触发器取出来的数据是从表数据
					// For a list source, one query is built per row. Conditions on the main
					// variable take their values from the request; all others take them from row
					// k.
					sourceData = context.getExternalContext().getRequestMap().get(conFormVarId);
					if (sourceData instanceof List) {
						List dataList = (List) sourceData;
						// 逐行查询目标记录
						for(int k=0;k<dataList.size();k++){
							StringBuffer hql = new StringBuffer();
							DataObject subcurObj = null;
							hql.append("from " + entityName);
							hql.append(" where ");
							StringBuffer hql2 = new StringBuffer();
							for (DataMapping conditionmap : conditionList) {
								String fromIdcon = conditionmap.getFromId();
								String toIdcon = conditionmap.getToId();

								String[] fromcon = fromIdcon.split("\\.");
								String[] tocon = toIdcon.split("\\.");
								String fromcon0 = fromcon[0];
								String fromcon1 = fromcon[1];
								String tocon1 = tocon[1];

								Object formVarObj = null;
								if (fromcon0.equals(mainFormVarId)) {
									formVarObj = context.getExternalContext()
											.getRequestMap().get(fromcon0);
								} else {
									formVarObj = dataList.get(k);
									subcurObj = (DataObject) dataList.get(k);
								}
								if (formVarObj != null
										&& formVarObj instanceof DataObject) {
									DataObject infoObj = (DataObject) formVarObj;
									Object fromconvalue = infoObj.get(fromcon1);
									if (new String(hql2) != null && new String(hql2).trim().length() > 0) {
										hql2.append(" and ");
									}
									hql2.append(" " + tocon1 + "='"+ quoteLiteral(fromconvalue) + "'");
								}
							}
							hql.append(hql2);
							List queryResult = dataService.queryList(hql.toString(),null);
							// targetUUID is overwritten by every row that matches, so after the
							// loop it holds the parent found for the last matching row.
							if (queryResult != null && queryResult.size() > 0) {
								querydata = (DataObject) queryResult.get(0);
								targetUUID = querydata.getString("mBizId");
							}
						}
					}
				}
				// Without a parent, the reason is left in the request under "errorInfo" and the
				// method returns without writing or throwing.
				if (null == targetUUID || targetUUID.trim().length() == 0) {
					context.getExternalContext().getRequestMap()
							.put("errorInfo", "执行触发器数据回写添加失败，添加重复表条件不满足！");
					return;
				}

				List<DataMapping> mapping = trigger.getCopyList();
				if (null == mapping || mapping.size() == 0) {
					return;
				}

				Map paramMap = context.getExternalContext().getRequestParameterMap();

				boolean copySub = false;// 目标是否为从表
				String subEntity = "";// 生成单据实体
				String cursubVar = "";// 取数从表
				boolean isCurSub = false;// 是否取自于从表

				FormModel subModel = null;
				String formDid2 = (String) paramMap.get("formId");
				if (formDid2 != null && formDid2.trim().length() > 0) {
					subModel = MFormContext.getExecutionService()
							.getLatestFormModelByFDID(formDid2);
				}
				List<FormVariable> variables = subModel.getFormVariables();

				// Finds the target repeat entity (the last List variable named by a toId) and
				// whether any fromId reads a single source row, using the same rule as
				// messageExcute.
				for (DataMapping dataMapping : mapping) {
					// 触发器条件
					String condition = dataMapping.getCondition();
					// 初始值ID
					String fromId = dataMapping.getFromId();
					// 目标值ID
					String toId = dataMapping.getToId();
					// 触发器执行条件
					String objecttype = dataMapping.getCondition();

					String[] toIdArray = toId.split("\\.");
					String toId0 = toIdArray[0];
					String toId1 = toIdArray[1];

					for (FormVariable variable : formVars) {// 构造目标entity跟变量
						if (toId0.equals(variable.getId())
								&& "List".equals(variable.getType())) {
							subEntity = variable.getEntity();
							copySub = true;
						}
	
					}

					for (FormVariable variable : variables) {// 构造触发器entity跟变量

						List properties = DataObjectHelper
								.getDataObjectOfEntity(variable.getEntity())
								.getType().getProperties();
						String variableId = variable.getId();
						String optValue = "";
						String optStr = "";
						if (variable.getType().equals("List")) {
							for (Iterator iter = properties.iterator(); iter
									.hasNext();) {
								Property basicInfo = (Property) iter.next();
								String propertyId = basicInfo.getName();
								optValue = variableId + "." + propertyId;
								optStr = "[" + optValue + "]";
								String optStr2 = "sum([" + optValue + "])";
								String optStr3 = "avg([" + optValue + "])";
								String optStr4 = "max([" + optValue + "])";
								String optStr5 = "min([" + optValue + "])";

								if (fromId.contains(optStr)
										&& (!fromId.contains(optStr2))
										&& (!fromId.contains(optStr3))
										&& (!fromId.contains(optStr4))
										&& (!fromId.contains(optStr5))) {
									isCurSub = true;
									cursubVar = variableId;
									break;
								}
							}
						}

					}
				}

				// 添加重复表数据
				if (isCurSub) {
					Object data = context.getExternalContext().getRequestMap().get(cursubVar);
					
					// The maximum cOrder is taken over the whole repeat entity, not just the
					// parent's rows, and null becomes 0; queryValue must return an Integer. New
					// rows continue from it, e.g. a maximum of 7 and three source rows give 8, 9
					// and 10.
					Integer maxValue = (Integer) dataService.queryValue(" select max(cOrder) from " + subEntity, null);
					if(maxValue == null){
						maxValue = 0;
					}
					
					if (data instanceof List) {
						List<DataObject> newSubList = new ArrayList<DataObject>();
						List<String> targetSubVarIds = new ArrayList<String>();
						List<String> targetPropList = new ArrayList<String>();
						//按行触发器取出来的数据是从表数据
						List dataList = (List) data;
						//使用for循环生成新表重复表数据
						for(int k=0;k<dataList.size();k++){
							DataObject subcurObj = (DataObject) dataList.get(k);
							DataObject obj2 = DataObjectHelper.getDataObjectOfEntity(subEntity);
							String uuid = UUID.randomUUID().toString();
							// The row uuid is set before the mappings so that setObjValue attaches
							// copied files to this row.
							obj2.set("uuid", uuid);

							String targetSubVar = "";
							for (DataMapping dataCopy : mapping) {
								String conditionStr = dataCopy.getCondition();
								String fromId = dataCopy.getFromId();
								String toId = dataCopy.getToId();
								String[] toIdArray = toId.split("\\.");
								String toId0 = toIdArray[0];
								String toId1 = toIdArray[1];

								// 计算出fromValue
								ExpressionConvertHelper helper = new ExpressionConvertHelper();
								// Here formId and the new row obj2 are passed as well, so formulas
								// can refer to the target row being built.
								String fromValue = helper.getFormulaResult(fromId,
										formId,obj2,subcurObj,"", null);
								Object calculateValue = getCaculateResult(fromValue);

								// 计算出condition
								String conditionVal = helper.getConditionResult(conditionStr);

								boolean flag = getFlag(conditionVal);
								if (!flag) {
									continue;
								}

								setObjValue(formId, fromId, toId1,title,obj2,
												calculateValue,subcurObj, uuid);
								
								isFileProperty(fromId);

								targetPropList.add(toId1);
								targetSubVar = toId0;
							}
							targetSubVarIds.add(targetSubVar);

							// Each row is saved as soon as it is built, and saved again after the
							// formulas below are computed.
							obj2.set("rBizId", targetUUID);
							obj2.set("cOrder", ++maxValue);
							
							dataService.save(obj2);
							newSubList.add(obj2);
						}

						//数据生成完毕后，统一计算公式
						for (int k=0;k<newSubList.size();k++) {
							DataObject subcurObj = newSubList.get(k);
							
							FormModel targetModel = model;
							//计算添加子表公式
							getFormularList(formId, targetModel,targetSubVarIds.get(k),subcurObj, targetPropList,null,newSubList);
							
							dataService.save(subcurObj);
							auditLog("add", title, subEntity, subcurObj);
						}
					}
				} else {
					// 相同数据只生成一笔重复表记录
					DataObject obj2 = DataObjectHelper.getDataObjectOfEntity(subEntity);
					// A source that is not a list row: all mappings fill one repeat row. Values
					// are written with setValueByType directly, so the attachment copy and process
					// link of setObjValue do not apply here.
					for (DataMapping dataCopy : mapping) {
						String conditionStr = dataCopy.getCondition();
						String fromId = dataCopy.getFromId();
						String toId = dataCopy.getToId();
						String[] toIdArray = toId.split("\\.");
						String toId0 = toIdArray[0];
						String toId1 = toIdArray[1];

						// 计算出fromValue
						ExpressionConvertHelper helper = new ExpressionConvertHelper();
						String fromValue = helper.getFormulaResult(fromId,formId,null,null,"",null);
						Object calculateValue = getCaculateResult(fromValue);
						
						// 计算出condition
						String conditionVal = helper.getConditionResult(conditionStr);

						boolean flag = getFlag(conditionVal);
						if (!flag) {
							continue;
						}
						
						// 给obj2设值
						setValueByType(toId1, calculateValue, obj2);
												
						String fromproperty = getProperty(fromId);
						if (fromproperty != null	&& fromproperty.trim().length() > 0) {
							String frompropertyId = fromproperty + "Id";
							String fromvar = "";
							if(fromId.startsWith("#{")){
								fromvar = "#{"+frompropertyId+"}";
							}else if(fromId.startsWith("[")){
								fromvar = "["+frompropertyId+"]";
							}
							boolean isExist = isExistProperty(frompropertyId);
							boolean istoExist = false;
							if (isExist) {
								String toId2 = toId1 + "Id";
								istoExist = istoExistProperty(formId, toId2);
								if (isExist && istoExist) {
									String propFromValue = helper.getFormulaResult(fromvar,"",null,null,"", null);
									Object propValue = getCaculateResult(propFromValue);	
									obj2.set(toId2, propValue);
								}
							}

							frompropertyId = fromproperty + "Url";
							if(fromId.startsWith("#{")){
								fromvar = "#{"+frompropertyId+"}";
							}else if(fromId.startsWith("[")){
								fromvar = "["+frompropertyId+"]";
							}
							isExist = isExistProperty(frompropertyId);
							if (isExist) {
								String toId2 = toId1 + "Url";
								istoExist = istoExistProperty(formId, toId2);
								if (isExist && istoExist) {
									String propFromValue = helper.getFormulaResult(fromvar,"",null,null,"", null);
									Object propValue = getCaculateResult(propFromValue);	
									obj2.set(toId2, propValue);
								}
							}
						}
					}
					// The row gets a fresh uuid and the parent's mBizId as rBizId. cOrder is not
					// set in this path.
					String subUUID = UUID.randomUUID().toString();
					obj2.set("uuid", subUUID);
					obj2.set("rBizId", targetUUID);
					
					dataService.save(obj2);
					auditLog("add", title, subEntity, obj2);
					
					// 计算公式
					FormModel targetModel = model;
					getFormularList(formId, targetModel,null,null, null,obj2,null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageHelper msgHelper = new MessageHelper();
			msgHelper.sendWarnMsgToSelf(title + " 执行触发器添加重复表数据失败 请与管理员联系!");
			throw e;
		}
	}

	// entityVar获取entity
	private String getEntityName(List<FormVariable> variables,
			String entityVar) {
		// Returns the entity of the first variable whose id equals entityVar, or an empty string
		// when none does.
		String entityName = "";
		for (FormVariable variable : variables) {
			if (entityVar.equals(variable.getId())) {
				entityName = variable.getEntity();
				break;
			}
		}
		return entityName;
	}

	// 修改底表信息
	public void updateMessageExcute(FormTrigger trigger, String title)throws Exception {
		// Overwrites fields of the records matched by the trigger's condition list, then
		// recomputes the target form's formulas. For a list source, each row finds its own match
		// and updates the main record, plus the repeat row when the query row has a uuid. For
		// other sources, one match is updated. Failures are reported to the user and not rethrown.
		new FormContentHelper();
		FormModel model = null;

		MFacesContext context = MFacesContext.getCurrentInstance();
		FormModel currentModel = (FormModel) context.getExternalContext().
				getRequestMap().get(ActionConstants.FORM_MODEL);
		
		List<FormVariable> currentFormVars = currentModel.getFormVariables();

		String formId = trigger.getTargetFormId();
		List<DataMapping> copyList = trigger.getCopyList();
		if (copyList == null || copyList.size() == 0) {
			return;
		}
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		// The condition list is not checked here, so it must be non-null for the loop below.
		List<DataMapping> conditionList = trigger.getConditionCopyList();
		try {
			// 加载目标formModel
			model = MFormContext.getExecutionService()
					.getLatestFormModelByFDID(formId);
			String formName = model.getName();
			List<FormVariable> formVars = model.getFormVariables();
			String entityName = "";
			String subconEntity = "";
			String subEntityDesc = "";
			String mainconEntity = "";
			String conFormVarId = "";
			String mainFormVarId = "";
			boolean iscurSub = false;// 是否取自从表
			boolean targetMain = false;// 目标主表
			boolean targetSub = false;// 目标从表
			boolean targetboth = false;// 目标主从表都有
			String targetVar = "";

			for (int j = 0; j < conditionList.size(); j++) {
				// 构造目标entity跟变量
				DataMapping conditionmap = conditionList.get(j);
				// 构造条件entity跟变量
				String fromIdcon = conditionmap.getFromId();
				String toIdcon = conditionmap.getToId();
				String[] fromcon = fromIdcon.split("\\.");
				String fromcon0 = fromcon[0];
				String[] tocon = toIdcon.split("\\.");
				String tocon0 = tocon[0];
				for (FormVariable variable : formVars) {
					if (tocon0.equals(variable.getId())
							&& "List".equals(variable.getType())) {
						subconEntity = variable.getEntity();
						subEntityDesc = variable.getName();
						targetSub = true;
					}
					if (tocon0.equals(variable.getId())
							&& "DataObject".equals(variable
									.getType())) {
						mainconEntity = variable.getEntity();
						targetVar = tocon0;
						targetMain = true;
					}
				}

				for (FormVariable variable : currentFormVars) {
					if (fromcon0.equals(variable.getId())
							&& "List".equals(variable.getType())) {
						conFormVarId = fromcon0;
						iscurSub = true;
					}
					if (fromcon0.equals(variable.getId())
							&& "DataObject".equals(variable
									.getType())) {
						mainFormVarId = fromcon0;
					}
				}
			}
			// Entity choice follows addRepeatData, except that conditions naming only a repeat
			// table query that table directly instead of failing.
			if (targetSub && targetMain) {
				int index = subconEntity.lastIndexOf(".");
				String pre = subconEntity.substring(0, index + 1);
				String post = subconEntity.substring(index + 1,	subconEntity.length());
				entityName = pre + "MQ" + post;
			} else if (!targetSub && targetMain) {
				entityName = mainconEntity;
			} else if (targetSub && !targetMain) {
				entityName = subconEntity;
			}
			
			//得到主表type,用来判断当前属性是属于主表还是子表
			Type mainType = DataObjectHelper.getDataObjectOfEntity(mainconEntity).getType();
			
			// mainType, taken just above from mainconEntity, needs a condition on a main variable.
			// It routes each written property to the main record when the main type declares it,
			// and otherwise to the repeat row.
			Object sourceData = null;
			DataObject querydata = null;
			//更新消息
			if (iscurSub) {//从表数据
				sourceData = context.getExternalContext().getRequestMap().get(conFormVarId);
				if (sourceData instanceof List) {
					List dataList = (List) sourceData;
					for(int k=0;k<dataList.size();k++){
						StringBuffer hql = new StringBuffer();
						DataObject subcurObj = null;
						hql.append("from " + entityName);
						hql.append(" where ");
						StringBuffer hql2 = new StringBuffer();
						for (DataMapping conditionmap : conditionList) {
							String fromIdcon = conditionmap.getFromId();
							String toIdcon = conditionmap.getToId();

							String[] fromcon = fromIdcon.split("\\.");
							String[] tocon = toIdcon.split("\\.");
							String fromcon0 = fromcon[0];
							String fromcon1 = fromcon[1];
							String tocon1 = tocon[1];
							Object formVarObj = null;
							if (fromcon0.equals(mainFormVarId)) {
								formVarObj = context.getExternalContext()
										.getRequestMap().get(fromcon0);
							} else {
								formVarObj = dataList.get(k);
								subcurObj = (DataObject) dataList.get(k);
							}
							if (formVarObj != null
									&& formVarObj instanceof DataObject) {
								DataObject infoObj = (DataObject) formVarObj;
								Object fromconvalue = infoObj.get(fromcon1);
								if (new String(hql2) != null
										&& new String(hql2).trim().length() > 0) {
									hql2.append(" and ");
								}
								hql2.append(" " + tocon1 + "='" + quoteLiteral(fromconvalue)
										+ "'");
							}
						}
						hql.append(hql2);
						List queryResult = dataService.queryList(hql.toString(),
								null);
						// A match is reloaded as full records: the main one by the query row's
						// mBizId, and the repeat one by its uuid when the query entity has that
						// property. The main record is also stored as a request attribute under
						// the target variable id.
						if (queryResult != null && queryResult.size() > 0) {
							querydata = (DataObject) queryResult.get(0);
							DataObject mainObj = null;
							DataObject subObj = null;
							String mBizId = null;
							if (querydata.getType().getProperty("mBizId") != null) {
								mBizId = querydata.getString("mBizId");
								mainObj = dataService.load(mainconEntity, mBizId);
								MFormContext.setRequestAttribute(targetVar,	mainObj);
							}
							if (querydata.getType().getProperty("uuid") != null) {
								String uuid = querydata.getString("uuid");
								subObj = dataService.load(subconEntity, uuid);
							}
							
							boolean isExistSetItem = false;
							for (DataMapping dataCopy : copyList) {
								String from = dataCopy.getFromId();
								String to = dataCopy.getToId();
								// 触发器条件
								String conditionStr = dataCopy.getCondition();
								//计算出condition
								ExpressionConvertHelper helper1 = new ExpressionConvertHelper();
								// Conditions here are evaluated against the current source row
								// through getSubConditionResult, with the source form id taken
								// from the request.
								String curFormId = MFacesContext.getCurrentInstance()
										.getExternalContext().getRequestParameterMap().get("formId");
								String conditionVal = helper1.getSubConditionResult(conditionStr,curFormId,subcurObj);
								boolean flag = getFlag(conditionVal);

								if (!flag) {
									continue;
								}

								isExistSetItem = true;
								
								String[] toAttributes = to.split("\\.");
								String toAttributes1 = toAttributes[1];
								
								String fromValue = helper1.getFormulaResult(from,formId,subObj,subcurObj,"",null);
								Object calculateValue = getCaculateResult(fromValue);
								
								if (mainType.getProperty(toAttributes1) != null) {
									setValueByType(toAttributes1, calculateValue,
											mainObj);
								} else {
									if (subObj != null) {
										setValueByType(toAttributes1,
												calculateValue, subObj);
									}
								}
							}
							
							// When every condition failed, the row is skipped without saving or
							// recomputing.
							if (!isExistSetItem) {
								continue;
							}

							// Values are saved once before formula recomputation and again after
							// it.
							if (mainObj != null) {
								dataService.saveOrUpdate(mainObj);
								auditLog("update", title, mainconEntity, mainObj);
							}
							if (subObj != null) {
								dataService.saveOrUpdate(subObj);
								auditLog("update", title, subconEntity, subObj);
							}

							// 计算出主从表公式并给主从表赋值
							String rBizId = mainObj.getString("mBizId");
							// All repeat rows of the matched main record are loaded as
							// targetSubInfos, the row set that formula resolution receives for
							// list references.
							List targetSubInfos = new ArrayList();
							if (subconEntity != null&& subconEntity.trim().length() > 0) {
								targetSubInfos = dataService.queryList(
										"from " + subconEntity+ " where rBizId='" + quoteLiteral(rBizId)+ "'", null);
							}
							
							// Pre-deduction formulas and formulas without a model are dropped
							// before evaluation.
							List<FormulaItems> formulaList = new ArrayList();
							List<FormulaItems> formulaList2 = model.getFormulas();
							for (int i = 0; i < formulaList2.size(); i++) {
								FormulaItems items = formulaList2.get(i);
								boolean preDeduction = items.isPreDeduction();
								if (preDeduction) {
									continue;
								}
								FormulaModel fmodel = items.getFormulaModel();
								if (fmodel == null) {
									continue;
								}
								formulaList.add(items);
							}
							// Passes repeat until no formula is left. A formula is evaluated only
							// when its text contains the id of no pending formula, so the formulas
							// it reads are computed first. Example: while "m.total" is pending, a
							// formula for "m.net" reading "#{m.total}-#{m.tax}" waits until
							// m.total has been evaluated and removed.
							formulaLoop:
							while (formulaList != null && formulaList.size() > 0) {
								for (Iterator ite = formulaList.iterator(); ite.hasNext();) {
									FormulaItems formula = (FormulaItems) ite.next();
									boolean isCalculate = true;
									boolean preDeduction = formula.isPreDeduction();
									if (preDeduction) {
										continue;
									}
									FormulaModel fmodel = formula.getFormulaModel();
									if (fmodel == null) {
										continue;
									}
									String itemsId = formula.getId();
									String type = fmodel.getSetType();
									String elseresult = fmodel.getElseResult();
									// Set type "0" is a plain formula held in the else result; "1"
									// is an if/else list. For type "1", elseresult is replaced by
									// what getFlag returns for empty condition texts, and that
									// text feeds both the dependency check and the else value
									// below.
									if ("0".equals(type)) {
									} else if ("1".equals(type)) {
										List ifconditionList = new ArrayList();
										List resultsList = new ArrayList();
										List<IfModel> ifmodelList = fmodel.getIfList();
										for (int j1 = 0; j1 < ifmodelList.size(); j1++) {
											IfModel ifmodel = ifmodelList.get(j1);
											String ifcondition = ifmodel.getIfCondition();
											String ifresult = ifmodel.getIfResult();
											String ifconditionValue = "";
											ifconditionList.add(ifconditionValue);
											resultsList.add(ifresult);
										}
										elseresult = getFlag(ifconditionList,resultsList, elseresult);
									} else {
									}

									for (Iterator iter = formulaList.iterator(); iter.hasNext();) {

										FormulaItems formula2 = (FormulaItems) iter.next();
										String id = formula2.getId();
										FormulaModel fmodel2 = formula2.getFormulaModel();
										if (fmodel2 != null) {
											if (elseresult.contains(id)) {
												isCalculate = false;
												break;
											}
										}
									}
									if (isCalculate) {

										String[] idArr = itemsId.split("\\.");
										String variable0 = idArr[0];
										String fromId1 = idArr[1];
										boolean isMain = true;
										boolean isExit = false;

										// isMain turns false when the formula's variable is the
										// matched repeat table. A List variable of another entity
										// marks the formula as belonging to another table.
										for (Iterator iter = formVars.iterator(); iter	.hasNext();) {
											FormVariable variable = (FormVariable) iter.next();
											if (variable0.equals(variable.getId())
													&& "List".equals(variable.getType())
													&& variable.getEntity().equals(subconEntity)) {
												isMain = false;
											} else if (variable0.equals(variable.getId())
													&& "List".equals(variable.getType())
													&& !variable.getEntity().equals(subconEntity)) {
												isExit = true;
												break;
											}
										}
										// 目标为其他从表时重新遍历公式
										if (isExit) {
											ite.remove();
											continue formulaLoop;
										}
										// Conditional formulas resolve each condition and result
										// against the repeat row, the source row and
										// targetSubInfos, and reduce the results with JEXL. The
										// first true condition wins over the else value: with
										// results 10 and 20, where only the second condition
										// holds, the value is 20.
										if (!"0".equals(type)) {
											List ifconditionList = new ArrayList();
											List resultsList = new ArrayList();
											List<IfModel> ifmodelList = fmodel.getIfList();
											for (int j1 = 0; j1 < ifmodelList.size(); j1++) {
												IfModel ifmodel = ifmodelList.get(j1);
												String ifcondition = ifmodel.getIfCondition();
												String ifresult = ifmodel.getIfResult();
												String ifconditionValue = new ExpressionConvertHelper().getFormulaResult(ifcondition, formId, subObj, subcurObj, "", targetSubInfos);
												String ifresultValue = new ExpressionConvertHelper().getFormulaResult(ifresult, formId, subObj, subcurObj, "", targetSubInfos);
												ifconditionList.add(ifconditionValue);

												Object ifValue = getCaculateResult(ifresultValue);
												resultsList.add(ifValue);
											}
											String elseValue = String.valueOf(getCaculateResult(new ExpressionConvertHelper().getFormulaResult(elseresult, formId, subObj, subcurObj, "", targetSubInfos)));
											String result3 = getFlag(ifconditionList,resultsList, elseValue);
											// The value is the string getFlag returns, and
											// setValueByType converts it to the property's type.
											if (isMain) {
												setValueByType(fromId1, result3, mainObj);
											} else {
												setValueByType(fromId1, result3, subObj);
											}
										} else {
											ExpressionConvertHelper convertHelper = new ExpressionConvertHelper();
											String result2 = convertHelper.getFormulaResult(elseresult, formId,subObj, subcurObj,"",targetSubInfos);
											Object result2Value = getCaculateResult(result2);
											if (isMain) {
												setValueByType(fromId1,result2Value, mainObj);

											} else {
												setValueByType(fromId1,result2Value, subObj);
											}
										}
										// A formula is removed only once it has been evaluated.
										// Deferred formulas stay for the next pass.
										ite.remove();
									}
								}
							}

							if (mainObj != null) {
								dataService.saveOrUpdate(mainObj);
								auditLog("update", title, mainconEntity, mainObj);
							}
							if (subObj != null) {
								dataService.saveOrUpdate(subObj);
								auditLog("update", title, subconEntity, subObj);
							}
						} else {
							// When this row has no match, a warning naming the repeat table is
							// sent and the loop moves on to the next row.
							MessageHelper msgHelper = new MessageHelper();
							msgHelper.sendWarnMsgToSelf(title + " 执行触发器数据回写,重复表"+ subEntityDesc + "第" + "条记录没有匹配数据,修改失败, 请与管理员联系!");
						}
					}
				}
			} else {// 判断数据来源主表
				// Other sources: a single query with values taken from the request, and only its
				// first result is updated.
				StringBuffer hql = new StringBuffer();
				hql.append("from " + entityName);
				hql.append(" where ");
				StringBuffer hql2 = new StringBuffer();
				for (DataMapping conditionmap : conditionList) {
					String fromIdcon = conditionmap.getFromId();
					String toIdcon = conditionmap.getToId();

					String[] fromcon = fromIdcon.split("\\.");
					String[] tocon = toIdcon.split("\\.");
					String fromcon0 = fromcon[0];
					String fromcon1 = fromcon[1];
					String tocon1 = tocon[1];
					Object formVarObj = context.getExternalContext()
							.getRequestMap().get(fromcon0);

					if (formVarObj != null && formVarObj instanceof DataObject) {
						DataObject infoObj = (DataObject) formVarObj;
						Object fromconvalue = infoObj.get(fromcon1);
						if (new String(hql2) != null
								&& new String(hql2).trim().length() > 0) {
							hql2.append(" and ");
						}
						hql2.append(" " + tocon1 + "='" + quoteLiteral(fromconvalue) + "'");
					}
				}
				hql.append(hql2);

				List queryResult = dataService.queryList(hql.toString(), null);
				if (queryResult != null && queryResult.size() > 0) {
					querydata = (DataObject) queryResult.get(0);
					DataObject mainObj = null;
					DataObject subObj = null;
					String mBizId = null;
					if (querydata.getType().getProperty("mBizId") != null) {
						mBizId = querydata.getString("mBizId");
						mainObj = dataService.load(mainconEntity, mBizId);
						MFormContext.setRequestAttribute(targetVar, mainObj);
					}

					if (querydata.getType().getProperty("uuid") != null) {
						String uuid = querydata.getString("uuid");
						subObj = dataService.load(subconEntity, uuid);
					}
					
					boolean isExistSetItem = false;
					for (DataMapping dataCopy : copyList) {
						// 触发器条件
						String from = dataCopy.getFromId();
						String to = dataCopy.getToId();
						String conditionStr = dataCopy.getCondition();
						ExpressionConvertHelper helper2 = new ExpressionConvertHelper();
						String conditionVal = helper2.getConditionResult(conditionStr);
						boolean flag = getFlag(conditionVal);

						if (!flag) {
							continue;
						}

						isExistSetItem = true;

						String[] toAttributes = to.split("\\.");
						String toAttributes1 = toAttributes[1];

						// This overload also receives the matched record's mBizId along with the
						// loaded repeat row.
						String fromValue = helper2.getFormulaResult(from,formId,subObj,null,"",mBizId,null);
						Object calculateValue = getCaculateResult(fromValue);

						if (mainType.getProperty(toAttributes1) != null) {
							setValueByType(toAttributes1, calculateValue,mainObj);
						} else {
							setValueByType(toAttributes1, calculateValue,subObj);
						}
					}

					// If no mapping passed its condition, nothing is saved.
					if (!isExistSetItem) {
						return;
					}

					String rBizId = mainObj.getString("mBizId");
					// 根据公式计算不预扣公式

					List<FormulaItems> formulaList = model.getFormulas();
					// In this path only formulas whose set type is not "0" are written. They
					// always go onto mainObj, since isMain stays true, and the value is the string
					// getFlag returns.
					for (int j = 0; j < formulaList.size(); j++) {
						FormulaItems items = formulaList.get(j);
						boolean preDeduction = items.isPreDeduction();
						if (preDeduction) {
							continue;
						}
						FormulaModel fmodel = items.getFormulaModel();
						if (fmodel == null) {
							continue;
						}
						String itemsId = items.getId();
						String type = fmodel.getSetType();
						String elseresult = fmodel.getElseResult();

						String[] idArr = itemsId.split("\\.");
						String variable0 = idArr[0];
						String fromId1 = idArr[1];
						boolean isMain = true;
						boolean isExit = false;

						if (isExit) {
							break;
						}

						if (!"0".equals(type)) {
							List ifconditionList = new ArrayList();
							List resultsList = new ArrayList();
							List<IfModel> ifmodelList = fmodel.getIfList();
							for (int j1 = 0; j1 < ifmodelList.size(); j1++) {
								IfModel ifmodel = ifmodelList.get(j1);
								String ifcondition = ifmodel.getIfCondition();
								String ifresult = ifmodel.getIfResult();

								String ifconditionValue = "";
								String ifresultValue = "";
								ifconditionList.add(ifconditionValue);

								Object ifValue = getCaculateResult(ifresultValue);
								resultsList.add(ifValue);
							}
							String result3 = getFlag(ifconditionList,resultsList, elseresult);
							if (isMain) {
								mainObj.set(fromId1, result3);
							} else {
								subObj.set(fromId1, result3);
							}
						}
					}

					if (mainObj != null) {
						dataService.saveOrUpdate(mainObj);
						auditLog("update", title, mainconEntity, mainObj);
					}
					if (subObj != null) {
						dataService.saveOrUpdate(subObj);
						auditLog("update", title, subconEntity, subObj);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			MessageHelper msgHelper = new MessageHelper();
			msgHelper.sendWarnMsgToSelf(title + " 执行触发器修改底表数据失败 请与管理员联系!");
		}
	}

	// 记录审计日志
	private void auditLog(String operate, String title, String entity,
			DataObject dataObj) {
		// Packs the operation ("add" or "update" in this class), the trigger title, the entity
		// name and the record into a DataAuditInfo for DataAuditHelper.
		DataAuditInfo info = new DataAuditInfo();
		info.setOperate(operate);
		info.setTitle(title);
		info.setEntity(entity);
		info.setDataObj(dataObj);

		DataAuditHelper.addAuditInfo(info);
	}
	
	//获得触发器 test 用
	public FormTrigger getFormTrigger() {
		// Builds a fixed trigger targeting form "TestForm123" for testing. Its copy list sums a
		// list field into mfield0, and its condition list matches a source main field to mfield1.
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

	// 按数据库类型拼接查询条件
	private String getToString(DataObject infoObj, String fromAttribute, Object value, String toAttribute) {
		// Builds one equality clause whose form depends on the configured database type. On
		// Oracle, Date values are compared through to_date with a "yyyy-mm-dd hh24:mi:ss" pattern;
		// on DB2, through date(). Everything else compares as a quoted string, e.g. " deptCode =
		// 'A1'". fromAttribute must be a property of infoObj.
		Type dataTy = infoObj.getType().getProperty(fromAttribute).getType();
		String dataClass = dataTy.getInstanceClass().getName();
		String dbType = MFormContext.getFormProperties().getDbType();
		if (dbType.equals("oracle")) {
			if (dataClass.equals("java.util.Date")) {
				return " " + toAttribute + " = to_date('" + value + "','yyyy-mm-dd hh24:mi:ss')";
			}
			return " " + toAttribute + " = '" + value + "'";
		}
		if (dbType.equals("db2")) {
			if (dataClass.equals("java.util.Date")) {
				return " date(" + toAttribute + ") = '" + value + "'";
			}
			return " " + toAttribute + " = '" + value + "'";
		}
		return " " + toAttribute + " = '" + value + "'";
	}
	
	// 给dataOject根据类型赋值
	private void setValueByType(String key, Object strValue, DataObject dataObject) {
		// Turns the value into text and parses it into the property's Java type. A conversion
		// error is printed and leaves the property unchanged: "3.0" for an Integer property throws
		// NumberFormatException, and so does a null value for any numeric type, since it becomes
		// "null". BigDecimal goes through double, so "0.1" is stored as 0.1.
		if(strValue != null){
			strValue = String.valueOf(strValue);
		}

		try{
			// A null object, or a property the type lacks, makes the call a silent no-op, so
			// callers may offer a value the object cannot take.
			if (dataObject == null || dataObject.getType().getProperty(key) == null) {
				return;
			}

			String instanceclass = dataObject.getType().getProperty(key).getType().getInstanceClass().getName();

			if ("java.lang.Float".equals(instanceclass)) {
				float value = Float.valueOf(String.valueOf(strValue));
				dataObject.set(key, value);
			} else if ("java.lang.Double".equals(instanceclass)) {
				double value = Double.valueOf(String.valueOf(strValue));
				dataObject.set(key, value);
			} else if ("java.lang.Integer".equals(instanceclass)) {
				int value = Integer.valueOf(String.valueOf(strValue));
				dataObject.set(key, value);
			} else if ("java.lang.Long".equals(instanceclass)) {
				long value = Long.valueOf(String.valueOf(strValue));
				dataObject.set(key, value);
			} else if ("java.math.BigDecimal".equals(instanceclass)) {
				double dValue = Double.valueOf(String.valueOf(strValue));
				BigDecimal value = BigDecimal.valueOf(dValue);
				dataObject.set(key, value);
			} else if ("java.util.Date".equals(instanceclass)) {
				// Dates must match the "yyyy-MM-dd HH:mm:ss" pattern, and a null value leaves the
				// date property as it is. Types outside this list receive the text, or null, as
				// given.
				if (strValue != null) {
					 DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					 Date date = df.parse(String.valueOf(strValue));
					 dataObject.set(key, date);
				}
			}else {
				dataObject.set(key, strValue);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 公式计算结果
	public Object getCaculateResult(String formula) {
		// Reduces resolved formula text to a value with the JEXL engine, e.g. "2*3" gives 6 and
		// "1+1.5" gives 2.5. When the text cannot be evaluated, the original string comes back, so
		// plain text values are still written.
		try {
			Object result = JEXL.createExpression(formula).evaluate(new MapContext());
			return result;
		} catch (Exception e) {
			return formula;
		}
	}
	
	//判断触发器条件
	private static boolean getFlag(String conditionstr) {
		// Same evaluation as evaluateCondition, except that a blank string also counts as true,
		// which is why mappings without a condition are always applied.
		try {
			if (conditionstr == null || conditionstr.trim().length() == 0) {
				return true;
			}

			String condition = conditionstr;
			if ("true".equalsIgnoreCase(condition))
				return true;
			if ("false".equalsIgnoreCase(condition))
				return false;
			condition = StringUtils.replace(condition, " true", " 1 ");
			condition = StringUtils.replace(condition, "==true", "==1 ");
			condition = StringUtils.replace(condition, " false", " 0 ");
			condition = StringUtils.replace(condition, "==false", "==0 ");

			ExpressionHelper helper = new ExpressionHelper();
			condition = helper.getConditionResult(condition);

			boolean flag = Boolean.TRUE.equals(JEXL.createExpression(condition).evaluate(new MapContext()));
			return flag;

		} catch (Exception e) {
			return false;
		}
	}
	
	// 获取properity
	public String getProperty(String attribute) {
		// Returns the inner "var.prop" when the text is a single "#{...}" or "[...]" reference,
		// and null otherwise. Examples: "#{main.dept}" gives "main.dept" and "[items.qty]" gives
		// "items.qty". "#{a.b}+#{c.d}" gives null because the inner text still holds braces, and
		// "#{dept}" gives null for lack of a dot. The argument must be non-null.
		if (attribute.startsWith("#{") && attribute.endsWith("}")) {
			attribute = attribute.substring(2, attribute.length() - 1);
			if (!attribute.contains("{") && !attribute.contains("}")
					&& !attribute.contains("[") && !attribute.contains("]")
					&& attribute.contains(".")) {
				return attribute;
			} else {
				return null;
			}
		} else if (attribute.startsWith("[") && attribute.endsWith("]")) {
			attribute = attribute.substring(1, attribute.length() - 1);
			if (!attribute.contains("{") && !attribute.contains("}")
					&& !attribute.contains("[") && !attribute.contains("]")
					&& attribute.contains(".")) {
				return attribute;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	// 是否存在properity
	public boolean isExistProperty(String attribute) {
		// Checks "var.prop" against the variables of the form in the current request. It builds a
		// DataObject per variable to read its properties and returns true on the first exact
		// match.
		MFacesContext context = MFacesContext.getCurrentInstance();
		FormModel currentModel = (FormModel) context.getExternalContext()
				.getRequestMap().get(ActionConstants.FORM_MODEL);
		List<FormVariable> currentFormVars = currentModel.getFormVariables();
		for (Iterator iterator = currentFormVars.iterator(); iterator.hasNext();) {
			FormVariable formInfo = (FormVariable) iterator.next();
			String formVarId = formInfo.getId();

			DataObject dataObj = DataObjectHelper.getDataObjectOfEntity(formInfo.getEntity());
			List properties = dataObj.getType().getProperties();

			for (Iterator iter = properties.iterator(); iter.hasNext();) {
				Property basicInfo = (Property) iter.next();
				String mid = basicInfo.getName();
				String property = formVarId + "." + mid;
				if (attribute.equals(property)) {
					return true;
				}
			}
		}
		return false;
	}

	// 是否存在给定properity
	private boolean istoExistProperty(String formId, String attribute) {
		// Unlike isExistProperty, this checks only the bare property name, in any variable of the
		// target form loaded by formId.
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		FormStore formStore = (FormStore) MFormContext
				.getService("matrixFormStore");

		FormModel model = null;
		try {
			model = MFormContext.getExecutionService()
					.getLatestFormModelByFDID(formId);
		} catch (MFormException e) {
			e.printStackTrace();
		}
		List<FormVariable> formVars = model.getFormVariables();
		for (Iterator iterator = formVars.iterator(); iterator.hasNext();) {
			FormVariable formInfo = (FormVariable) iterator.next();

			DataObject dataObj = DataObjectHelper.getDataObjectOfEntity(formInfo.getEntity());
			List properties = dataObj.getType().getProperties();

			for (Iterator iter = properties.iterator(); iter.hasNext();) {
				Property basicInfo = (Property) iter.next();
				String mid = basicInfo.getName();
				if (attribute.equals(mid)) {
					return true;
				}
			}
		}
		return false;
	}
	
	// The fromId value that setObjValue treats as the process-link field. It must match exactly.
	private static String PROCESS_INS_RELATIVE = "[m_pRelaDoc]";
	
	//判断目标值类型
	public int isFileProperty(String fromId) {
		// Classifies fromId by the current form's upload fields. It returns 1 when fromId ends
		// with ".<itemId>}" and contains "EntityVar", 2 when it ends that way without "EntityVar",
		// and 3 otherwise. Example: with upload item att1, "#{leaveEntityVar.att1}" gives 1 and
		// "#{detail.att1}" gives 2, while "[detail.att1]" gives 3 because it ends with "]".
		MFacesContext context = MFacesContext.getCurrentInstance();
		FormModel formModel =(FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		List authItems = formModel.getAuthorizationItems();
		AuthorizationItem item = null;
		String type = null;
		for (Iterator iter = authItems.iterator(); iter.hasNext();) {
			item = (AuthorizationItem) iter.next();
			type = item.getType();
			if (("fileUpload".equals(type) || "multiFileUpload".equals(type)) && fromId.trim().endsWith("." + item.getId() + "}")) {
				if (fromId.indexOf("EntityVar") < 0) {
					return 2;
				}
				return 1;
			}
		}
		return 3;
	}
	
	// 上传文件路径
	public String getFilePath(){
		// Returns an empty string, so attachment paths built from it are relative.
		String path = "";
		return path;
	}

	// 转义字符串常量中的单引号
	private static String quoteLiteral(Object value) {
		// Doubles single quotes for HQL string literals, e.g. "it's" becomes "it''s". A null value
		// turns into the text "null".
		return StringUtils.replace(String.valueOf(value), "'", "''");
	}
	
	//计算公式
	public void getFormularList(String targetFormId, FormModel targetModel,String targetSubVar,DataObject subTargetObj,List copyPropertyList,DataObject mainObj,List subList)throws Exception{

		// Recomputes the target form formulas affected by the properties in copyPropertyList. It
		// first collects, round by round, every formula reachable from those properties, then
		// evaluates them in dependency order on mainObj and subTargetObj. A blank targetFormId
		// returns at once.
		List<FormulaItems> targetFormulas = new ArrayList();
		if (targetFormId != null && targetFormId.trim().length() > 0) {// 加载目标表单公式
			try {
				// The model is reloaded from targetFormId. The passed targetModel is kept only if
				// loading throws MFormException.
				targetModel = MFormContext.getExecutionService().getLatestFormModelByFDID(targetFormId);
				if (targetModel != null) {
					targetFormulas = targetModel.getFormulas();
				}
			} catch (MFormException e) {
				e.printStackTrace();
			}
		}else{
			return;
		}

		List list = copyPropertyList;

		List<FormVariable> targetFormVars = targetModel.getFormVariables();

		// 将新生成的从表数据放入请求
		SessionContextHolder.getRequest().setAttribute(targetSubVar, subList);

		// subList has just been put into the request under targetSubVar, so formulas over the
		// repeat table see every new row.
		String subVar = "";
		String subEntity = "";
		String mainEntity = "";
		String mainVar = "";

		// mainVar and mainEntity come from the last DataObject variable of the target form.
		// subEntity is the entity of targetSubVar.
		for (Iterator iterator3 = targetFormVars.iterator(); iterator3
				.hasNext();) {
			FormVariable formInfo = (FormVariable) iterator3.next();

			String type = formInfo.getType();
			if ("DataObject".equals(type)) {
				mainEntity = formInfo.getEntity();
				mainVar = formInfo.getId();
			} else if ("List".equals(type)) {
				String id = formInfo.getId();
				if (id.equals(targetSubVar)) {
					subEntity = formInfo.getEntity();
				}
			}
		}

		subVar = targetSubVar;

		Type mainType = DataObjectHelper.getDataObjectOfEntity(mainEntity)
				.getType();
		List<FormulaItems> allList = new ArrayList();
		// Each round collects the formulas whose else text references one of the current
		// properties: as "#{mainVar.prop}" when the main type declares the property, or as
		// "[subVar.prop]" otherwise. The target properties of these formulas form the next round,
		// until a round finds none. Example: starting from qty, the formula
		// "[items.qty]*[items.price]" for items.amount is collected, then "sum([items.amount])"
		// for main.total, then nothing more.
		while (list != null && list.size() > 0) {
			List mList = new ArrayList();
			for (int j = 0; j < targetFormulas.size(); j++) {
				FormulaItems formula = targetFormulas.get(j);
				String id = formula.getId();
				String[] idArr = id.split("\\.");
				String id0 = idArr[1];

				FormulaModel fmodel = formula.getFormulaModel();

				String result = fmodel.getElseResult();
				// Formulas with a blank else text are never collected, whatever their if list
				// holds.
				if (result == null || result.trim().length() == 0) {
					continue;
				}
				boolean isCanFlag = false;
				for (int i = 0; i < list.size(); i++) {
					String property = list.get(i).toString();
					String optValue = "";
					String replaceStr = "";
					if (mainType.getProperty(property) != null) {
						optValue = mainVar + "." + property;
						replaceStr = "#{" + optValue + "}";
					} else {
						optValue = subVar + "." + property;
						replaceStr = "[" + optValue + "]";
					}

					if (result.contains(replaceStr)) {
						isCanFlag = true;
						break;
					}
				}
				if (isCanFlag) {
					mList.add(id0);
					allList.add(formula);
				}
			}

			list = mList;
		}

		// Evaluation uses the same deferral as updateMessageExcute: a formula whose text names the
		// id of another pending formula waits for a later pass. Pre-deduction formulas and
		// formulas without a model are dropped.
		while (allList != null && allList.size() > 0) {
			List allListCopy = new ArrayList();
			allListCopy.addAll(allList);

			for (int i = 0; i < allListCopy.size(); i++) {
				FormulaItems formula = (FormulaItems) allListCopy.get(i);
				boolean isCalculate = true;
				boolean preDeduction = formula.isPreDeduction();
				if(preDeduction){
					allList.remove(formula);
					continue;
				}
				FormulaModel fmodel = formula.getFormulaModel();
				if (fmodel == null) {
					allList.remove(formula);
					continue;
				}
				String itemsId = formula.getId();
				String type = fmodel.getSetType();
				String elseresult = fmodel.getElseResult();
				if ("0".equals(type)) {
				} else if ("1".equals(type)) {
					List ifconditionList = new ArrayList();
					List resultsList = new ArrayList();
					List<IfModel> ifmodelList = fmodel.getIfList();
					for (int j1 = 0; j1 < ifmodelList.size(); j1++) {
						IfModel ifmodel = ifmodelList.get(j1);
						String ifcondition = ifmodel.getIfCondition();
						String ifresult = ifmodel.getIfResult();

						String ifconditionValue = "";
						ifconditionList.add(ifconditionValue);
						resultsList.add(ifresult);
					}
					elseresult = getFlag(ifconditionList, resultsList,
							elseresult);
				} else {

				}

				for (Iterator iter = allList.iterator(); iter.hasNext();) {

					FormulaItems formula2 = (FormulaItems) iter.next();
					String id = formula2.getId();
					FormulaModel fmodel2 = formula2.getFormulaModel();
					if (fmodel2 != null) {
						if (elseresult.contains(id)) {
							isCalculate = false;
							break;
						}
					}
				}
				if (!isCalculate) {
					continue;
				}

				String[] idArr = itemsId.split("\\.");
				String variable0 = idArr[0];
				String fromId1 = idArr[1];

				String instanceClass = "";
				String gridId = "";
				// The property's Java type is read from the object the formula targets. It decides
				// whether the result is rounded.
				DataObject typeObj = variable0.equals(mainVar) ? mainObj : subTargetObj;
				if (typeObj != null && typeObj.getType().getProperty(fromId1) != null) {
					instanceClass = typeObj.getType().getProperty(fromId1).getType().getInstanceClass().getName();
				}

				// Plain formulas are resolved by TargetExpressionHelper against the repeat row and
				// the main record, then reduced with JEXL.
				if ("0".equals(type)) {
					TargetExpressionHelper helper = new TargetExpressionHelper();
					String result = helper.getFormulaResult(elseresult, subVar,subTargetObj, mainVar,mainObj);

					Object result2Value = getCaculateResult(result);

					if (("java.lang.Float".equals(instanceClass)
							|| "java.lang.Double".equals(instanceClass)
							|| "java.math.BigDecimal".equals(instanceClass))
							&& result2Value != null
							&& result2Value.toString().trim().length() > 0) {

						// Float, Double and BigDecimal results are rounded half-up to the
						// precision configured for the property. The double goes through new
						// BigDecimal, so its binary value counts: with precision 2, 3.14159 gives
						// 3.14, but 2.675 gives 2.67 because 2.675 is stored slightly below that
						// value.
						int precision = getPrecision(targetFormVars,mainObj,subList, fromId1,instanceClass, variable0);
						Double f = Double.valueOf("" + result2Value);
						BigDecimal b = new BigDecimal(f.doubleValue());
						result2Value = b.setScale(precision,BigDecimal.ROUND_HALF_UP);
					}

					if (variable0.equals(mainVar)) {
						mainObj.set(fromId1, result2Value);
					} else {
						subTargetObj.set(fromId1, result2Value);
					}
				} else {
					TargetExpressionHelper helper = new TargetExpressionHelper();
					String result2 = helper.getFormulaResult(elseresult, subVar, subTargetObj, mainVar,mainObj);

					List ifconditionList = new ArrayList();
					List resultsList = new ArrayList();
					List<IfModel> iflist = fmodel.getIfList();

					// Conditional formulas with no if entries write nothing, yet they are still
					// removed below.
					if (iflist != null && iflist.size() > 0) {
						for (Iterator iter = iflist.iterator(); iter
								.hasNext();) {
							IfModel ifmodel = (IfModel) iter.next();

							String ifcondition = ifmodel.getIfCondition();
							String ifresult = ifmodel.getIfResult();
							String ifconditionValue = helper.getConditionResult(ifcondition,subVar, subTargetObj, mainVar, mainObj);

							String ifresultValue = helper.getFormulaResult(ifresult,subVar, subTargetObj, mainVar, mainObj);

							ifconditionList.add(ifconditionValue);

							Object ifValue = getCaculateResult(ifresultValue);
							resultsList.add(ifValue);
						}
						// The chosen value is rounded like a plain formula's result, but stored as
						// a string.
						Object result3 = getFlag(ifconditionList,resultsList, result2);

						if (("java.lang.Float".equals(instanceClass)
								|| "java.lang.Double".equals(instanceClass)
								|| "java.math.BigDecimal".equals(instanceClass))
								&& result3 != null
								&& result3.toString().trim().length() > 0) {

							int precision = getPrecision(targetFormVars,mainObj, subList, fromId1,instanceClass, variable0);

							Double f = Double.valueOf("" + result3);
							BigDecimal b = new BigDecimal(f.doubleValue());
							result3 = "" + b.setScale(precision,BigDecimal.ROUND_HALF_UP);
						}
						if (variable0.equals(mainVar)) {
							mainObj.set(fromId1, result3);//设置值
						} else {
							subTargetObj.set(fromId1, result3);
						}
					}
				}
				// Every formula that reaches this point is removed, whether or not a value was
				// set.
				allList.remove(formula);
			}
		}
	}

	// 存在多笔子表记录 得到正确的精度
	private int getPrecision(List<FormVariable> targetFormVars,
			DataObject mainObj, List subList, String fromId1,
			String instanceClass, String variable0) {
		// Finds the target variable's entity, reading the property type from mainObj for a main
		// variable or from the first row of subList for a repeat variable. It then reads
		// M_PRECISION for that entity and property from the template tables. The result stays 0
		// when the variable is not found or subList is empty.
		int precision = 0;
		String targetEntity = null;
		for (FormVariable formInfo : targetFormVars) {
			if (formInfo.getType().equals("DataObject") && variable0.equals(formInfo.getId())) {
				DataObject formObj = mainObj;
				instanceClass = formObj.getType().getProperty(fromId1)
						.getType().getInstanceClass().getName();
				targetEntity = formInfo.getEntity();
				break;
			} else if (formInfo.getType().equals("List")
					&& variable0.equals(formInfo.getId())) {
				if (subList != null && subList.size() > 0) {
					List datalist = subList;
					for (Iterator iter = datalist.iterator(); iter.hasNext();) {
						DataObject formObj = (DataObject) iter.next();
						instanceClass = formObj.getType().getProperty(fromId1)
								.getType().getInstanceClass().getName();
						targetEntity = formInfo.getEntity();
						break;
					}
				}
			}
		}
		if (targetEntity != null) {
			StringBuffer sql = new StringBuffer();
			sql.append("select M_PRECISION from mf_tmpl_entity_property where ");
			sql.append("m_entity_uuid=(select m_uuid from mf_tmpl_entity where m_entity='"
							+ targetEntity + "')" + " and m_mid='" + fromId1+ "'");

			DataService dataService = (DataService) MFormContext
					.getService("DataService");
			precision = (Integer) dataService.querySqlValue(sql.toString(),
					null, null);
		}
		return precision;
	}
}
