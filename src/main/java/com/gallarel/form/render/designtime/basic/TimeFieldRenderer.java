/*
 * Emits design-time script for a time field by null-checking both arguments and passing the
 * component to RenderKitUtils.encodeFormItemForDesigntime with a null type argument, unlike
 * RadioRenderer.encodeBegin2, which passes the tag name. getEndTextToRender writes nothing.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.render.abstracts.AbstractTimeFieldRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class TimeFieldRenderer extends AbstractTimeFieldRenderer {

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		// A null argument ends rendering with a NullPointerException before any output is written.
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
		StringBuffer componentJS = new StringBuffer();
		
        // The buffer only wraps the string returned by the shared helper, which is written in one
        // call.
        componentJS.append(RenderKitUtils.encodeFormItemForDesigntime(context, component, null));
		
		writer.write(componentJS.toString());
	}

	@Override
	protected void getEndTextToRender(MFacesContext context, MUIComponent component,
			String currentValue) throws IOException {
	}

}
