/*
 * Holds the fixed codes shared across the form designer: layout and page-kind strings, development
 * phases, key and cache strategy names, catalog and organisation tree node kinds, operation kinds,
 * validation rule keys, object kinds, publish states, security scopes, code item kinds, and
 * property/column name pairs. It has no state and no methods. Every field is a static final int or
 * String set from a constant expression, so Java copies each value into the classes that read it
 * at compile time, and changing a value means recompiling those readers too. Numbers repeat across
 * groups, so a value only has meaning next to the field it came from.
 */
package com.gallarel.form.admin.common.utils;

/**
 * 表单设计器常量定义
 */
public class CompTypeConstant
{
	/** 样式相对布局  */
	public static final String FORM_LAYOUT_RELATIVE = "1";
	
	/** 样式绝对布局  */
	public static final String FORM_LAYOUT_ABSOLUTE = "2";
	
	/** 流程实例处理页面  */
	public static final String PROCESS_INS_DETAIL = "processIns";
	
	/** 流程实例查看页面  */
	public static final String PROCESS_INS_HIS_DETAIL = "history";

	/** 活动实例处理页面  */
	public static final String ACTIVITY_INS_DETAIL = "activityIns";
	
	/** 活动实例查看页面  */
	public static final String ACTIVITY_INS_HIS_DETAIL = "history";
		
	/**
	 * =================================================================
	 * ===================================================================
	 *                     表单开发设计器 类型相关定义
	 * ===================================================================
	 * ===================================================================
	 */
	
	/** 需求定义阶段  */
	public static final int PHASE_REQUIREMENT = 1;
	
	/** 业务开发阶段  */
	public static final int PHASE_DEVELOPMENT = 2;
	
	/** 实施部署阶段  */
	public static final int PHASE_IMPLEMENT = 3;
	
	/** 个性定制阶段  */
	public static final int PHASE_CUSTOMIZE = 4;
	
	/** 普通用户  */
	public static final int ORDINARY_USER = 5;

	/** 表单变量，文本类型  */
	public static final String FORM_VAR_FORMAT_TEXT = "basic";
	
	/** 表单变量，标准类型  */
	public static final String FORM_VAR_FORMAT_STANDARD = "standard";
	
	/** 有效的  */
	public static final int ENTITY_STATE_ENABLE = 1;
	
	/** 无效的  */
	public static final int ENTITY_STATE_DISABLE = 0;

	/** 生成主键策略 uuid.hex  */
	public static final String ENTITY_KEY_UUID = "uuid.hex";
	
	/** 生成主键策略 assigned  */
	public static final String ENTITY_KEY_ASSIGNED = "assigned";

	/** 生成主键策略 increment  */
	public static final String ENTITY_KEY_INCREMENT = "increment";

	/** 生成主键策略 sequence  */
	public static final String ENTITY_KEY_SEQUENCE = "sequence";
	
	/** 缓存机制 NONE */
	public static final String ENTITY_CACHE_NONE = "none";
	
	/** 缓存机制 只读 */
	public static final String ENTITY_CACHE_READ = "read-only";

	/** 缓存机制 读写 */
	public static final String ENTITY_CACHE_READ_WRITE = "read-write";
	
	/** 缓存机制 nonstrict-read-write */
	public static final String ENTITY_CACHE_NONSTRICT_READ = "nonstrict-read-write";

	/** 公开的 */
	public static final int NODE_PUBLIC = 1;
	
	/** 非公开的 */
	public static final int NODE_UNPUBLIC = 0;
	
	/**
	 * =================================================================
	 * ===================================================================
	 *                  表单文件类型相关定义
	 * ===================================================================
	 * ===================================================================
	 */
	
	/** 实体类型文件*/
	public final static String FILE_ENTITY = "entity";
	
	/** 表单配置文件 */
	public final static String FILE_FORM = "formModel";
	
	
	/** 表示common service */
	public final static String COMMON_SERVICE_ID = "commonservice";
	
	/** 新增 */
	public final static String ADD = "add";
	
	/** 更新 */
	public final static String UPDATE = "update";
	
	/** 查询 */
	public final static String QUERY = "query";
	
	/** 删除 */
	public final static String DELETE = "delete";
	
	/** 向上排序 */
	public final static String UP = "up";
	
	/** 向下排序 */
	public final static String DOWN = "down";
	
	/**
	 * =================================================================
	 * ===================================================================
	 *                     树节点相关定义
	 * ===================================================================
	 * ===================================================================
	 */
	public final static int CATALOG_ROOT = 0;
	
	/**
	 * Catalog node kinds run 0, 1, 2 and then jump to 4 through 8; no field in this group holds 3.
	 */
	public final static int CATALOG_SUB = 1;
	
	public final static int CATALOG_MODULE = 2;
	
	public final static int CATALOG_FORM = 4;
	
	public final static int CATALOG_LOGIC = 5;
	
	public final static int CATALOG_SERVICE_OBJ = 6;
	
	public final static int CATALOG_SYN_FLOW = 7;
	
	public final static int CATALOG_SCENE = 8;
	
	/**
	 * Each page kind is its catalog kind plus 10, so CATALOG_FORM 4 pairs with PAGE_FORM 14 and
	 * CATALOG_SCENE 8 with PAGE_SCENE 18.
	 */
	public final static int PAGE_FORM = 14;
	
	public final static int PAGE_LOGIC = 15;
	
	public final static int	PAGE_SERVICE_OBJ = 16;
	
	public final static int PAGE_SYN_FLOW = 17;
	
	public final static int	PAGE_SCENE = 18;
	
	/**
	 * =================================================================
	 * ===================================================================
	 *                     标准操作类型定义
	 * ===================================================================
	 * ===================================================================
	 */
	
