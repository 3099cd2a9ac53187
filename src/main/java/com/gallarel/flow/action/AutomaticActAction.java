/*
 * Creates an automatic activity: it starts and finishes automatically, is implemented by a
 * non-interactive tool, and begins with an XOR split that holds no transition references yet.
 */
package com.gallarel.flow.action;

import com.gallarel.api.instance.activity.AutomationMode;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivityType;
import com.gallarel.template.object.activity.ComponentType;
import com.gallarel.template.object.activity.ImplementationType;
import com.gallarel.template.object.activity.Tool;
import com.gallarel.template.object.transition.Split;
import com.gallarel.template.object.transition.SplitType;
import com.gallarel.template.object.transition.TransitionRestriction;

import java.util.ArrayList;

public class AutomaticActAction extends ActivityAction {
	public Object create() {
		Activity newActivity = new Activity(super.getNewComponentId(), ActionConstants.AUTOMATIC_NAME);
		newActivity.setStartMode(AutomationMode.AUTOMATIC);
		newActivity.setFinishMode(AutomationMode.AUTOMATIC);
		newActivity.setActivityType(ActivityType.IMPLEMENTATION);
		newActivity.setImplementationType(ImplementationType.TOOL);
		newActivity.setComponentType(ComponentType.NON_INTERACTIVE_VALUE);
		// The tool is keyed by the current component id, while the activity gets a fresh id from
		// getNewComponentId.
		Tool tool = new Tool(super.getComponentId());
		newActivity.setImplementation(tool);
		TransitionRestriction restriction = new TransitionRestriction();
		Split split = new Split();
		split.setType(SplitType.XOR);
		split.setTransitionReferences(new ArrayList());
		restriction.setSplit(split);
		newActivity.setTransitionRestriction(restriction);
		super.addActivity(newActivity);
		return newActivity;
	}

	/**
	 * Left empty, so an update request leaves the stored automatic activity unchanged instead of
	 * replacing it as ActivityAction.update does.
	 */
	public void update() throws FlowDesignerException {
	}
}
