/*
 * Groups a form's hidden configuration into three child sections: dialogs, input hiddens and data
 * sources. Each accessor scans the children for the first instance of its section type. If none is
 * found, it creates one and appends it. The getters therefore change the child list on first use,
 * and repeated calls return the same instance.
 */
package com.gallarel.form.model.component.hidden;

import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponentBase;

/**
 * hidden 控件
 */
public class HiddenItems extends MUIComponentBase {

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
        return "hiddenItems";
    }

    /**
     * 对话框配置
     *
     * @return
     */
    public Dialogs getDialogs() {
        List children = this.getChildren();
        Dialogs dialogs = null;
        Object obj;
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            obj = iter.next();
            if (obj instanceof Dialogs) {
                dialogs = (Dialogs) obj;
                break;
            }
        }

        // Appending the new section lets the next call find it during the scan instead of creating
        // another. Starting from an empty child list, two calls yield exactly one Dialogs child.
        if (dialogs == null) {
            dialogs = new Dialogs();
            this.getChildren().add(dialogs);
        }
        return dialogs;
    }

    /**
     * 获得页面隐藏行的配置
     *
     * @return
     */
    public InputHiddens getInputHiddens() {
        List children = this.getChildren();
        InputHiddens items = null;
        Object obj;
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            obj = iter.next();
            if (obj instanceof InputHiddens) {
                items = (InputHiddens) obj;
                break;
            }
        }

        // Same find-or-create rule as getDialogs. If two InputHiddens children already exist, only
        // the first is ever returned.
        if (items == null) {
            items = new InputHiddens();
            this.getChildren().add(items);
        }
        return items;
    }

    /**
     * 获得页面控件多数据源配置数据
     *
     * @return
     */
    public DataSources getDataSources() {
        List children = this.getChildren();
        DataSources items = null;
        Object obj;
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            obj = iter.next();
            if (obj instanceof DataSources) {
                items = (DataSources) obj;
                break;
            }
        }

        // The created DataSources goes to the end of the child list, after any sections that are
        // already present.
        if (items == null) {
            items = new DataSources();
            this.getChildren().add(items);
        }
        return items;
    }

}
