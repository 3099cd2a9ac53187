/*
 * Saves an edited workflow package from the HTTP session as a new template in one JDBC
 * transaction, and can move one running process instance onto it and rewire that instance's
 * activity rows. It also scans process and activity instances whose expiry is near or past,
 * messages the users holding open tasks, and records progress in the EXATTRIBUTEH flag so each
 * stage is sent once. Message links are built from the task together with business info found by
 * process instance id. A separate method stamps a catalog row with the current user and time. No
 * state is kept between calls; each method gets its execution service, DataService or connection
 * when it runs.
 */
package com.gallarel.flow.service;

import com.gallarel.api.MFExecutionAgent;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.instance.activity.ActivityInstance;
import com.gallarel.api.instance.task.Task;
import com.gallarel.api.template.activity.ActivityTemplate;
import com.gallarel.client.foundation.message.MessageHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.foundation.activityinstance.ActivityInstanceDAO;
import com.gallarel.engine.foundation.activityinstance.ActivityInstanceStore;
import com.gallarel.engine.foundation.domain.ProcessInstanceVO;
import com.gallarel.engine.foundation.processinstance.ProcessInstanceDAO;
import com.gallarel.engine.foundation.processinstance.ProcessInstanceStore;
import com.gallarel.engine.foundation.template.TemplateDAO;
import com.gallarel.engine.foundation.template.db.TemplateDBStore;
import com.gallarel.engine.service.async.AsyncServiceConstants;
import com.gallarel.engine.service.async.AsyncServiceRequest;
import com.gallarel.engine.service.async.MDBMessageSender;
import com.gallarel.extention.DBHelper;
import com.gallarel.flow.action.ActionConstants;
import com.gallarel.flow.action.CustomDiagramHelper;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.api.MFormContext;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.process.BasicProcessHeader;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.object.transition.Transition;
import com.gallarel.template.storage.db.PackageTemplateStore;
import com.gallarel.template.storage.db.StoreFactory;

import commonj.sdo.DataObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Has no fields, so calls share data only through the HTTP session, the database and the services
 * looked up from MFormContext.
 */
public class FlowServiceImpl implements FlowService {

