package com.gallarel.office;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.instance.task.CompleteType;
import com.gallarel.api.instance.task.Task;
import com.gallarel.api.template.activity.ActivityTemplate;
import com.gallarel.api.template.activity.AvailableTransition;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.tool.ToolMgr;
import com.gallarel.engine.foundation.activityinstance.ActivityInstanceDAO;
import com.gallarel.engine.foundation.activityinstance.ActivityInstanceStore;
import com.gallarel.engine.foundation.domain.BasicAvailableTransition;
import com.gallarel.engine.foundation.processinstance.ProcessInstanceDAO;
import com.gallarel.engine.foundation.processinstance.ProcessInstanceStore;
import com.gallarel.engine.foundation.template.TemplateDAO;
import com.gallarel.engine.foundation.template.memory.TemplateMemoryStore;
import com.gallarel.engine.util.TraceHelper;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.custom.trigger.model.FormTrigger;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.trigger.BeforeControlHelper;
import com.gallarel.form.engine.trigger.FlowFormHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.office.common.FlowMessageHelper;
import com.gallarel.office.common.oplog.AuditInfoHelper;
import com.gallarel.office.news.service.PlateNewsService;
import com.gallarel.office.notice.service.PlateNoticeService;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.process.WorkflowProcess;

import commonj.sdo.DataObject;

