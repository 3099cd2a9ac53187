/*
 * Renders a DataGrid as an HTML table driven by jQuery DataTables in server-side mode, and reads
 * the grid's posted row data back into EL targets. A full render writes the table header, a script
 * that makes DataTables fetch each page from the form endpoint, and hidden inputs for selections,
 * entity and page number. Each fetch arrives as an Ajax request, for which encodeBegin writes only
 * a JSON page built from the DataProvider. Tree grids instead receive child rows through a JS
 * addList call. decode parses the posted hidden inputs, fills hidden-cell defaults, stores the
 * rows through EL and queues any posted grid event.
 */
package com.gallarel.form.render.runtime.html5.composite.vernew;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.el.ElExpressionObjectConverterDefaultImpl;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.event.MPhaseId;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no instance state: every method works only from the component and context passed to it, so
 * one renderer instance can serve any number of grids.
 */
public class DataGridRenderer extends BaseRenderer {

	/**
	 * Both loggers use the same "PageView" category; logger traces encode and decode and reports
	 * date errors, while loggerM reports only the missing tree-grid key settings.
	 */
	private static Log logger = LogFactory.getLog("PageView");
	private static List<String> propertyTypes = new ArrayList<String>();

	private static Log loggerM = LogFactory.getLog("PageView");

	static {
		propertyTypes.addAll(Arrays.asList("int", "boolean", "long", "string", "date"));
	}

	/**
	 * Suffixes appended to the grid's client id to name request parameters, e.g. client id "grid1"
	 * gives "grid1_selections" for the multi-row selection. encodeBegin writes hidden inputs under
	 * the two selection names; the other four are only read by decode.
	 */
	private static String ALLROWS = "_all_rows";
	private static String SELECTROWS = "_selections";
	private static String SELECTROW = "_selection";
	private static String INSERTROWS = "_insert_rows";
	private static String UPDATEROWS = "_update_rows";
	private static String DELETEROWS = "_delete_rows";

