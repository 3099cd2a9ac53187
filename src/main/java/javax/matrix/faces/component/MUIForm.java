package javax.matrix.faces.component;

/**
 * A form. It is no naming container: the inputs it posts keep their own ids as client ids, the
 * plain ids that the runtime's scripts and requests name them by (input001, matrix_command_id).
 */
public class MUIForm extends MUIComponentBase {
    public static final String COMPONENT_TYPE = "javax.faces.Form";
    public static final String COMPONENT_FAMILY = "javax.faces.Form";

    public String getFamily() {
        return COMPONENT_FAMILY;
    }
}
