/*
 * Maps wrapper type names used in page-flow definitions to Java primitive names, passing others
 * through.
 */
package com.gallarel.form.core.pageflow.model;

public class ConvertDataTypeHelper {
	/**
	 * 这个方法的目的是将pageflow文件里面的类型定义，翻译成真正能定位到java类型的定义。
	 * 这里最主要的作用是进行基本类型的转换，这样使这个pageflow的描述法可以沿用老的习惯，同时又将新的类型加入到assign的描述中来，
	 * 将来在编写pageflow文件的assign定义时，将不在需要用之前“器”对象将返回值保存到页面变量中，而是能直接用initType的方式表示，
	 * 实在的类型。
	 * @param value
	 * @return
	 */
	public static String convertType(String value)
	{
		// Null or blank input is returned unchanged rather than mapped.
		if (value == null || value.trim().length() == 0)
		{
			return value;
		}

		// Matching is exact and case-sensitive, so "integer" is returned as given.
		if ("Integer".equals(value))
		{
			return "int";
		}
		if ("Boolean".equals(value))
		{
			return "boolean";
		}
		if ("Double".equals(value))
		{
			return "double";
		}
		if ("Long".equals(value))
		{
			return "long";
		}
		return value;
	}
}
