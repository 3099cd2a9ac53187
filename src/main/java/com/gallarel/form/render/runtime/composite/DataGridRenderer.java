/*
 * Renders a DataGrid component as an HTML container plus isc JavaScript that builds the client
 * grid, its data variable or tree, an optional filter window, and paginator fill calls, and it
 * reads submitted row JSON back into EL-bound values. encodeBegin follows one of two paths. A full
 * render calls encodeHtml and then writes hidden inputs named from the client id plus the row-set
 * suffix constants. An ajax refresh writes only script that replaces the grid data and refills its
 * paginators. decode reads the same hidden inputs, turns their JSON into SDO DataObjects, fills
 * hidden-cell defaults, pushes the results through EL and queues a DataGridEvent.
 */
package com.gallarel.form.render.runtime.composite;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.el.ElExpressionObjectConverterDefaultImpl;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.component.basic.PopupSelectDialog;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataPaginator;
import com.gallarel.form.model.component.composite.DataProvider;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.model.component.composite.HiddenCell;
import com.gallarel.form.model.component.composite.HiddenCells;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.event.DataGridEvent;
import com.gallarel.form.model.component.event.DataGridEventType;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.DialogRenderHelper;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.render.util.SdoJsonConverter;
import com.gallarel.form.util.CommonUtil;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.event.MPhaseId;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no per-request state of its own: every value comes from the faces context, the DataGrid
 * and its data provider, and the static fields are only loggers, a type list and the hidden-input
 * name suffixes.
 */
public class DataGridRenderer extends BaseRenderer {
	private static Log logger = LogFactory.getLog("PageView");

	private static List<String> propertyTypes = new ArrayList<String>();
	static {
		propertyTypes.addAll(Arrays.asList("int", "boolean", "long", "string",
				"date"));
	}
	private static Log loggerM = LogFactory.getLog("PageView");

