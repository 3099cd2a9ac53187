/*
 * Builds an HTML loading div whose inline script calls Matrix.showLoading(), and returns it as a
 * string for embedding in a page.
 */
package com.gallarel.presentation.core.ui.util;

/** 
 * @Description:系统页面加载辅助
 */
public class PageLoadingHelper {

	public static String getLoadingContent(){
		StringBuffer loading=new StringBuffer();
	
		loading.append("<div id='loading' name='loading' class='loading'>");
		loading.append("<script>Matrix.showLoading();</script>");
		loading.append("</div>");

		return loading.toString();
	}
}