	/**
	 * Writes the whole grid on a normal request, or only the data for one refresh on an Ajax
	 * request. In the Ajax case it returns before any markup is written. A grid outside a form is
	 * an error, since encodeHtml builds the DataTables source URL from the form id.
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {

		// A grid that is not rendered writes nothing at all, not even its hidden inputs.
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		if (!rendered)
			return;

		if (logger.isDebugEnabled()) {
			logger.debug("begin call DataGridRenderer's method[encodeBegin]");
		}
		DataGrid dataGrid = (DataGrid) component;

		String formId = RenderKitUtils.getFormId(dataGrid, context);
		if (null == formId || formId.trim().length() == 0) {
			throw new RuntimeException("There has not a Form for DataGrid,datagrid id is #" + dataGrid.getClientId(context) + ".");
		}
		DataProvider dataProvider = (DataProvider) dataGrid.getDataProviderComponent();

		MResponseWriter writer = context.getResponseWriter();
		// The escaped client id names the DOM elements and JS variables; gridDataID, with suffix
		// "_DS", names the JS object holding the grid's rows.
		String clientId = getClientId(dataGrid, context);
		String gridID = RenderKitUtils.getMatrixComponentID(clientId);
		String gridDataID = gridID + "_DS";// 数据的JSON变量名称
		if (AjaxUtils.isAjaxRequest(context)) {
			if (logger.isDebugEnabled()) {
				logger.debug("begin DataGrid ajax encodeBegin");
			}
			// Only grids named in the refresh request answer; any other grid returns so the
			// response carries just the requested data.
			if (!RenderKitUtils.isRefreshCurrentComponent(context, dataGrid)) {
				return;
			}

			// A request that names this grid in matrix_expand_grid_id gets no output from it.
			String expandGridId = context.getExternalContext().getRequestParameterMap()
					.get("matrix_expand_grid_id");
			if (null != expandGridId && clientId.equals(expandGridId)) {
				return;
			}

			// Non-tree grids answer the DataTables fetch issued by the fnServerData function that
			// encodeHtml writes; that function sends its parameter list as a JSON string in
			// "aoData".
			if (!"treeGrid".equals(dataGrid.getRenderType())) {

				String dataStr = DataGridRenderHelper.buildJSonData(context, dataGrid, dataProvider);

				int count = dataProvider.getTotalCount();
				// aoData is a JSON array of {name, value} pairs, and only the sEcho entry is used.
				// The loop stops at the first element that is not a JSONObject or has no name,
				// keeping any sEcho found before it; with none found sEcho stays "0".
				String aoData = MFormContext.getParameter("aoData");
				JSONArray jsonArray = JSONArray.fromObject(aoData);
				String sEcho = "0";
				for (int i = 0; i < jsonArray.size(); i++) {
					try {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						if (jsonObject.get("name").equals("sEcho")) {
							sEcho = jsonObject.get("value").toString();
						}
					} catch (Exception e) {
						break;
					}
				}
				// The reply carries the posted counter plus one, so a posted sEcho of 3 is
				// answered with 4; a non-numeric sEcho throws NumberFormatException here.
				int initEcho = Integer.parseInt(sEcho) + 1;

				// iTotalRecords and iTotalDisplayRecords both carry the provider's total count;
				// aaData holds the rows produced by buildJSonData.
				String json = "{\"sEcho\":" + initEcho + ",\"iTotalRecords\":" + count + ",\"iTotalDisplayRecords\":"
						+ count + ",\"aaData\":" + dataStr + "}";
				// buildJSonData output uses single-quoted strings: each quote that is not escaped
				// becomes a double quote, and an apostrophe that a value escapes a plain one.
				json = json.replaceAll("(?<!\\\\)((?:\\\\\\\\)*)'", "$1\"").replace("\\'", "'");
				// After the rewrite, a value written as 'it\'s' reaches the client as "it's",
				// while 'a\\' keeps its escaped backslash and becomes "a\\".
				try {
					writer.write(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// load children;
				String loadChildrenId = context.getExternalContext().getRequestParameterMap()
						.get("matrix_load_children_tree_grid_id");
				// Children load only when this tree grid is the one named in
				// matrix_load_children_tree_grid_id; the parent row's key comes in a parameter
				// named after the client id.
				if (null != loadChildrenId && clientId.equals(loadChildrenId)) {
					// matrix_load_children_{TreeGridClientId}_foreignKey_value
					String foreignKeyValue = context.getExternalContext().getRequestParameterMap()
							.get("matrix_load_children_" + clientId + "_foreignKey_value");
					// The parent key is stored on the grid only when the provider is a QueryForm;
					// with any other provider buildJSonData runs without a new key.
					if (dataProvider instanceof QueryForm) {
						dataGrid.setForeignKeyValue(foreignKeyValue);
					}
					String dataStr = DataGridRenderHelper.buildJSonData(context, dataGrid, dataProvider);
					// The addList statement is written between writeAjaxStart and writeAjaxEnd,
					// the framing this branch uses for script output.
					writeAjaxStart(writer);

					writer.write(gridDataID + ".addList(" + dataStr + ");");
					writeAjaxEnd(writer);
				}
			}
			// Every Ajax request ends here, so the table markup, scripts and hidden inputs below
			// are never written again on a refresh.
			return;
		}

		encodeHtml(context, dataGrid, dataProvider);

		// Edit grids register with a hidden input named after the bare page name. For view id
		// "/pages/order/edit.xhtml?x=1", the query, path and extension are cut in turn to give
		// "edit", and the input becomes "matrix_edit_dataGrid_" plus the client id, holding the
		// client id as its value.
		if (DataGridRenderHelper.isEditGrid(context, component, dataGrid)) {
			String viewId = context.getViewRoot().getViewId();
			if (null != viewId) {// 只保留页面名称（去掉参数、路径和扩展名）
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
				writer.writeAttribute("id", "matrix_" + viewId + "_dataGrid_" + clientId, null);
				writer.writeAttribute("name", "matrix_" + viewId + "_dataGrid_" + clientId, null);
				writer.writeAttribute("type", "hidden", null);
				writer.writeAttribute("value", clientId, null);

				writer.endElement("input");
			}

			// For each editable PopupSelect cell, every PopupSelectDialog child adds three
			// generated scripts: a parameter function, the dialog itself and a callback bound to
			// the grid and cell. The dialog id is the unescaped client id + "_" + property name +
			// "Dialog".
			List<DataCell> datacells = DataGridRenderHelper.getAllDataCellOfDataGrid(dataGrid);
			if (null != datacells && datacells.size() > 0) {
				StringBuffer dialogSB = new StringBuffer();
				for (DataCell datacell : datacells) {
					if (datacell.isEditable() && "PopupSelect".equals(datacell.getEditor()) && null != datacell.getChildren() && datacell.getChildCount() > 0) {
						Iterator it2 = datacell.getChildren().iterator();
						while (it2.hasNext()) {
							MUIComponent ui = (MUIComponent) it2.next();
							if (ui instanceof PopupSelectDialog) {
								PopupSelectDialog dialog = (PopupSelectDialog) ui;
								String dialogId = dataGrid.getClientId(context) + "_" + datacell.getPropertyName()
										+ "Dialog";
								dialogSB.append(DialogRenderHelper.getDialogParamsFunctionForDataCell(context, dialog,
										dialogId));
								dialogSB.append(DialogRenderHelper.getPopupSelectDialogJS(context, dialog, dialogId));
								dialogSB.append(DialogRenderHelper.getPopupSelectDialogCallbackFunctionForDataCell(
										context, dataGrid, datacell, dialog, dialogId));

							}
						}
					}
				}
				// The script element is written only when at least one dialog produced code.
				if(dialogSB.toString().length()>0)
					writer.write("<script>" + dialogSB.toString() + "</script>");
			}

		}

		// The selection inputs are written without a value; decode reads them back under the same
		// names, such as client id + "_selections".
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

		// decode converts posted rows using the provider's entity, the same value exposed to the
		// page here.
		writer.startElement("input", dataGrid);
		writer.writeAttribute("id", clientId + "_data_entity", null);
		writer.writeAttribute("name", clientId + "_data_entity", null);
		writer.writeAttribute("value", dataProvider.getEntity(), null);
		writer.writeAttribute("type", "hidden", null);
		writer.endElement("input");


		writer.startElement("input", dataGrid);
		writer.writeAttribute("id", clientId + "_cur_page_num", null);
		writer.writeAttribute("name", clientId + "_cur_page_num", null);
		writer.writeAttribute("type", "hidden", null);
		writer.writeAttribute("value", dataProvider.getCurrentPageNumber(), null);
		writer.endElement("input");

	}

	/**
	 * Writes a table whose header has one cell per DataCell title, followed by a script that turns
	 * it into a server-side DataTables grid. A tree grid without both primary and foreign keys
	 * stops rendering with a RuntimeException before any output.
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	private void encodeHtml(MFacesContext context, DataGrid dataGrid, DataProvider dataProvider) throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		String clientId = getClientId(dataGrid, context);
		String gridID = RenderKitUtils.getMatrixComponentID(clientId);
		String gridDataID = gridID + "_DS";// 数据的JSON变量名称

		String primaryKey = dataGrid.getPrimaryKey();
		String foreignKey = dataGrid.getForeignKey();
		String rootValue = dataGrid.getRootValue();
		if ("treeGrid".equals(dataGrid.getRenderType())) {
			if (FacesUtils.isEmpty(primaryKey)) {
				if (loggerM.isErrorEnabled()) {
					loggerM.error("primaryKey is must set when renderType of " + clientId + " is TreeGrid!");
				}
				throw new RuntimeException("primaryKey is must set when renderType of " + clientId + " is TreeGrid!");
			}
			if (FacesUtils.isEmpty(foreignKey)) {
				if (loggerM.isErrorEnabled()) {
					loggerM.error("foreignKey is must set when renderType of " + clientId + " is TreeGrid!");
				}
				throw new RuntimeException("foreignKey is must set when renderType of " + clientId + " is TreeGrid!");
			}
		}
		// buildJsonField supplies the aoColumns array written into the DataTables options below.
		String fields = DataGridRenderHelper.buildJsonField(context, dataGrid, dataProvider);

		String dataGridData = "[]";
		// A null initData counts as true; only an explicit false leaves the embedded data as the
		// empty array "[]".
		if (null == dataGrid.getInitData() || dataGrid.getInitData()) {
			if ("treeGrid".equals(dataGrid.getRenderType())) {
				// A tree grid loads its top level by foreign key: an empty root value clears the
				// key, and a root value is applied only for a QueryForm provider.
				if (FacesUtils.isEmpty(rootValue)) {
					dataGrid.setForeignKeyValue(null);
				} else {
					if (dataProvider instanceof QueryForm) {
						dataGrid.setForeignKeyValue(rootValue);
					}
				}
				dataGridData = DataGridRenderHelper.buildJSonData(context, dataGrid, dataProvider);
			} else {
				dataGridData = DataGridRenderHelper.buildJSonData(context, dataGrid, dataProvider);
			}
		}

		StringBuffer divSB = new StringBuffer();
		divSB.append("<table");
		divSB.append(" id=\"" + gridID + "\"");
		divSB.append(" class=\"" + "table table-striped table-bordered jambo_table bulk_action" + "\"");
		String style = RenderKitUtils.getComponentStyleAttr(dataGrid);
		if (null != style && style.trim().length() > 0) {
			divSB.append(" style=\"" + style + "\"");
		}
		divSB.append(">");
		divSB.append("<thead>");
		
		// Header cells take the raw DataCell title, whereas getCustomExportCellsData resolves
		// titles through Messages.
		DataGridRenderHelper hp = new DataGridRenderHelper();
		List<DataCell> allDataCell=hp.getAllDataCellOfDataGrid(dataGrid);
		
		if (null != allDataCell && allDataCell.size() > 0) {
			divSB.append("<tr class=\"headings\" >");
			for (DataCell dc : allDataCell) {
				divSB.append("<th>" + dc.getTitle() + "</th>");
			}
			divSB.append("</tr>");
		}
		divSB.append("</thead>");
		divSB.append("</table>");
		
		writer.write(divSB.toString());
		
		StringBuffer componentJS = new StringBuffer(200000);
		componentJS.append("<script>");
		String formID = RenderKitUtils.getFormId(dataGrid, context);
		if (!"treeGrid".equals(dataGrid.getRenderType())) {// 数据单独输出为JS变量
			componentJS.append(" var ").append(gridDataID).append("=").append(dataGridData).append(";");
		}
		
		// Builds the initial aaSorting from the QueryForm's order string, whose entries look like
		// "o.<cell id> ASC". Columns are scanned in DataCell order, so cells [age, name] with
		// order "o.name DESC,o.age ASC" give [[0,"asc"],[1,"desc"]]. Each cell matches at most
		// once, unmatched cells add nothing, and without a QueryForm the result is "[]".
		QueryForm qf = null;
		String orderStr = "";
		StringBuffer sortStr = new StringBuffer();
		sortStr.append("[");
		if (dataProvider instanceof QueryForm) {
			qf = (QueryForm) dataProvider;
			orderStr = qf.getOrderString();
			String orderField, ascOrder, descOrder;
			DataCell dc;
			String[] orderArr = orderStr.split(",");
			for (int i = 0; i < allDataCell.size(); i++) {
				dc = allDataCell.get(i);
				orderField = "o." + dc.getId();
				ascOrder = orderField + " " + "ASC";
				descOrder = orderField + " " + "DESC";

				for (int j = 0; j < orderArr.length; j++) {
					if (ascOrder.equals(orderArr[j])) {
						// Comparing with "[" means only the first entry is written without a
						// leading comma.
						if(!("[".equals(sortStr.toString())))sortStr.append(",");
						sortStr.append("[" + i + ",\"asc\"]");
					}else if(descOrder.equals(orderArr[j])) {
						if(!("[".equals(sortStr.toString())))sortStr.append(",");
						sortStr.append("[" + i + ",\"desc\"]");
					} else {
						continue;
					}
					break;
				}
			}
		}
		sortStr.append("]");

		// Server-side DataTables with 10 rows per page, no filter box and no page-length selector;
		// each page or sort change calls sAjaxSource through fnServerData.
		componentJS.append("$(document).ready(function() {");
		componentJS.append("$('#" + gridID + "').dataTable({");
		componentJS.append(" \"bStateSave\" : false, ");
		componentJS.append(" \"bJQueryUI\" : true, ");
		componentJS.append(" \"bPaginate\" : true,");
		componentJS.append(" \"bFilter\" : false,");
		componentJS.append(" \"iDisplayStart\": 0,");
		componentJS.append(" \"iDisplayLength\" : 10,");
		componentJS.append(" \"bSort\" : true,");
		componentJS.append(" \"bInfo\" : true,");
		componentJS.append(" \"bAutoWidth\": false,");
		componentJS.append(" \"bScrollCollapse\" : true,");
		componentJS.append(" \"sPaginationType\" : \"full_numbers\",");
		componentJS.append(" \"bProcessing\" : true, ");
		componentJS.append(" \"bServerSide\" : true, ");
		componentJS.append(" \"bDestroy\" : true,");
		componentJS.append(" \"bLengthChange\": false,  ");
		componentJS.append(" \"bSortCellsTop\" : true,");
		componentJS.append(" \"aaSorting\": ").append(sortStr).append(",");
		// The source URL names the form to refresh and this grid in REFRESH_COMPONENT_IDS, the
		// refresh target that encodeBegin's Ajax branch answers. The form's matrix_form_tid value
		// is read when the options object is built inside the ready handler.
		componentJS.append(
				" \"sAjaxSource\" : webContextPath+\"/matrix.mform?mHtml5Flag=true&MATRIX_REFRESH_FORM_ID=" + formID
						+ "&X-Requested-With=XMLHttpRequest&REFRESH_COMPONENT_IDS=" + dataGrid.getClientId(context)
						+ ",&matrix_form_tid=\"+$('input[name=matrix_form_tid]', document.getElementById('" + formID
						+ "')).val(),");
		componentJS.append(" \"sScrollY\": \"" + 100 + "%\",");
		componentJS.append(" \"fnServerParams\" : function(aoData) {  ");
		componentJS.append("     return aoData;");
		componentJS.append(" }, ");
		componentJS.append(" \"aoColumns\":").append(fields).append(",");
		// fnServerData sends a GET whose single "aoData" parameter holds the DataTables parameters
		// as a JSON string, the parameter encodeBegin parses for sEcho; the JSON reply goes
		// straight to DataTables' callback.
		componentJS.append(" \"fnServerData\" : function(sSource, aoData, fnCallback) {  ");
		componentJS.append(" $.ajax({  ");
		componentJS.append(" \"type\" : 'get',");
		componentJS.append(" \"url\" : sSource,");
		componentJS.append(" \"dataType\" : \"json\",");
		componentJS.append(" \"data\" : {");
		componentJS.append(" aoData : JSON.stringify(aoData)  ");
		componentJS.append("  },  ");
		componentJS.append(" \"success\" : function(resp) {  ");
		componentJS.append(" fnCallback(resp); ");
		componentJS.append(" }  ");
		componentJS.append(" });  ");
		componentJS.append(" }  ");
		
		
		componentJS.append("");
		componentJS.append("");

		componentJS.append("");
		componentJS.append("");
		componentJS.append("");
		componentJS.append("");
		componentJS.append("");
		componentJS.append("");

		componentJS.append("");
		// The first "});" closes the dataTable options and call, the second the document-ready
		// function.
		componentJS.append("});");


		componentJS.append("});");

		// Any layout-panel registration script is appended inside the same script element, after
		// the ready handler.
		String addParentStr = RenderKitUtils.addToParentLayoutPanel(dataGrid, context);
		if (!FacesUtils.isEmpty(addParentStr)) {
			componentJS.append(addParentStr);
		}

		componentJS.append("</script>");

		writer.write(componentJS.toString());

	}

	/**
	 * Lists exportable columns as a JS array literal, taken from the property cells of DataRow
	 * children; a cell whose canExport is unset counts as exportable. One cell gives e.g.
	 * [{id:'grid1:name',title:'Name'}], and a grid with no such cells gives "[]".
	 */
	private String getCustomExportCellsData(MFacesContext context, DataGrid dataGrid) {
		StringBuffer valueMap = new StringBuffer();
		valueMap.append("[");
		List gridChildren = dataGrid.getChildren();
		boolean isFirst = true;
		if (gridChildren != null && gridChildren.size() > 0) {
			Iterator it = gridChildren.iterator();
			while (it.hasNext()) {
				MUIComponent uir = (MUIComponent) it.next();
				if (uir != null && (uir instanceof DataRow)) {
					List rowChildren = uir.getChildren();
					if (rowChildren != null && rowChildren.size() > 0) {
						Iterator it2 = rowChildren.iterator();
						while (it2.hasNext()) {
							MUIComponent uic = (MUIComponent) it2.next();
							if (uic != null && (uic instanceof DataCell)) {
								DataCell dc = (DataCell) uic;
								if (dc.isProperty() && (dc.getCanExport() == null || dc.getCanExport().booleanValue())) {
									// isFirst puts commas only between entries.
									if (!isFirst) {
										valueMap.append(",");
									} else {
										isFirst = false;
									}
									String title = Messages.getResourceString(dc.getTitle());
									// An empty resolved title becomes &nbsp; so the export column
									// still has a visible header.
									if (FacesUtils.isEmpty(title)) {
										title = "&nbsp;";
									}
									valueMap.append("{id:'" + dc.getClientId(context) + "',title:'" + title + "'}");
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
	 * Generates script for an advanced-filter popup: a data source over the filterable fields, a
	 * filter builder bound to it, three buttons, and a modal window holding the builder with the
	 * buttons in its footer. Objects are created in dependency order, since the builder refers to
	 * the data source and the window to the builder and buttons by their generated variable names.
	 */
	private String renderCustomFilterJS(MFacesContext context, DataGrid dataGrid, DataProvider dataProvider) {
		String fields = DataGridRenderHelper.getFieldsForCustomFilter(context, dataGrid, dataProvider);
		StringBuffer filterJS = new StringBuffer();
		String clientId = dataGrid.getClientId(context);
		String filterId = clientId + "_custom_filter";
		String dsId = clientId + "_custom_filter_ds";
		String windowId = clientId + "_custom_filter_window";
		String buttonId = clientId + "_custom_filter_btn";

		filterJS.append("isc.MatrixDataSource.create({");
		filterJS.append("ID:'" + RenderKitUtils.getMatrixComponentID(dsId) + "'");
		filterJS.append(",fields:" + fields);
		filterJS.append("});");

		filterJS.append("isc.FilterBuilder.create({");
		filterJS.append("ID:'" + RenderKitUtils.getMatrixComponentID(filterId) + "'");
		filterJS.append(",dataSource:" + RenderKitUtils.getMatrixComponentID(dsId));
		filterJS.append(",overflow:'auto',topOperatorAppearance:\"none\"");
		filterJS.append("});");

		// The first button calls the grid object's hideCustomFilter, the "_reset" button clears
		// the builder's criteria, and the "_cancel" button only hides the window.
		filterJS.append("isc.Button.create({");
		filterJS.append("ID:'" + RenderKitUtils.getMatrixComponentID(buttonId) + "'");
		filterJS.append(",title:\"确认\"");
		filterJS.append(",autoDraw:false");
		filterJS.append(",click:\"" + RenderKitUtils.getMatrixComponentID(clientId) + ".hideCustomFilter()\"");
		filterJS.append("});");

		filterJS.append("isc.Button.create({");
		filterJS.append("ID:'" + RenderKitUtils.getMatrixComponentID(buttonId) + "_reset'");
		filterJS.append(",title:\"重置\"");
		filterJS.append(",autoDraw:false");
		filterJS.append(",click:\"" + RenderKitUtils.getMatrixComponentID(filterId) + ".clearCriteria()\"");
		filterJS.append("});");

		filterJS.append("isc.Button.create({");
		filterJS.append("ID:'" + RenderKitUtils.getMatrixComponentID(buttonId) + "_cancel'");
		filterJS.append(",title:\"取消\"");
		filterJS.append(",autoDraw:false");
		filterJS.append(",click:\"" + RenderKitUtils.getMatrixComponentID(windowId) + ".hide()\"");
		filterJS.append("});");

		filterJS.append("isc.Window.create({");
		filterJS.append("ID:'" + RenderKitUtils.getMatrixComponentID(windowId) + "'");
		filterJS.append(",title:\"高级查询\"");
		filterJS.append(",autoCenter:true");
		filterJS.append(",overflow:\"auto\"");
		filterJS.append(",isModal:true");
		filterJS.append(",autoDraw:true");
		filterJS.append(",height:300");
		filterJS.append(",width:500");
		filterJS.append(",canDragResize:true");
		filterJS.append(",showMaximizeButton:true");
		filterJS.append(",items: [" + RenderKitUtils.getMatrixComponentID(filterId) + "]");
		filterJS.append(",showFooter:true");
		filterJS.append(",footerHeight:20");
		// Spacers of 30%, 5%, 5% and 30% width sit around and between the three buttons in the
		// footer.
		filterJS.append(",footerControls:[");
		filterJS.append("isc.HTMLFlow.create({width:'30%',contents:\"&nbsp;\",autoDraw:false})");
		filterJS.append("," + RenderKitUtils.getMatrixComponentID(buttonId));
		filterJS.append(",isc.HTMLFlow.create({width:'5%',contents:\"&nbsp;\",autoDraw:false})");
		filterJS.append("," + RenderKitUtils.getMatrixComponentID(buttonId) + "_reset");
		filterJS.append(",isc.HTMLFlow.create({width:'5%',contents:\"&nbsp;\",autoDraw:false})");
		filterJS.append("," + RenderKitUtils.getMatrixComponentID(buttonId) + "_cancel");
		filterJS.append(",isc.HTMLFlow.create({width:'30%',contents:\"&nbsp;\",autoDraw:false})");
		filterJS.append("]");
		filterJS.append("});");

		// The builder is sized to fill its container once every object exists.
		filterJS.append(RenderKitUtils.getMatrixComponentID(filterId) + ".resizeTo('100%','100%');");
		filterJS.append(RenderKitUtils.getMatrixComponentID(filterId) + "_window.hide();");
		return filterJS.toString();
	}

	private String renderOverrideFunction(MFacesContext context, DataGrid dataGrid) {
		return "";
	}

	/**
	 * For each EL that is configured, reads the matching hidden parameter, converts the posted
	 * JSON into data objects of the provider's entity, and stores them through the EL. A missing
	 * parameter leaves that EL untouched, and a missing provider gives a null entity.
	 */
	@Override
	public void decode(MFacesContext context, MUIComponent component) {
		if (logger.isDebugEnabled()) {
			logger.debug("begin call " + getClass().getName() + " method decode");
		}
		Map requestMap = context.getExternalContext().getRequestParameterMap();
		ElExpressionObjectConverterDefaultImpl elConverter = new ElExpressionObjectConverterDefaultImpl();
		DataGrid dataGrid = (DataGrid) component;
		String clientId = dataGrid.getClientId(context);
		DataProvider dataProvider = (DataProvider) dataGrid.getDataProviderComponent();
		Object entityValue = null != dataProvider ? dataProvider.getEntity() : null;
		String entity = null != entityValue ? entityValue.toString() : null;
		String key, value = null, elValue = null;

		if (!CommonUtil.isNullOrEmpty(dataGrid.getAllDataEL())) {
			key = clientId + ALLROWS;
			value = (String) requestMap.get(key);
			elValue = dataGrid.getAllDataEL();
			if (value != null) {
				List result = SdoJsonConverter.buildModifiedObjects(value, entity);
				handleHiddenCells(dataGrid, result);
				elConverter.setValue(result, elValue);
			}
		}

		if (!CommonUtil.isNullOrEmpty(dataGrid.getSelectsDataEL())) {
			key = clientId + SELECTROWS;
			value = (String) requestMap.get(key);
			elValue = dataGrid.getSelectsDataEL();
			if (value != null) {
				List result = SdoJsonConverter.buildModifiedObjects(value, entity);
				handleHiddenCells(dataGrid, result);
				elConverter.setValue(result, elValue);
			}
		}
		// The single-selection EL receives only the first converted row, and nothing is set when
		// the list is empty.
		if (!CommonUtil.isNullOrEmpty(dataGrid.getSelectDataEL())) {
			key = clientId + SELECTROW;
			value = (String) requestMap.get(key);
			elValue = dataGrid.getSelectDataEL();
			if (value != null) {
				List result = SdoJsonConverter.buildModifiedObjects(value, entity);
				handleHiddenCells(dataGrid, result);
				if (null != result && result.size() > 0) {
					elConverter.setValue(result.get(0), elValue);
				}
			}
		}
		if (!CommonUtil.isNullOrEmpty(dataGrid.getNewDataEL())) {
			key = clientId + INSERTROWS;
			value = (String) requestMap.get(key);
			elValue = dataGrid.getNewDataEL();
			if (value != null) {
				List result = SdoJsonConverter.buildModifiedObjects(value, entity);
				handleHiddenCells(dataGrid, result);
				elConverter.setValue(result, elValue);
			}
		}
		if (!CommonUtil.isNullOrEmpty(dataGrid.getUpdateDataEL())) {
			key = clientId + UPDATEROWS;
			value = (String) requestMap.get(key);
			elValue = dataGrid.getUpdateDataEL();
			if (value != null) {
				List result = SdoJsonConverter.buildModifiedObjects(value, entity);
				handleHiddenCells(dataGrid, result);
				elConverter.setValue(result, elValue);
			}
		}
		// Deleted rows skip handleHiddenCells, so they are stored exactly as posted.
		if (!CommonUtil.isNullOrEmpty(dataGrid.getDeleteDataEL())) {
			key = clientId + DELETEROWS;
			value = (String) requestMap.get(key);
			elValue = dataGrid.getDeleteDataEL();
			if (value != null) {
				List result = SdoJsonConverter.buildModifiedObjects(value, entity);
				elConverter.setValue(result, elValue);
			}
		}

		// A posted event type becomes a DataGridEvent for INVOKE_APPLICATION, so listeners run
		// after the EL values above were set in this decode. This parameter name uses the escaped
		// client id, unlike the row parameters above.
		Map<String, String> requestParameterMap = context.getExternalContext().getRequestParameterMap();
		String eventTypeStr = requestParameterMap.get(getClientId(dataGrid, context) + "_GridEventType");
		if (eventTypeStr != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("this is a event type [" + eventTypeStr + "],we should queue a DataGridEvent");
			}
			DataGridEvent event = new DataGridEvent(dataGrid, DataGridEventType.valueOf(eventTypeStr.trim()));
			event.setPhaseId(MPhaseId.INVOKE_APPLICATION);
			dataGrid.queueEvent(event);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("end call " + getClass().getName() + " method decode");
		}
	}

	/**
	 * Fills each hidden cell's default into every row where that property is null or blank. With
	 * default "N" and status values null, "  " and "Y", the first two rows become "N" and the
	 * third keeps "Y". Cells without a default are skipped, and only the grid's first HiddenCells
	 * child is used.
	 */
	@SuppressWarnings("unchecked")
	private void handleHiddenCells(DataGrid dataGrid, List data) {
		if (null == data || data.size() == 0)
			return;
		HelperBeansRegistry.getExpressionConverter();

		HiddenCells hiddenCells = getHiddenCells(dataGrid);
		if (hiddenCells != null && hiddenCells.getChildCount() > 0) {
			for (Iterator iter = hiddenCells.getChildren().iterator(); iter.hasNext();) {
				HiddenCell hiddenCell = (HiddenCell) iter.next();

				Object defaultValue = hiddenCell.getDefaultValue2();

				if (null == defaultValue)
					continue;
				// fill the default only where the row has no value yet
				for (Iterator iter2 = data.iterator(); iter2.hasNext();) {
					DataObject value = (DataObject) iter2.next();
					Object oldValue = value.get(hiddenCell.getPropertyName());

					if (oldValue == null
							|| String.valueOf(oldValue).trim().length() == 0) {
						setHiddenPropertyValue(value, hiddenCell.getPropertyName(), defaultValue);
					}
				}
			}
		}
	}

	/**
	 * Converts the default to the property's Java type, matched by the simple name of its instance
	 * class. String input is parsed for date and numeric types, while a value already of another
	 * class is set unchanged. A bad date string sets null, a bad numeric string throws
	 * NumberFormatException, and Boolean.parseBoolean turns any string other than "true" (any
	 * case) into false.
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	private void setHiddenPropertyValue(DataObject data, String property, Object value) {
		Property pro = data.getType().getProperty(property);
		String propertyType = pro.getType().getInstanceClass().getSimpleName();

		Object valueObj = value;
		if (value != null) {
			if (DataObjectHelper.isType(propertyType, new String[] { "Date" })) {
				if (value instanceof Date) {
					valueObj = (Date) value;
				} else if (value instanceof String) {
					SimpleDateFormat lformatDay;
					// Date strings must match yyyy-MM-dd HH:mm:ss, for example "2000-01-02
					// 03:04:05". If parsing fails, it is logged and the value left empty.
					String datePattern = "yyyy-MM-dd HH:mm:ss";
					lformatDay = new SimpleDateFormat(datePattern);

					try {
						valueObj = lformatDay.parse(value.toString());
					} catch (ParseException e) {
						logger.error("invalid date value for hidden cell property " + property, e);
						valueObj = null;
					}
				}
			} else if (DataObjectHelper.isType(propertyType, new String[] { "string" })) {
				valueObj = value.toString();
			} else if (DataObjectHelper.isDouble(propertyType)) {
				if (value instanceof String) {
					valueObj = Double.parseDouble(value.toString());
				}
			} else if (DataObjectHelper.isLong(propertyType)) {
				if (value instanceof String) {
					valueObj = Long.parseLong(value.toString());
				}
			} else if (DataObjectHelper.isFloat(propertyType)) {
				if (value instanceof String) {
					valueObj = Float.parseFloat(value.toString());
				}
			} else if (DataObjectHelper.isBoolean(propertyType)) {
				if (value instanceof String) {
					valueObj = Boolean.parseBoolean(value.toString());
				}
			} else if (DataObjectHelper.isInt(propertyType)) {
				if (value instanceof String) {
					valueObj = Integer.parseInt(value.toString());
				}
			} else {
				if (DataObjectHelper.isInt(propertyType)) {
					if (value instanceof String) {
						valueObj = Integer.parseInt(value.toString());
					}
				}
			}
		}

		data.set(property, valueObj);
	}

	/**
	 * Returns the first HiddenCells child of the grid, or null when there is none; any later
	 * HiddenCells children are ignored.
	 */
	private HiddenCells getHiddenCells(DataGrid dataGrid) {
		HiddenCells cells = null;
		for (Iterator iter = dataGrid.getChildren().iterator(); iter.hasNext();) {
			MUIComponent subCom = (MUIComponent) iter.next();
			if (subCom instanceof HiddenCells) {
				cells = (HiddenCells) subCom;
				break;
			}
		}

		return cells;
	}

	/**
	 * The escaped form names DOM ids, hidden inputs and JS variables; the decode row parameters
	 * and dialog ids use the unescaped dataGrid.getClientId instead.
	 */
	private String getClientId(MUIComponent component, MFacesContext context) {
		return FacesUtils.getEscapedClientId(component, context);
	}

	private void renderPaginator(MFacesContext context, DataGrid dataGrid, MUIComponent base, StringBuffer paginatorJS,
			boolean isAjax) {
	}

	/**
	 * Rounds total / per-page upward: 25 rows at 10 per page gives 25 % 10 = 5, so 2 + 1 = 3
	 * pages. Zero rows gives 0 pages, and a per-page count of 0 or less gives 1.
	 */
	public int pageCount(DataPaginator paginator) {
		int last = 0;
		int mod = 0;
		int perPageCount = ((DataProvider) paginator.getDataGridComponent().getDataProviderComponent())
				.getPerPageCount();
		if (perPageCount > 0) {
			mod = ((DataProvider) paginator.getDataGridComponent().getDataProviderComponent()).getTotalCount()
					% ((DataProvider) paginator.getDataGridComponent().getDataProviderComponent()).getPerPageCount();
			if (mod > 0)
				last = 1;
			return ((DataProvider) paginator.getDataGridComponent().getDataProviderComponent()).getTotalCount()
					/ ((DataProvider) paginator.getDataGridComponent().getDataProviderComponent()).getPerPageCount()
					+ last;
		} else
			return 1;
	}

	/**
	 * Reads the total row count from the provider of the paginator's grid.
	 */
	private int totalCount(DataPaginator paginator) {
		return ((DataProvider) paginator.getDataGridComponent().getDataProviderComponent()).getTotalCount();
	}

	private int currentPage(DataPaginator paginator) {
		return ((DataProvider) paginator.getDataGridComponent().getDataProviderComponent()).getCurrentPageNumber();
	}

	private String getCustomRenderFunction(MFacesContext context, DataPaginator paginator) {
		return "";
	}

}
