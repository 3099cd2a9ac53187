package com.gallarel.form.core.web;

import java.util.Map;

import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;

public class AjaxUtils {
	public static String RENDER_KIT_ID = "MATRIX_AJAX"; // ajax 渲染器ID

	public static final String AJAX_REQUEST_KEY = "X-Requested-With";
	public static final String AJAX_REQUEST_VALUE = "XMLHttpRequest";

	public static boolean isAjaxRequest(MFacesContext context) {
		Object requestObj = context.getExternalContext().getRequest();
		// Non-servlet requests, such as portlet ones, are never treated as ajax.
		if (!(requestObj instanceof HttpServletRequest)) {
			return false;
		}

		// The header name is looked up among request parameters, not HTTP headers, so only a
		// parameter named X-Requested-With with value XMLHttpRequest counts.
		Map<String, String> headerMap = context.getExternalContext().getRequestParameterMap();
		String ajaxValue = headerMap.get(AJAX_REQUEST_KEY);

		if (ajaxValue != null && AJAX_REQUEST_VALUE.equals(ajaxValue)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True when the browser itself marked the request as ajax, in the X-Requested-With header
	 * (isAjaxRequest looks at a request parameter of that name instead).
	 */
	public static boolean isRealAjaxRequest(MFacesContext context) {
		Object requestObj = context.getExternalContext().getRequest();
		if (!(requestObj instanceof HttpServletRequest)) {
			return false;
		}
		return AJAX_REQUEST_VALUE.equals(((HttpServletRequest) requestObj).getHeader(AJAX_REQUEST_KEY));
	}

}
