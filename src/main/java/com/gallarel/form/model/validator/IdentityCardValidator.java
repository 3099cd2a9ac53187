/*
 * Checks identity card numbers on the server and supplies the matching client-side check. validate
 * ignores null or empty values, trims the rest and throws MValidatorException carrying the
 * identity card error message when isValidNumber rejects the number. renderValidateScript builds a
 * JS object literal whose condition calls Matrix.validateIdentityCard, adding that message's
 * summary when it is not empty.
 */
package com.gallarel.form.model.validator;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.config.MatrixValidator;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.validator.MValidatorException;

import org.apache.commons.lang.StringUtils;

/**
 * 身份证验证: 15 digits, or 17 digits and a check character (digit or X) that matches the
 * weighted sum of the first 17 digits.
 */
@MatrixValidator(id = "identityCardValidator", description = "identity card validator", displayName = "identity card validator")
public class IdentityCardValidator extends BaseValidator {
	private final String IDENTITY_CARD_VALIDATOR_TYPE = "custom";

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public void validate(MFacesContext context, MUIComponent component, Object value) throws MValidatorException {
		if (context == null || component == null)
			throw new NullPointerException();
		if (value == null || StringUtils.isEmpty(value.toString()))
			return;
		if (!isValidNumber(value.toString().trim()))
			throw new MValidatorException(getFaceMessage(context, component, INDENTITY_CARD_ERROR_KEY));
	}

	static boolean isValidNumber(String id) {
		// A 15-digit number passes on its format alone, since it has no check character.
		if (id.matches("^\\d{15}$"))
			return true;
		// The pattern guarantees characters 0 to 16 are digits, so each charAt minus '0' is 0 to
		// 9; a lowercase x is accepted and upper-cased below.
		if (!id.matches("^\\d{17}[\\dXx]$"))
			return false;
		int sum = 0;
		for (int i = 0; i < 17; i++)
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		// Example: seventeen 1s give a weighted sum of 100, and 100 % 11 = 1 selects
		// CHECK_CODES[1] = '0', so "111111111111111110" passes.
		return Character.toUpperCase(id.charAt(17)) == CHECK_CODES[sum % 11];
	}

	public String renderValidateScript(MFacesContext context, MUIComponent component) {
		String errorMessage = getFaceMessage(context, component, INDENTITY_CARD_ERROR_KEY).getSummary();

		StringBuilder sb = new StringBuilder("{");
		sb.append("type:\"").append(IDENTITY_CARD_VALIDATOR_TYPE).append("\"");
		sb.append(",condition:function(item, validator, value, record){return Matrix.validateIdentityCard(value);}");
		if (!FacesUtils.isEmpty(errorMessage))
			sb.append(",errorMessage:\"").append(errorMessage).append("\"");
		sb.append("}");
		return sb.toString();
	}

	public String getName() {
		return "身份证验证";
	}
}
