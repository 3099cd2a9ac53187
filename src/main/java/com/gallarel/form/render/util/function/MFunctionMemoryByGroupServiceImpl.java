/*
 * Holds group-to-function links and the full function list in static fields that all callers
 * share. getInstance reloads both lists from the data service, and replaces the shared instance,
 * when the timestamp read from mf_function differs from the one seen on the previous call or when
 * no functions are loaded yet. The instance methods read those static lists, so getInstance must
 * run first. Access is resolved by matching link rows against the caller's group ids, and default
 * access comes from each function's isDefault flag.
 */
package com.gallarel.form.render.util.function;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

public class MFunctionMemoryByGroupServiceImpl implements MFunctionService {

    private static Long lastUpdateTime = null;

    /**
     * Function entities ordered by functionIndex; null until the first getInstance call loads
     * them.
     */
    private static List functions = null;

    /**
     * Link rows that pair a group id (mGroupUuid) with a function id, reloaded together with
     * functions.
     */
    private static List<DataObject> groupHasFunction = null;

    private static MFunctionMemoryByGroupServiceImpl instance = null;

    @Override
    public List getRoleFunctionByRoleId(List<String> roleList) {
        // An id is added once for each link row whose group is in roleList and whose function is
        // in functions, in link-row order. If groups A and B both link function F and both are
        // listed, F appears twice.
        List authorizedFunctionIds = new ArrayList();
        for (DataObject o : groupHasFunction) {
            for (DataObject function : (List<DataObject>)functions) {
                if (function.getString("functionId").equals(o.getString("functionId")) && roleList.contains(o.getString("mGroupUuid"))) {
                    authorizedFunctionIds.add(function.getString("functionId"));
                }
            }
        }
        return authorizedFunctionIds;
    }

    @Override
    public List getFunctionsById(String[] functionIds) {
        return null;
    }

    @Override
    public List setRoleFunctionCache(List roleId) {
        return null;
    }

    @Override
    public DataObject setFunctionCache(String functionId) {
        return null;
    }

    @Override
    public List getOverallFunctionCache() {
        List defaultFunctionIds = new ArrayList();
        // Collects, in functionIndex order, the ids of functions whose isDefault flag is set.
        for (DataObject function : (List<DataObject>)functions) {
            if (function.getBoolean("isDefault")) {
                defaultFunctionIds.add(function.getString("functionId"));
            }
        }
        return defaultFunctionIds;
    }

    @Override
    public List setOverallFunctionCache() {
        return null;
    }

    @Override
    public void deleteFunctionCache(String functionId) {
    }

    @Override
    public void deleteRoleFunctionCache(String roleId) {
    }

    @Override
    public void deleteFunction4RIdAndFId(String roleId, String functionId) {
    }

    public static MFunctionMemoryByGroupServiceImpl getInstance() {
        String functionConnection = "foundation.group.GroupHasFunction";
        // The timestamp is queried on every call, even when nothing is reloaded.
        Long timeValue = getLastUpdateDate();
        // Reload when the last-update timestamp changed or nothing is cached yet
        if (((timeValue == null && lastUpdateTime == null) || (timeValue != null && lastUpdateTime != null && timeValue.longValue() == lastUpdateTime.longValue())) && functions != null) {}
        else {
            DataService dataService = (DataService)MFormContext.getService("DataService");
            groupHasFunction = dataService.queryList("from " + functionConnection, null);
            functions = dataService.queryList("from foundation.function.Function  order by functionIndex", null);
            instance = new MFunctionMemoryByGroupServiceImpl();
        }
        // The timestamp is stored after either branch, so the next call compares against the value
        // just read.
        lastUpdateTime = timeValue;
        return instance;
    }

    /**
     * Reads M_LAST_UPDATE_TIME from the mf_function row whose id is the configured default
     * department parent id. The value is parsed as a long through its string form, and a missing
     * value gives null. A non-numeric value makes Long.valueOf throw NumberFormatException.
     */
    private static Long getLastUpdateDate() {
        DataService dataService = (DataService)MFormContext.getService("DataService");
        String depRootId = MFSystemProperties.getInstance().getOrganizationTable().getDepParentIdDefault();
        Object lastUpdateTimeObj = dataService.querySqlValue("select M_LAST_UPDATE_TIME from mf_function where m_function_id='" + depRootId + "'", null, null);
        if (lastUpdateTimeObj != null) {
            return Long.valueOf(String.valueOf(lastUpdateTimeObj));
        }
        return null;
    }

    @Override
    public List getFunctions() {
        return functions;
    }

}
