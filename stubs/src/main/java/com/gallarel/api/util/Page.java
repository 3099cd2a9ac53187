/* Stand-in for the workflow engine (not in this repository): Page, written from its callers. */
package com.gallarel.api.util;

import java.util.List;

public interface Page {
	List getDataList();
	long getTotalSize();
	int getPageSize();
	int getCurrentPageNumber();
	int getTotalPageNumber();
	int getStartIndex();
}
