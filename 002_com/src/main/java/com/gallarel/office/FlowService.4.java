package com.gallarel.office;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.instance.process.ProcessInstance;
import com.gallarel.api.instance.task.Task;
import com.gallarel.api.template.activity.ActivityTemplate;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.client.foundation.message.MessageHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.tool.ToolMgr;
import com.gallarel.engine.foundation.template.TemplateDAO;
import com.gallarel.engine.foundation.template.db.TemplateDBStore;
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

import commonj.sdo.DataObject;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FlowService
{
	private static final Log log = LogFactory.getLog("MatrixLogic");	

	/**
	 * 转义查询语句中字符串常量内的单引号
	 */
	private static String escapeLiteral(String value)
	{
		// Doubles each single quote so a value can sit inside the quoted literals of the query
		// strings built below, e.g. O'Brien becomes O''Brien. Null is returned as null, and
		// concatenation then writes the text "null" into the query.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 创建并启动流程 1、调用数据保存 2、提交任务，并记录流程意见
	 * 
	 * 
	 * @throws Throwable
	 */
	public void createAndStartProcess() throws Throwable
	{
		ToolMgr toolMgr;
		Map paramMap;
		String parentId;
		MFExecutionService service;
		String pdid;
		String ptid;
		String sMFlowBizId;
		String sMBizId;
		boolean bl;
		String mFtid;
		DataObject dobj;
		MFacesContext context =null;
		 DataService dataService=(DataService) MFormContext.getService("DataService");	

		// 当前请求上下文
		context = MFacesContext.getCurrentInstance();
        toolMgr = (ToolMgr)MFormContext.getService("ToolMgr");
		paramMap = context.getExternalContext().getRequestParameterMap();
		String processType = null;
		parentId = (String) paramMap.get("parentId");
		// 获得执行服务的句柄
		service = getExecutionService();
		pdid = (String) paramMap.get("pdid");
		// 获取PTID
		ptid = (String) paramMap.get("ptid");
		// With no ptid in the request, the latest template for pdid is used. A null ptid ends the
		// request with result "error1" before any form data is saved.
		if (ptid == null || ptid.trim().length() == 0)
		{
			try
			{
				if (pdid != null && pdid.trim().length() > 0)
				{
					TemplateDBStore templateStore = TemplateDAO
							.getTemplateStore();
					ptid = templateStore.getLatestPTIDByPDID(pdid,
							DBHelper.getConnection());
				}
				if (ptid == null)
				{
					context.getExternalContext().getRequestMap().put("result",
							"error1");
					return;
				}
			}
			catch (Exception e)
			{
				context.getExternalContext().getRequestMap().put("result",
						"error1");
				TraceHelper.logErrorWithStackTrace(log, e);
				return;
			}
		}
		try
		{
			sMFlowBizId = MFormContext.getParameter("mFlowBizId");
			bl = sMFlowBizId != null
					&& sMFlowBizId.trim().length() > 0;
			// Guards against a repeated submit. When the request's mFlowBizId equals the session's
			// mBizId, the method returns before saving anything and without setting a "result".
			if (bl)
			{
				sMBizId =
						(String) MFormContext.getSessionAttribute("mBizId");
				bl = sMBizId != null && sMBizId.equals(sMFlowBizId);
				if (bl)
					return;
			}
			// The form data is saved before the process is created. Its uuid becomes mBizId, which
			// keys the tracking record, the MoFlowBizInfo update, document numbers and history
			// versions.
			DataObject formData = innerSaveFormData(2);
			String title = formData.getString("title");
			mFtid = (String) MFormContext.getRequestAttribute("mSubFormFtid");
			if (mFtid != null && mFtid.trim().length() > 0)
			{
				formData.setString("ftid", mFtid);
			}
			String mBizId = formData.getString("uuid");
			// 创建流程，并且启动流程
			String piid = createProcessIns(formData);



			// 保存追踪文档信息
			boolean isTrack=true;
			if (isTrack)
			{
				// Keeps at most one tracking record per user and process instance. If one already
				// exists, only its createDate is refreshed.
				String qql = new StringBuilder(
				"from office.flow.TrackInfoBO where trackerId='")
				.append(escapeLiteral(MFormContext.getUser().getUserId()))
				.append("' and piid ='").append(escapeLiteral(piid)).append("' ")
				.toString();
				DataObject trackInfo = (DataObject)dataService.queryObject(qql, null);
				if(trackInfo == null){
					dobj = DataObjectHelper.getDataObjectOfEntity("office.flow.TrackInfoBO");	
	                String uuid = UUID.randomUUID().toString();
	                dobj.set("uuid", uuid);
					dobj.set("mFlowBizId", mBizId);
					dobj.set("piid", piid);
					// Tracking title order: p_title from the request, then the form title if
					// p_title is blank or contains "{[". This reassigned title is the one passed
					// to the data and before-control triggers further down.
					title = (String) paramMap.get("p_title");// 从追踪任务上取名称							
					if (title == null || title.trim().length() == 0) {
						title = formData.getString("title");
					}
					if(title != null&&title.indexOf("{[")>=0){
						title = formData.getString("title");
					}
					dobj.set("trackEvent", title);
					dobj.set("trackerId", MFormContext.getUser().getUserId());
					dobj.set("createDate", new Timestamp(
							System.currentTimeMillis()));
					dataService.save(dobj);
				}else{
					String uuid = trackInfo.getString("uuid");
					dobj =  dataService.load("office.flow.TrackInfoBO", uuid);
					dobj.set("createDate", new Timestamp(System.currentTimeMillis()));
					dataService.update(dobj);
				}
			}
			formData.setDate("startTime",new Timestamp((new Date()).getTime()));
			dataService.saveOrUpdate(formData);
			// Runs after saveOrUpdate, so this piid and flowStatus 2 are applied on top of the row
			// that was just saved.
			dataService.executeUpdate("update office.flow.MoFlowBizInfo set piid = '" + escapeLiteral(piid) + "',flowStatus=2 where uuid='"
					+ escapeLiteral(mBizId) + "'", null);

			String queryStr = new StringBuilder(
					"process_ins_id =").append("'")
					.append(escapeLiteral(piid)).append("' and status = 3")
					.toString();
			// Only the first task with status 3 is used. An empty result throws here, and the
			// outer catch reports "false" even though the form data and tracking record are
			// already saved.
			List<Task> tasks = service.queryTasks(queryStr, null, false);
			String aiid = tasks.get(0).getAiid();
			String adid = tasks.get(0).getAdid();
			String atid = tasks.get(0).getAtid();
			ActivityTemplate actIns = service.getTemplateService()
					.getActivityTemplateByATID(atid);
			actIns.getAuthItemId();
			// 当前任务名称
			String actName = tasks.get(0).getActivityName();
			String commentInfo = null;// 评论信息
			// 判断客户端
			if(RenderKitUtils.isMobile())
			{
				// 手机端
				commentInfo = (String) MFormContext
						.getParameter("right_inputTextArea001");
			}
			else
			{
				commentInfo = formData.getString("postscript");
			}
			boolean isSelf = true;
			// Assign types 2 and 3 save the comment with isSelf false. Every other type saves it
			// as the user's own.
			if(tasks.get(0).getAssignType().getValue() == 3||tasks.get(0).getAssignType().getValue() == 2){
				isSelf = false;
			}
			saveComment(piid, aiid, adid, actName, commentInfo, true, "", isSelf);// 保存评论
			AuditInfoHelper ah = new AuditInfoHelper();
			ah.saveAudit("启动" + tasks.get(0).getDesc() + "流程成功");
			
			int type = formData.getInt("type");
			 processType = (String) paramMap.get("processType");
			int subType = formData.getInt("subType");
			// The activity name is only used for the history version. Type 1 maps subType 1 and 2
			// to 拟稿 and subType 3 to 登记. Every other combination keeps 申请.
			String activityName="申请";
			if (type == 1)
			{
				if (subType == 1) {
					activityName="拟稿";
				} else if (subType == 2) {
					activityName="拟稿";
				} else if (subType == 3) {
					activityName="登记";
				}
			}

			FlowMessageHelper helper = new FlowMessageHelper();
			// type为4时发送调研消息，其他类型发送流程消息
			if(type != 4){
				helper.sendMessage(true, null, piid, aiid, formData.getString("title"), formData.getString("title"), null,null);
			}else{
				helper.sendInvestigationrMessage(piid, formData.getString("title"), mBizId);	
			}

			// 设置流程优先级
			int emergencyDegree = formData.getInt("emergencyDegree");

			// Priority is emergencyDegree minus one and is only written when positive. Degree 1
			// gives 0, so the default stays. Degree 3 gives priority 2.
			int priority = emergencyDegree - 1;
			if (priority > 0)
			{
				service.updateProcessInsPriority(piid, priority);
			}

			// 公文流水号处理
			if (type == 1 || "1".equals(processType))
			{
				FormModel model = (FormModel) MFormContext
						.getRequestAttribute(ActionConstants.FORM_MODEL);
				if (model != null)
				{
					MUIComponent docNumberCom = FacesUtils.findComponentById(
							model.getViewRoot(), "docNumber");
					if (docNumberCom != null
							&& RenderKitUtils.canEditableCurrentComponent(
									context, docNumberCom))
					{
						this.generateDocNumber(mBizId, "docNumber", null);
					}
					MUIComponent innerNumberCom = FacesUtils.findComponentById(
							model.getViewRoot(), "internalNumber");
					if (innerNumberCom != null
							&& RenderKitUtils.canEditableCurrentComponent(
									context, innerNumberCom))
					{
						this.generateDocNumber(mBizId, "internalNumber", null);
					}

				}
				
				// A failed or missing isRecHisVersion lookup is logged and swallowed. Without it,
				// starting the process would still be reported as "false" at the end.
				try
				{
					int isRecHisVersion=Integer.parseInt(dataService.queryValue("select isRecHisVersion from office.document.common.DocTemplateBO where mBizId='"+escapeLiteral(formData.getString("plateId"))+"'",null).toString());
					if(isRecHisVersion==1){
					this.addHistoryVersion(formData, activityName, mBizId);
					}
				}
				catch(Exception e)
				{
					TraceHelper.logErrorWithStackTrace(log, e);
				}
				
				
				
			}
			String sql="";
			MFUser user = MFormContext.getUser();
			user.getUserName();
            //新闻公告
            this.saveNewsAndNotice(formData,2);
			
			//流程激活后，触发动作,
			String formDid=(String)paramMap.get("formId");//获取表单id
			
			if(formDid!=null&&formDid.trim().length()>0){
				FormModel subModel = MFormContext.getExecutionService().getLatestFormModelByFDID(formDid);
	            List<FormTrigger> triggers = null;
	            if(subModel !=null){
	                triggers = subModel.getTriggers();
	            }
	            if(triggers!=null&&triggers.size()>0){
	            	boolean isExedBeforeControl=false;//变更事件是否执行标记
	            	for(FormTrigger trigger :triggers)
					{
	      		        //判断触发条件是否成立
	      		        ExpressionHelper expressionHelper = (ExpressionHelper) MFormContext.getService("expressionHelper");
	      		        String firstCondition = trigger.getFirstCondition();
	      		        String firstConditionValue = expressionHelper.getConditionResult(firstCondition);
	      		        Boolean flag = ExpressionHelper.getFlag(firstConditionValue);
	      		        
	      		        //必须满足condition条件后才执行触发动作
	      		        if(!flag){
	      		        	continue;
	      		        }
	      		        
	      		        //流程激活后触发
	        			if(trigger.getStatus()==0&&trigger.getEventPoint()==0 && !"true".equals(trigger.getBeforeControl())&&flag){//流程激活后触发规则
	        				if(trigger.getEventType()==0){//触发流程
	        					FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
	        					flowtrigger.dealWith(trigger);
	        					
	        				} else if (trigger.getEventType() == 1) {//触发消息
	        					MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
	        					messagetrigger.messageExcute(trigger);

	        				} else if (trigger.getEventType() == 2) {//触发数据
	        					if("add".equals(trigger.getOperateType())){
	        						DataTriggerHelper datatrigger = new DataTriggerHelper();
	        						datatrigger.messageExcute(trigger,title);		
	        					} else if ("update".equals(trigger.getOperateType())) {
	        						DataTriggerHelper datatrigger = new DataTriggerHelper();
	        						datatrigger.updateMessageExcute(trigger,title);	
	        					} else if("addRepeat".equals(trigger.getOperateType())){
	        						DataTriggerHelper datatrigger = new DataTriggerHelper();
	        						datatrigger.addRepeatData(trigger,title);
	        					}
	        				}
	        			}
	        			//流程结束时触发
	        			 if(trigger.getStatus()==0&&trigger.getEventPoint()==3 && !"true".equals(trigger.getBeforeControl())&&flag){//流程结束时触发规则
	 		        		// End-of-process triggers fire only if the instance already has status
	 		        		// 3 right after being started.
	 		        		boolean isProcessEnd=false;
	 		        		ProcessInstance procIns = getExecutionService().getProcessInsById(piid);
	 		        		if(procIns.getStatus().getValue()==3){
	      		        		if(trigger.getEventType()==0){//触发流程
	      		        			FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
	      		        			flowtrigger.dealWith(trigger);
	      		        		
	      		        		}
	      		        		else if (trigger.getEventType() == 1) {//触发消息
	      		        			MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
	      		        			messagetrigger.messageExcute(trigger);
	      		        			
	      		        		} else if (trigger.getEventType() == 2) {
	      		        			if("add".equals(trigger.getOperateType())){
	      		        				DataTriggerHelper datatrigger = new DataTriggerHelper();
	      		        				datatrigger.messageExcute(trigger,title);			
	      		        			} else if ("update".equals(trigger.getOperateType())) {
	      		        				DataTriggerHelper datatrigger = new DataTriggerHelper();
	      		        				datatrigger.updateMessageExcute(trigger,title);	
	      		        			} else if("addRepeat".equals(trigger.getOperateType())){
	      		        				DataTriggerHelper datatrigger = new DataTriggerHelper();
	      		        				datatrigger.addRepeatData(trigger,title);
	      		        			}
	      		        		}
	      		        	}
	        			 }
	        			 //数据插入后触发，数据插入一次，触发一次
	        			 if(trigger.getStatus()==0&&trigger.getEventPoint()==2){
	        				List<FormVariable> vars = subModel.getFormVariables();
	                		for(FormVariable variable:vars){
	                			if("DataObject".equals(variable.getType())){
	                				DataObject obj = (DataObject)context.getExternalContext().getRequestMap().get(variable.getId());
	                				if(obj.getType().getProperty("mStatus")!=null && obj.getInt("mStatus")==0 && (flag) && ( flag == null ?  false:  flag )){
	                					if(trigger.getEventType()==0){//唤醒流程
	                						FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
	                						flowtrigger.dealWith(trigger);
	                						obj.setInt("mStatus", 1);
	                					}
	                					else if (trigger.getEventType() == 1) {//发消息
	                						MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
	                						messagetrigger.messageExcute(trigger);
	                						obj.setInt("mStatus", 1);
	                					}else if (trigger.getEventType() == 2) {
	                						if("add".equals(trigger.getOperateType())){
	                							DataTriggerHelper datatrigger = new DataTriggerHelper();
	                							datatrigger.messageExcute(trigger,title);			
	                						} else if ("update".equals(trigger.getOperateType())) {
	                							DataTriggerHelper datatrigger = new DataTriggerHelper();
	                							datatrigger.updateMessageExcute(trigger,title);	
	        		        				} else if("addRepeat".equals(trigger.getOperateType())){
	        		        					DataTriggerHelper datatrigger = new DataTriggerHelper();
	        		        					datatrigger.addRepeatData(trigger,title);
	                						}
                				         obj.setInt("mStatus", 1);
                				         }
	                						
	                				}
	                			}
	                			
	                		}
	        			 }
	        			 
	        			 if(trigger.getStatus()==0&&trigger.getEventPoint()==4){//条件成立时触发
	        				 			 if (flag && flag != null) {
	                		if(trigger.getEventType()==0){//唤醒流程
	            				FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
	            				flowtrigger.dealWith(trigger);
	            			}
	            			else if (trigger.getEventType() == 1) {//发消息
	            				MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
	            				messagetrigger.messageExcute(trigger);
	            			}else if (trigger.getEventType() == 2) {
	            				if("add".equals(trigger.getOperateType())){
	            					DataTriggerHelper datatrigger = new DataTriggerHelper();
	            					datatrigger.messageExcute(trigger,title);			
	        					} else if ("update".equals(trigger.getOperateType())) {
	        						DataTriggerHelper datatrigger = new DataTriggerHelper();
	        						datatrigger.updateMessageExcute(trigger,title);	
	        		        	} else if("addRepeat".equals(trigger.getOperateType())){
	        		        					DataTriggerHelper datatrigger = new DataTriggerHelper();
	        		        					datatrigger.addRepeatData(trigger,title);
	            				}
	         				}
	                			
	            		}
	        			 }
	        			 //表单变更前触发规则
	        			 if("true".equals(trigger.getBeforeControl())&&!isExedBeforeControl){
	        				// A failing before-control rule does not abort the start. If the
	        				// request carries an errorInfo attribute, that text is sent to the
	        				// current user as a warning.
	        				try{
	        					trigger.getTargetFormId();
	        					BeforeControlHelper helper2 = new BeforeControlHelper();
	        					helper2.beforeControlExcute(trigger, title);	
	        				}catch(Exception e){
	        					String errorInfo = (String) SessionContextHolder.getRequest().getAttribute("errorInfo");
	        					if(errorInfo != null && errorInfo.trim().length() > 0){
	        						MessageHelper msgHelper = new MessageHelper();
	        						msgHelper.sendWarnMsgToSelf(formData.getString("title") + " " + errorInfo + " 请与管理员联系!");
	        					}
	    					}	
	        			 }
					}
	            }
			}
			
			// 设置流程过期时间
          ProcessInstance proIns = service.getProcessInsById(piid);
          Timestamp expiredTime = proIns.getExpiredDate();
          if(expiredTime != null){
        	  formData.setDate("processExpiredTime", expiredTime);
          }
          // An instance that finished immediately is marked as flowStatus 3 with a completion
          // time, and all tracking records for this mBizId are removed.
          if(proIns.getStatus().getValue()==3)
          {
		           formData.set("flowStatus", 3);
		           formData.set("completedTime", new Timestamp(
							System.currentTimeMillis()));
		           dataService.executeDelete("delete from office.flow.TrackInfoBO where mFlowBizId='"+escapeLiteral(mBizId)+"'", null);
          }
		//触发事件后提交数据表更改
					 DataAuditHelper.executeAudit();
					String isFromMobile1 = (String) MFacesContext.getCurrentInstance().getExternalContext()
					.getRequestParameterMap().get("isFromMobile");
					// Mobile callers receive the bare text "true". Page requests read it from the
					// "result" request attribute.
					if(isFromMobile1 !=null && "true".equals(isFromMobile1)){
						toolMgr.outputData("true");    		
	            	}else{
	    				context.getExternalContext().getRequestMap().put("result","true");
	    			}	
					
		}
		catch (Exception e)
		{
			// Failures are reported the same way, as "false", on whichever channel the caller
			// uses.
			String isFromMobile1 = (String) MFacesContext.getCurrentInstance().getExternalContext()
			.getRequestParameterMap().get("isFromMobile");
			if(isFromMobile1 !=null && "true".equals(isFromMobile1)){
				toolMgr.outputData("false");    		
        	}else{
				context.getExternalContext().getRequestMap().put("result", "false");
			}	
			TraceHelper.logErrorWithStackTrace(log, e);
		   e.printStackTrace();
		}
	}

	
	/**
	 * 归档到平台档案柜中
	 * 
	 * @param templateId 模板id
	 * @param mFlowBizId 流程id
	 * @param mainType 档案类型
	 */
	private void archivingFile(String templateId,String mFlowBizId,int mainType)
	{
		DataService ds = (DataService) MFormContext.getService("DataService");
		
		//找到模板设置信息，是否自动归档
		DataObject template = ds.load("office.document.common.DocTemplateBO", templateId);
		if(template != null)//是否找到模板
		{
			//是否设置自动归档
			String position = template.getString("position");
			if(position != null && position.trim().length() > 0){
				//判断文献自动归档目录是否存在
				DataObject archivePosition = ds.load("office.archive.document.ArchiveInsInfo",position);
				DataObject arcTypePosition = ds.load("office.archive.document.ArciveType",position);
				if(archivePosition != null||arcTypePosition != null)
				{
				    //查找流程的基本信息	
					DataObject flow = ds.load("office.flow.MoFlowBizInfo", mFlowBizId);
					if(flow != null){
						
						String title = flow.getString("title");
						flow.getInt("subType");
						String uuid = UUID.randomUUID().toString();
						//获取档案的最大索引号
						String hql = "select max(cOrder) from office.archive.document.ArchiveInsInfo";
						Object orderObj = ds.queryObject(hql, null);
						int index = 0;
						if(orderObj != null){
							index = Integer.valueOf(String.valueOf(orderObj));
						}
						
						MFUser curUser=MFormContext.getUser();
						String userId= curUser.getUserId();
						DataObject data = CommonServiceHelper.createDataObject("office.archive.document.ArchiveInsInfo");
						data.set("archiveName",title);
						data.set("uuid", uuid);
						data.set("parentId", position);
						data.set("relativeArcId", mFlowBizId);
						data.set("type", 1);
						data.set("archiveType", 3);
						data.set("status", 1);
						data.set("creatorId",userId);
						data.set("createDate", new Timestamp((new Date()).getTime()));
						data.set("downLoadTimes", 0);//下载次数	
						data.set("collectTimes", 0);//收藏次数
						data.set("recTimes",0);//推荐次数
						data.set("readTimes", 0);//阅读次数
						// mainType is always stored as 2 here. The caller's mainType argument goes
						// into subType.
						data.set("mainType",2);
						data.set("deleteFlag",0); //0 未删除
						data.set("subType",mainType);//档案分类
						
						//LINK地址
						String piid = MFormContext.getParameter("piid");
						String pdid = MFormContext.getParameter("pdid");
						String adid = MFormContext.getParameter("adid");
						
						//拼接当前档案的LINK参数
						new StringBuilder("&pdid=")
						.append(pdid).append("&adid=").append(adid)
						.append("&piid=").append(piid)
						.toString();
						
						//设置当前档案的顺序
						data.set("cOrder", ++index);//是在所有档案顺序中的序号，不是当前目录中的序号
						ds.save(data);
					}
				}
			}
		}
	}
	
}
