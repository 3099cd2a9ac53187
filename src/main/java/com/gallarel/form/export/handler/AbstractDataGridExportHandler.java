/*
 * Reads a data grid's component tree into rows, cells and dictionary maps, picks the ordered list
 * of cells to export as columns, loads the grid's records and turns each record and cell pair into
 * a display string. The output format is left to subclasses through exportData. initHander must
 * run first: it stores the context and grid, parses the optional custom cell ids and calls
 * initDataGridInfo, which rebuilds the row and cell maps and then calls initExportCells.
 * getExportData and getCellValue rely on that shared state; getCellValue needs dictionaryMap for
 * dictionary cells and the context for expression evaluation.
 */
package com.gallarel.form.export.handler;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataProvider;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.render.runtime.composite.DataGridRenderHelper;
import com.gallarel.form.render.util.CommonDBServiceProxy;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.CommonUtil;

import commonj.sdo.DataObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.model.MSelectItem;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractDataGridExportHandler {

	/**
	 * Request-scope name under which getCellValue places the current record, so cell properties
	 * resolve as #{record.<propertyName>}.
	 */
	protected static String ROW_VAR = "record";
	
	protected MFacesContext context;
	protected DataGrid dataGrid;
	/**
	 * Maps a dictionary cell's property name to its option map (option value to label); filled in
	 * initDataGridInfo and read in getCellValue.
	 */
	protected Map dictionaryMap;
	/**
	 * DataRow children of the grid in child order; initExportCells walks them by index to pair
	 * spanning title cells with the rows below them.
	 */
	protected List rowList;
	/**
	 * Cell client id to DataCell, for every DataCell found under a DataRow.
	 */
	protected Map cellMap;
	/**
	 * Row client id to the list of that row's DataCell children, in child order.
	 */
	protected Map cellOfRowMap;
	/**
	 * Ordered columns of the export; both subclasses write one field per entry, for the header and
	 * for every data row.
	 */
	protected List exportCells;
	protected DataProvider dataProvider;
	/**
	 * Non-blank entries of the comma separated customCells argument, kept untrimmed, used as
	 * component ids.
	 */
	protected List customExportCells;

	/**
	 * 导出数据，默认不做任何处理，由子类实现
	 * 
	 * @param response
	 * @param formId
	 */
	public void exportData(HttpServletResponse response,String formId) {

	}

	/**
	 * Splits customCells on commas and drops blank entries, so "a,,b, " yields a and b; null or
	 * blank input leaves customExportCells null. context and dataGrid are set before
	 * initDataGridInfo because it reads both.
	 */
	protected void initHander(MFacesContext context, DataGrid dataGrid,String customCells) {
		this.context = context;
		this.dataGrid = dataGrid;
		if (customCells != null && customCells.trim().length() > 0) {
			customExportCells = new ArrayList();
			String[] cellStrs = customCells.split(",");
			for (int i = 0; i < cellStrs.length; i++) {
				String cell = cellStrs[i];
				if (cell != null && cell.trim().length() > 0) {
					customExportCells.add(cell);
				}
			}
		}
		initDataGridInfo();
	}

	/**
	 * Switches the provider to load all records before loading, and never returns null: a missing
	 * source gives an empty list.
	 */
	protected List getExportData() {
		List exportData = null;
		dataProvider = (DataProvider) dataGrid.getDataProviderComponent();
		dataProvider.setQueryAll(true);
		String editListId = MFormContext
				.getParameter("export_edit_list_id");
		// Without the export_edit_list_id request parameter the records come from the grid's data
		// provider. With it, they are read from a request attribute named by the grid's all-data
		// expression with #{ and } removed, e.g. "#{editRows}" becomes attribute "editRows"; a
		// blank expression leaves the list null, which becomes empty below.
		if (CommonUtil.isNullOrEmpty(editListId)) {
			// 获取所导出的数据
			exportData = DataGridRenderHelper.loadDataForDataGrid(context, dataGrid, dataProvider);
		} else {
			String elID = dataGrid.getAllDataEL();
			if (elID != null && elID.trim().length() > 0) {
				elID = elID.replace("#{", "");
				elID = elID.replace("}", "");
				exportData = (List) MFormContext.getRequestAttribute(elID);
			}
		}
		if (exportData == null) {
			exportData = new ArrayList();
		}
		return exportData;

	}

	/**
	 * Rebuilds rowList, cellMap, cellOfRowMap and dictionaryMap from scratch on each call,
	 * visiting only DataRow children of the grid and DataCell children of each row; other children
	 * are ignored.
	 */
	protected void initDataGridInfo() {
		this.rowList = new ArrayList();
		this.cellMap = new HashMap();
		this.cellOfRowMap = new HashMap();
		this.dictionaryMap = new HashMap();
		for (MUIComponent uc : dataGrid.getChildren()) {
			if (uc instanceof DataRow) {
				String rowId = uc.getClientId(context);
				List rowChildren = new ArrayList();

				for (MUIComponent uii : uc.getChildren()) {
					if (uii instanceof DataCell) {
						DataCell dc = (DataCell) uii;
						String cellId = dc.getClientId(context);
						// Only rendered property cells shown as digital_dict get an option map,
						// loaded through RenderKitUtils with the DB service proxy; two such cells
						// on one property leave the later cell's map.
						if (dc.isRendered() && dc.isProperty()
								&& "digital_dict".equals(dc.getDisplayType())) {
							String propertyName = dc.getPropertyName();
							List<MSelectItem> kids = RenderKitUtils
									.getSelectItems(context, dc,
											CommonDBServiceProxy.getInstance());
							Map optionMap = convertOptionListToMap(kids);
							dictionaryMap.put(propertyName, optionMap);
						}
						// 处理title中的占位符
						String newTitle = "";
						if (dc.getTitle() != null
								&& dc.getTitle().trim().length() > 0) {
							// "&nbsp;" is removed before "&nbsp" so the semicolon goes with it,
							// e.g. "Name&nbsp;<br>" becomes "Name"; a null or blank title is
							// stored as "". The title is changed on the component itself, so
							// header writing later reads the stripped form.
							newTitle = dc.getTitle().replace("&nbsp;", "")
									.replace("&nbsp", "").replace("<br>", "");
						}
						dc.setTitle(newTitle);

						cellMap.put(cellId, dc);
						rowChildren.add(dc);
					}
				}
				// A row with no DataCell children is still listed, with an empty cell list, so
				// every listed row has an entry in cellOfRowMap.
				rowList.add((DataRow) uc);
				cellOfRowMap.put(rowId, rowChildren);
			}
		}
		// init export cells
		initExportCells();
	}

	/**
	 * Builds the column order from the row layout; renderedCells holds client ids already handled,
	 * so a cell is exported at most once. Property cells are exported where they stand. A
	 * non-property cell with colspan above 1 acts as a spanning title: from every later row, the
	 * first colspan eligible cells (rendered, exportable, not yet handled) are taken and the
	 * property ones among them exported. Example: colspan 2 over a row holding property cells A,
	 * B, C exports A and B here; C is exported when its own row is reached.
	 */
	protected void initExportCells() {
		// 如果自定义过需要导出的列，则不需要重新组织
		if (exportCells != null && exportCells.size() > 0) {
			return;
		}
		this.exportCells = new ArrayList();
		// With no rows, exportCells stays an empty list, so exporters write no columns.
		if (rowList == null || rowList.size() <= 0) {
			return;
		}

		List renderedCells = new ArrayList();
		for (int i = 0; i < rowList.size(); i++) {
			DataRow dataRow = (DataRow) rowList.get(i);
			String dataRowId = dataRow.getClientId(context);
			List dataCells = (List) cellOfRowMap.get(dataRowId);

			Iterator it = dataCells.iterator();
			while (it.hasNext()) {
				DataCell dataCell = (DataCell) it.next();
				// 相同行相同列不重复
				if (renderedCells.contains(dataCell.getClientId(context))) {
					continue;
				}
				Boolean canExport = dataCell.getCanExport();

				// Hidden cells and cells whose canExport is false are marked as handled and never
				// exported.
				if (!dataCell.isRendered()) {
					renderedCells.add(dataCell.getClientId(context));
					continue;
				} else if (canExport != null && !canExport) {
					renderedCells.add(dataCell.getClientId(context));
					continue;
				}

				if (!dataCell.isProperty()) {
					// 如果是标题cell,根据colspan向下找到对应值的cell
					int colSpan = dataCell.getColspan();
					// A non-property cell with colspan 1 or less exports nothing and is only
					// marked as handled.
					if (colSpan > 1) {
						if (rowList.size() > 0) {
							for (int j = i + 1; j < rowList.size(); j++) {
								DataRow nextDataRow = (DataRow) rowList.get(j);
								String nextDataRowId = nextDataRow
										.getClientId(context);
								List nextDataCells = (List) cellOfRowMap
										.get(nextDataRowId);
								// numFlag counts the eligible cells taken from the current later
								// row; cells skipped as handled, hidden or not exportable do not
								// count toward the span.
								int numFlag = 1;
								Iterator nit = nextDataCells.iterator();
								while (nit.hasNext()) {
									if (numFlag > colSpan) {
										numFlag = 1;
										break;
									}
									DataCell nextDataCell = (DataCell) nit
											.next();
									if (renderedCells.contains(nextDataCell
											.getClientId(context))) {
										continue;
									}

									Boolean nextCanExport = nextDataCell
											.getCanExport();

									if (!nextDataCell.isRendered()) {
										continue;
									} else if (nextCanExport != null
											&& !nextCanExport) {
										continue;
									}
									if (nextDataCell.isRendered() == false) {
										continue;
									}
									if (nextDataCell.isProperty()) {
										exportCells.add(nextDataCell);
										renderedCells.add(nextDataCell.getClientId(context));
									}
									// Non-property cells count as well, so they use up a column of
									// the span without being exported.
									numFlag++;
								}

							}
						}
					}
				} else {
					// 数组值的cell，默认就是取当前行对应的
					exportCells.add(dataCell);
				}
				renderedCells.add(dataCell.getClientId(context));
			}
		}
	}

	/**
	 * Replaces exportCells with the cells found by id anywhere under the grid, in the given order;
	 * ids matching nothing or a non-DataCell are dropped. With no custom ids, exportCells is left
	 * untouched.
	 */
	protected void initCustomExportCells() {
		if (customExportCells != null && customExportCells.size() > 0) {
			this.exportCells = new ArrayList();
			Iterator it = customExportCells.iterator();
			while (it.hasNext()) {
				Object cellIdObj = it.next();
				if (cellIdObj != null && cellIdObj.toString().trim().length() > 0) {
					MUIComponent ui = FacesUtils.findComponentById(dataGrid,cellIdObj.toString());
					if (ui != null && ui instanceof DataCell) {
						exportCells.add((DataCell) ui);
					}
				}
			}
		}
	}

	/**
	 * Maps each option value to its label; a repeated value keeps the last label, and a null or
	 * empty list gives an empty map.
	 */
	protected Map convertOptionListToMap(List items) {
		Map itemsMap = new HashMap();
		if (items == null || items.size() <= 0) {
			return itemsMap;
		}
		Iterator it = items.iterator();
		while (it.hasNext()) {
			MSelectItem item = (MSelectItem) it.next();
			itemsMap.put(item.getValue(), item.getLabel());
		}

		return itemsMap;
	}

	/**
	 * Puts the record in the request map as "record" and evaluates #{record.<propertyName>}
	 * against it. Non-property cells, null values and DataObject values yield null; every other
	 * result is a String.
	 */
	protected Object getCellValue(DataCell dataCell, Object data) {
		Object value = null;
		context.getExternalContext().getRequestMap().put(ROW_VAR, data);
		if (dataCell.isProperty()) {
			String keyName = dataCell.getPropertyName();
			Object v = context.getApplication().evaluateExpressionGet(context,
					"#{" + ROW_VAR + "." + keyName + "}", Object.class);
			if (v != null) {
				if(v instanceof DataObject){
					return null;
				}
				if ("digital_dict".equals(dataCell.getDisplayType())) {
					// exportType "code" exports the raw value; otherwise the label is looked up by
					// v.toString(), so it only matches option values equal to that string, and a
					// missing map or entry gives null.
					if ("code".equals(dataCell.getExportType())) {
						value = v.toString();
					} else {
						Map valueMap = (Map) dictionaryMap.get(keyName);
						if(valueMap!=null){
							value =valueMap.get(v.toString());
						}else{
							value = null;
						}
					}
				} else if ("text_type".equals(dataCell.getDisplayType())) {
					// 根据不同类型处理
					String formatStyle = dataCell.getFormatStyle();
					// An unstyled cell edited with DateItem is treated as a date, and a date with
					// no pattern uses yyyy-MM-dd.
					if (formatStyle == null || formatStyle.trim().length() <= 0) {
						String editor = dataCell.getEditor();
						if (editor != null && !"".equals(editor)) {
							if ("DateItem".equals(editor)) {
								formatStyle = "date";
							}
						}
					}
					if (formatStyle != null && formatStyle.trim().length() > 0) {
						String formatPattern = dataCell.getFormatPattern();
						if (formatPattern == null
								|| formatPattern.trim().length() <= 0) {
							if ("date".equals(formatStyle)) {
								formatPattern = "yyyy-MM-dd";
							}
						}
						if (formatPattern != null
								&& formatPattern.trim().length() > 0) {
							try {
								if ("number".equals(formatStyle)
										|| "currency".equals(formatStyle)) {
									// Every # becomes 0 so optional digits turn fixed, while the
									// original minimum integer digits (at least 1) are restored so
									// no leading zeros appear. Example: "#,##0.##" with 3.1 gives
									// "3.10", not "0,003.10".
									DecimalFormat df = new DecimalFormat();
									df.applyPattern(formatPattern);
									int minIntegerDigits = Math.max(1, df.getMinimumIntegerDigits());
									formatPattern = formatPattern.replaceAll(
											"#", "0");
									df.applyPattern(formatPattern);
									df.setMinimumIntegerDigits(minIntegerDigits);
									value = df.format(Double.parseDouble(v
											.toString()));
								} else if ("date".equals(formatStyle)) {
									SimpleDateFormat formatter = new SimpleDateFormat(
											formatPattern);
									value = formatter.format((Date) v);
								} else {
									value = v.toString();
								}
							} catch (Exception e) {
								value = v.toString();
							}
						} else {
							value = v.toString();
						}
					} else {
						value = v.toString();
					}
				} else {
					value = v.toString();
				}
			}
		}

		return value;
	}

	/**
	 * @return the context
	 */
	protected MFacesContext getContext() {
		return context;
	}

	/**
	 * @param context
	 *            the context to set
	 */
	protected void setContext(MFacesContext context) {
		this.context = context;
	}

	/**
	 * @return the dataGrid
	 */
	protected DataGrid getDataGrid() {
		return dataGrid;
	}

	/**
	 * @param dataGrid
	 *            the dataGrid to set
	 */
	protected void setDataGrid(DataGrid dataGrid) {
		this.dataGrid = dataGrid;
	}

	/**
	 * @return the dictionaryMap
	 */
	protected Map getDictionaryMap() {
		return dictionaryMap;
	}

	/**
	 * @param dictionaryMap
	 *            the dictionaryMap to set
	 */
	protected void setDictionaryMap(Map dictionaryMap) {
		this.dictionaryMap = dictionaryMap;
	}

	/**
	 * @return the rowList
	 */
	protected List getRowList() {
		return rowList;
	}

	/**
	 * @param rowList
	 *            the rowList to set
	 */
	protected void setRowList(List rowList) {
		this.rowList = rowList;
	}

	/**
	 * @return the cellMap
	 */
	protected Map getCellMap() {
		return cellMap;
	}

	/**
	 * @param cellMap
	 *            the cellMap to set
	 */
	protected void setCellMap(Map cellMap) {
		this.cellMap = cellMap;
	}

	/**
	 * @return the cellOfRowMap
	 */
	protected Map getCellOfRowMap() {
		return cellOfRowMap;
	}

	/**
	 * @param cellOfRowMap
	 *            the cellOfRowMap to set
	 */
	protected void setCellOfRowMap(Map cellOfRowMap) {
		this.cellOfRowMap = cellOfRowMap;
	}

	/**
	 * @return the exportCells
	 */
	protected List getExportCells() {
		return exportCells;
	}

	/**
	 * @param exportCells
	 *            the exportCells to set
	 */
	protected void setExportCells(List exportCells) {
		this.exportCells = exportCells;
	}

}
