/*
 * Checks that a value's weighted length lies within an inclusive minimum and maximum, both on the
 * server and through a generated client-side script. Characters in the CJK, general punctuation
 * and half/full-width blocks count as the configured CJK length, and every other character counts
 * as 1. saveState and restoreState carry the error message and both bounds between requests.
 */
package com.gallarel.form.model.validator;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.model.config.MatrixValidator;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.validator.MValidatorException;

@MatrixValidator(id = "lengthValidator", description = "length validator", displayName = "length validator")
public class LengthValidator extends BaseValidator {
	private final String LENGTH_VALIDATOR_TYPE = "lengthRange";
	private final String JSFUNCTION_VALIDATOR_TYPE = "custom";
	@MatrixUIAttribute
	private int maxLength = Integer.MAX_VALUE;

	@MatrixUIAttribute
	private int minLength = 0;

	@Override
	public void validate(MFacesContext context, MUIComponent component, Object value) throws MValidatorException {
		// A null context or component throws a NullPointerException, while a null value is
		// accepted without any check.
		if ((context == null) || (component == null)) {
			throw new NullPointerException();
		}
		if (value != null) {
			// The length is measured on the trimmed string. With a CJK length of 2, "ab中" weighs
			// 1+1+2 = 4, which fails for maxLength 3 and passes for 4, since both bounds are
			// inclusive.
			int length = utfDbCnLength(value.toString().trim());
			if ((length > this.maxLength) || (length < this.minLength)) {
				throw new MValidatorException(
						getFaceMessage(context, component, "matrix.faces.validator.LENGTH", new String[] {
								this.minLength + "", this.maxLength + "" }));
			}
		}
	}

	@Override
	public String renderValidateScript(MFacesContext context, MUIComponent component) {
		// The summary of the same message used on the server is reused in the script, so both
		// sides report the same text.
		String errorMessage = getFaceMessage(context, component, "matrix.faces.validator.LENGTH", new String[] {
				this.minLength + "", this.maxLength + "" }).getSummary();

		StringBuilder sb = new StringBuilder("{");
		// The output is a JavaScript object literal of type "custom" whose condition calls
		// Matrix.validateLength with the bounds embedded as numbers.
		sb.append("type:\"" + this.JSFUNCTION_VALIDATOR_TYPE + "\"");
		sb.append(
				",condition:function(item, validator, value, record){return Matrix.validateLength(" + this.minLength + ","
						+ this.maxLength + ", value);}");
		// The message is inserted between double quotes without escaping, and the key is left out
		// entirely when the message is empty.
		if (!FacesUtils.isEmpty(errorMessage)) {
			sb.append(",errorMessage:\"" + errorMessage + "\"");
		}
		sb.append("}");

		return sb.toString();
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setMinLength(int minLengtn) {
		this.minLength = minLengtn;
	}

	public int getMaxLength() {
		return this.maxLength;
	}

	public int getMinLength() {
		return this.minLength;
	}

	@Override
	public void restoreState(MFacesContext context, Object state) {
		// The slot order must match saveState: message, then minLength, then maxLength.
		Object[] values = (Object[]) state;
		setErrorMessage((String) values[0]);
		this.minLength = ((Integer) values[1]).intValue();
		this.maxLength = ((Integer) values[2]).intValue();
	}

	@Override
	public Object saveState(MFacesContext context) {
		Object[] values = new Object[3];
		values[0] = getErrorMessage();
		values[1] = Integer.valueOf(this.minLength);
		values[2] = Integer.valueOf(this.maxLength);
		return values;
	}

	public boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		// Besides ideographs, this set covers general punctuation and the half/full-width forms,
		// so full-width Latin letters are also weighted.
		if ((ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
				|| (ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
				|| (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
				|| (ub == Character.UnicodeBlock.GENERAL_PUNCTUATION)
				|| (ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION)
				|| (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)) {
			return true;
		}
		return false;
	}

	public boolean isChinese(String s) {
		char[] c = s.toCharArray();
		for (char c1 : c) {
			if (isChinese(c1))
				return true;
		}
		return false;
	}

	// Chinese characters count as the configured length, all others as 1
	public int utfDbCnLength(String s) {
		// The weight is read from the form properties on every call, so changing it affects later
		// validations.
		int cnLength = MFormContext.getFormProperties().getCnLength();
		int sum = 0;
		if (s == null) {
			return sum;
		}
		char[] ca = s.toCharArray();
		for (int i = 0; i < ca.length; i++) {
			if (isChinese(ca[i])) {
				sum += cnLength;
			} else
				sum++;
		}
		return sum;
	}

	@Override
	public String getName() {
		return "字符串长度验证";
	}

	@Override
	public String getDesc() {
		return "最大值:" + this.maxLength + ",最小值:" + this.minLength;
	}
}
