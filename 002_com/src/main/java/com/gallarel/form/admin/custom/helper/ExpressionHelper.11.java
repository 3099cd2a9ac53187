package com.gallarel.form.admin.custom.helper;
import com.gallarel.api.identity.IdentityStore;
import com.gallarel.api.identity.MFUser;
import com.gallarel.engine.foundation.organization.OrganizationDAO;
import com.gallarel.extention.DBHelper;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlSandbox;

public class ExpressionHelper {

	// 对子表所有当前行的判断,如ifAllRow([Entertainment_List.BEGIN_VALUE]*[Entertainment_List.TYPEADDRESS]>500)
	public String allRow(String text) throws Exception {

		String methodName = "ifAllRow";

		int beginIndex = text.indexOf(methodName + "(");

		int number = 0;
		// Each pass searches again from the start, and an occurrence that was not replaced (no
		// rows, or no [list.field]) is found again. The cap of 10 passes stops the loop from
		// repeating it forever.
		while (beginIndex >= 0 && number < 10) {
			// 限制处理次数，防止陷入死循环
			String lastStr = text.substring(beginIndex + methodName.length() + 1);
			int endIndex = lastStr.indexOf(")");

			endIndex = beginIndex + methodName.length() + 1 + endIndex;
			if (endIndex <= beginIndex) {
				break;
			}

			String conditionStr = text.substring(
					beginIndex + methodName.length() + 1, endIndex);
			// 条件内含有括号时，把括号区段拼接完整
			while (conditionStr.indexOf("(") >= 0) {
				// 字段值中有(
				int index2 = conditionStr.indexOf("(");
				conditionStr = conditionStr.substring(0, index2) + "§"
						+ conditionStr.substring(index2 + 1);
				int nextIndex = text.substring(endIndex + 1).indexOf(")");
				conditionStr = conditionStr
						+ text.substring(endIndex, endIndex + nextIndex + 1);
				endIndex = endIndex + nextIndex + 1;
			}
			// The masking must be undone before evaluation. § is only a placeholder and must not
			// appear in the condition text itself.
			conditionStr = conditionStr.replaceAll("§", "(");
			conditionStr = conditionStr.trim();

			int colBegin = conditionStr.indexOf("[");
			// Only the first [..] names the sub-list. It must have the form [list.field], and its
			// list part is the request attribute key that holds the rows.
			String fieldStr = conditionStr.substring(colBegin, conditionStr.indexOf("]") + 1);
			fieldStr = fieldStr.trim();
			if (fieldStr.indexOf("[") == 0 && fieldStr.endsWith("]") && fieldStr.contains(".")) { // 条件说明：字段如[customer_List.DEGREE]=[特殊用户]
				
				fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
				String[] strs = fieldStr.split("\\.");
				if (strs.length == 2) {
					String keyName = strs[0];

					// The condition is wrapped in $[..]$, the same form that exists() passes to
					// getConditionResult.
					conditionStr = "$[" + conditionStr + "]$";
					@SuppressWarnings("unchecked")
					List<DataObject> subFormList = (List<DataObject>) (SessionContextHolder
							.getRequest().getAttribute(keyName));
					// When there are no rows, the ifAllRow(...) call stays in the text unchanged.
					if (subFormList != null && subFormList.size() > 0) {
						boolean flag = false;
						for (DataObject subFormObj : subFormList) {
							String conditionVal = getConditionResult(
									conditionStr, keyName, subFormObj);

							boolean rowFlag = false;
							if (conditionVal == null) {
								rowFlag = false;
							}
							if ("true".equals(conditionVal.trim())) {
								rowFlag = true;
							} else if ("false".equals(conditionVal.trim())) {
								rowFlag = false;
							} else {
								JexlContext jc = new MapContext();
								JexlEngine jexl = createJexlEngine();

								// JEXL uses != for inequality, so the form syntax <> is rewritten
								// before parsing.
								conditionVal = conditionVal
										.replace("<>", "!=");
								JexlExpression e = jexl
										.createExpression(conditionVal);
								Object result = e.evaluate(jc);
								if (result != null && result instanceof Boolean) {
									rowFlag = (Boolean) result;
								} else {
									rowFlag = false; //ifAllRow，有多行数据时，只要一行为false,则全行为false
								}
							}

							if (!rowFlag) {
								flag = false;
								break;
							} else {
								flag = true;
							}
						}
						// Replaces everything from "ifAllRow(" through the matching ")" with true
						// or false.
						text = text.substring(0, beginIndex) + flag + text.substring(endIndex + 1);
					}
				}
			}

			beginIndex = text.indexOf(methodName + "(");

			number++;
		}
		return text;
	}