	/**
	 * Expects the session to hold an execution service under "ExecutionService" and the edited
	 * package under ActionConstants.FLOW_MODEL, and returns the template id produced by
	 * uploadTemplate. Any exception inside the transaction undoes the upload, the instance
	 * migration and the source removal together, and is then rethrown.
	 */
	@Override
	public String saveWorkflowPackage(String type, String piid,
			HttpServletRequest request,String componentId,List adids,boolean isSubmit)
			throws Exception {
		MFExecutionService executionService =  (MFExecutionService)request.getSession().getAttribute("ExecutionService");
		WorkflowPackage workflowPackage = (WorkflowPackage)request.getSession().getAttribute(ActionConstants.FLOW_MODEL);
		// Only the first entry of the process map is used, both for the version copied onto the
		// package header and for the re-layout below.
		WorkflowProcess process = (WorkflowProcess)workflowPackage.getWorkflowProcesses().values().iterator().next();
		workflowPackage.getRedefinableHeader().setVersion(
				process.getRedefinableHeader().getVersion());
		CustomDiagramHelper diagramHelper = new CustomDiagramHelper();
		// The source id is kept before being cleared, because later steps migrate instances away
		// from it and cancel or delete the source package.
		String srcPtid = workflowPackage.getPkgTID();
		workflowPackage.setPkgTID(null);
		// The diagram is laid out again for the "custom" type, or when the source id starts with
		// "c_", and the process is put back under its own id.
		if("custom".equals(type)||(srcPtid!=null&&srcPtid.startsWith("c_"))){
			 diagramHelper.reLayoutDiagram(process);
			 workflowPackage.getWorkflowProcesses().put(process.getId(), process);
		}
		String ptid = null;
		Connection conn = null;
		conn =  DBHelper.getConnection();
		// the package, its processes and the removal of the source are saved in one transaction
		conn.setAutoCommit(false);
		try {
		PackageTemplateStore templateStore = StoreFactory.getTemplateStore();
		boolean isOverwrite =false;
		WorkflowProcess newProcess = null;
		// For "custom" the upload overwrites, and the process whose valid-to is set one second
		// into the past is also the definition passed to createInstances. newProcess stays null
		// otherwise, which is fine because createInstances is reached only inside the "custom"
		// branch.
		if("custom".equals(type)){
			isOverwrite = true;
			newProcess =  (WorkflowProcess)workflowPackage.getWorkflowProcesses().values().iterator().next();
			 newProcess.getProcessHeader().setValidTo(new Date(System.currentTimeMillis()-1000));
			 workflowPackage.getWorkflowProcesses().put(newProcess.getId(), newProcess);
		}
		// Runs on the shared connection, so the new template is rolled back if any later step
		// fails.
		ptid = templateStore.uploadTemplate(isOverwrite,workflowPackage,	executionService.getMFUser().getUserId(), conn);
		 // Migration needs a non-blank piid that is not the literal text "null", and only runs for
		 // the "custom" type.
		 if("custom".equals(type)&&piid!=null&&piid.trim().length()>0&&!"null".equals(piid)){
				ProcessInstanceStore whStore = ProcessInstanceDAO.getProcessInstanceStore();
				TemplateDBStore templateWHStore = TemplateDAO.getTemplateStore();
				// The instance's current template id is read before the upgrade, since it is the
				// "from" side of the activity id mapping and of the upgrade calls.
				ProcessInstanceVO processInstance = whStore.getProcessInsByIdForQuery(piid,conn);
				String orignPtid = processInstance.getPtid();
				WorkflowProcess process1 = templateWHStore.getProcessTempl(ptid,conn);
				String nextPkgtid = process1.getPackageTID();
				// Maps activity ids of the instance's old template to those of the new one; both
				// the activity and the task upgrades use this mapping.
				Map actIdsMapping = whStore.getActIdMapping(orignPtid, ptid, conn);
				
				// The process instance row is upgraded first, then its activity instances, then
				// its tasks, all on the same connection.
				whStore.upgradeProcessInstancesOfPI(piid, orignPtid, ptid,srcPtid,nextPkgtid,conn);

				whStore.upgradeActivityInstancesOfPI(piid, ptid, actIdsMapping,conn);

				whStore.upgradeTasksOfPI(piid, ptid, actIdsMapping,conn);
				// Only a submit rewires the current activity; a plain save stops after the
				// instances are upgraded.
				if(isSubmit){
				  createInstances(newProcess,ptid,componentId,piid,adids,conn);
				}
		 }	
		// There are three cases for the source. A "c_" source is cancelled once no process
		// instance refers to it. A non-"c_" source is deleted for any type other than "custom". A
		// non-"c_" source of the "custom" type is kept.
		if(srcPtid.startsWith("c_")){
			int count =getProcInsCount(srcPtid,conn);
			if(count==0){
			  TemplateDAO.getTemplateStore().cancelPublishedPackageModel(executionService.
					getMFUser().getUserId(), srcPtid,conn);
			}
		}else if(!"custom".equals(type)){
			TemplateDAO.getTemplateStore().deletePackageByPtid(srcPtid, conn);
		}
		conn.commit();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		} finally {
			// Runs after both commit and rollback, so later statements on this connection use
			// auto-commit again.
			conn.setAutoCommit(true);
		}
		return ptid;
	}
	
