// Stand-in for the platform's app API context: Spring beans by name, and a per-thread flag by which
// data processors ask for their next queries to be cached.
package com.gallarel.app.api;

import com.gallarel.extention.SpringContextHolder;

public class AppContext {

	private static final ThreadLocal<Boolean> QUERY_CACHED = new ThreadLocal<Boolean>();

	public static Object getService(String name) {
		return SpringContextHolder.getBean(name);
	}

	public static void setQueryCachedFlag(boolean cached) {
		QUERY_CACHED.set(Boolean.valueOf(cached));
	}

	public static boolean isQueryCached() {
		return Boolean.TRUE.equals(QUERY_CACHED.get());
	}
}
