/*
 * Edits activities in a flow process model, either at the process's top level or inside a nested
 * activity set, as chosen by the container type and id from the request. Subclasses build specific
 * activity kinds in create and hand them to addActivity, which stores the activity and reports its
 * id. Deleting activities also cleans up the model: transitions touching a deleted activity are
 * dropped, and split references pointing at those transitions are removed from the activities they
 * leave.
 */
package com.gallarel.flow.action;

import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.resource.Swimline;
import com.gallarel.template.object.transition.Transition;
import com.gallarel.template.object.transition.TransitionReference;
import com.gallarel.template.object.transition.TransitionRestriction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ActivityAction extends AbstractComponentAction {
	/**
	 * The base kind builds nothing; subclasses override this to create their own activities.
	 */
	public Object create() {
		return null;
	}

	public String delete() throws FlowDesignerException {
		String groupId = super.getRequest().getParameter("groupId");
		// When a groupId is sent, the swimline with that id is removed first; only the first match
		// is removed.
		if (groupId != null && groupId.trim().length() > 0) {
			List swimlines = getProcessModel().getSwimlines();
			Iterator iter = swimlines.iterator();
			while (iter.hasNext()) {
				Swimline swimline = (Swimline) iter.next();
				if (groupId.equals(swimline.getId())) {
					swimlines.remove(swimline);
					break;
				}
			}
			getProcessModel().setSwimlines(swimlines);
		}
		// Top-level activities live directly on the process model; every other container type is
		// treated as an activity set keyed by the container id.
		if (ActionConstants.CONTAINER_PROCESS_TYPE.equals(this.getContainerType())) {
			String adid = this.getComponentId();
			// The component id may list several ids split by commas, so a1,a2 removes both
			// activities and any activity sets with those ids.
			int index = adid.indexOf(",");
			if (index > 0) {
				String[] adids = adid.split(",");
				for (int i = 0; i < adids.length; i++) {
					String id = adids[i];
					this.getProcessModel().removeActivity(id);
					this.getProcessModel().removeActivitySet(id);
				}
			} else {
				this.getProcessModel().removeActivity(this.getComponentId());
				this.getProcessModel().removeActivitySet(this.getComponentId());
			}

			List deletedIds = Arrays.asList(adid.split(","));
			List validTrans = new ArrayList();
			List transitions = this.getProcessModel().getTransitions();
			Iterator iter = transitions.iterator();
			while (iter.hasNext()) {
				Transition transition = (Transition) iter.next();
				// A transition entering a deleted activity also loses its reference in the split
				// of the activity it leaves, so that activity no longer routes to it.
				if (deletedIds.contains(transition.getToDID())) {
					Activity activity = this.getProcessModel().getActivity(transition.getFromDID());
					if (activity != null) {
						List tranReses = activity.getTransitionRestrictions();
						Iterator iter2 = tranReses.iterator();
						l2: while (iter2.hasNext()) {
							TransitionRestriction tranRes = (TransitionRestriction) iter2.next();
							if (tranRes.getSplit() != null) {

								List refes = tranRes.getSplit().getTransitionReferences();
								Iterator iter3 = refes.iterator();
								TransitionReference ref;
								while (iter3.hasNext()) {
									ref = (TransitionReference) iter3.next();
									this.getProcessModel().getTransition(ref.getDID());
									if (transition.getId().equals(ref.getDID())) {
										tranRes.getSplit().getTransitionReferences().remove(ref);
										// After a reference is removed, the labelled continue
										// moves to the next restriction, so the iterator over the
										// just-changed reference list is not advanced again.
										continue l2;
									}
								}
							}
						}
					}
				}
				// Only transitions with neither end among the deleted ids are kept.
				if (!deletedIds.contains(transition.getFromDID()) && !deletedIds.contains(transition.getToDID())) {
					validTrans.add(transition);
				}
			}
			// The kept transitions are written back into the same list object the model returns,
			// replacing its contents.
			this.getProcessModel().getTransitions().clear();
			this.getProcessModel().getTransitions().addAll(validTrans);
			return null;
		}
		String adid = this.getComponentId();
		int index = adid.indexOf(",");
		if (index > 0) {
			String[] adids = adid.split(",");
			for (int i = 0; i < adids.length; i++) {
				String id = adids[i];
				Activity activity = this.getProcessModel().getActivitySet(this.getContainerId()).getActivity(
						id);
				this.getProcessModel().getActivitySet(this.getContainerId()).getActivities()
						.remove(activity);
				this.getProcessModel().removeActivitySet(id);
			}
		} else {
			// In an activity set the activity is found and removed from the set's own activity
			// list, then any activity set sharing its id is removed too.
			Activity activity = this.getProcessModel().getActivitySet(this.getContainerId()).getActivity(
					this.getComponentId());
			this.getProcessModel().getActivitySet(this.getContainerId()).getActivities()
					.remove(activity);
			this.getProcessModel().removeActivitySet(this.getComponentId());
		}

		List deletedIds = Arrays.asList(adid.split(","));
		List validTrans = new ArrayList();
		List transitions = this.getProcessModel().getActivitySet(this.getContainerId()).getTransitions();
		Iterator iter = transitions.iterator();
		while (iter.hasNext()) {
			Transition transition = (Transition) iter.next();
			if (deletedIds.contains(transition.getToDID())) {
				Activity activity = this.getProcessModel().getActivitySet(this.getContainerId()).getActivity(
						transition.getFromDID());
				if (activity != null) {
					List tranReses = activity.getTransitionRestrictions();
					Iterator iter2 = tranReses.iterator();
					l3: while (iter2.hasNext()) {
						TransitionRestriction tranRes = (TransitionRestriction) iter2.next();
						if (tranRes.getSplit() != null) {

							List refes = tranRes.getSplit().getTransitionReferences();
							Iterator iter3 = refes.iterator();
							TransitionReference ref;
							while (iter3.hasNext()) {
								// 根据变迁引用得到变迁
								ref = (TransitionReference) iter3.next();
								this.getProcessModel().getActivitySet(this.getContainerId()).getTransition(
										ref.getDID());
								if (transition.getId().equals(ref.getDID())) {
									tranRes.getSplit().getTransitionReferences().remove(ref);
									continue l3;
								}
							}
						}
					}
				}
			}
			if (!deletedIds.contains(transition.getFromDID()) && !deletedIds.contains(transition.getToDID())) {
				validTrans.add(transition);
			}
		}
		// Unlike the top-level branch, the set is given the new list object instead of having its
		// list refilled.
		this.getProcessModel().getActivitySet(this.getContainerId()).setTransitions(validTrans);
		return null;
	}

	public Object get() throws FlowDesignerException {
		if (ActionConstants.CONTAINER_PROCESS_TYPE.equals(this.getContainerType())) {
			return this.getProcessModel().getActivity(this.getComponentId());
		}
		Activity activity = this.getProcessModel().getActivitySet(this.getContainerId()).getActivity(
				this.getComponentId());
		return activity;
	}

	/**
	 * The stored activity is removed and the component built from the request is added in its
	 * place through addActivity; inside an activity set it is appended at the end of the list.
	 */
	public void update() throws FlowDesignerException {
		if (ActionConstants.CONTAINER_PROCESS_TYPE.equals(this.getContainerType())) {
			this.getProcessModel().removeActivity(this.getComponentId());
		} else {
			Activity activity = this.getProcessModel().getActivitySet(this.getContainerId()).getActivity(
					this.getComponentId());
			this.getProcessModel().getActivitySet(this.getContainerId()).getActivities()
					.remove(activity);
		}
		addActivity((Activity) this.getComponent());
	}

	protected void addActivity(Activity newActivity) {
		if (ActionConstants.CONTAINER_PROCESS_TYPE.equals(this.getContainerType())) {
			this.getProcessModel().addActivity(newActivity);
		} else {
			this.getProcessModel().getActivitySet(this.getContainerId()).getActivities()
					.add(newActivity);
		}
		// The new id is returned as the action result and also placed on the request under
		// COMPONENT_ID.
		super.setResult(newActivity.getId());
		super.getRequest().setAttribute(ActionConstants.COMPONENT_ID, newActivity.getId());
	}

}
