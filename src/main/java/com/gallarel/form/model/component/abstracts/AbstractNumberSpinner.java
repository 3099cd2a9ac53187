package com.gallarel.form.model.component.abstracts;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ValueExpression;
import javax.matrix.faces.component.html.MHtmlInputText;
import javax.matrix.faces.context.MFacesContext;

/**
 * Number spinner input; attributes use the same precedence as the other components: local value,
 * then EL binding, then null.
 */
public abstract class AbstractNumberSpinner extends MHtmlInputText {

    /**
     * Left to each concrete subclass to name its component family.
     */
    public abstract String getFamily();

    @MatrixUIAttribute
    private String prompt;

    @MatrixUIAttribute
    private String promptStyleClass;

    @MatrixUIAttribute
    private String textAlign;

    @MatrixUIAttribute
    private String hint;

    @MatrixUIAttribute
    private String hintStyleClass;

    /**
     * Boxed so that null can mean unset; a local false is non-null and still overrides any
     * showHintInField binding.
     */
    @MatrixUIAttribute
    private Boolean showHintInField;

    @MatrixUIAttribute
    private String extentionAttribute;

    /**
     * step, max and min are kept as Double; the EL bindings may evaluate to any Number, which the
     * getters convert to Double.
     */
    @MatrixUIAttribute
    private Double step;

    @MatrixUIAttribute
    private Double max;

    @MatrixUIAttribute
    private Double min;

    /**
     * Public and without the attribute annotation, yet still resolved through a "toText" EL
     * binding and saved in state.
     */
    public Boolean toText;

    @MatrixUIAttribute(elType = "Value")
    public String defaultValue;

    /**
     * Holds the array from the latest save or restore; saveState replaces it with a new array on
     * each call, so an array already returned is not changed by later saves.
     */
    private Object values[];

