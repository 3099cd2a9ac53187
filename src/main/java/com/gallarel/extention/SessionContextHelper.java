/*
 * Keeps a process-wide map from session id to HttpSession so a session can be found again by its
 * id, and passes the current request on to SessionContextHolder.
 */
package com.gallarel.extention;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Session helper for get,add,remove session by session id
 */
public class SessionContextHelper {
	private static Map<String, HttpSession> SESSION_MAP = new ConcurrentHashMap<String, HttpSession>();

	public static void setRequest(HttpServletRequest request) {
		SessionContextHolder.setRequest(request);
	}

	/**
	 * A null session is ignored, and a session whose id is already stored replaces the earlier
	 * entry.
	 */
	public static synchronized void addSession2Map(HttpSession session) {
		if (session != null)
			SESSION_MAP.put(session.getId(), session);
	}

	public static synchronized HttpSession getSession4Map(String sessionId) {
		if (sessionId != null)
			return SESSION_MAP.get(sessionId);
		return null;
	}

	public static synchronized void removeSession4Map(String sessionId) {
		if (sessionId != null)
			SESSION_MAP.remove(sessionId);
	}

}
