/*
 * Collects, in one interface, the string constants the form model code uses to build and read JSF
 * pages: namespace URIs and tag prefixes, tag names for basic, layout, tree, toolbar and data grid
 * components, attribute names and values, data type names and grid cell editor names. It has no
 * methods and no mutable state, and every field is implicitly public, static and final, so callers
 * read the constants by name or get them by implementing the interface. Each field has a constant
 * initializer, so the compiler copies its value into every class that uses it, and a change here
 * reaches those classes only when they are recompiled too. Several names share one value, so
 * comparing a string with either of them gives the same result.
 */
package com.gallarel.form.entity.models.utils;

/*
 *  JSF 标签数据
 */
public interface ITagConstants {
	/**
	 *  注册 namespace , JSF component 必须在 faces-config 文件里取注册 namesapce的  URI 与 entity 的 uri 一致
	 */
	public static final String BASIC_JSFURI = "http://platform/basic";

	/**
	 * The five platform URIs differ only in their last path segment (basic, layout, composite,
	 * flow, graphics), and each is compared as a literal string, so one changed character makes it
	 * a different namespace.
	 */
	public static final String LAYOUT_JSFURI = "http://platform/layout";

	public static final String COMPOSITE_JSFURI = "http://platform/composite";

	public static final String FLOW_JSFURI = "http://platform/flow";

	public static final String GRAPHICS_JSFURI = "http://platform/graphics";

	public static final String MATRIX_SHOW_DIALOG = "matrix_show_dialog";//弹开对话框 事件名字

	public static final String MATRIX_COMPONENT_MOVE = "matrix_component_move";//移动component 事件名字

	public static final String COMMONLIB_PATH = "shareliberaries/internalobject";

	public static final String COMMONLIST_NAMESPACE = "http://shareliberaries/internalobject";

	public static final String MatrixUser = "User";
	
	/**
	 * Local names such as CommonList, List and Page carry no namespace of their own; LIST_NAME
	 * below shows one joined with its namespace.
	 */
	public static final String COMMONLIST_LOCALNAME ="CommonList";//commonList 的元数据名称


	public static final String LIST_LOCALNAME ="List";
	
	public static final String PAGE_LOCALNAME ="Page";

	public static final String LIST_NAME ="http://shareliberaries/internalobject:List";//列表元数据名称

	/**
	 * Pairs with COMMONMATRIXFILE_LOCALNAME further down, one giving the namespace and the other
	 * the local name, the same split as COMMONLIST_NAMESPACE and COMMONLIST_LOCALNAME.
	 */
	public static final String COMMONMATRIXFILE_NAMESPACE ="http://shareliberaries.tt";//matrixfile的namespace

	/**
	 * h:form and f:view use the prefixes h and f; TAG_JSFCORE_PREFIX further down holds that same
	 * f on its own.
	 */
	public static final String defaultJSF_TAG_FORM ="h:form";

	public static final String defaultJSF_TAG_VIEW = "f:view";
    
	public static final String defaultHTML_TAG_FORM ="form";
	
	/**
	 * Same tag name as defaultHTML_TAG_FORM in upper case; String.equals is case sensitive, so
	 * code that must accept both spellings has to test each constant.
	 */
	public static final String defaultHTML_TAG_FORM2="FORM";

	public static final String defaultHTML_TAG_HTML ="html";

	/**
	 * Upper-case twin of defaultHTML_TAG_HTML, for the same case-sensitive comparisons.
	 */
	public static final String defaultHTML_TAG_HTML2="HTML";

	public static final String COMMONMATRIXFILE_LOCALNAME ="MatrixFile";//matrixFile 的元数据的名称

	public static final String ANYSIMPLETYPE_NAME ="anySimpleType";

	/**
	 * Holds "Object", the same value as objectType and VALUE_OBJECT2, so all three compare equal.
	 */
	public static final String ANYSIMPLETYPE_NAME2 ="Object";
	
	public static final String ANYSIMPLETYPE_DISPLAY = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";

	public static final String ANYTYPE_DISPLAY="DataObject\ufffd\ufffd\ufffd\ufffd";

	public static final String PAGE_DISPLAY = "\ufffd\ufffd\u04b3\ufffd\ufffd\ufffd";

	public static final String USER_DISPLAY = "\ufffd\u00fb\ufffd\ufffd\ufffd\u03e2";

	public static final String LIST_DISPLAY = "\ufffd\ufffd\ufffd\ufffd";

	public static final String DATE_DISPLAY = "\ufffd\ufffd\ufffd\ufffd";

	public static final String DATETIME_DISPLAY = "\ufffd\ufffd\ufffd\ufffd\u02b1\ufffd\ufffd";

	public static final String BOOLEAN_DISPLAY = "\ufffd\ufffd\ufffd\ufffd";

