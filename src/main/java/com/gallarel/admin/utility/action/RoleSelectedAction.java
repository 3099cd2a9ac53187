/*
 * Backs role selection, either as a lazily expanded role-catalog tree or as a paged, sortable role
 * list. selectRole reads a configuration flag from the session's execution service to pick the
 * tree view or to run queryRoles straight away. execute handles tree expansion by routing
 * "getChildren" to getSubRulesForTree. Both data methods get the identity service from the session
 * and delegate to utilityMgr; failures become an ActionError list on the request and the "error"
 * result.
 */
package com.gallarel.admin.utility.action;

import com.gallarel.admin.common.action.BaseAction;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFIdentityService;
import com.gallarel.api.util.Page;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

public class RoleSelectedAction extends BaseAction{
	private String action;
	private boolean mulSelectFlag;
	
	@Override
	public String execute() {
		String result="none";
		if(action==null || action.trim().length()==0){
			return "none";
		}else if("getChildren".equals(action)){
			return getSubRulesForTree();
		}
		
		return "none";
	}
	
	public String selectRole(){
		MFExecutionService service = (MFExecutionService)session.get("ExecutionService");

		// With the tree flag set, no role data is loaded here; otherwise the list query runs now
		// and its result name is returned.
		boolean isTreeFlag = service.getMFConfig().getRoleIsTreeFlag();
		if(isTreeFlag){
			return "roleSelTreeView";
		}else{
			return queryRoles();
		}
		
		
	}

	public String getSubRulesForTree(){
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
			String roleCatalogId = "";
			// An id such as "RoleCatalog_##_7" gives roleCatalogId "7"; an id without the
			// separator makes index 1 throw, which ends in "error".
			if(nodeIds!=null){
				roleCatalogId = nodeIds[1];
			}
			
			// Node types other than RoleCatalog, compared ignoring case, leave treeStr empty, so
			// nothing is written.
			if(nodeIds[0].equalsIgnoreCase("RoleCatalog")){
				treeStr = utilityMgr.getRoleTreeJsonStr(roleCatalogId, mulSelectFlag, contextPath, identityService);
			}

			if(treeStr!=null&&treeStr.trim().length()>0){
				response.setContentType("text/xml; charset=utf-8");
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

	public String queryRoles(){
		try{
			MFExecutionService service = (MFExecutionService)session.get("ExecutionService");
			MFIdentityService identityService = service.getIdentityService();
			
			String queryId = request.getParameter("query_role_id");
			String queryName = request.getParameter("query_role_name");
			
			String queryPg = request.getParameter("query_role_pg");
			String querySortCol = request.getParameter("query_role_sort_col");
			String querySortOrder = request.getParameter("query_role_sort_order");
			
			String filter = "";
			String sortFilter = "";
			
			// start is the 1-based number of the first row on a page of count rows: page 3 gives
			// (3-1)*10+1 = 21. With no page parameter the first page is used, and a non-numeric
			// value throws and ends in "error".
			int start=1;
			int count=10;
			if(queryPg!=null){
				start=(Integer.parseInt(queryPg)-1) * count +1;
			}
			
			if(querySortCol!=null && querySortCol.trim().length()>0){
				String sortCol = "";
				// Only the two known column keys are mapped to the configured database column
				// names.
				if("ROLE_ID".equals(querySortCol)){
					sortCol =service.getMFConfig().getRoleIdColName();
				}else if("ROLE_NAME".equals(querySortCol)){
					sortCol =service.getMFConfig().getRoleNameColName();
				}
				
				// only a plain ASC/DESC direction is put into the ORDER BY clause
				if(querySortOrder!=null && ("ASC".equalsIgnoreCase(querySortOrder.trim()) || "DESC".equalsIgnoreCase(querySortOrder.trim()))){
					sortFilter = " ORDER BY " + sortCol + " " + querySortOrder.trim() + " ";
				}else{
					sortFilter = " ORDER BY " + sortCol + " ";
				}
			}
			
			// sortFilter is empty when no sort column was sent; otherwise it is a ready-made ORDER
			// BY fragment.
			Page rolePage = utilityMgr.queryRoles(queryId, queryName, sortFilter, start, count, identityService);
			
			// The page reaches the "roleList" view through this request attribute.
			request.setAttribute("rolePage", rolePage);
			
			return "roleList";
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

	public void setMulSelectFlag(boolean mulSelectFlag) {
		this.mulSelectFlag = mulSelectFlag;
	}

	public boolean isMulSelectFlag() {
		return mulSelectFlag;
	}
}
