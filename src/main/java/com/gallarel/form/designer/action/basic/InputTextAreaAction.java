package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;

/**
 * @ClassName: InputTextAreaAction
 */
public class InputTextAreaAction  extends AbstractComponentAction {

}
