/*
 * Gives a new command button a fixed default caption, the action expression #{FormAction.doAction}
 * and the icon class EditorIconSave.
 */
package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.model.component.basic.CommandButton;

import javax.matrix.faces.component.MUIComponent;

/**
 * @ClassName: CommandButtonAction
 */
public class CommandButtonAction  extends AbstractComponentAction {

	@Override
	protected void initComponent(MUIComponent component) {
		// A null component is left untouched instead of failing on the casts.
		if(component == null) return ;
		((CommandButton)component).setValue("按钮");
		((CommandButton)component).setActionStr("#{FormAction.doAction}");
		((CommandButton)component).setIconClass("EditorIconSave");
	}

}
