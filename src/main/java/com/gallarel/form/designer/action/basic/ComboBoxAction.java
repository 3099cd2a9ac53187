package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;

/**
 * @ClassName: ComboBoxAction
 */
public class ComboBoxAction extends AbstractComponentAction {

}
