/*
 * Builds an .xls workbook in memory from the grid's records and writes it to the response as an
 * attachment. Header rows come from exportCells through writeTitle and setTitleAttributes; each
 * record becomes one row whose cells are getCellValue results stored as text by writeCellValue.
 * When a form id is given, the file takes the form's stored name. A second public method renders a
 * queried user list as an HTML table string.
 */
package com.gallarel.form.export.handler;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.custom.helper.FormUtils;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.render.message.Messages;

import commonj.sdo.DataObject;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * excel导出<br>
 */
public class DataGridExportExcelHandler extends AbstractDataGridExportHandler {

	private final String EXPORT_FILE_SUFFIX = ".xls";

	/**
	 * Centered style shared by all header cells; created anew in each exportData call before any
	 * header is written.
	 */
	private HSSFCellStyle titleStyle;

	private HSSFCellStyle cotentStyle;

	@Override
	protected void initHander(MFacesContext context, DataGrid dataGrid,String customCells) {
		super.initHander(context, dataGrid, customCells);
	}

	/**
	 * 导出excel文件，写入response的输出流
	 * 
	 * @param response
	 * @param formId
	 *            用于确定文件名，为空时以当前时间命名
	 */
	@Override
	public void exportData(HttpServletResponse response,String formId) {
		List exportData = getExportData();
		if (exportData != null) {
			// 创建excel
			HSSFWorkbook workbook = new HSSFWorkbook();
			HSSFSheet sheet = workbook.createSheet();
			titleStyle = workbook.createCellStyle();
			titleStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			if(getDataGrid().getExportHeader()) {
				// 写标题行
				writeTitle(sheet);
			}
			// 写数据
			if (exportData.size() > 0) {
				// Data starts at row 1 below the header in row 0; row 0 stays empty when the
				// header is turned off.
				int rowIndex = 1;
				Iterator dit = exportData.iterator();
				while (dit.hasNext()) {
					// 换行
					DataObject dataObject = (DataObject) dit.next();
					if (dataObject != null) {
						// 写一行数据
						if (exportCells != null && exportCells.size() > 0) {
							// 开始写数据，使用poi填充单元格
							int cellIndex = 0;
							HSSFRow row = sheet.createRow(rowIndex);
							Iterator it = exportCells.iterator();
							while (it.hasNext()) {
								DataCell dataCell = (DataCell) it.next();
								HSSFCell cell = row.createCell(cellIndex);
								Object value = getCellValue(dataCell, dataObject);
								writeCellValue(cell, value);
								cellIndex++;
							}
						}
						// Advances for each non-null record even with no export cells, leaving
						// empty rows. On reaching 65535, after data rows 1 to 65534, a new sheet
						// begins and the index restarts at 1.
						rowIndex++;
						// 因为excel中一个sheet最多容纳65536行，所以创建新的sheet
						if (rowIndex == 65535) {
							// new sheet
							sheet = workbook.createSheet();
							// Each new sheet repeats the header when headers are enabled, so every
							// sheet has its own row 0.
							if(getDataGrid().getExportHeader()) {
								writeTitle(sheet);
							}
							// 重置 rowIdx
							rowIndex = 1;
						}
					}
				}
			}

			OutputStream os = null;
			try {
				String fileName = "";
				// Null or empty formId gives a timestamp name; otherwise the form's name is read
				// by its uuid, falling back to formId when that name is blank.
				if(formId==null || "".equals(formId)){
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSSSSS");
					fileName = formatter.format(new Date()) + EXPORT_FILE_SUFFIX;
				}else{
					DataService ds = (DataService) MFormContext.getService("DataService");
					String formUuid = FormUtils.getFormUuidByFormId(formId);
					String name = (String) ds.querySqlValue("select m_name from mf_tmpl_form where m_uuid = '"+formUuid+"'", null, null);
					if(name!=null && name.trim().length()>0){
						fileName = name+EXPORT_FILE_SUFFIX;
					}else{
						fileName = formId + EXPORT_FILE_SUFFIX;
					}
				}
				
				// reset drops headers and buffered body set earlier, so it must precede the
				// headers below; on an already committed response it throws and the catch swallows
				// it.
				response.reset();
				System.out.println("-------response 重置---------");
					
				response.setContentType("x-unknown-content-type");
				response.setCharacterEncoding("GB2312");
				response.setHeader("Content-Disposition", "attachment;filename=\""
						+ new String(fileName.getBytes("GB2312"),
								"ISO8859_1") + "\";");
				System.out.println("-------response 设置header---------");
				os = response.getOutputStream();
				System.out.println("-------response 获得流对象---------");
				workbook.write(os);
                os.flush();
			} catch (Exception e) {
				// Errors are printed and not rethrown, so the caller gets no sign of a failed
				// write.
				e.printStackTrace();
			} finally {
				workbook = null;
				sheet = null;
				if (os != null) {
					try {
						os.close();
					} catch (Exception e) {
						// ignore
					}
					os = null;
				}
			}
		}
	}

