/*
 * Renders a multi filtering select in the form designer by passing all markup and script to
 * RenderKitUtils.encodeFormItemForDesigntime with the editor type "TextItem", and writes the
 * result in one call.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.render.abstracts.AbstractMultiFilteringSelectRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class MultiFilteringSelectRenderer extends AbstractMultiFilteringSelectRenderer {
	
	/**
	 * A null context or component raises NullPointerException with a localized message before the
	 * writer is touched. Otherwise the component is drawn as a plain "TextItem" in the designer.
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
        componentJS.append(RenderKitUtils.encodeFormItemForDesigntime(context, component, "TextItem"));
        writer.write(componentJS.toString());
	}

}
