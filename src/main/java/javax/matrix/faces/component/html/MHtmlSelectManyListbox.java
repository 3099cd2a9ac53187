/*
 * Multi-select listbox: an MUISelectMany using renderer type "javax.faces.Listbox", the same one
 * the single-select listbox sets.
 */
package javax.matrix.faces.component.html;

import javax.matrix.faces.component.MUISelectMany;

public class MHtmlSelectManyListbox extends MUISelectMany {

    public final static String COMPONENT_TYPE = "javax.faces.HtmlSelectManyListbox";

    public MHtmlSelectManyListbox() {
        setRendererType("javax.faces.Listbox");
    }

}
