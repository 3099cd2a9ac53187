/*
 * Implements the LogicInfo operations over two DAOs and keeps each logic entry in step with its
 * catalog node of type 15. An update writes the LogicInfo, then copies its name onto that node.
 * Name-repeat checks go through the catalog DAO, and service-name checks go through the logic DAO.
 * The class-level @Transactional runs each public method in a Spring transaction, so the two
 * writes of an update share one transaction.
 */
package com.gallarel.form.admin.logic.service;

import com.gallarel.form.admin.catalog.foundation.CatalogDao;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.logic.foundation.LogicInfoDao;
import com.gallarel.form.admin.logic.model.LogicInfo;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class LogicInfoServiceImpl implements LogicInfoService
{
    @Resource(name = "logicInfoDao")
    LogicInfoDao logicInfoDao;

    @Resource(name = "catalogDao")
    CatalogDao catalogDao;
    @Override
    public boolean validateServiceName(String serviceName,String tenantId)
    {

        List logicInfoList = logicInfoDao.getLogicInfoListByServiceName(serviceName,tenantId);
        // A null or empty result means the name is free. Any match means the name is taken and the
        // method returns false.
        if (logicInfoList != null && logicInfoList.size() > 0)
        {
            return false;
        }
        return true;
    }


    @Override
    public LogicInfo getLogicInfoByMid(String mid,String tenantId)
    {
        return logicInfoDao.getLogicInfoByMid(mid,tenantId);
    }


    @Override
    public void updateLogicInfo(LogicInfo logicInfo)
    {
        String mid=logicInfo.getMid();
        String tenantId=logicInfo.getTenantId();
        String name=logicInfo.getName();
        logicInfoDao.updateLogicInfo(logicInfo);
        
        // If no type-15 node exists for this mid, component is null. setName then throws after the
        // LogicInfo write, and Spring rolls the transaction back on that runtime exception.
        CatalogInfo component = catalogDao.getCompByMidAndType(mid,15, tenantId);
        component.setName(name);
        catalogDao.updateCatalog(component);
    }


    @Override
    public boolean validateNameisRepeat(String mid, String tenantId, String name)
    {
        CatalogInfo comp = catalogDao.getCompByMidAndType(mid,15, tenantId);
        // Builds a probe node with the candidate name and the existing node's tenant, type, uuid
        // and parent, and leaves the repeat decision to the catalog DAO.
        CatalogInfo formNode = new CatalogInfo();
        formNode.setName(name);
        formNode.setTenantId(comp.getTenantId());
        formNode.setType(comp.getType());
        formNode.setUuid(comp.getUuid());
        formNode.setParentUuid(comp.getParentUuid()); 
        return catalogDao.validateNameIsRepeat(formNode);
    }

    
    public LogicInfoDao getLogicInfoDao()
    {
        return logicInfoDao;
    }

    public void setLogicInfoDao(LogicInfoDao logicInfoDao)
    {
        this.logicInfoDao = logicInfoDao;
    }
}
