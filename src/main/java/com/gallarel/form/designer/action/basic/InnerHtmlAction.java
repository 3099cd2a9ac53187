/*
 * Gives a new HTML fragment component default contents and a 100 by 60 pixel size, writing the
 * size both to its attributes map and through setStyle.
 */
package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.model.component.basic.InnerHtml;

import javax.matrix.faces.component.MUIComponent;

public class InnerHtmlAction extends AbstractComponentAction {

	@Override
	protected void initComponent(MUIComponent component) {
		((InnerHtml)component).setContents("HTML片段");
		component.getAttributes().put("style", "width:100px;height:60px;");
		((InnerHtml)component).setStyle("width:100px;height:60px;");
	}

}
