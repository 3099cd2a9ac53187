/*
 * Gives a newly created toolbar item its default label and binds its action to
 * FormAction.doAction; a null component is left unchanged.
 */
package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.model.component.basic.ToolBarItem;

import javax.matrix.faces.component.MUIComponent;

public class ToolBarItemAction extends AbstractComponentAction {
	@Override
	protected void initComponent(MUIComponent component) {
        if (component != null) {
            ((ToolBarItem) component).setValue("操作");
            ((ToolBarItem) component).setActionStr("#{FormAction.doAction}");
        }
    }
}
