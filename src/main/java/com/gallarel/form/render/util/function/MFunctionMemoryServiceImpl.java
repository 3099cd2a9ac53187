/*
 * Keeps role-to-function links and the full function list in static fields that all callers share.
 * getInstance reloads both lists, and builds a new shared instance, when the mf_function timestamp
 * differs from the one seen last time or when no functions are loaded. The instance methods depend
 * on those lists being loaded. Access is found by matching link rows on roleId against the given
 * role ids, and default access comes from each function's isDefault flag.
 */
package com.gallarel.form.render.util.function;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

public class MFunctionMemoryServiceImpl implements MFunctionService {

    private static Long lastUpdateTime = null;

    private static List functions = null;

    /**
     * Link rows pairing a roleId with a functionId, loaded together with functions.
     */
    private static List<DataObject> roleHasFunctions = null;

    private static MFunctionMemoryServiceImpl instance = null;

    @Override
    public List getRoleFunctionByRoleId(List<String> roleList) {
        List authorizedFunctionIds = new ArrayList();
        // The result keeps link-row order and holds one entry for each link row whose role is
        // listed. A function linked to two listed roles is returned twice.
        for (DataObject o : roleHasFunctions) {
            o.getString("roleId");
            for (DataObject function : (List<DataObject>)functions) {
                if (function.getString("functionId").equals(o.getString("functionId")) && roleList.contains(o.getString("roleId"))) {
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
        // Default ids come back in the functionIndex order of the loaded list.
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

    public static MFunctionMemoryServiceImpl getInstance() {
        // One query runs on every call to read the timestamp, whether or not a reload follows.
        Long timeValue = getLastUpdateDate();
        // Reload when the last-update timestamp changed or nothing is cached yet
        if (((timeValue == null && lastUpdateTime == null) || (timeValue != null && lastUpdateTime != null && timeValue.longValue() == lastUpdateTime.longValue())) && functions != null) {}
        else {
            DataService dataService = (DataService)MFormContext.getService("DataService");
            roleHasFunctions = dataService.queryList("from foundation.function.RoleHasFunction", null);
            functions = dataService.queryList("from foundation.function.Function  order by functionIndex", null);
            instance = new MFunctionMemoryServiceImpl();
        }
        // The timestamp is recorded on both paths, so the next call compares against it.
        lastUpdateTime = timeValue;
        return instance;
    }

    /**
     * The timestamp is read from the mf_function row keyed by the configured default department
     * parent id and converted with Long.valueOf on its string form. No row or value gives null,
     * which equals a stored null.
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
