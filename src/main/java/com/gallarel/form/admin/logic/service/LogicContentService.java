/*
 * Contract for reading one LogicContent by its logic UUID and writing it back.
 */
package com.gallarel.form.admin.logic.service;

import com.gallarel.form.admin.logic.model.LogicContent;

public interface LogicContentService
{
    public LogicContent getContentByLogicUuid(String logicUuid);
    
    public void updateLogicContent(LogicContent logicContent);
}
