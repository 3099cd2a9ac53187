/*
 * Parses a call expression of the form name(arg, ...) once, when the object is built, into a
 * method name and an array of argument values; each argument is evaluated through an
 * ExpressionConverter. invoke then looks up a matching method on the target object through
 * ReflectUtils.findLikeMethod. It converts String arguments to the numeric or boolean type that
 * each parameter declares and calls the method reflectively. Arguments are not evaluated again
 * between calls, so repeated invoke calls reuse the same values.
 */
package com.gallarel.form.core.el;

import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.util.LogUtils;
import com.gallarel.form.core.util.ReflectUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 通过解析el表达式调用相应的java方法
 * 
 * 
 * 
 */
public class ElMethodInvoker {
	private Log logger = LogFactory.getLog("MatrixWeb");

	
	private ExpressionConverter expressionConverter;
	private Object object;
	
	private String methodName;
	private Object[] params;

	/**
	 * Name and arguments are computed here, so a malformed expression fails when the object is
	 * built rather than at invoke.
	 */
	protected ElMethodInvoker(Object object, String expression,
			ExpressionConverter expressionConverter) {
		this.expressionConverter = expressionConverter;

		this.object = object;

		this.methodName = this.getMethodName(expression);
		this.params = this.getMethodParams(expression);
	}

	public ElMethodInvoker(Object object, String expression) {
		this(object, expression, HelperBeansRegistry.getExpressionConverter());
	}

	/**
	 * The text between the first "(" and the last ")" is split on commas outside quoted
	 * literals and nested parentheses. With no "(" or ")" in the expression,
	 * substring throws StringIndexOutOfBoundsException from the constructor.
	 */
	private Object[] getMethodParams(String expression) {
		String paramsStr = expression.substring(expression.indexOf("(") + 1,
				expression.lastIndexOf(")")).trim();
		if (paramsStr.length() == 0) {
			return new Object[0];
		}

		String[] paramExpressions = splitParams(paramsStr);
		Object[] params = new Object[paramExpressions.length];
		for (int i = 0; i < paramExpressions.length; i++) {
			params[i] = this.toObject(paramExpressions[i].trim());
		}

		return params;
	}

	private Object toObject(String expression) {
        return this.expressionConverter.getValue(expression);
	}

	/**
	 * Walks the text once, tracking the open quote character and the parenthesis depth. A comma
	 * splits only outside quotes and at depth 0, and a backslash inside quotes skips the next
	 * character. For 'a,b', f(1,2), 3 this yields three parts. A trailing comma leaves a final
	 * empty part, because the text after the last comma is always added.
	 */
	private static String[] splitParams(String paramsStr) {
		List<String> parts = new ArrayList<String>();
		int depth = 0;
		char quote = 0;
		int start = 0;
		for (int i = 0; i < paramsStr.length(); i++) {
			char ch = paramsStr.charAt(i);
			if (quote != 0) {
				if (ch == '\\') {
					i++;
				} else if (ch == quote) {
					quote = 0;
				}
			} else if (ch == '\'' || ch == '"') {
				quote = ch;
			} else if (ch == '(') {
				depth++;
			} else if (ch == ')') {
				depth--;
			} else if (ch == ',' && depth == 0) {
				parts.add(paramsStr.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(paramsStr.substring(start));
		return parts.toArray(new String[0]);
	}

	/**
	 * Takes everything before the first parenthesis, untrimmed, so for save(x) the name is save.
	 */
	private String getMethodName(String expression) {
		return expression.substring(0, expression.indexOf("("));
	}

	/**
	 * RuntimeExceptions are logged and rethrown unchanged; this includes a NumberFormatException
	 * from argument conversion. At debug level the log carries the stack trace, at error level it
	 * does not. Checked exceptions from reflection are wrapped in ElMethodInvokeException.
	 */
	public Object invoke() {
		Object result = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("begin invoke " + this.object
						+ "  method\ufffd\ufffd" + this.methodName
						+ paramsString(this.params));
			}

			Method method = ReflectUtils.findLikeMethod(this.object,
					this.methodName, this.params);

			Object[] safeParams = new Object[this.params.length]; 
			// Each declared parameter type is paired with the argument at the same index, so a
			// String "42" bound to an int parameter arrives as Integer 42.
			for (int i = 0; i < method.getParameterTypes().length; i++) {
				Class<?> c = method.getParameterTypes()[i];
				 Object obj=convertStringToPrimitiveType(this.params[i], c);
				 safeParams[i]=obj;
			}
			
			result = method.invoke(this.object, safeParams);

			if (logger.isDebugEnabled()) {
				logger.debug(this.object + "#" + this.methodName
						+ "invoke end,result is\ufffd\ufffd" + LogUtils.getStringOfDO(result));
			}
		} catch (RuntimeException e) {
			if (logger.isDebugEnabled()) {
				logger.debug("invoke" + this.object + " method\ufffd\ufffd" + this.methodName
						+ paramsString(this.params) + "occur error.", e);
			} else if (logger.isErrorEnabled()) {
				logger.error("invoke" + this.object + " method\ufffd\ufffd" + this.methodName
						+ paramsString(this.params) + "occur error.");
			}
			throw e;
		} catch (Exception e) {
			throw new ElMethodInvokeException("invoke " + this.object.getClass()
					+ " method\ufffd\ufffd" + this.methodName + " occur error.", e);
		}

		return result;
	}

	/**
	 * Puts each argument on its own line inside brackets; used only to build log text.
	 */
	private String paramsString(Object[] params) {
		String str = "[";
		for (Object obj : params) {
			str += ("\n" + LogUtils.getStringOfDO(obj));
		}
		str += ("]");

		return str;
	}
	
	/**
	 * 将值转换为目标类型
	 * @param value
	 * @param c
	 * @return
	 */
	private Object convertStringToPrimitiveType(Object value,Class<?> c){
		if (logger.isDebugEnabled()) {
			logger.debug("converter " + value + " to " + c);
		}
		
		//值不是字符串，或目标类型就是字符串时，直接返回
		if(!(value instanceof String) || c.equals(String.class)){
			return value;
		}

		//将字符串转换为对应的基本类型或包装类型
		if (c.equals(Integer.class) || c.equals(int.class)) {
			// Number text that does not parse throws NumberFormatException, which invoke logs and
			// rethrows.
			return Integer.parseInt((String) value);
		}
		if (c.equals(Double.class) || c.equals(double.class)){
			return Double.parseDouble((String) value);
		}
		if (c.equals(Float.class) || c.equals(float.class)) {
			return Float.parseFloat((String) value);
		}
		if (c.equals(Long.class) || c.equals(long.class)) {
			return Long.parseLong((String) value);
		}
		if (c.equals(Boolean.class) || c.equals(boolean.class)) {
			// Boolean.parseBoolean yields true only for true in any case; every other text becomes
			// false.
			return Boolean.parseBoolean((String) value);
		}

		// Target types not listed above, such as short or BigDecimal, receive the String
		// unchanged.
		return value;
	}

}
