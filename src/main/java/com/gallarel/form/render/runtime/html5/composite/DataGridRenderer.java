/*
 * Renders a data grid component for an HTML5 form and reads its posted rows back. On a full page
 * request, encodeBegin may first reorder the grid's columns from a per-user setting. It then
 * writes an empty table with a bootstrapTable setup script through encodeHtml, followed by hidden
 * inputs. On an ajax request it instead answers with JSON rows for the table's server-side paging,
 * or with child rows for a tree grid. The table's queryParams function posts every input and
 * select of the enclosing form, so the hidden inputs written here travel back with each load;
 * decode then turns the posted row lists into data objects of the posted entity, fills hidden-cell
 * defaults, stores them through the grid's EL bindings and queues any posted grid event.
 */
package com.gallarel.form.render.runtime.html5.composite;

import com.gallarel.extention.SessionContextHolder;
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
import com.gallarel.form.model.component.composite.QueryField;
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
 * Holds no instance fields; everything that differs per grid comes from the DataGrid, its data
 * provider and the current request.
 */
public class DataGridRenderer extends BaseRenderer {

    /**
     * Both loggers write to the PageView category; loggerM is the one used for the tree-grid key
     * errors in encodeHtml.
     */
    private static Log logger = LogFactory.getLog("PageView");
    private static List<String> propertyTypes = new ArrayList<String>();
    private static Log loggerM = LogFactory.getLog("PageView");
    static {

	propertyTypes.addAll(Arrays
		.asList(new String[] { "int", "boolean", "long", "string",
			"date" }));

    }
    /**
     * Suffixes appended to the grid's client id to name request parameters: decode reads all six,
     * one per EL binding, and encodeBegin writes hidden inputs under SELECTROWS and SELECTROW.
     */
    private static String ALLROWS;
    private static String SELECTROWS;
    private static String SELECTROW;
    private static String INSERTROWS;
    private static String UPDATEROWS;
    private static String DELETEROWS;
    static {

	ALLROWS = "_all_rows";
	SELECTROWS = "_selections";
	SELECTROW = "_selection";
	INSERTROWS = "_insert_rows";
	UPDATEROWS = "_update_rows";
	DELETEROWS = "_delete_rows";

    }

