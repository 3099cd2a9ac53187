/*
 * Container component that groups its children under the javax.faces.Group renderer and reports
 * the javax.faces.Panel family. Besides the inherited child list, it adds only style and
 * styleClass, each read through stringValue with its attribute name.
 */
package javax.matrix.faces.component.html;

import javax.matrix.faces.component.MUIComponentBase;

import com.gallarel.form.model.config.MatrixUIAttribute;

/**
 * A container that groups its children.
 */
public class MHtmlPanelGroup extends MUIComponentBase {

    public final static String COMPONENT_TYPE = "javax.faces.HtmlPanelGroup";

    public MHtmlPanelGroup() {
        setRendererType("javax.faces.Group");
    }

    public String getFamily() {
        return "javax.faces.Panel";
    }

    @MatrixUIAttribute
    private String style;

    public String getStyle() {
        return stringValue(style, "style");
    }

    public void setStyle(String style) {
        this.style = style;
    }

    @MatrixUIAttribute
    private String styleClass;

    public String getStyleClass() {
        return stringValue(styleClass, "styleClass");
    }

    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }
}
