/*
 * Gives a new command link a 100 by 22 pixel style and a fixed default text.
 */
package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.model.component.basic.CommandLink;

import javax.matrix.faces.component.MUIComponent;

/**
 * @ClassName: CommandLinkAction
 */
public class CommandLinkAction extends AbstractComponentAction {

	@Override
	protected void initComponent(MUIComponent component) {
		// Returning on null keeps the attribute map call and the cast from running on it.
		if(component == null) return ;
		component.getAttributes().put("style", "width:100px;height:22px;");
		((CommandLink)component).setValue("超链接");
	}

}