	/**
	 * Called with the newly uploaded ptid. Every exception is printed and rethrown unchecked, so
	 * the caller rolls back its transaction. Returns quietly when no current activity instance
	 * exists.
	 */
	private  void createInstances(WorkflowProcess processDef,String oldPtid,String curAdid,String piid,List adids,Connection conn){
		try{
		//在原模板获取当前活动实例IID
		   ActivityInstanceStore activityInstanceStore = ActivityInstanceDAO.getActivityInstanceStore();
		   // curAdid is the definition id of the activity the user is on. The latest instance of
		   // it under the new template is the row rewired at the end.
		   String curAiid = activityInstanceStore.getLatestActIIDByIds(piid, oldPtid, curAdid, conn);
		   if(curAiid==null||curAiid.trim().length()==0){
			   return;
		   }
		   ActivityInstance actIns = activityInstanceStore.getActivityInsById(curAiid, false, conn);
		   // The predecessor is the instance this activity was entered from; its id is the target
		   // of the transit request and becomes the parallel id.
		   String preAiid = actIns.getFromActInsId();
		   ActivityInstance preActIns  = activityInstanceStore.getActivityInsById(preAiid, false, conn);
		   //入口活动启动
		   String adid = preActIns.getAiid();
		   String atid = preActIns.getAtid();
		   // The time is taken before the transit request is sent, so the cleanup below covers
		   // task and activity rows received from this moment on.
		   Timestamp curTime = new Timestamp(System.currentTimeMillis());
		   String followingTdid = null;
		    DataService service = (DataService)MFormContext.getService("DataService");
		    // Every activity row of the process gets status 6. This goes through DataService, not
		    // through the conn passed in.
		    service.executeSql("update wf_ins_activity set status=6 where PROCESS_INS_ID=?", new Object[]{piid}, null);
		   	AsyncServiceRequest newRequest = new AsyncServiceRequest();
	        newRequest.setQueueType(AsyncServiceConstants.QUEUE_TRANSITIONQUEUE);
	        newRequest.setWFUser(MFormContext.getUser());
	        newRequest.setModule("ActivityIns");
	        newRequest.setService("TransitActivityIns");
	        // The transit request names the predecessor instance. followingTdid is only added when
	        // it is non-blank.
	        newRequest.setInputParameter("aiid", preAiid+"");
	        if(followingTdid!=null&&followingTdid.trim().length()>0){
	        	newRequest.setInputParameter("followingTdid", followingTdid);
	        }
	        MDBMessageSender.send(newRequest);
	        // Rows whose definition id is in adids survive the cleanup.
	        deleteOldActInsInfos(piid,adids,curTime,conn);
	         // get(0) throws when the predecessor's definition has no outgoing transition; the
	         // catch below wraps that as a RuntimeException.
	         List toTransitions = this.getTransitionsByFrom(processDef, preActIns.getAdid());
	         Transition toTransition = (Transition)toTransitions.get(0);
	         String toAdid = toTransition.getToDID();
	         String splitAtid = processDef.getActivity(toAdid).getATID();
	         // splitAiid is the latest instance of the activity that the first outgoing transition
	         // of the predecessor leads to.
	         String splitAiid = activityInstanceStore.getLatestActIID(piid, splitAtid, conn);
			 List fromTransitions2 = this.getTransitionsByTo(processDef, curAdid);
	         Transition transition2 = (Transition)fromTransitions2.get(0);
	         // The current instance becomes a parallel item. Its PARALLEL_ID is the predecessor,
	         // FROM_ACT_INS_ID is splitAiid, and FROM_TRANSITION_DID is the first transition
	         // entering curAdid.
	         updateActInsInfos(curAiid, preAiid, splitAiid, transition2.getId(),conn);
	    }catch(Exception e){
	    	e.printStackTrace();
	    	throw new RuntimeException(e);
	    }
	}
	
	/**
	 * Updates a single WF_INS_ACTIVITY row by ACTIVITY_INS_ID. An SQLException becomes an
	 * MFFoundationException, while an error when closing the statement is only printed.
	 */
	private void updateActInsInfos(String aiid, String parallId, String fromActInsId, String fromTranDid, Connection conn) throws MFFoundationException{
		PreparedStatement stmt = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("UPDATE WF_INS_ACTIVITY SET PARALLEL_ID = ?, FROM_ACT_INS_ID=?,FROM_TRANSITION_DID=?,IS_PARALLEL_ITEM=1 ");
			sql.append(" WHERE ACTIVITY_INS_ID = ? ");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, parallId);
			stmt.setString(2, fromActInsId);
			stmt.setString(3, fromTranDid);
			stmt.setString(4, aiid);

