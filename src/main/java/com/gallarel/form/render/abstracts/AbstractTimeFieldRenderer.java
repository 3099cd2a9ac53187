/*
 * Base for time-field text renderers that requires subclasses to write the closing markup. Its
 * conversion removes the Chinese morning and afternoon markers from the value converted by
 * TextRenderer2.
 */
package com.gallarel.form.render.abstracts;

import com.gallarel.form.faces.renderkit.html_basic.TextRenderer2;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.convert.MConverterException;

public abstract class AbstractTimeFieldRenderer extends TextRenderer2 {
	
	protected abstract void getEndTextToRender(MFacesContext context,
			MUIComponent component, String currentValue) throws IOException;
	
	@Override
	public Object getConvertedValue(MFacesContext context, MUIComponent component, Object submittedValue)
			throws MConverterException {
			String value = (String)super.getConvertedValue(context,component,submittedValue);
			if (value!=null){
				// Both markers are removed wherever they appear, so "上午10:30" gives "10:30"; a
				// null converted value is passed through.
				value=value.replace("上午", "");
				value=value.replace("下午", "");
			}
			return value;
		}
}