	/**
	 * Writes nothing when the grid is not rendered, and throws when no enclosing form id can be
	 * found. Saved column customisation is applied before any output so both the ajax and the full
	 * path see the reduced column set. An ajax request returns after writing script only; the
	 * hidden inputs at the end are emitted on full renders alone.
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
				component);
		if (!rendered) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("begin call DataGridRenderer's method[encodeBegin]");
		}
		DataGrid dataGrid = (DataGrid) component;
		String formId = RenderKitUtils.getFormId(dataGrid, context);
		// A blank or whitespace-only form id counts as missing; the full render later registers
		// this grid's id in a hidden field of that form.
		if (formId == null || formId.trim().length() == 0) {
			throw new RuntimeException("There has not a Form for DataGrid,datagrid id is #" + dataGrid.getClientId(context) + ".");
		}
		// 针对查询列表的自定义显示列的设置
		FormModel model = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		// The form model is only in the request map when a form is being served, so saved per-user
		// column settings apply only then.
		if (model != null) {
			String userId = MFormContext.getUser().getUserId();
			FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
			if (dataGrid.getShowCustomSetting()) {
				// 已设置的列表
				String customizedColsInfo = formStore.getQueryListCustomize(model.getId(), userId);
				// 已设置过
				if (customizedColsInfo != null && customizedColsInfo.trim().length() > 0) {
					//过滤设置的列表dataRow
					DataRow dataRow = null;
					// key:col id,value:dataCell
					Map dataCells = new HashMap();
					// Every DataCell under every DataRow goes into one map keyed by cell id, while
					// dataRow ends up as the last DataRow seen; with several rows, that last row
					// receives the filtered cells.
					List childs = dataGrid.getChildren();
					Iterator iter = childs.iterator();
					while (iter.hasNext()) {
						MUIComponent childComponent = (MUIComponent) iter.next();
						if (childComponent instanceof DataRow) {
							dataRow = (DataRow) childComponent;
							List cells = childComponent.getChildren();
							Iterator cellIter = cells.iterator();
							while (cellIter.hasNext()) {
								// Each child of a DataRow is cast to DataCell, so any other child
								// type there throws ClassCastException.
								DataCell dataCell = (DataCell) cellIter.next();
								dataCells.put(dataCell.getId(), dataCell);
							}
						}
					}
					List newCells = new ArrayList();
					// The saved value is a comma-separated list of cell ids in display order; for
					// "c3,,c1,cX" the result is [c3, c1], because the blank entry is skipped and
					// an unknown id such as cX finds no cell.
					String[] colIds = customizedColsInfo.split(",");
					for (int i = 0; i < colIds.length; i++) {
						String colId = colIds[i];
						if (colId != null && colId.trim().length() > 0) {
							DataCell dataCell = (DataCell) dataCells.get(colId);
							if (dataCell != null) {
								newCells.add(dataCell);
							}
						}
					}
					// The row's children are replaced wholesale, so cells missing from the saved
					// list are not rendered and the order follows the saved string.
					if(dataRow != null) {
						dataRow.getChildren().clear();
						dataRow.getChildren().addAll(newCells);
					}
				}
			}
		}
		
		// The grid's provider must be a DataProvider; paging, entity name and data building all
		// read from it below.
		DataProvider dataProvider = (DataProvider) dataGrid
				.getDataProviderComponent();

		MResponseWriter writer = context.getResponseWriter();
		// The escaped client id drives every generated name; gridID is the JS variable of the grid
		// and gridDataID, with the "_DS" suffix, names its data. The ajax and full paths use the
		// same names, so ajax scripts overwrite what the full render created.
		String clientId = getClientId(dataGrid, context);
		String gridID = RenderKitUtils.getMatrixComponentID(clientId);
		String gridDataID = gridID + "_DS";
		if (AjaxUtils.isAjaxRequest(context)) {
			if (logger.isDebugEnabled()) {
				logger.debug("begin DataGrid ajax encodeBegin");
			}
			// An ajax request that does not target this grid produces no output at all.
			if (!RenderKitUtils.isRefreshCurrentComponent(context, dataGrid)) {
				return;
			}
			// Each script fragment is bracketed by writeAjaxStart and writeAjaxEnd from
			// BaseRenderer.
			writeAjaxStart(writer);
			writer.write("Matrix.clearRefreshComponent();");
			writeAjaxEnd(writer);
			String expandGridId = context.getExternalContext()
					.getRequestParameterMap()
					.get("matrix_expand_grid_id");
			// When the request only expands a row of this grid, nothing beyond the
			// refresh-clearing script is written.
			if (expandGridId != null && clientId.equals(expandGridId)) {
				return;
			}
			
			// A tree grid answers only child-load requests aimed at it; any other ajax refresh of
			// a tree grid falls through to the return below without sending data.
			if ("treeGrid".equals(dataGrid.getRenderType())) {
				String loadChildrenId = context
						.getExternalContext().getRequestParameterMap()
						.get("matrix_load_children_tree_grid_id");
				if (loadChildrenId != null && clientId.equals(loadChildrenId)) {
					String foreignKeyValue = context
							.getExternalContext().getRequestParameterMap()
							.get("matrix_load_children_" + clientId
									+ "_foreignKey_value");
					
					// The foreign key value is put on the grid before buildJSonData runs, so the
					// data built for this request reflects it; other provider types keep whatever
					// value the grid already holds.
					if (dataProvider instanceof QueryForm) {
						// 树专用
						dataGrid.setForeignKeyValue(foreignKeyValue);
					}
					String dataStr = DataGridRenderHelper.buildJSonData(
							context, dataGrid, dataProvider);
					writeAjaxStart(writer);
					// addList adds the loaded rows to the existing tree data variable rather than
					// replacing the whole data set.
					writer.write(gridDataID + ".addList(" + dataStr + ");");
					writeAjaxEnd(writer);
					return;
				}
			}else{
				writeAjaxStart(writer);
				String curPageNumStr = context.getExternalContext()
						.getRequestParameterMap()
						.get(clientId + "_cur_page_num");
				// A blank page parameter leaves the provider's page unchanged, and so does a
				// non-numeric one such as "abc", whose NumberFormatException is swallowed.
				if(curPageNumStr != null && curPageNumStr.trim().length() > 0){
					int curPageNum = 1;
					try{
						curPageNum = Integer.valueOf(curPageNumStr);
						dataProvider.setCurrentPageNumber(curPageNum);
					}catch(Exception e){
						
					}
				}
				// Built after the page number is set, so the JSON holds the rows of the requested
				// page.
				String dataStr = DataGridRenderHelper.buildJSonData(
						context, dataGrid, dataProvider);
				
				//如果需要显示行号则新增代码设置当前页开始行号 start
				Boolean isShowLineNum = dataGrid.getShowLineNumber();
				// Only QueryForm providers that page (not query-all) get a new start line number;
				// for page 3 at 20 rows per page it is (3-1)*20+1 = 41.
				if(isShowLineNum != null && isShowLineNum){
					if(dataProvider instanceof QueryForm){
						QueryForm qf = (QueryForm) dataProvider;
						if(!qf.isQueryAll()){
							writer.write(gridID+".resetStartLineNumber("+((qf.getCurrentPageNumber()-1)*qf.getPerPageCount()+1)+");");
						}
					}
				}
				//如果需要显示行号则新增代码设置当前页开始行号 end
				
				StringBuffer str = new StringBuffer(50000);

				// The global data variable is reassigned and then handed to the grid, replacing
				// the rows shown before.
				str.append(gridDataID);
				str.append("=");
				str.append(dataStr);
				str.append(";");
				str.append(gridID + ".setData(" + gridDataID + ");");
				//fill datainfo
				renderPaginator(context, dataGrid, context.getViewRoot(),
						str, true);
				writer.write(str.toString());
				// The event outcome is read from the request map and then removed so it is
				// reported once; "fail" produces a failure alert and any other non-null value a
				// success alert.
				String eventResult = (String)context.getExternalContext().getRequestMap().get("matrix_grid_event_result");
				if(eventResult != null){
					context.getExternalContext().getRequestMap().remove("matrix_grid_event_result");
					if("fail".equals(eventResult)){
						writer.write("isc.say('操作执行失败!');");
					}else{
						writer.write("isc.say('操作执行成功！');");
					}
				}
				writeAjaxEnd(writer);
				if (logger.isDebugEnabled()) {
					logger.debug("end DataGrid ajax encodeBegin.the output is :   "
							+ str);
				}
			}
			return;
		}
		// A non-ajax request takes the full render path: container div, grid script and paginator
		// script first, then the hidden inputs below.
		encodeHtml(context, dataGrid, dataProvider);
		
		// Edit
		if (DataGridRenderHelper.isEditGrid(context, component, dataGrid)) {
			String viewId = context.getViewRoot().getViewId();
			if (viewId != null) {
				// The view id is reduced to its bare file name; "/pages/order/edit.xhtml?x=1"
				// becomes "/pages/order/edit.xhtml", then "edit.xhtml", then "edit", giving the
				// input id "matrix_edit_dataGrid_" plus the client id. A "?" at index 0 is not
				// stripped because the test needs an index above 0.
				if (viewId.indexOf("?") > 0) {
					viewId = StringUtils.substringBefore(viewId, "?");
				}
				if (viewId.indexOf("/") >= 0) {
					viewId = StringUtils.substringAfterLast(viewId, "/");
				}
				if (viewId.indexOf(".") >= 0) {
					viewId = StringUtils.substringBefore(viewId, ".");
				}
				writer.startElement("input", dataGrid);
				writer.writeAttribute("id", "matrix_" + viewId + "_dataGrid_"
						+ clientId, null);
				writer.writeAttribute("name", "matrix_" + viewId + "_dataGrid_"
						+ clientId, null);
				writer.writeAttribute("type", "hidden", null);
				writer.writeAttribute("value", clientId, null);
				writer.endElement("input");
			}

			List datacells = DataGridRenderHelper
					.getAllDataCellOfDataGrid(dataGrid);
			if (datacells != null && datacells.size() > 0) {
				StringBuffer dialogSB = new StringBuffer();
				Iterator it = datacells.iterator();
				while (it.hasNext()) {
					DataCell datacell = (DataCell) it.next();
					// Only editable cells whose editor is "PopupSelect" and that have children are
					// scanned for PopupSelectDialog components.
					if (datacell.isEditable()
							&& "PopupSelect".equals(datacell.getEditor())
							&& datacell.getChildren() != null
							&& datacell.getChildCount() > 0) {
						Iterator dialogIter = datacell.getChildren().iterator();
						while (dialogIter.hasNext()) {
							MUIComponent ui = (MUIComponent) dialogIter.next();
							if (ui instanceof PopupSelectDialog) {
								PopupSelectDialog dialog = (PopupSelectDialog) ui;
								// The dialog id joins the grid's unescaped client id and the
								// cell's property name; for a grid "grid1" and property "user" it
								// is "grid1_userDialog".
								String dialogId = dataGrid.getClientId(context)
										+ "_" + datacell.getPropertyName()
										+ "Dialog";
								// Three script pieces are added per dialog, in order: the
								// parameter function, the dialog itself, and the callback that
								// writes the selection back into the cell.
								dialogSB.append(DialogRenderHelper.getDialogParamsFunctionForDataCell(
										context, dialog, dialogId));
								dialogSB.append(DialogRenderHelper.getPopupSelectDialogJS(context, dialog,  dialogId));
								dialogSB.append(DialogRenderHelper.getPopupSelectDialogCallbackFunctionForDataCell(context, dataGrid, datacell, dialog, dialogId));
							}
						}
					}
				}
				// The script element is written only when at least one dialog produced output.
				if (dialogSB.toString().length() > 0) {
					writer.write("<script>" + dialogSB.toString() + "</script>");
				}
			}
		}

		// Each configured EL binding gets an empty hidden input named client id plus its suffix;
		// decode reads the field with the same suffix, and only for bindings that are set, so the
		// two lists have to stay in step.
		if (!CommonUtil.isNullOrEmpty(dataGrid.getAllDataEL())) {
			writer.startElement("input", dataGrid);
			writer.writeAttribute("id", clientId + ALLROWS, null);
			writer.writeAttribute("name", clientId + ALLROWS, null);
			writer.writeAttribute("type", "hidden", null);
			writer.endElement("input");
		}
		if (!CommonUtil.isNullOrEmpty(dataGrid.getSelectsDataEL())) {
			writer.startElement("input", dataGrid);
			writer.writeAttribute("id", clientId + SELECTROWS, null);
			writer.writeAttribute("name", clientId + SELECTROWS, null);
			writer.writeAttribute("type", "hidden", null);
			writer.endElement("input");
		}
		if (!CommonUtil.isNullOrEmpty(dataGrid.getSelectDataEL())) {
			writer.startElement("input", dataGrid);
			writer.writeAttribute("id", clientId + SELECTROW, null);
			writer.writeAttribute("name", clientId + SELECTROW, null);
			writer.writeAttribute("type", "hidden", null);
			writer.endElement("input");
		}
		if (!CommonUtil.isNullOrEmpty(dataGrid.getNewDataEL())) {
			writer.startElement("input", dataGrid);
			writer.writeAttribute("id", clientId + INSERTROWS, null);
			writer.writeAttribute("name", clientId + INSERTROWS, null);
			writer.writeAttribute("type", "hidden", null);
			writer.endElement("input");
		}
		if (!CommonUtil.isNullOrEmpty(dataGrid.getUpdateDataEL())) {
			writer.startElement("input", dataGrid);
			writer.writeAttribute("id", clientId + UPDATEROWS, null);
			writer.writeAttribute("name", clientId + UPDATEROWS, null);
			writer.writeAttribute("type", "hidden", null);
			writer.endElement("input");
		}
		if (!CommonUtil.isNullOrEmpty(dataGrid.getDeleteDataEL())) {
			writer.startElement("input", dataGrid);
			writer.writeAttribute("id", clientId + DELETEROWS, null);
			writer.writeAttribute("name", clientId + DELETEROWS, null);
			writer.writeAttribute("type", "hidden", null);
			writer.endElement("input");
		}

		// The entity name goes out with the page so decode can pass it to SdoJsonConverter when it
		// rebuilds the submitted rows.
		writer.startElement("input", dataGrid);
		writer.writeAttribute("id", clientId + "_data_entity", null);
		writer.writeAttribute("name", clientId + "_data_entity", null);
		writer.writeAttribute("value", dataProvider.getEntity(), null);
		writer.writeAttribute("type", "hidden", null);
		writer.endElement("input");

		// The ajax path reads this same "_cur_page_num" parameter back and sets it on the provider
		// before building data.
		writer.startElement("input", dataGrid);
		writer.writeAttribute("id", clientId + "_cur_page_num", null);
		writer.writeAttribute("name", clientId + "_cur_page_num", null);
		writer.writeAttribute("type", "hidden", null);
		writer.writeAttribute("value", dataProvider.getCurrentPageNumber(),
				null);
		writer.endElement("input");
	}

	/**
	 * Writes the container div, one script block creating the data and the grid, the paginator
	 * script, and then the closing div, all in that order. A tree grid without a primary key or
	 * foreign key is rejected with a RuntimeException before any output.
	 */
	private void encodeHtml(MFacesContext context, DataGrid dataGrid,
			DataProvider dataProvider) throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		String clientId = getClientId(dataGrid, context);
		String gridID = RenderKitUtils.getMatrixComponentID(clientId);
		String gridDataID = gridID + "_DS";
		String primaryKey = dataGrid.getPrimaryKey();
		String foreignKey = dataGrid.getForeignKey();
		String rootValue = dataGrid.getRootValue();
		// tree check
		if ("treeGrid".equals(dataGrid.getRenderType())) {
			if (FacesUtils.isEmpty(primaryKey)) {
				if (loggerM.isErrorEnabled()) {
					loggerM.error("primaryKey is must set when renderType of "
							+ clientId + " is TreeGrid!");
				}
				throw new RuntimeException(
						"primaryKey is must set when renderType of " + clientId
								+ " is TreeGrid!");
			}
			if (FacesUtils.isEmpty(foreignKey)) {
				if (loggerM.isErrorEnabled()) {
					loggerM.error("foreignKey is must set when renderType of "
							+ clientId + " is TreeGrid!");
				}
				throw new RuntimeException(
						"foreignKey is must set when renderType of " + clientId
								+ " is TreeGrid!");
			}
		}

