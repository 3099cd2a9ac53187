/*
 * Supplies the dialog pieces for the shared component action: a new Dialog, the dialog list of the
 * session's form model copy, and a completion step. complete() takes the edited dialog from the
 * session sub-component map, stores it in the list at the "rowNum" row when one is given, and sets
 * as the result a single-quoted record of its id and name.
 */
package com.gallarel.form.designer.action.form;

import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.hidden.CallbackDialog;
import com.gallarel.form.model.component.hidden.Dialog;
import com.gallarel.form.model.component.hidden.OpenDialog;
import com.gallarel.form.model.form.FormModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;

public class DialogAction extends CommonComponentAction {

	@Override
	protected MUIComponent getNewComponent() {
		Dialog dialog = new Dialog();
		OpenDialog openDialog = new OpenDialog();
		// Children are added in a fixed order: the OpenDialog first, then the CallbackDialog.
		dialog.getChildren().add(openDialog);
		CallbackDialog backDialog = new CallbackDialog();
		dialog.getChildren().add(backDialog);
		return dialog;
	}

	@Override
	protected List getList() {
		FormModel model = (FormModel) getRequest().getSession().getAttribute(
				ActionConstants.FORM_MODEL_COPY);
		List items = model.getDialogs();
		// The empty list used when the model has no dialogs is not set on the model.
		if (items == null) {
			items = new ArrayList();
		}
		return items;
	}

	public void complete() {
		MUIComponent newComponent = null; 
		
		Object obj = super.getModelFromSession(ActionConstants.SUBCOMPONENT_MODEL);
		if(obj!=null){
			Map subComMap = (Map)obj;
			// The map key is the "subItem" parameter plus the suffix; a missing parameter yields
			// "null" plus the suffix.
			String subItemKey =  getRequest().getParameter("subItem")+ActionConstants.SUBCOMPONETN_SUFFIX;
			Object subItemObj = subComMap.get(subItemKey);
			if(subItemObj!=null){
				newComponent = (MUIComponent)subItemObj;
				 
			}
			 
		}
		if (newComponent == null) {
			return;
		}
	 
		List dialogs = this.getList(); 
		String rowNumStr = getRequest().getParameter("rowNum");
		// An absent or literal "null" row skips the list update, but the result record is still
		// built.
		if (rowNumStr != null && !"null".equals(rowNumStr)) {
			int rowNum = Integer.valueOf(rowNumStr);
			dialogs.set(rowNum, newComponent);

		}
		String id = "";
		String name = "";
		Dialog dialog = (Dialog) newComponent;
		id = dialog.getId();
		name = dialog.getName();
		if (name == null) {
			name = "";
		}
		if (id == null) {
			id = "";
		}
		StringBuffer result = new StringBuffer();
		// The name is written twice, as both 'name' and 'name2'.
		result.append("{'id':'" + quote(id) + "','name':'" + quote(name) + "','name2':'" + quote(name) + "'}");
		this.setResult(result.toString());
	}

	private static String quote(String value) {
		// Backslashes are escaped before quotes, so the backslashes added for quotes are not
		// doubled again; for example a'b becomes a\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

}
