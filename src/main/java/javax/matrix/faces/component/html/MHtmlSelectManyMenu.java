/*
 * Multi-select menu: an MUISelectMany using renderer type "javax.faces.Menu", shared with the
 * single-select menu.
 */
package javax.matrix.faces.component.html;

import javax.matrix.faces.component.MUISelectMany;

public class MHtmlSelectManyMenu extends MUISelectMany {

    public final static String COMPONENT_TYPE = "javax.faces.HtmlSelectManyMenu";

    public MHtmlSelectManyMenu() {
        setRendererType("javax.faces.Menu");
    }
}
