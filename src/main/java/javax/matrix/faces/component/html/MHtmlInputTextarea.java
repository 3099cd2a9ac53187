/*
 * Textarea component: an MUIInput whose constructor selects the "javax.faces.Textarea" renderer
 * type.
 */
package javax.matrix.faces.component.html;

import javax.matrix.faces.component.MUIInput;

public class MHtmlInputTextarea extends MUIInput {

    public final static String COMPONENT_TYPE = "javax.faces.HtmlInputTextarea";

    public MHtmlInputTextarea() {
        setRendererType("javax.faces.Textarea");
    }
}
