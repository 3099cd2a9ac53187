package com.gallarel.form.engine.trigger;

import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.Servlet;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

public class TargetExpressionHelper implements Servlet {

	public String convertDateFormatAndStr(String expression) {
		DataObject mainObj = null;
		MFacesContext context = MFacesContext.getCurrentInstance();
		FormModel formModel = (FormModel) context.getExternalContext()
				.getRequestMap().get(ActionConstants.FORM_MODEL);
		// 1)获取主表Id,和子表ID,获取前台传递的数据
		List<FormVariable> formVars = formModel.getFormVariables();

		for (FormVariable variable : formVars) {
			Object formVarObj = context.getExternalContext().getRequestMap()
					.get(variable.getId());

			if (formVarObj != null && formVarObj instanceof DataObject) {
				mainObj = (DataObject) formVarObj;

				List properties = mainObj.getType().getProperties();
				String replaceStr = "";// #{formVariable.filed}
				for (Iterator it = properties.iterator(); it.hasNext();) {
					Property property = (Property) it.next();
					replaceStr = "#{" + variable.getId() + "."
							+ property.getName() + "}";

					if ("String".equals(property.getType().getName())) {
						if (expression.contains(replaceStr)) {
							int beginIndex = expression.indexOf(replaceStr);
							int length = replaceStr.length();
							// 把字段替换成真实值
							String values = mainObj.getString(property
									.getName());
							if (values == null) {
								values = "";
							}
							values = escapeLiteral(values);
							expression = expression.substring(0, beginIndex)
									+ "'" + values + "'"
									+ expression.substring(length + beginIndex);
							while (expression.indexOf(replaceStr) > 0) {
								beginIndex = expression.indexOf(replaceStr);
								expression = expression.substring(0,
										beginIndex)
										+ "'"
										+ values
										+ "'"
										+ expression.substring(length
												+ beginIndex);
							}
						}
					} else if ("Date".equals(property.getType().getName())) {
						if (expression.contains(replaceStr)) {
							int beginIndex = expression.indexOf(replaceStr);
							int length = replaceStr.length();
							// 把字段替换成真实值
							String values = "";
							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");

							if (mainObj.getDate(property.getName()) != null) {
								values = format.format(mainObj.getDate(property
										.getName()));
							}

							expression = expression.substring(0, beginIndex)
									+ "'" + values + "'"
									+ expression.substring(length + beginIndex);

							while (expression.indexOf(replaceStr) > 0) {
								beginIndex = expression.indexOf(replaceStr);
								expression = expression.substring(0,
										beginIndex)
										+ "'"
										+ values
										+ "'"
										+ expression.substring(length
												+ beginIndex);
							}
						}
					}
				}
			}
		}
		return expression;
	}

	// 将表达式中的字符串字段引用替换为带单引号的真实值
	public String convertStringValue(String expression) {
		DataObject mainObj = null;
		MFacesContext context = MFacesContext.getCurrentInstance();
		FormModel formModel = (FormModel) context.getExternalContext()
				.getRequestMap().get(ActionConstants.FORM_MODEL);
		// 1)获取主表Id,和子表ID,获取前台传递的数据
		List<FormVariable> formVars = formModel.getFormVariables();

		for (FormVariable variable : formVars) {
			Object formVarObj = context.getExternalContext().getRequestMap()
					.get(variable.getId());

			if (formVarObj != null && formVarObj instanceof DataObject) {
				mainObj = (DataObject) formVarObj;

				List properties = mainObj.getType().getProperties();
				String replaceStr = "";// #{formVariable.filed}
				for (Iterator it = properties.iterator(); it.hasNext();) {
					Property property = (Property) it.next();
					replaceStr = "#{" + variable.getId() + "."
							+ property.getName() + "}";

					if ("String".equals(property.getType().getName())) {
						if (expression.contains(replaceStr)) {
							int beginIndex = expression.indexOf(replaceStr);
							int length = replaceStr.length();
							// 把字段替换成真实值
							String values = mainObj.getString(property
									.getName());
							if (values == null) {
								values = "";
							}
							values = escapeLiteral(values);
							expression = expression.substring(0, beginIndex)
									+ "'" + values + "'"
									+ expression.substring(length + beginIndex);

							while (expression.indexOf(replaceStr) > 0) {
								beginIndex = expression.indexOf(replaceStr);
								expression = expression.substring(0,
										beginIndex)
										+ "'"
										+ values
										+ "'"
										+ expression.substring(length
												+ beginIndex);
							}
						}
					}
				}
			}
		}

		return expression;
	}

