/*
 * Single-select listbox: an MUISelectOne using renderer type "javax.faces.Listbox", shared with
 * the multi-select listbox.
 */
package javax.matrix.faces.component.html;

import javax.matrix.faces.component.MUISelectOne;

public class MHtmlSelectOneListbox extends MUISelectOne {

    public final static String COMPONENT_TYPE = "javax.faces.HtmlSelectOneListbox";

    public MHtmlSelectOneListbox() {
        setRendererType("javax.faces.Listbox");
    }
}
