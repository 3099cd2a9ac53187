/*
 * Lists and edits the authorization items of the form model copy kept in the session, and selects
 * one of them as the current component.
 */
package com.gallarel.form.designer.action.form;

import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.security.AuthorizationItem;

import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;

public class AuthItemAction extends CommonComponentAction {

	@Override
	protected MUIComponent getNewComponent() {
		return new AuthorizationItem();
	}

	@Override
	protected List getList() {
		// When the model has no item list, a new empty list is returned and it is not stored back
		// in the model.
		FormModel formModel = (FormModel) getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL_COPY);
		List coms = formModel.getAuthorizationItems();
		if (coms == null) {
			coms = new ArrayList();
		}
		return coms;
	}
	
	public void editItems(){
		String rowNumStr = getRequest().getParameter("rowNum");
		int rowNum = Integer.valueOf(rowNumStr);
		FormModel model = (FormModel) getRequest().getSession().getAttribute(
				ActionConstants.FORM_MODEL_COPY);
		List sources = this.getList();
		// The chosen item becomes the session component model, which the non-subItem edit and
		// update paths read and write; list then puts the items on the request as data.
		AuthorizationItem component =(AuthorizationItem)sources.get(rowNum);
		getRequest().getSession().setAttribute(ActionConstants.COMPONENT_MODEL,
				component);
		
		this.list();
	}

}
