/*
 * Edits a tree node through the tree held in the session under COMPOSITE_MODEL, as placed there by
 * the tree actions. Both methods expose that whole tree as the request's "var".
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.designer.action.FormDesignerException;
import com.gallarel.form.engine.DefaultValueContainer;

import java.util.List;

import javax.matrix.faces.component.MUIComponent;

public class TreeNodeAction extends AbstractComponentAction {

    public MUIComponent edit() throws FormDesignerException {
        MUIComponent tree = (MUIComponent) this.getRequest().getSession()
                .getAttribute(ActionConstants.COMPOSITE_MODEL);
        // Runs initOldId on the tree on each edit; a missing session tree is passed through as
        // null.
        initOldId(tree);

        this.getRequest().setAttribute("var", tree);
        return tree;
    }

    /**
     * Unlike edit(), this skips initOldId and also supplies the default values list.
     */
    public void editPart() throws FormDesignerException {
        MUIComponent tree = (MUIComponent) this.getRequest().getSession()
                .getAttribute(ActionConstants.COMPOSITE_MODEL);
        this.getRequest().setAttribute("var", tree);
        List dValues = DefaultValueContainer.getInstance().getDefaultValues();
        this.getRequest().setAttribute(ActionConstants.DEFAULT_VALUES, dValues);
    }

}