	public static final String STRING_DISPLAY = "\ufffd\u05b7\ufffd";

	public static final String INTEGER_DISPLAY = "\ufffd\ufffd\ufffd\ufffd";

	public static final String DECIMAL_DISPLAY = "\u02ae\ufffd\ufffd\ufffd\ufffd\u0421\ufffd\ufffd";

	public static final String TIMESTAMP_DISPLAY = "\u02b1\ufffd\ufffd\ufffd";

	public static final String LONG_DISPLAY = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";

	public static final String SIMPLETYPE = "simpleType";
    
	/**
	 * Holds "Page", the same value as PAGE_LOCALNAME.
	 */
	public static final String PAGE ="Page";
	
	public static final String HEXBINARY = "hexBinary";

	public static final String ANYTYPE = "anyType";

	/**
	 * Holds "DataObject", the same value as dataObjectType and VALUE_OBJECT; FULL_OBJECT further
	 * down is the fully qualified form.
	 */
	public static final String ANYTYPE2 = "DataObject";

	/**
	 * Ends with a colon, so it works as a prefix: "testData:" + "name" gives "testData:name".
	 */
	public static final String TESTDATA = "testData:";

	/**
	 * java.lang wrapper types are kept as simple names (String, Integer, Long, Double, Boolean,
	 * Float) while Date, BigDecimal and Timestamp are fully qualified; a name taken from
	 * Class.getName() reads "java.lang.String" and so does not equal stringObjectType.
	 */
	public static final String stringObjectType = "String";

	/**
	 * Same value as FULL_DATE further down.
	 */
	public static final String dateObjectType = "java.util.Date";

	/**
	 * Holds the wrapper name "Integer", not the primitive "int", so a primitive type name does not
	 * match it.
	 */
	public static final String intObjectType = "Integer";


	public static final String decimalObjectType = "java.math.BigDecimal";

	public static final String timeStampType = "java.sql.Timestamp";

	public static final String longObjectType ="Long";

	public static final String doubleObjecType = "Double";

	public static final String booleanObjectType = "Boolean";

	public static final String floatObjectType = "Float";

	public static final String objectType = "Object";
	
	public static final String dataObjectType = "DataObject";
	/**
	 *  普通标签属性
	 */

	public static final String TAG_CSS ="css";

	public static final String URI ="uri";

	public static final String PREFIX ="prefix";

	public static final String string = "string";
	public static final String all ="all";

	/**
	 * In the XML syntax of JSP pages this element declares a tag library through its uri and
	 * prefix attributes, whose names are held by URI and PREFIX above.
	 */
	public static final String TAG_LIB = "jsp:directive.taglib";

	public static final String TAG_BODY = "body";

	/**
	 * Same value as defaultHTML_TAG_HTML.
	 */
	public static final String TAG_HTML = "html";

	/**
	 * Each of these prefixes is m followed by the initial of one of the five namespace segments at
	 * the top: mc composite, ml layout, mb basic, mf flow, mg graphics.
	 */
	public static final String TAG_COMPOSITE_PREFIX ="mc";//自定义component 的常用前缀

	public static final String TAG_LAYOUT_PREFIX ="ml";//自定义component 的常用前缀

	public static final String TAG_BASIC_PREFIX ="mb";//自定义component 的常用前缀

	public static final String TAG_FLOW_PREFIX ="mf";//自定义component 的常用前缀

	public static final String TAG_GRAPHICS_PREFIX ="mg";//自定义component 的常用前缀

	public static final String TAG_JSFCORE_PREFIX ="f";//jsf core library 前缀
	/**
	 *  自定义标签属性
	 */

	public static final String TAG_BODY2 ="BODY";

	/**
	 * Holds "ListBox", the same value as TAG_LIST below, so a tag named ListBox matches both and
	 * the two cannot be told apart by name.
	 */
	public static final String TAG_SELECTMANYLISTBOX ="ListBox";//多选列表框

	/**
	 * Unlike most component tag names here, this one and the next start in lower case, the
	 * spelling of the standard JSF h:selectOneListbox and h:selectBooleanCheckbox tags.
	 */
	public static final String TAG_SELECTONELISTBOX = "selectOneListbox";//单选列表框

	public static final String TAG_SELECTBOOLEANCHECKBOX ="selectBooleanCheckbox";//是否复选框

	public static final String TAG_DATETEXTBOX ="DateTextBox";//日期控件

	public static final String TAG_COMBOBOX ="ComboBox";//常用控件

	public static final String TAG_MULTISELECT ="MultiFilteringSelect";//多选持控件

	public static final String TAG_RICHTEXT = "RichText";//富文本域

	public static final String TAG_INPUTTEXTAREA ="InputTextArea";//输入文本域

	public static final String TAG_COMMANDBUTTON ="CommandButton";

