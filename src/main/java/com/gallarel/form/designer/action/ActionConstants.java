/*
 * Holds the string names shared by the designer actions: command values such as create, up or
 * edit, and the keys under which the form model, the component model, staged sub-components and
 * default values are kept in the session or request.
 */
package com.gallarel.form.designer.action;

public class ActionConstants {

	public static String CREATE = "create";

	public static String UPDATE = "update";

	public static String DELETE = "delete";

	public static String RESIZE = "resize";

	public static String MOVELOCATION = "moveLocation";

	public static String MOVETOOTHERPARENT = "moveToOtherParent";

	public static String UPDATEATTRIBUTE = "updateAttribute";

	public static String NEW = "new";

	public static String UP = "up";

	public static String DOWN = "down";

	public static String COPY = "copy";

	public static String CUT = "cut";

	public static String PATSE = "patse";

	public static String FORM_MODEL = "matrix_form_model";

	public static String FORM_MODEL_COPY = "matrix_form_model_copy";

	/**
	 * The row actions edit the children list of the component stored under this session key.
	 */
	public static String COMPONENT_MODEL = "matrix_component_model";

	public static String COMPOSITE_MODEL = "matrix_composite_model";

	/**
	 * Session key of a Map whose keys are a component type plus SUBCOMPONETN_SUFFIX and whose
	 * values are staged sub-component copies.
	 */
	public static String SUBCOMPONENT_MODEL = "matrix_subcomponent_model";

	public static String PASTE_COMPONENTS = "matrix_paste_components";

	public static String DESIGN_FLAG = "matrix_design_flag";

	public static String COMPONENT_INDEX = "componentIndex";

	public static String COMPONENT_TYPE = "componentType";

	public static String COMPONENT_ID = "componentId";

	public static String COMPONENT_PARENT_ID = "parentId";

	public static String SUBCOMPONENT_ID = "itemId";

	public static String ACTION_COMMAND = "command";

	/**
	 * For a component type T the staged entry key is T_component.
	 */
	public static String SUBCOMPONETN_SUFFIX = "_component";

	public static String SUBCOMPONETN_LIST_SUFFIX = "_list";

	public static String LIST_COMMAND = "list";

	public static String SELECT_COMMAND = "select";

	public static String EDITITEMS_COMMAND = "editItems";

	public static String EDIT_COMMAND = "edit";

	public static String EDITEDITOR_COMMAND = "editEditor";

	public static String EDITMAIN_COMMAND = "editmain";

	public static String EDITPART_COMMAND = "editPart";

	/**
	 * Same value as UPDATE; CREATE, DELETE, UP and DOWN likewise equal their _COMMAND fields, so
	 * either name matches the same command.
	 */
	public static String UPDATE_COMMAND = "update";

	public static String CREATE_COMMAND = "create";

	public static String POSTCREATE_COMMAND = "postcreate";

	public static String DELETE_COMMAND = "delete";

	public static String UP_COMMAND = "up";

	public static String DOWN_COMMAND = "down";

	/**
	 * Session key under which AbstractMixedAction.edit stores the default values list.
	 */
	public static String DEFAULT_VALUES = "dValues";

	public static String ICON_VALUES = "inconValues";

}
