/*
 * Renders a component as a single img element, writing nothing when the component is not rendered.
 * The src comes from the "url" attribute, falling back to "value", and the id is written when
 * writeIdAttributeIfNecessary decides it is needed.
 */
package com.gallarel.form.faces.renderkit.html_basic;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * An img element whose src is the component's "url" (or "value") attribute.
 */
public class ImageRenderer2 extends HtmlBasicRenderer2 {

    public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
        checkNulls(context, component);
        if (!component.isRendered()) {
            return;
        }
        MResponseWriter writer = context.getResponseWriter();
        writer.startElement("img", component);
        writeIdAttributeIfNecessary(context, writer, component);
        Object src = component.getAttributes().get("url");
        if (src == null) {
            src = component.getAttributes().get("value");
        }
        // With neither attribute set, src is written as an empty string rather than left out,
        // because writeAttribute skips only null values.
        writer.writeURIAttribute("src", src == null ? "" : src.toString(), "url");
        writer.endElement("img");
    }
}