import form.MFORMCONTEXT;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FlowService {
	
	private static final Log log = LogFactory.getLog("MatrixLogic");
	
    /**
     * 
    * @Title: gobackByReject 
    * @Description:阻回
     */
    @SuppressWarnings({ "unchecked"})
    public void gobackByReject() throws Throwable {
    	MFacesContext ctx = MFacesContext.getCurrentInstance();
		Map param = ctx.getExternalContext().getRequestParameterMap();
		ToolMgr tool = (ToolMgr) MFormContext.getService("ToolMgr");
		String taskId = (String) param.get("taskId");
		String uuid = null;

		// 扩展属性：流程标题
		String p_title = (String) param.get("p_title");
		uuid = (String)param.get("mFlowBizId");
		
		//获取流转控制业务对象
		FormModel model = (FormModel) ctx.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		List<FormVariable> vs = model.getFormVariables();
		DataObject template = null;
		for(FormVariable fv : vs){
			if(fv.getId().endsWith("FlowBizInfo") && "DataObject".equals(fv.getType())){
				template = (DataObject) ctx.getExternalContext().getRequestMap().get(fv.getId());
			}
		}
		
		try {
			// 退回表单
			if (taskId != null && taskId.trim().length() > 0) {
				String type = template.getString("type");
				String subType = template.getString("subType");
				MFExecutionService executionService = getExecutionService();
				Task waitHandledTask = executionService.getTaskById(taskId);
				boolean enableFlag = true;

				if (enableFlag) {
					// 清除在编辑态的对象信息
					FlowBizConcurrentHelper concurrenthelper = new FlowBizConcurrentHelper();
					concurrenthelper.clearCurrentInfo(waitHandledTask.getPiid());
					
					String commentInfo = MFormContext.getParameter("right_inputTextArea001");
 
					//是否自己办结
					boolean isMine = true;                                                                    
					//代办和授权，就是否要在更新工作流是判断经办人和所有者是否为空，默认代办和授权不为空，所以默认为false
					if(waitHandledTask.getAssignType().getValue()==3 || waitHandledTask.getAssignType().getValue()==2){
						isMine = false;
					}
					
					// 保存意见
					saveComment(waitHandledTask.getPiid(), waitHandledTask.getAiid(), 
							waitHandledTask.getAdid(), waitHandledTask.getActivityName(), 
							commentInfo, true, "4", isMine);

					// 保存审计信息
					AuditInfoHelper auditInfoHelper=new AuditInfoHelper();
					auditInfoHelper.saveAudit("回退"+waitHandledTask.getActivityName()+"任务成功");
					
					TemplateMemoryStore mTemplate = TemplateDAO.getTemplateQueryStore();
					Connection connection = DBHelper.getConnection();
					WorkflowProcess proc  = mTemplate.getLatestProcessTempl(waitHandledTask.getPdid(),connection);
					proc.getStartActivityDID();
					
					
					//获取已处理对象的处理完成方式
					Activity activityTemplate = mTemplate.getActivityTempl(waitHandledTask.getAtid(),connection);
					int creationTypeValue = activityTemplate.getTaskCreationType().getValue();
					if(creationTypeValue==3){
						String propName = "m_owners_" + waitHandledTask.getAiid();
						// 更新流程实例相关变量
						ProcessInstanceStore processIS = ProcessInstanceDAO.getProcessInstanceStore();
						processIS.updateProcessInsVariable(waitHandledTask.getPiid(), propName, 1, null,connection);
					}else if(creationTypeValue==4){
						// 更新活动实例相关变量
						ActivityInstanceStore activityIS = ActivityInstanceDAO.getActivityInstanceStore();
						activityIS.deleteReleTasks( waitHandledTask.getAiid(), waitHandledTask.getUserId(),connection);
					}
					
					// 发送协办消息
						if ("3".equals(type)&&("1".equals(subType)||"2".equals(subType))) {
							// 通知和新闻
							if("1".equals(subType)) {
								String NOTICE_ENT_NAME = "office.info.notice.notice" ;
								PlateNoticeService pnService= new PlateNoticeService();
								pnService.cancelOneNotice(NOTICE_ENT_NAME, template.getString("uuid"));
							}else if("2".equals(subType)) {
								PlateNewsService pnService= new PlateNewsService();
								pnService.cancelOneNews("office.info.news.News", template.getString("uuid"));
							}
							
							FlowMessageHelper helper = new FlowMessageHelper();
						} else {
							
							p_title = MFormContext.getUser().getUserName()+"驳回协同<<"+p_title+">>";
							if (commentInfo != null
									&& commentInfo.trim().length()>0) {
								p_title += " 意见:" + commentInfo;
							}
							executionService.gobackToStarter(taskId);  
							FlowMessageHelper helper = new FlowMessageHelper();
							helper.sendMessage2GoBack(taskId, p_title,p_title);
						}
					boolean isStartNode = true;
					if (isStartNode) {
						
						String formid = (String)param.get("formId");
						FormModel mdl = null;
						DataObject dataObject = null;
				    	if (formid!=null) {
				    		if(formid.trim().length()>0){
				    			mdl = (FormModel) MFormContext.getExecutionService()
										.getLatestFormModelByFDID(formid);
								if (mdl != null) {
									//调用函数获取表单主对象
									dataObject = getMainObj(mdl,uuid);
									List<FormTrigger> triggers = mdl.getTriggers();
									for (FormTrigger formTrigger : triggers) {
										if("true".equals(formTrigger.getBeforeControl())){
											try {
												BeforeControlHelper helper = new BeforeControlHelper();
												helper.unpassListBeforeControl(formid, uuid, formTrigger, p_title);
											} catch (Exception e) {
											}
										}
									}
								}
				    		}
				    	}
						
						//清除主表单数据
						FlowFormHelper ff = new FlowFormHelper();
						ff.clearFormData(ctx,mdl,dataObject);
						
						// 阻回处理 --> 处理流转控制流转入项中的子表数据
						ff.clearInMappingItems(mdl,uuid,formid);
						
						
						DataService service = (DataService) MFormContext
								.getService("DataService");
						
						StringBuffer sql = new StringBuffer();
						sql.append("update foundation.flow.Comment set isSubmit=2 ");
						sql.append(" where piid='").append(waitHandledTask.getPiid()).append("'");
				    	service.executeUpdate(sql.toString(), null);
					}
				} 
			}
		} catch (Exception e) {
			TraceHelper.logErrorWithStackTrace(log, e);
		}
    }
    /**
     * 
    * @Title: withdrawTask 
    * @Description: 撤回
     */
    @SuppressWarnings("unchecked")
    public void withdrawTask() {
    	// 保存自定义数据
    	saveFormData2();

		MFacesContext ctx = MFacesContext.getCurrentInstance();
		Map param = ctx.getExternalContext().getRequestParameterMap();

		String taskId = (String) param.get("taskId");

		ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");

		MFExecutionService executionService = getExecutionService();
		try {

			boolean flag = executionService.isWithdrawEnable(taskId);
			Task task = executionService.getTaskById(taskId);
			boolean fen = withdrawFlag(task.getExAttributes().getExAttributeA());
			if (flag&&fen) {
				CompleteType cType = task.getCompleteType();
				int cTypeValue = cType.getValue();
				if (cTypeValue == 3) {
					executionService.cancelTransferedTask(taskId);
				} else if (cTypeValue == 2) {
					executionService.cancelSubstitutedTask(taskId);
				} else {
					executionService.withdrawTask(taskId);
				}
				
				// 清除在编辑态的对象信息
				FlowBizConcurrentHelper concurrenthelper = new FlowBizConcurrentHelper();
				concurrenthelper.clearCurrentInfo(task.getPiid());
				
				String commentInfo = MFormContext.getParameter("comment");
				boolean isMine = true;
				//代办和授权，就是否要在更新工作流是判断经办人和所有者是否为空，默认代办和授权不为空，所以默认为false
				if(task.getAssignType().getValue()==3 || task.getAssignType().getValue()==2){
					isMine = false;
				}
				saveComment(task.getPiid(), task.getAiid(), 
								task.getAdid(), task.getActivityName(), 
									commentInfo, true, "7", isMine);
				
				// 保存审计信息
				AuditInfoHelper auditInfoHelper=new AuditInfoHelper();
				auditInfoHelper.saveAudit("撤回"+task.getActivityName()+"任务成功");
				toolMgr.responseJsonData("true");

			} else {
				toolMgr.responseJsonData("false");
			}
		} catch (Exception e) {
			toolMgr.responseJsonData("false");
			TraceHelper.logErrorWithStackTrace(log, e);
		}

    }
    
    /**
	 * @Description: 方法：删除
	 */
    public void deleteById(List<DataObject> select){
    	
    	DataService service = (DataService) MFormContext.getService("DataService");
    	DataObject delOb = null;
    	DataObject delOb2 = null;
    	for(DataObject docObj :  select){
    		delOb = service.load("office.document.common.DocInstanceBO", docObj.getString("uuid"));
    		delOb2 = service.load("office.flow.MoFlowBizInfo", docObj.getString("uuid"));
    		service.delete(delOb);
    		service.delete(delOb2);
    	}
    }
    
    @SuppressWarnings("unchecked")
    public void clearCurrentInfo(){
    	MFacesContext ctx = MFacesContext.getCurrentInstance();
    	Map param = ctx.getExternalContext().getRequestParameterMap();
    	String taskId = (String) param.get("taskId");
    	FlowBizConcurrentHelper concurrent = new FlowBizConcurrentHelper();
    }
    
    
    /**
     * 
    * @Title: appointGoback 
    * @Description: 指定回退
     */
    @SuppressWarnings("unchecked")
    public void appointGoback(){
    	MFExecutionService es = getExecutionService();
    	MFacesContext ctx = MFacesContext.getCurrentInstance();
		Map param = ctx.getExternalContext().getRequestParameterMap();
		
		// 扩展属性：流程标题
		String p_title = (String) param.get("p_title");
    	ToolMgr tool = (ToolMgr)MFormContext.getService("ToolMgr");
    	String taskId = (String)param.get("taskId");
    	String targetAdid = (String)param.get("adid");
		String uuid = null;
		uuid = (String)param.get("mFlowBizId");
		
    	try {
    		Task t = es.getTaskById(taskId);
			// 清除在编辑态的对象信息
			FlowBizConcurrentHelper concurrenthelper = new FlowBizConcurrentHelper();
			concurrenthelper.clearCurrentInfo(t.getPiid());
			
			boolean flag = withdrawFlag(t.getExAttributes().getExAttributeA());

			if (flag) {
				es.gobackTask(taskId, targetAdid);
				
				String commentInfo = MFormContext.getParameter("right_inputTextArea001");

				Connection connection = DBHelper.getConnection();
				TemplateMemoryStore mTemplate = TemplateDAO.getTemplateQueryStore();
				WorkflowProcess proc  = mTemplate.getLatestProcessTempl(t.getPdid(),connection);
				proc.getStartActivityDID();
				//获取已处理对象的处理完成方式
				Activity activityTemplate = mTemplate.getActivityTempl(t.getAtid(),connection);
				int creationTypeValue = activityTemplate.getTaskCreationType().getValue();
				if(creationTypeValue==3){
					String propName = "m_owners_" + t.getAiid();
					// 更新流程实例相关变量
					ProcessInstanceStore processIS = ProcessInstanceDAO.getProcessInstanceStore();
					processIS.updateProcessInsVariable(t.getPiid(), propName, 1, null,connection);
				}else if(creationTypeValue==4){
					// 更新活动实例相关变量
					ActivityInstanceStore activityIS = ActivityInstanceDAO.getActivityInstanceStore();
					activityIS.deleteReleTasks( t.getAiid(), t.getUserId(),connection);
				}
				
				boolean isStartNode = isStartNode(t.getPiid(),es);
				if (isStartNode) {
					
					// 阻回处理 --> 回退至发起节点时处理流转控制的数据
					
					String formId = (String)param.get("formId");
					
					FormModel mdl = null;
					DataObject dataObject = null;
			    	
			    	if(formId!=null){
			    		if(formId.trim().length()>0){
			    			mdl =MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
							if (mdl != null) {
								//调用函数获取表单主对象
								dataObject = getMainObj(mdl,uuid);
								List<FormTrigger> triggers = mdl.getTriggers();
								for (FormTrigger formTrigger : triggers) {
									if("true".equals(formTrigger.getBeforeControl())){
										try {
											BeforeControlHelper helper = new BeforeControlHelper();
											helper.unpassListBeforeControl(formId, uuid, formTrigger, p_title);
										} catch (Exception e) {
										}
									}
								}
							}
			    		}
			    	}
					
					// 处理流转控制流转入项中的子表数据
					FlowFormHelper ff = new FlowFormHelper();
					ff.clearInMappingItems(mdl,uuid,formId);
				}
				
				//保存意见
				boolean isMine = true;                                                                    
				//代办和授权，就是否要在更新工作流是判断经办人和所有者是否为空，默认代办和授权不为空，所以默认为false
				if(t.getAssignType().getValue()==3 || t.getAssignType().getValue()==2){
					isMine = false;
				}
				saveComment(t.getPiid(), t.getAiid(), 
						t.getAdid(), t.getActivityName(), 
						commentInfo, true, "4", isMine);

				// 保存审计信息
				AuditInfoHelper auditInfoHelper=new AuditInfoHelper();
				auditInfoHelper.saveAudit("指定回退"+t.getActivityName()+"任务成功");
				
				// 发送消息信息
				FlowMessageHelper helper = new FlowMessageHelper();
				helper.sendMessage2AppointGoBack(taskId, targetAdid, p_title,p_title);
				
				tool.responseJsonData("true");
			} else {
				tool.responseJsonData("false");
			}
    	} catch (Exception e) {
			tool.responseJsonData("false");
			TraceHelper.logErrorWithStackTrace(log, e);
		}
    }
    
    /**
	 * @Description: 指定流转初始化
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	public void isSelectTransition(){
		DataService  service = (DataService)MFormContext.getService("DataService");
		boolean suc = true;
		if(suc){			  
			String flag = "false";
		   MFExecutionService service2 = getExecutionService();
		   // 获取请求参数
		   MFacesContext ctx = MFacesContext.getCurrentInstance();
		   Map param = ctx.getExternalContext().getRequestParameterMap();
		   String pdid = (String) param.get("pdid");
		   String adid = (String) param.get("adid");
		   String atid = (String) param.get("atid");
		   String piid = (String) param.get("piid");
		   String ptid = (String) param.get("ptid");
		   String taskId = (String) param.get("taskId");
		   
		   if(piid==null){
				// 无流程实例不处理
				return;
		   }
		   boolean showTrue = false;
		   List<AvailableTransition> trans = null;
		   if(piid!=null&&piid.trim().length()>0){
			   MFormContext.setRequestAttribute("taskId", taskId);
			   // 单引号转义，防止注入
			   String sqlstr = "select assign_type from wf_ins_task where task_iid='"
					   + (taskId == null ? "null" : taskId.replace("'", "''")) + "'";
			   Object assignTypeObj = service.querySqlValue(sqlstr, null, null);
			   int assignTypeValue = 0;
			   if (assignTypeObj != null && assignTypeObj instanceof BigDecimal) {
				   assignTypeValue = Integer.valueOf(assignTypeObj + "");
			   }
			   
			   if (assignTypeValue == 4 || assignTypeValue == 5) {
				   
				   ToolMgr tool2 = (ToolMgr) MFormContext.getService("ToolMgr");
					try {
				 	 tool2.outputData(flag);
				    } catch (Exception e) {
						e.printStackTrace();
					}
				   return;
			   }
			   
			   TemplateMemoryStore mTemplate = TemplateDAO.getTemplateQueryStore();
				Activity activityTemplate = null;
				try {
					activityTemplate = mTemplate.getActivityTempl(ptid,adid,DBHelper.getConnection());
				} catch (Exception e) {
					e.printStackTrace();
				}
			   
			    int creationTypeValue = activityTemplate.getTaskCreationType().getValue();
		   		boolean flagSign = false;
				if(creationTypeValue==4){
					String hqlstr = "select count(*) from wf_ins_task where process_ins_id='"+piid.replace("'", "''")+"' and (status=1 or status=2)";
					  Object rJson = service.querySqlValue(hqlstr, null, null);
					  int num = Integer.valueOf(rJson+"");
					  if (num > 1) {
						 flag = "false";
						 flagSign = true;
					  }
				} 
				if(!flagSign){
					MFORMCONTEXT.setRequestAttribute("fromUserId", MFormContext.getUser().getUserId());
					List<AvailableTransition> trans2 = service2.getAllTransitionsOfAct(piid, 
							ptid, 
							adid);
					if(trans2.size()>1){
						showTrue = true;
					}
					
					trans = service2.getAvailableTransitionsOfAct(piid, 
							ptid, 
							adid, 
							null);
					
					if(trans.size()==1){
						AvailableTransition at = (AvailableTransition)trans.get(0); 
						List cans = service2.getPotentialOwnersOfAct(piid, ptid, at.getToActDID(), null);
						if(cans.size()==0){
							String ttid = at.getToActTID();
							ActivityTemplate activityImpl = service2.getTemplateService().getActivityTemplateByATID(ttid);
							String name = activityImpl.getName();
							if("结束".equals(name)){
								//流程结束节点不需要确定可选执办者
								flag = "false";
							}else {
								Activity activityImpl_r = null;
								try {
									activityImpl_r = mTemplate.getActivityTempl(ptid, at.getToActDID(),DBHelper.getConnection());
								} catch (Exception e) {
									e.printStackTrace();
								}
								boolean isReceive = false;
								List multiInsInfos = activityImpl_r.getMultiInsInfos();
								if(multiInsInfos.size()>0){
									isReceive = true;
                                                                          flag = "false";
								}else {
									flag = "true";
									((BasicAvailableTransition)at).setAssignedToAll(true);
								}
								
							}
						}else {
							if(at.getForceType()==0){
								flag = "true";
							}else {
								if((at.isSelectPotentialOwners()&&cans.size()>1) ||at.getIsAssignedToAll()){
									flag = "true";
								}else {
									flag = "false";									
								}
							}
						}
					}else if(trans.size()!=0){
						boolean allForce = true;
						Iterator iter = trans.iterator();
						while(iter.hasNext()){
							AvailableTransition at = (AvailableTransition)iter.next();
							List cans = service2.getPotentialOwnersOfAct(piid, ptid, at.getToActDID(), null);
							if(at.getForceType()==0||cans.size()==0){
								allForce = false;
								break;
							}
						}
						if(allForce){
							flag = "false";
						}else {
							flag = "true";					
						}
					}else{
						flag = "invalidTransition";
						trans = service2.getAllTransitionsOfAct(piid, 
								ptid, 
								adid);
						initPotentialOwners(trans,piid,ptid,pdid,adid);
					}
				}
			}else {
				List<AvailableTransition> trans2 = service2.getAllTransitionsOfStartProc(pdid);
				if(trans2.size()>1){
					showTrue = true;
				}
				
				trans =  service2.getAvailableTransitionsOfStartProc(pdid, null);
				if(trans.size()==1){
					AvailableTransition at = (AvailableTransition)trans.get(0); 
					if(at.getRouteType()==1){
						flag = "true";                          
					}else {
						List cans = service2.getPotentialOwnersOfStartProc(pdid, at.getToActDID(), null);
						if(cans.size()==0){
							String ttid = at.getToActTID();
							ActivityTemplate activityImpl = service2.getTemplateService().getActivityTemplateByATID(ttid);
							String name = activityImpl.getName();
							if("结束".equals(name)){
								//流程结束节点不需要确定可选执办者
								flag = "false";
							}else {
								flag = "true";
								((BasicAvailableTransition)at).setAssignedToAll(true);
							}
						}else {
							if(at.getForceType()==0){
								flag = "true";
							}else {
								if(at.isSelectPotentialOwners()||at.getIsAssignedToAll()){
									flag = "true";
								}else {
									flag = "false";
								}
							}
						}
					}
						
				}else if(trans.size()!=0){
					boolean allForce = true;
					Iterator iter = trans.iterator();
					while(iter.hasNext()){
						AvailableTransition at  = (AvailableTransition) iter.next();
						if(at.getForceType()==0){
							allForce = false;
							break;
						}else {
							if(at.isSelectPotentialOwners()){
								List cans = service2.getPotentialOwnersOfStartProc(pdid, at.getToActDID(), null);
								if(cans.size()==0||cans.size()>1){
									allForce = false;
									break;
								}
							}
						}
					}
					if(allForce){
						flag = "false";
					}else{
						flag = "true";
					}
				}else {
					trans = service2.getAllTransitionsOfStartProc(pdid);
					flag = "invalidTransition";
					initPotentialOwners(trans,piid,ptid,pdid,adid);
				}
			}
			
			if("invalidTransition".equals(flag)){
				Iterator iter = trans.iterator();
				while(iter.hasNext()){
					AvailableTransition at  = (AvailableTransition) iter.next();
					((BasicAvailableTransition)at).setForceType(1);
					((BasicAvailableTransition)at).setConditionFlag(false);
				}
				flag = "true";
			   
			}
			
			ToolMgr tool = (ToolMgr) MFormContext.getService("ToolMgr");
			try {
		 	 tool.outputData(flag);
		    } catch (Exception e) {
				e.printStackTrace();
			}
			
		   // 初始化可选流转
		   if("true".equals(flag)){
		   		initSelectionTransition(service2,trans);
		   }
		   MFacesContext.getCurrentInstance().getExternalContext().getRequestMap().put("isSelectTransition", flag);
		   MFacesContext.getCurrentInstance().getExternalContext().getSessionMap().put("isMultiOutTransitions", showTrue);
		   
		}else{
			MFacesContext.getCurrentInstance().getExternalContext().getRequestMap().put("isSelectTransition", "false");
		}
	}
}
