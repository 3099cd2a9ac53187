package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;

/**
 * @ClassName: InputTextAction
 */
public class InputTextAction extends AbstractComponentAction {

}
