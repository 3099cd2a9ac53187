/*
 * Gives a new image button a fixed default caption and the action expression
 * #{FormAction.doAction}, and leaves a null component untouched.
 */
package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.model.component.basic.ImageButton;

import javax.matrix.faces.component.MUIComponent;

public class ImageButtonAction  extends AbstractComponentAction {

	@Override
	protected void initComponent(MUIComponent component) {
		if(component == null) return ;
		((ImageButton)component).setValue("图片按钮");
		((ImageButton)component).setActionStr("#{FormAction.doAction}");
	}

}
