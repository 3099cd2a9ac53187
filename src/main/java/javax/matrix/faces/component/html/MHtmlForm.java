/*
 * Form component that selects the javax.faces.Form renderer in its constructor and adds style and
 * styleClass attributes. Each getter passes its local field together with the attribute name to
 * stringValue, and each setter only stores the field.
 */
package javax.matrix.faces.component.html;

import javax.matrix.faces.component.MUIForm;

import com.gallarel.form.model.config.MatrixUIAttribute;

/**
 * The HTML form that wraps the inputs of a view.
 */
public class MHtmlForm extends MUIForm {

    public final static String COMPONENT_TYPE = "javax.faces.HtmlForm";

    public MHtmlForm() {
        setRendererType("javax.faces.Form");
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
