/*
 * Gives a new output label a fixed default value in its attributes map and the style class label.
 */
package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.model.component.basic.OutputLabel;

import javax.matrix.faces.component.MUIComponent;

public class OutputLabelAction extends AbstractComponentAction {

	@Override
	protected void initComponent(MUIComponent component) {
		component.getAttributes().put("value", "标签");
		((OutputLabel)(component)).setStyleClass("label");
	}

}
