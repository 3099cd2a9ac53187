// Stand-in for the platform's page value object: the rows of one page, the 0-based first row, the
// page size and the size of the whole result.
package com.gallarel.app.api.model;

import com.gallarel.app.api.Page;

import java.util.List;

public class PageVO implements Page {
	private List dataList;
	private int startRow;
	private int pageSize;
	private int totalSize;

	public PageVO(List dataList, int startRow, int pageSize, int totalSize) {
		this.dataList = dataList;
		this.startRow = startRow;
		this.pageSize = pageSize;
		this.totalSize = totalSize;
	}

	public List getDataList() {
		return dataList;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getCurrentPageNumber() {
		return pageSize <= 0 ? 1 : startRow / pageSize + 1;
	}

	public int getTotalPageNumber() {
		return pageSize <= 0 ? 1 : (totalSize + pageSize - 1) / pageSize;
	}
}
