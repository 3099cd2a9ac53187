/*
 * Wraps a component's children in a container element: encodeBegin opens it, encodeChildren
 * encodes the children, and encodeEnd closes it. Both the opening and the closing call element, so
 * they use the same tag as long as the layout attribute does not change in between.
 */
package com.gallarel.form.faces.renderkit.html_basic;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * A span (or div for layout "block") around the rendered children.
 */
public class GroupRenderer2 extends HtmlBasicRenderer2 {

    private static String element(MUIComponent component) {
        // Only the exact string block gives div; any other value, null included, gives span.
        return "block".equals(component.getAttributes().get("layout")) ? "div" : "span";
    }

    /**
     * Returning true means the children are encoded by this renderer's encodeChildren and not by
     * the component on its own.
     */
    public boolean getRendersChildren() {
        return true;
    }

    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        checkNulls(context, component);
        if (!component.isRendered()) {
            return;
        }
        MResponseWriter writer = context.getResponseWriter();
        writer.startElement(element(component), component);
        writeIdAttributeIfNecessary(context, writer, component);
    }

    public void encodeChildren(MFacesContext context, MUIComponent component) throws IOException {
        checkNulls(context, component);
        if (!component.isRendered()) {
            return;
        }
        // Encoding the children is left to the MRenderer implementation inherited through
        // HtmlBasicRenderer2.
        super.encodeChildren(context, component);
    }

    public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
        checkNulls(context, component);
        if (!component.isRendered()) {
            return;
        }
        context.getResponseWriter().endElement(element(component));
    }
}
