package com.gallarel.office;

import com.google.gson.Gson;
import com.gallarel.api.MFException;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.instance.activity.ActivityInstance;
import com.gallarel.api.instance.process.ProcessInstance;
import com.gallarel.api.instance.task.Task;
import com.gallarel.api.security.PotentialOwners;
import com.gallarel.client.foundation.message.MessageHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.process.humantask.HumanTaskMgr;
import com.gallarel.engine.foundation.domain.BasicAvailableTransition;
import com.gallarel.engine.foundation.template.TemplateDAO;
import com.gallarel.engine.foundation.template.memory.TemplateMemoryStore;
import com.gallarel.engine.util.TraceHelper;
import com.gallarel.extention.DBHelper;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.custom.helper.ExpressionHelper;
import com.gallarel.form.admin.custom.trigger.model.FormTrigger;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.trigger.BeforeControlHelper;
import com.gallarel.form.engine.trigger.DataAuditHelper;
import com.gallarel.form.engine.trigger.DataTriggerHelper;
import com.gallarel.form.engine.trigger.FlowTriggerHelper;
import com.gallarel.form.engine.trigger.MessageTriggerHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.office.common.FlowMessageHelper;
import com.gallarel.office.common.oplog.AuditInfoHelper;
import com.gallarel.office.investigation.common.CommonHelper;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.process.WorkflowProcess;

import commonj.sdo.DataObject;

