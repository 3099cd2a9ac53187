/*
 * Rebuilds form components into the layout used at render time. convertLayout takes an edit list's
 * query form, data grid and action buttons and regroups them into a two-row table layout: the
 * query form and a toolbar of the buttons go on top, and the grid goes below. convert works on a
 * data list outside design time, and only when the request parameter isRenderCheckBox is "true".
 * It then inserts a row-selection checkbox row at the top of the list's first table layout. The
 * isDesignTime flag decides whether convert changes anything and, in phase 4, whether the toolbar
 * row is attached, so it should be set through its setter before either call.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.basic.CheckBox;
import com.gallarel.form.model.component.composite.ActionButtons;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataList;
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
import com.gallarel.form.render.util.RenderKitUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

/**
 * 值列表转换器
 *
 */
public class DataListConverter {
	/* 是否为设计时环境 */
	private boolean isDesignTime;

	public boolean isDesignTime() {
		return isDesignTime;
	}

	public void setDesignTime(boolean isDesignTime) {
		this.isDesignTime = isDesignTime;
	}

	

	/**
	 * 布局转换
	 * 
	 * @param editList
	 * @return
	 */
	public MUIComponent convertLayout(EditList editList) {
		QueryForm queryForm = null;
		DataGrid dataGrid = null;
		ActionButtons actionButtons = null;
		// One pass over the children. If several children share a type, the last one wins, and any
		// other kind of child is discarded when the list is cleared below.
		List children = editList.getChildren();
		Iterator iter = children.iterator();
		while(iter.hasNext()) {
			MUIComponent component = (MUIComponent) iter.next();
			if(component instanceof QueryForm) {
				queryForm = (QueryForm)component;
			} else if(component instanceof DataGrid) {
				dataGrid = (DataGrid)component;
			} else if(component instanceof ActionButtons) {
				actionButtons = (ActionButtons) component;
			}
		}
		// An empty ActionButtons is created so that createToolBar always has children to copy. In
		// that case the toolbar is still built, just without buttons.
		if(actionButtons == null) {
			actionButtons = new ActionButtons();
		}
		if(queryForm!=null){
			//分离排序字段
			List sortItems = new ArrayList();
			Iterator it = queryForm.getChildren().iterator();
			while(it.hasNext()){
				Object obj = it.next();
				if(obj instanceof DataSortItem){
					sortItems.add(obj);
				}
			}
			// The sort type list is replaced only when at least one DataSortItem is found;
			// otherwise the query form keeps its existing list.
			if(sortItems.size()>0){
				queryForm.setDataSortTypeList(sortItems);
			}
			//处理隐藏的字段
			List hiddenItems = createHiddenItems(queryForm);
			List queryFields = queryForm.getChildren();
			queryForm.getChildren().clear();
			queryForm.getChildren().addAll(hiddenItems);
		}
		
		// The toolbar id is the edit list id plus "_tb", so an edit list "orders" gives
		// "orders_tb".
		ToolBar toolbar = createToolBar(editList,actionButtons);
		editList.getChildren().clear();
		
		UITableLayout layoutTable = new UITableLayout();
		String style = "";
		// A non-blank custom table style is kept and only gets border collapsing appended.
		// Otherwise the table fills its container. table-layout:fixed is added unless the style
		// already mentions table-layout.
		if(editList.getTableStyle()!=null&&editList.getTableStyle().trim().length()>0){
			style = editList.getTableStyle() + ";border-collapse: collapse;border-spacing:0px;";
		}
		else{
			style = "height:100%;width:100%;overflow:hidden;border-collapse: collapse;border-spacing:0px;";
		}
		if(style.indexOf("table-layout")==-1){
			style+="table-layout:fixed;";
		}
		layoutTable.setStyle(style);
		if(editList.getTableClass()!=null&&editList.getTableClass().trim().length()>0){
			layoutTable.setStyleClass(editList.getTableClass());
		}
		editList.getChildren().add(layoutTable);

		UITr toolbarTr = new UITr();
		// The toolbar row is left out only in design time during phase 4. The row is still filled
		// below, so the query form and toolbar are placed in a row that is never attached to the
		// table.
		if (MFormContext.getPhaseId() != 4
				|| !isDesignTime) {
			layoutTable.getChildren().add(toolbarTr);
		}
		UITd toolbarTd = new UITd();
		toolbarTd.setStyleClass("query_form_toolbar");
		toolbarTr.getChildren().add(toolbarTd);
		if(queryForm!=null){
			toolbarTd.getChildren().add(queryForm);
		}
		if(toolbar!=null){
			toolbar.setStyle("height:30px;width:100%;");
			toolbarTd.getChildren().add(toolbar);
		}

		// The grid row is always added, even without a grid, which leaves an empty cell.
		UITr datagridTr = new UITr();
		layoutTable.getChildren().add(datagridTr);
		UITd datagridTd = new UITd();
		datagridTr.getChildren().add(datagridTd);
        datagridTd.setStyle("overflow:hidden;");
		if(dataGrid!=null){
			datagridTd.getChildren().add(dataGrid);
			dataGrid.setStyle("height:100%;width:100%;");
			dataGrid.setMergeHeaders(editList.getMergeHeaders());
		}
		
		return editList;
	}
	
