/*
 * Serves the AJAX and page requests of a workflow editing screen. It lists the open tasks of a
 * process instance with their users' names, and it sends a reminder message that links to one
 * task's form page. It builds tree JSON and user-grid scripts for an organization picker, and
 * serves the activity property tree with its authority and calendar data. It also updates one
 * activity of the workflow package kept in the session and saves it through FlowAction. Most
 * public methods write straight to the response and return null, and the execution service and
 * workflow package must already be in the session.
 */
package com.gallarel.form.admin.flow.action;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.instance.task.Task;
import com.gallarel.api.template.activity.ActivityTemplate;
import com.gallarel.client.foundation.message.MessageHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.flow.action.ActionConstants;
import com.gallarel.flow.action.FlowAction;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.flow.model.Department;
import com.gallarel.form.admin.flow.service.FlowEditService;
import com.gallarel.form.admin.flow.service.QueryUserService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.office.chinese.util.ChineseUtill;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.object.resource.DeadLineInfo;
import com.gallarel.template.object.resource.DeadLineType;
import com.gallarel.template.object.resource.DurationUnitType;
import com.gallarel.template.object.resource.TimeOutPolicy;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope makes Spring create a new instance each time the bean is looked up, rather than
 * sharing one across requests.
 */
@Controller
@Scope("prototype")
public class FlowEditAction extends BaseAction
{
	@Resource
	private FlowEditService flowEditService;

	@Resource
	private QueryUserService userService;