	// 转义单引号字符串中的反斜杠和单引号
	private static String escapeLiteral(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * 根据分钟数计算天数,保留5位小数,一天按24小时,1小时60分钟计算
	 * 
	 * @param minutes
	 * @return
	 */

	public String getTimeFormat(int minutes) {

		String days = "";
		double value = minutes / 1440.0;
		BigDecimal b = new BigDecimal(value);
		BigDecimal result2Value = b.setScale(5, BigDecimal.ROUND_HALF_UP);
		days = result2Value.toString();
		return days;
	}

	// 按工作日计算天数,一个工作日按8小时计算
	public String getTimeFormatBiz(int minutes) {
		String days = "";
		double value = minutes / (8 * 60.0);
		BigDecimal b = new BigDecimal(value);
		BigDecimal result2Value = b.setScale(5, BigDecimal.ROUND_HALF_UP);
		days = result2Value.toString();
		return days;
	}

	public static boolean getFlag(String conditionstr) {
		try {
			if (conditionstr == null || conditionstr.trim().length() == 0) {
				return true;
			}
			String condition = conditionstr;
			if ("true".equalsIgnoreCase(condition)) {
				return true;
			}
			if ("false".equalsIgnoreCase(condition)) {
				return false;
			}
			JexlContext jc = new MapContext();
			JexlEngine jexl = new JexlBuilder().create();
			JexlExpression e = jexl.createExpression(condition);
			Object result = e.evaluate(jc);
			if (result == null || !(result instanceof Boolean)) {
				return false;
			}
			return (Boolean) result;
		} catch (Exception e) {
			return false;
		}

	}

	// 解析并执行ifAnyRow
	public String anyRow(String expression, String mainVar, DataObject mainObj)
			throws Exception {
		String methodName = "ifAnyRow";
		// ifAnyRow(条件表达式)
		int beginIndex = expression.indexOf(methodName + "(");
		while (beginIndex >= 0) {
			beginIndex = beginIndex + methodName.length() + 1;

			String lastStr = expression.substring(beginIndex);
			int endIndex = lastStr.indexOf(")");
			// abs()中间如果有()括号,那endIndex就不对了
			int preIndex = lastStr.indexOf("(");
			while (preIndex >= 0 && (preIndex < endIndex)) {
				lastStr = lastStr.substring(0, preIndex) + "_"
						+ lastStr.substring(preIndex + 1);
				lastStr = lastStr.substring(0, endIndex) + "_"
						+ lastStr.substring(endIndex + 1);
				preIndex = lastStr.indexOf("(");
				endIndex = lastStr.indexOf(")");
			}
			endIndex = beginIndex + endIndex;
			if (endIndex <= beginIndex) {
				break;
			}
			String conditionStr = expression.substring(beginIndex, endIndex);
			// 截取条件表达式中的字段主键,用于获取子表名称
			conditionStr = conditionStr.trim();
			int colBegin = conditionStr.indexOf("[");
			String fieldStr = conditionStr.substring(colBegin,
					conditionStr.indexOf("]") + 1);
			fieldStr = fieldStr.trim();
			// 此处校验表达式合法性,
			if (fieldStr.indexOf("[") == 0 && fieldStr.endsWith("]")
					&& fieldStr.contains(".")) {
				fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
				String[] strs = fieldStr.split("\\.");
				if (strs.length == 2) {
					String keyName = strs[0];
					conditionStr = "$[" + conditionStr + "]$";

					List<DataObject> subFormList = (List<DataObject>) SessionContextHolder
							.getRequest().getAttribute(keyName);
					if (subFormList != null && subFormList.size() > 0) {
						// 循环判断是否有一条满足该条件
						boolean flag = false;
						String conditionVal = null;
						boolean rowFlag = false;
						for (DataObject subFormObj : subFormList) {
							// 获取条件表达式执行结果
							conditionVal = getConditionResult(conditionStr,
									keyName, subFormObj, mainVar, mainObj);
							rowFlag = false;

							if (conditionVal == null) {
								rowFlag = false;
							}
							if ("true".equals(conditionVal.trim())) {
								rowFlag = true;
							} else if ("false".equals(conditionVal.trim())) {
								rowFlag = false;
							} else {
								// 执行表达式result
								PythonInterpreter interpreter = new PythonInterpreter();
								PyObject pyResult = interpreter
										.eval(conditionVal);
								rowFlag = (Boolean) pyResult.__tojava__(Boolean.class);
							}
							if (rowFlag) {
								flag = true;
								break;
							}
						}
						expression = expression.substring(0, beginIndex)
								+ flag
								+ expression.substring(beginIndex
										+ methodName.length() + 1 + endIndex
										+ "]$".length() + 1);

					}
				}
			}
			beginIndex = expression.indexOf(methodName + "(");
		}
		return expression;
	}

	private String allRow(String expression, String mainVar, DataObject mainObj)
			throws Exception {
		String methodName = "ifAllRow";
		// ifAllRow(条件表达式)
		int beginIndex = expression.indexOf(methodName + "(");
		while (beginIndex >= 0) {
			beginIndex = beginIndex + methodName.length() + 1;

			String lastStr = expression.substring(beginIndex);
			int endIndex = lastStr.indexOf(")");
			// abs()中间如果有()括号,那endIndex就不对了
			int preIndex = lastStr.indexOf("(");
			while (preIndex >= 0 && (preIndex < endIndex)) {
				lastStr = lastStr.substring(0, preIndex) + "_"
						+ lastStr.substring(preIndex + 1);
				lastStr = lastStr.substring(0, endIndex) + "_"
						+ lastStr.substring(endIndex + 1);
				preIndex = lastStr.indexOf("(");
				endIndex = lastStr.indexOf(")");
			}
			endIndex = lastStr.indexOf(")");
			int endIndex2 = beginIndex + endIndex;
			if (endIndex <= beginIndex) {
				break;
			}
			String conditionStr = expression.substring(beginIndex, endIndex2);
			// 截取条件表达式中的字段主键,用于获取子表名称
			conditionStr = conditionStr.trim();
			int colBegin = conditionStr.indexOf("[");
			String fieldStr = conditionStr.substring(colBegin,
					conditionStr.indexOf("]") + 1);

			fieldStr = fieldStr.trim();
			// 此处校验表达式合法性,
			if (fieldStr.indexOf("[") == 0 && fieldStr.endsWith("]")
					&& fieldStr.contains(".")) {
				fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
				String[] strs = fieldStr.split("\\.");
				if (strs.length == 2) {
					String keyName = strs[0];
					conditionStr = "$[" + conditionStr + "]$";

					List<DataObject> subFormList = (List<DataObject>) SessionContextHolder
							.getRequest().getAttribute(keyName);
					if (subFormList != null && subFormList.size() > 0) {

						// 循环判断是否所有行都符合条件
						boolean flag = false;
						String conditionVal = null;
						boolean rowFlag = false;
						for (DataObject subFormObj : subFormList) {
							// 获取条件表达式执行结果
							conditionVal = getConditionResult(conditionStr,
									keyName, subFormObj, mainVar, mainObj);
							rowFlag = false;

							if (conditionVal == null) {
								rowFlag = false;
							}
							if ("true".equals(conditionVal.trim())) {
								rowFlag = true;
							} else if ("false".equals(conditionVal.trim())) {
								rowFlag = false;
							} else {
								// 执行表达式result
								JexlContext jc = new MapContext();
								JexlEngine jexl = new JexlBuilder().create();
								JexlExpression e = jexl
										.createExpression(conditionVal);
								Object evalResult = e.evaluate(jc);
								if (evalResult != null
										&& evalResult instanceof Boolean) {
									rowFlag = (Boolean) evalResult;
								} else {
									rowFlag = false;
								}
							}
							if (!rowFlag) {
								flag = false;
								break;
							}
							flag = true;

						}
						beginIndex = expression.indexOf(methodName + "(");
						expression = expression.substring(0, beginIndex) + flag
								+ expression.substring(beginIndex + endIndex2
										+ 1);
					}
				}
			}
			beginIndex = expression.indexOf(methodName + "(");
		}
		return expression;
	}

	// 存在满足条件的记录
	public String exists(String expression, String mainVar, DataObject mainObj)
			throws Exception {
		String methodName = "exists";
		boolean result = false;
		int beginIndex = expression.indexOf(methodName + "(");
		while (beginIndex >= 0) {
			Double value = null;
			// 找出子表变量名
			int separatorIndex = expression.substring(
					beginIndex + methodName.length() + 1).indexOf(",");
			if (separatorIndex >= 0) {
				String subVarId = expression
						.substring(beginIndex + methodName.length() + 1,
								beginIndex + methodName.length()
										+ separatorIndex + 1);
				if (subVarId == null || subVarId.trim().length() == 0) {
					result = false;
				}
				subVarId = subVarId.trim();
				int conditionBegin = expression.substring(
						beginIndex + methodName.length() + separatorIndex + 1)
						.indexOf("$[");
				if (conditionBegin >= 1) {
					String conditionStr = expression.substring(beginIndex
							+ methodName.length() + separatorIndex
							+ conditionBegin + 1, expression.indexOf("]$") + 2);
					conditionStr = conditionStr.trim();
					int endIndex = expression.substring(
							beginIndex + methodName.length() + separatorIndex
									+ conditionStr.length() + 1).indexOf(")");
					if (endIndex >= 1) {
						String keyName = subVarId;

						List<DataObject> subFormList = (List<DataObject>) SessionContextHolder
								.getRequest().getAttribute(keyName);

						result = false;
						if (subFormList != null && subFormList.size() > 0) {
							String conditionVal = null;
							Boolean flag = null;
							// 循环判断是否存在满足条件的记录
							for (DataObject subFormObj : subFormList) {
								// 获取条件表达式执行结果
								conditionVal = getConditionResult(
										conditionStr, keyName, subFormObj,
										mainVar, mainObj);

								if ("true".equals(conditionVal)) {
									result = true;
									break;
								} else if ("false".equals(conditionVal)) {
									result = false;
									continue;
								}
								// 执行表达式result
								JexlContext jc = new MapContext();
								JexlEngine jexl = new JexlBuilder().create();
								JexlExpression e = jexl
										.createExpression(conditionVal);
								Object evalResult = e.evaluate(jc);
								if (evalResult != null
										&& evalResult instanceof Boolean) {
									result = (Boolean) evalResult;
								} else {
									result = false;
								}

								if (result) {
									break;
								}
							}
							expression = expression.substring(0, beginIndex)
									+ result
									+ expression
											.substring(beginIndex
													+ methodName.length() + 1
													+ separatorIndex
													+ conditionStr.length()
													+ endIndex + 1);

						}
					}
				}
			}

			beginIndex = expression.indexOf(methodName + "(");
		}
		return expression;
	}

	/**
	 * 所有记录都满足条件
	 * 
	 * @param expression
	 * @param mainVar
	 * @param mainObj
	 * @return
	 * @throws Exception
	 */
	public String existsAll(String expression, String mainVar,
			DataObject mainObj) throws Exception {
		String methodName = "existsAll";
		boolean result = false;
		int beginIndex = expression.indexOf(methodName + "(");
		while (beginIndex >= 0) {
			Double value = null;
			// 找出子表变量名
			int separatorIndex = expression.substring(
					beginIndex + methodName.length() + 1).indexOf(",");
			if (separatorIndex >= 0) {
				String subVarId = expression
						.substring(beginIndex + methodName.length() + 1,
								beginIndex + methodName.length()
										+ separatorIndex + 1);
				if (subVarId == null || subVarId.trim().length() == 0) {
					result = false;
				}
				subVarId = subVarId.trim();
				int conditionBegin = expression.substring(
						beginIndex + methodName.length() + separatorIndex + 1)
						.indexOf("$[");
				if (conditionBegin >= 1) {
					String conditionStr = expression.substring(beginIndex
							+ methodName.length() + separatorIndex
							+ conditionBegin + 1, expression.indexOf("]$") + 2);
					conditionStr = conditionStr.trim();
					int endIndex = expression.substring(
							beginIndex + methodName.length() + separatorIndex
									+ conditionStr.length() + 1).indexOf(")");
					if (endIndex >= 1) {
						String keyName = subVarId;

						List<DataObject> subFormList = (List<DataObject>) SessionContextHolder
								.getRequest().getAttribute(keyName);

						result = true;// 存在所有记录都是true
						if (subFormList != null && subFormList.size() > 0) {
							String conditionVal = null;
							Boolean flag = null;
							// 循环判断是否所有记录都满足条件
							for (DataObject subFormObj : subFormList) {
								// 获取条件表达式执行结果
								conditionVal = getConditionResult(
										conditionStr, keyName, subFormObj,
										mainVar, mainObj);
								if ("true".equals(conditionVal)) {
									result = true;
									continue;
								} else if ("false".equals(conditionVal)) {
									result = false;
									break;
								}
								// 执行表达式result
								JexlContext jc = new MapContext();
								JexlEngine jexl = new JexlBuilder().create();
								JexlExpression e = jexl
										.createExpression(conditionVal);
								Object evalResult = e.evaluate(jc);
								if (evalResult != null
										&& evalResult instanceof Boolean) {
									result = (Boolean) evalResult;
								} else {
									result = false;
								}

								if (!result) {
									break;
								}
							}
							expression = expression.substring(0, beginIndex)
									+ result
									+ expression
											.substring(beginIndex
													+ methodName.length() + 1
													+ separatorIndex
													+ conditionStr.length()
													+ endIndex + 1);

						}
					}
				}
			}

			beginIndex = expression.indexOf(methodName + "(");
		}
		return expression;
	}

	/**
	 * @param expression
	 * @param mainVar
	 * @param mainObj
	 * @return
	 * @throws Exception
	 */

	public String notExists2(String expression, String mainVar,
			DataObject mainObj) throws Exception {
		String methodName = "notExists";
		boolean result = false;
		int beginIndex = expression.indexOf(methodName + "(");
		while (beginIndex >= 0) {
			Double value = null;
			// 找出子表变量名
			int separatorIndex = expression.substring(
					beginIndex + methodName.length() + 1).indexOf(",");
			if (separatorIndex >= 0) {
				String subVarId = expression
						.substring(beginIndex + methodName.length() + 1,
								beginIndex + methodName.length()
										+ separatorIndex + 1);
				if (subVarId == null || subVarId.trim().length() == 0) {
					result = false;
				}
				subVarId = subVarId.trim();
				int conditionBegin = expression.substring(
						beginIndex + methodName.length() + separatorIndex + 1)
						.indexOf("$[");
				if (conditionBegin == 1) {
					String conditionStr = expression.substring(beginIndex
							+ methodName.length() + separatorIndex
							+ conditionBegin + 1, expression.indexOf("]$") + 2);
					conditionStr = conditionStr.trim();
					int endIndex = expression.substring(
							beginIndex + methodName.length() + separatorIndex
									+ conditionStr.length() + 1).indexOf(")");
					if (endIndex == 1) {
						String keyName = subVarId;

						List<DataObject> subFormList = (List<DataObject>) SessionContextHolder
								.getRequest().getAttribute(keyName);

						result = true;
						if (subFormList != null && subFormList.size() > 0) {
							String conditionVal = null;
							Boolean flag = null;
							// 如果存在满足条件的记录,则跳出循环
							for (DataObject subFormObj : subFormList) {
								// 获取条件表达式执行结果
								conditionVal = getConditionResult(
										conditionStr, keyName, subFormObj,
										mainVar, mainObj);
								if ("true".equals(conditionVal)) {
									result = false;
									break;
								} else if ("false".equals(conditionVal)) {
									result = true;
									continue;
								}
								// 执行表达式result
								PythonInterpreter interpreter = new PythonInterpreter();
								PyObject pyResult = interpreter
										.eval(conditionVal);
								flag = (Boolean) pyResult.__tojava__(Boolean.class);
								result = flag;
								if (result) {
									result = false;
									break;
								}
							}
							expression = expression.substring(0, beginIndex)
									+ result
									+ expression
											.substring(beginIndex
													+ methodName.length() + 1
													+ endIndex
													+ "]$".length() + 1);

						}
					}
				}
			}

			beginIndex = expression.indexOf(methodName + "(");
		}
		return expression;
	}

}
