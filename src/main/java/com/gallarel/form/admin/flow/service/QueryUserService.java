/*
 * Contract for user lookups: by sequence id or for all users as a string, and by entity id or a
 * pair of condition strings as lists of SDO DataObjects.
 */
package com.gallarel.form.admin.flow.service;

import commonj.sdo.DataObject;

import java.util.List;

public interface QueryUserService {
    public String getUserDataListBySeqId(String sequenceId);
    
    public String getAllUserDataList();
    
    public List<DataObject> getUserDataListByEntityId(String entityId);
    
    public List<DataObject> getUserInfoByCondition(String condition1, String codition2);
}
