/*
 * Represents one transition of a form action as a component node with tag name "transition" and a
 * null family. Each of its five string attributes resolves the same way: a value stored through
 * the setter wins, otherwise a value expression of the same name is evaluated in the current EL
 * context, otherwise the result is null. Storing null through a setter brings back the expression
 * lookup.
 */
package com.gallarel.form.model.action;

import com.gallarel.form.model.config.MatrixUIAttribute;
import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponentBase;

/**
 * A transition of a form action (the "transition" element) to a target (page, form, action...), taken when its condition holds.
 */
public class Transition extends MUIComponentBase {
	@MatrixUIAttribute
	private String type;

	@MatrixUIAttribute
	private String target;

	@MatrixUIAttribute
	private String targetType;

	@MatrixUIAttribute
	private String condition;

	@MatrixUIAttribute
	private String conditionType;

	@Override
	public String getFamily() {
		return null;
	}

	@Override
	public String getTagName() {
		return "transition";
	}

	public String getType() {
		// Only null falls through; an empty string set locally is returned and hides any
		// expression.
		if (type != null)
			return type;
		ValueExpression ve = getValueExpression("type");
		// The result is cast to String, so an expression yielding another type throws
		// ClassCastException. It is evaluated on each call and never stored in the field.
		return ve == null ? null : (String) ve.getValue(getFacesContext().getELContext());
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTarget() {
		if (target != null)
			return target;
		ValueExpression ve = getValueExpression("target");
		return ve == null ? null : (String) ve.getValue(getFacesContext().getELContext());
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTargetType() {
		if (targetType != null)
			return targetType;
		ValueExpression ve = getValueExpression("targetType");
		return ve == null ? null : (String) ve.getValue(getFacesContext().getELContext());
	}

	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}

	public String getCondition() {
		if (condition != null)
			return condition;
		ValueExpression ve = getValueExpression("condition");
		return ve == null ? null : (String) ve.getValue(getFacesContext().getELContext());
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getConditionType() {
		if (conditionType != null)
			return conditionType;
		ValueExpression ve = getValueExpression("conditionType");
		return ve == null ? null : (String) ve.getValue(getFacesContext().getELContext());
	}

	public void setConditionType(String conditionType) {
		this.conditionType = conditionType;
	}

}
