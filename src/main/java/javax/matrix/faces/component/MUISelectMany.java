package javax.matrix.faces.component;

/**
 * An input that takes any number of values out of its select items; the value is an array or a
 * list.
 */
public class MUISelectMany extends MUIInput {
    public static final String COMPONENT_TYPE = "javax.faces.SelectMany";
    public static final String COMPONENT_FAMILY = "javax.faces.SelectMany";

    public String getFamily() {
        return COMPONENT_FAMILY;
    }

    public Object[] getSelectedValues() {
        Object value = getValue();
        if (value == null) {
            return null;
        }
        if (value instanceof Object[]) {
            return (Object[]) value;
        }
        if (value instanceof java.util.Collection) {
            return ((java.util.Collection<?>) value).toArray();
        }
        return new Object[] { value };
    }

    public void setSelectedValues(Object[] selectedValues) {
        setValue(selectedValues);
    }
}
