/*
 * A container component with no attributes of its own. It reports the tag menus and no family.
 */
package com.gallarel.form.model.component.hidden;

import javax.matrix.faces.component.MUIComponentBase;

/**
 * menu 配置
 */
public class Menus extends MUIComponentBase {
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
        return "menus";
    }
}
