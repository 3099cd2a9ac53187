/*
 * Manages the transitions drawn between activities, either in the top-level process or in the
 * activity set named by the container id, and every method branches on the container type. Each
 * transition's id is also listed as a reference in the source activity's split. Create appends
 * that reference, delete removes it, and changeTarget moves it when the source changes, so these
 * methods must stay in step with the transition lists. Results reach the caller through setResult
 * as the new id, "invalid" or "false".
 */
package com.gallarel.flow.action;

import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.transition.BasicTransition;
import com.gallarel.template.object.transition.Split;
import com.gallarel.template.object.transition.SplitType;
import com.gallarel.template.object.transition.Transition;
import com.gallarel.template.object.transition.TransitionReference;
import com.gallarel.template.object.transition.TransitionRestriction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransitionAction extends AbstractComponentAction implements IComponentAction {

	/**
	 * Reads fromDID and toDID from the request and builds a transition with an empty name and zero
	 * force and route types. It then adds the transition to the container and records a reference
	 * to it in the source's split.
	 */
	public Transition create() {
		Transition transition = null;
		try {
			//用于在容器的ActivitySet中增加关系
			String fromActId = getRequest().getParameter("fromDID");
			String toActId = getRequest().getParameter("toDID");
			transition = new BasicTransition(getComponentId(), "", fromActId, toActId);
			transition.setForceType(0);
			transition.setRouteType(0);
			Activity from = null;
			if (ActionConstants.CONTAINER_PROCESS_TYPE.equals(getContainerType())) {
				from = getProcessModel().getActivity(fromActId);
				// A source whose route type value is 4 may have only one outgoing transition. If
				// one already leaves it, the new transition is returned without being added and
				// the result is "invalid".
				boolean isJoin = false;
				// 4: 汇聚路由
				if (from.getRoute() != null && from.getRouteType().getValue() == 4) {
					isJoin = true;
				}
				if (isJoin) {
					List trans = getProcessModel().getTransitions();
					Transition tran = null;
					for (Iterator i = trans.iterator(); i.hasNext();) {
						tran = (Transition) i.next();
						if (tran.getFromDID().equals(fromActId)) {
							super.setResult("invalid");
							return transition;
						}
					}
				}
				getProcessModel().addTransition(transition);
			} else {
				from = getProcessModel().getActivitySet(getContainerId()).getActivity(fromActId);
				// Same single-outgoing check, applied to the activity set's own transitions.
				boolean isJoin = false;
				if (from.getRoute() != null && from.getRouteType().getValue() == 4) {
					isJoin = true;
				}
				if (isJoin) {
					List trans = getProcessModel().getActivitySet(getContainerId()).getTransitions();
					Transition tran = null;
					for (Iterator i = trans.iterator(); i.hasNext();) {
						tran = (Transition) i.next();
						if (tran.getFromDID().equals(fromActId)) {
							super.setResult("invalid");
							return transition;
						}
					}
				}
				getProcessModel().getActivitySet(getContainerId()).getTransitions().add(transition);
			}

			// 添加转移关系(一个转移只能添加到其中一个源活动的拆分中)
			TransitionReference tref = null;
			// A source with no transition restriction gets no reference. Otherwise a missing split
			// is created as XOR and a missing reference list as an empty list before the append.
			if (from.getTransitionRestriction() != null) {
				tref = new TransitionReference(transition.getId());

				if (from.getTransitionRestriction().getSplit() == null) {
					Split split = new Split();
					split.setType(SplitType.XOR);
					split.setTransitionReferences(new ArrayList());
					TransitionRestriction transitionRestriction = from.getTransitionRestriction();
					transitionRestriction.setSplit(split);
					from.setTransitionRestriction(transitionRestriction);
				}
				if (from.getTransitionRestriction().getSplit().getTransitionReferences() == null) {
					from.getTransitionRestriction().getSplit().setTransitionReferences(new ArrayList());
				}
				from.getTransitionRestriction().getSplit().getTransitionReferences().add(tref);
			}
			super.setResult(transition.getId());
		} catch (Exception e) {
			// Any exception removes the transition from its container if it was built, so a
			// half-added link does not stay. The result becomes "false", but the transition object
			// is still returned.
			if (transition != null) {
				if (ActionConstants.CONTAINER_PROCESS_TYPE.equals(getContainerType())) {
					getProcessModel().removeTransition(transition.getId());
				} else {
					getProcessModel().getActivitySet(getContainerId()).getTransitions().remove(transition);
				}
			}
			e.printStackTrace();
			super.setResult("false");
		}
		return transition;
	}

	/**
	 * Removes the transition with the component id from its container, then removes its reference
	 * from the source activity's split. The transition is looked up before removal so its source
	 * id is still known, and the method returns null.
	 */
	public String delete() throws FlowDesignerException {
		// 用于在容器的ActivitySet中删除关系
		Activity from = null;
		if (ActionConstants.CONTAINER_PROCESS_TYPE.equals(getContainerType())) {
			Transition transition = getProcessModel().getTransition(getComponentId());
			getProcessModel().getTransitions().remove(transition);
			from = getProcessModel().getActivity(transition.getFromDID());
		} else {
			Transition transition = getProcessModel().getActivitySet(getContainerId()).getTransition(getComponentId());
			getProcessModel().getActivitySet(getContainerId()).getTransitions().remove(transition);
			from = getProcessModel().getActivitySet(getContainerId()).getActivity(transition.getFromDID());
		}

		// 删除转移关系（一个转移只能添加到其中一个源活动的拆分中）
		if (from.getTransitionRestriction() != null && from.getTransitionRestriction().getJoin() == null) {
			TransitionReference tref = new TransitionReference(getComponentId());
			List refs = from.getTransitionRestriction().getSplit().getTransitionReferences();
			TransitionReference ref = null;
			// Only the first matching reference is removed; the break stops the loop before the
			// iterator is used again on the changed list.
			for (Iterator i = refs.iterator(); i.hasNext();) {
				ref = (TransitionReference) i.next();
				if (ref.getDID().equals(getComponentId())) {
					refs.remove(ref);
					break;
				}
			}
			from.getTransitionRestriction().getSplit().setTransitionReferences(refs);
		}
		return null;
	}

	/**
	 * 根据requestID标识的流程图的ID获取过关系
	 * 
	 * @throws FlowDesignerException
	 */
	public Object get() throws FlowDesignerException {
		if (ActionConstants.CONTAINER_PROCESS_TYPE.equals(getContainerType())) {
			return getProcessModel().getTransition(getComponentId());
		}
		return getProcessModel().getActivitySet(getContainerId()).getTransition(getComponentId());
	}

	/**
	 * Replaces the stored transition with the component held by the action by removing the one
	 * with the same id and adding the new object. In an activity set the new object goes to the
	 * end of the list, and split references are left as they are.
	 */
	public void update() throws FlowDesignerException {
		if (ActionConstants.CONTAINER_PROCESS_TYPE.equals(getContainerType())) {
			getProcessModel().removeTransition(getComponentId());
			getProcessModel().addTransition((Transition) getComponent());
		} else {
			Transition transition = getProcessModel().getActivitySet(getContainerId()).getTransition(getComponentId());
			getProcessModel().getActivitySet(getContainerId()).getTransitions().remove(transition);
			getProcessModel().getActivitySet(getContainerId()).getTransitions().add((Transition) getComponent());
		}
	}

	/**
	 * 改变关系的指向
	 * 
	 * @throws FlowDesignerException
	 */
	public void changeTarget() throws FlowDesignerException {
		// Only one end moves per call: a non-blank toActId changes the target and fromActId is
		// then ignored, otherwise a non-blank fromActId changes the source. A missing transition
		// or blank ids make the call do nothing.
		String toActId = getRequest().getParameter("toActId");
		String fromActId = getRequest().getParameter("fromActId");
		if (ActionConstants.CONTAINER_PROCESS_TYPE.equals(getContainerType())) {
			Transition transition = getProcessModel().getTransition(getComponentId());
			if (transition != null && toActId != null && toActId.trim().length() > 0) {
				transition.setToDID(toActId);
			} else if (transition != null && fromActId != null && fromActId.trim().length() > 0) {
				// The old source id is kept before overwriting so its split can drop this
				// transition's reference.
				String oldFromActId = transition.getFromDID();
				transition.setFromDID(fromActId);

				// 删掉原起点的拆分指向
				Activity act = getProcessModel().getActivity(oldFromActId);
				// The old source's reference is removed only if it has a split and no join.
				if (act.getTransitionRestriction() != null && act.getTransitionRestriction().getJoin() == null && act.getTransitionRestriction().getSplit() != null) {
					List refs = act.getTransitionRestriction().getSplit().getTransitionReferences();
					TransitionReference ref = null;
					for (Iterator i = refs.iterator(); i.hasNext();) {
						ref = (TransitionReference) i.next();
						if (ref.getDID().equals(getComponentId())) {
							refs.remove(ref);
							break;
						}
					}
					act.getTransitionRestriction().getSplit().setTransitionReferences(refs);
				}

				// 新起点的拆分中增加
				Activity from = getProcessModel().getActivity(transition.getFromDID());
				// The new source gets the reference only if it has a restriction without a join; a
				// missing split is created as XOR, matching create.
				if (from.getTransitionRestriction() != null && from.getTransitionRestriction().getJoin() == null) {
					TransitionReference tref = new TransitionReference(transition.getId());
					if (from.getTransitionRestriction().getSplit() == null) {
						Split split = new Split();
						split.setType(SplitType.XOR);
						split.setTransitionReferences(new ArrayList());
						from.getTransitionRestriction().setSplit(split);
					}
					from.getTransitionRestriction().getSplit().getTransitionReferences().add(tref);
				}
			}
		} else {
			// Same steps as above, with the transition and activities looked up in the container's
			// activity set.
			Transition transition = getProcessModel().getActivitySet(getContainerId()).getTransition(getComponentId());
			if (transition != null && toActId != null && toActId.trim().length() > 0) {
				transition.setToDID(toActId);
			} else if (transition != null && fromActId != null && fromActId.trim().length() > 0) {
				String oldFromActId = transition.getFromDID();
				transition.setFromDID(fromActId);

				// 删掉原起点的拆分指向
				Activity act = getProcessModel().getActivitySet(getContainerId()).getActivity(oldFromActId);
				if (act.getTransitionRestriction() != null && act.getTransitionRestriction().getJoin() == null && act.getTransitionRestriction().getSplit() != null) {
					List refs = act.getTransitionRestriction().getSplit().getTransitionReferences();
					TransitionReference ref = null;
					for (Iterator i = refs.iterator(); i.hasNext();) {
						ref = (TransitionReference) i.next();
						if (ref.getDID().equals(getComponentId())) {
							refs.remove(ref);
							break;
						}
					}
					act.getTransitionRestriction().getSplit().setTransitionReferences(refs);
				}

				// 新起点的拆分中增加
				Activity from = getProcessModel().getActivitySet(getContainerId()).getActivity(transition.getFromDID());
				if (from.getTransitionRestriction() != null && from.getTransitionRestriction().getJoin() == null) {
					TransitionReference tref = new TransitionReference(transition.getId());
					if (from.getTransitionRestriction().getSplit() == null) {
						Split split = new Split();
						split.setType(SplitType.XOR);
						split.setTransitionReferences(new ArrayList());
						from.getTransitionRestriction().setSplit(split);
					}
					from.getTransitionRestriction().getSplit().getTransitionReferences().add(tref);
				}
			}
		}
	}

}
