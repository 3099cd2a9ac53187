package com.gallarel.form.faces.renderkit.html_basic;

import java.io.IOException;

import javax.matrix.faces.component.MNamingContainer;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import com.gallarel.form.core.util.FacesUtils;

/**
 * A label.
 */
public class LabelRenderer2 extends HtmlBasicRenderer2 {
    /** Attribute a label sets while its end tag is still to be written. */
    public static final String RENDER_END_ELEMENT = "com.gallarel.form.faces.RENDER_END_ELEMENT";

    /** A relative "for" id gets the client id prefix of the label's naming container. */
    protected String augmentIdReference(MFacesContext context, String forValue, MUIComponent fromComponent) {
        if (forValue.indexOf(MNamingContainer.SEPARATOR_CHAR) >= 0) {
            return forValue;
        }
        for (MUIComponent p = fromComponent.getParent(); p != null; p = p.getParent()) {
            if (p instanceof MNamingContainer) {
                return p.getClientId(context) + MNamingContainer.SEPARATOR_CHAR + forValue;
            }
        }
        return forValue;
    }

    /** The component the label is for, searched from the label, then from the view root. */
    protected MUIComponent getForComponent(MFacesContext context, String forValue, MUIComponent component) {
        MUIComponent found = FacesUtils.findComponentById(component.getParent() == null ? component
                : component.getParent(), stripPrefix(forValue));
        if (found == null && context.getViewRoot() != null) {
            found = FacesUtils.findComponentById(context.getViewRoot(), stripPrefix(forValue));
        }
        return found;
    }

    /** The client id to point at when the target component is not in the tree. */
    protected String getForComponentClientId(MUIComponent component, MFacesContext context, String forValue) {
        return forValue;
    }

    private static String stripPrefix(String id) {
        int i = id.lastIndexOf(MNamingContainer.SEPARATOR_CHAR);
        return i < 0 ? id : id.substring(i + 1);
    }

    protected void getEndTextToRender(MFacesContext context, MUIComponent component, String currentValue)
            throws IOException {
        MResponseWriter writer = context.getResponseWriter();
        writer.startElement("label", component);
        writeIdAttributeIfNecessary(context, writer, component);
        if (currentValue != null) {
            writer.writeText(currentValue, component, "value");
        }
        writer.endElement("label");
    }
}
