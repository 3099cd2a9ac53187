/*
 * Renders a tiled data view as a div holding a script that creates an isc widget, plus hidden form
 * inputs, and on postback reads those inputs back into EL targets and queues a grid event. On a
 * full render encodeBegin calls encodeHtml, which builds the data variable, the create call with
 * fields, options and event handlers, and then a setData call. It then writes hidden inputs that
 * mark the page as holding a grid and carry selection and entity values. An ajax refresh skips all
 * of that and resends only the data to the grid object made by the full render. decode reads the
 * same input names that encodeBegin wrote, so the suffixes and the clientId scheme must stay in
 * step between them.
 */
package com.gallarel.form.render.runtime.composite;

import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.el.ElExpressionObjectConverterDefaultImpl;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataProvider;
import com.gallarel.form.model.component.composite.DataView;
import com.gallarel.form.model.component.composite.HiddenCell;
import com.gallarel.form.model.component.composite.HiddenCells;
import com.gallarel.form.model.component.event.DataGridEvent;
import com.gallarel.form.model.component.event.DataGridEventType;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.render.util.SdoJsonConverter;
import com.gallarel.form.util.CommonUtil;

import commonj.sdo.DataObject;

import java.io.IOException;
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

public class DataViewRenderer extends BaseRenderer {
	/**
	 * Shared static logger; every debug message is guarded by isDebugEnabled so that string
	 * concatenation is skipped when debug is off.
	 */
	private static Log logger = LogFactory.getLog("PageView");
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		// Components that should not render produce no output at all, neither the ajax script nor
		// the HTML.
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		if(!rendered) return;
		if(logger.isDebugEnabled()){
			logger.debug("begin call DataViewRenderer's method[encodeBegin]");
		}
		// Get the component
		DataView dataView = (DataView) component;
		// Get the writer
		MResponseWriter writer = context.getResponseWriter();
		// Component ID
		String clientId = dataView.getClientId(context);
		String gridID = RenderKitUtils.getMatrixComponentID(clientId);
		// Name of the global JS variable that holds the row data; both the ajax and the full path
		// assign to it before calling setData.
		String gridDataID = gridID + "_DS";
		
		DataProvider dataProvider = (DataProvider)dataView.getDataProviderComponent();
		
		if(AjaxUtils.isAjaxRequest(context)){
			if (logger.isDebugEnabled()) {
				logger.debug("begin DataGrid ajax encodeBegin");
			}
			// Within an ajax request, only the component being refreshed writes output; any other
			// data view writes nothing and returns.
			if(!RenderKitUtils.isRefreshCurrentComponent(context, dataView))return;
			writeAjaxStart(writer);
			// The ajax path sends only fresh data and calls setData on the grid object created by
			// the full render, so the script names here must match those built in encodeHtml.
			String dataStr = DataGridRenderHelper.buildJSonData(context, dataView, dataProvider);
			StringBuffer ajaxScript = new StringBuffer();
			ajaxScript.append(gridDataID).append("=").append(dataStr).append(";");
			ajaxScript.append(gridID).append(".setData(").append(gridDataID).append(");");
			writer.write(ajaxScript.toString());
			 // A result placed in the request map by event handling is removed after being read,
			 // so the popup message is shown once per request: the value "fail" gives the failure
			 // text and any other non-null value gives the success text.
			 String eventResult = (String)context.getExternalContext().getRequestMap().get("matrix_grid_event_result");
			 if(eventResult != null){
				 context.getExternalContext().getRequestMap().remove("matrix_grid_event_result");
				 if("fail".equals(eventResult)){
					  writer.write("isc.say('操作执行失败!');");
				 } else {
					  writer.write("isc.say('操作执行成功！');");
				 }
			 }
			
			writeAjaxEnd(writer);
			// Early return: in the ajax branch the hidden inputs below are not written again,
			// because they already exist on the page from the full render.
			return;
		}
		encodeHtml(context, dataView, dataProvider);
		
