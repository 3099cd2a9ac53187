/*
 * Rebuilds a QueryView's children into a rendered layout. convert picks the QueryForm, DataView,
 * ActionButtons and MergeHeaders out of the view. It rewrites the form's children into either a
 * label/value table (createTableLayout) or a single toolbar (createToolbar), then stacks the form,
 * paginator rows and data view as rows of a new outer UITableLayout. Each query field becomes an
 * editor component that carries a QueryItem from getQueryItem; interval fields become a pair of
 * editors whose items carry lower- and upper-bound operators. Depending on getIsUnit, the outer
 * table is attached to the view or to the view's parent.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.model.component.basic.ComboBox;
import com.gallarel.form.model.component.basic.CommandButton;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.component.basic.InputText;
import com.gallarel.form.model.component.basic.NumberSpinner;
import com.gallarel.form.model.component.basic.OutputLabel;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.model.component.basic.TimeField;
import com.gallarel.form.model.component.basic.ToolBarItem;
import com.gallarel.form.model.component.composite.ActionButtons;
import com.gallarel.form.model.component.composite.DataPaginator;
import com.gallarel.form.model.component.composite.DataSortItem;
import com.gallarel.form.model.component.composite.DataView;
import com.gallarel.form.model.component.composite.MergeHeaders;
import com.gallarel.form.model.component.composite.QueryCondition;
import com.gallarel.form.model.component.composite.QueryField;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryItem;
import com.gallarel.form.model.component.composite.QueryView;
import com.gallarel.form.model.component.event.PaginateListener;
import com.gallarel.form.model.component.hidden.InputHidden;
import com.gallarel.form.model.component.layout.ToolBar;
import com.gallarel.form.model.component.layout.UITableLayout;
import com.gallarel.form.model.component.layout.UITd;
import com.gallarel.form.model.component.layout.UITr;
import com.gallarel.form.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.el.MethodExpression;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

/**
 * QueryView转换器
 */
public class QueryViewConverter {
	/**
	 * 组建对象
	 * @return 组件对象
	 */
	public MUIComponent convert(QueryView queryView) {
		// When several children share one of the four recognised types, the last one wins.
		// Children of any other type are not kept, because the view's children are cleared below
		// and only these captured components are placed back.
		QueryForm queryForm = null;
		DataView dataView = null;
		ActionButtons buttons = null;
		MergeHeaders mergeHeader = null;
		List children = queryView.getChildren();
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			MUIComponent component = (MUIComponent) iter.next();
			if (component instanceof QueryForm) {
				queryForm = (QueryForm) component;
			} else if (component instanceof DataView) {
				dataView = (DataView) component;
			}  else if (component instanceof ActionButtons) {
				buttons = (ActionButtons) component;
			}else if(component instanceof MergeHeaders){
				mergeHeader=(MergeHeaders) component;
			}
		}
		// DataSortItem children of the form become its sort type list. The setter is called only
		// when at least one is found, so with none the form's list is left as it was.
		java.util.List sortItems = new java.util.ArrayList();
		
		if (queryForm != null)
		for (java.util.Iterator it = queryForm.getChildren().iterator(); it
				.hasNext();) {
			Object obj = it.next();
			if (obj instanceof DataSortItem) {
				sortItems.add(obj);
			}
		}
		if (sortItems.size() > 0) {
			queryForm.setDataSortTypeList(sortItems);
		}
		// Only the exact value "table" selects the table layout; any other value, including null,
		// selects the toolbar.
		String containerType=queryView.getQueryContainerType();
		MUIComponent queryContainer=null;
		// A hidden form gets no visible layout: its children are replaced by hidden inputs and
		// query conditions only, and queryContainer stays null.
		if(queryForm != null && queryForm.getHiddenItem()){
            //如果是隐藏 则不进行自动布局，只生成查询隐藏域即可
			java.util.List hiddenItems=createHiddenItems(queryForm);
			queryForm.getChildren();
			queryForm.getChildren().clear();
			queryForm.getChildren().addAll(hiddenItems);
		}else if(queryForm != null){
			// In table mode, fields with editor type "inputHidden" become InputHidden components
			// here because createTableLayout skips them. Those fields and the QueryCondition
			// children are re-added after the container. In toolbar mode both lists stay empty,
			// since createToolbar places hidden fields and conditions inside the toolbar itself.
			java.util.List<MUIComponent> hiddenFields=new ArrayList<MUIComponent>();
			java.util.List<MUIComponent> conditionItems=new ArrayList<MUIComponent>();
			if("table".equals(containerType)){
				java.util.List<MUIComponent> fields=queryForm.getChildren();
				QueryField queryField=null;
				String editorType=null;
				hiddenFields=new ArrayList<MUIComponent>();
				for(MUIComponent component:fields){
					if( component instanceof QueryField){
						queryField=(QueryField)component;
						editorType=queryField.getEditorType();
						queryField.getDisplayLabel();
						queryField.getPropertyName();
						if("inputHidden".equals(editorType)){
							InputHidden inputHidden=new InputHidden();
							inputHidden.setId(queryField.getId());
							inputHidden.setName(	queryField.getName());
							inputHidden.setDefaultValue(queryField.getDefaultValue());
							QueryItem queryItem=getQueryItem(queryField);
							inputHidden.getChildren().add(queryItem);
							hiddenFields.add(inputHidden);
						}
					}else if (component instanceof QueryCondition) {
						conditionItems.add(component);
					}
				}
				// Both builders iterate the form's current children, so they must run before the
				// clear a few lines below; after it the original fields are gone.
				queryContainer=createTableLayout(queryView,queryForm);
			}else{
				queryContainer=createToolbar(queryForm);
			}
			queryForm.getChildren();
			// After this the form's first child is the container. In table mode the hidden inputs,
			// then the conditions, follow in their original order. Sort items and the original
			// field components are no longer children.
			queryForm.getChildren().clear();
			queryForm.getChildren().add(queryContainer);
			if("table".equals(containerType)){
				//添加隐藏域及查询条件到表单
				if(hiddenFields.size()>0||conditionItems.size()>0){
					for(MUIComponent item:hiddenFields){
						queryForm.getChildren().add(item);
					}
					for(MUIComponent item:conditionItems){
						queryForm.getChildren().add(item);
					}
				}
			}
		}
		// The outer table exists only when a form or a data view was found, and the rows built
		// below are added to it.
		UITableLayout queryTable = null;
		if (queryForm != null || dataView != null) {
			queryTable = new UITableLayout();
			String style = "";
			String class1=null;
			// A supplied table style is kept and the collapse rules are appended. For example
			// "height:200px" becomes "height:200px;border-collapse: collapse;border-spacing:0px;"
			// and then gets table-layout:fixed. Without a style, a full-size, overflow-hidden
			// default is used.
			if (queryView.getTableStyle() != null
					&& queryView.getTableStyle().trim().length() > 0) {
				style = queryView.getTableStyle()
						+ ";border-collapse: collapse;border-spacing:0px;";
			} else {
				style = "height:100%;" + "width:100%;"
						+ "overflow:hidden;" + "border-collapse: collapse;border-spacing:0px;";
			}
			// table-layout:fixed is added only when the style does not already name a
			// table-layout, so a caller's own value is not contradicted.
			if(style.indexOf("table-layout")==-1)
			style+="table-layout:fixed;";
			queryTable.setStyle(style);
			if (queryView.getTableClass() != null
					&& queryView.getTableClass().trim().length() > 0) {
				class1 = queryView.getTableClass();
				queryTable.setStyleClass(class1);
			}
		}
		// Every component needed later is already held in a local variable, so the view can be
		// emptied. Only the outer table or the hidden form is added back to it.
		queryView.getChildren().clear();

