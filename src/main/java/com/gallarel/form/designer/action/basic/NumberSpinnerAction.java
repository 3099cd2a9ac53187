package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;

/**
 * @ClassName: NumberSpinnerAction
 */
public class NumberSpinnerAction  extends AbstractComponentAction {

}
