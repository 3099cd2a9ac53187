/*
 * Fills in the query-list page of a form model from a saved Utilization style configuration.
 * setQueryListCondition builds the QueryForm's sort items and its system query condition.
 * setDataGrid builds the grid's visible DataCells and HiddenCells, and setQueryListButtons shows
 * or hides the toolbar buttons already present. The system condition is a template string that
 * passes through a fixed chain of text rewrites in addSysQueryField, converId1Name,
 * convertComboTypeValue and getLastCondition, and is then stored as a QueryCondition child of the
 * QueryForm; replaceCurFormModelSysQueryCondValue afterwards substitutes current-user and date
 * values into that condition. Sort items, conditions and added buttons get ids made of a fixed
 * prefix plus the current child count, so the order in which children are added decides their ids.
 */
package com.gallarel.office.custom.datalist;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.custom.queryset.model.Options;
import com.gallarel.form.admin.custom.queryset.model.QueryModel;
import com.gallarel.form.admin.custom.utilization.model.UtiliOptions;
import com.gallarel.form.admin.custom.utilization.model.Utilization;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.DataType;
import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.action.InputPO;
import com.gallarel.form.model.action.Operation;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.model.component.basic.ToolBarItem;
import com.gallarel.form.model.component.basic.ToolBarMenu;
import com.gallarel.form.model.component.composite.ActionButtons;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.model.component.composite.DataSortItem;
import com.gallarel.form.model.component.composite.HiddenCell;
import com.gallarel.form.model.component.composite.HiddenCells;
import com.gallarel.form.model.component.composite.QueryCondition;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.event.MActionEvent;

import com.gallarel.engine.util.CommonUtil;

/**
 * The class has no fields and every method is static; each component a method changes is passed to
 * it, or is reached from a FormModel passed to it.
 */
public class DataGridComponentUtil {
	
	/**
	 * 为querylist设置排序和系统查询条件,在生成查询列表脚本时调用
	 * @param utilization 保存的样式配置
	 * @param formModel 查询列表的model
	 * @param queryForm
	 * @param utiliOptionList
	 * @param properties 被引用表单的所有字段
	 * @param mIsQueryMode 是否是查询模式
	 * @param templateId 模块子表单的模板id
	 */
	public static void setQueryListCondition(Utilization utilization,
			FormModel formModel, QueryForm queryForm,
			List<UtiliOptions> utiliOptionList, List<EntityProperty> properties,
			String mIsQueryMode, String templateId) {
		// The form id is the prefix of the formIdEntityVar.fieldId placeholders that
		// addSysQueryField later rewrites into plain field ids.
		String formId=formModel.getFormId();
		String sortValue = utilization.getSortSetVal();//排序方式属性规则
		String sortName = utilization.getSortSet();//字段属性规则
		
		// Sorting is applied only when both rules are non-blank, and only sortValue is actually
		// parsed, in the form "field direction,field direction". Otherwise the sort items from an
		// earlier run are dropped.
		if (sortName != null && sortName.trim().length() > 0
			&& sortValue != null && sortValue.trim().length() > 0) {// 排序方式设置
			addOrderCondition(queryForm, sortName, sortValue);
		} else {
			queryForm.getDataSortTypeList().clear();
		}
		// Filters are cleared on every call before the system condition is rebuilt, so a
		// configuration without a system condition leaves the QueryForm with no filters.
		queryForm.getQueryFormFilters().clear();// 清除之前的查询条件

		// 系统查询条件
		String sysQueryCondition = utilization.getSysQueryCondition();//系统查询条件
		String sysQueryConditionVal = utilization.getSysQueryConditionVal();//系统查询条件值
		// When no condition value is configured, nothing below runs and the session attribute
		// keeps whatever an earlier call stored there.
		if (sysQueryConditionVal != null
				&& sysQueryConditionVal.trim().length() > 0) {
			sysQueryConditionVal = ConditionHelper.convertCondition(
					sysQueryConditionVal, properties);//获取转化后的规则
			String hql="select c.formId from catalog c where c.uuid = (select q.catalogId from QuerySetInfo q where q.uuid='"+templateId+"')";

			// qmFormId is "MQ" plus the table prefix of the first option whose formId has no
			// EntityVar, e.g. "order.amount" gives "MQorder". It names the query entity whose
			// properties addSysQueryField loads.
			String qmFormId = getSubTableId(utiliOptionList,mIsQueryMode);
			addSysQueryField(queryForm, formId, sysQueryCondition,
					sysQueryConditionVal,qmFormId,properties,mIsQueryMode);

			// addSysQueryField reassigns only its own parameter, so this test still sees the value
			// converted by ConditionHelper, not the rewritten condition.
			if (sysQueryConditionVal != null
					&& sysQueryConditionVal.trim().length() > 0) {
				// This runs after addSysQueryField so that a QueryCondition can already exist when
				// the dynamic values are substituted. The QueryForm's query string is read only
				// after that substitution.
				replaceCurFormModelSysQueryCondValue(formModel);//替换formModel中查询条件里的动态值
				String queryStr = queryForm.getQueryString();
				MFormContext.setSessionAttribute("_sysQueryConditionVal_",
						queryStr);
			} else
				
				MFormContext.setSessionAttribute("_sysQueryConditionVal_", "");
		}

	}

