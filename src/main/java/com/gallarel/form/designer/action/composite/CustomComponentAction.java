/*
 * Sets up a custom component from request parameters: customType is copied, "singleFile" is stored
 * as "multiFile" with propertyB "1", and a 200px by 200px style is applied unless isNewCom equals
 * "true" in any letter case.
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.model.component.composite.CustomComponent;

import javax.matrix.faces.component.MUIComponent;

/**
 * 自定义组件的编辑ACTION
 * 
 */
public class CustomComponentAction extends AbstractComponentAction {

	protected void initComponent(MUIComponent component) {
		CustomComponent customComponent = (CustomComponent) component;
		String customType = this.getRequest().getParameter("customType");
		customComponent.setCustomType(customType);
		if ("singleFile".equals(customType)) {
			customComponent.setCustomType("multiFile");
			customComponent.setPropertyB("1");
		}
		
		String isNewCom = this.getRequest().getParameter("isNewCom");
		if (!"true".equalsIgnoreCase(isNewCom)){
			customComponent.setStyle("width:200px;height:200px;");
		}
	}

}
