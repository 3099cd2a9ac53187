/*
 * Writes the summaries of all messages from context.getMessages as a ul with one li each. It
 * writes nothing when the component is not rendered.
 */
package com.gallarel.form.faces.renderkit.html_basic;

import java.io.IOException;
import java.util.Iterator;

import javax.matrix.faces.application.MFacesMessage;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * A list of every queued message's summary.
 */
public class MessagesRenderer2 extends HtmlBasicRenderer2 {

    public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
        checkNulls(context, component);
        if (!component.isRendered()) {
            return;
        }
        Iterator<MFacesMessage> messages = context.getMessages();
        // With no messages, not even an empty ul is written.
        if (!messages.hasNext()) {
            return;
        }
        MResponseWriter writer = context.getResponseWriter();
        writer.startElement("ul", component);
        writeIdAttributeIfNecessary(context, writer, component);
        while (messages.hasNext()) {
            MFacesMessage message = messages.next();
            writer.startElement("li", component);
            // A null summary gives an empty li; the writer escapes the text.
            writer.writeText(message.getSummary() == null ? "" : message.getSummary(), component, null);
            writer.endElement("li");
        }
        writer.endElement("ul");
    }
}
