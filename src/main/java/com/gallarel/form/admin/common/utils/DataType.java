/*
 * Models form-model data types as fourteen fixed DataType instances, each holding an int code from
 * 1 to 14. It translates those codes into type names for four targets: the form model through
 * stringMap, a data store, XSD and MyBatis. Static setup runs in source order: every map field is
 * created first, the three lookup tables are filled next, and the last static block builds the
 * instances, the types array and stringMap. stringMap must stay declared above that last block, or
 * its put calls would hit a null field. The int-keyed getters return null for a code their table
 * lacks.
 */
package com.gallarel.form.admin.common.utils;

import java.util.HashMap;
import java.util.Iterator;

public class DataType {

	public final static String FORM_MODEL_STRING = "String";

	public final static String FORM_MODEL_INTEGER = "Integer";

	public final static String FORM_MODEL_LONG = "Long";

	public final static String FORM_MODEL_FLOAT = "Float";

	public final static String FORM_MODEL_DOUBLE = "Double";

	public final static String FORM_MODEL_BOOLEAN = "Boolean";

	public final static String FORM_MODEL_DATE = "Date";

	public final static String FORM_MODEL_BIGDECIMAL = "BigDecimal";

	public final static String FORM_MODEL_TIMESTAMP = "Timestamp";

	public final static String FORM_MODEL_BYTE = "Byte";

	public final static String FORM_MODEL_LIST = "List";
	
	public final static String FORM_MODEL_OBJECT = "Object";

	public final static String FORM_MODEL_DATAOBJECT = "DataObject";

	/**
	 * XSD names keyed by Integer code; xsdIntValueMap is its inverse, so
	 * getXsdIntTypeValue(getXsdTypeValue(9)) returns 9 by way of "decimal".
	 */
	private static HashMap xsdHashMap = new HashMap();
	
	private static HashMap<String, Integer>xsdIntValueMap = new HashMap<String,Integer>();

	private static HashMap dsHashMap = new HashMap();

	// Mybatis使用
	private static HashMap myBatisHashMap = new HashMap();

	public static String getMyBatisTypeValue(int type) {
		// The int is boxed to Integer, which equals the stored keys by value; 8 gives "byte[]",
		// while 12, the only code from 1 to 14 with no entry, gives null.
		return (String) myBatisHashMap.get(type);
	}
	
	public static String getXsdTypeValue(int type) {
		// Covers codes 1 to 9, 13 and 14; 7 gives "dateTime", and 10, 11, 12 give null.
		return (String) xsdHashMap.get(type);
	}
	
	public static int getXsdIntTypeValue(String xsdType){
		// The name must be one of the eleven keys; any other string, null included, makes get
		// return null and the intValue call throw NullPointerException.
		return xsdIntValueMap.get(xsdType).intValue();
	}
	
	public static String getDsTypeValue(int type) {
		// Only codes 1 to 9 are mapped, 7 giving "timestamp" and 8 "binary"; anything else returns
		// null.
		return (String) dsHashMap.get(type);
	}
	
	public static final int STRING_TYPE = 1;

	public static final int INTEGER_TYPE = 2;

	public static final int LONG_TYPE = 3;

	public static final int FLOAT_TYPE = 4;

	public static final int DOUBLE_TYPE = 5;

	public static final int BOOLEAN_TYPE = 6;

	public static final int DATE_TYPE = 7;

	public static final int BYTES_TYPE = 8;

	public static final int BIGDECIMAL_TYPE = 9;

	public static final int TIMESTAMP_TYPE = 10;

	public static final int LIST_TYPE = 11;

	/**
	 * Code 12 has an instance and a form-model name but no entry in the data store, XSD or MyBatis
	 * tables.
	 */
	public static final int PAGE_TYPE = 12;
	
	public static final int DATAOBJECT_TYPE = 13;
	
	public static final int OBJECT_TYPE=14;
	
	
	public static final DataType STRING;

	public static final DataType INTEGER;

	public static final DataType LONG;

	public static final DataType FLOAT;

	public static final DataType DOUBLE;

	public static final DataType BOOLEAN;

	public static final DataType DATE;
	
	public static final DataType BIGDECIMAL;

	public static final DataType TIMESTAMP;

	public static final DataType BYTES;

	public static final DataType LIST;

	public static final DataType PAGE;

	public static final DataType DATAOBJECT;
	
	public static final DataType OBJECT;
	
	/**
	 * Not in code order: BIGDECIMAL sits at index 7 with value 9 and BYTES at index 9 with value
	 * 8, so an index is not the value minus one.
	 */
	public static final DataType[] types;

	private static HashMap stringMap = new HashMap();

	private int value;
	
	/**
	 * Private, so the fourteen instances built in the last static block are the only ones; equals
	 * and hashCode are not overridden, so stringMap compares keys by identity.
	 */
	private DataType(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}

	public String toString() {
		return (String) stringMap.get(this);
	}

	public static String modeToString(DataType mode) {
		return (String) stringMap.get(mode);
	}

	public static DataType stringToMode(String mode) {
		// Scans all fourteen entries; the names are distinct, so HashMap order does not change the
		// result. Matching is case-sensitive: "Date" gives DATE, while "date" or null gives null.
		Iterator keys = stringMap.keySet().iterator();

		while (keys.hasNext()) {
			DataType s = (DataType) keys.next();
			String str = (String) stringMap.get(s);
			if (str.equals(mode))
				return s;
		}
		return null;
	}