	public static final String TAG_COMMANDLINK = "CommandLink";

	public static final String TAG_IMAGEBUTTON ="ImageButton";

	public static final String TAG_LIST ="ListBox";//列表框

	public static final String TAG_ACTIONSUPPORT ="ActionSupport";

	public static final String TAG_MATRIXFORM ="Form";//form标签

	/**
	 * Same value as TAG_TREENODE_DYNAMIC further down.
	 */
	public static final String TAG_DYNAMICTREENODE ="DynamicTreeNode";//树节点<TreeNode>

	public static final String TAG_IMAGE ="Image";//图片

	public static final String TAG_MESSAGE ="Message";//校验提示

	public static final String TAG_MESSAGES ="Messages";//校验提示

	public static final String TAG_OUTPUTTEXT ="OutputText";//列表文本

	public static final String TAG_OUTPUTLABEL ="OutputLabel";//单行文本

	public static final String TAG_NUMBERSPINNER ="NumberSpinner";

	public static final String TAG_TIMEFIELD ="TimeField";//时间控件

	public static final String TAG_LINE ="Line";//直线

	public static final String TAG_UPLOADFILE ="UploadFile";//uploadfile 单个

	public static final String TAG_UPLOADFILEBASE ="UploadFileBase";//uplaodfile 多个
	
	public static final String TAG_STEPSCHOOSE="StepsChoose";//分步选取
	
	public static final String TAG_STEPSCHOOSEINPUTDATA="StepsChooseInputData";//分步选取输入数据

	public static final String TAG_PROCESSMONITOR = "ProcessMonitor";
	
	public static final String TAG_DIALOG="Dialog";//dialog
	
	public static final String TAG_DIALOGPARAM = "DialogParam";
	
	public static final String TAG_PROVIDER = "Provider";//provider
	
	public static final String TAG_SIMPLEPROVIDER = "SimpleProvider";
	
	public static final String TAG_PAGINATION="DataPaginator";//分页
	
	public static final String TAG_INPUTTEXT ="InputText";//输入文本
	
	public static final String TAG_INPUTHIDDEN = "InputHidden";
	
	public static final String TAG_INPUTSECRET = "InputSecret";
	
	public static final String TAG_CHECKBOX = "CheckBox";
	
	public static final String TAG_RADIO = "Radio";
	
	public static final String TAG_CHECKBOXGROUP = "CheckBoxGroup";
	
	public static final String TAG_RADIOGROUP="RadioGroup";
	
	public static final String TAG_MATRIXSELECTITEMS ="MatrixSelectItems";
	
	public static final String TAG_MULTILABEL = "MultiLabel";

	/**
	 * Layout and container tag names from here to TAG_RELATIVELAYOUT start in lower case, unlike
	 * the component tag names above, and must be compared in exactly that case.
	 */
	public static final String TAG_ABSOLUTELAYOUT = "absoluteLayout";

	public static final String TAG_TABCONTAINER = "tabContainer";

	public static final String TAG_SECTIONSTACK = "sectionStack";

	public static final String TAG_TABPANEL = "tabPanel";

	public static final String TAG_SECTION = "section";

	public static final String TAG_SECTIONCONTENT = "sectionContent";
	
	/**
	 * Same value as TAG_DEFINED further down.
	 */
	public static final String TAG_USERDEFINED ="DefinedComponent";//自定义标签

	public static final String TAG_PANELCONTENT ="panelContent";

	public static final String TAG_HORIZONTALCONTAINER ="horizontalContainer";
	
	public static final String TAG_VERTICALCONTAINER = "verticalContainer";
	
	public static final String TAG_BORDERPANEL = "borderPanel";
	
	public static final String TAG_TABBAR="tabBar";
	
	public static final String TAG_HEADERCONTROL ="headerControl";
	
	public static final String TAG_FOOTERCONTROL = "footerControl";
	
	public static final String TAG_VIEW = "view";
	
	public static final String TAG_RELATIVELAYOUT = "relativeLayout";
	
	public static final String TAG_TREE ="Tree";//树
	
	public static final String TAG_TREENODE_STATIC = "StaticTreeNode";//node
	
	public static final String TAG_TREENODE_DYNAMIC = "DynamicTreeNode";//dynamic node

	/**
	 * This is TAG_TREENODE_DYNAMIC with "Type" appended, so a startsWith("DynamicTreeNode") test
	 * matches both names while equals matches only one.
	 */
	public static final String TAG_TREENODE_TYPE ="DynamicTreeNodeType";

	public static final String TAG_TREEMENU ="TreeMenu";
	
	public static final String TAG_TREEMENUITEM = "TreeMenuItem";
	
	public static final String TAG_DEFINED ="DefinedComponent";

