/*
 * Base class for command actions; adds nothing to AbstractComponentAction.
 */
package com.gallarel.form.designer.action;

public abstract class AbstractCommandAction extends AbstractComponentAction {

}