import form.MFORMCONTEXT;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FlowService {

	private static final Log log = LogFactory.getLog("MatrixLogic");
	
	/**
	 * 提交当前任务：保存表单数据，完成任务，执行触发器、存档、跟踪及消息通知
	 * 
	 * @throws Throwable
	 */
	@SuppressWarnings("unchecked")
	public void submitTask() throws Throwable {
		Timestamp curTime = new Timestamp(System.currentTimeMillis());
		try {
			MFacesContext context = MFacesContext.getCurrentInstance();
			Map paramMap = context.getExternalContext().getRequestParameterMap();
			//退回操作单独处理
			String result = (String) paramMap.get("radioGroup001");
			if (result != null && "3".equals(result)) {
				gobackByReject();
				context.getExternalContext().getRequestMap().put("result",
						"true");
				return;
			}
			DataService dataService = (DataService) MFormContext
					.getService("DataService");

			DataObject commentObj = (DataObject) MFormContext
					.getRequestAttribute("commentObj");
			String parentId = (String) paramMap.get("parentId");
			String mFlowBizId = (String) paramMap.get("mFlowBizId");//获取业务唯一性ID
			String plateId = (String) paramMap.get("plateId");//获取处理单模版ID

			String content = (String) paramMap.get("content");
			String title = (String) paramMap.get("p_title");
			DataObject formData = null;
			FormModel model = (FormModel) context.getExternalContext()
					.getRequestMap().get(ActionConstants.FORM_MODEL);

			List<FormVariable> variables = model.getFormVariables();
			Object data = null;
			String entityName = "";
            DataObject flowBizInfo = null; //流程处理信息实体
			for (FormVariable variable : variables) {
				if(variable.getId().endsWith("FlowBizInfo") && "DataObject".equals(variable.getType())){
					dataService.flush(entityName);
					entityName = variable.getEntity();
					flowBizInfo = dataService.load(entityName, mFlowBizId);
				}
				else if(variable.getId().equals("surveryInfoBoEntityVar")){
					//保存调查信息表和授权表信息
					Object formVarObj = context.getExternalContext().getRequestMap().get(variable.getId());
					if(formVarObj != null && formVarObj instanceof DataObject){
						DataObject surveyInfoObj = (DataObject) formVarObj;  
						String mBizId = surveyInfoObj.getString("mBizId");
						dataService.saveOrUpdate(surveyInfoObj);
						//删除之前的授权信息
						String deleteAuthHql = new StringBuilder()
								.append("delete from ")
		                        .append("comprehensive.officesupplies.suppliesmodule.AuthorityBO")
		                        .append(" where mBizId=?")
		                        .toString();
						dataService.executeDelete(deleteAuthHql, new Object[] { mBizId });
						String authIds = surveyInfoObj.getString("areaId");//多个授权信息的逗号分隔
						List<DataObject> authList = CommonHelper.getSecInfoList(mBizId,
								authIds, "comprehensive.officesupplies.suppliesmodule.AuthorityBO");
						if(authList != null && authList.size() > 0){
							dataService.saveOrUpdateBatch(authList);
						}
					}
				}
			}
			String viewFlag = MFormContext.getParameter("matrix_view_flag");
			if(flowBizInfo != null &&(viewFlag == null || viewFlag.trim().length() == 0 || "false".equalsIgnoreCase(viewFlag))){		
				for (FormVariable variable : variables) {
					//获取表单中所有的DateObject,更新mBizId属性后保存
            		if (variable.getId().endsWith("EntityVar")
        					&& "DataObject".equals(variable.getType()) && !variable.getId().equals("surveryInfoBoEntityVar")) {
                            
        				data = context.getExternalContext().getRequestMap()
        						.get(variable.getId());
        				if (data != null) {
        					if (data instanceof DataObject) {
        						formData = (DataObject) data;
        					}
							
							//type为1时处理文件编号
							if (flowBizInfo.getInt("type") ==1) {
                            	//获取docNumber所在的组件
								if(model != null){
									MUIComponent docNumberCom = FacesUtils
									.findComponentById(model.getViewRoot(),
											"docNumber");
									//发文字号可编辑时自动生成
									if (docNumberCom != null
											&& RenderKitUtils
													.canEditableCurrentComponent(
															context, docNumberCom)) {
										generateDocNumber(mFlowBizId,
												"docNumber", formData);
									}
									//内部编号可编辑时自动生成
									MUIComponent innerNumberCom = FacesUtils
									.findComponentById(model.getViewRoot(),
											"internalNumber");
                                   
									if (innerNumberCom != null
											&& RenderKitUtils
													.canEditableCurrentComponent(
															context, innerNumberCom)) {
										generateDocNumber(mFlowBizId,
												"internalNumber", formData);
									}
								}
								
								String authId = MFormContext.getParameter("authId");//获取审批授权组ID
								
								StringBuffer authHql = new StringBuffer(); 
								//查询审批授权组
								authHql.append("from ")
								.append("office.document.support.ProcessAuthorizationGroup")
								.append(" where uuid=?").toString();
								
								DataObject authObj = (DataObject) dataService.queryObject(authHql.toString(), new Object[] { authId });
								if(authObj != null){
									String advCode = authObj.getString("advCode");  //审批条件码集合，逗号分隔
									if(advCode != null && advCode.trim().length() > 0){
										String[] p = advCode.split(",");
										for (int i = 0; i < p.length; i++){
											//条件码为38时标记发文日期
											if(!"35".equals(p[i]) && !"36".equals(p[i]) && !"37".equals(p[i])
													&& "38".equals(p[i])){
												formData.set("issueDate", new Timestamp(new Date().getTime()));
											}
										}
									}
								}
                                
							}
							
							String mBizId = formData.getString("mBizId");
							if(mBizId == null || "".equals(mBizId)){
								formData.set("mBizId", mFlowBizId);
							}
							dataService.saveOrUpdate(formData);
							
        				}
        			
        			} 
            		if (variable.getId().endsWith("AllListVar")
        					&& "List".equals(variable.getType()))
            		{
            			
            			//获取当前阶段
            			int curPhase = MFormContext.getPhaseId();

        				if(curPhase == 4 || curPhase == 5){
        					 model.getViewRoot();
        					 String entityId = variable.getEntity().substring(variable.getEntity().lastIndexOf(".") + 1);
        					 String editListRow = entityId + "EditListD_rowCount"; 
        					 String editListRowVal = MFormContext.getParameter(editListRow);
        					 boolean hasRendered = false;//记录当前Section是否渲染
        					 if(editListRowVal != null && editListRowVal.trim().length() > 0){
        						 hasRendered = true;
        					 }
        					 else{
        						 editListRow =  entityId + "REditList_rowCount";
        						 editListRowVal = MFormContext.getParameter(editListRow);	
        						 if(editListRowVal != null && editListRowVal.trim().length() > 0){
            						 hasRendered = true;
            					 }
        					 }
        					 
        					 if(hasRendered){
        						 String formVarId = variable.getId();
        						 //如果mFlowBizId不为空并且只处理AllList情况
        						 if(mFlowBizId != null && mFlowBizId.trim().length() > 0 && formVarId.endsWith("AllListVar")){
        							StringBuilder commonHql = new StringBuilder();
									commonHql.append("delete from ").append(variable.getEntity());
									commonHql.append(" where ").append(
											 "rBizId").append("=?");
									
									dataService.executeDelete(commonHql.toString(),
											new Object[] { mFlowBizId });
        						 }
		            			data = context.getExternalContext().getRequestMap()
				    					.get(variable.getId());
				    				
				    				if(data instanceof List ){
				    					List<DataObject> list = (List)data;
				    					if(list != null && list.size() > 0){
				    						for(int i = 0; i < list.size(); i++){
				    							DataObject obj = list.get(i);
				    							if(obj.getType().getProperty("cOrder") != null){
				    								obj.set("cOrder", i);
				    							}
				    						}
				    					}
				    					dataService.saveOrUpdateBatch(list);
				    				}
        					 }
        				}
        				
        			}else if (variable.getId().endsWith("DelListV")
        					&& "List".equals(variable.getType())
        					) {
        				data = context.getExternalContext().getRequestMap()
    					.get(variable.getId());
				
    					if(data instanceof List ){
    						dataService.deleteBatch((List)data);
    					}
        			}
            		
					if(variable.getId().equals("ckeditor")){
			    		DataObject dataObject = DataObjectHelper.getDataObjectOfEntity("office.document.common.ProcessDoc");
			    	    dataObject.setString("mBizId", mFlowBizId);   
			    	    String ckeditorContent=(String)paramMap.get("ckeditorContent");
			            byte[] bytes = ckeditorContent.getBytes();
			    	    dataObject.set("content", bytes);
			    	    dataObject.set("modifierId", MFormContext.getUser().getUserId());
			    	    dataObject.set("lastModifyDate", new Timestamp(System.currentTimeMillis()));
						dataService.saveOrUpdate(dataObject);
					}
				}
			}

			MFExecutionService service = getExecutionService();

			String formDefId = (String) paramMap.get("formId");
			List<FormTrigger> triggers = new ArrayList<FormTrigger>();
			FormModel subModel = null;
			String pdid = (String) paramMap.get("pdid");
			if (formDefId != null && formDefId.trim().length() > 0) {
				subModel = MFormContext.getExecutionService()
						.getLatestFormModelByFDID(formDefId);

				if (subModel != null) {
					triggers = ((FormModel) subModel).getTriggers();
				}
			}

			String taskId = (String) paramMap.get("taskId");
			String piid = (String) paramMap.get("piid");
			String adid = (String) paramMap.get("adid");
			String ptid = (String) paramMap.get("ptid");
			String aiid = (String) paramMap.get("aiid");
			HumanTaskMgr taskMgr = (HumanTaskMgr) MFormContext
					.getService("HumanTaskMgr"); //获取人工任务管理服务

			String transitionId = null; //流转ID
			String owners = null; //下一处理人ID（组或用户）
			String transitionAndOwnersObject = (String) paramMap.get("transitionAndOwner"); //获取提交单据控制页面选择的流程信息
			
			StringBuffer transitionsIds=new StringBuffer();
			if (transitionAndOwnersObject != null && transitionAndOwnersObject.trim().length() > 0) {
				Gson gson = new Gson();
				Map transitionAndOwnerIds = gson.fromJson(transitionAndOwnersObject, Map.class);
				Map transitionAndOwners = new HashMap();
				String tranId = "";
				PotentialOwners ownerObj = null;
				
				Iterator iter = transitionAndOwnerIds.keySet().iterator();
				while (iter.hasNext()) {
					tranId = (String) iter.next();
					
					if(transitionsIds.length()>0){
						transitionsIds.append(";");
					}
					transitionsIds.append(tranId);
					
					ownerObj = new PotentialOwners(); //人员
					Object ownerIds = transitionAndOwnerIds.get(tranId);
					if (ownerIds instanceof String) { //如果类型是字符串
						if (ownerIds != null
								&& ownerIds.toString().trim().length() > 0) {
							if (((String) ownerIds).indexOf(",") > 0) { 
								String[] ids = ((String) ownerIds).split(",");
								for (int i = 0; i < ids.length; i++) {
									String id = ids[i];
									if (id != null && id.trim().length() > 0) {
										ownerObj.addUser(id);
									}
								}
							} else {
								ownerObj.addUser(ownerIds.toString());
							}
						}
					} else if (ownerIds instanceof List) { //如果类型是列表
						if (((List) ownerIds).size() > 0) {
							List list = (List) ownerIds;
							Iterator ownerListIter = list.iterator();
							while (ownerListIter.hasNext()) {
								String id = (String) ownerListIter.next();
								ownerObj.addUser(id); //添加处理人ID
							}
						}
					}
					transitionAndOwners.put(tranId, ownerObj);
				}

				try {
					taskMgr.claimTask(taskId); //将人工任务放入当前人任务列表
					if (transitionAndOwners.size() == 1) {
                        List transitions = service.getAvailableTransitionsOfAct(piid, ptid, adid, null); //获取当前节点可用的流转
						if(transitions.size() != 1){
							String tdid = (String) transitionAndOwners.keySet().iterator().next();
							boolean isInOutTransitions = false;
							Iterator transitionIter = transitions.iterator();
							while(transitionIter.hasNext()){
								BasicAvailableTransition transition = (BasicAvailableTransition) transitionIter.next();
								if(tdid.equals(transition.getTdid())){
									isInOutTransitions = true;
									break;
								}
							}

							if(isInOutTransitions){
								service.completeTask(taskId, tdid, (PotentialOwners) transitionAndOwners
										.get(tdid));
							}else{
								service.completeTask(taskId, transitionAndOwners);
							}
						}else{
							// multiple choice that only has one choice
							PotentialOwners potentialOwners = (PotentialOwners) transitionAndOwners.values().iterator().next();
							service.completeTask(taskId, tranId, potentialOwners);
						}
					} else if(transitionAndOwners.size() > 1){
						service.completeTask(taskId, transitionAndOwners);
					} else {
						service.completeTask(taskId, tranId, ownerObj);
					}
					
					FlowBizConcurrentHelper helper = new FlowBizConcurrentHelper();
					FlowBizConcurrentHelper.clearCurrentInfo(piid);
					
					MessageHelper.deleteMsgsByTaskId(taskId);
					Object info = MFormContext.getRequestAttribute("matrixErrorInfo");
					if ("WF_INVALID_INSTANCE_STATUS".equals(info)) {
						return;
					}

				} catch (MFException e) {
					return;
				}
			} else {
				try {
					String dbType = MFORMCONTEXT.getFormProperties().getDbType();

					int status = 0;
					if ("MySql".equalsIgnoreCase(dbType)) {
						status = (Integer) dataService.querySqlValue("select status from wf_ins_task where task_iid=?",
								new Object[] { taskId },null);
					} else {
						BigDecimal big = (BigDecimal) dataService.querySqlValue("select status from wf_ins_task where task_iid=?",
								new Object[] { taskId },null);
						status = com.gallarel.client.foundation.common.CommonUtil.bigDecimalToInt(big);
					}

					if (status == 3) {
						return;
					}

					taskMgr.claimTask(taskId); //添加到任务管理
					service.completeTask(taskId);
					
					FlowBizConcurrentHelper helper = new FlowBizConcurrentHelper();
					FlowBizConcurrentHelper.clearCurrentInfo(piid);
					
					MessageHelper.deleteMsgsByTaskId(taskId);

				} catch (MFException e) {
					return;
				}
			}

			TemplateMemoryStore templateQueryStore = TemplateDAO.getTemplateQueryStore();
			WorkflowProcess process = templateQueryStore.getProcessTempl(ptid,
					DBHelper.getConnection());

			if (adid.equals(process.getStartActivityDID())
					&& formDefId != null && formDefId.trim().length() > 0) {
				subModel = MFormContext.getExecutionService()
						.getLatestFormModelByFDID(formDefId);
				if (subModel != null) {
                    triggers = ((FormModel) subModel).getTriggers();
					for (FormTrigger trigger : triggers) {
						if("true".equals(trigger.getBeforeControl())){
				    		String targetDataSet =  trigger.getTargetFormId();
				    		BeforeControlHelper beforeHelper = new BeforeControlHelper();
							beforeHelper.beforeControlExcute(trigger,title);
				    	}
					}
				}
			}

			MFExecutionService executionService = (MFExecutionService) SessionContextHolder
					.getSession().getAttribute("ExecutionService");
			ActivityInstance activityIns = executionService
					.getActivityInsById(aiid);
			
			Activity activityTmpl = templateQueryStore.getActivityTempl(activityIns.getPtid(),
					activityIns.getAdid(), DBHelper.getConnection());
			
			//查询当前节点属性
			boolean isViewItem = false;
			String authItemId = activityTmpl.getAuthItemId();
			String authItemId1 = "4028846f5a6a1a50015a6d9c1f8705e8";
			String authItemId2 = "4028846f596f9ce60159784f153c001a";
			if(authItemId1.equals(authItemId) || authItemId2.equals(authItemId)){
				isViewItem = true;
			}
			//节点为审批通过节点时更新审批状态
			if(activityTmpl.isProcessPass()){
				String approveStatus = (String) paramMap.get("radioGroup001");
				if("2".equals(approveStatus)){
					flowBizInfo.set("approveStatus", 1);
				}else if("3".equals(approveStatus)){
					flowBizInfo.set("approveStatus", 0);
				}
			}
			
			
			//单据提交异常时提示当前用户
			String errorInfo = (String) SessionContextHolder.getRequest().getAttribute("errorInfo");
			if(errorInfo != null && errorInfo.trim().length() > 0 ){
				MessageHelper msgHelper = new MessageHelper();
				msgHelper.sendWarnMsgToSelf(title+ " " + errorInfo + " 请与管理员联系!");
			}
			
			
			ProcessInstance proIns = service.getProcessInsById(piid);
			Date startTime = flowBizInfo.getDate("startTime");
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(startTime);  
			long startMillis = calendar.getTime().getTime();
			String calenderId = "calendar";
			long workDuration = executionService.getCalendarService().getWorkTimeDuration(calenderId, new Timestamp(startMillis), new Timestamp(System.currentTimeMillis()));  
			
			Timestamp expiredDate = activityIns.getExpiredDate();
			if(expiredDate != null){//计算处理过期时间
				if(new Timestamp(System.currentTimeMillis()).after(expiredDate)){
					long overDuration = executionService.getCalendarService().getWorkTimeDuration(calenderId, expiredDate, new Timestamp(System.currentTimeMillis()));
					String sql  = "update wf_ins_activity set WORK_DURATION=" + workDuration + ",EXATTRIBUTEH='" + overDuration + "' where ACTIVITY_INS_ID=?";
					dataService.executeSql(sql, new Object[] { aiid }, null );  
				}
			}else{
				String sql  = "update wf_ins_activity set WORK_DURATION=" + workDuration +" where ACTIVITY_INS_ID=?";
				dataService.executeSql(sql, new Object[] { aiid }, null ); 
			}
			
			//存储审核日志
			if(taskId != null && taskId.trim().length() > 0 ){
				Task task = service.getTaskById(taskId);
				AuditInfoHelper ah = new AuditInfoHelper();	
				
				if(transitionsIds!=null && transitionsIds.length() >0){
					ah.saveAudit("提交 " + task.getActivityName() + " " + task.getDesc() + " 任务成功,选择流转:" +transitionsIds);
				}else{
					ah.saveAudit("提交 " + task.getActivityName() + " " + task.getDesc() + " 任务成功");
				}
				
				   
				String commentInfo = (String) paramMap.get("right_inputTextArea001");
				String attitude = (String) paramMap.get("radioGroup001");
				
				boolean isSelf = true;
				if(task.getAssignType().getValue() == 3 || task.getAssignType().getValue() == 2 ){
					isSelf = false;
				}
				saveComment(task.getPiid(),task.getAiid(),task.getAdid(),task.getActivityName(),commentInfo,true,attitude,isSelf);
					
				
				//判断是否需要存储历史版本
                if(flowBizInfo.getInt("type") == 1){
                	int isRecHisVersion = Integer.parseInt(
                			dataService.queryValue("select isRecHisVersion from office.document.common.DocTemplateBO where mBizId=?",new Object[] { plateId }).toString());
                	if (isRecHisVersion == 1) {
                		addHistoryVersion(flowBizInfo, task.getActivityName(), mFlowBizId);
					}
                }
                
                
			}
			
			String isTrack = (String) paramMap.get("right_checkBox001");
			String isPosition = (String) paramMap.get("right_checkBox002");
			
			//存档判断
			Boolean hasInArchive = isArchiveFile(mFlowBizId);
            int insType = flowBizInfo.getInt("type");
			if(isPosition != null && isPosition.trim().length() > 0 && !hasInArchive){
				archivingFile(plateId, mFlowBizId, insType);
				hasInArchive = true; //存档完毕，不需要另处理存档信息
			}
			
			
			if(isTrack != null && isTrack.trim().length() > 0){
				StringBuilder inBuffer = new StringBuilder();						
			    inBuffer.append("from ").append(
			    		"office.flow.TrackInfoBO");	
			    inBuffer.append(" where ").append(
			    		"trackerId").append("=?")
			    		.append(" and piid =?");
			    DataObject trackInfo = (DataObject) dataService.queryObject(inBuffer.toString(),
			    		new Object[] { MFormContext.getUser().getUserId(), piid });
			    if(trackInfo == null){
			    	DataObject dobj = DataObjectHelper.getDataObjectOfEntity("office.flow.TrackInfoBO");
					String uuid = UUID.randomUUID().toString();
					dobj.set("uuid", uuid);
					dobj.set("mFlowBizId", mFlowBizId);
					dobj.set("piid", piid);
					dobj.set("trackEvent", flowBizInfo.getString("title"));
					dobj.set("trackerId", MFormContext.getUser().getUserId());
					dobj.set("createDate", new Timestamp(System.currentTimeMillis()));
					dataService.save(dobj);
			    }else{
			    	String uuid = trackInfo.getString("uuid");
			    	DataObject dobj = dataService.load("office.flow.TrackInfoBO", uuid);
			    	dobj.set("createDate", new Timestamp(System.currentTimeMillis()));
			    	dataService.update(dobj);
			    }
				
			}
	
		
			
			//流程已完成时的处理
			if (proIns.getStatus().getValue() == 3 && !isViewItem) {
				 //删除功能跟踪
				 dataService.executeDelete("delete from office.flow.TrackInfoBO where mFlowBizId=?", new Object[] { mFlowBizId });
				
			    //判断是否需要存档
			    if(!hasInArchive){ //如没有存档信息，才需要另处理存档信息						
					archivingFile(plateId, mFlowBizId, insType);
					hasInArchive = true; //存档完毕，不需要另处理存档信息
				}
				
				//设置处理单状态为已完成				
				flowBizInfo.set("flowStatus", 3);  //流程状态为已完成
				flowBizInfo.set("completedTime", new Timestamp(System.currentTimeMillis())); //设置流程结束时间
				workDuration = executionService.getCalendarService().getWorkTimeDuration(calenderId, new Timestamp(startMillis),  
						new Timestamp(System.currentTimeMillis()));
				flowBizInfo.set("workDuration", workDuration);
				//如果流程已过期，则记录流程超时工时
				Date processExpiredTime = flowBizInfo.getDate("processExpiredTime");
				if(processExpiredTime!= null && new Timestamp(System.currentTimeMillis()).after(processExpiredTime)){ 
					calendar.setTime(processExpiredTime);
					long expiredMillis = calendar.getTime().getTime();
					long overDuration = executionService.getCalendarService().getWorkTimeDuration(calenderId, new Timestamp(expiredMillis), 
							new Timestamp(System.currentTimeMillis()));
					flowBizInfo.set("overDuration", overDuration);
				}
			    saveBizInfo(flowBizInfo);
				
				int subType = flowBizInfo.getInt("subType");
				Task task = null;
				if(taskId != null && taskId.trim().length() > 0 ){
					task = service.getTaskById(taskId);
				}
				if(insType == 2 || (insType == 3 && (subType == 1 || subType == 2 || subType == 4)) || insType == 4){
					saveToArchiveInfo(parentId, mFlowBizId, insType, subType, flowBizInfo, task);
				}	
				
				if (formData != null) {
					formData.setInt("mStatus", 3);
				}
				//预约车辆的结束处理
				if(flowBizInfo.getInt("type") == 3&&flowBizInfo.getInt("subType") == 3){
					String hql = "update comprehensive.carmanage.carmodule.CarAppBO set status='3' where mBizId =?";
					dataService.executeUpdate(hql, new Object[] { mFlowBizId });  
				}
				
				//执行表单触发器
				if(triggers != null && triggers.size() > 0){
			    	
			    	for(FormTrigger trigger : triggers){
			    		
			    		ExpressionHelper expressionHelper = (ExpressionHelper) MFormContext.getService("expressionHelper");
			    		String firstCondition =  trigger.getFirstCondition();
				    	String firstConditionValue;
						firstConditionValue = expressionHelper.getConditionResult(firstCondition);
						Boolean flag = ExpressionHelper.getFlag(firstConditionValue);
			    		
				    	//条件不满足时跳过
			        	if(!flag){
				    		continue;
				    	}
			    		
			    		if( trigger.getStatus() == 0 && trigger.getEventPoint() == 3 && !("true".equals(trigger.getBeforeControl()))){
		                    	if(trigger.getEventType() == 1){
		                    		//消息触发
		                    		MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
		                    		messagetrigger.messageExcute(trigger);
		                    		
		                    	}else if(trigger.getEventType() == 0){
		                    		//流程触发
		                    		FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
		                    		flowtrigger.dealWith(trigger);
		                    		
		                    	}else if(trigger.getEventType() == 2){
		                    		// 如果是数据操作
		                    		if("add".equals(trigger.getOperateType())){
			                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
			                    		datatrigger.messageExcute(trigger,title);
			                    		
		                    		}
		                    		else if("update".equals(trigger.getOperateType())){
			                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
			                    		datatrigger.updateMessageExcute(trigger,title);
		                    		}
		                    		else if("addRepeat".equals(trigger.getOperateType())){
			                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
			                    		datatrigger.addRepeatData(trigger,title);
		                    		}
		                    	}
		                    }
			    			
			    		if( trigger.getStatus() == 0 && trigger.getEventPoint() == 2){
			    			//判断表单中所有的DateObject
						    List<FormVariable> vars = ((FormModel)subModel).getFormVariables();
						    for (FormVariable variable : vars) {
							    if ("DataObject".equals(variable.getType())) {
							    	DataObject obj = (DataObject)(context.getExternalContext().getRequestMap().get(variable.getId()));
							    	if(obj.getType().getProperty("mStatus") != null && obj.getInt("mStatus") == 0){
							    		if(flag && flag != null){
							    			
							    			 if(trigger.getEventType() == 0){
				  	  			                	//流程触发
				  		                            FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
					                                flowtrigger.dealWith(trigger);
					                                obj.setInt("mStatus", 1);
						  		                    
					                            }else if(trigger.getEventType() == 1){
					                            	//消息触发
						                    		MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
						                    		
						                    		messagetrigger.messageExcute(trigger);
						                    		
						                    		obj.setInt("mStatus", 1);
								                    }else if(trigger.getEventType() == 2){
							                    		// 如果是数据操作
							                    		if("add".equals(trigger.getOperateType())){
								                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
								                    		datatrigger.messageExcute(trigger,title);
								                    		
							                    		}
							                    		else if("update".equals(trigger.getOperateType())){
								                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
								                    		datatrigger.updateMessageExcute(trigger,title);
							                    		}
							                    		else if("addRepeat".equals(trigger.getOperateType())){
								                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
								                    		datatrigger.addRepeatData(trigger,title);
							                    		}
							                    		obj.setInt("mStatus", 1);
							                    	}
					  	  			    }
					  	  			}// end if(mStatus == 0)
							    	}//END IF(DataObject)
						    }
			    		}
			    			
			    		if( trigger.getStatus() == 0 && trigger.getEventPoint() == 4 && flag && flag != null){
			    			
				    	    if(trigger.getEventType() == 0){
			                	//流程触发
			                	FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
	                            flowtrigger.dealWith(trigger);
		  		                    
	                        }else if(trigger.getEventType() == 1){
	                        	//消息触发
		                    	MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
		                    	messagetrigger.messageExcute(trigger);
		                    		
		                    }else if(trigger.getEventType() == 2){
		                    		// 如果是数据操作
		                    		if("add".equals(trigger.getOperateType())){
		                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
		                    		datatrigger.messageExcute(trigger,title);
		                    		
		                    		}
		                    		else if("update".equals(trigger.getOperateType())){
		                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
		                    		datatrigger.updateMessageExcute(trigger,title);
		                    		}
		                    		else if("addRepeat".equals(trigger.getOperateType())){
		                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
		                    		datatrigger.addRepeatData(trigger,title);
		                    		}
		                    		
		                    }
			    			
			    		}
			    		
			    		if( trigger.getStatus() == 0 && trigger.getEventPoint() == 1 ){
			    			if(activityTmpl==null ||activityTmpl.isProcessPass()){
			    		    if(!"true".equals(trigger.getBeforeControl())){
			    				if(trigger.getEventType() == 0){
				                	//流程触发
				                	FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
		                            flowtrigger.dealWith(trigger);
			  		                    
		                        }else if(trigger.getEventType() == 1){
		                        	//消息触发
			                    	MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
			                    	messagetrigger.messageExcute(trigger);
			                    		
			                    }else if(trigger.getEventType() == 2){
			                    		// 如果是数据操作
			                    		if("add".equals(trigger.getOperateType())){
			                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
			                    		datatrigger.messageExcute(trigger,title);
			                    		
			                    		}
			                    		else if("update".equals(trigger.getOperateType())){
			                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
			                    		datatrigger.updateMessageExcute(trigger,title);
			                    		}
			                    		else if("addRepeat".equals(trigger.getOperateType())){
			                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
			                    		datatrigger.addRepeatData(trigger,title);
			                    		}
			                    		
			                    }
			    		    }
			    			}
			    		}
		                
			    		if("true".equals(trigger.getBeforeControl())){
				    		String targetDataSet = trigger.getTargetFormId();
				    		BeforeControlHelper beforeHelper = new BeforeControlHelper();
							beforeHelper.passBeforeControl(trigger,title);
				    	}
			    		
			    	}//end FOR
    			}//end IF(Triggers)
				
				if (flowBizInfo.getInt("type") == 3 && subType == 1) {
					String allIds = flowBizInfo.getString("areaId");
					sendMessage2(mFlowBizId, allIds, subType, title);
					
				} else if ((flowBizInfo.getInt("type") == 4 && subType == 0) || (flowBizInfo.getInt("type") == 3 && subType == 4)) { //调查报告
					String pubDepId = flowBizInfo.getString("pubDepId");
					sendResearchMessage(mFlowBizId, pubDepId, title);
					
				} else if (flowBizInfo.getInt("type") == 3 && subType == 2) { //新闻稿
					sendNewsMessage(mFlowBizId, title);
					
				} else {
					FlowMessageHelper helper = new FlowMessageHelper();
					if (commentObj == null) {
						String commentInfo = (String) paramMap.get("right_inputTextArea001");
						String attitude = (String) paramMap.get("radioGroup001");
						if ("1".equals(attitude)) {
							attitude = "已阅";
						} else if ("2".equals(attitude)) {
							attitude = "同意";
						} else if ("3".equals(attitude)) {
							attitude = "不同意";
						}
						if (attitude == null) {
							attitude = "";
						}
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String now = sdf.format(new Date());
						String messageContent = title + now
								+ MFormContext.getUser().getUserName()
								+ attitude + "附言:"
								+ commentInfo;
						//分配类型为4时不发送消息通知
						if(task.getAssignTypeInt() != 4){
							helper.sendMessage(false, proIns, piid, aiid, title, messageContent, attitude, curTime); 
						}
					} else {
						String attitudeText = (String) paramMap
								.get("radioGroup001");
						if ("1".equals(attitudeText)) {
							attitudeText = "已阅";
						} else if ("2".equals(attitudeText)) {
							attitudeText = "同意";
						} else if ("3".equals(attitudeText)) {
							attitudeText = "不同意";
						}
						if (attitudeText == null) {
							attitudeText = "";
						}
						String contentValueText = commentObj
								.getString("contentValue");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String now = sdf.format(new Date());
						String messageContent = title + now
								+ MFormContext.getUser().getUserName()
								+ attitudeText + "附言:"
								+ contentValueText;
						if(task.getAssignTypeInt() != 4){
							helper.sendMessage(false, proIns, piid, aiid, title, messageContent, attitudeText, curTime); 
						}
					}
				}

			} else {

				if (taskId != null && taskId.trim().length() > 0) {

					Task task = service.getTaskById(taskId);
					FlowMessageHelper helper = new FlowMessageHelper();
					if (commentObj == null) {
						String commentInfo = (String) paramMap.get("right_inputTextArea001");
						String attitude = (String) paramMap.get("radioGroup001");
						if ("1".equals(attitude)) {
							attitude = "已阅";
						} else if ("2".equals(attitude)) {
							attitude = "同意";
						} else if ("3".equals(attitude)) {
							attitude = "不同意";
						}
						
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String now = sdf.format(new Date());
						String messageContent = title + now
								+ MFormContext.getUser().getUserName()
								+ attitude + "附言:"
								+ commentInfo;
						
						//分配类型为4时不发送消息通知
						if(task.getAssignTypeInt() != 4){
							if(flowBizInfo.getInt("type") == 4){
								//调查类单据发送调查消息
								helper.sendInvestigationrMessage(piid, title, mFlowBizId); 
							}else{
								helper.sendMessage(false, proIns, piid, aiid, title, messageContent, attitude, curTime);
							}
						}  
					} else {
						String attitudeText = (String) paramMap
								.get("radioGroup001");
						if ("1".equals(attitudeText)) {
							attitudeText = "已阅";
						} else if ("2".equals(attitudeText)) {
							attitudeText = "同意";
						} else if ("3".equals(attitudeText)) {
							attitudeText = "不同意";
						}
						String contentValueText = commentObj
								.getString("contentValue");
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String now = sdf.format(new Date());
						String messageContent = title + now
								+ MFormContext.getUser().getUserName()
								+ attitudeText + "附言:"
								+ contentValueText;
						//分配类型为4时不发送消息通知
						if(task.getAssignTypeInt() != 4){
							if(flowBizInfo.getInt("type") == 4){
								//调查类单据发送调查消息
								helper.sendInvestigationrMessage(piid, title, mFlowBizId); 
							}else{
								helper.sendMessage(false, proIns, piid, aiid, title, messageContent, attitudeText, curTime);
							}
						}  
					}
					

					if(triggers != null && triggers.size() > 0){
				    	
				    	for(FormTrigger trigger : triggers){
				    		
				    		ExpressionHelper expressionHelper = (ExpressionHelper) MFormContext.getService("expressionHelper");
				    		String firstCondition =  trigger.getFirstCondition();
					    	String firstConditionValue;
							firstConditionValue = expressionHelper.getConditionResult(firstCondition);
							Boolean flag = ExpressionHelper.getFlag(firstConditionValue);
				    		
					    	//条件不满足时跳过
				        	if(!flag){
					    		continue;
					    	}
					    	
				    	if( trigger.getStatus() == 0 && trigger.getEventPoint() == 2){
			    			//判断表单中所有的DateObject
						    List<FormVariable> vars = ((FormModel)subModel).getFormVariables();
						    for (FormVariable variable : vars) {
							    if ("DataObject".equals(variable.getType())) {
							    	DataObject obj = (DataObject)(context.getExternalContext().getRequestMap().get(variable.getId()));
							    	if(obj.getType().getProperty("mStatus") != null && obj.getInt("mStatus") == 0){
							    		if(flag && flag != null){
							    			
							    			 if(trigger.getEventType() == 0){
				  	  			                	//流程触发
				  		                            FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
					                                flowtrigger.dealWith(trigger);
					                                obj.setInt("mStatus", 1);
						  		                    
					                            }else if(trigger.getEventType() == 1){
					                            	//消息触发
						                    		MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
						                    		
						                    		messagetrigger.messageExcute(trigger);
						                    		
						                    		obj.setInt("mStatus", 1);
								                    }else if(trigger.getEventType() == 2){
							                    		// 如果是数据操作
							                    		if("add".equals(trigger.getOperateType())){
								                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
								                    		datatrigger.messageExcute(trigger,title);
								                    		
							                    		}
							                    		else if("update".equals(trigger.getOperateType())){
								                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
								                    		datatrigger.updateMessageExcute(trigger,title);
							                    		}
							                    		else if("addRepeat".equals(trigger.getOperateType())){
								                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
								                    		datatrigger.addRepeatData(trigger,title);
							                    		}
							                    		obj.setInt("mStatus", 1);
							                    	}
					  	  			    }
					  	  			}// end if(mStatus == 0)
							    	}//END IF(DataObject)
						    }
			    		}
			    		
			    		if( trigger.getStatus() == 0 && trigger.getEventPoint() == 4 && flag && flag != null){
			    			
				    	    if(trigger.getEventType() == 0){
			                	//流程触发
			                FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
			                flowtrigger.dealWith(trigger);
		  		                    
	                        }else if(trigger.getEventType() == 1){
	                        	//消息触发
	                            MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
		                    	messagetrigger.messageExcute(trigger);
		                    		
		                    }else if(trigger.getEventType() == 2){
		                    		// 如果是数据操作
		                    		if("add".equals(trigger.getOperateType())){
		                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
		                    		datatrigger.messageExcute(trigger,title);
		                    		
		                    		}
		                    		else if("update".equals(trigger.getOperateType())){
		                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
		                    		datatrigger.updateMessageExcute(trigger,title);
		                    		}
		                    		else if("addRepeat".equals(trigger.getOperateType())){
		                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
		                    		datatrigger.addRepeatData(trigger,title);
		                    		}
		                    		
		                    }
			    			
			    		}
			    		
			    		
			    		if( trigger.getStatus() == 0 && trigger.getEventPoint() == 1 ){
			    			if(activityTmpl==null ||activityTmpl.isProcessPass()){
			    		    if(!"true".equals(trigger.getBeforeControl())){
			    				if(trigger.getEventType() == 0){
				                	//流程触发
				                	FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
		                            flowtrigger.dealWith(trigger);
			  		                    
		                        }else if(trigger.getEventType() == 1){
		                        	//消息触发
			                    	MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
			                    	messagetrigger.messageExcute(trigger);
			                    		
			                    }else if(trigger.getEventType() == 2){
			                    		// 如果是数据操作
			                    		if("add".equals(trigger.getOperateType())){
			                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
			                    		datatrigger.messageExcute(trigger,title);
			                    		
			                    		}
			                    		else if("update".equals(trigger.getOperateType())){
			                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
			                    		datatrigger.updateMessageExcute(trigger,title);
			                    		}
			                    		else if("addRepeat".equals(trigger.getOperateType())){
			                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
			                    		datatrigger.addRepeatData(trigger,title);
			                    		}
			                    		
			                    }
			    		    }
			    			}
			    		}
			    		if("true".equals(trigger.getBeforeControl())&& trigger.getEventPoint() == 1){
			    			if(activityTmpl==null ||activityTmpl.isProcessPass() ){
					    		String targetDataSet = trigger.getTargetFormId();
					    		BeforeControlHelper beforeHelper = new BeforeControlHelper();
								beforeHelper.passBeforeControl(trigger,title);
			    			}
				    	}
			    	}//end FOR
		    		
	    		}//end IF(Trigger)
					
				} // end taskId
			}

			// 判断是否已终止
			String mNotifyFlag = (String)MFormContext.getRequestAttribute("mNotifyFlag");
			if("true".equals(mNotifyFlag)){
				
					//流程终止时，将业务信息状态更新为已结束，同时处理归档逻辑
					proIns = service.getProcessInsById(piid);
					if (proIns.getStatus().getValue() == 3) {
						 //删除功能跟踪
						 dataService.executeDelete("delete from office.flow.TrackInfoBO where mFlowBizId=?", new Object[] { mFlowBizId });
						if (formData != null) {
							formData.setInt("mStatus", 3);
						}
						if(!hasInArchive){ //如没有存档信息，才需要另处理存档信息						
							archivingFile(plateId, mFlowBizId, insType);
							hasInArchive = true; //存档完毕，不需要另处理存档信息	
						}
						//恢复为已完成状态
					    Object[] args = new Object[2];
					    args[0] = new Timestamp(System.currentTimeMillis());
					    args[1] = flowBizInfo.getString("uuid");
					    String procUpdateHql = "update office.flow.MoFlowBizInfo set flowStatus=3, completedTime=? "
								+ "where uuid=?";
					    dataService.executeUpdate(procUpdateHql, args);
					    workDuration = executionService.getCalendarService().getWorkTimeDuration(calenderId, new Timestamp(startMillis),  
								new Timestamp(System.currentTimeMillis()));
						flowBizInfo.set("workDuration", workDuration);
						//如果流程已过期，则记录流程超时工时
						Date processExpiredTime = flowBizInfo.getDate("processExpiredTime");
						if(processExpiredTime!= null && new Timestamp(System.currentTimeMillis()).after(processExpiredTime)){ 
							calendar.setTime(processExpiredTime);
							long expiredMillis = calendar.getTime().getTime();
							long overDuration = executionService.getCalendarService().getWorkTimeDuration(calenderId, new Timestamp(expiredMillis), 
									new Timestamp(System.currentTimeMillis()));
							
							String procUpdateHql1 = "update office.flow.MoFlowBizInfo set overDuration=" + overDuration 
							+ " where uuid=?";
							dataService.executeUpdate(procUpdateHql1, new Object[] { flowBizInfo.getString("uuid") });
						}
						int subType = flowBizInfo.getInt("subType");
						Task task = null;
						if(taskId != null && taskId.trim().length() > 0 ){
							task = service.getTaskById(taskId);
						}
						if(insType == 2 || (insType == 3 && (subType == 1 || subType == 2 || subType == 4)) || insType == 4){
							saveToArchiveInfo(parentId, mFlowBizId, insType, subType, flowBizInfo, task);
						}	
						
						if(triggers != null && triggers.size() > 0){
					    	
					    	for(FormTrigger trigger : triggers){
					    		
					    		ExpressionHelper expressionHelper = (ExpressionHelper) MFormContext.getService("expressionHelper");
					    		String firstCondition =  trigger.getFirstCondition();
						    	String firstConditionValue;
								firstConditionValue = expressionHelper.getConditionResult(firstCondition);
								Boolean flag = ExpressionHelper.getFlag(firstConditionValue);
					    		
						    	//条件不满足时跳过
					        	if(!flag){
						    		continue;
						    	}
					    		
				    		if( trigger.getStatus() == 0 && trigger.getEventPoint() == 3 && !("true".equals(trigger.getBeforeControl()))){
			                    	
			                    	if(trigger.getEventType() == 1){
			                    		//消息触发
			                    		MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
			                    		messagetrigger.messageExcute(trigger);
			                    		
			                    	}else if(trigger.getEventType() == 0){
			                    		//流程触发
			                    		FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
			                    		flowtrigger.dealWith(trigger);
			                    		
			                    	}else if(trigger.getEventType() == 2){
			                    		// 如果是数据操作
			                    		if("add".equals(trigger.getOperateType())){
				                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
				                    		datatrigger.messageExcute(trigger,title);
				                    		
			                    		}
			                    		else if("update".equals(trigger.getOperateType())){
				                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
				                    		datatrigger.updateMessageExcute(trigger,title);
			                    		}
			                    		else if("addRepeat".equals(trigger.getOperateType())){
				                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
				                    		datatrigger.addRepeatData(trigger,title);
			                    		}
			                    	}
			                    }
					    		
					    		if( trigger.getStatus() == 0 && trigger.getEventPoint() == 2){
					    			//判断表单中所有的DateObject
								    List<FormVariable> vars = ((FormModel)subModel).getFormVariables();
								    for (FormVariable variable : vars) {
									    if ("DataObject".equals(variable.getType())) {
									    	DataObject obj = (DataObject)(context.getExternalContext().getRequestMap().get(variable.getId()));
									    	if(obj.getType().getProperty("mStatus") != null && obj.getInt("mStatus") == 0){
									    		if(flag && flag != null){
									    			
									    			 if(trigger.getEventType() == 0){
						  	  			                	//流程触发
						  		                            FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
							                                flowtrigger.dealWith(trigger);
							                                obj.setInt("mStatus", 1);
								  		                    
							                            }else if(trigger.getEventType() == 1){
							                            	//消息触发
								                    		MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
								                    		
								                    		messagetrigger.messageExcute(trigger);
								                    		
								                    		obj.setInt("mStatus", 1);
										                    }else if(trigger.getEventType() == 2){
									                    		// 如果是数据操作
									                    		if("add".equals(trigger.getOperateType())){
										                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
										                    		datatrigger.messageExcute(trigger,title);
										                    		
									                    		}
									                    		else if("update".equals(trigger.getOperateType())){
										                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
										                    		datatrigger.updateMessageExcute(trigger,title);
									                    		}
									                    		else if("addRepeat".equals(trigger.getOperateType())){
										                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
										                    		datatrigger.addRepeatData(trigger,title);
									                    		}
									                    		obj.setInt("mStatus", 1);
									                    	}
							  	  			    }
							  	  			}// end if(mStatus == 0)
									    	}//END IF(DataObject)
								    }
					    		}
					    		
					    		if( trigger.getStatus() == 0 && trigger.getEventPoint() == 4 && flag && flag != null){
					    			
						    	    if(trigger.getEventType() == 0){
					                	//流程触发
					                FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
					                flowtrigger.dealWith(trigger);
				  		                    
			                        }else if(trigger.getEventType() == 1){
			                        	//消息触发
			                            MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
				                    	messagetrigger.messageExcute(trigger);
				                    		
				                    }else if(trigger.getEventType() == 2){
				                    		// 如果是数据操作
				                    		if("add".equals(trigger.getOperateType())){
				                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
				                    		datatrigger.messageExcute(trigger,title);
				                    		
				                    		}
				                    		else if("update".equals(trigger.getOperateType())){
				                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
				                    		datatrigger.updateMessageExcute(trigger,title);
				                    		}
				                    		else if("addRepeat".equals(trigger.getOperateType())){
				                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
				                    		datatrigger.addRepeatData(trigger,title);
				                    		}
				                    		
				                    }
					    			
					    		}
					    		
					    		if( trigger.getStatus() == 0 && trigger.getEventPoint() == 1 ){
					    			if(activityTmpl==null ||activityTmpl.isProcessPass()){
					    		    if(!"true".equals(trigger.getBeforeControl())){
					    				if(trigger.getEventType() == 0){
						                	//流程触发
						                	FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
				                            flowtrigger.dealWith(trigger);
					  		                    
				                        }else if(trigger.getEventType() == 1){
				                        	//消息触发
					                    	MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
					                    	messagetrigger.messageExcute(trigger);
					                    		
					                    }else if(trigger.getEventType() == 2){
					                    		// 如果是数据操作
					                    		if("add".equals(trigger.getOperateType())){
					                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
					                    		datatrigger.messageExcute(trigger,title);
					                    		
					                    		}
					                    		else if("update".equals(trigger.getOperateType())){
					                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
					                    		datatrigger.updateMessageExcute(trigger,title);
					                    		}
					                    		else if("addRepeat".equals(trigger.getOperateType())){
					                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
					                    		datatrigger.addRepeatData(trigger,title);
					                    		}
					                    		
					                    }
					    		    }
					    			}
					    		}	    		
					    		if("true".equals(trigger.getBeforeControl())){
						    		String targetDataSet = trigger.getTargetFormId();
						    		BeforeControlHelper beforeHelper = new BeforeControlHelper();
									beforeHelper.passBeforeControl(trigger,title);
						    	}
					    		
					    	}
					    }
						if(flowBizInfo.getInt("type") == 3 && subType == 1){
							String allIds = flowBizInfo.getString("areaId");
							sendMessage2(mFlowBizId, allIds, subType, title);
						}
						if((flowBizInfo.getInt("type") == 4 && subType == 0) || (flowBizInfo.getInt("type") == 3 && subType == 4)) { //调查报告
							String pubDepId = flowBizInfo.getString("pubDepId");  //发布机构
							sendResearchMessage(mFlowBizId, pubDepId, title);
						}
				}
			} 
			
			DataAuditHelper.executeAudit();
			context.getExternalContext().getRequestMap().put("result", "true");
			
			Timestamp textEndDate = new Timestamp(System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
			// 异常记录后直接往上抛
			MFacesContext context = MFacesContext.getCurrentInstance();
			context.getExternalContext().getRequestMap().put("result", "false");
			TraceHelper.logErrorWithStackTrace(log, e);
			throw e;
		}
	}
	
}
