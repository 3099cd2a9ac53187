/*
 * Delegates validation to an external IValidator whose class name is found by matching this
 * validator's code against the configured entries in MFormContext form properties. Each validate
 * or renderValidateScript call looks the class up again and creates a fresh instance. It passes
 * this object so the delegate can read the four free-form attribute values. An exception from the
 * delegate becomes an MValidatorException. A missing delegate means no server check and an empty
 * client script.
 */
package com.gallarel.form.model.validator;

import com.gallarel.form.api.IValidator;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.config.MatrixUIAttribute;

import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.validator.MValidatorException;

/** 
 * 外部自定义验证器
 *
 *
 */
public class UserDefinedValidator extends BaseValidator{
	@MatrixUIAttribute
	private String attrAValue;
	
	@MatrixUIAttribute
	private String attrBValue;
	
	@MatrixUIAttribute
	private String attrCValue;
	
	@MatrixUIAttribute
	private String attrDValue;
	
	/**
	 * getErrorMessage and setErrorMessage below read and write this field.
	 */
	@MatrixUIAttribute
	private String errorMessage;
	
	@MatrixUIAttribute
	private String code;
	
	/**
	 * Fully qualified IValidator class name. Only the configured entries' values are used for
	 * lookup, not this instance's.
	 */
	private String type ;
	
	
	/**
	 * @see com.gallarel.form.model.validator.BaseValidator#validate(MFacesContext, MUIComponent, Object)
	 */
	public void validate(MFacesContext context, MUIComponent component, Object value) throws MValidatorException {
		if (context == null || component == null )
			throw new NullPointerException();
		if(value==null)
			return;
		try{
			
			IValidator validator = this.getValidator();
			if(validator!=null){
				// Any exception thrown here, including a failure the delegate signals, is reported
				// with the LONGRANGE message key.
				validator.exeServerSideValidate(this, value);
			}
		}catch(Exception e){
			throw new MValidatorException(getFaceMessage(context, component, "matrix.faces.validator.LONGRANGE"));
		}	
	}

	/**
	 * Scans every configured entry, and the last one whose code equals this code wins. With no
	 * match, type stays null and Class.forName throws, as it also does for an unknown class, a
	 * non-IValidator class or one without a usable no-arg constructor. Each failure is printed and
	 * null is returned. The local type hides the field, so the printed name is this instance's
	 * field.
	 */
	private IValidator getValidator() {
		IValidator validator = null;	
		try{
			List exValidators = MFormContext.getFormProperties().getExValidators(); 
			String type = null;
			// 按code查找配置的验证器实现类
			for(Iterator i = exValidators.iterator();i.hasNext();){
				UserDefinedValidator uv = (UserDefinedValidator)i.next();
				if(this.getCode()!=null && this.getCode().equals(uv.getCode())){
					type = uv.getType();
				}
				
			}
					
			Class cls = Class.forName(type);
			validator = (IValidator)cls.newInstance();
			
		}catch(Exception e){
			System.out.println("Invalid validate cls:"+this.type);
			e.printStackTrace();
		}
		return validator;
		
	}

	/**
	 * @see com.gallarel.form.model.validator.BaseValidator#renderValidateScript(MFacesContext, MUIComponent)
	 */
	public String renderValidateScript(MFacesContext context, MUIComponent component) {
		// Returns "" rather than null when no delegate could be created.
		IValidator validator = this.getValidator();
		if(validator!=null){
			return validator.getClientSideScript(this, component);
		}
		return "";
	}
	
	/**
	 * The order must match saveState, with indexes 0 to 7. The message is stored at both 0 and 6
	 * because setErrorMessage is overridden here to write the local field. code is stored at 7.
	 */
	public void restoreState(MFacesContext context, Object state) {
		Object[] values = (Object[]) state;
		setErrorMessage((String) values[0]);		
		attrAValue = (String)values[1];
		attrBValue = (String)values[2];
		attrCValue = (String)values[3];
		attrDValue = (String)values[4];
		type = (String)values[5];
		errorMessage = (String)values[6];
		code = (String)values[7];

	}

	/**
	 * Eight slots, read back by restoreState in the same order.
	 */
	public Object saveState(MFacesContext context) {
		Object[] values = new Object[8];
		values[0] = getErrorMessage();
		values[1] = attrAValue;
		values[2] = attrBValue;
		values[3] = attrCValue;
		values[4] = attrDValue;
		values[5] = type;
		values[6] = errorMessage;
		values[7] = code;

		return values;
	}

	public void setAttrAValue(String value){
		this.attrAValue = value;
	}
	public String getAttrAValue() {
		return attrAValue;
	}
	public void setAttrBValue(String value){
		this.attrBValue = value;
	}
	public String getAttrBValue() {
		return attrBValue;
	}
	public void setAttrCValue(String value){
		this.attrCValue = value;
	}
	public String getAttrCValue() {
		return attrCValue;
	}
	public void setAttrDValue(String value){
		this.attrDValue = value;
	}
	public String getAttrDValue() {
		return attrDValue;
	}
	public void setType(String value){
		this.type = value;
	}
	public String getType() {
		return type;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	
	/**
	 * Includes the code, so entries with different codes show distinct names.
	 */
	public String getName(){
		return "自定义验证器:"+code;
	}
	public String getDesc(){
		return "";
	}
}
