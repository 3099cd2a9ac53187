/*
 * Creates the process's start activity: an automatic routing activity marked as the start, with an
 * XOR split, whose id is stored as the model's initial activity id. Creation is refused while that
 * stored id still names an existing activity. In that case the result is "false" and null is
 * returned, so a second start node cannot be added while the previous one remains.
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

public class StartActAction extends ActivityAction {

	public Object create() {
		String did = super.getProcessModel().getInitialActivityDID();
		// A blank id, or one that no longer resolves to an activity, lets a new start node be
		// created, and its id replaces the stored one.
		if (did != null && did.trim().length() > 0) {
			Activity act = super.getProcessModel().getActivity(did);
			if (act != null) {
				super.setResult("false");
				return null;
			}
		}
		Activity activity = new Activity(getNewComponentId(), ActionConstants.STARTACT_NAME);
        activity.setStartMode(AutomationMode.AUTOMATIC);
		activity.setFinishMode(AutomationMode.AUTOMATIC);
		activity.setActivityType(ActivityType.ROUTE);
		activity.setStartFlag(true);
		Route route = new Route();
		activity.setRoute(route);
		activity.setRouteType(RouteType.START);
		TransitionRestriction ts = new TransitionRestriction();
		Split split = new Split();
		split.setType(SplitType.XOR);
		split.setTransitionReferences(new ArrayList());
		ts.setSplit(split);
		activity.setTransitionRestriction(ts);

		getProcessModel().setInitialActivityDID(activity.getId());
		// 添加活动
		super.addActivity(activity);
		return activity;
	}

	public void update() throws FlowDesignerException {
		
	}

}
