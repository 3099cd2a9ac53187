/*
 * Renders an HTML form in two halves. encodeBegin opens the form element, and encodeEnd writes the
 * view state and then closes it, so the children encoded in between end up inside the form.
 */
package com.gallarel.form.faces.renderkit.html_basic;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * A form element posting back to the view's action URL, with the view state marker inside.
 */
public class FormRenderer2 extends HtmlBasicRenderer2 {

    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        checkNulls(context, component);
        if (!component.isRendered()) {
            return;
        }
        MResponseWriter writer = context.getResponseWriter();
        String clientId = component.getClientId(context);
        writer.startElement("form", component);
        // The client id serves as both id and name, so the form can be found by either.
        writer.writeAttribute("id", clientId, "clientId");
        writer.writeAttribute("name", clientId, "name");
        writer.writeAttribute("method", "post", null);
        // Without a view root or view id no action attribute is written, and the browser then
        // posts to the current document URL.
        String viewId = context.getViewRoot() == null ? null : context.getViewRoot().getViewId();
        if (viewId != null) {
            writer.writeURIAttribute("action", context.getApplication().getViewHandler().getActionURL(context, viewId), null);
        }
    }

    public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
        checkNulls(context, component);
        if (!component.isRendered()) {
            return;
        }
        // The state is written inside the form so it is posted back with the fields; it has to
        // come before endElement.
        context.getApplication().getViewHandler().writeState(context);
        context.getResponseWriter().endElement("form");
    }
}
