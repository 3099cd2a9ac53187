/*
 * Builds a new automatic routing activity that fans out along an AND split and registers it
 * through the inherited addActivity. The create method does all the work, and update leaves the
 * activity untouched. The split's transition list starts empty, and transitions drawn later from
 * this activity append their references to it.
 */
package com.gallarel.flow.action;

import com.gallarel.api.instance.activity.AutomationMode;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivityType;
import com.gallarel.template.object.activity.Route;
import com.gallarel.api.template.activity.RouteType;
import com.gallarel.template.object.transition.Split;
import com.gallarel.template.object.transition.SplitType;
import com.gallarel.template.object.transition.TransitionRestriction;

import java.util.ArrayList;

public class SplitActAction extends ActivityAction {

	public Object create() {
		Activity activity = new Activity(getNewComponentId(), ActionConstants.SPLITACT_NAME);
		activity.setStartMode(AutomationMode.AUTOMATIC);
		activity.setFinishMode(AutomationMode.AUTOMATIC);
		activity.setActivityType(ActivityType.ROUTE);
		Route route = new Route();
		activity.setRoute(route);
		activity.setRouteType(RouteType.SPLIT);
		TransitionRestriction ts = new TransitionRestriction();
		Split split = new Split();
		split.setType(SplitType.AND);
		// The empty list lets a later transition append its reference without first checking for
		// null.
		split.setTransitionReferences(new ArrayList());
		ts.setSplit(split);
		activity.setTransitionRestriction(ts);	

		// 添加活动
		super.addActivity(activity);
		return activity;
	}

	public void update() throws FlowDesignerException {
	}

}
