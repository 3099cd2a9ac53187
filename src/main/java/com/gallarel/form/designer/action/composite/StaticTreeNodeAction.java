/*
 * Edits a child node of a static tree. It looks the node up inside the composite that an earlier
 * action stored in the session under COMPOSITE_MODEL. edit() must run before editPart() or
 * getTempComponent(), because it stores the chosen node under COMPONENT_MODEL and those methods
 * read it from there.
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.designer.action.FormDesignerException;
import com.gallarel.form.engine.DefaultValueContainer;

import java.util.List;

import javax.matrix.faces.component.MUIComponent;

/**
 * 静态树子节点Action
 */
public class StaticTreeNodeAction extends AbstractComponentAction {

    /**
     * Resolves ids against the session's composite tree rather than the form, so node ids are
     * found among the tree's descendants.
     */
    protected MUIComponent getComponentById(String componentId) {
        MUIComponent tree = (MUIComponent) this.getRequest().getSession()
                .getAttribute(ActionConstants.COMPOSITE_MODEL);
        MUIComponent component = FacesUtils.findComponentById(
                tree, componentId);
        return component;
    }

    public MUIComponent edit() throws FormDesignerException {
        // A null or whitespace-only id is rejected with FormDesignerException before any lookup.
        if (this.getComponentId() != null && this.getComponentId().trim().length() != 0) {
            MUIComponent component = getComponentById(getComponentId());
            this.getRequest().getSession().setAttribute(
                    ActionConstants.COMPONENT_MODEL, component);
            this.getRequest().setAttribute("var", component);
            return component;
        } else {
            throw new FormDesignerException("invalid component id");
        }
    }
    
    public void editPart() throws FormDesignerException {
        MUIComponent component = (MUIComponent) this.getRequest().getSession()
                .getAttribute(ActionConstants.COMPONENT_MODEL);
        // The shared default values are exposed to the request along with the node.
        List dValues = DefaultValueContainer.getInstance().getDefaultValues();
        this.getRequest().setAttribute(ActionConstants.DEFAULT_VALUES, dValues);
        this.getRequest().setAttribute("var", component);
    }

    /**
     * Returns the node selected by the last edit(), or null if none was stored.
     */
    protected MUIComponent getTempComponent() {
        MUIComponent component = (MUIComponent) this.getRequest().getSession()
                .getAttribute(ActionConstants.COMPONENT_MODEL);
        return component;
    }
}
