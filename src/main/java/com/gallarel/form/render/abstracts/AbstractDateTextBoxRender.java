/*
 * Converts submitted text from a DateTextBox into a Date, and formats a stored value back into
 * display text. getConvertedValue picks a pattern from the component's flags, returns early for
 * empty, placeholder or My97-picker input, and otherwise parses through DateFormator, turning a
 * ParseException into an MConverterException. getCurrentValue and getCurrentValueForAjax go the
 * other way, both formatting with getDatePattern, which falls back to yyyy-MM-dd. convertValue
 * maps Chinese numeral characters to ASCII digits.
 */
package com.gallarel.form.render.abstracts;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.faces.renderkit.html_basic.TextRenderer2;
import com.gallarel.form.faces.util.MessageFactory2;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.DateFormator;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.convert.MConverterException;

public abstract class AbstractDateTextBoxRender extends TextRenderer2{


	protected abstract void getEndTextToRender(MFacesContext context,MUIComponent component,String str)throws IOException;
	
	@Override
	public Object getConvertedValue(MFacesContext context, MUIComponent component, Object submittedValue)
	        throws MConverterException {
		// A null or empty submission skips everything and returns null at the bottom; a value that
		// is already a Date is passed through unchanged.
		if(submittedValue != null && !submittedValue.equals("")){
			if(submittedValue instanceof Date){
				return submittedValue;
			}
			// The component must be a DateTextBox, or this cast throws ClassCastException.
			DateTextBox dateBox = (DateTextBox)component;
			Boolean isToText = RenderKitUtils.isToTextCurrentComponent(context, component);
			String datePattern = getDatePattern(dateBox);
			// The text-field mode forces yyyy-MM-dd unless the component is being rendered as
			// text; a blank pattern forces it too.
			if((dateBox.isUseTextFieldOfDate() && !isToText) || datePattern == null || datePattern.trim().length() == 0){
				datePattern = "yyyy-MM-dd";
			}
			try{
				String sourceDate = submittedValue.toString();
				// The literal string "null" is treated the same as an empty value.
				if(FacesUtils.isEmpty(sourceDate) || "null".equals(sourceDate)){
					return null;
				}
				// When the My97 picker renders the box, the raw string is returned unparsed, so
				// the converted value is a String rather than a Date.
				if(dateBox.isRenderByMy97DatePicker()){
					return sourceDate;
				}
				if("0NaN-NaN-NaN NaN:NaN:NaN".equals(sourceDate)){
					return null;
				}
				// In the plain date-box path, 12-hour hh in the time part is switched to 24-hour
				// HH. Example: "yyyy-MM-dd hh:mm:ss" contains " hh:mm" at index 10, so replaceAll
				// yields "yyyy-MM-dd HH:mm:ss". The match needs a leading space after position 0.
				if(!dateBox.isRenderByMy97DatePicker() && !dateBox.isUseTextFieldOfDate()){
					String renderDatePattern = dateBox.getDatePattern();
					if(renderDatePattern != null && renderDatePattern.trim().length() != 0){
						if(datePattern != null && datePattern.indexOf(" hh:mm") > 0){
							datePattern = datePattern.replaceAll(" hh:mm", " HH:mm");
						}else if(datePattern != null && datePattern.indexOf(" hh:mm:ss") > 0){
							datePattern = datePattern.replaceAll(" hh:mm:ss", " HH:mm:ss");
						}
					}else{
						// If the component has no pattern of its own, this fixed pattern replaces
						// the one chosen above.
						datePattern = "yyyy\u5E74MM\u6708dd\u65E5";
					}
					return DateFormator.instance().parse(datePattern, sourceDate);
				}
				return DateFormator.instance().parse(datePattern, sourceDate);
			}catch(ParseException e){
				e.printStackTrace();
				String title = Messages.getResourceString(component.getClientId(context));
				Object[] params = {submittedValue, title};
				throw new MConverterException(MessageFactory2.getMessage(context,
						"com.gallarel.form.faces.TYPECONVERSION_ERROR", params));
			}
		}
		return null;
	}
	
	protected String getDateTextBoxRenderType(DateTextBox component){
		return "date";
	}
	
	/**
	 * Returns the component's own pattern, or yyyy-MM-dd when that is null or empty.
	 */
	protected String getDatePattern(DateTextBox component){
		String datePattern =  component.getDatePattern();
		component.getSelector();
		if(datePattern == null||datePattern.equals("")){
			datePattern = "yyyy-MM-dd";
		}
		return datePattern;
	}
	
	protected String getCurrentValue(MFacesContext context,DateTextBox component){
		// The defaultValue attribute is read only when RenderKitUtils reports a default value for
		// this component.
		boolean isDefaultValue = RenderKitUtils.isDefaultValue(MFacesContext.getCurrentInstance(), component);
		String defaultValue = null;
		if(isDefaultValue){
    		 defaultValue = (String)component.getAttributes().get("defaultValue");
    	}
		
		if("".equals(getValue(component))) return null;
		
		Object obj = getValue(component);
		Date value = null;
		if(obj instanceof Date){
			value = (Date)getValue(component);
		}else if(obj instanceof String){
			// A String value is parsed with the component's pattern, or "yyyy-MM-dd hh:mm:ss" if
			// that is blank. A parse failure is printed and leaves value null, so the
			// default-value or empty-string branch below is used.
			try{
				String format=component.getDatePattern();
				if (format == null || format.trim().length() == 0) {
					format = "yyyy-MM-dd hh:mm:ss";
				}
				SimpleDateFormat df = new SimpleDateFormat(format);
				value = df.parse(obj.toString());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// A parsed value wins unless the default is authorised, then a non-blank default, else "".
		if(value!=null&&!RenderKitUtils.isAuthedDefaultValue(context, component)){
			String datePattern = getDatePattern(component);
			return DateFormator.instance().format(datePattern, value);
		}else if(defaultValue!=null&&defaultValue.trim().length()>0){
			return defaultValue;
	    }else
			return "";
    }
	
	/**
	 * Expects the value to be a Date or null; "" and null both give null.
	 */
	protected String getCurrentValueForAjax(DateTextBox component){
		Object valueObj = getValue(component);
		if("".equals(valueObj)) return null;
		
		Date value = (Date)valueObj;
		if(value==null) return null;
		
		String datePattern = getDatePattern(component);
		return DateFormator.instance().format(datePattern, value);
    }
	
	/**
	 * Each character in the chosen list is replaced by its index. Example with "CN": "二O二四"
	 * becomes "2024"; with "CN-U", "贰零贰肆" becomes "2024". Any other displayType, and a null or
	 * blank value, is returned unchanged.
	 */
	protected String convertValue(String value,String displayType){
		if(value!=null&&value.trim().length()>0){
			if("CN".equals(displayType)){
				String[] convertValues = {"O","一","二","三","四","五","六","七","八","九"};
				for(int i=0;i<convertValues.length;i++){
					value = value.replace(convertValues[i], ""+i);
				}
				value.contains("十");
			}else if("CN-U".equals(displayType)){
				String[] convertValues = {"零","壹","贰","叁","肆","伍","陆","柒","捌","玖"};
				for(int i=0;i<convertValues.length;i++){
					value = value.replace(convertValues[i], ""+i);
				}
			}
		}
		return value;
	}
}
