/*
 * Reads the component's "validatorList" attribute and turns each known validator into attribute
 * text in list order, keeping no state between calls, so one call yields the whole string for one
 * element.
 */
package com.gallarel.form.render.runtime.html5.basic;

import com.gallarel.form.model.validator.BaseValidator;
import com.gallarel.form.model.validator.DoubleRangeValidator;
import com.gallarel.form.model.validator.LengthValidator;
import com.gallarel.form.model.validator.LongRangeValidator;
import com.gallarel.form.model.validator.RegexpValidator;

import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;

/**
 * The validators of an HTML5 form item as attributes of its element, the way the text area
 * renderer writes them: ranges as max/min, lengths as maxLength/minLength, a regular expression as
 * pattern and each error message as data-errormessage. Each attribute ends with a space.
 */
public class ComponentValidatorHelper {

	public static String getComponentValidatorsHtml(MUIComponent component) {
		Object list = component.getAttributes().get("validatorList");
		// A missing or non-List attribute gives an empty string, so nothing is added to the
		// element.
		if (!(list instanceof List)) {
			return "";
		}
		StringBuilder html = new StringBuilder();
		for (Iterator it = ((List) list).iterator(); it.hasNext();) {
			Object obj = it.next();
			if (obj instanceof DoubleRangeValidator) {
				DoubleRangeValidator v = (DoubleRangeValidator) obj;
				// max is written only when positive: a range of 0 to 10 writes max then min, while
				// a max of 0 writes min alone.
				if (v.getMaxValue() > 0) {
					html.append("max=\"").append(v.getMaxValue()).append("\" ");
				}
				// min is written when zero or above, so a negative minimum is left out.
				if (v.getMinValue() >= 0) {
					html.append("min=\"").append(v.getMinValue()).append("\" ");
				}
			} else if (obj instanceof LongRangeValidator) {
				LongRangeValidator v = (LongRangeValidator) obj;
				if (v.getMaxValue() > 0) {
					html.append("max=\"").append(v.getMaxValue()).append("\" ");
				}
				if (v.getMinValue() >= 0) {
					html.append("min=\"").append(v.getMinValue()).append("\" ");
				}
			} else if (obj instanceof LengthValidator) {
				LengthValidator v = (LengthValidator) obj;
				// Lengths follow the same rule: maxLength only when above 0, minLength when 0 or
				// more.
				if (v.getMaxLength() > 0) {
					html.append("maxLength=\"").append(v.getMaxLength()).append("\" ");
				}
				if (v.getMinLength() >= 0) {
					html.append("minLength=\"").append(v.getMinLength()).append("\" ");
				}
			} else if (obj instanceof RegexpValidator) {
				String regexp = ((RegexpValidator) obj).getRegexp();
				if (regexp != null && regexp.trim().length() > 0) {
					// Only double quotes become &quot;, which is enough to keep the value inside
					// its double-quoted attribute.
					html.append("pattern=\"").append(regexp.replace("\"", "&quot;")).append("\" ");
				}
			}
			// This is a separate check, not another else branch, so any BaseValidator, whether
			// matched above or not, also gets its message after its own attributes.
			if (obj instanceof BaseValidator) {
				String message = ((BaseValidator) obj).getErrorMessage();
				if (message != null && message.trim().length() > 0) {
					html.append("data-errormessage=\"").append(message.replace("\"", "&quot;")).append("\" ");
				}
			}
		}
		return html.toString();
	}
}
