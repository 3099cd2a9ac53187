/*
 * Renders and decodes a select element. encodeEnd names the element by the client id, and decode
 * reads the posted value back under that same key. Select-many components take every posted value
 * as an array, while select-one components take a single string. Each option is marked selected by
 * comparing its value, as a string, with getCurrentSelectedValues, which prefers a pending
 * submitted value over the component's value.
 */
package com.gallarel.form.faces.renderkit.html_basic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MEditableValueHolder;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUISelectItem;
import javax.matrix.faces.component.MUISelectMany;
import javax.matrix.faces.component.MUISelectOne;
import javax.matrix.faces.component.MValueHolder;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.model.MSelectItem;

/**
 * A select element over the component's select items; several values for select-many inputs.
 */
public class MenuRenderer2 extends HtmlBasicRenderer2 {

    /** Takes the posted values; none in the designer's canvas, whose requests post no component's value. */
    public void decode(MFacesContext context, MUIComponent component) {
        checkNulls(context, component);
        // Components that cannot hold a submitted value have nothing to decode.
        if (!(component instanceof MEditableValueHolder) || context.getViewRoot().isDesignTime()) {
            return;
        }
        String clientId = component.getClientId(context);
        if (component instanceof MUISelectMany) {
            Map<String, String[]> values = context.getExternalContext().getRequestParameterValuesMap();
            String[] submitted = values.get(clientId);
            // A select-many with nothing chosen posts no parameter; the empty array records
            // "nothing selected" instead of leaving the submitted value as it was.
            setSubmittedValue(component, submitted == null ? new String[0] : submitted);
        } else {
            Map<String, String> params = context.getExternalContext().getRequestParameterMap();
            // For a select-one, an absent parameter leaves the submitted value untouched.
            if (params.containsKey(clientId)) {
                setSubmittedValue(component, params.get(clientId));
            }
        }
    }

    /** The values now selected, as strings: the submitted ones while pending, else the value. */
    protected Object getCurrentSelectedValues(MFacesContext context, MUIComponent component) {
        Object value = null;
        if (component instanceof MEditableValueHolder) {
            // A pending submitted value takes precedence over the component's value.
            value = ((MEditableValueHolder) component).getSubmittedValue();
        }
        if (value == null && component instanceof MValueHolder) {
            value = ((MValueHolder) component).getValue();
        }
        if (value == null) {
            return new String[0];
        }
        Object[] values;
        if (value instanceof Object[]) {
            values = (Object[]) value;
        } else if (value instanceof Collection) {
            values = ((Collection<?>) value).toArray();
        } else if (component instanceof MUISelectMany) {
            // A scalar value of a select-many is split on commas, e.g. "a,b" gives ["a", "b"];
            // spaces are kept, so "a, b" gives "a" and " b".
            values = value.toString().split(",");
        } else {
            // Any other single value becomes a one-element array.
            values = new Object[] { value };
        }
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // Null elements stay null and never match an option in renderItems.
            result[i] = values[i] == null ? null : values[i].toString();
        }
        return result;
    }

    /** The select items of the component's MUISelectItem children. */
    protected List<MSelectItem> getSelectItems(MFacesContext context, MUIComponent component) {
        List<MSelectItem> items = new ArrayList<MSelectItem>();
        // Only direct children are read, in child order.
        for (MUIComponent child : component.getChildren()) {
            if (child instanceof MUISelectItem) {
                items.add(((MUISelectItem) child).toSelectItem());
            }
        }
        return items;
    }

    /** The select element; none in the designer's canvas, whose renderers write the item as script. */
    public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
        checkNulls(context, component);
        if (!component.isRendered() || context.getViewRoot().isDesignTime()) {
            return;
        }
        MResponseWriter writer = context.getResponseWriter();
        writer.startElement("select", component);
        writeIdAttributeIfNecessary(context, writer, component);
        // The client id as name is the key decode reads back.
        writer.writeAttribute("name", component.getClientId(context), "clientId");
        if (component instanceof MUISelectMany) {
            // Written as multiple="multiple".
            writer.writeAttribute("multiple", Boolean.TRUE, null);
        }
        int itemNumber = 0;
        for (MSelectItem item : getSelectItems(context, component)) {
            renderItems(context, component, writer, item, itemNumber++);
        }
        writer.endElement("select");
    }

    /** Writes one option, selected when its value is among the current values. */
    protected void renderItems(MFacesContext context, MUIComponent component, MResponseWriter writer,
            MSelectItem curItem, int itemNumber) throws IOException {
        String value = curItem.getValue() == null ? "" : curItem.getValue().toString();
        writer.startElement("option", component);
        writer.writeAttribute("value", value, "value");
        Object current = getCurrentSelectedValues(context, component);
        // The version shown always returns a String[], which is an Object[]; the wrap covers a
        // single value returned by an override.
        Object[] selectedValues = current instanceof Object[] ? (Object[]) current : new Object[] { current };
        for (Object selected : selectedValues) {
            // Matching is by string form: with current values ["2"], an option whose value is
            // Integer 2 is selected. A null item value compares as "".
            if (selected != null && value.equals(selected.toString())) {
                writer.writeAttribute("selected", Boolean.TRUE, null);
                break;
            }
        }
        if (curItem.isDisabled()) {
            writer.writeAttribute("disabled", Boolean.TRUE, null);
        }
        // Without a label, the option shows its value text.
        writer.writeText(curItem.getLabel() == null ? value : curItem.getLabel(), component, "label");
        writer.endElement("option");
    }

    /** The submitted value of a select-one, converted by the component's converter if it has one. */
    protected Object convertSelectOneValue(MFacesContext context, MUISelectOne component, String newValue) {
        // A null value returns null without consulting the converter.
        if (newValue == null) {
            return null;
        }
        if (component.getConverter() != null) {
            return component.getConverter().getAsObject(context, component, newValue);
        }
        return newValue;
    }
}