	 /**
	 * 创建查询表单的命令按钮工具栏
	 * @param editList
	 * @param actionButtons
	 * @return
	 */
	private ToolBar createToolBar(EditList editList,ActionButtons actionButtons) {
		ToolBar toolbar = new ToolBar();
		toolbar.setId(editList.getId()+"_tb");
		toolbar.getChildren().addAll(actionButtons.getChildren());
		return toolbar;
	}
	
	/**
	 * 创建隐藏字段
	 * @param queryForm
	 * @return
	 */
	private List createHiddenItems(QueryForm queryForm){
		List queryFields = queryForm.getChildren();
		List hiddenItems = new ArrayList();
		QueryCondition queryCondition = null;
		Iterator queryFieldIter = queryFields.iterator();
		while(queryFieldIter.hasNext()){
			Object obj = queryFieldIter.next();
			// Only query fields whose editor type is "inputHidden" become hidden inputs; other
			// query fields produce nothing. Query conditions pass through unchanged.
			if( obj instanceof QueryField){	
				QueryField queryField = (QueryField)obj;
				String editorType = queryField.getEditorType();
				if("inputHidden".equals(editorType)){
					InputHidden inputHidden = new InputHidden();
					inputHidden.setId(queryField.getId());
					inputHidden.setName(queryField.getName());
					ValueExpression valueExpression = queryField.getValueExpression("defaultValue");
					// A bound defaultValue expression takes precedence over the literal default
					// value.
					if(valueExpression==null){
						inputHidden.setDefaultValue(queryField.getDefaultValue());
					}
					else{
						inputHidden.setValueExpression("defaultValue", valueExpression);
					}
					inputHidden.getChildren().add(getQueryItem(queryField));
					hiddenItems.add(inputHidden);
				}
			}
			else if( obj instanceof QueryCondition){
				hiddenItems.add(obj);
			}
		}
		return hiddenItems;
	}
	
	/**
	 * Builds the query item nested inside each hidden input from the field's property name, its
	 * operator and its "valid" binding.
	 */
	private static QueryItem getQueryItem(QueryField queryField) {
		
		QueryItem queryItem = new QueryItem();
		queryItem.setKey(queryField.getPropertyName());
		queryItem.setOperator(queryField.getOperator());
		queryItem.setValueBinding("valid", queryField.getValueBinding("valid"));
		return queryItem;
	}
	
	/**
	 * 环境转换
	 * @param facesContext
	 * @param dataList
	 * @return
	 */
	public MUIComponent convert(MFacesContext facesContext,DataList dataList){
		if(dataList!=null){
			// In design time, and whenever the parameter is not exactly "true", the data list is
			// returned untouched.
			if (!isDesignTime) {
				String renderCheckBox = MFormContext
						.getParameter("isRenderCheckBox");
				if (!"true".equals(renderCheckBox)) {
					return dataList;
				}
				List childs = dataList.getChildren();
				UITableLayout table = null ;
				Iterator iter = childs.iterator();
				// Only the first UITableLayout child gets the checkbox row; if there is none, the
				// list is returned as it was.
				while(iter.hasNext()){
					Object obj = iter.next();
					if (obj instanceof UITableLayout) {
						table = (UITableLayout) obj;
						break;
					}
				}
				if(table!=null){
					String style = table.getStyle();
					// The min-height is appended after a separator, so "width:100%" becomes
					// "width:100%;min-height:120px;".
					if(style==null ||style.trim().length()==0){
						table.setStyle("min-height:120px;");
					}
					else{
						table.setStyle(style+";min-height:120px;");
					}
					// 在首列插入行选择复选框
					UITr tr = new UITr();
					UITd btnTd = new UITd();
					btnTd.setStyle("width:30px;border:0px;text-align:left;");
					btnTd.setStyleClass("subtableCellStyle");
					CheckBox checkBox = new CheckBox();
					checkBox.setDisabled(false);
					String dataListId = dataList.getId();
					// The checkbox id is derived from the list id, so "ordersRAllListVar" becomes
					// "ordersEditList" and the id is "ordersEditList_trCheckBox".
					if (dataListId.endsWith("RAllListVar")) {
						dataListId = dataListId.substring(0,dataListId.trim().length()- "RAllListVar".length());
						dataListId += "EditList";
					}
					checkBox.setId(dataListId + "_trCheckBox");
					int phase = CommonUtil.getCurPhase();
					// The onchange handler is attached only when the renderer is not HTML5 and the
					// current phase is not 3. It passes the untransformed data list id and the
					// entity type.
					if (!RenderKitUtils.isHtml5(facesContext)
							&& phase != 3) {
						checkBox.setOnchange("Matrix.recordEditListId('"
								+ dataList.getId() 
								+ "','"
								+ dataList.getEntityType() + "')");
					}
					checkBox.setStyleClass(dataListId + "-trCheckBox");
					btnTd.getChildren().add(checkBox);
					// The new row is inserted at index 0, so the checkbox row comes before every
					// existing row of the table.
					tr.getChildren().add(0, btnTd);
					table.getChildren().add(0, tr);
				}
			}
		}
		return dataList;
	}
}