    /**
     * Does nothing when the component is not to be rendered. Ajax requests end inside this method
     * with JSON or script output, and only a full page request reaches encodeHtml and the hidden
     * inputs after it.
     */
    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component)
	    throws IOException {

	Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
		component);
	if (rendered == false)
	    return;

	if (logger.isDebugEnabled())
	    logger.debug("begin call DataGridRenderer's method[encodeBegin]");

	DataGrid dataGrid = (DataGrid) component;

	String formId = RenderKitUtils.getFormId(dataGrid, context);

	// The load URL and queryParams in encodeHtml both need the enclosing form id, so a grid
	// outside a form stops rendering with an exception naming its client id.
	if (formId == null || formId.trim().length() == 0) {
	    throw new RuntimeException(
		    "There has not a Form for DataGrid,datagrid id is #"
			    + dataGrid.getClientId(context) + ".");
	}

	// The stored column setting is applied only when the request map carries a form model and the
	// request is not ajax.
	FormModel model = (FormModel) context.getExternalContext()
		.getRequestMap().get(ActionConstants.FORM_MODEL);
	if (model != null) {
	    if (!AjaxUtils.isAjaxRequest(context)) {

		String userId = null;
		if (MFormContext.getUser() != null) {
		    userId = MFormContext.getUser().getUserId();
		}
		// userId stays null when no user is in the form context, and the store is then asked for
		// the setting with a null user.
		FormStore formStore = (FormStore) MFormContext
			.getService("matrixFormStore");
		// Applies a per-form, per-user column setting: a comma-separated list of cell ids replaces
		// the children of the last DataRow found, in the listed order. Blank ids and ids with no
		// matching cell are dropped, unlisted cells are removed, and an id listed twice adds that
		// cell twice. Example: cells name, age, email and the setting 'age,,name' leave the row as
		// [age, name].
		if (dataGrid.getShowCustomSetting()) {
		    String customizedColsInfo = formStore.getQueryListCustomize(
			    model.getId(), userId);
		    if (customizedColsInfo != null
			    && customizedColsInfo.trim().length() > 0) {
			DataRow dataRow = null;
			Map<String, DataCell> dataCells = new HashMap<String, DataCell>();
			List childs = dataGrid.getChildren();
			Iterator iter = childs.iterator();
			while (iter.hasNext()) {
			    MUIComponent com = (MUIComponent) iter.next();

			    if (com instanceof DataRow) {
				dataRow = (DataRow) com;
				List cells = com.getChildren();
				Iterator iter2 = cells.iterator();
				while (iter2.hasNext()) {
				    // Every child of a DataRow is cast to DataCell, so any other child type fails
				    // here; cells of all rows share one map keyed by id.
				    DataCell dataCell = (DataCell) iter2.next();
				    dataCells.put(dataCell.getId(), dataCell);
				}
			    }
			}

			List newCells = new ArrayList();
			String[] colIds = customizedColsInfo.split(",");
			for (int i = 0; i < colIds.length; i++) {

			    String colId = colIds[i];
			    if (colId != null && colId.trim().length() > 0) {

				DataCell dataCell = dataCells.get(colId);
				if (dataCell != null) {
				    newCells.add(dataCell);
				}
			    }
			}
			// dataRow holds the last DataRow child, so with several rows only that one is
			// rewritten.
			if (dataRow != null) {
			    dataRow.getChildren().clear();
			    dataRow.getChildren().addAll(newCells);
			}
		    }
		}

	    }
	}

	DataProvider dataProvider = (DataProvider) dataGrid
		.getDataProviderComponent();
	MResponseWriter writer = context.getResponseWriter();
	String clientId = getClientId(dataGrid, context);
	String gridID = RenderKitUtils.getMatrixComponentID(clientId);
	String gridDataID = gridID + "_DS";
	// The empty branch lets full page requests fall through to encodeHtml; every ajax path below
	// returns before it.
	if (!AjaxUtils.isAjaxRequest(context)) {
	} else {
	    if (logger.isDebugEnabled())
		logger.debug("begin DataGrid ajax encodeBegin");

	    // An ajax request aimed at other components writes nothing for this grid.
	    if (RenderKitUtils.isRefreshCurrentComponent(context, dataGrid) == false) {
		return;
	    }

	    String expandGridId = context.getExternalContext()
		    .getRequestParameterMap().get("matrix_expand_grid_id");
	    // An expand request naming this same grid also writes nothing here.
	    if (expandGridId != null && clientId.equals(expandGridId))
		return;

	    // Tree grids answer only a load-children request naming this grid; any other ajax request
	    // for a tree grid reaches the final return without output.
	    if ("treeGrid".equals(dataGrid.getRenderType())) {

		String loadChildrenId = context.getExternalContext()
			.getRequestParameterMap()
			.get("matrix_load_children_tree_grid_id");
		if (loadChildrenId != null && clientId.equals(loadChildrenId)) {

		    String foreignKeyValue = context
			    .getExternalContext()
			    .getRequestParameterMap()
			    .get("matrix_load_children_" + clientId
				    + "_foreignKey_value");
		    // The posted key value is set on the grid only when the provider is a QueryForm;
		    // otherwise the child rows are built without it.
		    if (dataProvider instanceof QueryForm) {
			dataGrid.setForeignKeyValue(foreignKeyValue);
		    }

		    DataGridRenderHelper helper = new DataGridRenderHelper();
		    String dataStr = helper.buildJSonData(context, dataGrid,
			    dataProvider);
		    writeAjaxStart(writer);
		    // Written as a call on the grid's data source object, e.g. a grid id g1 gives
		    // 'g1_DS.addList([...]);', wrapped in the ajax start and end output.
		    writer.write(gridDataID + ".addList(" + dataStr + ");");
		    writeAjaxEnd(writer);

		    return;
		}

	    } else {
		String pageSizeStr = context.getExternalContext()
			.getRequestParameterMap().get("pageSize");

		// A page size that does not parse as an integer is ignored and the provider keeps its
		// current count; the local 20 is never applied, because the failure happens before
		// setPerPageCount.
		if (pageSizeStr != null && pageSizeStr.trim().length() > 0) {
		    int pageSize = 20;
		    try {
			pageSize = Integer.valueOf(pageSizeStr);
			dataProvider.setPerPageCount(pageSize);
		    } catch (Exception e) {

		    }
		}
		String startNumStr = context.getExternalContext()
			.getRequestParameterMap().get("pageNumber");

		// pageNumber carries a row offset, because the table's queryParams copies params.offset
		// into it, and integer division turns it into a 1-based page. Example: offset 40 at 20 per
		// page gives 40/20+1 = 3, and offset 45 also gives 3. A non-numeric value, or a page size
		// of 0 that makes the division throw, leaves the current page unchanged.
		if (startNumStr != null && startNumStr.trim().length() > 0) {
		    int startNum = 1;
		    try {
			startNum = Integer.valueOf(startNumStr);
			int currentPageNum = (startNum / dataProvider
				.getPerPageCount()) + 1;
			dataProvider.setCurrentPageNumber(currentPageNum);
		    } catch (Exception e) {

		    }
		}

		String loadDataFlag = context.getExternalContext()
			.getRequestParameterMap().get("matrix_load_grid");

		String dataStr = "[]";
		int count = 0;

		// Rows are built only when the posted matrix_load_grid flag is 'true', which the hidden
		// input written for initData grids supplies through queryParams; otherwise the reply is an
		// empty page with total 0.
		if ("true".equals(loadDataFlag)) {
		    DataGridRenderHelper helper = new DataGridRenderHelper();
		    dataStr = helper.buildJSonData(context, dataGrid,
			    dataProvider);
		    count = dataProvider.getTotalCount();
		}

		// 去掉数据里的&#09符号
		if (dataStr.indexOf("\t") >= 0) {
		    dataStr = dataStr.replace("\t", "");
		}
		// Each full-width ideographic space in the row text becomes an ordinary space.
		if (dataStr.indexOf("　") >= 0) {
		    dataStr = dataStr.replace("　", " ");
		}
		// Builds the total-and-rows object that bootstrapTable reads with server-side paging: 42
		// matching rows give a reply starting {"total":42,"rows":[. The quote rewrite that follows
		// turns {'name':'O\'Neil'} into {"name":"O'Neil"}, while a quote after an even run of
		// backslashes still becomes a double quote.
		String json = "{\"total\":" + count + ",\"rows\":" + dataStr
			+ "}";
		// the rows' strings are single-quoted: each quote that is not escaped becomes a double quote,
		// and an apostrophe that a value escapes a plain one, so that the answer is JSON
		json = json.replaceAll("(?<!\\\\)((?:\\\\\\\\)*)'", "$1\"").replace("\\'", "'");
		if (logger.isDebugEnabled())
		    logger.debug("datagrid json data:" + json);

		// A failed write is printed to standard error and not rethrown.
		try {
		    writer.write(json);
		} catch (Exception e) {
		    e.printStackTrace();
		}

		return;
	    }
	    // Reached by tree grids whose request is not a load-children call; nothing is written.
	    return;
	}

	// Only full page requests get here, after the stored column order has been applied to the
	// DataRow above.
	encodeHtml(context, dataGrid, dataProvider);

	// For an edit grid, a hidden input named matrix_<view>_dataGrid_<clientId> carries the client
	// id, where <view> is the view id's last path part without query or extension. For example,
	// '/pages/order/edit.xhtml?x=1' becomes 'edit'. A '?' at position 0 is not cut, since the test
	// is indexOf > 0.
	if (DataGridRenderHelper.isEditGrid(context, component, dataGrid)) {
	    String viewId = context.getViewRoot().getViewId();
	    if (viewId != null) {
		if (viewId.indexOf("?") > 0)
		    viewId = StringUtils.substringBefore(viewId, "?");
		if (viewId.indexOf("/") >= 0)
		    viewId = StringUtils.substringAfterLast(viewId, "/");
		if (viewId.indexOf(".") >= 0)
		    viewId = StringUtils.substringBefore(viewId, ".");
		writer.startElement("input", dataGrid);
		writer.writeAttribute("id", "matrix_" + viewId + "_dataGrid_"
			+ clientId, null);
		writer.writeAttribute("name", "matrix_" + viewId + "_dataGrid_"
			+ clientId, null);

		writer.writeAttribute("type", "hidden", null);
		writer.writeAttribute("value", clientId, null);
		writer.endElement("input");
	    }
	    // 获取所有列，渲染所有列的弹出框
	    List datacells = DataGridRenderHelper
		    .getAllDataCellOfDataGrid(dataGrid);
	    // For each editable cell with the PopupSelect editor, every PopupSelectDialog child
	    // contributes three scripts: the parameter function, the dialog and its callback. All
	    // three are keyed by the grid's client id, '_', the cell's property name and 'Dialog', so
	    // grid g and property dept give g_deptDialog. Cells without children are skipped, and no
	    // script tag is written when nothing was collected.
	    if (datacells != null && datacells.size() > 0) {
		StringBuffer dialogSB = new StringBuffer();
		Iterator it = datacells.iterator();
		while (it.hasNext()) {
		    DataCell datacell = (DataCell) it.next();
		    if (datacell.isEditable()
			    && "PopupSelect".equals(datacell
				    .getEditor())) {

			if (datacell.getChildren() == null
				|| datacell.getChildCount() <= 0) {
			    continue;
			}
			Iterator it2 = datacell.getChildren().iterator();
			while (it2.hasNext()) {
			    MUIComponent ui = (MUIComponent) it2.next();
			    if (ui instanceof PopupSelectDialog) {
				PopupSelectDialog dialog = (PopupSelectDialog) ui;
				String dialogId = dataGrid.getClientId(context)
					+ "_" + datacell.getPropertyName()
					+ "Dialog";

				dialogSB.append(DialogRenderHelper
					.getDialogParamsFunctionForDataCell(
						context, dialog, dialogId));
				dialogSB.append(DialogRenderHelper
					.getPopupSelectDialogJS(context,
						dialog, dialogId));

				dialogSB.append(DialogRenderHelper
					.getPopupSelectDialogCallbackFunctionForDataCell(
						context, dataGrid, datacell,
						dialog, dialogId));
			    }
			}
		    }
		}
		if (dialogSB.toString().length() > 0) {
		    writer.write("<script>" + dialogSB.toString() + "</script>");
		}
	    }
	}

	// Grids set to load initially post matrix_load_grid=true with every table load, since
	// queryParams copies all form inputs; that value is what makes the ajax branch build rows.
	if (dataGrid.getInitData()) {
	    writer.startElement("input", dataGrid);
	    writer.writeAttribute("id", "matrix_load_grid", null);
	    writer.writeAttribute("name", "matrix_load_grid", null);
	    writer.writeAttribute("type", "hidden", null);
	    writer.writeAttribute("value", "true", null);
	    writer.endElement("input");
	}

	// Hidden fields under the selection suffixes are written only when the matching EL is set, and
	// decode reads the same names back.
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

	// decode passes this posted entity name to the JSON converter for every row list it reads.
	writer.startElement("input", dataGrid);
	writer.writeAttribute("id", clientId + "_data_entity", null);
	writer.writeAttribute("name", clientId + "_data_entity", null);
	writer.writeAttribute("value", dataProvider.getEntity(), null);
	writer.writeAttribute("type", "hidden", null);
	writer.endElement("input");

	QueryForm qf = null;
	// A QueryForm with a query list definition also posts that id, together with an empty
	// displayFieldDef_Str field.
	if (dataProvider instanceof QueryForm) {
	    qf = (QueryForm) dataProvider;
	    String queryListDefId = qf.getQueryListDefId();
	    if (!FacesUtils.isEmpty(queryListDefId)) {
		writer.startElement("input", dataGrid);
		writer.writeAttribute("id", clientId + "_queryListDefId", null);
		writer.writeAttribute("name", clientId + "_queryListDefId", null);
		writer.writeAttribute("value", queryListDefId, null);
		writer.writeAttribute("type", "hidden", null);
		writer.endElement("input");
		writer.startElement("input", dataGrid);
		writer.writeAttribute("id", "displayFieldDef_Str", null);
		writer.writeAttribute("name", "displayFieldDef_Str", null);
		writer.writeAttribute("value", "", null);
		writer.writeAttribute("type", "hidden", null);
		writer.endElement("input");
	    }
	}

    }

    /**
     * 渲染表格HTML及bootstrapTable初始化脚本
     *
     * @param context
     * @param dataGrid
     * @param dataProvider
     * @throws IOException
     */

    private void encodeHtml(MFacesContext context, DataGrid dataGrid,
	    DataProvider dataProvider) throws IOException {
	// Writes an empty table and one script that turns it into a bootstrapTable on document ready;
	// the table loads each page by posting back to this form's run-time URL. Options are appended
	// as object-literal text, so each fragment has to keep exactly one comma between entries.
	MResponseWriter writer = context.getResponseWriter();

	String clientId = getClientId(dataGrid, context);
	String tableId = clientId + "_table";

	String gridID = RenderKitUtils.getMatrixComponentID(clientId);
	String gridDataID = gridID + "_DS";
	String primaryKey = dataGrid.getPrimaryKey();
	String foreignKey = dataGrid.getForeignKey();
	dataGrid.getRootValue();

	// Tree grids need both key names; a missing one is logged and then thrown before any output of
	// this method is written.
	if ("treeGrid".equals(dataGrid.getRenderType())) {
	    if (FacesUtils.isEmpty(primaryKey)) {
		if (loggerM.isErrorEnabled()) {
		    loggerM.error("primaryKey is must set when renderType of "
			    + clientId + " is TreeGrid!");
		}
		throw new RuntimeException("primaryKey is must set when renderType of "
			+ clientId + " is TreeGrid!");
	    }
	    if (FacesUtils.isEmpty(foreignKey)) {
		if (loggerM.isErrorEnabled()) {
		    loggerM.error("foreignKey is must set when renderType of "
			    + clientId + " is TreeGrid!");
		}
		throw new RuntimeException("foreignKey is must set when renderType of "
			+ clientId + " is TreeGrid!");
	    }
	}

	// 列包含关系的处理
	DataGridRenderHelper helper = new DataGridRenderHelper();
	String fields = helper.buildJsonField(context, dataGrid, dataProvider);
	// 合并标签的处理
	String mergeHeaders = helper.getMergeHeaderSpansJS(dataGrid);

	StringBuffer divSB = new StringBuffer();
	StringBuffer componentJS = new StringBuffer(200000);
	componentJS.append("<script>");

	String mIsPortal = context.getExternalContext()
		.getRequestParameterMap().get("mIsPortal");
	// The column-setting button and its opener function are left out in portal mode. The dialog
	// loads the settings servlet for the current form id, or for an empty id when the request
	// holds no form model.
	if (dataGrid.getShowCustomSetting() && !"true".equals(mIsPortal)) {
	    // 增加列表设置悬浮窗口
	    FormModel model = (FormModel) context.getExternalContext()
		    .getRequestMap().get(ActionConstants.FORM_MODEL);

	    componentJS.append("function mOpenCustomSettiong(){");
	    componentJS
		    .append("var mCusSet = layer.open({id:'mCusSet',type : 2,title : ['查询列表设置'],");
	    componentJS
		    .append("closeBtn : 1,shadeClose: false, area : [ '60%', '60%' ],content : '"
			    + context.getExternalContext()
				    .getRequestContextPath()
			    + "/QueryListSetttingServlet?formId="
			    + (model != null ? model.getId() : "") + "'});");
	    componentJS.append("}");

	    divSB
		    .append("<div  id=\"float_div\" onClick=\"mOpenCustomSettiong();\" style=\"position: absolute;right: 12px;"
			    + "\ttop: 12px;"
			    + "width: 36px;height:32px;background: #1ab394;text-align: center;line-height: 30px;border: 1px solid skyblue;color: black;font-size: 12px;border-radius: 50%;z-index: 200662;cursor: pointer;opacity: 1;\">"
			    + "<img style='width:14px;' src='"
			    + context.getExternalContext()
				    .getRequestContextPath()
			    + "/matrix/resource/isomorphic/skins/Enterprise/images/matrix/component/QueryList.png'/></div>");
	}

	// The table is written without header or rows; both come from the bootstrapTable script below.
	divSB.append("<table");
	divSB.append(" id=\"" + tableId + "\"");

	String style = RenderKitUtils.getComponentStyleAttr(dataGrid);
	if (style != null && style.trim().length() > 0) {
	    divSB.append(" style=\"" + style + "\"");
	}
	divSB.append(">");
	divSB.append("</table>");

	divSB
		.append("<input type=\"text\" name=\"notautosubmit\" style=\"display:none\"/>");
	writer.write(divSB.toString());

	String formId = RenderKitUtils.getFormId(dataGrid, context);

	componentJS.append("$(document).ready(function() {");

	componentJS.append("   $(\"#" + tableId + "\").bootstrapTable({  ");
	componentJS.append("         classes: "
		+ "'table table-hover table-no-bordered',");
	// the grid's load posts the form's fields as request parameters, which the run-time servlet reads
	componentJS.append(" method: \"post\", contentType: \"application/x-www-form-urlencoded\",");

	// The URL names this form, the loadData command and this grid's client id followed by a comma
	// as the component to refresh, plus the view's form tid, so each load comes back through
	// encodeBegin for this grid.
	componentJS
		.append(" url: webContextPath+\"/matrix.rform?mHtml5Flag=true&MATRIX_REFRESH_FORM_ID="
			+ formId
			+ "&matrix_command_id=loadData&X-Requested-With=XMLHttpRequest&REFRESH_COMPONENT_IDS="
			+ clientId + ",&matrix_form_tid="
			+ context.getViewRoot().getFormTId() + "\",");
	componentJS.append(" showToggle: false,");

	// The header is hidden only on an explicit false; null keeps it.
	Boolean showHeader = dataGrid.getShowHeader();
	if (showHeader != null && showHeader == false) {
	    componentJS.append("  showHeader: false,");
	}
	// 排序
	componentJS.append(" sortable:true,");

	// 事件的处理
	String eventJS = renderGridEventJS(dataGrid);
	// Each event entry ends with a comma, so it can sit directly before the striped entry.
	if (!FacesUtils.isEmpty(eventJS)) {
	    componentJS.append(eventJS);
	}

	// 门户模式下无条纹
	String isPortal = SessionContextHolder.getRequest().getParameter(
		"mIsPortal");
	Boolean alternateRecordStyles = dataGrid.getAlternateRecordStyles();

	// Portal mode always turns stripes off; otherwise stripes stay on unless alternateRecordStyles
	// is explicitly false. This entry has no trailing comma, which is why the next one starts with
	// one.
	if ("true".equals(isPortal)) {
	    componentJS.append(" striped: false  ");
	} else {
	    if (alternateRecordStyles == null || alternateRecordStyles == true) {
		componentJS.append(" striped: true  ");
	    } else {
		componentJS.append(" striped: false  ");
	    }
	}

	QueryForm qf = null;
	if (dataProvider instanceof QueryForm) {
	    qf = (QueryForm) dataProvider;
	}

	// The pager is shown only for a QueryForm with pagination on that is not set to query all
	// rows, and not in portal mode; any other provider gets no pager.
	if (qf != null && qf.getPagination() && qf.isQueryAll() == false
		&& !"true".equals(isPortal)) {
	    componentJS.append(" ,pagination: true ");
	} else {
	    componentJS.append(" ,pagination: false ");
	}

	// A page size of 0 or less falls back to 20; the table sends it back as params.limit, which
	// queryParams posts as the pageSize that encodeBegin applies to the provider.
	int perPageCount = dataGrid.getPerPageCount();
	if (perPageCount <= 0) {
	    perPageCount = 20;
	}
	componentJS.append(",pageSize:" + perPageCount);

	// Every render starts on the first page, and the page-size choices are a fixed list.
	componentJS.append(" ,pageNumber:1, ");
	componentJS.append(" pageList: [10, 25, 50, 100],");

	// 搜索
	componentJS.append("search: false,");
	// 服务端分页
	componentJS.append(" sidePagination: \"server\",");

	componentJS.append(" clickToSelect: true, ");
	
	// Check, uncheck and load-success scripts are inlined as function bodies, so they can use row
	// or data; blank values add nothing.
	if(dataGrid.getOnCheck()!=null&& dataGrid.getOnCheck().trim().length()>0){
	    componentJS.append(" onCheck:function(row){ "+dataGrid.getOnCheck() +" }, ");
	}
	if(dataGrid.getOnUncheck()!=null&& dataGrid.getOnUncheck().trim().length()>0){
	    componentJS.append(" onUncheck:function(row){ "+dataGrid.getOnUncheck() +" }, ");
	}
	if(dataGrid.getOnLoadSuccess()!=null&& dataGrid.getOnLoadSuccess().trim().length()>0){
	    componentJS.append(" onLoadSuccess:function(data){ "+dataGrid.getOnLoadSuccess() +"; }, ");
	}
	// 导出
	componentJS.append("showExport: true, ");
	// 导出数据类型: basic', 'all', 'selected'.
	componentJS.append(" exportDataType: \"basic\",");
	
	// With the limit style the table hands offset and limit to queryParams, which renames them to
	// pageNumber and pageSize. pageNumber is therefore a row offset, e.g. 40 for the third page of
	// 20.
	componentJS.append(" queryParamsType : \"limit\",");

	componentJS.append("  queryParams: function queryParams(params) { ");
	componentJS.append(" var param = {   ");
	componentJS.append("  pageNumber: params.offset,");
	componentJS.append("  pageSize: params.limit,");

	componentJS.append("  sort: params.sort,");
	componentJS.append("  order: params.order");

	componentJS.append("};    ");

	List queryFields = null;
	if (dataProvider instanceof QueryForm) {
	    QueryForm qForm = (QueryForm) dataProvider;
	    queryFields = qForm.getChildren();
	} else {
	    queryFields = new ArrayList();
	}
	// Each QueryField's value is read from the element whose id equals the field id, so such an
	// element must exist on the page when the table loads.
	for (int i = 0; i < queryFields.size(); i++) {
	    Object obj = queryFields.get(i);
	    if (obj instanceof QueryField) {
		QueryField queryField = (QueryField) obj;
		String key = queryField.getId();
		componentJS.append("param[\"" + key + "\"]=document.getElementById('" + key
			+ "').value;");

	    }
	}
	//将整个form的值处理到表单里
	componentJS.append("var form = document.getElementById('" + formId + "');");

	// Every input and select of the form is then copied by name after the query fields. A form
	// field whose name equals a query field id therefore replaces that value, and a later field of
	// the same name replaces an earlier one.
	componentJS.append("var tagElements = form.getElementsByTagName('input'); "
		+ "for (var j = 0; j < tagElements.length; j++){"
		+ "param[tagElements[j].name]=tagElements[j].value;"
		+ "} ;");
	
	componentJS.append("var tagElements2 = form.getElementsByTagName('select'); "
			+ "for (var j = 0; j < tagElements2.length; j++){"
			+ "param[tagElements2[j].name]=tagElements2[j].value;"
			+ "} ;");
	
	componentJS.append(" return param; ");
	componentJS.append("},");

	// With merged headers, the merged header text and the field columns are joined inside one
	// outer array; otherwise the field columns are used as they are.
	if (mergeHeaders != null) {
	    // 存在合并
	    componentJS.append("columns: [ " + mergeHeaders + "," + fields
		    + " ] ");
	} else {
	    componentJS.append("columns: " + fields);
	}

	// 选择类型 包括：单选，复选
	String selectionType = dataGrid.getSelectionType();
	// Multiple selection applies only for a non-empty type other than 'none' and 'single'; e.g.
	// 'multiple' gives singleSelect:false, while null or 'none' give true.
	if (!FacesUtils.isEmpty(selectionType)
		&& !"none".equals(selectionType)
		&& !"single".equals(selectionType)) {
	    componentJS.append(",singleSelect:false,");
	} else {
	    componentJS.append(",singleSelect:true,");
	}

	// 扩展配置
	String extentionAttribute = dataGrid.getExtentionAttribute();

	// Extra options are appended verbatim after the singleSelect entry, so they must be valid
	// object-literal entries.
	if (extentionAttribute != null
		&& extentionAttribute.trim().length() > 0) {
	    if (extentionAttribute.trim().startsWith(",")) {
		componentJS.append("," + extentionAttribute);
	    } else {
		componentJS.append(extentionAttribute);
	    }

	}

	// Closes the options object and then the document-ready callback, in that order.
	componentJS.append(" });");

	componentJS.append("});"); 

	componentJS.append("</script>");
	writer.write(componentJS.toString());
    }

    /**
     * 生成可导出列的JSON数据
     *
     * @param context
     * @param dataGrid
     * @return
     */
    private String getCustomExportCellsData(MFacesContext context,
	    DataGrid dataGrid) {
	// Builds a JavaScript array literal of {id, title} for the export columns: property cells of
	// each DataRow whose canExport is null or true. Titles go through the message resources, and
	// an empty title becomes &nbsp;. Cells a and b titled A and B give
	// [{id:'a',title:'A'},{id:'b',title:'B'}], and a grid with no children gives [].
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
			Iterator it2 = rowChildren.iterator();
			while (it2.hasNext()) {
			    MUIComponent uic = (MUIComponent) it2.next();
			    if (uic != null && uic instanceof DataCell) {
				DataCell dc = (DataCell) uic;

				// 只导出显示类型的组件

				if (dc.isProperty()) {
				    if (dc.getCanExport() == null
					    || dc.getCanExport()) {

					// isFirst puts a comma between entries only, never before the first.
					if (isFirst == false) {
					    valueMap.append(",");
					} else {
					    isFirst = false;
					}
					String title = Messages
						.getResourceString(dc
							.getTitle());
					if (FacesUtils.isEmpty(title)) {
					    title = "&nbsp;";
					}
					valueMap.append("{id:'"
						+ dc.getClientId(context)
						+ "',title:'" + title + "'}");
				    }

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
     * 渲染自定义filter组件
     *
     * @param context
     * @param dataGrid
     * @param dataProvider
     */
    private String renderCustomFilterJS(MFacesContext context,
	    DataGrid dataGrid, DataProvider dataProvider) {
	// Returns a script that builds an advanced-filter window: a data source with the filter
	// fields, a filter builder bound to it, and confirm, reset and cancel buttons. Confirm calls
	// the grid object's hideCustomFilter, reset clears the builder's criteria, and cancel hides
	// the window. The window is drawn at once, then the builder is sized to fill it and the window
	// is hidden by the filter name plus _window.
	DataGridRenderHelper helper = new DataGridRenderHelper();
	String fields = helper.getFieldsForCustomFilter(context, dataGrid,
		dataProvider);
	StringBuffer filterJS = new StringBuffer();
	String clientId = dataGrid.getClientId(context);
	String filterId = clientId + "_custom_filter";
	String dsId = clientId + "_custom_filter_ds";
	String windowId = clientId + "_custom_filter_window";
	String buttonId = clientId + "_custom_filter_btn";

	// Objects are created in dependency order: the data source before the builder that names it,
	// and the buttons, with autoDraw off, before the window whose footer lists them between spacer
	// flows.
	filterJS.append("isc.MatrixDataSource.create({");
	filterJS.append("ID:'" + RenderKitUtils.getMatrixComponentID(dsId)
		+ "'");
	filterJS.append(",fields:" + fields);
	filterJS.append("});");

	filterJS.append("isc.FilterBuilder.create({");
	filterJS.append("ID:'" + RenderKitUtils.getMatrixComponentID(filterId)
		+ "'");
	filterJS.append(",dataSource:" + RenderKitUtils.getMatrixComponentID(dsId));
	filterJS.append(",overflow:'auto',topOperatorAppearance:\"none\"");
	filterJS.append("});");

	filterJS.append("isc.Button.create({");
	filterJS.append("ID:'" + RenderKitUtils.getMatrixComponentID(buttonId)
		+ "'");
	filterJS.append(",title:\"确认\"");
	filterJS.append(",autoDraw:false");
	filterJS.append(",click:\"" + RenderKitUtils.getMatrixComponentID(clientId)
		+ ".hideCustomFilter()\"");
	filterJS.append("});");

	filterJS.append("isc.Button.create({");
	filterJS.append("ID:'"
		+ RenderKitUtils.getMatrixComponentID(buttonId) + "_reset'");
	filterJS.append(",title:\"重置\"");
	filterJS.append(",autoDraw:false");
	filterJS.append(",click:\"" + RenderKitUtils.getMatrixComponentID(filterId)
		+ ".clearCriteria()\"");
	filterJS.append("});");

	filterJS.append("isc.Button.create({");
	filterJS.append("ID:'"
		+ RenderKitUtils.getMatrixComponentID(buttonId) + "_cancel'");
	filterJS.append(",title:\"取消\"");
	filterJS.append(",autoDraw:false");
	filterJS.append(",click:\"" + RenderKitUtils.getMatrixComponentID(windowId)
		+ ".hide()\"");
	filterJS.append("});");

	filterJS.append("isc.Window.create({");
	filterJS.append("ID:'"
		+ RenderKitUtils.getMatrixComponentID(windowId) + "'");
	filterJS.append(",title:\"高级查询\"");
	filterJS.append(",autoCenter:true");
	filterJS.append(",overflow:\"auto\"");
	filterJS.append(",isModal:true");
	filterJS.append(",autoDraw:true");
	filterJS.append(",height:300");
	filterJS.append(",width:500");
	filterJS.append(",canDragResize:true");
	filterJS.append(",showMaximizeButton:true");
	filterJS.append(",items: ["
		+ RenderKitUtils.getMatrixComponentID(filterId) + "]");
	filterJS.append(",showFooter:true");
	filterJS.append(",footerHeight:20");
	filterJS.append(",footerControls:[");
	filterJS
		.append("isc.HTMLFlow.create({width:'30%',contents:\"&nbsp;\",autoDraw:false})");
	filterJS.append(","
		+ RenderKitUtils.getMatrixComponentID(buttonId));
	filterJS
		.append(",isc.HTMLFlow.create({width:'5%',contents:\"&nbsp;\",autoDraw:false})");
	filterJS.append("," + RenderKitUtils.getMatrixComponentID(buttonId)
		+ "_reset");
	filterJS
		.append(",isc.HTMLFlow.create({width:'5%',contents:\"&nbsp;\",autoDraw:false})");
	filterJS.append("," + RenderKitUtils.getMatrixComponentID(buttonId)
		+ "_cancel");
	filterJS
		.append(",isc.HTMLFlow.create({width:'30%',contents:\"&nbsp;\",autoDraw:false})");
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
     * 渲染表格事件
     *
     * @param dataGrid
     */
    private String renderGridEventJS(DataGrid dataGrid) {
	// Turns the grid's row and cell click settings into bootstrapTable handler entries, each
	// ending in a comma. A setting with '(' after its first character is used as a statement;
	// otherwise it is taken as a function name and called with fixed arguments. Example:
	// recordClick 'showRow' yields onClickRow:function(row,$element,field){...var
	// record=row;...showRow(record, recordNum, fieldNum);}, where recordNum and fieldNum are
	// declared but left undefined.
	StringBuffer eventJS = new StringBuffer();

	// 行单击事件
	String recordClick = dataGrid.getRecordClick();
	if (!FacesUtils.isEmpty(recordClick)) {
	    eventJS.append("onClickRow:function(row,$element,field){"
		    + "var viewer;"
		    + "var record=row;"
		    + "var recordNum;"
		    + "var fieldNum;"
		    + "var value;"
		    + "var rawValue;"
		    + "");
	    if (recordClick.indexOf("(") > 0) {
		eventJS.append(recordClick);
	    } else {
		eventJS.append(recordClick
			+ "(record, recordNum, fieldNum);");
	    }
	    eventJS.append("},");
	}

	// 行双击事件
	String recordDoubleClick = dataGrid.getRecordDoubleClick();
	if (!FacesUtils.isEmpty(recordDoubleClick)) {
	    eventJS.append("onDblClickRow:function(row,$element,field){"
		    + "var viewer;"
		    + "var record=row;"
		    + "var recordNum;"
		    + "var fieldNum;" + "var value;" + "var rawValue;" + "");
	    if (recordDoubleClick.indexOf("(") > 0) {
		eventJS.append(recordDoubleClick);
	    } else {
		eventJS.append(recordDoubleClick
			+ "(record, recordNum, fieldNum);");
	    }
	    eventJS.append("},");
	}

	// cell单击事件
	String cellClick = dataGrid.getCellClick();
	if (!FacesUtils.isEmpty(cellClick)) {
	    // Cell handlers expose the row object as both record and rowNum, and colNum stays
	    // undefined; only this single-click form appends a semicolon after a verbatim statement.
	    eventJS.append("onClickCell:function(field, value, row){"
		    + "var record=row;" + "var rowNum=row;" + "var colNum;"
		    + "");
	    if (cellClick.indexOf("(") > 0) {
		eventJS.append(cellClick + ";");
	    } else {
		eventJS.append(cellClick + "(record, rowNum, colNum);");
	    }
	    eventJS.append("},");
	}

	// cell双击事件
	String cellDoubleClick = dataGrid.getCellDoubleClick();
	if (!FacesUtils.isEmpty(cellDoubleClick)) {
	    eventJS.append("onDblClickCell:function(field, value, row){"
		    + "var record=row;" + "var rowNum=row;" + "var colNum;"
		    + "");
	    if (cellDoubleClick.indexOf("(") > 0) {
		eventJS.append(cellDoubleClick);
	    } else {
		eventJS.append(cellDoubleClick + "(record, rowNum, colNum);");
	    }
	    eventJS.append("},");
	}

	return eventJS.toString();
    }

    /**
     * View Apply Request Values Phrase
     *
     * @param context
     *            FacesContext
     */
    @Override
    public void decode(MFacesContext context, MUIComponent component) {
	// Reads the grid's posted row lists, stores them through the matching EL bindings, then queues
	// a posted grid event. Each list is read only when its EL is set and its parameter, the client
	// id plus the suffix, was posted. Rows are built as data objects of the entity posted in the
	// _data_entity field.
	if (logger.isDebugEnabled())
	    logger.debug("begin call " + this.getClass().getName()
		    + " method decode");
	Map requestMap = context.getExternalContext().getRequestParameterMap();
	ElExpressionObjectConverterDefaultImpl elConverter = new ElExpressionObjectConverterDefaultImpl();
	String elValue;
	String value;

	DataGrid dataGrid = (DataGrid) component;

	String clientId = dataGrid.getClientId(context);

	String entity = (String) requestMap
		.get(clientId + "_data_entity");

	value = null;
	elValue = null;
	if (!CommonUtil.isNullOrEmpty(dataGrid.getAllDataEL())) {
	    String key = clientId + ALLROWS;
	    value = (String) requestMap.get(key);
	    elValue = dataGrid.getAllDataEL();
	    if (value != null) {
		List result = SdoJsonConverter.buildModifiedObjects(value,
			entity);
		handleHiddenCells(dataGrid, result);
		elConverter.setValue(result, elValue);
	    }
	}
	value = null;
	elValue = null;
	if (!CommonUtil.isNullOrEmpty(dataGrid.getSelectsDataEL())) {
	    String key = clientId + SELECTROWS;
	    value = (String) requestMap.get(key);
	    elValue = dataGrid.getSelectsDataEL();
	    if (value != null) {
		// A selection list loses one leading '[' and one trailing ']' before conversion, so
		// '[{..},{..}]' is passed on as '{..},{..}'.
		if (value.startsWith("[")) {
		    value = value.substring(1);
		}
		if (value.endsWith("]")) {
		    value = value.substring(0, value.length() - 1);
		}
		List result = SdoJsonConverter.buildModifiedObjects(value,
			entity);
		handleHiddenCells(dataGrid, result);
		elConverter.setValue(result, elValue);
	    }
	}

	value = null;
	elValue = null;
	if (!CommonUtil.isNullOrEmpty(dataGrid.getSelectDataEL())) {
	    String key = clientId + SELECTROW;
	    value = (String) requestMap.get(key);
	    elValue = dataGrid.getSelectDataEL();
	    if (value != null) {
		List result = SdoJsonConverter.buildModifiedObjects(value,
			entity);
		handleHiddenCells(dataGrid, result);
		// Only the first converted row is stored for single selection; a null or empty result
		// leaves the EL unchanged.
		if (result != null && result.size() > 0) {
		    elConverter.setValue(result.get(0), elValue);
		}
	    }
	}

	value = null;
	elValue = null;
	if (!CommonUtil.isNullOrEmpty(dataGrid.getNewDataEL())) {
	    String key = clientId + INSERTROWS;
	    value = (String) requestMap.get(key);
	    elValue = dataGrid.getNewDataEL();
	    if (value != null) {
		List result = SdoJsonConverter.buildModifiedObjects(value,
			entity);
		handleHiddenCells(dataGrid, result);
		elConverter.setValue(result, elValue);
	    }
	}

	value = null;
	elValue = null;
	if (!CommonUtil.isNullOrEmpty(dataGrid.getUpdateDataEL())) {
	    String key = clientId + UPDATEROWS;
	    value = (String) requestMap.get(key);
	    elValue = dataGrid.getUpdateDataEL();
	    if (value != null) {
		List result = SdoJsonConverter.buildModifiedObjects(value,
			entity);
		handleHiddenCells(dataGrid, result);
		elConverter.setValue(result, elValue);
	    }
	}

	value = null;
	elValue = null;
	if (!CommonUtil.isNullOrEmpty(dataGrid.getDeleteDataEL())) {
	    String key = clientId + DELETEROWS;
	    value = (String) requestMap.get(key);
	    elValue = dataGrid.getDeleteDataEL();
	    // Deleted rows are stored without hidden-cell defaults.
	    if (value != null) {
		List result = SdoJsonConverter.buildModifiedObjects(value,
			entity);
		elConverter.setValue(result, elValue);
	    }
	}

	Map<String, String> requestParameterMap = context.getExternalContext()
		.getRequestParameterMap();
	// The event type is read under the escaped client id and must name a DataGridEventType
	// constant, because valueOf throws IllegalArgumentException for any other name. The event is
	// delivered in the invoke-application phase.
	String eventTypeStr = requestParameterMap.get(getClientId(dataGrid,
		context) + "_GridEventType");
	if (eventTypeStr != null) {
	    if (logger.isDebugEnabled())
		logger.debug("this is a event type [" + eventTypeStr
			+ "],we should queue a DataGridEvent");

	    DataGridEvent event = new DataGridEvent(dataGrid,
		    DataGridEventType.valueOf(eventTypeStr.trim()));
	    event.setPhaseId(MPhaseId.INVOKE_APPLICATION);
	    dataGrid.queueEvent(event);
	}
	if (logger.isDebugEnabled())
	    logger.debug("end call " + this.getClass().getName()
		    + " method decode");
    }

    /**
     * Gives each row the default of every hidden cell whose property is null or blank in that row;
     * hidden cells without a default are skipped, and non-blank values are kept. Example: a hidden
     * cell for status with default '0' sets status, converted to the property's type, on rows
     * where it is empty. A null or empty list returns at once.
     */
    private void handleHiddenCells(DataGrid dataGrid, List data) {
	if (data == null || data.size() == 0) {
	    return;
	}

	HelperBeansRegistry.getExpressionConverter();

	HiddenCells hiddenCells = getHiddenCells(dataGrid);
	if (hiddenCells != null && hiddenCells.getChildCount() > 0) {
	    Iterator iter = hiddenCells.getChildren().iterator();
	    while (iter.hasNext()) {
		// Every child of the HiddenCells container is cast to HiddenCell, and every row to
		// DataObject.
		HiddenCell hiddenCell = (HiddenCell) iter.next();
		Object defaultValue = hiddenCell.getDefaultValue2();
		if (defaultValue != null) {
		    Iterator iter2 = data.iterator();
		    while (iter2.hasNext()) {
			DataObject value = (DataObject) iter2.next();
			Object oldValue = value.get(hiddenCell
				.getPropertyName());
			if (oldValue == null
				|| oldValue.toString().trim().length() == 0) {
			    setHiddenPropertyValue(value, hiddenCell
				    .getPropertyName(), defaultValue);
			}
		    }

		}
	    }

	}
    }

    /**
     * Process Direct Value for "True","False" or Number etc ,puts into DataGrid
     * data object
     *
     * @param data
     * @param property
     * @param value
     */
    private void setHiddenPropertyValue(DataObject data, String property,
	    Object value) {
	// Converts a default to the Java type of the row's property, found by the simple name of its
	// instance class, and then sets it. String defaults are parsed into Double, Long, Float,
	// Boolean or Integer, dates use yyyy-MM-dd HH:mm:ss, string properties take toString, and
	// other values or types are set unchanged. An unparsable date is logged and set as null, while
	// an unparsable number throws NumberFormatException out of decode.
	Property pro = data.getType().getProperty(property);
	String typeName = pro.getType().getInstanceClass().getSimpleName();
	Object valueObj = value;
	if (value != null) {
	    if (DataObjectHelper.isType(typeName, new String[] { "Date" })) {
		if (value instanceof Date) {
		    valueObj = value;
		} else if (value instanceof String) {
		    // TODO 日期格式需要写入配置文件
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
	    } else if (DataObjectHelper
		    .isType(typeName, new String[] { "string" })) {
		valueObj = value.toString();
	    } else if (DataObjectHelper.isDouble(typeName)) {
		if (value instanceof String) {
		    valueObj = Double.parseDouble(value.toString());
		}
	    } else if (DataObjectHelper.isLong(typeName)) {
		if (value instanceof String) {
		    valueObj = Long.parseLong(value.toString());
		}
	    } else if (DataObjectHelper.isFloat(typeName)) {
		if (value instanceof String) {
		    valueObj = Float.parseFloat(value.toString());
		}
	    } else if (DataObjectHelper.isBoolean(typeName)) {
		if (value instanceof String) {
		    // parseBoolean gives true only for 'true' in any letter case; any other string, such
		    // as 'yes', gives false.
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
     * Returns the first HiddenCells child of the grid, or null when there is none.
     */
    private HiddenCells getHiddenCells(DataGrid dataGrid) {
	Iterator iterator = dataGrid.getChildren().iterator();
	MUIComponent subCom;
	do {
	    if (!iterator.hasNext())
		return null;
	    subCom = (MUIComponent) iterator.next();
	} while (!(subCom instanceof HiddenCells));
	return (HiddenCells) subCom;
    }

    /**
     * 获得组件ID
     *
     * @param component
     * @param context
     * @return
     */

    private String getClientId(MUIComponent component, MFacesContext context) {
	// The escaped client id names element ids and script objects throughout this renderer, while
	// decode reads row parameters under the unescaped id.
	return FacesUtils.getEscapedClientId(component, context);
    }

    private void renderPaginator(MFacesContext context, DataGrid dataGrid,
	    MUIComponent base, StringBuffer paginatorJS, boolean isAjax) {

    }

    /**
     * 获取分页-总页数
     *
     * @param paginator
     * @return
     */
    public int pageCount(DataPaginator paginator) {
	// The page count is the total divided by the page size, rounded up: 45 rows at 20 per page
	// give 45/20 = 2, plus 1 for the remainder 5, so 3. 40 rows give 2, and 0 rows give 0. A page
	// size of 0 or less counts as a single page.
	int last = 0;
	int mod = 0;
	if (((DataProvider) paginator.getDataGridComponent()
		.getDataProviderComponent()).getPerPageCount() > 0) {
	    mod = ((DataProvider) paginator.getDataGridComponent()
		    .getDataProviderComponent()).getTotalCount()
		    % ((DataProvider) paginator.getDataGridComponent()
			    .getDataProviderComponent()).getPerPageCount();
	    last = mod > 0 ? 1 : 0;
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
     * 获取分页-总记录数
     *
     * @param paginator
     * @return
     */
    private int totalCount(DataPaginator paginator) {
	// Reads from the provider behind the paginator's grid; that provider component must be a
	// DataProvider for the cast to hold.
	return ((DataProvider) paginator.getDataGridComponent()
		.getDataProviderComponent()).getTotalCount();
    }

    /**
     * 获取分页-当前页号
     *
     * @param paginator
     * @return
     */
    private int currentPage(DataPaginator paginator) {
	return ((DataProvider) paginator.getDataGridComponent()
		.getDataProviderComponent()).getCurrentPageNumber();
    }

    /**
     * 获取分页-自定义样式JS函数
     *
     * @param paginator
     * @return
     */
    private String getCustomRenderFunction(MFacesContext context,
	    DataPaginator paginator) {
	StringBuffer formulaJS = new StringBuffer();
	return formulaJS.toString();
    }

}
