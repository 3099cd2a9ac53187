/*
 * Reads and writes bean properties by reflection. A dotted path is followed one getter at a time,
 * with getX tried first and then isX. The last segment is set through a String setter, and a
 * separate method sets a single boolean property. Lookup failures are thrown as RuntimeException
 * without the cause.
 */
package com.gallarel.form.core.util;

import java.lang.reflect.Method;

/**
 * 反射帮助工具类
 * 
 * 
 * 
 */
public class PluginReflectUtils {

	/**
	 * 获取指定对象obj中的属性propertyName的属性值
	 * 
	 * <p>
	 * user.firString<br>
	 * 指关联对象user中名字为firString的属性，所代表的值。<br>
	 * <p>
	 * foo.user.fistString<br>
	 * 指关联对象foo中名字为user的属性，user这个对象在经过对象转换成object进行传递时，再从字符串中获取属性firString的值。<br>
	 * 
	 * @param obj
	 * @param propertyName
	 * @return
	 */
	public static Object getPropertyValue(Object obj, String propertyName) {
		Object o = obj;
		// "foo.user.name" calls getFoo(), then getUser() and then getName() in turn. A null part
		// in the middle causes a NullPointerException on the next step.
		for (String name : propertyName.split("\\.")) {
			o = getSimplePropertyValue(o, name);
		}
		return o;
	}

	/**
	 * 
	 * 在指定对象obj上设置名为propertyName的属性值
	 * 
	 * <p>
	 * user.firString<br>
	 * 表示从对象user的firString属性；<br>
	 * <p>
	 * foo.user.fistString<br>
	 * 指关联对象foo中名字为user的属性，user这个对象在经过对象转换成object进行传递时，再从字符串中获取属性firString。<br>
	 * 
	 * @param obj
	 * @param propertyName
	 * @param value
	 */
	public static void setStringPropertyValue(Object obj, String propertyName,
			Object value) {
		Object o = obj;
		String[] propertyNames = propertyName.split("\\.");
		int length = propertyNames.length;
		// Every segment except the last is read as a getter, and the final object gets the String
		// setter.
		if (length > 1) {
			for (int i = 0; i < length - 1; i++) {
				o = getPropertyValue(o, propertyNames[i]);
			}
			setStringSimplePropertyValue(o, propertyNames[length - 1], value);
		} else {
			setStringSimplePropertyValue(o, propertyNames[0], value);
		}
	}

	/**
	 * @param obj
	 * @param propertyName
	 * @param value
	 */
	public static void setBooleanPropertyValue(Object obj, String propertyName,
			Object value) {
		Object o = obj;
		// The name is not split on dots, so only a property directly on obj can be set.
		setBooleanSimplePropertyValue(o, propertyName, value);
	}

	private static void setBooleanSimplePropertyValue(Object obj,
			String propertyName, Object value) {
		Method method = null;

		String methodName = "set" +
				org.apache.commons.lang.StringUtils.capitalize(propertyName);
		Class clazz = obj.getClass();

		try {
			// getDeclaredMethod finds only setters declared on the object's own class, not
			// inherited ones, and they must take a primitive boolean. invoke unboxes a Boolean
			// value, and any other type fails. setAccessible lets private setters be called.
			method = clazz.getDeclaredMethod(methodName, boolean.class);
			method.setAccessible(true);
			method.invoke(obj, value);
			method.setAccessible(false);
		} catch (Exception e) {
			throw new RuntimeException("\ufffd\ufffd\ufffd\ufffd\ufffd\u07b8\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0521\ufffd");
		}
	}

	// 设置String类型的值
	private static void setStringSimplePropertyValue(Object obj,
			String propertyName, Object value) {
		Method method = null;

		String methodName = "set" +
				org.apache.commons.lang.StringUtils.capitalize(propertyName);
		Class clazz = obj.getClass();

		try {
			// getMethod finds only public setters, inherited ones included, that take a String. A
			// null value is passed as "" and anything else as its toString(), and the
			// accessibility flag is restored afterwards.
			method = clazz.getMethod(methodName, String.class);
			boolean flag = method.isAccessible();
			method.setAccessible(true);
			if (value == null) {
				method.invoke(obj, new Object[] { "" });
			} else {
				method.invoke(obj, new Object[] { value.toString() });
			}
			method.setAccessible(flag);
		} catch (Exception e) {
			throw new RuntimeException("\ufffd\ufffd\ufffd\ufffd\ufffd\u07b8\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0521\ufffd");
		}
	}

	/**
	 * 在对象obj上获取名为propertyName的属性对应的值
	 * 
	 * @param obj
	 * @param propertyName
	 * @return
	 */
	private static Object getSimplePropertyValue(Object obj, String propertyName) {
		Object result = null;
		Method method = null;

		String methodName = "get" +
				org.apache.commons.lang.StringUtils.capitalize(propertyName);
		Class clazz = obj.getClass();

		try {
			// Any failure here, including an exception thrown by the getter itself, falls through
			// to the is-prefixed method. For example, "active" tries getActive() and then
			// isActive().
			method = clazz.getMethod(methodName);
			result = method.invoke(obj);
		} catch (Exception e) {
			try {
				methodName = "is" +
						org.apache.commons.lang.StringUtils.capitalize(propertyName);
				method = clazz.getMethod(methodName);
				result = method.invoke(obj);
			} catch (Exception ex) {
				throw new RuntimeException("\u00fb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0521\ufffd");
			}
		}
		return result;
	}

}
