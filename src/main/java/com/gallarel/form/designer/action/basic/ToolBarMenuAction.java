/*
 * Gives a newly created toolbar menu its default label and leaves a null component unchanged; the
 * component must be a ToolBarMenu.
 */
package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.model.component.basic.ToolBarMenu;

import javax.matrix.faces.component.MUIComponent;

public class ToolBarMenuAction extends AbstractComponentAction {
    @Override
    protected void initComponent(MUIComponent component) {
        if (component != null) {
            ((ToolBarMenu) component).setValue("操作菜单");

        }
    }
}
