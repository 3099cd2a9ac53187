/*
 * Builds the HTML for a loading placeholder div whose inline script calls Matrix.showLoading()
 * when the browser renders it.
 */
package com.gallarel.presentation.core.ui.util;

public class PageLoadingHelper {

	public PageLoadingHelper() {
		super();
	}
	
	public static String getLoadingContent(){
		StringBuffer loading =new StringBuffer();
		loading.append("<div id='loading' name='loading' class='loading'>");
		loading.append("<script>Matrix.showLoading();</script>");
		loading.append("</div>");
		return loading.toString();
	}

}
