/*
 * A checkbox component built on MHtmlSelectBooleanCheckbox that adds prompt, hint, label, group
 * and default-value attributes. Each attribute getter prefers a locally set value and otherwise
 * evaluates the value expression bound under the attribute's name. saveState and restoreState
 * carry these fields alongside the superclass state in one fixed-order array, so the two methods
 * must stay in step. updateModel bypasses the converted local value and reads raw request
 * parameters. In group mode it joins every non-empty parameter whose name starts with groupId plus
 * "_" into a comma-separated String; otherwise it maps "on", "yes" or "true" to a Boolean, then
 * writes the result through the "value" expression.
 */
package com.gallarel.form.model.component.abstracts;

import com.gallarel.form.model.config.MatrixUIAttribute;

import java.util.Iterator;
import java.util.Map;

import javax.el.ValueExpression;
import javax.matrix.faces.component.html.MHtmlSelectBooleanCheckbox;
import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractCheckBox extends MHtmlSelectBooleanCheckbox
{
    @MatrixUIAttribute
    private String        groupId;

    @MatrixUIAttribute
    private String        itemValue;

    private Boolean       defaultValue;

    @MatrixUIAttribute
    private String        prompt;

    @MatrixUIAttribute
    private String        promptStyleClass;

    @MatrixUIAttribute
    private String        hint;

    @MatrixUIAttribute
    private String        hintStyleClass;
    
    @MatrixUIAttribute
    private String        extentionAttribute;
    
    /**
     * Registered under the attribute name "defaultValue" with elType "Value", so the string form
     * of the default lives apart from the Boolean defaultValue field; saveState keeps both.
     */
    @MatrixUIAttribute(attrName = "defaultValue", elType = "Value")
    private String        defaultValueStr;
    
    @MatrixUIAttribute
    private String        labelValue;

    /**
     * Not annotated; getToText falls back to a "toText" value expression when this stays null.
     */
    private Boolean       toText;

    /**
     * Refers to the array last built by saveState or received by restoreState; each save allocates
     * a fresh 12-slot array.
     */
    private Object[]      values;
    
    @Override
    public abstract String getFamily();
    
    public String getDefaultValueStr()
    {
        return defaultValueStr;
    }
    
    public void setDefaultValueStr(String value)
    {
        defaultValueStr = value;
    }
    
    /**
     * A value given to setPrompt wins; only while it is null is the "prompt" expression evaluated
     * in the current EL context, and with neither the result is null. The other String getters
     * here resolve their attributes in the same order, so a non-null local value hides later
     * changes in the bound bean.
     */
    public String getPrompt()
    {
        if(prompt != null)
        {
            return prompt;
        }
        
        ValueExpression valueExpression = getValueExpression("prompt");
        
        if (valueExpression != null)
        {
            return (String) valueExpression.getValue(getFacesContext().getELContext());
        }
        else
        {
            return null;
        }
    }

    public void setPrompt(String prompt)
    {
        this.prompt = prompt;
    }

    public String getPromptStyleClass()
    {
        if(promptStyleClass != null)
        {
            return promptStyleClass;
        }
        
        ValueExpression valueExpression = getValueExpression("promptStyleClass");
        
        if (valueExpression != null)
        {
            return (String) valueExpression.getValue(getFacesContext().getELContext());
        }
        else
        {
            return null;
        }
        
    }

    public void setPromptStyleClass(String promptStyleClass)
    {
        this.promptStyleClass = promptStyleClass;
    }

    public String getHint()
    {
        if(hint != null)
        {
            return hint;
        }
        
        ValueExpression valueExpression = getValueExpression("hint");
        
        if (valueExpression != null)
        {
            return (String) valueExpression.getValue(getFacesContext().getELContext());
        }
        else
        {
            return null;
        }
    }

    public void setHint(String hint)
    {
        this.hint = hint;
    }

    public String getHintStyleClass()
    {
        if(hintStyleClass != null)
        {
            return hintStyleClass;
        }
        
        ValueExpression valueExpression = getValueExpression("hintStyleClass");
        
        if (valueExpression != null)
        {
            return (String) valueExpression.getValue(getFacesContext().getELContext());
        }
        else
        {
            return null;
        }
    }

    public void setHintStyleClass(String hintStyleClass)
    {
        this.hintStyleClass = hintStyleClass;
    }

    public String getExtentionAttribute()
    {
        if(extentionAttribute != null)
        {
            return extentionAttribute;
        }
        
        ValueExpression valueExpression = getValueExpression("extentionAttribute");
        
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
    public void setExtentionAttribute(String extentionAttribute)
    {
        this.extentionAttribute = extentionAttribute;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    public String getItemValue()
    {
        return itemValue;
    }

    public void setItemValue(String itemValue)
    {
        this.itemValue = itemValue;
    }

    /**
     * A never-set field reads as false, so this cannot tell "unset" apart from an explicit false.
     */
    public boolean isDefaultValue()
    {
        if (defaultValue == null)
        {
            return false;
        }

        return defaultValue;
    }

    public void setDefaultValue(boolean defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    public String getLabelValue()
    {
        if(labelValue != null)
        {
            return labelValue;
        }
        
        ValueExpression valueExpression = getValueExpression("labelValue");
        
        if (valueExpression != null)
        {
            return (String) valueExpression.getValue(getFacesContext().getELContext());
        }
        else
        {
            return null;
        }
    }

    public void setLabelValue(String labelValue)
    {
        this.labelValue = labelValue;
    }

    /**
     * Three outcomes: the local value if set; with an expression, a null evaluation becomes false;
     * with no expression the still-null field is returned, so callers can receive null.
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
            Object result = valueExpression.getValue(getFacesContext().getELContext());
            if(result == null){
                return false;
            }
            
            return (Boolean)result;
        }
        else
        {
            return toText;
        }
    }

    @Override
    public void setToText(Boolean toText)
    {
        this.toText = toText;
    }

    /*************************************************
     * 对MHtmlSelectBooleanCheckbox的状态管理
     ************************************************/
    @Override
    public Object saveState(MFacesContext context)
    {
        // Slot 0 holds the superclass state and slots 1 to 11 the local fields, read back by index
        // in restoreState; a new field needs a larger array and the next free slot in both
        // methods.
        values = new Object[12];

        values[0] = super.saveState(context);
        values[1] = labelValue;
        values[2] = toText;
        values[3] = groupId;
        values[4] = itemValue;
        values[5] = defaultValue;
        values[6] = extentionAttribute;
        values[7] = prompt;
        values[8] = promptStyleClass;
        values[9] = hint;
        values[10] = hintStyleClass;
        values[11] = defaultValueStr;

        return values;
    }

    @Override
    public void restoreState(MFacesContext context, Object state)
    {
        // Slot order must match saveState exactly; a shift would cast the wrong field and throw
        // ClassCastException. defaultValueStr is kept in slot 11.
        values = (Object[]) state;
        // The superclass state is restored before the local fields, mirroring the order in
        // saveState.
        super.restoreState(context, values[0]);
        labelValue = (String) values[1];
        toText = (Boolean) values[2];
        groupId = (String) values[3];
        itemValue = (String) values[4];
        defaultValue = (Boolean) values[5];
        extentionAttribute = (String) values[6];
        prompt = (String) values[7];
        promptStyleClass = (String) values[8];
        hint = (String) values[9];
        hintStyleClass = (String) values[10];
        defaultValueStr = (String) values[11];
    }

    
    /**
     * Writes the submitted choice into the "value" expression. A null context throws
     * NullPointerException, and nothing is written unless the component is valid and a local value
     * was set.
     */
    public void updateModel(MFacesContext context)
    {
        if (context == null)
        {
            throw new NullPointerException();
        }
        
        if (!isValid() || !isLocalValueSet())
        {
            return;
        }
        
        Map<String, String> request = context.getExternalContext().getRequestParameterMap();
        
        // Stays false unless the parameter matches one of the accepted words below, so an absent
        // parameter stores false.
        Boolean checkValue = false;
        
        try
        {
            ValueExpression ve = getValueExpression("value");
            
            // Group mode ignores the box's own parameter and writes a String rather than a
            // Boolean.
            if(StringUtils.isNotEmpty(groupId))
            {
                // Prefix test: groupId "g1" gives "g1_", so "g1_a"="x", "g1_b"="" and "g1_c"="y"
                // yield "x,y", in the parameter map's key order; a name such as "g1x" does not
                // match.
                String groupName = new StringBuilder(groupId).append("_").toString();
                
                String groupValueStr = "";
                 for(Object paramNameObj: request.keySet())
                 {
                     if(paramNameObj == null)
                     {
                         continue;
                     }
                     
                     //判断是不是分组
                     String paramName = paramNameObj.toString();
                     if(paramName.startsWith(groupName))
                     {
                         String paramValue = request.get(paramName);
                         if(paramValue == null || "".equals(paramValue) || "".equalsIgnoreCase(paramValue))
                         {
                             continue;
                         }
                         
                         if(!"".equals(groupValueStr))
                         {
                             //选择多个值
                             groupValueStr = new StringBuilder(groupValueStr).append(",").append(paramValue).toString();
                         }
                         else
                         {
                             groupValueStr = paramValue;
                         }
                     }
                 }
                 
                 // When no parameter matched, the empty string is written; without a "value"
                 // expression the collected string is dropped.
                 if(ve != null)
                 {
                     ve.setValue(context.getELContext(), groupValueStr);
                 }
                 
                 // Returning here keeps the single-checkbox path below from overwriting the group
                 // result.
                 return;
            }
            
            // Looked up by the component's client id; browsers omit unchecked boxes from a
            // submission, so this is then null.
            String checkStr = request.get(getClientId(context));
            
            // Case-insensitive: "ON", "Yes" and "TRUE" count as checked, while any other text,
            // such as "1", leaves false.
            if ("on".equalsIgnoreCase(checkStr) 
                    || "yes".equalsIgnoreCase(checkStr) 
                    || "true".equalsIgnoreCase(checkStr))
            {
                checkValue = true;
            }
            
            if (ve != null)
            {
                ve.setValue(context.getELContext(), checkValue);
            }
            
        }
        catch (Exception e)
        {
            // Any failure while reading parameters or writing the expression marks the component
            // invalid instead of propagating; the stack trace goes to standard error.
            setValid(false);
            e.printStackTrace();
        }
    }
    
}
