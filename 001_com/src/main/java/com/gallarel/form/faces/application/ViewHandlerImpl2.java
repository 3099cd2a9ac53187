package com.gallarel.form.faces.application;

import java.io.IOException;

import javax.matrix.faces.application.MViewHandler;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * Post-back URLs are the context path plus the view id; the state marker is a hidden field that
 * carries the view id, since the views themselves stay on the server.
 */
public class ViewHandlerImpl2 extends MViewHandler {
    public static final String STATE_PARAM = "javax.faces.ViewState";

    public String getActionURL(MFacesContext context, String viewId) {
        if (viewId == null) {
            throw new NullPointerException();
        }
        String contextPath = context.getExternalContext().getRequestContextPath();
        if (!viewId.startsWith("/")) {
            return viewId;
        }
        return (contextPath == null ? "" : contextPath) + viewId;
    }

    public void writeState(MFacesContext context) throws IOException {
        MResponseWriter writer = context.getResponseWriter();
        if (writer == null || context.getViewRoot() == null) {
            return;
        }
        writer.startElement("input", null);
        writer.writeAttribute("type", "hidden", null);
        writer.writeAttribute("name", STATE_PARAM, null);
        writer.writeAttribute("value", context.getViewRoot().getViewId() == null ? "" : context.getViewRoot().getViewId(), null);
        writer.endElement("input");
    }
}
