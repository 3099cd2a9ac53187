/*
 * Supplies form events to the shared component action: a new FormEvent and the event list of the
 * session form model copy. editItems() stores the event at "rowNum" under COMPONENT_MODEL and then
 * lists the rows. getTempComponent() reads that same attribute back, so editItems() must run
 * before it.
 */
package com.gallarel.form.designer.action.form;

import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.form.FormModel;

import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;

/**
 * 表单事件
 */
public class FormActionAction extends CommonComponentAction {

	@Override
	protected MUIComponent getNewComponent() {
		return new FormEvent();
	}	
	
	@Override
	protected List getList() {
		FormModel formModel = (FormModel) getRequest().getSession()
				.getAttribute(ActionConstants.FORM_MODEL_COPY);
		List actions = formModel.getActions();
		// The empty list used when there are no actions is not set on the model.
		if (actions == null) {
			actions = new ArrayList();
		}
		return actions;
	}
	
	public void editItems() {
		String rowNumStr = getRequest().getParameter("rowNum");
		// A missing or non-numeric "rowNum" throws NumberFormatException, and a row out of range
		// makes the get below throw.
		int rowNum = Integer.valueOf(rowNumStr);
		FormModel model = (FormModel) getRequest().getSession()
				.getAttribute(ActionConstants.FORM_MODEL_COPY);
		List actions = this.getList();
		FormEvent action = (FormEvent) actions.get(rowNum);
		// 将临时修改的component模型放到session中
		getRequest().getSession().setAttribute(ActionConstants.COMPONENT_MODEL,
				action);
		list();
	}
	
	
	@Override
	protected MUIComponent getTempComponent() {
		MUIComponent component = (MUIComponent) getRequest().getSession()
				.getAttribute(ActionConstants.COMPONENT_MODEL);
		return component;
	}
	
}
