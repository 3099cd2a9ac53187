/*
 * Label component built on MUIOutput, so its text comes from the inherited value lookup, while the
 * constructor selects the javax.faces.Label renderer. It adds the handler strings onblur, onclick,
 * ondblclick and onfocus, along with style, styleClass and a for reference, each read through
 * stringValue with its attribute name.
 */
package javax.matrix.faces.component.html;

import javax.matrix.faces.component.MUIOutput;

import com.gallarel.form.model.config.MatrixUIAttribute;

/**
 * A label text.
 */
public class MHtmlOutputLabel extends MUIOutput {

    public final static String COMPONENT_TYPE = "javax.faces.HtmlOutputLabel";

    public MHtmlOutputLabel() {
        setRendererType("javax.faces.Label");
    }

    @MatrixUIAttribute
    private String onblur;

    public String getOnblur() {
        return stringValue(onblur, "onblur");
    }

    public void setOnblur(String onblur) {
        this.onblur = onblur;
    }

    @MatrixUIAttribute
    private String onclick;

    public String getOnclick() {
        return stringValue(onclick, "onclick");
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    @MatrixUIAttribute
    private String ondblclick;

    public String getOndblclick() {
        return stringValue(ondblclick, "ondblclick");
    }

    public void setOndblclick(String ondblclick) {
        this.ondblclick = ondblclick;
    }

    @MatrixUIAttribute
    private String onfocus;

    public String getOnfocus() {
        return stringValue(onfocus, "onfocus");
    }

    public void setOnfocus(String onfocus) {
        this.onfocus = onfocus;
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

    /**
     * Named forId because for is a Java keyword; the attribute name passed to stringValue is still
     * "for".
     */
    @MatrixUIAttribute
    private String forId;

    /**
     * The accessors are getFor and setFor, so bean-style property lookups see a property named
     * for, not forId.
     */
    public String getFor() {
        return stringValue(forId, "for");
    }

    public void setFor(String forId) {
        this.forId = forId;
    }
}
