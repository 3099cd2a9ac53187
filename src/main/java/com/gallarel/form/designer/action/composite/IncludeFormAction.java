/*
 * Handles creation of an IncludeForm in the designer. create builds the component from the
 * requested type name, stores it in the session under COMPONENT_MODEL, and postCreate later takes
 * it from there. postCreate inserts it at the requested index under its parent and sets the
 * rendered markup as the result.
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.designer.util.FormDesignerUtils;
import com.gallarel.form.model.component.composite.IncludeForm;
import com.gallarel.form.model.config.UIComponentFactory;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;

public class IncludeFormAction extends AbstractComponentAction {

	/**
	 * Sets the include to fill its container, then applies the basic info through the superclass.
	 */
	protected void initComponent(MUIComponent component) {
		IncludeForm includeForm = (IncludeForm) component;

		includeForm.setStyle("width:100%;height:100%;");

		super.initBasicInfo(includeForm);
	}

	public MUIComponent create() {
		MUIComponent component = null;

		component = UIComponentFactory.getComponentByName(getRequest()
				.getParameter(ActionConstants.COMPONENT_TYPE));
		// Basic info is applied here and again inside initComponent.
		initBasicInfo(component);
		initComponent(component);
		getRequest().getSession().setAttribute(ActionConstants.COMPONENT_MODEL,
				component);

		return component;
	}
	

	public void postCreate() {
		MUIComponent component = (MUIComponent) getRequest().getSession()
				.getAttribute(ActionConstants.COMPONENT_MODEL);
		// The index comes from a request parameter; a missing or non-numeric value makes parseInt
		// throw.
		this.addToParentComponent(component, Integer.parseInt(getRequest()
				.getParameter(ActionConstants.COMPONENT_INDEX)));
		StringBuffer result = new StringBuffer();
		try {
			result.append(writeComponent(component));
		} catch (IOException e) {
			// If rendering fails, the component is detached again so the model does not keep a
			// component that was never drawn; errors while detaching are ignored.
			try {
				if (component.getParent() != null)
					component.getParent().getChildren().remove(component);
			} catch (Exception pe) {
			}
			result.append(FormDesignerUtils.getAjaxHandleResult(false, "创建组件失败！"));
			this.setResult(result.toString());
			e.printStackTrace();
		}
		this.setResult(result.toString());
	}
}
