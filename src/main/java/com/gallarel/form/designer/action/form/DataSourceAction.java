/*
 * Lists and edits the data sources of the form model copy stored in the session through the
 * inherited actions.
 */
package com.gallarel.form.designer.action.form;

import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.hidden.DataSource;
import com.gallarel.form.model.form.FormModel;

import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;

public class DataSourceAction extends CommonComponentAction {

	@Override
	protected MUIComponent getNewComponent() {
		return new DataSource();
	}

	@Override
	protected List getList() {
		// A form model copy without data sources yields a new empty list rather than one held by
		// the model.
		FormModel model = (FormModel) getRequest().getSession().getAttribute(
				ActionConstants.FORM_MODEL_COPY);
		List sources = model.getDataSources();
		if (sources == null) {
			sources = new ArrayList();
		}
		return sources;
	}

}
