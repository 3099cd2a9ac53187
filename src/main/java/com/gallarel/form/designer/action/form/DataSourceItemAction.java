/*
 * Edits the items of one data source. editItems picks a data source of the form model copy by row
 * and stores it as the session component model. getList then returns that data source's children
 * for the inherited actions.
 */
package com.gallarel.form.designer.action.form;

import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.hidden.DataSource;
import com.gallarel.form.model.component.hidden.DataSourceItem;
import com.gallarel.form.model.form.FormModel;

import java.util.List;

import javax.matrix.faces.component.MUIComponent;

public class DataSourceItemAction extends CommonComponentAction {

	@Override
	protected MUIComponent getNewComponent() {
		return new DataSourceItem();
	}

	@Override
	protected List getList() {
		// The session component model must hold a DataSource, which editItems sets; anything else
		// fails the cast.
		DataSource source = (DataSource) getRequest().getSession()
				.getAttribute(ActionConstants.COMPONENT_MODEL);
		return source.getChildren();
	}
	
	public void editItems(){
		String rowNumStr = getRequest().getParameter("rowNum");
		// rowNum indexes the data sources, not their items.
		int rowNum = Integer.valueOf(rowNumStr);
		FormModel model = (FormModel) getRequest().getSession().getAttribute(
				ActionConstants.FORM_MODEL_COPY);
		List sources = model.getDataSources();
		MUIComponent component =(MUIComponent)sources.get(rowNum);
		getRequest().getSession().setAttribute(ActionConstants.COMPONENT_MODEL,
				component);
		
		this.list();
	}

}
