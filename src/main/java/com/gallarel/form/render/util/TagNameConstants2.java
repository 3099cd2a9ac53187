/*
 * Holds string constants naming form components in two parallel sets: renderer types, each
 * prefixed "matrix.faces.", and bare model names such as "InputText" or "DataGrid". The class has
 * only fields, so nothing here maps one set to the other. Every field is a public static final
 * String set from a literal, which makes each a compile-time constant that Java copies into the
 * classes using it; a changed value reaches those classes only after they are recompiled.
 */
package com.gallarel.form.render.util;

/**
 * Every member is static and the class holds no instance state, so the fields are read through the
 * class name.
 */
public class TagNameConstants2 {
	/**
	 * Renderer types for input, button, selection, data and dialog components; those for layout
	 * and panel components follow the model names at the end of the class. In many pairs the text
	 * after "matrix.faces." equals the model name, as "matrix.faces.InputText" with INPUT_TEXT
	 * "InputText", but several pairs differ, so neither can be built from the other by adding or
	 * stripping the prefix.
	 */
	public final static String FILTERINPUT_TEXT_RENDER = "matrix.faces.FilterInputText";
	public final static String INPUT_TEXT_RENDER = "matrix.faces.InputText";
	public final static String RICH_TEXT_RENDER = "matrix.faces.RichText";
	public final static String INPUT_HIDDEN_RENDER = "matrix.faces.InputHidden";
	/**
	 * INPUT_DATE_RENDER and INPUT_TIME_RENDER end in "InputDate" and "InputTime", whereas the
	 * model names DATE_TEXT and TIME_TEXT are "DateTextBox" and "TimeField".
	 */
	public final static String INPUT_DATE_RENDER = "matrix.faces.InputDate";
	public final static String INPUT_TIME_RENDER = "matrix.faces.InputTime";
	public final static String NUMBER_SPINNER_RENDER = "matrix.faces.NumberSpinner";
	public final static String INPUT_TEXTAREA_RENDER = "matrix.faces.InputTextArea";
	/**
	 * The label renderer ends in "Label" while LABEL holds "OutputLabel".
	 */
	public final static String LABEL_RENDER = "matrix.faces.Label";
	public final static String IMAGE_RENDER="matrix.faces.Image";
	public final static String INNERHTML_RENDER="matrix.faces.InnerHtml";
	
	/**
	 * The spelling "Seperator" is part of the value here and in TOOLBAR_SEPERATOR; String
	 * comparison is exact and case-sensitive, so respelling either constant gives a different
	 * string.
	 */
	public final static String TOOLBAR_SEPERATOR_RENDER="matrix.faces.ToolBarSeperator";
	public final static String COMMAND_BUTTON_RENDER = "matrix.faces.CommandButton";
	public final static String COMMAND_LINK_RENDER = "matrix.faces.CommandLink";
	public final static String IMAGE_BUTTON_RENDER = "matrix.faces.ImageButton";
	public final static String TOOLBAR_ITEM_RENDER = "matrix.faces.ToolBarItem";
	public final static String TOOLBAR_MENU_RENDER = "matrix.faces.ToolBarMenu";
	public final static String TOOLBAR_RENDER = "matrix.faces.ToolBar";
	
	public final static String COMBOBOX_RENDER = "matrix.faces.ComboBox";
	public final static String CHECKBOX_RENDER = "matrix.faces.CheckBox";
	public final static String CHECKBOXGROUP_RENDER = "matrix.faces.CheckBoxGroup";
	public final static String RADIO_RENDER = "matrix.faces.Radio";
	public final static String RADIOGROUP_RENDER = "matrix.faces.RadioGroup";
	public final static String LISTBOX_RENDER = "matrix.faces.ListBox";
	public final static String MULTIFILTERING_SELECT_RENDER="matrix.faces.MultiFilteringSelect";
	public final static String POPUPSELECTDIALOG_RENDER="matrix.faces.PopupSelectDialog";
	
	
	/**
	 * The single-file renderer ends in "UploadFileBase", the same text as FILEUPLOAD, while the
	 * multi-file renderer ends in "UploadFile" and its model name MULTIFILEUPLOAD is the
	 * lower-camel "multiFileUpload".
	 */
	public final static String FILEUPLOAD_RENDER =	"matrix.faces.UploadFileBase";
	public final static String MULTIFILEUPLOAD_RENDER =	"matrix.faces.UploadFile";
	
