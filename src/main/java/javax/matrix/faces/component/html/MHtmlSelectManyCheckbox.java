/*
 * Multi-select checkbox group: an MUISelectMany using renderer type "javax.faces.Checkbox", shared
 * with the boolean checkbox.
 */
package javax.matrix.faces.component.html;

import javax.matrix.faces.component.MUISelectMany;

public class MHtmlSelectManyCheckbox extends MUISelectMany {

    public final static String COMPONENT_TYPE = "javax.faces.HtmlSelectManyCheckbox";

    public MHtmlSelectManyCheckbox() {
        setRendererType("javax.faces.Checkbox");
    }
}
