/*
 * Creates an inner-flow block activity with its own activity set. The set holds a start route
 * activity, which the block names as its initial activity. delete removes both the activity and
 * its set.
 */
package com.gallarel.flow.action;

import com.gallarel.api.instance.activity.AutomationMode;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivitySet;
import com.gallarel.template.object.activity.ActivityType;
import com.gallarel.template.object.activity.BlockActivity;
import com.gallarel.template.object.activity.Route;
import com.gallarel.api.template.activity.RouteType;
import com.gallarel.template.object.transition.Split;
import com.gallarel.template.object.transition.SplitType;
import com.gallarel.template.object.transition.TransitionRestriction;

import java.util.ArrayList;

public class InnerFlowActAction extends ActivityAction
{

	@Override
	public Object create()
	{
		Activity newActivity = new Activity(getNewComponentId(),
				ActionConstants.INNERFLOW_NAME);

		newActivity.setStartMode(AutomationMode.AUTOMATIC);
		newActivity.setFinishMode(AutomationMode.AUTOMATIC);
		newActivity.setActivityType(ActivityType.BLOCKACTIVITY);

		// The set's id equals the new activity's id, and delete relies on this to remove the set
		// by component id.
		ActivitySet activitySet = new ActivitySet(newActivity.getId());

		// The start activity gets a separate new id, is placed at (100,100), is flagged as the
		// start and has route type START.
		Activity startActivity = new Activity(getNewComponentId(), "开始");
		startActivity.setStartMode(AutomationMode.AUTOMATIC);
		startActivity.setFinishMode(AutomationMode.AUTOMATIC);
		startActivity.setActivityType(ActivityType.ROUTE);
		startActivity.setXPOS(100);
		startActivity.setYPOS(100);
		startActivity.setStartFlag(true);
	
		Route route = new Route();
		startActivity.setRoute(route);
		startActivity.setRouteType(RouteType.START);

		activitySet.getActivities().add(startActivity);

		// The set is added to the process before the block activity itself is added.
		getProcessModel().getActivitySets().add(activitySet);

		TransitionRestriction restriction = new TransitionRestriction();
		Split split = new Split();
		split.setType(SplitType.XOR);
		split.setTransitionReferences(new ArrayList());
		restriction.setSplit(split);
		newActivity.setTransitionRestriction(restriction);

		BlockActivity blockActivity = new BlockActivity(newActivity.getId());
		blockActivity.setInitialActivityDID(startActivity.getId());
		newActivity.setBlockActivity(blockActivity);

		super.addActivity(newActivity);

		return newActivity;
	}

	@Override
	public String delete() throws FlowDesignerException
	{
		// The parent removes the activity, then the set with the same id is removed. null is
		// returned whatever the parent's delete returned.
		super.delete();
		
		getProcessModel().removeActivitySet(this.getComponentId());
		
		return null;
	}

	
	
}
