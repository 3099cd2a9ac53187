/*
 * A multi-select checkbox group component built on MUISelectMany that holds HTML-style attributes
 * such as event handlers, styles, spacing, columns and border. Its getters resolve each attribute
 * from a locally set value first and then from the value expression bound under the same name.
 * Most return null when neither exists, while a few substitute defaults: isDisabled returns false,
 * and getBorder uses Integer.MIN_VALUE for a null evaluation. validateValue runs in two phases: a
 * required check, then the registered validators. Each phase runs only while the component is
 * still valid, and failures add messages under the component's client id.
 */
package com.gallarel.form.model.component.abstracts;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.config.MatrixUIAttribute;

import java.util.Arrays;
import java.util.Iterator;

import javax.el.ValueExpression;
import javax.matrix.faces.application.MFacesMessage;
import javax.matrix.faces.component.MUISelectMany;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.validator.MValidator;
import javax.matrix.faces.validator.MValidatorException;

public abstract class AbstractCheckBoxGroup extends MUISelectMany
{

    @MatrixUIAttribute
    private String    groupId;

    @MatrixUIAttribute
    private String    spaceStyle;

    @MatrixUIAttribute
    private String    spaceStyleClass;

    @MatrixUIAttribute
    private String    displaySeparator;

    @MatrixUIAttribute
    private String    accesskey;

    @MatrixUIAttribute
    private Integer   border;

    @MatrixUIAttribute
    private String    dir;

    @MatrixUIAttribute(elType = "Value")
    private Boolean   disabled;

    @MatrixUIAttribute
    private String    disabledClass;

    @MatrixUIAttribute
    private String    enabledClass;

    @MatrixUIAttribute
    private String    label;

    @MatrixUIAttribute
    private String    lang;

    @MatrixUIAttribute
    private Integer   columns;

    @MatrixUIAttribute
    private String    onblur;

    @MatrixUIAttribute
    private String    onchange;

    @MatrixUIAttribute
    private String    onclick;

    @MatrixUIAttribute
    private String    ondblclick;

    @MatrixUIAttribute
    private String    onfocus;

    @MatrixUIAttribute
    private String    onkeydown;

    @MatrixUIAttribute
    private String    onkeypress;

    @MatrixUIAttribute
    private String    onkeyup;

    @MatrixUIAttribute
    private String    onmousedown;

    @MatrixUIAttribute
    private String    onmousemove;

    @MatrixUIAttribute
    private String    onmouseout;

    @MatrixUIAttribute
    private String    onmouseover;

    @MatrixUIAttribute
    private String    onmouseup;

    @MatrixUIAttribute
    private String    onselect;

    @MatrixUIAttribute(elType = "Value")
    private Boolean   readonly;

    @MatrixUIAttribute
    private String    style;

    @MatrixUIAttribute
    private String    styleClass;

    @MatrixUIAttribute
    private String    tabindex;

    @MatrixUIAttribute
    private String    title;

    @MatrixUIAttribute
    private Long      horizontalSpace;

    @MatrixUIAttribute
    private Long      verticalSpace;

    /**
     * Not annotated; resolved only through getToText and its "toText" expression.
     */
    private Boolean   toText;

    /**
     * Backs getDefaultValue, which overrides the superclass accessor; the local String takes
     * precedence over a "defaultValue" expression.
     */
    @MatrixUIAttribute(elType = "Value")
    public String     defaultValue;
    
    @Override
    public abstract String getFamily();

    /**
     * A value set locally wins; otherwise the "displaySeparator" expression is evaluated, and with
     * neither the result is null. The String getters below follow this same order.
     */
    public String getDisplaySeparator()
    {
        if (displaySeparator != null)
        {
            return displaySeparator;
        }

        ValueExpression valueExpression = getValueExpression("displaySeparator");

        if (valueExpression != null)
        {
            return (String) valueExpression.getValue(getFacesContext().getELContext());
        }
        else
        {
            return null;
        }
    }

    public void setDisplaySeparator(String displaySeparator)
    {
        this.displaySeparator = displaySeparator;
    }

