/*
 * Builds a new human task activity, started manually and finished automatically, and adds it to
 * the model through ActivityAction.addActivity. There are two templates. The custom one is used
 * when mode is "custom" or the current phase is 4. It sets cusActId, a description expression, an
 * extended attribute mapped to mBizId and an auth item, and links its tool to an application in
 * the package. The standard one is placed at (100,100) and uses the component id as its tool. Both
 * assign the task to the process starter, enable transfer, withdraw, substitute, view, assist and
 * jump, and use an XOR split. update does nothing.
 */
package com.gallarel.flow.action;

import com.gallarel.api.instance.activity.AutomationMode;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.template.object.ExAttributesEle;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.ace.AssignTaskType;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivityAssignment;
import com.gallarel.template.object.activity.ActivityType;
import com.gallarel.template.object.activity.ComponentType;
import com.gallarel.template.object.activity.ImplementationType;
import com.gallarel.template.object.activity.Tool;
import com.gallarel.template.object.application.Application;
import com.gallarel.template.object.application.ApplicationType;
import com.gallarel.template.object.transition.Split;
import com.gallarel.template.object.transition.SplitType;
import com.gallarel.template.object.transition.TransitionRestriction;

import java.util.ArrayList;

public class HumanTaskAction extends ActivityAction
{
	/**
	 * The custom template: the activity id comes from getNewComponentId and is also used as
	 * cusActId.
	 */
	private Activity getNewCusActivity(){
		String adid = this.getNewComponentId();
		Activity newActivity = new Activity(adid, ActionConstants.HUMANTASK_NAME);
		newActivity.setCusActId(adid);//自定义的情况下，将该字段和ACTID的值设置成相同
		newActivity.setDescXpression("${mTitle}");
		newActivity.setStartMode(AutomationMode.MANUAL);
		newActivity.setFinishMode(AutomationMode.AUTOMATIC);
		newActivity.setActivityType(ActivityType.IMPLEMENTATION);
		newActivity.setImplementationType(ImplementationType.TOOL);
		newActivity.setComponentType(ComponentType.INTERACTIVE_VALUE);
		newActivity.setIcon("act_person");
		
		ActivityAssignment assignment = new ActivityAssignment();
		assignment.setAssignWorkerType(AssignTaskType.PROCESSSTARTER);
		assignment.setName("执行人员");
		newActivity.getAssignWorkers().add(assignment);
		
		ExAttributesEle exAttributesEle = new ExAttributesEle();
		exAttributesEle.setExAttrAName("业务编码");
		exAttributesEle.setExAttrAMapping("mBizId");
		
		newActivity.setExAttributesEle(exAttributesEle);
		
		Application app = null;
		WorkflowPackage model = (WorkflowPackage)this.getRequest().getSession().getAttribute(
				ActionConstants.FLOW_MODEL);
		// Reads the first process key of the session's FLOW_MODEL package, so the session must
		// hold that package.
		String pdid = (String)model.getWorkflowProcesses().keySet().iterator().next();
		model.getWorkflowProcess(pdid);
		// Takes the first application, in list order, whose type value is 4 or 8. Its type is
		// changed to URL on the package's own object. If none matches, the Tool gets an empty id.
		for(int k =0; k<model.getApplications().size();k++){
			Application appObj = (Application) model.getApplications().get(k);
			if((appObj.getApplicationType().getValue()==4)||(appObj.getApplicationType().getValue()==8)){
				app = appObj;
				break;
			}
		}
		String appId = "";
		if(app!=null){
			app.setApplicationType(ApplicationType.URL);
			appId = app.getId();
		}
		Tool tool = new Tool(appId);
		
		newActivity.setImplementation(tool);
		newActivity.setAuthItemId("402881e950a3ba910150a3e264a20031");
		newActivity.setAuthItemName("协同");
		newActivity.setTransferEnable(true);
		newActivity.setWithdrawEnable(true);
		newActivity.setSubstituteEnable(true);
		newActivity.setViewEnable(true);
		newActivity.setAssistEnable(true);
		newActivity.setJumpEnable(true);
		newActivity.setActivityType(ActivityType.IMPLEMENTATION);
		
		// The custom template appends its XOR split to the restriction list with an empty
		// reference list. The standard template sets a single restriction instead.
		TransitionRestriction transitionRestriction = new TransitionRestriction();
		Split split = new Split();
		split.setType(SplitType.XOR);
		split.setTransitionReferences(new ArrayList());
		transitionRestriction.setSplit(split);
		newActivity.getTransitionRestrictions().add(transitionRestriction);
		
		
		return newActivity;
	}
	private Activity getNewActivity()
	{
		// Phase 4 switches to the custom template even when mode is not "custom".
		int curPhase = CommonUtil.getCurPhase();
		if(curPhase == 4){
			return getNewCusActivity();
		}
		Activity newActivity = new Activity(getNewComponentId(),
				ActionConstants.HUMANTASK_NAME);

		newActivity.setStartMode(AutomationMode.MANUAL);
		newActivity.setFinishMode(AutomationMode.AUTOMATIC);
		newActivity.setActivityType(ActivityType.IMPLEMENTATION);
		newActivity.setImplementationType(ImplementationType.TOOL);
		newActivity.setComponentType(ComponentType.INTERACTIVE_VALUE);
		newActivity.setIcon("act_person");

		ActivityAssignment assignment = new ActivityAssignment();
		assignment.setAssignWorkerType(AssignTaskType.PROCESSSTARTER);
		assignment.setName("执行人员");
		newActivity.getAssignWorkers().add(assignment);
		
		TransitionRestriction restriction = new TransitionRestriction();
		Split split = new Split();
		split.setType(SplitType.XOR);
		restriction.setSplit(split);
		newActivity.setTransitionRestriction(restriction);
		
		newActivity.setTransferEnable(true);
		newActivity.setWithdrawEnable(true);
		newActivity.setSubstituteEnable(true);
		newActivity.setViewEnable(true);
		newActivity.setAssistEnable(true);
		newActivity.setJumpEnable(true);
		
		// The standard template starts at (100,100). The custom template sets no position.
		newActivity.setXPOS(100);
		newActivity.setYPOS(100);
		
		// The tool refers to this action's current component id.
		Tool tool = new Tool(getComponentId());
		newActivity.setImplementation(tool);
		

		return newActivity;
	}

	@Override
	public Object create()
	{
		Activity newActivity;
		String mode = super.getRequest().getParameter("mode");
		// Both branches add the activity to the model through the parent's addActivity.
		if("custom".equals(mode)){
			newActivity = this.getNewCusActivity();
			super.addActivity(newActivity);
		}else{
			newActivity = this.getNewActivity();
			super.addActivity(newActivity);
		}

		return newActivity;
	}

	@Override
	public void update() throws FlowDesignerException
	{

	}

}
