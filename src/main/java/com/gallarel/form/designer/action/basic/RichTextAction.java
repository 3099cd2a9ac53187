/*
 * Sets a new rich text editor to standard mode and gives it a 550 by 200 pixel size through
 * setStyle, after casting the component to RichText.
 */
package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.model.component.basic.RichText;

import javax.matrix.faces.component.MUIComponent;

/**
 * @ClassName: RichTextAction
 */
public class RichTextAction extends AbstractComponentAction {

	@Override
	protected void initComponent(MUIComponent component) {
		RichText richText=(RichText)component;
		richText.setMode("standard");
		richText.setStyle("height:200px;width:550px");
	}

}
