/*
 * Serves the child nodes of a department tree as JSON when the tree is expanded. execute
 * dispatches on the action field, and only "getChildren" reaches getSubDepForTree. That method
 * reads the posted node, splits its id into a type and an id, and asks utilityMgr for the
 * sub-department JSON using the identity service of the session's execution service. Any failure
 * is stored as an ActionError request attribute and mapped to the "error" result.
 */
package com.gallarel.admin.utility.action;

import com.gallarel.admin.common.action.BaseAction;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFIdentityService;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

public class DepSelectedAction extends BaseAction{
	private String action;
	private boolean mulSelectFlag;
	
	@Override
	public String execute() {
		// The match is exact and case-sensitive, so "GetChildren" falls through to "none".
		if(action==null || action.trim().length()==0){
			return "none";
		}else if("getChildren".equals(action)){
			return getSubDepForTree();
		}
		return "none";
	}

	public String getSubDepForTree(){
		try{
			MFExecutionService service = (MFExecutionService)session.get("ExecutionService");
			MFIdentityService identityService = service.getIdentityService();

			String data = request.getParameter("data");
			String contextPath = request.getContextPath();
			
			JSONObject jsonObject = null; 
			jsonObject = JSONObject.fromObject(data);
			
			JSONObject node = jsonObject.getJSONObject("node");
			
			String nodeId = node.getString("objectId");
			
			// node ids have the form "<type>_##_<id>"
			String nodeIds[] = nodeId.split("_##_");
			
			String treeStr = "";
			String depId = "";
			// "Dep_##_42" gives depId "42"; an id without the separator yields a one-element
			// array, so reading index 1 throws and the catch returns "error".
			if(nodeIds!=null){
				depId = nodeIds[1];
			}
			
			if(nodeIds[0].equalsIgnoreCase("Dep")){
				treeStr = utilityMgr.getDepTreeJsonStr(depId, mulSelectFlag, contextPath, identityService);
			}

			// Only non-blank JSON is written; for a node that is not Dep nothing is sent and the
			// result is still "none".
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