	public final static String INCLUDEFORM_RENDER =	"matrix.faces.IncludeForm";
	public final static String PAGINATOR_RENDER = "matrix.faces.Paginator";
	public final static String DATAGRID_RENDER = "matrix.faces.DataGrid";
	public final static String DATACELL_RENDER = "matrix.faces.DataCell";
	public final static String QUERYLIST_RENDER = "matrix.faces.QueryList";
	public final static String EDITLIST_RENDER = "matrix.faces.EditList";
	
	public final static String DATAVIEW_RENDER = "matrix.faces.DataView";
	public final static String TREE_RENDER = "matrix.faces.Tree";
	public final static String DATALIST_RENDER = "matrix.faces.DataList";
	public final static String EDITFORM_RENDER="matrix.faces.EditForm";
	public final static String EDITFIELD_RENDER="matrix.faces.EditField";
	
	public final static String QUERYVIEW_RENDER="matrix.faces.QueryView";
	public final static String CUSTOMCOMPONENT_RENDER="matrix.faces.CustomComponent";
	
	public final static String DIALOGS_RENDER="matrix.faces.Dialogs";
	public final static String DIALOG_RENDER = "matrix.faces.Dialog";
	public final static String MENUS_RENDER="matrix.faces.Menus";
	public final static String MENU_RENDER = "matrix.faces.Menu";
	
	/**
	 * VIEW_ROOT_RENDER pairs with VIEW_ROOT "view", and FORM_RENDER ends in "SmartClientForm"
	 * while FORM is "Form".
	 */
	public final static String VIEW_ROOT_RENDER = "matrix.faces.ViewRoot";
	public final static String FORM_RENDER = "matrix.faces.SmartClientForm";

	
	//组件模型 
	public final static String FILTERINPUT_TEXT = "FilterInputText";
	/**
	 * INPUT_TEXT and FILTERINPUT_TEXT just above are matched by renderer constants, but
	 * INPUT_RANGESLIDER has no renderer constant in this class.
	 */
	public final static String INPUT_TEXT = "InputText";
	public final static String INPUT_RANGESLIDER = "InputRangeSlider";
	public final static String RICH_TEXT = "RichText";
	public final static String DATE_TEXT="DateTextBox";
	public final static String TIME_TEXT="TimeField";
	public final static String NUMBER_SPINNER = "NumberSpinner";
	public final static String INPUT_TEXTAREA="InputTextArea";
	public final static String INPUT_HIDDEN = "InputHidden";
	
	/**
	 * INPUT_HIDDENS and HIDDEN_ITEMS, like the DATASOURCE constants and DATAROW or DATAVIEWITEM,
	 * have no renderer counterpart here.
	 */
	public final static String INPUT_HIDDENS = "InputHiddens";
	public final static String HIDDEN_ITEMS = "HiddenItems";
	
	//弹出窗口相关属性
	public final static String DIALOGS = "Dialogs";
	public final static String DIALOG = "Dialog";
	/**
	 * CALLBACKDIALOG, OPENDIALOG, OPENPARAM and CALLBACKVALUE hold lower-camel values, unlike the
	 * capitalised component names around them; case matters because String.equals is
	 * case-sensitive.
	 */
	public final static String CALLBACKDIALOG="callback";
	public final static String OPENDIALOG="openDialog";
	public final static String OPENPARAM="openParam";
	public final static String CALLBACKVALUE="callbackValue";
	
	
	
	public final static String LABEL = "OutputLabel";
	public final static String IMAGE = "Image";
	public final static String INNERHTML = "InnerHtml";
	public final static String COMMAND_BUTTON = "CommandButton";
	public final static String COMMAND_LINK = "CommandLink";
	public final static String IMAGE_BUTTON = "ImageButton";
	public final static String TOOLBAR_ITEM = "ToolBarItem";
	public final static String TOOLBAR_MENU = "ToolBarMenu";
	public final static String TOOLBAR_SEPERATOR = "ToolBarSeperator";
	public final static String TOOLBAR = "ToolBar";
	
