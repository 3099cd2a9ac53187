/*
 * Toolbar component action that keeps all inherited behaviour unchanged.
 */
package com.gallarel.form.designer.action.layout;

import com.gallarel.form.designer.action.AbstractComponentAction;

public class ToolBarAction extends AbstractComponentAction{
}
