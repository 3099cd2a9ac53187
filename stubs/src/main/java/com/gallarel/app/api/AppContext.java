// Stand-in for the platform's app API context: Spring beans by name, and the query cache a data
// processor asks for while several look-up tables of one form read the same rows (kept by the data
// service, per thread).
package com.gallarel.app.api;

import com.gallarel.commonservice.data.DataServiceImpl;
import com.gallarel.extention.SpringContextHolder;

public class AppContext {

	public static Object getService(String name) {
		return SpringContextHolder.getBean(name);
	}

	public static void setQueryCachedFlag(boolean cached) {
		DataServiceImpl.cacheQueries(cached);
	}
}
