/*
 * Writes one design-time statement that adds a panel, rendered by LayoutRenderHelper.renderPanel,
 * as an item of the component's visible parent. Unlike the container renderers, it creates no
 * standalone object and computes no itemID of its own. encodeEnd and encodeBeginWrap write
 * nothing, and isAbsoluteLayout only delegates to AddWrapLayoutRenderer.
 */
package com.gallarel.form.render.designtime.layout;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class PanelContentRenderer extends AddWrapLayoutRenderer {

	
	protected  String getLocalName(){
		return "div";
	}
	
	protected  String getAddTagName(){
		return "div";
	}
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		MResponseWriter writer = null;
		// A null context or component raises NullPointerException, with a message from
		// MessageUtils2 that names the missing parameter.
		if (context == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
		}
		writer = context.getResponseWriter();
		assert (writer != null);
		
		// The written fragment has the form parentID.addItem(panel); and all of the panel text
		// comes from renderPanel.
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
		StringBuffer componentJS = new StringBuffer();
		componentJS.append(parentID+".addItem(");
		componentJS.append(LayoutRenderHelper.renderPanel(context,component));
		componentJS.append(");");
		writer.write(componentJS.toString());
		
	}
	
	protected boolean isAbsoluteLayout(MUIComponent component){
		return super.isAbsoluteLayout(component);
	}
	
	 
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {
		
		
	}


	@Override
	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
			throws IOException {
		
	}
	
}
