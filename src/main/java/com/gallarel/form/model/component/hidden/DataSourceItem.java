/*
 * Holds the display settings for one data source entry, such as the column title, the property
 * binding, how cells are formatted and shown, and hover and image URL options. Every getter first
 * returns the locally set field. If that field is null, it evaluates a value expression bound
 * under the same attribute name in the current faces EL context. If neither exists it returns
 * null, except showHover, which returns false. Setters only assign the field, so a set value
 * always takes precedence over a bound expression, and setting null hands the attribute back to
 * the expression.
 */
package com.gallarel.form.model.component.hidden;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponentBase;

/**
 * DataSourceItem 数据源配置
 */
public class DataSourceItem extends MUIComponentBase {
    @MatrixUIAttribute
    private String title;
    @MatrixUIAttribute
    private String propertyName;

    @MatrixUIAttribute
    private String propertyType;

    @MatrixUIAttribute
    private String displayType;
    @MatrixUIAttribute
    private String emptyCellValue;
    @MatrixUIAttribute
    private Boolean showHover;
    @MatrixUIAttribute
    private String prompt;

    @MatrixUIAttribute
    private String hoverHTML;
    /**
     * Unlike its neighbours, this field carries no MatrixUIAttribute annotation, but getValueMap
     * still falls back to a bound expression in the same way.
     */
    private String valueMap;

    @MatrixUIAttribute
    private String extentionAttribute;

    @MatrixUIAttribute
    private String imageURLPrefix;
    @MatrixUIAttribute
    private String imageURLSuffix;
    @MatrixUIAttribute
    private String formatCellValue;

    /**
     * Example: with title set to "Name", the expression is never evaluated. With title null and an
     * expression bound that yields "Order", the method returns "Order".
     */
    public String getTitle() {
        if (title != null)
            return title;
        ValueExpression _ve = getValueExpression("title");
        if (_ve != null) {
            // The cast to String throws ClassCastException if the bound expression yields another
            // type. The same holds for every String getter here.
            return (String) _ve.getValue(this.getFacesContext()
                    .getELContext());
        }
        // Callers must handle null here, since no default text is supplied when nothing is set or
        // bound.
        return null;
    }

    /**
     * Passing null clears the local value, so getTitle consults the title expression again.
     */
    public void setTitle(String labelText) {
        this.title = labelText;
    }

    public String getPropertyName() {
        if (propertyName != null)
            return propertyName;
        ValueExpression _ve = getValueExpression("propertyName");
        if (_ve != null) {
            return (String) _ve.getValue(this.getFacesContext()
                    .getELContext());
        }
        return null;
    }

    public void setPropertyName(String name) {
        this.propertyName = name;
    }

    public String getPropertyType() {
        if (propertyType != null)
            return propertyType;
        ValueExpression _ve = getValueExpression("propertyType");
        if (_ve != null) {
            return (String) _ve.getValue(this.getFacesContext()
                    .getELContext());
        }
        return null;
    }

    public void setPropertyType(String type) {
        this.propertyType = type;
    }

    public String getDisplayType() {
        if (displayType != null)
            return displayType;
        ValueExpression _ve = getValueExpression("displayType");
        if (_ve != null) {
            return (String) _ve.getValue(this.getFacesContext()
                    .getELContext());
        }
        return null;
    }

    public void setDisplayType(String type) {
        this.displayType = type;
    }

    public String getEmptyCellValue() {
        if (emptyCellValue != null)
            return emptyCellValue;
        ValueExpression _ve = getValueExpression("emptyCellValue");
        if (_ve != null) {
            return (String) _ve.getValue(this.getFacesContext()
                    .getELContext());
        }
        return null;
    }

    public void setEmptyCellValue(String emptyCellValue) {
        this.emptyCellValue = emptyCellValue;
    }

