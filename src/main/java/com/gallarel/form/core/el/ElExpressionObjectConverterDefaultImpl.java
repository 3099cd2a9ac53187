/*
 * Evaluates EL expressions in the current MFacesContext and writes values through them. toObject
 * first escapes method arguments with the registry's shared escaper. It then looks for a type-name
 * prefix right after "#{", strips that prefix, evaluates the rest and converts the result to the
 * named type. setValue writes through a value expression when the target is wrapped in "#{...}".
 * Otherwise it routes the value by scope prefix into one of the external context's maps, each
 * fetched through an overridable getter.
 */
package com.gallarel.form.core.el;

import com.gallarel.form.core.HelperBeansRegistry;

import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

public class ElExpressionObjectConverterDefaultImpl implements ElExpressionObjectConverter {
	
	/**
	 * Type names accepted as the first segment of an expression; getConverter matches against this
	 * list exactly, case included.
	 */
	private static List<String> converters = Arrays.asList("Integer",
			"Long", "Double", "String", "Date","Boolean","List");
	
	@Override
	public Object toObject(String expression) {
		// Escaping happens before prefix detection, so getConverter and trimConverter see the
		// parenthesised argument span already encoded, while any prefix in front of it is kept.
		String exp = HelperBeansRegistry
		.getElMethodExpressionEscaper().smartEscape(expression);
		String converter = getConverter(exp);
		if(converter != null) {
			exp = trimConverter(exp, converter);
		}
		MFacesContext context = MFacesContext.getCurrentInstance();
		// Evaluation failures are not caught here and reach the caller unchanged.
		Object result = context.getApplication().evaluateExpressionGet(context, exp,
				Object.class);
		if(converter != null) {
			result = convert(result, converter);
		}
		return result;
	}
	
	/**
	 * Builds the target value from the string form of the source, e.g. convert("2", "Integer")
	 * gives Integer 2. A null source gives null for every type except Boolean, which gives false.
	 * A converter name not handled here returns the source unchanged.
	 */
	private Object convert(Object source, String converter) {
		Object result = source;
		try {
			if ("Integer".equals(converter)) {
				if(source == null)
					return null;
				result = Integer.valueOf(source + "");
			} else if ("Long".equals(converter)) {
				if(source == null)
					return null;
				result = Long.valueOf(source + "");
			} else if ("Double".equals(converter)) {
				if(source == null)
					return null;
				result = Double.valueOf(source + "");
			} else if ("Boolean".equals(converter)) {
				if(source == null)
					return false;
				try {
					// Boolean.valueOf yields true only for "true" in any letter case, so "yes" or
					// "1" give false.
					result = Boolean.valueOf(source + "");
				} catch (Exception e) {
					return false;
				}
			} else if ("String".equals(converter)) {
				if(result == null)
					result = null;
				else
					result = source + "";
			}else if("Date".equals(converter)) {
				if(source == null)
					return null;
				// The string form must match the single pattern yyyy-MM-dd HH:mm:ss; anything else
				// raises ParseException, which the first catch below wraps with a date-specific
				// message.
				result = DateUtils.parseDate(source + "", 
						new String[]{"yyyy-MM-dd HH:mm:ss"});
			}else if("List".equals(converter)) {
				if(source == null)
					return null;
				// A source that is not a List fails the cast here, and the generic catch below
				// wraps the failure.
				result = (List<?>) source;
			} 
		} catch(ParseException e) {
			throw new RuntimeException("can't convert source:" + source + " to a date value.",e);
		} catch (Exception e) {
			// Parse failures such as Integer.valueOf("abc") land here and are rethrown as
			// RuntimeException with the original as cause.
			throw new RuntimeException("can't convert source:" + source + converter + " value." ,e);
		}
		return result;
	}

	/**
	 * Removes the first occurrence of the type name plus dot, e.g. "#{Integer.param.aaa}" with
	 * "Integer" becomes "#{param.aaa}".
	 */
	private String trimConverter(String exp,String converter) {
		return StringUtils.replaceOnce(exp, converter+".", "");
	}
	
	/**
	 * Takes the text after the first "#{" and, only when a dot follows at least one character, the
	 * part before that dot. "#{Integer.param.aaa}" gives "Integer", "#{param.aaa}" gives null
	 * because "param" is not listed, and "#{int}" gives null because it has no dot.
	 */
	private String getConverter(String exp){
		String converter = null;
		String tempStr = StringUtils.substringAfter(exp, "#{");
		if(tempStr.indexOf(".") > 0) {
			tempStr = StringUtils.substringBefore(tempStr, ".");	
			if(converters.contains(tempStr))
				converter = tempStr;
		} 
		return converter;
	}

