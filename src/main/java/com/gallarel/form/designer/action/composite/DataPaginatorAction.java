/*
 * Edits paginators: editPart exposes a clone of the session COMPOSITE_MODEL as "var" and fails
 * when none is stored, as in CompositeAction, and initComponent gives new paginators a full-width
 * style with height 25.
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.designer.action.FormDesignerException;
import com.gallarel.form.util.FormDesignerHelper;

import javax.matrix.faces.component.MUIComponent;

public class DataPaginatorAction extends AbstractComponentAction {


	public void editPart() throws FormDesignerException {
		MUIComponent component = (MUIComponent) this.getRequest().getSession()
				.getAttribute(ActionConstants.COMPOSITE_MODEL);
		if (component == null)
			throw new FormDesignerException("invalid component");
		MUIComponent copy = FormDesignerHelper.cloneComponent(component);
		this.getRequest().setAttribute("var", copy);
	}
	
	protected void initComponent(MUIComponent component) {
		component.getAttributes().put("style","width:100%;height:25;"); 
	}
	
}