		String fields = DataGridRenderHelper.buildJsonField(context, dataGrid,
				dataProvider);
		// "[]" stays as the data when initData is false, so the grid is created empty; a null
		// initData counts as true.
		String dataGridData = "[]";
		if (dataGrid.getInitData() == null || dataGrid.getInitData() == true) {
			if ("treeGrid".equals(dataGrid.getRenderType())) {
				// 树专用
				if (FacesUtils.isEmpty(rootValue)) {
					dataGrid.setForeignKeyValue(null);
				} else {
					if (dataProvider instanceof QueryForm) {
						dataGrid.setForeignKeyValue(rootValue);
					}
				}
				dataGridData = DataGridRenderHelper.buildJSonData(context,
						dataGrid, dataProvider);
			} else {
				dataGridData = DataGridRenderHelper.buildJSonData(context,
						dataGrid, dataProvider);
			}
		}
		// This div is closed only after the script and the paginator script, so all of the grid's
		// output sits inside it.
		StringBuffer divSB = new StringBuffer();
		divSB.append("<div");
		divSB.append(" id=\"" + RenderKitUtils.getComponentDisplayId(clientId)
				+ "\"");
		divSB.append(" class=\"matrixComponentDiv\"");
		String style = RenderKitUtils.getComponentStyleAttr(dataGrid);
		if (style != null && style.trim().length() > 0) {
			divSB.append(" style=\"" + style + "\"");
		}
		divSB.append(">");
		writer.write(divSB.toString());
		StringBuffer componentJS = new StringBuffer(200000);

		componentJS.append("<script>");
		
		// The settings button and its opener function are left out when the request carries
		// mIsPortal="true".
		String mIsPortal = context.getExternalContext().getRequestParameterMap().get("mIsPortal");
		if (dataGrid.getShowCustomSetting() && !"true".equals(mIsPortal)) {
			FormModel model = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
			// The floating button's click calls mOpenCustomSettiong, which is defined in the
			// script block started above.
			String floatDiv = "<div  id=\"float_div\" onClick=\"mOpenCustomSettiong();\""
					+ " style=\"position: absolute;right: 12px;padding-top:3px;\t"
					+ "top: 8px;width: 36px;height:28px;background: #1ab394;text-align: center;line-height: 30px;border: 1px solid skyblue;color: black;font-size: 12px;border-radius: 50%;z-index: 200662;cursor: pointer;opacity: 1;\">"
					+ "<img style='width:14px;' src='"+context.getExternalContext().getRequestContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/component/QueryList.png'/>"
					+ "</div>";
			writer.write(floatDiv);
			
			componentJS.append("function mOpenCustomSettiong(){");
			// layer.open shows the query-list settings servlet for this form model's id in a
			// dialog sized 60% by 60%.
			componentJS.append("var mCusSet = layer.open({id:'mCusSet',type : 2,"
					+ "title : ['查询列表设置'],");
			componentJS.append("closeBtn : 1,shadeClose: false, "
					+ "area : [ '60%', '60%' ],"
					+ "content : '"+context.getExternalContext().getRequestContextPath()+"/QueryListSetttingServlet?formId=" + model.getId() + "'});");
			componentJS.append("}");
		}
		
		String formId = RenderKitUtils.getFormId(dataGrid, context);
		// A tree grid keeps its data in an isc.MatrixTree that links rows through idField and
		// parentIdField; a list grid keeps a plain array in a page-level variable with the same
		// gridDataID name.
		if ("treeGrid".equals(dataGrid.getRenderType())) {
			componentJS.append(" isc.MatrixTree.create({ ");
			componentJS.append("ID:\"" + gridDataID + "\"");
			componentJS.append(",modelType:\"parent\"");
			componentJS.append(",formId:\"" + formId + "\"");
			componentJS.append(",ownerId:\"" + clientId + "\"");
			componentJS.append(",ownerType:\"treeGrid\"");
			componentJS.append(",autoDraw:false");
			componentJS.append(",idField:\"" + primaryKey + "\"");
			componentJS.append(",parentIdField:\"" + foreignKey + "\"");
			if (!FacesUtils.isEmpty(rootValue)) {
				componentJS.append(",rootValue:\"" + rootValue + "\"");
			}
			componentJS.append(",data:" + dataGridData);
			componentJS.append("}");
			componentJS.append(");");
		} else {
			componentJS.append(" var ");
			componentJS.append(gridDataID);
			componentJS.append("=");
			componentJS.append(dataGridData);
			componentJS.append(";");
		}
		// The grid class is taken from getGridRenderType. ID comes first, so every later option
		// starts with a comma inside the object literal.
		componentJS.append("isc." + dataGrid.getGridRenderType() + ".create({");
		componentJS.append("ID:\"" + gridID + "\"");
		componentJS.append(",name:\"" + clientId + "\"");
		componentJS.append(",displayId:\""
				+ RenderKitUtils.getComponentDisplayId(clientId) + "\"");
		componentJS.append(",position:\"relative\"");
		componentJS.append(",width:\"100%\"");
		componentJS.append(",height:\"100%\"");
		componentJS.append(",fields:" + fields);
		// 不需要自动提交
		componentJS.append(",autoSaveEdits:false");
		// isMLoaded stays false until the page-load handler below sets it and draws the grid.
		componentJS.append(",isMLoaded:false");
		componentJS.append(",autoDraw:false");
		if ("treeGrid".equals(dataGrid.getRenderType())) {
			componentJS.append(",isTreeGrid:true");
		}
		//自定义得样式可能覆盖自带得样式类
		String styleClass = dataGrid.getStyleClass();
		if (!FacesUtils.isEmpty(styleClass)) {
			componentJS.append(",baseStyle:\"" + styleClass + "\"");
		}
		
		//合并函数兼容
		boolean allowRowSpanning= dataGrid.getAllowRowSpanning();
		if (allowRowSpanning) {
			componentJS.append(",allowRowSpanning:true");
		}
		
