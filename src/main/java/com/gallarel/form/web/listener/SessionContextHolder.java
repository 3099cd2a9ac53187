package com.gallarel.form.web.listener;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Makes the current HTTP request available to code that is not handed it, one slot per thread.
 */
public class SessionContextHolder {
	/**
	 * ThreadLocal keeps concurrent requests on different threads apart; each thread sees only the
	 * request it set.
	 */
	private static final ThreadLocal<HttpServletRequest> requestLocal = new ThreadLocal<HttpServletRequest>();

	public static HttpServletRequest getRequest() {
		return requestLocal.get();
	}

	/**
	 * Binds or clears the request of this thread (the listener, and helpers that run outside it).
	 */
	public static void setRequest(HttpServletRequest request) {
		requestLocal.set(request);
	}

	public static HttpSession getSession() {
		// Throws NullPointerException when no request is bound to the thread; getSession() creates
		// a session if none exists.
		return requestLocal.get().getSession();
	}
}
