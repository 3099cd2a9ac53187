/*
 * Sets up a new check box. It takes a fresh number for its tag from the session, uses tag plus
 * number as both id and name, fixes the height at 25px and sets a default label.
 */
package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.model.component.basic.CheckBox;
import com.gallarel.form.model.config.ComponentUtil;

import javax.matrix.faces.component.MUIComponent;

public class CheckBoxAction extends AbstractComponentAction {

	@Override
	protected String initBasicInfo(MUIComponent component) {
		// If the tag is checkBox and the number is 3, the id and name both become checkBox3, and
		// "3" is returned.
		String numberStr = ComponentUtil.getNewComponentNumber(getRequest().getSession(),component.getTagName());
		component.setId(component.getTagName() + numberStr);
		component.setName(component.getTagName() + numberStr);
		
		component.getAttributes().put("style", "height:25px;");
		((CheckBox)component).setLabelValue("复选框");
		return numberStr;
	}
}
