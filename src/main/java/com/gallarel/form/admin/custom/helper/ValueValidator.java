/*
 * Static checks that the formula helpers call on computed values; all three overloads have empty
 * bodies and return without throwing.
 */
package com.gallarel.form.admin.custom.helper;

public class ValueValidator {

	public static void validateValue(Object value) throws FormulaConvertException {
	}
	

	public static void validateValue(Long first, Long second) throws FormulaConvertException {
	}
	
	public static void validateValue(Double first, Double second) throws FormulaConvertException {
	}
	
	
}