	public static final String TAG_MATRIXTREENODE ="MatrixTreeNode";//matrix树节点

	public static final String TAG_TOOLBAR ="ToolBar";//工具栏

	public static final String TAG_TOOLBARITEM = "ToolBarItem";//工具栏Item项

	public static final String TAG_TOOLBARMENU = "ToolBarMenu";//工具栏menu

	public static final String TAG_TOOLBARSEPERATOR = "ToolBarSeperator";//工具栏分割线
	
	/**
	 * The standard HTML table element names, in lower case; unlike form, html and body, they have
	 * no upper-case twin here.
	 */
	public static final String TAG_TABLE = "table";//table

	public static final String TAG_TR = "tr";
	
	public static final String TAG_TBODY = "tbody";
	
	public static final String TAG_TD = "td";

	public static final String TAG_TH = "th";
	
	public static final String TAG_TFOOT = "tfoot";
	
	public static final String TAG_THEAD = "thead";
	
	public static final String TAG_TITELPANEL = "titlePanel";//TitlePanel 面板分割带内容区

	public static final String TAG_PANELGROUP = "panelGroup";//面板组分割面板

	public static final String TAG_DATAGRID ="DataGrid";//DataGrid 数据表格

	public static final String TAG_DATAVIEW="DataView";//DataView 

	public static final String TAG_DATAROW ="DataRow";//DataRow

	public static final String TAG_DATACELL = "DataCell";
	
	public static final String TAG_DATAHIDDENCELLS = "HiddenCells";
	
	public static final String TAG_DATAHIDDENCELL ="HiddenCell";
	
	public static final String TAG_DATAGRIDACTIONS = "DataGridActions";
	
	public static final String TAG_DGUPDATEACTION = "DGUpdateAction";
	
	public static final String TAG_DGSELECTACTION ="DGSelectAction";

	public static final String TAG_RADIOPANEL ="radioPanel";
	
	public static final String TAG_DATAFORM ="DataForm";//DataForm 表单布局
	
	public static final String TAG_QUERYFORM = "QueryForm";
	
	public static final String TAG_QUERYFIELD = "QueryField";
	
	public static final String Tag_QUERYCONDITION = "QueryCondition";
	/**
	 * 自定义标签属性常量
	 */

	public static final String ATTR_STYLECLASS ="styleClass";

	public static final String hasHiddenLine ="hasHiddenLine";

	public static final String ATTR_BACKGROUND_IMAGE ="background-image";
	
	/**
	 * Standard CSS property name; VALUE_REPEAT, VALUE_REPEAT_X, VALUE_REPEAT_Y and VALUE_NO_REPEAT
	 * further down are the values CSS accepts for it.
	 */
	public static final String ATTR_BACKGROUND_REPEAT = "background-repeat";
	
	public static final String ATTR_BACKGROUND_POSITION ="background-position";

	public static final String ATTR_XSDURI = "xsdtype";

	public static final String ATTR_LOCALPART ="localPart";

	/**
	 * Differs from Tag_QUERYCONDITION only in the case of its first letter; one is an attribute
	 * name and the other a tag name, and a case-insensitive comparison would treat them as equal.
	 */
	public static final String ATTR_QUERYCONDITION ="queryCondition";//查询条件

	public static final String ATTR_ITEMLABEL = "itemLabel";//显示内容文本

	public static final String ATTR_ENTRYTYPEDISPLAY = "entryTypeDisplay";//实体类型显示器 
	
	public static final String ATTR_ITEMVALUE = "itemValue";//值

	public static final String ATTR_PARENTNAME = "parentName";//父节点名称

	public static final String ATTR_PARENTID = "parentId";//父节点id

	public static final String ATTR_GETDATATYPE = "getDataType";//查询数据类型

	public static final String ATTR_ENTITY = "entity";//实体类型

	public static final String ATTR_NAMESPACEURI = "namespaceURI";
	
	public static final String ATTR_HIDDENBORDER ="hiddenBorder";
	
	public static final String ATTR_HIDDENALLOW ="hiddenAllow";
	
	public static final String ATTR_OPEN = "open";
	
	public static final String ATTR_BORDERCOLOR = "bordercolor";
	
	public static final String ATTR_GRID_STATISTICROWSTYLE ="statisticRowStyle";//统计行样式
	
	public static final String ATTR_GRID_STATISTICTITLE = "statisticTitle";//统计行标题样式
	
	public static final String ATTR_GRID_INITDATA = "initData";//初始化数据
	
	public static final String ATTR_GRID_FREEZECOLUMNCOUNT ="freezeColumnCount";//冻结列数
	
	/**
	 * Holds "showIcon", the same value as ATTR_SHOWICOM further down.
	 */
	public static final String ATTR_GRID_SHOWICON = "showIcon";//是否显示icon
	
