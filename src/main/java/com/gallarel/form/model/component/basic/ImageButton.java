/*
 * A command button with an icon. It adds confirmation, prompt, action type, radio group,
 * show-state flags, an extension attribute and a form-validation flag to the base command button.
 * Most getters return the value set locally, then a value expression bound under the same name,
 * and otherwise null; isConfirm defaults to false instead. isValidateForm differs: it reads the
 * bound expression whenever one exists. saveState and restoreState keep all local fields in a
 * sixteen-slot array in fixed order. getNameValue and setNameValue convert between plain spaces
 * and "&nbsp;" in the button's value.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.CommonUtil;

import javax.el.ValueExpression;
import javax.matrix.faces.component.html.MHtmlCommandButton;
import javax.matrix.faces.context.MFacesContext;

/**
 * 
 * <p>
 * Title: 带图片的按钮
 * </p>
 */
public class ImageButton extends MHtmlCommandButton {
    /**
     * Declared as Boolean rather than boolean so that null can mean "not set locally". That is
     * what lets isConfirm fall back to a bound expression.
     */
    @MatrixUIAttribute
    private Boolean confirm;
    @MatrixUIAttribute
    private String confirmMessage;
    @MatrixUIAttribute
    private String iconClass;  //定义图标的class
    @MatrixUIAttribute
    private String prompt;  //定义对按钮相关的描述
    
    @MatrixUIAttribute
    private String promptStyleClass;
    @MatrixUIAttribute
    private String actionType;  //定义按钮是某一项实际的action对应的样式list部分形如actionName=prompt部分,
                                //如ipPortRange=IPV4,ipv6=IPV6,mac=MAC
    @MatrixUIAttribute
    private String radioGroup;  //按钮之间是否是单选，且有相同决组名，绑定radioGroup值相等的多组button形成单选按钮组
    
    @MatrixUIAttribute
    private Boolean showDisabled;
    @MatrixUIAttribute
    private Boolean showDisabledIcon;
    @MatrixUIAttribute
    private Boolean showDown;
    @MatrixUIAttribute
    private Boolean showDownIcon;
    @MatrixUIAttribute
    private Boolean showRollOver;
    @MatrixUIAttribute
    private Boolean showRollOverIcon;

    @MatrixUIAttribute
    private String extentionAttribute;
    public ImageButton() {
        // Fixed at construction, so every instance uses this renderer type unless it is changed
        // later.
        this.setRendererType("matrix.faces.ImageButton");
    }
    
    @Override
    public String getFamily(){
        return "matrix.faces.Command";
    }
    
    @Override
    public String getTagName(){
        // The tag name depends only on the global form-type check: "imgButton" in matrix form mode
        // and "ImageButton" otherwise.
        if (CommonUtil.isMatrixFormType()) {
            return "imgButton";
        } else {
            return "ImageButton";
        }
    }

    /**
     * Overrides the base accessor so the icon class is read from this class's own field first,
     * then from an expression bound as "iconClass", and otherwise null.
     */
    @Override
    public String getIconClass() {
        if (null != iconClass) {
            return iconClass;
        }
        ValueExpression valueExpression = getValueExpression("iconClass");
        if (null != valueExpression) {
            return (String) valueExpression.getValue(getFacesContext().getELContext());
        }
        return null;
    }

    @Override
    public void setIconClass(String iconClass) {
        this.iconClass = iconClass;
    }

    /**
     * A primitive that defaults to true, so it is never null. saveState boxes it into slot 15, and
     * restoreState unboxes it from there.
     */
    @MatrixUIAttribute
    private boolean validateForm = true;

    public boolean isValidateForm() {
        // A local true returns at once only when no expression is bound. A bound expression is
        // always consulted, so a local value cannot override it, and a null expression result
        // reads as false.
        if (validateForm && null == getValueExpression("validateForm")) {
            return validateForm;
        }
        // Worked case: after setValidateForm(false) with no expression bound, the first test
        // fails, no expression is found, and the else branch returns false. With an expression
        // yielding Boolean.TRUE, the result is true whatever the local value is.
        ValueExpression valueExpression = getValueExpression("validateForm");
        if (null != valueExpression) {
            Object result = valueExpression.getValue(getFacesContext().getELContext());
            if (null == result) {
                return false;
            } else {
                // A non-Boolean expression result throws ClassCastException on this cast.
                return (Boolean) result;
            }
        } else {
            return validateForm;
        }
    }

    public void setValidateForm(boolean validateForm) {
        this.validateForm = validateForm;
    }

