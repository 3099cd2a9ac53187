/*
 * Command link component that selects the javax.faces.Link renderer at construction and adds a
 * target attribute, read through stringValue with the local field and the name "target".
 */
package javax.matrix.faces.component.html;

import javax.matrix.faces.component.MUICommand;

import com.gallarel.form.model.config.MatrixUIAttribute;

/**
 * A link that submits its form.
 */
public class MHtmlCommandLink extends MUICommand {

    public final static String COMPONENT_TYPE = "javax.faces.HtmlCommandLink";

    public MHtmlCommandLink() {
        setRendererType("javax.faces.Link");
    }

    @MatrixUIAttribute
    private String target;

    public String getTarget() {
        return stringValue(target, "target");
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
