/*
 * Decodes and renders a checkbox. decode turns the posted parameter into the submitted string
 * "true" or "false", and getConvertedValue turns that string into a Boolean. getEndTextToRender
 * writes the input and marks it checked when the current value reads true.
 */
package com.gallarel.form.faces.renderkit.html_basic;

import java.io.IOException;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * A checkbox; a missing request parameter means unchecked.
 */
public class CheckboxRenderer2 extends HtmlBasicRenderer2 {

    public void decode(MFacesContext context, MUIComponent component) {
        checkNulls(context, component);
        Map<String, String> params = context.getExternalContext().getRequestParameterMap();
        String value = params.get(component.getClientId(context));
        // Browsers send no parameter for an unchecked box. The values on, yes and true, in any
        // letter case, count as checked; any other value counts as unchecked.
        boolean checked = value != null && ("on".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value)
                || "true".equalsIgnoreCase(value));
        // Unlike the base decode, this always sets a submitted value, so an unchecked box submits
        // "false".
        setSubmittedValue(component, String.valueOf(checked));
    }

    public Object getConvertedValue(MFacesContext context, MUIComponent component, Object submittedValue) {
        // Any converter is ignored: "true" gives Boolean.TRUE, any other string gives FALSE, and
        // values that are not strings pass through unchanged.
        return submittedValue instanceof String ? Boolean.valueOf((String) submittedValue) : submittedValue;
    }

    protected void getEndTextToRender(MFacesContext context, MUIComponent component, String currentValue)
            throws IOException {
        MResponseWriter writer = context.getResponseWriter();
        writer.startElement("input", component);
        writeIdAttributeIfNecessary(context, writer, component);
        // No value attribute is written, so a checked box posts the HTML default value on, which
        // decode accepts.
        writer.writeAttribute("type", "checkbox", null);
        writer.writeAttribute("name", component.getClientId(context), "clientId");
        // currentValue is the pending submitted string or the formatted model value, so a Boolean
        // true in the model formats as "true" and checks the box.
        if ("true".equalsIgnoreCase(currentValue)) {
            writer.writeAttribute("checked", Boolean.TRUE, null);
        }
        writer.endElement("input");
    }
}
