/*
 * Holds a value for display: getValue returns the locally set value and evaluates the "value"
 * expression through the current context's EL context only when that local value is null. A
 * converter can be attached, but this class only stores it and hands it back. saveState and
 * restoreState pack the parent state, value and converter into a three-slot array, so both methods
 * must keep the same slot order.
 */
package javax.matrix.faces.component;

import javax.el.ValueExpression;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.convert.MConverter;

import com.gallarel.form.model.config.MatrixUIAttribute;

/**
 * A component that shows a value: the local value, else the "value" expression.
 */
public class MUIOutput extends MUIComponentBase implements MValueHolder {
    public static final String COMPONENT_TYPE = "javax.faces.Output";
    public static final String COMPONENT_FAMILY = "javax.faces.Output";

    @MatrixUIAttribute
    private Object value;
    private MConverter converter;

    public String getFamily() {
        return COMPONENT_FAMILY;
    }

    public Object getLocalValue() {
        return value;
    }

    public Object getValue() {
        if (value != null) {
            return value;
        }
        ValueExpression ve = getValueExpression("value");
        if (ve != null) {
            MFacesContext context = getFacesContext();
            // With no faces context there is no EL context, so the expression is not evaluated and
            // null is returned.
            return context == null ? null : ve.getValue(context.getELContext());
        }
        return null;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public MConverter getConverter() {
        return converter;
    }

    public void setConverter(MConverter converter) {
        this.converter = converter;
    }

    public Object saveState(MFacesContext context) {
        return new Object[] { super.saveState(context), value, converter };
    }

    public void restoreState(MFacesContext context, Object state) {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        value = values[1];
        converter = (MConverter) values[2];
    }
}
