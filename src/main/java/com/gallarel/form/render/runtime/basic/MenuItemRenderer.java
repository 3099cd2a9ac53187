package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.render.abstracts.BaseRenderer;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

/**
 * Renders nothing for a menu item on any request; the item's data is written into the enclosing
 * menu's script by MenuRenderer.
 */
public class MenuItemRenderer extends BaseRenderer {
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {

		// menu items are rendered as part of the enclosing menu's script
		if ((!(AjaxUtils.isAjaxRequest(context)))) {
			return;
		} else {
			return;
		}
	}
}
