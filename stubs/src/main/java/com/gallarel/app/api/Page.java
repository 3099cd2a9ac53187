// Stand-in for the platform's page of query results (app API, not served by any registry).
package com.gallarel.app.api;

import java.util.List;

public interface Page {

	/** The rows of this page. */
	List getDataList();

	/** The number of rows of the whole result. */
	long getTotalSize();

	int getPageSize();

	/** 1-based. */
	int getCurrentPageNumber();

	int getTotalPageNumber();
}
