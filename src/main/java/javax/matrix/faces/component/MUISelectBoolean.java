/*
 * Checkbox input whose state is read from the inherited value and written back as a Boolean.
 */
package javax.matrix.faces.component;

/**
 * A checked / unchecked input; its value is a Boolean.
 */
public class MUISelectBoolean extends MUIInput {
    public static final String COMPONENT_TYPE = "javax.faces.SelectBoolean";
    public static final String COMPONENT_FAMILY = "javax.faces.SelectBoolean";

    public String getFamily() {
        return COMPONENT_FAMILY;
    }

    public boolean isSelected() {
        Object value = getValue();
        // A Boolean is unboxed; any other value counts as selected only if it equals "true", so
        // null or "TRUE" read as unchecked.
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : "true".equals(value);
    }

    public void setSelected(boolean selected) {
        setValue(Boolean.valueOf(selected));
    }
}
