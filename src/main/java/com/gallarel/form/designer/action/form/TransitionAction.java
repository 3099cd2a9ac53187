/*
 * Edits the transitions of a command component's FormEvent. getComponent chooses the target in
 * this order: the button entry of the SUBCOMPONENT_MODEL map, then its toolBarItem entry, then the
 * COMPONENT_MODEL session attribute. getList returns that command's transition list. When the
 * FormEvent or its list is missing, it creates an empty one and attaches it, so items added to the
 * returned list are kept on the component.
 */
package com.gallarel.form.designer.action.form;

import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.action.Transition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUICommand;
import javax.matrix.faces.component.MUIComponent;

public class TransitionAction extends CommonComponentAction {

    protected MUIComponent getNewComponent(){
        return new Transition();
    }
    
    protected List getList(){
      MUIComponent component = getComponent();
      List items = null;
      // The cast expects the chosen component to be an MUICommand; any other type raises
      // ClassCastException.
      FormEvent formEvent = ((MUICommand)component).getFormEvent();
      if(formEvent != null){
    	  items = formEvent.getTransitions();
      }else{
    	  formEvent = new FormEvent();
    	  ((MUICommand)component).setFormEvent(formEvent);
      }
      
      if(items == null){
          items = new ArrayList();
          formEvent.setTransitions(items);
      }
      return items;
    }

    
    private MUIComponent getComponent(){
        MUIComponent component = null;
        Object obj;
        obj = getModelFromSession(ActionConstants.SUBCOMPONENT_MODEL);
        if(obj != null){
        	Map subComMap = (Map)obj;
    		String subItemKey = "button" + ActionConstants.SUBCOMPONETN_SUFFIX;
    		Object subItemObj = subComMap.get(subItemKey);
    		if(subItemObj != null){
				// A button entry returns immediately, so a toolBarItem in the same map is ignored.
				return (MUIComponent)subItemObj;
    		}else{
    			subItemKey = "toolBarItem" + ActionConstants.SUBCOMPONETN_SUFFIX;
	    		subItemObj = subComMap.get(subItemKey);
	    		if(subItemObj != null){
	    			component = (MUIComponent)subItemObj;
	    		}
    		}
    	}
    	
        if(component == null){
            component = (MUIComponent)getRequest().getSession().getAttribute(ActionConstants.COMPONENT_MODEL);
        }
        
        return component;
    }
}
