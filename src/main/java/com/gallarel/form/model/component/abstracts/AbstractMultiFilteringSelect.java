/*
 * Provides a base multi-select menu component that adds a set of annotated display attributes on
 * top of MHtmlSelectManyMenu and carries them through state saving. Each attribute getter returns
 * the locally set field if it is non-null, else evaluates a value expression registered under the
 * same attribute name, and else returns null. saveState and restoreState exchange one Object array
 * whose slot order must match on both sides, with the superclass state in slot 0. validateValue
 * runs a required check first and then every registered validator, queuing each failure as a
 * message under the component's client id.
 */
package com.gallarel.form.model.component.abstracts;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.config.MatrixUIAttribute;

import java.util.Arrays;
import java.util.Iterator;

import javax.el.ValueExpression;
import javax.matrix.faces.application.MFacesMessage;
import javax.matrix.faces.component.html.MHtmlSelectManyMenu;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.validator.MValidator;
import javax.matrix.faces.validator.MValidatorException;

/**
 * Concrete subclasses must supply getFamily, the only abstract member here; the rest is attribute
 * lookup, state handling and validation shared by every subclass.
 */
public abstract class AbstractMultiFilteringSelect extends
        MHtmlSelectManyMenu {

    public abstract String getFamily();

    @MatrixUIAttribute(elType = "Value")
    private Boolean selectAll;

    /**
     * Public, unlike the other attribute fields, so it can be assigned directly as well as through
     * setDefaultValue; getDefaultValue still prefers it over the bound expression.
     */
    @MatrixUIAttribute(elType = "Value")
    public String defaultValue;

    @MatrixUIAttribute(elType = "Value")
    private Boolean toText;

    @MatrixUIAttribute
    private String prompt;

    @MatrixUIAttribute
    private String promptStyleClass;

    @MatrixUIAttribute
    private String hint;

    @MatrixUIAttribute
    private String hintStyleClass;

    @MatrixUIAttribute
    private String extentionAttribute;

    @MatrixUIAttribute
    private String imageURLPrefix;

    @MatrixUIAttribute
    private String imageURLSuffix;

    @MatrixUIAttribute
    private String pickListWidth;

    @MatrixUIAttribute
    private String pickListHeight;

    @MatrixUIAttribute
    private String pickListProperties;

    @MatrixUIAttribute
    private Boolean showIcon;

    @MatrixUIAttribute
    private String valueIcons;

    @MatrixUIAttribute
    private String textAlign;

    @MatrixUIAttribute(elType = "Value")
    private String displaySeparator;

    /**
     * State array; saveState allocates a fresh one on every call, so each returned array is a
     * separate object.
     */
    private Object values[];

    /**
     * A non-null local value wins, so once setDisplaySeparator stores a string, any expression
     * bound to displaySeparator is no longer evaluated; setting null brings the expression lookup
     * back.
     */
    public String getDisplaySeparator() {
        if (displaySeparator != null)
            return displaySeparator;
        ValueExpression ve = getValueExpression("displaySeparator");
        if (ve != null) {
            // Evaluated on every call against the current faces context, so the result follows the
            // expression's current value instead of being cached; a result that is not a String
            // fails the cast.
            return (String) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    public void setDisplaySeparator(String displaySeparator) {
        this.displaySeparator = displaySeparator;
    }

    /**
     * Returns a Boolean rather than a boolean, so null means neither a local value nor an
     * expression is present, and callers that unbox it must handle that case.
     */
    public Boolean getSelectAll() {
        if (selectAll != null)
            return selectAll;
        ValueExpression ve = getValueExpression("selectAll");
        if (ve != null) {
            return (Boolean) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    public void setSelectAll(Boolean selectAll) {
        this.selectAll = selectAll;
    }

    /**
     * Like the other attributes, defaultValue is written by saveState, so a value set locally
     * survives a state restore.
     */
    @Override
    public String getDefaultValue() {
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

    @Override
    public Boolean getToText() {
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

    public String getExtentionAttribute() {
        if (extentionAttribute != null)
            return extentionAttribute;
        ValueExpression ve = getValueExpression("extentionAttribute");
        if (ve != null) {
            return (String) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    @Override
    public void setExtentionAttribute(String extentionAttribute) {
        this.extentionAttribute = extentionAttribute;
    }

    /**
     * The getters from here to getTextAlign follow the same three-step lookup: local field, then
     * the same-named value expression, then null.
     */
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

    public String getImageURLPrefix() {
        if (imageURLPrefix != null)
            return imageURLPrefix;
        ValueExpression ve = getValueExpression("imageURLPrefix");
        if (ve != null) {
            return (String) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    public void setImageURLPrefix(String imageURLPrefix) {
        this.imageURLPrefix = imageURLPrefix;
    }

    public String getImageURLSuffix() {
        if (imageURLSuffix != null)
            return imageURLSuffix;
        ValueExpression ve = getValueExpression("imageURLSuffix");
        if (ve != null) {
            return (String) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    public void setImageURLSuffix(String imageURLSuffix) {
        this.imageURLSuffix = imageURLSuffix;
    }

    public String getPickListWidth() {
        if (pickListWidth != null)
            return pickListWidth;
        ValueExpression ve = getValueExpression("pickListWidth");
        if (ve != null) {
            return (String) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    public void setPickListWidth(String pickListWidth) {
        this.pickListWidth = pickListWidth;
    }

    public String getPickListHeight() {
        if (pickListHeight != null)
            return pickListHeight;
        ValueExpression ve = getValueExpression("pickListHeight");
        if (ve != null) {
            return (String) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    public void setPickListHeight(String pickListHeight) {
        this.pickListHeight = pickListHeight;
    }

    public String getPickListProperties() {
        if (pickListProperties != null)
            return pickListProperties;
        ValueExpression ve = getValueExpression("pickListProperties");
        if (ve != null) {
            return (String) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    public void setPickListProperties(String pickListProperties) {
        this.pickListProperties = pickListProperties;
    }

    /**
     * As with getSelectAll, null comes back when nothing is set, so this cannot be unboxed
     * blindly.
     */
    public Boolean getShowIcon() {
        if (showIcon != null)
            return showIcon;
        ValueExpression ve = getValueExpression("showIcon");
        if (ve != null) {
            return (Boolean) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    public void setShowIcon(Boolean showIcon) {
        this.showIcon = showIcon;
    }

    public String getValueIcons() {
        if (valueIcons != null)
            return valueIcons;
        ValueExpression ve = getValueExpression("valueIcons");
        if (ve != null) {
            return (String) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    public void setValueIcons(String valueIcons) {
        this.valueIcons = valueIcons;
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

    @Override
    public Object saveState(MFacesContext context) {
        // A new array is allocated on each save, so a later slot count larger than 17 needs this
        // size raised.
        values = new Object[17];

        // Slot 0 carries the superclass state so restoreState can hand it back before reading the
        // local fields; the slot each field lands in here is the contract restoreState relies on.
        values[0] = super.saveState(context);
        // The raw fields are stored, not the getter results, so expressions are not evaluated at
        // save time and are evaluated again through the getters after a restore.
        values[1] = toText;
        values[2] = selectAll;
        values[3] = prompt;
        values[4] = promptStyleClass;
        values[5] = hint;
        values[6] = hintStyleClass;
        values[7] = extentionAttribute;
        values[8] = imageURLPrefix;
        values[9] = imageURLSuffix;
        values[10] = pickListWidth;
        values[11] = pickListHeight;
        values[12] = pickListProperties;
        values[13] = showIcon;
        values[14] = valueIcons;
        values[15] = displaySeparator;
        values[16] = defaultValue;

        return values;
    }

    @Override
    public void restoreState(MFacesContext context, Object state) {
        // The incoming array is the one built by saveState and is read purely by index, so adding
        // a saved field means adding the same index on both sides.
        values = (Object[]) state;
        // Superclass state is restored first, from slot 0, before any local field is assigned.
        super.restoreState(context, values[0]);
        // Each cast must match the saved type: Boolean for toText, selectAll and showIcon, String
        // for the other slots.
        this.toText = (Boolean) values[1];
        this.selectAll = (Boolean) values[2];
        this.prompt = (String) values[3];
        this.promptStyleClass = (String) values[4];
        this.hint = (String) values[5];
        this.hintStyleClass = (String) values[6];
        this.extentionAttribute = (String) values[7];
        this.imageURLPrefix = (String) values[8];
        this.imageURLSuffix = (String) values[9];
        this.pickListWidth = (String) values[10];
        this.pickListHeight = (String) values[11];
        this.pickListProperties = (String) values[12];
        this.showIcon = (Boolean) values[13];
        this.valueIcons = (String) values[14];
        this.displaySeparator = (String) values[15];
        this.defaultValue = (String) values[16];
    }

    /**
     * Emptiness is judged by FacesUtils.isEmpty on the converted value, and the two phases run in
     * order, so validators never see an empty value or one that was already invalid on entry.
     */
    @SuppressWarnings("unchecked")
    protected void validateValue(MFacesContext context, Object convertedValue) {
        // If our value is valid, check required
        if (isValid() && isRequired()) {
            if (FacesUtils.isEmpty(convertedValue)) {
                // A component-level required message replaces the standard one and serves as both
                // the summary and the detail.
                String requiredMessageStr = getRequiredMessage();

                MFacesMessage message;
                if (requiredMessageStr != null) {
                    message = new MFacesMessage(
                            MFacesMessage.SEVERITY_ERROR,
                            requiredMessageStr,
                            requiredMessageStr);
                } else {
                    // Without one, the message comes from FacesUtils.getMessage using the standard
                    // UIInput REQUIRED key, with the component label as its only parameter.
                    message = FacesUtils.getMessage(context,
                            "javax.faces.component.UIInput.REQUIRED",
                            new Object[] { FacesUtils.getLabel(
                                    context, this) });
                }

                context.addMessage(getClientId(context),
                        message);
                // Marking the component invalid here is what makes the validator phase below skip.
                setValid(false);
            }
        }

        if (isValid() && !FacesUtils.isEmpty(convertedValue)) {
            MValidator validators[] = getValidators();
            if (validators != null) {
                // Every validator runs even after an earlier one fails, so several messages can be
                // queued for one submit; each failure marks the component invalid.
                Iterator<MValidator> iter = Arrays.asList(validators).iterator();

                while (iter.hasNext()) {
                    MValidator validator = iter.next();

                    try {
                        validator.validate(context, this, convertedValue);
                    } catch (MValidatorException ve) {
                        setValid(false);

                        // A custom validator message, when set, replaces the exception's own
                        // message for every failing validator.
                        String validatorMessageString = getValidatorMessage();

                        MFacesMessage message;
                        if (validatorMessageString != null) {
                            message = new MFacesMessage(
                                    MFacesMessage.SEVERITY_ERROR,
                                    validatorMessageString,
                                    validatorMessageString);
                            message
                                    .setSeverity(MFacesMessage.SEVERITY_ERROR);
                        } else {
                            message = ve
                                    .getFacesMessage();
                        }

                        // The exception may carry no message; then nothing is queued, but the
                        // component stays invalid.
                        if (message != null) {
                            context.addMessage(getClientId(context),
                                    message);
                        }
                    }

                }

            }
        }
    }

}
