/*
 * Picks the FTID lookup from application settings: the Redis-backed service when Redis use is
 * enabled, otherwise the form-store one. Each call returns a new instance.
 */
package com.gallarel.form.render.util.ftid;

import com.gallarel.app.MAppProperties;

public class MFtidServiceFactory {
	
    public static MFtidService createMFtidService() {
        MFtidService instance = null;
        boolean isUsedRedis = MAppProperties.getIsUsedRedis();
        if (isUsedRedis) {
            instance = new MFtidRedisService();
        }else {
            instance = new MFtidMemoryService();
        }
        return instance;
    }
}
