/*
 * Supplies the form designer's actions for the display types of the data cell currently being
 * edited. The new types start as "text_type" and get ids numbered under "displayType". getFullList
 * returns the children of the cell stored in the session sub-component map, under a key chosen by
 * the type of the composite model.
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.form.designer.action.AbstractMixedAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.composite.DataCellDisplayType;
import com.gallarel.form.model.component.composite.QueryView;
import com.gallarel.form.model.config.ComponentUtil;

import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;

public class DisplayTypeAction extends AbstractMixedAction {

	@Override
	protected MUIComponent getNewComponent() {
		DataCellDisplayType displayType = new DataCellDisplayType();
		displayType.setType("text_type");
		String numberStr = ComponentUtil.getNewComponentNumber(getRequest()
				.getSession(), "displayType");
		displayType.setId("displayType" + numberStr);
		displayType.setName("操作" + numberStr);
		return displayType;
	}

	@Override
	protected boolean getType(Object obj) {
		return obj instanceof DataCellDisplayType;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected List getFullList() {
		MUIComponent component = getSubComponent2();
		return component.getChildren();
	}

	/**
	 * The key is "DataViewItem" plus the suffix when the composite is a QueryView, and "DataCell"
	 * plus the suffix otherwise.
	 */
	protected String getKey2() {
		Object obj = getModelFromSession(ActionConstants.COMPOSITE_MODEL);
		String componentType = "DataCell";
		if (obj instanceof QueryView)
			componentType = "DataViewItem";
		return componentType	+ ActionConstants.SUBCOMPONETN_SUFFIX;
	}

	/**
	 * Returns null when the map or the entry is absent, and getFullList then throws
	 * NullPointerException on getChildren.
	 */
	private MUIComponent getSubComponent2() {
		Object obj = getModelFromSession(ActionConstants.SUBCOMPONENT_MODEL);
		if (obj != null) {
			Map subComMap = (Map) obj;
			String subItemKey = this.getKey2();
			Object subItemObj = subComMap.get(subItemKey);
			if (subItemObj != null) {
				return (MUIComponent) subItemObj;
			}
		}
		return null;
	}
}