		if(DataGridRenderHelper.isEditGrid(context, component, dataView)){
			String viewId = context.getViewRoot().getViewId();
			if(viewId != null){
				// Reduces the view id to a bare page name, for example
				// "/pages/order/edit.xhtml?x=1" becomes "/pages/order/edit.xhtml", then
				// "edit.xhtml", then "edit". A '?' at position 0 is not stripped, because the
				// check is > 0.
				if(viewId.indexOf("?") > 0){
					viewId = StringUtils.substringBefore(viewId, "?");
				}
				if(viewId.indexOf("/") >= 0){
					viewId = StringUtils.substringAfterLast(viewId, "/");
				}

				if(viewId.indexOf(".") >= 0){
					viewId = StringUtils.substringBefore(viewId, ".");
				}
				
				// Per-view, per-grid marker whose value is the clientId, so a request can tell
				// which editable grids were on the page; it is written only when a view id exists.
				writer.startElement("input", dataView);
				writer.writeAttribute("id", "matrix_" + viewId + "_dataGrid_" + clientId, null);
				writer.writeAttribute("name", "matrix_" + viewId + "_dataGrid_" + clientId, null);
				writer.writeAttribute("type", "hidden", null);
				writer.writeAttribute("value", clientId, null);		
				writer.endElement("input");
			}
			// The page-wide flag for editable grids is written even when the view id is null.
			writer.startElement("input", dataView);
			writer.writeAttribute("id", "m_has_edit_datagrid", null);
			writer.writeAttribute("name", "m_has_edit_datagrid", null);
			writer.writeAttribute("type", "hidden", null);
			writer.writeAttribute("value", "true", null);		
			writer.endElement("input");
		} else {
			writer.startElement("input", dataView);
			writer.writeAttribute("id", "m_has_datagrid", null);
			writer.writeAttribute("name", "m_has_datagrid", null);
			writer.writeAttribute("type", "hidden", null);
			writer.writeAttribute("value", "true", null);		
			writer.endElement("input");			
		}

		// The same component is cast to DataGrid here; this works because DataView is passed as a
		// DataGrid elsewhere in this class.
		DataGrid dataGrid = (DataGrid) component;
		if(!CommonUtil.isNullOrEmpty(dataGrid.getSelectsDataEL())){
			// Empty hidden field; client script is expected to fill it with the selected rows as
			// JSON, which decode reads under the key clientId + "_selections".
			writer.startElement("input", dataGrid);		
			writer.writeAttribute("id", clientId + SELECTROWS, null);
			writer.writeAttribute("name", clientId + SELECTROWS, null);
			writer.writeAttribute("type", "hidden", null);
			
			writer.endElement("input");
		}
		if(!CommonUtil.isNullOrEmpty(dataGrid.getSelectDataEL())){
			// Single-selection counterpart, read by decode under the key clientId + "_selection".
			writer.startElement("input", dataGrid);		
			writer.writeAttribute("id", clientId + SELECTROW, null);
			writer.writeAttribute("name", clientId + SELECTROW, null);
			writer.writeAttribute("type", "hidden", null);
			
			writer.endElement("input");
		}
		
		writer.startElement("input", dataGrid);		
		writer.writeAttribute("id", clientId + "_data_entity", null);
		writer.writeAttribute("name", clientId + "_data_entity", null);
		// Entity name of the data provider, carried with the form.
		writer.writeAttribute("value", dataProvider.getEntity(), null);
		
		writer.writeAttribute("type", "hidden", null);
		
