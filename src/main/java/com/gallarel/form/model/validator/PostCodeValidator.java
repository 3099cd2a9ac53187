/*
 * Accepts a postal code only when it is exactly six digits, and lets null or empty values through.
 * The server check uses a compiled regex. The client literal defers to Matrix.validatePostCode,
 * and both report the POSTCODE message key.
 */
package com.gallarel.form.model.validator;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.config.MatrixValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.validator.MValidatorException;

import org.apache.commons.lang.StringUtils;

/**
 * 邮编验证.
 * 
 * 
 */
@MatrixValidator(id = "postCodeValidator", description = "postcode validator", displayName = "postcode validator")
public class PostCodeValidator extends BaseValidator {
	private final String POST_CODE_VALIDATOR_TYPE = "custom";
	/**
	 * Exactly six digits: 100080 passes, 10008 and 1000800 fail.
	 */
	private final String POST_CODE_VALIDATOR_REGEX = "^\\d{6}$";
	
	public void validate(MFacesContext context, MUIComponent component, Object value) throws MValidatorException {
		if (context == null || component == null)
			throw new NullPointerException();
		
		// The cast requires value to be null or a String; any other type throws ClassCastException
		// here before the pattern runs.
		if( StringUtils.isEmpty((String)value)){
			return;
		}
		
		if (value != null){
			Pattern p = Pattern.compile(POST_CODE_VALIDATOR_REGEX);
			Matcher m = p.matcher(value.toString());
			// The anchored pattern makes find act as a full match, so "a123456" is rejected.
			if (!m.find())
				throw new MValidatorException(getFaceMessage(context, component, "matrix.faces.validator.POSTCODE"));
		}
	}

	/**
	 * The errorMessage key is written only when the summary is non-empty.
	 */
	public String renderValidateScript(MFacesContext context, MUIComponent component) {
		String errorMessage = getFaceMessage(context, component, "matrix.faces.validator.POSTCODE").getSummary();
		
		StringBuilder sb = new StringBuilder("{");
		sb.append("type:\"").append(POST_CODE_VALIDATOR_TYPE).append("\"");
		sb.append(",condition:function(item, validator, value, record){return Matrix.validatePostCode(value);}");
		if (!FacesUtils.isEmpty(errorMessage))
			sb.append(",errorMessage:\"").append(errorMessage).append("\"");
		
		sb.append("}");
		
		return sb.toString();
	}

	public String getName() {
		return "邮编验证";
	}

}
