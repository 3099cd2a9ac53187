/*
 * Edits the children of the session's component model as rows. Only children accepted by getType
 * are rows, and the zero-based rowNum counts those rows alone. edit stages a clone of a row in the
 * session sub-component map together with the default values list. update then copies the staged
 * object back into the live children list, and postCreate appends it as a new child. While
 * scanning, the moves and updates track full-list positions instead of finding objects by
 * equality; getFullList is protected and may be overridden.
 */
package com.gallarel.form.designer.action;

import com.gallarel.form.designer.action.form.CommonComponentAction;
import com.gallarel.form.engine.DefaultValueContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;

public abstract class AbstractMixedAction extends CommonComponentAction {

	protected abstract boolean getType(Object obj);

	public void postCreate() {
		getRequest().getParameter("level");
		String componentType = this.getComponentType();

		Map map = (Map) getRequest().getSession().getAttribute(ActionConstants.SUBCOMPONENT_MODEL);
		if (map == null) {
			return;
		}
		Object newComponent = map.get(componentType + ActionConstants.SUBCOMPONETN_SUFFIX);
		List children = this.getFullList();
		// Appends after every existing child, typed or not.
		children.add(newComponent);
	}

	public MUIComponent edit() {
		getRequest().getParameter("level");
		String rowNum = getRequest().getParameter("rowNum");
		int row = Integer.valueOf(rowNum).intValue();

		List children = getList();
		MUIComponent oldTabPanel = (MUIComponent) children.get(row);
		MUIComponent copy = (MUIComponent) this.cloneObj(oldTabPanel);
		Map map = (Map) getRequest().getSession().getAttribute(ActionConstants.SUBCOMPONENT_MODEL);
		if (map == null) {
			map = new HashMap();
		}
		String componentType = this.getComponentType();
		map.put(componentType + ActionConstants.SUBCOMPONETN_SUFFIX, copy);

		getRequest().setAttribute("var", copy);
		getRequest().getSession().setAttribute(ActionConstants.SUBCOMPONENT_MODEL, map);

		// The list comes from the DefaultValueContainer singleton and is placed in the session
		// beside the staged copy.
		List dValues = DefaultValueContainer.getInstance().getDefaultValues();
		getRequest().getSession().setAttribute(ActionConstants.DEFAULT_VALUES, dValues);
		return copy;
	}

	public void update() {
		getRequest().getParameter("level");
		String rowNum = getRequest().getParameter("rowNum");
		int row = Integer.valueOf(rowNum).intValue();
		if (row < 0)
			return;
		List children = this.getFullList();
		int i = 0;
		// childNum is the full-list position of obj, so the staged object is set at that position
		// directly.
		int childNum = 0;
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			// Example: [A, X, B] with A and B typed and row 1: A raises i to 1, X matches i but is
			// not typed, B matches and is set at childNum 2.
			if (i == row && getType(obj)) {

				String componentType = this.getComponentType();

				Map map = (Map) getRequest().getSession()
						.getAttribute(ActionConstants.SUBCOMPONENT_MODEL);
				if (map == null) {
					return;
				}
				Object tempTabPanel = map.get(componentType + ActionConstants.SUBCOMPONETN_SUFFIX);
				children.set(childNum, tempTabPanel);
				return;
			}
			if (getType(obj)) {
				i++;

			}
			childNum++;
		}
	}

	protected List getList() {
		List children = this.getFullList();

		List items = new ArrayList();
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (getType(obj)) {
				items.add(obj);
			}
		}
		return items;
	}

	protected List getFullList() {
		MUIComponent component = (MUIComponent) getRequest().getSession().getAttribute(
				ActionConstants.COMPONENT_MODEL);
		return component.getChildren();
	}

	public void up() {
		String rowNum = getRequest().getParameter("rowNum");
		int row = Integer.valueOf(rowNum).intValue();
		if (row == 0) {
			return;
		}
		List children = this.getFullList();
		Object preOne = null;
		int realIndex = 0;
		int i = 0;
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (getType(obj)) {
				if (i == row) {
					break;
				}
				// preOne ends as the last typed child before the row, and at the break realIndex
				// is the row's full index; for [A, X, B] and row 1 the result is [X, B, A].
				preOne = obj;
				i++;
			}
			realIndex++;
		}

		if (preOne != null) {
			children.remove(preOne);
			children.add(realIndex, preOne);
		}
	}

	public void down() {
		String rowNum = getRequest().getParameter("rowNum");
		int row = Integer.valueOf(rowNum).intValue();
		List children = this.getFullList();
		// Compares the row with the full children count, which includes untyped children.
		if (row == children.size()) {
			return;
		}
		Object postOne = null;
		int realIndex = 0;
		int rowIndex = -1;
		int i = 0;
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (getType(obj)) {
				if (i == row + 1) {
					postOne = obj;
					break;
				}
				if (i == row)
					rowIndex = realIndex;
				i++;
			}
			realIndex++;
		}

		if (postOne != null) {
			children.remove(postOne);
			// Example: [A, X, B] and row 0: rowIndex 0 and postOne B give [B, A, X]; with no later
			// typed child nothing moves.
			children.add(rowIndex, postOne);
		}

	}

	public void delete() {
		String rowNum = getRequest().getParameter("rowNum");
		int row = Integer.valueOf(rowNum).intValue();
		List children = this.getFullList();
		int i = 0;
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (!getType(obj))
				continue;
			// i is raised before the test, so row 0 removes the first typed child; the loop breaks
			// right after the removal.
			i++;
			if (i == row + 1) {
				children.remove(obj);
				break;
			}
		}

	}

}
