/*
 * Maps a component type code from ActionConstants to a new action object for that kind of flow
 * element, creating a fresh instance on every call.
 */
package com.gallarel.flow.action;

public class ComponentActionFactory {
	public static IComponentAction getActionByType(String componentType) {
		// Comparing from the constant side means a null type falls through without error to the
		// final branch.
		if (ActionConstants.TRANSITION_TYPE.equals(componentType)) {
			return new TransitionAction();
		} else if (ActionConstants.START_ACT_TYPE.equals(componentType)) {
			return new StartActAction();
		} else if (ActionConstants.END_ACT_TYPE.equals(componentType)) {
			return new EndActAction();
		} else if (ActionConstants.CONDITION_ACT_TYPE.equals(componentType)) {
			return new ConditionActAction();
		} else if (ActionConstants.SPLIT_ACT_TYPE.equals(componentType)) {
			return new SplitActAction();
		} else if (ActionConstants.JOIN_ACT_TYPE.equals(componentType)) {
			return new JoinActAction();
		} else if (ActionConstants.HUMANTASK_TYPE.equals(componentType)) {
			return new HumanTaskAction();
		} else if (ActionConstants.AUTOMATIC_TYPE.equals(componentType)) {
			return new AutomaticActAction();
		} else if (ActionConstants.SUBFLOW_TYPE.equals(componentType)) {
			return new SubflowActAction();
		} else if (ActionConstants.INNERFLOW_TYPE.equals(componentType)) {
			return new InnerFlowActAction();
		} else if (ActionConstants.HSWIMLINE_TYPE.equals(componentType)) {
			return new HSwimlineAction();
		} else if (ActionConstants.VSWIMLINE_TYPE.equals(componentType)) {
			return new VSwimlineAction();
		} else if (ActionConstants.FLOW_ACT_TYPE.equals(componentType)) {
			return new FlowAction();
		} else if (ActionConstants.CUSTOM_ACT_TYPE.equals(componentType)) {
			return new CustomActivityAction();
		} else {
			// An unknown or null type yields null, so callers must check the result before using
			// it.
			return null;
		}
	}

}
