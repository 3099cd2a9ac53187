/*
 * Checks that a value is a non-negative decimal with no more than precision fractional digits, on
 * the server through a regex and in the browser through a generated rule object. validate lets
 * null and empty strings pass and rejects other non-matching text with a message that carries the
 * precision. renderValidateScript passes the same precision to Matrix.validatePrecision, and
 * saveState and restoreState keep the message and precision as a two-element array.
 */
package com.gallarel.form.model.validator;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.model.config.MatrixValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.validator.MValidatorException;

import org.apache.commons.lang.StringUtils;

@MatrixValidator(id = "precision Validator", description = "precision validator", displayName = "precision validator")
public class PrecisionValidator extends BaseValidator {
	private final String PRECISION_VALIDATOR_TYPE = "custom";
	
	@MatrixUIAttribute
	private int precision = 0; //最大小数位数
	
	public void validate(MFacesContext context, MUIComponent component, Object value) throws MValidatorException {
		if (context == null || component == null )
			throw new NullPointerException();
		
		if(value==null)
			return;
		
		if(StringUtils.isEmpty(value.toString()))
			return;
		
		if (value != null) {
			// With precision 2, "0.5", "12" and "3.14" match, but "3.141" and "05" do not. The
			// regex is rebuilt on every call from the current precision.
			String REGEXP = "^((0|[1-9][0-9]*)" + (precision > 0 ? "|(([0]\\.\\d{1,"+precision+"}|[1-9][0-9]*\\.\\d{1,"+precision+"}))" : "") + ")$";
			Pattern p = Pattern.compile(REGEXP);
			Matcher m = p.matcher(value.toString());
			// The pattern is anchored at both ends, so find here succeeds only when the whole
			// string matches.
			if (!m.find())
				throw new MValidatorException(getFaceMessage(context, component, "matrix.faces.validator.PRECISION", precision+""));
		}
	}

	public String renderValidateScript(MFacesContext context, MUIComponent component) {
		String errorMessage = getFaceMessage(context, component, "matrix.faces.validator.PRECISION", precision+"").getSummary();
		
		StringBuilder sb = new StringBuilder("{");
		sb.append("type:\"").append(PRECISION_VALIDATOR_TYPE).append("\"");
		sb.append(",condition:function(item, validator, value, record){return Matrix.validatePrecision(").append(precision).append(",value);}");
		// An empty message summary leaves errorMessage out, so the rule object then holds only
		// type and condition.
		if (!FacesUtils.isEmpty(errorMessage))
			sb.append(",errorMessage:\"").append(errorMessage).append("\"");
		
		sb.append("}");
		
		return sb.toString();
	}
	
	/**
	 * Index 0 holds the message and index 1 holds the precision as an Integer. The order must
	 * match saveState.
	 */
	public void restoreState(MFacesContext context, Object state) {
		Object[] values = (Object[]) state;
		setErrorMessage((String) values[0]);
		precision = (Integer) values[1];
	}

	public Object saveState(MFacesContext context) {
		Object[] values = new Object[2];
		values[0] = getErrorMessage();
		// precision is boxed to Integer, which matches the cast in restoreState.
		values[1] = precision;
		return values;
	}


	public void setPrecision(int precision) {
		this.precision = precision;
	}
	
	public int getPrecision() {
		return precision;
	}

	public String getName() {
		return "精度验证";
	}

	@Override
	public String getDesc() {
		return "精度:"+precision;
	}
}
