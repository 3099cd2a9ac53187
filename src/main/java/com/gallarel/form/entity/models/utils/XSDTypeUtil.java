/*
 * Maps type names between XSD built-in types written with the "xsd:" prefix and Hibernate type
 * names. Both conversions are chains of exact string comparisons that return the first match and
 * hand back unmatched input unchanged, so the result alone does not show whether a name was
 * recognised. getXsdType lists the thirteen XSD names that xsdType2HibernateType recognises. The
 * two directions are not inverses: the reverse direction accepts extra aliases, and several
 * Hibernate names fold into one XSD type.
 */
package com.gallarel.form.entity.models.utils;

/**
* Xsd类型、Hibernate类型转化映射
*/
public abstract class XSDTypeUtil {
	public static final String[] getXsdType(){
		// A fresh array is built on each call, so callers may change the result without affecting
		// later calls.
		String[] xsdTypes = {"xsd:long","xsd:byte","xsd:hexBinary","xsd:boolean","xsd:string","xsd:base64Binary","xsd:date","xsd:float","xsd:double","xsd:int","xsd:short","xsd:time","xsd:dateTime"};
		return xsdTypes;
	}
	public static final String xsdType2HibernateType(String xsdType){
		// The input must be non-null because equals is called on it; e.g. "xsd:int" gives
		// "integer", while "xsd:decimal" comes back unchanged.
		if (xsdType.equals("xsd:long")) {
			return "long";
		}
		if (xsdType.equals("xsd:byte")) {
			return "byte";
		}
		if (xsdType.equals("xsd:hexBinary")) {
			return "binary";
		}
		if (xsdType.equals("xsd:boolean")) {
			return "boolean";
		}
		if (xsdType.equals("xsd:string")) {
			return "string";
		}
		if (xsdType.equals("xsd:base64Binary")) {
			return "text";
		}
		if (xsdType.equals("xsd:date")) {
			return "date";
		}
		if (xsdType.equals("xsd:float")) {
			return "float";
		}
		if (xsdType.equals("xsd:double")) {
			return "double";
		}
		if (xsdType.equals("xsd:int")) {
			return "integer";
		}
		if (xsdType.equals("xsd:short")) {
			return "short";
		}
		if (xsdType.equals("xsd:time")) {
			return "time";
		}
		if (xsdType.equals("xsd:dateTime")) {
			return "timestamp";
		}
		return xsdType;
	}
	/**
	 * The input must also be non-null here. Several names share a target, e.g. "integer" and "int"
	 * both give "xsd:int", which maps back only to "integer".
	 */
	public static final String hibernateType2XsdType(String hibernateType){
		if (hibernateType.equals("long")) {
			return "xsd:long";
		}
		if (hibernateType.equals("byte")) {
			return "xsd:byte";
		}
		if (hibernateType.equals("binary")) {
			return "xsd:hexBinary";
		}
		if (hibernateType.equals("hexBinary")) {
			return "xsd:hexBinary";
		}
		if (hibernateType.equals("boolean")) {
			return "xsd:boolean";
		}
		if (hibernateType.equals("string")) {
			return "xsd:string";
		}
		if (hibernateType.equals("text")) {
			return "xsd:base64Binary";
		}
		if (hibernateType.equals("date")) {
			return "xsd:date";
		}
		if (hibernateType.equals("float")) {
			return "xsd:float";
		}
		if (hibernateType.equals("double")) {
			return "xsd:double";
		}
		if (hibernateType.equals("integer")) {
			return "xsd:int";
		}
		if (hibernateType.equals("int")) {
			return "xsd:int";
		}
		if (hibernateType.equals("short")) {
			return "xsd:short";
		}
		if (hibernateType.equals("time")) {
			return "xsd:time";
		}
		if (hibernateType.equals("timestamp")) {
			return "xsd:dateTime";
		}
		// This is the only comparison that ignores case, so "datetime" and "DATETIME" match, while
		// every other name must match exactly.
		if (hibernateType.equalsIgnoreCase("dateTime")) {
			return "xsd:dateTime";
		}
		if (hibernateType.equals("big_decimal")) {
			return "xsd:float";
		}
		if (hibernateType.equals("bigdecimal")) {
			return "xsd:decimal";
		}
		if (hibernateType.equals("bigint")) {
			return "xsd:long";
		}
		if (hibernateType.equals("character")) {
			return "xsd:string";
		}
		if (hibernateType.equals("calendar")) {
			return "xsd:dateTime";
		}
		if (hibernateType.equals("serializable")) {
			return "xsd:hexBinary";
		}
		if (hibernateType.equals("clob")) {
			return "xsd:base64Binary";
		}
		if (hibernateType.equals("blob")) {
			return "xsd:hexBinary";
		}
		if (hibernateType.equals("class")) {
			return "xsd:string";
		}
		if (hibernateType.equals("locale")) {
			return "xsd:string";
		}
		if (hibernateType.equals("timezone")) {
			return "xsd:string";
		}
		if (hibernateType.equals("currency")) {
			return "xsd:string";
		}
		return hibernateType;
	}
}
