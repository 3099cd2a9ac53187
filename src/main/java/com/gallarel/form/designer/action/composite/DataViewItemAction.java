/*
 * Supplies the form designer's actions for data cells, the column items of a composite's data row.
 * getFullList finds the row of the composite stored in the session, creating and attaching a
 * numbered DataRow on first use, and returns that row's children. edit picks a cell by row number
 * and stores it as the session sub-component, which getSubComponent later finds by component type.
 * postCreate appends a new default cell and reports it to the client as a small JSON-like string.
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.form.designer.action.AbstractMixedAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.QueryView;
import com.gallarel.form.model.config.ComponentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.servlet.http.HttpSession;

public class DataViewItemAction extends AbstractMixedAction {
	/**
	 * The id is the tag name plus a session-scoped number; the name and title share a fixed label
	 * with that number, and the cell starts as not bound to a property.
	 */
	@Override
	protected MUIComponent getNewComponent() {
		DataCell dataCell = new DataCell();
		String numberStr = ComponentUtil.getNewComponentNumber(getRequest()
				.getSession(), dataCell.getTagName());
		dataCell.setId(dataCell.getTagName() + numberStr);
		dataCell.setName("数据项" + numberStr);
		dataCell.setTitle("数据项" + numberStr);
		dataCell.setIsProperty(false);
		return dataCell;
	}


	@Override
	protected boolean getType(Object obj) {
		return obj instanceof DataCell;
	}

	/**
	 * QueryView and EditList attach a missing row to their data grid's children, while DataGrid
	 * adds it to its own children, so the first call changes the model as a side effect. Any other
	 * composite type gets a new empty list.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected List getFullList() {
		Object obj = getRequest().getSession().getAttribute(
				ActionConstants.COMPOSITE_MODEL);
		MUIComponent component = (MUIComponent) obj;
		if (component instanceof QueryView) {
			DataRow dataRow = null;
			dataRow = ((QueryView) component).getDataRow();
			if (dataRow == null) {
				DataRow newOne = new DataRow();
				String numberStr = ComponentUtil.getNewComponentNumber(
						getRequest().getSession(), newOne.getTagName());
				newOne.setId(newOne.getTagName() + numberStr);
				newOne.setName("DataRow" + numberStr);
				((QueryView) component).getDataGrid().getChildren().add(newOne);
				dataRow = newOne;
			}
			return dataRow.getChildren();
		} else if (component instanceof EditList) {
			DataRow dataRow = null;
			dataRow = ((EditList) component).getDataRow();
			if (dataRow == null) {
				DataRow newOne = new DataRow();
				String numberStr = ComponentUtil.getNewComponentNumber(
						getRequest().getSession(), newOne.getTagName());
				newOne.setId(newOne.getTagName() + numberStr);
				newOne.setName("DataRow" + numberStr);
				((EditList) component).getDataGrid().getChildren().add(newOne);
				dataRow = newOne;
			}
			return dataRow.getChildren();
		} else if (component instanceof DataGrid) {
			DataRow dataRow = null;
			dataRow = ((DataGrid) component).getDataRow();
			if (dataRow == null) {
				DataRow newOne = new DataRow();
				String numberStr = ComponentUtil.getNewComponentNumber(
						getRequest().getSession(), newOne.getTagName());
				newOne.setId(newOne.getTagName() + numberStr);
				newOne.setName("DataRow" + numberStr);
				((DataGrid) component).getChildren().add(newOne);
				dataRow = newOne;
			}
			return dataRow.getChildren();
		} else {
			return new ArrayList();
		}

	}

	/**
	 * The lookup key is the request's COMPONENT_TYPE parameter plus SUBCOMPONETN_SUFFIX; null is
	 * returned when the session map or that entry is absent.
	 */
	@Override
	protected MUIComponent getSubComponent() {
		Object obj = super.getModelFromSession(ActionConstants.SUBCOMPONENT_MODEL);
		if (obj != null) {
			Map subComMap = (Map) obj;
			String subItemKey = getRequest().getParameter(ActionConstants.COMPONENT_TYPE)
					+ ActionConstants.SUBCOMPONETN_SUFFIX;
			Object subItemObj = subComMap.get(subItemKey);
			if (subItemObj != null) {
				return (MUIComponent) subItemObj;
			}
		}
		return null;
	}


	/** 保存组件进session */
	private void initSubComponent(MUIComponent component) {
		// A new map replaces whatever sub-component map the session held, so afterwards only this
		// component remains, under getKey().
		HttpSession session = getRequest().getSession();
		Map map = new HashMap();
		session.putValue(ActionConstants.SUBCOMPONENT_MODEL, map);
		map.put(getKey(), component);
	}

	@Override
	public MUIComponent edit() {
		String rowNumStr = getRequest().getParameter("rowNum");
		// A missing or non-numeric rowNum throws NumberFormatException, and a number outside the
		// list throws IndexOutOfBoundsException from get.
		int rowNum = Integer.valueOf(rowNumStr);
		List children = getList();
		MUIComponent component = (MUIComponent) children.get(rowNum);
		getRequest().setAttribute("var", component);
		initSubComponent(component);
		return component;
	}

	/**
	 * The new cell goes onto the data row's children, and the result uses single-quoted keys, with
	 * an empty propertyName and the cell's generated title.
	 */
	@Override
	public void postCreate() {
		DataCell newCell = (DataCell) getNewComponent();
		List children = getFullList(); 
		children.add(newCell);
		StringBuffer result = new StringBuffer();
		result.append("{'propertyName':'','title':'").append(newCell.getTitle()).append("'}");
		setResult(result.toString());
	}
	
}
