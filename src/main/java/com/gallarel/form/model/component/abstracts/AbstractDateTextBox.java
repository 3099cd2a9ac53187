/*
 * Gives a date text input a toText flag and a default value. Each getter prefers a value set on
 * the field, then falls back to an EL binding of the same name, and a bound default Date is
 * formatted with the pattern from getDatePattern. saveState and restoreState carry both fields
 * beside the parent's state in a three-slot array.
 */
package com.gallarel.form.model.component.abstracts;

import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.render.util.DateFormator;

import java.util.Date;

import javax.el.ValueExpression;
import javax.matrix.faces.component.html.MHtmlInputText;
import javax.matrix.faces.context.MFacesContext;

public abstract class AbstractDateTextBox extends MHtmlInputText {

	public Boolean toText;
	public @MatrixUIAttribute(elType = "Value")
	String defaultValue;

	
	@Override
	public abstract String getFamily();

	
	 @Override
	 public Boolean getToText() {

		if (toText != null) {
			return toText;
		}
		
		// Reached only while toText is null; with no binding either, the result is false rather
		// than null.
		ValueExpression _ve = getValueExpression("toText");
		if (_ve != null) {
			return (Boolean) _ve.getValue(getFacesContext().getELContext());
		}

		return false;
	}

	@Override
	public void setToText(Boolean toText) {
		this.toText = toText;
	}

	
	
	
	@Override
	public String getDefaultValue() {
		if (defaultValue != null) {
			return defaultValue;
		}
		// if null, take from value binding expressions
		String value = null;
		ValueExpression ve = this.getValueExpression("defaultValue");
		if (ve != null) {
			// The binding must yield a Date for this cast to succeed, and the cast of this to
			// DateTextBox requires the concrete subclass to be one.
			Date date = (Date) ve.getValue(getFacesContext().getELContext());
			String datePattern = getDatePattern((DateTextBox) this);
			return DateFormator.instance().format(datePattern, date);
		}
		return value;
	}



	/**
	 * A null or empty pattern falls back to yyyy-MM-dd, so dates then render as year-month-day
	 * with zero-padded month and day.
	 */
	protected String getDatePattern(DateTextBox dateTextBox) {
		String datePattern = dateTextBox.getDatePattern();
		if (datePattern == null || (datePattern.equals(""))) {
			datePattern = "yyyy-MM-dd";
			return datePattern;
		}
		return datePattern;
	}

	@Override
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}


	
	
	private Object[] values;
	
	@Override
	public Object saveState(MFacesContext context){
		
		// A new array each save, so a state already handed out or restored is not written over.
		values = new Object[3];
		values[0] = super.saveState(context);

		values[1] = toText;
		values[2] = defaultValue;


		return values;

	}

	@Override
	public void restoreState(MFacesContext context, Object state) {

		// Slot order must match saveState: parent state first, then toText, then defaultValue.
		values = (Object[]) state;
		super.restoreState(context, values[0]);
		this.toText = (Boolean) values[1];
		this.defaultValue = (String) values[2];

	}


}