    public String getGroupId()
    {

        if (groupId != null)
        {
            return groupId;
        }

        ValueExpression valueExpression = getValueExpression("groupId");

        if (valueExpression != null)
        {
            return (String) valueExpression.getValue(getFacesContext().getELContext());
        }
        else
        {
            return null;
        }
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    public String getSpaceStyle()
    {
        if (spaceStyle != null)
        {
            return spaceStyle;
        }

        ValueExpression valueExpression = getValueExpression("spaceStyle");

        if (valueExpression != null)
        {
            return (String) valueExpression.getValue(getFacesContext().getELContext());
        }
        else
        {
            return null;
        }
    }

    public void setSpaceStyle(String spaceStyle)
    {
        this.spaceStyle = spaceStyle;
    }

    public String getSpaceStyleClass()
    {
        if (spaceStyleClass != null)
        {
            return spaceStyleClass;
        }

        ValueExpression valueExpression = getValueExpression("spaceStyleClass");

        if (valueExpression != null)
        {
            return (String) valueExpression.getValue(getFacesContext().getELContext());
        }
        else
        {
            return null;
        }
    }

    public void setSpaceStyleClass(String spaceStyleClass)
    {
        this.spaceStyleClass = spaceStyleClass;
    }

    public String getAccesskey()
    {
        if (accesskey != null)
        {
            return accesskey;
        }

        ValueExpression valueExpression = getValueExpression("accesskey");

        if (valueExpression != null)
        {
            return (String) valueExpression.getValue(getFacesContext().getELContext());
        }
        else
        {
            return null;
        }
    }

    public void setAccesskey(String accesskey)
    {
        this.accesskey = accesskey;
    }

    /**
     * With an expression that evaluates to null, the result is Integer.MIN_VALUE rather than null;
     * with no local value and no expression, the null field is returned. A bound value of 2
     * returns 2, and an unbound component returns null.
     */
    public Integer getBorder()
    {
        if (border != null)
        {
            return border;
        }

        ValueExpression valueExpression = getValueExpression("border");

        if (valueExpression != null)
        {
            Object result = valueExpression.getValue(getFacesContext().getELContext());
            if (result == null)
            {
                return Integer.MIN_VALUE;
            }

            return (Integer) result;
        }
        else
        {
            return border;
        }
    }

    /**
     * Takes a primitive int, so once set the local border cannot be cleared back to null through
     * this setter, and the "border" expression is no longer consulted.
     */
    public void setBorder(int border)
    {
        this.border = border;
    }

    @Override
    public String getDefaultValue()
    {
        if (defaultValue != null)
        {
            return defaultValue;
        }

        ValueExpression valueExpression = getValueExpression("defaultValue");

        if (valueExpression != null)
        {
            return (String) valueExpression.getValue(getFacesContext().getELContext());
        }
        else
        {
            return null;
        }
    }

    @Override
    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    public String getDir()
    {
        if (dir != null)
        {
            return dir;
        }

        ValueExpression valueExpression = getValueExpression("dir");

        if (valueExpression != null)
        {
            return (String) valueExpression.getValue(getFacesContext().getELContext());
        }
        else
        {
            return null;
        }
    }

    public void setDir(String dir)
    {
        this.dir = dir;
    }

    /**
     * Never returns null: both a missing expression and a null evaluation give false, unlike the
     * String getters.
     */
    public Boolean isDisabled()
    {
        if (disabled != null)
        {
            return disabled;
        }

        ValueExpression valueExpression = getValueExpression("disabled");

        if (valueExpression != null)
        {
            Object result = valueExpression.getValue(getFacesContext().getELContext());
            if (result == null)
            {
                return false;
            }

            return (Boolean) result;
        }
        else
        {
            return false;
        }
    }

    /**
     * Once called, the local value stays non-null, so the "disabled" expression is no longer
     * evaluated.
     */
    @Override
    public void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
    }

    public String getDisabledClass()
    {
        if (disabledClass != null)
        {
            return disabledClass;
        }

        ValueExpression valueExpression = getValueExpression("disabledClass");

        if (valueExpression != null)
        {
            return (String) valueExpression.getValue(getFacesContext().getELContext());
        }
        else
        {
            return null;
        }
    }

    public void setDisabledClass(String disabledClass)
    {
        this.disabledClass = disabledClass;
    }

    public String getEnabledClass()
    {
        if (enabledClass != null)
        {
            return enabledClass;
        }

        ValueExpression valueExpression = getValueExpression("enabledClass");

        if (valueExpression != null)
        {
            return (String) valueExpression.getValue(getFacesContext().getELContext());
        }
        else
        {
            return null;
        }
    }

    public void setEnabledClass(String enabledClass)
    {
        this.enabledClass = enabledClass;
    }

    

