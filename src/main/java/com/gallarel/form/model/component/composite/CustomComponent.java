/*
 * Describes a form component that has a fixed renderer type and a set of free-form string
 * attributes, each marked with MatrixUIAttribute. Every attribute is a plain field with a getter
 * and a setter. The getters return only the stored field, so an unset attribute reads as null and
 * no value expression is consulted. Validation runs through RenderKitUtils with the current faces
 * context, which decides whether this component counts as required.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.render.util.RenderKitUtils;

import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.context.MFacesContext;

public class CustomComponent extends MUIComponentBase {

    /**
     * The renderer type is set here at construction and uses the same string that getFamily
     * returns.
     */
    public CustomComponent() {
        super();
        setRendererType("matrix.faces.CustomComponent");
    }

    @Override
    public String getFamily() { return "matrix.faces.CustomComponent"; }

    @Override
    public String getTagName() { return "CustomComponent"; }

    @MatrixUIAttribute
    private String style;

    /**
     * Returns the stored style as given, or null when setStyle was never called or was passed
     * null.
     */
    public String getStyle() {
        if ((this.style != null)) { return this.style; }
        return null;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    @MatrixUIAttribute
    private String styleClass;

    public String getStyleClass() {
        if ((this.styleClass != null)) { return this.styleClass; }
        return null;
    }

    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }

    /**
     * customType is a free string; this class neither checks it against a fixed list nor reads it.
     */
    @MatrixUIAttribute
    private String customType;

    public String getCustomType() {
        if ((this.customType != null)) { return this.customType; }
        return null;
    }

    public void setCustomType(String customType) {
        this.customType = customType;
    }

    /**
     * propertyA to propertyH are generic string slots with no meaning in this class; each getter
     * behaves like getStyle and returns null when unset.
     */
    @MatrixUIAttribute
    private String propertyA;

    public String getPropertyA() {
        if ((this.propertyA != null)) { return this.propertyA; }
        return null;
    }

    public void setPropertyA(String value) {
        this.propertyA = value;
    }

    @MatrixUIAttribute
    private String propertyB;

    public String getPropertyB() {
        if ((this.propertyB != null)) { return this.propertyB; }
        return null;
    }

    public void setPropertyB(String value) {
        this.propertyB = value;
    }

    @MatrixUIAttribute
    private String propertyC;

    public String getPropertyC() {
        if ((this.propertyC != null)) { return this.propertyC; }
        return null;
    }

    public void setPropertyC(String value) {
        this.propertyC = value;
    }


    @MatrixUIAttribute
    private String propertyD;

    public String getPropertyD() {
        if ((this.propertyD != null)) { return this.propertyD; }
        return null;
    }

    public void setPropertyD(String value) {
        this.propertyD = value;
    }

    @MatrixUIAttribute
    private String propertyF;

    public String getPropertyF() {
        if ((this.propertyF != null)) { return this.propertyF; }
        return null;
    }

    public void setPropertyF(String value) {
        this.propertyF = value;
    }

    @MatrixUIAttribute
    private String propertyG;

    public String getPropertyG() {
        if ((this.propertyG != null)) { return this.propertyG; }
        return null;
    }

    public void setPropertyG(String value) {
        this.propertyG = value;
    }

    @MatrixUIAttribute
    private String propertyH;

    public String getPropertyH() {
        if ((this.propertyH != null)) { return this.propertyH; }
        return null;
    }

    public void setPropertyH(String value) {
        this.propertyH = value;
    }

    @MatrixUIAttribute
    private String propertyE;

    public String getPropertyE() {
        if ((this.propertyE != null)) { return this.propertyE; }
        return null;
    }

    public void setPropertyE(String value) {
        this.propertyE = value;
    }

    /**
     * Asks RenderKitUtils whether this component is required, given the context and this instance.
     */
    public void validate(MFacesContext context) {
        Boolean required = RenderKitUtils.isRequiredCurrentComponent(context, this);
    }

}
