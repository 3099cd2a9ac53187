/*
 * Single boolean checkbox: an MUISelectBoolean using renderer type "javax.faces.Checkbox", the
 * same string the many-checkbox component sets.
 */
package javax.matrix.faces.component.html;

import javax.matrix.faces.component.MUISelectBoolean;

public class MHtmlSelectBooleanCheckbox extends MUISelectBoolean {

    public final static String COMPONENT_TYPE = "javax.faces.HtmlSelectBooleanCheckbox";

    public MHtmlSelectBooleanCheckbox() {
        setRendererType("javax.faces.Checkbox");
    }
}
