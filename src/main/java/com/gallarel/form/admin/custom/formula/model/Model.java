/*
 * Fetches the FormModel copy kept in the current request's session under
 * ActionConstants.FORM_MODEL_COPY, casting the stored attribute to FormModel.
 */
package com.gallarel.form.admin.custom.formula.model;

import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.form.FormModel;

public class Model {

	
	public FormModel getFormModel()throws Exception{
		FormModel formModel=(FormModel)SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL_COPY);
		
		return formModel;
	}
	
}
