/*
 * Declares the string and array constants of the entity designer: entity class kinds, property
 * table columns, model change event names, context menu groups and action ids, namespace prefixes,
 * query comparison operators grouped by column type, relative paths to shared XSD files, and parts
 * of generated method and class names. As interface fields they are implicitly public, static and
 * final. The String and boolean fields are compile-time constants copied into each user at compile
 * time, so a changed value needs those users recompiled. The array fields are ordinary static
 * references.
 */
package com.gallarel.form.entity.models.utils;

public interface DSCConstants {

	// 实体类类型
	public static final String ENTITY_CLASS_TYPE_COMMON = "entity class type common"; // 普通实体类
	public static final String ENTITY_CLASS_TYPE_DB = "entity class type db"; // 数据表实体类
	public static final String ENTITY_CLASS_TYPE_REFERENCE = "entity class type reference"; // 引用实体类
	/**
	 * This is the key for a main entity's collection of reference-entity properties. Its value is
	 * spelled "referece entity", so string matches must go through this constant rather than a
	 * retyped literal.
	 */
	public static final String REFERENCE_ENTITY = "referece entity"; // 主实体的引用实体属性集合

	// 普通实体类属性
	public static final String ATTRIBUTE_RPOPERTY_NAME = "attribute property name";
	public static final String ATTRIBUTE_RPOPERTY_DESC = "attribute property desc";
	// 数据表实体类属性
	public static final String XSDCLASS_RPOPERTY_NAME = "xsdclass property name";
	public static final String XSDCLASS_PROPERTY_DESC = "xsdclass property desc";
	public static final String XSDCLASS_PROPERTY_ID = "xsdclass property id";

	// property表格的属性类型
	public static final String PROPERTY_TYPE_NAME = "name";
	public static final String PROPERTY_TYPE_TYPE = "type";
	public static final String PROPERTY_TYPE_DESC = "desc";

	// 图形模型属性变更类型
	public static final String CHANGED_PROP_XSDCLASS = "class property change"; // (类属性)增加删除类或者修改类属性
	public static final String CHANGED_PROP_PROPERTY = "property change"; // 增加删除属性或修改属性
	public static final String CHANGED_PROP_XSDCLASS_PROPERTIES = "xsd class properties change"; // 表结构修改，将关系对象修改到主对象上
	public static final String CHANGED_MOVE_XSD = "move xsd class"; // 类被拖动，修改布局
	public static final String CHANGED_PROP_MAINPROPERTY_SRCCONNECTION = "mainclass source connection"; // 主类的属性生成新的关联对象，对应的引用类建立Anotation
	public static final String CHANGED_PROP_REFERENCECLASS_TARGETCONNECTION = "referenceclass target connection"; // 从类外键属性删除关联对象
	public static final String CHANGED_PROP_SCHEMA_CLASS = "schema class add or remove"; // 增加或删除Schema
	// 或Schema的位置
	public static final String CHANGED_PROP_SCHEMA = "scheam property change";// ｓchema属性修改
	public static final String CHANGED_PROP_CLASS = "class property change"; // 普通实体类属性修改

	// 右键菜单
	public static final String CONTEXT_MENU_GROUP_PROPERTY = "content menu property group";// 属性右键菜单分组
	public static final String CONTEXT_MENU_GROUP_MAINCLASS = "content menu mainclass group";// 类右键属性分组
	// 事件id
	public static final String ACTION_ID_PROPERTY_DISPLAY_CONTROL = "property display control";// 属性显示控制
	public static final String ACTION_ID_ADDNEWPROPERTY = "add new property";// 新增属性
	public static final String ACTION_ID_DELETE_XSD_CLASS = "delete xsd class";// 删除实体
	public static final String ACTION_ID_DELETEPROPERTY = "delete xsd property";// 删除属性
	public static final String ACTION_ID_EDIT_XSD_CLASS = "edit xsd class";// 编辑实体
	public static final String IMPORT_ENTITES = "import entites";// 导入实体
	public static final String ACTION_ID_SYSNCHRONIZE2DB = "synchronize to db";// 同步到数据库

