/*
 * Represents one form action as a component node with tag name "action" and a null family. The
 * type and the four script strings are plain fields. Operations and transitions live in lists that
 * start empty and are handed out live, so callers can append either through the returned list or
 * through the add methods.
 */
package com.gallarel.form.model.action;

import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.component.MUIComponentBase;

/**
 * An action of a form (the "action" element): the operations it runs, the custom scripts around
 * them (data, condition, success, fail) and the transitions taken afterwards. A component that
 * owns the action is its parent.
 */
public class FormEvent extends MUIComponentBase {

	private String type;

	private String dataJS;

	private String conditionJS;

	private String successJS;

	private String failJS;

	private List<Operation> operations = new ArrayList<Operation>();

	private List<Transition> transitions = new ArrayList<Transition>();

	@Override
	public String getFamily() {
		return null;
	}

	@Override
	public String getTagName() {
		return "action";
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDataJS() {
		return dataJS;
	}

	public void setDataJS(String dataJS) {
		this.dataJS = dataJS;
	}

	public String getConditionJS() {
		return conditionJS;
	}

	public void setConditionJS(String conditionJS) {
		this.conditionJS = conditionJS;
	}

	public String getSuccessJS() {
		return successJS;
	}

	public void setSuccessJS(String successJS) {
		this.successJS = successJS;
	}

	public String getFailJS() {
		return failJS;
	}

	public void setFailJS(String failJS) {
		this.failJS = failJS;
	}

	/**
	 * Returns the held list itself, so changes made through it change this action.
	 */
	public List<Operation> getOperations() {
		return operations;
	}

	public void setOperations(List<Operation> operations) {
		this.operations = operations;
	}

	/**
	 * Recreates the list when setOperations left it null, so adding still works after
	 * setOperations(null).
	 */
	public void addOperation(Operation operation) {
		if (operations == null)
			operations = new ArrayList<Operation>();
		operations.add(operation);
	}

	public List<Transition> getTransitions() {
		return transitions;
	}

	public void setTransitions(List<Transition> transitions) {
		this.transitions = transitions;
	}

	/**
	 * Same null guard as addOperation, for a list cleared by setTransitions(null).
	 */
	public void addTransition(Transition transition) {
		if (transitions == null)
			transitions = new ArrayList<Transition>();
		transitions.add(transition);
	}
}
