package javax.matrix.faces.component;

/**
 * An input that takes one value out of its select items.
 */
public class MUISelectOne extends MUIInput {
    public static final String COMPONENT_TYPE = "javax.faces.SelectOne";
    public static final String COMPONENT_FAMILY = "javax.faces.SelectOne";

    public String getFamily() {
        return COMPONENT_FAMILY;
    }
}
