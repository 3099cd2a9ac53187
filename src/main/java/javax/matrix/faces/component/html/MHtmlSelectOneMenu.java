/*
 * Single-select menu: an MUISelectOne using renderer type "javax.faces.Menu", shared with the
 * multi-select menu.
 */
package javax.matrix.faces.component.html;

import javax.matrix.faces.component.MUISelectOne;

public class MHtmlSelectOneMenu extends MUISelectOne {

    public final static String COMPONENT_TYPE = "javax.faces.HtmlSelectOneMenu";

    public MHtmlSelectOneMenu() {
        setRendererType("javax.faces.Menu");
    }
}
