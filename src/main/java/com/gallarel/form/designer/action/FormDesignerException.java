/*
 * Checked exception carrying only a message, declared by component actions.
 */
package com.gallarel.form.designer.action;

public class FormDesignerException extends Exception {

	public FormDesignerException(String msg) {
		super(msg);
	}

}