	/**
	 * Writes {"total":...,"rows":[...]} with one row per task whose status is 1 or 2 in the
	 * process instance named by piid. Each row holds taskId, userId and the user's name from
	 * MF_ORG_USER. No tasks gives an empty rows array.
	 */
	public void  getPress() {		
		String piid = request.getParameter("piid");
		MFExecutionService service = getExecutionService();
		// Single quotes are doubled so the id stays inside the SQL literal, e.g. a'b becomes a''b.
		// String.valueOf turns a missing piid into the text "null", which matches no rows.
		String queryStr = "process_ins_id ='" + String.valueOf(piid).replace("'", "''") + "' and (status = 1 or status =2)";
		List<Task> tasks = service.queryTasks(queryStr, null, false);
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		Map<String,String> map = new HashMap<String,String>();
		if(tasks!=null && tasks.size()>0){
			for(int i=0;i<tasks.size();i++){
				// A new map per task keeps each row separate, because putting the same map in the
				// list repeatedly would make every row show the last task.
				map = new HashMap<String,String>();
				String userId = tasks.get(i).getUserId();
				String taskId = tasks.get(i).getTaskId();
				DataService dataService = (DataService)MFormContext.getService("DataService");
				String userName = (String)dataService.querySqlValue("select USER_NAME from MF_ORG_USER where USER_ID = '"+String.valueOf(userId).replace("'", "''")+"'", null,null);
				map.put("taskId", taskId);
				map.put("userId", userId);
				map.put("userName", userName);
				list.add(map);
			}
		}	
		
		JSONArray jsonArray = JSONArray.fromObject(list);
	    JSONObject jsonObject = new JSONObject();
	    jsonObject.put("total", null);
	    jsonObject.put("rows", jsonArray);
	    PrintWriter out = null;		    	
	    try
		{
			out = this.response.getWriter();
			out.write(jsonObject.toString());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the user given by userId a message whose link opens the task form, then writes the
	 * text "true". It writes "false" when taskId is missing or when no URL can be built for the
	 * task.
	 */
	public void toPress() throws UnsupportedEncodingException  {
		PrintWriter out = null;
		String taskId = request.getParameter("taskId");
		String userId = request.getParameter("userId");
		String userName = request.getParameter("userName");
		String postscript = request.getParameter("postscript");
		
		// Only a non-blank postscript goes through ChineseUtill.toChinese, and a null postscript
		// stays null here.
		if(postscript!=null && postscript.trim().length()>0){
			postscript = ChineseUtill.toChinese(postscript);
		}
		DataService dataService = (DataService)MFormContext.getService("DataService");
		MessageHelper helper = new MessageHelper();
		
		// The text "undefined" is treated the same as an absent or empty taskId.
		if(taskId==null||taskId.equals("")||taskId.equals("undefined")){
			try
			{
				String result = "false";
				out = this.response.getWriter();
				out.write(result);
				return;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// The task description from wf_ins_task becomes the start of the message title, and the id
		// is quoted the same way as in getPress.
		String description = (String)dataService.querySqlValue("select DESCRIPTION from wf_ins_task where TASK_IID = '"+String.valueOf(taskId).replace("'", "''")+"'", null,null);

		// A null postscript adds nothing after the fixed label, but a null description would
		// appear as the text "null" because of string concatenation.
		String title = description + "需要你处理~!" +"  附言 :"+ (postscript == null ? "" : postscript);		
		
    	Task task = this.getExecutionService().getTaskById(taskId);	    	
    	String url = getTaskURL(task);
    	// getTaskURL returns null only when getURLParam finds no MoFlowBizInfo row, so in that
    	// case no message is sent.
    	if(url==null){
    		try
    		{
    			out = this.response.getWriter();
    			out.write("false");
    		} catch (Exception e)
    		{
    			e.printStackTrace();
    		}
    		return;
    	}
    	// The sender is the current MFormContext user's name. The title fills two argument
    	// positions, the URL fills another, and the last two arguments are fixed.
    	helper.addUserMessage(userId,MFormContext.getUser().getUserName(),title,url.toString(),title, "", 7);	
		
		String result = "true";
		try
		{
			out = this.response.getWriter();
			out.write(result);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The service is read from the session attribute "ExecutionService". Without that attribute
	 * this returns null and the callers fail with a NullPointerException.
	 */
	private MFExecutionService getExecutionService() 
    {    	
    	return (MFExecutionService)SessionContextHolder.getSession().getAttribute("ExecutionService");
    }
	
    /**
     * Builds a relative form URL from the task's ids, its activity template's auth item, and the
     * business data found by getURLParam. When isInvest is "2" it targets InvesFlowFrame.rform
     * with fixed formId and formId2 values and no subType. Otherwise it targets FlowFrame.rform
     * with the looked-up formId and subType. Values are appended as they are, with no URL
     * encoding.
     */
    private String getTaskURL(Task task){
    	StringBuffer action = new StringBuffer();
    	String taskId= task.getTaskId();
		String piid= task.getPiid();
	    String pdid= task.getPdid();
	    String aiid= task.getAiid();
	    String adid= task.getAdid();
	    String ptid= task.getPtid();
	    int assignType = task.getAssignType().getValue();
	    String aTid = task.getAtid();
	    ActivityTemplate actIns = this.getExecutionService().getTemplateService().getActivityTemplateByATID(aTid);
	    String authId = actIns.getAuthItemId();
		// The task's piid is passed in, and getURLParam tries it first as a piid and then as a
		// uuid.
		Map<String,String> map = getURLParam(piid);
		if(map==null){
			return null;
		}
		String mBizId = map.get("mBizId");
		String formId = map.get("formId");
		String isInvest = map.get("isInvest");
		String type = map.get("type");
		// subType comes from the current MFormContext request, not from the task.
		// StringBuffer.append writes a null String as the text "null".
		String subType = MFormContext.getParameter("subType");
		// isInvest "2" is set only for business rows with type 3 and subType 4.
		if("2".equals(isInvest)){//投资平台
			action.append("InvesFlowFrame.rform?");
			action.append("mFlowBizId=");
			// Both mFlowBizId and invesInfoId carry the task's extended attribute A.
			action.append(task.getExAttributes().getExAttributeA());
			action.append("&invesInfoId=");
			action.append(task.getExAttributes().getExAttributeA());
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
			action.append("&formId=EditSurveryInfo");
			action.append("&formId2=EditSurverySubject");
			action.append("&adid=");
			action.append(adid);
			action.append("&assignType=");
			action.append(assignType);
			action.append("&authId=");
			action.append(authId);			
			action.append("&ptid=");
			action.append(ptid);
			// type is the business row's type as text, so "1" maps to processType=1 and every
			// other value, including "3", maps to processType=2.
			if("1".equals(type)){				
				action.append("&processType=1");
			}else{				
				action.append("&processType=2");
			}
			// Assign types 4 and 5 add matrix_view_flag=true. The other types add nothing.
			if(assignType==4||assignType==5){//传阅的情形				
				action.append("&matrix_view_flag=true");
			}	
		}else{
			action.append("FlowFrame.rform?");
			action.append("mFlowBizId=");
			action.append(task.getExAttributes().getExAttributeA());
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
			
			action.append("&subType=");
			action.append(subType);
			
			action.append("&ptid=");
			action.append(ptid);
			if("1".equals(type)){				
				action.append("&processType=1");
			}else{				
				action.append("&processType=2");
			}
			if(assignType==4||assignType==5){//传阅的情形				
				action.append("&matrix_view_flag=true");
			}	
		}
		return action.toString();
    }
    
    /**
     * Returns null when no MoFlowBizInfo matches the id by piid or by uuid. Otherwise formId is
     * chosen as follows. With a non-blank plateId and a DocTemplateBO found: formUuid when
     * isContainForm is 1, WordPage for wordType 1 or 2, and CkeditorList otherwise. With a blank
     * plateId: CkeditorList. With a non-blank plateId and no template, formId and pdid stay empty
     * strings.
     */
    private Map<String,String> getURLParam(String mFlowBizId){
    	Map<String,String> map = new HashMap<String,String>();
		DataService ds =(DataService) MFormContext.getService("DataService");
		String hql="from office.flow.MoFlowBizInfo where piid='"+String.valueOf(mFlowBizId).replace("'", "''")+"'";
		DataObject dobj = (DataObject)ds.queryObject(hql, null);
		// The uuid lookup runs only when the piid lookup returns nothing.
		if(dobj==null){
			hql="from office.flow.MoFlowBizInfo where uuid='"+String.valueOf(mFlowBizId).replace("'", "''")+"'";
			dobj = (DataObject)ds.queryObject(hql, null);
		}
		if(dobj==null){
			return null;
		}
		int type = dobj.getInt("type");
		int subType = dobj.getInt("subType");
		String isInvest = "1";
		// Example: type 3 with subType 4 gives "2", while type 3 with subType 1 gives "1".
		if(type==3 && subType==4){
			isInvest="2";
		}
		String mBizId = dobj.getString("plateId");
		String pdid = "";
		String formId ="";
		int wordType=0;
		// A null or blank plateId takes the else branch, and a null plateId is still stored as
		// mBizId below.
		if(mBizId!=null&&mBizId.trim().length()!=0){
			hql="from office.document.common.DocTemplateBO where mBizId='"+mBizId.replace("'", "''")+"'";
			DataObject object = (DataObject)ds.queryObject(hql, null);
			if(object!=null){
				int isContainForm = object.getInt("isContainForm");
				wordType = object.getInt("wordType");
				if(isContainForm==1){
					String formUuid = object.getString("formUuid");
					formId = formUuid;
				}else{
					if(wordType==1||wordType==2){
						formId = "WordPage";
					}else{
						formId = "CkeditorList";
					}
				}
				pdid = object.getString("flowUuid");
			}
		}else{
			formId = "CkeditorList";
			// pdid falls back to the fixed value "testflow" only when plateId is blank.
			pdid = "testflow";
		}
		map.put("pdid", pdid);
		map.put("formId", formId);
		map.put("mBizId", mBizId);
		map.put("isInvest", isInvest);
		map.put("type", String.valueOf(type));
		return map;
    }
	
	
	/**
	 * Reads the clicked node from the JSON in data.currentNode. The root node is answered with the
	 * root department and its children. A non-blank flag is answered with the node's
	 * sub-departments only. Otherwise the answer holds the node's sub-departments and users. When
	 * flag is set and data is absent, it writes the user-grid script instead. Exceptions, such as
	 * a currentNode missing entityId, id or type, are only printed.
	 */
	public String loadOrgTreeNodeByCondition()
	{
		try
		{
			String flag = request.getParameter("flag");
			String data = this.request.getParameter("data");
			boolean isInitLoad = isInitLoadBasic(flag,data);
			boolean isOpen = isOpenOrgTree(flag,data);
			PrintWriter writer = this.response.getWriter();
			if (null != data)
			{
				String entityId = "";
				String parentNodeId = "";
				int type = 0;
				JSONObject jsonObject = null;
				jsonObject = JSONObject.fromObject(data);
				if (jsonObject.has("currentNode"))
				{
					JSONObject currentNodeData = jsonObject.getJSONObject("currentNode");
					if (null != currentNodeData)
					{
						entityId = currentNodeData.getString("entityId");
						parentNodeId = currentNodeData.getString("id");
						type = currentNodeData.getInt("type");
						if (null != entityId && "RootTreeNode".equals(entityId))
						{
							// The root department is the one whose uuid is the configured default
							// department parent id.
							Department rootInfo = flowEditService.getCatalogByUuid(MFSystemProperties.getInstance()
									.getOrganizationTable().getDepParentIdDefault());
							String rootCode = request.getParameter("rootCode");
							// The root's sequence id, the node type and the rootCode parameter are
							// passed to the service to select the first level.
							List<Department> cataList = flowEditService.getSubCatalogByUuid(rootInfo.getSequenceId(),type,rootCode);
							Map<String, Department> cataMap = null;							
							String rootJsonString = null;									
							rootJsonString = parseRoot2Json(rootInfo, cataList);

							writer.write(rootJsonString);
						}
						else if(flag!=null&&flag.trim().length()>0){
							// The flag branch passes null users and a null entityId, so listToJson
							// emits departments only.
							List<Department> subDepNodeList = getSubDepNodesByCurNode(entityId);
							String jsonStr = listToJson(subDepNodeList, null,null);
							writer.write(jsonStr);
						}
						else
						{
							List<Department> subDepNodeList = getSubDepNodesByCurNode(entityId);//加载下级节点
							List<DataObject> subUserNodeList = getSubUserNodesByCurNode(entityId);//加载用户数据
							String jsonStr = listToJson(subDepNodeList, subUserNodeList,entityId);
							writer.write(jsonStr);
						}
					}
				}
			}
			
			// The grid script is written only when flag is non-blank and data is absent. Example:
			// with dataGridId g1 and no users, the output is
			// ====[Matrix.getMatrixComponentById('g1').setData([]);]====.
			if(flag!=null&&flag.trim().length()>0&&data==null){
				String dataGridId = request.getParameter("dataGridId");
				String sequenceId = request.getParameter("parentId");			
				String str = getUserDataList(sequenceId);
				StringBuffer resultSB = null;
				PrintWriter out = this.response.getWriter();
				resultSB = new StringBuffer();
				resultSB.append(writeAjaxStart());
				// escapeJs keeps the grid id from ending the single-quoted JavaScript string.
				resultSB.append("Matrix.getMatrixComponentById('").append(escapeJs(dataGridId)).append("').setData(");
				if (str.length() == 0)
				{
					resultSB.append("[]");
				}
				else
				{
					resultSB.append(str);
				}

				resultSB.append(");");
				resultSB.append(writeAjaxEnd());
				out.write(resultSB.toString());
			}
			
			// The writer is closed only when no exception is thrown before this point.
			writer.close();

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}
	
	
	private boolean isOpenOrgTree(String flag, String data){
		boolean isOpen = false;
		if(flag==null&&data!=null&&data.trim().length()>0){
			isOpen = true;
		}
		return false;
	}

	/**
	 * Returns true only when both flag and data are non-blank.
	 */
	private boolean isInitLoadBasic(String flag, String data){
		boolean isInitLoad = false;
		if(flag!=null&&flag.trim().length()>0&&data!=null&&data.trim().length()>0){
			isInitLoad = true;
		}
		return isInitLoad;
	}
    
   /**
    * 获取对应节点的下级用户数据节点
    * @param entityId
    */
	@SuppressWarnings("unchecked")
	private List<DataObject> getSubUserNodesByCurNode(String entityId){
		// An empty list is turned into null, and listToJson treats null the same as empty.
		List<DataObject> userList = userService.getUserDataListByEntityId(entityId);
		if (userList != null && userList.size() > 0)
		{
			return userList;
		}
		return null;
	}

	private List<Department> getSubDepNodesByCurNode(String entityId)
	{
		// As with users, an empty department list is returned as null.
		List<Department> depList = flowEditService.getSubCatalog(entityId);
		if (depList != null && depList.size() > 0)
		{
			return depList;
		}
		return null;
	}

	/**
	 * With flag "initLoad" and a root currentNode in data, it writes the root tree JSON built from
	 * the department with uuid "root". It then always writes the user-grid script, so an initLoad
	 * root request gets both the tree text and the grid script in one response body.
	 */
	public String loadOrgTreeNodeInFlow()
	{
		try
		{
			String flag = request.getParameter("flag");
			if("initLoad".equals(flag))
			{
				PrintWriter writer = null;
				String data = this.request.getParameter("data");
				if (null != data)
				{
					writer = this.response.getWriter();
					JSONObject jsonObject = null;
					jsonObject = JSONObject.fromObject(data);
					String entityId = "";
					String parentNodeId = "";
					int type = 0;
					if (jsonObject.has("currentNode"))
					{
						JSONObject currentNodeData = jsonObject.getJSONObject("currentNode");
						if (null != currentNodeData)
						{
							entityId = currentNodeData.getString("entityId");
							parentNodeId = currentNodeData.getString("id");
							type = currentNodeData.getInt("type");
							if (null != entityId && entityId.trim().equals("RootTreeNode"))
							{
								Department rootInfo = flowEditService.getCatalogByUuid("root");
								String rootCode = request.getParameter("rootCode");
								List<Department> cataList = flowEditService.getSubCatalogByUuid(rootInfo.getSequenceId(),type,rootCode);
								Map<String, Department> cataMap = null;							
								String rootJsonString = null;
								rootJsonString = parseRoot2Json(rootInfo, cataList);
								writer.write(rootJsonString);
							}
						}
					}
				}
			}
			// The grid part does not depend on flag and runs on every call.
			String dataGridId = request.getParameter("dataGridId");
			String sequenceId = request.getParameter("parentId");

			String str = getUserDataList(sequenceId);
			StringBuffer resultSB = null;
			PrintWriter out = this.response.getWriter();
			resultSB = new StringBuffer();
			resultSB.append(writeAjaxStart());
			resultSB.append("Matrix.getMatrixComponentById('").append(escapeJs(dataGridId)).append("').setData(");
			if (str.length() == 0)
			{
				resultSB.append("[]");
			}
			else
			{
				resultSB.append(str);
			}

			resultSB.append(");");
			resultSB.append(writeAjaxEnd());
			out.write(resultSB.toString());

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 获取结点上的数据
	 * @param sequenceId
	 * @return
	 */
	private String getUserDataList(String sequenceId)
	{
		// A blank or missing parentId loads every user instead of one node's users.
		String str = "";
		if (null != sequenceId && sequenceId.trim().length() > 0)
		{
			str = userService.getUserDataListBySeqId(sequenceId);
		}
		else
		{
			str = userService.getAllUserDataList();
		}

		return str;
	}

	/**
	 * "]====" closes the "====[" block that writeAjaxStart opens around the grid script.
	 */
	protected String writeAjaxEnd()
	{
		return "]====";
	}

	protected String writeAjaxStart()
	{
		return "====[";
	}

	private static String escapeJs(String value)
	{
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c < 128 && (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.'))
			{
				sb.append(c);
			}
			else
			{
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Wraps one root item in the CommonUtil tree markers. The root item uses depId as id and
	 * sequenceId as entityId, is marked loaded and open, and holds its children inline. Each
	 * child's parentNodeId is the root's depId.
	 */
	public static String parseRoot2Json(Department rootInfo, List<Department> subList)
	{
		String rootMid = rootInfo.getDepId();
		String childArray = parseList2JsonArray(subList, rootMid);
		StringBuffer rootJsonBuf = new StringBuffer();
		rootJsonBuf.append(CommonUtil.getTreeJsonStart());
		rootJsonBuf.append("{\"items\":[");
		if (null != rootInfo)
		{
			rootJsonBuf.append("{\"id\":\"");
			rootJsonBuf.append(rootInfo.getDepId());
			rootJsonBuf.append("\",\"menuId\":\"");
			rootJsonBuf.append("MTreeMenu_Root");
			rootJsonBuf.append("\",\"entityId\":\"");
			rootJsonBuf.append(rootInfo.getSequenceId());
			rootJsonBuf.append("\",\"text\":\"");
			rootJsonBuf.append(rootInfo.getDepName());
			rootJsonBuf.append("\"");
			rootJsonBuf.append(",\"isFolder\":true");
			rootJsonBuf.append(",\"type\":0");
			rootJsonBuf.append(",\"loaded\":true");
			rootJsonBuf.append(",\"_isOpen_MTree001_DS\":true");
			rootJsonBuf.append(",\"children\":");
			rootJsonBuf.append(childArray);
			rootJsonBuf.append("}");

		}
		rootJsonBuf.append("]}");
		rootJsonBuf.append(CommonUtil.getTreeJsonEnd());
		return rootJsonBuf.toString();
	}

	/**
	 * Commas go before every element except the first, so two departments give [{...},{...}]. A
	 * null or empty list gives []. Each department's sequenceId is used as both id and entityId,
	 * and its depId as sid.
	 */
	private static String parseList2JsonArray(List<Department> catalogNodes, String parentNodeId)
	{
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append("[");
		if (catalogNodes != null && catalogNodes.size() > 0)
		{
			Department cata = null;
			for (int i = 0; i < catalogNodes.size(); i++)
			{
				cata = catalogNodes.get(i);
				if (i != 0)
				{
					jsonStr.append(",");
				}
				jsonStr.append("{\"id\":\"");
				jsonStr.append(cata.getSequenceId());
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(cata.getSequenceId());
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(cata.getDepName());
				jsonStr.append("\",\"sid\":\"");
				jsonStr.append(cata.getDepId());
				jsonStr.append("\",\"isFolder\":true");
				jsonStr.append(",\"type\":");
				jsonStr.append(cata.getDepType());
				jsonStr.append(",\"parentNodeId\":\"");
				jsonStr.append(parentNodeId);
				jsonStr.append("\"");
				jsonStr.append("}");
			}
		}
		jsonStr.append("]");
		return jsonStr.toString();
	}
	
    /**
     * Emits departments first and then users in a single items array. Departments take
     * parentNodeId from their own parent id, while users take it from entityId. Users are written
     * only when entityId is non-null. The comma between the two groups is added only when
     * departments were written, e.g. two departments and one user give three items.
     */
    private String listToJson(List<Department> depNodes,List<DataObject> userNodes,String entityId){
    	StringBuffer jsonStr = new StringBuffer();
    	jsonStr.append(CommonUtil.getTreeJsonStart());
    	
    	jsonStr.append("{\"items\":[");
		if (depNodes != null && depNodes.size() > 0)
		{
			Department cata = null;
			for (int i = 0; i < depNodes.size(); i++)
			{
				cata = depNodes.get(i);
				if (i != 0)
				{
					jsonStr.append(",");
				}
				jsonStr.append("{\"id\":\"");
				jsonStr.append(cata.getSequenceId());
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(cata.getSequenceId());
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(cata.getDepName());
				jsonStr.append("\",\"sid\":\"");
				jsonStr.append(cata.getDepId());
				jsonStr.append("\",\"isFolder\":true");
				jsonStr.append(",\"type\":");
				jsonStr.append(cata.getDepType());
				jsonStr.append(",\"parentNodeId\":\"");
				jsonStr.append(cata.getParentId());
				jsonStr.append("\"");
				jsonStr.append("}");
			}
		}
		if (userNodes != null && userNodes.size() > 0)
		{
			if(entityId!=null)
			{
				if (depNodes != null && depNodes.size() > 0)
				{
					jsonStr.append(",");
				}
				DataObject user = null;
				for (int i = 0; i < userNodes.size(); i++)
				{
					user = userNodes.get(i);
					if (i != 0)
					{
						jsonStr.append(",");
					}
					jsonStr.append("{\"id\":\"");
					jsonStr.append(user.getString("userId"));
					jsonStr.append("\",\"entityId\":\"");
					jsonStr.append(user.getString("userId"));
					jsonStr.append("\",\"text\":\"");
					jsonStr.append(user.getString("userName"));
					jsonStr.append("\",\"sid\":\"");
					jsonStr.append(user.getString("userId"));
					jsonStr.append("\",\"isFolder\":false");
					jsonStr.append(",\"parentNodeId\":\"");
					jsonStr.append(entityId);
					jsonStr.append("\"");
					jsonStr.append("}");
				}
			}
		}
		jsonStr.append("]}");
		jsonStr.append(CommonUtil.getTreeJsonEnd());
		return jsonStr.toString();
    }
	

	private Map<String, Department> getCatalogMap(List<Department> cataList)
	{
		Map<String, Department> catalogMap = new HashMap<String, Department>();
		if (null != cataList && cataList.size() > 1)
		{
			for (Department catalog : cataList)
			{
				catalogMap.put(catalog.getDepId(), catalog);
			}
			return catalogMap;
		}
		return catalogMap;
	}
     
	/**
	 * Writes a fixed property tree in single-quoted pseudo-JSON between **<<** and **>>** markers.
	 * Its entity ids jbxx, rwfp, hdsx and zxry are the node values that loadPropertyPageByNode
	 * accepts.
	 */
	public String loadPropertyConstructTree()
	{
		try
		{
			PrintWriter writer = this.response.getWriter();
			StringBuffer testStr = new StringBuffer();
		    testStr.append("**<<**{'items':");
		    testStr.append("[{'id':'root1','menuId':'MTreeMenu_Root0','entityId':'jbxx','text':'基本信息','isFolder':false,'type':0,'load':true,'_isOpen_MTree001_DS':true},");	    
		    testStr.append("{'id':'root2','menuId':'MTreeMenu_Root1','entityId':'rwfp','text':'任务分派','isFolder':true,'type':0,'load':true,'_isOpen_MTree001_DS':false,'children':["); 
			   testStr.append("{'id':'baohan','entityId':'baohan','text':'包含','sid':'baohan','isFolder':true,'type':2,'parentNodeId':'root2','children':["); 
			              testStr.append("{'id':'zxry','entityId':'zxry','text':'执行人员','sid':'zxry','isFolder':false,'type':3,'parentNodeId':'baohan'}]},");  
			   testStr.append("{'id':'paichu','entityId':'paichu','text':'排除','sid':'paichu','isFolder':true,'type':2,'parentNodeId':'root2','children':[]}]},");    
		    testStr.append("{'id':'root3','menuId':'MTreeMenu_Root2','entityId':'hdsx','text':'活动时限','isFolder':false,'type':0,'load':true,'_isOpen_MTree001_DS':true}]");   
		 	testStr.append("}**>>**");
			writer.write(testStr.toString());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the node value as the view name only for the four ids in the property tree. Any
	 * other value, blank or absent gives null.
	 */
	public String loadPropertyPageByNode()
	{
		String node = request.getParameter("node");
		if(node!=null&&node.trim().length()>0){
			if("jbxx".equals(node)){
				return node;
			}
			else if("rwfp".equals(node)){
				return node;
			}
			else if("hdsx".equals(node)){
				return node;
			}
			else if("zxry".equals(node)){
				return node;
			}
		}
		
		return null;
	}
	
	/**
	 * The service string is written as it is. A null result throws inside the try and is only
	 * printed.
	 */
	public String loadNodeAuthList()
	{
		String processType = request.getParameter("processType");
		String str = flowEditService.getActivityNodeAuthData(processType);
		PrintWriter out = null;
		try
		{
			out = this.response.getWriter();
			out.write(str.toString());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public String loadCalendarData()
	{
		// Takes no request parameters, and a null result is handled the same way as in
		// loadNodeAuthList.
		String str = flowEditService.getActivityNodeCalendarData();
		PrintWriter out = null;
		try
		{
			out = this.response.getWriter();
			out.write(str.toString());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * With a non-blank flag, it writes priority, authority and deadline settings into the session
	 * model's activity adid, saves the package, and writes {'result':'<ptid>'}, or
	 * {'result':'false'} on failure. Without a flag, it exposes the activity to the "activity"
	 * view.
	 */
	public String dealHumanActivity()
	{
		String flag = request.getParameter("flag");
		if(flag!=null&&flag.trim().length()>0){
		String data = request.getParameter("data");
		String adid = request.getParameter("adid");
		String piid = request.getParameter("piid");
		String priority = request.getParameter("priority");
		String authId = request.getParameter("authId");
		String authName = request.getParameter("authName");
		String dateLine = request.getParameter("dateLine");
		String unit = request.getParameter("unit");
		String calendar = request.getParameter("calendar");
		String calendarId = request.getParameter("calendarId");
		String timeout = request.getParameter("timeout");
        
		WorkflowProcess process = this.getProcessModel();	
		Activity activity = process.getActivity(adid);
		// priority, unit and timeout must be integer text, because Integer.valueOf throws outside
		// the try otherwise. Since priority and authority are set first, a bad unit leaves the
		// session model changed but not saved.
		activity.setPriority(Integer.valueOf(priority));//优先级
		activity.setAuthItemId(authId);//责任安全组id
		activity.setAuthItemName(authName);//责任安全组名称
		
		// This path expects a DeadLineInfo to exist already; the non-flag path below creates one
		// when it is missing.
		DeadLineInfo deadLineInfo = activity.getDeadLineInfo();
		deadLineInfo.setDurationValue(dateLine);
		deadLineInfo.setDeadLineType(DeadLineType.DURATION);
		deadLineInfo.setUnitType(DurationUnitType.valueToType(Integer.valueOf(unit)));
		boolean b = false;
		// calendar acts only as a switch: any value except the empty string turns the calendar on,
		// including an absent parameter.
		if(!"".equals(calendar)){
			b = true;
		}
	    deadLineInfo.setIsSetCalendar(b);//是否使用日历
	    // A blank or "undefined" calendarId keeps the calendar id already stored on the activity.
	    if(calendarId!=null&&calendarId.trim().length()>0&&!"undefined".equals(calendarId)){
	    	deadLineInfo.setCalendarId(calendarId);
	    }
	    deadLineInfo.setTimeoutPolicy(TimeOutPolicy.valueToType(Integer.valueOf(timeout)));//超时策略
		//进行保存
		try
		{
			// FlowAction is given this request, and its getResult after
			// saveWorkflowPackage("custom", piid) is sent back as the result.
			FlowAction flowAction = new FlowAction();
			flowAction.setRequest(request);
			flowAction.saveWorkflowPackage("custom", piid);
			String ptid = flowAction.getResult();
			response.getWriter().write("{'result':'"+ptid+"'}");//判断是否保存成功
			response.getWriter().close();
		} catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				response.getWriter().write("{'result':'false'}");//判断是否保存成功
				response.getWriter().close();
			} catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}	
		
		return null;
		}
		
		String adid = request.getParameter("adid");
		WorkflowProcess process = this.getProcessModel();	
	    Activity newActivity = process.getActivity(adid);
	    // Creating an empty DeadLineInfo gives the view a deadline object even for an activity
	    // that has none yet.
	    if(newActivity.getDeadLineInfo()==null)
	    {
	    	DeadLineInfo deadLineInfo = new DeadLineInfo();
	    	newActivity.setDeadLineInfo(deadLineInfo);
	    }
	    request.setAttribute("activity", newActivity);
		
		return "activity";
	}
	
	/**
	 * 加载安全组信息
	 */
	public String loadActivityInfo()
	{
		String processType = request.getParameter("processType");
		// authId and authName are set only when processType is non-blank and a security group is
		// found, but the addActivity view is returned in every case.
		if(processType!=null&&processType.trim().length()>0)
		{
			DataObject secGroup = flowEditService.getSecurityGroup(processType);
			if(secGroup!=null)
			{
				String authName = secGroup.getString("groupName");
				String authId = secGroup.getString("uuid");
				request.setAttribute("authId", authId);
				request.setAttribute("authName", authName);
			}
		}
		return "addActivity";
	}
    
	protected WorkflowProcess getProcessModel()
    {
       // The package is read from the session under ActionConstants.FLOW_MODEL. When it holds
       // several processes, the one returned is the first key in the map's iteration order.
       WorkflowPackage model = (WorkflowPackage)request.getSession().getAttribute(ActionConstants.FLOW_MODEL);
       String pdid = (String) model.getWorkflowProcesses().keySet().iterator().next();
       return model.getWorkflowProcess(pdid);
   }
}
