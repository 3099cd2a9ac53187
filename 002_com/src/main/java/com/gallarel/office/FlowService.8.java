package com.gallarel.office;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.instance.process.ProcessInstance;
import com.gallarel.api.instance.task.Task;
import com.gallarel.client.foundation.message.MessageHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.tool.ToolMgr;
import com.gallarel.engine.foundation.activityinstance.ActivityInstanceDAO;
import com.gallarel.engine.foundation.activityinstance.ActivityInstanceStore;
import com.gallarel.engine.foundation.processinstance.ProcessInstanceDAO;
import com.gallarel.engine.foundation.processinstance.ProcessInstanceStore;
import com.gallarel.engine.foundation.template.TemplateDAO;
import com.gallarel.engine.foundation.template.memory.TemplateMemoryStore;
import com.gallarel.engine.util.TraceHelper;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.custom.trigger.model.FormTrigger;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormException;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.trigger.BeforeControlHelper;
import com.gallarel.form.engine.trigger.DataAuditHelper;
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
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FlowService {

	private static final Log log = LogFactory.getLog("MatrixLogic");

	public void transferTask() {
		MFacesContext context = MFacesContext.getCurrentInstance();

		Map paramMap = context.getExternalContext().getRequestParameterMap();
		String title = (String) paramMap.get("p_title");
		String taskId = (String) paramMap.get("taskId");
		String targetUserId = (String) paramMap.get("targetUserId");
		
		ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
		if (taskId == null || targetUserId == null) {
			toolMgr.responseJsonData("false");
			return;
		}

		MFExecutionService service = getExecutionService();
		service.transferTask(taskId, targetUserId);
		
		Task task = service.getTaskById(taskId);
		
		FlowBizConcurrentHelper flowBizHelper=new FlowBizConcurrentHelper();
		flowBizHelper.clearCurrentInfo(task.getPiid());

		// 保存到审批意见表
		String commentInfo = (String) paramMap.get("right_inputTextArea001");
		boolean isSelf = true;
		if (task.getAssignType().getValue() == 3 || task.getAssignType().getValue() == 2) {
			isSelf = false;
		}
		saveComment(task.getPiid(), task.getAiid(), task.getAdid(), task.getActivityName(), commentInfo, true, "5", isSelf);// 待办事宜转交

		AuditInfoHelper ah = new AuditInfoHelper();
		ah.saveAudit("转交" + task.getActivityName() + "任务成功");

		// 发送转交消息
		FlowMessageHelper helper = new FlowMessageHelper();
		helper.sendMessage2Transfer(taskId, title, title, targetUserId);

		toolMgr.responseJsonData("true");
	}

	private boolean isStartNode(String piid, MFExecutionService service) {
		List tasks = service.queryTasks(" PROCESS_INS_ID='" + String.valueOf(piid).replace("'", "''") + "' AND ( STATUS=1 OR STATUS=2)", null, false);
		if (tasks.size() == 0)
			return false;
		Task task = (Task) tasks.get(0);
		task.getAdid();
		String startAdid = service.getTemplateService().getPkgTemplate(task.getPtid()).getWorkflowProcess(task.getPdid())
				.getStartActivityDID();
		if (task.getAdid().equals(startAdid))
			return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	public void cancelProcess() throws Exception {
		ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
		MFacesContext context = MFacesContext.getCurrentInstance();
		Map paramMap = context.getExternalContext().getRequestParameterMap();
		try {
			MFExecutionService service = getExecutionService();
			String piid = (String) paramMap.get("piid");
			String uuid = (String) paramMap.get("mFlowBizId");
			String comment = (String) paramMap.get("comment");
			boolean flag = this.withdrawFlag(uuid);
			if (flag) {
				ProcessInstance procIns = service.getProcessInsById(piid);
				if (procIns.getStatus().getValue() == 3) {
					toolMgr.responseJsonData("completed");
					return;
				}
				String plateId = (String) paramMap.get("plateId");
				if (procIns.getStatus().getValue() == 4) {
					toolMgr.responseJsonData("true");
				}
				DataService dataService = (DataService) MFormContext.getService("DataService");
				boolean isStartNode = isStartNode(piid, service);
				if (isStartNode == false) { // 只有非开始节点才做处理
					String formDid2 = (String) paramMap.get("formId");
					String formId = "";
					boolean isSendAct = false;

					String title = "";
					FormModel subModel = null;
					DataObject mainData = null;
					if (formDid2 != null && formDid2.trim().length() > 0) {
						subModel = MFormContext.getExecutionService().getLatestFormModelByFDID(formDid2);
						if (subModel == null)
							return;
						mainData = getMainObj(subModel, uuid);
						mainData.setInt("mStatus", 4);

						// 调用公文取消后接口,使取消回到初始状态
						if (mainData != null)
							title = mainData.getString("title");

						List<FormTrigger> triggers = subModel.getTriggers();
						for (FormTrigger trigger : triggers) {
							if ("true".equals(trigger.getBeforeControl())) { // 前置控制触发器做回退
								BeforeControlHelper helper2 = new BeforeControlHelper();
								helper2.unpassBeforeControl(trigger, title);
							}
						}
					} else {
						// 获得模板对应表单或处理页面
						int wordType = 0;
						if (plateId == null || plateId.trim().length() == 0) {
							formId = "CkeditorList";
						}else {
							String hql = "from office.document.common.DocTemplateBO where mBizId='" + plateId.replace("'", "''") + "'";
							DataObject object = (DataObject) dataService.queryObject(hql, null);
							if (object != null) {
								int isContainForm = object.getInt("isContainForm");
								wordType = object.getInt("wordType");
								if (isContainForm == 1) {
									formId = object.getString("formUuid");
								} else if(wordType ==1 | wordType ==2) {
									formId = "WordPage";
								}else{
									formId = "CkeditorList";
								}
							}
						}
						
						if (formId != null && formId.trim().length() > 0) {
							subModel = MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
							if (subModel != null) {
								mainData = getMainObj(subModel, uuid);
								if (mainData != null)
									title = mainData.getString("title");
								
								List<FormTrigger> triggers = subModel.getTriggers();
								for (FormTrigger trigger : triggers) {
									if ("true".equals(trigger.getBeforeControl())) { // 前置控制触发器做回退
										try {
											BeforeControlHelper helper2 = new BeforeControlHelper();
											helper2.unpassListBeforeControl(formId, uuid, trigger, title);
										} catch (Exception e) {
										}
									}
								}
							}
						}

					}
					FlowFormHelper flowFormHelper = new FlowFormHelper();// 清除注册表的映射
					flowFormHelper.clearInMappingItems(subModel, uuid, formId);

				} else {
					String formDid2 = (String) paramMap.get("formId");
					FormModel subModel = null;
					DataObject mainData = null;
					if (formDid2 != null && formDid2.trim().length() > 0) {
						subModel = MFormContext.getExecutionService().getLatestFormModelByFDID(formDid2);
						if (subModel == null)
							return;

						mainData = getMainObj(subModel, uuid);
						mainData.setInt("mStatus", 4);
					}

				}

				service.terminateProcessIns(piid);
				dataService.executeUpdate(
						"update office.flow.MoFlowBizInfo set piid='',processExpiredTime=null,redTime=null,flowStatus=1 where uuid='"
								+ String.valueOf(uuid).replace("'", "''") + "'",
						null);

				FlowBizConcurrentHelper flowBizHelper = new FlowBizConcurrentHelper();
				flowBizHelper.clearCurrentInfo(piid);

				// 给流程中其他人员发送撤销消息
				List tasks = service.getTasksByProcessInsId(piid);
				if (tasks.size() > 0) {
					Task firstTask = (Task) tasks.get(0);
					List userIds = new ArrayList();
					Iterator iter = tasks.iterator();
					while (iter.hasNext()) {
						Task task = (Task) iter.next();
						userIds.add(task.getUserId());
					}
					Map idNamMap = service.getIdentityService().getUserIdAndNameMap(userIds);
					MessageHelper helper = new MessageHelper();
					helper.deleteMsgsByPiid(firstTask.getPiid());

					if (comment == null || "null".equals(comment.trim()))
						comment = "无";
					String title = MFormContext.getUser().getUserName() + "撤销流程 《" + firstTask.getDesc() + "》 说明：" + comment;
					// 给当前人员加撤销消息
					iter = tasks.iterator();
					while (iter.hasNext()) {
						Task task = (Task) iter.next();
						if (MFormContext.getUser().getUserId().equals(task.getUserId()))
							continue;
						userIds.add(task.getUserId());
						helper.addUserMessage(task.getUserId(), (String) idNamMap.get(task.getUserId()), title, "", title,
								"", 1);
					}
				}
				// 清空流转信息表
				dataService.executeDelete("delete from office.flow.TrackInfoBO where mFlowBizId='" + String.valueOf(uuid).replace("'", "''") + "'", null);
				service.deleteProcessInstance(piid);
				MFormContext.setSessionAttribute("mBizId", "");
				DataAuditHelper.executeAudit();
				toolMgr.responseJsonData("true");
			} else {
				toolMgr.responseJsonData("disable");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			toolMgr.responseJsonData("false");
			TraceHelper.logErrorWithStackTrace(log, ex);
		}
	}

	@SuppressWarnings("unchecked")
	private DataObject getMainObj(FormModel model, String uuid) throws MFormException {
		DataObject mainObj = null;
		List<FormVariable> formVars = model.getFormVariables();

		String entityName = "";
		String mainFormVarId = "";

		boolean iscurSub = false;
		String targetVar = "";
		for (FormVariable variable : formVars) {
			if ("DataObject".equals(variable.getType()) && variable.getId().endsWith("EntityVar"))
				entityName = variable.getEntity();
		}

		DataService dataService = (DataService) MFormContext.getService("DataService");

		if (entityName == null || entityName.trim().length() == 0) {
			DataObject flowBizObj = dataService.load("office.flow.MoFlowBizInfo", uuid);
			int type = flowBizObj.getInt("type");
			if (type == 1){ // 类型为1时按公文实例加载
				entityName = "office.document.common.DocInstanceBO";
			}
		}
		if (entityName != null && entityName.trim().length() != 0) {
			mainObj = dataService.load(entityName, uuid);
		} else {
			return null;
		}

		return mainObj;
	}

	@SuppressWarnings("unchecked")
	public void termineProcess() throws Exception {
		ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
		MFacesContext context = MFacesContext.getCurrentInstance();
		Map paramMap = context.getExternalContext().getRequestParameterMap();

		String title = "";
		DataObject mainData = null;
		try {
			saveFormData2();

			MFExecutionService service = getExecutionService();
			String piid = (String) paramMap.get("piid");
			String uuid = (String) paramMap.get("mFlowBizId");
			String plateId = (String) paramMap.get("plateId");
			String comment = (String) paramMap.get("comment");
			boolean flag = this.withdrawFlag(uuid);
			if (flag) {
				DataService dataService = (DataService) MFormContext.getService("DataService");

				boolean isStartNode = isStartNode(piid, service);
				if (isStartNode == false) {
					// 只有非开始节点才做处理
					String formDid2 = (String) paramMap.get("formId");
					if (formDid2 != null && formDid2.trim().length() > 0) {
						FormModel subModel = MFormContext.getExecutionService().getLatestFormModelByFDID(formDid2);
						if (subModel == null)
							return;

						mainData = getMainObj(subModel, uuid);
						// 调用公文取消后接口,使取消回到初始状态
						if (mainData != null)
							title = mainData.getString("title");

						List<FormTrigger> triggers = subModel.getTriggers();
						for (FormTrigger trigger : triggers) {
							if ("true".equals(trigger.getBeforeControl())) { // 前置控制触发器做回退
								BeforeControlHelper helper2 = new BeforeControlHelper();
								helper2.unpassBeforeControl(trigger, title);
							}
						}

					} else {
						// 获得模板对应表单或处理页面
						String formId = "";
						int wordType = 0;
						if (plateId == null || plateId.trim().length() == 0) {
							formId = "CkeditorList";
						}else {
							String hql = "from office.document.common.DocTemplateBO where mBizId='" + plateId.replace("'", "''") + "'";
							DataObject object1 = (DataObject) dataService.queryObject(hql, null);
							if (object1 != null) {
								int isContainForm = object1.getInt("isContainForm");
								 wordType = object1.getInt("wordType");
								if (isContainForm == 1) {
									formId = object1.getString("formUuid");
								} else if(wordType ==1 | wordType ==2){
									formId = "WordPage";
								}else{
									formId = "CkeditorList";
								}
							}
						}
						
						if (formId != null && formId.trim().length() > 0) {
							FormModel subModel = MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
							if (subModel == null)
								return;
							mainData = getMainObj(subModel, uuid);
							if (mainData != null)
								title = mainData.getString("title");
							List<FormTrigger> triggers = subModel.getTriggers();
							for (FormTrigger trigger : triggers) {
								if ("true".equals(trigger.getBeforeControl())) { // 前置控制触发器做回退
									BeforeControlHelper helper2 = new BeforeControlHelper();
									helper2.unpassListBeforeControl(formId, uuid, trigger, title);
								}
							}
						}
					}
				}

				service.terminateProcessIns(piid);
				dataService.executeUpdate("update office.flow.MoFlowBizInfo set flowStatus=6 where uuid='" + String.valueOf(uuid).replace("'", "''") + "'",
						null);

				List tasks = service.getTasksByProcessInsId(piid);
				// 给流程中其他人员发送终止消息
				if (tasks.size() > 0) {
					Task firstTask = (Task) tasks.get(0);
					List userIds = new ArrayList();
					Iterator iter = tasks.iterator();
					while (iter.hasNext()) {
						Task task = (Task) iter.next();
						userIds.add(task.getUserId());
					}
					Map idNamMap = service.getIdentityService().getUserIdAndNameMap(userIds);
					MessageHelper helper = new MessageHelper();
					helper.deleteMsgsByPiid(firstTask.getPiid());

					if (comment == null || "null".equals(comment.trim()))
						comment = "无";
					title = MFormContext.getUser().getUserName() + "终止流程 《" + firstTask.getDesc() + "》 说明：" + comment;
					// 给当前人员加终止消息
					iter = tasks.iterator();
					while (iter.hasNext()) {
						Task task = (Task) iter.next();
						if (MFormContext.getUser().getUserId().equals(task.getUserId()))
							continue;
						userIds.add(task.getUserId());
						helper.addUserMessage(task.getUserId(), (String) idNamMap.get(task.getUserId()), title, "", title,
								"", 1);
					}
				}

				// 清空流转信息表
				dataService.executeDelete("delete from office.flow.TrackInfoBO where mFlowBizId='" + String.valueOf(uuid).replace("'", "''") + "'", null);
				DataAuditHelper.executeAudit();
				toolMgr.responseJsonData("true");
			} else {
				toolMgr.responseJsonData("false");
			}
		} catch (Exception ex) {
			toolMgr.responseJsonData("false");
			TraceHelper.logErrorWithStackTrace(log, ex);
		}
	}

	public void goback() throws Throwable {
		MFacesContext context = MFacesContext.getCurrentInstance();
		Map paramMap = context.getExternalContext().getRequestParameterMap();
		ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
		String taskId = (String) paramMap.get("taskId");
		String title = (String) paramMap.get("p_title");
		String uuid = (String) paramMap.get("mFlowBizId");

		FormModel model = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		List<FormVariable> variables = model.getFormVariables();
		DataObject flowBizData = null;
		for (FormVariable variable : variables) {
			if (variable.getId().endsWith("FlowBizInfo") && "DataObject".equals(variable.getType()))
				flowBizData = (DataObject) context.getExternalContext().getRequestMap().get(variable.getId());
		}

		try {
			if (taskId != null && taskId.trim().length() > 0) {
				String type = flowBizData.getString("type");
				String subType = flowBizData.getString("subType");

				MFExecutionService service = getExecutionService();
				Task task = service.getTaskById(taskId);

				boolean flag = true;
				if (flag) {
					FlowBizConcurrentHelper flowBizHelper = new FlowBizConcurrentHelper();
					flowBizHelper.clearCurrentInfo(task.getPiid());

					// 保存到审批意见表
					String commentInfo = MFormContext.getParameter("right_inputTextArea001");
					boolean isSelf = true;
					if (task.getAssignType().getValue() == 3 || task.getAssignType().getValue() == 2) {
						isSelf = false;
					}
					saveComment(task.getPiid(), task.getAiid(), task.getAdid(), task.getActivityName(), commentInfo,
							true, "4", isSelf);// 待办事宜驳回

					AuditInfoHelper ah = new AuditInfoHelper();
					ah.saveAudit("回退" + task.getActivityName() + "任务成功");

					TemplateMemoryStore templateQueryStore = TemplateDAO.getTemplateQueryStore();
					Connection conn = DBHelper.getConnection();

					WorkflowProcess process = templateQueryStore.getLatestProcessTempl(task.getPdid(), conn);
					process.getStartActivityDID();

					Activity activity = templateQueryStore.getActivityTempl(task.getAtid(), conn);
					int taskCreationType = activity.getTaskCreationType().getValue();
					if (taskCreationType == 3) {
						String variableName = "m_owners_" + task.getAiid();
						ProcessInstanceStore processStore = ProcessInstanceDAO.getProcessInstanceStore();
						processStore.updateProcessInsVariable(task.getPiid(), variableName, 1, null, conn);
					} else if (taskCreationType == 4) {
						ActivityInstanceStore activityStore = ActivityInstanceDAO.getActivityInstanceStore();
						activityStore.deleteReleTasks(task.getAiid(), task.getUserId(), conn);

					}

					// 通知驳回到发文人的，删除公告或新闻信息。
					if ("3".equals(type) && ("1".equals(subType) || "2".equals(subType))) {
						if ("1".equals(subType)) {
							String entityName = "office.info.notice.notice";
							PlateNoticeService noticeService = new PlateNoticeService();
							noticeService.cancelOneNotice(entityName, flowBizData.getString("uuid"));
						} else if ("2".equals(subType)) {
							PlateNewsService newsService = new PlateNewsService();
							newsService.cancelOneNews("office.info.news.News", flowBizData.getString("uuid"));
						}
						
						new FlowMessageHelper();
						toolMgr.responseJsonData("true");
					} else {
						// 组装驳回消息标题
						title = MFormContext.getUser().getUserName() + "驳回协同<<" + title + ">>";
						if (commentInfo != null && commentInfo.trim().length() > 0) {
							title += " 意见:" + commentInfo;
						}
						service.gobackToStarter(taskId);
						
						FlowMessageHelper helper = new FlowMessageHelper();
						helper.sendMessage2GoBack(taskId, title, title);
						toolMgr.responseJsonData("true");
					}
					boolean isStartNode = true;
					if (isStartNode == true) {
						String formId = (String) paramMap.get("formId");
						FormModel subModel = null;
						DataObject mainData = null;
						if (formId != null && formId.trim().length() > 0) {
							subModel = MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
							if (subModel != null) {
								mainData = getMainObj(subModel, uuid);

								List<FormTrigger> triggers = subModel.getTriggers();
								for (FormTrigger trigger : triggers) {
									if ("true".equals(trigger.getBeforeControl())) { // 前置控制触发器做回退
										try {
											BeforeControlHelper helper2 = new BeforeControlHelper();
											helper2.unpassListBeforeControl(formId, uuid, trigger, title);
										} catch (Exception e) {
										}
									}
								}
							}
						}
						FlowFormHelper flowFormHelper = new FlowFormHelper();// 清除注册表的映射
						flowFormHelper.clearFormData(context, subModel, mainData);
						flowFormHelper.clearInMappingItems(subModel, uuid, formId);
						
						DataService dataService = (DataService)MFormContext.getService("DataService");
						StringBuffer hql = new StringBuffer();
						hql.append("update foundation.flow.Comment set isSubmit=2 ");
						hql.append(" where piid='").append(task.getPiid()).append("'");
						dataService.executeUpdate(hql.toString(), null);
					}

				} else {
					toolMgr.responseJsonData("false");
				}
			} else {
				toolMgr.responseJsonData("false");
			}
		} catch (Exception ex) {
			toolMgr.responseJsonData("false");
			TraceHelper.logErrorWithStackTrace(log, ex);
		}
	}

}
