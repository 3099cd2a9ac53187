/*
 * Returns the JSON that utilityMgr builds for a department node when a user-selection tree is
 * expanded. execute routes only the "getChildren" action to getSubUserOfDepForTree. That method
 * parses the posted node, splits its object id into a type and a department id, and writes the
 * result of getUserTreeJsonStr for Dep nodes. The identity service comes from the execution
 * service stored in the session, and errors are collected as an ActionError request attribute with
 * the "error" result.
 */
package com.gallarel.admin.utility.action;

import com.gallarel.admin.common.action.BaseAction;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFIdentityService;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

public class UserSelectedAction extends BaseAction{
	private String action;
	private boolean mulSelectFlag;
	
	@Override
	public String execute() {
		if(action==null || action.trim().length()==0){
			return "none";
		}else if("getChildren".equals(action)){
			return getSubUserOfDepForTree();
		}
		return "none";
	}


	public String getSubUserOfDepForTree(){
		try{
			MFExecutionService service = (MFExecutionService)session.get("ExecutionService");
			MFIdentityService identityService = service.getIdentityService();

			String data = request.getParameter("data");
			String contextPath = request.getContextPath();
			
			JSONObject jsonObject = null; 
			// The expected shape is {"node":{"objectId":"Dep_##_42"}}; parsing or key errors end
			// in the catch below.
			jsonObject = JSONObject.fromObject(data);
			
			JSONObject node = jsonObject.getJSONObject("node");
			
			String nodeId = node.getString("objectId");
			
			// node ids have the form "<type>_##_<id>"
			String nodeIds[] = nodeId.split("_##_");
			
			String treeStr = "";
			String depId = "";
			if(nodeIds!=null){
				depId = nodeIds[1];
			}
			
			if(nodeIds[0].equalsIgnoreCase("Dep")){
				treeStr = utilityMgr.getUserTreeJsonStr(depId, mulSelectFlag, contextPath, identityService);
			}

			// Blank output is suppressed, which leaves an empty response body with the "none"
			// result.
			if(treeStr!=null&&treeStr.trim().length()>0){
				response.setContentType("application/json; charset=utf-8");
				response.getWriter().println(treeStr);
			}

			return "none";
		}catch(Exception ee){
			ee.printStackTrace();
			List errors = new ArrayList();
			errors.add(ee.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public boolean isMulSelectFlag() {
		return mulSelectFlag;
	}

	public void setMulSelectFlag(boolean mulSelectFlag) {
		this.mulSelectFlag = mulSelectFlag;
	}
}
