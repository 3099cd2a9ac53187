/*
 * Creates and edits tree composites for the designer. Both methods put the tree under
 * COMPOSITE_MODEL in the session, where tree-node actions later read it. Editing works on a deep
 * clone, so changes stay off the form's component until they are applied elsewhere.
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.designer.action.FormDesignerException;
import com.gallarel.form.engine.DefaultValueContainer;
import com.gallarel.form.model.component.composite.Tree;
import com.gallarel.form.util.FormDesignerHelper;

import java.util.List;

import javax.matrix.faces.component.MUIComponent;

public class TreeAction extends AbstractComponentAction {

    public MUIComponent create() {
        Tree tree = new Tree();
        this.initBasicInfo(tree);
        this.getRequest().getSession().setAttribute(
                ActionConstants.COMPOSITE_MODEL, tree);
        return tree;
    }

    /**
     * Blank or null ids raise FormDesignerException. Otherwise the request's "var" and the session
     * hold the clone, while the original component is returned.
     */
    public MUIComponent edit() throws FormDesignerException {
        if (this.getComponentId() != null && this.getComponentId().trim().length() != 0) {
            MUIComponent component = getComponentById(getComponentId());
            MUIComponent deepClone = FormDesignerHelper.cloneComponent(component);
            // The clone is passed to initOldId before it is exposed to the request.
            initOldId(deepClone);
            this.getRequest().setAttribute("var", deepClone);
            
            // Node and sub-node selections left from an earlier edit are cleared so they do not
            // refer to another tree.
            this.getRequest().getSession().setAttribute(
                    ActionConstants.COMPONENT_MODEL, null);
            this.getRequest().getSession().setAttribute(
                    ActionConstants.SUBCOMPONENT_MODEL, null);
            this.getRequest().getSession().setAttribute(
                    ActionConstants.COMPOSITE_MODEL, deepClone);

            List dValues = DefaultValueContainer.getInstance()
                    .getDefaultValues();
            this.getRequest().setAttribute(ActionConstants.DEFAULT_VALUES, dValues);

            return component;
        } else {
            throw new FormDesignerException("invalid component id");
        }
    }
    
}
