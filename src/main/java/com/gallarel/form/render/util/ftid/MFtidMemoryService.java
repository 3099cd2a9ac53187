/*
 * Returns the latest FTID for a form id by asking the form store each time, with nothing cached,
 * so deleting a cache entry has nothing to do.
 */
package com.gallarel.form.render.util.ftid;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.engine.foundation.FormStore;

public class MFtidMemoryService implements MFtidService {

    @Override
    public String getFtid(String fdId) {
        FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
        return formStore.getLatestFTIDByFDID(fdId);
    }

    @Override
    public void deleteFtidCache(String fdId) {
    }

}
