/*
 * Writes the view root during RENDER_RESPONSE, which LifecycleImpl2.render runs apart from the
 * other phases. If the context has no response writer, the phase builds one from the render kit
 * over the servlet response's writer and stores it on the context. Renderers that call
 * context.getResponseWriter() then write to that same stream.
 */
package com.gallarel.form.faces.lifecycle;

import java.io.IOException;
import java.io.Writer;

import javax.matrix.faces.MFacesException;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.event.MPhaseId;
import javax.matrix.faces.render.MRenderKit;
import javax.servlet.ServletResponse;

/**
 * Writes the view to the response: a response writer over the servlet response (UTF-8 HTML)
 * unless one is set already, then the whole tree.
 */
public class RenderResponsePhase2 extends Phase2 {

    public MPhaseId getId() {
        return MPhaseId.RENDER_RESPONSE;
    }

    public void execute(MFacesContext context) {
        MUIViewRoot root = context.getViewRoot();
        // Without a view root nothing is written.
        if (root == null) {
            return;
        }
        try {
            MResponseWriter writer = context.getResponseWriter();
            if (writer == null) {
                Object response = context.getExternalContext().getResponse();
                // If the response is not a ServletResponse, the phase returns without writing
                // anything.
                if (!(response instanceof ServletResponse)) {
                    return;
                }
                ServletResponse servletResponse = (ServletResponse) response;
                // Only a missing content type gets this default, so a type set earlier is kept. It
                // must be set before getWriter for the charset to apply to the writer.
                if (servletResponse.getContentType() == null) {
                    servletResponse.setContentType("text/html;charset=UTF-8");
                }
                Writer out = servletResponse.getWriter();
                MRenderKit kit = context.getRenderKit();
                writer = kit.createResponseWriter(out, "text/html", "UTF-8");
                context.setResponseWriter(writer);
            }
            // startDocument and endDocument bracket the encoding of the whole tree; flush pushes
            // buffered output through to the servlet writer.
            writer.startDocument();
            root.encodeAll(context);
            writer.endDocument();
            writer.flush();
        } catch (IOException e) {
            // I/O failures are rethrown as the unchecked MFacesException.
            throw new MFacesException(e);
        }
    }
}
