/*
 * Edits the OpenParam entries of a dialog. getList finds the dialog in one of two places: the
 * component in the session under COMPONENT_MODEL or, failing that, the popupSelectDialog entry of
 * the SUBCOMPONENT_MODEL map. It returns the children of that dialog's first OpenDialog child.
 * When no OpenDialog child exists, one is created and appended to the dialog, so later edits reach
 * the model. editItems can select the dialog by row index from the form model copy before calling
 * the inherited list().
 */
package com.gallarel.form.designer.action.form;

import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.basic.PopupSelectDialog;
import com.gallarel.form.model.component.hidden.Dialog;
import com.gallarel.form.model.component.hidden.OpenDialog;
import com.gallarel.form.model.component.hidden.OpenParam;
import com.gallarel.form.model.form.FormModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;

public class OpenParamAction extends CommonComponentAction {

	@Override
	protected MUIComponent getNewComponent() {
		return new OpenParam();
	}
    
	@Override
	protected List getList() {
		MUIComponent component = null;
		
		//Dialog
		component = (MUIComponent)getRequest()
						.getSession().getAttribute(ActionConstants.COMPONENT_MODEL);
	     
	     
        // The sub-component map is read only when nothing is stored under COMPONENT_MODEL, so an
        // entry there takes precedence.
        if(component == null){
			Map map = (Map)getRequest().getSession().getAttribute(ActionConstants.SUBCOMPONENT_MODEL);
			if(map != null){
				component = (MUIComponent)map.get("popupSelectDialog" + ActionConstants.SUBCOMPONETN_SUFFIX);
			}
        }
         
        
        OpenDialog openDialog = null;
        
        List openDialogs = null;
        
        // A component that is neither a Dialog nor a PopupSelectDialog leaves openDialogs null.
        // The search is then skipped and a new OpenDialog is created.
        if(component instanceof Dialog){
            Dialog dialog = (Dialog)component;
            openDialogs = dialog.getChildren();
        }else if(component instanceof PopupSelectDialog){
        	PopupSelectDialog selectDialog = (PopupSelectDialog)component;
        	openDialogs = selectDialog.getChildren();
        }
        
        //find the first openDialog among the children
        if(openDialogs != null){
			Iterator iter = openDialogs.iterator();
	        while(iter.hasNext()){
	        	MUIComponent subComponent = (MUIComponent)iter.next();
	        	if(subComponent instanceof OpenDialog){
	        		openDialog = (OpenDialog)subComponent;
	        		break;
	        	}
	        }
        }
		
        //if no openDialog, then create new one in memory.
        if( openDialog == null){
        	openDialog = new OpenDialog();
        	component.getChildren().add(openDialog);
        }
        
        
        List items = openDialog.getChildren();
        
        // A null children list gives back a fresh empty list rather than null.
        if(items == null ){
          items = new ArrayList();
        }
        
        return items;
	}
	

    public void editItems(){
    	  
    	String rowNumStr = getRequest().getParameter("rowNum");
    	// A blank or missing rowNum keeps the dialog already in the session and just lists it
    	// again.
    	if(rowNumStr != null && rowNumStr.trim().length()>0){
	        int rowNum = Integer.valueOf(rowNumStr);
	        FormModel model = (FormModel)getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL_COPY);
	        List items = model.getDialogs(); 
	        MUIComponent component = (MUIComponent)items.get(rowNum);
	        getRequest().getSession().setAttribute(ActionConstants.COMPONENT_MODEL,component);
	    }
        this.list();
    }	
}
