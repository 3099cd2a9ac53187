/*
 * Supplies menus to the shared component action: a new Menu, set up by the parent's initBasicInfo,
 * and the menu list of the session form model copy. The list is empty when absent, and that empty
 * list is not set on the model.
 */
package com.gallarel.form.designer.action.form;

import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.hidden.Menu;
import com.gallarel.form.model.form.FormModel;

import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;

/**
 * 普通下拉菜单控件操作
 */
public class MenuAction extends CommonComponentAction {

	@Override
	protected MUIComponent getNewComponent() {
		Menu menu = new Menu();
		super.initBasicInfo(menu);
		return menu;
	}

	@Override
	protected  List getList() {
		FormModel model = (FormModel) getRequest().getSession().getAttribute(
				ActionConstants.FORM_MODEL_COPY);
		List menus = model.getMenus();
		if (menus == null) {
			menus = new ArrayList();
		}
		return menus;
	}

}
