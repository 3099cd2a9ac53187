/*
 * Evaluates the form's calculation formulas and writes the results into the main entity object and
 * into the sub-table rows held as request attributes. executeCaculate splits formulas by whether
 * the variable part of the id ends in EntityVar, then runs caculateSubDatas before
 * caculateMainData, so sub-table values are set first. Each path orders its formulas with
 * sortFormulas and resolves field references through ExpressionHelper. It then evaluates the text
 * with the sandboxed JEXL engine, picks a conditional branch with getFlag and stores the value
 * through setDataProperty. A precision map shared by both paths holds the decimal scale of each
 * property, read from the template tables by initPrecision.
 */
package com.gallarel.form.engine.datamapping.service;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.custom.formula.model.FormulaItems;
import com.gallarel.form.admin.custom.formula.model.FormulaModel;
import com.gallarel.form.admin.custom.formula.model.IfModel;
import com.gallarel.form.admin.custom.helper.ExpressionHelper;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlSandbox;

/**
 * Apart from the static engine, no state outlives a call: each method builds its own lists and
 * maps.
 */
@SuppressWarnings( { "rawtypes", "unused", "unchecked" })
public class FormFormulaHelper {

	// 公式仅用于算术与比较运算，不允许访问任何 Java 类的方法或属性
	private static final JexlEngine JEXL = new JexlBuilder().sandbox(new JexlSandbox(false)).create();

	public void executeCaculate() {

		// The form model must already be in the request map under ActionConstants.FORM_MODEL.
		MFacesContext context = MFacesContext.getCurrentInstance();
		FormModel formModel = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		List formulas = formModel.getFormulas();
		List mainFormulas = new ArrayList();
		List subFormulas = new ArrayList();
		Iterator iter = formulas.iterator();
		while (iter.hasNext()) {
			FormulaItems formula = (FormulaItems) iter.next();
			String formulaId = formula.getId();
			// Formula ids take the form variable.property; an id whose variable part ends in
			// EntityVar targets the main object, any other is treated as a sub-table list
			// attribute.
			String variableId = formulaId.split("[.]")[0];
			if (variableId.endsWith("EntityVar")) {
				mainFormulas.add(formula);
			} else {
				subFormulas.add(formula);
			}
		}

		String mainEntityVar = "";
		String mainEntity = "";
		DataObject mainObj = null;
		List<FormVariable> formVars = formModel.getFormVariables();
		// If several DataObject variables end in EntityVar, the last one wins, since the loop does
		// not stop at a match.
		for (FormVariable formVariable : formVars) {
			if (formVariable.getType().equals("DataObject") && formVariable.getId().endsWith("EntityVar")) {
				mainEntityVar = formVariable.getId();
				mainEntity = formVariable.getEntity();
				mainObj = (DataObject) MFormContext.getRequestAttribute(mainEntityVar);
			}
		}
		
		String instanceclass = "";
		Integer precision = 0;
		// Keyed only by property name, so a main and a sub property with the same name share one
		// entry, and each initPrecision lookup overwrites the previous value.
		HashMap precisionMap = new HashMap();

		// 计算子表的数据项值
		caculateSubDatas(subFormulas, formVars, precisionMap, mainEntityVar, mainObj);

		// 计算主表数据项的值
		caculateMainData(mainFormulas, mainObj, mainEntity, mainEntityVar, precisionMap);
	}

