/*
 * Uses all behaviour of the base class and adds only an explicit public no-argument constructor.
 */
package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;

/**
 * @ClassName: MultiFilteringSelectAction
 */
public class MultiFilteringSelectAction  extends AbstractComponentAction {

	public MultiFilteringSelectAction() {
	}

}