	// 对子表存在部分行的判断,如exists(Entertainment_List,$[Entertainment_List.BEGIN_VALUE*Entertainment_List.TYPEADDRESS>500]$)
	public String exists(String text) throws Exception {

		String methodName = "exists";

		boolean result = false;
		int beginIndex = text.indexOf(methodName + "(");

		int number = 0;
		while (beginIndex >= 0 && number < 10) {
			Double value = null;

			int separatorIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(",");
			if (separatorIndex >= 0) {
				String subVarId = text.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + separatorIndex + 1);
				if (subVarId == null || subVarId.trim().length() == 0) {
					result = false;
				}
				subVarId = subVarId.trim();

				int conditionBegin = text.substring(beginIndex + methodName.length() + separatorIndex + 1).indexOf("$[");
				// Position 0 is the comma, so 1 means "$[" follows the comma directly; larger
				// values allow spaces.
				if (conditionBegin >= 1) {
					// The condition ends at the first "]$" anywhere in the text, so it must be the
					// first $[..]$ block in the text.
					String conditionStr = text.substring(beginIndex + methodName.length() + separatorIndex + conditionBegin + 1, text.indexOf("]$") + 2);
					conditionStr = conditionStr.trim();

					int endIndex = text.substring(beginIndex + methodName.length() + separatorIndex + conditionStr.length() + 1).indexOf(")");
					if (endIndex >= 1) {
						String keyName = subVarId;

						@SuppressWarnings("unchecked")
						List<DataObject> subFormList = (List<DataObject>) (SessionContextHolder.getRequest().getAttribute(keyName));
						result = false;
						if (subFormList != null && subFormList.size() > 0) {
							// Stops at the first row that is true; rows that give the literal
							// strings true or false skip JEXL.
							for (DataObject subFormObj : subFormList) {
								String conditionVal = getConditionResult(conditionStr, keyName, subFormObj);
								Boolean flag = null;
								if ("true".equals(conditionVal)) {
									result = true;
									break;
								} else if ("false".equals(conditionVal)) {
									result = false;
									continue;
								}
								JexlContext jc = new MapContext();
								JexlEngine jexl = createJexlEngine();

								conditionVal = conditionVal.replace("<>", "!=");
								JexlExpression e = jexl.createExpression(conditionVal);
								Object result2 = e.evaluate(jc);
								// A non-Boolean result counts as false for that row.
								if (result2 != null && result2 instanceof Boolean) {
									result = (Boolean) result2;
								} else {
									result = false; //ifExists，有多行数据时，只要一行为true,则全行为true
								}
								if (result) {
									break;
								}
							}
							// For exists(L,$[c]$), the offsets give 6+1+1+5+1+1 = 15, which is the
							// whole call, so all of it becomes true or false.
							text = text.substring(0, beginIndex) + result + text.substring(beginIndex + methodName.length() + 1 + separatorIndex + conditionStr.length() + endIndex + 1);
						}
					}
				}

			}

			beginIndex = text.indexOf(methodName + "(");

			number++;
		}
		return text;
	}

	//对子表存在全部行的判断
	public String existsAll(String text) throws Exception {

		String methodName = "existsAll";

		boolean result = false;
		int beginIndex = text.indexOf(methodName + "(");

		int number = 0;
		while (beginIndex >= 0 && number < 10) {
			Double value = null;

			int separatorIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(",");
			if (separatorIndex >= 0) {
				String subVarId = text.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + separatorIndex + 1);
				if (subVarId == null || subVarId.trim().length() == 0) {
					result = false;
				}
				subVarId = subVarId.trim();

				int conditionBegin = text.substring(beginIndex + methodName.length() + separatorIndex + 1).indexOf("$[");
				if (conditionBegin >= 1) {
					String conditionStr = text.substring(beginIndex + methodName.length() + separatorIndex + conditionBegin + 1, text.indexOf("]$") + 2);
					conditionStr = conditionStr.trim();

					int endIndex = text.substring(beginIndex + methodName.length() + separatorIndex + conditionStr.length() + 1).indexOf(")");
					if (endIndex >= 1) {
						String keyName = subVarId;

						@SuppressWarnings("unchecked")
						List<DataObject> subFormList = (List<DataObject>) (SessionContextHolder.getRequest().getAttribute(keyName));
						// Starts as true and stops at the first false row. An empty list leaves
						// the call in the text.
						result = true;
						if (subFormList != null && subFormList.size() > 0) {
							for (DataObject subFormObj : subFormList) {
								String conditionVal = getConditionResult(conditionStr, keyName, subFormObj);
								Boolean flag = null;
								if ("true".equals(conditionVal)) {
									result = true;
									continue;
								} else if ("false".equals(conditionVal)) {
									result = false;
									break;
								}
								JexlContext jc = new MapContext();
								JexlEngine jexl = createJexlEngine();

								conditionVal = conditionVal.replace("<>", "!=");
								JexlExpression e = jexl.createExpression(conditionVal);
								Object result2 = e.evaluate(jc);
								if (result2 != null && result2 instanceof Boolean) {
									result = (Boolean) result2;
								} else {
									result = false; //ifExistsAll，有多行数据时，只要一行为false,则全行为false
								}
								if (!result) {
									break;
								}
							}
							text = text.substring(0, beginIndex) + result + text.substring(beginIndex + methodName.length() + 1 + separatorIndex + conditionStr.length() + endIndex + 1);
						}
					}
				}

			}

			beginIndex = text.indexOf(methodName + "(");

			number++;
		}
		return text;
	}

	// 对子表notExists的判断,如notExists(Entertainment_List,$[Entertainment_List.BEGIN_VALUE*Entertainment_List.TYPEADDRESS>500]$)
	public String notExists2(String text) throws Exception {

		String methodName = "notExists";

		boolean result = false;
		int beginIndex = text.indexOf(methodName + "(");

		int number = 0;
		while (beginIndex >= 0 && number < 10) {
			Double value = null;

			int separatorIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(",");
			if (separatorIndex >= 0) {
				String subVarId = text.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + separatorIndex + 1);
				if (subVarId == null || subVarId.trim().length() == 0) {
					result = false;
				}
				subVarId = subVarId.trim();

				int conditionBegin = text.substring(beginIndex + methodName.length() + separatorIndex + 1).indexOf("$[");
				// Unlike exists(), this requires "$[" directly after the comma and ")" directly
				// after "]$", with no spaces.
				if (conditionBegin == 1) {
					String conditionStr = text.substring(beginIndex + methodName.length() + separatorIndex + conditionBegin + 1, text.indexOf("]$") + 2);
					conditionStr = conditionStr.trim();

					int endIndex = text.substring(beginIndex + methodName.length() + separatorIndex + conditionStr.length() + 1).indexOf(")");
					if (endIndex == 1) {
						String keyName = subVarId;

						@SuppressWarnings("unchecked")
						List<DataObject> subFormList = (List<DataObject>) (SessionContextHolder
								.getRequest().getAttribute(keyName));
						// The result is true unless some row matches, and one matching row makes
						// it false.
						result = true;
						if (subFormList != null && subFormList.size() > 0) {
							for (DataObject subFormObj : subFormList) {
								String conditionVal = getConditionResult(
										conditionStr, keyName, subFormObj);
								Boolean flag = null;
								if ("true".equals(conditionVal)) {
									result = false;
									break;
								} else if ("false".equals(conditionVal)) {
									result = true;
									continue;
								}
								flag = getFlag(conditionVal);
								result = flag;
								if (result) {
									result = false;
									break;
								}
							}
							text = text.substring(0, beginIndex) + result + text.substring(beginIndex + methodName.length() + 1 + endIndex + 3);
						}
					}
				}

			}

			beginIndex = text.indexOf(methodName + "(");

			number++;
		}
		return text;
	}

	//转换表达式中从存储中带过来的字段值为数值型类型的字符串，如[sub_101015_List.COMPANYVALUE] = 1000 ，则按照obj_expression中的原有表达式进行处理
	public String convertNumberTypeValue(String text) {
		String methodName = "{number";
		int beginIndex = text.indexOf(methodName + "(");

		String value = null;
		while (beginIndex >= 0) {
			int endIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(")");

			String param = text.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + endIndex + 1);
			param = param.trim();
			value = param;

			// The +2 drops the ")" and the character after it. For example, "{number(1000)}>500"
			// becomes "1000>500".
			text = text.substring(0, beginIndex) + value + text.substring(beginIndex + methodName.length() + 1 + endIndex + 2);
			beginIndex = text.indexOf(methodName + "(");
		}
		return text;
	}

	//转换表达式中从存储中带过来的字段值为下拉框类型的字符串，如其中combo{1:男,2:女}中1的转换
	public String convertComboTypeValue(String text) {
		String methodName = "{code";
		int beginIndex = text.indexOf(methodName + "(");

		String value = null;
		while (beginIndex >= 0) {
			int endIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(")");

			String param = text.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + endIndex + 1);
			param = param.trim();
			// 取冒号后面的部分
			String[] strs = param.split(":");
			// The argument must contain ':' with text after it, or strs[1] throws. For example,
			// "{code(1:A)}" becomes "A".
			value = strs[1];

			text = text.substring(0, beginIndex) + value + text.substring(beginIndex + methodName.length() + 1 + endIndex + 2);
			beginIndex = text.indexOf(methodName + "(");
		}
		return text;
	}

	// 对组织关联性的条件进行转换
	public String convertOrgCondition(String condition) {
		MFUser user = MFormContext.getUser();
		String starterId = (String) MFormContext.getRequestAttribute("mStarterId");
		String fromUserId = (String) MFormContext.getRequestAttribute("mfromUserId");
		// When no starter is passed, the current user counts as the starter.
		if ((starterId == null || starterId.trim().length() == 0) && MFormContext.getUser() != null) {
			// 流程启动人默认是当前登陆人
			starterId = MFormContext.getUser().getUserId();
		}

		// The Include/Uninclude tokens are turned into true or false before the plain
		// {dep/{role/{user tokens are replaced with quoted ids.
		condition = containFlag(condition, "{roleInclude", user, starterId, fromUserId);
		condition = notContainFlag(condition, "{roleUninclude", user,
				starterId, fromUserId);

		condition = containFlag(condition, "{currentdepInclude", user, starterId, fromUserId);
		condition = notContainFlag(condition, "{currentdepUninclude", user,
				starterId, fromUserId);

		condition = containFlag(condition, "{depInclude", user, starterId, fromUserId);
		condition = notContainFlag(condition, "{depUninclude", user, starterId, fromUserId);

		condition = getDepId(condition, "{currentDep");

		condition = getDepId(condition, "{dep");

		// Runs after getDepId, so an argument that getDepId has already quoted, such as
		// {totalDep({dep(X)})}, arrives as 'X'.
		condition = getTotalDepId(condition);
		condition = getId(condition, "{role");
		condition = getUserId(condition, "{user");
		return condition;
	}

	// 获取角色ID
	private String getId(String text, String methodName) {
		int beginIndex = text.indexOf(methodName + "(");

		String value = null;
		while (beginIndex >= 0) {
			int endIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(")");

			String param = text.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + endIndex + 1);
			param = param.trim();

			value = param;
			// Ids come out single-quoted, so "{role(R1)}" becomes "'R1'".
			value = "'" + value + "'";

			text = text.substring(0, beginIndex) + value + text.substring(beginIndex + methodName.length() + 1 + endIndex + 2);
			beginIndex = text.indexOf(methodName + "(");
		}
		return text;
	}

	// 获取当前用户ID
	private String getUserId(String text, String methodName) {
		int beginIndex = text.indexOf(methodName + "(");

		String value = null;
		while (beginIndex >= 0) {
			int endIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(")");

			String param = text.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + endIndex + 1);
			param = param.trim();

			// The argument is ignored; the current user's id is always used.
			value = MFormContext.getUser().getUserId();
			value = "'" + value + "'";

			text = text.substring(0, beginIndex) + value + text.substring(beginIndex + methodName.length() + 1 + endIndex + 2);
			beginIndex = text.indexOf(methodName + "(");
		}
		return text;
	}

	// 获取部门ID
	private String getDepId(String text, String methodName) {
		int beginIndex = text.indexOf(methodName + "(");

		String value = null;
		while (beginIndex >= 0) {
			int endIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(")");

			String param = text.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + endIndex + 1);
			param = param.trim();

			value = param;
			value = "'" + value + "'";

			text = text.substring(0, beginIndex) + value + text.substring(beginIndex + methodName.length() + 1 + endIndex + 2);
			beginIndex = text.indexOf(methodName + "(");
		}
		return text;
	}

	// 把{totalDep(部门ID)替换为getTotalDepIds返回的部门ID列表
	private String getTotalDepId(String text) {

		Connection conn = null;

		String methodName = "{totalDep";
		int beginIndex = text.indexOf(methodName + "(");

		String value = null;
		while (beginIndex >= 0) {

			// A connection is only taken when at least one {totalDep( token is present.
			if (conn == null) {
				conn = DBHelper.getConnection();
			}

			int endIndex = text.substring(beginIndex + methodName.length() + 1)
					.indexOf(")");

			String param = text.substring(
					beginIndex + methodName.length() + 1, beginIndex
							+ methodName.length() + endIndex + 1);
			param = param.trim();

			String depId = null;
			// Surrounding single quotes are stripped so that the id passed to the lookup is bare.
			if (param.startsWith("'")) {
				param = param.substring(1);
			}
			if (param.endsWith("'")) {
				param = param.substring(0, param.length() - 1);
			}
			depId = param;

			List<String> depIds = new ArrayList<>();
			depIds.add(depId);
			IdentityStore store = OrganizationDAO.getOrganizationStore();
			List<String> totalDepIds = store.getTotalDepIds(depIds,
					MFormContext.getUser().getOrgId(), conn);
			// Builds a quoted, comma-separated list, for example 'D1','D2'. An empty result puts
			// an empty string in place of the token.
			StringBuffer depIdsStr = new StringBuffer();
			boolean isFirst = true;
			for (Iterator iter = totalDepIds.iterator(); iter.hasNext();) {
				if (!isFirst) {
					depIdsStr.append(",");
				}

				String id = (String) iter.next();
				depIdsStr.append("'");
				depIdsStr.append(id);
				depIdsStr.append("'");

				isFirst = false;
			}

			text = text.substring(0, beginIndex) + depIdsStr.toString()
					+ text.substring(beginIndex + methodName.length() + 1
							+ endIndex + 2);
			beginIndex = text.indexOf(methodName + "(");
		}
		return text;
	}

	// 判断convertId得到的ID是否在给定的ID列表中，替换为 true 或 false
	private String containFlag(String condition, String methodName, MFUser user, String starterId, String fromUserId) {
		int beginIndex = condition.indexOf(methodName + "(");
		if (beginIndex < 0) {
			return condition;
		}

		// The spaces around true/false keep the value from running into the neighbouring text.
		String value = " true ";
		while (beginIndex >= 0) {

			int endIndex = condition.substring(beginIndex + methodName.length() + 1).indexOf(")");

			if (endIndex >= 0) {
				String param = condition.substring(
						beginIndex + methodName.length() + 1, beginIndex
								+ methodName.length() + 1 + endIndex);

				// The argument has the form constant,id1,id2,... and must contain a comma. The
				// part before it is resolved to ids by convertId and the rest is the list to match
				// against.
				int index = param.indexOf(",");
				String constantValue = param.substring(0, index);
				String idsStr = param.substring(index + 1);

				String[] strs = idsStr.split(",");
				List<String> ids = convertId(constantValue, methodName, user,starterId, fromUserId);

				if (strs != null && strs.length > 0) {
					boolean flag = false;
					for (String string : ids) {
						String idStr = "'" + string + "'";
						for (int i = 0; i < strs.length; i++) {
							String id = strs[i];
							id = id.trim();
							// List ids are quoted before comparison so that quoted and unquoted
							// entries match alike.
							if (!id.startsWith("'")) {
								id = "'" + id + "'";
							}
							if (id.equals(idStr)) {
								flag = true;
								flag = true;
								break;
							}
						}
						if (flag) {
							break;
						}
					}
					if (flag) {
						value = " true ";
					} else {
						value = " false ";
					}
				}
			}
			condition = condition.substring(0, beginIndex) + value
					+ condition.substring(beginIndex + methodName.length() + 1
							+ endIndex + 2);
			beginIndex = condition.indexOf(methodName + "(");
		}
		return condition;
	}

	// 条件表达式只做运算和比较，不允许访问任何类、属性或方法
	private static JexlEngine createJexlEngine() {
		// The false flag makes the sandbox a whitelist with nothing allowed, so any class,
		// property or method access in a condition fails instead of running.
		return new JexlBuilder().sandbox(new JexlSandbox(false)).create();
	}

}
