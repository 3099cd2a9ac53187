/*
 * Manages the form's menus, acting only when the component type is "menu", except delete, up and
 * down, which change the menu list for any type. The menu being created or edited waits in the
 * session SUBCOMPONENT_MODEL map under the type plus the suffix. create() or edit() puts it there,
 * and then postCreate() appends it or update() replaces the row. All changes go to the form model
 * copy in the session.
 */
package com.gallarel.form.designer.action.form;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.hidden.Menu;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.util.FormDesignerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;

/**
 * 表单隐藏组件操作
 */
public class FormHiddenItemAction extends AbstractComponentAction {

	@SuppressWarnings("unchecked")
	@Override
	public MUIComponent create() {

		// 取得Form的模型备份对象
		FormModel model = (FormModel) getRequest().getSession().getAttribute(
				ActionConstants.FORM_MODEL_COPY);
		String componentType = getComponentType();
		// if true 创建一个新下拉菜单
		if ("menu".equals(componentType)) {
			Menu menu = new Menu();

			// 添加到SUBCOMPONENT_MODEL，用 组件类型 + SUBCOMPONETN_SUFFIX 作为键
			Map map = (Map) getRequest().getSession().getAttribute(
					ActionConstants.SUBCOMPONENT_MODEL);
			// The map is stored in the session as soon as it is created, so a later postCreate or
			// update finds the pending menu.
			if (map == null) {
				map = new HashMap();
				getRequest().getSession().setAttribute(
						ActionConstants.SUBCOMPONENT_MODEL, map);
			}
			// The key is, for example, "menu" plus the suffix, so a second create replaces any
			// menu still pending.
			map.put(componentType + ActionConstants.SUBCOMPONETN_SUFFIX, menu);
			getRequest().setAttribute("var", menu);
			return menu;
		}

		return null;
	}

	/**
	 * 列表菜单
	 */
	@SuppressWarnings("unchecked")
	public void list() {
		// 取得Form的模型备份对象
		FormModel model = (FormModel) getRequest().getSession().getAttribute(
				ActionConstants.FORM_MODEL_COPY);
		String componentType = getComponentType();
		// 下拉菜单 form.getmenus
		if ("menu".equals(componentType)) {
			List menus = model.getMenus();
			// A null menu list is shown as empty but is not set on the model.
			if (menus == null) {
				menus = new ArrayList();
			}
			getRequest().setAttribute("data", menus);
		}

	}

	/**
	 * 保存菜单项
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void postCreate() {
		FormModel model = (FormModel) getRequest().getSession().getAttribute(
				ActionConstants.FORM_MODEL_COPY);
		String componentType = getComponentType();
		// 下拉菜单 form.getmenus
		if ("menu".equals(componentType)) {
			List menus = model.getMenus();
			// When the model has no menu list, the new menu goes into a list that is not set on
			// the model.
			if (menus == null) {
				menus = new ArrayList();
			}

			Map map = (Map) getRequest().getSession().getAttribute(
					ActionConstants.SUBCOMPONENT_MODEL);
			if (map == null) {
				// Without a pending-item map, nothing is added.
				return;
			}
			MUIComponent newComponent = (MUIComponent) map.get(componentType
					+ ActionConstants.SUBCOMPONETN_SUFFIX);
			menus.add(newComponent);

		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public MUIComponent edit() {
		String rowNumStr = getRequest().getParameter("rowNum");

		// The row parameter selects the menu to edit.
		int rowNum = Integer.valueOf(rowNumStr);

		// 用一个sub_component来放
		Map map = (Map) getRequest().getSession().getAttribute(
				ActionConstants.SUBCOMPONENT_MODEL);
		if (map == null) {
			// The new map is stored in the session only at the end of the method, after the
			// pending copy is put into it.
			map = new HashMap();
		}
		List list = (List) map.get(rowNum);
		// 取得Form的模型备份对象
		FormModel model = (FormModel) getRequest().getSession().getAttribute(
				ActionConstants.FORM_MODEL_COPY);

		String componentType = getComponentType();
		if ("menu".equals(componentType)) {
			Menu menu = (Menu) model.getMenus().get(rowNum);
			// 深度克隆
			MUIComponent copy = FormDesignerHelper.cloneComponent(menu);

			// 放到map里
			map.put(componentType + ActionConstants.SUBCOMPONETN_SUFFIX, copy);
			// var
			getRequest().setAttribute("var", copy);

		}
		getRequest().getSession().setAttribute(ActionConstants.SUBCOMPONENT_MODEL,
				map);
		return null;

	}

	@SuppressWarnings("unchecked")
	@Override
	public void update() {
		String rowParam = "rowNum";

		String rowNumStr = getRequest().getParameter(rowParam);
		int rowNum = Integer.valueOf(rowNumStr);
		// A negative row is ignored.
		if (rowNum < 0) {
			return;
		}

		// 取得Form的模型备份对象
		FormModel model = (FormModel) getRequest().getSession().getAttribute(
				ActionConstants.FORM_MODEL_COPY);
		String componentType = getComponentType();
		// 下拉菜单 form.getmenus
		if ("menu".equals(componentType)) {
			List menus = model.getMenus();
			if (menus == null) {
				menus = new ArrayList();
			}

			Map map = (Map) getRequest().getSession().getAttribute(
					ActionConstants.SUBCOMPONENT_MODEL);
			if (map == null) {
				return;
			}
			MUIComponent component = (MUIComponent) map.get(componentType
					+ ActionConstants.SUBCOMPONETN_SUFFIX);
			// The row's original menu is replaced by the edited clone waiting in the session map.
			menus.set(rowNum, component);
		}

	}

	@Override
	public void delete() {
		String rowParam = "rowNum";
		String rowNumStr = getRequest().getParameter(rowParam);
		int rowNum = Integer.valueOf(rowNumStr);

		// 取得Form的模型对象
		FormModel model = (FormModel) getRequest().getSession().getAttribute(
				ActionConstants.FORM_MODEL_COPY);
		// Removal is by index, so the later rows each move up one place.
		model.getMenus().remove(rowNum);
	}

	public void up() {
		String rowParam = "rowNum";
		String rowNumStr = getRequest().getParameter(rowParam);
		int rowNum = Integer.valueOf(rowNumStr);
		// Row 0 cannot move up. For rowNum 2, index 1 is removed, the old row 2 moves to index 1,
		// and the removed menu is added back at index 2, so the two rows swap.
		if (rowNum == 0) {
			return;
		}
		// 取得Form的模型对象
		FormModel model = (FormModel) getRequest().getSession().getAttribute(
				ActionConstants.FORM_MODEL_COPY);
		List menus = model.getMenus();
		Menu preMenu = (Menu) menus.get(rowNum - 1);

		model.getMenus().remove(rowNum - 1);
		model.getMenus().add(rowNum, preMenu);

	}

	public void down() {
		// 取得Form的模型对象
		FormModel model = (FormModel) getRequest().getSession().getAttribute(
				ActionConstants.FORM_MODEL_COPY);
		String rowParam = "rowNum";
		String rowNumStr = getRequest().getParameter(rowParam);
		int rowNum = Integer.valueOf(rowNumStr);
		// 最后一行无法下移
		if (rowNum >= model.getMenus().size() - 1) {
			return;
		}

		List menus = model.getMenus();
		Menu postMenu = (Menu) menus.get(rowNum + 1);

		model.getMenus().remove(rowNum + 1);
		model.getMenus().add(rowNum, postMenu);

	}

}