	//菜单
	public final static String MENUS = "Menus";
	public final static String MENU = "Menu";
	/**
	 * MENUITEM has no renderer constant, unlike MENUS and MENU.
	 */
	public final static String MENUITEM = "MenuItem";

	
	public final static String DATASOURCES = "DataSources";
	public final static String DATASOURCE = "DataSource";
	public final static String DATASOURCEITEM="DataSourceItem";
	
	public final static String COMBOBOX = "ComboBox";
	public final static String CHECKBOX = "CheckBox";
	public final static String CHECKBOXGROUP = "CheckBoxGroup";
	public final static String RADIO = "Radio";
	public final static String RADIOGROUP = "RadioGroup";
	public final static String LISTBOX = "ListBox";
	public final static String MULTIFILTERINGSELECT="MultiFilteringSelect";
	/**
	 * MESSAGES is plural in name but holds the singular "Message".
	 */
	public final static String MESSAGES="Message";
	public final static String POPUPSELECTDIALOG= "PopupSelectDialog";

	//文件管理
	public final static String FILEUPLOAD = "UploadFileBase";
	public final static String MULTIFILEUPLOAD = "multiFileUpload";
	
	
	public final static String ACTIONBUTTONS = "ActionButtons";
	public final static String PAGINATOR = "Paginator";
	public final static String DATAGRID = "DataGrid";
	
	public final static String DATAROW="DataRow";
	public final static String DATACELL="DataCell";
	public final static String DATAVIEWITEM = "DataViewItem";
	public final static String DATAPROPERTY="DataProperty";
	public final static String DATAVIEWPROPERTY="DataViewProperty";
	public final static String HIDDENPROPERTY="HiddenProperty";
	public final static String MERGEHEADERS="MergeHeaders";
	public final static String MERGEHEADER="MergeHeader";

	public final static String INCLUDEFORM = "IncludeForm";
	
	public final static String QUERYLIST = "QueryList";
	public final static String EDITLIST = "EditList";
	
	public final static String DATAVIEW = "DataView";

	public final static String DATALIST = "DataList";
	/**
	 * QUERYFORM, QUERYFIELD and QUERYITEM have no renderer constants, although QUERYLIST and
	 * QUERYVIEW do.
	 */
	public final static String QUERYFORM="QueryForm";
	public final static String QUERYFIELD="QueryField";
	public final static String QUERYITEM="QueryItem";
	public final static String ACTIONBUTTON="ActionButton";
	public final static String DATASORTITEM="DataSortItem";
	public final static String QUERYCONDITION="QueryCondition";
	public final static String DATACELLDISPLAYTYPE="DataCellDisplayType";
	
	public final static String HIDDENCELLS="HiddenCells";
	public final static String HIDDENCELL="HiddenCell";
	
	public final static String DATAGRIDNODETYPE="DataGridNodeType";
	//树
	public final static String TREE = "Tree";
	/**
	 * Among the tree names only TREE has a renderer constant; the node and node-type names have
	 * none.
	 */
	public final static String TREENODE = "TreeNode";
	public final static String STATICTREENODE = "StaticTreeNode";
	public final static String DYNAMICTREENODE = "DynamicTreeNode";
	public final static String DYNAMICTREENODETYPE = "DynamicTreeNodeType";
	

	
	//editform
	public final static String EDITFORM = "EditForm";
	public final static String EDITFIELD="EditField";
	
	//queryview
	public final static String QUERYVIEW="QueryView";

	public final static String CUSTOMCOMPONENT="CustomComponent";
	/**
	 * COMPONENT holds the lower-case "component", distinct from CUSTOMCOMPONENT's
	 * "CustomComponent".
	 */
	public final static String COMPONENT="component";
	
    /**
     * AUTHITEM is lower-camel "authItem" and has no renderer counterpart.
     */
    public final static String AUTHITEM="authItem";
    
	/**
	 * The select-item values carry a "Matrix" prefix that the constant names lack.
	 */
	public final static String SELECTITEMS="MatrixSelectItems";
	public final static String SELECTITEM="MatrixSelectItem";
	
	public final static String POPUPSELECTINFO="popupSelectInfo";
	
	
	
    /**
     * FORMACTION holds "FormAction", while FORMEVENT below holds only "action".
     */
    public final static String FORMACTION="FormAction";
    

	public final static String VIEW_ROOT = "view";

