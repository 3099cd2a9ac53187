/*
 * Resolves a form's latest FTID through a Redis hash that sits in front of the form store, and
 * removes hash entries on request. Both methods build the same field key: the id alone, or, when
 * group mode is on, the id followed by the current organisation id, kept in a separate hash. For
 * example, id "F1" with organisation "O9" becomes field "F1O9" in the group hash.
 */
package com.gallarel.form.render.util.ftid;

import com.gallarel.app.MAppContext;
import com.gallarel.app.MAppProperties;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.util.CommonUtil;
import com.gallarel.util.MJedisUtil;

public class MFtidRedisService implements MFtidService {
	
    private static String MATRIX_FORM_UUID="Matrix:FTID";
    
    private static String MATRIX_FORM_UUID_GROUP="Matrix:FTIDGROUP";

	@Override
	public String getFtid(String fdId) {
		String topKey = MATRIX_FORM_UUID;
		FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
		StringBuffer fdIdBuffer = new StringBuffer(fdId);
		if (MAppProperties.getInstance().isGroupEnable()) {
            fdIdBuffer.append(MAppContext.getOrgId());
            topKey = MATRIX_FORM_UUID_GROUP;
        }
        String ftid = MJedisUtil.getInstance().hget(topKey, fdIdBuffer.toString());
        // A missing or empty cached value falls back to the form store.
        if(CommonUtil.isNullOrEmpty(ftid)){
        	ftid = formStore.getLatestFTIDByFDID(fdId);
        	// A null result from the store is not written, so every later call for that id goes
        	// back to the store.
        	if(ftid != null){
            	MJedisUtil.getInstance().hset(topKey, fdIdBuffer.toString(), ftid);
        	}
        }
		return ftid;
	}

	@Override
	public void deleteFtidCache(String fdId) {
	    String topKey = MATRIX_FORM_UUID;
	    StringBuffer stringBuffer = new StringBuffer(fdId);
	    // The key must be built exactly as in getFtid, or the delete would target a field that was
	    // never written.
	    if (MAppProperties.getInstance().isGroupEnable()) {
            stringBuffer.append(MAppContext.getOrgId());
            topKey = MATRIX_FORM_UUID_GROUP;
        }
	    MJedisUtil.getInstance().hdel(topKey, stringBuffer.toString());
	}
}
