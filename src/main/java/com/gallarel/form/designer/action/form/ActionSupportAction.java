/*
 * Edits the ActionSupport entries among the children of a container component. The container is
 * the session's component model or, when none is set, the view root of the session form model. Row
 * numbers from the request index the filtered list of ActionSupport children that getList builds,
 * while postCreate, update, up, down and delete change the container's full children list, so each
 * of them maps a filtered index to a full position. A new or edited entry is staged in the session
 * sub-component map under the component type plus the suffix, and postCreate or update copies it
 * into the children.
 */
package com.gallarel.form.designer.action.form;

import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.action.ActionSupport;
import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.form.FormModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;

public class ActionSupportAction extends CommonComponentAction {

	@Override
	protected MUIComponent getNewComponent() {
		// Each new ActionSupport gets its own FormEvent, and after the shared basic info is set
		// its event defaults to onclick.
		ActionSupport as = new ActionSupport();
		FormEvent formEvent = new FormEvent();
		as.setFormEvent(formEvent);
		super.initBasicInfo(as);
		as.setEvent("onclick");
		return as;
	}

	@Override
	public MUIComponent create() {
		MUIComponent temp = this.getComponent();
		return super.create();
	}

	@Override
	public void postCreate() {
		String level = this.getRequest().getParameter("level");
		String componentType = getComponentType();
		Map map = (Map) this.getRequest().getSession().getAttribute(
				ActionConstants.SUBCOMPONENT_MODEL);
		if (map == null) {
			return;
		}
		Object newComponent = map.get(componentType
				+ ActionConstants.SUBCOMPONETN_SUFFIX);

		// The level parameter is not consulted: the staged entry is always read from the
		// sub-component map and appended at the end of the full children list, after any other
		// children.
		List list = this.getFullList();
		list.add(newComponent);
	}

	@Override
	public MUIComponent edit() {
		String level = getRequest().getParameter("level");
		String rowNumStr = getRequest().getParameter("rowNum");
		int rowNum = Integer.valueOf(rowNumStr);
		List list = this.getList();
		MUIComponent component = (MUIComponent) list.get(rowNum);
		MUIComponent copy = (MUIComponent) cloneObj(component);
		// Unlike the base edit, the clone is always staged in the sub-component map whatever the
		// level, and no default or icon values are put in the session.
		Map map = (Map) getRequest().getSession().getAttribute(
				ActionConstants.SUBCOMPONENT_MODEL);
		if (map == null) {
			map = new HashMap();
		}
		String componentType = getComponentType();
		map.put(componentType + ActionConstants.SUBCOMPONETN_SUFFIX, copy);
		getRequest().setAttribute("var", copy);
		getRequest().getSession().setAttribute(
				ActionConstants.SUBCOMPONENT_MODEL, map);

		return copy;
	}

	@Override
	public void update() {
		String level = getRequest().getParameter("level");
		String rowNumStr = getRequest().getParameter("rowNum");
		int rowNum = Integer.valueOf(rowNumStr);
		if (rowNum < 0) {
			return;
		}
		List list = this.getFullList();
		Object tempActionSupport = null;
		Object obj = null;
		int i = 0;
		boolean found = false;
		// found only decides whether a replacement happens: it turns true once the running count
		// of ActionSupport entries equals rowNum at some element. For children [Button, a, b] and
		// rowNum 1, the count reaches 1 at a.
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			obj = iter.next();
			if (obj instanceof ActionSupport) {
				i++;
			}
			if (i == rowNum) {
				found = true;
				break;
			}
		}
		if (!found) {
			return;
		}
		String componentType = getComponentType();
		Map map = (Map) getRequest().getSession().getAttribute(
				ActionConstants.SUBCOMPONENT_MODEL);
		if (map == null) {
			return;
		}
		tempActionSupport = map.get(componentType
				+ ActionConstants.SUBCOMPONETN_SUFFIX);
		
