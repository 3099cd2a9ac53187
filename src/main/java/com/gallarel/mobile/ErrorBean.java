package com.gallarel.mobile;

/**
 * One entry of the Excel import report (DataValidateService.uploadExcelXls): the message and, where
 * the entry points at a cell, its 1-based row and column (null for an entry that names no cell).
 */
public class ErrorBean {

	private Integer rowNum;
	private Integer colNum;
	private String message;

	public Integer getRowNum() {
		return rowNum;
	}

	public void setRowNum(Integer rowNum) {
		this.rowNum = rowNum;
	}

	public Integer getColNum() {
		return colNum;
	}

	public void setColNum(Integer colNum) {
		this.colNum = colNum;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
