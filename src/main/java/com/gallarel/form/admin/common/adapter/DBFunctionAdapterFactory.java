/*
 * Returns the date-function adapter for the database type in MFormContext's form properties. The
 * class name is this package plus the type plus DBFunctionAdapterImpl, so a type of Oracle yields
 * OracleDBFunctionAdapterImpl; each type is instantiated reflectively once and cached.
 */
package com.gallarel.form.admin.common.adapter;

import com.gallarel.form.api.MFormContext;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBFunctionAdapterFactory {

    private static final Log log = LogFactory.getLog(DBFunctionAdapterFactory.class);

    private static Map instances = new HashMap();

    public static DBFunctionAdapter getDBFunctionAdapter() {
        DBFunctionAdapter adapter = null;
        String db = MFormContext.getFormProperties().getDbType();
        try {
            if (instances.get(db) != null) {
                adapter = (DBFunctionAdapter)instances.get(db);
            } else {
                adapter =
                    (DBFunctionAdapter)Class.forName("com.gallarel.form.admin.common.adapter." + db +
                                                     "DBFunctionAdapterImpl").newInstance();
                instances.put(db, adapter);
            }
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                e.printStackTrace();
            }
            log.error("create " + db + "DBFunctionAdapterImpl error.", e);
            // Any lookup or instantiation failure, such as an unknown type, is logged and rethrown
            // unchecked, so a caller never receives null.
            throw new IllegalStateException("create " + db + "DBFunctionAdapterImpl error.", e);
        }

        return adapter;
    }

}