		// A null autoFetchData counts as true; only an explicit false turns it off.
		Boolean autoFetchData = dataGrid.getAutoFetchData();
		if (autoFetchData != null && !autoFetchData) {
			componentJS.append(",autoFetchData:false");
		} else {
			componentJS.append(",autoFetchData:true");
		}
		// When select-all is on, checkbox appearance is forced and selectionType and
		// selectionAppearance are ignored; otherwise they default to "single" and "rowStyle".
		Boolean canSelectAll = dataGrid.getCanSelectAll();
		if (canSelectAll != null && canSelectAll) {
			componentJS.append(",canSelectAll:true");
			componentJS.append(",selectionAppearance:\"checkbox\"");
		} else {
			String selectionType = dataGrid.getSelectionType();
			if (!FacesUtils.isEmpty(selectionType)) {
				componentJS.append(",selectionType:\"" + selectionType + "\"");
			} else {
				componentJS.append(",selectionType:\"single\"");
			}
			String selectionAppearance = dataGrid.getSelectionAppearance();
			if (!FacesUtils.isEmpty(selectionAppearance)) {
				componentJS.append(",selectionAppearance:\""
						+ selectionAppearance + "\"");
			} else {
				componentJS.append(",selectionAppearance:\"rowStyle\"");
			}
		}
		Boolean canDragSelect = dataGrid.getCanDragSelect();
		if (canDragSelect != null && canDragSelect) {
			componentJS.append(",canDragSelect:true");
		}
		// Alternating row styles are on unless explicitly false, and the body style name and
		// frequency are only emitted when they are on; the frequency is written as a quoted
		// string.
		Boolean alternateRecordStyles = dataGrid.getAlternateRecordStyles();
		if (alternateRecordStyles != null && !alternateRecordStyles) {
			componentJS.append(",alternateRecordStyles:false");
		} else {
			componentJS.append(",alternateRecordStyles:true");
			String alternateBodyStyleName = dataGrid
					.getAlternateBodyStyleName();
			if (!FacesUtils.isEmpty(alternateBodyStyleName)) {
				componentJS.append(",alternateBodyStyleName:\""
						+ alternateBodyStyleName + "\"");
			}
			String alternateRecordFrequency = dataGrid
					.getAlternateRecordFrequency();
			if (!FacesUtils.isEmpty(alternateRecordFrequency)) {
				componentJS.append(",alternateRecordFrequency:\""
						+ alternateRecordFrequency + "\"");
			}
		}
		Boolean showRollOver = dataGrid.getShowRollOver();
		if (showRollOver != null) {
			componentJS.append(",showRollOver:" + showRollOver);
		}
		// Sorting is on unless explicitly false; the multi-sort, arrow and client-sort options are
		// written only when sorting is on.
		Boolean canSort = dataGrid.getCanSort();
		if (canSort != null && !canSort) {
			componentJS.append(",canSort:false");
		} else {
			componentJS.append(",canSort:true");
			Boolean canMultiSort = dataGrid.getCanMultiSort();
			if (canMultiSort != null && canMultiSort) {
				componentJS.append(",canMultiSort:" + canMultiSort);
			}
			String showSortArrow = dataGrid.getShowSortArrow();
			if (!FacesUtils.isEmpty(showSortArrow)) {
				componentJS.append(",showSortArrow:\"" + showSortArrow + "\"");
			}
			Boolean sortInClient = dataGrid.getSortInClient();
			if (sortInClient != null && sortInClient) {
				componentJS.append(",sortInClient:" + sortInClient);
			}
		}
		// A page size of "0" is sent as 1000; any other value is written unquoted, so it has to be
		// a valid JS number.
		String dataPageSize = dataGrid.getDataPageSize();
		if (!FacesUtils.isEmpty(dataPageSize)) {
			if ("0".equals(dataPageSize)) {
				dataPageSize = "1000";
			}
			componentJS.append(",dataPageSize:" + dataPageSize);
		}
		Boolean canResizeFields = dataGrid.getCanResizeFields();
		if (canResizeFields != null && !canResizeFields) {
			componentJS.append(",canResizeFields:false");
		}
		Boolean showHeader = dataGrid.getShowHeader();
		if (showHeader != null && !showHeader) {
			componentJS.append(",showHeader:false");
		}
		// The empty message text is only sent when the empty message is not turned off.
		Boolean showEmptyMessage = dataGrid.getShowEmptyMessage();
		if (showEmptyMessage != null && !showEmptyMessage) {
			componentJS.append(",showEmptyMessage:false");
		} else {
			String emptyMessage = dataGrid.getEmptyMessage();
			if (!FacesUtils.isEmpty(emptyMessage)) {
				componentJS.append(",emptyMessage:\"" + emptyMessage + "\"");
			}
		}
		String emptyCellValue = dataGrid.getEmptyCellValue();
		if (!FacesUtils.isEmpty(emptyCellValue)) {
			componentJS.append(",emptyCellValue:\"" + emptyCellValue + "\"");
		}
		Boolean canPickFields = dataGrid.getCanPickFields();
		if (canPickFields != null && !canPickFields) {
			componentJS.append(",canPickFields:false");
		}
		Boolean canFreezeFields = dataGrid.getCanFreezeFields();
		if (canFreezeFields != null && !canFreezeFields) {
			componentJS.append(",canFreezeFields:false");
		}
		Boolean wrapCells = dataGrid.getWrapCells();
		if (wrapCells != null && wrapCells) {
			componentJS.append(",wrapCells:true");
		}
		Boolean fixedRecordHeights = dataGrid.getFixedRecordHeights();
		if (fixedRecordHeights != null && !fixedRecordHeights) {
			componentJS.append(",fixedRecordHeights:false");
		}
		// A primitive boolean, so autoFitFieldWidths is always written, as true or false.
		boolean canAutoFitFields = dataGrid.getCanAutoFitFields();
		componentJS.append(",autoFitFieldWidths:" + canAutoFitFields);
		// Configured row and cell event handlers are added as function properties of the same
		// object literal.
		String eventJS = this.renderGridEventJS(dataGrid);
		if (!FacesUtils.isEmpty(eventJS)) {
			componentJS.append(eventJS);
		}
		Boolean canReorderRecords = dataGrid.getCanReorderRecords();
		if (canReorderRecords != null && canReorderRecords) {
			componentJS.append(",canReorderRecords:true");
		}
		// Three-state flag: null writes nothing and leaves the library's default in place.
		Boolean canHover = dataGrid.getCanHover();
		if (canHover != null && canHover) {
			componentJS.append(",canHover:true");
		} else if (canHover != null && !canHover) {
			componentJS.append(",canHover:false");
		}
		String hoverWidth = dataGrid.getHoverWidth();
		if (!FacesUtils.isEmpty(hoverWidth)) {
			componentJS.append(",hoverWidth:\"" + hoverWidth + "\"");
		}
		Boolean showAllRecords = dataGrid.getShowAllRecords();
		if (showAllRecords != null && showAllRecords) {
			componentJS.append(",showAllRecords:true");
		}
		String	autoFitData = dataGrid.getAutoFitData();
		if (!FacesUtils.isEmpty(autoFitData)) {
			componentJS.append(",autoFitData:\"" + autoFitData + "\"");
		}
		String autoFitMaxRecords = dataGrid.getAutoFitMaxRecords();
		if (!FacesUtils.isEmpty(autoFitMaxRecords)) {
			componentJS.append(",autoFitMaxRecords:" + autoFitMaxRecords);
		}
		String headerSpans = DataGridRenderHelper.getHeaderSpansJS(dataGrid);
		if (!FacesUtils.isEmpty(headerSpans)) {
			componentJS.append("," + headerSpans);
		}
		String headerHeight = dataGrid.getHeaderHeight();
		if (!FacesUtils.isEmpty(headerHeight)) {
			componentJS.append(",headerHeight:\"" + headerHeight + "\"");
		}
		// startLineNumber is sent only when line numbers are shown and a start value exists.
		Boolean showLineNum = dataGrid.getShowLineNumber();
		if(showLineNum != null && showLineNum){
			Integer startLineNumber = dataGrid.getStartLineNumber();
			if(startLineNumber != null){
				componentJS.append(",startLineNumber:" + startLineNumber);
			}
		}
		Boolean showSelectedStyle = dataGrid.getShowSelectedStyle();
		if (showSelectedStyle != null && !showSelectedStyle) {
			componentJS.append(",showSelectedStyle:false");
		}
		// Group-by menu texts are sent only when grouping is not explicitly disabled; groupByField
		// and groupStartOpen are sent either way.
		Boolean canGroupBy = dataGrid.getCanGroupBy();
		if (canGroupBy != null && !canGroupBy) {
			componentJS.append(",canGroupBy:false");
		} else {
			String groupByText = dataGrid.getGroupByText();
			if (!FacesUtils.isEmpty(groupByText)) {
				componentJS.append(",groupByText:\"" + groupByText + "\"");
			}
			String ungroupText = dataGrid.getUngroupByText();
			if (!FacesUtils.isEmpty(ungroupText)) {
				componentJS.append(",ungroupText:\"" + ungroupText + "\"");
			}
		}
		String groupByField = dataGrid.getGroupByField();
		if (!FacesUtils.isEmpty(groupByField)) {
			componentJS.append(",groupByField:\"" + groupByField + "\"");
		}
		String groupStartOpen = dataGrid.getGroupStartOpen();
		if (!FacesUtils.isEmpty(groupStartOpen)) {
			componentJS.append(",groupStartOpen:\"" + groupStartOpen + "\"");
		}

		// These summary and header-menu flags are written whenever they are set, whether true or
		// false.
		Boolean showGridSummary = dataGrid.getShowGridSummary();
		if (showGridSummary != null) {
			componentJS.append(",showGridSummary:" + showGridSummary);
		}
		Boolean showGroupSummary = dataGrid.getShowGroupSummary();
		if (showGroupSummary != null) {
			componentJS.append(",showGroupSummary:" + showGroupSummary);
		}
		Boolean showHeaderContextMenu = dataGrid.getShowHeaderContextMenu();
		if (showHeaderContextMenu != null) {
			componentJS.append(",showHeaderContextMenu:"
					+ showHeaderContextMenu);
		}
		Boolean showHeaderMenuButton = dataGrid.getShowHeaderMenuButton();
		if (showHeaderMenuButton != null) {
			componentJS.append(",showHeaderMenuButton:"
					+ showHeaderMenuButton);
		}
		Boolean showGroupSummaryInHeader = dataGrid
				.getShowGroupSummaryInHeader();
		if (showGroupSummaryInHeader != null) {
			componentJS.append(",showGroupSummaryInHeader:"
					+ showGroupSummaryInHeader);
		}
		Boolean canAddSummaryFields = dataGrid.getCanAddSummaryFields();
		if (canAddSummaryFields != null && canAddSummaryFields) {
			componentJS.append(",canAddSummaryFields:" + canAddSummaryFields);
		}
		String summaryRowStyle = dataGrid.getSummaryRowStyle();
		if (!FacesUtils.isEmpty(summaryRowStyle)) {
			componentJS.append(",summaryRowStyle:\"" + summaryRowStyle + "\"");
		}
		String groupSummaryStyle = dataGrid.getGroupSummaryStyle();
		if (!FacesUtils.isEmpty(groupSummaryStyle)) {
			componentJS.append(",groupSummaryStyle:\"" + groupSummaryStyle
					+ "\"");
		}
		String recordSummaryBaseStyle = dataGrid.getRecordSummaryBaseStyle();
		if (!FacesUtils.isEmpty(recordSummaryBaseStyle)) {
			componentJS.append(",recordSummaryBaseStyle:\""
					+ recordSummaryBaseStyle + "\"");
		}
		// A summary row height of zero or below is ignored.
		Integer summaryRowHeight = dataGrid.getSummaryRowHeight();
		if (summaryRowHeight != null && summaryRowHeight > 0) {
			componentJS.append(",summaryRowHeight:" + summaryRowHeight);
		}

