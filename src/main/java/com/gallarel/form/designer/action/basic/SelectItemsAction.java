/*
 * Edits the one group of select items that sits under a container component, in two steps that
 * share state through the session. edit stages either a clone of the existing group or a new one
 * in the session's sub-component map under the SelectItems key. complete then puts that staged
 * object in place of every SelectItems child of the container, and remove drops them all. complete
 * and remove answer the page through setResult with a small single-quoted JSON string.
 */
package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractMixedAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.util.FormDesignerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;

/**
 * 创建选项功能项的Action类<br>
 * 该功能项是概念上的功能项而非具体组件，它是SelectItem的组合形式。
 */
public class SelectItemsAction extends AbstractMixedAction {

    /**
     * Every new group gets data type "code" before the shared basic setup runs.
     */
    @Override
    protected MUIComponent getNewComponent() {
        SelectItems selectItems = new SelectItems();
        selectItems.setDataType("code");
        super.initBasicInfo(selectItems);
        return selectItems;
    }

    @Override
    protected boolean getType(Object obj) {
        return obj instanceof SelectItems;
    }

    /**
     * A non-blank parentType picks the sub-component entry keyed by that type plus the suffix.
     * When that entry is absent, or no parentType is sent, the session's component model is the
     * container. The result is null only when both are absent.
     */
    private MUIComponent getContainerComponent() {
        MUIComponent component = null;
        String parentComponentType = this.getRequest().getParameter("parentType");
        if (parentComponentType != null && parentComponentType.trim().length() > 0) {
            Map map = (Map) this.getRequest().getSession().getAttribute(ActionConstants.SUBCOMPONENT_MODEL);
            if (map != null) {
                component = (MUIComponent) map.get(parentComponentType + ActionConstants.SUBCOMPONETN_SUFFIX);
            }
        }

        if (component == null) {
            component = (MUIComponent) this.getRequest().getSession().getAttribute(ActionConstants.COMPONENT_MODEL);
        }

        return component;
    }

    /**
     * Every child is scanned and the last SelectItems seen is kept, so when there are several the
     * final one wins. The result is null when there is no container or no such child.
     */
    private SelectItems getInsideSelectItems() {
        MUIComponent component = this.getContainerComponent();
        SelectItems selectItems = null;
        if (component != null) {
            Iterator iter = component.getChildren().iterator();
            Object obj;
            while (iter.hasNext()) {
                obj = iter.next();
                if (obj instanceof SelectItems) {
                    selectItems = (SelectItems) obj;
                }
            }
            return selectItems;
        }
        return selectItems;
    }

    @Override
    public MUIComponent edit() {
        SelectItems selectItems = this.getInsideSelectItems();
        // An existing group is cloned, so edits stay off the container until complete runs;
        // otherwise a new group is built.
        if (selectItems == null) {
            selectItems = (SelectItems) this.getNewComponent();
        } else {
            selectItems = (SelectItems) FormDesignerHelper.cloneComponent(selectItems);
        }

        // An existing sub-component map is reused, so other staged entries survive and only the
        // SelectItems key is overwritten.
        Map map = (Map) this.getRequest().getSession().getAttribute(ActionConstants.SUBCOMPONENT_MODEL);
        if (map == null) {
            map = new HashMap();
        }
        map.put("SelectItems" + ActionConstants.SUBCOMPONETN_SUFFIX, selectItems);// 放上
        this.getRequest().getSession().setAttribute(ActionConstants.SUBCOMPONENT_MODEL, map);

        // 供页面进行绑定数据

        this.getRequest().setAttribute("var", selectItems);

        return null;
    }

    /**
     * 完成本次编辑内容
     */
    public void complete() {
        SelectItems selectItems = this.getInsideSelectItems();
        SelectItems curOne = null;
        Map map = (Map) this.getRequest().getSession().getAttribute(ActionConstants.SUBCOMPONENT_MODEL);
        if (map != null) {
            curOne = (SelectItems) map.get("SelectItems" + ActionConstants.SUBCOMPONETN_SUFFIX);
        }

        // When the container already holds SelectItems, all of them are collected first and
        // removed afterwards, so the list being iterated is not changed inside the loop. The
        // staged copy is then the only group left.
        if (selectItems != null) {
            MUIComponent component = this.getContainerComponent();
            List list = new ArrayList();
            Iterator iter = component.getChildren().iterator();
            Object obj;
            while (iter.hasNext()) {
                obj = iter.next();
                if (obj instanceof SelectItems) {
                    list.add(obj);
                }
            }
            Iterator removeIter = list.iterator();
            while (removeIter.hasNext()) {
                obj = removeIter.next();
                component.getChildren().remove(obj);
            }

            component.getChildren().add(curOne);

        } else {

            MUIComponent component = this.getContainerComponent();
            component.getChildren().add(curOne);
        }

        // 放入返回列表中一些需要的信息，其余信息还可以从java model中直接获取
        String result = "{'info':'" + curOne.getCodeInfo() + "'}";
        // The reply carries the group's code info, e.g. info X gives {'info':'X'}.
        super.setResult(result);

    }

    /**
     * Removes every SelectItems child of the container in the same collect-then-remove order as
     * complete. It replies with an empty info, and the reply is also printed to standard output.
     */
    public void remove() {
        MUIComponent component = this.getContainerComponent();
        List list = new ArrayList();
        Iterator iter = component.getChildren().iterator();
        Object obj;
        while (iter.hasNext()) {
            obj = iter.next();
            if (obj instanceof SelectItems) {
                list.add(obj);
            }
        }
        Iterator removeIter = list.iterator();
        while (removeIter.hasNext()) {
            obj = removeIter.next();
            component.getChildren().remove(obj);
        }

        // 放入返回列表中一些需要的信息，其余信息还可以从java model中直接获取
        String result = "{'info':''}";
        System.out.println(":::::::::::::::::::::: the result is:" + result);
        super.setResult(result);
    }
}
