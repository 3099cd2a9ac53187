package com.gallarel.office;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.instance.process.ProcessInstance;
import com.gallarel.api.instance.task.Task;
import com.gallarel.api.template.activity.ActivityTemplate;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.process.humantask.HumanTaskMgr;
import com.gallarel.commonservice.tool.ToolMgr;
import com.gallarel.engine.foundation.template.TemplateDAO;
import com.gallarel.engine.foundation.template.memory.TemplateMemoryStore;
import com.gallarel.engine.util.TraceHelper;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.office.common.FlowMessageHelper;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.Tool;
import com.gallarel.template.object.process.WorkflowProcess;

import commonj.sdo.DataObject;
import java.io.Writer;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FlowService
{
    private static final Log log = LogFactory.getLog("MatrixLogic");
	
    /**
     * 查看流程详细信息
     * @param piid
     */
    private String getLookUrl1(String piid)
    {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        String url = "";
        if (piid != null)
        {
            String hql = "from office.flow.MoFlowBizInfo where uuid='" + piid + "'";
            DataObject dobj = (DataObject) dataService.queryObject(hql, null);
            if (dobj != null)
            {
                String mFlowBizId = dobj.getString("uuid");
                String plateId = dobj.getString("plateId");
                String formId = "";
                String type = dobj.getString("type");
                String procInsId = dobj.getString("piid");
                String pdid = MFormContext.getParameter("pdid");
                String adid = MFormContext.getParameter("adid");
                int wordType = 0;
                if (plateId == null || plateId.trim().length() == 0)
                {
                    formId = "CkeditorList";
                    pdid = "defaultFlow";
                }
                else
                {
                    String hql2 = "from office.document.common.DocTemplateBO where mBizId='" + plateId + "'";
                    DataObject object = (DataObject) dataService.queryObject(hql2, null);
                    if (object != null)
                    {
                        int isContainForm = object.getInt("isContainForm");
                        wordType = object.getInt("wordType");
                        if (isContainForm == 1)
                        {
                            String formUuid = object.getString("formUuid");
                            formId = formUuid;
                        }
                        else if (wordType==1||wordType==2)
                        {
                            formId = "WordPage";
                        } else 
                        {
                            formId = "CkeditorList";
                        }
                        pdid = object.getString("flowUuid");
                    }
                }
                url = "/ViewForm.rform?formId=" + formId + "&mBizId=" + plateId + "&mFlowBizId=" + mFlowBizId + 
                "&piid=" + procInsId + "&pdid=" + pdid + "&adid=" + adid + 
                "&isInitLoad=1&matrix_view_flag=true&fromResource=" + type;
            }
        }
        return url;
    }
    private String getArchiveLookUrlByFlow(DataObject archiveInfo)
    {
    	DataService dataService = (DataService) MFormContext.getService("DataService");
    	String mBizId = archiveInfo.getString("mBizId");
    	String url = "";
    	if (mBizId == null || mBizId.length() <= 0)
    	{
    		int archiveType = archiveInfo.getInt("archiveType");
    		String formId = "";
    		String archiveUuid = archiveInfo.getString("uuid");
    		String parentId = archiveInfo.getString("parentId");
    		url = getArchiveUrl(archiveType, archiveUuid, parentId);
    	}
    	else
    	{
    		String hql = "from office.flow.MoFlowBizInfo where uuid='" + mBizId + "'";
    		DataObject flowInfo = dataService.load("office.flow.MoFlowBizInfo", mBizId);
    		if (flowInfo != null)
    		{
    			String plateId = flowInfo.getString("plateId");
    			String piid = flowInfo.getString("piid");
    			DataObject templateInfo = dataService.load("office.document.common.DocTemplateBO", plateId);
    			if (templateInfo != null)
    			{
    				String formId = templateInfo.getString("formUuid");
    				String flowId = templateInfo.getString("flowUuid");
    				String wordType = templateInfo.getString("wordType");
    				if (formId == null || formId.trim().length() == 0)
    				{
    					formId = "CkeditorList";
    				}
    				url = "/ViewForm.rform?formId =" + formId + "&mFlowBizId=" + mBizId + "&mBizId=" + plateId + "&piid=" + piid + "&pdid=" + flowId + "&wordType="+ wordType +"&matrix_view_flag=true&isInitLoad=1";
    			}
    		}
    		else
    		{
    		    int archiveType = archiveInfo.getInt("archiveType");
                String formId = "";
                String archiveUuid = archiveInfo.getString("uuid");
                String parentId = archiveInfo.getString("parentId");
                url = getArchiveUrl(archiveType, archiveUuid, parentId);
    		}
    	}
    	return url;
    }
    private String getArchiveUrl(int archiveType, String archiveUuid, String parentId)
    {
    	String url = "";
    	DataService dataService = (DataService) MFormContext.getService("DataService");
    	String formId = "";
    	switch (archiveType)
    	{
    	case (1):
    	case (2):
    	{
    		formId = "ReadOfficePage";
    		break;
    	}
    	case (3):
    	{
    		formId = "HtmlSubForm";
    		break;
    	}
    	case (4):
    	{
    		String hql1 = "from office.archive.document.ArchiveFile where relativeId='" + archiveUuid + "'";
    		DataObject fileArchiveInfo = (DataObject) dataService.queryObject(hql1, null);
    		String fileType = fileArchiveInfo.getString("fileType");
    		if (fileType.contains("doc") || fileType.contains("xls") || fileType.contains("ppt"))
    		{
    			formId = "ReadOfficePage";
    		}
    		else
    		{
    			formId = "ReadFileArchivePage";
    		}
    	    break;
    	}
    	}
    	
    	DataObject archiveTypeInfo = (DataObject) dataService.load("office.archive.document.ArciveType", parentId);
    	String commentAble = "";
    	String isDownLoad = "";
    	if (archiveTypeInfo != null)
    	{
    		commentAble = archiveTypeInfo.getString("openComment");
    		isDownLoad = archiveTypeInfo.getString("downLoad");
    	}
        url = "/ReadArchivePage.rform?formId=" + formId + "&uuid=" + archiveUuid + "&relativeId=" + archiveUuid + "&parentId=" + parentId;
        url += "&saveFlag=read&fileArcType=&viewFlag=true&iframewindowid=MainDialog&commentAble=" + commentAble + "&isDownLoad=" + isDownLoad; 
    	return url;
    }
    private String getLookUrl(String piid)
    {
    	DataService dataService = (DataService) MFormContext.getService("DataService");
    	String url = "";
    	if (piid != null)
    	{
    		String hql = "from office.flow.MoFlowBizInfo where piid='" + piid + "' or uuid='" + piid + "'";
    		DataObject dobj = (DataObject) dataService.queryObject(hql, null);
    		if (dobj != null)
    		{
        		String mFlowBizId = dobj.getString("uuid");
    			String plateId = dobj.getString("plateId");
    			String adid = dobj.getString("adid");
    			String aiid = dobj.getString("aiid");
    			String type = dobj.getString("type");
    			String formId = "";
    			String pdid = "";
                int wordType = 0;
    			if (plateId == null || plateId.trim().length() == 0)
    			{
    				formId = "CkeditorList";
    				pdid = "defaultFlow";
    			}
    			else
    			{
    				String hql2 = "from office.document.common.DocTemplateBO where mBizId='" + plateId + "'";
    				DataObject object = (DataObject) dataService.queryObject(hql2, null);
    				if (object != null)
    				{
    					int isContainForm = object.getInt("isContainForm");
                        wordType = object.getInt("wordType");
    					if (isContainForm == 1)
    					{
    						String formUuid = object.getString("formUuid");
    						formId = formUuid;
    					}
                        else if (wordType==1||wordType==2)
                        {
                            formId = "WordPage";
                        } else 
                        {
                            formId = "CkeditorList";
                        }
    					pdid = object.getString("flowUuid");
    				}
    			}
    			url = "/ViewForm.rform?formId=" + formId + "&mBizId=" + plateId + "&mFlowBizId=" + mFlowBizId + 
    			"&pdid=" + pdid + "&isInitLoad=1&matrix_view_flag=true&piid=" + piid + "&adid=" + adid + 
    			"&aiid=" + aiid + "&fromResource=" + type;
    		}
    	}
    	return url;
    }
	public void submitTaskForMobile() throws Exception
	{
	    Timestamp curTime = new Timestamp(System.currentTimeMillis());
		try
		{
		    DataService dataService = (DataService) MFormContext.getService("DataService");
			MFacesContext context = MFacesContext.getCurrentInstance();
			Map paramMap = context.getExternalContext().getRequestParameterMap();
		    String parentId = (String)paramMap.get("parentId");
			String mFlowBizId = (String) paramMap.get("mFlowBizId");
			String plateId = (String) paramMap.get("plateId");
	        FormModel model = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
	        List<FormVariable> variables = model.getFormVariables();
	        String entityName = "";
	        DataObject formData2 = null;
	        for (FormVariable variable : variables)
	        {
	            if (variable.getId().endsWith("FlowBizInfo") && "DataObject".equals(variable.getType()))
	            {
	            	entityName = variable.getEntity();
	                formData2 = dataService.load(entityName, mFlowBizId);
	            }
	        }
			MFExecutionService service = getExecutionService();
			String taskId = (String) paramMap.get("taskId");
			String piid = (String) paramMap.get("piid");
			String aiid = (String) paramMap.get("aiid");
			String title = (String) paramMap.get("p_title");
		    HumanTaskMgr taskMgr = (HumanTaskMgr)MFormContext.getService("HumanTaskMgr");
			taskMgr.claimTask(taskId);
			taskMgr.completeTask(taskId);
			ProcessInstance proIns = service.getProcessInsById(piid);

			if (proIns.getStatus().getValue() == 3) // 如果流程结束了修改流程状态为结束，并归档到相应表中
		    {
		       formData2.set("flowStatus", 3);
		        saveBizInfo(formData2);
		        // 根据流程类型将数据存入或更新到相应表中
		        int insType = formData2.getInt("type");
		        int subType = formData2.getInt("subType");
		        Task task = null;
		        if (taskId != null && taskId.trim().length() > 0)
		        {
		            task = service.getTaskById(taskId);
		        }
		        archivingFile(plateId, mFlowBizId,insType);
		        if (insType == 2 || insType == 3 && (subType == 1 || subType == 2))
		        {
		            saveToArchiveInfo(parentId,mFlowBizId,insType,subType,formData2,task);
		        }
		    }
			else if (taskId != null && taskId.trim().length() > 0)
			{
			service.getTaskById(taskId);
			FlowMessageHelper helper = new FlowMessageHelper();
			helper.sendMessage(false, proIns, piid, aiid, title, title, null,curTime);
			}
			if (taskId != null && taskId.trim().length() > 0)
			{
				Task task = service.getTaskById(taskId);
				String commentInfo = MFormContext.getParameter("right_inputTextArea001");
				String attitude = MFormContext.getParameter("radioGroup001");
				boolean isSelf = true;
				if (task.getAssignType().getValue() == 3
						|| task.getAssignType().getValue() == 2)
				{
					isSelf = false;
				}
				saveComment(task.getPiid(), task.getAiid(), task.getAdid(), task.getActivityName(), commentInfo, true, attitude, isSelf);
			}
		    ToolMgr toolMgr = (ToolMgr)MFormContext.getService("ToolMgr");
		    toolMgr.outputData("true");
		}
		catch (Exception e)
		{
		    ToolMgr toolMgr = (ToolMgr)MFormContext.getService("ToolMgr");
            toolMgr.outputData("false");
			TraceHelper.logErrorWithStackTrace(log, e);
		}
	}
	public void initalEventForMobile()
	{
	    String plateId = MFormContext.getParameter("mBizId");
	    DataService dataService = (DataService) MFormContext.getService("DataService");
	    StringBuffer title0 = new StringBuffer();
        String title = MFormContext.getParameter("p_title");
        if (title == null || title.trim().length() == 0)
        {
            if (plateId != null && plateId.trim().length() > 0)
            {
                DataObject plateInfo = dataService.load("office.document.common.DocTemplateBO", plateId);
                String plateName = plateInfo != null ? plateInfo.getString("templateName") : null;
                title0.append(plateName);
                title0.append("(" + MFormContext.getUser().getUserName() + " " + getDate() + ")");
            }
            else
            {
                title0.append("自由协同" + "(" + MFormContext.getUser().getUserName() + " " + getDate() + ")");
            }
            title = title0.toString();
        }
        MFormContext.setRequestAttribute("p_title", title);// 获得标题

        ToolMgr toolMgr = (ToolMgr)MFormContext.getService("ToolMgr");
        try
        {
            String pdid = MFormContext.getParameter("pdid");
            TemplateMemoryStore templateQueryStore = TemplateDAO.getTemplateQueryStore();
            Connection conn = DBHelper.getConnection();
            WorkflowProcess process = templateQueryStore.getLatestProcessTempl(pdid, conn);
            if(process!=null)
            {
                String adid = process.getStartActivityDID();
                String atid = process.getStartActivityTID();
                String ptid = process.getPTID();
                Activity activity = templateQueryStore.getActivityTempl(ptid,adid, conn);
                String appId = ((Tool)activity.getImplementation()).getDID();
                process.getApplication(appId);
                MFExecutionService service = getExecutionService();
                ActivityTemplate actIns = service.getTemplateService().getActivityTemplateByATID(atid);
                String authId = actIns.getAuthItemId();
                if(adid!=null)MFormContext.setRequestAttribute("adid", adid);
                if(authId!=null)MFormContext.setRequestAttribute("authId", authId);
            }
        }
        catch (Exception ex)
        {
           ex.printStackTrace();
        }
	}
	 /**
     * 根据认证条目获取文号的数据
     */
    public void getBaseCode()
    {
        String authId = MFormContext.getParameter("authId");
        MFacesContext context = MFacesContext.getCurrentInstance();
        HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
        HttpServletResponse response = (HttpServletResponse) context.getExternalContext().getResponse();
        response.setCharacterEncoding(request.getCharacterEncoding());
        Writer writer = null;
        try
        {
            writer = response.getWriter();
            if(authId != null && authId.trim().length() > 0)
            {
                DataService dataService = (DataService) MFormContext.getService("DataService");
                DataObject auth = (DataObject)dataService.load("office.document.support.ProcessAuthorizationGroup", authId);
                if (auth != null)
                {
                    String baseCode = auth.getString("baseCode");
                    if (baseCode != null && baseCode.trim().length() > 0)
                    {   
                        writer.write("{'baseCode':'" + baseCode +"'}");
                    }
                }
            }
            writer.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
	public void getStartAdidAndAuthId()throws Exception
	{
		ToolMgr toolMgr = (ToolMgr)MFormContext.getService("ToolMgr");
		try
		{
			DataService dataService = (DataService) MFormContext.getService("DataService");
            String plateId = MFormContext.getParameter("plateId");
            String formId = "";
            String pdid = MFormContext.getParameter("pdid");
            int wordType = 0;
            if (plateId == null || plateId.trim().length() == 0)
            {
                formId = "CkeditorList";
                pdid = "defaultFlow";
            }
            else
            {
                DataObject object = dataService.load("office.document.common.DocTemplateBO", plateId);
                if (object != null)
                {
                    int isContainForm = object.getInt("isContainForm");
                    wordType = object.getInt("wordType");
                    if (isContainForm == 1)
                    {
                        String formUuid = object.getString("formUuid");
                        formId = formUuid;
                    }
                    else if (wordType==1||wordType==2)
                    {
                        formId = "WordPage";
                    }
                    else if (wordType==3)
                    {
                        formId = "CkeditorList";
                    }
                    pdid = object.getString("flowUuid");
                }
            }
			TemplateMemoryStore templateQueryStore = TemplateDAO.getTemplateQueryStore();
			Connection conn = DBHelper.getConnection();
			String ptid = TemplateDAO.getTemplateStore().getLatestPTIDByPDID(pdid, conn);
			if(ptid==null || ptid.trim().length()==0)
			{
			    toolMgr.outputData("error1");
			    return;
			}
			List idsList = (List) dataService.querySqlList("select start_activity_did,start_activity_tid from wf_tmpl_process where process_tid='"+ptid+"'", null, null);
			
			Object[] ids =(Object[]) idsList.get(0);
			String adid = ids[0]+"";
			String atid = ids[1]+"";
			
		    templateQueryStore.getActivityTempl(ptid,adid, conn);
			MFExecutionService service = getExecutionService();
			ActivityTemplate actIns = service.getTemplateService().getActivityTemplateByATID(atid);
			String authId = actIns.getAuthItemId();
			DataObject authObj = (DataObject) dataService.load("office.document.support.ProcessAuthorizationGroup", authId);
			String baseCode = "";
			if (authObj != null)
	        {
	            baseCode = authObj.getString("baseCode");
	        }
			String returnObj = "{'formId':'"+formId+"','pdid':'"+pdid+"','adid':'" + adid + "','authId':'" + authId + "','baseCode':'"+baseCode+"','wordType':'"+wordType+"'}";
			toolMgr.outputData(returnObj);
		}
		catch (Exception ex)
		{
		    ex.printStackTrace();
	        toolMgr.outputData("error1");
			TraceHelper.logErrorWithStackTrace(log, ex);
		}
	}
	public String getPIID()
	{
	    ToolMgr toolMgr = (ToolMgr)MFormContext.getService("ToolMgr");
        try
        {
            String mFlowBizId = MFormContext.getParameter("mFlowBizId");
            DataService dataService = (DataService) MFormContext.getService("DataService");
            DataObject obj = (DataObject) dataService.load("office.flow.MoFlowBizInfo", mFlowBizId);
            String piid = obj.getString("piid");
            toolMgr.outputData(piid);
        }
        catch (Exception ex)
        {
           ex.printStackTrace();
        }
        return null;
	}
	/**
	 * 撤销流程
	 */
    public void recall(String entityName, String property, String recallStatus, String propertyValue)
    {
        try 
        {
        	DataService dataService = (DataService) MFormContext.getService("DataService");
        	String hql = "update " + entityName + " set status=" + recallStatus 
        	+ " where " + property + "='" + propertyValue + "' ";
        	dataService.executeUpdate(hql, null);
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
    }
    public void recallProcess(String propertyValue)
    {
    	DataService dataService = (DataService) MFormContext.getService("DataService");
    	DataObject obj = (DataObject) dataService.load("office.flow.MoFlowBizInfo", propertyValue);
    	String piid = obj.getString("piid");
    	MFExecutionService service = getExecutionService();
    	service.terminateProcessIns(piid);
        dataService.executeUpdate("update office.flow.MoFlowBizInfo set flowStatus=5 where uuid='" + propertyValue + "'", null);
    }
    public void terminateProcess(String propertyValue)
    {
    	DataService dataService = (DataService) MFormContext.getService("DataService");
    	DataObject obj = (DataObject) dataService.load("office.flow.MoFlowBizInfo", propertyValue);
    	String piid = obj.getString("piid");
    	MFExecutionService service = getExecutionService();
    	service.terminateProcessIns(piid);
        dataService.executeUpdate("update office.flow.MoFlowBizInfo set flowStatus=6 where uuid='" + propertyValue + "'", null);
    }
}
