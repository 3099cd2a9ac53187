/*
 * Builds a vertical container holding two border panels and, on update, compares the model's
 * panels with the edited copy to write a client-side script. Panels are matched by comparing each
 * edited panel's oldId with an old panel's client id. The first pass removes old panels that have
 * no match. The second pass creates panels with no oldId, recreates panels whose URL-panel flag
 * changed, and updates the rest in place. The third pass moves panels whose position differs,
 * counting positions against oldPanels2, the survivors of the first pass. The edited container
 * then takes the old one's slot in the parent.
 */
package com.gallarel.form.designer.action.layout;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.designer.action.FormDesignerException;
import com.gallarel.form.model.component.layout.BorderPanel;
import com.gallarel.form.model.component.layout.VerticalContainer;
import com.gallarel.form.model.config.UIComponentFactory;
import com.gallarel.form.render.designtime.layout.LayoutRenderHelper;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class VerticalContainerAction extends AbstractComponentAction {

    protected void initComponent(MUIComponent component) {
        VerticalContainer vContainer = (VerticalContainer) component;
        vContainer.setStyle("width:100%;height:100%;");
        // numberStr from initBasicInfo becomes part of both child ids and names, as tagName +
        // numberStr + "Panel1" or "Panel2".
        String numberStr=super.initBasicInfo(vContainer);
        //创建初始化的包含两个BorderPanel
        BorderPanel lborderPanel = (BorderPanel) UIComponentFactory.
                getComponentByName("BorderPanel");
                // Only the first panel gets a height of 50%; the second gets no style.
                lborderPanel.setStyle("height:50%");
                lborderPanel.setId(lborderPanel.getTagName()+numberStr+"Panel1");
                lborderPanel.setName(lborderPanel.getTagName()+numberStr+"Panel1");
                vContainer.getChildren().add(lborderPanel);
        BorderPanel rborderPanel = (BorderPanel) UIComponentFactory.
                getComponentByName("BorderPanel");
                // The second panel's id and name are built from lborderPanel's tag name.
                rborderPanel.setId(lborderPanel.getTagName()+numberStr+"Panel2");
                rborderPanel.setName(lborderPanel.getTagName()+numberStr+"Panel2");
                vContainer.getChildren().add(rborderPanel);
    }

    public void update() throws FormDesignerException {
        if (this.getComponentId() == null || this.getComponentId().trim().length() == 0) {
            throw new FormDesignerException("invalid component id");
        }
        VerticalContainer component = (VerticalContainer) this.getComponentById(this.getComponentId());
        VerticalContainer tempCom = (VerticalContainer) this.getTempComponent();
        if (component == null || tempCom == null) {
            throw new FormDesignerException("invalid component");
        }
        MFacesContext context = this.getContext();

        //克隆原有的对象
        VerticalContainer copyVContainer = (VerticalContainer)FormDesignerHelper.cloneComponent(component);

        //获取容器的ID
        String containerId = tempCom.getClientId(context);
        String containerID = RenderKitUtils.getMatrixComponentID(containerId);

        List oldPanels = copyVContainer.getChildren();
        List newPanels = tempCom.getChildren();
        // Null child lists are treated as empty, so the loops below run zero times.
        if (oldPanels == null) {
            oldPanels = new ArrayList();
        }
        if (newPanels == null) {
            newPanels = new ArrayList();
        }
        //复制一份原有的panels,方便比较
        List<MUIComponent> oldPanels2 = new ArrayList<MUIComponent>();
        oldPanels2.addAll(oldPanels);

        StringBuffer resultSB = new StringBuffer();
        //更新属性
        resultSB.append(this.updateContainerAttribute(tempCom));

        //比较原有的panel,有哪些删除了，进行同步
        Iterator oit = oldPanels.iterator();
        while (oit.hasNext()) {
            Object oldObj = oit.next();
            if (!(oldObj instanceof BorderPanel)) {
                continue;
            }
            BorderPanel oldPanel = (BorderPanel) oldObj;
            String oldClientId = oldPanel.getClientId(context);
            boolean isDeleted = true;
            Iterator nit = newPanels.iterator();
            while (nit.hasNext()) {
                MUIComponent newObj = (MUIComponent) nit.next();
                if (newObj instanceof BorderPanel) {
                    BorderPanel newPanel = (BorderPanel) newObj;
                    if (oldClientId.equals(newPanel.getOldId())) {
                        isDeleted = false;
                        break;
                    }
                }
            }
            //需要删除
            if (isDeleted) {
                resultSB.append(containerID + ".removeMember(" +
                                RenderKitUtils.getMatrixComponentID(oldClientId) + ");");
                //移除原有的
                oldPanels2.remove(oldPanel);
            }
        }
        // Declares the script variable that the ordering pass reuses.
        resultSB.append("var tempPanel = null;");
        //更新新设置的border
        int index = 0;
        for (int i = 0; i < newPanels.size(); i++) {
            Object obj = newPanels.get(i);
            if (!(obj instanceof BorderPanel)) {
                continue;
            }
            BorderPanel newPanel = (BorderPanel) newPanels.get(i);
            String oldId = newPanel.getOldId();
            // A panel with no oldId is new and is appended without a position. Its oldId is set so
            // the ordering pass has a non-null id; since no survivor matches, oindex ends at the
            // last old position.
            if (oldId == null || oldId.trim().length() == 0){
                newPanel.setOldId(newPanel.getClientId(context));
                resultSB.append(this.createNewPanel(newPanel, containerID, null));
            }else{
                //获取原有的panel
                BorderPanel oldPanel = null;
                int oindex = -1;
                Iterator it = oldPanels2.iterator();
                while (it.hasNext()) {
                    MUIComponent tempPanel = (MUIComponent) it.next();
                    if (!(tempPanel instanceof BorderPanel)) {
                        continue;
                    }
                    oindex++;
                    if (oldId.equals(tempPanel.getClientId(context))) {
                        oldPanel = (BorderPanel) tempPanel;
                        break;
                    }
                }
                //需要更换类型，则先删除后添加，否则更新属性
                if (!("" + newPanel.getIsURLPanel()).equals("" +
                                                             oldPanel.getIsURLPanel())) {
                    //移除
                    resultSB.append(containerID + ".removeMember(" +
                                    RenderKitUtils.getMatrixComponentID(oldId) + ");");
                    //创建新的
                    resultSB.append(this.createNewPanel(newPanel, containerID,
                            new Integer(index)));
                }
                //更新属性
                else {
                    // Otherwise the panel is updated in place through setProperties.
                    resultSB.append(this.updatePanelAttribute(newPanel, containerID));
                }
            }
            index++;
        }

        //移除完再处理顺序的问题(移除原有的，在添加到新的,确保位置)
        //逐一比较前面的顺序，如果不一致，直接移动，后面的元素自动都会前移
        index = 0;
        resultSB.append("var tempPanel = null;");
        for (int i = 0; i < newPanels.size(); i++) {
            Object obj = newPanels.get(i);
            if (!(obj instanceof BorderPanel)) {
                continue;
            }
            BorderPanel newPanel = (BorderPanel) newPanels.get(i);
            String oldId = newPanel.getOldId();
            boolean isOrder = false;
            int oindex = -1;
            Iterator it = oldPanels2.iterator();
            while (it.hasNext()) {
                MUIComponent tempPanel = (MUIComponent) it.next();
                if (!(tempPanel instanceof BorderPanel)) {
                    continue;
                }
                oindex++;
                if (oldId.equals(tempPanel.getClientId(context))) {
                    break;
                }
            }
            if (index != oindex) {
                isOrder = true;
            }
            if (isOrder) {
                // The panel is referred to by its current client id, the value the update pass
                // wrote into its id and name.
                resultSB.append("tempPanel=" +
                                RenderKitUtils.getMatrixComponentID(newPanel.getClientId(
                        context))
                                + ";");
                resultSB.append(containerID + ".removeMember(tempPanel);");
                resultSB.append(containerID + ".addMember(tempPanel," + index +
                                ");tempPanel=null;");
            }
            index++;
        }
        resultSB.append("var tempPanel = null;");
        // The edited container replaces the old one at the same parent index, so the model keeps
        // its order.
        MUIComponent oldParent = component.getParent();
        int oldIndex = oldParent.getChildren().indexOf(component);
        //新的组件放入模型
        oldParent.getChildren().set(oldIndex, tempCom);
        this.setResult(resultSB.toString());
    }

    /**
     * 更新VerticalContainer的属性
     * @param container VerticalContainer
     * @return String
     */
    private String updateContainerAttribute(VerticalContainer container) {
        StringBuffer attrSB = new StringBuffer();
        //获取原有的id
        String oldClientId = container.getOldId();
        // The container is addressed by its old id, as on the client side it has not yet been
        // renamed.
        attrSB.append(RenderKitUtils.getMatrixComponentID(oldClientId) +
                      ".setProperties(");
        attrSB.append("{");
        attrSB.append(LayoutRenderHelper.renderVerticalContainerAttributes(this.getContext(),
                container));
        attrSB.append("}");
        attrSB.append(");");
        return attrSB.toString();
    }

    /**
     * 更新BorderPanel属性
     * @param borderPanel BorderPanel
     * @return String
     */
    private String updatePanelAttribute(BorderPanel borderPanel,
                                        String containerID) {
        // The object at the old id is renamed to the new client id. For URL panels, a second
        // setProperties call then sends the URL fragment to the object under the new client id.
        StringBuffer attrSB = new StringBuffer();
        //获取原有的id
        String oldClientId = borderPanel.getOldId();
        String clientId = borderPanel.getClientId(this.getContext());
        attrSB.append(RenderKitUtils.getMatrixComponentID(oldClientId) +
                      ".setProperties(");
        attrSB.append("{");
        attrSB.append("id:\"" + clientId + "\"");
        attrSB.append(",name:\"" + clientId + "\"");
        attrSB.append(LayoutRenderHelper.renderBorderPanelAttributes(borderPanel));
        attrSB.append("}");
        attrSB.append(");");
        if (borderPanel.getIsURLPanel()) {
            String url = borderPanel.getViewURL();
            attrSB.append(RenderKitUtils.getMatrixComponentID(borderPanel.
                    getClientId(this.getContext()))
                          +
                          ".setProperties({" +
                          LayoutRenderHelper.getPanelContentURL(url) +
                          "});");
        }
        return attrSB.toString();
    }

    /**
     * 创建新的panel
     * @param borderPanel BorderPanel
     * @param containerID String
     * @param position Integer
     * @return String
     */
    private String createNewPanel(BorderPanel borderPanel, String containerID, Integer position) {
        // A null position emits addMember(panel), and a given one emits addMember(panel,2) for
        // position 2.
        StringBuffer panelSB = new StringBuffer();
        panelSB.append(containerID + ".addMember(");
        panelSB.append(LayoutRenderHelper.renderPanel(this.getContext(), borderPanel)
                       );
        if (position!=null){
            panelSB.append(","+position);
        }
        panelSB.append(");");
        return panelSB.toString();
    }

}