		// rowNum is mapped to the full-list position of the ActionSupport with filtered index rowNum.
		list.set(list.indexOf(getList().get(rowNum)), tempActionSupport);
	}

	@Override
	protected List getList() {
		// The order of the full list is kept, so filtered index 1 is the second ActionSupport
		// child whatever else lies between.
		List list = this.getFullList();
		List result = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Object obj = iter.next();
			if (obj instanceof ActionSupport) {
				result.add(obj);
			}
		}
		return result;
	}

	private MUIComponent getComponent() {
		// Looks up, in order, the staged sub-component, the session component model and the form's
		// view root, and returns the first one found.
		MUIComponent component = null;
		String componentType = getComponentType();
		Map map = (Map) getRequest().getSession().getAttribute(
				ActionConstants.SUBCOMPONENT_MODEL);
		if (map != null) {
			component = (MUIComponent) map.get(componentType
					+ ActionConstants.SUBCOMPONETN_SUFFIX);
			if (component != null) {
				return component;
			}
		}
		component = (MUIComponent) this.getRequest().getSession().getAttribute(
				ActionConstants.COMPONENT_MODEL);
		if (component == null) {
			FormModel model = (FormModel) getRequest().getSession()
					.getAttribute(ActionConstants.FORM_MODEL);
			component = model.getViewRoot();
		}
		return component;
	}

	private List getFullList() {
		// The children of the container returned here are the list that postCreate, update, up,
		// down and delete change.
		MUIComponent component = (MUIComponent) this.getRequest().getSession()
				.getAttribute(ActionConstants.COMPONENT_MODEL);
		if (component == null) {
			FormModel model = (FormModel) getRequest().getSession()
					.getAttribute(ActionConstants.FORM_MODEL);
			component = model.getViewRoot();
		}
		return component.getChildren();
	}
	
	
	@Override
	public void up() {
		String rowNumStr = getRequest().getParameter("rowNum");
		int rowNum = Integer.valueOf(rowNumStr);
		if (rowNum == 0) {
			return;
		}
		List list = this.getFullList();
		Object preOne = null;
		Object obj = null;
		int realIndex = 0;
		int i = 0;
		// Non-ActionSupport children only advance realIndex. The loop stops on the ActionSupport
		// with filtered index rowNum, leaving realIndex at its full position and preOne at the
		// ActionSupport before it.
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			obj = iter.next();
			if (obj instanceof ActionSupport) {
			} else {
				realIndex++;
				continue;
			}
			if (i == rowNum - 1) {
				preOne = obj;
			}
			if (i == rowNum) {
				break;
			}
			i++;
			realIndex++;
		}
		if (preOne != null) {
			// Removing preOne first shifts the current entry down by one, so reinserting at
			// realIndex puts preOne right after it. For [a, Button, b] with rowNum 1, realIndex
			// ends at 2, removal gives [Button, b] and the insert gives [Button, b, a].
			list.remove(preOne);
			list.add(realIndex, preOne);
		}
	}
	
	@Override
	public void down() {
		String rowNumStr = getRequest().getParameter("rowNum");
		int rowNum = Integer.valueOf(rowNumStr);
		List list = this.getFullList();
		Object postOne = null;
		Object obj = null;
		int realIndex = 0;
		int i = 0;
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			obj = iter.next();
			if (obj instanceof ActionSupport) {
			} else {
				realIndex++;
				continue;
			}
			
			// realIndex is the full position of the next ActionSupport; after it is removed,
			// it is put back just before the current one.
			if (i == rowNum + 1) {
				postOne = obj;
				break;
			}
			
			i++;
			realIndex++;
		}
		// When no ActionSupport follows rowNum, postOne stays null and nothing moves. For [a,
		// Button, b] with rowNum 0, b is removed and then inserted at a's index 0, giving [b, a,
		// Button].
		if (postOne != null) {
			list.remove(postOne);
			list.add(list.indexOf(getList().get(rowNum)), postOne);
		}
	}
	
	@Override
	public void delete() {
		String rowNumStr = getRequest().getParameter("rowNum");
		int rowNum = Integer.valueOf(rowNumStr);
		List list = this.getFullList();	
		Object obj = null;
		int i = 0;
		// i counts ActionSupport entries from 1, so the entry removed is the filtered entry
		// rowNum; a rowNum beyond them removes nothing.
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			obj = iter.next();
			if (obj instanceof ActionSupport) {
			} else {
				continue;
			}
			i++;
			if (i == rowNum + 1) {
				list.remove(obj);
				break;
			}
		}
	}

}
