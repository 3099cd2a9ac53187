/*
 * Edits the sections of the component returned by getTempComponent, which the casts require to be
 * an AbstractComposite. The sections are the cells of its data row, its hidden cells and the items
 * of its query form, each a children list changed in place by index. Every method fetches the
 * component anew and does nothing when the section it needs is null. An index outside the list
 * makes the List calls throw IndexOutOfBoundsException. Query conditions are instead found by id
 * anywhere in the component tree.
 */
package com.gallarel.form.designer.action;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.abstracts.AbstractComposite;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.model.component.composite.HiddenCell;
import com.gallarel.form.model.component.composite.HiddenCells;
import com.gallarel.form.model.component.composite.QueryCondition;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryItem;

import javax.matrix.faces.component.MUIComponent;

public abstract class AbstractListAction extends AbstractComponentAction {

	/**
	 * Appends the cell after the existing cells.
	 */
	public void addDataCell(DataCell dataCell) {
		MUIComponent component = getTempComponent();
		DataRow dataRow = ((AbstractComposite) component).getDataRow();
		if (dataRow != null) {
			dataRow.getChildren().add(dataCell);
		}
	}

	public void updateDataCell(int index, DataCell dataCell) {
		MUIComponent component = getTempComponent();
		DataRow dataRow = ((AbstractComposite) component).getDataRow();
		if (dataRow != null) {
			// Removing and then inserting at the same index replaces the cell in place and keeps
			// the order of the others.
			dataRow.getChildren().remove(index);
			dataRow.getChildren().add(index, dataCell);
		}
	}

	public void deleteDataCell(int index) {
		MUIComponent component = getTempComponent();
		DataRow dataRow = ((AbstractComposite) component).getDataRow();
		if (dataRow != null) {
			dataRow.getChildren().remove(index);
		}
	}

	public void upDataCell(int index) {
		MUIComponent component = getTempComponent();
		DataRow dataRow = ((AbstractComposite) component).getDataRow();
		if (dataRow != null) {
			// Example: cells [a, b, c] and index 1: a is taken, removal gives [b, c], insertion at
			// 1 gives [b, a, c], so the cell at index moves up one place; index 0 makes get(-1)
			// throw.
			DataCell downCell = (DataCell) dataRow.getChildren().get(index - 1);
			dataRow.getChildren().remove(index - 1);
			dataRow.getChildren().add(index, downCell);
		}
	}

	public void downDataCell(int index) {
		MUIComponent component = getTempComponent();
		DataRow dataRow = ((AbstractComposite) component).getDataRow();
		if (dataRow != null) {
			// Example: [a, b, c] and index 0: b is taken, removal gives [a, c], insertion at 0
			// gives [b, a, c], so the cell at index moves down; the last index makes get(index +
			// 1) throw.
			DataCell downCell = (DataCell) dataRow.getChildren().get(index + 1);
			dataRow.getChildren().remove(index + 1);
			dataRow.getChildren().add(index, downCell);
		}
	}

	/**
	 * Overload of addDataCell chosen for a HiddenCell argument; it appends to the hidden cells,
	 * not to the data row.
	 */
	public void addDataCell(HiddenCell hiddenCell) {
		MUIComponent component = getTempComponent();
		HiddenCells hiddenCells = ((AbstractComposite) component).getHiddenCells();
		if (hiddenCells != null) {
			hiddenCells.getChildren().add(hiddenCell);
		}
	}

	public void updateHiddenCell(int index, HiddenCell hiddenCell) {
		MUIComponent component = getTempComponent();
		HiddenCells hiddenCells = ((AbstractComposite) component).getHiddenCells();
		if (hiddenCells != null) {
			hiddenCells.getChildren().remove(index);
			hiddenCells.getChildren().add(index, hiddenCell);
		}
	}

	public void deleteHiddenCell(int index) {
		MUIComponent component = getTempComponent();
		HiddenCells hiddenCells = ((AbstractComposite) component).getHiddenCells();
		if (hiddenCells != null) {
			hiddenCells.getChildren().remove(index);
		}
	}

	/**
	 * Replaces the condition with the same id in its parent within the component tree.
	 */
	public void updateQueryCondition(QueryCondition queryCondition) {
		MUIComponent component = getTempComponent();
		QueryCondition condition = (QueryCondition) FacesUtils.findComponentById(component,
				queryCondition.getId());
		if (condition != null) {
			MUIComponent parent = condition.getParent();
			// The replacement takes the old condition's position, so sibling order is preserved.
			int index = parent.getChildren().indexOf(condition);
			parent.getChildren().remove(index);
			parent.getChildren().add(index, queryCondition);
		}
	}

	public void addQueryField(QueryItem queryField) {
		MUIComponent component = getTempComponent();
		QueryForm queryForm = ((AbstractComposite) component).getQueryForm();
		if (queryForm != null) {
			queryForm.getChildren().add(queryField);
		}
	}

	public void updateQueryField(int index, QueryItem queryField) {
		MUIComponent component = getTempComponent();
		QueryForm queryForm = ((AbstractComposite) component).getQueryForm();
		if (queryForm != null) {
			queryForm.getChildren().remove(index);
			queryForm.getChildren().add(index, queryField);
		}
	}

	public void deleteQueryField(int index) {
		MUIComponent component = getTempComponent();
		QueryForm queryForm = ((AbstractComposite) component).getQueryForm();
		if (queryForm != null) {
			queryForm.getChildren().remove(index);
		}
	}

	public void upQueryField(int index) {
		MUIComponent component = getTempComponent();
		QueryForm queryForm = ((AbstractComposite) component).getQueryForm();
		if (queryForm != null) {
			// Same swap as upDataCell, applied to the query form items.
			QueryItem queryField = (QueryItem) queryForm.getChildren().get(index - 1);
			queryForm.getChildren().remove(index - 1);
			queryForm.getChildren().add(index, queryField);
		}
	}

	public void downQueryField(int index) {
		MUIComponent component = getTempComponent();
		QueryForm queryForm = ((AbstractComposite) component).getQueryForm();
		if (queryForm != null) {
			// Same swap as downDataCell, applied to the query form items.
			QueryItem queryField = (QueryItem) queryForm.getChildren().get(index + 1);
			queryForm.getChildren().remove(index + 1);
			queryForm.getChildren().add(index, queryField);
		}
	}

}
