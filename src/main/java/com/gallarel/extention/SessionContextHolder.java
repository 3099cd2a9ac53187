package com.gallarel.extention;

import javax.servlet.http.HttpServletRequest;

/**
 * The current HTTP request for code that is not handed it: the same slot as
 * com.gallarel.form.web.listener.SessionContextHolder, whose getRequest and getSession it shares,
 * open to this package's SessionContextHelper for setting.
 */
public class SessionContextHolder extends com.gallarel.form.web.listener.SessionContextHolder {

	public static void setRequest(HttpServletRequest request) {
		com.gallarel.form.web.listener.SessionContextHolder.setRequest(request);
	}
}
