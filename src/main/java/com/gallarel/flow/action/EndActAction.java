/*
 * Builds the end node of a process diagram and passes it to the parent action's addActivity,
 * returning the same object. update is empty, so an existing end node is never changed.
 */
package com.gallarel.flow.action;

import com.gallarel.api.instance.activity.AutomationMode;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.Route;
import com.gallarel.api.template.activity.RouteType;

public class EndActAction extends ActivityAction
{
	@Override
	public Object create()
	{
		// The end node starts and finishes automatically, carries the end flag and uses a STOP
		// route.
		Activity newActivity = new Activity(getNewComponentId(),
				ActionConstants.ENDACT_NAME);

		newActivity.setStartMode(AutomationMode.AUTOMATIC);
		newActivity.setFinishMode(AutomationMode.AUTOMATIC);
		newActivity.setEndFlag(true);
		Route route = new Route();
		newActivity.setRoute(route);
		newActivity.setRouteType(RouteType.STOP);

		// Registration comes last, after every property is set on the new activity.
		super.addActivity(newActivity);

		return newActivity;
	}

	@Override
	public void update() throws FlowDesignerException
	{

	}
}
