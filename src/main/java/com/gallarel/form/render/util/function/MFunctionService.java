/*
 * Contract shared by the in-memory and Redis-backed function services. It covers resolving the
 * function ids granted to groups or roles, the default function ids and the function entities,
 * plus hooks to fill and remove cached entries. getFunctions returns the function list that the
 * implementation treats as current.
 */
package com.gallarel.form.render.util.function;

import commonj.sdo.DataObject;

import java.util.List;

public abstract interface MFunctionService {
    public abstract List getRoleFunctionByRoleId(List<String> roleId) throws Exception;

    public abstract List getFunctionsById(String[] functionIds);

    public abstract List setRoleFunctionCache(List roleId);

    public abstract DataObject setFunctionCache(String functionId);

    public abstract List getOverallFunctionCache();

    public abstract List setOverallFunctionCache();

    public abstract void deleteFunctionCache(String functionId);

    public abstract void deleteRoleFunctionCache(String roleId);

    public abstract void deleteFunction4RIdAndFId(String roleId, String functionId);

    public abstract List getFunctions();
}