    /**
     * Returns false when neither a local value nor an expression exists. An expression that
     * evaluates to null still makes the method return null, so unboxing the result can throw
     * NullPointerException.
     */
    public Boolean getShowHover() {
        if (showHover != null)
            return showHover;
        ValueExpression _ve = getValueExpression("showHover");
        if (_ve != null) {
            return (Boolean) _ve.getValue(this.getFacesContext()
                    .getELContext());
        }
        // Autoboxed to Boolean.FALSE; this is the only getter here with a non-null default.
        return false;
    }

    public void setShowHover(Boolean showHover) {
        this.showHover = showHover;
    }

    public String getPrompt() {
        if (prompt != null)
            return prompt;
        ValueExpression _ve = getValueExpression("prompt");
        if (_ve != null) {
            return (String) _ve.getValue(this.getFacesContext()
                    .getELContext());
        }
        return null;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getHoverHTML() {
        if (hoverHTML != null)
            return hoverHTML;
        ValueExpression _ve = getValueExpression("hoverHTML");
        if (_ve != null) {
            return (String) _ve.getValue(this.getFacesContext()
                    .getELContext());
        }
        return null;
    }

    /**
     * Assigns the value that getHoverHTML returns before it consults the hoverHTML expression.
     */
    public void sethoverHTML(String hoverHTML) {
        this.hoverHTML = hoverHTML;
    }

    /**
     * Same lookup order as the other getters: the local field, then the valueMap expression, then
     * null.
     */
    public String getValueMap() {
        if (valueMap != null)
            return valueMap;
        ValueExpression _ve = getValueExpression("valueMap");
        if (_ve != null) {
            return (String) _ve.getValue(this.getFacesContext()
                    .getELContext());
        }
        return null;
    }

    public void setValueMap(String valueMap) {
        this.valueMap = valueMap;
    }

    public String getExtentionAttribute() {
        if (extentionAttribute != null)
            return extentionAttribute;
        ValueExpression _ve = getValueExpression("extentionAttribute");
        if (_ve != null) {
            return (String) _ve.getValue(this.getFacesContext()
                    .getELContext());
        }
        return null;
    }

    public void setExtentionAttribute(String extentionAttribute) {
        this.extentionAttribute = extentionAttribute;
    }

    public String getImageURLPrefix() {
        if (imageURLPrefix != null)
            return imageURLPrefix;
        ValueExpression _ve = getValueExpression("imageURLPrefix");
        if (_ve != null) {
            return (String) _ve.getValue(this.getFacesContext()
                    .getELContext());
        }
        return null;
    }

    public void setImageURLPrefix(String imageURLPrefix) {
        this.imageURLPrefix = imageURLPrefix;
    }

    public String getImageURLSuffix() {
        if (imageURLSuffix != null)
            return imageURLSuffix;
        ValueExpression _ve = getValueExpression("imageURLSuffix");
        if (_ve != null) {
            return (String) _ve.getValue(this.getFacesContext()
                    .getELContext());
        }
        return null;
    }

    public void setImageURLSuffix(String imageURLSuffix) {
        this.imageURLSuffix = imageURLSuffix;
    }
    /**
     * The expression lookup uses the key formatCellValue, matching the field name exactly. A
     * binding under any other name is not seen.
     */
    public String getFormatCellValue() {
        if (formatCellValue != null)
            return formatCellValue;
        ValueExpression _ve = getValueExpression("formatCellValue");
        if (_ve != null) {
            return (String) _ve.getValue(this.getFacesContext()
                    .getELContext());
        }
        return null;
    }

    public void setFormatCellValue(String formatCellValue) {
        this.formatCellValue = formatCellValue;
    }

    /*
     * getFamily
     * @see javax.matrix.faces.component.MUIComponent#getFamily()
     */
    public String getFamily() {
        // No component family is reported for this item.
        return null;
    }


    /*
     * getTagName
     * @see javax.matrix.faces.component.MUIComponentBase#getTagName()
     */
    public String getTagName() {
        // The same constant tag for every instance, regardless of attribute values.
        return "dataSourceItem";
    }
}
