/*
 * Contract for tenant-scoped LogicInfo work: checking a service name or display name for clashes,
 * loading an entry by mid, and saving it.
 */
package com.gallarel.form.admin.logic.service;

import com.gallarel.form.admin.logic.model.LogicInfo;

public interface LogicInfoService
{
    public boolean validateServiceName(String serviceName,String tenantId);
    
    public LogicInfo getLogicInfoByMid(String mid,String tenantId);
    
    public void updateLogicInfo(LogicInfo logicInfo);
    
    public boolean validateNameisRepeat(String mid,String tenantId,String name);
}
