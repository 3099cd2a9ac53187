/*
 * Checks on the server that a submitted value parses as a long and lies within minValue to
 * maxValue. It also renders a client-side object literal that calls Matrix.validateLongRange with
 * the same bounds. The bounds default to the full long range and are set through the setters or
 * the annotated UI attributes. saveState and restoreState carry the error message, minValue and
 * maxValue together, so both must keep the same three-slot order.
 */
package com.gallarel.form.model.validator;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.model.config.MatrixValidator;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.validator.MValidatorException;

/**
 * 整型范围验证器.
 * 
 * 
 */
@MatrixValidator(id = "longRangeValidator", description = "longrange validator", displayName = "long range validator")
public class LongRangeValidator extends BaseValidator {
	private final String LONG_VALIDATOR_TYPE = "custom";
	/**
	 * The Java literal holds the characters ^\\d+$, so once it is pasted inside the double-quoted
	 * JS string in renderValidateScript, the script sees the pattern ^\d+$ (one or more digits).
	 */
	private final String LONG_VALIDATOR_CLIENT_REGEXP = "^\\\\d+$";
	private final String LONGRANGE_VALIDATOR_TYPE = "integerRange";
	
	/**
	 * Upper bound, inclusive: a value equal to maxValue passes.
	 */
	@MatrixUIAttribute
	private long maxValue = Long.MAX_VALUE; //最大值

	/**
	 * Lower bound, inclusive: a value equal to minValue passes.
	 */
	@MatrixUIAttribute
	private long minValue = Long.MIN_VALUE; //最小值

	/**
	 * Context and component must be non-null. A null value passes without checks, so a required
	 * check has to come from elsewhere. For example, with minValue 1 and maxValue 10, "15" parses,
	 * then 15.0 > 10.0 throws a message that carries "1" and "10". "abc" throws a message without
	 * the bounds.
	 */
	public void validate(MFacesContext context, MUIComponent component, Object value) throws MValidatorException {
		if (context == null || component == null )
			throw new NullPointerException();
		if (value == null) 
			return;
		try{
			// This parses the string form as a long only to reject non-integer input early, for
			// example "12a" or "12.5", before the range check runs.
			Long.valueOf((value+"").trim());  
		}catch(Exception e){
			throw new MValidatorException(getFaceMessage(context, component, "matrix.faces.validator.LONGRANGE"));
		}
		
		// Both sides are compared as doubles. Double.valueOf also ignores surrounding whitespace,
		// so " 7" passes the same way as the trimmed parse above.
		if (null != value && (Double.valueOf(value + "") > (double) maxValue || Double.valueOf(value + "") < (double) minValue))
			throw new MValidatorException(getFaceMessage(context, component, "matrix.faces.validator.LONGRANGE", minValue + "", maxValue
					+ ""));
	}

	/**
	 * Output looks like {type:"custom",condition:function(item, validator, value, record){return
	 * Matrix.validateLongRange(1,10,value);},expression:"^\\d+$",errorMessage:"..."}. The
	 * errorMessage key is left out when the message summary is empty.
	 */
	public String renderValidateScript(MFacesContext context, MUIComponent component) {
		String longErrorMessage = getFaceMessage(context, component, "matrix.faces.validator.LONGRANGE").getSummary();
		String lengthErrorMessage = getFaceMessage(context, component, "matrix.faces.validator.LENGTH", minValue + "", maxValue + "")
				.getSummary();		
		StringBuilder sb = new StringBuilder();	
		sb.append("{type:\"").append(LONG_VALIDATOR_TYPE).append("\"");		
		sb.append(",condition:function(item, validator, value, record){" +
				"return Matrix.validateLongRange(").append(minValue).append(",").append(maxValue).append(",value);}");		
		sb.append(",expression:\"").append(LONG_VALIDATOR_CLIENT_REGEXP).append("\"");
		if (!FacesUtils.isEmpty(longErrorMessage))
			sb.append(",errorMessage:\"").append(longErrorMessage).append("\"");
		sb.append("}");
		
		return sb.toString();
	}

	/**
	 * Expects the array built by saveState: index 0 is the error message, 1 is minValue, 2 is
	 * maxValue. The Long casts unbox, so a null in slot 1 or 2 throws.
	 */
	public void restoreState(MFacesContext context, Object state) {
		Object[] values = (Object[]) state;
		setErrorMessage((String) values[0]);
		minValue = (Long) values[1];
		maxValue = (Long) values[2];
	}

	public Object saveState(MFacesContext context) {
		Object[] values = new Object[3];
		values[0] = getErrorMessage();
		values[1] = minValue;
		values[2] = maxValue;
		return values;
	}
	
	public void setMaxValue(long maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(long minValue) {
		this.minValue = minValue;
	}

	public long getMaxValue() {
		return maxValue;
	}

	public long getMinValue() {
		return minValue;
	}

	@Override
	public String getName() {
		return "长整型范围验证";
	}

	@Override
	public String getDesc() {
		// Shows maxValue first, then minValue, the reverse of the field order used in the saved
		// state.
		return "最大值:" + maxValue + ",最小值:" + minValue;
	}

}
