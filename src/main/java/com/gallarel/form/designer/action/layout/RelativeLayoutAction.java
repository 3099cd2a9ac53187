/*
 * Layout action that adds nothing to the inherited AbstractComponentAction behaviour.
 */
package com.gallarel.form.designer.action.layout;

import com.gallarel.form.designer.action.AbstractComponentAction;

public class RelativeLayoutAction extends AbstractComponentAction {
}