	/**
	 * 设置dataGrid的属性、数据列和隐藏列
	 * @param queryList
	 * @param queryForm
	 * @param entity 实体名称
	 * @param utiliOptionList
	 * @param isRenderCheckBox 是否是生成checkDialog
	 * @param entityProperties
	 */
	public static void setDataGrid(QueryList queryList, QueryForm queryForm,
			String entity, List<UtiliOptions> utiliOptionList,
			boolean isRenderCheckBox,List<EntityProperty> entityProperties) {
		DataGrid dataGrid = queryList.getDataGrid();
		dataGrid.setEntity(entity);
		dataGrid.setStartLineNumber(1);
		// The grid refers to its data provider by the QueryForm's id, and that id is copied at
		// this point.
		dataGrid.setDataProvider(queryForm.getId());
		dataGrid.setInitData(true);
		dataGrid.setCanCustomFilter(true); // 可以用户加查询
		dataGrid.setAllowRowSpanning(false);
		dataGrid.setCanExpandMultipleRecords(false);
		dataGrid.setCanAutoFitFields(false);
		dataGrid.setAutoFetchData(true); // 自动加载
		dataGrid.setShowLineNumber(true);
		dataGrid.setType("sdo");
		dataGrid.setCanExpandRecords(false);
		dataGrid.setExportHeader(true);
		dataGrid.setCanEdit(true);
		// The fixed id "DataGrid001" is the id the client scripts in this class address, such as
		// Matrix.refreshDataGridData('DataGrid001') and
		// Matrix.showDataGridCustomFilter('DataGrid001').
		dataGrid.setId("DataGrid001");
		dataGrid.setStyle("width:100%;height:100%;");

		dataGrid.setName("DataGrid001");
		dataGrid.setShowRollOver(true);
		dataGrid.setPerPageCount(20);
		dataGrid.setCanResizeLinerNumber(false);
		// In a check dialog a cell click calls showDetailInfo(). In a normal list a record double
		// click calls the update script instead.
		if (!isRenderCheckBox) {
			dataGrid.setRecordDoubleClick("doubleClick2Update(viewer, record, recordNum, field, fieldNum, value, rawValue)");
		} else {
			dataGrid
					.setCellClick("showDetailInfo()");
		}
		dataGrid.setCanSort(true); // 支持排序
		/**
		 * 添加子节点
		 */
		// 添加列元素
		DataRow dataRow = dataGrid.getDataRow();
		dataRow.setId("DataRow001");
		dataRow.setName("DataRow001");
		// Existing cells are removed so that a repeated call rebuilds the row from the
		// configuration instead of appending duplicate columns.
		dataRow.getChildren().clear();
		// 添加图标，锁定状态的图标cell
		if (utiliOptionList != null && utiliOptionList.size()>0) {
			// The lock column and all configured columns are added only for a non-empty option
			// list, so an empty or null list leaves the row without cells. The lock column is
			// skipped for mobile rendering; in a check dialog it still appears, but without the
			// formatter that draws the lock icon.
			if(!RenderKitUtils.isMobile()){
				DataCell iconCell = new DataCell();
				iconCell.setName("lockUser");
				iconCell.setTitle("锁定");
				iconCell.setAllowRowSpanning(false);
				iconCell.setRequired(false);
				iconCell.setColspan(0);
				iconCell.setRowspan(0);
				iconCell.setCanEdit(false);
				iconCell.setId("lockUser");
				iconCell.setStyle("width:40px");
				iconCell.setPropertyName("lockUser");
				iconCell.setAddEmptyItem(false);
				iconCell.setIsProperty(true);
				iconCell.setDisabled(false);
				if(!isRenderCheckBox){
					iconCell.setFormatCellValue("checkHasLock(value,record,colNum,rowNum,grid);");//用于数据默认加上锁定图标
				}
				dataRow.getChildren().add(iconCell);
			}
		
		for (UtiliOptions option : utiliOptionList) {
			// The cell id and property name are the text after the last '.', e.g. "order.amount"
			// gives "amount". A formId without a dot is used whole, because lastIndexOf returns -1
			// and the substring starts at 0.
			String id = option.getFormId().substring(
					option.getFormId().lastIndexOf(".") + 1);
			String name = option.getName();
			// A title stored as "{[主表]金额}" becomes "金额". replace removes every brace, not just the
			// first and last, and then everything up to the first ']' is dropped.
			if(name!=null && name.trim().length()>0){
				if(name.startsWith("{")){
					name = name.replace("{", "");
				}
				if(name.endsWith("}")){
					name = name.replace("}", "");
				}
				if(name.contains("]")){
					name = name.substring(name.indexOf("]")+1);
				}
			}

			DataCell dataCell = new DataCell();
			
			dataCell.setName(name);
			dataCell.setId(id);
			dataCell.setPropertyName(id);
			dataCell.setPropertyType(option.getEdType());
			dataCell.setTitle(name);
			dataCell.setType(option.getEdType());
			dataCell.setCanSort(true);
			dataCell.setIsProperty(true);
			dataCell.setCanEdit(false);
			dataCell.setRowspan(0);
			dataCell.setColspan(0);
			dataCell.setAddEmptyItem(false);
			dataCell.setDisabled(false);
			
			// edType must be an integer string, or Integer.valueOf throws NumberFormatException.
			// The number picks the editor and is tested below against the dictionary editor types.
			int uiType = Integer.valueOf(option.getEdType());
			dataCell.setEditor(DataType.getEditorType(uiType));
			dataCell.setDisplayType("text_type");
			String width = option.getWidth();
			// An explicit width wins. Without one, a width of 120px is set only when there are
			// more than 15 columns; otherwise the cell gets no style.
			if(width!=null && width.trim().length()>0){
				dataCell.setStyle("width:"+width);//设置数据格的宽度
			}else{
				if(utiliOptionList.size()>15){
					dataCell.setStyle("width:120px;");//设置数据格的宽度
				}
			}
			
			String formatPattern = option.getStyle();//日期格式，数值格式
			String edType = option.getEdType();
			// A format pattern is used only for dates (edType "2") and for numbers (edType "4" or
			// "1"). For any other type a configured pattern is ignored.
			if(formatPattern!=null && formatPattern.trim().length()>0){
				if("2".equals(edType)){//日期
					dataCell.setFormatPattern(formatPattern);
					dataCell.setFormatStyle("date");
				}else if("4".equals(edType) || "1".equals(edType)){//数值，整数
					dataCell.setFormatPattern(formatPattern);
					dataCell.setFormatStyle("number");
				}
			}
			
			String code = option.getCodeId();//字典编码
			// For editor types 5, 8 and 9 without a configured dictionary code, the code is read
			// from the entity property whose mid equals the cell id. Its options must look like
			// "name(code)", so "部门(dept)" yields "dept". A '(' at index 0 fails the startIndex>0
			// test, and the search stops at the first entry that parses.
			if((uiType==5 || uiType==8 || uiType==9) && (code==null || code.trim().length()==0)){//未设置字典时从实体属性的options中取字典编码
				Iterator iter = entityProperties.iterator();
				while(iter.hasNext()){
					EntityProperty entityPro = (EntityProperty)iter.next();
					if(entityPro.getMid().equals(dataCell.getId())){
						String options=entityPro.getOptions();
						if(options!=null && options.trim().length()>0){
							options = options.trim();
							int startIndex = options.indexOf("(");
							if(startIndex>0 && options.trim().endsWith(")")){//值为:name(type)
								code = options.substring(startIndex+1,options.length()-1);
								break;
							}
						}
						
					}
				}
			}

			// Any dictionary code switches the cell to dictionary display with a single
			// SelectItems child. The code "gw" is loaded as custom data instead of code data.
			if (code != null && code.trim().length()>0) {
				dataCell.getChildren().clear();
				dataCell.setDisplayType("digital_dict");
				SelectItems item = new SelectItems();
				item.setReGetData(false);
				// Unlike the cell id, this suffix is taken after the first '.', so "a.b.c" gives
				// "SelectItemsb.c" while the cell id is "c".
				item.setId("SelectItems"+option.getFormId().substring(option.getFormId().indexOf(".")+1));
				item.setName("SelectItems"+option.getFormId().substring(option.getFormId().indexOf(".")+1));
				item.setIsQueryCached(false);
				item.setDataType("code");
			 
				if("gw".equals(code)){
					item.setDataType("custom");
				}
				item.setCatalogId(code);

				dataCell.getChildren().add(item);
			}

			dataCell.setAllowRowSpanning(false);

			dataRow.getChildren().add(dataCell);
		}
		}
		// 添加隐藏列元素
		HiddenCells hiddenCells = queryList.getHiddenCells();
		// Each property of the entity's data object that is not shown as a column, except
		// lockUser, becomes a hidden cell named "HiddenCell" plus the property name. The list is
		// cleared first so that repeated calls do not duplicate these cells.
		hiddenCells.getChildren().clear();
		DataObject data = DataObjectHelper.getDataObjectOfEntity(entity);
		boolean isExist;
		// If no data object is found for the entity, no hidden cells are created.
		if (data != null) {
			List props = data.getType().getProperties();
			Iterator iter = props.iterator();
			while (iter.hasNext()) {
				Property property = (Property) iter.next();
				isExist = false;
				// Each property is compared against every option using the same after-last-dot id
				// as the visible cells, so the work grows with the number of properties times the
				// number of columns.
				Iterator it = utiliOptionList.iterator();
				while (it.hasNext()) {
					UtiliOptions option = (UtiliOptions) it.next();
					String id = option.getFormId().substring(
							option.getFormId().lastIndexOf(".") + 1);
					if (id.equals(property.getName())) {
						isExist = true;
					}
				}
				if (!isExist && !"lockUser".equals(property.getName())) {
					HiddenCell hiddenCell = new HiddenCell();
					hiddenCell.setName("HiddenCell" + property.getName());
					hiddenCell.setId("HiddenCell" + property.getName());
					hiddenCell.setPropertyName(property.getName());

					hiddenCells.getChildren().add(hiddenCell);
				}
			}

		}
	}

