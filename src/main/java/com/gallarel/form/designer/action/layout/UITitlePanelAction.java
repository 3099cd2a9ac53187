/*
 * Builds a title panel with default settings in the designer and, on update, writes a script
 * string that brings the rendered panel in line with an edited copy. initComponent sets a fixed
 * style, a title and hidden header buttons, then adds a panel content child and a header control
 * child. update checks the component id and loads both the model's current panel and the edited
 * temp panel. It first emits a setProperties call for the title panel. It then either swaps the
 * content panel or updates it in place. Last, it puts the edited panel into the old panel's slot
 * in the parent and stores the script as the result.
 */
package com.gallarel.form.designer.action.layout;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.designer.action.FormDesignerException;
import com.gallarel.form.model.component.layout.HeaderControl;
import com.gallarel.form.model.component.layout.PanelContent;
import com.gallarel.form.model.component.layout.UITitlePanel;
import com.gallarel.form.model.config.UIComponentFactory;
import com.gallarel.form.render.designtime.layout.LayoutRenderHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.util.Iterator;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class UITitlePanelAction extends AbstractComponentAction {

    /**
     * Children are added in a fixed order, panel content first and header control second; update
     * later picks the first PanelContent child it finds.
     */
    protected void initComponent(MUIComponent component) {
        UITitlePanel titlePanel = (UITitlePanel) component;
        super.initBasicInfo(titlePanel);
        titlePanel.setStyle("width:100%;height:400px");
        titlePanel.setTitle("标题面板");

        // All four header extras start switched off, so a new panel shows only its title.
        titlePanel.setShowCloseButton(false);
        titlePanel.setShowMaximizeButton(false);
        titlePanel.setShowMinimizeButton(false);
        titlePanel.setShowHeaderIcon(false);

        //设置PanelContent
        PanelContent panelContent = (PanelContent) UIComponentFactory.getComponentByName("PanelContent");
        // The child gets its basic info from the same helper as the panel, before it is attached.
        super.initBasicInfo(panelContent);

        titlePanel.getChildren().add(panelContent);

        //设置HeaderControl
        HeaderControl headerControl =
                (HeaderControl) UIComponentFactory.getComponentByName("HeaderControl");
        super.initBasicInfo(headerControl);
        titlePanel.getChildren().add(headerControl);
    }

    public void update() throws FormDesignerException {
        // A null or blank id is rejected before any lookup is made.
        if (this.getComponentId() == null || this.getComponentId().trim().length() == 0) {
            throw new FormDesignerException("invalid component id");
        }
        // The old panel comes from the model by id and the new one is the edited temp copy; both
        // must exist or update throws.
        UITitlePanel oldTitlePanel = (UITitlePanel) this.getComponentById(this.getComponentId());
        UITitlePanel newTitlePanel = (UITitlePanel) this.getTempComponent();
        if (oldTitlePanel == null || newTitlePanel == null) {
            throw new FormDesignerException("invalid component");
        }
        MFacesContext context = this.getContext();

        //获取titlePanel的ID
        String titlePanelId = newTitlePanel.getClientId(context);
        // The client id is turned into the script-side identifier; this is the receiver of
        // removeItem/addItem below.
        String titlePanelID = RenderKitUtils.getMatrixComponentID(titlePanelId);

        StringBuffer resultSB = new StringBuffer();
        //更新TitlePanel的属性
        resultSB.append(this.updateTitlePanelAttribute(newTitlePanel));

        //获取PanelContent
        PanelContent newPanel = null;
        // Later steps call methods on newPanel, so the edited title panel needs a PanelContent
        // child; only the first match is used.
        Iterator iter = newTitlePanel.getChildren().iterator();
        while (iter.hasNext()) {
            MUIComponent uicom = (MUIComponent) iter.next();
            if (uicom instanceof PanelContent) {
                newPanel = (PanelContent) uicom;
                break;
            }
        }

        // This is true only when src flips between blank and non-blank. Old "" and new "a.html"
        // gives true, and so does the reverse. Old "a.html" and new "b.html" gives false and is
        // handled by the property update.
        boolean changePanel=false;
        if (oldTitlePanel.getSrc()!=null&&oldTitlePanel.getSrc().trim().length()>0){
            if (newTitlePanel.getSrc()==null||newTitlePanel.getSrc().trim().length()==0){
                changePanel=true;
            }
        }else{
            if (newTitlePanel.getSrc()!=null&&newTitlePanel.getSrc().trim().length()>0){
                changePanel=true;
            }
        }

        //新建一个PanelContent
        if (changePanel) {
            //移除原有的PanelContent
            resultSB.append(titlePanelID +
                    ".removeItem(" + RenderKitUtils.getMatrixComponentID(newPanel.getOldId()) + ");");

            //创建新的PanelContent
            resultSB.append(titlePanelID +
                    ".addItem(" + LayoutRenderHelper.renderPanel(context, newPanel) + ");");
        }
        //更新PanelContent
        else {
            resultSB.append(this.updatePanelContentAttribute(newTitlePanel, newPanel));
        }

        // Putting the edited panel at the old index keeps sibling order in the parent; this
        // happens only after the whole script is built.
        MUIComponent oldParent = oldTitlePanel.getParent();
        int oldIndex = oldParent.getChildren().indexOf(oldTitlePanel);
        //新的组件放入模型
        oldParent.getChildren().set(oldIndex, newTitlePanel);
        this.setResult(resultSB.toString());

    }

    /**
     * The script addresses the object by its old id, because that is the name it still has on the
     * client side; the result has the form X.setProperties({...});.
     */
    private String updateTitlePanelAttribute(UITitlePanel titlePanel) {
        StringBuffer attrSB = new StringBuffer();
        //获取原有的id
        String oldClientId = titlePanel.getOldId();
        attrSB.append(RenderKitUtils.getMatrixComponentID(oldClientId) + ".setProperties(");
        attrSB.append("{");
        attrSB.append(LayoutRenderHelper.renderTitlePanelAttributes(this.getContext(), titlePanel));
        attrSB.append("}");
        attrSB.append(");");
        return attrSB.toString();
    }

    /**
     * The object is addressed by its old id and its ID, id and name are set to the new client id,
     * so later scripts can reach it under the new name.
     */
    private String updatePanelContentAttribute(UITitlePanel titlePanel, PanelContent panelContent) {
        StringBuffer attrSB = new StringBuffer();
        //获取原有的id
        String oldPanelId = panelContent.getOldId();
        String newPanelId = panelContent.getClientId(this.getContext());
        attrSB.append(RenderKitUtils.getMatrixComponentID(oldPanelId));
        attrSB.append(".setProperties({");
        attrSB.append("ID:\"" + RenderKitUtils.getMatrixComponentID(newPanelId) + "\"");
        attrSB.append(",id" + ":\"" + newPanelId + "\"");
        attrSB.append(",name" + ":\"" + newPanelId + "\"");
         // When the title panel's src gives a non-empty URL fragment, that fragment is appended
         // and the margin attributes are skipped entirely.
         String src=LayoutRenderHelper.getPanelContentURL(titlePanel.getSrc());
        if (src!=null&&src.trim().length()>0){
            attrSB.append(","+src);
        }else{
        //属性
        //bottomMargin
        Integer layoutBottomMargin = titlePanel.getLayoutBottomMargin();
        // Only positive margins are written; null or 0 is left out. For example, a margin of 5
        // gives ",layoutMargin:5".
        if (layoutBottomMargin != null && layoutBottomMargin.intValue() > 0) {
            attrSB.append(",layoutBottomMargin:" + layoutBottomMargin);
        }
        //leftMargin
        Integer layoutLeftMargin = titlePanel.getLayoutLeftMargin();
        if (layoutLeftMargin != null && layoutLeftMargin.intValue() > 0) {
            attrSB.append(",layoutLeftMargin:" + layoutLeftMargin);
        }
        //layoutMargin
        Integer layoutMargin = titlePanel.getLayoutMargin();
        if (layoutMargin != null && layoutMargin.intValue() > 0) {
            attrSB.append(",layoutMargin:" + layoutMargin);
        }
        //rightMargin
        Integer layoutRightMargin = titlePanel.getLayoutRightMargin();
        if (layoutRightMargin != null && layoutRightMargin.intValue() > 0) {
            attrSB.append(",layoutRightMargin:" + layoutRightMargin);
        }
        //topMargin
        Integer layoutTopMargin = titlePanel.getLayoutTopMargin();
        if (layoutTopMargin != null && layoutTopMargin.intValue() > 0) {
            attrSB.append(",layoutTopMargin:" + layoutTopMargin);
        }
        }
        // Closes both the property object and the call, whichever branch ran.
        attrSB.append("});");
        return attrSB.toString();
    }

}
