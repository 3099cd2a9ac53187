/*
 * Rejects a non-empty value unless it is an 11-digit mobile number starting with 13, 14, 15 or 18.
 * Null and empty values pass. The browser side delegates to Matrix.validateMobileTelephone, and
 * the error text comes from the MOBILE_TELEPHONE message key.
 */
package com.gallarel.form.model.validator;

import com.gallarel.form.core.util.FacesUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.validator.MValidatorException;

import org.apache.commons.lang.StringUtils;

/**
 * 手机号验证.
 * 
 * 
 */
public class MobileTelephoneValidator extends BaseValidator {
	private final String MOBILE_TEL_VALIDATOR_TYPE = "custom";
	/**
	 * Three prefix digits plus eight more give eleven digits, e.g. 13812345678 matches, while
	 * 17012345678 and 1381234567 do not.
	 */
	private final String MOBILE_TEL_VALIDATOR_REGEX = "^(13[0-9]|14[0-9]|15[0-9]|18[0-9])[0-9]{8}$";
	private final String MOBILE_TEL_VALIDATOR_CLIENT_REGEX = "^(13[0-9]|14[0-9]|15[0-9]|18[0-9])[0-9]{8}$";
	
	public void validate(MFacesContext context, MUIComponent component, Object value) throws MValidatorException {
		if (context == null || component == null )
			throw new NullPointerException();
		// value.toString() is used, so non-String values such as a Long are checked by their text
		// form.
		if(value==null || StringUtils.isEmpty(value.toString()))
			return;
		if (value != null) {
			Pattern p = Pattern.compile(MOBILE_TEL_VALIDATOR_REGEX);
			Matcher m = p.matcher(value.toString());
			// Because the pattern is anchored with ^ and $, find succeeds only when the whole
			// string matches, not just a substring.
			if (!m.find())
				throw new MValidatorException(getFaceMessage(context, component, "matrix.faces.validator.MOBILE_TELEPHONE"));
		}
	}

	/**
	 * Produces {type:"custom",condition:...,errorMessage:"..."}, leaving errorMessage out when the
	 * summary is empty.
	 */
	public String renderValidateScript(MFacesContext context, MUIComponent component) {
		String errorMessage = getFaceMessage(context, component, "matrix.faces.validator.MOBILE_TELEPHONE").getSummary();
		
		StringBuilder sb = new StringBuilder("{");
		sb.append("type:\"").append(MOBILE_TEL_VALIDATOR_TYPE).append("\"");
		sb.append(",condition:function(item, validator, value, record){return Matrix.validateMobileTelephone(value);}");
		if (!FacesUtils.isEmpty(errorMessage))
			sb.append(",errorMessage:\"").append(errorMessage).append("\"");
		
		sb.append("}");
		
		return sb.toString();
	}

	public String getName() {
		return "手机号验证";
	}

}
