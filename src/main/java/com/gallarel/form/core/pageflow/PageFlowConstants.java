/*
 * Holds two shared string constants, named for general and detailed flow logs.
 */
package com.gallarel.form.core.pageflow;

public class PageFlowConstants {

	public static final String LOG = "PageFlow";

	public static final String DETAIL_LOG = "PageFlowDetail";
	
}
