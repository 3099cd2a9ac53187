/*
 * Provides a base radio-button component built on a boolean checkbox, carrying group, item and
 * display attributes through state saving. The prompt, hint, extension and label getters prefer a
 * locally set field and fall back to a same-named value expression, while groupId, itemValue and
 * defaultValueStr are returned only from their fields. saveState and restoreState exchange an
 * eleven-slot array with the superclass state in slot 0. updateModel reads the request directly
 * and writes into the value expression: the group's parameter when groupId is set, otherwise an
 * on/yes/true check of the component's own parameter.
 */
package com.gallarel.form.model.component.abstracts;

import com.gallarel.form.model.config.MatrixUIAttribute;

import java.util.Map;

import javax.el.ValueExpression;
import javax.matrix.faces.component.html.MHtmlSelectBooleanCheckbox;
import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractRadio extends MHtmlSelectBooleanCheckbox {

    public abstract String getFamily();

    @MatrixUIAttribute
    private String groupId;

    // 单选值
    @MatrixUIAttribute(elType = "Value")
    private String itemValue;

    /**
     * A plain boolean with no attribute annotation, defaulting to false; the annotated
     * defaultValue attribute is held separately in defaultValueStr.
     */
    private boolean defaultValue;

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

    /**
     * Annotated with attrName defaultValue, so the attribute name differs from the field name; its
     * accessors read and write only the field, with no expression fallback.
     */
    @MatrixUIAttribute(attrName = "defaultValue", elType = "Value")
    private String defaultValueStr;

    @MatrixUIAttribute
    private String labelValue;

    private Object values[];

    public String getDefaultValueStr() {
        return this.defaultValueStr;
    }

    public void setDefaultValueStr(String value) {
        this.defaultValueStr = value;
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

    /**
     * Unlike the prompt and hint getters, no value expression is consulted, so groupId has to be
     * set as a literal for updateModel to take the group branch.
     */
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    public boolean isDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getLabelValue() {
        if (labelValue != null)
            return labelValue;
        ValueExpression ve = getValueExpression("labelValue");
        if (ve != null) {
            return (String) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    public void setLabelValue(String labelValue) {
        this.labelValue = labelValue;
    }

    @Override
    public Object saveState(MFacesContext context) {
        values = new Object[11];

        values[0] = super.saveState(context);

        values[1] = this.labelValue;
        values[2] = this.groupId;
        values[3] = this.itemValue;
        // Autoboxed into a Boolean here; restoreState casts it back and unboxes it into the
        // primitive field, which works because a primitive can never be saved as null.
        values[4] = this.defaultValue;

        values[5] = this.extentionAttribute;

        values[6] = this.prompt;
        values[7] = this.promptStyleClass;

        values[8] = this.hint;
        values[9] = this.hintStyleClass;
        values[10] = this.defaultValueStr;

        return values;
    }

    @Override
    public void restoreState(MFacesContext context, Object state) {
        values = (Object[]) state;
        // Superclass state is restored first, from slot 0, before the local fields.
        super.restoreState(context, values[0]);

        this.labelValue = (String) values[1];
        this.groupId = (String) values[2];
        this.itemValue = (String) values[3];
        this.defaultValue = (Boolean) values[4];
        this.extentionAttribute = (String)values[5];
        this.prompt = (String)values[6];
        this.promptStyleClass = (String)values[7];
        this.hint = (String)values[8];
        this.hintStyleClass = (String)values[9];
        this.defaultValueStr = (String)values[10];
    }

    /**
     * Request以Key取Radio的值时,取自Group Value
     */
    public void updateModel(MFacesContext context) {
        // 预檢查条件
        if (context == null) {
            throw new NullPointerException();
        }
        // Nothing is written unless validation passed and a local value was set, although the
        // value written below is taken from the request rather than from that local value.
        if (!isValid() || !isLocalValueSet()) {
            return;
        }

        Map request = context.getExternalContext().getRequestParameterMap();

        String checkValue = "";
        Boolean checked = false;

        try {
            // 取得value EL
            ValueExpression ve = this.getValueExpression("value");
            // 有Group才以Group值来取
            if (StringUtils.isNotEmpty(this.groupId)) {
                // The parameter named by the group id is read, so components sharing a groupId
                // read the same submitted value; if that parameter is absent, null is written to
                // the model.
                checkValue = (String) request.get(groupId);
                // With no value expression bound, the request value is read but not stored
                // anywhere.
                if (ve != null)
                    ve.setValue(context.getELContext(), checkValue);
            }
            // 无Group只能以Checked判断
            else {
                // Without a group, the component's own client-id parameter is read; for example
                // "ON" or "True" gives true, while a missing parameter or "1" leaves checked
                // false.
                String checkStr = (String) request.get(getClientId(context));
                if ("on".equalsIgnoreCase(checkStr)
                        || "yes".equalsIgnoreCase(checkStr)
                        || "true".equalsIgnoreCase(checkStr)) {
                    checked = true;
                }
                if (ve != null)
                    ve.setValue(context.getELContext(), checked);
            }
        } catch (Exception e) {
            // Any failure, such as a parameter that is not a String or an expression that cannot
            // be set, marks the component invalid instead of propagating, and the stack trace goes
            // to standard error.
            setValid(false);
            e.printStackTrace();
        }
    }

}
