/*
 * Manages the CallbackValue entries kept under the CallbackDialog child of a dialog or popup
 * select dialog. getList finds the container in the session component model, or else in the
 * sub-component map entry staged for a popupSelectDialog. It returns the callback dialog's
 * children, which the inherited create, edit, update and reorder actions then work on. editItems
 * picks which dialog of the form model copy is the container.
 */
package com.gallarel.form.designer.action.form;

import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.basic.PopupSelectDialog;
import com.gallarel.form.model.component.hidden.CallbackDialog;
import com.gallarel.form.model.component.hidden.CallbackValue;
import com.gallarel.form.model.component.hidden.Dialog;
import com.gallarel.form.model.form.FormModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;

public class CallbackValueAction extends CommonComponentAction {

	@Override
	protected MUIComponent getNewComponent() {
		return new CallbackValue();
	}

	@Override
	protected List getList() {
		// The session component model is used first; the staged popup select dialog is consulted
		// only when the component model is absent.
		MUIComponent component = (MUIComponent) this.getRequest().getSession()
				.getAttribute(ActionConstants.COMPONENT_MODEL);
		if (component == null) {
			Map map = (Map) getRequest().getSession().getAttribute(
					ActionConstants.SUBCOMPONENT_MODEL);
			if (map != null) {
				component = (MUIComponent) map.get("popupSelectDialog"
						+ ActionConstants.SUBCOMPONETN_SUFFIX);
			}
		}
		CallbackDialog backDialog = null;
		List children = null;
		// Only Dialog and PopupSelectDialog containers are searched; for any other type children
		// stays null and the search is skipped.
		if (component instanceof Dialog) {
			Dialog dialog = (Dialog) component;
			children = dialog.getChildren();
		}else if(component instanceof PopupSelectDialog){
			PopupSelectDialog selectDialog = (PopupSelectDialog) component;
			children = selectDialog.getChildren();
		}
		if (children != null) {
			for (Iterator iter = children.iterator(); iter.hasNext();) {
				MUIComponent subComponent = (MUIComponent) iter.next();
				// If several CallbackDialog children exist, the first one is used.
				if (subComponent instanceof CallbackDialog) {
					backDialog = (CallbackDialog) subComponent;
					break;
				}
			}
		}
		// A missing CallbackDialog is created and attached so that later edits persist; with no
		// component an empty list is returned.
		if (backDialog == null) {
			if (component == null) {
				return new ArrayList();
			}
			backDialog = new CallbackDialog();
			component.getChildren().add(backDialog);
		}
		List list = backDialog.getChildren();
		if (list == null) {
			list = new ArrayList();
		}
		return list;
	}
	
	public void editItems(){
		String rowNumStr = getRequest().getParameter("rowNum");
		// A missing or blank rowNum leaves the current session component model unchanged and only
		// lists its entries again.
		if(rowNumStr==null||rowNumStr.trim().length()<=0){
			
		}else{
			int rowNum = Integer.valueOf(rowNumStr);
			FormModel model = (FormModel) getRequest().getSession().getAttribute(
					ActionConstants.FORM_MODEL_COPY);
			List items = model.getDialogs();
			// rowNum indexes the dialogs of the form model copy, not the callback values.
			MUIComponent component =(MUIComponent)items.get(rowNum);
			getRequest().getSession().setAttribute(ActionConstants.COMPONENT_MODEL,
					component);
		}
		this.list();
	}

}