    public String getLabel()
    {
        if (label != null)
        {
            return label;
        }

        ValueExpression valueExpression = getValueExpression("label");

        if (valueExpression != null)
        {
            return (String) valueExpression.getValue(getFacesContext().getELContext());
        }
        else
        {
            return null;
        }
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getLang()
    {
        if (lang != null)
        {
            return lang;
        }

        ValueExpression valueExpression = getValueExpression("lang");

        if (valueExpression != null)
        {
            return (String) valueExpression.getValue(getFacesContext().getELContext());
        }
        else
        {
            return null;
        }
    }

    public void setLang(String lang)
    {
        this.lang = lang;
    }

    /**
     * The bound value is cast to Integer, so an expression yielding another numeric type fails
     * with ClassCastException.
     */
    public Integer getColumns()
    {
        if (columns != null)
        {
            return columns;
        }

        ValueExpression valueExpression = getValueExpression("columns");

        if (valueExpression != null)
        {
            return (Integer) valueExpression.getValue(getFacesContext().getELContext());
        }
        else
        {
            return null;
        }
    }

    public void setColumns(Integer columns)
    {
        this.columns = columns;
    }

   

    public String getTitle()
    {
        if (title != null)
        {
            return title;
        }

        ValueExpression valueExpression = getValueExpression("title");

        if (valueExpression != null)
        {
            return (String) valueExpression.getValue(getFacesContext().getELContext());
        }
        else
        {
            return null;
        }
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * The bound value is cast to Long; the same holds for getVerticalSpace.
     */
    public Long getHorizontalSpace()
    {
        if (horizontalSpace != null)
        {
            return horizontalSpace;
        }

        ValueExpression valueExpression = getValueExpression("horizontalSpace");

        if (valueExpression != null)
        {
            return (Long) valueExpression.getValue(getFacesContext().getELContext());
        }
        else
        {
            return null;
        }
    }

    public void setHorizontalSpace(Long horizontalSpace)
    {
        this.horizontalSpace = horizontalSpace;
    }

    public Long getVerticalSpace()
    {
        if (verticalSpace != null)
        {
            return verticalSpace;
        }

        ValueExpression valueExpression = getValueExpression("verticalSpace");

        if (valueExpression != null)
        {
            return (Long) valueExpression.getValue(getFacesContext().getELContext());
        }
        else
        {
            return null;
        }
    }

    public void setVerticalSpace(Long verticalSpace)
    {
        this.verticalSpace = verticalSpace;
    }

    /**
     * Unlike AbstractCheckBox.getToText, a null evaluation passes through as null, and a component
     * with neither a local nor a bound value also returns null.
     */
    @Override
    public Boolean getToText()
    {
        if (toText != null)
        {
            return toText;
        }

        ValueExpression valueExpression = getValueExpression("toText");

        if (valueExpression != null)
        {
            return (Boolean) valueExpression.getValue(getFacesContext().getELContext());
        }
        else
        {
            return null;
        }
    }

    @Override
    public void setToText(Boolean toText)
    {
        this.toText = toText;
    }

    /**
     * Checks the submitted value in two phases, required then validators, and only marks invalid
     * and queues messages; it throws nothing for a validation failure.
     */
    protected void validateValue(MFacesContext context, Object value)
    {
        // The required check runs only if earlier processing left the component valid.
        if (isValid())
        {
            if (isRequired())
            {
                // What counts as empty is decided by FacesUtils.isEmpty, for both the required
                // check and the validator skip below.
                if(FacesUtils.isEmpty(value))
                {
                    MFacesMessage message;
                    // A custom required message serves as both summary and detail; otherwise the
                    // message comes from the standard "javax.faces.component.UIInput.REQUIRED"
                    // key, with the component's label as its argument.
                    String requiredMessageStr = getRequiredMessage();
                    if (requiredMessageStr != null)
                    {
                        message = new MFacesMessage(MFacesMessage.SEVERITY_ERROR, requiredMessageStr, requiredMessageStr);
                    }
                    else
                    {
                        message = FacesUtils.getMessage(context, "javax.faces.component.UIInput.REQUIRED", new Object[] { FacesUtils.getLabel(
                                context, this) });
                    }

                    // Attached under the client id so the message is associated with this
                    // component.
                    context.addMessage(getClientId(context), message);
                    setValid(false);
                }
            }
        }

        // Re-checked so that a failed required check skips the validators and yields a single
        // message.
        if (isValid())
        {
            // An empty value skips every validator, so a non-required empty group always passes
            // here.
            if (!FacesUtils.isEmpty(value) && getValidators() != null)
            {

                // The loop does not stop at the first failure: each validator runs, and each
                // failure adds its own message, so two failures with a validatorMessage set queue
                // that same text twice.
                for (Iterator it = Arrays.asList(getValidators()).iterator(); it.hasNext();)
                {
                    MValidator validator = (MValidator) it.next();
                    try
                    {
                        validator.validate(context, this, value);
                    }
                    catch (MValidatorException ve)
                    {
                        setValid(false);
                        MFacesMessage message;
                        // A configured validatorMessage replaces the message carried by the
                        // exception for every failing validator.
                        String validatorMessageString = getValidatorMessage();
                        if (validatorMessageString != null)
                        {
                            message = new MFacesMessage(MFacesMessage.SEVERITY_ERROR, validatorMessageString,
                                    validatorMessageString);
                            message.setSeverity(MFacesMessage.SEVERITY_ERROR);
                        }
                        else
                        {
                            message = ve.getFacesMessage();
                        }
                        // A null message from the exception is not queued, but the component stays
                        // invalid.
                        if (message != null)
                        {
                            context.addMessage(getClientId(context), message);
                        }
                    }
                }

            }
        }
    }

}
