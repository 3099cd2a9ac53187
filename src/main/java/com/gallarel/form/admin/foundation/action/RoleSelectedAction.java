/*
 * Serves the role tree: one action returns the page's view name, and one writes either the root
 * role node or a node's sub-roles to the response. The clicked node's id is parsed from the JSON
 * in the data parameter and stored in the id field before the root-or-children choice.
 */
package com.gallarel.form.admin.foundation.action;

import com.gallarel.api.MFExecutionService;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.foundation.service.UtilityMgrService;

import java.io.PrintWriter;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class RoleSelectedAction extends BaseAction {
    /**
     * 当前节点ID
     */
    private String id;
    private Integer type;
    
    /**
     * @Fields utilityMgrService:公共工具服务
     */
    @Resource
    UtilityMgrService utilityMgrService;
    
    /**
     * 加载角色树页面
     */
    public String loadRoleTreePage() {
        return "loadRoleTreePage";
    }
    
    /**
     * 根据左侧角色树上的id获取下级角色
     */
    public String getSubRolesForTree() {
    	String data = request.getParameter("data");
        try {
        	if (data != null) {
            	PrintWriter out = response.getWriter();
            	JSONObject jsonObject = null;
            	jsonObject = JSONObject.fromObject(data);
				if(jsonObject.has("currentNode")){
				    JSONObject currentNodeData = jsonObject.getJSONObject("currentNode");
				    if(currentNodeData!=null){
				    	id = currentNodeData.getString("id");
				    }
				}
	            String actionType = request.getParameter("actionType");
	            MFExecutionService service=(MFExecutionService)request.getSession().getAttribute("ExecutionService");
	            if (actionType != null && actionType.trim().equals("loadchildren")) {// 展开加载数据 
	                // The id "RootTreeNode" asks for the configured root instead of sub-roles.
	                if (id != null && id.trim().equals("RootTreeNode")) {                 
	                	//角色根节点
	                	String rootId=MFSystemProperties.getInstance().getRoleRootValue();
	                    // The root item is wrapped in these literal markers, while the children
	                    // branch writes the service's string unchanged.
	                    out.write("**<<**");
	                    out.write("{\"items\":[{\"id\":\"" + rootId + "\","+
	                    		"\"entityId\":\"" + rootId + "\"," +
	                    		"\"text\":\"角色树\",\"isFolder\":true,\"type\":0}]}");
	                    out.write("**>>**");
	                } else {
	                	// The children JSON is built entirely by getRoleTreeJsonStr for this id.
	                	String jsonData=this.utilityMgrService.getRoleTreeJsonStr(id, false, null);
	                    out.write(jsonData);
	                }
	            }
        	}
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            request.setAttribute("exception", e);
            return "error";
        }
    }
    
	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
	
	public UtilityMgrService getUtilityMgrService() {
        return utilityMgrService;
    }

    public void setUtilityMgrService(UtilityMgrService utilityMgrService) {
        this.utilityMgrService = utilityMgrService;
    }
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
