/*
 * Checks that a value parses as a double and lies within inclusive bounds, and emits a client-side
 * script object that calls Matrix.validateDoubleRange with the same bounds. Both bounds default to
 * the full double range, so an unconfigured validator rejects only non-numeric input. The bounds
 * and the error message survive state saving as a three-element array whose order saveState and
 * restoreState share.
 */
package com.gallarel.form.model.validator;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.model.config.MatrixValidator;

import javax.matrix.faces.application.MFacesMessage;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.validator.MValidatorException;

@MatrixValidator( id = "doubleRangeValidator", 
			description = "doublerange validator",
			displayName = "double range validator"
		)
public class DoubleRangeValidator extends BaseValidator {

    private final String DOUBLE_VALIDATOR_TYPE = "custom";

    /**
     * 最大值
     */
    @MatrixUIAttribute
    private double maxValue = Double.MAX_VALUE;

    /**
     * 最小值
     */
    @MatrixUIAttribute
    private double minValue = -Double.MAX_VALUE;

    @Override
    public void validate(MFacesContext context, MUIComponent component, Object value) throws MValidatorException {
        if (context == null || component == null)
            throw new NullPointerException();
        // A null value passes without any check.
        if (value == null)
            return;
        
        try{
        	// Any parse failure reports the LONGRANGE key message, with only the label as
        	// parameter, before the range check runs.
        	Double.parseDouble(value.toString());
        }catch (Exception e){
       	 	MFacesMessage msg = getFaceMessage(context, component, LONGRANGE_ERROR_KEY);
       	 	throw new MValidatorException(msg);    	
        }
            if (value != null){        	
	            // Bounds are inclusive: with min 0 and max 10, "10" passes and "10.5" fails,
	            // reporting parameters "0.0" and "10.0".
	            if (Double.parseDouble(value.toString()) > maxValue || Double.parseDouble(value.toString()) < minValue) {
	            	 MFacesMessage msg = getFaceMessage(context, component, DOUBLERANGE_ERROR_KEY, 
	            			 minValue + "", maxValue + "");
	                 throw new MValidatorException(msg);
	            }           
            }
    }
    
    @Override
    public String renderValidateScript(MFacesContext context, MUIComponent component) {
    	
    	// 客户端校验错误提示信息
    	String doubleErrorMessage = this.getFaceMessage(context, component, LONGRANGE_ERROR_KEY).getSummary();
    	
    	this.getFaceMessage(context, component, DOUBLERANGE_ERROR_KEY, minValue + "", maxValue + "").getSummary();
    	
    	StringBuilder sb = new StringBuilder();
        sb.append("{" + "type:\"" + DOUBLE_VALIDATOR_TYPE + "\""); // type 必须
        // Bounds are concatenated as Java double text, so the script receives literals such as 0.0
        // and 1.7976931348623157E308.
        sb.append(",condition:function(item, validator, value, record){return Matrix.validateDoubleRange(" + minValue + "," + maxValue + ",value);}"); // 调用 Matrix.validateDoubleRange(最小值, 最大值, value) 校验取值范围
        // The errorMessage entry is omitted when the resolved text is empty; otherwise the text is
        // inserted between quotes as it stands.
        if (!FacesUtils.isEmpty(doubleErrorMessage)) {
            sb.append(",errorMessage:\"" + doubleErrorMessage + "\"");
        }
        sb.append("}");
        return sb.toString();
    }

    @Override
    public void restoreState(MFacesContext context, Object state) {
        Object[] values = (Object[]) state;
        setErrorMessage((String) values[0]);
        // These casts rely on the autoboxed Double values that saveState writes at indexes 1 and
        // 2.
        minValue = (Double) values[1];
        maxValue = (Double) values[2];
    }

    @Override
    public Object saveState(MFacesContext context) {
        Object[] values = new Object[3];
        values[0] = getErrorMessage();
        values[1] = minValue;
        values[2] = maxValue;
        return values;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public double getMinValue() {
        return minValue;
    }
    
    @Override
    public String getDesc(){
    	// With the default bounds this reads the maximum first, then the minimum as
    	// -1.7976931348623157E308.
    	return "最大值:" + maxValue + ",最小值:" + minValue;
    }
    
	@Override
	public String getName() {
		return "数值范围";
	}
}
