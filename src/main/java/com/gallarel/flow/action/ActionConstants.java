/*
 * Holds the string keys and values shared by the flow designer actions: operation and command
 * names, attribute keys, container kinds, default display names for new activities, and the
 * component type codes that ComponentActionFactory matches to action classes.
 */
package com.gallarel.flow.action;

public class ActionConstants {
	/**
	 * CREATE, UPDATE and DELETE carry the same text as CREATE_COMMAND, UPDATE_COMMAND and
	 * DELETE_COMMAND, so either constant matches the same value.
	 */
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

	public static String FLOW_MODEL = "matrix_flow_model";
	public static String FLOW_MODEL_COPY = "matrix_flow_model_copy";
	public static String COMPONENT_MODEL = "matrix_component_model";
	public static String DESIGN_FLAG = "matrix_design_flag";
	public static String UPDATE_COMMAND = "update";
	public static String CREATE_COMMAND = "create";
	public static String POSTCREATE_COMMAND = "postcreate";
	public static String DELETE_COMMAND = "delete";

	public static String PDID = "pdid";
	/**
	 * CONTAINER_PROCESS_TYPE makes ActivityAction work on the process model's top-level
	 * activities; any other value makes it use the activity set named by the container id.
	 */
	public static String CONTAINER_PROCESS_TYPE = "process";
	public static String CONTAINER_SUBPROCESS_TYPE = "subProcess";

	/**
	 * Default names given to newly created activities, such as AUTOMATIC_NAME in
	 * AutomaticActAction and CONDITIONACT_NAME in ConditionActAction.
	 */
	public static String HUMANTASK_NAME = "人工活动";
	public static String AUTOMATIC_NAME = "自动活动";
	public static String STARTACT_NAME = "开始";
	public static String ENDACT_NAME = "结束";
	public static String SPLITACT_NAME = "并发";
	public static String JOINACT_NAME = "合并";
	public static String CONDITIONACT_NAME = "条件";
	public static String SUBFLOW_NAME = "子流程";
	public static String INNERFLOW_NAME = "内部子流程";
	public static String SWIMLINE_NAME = "新泳道";

	/**
	 * Component type codes; each code from TRANSITION_TYPE to CUSTOM_ACT_TYPE maps to one action
	 * class in ComponentActionFactory.
	 */
	public static String TRANSITION_TYPE = "transition";
	public static String START_ACT_TYPE = "StartAct";
	public static String END_ACT_TYPE = "StopAct";
	public static String SPLIT_ACT_TYPE = "SplitAct";
	public static String JOIN_ACT_TYPE = "JoinAct";
	public static String CONDITION_ACT_TYPE = "ConditionAct";
	public static String HUMANTASK_TYPE = "HumanTask";
	public static String AUTOMATIC_TYPE = "AutomaticAct";
	public static String SUBFLOW_TYPE = "SubflowAct";
	public static String INNERFLOW_TYPE = "BlockAct";
	public static String HSWIMLINE_TYPE = "HSwimline";
	public static String VSWIMLINE_TYPE = "VSwimline";
	public static String FLOW_ACT_TYPE = "flow";
	public static String CUSTOM_ACT_TYPE = "customAct";

	// component json
	public static String COMPONENT_TYPE = "componentType";
	/**
	 * ActivityAction stores a new activity's id as a request attribute under COMPONENT_ID.
	 */
	public static String COMPONENT_ID = "componentId";
	public static String CONTAINER_ID = "containerId";
	public static String CONTAINER_TYPE = "containerType";
	public static String ACTION_COMMAND = "command";
}
