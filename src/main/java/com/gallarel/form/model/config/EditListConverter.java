/*
 * Rearranges an EditList composite in place: a data list is handed to DataListTableBuilder, and
 * any other list is rebuilt as a table with a toolbar row above a data-grid row. convertLayout
 * picks the QueryForm, DataGrid and ActionButtons out of the list's children and reduces the query
 * form to hidden inputs and query conditions. It moves the button children into a new ToolBar,
 * then clears the list and adds the table. isDesignTime is passed to the data-list builder and,
 * together with the phase id, decides whether the toolbar row is attached.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.ActionButtons;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataSortItem;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.QueryCondition;
import com.gallarel.form.model.component.composite.QueryField;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryItem;
import com.gallarel.form.model.component.hidden.InputHidden;
import com.gallarel.form.model.component.layout.ToolBar;
import com.gallarel.form.model.component.layout.UITableLayout;
import com.gallarel.form.model.component.layout.UITd;
import com.gallarel.form.model.component.layout.UITr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;

public class EditListConverter {
	
	private boolean isDesignTime;
	
	public boolean isDesignTime() {
		return isDesignTime;
	}

	public void setDesignTime(boolean isDesignTime) {
		this.isDesignTime = isDesignTime;
	}

	/**
	 * 将EditList进行转换
	 * @param editList
	 * @return
	 */
	public MUIComponent convert(EditList editList){
		// A null list gives null; otherwise isDataList picks the builder.
		if(editList != null){
			if(editList.isDataList()){
				return DataListTableBuilder.convert(isDesignTime,editList);
			}else{
				return convertLayout(editList);
			}
		}
		return null;
	}

	public MUIComponent convertLayout(EditList editList) {
		QueryForm queryForm = null;
		DataGrid dataGrid = null;
		// 扩展按钮面板
		ActionButtons actionBtns = null;
		List<MUIComponent> children = editList.getChildren();
		// If a kind of child appears more than once, the last one wins; a missing ActionButtons is
		// replaced by an empty one so the toolbar can still be built.
		for (Iterator<MUIComponent> iter = children.iterator(); iter
				.hasNext();) {
			MUIComponent comp = iter.next();
			if (comp instanceof QueryForm) {
				queryForm = (QueryForm) comp;
			} else if (comp instanceof DataGrid) {
				dataGrid = (DataGrid) comp;
			}else if(comp instanceof ActionButtons){
				actionBtns = (ActionButtons) comp;
			}
		}
		if(actionBtns == null){
			actionBtns = new ActionButtons();
		}
		if (queryForm != null) {
		List dataSortItemList = new ArrayList();
		// The query form is reorganised only when the EditList has a QueryForm child.
		for (Iterator<MUIComponent> iterator = queryForm.getChildren().iterator(); iterator.hasNext();) {
			Object object = iterator.next();
			if(object instanceof DataSortItem){
				dataSortItemList.add(object);
			}
		}
		// The sort-type setter is called only when at least one DataSortItem child was found.
		if(dataSortItemList.size() > 0){
			queryForm.setDataSortTypeList(dataSortItemList);
		}
		// 查询-分类可见元素 及inputhidden列表
		List<MUIComponent> hiddenItems = this.createHiddenItems(queryForm);
		// 过滤掉所有显示控件 仅保留inputHidden及queryCondition
		queryForm.getChildren();
		// The hidden items were built from the current children, so the clear must come after
		// createHiddenItems; they then become the query form's only children.
		queryForm.getChildren().clear();
		queryForm.getChildren().addAll(hiddenItems);
		}
		// 创建ToolBar组件
		ToolBar toolbar = createToolBar(editList, actionBtns);

		// 添加TableLayout
		editList.getChildren().clear();
		// The toolbar already took the button children before editList's children were cleared;
		// the emptied list now receives only this table.
		UITableLayout layoutTable = new UITableLayout();
		String style = "";
		if(editList.getTableStyle() != null && editList.getTableStyle().trim().length() >0){
			style = editList.getTableStyle() + ";border-collapse: collapse;border-spacing:0px;";
		}else{
			style = "height:100%;width:100%;overflow:hidden;border-collapse: collapse;border-spacing:0px;";
		}
		// A custom style "width:50%" ends as "width:50%;border-collapse:
		// collapse;border-spacing:0px;table-layout:fixed;"; the fixed layout is skipped when
		// table-layout is already named.
		if(style.indexOf("table-layout") == -1){
			style += "table-layout:fixed;";
		}
		layoutTable.setStyle(style);
		if(editList.getTableClass() != null && editList.getTableClass().trim().length() >0){
			layoutTable.setStyleClass(editList.getTableClass());
		}
		editList.getChildren().add(layoutTable);
		// 添加父容器
		UITr toolbarTr = new UITr();		
		if(MFormContext.getPhaseId() != 4 || !isDesignTime){// 设计时的渲染阶段不添加工具栏行
			layoutTable.getChildren().add(toolbarTr);
		}
		// TODO:可以考虑利用css控制 不必添加样式 
		UITd toolbarTd = new UITd();		
		// The toolbar cell is filled even when its row was not attached, and then it does not
		// appear in the table.
		toolbarTd.setStyleClass("query_form_toolbar");
		toolbarTr.getChildren().add(toolbarTd);
		if (queryForm != null) {
			toolbarTd.getChildren().add(queryForm);
		}
		if (toolbar != null) {
			toolbar.setStyle("height:30px;width:100%;");
			toolbarTd.getChildren().add(toolbar);
		}

		// 添加数据栅格
		UITr datagridTr = new UITr();		
		layoutTable.getChildren().add(datagridTr);
		UITd datagridTd = new UITd();		
		datagridTr.getChildren().add(datagridTd);
		datagridTd.setStyle("overflow:hidden;");
		if(dataGrid != null){
			datagridTd.getChildren().add(dataGrid);
			// The grid is stretched to fill its cell and takes the list's mergeHeaders setting.
			dataGrid.setStyle("height:100%;width:100%;");			
			dataGrid.setMergeHeaders(editList.getMergeHeaders());
		}
		
		// The EditList itself is returned, with the layout table as its only child.
		return editList; 
	}
	/**
     * 创建ToolBar组件
     * @param editList
     * @param actionBtns
     * @return
     */
    private ToolBar createToolBar(EditList editList,ActionButtons actionBtns) {
        ToolBar toolbar = new ToolBar();
        toolbar.setId(editList.getId() + "_tb");
        toolbar.getChildren().addAll(actionBtns.getChildren());
        return toolbar;
    }

    /**
	 * 仅保留inputHidden 及queryCondition
	 * 
	 * @param queryForm
	 * @return
	 */
	private List<MUIComponent> createHiddenItems(QueryForm queryForm) {
		// Order is kept; QueryField entries whose editor is not inputHidden, and children of any
		// other type, are dropped.
		List<MUIComponent> queryFields = queryForm.getChildren();
		List<MUIComponent> hiddenItems = new ArrayList<MUIComponent>();
		QueryCondition queryCondition = null;
		for (Iterator iter = queryFields.iterator(); iter.hasNext();) {
			Object comp = iter.next();
			if (comp instanceof QueryField) {
				QueryField field = (QueryField) comp;
				String editorType = field.getEditorType();
				if ("inputHidden".equals(editorType)) {
					InputHidden hidden = new InputHidden();
					hidden.setId(field.getId());
					hidden.setName(field.getName());
					// A defaultValue expression takes precedence; the literal default is used only
					// when no expression is set.
					ValueExpression ve = field.getValueExpression("defaultValue");
					if(ve == null){
						hidden.setDefaultValue(field.getDefaultValue());
					}
					else{
						hidden.setValueExpression("defaultValue", ve);
					}
					// Each hidden input gets a QueryItem built from the field as its child.
					hidden.getChildren().add(getQueryItem(field));
					hiddenItems.add(hidden);
				}
			} else if (comp instanceof QueryCondition) {
				hiddenItems.add((QueryCondition) comp);
			}
		}
		
		return hiddenItems;
	}
	
    /**
     * 创建queryItem
     * @param field
     * @return
     */
    private static QueryItem getQueryItem(QueryField field){
        // The item's key is the field's property name and its operator is the field's operator.
        QueryItem queryField = new QueryItem();
        queryField.setKey(field.getPropertyName());
        queryField.setOperator(field.getOperator());       
        // The binding is read and stored under the name "valid".
        queryField.setValueBinding("valid", field.getValueBinding("valid"));
        return queryField;
    }	
}
