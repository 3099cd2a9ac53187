/*
 * A container component with no attributes of its own. It reports the tag dataSources and no
 * family, and HiddenItems.getDataSources finds or creates it.
 */
package com.gallarel.form.model.component.hidden;

import javax.matrix.faces.component.MUIComponentBase;

/**
 * 数据相关配置
 */
public class DataSources extends MUIComponentBase {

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
        return "dataSources";
    }
}
