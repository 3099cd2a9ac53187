/*
 * Holds the attributes of a component that includes one form in a page; each field marked with
 * MatrixUIAttribute is one tag attribute. The formDid, formTid and renderFormTag getters first
 * return a value set directly. If none is set, they evaluate a value expression of the same name
 * against the current faces context's EL context. The other attributes are plain field reads. The
 * constructor sets a renderer type equal to the family string that getFamily returns.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponentBase;

public class IncludeForm extends MUIComponentBase {
    @MatrixUIAttribute
    private Boolean renderFormTag;

    @MatrixUIAttribute(elType = "Value")
    private String formDid;

    @MatrixUIAttribute
    private String formTid;

    @MatrixUIAttribute
    private String style;

    @MatrixUIAttribute
    private String containerId;

    @MatrixUIAttribute
    private Boolean isBizForm;

    @Override
    public String getFamily() {

        return "matrix.faces.IncludeForm";

    }

    @Override
    public String getTagName() {

        return "IncludeForm";

    }

    public IncludeForm() {

        super();

        setRendererType("matrix.faces.IncludeForm");

    }

    /**
     * A value set through setFormDid wins over any bound expression. With no expression bound, or
     * an expression that yields null, the result is null. A non-String result throws
     * ClassCastException on the cast.
     */
    public String getFormDid() {

        if (formDid != null) {
            return formDid;
        }

        ValueExpression ve = getValueExpression("formDid");
        if (ve != null) {
            Object result = ve.getValue(getFacesContext().getELContext());
            if (result != null) {
                return (String) result;
            }
        }
        return null;

    }

    public void setFormDid(String value) {

        this.formDid = value;

    }

    public String getFormTid() {

        if (formTid != null) {
            return formTid;
        }

        ValueExpression ve = getValueExpression("formTid");
        if (ve != null) {
            Object result = ve.getValue(getFacesContext().getELContext());
            if (result != null) {
                return (String) result;
            }
        }
        return null;
    }

    public void setFormTid(String value) {

        this.formTid = value;
    }

    /**
     * Unlike the String getters, this falls back to false rather than null, so callers get false
     * when there is no direct value and no non-null expression result.
     */
    public Boolean getRenderFormTag() {

        if (renderFormTag != null) {
            return renderFormTag;
        }

        ValueExpression ve = getValueExpression("renderFormTag");
        if (ve != null) {
            Object result = ve.getValue(getFacesContext().getELContext());
            if (result != null) {
                return (Boolean) result;
            }
        }

        return false;

    }

    public void setRenderFormTag(Boolean value) {
        this.renderFormTag = value;
    }

    /**
     * Only the field is read; no value expression is looked up for style.
     */
    public String getStyle() {

        if (style != null) {
            return style;
        }

        return null;
    }

    public void setStyle(String style) {

        this.style = style;

    }

    public String getContainerId() {

        return containerId;

    }

    public void setContainerId(String containerId) {

        this.containerId = containerId;

    }

    public Boolean getIsBizForm() {
        return isBizForm;
    }

    public void setIsBizForm(Boolean isBizForm) {
        this.isBizForm = isBizForm;
    }
}
