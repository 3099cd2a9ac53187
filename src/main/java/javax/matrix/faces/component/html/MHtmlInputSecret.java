/*
 * Secret-input component: an MUIInput whose constructor selects the "javax.faces.Secret" renderer
 * type.
 */
package javax.matrix.faces.component.html;

import javax.matrix.faces.component.MUIInput;

public class MHtmlInputSecret extends MUIInput {

    public final static String COMPONENT_TYPE = "javax.faces.HtmlInputSecret";

    public MHtmlInputSecret() {
        setRendererType("javax.faces.Secret");
    }
}