		// The top paginator row is appended now, but the visible form row is inserted at index 0
		// later. The final order is form, top paginator, data view, bottom paginator. getPaginator
		// reads the data view's id, so paging needs a data view.
		if (queryView.getPageEnable() && queryView.getTopLocation()) {
			MUIComponent tr = getPaginator(queryView, dataView, "t");
			queryTable.getChildren().add(tr);
		}
		if (dataView != null) {
			UITr tr = new UITr();
			queryTable.getChildren().add(tr);

			// The data cell spans two columns to match the two cells of the paginator rows and the
			// form row.
			UITd td = new UITd();
			td.setColspan(2);
			td.setStyle("border-style:none;width:100%;margin:0px;padding:0px;");
			td.getChildren().add(dataView);
			tr.getChildren().add(td);
		}
		
        //添加操作按钮
        if(buttons !=null){
     	   // The button components themselves are moved, not copied. The ActionButtons container
     	   // is not placed back.
     	   java.util.List buttonItems=buttons.getChildren();
     	     // In toolbar mode the buttons join the toolbar, but only when the form is visible.
     	     // For a hidden or missing form they are dropped.
     	     if(!"table".equals(containerType)){
     	    	if(queryForm != null && !queryForm.getHiddenItem()){//混合查询条时，按钮加在查询条上(如果显示按钮，则共用一个面板)
     	    	queryContainer.getChildren().addAll(buttonItems);
     	    	}
     	     }else{//如果页面为表格布局，将操作按钮自动附加在一个单独的footer区域
     	    	   // In table mode ToolBarItems are turned into CommandButtons. The cast holds
     	    	   // because a visible form's container came from createTableLayout; for a hidden
     	    	   // or missing form the container is null and the footer goes to the outer table
     	    	   // instead.
     	    	   buttonItems=convertToolBarItemsToButtons(buttonItems);
     	    	 UITableLayout opTable =(UITableLayout) queryContainer;
     	    	if(buttonItems!=null&&buttonItems.size()>0){
				  //有按钮在footer上新建一个footer 并放入开始提供的样式
				  UITr tr=new UITr();
				  UITd td=new UITd();
				  if(queryView.getActionClass()!=null&&queryView.getActionClass().trim().length()>0)
					td.setStyleClass(queryView.getActionClass());
				  if(queryView.getActionStyle()!=null&&queryView.getActionStyle().trim().length()>0)
					td.setStyle(queryView.getActionStyle());
				  tr.getChildren().add(td);
				  // The footer spans a label and a value cell per column. For example colNumber 3
				  // gives colspan 6, and null or 0 gives column 1 and colspan 2.
				  int column=queryView.getColNumber()==null?1:queryView.getColNumber().intValue();
	   	    		 if (column == 0)
	   	    			 column = 1;
				  td.setColspan(column*2);
				  td.getChildren().addAll(buttonItems);
				  if(opTable!=null)
				    opTable.getChildren().add(tr);
				  else
					queryTable.getChildren().add(tr);
			   }
     	     }
        }
		// The form is told whether paging is on. A visible form sits in a two-column cell of a row
		// inserted first in the outer table. In toolbar mode, when neither action class nor action
		// style is given, a 30px borderless style is used. A hidden form goes straight back into
		// the view's children, outside the outer table.
		if (queryForm != null) {
			queryForm.setPagination(queryView.getPageEnable());
			if (!queryForm.getHiddenItem()) {
				UITr tr = new UITr();
				UITd td = new UITd();
				tr.getChildren().add(td);
				td.setColspan(2);
				if ("table".equals(containerType)) {
					if (!CommonUtil.isNullOrEmpty(queryView.getActionClass()))
						td.setStyleClass(queryView.getActionClass());
					if (!CommonUtil.isNullOrEmpty(queryView.getActionStyle()))
						td.setStyle(queryView.getActionStyle());
				} else {
					if (!CommonUtil.isNullOrEmpty(queryView.getActionClass()))
						td.setStyleClass(queryView.getActionClass());
					if (!CommonUtil.isNullOrEmpty(queryView.getActionStyle()))
						td.setStyle(queryView.getActionStyle());
					if (CommonUtil.isNullOrEmpty(queryView.getActionStyle())
							&& CommonUtil
									.isNullOrEmpty(queryView.getActionClass()))
						td
								.setStyle("border-style:none;width:100%;height:30px; overflow:hidden;");
				}
				td.getChildren().add(queryForm);
				queryTable.getChildren().add(0, tr);
			}else{
				queryView.getChildren().add(queryForm);
			}		
		}
		if (queryView.getPageEnable() && queryView.getBottomLocation()) {
			MUIComponent tr = getPaginator(queryView, dataView, "b");
			queryTable.getChildren().add(tr);
		}
		// The merge headers are null when the view had no MergeHeaders child.
		if (dataView != null) {
			dataView.setMergeHeaders(mergeHeader);
		}
		// As a unit, the view keeps the outer table as a child and is itself returned. Otherwise
		// the outer table is appended to the parent's children when both exist, and the table is
		// returned.
		if (queryView.getIsUnit()) {
			queryView.getChildren().add(queryTable);
			return queryView;
		}else if(queryView.getParent()!=null&&queryView.getParent().getChildren()!=null){
		  queryView.getParent().getChildren().add(queryTable);
		}
		return queryTable;
	}
	
	/**
	 * Builds a CommandButton from each ToolBarItem by copying id, value, onclick, style, class,
	 * confirm flag, confirm message and icon orientation. Any other object passes through
	 * unchanged, and list order is kept. Returns null for a null or empty list, and the caller
	 * checks for that before building a footer.
	 */
	private List convertToolBarItemsToButtons(List toolBarItems){
		List buttons=null;
		if(toolBarItems!=null&&toolBarItems.size()>0){
			buttons=new ArrayList();
	     for(Iterator it=toolBarItems.iterator();it.hasNext();){
	    	 Object obj=it.next();
	    	 if(obj instanceof ToolBarItem){
	    		 ToolBarItem toolBarItem=(ToolBarItem)obj;
	    		   CommandButton button=new CommandButton();
	    		   button.setId(toolBarItem.getId());
	    		   button.setValue(toolBarItem.getValue());
	    		   button.setOnclick(toolBarItem.getOnclick());
	    		   button.setStyle(toolBarItem.getStyle());
	    		   button.setStyleClass(toolBarItem.getStyleClass());
	    		   button.setConfirm(toolBarItem.isConfirm());
	    		   button.setConfirmMessage(toolBarItem.getConfirmMessage());
	    		   button.setIconOrientation(toolBarItem.getIconOrientation());
	    		   buttons.add(button);
	    	 }else{
	    		 buttons.add(obj);
	    	 }
	     }
		}
		return buttons;
	}

	/**
	 * 获取分页控件
	 * @param queryView 查询视图
	 * @param dataGrid 表格控件
	 * @param prefix 分页控件ID前缀
	 * @return 分页控件
	 */
	private MUIComponent getPaginator(QueryView queryView,
			DataView dataGrid, String prefix) {
		// Builds one row with two cells. The left paginator has every navigation control turned
		// off. The right one carries the navigation options from the view.
		UITr tr = new UITr();
		tr.setStyle("width:100%");
		UITd td = new UITd();
		td.setStyleClass("toolStrip");
		td.setStyle("border-style:none;height:25px;margin:0px;padding:0px;");
		DataPaginator paginator = new DataPaginator();
		// Ids combine the position prefix, side and grid id. For example grid "g1" with prefix "t"
		// gives "tlpageg1" here and "trpageg1" for the right paginator, and "b" gives "blpageg1"
		// and "brpageg1".
		paginator.setId(prefix + "lpage" + dataGrid.getId());
		paginator.setDataGrid(dataGrid.getId());
		paginator.setStyle("width:100%;height:25");
		paginator.setOnPageAction(queryView.getOnPageAction());
		// A page listener is attached only when a faces context is current. Its method expression
		// defaults to #{FormAction.pageGrid} when the view gives no page action, and it is
		// declared with one Integer parameter and no expected return type.
		MFacesContext context = MFacesContext.getCurrentInstance();
		if (context != null) {
			String pageStr=paginator.getOnPageAction();
			if(pageStr==null || pageStr.trim().length()==0)
				pageStr = "#{FormAction.pageGrid}";
			Class[] paramTypes=new Class[]{Integer.class};
			MethodExpression action = context.getApplication().getExpressionFactory().createMethodExpression(context.getELContext(),
					pageStr, null, paramTypes);
			paginator.addActionListener(new PaginateListener(action));
		}
		paginator.setPaginatorPerPageCount(queryView.getPaginatorPerPageCount());
		// On the left paginator the only option taken from the view is total status; number,
		// dynamic and go-to paging, the paging bar and refresh are off.
		paginator.setShowNumberPaging(false);
		paginator.setShowDynamicPaging(false);
		paginator.setShowGoText(false);
		paginator.setShowTotalStatus(queryView.getShowTotalStatus());
		paginator.setShowPaging(false);
		paginator.setShowRefreshButton(false);
		td.getChildren().add(paginator);
		tr.getChildren().add(td);
		td = new UITd();
		td.setStyle("border-style:none;height:25px;text-align:right;");
		td.setStyleClass("toolStrip");
		td.setAlign("right");
		// The right paginator copies its paging options, per-page count and dynamic paging start
		// and level from the view.
		paginator = new DataPaginator();
		paginator.setId(prefix + "rpage" + dataGrid.getId());
		paginator.setDataGrid(dataGrid.getId());
		paginator.setStyle("width:100%;height:25px");
		paginator.setOnPageAction(queryView.getOnPageAction());
		if (context != null) {
			String pageStr=paginator.getOnPageAction();
			if(pageStr==null || pageStr.trim().length()==0)
				pageStr = "#{FormAction.pageGrid}";
			Class[] paramTypes=new Class[]{Integer.class};
			MethodExpression action = context.getApplication()
					.getExpressionFactory().createMethodExpression(
							context.getELContext(), pageStr, null, paramTypes);
			paginator.addActionListener(new PaginateListener(action));
		}
		paginator.setPaginatorPerPageCount(queryView.getPaginatorPerPageCount());
		paginator.setShowNumberPaging(queryView.getShowNumberPaging());
		paginator.setShowDynamicPaging(queryView.getShowDynamicPaging());
		paginator.setShowGoText(queryView.getShowGoText());
		paginator.setShowTotalStatus(queryView.getShowTotalStatus());
		paginator.setShowPaging(queryView.getShowPaging());
		paginator.setShowAllData(queryView.getShowAllData());
		paginator.setDynamicPagingStartNum(queryView.getDynamicPagingStartNum());
		paginator.setDynamicPagingLevel(queryView.getDynamicPagingLevel());
		// This later call overrides the view's total-status flag set above. Total status is shown
		// only on the left paginator.
		paginator.setShowTotalStatus(false);
		td.getChildren().add(paginator);
		tr.getChildren().add(td);
		return tr;
	}

	/**
	 * Walks the form's children in order and appends each field's label, then its editor, to one
	 * toolbar; query conditions are appended as they are. The toolbar id is the form id plus
	 * "_tb", so form "qf" yields "qf_tb".
	 */
	private ToolBar createToolbar(QueryForm queryForm){
		ToolBar toolbar = new ToolBar();
		toolbar.setId(queryForm.getId()+"_tb");
		toolbar.setStyle("width:100%;");
		java.util.List queryFields = queryForm.getChildren();
		for (java.util.Iterator it = queryFields.iterator(); it.hasNext();) {
			Object obj = it.next();
			if (obj instanceof QueryField) {
				QueryField queryField = (QueryField) obj;
				String editorType = queryField.getEditorType();
				String label = queryField.getDisplayLabel();
				// A label is added only for a non-blank display label and an editor type other
				// than "hidden". Editor types without a branch below therefore contribute just the
				// label.
				if (label != null && label.trim().length() > 0&&!"hidden".equals(editorType)) {
					OutputLabel outLable=new OutputLabel();
					outLable.setId(queryField.getId()+"_Label");
					outLable.setValue(label);
					toolbar.getChildren().add(outLable);
				}
				// The editor keeps the field's id, so the rendered input shares the id of the
				// field it replaces.
				if ("input".equals(editorType)) {
					InputText input = new InputText();
						input.setDefaultValue(queryField.getDefaultValue());
					input.setId(queryField.getId());
					if (queryField.getStyle() != null)
						input.setStyle(queryField.getStyle());
					if (queryField.getStyleClass()!=null)
						input.setStyleClass(queryField.getStyleClass());
					input.getChildren().add(getQueryItem(queryField));
					toolbar.getChildren().add(input);
				} else if ("select".equals(editorType)) {
					ComboBox comboBox = new ComboBox();
					comboBox.setId(queryField.getId());
					comboBox.setDefaultValue(queryField.getDefaultValue());
					SelectItems selectItems=new SelectItems();
					selectItems.setCatalogId(comboBox.getCatalogId());
					comboBox.getChildren().add(selectItems);
					if (queryField.getStyle() != null)
						comboBox.setStyle(queryField.getStyle());
					if (queryField.getStyleClass()!=null)
						comboBox.setStyleClass(queryField.getStyleClass());
					comboBox.getChildren().add(getQueryItem(queryField));
					toolbar.getChildren().add(comboBox);
				} else if ("popupSelect".equals(editorType)) {

				} else if ("time".equals(editorType)) {
                      
					// An interval becomes a " 从 " label, a lower editor with the field id, a " 至 "
					// label and an upper editor with id plus "_IntervalBehind". Each editor gets
					// its own QueryItem.
					if(queryField.getIsInterval()){
						OutputLabel  fromLabel=new OutputLabel();
						fromLabel.setValue(" 从 ");
						toolbar.getChildren().add(fromLabel);
						//增加前部查询控件以及标签
						TimeField timeField = new TimeField();
						timeField.setId(queryField.getId());
						QueryItem	queryItem =getQueryItem(queryField);
						 // The match is case-sensitive. With "leftCloseRightClose" the bounds use
						 // greaterOrEqual and smallerOrEqual; with "leftOpen" they use greater and
						 // smaller, as does a null interval type.
						 String intervalType = queryField.getIntervalType();
					    if (intervalType != null && intervalType.indexOf("leftClose") >=0){
					    	queryItem.setOperator("greaterOrEqual");
					     } else{
					    	 queryItem.setOperator("greater");
					     }	     
						timeField.getChildren().add(queryItem);
						toolbar.getChildren().add(timeField);
						OutputLabel toLabel=new OutputLabel();
						toLabel.setValue(" 至 ");
						toolbar.getChildren().add(toLabel);
						//增加尾部查询控件以及标签
						timeField = new TimeField();
						timeField.setId(queryField.getId()+"_IntervalBehind");
						queryItem =getQueryItem(queryField);
						    // The upper bound looks for "RightClose" with a capital R, while the
						    // lower bound looks for lowercase "leftClose".
						    if (intervalType != null && intervalType.indexOf("RightClose") >=0){
						    	queryItem.setOperator("smallerOrEqual");
						     } else{
						    	 queryItem.setOperator("smaller");
						     }	
						timeField.getChildren().add(queryItem);
						toolbar.getChildren().add(timeField);
					}else{
						TimeField timeField = new TimeField();
						timeField.setId(queryField.getId());
						timeField.setName(queryField.getName());
						timeField.setDefaultValue(queryField.getDefaultValue());
						timeField.getChildren().add(getQueryItem(queryField));
						toolbar.getChildren().add(timeField);
					}
					
				} else if ("datetime".equals(editorType)||"date".equals(editorType)) {
					 //如果是区间查询,那么就要分两个框进行查询
					if(queryField.getIsInterval()){
						OutputLabel  fromLabel=new OutputLabel();
						fromLabel.setValue(" 从 ");
						toolbar.getChildren().add(fromLabel);
						//日期开始
						DateTextBox dateBox=new DateTextBox();
						dateBox.setName(queryField.getName());
						dateBox.setId(queryField.getId());
						// The start box uses the field's editor type as its selector ("date" or
						// "datetime"), while the end box below always uses "datetime".
						dateBox.setSelector(editorType);
						QueryItem	queryItem =getQueryItem(queryField);
						 String intervalType = queryField.getIntervalType();
					    if (intervalType != null && intervalType.indexOf("leftClose") >=0){
					    	queryItem.setOperator("greaterOrEqual");
					     } else{
					    	 queryItem.setOperator("greater");
					     }	     
						dateBox.getChildren().add(queryItem);
						toolbar.getChildren().add(dateBox);
						OutputLabel toLabel=new OutputLabel();
						toLabel.setValue(" 至 ");
						toolbar.getChildren().add(toLabel);
						//日期结束
						dateBox=new DateTextBox();
						dateBox.setId(queryField.getId()+"_IntervalBehind");
						dateBox.setName(queryField.getName());
						dateBox.setSelector("datetime");
						 queryItem =getQueryItem(queryField);
					       if (intervalType != null && intervalType.indexOf("RightClose") >=0){
					    	queryItem.setOperator("smallerOrEqual");
					     } else{
						    queryItem.setOperator("smaller");
					     }	
						dateBox.getChildren().add(queryItem);
						toolbar.getChildren().add(dateBox);
					}else{
						DateTextBox dateBox=new DateTextBox();
						dateBox.setId(queryField.getId());
						dateBox.setName(queryField.getName());
						dateBox.setDefaultValue(queryField.getDefaultValue());
						dateBox.setSelector(editorType);
						dateBox.getChildren().add(getQueryItem(queryField));
						toolbar.getChildren().add(dateBox);
					}			
				} else if ("number".equals(editorType)) {
					if(queryField.getIsInterval()){
						OutputLabel  fromLabel=new OutputLabel();
						fromLabel.setValue(" 从 ");
						toolbar.getChildren().add(fromLabel);
						//增加前部查询控件以及标签
						NumberSpinner numberSpinner=new NumberSpinner();
						numberSpinner.setId(queryField.getId());
						QueryItem	queryItem =getQueryItem(queryField);
						 String intervalType = queryField.getIntervalType();
					    if (intervalType != null && intervalType.indexOf("leftClose") >=0){
					    	queryItem.setOperator("greaterOrEqual");
					     } else{
					    	 queryItem.setOperator("greater");
					     }	     
						numberSpinner.getChildren().add(queryItem);
						toolbar.getChildren().add(numberSpinner);
						OutputLabel toLabel=new OutputLabel();
						toLabel.setValue(" 至 ");
						toolbar.getChildren().add(toLabel);
						//增加尾部查询控件以及标签
						numberSpinner=new NumberSpinner();
						// The upper-bound spinner gets the suffix "behind"; the upper-bound date
						// and time editors use "_IntervalBehind".
						numberSpinner.setId(queryField.getId()+"behind");
						queryItem =getQueryItem(queryField);
					        if (intervalType != null && intervalType.indexOf("RightClose") >=0){
					    	  queryItem.setOperator("smallerOrEqual");
					         } else{
					       	  queryItem.setOperator("smaller");
					         }	
						numberSpinner.getChildren().add(queryItem);
				    	toolbar.getChildren().add(numberSpinner);
					}else{
						NumberSpinner numberSpinner=new NumberSpinner();
						numberSpinner.setId(queryField.getId());
						numberSpinner.setName(queryField.getName());
						numberSpinner.setDefaultValue(queryField.getDefaultValue());
						numberSpinner.getChildren().add(getQueryItem(queryField));
					    toolbar.getChildren().add(numberSpinner);
					}
				}else if("hidden".equals(editorType)){
					InputHidden inputHidden=new InputHidden();
					inputHidden.setId(queryField.getId());
					inputHidden.setName(queryField.getName());
					inputHidden.setDefaultValue(queryField.getDefaultValue());
					inputHidden.getChildren().add(getQueryItem(queryField));
					toolbar.getChildren().add(inputHidden);
				}
			} else if (obj instanceof QueryCondition) {
				toolbar.getChildren().add((QueryCondition)obj);
			}
		}
		return toolbar;
	}

	/**
	 * Keeps the query conditions and turns only "hidden" fields into InputHidden components
	 * carrying name, default value and query item, with no id set. Fields of every other editor
	 * type are dropped, so a hidden form submits only these values.
	 */
	private List createHiddenItems(QueryForm queryForm){
		java.util.List queryFields=queryForm.getChildren();
		java.util.List hiddenItems=new ArrayList();
		QueryField queryField=null;
		String editorType=null;
		QueryCondition queryCondition=null;
		for(java.util.Iterator it=queryFields.iterator();it.hasNext();){
			Object obj=it.next();
			if(obj instanceof QueryField){
				queryField=(QueryField)obj;
				editorType=queryField.getEditorType();
				if("hidden".equals(editorType)){
					InputHidden inputHidden=new InputHidden();
					inputHidden.setName(queryField.getName());
					inputHidden.setDefaultValue(queryField.getDefaultValue());
					inputHidden.getChildren().add(getQueryItem(queryField));
					hiddenItems.add(inputHidden);
				}
			}else if(obj instanceof QueryCondition){
				hiddenItems.add(obj);
			}
		}
		return hiddenItems;
	}

	/**
	 * Lays out visible fields as label/value cell pairs, several pairs per row, where the pair
	 * count is colNumber (null or 0 is treated as 1). Table class and style come from the view.
	 * The row count grows as fields are placed, and the last row is padded with empty cells.
	 */
	private UITableLayout createTableLayout(QueryView queryView,QueryForm queryForm){
		UITr currentTr = null;
		UITd currentTd = null;
		int column = queryView.getColNumber() == null
				? 1
				: queryView.getColNumber().intValue();
		if (column == 0)
			column = 1;
		java.util.List<MUIComponent> fields = queryForm.getChildren();
		UITableLayout table = new UITableLayout();
		if(!CommonUtil.isNullOrEmpty(queryView.getTableClass()))
			table.setStyleClass(queryView.getTableClass());
		if(!CommonUtil.isNullOrEmpty(queryView.getTableStyle()))
			table.setStyle(queryView.getTableStyle());
		// i numbers the fields actually placed, starting at 1. It is not advanced for
		// QueryConditions or "inputHidden" fields, which are skipped.
		int i = 1;
		UITr tr=null;
		for(MUIComponent component:fields){
		 if( component instanceof QueryField){
			if (component instanceof QueryField) {
				QueryField queryField = (QueryField) component;
				String editorType = queryField.getEditorType();
				String label = queryField.getDisplayLabel();
				queryField.getPropertyName();
				if ("inputHidden".equals(editorType))
					continue;
				// A row starts whenever i mod column is 1. With column 3, fields 1, 4 and 7 open
				// rows; with column 1 every field opens a row. tr always holds the newest row, for
				// the padding step below.
				if (column == 1 || ((i) % column == 1)) {
					currentTr = new UITr();
					tr=currentTr;
					table.getChildren().add(currentTr);
				}
				// The label cell is added for every placed field. The value cell depends on the
				// editor type and is added by the branches below.
				currentTd = new UITd();
				if(!CommonUtil.isNullOrEmpty(queryView.getLabelClass()))
					currentTd.setStyleClass(queryView.getLabelClass());
				if(!CommonUtil.isNullOrEmpty(queryView.getLabelStyle()))
					currentTd.setStyle(queryView.getLabelStyle());
				 OutputLabel labelText=new OutputLabel();
				 labelText.setValue(label);
				currentTd.getChildren().add(labelText);
				currentTr.getChildren().add(currentTd);
				InputText input = null;
				if ("input".equals(editorType)) {
					if(queryField.getIsInterval()){
                        
						//若为区间查询,要呈现两个单位
						String defaultValue = queryField.getDefaultValue();
						String frontDefault = null;
						String backDefault = null;
						if (defaultValue != null) {
							if (defaultValue != null && defaultValue.startsWith("<")
									&& defaultValue.endsWith(">")) {
								int index = defaultValue.indexOf("><");
								if (index > 0) {
									frontDefault = defaultValue.substring(1, index);
									backDefault = defaultValue.substring(index+2);
								}
							}
						}
						// Both interval editors share one value cell, so a row keeps two cells per
						// field whether or not the field is an interval.
						UITd currentInputTd=new UITd();
						if(!CommonUtil.isNullOrEmpty(queryView.getValueClass()))
						 currentInputTd.setStyleClass(queryView.getValueClass());
						if(!CommonUtil.isNullOrEmpty(queryView.getValueStyle()))
						 currentInputTd.setStyle(queryView.getValueStyle());
						currentTr.getChildren().add(currentInputTd);
						OutputLabel  fromLabel=new OutputLabel();
						fromLabel.setValue(" 从 ");
						currentInputTd.getChildren().add(fromLabel);
						//添加开始区间查询框
						InputText input2=new InputText();
						if(frontDefault!=null){
							input2.setDefaultValue(frontDefault);
						}
						input2.setId(queryField.getId());
					
						//添加第一个查询条件
						QueryItem	queryItem =getQueryItem(queryField);
						String intervalType = queryField.getIntervalType();
						 if (intervalType != null && intervalType.indexOf("leftClose") >=0){
						    queryItem.setOperator("greaterOrEqual");
						  } else{
						    queryItem.setOperator("greater");
						   }	
						input2.getChildren().add(queryItem);
						currentInputTd.getChildren().add(input2);
						OutputLabel toLabel=new OutputLabel();
						toLabel.setValue(" 至 ");
						currentInputTd.getChildren().add(toLabel);
						input2=new InputText();
						if(backDefault!=null){
							input2.setDefaultValue(backDefault);
						}
						input2.setId(queryField.getId()+"_IntervalBehind");
					    //添加第二个查询条件
						queryItem =getQueryItem(queryField);
						if (intervalType != null && intervalType.indexOf("RightClose") >=0){
						    queryItem.setOperator("smallerOrEqual");
						} else{
						    queryItem.setOperator("smaller");
						 }	
						input2.getChildren().add(queryItem);
						currentInputTd.getChildren().add(input2);
					}else{
						 // Only this non-interval text input copies the field's current value
						 // besides its default value.
						 input = new InputText();
						input.setValue(queryField.getValue());
						input.setDefaultValue(queryField.getDefaultValue());
						//添加输入控件id
						input.setId(queryField.getId());
						if (queryField.getStyle() != null)
							input.setStyle(queryField.getStyle());
						if (queryField.getStyleClass() != null)
							input.setStyleClass(queryField.getStyleClass());
						//添加查询条件
						input.getChildren().add(getQueryItem(queryField));
						currentTd = new UITd();
						if(!CommonUtil.isNullOrEmpty(queryView.getValueClass()))
							currentTd.setStyleClass(queryView.getValueClass());
						if(!CommonUtil.isNullOrEmpty(queryView.getValueStyle()))
							currentTd.setStyle(queryView.getValueStyle());
						currentTd.getChildren().add(input);
						currentTr.getChildren().add(currentTd);
					}
				} else if ("select".equals(editorType)) {
					ComboBox comboBox = new ComboBox();
					comboBox.setId(queryField.getId());
					SelectItems selectItems=new SelectItems();
					selectItems.setCatalogId(comboBox.getCatalogId());
					comboBox.getChildren().add(selectItems);
					comboBox.setDefaultValue(queryField.getDefaultValue());
					//添加查询条件
					QueryItem queryItem =getQueryItem(queryField);
					comboBox.getChildren().add(queryItem);
					currentTd = new UITd();
					if(!CommonUtil.isNullOrEmpty(queryView.getValueClass()))
						currentTd.setStyleClass(queryView.getValueClass());
					if(!CommonUtil.isNullOrEmpty(queryView.getValueStyle()))
						currentTd.setStyle(queryView.getValueStyle());
					currentTd.getChildren().add(comboBox);
					currentTr.getChildren().add(currentTd);
				} else if ("popupSelect".equals(editorType)) {

				} else if ("time".equals(editorType)) {
				    // Time intervals follow the same pattern as text intervals. The default value
				    // is split the same way, and both time fields sit in one value cell.
				    if(queryField.getIsInterval()){
					String defaultValue = queryField.getDefaultValue();
					String frontDefault = null;
					String backDefault = null;
					if (defaultValue != null) {
						if (defaultValue != null && defaultValue.startsWith("<")
								&& defaultValue.endsWith(">")) {
							int index = defaultValue.indexOf("><");
							if (index > 0) {
								frontDefault = defaultValue.substring(1, index);
								backDefault = defaultValue.substring(index+2);
							}
						}
					}
					UITd currentInputTd=new UITd();
					if(!CommonUtil.isNullOrEmpty(queryView.getValueClass()))
					  currentInputTd.setStyleClass(queryView.getValueClass());
					if(!CommonUtil.isNullOrEmpty(queryView.getValueStyle()))
					  currentInputTd.setStyle(queryView.getValueStyle());
					currentTr.getChildren().add(currentInputTd);
					OutputLabel  fromLabel=new OutputLabel();
					fromLabel.setValue(" 从 ");
					currentInputTd.getChildren().add(fromLabel);
					TimeField timeField = new TimeField();
					if(frontDefault!=null){
						  timeField.setDefaultValue(frontDefault);
					}
					timeField.setId(queryField.getId());
				
					//添加第一个查询条件
					QueryItem  queryItem =getQueryItem(queryField);
					String intervalType = queryField.getIntervalType();
					   if (intervalType != null && intervalType.indexOf("leftClose") >=0){
					    	queryItem.setOperator("greaterOrEqual");
					     } else{
					    	 queryItem.setOperator("greater");
					     }	     
					timeField.getChildren().add(queryItem);
					currentInputTd.getChildren().add(timeField);
					OutputLabel toLabel=new OutputLabel();
					toLabel.setValue(" 至 ");
					currentInputTd.getChildren().add(toLabel);    
					timeField = new TimeField();
					timeField.setId(queryField.getId());
					if(backDefault!=null){
						  timeField.setDefaultValue(backDefault);
					}
					   timeField.setId(queryField.getId()+"_IntervalBehind");
					    //添加第二个查询条件
					   queryItem =getQueryItem(queryField);
					   if (intervalType != null && intervalType.indexOf("RightClose") >=0){
							    queryItem.setOperator("smallerOrEqual");
							} else{
							    queryItem.setOperator("smaller");
							 }	
					timeField.getChildren().add(queryItem);
					currentInputTd.getChildren().add(timeField);
				    }else{
				    	TimeField timeField = new TimeField();
						timeField.setId(queryField.getId());
						timeField.setDefaultValue(queryField.getDefaultValue());
				    	//添加查询条件
				    	QueryItem queryItem =getQueryItem(queryField);
						timeField.getChildren().add(queryItem);
						currentTd = new UITd();
						currentTd.getChildren().add(timeField);
						currentTr.getChildren().add(currentTd);
				    }

				} else if ("datetime".equals(editorType)||"date".equals(editorType)) {
					// Date intervals split the default the same way. As in the toolbar, the start
					// box uses the field's editor type as its selector and the end box always uses
					// "datetime".
					if(queryField.getIsInterval()){
						String defaultValue = queryField.getDefaultValue();
						String frontDefault = null;
						String backDefault = null;
						if (defaultValue != null) {
							if (defaultValue != null && defaultValue.startsWith("<")
									&& defaultValue.endsWith(">")) {
								int index = defaultValue.indexOf("><");
								if (index > 0) {
									frontDefault = defaultValue.substring(1, index);
									backDefault = defaultValue.substring(index+2);
								}
							}
						}
						UITd currentInputTd=new UITd();
						if(!CommonUtil.isNullOrEmpty(queryView.getValueClass()))
						   currentInputTd.setStyleClass(queryView.getValueClass());
						if(!CommonUtil.isNullOrEmpty(queryView.getValueStyle()))
						   currentInputTd.setStyle(queryView.getValueStyle());
						currentTr.getChildren().add(currentInputTd);
						OutputLabel  fromLabel=new OutputLabel();
					     fromLabel.setValue(" 从 ");
					     currentInputTd.getChildren().add(fromLabel);
					     DateTextBox dateBox=new DateTextBox();
					    if(frontDefault!=null){
						      dateBox.setDefaultValue(frontDefault);
					    }
					    dateBox.setId(queryField.getId());
					    dateBox.setSelector(editorType);
					    QueryItem  queryItem =getQueryItem(queryField);
					    String intervalType = queryField.getIntervalType();
					     if (intervalType != null && intervalType.indexOf("leftClose") >=0){
						    queryItem.setOperator("greaterOrEqual");
						 } else{
						    queryItem.setOperator("greater");
						  }	     
					   dateBox.getChildren().add(queryItem);
					   currentInputTd.getChildren().add(dateBox);
					   OutputLabel toLabel=new OutputLabel();
					   toLabel.setValue(" 至 ");
					   currentInputTd.getChildren().add(toLabel);  
					   dateBox=new DateTextBox();
					   if(backDefault!=null){
						      dateBox.setDefaultValue(backDefault);
					   }					  
					  dateBox.setId(queryField.getId()+"_IntervalBehind");
					  dateBox.setSelector("datetime");
					    //添加第二个查询条件
					  queryItem =getQueryItem(queryField);
					  if (intervalType != null && intervalType.indexOf("RightClose") >=0){
						    queryItem.setOperator("smallerOrEqual");
					   } else{
						    queryItem.setOperator("smaller");
					   }	
					 dateBox.getChildren().add(queryItem);
					 currentInputTd.getChildren().add(dateBox);
				    }else{
				    	DateTextBox dateBox=new DateTextBox();
				    	dateBox.setId(queryField.getId());
				    	dateBox.setName(queryField.getName());
				    	dateBox.setDefaultValue(queryField.getDefaultValue());
				    	dateBox.setSelector(editorType);
				    	QueryItem queryItem =getQueryItem(queryField);
				    	dateBox.getChildren().add(queryItem);
						 currentTd = new UITd();
						 if(!CommonUtil.isNullOrEmpty(queryView.getValueClass()))
							 currentTd.setStyleClass(queryView.getValueClass());
						 if(!CommonUtil.isNullOrEmpty(queryView.getValueStyle()))
							 currentTd.setStyle(queryView.getValueStyle());
						 currentTd.getChildren().add(dateBox);
						 currentTr.getChildren().add(currentTd);
				    }					
				} else if ("number".equals(editorType)) {
					// Number intervals use two spinners in one value cell. The upper spinner here
					// has the "_IntervalBehind" suffix, while the toolbar's upper spinner ends in
					// "behind".
					if(queryField.getIsInterval()){
						String defaultValue = queryField.getDefaultValue();
						String frontDefault = null;
						String backDefault = null;
						if (defaultValue != null) {
							if (defaultValue != null && defaultValue.startsWith("<")
									&& defaultValue.endsWith(">")) {
								int index = defaultValue.indexOf("><");
								if (index > 0) {
									frontDefault = defaultValue.substring(1, index);
									backDefault = defaultValue.substring(index+2);
								}
							}
						}
						UITd currentInputTd=new UITd();
						if(!CommonUtil.isNullOrEmpty(queryView.getValueClass()))
						  currentInputTd.setStyleClass(queryView.getValueClass());
						if(!CommonUtil.isNullOrEmpty(queryView.getValueStyle()))
						  currentInputTd.setStyle(queryView.getValueStyle());
						currentTr.getChildren().add(currentInputTd);
					    OutputLabel  fromLabel=new OutputLabel();
					    fromLabel.setValue(" 从 ");
					    currentInputTd.getChildren().add(fromLabel);
					    NumberSpinner numberSpinner=new NumberSpinner();
					    numberSpinner.setId(queryField.getId());
					    if(frontDefault!=null){
						      numberSpinner.setDefaultValue(frontDefault);
					    }
					    numberSpinner.setId(queryField.getId());
					    //添加第一个查询条件
					    QueryItem  queryItem =getQueryItem(queryField);
					    String intervalType = queryField.getIntervalType();
					      if (intervalType != null && intervalType.indexOf("leftClose") >=0){
						    queryItem.setOperator("greaterOrEqual");
					       } else{
						    queryItem.setOperator("greater");
						  }	     
					     numberSpinner.getChildren().add(queryItem);
					     currentInputTd.getChildren().add(numberSpinner);
					     OutputLabel toLabel=new OutputLabel();
					     toLabel.setValue(" 至 ");
					     currentInputTd.getChildren().add(toLabel);  
					      numberSpinner=new NumberSpinner();
					      if(backDefault!=null){
						      numberSpinner.setDefaultValue(backDefault);
					     }
					     numberSpinner.setId(queryField.getId()+"_IntervalBehind");
					      //添加第二个查询条件
						 queryItem =getQueryItem(queryField);
						 if (intervalType != null && intervalType.indexOf("RightClose") >=0){
						    queryItem.setOperator("smallerOrEqual");
					     } else{
						    queryItem.setOperator("smaller");
						 }	
					 	numberSpinner.getChildren().add(queryItem);
					 	currentInputTd.getChildren().add(numberSpinner);
					 	
					}else{
						NumberSpinner numberSpinner=new NumberSpinner();
						numberSpinner.setId(queryField.getId());
						numberSpinner.setName(queryField.getName());
					    QueryItem queryItem =getQueryItem(queryField);
					    numberSpinner.getChildren().add(queryItem);
					    // The non-interval number spinner is placed in a value cell, like the
					    // other editor types.
					    currentTd = new UITd();
					    if(!CommonUtil.isNullOrEmpty(queryView.getValueClass()))
					    	currentTd.setStyleClass(queryView.getValueClass());
					    if(!CommonUtil.isNullOrEmpty(queryView.getValueStyle()))
					    	currentTd.setStyle(queryView.getValueStyle());
					    currentTd.getChildren().add(numberSpinner);
					    currentTr.getChildren().add(currentTd);
					}
				}
			}
		 // i advances only after a field is placed, so after the loop i-1 equals the number of
		 // placed fields.
		 i++;
		}
		}
		// The last row is short when the field count is not a multiple of `column`. Filler cells
		// keep the rows the same width. With column 3 and 4 fields, `i` is 5, so two label/value
		// pairs (four filler cells) are added.
		if ((i-1) % column != 0&&!queryForm.getHiddenItem()) {
			// k alternates the filler cells between label and value styling, starting with a label
			// cell so that pairs line up with the columns above.
			int k=0;
			//补齐最后一行的单元格，标签列与值列样式交替
			for(int c=(column-(i-1)%column)*2;c>0;c--){
				UITd td=new UITd();
				if (k==0){
					if(!CommonUtil.isNullOrEmpty(queryView.getLabelClass()))
						td.setStyleClass(queryView.getLabelClass());
					if(!CommonUtil.isNullOrEmpty(queryView.getLabelStyle()))
						td.setStyle(queryView.getLabelStyle());
					k=1;
				} else {
					if(!CommonUtil.isNullOrEmpty(queryView.getValueClass()))
						td.setStyleClass(queryView.getValueClass());
					if(!CommonUtil.isNullOrEmpty(queryView.getValueStyle()))
						td.setStyle(queryView.getValueStyle());
					k=0;
				}
				if (tr == null) {
					return table;
				}
				tr.getChildren().add(td);
			}
		}
		return table;
}


	/**
	 * The item's key is the field's property name, with its operator and validity string copied.
	 * Interval callers then replace the operator with a bound operator on their own copy.
	 */
	private static QueryItem getQueryItem(QueryField queryField){
		QueryItem queryItem = new QueryItem();
		queryItem.setKey(queryField.getPropertyName());
		queryItem.setOperator(queryField.getOperator());
		queryItem.setValid(queryField.getValidStr());
		return queryItem;
	}
}
