/*
 * Contract for importing an uploaded spreadsheet stream, where compareSign selects the file format
 * and a status string is returned.
 */
package com.gallarel.office.attendance.service;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract interface ReadExcelService {
	public abstract String readExcel(InputStream inputStream,HttpServletRequest paramHttpServletRequest,
			HttpServletResponse paramHttpServletResponse,String compareSign);


}