	public static DataType valueToType(int value) {
		// Returns the shared instances, so valueToType(8) == BYTES holds; codes outside 1 to 14
		// give null.
		if (value == 1)
			return STRING;
		if (value == 2)
			return INTEGER;
		if (value == 3)
			return LONG;
		if (value == 4)
			return FLOAT;
		if (value == 5)
			return DOUBLE;
		if (value == 6)
			return BOOLEAN;
		if (value == 7)
			return DATE;
		if (value == 8)
			return BYTES;
		if (value == 9)
			return BIGDECIMAL;
		if (value == 10)
			return TIMESTAMP;
		if (value == 11)
			return LIST;
		if (value == 12)
			return PAGE;
		if (value == 13)
			return DATAOBJECT;
		if(value == 14)
			return OBJECT;
		return null;
	}

	// dataStore使用
	static {
		dsHashMap.put(Integer.valueOf(1), "string");
		dsHashMap.put(Integer.valueOf(2), "integer");
		dsHashMap.put(Integer.valueOf(3), "long");
		dsHashMap.put(Integer.valueOf(4), "float");
		dsHashMap.put(Integer.valueOf(5), "double");
		dsHashMap.put(Integer.valueOf(6), "boolean");
		dsHashMap.put(Integer.valueOf(7), "timestamp");
		dsHashMap.put(Integer.valueOf(8), "binary");
		dsHashMap.put(Integer.valueOf(9), "big_decimal");
	}

	// XSD使用
	static {
		xsdHashMap.put(Integer.valueOf(1), "string");
		xsdHashMap.put(Integer.valueOf(2), "int");
		xsdHashMap.put(Integer.valueOf(3), "long");
		xsdHashMap.put(Integer.valueOf(4), "float");
		xsdHashMap.put(Integer.valueOf(5), "double");
		xsdHashMap.put(Integer.valueOf(6), "boolean");
		xsdHashMap.put(Integer.valueOf(7), "dateTime");
		xsdHashMap.put(Integer.valueOf(8), "hexBinary");
		xsdHashMap.put(Integer.valueOf(9), "decimal");
		xsdHashMap.put(Integer.valueOf(13), "anyType");
		xsdHashMap.put(Integer.valueOf(14), "anySimpleType");
		
		// Must mirror xsdHashMap entry for entry, or the round trip between getXsdTypeValue and
		// getXsdIntTypeValue breaks.
		xsdIntValueMap.put("string", 1);
		xsdIntValueMap.put("int", 2);
		xsdIntValueMap.put("long", 3);
		xsdIntValueMap.put("float", 4);
		xsdIntValueMap.put("double", 5);
		xsdIntValueMap.put("boolean", 6);
		xsdIntValueMap.put("dateTime", 7);
		xsdIntValueMap.put("hexBinary", 8);
		xsdIntValueMap.put("decimal", 9);
		xsdIntValueMap.put("anyType", 13);
		xsdIntValueMap.put("anySimpleType", 14);
		
	}

	// Mybatis使用
	static {
		myBatisHashMap.put(Integer.valueOf(1), "String");
		myBatisHashMap.put(Integer.valueOf(2), "Integer");
		myBatisHashMap.put(Integer.valueOf(3), "Long");
		myBatisHashMap.put(Integer.valueOf(4), "Float");
		myBatisHashMap.put(Integer.valueOf(5), "Double");
		myBatisHashMap.put(Integer.valueOf(6), "Boolean");
		myBatisHashMap.put(Integer.valueOf(7), "Date");
		myBatisHashMap.put(Integer.valueOf(8), "byte[]");
		myBatisHashMap.put(Integer.valueOf(9), "BigDecimal");
		myBatisHashMap.put(Integer.valueOf(10), "Timestamp");
		myBatisHashMap.put(Integer.valueOf(11), "List");
		myBatisHashMap.put(Integer.valueOf(13), "DataObject");
		myBatisHashMap.put(Integer.valueOf(14), "Object");
	}
	
	static {

		STRING = new DataType(1);

		INTEGER = new DataType(2);

		LONG = new DataType(3);

		FLOAT = new DataType(4);

		DOUBLE = new DataType(5);

		BOOLEAN = new DataType(6);

		DATE = new DataType(7);

		BIGDECIMAL = new DataType(9);

		TIMESTAMP = new DataType(10);

		BYTES = new DataType(8);

		LIST = new DataType(11);

		PAGE = new DataType(12);

		DATAOBJECT = new DataType(13);

		OBJECT = new DataType(14);

		
		types = new DataType[] { STRING, INTEGER, LONG, FLOAT, DOUBLE, BOOLEAN,
				DATE, BIGDECIMAL, TIMESTAMP, BYTES, LIST, PAGE, DATAOBJECT, OBJECT };

		stringMap.put(STRING, FORM_MODEL_STRING);
		stringMap.put(INTEGER, FORM_MODEL_INTEGER);
		stringMap.put(LONG, FORM_MODEL_LONG);
		stringMap.put(FLOAT, FORM_MODEL_FLOAT);
		stringMap.put(DOUBLE, FORM_MODEL_DOUBLE);
		stringMap.put(BOOLEAN, FORM_MODEL_BOOLEAN);
		stringMap.put(DATE, FORM_MODEL_DATE);
		stringMap.put(BIGDECIMAL, FORM_MODEL_BIGDECIMAL);
		stringMap.put(TIMESTAMP, FORM_MODEL_TIMESTAMP);
		stringMap.put(BYTES, FORM_MODEL_BYTE);
		stringMap.put(LIST, FORM_MODEL_LIST);
		// A literal, because no FORM_MODEL_ constant exists for the page type.
		stringMap.put(PAGE, "Page");
		stringMap.put(DATAOBJECT, FORM_MODEL_DATAOBJECT);
		stringMap.put(OBJECT, FORM_MODEL_OBJECT);
	}
	
}