		// tree
		if ("treeGrid".equals(dataGrid.getRenderType())) {
			String nodeIcon = dataGrid.getNodeIcon();
			if (!FacesUtils.isEmpty(nodeIcon)) {
				componentJS.append(",nodeIcon:\""
						+ RenderKitUtils.encodeResourceURL(context, nodeIcon)
						+ "\"");
			}
			String folderIcon = dataGrid.getFolderIcon();
			if (!FacesUtils.isEmpty(folderIcon)) {
				componentJS.append(",folderIcon:\""
						+ RenderKitUtils.encodeResourceURL(context, folderIcon)
						+ "\"");
			}
			// Open-folder icons default to off, and the closed-icon suffix defaults to an empty
			// string.
			Boolean showOpenIcons = dataGrid.getShowOpenIcons();
			if (showOpenIcons != null && showOpenIcons) {
				componentJS.append(",showOpenIcons:true");
			} else {
				componentJS.append(",showOpenIcons:false");
			}
			String closedIconSuffix = dataGrid.getClosedIconSuffix();
			if (!FacesUtils.isEmpty(closedIconSuffix)) {
				componentJS.append(",closedIconSuffix:\"" + closedIconSuffix
						+ "\"");
			} else {
				componentJS.append(",closedIconSuffix:''");
			}

			// Partial selection and cascading selection both default to on unless explicitly
			// false.
			Boolean showPartialSelection = dataGrid.getShowPartialSelection();
			if (showPartialSelection != null && !showPartialSelection) {
				componentJS.append(",showPartialSelection:false");
			} else {
				componentJS.append(",showPartialSelection:true");
			}
			Boolean cascadeSelection = dataGrid.getCascadeSelection();
			if (cascadeSelection != null && !cascadeSelection) {
				componentJS.append(",cascadeSelection:false");
			} else {
				componentJS.append(",cascadeSelection:true");
			}
		} else {
			Boolean showFilterEditor = dataGrid.getShowFilterEditor();
			if (showFilterEditor != null && showFilterEditor) {
				componentJS.append(",showFilterEditor:true");
			}
			Boolean filterOnKeypress = dataGrid.getFilterOnKeypress();
			if (filterOnKeypress != null && filterOnKeypress) {
				componentJS.append(",filterOnKeypress:true");
			}
			// The grid is passed as both component and grid to the same check that encodeBegin
			// uses for the hidden edit marker.
			if (DataGridRenderHelper.isEditGrid(context, dataGrid, dataGrid)) {
				componentJS.append(",canEdit:true");
			}
			Boolean editByCell = dataGrid.getEditByCell();
			if (editByCell != null && editByCell) {
				componentJS.append(",editByCell:true");
			}
			// Editing starts on double click unless an edit event is configured.
			String editEvent = dataGrid.getEditEvent();
			if (!FacesUtils.isEmpty(editEvent)) {
				componentJS.append(",editEvent:\"" + editEvent + "\"");
			} else {
				componentJS.append(",editEvent:\"doubleClick\"");
			}
			String editPendingBaseStyle = dataGrid.getEditPendingBaseStyle();
			if (!FacesUtils.isEmpty(editPendingBaseStyle)) {
				componentJS.append(",editPendingBaseStyle:\""
						+ editPendingBaseStyle + "\"");
			}
			String editPendingCSSText = dataGrid.getEditPendingCSSText();
			if (!FacesUtils.isEmpty(editPendingCSSText)) {
				componentJS.append(",editPendingCSSText:\""
						+ editPendingCSSText + "\"");
			}
			Boolean confirmDiscardEdits = dataGrid.getConfirmDiscardEdits();
			if (confirmDiscardEdits != null && confirmDiscardEdits) {
				componentJS.append(",confirmDiscardEdits:true");
			}
			String confirmDiscardEditsMessage = dataGrid
					.getConfirmDiscardEditsMessage();
			if (!FacesUtils.isEmpty(confirmDiscardEditsMessage)) {
				componentJS
						.append(",confirmDiscardEditsMessage:\""
								+ confirmDiscardEditsMessage + "\"");
			}
			String enterKeyEditAction = dataGrid.getEnterKeyEditAction();
			if (!FacesUtils.isEmpty(enterKeyEditAction)) {
				componentJS.append(",enterKeyEditAction:\""
						+ enterKeyEditAction + "\"");
			}
			String escapeKeyEditAction = dataGrid.getEscapeKeyEditAction();
			if (!FacesUtils.isEmpty(escapeKeyEditAction)) {
				componentJS.append(",escapeKeyEditAction:\""
						+ escapeKeyEditAction + "\"");
			}

			// expand
			Boolean canExpandRecords = dataGrid.getCanExpandRecords();
			// Expansion options apply only when record expansion is enabled; a blank expansion
			// mode becomes "details".
			if (canExpandRecords != null && canExpandRecords) {
				componentJS.append(",canExpandRecords:true");
				Boolean canExpandMultipleRecords = dataGrid
						.getCanExpandMultipleRecords();
				if (canExpandMultipleRecords != null
						&& canExpandMultipleRecords) {
					componentJS.append(",canExpandMultipleRecords:true");
				}
				String expansionMode = dataGrid.getExpansionMode();
				if (!FacesUtils.isEmpty(expansionMode)) {
					componentJS.append(",expansionMode:\"" + expansionMode
							+ "\"");
					// "detailField" mode sends the detail field when set, while "related" mode
					// requires both the primary key and the related data source and throws a
					// RuntimeException if either is missing.
					if ("detailField".equals(expansionMode)) {
						String detailField = dataGrid.getDetailField();
						if (!FacesUtils.isEmpty(detailField)) {
							componentJS.append(",detailField:\""
									+ detailField + "\"");
						}
					} else if ("related".equals(expansionMode)) {
						String relatedPrimaryKey = dataGrid.getPrimaryKey();
						if (FacesUtils.isEmpty(relatedPrimaryKey)) {
							if (loggerM.isErrorEnabled()) {
								loggerM.error("primaryKey is must set when expansionMode of "
										+ clientId
										+ " is "
										+ "related"
										+ "!");
							}
							throw new RuntimeException(
									"primaryKey is must set when expansionMode of "
											+ " is related!");
						} else {
							componentJS.append(",primaryKey:\""
									+ relatedPrimaryKey + "\"");
						}
						String relatedDataSource = dataGrid
								.getRelatedDataSource();
						if (FacesUtils.isEmpty(relatedDataSource)) {
							if (loggerM.isErrorEnabled()) {
								loggerM.error("relatedDataSource is must set when expansionMode of "
										+ clientId
										+ " is "
										+ "related" + "!");
							}
							throw new RuntimeException(
									"relatedDataSource is must set when expansionMode of "
											+ clientId
											+ " is "
											+ "related"
											+ "!");
						} else {
							componentJS.append(",relatedDataSource:\""
									+ relatedDataSource + "\"");
						}
					}
				} else {
					componentJS.append(",expansionMode:\"details\"");
				}
			}

		}
		// Extension attributes from RenderKitUtils are appended verbatim inside the grid's object
		// literal.
		String extAttribute = RenderKitUtils
				.renderComponentExtetionAttribute(dataGrid);
		if (!FacesUtils.isEmpty(extAttribute)) {
			componentJS.append(extAttribute);
		}

		// The filter script is built here but appended only after the grid's create call, so it
		// runs once the grid object exists.
		Boolean canCustomFilter = dataGrid.getCanCustomFilter();
		String customFilterJS = null;
		if (canCustomFilter != null && canCustomFilter) {
			componentJS.append(",canCustomFilter:true");
			customFilterJS = this.renderCustomFilterJS(context, dataGrid,
					dataProvider);
		}
		// exportCells is always sent, as "[]" when no cell is exportable.
		String exportCells = getCustomExportCellsData(context, dataGrid);
		componentJS.append(",exportCells:" + exportCells);
		componentJS.append(",showRecordComponents:true");
		componentJS.append(",showRecordComponentsByCell:true");
		componentJS.append("});");
		// The new grid object starts with empty deleteItems, updateItems and insertItems arrays.
		componentJS.append(gridID + ".deleteItems=[];");
		componentJS.append(gridID + ".updateItems=[];");
		componentJS.append(gridID + ".insertItems=[];");
		componentJS.append(this.renderOverrideFunction(context, dataGrid));

		if (!FacesUtils.isEmpty(customFilterJS)) {
			componentJS.append(customFilterJS);
		}
		// When the grid sits in a layout panel, the script that attaches it to that panel follows
		// its creation.
		String addParentStr = RenderKitUtils.addToParentLayoutPanel(dataGrid,
				context);
		if (!FacesUtils.isEmpty(addParentStr)) {
			componentJS.append(addParentStr);
		}

		// A one-time load handler marks the grid loaded, draws it, gives it the data variable and
		// sizes it to 100% of its container.
		componentJS.append("isc.Page.setEvent(isc.EH.LOAD,");
		componentJS.append("function(){");
		componentJS.append(gridID + ".isMLoaded=true;" + gridID + ".draw();");
		componentJS.append(gridID + ".setData(" + gridDataID + ");");
		componentJS.append(gridID + ".resizeTo('100%','100%');");
		// func
		componentJS.append("isc.Page.setEvent(isc.EH.RESIZE,");
		componentJS.append("function(){");
		componentJS.append("isc.Page.setEvent("
				+ "isc.EH.RESIZE,\""
				+ gridID
				+ ".resizeTo(0,0);"
				+ gridID
				+ ".resizeTo('100%','100%');\",null);");
		componentJS.append("}");
		componentJS.append(",isc.Page.FIRE_ONCE);");

