/*
 * A workflow component hook that writes the current status of a process instance into its
 * WF_INS_PROCESS row. execute uses the process instance id. When an activity instance is present,
 * the status is that activity's name; otherwise it is the fixed text 流程结束 (process ended). It runs
 * a parameterized UPDATE through the DataService on the data source named in the form properties.
 */
package com.gallarel.form.engine;

import com.gallarel.api.MFException;
import com.gallarel.api.instance.activity.ActivityInstance;
import com.gallarel.api.instance.process.ProcessInstance;
import com.gallarel.api.integration.ComponentContext;
import com.gallarel.api.integration.ComponentProvider;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

/**
 * 数据表单流程集成类
 * 
 */
public class FlowSupport implements ComponentProvider {
  /**
   * 更新流程的状态
   */
  @Override
  public void execute(ComponentContext context) throws MFException {
	  ProcessInstance procIns = context.getProcessIns();
    String piid = procIns.getPiid();
    String status = "流程结束";
    ActivityInstance actIns = context.getActivityIns();
    if (actIns != null)
    {
      status = actIns.getActivityName();
    }
    DataService dataService = (DataService) MFormContext.getService("DataService");
    // The order must match the placeholders: status fills EXATTRIBUTEH, then piid selects the row.
    String[] params = new String[]
    {
        status, piid
    };
    String dsName = MFormContext.getFormProperties().getDSName();
    String sql = "UPDATE WF_INS_PROCESS SET EXATTRIBUTEH=? WHERE PROCESS_INS_ID=?";
    dataService.executeSql(sql, params, dsName);
	
  }




}
