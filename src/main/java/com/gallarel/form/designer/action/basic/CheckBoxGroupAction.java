/*
 * Gives a new check box group a default size by putting a 200px wide, 35px high style in its
 * attributes.
 */
package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;

import javax.matrix.faces.component.MUIComponent;

public class CheckBoxGroupAction extends AbstractComponentAction {

	@Override
	protected void initComponent(MUIComponent component) {
		component.getAttributes().put("style", "width:200px;height:35px;");
	}

}