	//基础组件
	public final static String FORM = "Form";
	public final static String ACTIONSUPPORT="ActionSupport";
	/**
	 * ACTIONSUPPORT's renderer, ACTIONSUPPORT_RENDER, ends in "Action" rather than
	 * "ActionSupport".
	 */
	public final static String FORMEVENT="action";
	//布局组件
	public final static String TABLE = "table";
	/**
	 * TABLE, TR and TD hold lower-case strings equal to the HTML element names table, tr and td,
	 * while their renderer types end in "Table", "Tr" and "Td".
	 */
	public final static String TR = "tr";
	public final static String TD = "td";
	
	/**
	 * RELATIVELAYOUT and ABSOLUTELAYOUT have renderer constants; TRANSITION does not.
	 */
	public final static String RELATIVELAYOUT="RelativeLayout";
	public final static String ABSOLUTELAYOUT="AbsoluteLayout";	
	public final static String TRANSITION="transition";
	
	//javascript 脚本
	public final static String JAVASCRIPT="js";
	//滑动组件
	public final static String UITITLEPANEL="TitlePanel";
	
	//标签组件
	public final static String TABCONTAINER="TabContainer";
	public final static String TABPANEL="TabPanel";
	public final static String TABBAR="TabBar";
	/**
	 * DISPLAYTYPE has no renderer constant, and neither does DATACELLDISPLAYTYPE.
	 */
	public final static String DISPLAYTYPE="DisplayType";
	
	//分段组件
	public final static String SECTIONSTACK="SectionStack";
	public final static String SECTION="Section";
	public final static String SECTIONCONTENT="SectionContent";
	
	//普通面板
	public final static String CONTAINERPANEL="ContainerPanel";
	public final static String HORIZONTALCONTAINER="HorizontalContainer";
	public final static String VERTICALCONTAINER="VerticalContainer";
	public final static String BORDERPANEL="BorderPanel";
	/**
	 * TITLEPANEL holds "TitlePanel", the same value as UITITLEPANEL, so a comparison against
	 * either matches the same text; changing one without the other would split them.
	 */
	public final static String TITLEPANEL="TitlePanel";
	public final static String HEADERCONTROL="HeaderControl";
	public final static String FOOTERCONTROL="FooterControl";
	public final static String PANELCONTENT="PanelContent";
		
	/**
	 * Layout and panel renderer types follow the same prefix scheme as the first block; the single
	 * TITLEPANEL_RENDER is the only renderer constant for the "TitlePanel" value.
	 */
	public final static String TABLE_RENDER = "matrix.faces.Table";
	public final static String TR_RENDER = "matrix.faces.Tr";
	public final static String TD_RENDER = "matrix.faces.Td";
	
	public final static String RELATIVELAYOUT_RENDER="matrix.faces.RelativeLayout";
	public final static String ABSOLUTELAYOUT_RENDER="matrix.faces.AbsoluteLayout";
	
	public final static String TABCONTAINER_RENDER="matrix.faces.TabContainer";
	public final static String TABBAR_RENDER="matrix.faces.TabBar";
	public final static String TABPANEL_RENDER="matrix.faces.TabPanel";
	public final static String TITLEPANEL_RENDER="matrix.faces.TitlePanel";
	public final static String PANELCONTENT_RENDER="matrix.faces.PanelContent";
	
	public final static String HORIZONTALCONTAINER_RENDER="matrix.faces.HorizontalContainer";
	public final static String VERTICALCONTAINER_RENDER="matrix.faces.VerticalContainer";
	public final static String BORDERPANEL_RENDER="matrix.faces.BorderPanel";
	public final static String CONTAINERPANEL_RENDER="matrix.faces.ContainerPanel";
	
	public final static String SECTIONSTACK_RENDER="matrix.faces.SectionStack";
	public final static String SECTION_RENDER="matrix.faces.Section";
	public final static String SECTIONCONTENT_RENDER="matrix.faces.SectionContent";
	
	/**
	 * FOOTERCONTROL has no renderer constant, unlike HEADERCONTROL beside it.
	 */
	public final static String ACTIONSUPPORT_RENDER="matrix.faces.Action";
	public final static String HEADERCONTROL_RENDER="matrix.faces.HeaderControl";

}
