/*
 * Shared string constants for the schema designer: the attribute names read and written on
 * property nodes, ids for property-change notifications, context-menu group and action ids, and
 * the namespace and type prefix conventions. ModelUtil reads the name and type attribute names
 * when it parses and writes elements. Schema.addNamespace builds generated prefixes from
 * DEFAULT_NAMESPACE_PREFIX followed by a number. The values act as keys and ids, so changing one
 * changes every place that matches on it.
 */
package com.gallarel.designer.sca.xsd.common;

/**
 * Fields of an interface are implicitly public, static and final, so each String here is a
 * compile-time constant that is inlined into the classes using it, and those classes must be
 * recompiled after a value changes.
 */
public interface Constants {
	/**
	 * 属性结点name字段
	 */
	public final static String PROPERTY_TYPE_NAME = "name";
	/**
	 * 属性结点type字段
	 */
	public final static String PROPERTY_TYPE_TYPE = "type";
	/**
	 * 属性结点desc字段
	 */
	public final static String PROPERTY_TYPE_DESC = "desc";
	
	/**
	 * CHANGED_PROP_PROPERTY 表示主类或外部引用类的属性发生变化
	 * 
	 */
	public final static String CHANGED_PROP_PROPERTY = "property change";

	/**
	 * CHANGED_PROP_MAINCLASS_PROPERTIES 主类属性值发生变化，如name，desc等属性
	 */
	public final static String CHANGED_PROP_MAINCLASS_PROPERTIES = "mainclass properties";

	/**
	 * CHANGED_PROP_MAINPROPERTY_SRCCONNECTION 主类属性的源连接点发生变化
	 * 有可能是主类属性去掉或增加
	 * 有可能是主类属性类型发生变化
	 */
	public final static String CHANGED_PROP_MAINPROPERTY_SRCCONNECTION = "mainclass source connection";
	/**
	 * CHANGED_PROP_REFERENCECLASS_TARGETCONNECTION 外部引用类属性发生变化
	 * <br>发生的改变有,<br>
	 * 1.一个或多个类属性的个数发生变化<br>
	 * 2.某个类属性的类型发生变化<br>
	 */
	public final static String CHANGED_PROP_REFERENCECLASS_TARGETCONNECTION = "referenceclass target connection";

	/**
	 * CHANGED_PROP_SCHEMA_CLASS 新增或删除外部类时发生变化
	 */
	public static final String CHANGED_PROP_SCHEMA_CLASS = "schema class add or remove";
	/**
	 * CHANGED_PROP_SCHEMA xsd的属性发生变化
	 */
	public static final String CHANGED_PROP_SCHEMA = "scheam property change";
	/**
	 * CHANGED_PROP_CLASS 类的属性发生变化
	 */
	public static final String CHANGED_PROP_CLASS = "class property change";	

	
	/**
	 * CONTEXT_MENU_GROUP_PROPERTY 点击主类或外部引用类属性时得到右键菜单中的Group
	 */
	public final static String CONTEXT_MENU_GROUP_PROPERTY = "content menu property group";
	/**
	 * CONTEXT_MENU_GROUP_MAINCLASS 点击主类时得到右键菜单中的Group
	 */
	public final static String CONTEXT_MENU_GROUP_MAINCLASS = "content menu mainclass group";

	/**
	 * ACTION_ID_ADDNEWPROPERTY 右键菜单Action id
	 */
	public static final String ACTION_ID_ADDNEWPROPERTY = "add new property";
	
	/**
	 * 命名空间的prefix与type的prefix或tns之间的分隔符
	 */
	public final static String NAMESPACE_SEPARATE_CHAR = ":";
	
	/**
	 * 简单类型的前缀
	 */
	public final static String SIMPLE_TYPE_PREFIX = "xsd";
	/**
	 * 复合类型的符号
	 */
	public final static String COMPLEX_TYPE_SYMOL = "anyType";
	
	/**
	 * 默认命名空间前缀
	 */
	public final static String DEFAULT_NAMESPACE_PREFIX = "Q";
	
	/**
	 * Action ids for setting a property's occurrence constraint; each is a distinct string, as is
	 * ACTION_ID_DELETEPROPERTY below.
	 */
	public final static String ACTION_ID_CHANGE_CONSTRAINT_REQUIRED = "constraint required";
	public final static String ACTION_ID_CHANGE_CONSTRAINT_OPTIONAL = "constraint optional";
	public final static String ACTION_ID_CHANGE_CONSTRAINT_ZEROMORE = "constraint zeromore";
	public final static String ACTION_ID_CHANGE_CONSTRAINT_ONEMORE = "constraint onemore";
	
	public static final String ACTION_ID_DELETEPROPERTY = "delete xsd property";
	
}
