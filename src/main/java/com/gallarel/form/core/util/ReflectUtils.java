/*
 * Finds a public method by name from runtime argument values, and reports the Java type of a named
 * property. findMostLikeMethod returns the first public method whose parameter count matches and
 * whose every declared parameter accepts its argument's class under isCorrectClass. findLikeMethod
 * applies its own looser test and throws unless exactly one method matches. getType reads an SDO
 * DataObject's property type from its metadata; for other objects it tries a public get or is
 * accessor and then a public field. All members are static and share no state.
 */
package com.gallarel.form.core.util;

import commonj.sdo.DataObject;
import commonj.sdo.Type;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {
	
	/**
	 * 找到Object中对应的某个方法,返回第一个参数类型相符的方法
	 * @param object 目标类
	 * @param methodName 方法名
	 * @param params 方法参数
	 * @return 符合条件的方法.
	 * @throws NoSuchMethodException 如果没有找到符合条件的方法
	 */
	
	public static Method findMostLikeMethod(Object object,String methodName,Object[] params) throws NoSuchMethodException
	{
		// A null argument keeps a null entry here, and isCorrectClass lets it match any
		// non-primitive parameter.
		Class[] parameterTypes=new Class[params.length];
		for(int i=0;i<params.length;i++)
		{
			if(params[i]==null)
				parameterTypes[i]=null;
			else
			parameterTypes[i]=params[i].getClass();
		}
		Method resultMethod=null;
		boolean isFind=false;
		// getMethods lists public methods only, inherited ones included, in no fixed order, so
		// with several matching overloads the one returned depends on that order.
		for(Method mt:object.getClass().getMethods())
		{
			if(!methodName.equals(mt.getName()))
			{
				continue;
			}
			if(mt.getParameterTypes().length!=parameterTypes.length)
			{
				continue;
			}
			
			//判断类型是否相符
			isFind=true;
			for(int i=0;i<mt.getParameterTypes().length;i++)
			{
				if(!isCorrectClass(mt.getParameterTypes()[i],parameterTypes[i]))
				{
					isFind=false;
					break;
				}
			}
			if(isFind)
			{
				resultMethod=mt;
				break;
			}
			
		}
		if (resultMethod == null) {
			throw new NoSuchMethodException("\ufffd\ufffd\ufffd\ufffd" + object.getClass() + ",\ufffd\ufffd\ufffd\ufffd" + params	+ "\ufffd\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + methodName + " --\ufffd\ufffd\ufffd\ufffd\ufffd\u06a1\ufffd");
		}
		return resultMethod;
		
	}
	/**
	 * 
	 * @param declareParamType 类型中声明的参数类型
	 * @param paramType 参数类型
	 */
	protected static boolean isCorrectClass(Class<?> declareParamType,Class<?> paramType)
	{
		//如果参数是null,且声明类型是primitive类型,则说明是不对的
		if(paramType==null&&!declareParamType.isPrimitive())
		{
			// Null can be passed to any reference parameter.
			return true;
		}
		else if(paramType==null&&declareParamType.isPrimitive())
		{
			// A primitive parameter cannot take null.
			return false;
		}
		//类型相等
		if(paramType.equals(declareParamType))
		{
			return true;
		}
		//paramType是declareParamType的子类
		try
		{
			// asSubclass throws ClassCastException unless paramType is declareParamType or a
			// subtype of it; for example, ArrayList against List succeeds.
			paramType.asSubclass(declareParamType);
			
			return true;
		}
		catch(ClassCastException e)
		{
			
		}
		//只能判断以下四种,其他的是逻辑不成功的
		if((declareParamType.equals(Integer.class) ||declareParamType.equals(int.class))
				&& (paramType.equals(Integer.class) ||paramType.equals(int.class)))
			return true;
		// Argument classes come from Object values, so they are always wrappers; for example, an
		// Integer argument matches an int parameter. Only the Integer, Double, Float and Long
		// pairs are accepted, so a Short argument against a short parameter returns false.
		if((declareParamType.equals(Double.class) ||declareParamType.equals(double.class))
				&& (paramType.equals(Double.class) ||paramType.equals(double.class)))
			return true;
		if((declareParamType.equals(Float.class) ||declareParamType.equals(float.class))
				&& (paramType.equals(Float.class) ||paramType.equals(float.class)))
			return true;
		if((declareParamType.equals(Long.class) ||declareParamType.equals(long.class))
				&& (paramType.equals(Long.class) ||paramType.equals(long.class)))
			return true;
		return false;
	}
	/**
	 * 反射出某个类的方法,参数可以是父类,子类对象等
	 * 支持int,float,等类型自动判断
	 * 如果找到多个方法,反射不能判断反射哪个好，抛出异常
	 * @param object 目标对象
	 * @param methodName 方法名
	 * @param params 方法参数
	 * @return 符合条件的方法.
	 * @throws NoSuchMethodException 如果找到多个方法，或则一个都没有，抛出异常
	 */
	public static Method findLikeMethod(Object object,String methodName,Object[] params) throws NoSuchMethodException
	{
		// number counts every matching overload, because, unlike findMostLikeMethod, this scan
		// does not stop at the first match.
		Method resultMethod=null;
		//多于一个时,抛出异常
		int number=0;
		for(Method mt:object.getClass().getMethods())
		{
			if(!methodName.equals(mt.getName()))
			{
				continue;
			}
			//参数个数不相等
			if(mt.getParameterTypes().length!=params.length)
			{
				continue;
			}
			//判断类型是否相符
			boolean isMathPara=true;
			for(int i=0;i<mt.getParameterTypes().length;i++)
			{
				Object value=params[i];
				Class cls=mt.getParameterTypes()[i];
				/**
				 * 参数不是null,且(参数类继承不来自于方法类型参数,且,参数类不等于来自于方法类型)
				 */
				if(value!=null&&!cls.isAssignableFrom(value.getClass())&&!value.getClass().equals(cls))
				{
					/**
					 *  cls是原始类型时,如果value的类名以cls的名称开头(例如Integer与int),则认为匹配
					 */
					if(cls.isPrimitive())
					{
						// Class.toString() gives "class java.lang.Integer", so the text after the
						// last dot is "Integer". In lower case it starts with "int", so the
						// argument is accepted.
						String type=value.getClass().toString().substring(value.getClass().toString().lastIndexOf(".")+1);
						if(type.toLowerCase().startsWith(cls.toString().toLowerCase()))
						{
							// This moves on to the next parameter and leaves isMathPara true.
							continue;
						}
					}
					isMathPara=false;
					break;
				}
			}
			if(isMathPara)
			{
				resultMethod = mt;
				number ++ ;
			}
			
		}
		// Two matches fail even when one is more specific; for example, foo(Object) and
		// foo(String) both match a String argument.
		if (number > 1) {
			throw new NoSuchMethodException("\ufffd\ufffd\ufffd\ufffd" + object.getClass() + ",\ufffd\ufffd\ufffd\ufffd"	+ params + "\ufffd\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + methodName	+ " --\ufffd\ufffd\ufffd\ufffd\u04bb\ufffd\ufffd,\u0368\ufffd\ufffd\ufffd\u01f4\ufffd\ufffd\ufffdnull\ufffd\ufffd\ufffd\ufffd");
		}
		if (resultMethod == null) {
			throw new NoSuchMethodException("\ufffd\ufffd\ufffd\ufffd" + object.getClass() + ",\ufffd\ufffd\ufffd\ufffd" + params	+ "\ufffd\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + methodName + " --\ufffd\ufffd\ufffd\ufffd\ufffd\u06a1\ufffd");
		}
		
		return resultMethod;
	}
	
	/**
	 * 根据对象和它的属性名称,返回Class
	 * @param obj
	 * @param propertyName
	 * @throws NoSuchFieldException
	 */
	public static Class getType(Object obj,String propertyName)
			throws NoSuchFieldException {
		if(obj instanceof DataObject)
		{
			DataObject dobj = ((DataObject)obj);
			Type vType = dobj.getType();
			// Any failure here, such as an unknown property name, is rethrown as a
			// RuntimeException rather than a NoSuchFieldException.
			try
			{
				Type propertyType = vType.getProperty(propertyName).getType();
				return propertyType.getInstanceClass();
			}
			catch(Exception e)
			{
				throw new RuntimeException("no property" + propertyName + " of " + vType.getName() , e);
			}
		}
		Method m = null;
		try
		{
			// For example, "name" becomes getName(); only a public no-argument method is found.
			// Failures are swallowed so that the lookup falls through to the next form.
			m = obj.getClass().getMethod("get"
					+ org.apache.commons.lang.StringUtils.capitalize(propertyName));

		}
		catch (SecurityException e)
		{

		}
		catch (NoSuchMethodException e)
		{

		}

		if (m == null) {
			try
			{
				// The is form is tried only when no get accessor was found.
				m = obj.getClass().getMethod("is"
						+ org.apache.commons.lang.StringUtils.capitalize(propertyName));

			}
			catch (SecurityException e)
			{

			}
			catch (NoSuchMethodException e)
			{

			}
		}

		if (m != null)
			return m.getReturnType();

		Field f = null;
		try
		{
			// getField sees public fields only, inherited ones included.
			f = obj.getClass().getField(propertyName);

		}
		catch (SecurityException e)
		{

		}
		catch (NoSuchFieldException e)
		{

		}

		if (f != null)
			return f.getType();

		// This is reached only when no accessor and no public field exist.
		throw new NoSuchFieldException(obj.getClass().getName()
				+ " no such field :" + propertyName
				+ ",this class must has a field or a get/is method named with "
				+ propertyName);

	}
	

}
