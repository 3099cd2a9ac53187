/*
 * Holds string constants shared across the entity and WSDL model code: XSD type names paired with
 * Chinese display labels, property-change event names, action and image-button ids, prefixes for
 * newly created elements, and file and namespace prefixes. Every field is a public static final
 * String literal. That makes each one a compile-time constant that Java copies into every class
 * using it, so a changed value takes effect only after those classes are recompiled.
 */
package com.gallarel.form.entity.models.utils;

public class Constants {
	/**
	 * The standard XML Schema namespace URI. A qualified type name such as "xsd:string" is
	 * XSD_PREFIX + NAMESPACE_SEPARATOR + XSD_STRING.
	 */
	public static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";
	
	public static final String XSD_PREFIX = "xsd";
	public static final String NAMESPACE_SEPARATOR = ":";
	/**
	 * Each type name is followed by a _DESC constant holding its Chinese display label. Some types
	 * have a second spelling that shares one label, as XSD_INT and XSD_INTEGER share XSD_INT_DESC.
	 */
	public static final String XSD_BOOLEAN = "boolean";
	public static final String XSD_BOOLEAN_DESC = "布尔";
	public static final String XSD_DOUBLE = "double";
	public static final String XSD_DOUBLE_DESC = "双精度";
	public static final String XSD_FLOAT = "float";
	public static final String XSD_FLOAT_DESC = "单精度";
	public static final String XSD_HEXBINARY = "hexBinary";
	public static final String XSD_HEXBINARY_DESC = "二进制";
	public static final String XSD_STRING = "string";
	public static final String XSD_STRING_DESC = "字符串";
	public static final String XSD_INT = "int";
	/**
	 * This is capitalised like the Java class name rather than the lowercase XSD name.
	 * XSD_BIGDECIMAL, XSD_TIMESTAMP, XSD_DATE2 and the second any-type spellings follow the same
	 * pattern and differ from the XSD names by case.
	 */
	public static final String XSD_INTEGER = "Integer";
	public static final String XSD_INT_DESC = "整数";
	public static final String XSD_LONG = "long";
	public static final String XSD_LONG_DESC = "长整数";
	public static final String XSD_BIGDECIMAL = "BigDecimal";
	public static final String XSD_BIGDECIMAL_DESC = "十进制小数";
	public static final String XSD_TIMESTAMP = "Timestamp";
	public static final String XSD_TIMESTAMP_DESC = "时间戳";
	public static final String XSD_DATE = "date";
	public static final String XSD_DATE2 = "Date";
	public static final String XSD_DATE_DESC = "日期";
	public static final String XSD_DATETIME = "datetime";
	public static final String XSD_DATETIME_DESC = "日期时间";
	public static final String XSD_TIME = "time";
	public static final String XSD_TIME_DESC = "时间";
	public static final String XSD_ANYTYPE = "anyType";
	/**
	 * This is a second spelling of anyType, and it shares XSD_ANYTYPE_DESC with XSD_ANYTYPE.
	 */
	public static final String XSD_ANYTYPE2 = "DataObject";
	public static final String XSD_ANYTYPE_DESC = "任意DataObject对象";
	public static final String XSD_ANYSIMPLETYPE = "anySimpleType";
	public static final String XSD_ANYSIMPLETYPE2 = "Object";
	public static final String XSD_ANYTSIMPLEYPE_DESC = "任意对象";
	public static final String XSD_LISTTYPE = "List";//集合
	public static final String XSD_LISTTYPE_DESC = "集合";//集合
	public static final String XSD_PAGETYPE = "Page";//页
	public static final String XSD_PAGETYPE_DESC = "分页对象";//页
	/**
	 * ANY_SIMPLE_TYPE, ANY_TYPE and PAGE_TYPE hold the same strings as XSD_ANYSIMPLETYPE,
	 * XSD_ANYTYPE and XSD_PAGETYPE, so equals comparisons give the same result whichever name is
	 * used.
	 */
	public static final String ANY_SIMPLE_TYPE = "anySimpleType";
	public static final String ANY_TYPE = "anyType";
	public static final String PAGE_TYPE = "Page";
	
