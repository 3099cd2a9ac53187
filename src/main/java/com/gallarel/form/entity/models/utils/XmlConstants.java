/*
 * Holds shared XML namespace prefixes and URIs for XSD, WSDL, SOAP and partner-link documents,
 * plus lookup tables keyed by XSD simple-type names. The tables are filled once, in the static
 * initializer, when the class loads. XSD_SIMPLE_TYPES maps XSD names to text values,
 * XSD_SIMPLE_TYPES2 uses upper-cased keys that include fully qualified Java class names, and
 * XSD_TO_JAVA_TYPE gives the Java type name for each XSD type. The static helpers are small string
 * mappings that return unrecognised input unchanged.
 */
package com.gallarel.form.entity.models.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 对象对应的xsd文件及其wsdl文件的自定义内容
 */
public class XmlConstants {
	/**
	 * LinkedHashMap keeps insertion order, so iterating these maps yields entries in the order
	 * they are put below. The references are final, but the map contents can still be changed.
	 */
	public static final Map<String, String> XSD_SIMPLE_TYPES = new LinkedHashMap<String, String>();
	public static final Map<String, String> XSD_TO_JAVA_TYPE = new LinkedHashMap<String, String>();
	
	public static final Map<String, String> XSD_TO_JAVA_TYPE2 = new LinkedHashMap<String, String>();
	
	public static final Map<String, String> XSD_SIMPLE_TYPES2 = new LinkedHashMap<String, String>();
	
	public static Map<String, String> JAVA_TO_XSD_TYPE = null;
	public static final String XSD_NAMESPACE_PREFIX = "xsd";
	public static final String WSDL_NAMESPACE_PREFIX = "wsdl";
	public static final String SOAP_NAMESPACE_PREFIX = "soap";
	public static final String XSD_NAMESPACE_URL = "http://www.w3.org/2001/XMLSchema";
	public static final String WSDL_NAMESPACE_URL = "http://schemas.xmlsoap.org/wsdl/";
	public static final String SOAP_NAMESPACE_URL = "http://schemas.xmlsoap.org/wsdl/soap/";
	public static final String DEFAULT_PREFIX = "Q";
	public static final String PLNK_NAMESPACE_PREFIX = "plnk";
	public static final String PLNK_NAMESPACE_URL = "http://schemas.xmlsoap.org/ws/2004/03/partner-link/";
	