	public static final String FOREIGNKEY_NAME_LABEL = "FOREIGNKEY_NAME_LABEL";
	public static final String FOREIGNKEY_MAPPING_LABEL = "FOREIGNKEY_MAPPING_LABEL";

	/**
	 * These are the parts of qualified names. A simple type name such as "xsd:int" is
	 * SIMPLE_TYPE_PREFIX + NAMESPACE_SEPARATE_CHAR + "int", the same prefix as
	 * Constants.XSD_PREFIX.
	 */
	public static final String NAMESPACE_SEPARATE_CHAR = ":";
	public static final String SIMPLE_TYPE_PREFIX = "xsd";
	public static final String DEFAULT_NAMESPACE_PREFIX = "Q";// 默认前缀
	public static final String OTHER_NAMESPACE_PREFIX = "ns1";// 应该和别的插件前缀进行统一
	public static final String OTHER_NAMESPACE_PREFIX2 = "ns";// 应该和别的插件前缀进行统一

	/**
	 * Action ids for the four occurrence constraints of a property: required, optional, zero or
	 * more, and one or more.
	 */
	public static final String ACTION_ID_CHANGE_CONSTRAINT_REQUIRED = "constraint required";
	public static final String ACTION_ID_CHANGE_CONSTRAINT_OPTIONAL = "constraint optional";
	public static final String ACTION_ID_CHANGE_CONSTRAINT_ZEROMORE = "constraint zeromore";
	public static final String ACTION_ID_CHANGE_CONSTRAINT_ONEMORE = "constraint onemore";

	public static final String CHECK_VALUE_TRUE = "√";
	public static final String CHECK_VALUE_FALSE = "";
	/**
	 * Index 0 holds the checked mark and index 1 the unchecked value, so a selection index maps
	 * straight to its value.
	 */
	public static final String[] values = new String[] { CHECK_VALUE_TRUE,
			CHECK_VALUE_FALSE };// 单选获取值,参数接口定义　

	// 下列值用于查询生成
	public static final String COMPARE_SYMBOL_EQUAL = "==";
	public static final String COMPARE_SYMBOL_GT = ">";
	public static final String COMPARE_SYMBOL_LT = "<";
	public static final String COMPARE_SYMBOL_GE = ">=";
	public static final String COMPARE_SYMBOL_LE = "<=";
	public static final String COMPARE_SYMBOL_GT_LT = ">,<";
	public static final String COMPARE_SYMBOL_GT_LE = ">,<=";
	public static final String COMPARE_SYMBOL_GE_LT = ">=,<";
	public static final String COMPARE_SYMBOL_GE_LE = ">=,<=";
	public static final String COMPARE_SYMBOL_LIKE = "like";
	public static final String COMPARE_SYMBOL_LIKE_BEFORE = "%like";
	public static final String COMPARE_SYMBOL_LIKE_AFTER = "like%";

	/**
	 * Date and number columns get equality, the four single comparisons and the four two-sided
	 * ranges. That makes nine entries, with none of the like forms.
	 */
	public static final String[] DATE_NUMBER_COMPARE_SYMBOL = new String[] {
			COMPARE_SYMBOL_EQUAL, COMPARE_SYMBOL_GT, COMPARE_SYMBOL_LT,
			COMPARE_SYMBOL_GE, COMPARE_SYMBOL_LE, COMPARE_SYMBOL_GT_LT,
			COMPARE_SYMBOL_GT_LE, COMPARE_SYMBOL_GE_LT, COMPARE_SYMBOL_GE_LE };
	/**
	 * String columns get equality and the three like forms, but no ordering operators.
	 */
	public static final String[] STRING_COMPARE_SYMBOL = new String[] {
			COMPARE_SYMBOL_EQUAL, COMPARE_SYMBOL_LIKE,
			COMPARE_SYMBOL_LIKE_BEFORE, COMPARE_SYMBOL_LIKE_AFTER };
	/**
	 * Bit and boolean columns get equality only.
	 */
	public static final String[] BIT_BOOLEAN_COMPARE_SYMBOL = new String[] { COMPARE_SYMBOL_EQUAL };

