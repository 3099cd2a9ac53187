/*
 * Contract for a user-defined validator. It builds client-side script for a component and checks a
 * submitted value on the server, throwing MValidatorException on failure.
 */
package com.gallarel.form.api;

import com.gallarel.form.model.validator.UserDefinedValidator;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.validator.MValidatorException;

/**
 * <p>
 * 验证类<br>
 * </p>
 */
public interface IValidator {
	
	public String getClientSideScript(UserDefinedValidator validatorDef,MUIComponent component);
	public void exeServerSideValidate(UserDefinedValidator validatorDef,Object value) throws MValidatorException;
}