	static {
		XSD_SIMPLE_TYPES.put("string", "\ufffd\u05b7\ufffd");
		XSD_SIMPLE_TYPES.put("int", "\ufffd\ufffd\ufffd\ufffd");
		XSD_SIMPLE_TYPES.put("long","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		XSD_SIMPLE_TYPES.put("float", "单精度小数");
		XSD_SIMPLE_TYPES.put("double", "双精度小数");
		XSD_SIMPLE_TYPES.put("boolean", "\ufffd\ufffd\ufffd\ufffd");
		XSD_SIMPLE_TYPES.put("dateTime", "\ufffd\ufffd\ufffd\ufffd\u02b1\ufffd\ufffd");
		XSD_SIMPLE_TYPES.put("decimal", "\u02ae\ufffd\ufffd\ufffd\ufffd\u0421\ufffd\ufffd");
		XSD_SIMPLE_TYPES.put("timestamp", "\u02b1\ufffd\ufffd\ufffd");
		XSD_SIMPLE_TYPES.put("hexBinary", "二进制");
		
		
		
		// Keys here are upper case and some are Java class names such as JAVA.UTIL.DATE, so a
		// lookup needs the name upper-cased first; INT and INTEGER share one value.
		XSD_SIMPLE_TYPES2.put("STRING", "\ufffd\u05b7\ufffd");
		XSD_SIMPLE_TYPES2.put("INT", "\ufffd\ufffd\ufffd\ufffd");
		XSD_SIMPLE_TYPES2.put("INTEGER", "\ufffd\ufffd\ufffd\ufffd");
		XSD_SIMPLE_TYPES2.put("LONG","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		XSD_SIMPLE_TYPES2.put("FLOAT", "单精度小数");
		XSD_SIMPLE_TYPES2.put("DOUBLE", "双精度小数");
		XSD_SIMPLE_TYPES2.put("BOOLEAN", "\ufffd\ufffd\ufffd\ufffd");
		XSD_SIMPLE_TYPES2.put("JAVA.UTIL.DATE", "\ufffd\ufffd\ufffd\ufffd\u02b1\ufffd\ufffd");
		XSD_SIMPLE_TYPES2.put("JAVA.MATH.BIGDECIMAL", "\u02ae\ufffd\ufffd\ufffd\ufffd\u0421\ufffd\ufffd");
		XSD_SIMPLE_TYPES2.put("JAVA.SQL.TIMESTAMP", "\u02b1\ufffd\ufffd\ufffd");
		XSD_SIMPLE_TYPES2.put("HEXBINARY", "二进制");
		
		// These two entries are added after the first block, so they come last when
		// XSD_SIMPLE_TYPES is iterated.
		XSD_SIMPLE_TYPES.put("anyType", "DataObject\ufffd\ufffd\ufffd\ufffd");
		XSD_SIMPLE_TYPES.put("anySimpleType", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		
		XSD_TO_JAVA_TYPE.put("int", "Integer");
		XSD_TO_JAVA_TYPE.put("long", "Long");
		XSD_TO_JAVA_TYPE.put("double", "Double");
		XSD_TO_JAVA_TYPE.put("float", "Float");
		XSD_TO_JAVA_TYPE.put("boolean", "Boolean");
		XSD_TO_JAVA_TYPE.put("string", "String");
		// Values are Java type names as written in source: wrapper types for primitives and fully
		// qualified names outside java.lang, so "hexBinary" becomes "byte[]".
		XSD_TO_JAVA_TYPE.put("dateTime", "java.util.Date");
		XSD_TO_JAVA_TYPE.put("decimal", "java.math.BigDecimal");
		XSD_TO_JAVA_TYPE.put("timestamp", "java.sql.Timestamp");
		XSD_TO_JAVA_TYPE.put("hexBinary","byte[]");
	}
	/**
	 * 当Simple类型时,xsd转java
	 */
	public static final String toJavaTypeWithSimpleXsdType(String simpleXsdType){
		// Only three names are converted, so "int" comes back as "int", unlike XSD_TO_JAVA_TYPE,
		// which maps it to "Integer". The argument must be non-null.
		if (simpleXsdType.equals("string")) {
			return "String";
		}
		if (simpleXsdType.equals("dateTime")) {
			return "java.util.Date";
		}
		if (simpleXsdType.equals("hexBinary")) {
			return "byte[]";
		}
		return simpleXsdType;
	}
	/**
	 * 整数,可能返回Integer,eg.很多地方用到int,生成装饰类的时候使用Integer,只有自定义成员肯定是int
	 */
	public static final String fromBaseTypeToObjectType(String baseType){
		// Null passes through as null and only "int" changes, so "long" stays "long".
		if (baseType != null) {
			if (baseType.equals("int")) {
				return "Integer";
			}
		}
		return baseType;
	}
	/**
	 * 是否dataObject类型（eg.Object,anyType,anySimpleType）或复合类型（空）
	 */
	public static boolean isSimpleType(String element){
		// Null counts as simple. The name is split at ':' and only the part after the first colon
		// is checked: "xsd:anyType" gives true, "xsd:string" gives false, and an unprefixed
		// "string" gives true because it has no colon.
		if (element == null) {
			return true;
		}
		String[] qName = element.split(":");
		if (qName.length < 2) {
			return true;
		}
		if ("anyType".equals(qName[1]) || "anySimpleType".equals(qName[1])) {
			return true;
		}
		return false;
	}
}