	/**
	 * These two values tell a database table apart from a view.
	 */
	public static final String TABEL_TYPE_TABLE = "table";
	public static final String TABLE_TYPE_VIEW = "view";

	public static final String CREATE_COMPONENT_TYPE_ONLY = "选择导入现有表为实体";
	public static final String CREATE_COMPONENT_TYPE_EMPTY = "默认空数据服务";
	/**
	 * The choices are in display order: importing existing tables as entities comes first, and the
	 * empty default data service second.
	 */
	public static final String[] CREATE_COMPONENT_TYPE = new String[] {
			CREATE_COMPONENT_TYPE_ONLY, CREATE_COMPONENT_TYPE_EMPTY };

	public static final String XSD_PATH_OPPOSE_WSDL = "";// XSD文件位置相对于WSDL的路径
	/**
	 * These are relative paths from service files to the shared library folder. For example,
	 * XSD_PATH_OPPOSE_SHAREBASE + COMMON_LIST_XSD_FILE_NAME is
	 * "../../../shareliberaries/internalobject/CommonList.xsd", one level further up than the
	 * WSDL-relative form.
	 */
	public static final String WSDL_PATH_OPPOSE_SHAREBASE = "../../shareliberaries/internalobject/";// WSDL文件位置相对于公共库中Xsd文件位置的路径
	public static final String XSD_PATH_OPPOSE_SHAREBASE = "../../../shareliberaries/internalobject/";// 服务中XSD文件位置相对于公共库中Xsd文件位置的路径
	public static final String XSD_PATH_PREFIX = "../../../";// XSD文件的路径前缀
	public static final String COMMON_PAGE_XSD_PATH_OPPOSE_OBJECT = "../../";// 系统通用xsd文件位置相对于组件的位置

	public static final String COMMON_PAGE_XSD_FILE_NAME = "Page.xsd";
	public static final String COMMON_LIST_XSD_FILE_NAME = "CommonList.xsd";
	/**
	 * This is the CommonList.xsd file name without its ".xsd" extension, usable as the local part
	 * of a qualified name.
	 */
	public static final String COMMON_LIST_XSD_LOCALPART = "CommonList";
	public static final String OBJECT_ARRAY_XSD_FILE_NAME = "ObjectArray.xsd";
	public static final String DASEXCEPTION_XSD_NAME = "DASException.xsd";
	public static final String XSD_LIST_TARGETNAMESPACE = "http://shareliberaries/internalobject";

	public static final String DEFLAUT_QUERY_METHOD_NAME = "findObjects";// 默认查询方法
	public static final String PAGE_QUERY_METHOD_NAME = "findObjectsPage";// 默认分页查询方法

	public static final String JAVA_INTERFACE_NAME_END_PREFIX = "";// java接口名称后缀
	/**
	 * Uses the same suffix as Constants.JAVA_IMPLEMENTS_FILE_ENDWITH, so "OrderService" +
	 * JAVA_IMPL_NAME_END_PREFIX gives "OrderServiceImpl".
	 */
	public static final String JAVA_IMPL_NAME_END_PREFIX = "Impl";// java接口实现类名称后缀

	/**
	 * Name of the data source configuration file, which begins with a dot.
	 */
	public static final String DSFILE_DATASOURCEFILE_FILE_NAME = ".dasconf";

	public static final String CASCADE_TYPE_DELETE = "delete";
	public static final String CASCADE_TYPE_ALL = "all";

	/**
	 * The cascade choices, in order: delete first, then all.
	 */
	public static final String[] CASCADE_TYPES = new String[] { CASCADE_TYPE_DELETE, CASCADE_TYPE_ALL };

	/**
	 * Separator for several prefixes held in one string; "ns1;ns2" split on it yields two
	 * prefixes.
	 */
	public static final String PREFIX_SPIT_SYMBOL = ";";

	public static final boolean IS_CHOOSE_ALL_METHOD = false;// 是否只生成所有服务

}
