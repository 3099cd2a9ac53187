package com.gallarel.form.admin.custom.helper;

/**
 * Thrown when a formula function call cannot be turned into a value.
 */
public class FormulaConvertException extends Exception {
	private static final long serialVersionUID = 1L;
}
