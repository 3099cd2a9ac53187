/*
 * Gives a new image a 60 by 50 pixel style through resetAttribute and sets its source to a
 * placeholder picture under the resource images path.
 */
package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.model.component.basic.Image;

import javax.matrix.faces.component.MUIComponent;

/**
 * @ClassName: ImageAction
 */
public class ImageAction extends AbstractComponentAction {

	@Override
	protected void initComponent(MUIComponent component) {
		this.resetAttribute(component,"style", "width:60px;height:50px;");
		String src="resource/images/form/designer/component/cube_blue.png";
		((Image)component).setSrc(src);
	}

}
