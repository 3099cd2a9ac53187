/*
 * Adds activities to, or removes one from, the process model held in the session for a custom
 * flow, then republishes the package and returns the reloaded diagram as the action result.
 * Request parameters drive the work: preActId names the activity that new ones follow, userIds,
 * userNames and types describe the new activities, and executeWay or flowType choose parallel or
 * sequential placement. Delete, addNewActs and addCurParallelActs all end the same way.
 * publishDiagram marks the session package released and saves it through FlowAction, and its
 * result is used as the new ptid that loadDiagrambyPtid turns into the result string. If
 * publishing fails, the result is "false".
 */
package com.gallarel.flow.action;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.template.PublicationStatus;
import com.gallarel.form.api.MFormContext;
import com.gallarel.office.chinese.util.ChineseUtill;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.object.transition.Transition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class CustomActivityAction extends AbstractComponentAction
{

	@Override
	public Object create()
	{
		// Returns no component; new activities come only through addActs and the methods it calls.
		return null;
	}

	@Override
	public String delete() throws FlowDesignerException
	{
		// The activity is removed from the session's process model before publishing, so the saved
		// package no longer contains it.
		CustomDiagramHelper helper = new CustomDiagramHelper();
		helper.removeActivity(getProcessModel(), this.getComponentId());

		// This FlowAction carries this action's request and its component and container identity,
		// and is used only to reload the diagram after publishing.
		FlowAction flowAction = new FlowAction();
		flowAction.setRequest(getRequest());
		flowAction.setComponentId(this.getComponentId());
		flowAction.setContainerType(getContainerType());
		flowAction.setComponentType(getComponentType());
		flowAction.setContainerId(getContainerId());
		String newPtid = "";
		try
		{
			// false and null mean that no running instance is updated and no new activity ids are
			// passed on.
			newPtid = publishDiagram(false, null);
		}
		catch (Exception e)
		{
			// Any exception from publishing makes both the result and the return value "false",
			// and the diagram is not reloaded.
			super.setResult("false");
			return "false";
		}

		String result = flowAction.loadDiagrambyPtid(newPtid);
		super.setResult(result);
		return result;
	}

	/**
	 * Precondition: the session must hold the FLOW_MODEL package and an "ExecutionService"
	 * attribute, whose user becomes the package owner. Both the header status and the package
	 * status are set to RELEASED before the save. The save uses a fresh FlowAction whose component
	 * id is the preActId parameter. When isCurPallelActs is true, that FlowAction also updates
	 * instances and receives newAdids. The FlowAction's result is returned, and callers treat it
	 * as the new ptid.
	 */
	private String publishDiagram(boolean isCurPallelActs, List newAdids)
			throws Exception
	{
		HttpServletRequest request = super.getRequest();
		WorkflowPackage flowPkg = (WorkflowPackage) request.getSession()
				.getAttribute(ActionConstants.FLOW_MODEL);
		flowPkg.getRedefinableHeader().setPublicationStatus(
				PublicationStatus.RELEASED);
		
		flowPkg.setPublicationStatus(PublicationStatus.RELEASED.toString());
		flowPkg.setStatus(3);
		
		 MFExecutionService service = (MFExecutionService) request.getSession().getAttribute("ExecutionService");
		flowPkg.setOwner(service.getMFUser().getUserId());
		
		FlowAction flowAction = new FlowAction();
		flowAction.setRequest(super.getRequest());
		 
		// Only the parallel-add path for the current instance asks the save to update instances.
		if(isCurPallelActs){
			flowAction.setUpdateIns(true);
		} 
		String adid = request.getParameter("preActId");
		flowAction.setComponentId(adid);
		flowAction.setNewAdids(newAdids);
		flowAction.saveWorkflowPackage();
		return flowAction.getResult();
	}


	//添加当前并行线的节点到流程，并修改当前正执行的流程实例信息
	public void addCurParallelActs()
	{
		// The helper gets the process, the piid parameter, the activity named by preActId and the
		// activities built from the request. It adds them in parallel and returns the new activity
		// ids.
		HttpServletRequest request = super.getRequest();

		 List acts = getActs();

		WorkflowProcess process = getProcessModel();

		String piid = request.getParameter("piid");		
		String adid = request.getParameter("preActId");		
		
		Activity activity = process.getActivity(adid);
		
		CustomDiagramHelper helper = new CustomDiagramHelper();
		// These ids go to publishDiagram(true, ...), so the save also updates the running instance
		// with them.
		List newAdids = helper.addCurrentParall(process,piid,activity,acts);

		FlowAction flowAction = new FlowAction();
		flowAction.setRequest(getRequest());
		flowAction.setComponentId(adid);
		flowAction.setUpdateIns(true);
		flowAction.setContainerType(getContainerType());
		flowAction.setComponentType(getComponentType());
		flowAction.setContainerId(getContainerId());
		String newPtid = "";
		try
		{
			newPtid = publishDiagram(true,newAdids);
		}
		catch (Exception e)
		{
			// The error is printed and the method returns without throwing, so the caller sees
			// only the result "false".
			e.printStackTrace();
			super.setResult("false");
			return;
		}
		
		String result = flowAction.loadDiagrambyPtid(newPtid);
		super.setResult(result);

	}
	
	/**
	 * Builds one NewActInfo per entry of the comma-separated userIds, pairing each entry by
	 * position with userNames and types. Example: userIds "a,b", userNames "X,Y" and no types give
	 * two entries, both of type "1". Precondition: names, and types when given, hold at least as
	 * many entries as ids. If userIds or userNames is absent, an empty list is returned.
	 */
	private List getActs(){
		HttpServletRequest request = super.getRequest();
		List acts = new ArrayList();
		String userIds = request.getParameter("userIds");
		String userNames = request.getParameter("userNames");
		userNames = ChineseUtill.toChinese(userNames);
		String transitionId = request.getParameter("transitionId");
		String flowType = request.getParameter("flowType");
		String preActId = request.getParameter("preActId");
		String userTypes = request.getParameter("types");

		WorkflowProcess process = getProcessModel();

		List transitions = process.getTransitions();
		if(transitionId == null || transitionId.trim().length()>0){
			// Takes the first transition, in list order, whose source activity is preActId.
			for(Iterator iter = transitions.iterator();iter.hasNext();){
				Transition transition = (Transition)iter.next();
				if(transition.getFromDID().equals(preActId)){
					transitionId = transition.getId();
					break;
				}
			}
		}
		if(userIds != null && userNames != null )
		{
			String ids[] = userIds.split(",");
			String names[] = userNames.split(",");
			String[] types = null;
			// Types are split only when the parameter is non-blank. Otherwise each entry gets type
			// "1" in the loop below.
			if(userTypes != null && userTypes.trim().length()>0) types = userTypes.split(",");
			
			for (int i = 0; i < ids.length; i++){
				NewActInfo actInfo = new NewActInfo();				
				String id = ids[i];
				String name = names[i];
				actInfo.setActId(id);
				actInfo.setActName(name);
				if(userTypes != null && userTypes.trim().length()>0){
					String type = types[i];
					actInfo.setType(type);
				}
				else
					actInfo.setType("1");
				acts.add(actInfo);
			}
		}
		else return acts;
		
		return acts;
	}

	
	/**
	 * Builds an entry for the user taken from MFormContext, of type "1", in the same form as the
	 * entries built from the request.
	 */
	private NewActInfo getCurrentUserAct(){
		NewActInfo actInfo = new NewActInfo();
		String id = MFormContext.getUser().getUserId();
		String name = MFormContext.getUser().getUserName();
		actInfo.setActId(id);
		actInfo.setActName(name);
		actInfo.setType("1");
		
		return actInfo;
	}
	
	public void addActs() throws FlowDesignerException
	{
		// executeWay "split" adds parallel activities to the current instance. Any other value,
		// including none, goes to addNewActs.
		HttpServletRequest request = super.getRequest();
		String executeWay = request.getParameter("executeWay");
		if("split".equals(executeWay))
			addCurParallelActs();  
		else
			addNewActs();       
	}

	public void addNewActs() throws FlowDesignerException
	{
		HttpServletRequest request = super.getRequest();

		List acts = getActs();
		// With no users in the request, nothing is changed or published and no result is set.
		if(acts.size() == 0) return;

		CustomDiagramHelper helper = new CustomDiagramHelper();
		
		String transitionId = request.getParameter("transitionId");
		String flowType = request.getParameter("flowType");
		String preActId = request.getParameter("preActId");
		String userTypes = request.getParameter("types");

		WorkflowProcess process = getProcessModel();

		// For a "split" flow, the helper adds a parallel branch after preActId on transitionId.
		// When addType is "2", the current user's activity is then placed in sequence after the
		// branch's join. The join ids are read from the helper after addParallelActs, which must
		// therefore run first.
		if ("split".equals(flowType))
		{
			helper.addParallelActs(process, transitionId, acts, preActId,
					new ArrayList());
			String addType = request.getParameter("addType");
			if("2".equals(addType)){
				NewActInfo curActInfo = getCurrentUserAct();
				acts.add(curActInfo);
				
				// The list is cleared so that only the current user's activity is added in
				// sequence after the join.
				acts.clear();
				acts.add(curActInfo);
				helper.addSquenceActs(process, helper.getJoinActId(), helper.getJoinTransitionId(),
						acts);
			}
		}
		else
		{
			String addType = request.getParameter("addType");
			// In sequential mode the current user is appended last, so that activity follows the
			// requested ones.
			if("2".equals(addType)){
				NewActInfo curActInfo = getCurrentUserAct();
				acts.add(curActInfo);
			}
			helper.addSquenceActs(process, preActId, transitionId, acts);
		}
		
		WorkflowPackage pkg = (WorkflowPackage)request.getSession().getAttribute(ActionConstants.FLOW_MODEL);
		// The edited process is stored under the first key of the package's process map before
		// publishing.
		String id = (String)pkg.getWorkflowProcesses().keySet().iterator().next();
		pkg.getWorkflowProcesses().put(id, process);

		FlowAction flowAction = new FlowAction();
		flowAction.setRequest(getRequest());
		flowAction.setComponentId(this.getComponentId());
		flowAction.setContainerType(getContainerType());
		flowAction.setComponentType(getComponentType());
		flowAction.setContainerId(getContainerId());

		String newPtid = "";
		try
		{
			newPtid = publishDiagram(false,null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			super.setResult("false");
			return;
		}
		
		String result = flowAction.loadDiagrambyPtid(newPtid);
		super.setResult(result);

	}
	
	@Override
	public Object get() throws FlowDesignerException
	{
		// In a process container the activity is looked up directly. Otherwise it is looked up
		// inside the activity set named by containerId.
		if (ActionConstants.CONTAINER_PROCESS_TYPE.equals(getContainerType()))
		{
			return getProcessModel().getActivity(getComponentId());
		}
		else
		{
			Activity activity = getProcessModel().getActivitySet(
					getContainerId()).getActivity(getComponentId());
			return activity;
		}
	}

	@Override
	public void update() throws FlowDesignerException
	{
		// Delete republishes the diagram first. addActivity then records only the component's id.
		this.delete();
		this.addActivity((Activity) getComponent());
	}

	protected void addActivity(Activity newActivity)
	{
		// Stores the id as the COMPONENT_ID request attribute. The activity is not inserted into
		// the model here.
		getRequest().setAttribute(ActionConstants.COMPONENT_ID,
				newActivity.getId());
	}

}
