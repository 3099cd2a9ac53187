/*
 * Adds nothing to AbstractComponentAction; paginator editing uses inherited behaviour.
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.form.designer.action.AbstractComponentAction;

public class PaginatorAction extends AbstractComponentAction{}
