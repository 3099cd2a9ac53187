/*
 * Checks ExportExcel.excelExport without a servlet container. A dynamic proxy implements
 * HttpServletResponse, and the bytes written to its output stream are read back as an HSSF
 * workbook. The header row and the one data row are then compared with the title map and the
 * exported flow.
 */
package com.gallarel.office.performance.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

public class ExportExcelTest {

	@Test
	public void penetrationExportWritesTitlesAndRowsInTitleMapOrder() throws Exception {
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		final Map<String, String> headers = new HashMap<String, String>();
		// Only getOutputStream and setHeader are handled: the first returns a stream that copies
		// every byte into body, and the second records the header in headers.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletResponse.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("getOutputStream")) {
							return new ServletOutputStream() {
								public void write(int b) {
									body.write(b);
								}
								public boolean isReady() {
									return true;
								}
								public void setWriteListener(WriteListener l) {
								}
							};
						}
						if (m.getName().equals("setHeader")) {
							headers.put((String) args[0], (String) args[1]);
						}
						// Every other response method returns null, so a method with a primitive
						// return type would make the proxy throw NullPointerException if
						// excelExport called it.
						return null;
					}
				});
		ExportFlow flow = new ExportFlow();
		flow.setTitle("Leave");
		flow.setStarter("alice");
		flow.setIsover("是");
		// Insertion order sets the columns: title 0, starter 1, term 2, isover 3, as the header
		// assertions below expect.
		Map<String, String> titleMap = new LinkedHashMap<String, String>();
		titleMap.put("title", "标题");
		titleMap.put("starter", "发起人");
		titleMap.put("term", "处理期限");
		titleMap.put("isover", "是否结束");

		new ExportExcel().excelExport(Arrays.asList(flow), titleMap, "穿透查询", response);

		assertTrue(headers.get("Content-Disposition").startsWith("attachment;filename="));
		// The sheet is looked up by the name passed as the third argument of excelExport.
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(body.toByteArray())).getSheet("穿透查询");
		assertEquals("标题", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("是否结束", sheet.getRow(0).getCell(3).getStringCellValue());
		assertEquals("Leave", sheet.getRow(1).getCell(0).getStringCellValue());
		assertEquals("alice", sheet.getRow(1).getCell(1).getStringCellValue());
		// term is never set on the flow, so its cell is expected to hold an empty string.
		assertEquals("", sheet.getRow(1).getCell(2).getStringCellValue());
		assertEquals("是", sheet.getRow(1).getCell(3).getStringCellValue());
	}
}
