/*
 * Writes the grid's exported records as a GB2312 CSV attachment: an optional header line from
 * exportCells, then one line per record built from getCellValue and quoted by csvValue where
 * needed. Column choice and value formatting come from the base class, so header and data lines
 * carry one field per export cell.
 */
package com.gallarel.form.export.handler;

import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.render.message.Messages;

import commonj.sdo.DataObject;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletResponse;

public class DataGridExportCSVHandler extends AbstractDataGridExportHandler {

	private final String EXPORT_FILE_SUFFIX = ".csv";

	/**
	 * Adds nothing to the base setup, which parses custom cells and builds the column list.
	 */
	@Override
	protected void initHander(MFacesContext context, DataGrid dataGrid,String customCells) {
		super.initHander(context, dataGrid, customCells);
	}

	@Override
	public void exportData(HttpServletResponse response, String formId) {
		List exportData = getExportData();
		if (exportData != null) {
			// 创建csv
			BufferedWriter out = null;
			OutputStreamWriter writer = null;
			try {
				// The name is the current time with milliseconds padded to six digits, e.g. 123 ms
				// becomes "000123".
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMddHHmmssSSSSSS");
				String fileName = formatter.format(new Date()) + EXPORT_FILE_SUFFIX;
				response.setContentType("x-unknown-content-type");
				response.setCharacterEncoding("GB2312");
				// The name's GB2312 bytes are reread as ISO8859_1 so each byte passes into the
				// header unchanged.
				response.setHeader("Content-Disposition", "attachment;filename=\""
						+ new String(fileName.getBytes("GB2312"),
								"ISO8859_1") + "\";");
				writer = new OutputStreamWriter(response.getOutputStream(),"GB2312");
				out = new BufferedWriter(writer);
				if(getDataGrid().getExportHeader()) {
					// 写标题行
					String title = writeTitle();
					if (title != null && title.trim().length() > 0) {
						out.write(title);
						out.newLine();
					}
				}
				// 写数据
				if (exportData.size() > 0) {
					Iterator dit = exportData.iterator();
					while (dit.hasNext()) {
						DataObject dataObject = (DataObject) dit.next();
						if (dataObject != null) {
							String content = writeContent(dataObject);
							// Only blank text is skipped; with several columns a record whose
							// values are all null still writes its commas, keeping one line per
							// record.
							if (content != null && content.trim().length() > 0) {
								out.write(content.toString());
								out.newLine();
							}
						}
					}
				}
				// 底层writer先于out关闭，须在此写出缓冲内容
				out.flush();

			} catch (Exception e) {
				// Errors are printed and not rethrown; whatever was already written stays in the
				// response.
				e.printStackTrace();
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (Exception e) {
						// ignore
					}
					writer = null;
				}
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
						// ignore
					}
					out = null;
				}
			}
		}
	}

	/**
	 * 生成csv的标题行信息
	 */
	private String writeTitle() {
		StringBuffer title = new StringBuffer();
		if (exportCells != null && exportCells.size() > 0) {
			boolean isFirst = true;
			Iterator it = exportCells.iterator();
			while (it.hasNext()) {
				DataCell dataCell = (DataCell) it.next();
				if (!isFirst) {
					title.append(",");
				} else {
					isFirst = false;
				}
				// 如果是代码，按属性名导出
				if ("code".equals(dataGrid.getHeaderType())) {
					String title2 = dataCell.getPropertyName();
					title.append(title2);
				} else {
					String title2 = dataCell.getTitle();
					// 如果是取资源对应的值需要处理资源的映射
					title2 = Messages.getResourceString(title2);
					title.append(title2);
				}
			}
		}
		return title.toString();
	}

	/**
	 * 生成对应的数据内容
	 * 
	 * @param dataObject
	 */
	private String writeContent(DataObject dataObject) {
		StringBuffer content = new StringBuffer();
		if (dataObject != null) {
			if (exportCells != null && exportCells.size() > 0) {
				boolean isFirst = true;
				Iterator it = exportCells.iterator();
				while (it.hasNext()) {
					DataCell dataCell = (DataCell) it.next();
					if (!isFirst) {
						content.append(",");
					} else {
						isFirst = false;
					}
					Object value = getCellValue(dataCell, dataObject);
					// A null value leaves an empty field, so later columns stay aligned with the
					// header.
					if (value != null) {
						content.append(csvValue(value.toString()));
					}
				}
			}
		}
		return content.toString();
	}

	/**
	 * Quotes a value holding a comma, quote, CR or LF and doubles inner quotes, e.g. He said "hi"
	 * becomes "He said ""hi""".
	 */
	private static String csvValue(String s) {
		if (s.indexOf(',') >= 0 || s.indexOf('"') >= 0
				|| s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0) {
			return "\"" + s.replace("\"", "\"\"") + "\"";
		}
		return s;
	}

}
