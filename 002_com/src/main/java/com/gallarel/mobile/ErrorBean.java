package com.gallarel.mobile;

/**
 * One entry of the Excel import report (DataValidateService.uploadExcelXls): the message and, where
 * the entry points at a cell, its 1-based row and column.
 */
public class ErrorBean {

	private int rowNum;
	private int colNum;
	private String message;

	public int getRowNum() {
		return rowNum;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	public int getColNum() {
		return colNum;
	}

	public void setColNum(int colNum) {
		this.colNum = colNum;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
