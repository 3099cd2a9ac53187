/*
 * Returns the form model copy kept in the current request's session under the designer's copy key.
 * An unset attribute gives null, and any other object stored there fails the cast.
 */
package com.gallarel.form.admin.custom.datainmapping.action;

import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.form.FormModel;

/**
 * 从会话中取得表单模型副本
 */
public class Model {

	public Model() {
	}

	public FormModel getFormModel() throws Exception {
		FormModel formModel = (FormModel) SessionContextHolder.getRequest()
		  .getSession().getAttribute(ActionConstants.FORM_MODEL_COPY);
		return formModel;
	}
}
