/*
 * Turns a list of beans into a one-sheet .xls workbook, then either streams it to the HTTP
 * response or stores it as a file with an attachment record. build does the shared work: it reads
 * each bean's properties in the order of the title map's keys and writes them as text cells under
 * a heading row. excelExport writes the workbook to the browser. exportSynergetic writes it under
 * the upload folder, saves an office.common.attach.FileBO record and returns a new uuid, or null
 * if any step fails.
 */
package com.gallarel.office.performance.action;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormProperties;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Writes the rows of a statistics export to an Excel sheet: one column per entry of the title map
 * (key = property of the row bean, value = column heading), in the map's order.
 */
public class ExportExcel {

	/**
	 * Row 0 holds the headings and each bean takes the next row from 1 on. Headings and cells walk
	 * the same map, so column n of every row belongs to the n-th key, and a LinkedHashMap makes
	 * that the insertion order. An .xls sheet holds at most 65,536 rows, so more than 65,535 beans
	 * make createRow throw.
	 */
	HSSFWorkbook build(List<?> rows, Map<String, String> titleMap, String sheetName) {
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet(sheetName);
		HSSFRow head = sheet.createRow(0);
		int col = 0;
		for (String title : titleMap.values()) {
			head.createCell(col++).setCellValue(title);
		}
		int r = 1;
		for (Object bean : rows) {
			HSSFRow row = sheet.createRow(r++);
			col = 0;
			for (String key : titleMap.keySet()) {
				Object value;
				try {
					// A missing property, a bean of another shape or a failing getter lands here
					// and leaves an empty cell; the export does not stop.
					value = PropertyUtils.getProperty(bean, key);
				} catch (Exception e) {
					value = null;
				}
				row.createCell(col++).setCellValue(value == null ? "" : value.toString());
			}
		}
		return workbook;
	}

	/** Sends the sheet to the browser as sheetName.xls. */
	public void excelExport(List<?> rows, Map<String, String> titleMap, String sheetName,
			HttpServletResponse response) {
		HSSFWorkbook workbook = build(rows, titleMap, sheetName);
		try {
			response.setContentType("application/vnd.ms-excel");
			// URLEncoder produces the UTF-8 percent form of the name, with spaces written as '+',
			// so a non-ASCII sheet name can go in the header.
			response.setHeader("Content-Disposition",
					"attachment;filename=" + URLEncoder.encode(sheetName + ".xls", "UTF-8"));
			OutputStream os = response.getOutputStream();
			workbook.write(os);
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the sheet as an attachment (office.common.attach.FileBO, file in the upload folder's
	 * survey/ directory where DownLoadFileServlet reads it) and returns its uuid.
	 */
	public String exportSynergetic(List<?> rows, Map<String, String> titleMap, String sheetName,
			HttpServletResponse response) {
		String uuid = UUID.randomUUID().toString();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The workbook is written to memory first, so its byte count is known for fileSize.
			build(rows, titleMap, sheetName).write(bos);
			MFormProperties properties = MFormContext.getFormProperties();
			// Every '$' is removed and a trailing '/' is added, so the file lands at the path,
			// then survey/, then uuid.xls.
			String filePath = properties.getFileUploadPath().replace("$", "");
			if (!filePath.endsWith("/")) {
				filePath = filePath + "/";
			}
			File dir = new File(filePath + "survey/");
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, uuid + ".xls"));
			try {
				out.write(bos.toByteArray());
			} finally {
				out.close();
			}
			// The file is written before the record is saved, so if the save throws, the file
			// stays on disk and null is returned.
			DataObject fileBO = DataObjectHelper.getDataObjectOfEntity("office.common.attach.FileBO");
			fileBO.set("uuid", uuid);
			fileBO.set("fileName", sheetName + ".xls");
			fileBO.set("fileType", "xls");
			fileBO.set("fileSize", (long) bos.size());
			fileBO.set("createdDate", new Timestamp(System.currentTimeMillis()));
			fileBO.set("creator", MFormContext.getUser().getUserId());
			DataService dataService = (DataService) MFormContext.getService("DataService");
			dataService.save(fileBO);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return uuid;
	}
}
