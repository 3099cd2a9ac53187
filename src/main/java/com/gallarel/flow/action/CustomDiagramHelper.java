/*
 * Edits a workflow process diagram held in a WorkflowProcess and lays it out; the diagram is a set
 * of activities joined by transitions that carry from and to ids. The layout pass resets each
 * activity and fixes the start position. It then walks outgoing lines depth-first, giving each
 * activity an x past its predecessor and a y from its branch row, and split, condition and join
 * activities (classified by getActivityType) decide how rows stack and where branches meet. The
 * editing methods insert new human activities in sequence or as parallel branches, wrap an
 * activity in a new parallel block, or remove an activity and bridge the gap. Each edit keeps two
 * records in step: the process's transition list, and the transition references in each source
 * activity's split restriction.
 */
package com.gallarel.flow.action;

import com.gallarel.api.instance.activity.AutomationMode;
import com.gallarel.engine.foundation.processinstance.ProcessInstanceStore;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;
import com.gallarel.office.chinese.util.ChineseUtill;
import com.gallarel.template.object.ExAttributesEle;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.ace.AssignTaskType;
import com.gallarel.template.object.ace.ValueFromType;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivityAssignment;
import com.gallarel.template.object.activity.ActivityType;
import com.gallarel.template.object.activity.Route;
import com.gallarel.api.template.activity.RouteType;
import com.gallarel.template.object.activity.TaskCreationType;
import com.gallarel.template.object.activity.Tool;
import com.gallarel.template.object.application.Application;
import com.gallarel.template.object.application.ApplicationType;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.object.resource.DeadLineInfo;
import com.gallarel.template.object.resource.DeadLineType;
import com.gallarel.template.object.resource.DurationUnitType;
import com.gallarel.template.object.resource.TimeOutPolicy;
import com.gallarel.template.object.transition.BasicTransition;
import com.gallarel.template.object.transition.Join;
import com.gallarel.template.object.transition.JoinType;
import com.gallarel.template.object.transition.Split;
import com.gallarel.template.object.transition.SplitType;
import com.gallarel.template.object.transition.Transition;
import com.gallarel.template.object.transition.TransitionReference;
import com.gallarel.template.object.transition.TransitionRestriction;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Its only instance state is the joinActId and joinTransitionId pair; several methods create a
 * fresh helper only to classify activities.
 */
public class CustomDiagramHelper {
	
	/**
	 * 定位流程的图形界面显示位置
	 * @param processDef
	 * 
	 */
	public void reLayoutDiagram(WorkflowProcess processDef){
		
		List acts = processDef.getActivities();
		List transitions = processDef.getTransitions();
		Iterator iter = transitions.iterator();
		// Drops every stored bend point so that lines are redrawn from the new positions.
		while(iter.hasNext()){
			Transition transition = (Transition)iter.next();
			transition.getPoints().clear();
		}
		
		// Clears the per-activity layout state left by an earlier pass: row counters, the parent
		// links that track the enclosing split, and clearStatus on each split.
		for(int i = 0;i<acts.size();i++){
			Activity act = (Activity)acts.get(i);
			act.setRowNumber(0);
			act.setParentActivity(null);
			if(getActivityType(act)==SPLIT){
				act.clearStatus();
			}
		}
		
		String startADID = processDef.getInitialActivityDID();
		Activity startActivity = processDef.getActivity(startADID);
		
		int line = 1;
		int column = 1;
		int xInitValue = 49;
		int yInitValue = 100;
			
		// The start activity is fixed at x 49, y 100, and every other position is derived from it.
		startActivity.setXPOS(xInitValue);
		startActivity.setYPOS(yInitValue);
		
		List actIds = new ArrayList();
		actIds.add(startActivity.getId());
		
		// Only the target of the last outgoing line of the start is kept, and layout descends from
		// that one activity; the start is already in actIds, so it is never placed twice.
		List outTransitions = getTransitionsByFrom(processDef,startActivity.getId());
		Activity nextAct = null;
		for(int k=0;k<outTransitions.size();k++){			
			Transition transition = (Transition)outTransitions.get(k);
			Activity activity = processDef.getActivity(transition.getToDID());
			nextAct = activity;
		}
		yInitValue = startActivity.getYPOS();
		reLayoutActivity(processDef,startActivity,actIds,nextAct,xInitValue,yInitValue);		
	}
	
	/**
	 * 获取流程图中的连接线，每条连线包括from Act和to Act
	 * @param process
	 * @param fromAdid
	 * @param toAdid
	 * @return
	 */
	private List getTransitionsByFromAndTo(WorkflowProcess process ,String fromAdid,String toAdid){
		List list = new ArrayList();
		List transitions = process.getTransitions();
		Iterator iter = transitions.iterator();
		while(iter.hasNext()){
			Transition transition = (Transition)iter.next();
			// Both ends must match, so every parallel line between the pair is returned, in
			// process list order.
			if(fromAdid.equals(transition.getFromDID())&&toAdid.equals(transition.getToDID())){
				list.add(transition);
			}
		}		
		return list;
	}
	
	/**
	 * 获取流程图中的当前节点的出连线，每条连线只有from Act属性
	 * @param process
	 * @param fromAdid
	 * @return
	 */
	private List getTransitionsByFrom(WorkflowProcess process ,String fromAdid){
		List list = new ArrayList();
		List transitions = process.getTransitions();
		Iterator iter = transitions.iterator();
		while(iter.hasNext()){
			Transition transition = (Transition)iter.next();
			// Self-loops are left out, so a line from an activity back to itself never counts as
			// an outgoing branch in layout or editing.
			if(fromAdid.equals(transition.getFromDID())&&!fromAdid.equals(transition.getToDID())){
				list.add(transition);
			}
		}		
		return list;
	}
	
