/*
 * Builds a join node for merging branches and passes it to the parent action's addActivity,
 * returning the same object.
 */
package com.gallarel.flow.action;

import com.gallarel.api.instance.activity.AutomationMode;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivityType;
import com.gallarel.template.object.activity.Route;
import com.gallarel.api.template.activity.RouteType;
import com.gallarel.template.object.transition.Join;
import com.gallarel.template.object.transition.JoinType;
import com.gallarel.template.object.transition.TransitionRestriction;

/**
 * Creates a join route node with an AND join restriction that starts and finishes automatically.
 * update leaves the node unchanged.
 */
public class JoinActAction extends ActivityAction
{

	@Override
	public Object create()
	{
		// Every join node gets a fresh id but the same fixed name constant.
		Activity newActivity = new Activity(getNewComponentId(), ActionConstants.JOINACT_NAME);

		newActivity.setStartMode(AutomationMode.AUTOMATIC);
		newActivity.setFinishMode(AutomationMode.AUTOMATIC);
		newActivity.setActivityType(ActivityType.ROUTE);
		Route route = new Route();
		newActivity.setRoute(route);
		newActivity.setRouteType(RouteType.JOIN);
		
		// An AND join waits for all incoming transitions. No split restriction is set.
		TransitionRestriction restriction = new TransitionRestriction();
		Join join = new Join();
		join.setType(JoinType.AND);
		restriction.setJoin(join);
		newActivity.setTransitionRestriction(restriction);
		
		// The join restriction is attached before the node is registered.
		super.addActivity(newActivity);

		return newActivity;
	}

	@Override
	public void update() throws FlowDesignerException
	{

	}

}
