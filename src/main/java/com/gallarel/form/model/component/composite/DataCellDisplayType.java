package com.gallarel.form.model.component.composite;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponentBase;

/**
 * Use this to specify the display-type of a data grid cell, viz, link or text
 */
public class DataCellDisplayType extends MUIComponentBase {

    public DataCellDisplayType() {
        super();
    }

    @Override
    public String getFamily() {
        return "matrix.faces.DataCellDisplayType";
    }

    /**
     * text type
     */
    public static final String TYPE_TEXT = "text_type";
    /**
     * Picture type
     */
    public static final String TYPE_PICTURE = "picture_type";
    /**
     * Specifies that this is a link type display
     */
    public static final String TYPE_LINK = "link_type";
    /**
     * This specifies that the value parameter will recieve a Picture name which
     * will be the link
     */
    public static final String TYPE_PICTURE_LINK = "picture_link_type";
    /**
     * Attribute Alt for type picture or picture link
     */
    @MatrixUIAttribute
    private String alt;

    /**
     * A locally set value wins; a bound "alt" expression is evaluated only while the field is
     * null, and the result is cast to String.
     */
    public String getAlt() {
        if (alt != null)
            return alt;
        ValueExpression ve = getValueExpression("alt");
        if (ve != null) {
            // Evaluating needs a current faces context, and a non-String result fails the cast
            // with ClassCastException.
            Object result = ve.getValue(getFacesContext().getELContext());
            return (String)result;
        }
        // Reached only when both the field and the expression are absent, so this returns null.
        return alt;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }
    /**
     * The value of the field if it is text, <br> Its a link only if its a link
     * type
     */
    @MatrixUIAttribute
    private String value;

    public String getValue() {
        if (value != null)
            return value;
        ValueExpression ve = getValueExpression("value");
        if (ve != null) {
            Object result = ve.getValue(getFacesContext().getELContext());
            return (String)result;
        }
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
    /**
     * Type of display
     */
    @MatrixUIAttribute
    private String type;

    /**
     * Callers compare the result with the TYPE_ constants, so an expression must yield one of
     * those exact strings.
     */
    public String getType() {
        if (type != null)
            return type;
        ValueExpression ve = getValueExpression("type");
        if (ve != null) {
            Object result = ve.getValue(getFacesContext().getELContext());
            return (String)result;
        }
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    /**
     * The condition under which this cell has to be rendered
     */
    @MatrixUIAttribute
    private String condition;

    /**
     * The condition comes back as a string; deciding whether the cell renders is up to the caller.
     */
    public String getCondition() {
        if (condition != null)
            return condition;
        ValueExpression ve = getValueExpression("condition");
        if (ve != null) {
            Object result = ve.getValue(getFacesContext().getELContext());
            return (String)result;
        }
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
    // no value expression lookup for this attribute
    @MatrixUIAttribute
    private String link;

    /**
     * Both branches return the field, so a "link" value expression is never read.
     */
    public String getLink() {
        if (link != null)
            return link;
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
    /**
     * if link is button, then what is the source id
     */
    @MatrixUIAttribute
    private String actionSourceId;

    public String getActionSourceId() {
        if (actionSourceId != null)
            return actionSourceId;
        ValueExpression ve = getValueExpression("actionSourceId");
        if (ve != null) {
            Object result = ve.getValue(getFacesContext().getELContext());
            return (String)result;
        }
        return actionSourceId;
    }

    public void setActionSourceId(String actionSourceId) {
        this.actionSourceId = actionSourceId;
    }
    /**
     * This is the init parameter string for the link
     */
    @MatrixUIAttribute
    private String params;

    public String getParams() {
        if (params != null)
            return params;
        ValueExpression ve = getValueExpression("params");
        if (ve != null) {
            Object result = ve.getValue(getFacesContext().getELContext());
            return (String)result;
        }
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    // name
    @MatrixUIAttribute
    private String name;

    /**
     * Plain field access with no expression lookup, so a name bound only by expression comes back
     * null.
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String string) {
        name = string;
    }

    @Override
    public String getTagName() {
        return "DataCellDisplayType";
    }
}
