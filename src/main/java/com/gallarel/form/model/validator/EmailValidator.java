/*
 * Checks on the server that a text value has an email shape using a regular expression, and emits
 * a client script object that hands the same check to Matrix.validateEmail. A failed match throws
 * with either the EMAIL key message or the custom message from the base class.
 */
package com.gallarel.form.model.validator;

import com.gallarel.form.core.util.FacesUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.matrix.faces.application.MFacesMessage;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.validator.MValidatorException;

import org.apache.commons.lang.StringUtils;

/**
 * 邮箱格式检验器
 */
public class EmailValidator extends BaseValidator {

	private final String EMAIL_VALIDATOR_TYPE = "custom";
	private final String EMAIL_VALIDATOR_REGEX = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

	@Override
	public void validate(MFacesContext context, MUIComponent component,
			Object value) throws MValidatorException {
		if (context == null || component == null)
			throw new NullPointerException();
		// The value is cast to String, so null or "" passes, while a value that is not a String
		// throws ClassCastException.
		if (StringUtils.isEmpty((String) value)) {
			return;
		}

		// The pattern is compiled again on every call.
		Pattern pattern = Pattern.compile(EMAIL_VALIDATOR_REGEX);
		Matcher matcher = pattern.matcher(value.toString());
		// matches() requires the whole text to fit the pattern.
		if (!matcher.matches()) {
			// 设置验证不通过的错误提示
			MFacesMessage msg = getFaceMessage(context, component,
					EMAIL_ERROR_KEY);
			throw new MValidatorException(msg);
		}
	}

	@Override
	public String renderValidateScript(MFacesContext context,
			MUIComponent component) {
		// 客户端校验错误提示信息
		String errorMessage = this
				.getFaceMessage(context, component, EMAIL_ERROR_KEY)
				.getSummary();
		StringBuilder sb = new StringBuilder("{");
		sb.append("type:\"" + EMAIL_VALIDATOR_TYPE
				+ "\""); // type 必须
		sb.append(",condition:function(item, validator, value, record){return Matrix.validateEmail(value);}"); // 调用 Matrix.validateEmail 校验条件中的 value
		if (!FacesUtils.isEmpty(errorMessage)) {
			sb.append(",errorMessage:\"" + errorMessage
					+ "\"");
		}
		sb.append("}");
		return sb.toString();
	}

	@Override
	public String getName() {
		return "邮箱验证";
	}
}