	public static final String WSDL_PREFIX = "wsdl";
	
    public static final String ACTION_ID_ADDOPERATION = "add new operation";
    
    /**
     * These are event names for property changes on operations, port types, definitions, inputs or
     * outputs, and parts.
     */
    public static final String PROPERTY_CHANGE_OPERATION = "operation property change";
    public static final String PROPERTY_CHANGE_PORTTYPR = "porttype property change";
    public static final String PROPERTY_CHANGE_DEFINITION = "definition property change";
    public static final String PROPERTY_CHANGE_IOPUT = "ioput property changed";
    public static final String PROPERTY_CHANGE_PART = "part property changed";
    public static final String NAMESPACE_PREFIX = "ns";
    
    /**
     * Prefix for the names given to newly added operations.
     */
    public static final String NEW_OPERATION_PREFIX = "newOperation";
    
    public static final String ACTION_ID_ADDINPUT = "newInput";
    public static final String ACTION_ID_ADDOUTPUT = "newOutput";
    /**
     * ACTION_ID_ADDFAULT equals NEW_FAULT_PREFIX, and ACTION_ID_ADDPART equals NEW_PART_PREFIX, so
     * a plain string match cannot tell the action id from the name prefix.
     */
    public static final String ACTION_ID_ADDFAULT = "newFault";
    public static final String NEW_FAULT_PREFIX = "newFault";
    
    public static final String ACTION_ID_ADDPART = "newPart";
    public static final String NEW_PART_PREFIX = "newPart";
    
    public static final String ACTION_ID_BACK2PRIMARY = "back2Primary";
    
    public static final String IMGBUTTON_ADD_OPERATION = "addOperation";
    public static final String IMGBUTTON_ADD_INPUT = "addInput";
    public static final String IMGBUTTON_ADD_OUTPUT = "addOutput";
    public static final String IMGBUTTON_ADD_FAULT = "addFault";
    public static final String IMGBUTTON_ADD_PART = "addPart";
    /**
     * Holds the same value as ACTION_ID_DELETE.
     */
    public static final String IMGBUTTON_DEL = "delete";
    
    public static final String PARTNER_LINK_DEFAULT_SUBFIX = "PartnerLinkType";
    
    public static final String PARTNER_LINK_ATTR = "PartnerLink";
    
    public static final String PORT_TYPE_ATTR = "PortType";
    
    public static final String PART_TYPE_NAME = "part name";
    public static final String PART_TYPE_TYPE = "part type";
    
    public static final String ACTION_ID_DELETE = "delete";
    
    public static final String JAVA_FILE_SUFFIX = ".java";
    
    /**
     * Combined with JAVA_FILE_SUFFIX, this builds implementation file names: "Foo" +
     * JAVA_IMPLEMENTS_FILE_ENDWITH + JAVA_FILE_SUFFIX is "FooImpl.java".
     */
    public static final String JAVA_IMPLEMENTS_FILE_ENDWITH= "Impl";
    
    
    /**
     * LOGIC_NAMESPACES_PREFIX and LOGIC_NAMESPACES_VALUE form a prefix and value pair.
     */
    public static final String LOGIC_NAMESPACES_PREFIX = "matrix_logicflow";
    
    public static final String LOGIC_NAMESPACES_VALUE = "logic";
    
    /**
     * The file URI scheme with an empty host, to be followed directly by a path.
     */
    public static final String IMPORTDEF_PREFIX = "file:///";
    
    public static final String FIXED_NAMESPACE_START = "http://";//固定前缀
    
    public static final String PATH = "path";
    
    /**
     * The WSDL 1.1 namespace URI.
     */
    public static final String importType = "http://schemas.xmlsoap.org/wsdl/";
}
