/*
 * Works out the text value a hidden input renders, formatting dates as text and falling back to a
 * default value.
 */
package com.gallarel.form.render.abstracts;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.faces.renderkit.html_basic.HiddenRenderer2;
import com.gallarel.form.render.util.DateFormator;
import com.gallarel.form.render.util.RenderKitUtils;

import java.util.Date;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;

public abstract class AbstractInputHiddenRenderer extends HiddenRenderer2 {
	
	/**
	 * A submitted value wins. Next comes the model value, passed through getFormattedValue. Last
	 * comes the defaultValue attribute, used only when the default is enabled, no model value
	 * exists and the request is not a postback.
	 */
	protected String getCurrentValue(MFacesContext context, MUIComponent component) {
		if(component instanceof MUIInput){
			Object submittedValue=((MUIInput)component).getSubmittedValue();
			if(submittedValue!=null){
				return (String)submittedValue;
			}
		}
		String currentValue = null;

		Object currentObj = formatDateValue(getValue(component));
		
		if (currentObj != null) {
			currentValue = getFormattedValue(context, component, currentObj);
		}
		
		boolean isDefaultValue = RenderKitUtils.isDefaultValue(MFacesContext.getCurrentInstance(),component);
		String defaultValue = null;
		if(isDefaultValue){
			defaultValue = (String)component.getAttributes().get("defaultValue");
		}
		if(currentValue == null && defaultValue!=null&&!FacesUtils.isPostBack(context)){
			currentValue = defaultValue;
		}
		
		return currentValue;
	}
	
	/**
	 * Dates become text in the yyyy-MM-dd HH:mm:ss pattern; any other value, null included, passes
	 * through unchanged.
	 */
	protected Object formatDateValue(Object value){
		if(value instanceof Date){
			return DateFormator.instance().format("yyyy-MM-dd HH:mm:ss", (Date) value);
		}else{
			return value;
		}
	}
}
