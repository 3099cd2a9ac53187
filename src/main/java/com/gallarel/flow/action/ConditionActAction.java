/*
 * Creates a condition activity that starts and finishes automatically, routes by condition and
 * begins with an XOR split whose reference list is empty.
 */
package com.gallarel.flow.action;

import com.gallarel.api.instance.activity.AutomationMode;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.Route;
import com.gallarel.api.template.activity.RouteType;
import com.gallarel.template.object.transition.Split;
import com.gallarel.template.object.transition.SplitType;
import com.gallarel.template.object.transition.TransitionRestriction;

import java.util.ArrayList;

public class ConditionActAction extends ActivityAction {
	public Object create() {
		Activity newActivity = new Activity(super.getNewComponentId(), ActionConstants.CONDITIONACT_NAME);
		newActivity.setStartMode(AutomationMode.AUTOMATIC);
		newActivity.setFinishMode(AutomationMode.AUTOMATIC);
		// A plain Route object is attached and the route type set to CONDITION; unlike
		// AutomaticActAction, no implementation is set.
		Route route = new Route();
		newActivity.setRoute(route);
		newActivity.setRouteType(RouteType.CONDITION);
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
	 * Empty, so update requests leave a stored condition activity as it is.
	 */
	public void update() throws FlowDesignerException {
	}

}
