/* Stand-in for the workflow engine (not in this repository): BasicPage, written from its callers. */
package com.gallarel.engine.foundation.domain;

import com.gallarel.api.util.Page;
import java.io.Serializable;
import java.util.List;

public class BasicPage implements Page, Serializable {
	private List dataList;
	private int startIndex;
	private int pageSize;
	private long totalSize;

	public BasicPage(List dataList, int startIndex, int pageSize, long totalSize) {
		this.dataList = dataList;
		this.startIndex = startIndex;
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

	public int getStartIndex() {
		return startIndex;
	}

	public int getCurrentPageNumber() {
		return pageSize <= 0 ? 1 : startIndex / pageSize + 1;
	}

	public int getTotalPageNumber() {
		return pageSize <= 0 ? 1 : (int) ((totalSize + pageSize - 1) / pageSize);
	}
}