	/**
	 * 获取进行排序后的流程图中的当前节点的出连线，每条连线只有from Act和To Act
	 * @param process
	 * @param transitions
	 * @return
	 */
	private List reSortTransitions(WorkflowProcess process ,List transitions){
		if(transitions.size()<=1)
			return transitions;
		List list = new ArrayList();
		CustomDiagramHelper helper = new CustomDiagramHelper();
		Iterator iter = transitions.iterator();
		while(iter.hasNext()){
			Transition transition = (Transition)iter.next();
			Activity fromAct = process.getActivity(transition.getFromDID());
			Activity toAct = process.getActivity(transition.getToDID());
			// Split-to-join and condition-to-condition lines are pulled out first and stay at the
			// front of the result, so they are handled before any real branch.
			if((helper.getActivityType(fromAct)==SPLIT&&helper.getActivityType(toAct)==JOIN)
				||(helper.getActivityType(fromAct)==CONDITION&&helper.getActivityType(toAct)==CONDITION) ){
				list.add(transition);
			}
		}
		// The caller's list is changed in place, so callers must use the returned list.
		transitions.removeAll(list);
		if(transitions.isEmpty())
			return list;
		// The remaining lines follow in ascending priority, and lines of equal priority keep their
		// list order; for example, priorities 2, 0, 2 come out as 0, then the first 2, then the
		// second.
		Transition firstTransition = getNextTransition(0,transitions);
		list.add(firstTransition);
		transitions.remove(firstTransition);
		while(transitions.size()>0){
			if(transitions.size()==1){
				list.add(transitions.get(0));
				transitions.remove(transitions.get(0));
				break;
			}else{
				Transition nextTransition = getNextTransition(0,transitions);
				if(nextTransition==null)
					break;
				transitions.remove(nextTransition);
				list.add(nextTransition);
			}
		}
		
		return list;
	}
	
	/**
	 * 获取排序的线段
	 * @param order
	 * @param transitions
	 * @return
	 */
	private Transition getNextTransition(int order, List transitions) {
		// Looks for a line whose priority equals order and otherwise retries with order plus one,
		// so it returns the first line in list order that holds the smallest priority not below
		// order.
		Iterator iter = transitions.iterator();
		while(iter.hasNext()){
			Transition transition = (Transition)iter.next();
			if(transition.getPriority()==order){
				return transition;				
			}	 
		}	
		order = order+1;
		return getNextTransition(order,transitions);
	}
	
	/**
	 * 获取流程图中的当前节点的入连线，每条连线只有to Act属性
	 * @param process
	 * @param fromAdid
	 * @return
	 */
	private List getTransitionsByTo(WorkflowProcess process ,String fromAdid){
		List list = new ArrayList();
		List transitions = process.getTransitions();
		Iterator iter = transitions.iterator();
		while(iter.hasNext()){
			Transition transition = (Transition)iter.next();
			// Unlike getTransitionsByFrom this keeps self-loops, and its parameter is matched
			// against the target id.
			if(fromAdid.equals(transition.getToDID())){
				list.add(transition);
			}
		}		
		return list;
	}
	
