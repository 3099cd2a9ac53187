/*
 * Binds each HTTP request to its handling thread through SessionContextHolder when the container
 * starts the request, and unbinds it when the request ends.
 */
package com.gallarel.form.web.listener;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpServletRequest;

public class SessionContextListener implements ServletRequestListener {
	public void requestDestroyed(ServletRequestEvent requestEvent) {
		// Clearing the binding stops a reused thread from still exposing the finished request.
		SessionContextHolder.setRequest(null);
	}

	public void requestInitialized(ServletRequestEvent requestEvent) {
		if (!(requestEvent.getServletRequest() instanceof HttpServletRequest)) {
			throw new IllegalArgumentException("Request is not an HttpServletRequest: " + requestEvent.getServletRequest());
		}
		HttpServletRequest request = (HttpServletRequest) requestEvent.getServletRequest();
		SessionContextHolder.setRequest(request);
	}
}