	/**
	 * 写出excel表的标题行信息<br>
	 * 
	 * @param sheet
	 */
	private void writeTitle(HSSFSheet sheet) {
		// The header goes in row 0 of the given sheet; nothing is written when there are no export
		// cells.
		if (sheet != null && exportCells != null && exportCells.size() > 0) {
			HSSFRow row = sheet.createRow(0);
			int cellIndex = 0;
			Iterator it = exportCells.iterator();
			while (it.hasNext()) {
				DataCell dataCell = (DataCell) it.next();
				HSSFCell cell = row.createCell(cellIndex);
				setTitleAttributes(dataCell, cell);
				cellIndex++;
			}
		}
	}

	/**
	 * 设入单个标题的样式<br>
	 * 
	 * @param dataCell
	 * @param cell
	 */
	private void setTitleAttributes(DataCell dataCell, HSSFCell cell) {
		// Same header rule as the CSV export: headerType "code" uses the property name, otherwise
		// the resource-resolved title.
		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		cell.setCellStyle(titleStyle);
		// 如果是代码，按属性名导出
		if ("code".equals(dataGrid.getHeaderType())) {
			String title2 = dataCell.getPropertyName();
			cell.setCellValue(title2);
		} else {
			String title = dataCell.getTitle();
			// 如果是取资源对应的值需要处理资源的映射
			title = Messages.getResourceString(title);
			cell.setCellValue(title);
		}
	}

	/**
	 * 写单个单元格的值<br>
	 * 
	 * @param cell
	 * @param valueObj
	 */
	private void writeCellValue(HSSFCell cell, Object valueObj) {
		// Null leaves the cell blank; other values are stored as strings, so formatted numbers and
		// dates arrive as text cells.
		if (valueObj != null) {
			cell.setCellType(HSSFCell.CELL_TYPE_STRING);
			cell.setCellValue(valueObj.toString());
		}
	}
	
	
	
	/**
	 * Queries all foundation.org.User records through DataService and returns an HTML table. The
	 * header row holds the value at property index 1 of each record, one header cell per record;
	 * each record then gets a row with one cell per export cell from getCellValue, where null
	 * appends as the text "null". Body cells need exportCells and the context set by initHander.
	 */
	public StringBuffer DataGridExportTableHandler() {
		DataService ds = (DataService) MFormContext.getService("DataService");
		List<DataObject> exportData = ds.queryList("from foundation.org.User", null);
		 StringBuffer   stringBuffer = new  StringBuffer ();   
		 stringBuffer.append("<table>");
		 
		List cells=new ArrayList<Object>();
		if (exportData != null && exportData.size() > 0){

			Iterator dit = exportData.iterator();
			while (dit.hasNext()) {
				DataObject dataObject = (DataObject) dit.next();
				if (dataObject != null) {
					cells.add(dataObject.get(1));
				}
			}
		}
		 writeTitle(cells,stringBuffer);
		if (exportData != null && exportData.size() > 0) {
			Iterator dit = exportData.iterator();
			while (dit.hasNext()) {
				DataObject dataObject = (DataObject) dit.next();
				if (dataObject != null) {
					stringBuffer.append("<tr>");
					if (exportCells != null && exportCells.size() > 0) {
						int cellIndex = 0;
						Iterator it = exportCells.iterator();
						while (it.hasNext()) {
							DataCell dataCell = (DataCell) it.next();
							stringBuffer.append("<td>");
							Object value = getCellValue(dataCell, dataObject);
							stringBuffer.append(value);
							cellIndex++;
							stringBuffer.append("</td>");
						}
					}
				
					stringBuffer.append("</tr>");
				}
			}
		}
		stringBuffer.append("</table>");
		return stringBuffer;
	}

	/**
	 * Writes one tr holding one td per list item, in list order.
	 */
	private void writeTitle(List cells,StringBuffer stringBuffer){
		stringBuffer.append("<tr>");
		for(int i=0;i<cells.size();i++){
			stringBuffer.append("<td>");
			stringBuffer.append(cells.get(i));
			stringBuffer.append("</td>");
		}
		stringBuffer.append("</tr>");
	}
	
}
