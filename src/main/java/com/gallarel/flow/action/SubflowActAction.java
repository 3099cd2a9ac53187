/*
 * Creates an automatic implementation activity that runs a sub-flow, with priority 0 and its input
 * and output structures both set to "EmptyDataStruct". It also gets an XOR split whose empty
 * reference list receives transitions added later. The activity is registered through the
 * inherited addActivity and returned, and update does nothing.
 */
package com.gallarel.flow.action;

import com.gallarel.api.instance.activity.AutomationMode;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivityType;
import com.gallarel.template.object.activity.ImplementationType;
import com.gallarel.template.object.activity.SubFlow;
import com.gallarel.template.object.transition.Split;
import com.gallarel.template.object.transition.SplitType;
import com.gallarel.template.object.transition.TransitionRestriction;

import java.util.ArrayList;

public class SubflowActAction extends ActivityAction {

	public Object create() {
		Activity activity = new Activity(getNewComponentId(), ActionConstants.SUBFLOW_NAME);
		activity.setStartMode(AutomationMode.AUTOMATIC);
		activity.setFinishMode(AutomationMode.AUTOMATIC);
		activity.setActivityType(ActivityType.IMPLEMENTATION);
		activity.setImplementationType(ImplementationType.SUBFLOW);		
		activity.setPriority(0);	
		activity.setInputStructDID("EmptyDataStruct");
		activity.setOutputStructDID("EmptyDataStruct");

		// The sub-flow is built from a null argument and only named here; nothing else about it is
		// set at creation.
		SubFlow subFlow = new SubFlow(null);
		subFlow.setName(ActionConstants.SUBFLOW_NAME);
		activity.setImplementation(subFlow);

		TransitionRestriction ts = new TransitionRestriction();
		Split split = new Split();
		split.setType(SplitType.XOR);
		split.setTransitionReferences(new ArrayList());
		ts.setSplit(split);
		activity.setTransitionRestriction(ts);

		activity.setInputStructDID("EmptyDataStruct");
		activity.setOutputStructDID("EmptyDataStruct");

		// 添加活动
		super.addActivity(activity);
		return activity;
	}

	public void update() throws FlowDesignerException {
	}

}