		writer.endElement("input");
	}	
	
	/**
	 * Writes the wrapper div and one script block: the data variable, isc.<RENDER_TYPE>.create
	 * with options, any override code, setData, optional parent-layout registration and resize
	 * hooks. setData comes after create because it calls a method on the object that create made.
	 */
	private void encodeHtml(MFacesContext context,DataView dataView, DataProvider dataProvider) throws IOException{
		MResponseWriter writer = context.getResponseWriter();
		// Component ID
		String clientId = dataView.getClientId(context);
		String gridID = RenderKitUtils.getMatrixComponentID(clientId);
		String gridDataID = gridID + "_DS";
		StringBuffer divSB = new StringBuffer();
		divSB.append("<div");
		divSB.append(" id=\"").append(RenderKitUtils.getComponentDisplayId(clientId)).append("\"");
		divSB.append(" class=\"matrixComponentDiv\"");
		String style = RenderKitUtils.getComponentStyleAttr(dataView);
		if (style != null && style.trim().length() > 0) {
			divSB.append(" style=\"").append(style).append("\"");
		}
		divSB.append(">");
		writer.write(divSB.toString());
		
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("<script>");

        // The "[]" default is replaced at once by the built JSON.
        String dataGridData = "[]";      
       
        dataGridData = DataGridRenderHelper.buildJSonData(context, dataView, dataProvider);
      
        String fields = DataGridRenderHelper.buildJsonField(context, dataView,dataProvider);
		componentJS.append(" var ").append(gridDataID).append("=").append(dataGridData).append(";");

		componentJS.append("isc.").append(DataView.RENDER_TYPE).append(".create({");
		componentJS.append("ID:").append("\"").append(gridID).append("\"");
		componentJS.append(",name:").append("\"").append(clientId).append("\"");
		componentJS.append(",displayId:").append("\"").append(RenderKitUtils.getComponentDisplayId(clientId)).append("\"");
		componentJS.append(",position:").append("\"relative\"");
		componentJS.append(",fields:").append(fields);
		
		String tileWidth = RenderKitUtils.getComponentNumberValue(dataView, "tileWidth");
		if (tileWidth != null) {
			componentJS.append(",tileWidth:").append(tileWidth);
		}
		String tileHeight = RenderKitUtils.getComponentNumberValue(dataView, "tileHeight");
		if (tileHeight != null) {
			componentJS.append(",tileHeight:").append(tileHeight);
		}
		Boolean autoFetchData = dataView.getAutoFetchData();		
		// Only an explicit false turns auto-fetch off; null or true both give autoFetchData:true.
		if (autoFetchData != null && autoFetchData == false) {
			componentJS.append(",autoFetchData:false");
		} else {
			componentJS.append(",autoFetchData:true");
		}
		
		String selectionType = dataView.getSelectionType();
		// An empty or missing selection type defaults to "single".
		if(!FacesUtils.isEmpty(selectionType)){
			componentJS.append(",selectionType:\"").append(selectionType).append("\"");
		} else {
			componentJS.append(",selectionType:\"single\"");
		}
		Boolean sortInClient = dataView.getSortInClient();
		if (sortInClient != null && sortInClient == true) {
			componentJS.append(",sortInClient:").append(sortInClient);
		}
		Boolean showAllRecords = dataView.getShowAllRecords();
		if (showAllRecords != null && showAllRecords) {
			componentJS.append(",showAllRecords:true");
		}
		// Extra attributes are appended as they are, so they must already start with a comma to
		// fit the object literal.
		String extAttr = RenderKitUtils.renderComponentExtetionAttribute(dataView);
		if (!FacesUtils.isEmpty(extAttr)) {
			componentJS.append(extAttr);
		}
		// 增加事件定义处理
		String eventJS = renderGridEventJS(dataView);
		if (!FacesUtils.isEmpty(eventJS)) {
			componentJS.append(eventJS);
		}

		componentJS.append("});");

		String overrideFun = renderOverrideFunction(context, dataView);
		if(overrideFun != null && overrideFun.trim().length() > 0){
			componentJS.append(overrideFun);
		}

		
		// The script variable is declared with var in this path, while the ajax path assigns to
		// the same name without var.
		componentJS.append(gridID).append(".setData(").append(gridDataID).append(");");
		writer.write(componentJS.toString());
		
		String addParentStr = RenderKitUtils.addToParentLayoutPanel(dataView, context);
		if(!FacesUtils.isEmpty(addParentStr)){
			writer.write(addParentStr);
		}
		// On load the grid is sized to fill its container. On each window resize it is first set
		// to 0x0 and then back to 100%, so the new size is measured against the container and not
		// against the grid's earlier size.
		writer.write("isc.Page.setEvent(isc.EH.LOAD,\""+ gridID +".resizeTo('100%','100%');" + "\");");
		writer.write("isc.Page.setEvent(isc.EH.RESIZE,\""+ gridID +".resizeTo(0,0);" + gridID +".resizeTo('100%','100%');" + "\",null);");
		writer.write("</script>");
		writer.write("</div>");
		
	}
	private String renderOverrideFunction(MFacesContext context,
			DataView dataView) {
		return null;
	}
	/**
	 * Builds a string of ",name:function(...){handler(...);}" entries, where each configured
	 * handler is a JS function name called with viewer, tile and record. It returns an empty
	 * string when no handler is set, and the caller then appends nothing.
	 */
	private String renderGridEventJS(DataGrid dataGrid) {
		StringBuffer eventJS = new StringBuffer();
		String recordClick = dataGrid.getRecordClick();
		if (!FacesUtils.isEmpty(recordClick)) {
			eventJS.append(",recordClick:function(viewer, tile, record){");
			eventJS.append(recordClick).append("(viewer, tile, record);");
			eventJS.append("}");
		}
		String recordDoubleClick = dataGrid.getRecordDoubleClick();
		if (!FacesUtils.isEmpty(recordDoubleClick)) {
			eventJS.append(",recordDoubleClick:function(viewer, tile, record){");
			eventJS.append(recordDoubleClick).append("(viewer, tile, record);");
			eventJS.append("}");
		}
		String rowContextClick = dataGrid.getRowContextClick();
		if (!FacesUtils.isEmpty(rowContextClick)) {
			// The row context-click attribute maps to the widget's recordContextClick option.
			eventJS.append(",recordContextClick:function(viewer, tile, record){");
			eventJS.append(rowContextClick).append("(viewer, tile, record);");
			eventJS.append("}");
		}
		
		return eventJS.toString();
	}
	@Override
	public void decode(MFacesContext context, MUIComponent component) {
		if (logger.isDebugEnabled()) {
			logger.debug("begin call " + this.getClass().getName() + " method decode");
		}
		Map requestMap = context.getExternalContext().getRequestParameterMap();
		
		ElExpressionObjectConverterDefaultImpl elConverter = new ElExpressionObjectConverterDefaultImpl();
		DataGrid dataGrid = (DataGrid) component;
		
		String clientId = dataGrid.getClientId(context);
		DataProvider dataProvider = (DataProvider) ((DataView) component).getDataProviderComponent();
		// A missing data provider gives a null entity, which is passed on to the JSON converter
		// unchanged.
		String entity = dataProvider != null ? dataProvider.getEntity() : null;
		String json = null;
		String toElValue = null;
		if(!CommonUtil.isNullOrEmpty(dataGrid.getSelectsDataEL())){
			String key = clientId + SELECTROWS ;
			json = (String) requestMap.get(key);
			toElValue = dataGrid.getSelectsDataEL();
			// When the selection field is absent from the request, the EL target is left as it was
			// and is not cleared.
			if(json != null){
				List result = SdoJsonConverter.buildModifiedObjects(json, entity);
				handleHiddenCells(dataGrid, result);
				elConverter.setValue(result, toElValue);			
			}
		}
		if(!CommonUtil.isNullOrEmpty(dataGrid.getSelectDataEL())){
			String key = clientId + SELECTROW ;
			json = (String) requestMap.get(key);
			toElValue = dataGrid.getSelectDataEL();
			if(json != null){
				List result = SdoJsonConverter.buildModifiedObjects(json, entity);
				handleHiddenCells(dataGrid, result);
				// For single selection only the first converted object is stored; an empty result
				// leaves the target unchanged.
				if(result != null && result.size() > 0){
					elConverter.setValue(result.get(0), toElValue);
				}
			}
		}		
		// 增加对datagrid中事件的处理
		DataView dataView = (DataView) component;
		Map<String,String> requestParameterMap = context.getExternalContext().getRequestParameterMap();
		// The event type parameter must match a DataGridEventType constant name after trimming; an
		// unknown name makes valueOf throw IllegalArgumentException.
		String eventTypeStr = requestParameterMap.get(dataView.getClientId(context) + "_GridEventType");
		// 如果存在事件参数的话
		if (eventTypeStr != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("this is a event type [" + eventTypeStr + "],we should queue a DataGridEvent");
			}
			DataGridEvent event = new DataGridEvent(dataView, DataGridEventType.valueOf(eventTypeStr.trim()));
			// The event is delivered in the invoke-application phase, after the selection values
			// above have been written to their EL targets.
			event.setPhaseId(MPhaseId.INVOKE_APPLICATION);
			dataView.queueEvent(event);
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("end call " + this.getClass().getName() + " method decode");
		}
	}

	/**
	 * Sets every hidden cell's non-null default value on each selected DataObject, overwriting
	 * what the client sent for that property. Cells with a null default leave the property
	 * unchanged. It returns early on empty data or when there are no hidden cells.
	 */
	private void handleHiddenCells(DataGrid dataGrid, List data) {
		if(data == null || data.size() == 0) return;
		HelperBeansRegistry.getExpressionConverter();
		HiddenCells hiddenCells = getHiddenCells(dataGrid);
		if(hiddenCells == null || hiddenCells.getChildCount() <= 0) return;
		
		// add hiddendCells to data
		Iterator iter = hiddenCells.getChildren().iterator();
		while(iter.hasNext()){
			HiddenCell hiddenCell = (HiddenCell)iter.next();
			Object defaultValue = hiddenCell.getDefaultValue();
			if(defaultValue != null){							
				Iterator iter2 = data.iterator();
				while(iter2.hasNext()){
					DataObject value = (DataObject)iter2.next();
					value.set(hiddenCell.getPropertyName(), defaultValue);
				}
			}
		}
		
		
	}

	/**
	 * Returns the first HiddenCells child of the grid, or null; any further HiddenCells children
	 * are ignored.
	 */
	private HiddenCells getHiddenCells(DataGrid dataGrid) {
		Iterator iterator = dataGrid.getChildren().iterator();
		while(iterator.hasNext()){
			MUIComponent subCom = (MUIComponent)iterator.next();
			if(subCom instanceof HiddenCells){
				return (HiddenCells)subCom;
			}
		}
		return null;
	}
	
	/**
	 * Suffixes added to clientId to form the hidden selection field names; encodeBegin and decode
	 * share them so that the written and the read names match.
	 */
	private static String SELECTROWS = "_selections";
	private static String SELECTROW = "_selection";
}
