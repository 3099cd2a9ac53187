/*
 * Offers static helpers for SDO data objects. One creates a new data object for an entity through
 * the execution service from MFormContext, and one defines types from a stream through DASHelper.
 * The rest test a type name against fixed alias lists, and every one of these delegates to isType,
 * so all share its empty, trim and case rules.
 */
package com.gallarel.form.util;

import com.gallarel.dasservice.DASHelper;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.io.InputStream;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 数据业务对象辅助类，提供方法来简化数据对象交互过程中的开发，提高数据对象使用效率。
 *
 */
public class DataObjectHelper {
	
	
	public static DataObject getDataObjectOfEntity(String entityName) {
		
		return MFormContext.getExecutionService().getNewDataObjectOfEntity(entityName);
	}
	
	public static List defineType(InputStream ins) {
		return DASHelper.defineType(ins);
	}
	
	public static boolean isInt(String typeName) {
		// Matching ignores case, so "Integer" or "INTOBJECT" also count as int.
		String[] types = new String[]{"int","integer","IntObject"};	
		return  isType(typeName, types);
 	}
	public static boolean isBoolean(String typeName) {
		String[] types = new String[]{"boolean","BooleanObject"};	
		return  isType(typeName, types);
	}
	public static boolean isDouble(String typeName) {
		String[] types = new String[]{"double","doubleObject"};	
		return  isType(typeName, types);
	}
	public static boolean isLong(String typeName) {
		String[] types = new String[]{"long","longObject"};	
		return  isType(typeName, types);
	}
	public static boolean isDate(String typeName) {
		String[] types = new String[]{"DateTime","Date"};	
		return  isType(typeName, types);
	}
	public static boolean isFloat(String typeName) {
		String[] types = new String[]{"float","floatObject"};	
		return  isType(typeName, types);
	}
	public static boolean isDecimal(String typeName) {
		String[] types = new String[]{"Decimal","DecimalObject"};	
		return  isType(typeName, types);
	}
	
	public static boolean isType(String typeName,String[] types){
		// Null or empty names give false; a blank name such as "  " passes this check but trims to
		// "" and matches no alias.
		if(StringUtils.isEmpty(typeName))
			return false;
		for(String type:types){
			if(typeName.trim().equalsIgnoreCase(type))
				return true;
		}
		return false;
	}
}
