/*
 * Renders the designer preview of the multi-file upload component by passing its tag name to
 * RenderKitUtils.encodeFormItemForDesigntime and writing the returned string to the response
 * writer. A null context or component is rejected with a NullPointerException before the writer is
 * fetched.
 */
package com.gallarel.office.custom.component;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Design-time renderer for the multi-file upload component.*/
public class MultiFileUploadDRender extends BaseRenderer {
private static Log logger=LogFactory.getLog("PageView");
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
    	if (context==null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
        }
        if (component==null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
        }
        MResponseWriter writer=context.getResponseWriter();
        StringBuffer componentJS = new StringBuffer();
        // The helper returns all the markup, keyed by the tag name, so this renderer adds nothing
        // of its own around it.
        componentJS.append(RenderKitUtils.encodeFormItemForDesigntime(context, component, component.getTagName()));
        writer.write(componentJS.toString());
    }
}