	/**
	 * Places activity after preAct, then recurses into its unplaced successors; actIds holds every
	 * id placed so far and stops revisits through loops. preXValue and preYValue are preAct's
	 * position, or an adjusted one chosen by the caller when entering a join.
	 */
	private void reLayoutActivity(WorkflowProcess processDef, Activity preAct, List actIds,
			Activity activity,int preXValue,int preYValue){
		if(actIds.contains(activity.getId())){
			return;
		}
		actIds.add(activity.getId());
		// The horizontal gap is 50 after the start, 48 before a split, condition or join, 50 next
		// to any other route activity and 60 otherwise, with 30 added in every case.
		int width = 60;
		if(preAct.isStart()){
			width = 50;
		}else if(getActivityType(activity)==SPLIT||
				getActivityType(activity)==JOIN||
				getActivityType(activity)==CONDITION){
			width = 48;
		}else if(isRouteActivity(preAct)||isRouteActivity(activity)){
			width = 50;
		}
		width += 30;
		// Example: after a start at x 49 that is not a route activity, x = 49 + 70/2 + 50 + 30 =
		// 164.
		int xValue = preXValue+getActivityWidth(preAct)/2+width;
		int yValue = 0;	
		if(getActivityType(activity)==JOIN){
			yValue = preYValue + getActivityHeight(activity)/2;
			activity.setXPOS(xValue);
		}else{
			yValue = preYValue + getActivityHeight(preAct)/2;
			activity.setXPOS(xValue);
		}		
		// Both branches above set the same x, and because every height is 49 the y works out to
		// preY + 24 - 24, so the activity keeps its predecessor's top edge.
		activity.setYPOS(yValue-getActivityHeight(activity)/2);		
		List transitions =  getTransitionsByFrom(processDef,activity.getId());
		List outTransitions = new ArrayList();
		for(int i=0;i<transitions.size();i++){
			Transition transition = (Transition)transitions.get(i);
			// Targets that are already placed are skipped, so an activity that was laid out once
			// is never moved again.
			if(!actIds.contains(transition.getToDID())){
				outTransitions.add(transition);
			}
		}
		outTransitions = reSortTransitions(processDef,outTransitions);
		for(int k=0;k<outTransitions.size();k++){			
			Transition transition = (Transition)outTransitions.get(k);
			Activity nextActivity = processDef.getActivity(transition.getToDID());
			if(nextActivity==null)
				continue;
			
			// A split counts one more branch for each outgoing line and raises its own row count,
			// and its ancestors', through incrementParallel; each branch head records the split as
			// its parent.
			if(getActivityType(activity)==SPLIT){
				int index = activity.getCurBranchIndex();				
				activity.setCurBranchIndex(index+1);
				incrementParallel(activity,new ArrayList());
				nextActivity.setParentActivity(activity);
			}else if(getActivityType(activity)==CONDITION){
				incrementParallel(activity,new ArrayList());
				nextActivity.setParentActivity(activity);
			}else if(getActivityType(activity)==JOIN){
				Activity parentAct = activity.getParentActivity();
				preXValue = parentAct.getMaxBranchXValue();
				if(xValue>preXValue){
					parentAct.setMaxBranchXValue(xValue);
				}
				nextActivity.setParentActivity(activity.getParentActivity().getParentActivity());
			}else{
				// The last activity of a branch, the one before a join, also pushes the enclosing
				// split's widest x.
				if(getActivityType(nextActivity)==JOIN){
					Activity parentAct = activity.getParentActivity();
					preXValue = parentAct.getMaxBranchXValue();
					if(xValue>preXValue){
						parentAct.setMaxBranchXValue(xValue);
					}
				}
				nextActivity.setParentActivity(activity.getParentActivity());
			}
			// Rows are 90 apart. A split or condition uses its row counter less one, which after
			// incrementParallel is 0 for the first branch and 1 for the second, and larger when
			// nested splits below earlier branches raised the counter; any other activity uses the
			// line's position in the sorted list.
			int row = k;
			if(getActivityType(activity)==SPLIT||getActivityType(activity)==CONDITION)
				row = activity.getRowNumber()-1;
			yValue = activity.getYPOS()+row*90;			
			// An end activity sits 40 past the right edge of its predecessor, centred on the
			// predecessor's middle, and is never recursed into.
			if(nextActivity.isEnd()){									
				xValue = activity.getXPOS()+getActivityWidth(activity)+40;
				nextActivity.setXPOS(xValue);
				nextActivity.setYPOS(yValue+getActivityHeight(activity)/2-getActivityHeight(nextActivity)/2);								
			}else{
				// A split lays each branch head out on that branch's own row.
				if(getActivityType(activity)==SPLIT&&getActivityType(nextActivity)!=JOIN){
					if(getActivityType(nextActivity)==JOIN){
						int maxValue = activity.getMaxBranchXValue();
						if(maxValue==0)
							maxValue=xValue;
						reLayoutActivity(processDef,activity,actIds,nextActivity,maxValue,activity.getYPOS());
					}else{
						reLayoutActivity(processDef,activity,actIds,nextActivity,xValue,yValue);
					}					
				}else if(getActivityType(nextActivity)==SPLIT){
					reLayoutActivity(processDef,activity,actIds,nextActivity,xValue,yValue);
				}else if(getActivityType(nextActivity)==CONDITION){
					reLayoutActivity(processDef,activity,actIds,nextActivity,xValue,yValue);
				}else if(getActivityType(activity)==CONDITION){
					reLayoutActivity(processDef,activity,actIds,nextActivity,xValue,yValue);
				}else if(getActivityType(nextActivity)==JOIN&&getActivityType(activity)!=SPLIT){
					Activity splitAct = activity.getParentActivity();
					int branchIndex = splitAct.getCurBranchIndex();
					List sOutTransitions = getTransitionsByFrom(processDef,splitAct.getId());
					if(branchIndex==sOutTransitions.size()){
						Activity parentAct = activity.getParentActivity();
						int maxXValue = parentAct.getMaxBranchXValue();
						if(maxXValue>xValue)
							xValue = maxXValue;							
						int yValue2 = activity.getParentActivity().getYPOS();
						if(getActivityType(activity)==JOIN){
							yValue2 = activity.getParentActivity().getParentActivity().getYPOS();								
						}
						reLayoutActivity(processDef,activity,actIds,nextActivity,xValue,yValue2);
					}
				}else if(getActivityType(activity)==JOIN){
					// After a join the flow continues on the row worked out above.
					reLayoutActivity(processDef,activity,actIds,nextActivity,xValue,yValue);
				}else if(getActivityType(nextActivity)==JOIN&&getActivityType(activity)==SPLIT){
					continue;
				}else{
					reLayoutActivity(processDef,activity,actIds,nextActivity,xValue,yValue);
				}
				
			}			
		}
	}
	
	/**
	 * Adds one to the activity's row count; the first increment stops there, and each later one
	 * also raises the ancestors up the parent chain, so an outer split reserves rows for branches
	 * nested below it. Example: an outer split whose first branch leads to a two-way inner split.
	 * That inner split's second branch raises the inner count to 2 and the outer count to 2, so
	 * the outer split's second branch gets counter 3, row 2, y + 180.
	 */
	private void incrementParallel(Activity activity,List actIds) {		
		if(actIds.contains(activity.getId())){
			return;
		}
		int number = activity.getRowNumber();
		activity.setRowNumber(number+1);
		if(activity.getRowNumber()==1){
			return;
		}
		actIds.add(activity.getId());		
		Activity parentAct = activity.getParentActivity();
		while(parentAct!=null){
			actIds.add(parentAct.getId());			
			number = parentAct.getRowNumber();
			if(parentAct.getParentActivity()==null||parentAct.getId()!=parentAct.getParentActivity().getId()){
				parentAct.setRowNumber(number+1);
			}
			if(parentAct.getParentActivity()!=null){
				if(parentAct.getId()!=parentAct.getParentActivity().getId()){
					parentAct = parentAct.getParentActivity();
				}else{
					parentAct = null;
				}
			}else{
				parentAct = null;
			}
		}
	}

	/**
	 * 获取节点类型
	 * @param activity
	 * @return
	 */
	public int getActivityType(Activity activity){
		// Only route activities (activity type value 1, the same test as isRouteActivity) are
		// classified; any other activity gives 0.
		if(activity.getActivityType().getValue()!=1)
			return 0;
		Split split = null;
		Join join = null;
		TransitionRestriction restriction = activity.getTransitionRestriction();
		if(restriction!=null){
			split = restriction.getSplit();
			join = restriction.getJoin();
		}
		ProcessInstanceStore processStore = null;
		// A split of type value 1 gives SPLIT. A split of type value 2 gives CONDITION with route
		// type value 5 and JOIN with route type value 4, and 0 with any other route type, even if
		// a join is present. With no such split, a join restriction gives JOIN.
		if(split!=null&&split.getType().getValue()==1)
			return 1;
		if(split!=null&&split.getType().getValue()==2){
			if(activity.getRouteType().getValue()==5)
				return 2;
			else if(activity.getRouteType().getValue()==4)
				return 3;
		}else if(join!=null){
			return 3;
		}
		return 0;
	}
	
	private boolean isRouteActivity(Activity activity){
		if(activity.getActivityType().getValue()==1)
			return true;
		return false;
	}
	
