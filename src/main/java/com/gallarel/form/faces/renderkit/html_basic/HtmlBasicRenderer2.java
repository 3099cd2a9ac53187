package com.gallarel.form.faces.renderkit.html_basic;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Logger;

import javax.matrix.faces.component.MEditableValueHolder;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MValueHolder;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.convert.MConverter;
import javax.matrix.faces.convert.MConverterException;
import javax.matrix.faces.render.MRenderer;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.faces.util.Util2;

/**
 * Base of the HTML renderers: decoding the submitted request parameter of an input, converting
 * it with the component's converter, and writing the current value as text at the end.
 */
public abstract class HtmlBasicRenderer2 extends MRenderer {
    protected static final Logger logger = Util2.getLogger("com.gallarel.form.faces.renderkit");

    protected static void checkNulls(MFacesContext context, MUIComponent component) {
        if (context == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(
                    "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "context" }));
        }
        if (component == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(
                    "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "component" }));
        }
    }

    /** Takes the request parameter named by the client id as the submitted value of an input. */
    public void decode(MFacesContext context, MUIComponent component) {
        checkNulls(context, component);
        if (!(component instanceof MEditableValueHolder)) {
            return;
        }
        String clientId = component.getClientId(context);
        Map<String, String> params = context.getExternalContext().getRequestParameterMap();
        if (params.containsKey(clientId)) {
            setSubmittedValue(component, params.get(clientId));
        }
    }

    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        checkNulls(context, component);
    }

    public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
        checkNulls(context, component);
        if (!component.isRendered()) {
            return;
        }
        getEndTextToRender(context, component, getCurrentValue(context, component));
    }

    /** Writes the value; subclasses write their element around it. */
    protected void getEndTextToRender(MFacesContext context, MUIComponent component, String currentValue)
            throws IOException {
        if (currentValue != null) {
            MResponseWriter writer = context.getResponseWriter();
            writer.writeText(currentValue, component, "value");
        }
    }

    /** The submitted value while it is pending, else the formatted component value. */
    protected String getCurrentValue(MFacesContext context, MUIComponent component) {
        if (component instanceof MEditableValueHolder) {
            Object submitted = ((MEditableValueHolder) component).getSubmittedValue();
            if (submitted != null) {
                return submitted.toString();
            }
        }
        Object value = component instanceof MValueHolder ? ((MValueHolder) component).getValue()
                : component.getAttributes().get("value");
        return getFormattedValue(context, component, value);
    }

    protected String getFormattedValue(MFacesContext context, MUIComponent component, Object value) {
        if (value == null) {
            return "";
        }
        MConverter converter = component instanceof MValueHolder ? ((MValueHolder) component).getConverter() : null;
        if (converter != null) {
            return converter.getAsString(context, component, value);
        }
        return value.toString();
    }

    public Object getConvertedValue(MFacesContext context, MUIComponent component, Object submittedValue)
            throws MConverterException {
        MConverter converter = component instanceof MValueHolder ? ((MValueHolder) component).getConverter() : null;
        if (converter != null && submittedValue instanceof String) {
            return converter.getAsObject(context, component, (String) submittedValue);
        }
        return submittedValue;
    }

    /** Writes the id attribute when the component has an id; returns the id written, or null. */
    protected String writeIdAttributeIfNecessary(MFacesContext context, MResponseWriter writer, MUIComponent component)
            throws IOException {
        if (component.getId() == null) {
            return null;
        }
        String id = component.getClientId(context);
        writer.writeAttribute("id", id, "id");
        return id;
    }

    /** The component's value: a value holder's value, else its "value" attribute. */
    protected Object getValue(MUIComponent component) {
        if (component instanceof MValueHolder) {
            return ((MValueHolder) component).getValue();
        }
        return component.getAttributes().get("value");
    }

    /** The facet of that name when it is rendered, else null. */
    protected MUIComponent getFacet(MUIComponent component, String name) {
        MUIComponent facet = component.getFacet(name);
        return facet != null && facet.isRendered() ? facet : null;
    }

    /** Encodes the component and its whole subtree. */
    protected void encodeRecursive(MFacesContext context, MUIComponent component) throws IOException {
        component.encodeAll(context);
    }
}
