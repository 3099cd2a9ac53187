/*
 * Groups string keys for trigger definitions. The first block holds the root name trigger and the
 * twenty FormTrigger property names, spelled exactly as its fields. It also holds the dataMapping,
 * fromId and toId names. The later blocks hold fixed option values such as startup, stop,
 * flowBeginning and triggerFlow.
 */
package com.gallarel.form.admin.custom.trigger.model;

public interface TriggerConstants {

	public static final String TRIGGER = "trigger";	

	/**
	 * Each of these values equals a FormTrigger field name, so a renamed field no longer matches
	 * its constant unless both change together.
	 */
	public static final String NAME ="name";
	public static final String STATUS = "status"; 
	
	public static final String EVENTPOINT = "eventPoint"; 
	public static final String BEFORECONTROL = "beforeControl";  
	public static final String CHECKPOINTFLOWID ="checkPointFlowId"; 
	public static final String CHECKPOINTID ="checkPointId";  
	public static final String FIRSTCONDITION = "firstCondition"; 
	
	public static final String EVENTTYPE = "eventType";
	public static final String STARTTYPE ="startType"; 
	public static final String EVENTUSERID = "eventUserId";
	public static final String EVENTFLOWID = "eventFlowId"; 
	public static final String EVENTADID = "eventAdid"; 
	public static final String EVENTPDID = "eventPdid"; 
	
	public static final String RECEIVERID = "receiverId"; 
	public static final String RECEIVERNAME = "receiverName"; 
	public static final String MSGCONTENT = "msgContent"; 
	
	public static final String TARGETFORMID = "targetFormId"; 
	public static final String OPERATETYPE = "operateType"; 
	public static final String CONDITIONCOPYLIST = "conditionCopyList"; 
	public static final String COPYLIST = "copyList";
	/**
	 * These three are not FormTrigger field names.
	 */
	public static final String DATAMAPPING = "dataMapping"; 
	public static final String FROMID = "fromId"; 
	public static final String TOID = "toId";
	
	/**
	 * From here on the values are option strings rather than property names, and each differs from
	 * every other constant value.
	 */
	public static final String STARTUP = "startup";
	public static final String STOP = "stop";
	
	public static final String FLOWBEGINNING ="flowBeginning";
	public static final String BEGINFLOW ="beginFlow";
	
	public static final String PASSCHECKEDPOINT ="passCheckedPoint";
	public static final String MEETCONDITIONFIRST ="meetConditionFirst";
	
	
	public static final String FLOWENDED ="flowEnded";
	public static final String ENDFLOW ="endFlow";
	
	public static final String MEETCONDITIONEVERYTIME ="meetConditionEveryTime";
	
	public static final String CURRENTFLOWSTARTER ="currentFlowStarter";
	public static final String POINTEDPERSON ="pointedPerson";
	public static final String SELECTEDPOINT ="selectedPoint";
	
	public static final String TRIGGERFLOW = "triggerFlow";			
	
	public static final String SENDMESSAGE = "sendMessage";
	
	public static final String DATASET = "dataSet";
	
	public static final String STARTBEFORECONTROL = "startBeforControl";
	public static final String UNSTARTBEFORECONTROL = "unStartBeforControl";
	
	public static final String TARCONDITION = "tarCondition";
}
