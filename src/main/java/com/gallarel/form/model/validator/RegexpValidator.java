/*
 * Carries a configurable regular expression that is checked only in the browser; validate on the
 * server does nothing. renderValidateScript pastes the expression text unquoted into a call to
 * Matrix.validateRegexp. saveState and restoreState carry the error message and the expression in
 * a two-slot array.
 */
package com.gallarel.form.model.validator;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.model.config.MatrixValidator;

import javax.matrix.faces.component.MStateHolder;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.validator.MValidatorException;

/**
 * 正则表达式验证器.
 * 
 * 
 */
@MatrixValidator(id = "regexpValidator", description = "regext validator", displayName = "regexp validator")
public class RegexpValidator extends BaseValidator implements MStateHolder {
	private final String REGEXP_VALIDATOR_TYPE = "regexp";
	private final String REGEXP_VALIDATOR_CLIENT_TYPE = "custom";

	/**
	 * Inserted verbatim into script, so it must be a valid JS expression such as /^\d+$/ or a
	 * quoted string. The default text "null" becomes the JS literal null.
	 */
	@MatrixUIAttribute
	private String regexp = "null"; //正则表达式

	public void validate(MFacesContext context, MUIComponent component, Object value) throws MValidatorException {
		//前台根据改配置自动生成JS,暂不支持java验证.
	}

	/**
	 * Output example for regexp /^a+$/: {type:"custom",condition:function(item, validator, value,
	 * record){return Matrix.validateRegexp(/^a+$/,value);},errorMessage:"..."}.
	 */
	public String renderValidateScript(MFacesContext context, MUIComponent component) {
		String errorMessage = getFaceMessage(context, component, "matrix.faces.validator.REGEXP").getSummary();

		StringBuilder sb = new StringBuilder("{");
		sb.append("type:\"").append(REGEXP_VALIDATOR_CLIENT_TYPE).append("\"");
		sb.append(",condition:function(item, validator, value, record){return Matrix.validateRegexp(").append(getRegexp()).append(",value);}");
		if (!FacesUtils.isEmpty(errorMessage))
			sb.append(",errorMessage:\"").append(errorMessage).append("\"");

		sb.append("}");

		return sb.toString();
	}

	/**
	 * Slot order must match saveState: index 0 is the error message, 1 is regexp.
	 */
	public void restoreState(MFacesContext context, Object state) {
		Object[] values = (Object[]) state;
		setErrorMessage((String) values[0]);
		regexp = (String) values[1];
	}

	public Object saveState(MFacesContext context) {
		Object[] values = new Object[2];
		values[0] = getErrorMessage();
		values[1] = regexp;
		return values;
	}

	public void setRegexp(String regexp) {
		this.regexp = regexp;
	}

	public String getRegexp() {
		return regexp;
	}

	@Override
	public String getName() {
		return "正则表达式验证";
	}

	@Override
	public String getDesc() {
		return "表达式:" + regexp;
	}

}
