package com.gallarel.form.admin.custom.helper;
import com.gallarel.api.identity.MFUser;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import java.util.List;

/**
 * Each method rewrites every call of one formula function into a literal, leftmost call first, and
 * returns the rewritten formula. An argument list ends at the first ")" after the opening one, so
 * arguments cannot contain ")" or nested calls.
 */
public class ExpressionHelper {
	
	// **************公式支持方法**************
	// 包含指定角色方法
	// containRole('[child.roleId]')
	private String containRole(String formula, String keyName, DataObject subFormObj)
			throws FormulaConvertException {
		String methodName = "containRole";
		int beginIndex = formula.indexOf(methodName + "(");
		String value = null;
		int count = 0;
		// At most 15 calls are rewritten per invocation; any further calls of the same function
		// stay in the returned formula.
		while (beginIndex >= 0 && count < 15) {
			count++;
			// endIndex is counted from just after "containRole(", so the closing parenthesis sits
			// at beginIndex + 12 + endIndex. For "x containRole('a')", beginIndex is 2, endIndex
			// is 3 and the ")" is at 17.
			int endIndex = formula.substring(beginIndex + methodName.length() + 1).indexOf(")");
			if (endIndex >= 0) {
				String param = formula.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + endIndex);
				param = param.trim();
				if (param.startsWith("'") && param.endsWith("'")) {
					param = param.substring(1, param.length() - 1);
				}
				String roleId = null;
				// Only a reference whose prefix equals keyName is read from subFormObj; any other
				// reference leaves roleId null and fails below. A plain argument is used as the
				// role id itself.
				if (keyName != null && subFormObj != null && param.indexOf("[") == 0 && param.endsWith("]") && param.contains(".")) {
					String[] parts = param.split("\\.");
					if(parts.length==2 && keyName.equals(parts[0])){
						Property pro = subFormObj.getType().getProperty(parts[1]);
						if(pro == null){
							throw new FormulaConvertException();
						}
						roleId = subFormObj.getString(parts[1]);
					}
				}else{
					roleId = param;
				}
				if (roleId == null) {
					throw new FormulaConvertException();
				}
				// 判断是否包含指定的角色
				boolean flag = false;
				MFUser user = MFormContext.getUser();
				List<String> roleIds = user.getTotalRoleIds();
				// Role ids match only by exact, case-sensitive equality.
				for (String role : roleIds) {
					if (roleId.equals(role)) {
						flag = true;
						break;
					}
				}
				if (flag) {
					value = "true";
				} else {
					value = "false";
				}
			}
			ValueValidator.validateValue(value);
			// Cuts out the whole call, from the function name through its ")", and puts the
			// literal in its place.
			formula = formula.substring(0, beginIndex) + value + formula.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			beginIndex = formula.indexOf(methodName + "(");
		}
		return formula;
	}

	// 判断包含字符串方法
	// containStr([child.name] , '中国')
	// containStr([child.name] , '')
	// containStr('北京' , '中国')
	// containStr('北京','')
	public String containStr(String formula, DataObject subFormObj)
			throws FormulaConvertException {
		String methodName = "containStr";
		int beginIndex = formula.indexOf(methodName + "(");
		String value = null;
		int count = 0;
		while (beginIndex >= 0 && count < 15) {
			count++;
			int endIndex = formula.substring(beginIndex + methodName.length() + 1).indexOf(")");
			if (endIndex >= 0) {
				String param = formula.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + endIndex);
				param = param.trim();
				String[] params = param.split(",");
				String variable = "";
				String subStr = "";
				if (params.length == 2) {
					variable = params[0].trim();
					subStr = params[1].trim();
				} else if (params.length > 2) {
					// A comma inside an argument gives more than two pieces, and splitting on the
					// quote then needs both arguments quoted. For "'a,b' , 'c'" the pieces are "",
					// "a,b", " , " and "c", so indexes 1 and 3 hold the two arguments.
					params = param.split("'");
					variable = params[1].trim();
					subStr = params[3].trim();
				} else {
					throw new FormulaConvertException();
				}

				if (variable.startsWith("'") && variable.endsWith("'")) {
					variable = variable.substring(1, variable.length() - 1);
				}
				if (subStr.startsWith("'") && subStr.endsWith("'")) {
					subStr = subStr.substring(1, subStr.length() - 1);
				}
				String variableValue = null;
				if (subFormObj != null && variable.indexOf("[") == 0 && variable.endsWith("]") && variable.contains(".")) {
					String[] parts = variable.split("\\.");
					if(parts.length==2){
						// If the reference does not split into exactly two parts, variableValue
						// stays null and the result is false.
						Property pro = subFormObj.getType().getProperty(parts[1]);
						if (pro == null) {
							throw new FormulaConvertException();
						}
						variableValue = subFormObj.getString(parts[1]);
					}
				} else {
					variableValue = variable;
				}
				// An empty search string matches every non-null value, so containStr([child.name],
				// '') is true unless the field is null.
				if (variableValue != null && variableValue.indexOf(subStr) >= 0) {
					value = "true";
				} else {
					value = "false";
				}
			}
			ValueValidator.validateValue(value);
			formula = formula.substring(0, beginIndex) + value + formula.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			beginIndex = formula.indexOf(methodName + "(");
		}
		return formula;
	}

	// 获取逗号个数+1的值
	// selectCount('a,b,c')
	public String getSelectCount(String formula, DataObject subFormObj) {
		String methodName = "selectCount";
		int beginIndex = formula.indexOf(methodName + "(");
		String value = null;
		int count = 0;
		while (beginIndex >= 0 && count < 15) {
			count++;
			int endIndex = formula.substring(beginIndex + methodName.length() + 1).indexOf(")");
			if (endIndex >= 0) {
				String param = formula.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + endIndex);
				param = param.trim();
				if (param.startsWith("'") && param.endsWith("'")) {
					param = param.substring(1, param.length() - 1);
				}
				if (param.length() == 0) {
					value = "0";
				} else {
					// String.split drops trailing empty items, so 'a,b,c' gives 3 and 'a,b,' gives
					// 2. An empty argument or '' gives 0.
					value = param.split(",").length + "";
				}
			}
			formula = formula.substring(0, beginIndex) + value + formula.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			beginIndex = formula.indexOf(methodName + "(");
		}

		return formula;
	}

	// 获取字符串长度
	// strLength([child.name])
	// strLength('中国')
	// strLength('')
	public String strLength(String formula, DataObject subFormObj)
			throws FormulaConvertException {
		String methodName = "strLength";
		int beginIndex = formula.indexOf(methodName + "(");
		int value = 0;
		int count = 0;
		while (beginIndex >= 0 && count < 15) {
			count++;
			int endIndex = formula.substring(beginIndex + methodName.length() + 1).indexOf(")");
			if (endIndex >= 0) {
				String param = formula.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + endIndex);
				param = param.trim();
				String[] params = param.split(",");
				String variable = "";
				// Exactly one argument is allowed; any comma, even inside quotes, raises
				// FormulaConvertException.
				if(params.length!=1){
					throw new FormulaConvertException();
				}else{
					variable = params[0].trim();
				}
				
				if (variable.startsWith("'") && variable.endsWith("'")) {
					variable = variable.substring(1, variable.length() - 1);
				}
				String variableValue = null;
				if (subFormObj != null && variable.indexOf("[") == 0 && variable.endsWith("]") && variable.contains(".")) {
					String[] parts = variable.split("\\.");
					if(parts.length==2){
						Property pro = subFormObj.getType().getProperty(parts[1]);
						if (pro == null) {
							throw new FormulaConvertException();
						}
						variableValue = subFormObj.getString(parts[1]);
					}
				} else {
					variableValue = variable;
				}
				if (variableValue != null) {
					// Length counts UTF-16 chars, so '中国' gives 2.
					value = variableValue.length();
				}
			}
			ValueValidator.validateValue(value);
			formula = formula.substring(0, beginIndex) + value + formula.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			beginIndex = formula.indexOf(methodName + "(");
		}
		return formula;
	}

	// 转为大写
	// toUpperCase([child.name])
	public String toUpperCase(String formula, DataObject subFormObj)
			throws FormulaConvertException {
		String methodName = "toUpperCase";
		int beginIndex = formula.indexOf(methodName + "(");
		String value = "";
		int count = 0;
		while (beginIndex >= 0 && count < 15) {
			count++;
			int endIndex = formula.substring(beginIndex + methodName.length() + 1).indexOf(")");
			if (endIndex >= 0) {
				String param = formula.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + endIndex);
				param = param.trim();
				String[] params = param.split(",");
				String variable = "";
				if(params.length!=1){
					throw new FormulaConvertException();
				}else{
					variable = params[0].trim();
				}
				
				if (variable.startsWith("'") && variable.endsWith("'")) {
					variable = variable.substring(1, variable.length() - 1);
				}
				String variableValue = null;
				if (subFormObj != null && variable.indexOf("[") == 0 && variable.endsWith("]") && variable.contains(".")) {
					String[] parts = variable.split("\\.");
					if(parts.length==2){
						Property pro = subFormObj.getType().getProperty(parts[1]);
						if (pro == null) {
							throw new FormulaConvertException();
						}
						variableValue = subFormObj.getString(parts[1]);
					}
				} else {
					variableValue = variable;
				}
				if (variableValue != null) {
					// Case mapping uses the JVM default locale.
					value = variableValue.toUpperCase();
				}
			}
			ValueValidator.validateValue(value);
			formula = formula.substring(0, beginIndex) + value + formula.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			beginIndex = formula.indexOf(methodName + "(");
		}
		return formula;
	}

	// 转为小写方法
	// toLowerCase([child.name])
	public String toLowerCase(String formula, DataObject subFormObj)
			throws FormulaConvertException {
		String methodName = "toLowerCase";
		int beginIndex = formula.indexOf(methodName + "(");
		String value = "";
		int count = 0;
		while (beginIndex >= 0 && count < 15) {
			count++;
			int endIndex = formula.substring(beginIndex + methodName.length() + 1).indexOf(")");
			if (endIndex >= 0) {
				String param = formula.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + endIndex);
				param = param.trim();
				String[] params = param.split(",");
				String variable = "";
				if(params.length!=1){
					throw new FormulaConvertException();
				}else{
					variable = params[0].trim();
				}
				
				if (variable.startsWith("'") && variable.endsWith("'")) {
					variable = variable.substring(1, variable.length() - 1);
				}
				String variableValue = null;
				if (subFormObj != null && variable.indexOf("[") == 0 && variable.endsWith("]") && variable.contains(".")) {
					String[] parts = variable.split("\\.");
					if(parts.length==2){
						Property pro = subFormObj.getType().getProperty(parts[1]);
						if (pro == null) {
							throw new FormulaConvertException();
						}
						variableValue = subFormObj.getString(parts[1]);
					}
				} else {
					variableValue = variable;
				}
				if (variableValue != null) {
					// Case mapping uses the JVM default locale.
					value = variableValue.toLowerCase();
				}
			}
			ValueValidator.validateValue(value);
			formula = formula.substring(0, beginIndex) + value + formula.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			beginIndex = formula.indexOf(methodName + "(");
		}
		return formula;
	}

	// 截取字符串方法
	// subStrStart('abcdefg', 3);
	public String subStrStart(String formula, DataObject subFormObj)
			throws FormulaConvertException {
		String methodName = "subStrStart";
		int beginIndex = formula.indexOf(methodName + "(");
		String value = "";
		int count = 0;
		while (beginIndex >= 0 && count < 15) {
			count++;
			int endIndex = formula.substring(beginIndex + methodName.length() + 1).indexOf(")");
			if (endIndex >= 0) {
				String param = formula.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + endIndex);
				param = param.trim();
				String[] params = param.split(",");
				String variable = "";
				String lengthStr = "";
				if(params.length!=2){
					throw new FormulaConvertException();
				}else{
					variable = params[0].trim();
					lengthStr = params[1].trim();
				}
				
				if (variable.startsWith("'") && variable.endsWith("'")) {
					variable = variable.substring(1, variable.length() - 1);
				}
				int length = 0;
				try{
					// lengthStr must be a plain decimal integer; "3.0" or an empty string raises
					// FormulaConvertException.
					length = Integer.valueOf(lengthStr);
				}catch(Exception e){
					throw new FormulaConvertException();
				}
				String variableValue = null;
				if (subFormObj != null && variable.indexOf("[") == 0 && variable.endsWith("]") && variable.contains(".")) {
					String[] parts = variable.split("\\.");
					if(parts.length==2){
						Property pro = subFormObj.getType().getProperty(parts[1]);
						if (pro == null) {
							throw new FormulaConvertException();
						}
						variableValue = subFormObj.getString(parts[1]);
					}
				} else {
					variableValue = variable;
				}
				if (variableValue != null) {
					// Takes the first length characters: 'abcdefg', 3 gives abc. length must lie
					// between 0 and the value's length, or substring throws
					// StringIndexOutOfBoundsException.
					value = variableValue.substring(0, length);
				}
			}
			ValueValidator.validateValue(value);
			formula = formula.substring(0, beginIndex) + value
					+ formula.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			beginIndex = formula.indexOf(methodName + "(");
		}
		return formula;
	}

	// 截取字符串后面内容方法
	// subStrEnd('abcdefg', 3);
	public String subStrEnd(String formula, DataObject subFormObj)
			throws FormulaConvertException {
		String methodName = "subStrEnd";
		int beginIndex = formula.indexOf(methodName + "(");
		String value = "";
		int count = 0;
		while (beginIndex >= 0 && count < 15) {
			count++;
			int endIndex = formula.substring(beginIndex + methodName.length() + 1).indexOf(")");
			if (endIndex >= 0) {
				String param = formula.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + endIndex);
				param = param.trim();
				String[] params = param.split(",");
				String variable = "";
				String lengthStr = "";
				if(params.length!=2){
					throw new FormulaConvertException();
				}else{
					variable = params[0].trim();
					lengthStr = params[1].trim();
				}
				if (variable != null) {
					variable = variable.trim();
					if (variable.startsWith("'") && variable.endsWith("'")) {
						variable = variable.substring(1, variable.length() - 1);
					}
				}
				int length = 0;
				try{
					length = Integer.valueOf(lengthStr);
				}catch(Exception e){
					throw new FormulaConvertException();
				}
				String variableValue = null;
				if (subFormObj != null && variable.indexOf("[") == 0 && variable.endsWith("]") && variable.contains(".")) {
					String[] parts = variable.split("\\.");
					if(parts.length==2){
						Property pro = subFormObj.getType().getProperty(parts[1]);
						if (pro == null) {
							throw new FormulaConvertException();
						}
						variableValue = subFormObj.getString(parts[1]);
					}
				} else {
					variableValue = variable;
				}
				
				// Takes the last length characters only when the value is strictly longer than
				// length: 'abcdefg', 3 starts at 7 - 3 = 4 and gives efg.
				if (variableValue != null && variableValue.length() > length) {
					value = variableValue.substring(variableValue.length() - length);
				}
			}
			ValueValidator.validateValue(value);
			formula = formula.substring(0, beginIndex) + value
					+ formula.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			beginIndex = formula.indexOf(methodName + "(");
		}
		return formula;
	}

	// 判断是否为空
	// isNull([child.title])
	private String isNull(String formula, String keyName, DataObject subFormObj)
			throws FormulaConvertException {
		String methodName = "isNull";
		int beginIndex = formula.indexOf(methodName + "(");
		String value = null;
		int count = 0;
		while (beginIndex >= 0 && count < 15) {
			count++;
			int endIndex = formula.substring(beginIndex + methodName.length() + 1).indexOf(")");
			if (endIndex >= 0) {
				String param = formula.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + endIndex);
				param = param.trim();
				// Only a reference whose prefix equals keyName is read, and the raw stored object
				// is tested rather than its string form.
				if (keyName != null && subFormObj != null && param.indexOf("[") == 0 && param.endsWith("]") && param.contains(".")) {
					String[] parts = param.split("\\.");
					if(parts.length==2 && keyName.equals(parts[0])){
						Property pro = subFormObj.getType().getProperty(parts[1]);
						if (pro == null) {
							throw new FormulaConvertException();
						}
						Object obj = subFormObj.get(parts[1]);
						// Only null or the two-character text '' count as empty; a blank string
						// such as " " gives false.
						if(obj == null || "''".equals(obj)){
							value = "true";
						}else{
							value = "false";
						}
					}
				} else {
					// A literal argument counts as empty when it is the word null, '' or nothing
					// at all; any other text gives false.
					if(param == null || "null".equals(param) || "''".equals(param)){
						value = "true";
					}else if(param!=null && param.length()>0){
						value = "false";
					}else{
						value = "true";
					}
					
				}
			}
			ValueValidator.validateValue(value);
			formula = formula.substring(0, beginIndex) + value
					+ formula.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			beginIndex = formula.indexOf(methodName + "(");
		}
		return formula;

	}

	// 判断是否不为空
	// isNotNull([child.title])
	private String isNotNull(String formula, String keyName, DataObject subFormObj)
			throws FormulaConvertException {
		String methodName = "isNotNull";
		int beginIndex = formula.indexOf(methodName + "(");
		String value = null;
		int count = 0;
		while (beginIndex >= 0 && count < 15) {
			count++;
			int endIndex = formula.substring(beginIndex + methodName.length() + 1).indexOf(")");
			if (endIndex >= 0) {
				String param = formula.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + endIndex);
				param = param.trim();
				if (keyName != null && subFormObj != null && param.indexOf("[") == 0 && param.endsWith("]") && param.contains(".")) {
					String[] parts = param.split("\\.");
					if(parts.length==2 && keyName.equals(parts[0])){
						Property pro = subFormObj.getType().getProperty(parts[1]);
						if (pro == null) {
							throw new FormulaConvertException();
						}
						Object obj = subFormObj.get(parts[1]);
						// Here null, blank text or '' all count as empty and give false.
						if(obj == null || obj.toString().trim().length()<=0 || "''".equals(obj)){
							value = "false";
						}else{
							value = "true";
						}
					}
				} else {
					// A literal argument gives false when it is the word null, '' or nothing at
					// all; any other text gives true.
					if(param == null || "null".equals(param) || "''".equals(param)){
						value = "false";
					}else if(param!=null && param.length()>0){
						value = "true";
					}else{
						value = "false";
					}
					
					
				}
			}
			ValueValidator.validateValue(value);
			formula = formula.substring(0, beginIndex) + value
					+ formula.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			beginIndex = formula.indexOf(methodName + "(");
		}
		return formula;

	}

	// 判断是包含字符串的值
	// include([child.title],'大')
	private String include(String formula, DataObject obj) throws FormulaConvertException {
		String methodName = "include";
		int beginIndex = formula.indexOf(methodName + "(");
		int count = 0;
		// The count cap also ends this loop when a call has no ")", since the formula is then left
		// unchanged.
		while (beginIndex >= 0 && count < 15) {
			count++;
			// Unlike the other methods, endIndex here is counted from beginIndex itself, so the
			// ")" sits at beginIndex + endIndex.
			int endIndex = formula.substring(beginIndex).indexOf(")");
			boolean result = false;
			if (endIndex >= 0) {
				String param = formula.substring(beginIndex + methodName.length() + 1, beginIndex + endIndex);
				param = param.trim();

				String[] params = param.split("\\,");
				// A wrong argument count yields false instead of an exception.
				if (params.length != 2) {
					result = false;
				} else {
					param = params[0];
					String strValue = params[1];

					// Default value is the first argument without its first and last character, so
					// '北京' becomes 北京 and an unresolved [child.title] becomes child.title.
					String paramValue = param.substring(1, param.length() - 1);
					if (param.indexOf("[") == 0 && param.endsWith("]") && param.contains(".")) {
						param = param.substring(1, param.length() - 1);
						String[] parts = param.split("\\.");
						if(parts.length==2){
							Property pro = obj.getType().getProperty(parts[1]);
							// Only String-typed properties are read; any other type keeps the
							// default above. obj must be non-null when the first argument is a
							// field reference.
							if (pro != null && "String".equals(pro.getType().getName())) {
								paramValue = obj.getString(parts[1]);
							}
						}
					}

					if (paramValue != null && paramValue.indexOf(strValue) >= 0) {
						result = true;
					}

				}

				// The result is padded with spaces so it stays a separate token from the text
				// around it.
				formula = formula.substring(0, beginIndex) + " " + result + " " + formula.substring(beginIndex + endIndex + 1);
			}

			beginIndex = formula.indexOf(methodName + "(");
		}
		return formula;
	}


	
}
