/*
 * Sets up a new radio button by overriding initBasicInfo. It takes a fresh number for its tag from
 * the session, uses tag plus number as both id and name, and sets a default label.
 */
package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.model.component.basic.Radio;
import com.gallarel.form.model.config.ComponentUtil;

import javax.matrix.faces.component.MUIComponent;

/**
 * @ClassName: RadioAction
 */
public class RadioAction extends AbstractComponentAction {

	@Override
	protected String initBasicInfo(MUIComponent component) {
		String numberStr = ComponentUtil.getNewComponentNumber(getRequest().getSession(),component.getTagName());
		component.setId(component.getTagName() + numberStr);
		component.setName(component.getTagName() + numberStr);
		
		((Radio)component).setLabelValue("单选框");
		// The number string goes back to the caller, and no style is set here.
		return numberStr;
	}

}
