/*
 * A container component with no attributes of its own. It reports the tag inputHiddens and no
 * family, and HiddenItems.getInputHiddens finds or creates it.
 */
package com.gallarel.form.model.component.hidden;

import javax.matrix.faces.component.MUIComponentBase;

/**
 * 隐藏列
 */
public class InputHiddens extends MUIComponentBase {
    /*
     * getFamily
     * @see javax.matrix.faces.component.MUIComponent#getFamily()
     */
    public String getFamily() {
        return null;
    }

    /*
     * getTagName
     * @see javax.matrix.faces.component.MUIComponentBase#getTagName()
     */
    public String getTagName() {
        return "inputHiddens";
    }
}
