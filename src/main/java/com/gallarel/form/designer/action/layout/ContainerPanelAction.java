package com.gallarel.form.designer.action.layout;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.designer.action.FormDesignerException;
import com.gallarel.form.model.component.layout.ContainerPanel;
import com.gallarel.form.render.designtime.layout.LayoutRenderHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class ContainerPanelAction extends AbstractComponentAction {
	

    protected void initComponent(MUIComponent component){

    }
    
	  /**
	   * Swaps the stored panel for the edited copy and returns client script that updates the
	   * rendered panel to match.
	   */
	  @Override
	public void update() throws FormDesignerException{
		
		//check if component includes a valid id attribute
		if(this.getComponentId() == null || this.getComponentId().trim().length() == 0){
		    throw new FormDesignerException("invalid component id");
		}
		//get the component from form model by id
		ContainerPanel oldComponent = (ContainerPanel)this.getComponentById(this.getComponentId());
		ContainerPanel tempCom = (ContainerPanel)this.getTempComponent();//new ContainerPanel
		if(oldComponent == null || tempCom == null){
		    throw new FormDesignerException("invalid component");
		}
		
		MFacesContext context = this.getContext();
		
		
		//combine the new attribute results and old result
		String containerId = tempCom.getClientId(context);
		String containerID = RenderKitUtils.getMatrixComponentID(containerId);
		StringBuffer resultSB = new StringBuffer();
		
		//ContainerPanel attributes
		resultSB.append(this.updateContainerPanelAttribute(tempCom));
		
		//border panel
		boolean changePanel = false;
		// The members are cleared when the URL is switched on or off, and also when an old URL
		// panel is replaced by a new one.
		if(oldComponent.getUrl() != null && oldComponent.getUrl().trim().length() > 0){//old panel has a url
			if(tempCom.getUrl() == null || tempCom.getUrl().trim().length() == 0){//new panel has no url any more
				//delete the old panel
				changePanel = true;
			}else{//new panel still has a url
				//delete the old url panel before the new one is added
				changePanel = true;
			}
		}else{//old panel has no url
			if(tempCom.getUrl() != null && tempCom.getUrl().trim().length() > 0){//new panel has a url
				//delete the old panel
				changePanel = true;
			}
		}
		
		if(changePanel == true){
			// The isDropAction flag is raised only around the member removal.
			resultSB.append("isc.MH.isDropAction=true;");
			resultSB.append(containerID + ".removeMembers(" + containerID + ".getMembers());");
			resultSB.append("isc.MH.isDropAction=false;");
		}
		
		// A URL panel is added after any clearing so the new content does not get removed again.
		if(tempCom.getUrl() != null && tempCom.getUrl().trim().length() > 0){
			resultSB.append(this.updateURLPanel(context, tempCom));
		}
		
		//update the model
		MUIComponent oldParent = oldComponent.getParent();
		// The copy takes the old component's slot, keeping its position among its siblings. The
		// old component must still be a child of its parent.
		int oldIndex = oldParent.getChildren().indexOf(oldComponent);
		oldParent.getChildren().set(oldIndex, tempCom);
		
		setResult(resultSB.toString());
	}
	
	
	private String updateContainerPanelAttribute(ContainerPanel containerPanel){
		StringBuffer attrSB = new StringBuffer();
		String oldId = containerPanel.getOldId();
				
		// setProperties is aimed at the old client id, the name the client still uses before any
		// rename.
		String containerID = RenderKitUtils.getMatrixComponentID(oldId);
		attrSB.append(containerID).append(".setProperties({");
		attrSB.append(LayoutRenderHelper.renderContainerPanelAttributes(this.getContext(),containerPanel));
		attrSB.append("});");
		
		return attrSB.toString();
	}
	
	private String updateURLPanel(MFacesContext context, ContainerPanel panel){
		StringBuffer attrSB = new StringBuffer();
		String containerID = RenderKitUtils.getMatrixComponentID(panel.getClientId(this.getContext()));
		attrSB.append(containerID).append(".addMember(");
		// The URL content is built from the container panel and passed as the argument to
		// addMember.
		attrSB.append(LayoutRenderHelper.renderURLPanelOfContainerPanel(context, panel));
		attrSB.append(");");
		return attrSB.toString();
	}
}
