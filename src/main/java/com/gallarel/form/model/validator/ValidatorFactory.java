/*
 * Maps a validator's simple class name to a new instance of that validator. The match is exact and
 * case-sensitive against thirteen names, and each call returns a fresh object, so no state is
 * shared between callers.
 */
package com.gallarel.form.model.validator;

import javax.matrix.faces.validator.MValidator;

/**
 * 校验工厂类
 * 
 * 
 */
public class ValidatorFactory {

	/**
	 * 根据类名返回相应校验器
	 * @param name 校验器名字
	 * @return 校验器或空
	 */
	public static MValidator getValidatorByName(String name) {

		// "...".equals(name) returns false for a null name instead of throwing, so null falls
		// through to the final return.
		if ("DoubleRangeValidator".equals(name))
			return new DoubleRangeValidator();
		if ("EmailValidator".equals(name))
			return new EmailValidator();
		if ("IdentityCardValidator".equals(name))
			return new IdentityCardValidator();
		if ("JSExpressionValidator".equals(name))
			return new JSExpressionValidator();
		if ("LengthValidator".equals(name))
			return new LengthValidator();
		if ("LongRangeValidator".equals(name))
			return new LongRangeValidator();
		if ("MobileTelephoneValidator".equals(name))
			return new MobileTelephoneValidator();
		if ("PostCodeValidator".equals(name))
			return new PostCodeValidator();
		if ("RegexpValidator".equals(name))
			return new RegexpValidator();
		if ("UploadFileValidator".equals(name))
			return new UploadFileValidator();
		if ("UserDefinedValidator".equals(name))
			return new UserDefinedValidator();
		if ("JSFunctionValidator".equals(name))
			return new JSFunctionValidator();
		if ("PrecisionValidator".equals(name))
			return new PrecisionValidator();

		// An unknown, misspelled or null name yields null, which callers must check.
		return null;
	}
}
