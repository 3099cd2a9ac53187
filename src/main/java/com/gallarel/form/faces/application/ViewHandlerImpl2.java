package com.gallarel.form.faces.application;

import java.io.IOException;

import javax.matrix.faces.application.MViewHandler;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * Post-back URLs are the context path plus the view id (else the request's path); the state marker is a hidden field that
 * carries the view id, since the views themselves stay on the server.
 */
public class ViewHandlerImpl2 extends MViewHandler {
    public static final String STATE_PARAM = "javax.faces.ViewState";

    public String getActionURL(MFacesContext context, String viewId) {
        if (viewId == null) {
            // a form the runtime servlets built has no view id: it posts back to the URL it came from
            viewId = context.getExternalContext().getRequestServletPath();
            String pathInfo = context.getExternalContext().getRequestPathInfo();
            viewId = pathInfo == null ? viewId : viewId + pathInfo;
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
