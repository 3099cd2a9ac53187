/*
 * Concrete subclass with no members of its own; all behavior comes from AbstractComponentAction.
 */
package com.gallarel.form.designer.action;

public class DefaultComponentAction extends AbstractComponentAction {
}
