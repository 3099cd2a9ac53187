/*
 * Provides the shared create, list, edit, update, delete and reorder request handlers for designer
 * components; subclasses supply the new component and the list it belongs to. A component being
 * created or edited is staged in the session. When the level parameter is subItem it goes into a
 * sub-component map keyed by the component type plus the suffix; otherwise it goes under the
 * component model attribute. create and edit stage it and expose it as var, and postCreate appends
 * the staged component to getList while update writes it back at rowNum, so the staging call must
 * come first in the same session.
 */
package com.gallarel.form.designer.action.form;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.designer.action.IconUtils;
import com.gallarel.form.engine.DefaultValueContainer;
import com.gallarel.form.model.component.basic.InputText;
import com.gallarel.form.util.FormDesignerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;

public abstract class CommonComponentAction extends AbstractComponentAction {

	public MUIComponent create() {
		String level = getRequest().getParameter("level");
		MUIComponent component = getNewComponent();
		// For subItem the component model attribute is not overwritten, so a parent held there
		// stays in place while the nested item is staged.
		if ("subItem".equals(level)) {
			String componentType = getComponentType();
			Map map = (Map) getRequest().getSession().getAttribute(
					ActionConstants.SUBCOMPONENT_MODEL);
			// The new map is put in the session before the entry is added, so the entry is
			// reachable through the session attribute.
			if (map == null) {
				map = new HashMap();
				getRequest().getSession().setAttribute(
						ActionConstants.SUBCOMPONENT_MODEL, map);
			}
			map.put(componentType + ActionConstants.SUBCOMPONETN_SUFFIX,
					component);

		} else {
			getRequest().getSession().setAttribute(
					ActionConstants.COMPONENT_MODEL, component);
		}

		// InputText components get the string defaults; every other component gets the general
		// default values.
		if (component instanceof InputText) {
			List values = DefaultValueContainer.getInstance()
					.getStrDefaultValues();
			getRequest().getSession().setAttribute(
					ActionConstants.DEFAULT_VALUES, values);
		} else {
			List values = DefaultValueContainer.getInstance().getDefaultValues();
			getRequest().getSession().setAttribute(
					ActionConstants.DEFAULT_VALUES, values);
		}
		getRequest().setAttribute("var", component);
		List iconValues = IconUtils.getValues();
		this.getRequest().setAttribute(ActionConstants.ICON_VALUES, iconValues);
		return component;
	}

	public void list() {
		// A null list from getList is shown as an empty list under data.
		List list = this.getList();
		String componentType = getComponentType();
		if (list == null) {
			list = new ArrayList();
		}
		getRequest().setAttribute("data", list);
	}

	protected abstract MUIComponent getNewComponent();

	public void postCreate() {
		String level = getRequest().getParameter("level");
		String componentType = getComponentType();
		// When the subItem map is missing nothing is appended; the non-subItem path appends
		// whatever the component model holds.
		List list = getList();
		if (list == null) {
			list = new ArrayList();
		}

		if ("subItem".equals(level)) {
			Map map = (Map) getRequest().getSession().getAttribute(
					ActionConstants.SUBCOMPONENT_MODEL);
			if (map == null) {
				return;
			}
			Object newComponent = map.get(componentType
					+ ActionConstants.SUBCOMPONETN_SUFFIX);
			list.add(newComponent);
		} else {
			Object newComponent = getRequest().getSession().getAttribute(
					ActionConstants.COMPONENT_MODEL);
			list.add(newComponent);
		}
	}

	public void update() {
		String level = getRequest().getParameter("level");
		String rowNumStr = getRequest().getParameter("rowNum");
		// Integer.valueOf throws NumberFormatException for a missing or non-numeric rowNum. A
		// negative row is ignored, and List.set replaces the entry in place, so its position is
		// kept.
		int rowNum = Integer.valueOf(rowNumStr);
		if (rowNum < 0) {
			return;
		}
		List list = this.getList();
		if ("subItem".equals(level)) {
			String componentType = getComponentType();
			Map map = (Map) getRequest().getSession().getAttribute(
					ActionConstants.SUBCOMPONENT_MODEL);
			if (map == null) {
				return;
			}
			Object component = map.get(componentType
					+ ActionConstants.SUBCOMPONETN_SUFFIX);
			list.set(rowNum, component);
		} else {
			Object component = getRequest().getSession().getAttribute(
					ActionConstants.COMPONENT_MODEL);
			list.set(rowNum, component);
		}
	}

