/*
 * A base renderer whose decode and encode hooks only reject null arguments and otherwise do
 * nothing, except encodeChildren, which hands each child to its own encodeAll. getConvertedValue
 * passes the submitted value through unchanged. The two value helpers reach a component only
 * through the value-holder interfaces or its attributes map, so they work on any component type.
 */
package javax.matrix.faces.render;

import java.io.IOException;

import javax.matrix.faces.component.MEditableValueHolder;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MValueHolder;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.convert.MConverterException;

/**
 * Writes a component as markup and reads its submitted value back.
 */
public abstract class MRenderer {

    public void decode(MFacesContext context, MUIComponent component) {
        if (context == null || component == null) {
            throw new NullPointerException();
        }
    }

    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        if (context == null || component == null) {
            throw new NullPointerException();
        }
    }

    /** Encodes each rendered child in turn. */
    public void encodeChildren(MFacesContext context, MUIComponent component) throws IOException {
        if (context == null || component == null) {
            throw new NullPointerException();
        }
        // The count is checked first so that getChildren is never called on a childless component.
        if (component.getChildCount() > 0) {
            for (MUIComponent child : component.getChildren()) {
                child.encodeAll(context);
            }
        }
    }

    public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
        if (context == null || component == null) {
            throw new NullPointerException();
        }
    }

    public String convertClientId(MFacesContext context, String clientId) {
        if (context == null || clientId == null) {
            throw new NullPointerException();
        }
        return clientId;
    }

    public boolean getRendersChildren() {
        return false;
    }

    public Object getConvertedValue(MFacesContext context, MUIComponent component, Object submittedValue)
            throws MConverterException {
        if (context == null || component == null) {
            throw new NullPointerException();
        }
        // There is no conversion by default: the submitted value, null included, comes back as is.
        return submittedValue;
    }

    /** Stores a decoded value as the submitted value of an editable component. */
    public void setSubmittedValue(MUIComponent component, Object value) {
        // Components that are not editable value holders are left untouched, so this can be called
        // on any component without an error.
        if (component instanceof MEditableValueHolder) {
            ((MEditableValueHolder) component).setSubmittedValue(value);
        }
    }

    /** The value an ajax response sends back for the component: its current value as text. */
    public String encodeAjaxResponseValue(MFacesContext context, MUIComponent component) {
        // Value holders give their value through getValue, and any other component falls back to
        // its "value" attribute. A null value either way yields an empty string; an integer 5
        // gives "5".
        Object value = component instanceof MValueHolder ? ((MValueHolder) component).getValue()
                : component.getAttributes().get("value");
        return value == null ? "" : value.toString();
    }
}