	// Converts value according to the property's declared Java type, always going through its
	// string form. A "" result from a failed evaluation therefore throws NumberFormatException for
	// numeric types, which the callers catch and log. Any type not matched leaves the property
	// unchanged.
	private void setDataProperty(DataObject obj, String pName, Object value, Map precisionMap) {
		Object precisionValue = precisionMap.get(pName);
		Integer precision = null;
		if (precisionValue != null)
			precision = (Integer) precisionValue;
		Property property = obj.getType().getProperty(pName);
		String pType = property.getType().getInstanceClass().getName();
		Object resultValue = null;
		if ("java.lang.Float".equals(pType) || "java.lang.Double".equals(pType) || "java.math.BigDecimal".equals(pType)) {// 取出该数据项的小数位数
			// Through Double, whose shortest decimal form is kept, so 2.675 rounds to 2.68 at
			// scale 2.
			Double f = Double.valueOf("" + value);
			java.math.BigDecimal b = java.math.BigDecimal.valueOf(f);
			resultValue = b.setScale(precision, BigDecimal.ROUND_HALF_UP);
			obj.set(pName, resultValue);
		} else if ("java.lang.Integer".equals(pType)) {
			// A decimal result such as "3.0" is rounded half-up to a whole number.
			resultValue = new BigDecimal("" + value).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
			obj.set(pName, resultValue);
		} else if ("java.lang.Long".equals(pType)) {
			// Long.valueOf accepts only whole-number text, so a result such as "3.0" throws here
			// instead of being rounded as in the Integer branch.
			resultValue = Long.valueOf("" + value);
			obj.set(pName, resultValue);
		} else if ("java.lang.String".equals(pType)) {
			// Strings are stored as the evaluated object itself, without a string conversion.
			obj.set(pName, value);
		} else if ("java.lang.Date".equals(pType)) {

		}
	}

	// Looks up the decimal places of a Float, Double or BigDecimal property of the given entity
	// and stores them in precisionMap under pName; other types and unknown properties leave the
	// map untouched. In the sub-table path it runs once per row, repeating the same query.
	private void initPrecision(DataObject obj, String entity, String pName, HashMap precisionMap) {
		if (obj.getType() != null && obj.getType().getProperty(pName) != null) {
			String instanceclass = obj.getType().getProperty(pName).getType().getInstanceClass().getName();
			if ("java.lang.Float".equals(instanceclass) || "java.lang.Double".equals(instanceclass) || "java.math.BigDecimal".equals(instanceclass)) {
				StringBuffer sql = new StringBuffer();
				sql.append("select M_PRECISION from mf_tmpl_entity_property where ");
				// Both the entity and the property name are embedded as quoted literals, so their
				// single quotes are doubled first.
				sql.append("m_entity_uuid=(select m_uuid from mf_tmpl_entity where m_entity='" + escapeSql(entity) + "') ");
				sql.append("and m_mid='" + escapeSql(pName) + "'");
				DataService dataService = (DataService) MFormContext.getService("DataService");
				// 取出该数据项的小数位数
				Integer precisionValue = (Integer) dataService.querySqlValue(sql.toString(), null, null);
				precisionMap.put(pName, precisionValue);
			}
		}
	}

