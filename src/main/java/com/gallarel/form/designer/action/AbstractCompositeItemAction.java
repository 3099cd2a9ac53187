/*
 * Edits the children of the session's component model as a list of rows, where only the children
 * accepted by getType count as rows and the other children keep their places around them. Editing
 * a row takes two steps: edit clones the chosen row into a session map, and update writes that
 * staged object back into the live children list. postCreate instead appends a new staged object.
 * Row numbers come from the rowNum request parameter and are zero-based positions among typed
 * children only, so each move maps them to full-list positions.
 */
package com.gallarel.form.designer.action;

import com.gallarel.form.designer.action.form.CommonComponentAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;

public abstract class AbstractCompositeItemAction extends CommonComponentAction {

	/**
	 * Decides whether a child of the component model is a row; every row index here counts only
	 * children for which this returns true.
	 */
	protected abstract boolean getType(Object obj);

	public void postCreate() {
		getRequest().getParameter("level");
		String componentType = this.getComponentType();

		Map map = (Map) getRequest().getSession().getAttribute(ActionConstants.SUBCOMPONENT_MODEL);
		// Nothing is appended unless the session map holds an object under the component type plus
		// SUBCOMPONETN_SUFFIX key.
		if (map == null) {
			return;
		}
		Object newComponent = map.get(componentType + ActionConstants.SUBCOMPONETN_SUFFIX);
		if (newComponent == null) {
			return;
		}
		List children = this.getFullList();
		// Appends to the live children list, so the new row goes after every existing child, typed
		// or not.
		children.add(newComponent);
	}

	public MUIComponent edit() {
		getRequest().getParameter("level");
		String rowNum = getRequest().getParameter("rowNum");
		// Integer.valueOf throws NumberFormatException when rowNum is absent or not a number.
		int row = Integer.valueOf(rowNum).intValue();

		List children = getList();
		MUIComponent oldTabPanel = (MUIComponent) children.get(row);
		// Works on a clone so the model stays unchanged until update copies the staged object
		// back.
		MUIComponent copy = (MUIComponent) this.cloneObj(oldTabPanel);
		Map map = (Map) getRequest().getSession().getAttribute(ActionConstants.SUBCOMPONENT_MODEL);
		if (map == null)
			map = new HashMap();

		String componentType = this.getComponentType();
		map.put(componentType + ActionConstants.SUBCOMPONETN_SUFFIX, copy);

		getRequest().setAttribute("var", copy);
		// Stored again because the map may have just been created above.
		getRequest().getSession().setAttribute(ActionConstants.SUBCOMPONENT_MODEL, map);
		return copy;
	}

	/**
	 * Replaces a row with the staged sub-component. The row index counts only typed children, and
	 * the matching slot in the full list is replaced.
	 */
	public void update() {
		getRequest().getParameter("level");
		String rowNum = getRequest().getParameter("rowNum");
		int row = Integer.valueOf(rowNum).intValue();
		if (row < 0)
			return;
		List children = this.getFullList();
		int i = 0;
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			// Example: children [A, X, B] with only A and B typed and row 1: A raises i to 1, X is
			// skipped, B matches and is replaced at full index 2.
			if (getType(obj) && i == row) {
				String componentType = this.getComponentType();

				Map map = (Map) getRequest().getSession()
						.getAttribute(ActionConstants.SUBCOMPONENT_MODEL);
				if (map == null) {
					return;
				}
				Object tempTabPanel = map.get(componentType + ActionConstants.SUBCOMPONETN_SUFFIX);
				children.set(children.indexOf(obj), tempTabPanel);

				return;
			}
			if (getType(obj)) {
				i++;
			}
		}

	}

	/**
	 * Returns a new list of the typed children in model order; changing this list leaves the model
	 * alone, but its elements are the model's own objects.
	 */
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

	/**
	 * Live children list of the session's COMPONENT_MODEL component, so every change made through
	 * it edits the model directly.
	 */
	private List getFullList() {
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
				// realIndex counts full-list positions, so at the break it is the full index of
				// the row being moved up, while preOne holds the typed child just before it.
				if (i == row - 1) {
					preOne = obj;
				}
				if (i == row) {
					break;
				}
				i++;
			}
			realIndex++;
		}

		if (preOne != null) {
			// Example: [A, X, B] with A and B typed and row 1: preOne is A and realIndex is 2;
			// removing A gives [X, B], inserting at 2 gives [X, B, A].
			children.remove(preOne);
			children.add(realIndex, preOne);
		}
	}

	/**
	 * Moves the typed row one place later; a negative row is ignored.
	 */
	public void down() {
		String rowNum = getRequest().getParameter("rowNum");
		int row = Integer.valueOf(rowNum).intValue();
		if (row < 0)
			return;
		List children = this.getFullList();
		Object postOne = null;
		Object current = null;
		int realIndex = 0;
		int i = 0;
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (getType(obj)) {
				if (i == row) {
					current = obj;
				}
				if (i == row + 1) {
					postOne = obj;
					break;
				}
				i++;
			}
			realIndex++;
		}

		// Example: [A, X, B] and row 0: current is A and postOne is B, so the result is [B, A, X];
		// with no later typed child nothing moves.
		if (postOne != null) {
			children.remove(postOne);
			// After removing the next typed item, it goes in front of the current row's slot.
			children.add(children.indexOf(current), postOne);
		}

	}

	public void delete() {
		String rowNum = getRequest().getParameter("rowNum");
		int row = Integer.valueOf(rowNum).intValue();
		// Row 0 is never deleted by this method.
		if (row == 0)
			return;
		List children = this.getFullList();
		int i = 0;
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (!getType(obj))
				continue;
			// i is raised before the test, so i == row + 1 selects the zero-based row-th typed
			// child; breaking right after the removal keeps the iterator from advancing over the
			// changed list.
			i++;
			if (i == row + 1) {
				children.remove(obj);
				break;
			}
		}

	}

}