			stmt.executeUpdate();
		} catch (SQLException e) {
			throw new MFFoundationException(
					"Unable to update activity instance exptected timestamp of #"
							+ aiid);
		} finally {

			try {
				if (stmt != null)
					stmt.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes task rows, then activity rows, of the process that were received at or after curTime
	 * and whose ACTIVITY_DEF_ID matches none of adids. With adids ["A1","A2"] the filter is "(
	 * ACTIVITY_DEF_ID<>?  AND  ACTIVITY_DEF_ID<>? )", with piid in parameter 1, the time in 2,
	 * "A1" in 3 and "A2" in 4.
	 */
	private void deleteOldActInsInfos(String piid,List adids,Timestamp curTime,Connection conn ) throws MFFoundationException{
		PreparedStatement stmt = null;
		try {
			StringBuffer sql = new StringBuffer();
			StringBuffer adidsFilter = new StringBuffer();
			for(int i =0;i<adids.size();i++){
				if(i>0){
					adidsFilter.append(" AND ");
				}
				adidsFilter.append(" ACTIVITY_DEF_ID<>? ");
			}
			// Both deletes bind parameters in the same order, so the filter string can be built
			// once and reused.
			sql.append("DELETE FROM WF_INS_TASK WHERE PROCESS_INS_ID=? AND RECEIVED_DATE>=? AND  ");
			sql.append(" (");
			sql.append(adidsFilter.toString());
			sql.append(") ");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, piid);
			stmt.setTimestamp(2, curTime);
			for(int i =0;i<adids.size();i++){
				stmt.setString(3+i, (String)adids.get(i));
			}
			stmt.executeUpdate();
			// The first statement is closed here because stmt is reassigned, and finally only
			// closes the last one.
			stmt.close();
			sql = new StringBuffer();
			sql.append("DELETE FROM WF_INS_ACTIVITY WHERE PROCESS_INS_ID=? AND RECEIVED_DATE>=? AND  ");
			sql.append(" (");
			sql.append(adidsFilter.toString());
			sql.append(") ");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, piid);
			stmt.setTimestamp(2, curTime);
			for(int i =0;i<adids.size();i++){
				stmt.setString(3+i, (String)adids.get(i));
			}
			stmt.executeUpdate();

		} catch (SQLException e) {
			e.printStackTrace();
			throw new MFFoundationException(
					"Unable to delete activity instances");
		} finally {

			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Linear scan that keeps the process's transition order and returns an empty list when no
	 * transition starts at fromAdid.
	 */
	private List getTransitionsByFrom(WorkflowProcess process,String fromAdid) {
		   List list = new ArrayList();
		   List transitions = process.getTransitions();
		   Iterator iter = transitions.iterator();
		   while(iter.hasNext()){
			   Transition transition = (Transition)iter.next();
			   if(fromAdid.equals(transition.getFromDID())){
				   list.add(transition);
			   }
		   }
		return list;
	}
	
    /**
     * Same scan as getTransitionsByFrom but matching the target id; despite the parameter name,
     * fromAdid is compared with getToDID.
     */
    private List getTransitionsByTo(WorkflowProcess process,String fromAdid) {
		   List list = new ArrayList();
		   List transitions = process.getTransitions();
		   Iterator iter = transitions.iterator();
		   while(iter.hasNext()){
			   Transition transition = (Transition)iter.next();
			   if(fromAdid.equals(transition.getToDID())){
				   list.add(transition);
			   }
		   }
		return list;
	}

 /**
  * Handles one batch of process instances. It returns true when at least one was found and
  * messaged, false when nothing was due.
  */
 @Override
 public boolean notifyProcess(){
	    int notifyNumber = 2;
		DataService service = (DataService)MFormContext.getService("DataService");
		StringBuffer querySql = new StringBuffer();
		MFacesContext context =  MFacesContext.getCurrentInstance();
		// Both queries return the instance id and the minutes left until EXPIRED_DATE. An
		// unflagged instance is selected with 1 to 10 minutes left; the Oracle branch treats a
		// null flag as unflagged, the other branch an empty string. An instance flagged '1' is
		// selected once its time is 0 or less.
		if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
			querySql.append("select * from(select process_ins_id, ROUND(TO_NUMBER(EXPIRED_DATE - sysdate) * 24 * 60) " +
					"from wf_ins_process where (STATUS=2 OR STATUS=1) AND  ( (EXATTRIBUTEH is null and ( " +
					"ROUND(TO_NUMBER(EXPIRED_DATE - sysdate) * 24 * 60) > 0  and  ROUND(TO_NUMBER(EXPIRED_DATE - sysdate) * 24 *" +
					" 60) <= 10) )  or ( EXATTRIBUTEH='1' and  ROUND(TO_NUMBER(EXPIRED_DATE - sysdate) * 24 *" +
					" 60) <=0) ) ) a where rownum <= "
			+notifyNumber+" for update ");
		}else{
			querySql.append("select process_ins_id,TIMESTAMPDIFF(MINUTE,current_timestamp,EXPIRED_DATE) " +
						"from wf_ins_process where (STATUS=2 OR STATUS=1)"+
						" AND ");
			querySql.append(" ( (EXATTRIBUTEH='' and (TIMESTAMPDIFF(MINUTE,current_timestamp,EXPIRED_DATE) > 0 and TIMESTAMPDIFF(MINUTE,current_timestamp,EXPIRED_DATE) <= 10) ) ");
			querySql.append(" or ( EXATTRIBUTEH='1' and TIMESTAMPDIFF(MINUTE,current_timestamp,EXPIRED_DATE) <=0) )  limit "+notifyNumber+" ");
		}
		List expireInfos = service.querySqlList(querySql.toString(),null, null);
		Map infos = new HashMap();
		List piids = new ArrayList();
		List alertPiids = new ArrayList();
		List overduePiids = new ArrayList();
		for(int i=0;i<expireInfos.size();i++){
			Object[] values = (Object[])expireInfos.get(i);
			String piid = (String)values[0];
			// The minutes column is read through its string form, so it works whatever numeric
			// type the driver returns.
			int value  = Integer.valueOf(values[1]+"");
			// A value of 0 or less counts as overdue. For example, -3 goes to overduePiids and 7
			// goes to alertPiids.
			if(value<=0){
				overduePiids.add(piid);
			}else{
				alertPiids.add(piid);
			}
			piids.add(piid);
			infos.put(piid, value);
		}
		if(piids!=null&&piids.size()>0){
			for(int i =0;i<piids.size();i++){
				String piid = (String)piids.get(i);
				// Fetches the open tasks of the instance (status 1 or 2) with their users' names;
				// each task gets its own message.
				List notifyInfos = service.querySqlList(" select a.USER_ID,b.USER_NAME,a.DESCRIPTION,a.TASK_IID from WF_INS_TASK a, MF_ORG_USER b where a. user_id = b.user_id and a.PROCESS_INS_ID='"+piid+"' AND (a.STATUS=1 OR a.STATUS=2) ", null, null);
				MessageHelper helper = new MessageHelper();
			    Iterator iter = notifyInfos.iterator();
			    while(iter.hasNext()){
			    	Object[] values = (Object[])iter.next();
			    	String userId = (String)values[0];
			    	String userName = (String)values[1];
			    	String desc = (String)values[2];
			    	String taskId = (String)values[3];
			    	// Every task of an instance shares that instance's minute value, so all its
			    	// messages get the same title.
			    	int value  = (Integer)infos.get(piid);
			    	String title = "";
			    	if(value<=0){
			    		title = "您有协同《"+desc+"》已超期!";
			    	}else{
			    		title = "您有协同《"+desc+"》需要处理!";
			    	}
			    
			    	// getExecutionService signs on as "admin" again for every task.
			    	MFExecutionService executionService = getExecutionService();
					Task task = executionService.getTaskById(taskId);
			    	String url = getTaskURL(task);
			    	// The message link comes from getTaskURL, and the task's process id is passed
			    	// along with the title.
			    	helper.addUserMessage(userId, userName, title, url, title, task.getPiid(), 3);
			    
			    }
			}
			// Alerted instances get flag '1' and overdue ones flag '2'. An instance flagged '2'
			// matches neither query branch, so it is never messaged again. Example: 7 minutes left
			// becomes '1'; later at -2 minutes it becomes '2'.
			int status  = 1;
			StringBuffer sql = new StringBuffer();
			if(alertPiids.size()>0){
				sql.append(" update wf_ins_process set EXATTRIBUTEH='"+status+"' " +
						"where ");
				for(int i = 0;i<alertPiids.size();i++){
					if(i>0){
						sql.append(" OR ");
					}
					String piid = (String)alertPiids.get(i);
					sql.append(" process_ins_id='"+piid+"'");
				}
				service.executeSql(sql.toString(), null, null);
			}
			if(overduePiids.size()>0){
				status  = 2;
				 sql = new StringBuffer();
				sql.append(" update wf_ins_process set EXATTRIBUTEH='"+status+"' " +
						"where ");
				for(int i = 0;i<overduePiids.size();i++){
					if(i>0){
						sql.append(" OR ");
					}
					String piid = (String)overduePiids.get(i);
					sql.append(" process_ins_id='"+piid+"'");
				}
				service.executeSql(sql.toString(), null, null);
			}
			return true;
		}
		return false;
	
	}
 
 
 @Override
 public boolean notityActIns(){
	 int notifyNumber = 2;
		DataService service = (DataService)MFormContext.getService("DataService");
		StringBuffer querySql = new StringBuffer();
		MFacesContext context =  MFacesContext.getCurrentInstance();
		if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
		    querySql.append("select * from (select activity_ins_id,ROUND(TO_NUMBER(EXPIRED_DATE - sysdate) * 24 * 60) from wf_ins_activity where (STATUS=2 OR STATUS=1) AND  ( (EXATTRIBUTEH is null and (ROUND(TO_NUMBER(EXPIRED_DATE - sysdate) * 24 * 60) > 0 and ROUND(TO_NUMBER(EXPIRED_DATE - sysdate) * 24 * 60) <= 10) )  or ( EXATTRIBUTEH='1'and ROUND(TO_NUMBER(EXPIRED_DATE - sysdate) * 24 * 60) <=0) ) )a where rownum<=1 for update");
		}else{
			querySql.append("select activity_ins_id,TIMESTAMPDIFF(MINUTE,current_timestamp,EXPIRED_DATE) " +
					"from wf_ins_activity where (STATUS=2 OR STATUS=1)"+
					" AND ");
			querySql.append(" ( (EXATTRIBUTEH='' and (TIMESTAMPDIFF(MINUTE,current_timestamp,EXPIRED_DATE) > 0 and TIMESTAMPDIFF(MINUTE,current_timestamp,EXPIRED_DATE) <= 10) ) ");
			querySql.append(" or ( EXATTRIBUTEH='1' and TIMESTAMPDIFF(MINUTE,current_timestamp,EXPIRED_DATE) <=0) )  limit "+notifyNumber+" ");
		}
		List expireInfos = service.querySqlList(querySql.toString(),null, null);
		Map infos = new HashMap();
		List aiids = new ArrayList();
		List alertAiids = new ArrayList();
		List overdueAiids = new ArrayList();
		for(int i=0;i<expireInfos.size();i++){
			Object[] values = (Object[])expireInfos.get(i);
			String aiid = (String)values[0];
			int value = Integer.valueOf(values[1]+"");
			// Rows more than 10 minutes ahead or at least 30 minutes overdue are skipped without a
			// notification; overdue ones are flagged '2' so they are not selected again.
			if(value>10||value<=-30){
				if(value<=-30){
					service.executeSql(" update wf_ins_ACTIVITY set EXATTRIBUTEH='2' where ACTIVITY_ins_id=?", new Object[]{aiid}, null);
				}
				continue;
			}
			// Only rows between -29 and 10 minutes reach here: 0 down to -29 are overdue, 1 to 10
			// are alerts.
			if(value<=0){
				overdueAiids.add(aiid);
			}else{
				alertAiids.add(aiid);
			}
			aiids.add(aiid);
			infos.put(aiid, value);
		}
		if(aiids!=null&&aiids.size()>0){
			for(int i =0;i<aiids.size();i++){
				String aiid = (String)aiids.get(i);
				// The tasks are matched by activity instance id rather than by process instance
				// id.
				List notifyInfos = service.querySqlList(" select a.USER_ID,b.USER_NAME,a.DESCRIPTION,a.TASK_IID from WF_INS_TASK a, MF_ORG_USER b where a. user_id = b.user_id and a.ACTIVITY_INS_ID='"+aiid+"' AND (a.STATUS=1 OR a.STATUS=2) ", null, null);
				MessageHelper helper = new MessageHelper();
			    Iterator iter = notifyInfos.iterator();
			    while(iter.hasNext()){
			    	Object[] values = (Object[])iter.next();
			    	String userId = (String)values[0];
			    	String userName = (String)values[1];
			    	String desc = (String)values[2];
			    	String taskId = (String)values[3];
			    	int value  = (Integer)infos.get(aiid);
			    	String title = "";
			    	if(value<=0){
			    		title = "您有《"+desc+"》事项已超期!";
			    	}else{
			    		title = "您有《"+desc+"》事项需要处理!";
			    	}
			    
			    	MFExecutionService executionService = getExecutionService();

					Task task = executionService.getTaskById(taskId);
			    	String url = getTaskURL(task);
			    	helper.addUserMessage(userId, userName, title, url, title, task.getPiid(), 3);
			    
			    }
			}
			// Same flag scheme as notifyProcess: '1' after the alert, '2' after the overdue
			// message.
			int status  = 1;
			StringBuffer sql = new StringBuffer();
			if(alertAiids!=null&&alertAiids.size()>0){
				sql.append(" update wf_ins_activity set EXATTRIBUTEH='"+status+"' " +
						"where ");
				for(int i = 0;i<alertAiids.size();i++){
					if(i>0){
						sql.append(" OR ");
					}
					String aiid = (String)alertAiids.get(i);
					sql.append(" ACTIVITY_ins_id='"+aiid+"'");
				}
				service.executeSql(sql.toString(), null, null);
			}
			status = 2;
			sql = new StringBuffer();
			if(overdueAiids!=null&&overdueAiids.size()>0){
				sql.append(" update wf_ins_ACTIVITY set EXATTRIBUTEH='"+status+"' " +
						"where ");
				for(int i = 0;i<overdueAiids.size();i++){
					if(i>0){
						sql.append(" OR ");
					}
					String aiid = (String)overdueAiids.get(i);
					sql.append(" ACTIVITY_ins_id='"+aiid+"'");
				}
				service.executeSql(sql.toString(), null, null);
			}
			return true;
		}
		return false;
	
 
	}
 
	@Override
	public void updateCatalog(String mid) {
		String user = CommonUtil.getCurUser();
		Connection conn = DBHelper.getConnection();
		String sql = "update mf_tmpl_catalog set M_LAST_MODIFY_DATE =? , M_LAST_MODIFY_USER=? where M_MID=? ";
		PreparedStatement statement = null;
		try {
			statement = conn.prepareStatement(sql);
			statement.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			statement.setString(2, user);
			statement.setString(3, mid);
			statement.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
 
	/**
	 * Builds a relative form URL for the task. The page is chosen by the isInvest value from
	 * getURLParam, and the rest comes from the task and its activity template.
	 */
	private String getTaskURL(Task task) {
		StringBuffer action = new StringBuffer();
		String taskId = task.getTaskId();
		String piid = task.getPiid();
		String pdid = task.getPdid();
		String aiid = task.getAiid();
		String adid = task.getAdid();
		String ptid = task.getPtid();
        // assignType is the numeric value of the task's assignment type; 4 and 5 add
        // matrix_view_flag below.
        int assignType = task.getAssignType().getValue();
        String aTid = task.getAtid();
        ActivityTemplate actIns=getExecutionService().getTemplateService().
        getActivityTemplateByATID(aTid);
        String authId = actIns.getAuthItemId();
		/*
		 * 获取流程配置的表单
		 */
		Map map = getURLParam(piid);
		String mBizId = (String)map.get("mBizId");	
		String formId = (String)map.get("formId");
		String isInvest = (String) map.get("isInvest");
		String type = (String)map.get("type");
		/*
		 * isInvest为2时走调查流程视图，否则走普通流程视图
		 */
		if("2".equals(isInvest)){
			action.append("InvesFlowFrame.rform?");
			action.append("mFlowBizId=");
			action.append(task.getExAttributes()
					.getExAttributeA());
			action.append("&invesInfoId=");
			action.append(task.getExAttributes()
					.getExAttributeA());
			action.append("&isInitLoad=1");
			action.append("&taskURL=");
			action.append(formId);
			action.append("&aiid=");
			action.append(aiid);
			action.append("&taskId=");
			action.append(taskId);
			action.append("&mBizId=");
			action.append(mBizId);
			action.append("&pdid=");
			action.append(pdid);
			action.append("&piid=");
			action.append(piid);
			action.append("&formId=");
			action.append("EditSurveryInfo");//调查主表编辑页面，再从调查主表取子表；
			action.append("&formId2=");
			action.append("EditSurverySubject");//调查子表编辑页面
			action.append("&adid=");
			action.append(adid);
			action.append("&assignType=");
			action.append(assignType);
			action.append("&authId=");
			action.append(authId);
			action.append("&ptid=");
			action.append(ptid);
			// processType is 1 only when the business type is "1"; any other type, null included,
			// gives 2.
			if("1".equals(type)){
				action.append("&processType=1");
			}else{
				action.append("&processType=2");
			}
			if (assignType == 4||assignType == 5) {
				action.append("&matrix_view_flag=true");
			}
		}else {
			action.append("FlowFrame.rform?");
			action.append("mFlowBizId=");
			action.append(task.getExAttributes()
					.getExAttributeA());
			action.append("&isInitLoad=1");
			action.append("&taskURL=");
			action.append(formId);
			action.append("&aiid=");
			action.append(aiid);
		
			action.append("&taskId=");
			action.append(taskId);
			action.append("&mBizId=");
			action.append(mBizId);
			action.append("&pdid=");
			action.append(pdid);
			action.append("&piid=");
			action.append(piid);
			action.append("&formId=");
			action.append(formId);
			action.append("&adid=");
			action.append(adid);
			action.append("&assignType=");
			action.append(assignType);
			action.append("&authId=");
			action.append(authId);
			action.append("&ptid=");
			action.append(ptid);
			if("1".equals(type)){
				action.append("&processType=1");
			}else{
				action.append("&processType=2");
			}
			if (assignType == 4||assignType == 5) {
				action.append("&matrix_view_flag=true");
			}
		}
		
		return action.toString();
	}
	
	/**
	 * Finds the business info row whose piid equals the argument and derives the form, flow and
	 * survey flag. With no row it returns an empty map.
	 */
	private  Map<String, String> getURLParam(String mFlowBizId){
		Map<String, String> map = new HashMap<String, String>();
		DataService dataService= (DataService) MFormContext.getService("DataService");
		String hql = "from office.flow.MoFlowBizInfo where piid='"+mFlowBizId+"'";
		DataObject dobj = (DataObject)dataService.queryObject(hql, null);
		if(dobj==null){
			return map;
		}
		int type = dobj.getInt("type");
		int subType = dobj.getInt("subType");
		String isInvest = "1"; 
		// Only type 3 with subType 4 marks a survey flow ("2"); every other combination gives "1".
		if(type == 3 && subType == 4){
			isInvest = "2";
		}
		String mBizId = dobj.getString("plateId");
		String formId = "";
		String pdid = "";
		int wordType = 0;
		// With a plate id, the form comes from its document template. A template containing a form
		// uses formUuid, word types 1 and 2 use WordPage, and others use CkeditorList. A plate id
		// with no matching template leaves formId and pdid as empty strings.
		if(mBizId!=null&&mBizId.trim().length()!=0){
			String hql2 = "from office.document.common.DocTemplateBO where mBizId='"+mBizId+"'";
			DataObject object = (DataObject)dataService.queryObject(hql2, null);
			if(object!=null){
				int isContainForm = object.getInt("isContainForm");
				wordType = object.getInt("wordType");
				if(isContainForm==1){
					String formUuid = object.getString("formUuid");
					formId = formUuid;
				}else{
					if(wordType==1||wordType==2){
						formId = "WordPage"; //此模板走OFFICE
					}else{
						formId = "CkeditorList"; //此模板走富文本编辑器
					}
					
				}
				pdid = object.getString("flowUuid");
			}
		}else{
			formId = "CkeditorList"; //此模板走富文本编辑器
			pdid = "defaultFlow";//流程默认值
		}
		map.put("pdid", pdid);
		map.put("formId", formId);
		map.put("mBizId", mBizId);
		map.put("isInvest", isInvest);
		map.put("type", type+"");
		
		return map;
	}
	
	/**
	 * Signs on as "admin" on every call before returning the service.
	 */
	private MFExecutionService getExecutionService(){
		MFExecutionService executionService = MFExecutionAgent.getExecutionService();
		executionService.signon("admin", null, null, null);	
		return executionService;
	}
	
	/**
	 * Counts process instances that still reference the package template id; used to decide
	 * whether the source package can be cancelled.
	 */
	private int getProcInsCount(String pkgTid, Connection conn)
	throws MFFoundationException {
    PreparedStatement stmt = null;
    ResultSet rset = null;
    try {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT COUNT(*)");
        sql
                .append(" FROM  WF_INS_PROCESS WHERE PACKAGE_TMPL_ID = ? ");

        stmt = conn.prepareStatement(sql.toString());
        stmt.setString(1, pkgTid);
       
        rset = stmt.executeQuery();
        int itemNumber = 0;
        // COUNT(*) yields a single row; the loop keeps its value and leaves 0 if no row is
        // returned.
        while (rset.next()) {
        	itemNumber = rset.getInt(1);
        }
        return itemNumber;

    } catch (SQLException e) {
        throw new MFFoundationException(
                "Unable to get process instance count!");
    } finally {
        try {
            if (rset != null) {
                rset.close();
            }
            if (stmt != null) {
                stmt.close();
            }

        } catch (SQLException e1) {
            e1.printStackTrace();
        }

    }
}
}
