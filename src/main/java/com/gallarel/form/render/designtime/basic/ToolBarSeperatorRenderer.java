/*
 * Emits design-time JavaScript for a toolbar separator. A resizeable component produces a resizer
 * widget, and any other produces a plain separator, each as a 10 by 10 borderless item. An
 * isc.MH.addComponent call follows, placing the widget under its visible parent at its visible
 * index.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.ToolBarSeperator;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class ToolBarSeperatorRenderer extends BaseRenderer {
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		// A null context or component raises NullPointerException with a message keyed by the
		// parameter name, before any output is written.
		if (context == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.sun.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "context" }));
		}

		if (component == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.sun.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "component" }));
		}

		MResponseWriter writer = context.getResponseWriter();
		assert (writer != null);
		ToolBarSeperator item = (ToolBarSeperator) component;
		// 输出当前组件
		String clientId = item.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);

		StringBuffer componentJS = new StringBuffer();
		// The resizeable flag only chooses the widget class. Every property appended afterwards is
		// the same for both kinds.
		if (item.isResizeable()) {
			componentJS.append("isc.MDToolStripResizer.create({");
		} else {
			componentJS.append("isc.MDToolStripSeparator.create({");
		}
		componentJS.append("ID:\"" + itemID + "\"");
		componentJS.append(",id:\"" + clientId + "\"");
		componentJS.append(",name:\"" + clientId + "\"");
		componentJS.append(",isMDComponent:true" );
		componentJS.append(",componentType:'" + component.getTagName() + "'");
		componentJS.append(",width:10");
		componentJS.append(",height:10");
		componentJS.append(",showBorder:false");
		componentJS.append(" });");
		
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
		// Registration comes after the create call, so itemID already refers to the created
		// widget.
		componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID + "," + index +");");
		
		writer.write(componentJS.toString());

	}



}
