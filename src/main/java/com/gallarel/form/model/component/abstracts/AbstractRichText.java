/*
 * Base for rich-text textarea components that adds the toText, defaultValue and mode attributes.
 * Each getter returns its field and evaluates a same-named value expression only when the field is
 * null. saveState and restoreState keep the three fields next to the parent's state in one
 * four-slot array, so both must use the same slot order.
 */
package com.gallarel.form.model.component.abstracts;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ValueExpression;
import javax.matrix.faces.component.html.MHtmlInputTextarea;
import javax.matrix.faces.context.MFacesContext;

public abstract class AbstractRichText extends MHtmlInputTextarea{

	@MatrixUIAttribute
	public Boolean toText;

	@MatrixUIAttribute(elType="Value")
	public String defaultValue;
	
	@Override
    public abstract String getFamily();

    public Boolean getToText() {
        if (toText != null) {
            return toText;
        }
        // This is reached only while the field is null, so a non-null value passed to setToText
        // overrides any EL binding.
        ValueExpression ve = getValueExpression("toText");
        if (ve != null) {
            return (Boolean) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    public void setToText(Boolean toText) {
        this.toText = toText;
    }

    /**
     * Gets the default value
     * 
     */
    public String getDefaultValue() {
        if(this.defaultValue != null)
                return this.defaultValue;
        ValueExpression ve = getValueExpression("defaultValue");
        if(ve != null)
            return (String)ve.getValue(getFacesContext().getELContext());
        else
            return null;
    }

    /**
     * Sets the default value
     * 
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

	/**
	 * The field starts as "standard", so getMode falls back to the "mode" expression only after
	 * setMode(null).
	 */
	@MatrixUIAttribute
	public String mode = "standard";
	
	 public String getMode() {
	        if (this.mode != null) {
	            return this.mode;
	        }
	        ValueExpression ve = getValueExpression("mode");
	        if (ve != null) {
	          return (String) ve.getValue(getFacesContext().getELContext());
	        }
	        return null;
	 }
	        
	 public void setMode(String mode){
		 this.mode = mode;
	 }
	
    private Object values[];
    
    /**
     * The array is created once and then reused; slot 0 holds the parent state and slots 1 to 3
     * hold the fields, in the order restoreState reads them.
     */
    public Object saveState(MFacesContext context){
    	if(this.values == null){
    		this.values = new Object[4];
    	}

    	values[0] = super.saveState(context);
    	values[1] = this.toText;
    	values[2] = this.defaultValue; 
    	values[3] = this.mode;

		return values;
    }

	public void restoreState(MFacesContext context, Object state) {
		// Expects the array built by saveState; slot 0 is restored into the parent before the
		// fields are set.
		values = (Object[])state;
		super.restoreState(context, values[0]);
		this.toText = (Boolean)values[1];
		this.defaultValue = (String)values[2];
		this.mode = (String)values[3]; 
	}
}
