/*
 * Builds and updates horizontal containers that are split into border panels. initComponent gives
 * a new container two BorderPanel children. update compares the stored container with the edited
 * temporary one and emits a client script: container properties, removeMember calls for panels
 * that are gone, addMember calls or property updates for the rest, and a reordering pass. It then
 * swaps the edited container into the parent's children. A panel is matched by comparing its oldId
 * with an old panel's client id, and children that are not BorderPanel are skipped throughout.
 */
package com.gallarel.form.designer.action.layout;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.designer.action.FormDesignerException;
import com.gallarel.form.model.component.layout.BorderPanel;
import com.gallarel.form.model.component.layout.HorizontalContainer;
import com.gallarel.form.model.config.UIComponentFactory;
import com.gallarel.form.render.designtime.layout.LayoutRenderHelper;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class HorizontalContainerAction extends AbstractComponentAction {

    /**
     * call super class initBasicInfo method for setting the basic attributes ,
     * then set specific attributes
     */
    protected void initComponent(MUIComponent component){
    	// The component must be a HorizontalContainer. initBasicInfo sets the shared attributes
    	// and returns the number string used for the panel ids below.
    	HorizontalContainer hContainer = (HorizontalContainer)component;
    
        String numberStr = super.initBasicInfo(hContainer);
        hContainer.setStyle("width:100%;height:100%;");
        
        //create left panel
        BorderPanel lborderPanel = (BorderPanel)UIComponentFactory.getComponentByName("BorderPanel");
        // Panel ids and names are built from the container's tag name and number. Number 2, for
        // example, gives the tag name followed by "2Panel1" and "2Panel2".
        lborderPanel.setId(hContainer.getTagName()+numberStr + "Panel1");
        lborderPanel.setName(hContainer.getTagName()+numberStr + "Panel1");
        // Only the left panel gets a 50% width; the right panel keeps its default style.
        lborderPanel.setStyle("width:50%");
        
        hContainer.getChildren().add(lborderPanel);

        // create right panel
        BorderPanel rborderPanel = (BorderPanel)UIComponentFactory.getComponentByName("BorderPanel");
        rborderPanel.setId(hContainer.getTagName()+numberStr + "Panel2");
        rborderPanel.setName(hContainer.getTagName()+numberStr + "Panel2");
        hContainer.getChildren().add(rborderPanel);
        
    }
    
    
    /**
     * update the container and its panels, building the script that
     * removes, adds, updates and reorders the panels on the client
     */
    @Override
    public void update() throws FormDesignerException {
        // A blank id or a failed lookup throws FormDesignerException before any script is built or
        // the model is changed.
        if ((this.getComponentId() == null)
                || (this.getComponentId().trim().length() == 0)) {
            throw new FormDesignerException("invalid component id");
        }
        HorizontalContainer component= (HorizontalContainer) this.getComponentById(this
                .getComponentId());
        HorizontalContainer tempCom = (HorizontalContainer) this.getTempComponent();// new
                                                                // horizontal
                                                                // container
        if ((component == null) || (tempCom == null)) {
            throw new FormDesignerException("invalid component");
        }

        MFacesContext context = this.getContext();
        // Old panels are read from a clone of the stored container, so the stored instance is not
        // touched while its panels are compared.
        HorizontalContainer copyHContainer= (HorizontalContainer) FormDesignerHelper.cloneComponent(component);
        // combine the new attribute results and old result
        String containerId = tempCom.getClientId(context);
        String containerID = RenderKitUtils.getMatrixComponentID(containerId);
        
        
        List oldPanels = copyHContainer.getChildren();
        List newPanels = tempCom.getChildren();
        // Null child lists count as empty, so the loops below need no null checks.
        if(oldPanels == null){
        	oldPanels = new ArrayList();
        }
        if(newPanels == null){
        	newPanels = new ArrayList();
        }
        // oldPanels2 is a working copy. Deleted panels are removed from it, so later position
        // lookups count only the panels that remain.
        List oldPanels2 = new ArrayList();
        oldPanels2.addAll(oldPanels);
        StringBuffer resultSB = new StringBuffer();


        // Container properties are emitted first, addressed through the container's old id.
        resultSB.append(this.updateHorizontalContainerAttribute(tempCom));


        // Deletion pass: an old panel whose client id matches no new panel's oldId is removed on
        // the client and dropped from oldPanels2.
        for (Iterator oit = oldPanels.iterator(); oit.hasNext();) {
        	Object obj = oit.next();
        	if(!(obj instanceof BorderPanel)){
        		continue;
        	}
            BorderPanel oldPanel = (BorderPanel) obj;
            String oldClientId = oldPanel.getClientId(context);
            boolean isDeleted = true;
            for (Iterator nit = newPanels.iterator(); nit.hasNext();) {
                MUIComponent newPanel = (MUIComponent) nit.next();
                if (!(newPanel instanceof BorderPanel)) {
                    continue;
                }
                if (oldClientId.equals(((BorderPanel) newPanel).getOldId())) {
                    isDeleted = false;
                    break;
                }

            }
            if (isDeleted) {
                resultSB.append(containerID).append(".removeMember(").append(
                        RenderKitUtils.getMatrixComponentID(oldClientId)).append(
                        ");");
                oldPanels2.remove(oldPanel);
            }
        }

        
        // index counts only the BorderPanel entries among the new children, giving each panel's
        // target position.
        int index = 0;
        for (int i = 0; i < newPanels.size(); i++) {
            Object obj = newPanels.get(i);
            if(!(obj instanceof BorderPanel)){
        		continue;
        	}
            BorderPanel newPanel = (BorderPanel) newPanels.get(i);
            String oldId = newPanel.getOldId();
            boolean isOrder = false;
              
            // A blank oldId marks a new panel. Its oldId is set to its current client id, and it
            // is appended with no position argument.
            if (oldId == null || oldId.trim().length() == 0) {// new component
                newPanel.setOldId(newPanel.getClientId(context));
                resultSB.append(this.createNewPanel(newPanel, containerID, null));
            } else {// old component or exchange component positive
                BorderPanel oldPanel = null;
                int oindex = -1;
                // Looks for the remaining old panel whose client id equals this panel's oldId.
                for (Iterator it = oldPanels2.iterator(); it.hasNext();) {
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
                // The isURLPanel flags are compared as strings. If they differ, the client member
                // is removed and rebuilt at position index; otherwise only its properties are
                // updated in place.
                if (!String.valueOf(newPanel.getIsURLPanel())
                        .equals(String.valueOf(oldPanel.getIsURLPanel()))) {
                    resultSB.append(containerID).append(".removeMember(").append(RenderKitUtils.getMatrixComponentID(oldId)).append(");");
                    resultSB.append(this.createNewPanel(newPanel, containerID, Integer.valueOf(index)));
                } else {
                    resultSB.append(this.updatePanelAttribute(newPanel, containerID));
                }
            }
            index++;

        }

       
        // Ordering pass: each panel's index among new BorderPanels is compared with its position
        // in oldPanels2, and a mismatch moves the client member to index. Example: old A,B edited
        // to B,A. B has index 0 but oindex 1, so it moves to 0, giving B,A. A has index 1 but
        // oindex 0, so it moves to 1, and the order stays B,A.
        index = 0;
        resultSB.append("var tempPanel = null;");
        for (int i = 0; i < newPanels.size(); i++) {
        	 Object obj = newPanels.get(i);
             if(!(obj instanceof BorderPanel)){
         		continue;
         	 }
            BorderPanel newPanel = (BorderPanel) newPanels.get(i);
            String oldId = newPanel.getOldId();
            boolean isOrder = false;

            int oindex = -1;
            for (Iterator it = oldPanels2.iterator(); it.hasNext();) {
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
                // The panel is addressed by its new client id, the ID that updatePanelAttribute
                // sets earlier in the same script.
                resultSB.append("tempPanel=").append(RenderKitUtils.getMatrixComponentID(newPanel.getClientId(context))).
                	append(";").
                append(containerID).append(".removeMember(tempPanel);").
                append(containerID).append(".addMember(tempPanel,").append(index).append(");tempPanel=null;");
            }
            index++;
        }
        resultSB.append("var tempPanel = null;");
        // The edited container replaces the stored one at the same position in its parent's
        // children only after the whole script is built.
        MUIComponent oldParent = component.getParent();
        int oldIndex = oldParent.getChildren().indexOf(component);
        oldParent.getChildren().set(oldIndex, tempCom);

        setResult(resultSB.toString());
    }

    /**
     * Addresses the client object named from the container's oldId and wraps the rendered
     * attributes in one setProperties call.
     */
    private String updateHorizontalContainerAttribute(HorizontalContainer container){
		StringBuffer attrSB = new StringBuffer();
		String oldClientId= container.getOldId();
		
				
		attrSB.append(RenderKitUtils.getMatrixComponentID(oldClientId)).append(".setProperties(");
		attrSB.append("{");
		attrSB.append(LayoutRenderHelper.renderHorizontalContainerAttributes(this.getContext(), container));
		attrSB.append("}");
		attrSB.append(");");
		return attrSB.toString();
	}

    /**
     * Addresses the panel by its old client id and sets ID, id and name to the new client id, so a
     * renamed panel is also renamed on the client. URL panels get a second setProperties call on
     * the new ID that resets their content URL.
     */
    private String updatePanelAttribute(BorderPanel borderPanel, String containerID){
		StringBuffer attrSB = new StringBuffer();
		String oldClientId= borderPanel.getOldId();
		String clientId = borderPanel.getClientId(this.getContext());
		
				
		attrSB.append(RenderKitUtils.getMatrixComponentID(oldClientId)).append(".setProperties(");
		attrSB.append("{");
		attrSB.append("ID:\"").append(RenderKitUtils.getMatrixComponentID(clientId)).append("\"");
		attrSB.append(",id:\"").append(clientId).append("\"");
		attrSB.append(",name:\"").append(clientId).append("\"");
		
		attrSB.append(LayoutRenderHelper.renderBorderPanelAttributes(borderPanel));
		attrSB.append("}");
		attrSB.append(");");
		
		if(borderPanel.getIsURLPanel()){
			attrSB.append(RenderKitUtils.getMatrixComponentID(borderPanel.getClientId(this.getContext()))).
				append(".setProperties({")
				.append(LayoutRenderHelper.getPanelContentURL(borderPanel.getViewURL()))
				.append("});");
		}
		return attrSB.toString();
	}
    
	/**
	 * Appends the rendered panel to the container. A null position adds no index argument;
	 * position 1 yields "addMember(<panel>,1);".
	 */
	private String createNewPanel(BorderPanel borderPanel, String containerID, Integer position){
		StringBuffer panelSB = new StringBuffer();
		panelSB.append(containerID).append(".addMember(");
		panelSB.append(LayoutRenderHelper.renderPanel(this.getContext(), borderPanel));
		if(position != null){
			panelSB.append(",").append(position.intValue());
		}
		panelSB.append(");");
		return panelSB.toString();
	}


}
