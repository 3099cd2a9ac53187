/*
 * Gives a new file upload field a default size by putting a 200px wide, 23px high style in its
 * attributes map.
 */
package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;

import javax.matrix.faces.component.MUIComponent;

/**
 * @ClassName: FileUploadAction
 */
public class FileUploadAction extends AbstractComponentAction {

	@Override
	protected void initComponent(MUIComponent component) {
		component.getAttributes().put("style", "width:200px;height:23px;");
	}

}
