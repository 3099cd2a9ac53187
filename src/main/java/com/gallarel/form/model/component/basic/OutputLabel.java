/*
 * Defines a label component with a required flag, a column class that defaults to 12, and a style
 * class taken from the field or a bound expression. setNameValue stores the name with every space
 * escaped as "&nbsp;", and getNameValue unescapes it again, so a plain name such as "First name"
 * reads back unchanged.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.CommonUtil;

import javax.el.ValueExpression;
import javax.matrix.faces.component.html.MHtmlOutputLabel;

public class OutputLabel extends MHtmlOutputLabel {

    public static final String EDITOR_TYPE = "MDLabelText";

    @MatrixUIAttribute(elType = "Value")
    private Boolean required = false;

    @MatrixUIAttribute
    private Integer colClass;

    public Boolean getRequired() {
    	// Null reads as false, so this getter never returns null.
    	if(required == null) return false;
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public Integer getColClass() {
        if (this.colClass != null) {
            return this.colClass;
        }
        // Default of 12 when no column class is set; unlike styleClass, there is no expression
        // lookup.
        return 12;
    }

    public void setColClass(Integer colClass) {
        this.colClass = colClass;
    }

    public OutputLabel() {
        setRendererType("matrix.faces.Label");

    }

    @Override
    public String getFamily() {
        return "matrix.faces.OutputLabel";
    }

    @Override
    public String getTagName() {
        if (CommonUtil.isMatrixFormType()) {
            return "label";
        } else {
            return "OutputLabel";
        }
    }

    /**
     * Reverses setNameValue's escaping; for example "a&nbsp;b" becomes "a b". "&amp;nbsp;" is also
     * turned into a space.
     */
    public String getNameValue() {
        // A null name returns null instead of the string "null" that the concatenation below would
        // produce.
        if(super.getName() == null){
            return null;
        }
        String value = super.getName() + "";
        // Order matters: "&nbsp;" is replaced first, then "&amp;nbsp;", which the first pass never
        // matches.
        value = value.replaceAll("&nbsp;", " ");
        value = value.replaceAll("&amp;nbsp;", " ");
        return value;
    }

    public void setNameValue(String value) {

        if(value != null){
            // Every space is stored as "&nbsp;", so "a b" is saved as "a&nbsp;b".
            value = value.replaceAll(" ", "&nbsp;");
        }
        // A null value passes to setName unchanged.
        super.setName(value);
    }

    @MatrixUIAttribute
    private String styleClass;

    /**
     * 取得外观样式
     */
    public String getStyleClass() {
        if (this.styleClass != null) {
            return this.styleClass;
        }
        ValueExpression ve = getValueExpression("styleClass");
        if (ve != null) {
            // The expression result is cast to String and may be null.
            return (String) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    /**
     * 设定外观样式
     */
    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }
}
