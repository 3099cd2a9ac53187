/*
 * Input component with no extra attributes; its constructor only selects the javax.faces.Hidden
 * renderer type.
 */
package javax.matrix.faces.component.html;

import javax.matrix.faces.component.MUIInput;

/**
 * A hidden input.
 */
public class MHtmlInputHidden extends MUIInput {

    public final static String COMPONENT_TYPE = "javax.faces.HtmlInputHidden";

    public MHtmlInputHidden() {
        setRendererType("javax.faces.Hidden");
    }

}