	public static final String ATTR_GRID_SORTLISTENER = "sortListener";//排序监听器
	
	public static final String ATTR_GRID_PAGINATION = "pagination"; //分页器
	
	public static final String ATTR_GRID_SELECTABLE= "selectable";//可选控制
	
	/**
	 * Holds "canSelectAll", the same value as ATTR_GRID_CANSELECTALL below, so both names read and
	 * write the same attribute.
	 */
	public static final String ATTR_GRID_QUICKMULTISELECT="canSelectAll";//快速全选

	public static final String ATTR_MULTISELECT ="multiSelect";
	
	public static final String ATTR_GRID_SHOWSELECTORVIEW="showSelectorView";//显示选择器
	
	/**
	 * The attribute name is "provider", distinct from the "dataProvider" held by ATTR_PROVIDER, so
	 * a value stored under one is not found under the other.
	 */
	public static final String ATTR_GRID_PROVIDERID = "provider";
	
	public static final String ATTR_GRID_CREATEBUTTON = "createButton";
	
	public static final String ATTR_SHOWLINENUMBER = "showLineNumber";

	public static final String ATTR_STARTLINENUMBER = "startLineNumber";
	
	public static final String ATTR_GRID_SELECTORVIEWWIDTH ="selectorViewWidth";//选择器View宽度
	
	public static final String ATTR_GRID_RENDERTYPE ="renderType";
	
	public static final String ATTR_GRID_SELECTIONTYPE="selectionType";
	
	public static final String ATTR_GRID_SELECTIONAPPEARANCE="selectionAppearance";
	
	public static final String ATTR_GRID_CANSELECTALL="canSelectAll";
	
	public static final String ATTR_GRID_PRIMARYKEY = "primaryKey";
	
	public static final String ATTR_GRID_FOREIGNKEY = "foreignKey";
	
	public static final String ATTR_GRID_ROOTVALUE ="rootValue";
	
	/**
	 * Holds "canSort", the same value as ATTR_SORTABLE further down.
	 */
	public static final String ATTR_GRID_CANSORT = "canSort";//TreeGrid是否可以排序
	
	public static final String ATTR_GRID_CANMULTISORT ="canMultiSort";//TreeGrid是否可以多层排序
	
	/**
	 * These three values spell "tile", not "title", and page markup has to use these exact
	 * strings.
	 */
	public static final String ATTR_VIEW_TITLEWIDTH ="tileWidth";//视图title宽度

	public static final String ATTR_VIEW_TITLEHEIGHT = "tileHeight";//视图图片高度

	public static final String ATTR_VIEW_TITLEPROPERTY = "tileProperty";// 视图title属性名称

	public static final String ATTR_VIEW_IMAGEURLPREFIX = "imageURLPrefix";//视图显示图片前缀

	public static final String ATTR_NAME = "name";

	public static final String ATTR_TYPE = "type";

	public static final String ATTR_VALUE = "value";

	public static final String ATTR_ALT = "alt";

	public static final String ATTR_CONDITION = "condition";//条件表达式

	public static final String ATTR_HEADERSTYLES ="headerStyles";//表头样式

	public static final String ATTR_NORESIZE = "canDragResize";//表格列是否可缩放
	
	public static final String ATTR_STYLES = "styles";
	
	public static final String ATTR_STYLE = "style";

	public static final String ATTR_CELLCLASSES = "cellClasses";//cell class

	public static final String ATTR_STATISTICCOLUMNSTYLES = "statisticColumnStyles";

	/**
	 * The DATAGRID_OPERATE_ constants near the end of the interface, "avg" and "sum", are the
	 * operation names documented for statistics.
	 */
	public static final String ATTR_STATISTICOPERATE = "statisticOperate";

	public static final String ATTR_FORMATSTYLE = "formatStyle";
	
	/**
	 * Holds "currency", the same string as DAGAGRID_FORMATSTYLE_CURRENCY further down, so a format
	 * style and this attribute name compare equal.
	 */
	public static final String ATTR_CURRENCY = "currency";
	
	public static final String ATTR_PATTERN = "formatPattern";
	
	public static final String ATTR_PLACES = "places";
	
	public static final String ATTR_EDITABLE = "canEdit";
	
	public static final String ATTR_REQUIRED = "required";
	
	
	public static final String ATTR_CONSTRAINT = "constraint";
	
	public static final String ATTR_EDITOR = "editor";
	
	public static final String ATTR_STATISTIC = "statistic";
	
	public static final String ATTR_HEADERTITLE ="title";
	
	public static final String ATTR_SELECTED = "selected";
	
	public static final String ATTR_ID = "id";
	
	public static final String ATTR_SORTABLE = "canSort";
	
	
	public static final String ATTR_DISPLAYTYPE = "displayType";
	
	public static final String ATTR_PROPERTYNAME = "propertyName";
	
