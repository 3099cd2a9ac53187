/*
 * Creates numbered tab panels for the designer and recognises tab objects for the inherited
 * mixed-action logic.
 */
package com.gallarel.form.designer.action.layout;

import com.gallarel.form.designer.action.AbstractMixedAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.layout.TabPanel;
import com.gallarel.form.model.config.ComponentUtil;

import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class TabPanelAction extends AbstractMixedAction{

	@Override
	protected MUIComponent getNewComponent() {
		Map sessionMap = MFacesContext.getCurrentInstance().getExternalContext().getSessionMap();
		MUIComponent component = (MUIComponent) sessionMap.get(ActionConstants.COMPONENT_MODEL);
		
		TabPanel tab=new TabPanel();
		String numberStr=ComponentUtil.getNewComponentNumber(getRequest().getSession(),tab.getTagName());
		String numberStr2 = ComponentUtil.getValidComponentNumber(component,tab.getTagName());
		// The larger number wins: a session counter of 3 and a model number of 5 give an id of the
		// tag name plus 5 and the title 标签5; both strings must parse as integers.
		if(numberStr2!=null &&Integer.valueOf(numberStr2).intValue()>Integer.valueOf(numberStr).intValue()){
			numberStr = numberStr2;
		}
		tab.setId(tab.getTagName()+numberStr);
		tab.setName("标签"+numberStr);
		tab.setTitle("标签"+numberStr);
		return tab;
	}

	@Override
	protected boolean getType(Object obj) {
		// True only for TabPanel instances.
		if(obj instanceof TabPanel){
			return true;
		}else{
			return false;
		}
	}

}
