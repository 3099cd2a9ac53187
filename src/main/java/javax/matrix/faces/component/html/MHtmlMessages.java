/*
 * Component for showing messages; it selects the javax.faces.Messages renderer and family and
 * keeps one layout setting.
 */
package javax.matrix.faces.component.html;

import javax.matrix.faces.component.MUIComponentBase;

/**
 * Shows the queued messages.
 */
public class MHtmlMessages extends MUIComponentBase {

    public final static String COMPONENT_TYPE = "javax.faces.HtmlMessages";

    public MHtmlMessages() {
        setRendererType("javax.faces.Messages");
    }

    public String getFamily() {
        return "javax.faces.Messages";
    }

    /**
     * Unlike the attributes of the other components, layout carries no MatrixUIAttribute mark,
     * though its getter still goes through stringValue.
     */
    private String layout;

    public String getLayout() {
        return stringValue(layout, "layout");
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }
}