	public static final String ATTR_HASPROPERTYCELL = "isProperty";//是否有属性列
	
	public static final String ATTR_PROPERTYTYPE = "propertyType";
	/**
	 *  改为可编辑时,用于绑定属性的原始表达式
	 */
	public static final String ATTR_PROVIDER = "dataProvider";

	public static final String ATTR_DEFAULTVALUE = "defaultValue";
	/**
	 * dataGrid pagination 每页的数据量
	 */
	public static final String ATTR_PAGINATORPERPAGECOUNT = "paginatorPerPageCount";
	
	public static final String ATTR_SHOWGOTEXT = "showGoText";
	/**
	 * dataGrid pagination 总量
	 */
	public static final String ATTR_SHOWTOTALSTATUS = "showTotalStatus";

	public static final String ATTR_DATAGRID = "dataGrid"; //datagrid 的value expression, 使用#{}

	public static final String TAG_DISPLAY_TYPE =//标签显示类型
	        "DataCellDisplayType";

	public static final String ATTR_ACTIONSOURCEID =
	        "actionSourceId";

	public static final String ATTR_PARAMS = "params";

	public static final String ATTR_SHOWDYNAMICPAGING = "showDynamicPaging";

    public static final String ATTR_EXPANDALL = "expandAll";
    
    
    public static final String ATTR_ENABLEDND = "enableDND";
    
    public static final String ATTR_LOADMODE = "loadMode";
    
    public static final String ATTR_ICONCLASS = "iconClass";
    
    /**
     * The two icon attribute names differ ("iconClass" and "icon"), so a lookup under one does not
     * see a value stored under the other.
     */
    public static final String ATTR_ICONCLASS2 = "icon";
    
    public static final String ATTR_CUSTOMICON = "customIcon";
    
    public static final String ATTR_CASCADE = "cascade";

    public static final String ATTR_HREFTARGET = "hrefTarget";

    public static final String ATTR_MENUID = "menuId";

    public static final String ATTR_SUBMENUID = "subMenuId";

    public static final String ATTR_ENTITYTYPE = "entityType";

    public static final String ATTR_ENTITYID = "entityId";

    public static final String ATTR_LOADALLCHILDREN = "loadAllChildren";

    public static final String ATTR_PROPERTY = "property";

    public static final String ATTR_CHILDRENPROPERTY = "childrenProperty";

    public static final String ATTR_ROOTENTITYID = "rootEntityId";

    public static final String ATTR_SEQUENCEPROPERTY = "sequenceProperty";

    public static final String ATTR_SELFCHILDREN = "selfChildren";

    public static final String ATTR_EXTR1 = "extr1";

	public static final String ATTR_EXTR2 = "extr2";

	public static final String ATTR_EXTR3 = "extr3";

	public static final String ATTR_IDBINDING = "idbinding";

	public static final String ATTR_EXPENDABLE = "expandable";
	
	public static final String ATTR_TYPEEXPRESSION = "typeExpression";
	
	public static final String ATTR_TYPENAME = "typeName";
	
	public static final String ATTR_CONDITIONS = "conditions";
	
	public static final String ATTR_INITCONDITIONS = "initConditions";
	
	/**
	 * RELATIVE and ABSOLUTE below are two of the values CSS allows for the position property named
	 * here.
	 */
	public static final String ATTR_POSITION = "position";
	
	/**
	 * The leading underscore is part of the name. VALUE_LAYOUT2_FLOW and VALUE_LAYOUT2_ABS below
	 * share its LAYOUT2 part, and their names mark flow and absolute layout.
	 */
	public static final String ATTR_LAYOUT2 = "_layout";
	
	public static final String ATTR_ACTION = "action" ;
	
	public static final String ATTR_REALLINE = "realLine";
	
	public static final String ATTR_LINECOLOR = "linecolor";
	
	/**
	 * Each of these action names ends in "Action", the string VALUE_ACTION holds further down; for
	 * example "onSelect" + VALUE_ACTION gives "onSelectAction".
	 */
	public static final String VALUE_ONSELECT = "onSelectAction";

	public static final String VALUE_ONDROP = "onDropAction";

	public static final String VALUE_ONREMOVE = "onRemoveAction";

	public static final String VALUE_ONMOVEUP = "onMoveUpAction";

	public static final String VALUE_ONMOVEDOWN = "onMoveDownAction";

	public static final String VALUE_LOADCHILDREN = "loadChildrenAction";

	/**
	 * Same value as ATTR_ENTITY, though this one is used as a value and that one as an attribute
	 * name.
	 */
	public static final String VALUE_ENTITY = "entity";
	
	public static final String VALUE_LAYOUT2_FLOW = "flowlayout";
	
	public static final String VALUE_LAYOUT2_ABS = "xylayout";
	
