/*
 * Supplies the form designer's actions for a node inside a dynamic tree composite. edit looks the
 * node up by id in the composite held in the session and stores it under COMPONENT_MODEL. editPart
 * and getTempComponent read it back from there, so edit must run first or they see null or an
 * earlier node.
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.designer.action.FormDesignerException;
import com.gallarel.form.engine.DefaultValueContainer;

import java.util.List;

import javax.matrix.faces.component.MUIComponent;

public class DynamicTreeNodeAction extends AbstractComponentAction {

	@Override
	protected MUIComponent getComponentById(String componentId) {
		MUIComponent tree = (MUIComponent)getRequest().getSession().getAttribute(ActionConstants.COMPOSITE_MODEL);
		return FacesUtils.findComponentById(tree,componentId);
	}

	@Override
	public MUIComponent edit() throws FormDesignerException {
		// An id that is null or only whitespace is rejected before any search of the tree.
		if(this.getComponentId()==null || this.getComponentId().trim().length()==0){
			throw new FormDesignerException("invalid component id");
		}
		MUIComponent component = getComponentById(getComponentId());
		getRequest().getSession().setAttribute(ActionConstants.COMPONENT_MODEL,component);
		getRequest().setAttribute("var",component);
		return component;
	}

	@Override
	public void editPart() throws FormDesignerException
	{
		MUIComponent component = (MUIComponent)getRequest().getSession().getAttribute(
				ActionConstants.COMPONENT_MODEL);
		//其他默认属性值
        List dValues = DefaultValueContainer.getInstance().getDefaultValues();
        // The container's default values are exposed to the page next to the node under
        // DEFAULT_VALUES.
        this.getRequest().setAttribute(ActionConstants.DEFAULT_VALUES,dValues);
		getRequest().setAttribute("var",component);
	}
	
	@Override
	protected MUIComponent getTempComponent()
	{
		MUIComponent component = (MUIComponent)getRequest().getSession().getAttribute(
				ActionConstants.COMPONENT_MODEL);
		return component;
	}
}
