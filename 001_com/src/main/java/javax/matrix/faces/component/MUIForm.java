package javax.matrix.faces.component;

/**
 * A form: the naming container of the inputs it posts.
 */
public class MUIForm extends MUIComponentBase implements MNamingContainer {
    public static final String COMPONENT_TYPE = "javax.faces.Form";
    public static final String COMPONENT_FAMILY = "javax.faces.Form";

    public String getFamily() {
        return COMPONENT_FAMILY;
    }
}
