/*
 * Passes logic content reads and writes straight through to the injected DAO, with Spring opening
 * a transaction around each public call.
 */
package com.gallarel.form.admin.logic.service;

import com.gallarel.form.admin.logic.foundation.LogicContentDao;
import com.gallarel.form.admin.logic.model.LogicContent;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class LogicContentServiceImpl implements LogicContentService
{
    /**
     * Injected by bean name, so a bean called logicContentDao must exist. The setter below also
     * allows direct wiring.
     */
    @Resource(name = "logicContentDao")
    LogicContentDao logicContentDao;
    
    @Override
    public LogicContent getContentByLogicUuid(String logicUuid)
    {
        return logicContentDao.getContentByLogicUuid(logicUuid);
    }


    @Override
    public void updateLogicContent(LogicContent logicContent)
    {
        this.logicContentDao.saveOrUpdateLogicContent(logicContent);
    }
    
    
    public LogicContentDao getLogicContentDao()
    {
        return logicContentDao;
    }

    public void setLogicContentDao(LogicContentDao logicContentDao)
    {
        this.logicContentDao = logicContentDao;
    }
}
