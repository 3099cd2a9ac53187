/*
 * Gives a list box a style of 75px height and full width.
 */
package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;

import javax.matrix.faces.component.MUIComponent;

/**
 * @ClassName: ListBoxAction
 */
public class ListBoxAction extends AbstractComponentAction {

	@Override
	protected void initComponent(MUIComponent component) {
		// The same style is put in whether the isNewCom request parameter is true, in any letter
		// case, or anything else, including absent.
		String isNewCom=getRequest().getParameter("isNewCom");
		if("true".equalsIgnoreCase(isNewCom)){
			component.getAttributes().put("style", "height:75px;width:100%");
		}else{
			component.getAttributes().put("style", "height:75px;width:100%");
		}
	}
}
