/*
 * Chooses and initializes the export handler for a grid: the class named by the grid's export
 * processor when set, otherwise the CSV handler for "csv" and the Excel handler for anything else.
 */
package com.gallarel.form.export.handler;

import com.gallarel.form.model.component.composite.DataGrid;

import javax.matrix.faces.context.MFacesContext;

public class DataGridExportHandlerFactory {

	public static String EXPORT_TYPE_EXCEL = "excel";

	public static String EXPORT_TYPE_CSV = "csv";

	/**
	 * 根据处理器取得对应的导出对象<br>
	 * 
	 * @param context
	 * @param dataGrid
	 * @param exportType
	 * @param customCells
	 * @return AbstractDataGridExportHandler
	 */
	public static AbstractDataGridExportHandler getExportHandler(
			MFacesContext context, DataGrid dataGrid, String exportType,String customCells) {
		AbstractDataGridExportHandler handler = null;
		// A configured processor is loaded by name through its no-arg constructor; if loading or
		// the cast fails, the error is printed and null is returned with no fallback to the
		// built-in handlers.
		String processor = dataGrid.getExportProcessor();
		if (processor != null && processor.trim().length() > 0) {
			try {
				handler = (AbstractDataGridExportHandler) Class.forName(
						processor).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (handler != null) {
				handler.initHander(context, dataGrid, customCells);
			}
			return handler;
		}
		// Matching ignores case; a null or unknown type gets the Excel handler.
		if (EXPORT_TYPE_CSV.equalsIgnoreCase(exportType)) {
			handler = new DataGridExportCSVHandler();
		} else {
			handler = new DataGridExportExcelHandler();
		}
		if (handler != null) {
			handler.initHander(context, dataGrid, customCells);
		}
		return handler;
	}
}