		componentJS.append("}");
		componentJS.append(",isc.Page.FIRE_ONCE);");
		// 浏览器缩放比例不是100%时重新初始化表格滚动
		if (!"treeGrid".equals(dataGrid.getRenderType())) {
		    componentJS.append("var ratio = detectZoom();if(ratio != 100){setTimeout(reInitGridScroll,100);}");
		}
		// The client id is appended after a comma to the form's hidden grid-id field when that
		// field exists; an empty field becomes ",grid1" for a grid with id "grid1".
		componentJS.append("if(Matrix.getDataGridIdsHiddenOfForm('" + formId
				+ "')){Matrix.getDataGridIdsHiddenOfForm('" + formId
				+ "').value=Matrix.getDataGridIdsHiddenOfForm('" + formId
				+ "').value+'," + clientId + "'}");
		componentJS.append("</script>");
		// With isAjax false each matching paginator gets its own script block, and it lands inside
		// the container div before it is closed.
		renderPaginator(context, dataGrid, context.getViewRoot(), componentJS,
				false);
		componentJS.append("</div>");
		writer.write(componentJS.toString());
	}

	/**
	 * Builds a JS array literal of {id, title} entries for every property cell under every DataRow
	 * whose canExport is null or true, in child order. Two cells give
	 * "[{id:'c1',title:'Name'},{id:'c2',title:'&nbsp;'}]", and no qualifying cell gives "[]".
	 */
	private String getCustomExportCellsData(MFacesContext context,
			DataGrid dataGrid) {
		StringBuffer valueMap = new StringBuffer();
		valueMap.append("[");
		List gridChildren = dataGrid.getChildren();
		boolean isFirst = true;
		if (gridChildren != null && gridChildren.size() > 0) {
			Iterator it = gridChildren.iterator();
			while (it.hasNext()) {
				MUIComponent uir = (MUIComponent) it.next();
				if (uir != null && uir instanceof DataRow) {
					List rowChildren = uir.getChildren();
					if (rowChildren != null && rowChildren.size() > 0) {
						Iterator rowCellIter = rowChildren.iterator();
						while (rowCellIter.hasNext()) {
							MUIComponent uic = (MUIComponent) rowCellIter
									.next();
							if (uic != null && uic instanceof DataCell) {
								DataCell dc = (DataCell) uic;
								if (dc.isProperty()
										&& (dc.getCanExport() == null || dc
												.getCanExport())) {
									// isFirst puts a comma before every entry except the first.
									if (!isFirst) {
										valueMap.append(",");
									} else {
										isFirst = false;
									}
									// The cell title is looked up through Messages as a resource
									// key before it is used.
									String title = Messages
											.getResourceString(dc.getTitle());
									// An empty title becomes &nbsp; so the export column header
									// still shows a cell.
									if (FacesUtils.isEmpty(title)) {
										title = "&nbsp;";
									}

									valueMap.append("{" + "id:'"
											+ dc.getClientId(context) + "'"
											+ ",title:'" + title + "'}");
								}
							}
						}
					}
				}
			}
		}
		valueMap.append("]");
		return valueMap.toString();
	}

	/**
	 * Builds, in order, a data source with the filter fields, a FilterBuilder bound to it, the
	 * confirm, reset and cancel buttons, and a modal window holding the builder with the buttons
	 * in its footer. The buttons are created before the window because the footer refers to them
	 * by variable name.
	 */
	private String renderCustomFilterJS(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider) {
		String fields = DataGridRenderHelper.getFieldsForCustomFilter(context,
				dataGrid, dataProvider);
		StringBuffer filterJS = new StringBuffer();
		String clientId = dataGrid.getClientId(context);
		String filterId = clientId + "_custom_filter";
		String dsId = clientId + "_custom_filter_ds";
		String windowId = clientId + "_custom_filter_window";
		String buttonId = clientId + "_custom_filter_btn";
		filterJS.append("isc.MatrixDataSource.create({");
		filterJS.append("ID:'" + RenderKitUtils.getMatrixComponentID(dsId)
				+ "'");
		// 去掉人员或者组织的查询条件中的seach栏
		String customFields = fields;
		// replaceAll takes a regex, but these names hold no special characters; the user and
		// department select editors are turned into plain text fields for the filter.
		customFields = customFields.replaceAll("SingleUserSelect", "Text");
		customFields = customFields.replaceAll("SingleDepSelect", "Text");
		filterJS.append(",fields:" + customFields);
		filterJS.append("});");
		filterJS.append("isc.FilterBuilder.create({");
		filterJS.append("ID:'" + RenderKitUtils.getMatrixComponentID(filterId)
				+ "'");
		filterJS.append(",dataSource:"
				+ RenderKitUtils.getMatrixComponentID(dsId));
		filterJS.append(",overflow:'auto',topOperatorAppearance:\"none\"");
		filterJS.append("});");

		// button
		filterJS.append("isc.Button.create({");
		filterJS.append("ID:'" + RenderKitUtils.getMatrixComponentID(buttonId)
				+ "'");
		filterJS.append(",title:\"确认\"");
		filterJS.append(",autoDraw:false");
		// Confirm calls hideCustomFilter on the grid object, reset clears the builder's criteria,
		// and cancel hides the window.
		filterJS.append(",click:\""
				+ RenderKitUtils.getMatrixComponentID(clientId)
				+ ".hideCustomFilter()\"");
		filterJS.append("});");
		
		filterJS.append("isc.Button.create({");
		filterJS.append("ID:'" + RenderKitUtils.getMatrixComponentID(buttonId)
				+ "_reset'");
		filterJS.append(",title:\"重置\"");
		filterJS.append(",autoDraw:false");
		filterJS.append(",click:\""
				+ RenderKitUtils.getMatrixComponentID(filterId)
				+ ".clearCriteria()\"");
		filterJS.append("});");
		
		filterJS.append("isc.Button.create({");
		filterJS.append("ID:'" + RenderKitUtils.getMatrixComponentID(buttonId)
				+ "_cancel'");
		filterJS.append(",title:\"取消\"");
		filterJS.append(",autoDraw:false");
		filterJS.append(",click:\""
				+ RenderKitUtils.getMatrixComponentID(windowId)
				+ ".hide()\"");
		filterJS.append("});");

		// window
		filterJS.append("isc.Window.create({");
		filterJS.append("ID:'"
				+ RenderKitUtils.getMatrixComponentID(windowId) + "'");
		filterJS.append(",title:\"高级查询\"");
		filterJS.append(",autoCenter:true");
		filterJS.append(",overflow:\"auto\"");
		filterJS.append(",isModal:true");
		// The window is drawn on creation and then hidden by the last script line, so it starts
		// invisible until the page shows it.
		filterJS.append(",autoDraw:true");
		filterJS.append(",height:300");
		filterJS.append(",width:500");
		filterJS.append(",canDragResize:true");
		filterJS.append(",showMaximizeButton:true");
		filterJS.append(",items: "
				+ "["
				+ RenderKitUtils.getMatrixComponentID(filterId) + "]");
		filterJS.append(",showFooter:true");
		filterJS.append(",footerHeight:20");
		filterJS.append(",footerControls:[");	
		// The HTMLFlow spacers of 30%, 5%, 5% and 30% width space the three buttons across the
		// footer.
		filterJS.append("isc.HTMLFlow.create({width:'30%',contents:\"&nbsp;\",autoDraw:false})");
		filterJS.append("," + RenderKitUtils.getMatrixComponentID(buttonId));
		filterJS.append(",isc.HTMLFlow.create({width:'5%',contents:\"&nbsp;\",autoDraw:false})");
		filterJS.append("," + RenderKitUtils.getMatrixComponentID(buttonId)+"_reset");
		filterJS.append(",isc.HTMLFlow.create({width:'5%',contents:\"&nbsp;\",autoDraw:false})");
		filterJS.append("," + RenderKitUtils.getMatrixComponentID(buttonId)+"_cancel");
		filterJS.append(",isc.HTMLFlow.create({width:'30%',contents:\"&nbsp;\",autoDraw:false})");
		filterJS.append("]");	
		filterJS.append("});");

		filterJS.append(RenderKitUtils.getMatrixComponentID(filterId)
				+ ".resizeTo('100%','100%');");
		filterJS.append(RenderKitUtils.getMatrixComponentID(filterId)
				+ "_window.hide();");
		return filterJS.toString();

	}

	private String renderOverrideFunction(MFacesContext context,
			DataGrid dataGrid) {
		return "";
	}

	/**
	 * Wraps each configured handler name in a function that forwards the event arguments; a
	 * recordClick of "onRow" gives ",recordClick:function(viewer, record, ...){onRow(viewer,
	 * record, ...);}". Returns an empty string when no handler is set.
	 */
	private String renderGridEventJS(DataGrid dataGrid) {
		StringBuffer evtJS = new StringBuffer();
		String recordClick = dataGrid.getRecordClick();
		if (!FacesUtils.isEmpty(recordClick)) {
			evtJS.append(",recordClick:function(viewer, record, recordNum, field, fieldNum, value, rawValue){");
			evtJS
					.append(recordClick
							+ "(viewer, record, recordNum, field, fieldNum, value, rawValue);");
			evtJS.append("}");
		}
		String recordDoubleClick = dataGrid.getRecordDoubleClick();
		if (!FacesUtils.isEmpty(recordDoubleClick)) {
			evtJS.append(",recordDoubleClick:function(viewer, record, recordNum, field, fieldNum, value, rawValue){");
			evtJS
					.append(recordDoubleClick
							+ "(viewer, record, recordNum, field, fieldNum, value, rawValue);");
			evtJS.append("}");
		}

		String rowContextClick = dataGrid.getRowContextClick();
		if (!FacesUtils.isEmpty(rowContextClick)) {
			evtJS.append(",rowContextClick:function(record, rowNum, colNum){");
			evtJS.append(rowContextClick + "(record, rowNum, colNum);");
			evtJS.append("}");
		}
		String cellClick = dataGrid.getCellClick();
		if (!FacesUtils.isEmpty(cellClick)) {
			evtJS.append(",cellClick:function(record, rowNum, colNum){");
			evtJS.append(cellClick + "(record, rowNum, colNum);");
			evtJS.append("}");
		}
		String cellDoubleClick = dataGrid.getCellDoubleClick();
		if (!FacesUtils.isEmpty(cellDoubleClick)) {
			evtJS.append(",cellDoubleClick:function(record, rowNum, colNum){");
			evtJS.append(cellDoubleClick + "(record, rowNum, colNum);");
			evtJS.append("}");
		}
		String cellContextClick = dataGrid.getCellContextClick();
		if (!FacesUtils.isEmpty(cellContextClick)) {
			evtJS.append(",cellContextClick:function(record, rowNum, colNum){");
			evtJS.append(cellContextClick + "(record, rowNum, colNum);");
			evtJS.append("}");
		}
		return evtJS.toString();

	}

	/**
	 * For each binding with an EL expression, reads the matching hidden field; a missing field
	 * (null) leaves the EL target untouched. The submitted JSON becomes a list of DataObjects for
	 * the posted entity, and blank hidden-cell properties are filled before the value is set.
	 * Finally an event type parameter, when present, queues a DataGridEvent for the
	 * invoke-application phase.
	 */
	@Override
	public void decode(MFacesContext context, MUIComponent component) {

		if (logger.isDebugEnabled()) {
			logger.debug("begin call " + this.getClass().getName()
					+ " method decode");
		}
		Map requestMap = context.getExternalContext()
				.getRequestParameterMap();
		ElExpressionObjectConverterDefaultImpl elConverter = new ElExpressionObjectConverterDefaultImpl();
		DataGrid dataGrid = (DataGrid) component;
		String clientId = dataGrid.getClientId(context);
		// The entity name comes from the hidden input written on full render and tells the
		// converter which type to build.
		String entity = (String) requestMap.get(clientId + "_data_entity");
		String key;
		String value = null;
		String elValue = null;
		if (!CommonUtil.isNullOrEmpty(dataGrid.getAllDataEL())) {
			key = clientId + ALLROWS;
			value = (String) requestMap.get(key);
			elValue = dataGrid.getAllDataEL();
			if (value != null) {
				List result = SdoJsonConverter.buildModifiedObjects(value,
						entity);
				this.handleHiddenCells(dataGrid, result);
				elConverter.setValue(result, elValue);
			}
		}

		if (!CommonUtil.isNullOrEmpty(dataGrid.getSelectsDataEL())) {
			key = clientId + SELECTROWS;
			value = (String) requestMap.get(key);
			elValue = dataGrid.getSelectsDataEL();
			if (value != null) {
				List result = SdoJsonConverter.buildModifiedObjects(value,
						entity);
				this.handleHiddenCells(dataGrid, result);
				elConverter.setValue(result, elValue);
			}
		}

		if (!CommonUtil.isNullOrEmpty(dataGrid.getSelectDataEL())) {
			key = clientId + SELECTROW;
			value = (String) requestMap.get(key);
			elValue = dataGrid.getSelectDataEL();
			if (value != null) {
				List result = SdoJsonConverter.buildModifiedObjects(value,
						entity);
				this.handleHiddenCells(dataGrid, result);
				// The single-selection binding receives only the first object, and an empty result
				// leaves the target unchanged.
				if (result != null && result.size() > 0) {
					elConverter.setValue(result.get(0), elValue);
				}
			}
		}

		if (!CommonUtil.isNullOrEmpty(dataGrid.getNewDataEL())) {
			key = clientId + INSERTROWS;
			value = (String) requestMap.get(key);
			elValue = dataGrid.getNewDataEL();
			if (value != null) {
				List result = SdoJsonConverter.buildModifiedObjects(value,
						entity);
				this.handleHiddenCells(dataGrid, result);
				elConverter.setValue(result, elValue);
			}
		}

		if (!CommonUtil.isNullOrEmpty(dataGrid.getUpdateDataEL())) {
			key = clientId + UPDATEROWS;
			value = (String) requestMap.get(key);
			elValue = dataGrid.getUpdateDataEL();
			if (value != null) {
				List result = SdoJsonConverter.buildModifiedObjects(value,
						entity);
				this.handleHiddenCells(dataGrid, result);
				elConverter.setValue(result, elValue);
			}
		}
		if (!CommonUtil.isNullOrEmpty(dataGrid.getDeleteDataEL())) {
			key = clientId + DELETEROWS;
			value = (String) requestMap.get(key);
			elValue = dataGrid.getDeleteDataEL();
			// Deleted rows are passed on as submitted, without hidden-cell defaults.
			if (value != null) {
				List result = SdoJsonConverter.buildModifiedObjects(value,
						entity);
				elConverter.setValue(result, elValue);
			}
		}
		
		// 处理grid事件
		Map<String, String> requestParameterMap = context.getExternalContext().getRequestParameterMap();
		// The event type parameter uses the escaped client id plus "_GridEventType"; its trimmed
		// value must match a DataGridEventType constant name, or valueOf throws
		// IllegalArgumentException.
		String eventTypeStr = requestParameterMap.get(this.getClientId(dataGrid, context)
				+ "_GridEventType");

		if (eventTypeStr != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("this is a event type ["
						+ eventTypeStr + "],we should queue a DataGridEvent");
			}
			DataGridEvent event = new DataGridEvent(dataGrid, DataGridEventType
					.valueOf(eventTypeStr.trim()));
			// Queued for INVOKE_APPLICATION so listeners run after the EL values above have been
			// set.
			event.setPhaseId(MPhaseId.INVOKE_APPLICATION);
			dataGrid.queueEvent(event);
		}
		
		
		if (logger.isDebugEnabled()) {
			logger.debug("end call " + this.getClass().getName()
					+ " method decode");
		}

	}

	/**
	 * For each hidden cell with a non-null default, fills that property on every row where it is
	 * null or blank; a row holding "  " is overwritten, while one holding "x" is kept. Null or
	 * empty data returns at once.
	 */
	private void handleHiddenCells(DataGrid dataGrid, List data) {
		if (data == null || data.size() == 0)
			return;
		HelperBeansRegistry.getExpressionConverter();
		HiddenCells hiddenCells = getHiddenCells(dataGrid);
		if (hiddenCells != null && hiddenCells.getChildCount() > 0) {
			Iterator iter = hiddenCells.getChildren().iterator();
			while (iter.hasNext()) {
				HiddenCell hiddenCell = (HiddenCell) iter.next();

				Object defaultValue = hiddenCell.getDefaultValue2();

				if (defaultValue != null) {
					Iterator dataIter = data.iterator();
					while (dataIter.hasNext()) {
						DataObject value = (DataObject) dataIter.next();
						Object oldValue = value.get(hiddenCell
								.getPropertyName());
						if (oldValue == null
								|| ("" + oldValue).trim().length() == 0) {
							this.setHiddenPropertyValue(value, hiddenCell
									.getPropertyName(), defaultValue);
						}
					}
				}
			}
		}
	}

	/**
	 * Converts the default to the property's Java type, chosen by the simple name of the SDO
	 * instance class, before setting it. Dates given as strings must match yyyy-MM-dd HH:mm:ss.
	 * Numeric and boolean conversions happen only for String values, so a value of another type is
	 * set unchanged; a numeric string that does not parse throws NumberFormatException.
	 */
	private void setHiddenPropertyValue(DataObject data, String property,
			Object value) {
		Property pro = data.getType().getProperty(property);
		String typeName = pro.getType().getInstanceClass().getSimpleName();
		Object valueObj = value;
		if (value != null) {
			if (DataObjectHelper.isType(typeName, new String[] { "Date" })) {
				if (value instanceof Date) {
					valueObj = value;
				} else if (value instanceof String) {
					// String dates have to use the pattern yyyy-MM-dd HH:mm:ss; a string that
					// fails to parse is logged and left empty.
					String datePattern = "yyyy-MM-dd HH:mm:ss";
					SimpleDateFormat lformatDay = new SimpleDateFormat(
							datePattern);
					try {
						valueObj = lformatDay.parse(value.toString());
					} catch (ParseException e) {
						logger.error("invalid date value for hidden cell property "
								+ property, e);
						valueObj = null;
					}
				}
			} else if (DataObjectHelper.isType(typeName, new String[] { "string" })) {
				valueObj = value.toString();
			} else if (DataObjectHelper.isDouble(typeName)) {
				if (value instanceof String) {
					valueObj = Double.parseDouble(value.toString());
				}
			} else if (DataObjectHelper.isLong(typeName)) {
				if (value instanceof String) {
					valueObj = Long.parseLong((value.toString()));
				}
			} else if (DataObjectHelper.isFloat(typeName)) {
				if (value instanceof String) {
					valueObj = Float.parseFloat(value.toString());
				}
			} else if (DataObjectHelper.isBoolean(typeName)) {
				if (value instanceof String) {
					valueObj = Boolean.parseBoolean(value.toString());
				}
			} else if (DataObjectHelper.isInt(typeName)) {
				if (value instanceof String) {
					valueObj = Integer.parseInt(value.toString());
				}
			} else if (DataObjectHelper.isInt(typeName)) {
				if (value instanceof String) {
					valueObj = Integer.parseInt(value.toString());
				}
			}

		}
		data.set(property, valueObj);
	}

	/**
	 * Returns the first HiddenCells child of the grid, or null when it has none; nested children
	 * are not searched.
	 */
	private HiddenCells getHiddenCells(DataGrid dataGrid) {
		Iterator iterator = dataGrid.getChildren().iterator();
		while (iterator.hasNext()) {
			MUIComponent subCom = (MUIComponent) iterator.next();
			if (subCom instanceof HiddenCells)
				return (HiddenCells) subCom;
		}
		return null;
	}

	/**
	 * Suffixes shared by the hidden inputs of encodeBegin and the parameter lookups of decode;
	 * changing one side alone breaks the round trip.
	 */
	private static String ALLROWS = "_all_rows";
	private static String SELECTROWS = "_selections";
	private static String SELECTROW = "_selection";
	private static String INSERTROWS = "_insert_rows";
	private static String UPDATEROWS = "_update_rows";
	private static String DELETEROWS = "_delete_rows";

	/**
	 * Markup ids use the escaped form of the client id.
	 */
	private String getClientId(MUIComponent component, MFacesContext context) {
		return FacesUtils.getEscapedClientId(component, context);
	}

	/**
	 * Walks the component tree from base depth-first, recursing into every child that is not a
	 * DataPaginator, and adds script for each rendered paginator whose grid id equals this grid's
	 * unescaped client id. Nothing is added when test data is enabled.
	 */
	private void renderPaginator(MFacesContext context, DataGrid dataGrid,
			MUIComponent base, StringBuffer paginatorJS, boolean isAjax) {
		boolean isTestDataEnable = MFormContext.getFormProperties().isTestDataEnable();
		if (isTestDataEnable) {
			return;
		}
		for (MUIComponent uc : base.getChildren()) {
			if (uc instanceof DataPaginator) {
				DataPaginator paginator = (DataPaginator) uc;
				if (dataGrid.getClientId(context).equals(
						paginator.getDataGrid())) {
					// 判断是否被隐藏
					boolean rendered = RenderKitUtils.isRenderCurrentComponent(
							context, paginator);
					if (rendered) {
						if (isAjax) {
							boolean isRefresh = true;
							// A paginator not marked for refresh is still refilled when the
							// request map's SORT_DATAGRID names its grid, so sorting updates the
							// page counts.
							if (!RenderKitUtils.isRefreshCurrentComponent(
									context, paginator)) {
								String sortDataGridId = (String) context.getExternalContext().getRequestMap().get("SORT_DATAGRID");
								String gridId = paginator.getDataGrid();
								if (sortDataGridId == null || !sortDataGridId.trim().equals(gridId)) {
									isRefresh = false;
								}
							}		
							if(isRefresh){
								if (!FacesUtils.isEmpty(paginator.getRenderFunction())) {
									paginatorJS
											.append(this.getCustomRenderFunction(
													context, paginator));
									// A custom render function replaces the default fill call, and
									// continue also skips the dynamic page-size update below.
									continue;
								}else{
									// Arguments in order: paginator client id, current page, page
									// count, per-page count, grid id, total count.
									paginatorJS
									.append("Matrix.fillDataPaginator('"
											+ paginator.getClientId(context)
											+ "',"
											+ currentPage(paginator)
											+ ","
											+ pageCount(paginator)
											+ ","
											+ paginator.getPaginatorPerPageCount()
											+ ",'"
											+ paginator.getDataGrid()
											+ "',"
											+ totalCount(paginator)
											+ ");");								
								}
								
								boolean showDynamicPaging =paginator.isShowDynamicPaging();
								if(showDynamicPaging){
									String gridId = paginator.getDataGrid();
									String dynamicPerPageObj = context.getExternalContext()
										.getRequestParameterMap()
										.get(gridId + "_dynamic_perpage_count");	
									// A numeric per-page count posted for the grid is pushed into
									// the dynamic page-size control, whose id joins the grid id,
									// the paginator client id and a fixed suffix.
									if(!FacesUtils.isEmpty(dynamicPerPageObj) && StringUtils.isNumeric(dynamicPerPageObj)){
										String clientId = paginator.getClientId(context);
										String dynamicPagingId = paginator.getDataGrid()+"_"+clientId+"_dynamic_perpage_count";
										String dynamicPagingID= RenderKitUtils.getMatrixComponentID(dynamicPagingId);
										paginatorJS.append(dynamicPagingID+".setValue("+dynamicPerPageObj+");");
									}
									}
								}
							
						} else {
							// On full render the call is registered as a one-time load handler
							// given as a double-quoted string, which is why the ids inside it use
							// single quotes.
							if (!FacesUtils.isEmpty(paginator.getRenderFunction())) {
								paginatorJS.append("<script>");
								paginatorJS.append("isc.Page.setEvent(\"load\",");
								paginatorJS.append("\"");
								paginatorJS.append(this.getCustomRenderFunction(
										context, paginator));
								paginatorJS
										.append("\",isc.Page.FIRE_ONCE);");
								paginatorJS.append("</script>");
							}else{
								paginatorJS.append("<script>");
								paginatorJS.append("isc.Page.setEvent(\"load\",");
								paginatorJS
										
										.append("\"Matrix.fillDataPaginator('"
												+ paginator.getClientId(context)
												+ "',"
												+ currentPage(paginator)
												+ ","
												+ pageCount(paginator)
												+ ","
												+ paginator
														.getPaginatorPerPageCount()
												+ ",'" + paginator.getDataGrid()
												+ "'," + totalCount(paginator));
								paginatorJS
										.append(")\",isc.Page.FIRE_ONCE);");
								paginatorJS.append("</script>");
							}
						}
					}
				}
			} else {
				renderPaginator(context, dataGrid, uc, paginatorJS, isAjax);
			}
		}
		return;
	}

	/**
	 * Ceiling division of the provider's total by its per-page count: total 45 at 20 per page
	 * gives 45/20 = 2, the remainder 5 adds 1, so 3. A total of 0 gives 0, and a per-page count of
	 * zero or below gives 1.
	 */
	public int pageCount(DataPaginator paginator) {
		int last = 0;
		int mod = 0;
		int perPageCount = ((DataProvider) paginator.getDataGridComponent()
				.getDataProviderComponent()).getPerPageCount();
		if (perPageCount > 0) {
			
			mod = ((DataProvider) paginator.getDataGridComponent()
					.getDataProviderComponent()).getTotalCount()
					% ((DataProvider) paginator.getDataGridComponent()
							.getDataProviderComponent()).getPerPageCount();
			if (mod > 0) {
				last = 1;
			}
			return ((DataProvider) paginator.getDataGridComponent()
					.getDataProviderComponent()).getTotalCount()
					/ ((DataProvider) paginator.getDataGridComponent()
							.getDataProviderComponent()).getPerPageCount()
					+ last;
		} else {
			return 1;
		}

	}

	/**
	 * Reads the total through the paginator's grid and that grid's data provider.
	 */
	private int totalCount(DataPaginator paginator) {
		return ((DataProvider) paginator.getDataGridComponent()
				.getDataProviderComponent()).getTotalCount();
	}

	/**
	 * Reads the current page through the paginator's grid and that grid's data provider.
	 */
	private int currentPage(DataPaginator paginator) {
		return ((DataProvider) paginator.getDataGridComponent()
				.getDataProviderComponent()).getCurrentPageNumber();
	}

	/**
	 * Builds a call to the configured function with the same arguments as
	 * Matrix.fillDataPaginator; for "myPager" it gives "myPager('p1',2,3,20,'grid1',45);".
	 */
	private String getCustomRenderFunction(MFacesContext context,
			DataPaginator paginator) {
		String renderFun = paginator.getRenderFunction();
		StringBuffer result = new StringBuffer();
		result.append(renderFun + "(");
		result.append("'" + paginator.getClientId(context) + "'");
		result.append("," + currentPage(paginator));
		result.append("," + pageCount(paginator));
		result.append("," + paginator.getPaginatorPerPageCount());
		result.append(",'" + paginator.getDataGrid() + "'");
		result.append("," + totalCount(paginator));
		result.append(");");
		return result.toString();
	}
}
