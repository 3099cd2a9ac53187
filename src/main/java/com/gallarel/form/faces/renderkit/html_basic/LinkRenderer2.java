/*
 * Handles a link in both directions. decode reads the request parameter keyed by the client id and
 * queues an action event when it is non-empty. encodeBegin writes the opening a with href "#" and
 * the value as escaped text. encodeEnd writes the closing tag, so anything written between the two
 * calls ends up inside the link.
 */
package com.gallarel.form.faces.renderkit.html_basic;

import java.io.IOException;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.event.MActionEvent;

/**
 * A link; a request parameter named by its client id means it was clicked, which queues its
 * action event.
 */
public class LinkRenderer2 extends HtmlBasicRenderer2 {

    public void decode(MFacesContext context, MUIComponent component) {
        checkNulls(context, component);
        Map<String, String> params = context.getExternalContext().getRequestParameterMap();
        String value = params.get(component.getClientId(context));
        // A parameter present but empty does not count as a click.
        if (value != null && value.length() > 0) {
            component.queueEvent(new MActionEvent(component));
        }
    }

    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        checkNulls(context, component);
        if (!component.isRendered()) {
            return;
        }
        MResponseWriter writer = context.getResponseWriter();
        writer.startElement("a", component);
        writeIdAttributeIfNecessary(context, writer, component);
        // A fixed "#" href.
        writer.writeAttribute("href", "#", "href");
        Object value = component.getAttributes().get("value");
        if (value != null) {
            writer.writeText(value, component, "value");
        }
    }

    public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
        checkNulls(context, component);
        if (!component.isRendered()) {
            return;
        }
        // Skipped for non-rendered components, matching encodeBegin, so no stray </a> is written.
        context.getResponseWriter().endElement("a");
    }
}
