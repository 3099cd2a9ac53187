/*
 * Renders a textarea whose body is the current value, written as text.
 */
package com.gallarel.form.faces.renderkit.html_basic;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * A text area.
 */
public class TextareaRenderer2 extends HtmlBasicRenderer2 {

    protected void getEndTextToRender(MFacesContext context, MUIComponent component, String currentValue)
            throws IOException {
        MResponseWriter writer = context.getResponseWriter();
        writer.startElement("textarea", component);
        writeIdAttributeIfNecessary(context, writer, component);
        if (currentValue != null) {
            // The value goes in the body as escaped text, not as an attribute.
            writer.writeText(currentValue, component, "value");
        }
        // textarea is not an empty element, so it always gets an end tag, even with a null value.
        writer.endElement("textarea");
    }
}