	public MUIComponent edit() {
		String level = getRequest().getParameter("level");
		String rowNumStr = getRequest().getParameter("rowNum");
		int rowNum = Integer.valueOf(rowNumStr);
		List list = this.getList();
		MUIComponent component = (MUIComponent) list.get(rowNum);
		// Because a clone is staged, changes made in the editor stay off the listed entry until
		// update puts the copy at rowNum.
		MUIComponent copy = (MUIComponent) cloneObj(component);
		if ("subItem".equals(level)) {
			Map map = (Map) getRequest().getSession().getAttribute(
					ActionConstants.SUBCOMPONENT_MODEL);
			if (map == null) {
				// When no map exists, a new one is created here and stored in the session after
				// the entry is added.
				map = new HashMap();
			}
			String componentType = getComponentType();
			map.put(componentType + ActionConstants.SUBCOMPONETN_SUFFIX, copy);
			getRequest().setAttribute("var", copy);
			getRequest().getSession().setAttribute(
					ActionConstants.SUBCOMPONENT_MODEL, map);
		} else {
			getRequest().setAttribute("var", copy);
			getRequest().getSession().setAttribute(
					ActionConstants.COMPONENT_MODEL, copy);
		}

		if (copy instanceof InputText) {
			List values = DefaultValueContainer.getInstance()
					.getStrDefaultValues();
			getRequest().getSession().setAttribute(
					ActionConstants.DEFAULT_VALUES, values);
		} else {
			List values = DefaultValueContainer.getInstance().getDefaultValues();
			getRequest().getSession().setAttribute(
					ActionConstants.DEFAULT_VALUES, values);
		}
		List iconValues = IconUtils.getValues();
		this.getRequest().setAttribute(ActionConstants.ICON_VALUES, iconValues);
		return copy;
	}

	protected Object cloneObj(Object obj) {
		// Anything that is not an MUIComponent yields null.
		if (obj instanceof MUIComponent) {
			MUIComponent com = FormDesignerHelper
					.cloneComponent((MUIComponent) obj);
			return com;
		}
		return null;
	}

	public void delete() {
		String rowNumStr = getRequest().getParameter("rowNum");
		int rowNum = Integer.valueOf(rowNumStr);
		List list = this.getList();
		// rowNum is an int, so List.remove(int) removes by position rather than by equality.
		list.remove(rowNum);
	}

	public void up() {
		String rowNumStr = getRequest().getParameter("rowNum");
		int rowNum = Integer.valueOf(rowNumStr);
		// Row 0 has nothing above it. For [a, b, c] and rowNum 2, b is removed and reinserted at
		// index 2, giving [a, c, b].
		if (rowNum == 0) {
			return;
		}
		List list = this.getList();
		Object preOne = list.get(rowNum - 1);
		list.remove(rowNum - 1);
		list.add(rowNum, preOne);
	}

	public void down() {
		String rowNumStr = getRequest().getParameter("rowNum");
		int rowNum = Integer.valueOf(rowNumStr);

		List list = this.getList();
		// the last row has no successor to swap with
		if (rowNum >= list.size() - 1) {
			return;
		}
		// For [a, b, c] and rowNum 0, b is removed and inserted at 0, giving [b, a, c].
		Object postOne = list.get(rowNum + 1);
		list.remove(rowNum + 1);
		list.add(rowNum, postOne);
	}

	protected List getList() {
		// Subclasses override this; changes made through the default new empty list are not kept
		// anywhere.
		return new ArrayList();
	}

}