	private int getActivityHeight(Activity activity) {
		// Every activity counts as 49 high, so the vertical centring in the layout reduces to
		// offsets of 24.
		return 49;
	}
	
	private int getActivityWidth(Activity activity){
		// Route activities count as 33 wide and all others as 70.
		if(isRouteActivity(activity))
			return 33;
		return 70;
	}
	
	/**
	 * The codes returned by getActivityType; 0 means none of these.
	 */
	public static int SPLIT = 1;
	public static int JOIN = 3;
	public static int CONDITION = 2;

	/**
	 * 移除节点需考虑from 与to 的对应关系，处理逻辑较复杂
	 * @param processDef
	 * @param actId
	 */
	public void removeActivity(WorkflowProcess processDef,String actId){
		// Nothing changes unless the activity has exactly one incoming and one outgoing line; a
		// self-loop counts only as incoming.
		Activity activity = processDef.getActivity(actId);
		List fromTransitions = getTransitionsByTo(processDef,actId);
		List toTransitions = getTransitionsByFrom(processDef,actId);
		
		if(fromTransitions!=null&&fromTransitions.size()==1
				&&toTransitions!=null&&toTransitions.size()==1){
			Transition toTransition = (Transition)toTransitions.get(0);
			String toActId = toTransition.getToDID();
			
			Transition fromTransition = (Transition)fromTransitions.get(0);
			String fromActId = fromTransition.getFromDID();			
			Activity fromAct = processDef.getActivity(fromActId);
			Activity toAct = processDef.getActivity(toActId);
			
			
			// When the predecessor is a split, the split's reference to the branch line is dropped
			// and both lines and the activity are removed.
			if(getActivityType(fromAct)==SPLIT){
				int fromIndex = processDef.getTransitions().indexOf(fromTransition);				
				List references = fromAct.getTransitionRestriction().getSplit().getTransitionReferences();
				Iterator iter = references.iterator();			
				while(iter.hasNext()){
					TransitionReference reference = (TransitionReference)iter.next();
					if(fromTransition.getId().equals(reference.getDID())){
						references.remove(reference);
						break;
					}
				}
				fromAct.getTransitionRestriction().getSplit().setTransitionReferences(references);				
				processDef.getTransitions().remove(fromIndex);
				
				// The index is looked up only after the first removal, because removing shifts the
				// later entries.
				int index = processDef.getTransitions().indexOf(toTransition);
				processDef.getTransitions().remove(index);				
				
				int actIndex = processDef.getActivities().indexOf(activity);
				processDef.getActivities().remove(actIndex);
				
				List transitions = getTransitionsByFrom(processDef,fromActId);
				// When the target is not a join, a new line from the split straight to the target
				// is added and referenced in the split's restriction.
				if(getActivityType(toAct)!= JOIN&&(transitions!=null||transitions.size()==1)){				
					Transition transition = new BasicTransition(IdHelper.getNextId(),"",
							 fromTransition.getFromDID(),toActId);
					processDef.getTransitions().add(transition);
					TransitionReference reference = new TransitionReference(transition.getId());
					fromAct.getTransitionRestriction().getSplit().getTransitionReferences().add(reference);
				}else if(getActivityType(toAct)==JOIN&&(transitions==null||transitions.size()==0)){
					//分支节点已无其它出连线时，分支节点和合并节点同时删除
					List trans = getTransitionsByTo(processDef,fromAct.getId());
					// A new line from the split's first predecessor to the join's first successor
					// replaces the whole block. The predecessor, when it has a split restriction,
					// swaps its reference to the old line into the split for one to this bridge
					// line.
					Transition fTransition = (Transition)trans.get(0);
					
					List trans2 = getTransitionsByFrom(processDef,toAct.getId());
					Transition tTransition = (Transition)trans2.get(0);
					
					Transition transition = new BasicTransition(IdHelper.getNextId().toString(),"",
							fTransition.getFromDID(),tTransition.getToDID());
					processDef.getTransitions().add(transition);
					TransitionReference reference = new TransitionReference(transition.getId());
					Activity sPreAct = processDef.getActivity(fTransition.getFromDID());
					if(sPreAct.getTransitionRestriction().getSplit()!=null){
						List sRefs = sPreAct.getTransitionRestriction().getSplit().getTransitionReferences();
						Iterator sIter = sRefs.iterator();
						while(sIter.hasNext()){
							TransitionReference sRef = (TransitionReference)sIter.next();
							if(fTransition.getId().equals(sRef.getDID()))
								sIter.remove();
						}
						sRefs.add(reference);
					}
					
					// The lines into the split are found after the bridge is added; the bridge
					// does not end at the split, so it is not among them.
					List fArray = getTransitionsByTo(processDef,fromAct.getId());
					for(int n=0;n<fArray.size();n++){
						Transition fT = (Transition)fArray.get(n);
						int tI = processDef.getTransitions().indexOf(fT);
						processDef.getTransitions().remove(tI);
					}
					
					int sIndex = processDef.getActivities().indexOf(fromAct);
					processDef.getActivities().remove(sIndex);
					
					// The join's outgoing lines are removed next, then the join itself.
					List tArray = getTransitionsByFrom(processDef,toAct.getId());
					for(int n=0;n<tArray.size();n++){
						Transition tT = (Transition)tArray.get(n);
						int tI = processDef.getTransitions().indexOf(tT);
						processDef.getTransitions().remove(tI);
					}
					int jIndex = processDef.getActivities().indexOf(toAct);
					processDef.getActivities().remove(jIndex);
				}
			}else{
				// A plain predecessor loses its split reference to the removed line, and the new
				// bypass line is referenced in its place.
				if(fromAct.getTransitionRestriction().getSplit()!=null){
					Iterator iter = fromAct.getTransitionRestriction().getSplit().getTransitionReferences().iterator();
					while(iter.hasNext()){
						TransitionReference ref = (TransitionReference)iter.next();
						if(fromTransition.getId().equals(ref.getDID())){
							iter.remove();
							break;
						}
					}
				}
				
				// The bypass line is appended first; each removal after it looks up its index
				// again, since earlier removals shift the list.
				Transition transition = new BasicTransition(IdHelper.getNextId().toString(),"",
						 fromTransition.getFromDID(),toActId);
				processDef.getTransitions().add(transition);
				TransitionReference reference = new TransitionReference(transition.getId());
				if(fromAct.getTransitionRestriction().getSplit()!=null)
					fromAct.getTransitionRestriction().getSplit().getTransitionReferences().add(reference);
				
				int fromIndex = processDef.getTransitions().indexOf(fromTransition);
				processDef.getTransitions().remove(fromIndex);
				
				int index = processDef.getTransitions().indexOf(toTransition);
				processDef.getTransitions().remove(index);
				
				int actIndex = processDef.getActivities().indexOf(activity);
				processDef.getActivities().remove(actIndex);
			}
		}

	}
	//最近新增的合并节点id
	private String joinActId;
	//最近新增的合并节点出连线id
	private String joinTransitionId;
	
