/*
 * Static helpers for the HTML renderers. renderPassThruAttributes writes attributes onto the
 * element that is open in the writer, so call it after startElement and before any child content.
 */
package com.gallarel.form.faces.renderkit;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * Helpers for the HTML renderers.
 */
public class RenderKitUtils2 {
    /** The HTML attributes that pass from a component straight to its element. */
    public static final String[] PASS_THRU_ATTRIBUTES = { "accesskey", "alt", "dir", "lang", "onblur", "onchange",
            "onclick", "ondblclick", "onfocus", "onkeydown", "onkeypress", "onkeyup", "onmousedown", "onmousemove",
            "onmouseout", "onmouseover", "onmouseup", "onselect", "size", "style", "tabindex", "title", "width",
            "height", "maxlength", "readonly", "disabled", "enctype" };

    /**
     * The class has only static members and is not meant to be instantiated.
     */
    private RenderKitUtils2() {
    }

    /** Writes each pass-through attribute the component has, leaving out the excluded names. */
    public static void renderPassThruAttributes(MFacesContext context, MResponseWriter writer, MUIComponent component,
            String[] excluded) throws IOException {
        Map<String, Object> attributes = component.getAttributes();
        for (String name : PASS_THRU_ATTRIBUTES) {
            if (excluded != null && Arrays.asList(excluded).contains(name)) {
                continue;
            }
            Object value = attributes.get(name);
            // Null, the empty string and false count as unset. For example, disabled=false writes
            // nothing, while disabled=true writes disabled.
            if (value == null || "".equals(value) || Boolean.FALSE.equals(value)) {
                continue;
            }
            // An Integer equal to Integer.MIN_VALUE is also skipped as unset.
            if (value instanceof Integer && ((Integer) value).intValue() == Integer.MIN_VALUE) {
                continue;
            }
            // Attributes are written in array order, and each uses its own name as the property
            // name.
            writer.writeAttribute(name, value, name);
        }
        Object styleClass = attributes.get("styleClass");
        // styleClass is written as class, after the pass-through attributes. Only null is skipped
        // here, so an empty string or false is still written.
        if (styleClass != null && (excluded == null || !Arrays.asList(excluded).contains("styleClass"))) {
            writer.writeAttribute("class", styleClass, "styleClass");
        }
    }
}
