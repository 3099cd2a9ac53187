package com.gallarel.form.designer.action.composite;

import com.gallarel.form.designer.action.AbstractMixedAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.composite.DynamicTreeNode;
import com.gallarel.form.model.component.composite.DynamicTreeNodeType;

import javax.matrix.faces.component.MUIComponent;

/**
 * Supplies the form designer's actions for the types of a dynamic tree node. The new types are set
 * up by initBasicInfo. list first exposes the edited node's entity type to the request and then
 * runs the inherited listing.
 */
public class DynamicTreeNodeTypeAction extends AbstractMixedAction
{

	@Override
	protected MUIComponent getNewComponent() {
		DynamicTreeNodeType type =  new DynamicTreeNodeType();
		this.initBasicInfo(type);
		return type;
	}

	@Override
	protected boolean getType(Object obj) {
		return obj instanceof DynamicTreeNodeType;
	}

	@Override
	public void list() {
		MUIComponent component = (MUIComponent)getRequest().getSession().getAttribute(ActionConstants.COMPONENT_MODEL);
		// The instanceof test also rejects null, and a blank entity type is left out so that the
		// "entityType" attribute is set only when there is a value.
		if(component!=null && component instanceof DynamicTreeNode){
			DynamicTreeNode node = (DynamicTreeNode)component;
			String entityType = node.getEntityType();
			if(entityType!=null && entityType.trim().length()>0){
				getRequest().setAttribute("entityType",entityType);				
			}
		}
		super.list();
	}

}
