/*
 * Supplies hidden input fields to the shared component action: a new InputHidden and the
 * hidden-input list of the session form model copy.
 */
package com.gallarel.form.designer.action.form;

import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.hidden.InputHidden;
import com.gallarel.form.model.form.FormModel;

import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;

public class InputHiddenAction extends CommonComponentAction {

	@Override
	protected MUIComponent getNewComponent() {
		return new InputHidden();
	}

	@Override
	protected List getList() {
		FormModel model = (FormModel) getRequest().getSession().getAttribute(
				ActionConstants.FORM_MODEL_COPY);
		List hiddens = model.getInputHiddens();
		// The empty list used when there are no hidden inputs is not set on the model, so items
		// added to it are not kept.
		if (hiddens == null) {
			hiddens = new ArrayList();
		}
		return hiddens;
	}

}
