/*
 * Creates new BorderPanel components for the designer and tells the inherited mixed-action logic
 * which objects are border panels. getNewComponent numbers the panel with the larger of two
 * values: the next number ComponentUtil issues from the session for the tag, and the number
 * ComponentUtil derives from the component stored under COMPONENT_MODEL.
 */
package com.gallarel.form.designer.action.layout;

import com.gallarel.form.designer.action.AbstractMixedAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.layout.BorderPanel;
import com.gallarel.form.model.config.ComponentUtil;

import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class BorderPanelAction extends AbstractMixedAction {

    protected MUIComponent getNewComponent(){
        Map sessionMap = MFacesContext.getCurrentInstance().getExternalContext().getSessionMap();
        MUIComponent component = (MUIComponent)sessionMap.get(ActionConstants.COMPONENT_MODEL);

        BorderPanel tab = new BorderPanel();
        
        String numberStr = ComponentUtil.getNewComponentNumber(getRequest().getSession(),tab.getTagName());
        String numberStr2 = ComponentUtil.getValidComponentNumber(component,tab.getTagName());
        // Both numbers are parsed as integers. If the session gives "3" and the model gives "5",
        // the id becomes the tag name plus 5 and the name becomes the label prefix plus 5.
        if(numberStr2 != null && Integer.valueOf(numberStr2).intValue() > Integer.valueOf(numberStr).intValue()){
        	numberStr = numberStr2;
        }
        
        tab.setId(tab.getTagName() + numberStr);
        tab.setName("分栏" + numberStr);
        return tab;
    }

    @Override
    protected boolean getType(Object obj) {
        // True only for BorderPanel instances, subclasses included.
        if(obj instanceof BorderPanel){
            return true;
        }
        else{
            return false;
        }
    }
}
