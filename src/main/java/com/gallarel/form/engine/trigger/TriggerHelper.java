/*
 * Configures a sample flow-event trigger with a fixed status, event point, flow ids, event type
 * and start type, and reads the status of a trigger passed in.
 */
package com.gallarel.form.engine.trigger;

import com.gallarel.form.admin.custom.trigger.model.FormTrigger;

/**
 * 不同时点触发事件帮助类
 */
public class TriggerHelper
{
	/**
	 * 构造一个示例触发器，但返回null
	 * @return
	 */
	public FormTrigger getFormTrigger(){
		FormTrigger trigger = new FormTrigger();
		trigger.setStatus(0);
		trigger.setEventPoint(0);
		trigger.setCheckPointFlowId("LeaveFlow");
		trigger.setEventType(0);
		trigger.setStartType(1);
		trigger.setEventPdid("CarFlow");
		return null;
	}
	
	/**
	 * @param trigger
	 */
	public void dealWith(FormTrigger trigger){
		trigger.getStatus();
	}
}
