/*
 * Picks a new Redis-backed service when the Redis setting is on, otherwise the shared in-memory
 * instance.
 */
package com.gallarel.form.render.util.code;

import com.gallarel.app.MAppProperties;

public class MCodeServiceFactory {
	
	public static MCodeService createMCodeService() {
		if (MAppProperties.getIsUsedRedis()) {
			return new McodeRedisServiceImpl();
		} else {
			return McodeMemoryServiceImpl.getInstance();
		}
	}

}