	/**
	 * 根据样式配置设置querylist工具栏按钮的显示
	 * @param formModel
	 * @param context
	 * @param utilization
	 * @param queryForm
	 * @param queryList
	 * @param mIsQueryMode
	 * 
	 */
	public static void setQueryListButtons(FormModel formModel,
			MFacesContext context, Utilization utilization,
			QueryForm queryForm, QueryList queryList,String mIsQueryMode) {
		// Only buttons that already exist are shown or hidden, matched by their fixed ids; nothing
		// is added or removed. A missing ActionButtons or an empty child list leaves the toolbar
		// as it is.
		ActionButtons actionBtns = queryList.getActionButtons();
		if (actionBtns != null) {
			List<MUIComponent> buttons = actionBtns.getChildren();
			if(buttons != null && buttons.size()>0){
				for(MUIComponent button : buttons){//工具栏对应的样式
					// Every ToolBarMenu follows the export flag, whatever its id.
					if(button instanceof ToolBarMenu){
						ToolBarMenu item = (ToolBarMenu)button;
						String id = item.getId();
						if(!utilization.isExport()){
							item.setRendered(false);
							continue;
						}else{
							item.setRendered(true);
						}
					}else if(button instanceof ToolBarItem ){
						ToolBarItem item = (ToolBarItem)button;
						String id = item.getId();
						// Besides their visibility, the add and edit buttons take their captions
						// from addTitle and editTitle when those are non-empty; otherwise the
						// existing caption stays.
						if("toolBarItem001".equals(id)){
							if(!utilization.isIsAdd()){
								item.setRendered(false);
							}else{
								item.setRendered(true);
							}
							if(!CommonUtil.isNullOrEmpty(utilization.getAddTitle())){
								item.setValue(utilization.getAddTitle());
							}
						}
						if("toolBarItem002".equals(id)){
							if(!utilization.isIsEdit()){
								item.setRendered(false);
							}else{
								item.setRendered(true);
							}
							if(!CommonUtil.isNullOrEmpty(utilization.getEditTitle())){
								item.setValue(utilization.getEditTitle());
							}
						}
						// Lock and unlock both follow the one lock flag, so they are shown or
						// hidden together.
						if("toolBarItem003".equals(id)){//锁定
							if(!utilization.isLock()){
								item.setRendered(false);
							}else{
								item.setRendered(true);
							}
						}
						if("toolBarItem004".equals(id)){//解锁
							if(!utilization.isLock()){
								item.setRendered(false);
							}else{
								item.setRendered(true);
							}
						}
						if("toolBarItem005".equals(id)){//删除
							if(!utilization.isDel()){
								item.setRendered(false);
							}else{
								item.setRendered(true);
							}
						}
						if("toolBarItem010".equals(id)){//高级查询
							if(!utilization.isSelect()){
								item.setRendered(false);
							}else{
								item.setRendered(true);
							}
						}
						if("toolBarMenu001".equals(id)){//excel导出
							if(!utilization.isExport()){
								item.setRendered(false);
							}else{
								item.setRendered(true);
							}
						}
						if("toolBarItem105".equals(id)){//导入
							if(!utilization.isImportFunc()){
								item.setRendered(false);
							}else{
								item.setRendered(true);
							}
						}
						if("toolBarItem011".equals(id)){//打印 
							if(!utilization.isPrint()){
								item.setRendered(false);
							}else{
								item.setRendered(true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 按样式配置添加删除和高级查询按钮
	 * @param formModel
	 * @param context
	 * @param actionBtns
	 * @param utilization
	 */
	private static void addOtherButtons(FormModel formModel,
			MFacesContext context, ActionButtons actionBtns,
			Utilization utilization) {
		// Both buttons built here bind their action to the same #{FormAction.doAction} expression,
		// which is created once.
		ValueExpression ve = context.getApplication().getExpressionFactory()
				.createValueExpression(context.getELContext(),
						"#{FormAction.doAction}", Object.class);

		boolean isDelete = utilization.isDel();
		if (isDelete) {
	         final ToolBarMenu mm = new ToolBarMenu();
            final ToolBarItem delBtn = new ToolBarItem();
            delBtn.setIconClass("EditorIconRemove");
            delBtn.setButtonType("submit");
            delBtn.setCustomIcon("/resource/images/delete.png");
            String actionStr = ve.getExpressionString();
            delBtn.setValueExpression("action", ve);
            delBtn.setActionStr("#{FormAction.doAction}");
            delBtn.setConfirm(true);
            delBtn.setValue("删除");
            delBtn.setPartialSubmit(true);
            delBtn.setValidateForm(true);
            delBtn.setConfirmMessage("确认删除?");
            // After the submit, the script refreshes DataGrid001. Because the confirm flag is set,
            // the user must first accept the message above.
            delBtn.setOnpostclick("Matrix.refreshDataGridData('DataGrid001')");
            delBtn.setImmediate(false);
            
          
            delBtn.setOnclick("deleteSelect();");
            // The id counts the existing children, so two buttons already present give
            // "toolBarItem003". The "00" stays fixed, so ten existing children give
            // "toolBarItem0011".
            delBtn.setId("toolBarItem00" + (actionBtns.getChildren().size() + 1));
            delBtn.setName("toolBarItem00" + (actionBtns.getChildren().size() + 1));
        
            // The delete button carries a FormEvent whose javabean operation calls deleteSelect on
            // ApplicationSetService, passing the request parameter uuids as a String. An action
            // event is queued on the view root at the same point.
            MUIViewRoot root = formModel.getViewRoot();
            MActionEvent actionEvent = new MActionEvent(root);
            FormEvent formEvent = new FormEvent();
            Operation operation = new Operation();
            InputPO inputPO = new InputPO();
            inputPO.setName("uuids");
            inputPO.setType("String");
            inputPO.setToType("String");
            inputPO.setValue("#{param.uuids}");
            operation.addInputPO(inputPO);
         
            operation.setMethodName("deleteSelect");
            operation.setService("ApplicationSetService");
            operation.setName("deleteSelect");
            operation.setType("javabean");
            formEvent.addOperation(operation);
            root.queueEvent(actionEvent);
            delBtn.getChildren().add(formEvent);
            actionBtns.getChildren().add(delBtn);
		}

		boolean isQuery = utilization.isSelect();
		// The query button only opens the grid's custom filter on the client. Its id is fixed
		// rather than counted from the children.
		if (isQuery) {
			ToolBarItem item = new ToolBarItem();
			item.setId("MtoolBarItemQuery");
			item.setButtonType("button");
			item.setValue("高级查询");
			item.setPartialSubmit(true);
			item.setValidateForm(true);
			item.setName("高级查询");
			item.setIconClass("EditorIconQuery");
			item.setImmediate(false);

			item.setValueExpression("action", ve);
			item.setActionStr("#{FormAction.doAction}");
			item.setOnclick("Matrix.showDataGridCustomFilter('DataGrid001');");
			item.setConfirm(false);

			actionBtns.getChildren().add(item);
		}
		boolean isExport = utilization.isExport();
		boolean isPrint = utilization.isPrint();
		boolean isCount = utilization.isCount();
		boolean isLock = utilization.isLock();
		boolean isLog = utilization.isLog();
	}

	/**
	 * 为页面添加新增按钮
	 * @param context
	 * @param actionBtns
	 * @param add
	 */
	private static void addAddButton(MFacesContext context,
			ActionButtons actionBtns,String add) {
		
		// All existing buttons are cleared first, so the add button always gets id
		// "toolBarItem001". Any button added before this call is lost, which makes it the first of
		// the add*Button calls.
		actionBtns.getChildren().clear();
		ToolBarItem addBtn = new ToolBarItem();
		addBtn.setIconClass("EditorIconAdd");
		addBtn.setButtonType("button");
		addBtn.setCustomIcon("/resource/images/new.png");
		ValueExpression ve = null;
		ve = context.getApplication().getExpressionFactory()
				.createValueExpression(context.getELContext(),
						"#{FormAction.doAction}", Object.class);
		
		
		String actionStr = ve.getExpressionString();
		addBtn.setValueExpression("action", ve);
		addBtn.setActionStr("#{FormAction.doAction}");
		addBtn.setConfirm(false);
		addBtn.setValue("新增");
		addBtn.setPartialSubmit(false);
		addBtn.setValidateForm(true);
		addBtn.setImmediate(false);
		// The button opens the client window AddDialog. Unlike the delete button, it does not use
		// partial submit.
		addBtn.setOnclick("Matrix.showWindow('AddDialog')");
		addBtn.setId("toolBarItem00" + (actionBtns.getChildren().size() + 1));
		addBtn.setName("toolBarItem00" + (actionBtns.getChildren().size() + 1));
		actionBtns.getChildren().add(addBtn);
	}
	
	/**
	 * 为页面添加修改按钮
	 * @param context
	 * @param actionBtns
	 * @param editForm
	 */
	private static void addEditButton(MFacesContext context,
			ActionButtons actionBtns,String editForm) {
		// Nothing is added when no edit form is given.
		if (editForm != null && editForm.trim().length() > 0) {
			ToolBarItem editBtn = new ToolBarItem();
			editBtn.setIconClass("EditorIconEdit");
			editBtn.setButtonType("button");
			editBtn.setCustomIcon("/resource/images/edit.png");
			ValueExpression ve = null;
			ve = context.getApplication().getExpressionFactory()
					.createValueExpression(context.getELContext(),
							"#{FormAction.doAction}", Object.class);
			String actionStr = ve.getExpressionString();
			editBtn.setValueExpression("action", ve);
			editBtn.setActionStr("#{FormAction.doAction}");
			editBtn.setConfirm(false);
			editBtn.setValue("修改");
			editBtn.setPartialSubmit(false);
			editBtn.setValidateForm(true);
			editBtn.setImmediate(false);
			editBtn.setOnclick("Matrix.showWindow('UpdateDialog')");
			// The selection check on DataGrid001 runs before UpdateDialog is opened.
			editBtn.setOnpreclick("Matrix.validateDataGridSelection('DataGrid001');");
			editBtn.setId("toolBarItem00"
					+ (actionBtns.getChildren().size() + 1));
			editBtn.setName("toolBarItem00"
					+ (actionBtns.getChildren().size() + 1));
			actionBtns.getChildren().add(editBtn);

		}
	}
	
	/**
	 * 设置排序
	 * 
	 * @param queryForm
	 * @param sortName
	 * @param sortValue
	 */
	private static void addOrderCondition(QueryForm queryForm, String sortName,
			String sortValue) {
		// Each comma-separated entry of sortValue must be "field direction" split by a space, or
		// index 1 throws ArrayIndexOutOfBoundsException. For example, "name asc,age desc" yields
		// two items, name/asc and age/desc.
		queryForm.getDataSortTypeList().clear();// 重新加载 排序

		if (sortValue != null && sortValue.trim().length() > 0) {
			String[] sortArr = sortValue.split(",");
			if (sortArr != null && sortArr.length > 0) {
				for (String sort : sortArr) {
					String sortKey = sort.split(" ")[0];
					String sortType = sort.split(" ")[1];
					DataSortItem sortItem = new DataSortItem();
					sortItem.setOrderFieldName(sortKey);
					sortItem.setOrderDirection(sortType);
					// The id number is the size of the sort type list plus one, so an empty list
					// gives "DataSortItem001". The item itself is added to the QueryForm's
					// children.
					int orderNum = queryForm.getDataSortTypeList().size();
					sortItem.setId("DataSortItem00" + (orderNum + 1));
					sortItem.setName("DataSortItem00" + (orderNum + 1));
					queryForm.getChildren().add(sortItem);
				}

			}
		}
	}
	
	/**
	 * 由第一个非EntityVar字段的formId前缀得到查询实体的id(MQ加表名)
	 * @param optionList
	 * @param mIsQueryMode
	 * @return
	 */
	private static String getSubTableId(List optionList,String mIsQueryMode){
		// The method returns "" when no option qualifies.
		String formId = "";
		// Only the exact string "false" makes the elements UtiliOptions. Any other value, null
		// included, casts them to queryset Options, so the list must hold the matching type or the
		// cast throws ClassCastException.
		if(mIsQueryMode!=null && mIsQueryMode.trim().length()>0 && "false".equals(mIsQueryMode)){
			for (Object object : optionList) {
				UtiliOptions option = (UtiliOptions)object;
				if(option.getFormId().contains("EntityVar"))
					
					continue;
				String optionFormId = option.getFormId();
				// A formId without a '.' gives indexOf -1, and substring then throws. An empty
				// prefix such as ".x" is skipped and the next option is tried.
				String tableName = optionFormId.substring(0, optionFormId.indexOf("."));
				if(tableName != null && tableName.trim().length()>0){
					formId = "MQ" + tableName;
					break;
				}
			}
		}else{
			if(optionList!=null && optionList.size()>0){
				for (Object object : optionList) {
					Options option = (Options)object;
					if(option.getFormId().contains("EntityVar"))
						
						continue;
					String optionFormId = option.getFormId();
					String tableName = optionFormId.substring(0, optionFormId.indexOf("."));
					if(tableName != null && tableName.trim().length()>0){
						formId = "MQ" + tableName;
						break;
					}
				}
			}
		}
		
		return formId;
	}

	/**
	 * 增加系统查询条件
	 * 
	 * @param queryForm
	 * @param formId
	 * @param sysQueryCondition
	 * @param sysQueryConditionVal 固定条件值
	 * @param queryEntityMid 查询实体的mid
	 * @param properties 被引用的表单所有字段
	 * @param mIsQueryMode
	 */
	public static void addSysQueryField(QueryForm queryForm,
			String formId, String sysQueryCondition, 
			String sysQueryConditionVal,String queryEntityMid,List properties,String mIsQueryMode) {
		// This runs one HQL query through DataService on every call, to fetch the properties of
		// the query entity named by queryEntityMid.
		List<EntityProperty> properties1 = getQueryEntityProperty(queryEntityMid);
		Map<String,Integer> entityPros1 = getEntityProsMap(properties1);
		
		// The short entity name after the last '.' feeds the #{entityEntityVar.id} placeholders
		// and the "MQ" check below.
		String entity = queryForm.getEntity().substring(queryForm.getEntity().lastIndexOf(".")+1);

		// 将{dep(xxx)}、{role(xxx)}、{user(xxx)}替换为'xxx'
		sysQueryConditionVal = converId1Name(sysQueryConditionVal,"dep");
		sysQueryConditionVal = converId1Name(sysQueryConditionVal,"role");
		sysQueryConditionVal = converId1Name(sysQueryConditionVal,"user");

		// The dep, role and user rewrites above run before this check, so the value has to be
		// non-null on entry. Both the condition and its value must be non-blank, or no
		// QueryCondition is added.
		if (sysQueryCondition != null && sysQueryCondition.trim().length() > 0
				&& sysQueryConditionVal != null
				&& sysQueryConditionVal.trim().length() > 0) {
			//1,替换{[主表]字段名}或#{实体EntityVar.字段}为字段id
			Iterator propIter = properties.iterator();
			// In the first pass each placeholder form of each property is replaced by the
			// property's mid.
			while (propIter.hasNext()) {
				EntityProperty entityPro = (EntityProperty) propIter.next();
				String name = entityPro.getName();
				String id = entityPro.getMid();

				// This replacement happens before any "Id" suffix is added, so a bare
				// "orderEntityVar.amount" (formId "order") always becomes the plain mid "amount".
				String enId2 = formId + "EntityVar."+id;
				sysQueryConditionVal = sysQueryConditionVal.replace(enId2, id);

				// For the organisation types 23 to 26, the braced placeholders below map to the
				// mid plus "Id", e.g. "dept" becomes "deptId". uiType is unboxed for the
				// comparison, so a null uiType throws NullPointerException.
				Integer uiType = entityPro.getUiType();
				// 当属性为组织机构（员工、单部门、多部门、角色）时可能为xxxId单值
				if (23 == uiType || 24 == uiType || 25 == uiType
						|| 26 == uiType) {
					id = id + "Id";
				}
				String enName = "#{" + entity + "EntityVar." + id + "}";//去掉实体中的EntityVar
				sysQueryConditionVal = sysQueryConditionVal.replace(enName, id);

				String cnName = "{[主表]" + name + "}";
				sysQueryConditionVal = sysQueryConditionVal.replace(cnName, id);
				
				String enId3 = "#{"+formId + "EntityVar." + id+"}";
				sysQueryConditionVal = sysQueryConditionVal.replace(enId3, id);


			}

			//2,将{[主表]字段名}转化为id
			Iterator nameIter = properties.iterator();
			// The second pass repeats the Chinese-name replacement with one alias added: a
			// property named 隶属部门 matches placeholders written as {[主表]所属部门}.
			while (nameIter.hasNext()) {
				EntityProperty entityPro = (EntityProperty) nameIter.next();
				String name = entityPro.getName();
				String id = entityPro.getMid();
				Integer uiType = entityPro.getUiType();
				if (23 == uiType|| 24 == uiType || 25 == uiType|| 26 == uiType) {
					id = id + "Id";
				}
				if("隶属部门".equals(name)){
					name="所属部门";
				}
				String cnName = "{[主表]" + name + "}";
				sysQueryConditionVal = sysQueryConditionVal.replace(cnName,
						id);
				
			}

			// 将{code(key:value)}替换为value
			sysQueryConditionVal = convertComboTypeValue(sysQueryConditionVal);
			// For a query entity, whose short name starts with "MQ", the system field names are
			// replaced by their column names.
			if(entity!=null && entity.startsWith("MQ")){//查询实体中系统字段使用列名
				sysQueryConditionVal = sysQueryConditionVal.replace("createUser", "M_CREATEUSER");
				sysQueryConditionVal = sysQueryConditionVal.replace("lastModifyUser", "M_LASTMODIFYUSER");
				sysQueryConditionVal = sysQueryConditionVal.replace("mStatus", "M_STATUS");
				sysQueryConditionVal = sysQueryConditionVal.replace("createDate", "M_CREATEDATE");
				sysQueryConditionVal = sysQueryConditionVal.replace("lastModifyDate", "M_LASTMODIFYDATE");

			}
			
			// getLastCondition strips the remaining placeholder marks and may rewrite the text
			// into an "o."-prefixed form. The "==" replacement here also covers the path where
			// that method returns without rewriting.
			String con = getLastCondition(sysQueryConditionVal,properties,mIsQueryMode);
			con=con.replace("==", "=");
			QueryCondition queryCondition = new QueryCondition();
			queryCondition.setValue(con);
			// The id and name number come from the QueryForm's child count, which includes the
			// sort items added earlier, so two sort items give "QueryCondition003".
			queryCondition.setId("QueryCondition00"
					+ (queryForm.getChildren().size()+1));
			queryCondition.setName("组合查询项00" + (queryForm.getChildren().size()+1));
			queryForm.getChildren().add(queryCondition);

		}
	}
	
	/**
	 * 将{code(key:value)}形式替换为value
	 * @param text
	 * @return
	 */
	public static String convertComboTypeValue(String text) {
		// Example: in "a={code(k:v)}", beginIndex is 2, so the parameter starts at 8 and the ')'
		// lies 3 further on. The parameter is "k:v", so "v" is kept, and the tail is cut from
		// index 13, giving "a=v". Each "{code(" needs a later ')' and a ':' inside it, or
		// substring or strs[1] throws. Only the text between the first ':' and the next ':' or ')'
		// is kept.
		String methodName = "{code";
		int beginIndex = text.indexOf(methodName+ "(");
		String value = null;
		while (beginIndex >= 0) {
			int endIndex = text.substring(
					beginIndex + methodName.length() + 1).indexOf(")");
			String param = text.substring(beginIndex + methodName.length() + 1,
					beginIndex + methodName.length() + endIndex + 1);
			param = param.trim();
			String strs[] = param.split(":");
			value = strs[1];
			text = text.substring(0, beginIndex)
					+ value
					+ text.substring(beginIndex + methodName.length() + 1
							+ endIndex + 2);
			beginIndex = text.indexOf(methodName + "(");
		}
		return text;
	}
	/**
	 * 将{methodId(xxx)}替换为'xxx'
	 * @param express
	 * @param methodId
	 * @return
	 */
	public static String converId1Name(String express,String methodId) {
		// Example with methodId "dep": "d={dep(d01)}" becomes "d='d01'". replace acts on all
		// identical occurrences at once, and the loop ends only when no "methodId(" remains, so
		// each occurrence must be written as {methodId(...)} with a closing ')'.
		int index = express.indexOf(methodId + "(");

		while (index >= 0) {
			String express2 = express.substring(index+methodId.length()+1);
			int endIndex = express2.indexOf(")");
			String paramsValue = express2.substring(0,endIndex);

			StringBuffer valueBuffer = new StringBuffer();
			valueBuffer.append("{"+methodId+"("+paramsValue+")}");
			StringBuffer buffer = new StringBuffer();
			if(express!=null && express.trim().length()>0)
				express = express.replace(valueBuffer, "'" + paramsValue + "'");
			
			index = express.indexOf(methodId + "(");
		}
		return express;
	}

	/**
	 * 根据查询实体的mid获取查询实体的所有属性
	 * @param queryEntityMid
	 * @return
	 */
	private static List<EntityProperty> getQueryEntityProperty(String queryEntityMid){
		// The mid goes through toQuotedLiteral before it is joined into the HQL, so a mid such as
		// a'b appears as 'a''b'.
		String hql = "from EntityProperty ep where ep.entityUuid = (select ei.uuid from EntityInfo ei where ei.mid="+toQuotedLiteral(queryEntityMid)+")";
		DataService dataService = (DataService) MFormContext
		.getService("DataService");
		List<EntityProperty> properties = dataService.queryList(hql, null);


		return properties;
	}

	/**
	 * The method doubles each single quote and wraps the result in single quotes. A null value
	 * becomes 'null' through String.valueOf.
	 */
	private static String toQuotedLiteral(Object value){
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	/**
	 * 获取字段与字段类型组成的map
	 * @param properties
	 * @return
	 */
	private static Map<String,Integer> getEntityProsMap(List<EntityProperty> properties){
		 // The map goes from each property's mid to its type. A repeated mid keeps the last type,
		 // and a null or empty list gives an empty map.
		 Map map = new HashMap();
		if (properties != null && properties.size() > 0) {
			for (EntityProperty pro : properties) {
				String mid = pro.getMid();
				int type = pro.getType();
				map.put(mid, type);
			}
			return map;
		}
		return map;
	}

	/**
	 * 获取系统条件的值，在为生成查询列表脚本是调用
	 * @param conditionVal
	 * @param optionList
	 * @param mIsQueryMode
	 * @return
	 */
	private static String getLastCondition(String conditionVal, List optionList,String mIsQueryMode){
		
		// All '#' characters, braces and square brackets are removed first, e.g. "#{a}==1" becomes
		// "a==1".
		conditionVal = conditionVal.replace("#", "");
		conditionVal = conditionVal.replace("{", "");
		conditionVal = conditionVal.replace("}", "");
		conditionVal = conditionVal.replace("[", "");
		conditionVal = conditionVal.replace("]", "");
		String mid = "";
		
		// For the first property whose mid occurs anywhere in the text, and only if the text
		// contains a '.', everything before the first '.' is replaced by "o". With mid "amount",
		// "orderEntityVar.amount==5" becomes "o.amount=5". If no property matches, the text is
		// returned only stripped.
		selfLoop:
		for (Object optionObj : optionList) {
			
			EntityProperty option = (EntityProperty)optionObj;
			mid = option.getMid();
			if(conditionVal.indexOf(mid) != -1 && conditionVal.indexOf(".") != -1){
				conditionVal = "o"+conditionVal.substring(conditionVal.indexOf("."));
				if(conditionVal.contains("==")){
					conditionVal=conditionVal.replace("==", "=");
				}
				break selfLoop;
			}
			
		}
		return conditionVal;
	}
	  
	/**
	 * 对formModel中的系统查询条件值中的动态值(登录用户、系统时间等)进行替换
	 * @param cloneModel
	 * @return
	 */
	public static FormModel replaceCurFormModelSysQueryCondValue(FormModel cloneModel){
		// The view tree must contain a QueryList, because getQueryList otherwise returns null and
		// the getQueryForm call throws.
		MUIViewRoot root = cloneModel.getViewRoot();
		QueryList queryList = getQueryList(root);
		QueryForm queryForm = queryList.getQueryForm();
		List children = queryForm.getChildren();
		QueryCondition sysCondition = null;
		String conditionVal = "";
		if(children!=null && children.size()>0){
			// Only the first QueryCondition child is used. sysCondition and conditionVal are set
			// together, so the setValue call below is reached only when a condition was found.
			for (Object object : children) {
				if(object instanceof QueryCondition){
					 sysCondition = (QueryCondition)object;
					 conditionVal = sysCondition.getValue();//userId=#{loger_id} && createTime>=#{lastWeek_begin_date}
					break;
				}
			}
		}
		
		// Each token is replaced by the quoted value from QueryModel.getRelValueFromId. If
		// loger_id resolved to 7, then "userId=loger_id" (left after getLastCondition stripped the
		// #{ }) becomes "userId='7'".
		if(conditionVal!=null && conditionVal.trim().length()>0){//在文本的值中修改掉动态值
			if(conditionVal.contains("loger_id")){
				conditionVal = conditionVal.replace("loger_id", toQuotedLiteral(QueryModel.getRelValueFromId("loger_id")));
			}
			if(conditionVal.contains("loger_name")){
				conditionVal = conditionVal.replace("loger_name", toQuotedLiteral(QueryModel.getRelValueFromId("loger_name")));
			}
			if(conditionVal.contains("loger_deptName")){
				conditionVal = conditionVal.replace("loger_deptName", toQuotedLiteral(QueryModel.getRelValueFromId("loger_deptName")));
			}
			if(conditionVal.contains("loger_deptId")){
				conditionVal = conditionVal.replace("loger_deptId", toQuotedLiteral(QueryModel.getRelValueFromId("loger_deptId")));
			}
			
			if(conditionVal.contains("loger_orgName")){
				conditionVal = conditionVal.replace("loger_orgName", toQuotedLiteral(QueryModel.getRelValueFromId("loger_orgName")));
			}
			if(conditionVal.contains("loger_orgId")){
				conditionVal = conditionVal.replace("loger_orgId", toQuotedLiteral(QueryModel.getRelValueFromId("loger_orgId")));
			}
			
			// system_date_time 含有 system_date，须先替换
			if(conditionVal.contains("system_date_time")){
				conditionVal = conditionVal.replace("system_date_time", toQuotedLiteral(QueryModel.getRelValueFromId("system_date_time")));
			}
			if(conditionVal.contains("system_date")){
				conditionVal = conditionVal.replace("system_date", toQuotedLiteral(QueryModel.getRelValueFromId("system_date")));
			}
			if(conditionVal.contains("system_time")){
				conditionVal = conditionVal.replace("system_time", toQuotedLiteral(QueryModel.getRelValueFromId("system_time")));
			}
			if(conditionVal.contains("currentWeek_begin_date")){
				conditionVal = conditionVal.replace("currentWeek_begin_date", toQuotedLiteral(QueryModel.getRelValueFromId("currentWeek_begin_date")));
			}
			if(conditionVal.contains("currentWeek_end_date")){
				conditionVal = conditionVal.replace("currentWeek_end_date", toQuotedLiteral(QueryModel.getRelValueFromId("currentWeek_end_date")));
			}
			if(conditionVal.contains("currentMonth_begin_date")){
				conditionVal = conditionVal.replace("currentMonth_begin_date", toQuotedLiteral(QueryModel.getRelValueFromId("currentMonth_begin_date")));
			}
			if(conditionVal.contains("currentMonth_end_date")){
				conditionVal = conditionVal.replace("currentMonth_end_date", toQuotedLiteral(QueryModel.getRelValueFromId("currentMonth_end_date")));
			}
			if(conditionVal.contains("currentQuarter_begin_date")){
				conditionVal = conditionVal.replace("currentQuarter_begin_date", toQuotedLiteral(QueryModel.getRelValueFromId("currentQuarter_begin_date")));
			}
			if(conditionVal.contains("currentQuarter_end_date")){
				conditionVal = conditionVal.replace("currentQuarter_end_date", toQuotedLiteral(QueryModel.getRelValueFromId("currentQuarter_end_date")));
			}
			if(conditionVal.contains("currentYear_begin_date")){
				conditionVal = conditionVal.replace("currentYear_begin_date", toQuotedLiteral(QueryModel.getRelValueFromId("currentYear_begin_date")));
			}
			if(conditionVal.contains("currentYear_end_date")){
				conditionVal = conditionVal.replace("currentYear_end_date", toQuotedLiteral(QueryModel.getRelValueFromId("currentYear_end_date")));
			}
			if(conditionVal.contains("lastWeek_begin_date")){
				conditionVal = conditionVal.replace("lastWeek_begin_date", toQuotedLiteral(QueryModel.getRelValueFromId("lastWeek_begin_date")));
			}
			if(conditionVal.contains("lastWeek_end_date")){
				conditionVal = conditionVal.replace("lastWeek_end_date", toQuotedLiteral(QueryModel.getRelValueFromId("lastWeek_end_date")));
			}
			if(conditionVal.contains("lastMonth_begin_date")){
				conditionVal = conditionVal.replace("lastMonth_begin_date", toQuotedLiteral(QueryModel.getRelValueFromId("lastMonth_begin_date")));
			}
			if(conditionVal.contains("lastMonth_end_date")){
				conditionVal = conditionVal.replace("lastMonth_end_date", toQuotedLiteral(QueryModel.getRelValueFromId("lastMonth_end_date")));
			}
			if(conditionVal.contains("lastQuarter_begin_date")){
				conditionVal = conditionVal.replace("lastQuarter_begin_date", toQuotedLiteral(QueryModel.getRelValueFromId("lastQuarter_begin_date")));
			}
			if(conditionVal.contains("lastQuarter_end_date")){
				conditionVal = conditionVal.replace("lastQuarter_end_date", toQuotedLiteral(QueryModel.getRelValueFromId("lastQuarter_end_date")));
			}
			if(conditionVal.contains("lastYear_begin_date")){
				conditionVal = conditionVal.replace("lastYear_begin_date", toQuotedLiteral(QueryModel.getRelValueFromId("lastYear_begin_date")));
			}
			if(conditionVal.contains("lastYear_end_date")){
				conditionVal = conditionVal.replace("lastYear_end_date", toQuotedLiteral(QueryModel.getRelValueFromId("lastYear_end_date")));
			}
			
			// The bare currentYear, currentMonth and currentDay tokens are replaced only after all
			// the longer currentYear_* and currentMonth_* tokens. Those are already gone by then,
			// so they are not split into a quoted value plus a leftover suffix.
			if(conditionVal.contains("currentYear")){
				conditionVal = conditionVal.replace("currentYear", toQuotedLiteral(QueryModel.getRelValueFromId("currentYear")));
			}
			
			if(conditionVal.contains("currentMonth")){
				conditionVal = conditionVal.replace("currentMonth", toQuotedLiteral(QueryModel.getRelValueFromId("currentMonth")));
			}
			
			if(conditionVal.contains("currentDay")){
				conditionVal = conditionVal.replace("currentDay", toQuotedLiteral(QueryModel.getRelValueFromId("currentDay")));
			}
			
			// The rewritten text replaces the condition's value in place, and the same model
			// object is returned.
			sysCondition.setValue(conditionVal);
		}
		return cloneModel;
	}
	/**
	 * The search is depth-first in child order: each child is tested itself before its subtree is
	 * searched. It returns the first QueryList found, or null when the tree has none.
	 */
	private static QueryList getQueryList(MUIComponent component)
	{
		List list = component.getChildren();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			MUIComponent subCom = (MUIComponent)iter.next();
			if (subCom instanceof QueryList) {
				return (QueryList)subCom;
			}if (subCom.getChildCount() > 0) {
				Object queryList = getQueryList(subCom);
				if ((queryList instanceof QueryList)) {
					return (QueryList)queryList;
				}
			}
		}
		return null;
	}

}
