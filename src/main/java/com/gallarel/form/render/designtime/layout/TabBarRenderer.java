/*
 * Every overridden encode hook and the wrap hook return at once, so a component drawn by this
 * renderer writes no script of its own. TabContainerRenderer.getTabBarControl emits TabBar
 * children inside their container instead.
 */
package com.gallarel.form.render.designtime.layout;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class TabBarRenderer extends AddWrapLayoutRenderer {
	
	@Override
	protected String getLocalName() {
		return "div";
	}
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		return;
	}
	
	protected String getAddTagName() {
		return "div";
	}
	
	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
		return;
	}
	
	@Override
	public void encodeBeginWrap(MFacesContext context, MUIComponent component) throws IOException {
		return;
	}
}
