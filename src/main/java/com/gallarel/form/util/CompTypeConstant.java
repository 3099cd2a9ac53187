/*
 * Holds shared constants only, with no methods or state, grouped by concern: form layout,
 * detail-view keys, phases, entity keys and cache modes, catalog and page kinds, business-object
 * and logic kinds, validation types, tree nodes, security scopes and code-management states.
 * Values are plain ints or strings that callers compare against. Some groups reuse the same value:
 * both history detail keys are "history", and many int groups start at 0 or 1. A value therefore
 * only has meaning together with the group it came from.
 */
package com.gallarel.form.util;

/**
 * 控件用到的常量参数
 *
 */
public class CompTypeConstant {
	//表单布局相对布局
	public static final String FORM_LAYOUT_RELATIVE="1";
	//表单布局绝对布局
	public static final String FORM_LAYOUT_ABSOLUTE="2";
	
	//流程实例中的详细信息
	public static final String PROCESS_INS_DETAIL = "processIns";
	//流程实例历史中的详细信息
	public static final String PROCESS_INS_HIS_DETAIL = "history";
	
	//活动实例中的详细信息
	public static final String ACTIVITY_INS_DETAIL = "activityIns";
	//活动实例历史中的详细信息
	public static final String ACTIVITY_INS_HIS_DETAIL = "history";
	
	/**
	 * Phases run from 1 to 4 in declaration order, so 0 is not a phase value.
	 */
	public static final int PHASE_REQUIREMENT = 1;
	public static final int PHASE_DEVELOPMENT = 2;
	public static final int PHASE_IMPLEMENT = 3;
	public static final int PHASE_CUSTOMIZE = 4;
	
	/**
	 * The plain-text format is spelled "basic", not "text", so string comparisons must use this
	 * constant rather than a guessed literal.
	 */
	public static final String FORM_VAR_FORMAT_TEXT = "basic";
	public static final String FORM_VAR_FORMAT_STANDARD = "standard";
	
	/**
	 * Here a disabled entity is 0, whereas the code-management flags further down use 2 for not
	 * enabled, so the two groups' values can't be swapped.
	 */
	public static final int ENTITY_STATE_ENABLE = 1;
	public static final int ENTITY_STATE_DISABLE = 0;
	
	/**
	 * The business key is spelled two ways: "mBizId" here and "M_BIZ_ID" on the next line, in
	 * upper case with underscores.
	 */
	public static final String ENTITY_BIZ_KEY_ID = "mBizId";
	public static final String ENTITY_BIZ_KEY_Col ="M_BIZ_ID";
	/**
	 * Key-generation strategy names are exact lower-case strings, including the dot in "uuid.hex".
	 */
	public static final String ENTITY_KEY_UUID = "uuid.hex";
	public static final String ENTITY_KEY_ASSIGNED = "assigned";
	public static final String ENTITY_KEY_INCREMENT = "increment";
	public static final String ENTITY_KEY_SEQUENCE = "sequence";
	
	/**
	 * There are four cache modes, from "none" to the hyphenated "nonstrict-read-write"; the
	 * hyphens are part of each value.
	 */
	public static final String ENTITY_CACHE_NONE = "none";
	public static final String ENTITY_CACHE_READ = "read-only";
	public static final String ENTITY_CACHE_READ_WRITE = "read-write";
	public static final String ENTITY_CACHE_NONSTRICT_READ = "nonstrict-read-write";
	
	//公共节点发布状态为公共
	public static final int NODE_PUBLIC = 1;
	//公共节点发布状态为非公共
	public static final int NODE_UNPUBLIC = 0;
	
	//实体文件
	public static final String FILE_ENTITY = "entity";
	//表单文件
	public static final String FILE_FORM = "formModel";
	
	/**
	 * The common service id is one lower-case word with no separator.
	 */
	public static final String COMMON_SERVICE_ID = "commonservice";

	/**
	 * Operation names equal their lower-case verbs, e.g. ADD is "add" and DELETE is "delete".
	 */
	public static final String ADD = "add";
	public static final String UPDATE = "update";
	public static final String QUERY = "query";
	public static final String DELETE = "delete";
	
	/**
	 * Move directions are the two strings "up" and "down".
	 */
	public static final String UP = "up";
	public static final String DOWN = "down";
	
	/**
	 * Catalog kinds skip 3: the values run 0, 1, 2, then 4 to 8, so anything indexed by these
	 * values must allow for the gap.
	 */
	public static final int CATALOG_ROOT = 0;
	public static final int CATALOG_SUB = 1;
	public static final int CATALOG_MODULE = 2;
	public static final int CATALOG_FORM = 4;
	public static final int CATALOG_LOGIC = 5;
	public static final int CATALOG_SERVICE_OBJ = 6;
	public static final int CATALOG_SYN_FLOW = 7;
	public static final int CATALOG_SCENE = 8;
	
