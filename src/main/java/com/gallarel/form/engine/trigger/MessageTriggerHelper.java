/*
 * Sends a manually triggered message to a resolved set of users. messageExcute expands the message
 * placeholders through MessageConvert, turns the trigger's receiver string into user ids with
 * getMessageUser, and adds one user message per id. The current user's name is the sender and the
 * trigger name is the title. getMessageUser reads the receiver string as semicolon-separated
 * condition:type entries and looks users up by process role, named person, department, role, or
 * department plus role, then removes duplicates.
 */
package com.gallarel.form.engine.trigger;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.IdentityStore;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.instance.task.Task;
import com.gallarel.client.foundation.message.MessageHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.foundation.domain.ProcessInstanceVO;
import com.gallarel.engine.foundation.organization.OrganizationDAO;
import com.gallarel.engine.foundation.processinstance.ProcessInsNotExist;
import com.gallarel.engine.foundation.processinstance.ProcessInstanceDAO;
import com.gallarel.engine.foundation.processinstance.ProcessInstanceStore;
import com.gallarel.extention.DBHelper;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.custom.trigger.model.FormTrigger;
import com.gallarel.form.api.MFormContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.context.MFacesContext;

/**
 * 手工触发消息
 */
public class MessageTriggerHelper
{
	/**
	 * 消息触发事件 
	 * @param trigger
	 */
	public void messageExcute(FormTrigger trigger){
		MessageHelper messageHelper = new MessageHelper();
		String content = trigger.getMsgContent();
		//首先将变量，转为真实的值
		content = MessageConvert.convertTextToValue(content);
		String receiveId = trigger.getReceiverId();
		List userList = getMessageUser(receiveId);
		 MFExecutionService service = (MFExecutionService)SessionContextHolder.getSession().getAttribute("ExecutionService");
        Map userMap = service.getIdentityService().getUserIdAndNameMap(userList);
		for (Object userId : userList){
			 // One message is added per resolved user id; the sender name comes from the logged-in
			 // user and the title from the trigger name.
			 messageHelper.addUserMessage((String)userId,MFormContext.getUser().getUserName(), trigger.getName(), "", content, "", 0);
			
		}
	}
	
	/**
	 * 接收消息人员类型， 
	 * 0 流程角色，1 指定人，2 指定组织，3 指定角色
	    4 指定部门角色
	 */
	public FormTrigger getFormTrigger(){
		// Builds a fixed sample trigger. The receiver admin:1 names user admin as a specified
		// person, and the content mixes one form-variable token with date and org tokens that
		// MessageConvert replaces.
		FormTrigger trigger = new FormTrigger();
		trigger.setStatus(0);
		trigger.setEventPoint(0);
		trigger.setCheckPointFlowId("LeaveFlow");
		trigger.setEventType(1);
		trigger.setStartType(1);
		trigger.setMsgContent("#{leaveEntityVar.userName}[currentMonth_end_date][lastQuarter_end_date][loger_id][loger_name][loger_deptId][loger_deptName][loger_orgId][loger_orgName]");
		trigger.setReceiverId("admin:1");
		return trigger;
	}
	
	
	private MFExecutionService getExecutionService(){
		// Reads the execution service from the faces session map under the same key that
		// messageExcute reads through SessionContextHolder.
		Map map = MFacesContext.getCurrentInstance().getExternalContext().getSessionMap();
		MFExecutionService service = (MFExecutionService)map.get("ExecutionService");
		return service;
	}
	public List getMessageUser(String receiveId){
		DataService dataService = (DataService)MFormContext.getService("DataService");
	    List userList = new ArrayList();
	    // A null, empty or blank receiver string yields an empty list.
	    if(receiveId==null || receiveId.trim().length()<=0){
			return userList;
		}
	    String[] receiveArr = receiveId.split(";");
	    
	    for(int i=0;i<receiveArr.length;i++){
	    	String receiveElement = receiveArr[i];
	    	// Each entry has the form condition:type, for example admin:1 or d1,r2:4; an entry
	    	// without a colon makes receiveParts[1] throw.
	    	String[] receiveParts = receiveElement.split(":");
	    	String receiveCon = receiveParts[0];//人员条件
	    	String receiveType = receiveParts[1];//接受人类型
	    	Connection conn = DBHelper.getConnection();
	    	IdentityStore orgStore = OrganizationDAO.getOrganizationStore();
	    	
	    	// Type 0 recognises the conditions [now_executor], [flow_start] and [back_executor];
	    	// any other condition adds nobody.
	    	if("0".equals(receiveType)){//流程角色：现行流转人，流程发起人，退回执行人
	    		if("[now_executor]".equals(receiveCon)){
	    			   MFUser user = MFormContext.getUser();
	    		       String userId = user.getUserId();
	    		       userList.add(userId);
	    		}else if("[flow_start]".equals(receiveCon)){
	    			//根据piid找出流程的创建人
	    			String piid = MFormContext.getParameter("piid");
	    			ProcessInstanceStore processStore =  ProcessInstanceDAO.getProcessInstanceStore();
	    			ProcessInstanceVO processIns;
					try {
						// Without a piid request parameter, the current user counts as the process
						// starter; lookup errors are printed and that entry adds nobody.
						if(piid!=null && piid.trim().length()>0){
							processIns = processStore.getProcessInsByIdForQuery(piid, conn);
							String procStarter = processIns.getCreator();
							userList.add(procStarter);
						}
						else{
							MFUser user = MFormContext.getUser();
		    		        String userId = user.getUserId();
		    		        userList.add(userId);
						}
					} catch (MFFoundationException e) {
						e.printStackTrace();
					} catch (ProcessInsNotExist e) {
						e.printStackTrace();
					}
	    		}else if("[back_executor]".equals(receiveCon)){//退回执行人
	    			//从参数中获取taskId
	    			String taskId = MFormContext.getParameter("taskId");
	    			 MFExecutionService service = getExecutionService();
	    			// The back executor is the starter id of the task named by the taskId request
	    			// parameter.
	    			Task task = service.getTaskById(taskId);
	    			String backExecutor = task.getStarterId();
	    			userList.add(backExecutor);
	    		}
	    		
	    	}else if("1".equals(receiveType)){//指定人
	    		userList.add(receiveCon);
	    	}else if("2".equals(receiveType)){
	    		String depId = receiveCon;
	    		List userIds = orgStore.getUserIdsInDep(depId, conn);
	    		userList.addAll(userIds);
	    	}else if("3".equals(receiveType)){//指定角色
	    		String roleId = receiveCon;
	    		List roleUserIds = orgStore.getUserIdsWithRole(roleId, null, conn);
	    		userList.addAll(roleUserIds);
	    	}else if("4".equals(receiveType)){//指定部门角色
	    		// The condition holds depId,roleId separated by a comma, and only users who belong
	    		// to both are added.
	    		String[] depAndRole = receiveCon.split(",");
	    		String depId = depAndRole[0];
	    		String roleId = depAndRole[1];
	    		List userIds = orgStore.getUserIdsInDepAndRole(depId, roleId, conn);
	    		userList.addAll(userIds);
	    	}
	    }
	    
	    //去除重复元素
	    for(int m = 0;m<userList.size()-1;m++){
	    	// Later duplicates are removed and first occurrences kept in order. Scanning j
	    	// downward keeps indexes valid after each removal, so [a,b,a,c,b] becomes [a,b,c].
	    	for(int j = userList.size()-1;j>m;j--){
	    		if(userList.get(j).equals(userList.get(m))){
	    			userList.remove(j);
	    		}
	    	}
	    }
	    return userList;
	}
	
	

}