	/**
	 * 为当前节点并行添加其它生成中的节点
	 * @param processDef
	 * @param preActId
	 * @param acts
	 */
	public String addParallelActs(WorkflowProcess processDef,String transitionId ,
			List acts,String preActId,List newAdids) {
		// Returns null with no change when the predecessor has no outgoing line other than
		// self-loops; newAdids receives the id of each activity created.
		List transitions = getTransitionsByFrom(processDef,preActId);
		if(transitions.size()==0)
			return null;
		Activity preActivity = processDef.getActivity(preActId);
		Activity splitActivity,joinActivity=null,postActivity = null;
		Transition transition = null;
		CustomDiagramHelper helper = new CustomDiagramHelper();
		List refs = null;	
		// When the predecessor is already a split, the new activities become extra branches of it
		// and transitionId is returned unchanged.
		if(helper.getActivityType(preActivity)==SPLIT){
			int splitNumber = 1;
			boolean isEnd = false;
			Activity postAct2 = preActivity;
			// Finds the matching join by following the first line referenced in each visited
			// activity's split restriction: a nested split adds one to the count and a join takes
			// one off, and the join that brings the count to 0 closes this split. Example: split,
			// inner split, inner join, join gives counts 2, 1, 0. The walk also stops at an end
			// activity.
			while(joinActivity==null&&isEnd==false){
				refs = postAct2.getTransitionRestriction().getSplit().getTransitionReferences();
				if(refs.size()>0){
					TransitionReference ref = (TransitionReference)refs.get(0);
					Transition transition2 = processDef.getTransition(ref.getDID());
					postAct2 = processDef.getActivity(transition2.getToDID());
					if(helper.getActivityType(postAct2)==SPLIT){
						splitNumber++;
					}else if(helper.getActivityType(postAct2)==JOIN){
						splitNumber--;
						if(splitNumber==0)
							joinActivity = postAct2;
					}else{
						if(postAct2.isEnd())
							isEnd = true;
					}					
				}			
			}
			splitActivity = preActivity;	
			for(int k=0;k<acts.size();k++){				
				NewActInfo newActInfo = (NewActInfo)acts.get(k);
				
				Activity newActivity = null;
				try {
					newActivity = addInnerActivity(processDef,splitActivity, joinActivity, true,newActInfo.getType(),newActInfo.getActId(),newActInfo.getActName());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				newActivity.setParentActivity(splitActivity);
				
				newAdids.add(newActivity.getId());		
			}
			return transitionId;
		}else{
			// Otherwise the line to break is the sole outgoing line, or the line named by
			// transitionId when one is given.
			if(transitions.size()==1){
				transition = (Transition)transitions.get(0);
			}
			if(transitionId!=null){
				transition = processDef.getTransition(transitionId);							
			}
			
			if(transition!=null){
				// The labelled block stops at the first matching reference; when the predecessor
				// has no split restriction, the line is removed from the process right away
				// instead.
				refsDone: {
					if(preActivity.getTransitionRestriction().getSplit()!=null){
						refs = preActivity.getTransitionRestriction().getSplit().getTransitionReferences();
						Iterator iter = refs.iterator();
						while(iter.hasNext()){
							TransitionReference ref = (TransitionReference)iter.next();
							if(transition.getId().equals(ref.getDID())){
								refs.remove(ref);
								break refsDone;
							}
						}
					}else{
						processDef.removeTransition(transition.getId());
					}
				}			
				if(preActivity.getTransitionRestriction().getSplit()!=null)
					preActivity.getTransitionRestriction().getSplit().setTransitionReferences(refs);
			}	
			
			// The old line's target becomes the activity that follows the new join.
			postActivity = processDef.getActivity(transition.getToDID());				
			String newId = IdHelper.getNextId();			
			// A new automatic AND-split route activity opens the parallel block.
			splitActivity = new Activity(newId,"并发");			
			splitActivity.setStartMode(AutomationMode.AUTOMATIC);
			splitActivity.setFinishMode(AutomationMode.AUTOMATIC);			
			Route route = new Route();
			splitActivity.setRoute(route);
			splitActivity.setRouteType(RouteType.SPLIT);		
			TransitionRestriction transitionRestriction = new TransitionRestriction();
			Split split = new Split();
			split.setType(SplitType.AND);
			transitionRestriction.setSplit(split);			
			splitActivity.getTransitionRestrictions().add(transitionRestriction);
			processDef.getActivities().add(splitActivity);
		}	
		
				
		String newId2 = IdHelper.getNextId();
		// The matching AND join is built only on this path; the split-predecessor path returned
		// earlier.
		joinActivity = new Activity(newId2,"合并");
		joinActivity.setStartMode(AutomationMode.AUTOMATIC);
		joinActivity.setFinishMode(AutomationMode.AUTOMATIC);
		TransitionRestriction transitionRestriction2 = new TransitionRestriction();
		Route route = new Route();
		joinActivity.setRoute(route);
		joinActivity.setRouteType(RouteType.JOIN);
		Join join = new Join();
		join.setType(JoinType.AND);
		transitionRestriction2.setJoin(join);
		joinActivity.getTransitionRestrictions().add(transitionRestriction2);
		processDef.getActivities().add(joinActivity);
		
		
		// Each new activity becomes one branch, linked from the split to the activity and on to
		// the join.
		for(int k=0;k<acts.size();k++){				
			NewActInfo newActInfo = (NewActInfo)acts.get(k);
			
			Activity newActivity = null;
			try {
				newActivity = addInnerActivity(processDef,splitActivity, joinActivity, true,newActInfo.getType(),newActInfo.getActId(),newActInfo.getActName());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			newActivity.setParentActivity(splitActivity);
			
			newAdids.add(newActivity.getId());		
		}				
		
		// The predecessor links to the split, with a reference in its split restriction when it
		// has one, and the join links on to the old target.
		Transition fromTransition = new BasicTransition(IdHelper.getNextId(),"",
				 preActId,splitActivity.getId());
		processDef.getTransitions().add(fromTransition);
		TransitionReference reference = new TransitionReference(fromTransition.getId());
		if(preActivity.getTransitionRestriction().getSplit()!=null)
			preActivity.getTransitionRestriction().getSplit().getTransitionReferences().add(reference);
		
		Transition toTransition = new BasicTransition(IdHelper.getNextId(),"",
				 joinActivity.getId(),postActivity.getId());
		processDef.getTransitions().add(toTransition);
		// Kept for getJoinActId and getJoinTransitionId.
		joinActId = newId2;
		joinTransitionId = toTransition.getId();
		
	
		// The old line may already be gone, removed above when the predecessor had no split
		// restriction, hence the index check.
		int index = processDef.getTransitions().indexOf(transition);
		if(index>=0)
			processDef.getTransitions().remove(index);				
		
		return fromTransition.getId();
	}

	/**
	 * Holds the value set by the last addParallelActs call on this instance that built a new join,
	 * or null before any such call.
	 */
	public String getJoinActId() {
		return joinActId;
	}

	public String getJoinTransitionId() {
		return joinTransitionId;
	}



	/**
	 * 为并行状态添加新节点
	 * @param processDef
	 * @throws UnsupportedEncodingException 
	 */
	public Activity addInnerActivity(WorkflowProcess processDef,Activity preActivity,
			Activity postActivity,boolean isConnectPost,String type,String userId,String userName) throws UnsupportedEncodingException{
		// Creates one human activity with manual start, adds it to the process, links preActivity
		// to it, and links it on to postActivity when isConnectPost is set. Its id is "c_" plus
		// the next IdHelper id, and the same value is used as its custom id.
		String adid = IdHelper.getNextId();
		adid = "c_"+adid;
		Activity newActivity = new Activity(adid,userName);
		newActivity.setCusActId(adid);
		newActivity.setDescXpression("${mTitle}");
		newActivity.setIcon("act_person");
		newActivity.setStartMode(AutomationMode.MANUAL);
		newActivity.setFinishMode(AutomationMode.AUTOMATIC);		
		ActivityAssignment assignment = new ActivityAssignment();
		// A type that is null, blank or "1" assigns a static user, "2" a department and "3" a
		// role. Department and role tasks are pushed to all members in parallel. Any other type
		// leaves the worker type at its default, the process starter.
		if("1".equals(type)||type==null||type.trim().length()==0){
			assignment.setAssignWorkerType(AssignTaskType.STATICUSER);
			assignment.setActAssignId(userId);
			assignment.setActAssignValue(userName);
		}else if("2".equals(type)){//部门
			assignment.setAssignWorkerType(AssignTaskType.COMPLEXSETTING);
			assignment.setDepFromType(ValueFromType.STATIC);
			assignment.setSelectDep(true);
			assignment.setDepValue(userId);
			newActivity.setTaskCreationType(TaskCreationType.PUSH_ALL_PARALLEL);
		}else if("3".equals(type)){//角色
			assignment.setAssignWorkerType(AssignTaskType.COMPLEXSETTING);
			assignment.setRoleFromType(ValueFromType.STATIC);
			assignment.setSelectRole(true);
			assignment.setRoleValue(userId);
			newActivity.setTaskCreationType(TaskCreationType.PUSH_ALL_PARALLEL);
		}

		assignment.setName("执行人员");
		newActivity.getAssignWorkers().add(assignment);
		ExAttributesEle exAttributesEle = new ExAttributesEle();
		exAttributesEle.setExAttrAName("业务编码");//业务主键标题
		exAttributesEle.setExAttrAMapping("mBizId");
		
		newActivity.setExAttributesEle(exAttributesEle);
		WorkflowPackage pkg = (WorkflowPackage)SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FLOW_MODEL);
		Application app = null;
		if(pkg.getApplications().size()>0){
			// The first application in the package stored in the request session is reused only
			// when its type value is 4 or 8, and is then switched to URL; otherwise the tool gets
			// an empty application id.
			Application appObj = (Application)pkg.getApplications().get(0);
			if(appObj.getApplicationType().getValue()==4||appObj.getApplicationType().getValue()==8){
				app = appObj;
			}
		}
		String appId = "";
		if(app!=null){
			app.setApplicationType(ApplicationType.URL);
			appId = app.getId();
		}
		Tool tool = new Tool(appId);
		newActivity.setImplementation(tool);
		newActivity.setTransferEnable(true);
		newActivity.setWithdrawEnable(true);
		newActivity.setSubstituteEnable(true);
		newActivity.setViewEnable(true);
		newActivity.setAssistEnable(true);
		newActivity.setJumpEnable(true);
		newActivity.setActivityType(ActivityType.IMPLEMENTATION);
		// The new activity's XOR split restriction holds the references to its outgoing lines,
		// which later edits in this class read and update.
		TransitionRestriction transitionRestriction = new TransitionRestriction();
		Split split = new Split();
		split.setType(SplitType.XOR);
		transitionRestriction.setSplit(split);			
		newActivity.getTransitionRestrictions().add(transitionRestriction);
		String authId = MFormContext.getParameter("authId");
		String authName = MFormContext.getParameter("authName");
		// The authorization item comes from request parameters; a blank authId falls back to a
		// fixed id and name, and otherwise the given name is passed through
		// ChineseUtill.toChinese.
		if(authId==null||authId.trim().length()==0){
			authId = "402881e950a3ba910150a3e264a20031";
			authName = "协同";
		}else{
			authName = ChineseUtill.toChinese(authName);
		}
		
		String isSetCalendar = MFormContext.getParameter("isSetCalendar");
		String calendarId = MFormContext.getParameter("calendarId");
		MFormContext.getParameter("calendarName");
		
		String duration = MFormContext.getParameter("duration");
		String durationType = MFormContext.getParameter("durationType");
		
		newActivity.setAuthItemId(authId);
		newActivity.setAuthItemName(authName);
		DeadLineInfo deadLineInfo = newActivity.getDeadLineInfo();
		// A deadline is set only when duration is not blank. durationType must then be an integer
		// string, since Integer.valueOf throws NumberFormatException otherwise, and the same
		// number picks both the duration unit and the timeout policy.
		if(duration!=null && duration.trim().length()>0){
			if(deadLineInfo==null){
				deadLineInfo = new DeadLineInfo();
				deadLineInfo.setIsSetDeadLine(true);
			}
			if(deadLineInfo == null){
				deadLineInfo = new DeadLineInfo();
			}
			deadLineInfo.setDurationValue(duration);
			deadLineInfo.setDeadLineType(DeadLineType.DURATION);
			deadLineInfo.setUnitType(DurationUnitType.valueToType(Integer.valueOf(durationType)));
			newActivity.setDeadLineInfo(deadLineInfo);
			boolean isCalendarSet = false;
			if(isSetCalendar!=null && "1".equals(isSetCalendar)){
				isCalendarSet = true;
			}
			deadLineInfo.setIsSetCalendar(isCalendarSet);
			// A calendar id that is blank or the literal "undefined" is ignored.
			if(calendarId!=null && calendarId.trim().length()>0 && !"undefined".equals(calendarId)){
				deadLineInfo.setCalendarId(calendarId);
			}
			deadLineInfo.setTimeoutPolicy(TimeOutPolicy.valueToType(Integer.valueOf(durationType)));
		}
		processDef.getActivities().add(newActivity);
		Transition fromTransition = new BasicTransition(IdHelper.getNextId(),"",
				 preActivity.getId(),newActivity.getId());
		processDef.getTransitions().add(fromTransition);
		
		// If preActivity already had a direct line to postActivity, only its split reference is
		// dropped here; the line itself stays in the process for the caller to remove.
		List oldTransitions = getTransitionsByFromAndTo(processDef,preActivity.getId(),postActivity.getId());
		if(oldTransitions!=null&&oldTransitions.size()>0){
			Transition oldTransition = (Transition)oldTransitions.get(0);
			if(preActivity.getTransitionRestriction().getSplit()!=null){
				List refs = preActivity.getTransitionRestriction().getSplit().getTransitionReferences();
				Iterator iter = refs.iterator();
				while(iter.hasNext()){
					TransitionReference ref = (TransitionReference)iter.next();
					if(oldTransition.getId().equals(ref.getDID())){
						refs.remove(ref);
						break;
					}
				}
				preActivity.getTransitionRestriction().getSplit().setTransitionReferences(refs);
			}		
		}
		TransitionReference reference = new TransitionReference(fromTransition.getId());
		if(preActivity.getTransitionRestriction().getSplit()!=null)
			preActivity.getTransitionRestriction().getSplit().getTransitionReferences().add(reference);
		// Only the activity that closes a chain links to postActivity, and that line is recorded
		// in the new activity's XOR split.
		if(isConnectPost){
			Transition toTransition = new BasicTransition(IdHelper.getNextId(),"",
					 newActivity.getId(),postActivity.getId());
			processDef.getTransitions().add(toTransition);		
			TransitionReference reference2 = new TransitionReference(toTransition.getId());
			newActivity.getTransitionRestriction().getSplit().getTransitionReferences().add(reference2);
		}
		
		
		
			
		// The parent is the split itself, or else the predecessor's parent, so that layout and
		// later edits can find the enclosing split.
		if(getActivityType(preActivity)==SPLIT)
			newActivity.setParentActivity(preActivity);
		else
			newActivity.setParentActivity(preActivity.getParentActivity());
		
		return newActivity;
	}	
	
	/**
	 * 为当前节点顺序添加其它生成中的节点
	 * @param processDef
	 * @param preActId
	 * @param acts
	 */
	public void addSquenceActs(WorkflowProcess processDef,String preActId, String transitionId,
			List acts) {
		// Chains the new activities one after another between preActId and the target of its
		// chosen outgoing line, which is the first such line unless transitionId is given, then
		// removes that line. Example: for P to Q with acts A, B and C, the result is P to A, A to
		// B, B to C and C to Q.
		Activity preActivity = processDef.getActivity(preActId);
		List transitions = getTransitionsByFrom(processDef,preActId);
		if(transitions.size()==0)
			return;
		Transition transition = (Transition)transitions.get(0);
		if(transitionId!=null){
			transition = processDef.getTransition(transitionId);
		}
		Activity postActivity = processDef.getActivity(transition.getToDID());
		
		for(int k=0;k<acts.size();k++){				
			NewActInfo newActInfo = (NewActInfo)acts.get(k);
			boolean isConnectPost = false;
			if(k==acts.size()-1){				
				isConnectPost = true;
			}
			try {
				// Each new activity becomes the predecessor of the next one.
				preActivity = addInnerActivity(processDef,preActivity, 
					postActivity, isConnectPost,newActInfo.getType(),newActInfo.getActId(),newActInfo.getActName());
			} catch (UnsupportedEncodingException e) {				
				e.printStackTrace();
			}
		}	
		// The old line is removed only after the loop, because the first addInnerActivity call
		// still looks it up to drop its reference.
		int index = processDef.getTransitions().indexOf(transition);
		processDef.getTransitions().remove(index);
	}

	/**
	 * 在已有并行节点上继续添加并行节点
	 * @param processDef
	 * @param piid 
	 * @param activity
	 * @param acts
	 * @return
	 */
	public List addCurrentParall(WorkflowProcess processDef, String piid, Activity activity, List acts) {
		// Runs the acts in parallel with an existing activity and returns the ids of the new
		// activities.
		List newAdids = new ArrayList();
		String actId = activity.getId();
		List fromTransitions = getTransitionsByTo(processDef,actId);
		List toTransitions = getTransitionsByFrom(processDef,actId);
		
		boolean isSimpleSplit = false;
				
		if(fromTransitions!=null&&fromTransitions.size()==1
				&&toTransitions!=null&&toTransitions.size()==1){
			Transition toTransition = (Transition)toTransitions.get(0);
			String toActId = toTransition.getToDID();
			
			Transition simpleFromTransition = (Transition)fromTransitions.get(0);
			String fromActId = simpleFromTransition.getFromDID();			
			Activity fromAct = processDef.getActivity(fromActId);
			Activity toAct = processDef.getActivity(toActId);
			
			// The activity sits alone on a branch between a split and a join, so the acts can
			// simply become more branches of that split.
			if(getActivityType(fromAct)==SPLIT&&getActivityType(toAct)==JOIN){
				isSimpleSplit = true;
			}
		}
		
		String preActId = null;
		Transition fromTransition = null;
		// Picks the last line into the activity; every line in fromTransitions ends at actId, so
		// any of them matches.
		Iterator iter = fromTransitions.iterator();
		while(iter.hasNext()){
			Transition transition = (Transition)iter.next();
			if(transition.getToDID().equals(actId)){
				fromTransition = transition;
			}
		}
		preActId = fromTransition.getFromDID();
			
		String transitionId = null;
		if(!isSimpleSplit){
			// Wraps the acts in a fresh split and join placed after the predecessor; the new join
			// leads to the activity. removeActivity then bypasses the activity from that join to
			// its old successor. The fresh split is found among the predecessor's successors, and
			// addParallelItem puts the activity back as one more branch of it.
			transitionId = addParallelActs(processDef,fromTransition.getId(),acts,fromTransition.getFromDID(), newAdids);
			removeActivity(processDef,actId);
			String splitActId = null;			
			List toTransitions2 = getTransitionsByFrom(processDef,preActId);
			Iterator iter1 = toTransitions2.iterator();
			while(iter1.hasNext()){
				Transition transition = (Transition)iter1.next();
				String toActId = transition.getToDID();
				Activity toAct = processDef.getActivity(toActId);
				if(getActivityType(toAct)==SPLIT){
					splitActId = toAct.getId();				
				}
			}
			processDef.removeTransition(fromTransition.getId());
			addParallelItem(processDef,splitActId,activity);	
		}else{
			transitionId = addParallelActs(processDef,fromTransition.getId(),acts,fromTransition.getFromDID(),newAdids);
		}			
		return newAdids;
	}
	
	private void addParallelItem(WorkflowProcess processDef,String preActId,Activity act){
		// Adds an existing activity as a new branch of the split preActId, finding the split's
		// join with the same nesting count as addParallelActs; nothing happens when preActId has
		// no outgoing line or is not a split.
		List transitions = getTransitionsByFrom(processDef,preActId);
		if(transitions.size()==0)
			return;
		Activity preActivity = processDef.getActivity(preActId);
		Activity splitActivity,joinActivity=null,postActivity = null;
		Transition transition = null;
		CustomDiagramHelper helper = new CustomDiagramHelper();
		List refs = null;
		
		if(helper.getActivityType(preActivity)==SPLIT){
			int splitNumber = 1;
			boolean isEnd = false;
			Activity postAct2 = preActivity;
			while(joinActivity==null&&isEnd==false){
				refs = postAct2.getTransitionRestriction().getSplit().getTransitionReferences();
				if(refs.size()>0){
					TransitionReference ref = (TransitionReference)refs.get(0);
					Transition transition2 = processDef.getTransition(ref.getDID());
					postAct2 = processDef.getActivity(transition2.getToDID());
					if(helper.getActivityType(postAct2)==SPLIT){
						splitNumber++;
					}else if(helper.getActivityType(postAct2)==JOIN){
						splitNumber--;
						if(splitNumber==0)
							joinActivity = postAct2;
					}else{
						if(postAct2.isEnd())
							isEnd = true;
					}					
				}			
			}
			splitActivity = preActivity;	
			addInnerActivity(processDef,splitActivity, 
					joinActivity,act);
		}	
	}
	
	/**
	 * 为并行状态添加新节点
	 * @param processDef
	 */
	private Activity addInnerActivity(WorkflowProcess processDef,Activity splitActivity,
			Activity joinActivity,Activity newActivity){
		WorkflowPackage pkg = (WorkflowPackage)SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FLOW_MODEL);
		// The split-to-activity line goes to the head of the transition list, so list-ordered
		// lookups such as getTransitionsByFrom return it before the split's other lines. The
		// activity-to-join line is appended, and newActivity must already carry a split
		// restriction to hold that line's reference.
		processDef.getActivities().add(newActivity);
		Transition fromTransition = new BasicTransition(IdHelper.getNextId(),"",
				splitActivity.getId(),newActivity.getId());
		processDef.getTransitions().add(0,fromTransition);
		TransitionReference reference = new TransitionReference(fromTransition.getId());
		if(splitActivity.getTransitionRestriction().getSplit()!=null)
			splitActivity.getTransitionRestriction().getSplit().getTransitionReferences().add(reference);
		
		Transition toTransition = new BasicTransition(IdHelper.getNextId(),"",
				newActivity.getId(),joinActivity.getId());
		processDef.getTransitions().add(toTransition);
		TransitionReference reference2 = new TransitionReference(toTransition.getId());
		newActivity.getTransitionRestriction().getSplit().getTransitionReferences().add(reference2);
		newActivity.setParentActivity(splitActivity);
				
		return newActivity;
	}
}