	@Override
	public void setValue(Object value, String toExpression) {
		// A null or blank target is ignored without error.
		if(toExpression == null || toExpression.trim().length() == 0)
			return;
		if(toExpression.startsWith("#{") && toExpression.endsWith("}")) {
			MFacesContext context = MFacesContext.getCurrentInstance();
			ELContext elContext = context.getELContext();
			ValueExpression ve = context.getApplication().getExpressionFactory()
									.createValueExpression(elContext, toExpression, Object.class) ;
			// The target is assigned twice, null first and then the value, so a setter behind it
			// runs twice.
			ve.setValue(elContext, null);
			ve.setValue(elContext, value);
			return;
		} 
		
		String toExp = toExpression;
		if (toExpression.startsWith("#{") && toExpression.endsWith("}")) {
			toExp = toExpression.substring(2, toExpression.length() - 1).trim();
		}
		// The key is everything after the first dot, so a target "<scope>.a.b" stores under "a.b".
		// A target with no dot, or with an unrecognised prefix, matches no branch below and is
		// silently dropped.
		String toProperty = toExp.substring(toExp.indexOf(".") + 1);
		// The trailing dot in each comparison stops a longer first segment that merely begins with
		// a scope name from matching.
		if (toExp.startsWith(ElScope.SESSION.getBaseString() + ".")) {
			getSessionMap().put(toProperty, value);
		} else if (toExp.startsWith(ElScope.REQUEST.getBaseString() + ".")) {
			getRequestMap().put(toProperty, value);
		} else if (toExp.startsWith(ElScope.PARAM.getBaseString() + ".")) {
			// 判断参数是否为字符串，否则抛出异常
			if (value != null && !(value instanceof String)) {
				String msg = value.getClass() + "\ufffd\ufffd\ufffd\ufffd" + toExpression;
				throw new IllegalArgumentException(msg);
			}
			getRequestParameterMap().put(toProperty, (String) value);
		} else if (toExp.startsWith(ElScope.PARAM_VALUES.getBaseString() + ".")) {
			// 判断参数是否为字符串数组，否则抛出异常
			if (value != null && !(value instanceof String[])) {
				String msg = value.getClass() + "\ufffd\ufffd\ufffd\ufffd" + toExpression;
				throw new IllegalArgumentException(msg);
			}
			getRequestParameterValuesMap().put(toProperty, (String[]) value);
		} else if (toExp.startsWith(ElScope.COOKIE.getBaseString() + ".")) {
			getCookieMap().put(toProperty, value);
		} else if (toExp.startsWith(ElScope.APPLICATION.getBaseString() + ".")) {
			getApplicationMap().put(toProperty, value);
		}
	}
	
	/**
	 * These getters read the current context on every call; being protected, a subclass can supply
	 * other maps.
	 */
	protected Map<String, Object> getSessionMap(){
		return MFacesContext.getCurrentInstance().getExternalContext().getSessionMap();
	}
	
	protected Map<String, Object> getRequestMap(){
		return MFacesContext.getCurrentInstance().getExternalContext().getRequestMap();
	}
	
	protected Map<String, String> getRequestParameterMap(){
		return MFacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
	}
	
	protected Map<String, String[]> getRequestParameterValuesMap(){
		return MFacesContext.getCurrentInstance().getExternalContext().getRequestParameterValuesMap();
	}
	
	protected Map<String, Object> getCookieMap(){
		return MFacesContext.getCurrentInstance().getExternalContext().getRequestCookieMap();
	}
	
	protected Map<String, Object> getApplicationMap(){
		return MFacesContext.getCurrentInstance().getExternalContext().getApplicationMap();
	}
	
	/**
	 * Prints sample results of getConverter, trimConverter and convert to standard output.
	 */
	public static void main(String[] args) {
		ElExpressionObjectConverterDefaultImpl el = new ElExpressionObjectConverterDefaultImpl();
		System.out.println(el.getConverter("#{Integer.param.aaa}"));
		System.out.println(el.getConverter("#{param.aaa}"));
		System.out.println(el.getConverter("#{int}"));
		System.out.println(el.trimConverter("#{Integer.param.aaa}", "Integer"));
		System.out.println(el.convert("2", "Integer"));
		System.out.println(el.convert("", "Date"));
	}
}
