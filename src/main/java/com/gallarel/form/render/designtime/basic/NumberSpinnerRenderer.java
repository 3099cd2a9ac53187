/*
 * Renders a number spinner in the form designer by passing all markup and script to
 * RenderKitUtils.encodeFormItemForDesigntime with the editor type "SpinnerItem", and writes the
 * result in one call. It also overrides getEndTextToRender with an empty body, so that hook
 * produces no end text.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.render.abstracts.AbstractNumberSpinnerRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class NumberSpinnerRenderer extends AbstractNumberSpinnerRenderer {

	/**
	 * A null context or component raises NullPointerException with a localized message. Otherwise
	 * the shared encoder's output for a "SpinnerItem" goes to the writer in a single write.
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
        if (context == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
        }
        if (component == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
        }
        MResponseWriter writer = context.getResponseWriter();
        
        StringBuffer componentJS = new StringBuffer();
        
        componentJS.append(RenderKitUtils.encodeFormItemForDesigntime(context,component,"SpinnerItem"));
        writer.write(componentJS.toString());
	}

	/**
	 * The empty body means the inherited end-text hook emits nothing, whatever currentValue is.
	 */
	@Override
	protected void getEndTextToRender(MFacesContext context,
			MUIComponent component, String currentValue) throws IOException {
	}
}
