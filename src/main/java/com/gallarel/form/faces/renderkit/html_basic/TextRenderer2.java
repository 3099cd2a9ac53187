/*
 * Renders a one-line text input whose name is the client id and whose value attribute is the
 * current value.
 */
package com.gallarel.form.faces.renderkit.html_basic;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * A one-line text input.
 */
public class TextRenderer2 extends HtmlBasicRenderer2 {

    protected void getEndTextToRender(MFacesContext context, MUIComponent component, String currentValue)
            throws IOException {
        MResponseWriter writer = context.getResponseWriter();
        writer.startElement("input", component);
        writeIdAttributeIfNecessary(context, writer, component);
        writer.writeAttribute("type", "text", null);
        writer.writeAttribute("name", component.getClientId(context), "clientId");
        if (currentValue != null) {
            // A null value leaves the value attribute out.
            writer.writeAttribute("value", currentValue, "value");
        }
        // With HtmlResponseWriter2, input is an empty element, so this closes the tag as " />"
        // with no end tag.
        writer.endElement("input");
    }
}
