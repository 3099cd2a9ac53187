/*
 * Holds the attributes of one query condition field. These cover the target property, label,
 * editor type, default value and value, along with the interval and like flags, operator, format
 * and styling. Most getters return a directly set value; otherwise they evaluate a value
 * expression of the same name against the current EL context. When no expression is bound, the
 * Boolean getters fall back to false, or to true for valid. getSelectItems reads option data from
 * a SelectItems child, while the style, operator and format getters read only their fields.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.model.config.MatrixUIAttribute;

import java.util.Iterator;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponentBase;

public class QueryField extends MUIComponentBase {

    /**
     * Static and not final; getFamily returns it for every instance.
     */
    private static String family = "matrix.faces.QueryField";

    @MatrixUIAttribute
    private String propertyName;

    @MatrixUIAttribute
    private String displayLabel;

    @MatrixUIAttribute(elType = "Value")
    private String defaultValue;

    @MatrixUIAttribute
    private String editorType;

    @MatrixUIAttribute
    private String style;

    @MatrixUIAttribute
    private String styleClass;

    @MatrixUIAttribute
    private String labelStyle;

    @MatrixUIAttribute
    private String labelStyleClass;

    /**
     * Declared without elType Value, unlike defaultValue, yet getValue still falls back to a bound
     * value expression.
     */
    @MatrixUIAttribute
    private String value;

    @MatrixUIAttribute
    private Boolean isInterval;

    @MatrixUIAttribute
    private String intervalType;

    @MatrixUIAttribute
    private Boolean isLike;

    @MatrixUIAttribute
    private String likeType;

    private Boolean valid;

    @MatrixUIAttribute
    private String operator;

    @MatrixUIAttribute
    private String format;

    /**
     * attrName maps the tag attribute valid onto this String field. It is separate from the
     * Boolean valid field, which has no MatrixUIAttribute marker and is what getValid reads.
     */
    @MatrixUIAttribute(attrName = "valid", elType = "Value")
    private String validStr;

    @Override
    public String getFamily() {
        return family;
    }

    /**
     * The renderer type set here is the same string that getFamily returns.
     */
    public QueryField() {

        super();
        setRendererType("matrix.faces.QueryField");

    }

    /**
     * operator and format are plain field reads; an expression bound under these names is never
     * evaluated.
     */
    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setLikeType(String likeType) {
        this.likeType = likeType;
    }

    public String getLikeType() {

        if (likeType != null) {
            return likeType;
        }

        ValueExpression ve = this.getValueExpression("likeType");
        if (ve != null) {
            return (String) ve.getValue(this.getFacesContext().getELContext());
        }

        return null;

    }

    public Boolean getIsLike() {

        if (isLike != null) {
            return isLike;
        }

        ValueExpression ve = this.getValueExpression("isLike");
        if (ve != null) {
            // When an expression is bound, its result is returned even if null. The false default
            // applies only when no expression exists, so a null result reaches the caller as null.
            return (Boolean) ve.getValue(this.getFacesContext().getELContext());
        }

        return false;

    }

    public void setIsLike(Boolean isLike) {
        this.isLike = isLike;
    }

    public String getValidStr() {
        return this.validStr;
    }

    public void setValidStr(String value) {
        this.validStr = value;
    }

    public Boolean getValid() {
        if (valid != null) {
            return valid;
        }

        ValueExpression ve = this.getValueExpression("valid");
        if (ve != null) {
            // The true default means the field counts as valid unless a direct value or a bound
            // expression says otherwise. A non-Boolean result throws ClassCastException on the
            // cast.
            return (Boolean) ve.getValue(this.getFacesContext().getELContext());
        }
        return true;

    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public void setIntervalType(String intervalType) {

        this.intervalType = intervalType;
    }

    public String getIntervalType() {

        if (intervalType != null) {
            return intervalType;
        }

        ValueExpression ve = this.getValueExpression("intervalType");
        if (ve != null) {
            // Paired with isInterval, but nothing ties the two, so an interval type can be
            // returned while getIsInterval gives false.
            return (String) ve.getValue(this.getFacesContext().getELContext());

        }

        return null;

    }

    public void setIsInterval(Boolean isInterval) {
        this.isInterval = isInterval;

    }

    public Boolean getIsInterval() {

        if (this.isInterval != null) {
            return this.isInterval;
        }

        ValueExpression ve = this.getValueExpression("isInterval");
        if (ve != null) {
            return (Boolean) ve.getValue(this.getFacesContext().getELContext());
        }

        return false;
    }

    public void setPropertyName(String propertyName) {

        this.propertyName = propertyName;

    }

    public String getPropertyName() {

        if (this.propertyName != null) {
            return this.propertyName;
        }

        ValueExpression ve = this.getValueExpression("propertyName");
        if (ve != null) {

            return (String) ve.getValue(this.getFacesContext().getELContext());

        }

        return null;

    }

    public void setDisplayLabel(String displayLabel) {

        this.displayLabel = displayLabel;

    }

    public String getDisplayLabel() {

        if (this.displayLabel != null) {
            return this.displayLabel;
        }

        ValueExpression ve = this.getValueExpression("displayLabel");
        if (ve != null) {
            return (String) ve.getValue(this.getFacesContext().getELContext());
        }

        return null;
    }

    public void setEditorType(String editorType) {

        this.editorType = editorType;

    }

    public String getEditorType() {

        if (this.editorType != null) {
            return this.editorType;
        }

        ValueExpression ve = this.getValueExpression("editorType");
        if (ve != null) {
            return (String) ve.getValue(this.getFacesContext().getELContext());
        }

        return null;
    }

    public void setDefaultValue(String defaultValue) {

        this.defaultValue = defaultValue;

    }

    /**
     * Any non-null default wins, including an empty string; only null falls through to the
     * expression.
     */
    public String getDefaultValue() {

        if (this.defaultValue != null) {
            return this.defaultValue;

        }

        ValueExpression ve = this.getValueExpression("defaultValue");
        if (ve != null) {
            return (String) ve.getValue(this.getFacesContext().getELContext());

        }

        return null;
    }

    public String getValue() {

        if (this.value != null) {
            return this.value;

        }

        ValueExpression ve = this.getValueExpression("value");
        if (ve != null) {
            return (String) ve.getValue(this.getFacesContext().getELContext());

        }

        return null;

    }

    public void setValue(String value) {

        this.value = value;

    }

    @Override
    public String getTagName() {
        return "QueryField";
    }

    /**
     * Scans all children and keeps the last SelectItems found, so if there are several, only the
     * last one's code info is returned.
     */
    public String getSelectItems() {
        SelectItems selectItems = null;

        // Uses a raw Iterator over getChildren; the instanceof test skips children of any other
        // type.
        for (Iterator iter = this.getChildren().iterator(); iter.hasNext();) {
            Object obj = iter.next();
            if (obj instanceof SelectItems) {
                selectItems = (SelectItems) obj;
            }
        }

        if (selectItems != null) {

            return selectItems.getCodeInfo();

        } else {

            // An empty string, not null, signals that there is no SelectItems child.
            return "";

        }
    }

    /**
     * The style and label style getters read their fields directly and never look up value
     * expressions.
     */
    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getStyleClass() {
        return styleClass;
    }

    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }

    public String getLabelStyle() {
        return this.labelStyle;
    }

    public void setLabelStyle(String style) {
        this.labelStyle = style;
    }

    public String getLabelStyleClass() {
        return this.labelStyleClass;
    }

    public void setLabelStyleClass(String styleClass) {
        this.labelStyleClass = styleClass;
    }

}
