/*
 * Defines a component that has no attributes of its own and reports only its family and tag name.
 */
package com.gallarel.form.model.component.composite;

import javax.matrix.faces.component.MUIComponentBase;

public class ActionButtons extends MUIComponentBase {

    public ActionButtons() { super(); }

    @Override
    public String getFamily() { return "matrix.faces.ActionButtons"; }

    @Override
    public String getTagName() { return "ActionButtons"; }

}