    public String getExtentionAttribute() {
        // Only null falls through to the binding; a locally set empty string is non-null and is
        // returned as is.
        if (extentionAttribute != null)
            return extentionAttribute;
        ValueExpression ve = getValueExpression("extentionAttribute");
        if (ve != null) {
            // Throws ClassCastException if the expression yields anything other than a String or
            // null.
            return (String) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    @Override
    public void setExtentionAttribute(String extentionAttribute) {
        this.extentionAttribute = extentionAttribute;
    }

    public String getPrompt() {
        if (prompt != null)
            return prompt;
        ValueExpression ve = getValueExpression("prompt");
        if (ve != null) {
            return (String) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getPromptStyleClass() {
        if (promptStyleClass != null)
            return promptStyleClass;
        ValueExpression ve = getValueExpression("promptStyleClass");
        if (ve != null) {
            return (String) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    public void setPromptStyleClass(String promptStyleClass) {
        this.promptStyleClass = promptStyleClass;
    }

    public String getTextAlign() {
        if (textAlign != null)
            return textAlign;
        ValueExpression ve = getValueExpression("textAlign");
        if (ve != null) {
            return (String) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public String getHint() {
        if (hint != null)
            return hint;
        ValueExpression ve = getValueExpression("hint");
        if (ve != null) {
            return (String) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getHintStyleClass() {
        if (hintStyleClass != null)
            return hintStyleClass;
        ValueExpression ve = getValueExpression("hintStyleClass");
        if (ve != null) {
            return (String) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    public void setHintStyleClass(String hintStyleClass) {
        this.hintStyleClass = hintStyleClass;
    }

    public Boolean getShowHintInField() {
        if (showHintInField != null)
            return showHintInField;
        ValueExpression ve = getValueExpression("showHintInField");
        if (ve != null) {
            // The binding must evaluate to Boolean or null, or the cast throws ClassCastException.
            return (Boolean) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    public void setShowHintInField(Boolean showHintInField) {
        this.showHintInField = showHintInField;
    }

    public Double getStep() {
        if (step != null)
            return step;
        ValueExpression ve = getValueExpression("step");
        if (ve != null) {
            // Any Number result is converted to Double.
            return toDouble(ve.getValue(getFacesContext().getELContext()));
        } else {
            return null;
        }
    }

    public void setStep(Double step) {
        this.step = step;
    }

    public Double getMax() {
        // A local 0.0 is non-null, so zero is kept as an explicit bound and the max binding is not
        // evaluated.
        if (max != null)
            return max;
        ValueExpression ve = getValueExpression("max");
        if (ve != null) {
            return toDouble(ve.getValue(getFacesContext().getELContext()));
        } else {
            return null;
        }
    }

    public void setMax(Double max) {
        this.max = max;
    }

    public Double getMin() {
        if (min != null)
            return min;
        ValueExpression ve = getValueExpression("min");
        if (ve != null) {
            return toDouble(ve.getValue(getFacesContext().getELContext()));
        } else {
            return null;
        }
    }

    public void setMin(Double min) {
        this.min = min;
    }

    /**
     * Null passes through as null, and any Number widens to Double, so an Integer 5 from EL
     * becomes 5.0; a non-Number result such as the String "5" throws ClassCastException at the
     * cast. A Long above 2^53 may lose precision in doubleValue.
     */
    private static Double toDouble(Object value) {
        return value == null ? null : Double.valueOf(((Number) value).doubleValue());
    }

    @Override
    public Boolean getToText() {
        // The field is public, so a value assigned to it directly, without the setter, is still
        // returned here ahead of the binding and is saved in slot 4.
        if (toText != null)
            return toText;
        ValueExpression ve = getValueExpression("toText");
        if (ve != null) {
            return (Boolean) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    @Override
    public void setToText(Boolean toText) {
        this.toText = toText;
    }

    @Override
    public String getDefaultValue() {
        // Same precedence as the other attributes: a non-null local value hides the defaultValue
        // binding, and setting null lets the binding be evaluated again.
        if (defaultValue != null)
            return defaultValue;
        ValueExpression ve = getValueExpression("defaultValue");
        if (ve != null) {
            return (String) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    @Override
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Unlike the multi-select, defaultValue is saved here (slot 5); slot order must stay aligned
     * with restoreState.
     */
    @Override
    public Object saveState(MFacesContext context) {
        // Fixed at 13 slots; a new array on every save.
        values = new Object[13];

        // The superclass state goes first so that restoreState can hand slot 0 back to the
        // superclass before it reads this class's own fields.
        values[0] = super.saveState(context);
        // Only local field values are stored; a value that came from an EL binding is not copied
        // into the array and is evaluated again when next read after restore.
        values[1] = this.step;
        values[2] = this.max;
        values[3] = this.min;
        values[4] = this.toText;
        values[5] = this.defaultValue;
        values[6] = this.prompt;
        values[7] = this.promptStyleClass;
        values[8] = this.textAlign;
        values[9] = this.hint;
        values[10] = this.hintStyleClass;
        values[11] = this.showHintInField;
        values[12] = this.extentionAttribute;

        return values;
    }

    @Override
    public void restoreState(MFacesContext context, Object state) {
        // Restores by position from the array saveState built; any reordering must be done in both
        // methods together.
        values = (Object[]) state;
        // Mirrors saveState by restoring the superclass from slot 0 before any field of this
        // class.
        super.restoreState(context, values[0]);
        // Each slot is cast to the field type, so a slot holding another type throws
        // ClassCastException; a null slot restores null, which lets the getter fall back to the EL
        // binding again.
        this.step = (Double) values[1];
        this.max = (Double) values[2];
        this.min = (Double) values[3];
        this.toText = (Boolean) values[4];
        this.defaultValue = (String) values[5];
        this.prompt = (String) values[6];
        this.promptStyleClass = (String) values[7];
        this.textAlign = (String) values[8];
        this.hint = (String) values[9];
        this.hintStyleClass = (String) values[10];
        this.showHintInField = (Boolean) values[11];
        // The last slot read is index 12, so a state array with fewer than 13 elements throws
        // ArrayIndexOutOfBoundsException, after the earlier fields have already been assigned.
        this.extentionAttribute = (String) values[12];
    }

}