	/** OP标准操作  */
	public final static int OP_INNER_SPRING_BEAN = 1;
	
	/** OP标准操作  */
	public final static int OP_INNER_JAVA_BEAN = 2;
	
	/** OP标准操作  */
	public final static int OP_INNER_JS = 3;
	
	/** 自定义操作  */
	public final static int OP_CUSTOM = 4;
	
	/** 普通操作 Spring bean */
	public final static int LOGIC_SPRING = 1;
	
	/** 普通操作 Java bean */
	public final static int LOGIC_JAVA = 2;
	
	/** 普通操作 Js bean */
	public final static int LOGIC_JS = 3;
	
	/**
	 * =================================================================
	 * ===================================================================
	 *                     校验规则类型定义
	 * ===================================================================
	 * ===================================================================
	 */
	public final static String VALID_EMAIL = "email";
	
	/**
	 * Rule keys are plain case-sensitive strings, so "postcode" would not equal this key's
	 * "postCode".
	 */
	public final static String VALID_POST_CODE = "postCode";
	
	public final static String VALID_MOBILEPHONE = "mobileTelephone";
	
	public final static String VALID_ID_CARD = "identityCard";
	
	public final static String VALID_PRECISION = "precision";
	
	public final static String VALID_REGEXP = "regexp";
	
	public final static String VALID_LENGTH = "length";
	
	public final static String VALID_LONG_RANGE = "longRange";
	
	public final static String VALID_DOUBLE_RANGE = "doubleRange";
	
	public final static String VALID_JS_FUNCTION = "jsFunction";
	
	public final static String VALID_JS_EXPRESSION = "jsExpression";

	/**
	 * =================================================================
	 * ===================================================================
	 *                  组织机构类型定义
	 * ===================================================================
	 * ===================================================================
	 */
	public final static int TREE_VIRROOT_NODE = 0;
	
	/**
	 * Organisation tree node kinds reuse 0 to 2, the same numbers as CATALOG_ROOT, CATALOG_SUB and
	 * CATALOG_MODULE, so a stored 1 is a static node in this group and a sub-catalog in that one.
	 */
	public final static int TREE_STATIC_NODE = 1;
	
	public final static int TREE_DYMANIC_NODE = 2;
	
	/**
	 * Object kinds are numbered 1 to 3, the same numbers used by the tree node kinds and by
	 * OBJECT_CONTENT_*; only the field name tells them apart.
	 */
	public final static int OBJECT_ENTITY = 1;
	
	public final static int OBJECT_QUERY = 2;
	
	public final static int OBJECT_BASIC = 3;
	
	/** 上传文件title */
	public final static String OBJECT_UPLOAD_ENTITY = "entityObject";
	
	/**
	 * Upload title for query objects, the counterpart of OBJECT_UPLOAD_ENTITY for entity objects.
	 */
	public final static String OBJECT_UPLOAD_QUERY = "queryObject";
	
	/**
	 * Content kinds are numbered 1 to 3 in the order DS, XSD, MyBatis.
	 */
	public final static int OBJECT_CONTENT_DS = 1;
	
	public final static int OBJECT_CONTENT_XSD = 2;
	
	public final static int OBJECT_CONTENT_MYBATIS = 3;
	
	/** 发布状态 */
	public final static int FORM_STATE_PUBLISHED = 1;
	
	/**
	 * Publish states use 1 and 0, the same pair as NODE_PUBLIC/NODE_UNPUBLIC and
	 * ENTITY_STATE_ENABLE/ENTITY_STATE_DISABLE.
	 */
	public final static int FORM_STATE_UNPUBLISHED = 0;
	
	/**
	 * Security scopes count 1 to 5 rather than powers of two, so they cannot be OR-ed together as
	 * flags: user 1 | department 2 gives 3, which is the role scope.
	 */
	public final static int SECURITY_SCOPE_USER = 1;
	
	public final static int SECURITY_SCOPE_DEP = 2;
	
	public final static int SECURITY_SCOPE_ROLE = 3;
	
	public final static int SECURITY_SCOPE_POST = 4;
	
	public final static int SECURITY_SCOPE_PROCESS = 5;
	/**
	 * 代码项
	 */
	/** 代码项 enable */
	public final static int CODE_ENABLE = 1;
	
	/** 代码项 unEnable */
	public final static int CODE_UN_ENABLE = 2;
	
	/** 代码项 根节点 */
	public final static int CODE_TREE_ROOT = 0;
	
	/** 代码项 下级目录 */
	public final static int CODE_SUB_CATALOG = 1;
	
	/** 代码项 基本代码 */
	public final static int CODE_BASIC = 2;
	
	/** 代码项 自定义代码 */
	public final static int CODE_CUSTOM = 3;
	
	/** 代码项 基本代码项 */
	public final static int CODE_BASIC_ITEM = 4;
	
	/**
     * 系统抽取使用的业务关键字
     */
    public final static String ENTITY_BIZ_KEY_ID = "mBizId";
    /**
     * Column for the mBizId property, written as the property name in upper case with underscores:
     * mBizId becomes M_BIZ_ID.
     */
    public final static String ENTITY_BIZ_KEY_Col = "M_BIZ_ID";
    
    /**
     * Same property and column pairing for rBizId, whose column is R_BIZ_ID.
     */
    public final static String ENTITY_RBIZ_KEY_ID = "rBizId";
    public final static String ENTITY_RBIZ_KEY_Col = "R_BIZ_ID";
    
	/**
     * 表单锁定用户
     */
    public final static String ENTITY_LOCK_USER_ID = "lockUser";
    
    /**
     * Column that holds the lockUser property, in the same upper-case underscore form.
     */
    public final static String ENTITY_LOCK_USER_COL = "LOCK_USER";
}
