/*
 * Input component with no extra attributes; its constructor only selects the javax.faces.Text
 * renderer type.
 */
package javax.matrix.faces.component.html;

import javax.matrix.faces.component.MUIInput;

/**
 * A one-line text input.
 */
public class MHtmlInputText extends MUIInput {

    public final static String COMPONENT_TYPE = "javax.faces.HtmlInputText";

    public MHtmlInputText() {
        setRendererType("javax.faces.Text");
    }

}
