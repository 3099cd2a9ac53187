/*
 * Uses all behaviour of the base class and adds only an empty public no-argument constructor.
 */
package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;

/**
 * @ClassName: PopupSelectDialogAction
 */
public class PopupSelectDialogAction  extends AbstractComponentAction {

	public PopupSelectDialogAction() {
	}

}