    public boolean isConfirm() {
        // The setter takes a primitive, so once it is called the field is never null and the
        // expression is no longer read. A null expression result yields false.
        if (null != confirm) {
            return confirm;
        }
        ValueExpression valueExpression = getValueExpression("confirm");
        if (null != valueExpression) {
            Object result = valueExpression.getValue(getFacesContext().getELContext());
            if (null == result) {
                return false;
            } else {
                return (Boolean) result;
            }
        } else {
            return false;
        }
    }

    public void setConfirm(boolean confirm) {
        // The primitive argument is autoboxed, which gives the field a non-null value.
        this.confirm = confirm;
    }

    public String getConfirmMessage() {
        if (null != confirmMessage) {
            return confirmMessage;
        }
        ValueExpression valueExpression = getValueExpression("confirmMessage");
        if (null != valueExpression) {
            return (String) valueExpression.getValue(getFacesContext().getELContext());
        }
        return null;
    }

    public void setConfirmMessage(String confirmMessage) {
        this.confirmMessage = confirmMessage;
    }

    public String getPrompt() {
        if (prompt != null) {
            return prompt;
        }
        ValueExpression valueExpression = getValueExpression("prompt");
        if (null != valueExpression) {
            return (String) valueExpression.getValue(getFacesContext().getELContext());
        }
        return null;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getPromptStyleClass() {
        if (promptStyleClass != null) {
            return promptStyleClass;
        }
        ValueExpression valueExpression = getValueExpression("promptStyleClass");
        if (null != valueExpression) {
            return (String) valueExpression.getValue(getFacesContext().getELContext());
        }
        return null;
    }

    public void setPromptStyleClass(String promptStyleClass) {
        this.promptStyleClass = promptStyleClass;
    }

    public String getActionType() {
        if (actionType != null) {
            return actionType;
        }
        ValueExpression valueExpression = getValueExpression("actionType");
        if (null != valueExpression) {
            return (String) valueExpression.getValue(getFacesContext().getELContext());
        }
        return null;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getRadioGroup() {
        if (radioGroup != null) {
            return radioGroup;
        }
        ValueExpression valueExpression = getValueExpression("radioGroup");
        if (null != valueExpression) {
            return (String) valueExpression.getValue(getFacesContext().getELContext());
        }
        return null;
    }

    public void setRadioGroup(String radioGroup) {
        this.radioGroup = radioGroup;
    }

    /**
     * Unlike isConfirm, these Boolean getters return null when neither a local value nor an
     * expression exists, so callers must handle null before unboxing.
     */
    public Boolean getShowDisabled() {
        if (showDisabled != null) {
            return showDisabled;
        }
        ValueExpression valueExpression = getValueExpression("showDisabled");
        if (null != valueExpression) {
            // The expression result is cast without a null or type check. A non-Boolean value
            // throws ClassCastException, and a null result is returned as null.
            return (Boolean) valueExpression.getValue(getFacesContext().getELContext());
        }
        return null;
    }

    public void setShowDisabled(Boolean showDisabled) {
        this.showDisabled = showDisabled;
    }

    public Boolean getShowDisabledIcon() {
        if (showDisabledIcon != null) {
            return showDisabledIcon;
        }
        ValueExpression valueExpression = getValueExpression("showDisabledIcon");
        if (null != valueExpression) {
            return (Boolean) valueExpression.getValue(getFacesContext().getELContext());
        }
        return null;
    }

    public void setShowDisabledIcon(Boolean showDisabledIcon) {
        this.showDisabledIcon = showDisabledIcon;
    }

    public Boolean getShowDown() {
        if (showDown != null) {
            return showDown;
        }
        ValueExpression valueExpression = getValueExpression("showDown");
        if (null != valueExpression) {
            return (Boolean) valueExpression.getValue(getFacesContext().getELContext());
        }
        return null;
    }

    /**
     * This setter writes showDown even though its name differs from the property; bean lookup of
     * "showDown" uses setShowDown instead. setShowDisabledDownIcon pairs with
     * showDownIcon in the same way.
     */
    public void setShowDisabledDown(Boolean showDown) {
        this.showDown = showDown;
    }

    public void setShowDown(Boolean showDown) {
        this.showDown = showDown;
    }

    public Boolean getShowDownIcon() {
        if (showDownIcon != null) {
            return showDownIcon;
        }
        ValueExpression valueExpression = getValueExpression("showDownIcon");
        if (null != valueExpression) {
            return (Boolean) valueExpression.getValue(getFacesContext().getELContext());
        }
        return null;
    }

    public void setShowDisabledDownIcon(Boolean showDownIcon) {
        this.showDownIcon = showDownIcon;
    }

    public void setShowDownIcon(Boolean showDownIcon) {
        this.showDownIcon = showDownIcon;
    }

    public Boolean getShowRollOver() {
        if (showRollOver != null) {
            return showRollOver;
        }
        ValueExpression valueExpression = getValueExpression("showRollOver");
        if (null != valueExpression) {
            return (Boolean) valueExpression.getValue(getFacesContext().getELContext());
        }
        return null;
    }

    public void setShowRollOver(Boolean showRollOver) {
        this.showRollOver = showRollOver;
    }

    public Boolean getShowRollOverIcon() {
        if (showRollOverIcon != null) {
            return showRollOverIcon;
        }
        ValueExpression valueExpression = getValueExpression("showRollOverIcon");
        if (null != valueExpression) {
            return (Boolean) valueExpression.getValue(getFacesContext().getELContext());
        }
        return null;
    }

    public void setShowRollOverIcon(Boolean showRollOverIcon) {
        this.showRollOverIcon = showRollOverIcon;
    }
    
    public String getExtentionAttribute() {
        if (extentionAttribute != null) {
            return extentionAttribute;
        }
        ValueExpression valueExpression = getValueExpression("extentionAttribute");
        if (null != valueExpression) {
            return (String) valueExpression.getValue(getFacesContext().getELContext());
        }
        return null;
    }

    public void setExtentionAttribute(String extentionAttribute) {
        this.extentionAttribute = extentionAttribute;
    }
    private Object[] values;

    @Override
    public Object saveState(MFacesContext context) {
        // A fresh array is made on each call. Slot 0 holds the base state and slots 1 to 15 hold
        // this class's fields, in the same order restoreState reads them.
        values = new Object[16];
        values[0] = super.saveState(context);
        // The raw field is saved, so a confirm value that was never set stays null after restore,
        // and isConfirm still consults the expression.
        values[1] = confirm;
        values[2] = confirmMessage;
        values[3] = iconClass;
        values[4] = prompt;
        values[5] = promptStyleClass;
        values[6] = actionType;
        values[7] = radioGroup;
        values[8] = showDisabled;
        values[9] = showDisabledIcon;
        values[10] = showDown;
        values[11] = showDownIcon;
        values[12] = showRollOver;
        values[13] = showRollOverIcon;
        values[14] = extentionAttribute;
        values[15] = validateForm;
        return values;
    }

    @Override
    public void restoreState(MFacesContext context, Object state) {
        values = (Object[]) state;
        // The base state must be restored from slot 0 before the local fields, mirroring the order
        // in saveState.
        super.restoreState(context, values[0]);
        confirm = (Boolean) values[1];
        confirmMessage = (String) values[2];
        iconClass = (String) values[3];
        prompt = (String) values[4];
        promptStyleClass = (String) values[5];
        actionType = (String) values[6];
        radioGroup = (String) values[7];
        showDisabled = (Boolean) values[8];
        showDisabledIcon = (Boolean) values[9];
        showDown = (Boolean) values[10];
        showDownIcon = (Boolean) values[11];
        showRollOver = (Boolean) values[12];
        showRollOverIcon = (Boolean) values[13];
        extentionAttribute = (String) values[14];
        // Unboxing into the primitive field: a null in slot 15 would throw NullPointerException.
        // An array from saveState always holds a boxed value here, because the source field is
        // primitive.
        validateForm = (Boolean) values[15];
    }

    public String getNameValue() {
        // Returns null when no value is set. Both "&nbsp;" and its double-escaped form
        // "&amp;nbsp;" are turned back into plain spaces.
        if(super.getValue() == null) {
            return null;
        }
        // The value's toString is used, so a non-String value such as a number is converted to its
        // text form before the replacements.
        String value = super.getValue().toString();
        // replaceAll treats its first argument as a regular expression. "&" and ";" are not
        // special in regex syntax, so both patterns match literally. Example: "Save&nbsp;All"
        // becomes "Save All".
        value = value.replaceAll("&nbsp;", " ");
        value = value.replaceAll("&amp;nbsp;", " ");
        
        return value;
    }

    public void setNameValue(String value) {
       // Spaces are stored as "&nbsp;" so the text shows as-is; getNameValue reverses this. A null
       // value is passed through unchanged.
       if(value!=null) {
           // Example: "Save All" is stored as "Save&nbsp;All", and getNameValue turns it back into
           // "Save All". Text that already contains "&nbsp;" also comes back as a space.
           value = value.replaceAll(" ", "&nbsp;");
       }
       super.setValue(value);
    }
}
