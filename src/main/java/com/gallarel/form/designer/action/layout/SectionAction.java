/*
 * Creates new Section components for the designer, each pre-filled with a SectionContent child
 * followed by a HeaderControl child. It also tells the inherited mixed-action logic which objects
 * are sections. Each id is the tag name plus a number. The number is the larger of the session
 * counter from ComponentUtil and the number ComponentUtil derives from the component stored under
 * COMPONENT_MODEL.
 */
package com.gallarel.form.designer.action.layout;

import com.gallarel.form.designer.action.AbstractMixedAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.layout.HeaderControl;
import com.gallarel.form.model.component.layout.Section;
import com.gallarel.form.model.component.layout.SectionContent;
import com.gallarel.form.model.config.ComponentUtil;

import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class SectionAction extends AbstractMixedAction {

    protected MUIComponent getNewComponent(){
        Map sessionMap = MFacesContext.getCurrentInstance().getExternalContext().getSessionMap();
        MUIComponent component = (MUIComponent)sessionMap.get(ActionConstants.COMPONENT_MODEL);

        Section section= new Section();
        String numberStr = ComponentUtil.
        	getNewComponentNumber(getRequest().getSession(),section.getTagName());
        String numberStr2 = ComponentUtil.getValidComponentNumber(component,section.getTagName());
        // Numbers are compared as integers, not strings. A session value of "9" and a model value
        // of "10" pick 10, where a string comparison would pick 9.
        if(numberStr2 != null && Integer.valueOf(numberStr2).intValue() > Integer.valueOf(numberStr).intValue()){
        	numberStr = numberStr2;
        }
        section.setId(section.getTagName() + numberStr);
        section.setName("Section" + numberStr);
    
        
        SectionContent content = new SectionContent();
        numberStr = ComponentUtil.getNewComponentNumber(getRequest().getSession(),content.getTagName());
        numberStr2 = ComponentUtil.getValidComponentNumber(component,content.getTagName());
        if(numberStr2 != null && Integer.valueOf(numberStr2).intValue() > Integer.valueOf(numberStr).intValue()){
        	numberStr = numberStr2;
        }
        content.setId(content.getTagName() + numberStr);
        content.setName("SectionContent" + numberStr);
        // The content is added before the header, so it is the section's first child.
        section.getChildren().add(content);
        
        HeaderControl header = new HeaderControl();
        numberStr = ComponentUtil.getNewComponentNumber(getRequest().getSession(),header.getTagName());
        numberStr = ComponentUtil.getNewComponentNumber(getRequest().getSession(),content.getTagName());
        numberStr2 = ComponentUtil.getValidComponentNumber(component,header.getTagName());
        if(numberStr2 != null && Integer.valueOf(numberStr2).intValue() > Integer.valueOf(numberStr).intValue()){
        	numberStr = numberStr2;
        }
        header.setId(header.getTagName() + numberStr);
        header.setName("HeaderControl" + numberStr);
        section.getChildren().add(header);
        
        return section;
    }

    @Override
    protected boolean getType(Object obj) {
        // True only for Section instances, subclasses included.
        if(obj instanceof Section){
            return true;
        }
        else{
            return false;
        }
    }
}
