package com.gallarel.form.model.component.composite;

import java.util.HashMap;
import java.util.Map;

import javax.matrix.faces.component.MEditableValueHolder;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIData;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.model.MDataModel;

import com.gallarel.form.model.config.MatrixUIAttribute;

/**
 * A data table that keeps the state of its editable children per row: when the current row
 * changes, the submitted value and valid flag of each editable child are saved for the row left
 * and restored for the row entered, so one set of child components serves all rows.
 */
public abstract class DataTableHack extends MUIData {

	private transient Map<String, Object[]> rowStates = new HashMap<String, Object[]>();

	@MatrixUIAttribute
	private String title;

	/** Whether the first row is output as well (lists on mobile forms). */
	@MatrixUIAttribute
	private Boolean outFirstRow;

	/** The expression of the rows ("#{...}"), written and read as the value attribute. */
	@MatrixUIAttribute(attrName = "value", elType = "Value")
	private String valueStr;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Boolean getOutFirstRow() {
		return outFirstRow;
	}

	public void setOutFirstRow(boolean outFirstRow) {
		this.outFirstRow = outFirstRow;
	}

	public String getValueStr() {
		return valueStr;
	}

	public void setValueStr(String valueStr) {
		this.valueStr = valueStr;
	}

	public MDataModel getMDataModel() {
		return getDataModel();
	}

	@Override
	public void setRowIndex(int rowIndex) {
		MFacesContext context = getFacesContext();
		if (context != null)
			saveDescendantState(this, context);
		super.setRowIndex(rowIndex);
		if (context != null)
			restoreDescendantState(this, context);
	}

	private Map<String, Object[]> getRowStates() {
		if (rowStates == null)
			rowStates = new HashMap<String, Object[]>();
		return rowStates;
	}

	private void saveDescendantState(MUIComponent component, MFacesContext context) {
		for (MUIComponent child : component.getChildren()) {
			if (child instanceof MEditableValueHolder) {
				MEditableValueHolder holder = (MEditableValueHolder) child;
				getRowStates().put(child.getClientId(context), new Object[] { holder.getSubmittedValue(),
						Boolean.valueOf(holder.isValid()) });
			}
			saveDescendantState(child, context);
		}
	}

	private void restoreDescendantState(MUIComponent component, MFacesContext context) {
		for (MUIComponent child : component.getChildren()) {
			if (child instanceof MEditableValueHolder) {
				MEditableValueHolder holder = (MEditableValueHolder) child;
				Object[] state = getRowStates().get(child.getClientId(context));
				holder.setSubmittedValue(state == null ? null : state[0]);
				holder.setValid(state == null || ((Boolean) state[1]).booleanValue());
			}
			restoreDescendantState(child, context);
		}
	}
}
