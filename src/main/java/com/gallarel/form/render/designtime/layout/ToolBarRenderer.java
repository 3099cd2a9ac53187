/*
 * Renders a toolbar in the form designer as one script that creates an isc.MDToolStrip and
 * registers it with isc.MH.addComponent under its visible parent at its visible index. Layout
 * type, orientation, size and any extension attributes from RenderKitUtils are folded into the
 * create options before the script is written.
 */
package com.gallarel.form.render.designtime.layout;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.layout.ToolBar;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class ToolBarRenderer extends BaseRenderer {
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		MResponseWriter writer = null;
		
		if (context == null) {
			throw new NullPointerException(
					MessageUtils2.getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
		}
		if (component == null) {
			throw new NullPointerException(
					MessageUtils2.getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
		}
		
		writer = context.getResponseWriter();
		assert (writer != null);
		
		ToolBar toolBar = (ToolBar) component;
		String clientId = toolBar.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		
		StringBuffer componentJS = new StringBuffer();
		boolean isVertical = toolBar.isVertical();
		componentJS.append("isc.MDToolStrip.create({");

		componentJS.append((new StringBuilder("ID:\"")).append(itemID).append("\"").toString());
		componentJS.append((new StringBuilder(",id:\"")).append(clientId).append("\"").toString());
		componentJS.append((new StringBuilder(",name:\"")).append(clientId).append("\"").toString());
		componentJS.append(",isMDComponent:true");
		componentJS.append(",overflow:'hidden'");
		
		String position = FormDesignerHelper.getFormLayoutType();
		componentJS.append((new StringBuilder(",position:\"")).append(position).append("\"").toString());
		
		// A vertical bar gets align:'center' and, further down, vertical:true; a horizontal one
		// gets defaultLayoutAlign:'center' instead.
		if (isVertical) {
			componentJS.append(",align:'center'");
		} else {
			componentJS.append(",defaultLayoutAlign:'center'");
		}
		String width = RenderKitUtils.getComponentSizeValue(component, "width");
		String height = RenderKitUtils.getComponentSizeValue(component, "height");
		
		// A given size is written unquoted, so width 200 becomes width:200. Without a width the
		// quoted "100%" is used, while a missing height is simply left out.
		if (!FacesUtils.isEmpty(width)) {
			componentJS.append(",width:").append(width);
		} else {
			componentJS.append(",width:\"100%\"");
		}
		if (!FacesUtils.isEmpty(height)) {
			componentJS.append(",height:").append(height);
		}
		
		if (isVertical)
			componentJS.append(",vertical:true");
		
		// The extension text is appended as is, with no comma added before it, so any separator
		// must come from the returned text.
		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
		if (!FacesUtils.isEmpty(extAttribute)) {
			componentJS.append(extAttribute);
		}
		
		componentJS.append(" });");
		
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
		// parentID and itemID are written as bare identifiers, and index gives the position under
		// that parent.
		componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID + "," + index + ");");
		writer.write(componentJS.toString());
		
	}
	
}