	public static final String RELATIVE = "relative";
	
	public static final String ABSOLUTE = "absolute";
	
	public static final String VALUE_POSITION2 = "";
	
	public static final String VALUE_COLOR_RED = "red";
	
	public static final String VALUE_COLOR_BLUE = "blue";
	
	public static final String VALUE_COLOR_YELLOW = "yellow";
	
	/**
	 * Each hairline class is "hairline_table_" plus a colour word: with VALUE_COLOR_RED,
	 * "hairline_table_" + "red" gives this value; the black variant has no colour constant of its
	 * own.
	 */
	public static final String VALUE_HAIRLINE_RED_CLASS = "hairline_table_red";
	
	public static final String VALUE_HAIRLINE_BLACK_CLASS ="hairline_table_black";
	
	public static final String VALUE_HAIRLINE_BLUE_CLASS ="hairline_table_blue";
	
	public static final String VALUE_HAIRLINE_YELLOW_CLASS = "hairline_table_yellow";
	
	/**
	 * Each default size carries its px unit and a trailing semicolon, so it ends a style
	 * declaration by itself; appending another ";" produces ";;".
	 */
	public static final String VALUE_DEFAULT_WIDTH ="40px;";
	
	public static final String VALUE_DEFAULT_CELLHEIGHT = "32px;";
	
	public static final String VALUE_DEFAULT_CELLHWIDTH = "200px;";
	
	public static final String VALUE_REPEAT_X ="repeat-x";
	
	public static final String VALUE_REPEAT_Y ="repeat-y";
	
	public static final String VALUE_DATETIME="dateTime";
	
	public static final String VALUE_REPEAT="repeat";
	
	public static final String VALUE_NO_REPEAT="no-repeat";
	
	public static final String VALUE_V_STRETCH ="v-stretch";
	
	public static final String VALUE_H_STRETCH ="h-stretch";
	
	/**
	 * left, right and center are values of CSS text-align; top, bottom and middle below are values
	 * of CSS vertical-align.
	 */
	public static final String VALUE_LEFT ="left";
	
	public static final String VALUE_RIGHT ="right";
	
	public static final String VALUE_CENTER ="center";
	
	public static final String VALUE_TOP ="top";
	
	public static final String VALUE_BOTTOM ="bottom";
	
	public static final String VALUE_MIDDLE ="middle";
	
	/**
	 * Unlike the single alignment words above, this is a whole CSS declaration with property,
	 * value and semicolon, ready to append to a style string.
	 */
	public static final String VALUE_TEXTALIGN ="text-align: center;";
	
	public static final String VALUE_XSDPREFIX ="sdo";
	
	public static final String VALUE_JAVABEANPREFIX ="javaBean";
	
	/**
	 * Boolean flags are kept as strings; Boolean.parseBoolean turns "true" into true, ignoring
	 * case, and anything else, null included, into false.
	 */
	public static final String VALUE_TRUE = "true";
	
	public static final String VALUE_FALSE = "false";
	
	public static final String VALUE_RADIO = "radio";
	
	public static final String VALUE_REFRESH = "refresh";
	
	public static final String VALUE_REMOVE = "remove";
	
	public static final String VALUE_MOVEDOWN = "movedown";
	
	public static final String VALUE_MOVEUP = "moveup";
	
	public static final String VALUE_OTHER = "other";
	
	public static final String VALUE_MATRIXCLIENTTREENODE = "MatrixClientTreeNode";
	
	public static final String VALUE_BAR ="bar";
	
	public static final String VALUE_PIE="pie";
	
	public static final String VALUE_LINE="line";
	
	public static final String VALUE_INFO="info";
	
	public static final String VALUE_OBJECT="DataObject";
	
	public static final String VALUE_OBJECT2="Object";
	
	/**
	 * Fully qualified name of the DataObject interface in the Service Data Objects API, whose
	 * simple name "DataObject" also appears as ANYTYPE2, dataObjectType and VALUE_OBJECT.
	 */
	public static final String FULL_OBJECT = "commonj.sdo.DataObject";
	/**
	 * Constants
	 */
	
	public static final String VALUE_UPDATAACTION_ID = "_update1";
	
	/**
	 * The two action ids are "_update1" and "_select1"; VALUE_UPDATE and VALUE_SELETE below hold
	 * the same words without the underscore and digit.
	 */
	public static final String VALUE_SELECTACTION_ID="_select1";
	
	public static final String VALUE_SORT="sort";
	
	public static final String VALUE_DELETE ="delete";
	
	public static final String VALUE_SELETE ="select";
	
	public static final String VALUE_UPDATE ="update";
	
	public static final String VALUE_ACTION ="Action";
	
	public static final String VALUE_PAGINATE="page";//分页
	
