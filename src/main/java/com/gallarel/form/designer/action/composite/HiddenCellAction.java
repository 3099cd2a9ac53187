/*
 * Supplies the hidden-cell list for whichever composite (query list, query view, edit list or edit
 * form) is held in the session under the composite model key, creating its HiddenCells container
 * on first use. edit picks one hidden cell by row number, exposes it to the page and records it in
 * a fresh session map so the enclosing composite can be refreshed after changes.
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.form.designer.action.AbstractMixedAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.DefaultValueContainer;
import com.gallarel.form.model.component.composite.EditForm;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.HiddenCell;
import com.gallarel.form.model.component.composite.HiddenCells;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.model.component.composite.QueryView;
import com.gallarel.form.model.config.ComponentUtil;
import com.gallarel.form.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.servlet.http.HttpSession;

/**
 * 隐藏项动作
 */
public class HiddenCellAction extends AbstractMixedAction {
	
	/**
	 * 取得复合组件所用的实体，不自动生成新的隐藏项，返回null
	 */
	@Override
	protected MUIComponent getNewComponent() {
		// Reads the composite's entity by type, from the query form for lists and views or
		// directly from an edit form, yet returns null in every case, so no hidden cell is created
		// automatically.
		MUIComponent component = (MUIComponent) getRequest().getSession().getAttribute(ActionConstants.COMPOSITE_MODEL);
		List sidebarFields=new ArrayList();
		String entity=null;
		//如果是查询视图或者查询列表
		if(component instanceof QueryList){
			QueryForm queryForm=((QueryList)component).getQueryForm();
			if(queryForm!=null) 
				entity=queryForm.getEntity();
		}else if(component instanceof QueryView){
			QueryForm queryForm=((QueryView)component).getQueryForm();
			if(queryForm!=null)
				entity=queryForm.getEntity();
		}
		else if(component instanceof EditList){
			QueryForm queryForm=((EditList)component).getQueryForm();
			if(queryForm!=null)
				entity=queryForm.getEntity();
		}
		else if(component instanceof EditForm){
			EditForm form=(EditForm)component;
	        if(form!=null)
			entity=form.getEntity();
		}
		CommonUtil.isNullOrEmpty(entity);
		return null;
	}
	@Override
	protected boolean getType(Object obj) {
		return obj instanceof HiddenCell;
	}

	@Override
	protected List getFullList() {
		// Each supported composite is handled the same way: a missing HiddenCells is created with
		// a session-numbered id of tag name plus number and the name HiddenCells plus that number,
		// then attached to the data grid for list and view types but directly to an edit form. An
		// unsupported or absent composite yields a new empty list.
		MUIComponent component = (MUIComponent) getRequest().getSession().getAttribute(ActionConstants.COMPOSITE_MODEL);
		List children = new ArrayList();
		if (component instanceof QueryList) {
			HiddenCells hiddcells = ((QueryList) component).getHiddenCells();
			if (hiddcells == null) {
				HiddenCells newOne = new HiddenCells();
				String numberStr = ComponentUtil.getNewComponentNumber(
						getRequest().getSession(), newOne.getTagName());
				newOne.setId(newOne.getTagName() + numberStr);
				newOne.setName("HiddenCells" + numberStr);
				hiddcells = newOne;
				((QueryList) component).getDataGrid().getChildren().add(
						hiddcells);
			}
			return hiddcells.getChildren();
		}else if (component instanceof QueryView) {
			HiddenCells hiddcells = ((QueryView) component).getHiddenCells();
			if (hiddcells == null) {
				HiddenCells newOne = new HiddenCells();
				String numberStr = ComponentUtil.getNewComponentNumber(
						getRequest().getSession(), newOne.getTagName());
				newOne.setId(newOne.getTagName() + numberStr);
				newOne.setName("HiddenCells" + numberStr);
				hiddcells = newOne;
				((QueryView) component).getDataGrid().getChildren().add(
						hiddcells);
			}
			return hiddcells.getChildren();
		} else if (component instanceof EditForm) {
			HiddenCells hiddcells = ((EditForm) component).getHiddenCells();
			if (hiddcells == null) {
				HiddenCells newOne = new HiddenCells();
				String numberStr = ComponentUtil.getNewComponentNumber(
						getRequest().getSession(), newOne.getTagName());
				newOne.setId(newOne.getTagName() + numberStr);
				newOne.setName("HiddenCells" + numberStr);
				hiddcells = newOne;
				((EditForm) component).getChildren().add(hiddcells);
			}
			return hiddcells.getChildren();
		} else if (component instanceof EditList) {
			HiddenCells hiddcells = ((EditList) component).getHiddenCells();
			if (hiddcells == null) {
				HiddenCells newOne = new HiddenCells();
				String numberStr = ComponentUtil.getNewComponentNumber(
						getRequest().getSession(), newOne.getTagName());
				newOne.setId(newOne.getTagName() + numberStr);
				newOne.setName("HiddenCells" + numberStr);
				hiddcells = newOne;
				((EditList) component).getDataGrid().getChildren().add(
						hiddcells);
			}
			return hiddcells.getChildren();
		}
		return children;
	}

    @Override
    public MUIComponent edit() {
        String rowNumStr = getRequest().getParameter("rowNum");
        // rowNum must be numeric and within the list: a missing or non-numeric value makes
        // Integer.valueOf throw, and an out-of-range row makes get throw.
        int rowNum = Integer.valueOf(rowNumStr);
        List children = getList();
        MUIComponent component = (MUIComponent) children.get(rowNum);
        getRequest().setAttribute("var", component);

        // The current default values from the shared container are stored in the session for the
        // editing page.
        List dValues = DefaultValueContainer.getInstance().getDefaultValues();
        getRequest().getSession().setAttribute(ActionConstants.DEFAULT_VALUES, dValues);

        //subComponent处理逻辑
        this.initSubComponent(component);

        return component;
    }

    /**
     * 如果传递进去的组件是复合组件内的字段，则需要session记住，改动后返回总组件刷新
     * @param component
     */
    private void initSubComponent(MUIComponent component) {
        // Each call installs a new map, replacing whatever an earlier call stored under this key;
        // putValue is the older servlet name for setAttribute.
        HttpSession session = this.getRequest().getSession();
        Map map = new HashMap();
        session.putValue(ActionConstants.SUBCOMPONENT_MODEL, map);
        //放入key,cus,parentid等属性字符串
        map.put(this.getKey(), component);
    }

}
