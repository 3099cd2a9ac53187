/*
 * Design-time renderer for a multi-line text input: encodeBegin writes the script that
 * RenderKitUtils.encodeFormItemForDesigntime builds for the item type "TextAreaItem", and the
 * end-text hook writes nothing.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.render.abstracts.AbstractInputTextRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * @Class Name InputTextAreaRenderer
 */

public class InputTextAreaRenderer extends AbstractInputTextRenderer {
    
    /**
     * Empty, so no text follows the item at design time.
     */
    protected void getEndTextToRender(MFacesContext context, MUIComponent component,
            String currentValue) throws IOException {
    }
    
    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        
        // These checks build their messages from a key with a different prefix than the sibling
        // renderers use.
        if (context == null) {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR",
                            new Object[] { "context" }));
        }
        if (component == null) {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR",
                            new Object[] { "component" }));
        }
        MResponseWriter writer = context.getResponseWriter();
        StringBuffer componentJS = new StringBuffer();
        // The only difference from the single-line renderer is the item type name passed here.
        componentJS.append(RenderKitUtils.encodeFormItemForDesigntime(context, component,
                "TextAreaItem"));
        writer.write(componentJS.toString());
    }
    
}
