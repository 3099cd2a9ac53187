/*
 * Renders a form item at design time by passing it to RenderKitUtils.encodeFormItemForDesigntime
 * with the item type "TextItem" and writing the returned script unchanged. A null context or
 * component throws NullPointerException with a message naming that argument.
 */
package com.gallarel.form.render.designtime.composite;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * FormItem的Render类
 */
public class FormItemRenderer extends BaseRenderer {

    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component)
            throws IOException {
        if (context == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                    new Object[] { "context" }));
        }
        if (component == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                    new Object[] { "component" }));
        }
        MResponseWriter writer = context.getResponseWriter();
        
        
        StringBuffer componentJS = new StringBuffer();
        // The item type is fixed, so every component using this renderer is encoded as a
        // "TextItem" whatever its own attributes are.
        componentJS.append(RenderKitUtils.encodeFormItemForDesigntime(context, component, "TextItem"));
        
        writer.write(componentJS.toString());

    }

}
