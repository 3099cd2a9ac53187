package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;

/**
 * @ClassName: RangeSliderAction
 */
public class RangeSliderAction extends AbstractComponentAction {

}
