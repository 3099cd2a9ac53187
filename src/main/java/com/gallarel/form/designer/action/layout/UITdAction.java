/*
 * Declares a cell action class that only inherits the base component action.
 */
package com.gallarel.form.designer.action.layout;

import com.gallarel.form.designer.action.AbstractComponentAction;

public class UITdAction extends AbstractComponentAction {

}
