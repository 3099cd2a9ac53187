/*
 * Gives a hidden input a default value that is either set directly or read from the defaultValue
 * EL binding and turned into a String.
 */
package com.gallarel.form.model.component.abstracts;

import com.gallarel.form.model.config.MatrixUIAttribute;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.el.ValueExpression;
import javax.matrix.faces.component.html.MHtmlInputHidden;

public abstract class AbstractInputHidden extends MHtmlInputHidden {


	public @MatrixUIAttribute(elType = "Value") String defaultValue;


	@Override
	public abstract String getFamily();

	@Override
	public String getDefaultValue() {
		if (defaultValue != null)
			return defaultValue;
		ValueExpression ve = getValueExpression("defaultValue");
		if (ve != null) {
			Object obj = ve.getValue(getFacesContext().getELContext());
			// A Date becomes yyyy-MM-dd HH:mm:ss text, and any other non-String object uses its
			// toString form. A null or String result is returned as it is.
			if (obj instanceof Date) {
				String datePattern = "yyyy-MM-dd HH:mm:ss";
				SimpleDateFormat lformatDay = new SimpleDateFormat(datePattern);
				return lformatDay.format((Date) obj);
			}else if (obj != null && !(obj instanceof String)) {
				return obj + "";
			}
			return  (String) obj;
		}
		return null;

	}

	@Override
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}




}
