/*
 * Returns a new Redis-backed function service when Redis use is enabled. Otherwise it returns the
 * shared group-based in-memory instance, reloaded first if its stored timestamp changed.
 */
package com.gallarel.form.render.util.function;

import com.gallarel.app.MAppProperties;

public class MFunctionServiceFactory {
	
    public static MFunctionService createMFunctionService() {
        MFunctionService instance = null;
        boolean isUsedRedis = MAppProperties.getIsUsedRedis() ;
        if (isUsedRedis) {
            instance = new MFunctionRedisServiceImpl();
        }else {
            instance = MFunctionMemoryByGroupServiceImpl.getInstance();
        }
        return instance;
    }
}
