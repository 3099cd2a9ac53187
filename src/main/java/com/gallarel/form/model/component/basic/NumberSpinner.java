/*
 * Configures a number spinner input whose renderer type is "matrix.faces.NumberSpinner" while its
 * family is the shared "matrix.faces.SmartClientInput". It adds formatting attributes: BigDecimal
 * and currency flags that start as false, a currency type that starts at 1, and format and text
 * patterns taken from the local field or, when that is null, from a bound value expression.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.component.abstracts.AbstractNumberSpinner;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.CommonUtil;

import javax.el.ValueExpression;

public class NumberSpinner extends AbstractNumberSpinner {

    public static final String EDITOR_TYPE = "SpinnerItem";

    public NumberSpinner() {
        super();
        setRendererType("matrix.faces.NumberSpinner");
    }

    @Override
    public String getFamily() {
        return "matrix.faces.SmartClientInput";
    }

    @Override
    public String getTagName() {
        if (CommonUtil.isMatrixFormType()) {
            return "numberSpinner";
        } else {
            return "NumberSpinner";
        }
    }

    /**
     * 是否是BigDecimal型
     */
    @MatrixUIAttribute(elType = "Value")
    private Boolean isBigDecimal = false;

    /** 自定义数值格式化类型的格式化文字列 */
    @MatrixUIAttribute
    private String formatPattern;

    public boolean getIsBigDecimal() {
        return isBigDecimal();
    }

    /**
     * 是否是BigDecimal型
     */
    public boolean isBigDecimal() {
        // A null field reads as false, so the primitive return type never meets a null to unbox.
        if (isBigDecimal != null) {
            return isBigDecimal;
        }

        return false;
    }

    /**
     * Takes a primitive, so this setter always stores a non-null value.
     */
    public void setIsBigDecimal(boolean isBigDecimal) {
        this.isBigDecimal = isBigDecimal;
    }

    /**
     * 获取自定义数值格式化类型的格式化文字列
     */
    public String getFormatPattern() {
        if (this.formatPattern != null) {
            return this.formatPattern;
        }
        ValueExpression ve = getValueExpression("formatPattern");
        if (ve != null) {
            // A bound expression's result is cast to String and returned even when it is null.
            return (String) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    public void setFormatPattern(String formatPattern) {
        this.formatPattern = formatPattern;
    }

    /** 是否是是币制类型的标签 */
    @MatrixUIAttribute
    public Boolean isCurrency = false;

    /** 是否是币制类型的标签 */
    public Boolean getIsCurrency() {
        return isCurrency;
    }

    /** 是否是币制类型的标签 */
    public void setIsCurrency(Boolean isCurrency) {
        this.isCurrency = isCurrency;
    }

    /** 币制类型 */
    @MatrixUIAttribute
    public Integer currencyType = 1;

    /** 币制类型 */
    public Integer getCurrencyType() {
        return currencyType;
    }

    /** 币制类型 */
    public void setCurrencyType(Integer currencyType) {
        this.currencyType = currencyType;
    }

    @MatrixUIAttribute
    private String textPattern;

    public String getTextPattern() {
        // Same local-then-expression order as getFormatPattern, with null when neither is
        // available.
        if (this.textPattern != null) {
            return this.textPattern;
        }
        ValueExpression ve = getValueExpression("textPattern");
        if (ve != null) {
            return (String) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    public void setTextPattern(String pattern) {
        this.textPattern = pattern;
    }
}