	//用于区分零代码的各种页面
	public static final int PAGE_FORM = 14;
	/**
	 * Each page value equals the matching catalog value plus 10: CATALOG_LOGIC is 5 and PAGE_LOGIC
	 * is 15, and likewise 4 and 14 for forms through 8 and 18 for scenes.
	 */
	public static final int PAGE_LOGIC = 15;
	public static final int PAGE_SERVICE_OBJ = 16;
	public static final int PAGE_SYN_FLOW = 17;
	public static final int PAGE_SCENE = 18;
	
	//业务对象内容为spring bean
	public static final int OP_INNER_SPRING_BEAN = 1;
	//业务对象内容为java bean
	public static final int OP_INNER_JAVA_BEAN = 2;
	//业务对象内容为js
	public static final int OP_INNER_JS = 3;
	//业务对象内容为自定义java
	public static final int OP_CUSTOM = 4;
	
	//业务逻辑处理为spring bean
	public static final int LOGIC_SPRING = 1;
	//业务逻辑处理为java
	public static final int LOGIC_JAVA = 2;
	//业务逻辑处理为js
	public static final int LOGIC_JS = 3;
	
	//表单验证的类型  , 邮箱验证
	public static final String VALID_EMAIL="email";
	//表单验证的类型  , 邮政编码验证
	public static final String VALID_POST_CODE="postCode";
	//表单验证的类型  , 手机号码验证
	public static final String VALID_MOBILEPHONE="mobileTelephone";
	//表单验证的类型  , 身份证验证
	public static final String VALID_ID_CARD="identityCard";
	//表单验证的类型  , 精度验证
	public static final String VALID_PRECISION="precision";
	//表单验证的类型  , 正则表达式
	public static final String VALID_REGEXP="regexp";
	//表单验证的类型  , 长度范围验证
	public static final String VALID_LENGTH="length";
	//表单验证的类型  , Long整数值范围验证
	public static final String VALID_LONG_RANGE="longRange";
	//表单验证的类型  , 小数值范围验证
	public static final String VALID_DOUBLE_RANGE="doubleRange";
	
	//表单验证的类型  , JS函数验证
	public static final String VALID_JS_FUNCTION="jsFunction";
	//表单验证的类型  , JS表达式验证
	public static final String VALID_JS_EXPRESSION="jsExpression";
	
	//自定义树节点，虚根节点
	public static final int TREE_VIRROOT_NODE=0;
	//自定义树节点，静态节点
	public static final int TREE_STATIC_NODE=1;
	//自定义树节点，动态节点
	public static final int TREE_DYMANIC_NODE=2;
	
	//业务对象，实体
	public static final int OBJECT_ENTITY = 1;
	//业务对象，基础
	public static final int OBJECT_BASIC = 3;
	//业务对象，查询
	public static final int OBJECT_QUERY = 2;
	//业务对象，导入，实体
	public static final String OBJECT_UPLOAD_ENTITY = "entityObject";
	//业务对象，导入，查询
	public static final String OBJECT_UPLOAD_QUERY = "queryObject";
	//业务对象内容(DS/XSD/MYBATIS)
	public static final int OBJECT_CONTENT_DS = 1;//内容为DS
	/**
	 * Content kinds 1 to 3 reuse the integers of the object kinds above, where query is 2 and
	 * basic is 3, so an int alone does not tell which group it belongs to.
	 */
	public static final int OBJECT_CONTENT_XSD = 2;//内容为XSD
	public static final int OBJECT_CONTENT_MYBATIS = 3;//内容为MYBATIS
	
	//表单状态已发布
	public static final int FORM_STATE_PUBLISHED = 1;
	//表单状态未发布
	public static final int FORM_STATE_UNPUBLISHED = 0;
	
	//安全作用域常量，用户
	public static final int SECURITY_SCOPE_USER = 1;
	//安全作用域常量，部门
	public static final int SECURITY_SCOPE_DEP = 2;
	//安全作用域常量，角色
	public static final int SECURITY_SCOPE_ROLE = 3;
	//安全作用域常量，岗位
	public static final int SECURITY_SCOPE_POST = 4;
	//安全作用域常量，流程
	public static final int SECURITY_SCOPE_PROCESS = 5;

	//编码管理状态为启用
	public static final int CODE_ENABLE = 1;
	//编码管理状态为不启用
	public static final int CODE_UN_ENABLE = 2;

	//编码管理树节点为虚根节点
	public static final int CODE_TREE_ROOT = 0;
	//编码管理树节点为分类节点
	public static final int CODE_SUB_CATALOG = 1;
	//编码管理树节点为编码节点
	public static final int CODE_BASIC = 2;
	//编码管理树节点为编写实现类的编码
	public static final int CODE_CUSTOM = 3;
	//编码管理树节点为基础编码下的具体项值
	public static final int CODE_BASIC_ITEM = 4;
}
