/*
 * Holds string names used by layout rendering: JSF component types, renderer types and HTML tag
 * names for table parts and panels; Dojo widget types and attribute names; and CSS property names,
 * values and class names for layout tables and positioned lines.
 */
package com.gallarel.form.render.util;

/**
 * @desp 定义jsf相关的常量.
 */
public interface IConstants {
	public static final String Layout_Family = "matrix.faces.Layout";
	/**
	 * Each table part gets three names: component type, renderer type and HTML element. The
	 * component and renderer strings are matched by exact text, so any change here must also be
	 * made wherever they are registered.
	 */
	public static final String Table_Table_Component = "matrix.jsf.tableLayout.Table";
	public static final String Table_Table_Render = "matrix.faces.Table";
	public static final String Table_Table_tagName = "table";
	
	public static final String Table_THead_Component = "matrix.jsf.tableLayout.Thead";
	public static final String Table_THead_Render = "matrix.faces.Thead";
	public static final String Table_THead_tagName = "thead";
	
	public static final String Table_TFoot_Component = "matrix.jsf.tabelLayout.Tfoot";
	public static final String Table_TFoot_Render = "matrix.faces.Tfoot";
	public static final String Table_TFoot_tagName = "tfoot";
	
	public static final String Table_TBody_Component = "matrix.jsf.tabelLayout.Tbody";
	public static final String Table_TBody_Render = "marix.faces.Tbody";
	public static final String Table_TBody_tagName = "tbody";
	
	public static final String Table_Tr_Component = "matrix.jsf.tableLayout.Tr";
	public static final String Table_Tr_Render = "matrix.faces.Tr";
	public static final String Table_Tr_tagName = "tr";
	
	public static final String Table_Td_Component = "matrix.jsf.tabelLayout.Td";
	public static final String Table_Td_Render = "matrix.faces.Td";
	public static final String Table_Td_tagName = "td";
	
	public static final String Table_Th_Component = "matrix.jsf.tabelLayout.Th";
	public static final String Table_Th_Render = "marix.faces.Th";
	public static final String Table_Th_tagName = "th";
	
	/**
	 * The panel layouts define only component and renderer types, with no tag name of their own.
	 */
	public static final String Layout_TitlePanel_Component = "matrix.jsf.layout.TitlePanel";
	public static final String Layout_TitlePanel_Render = "matrix.faces.TitlePanel";
	
	public static final String Layout_PanelGroup_Component = "matrix.jsf.layout.PanelGroup";
	public static final String Layout_PanelGroup_Render = "matrix.faces.PanelGroup";
	
	public static final String Layout_RadioPanel_Component = "matrix.jsf.layout.RadioPanel";
	public static final String Layout_RadioPanel_Render = "matrix.faces.RadioPanel";
	
	public static final String Layout_default_tagName = "div";
	
	//dojo属性定义
	public static final String Dojo_type_attrName = "dojoType";
	/**
	 * The dojoType value for the title panel, followed by the names of its extra attributes.
	 */
	public static final String Dojo_TitlePanel_type_value = "matrix.layout.MatrixTitlePanel";
	public static final String Dojo_TitlePanel_hiddenAllow_attribute = "hiddenAllow";
	public static final String Dojo_TitlePanel_open_attribute = "open";
	public static final String Dojo_TitlePanel_border_attribute = "hiddenBorder";
	
	/**
	 * Widget types from Dojo's dijit layout package; the content pane attributes mark the selected
	 * tab, a splitter and the border-container region.
	 */
	public static final String Dojo_TabContainer_type_value = "dijit.layout.TabContainer";
	
	public static final String Dojo_BorderContainer_type_value = "dijit.layout.BorderContainer";
	
	public static final String Dojo_Container_type_value = "dijit.layout.ContentPane";
	public static final String Dojo_Container_selected_attribute = "selected";
	public static final String Dojo_Container_splitter_attribute = "splitter";
	public static final String Dojo_Container_region_attribute = "region";
	
	//jsf属性定义
	public static final String JSF_ID_SUFFIX = "j_id";//id属性默认的后缀
	
	//renderLayout中属性定义
	public static final String LAYOUT_TABLE_STYLE_NAME = "layout_table_collapse";
	/**
	 * Attribute names and values for drawing layout-table borders as a 1px solid black line.
	 */
	public static final String Layout_table_border = "border";
	public static final String Attr_class = "class";
	public static final String Attr_style = "style";
	public static final String TD_BORDER_STYLE = "solid";
	public static final String TD_BORDER_COLOR = "black";
	public static final String TD_BORDER_WIDTH = "1px";
	
	/**
	 * Element and attribute names for span-based lines, their colour and their size.
	 */
	public static final String TAG_NAME = "span";
	public static final String ATTR_REALLINE = "realLine";
	public static final String ATTR_LINECOLOR = "linecolor";
	public static final String ATTR_WIDTH = "width";
	public static final String ATTR_HEIGHT = "height";
	
	/**
	 * CSS positioning property names.
	 */
	public static final String ATTR_POSITION = "position";
	public static final String ATTR_LEFT = "left";
	public static final String ATTR_TOP = "top";
	
	/**
	 * The margin property names appear in both upper-case and lower-case spellings as separate
	 * constants.
	 */
	public static final String ATTR_MIDDLE = "middle";
	public static final String ATTR_MIDDLESSTYLE = "middleStyle";
	public static final String ATTR_TEXT_VALIGN = "text-valign";
	public static final String ATTR_MARGINRIGHT = "MARGIN-RIGHT";
	public static final String ATTR_MARGINLEFT = "MARGIN-LEFT";
	public static final String ATTR_MARGINRIGHT1 = "margin-right";
	public static final String ATTR_MARGINLEFT1 = "margin-left";
	
	/**
	 * CSS values; VALUE_MIDDLESTYLE sets auto margins on both sides of an absolutely positioned
	 * block.
	 */
	public static final String VALUE_CENTER = "center";
	public static final String VALUE_ABSOLUTE = "absolute";
	public static final String VALUE_RELATIVE = "relative";
	
	/**
	 * Class names for the middle panel and for empty margin and padding.
	 */
	public static final String VALUE_MIDDLE_CLASS = "matrix_panel_middle";
	public static final String VALUE_MIDDLESTYLE = "MARGIN-RIGHT: auto;MARGIN-LEFT: auto;position:absolute;";
	public static final String EMPTY_STYLE_CLASS = "matrix_margin_padding_empty";
	public static final String EMPTY_STYLE_CLASS2 = "matrix_margin_padding_empty2";
	
	/**
	 * Class names for hairline tables in four border colours.
	 */
	public static final String TABLE_RED = "hairline_table_red";
	public static final String TABLE_BLACK = "hairline_table_black";
	public static final String TABLE_YELLOW = "hairline_table_yellow";
	public static final String TABLE_BLUE = "hairline_table_blue";
}
