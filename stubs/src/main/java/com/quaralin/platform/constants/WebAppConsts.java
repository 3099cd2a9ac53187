// Stand-in for the platform's web application constants: the address the browser reaches this
// application at (scheme, host and port of the current request) and the current session's id.
package com.quaralin.platform.constants;

import com.gallarel.extention.SessionContextHolder;

import javax.servlet.http.HttpServletRequest;

public class WebAppConsts {

	public static String getWebAppAddress() {
		HttpServletRequest request = SessionContextHolder.getRequest();
		// an offline page (FormOfflineServlet) names its resources relative to the saved file
		if (request == null || "true".equals(request.getAttribute("matrix-form-offline"))) {
			return "";
		}
		return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
	}

	public static String getSessionId() {
		HttpServletRequest request = SessionContextHolder.getRequest();
		return request == null ? "" : request.getSession().getId();
	}
}