	// 转义 SQL 字符串字面量中的单引号
	private static String escapeSql(String value) {
		// For example a'b becomes a''b, and null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 计算公式
	 */
	public Object getCaculateResult(String formula) {
		// Evaluates with an empty context, so the formula must already have every field reference
		// replaced by a literal; a null result becomes "".
		try {
			JexlExpression e = JEXL.createExpression(formula);
			JexlContext jc = new MapContext();
			Object result = e.evaluate(jc);
			return result == null ? "" : result;
		} catch (Exception e) {
			// On a parse or evaluation error, text containing an arithmetic operator yields "",
			// while other text is returned unchanged as a literal value.
			if (formula != null && (formula.indexOf("+") >= 0 || formula.indexOf("-") >= 0 || formula.indexOf("*") >= 0 || formula.indexOf("/") >= 0)) {
				return "";
			} else {
				return formula;
			}
		}
	}

	// Returns the result paired with the first condition that holds, in list order, or the
	// evaluated resultStr when none holds or the list is empty. resultList is read at the matching
	// index, so it needs an entry there. The chosen result goes through getCaculateResult again
	// via its toString form.
	public Object getFlag(List conditionList, List resultList, String resultStr) {
		Boolean flag = false;
		Object result = null;
		for (int i = 0; i < conditionList.size(); i++) {
			Object conditionVal = conditionList.get(i);
			if (null != conditionVal && conditionVal instanceof String) {
				conditionVal = (conditionVal + "").replaceAll("<>", "!=");
			}
			// A null condition counts as true, so it selects its paired result.
			flag = evaluateCondition(conditionVal);
			if (flag != null && flag) {
				result = getCaculateResult(resultList.get(i).toString());
				break;
			}
		}
		if (!flag) {
			result = getCaculateResult(resultStr);
		}
		return result;
	}

	// Never throws: any failure, including a non-String argument, gives false, and a non-Boolean
	// JEXL result also gives false.
	private static boolean evaluateCondition(Object conditionstr) {
		try {
			if (conditionstr == null)
				return true;
			String condition = (String) conditionstr;
			if ("true".equalsIgnoreCase(condition))
				return true;
			if ("false".equalsIgnoreCase(condition))
				return false;
			String conditionCopy = condition.toLowerCase();
			// Only the exact forms true==true and false==false, ignoring case and spaces, are
			// short-cut; any other text containing true or false goes on to JEXL.
			if (conditionCopy.indexOf("true") >= 0 || conditionCopy.indexOf("false") >= 0) {
				conditionCopy = conditionCopy.replaceAll(" ", "");
				if (conditionCopy.equals("true==true")) {
					return true;
				} else if (conditionCopy.equals("false==false")) {
					return true;
				}
			}
			JexlContext jc = new MapContext();
			condition = condition.replaceAll("<>", "!=");
			JexlExpression e = JEXL.createExpression(condition);
			Object result = e.evaluate(jc);
			if (result == null || !(result instanceof Boolean)) {
				return false;
			}
			return ((Boolean) result).booleanValue();
		} catch (Exception e) {
			return false;

		}

	}

	// Orders formulas so that a formula whose property is referenced by another is calculated
	// before it. The head formula is deferred to the end when any other formula with a different
	// property name mentions .property} in its else result (set type 0) or in an if condition or
	// result; otherwise it is appended to the output. Example: [A, B] with B referencing A defers
	// A to give [B, A], then B is free and A is taken last, so the output [B, A] is reversed to
	// [A, B].
	private List sortFormulas(List preFormulas) {
		// Null or empty input is returned as it is.
		if (preFormulas == null || preFormulas.size() == 0)
			return preFormulas;
		List formulas = new ArrayList();
		// Works on a copy so the caller's list keeps its order.
		formulas.addAll(preFormulas);

		List sortFormulas = new ArrayList();

		int size = formulas.size();
		// When every remaining formula has been deferred in turn (references form a cycle), the
		// current one is taken as it is so the loop always ends.
		int deferred = 0;
		while (size > 0) {
			if (size == 1) {
				FormulaItems formula = (FormulaItems) formulas.get(0);
				sortFormulas.add(formula);
				formulas.remove(0);
				size = formulas.size();
			} else {
				FormulaItems formula = (FormulaItems) formulas.get(0);
				String formulaId = formula.getId();
				String subVarId = formulaId.split("[.]")[0];
				String subPropId = formulaId.split("[.]")[1];
				boolean isDependency = false;
				List restFormulas = new ArrayList();
				restFormulas.addAll(formulas);
				Iterator iter = restFormulas.iterator();
				while (iter.hasNext()) {
					FormulaItems item = (FormulaItems) iter.next();
					String itemId = item.getId();
					String id = itemId.split("[.]")[0];
					String propId = itemId.split("[.]")[1];
					// Only the property name is compared, so a formula on another variable with
					// the same property name is also skipped.
					if (propId.equals(subPropId))
						continue;
					String setType = item.getFormulaModel().getSetType();
					if ("0".equals(setType)) {
						String result = item.getFormulaModel().getElseResult();
						// The match for .property} must start after the first character of the
						// text to count.
						if (result != null && (result.indexOf("." + subPropId + "}") > 0)) {
							formulas.remove(0);
							formulas.add(formula);
							isDependency = true;
							break;
						}
					} else {
						List<IfModel> iflist = item.getFormulaModel().getIfList();
						if (iflist != null && iflist.size() > 0) {
							for (IfModel ifmodel : iflist) {
								String ifcondition = ifmodel.getIfCondition();
								String ifresult = ifmodel.getIfResult();

								if ((ifcondition != null && ifcondition.indexOf("." + subPropId + "}") > 0) || (ifresult != null && ifresult.indexOf("." + subPropId + "}") > 0)) {
									formulas.remove(0);
									formulas.add(formula);
									isDependency = true;
									break;
								}
							}
							if (isDependency)
								break;
						}
					}
				}
				if (isDependency)
					deferred++;
				else
					deferred = 0;
				if (!isDependency) {
					formulas.remove(0);
					sortFormulas.add(formula);
				} else if (deferred >= size) {
					formulas.remove(formulas.size() - 1);
					sortFormulas.add(formula);
					deferred = 0;
				}
				size = formulas.size();
			}
		}
		List sortFormulas2 = new ArrayList();
		// 逆序，使被依赖的公式先计算
		for (int i = sortFormulas.size() - 1; i >= 0; i--) {
			FormulaItems formula = (FormulaItems) sortFormulas.get(i);
			sortFormulas2.add(formula);
		}
		return sortFormulas2;
	}

	private void caculateSubDatas(List subFormulas, List<FormVariable> formVars, HashMap precisionMap, String mainEntityVar, DataObject mainObj) {
		subFormulas = sortFormulas(subFormulas);

		Iterator iter = subFormulas.iterator();
		while (iter.hasNext()) {
			FormulaItems formula = (FormulaItems) iter.next();
			String formulaId = formula.getId();
			String subVarId = formulaId.split("[.]")[0];
			String subPropId = formulaId.split("[.]")[1];

			// Rows come from the request attribute named by the variable part of the id; a missing
			// or empty list skips the formula.
			List<DataObject> subDatas = (List<DataObject>) MFormContext.getRequestAttribute(subVarId);
			if (subDatas != null && subDatas.size() != 0) {
				String subEntity = null;
				// The entity is taken from the form variable whose id matches; with no match it
				// stays null and is passed to initPrecision as such.
				for (FormVariable formVariable : formVars) {
					if (formVariable.getId().equals(subVarId)) {
						subEntity = formVariable.getEntity();
					}
				}
				for (DataObject subData : subDatas) {
					FormulaModel fmodel = formula.getFormulaModel();
					// The else result is read fresh for each row because result is overwritten by
					// the resolution steps below.
					String result = fmodel.getElseResult();
					// 初始化小数位数
					initPrecision(subData, subEntity, subPropId, precisionMap);
					try {
						String setType = fmodel.getSetType();
						if ("0".equals(setType)) {
							ExpressionHelper helper = new ExpressionHelper();
							if (result == null || result.trim().length() == 0)
								continue;
							result = helper.convertProperties(result, mainEntityVar, mainObj);
							// The else result is resolved against the current row, unlike the if
							// results below, which get no variable id or row.
							String result2 = helper.getFormulaResult(result, subVarId, subData);
							Object result2Value = getCaculateResult(result2);
							setDataProperty(subData, subPropId, result2Value, precisionMap);
						} else {
							StringBuffer sql = new StringBuffer();
							List<IfModel> iflist = fmodel.getIfList();
							ExpressionHelper helper = new ExpressionHelper();
							result = helper.convertProperties(result, mainEntityVar, mainObj);
							String result2 = helper.getFormulaResult(result, subVarId, subData);
							List conditionList = new ArrayList();
							List resultsList = new ArrayList();
							if (iflist != null && iflist.size() > 0) {
								for (IfModel ifmodel : iflist) {
									String ifcondition = ifmodel.getIfCondition();
									if (ifcondition != null)
										ifcondition = ifcondition.replaceAll("__s__", "'");
									String ifresult = ifmodel.getIfResult();
									if (ifresult != null)
										ifresult = ifresult.replaceAll("__s__", "'");
									String ifconditionValue = helper.getConditionResult(ifcondition);

									ifresult = helper.convertProperties(ifresult, mainEntityVar, mainObj);
									String ifresultValue = helper.getFormulaResult(ifresult, "", null);
									conditionList.add(ifconditionValue);
									Object ifValue = getCaculateResult(ifresultValue);
									resultsList.add(ifValue);
								}
							}
							Object result3 = getFlag(conditionList, resultsList, result2);
							setDataProperty(subData, subPropId, result3, precisionMap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The list is stored back under the same name after all its rows are calculated.
				MFormContext.setRequestAttribute(subVarId, subDatas);
			}
		}
	}

	private void caculateMainData(List mainFormulas, DataObject mainObj, String mainEntity, String mainEntityVar, HashMap precisionMap) {
		// Sorted the same way as the sub-table formulas.
		mainFormulas = sortFormulas(mainFormulas);
		Iterator iter = mainFormulas.iterator();
		while (iter.hasNext()) {
			FormulaItems formula = (FormulaItems) iter.next();
			String formulaId = formula.getId();
			// The variable id is used only as the request attribute name under which mainObj is
			// stored again.
			String mainVarId = formulaId.split("[.]")[0];
			String mainPropId = formulaId.split("[.]")[1];
			initPrecision(mainObj, mainEntity, mainPropId, precisionMap);
			FormulaModel fmodel = formula.getFormulaModel();
			String result = fmodel.getElseResult();
			try {
				String setType = fmodel.getSetType();
				if ("0".equals(setType)) {
					ExpressionHelper helper = new ExpressionHelper();
					// This continue also skips the store at the end of the loop, so an empty else
					// result leaves the attribute as it was.
					if (result == null || result.trim().length() == 0)
						continue;
					result = helper.convertProperties(result, mainEntityVar, mainObj);
					String result2 = helper.getFormulaResult(result, "", null);
					Object result2Value = getCaculateResult(result2);
					setDataProperty(mainObj, mainPropId, result2Value, precisionMap);
				} else {
					StringBuffer sql = new StringBuffer();
					List<IfModel> iflist = fmodel.getIfList();
					ExpressionHelper helper = new ExpressionHelper();
					result = helper.convertProperties(result, mainEntityVar, mainObj);
					String result2 = helper.getFormulaResult(result, "", null);

					List conditionList = new ArrayList();
					List resultsList = new ArrayList();
					if (iflist != null && iflist.size() > 0) {
						for (IfModel ifmodel : iflist) {
							String ifcondition = ifmodel.getIfCondition();
							if (ifcondition != null)
								ifcondition = ifcondition.replaceAll("__s__", "'");
							String ifresult = ifmodel.getIfResult();
							if (ifresult != null)
								ifresult = ifresult.replaceAll("__s__", "'");
							String ifconditionValue = helper.getConditionResult(ifcondition);

							ifresult = helper.convertProperties(ifresult, mainEntityVar, mainObj);
							String ifresultValue = helper.getFormulaResult(ifresult, "", null);
							conditionList.add(ifconditionValue);
							Object ifValue = getCaculateResult(ifresultValue);
							resultsList.add(ifValue);
						}
					}

					// As in the sub-table path, the else result is resolved before
					// getCaculateResult evaluates it.
					Object result3 = getFlag(conditionList, resultsList, result2);
					setDataProperty(mainObj, mainPropId, result3, precisionMap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stored even when the formula failed, since the catch above logs and continues.
			MFormContext.setRequestAttribute(mainVarId, mainObj);
		}
	}
}