	/**
	 * Same value as dateObjectType near the top.
	 */
	public static final String FULL_DATE="java.util.Date";//Date
	
	public static final String FULL_LIST="java.util.List";//list
	
	/**
	 * Each of these keys has its own field name as its value, for example GRID_TRANSFER_ROW holds
	 * "GRID_TRANSFER_ROW", in upper case unlike the attribute names elsewhere.
	 */
	public static final String GRID_TRANSFER_ROW = "GRID_TRANSFER_ROW";

	public static final String GRID_FIXEDROWS ="GRID_FIXEDROWS";

	public static final String GRID_CHECKBOX_CELL ="GRID_CHECKBOX_CELL";

	public static final String GRID_TABLE_UTIL = "GRID_TABLE_UTIL";
	
	public static final String ATTR_SHOWSEQUENCE = "showSequence";
	
	/**
	 * Holds "showIcon", the same value as ATTR_GRID_SHOWICON.
	 */
	public static final String ATTR_SHOWICOM = "showIcon";
	
	public static final String GRID_ROW_INDEX = "GRID_ROW_INDEX";
	/**
	 * 在datagrid中列的class缩写
	 */
	public static final String DATAGRID_ROW_FIXED="rowVar";//fixed table
	
	public static final String DATAGRID_TEXT_TYPE ="text_type";//文本
	
	public static final String DATAGRID_PICTURE_TYPE ="picture_type";//图片 文本 没有链接
	
	public static final String DATAGRID_LINK_TYPE ="link_type";//有链接 文字没有图片
	
	public static final String DATAGRID_PICTURE_LINK_TYPE = "picture_link_type";//有链接 有图片 无文字
	
	public static final String DATAGRID_PICTURE_FLOW_LINK = "picture_flow_link";//有链接 有图片 有文字
	
	public static final String DATAGRID_FLOW_LINK = "flow_link_type";//无链接 无图片 有文字
	
	/**
	 * "link" is a substring of link_type, picture_link_type, picture_flow_link and flow_link_type,
	 * so a contains("link") test matches all of them; only equals singles out this value.
	 */
	public static final String DATAGRID_LINK = "link";
	
	public static final String DATAGRID_FUNC_TYPE="func_type";//函数
	
	/**
	 * Values beginning with "dojox.grid.cells." are dotted class names in the Dojo grid's cells
	 * namespace, while DATAGRID_DATATIME_EDIT_TYPE and DATAGRID_TIME_EDIT_TYPE hold plain words
	 * with no package.
	 */
	public static final String DATAGRID_SELECT_EDIT_TYPE = "dojox.grid.cells.Select";//编辑器的select类型
	
	public static final String DATAGRID_DATE_EDIT_TYPE ="dojox.grid.cells.DateTextBox";//编辑日期类型
	
	public static final String DATAGRID_CHECK_EDIT_TYPE= "dojox.grid.cells.CheckBox";//编辑时的check类型
	
	
	public static final String DATAGRID_TEXT_EDIT_TYPE = "dojox.grid.cells.Editor";//可文本编辑
	
	public static final String DATAGRID_NUMBER_EDIT_TYPE = "dojox.grid.cells.NumberEditor";
	
	public static final String DATAGRID_DIALOG_EDIT_TYPE = "dojox.grid.cells.DialogEditor";
	
	public static final String DATAGRID_DATATIME_EDIT_TYPE ="datetime";//日期时间类型
	
	public static final String DATAGRID_TIME_EDIT_TYPE = "time";//时间类型
	/**
	 * the type of Statistic Operate
	 */
	public static final String DATAGRID_OPERATE_AVGTYPE ="avg"; //平均数
	
	public static final String DATAGRID_OPERATE_SUMTYPE = "sum";//求和
	/**
	 * the type of Data Format in client
	 */
	public static final String DATAGRID_FORMATSTYLE_NORMAL ="normal";//一般类型 
	
	public static final String DAGAGRID_FORMATSTYLE_NUMBER = "number";//数字类型
	
	/**
	 * Holds "currency", the same string as ATTR_CURRENCY, so this format style and that attribute
	 * name compare equal.
	 */
	public static final String DAGAGRID_FORMATSTYLE_CURRENCY = "currency";//货币类型
	
	/**
	 * Shares the word "date" with the suffix of DATAGRID_DATE_EDIT_TYPE's class name but is
	 * matched as a whole string, so only the exact value "date" selects it.
	 */
	public static final String DATAGRID_FORMATSTYLE_DATE = "date";
	
	public static final String DATAGRID_FORMATSTYLE_CUSTOMFUNCTION = "custom_function";//自定义函数
	/**
	 * Selector View width
	 */
	public static final int DATAGRID_SELECTOR_WIDTH = 31;
	/**
	 * default px
	 */
	public static final String px = "px";
}
