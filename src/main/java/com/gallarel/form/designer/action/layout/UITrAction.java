/*
 * Adds no behaviour of its own to AbstractComponentAction.
 */
package com.gallarel.form.designer.action.layout;

import com.gallarel.form.designer.action.AbstractComponentAction;

public class UITrAction extends AbstractComponentAction {
}
