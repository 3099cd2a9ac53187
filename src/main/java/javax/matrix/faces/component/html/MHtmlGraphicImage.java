/*
 * Image component that selects the javax.faces.Image renderer at construction, reports the
 * javax.faces.Graphic family and carries six string attributes: onclick, ondblclick, style,
 * styleClass, url and alt. Each getter gives stringValue both the local field and the attribute's
 * name, while each setter only stores the field, so callers should read attributes through the
 * getters rather than the fields.
 */
package javax.matrix.faces.component.html;

import javax.matrix.faces.component.MUIComponentBase;

import com.gallarel.form.model.config.MatrixUIAttribute;

/**
 * An image.
 */
public class MHtmlGraphicImage extends MUIComponentBase {

    public final static String COMPONENT_TYPE = "javax.faces.HtmlGraphicImage";

    public MHtmlGraphicImage() {
        setRendererType("javax.faces.Image");
    }

    public String getFamily() {
        // Unlike the components with a COMPONENT_FAMILY constant, this family exists only as this
        // literal, so code comparing families must use the same string.
        return "javax.faces.Graphic";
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

    @MatrixUIAttribute
    private String url;

    public String getUrl() {
        return stringValue(url, "url");
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @MatrixUIAttribute
    private String alt;

    public String getAlt() {
        return stringValue(alt, "alt");
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }
}
